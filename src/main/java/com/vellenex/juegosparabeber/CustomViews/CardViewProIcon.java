/*
 * Shows one of two tinted drawables, one for the activated state and one for the deactivated
 * state, chosen by its own activated flag. configure is the one path that loads both drawables,
 * fills defaults for zero arguments, tints them and sets the image. setDrawableResource and a
 * nonzero setImageResource both go through configure. The plain setters only store a value: they
 * do not retint or change the shown image until configure runs again.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.GameException;

public class CardViewProIcon extends ImageView {

    public enum ExitAnimation {
        CROSSFADE, CART_EMPTYING, HIDE_OVERSHOOT
    }

    public enum EntryAnimation {
        HIDE_OVERSHOOT, RIGHT_LEFT, ROTATE_OVERSHOOT
    }

    protected Drawable drawableActivated;
    protected Drawable drawableDeactivated;

    /**
     * The tints are color resource IDs, not color values, and are turned into colors by
     * getResources().getColor in applyTints.
     */
    protected int tintDeactivated = R.color.cvp_icon_deactivated_tint;
    protected int tintActivated = R.color.cvp_icon_activated_tint;

    /**
     * This flag replaces the View's own activated state for isActivated and setActivated.
     */
    boolean activated = false;

    private EntryAnimation entryAnimation = EntryAnimation.HIDE_OVERSHOOT;
    private ExitAnimation exitAnimation = ExitAnimation.CROSSFADE;

    public CardViewProIcon(Context context) {
        super(context);

        // The context-only constructor always throws, so this view has to be built with an
        // AttributeSet, for example from a layout file.
        throw new GameException("MAL");
    }

    public CardViewProIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //a zero tint falls back to the default tint, a zero activated drawable falls back to the deactivated one
    public void configure(int drawableResIdDeactivated, int drawableResIdActivated,
                          int tintResIdActivated, int tintResIdDeactivated, boolean activated) {

        this.drawableDeactivated = getResources().getDrawable(drawableResIdDeactivated);
        this.drawableActivated = getResources().getDrawable(drawableResIdActivated == 0 ? drawableResIdDeactivated : drawableResIdActivated);
        this.tintActivated = tintResIdActivated == 0 ? R.color.cvp_icon_activated_tint : tintResIdActivated;
        this.tintDeactivated = tintResIdDeactivated == 0 ? R.color.cvp_icon_deactivated_tint : tintResIdDeactivated;
        this.activated = activated;

        // Mutating gives each drawable its own state, so the color filter set in applyTints does
        // not spread to other drawables loaded from the same resource.
        drawableDeactivated.mutate();
        drawableActivated.mutate();

        applyTints();
        updateImage();
    }

    public CardViewProIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDrawableResource(int drawableResIdDeactivated) {
        // This resets the view to the deactivated state. Both drawables come from the same
        // resource, and both states get the default tints.
        configure(drawableResIdDeactivated, 0, 0, 0, false);
    }

    private void applyTints() {
        drawableActivated.setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(tintActivated),
                        PorterDuff.Mode.SRC_IN));

        drawableDeactivated.setColorFilter(
                new PorterDuffColorFilter(
                        getResources().getColor(tintDeactivated),
                        PorterDuff.Mode.SRC_IN));
    }

    private void updateImage() {

        // The drawable is only swapped here, and this runs only from configure.
        setImageDrawable(activated ? drawableActivated : drawableDeactivated);
    }

    public Drawable getDrawableDeactivated() {
        return drawableDeactivated;
    }

    public void setDrawableDeactivated(Drawable drawableDeactivated) {
        this.drawableDeactivated = drawableDeactivated;
    }

    public Drawable getDrawableActivated() {
        return drawableActivated;
    }

    public void setDrawableActivated(Drawable drawableActivated) {
        this.drawableActivated = drawableActivated;
    }

    public void setEntryAnimation(EntryAnimation animationIn) {
        this.entryAnimation = animationIn;
    }

    public void setExitAnimation(ExitAnimation exitAnimation) {
        this.exitAnimation = exitAnimation;
    }

    public int getTintDeactivated() {
        return tintDeactivated;
    }

    public void setTintDeactivated(int tintDeactivated) {
        this.tintDeactivated = tintDeactivated;
    }

    public int getTintActivated() {
        return tintActivated;
    }

    public void setTintActivated(int tintActivated) {
        this.tintActivated = tintActivated;
    }

    @Override
    public boolean isActivated() {
        return activated;
    }

    @Override
    public void setActivated(boolean activated) {
        // The flag is only stored; the shown drawable stays the same until configure is called
        // again.
        this.activated = activated;
    }

    @Override
    public void setImageResource(int resId) {
        // The super call shows the untinted resource first. For any nonzero id,
        // setDrawableResource then replaces it with the tinted deactivated copy. An id of 0 stops
        // after the super call.
        super.setImageResource(resId);
        if (resId == 0) {
            return;
        }

        setDrawableResource(resId);
    }

}
