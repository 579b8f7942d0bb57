/*
 * Provides two animations for the search screen through one shared instance. The first spins an
 * icon around its centre at constant speed. The second moves a view vertically while reporting
 * progress and the end to a listener. The instance holds no state between calls.
 */
package com.rennemex.jfpalpay_v2_ex_ui.swipe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 搜索图标旋转与扫描线动画
 */
public class ScanAnimator {

    private static final ScanAnimator instance = new ScanAnimator();

    public interface AnimationListener {

        boolean isAutoDetect();

        void onProgress(float progress);

        void onAnimationEnd(boolean autodetect);
    }

    public static ScanAnimator getInstance() {
        return instance;
    }

    /** 图标旋转一圈 duration 毫秒，once 为 false 时不停旋转 */
    public void start(ImageView icon, int duration, boolean once) {
        // The pivot sits at half the view's own width and height, its centre.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(duration);
        rotate.setInterpolator(new LinearInterpolator());
        // A repeat count of 0 plays a single turn; INFINITE keeps the icon spinning until its
        // animation is cleared.
        rotate.setRepeatCount(once ? 0 : Animation.INFINITE);
        icon.startAnimation(rotate);
    }

    /** view 从 fromY 移到 toY，进度与结束报给 listener */
    public void animate(final View view, final int fromY, final float toY, int duration, final AnimationListener listener) {
        // A 0..1 fraction is animated instead of the position, so one value drives both the
        // translation and the progress callback.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                // Example: fromY 0, toY 200 and progress 0.25 give translationY 50.
                view.setTranslationY(fromY + (toY - fromY) * progress);
                listener.onProgress(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // isAutoDetect is asked when the animation ends, not when it starts, so the
                // listener's state at that moment decides.
                listener.onAnimationEnd(listener.isAutoDetect());
            }
        });
        animator.start();
    }
}
