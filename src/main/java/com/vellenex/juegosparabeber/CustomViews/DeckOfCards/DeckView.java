/*
 * Draws a 52-card deck as a view and keeps the game state: the undealt cards, the card face up,
 * and the cards dealt before it. dealCard moves the face-up card into history, takes the next card
 * off the front of the deck, steps the pile image down and runs the deal animation. When that
 * animation ends it tells the listener which card came up. gatherDeck slides everything off
 * screen, rebuilds and reshuffles the deck, slides it back and then reports the reset. The idle
 * flag, cleared while a deal animates, keeps gatherDeck from starting mid-deal.
 */
package com.vellenex.juegosparabeber.CustomViews.DeckOfCards;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.newutilities.AnimationUtils2;

import java.util.ArrayList;
import java.util.Collections;

public class DeckView extends RelativeLayout {

    /**
     * deck holds the undealt cards, and index 0 is dealt next. playedCards holds the cards that
     * were face up before the current one, oldest first.
     */
    private ArrayList<PlayingCard> deck, playedCards;
    private ImageView cardImage, pileImage,nextCardBack;
    private PlayingCard cardInPlay;
    private DeckOfCardsListener listener;
    private PopupCardView popupCardView;
    /**
     * False from the start to the end of a deal animation; only gatherDeck checks it.
     */
    private boolean idle = true;

    /**
     * Pile images shown when 52, 40, 28 and 16 cards remain, in that order.
     */
    private int[] pileDrawables = {R.drawable.pila00,R.drawable.pila01,R.drawable.pila02,R.drawable.pila03};


    public DeckView(Context context) {
        super(context);
        initViews();
    }

    public void setDeckOfCardsListener(DeckOfCardsListener listener){
        this.listener=listener;
    }


    private void initViews(){
        LayoutInflater li = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.deck_of_cards,this,true);

        cardImage = (ImageView)findViewById(R.id.iv_card);
        pileImage = (ImageView)findViewById(R.id.iv_pile);
        nextCardBack = (ImageView)findViewById(R.id.iv_nextcardback);
        popupCardView = (PopupCardView)findViewById(R.id.popup_cardview);

        // Builds and shuffles the first deck, so getCurrentDeckCount is 52 as soon as the view
        // exists.
        resetDeck();

    }

    /**
     * The pile is updated from the count before the card is removed, so the 52 case fires on the
     * first deal. onDeckEmpty follows the deal that takes the last card, and it fires again on
     * every later call while the deck stays empty.
     */
    public void dealCard(int direction){
        if(getCurrentDeckCount()>0) {
            updatePile();
            if(cardInPlay!=null)
                playedCards.add(cardInPlay);
            drawNextCard();
            animateDeal(direction);
        }
        if(getCurrentDeckCount() == 0&&listener!=null)
            listener.onDeckEmpty();
    }

    /**
     * Takes the next card without adding the old one to playedCards; dealCard does that step
     * itself first.
     */
    public void drawNextCard(){
        if(getCurrentDeckCount()>0)
            cardInPlay=deck.remove(0);
    }

    public PlayingCard getCardInPlay(){
        return cardInPlay;
    }

    /**
     * Suits 0 to 3 times values 1 to 13 gives 52 cards, in order; resetDeck shuffles them.
     */
    private void buildDeck(){
        deck = new ArrayList<>();
        for (int j = 0 ; j <= 3; j++) {
            for (int i = 1; i <= 13; i++) {
                deck.add(new PlayingCard(j,i));
            }
        }
        playedCards = new ArrayList<>();
    }

    /**
     * Counts other than these leave the pile as it is. Example: with 2 cards left the pile image
     * fades out and the deal leaves 1. That last card is still shown by nextCardBack until
     * animateDeal hides it at 0.
     */
    private void updatePile(){
        switch (getCurrentDeckCount()){
            case 16:
                pileImage.setVisibility(VISIBLE);
                crossFadePile(pileDrawables[3]);
                break;
            case 28:
                pileImage.setVisibility(VISIBLE);
                crossFadePile(pileDrawables[2]);
                break;
            case 40:
                pileImage.setVisibility(VISIBLE);
                crossFadePile(pileDrawables[1]);
                break;
            case 52:
                pileImage.setVisibility(VISIBLE);
                nextCardBack.setVisibility(VISIBLE);
                // Alpha is set back to 1 so the full pile shows at full opacity after a reset.
                pileImage.setAlpha(1f);
                pileImage.setImageResource(pileDrawables[0]);
                break;
            case 2:
                AnimationUtils2.fadeOut(pileImage,new LinearInterpolator()).start();
                break;

        }
    }

    /**
     * Fades from the pile's current drawable to the new one over 150 ms. Cross-fade makes the old
     * image fade out as the new one fades in, instead of staying drawn underneath.
     */
    private void crossFadePile(int new_resource){
        TransitionDrawable tdf = new TransitionDrawable(new Drawable[]{pileImage.getDrawable(), getResources().getDrawable(new_resource)});
        pileImage.setImageDrawable(tdf);
        tdf.setCrossFadeEnabled(true);
        tdf.startTransition(150);
    }

    public int getCurrentDeckCount(){
        return deck.size();
    }

    /**
     * When a card is already face up, the deal first hides any showing popup. It then flings that
     * card off by direction times 1000 px while it turns a full circle, and snaps it back
     * instantly showing the card back. The flip part lifts and enlarges the card, flips it to the
     * new face, lowers and shrinks it, then shows the popup. Each step lasts 200 ms except the
     * fling, which keeps the default animator duration.
     */
    private void animateDeal(int direction){
        ObjectAnimator card_Y = ObjectAnimator.ofFloat(cardImage, "translationY", -50f);
        card_Y.setDuration(200);

        ObjectAnimator card_X = ObjectAnimator.ofFloat(cardImage, "scaleX", 1.1f);
        ObjectAnimator card_Y2 = ObjectAnimator.ofFloat(cardImage, "scaleY", 1.1f);
        AnimatorSet card_XY = new AnimatorSet();
        card_XY.playTogether(card_X,card_Y2);
        card_XY.setDuration(200);

        Animator flip_card = AnimationUtils2.flipDrawable(cardImage,cardInPlay.getDrawable2(getContext()));
        flip_card.setDuration(200);

        ObjectAnimator card_X2 = ObjectAnimator.ofFloat(cardImage, "scaleX", 1f);
        ObjectAnimator card_Y3 = ObjectAnimator.ofFloat(cardImage, "scaleY", 1f);
        AnimatorSet card_XY2 = new AnimatorSet();
        card_XY2.playTogether(card_X2,card_Y3);
        card_XY2.setDuration(200);

        ObjectAnimator card_Y4 = ObjectAnimator.ofFloat(cardImage, "translationY", 0f);
        card_Y4.setDuration(200);

        // The listener learns the new card's suit and value once the card has settled, just before
        // the popup appears.
        card_Y4.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if(listener!=null) {
                    listener.onCardPlayed(cardInPlay.getSuit(), cardInPlay.getValue());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        Animator popup_animator = popupCardView.createShowAnimator();

        ObjectAnimator card_X_2 = ObjectAnimator.ofFloat(cardImage, "translationX", direction * 1000);
        ObjectAnimator card_rotation_2 = ObjectAnimator.ofFloat(cardImage, "rotation", 0,direction * 360f);

        card_rotation_2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Vibrates for 50 ms as the fling starts, unless the vibrator setting in the
                // general preferences is off; the setting defaults to on.
                SharedPreferences prefs=getContext().getSharedPreferences("general",Context.MODE_PRIVATE);
                if(prefs.getBoolean("vibrator",true)) {
                    Vibrator v=(Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
                    v.vibrate(50);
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

        ObjectAnimator card_X_3 = ObjectAnimator.ofFloat(cardImage, "translationX", 0);
        card_X_3.setDuration(0);
        card_X_3.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                cardImage.setImageResource(R.drawable.back);
                // The deck was already shortened by drawNextCard, so 0 here means the card just
                // drawn was the last one and no back should remain beneath it.
                if(getCurrentDeckCount()==0){
                    nextCardBack.setVisibility(GONE);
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

        AnimatorSet flip_animation = new AnimatorSet();
        flip_animation.play(card_Y).with(card_XY);
        flip_animation.play(card_Y4).with(card_XY2);
        flip_animation.playSequentially(card_Y,flip_card,card_Y4);
        flip_animation.play(popup_animator).after(card_Y4);

        AnimatorSet deal = new AnimatorSet();

        // playedCards is empty only on the first deal after a reset, when there is no face-up card
        // to throw away, so only the flip runs.
        if(playedCards.size()>0) {

            Animator hide_animator = popupCardView.createHideAnimator();
            AnimatorSet deal_card = new AnimatorSet();
            deal_card.play(card_X_2).with(card_rotation_2).before(card_X_3);

            if(popupCardView.isShowing()) {
                deal_card.play(hide_animator).before(card_X_2);
            }

            deal.play(deal_card).before(flip_animation);
        }else{
            deal = flip_animation;
        }

        // idle tracks the whole deal, from the fling until the popup animation finishes.
        deal.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                idle = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                idle = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        deal.start();
    }



    /**
     * updatePile runs at a count of 52 and so shows the full pile. The shuffle after it changes
     * only the order, not the count.
     */
    private void resetDeck(){
        buildDeck();
        cardInPlay = null;
        pileImage.setVisibility(VISIBLE);
        nextCardBack.setVisibility(VISIBLE);
        cardImage.setImageResource(R.drawable.back);
        updatePile();
        Collections.shuffle(deck);

    }

    /**
     * Ignored while a deal animates. If the popup is showing, it shrinks away in 300 ms before the
     * 500 ms slide off. The deck is rebuilt only when that slide ends, and onDeckReset fires after
     * the 500 ms overshoot slide back. The listener must be set before this runs, since it is
     * called without a null check.
     */
    public void gatherDeck(int direction){
        if(idle) {
            ObjectAnimator move_card = ObjectAnimator.ofFloat(cardImage, "translationX", direction * 1000);
            ObjectAnimator move_pile = ObjectAnimator.ofFloat(pileImage, "translationX", direction * 1000);
            ObjectAnimator move_second_card = ObjectAnimator.ofFloat(nextCardBack, "translationX", direction * 1000);

            AnimatorSet card_animation = new AnimatorSet();
            card_animation.playTogether(move_card, move_pile, move_second_card);
            card_animation.setDuration(500);
            card_animation.setInterpolator(new AccelerateDecelerateInterpolator());

            if (popupCardView.isShowing()) {
                Animator c_a = popupCardView.createHideAnimator();
                c_a.setDuration(300);
                card_animation.play(c_a).before(move_card);
            }

            card_animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    resetDeck();

                    ObjectAnimator move_card2 = ObjectAnimator.ofFloat(cardImage, "translationX", 0);
                    ObjectAnimator move_pile2 = ObjectAnimator.ofFloat(pileImage, "translationX", 0);
                    ObjectAnimator move_second_card2 = ObjectAnimator.ofFloat(nextCardBack, "translationX", 0);

                    AnimatorSet card_animation2 = new AnimatorSet();
                    card_animation2.playTogether(move_card2, move_pile2, move_second_card2);
                    card_animation2.setDuration(500);
                    card_animation2.setInterpolator(new OvershootInterpolator());

                    card_animation2.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            listener.onDeckReset();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    card_animation2.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            card_animation.start();
        }

    }

    /**
     * The card that was face up before the current one. This is null until two cards have been
     * dealt since the last reset.
     */
    public PlayingCard getPreviousCard(){
        return playedCards.size()>0?playedCards.get(playedCards.size()-1):null;
    }

    public PopupCardView getPopupCardView() {
        return popupCardView;
    }

    public boolean isIdle(){
        return idle;
    }

    /**
     * Returns the live list, so changes to it alter the cards still to be dealt.
     */
    public ArrayList<PlayingCard> getDeck() {
        return deck;
    }

}
