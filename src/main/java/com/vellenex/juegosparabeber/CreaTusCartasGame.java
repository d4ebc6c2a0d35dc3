/*
 * Hosts a CardDeckFragment and deals cards from it one at a time using the base activity's right
 * floating button. A click on the button asks the fragment to flip the next card, and the fragment
 * reports back through the FourActionListener callbacks. onCardReady enables the button, and
 * onCardDrawn disables it, updates the cards-left title and can vibrate. onDeckFinished and
 * onDeckRestarted swap the button icon after a hide animation. The menu offers a restart dialog,
 * sharing the current card image and a vibration toggle that is stored through the base class.
 */
package com.vellenex.juegosparabeber;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseFragmentActivity;
import com.vellenex.juegosparabeber.cardgames.CardDeckFragment;
import com.vellenex.juegosparabeber.listeners.FourActionListener;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

/**
 * Card Deck
 */
public class CreaTusCartasGame extends BaseFragmentActivity implements FourActionListener {

    CardDeckFragment gameFragment;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reconfigure
        fabRight.setImageResource(R.drawable.ic_cards_playing_outline_white_24dp);
        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (gameFragment != null) {
                    gameFragment.flipNextCard();
                }
            }
        });

        // First game fragment
        if (savedInstanceState == null) {
            gameFragment = new CardDeckFragment();
            // commit() only schedules the transaction. The fragment is therefore not yet visible
            // when updateTitle runs next, which leaves the title alone, and setTitle("") then
            // clears it.
            getSupportFragmentManager().beginTransaction().add(R.id.reservedNamedId, gameFragment).commit();
        } else {
            gameFragment = (CardDeckFragment) getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
        }
        updateTitle();

        setTitle("");

        fabRight.setVisibility(View.VISIBLE);

        fixFabUnderLollipop(fabRight);

    }

    private void updateTitle() {

        if (gameFragment != null && gameFragment.isVisible()) {

            try {

                // Shows one less than the size of getCards(). For example, a size of 10 gives "9"
                // in the title.
                int cardsLeft = gameFragment.getCards().size() - 1;
                String finalText = String.format(getResources().getString(R.string.X_cards_left), String.valueOf(cardsLeft));
                setTitle(finalText);
            } catch (Exception e) {
                // Prevent exceptions
            }

        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_image_deck, menu);
        MenuItem vibratorItem = menu.findItem(R.id.ic_vibrator);

        if (vibratorItem != null) {
            // Sets the checkbox to match the stored vibration setting each time the menu is built.
            vibratorItem.setChecked(isVibrationActivated());
        }

        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.ic_shuffle:
                gameFragment.showRestartDialog();
                break;
            case R.id.ic_share:

                // Shares only while the button is enabled, that is between onCardReady and the
                // next onCardDrawn.
                if (fabRight.isEnabled()) {
                    Bitmap finalBitmap = gameFragment.getCardBitmap();
                    if (finalBitmap != null) {
                        // Calling the share option
                        BitmapUtils2.shareBitmap(finalBitmap, CreaTusCartasGame.this);
                    }
                }

                break;
            case R.id.ic_vibrator:
                // Flips the checkbox, then stores the new state so that onCardDrawn reads it.
                item.setChecked(!item.isChecked());
                setVibrationInSp(item.isChecked());
                break;
            default:
                break;
        }
        // Returns the superclass result, even for the items handled above.
        return super.onOptionsItemSelected(item);

    }

    @Override
    public void onDeckFinished() {


        Toast.makeText(this, R.string.gameover, Toast.LENGTH_SHORT).show();

        // The icon is swapped to refresh only once the hide animation has finished, and then the
        // button is shown again.
        fabRight.hide(new FloatingActionButton.OnVisibilityChangedListener() {

            @Override
            public void onHidden(FloatingActionButton fab) {
                fabRight.setImageResource(R.drawable.ic_action_refresh);
                fabRight.show();
                super.onHidden(fab);
            }

        });

    }

    @Override
    public void onCardReady() {

        fabRight.setEnabled(true);
    }

    @Override
    public void onCardDrawn() {

        // Blocks further flips until the fragment calls onCardReady.
        fabRight.setEnabled(false);
        updateTitle();

        if (isVibrationActivated()) {
            Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);

            // Vibrate for 50 milliseconds

            v.vibrate(50);
        }
    }

    @Override
    public void onDeckRestarted() {
        updateTitle();

        fabRight.hide(new FloatingActionButton.OnVisibilityChangedListener() {

            @Override
            public void onHidden(FloatingActionButton fab) {

                super.onHidden(fab);

                // Restores the card icon after the hide animation, undoing the refresh icon set in
                // onDeckFinished.
                fabRight.setImageResource(R.drawable.ic_cards_playing_outline_white_24dp);
                fabRight.show();

            }
        });

    }

}
