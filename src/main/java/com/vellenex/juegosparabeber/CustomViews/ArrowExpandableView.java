/*
 * Shows a tinted arrow icon that can be turned with an animation. The two constructors that take
 * attributes set the icon, its tint, padding and a square 48dp-resource size through initView, but
 * the context-only constructor skips that step. Each animateRotation call starts from the view's
 * current rotation and keeps one animator in a shared field. Any rotation still running is
 * cancelled before the next one is built, and the field is cleared when an animation ends.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.newutilities.AnimationUtils2;

public class ArrowExpandableView extends ImageView {

    private Animator animator;
    private boolean enabled = true;

    public ArrowExpandableView(Context context) {
        super(context, null);
    }

    public ArrowExpandableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ArrowExpandableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {

        setImageResource(R.drawable.icon_arrow_expandable_24dp);
        setColorFilter(getResources().getColor(R.color.black_transparent_54), PorterDuff.Mode.SRC_IN);
        setAdjustViewBounds(true);
        setScaleType(ScaleType.CENTER_INSIDE);

        int wh = getResources().getDimensionPixelSize(R.dimen.w_h_icon_48dp);
        int padding = getResources().getDimensionPixelSize(R.dimen.padding_icon_12dp);

        setPadding(padding, padding, padding, padding);
        setLayoutParams(new ViewGroup.LayoutParams(wh, wh));
        setClickable(false);
    }

    public void animateRotation(int rotationDegrees, boolean animated, boolean reverse) {

        // The start angle is read before any running animation is cancelled, so a new rotation
        // begins from wherever the old one stopped. The float angle is truncated to an int here.
        final int rotateFromDegrees = (int) getRotation();

        // Cancelling also fires the old listener's onAnimationEnd, which nulls the field just
        // before it is reassigned below.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }

        // Unless reverse is true the value is negated: rotationDegrees 180 is passed as -180, and
        // as 180 when reverse is true.
        animator = AnimationUtils2.rotate(this, rotateFromDegrees, reverse == false ? -rotationDegrees : rotationDegrees, new AccelerateDecelerateInterpolator());
        AnimationUtils2.disableDuringAnimation(this, animator);

        animator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the reference lets the next call skip the cancel check once this
                // animation has finished.
                animator = null;
            }
        });

        animator.start();
    }
}
