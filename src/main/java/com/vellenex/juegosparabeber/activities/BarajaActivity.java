/*
 * Hosts one deck game fragment and wires its DeckOfCardsListener callbacks back to the buttons and
 * the title. A CardGameFragment uses only the right button to deal. A HighLowFragment also shows
 * the left and center buttons, and each button deals with its own guess. Each played card puts a
 * cards-left count in the title. An empty deck turns the right button into a refresh button, and a
 * reset restores the per-game placeholder icon. onClick either resets an empty deck or deals the
 * next card.
 */
package com.vellenex.juegosparabeber.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.DeckOfCardsFragment;
import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.DeckOfCardsListener;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.cardgames.CardGameFragment;
import com.vellenex.juegosparabeber.cardgames.HighLowFragment;

/**
 * Hosts a card based game fragment, chosen by the "fragment" extra,
 * and drives it with the floating action buttons.
 */
public class BarajaActivity extends BaseFabActivity implements View.OnClickListener, DeckOfCardsListener {

    /**
     * Stays null when the "fragment" extra matches no case, because onCreate returns early.
     */
    private DeckOfCardsFragment deckFragment;
    private final int cardsIconRes = R.drawable.ic_cards_playing_outline_white_24dp;
    private final int arrowIconRes = R.drawable.ic_arrow_up_thick_white_24dp;
    /**
     * The right button gets this icon back after a reset. onCreate picks it per game type.
     */
    private Drawable placeholderIcon = null;

    @Override protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fabRight.setVisibility(View.VISIBLE);
        // Defaults to 307, the plain card game, when the extra is absent. The intent must still
        // carry an extras bundle.
        final int fragId = getIntent().getExtras().getInt("fragment", 307);
        switch (fragId){
            case 307:
                deckFragment = new CardGameFragment();
                final Bundle contentBundle = new Bundle();
                contentBundle.putString("key_game_name", getIntent().getExtras().getString("key_game_name"));
                deckFragment.setArguments(contentBundle);
                placeholderIcon = getResources().getDrawable(cardsIconRes);
                break;
            case 310:
                deckFragment = new HighLowFragment();
                // Only the high/low game shows the left and center buttons. They become the -1 and
                // 0 guesses in onClick.
                fabLeft.setVisibility(View.VISIBLE);
                fabCenter.setVisibility(View.VISIBLE);
                fabLeft.setOnClickListener(this);
                fabCenter.setOnClickListener(this);
                placeholderIcon = getResources().getDrawable(arrowIconRes);
                break;
            default:
                // An unknown id returns before any click listener or fragment is set up. Only the
                // right button is left visible.
                return;
        }
        fabRight.setOnClickListener(this);

        fabRight.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fabLeft.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        fabCenter.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.reservedNamedId,deckFragment);
            ft.commit();
        } else {
            deckFragment = (DeckOfCardsFragment) getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
        }
        // commit() only schedules the transaction, so these calls run before the fragment's views
        // exist. For that reason the first title is the fragment's message, not a card count.
        fabRight.setImageResource(deckFragment.getTitleResId());
        setHomeAsBackButton();
        updateTitle(getResources().getString(deckFragment.getMessageResId()));
    }

    @Override public void onCardPlayed(final int rank, final int suit){
        // Passing null makes updateTitle build the remaining card count. rank and suit are
        // ignored.
        updateTitle(null);

    }

    @Override public void onDeckEmpty() {
        fabLeft.hide();
        fabCenter.hide();
        // The icon changes inside onHidden, while the button is out of view, and then the button
        // reappears. The next click sees an empty deck and resets it through onClick.
        fabRight.hide(new FloatingActionButton.OnVisibilityChangedListener() {
            @Override
            public void onHidden(FloatingActionButton fab) {
                super.onHidden(fab);
                fab.setImageResource(R.drawable.ic_action_refresh);
                fab.show();

            }
        });
    }

    @Override
    public void onDeckReset() {
        // The icon swap back to the placeholder happens only if isDeckEmpty() still reports true
        // during this callback. For high/low, the left and center buttons come back too.
        if (deckFragment.isDeckEmpty()) {
            fabRight.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    fab.setImageDrawable(placeholderIcon);
                    fab.show();
                    if(deckFragment instanceof HighLowFragment) {
                        fabLeft.show();
                        fabCenter.show();
                    }

                }
            });
        }
        updateTitle(getResources().getString(deckFragment.getMessageResId()));

        // An ad is requested after every reset, but only when getAdDispenser returns one.
        if(getAdDispenser() != null){
            getAdDispenser().showInterstitialAfterDelay(1500);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped until the deck view reports ready, so early taps neither reset nor
        // deal.
        if(deckFragment.getDeckView().isIdle()) {
            if (deckFragment.isDeckEmpty()) {
                deckFragment.resetDeck();
            } else {
                // The guess comes from which button was clicked: right gives 1, left gives -1 and
                // center gives 0. It is set before dealCard so the deal sees it.
                if(deckFragment instanceof HighLowFragment){
                    ((HighLowFragment) deckFragment).setGuess(v == fabRight ? 1 : v == fabLeft ? -1 : 0);
                }
                deckFragment.dealCard();
            }
        }
    }

    /**
     * Updates the app bar title
     */
    private void updateTitle(@Nullable String title) {
        // Does nothing without an action bar or before deckFragment is assigned.
        if(getSupportActionBar() != null && deckFragment != null){
            if(title == null){
                // With no deck view, the title falls back to the fragment's message. Otherwise the
                // count fills X_cards_left; for example, 40 remaining cards inserts "40".
                if(deckFragment.getDeckView() != null) {
                    int current = deckFragment.getDeckView().getCurrentDeckCount();
                    title = String.format(getResources().getString(R.string.X_cards_left), String.valueOf(current));
                } else {
                    title = getResources().getString(deckFragment.getMessageResId());
                }
            }
            setTitle(title);
        }
    }
}
