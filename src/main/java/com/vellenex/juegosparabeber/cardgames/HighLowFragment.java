/*
 * Plays higher-or-lower on top of DeckOfCardsFragment. Each time the base class reports a played
 * card, the stored guess (set through setGuess) is checked against the difference between the card
 * in play and the previous card. The popup then shows the result in green or red with a shuffled
 * phrase and an image. Ten images form a sequence: the image advances with each correct answer in
 * a row, and the sequence restarts after a miss or after the tenth. Help is shown on first run,
 * tracked in SharedPreferences.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.DeckOfCardsFragment;
import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.PlayingCard;
import com.vellenex.juegosparabeber.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class HighLowFragment extends DeckOfCardsFragment {
    //region Globals
    private ArrayList<String> correctAnswers;
    private ArrayList<String> incorrectAnswers;
    //endregion

    //region Life Cycle
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rv = super.onCreateView(inflater, container, savedInstanceState);
        direction = 1;
        // Hides the popup's button row; showAnswer fills only its image, background color and
        // title.
        getPopupCardView().getLlButtons().setVisibility(View.GONE);
        // The phrases are copied into ArrayLists, which showAnswer shuffles in place to pick one
        // at random.
        correctAnswers = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.hol_correct)));
        incorrectAnswers = new ArrayList<>(Arrays.asList(resources.getStringArray(R.array.hol_incorrect)));
        getPopupCardView().getTvTitle().setTextColor(0xffffffff);
        getPopupCardView().getTvTitle().setTypeface(null, Typeface.BOLD);
        imageIndex = 0;
        return rv;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showHelpIfFirstRun();
    }

    @Override
    public void onCardPlayed(int oldCardValue, int newCardValue) {
        // The base class handles the card first, then the result is judged with whatever guess was
        // stored before.
        super.onCardPlayed(oldCardValue, newCardValue);
        showAnswer(isGuessCorrect());
    }

    @Override
    public void onDeckReset() {
        super.onDeckReset();
        // A fresh deck also restarts the image sequence.
        imageIndex = 0;
    }
    //endregion

    //region Functionality
    private PlayingCard getPreviousCard2() {
        return getDeckView().getPreviousCard();
    }

    private PlayingCard getCurrentCard() {
        return getDeckView().getCardInPlay();
    }
    //endregion

    //region Guess
    private int guess;

    // if 1 - guess higher; if 0 - guess equal; if -1 - guess lower

    public void setGuess(int guess) {
        if (guess >= -1 || guess <= 1) {
            this.guess = guess;
        } else {
            throw new IllegalArgumentException("No entra dentro de los par\u00e1metros");
        }
    }

    /**
     * Compares v = current - previous with the guess: -1 needs v < 0, 1 needs v > 0 and 0 needs v
     * == 0. With previous 7 and current 10, v = 3, so only a guess of 1 is correct. With no
     * previous card the result is always correct, and an unset guess counts as 0.
     */
    public boolean isGuessCorrect() {
        boolean correct = true;
        if (getPreviousCard2() != null) {
            PlayingCard c1 = getCurrentCard();
            PlayingCard c2 = getPreviousCard2();
            int v = c1.getValue() - c2.getValue();
            correct = guess == -1 && v < 0 || guess == 1 && v > 0 || guess == 0 && v == 0;
        }
        return correct;
    }
    //endregion

    //region Helpers
    private int[] momImages = new int[]{
            R.drawable.mom01,
            R.drawable.mom02,
            R.drawable.mom03,
            R.drawable.mom04,
            R.drawable.mom05,
            R.drawable.mom06,
            R.drawable.mom07,
            R.drawable.mom08,
            R.drawable.mom09,
            R.drawable.mom10
    };
    /**
     * Index into momImages of the image to show next, from 0 to 9.
     */
    private int imageIndex = 0;

    public void showAnswer(boolean correct) {
        // The image is read before the index changes. Nine correct answers in a row leave the
        // index at 9, so the tenth shows mom10 with the hol_max message and resets to 0. A miss
        // shows the current image and also resets to 0.
        int imgId = momImages[imageIndex];
        int colorId = correct ? R.color.md_green_500 : R.color.md_red_500;
        ArrayList<String> phrases = correct ? correctAnswers : incorrectAnswers;
        Collections.shuffle(phrases);
        boolean isMax = correct && imageIndex == momImages.length - 1;
        String message = isMax ? resources.getString(R.string.hol_max) : phrases.get(0);
        // These checks run in order, so at count 0 the the_end message overrides both the phrase
        // and first_free.
        if (getDeckView().getCurrentDeckCount() == 51) {
            message = resources.getString(R.string.first_free);
        }
        if (getDeckView().getCurrentDeckCount() == 0 && correct) {
            message = resources.getString(R.string.the_end);
        }
        // Update image
        imageIndex = isMax || !correct ? 0 : imageIndex + 1;
        getPopupCardView().getImageView().setImageResource(imgId);
        getPopupCardView().getCv().setCardBackgroundColor(resources.getColor(colorId));
        getPopupCardView().fitTitle(message, 3, 21f);
        getPopupCardView().getEditText().setEnabled(false);
    }
    //endregion

    //region Help
    @Override
    public void showHelp() {
        showDialog(getResources().getString(R.string.help_high_low)).show();
    }

    @Override
    public int getTitleResId() {
        return R.drawable.ic_arrow_up_thick_white_24dp;
    }

    @Override
    public int getMessageResId() {
        return R.string.game_title_310;
    }

    /**
     * The flag is written only in the dialog's click listener, so the help comes back on later
     * runs until that button is pressed.
     */
    private void showHelpIfFirstRun() {
        SharedPreferences preferences = getActivity().getSharedPreferences("dontshow", 0);
        if (!preferences.getBoolean("primermayormenor", false)) {
            showHelpDialog(preferences);
        }
    }

    private void showHelpDialog(final SharedPreferences preferences) {
        // Unlike showHelp, this dialog's button also records that help was seen.
        showDialog(getResources().getString(R.string.help_high_low), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor preferencesEditor = preferences.edit();
                preferencesEditor.putBoolean("primermayormenor", true);
                preferencesEditor.apply();
                dialog.dismiss();
            }
        }).show();
    }
    //endregion
}
