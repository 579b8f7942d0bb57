/*
 * Builds an ImageView that plays a frame animation whose frames are mipmaps looked up by name,
 * each shown for 300 ms. It keeps the last animation so that stop, or the next createView, can
 * halt it.
 */
package com.rennemex.jfpalpay_v2_ex_ui.swipe;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

/**
 * 找到设备的帧动画（帧为按名字查找的 mipmap）
 */
public class DetectAnimator {

    private AnimationDrawable animation;

    public android.view.View createView(Activity activity, String[] frameNames, boolean oneShot) {
        stop();
        animation = new AnimationDrawable();
        for (String name : frameNames) {
            // getIdentifier returns 0 for an unknown name, and getDrawable(0) then throws
            // Resources.NotFoundException, so every name must exist as a mipmap.
            int id = activity.getResources().getIdentifier(name, "mipmap", activity.getPackageName());
            animation.addFrame(activity.getResources().getDrawable(id), 300);
        }
        animation.setOneShot(oneShot);
        ImageView view = new ImageView(activity);
        view.setImageDrawable(animation);
        animation.start();
        return view;
    }

    public void stop() {
        if (animation != null) {
            animation.stop();
        }
    }
}
