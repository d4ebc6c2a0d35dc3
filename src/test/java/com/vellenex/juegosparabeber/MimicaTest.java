/*
 * Drives the Mimica screens under Robolectric: the set-up screen reached through the game list
 * with id 6, the AppMimica game built from an intent that carries the quick-game extras, the
 * settings screen, and the group and phrase editors. Before each test the GameDatabase singleton
 * is dropped, so the database a test sees holds no rows left by another test. The local helpers
 * fire long-clicks, dialog buttons and popup-menu items directly. pass() advances the main looper
 * so that turn timers and posted work run. Tests check stored rows, toasts, started intents and
 * the text on screen.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.data.MimicGroup;
import com.vellenex.juegosparabeber.data.MimicPhrase;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;
import com.vellenex.juegosparabeber.preferences.PrefMimica;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static com.vellenex.juegosparabeber.Host.db;
import static com.vellenex.juegosparabeber.Host.find;
import static com.vellenex.juegosparabeber.Host.gameList;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.next;
import static com.vellenex.juegosparabeber.Host.pass;
import static com.vellenex.juegosparabeber.Host.resetDatabase;
import static com.vellenex.juegosparabeber.Host.rowPopupMenu;
import static com.vellenex.juegosparabeber.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Mimica (launchGame id 6): set-up, game, settings, groups and phrases. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MimicaTest {

    /**
     * Runs before every test. Counts such as n in the editor tests and the seen flags in the turn
     * test depend on starting from the app's initial rows rather than on whatever an earlier test
     * wrote.
     */
    @Before
    public void freshDatabase() throws Exception {
        resetDatabase();
    }

    /**
     * Reaching the screen through Host.gameList(6) starts it exactly as the game list would.
     * next(…, type) also fails the test if launchGame(6) started some other class.
     */
    private static MimicaPrevia launchPrevia() {
        return next(gameList(6), MimicaPrevia.class);
    }

    /**
     * Skips the set-up screen and hands AppMimica the two extras the quick-game button sets.
     * quickGameStartsTheGame… asserts that button produces these same keys.
     */
    private static AppMimica quickGame(boolean teams, int players) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppMimica.class)
                .putExtra("porEquipos", teams).putExtra("numJugadoresPartidaRapida", players);
        return Robolectric.buildActivity(AppMimica.class, intent).setup().get();
    }

    /** Long-press row {@code pos}, type {@code name} in the options dialog and rename. */
    private static void rename(ListView list, int pos, String name) {
        // Calls the long-click listener with a null view, which is enough for this screen. The
        // options dialog it opens is then the latest dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
        AlertDialog dialog = (AlertDialog) latest();
        // The name field is found by type under the dialog's decor view, because the test has no
        // id for it.
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Long-press row {@code pos} and tap remove twice. */
    private static void remove(ListView list, int pos) {
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, 0);
        AlertDialog dialog = (AlertDialog) latest();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button is pressed a second time on the same dialog object. The group test
        // depends on the row being gone after this pair of presses.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
    }

    /** Picks an item of the popup menu that a player row's overflow icon opens. */
    private static void pick(ListView list, int pos, int itemId) throws Exception {
        // Each call builds a fresh row view (null convertView). The PopupMenu is pulled from the
        // overflow icon's listener and its item is fired without the menu ever showing.
        rowPopupMenu(list.getAdapter().getView(pos, null, list)).getMenu().performIdentifierAction(itemId, 0);
    }

    /**
     * Unlike Host.addPlayer, this picks the sex with RadioGroup.check(sexo_rb1), always takes
     * avatar 3 and does not idle the looper.
     */
    private static void addPlayer(MimicaPrevia previa, String name) {
        previa.findViewById(R.id.playerscreation_anadir).performClick();
        Dialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.et_nombre)).setText(name);
        // The name is confirmed before the sex is picked; the avatar click comes last and is the
        // step that finishes the dialog.
        dialog.findViewById(R.id.retos_bt_nombre).performClick();
        ((RadioGroup) dialog.findViewById(R.id.rg_parent)).check(R.id.sexo_rb1);
        ((GridView) dialog.findViewById(R.id.gv_personajes)).performItemClick(null, 3, 3);
    }

    @Test
    public void quickGameStartsTheGameWithTheChosenPlayersAndTeams() throws Exception {
        MimicaPrevia previa = launchPrevia();
        // The game-type dialog opens by itself when the set-up screen starts, so the latest dialog
        // is that one.
        Dialog type = latest();
        type.findViewById(R.id.retos_tipojuego_rapida).performClick();
        ((SeekBar) type.findViewById(R.id.sb_numjugadores)).setProgress(2);
        type.findViewById(R.id.bt_jugar).performClick();

        Intent intent = shadowOf(previa).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra("porEquipos", false));
        // A seek-bar progress of 2 gives 6 in the extra. With teams on, the game splits these 6
        // players 3 red / 3 blue and plays 6 turns.
        assertEquals(6, intent.getIntExtra("numJugadoresPartidaRapida", 0));
        AppMimica game = Robolectric.buildActivity(AppMimica.class, intent).setup().get();
        assertEquals(3, game.redTeam.size());
        assertEquals(3, game.blueTeam.size());
        assertEquals(6, game.totalTurns);
        // Quick-game players have no stored names; they are shown as "Jugador N", and turn one
        // belongs to Jugador 1.
        assertEquals("Jugador 1", text(game, R.id.tv_nombre));
        Screens.save(previa, "mimica_previa_quick");
    }

    @Test
    public void playersReadyTeamsAndModeDecideTheStart() throws Exception {
        MimicaPrevia previa = launchPrevia();
        latest().findViewById(R.id.retos_tipojuego_personalizada).performClick();
        for (String name : new String[] {"Ana", "Luis", "Eva", "Juan", "Sara"}) addPlayer(previa, name);
        ListView list = (ListView) previa.findViewById(R.id.playerscreation_listview);
        assertEquals(5, list.getAdapter().getCount());

        // tap Sara's row: not ready; blue Ana+Eva, red Luis+Juan
        list.getAdapter().getView(4, null, list).findViewById(R.id.adapter_playerscreation_rl).performClick();
        // loadPlayers returns players in the order they were added, so index 4 is Sara.
        assertFalse(JugadorV34.loadPlayers(previa).get(4).isReadyToPlay());
        // With teams on and no quick-game extra, the game builds its teams from the 4 ready stored
        // players: 2 blue, 2 red.
        previa.findViewById(R.id.fab_right).performClick();
        Intent teams = shadowOf(previa).getNextStartedActivity();
        assertTrue(teams.getBooleanExtra("porEquipos", false));
        assertFalse(teams.hasExtra("numJugadoresPartidaRapida"));
        AppMimica game = Robolectric.buildActivity(AppMimica.class, teams).setup().get();
        assertEquals(2, game.blueTeam.size());
        assertEquals(2, game.redTeam.size());

        // edit Sara, then Ana's red flag: blue has one player left, so the game does not start
        pick(list, 4, R.id.action_edit);
        Dialog edit = latest();
        ((EditText) edit.findViewById(R.id.et_nombre)).setText("Sara G");
        ((GridView) edit.findViewById(R.id.gv_personajes)).performItemClick(null, 5, 5);
        assertEquals("Sara G", JugadorV34.loadPlayers(previa).get(4).getNombre());
        // Team 2 is red, so blue keeps only Eva. The siguiente button then refuses to start and
        // shows the two-per-team toast.
        list.getAdapter().getView(0, null, list).findViewById(R.id.iv_flag_red).performClick();
        assertEquals(2, JugadorV34.loadPlayers(previa).get(0).getTeam());
        Screens.save(previa, "mimica_previa_teams");
        previa.findViewById(R.id.playerscreation_siguiente).performClick();
        assertNull(shadowOf(previa).getNextStartedActivity());
        assertEquals(previa.getString(R.string.two_players_in_each_team_min), ShadowToast.getTextOfLatestToast());

        // remove Juan; one by one, 3 ready players are enough
        pick(list, 3, R.id.action_remove);
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // pass(0) runs the removal work the confirm button posted, so the stored count drops from
        // 5 to 4.
        pass(0);
        assertEquals(4, JugadorV34.loadPlayers(previa).size());
        // Switching to one-by-one lifts the team rule. Ana, Luis and Eva are ready (Sara is not),
        // which is enough to start with porEquipos false.
        previa.findViewById(R.id.previaretos_teams).performClick();
        previa.findViewById(R.id.fab_right).performClick();
        assertFalse(shadowOf(previa).getNextStartedActivity().getBooleanExtra("porEquipos", true));
        Screens.save(previa, "mimica_previa");
    }

    @Test
    public void teamFlagDoesNotReadyAPlayerBeyondTwentyFive() {
        // Players 1 to 25 are stored as ready and player 26 as not ready, so the list opens at the
        // ready limit.
        for (int i = 1; i <= 26; i++) {
            JugadorV34 player = new JugadorV34(RuntimeEnvironment.getApplication(), 0, "Jugador " + i, 'M');
            player.setReadyToPlay(i <= 25);
            JugadorV34.saveJugador(RuntimeEnvironment.getApplication(), player);
        }
        MimicaPrevia previa = launchPrevia();
        ListView list = (ListView) previa.findViewById(R.id.playerscreation_listview);
        // Tapping a team flag on row 25 (the 26th player) would normally ready that player, but
        // with 25 already ready the player stays not ready and the ready count stays at 25.
        list.getAdapter().getView(25, null, list).findViewById(R.id.iv_flag_red).performClick();

        List<JugadorV34> players = JugadorV34.loadPlayers(previa);
        assertFalse(players.get(25).isReadyToPlay());
        assertEquals(25, JugadorV34.loadPlayersReady(previa).size());
    }

    @Test
    public void turnScoresCorrectAndSkipsUpToTheLimitThenShowsTheRanking() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("prefsmimica_fails", "1").commit();
        AppMimica game = quickGame(false, 2);
        ImageView correct = (ImageView) game.findViewById(R.id.iv_acierto);
        ImageView skip = (ImageView) game.findViewById(R.id.iv_saltar);
        List<String> shown = new ArrayList<>();

        // Trace: this click shows phrase 0; the next correct click scores phrase 0 and shows
        // phrase 1; the skip passes phrase 1 and shows phrase 2. Jugador 1 ends with 1 correct and
        // 1 skipped.
        correct.performClick(); // starts the turn
        shown.add(text(game, R.id.tv_frase));
        correct.performClick();
        shown.add(text(game, R.id.tv_frase));
        skip.performClick();
        shown.add(text(game, R.id.tv_frase));
        assertFalse(skip.isClickable());
        Screens.save(game, "mimica_game");

        // 61 s outlasts the default one-minute turn (the settings test shows "1" means 60 s and
        // "2" gives 120), so the turn passes to Jugador 2.
        pass(61000);
        assertEquals("Jugador 2", text(game, R.id.tv_nombre));
        correct.performClick();
        shown.add(text(game, R.id.tv_frase));
        pass(61000);

        // Jugador 2's turn starts with phrase 3 and ends with no score. With both players done,
        // the ranking dialog opens, and Jugador 1 leads with 1 correct.
        Dialog over = latest();
        ListView ranking = (ListView) over.findViewById(R.id.listview);
        AppMimica.Player first = (AppMimica.Player) ranking.getAdapter().getItem(0);
        assertEquals("Jugador 1", first.getName());
        assertEquals(1, first.getCorrectCount());
        assertEquals(1, first.getSkippedCount());
        ranking.getAdapter().getView(0, null, ranking).findViewById(R.id.adapterranking_lista).performClick();
        String details = ((TextView) latest().findViewById(android.R.id.message)).getText().toString();
        // The player's detail lists both the correct phrase (0) and the skipped one (1), each
        // prefixed with "-".
        assertTrue(details.contains("-" + shown.get(0)) && details.contains("-" + shown.get(1)));

        // the phrases played are the ones marked as seen
        SQLiteDatabase db = GameDatabase.getInstance(game).getReadableDatabase();
        Set<String> seen = new HashSet<>();
        Cursor c = db.rawQuery("SELECT frase FROM frasesMimica WHERE vista = 1", null);
        while (c.moveToNext()) seen.add(c.getString(0));
        c.close();
        // Every phrase shown is flagged vista = 1, including phrases 2 and 3, which were shown but
        // never scored.
        assertEquals(new HashSet<>(shown), seen);
    }

    @Test
    public void settingsScreenReachesTheGame() throws Exception {
        // Opening the set-up screen is what stores the default time "1". Without it, the
        // preference assertion below would read null.
        MimicaPrevia previa = launchPrevia(); // writes the defaults
        shadowOf(previa).clickMenuItem(R.id.action_settings);
        PrefMimica settings = next(previa, PrefMimica.class);
        @SuppressWarnings("deprecation")
        ListPreference time = (ListPreference) settings.findPreference("prefsmimica_time");
        assertEquals("1", PreferenceManager.getDefaultSharedPreferences(previa).getString("prefsmimica_time", null));
        assertEquals("1 minuto", time.getSummary().toString());
        time.setValue("2");
        Screens.save(settings, "mimica_settings");

        AppMimica game = quickGame(false, 3);
        // The value "2" stored through the ListPreference is read by the next game as 120 seconds.
        // After 61 s it is therefore still Jugador 1's turn.
        assertEquals(120, game.gameSeconds);
        game.findViewById(R.id.iv_acierto).performClick();
        pass(61000);
        assertEquals("Jugador 1", text(game, R.id.tv_nombre));
    }

    @Test
    public void noActivePhrasesOffersTheGroups() {
        db()
                .execSQL("UPDATE gruposFrasesMimica SET grupoActivo = 0");
        AppMimica game = quickGame(false, 3);
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button finishes the game and starts the group editor. pass(0) lets posted
        // work run before the checks.
        pass(0);
        assertTrue(game.isFinishing());
        next(game, CustomMimicaGrupos.class);
    }

    @Test
    public void groupsToggleAddRenameRemove() throws Exception {
        MimicaPrevia previa = launchPrevia();
        previa.findViewById(R.id.previaretos_anadirreto).performClick();
        CustomMimicaGrupos screen = next(previa, CustomMimicaGrupos.class);
        SQLiteDatabase db = screen.database;
        ListView list = (ListView) screen.findViewById(R.id.lv);
        int n = list.getAdapter().getCount();
        MimicGroup first = (MimicGroup) list.getAdapter().getItem(0);

        // A plain tap on a row toggles that group. The first group starts active and is read back
        // as inactive.
        list.performItemClick(null, 0, 0);
        assertFalse(MimicGroup.isGroupActive(db, first.getId()));

        ((EditText) screen.findViewById(R.id.et_nombregrupo)).setText("Bares");
        screen.findViewById(R.id.iv_addgroup).performClick();
        assertEquals(n + 1, list.getAdapter().getCount());
        // A new group is appended after the n existing ones, marked custom and active.
        MimicGroup added = (MimicGroup) list.getAdapter().getItem(n);
        assertTrue(added.isCustom() && added.isActive());

        rename(list, n, "Discotecas");
        assertEquals("Discotecas", MimicGroup.getGroupName(db, added.getId()));
        remove(list, n);
        assertEquals(n, list.getAdapter().getCount());
        // Once removed, the group's id gives an empty name rather than an error.
        assertEquals("", MimicGroup.getGroupName(db, added.getId()));
        Screens.save(screen, "mimica_groups");
    }

    @Test
    public void phrasesToggleAddBehindThePointsRenameRemove() throws Exception {
        CustomMimicaGrupos groups = Robolectric.buildActivity(CustomMimicaGrupos.class).setup().get();
        ListView groupList = (ListView) groups.findViewById(R.id.lv);
        int groupId = ((MimicGroup) groupList.getAdapter().getItem(0)).getId();
        // The eye icon on a group row opens that group's phrase editor.
        groupList.getAdapter().getView(0, null, groupList).findViewById(R.id.iv_eye).performClick();
        CustomMimicaFrases screen = next(groups, CustomMimicaFrases.class);
        SQLiteDatabase db = screen.database;
        ListView list = (ListView) screen.findViewById(R.id.lv);
        int n = list.getAdapter().getCount();

        // Tapping a phrase toggles it. Long-pressing a phrase that ships with the app only shows
        // the discover_first_to_edit toast, and no options dialog opens.
        list.performItemClick(null, 0, 0);
        assertFalse(MimicPhrase.findByGroup(db, groupId).get(0).isActive());
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(screen.getString(R.string.discover_first_to_edit), ShadowToast.getTextOfLatestToast());

        EditText input = (EditText) screen.findViewById(R.id.et_nombregrupo);
        for (String phrase : new String[] {"Un camarero", "Una foto", "Un brindis"}) {
            input.setText(phrase);
            screen.findViewById(R.id.iv_addgroup).performClick();
        }
        // two free points: the third phrase is refused
        assertEquals(n + 2, list.getAdapter().getCount());
        // Each accepted phrase costs one point. Two adds spend the starting points down to 0, so
        // the third is refused and its text stays in the input.
        assertEquals(0, RewardPersistence.getPoints(screen));
        assertEquals("Un brindis", input.getText().toString());

        rename(list, n, "Un camarero serio");
        assertEquals("Un camarero serio", MimicPhrase.findByGroup(db, groupId).get(n).getText());
        // The added phrases sit at indexes n and n+1 of the group; removing n+1 leaves n+1
        // phrases.
        remove(list, n + 1);
        assertEquals(n + 1, MimicPhrase.findByGroup(db, groupId).size());
        Screens.save(screen, "mimica_phrases");
    }
}
