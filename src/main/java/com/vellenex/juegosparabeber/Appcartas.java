/*
 * Deals a shuffled 52-card deck one card at a time on an Android screen. The constructor fills the
 * deck with the numbers 1 to 52 and shuffles it. Each press of the card button removes the front
 * number, sets the button label for the count left, and has showCard map that number to a
 * drawable. An empty deck brings up a dialog that can start a fresh instance with a new shuffle. A
 * separate expand button switches the card image between its natural size and the height of the
 * surrounding layout, which is measured in onWindowFocusChanged; that button is only shown once
 * that measurement is taken.
 */
package com.vellenex.juegosparabeber;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.vellenex.juegosparabeber.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;

public class Appcartas extends BaseActivity implements View.OnClickListener {

    /**
     * Remaining card numbers in draw order, with index 0 drawn next. It is filled only in the
     * constructor and never refilled, so a new deck needs a new activity instance.
     */
    ArrayList<Integer> deck = new ArrayList<>();
    ImageView cardView;
    Button cardButton;
    /**
     * Number of the last card drawn, from 1 to 52. It stays 0 until the first draw, but showCard
     * is only called after a draw has set it.
     */
    int currentCard;
    RelativeLayout cardLayout;
    ImageButton expandButton;
    /**
     * Tracks which of the two image layouts is applied. Only the expand button's listener flips
     * it.
     */
    boolean expanded = false;
    /**
     * Pixel height of rl_cartas, captured in onWindowFocusChanged. The expand button stays GONE
     * until that method has set this value, so the expand branch never sees the initial 0.
     */
    int layoutHeight;

    /**
     * The field initializer for deck runs before this body, so the list exists here.
     * Collections.shuffle uses its default random source, so each new instance gets a different
     * order.
     */
    public Appcartas() {
        for (int i = 1; i <= 52; i++) {
            deck.add(i);
        }
        Collections.shuffle(deck);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById call below, or those lookups would
        // return null.
        setContentView(R.layout.appcartas);
        findViewById(R.id.button_retrycartas).setOnClickListener(this);
        cardView = (ImageView) findViewById(R.id.placecartas);
        cardButton = (Button) findViewById(R.id.botoncartas);
        cardLayout = (RelativeLayout) findViewById(R.id.rl_cartas);
        expandButton = (ImageButton) findViewById(R.id.expand_cartas);
        // Hidden until onWindowFocusChanged has measured the layout and found the card's height
        // far enough from it.
        expandButton.setVisibility(View.GONE);
        AppUtils.tintImage(this, com.vellenex.juegosparabeber.R.color.black_87, expandButton);

        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!expanded) {
                    // Expand branch. It edits the image's existing params rather than building new
                    // ones, so rules already set by the layout are kept. Centering keeps the
                    // resized card in the middle of rl_cartas.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    params.height = layoutHeight;
                    // Card width follows the card's aspect ratio
                    params.width = (int) (layoutHeight * 0.6857142857142857 + 1.0);
                    cardView.setLayoutParams(params);
                    // FIT_CENTER with adjustViewBounds scales the bitmap into the new box while
                    // keeping its proportions.
                    cardView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    cardView.setAdjustViewBounds(true);
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_return_from_full_screen));
                    // The expanded state uses padding 15 around the icon; the collapse branch puts
                    // it back to 5.
                    expandButton.setPadding(15, 15, 15, 15);
                    expanded = true;
                } else {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cardView.getLayoutParams();
                    params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                    cardView.setLayoutParams(params);
                    expandButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_action_full_screen));
                    expandButton.setPadding(5, 5, 5, 5);
                    expanded = false;
                }
                // The tint is applied again after every icon swap, in both branches, matching the
                // call made in onCreate.
                AppUtils.tintImage(Appcartas.this,
                        com.vellenex.juegosparabeber.R.color.black_87, expandButton);
            }
        });

        // Each branch below follows the same order: set the label, remove index 0, then show the
        // card. The label names the count left after this draw. For example, at size 52 the label
        // becomes cartas51 and 51 cards remain. The size can only be 0 to 52, because the deck
        // starts full and only shrinks.
        cardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (deck.size() == 52) {
                    cardButton.setText(R.string.cartas51);
                    // ArrayList.remove(0) shifts every later element down one place and returns
                    // the removed Integer, which is unboxed into currentCard.
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 51) {
                    cardButton.setText(R.string.cartas50);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 50) {
                    cardButton.setText(R.string.cartas49);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 49) {
                    cardButton.setText(R.string.cartas48);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 48) {
                    cardButton.setText(R.string.cartas47);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 47) {
                    cardButton.setText(R.string.cartas46);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 46) {
                    cardButton.setText(R.string.cartas45);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 45) {
                    cardButton.setText(R.string.cartas44);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 44) {
                    cardButton.setText(R.string.cartas43);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 43) {
                    cardButton.setText(R.string.cartas42);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 42) {
                    cardButton.setText(R.string.cartas41);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 41) {
                    cardButton.setText(R.string.cartas40);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 40) {
                    cardButton.setText(R.string.cartas39);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 39) {
                    cardButton.setText(R.string.cartas38);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 38) {
                    cardButton.setText(R.string.cartas37);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 37) {
                    cardButton.setText(R.string.cartas36);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 36) {
                    cardButton.setText(R.string.cartas35);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 35) {
                    cardButton.setText(R.string.cartas34);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 34) {
                    cardButton.setText(R.string.cartas33);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 33) {
                    cardButton.setText(R.string.cartas32);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 32) {
                    cardButton.setText(R.string.cartas31);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 31) {
                    cardButton.setText(R.string.cartas30);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 30) {
                    cardButton.setText(R.string.cartas29);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 29) {
                    cardButton.setText(R.string.cartas28);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 28) {
                    cardButton.setText(R.string.cartas27);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 27) {
                    cardButton.setText(R.string.cartas26);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 26) {
                    cardButton.setText(R.string.cartas25);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 25) {
                    cardButton.setText(R.string.cartas24);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 24) {
                    cardButton.setText(R.string.cartas23);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 23) {
                    cardButton.setText(R.string.cartas22);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 22) {
                    cardButton.setText(R.string.cartas21);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 21) {
                    cardButton.setText(R.string.cartas20);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 20) {
                    cardButton.setText(R.string.cartas19);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 19) {
                    cardButton.setText(R.string.cartas18);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 18) {
                    cardButton.setText(R.string.cartas17);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 17) {
                    cardButton.setText(R.string.cartas16);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 16) {
                    cardButton.setText(R.string.cartas15);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 15) {
                    cardButton.setText(R.string.cartas14);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 14) {
                    cardButton.setText(R.string.cartas13);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 13) {
                    cardButton.setText(R.string.cartas12);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 12) {
                    cardButton.setText(R.string.cartas11);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 11) {
                    cardButton.setText(R.string.cartas10);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 10) {
                    cardButton.setText(R.string.cartas09);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 9) {
                    cardButton.setText(R.string.cartas08);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 8) {
                    cardButton.setText(R.string.cartas07);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 7) {
                    cardButton.setText(R.string.cartas06);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 6) {
                    cardButton.setText(R.string.cartas05);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 5) {
                    cardButton.setText(R.string.cartas04);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 4) {
                    cardButton.setText(R.string.cartas03);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 3) {
                    cardButton.setText(R.string.cartas02);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 2) {
                    cardButton.setText(R.string.cartas01);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 1) {
                    // Last card: at size 1 the label becomes cartas00a and the deck empties. The
                    // next press takes the size-0 branch instead of drawing.
                    cardButton.setText(R.string.cartas00a);
                    currentCard = deck.remove(0);
                    showCard();
                } else if (deck.size() == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Appcartas.this);
                    builder.setTitle(R.string.titlerestartcartas);
                    builder.setMessage(R.string.messagerestartcartas);
                    builder.setPositiveButton(R.string.restartbuttoncartas, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restart launches a new Appcartas and finishes this one. The new
                            // instance's constructor builds and shuffles a full deck, which resets
                            // the label state too.
                            Intent intent = new Intent(Appcartas.this.getBaseContext(), Appcartas.class);
                            startActivity(intent);
                            finish();
                        }
                    });
                    builder.setNegativeButton(R.string.norestartbuttoncartas, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining only closes the dialog. The deck stays empty, so every
                            // later press of the card button shows this dialog again.
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            }
        });
    }

    /**
     * Maps a card number to its drawable in four blocks of 13. Numbers 1–13 use card1_*, 14–26 use
     * card3_*, 27–39 use card2_*, and 40–52 use card0_*. The suffix is the position within the
     * block, (n − 1) % 13 + 1. Example: 30 falls in 27–39, and 30 − 26 = 4, so it shows card2_4.
     * Any other value hits default and leaves the current image unchanged.
     */
    private void showCard() {
        switch (currentCard) {
            case 1:
                this.cardView.setImageResource(R.drawable.card1_1);
                break;
            case 2:
                this.cardView.setImageResource(R.drawable.card1_2);
                break;
            case 3:
                this.cardView.setImageResource(R.drawable.card1_3);
                break;
            case 4:
                this.cardView.setImageResource(R.drawable.card1_4);
                break;
            case 5:
                this.cardView.setImageResource(R.drawable.card1_5);
                break;
            case 6:
                this.cardView.setImageResource(R.drawable.card1_6);
                break;
            case 7:
                this.cardView.setImageResource(R.drawable.card1_7);
                break;
            case 8:
                this.cardView.setImageResource(R.drawable.card1_8);
                break;
            case 9:
                this.cardView.setImageResource(R.drawable.card1_9);
                break;
            case 10:
                this.cardView.setImageResource(R.drawable.card1_10);
                break;
            case 11:
                this.cardView.setImageResource(R.drawable.card1_11);
                break;
            case 12:
                this.cardView.setImageResource(R.drawable.card1_12);
                break;
            case 13:
                this.cardView.setImageResource(R.drawable.card1_13);
                break;
            case 14:
                this.cardView.setImageResource(R.drawable.card3_1);
                break;
            case 15:
                this.cardView.setImageResource(R.drawable.card3_2);
                break;
            case 16:
                this.cardView.setImageResource(R.drawable.card3_3);
                break;
            case 17:
                this.cardView.setImageResource(R.drawable.card3_4);
                break;
            case 18:
                this.cardView.setImageResource(R.drawable.card3_5);
                break;
            case 19:
                this.cardView.setImageResource(R.drawable.card3_6);
                break;
            case 20:
                this.cardView.setImageResource(R.drawable.card3_7);
                break;
            case 21:
                this.cardView.setImageResource(R.drawable.card3_8);
                break;
            case 22:
                this.cardView.setImageResource(R.drawable.card3_9);
                break;
            case 23:
                this.cardView.setImageResource(R.drawable.card3_10);
                break;
            case 24:
                this.cardView.setImageResource(R.drawable.card3_11);
                break;
            case 25:
                this.cardView.setImageResource(R.drawable.card3_12);
                break;
            case 26:
                this.cardView.setImageResource(R.drawable.card3_13);
                break;
            case 27:
                this.cardView.setImageResource(R.drawable.card2_1);
                break;
            case 28:
                this.cardView.setImageResource(R.drawable.card2_2);
                break;
            case 29:
                this.cardView.setImageResource(R.drawable.card2_3);
                break;
            case 30:
                this.cardView.setImageResource(R.drawable.card2_4);
                break;
            case 31:
                this.cardView.setImageResource(R.drawable.card2_5);
                break;
            case 32:
                this.cardView.setImageResource(R.drawable.card2_6);
                break;
            case 33:
                this.cardView.setImageResource(R.drawable.card2_7);
                break;
            case 34:
                this.cardView.setImageResource(R.drawable.card2_8);
                break;
            case 35:
                this.cardView.setImageResource(R.drawable.card2_9);
                break;
            case 36:
                this.cardView.setImageResource(R.drawable.card2_10);
                break;
            case 37:
                this.cardView.setImageResource(R.drawable.card2_11);
                break;
            case 38:
                this.cardView.setImageResource(R.drawable.card2_12);
                break;
            case 39:
                this.cardView.setImageResource(R.drawable.card2_13);
                break;
            case 40:
                this.cardView.setImageResource(R.drawable.card0_1);
                break;
            case 41:
                this.cardView.setImageResource(R.drawable.card0_2);
                break;
            case 42:
                this.cardView.setImageResource(R.drawable.card0_3);
                break;
            case 43:
                this.cardView.setImageResource(R.drawable.card0_4);
                break;
            case 44:
                this.cardView.setImageResource(R.drawable.card0_5);
                break;
            case 45:
                this.cardView.setImageResource(R.drawable.card0_6);
                break;
            case 46:
                this.cardView.setImageResource(R.drawable.card0_7);
                break;
            case 47:
                this.cardView.setImageResource(R.drawable.card0_8);
                break;
            case 48:
                this.cardView.setImageResource(R.drawable.card0_9);
                break;
            case 49:
                this.cardView.setImageResource(R.drawable.card0_10);
                break;
            case 50:
                this.cardView.setImageResource(R.drawable.card0_11);
                break;
            case 51:
                this.cardView.setImageResource(R.drawable.card0_12);
                break;
            case 52:
                this.cardView.setImageResource(R.drawable.card0_13);
                break;
            // Not reached by the shown callers, since currentCard always comes out of the 1–52
            // deck.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.vellenex.juegosparabeber.R.id.button_retrycartas:
                // Reuses the launching intent. finish() runs before startActivity here, the
                // reverse of the dialog's restart, but either way a new instance with a fresh
                // shuffle replaces this one.
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Looks up rl_cartas again, although onCreate already stored the same view in
            // cardLayout.
            RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl_cartas);
            layoutHeight = layout.getHeight();
            // The button appears if the card is taller than the layout or more than 30 px shorter.
            // Example with layoutHeight 800: a card of 760 gives 790 < 800, so it is shown. A card
            // of 780 gives 810, which is neither taller nor short enough, so the visibility is
            // left as it was. Nothing here hides the button again once it is visible.
            if (cardView.getHeight() > layoutHeight || cardView.getHeight() + 30 < layoutHeight) {
                expandButton.setVisibility(View.VISIBLE);
            }
        }
    }
}
