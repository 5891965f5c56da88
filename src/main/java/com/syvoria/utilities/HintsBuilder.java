/*
 * Shows hint popups pinned to the top-right of a root view, offset down by the
 * top_margin_edit_hints dimension, and starts a HintsAnimation on their content. buildAndShow
 * fills a title and HTML content, dismisses its popup by itself when the root view leaves its
 * window, and returns only the inflated view. buildAndShowUploadError returns the view together
 * with its popup, since nothing here dismisses that one.
 */
package com.syvoria.utilities;

import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.animations.HintsAnimation;
import com.syvoria.metlifeinfinitycore.control.FontTextView;
import org.javatuples.Pair;

public class HintsBuilder {

    public static View buildAndShow(ViewGroup rootView, Context context, String title, String content) {
        View editHintLayout = LayoutInflater.from(context).inflate(R.layout.hint_edit_page, rootView, false);

        TextView titleView = (TextView) editHintLayout.findViewById(R.id.title);
        titleView.setText(title);

        FontTextView contentView = (FontTextView) editHintLayout.findViewById(R.id.content);
        // The content is parsed as HTML, so markup such as <b> is rendered rather than shown as
        // text.
        contentView.setText(Html.fromHtml(content));

        final PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(editHintLayout);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        // TOP|RIGHT with x 0 places the popup flush with the right edge; the y value moves it down
        // from the top.
        popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, 0, (int) context.getResources().getDimension(R.dimen.top_margin_edit_hints));
        // Ties the popup to the root view's lifetime; the listener removes itself before
        // dismissing, so it runs at most once.
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                popupWindow.dismiss();
            }
        });

        HintsAnimation hintsAnimation = new HintsAnimation(editHintLayout);
        hintsAnimation.animate();

        return editHintLayout;
    }


    public static Pair<View, PopupWindow> buildAndShowUploadError(ViewGroup rootView, Context context){
        View editHintLayout = LayoutInflater.from(context).inflate(R.layout.hint_upload_failed, rootView, false);

        PopupWindow popupWindow = new PopupWindow(context);
        popupWindow.setContentView(editHintLayout);
        popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(null);
        popupWindow.showAtLocation(rootView, Gravity.TOP | Gravity.RIGHT, 0, (int) context.getResources().getDimension(R.dimen.top_margin_edit_hints));

        HintsAnimation hintsAnimation = new HintsAnimation(editHintLayout);
        hintsAnimation.animate();

        return new Pair<View, PopupWindow>(editHintLayout, popupWindow);
    }
}
