/*
 * Builds a popup from the hint layout, fills in the title and the HTML-formatted content, shows it
 * at the top right of the root offset by a dimension, and runs the hint animation on it. It then
 * adds one listener to the activity's pause event and one to its user-interaction event, which
 * close the popup. Each show call inflates a new layout and popup and adds two new listeners.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.ActivityBase;
import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.animations.HintsAnimation;
import com.syvoria.metlifeinfinitycore.common.interfaces.IEventListener;

/**
 * Shows a hint popup at the top right of the root view. It is dismissed when the activity pauses
 * and faded out, then dismissed, on any user interaction.
 */
public class EditPageHint {
    private ViewGroup mRootView;
    private ActivityBase mContext;
    private String mTitle;
    private String mContent;

    public EditPageHint(ViewGroup root, ActivityBase context, String title, String content) {
        this.mRootView = root;
        this.mContext = context;
        this.mTitle = title;
        this.mContent = content;
    }

    public void show() {
        // No popup is attached to an activity that is already finishing.
        if (mContext.isFinishing()) {
            return;
        }
        final View editHintLayout = LayoutInflater.from(mContext).
                inflate(R.layout.hint_edit_page, mRootView, false);

        TextView titleView = (TextView) editHintLayout.findViewById(R.id.title);
        titleView.setText(mTitle);

        FontTextView contentView = (FontTextView) editHintLayout.findViewById(R.id.content);
        // The content is parsed as HTML, so markup in the string renders as styled text.
        contentView.setText(Html.fromHtml(mContent));

        final PopupWindow popupWindow = new PopupWindow(mContext);
        popupWindow.setContentView(editHintLayout);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // With no window background, only the inflated layout's own background shows.
        popupWindow.setBackgroundDrawable(null);
        // Anchored to the top-right corner with no horizontal offset and a vertical offset from
        // the edit-hints top margin.
        popupWindow.showAtLocation(mRootView, Gravity.TOP | Gravity.RIGHT, 0,
                (int) mContext.getResources().getDimension(R.dimen.top_margin_edit_hints));

        new HintsAnimation(editHintLayout).animate();

        mContext.getOnPauseListener().add(new IEventListener() {
            @Override
            public void invoke() {
                popupWindow.dismiss();
            }
        });

        mContext.getOnUserInteractionListener().add(new IEventListener() {
            @Override
            public void invoke() {
                // Once faded out, the popup is dismissed, so it no longer takes the touches on its
                // area.
                editHintLayout.animate().alpha(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        popupWindow.dismiss();
                    }
                });
            }
        });
    }
}
