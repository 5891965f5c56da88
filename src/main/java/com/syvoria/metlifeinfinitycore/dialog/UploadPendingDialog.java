/*
 * Shows the upload-pending layout as a dialog with two buttons. One starts UploadsActivity from
 * the given activity and the other only closes the dialog. Both call tryDismiss, so the dialog
 * closes either way.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Intent;
import android.view.View;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.UploadsActivity;

public class UploadPendingDialog extends DialogBase {

	public UploadPendingDialog(final ActivityBase activity) {
		super(activity, R.layout.dialog_upload_pending);

		View goToUploadsButton = this.getView().findViewById(R.id.go_to_uploads_button);
		
		goToUploadsButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// The activity parameter is final so this handler can use it as the intent's
				// context.
				Intent openUploadsActivity = new Intent(activity, UploadsActivity.class);
				activity.startActivity(openUploadsActivity);
				
				UploadPendingDialog.this.tryDismiss();
			}
		});

		View closeButton = this.getView().findViewById(R.id.close_button);
		closeButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				UploadPendingDialog.this.tryDismiss();
			}
		});
	}
}
