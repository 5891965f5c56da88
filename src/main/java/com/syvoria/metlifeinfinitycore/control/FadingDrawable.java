package com.syvoria.metlifeinfinitycore.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.widget.ImageView;

/**
 * A BitmapDrawable that fades in over the drawable it replaces. While fading, the previous
 * drawable is drawn underneath at full opacity; it is dropped once the fade is over.
 */
public class FadingDrawable extends BitmapDrawable {

    private static final float FADE_DURATION = 200f;

    private Drawable mPlaceholder;
    private long mStartTime;
    private boolean mAnimating;

    FadingDrawable(Context context, Bitmap bitmap, Drawable placeholder, boolean noFade) {
        super(context.getResources(), bitmap);
        if (!noFade) {
            mPlaceholder = placeholder;
            mAnimating = true;
            mStartTime = SystemClock.uptimeMillis();
        }
    }

    /**
     * Installs a FadingDrawable for bitmap on target, cross-fading from the current drawable
     * unless noFade is set (or there is nothing to fade from, in which case it fades in from
     * transparent).
     */
    public static void setBitmap(ImageView target, Context context, Bitmap bitmap, boolean noFade) {
        Drawable placeholder = target.getDrawable();
        target.setImageDrawable(new FadingDrawable(context, bitmap, placeholder, noFade));
    }

    /**
     * Shows the placeholder at once: the given drawable if any, otherwise the resource resId.
     */
    public static void setPlaceholder(ImageView target, int resId, Drawable placeholder) {
        if (placeholder != null) {
            target.setImageDrawable(placeholder);
        } else {
            target.setImageResource(resId);
        }
    }

    /**
     * Recycles the held bitmap; the drawable must not be drawn afterwards.
     */
    public void recycle() {
        mPlaceholder = null;
        mAnimating = false;
        Bitmap bitmap = getBitmap();
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!mAnimating) {
            super.draw(canvas);
            return;
        }
        float normalized = (SystemClock.uptimeMillis() - mStartTime) / FADE_DURATION;
        if (normalized >= 1f) {
            mAnimating = false;
            mPlaceholder = null;
            super.draw(canvas);
            return;
        }
        if (mPlaceholder != null) {
            mPlaceholder.setBounds(getBounds());
            mPlaceholder.draw(canvas);
        }
        int alpha = getPaint().getAlpha();
        getPaint().setAlpha((int) (alpha * normalized));
        super.draw(canvas);
        getPaint().setAlpha(alpha);
        invalidateSelf();
    }
}
