/*
 * WebView that tells its context, on each scroll change, whether the content is scrolled to within
 * 20 units of its bottom. The context must implement OnScrolledListener, or construction throws.
 */
package com.syvoria.metlifeinfinitycore.registration.agreements.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.syvoria.metlifeinfinitycore.registration.agreements.listener.OnScrolledListener;

public class AgreementWebView extends WebView {

    OnScrolledListener onScrolledListener;

    public AgreementWebView(Context context) {
        this(context, null);
    }

    public AgreementWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AgreementWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeScrollingListener();
    }

    private void initializeScrollingListener() {
        if(!(getContext() instanceof OnScrolledListener)){
            throw new ClassCastException("Context that uses this webview must implement OnScrollToBottomListener.");
        } else {
            this.onScrolledListener = (OnScrolledListener) getContext();
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Range minus the bottom edge of the visible part is the distance left. For example, range
        // 1000, offset 590 and height 400 leave 10, which is below 20, so true is sent.
        if (computeVerticalScrollRange() -
            (computeVerticalScrollOffset() + getHeight()) < 20) {
            onScrolledListener.notifyBottomReached(true);
        } else {
            onScrolledListener.notifyBottomReached(false);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
