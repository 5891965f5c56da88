package com.syvoria.metlifeinfinitycore.registration;

import android.content.Intent;
import android.widget.Toast;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.registration.agreements.activity.AgreementsActivity;

/**
 * On submit, the form is validated and then the agreements flow opens. Registration starts only
 * from that flow's result.
 */
public class TCPPRegistrationActivity extends FacebookRegistrationActivityBase {
	
	private static final int AGREEMENTS_FLOW = 4112;

	@Override
	protected void submit() {
		if (validateFormOnTheClient()) {
			showAgreementsActivity();
		}
	}

	private void showAgreementsActivity() {
		Intent intent = new Intent(this, AgreementsActivity.class);
		startActivityForResult(intent, AGREEMENTS_FLOW);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel with any request code shows the disagreement toast, does not register and is
		// not passed to super.
		if (resultCode == RESULT_CANCELED) {
			Toast.makeText(this,R.string.privacy_policy_disagreed,Toast.LENGTH_LONG).show();
		} else {
			switch (requestCode) {
			case AGREEMENTS_FLOW:
				processAgreementsFlowResultCode(resultCode);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);			
			}
		}
	}

	/**
	 * Handle result code returned from agreements flow (privacy, service terms and contact consent).
	 */
	private void processAgreementsFlowResultCode(int resultCode) {
		// RESULT_OK means contact was refused and 1 means it was allowed. Any other code leaves
		// allowContact as it was, but registration still proceeds.
		if (resultCode==RESULT_OK){
			// the user did not allow to contact during agreements flow
			allowContact=false;
		}else if(resultCode==AgreementsActivity.RESULT_ALLOW_CONTACT){
			// the user allowed to contact during agreements flow
			allowContact=true;
		}
		registerUser();
	}
}
