/*
 * A compound view that shows the selected tags as one summary line and lets the user change them
 * in a checklist dialog. Callers supply data through setTags, which wraps every item in a
 * checkable Tag, sorts the list by name and gives it to a shared TagsAdapter. The edit button
 * opens a dialog over that same adapter, and row checkboxes write straight into the Tag objects.
 * OK reads the checked flags back into _selectedTags, while Cancel rebuilds the Tags from the last
 * accepted selection, which undoes the unconfirmed edits. The adapter list is only assigned in
 * setTags, so that call has to come before the dialog or extractSelectedTags uses it.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.background.response.LookupResponseItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TagsLayout extends LinearLayout {
	private TextView _tagsSummary;
	private TagsAdapter _tagsAdapter;
	private ArrayList<LookupResponseItem> _selectedTags;

	public TagsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TagsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagsLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        // The layout is inflated without a parent and then added with explicit match-parent width
        // and wrap-content height, so the views exist once XML inflation of this control has
        // finished.
        View view = inflate(getContext(), R.layout.control_tags_layout, null);
        initView(view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.onFinishInflate();
    }
    
    private void initView(View view) {
        View button = view.findViewById(R.id.button_edit_tags);
        button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTagsChooserDialog();
			}
		});
        
		// The adapter is created once and reused by every dialog, so check state survives between
		// dialog openings until setTags replaces the list.
		_tagsAdapter = new TagsAdapter(getContext());
		_tagsSummary = (TextView)view.findViewById(R.id.textview_tags);
    }
    
    private void openTagsChooserDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.Infinity_DialogWhite);
        dialog.setContentView(R.layout.dialog_tags_chooser);
        // The background is opaque white with alpha 230 out of 255, which makes it about 90%
        // opaque.
        Drawable cd = new ColorDrawable(0xFFFFFFFF);
        cd.setAlpha(230);
        dialog.getWindow().setBackgroundDrawable(cd);
        
		final View cancelButton=dialog.findViewById(R.id.button_cancel);
		final View okButton=dialog.findViewById(R.id.button_ok);
		ListView listViewTags = (ListView)dialog.findViewById(R.id.listview_tags);
		listViewTags.setAdapter(_tagsAdapter);
		
		View.OnClickListener onClickCancelButton = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Dismissing on Cancel alone does not undo anything, because checkbox changes were
				// already written into the Tags; the rebuild below restores them.
				clearTagsSelection();
			}
		};
		
		View.OnClickListener onClickOkButton = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				updateTagsSelection();
			}
		};
  
		cancelButton.setOnClickListener(onClickCancelButton);
		okButton.setOnClickListener(onClickOkButton);
        dialog.show();
	}

    
    private void updateTagsSelection() {
    	// The accepted selection is replaced with the currently checked Tags, in the adapter's
    	// name order.
    	_selectedTags = extractSelectedTags();
    	_tagsSummary.setText(buildTagsSummary(_selectedTags));
    }

    private void clearTagsSelection() {
    	// The current adapter list is fed back in as allTags together with the last accepted
    	// selection, so each flag is reset to whether that item is in _selectedTags.
    	setTags(_tagsAdapter.getTags(), _selectedTags);
    }
    
    /**
     * The selectedTags reference is kept as the accepted selection and is not copied. Membership
     * is tested with ArrayList.contains, so it depends on how LookupResponseItem defines equality.
     */
    public void setTags(ArrayList<? extends LookupResponseItem> allTags, ArrayList<LookupResponseItem> selectedTags)
	{
    	_selectedTags = selectedTags;
		ArrayList<Tag> items = new ArrayList<Tag>();
		for (LookupResponseItem i : allTags)
		{
			Tag item = new Tag();
			item.Id = i.Id;
			item.Name = i.Name;
			// With a null selection every Tag keeps its default unchecked state, and the summary
			// falls back to the no-tags text.
			if (selectedTags!=null)
			{
				boolean exists = selectedTags.contains(i);
				item.setChecked(exists);
			}
			items.add(item);
		}
		
		// Sorting is case-sensitive String order, so "Zoo" sorts before "apple".
		Collections.sort(items, new TagsComparator());
		_tagsAdapter.setTags(items);
		_tagsSummary.setText(buildTagsSummary(selectedTags));
	}
    
    private CharSequence buildTagsSummary(ArrayList<LookupResponseItem> selectedTags) {
    	String text;
		// Both null and empty lists give the localized no-tags string.
		if (selectedTags!=null && selectedTags.size()>0)
		{
			StringBuilder sb = new StringBuilder();
			for (LookupResponseItem item: selectedTags)
			{
				// The separator goes in front of every name except the first, so A, B, C gives "A;
				// B; C".
				if (sb.length()!=0)
					sb.append("; ");
				
				sb.append(item.Name);
			}
			text = sb.toString();
		}
		else
		{
			text = getContext().getString(R.string.no_tags);
		}
		return text;
	}
	
	public ArrayList<LookupResponseItem> extractSelectedTags()
	{
		ArrayList<LookupResponseItem> res = new ArrayList<LookupResponseItem>();
		// Only Tags whose checkbox is set are collected, and they come back as Tag instances in
		// the adapter's sorted order.
		for (Tag i : _tagsAdapter.getTags())
		{
			if (i.isChecked())
				res.add(i);
		}
		return res;
	}
	
	/**
	 * Row data lives in _tags and not in ArrayAdapter's own storage, which is why getCount and
	 * getItem are overridden to read that list.
	 */
	public class TagsAdapter extends ArrayAdapter<Tag>
	{
		private Context _context;
		private ArrayList<Tag> _tags;
		
		public TagsAdapter(Context context)
		{
			super(context, R.layout.listitem_tag);
			_context = context;
		}

		public void setTags(ArrayList<Tag> value) 
		{
			_tags = value;
		}

		public ArrayList<Tag> getTags() 
		{
			return _tags;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			View rowView = convertView;
			if (rowView == null)
			{
				LayoutInflater inflater = LayoutInflater.from(_context);
				rowView = inflater.inflate(R.layout.listitem_tag, null);
			}
			
			Tag item = _tags.get(position);
			
			FontTextView textName = (FontTextView)rowView.findViewById(R.id.text_name);
			textName.setText(item.Name);
			
			final CheckBox chBox = (CheckBox)rowView.findViewById(R.id.check);
			// The listener is attached before the checkbox state is set, so a recycled row's
			// checkbox reports to the Tag at the current position and not to the one it showed
			// before.
			chBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					_tags.get(position).setChecked(isChecked);
				}
			});
			
			textName.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Tapping the name toggles the checkbox, and that goes through the listener
					// above into the Tag.
					chBox.setChecked(!chBox.isChecked());
				}
			});
			
			// Setting the state after the listener fires it with the Tag's own value, so the
			// stored flag is left unchanged.
			chBox.setChecked(item.isChecked());
			
			return rowView;
		}
		
		@Override
		public Tag getItem(int position)
		{
			return _tags.get(position);
		}
		
		@Override
		public int getCount() {
			return _tags.size();
		}
	}
	
	private class TagsComparator implements Comparator<Tag> {
		@Override
		public int compare(Tag lhs, Tag rhs) {
			return lhs.Name.compareTo(rhs.Name);
		}
	}
	
	/**
	 * A LookupResponseItem with a checked flag, so the adapter rows can be returned directly as
	 * selected items.
	 */
	public class Tag extends LookupResponseItem
	{
		private boolean _isChecked;
		
		public boolean isChecked() {
			return _isChecked;
		}

		public void setChecked(boolean checked) {
			_isChecked = checked;
		}
	}
}
