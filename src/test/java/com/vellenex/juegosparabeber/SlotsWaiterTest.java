/*
 * Robolectric tests that drive the slot-machine game's set-up screen, the game itself, its item
 * editor and the waiter card screens, mostly through Host helpers that launch, click, press dialog
 * buttons and advance the clock. Each test starts from a reset database, stores players through
 * JugadorV34 before building an activity, and relaunches the activity after adding more. Results
 * are read back from stored player points, raw queries on the tragaperras table, the latest toast
 * or dialog and the next started intent. Some tests also save screenshots through Screens.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenex.juegosparabeber.activities.CategoriasI2TIActivity;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.vellenex.juegosparabeber.Host.addPlayer;
import static com.vellenex.juegosparabeber.Host.array;
import static com.vellenex.juegosparabeber.Host.click;
import static com.vellenex.juegosparabeber.Host.idle;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.launch;
import static com.vellenex.juegosparabeber.Host.pass;
import static com.vellenex.juegosparabeber.Host.press;
import static com.vellenex.juegosparabeber.Host.resetDatabase;
import static com.vellenex.juegosparabeber.Host.row;
import static com.vellenex.juegosparabeber.Host.rowMenu;
import static com.vellenex.juegosparabeber.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tragaperras (launchGame id 7) with its own items, and Camarero (id 12). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SlotsWaiterTest {

    /**
     * Set afterwards by freshDatabase, so every test and helper can use it.
     */
    private Context context;

    /**
     * Runs before every test, so players, points and own items from one test never reach the next.
     */
    @Before
    public void freshDatabase() throws Exception {
        resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Reads the message text of whatever dialog Host reports as latest; this needs a dialog with
     * the standard message view, or the cast and getText fail.
     */
    private static String message() {
        return ((TextView) latest().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Each call consumes one queued intent, so two calls in a row check two separate starts in the
     * order they were made.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Saves the player at once, because activities load players from storage at set-up; the ready
     * flag decides whether the player counts in loadPlayersReady and the game.
     */
    private JugadorV34 player(String name, char sex, boolean ready) {
        JugadorV34 player = new JugadorV34(context, 1, name, sex);
        player.setReadyToPlay(ready);
        JugadorV34.saveJugador(context, player);
        return player;
    }

    /** The game's own options menu, so that icon changes act on real items. */
    private static Menu menuOf(Tragaperras game) {
        // The popup menu exists only to supply a real Menu; the game's own onCreateOptionsMenu
        // fills it, so findItem returns the items the game handles.
        Menu menu = new android.widget.PopupMenu(game, game.findViewById(R.id.tragaperras_ib1)).getMenu();
        game.onCreateOptionsMenu(menu);
        return menu;
    }

    /**
     * Lets the spin run 100 ms first, then stops the three reels in order; after this the tests
     * expect a recipient shown and the accept button enabled.
     */
    private static void stopReels(Tragaperras game) {
        pass(100);
        click(game, R.id.tragaperras_ib1);
        click(game, R.id.tragaperras_ib2);
        click(game, R.id.tragaperras_ib3);
    }

    /**
     * Reloads from storage rather than reading the passed object, since the game updates the
     * stored copy.
     */
    private int slotPoints(JugadorV34 player) {
        return JugadorV34.loadJugador(context, player.getPlayerID()).getPuntosTragaperras();
    }

    // ---------------------------------------------------------------- Tragaperras set-up

    @Test
    public void previaAddsPlayersAndTogglesReadyInTheTitle() throws Exception {
        TragaperrasPrevia previa = launch(7, TragaperrasPrevia.class);
        // The flag defaults to true when read here, so a key that was never written would fail;
        // launching with no stored players must have written it as false.
        assertFalse(context.getSharedPreferences("dontshow", 0).getBoolean("arreglarSexos", true));
        assertEquals(context.getString(R.string.game_title_007), previa.getSupportActionBar().getTitle());

        // Per the check below, the rb1 radio button stores sex 'F'.
        addPlayer(previa, "Ana", R.id.sexo_rb1, 2);
        addPlayer(previa, "Luis", R.id.sexo_rb0, 2);
        assertEquals("Listos: 2 de 2", previa.getSupportActionBar().getTitle());
        assertEquals('F', JugadorV34.loadPlayers(context).get(0).getSexo());
        Screens.save(previa, "slots_tragaperrasprevia");

        // Tapping a row toggles that player's ready state, so 2 ready of 2 becomes 1 of 2, both in
        // the title and in storage.
        row(previa, R.id.playerscreation_listview, 1).findViewById(R.id.adapter_playerscreation_rl).performClick();
        assertEquals("Listos: 1 de 2", previa.getSupportActionBar().getTitle());
        assertEquals(1, JugadorV34.loadPlayersReady(context).size());
    }

    @Test
    public void previaEditsAndRemovesAPlayer() throws Exception {
        player("Ana", 'F', true);
        player("Luis", 'M', true);
        // Clearing the flag keeps the sex-fixing dialogs away, so the edit and remove dialogs are
        // the latest ones.
        context.getSharedPreferences("dontshow", 0).edit().putBoolean("arreglarSexos", false).commit();
        TragaperrasPrevia previa = launch(7, TragaperrasPrevia.class);

        rowMenu(row(previa, R.id.playerscreation_listview, 0), R.id.action_edit);
        Dialog edit = latest();
        ((EditText) edit.findViewById(R.id.et_nombre)).setText("Anabel");
        ((GridView) edit.findViewById(R.id.gv_personajes)).performItemClick(null, 5, 0);
        // Lets posted work finish before the stored name and the grid position 5 are read back.
        idle();
        assertEquals("Anabel", JugadorV34.loadPlayers(context).get(0).getNombre());
        assertEquals(5, JugadorV34.loadPlayers(context).get(0).getPositionAvatar());

        rowMenu(row(previa, R.id.playerscreation_listview, 1), R.id.action_remove);
        // Confirms the removal; the title then counts only the one remaining player.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, JugadorV34.loadPlayers(context).size());
        assertEquals("Listos: 1 de 1", previa.getSupportActionBar().getTitle());
    }

    @Test
    public void previaAsksEveryStoredPlayerTheirSexOnce() throws Exception {
        // A blank sex marks a stored player to be asked, and the flag is left unset, so the intro
        // dialog comes first and then one question per such player; the positive answer stores
        // 'F'.
        JugadorV34 old = player("Sam", ' ', true);
        launch(7, TragaperrasPrevia.class);
        assertEquals(context.getString(R.string.parchev34_mensaje), message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Sam: " + context.getString(R.string.parchev34_chicoochica), message());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals('F', JugadorV34.loadJugador(context, old.getPlayerID()).getSexo());
        assertFalse(context.getSharedPreferences("dontshow", 0).getBoolean("arreglarSexos", true));
        assertEquals(context.getString(R.string.parchev34_hecho), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void previaStartNeedsTwoReadyAndOffersSeparateGendersWhenMixed() throws Exception {
        // Flag cleared so the start button acts at once instead of showing the sex dialogs.
        context.getSharedPreferences("dontshow", 0).edit().putBoolean("arreglarSexos", false).commit();
        player("Ana", 'F', true);
        TragaperrasPrevia previa = launch(7, TragaperrasPrevia.class);
        // With only one ready player, starting shows a toast and starts nothing.
        click(previa, R.id.fab_right);
        assertEquals(context.getString(R.string.playerscreation_faltanjugadores2), ShadowToast.getTextOfLatestToast());

        player("Luis", 'M', true);
        previa = launch(7, TragaperrasPrevia.class);
        // Two ready players: the siguiente button starts the game and finishes the set-up screen.
        click(previa, R.id.playerscreation_siguiente);
        assertEquals(Tragaperras.class.getName(), next(previa));
        assertTrue(previa.isFinishing());

        // Now two women and one man are ready, so starting first asks about separating genders;
        // the negative button starts the game with separarGeneros set to true.
        player("Eva", 'F', true);
        previa = launch(7, TragaperrasPrevia.class);
        click(previa, R.id.fab_right);
        assertEquals(context.getString(R.string.retosapp_dialogprecachondamensaje), message());
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent game = shadowOf(previa).getNextStartedActivity();
        assertEquals(Tragaperras.class.getName(), game.getComponent().getClassName());
        assertTrue(game.getBooleanExtra("separarGeneros", false));
    }

    @Test
    public void previaHelpAndOwnItemsEntries() throws Exception {
        // Help shows a dialog, while the own-items menu entry and the add button each start the
        // editor; each next call takes its own intent.
        TragaperrasPrevia previa = launch(7, TragaperrasPrevia.class);
        shadowOf(previa).clickMenuItem(R.id.action_help);
        assertEquals(context.getString(R.string.tragaperras_help), message());
        shadowOf(previa).clickMenuItem(R.id.action_tusretos);
        assertEquals(CustomTragaperras.class.getName(), next(previa));
        click(previa, R.id.previaretos_anadirreto);
        assertEquals(CustomTragaperras.class.getName(), next(previa));
    }

    // ---------------------------------------------------------------- Tragaperras game

    @Test
    public void reelsStopAndTheTickGivesThePointToTheSender() throws Exception {
        // Pau is not ready, so Pau must never be the recipient and must end with 0 points.
        List<JugadorV34> all = Arrays.asList(player("Ana", 'F', true), player("Luis", 'M', true),
                player("Eva", 'F', true), player("Pau", 'M', false));
        Tragaperras game = Robolectric.buildActivity(Tragaperras.class).setup().get();
        pass(100);
        String sender = text(game, R.id.tragaperras_nombreemisor);
        assertTrue(array(R.array.tragaperras_acciones).contains(text(game, R.id.tragaperras_tv12)));
        assertTrue(array(R.array.tragaperras_partes).contains(text(game, R.id.tragaperras_tv22)));
        // Accept stays disabled while the reels spin.
        assertFalse(game.findViewById(R.id.tragaperras_aceptar).isEnabled());

        stopReels(game);
        String recipient = text(game, R.id.tragaperras_nombredestinatario);
        assertNotEquals(sender, recipient);
        assertNotEquals("Pau", recipient);
        assertTrue(game.findViewById(R.id.tragaperras_aceptar).isEnabled());
        Screens.save(game, "slots_tragaperras");

        click(game, R.id.tragaperras_aceptar);
        // Only the sender scores: if Ana sent, Ana has 1 and Luis, Eva and Pau have 0; accepting
        // then moves to a new sender and disables accept again.
        for (JugadorV34 p : all) assertEquals(p.getNombre().equals(sender) ? 1 : 0, slotPoints(p));
        assertNotEquals(sender, text(game, R.id.tragaperras_nombreemisor));
        assertFalse(game.findViewById(R.id.tragaperras_aceptar).isEnabled());

        stopReels(game);
        // Cancelling awards nothing, so the total over all players stays at the single point from
        // the accepted round.
        click(game, R.id.tragaperras_cancelar);
        int total = 0;
        for (JugadorV34 p : all) total += slotPoints(p);
        assertEquals(1, total);
    }

    @Test
    public void withTheRingerOnTheGameTurnsTheMusicFullyUp() throws Exception {
        player("Ana", 'F', true);
        player("Luis", 'M', true);
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // With the ringer volume at 3, not silent, building the game sets the music stream to its
        // maximum.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        Robolectric.buildActivity(Tragaperras.class).setup();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void timedModeCountsDownBeforeThePoint() throws Exception {
        JugadorV34 ana = player("Ana", 'F', true), luis = player("Luis", 'M', true);
        Tragaperras game = Robolectric.buildActivity(Tragaperras.class).setup().get();
        // The menu is built before any round so the alarm item can be selected later.
        Menu menu = menuOf(game);
        stopReels(game);
        // The first selection, made once the reels have stopped, is checked only by its toast; the
        // round is then cancelled and the option chosen again before the next stop.
        game.onOptionsItemSelected(menu.findItem(R.id.action_alarm));
        assertEquals(context.getString(R.string.tragaperras_actionbar_counter), ShadowToast.getTextOfLatestToast());
        click(game, R.id.tragaperras_cancelar);

        game.onOptionsItemSelected(menu.findItem(R.id.action_alarm));
        stopReels(game);
        click(game, R.id.tragaperras_aceptar);
        // In timed mode, accept shows the counter instead of scoring, and the counter's button is
        // hidden while it runs.
        assertEquals(View.VISIBLE, game.findViewById(R.id.rl_counter).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.bt_counter).getVisibility());
        assertEquals(0, slotPoints(ana) + slotPoints(luis));
        // Six seconds of clock bring the counter to 0; only pressing the counter's button then
        // hides it and gives the point.
        pass(6000);
        assertEquals("0", text(game, R.id.tv_counter));
        click(game, R.id.bt_counter);
        assertEquals(View.GONE, game.findViewById(R.id.rl_counter).getVisibility());
        assertEquals(1, slotPoints(ana) + slotPoints(luis));
    }

    @Test
    public void separateGendersStopsTheLastReelOnTheOtherSex() throws Exception {
        player("Ana", 'F', true);
        player("Eva", 'F', true);
        player("Luis", 'M', true);
        Intent intent = new Intent(context, Tragaperras.class).putExtra("separarGeneros", true);
        Tragaperras game = Robolectric.buildActivity(Tragaperras.class, intent).setup().get();
        // The sender is chosen by the game, so three rounds cover more cases; Luis is the only
        // man, so if Luis sends the recipient must be a woman, and if a woman sends the recipient
        // must be Luis.
        for (int round = 0; round < 3; round++) {
            boolean senderIsLuis = text(game, R.id.tragaperras_nombreemisor).equals("Luis");
            stopReels(game);
            assertEquals(senderIsLuis, !text(game, R.id.tragaperras_nombredestinatario).equals("Luis"));
            click(game, R.id.tragaperras_cancelar);
        }
    }

    @Test
    public void gameMenuOpensOwnItemsAndHelp() throws Exception {
        player("Ana", 'F', true);
        player("Luis", 'M', true);
        Tragaperras game = Robolectric.buildActivity(Tragaperras.class).setup().get();
        // The settings entry opens the own-items editor.
        shadowOf(game).clickMenuItem(R.id.action_settings);
        assertEquals(CustomTragaperras.class.getName(), next(game));
        shadowOf(game).clickMenuItem(R.id.action_help);
        assertEquals(context.getString(R.string.tragaperras_help), message());
    }

    // ---------------------------------------------------------------- Own slot items

    @Test
    public void ownItemsAreAddedBehindThePointsGateAndOnlyTheyCanBeDeletedLater() throws Exception {
        // Starts with no reward points: one action and one body part are added, stored with
        // original = 0 and type 0 or 1, and the points stay at 0.
        CustomTragaperras editor = Robolectric.buildActivity(CustomTragaperras.class).setup().get();
        ((EditText) editor.findViewById(R.id.customtragaperras_et1)).setText("Pellizca");
        click(editor, R.id.customtragaperras_ib1);
        ((EditText) editor.findViewById(R.id.customtragaperras_et2)).setText("la rodilla");
        click(editor, R.id.customtragaperras_ib2);
        assertEquals(0, RewardPersistence.getPoints(editor));
        assertEquals("[Pellizca]", slotTexts("type = 0 AND original = 0").toString());
        assertEquals("[la rodilla]", slotTexts("type = 1 AND original = 0").toString());
        ((EditText) editor.findViewById(R.id.customtragaperras_et1)).setText("Besa");
        click(editor, R.id.customtragaperras_ib1);
        // A third addition is blocked by the premium-or-video dialog instead of being stored.
        assertEquals(context.getString(R.string.ask_for_premium_or_video_message), message());
        Screens.save(editor, "slots_customtragaperras");

        // Reopened, the own item can still be deleted in edit mode; a shipped one cannot.
        editor = Robolectric.buildActivity(CustomTragaperras.class).setup().get();
        // The discard entry switches the editor into edit mode, which the changed title shows.
        shadowOf(editor).clickMenuItem(R.id.action_discard);
        assertEquals(context.getString(R.string.customtragaperras_titulo1), text(editor, R.id.customtragaperras_tv1));
        // The index of the last row is taken before deleting; that row is the own action added
        // above, while row 0 is a shipped one and only shows a refusal.
        int last = ((ListView) editor.findViewById(R.id.customtragaperras_lv1)).getAdapter().getCount() - 1;
        row(editor, R.id.customtragaperras_lv1, 0).findViewById(R.id.adapter_playerscreation_rl).performClick();
        assertEquals(context.getString(R.string.customtragaperras_nooriginales), message());
        row(editor, R.id.customtragaperras_lv1, last).findViewById(R.id.adapter_playerscreation_rl).performClick();
        // After deleting the own action, only the own body part remains, and the type 0 rows again
        // equal the shipped action array.
        assertEquals("[la rodilla]", slotTexts("original = 0").toString());
        assertEquals(array(R.array.tragaperras_acciones), slotTexts("type = 0"));
    }

    @Test
    public void atLeastThreeItemsStayCheckedAndOnlyCheckedOnesSpin() throws Exception {
        CustomTragaperras editor = Robolectric.buildActivity(CustomTragaperras.class).setup().get();
        // Tapping every shipped body part unchecks them one by one until only three stay checked;
        // the next tap shows the minimum-three message instead.
        int seeds = array(R.array.tragaperras_partes).size();
        for (int i = 0; i < seeds; i++) {
            row(editor, R.id.customtragaperras_lv2, i).findViewById(R.id.adapter_playerscreation_rl).performClick();
        }
        assertEquals(context.getString(R.string.customtragaperras_minimo3), message());
        List<String> checked = slotTexts("type = 1 AND checked = 1");
        assertEquals(3, checked.size());

        player("Ana", 'F', true);
        player("Luis", 'M', true);
        Tragaperras game = Robolectric.buildActivity(Tragaperras.class).setup().get();
        // The game builds its second reel only from checked body parts, so its names equal the
        // three left checked.
        assertEquals(new java.util.HashSet<>(checked), new java.util.HashSet<>(game.group2Names));
        assertEquals(3, game.group2Names.size());
    }

    /**
     * The where clause is pasted into the SQL as given; ordering by _id keeps insertion order, so
     * the toString comparisons are stable; the cursor is closed before returning.
     */
    private List<String> slotTexts(String where) {
        Cursor c = GameDatabase.getInstance(context).getReadableDatabase()
                .rawQuery("SELECT test FROM tragaperras WHERE " + where + " ORDER BY _id", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) rows.add(c.getString(0));
        c.close();
        return rows;
    }

    // ---------------------------------------------------------------- Camarero

    @Test
    public void waiterListShowsSortedCardsAndATapOpensThatCard() throws Exception {
        // Game id 12 opens the waiter list, titled by its own string.
        AppCamarero list = launch(12, AppCamarero.class);
        assertEquals(context.getString(R.string.Camarero_que), list.getTitle().toString());
        List<String> titles = new ArrayList<>(array(R.array.tituloscam));
        // The list shows the card titles sorted alphabetically, so it is compared with a sorted
        // copy.
        java.util.Collections.sort(titles);
        ListView view = (ListView) list.findViewById(R.id.mainListView);
        for (int i = 0; i < titles.size(); i++) assertEquals(titles.get(i), view.getAdapter().getItem(i));
        assertTrue(((ImageView) row(list, R.id.mainListView, 0).findViewById(R.id.civ_avatar)).getDrawable() != null);
        Screens.save(list, "slots_appcamarero");

        // The tap sends the sorted list position, here 1; the card's text is checked against the
        // unsorted arrays through that title's original index.
        view.performItemClick(null, 1, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(1, intent.getIntExtra("frasePosition", -1));
        DialogCamarero card = Robolectric.buildActivity(DialogCamarero.class, intent).setup().get();
        int index = array(R.array.tituloscam).indexOf(titles.get(1));
        assertEquals(array(R.array.textoscam).get(index), text(card, R.id.tv1_cam));
        Screens.save(card, "slots_dialogcamarero");

        shadowOf(list).clickMenuItem(R.id.action_help);
        // Help starts an activity with gameToOpen 506; the about entry shows a dialog.
        assertEquals(506, shadowOf(list).getNextStartedActivity().getIntExtra("gameToOpen", 0));
        shadowOf(list).clickMenuItem(R.id.action_about);
        assertEquals(context.getString(R.string.agradecimientos_camarero_texto), message());
    }

    @Test
    public void waiterCardWrapsAroundBothWaysAndShares() throws Exception {
        List<String> titles = new ArrayList<>(array(R.array.tituloscam));
        java.util.Collections.sort(titles);
        List<String> texts = new ArrayList<>();
        // Builds the card texts in sorted-title order, the order the card steps through.
        for (String t : titles) texts.add(array(R.array.textoscam).get(array(R.array.tituloscam).indexOf(t)));
        Intent intent = new Intent(context, DialogCamarero.class).putExtra("frasePosition", 0);
        DialogCamarero card = Robolectric.buildActivity(DialogCamarero.class, intent).setup().get();

        // Left from position 0 wraps to the last text, and right from the last wraps back to
        // position 0.
        click(card, R.id.fab_left);
        assertEquals(texts.get(texts.size() - 1), text(card, R.id.tv1_cam));
        click(card, R.id.fab_right);
        assertEquals(texts.get(0), text(card, R.id.tv1_cam));
        click(card, R.id.fab_right);
        assertEquals(texts.get(1), text(card, R.id.tv1_cam));

        // The share intent carries the actual send intent in EXTRA_INTENT, as a chooser does, with
        // the current card's text in EXTRA_TEXT.
        shadowOf(card).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(card).getNextStartedActivity();
        assertEquals(texts.get(1), share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(card).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(card).getNextStartedActivity();
        // Help from the card starts CategoriasI2TIActivity with gameToOpen 506, the same value the
        // list uses.
        assertEquals(CategoriasI2TIActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(506, help.getIntExtra("gameToOpen", 0));
    }
}
