package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Stand-in for Lottie's LottieAnimationView (its AAR needs appcompat's tree, which plain Maven
 * can't resolve): a plain ImageView that plays no animation.
 */
public class LottieAnimationView extends ImageView {
    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
    }

    public void cancelAnimation() {
    }

    public float getMinFrame() {
        return 0f;
    }
}
