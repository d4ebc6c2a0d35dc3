/*
 * Hosts a CardDeckFragment2 for building a custom deck. The right floating button starts the game
 * and the upper button picks a card image. The fragment reports the card index, which becomes an
 * action bar title that also shows the card limit for users without premium. A purchase request
 * coming through onValueChanged opens the premium purchase flow. When the purchase state changes,
 * the title is redrawn from the current card count. onFragmentSelected attaches a
 * FabScrollController to the fragment's RecyclerView and both buttons.
 */
package com.vellenex.juegosparabeber;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.vellenex.juegosparabeber.activities.BaseFragmentActivity;
import com.vellenex.juegosparabeber.cardgames.CardDeckFragment2;
import com.vellenex.juegosparabeber.classes.FabScrollController;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.listeners.IndexListener;
import com.vellenex.juegosparabeber.listeners.ValueListener;
import com.vellenex.juegosparabeber.newutilities.AdUtils;

public class CreaTusCartasPrevia extends BaseFragmentActivity implements FragmentListener, ValueListener, IndexListener {

    CardDeckFragment2 previewFragment;
    FabScrollController deckController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        if (savedInstanceState == null) {
            previewFragment = new CardDeckFragment2();
            getSupportFragmentManager().beginTransaction().add(R.id.reservedNamedId, previewFragment).commit();
        } else {
            previewFragment = (CardDeckFragment2) getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
        }

        // Reconfigure
        fabRight.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (previewFragment != null) {
                    previewFragment.startGame();
                }
            }
        });

        fabRightUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (previewFragment != null) {
                    previewFragment.pickCardImage();
                }
            }
        });

        fabRight.setVisibility(View.VISIBLE);
        fabRightUp.setVisibility(View.VISIBLE);

        fixFabUnderLollipop(fabRight);
        fixFabUnderLollipop(fabRightUp);
    }

    @Override
    public void onIndexSelected(int index) {


        if (previewFragment != null) {
            // Only updates the title. It relies on previewFragment, which onCreate assigns.
            updateTitle(index);
        }
    }

    private void updateTitle(int index) {

        // Without an action bar there is nowhere to put the title, so nothing is computed.
        if (getSupportActionBar() == null) {
            return;
        }

        String finalText;
        if (!AdUtils.isPremium(this)) {
            // Users without premium see the count against the limit. For example, index 4 with a
            // limit of 10 fills cards_X_X with "4" and "10", while premium users see only "4".
            int finalLimit = previewFragment.getCardLimits().getLimit();
            finalText = String.format(getResources().getString(R.string.cards_X_X),
                    String.valueOf(index), String.valueOf(finalLimit));
        } else {
            finalText = String.format(getResources().getString(R.string.cards_X),
                    String.valueOf(index));
        }

        getSupportActionBar().setTitle(finalText);

    }

    @Override
    public void onToggled(boolean b) {

    }

    @Override
    public void onValueChanged(Object o) {
        // The value must be a String, because it is cast before being passed to
        // launchPurchasePremium.
        launchPurchasePremium((String) o);
    }

    @Override
    protected void refreshUiAccordingToPurchases(boolean isPro) {
        super.refreshUiAccordingToPurchases(isPro);

        if (previewFragment != null && previewFragment.getCardLimits() != null) {
            // Applies the limits of the new premium state and redraws the title from the current
            // card count, so the limit disappears or appears as soon as the premium state changes.
            previewFragment.updateLimits();
        }
    }

    @Override
    public void onFragmentSelected(Fragment selectedFragment) {

        if (selectedFragment != null && selectedFragment instanceof CardDeckFragment2) {

            CardDeckFragment2 myselectedFragment = (CardDeckFragment2) selectedFragment;

            // Each selection creates a new controller that links the fragment's RecyclerView to
            // both buttons and replaces any earlier one.
            deckController = new FabScrollController(myselectedFragment.getRecyclerView(), fabRight, fabRightUp);

        }
    }
}
