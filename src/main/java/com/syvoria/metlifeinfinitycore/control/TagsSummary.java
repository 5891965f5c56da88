/*
 * A text view that renders a selection as a "tags" label followed by each name as an HTML-escaped
 * hashtag, or the no-tags text when the list is empty.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;

import java.util.ArrayList;

public class TagsSummary extends FontTextView {

	public TagsSummary(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TagsSummary(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsSummary(Context context) {
        super(context);
    }

	public void setSelectedTags(ArrayList<LookupResponseItem> value)
	{
		StringBuilder sb = new StringBuilder();
		sb.append(getContext().getString(R.string.tags));

		// An empty list appends only the no-tags string after the label. A null list would throw
		// at size(), because it is never checked.
		if (value.size() == 0)
			sb.append(getContext().getString(R.string.no_tags));

		for (LookupResponseItem x : value)
		{
			sb.append("#");
			// Names are HTML-escaped before Html.fromHtml parses the whole string, so a name
			// containing "<b>" shows literally instead of as markup. Each entry ends with a space,
			// so "a" and "b" give "#a #b ".
			sb.append(TextUtils.htmlEncode(x.Name));
			sb.append(" ");
		}

		setText(Html.fromHtml(sb.toString()));
	}
}
