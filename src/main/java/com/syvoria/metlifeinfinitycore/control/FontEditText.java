/*
 * Builds an EditText whose customFont and htmlText layout attributes are applied through
 * FontTextView.applyFontText, sharing FontTextView's handling.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText with the customFont and htmlText attributes of FontTextView.
 */
public class FontEditText extends EditText {

    /**
     * With no attributes, no custom font or HTML parsing is applied, so the view keeps its default
     * typeface and plain text.
     */
    public FontEditText(Context context) {
        super(context);
    }

    public FontEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        FontTextView.applyFontText(this, attrs);
    }

    public FontEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontTextView.applyFontText(this, attrs);
    }
}
