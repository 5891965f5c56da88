/*
 * Draws a horizontal row of five dot markers, centred in the view, with one drawn as selected.
 * Tapping a dot selects it and tells the listener, unless the view is read-only. onMeasure makes
 * each marker a square of width / 5 pixels, capped at 30, and makes the view height equal to that
 * size. onDraw and findHitDot compute the same left offset, so the drawn dots and their hit areas
 * line up.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.syvoria.metlifeinfinitycore.MetlifeApplication;
import com.syvoria.metlifeinfinitycore.R;

public class DotPicker extends View {

    public interface IDotPickedListener {
        void onDotPicked(int index);
    }

    private final int NUM_ITEMS = 5;
    /**
     * Upper limit on the square marker side, in pixels.
     */
    private final int MAX_MARKER_SIZE = 30;

    private Rect mMarkerBounds;
    private Drawable image, imageSelected;
    /**
     * An index outside 0 to 4 leaves every dot drawn unselected.
     */
    private Integer selectedIndex = 0;
    private boolean _readOnly;

    private IDotPickedListener dotPickedListener;

    public DotPicker(Context context) {
        super(context);
        initView();
    }

    public DotPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public DotPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public void setReadOnly(boolean value){
        _readOnly = value;
    }

    private void initView() {

    }

    public void setDotPickedListener(IDotPickedListener dotPickedListener) {
        this.dotPickedListener = dotPickedListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // onDraw and findHitDot both read mMarkerBounds, so they depend on a measure pass having
        // run first.
        mMarkerBounds = measureMarkerBounds(width);
        setMeasuredDimension(width, mMarkerBounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Each drawable is loaded once and given the marker bounds measured at that time.
        if(image == null) {
            image = getResources().getDrawable(R.drawable.dot_unselected);
            image.setBounds(mMarkerBounds);
        }
        if (imageSelected == null) {
            imageSelected = getResources().getDrawable(R.drawable.dot_selected);
            imageSelected.setBounds(mMarkerBounds);
        }

        // Centres the row: a 400-wide view with 30-pixel markers gives sx = (400 - 150) / 2 = 125.
        int sx = (getWidth() - (NUM_ITEMS * mMarkerBounds.width())) / 2;
        int sy = 0;
        canvas.translate(sx, sy);
        for (int i = 0; i < NUM_ITEMS; ++i) {
            Drawable img = (i == selectedIndex.intValue()) ? imageSelected : image;
            img.draw(canvas);
            // Shifts the canvas by one marker width after each dot, so the five dots sit side by
            // side.
            canvas.translate(img.getBounds().width(), 0);
        }
    }

    private final MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Returning false leaves read-only touches unconsumed.
        if(_readOnly)
            return false;

        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int index = e.getActionIndex();
            // Fills the shared pointerCoords with the touch position, which findHitDot then reads.
            e.getPointerCoords(index, pointerCoords);
            int hitDotIndex = findHitDot();
            if (hitDotIndex != -1) {
                // Tapping the dot that is already selected consumes the event but does not call
                // the listener.
                if (hitDotIndex != selectedIndex.intValue()) {
                    setSelection(hitDotIndex);
                    if (dotPickedListener != null) {
                        dotPickedListener.onDotPicked(selectedIndex);
                    }
                }
                return true;
            }
        }
        return false;
    }

    public void setSelection(int index) {
        selectedIndex = index;
        invalidate();
    }

    private int findHitDot() {
        final int h = mMarkerBounds.height();
        final int w = mMarkerBounds.width();
        // Hits count only within the marker height. With sx = 125 and w = 30, x = 170 falls in 155
        // to 185, giving index 1; inclusive edges give a shared border to the lower index.
        if (0 <= pointerCoords.y && pointerCoords.y <= h) {
            int sx = (getWidth() - (NUM_ITEMS * w)) / 2;
            for (int i = 0; i < NUM_ITEMS; ++i) {
                int left = sx + (i * w);
                int right = left + w;
                if (left <= pointerCoords.x && pointerCoords.x <= right) {
                    return i;
                }
            }
        }
        return -1;
    }

    private Rect measureMarkerBounds(int availableContentWidth) {
        Rect r = new Rect(0, 0, 0, 0);
        int sz = availableContentWidth;
        if (sz <= 0) {
            // A zero width, as from an unspecified measure spec, falls back to the screen width.
            sz = getScreenSize().x;
        }
        // For example, a width of 100 gives 20-pixel markers, and a width of 1080 gives 216, which
        // is capped to 30.
        sz = sz / NUM_ITEMS;
        if (sz > MAX_MARKER_SIZE) {
            sz = MAX_MARKER_SIZE;
        }
        r.right = r.left + sz;
        r.bottom = r.top + sz;
        return r;
    }

    private Point getScreenSize() {
        Display display = ((WindowManager) MetlifeApplication.getInstance().getSystemService(MetlifeApplication.WINDOW_SERVICE)).getDefaultDisplay();
        Point result = new Point();
        display.getSize(result);
        return result;
    }
}
