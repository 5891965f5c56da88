/*
 * Shows three toggle buttons (release now, release after death, release on a chosen date) and
 * keeps at most one checked. Choices go to an ISendDateFragment set through setListener, which
 * must be set before any click. Checking a button calls the matching listener method. The date
 * toggle instead opens a DatePickerDialog: setting a date stores it and calls releaseOn, while
 * dismissing without a date clears the selection and calls unrelease. Unchecking any button calls
 * unrelease. setMode restores the selection from a Collection, and the stored date also becomes
 * the date toggle's label.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.common.Collection;
import com.syvoria.metlifeinfinitycore.fragment.ISendDateFragment;
import com.syvoria.utilities.LocaleUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReleaseDateLayout extends LinearLayout {
	private ToggleButton   _releaseAfterDeath;
	private ToggleButton   _releaseNowButton;
	private ToggleButton   _specifyDate;
	/**
	 * Holds the last date picked or loaded by setMode and supplies the date toggle's label.
	 * showDatePicker clears it once the dialog is shown, so dismissal can tell whether a date was
	 * set.
	 */
	private Date            mDatePicked;

	private ISendDateFragment mListener;
	
	private OnClickListener releaseNowListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			tryReleaseCollectionWith(_releaseNowButton);
		}
	};
	
	private OnClickListener releaseAfterDeathListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			tryReleaseCollectionWith(_releaseAfterDeath);
		}
	};
	
	private OnClickListener releaseOnSpecificDateListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			tryReleaseCollectionWith(_specifyDate);
		}
	};

	DialogInterface.OnDismissListener ondismiss = new DialogInterface.OnDismissListener() {
		@Override
		public void onDismiss(DialogInterface dialog) {

			// This relies on onDateSet, which sets mDatePicked, running before the dialog's
			// dismissal when the user confirms a date.
			if (mDatePicked == null) {
				// Dismissed without setting date
				setOnlyOneSelection(null);
				mListener.unrelease();
			}
		}
	};
	
	DatePickerDialog.OnDateSetListener ondate = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar c = Calendar.getInstance();
			// Months are zero-based. Hours, minutes and seconds go to midnight, but milliseconds
			// keep the current value from getInstance.
			c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			
			Date date = new Date(c.getTimeInMillis());
			
			mDatePicked = date;
			
			// The date is stored before setOnlyOneSelection, which reads mDatePicked, so the
			// toggle's label shows the new date.
			mListener.releaseOn(date);
			setOnlyOneSelection(_specifyDate);
		}
	};
	
	public ReleaseDateLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ReleaseDateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ReleaseDateLayout(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		View v = inflate(getContext(), R.layout.control_release_date, null);
		initView(v);
		RelativeLayout.LayoutParams lp_content_date = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(v, lp_content_date);
		
		super.onFinishInflate();
	}

	public void setListener(ISendDateFragment activity) {
		this.mListener = activity;
	}

	private void releaseCollectionWith(ToggleButton b) {
		if (b == _releaseNowButton) {
			mListener.releaseNow();
		}
		if (b == _releaseAfterDeath) {
			mListener.releaseAfterDeath();
		}
		if (b == _specifyDate) {
			showDatePicker();
		}
	}

	/**
	 * A ToggleButton has already flipped its state when onClick runs, so isChecked reports the new
	 * state.
	 */
	private void tryReleaseCollectionWith(ToggleButton b) {
		if (b.isChecked()) {
			// The other buttons are cleared first; for the date toggle the picker then opens with
			// the toggle checked.
			setOnlyOneSelection(b);
			releaseCollectionWith(b);
		} else {
			mListener.unrelease();
		}
	}

	private void initView(View v) {
		_releaseNowButton = (ToggleButton) v.findViewById(R.id.sdf_text_release_now);
		_releaseAfterDeath = (ToggleButton) v.findViewById(R.id.sdf_text_after_death);
		_specifyDate = (ToggleButton) v.findViewById(R.id.sdf_text_specify_date);
		
		_releaseNowButton.setOnClickListener(releaseNowListener);
		_releaseAfterDeath.setOnClickListener(releaseAfterDeathListener);
		_specifyDate.setOnClickListener(releaseOnSpecificDateListener);
	}

	/**
	 * Dims all three buttons to alpha 0.35 when they cannot be edited. A null Boolean throws on
	 * unboxing.
	 */
	public void setEditable(Boolean isEditable) {

		float alpha = 1;
		
		if (!isEditable){
			//lower alpha to indicate control is disabled
			alpha = 0.35f;
		}
		
		_releaseAfterDeath.setEnabled(isEditable);
		_releaseAfterDeath.setAlpha(alpha);
	
		
		_specifyDate.setEnabled(isEditable);
		_specifyDate.setAlpha(alpha);
		
		_releaseNowButton.setEnabled(isEditable);
		_releaseNowButton.setAlpha(alpha);
		
		
	}
	
	private void showDatePicker() {
		
		// The starting date is chosen in order: the picked date, then the collection's send-on
		// date, else now.
		Collection c = mListener.getCollection();
		
		Date date = Calendar.getInstance().getTime();

		if (mDatePicked != null) {
			date = mDatePicked; // A Date is being set.
		} else if (c != null && c.getSendOn() != null) {
			date = c.getSendOn();
		}
		
		final SimpleDateFormat dateFormat = LocaleUtil.getDateFormat(getContext());
		
		Calendar tempDate = Calendar.getInstance();
		tempDate.setTime(date);

		// The override re-titles the dialog with the formatted date each time the user changes the
		// date.
		DatePickerDialog dp = new DatePickerDialog(getContext(), ondate,
				tempDate.get(Calendar.YEAR), tempDate.get(Calendar.MONTH),
				tempDate.get(Calendar.DAY_OF_MONTH)) {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				super.onDateChanged(view, year, monthOfYear, dayOfMonth);
				final Calendar cal = Calendar.getInstance();
				cal.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
				setTitle(dateFormat.format(new Date(cal.getTimeInMillis())));				
			}
		};

		Calendar min = Calendar.getInstance();
		// The minimum is the start of today, which the picker holds as today, so today stays
		// selectable (a later minimum makes the picker throw); the maximum is 25 years ahead.
		min.set(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		min.set(Calendar.MILLISECOND, 0);
		dp.getDatePicker().setMinDate(min.getTimeInMillis());
		Calendar max = Calendar.getInstance();
		max.set(Calendar.YEAR, min.get(Calendar.YEAR) + 25);
		dp.getDatePicker().setMaxDate(max.getTimeInMillis());

		dp.setOnDismissListener(ondismiss);
		dp.setTitle(dateFormat.format(date));
		dp.show();
		
		// show() returns without waiting for the user. Clearing the date here lets ondismiss tell
		// a cancel apart from a confirmed date.
		mDatePicked = null;
	}
	
	/**
	 * Returns a locale based string for the given date, or the "specify date" label when it is null.
	 */
	private String formatDate(Date date){
		if (date != null){
			return LocaleUtil.formatDate(date);
		}
		else{
			return getContext().getString(R.string.specify_date);
		}
	}

	/**
	 * The same label goes on both the on and off text, so the date toggle reads the same whether
	 * or not it is checked. All three buttons are unchecked first, so passing null leaves none
	 * checked.
	 */
	private void setOnlyOneSelection(ToggleButton t) {
		
		String dateString = formatDate(mDatePicked);
		
		_specifyDate.setTextOn(dateString);
		_specifyDate.setTextOff(dateString);
		_releaseAfterDeath.setChecked(false);
		_releaseNowButton.setChecked(false);
		_specifyDate.setChecked(false);
		
		if (t != null) {
			t.setChecked(true);
		}
	}

	/**
	 * c must be non-null. Release-if-inactive takes precedence over a send-on date. mDatePicked is
	 * only overwritten when a send-on date exists, so otherwise the label keeps any earlier date.
	 */
	public void setMode(Collection c) {
		setOnlyOneSelection(null);

		if (c.isSendIfInactive()) {
			setOnlyOneSelection(_releaseAfterDeath);
		} else if (c.getSendOn() != null) {
			mDatePicked = c.getSendOn();
			setOnlyOneSelection(_specifyDate);
		} else {
			setOnlyOneSelection(null);
		}
	}
}
