/*
 * Delete button that either asks for confirmation or reports the deletion straight away, depending
 * on the user's confirm-deletes setting. The button caption and the dialog message come from XML
 * attributes, and setConfirmationMessage can replace the message. The child layout is inflated and
 * the button wired in onFinishInflate. The listener given to setOnDeleteConfirmedListener receives
 * onDeleteConfirmed once deletion goes ahead, and must be set before the button is used.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.Settings;

public class NoLongerNeedThatLayout extends LinearLayout {
    private String mButtonCaption;
    private String mConfirmationMessage;
    private IDeleteConfirmationListener mOnDeleteConfirmedListener;
    private View mView;

    public NoLongerNeedThatLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NoLongerNeedThatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.noLongerNeedThat);

        // Either attribute may be absent, in which case its field stays null.
        mButtonCaption = typedArray.getString(R.styleable.noLongerNeedThat_buttonCaption);
        mConfirmationMessage = typedArray.getString(R.styleable.noLongerNeedThat_confirmationMessage);

        typedArray.recycle();
    }

    public NoLongerNeedThatLayout(Context context) {
        super(context);
    }

    /**
     * Takes effect on the next dialog, since the message is read when the dialog is built.
     */
    public void setConfirmationMessage(String message) {
        mConfirmationMessage = message;
    }

    @Override
    protected void onFinishInflate() {
        mView = inflate(getContext(), R.layout.control_no_longer_need_that, null);

        initView(mView);

        addView(mView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        super.onFinishInflate();
    }

    private void initView(View v) {
        TextView button = (TextView) v.findViewById(R.id.nlnt_delete_collection_button);

        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The setting is read on every click, so a change applies without rebuilding the
                // view.
                Settings settings = new Settings();

                if (settings.getConfirmDeletes()) {
                    showConfirmationDialog();
                } else {
                    deleteItem();
                }
            }
        });

        button.setText(mButtonCaption);
    }

    /**
     * Replaces the confirm-and-delete handler entirely. Only valid after onFinishInflate has set
     * mView.
     */
    public void overrideOnClickListener(View.OnClickListener listener) {
        TextView button = (TextView) mView.findViewById(R.id.nlnt_delete_collection_button);

        button.setOnClickListener(listener);
    }

    private void showConfirmationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(mConfirmationMessage);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteItem();
            }
        });

        // A null listener makes No simply dismiss the dialog, so nothing is reported.
        builder.setNegativeButton(R.string.no, null);

        builder.show();
    }

    private void deleteItem() {
        mOnDeleteConfirmedListener.onDeleteConfirmed();
    }

    public void setOnDeleteConfirmedListener(IDeleteConfirmationListener listener) {
        mOnDeleteConfirmedListener = listener;
    }

    public interface IDeleteConfirmationListener {
        void onDeleteConfirmed();
    }
}
