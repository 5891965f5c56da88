/*
 * Shows a dialog with a text field prefilled with a suggested message, and reports the outcome to
 * an optional listener. The post button passes the edited text to onPosted, and the no-thanks
 * button calls onAbandoned; both then call tryDismiss. A listener set after construction still
 * gets events, because the handlers only run at click time.
 */
package com.syvoria.metlifeinfinitycore.dialog;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.syvoria.metlifeinfinitycore.R;

public class SpreadTheWordDialog extends DialogBase {

	/**
	 * Null until setOnPostedListener is called; while it is null, both outcomes are dropped with
	 * no effect.
	 */
	private OnPostedListener mOnPostedListener;

	public void setOnPostedListener(OnPostedListener onPostedListener) {
		mOnPostedListener = onPostedListener;
	}

	private void onPosted(String postedMessage) {
		if (mOnPostedListener != null)
			mOnPostedListener.onPosted(postedMessage);
	}

	private void onAbandoned() {
		if (mOnPostedListener != null)
			mOnPostedListener.onAbandoned();
	}

	public interface OnPostedListener {
		public void onAbandoned();
		public void onPosted(String postedMessage);
	}

	public SpreadTheWordDialog(Context activity, String postMessage) {
		super(activity, R.layout.dialog_spread_the_word);
		final EditText postMessageText = (EditText) getView().findViewById(R.id.text_post_message);

		postMessageText.setText(postMessage);

		View postToFacebook = this.getView().findViewById(R.id.button_post);
		postToFacebook.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field is read at click time, so the user's edits replace the prefilled
				// message.
				String postMessage = postMessageText.getText().toString();
				SpreadTheWordDialog.this.onPosted(postMessage);
				SpreadTheWordDialog.this.tryDismiss();
			}
		});

		View closeButton = this.getView().findViewById(R.id.button_no_thanks);
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SpreadTheWordDialog.this.onAbandoned();
				SpreadTheWordDialog.this.tryDismiss();
			}
		});
	}
}
