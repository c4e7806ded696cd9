/*
 * Rotates a view about its centre over 200 ms and keeps the final angle once the animation ends.
 * The Out and In variants build the same animation, and the overloads without a time start with no
 * delay.
 */
package cn.jalterex.cloudconnect.tools;

import android.view.View;
import android.view.animation.RotateAnimation;

public class RoatAnimUtils {
    public static void startAnimationOut(View v, int from, int to) {
        startAnimationOut(v,  0, from, to);
    }

    public static void startAnimationIn(View v, int from, int to) {
        startAnimationIn(v,  0, from, to);
    }

    public static void startAnimationOut(View v, long time, int from, int to) {
        // The pivot is half the view's current width and height in pixels, so a view that has not
        // been laid out yet (size 0) rotates about its top-left corner.
        RotateAnimation rotateAnimation = new RotateAnimation(from,
                to, v.getWidth() / 2, v.getHeight() / 2);

        rotateAnimation.setDuration(200);
        // time is a start delay in milliseconds before the rotation begins.
        rotateAnimation.setStartOffset(time);
        rotateAnimation.setFillAfter(true);
        v.startAnimation(rotateAnimation);
    }

    public static void startAnimationIn(View v, long time, int from, int to) {
        RotateAnimation rotateAnimation = new RotateAnimation(from,
                to, v.getWidth() / 2, v.getHeight() / 2);
        rotateAnimation.setDuration(200);
        rotateAnimation.setStartOffset(time);
        rotateAnimation.setFillAfter(true);
        v.startAnimation(rotateAnimation);
    }
}
