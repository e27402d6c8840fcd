/*
 * Starts and stops looping view animations: a linear fade between invisible and opaque, and a
 * clockwise spin about the view's own centre. startRotation keeps the animation it builds in a
 * static field. stopAllAnimations later cancels that field as well as clearing the given view, so
 * only the most recently started rotation can be reached that way.
 */
package com.obvifen.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * <p>
 * Description: 动画工具类
 * </p>
 */
public class AnimationUtil {
    public static String TAG = "AnimationUtil";

    /**
     * Replaced on each startRotation call and null until the first one, which is why
     * stopAllAnimations checks it before cancelling.
     */
    private static RotateAnimation rotateAnimation;

    /**
     * startBlink:闪烁效果
     *
     * @return void
     *
     */
    public static void startBlink(View view, int time) {
        Animation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(time);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        // REVERSE with INFINITE repeats makes each cycle fade in and then back out, each leg
        // lasting time milliseconds, until the animation is cleared.
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }


    /**
     * stopAnimation:停止所有动画
     *
     * @return void
     *
     */
    public static void stopAnimation(View view) {
        view.clearAnimation();

    }

    /**
     * startRotation:顺时针旋转
     *
     * @return void
     *
     */
    public static void startRotation(View view) {
        // Pivot values of 0.5 relative to self turn the view about its centre; one full turn takes
        // 800 ms and restarts at 0 degrees with no pause.
        rotateAnimation = new RotateAnimation(0, 360,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(800);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        view.startAnimation(rotateAnimation);
    }


    /**
     * stopAllAnimations:停止所有动画
     *
     * @return void
     *
     */
    public static void stopAllAnimations(View view) {
        //停止闪烁动画
        if (view != null) {
            view.clearAnimation();
        }
        //停止旋转动画
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
    }
}
