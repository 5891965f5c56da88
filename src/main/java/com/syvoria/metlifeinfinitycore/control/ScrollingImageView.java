/*
 * Replaces ImageView drawing (super.onDraw is never called) with the drawable scaled to the
 * content height and tiled horizontally. The tiles are shifted left by the fractional part of the
 * scroll position times one tile width. The position comes from the scroll_position attribute or
 * setScrollPosition, which redraws.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syvoria.metlifeinfinitycore.R;

public class ScrollingImageView extends ImageView {
	private float 		_scrollPosition;
	private Drawable 	_drawable;
	private int			_drawableWidth;
	private int			_drawableHeight;
	private int			_controlWidth;
	private int			_controlHeight;
	private float		_scale;
	private int			_scaledDrawableWidth;
	private Matrix		_matrix;
	private int			_offset;
	private int			_pos;
	private int			_saveCount;

	public ScrollingImageView(Context context) {
		super(context);
	}

	public ScrollingImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ScrollingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ScrollingImageView, 0, 0);
		_scrollPosition = a.getFloat(R.styleable.ScrollingImageView_scroll_position, 0f);
		
		a.recycle();
	}
	
	public float getScrollPosition() {
		return _scrollPosition;
	}
	
	public void setScrollPosition(float position) {
		this._scrollPosition = position;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		_saveCount = canvas.getSaveCount();
		canvas.save();
		
		// Sizes are computed once, on the first draw that has a drawable and a size; later drawable
		// or size changes are not picked up.
		if (_drawable == null || _scaledDrawableWidth == 0) {
			_drawable = getDrawable();
			
			if (_drawable == null) {
				return;
			}

			_drawableWidth = _drawable.getIntrinsicWidth();
			_drawableHeight = _drawable.getIntrinsicHeight();
			
			if (_drawableWidth == 0 || _drawableHeight == 0) {
				return;
			}
			
			_controlWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			_controlHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			
			if (_controlWidth == 0 || _controlHeight == 0) {
				return;
			}
			
			// The scale comes from height alone. For example, a 200×100 drawable in 300 px of
			// content height gets scale 3 and a tile width of 600.
			_scale = (float)_controlHeight / (float)_drawableHeight;
			_scaledDrawableWidth = (int)(_drawableWidth * _scale);
		}
		
		// Position 1.25 with tile 600 gives 750 % 600 = 150 px. A negative position gives a
		// negative offset, because Java's % keeps the sign, so tiles shift right instead.
		_offset = (int)(_scaledDrawableWidth * _scrollPosition) % _scaledDrawableWidth;
		_pos = 0;
		
		// The first tile is drawn at -offset; after it, offset is zeroed so later tiles step by a
		// full tile. Example: content width 1000, tile 600, offset 150 gives tiles at -150 and
		// 450, then pos reaches 1050 and the loop stops.
		while (_pos < _controlWidth) {
			_matrix = new Matrix();
			_matrix.setScale(_scale, _scale);
			
			_matrix.postTranslate(_pos - _offset, 0);
			canvas.save();
			canvas.concat(_matrix);
			
			_drawable.draw(canvas);
			
			// Restoring to the count saved at the start undoes both saves, so each tile starts
			// from an untransformed canvas.
			canvas.restoreToCount(_saveCount);
			_pos += _scaledDrawableWidth - _offset;
			_offset = 0;
		}
	}
}
