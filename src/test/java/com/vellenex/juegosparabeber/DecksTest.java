/*
 * Exercises the card-deck games started from the game list: the drunken deck, its ultra-drunk
 * variant and the higher-or-lower game, all hosted by BarajaActivity. Each test starts the game
 * through launch, reaches the DeckOfCardsFragment in R.id.reservedNamedId, and plays by tapping
 * floating buttons, with pass called after each tap before any state is read. Rules shown on a
 * card come from string resources named after the card's rank, and rules the user edits are kept
 * per rank through DeckTextStore. Results are checked on the popup card, the activity title,
 * shared preferences and the latest dialog.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.DeckOfCardsFragment;
import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.PlayingCard;
import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.PopupCardView;
import com.vellenex.juegosparabeber.activities.BarajaActivity;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.DeckTextStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static com.vellenex.juegosparabeber.Host.gameList;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.next;
import static com.vellenex.juegosparabeber.Host.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Drunken deck (14), high/low (15), ultra-drunk deck (16) and the rule generator. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DecksTest {

    /** The game as CustomGame.launchGame starts it from the game list. */
    static BarajaActivity launch(int id) {
        // Starts the game at this id of the game list, as CustomGame.launchGame would, and calls
        // pass(100) before handing the activity back.
        BarajaActivity a = next(gameList(id), BarajaActivity.class);
        pass(100);
        return a;
    }

    static DeckOfCardsFragment deck(Activity a) {
        // The deck fragment is the one in the shared reservedNamedId container; the cast fails if
        // another screen is there.
        return (DeckOfCardsFragment) ((BarajaActivity) a).getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
    }

    static void tap(Activity a, int fabId) {
        // Every tap is followed by pass(3000) before the caller reads the deck, popup or title.
        a.findViewById(fabId).performClick();
        pass(3000);
    }

    static String string(Context c, String name) {
        // Looks a string up by name because the rank is part of the key, e.g.
        // "drunken_deck_value_" + 7 gives drunken_deck_value_7; a missing name gives id 0, and
        // getString(0) throws Resources.NotFoundException.
        return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
    }

    /** Deals a card, shows the rule of its rank; edits that rule; shuffles back to 52. */
    @Test
    public void drunkenDeckDealsRulesAndEditsThem() throws Exception {
        BarajaActivity a = launch(14);
        DeckOfCardsFragment f = deck(a);
        tap(a, R.id.fab_right);

        // The card dealt is random, so the expected rule is built from whatever rank came up.
        int value = f.getDeckView().getCardInPlay().getValue();
        PopupCardView popup = f.getPopupCardView();
        assertEquals(string(a, "drunken_deck_value_" + value), popup.getTvTitle().getText().toString());
        // One card of 52 dealt leaves 51 in the title.
        assertEquals("Quedan 51 cartas", a.getTitle().toString());
        Screens.save(a, "decks_drunken_deck");

        // The first positive click switches the popup to editing; the two clicks after it try to
        // save.
        popup.getbPositive().performClick();
        pass(1000);
        popup.getEditText().setText("");
        popup.getbPositive().performClick();
        // Saving an empty text is refused, with an error on the input layout.
        assertEquals(a.getString(R.string.Error_this_cant_be_empty), popup.getTextInputLayout().getError().toString());
        popup.getEditText().setText("Bebe quien lleve gafas");
        pass(500);
        Screens.save(a, "decks_edit_rule");
        popup.getbPositive().performClick();
        pass(1000);
        SharedPreferences prefs = a.getSharedPreferences("drunken_deck", 0);
        // The edited rule is stored under "drunken_deck-1" + rank; for rank 7 that is
        // "drunken_deck-17". The -1 matches PlayingCard(-1, v) in the restore test below.
        assertEquals("Bebe quien lleve gafas", prefs.getString("drunken_deck-1" + value, null));
        assertEquals("Bebe quien lleve gafas", popup.getTvTitle().getText().toString());

        shadowOf(a).clickMenuItem(R.id.ic_help);
        pass(100);
        assertEquals(a.getString(R.string.help_drunken_deck), ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        shadowOf(a).clickMenuItem(R.id.ic_shuffle);
        pass(3000);
        // Shuffling gathers the deck back to 52 and resets the title to game_title_307, replacing
        // the cards-left count.
        assertEquals(52, f.getDeckView().getCurrentDeckCount());
        assertEquals(a.getString(R.string.game_title_307), a.getTitle().toString());
    }

    /** The ultra-drunk deck reads its own rules. */
    @Test
    public void ultraDeckShowsItsOwnRules() {
        BarajaActivity a = launch(16);
        DeckOfCardsFragment f = deck(a);
        tap(a, R.id.fab_right);
        int value = f.getDeckView().getCardInPlay().getValue();
        // Same deal as the drunken deck, but the rule must come from the
        // baraja_ultraborracha_value_ strings.
        assertEquals(string(a, "baraja_ultraborracha_value_" + value), f.getPopupCardView().getTvTitle().getText().toString());
    }

    /** "Restore tests" clears the stored rule of every rank, the King too. */
    @Test
    public void restoreTestsClearsEveryRank() {
        BarajaActivity a = launch(14);
        // Ranks 1 to 13 cover the whole suit, so a rule is stored for every rank before restoring.
        for (int v = 1; v <= 13; v++) {
            new DeckTextStore(a, "drunken_deck", new PlayingCard(-1, v)).setText("propia " + v);
        }
        shadowOf(a).clickMenuItem(R.id.restore_tests);
        pass(100);
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        for (int v = 1; v <= 13; v++) {
            assertNull(new DeckTextStore(a, "drunken_deck", new PlayingCard(-1, v)).getText());
        }
    }

    /** After the last card the button resets the deck instead of dealing. */
    @Test
    public void emptyDeckIsGatheredByTheNextTap() {
        BarajaActivity a = launch(14);
        DeckOfCardsFragment f = deck(a);
        // 52 taps deal every card, leaving the deck empty.
        for (int i = 0; i < 52; i++) {
            tap(a, R.id.fab_right);
        }
        assertEquals(0, f.getDeckView().getCurrentDeckCount());
        assertTrue(f.isDeckEmpty());
        // The 53rd tap deals nothing: it refills the deck to 52 and leaves no card in play.
        tap(a, R.id.fab_right);
        assertFalse(f.isDeckEmpty());
        assertEquals(52, f.getDeckView().getCurrentDeckCount());
        assertNull(f.getDeckView().getCardInPlay());
    }

    /** Higher, lower or equal: help on the first run, then each guess is judged. */
    @Test
    public void highLowJudgesEachGuess() throws Exception {
        BarajaActivity a = launch(15);
        DeckOfCardsFragment f = deck(a);
        // The help dialog opens on the first run, and its positive button records primermayormenor
        // in the dontshow preferences so it is not shown again.
        AlertDialog help = (AlertDialog) latest();
        assertTrue(help.isShowing());
        help.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        assertTrue(a.getSharedPreferences("dontshow", 0).getBoolean("primermayormenor", false));
        // The left and center buttons are used only by this game: left guesses lower, center equal
        // and right higher.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_left).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_center).getVisibility());

        tap(a, R.id.fab_right);
        PopupCardView popup = f.getPopupCardView();
        // The first tap is a free card with nothing to guess, so the popup shows first_free.
        assertEquals(a.getString(R.string.first_free), popup.getTvTitle().getText().toString());

        List<String> right = Arrays.asList(a.getResources().getStringArray(R.array.hol_correct));
        List<String> wrong = Arrays.asList(a.getResources().getStringArray(R.array.hol_incorrect));
        for (boolean guessRight : new boolean[]{true, false}) {
            int now = f.getDeckView().getCardInPlay().getValue();
            // The next card is read from the top of the deck, so the test knows the answer before
            // tapping.
            int next = f.getDeckView().getDeck().get(0).getValue();
            int fab;
            if (guessRight) {
                // A right guess follows the comparison: now 5 and next 9 picks fab_right, next 2
                // picks fab_left, and equal picks fab_center.
                fab = next > now ? R.id.fab_right : next < now ? R.id.fab_left : R.id.fab_center;
            } else {
                // A wrong guess picks the opposite side; on a tie, fab_right is wrong too because
                // only equal is right.
                fab = next > now ? R.id.fab_left : R.id.fab_right;
            }
            tap(a, fab);
            String shown = popup.getTvTitle().getText().toString();
            assertTrue(shown, (guessRight ? right : wrong).contains(shown));
            // Besides a message from hol_correct or hol_incorrect, the card turns green for a
            // right guess and red for a wrong one.
            assertEquals(a.getResources().getColor(guessRight ? R.color.md_green_500 : R.color.md_red_500),
                    popup.getCv().getCardBackgroundColor().getDefaultColor());
        }
        Screens.save(a, "decks_high_low");
    }

    /** "More rules" shows a rule; Generate shows the next one and keeps the dialog open. */
    @Test
    public void ruleGeneratorGivesRuleAfterRule() throws Exception {
        BarajaActivity a = launch(14);
        shadowOf(a).clickMenuItem(R.id.more_rules);
        pass(100);
        AlertDialog d = (AlertDialog) latest();
        List<String> rules = Arrays.asList(a.getResources().getStringArray(R.array.rules));
        TextView message = (TextView) d.findViewById(android.R.id.message);
        String first = message.getText().toString();
        assertTrue(first, rules.contains(first));
        // Generate replaces the message with another rule and keeps the dialog showing; the two
        // rules must differ.
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        assertTrue(d.isShowing());
        assertTrue(rules.contains(message.getText().toString()));
        assertNotEquals(first, message.getText().toString());
    }
}
