/*
 * Builds a list row from the list_item_avatar_2textviews_icon layout. The constructor inflates
 * that layout into this RelativeLayout and caches each child view in a field. Setters then fill
 * the avatar, title, subtitle, trailing icon and the texts and colors of the two expandable-area
 * buttons. The subtitle is shown only while it holds non-blank text, and turning the icon on
 * through setIconMode hides the checkbox. Getters hand out the cached child views so callers can
 * change what the setters do not cover, such as click listeners.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;

import de.hdodenhof.circleimageview.CircleImageView;

public class AvatarListItemView extends RelativeLayout {

    /**
     * The fields are protected and filled once in bindViews. Each refers to a child of the
     * inflated layout, so a subclass can reach them directly.
     */
    protected CircleImageView avatarImage;
    protected CardViewProIcon iconView;
    protected TextView titleView;
    protected TextView subtitleView;
    protected CheckBox checkBox;
    protected RelativeLayout backgroundLayout;
    protected RelativeLayout iconContainer;
    protected RelativeLayout rootLayout;
    protected LinearLayout commentsLayout;
    protected LinearLayout iconsLayout;
    protected ExpandableLayout expandableLayout;
    protected Button leftButton;
    protected Button rightButton;
    protected FrameLayout backgroundRevealLayout;
    protected ArrowExpandableView arrowView;

    public AvatarListItemView(Context context) {
        super(context);
        bindViews();
    }

    private void bindViews() {
        // Inflating with this as the root attaches the layout's views under this view, which is
        // why the findViewById calls that follow can find them.
        inflate(getContext(), R.layout.list_item_avatar_2textviews_icon, this);

        avatarImage = (CircleImageView) findViewById(R.id.iv_avatar);
        iconView = (CardViewProIcon) findViewById(R.id.cvp_icon);
        titleView = (TextView) findViewById(R.id.tv_related_cocktails);
        subtitleView = (TextView) findViewById(R.id.tv_subtitle);
        checkBox = (CheckBox) findViewById(R.id.cb);
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_background);
        backgroundRevealLayout = (FrameLayout) findViewById(R.id.fl_background_reveal);
        iconContainer = (RelativeLayout) findViewById(R.id.rl_icon_container);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
        expandableLayout = (ExpandableLayout) findViewById(R.id.ll_expandable);
        commentsLayout = (LinearLayout) findViewById(R.id.ll_comment);
        iconsLayout = (LinearLayout) findViewById(R.id.ll_icons);
        leftButton = (Button) findViewById(R.id.bt_exp1);
        rightButton = (Button) findViewById(R.id.bt_exp2);
        arrowView = (ArrowExpandableView) findViewById(R.id.arrowExpView);
        
        // This runs once here so that a row whose layout starts with an empty subtitle hides it
        // before any setDescription call.
        updateSubtitleVisibility();
    }

    public void setAvatarResource(@DrawableRes int resId) {
        avatarImage.setImageResource(resId);
    }

    public void setAvatarDrawable(Drawable drawable) {
        avatarImage.setImageDrawable(drawable);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(Spanned title) { titleView.setText(title); }

    public void setDescription(String description) {
        subtitleView.setText(description);
        // Visibility is recomputed after each description change. setTitle has no such step, so
        // the title's visibility is left as it is.
        updateSubtitleVisibility();
    }

    public void setIconResource(@DrawableRes int resId) {
        // Only a positive id is applied. 0, the no-resource id, leaves the icon and its container
        // as they were.
        if (resId > 0) {
            iconView.setImageResource(resId);
            iconView.setVisibility(VISIBLE);
            iconContainer.setVisibility(VISIBLE);
        }
    }

    public void setIconResourceAndTint(@DrawableRes int resId, @ColorRes int tintColorResId) {
        setIconResource(resId);

        // mutate gives the drawable its own state, so later changes to it do not spread to other
        // users of the same resource. The tint is looked up from its resource id and applied with
        // SRC_IN, which keeps the icon's shape and replaces its colors.
        iconView.getDrawable().mutate();
        iconView.setColorFilter(getResources().getColor(tintColorResId), PorterDuff.Mode.SRC_IN);
    }

    /**
     * Unlike setIconResource, this has no check: it shows the icon slot for whatever drawable is
     * passed.
     */
    public void setIconDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        iconView.setVisibility(VISIBLE);
        iconContainer.setVisibility(VISIBLE);
    }

    private void updateSubtitleVisibility() {
        // Trimming makes whitespace-only text count as empty. "  " trims to length 0, so the
        // subtitle becomes GONE and frees its space, while "a" gives length 1 and VISIBLE.
        subtitleView.setVisibility(subtitleView.getText().toString().trim().length() > 0 ? VISIBLE : GONE);
    }

    /**
     * Shows or hides the icon slot and the icon together. Hiding does not bring the checkbox back,
     * so a caller that wants the checkbox again must make it visible itself.
     */
    public void setIconMode(boolean visible) {
        iconContainer.setVisibility(visible ? VISIBLE : GONE);
        iconView.setVisibility(visible ? VISIBLE : GONE);

        // hay que esconder el checkbox si se muestra el ícono
        if (visible && iconView.getVisibility() == VISIBLE) {
            checkBox.setVisibility(GONE);
        }
    }

    public void resetIconsAlignment() {
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iconsLayout.getLayoutParams();
        // A subject of 0 removes the CENTER_VERTICAL rule, so the icons column falls back to its
        // other layout rules. setLayoutParams is what makes the change take effect in a new layout
        // pass.
        linearParams.addRule(CENTER_VERTICAL, 0);
        iconsLayout.setLayoutParams(linearParams);
    }

    public void setCircularTransformationDisabled(boolean disabled) {
        avatarImage.setDisableCircularTransformation(disabled);
    }

    public void setExpandableButtonLeftTextRes(@StringRes int stringRes){
        String text = this.getContext().getResources().getString(stringRes);
        leftButton.setText(text);
    }

    public void setExpandableButtonRightTextRes(@StringRes int stringRes){
        String text = this.getContext().getResources().getString(stringRes);
        rightButton.setText(text);
    }

    public void setExpandableButtonLeftColorRes(@ColorRes int colorRes){
        int color = this.getContext().getResources().getColor(colorRes);
        leftButton.setTextColor(color);
    }

    public void setExpandableButtonRightColorRes(@ColorRes int colorRes){
        int color = this.getContext().getResources().getColor(colorRes);
        rightButton.setTextColor(color);
    }

    /**
     * Hides the expand arrow and makes a tap anywhere on the root report onViewCollapse with this
     * row and the given position. The position is captured when the handler is set, so a row
     * reused for another position needs this called again. Setting the handler replaces any
     * earlier click listener on the root.
     */
    public void setRootClickHandler(final CustomViewListener listener, final int posicion){
        getArrowExpandableView().setVisibility(GONE);
        getRlRoot().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onViewCollapse(AvatarListItemView.this, posicion);
            }
        });
    }

    public void disableAvatarClick(){
        // Only clears the clickable flag. A click listener set later with setOnClickListener makes
        // the view clickable again.
        avatarImage.setClickable(false);
    }

    /**
     * The getters return the same cached child views, so changes made through them act directly on
     * this row.
     */
    public CardViewProIcon getCvpIcon(){
        return iconView;
    }
    public CircleImageView getIvAvatar(){
        return avatarImage;
    }
    public CheckBox getCb(){
        return checkBox;
    }
    public RelativeLayout getRlBackground(){
        return backgroundLayout;
    }
    public TextView getTvTitle(){
        return titleView;
    }
    public TextView getTvDescription(){
        return subtitleView;
    }
    public FrameLayout getFlBackgroundReveal(){
        return backgroundRevealLayout;
    }
    public RelativeLayout getRlIconContainer(){
        return iconContainer;
    }
    public ExpandableLayout getExpActions(){
        return expandableLayout;
    }
    public Button getExpandableButtonLeft(){
        return leftButton;
    }
    public Button getExpandableButtonRight(){
        return rightButton;
    }
    public LinearLayout getLlComments(){
        return commentsLayout;
    }
    public RelativeLayout getRlRoot(){
        return rootLayout;
    }
    public ArrowExpandableView getArrowExpandableView(){return arrowView;}

}
