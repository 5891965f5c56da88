/*
 * Builds a CheckBox whose customFont and htmlText layout attributes are applied through
 * FontTextView.applyFontText, the same handling FontTextView and FontEditText use.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A CheckBox with the customFont and htmlText attributes of FontTextView.
 */
public class FontCheckBox extends CheckBox {

    public FontCheckBox(Context context) {
        super(context);
    }

    public FontCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come after super, which sets the layout's text that applyFontText may then reparse
        // as HTML.
        FontTextView.applyFontText(this, attrs);
    }

    public FontCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        FontTextView.applyFontText(this, attrs);
    }
}
