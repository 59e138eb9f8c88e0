package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Lottie's LottieAnimationView (its AAR needs appcompat's tree, which plain Maven
 * can't resolve): a plain ImageView that only keeps whether its animation is playing.
 */
public class LottieAnimationView extends ImageView {
    private boolean animando;
    private float minFrame;

    public LottieAnimationView(Context context) {
        super(context);
    }

    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        animando = true;
    }

    public void cancelAnimation() {
        animando = false;
    }

    public float getMinFrame() {
        return minFrame;
    }

    public boolean isAnimating() {
        return animando;
    }
}
