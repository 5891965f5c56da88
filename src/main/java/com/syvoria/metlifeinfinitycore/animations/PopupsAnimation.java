package com.syvoria.metlifeinfinitycore.animations;

import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Pops a getting-started bubble in: it grows from half size, slightly past full size and back,
 * while fading in.
 */
public class PopupsAnimation {

    private static final long DURATION = 500;

    private final View mView;

    public PopupsAnimation(View view) {
        mView = view;
    }

    public void animate() {
        mView.setAlpha(0f);
        mView.setScaleX(0.5f);
        mView.setScaleY(0.5f);
        mView.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(DURATION)
                .setInterpolator(new OvershootInterpolator());
    }
}
