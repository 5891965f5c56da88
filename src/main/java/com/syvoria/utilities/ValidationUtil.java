package com.syvoria.utilities;

import android.text.TextUtils;
import android.widget.EditText;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.config.IServerConfiguration;

import java.util.List;

/**
 * Form checks. A failed check adds a Runnable that shows the error on its field; the caller runs
 * them on the UI thread and treats an empty list as a valid form. A passed check clears the
 * field's error at once.
 */
public final class ValidationUtil {

    private ValidationUtil() {
    }

    public static void validateRequiredField(List<Runnable> errors, final EditText field) {
        if (TextUtils.isEmpty(field.getText().toString())) {
            errors.add(new Runnable() {
                @Override
                public void run() {
                    field.setError(field.getContext().getString(R.string.error_field_required));
                    field.requestFocus();
                }
            });
        } else {
            field.setError(null);
        }
    }

    public static void validatePasswordFormat(List<Runnable> errors, final IServerConfiguration serverConfiguration,
                                              final EditText passwordField) {
        if (!serverConfiguration.getPasswordValidator().isValid(passwordField.getText().toString())) {
            errors.add(new Runnable() {
                @Override
                public void run() {
                    passwordField.setError(serverConfiguration.getPasswordValidatorErrorMessage());
                }
            });
        } else {
            passwordField.setError(null);
        }
    }

    /**
     * The error is shown on the retyped field, the first argument.
     */
    public static void validatePasswordsAreTheSame(List<Runnable> errors, final EditText retypeField,
                                                   EditText passwordField) {
        if (!retypeField.getText().toString().equals(passwordField.getText().toString())) {
            errors.add(new Runnable() {
                @Override
                public void run() {
                    retypeField.setError(retypeField.getContext().getString(R.string.passwords_not_same));
                }
            });
        } else {
            retypeField.setError(null);
        }
    }
}
