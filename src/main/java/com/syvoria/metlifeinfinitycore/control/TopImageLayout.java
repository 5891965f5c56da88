/*
 * A header view that shows a title over either a remotely loaded image or an endlessly scrolling
 * placeholder picture. loadImage chooses between them: a non-positive item id starts the scrolling
 * animation, and anything else shows a progress bar and runs a LoadImageTopTask, which tells the
 * optional listener when it finishes. The lifecycle callbacks cancel the task and stop the
 * animation on pause, restart the animation on resume if it was visible, and release the image
 * drawables on finish. Only one task and one animator are kept at a time; each new start cancels
 * the previous one.
 */
package com.syvoria.metlifeinfinitycore.control;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syvoria.metlifeinfinitycore.R;
import com.syvoria.metlifeinfinitycore.asynctask.LoadImageTopTask;
import com.syvoria.metlifeinfinitycore.cache.common.EEntityType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemActiveStateType;
import com.syvoria.metlifeinfinitycore.cache.common.EItemSizeType;
import com.syvoria.metlifeinfinitycore.common.interfaces.ILifeCycleAware;
import com.syvoria.metlifeinfinitycore.enums.AssetType;

public class TopImageLayout extends LinearLayout implements ILifeCycleAware {

    private ImageView mDIVImage;
    private ProgressBar mPBProgress;
    private View mOverlayImage;
    private TextView mTVName;
    private View mVTop;
    private ITopImageLoadingCompletedListener mListener;
    private View mVPullDown;
    private LoadImageTopTask mLoadImageTopTask;
    private ScrollingImageView mScrollingImageView;
    private ObjectAnimator mScrollingAnimator;

    public TopImageLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopImageLayout(Context context) {
        super(context);
    }

    void init(View emptyView) {
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up here, so every other method needs inflation to have finished
        // before it is called.
        View view = inflate(getContext(), R.layout.control_top_image, null);
        initView(view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.onFinishInflate();
    }

    private void initView(final View view) {
        mDIVImage = (ImageView) view.findViewById(R.id.tif_image);
        mScrollingImageView = (ScrollingImageView) view.findViewById(R.id.scrolling_image_view);
        mVPullDown = view.findViewById(R.id.tif_relative_pull_down);
        mTVName = (TextView) view.findViewById(R.id.tif_textview_name);
        mVTop = view.findViewById(R.id.tif_relative_top);
        mPBProgress = (ProgressBar) view.findViewById(R.id.tif_progress);
        mOverlayImage = view.findViewById(R.id.tif_image_overlay);
    }

    public void setLoadingCompletedListener(ITopImageLoadingCompletedListener listener) {
        mListener = listener;
    }

    /**
     * The task is cancelled with interruption and the reference is dropped, so a later onResume or
     * loadImage never sees a stale task.
     */
    public void pause() {
        stopImageScrollingAnimation();
        if (mLoadImageTopTask != null) {
            mLoadImageTopTask.cancel(true);
            mLoadImageTopTask = null;
        }
    }

    /**
     * A null name leaves the current title unchanged, and an empty string clears it.
     */
    public void loadNew(String name) {
        if (name != null)
            mTVName.setText(name);
    }

    /**
     * A local drawable resource is shown at once and the title is made visible. The scrolling
     * placeholder and the progress bar are left as they were.
     */
    public void loadNew(String titleText, int imageResourceId) {
        mDIVImage.setVisibility(View.VISIBLE);
        mDIVImage.setImageResource(imageResourceId);
        loadNew(titleText);
        mTVName.setVisibility(View.VISIBLE);
    }

    public void loadImage(Activity context,
                          long itemId,
                          long itemFileId,
                          AssetType assetType,
                          EEntityType itemType,
                          EItemActiveStateType itemState,
                          EItemSizeType itemSize,
                          String url,
                          String name) {
        // Item ids of zero or below mean there is no stored image, so the scrolling placeholder is
        // shown in place of a download.
        if (itemId <= 0) {
            mTVName.setText(name);
            mDIVImage.setVisibility(View.GONE);
            mScrollingImageView.setVisibility(VISIBLE);
            this.startImageScrollingAnimation();
            return;
        }

        // The old bitmap is cleared and the image is hidden while only the progress bar is
        // visible.
        mTVName.setText(name);
        mDIVImage.setImageBitmap(null);
        mScrollingImageView.setVisibility(View.GONE);
        mPBProgress.setVisibility(View.GONE);
        mPBProgress.setVisibility(View.VISIBLE);
        mDIVImage.setVisibility(View.GONE);

        // The display size in pixels is passed to the task along with the target views.
        Display display = context.getWindowManager().getDefaultDisplay();
        Point screenSize = new Point();
        display.getSize(screenSize);

        // Any earlier task is cancelled before it is replaced, so a slow old load cannot finish
        // after a newer one has started.
        if (mLoadImageTopTask != null)
            mLoadImageTopTask.cancel(true);
        mLoadImageTopTask = new LoadImageTopTask(itemId, itemFileId, assetType,
                itemType, itemState, itemSize, url,
                screenSize, mDIVImage, mPBProgress) {
            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // super runs first, so the listener is notified only after the task's own result
                // handling, and only if a listener has been set.
                super.onPostExecute(bitmap);
                // the listener is told once the image is shown
                if (mListener != null)
                    mListener.loadingCompleted();
            }
        };
        mLoadImageTopTask.add(mDIVImage);
        mLoadImageTopTask.execute();
    }

    /**
     * Turning the overlay off also clears its background, not only its visibility.
     */
    public void setTemplateOverlayVisible(boolean flag) {
        if (flag) {
            mOverlayImage.setBackgroundResource(R.drawable.template_carousel_overlay);
            mOverlayImage.setVisibility(VISIBLE);
        } else {
            mOverlayImage.setBackgroundDrawable(null);
            mOverlayImage.setVisibility(GONE);
        }
    }

    private void startImageScrollingAnimation() {
        // Any running animator is stopped first, so repeated calls never leave two animators
        // driving the same view.
        stopImageScrollingAnimation();
        // ObjectAnimator drives the "scrollPosition" property through the view's setScrollPosition
        // setter. It runs linearly from 0 to 1 over the duration from resources and then repeats
        // without end.
        ObjectAnimator animation = ObjectAnimator.ofFloat(mScrollingImageView, "scrollPosition", 0.0f, 1.0f);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setInterpolator(new LinearInterpolator());
        int cloudsScrollingDuration = getResources().getInteger(R.integer.clouds_scrolling_duration);
        animation.setDuration(cloudsScrollingDuration);
        mScrollingAnimator = animation;
        animation.start();
    }

    /**
     * Both null checks allow this to run before any animation has started or before inflation has
     * happened.
     */
    private void stopImageScrollingAnimation() {
        if (mScrollingAnimator != null)
            mScrollingAnimator.cancel();
        if (mScrollingImageView != null)
            mScrollingImageView.clearAnimation();
    }

    public interface ITopImageLoadingCompletedListener {
        void loadingCompleted();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Only an animator that already exists is restarted, and only while the placeholder is
        // visible, so a layout that has moved on to a real image keeps it stopped.
        if (mScrollingAnimator != null && mScrollingImageView != null
                && mScrollingImageView.getVisibility() == VISIBLE)
            mScrollingAnimator.start();
    }

    @Override
    public void onPause() {
        pause();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onFinish() {
        // After stopping work, each drawable's callback is detached and the views are cleared, so
        // the drawables no longer refer back to their views.
        pause();

        if (mDIVImage != null && mDIVImage.getDrawable() != null) {
            mDIVImage.getDrawable().setCallback(null);
            mDIVImage.setImageDrawable(null);
        }
        if (mScrollingImageView != null && mScrollingImageView.getDrawable() != null) {
            mScrollingImageView.getDrawable().setCallback(null);
            mScrollingImageView.setImageDrawable(null);
        }
    }
}
