/*
 * Builds a shuffled deck of image cards from the game database and shows one at a time in a single
 * ImageCardView inside a full-screen FrameLayout. Each draw goes through flipNextCard, which tells
 * the host's FourActionListener and runs an animation. If a card face is already showing, the
 * animation throws the card off in a random direction, slides it back in from the left face down
 * and then flips it; otherwise it only flips. The next card is taken from the front of the list
 * when the flip starts. When the list is empty, a dialog offers to rebuild the deck and show an
 * interstitial.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;

import com.vellenex.juegosparabeber.CustomViews.ImageCardView;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.model.ImageCard;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.listeners.FourActionListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.newutilities.AdUtils;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class CardDeckFragment extends BaseFragment {
    //region Static Reference
    // Possible x/y offsets used to throw the face-up card away; 0 leaves that axis unchanged
    private static final float[] rotationOffsets = new float[]{1000, 1000, -1000, -1000, 0};
    //endregion

    //region Globals
    ArrayList<ImageCard> cards;
    /**
     * Created only when the deck had cards at view creation, so it stays null otherwise;
     * getCardBitmap checks for that.
     */
    ImageCardView cardView;
    /**
     * Set in onAttach and cleared in onDetach, so the flip-end callback checks it for null before
     * use.
     */
    FourActionListener listener;
    AdManager adManager;
    //endregion

    //region Life Cycle
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The deck is built here, before onCreateView, because the view decides from the deck size
        // whether to add the card view at all.
        loadCards();
        adManager = AdManager.getInstance(getActivity());
        adManager.loadInterstitial();
    }

    /**
     * True only for a non-premium user at exactly 20 cards; loadCards uses it as a cap, so
     * non-premium decks hold at most 20 cards while premium decks hold every copy.
     */
    public boolean shouldShowAd(int count) {
        return !AdUtils.isPremium(getActivity()) && count == 20;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        FrameLayout layout = new FrameLayout(getActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // With an empty deck the layout is returned with no card view in it.
        if (cards != null && cards.size() > 0) {
            int vertical = getResources().getDimensionPixelSize(R.dimen.imagecard_padding_vertical);
            int horizontal = getResources().getDimensionPixelSize(R.dimen.imagecard_padding_horizontal);
            cardView = new ImageCardView(getContext());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(horizontal, vertical, horizontal, vertical);
            layoutParams.gravity = Gravity.CENTER;
            cardView.setLayoutParams(layoutParams);
            // The card starts turned down, so the first flipNextCard takes the flip-only branch of
            // playFlipAnimation.
            cardView.setCardUpwards(false);

            layout.addView(cardView);
        }
        return layout;
    }

    /**
     * Returns true when a draw was started, or false after offering a restart. The listener hears
     * of the draw before the animation runs, and the card stays in the list until the flip begins.
     */
    public boolean flipNextCard() {
        if (cards.size() > 0) {
            listener.onCardDrawn();
            playFlipAnimation();
            return true;
        } else {
            showRestartDialog();
            return false;
        }
    }

    public void showRestartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.Restart_the_game);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.Restart, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The deck is rebuilt and reshuffled, the host is told, and the first card is
                // flipped straight away; the interstitial comes after that.
                loadCards();
                listener.onDeckRestarted();
                flipNextCard();
                if (adManager != null) {
                    adManager.showInterstitial();
                }
            }
        });
        builder.show();
    }

    /**
     * Each card is added getQuantityInGame times as the same object, and the labeled break leaves
     * both loops once the cap is hit. With quantities 10, 8 and 5 (23 copies), a non-premium user
     * stops at the second copy of the third card, giving 20 cards before the shuffle.
     */
    private void loadCards() {
        cards = new ArrayList<>();
        int count = 0;
        ArrayList<ImageCard> availableCards = GameDatabase.getAvailableImageCards(getContext(), GameDatabase.getInstance(getContext()).getReadableDatabase());
        // Stops adding cards once the limit is reached, the deck is still shuffled
        cardLoop:
        for (ImageCard card : availableCards) {
            for (int i = 0; i < card.getQuantityInGame(); i++) {
                cards.add(card);
                count++;
                if (shouldShowAd(count)) {
                    break cardLoop;
                }
            }
        }
        Collections.shuffle(cards);
    }

    private void playFlipAnimation() {
        AnimatorSet animatorSet = new AnimatorSet();
        // The face-up card is thrown to a random offset while it spins. It then slides from x =
        // -1000 back to x = 0, and its y snaps from the thrown offset back to 0, before it flips
        // to the new card.
        if (cardView.isFrontVisible()) {
            float[] rv = randomOffsets();
            animatorSet.playSequentially(new Animator[]{
                    buildEntryAnimation(rv[0], rv[1]),
                    buildSlideAnimation(-1000, 0, 0, 0),
                    buildFlipAnimation()
            });
        } else {
            animatorSet.playSequentially(new Animator[]{
                    buildFlipAnimation()
            });
        }
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }
        });
        animatorSet.start();
    }
    //endregion

    //region Helpers
    private float[] randomOffsets() {
        // Picks x and y on their own from rotationOffsets, so each axis gets 1000 or -1000 with
        // chance 2/5 each, and 0 with chance 1/5.
        float[] rv = new float[2];
        Random random = new Random(System.nanoTime());
        for (int i = 0; i < rv.length; i++) {
            rv[i] = rotationOffsets[random.nextInt(rotationOffsets.length)];
        }
        // Two zeros would leave the card where it is, so x is forced to 1000; {0, 0} becomes
        // {1000, 0}.
        if (rv[0] == 0 && rv[1] == 0) {
            rv[0] = 1000;
        }
        return rv;
    }

    public Animator buildSlideAnimation(float from, float to, float yFrom, float yTo) {
        Animator animatorA = translationXAnimator(cardView, from, to);
        Animator animatorB = translationYAnimator(cardView, yFrom, yTo);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{
                animatorA,
                animatorB
        });
        // The card is forced face down when the slide starts, so it comes back showing its back.
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cardView.setCardUpwards(false);
            }
        });
        return set;
    }

    /**
     * Two halves: rotationY goes from 0 to 90 and then from -90 to 0. The new card is bound at the
     * start of the first half, while the view still shows its back, and the view is turned face up
     * at the end of it, while edge-on, so neither change is seen. The remove(0) depends on
     * flipNextCard having checked that the list is not empty.
     */
    public Animator buildFlipAnimation() {
        Animator a = rotationYAnimator(cardView, 0, 90);
        a.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                cardView.setCardAttributes(cards.remove(0));
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                cardView.setCardUpwards(true);
            }
        });
        Animator aB = rotationYAnimator(cardView, -90, 0);
        aB.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener == null) {
                    return;
                }
                // The size is checked after remove(0), so 0 here means the card just shown was the
                // last one.
                listener.onCardReady();
                // Checked after the removal, so onDeckFinished fires as soon as the last card is
                // shown, not on the next tap.
                if (cards.size() == 0) {
                    listener.onDeckFinished();
                }
            }
        });
        AnimatorSet set = new AnimatorSet();
        set.playSequentially(new Animator[]{
                a,
                aB
        });
        return set;
    }

    /**
     * Moves the card from its rest position to (x, y) while it turns 0 to 180 degrees in the
     * plane. With x = -1000 and y = 1000 it leaves down and to the left.
     */
    public Animator buildEntryAnimation(float x, float y) {
        Animator a1 = translationXAnimator(cardView, 0, x);
        Animator a2 = translationYAnimator(cardView, 0, y);
        Animator a3 = rotationAnimator(cardView, 0, 180);
        a3.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The in-plane rotation is reset so the slide and flip that follow start upright.
                cardView.setRotation(0f);
            }
        });
        // Only the spin is linear; the two translations keep the default interpolator.
        a3.setInterpolator(new LinearInterpolator());
        AnimatorSet set = new AnimatorSet();
        set.playTogether(new Animator[]{a1, a2, a3});
        return set;
    }

    private Animator translationXAnimator(View v, float from, float to) {
        return ObjectAnimator.ofFloat(v, "translationX", from, to);
    }

    private Animator translationYAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "translationY", from, to);
    }

    private Animator rotationYAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "rotationY", from, to);
    }

    private Animator rotationAnimator(View view, float from, float to) {
        return ObjectAnimator.ofFloat(view, "rotation", from, to);
    }

    /**
     * Returns the same list that each flip removes from, so its size is the number of cards still
     * to be drawn.
     */
    public ArrayList<ImageCard> getCards() {
        return cards;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FourActionListener or attaching fails with
        // ClassCastException.
        if (context instanceof FourActionListener) {
            listener = (FourActionListener) context;
        } else {
            throw new ClassCastException("Activity must implement DeckOfCards2Listener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public Bitmap getCardBitmap() {
        // Gives a snapshot of the card frame only while a face is showing, and null when it is
        // turned down or there is no card view.
        if (cardView != null && cardView.isFrontVisible()) {
            return BitmapUtils2.getBitmapFromView(cardView.getFlCard());
        }
        return null;
    }

    //endregion
}
