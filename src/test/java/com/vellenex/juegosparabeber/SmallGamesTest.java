/*
 * Robolectric tests that play the hangman, Proyecto BK, Memoriza and Duelo games and the card
 * viewer through clicks and synthetic touch events. They check the texts, visibility, intent
 * extras and shared preferences that follow. Activities are opened, dialogs fetched, later
 * activities followed and time moved on through the static Host helpers. The local helpers read
 * TextViews, dispatch single touches and search view trees. save renders a dialog's own window to
 * a PNG, while Screens.save is called for whole activities; native graphics mode makes those
 * drawings carry real pixels.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.vellenex.juegosparabeber.classes.DivisibleLayout;
import com.vellenex.juegosparabeber.classes.MemorizeGameController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.vellenex.juegosparabeber.Host.idle;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.launch;
import static com.vellenex.juegosparabeber.Host.next;
import static com.vellenex.juegosparabeber.Host.pass;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ahorcado (10), Proyecto BK 1-3 (11), Memoriza (9), Duelo (8) and the card viewer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallGamesTest {

    /**
     * An id that is not in the dialog's layout gives null from findViewById, so the test then
     * fails with a NullPointerException, not an assertion message.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action) {
        // Builds a one-pointer event at (1, 1) with down time 0 and sends it straight to the view
        // rather than through its parents. That view's own touch listener and onTouchEvent see it
        // as the user's touch.
        v.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1, 1, 0));
    }

    /** The text of the first TextView under root whose text starts with prefix. */
    private static String shown(View root, String prefix) {
        // Depth-first, parents before children: returns the whole text of the first match, not
        // just the prefix, and null when no TextView under root matches.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) return ((TextView) root).getText().toString();
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                String found = shown(((ViewGroup) root).getChildAt(i), prefix);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Screens.save for a dialog's own window. */
    private static void save(Dialog dialog, String name) throws Exception {
        // The decor view is measured at exactly 480 px wide and at most 800 px high, then laid out
        // at that measured size so draw has real bounds.
        View root = dialog.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 480, root.getMeasuredHeight());
        // The height is at least 1 because Bitmap.createBitmap rejects a zero height, which an
        // empty window can measure to.
        Bitmap bitmap = Bitmap.createBitmap(480, Math.max(1, root.getMeasuredHeight()), Bitmap.Config.ARGB_8888);
        // An opaque fill first, so the transparent parts of the dialog's window come out as this
        // colour in the PNG rather than as transparency.
        bitmap.eraseColor(0xFF607D8B);
        root.draw(new Canvas(bitmap));
        // The folder comes from the screens.dir system property, else target/screens relative to
        // the working directory; mkdirs does nothing when it already exists.
        File dir = new File(System.getProperty("screens.dir", "target/screens"));
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---------------------------------------------------------------- Ahorcado (id 10)

    private static Button key(Activity game, String letter) {
        // The keyboard is taken to be rows of Buttons: every row child is cast to Button, so any
        // other kind of child fails with a ClassCastException. The match is exact and
        // case-sensitive, so "S" does not find "s".
        ViewGroup keyboard = (ViewGroup) game.findViewById(R.id.ll_pureteclado);
        for (int r = 0; r < keyboard.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) keyboard.getChildAt(r);
            for (int k = 0; k < row.getChildCount(); k++) {
                Button b = (Button) row.getChildAt(k);
                if (b.getText().toString().equals(letter)) return b;
            }
        }
        throw new AssertionError("no key " + letter);
    }

    private static void pick(Activity game, String letters) {
        // Keys are looked up again for each character, so "ZMAR" clicks Z, M, A and R in that
        // order, and a repeated letter is clicked twice.
        for (char c : letters.toCharArray()) key(game, String.valueOf(c)).performClick();
    }

    /** Fills both panels of the preparation dialog and presses Play; returns the game it starts. */
    private static Activity prepare(Activity prep, String redPhrase, String bluePhrase) {
        // The order matters: the red phrase is typed before Continue and the blue one only before
        // Play. Once Play is pressed the preparation screen must be finishing, and next(prep)
        // gives the game it started.
        Dialog d = latest();
        ((EditText) d.findViewById(R.id.fraserojo)).setText(redPhrase);
        d.findViewById(R.id.bt_continuar).performClick();
        assertEquals(View.GONE, d.findViewById(R.id.ll_eqazul).getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_eqrojo).getVisibility());
        ((EditText) d.findViewById(R.id.fraseazul)).setText(bluePhrase);
        d.findViewById(R.id.bt_jugar).performClick();
        assertTrue(prep.isFinishing());
        return next(prep);
    }

    @Test
    public void hangmanTwoTeamsGuessTheirPhrasesAndTheWinsCarryOn() throws Exception {
        // The phrases are typed in lower case but the keys are upper-case letters, so solving
        // "sol" with S, O, L shows that the game matches letters regardless of case. Three
        // underscores: one per letter of the first phrase in play.
        Activity prep = launch(10);
        save(latest(), "small_ahorcado_preparacion");
        Activity game = prepare(prep, "mar", "sol");
        assertEquals("___", ((TextView) game.findViewById(R.id.tvfrase)).getText().toString());

        pick(game, "SOL");                                   // blue solves its phrase
        Button next = (Button) game.findViewById(R.id.bt_siguiente);
        assertEquals(View.VISIBLE, next.getVisibility());
        assertEquals("Turno para el equipo rojo", next.getText().toString());
        Screens.save(game, "small_ahorcado_juego");
        next.performClick();
        // Z is in neither phrase, so red has exactly one miss before it solves, and each team ends
        // with one round.
        pick(game, "ZMAR");                                  // red misses once, then solves

        Dialog end = latest();
        assertEquals("EQUIPO AZUL: 1", text(end, R.id.dialogahorcado_fin_puntosazul));
        assertEquals("EQUIPO ROJO: 1", text(end, R.id.dialogahorcado_fin_puntosrojo));
        // The solved phrase comes back in upper case ("SOL"), though it was typed as "sol".
        assertEquals("SOL", text(end, R.id.dialogahorcado_fin_tvazul));
        save(end, "small_ahorcado_fin");

        // The end dialog's button leads back to a preparation dialog on the game itself, so
        // prepare is given the game, which must then finish. The second game's intent carries each
        // team's one win.
        end.findViewById(R.id.dialogahorcado_fin_bt).performClick();
        Activity round2 = prepare(game, "uno", "dos");
        Intent sent = round2.getIntent();
        assertEquals(1, sent.getIntExtra("partidasGanadasAzul", 0));
        assertEquals(1, sent.getIntExtra("partidasGanadasRojo", 0));
    }

    @Test
    public void hangmanTurnPassesAfterTheChosenPicksAndEightMissesHang() {
        Activity game = prepare(launch(10), "xyz", "abc");
        // After the menu click, the preference read with a default of -1 must be 0, which proves
        // that a value was written.
        shadowOf(game).clickMenuItem(R.id.unturno);          // one letter a turn, kept in prefs
        assertEquals(0, game.getSharedPreferences("spahorcado", Context.MODE_PRIVATE).getInt("opcionturnos", -1));
        Button next = (Button) game.findViewById(R.id.bt_siguiente);
        // None of D to K is in "abc" or "xyz". Blue misses all eight; red copies each miss except
        // K, so red has seven misses and is not hanged. After blue's eighth miss the Next click
        // hands the turn to red.
        String[] misses = {"D", "E", "F", "G", "H", "I", "J", "K"};
        for (String miss : misses) {                         // blue misses, red answers with a miss too
            pick(game, miss);
            next.performClick();
            if (!miss.equals("K")) {
                pick(game, miss);
                next.performClick();
            }
        }
        // Eight misses hang blue; red keeps picking without a turn limit.
        pick(game, "XYZ");
        Dialog end = latest();
        assertEquals("EQUIPO AZUL: 0", text(end, R.id.dialogahorcado_fin_puntosazul));
        assertEquals("EQUIPO ROJO: 1", text(end, R.id.dialogahorcado_fin_puntosrojo));
    }

    // ---------------------------------------------------------------- Proyecto BK (id 11)

    /** Placeholder icons are plain shapes told apart by their colour. */
    private static boolean same(Activity bk, Drawable shown, int res) {
        // Only GradientDrawables can match. Any other drawable on the tile gives false, as does
        // one whose colour differs from the resource's.
        return shown instanceof GradientDrawable && ((GradientDrawable) shown).getColor().getDefaultColor()
                == ((GradientDrawable) bk.getResources().getDrawable(res)).getColor().getDefaultColor();
    }

    /** Levels 2 and 3 show on the help and play buttons the full icons whose minis score +1. */
    private static int[] scoringShownOnTheBar(Activity bk) {
        // Four full-to-mini pairs. When a bar button shows none of the four full icons, its slot
        // stays 0, which tapScoring skips. When several pairs match, the last one wins.
        int[][] fullToMini = {{R.drawable.tick2, R.drawable.tick2mini}, {R.drawable.cross2, R.drawable.crossmini},
                {R.drawable.tick2_rev, R.drawable.tick2mini_rev}, {R.drawable.cross_rev, R.drawable.crossmini_rev}};
        int[] minis = new int[2];
        int[] bar = {R.id.bk_help, R.id.bk_play};
        for (int b = 0; b < 2; b++) {
            for (int[] pair : fullToMini) {
                if (same(bk, ((ImageButton) bk.findViewById(bar[b])).getDrawable(), pair[0])) minis[b] = pair[1];
            }
        }
        return minis;
    }

    /** Waits for a target in the row (0 blue, 1 yellow) showing a scoring icon and taps it. */
    private static void tapScoring(Activity bk, int row, int[] fixed) throws InterruptedException {
        // Rows of six tile ids: index 0 is blue, index 1 is yellow.
        int[][] ids = {{R.id.bk_ImageButton00, R.id.bk_ImageButton01, R.id.bk_ImageButton02,
                R.id.bk_ImageButton03, R.id.bk_ImageButton04, R.id.bk_ImageButton05},
                {R.id.bk_ImageButton10, R.id.bk_ImageButton11, R.id.bk_ImageButton12,
                        R.id.bk_ImageButton13, R.id.bk_ImageButton14, R.id.bk_ImageButton15}};
        // At most 600 rounds of pass(50) and 5 ms of real sleep: 30 000 ms of passed game time and
        // about 3 s of wall clock before the test gives up. Without a fixed list, the bar is read
        // again each round, so changed bar icons are picked up.
        for (int tries = 0; tries < 600; tries++) {
            int[] scoring = fixed != null ? fixed : scoringShownOnTheBar(bk);
            for (int id : ids[row]) {
                ImageButton tile = (ImageButton) bk.findViewById(id);
                if (!tile.isEnabled()) continue;
                for (int res : scoring) {
                    if (res != 0 && same(bk, tile.getDrawable(), res)) {
                        // Only ACTION_DOWN is sent; the next check in playLevel expects the point
                        // to be counted from that alone.
                        touch(tile, MotionEvent.ACTION_DOWN);
                        return;
                    }
                }
            }
            pass(50);
            Thread.sleep(5);                                 // the game picks icons with clock-seeded Randoms
        }
        throw new AssertionError("no scoring target shown");
    }

    /** Closes the level's instructions, plays it with one scoring tap by blue, returns the end dialog. */
    private static Dialog playLevel(Activity bk, String screen, int[] scoring) throws Exception {
        // Ticking the checkbox before Next makes the test expect the dontshow/bk_instr0 flag
        // later. The tie test presses Next without it.
        Dialog instructions = latest();
        ((android.widget.CheckBox) instructions.findViewById(R.id.bk_cbinstr0)).setChecked(true);
        instructions.findViewById(R.id.bk_siguiente_instr0).performClick();
        bk.findViewById(R.id.bk_play).performClick();
        pass(4100);                                          // 3-2-1 countdown
        assertEquals("60", ((TextView) bk.findViewById(R.id.bk_contador)).getText().toString());
        tapScoring(bk, 0, scoring);
        // Scores are shown with two digits, so one tap reads "01".
        assertEquals("01", ((TextView) bk.findViewById(R.id.bk_puntos0)).getText().toString());
        Screens.save(bk, screen);
        // 61 000 ms is more than the round timer's starting "60", so the round is over and its end
        // dialog is the latest one.
        pass(61000);
        return latest();
    }

    @Test
    public void proyectoBkThreeLevelsPassTheTalliesOnToTheTrophy() throws Exception {
        Activity bk1 = launch(11);
        // Level 1 is given tick2mini as its only scoring icon; levels 2 and 3 pass null and read
        // theirs from the help and play buttons.
        Dialog end1 = playLevel(bk1, "small_bk1", new int[]{R.drawable.tick2mini});
        assertEquals("Azul gana la ronda. El otro bebe un trago.", text(end1, R.id.bk_fin_text));
        assertEquals("0 - 1", text(end1, R.id.bk_fin_contador));  // the rounds each side has lost
        save(end1, "small_bk1_fin");
        end1.findViewById(R.id.dialog_bkpremio_siguiente).performClick();
        assertTrue(bk1.getSharedPreferences("dontshow", Context.MODE_PRIVATE).getBoolean("bk_instr0", false));

        Activity bk2 = next(bk1);
        assertEquals(ProyectoBK2.class, bk2.getClass());
        // wonRoundsYellow carries 1, the same tally that the "0 - 1" counter shows for yellow. The
        // premio extra is an empty string, not absent.
        assertEquals(1, bk2.getIntent().getIntExtra("wonRoundsYellow", -1));
        assertEquals("", bk2.getIntent().getStringExtra("premio"));
        Dialog end2 = playLevel(bk2, "small_bk2", null);
        assertEquals("0 - 2", text(end2, R.id.bk_fin_contador));
        assertEquals("Azul gana. Quien lleva dos rondas perdidas bebe doble.", text(end2, R.id.bk_fin_text));
        end2.findViewById(R.id.dialog_bkpremio_siguiente).performClick();

        Activity bk3 = next(bk2);
        assertEquals(ProyectoBK3.class, bk3.getClass());
        Dialog end3 = playLevel(bk3, "small_bk3", null);
        assertEquals("0 - 3", text(end3, R.id.bk_fin_contador));
        // After the third round yellow's tally reaches 3 and yellow gets the trophy; its Next
        // button finishes the level instead of opening another.
        assertEquals("El trofeo al más sediento es para Amarillo. ¡A beber!", text(end3, R.id.bk_fin_text));
        save(end3, "small_bk3_trofeo");
        end3.findViewById(R.id.dialog_bkpremio_siguiente).performClick();
        assertTrue(bk3.isFinishing());
    }

    @Test
    public void proyectoBkTieCountsNoRoundAndReplaysTheLevel() {
        Activity bk = launch(11);
        // The checkbox is left unticked here; only Next is pressed.
        latest().findViewById(R.id.bk_siguiente_instr0).performClick();
        bk.findViewById(R.id.bk_play).performClick();
        pass(4100 + 61000);                                  // nobody taps: 0 - 0
        Dialog end = latest();
        assertEquals("¡Empate! Repetid la ronda.", text(end, R.id.bk_fin_text));
        assertEquals("0 - 0", text(end, R.id.bk_fin_contador));
        // After a tie, Next only closes the dialog. Play is shown again, the counter is cleared
        // and no activity is started, so the level is replayed in the same activity.
        end.findViewById(R.id.dialog_bkpremio_siguiente).performClick();
        assertFalse(end.isShowing());
        assertEquals(View.VISIBLE, bk.findViewById(R.id.bk_play).getVisibility());
        assertEquals("", ((TextView) bk.findViewById(R.id.bk_contador)).getText().toString());
        assertEquals(null, shadowOf(bk).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- Memoriza (id 9)

    @SuppressWarnings("unchecked")
    @Test
    public void memorizeRepeatTheSequenceErrorsAndCluesAreSips() throws Exception {
        MemorizeGameActivity game = (MemorizeGameActivity) launch(9);
        AlertDialog settings = (AlertDialog) latest();       // 4 pads, 4 items, 300 ms by default
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        pass(3200);                                          // the sequence is played
        DivisibleLayout board = (DivisibleLayout) game.findViewById(R.id.divisibleLayout);
        assertEquals(4, board.getViewsList().size());
        assertEquals("Serie de: 4", ((TextView) game.findViewById(R.id.tvNumItems)).getText().toString());
        Screens.save(game, "small_memoriza");

        // The controller's private sequence field is read by reflection. It is copied into a new
        // list so that changes made later in the game do not alter the order the test replays.
        Field f = MemorizeGameController.class.getDeclaredField("sequence");   // what the player saw
        f.setAccessible(true);
        List<View> sequence = new ArrayList<>((List<View>) f.get(game.helper));
        game.findViewById(R.id.b_clue).performClick();       // a clue
        // Pads answer on ACTION_UP. With four pads at least three differ from the first of the
        // sequence, so one wrong press is always found.
        for (View pad : board.getViewsList()) {              // a wrong pad
            if (pad != sequence.get(0)) { touch(pad, MotionEvent.ACTION_UP); break; }
        }
        // The whole sequence is then entered in order. One error plus one clue gives the "Bebe 2
        // tragos" text checked below.
        for (View pad : sequence) touch(pad, MotionEvent.ACTION_UP);

        AlertDialog result = (AlertDialog) latest();
        assertTrue(shown(result.getWindow().getDecorView(), "Bebe 2 tragos\n\nErrores: 1\nPistas usadas: 1\n") != null);
        save(result, "small_memoriza_fin");
        // The record is kept per pad count under "record" plus that count, here "record4", holding
        // the length of the series just finished.
        assertEquals(4, game.getSharedPreferences("MemorizeGame", Context.MODE_PRIVATE).getInt("record4", 0));
        result.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the result starts the next round one item longer: 4 becomes 5.
        assertEquals("Serie de: 5", ((TextView) game.findViewById(R.id.tvNumItems)).getText().toString());
        assertEquals("Récord (4 botones): 4", ((TextView) game.findViewById(R.id.tvRecord)).getText().toString());

        game.onBackPressed();                                // leaving asks first
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(game.isFinishing());
    }

    // ---------------------------------------------------------------- Duelo (id 8)

    /** The two hold buttons: index 0 the near (blue) player, 1 the facing (orange) one. */
    private static View[] holdButtons(Activity duel) {
        // The near player's button is under ll2 and the facing one under ll1, each inside the
        // first child of its layout.
        ViewGroup near = (ViewGroup) duel.findViewById(R.id.ll2), facing = (ViewGroup) duel.findViewById(R.id.ll1);
        return new View[]{near.getChildAt(0).findViewById(R.id.de2_pulsador), facing.getChildAt(0).findViewById(R.id.de2_pulsador)};
    }

    private static String countdown(View hold) {
        // Each countdown label is a sibling of its hold button, under the same parent.
        return ((TextView) ((View) hold.getParent()).findViewById(R.id.tv_cuenta_atras)).getText().toString();
    }

    /** Lets the countdown threads run and their updates reach the screen. */
    private static void run(long ms) throws InterruptedException {
        // Real 20 ms sleeps, each followed by idle, so background threads advance in real time.
        // run(150) makes 8 steps, about 160 ms.
        for (long t = 0; t < ms; t += 20) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void duelTheLaterReleaseClosestToZeroWinsAndTheOtherDrinks() throws Exception {
        Activity duel = launch(8);
        AlertDialog help = (AlertDialog) latest();           // first run: how to play
        assertTrue(help.isShowing());
        help.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Read with a default of true, so false proves that the help's button stored the flag.
        assertFalse(duel.getSharedPreferences("dontshow", Context.MODE_PRIVATE).getBoolean("dueloEtilico2First", true));

        View[] hold = holdButtons(duel);
        touch(hold[0], MotionEvent.ACTION_DOWN);
        assertEquals("¡Pulsa!", countdown(hold[1]));
        touch(hold[1], MotionEvent.ACTION_DOWN);             // both held: the counters run down from 500
        run(150);
        touch(hold[1], MotionEvent.ACTION_UP);               // orange lets go early, far from 0
        run(400);
        touch(hold[0], MotionEvent.ACTION_UP);               // blue later, nearer 0 (still >= 0)
        run(500);

        // The message lists both countdown texts, orange then blue, so a failure shows what each
        // side read.
        assertTrue(countdown(hold[1]) + "/" + countdown(hold[0]), countdown(hold[1]).endsWith(" - ¡bebe!"));
        assertFalse(countdown(hold[0]).contains("bebe"));
        assertEquals("1", ((TextView) duel.findViewById(R.id.tv_points_blue)).getText().toString());
        assertEquals("0", ((TextView) duel.findViewById(R.id.tv_points_orange)).getText().toString());
        Screens.save(duel, "small_duelo");
    }

    @Test
    public void duelACancelledTouchDoesNotCountAsHeld() throws Exception {
        Activity duel = launch(8);
        latest().dismiss();
        View[] hold = holdButtons(duel);
        touch(hold[0], MotionEvent.ACTION_DOWN);
        touch(hold[0], MotionEvent.ACTION_CANCEL);           // the parent took the touch
        touch(hold[1], MotionEvent.ACTION_DOWN);
        run(100);

        // The pressed state is checked on the hold button's grandparent after the cancel.
        assertFalse(((View) hold[0].getParent().getParent()).isPressed());
        assertEquals("¡Pulsa!", countdown(hold[0]));         // the round did not start
        // Orange still shows the starting 500, so its counter never ran without blue holding.
        assertEquals("500", countdown(hold[1]));
    }

    @Test
    public void duelOptionsSetTheTimeAndTheInvisibleMode() throws Exception {
        Activity duel = launch(8);
        latest().dismiss();
        duel.findViewById(R.id.iv_settings).performClick();
        AlertDialog options = (AlertDialog) latest();
        assertEquals("500", text(options, R.id.tv_seekbar_seconds));
        // The invisible-mode panel starts hidden and shows once its checked text view is tapped.
        assertEquals(View.GONE, options.findViewById(R.id.ll_invisible).getVisibility());
        options.findViewById(R.id.ctv_invisible).performClick();
        assertEquals(View.VISIBLE, options.findViewById(R.id.ll_invisible).getVisibility());
        ((android.widget.SeekBar) options.findViewById(R.id.seekbar_time)).setProgress(900);
        // Progress 900 is shown as "1000".
        assertEquals("1000", text(options, R.id.tv_seekbar_seconds));
        save(options, "small_duelo_opciones");
        options.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The options open again as they were left.
        duel.findViewById(R.id.iv_settings).performClick();
        AlertDialog again = (AlertDialog) latest();
        assertEquals("1000", text(again, R.id.tv_seekbar_seconds));
        assertTrue(((android.widget.CheckedTextView) again.findViewById(R.id.ctv_invisible)).isChecked());
    }

    // ---------------------------------------------------------------- card viewer (main menu)

    @Test
    public void cardViewerDrawsAll52CardsThenOffersToShuffle() throws Exception {
        // Built directly with setup(), not through Host.launch, with an explicit intent for
        // Appcartas.
        Activity cards = Robolectric.buildActivity(Appcartas.class,
                new Intent(RuntimeEnvironment.getApplication(), Appcartas.class)).setup().get();
        Button draw = (Button) cards.findViewById(R.id.botoncartas);
        draw.performClick();
        assertEquals("Quedan 51 cartas", draw.getText().toString());
        assertNotNull(((android.widget.ImageView) cards.findViewById(R.id.placecartas)).getDrawable());
        Screens.save(cards, "small_cartas");
        // One draw above plus 51 here uses all 52 cards, so the button reads "No quedan cartas".
        for (int i = 1; i < 52; i++) draw.performClick();
        assertEquals("No quedan cartas", draw.getText().toString());

        // A 53rd draw on the empty deck asks to shuffle. Accepting finishes this activity and
        // starts a new Appcartas.
        draw.performClick();                                 // the deck is empty: shuffle again?
        ((AlertDialog) latest()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(cards.isFinishing());
        assertEquals(Appcartas.class.getName(), shadowOf(cards).getNextStartedActivity().getComponent().getClassName());
    }
}
