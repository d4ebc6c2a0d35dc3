/*
 * Fragment for a drinking card game where each played card shows a rule text that the player can
 * edit. A card's text is read from a DeckTextStore keyed by game name and card value, and falls
 * back to a string resource when nothing is stored. setMode switches the popup between a read-only
 * view mode (0) and an edit mode (1) and rewires the popup's three buttons each time it is called.
 * The options menu can open a rule generator or clear the stored texts of every deck value.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.DeckOfCardsFragment;
import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.PlayingCard;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.GameException;
import com.vellenex.juegosparabeber.classes.DeckTextStore;
import com.vellenex.juegosparabeber.dialogs.RuleGeneratorDialog;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.newutilities.AnimationUtils2;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

import java.util.ArrayList;
import java.util.Arrays;

public class CardGameFragment extends DeckOfCardsFragment {

    /**
     * Assigned only in onCardPlayed, so saveText depends on a card having been played first.
     */
    protected DeckTextStore deck;
    /**
     * Position of the next suggestion in rules; fillNextRule advances it and wraps it back to 0.
     */
    public int ruleIndex = 0;
    public ArrayList<String> rules;
    String gameName = null;
    String valueKeyPrefix = null;
    AdManager gameHelper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameHelper = AdManager.getInstance(getActivity());
        gameHelper.loadInterstitial();
        Bundle arguments = getArguments();
        // With no arguments at all the fragment refuses to start. If arguments exist but lack the
        // key, the game name falls back to "drunken_deck".
        if (arguments != null) {
            gameName = getArguments().getString("key_game_name", "drunken_deck");
        }
        else {
            throw new GameException("No se ha añadido en el fragment el nombre del juego via bundle");
        }
        // For example, "drunken_deck" gives "drunken_deck_value_", and onCardPlayed appends the
        // card value to it.
        valueKeyPrefix = gameName + "_value_";
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Opens the popup in view mode on card 1 without animating, so the buttons are wired
        // before any card is played.
        setMode(0, 1, false);

        if (deckView.getPopupCardView().getImageView().getVisibility() == View.VISIBLE) {
            deckView.getPopupCardView().getImageView().setVisibility(View.GONE);
        }

        // Copied into a modifiable list so the edit mode's neutral button can cycle through these
        // suggestions.
        rules = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.fubarrules_array)));

        return view;
    }


    @Override
    public void onCardPlayed(int suit, int value) {
        super.onCardPlayed(suit, value);
        // The suit is replaced by -1, so all four suits of one value build the store from the same
        // arguments and share one text.
        deck = new DeckTextStore(getContext(), gameName, new PlayingCard(-1, value));
        setMode(0, value, false);

        String title = deck.getText();

        // When nothing is stored for this value, the title comes from the resource named by prefix
        // plus value. For a 5 in "drunken_deck" that is "drunken_deck_value_5".
        if (title == null || title.equals("")) {
            title = BitmapUtils2.getString(getContext(), valueKeyPrefix + String.valueOf(value));
        }
        getPopupCardView().setTvTitleText(title);
    }

    /**
     * Mode 0 shows the title and an edit button. Mode 1 shows the text field with OK, Cancel and a
     * rule-suggestion button. Any other mode only runs the visibility lines at the end.
     */
    public void setMode(final int mode, final int cardIndex, boolean animate) {
        Button bPositive = getPopupCardView().getbPositive();
        Button bNegative = getPopupCardView().getbNegative();
        Button bNeutral = getPopupCardView().getbNeutral();

        final TextView tvTitle = getPopupCardView().getTvTitle();
        final EditText editText = getPopupCardView().getEditText();
        final TextInputLayout inputLayout = getPopupCardView().getTextInputLayout();

        switch (mode) {
            case 0:
                if (animate) {
                    // The title fades in while the input fades out. The popup's card is set only
                    // when the animation ends.
                    AnimatorSet animatorSet = createSwapAnimation(tvTitle, inputLayout);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            getPopupCardView().resetInput(cardIndex);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    animatorSet.start();
                } else {
                    tvTitle.setAlpha(1f);
                    inputLayout.setAlpha(0f);
                    getPopupCardView().resetInput(cardIndex);
                }
                editText.setEnabled(false);
                bNeutral.setVisibility(View.GONE);
                String positiveText = resources.getString(R.string.EDIT);
                // When an interstitial is ready, the label warns that pressing edit will show an
                // ad.
                if (gameHelper.canShowInterstitial()) {
                    positiveText += " (" + resources.getString(R.string.Watch_ad) + ")";
                }
                bPositive.setText(positiveText);
                bPositive.setAllCaps(true);
                bPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ad is shown before the switch to edit mode, so the edit screen
                        // appears behind it.
                        gameHelper.showInterstitial();
                        setMode(1, cardIndex, true);
                    }
                });
                break;
            case 1:
                if (animate) {
                    AnimatorSet animatorSet = createSwapAnimation(inputLayout, tvTitle);
                    animatorSet.start();
                } else {
                    tvTitle.setAlpha(0.f);
                    inputLayout.setAlpha(1f);
                }
                editText.setEnabled(true);
                bNegative.setVisibility(View.VISIBLE);
                bPositive.setText(resources.getString(android.R.string.ok).toUpperCase());
                bNegative.setText(resources.getString(android.R.string.cancel).toUpperCase());

                bPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty input is refused with an error on the field. Nothing is saved and
                        // the popup stays in edit mode.
                        if (editText.getText().toString().length() == 0) {
                            inputLayout.setError(resources.getString(R.string.Error_this_cant_be_empty));
                        } else {
                            // The text is stored first, then the visible title is updated, then
                            // the popup animates back to view mode.
                            saveText(cardIndex, editText.getText().toString());
                            getPopupCardView().setTvTitleText(editText.getText().toString());
                            setMode(0, cardIndex, true);
                        }
                    }
                });

                bNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        createSwapAnimation(inputLayout, tvTitle).start();
                        setMode(0, cardIndex, true);
                    }
                });

                bNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        fillNextRule(editText);
                    }
                });

                break;
            default:
                break;
        }
        // These two lines run last and override the visibility set in the branches, so Cancel and
        // the suggestion button appear only in edit mode.
        bNegative.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        bNeutral.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
    }

    private void fillNextRule(EditText editText) {
        // For example, with 3 rules and ruleIndex 2, the third rule is shown and the index wraps
        // to 0. If rules is null or the index is out of range, a snackbar appears instead.
        if (rules != null && ruleIndex < rules.size()) {
            editText.setText(rules.get(ruleIndex));
            ruleIndex = (ruleIndex + 1 >= rules.size()) ? 0 : ruleIndex + 1;
        } else {
            Snackbar.make(getView(), "Error :(", Snackbar.LENGTH_SHORT).show();
        }

    }


    private AnimatorSet createSwapAnimation(View fadeInView, View fadeOutView) {
        ObjectAnimator fadeInAnim = AnimationUtils2.fadeIn(fadeInView, new LinearInterpolator());

        ObjectAnimator fadeOutAnim = AnimationUtils2.fadeOut(fadeOutView, new LinearInterpolator());

        AnimatorSet animatorSet = new AnimatorSet();
        // The two fades run together, so one view replaces the other in a single step.
        animatorSet.play(fadeInAnim).with(fadeOutAnim);
        return animatorSet;
    }

    private void saveText(int cardIndex, String cardName) {
        deck.setText(cardName);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_baraja_borracha, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.more_rules:
                RuleGeneratorDialog.showDialog(getActivity());
                break;
            case R.id.restore_tests:
                // Asks for confirmation first; only the OK button clears the stored texts.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage(R.string.restore_tests_dialog_message);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resetAllDecks();
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.show();
                break;
            default:
                // Items this fragment does not own go to the superclass, and its result is
                // returned.
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public void showHelp() {
        showDialog(getResources().getString(R.string.help_drunken_deck)).show();
    }

    @Override
    public int getTitleResId() {
        return R.drawable.ic_cards_playing_outline_white_24dp;
    }

    @Override
    public int getMessageResId() {
        return R.string.game_title_307;
    }

    private void resetAllDecks() {
        // Clears values 1 through 13 with suit -1, the same key form that onCardPlayed reads.
        for (int i = 1; i <= 13; i++) {
            new DeckTextStore(getContext(), gameName, new PlayingCard(-1, i)).clearText();
        }
    }
}
