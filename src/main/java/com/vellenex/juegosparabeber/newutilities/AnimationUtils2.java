/*
 * Builds property animators for views: scaling from or to zero, alpha fades, rotation about the Y
 * axis or in the screen plane, and a flip that swaps an ImageView's drawable halfway through. Each
 * factory only creates and configures the animator, and the caller sets the duration and starts
 * it. disableDuringAnimation adds a listener to any animator so the view cannot be tapped while it
 * runs.
 */
package com.vellenex.juegosparabeber.newutilities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.Drawable;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

public class AnimationUtils2 {

    public static ObjectAnimator zoomIn(View view, Interpolator pInterpolator) {
        // Both scale properties animate together from 0 to 1 in one animator, so the view grows
        // from its pivot, which is its centre by default.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 0, 1),
                PropertyValuesHolder.ofFloat("scaleY", 0, 1));
        animator.setInterpolator(pInterpolator);
        return animator;
    }

    public static ObjectAnimator zoomOut(View view, Interpolator pInterpolator) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1, 0),
                PropertyValuesHolder.ofFloat("scaleY", 1, 0));
        animator.setInterpolator(pInterpolator);
        return animator;
    }

    public static ObjectAnimator fadeOut(View view, Interpolator pInterpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        animator.setInterpolator(pInterpolator);
        return animator;
    }

    public static ObjectAnimator fadeIn(View view, Interpolator pInterpolator) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
        animator.setInterpolator(pInterpolator);
        return animator;
    }

    public static ObjectAnimator rotateY(final View view, final int from, final int to, Interpolator pInterpolator) {
        // The int angles become float degrees; rotationY turns the view around its vertical axis.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotationY", from, to);
        animator.setInterpolator(pInterpolator);
        return animator;
    }

    public static Animator rotate(final View view, final int from, final int to, Interpolator pInterpolator) {
        // Like rotateY, but the view turns in the plane of the screen.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "rotation", from, to);
        animator.setInterpolator(pInterpolator);
        return animator;
    }

    public static Animator flipDrawable(ImageView imageView, Drawable drawable) {
        return buildFlipAnimator(true, imageView, drawable);
    }

    private static Animator buildFlipAnimator(boolean hideDrawable, final ImageView view, final Drawable drawable) {
        // With hideDrawable true the view turns from 0 to 90 and then from -90 to 0; with false it
        // would turn from 0 to -90 and then from 90 to 0. In both cases the view is edge-on when
        // the first half ends.
        int startAngle = hideDrawable ? 90 : -90;
        Animator first = rotateY(view, 0, startAngle, new LinearInterpolator());
        ObjectAnimator second = rotateY(view, -startAngle, 0, new LinearInterpolator());
        // swap image
        first.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // At 90 degrees the view is edge-on and shows nothing, so swapping the drawable
                // here makes the new image seem to be on the back face.
                view.setImageDrawable(drawable);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        AnimatorSet set = new AnimatorSet();
        // before() chains the two halves, so the second starts when the first ends.
        set.play(first).before(second);
        return set;
    }

    public static Animator disableDuringAnimation(final View view, Animator animator) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // A FloatingActionButton only loses clickability and keeps its enabled state; any
                // other view is disabled.
                if (view instanceof FloatingActionButton) view.setClickable(false);
                else view.setEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Android also calls onAnimationEnd after a cancel, so a cancelled animation does
                // not leave the view disabled.
                if (view instanceof FloatingActionButton) view.setClickable(true);
                else view.setEnabled(true);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        return animator;
    }
}
