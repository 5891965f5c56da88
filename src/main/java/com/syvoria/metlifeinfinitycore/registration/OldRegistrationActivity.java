/*
 * Registration screen that adds a required privacy-policy checkbox to the Facebook-aware form.
 * Submitting runs registerUser without further steps.
 */
package com.syvoria.metlifeinfinitycore.registration;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;

import com.syvoria.metlifeinfinitycore.R;

public class OldRegistrationActivity extends FacebookRegistrationActivityBase {
    private CheckBox mPolicyCheckbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPolicyCheckbox = (CheckBox) findViewById(R.id.policy_checkbox);
        // The base onCreate hid this checkbox, so it is shown again after super.onCreate.
        mPolicyCheckbox.setVisibility(View.VISIBLE);
        mPolicyCheckbox.setOnClickListener(clearCheckBoxErrorOnClick);
    }

    @Override
    protected boolean validateFormOnTheClient() {
        // On failure the parent has already posted and cleared its own errors, so only the
        // checkbox result is queued afterwards.
        boolean isOK = super.validateFormOnTheClient();
        validateRequiredCheckbox(uiErrorTasks, mPolicyCheckbox, getString(R.string.privacy_policy_disagreed));

        if (isOK && uiErrorTasks.isEmpty()) {
            hideErrorBar();
            return true;
        } else {
            showErrorBar(getString(R.string.registration_cannot_be_completed));

            Handler handler = new Handler();
            for (Runnable runner : uiErrorTasks) {
                handler.postDelayed(runner, 500);
            }
            return false;
        }
    }

    @Override
    protected void submit() {
        // Validation is assumed to have run before submit.
        registerUser();
    }
}
