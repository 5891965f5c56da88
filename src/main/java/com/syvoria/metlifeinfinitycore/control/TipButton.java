/*
 * An image button showing a question-mark icon that, when clicked, opens a popup built from a
 * layout given in XML. The popup is placed at the button's screen position shifted by optional XML
 * offsets and closes through a button_close view inside that layout.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.syvoria.metlifeinfinitycore.R;

public class TipButton extends ImageButton
{
	private int _popupLayoutId;
	private int _deltaY;
	private int _deltaX;
	
    public TipButton(Context context) {
        super(context);
        init();
    }

    public TipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        // The popup layout and offsets are read only in this constructor. Buttons built with the
        // other two constructors keep all three fields at 0, so their clicks never show a popup.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tip_button);
        _popupLayoutId = a.getResourceId(R.styleable.tip_button_layoutId, -1);
        _deltaY = (int)a.getDimension(R.styleable.tip_button_deltaY, 0);
        _deltaX = (int)a.getDimension(R.styleable.tip_button_deltaX, 0);
        a.recycle();
    	
        init();
    }

    public TipButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setImageDrawable(getContext().getResources().getDrawable(R.drawable.icon_question_sel));
    	setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				showPopup(v);
			}
		});
    }
    
    private void showPopup(View anchorView)
	{
		// A missing layoutId attribute defaults to -1, and the constructors without attributes
		// leave 0; both mean there is nothing to show.
		if (_popupLayoutId == 0 || _popupLayoutId == -1) return;
		final PopupWindow tipWindow = new PopupWindow(getContext());
		
		tipWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tipWindow.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		tipWindow.setOutsideTouchable(true);
		// Returning false passes every touch on to the popup's normal handling. With outside touch
		// allowed, a tap outside the popup can dismiss it.
		tipWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				return false;
			}
		});
		
		View popupView = inflate(getContext(), _popupLayoutId, null);
		// The popup layout is expected to contain button_close; without it this lookup gives null
		// and the next line throws.
		View closeButton = popupView.findViewById(R.id.button_close);
		closeButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				tipWindow.dismiss();
			}
		});
		
		tipWindow.setContentView(popupView);
		
		int[] location = new int[2];
		anchorView.getLocationOnScreen(location);
		
		// Gravity 0 treats the coordinates as absolute screen offsets. A button at (100, 400) with
		// deltaX 10 and deltaY -50 places the popup's corner at (110, 350).
		tipWindow.showAtLocation(TipButton.this, 0, location[0] + _deltaX, location[1] + _deltaY); 
	}
}
