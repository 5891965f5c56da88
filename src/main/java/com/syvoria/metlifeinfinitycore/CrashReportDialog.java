package com.syvoria.metlifeinfinitycore;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * Tells the user the app stopped after an unhandled exception; OK closes it. A plain Activity on
 * purpose: ActivityBase would see the crash flag and redirect at once. The next ActivityBase
 * start handles the logout.
 */
public class CrashReportDialog extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        new AlertDialog.Builder(this)
                .setMessage(R.string.unhandled_exception)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                })
                .show();
    }
}
