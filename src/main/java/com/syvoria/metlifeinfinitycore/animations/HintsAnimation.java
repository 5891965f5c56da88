package com.syvoria.metlifeinfinitycore.animations;

import android.view.View;

/**
 * Brings a hint in: it fades in while sliding down a little. Hints are dismissed by fading their
 * alpha back to 0.
 */
public class HintsAnimation {

    private static final long DURATION = 400;
    private static final float SLIDE_DISTANCE_DP = 20;

    private final View mView;

    public HintsAnimation(View view) {
        mView = view;
    }

    public void animate() {
        float slideDistance = SLIDE_DISTANCE_DP * mView.getResources().getDisplayMetrics().density;

        mView.setAlpha(0f);
        mView.setTranslationY(-slideDistance);
        mView.animate().alpha(1f).translationY(0f).setDuration(DURATION);
    }
}
