package com.syvoria.metlifeinfinitycore.control.SlidingMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * A side menu over an activity. attachToActivity moves the window's content (SLIDING_WINDOW:
 * the decor view's first child, action bar included; SLIDING_CONTENT: the content view's children)
 * into this layout and puts this layout in its place. The menu from setMenu lies on top of the
 * content at the side chosen by setMode and stays GONE until toggle shows it; the content then
 * slides aside by the menu width. While the menu shows, a touch outside it closes it; while it is
 * hidden, a swipe from the menu's edge (TOUCHMODE_MARGIN) or anywhere (TOUCHMODE_FULLSCREEN)
 * opens it.
 */
public class SlidingMenu extends RelativeLayout {

    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int LEFT_RIGHT = 2;

    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    private static final int ANIMATION_DURATION = 250;
    private static final int MARGIN_DP = 48;

    private int mMode = LEFT;
    private int mTouchModeAbove = TOUCHMODE_MARGIN;
    private int mShadowWidth;
    private int mBehindWidth;
    private float mFadeDegree;
    private boolean mMenuShowing;
    private float mDownX;
    private boolean mTrackingOpen;
    private final int mTouchSlop;
    private final GradientDrawable mShadow = new GradientDrawable();
    private final RelativeLayout mContent;
    private View mMenu;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mContent = new RelativeLayout(context);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    /** LEFT or RIGHT (LEFT_RIGHT puts the menu on the left). */
    public void setMode(int mode) {
        mMode = mode;
        updateMenuLayout();
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchModeAbove = touchMode;
    }

    /** Width in pixels of the shadow drawn at the menu's inner edge; 0 draws none. */
    public void setShadowWidth(int width) {
        mShadowWidth = width;
        invalidate();
    }

    public void setBehindWidthRes(int resId) {
        mBehindWidth = getResources().getDimensionPixelSize(resId);
        updateMenuLayout();
    }

    /** How dim (0..1) the menu starts when it fades in as it opens. */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent;
        // The decor's other children (system bar backgrounds) stay where the window keeps them.
        int count;
        if (slideStyle == SLIDING_WINDOW) {
            parent = (ViewGroup) activity.getWindow().getDecorView();
            count = 1;
        } else {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
            count = parent.getChildCount();
        }
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            mContent.addView(child);
        }
        parent.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Inflates the menu layout into this view, hidden. */
    public void setMenu(int layoutRes) {
        if (mMenu != null) {
            removeView(mMenu);
        }
        mMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
        // Touches on the menu's background must not reach the content underneath.
        mMenu.setClickable(true);
        mMenu.setVisibility(mMenuShowing ? VISIBLE : GONE);
        addView(mMenu);
        updateMenuLayout();
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        toggle(true);
    }

    /**
     * Shows or hides the menu. isMenuShowing changes at once; a shown menu is VISIBLE at once and
     * a hidden one becomes GONE when its animation ends.
     */
    public void toggle(boolean animate) {
        mMenuShowing = !mMenuShowing;
        if (mMenu == null) {
            return;
        }
        int slide = mMode == RIGHT ? -mBehindWidth : mBehindWidth;
        mMenu.animate().cancel();
        mContent.animate().cancel();
        mMenu.setVisibility(VISIBLE);
        if (mMenuShowing && animate) {
            mMenu.setTranslationX(-slide);
            mMenu.setAlpha(1f - mFadeDegree);
        }
        float contentX = mMenuShowing ? slide : 0;
        float menuX = mMenuShowing ? 0 : -slide;
        final boolean hide = !mMenuShowing;
        if (animate) {
            mContent.animate().translationX(contentX).setDuration(ANIMATION_DURATION);
            mMenu.animate().translationX(menuX).alpha(1f).setDuration(ANIMATION_DURATION)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            if (hide) {
                                mMenu.setVisibility(GONE);
                            }
                        }
                    });
        } else {
            mContent.setTranslationX(contentX);
            mMenu.setTranslationX(menuX);
            mMenu.setAlpha(1f);
            mMenu.setVisibility(hide ? GONE : VISIBLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMenu == null) {
            return false;
        }
        float x = ev.getX();
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownX = x;
            if (mMenuShowing) {
                boolean outside = mMode == RIGHT ? x < getWidth() - mBehindWidth : x > mBehindWidth;
                if (outside) {
                    toggle();
                }
                return outside;
            }
            float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
            boolean atEdge = mMode == RIGHT ? x > getWidth() - margin : x < margin;
            mTrackingOpen = mTouchModeAbove == TOUCHMODE_FULLSCREEN
                    || (mTouchModeAbove == TOUCHMODE_MARGIN && atEdge);
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mTrackingOpen && !mMenuShowing) {
            float dx = mMode == RIGHT ? mDownX - x : x - mDownX;
            if (dx > mTouchSlop) {
                mTrackingOpen = false;
                toggle();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mMenu == null || mMenu.getVisibility() != VISIBLE || mShadowWidth <= 0) {
            return;
        }
        // The shadow falls on the content just beside the menu's inner edge.
        int edge = (int) (mMode == RIGHT ? mMenu.getLeft() + mMenu.getTranslationX()
                : mMenu.getRight() + mMenu.getTranslationX());
        mShadow.setColors(new int[] { 0x66000000, 0x00000000 });
        mShadow.setOrientation(mMode == RIGHT ? GradientDrawable.Orientation.RIGHT_LEFT
                : GradientDrawable.Orientation.LEFT_RIGHT);
        if (mMode == RIGHT) {
            mShadow.setBounds(edge - mShadowWidth, 0, edge, getHeight());
        } else {
            mShadow.setBounds(edge, 0, edge + mShadowWidth, getHeight());
        }
        mShadow.draw(canvas);
    }

    private void updateMenuLayout() {
        if (mMenu == null) {
            return;
        }
        LayoutParams params = new LayoutParams(
                mBehindWidth > 0 ? mBehindWidth : LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(mMode == RIGHT ? ALIGN_PARENT_RIGHT : ALIGN_PARENT_LEFT);
        mMenu.setLayoutParams(params);
    }
}
