/*
 * Shows a popup card with a title, image, text field and up to three buttons, starting hidden at
 * zero scale and GONE. createShowAnimator and createHideAnimator return unstarted animators that
 * callers such as DeckView combine with their own. The show animator makes the view visible as it
 * starts, and the hide animator makes it GONE when it ends. The title text is shrunk step by step
 * after layout until it fits its line limit.
 */
package com.vellenex.juegosparabeber.CustomViews.DeckOfCards;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.newutilities.AnimationUtils2;

public class PopupCardView extends LinearLayout {

    protected TextView title;
    protected CardView card;
    protected Button positiveButton;
    protected Button negativeButton;
    protected Button neutralButton;
    protected EditText editText;
    protected RelativeLayout buttonsLayout;
    protected ImageView imageView;
    protected TextInputLayout textInputLayout;
    protected EditText dummy;

    public PopupCardView(Context context) {
        super(context);
        initViews();
    }

    public PopupCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PopupCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews(){
        inflate(getContext(), R.layout.popup_cardview,this);
        title=(TextView)findViewById(R.id.tv_title);
        card=(CardView)findViewById(R.id.cardview);
        positiveButton=(Button)findViewById(R.id.button_positive);
        negativeButton=(Button)findViewById(R.id.button_negative);
        neutralButton=(Button)findViewById(R.id.button_neutral);
        editText = (EditText)findViewById(R.id.edittext);
        imageView = (ImageView)findViewById(R.id.imageView);
        textInputLayout = (TextInputLayout)findViewById(R.id.TiLayout);
        buttonsLayout=(RelativeLayout)findViewById(R.id.ll_buttons);
        dummy = (EditText)findViewById(R.id.dummy);

        // Zero scale makes isShowing false until a show animator runs.
        setScaleX(0);
        setScaleY(0);


        if(Build.VERSION.SDK_INT>=21) {
            card.setCardElevation(12f);
        }

        setVisibility(GONE);
    }


    /**
     * Each call makes a new animator with its own listener, so the result can be placed in another
     * AnimatorSet and started there once.
     */
    public Animator createHideAnimator(){
        Animator hide_animator = AnimationUtils2.zoomOut(this,new AccelerateDecelerateInterpolator());

        hide_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set to GONE after the zoom ends, so the hidden popup takes no layout space.
                if(getVisibility()!=GONE){
                    setVisibility(GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        return hide_animator;
    }

    /**
     * Like createHideAnimator, each call returns a fresh, unstarted animator.
     */
    public Animator createShowAnimator(){
        Animator popup_animator = AnimationUtils2.zoomIn(this, new OvershootInterpolator());

        popup_animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Made visible as the zoom starts, so the zoom-in can be seen.
                if(getVisibility()!=VISIBLE){
                    setVisibility(VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        return popup_animator;
    }

    public TextView getTvTitle() {
        return title;
    }

    public Button getbPositive() {
        return positiveButton;
    }

    public CardView getCv() {
        return card;
    }

    public ImageView getImageView(){
        return imageView;
    }

    /**
     * The line count is only known after layout, so the shrink check is posted to run once the
     * title has been laid out with the new size and text.
     */
    public void fitTitle(String text,final int max_lines, final float textSize){
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        title.setText(text);


        title.post(new Runnable() {
            @Override
            public void run() {
                shrinkTitleToFit(max_lines,textSize);
            }
        });
    }

    /**
     * Default fit: starts at 23sp and shrinks until the title takes at most 8 lines.
     */
    public void setTvTitleText(String text){
        fitTitle(text,8,23f);
    }

    /**
     * Drops 2sp per layout pass until the text fits, for example 23, 21, 19; it stops before the
     * size would reach zero, so text that can never fit is left at the smallest size tried.
     */
    public void shrinkTitleToFit(final int max_lines, final float textSize){
        // Each retry is posted again because the new size only changes the line count after the
        // next layout pass.
        if (title.getLineCount() > max_lines && textSize - 2 > 0) {
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize - 2);
            title.post(new Runnable() {
                @Override
                public void run() {
                    shrinkTitleToFit(max_lines,textSize-2);
                }
            });
        }
    }

    /**
     * Based on scale rather than visibility, so it is true mid-animation too, whenever either axis
     * is above 0.
     */
    public boolean isShowing(){
        return getScaleX()>0||getScaleY()>0;
    }

    public Button getbNegative() {
        return negativeButton;
    }

    public EditText getEditText() {
        return editText;
    }

    public TextInputLayout getTextInputLayout() {
        return textInputLayout;
    }

    public EditText getDummy() {
        return dummy;
    }

    public RelativeLayout getLlButtons() {
        return buttonsLayout;
    }

    /**
     * Clears the text and any error and restores the hint. Focus then moves to the dummy field,
     * taking it away from editText so the cleared field does not stay focused.
     */
    public void resetInput(int card_number){
        editText.setText(null);
        textInputLayout.setHint(getResources().getString(R.string.Type_test_for_card_x));

        textInputLayout.setError(null);

        dummy.setFocusableInTouchMode(true);
        dummy.requestFocus();
    }

    public Button getbNeutral() {
        return neutralButton;
    }

}
