/*
 * Flips between two inflated copies of one slide layout, each holding an image and a caption. The
 * first showImage fills the slide on display without flipping. Each later call fills the hidden
 * slide, then flips to it, so the old slide stays visible until the new one is filled. The two
 * slides are only added as children in onFinishInflate, so a view built in code without XML
 * inflation has no children to flip.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.syvoria.metlifeinfinitycore.R;

public class SlideShowView extends ViewFlipper {
	private View _view1;
	private View _view2;
	private ImageView _imageView1;
	private ImageView _imageView2;
	private TextView _textView1;
	private TextView _textView2;
	private boolean _isFirstImage;
	
	public SlideShowView(Context context) {
		super(context);
		init();
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		_view1 = inflate(getContext(), R.layout.slide_show_layout, null);
		_imageView1 = (ImageView)_view1.findViewById(R.id.image_view);
		_textView1 = (TextView)_view1.findViewById(R.id.text_view);
		
		_view2 = inflate(getContext(), R.layout.slide_show_layout, null);
		_imageView2 = (ImageView)_view2.findViewById(R.id.image_view);
		_textView2 = (TextView)_view2.findViewById(R.id.text_view);
		
		_isFirstImage = true;
	}
	
	public void showImage(Bitmap bmp, String text) {
		// _isFirstImage starts true in init and is cleared after the first call.
		if (_isFirstImage) {
			getCurrentImageView().setImageBitmap(bmp);
			getCurrentTextView().setText(text);
			_isFirstImage = false;
		} else {
			getNextImageView().setImageBitmap(bmp);
			getNextTextView().setText(text);
			// With two children, showNext wraps from index 1 back to 0, so the slides alternate.
			showNext();
		}
	}
	
	@Override
	protected void onFinishInflate() {
		addView(_view1);
		addView(_view2);
		
		super.onFinishInflate();
	}
	
	/**
	 * Displayed index 0 maps to the first slide and 1 to the second. Any other index falls back to
	 * the first slide.
	 */
	private ImageView getCurrentImageView() {
		ImageView ret;
		
		switch (getDisplayedChild()) {
		case 0:
			ret = _imageView1;
			break;
		case 1:
			ret = _imageView2;
			break;
		default:
			ret = _imageView1;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Returns the slide opposite the displayed one; any other index falls back to the second
	 * slide.
	 */
	private ImageView getNextImageView() {
		ImageView ret;
		
		switch (getDisplayedChild()) {
		case 0:
			ret = _imageView2;
			break;
		case 1:
			ret = _imageView1;
			break;
		default:
			ret = _imageView2;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Uses the same index mapping as getCurrentImageView, so the caption always matches its image.
	 */
	private TextView getCurrentTextView() {
		TextView ret;
		
		switch (getDisplayedChild()) {
		case 0:
			ret = _textView1;
			break;
		case 1:
			ret = _textView2;
			break;
		default:
			ret = _textView1;
			break;
		}
		
		return ret;
	}
	
	/**
	 * Uses the same index mapping as getNextImageView, so the hidden slide's caption and image are
	 * filled together.
	 */
	private TextView getNextTextView() {
		TextView ret;
		
		switch (getDisplayedChild()) {
		case 0:
			ret = _textView2;
			break;
		case 1:
			ret = _textView1;
			break;
		default:
			ret = _textView2;
			break;
		}
		
		return ret;
	}
}
