package com.syvoria.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.AutoTagLogger;

/**
 * Toasts and alerts that need no Context from the caller. Callable from any thread: toasts are
 * posted to the main Looper and use the application context.
 */
public final class ToastNotification {

    private ToastNotification() {
    }

    public static void showNotification(final String message) {
        final Context context = MetlifeApplication.getInstance();
        if (context == null) {
            AutoTagLogger.e("No application context for toast: " + message);
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showNotification(int stringRes) {
        Context context = MetlifeApplication.getInstance();
        if (context != null) {
            showNotification(context.getString(stringRes));
        }
    }

    /** Toasts the exception's message, or the generic "exception found" text when it has none. */
    public static void alertException(Context context, Throwable exception) {
        AutoTagLogger.e("Exception shown to the user", exception);
        String message = exception == null ? null : exception.getMessage();
        showNotification(message != null && message.length() > 0 ? message : context.getString(R.string.exception_found));
    }

    /** Shows and returns the notice that the session timed out and the user must sign in again. */
    public static AlertDialog sessionTimeoutNotification(Activity activity, boolean cancelable) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.authentication_error_title)
                .setMessage(R.string.authentication_error_message)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }
}
