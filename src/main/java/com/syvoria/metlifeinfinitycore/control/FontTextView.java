package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.syvoria.android.FontCache;
import com.syvoria.metlifeinfinitycore.R;

/**
 * A TextView that takes its typeface from the customFont attribute (a font path in the assets)
 * and, when htmlText is true, renders its text as HTML. FontEditText and FontCheckBox share the
 * same attribute handling through applyFontText.
 */
public class FontTextView extends TextView {

    public FontTextView(Context context) {
        super(context);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFontText(this, attrs);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontText(this, attrs);
    }

    /**
     * Reads R.styleable.FontText from attrs. No font is loaded without the attribute or in the
     * layout editor. The HTML is parsed from the plain text set by the layout, once, at
     * construction; later setText calls are left as they are.
     */
    static void applyFontText(TextView view, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, R.styleable.FontText);
        String customFont = a.getString(R.styleable.FontText_customFont);
        boolean htmlText = a.getBoolean(R.styleable.FontText_htmlText, false);
        a.recycle();

        if (customFont != null && !view.isInEditMode()) {
            view.setTypeface(FontCache.createFromAsset(view.getContext().getAssets(), customFont));
        }
        if (htmlText && view.getText() != null) {
            view.setText(Html.fromHtml(view.getText().toString()));
        }
    }
}
