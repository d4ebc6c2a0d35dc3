/*
 * Robolectric tests that drive the Retos game through its screens: the set-up activity
 * RetosPrevia, the game activity RetosApp2, the PrefRetosApp settings and the CustomRetos editor
 * for own dares. Each test starts from a reset database and either follows the game list into
 * RetosPrevia or builds RetosApp2 directly with quickGame, which first commits the preferences the
 * set-up screen would leave. Dialogs are reached through the Host helpers (latest, press,
 * pickItem), and queued work is run with idle or pass. Results are read back from stored players,
 * shared preferences, database rows and view text.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.vellenex.juegosparabeber.classes.PhraseRecord;
import com.vellenex.juegosparabeber.data.GameDao;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;
import com.vellenex.juegosparabeber.preferences.PrefRetosApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.vellenex.juegosparabeber.Host.addPlayer;
import static com.vellenex.juegosparabeber.Host.db;
import static com.vellenex.juegosparabeber.Host.gameList;
import static com.vellenex.juegosparabeber.Host.idle;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.next;
import static com.vellenex.juegosparabeber.Host.pass;
import static com.vellenex.juegosparabeber.Host.pickItem;
import static com.vellenex.juegosparabeber.Host.press;
import static com.vellenex.juegosparabeber.Host.resetDatabase;
import static com.vellenex.juegosparabeber.Host.row;
import static com.vellenex.juegosparabeber.Host.rowMenu;
import static com.vellenex.juegosparabeber.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Retos (launchGame id 1): set-up, game, settings and own dares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RetosTest {

    /**
     * Application context of the current test, taken again in freshDatabase after the reset so it
     * points at this test's application.
     */
    private Context context;

    /**
     * Runs before every test, so players, preferences and database edits made by one test never
     * reach the next.
     */
    @Before
    public void freshDatabase() throws Exception {
        // The helper is a process-wide singleton; each test has its own application and files.
        resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Gives a root view an EXACTLY sized 480 by 800 measure and lays it out at the origin, then
     * idles the main looper so posted work runs; callers use it before reading pager fragments or
     * clicking dialog buttons that need a laid-out window.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        idle();
    }

    /**
     * Follows the activity the game list starts for game id 1; the game-type dialog that
     * RetosPrevia shows on start is then what latest() returns.
     */
    private RetosPrevia openPrevia() {
        return next(gameList(1), RetosPrevia.class);
    }

    /** Starts a quick game the way RetosPrevia leaves it, with only the given outcome weighted. */
    private RetosApp2 quickGame(int players, int goal, String weighted) {
        // The set-up values go under ListaJugRetos, and commit writes them synchronously so
        // RetosApp2 can read them when setup() creates it below.
        context.getSharedPreferences("ListaJugRetos", 0).edit().putString("retosPremio", "Camarero")
                .putBoolean("partidaRapida", true).putInt("limitePuntos", goal)
                .putInt("jugadoresPartidaRapida", players).commit();
        // Outcome weights live in the default preferences, separate from the set-up file above.
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Every weight key gets "0" except the chosen one, which gets "3", the value the settings
        // list shows as "Mucho"; with weighted "prefretos_porcentaje_duelos", for example, duels
        // get "3" and retos, eventos and minijuegos get "0".
        for (String key : PrefRetosApp.prefKeys) {
            prefs.putString(key, key.equals(weighted) ? "3" : "0");
        }
        prefs.commit();
        // lugarJuego 0 is what RetosPrevia passes when the street is chosen, as
        // previaQuickGameStartsTheGameInTheStreet checks.
        Intent intent = new Intent(context, RetosApp2.class).putExtra("lugarJuego", 0);
        // setup() drives the activity through create, start and resume, so the game has read the
        // preferences before this returns.
        return Robolectric.buildActivity(RetosApp2.class, intent).setup().get();
    }

    /** Only easy dares (+2) stay available, so every accepted dare gives the same points. */
    private void onlyEasyDares() {
        // Rows with Tipo 0, and any Tipo above 4, keep their Disponible value; the game tests then
        // expect every dare to read "Reto fácil" and give 2 points.
        db()
                .execSQL("UPDATE FrasesTdR SET Disponible = 0 WHERE Tipo BETWEEN 1 AND 4");
    }

    /**
     * Spins, takes the dare, answers yes and confirms, which gives the current player 2 points and
     * passes the turn; it needs onlyEasyDares and a game weighted to retos.
     */
    private static void playEasyDare(RetosApp2 game) {
        game.findViewById(R.id.retosapp2_ib_detentragaperras).performClick();
        game.findViewById(R.id.retos_btreto).performClick();
        game.findViewById(R.id.retos2_retosindiv_si).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void previaAddsPlayersAndStartsACustomGameAtHome() throws Exception {
        RetosPrevia previa = openPrevia();
        // Picks the custom game type in the type dialog, so players are entered by hand rather
        // than generated.
        latest().findViewById(R.id.retos_tipojuego_personalizada).performClick();
        // The player added with sexo_rb1 is stored as 'F', and avatar position 3 is stored as the
        // image AppUtils.challengeImages[3].
        addPlayer(previa, "Ana", R.id.sexo_rb1, 3);
        addPlayer(previa, "Luis", R.id.sexo_rb0, 5);

        List<JugadorV34> saved = JugadorV34.loadPlayers(context);
        assertEquals(2, saved.size());
        assertEquals('F', saved.get(0).getSexo());
        assertEquals(AppUtils.challengeImages[3].intValue(), saved.get(0).getAvatarID());
        // New players are ready as soon as they are added, so the title counts both.
        assertEquals("Listos: 2 de 2", previa.getSupportActionBar().getTitle().toString());
        Screens.save(previa, "retos_previa");

        // A tapped row is no longer ready, and one ready player cannot start.
        row(previa, R.id.playerscreation_listview, 1).findViewById(R.id.adapter_playerscreation_rl).performClick();
        assertEquals("Listos: 1 de 2", previa.getSupportActionBar().getTitle().toString());
        previa.findViewById(R.id.playerscreation_siguiente).performClick();
        assertEquals("Hacen falta 2 jugadores listos", ShadowToast.getTextOfLatestToast());
        // A second tap makes the player ready again, so the start below can go on.
        row(previa, R.id.playerscreation_listview, 1).findViewById(R.id.adapter_playerscreation_rl).performClick();

        previa.findViewById(R.id.playerscreation_siguiente).performClick();
        Dialog prizes = latest();
        // One tap on next shows the prize Camarero, which is chosen and later found stored under
        // retosPremio.
        prizes.findViewById(R.id.dialogpremios_next).performClick();
        assertEquals("Camarero", ((TextView) prizes.findViewById(R.id.dialogpremios_tvpremio)).getText().toString());
        prizes.findViewById(R.id.dialogpremios_btelegir).performClick();
        idle();
        press(DialogInterface.BUTTON_NEGATIVE); // no erotic dares
        pickItem(0); // Casa

        // Choosing Casa gives lugarJuego 1, unlike the street's 0; a custom game stores
        // partidaRapida false, and RetosPrevia finishes once the game starts.
        Intent game = shadowOf(previa).getNextStartedActivity();
        assertEquals(RetosApp2.class.getName(), game.getComponent().getClassName());
        assertEquals(1, game.getIntExtra("lugarJuego", -1));
        SharedPreferences setup = context.getSharedPreferences("ListaJugRetos", 0);
        assertEquals("Camarero", setup.getString("retosPremio", ""));
        assertFalse(setup.getBoolean("partidaRapida", true));
        assertTrue(previa.isFinishing());
    }

    @Test
    public void previaEditsAndRemovesPlayers() throws Exception {
        RetosPrevia previa = openPrevia();
        // The type dialog is dismissed so that later dialogs are the ones latest() returns.
        latest().dismiss();
        addPlayer(previa, "Ana", R.id.sexo_rb1, 0);
        addPlayer(previa, "Luis", R.id.sexo_rb0, 1);

        rowMenu(row(previa, R.id.playerscreation_listview, 0), R.id.action_edit);
        Dialog edit = latest();
        ((EditText) edit.findViewById(R.id.et_nombre)).setText("Anabel");
        ((GridView) edit.findViewById(R.id.gv_personajes)).performItemClick(null, 7, 0);
        // The edit dialog is never confirmed: the new name and grid position 7 must be in storage
        // straight after typing and the item click.
        assertEquals("Anabel", JugadorV34.loadPlayers(context).get(0).getNombre());
        assertEquals(7, JugadorV34.loadPlayers(context).get(0).getPositionAvatar());

        rowMenu(row(previa, R.id.playerscreation_listview, 1), R.id.action_remove);
        // Removal waits for the positive button of a confirmation dialog; the title then counts
        // only the remaining player.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, JugadorV34.loadPlayers(context).size());
        assertEquals("Listos: 1 de 1", previa.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void previaEditOfAPlayerStoredAsZChecksNoSexAndKeepsIt() throws Exception {
        // A player stored with sex 'Z' matches neither radio button.
        JugadorV34.saveJugador(context, new JugadorV34(context, 2, "Alex", 'Z'));
        RetosPrevia previa = openPrevia();
        latest().dismiss();

        rowMenu(row(previa, R.id.playerscreation_listview, 0), R.id.action_edit);
        Dialog edit = latest();
        // -1 is what RadioGroup returns when no button is checked.
        assertEquals(-1, ((RadioGroup) edit.findViewById(R.id.rg_parent)).getCheckedRadioButtonId());
        edit.cancel();
        idle();
        // Cancelling the dialog leaves the stored 'Z' as it was.
        assertEquals('Z', JugadorV34.loadPlayers(context).get(0).getSexo());
    }

    @Test
    public void previaQuickGameStartsTheGameInTheStreet() {
        RetosPrevia previa = openPrevia();
        Dialog type = latest();
        type.findViewById(R.id.retos_tipojuego_rapida).performClick();
        EditText count = (EditText) type.findViewById(R.id.retos_tipojuego_jugadores);
        // 30 lies outside the accepted range, so OK only shows the toast and nothing starts.
        count.setText("30");
        type.findViewById(R.id.retos_tipojuego_ok).performClick();
        assertEquals("Escribe un número de 2 a 25", ShadowToast.getTextOfLatestToast());
        count.setText("4");
        type.findViewById(R.id.retos_tipojuego_ok).performClick();
        idle();
        pickItem(2); // Calle: any-place dares only, not the home ones

        Intent intent = shadowOf(previa).getNextStartedActivity();
        assertEquals(0, intent.getIntExtra("lugarJuego", -1));
        SharedPreferences setup = context.getSharedPreferences("ListaJugRetos", 0);
        assertTrue(setup.getBoolean("partidaRapida", false));
        assertEquals(4, setup.getInt("jugadoresPartidaRapida", 0));
        // A quick game stores a point goal of 25 although none was typed.
        assertEquals(25, setup.getInt("limitePuntos", 0));

        // The game is built from the same intent RetosPrevia started, so it reads the stored
        // four-player quick game and names the players Jugador 1 to Jugador 4.
        RetosApp2 game = Robolectric.buildActivity(RetosApp2.class, intent).setup().get();
        assertEquals(4, game.players.size());
        assertEquals("Turno de Jugador 1", text(game, R.id.tv_nombrePlayer));
    }

    @Test
    public void gameShowsADareAndAConfirmedDareGivesPoints() throws Exception {
        onlyEasyDares();
        // Three generated players, goal 25, and only retos weighted, so every spin falls on an
        // easy dare.
        RetosApp2 game = quickGame(3, 25, "prefretos_porcentaje_retos");
        assertEquals("25 pts", text(game, R.id.tv_maxpuntos));

        // Spinning shows the lower option card with the drawn dare.
        game.findViewById(R.id.retosapp2_ib_detentragaperras).performClick();
        assertEquals(View.VISIBLE, game.findViewById(R.id.cv_option_down).getVisibility());
        assertTrue(text(game, R.id.retos2_tv1_ruleta).startsWith("Reto fácil"));
        Screens.save(game, "retos_game");

        // Taking the dare appends its points to the text and shows the drink penalty for refusing.
        game.findViewById(R.id.retos_btreto).performClick();
        assertTrue(text(game, R.id.retos2_tv1_ruleta).endsWith("\n(2pts)"));
        assertEquals("Si no, bebes 1", text(game, R.id.retos_beboindiv));
        game.findViewById(R.id.retos2_retosindiv_si).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(2, game.players.get(0).getPuntosInt());
        // Ranking row 0 is the leader, here the only player with points.
        View leader = row(game, R.id.listview_ranking, 0);
        assertEquals("Jugador 1", ((TextView) leader.findViewById(R.id.nombre_pj)).getText().toString());
        assertEquals("2pts", ((TextView) leader.findViewById(R.id.puntos_pj)).getText().toString());
        assertEquals("Turno de Jugador 2", text(game, R.id.tv_nombrePlayer));
    }

    @Test
    public void reachingTheGoalOffersMorePointsThenTheWinner() {
        onlyEasyDares();
        // A goal of 2 is reached by the first easy dare, so playEasyDare ends with the goal dialog
        // open.
        RetosApp2 game = quickGame(3, 2, "prefretos_porcentaje_retos");
        playEasyDare(game);
        press(DialogInterface.BUTTON_POSITIVE); // keep playing: goal +10
        assertEquals("12 pts", text(game, R.id.tv_maxpuntos));

        // The trophy button opens a dialog where the goal can be typed directly.
        game.findViewById(R.id.retos_app_trofeo).performClick();
        Dialog trophy = latest();
        ((EditText) trophy.findViewById(R.id.et_appretos_maxpuntos)).setText("3");
        trophy.findViewById(R.id.retos_apptrofeo_guardar).performClick();
        assertEquals("3 pts", text(game, R.id.tv_maxpuntos));

        // With the goal at 3 the turns run Jugador 2 to 2, Jugador 3 to 2, then Jugador 1 from 2
        // to 4, the first score of at least 3.
        playEasyDare(game);
        playEasyDare(game);
        playEasyDare(game); // Jugador 1 reaches 4
        // The negative button ends the game instead of raising the goal again, and the winner
        // dialog follows.
        press(DialogInterface.BUTTON_NEGATIVE); // end the game
        Dialog winner = latest();
        assertEquals("Jugador 1", ((TextView) winner.findViewById(R.id.retos_ganador_nombre)).getText().toString());
        assertEquals("Camarero", ((TextView) winner.findViewById(R.id.retos_ganador_premio)).getText().toString());
        // Starting a new game from the winner dialog goes back to RetosPrevia.
        winner.findViewById(R.id.retos_ganador_nueva).performClick();
        assertEquals(RetosPrevia.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOutcomeWhosePoolRunsShortGivesAMinigame() {
        // Every row except the lowest _id among non-erotic, non-custom Lugar 0 rows of Tipo 0 to 4
        // becomes unavailable, leaving each of those outcomes at most one phrase.
        db().execSQL("UPDATE FrasesTdR SET Disponible = 0 WHERE _id <> (SELECT MIN(_id) FROM FrasesTdR"
                + " WHERE Tipo BETWEEN 0 AND 4 AND Erotica = 0 AND Lugar = 0 AND Custom = 0)");
        for (String weighted : new String[] {"prefretos_porcentaje_retos",
                "prefretos_porcentaje_duelos", "prefretos_porcentaje_eventos"}) {
            // Each pass weights a single outcome; its first spin must offer the minigame play
            // button instead of a phrase.
            RetosApp2 game = quickGame(2, 25, weighted);
            game.findViewById(R.id.retosapp2_ib_detentragaperras).performClick();
            // The weighted key is the failure message, so a failing run names the outcome.
            assertEquals(weighted, View.VISIBLE, game.findViewById(R.id.retos2_minijuegojugar).getVisibility());
        }
    }

    @Test
    public void rankingTapRemovesAnotherPlayerAndRemoveAdsStaysUnpaid() {
        RetosApp2 game = quickGame(3, 25, "prefretos_porcentaje_retos");
        ListView ranking = (ListView) game.findViewById(R.id.listview_ranking);
        ranking.performItemClick(null, 0, 0); // the player whose turn it is cannot leave
        // Position 1 is Jugador 2, not in turn; after confirming, Jugador 3 moves up to index 1.
        ranking.performItemClick(null, 1, 0);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, game.players.size());
        assertEquals("Jugador 3", game.players.get(1).getNombre());

        // The dialog shown before the tap, so the assertion can tell the remove-ads dialog is a
        // new one.
        Dialog before = latest();
        game.findViewById(R.id.b_remove_ads).performClick();
        assertTrue(latest() != before && latest().isShowing());
        assertFalse(com.vellenex.juegosparabeber.newutilities.AdUtils.isPremium(game));
    }

    @Test
    public void potatoMinigameTakesTopicsFromTheOwnPhrasesTable() {
        // An own phrase that the potato minigame is expected to offer as a topic.
        PhraseRecord.insertPhrase(context, "Tema propio");
        RetosApp2 game = quickGame(3, 25, "prefretos_porcentaje_minijuegos");
        String potato = context.getString(R.string.retosapp_minijuego_patata);
        // Spins at most four times and stops as soon as the card names the potato minigame; from
        // the second try on, the current minigame is discarded and the discard confirmed first.
        for (int i = 0; i < 4 && !text(game, R.id.retos2_tv1_ruleta).contains(potato); i++) {
            if (i > 0) {
                game.findViewById(R.id.iv_descartar_reto1).performClick();
                press(DialogInterface.BUTTON_POSITIVE); // skip this minigame
            }
            game.findViewById(R.id.retosapp2_ib_detentragaperras).performClick();
        }
        game.findViewById(R.id.retos2_minijuegojugar).performClick();
        Dialog dialog = latest();
        String topic = ((TextView) dialog.findViewById(R.id.dialogPatata_tema)).getText().toString();
        // The topic drawn may be a different phrase, so the own phrase only needs to be the shown
        // topic or among the game's loaded potato phrases.
        assertTrue(topic.equals("Tema propio") || game.potatoPhrases.contains("Tema propio"));

        pass(81000);
        // After the clock has run on, continuing leads to a grid of players.
        dialog.findViewById(R.id.dialogPatata_continuar).performClick();
        ((GridView) latest().findViewById(R.id.retosapp_gv_rebote)).performItemClick(null, 1, 0);
        // The player picked at grid position 1 is the one at index 1, and loses 2 points from 0.
        assertEquals(-2, game.players.get(1).getPuntosInt());
    }

    @Test
    public void eroticDuelsOnlyComeWithEroticContent() {
        GameDao dao = new GameDao(context);
        // The test takes the count with 0 as the second argument to be what a game without erotic
        // content loads, with 1 the erotic rows that must exist, and with -1 what it loads once
        // they are enabled.
        int clean = dao.countFiltered(6, 0, 1, -1);
        assertTrue(dao.countFiltered(6, 1, 1, -1) > 0);
        RetosApp2 game = quickGame(2, 25, "prefretos_porcentaje_duelos");
        assertEquals(clean, game.duels.size());

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefretos_eroticos", true).commit();
        // The same intent rebuilt after enabling erotic content, so only that preference differs
        // from the first game.
        RetosApp2 spicy = Robolectric.buildActivity(RetosApp2.class, game.getIntent()).setup().get();
        assertEquals(dao.countFiltered(6, -1, 1, -1), spicy.duels.size());
    }

    @Test
    public void settingsShowTheGameDefaultsAndChangeTheWeights() throws Exception {
        PrefRetosApp settings = Robolectric.buildActivity(PrefRetosApp.class).setup().get();
        // Summaries of the defaults: retos "Mucho", eventos "Normal", duelos and minijuegos
        // "Poco".
        assertEquals("Mucho", settings.findPreference("prefretos_porcentaje_retos").getSummary());
        assertEquals("Normal", settings.findPreference("prefretos_porcentaje_eventos").getSummary());
        assertEquals("Poco", settings.findPreference("prefretos_porcentaje_duelos").getSummary());
        assertEquals("Poco", settings.findPreference("prefretos_porcentaje_minijuegos").getSummary());
        Screens.save(settings, "retos_settings");

        ListPreference duels = (ListPreference) settings.findPreference("prefretos_porcentaje_duelos");
        // Setting "3" turns the duels summary into "Mucho" once the looper has run.
        duels.setValue("3");
        idle();
        assertEquals("Mucho", duels.getSummary());

        // The game reads the weights on creation: duels and retos are now both "Mucho", and both
        // give a weight of 55.
        RetosApp2 game = Robolectric.buildActivity(RetosApp2.class, new Intent(context, RetosApp2.class)).setup().get();
        assertEquals(55, game.duelosWeight);
        assertEquals(55, game.retosWeight);
        assertTrue(game.twoRetos && game.confirmRetos && game.customRetos && !game.erotic);
    }

    @Test
    public void ownDaresAreAddedBehindThePointsGateEditedDeletedAndDiscardedOnesRecovered() throws Exception {
        GameDao dao = new GameDao(context);
        // The id of the first built-in row the filter returns is made unavailable, so that the
        // discarded page later lists it.
        Cursor builtIn = dao.queryFiltered(0, 0, 1, 0, 0);
        builtIn.moveToFirst();
        int discarded = builtIn.getInt(0);
        dao.updateAvailable(discarded, 0);

        CustomRetos custom = Robolectric.buildActivity(CustomRetos.class).setup().get();
        // The pager's fragments are reached only after the window has been laid out.
        layout(custom.getWindow().getDecorView());
        CustomRetos.TestsPagerAdapter pages = (CustomRetos.TestsPagerAdapter) ((ViewPager) custom.findViewById(R.id.pager)).getAdapter();
        CustomDareFragment own = (CustomDareFragment) pages.getFragment(0);

        custom.getFab().performClick();
        Dialog add = latest();
        ((EditText) add.findViewById(R.id.et1_yonuncacustom_anadir)).setText("Mi reto");
        ((Spinner) add.findViewById(R.id.customretos_spinner)).setSelection(1);
        // The dialog is laid out before its add button is clicked.
        layout(add.getWindow().getDecorView());
        add.findViewById(R.id.bt1_customretos_anadir).performClick();
        Cursor mine = dao.queryFiltered(1, 0, 1, 1, 0);
        assertEquals(1, mine.getCount());
        // After the add the reward balance reads 1.
        assertEquals(1, RewardPersistence.getPoints(context));
        assertEquals(1, own.getList().getAdapter().getCount());
        Screens.save(custom, "retos_custom");

        // With the balance emptied, the button must open no dialog that holds the dare text field.
        RewardPersistence.removePoints(context, 1);
        // Dialogs shown from here on are checked; earlier ones still carry the add field.
        int shown = ShadowDialog.getShownDialogs().size();
        custom.getFab().performClick();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (Dialog d : dialogs.subList(shown, dialogs.size())) {
            assertNull(d.findViewById(R.id.et1_yonuncacustom_anadir));
        }

        ListView list = own.getList();
        editFirstOwnDare(list, "Mi reto cambiado");
        // Read with every filter at -1 except the own-dare one, so the edited row is found
        // whatever its type.
        mine = dao.queryFiltered(-1, -1, -1, 1, 0);
        mine.moveToFirst();
        assertEquals("Mi reto cambiado", mine.getString(mine.getColumnIndex("Frase")));

        // Tapping an own dare opens a choice dialog whose positive button removes it.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        press(DialogInterface.BUTTON_POSITIVE); // remove
        assertEquals(0, dao.countFiltered(-1, -1, -1, 1));

        // Page 1 lists the built-in dare made unavailable at the start; confirming its dialog
        // brings it back, so no row counted with 0 in the third filter remains.
        ListView gone = ((CustomDareFragment) pages.getFragment(1)).getList();
        assertEquals(1, gone.getAdapter().getCount());
        gone.performItemClick(gone.getAdapter().getView(0, null, gone), 0, gone.getAdapter().getItemId(0));
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, dao.countFiltered(-1, -1, 0, -1));

        // The info dialog's title ends with the count of rows with 1 in the third filter, in
        // brackets.
        shadowOf(custom).clickMenuItem(R.id.action_about);
        String title = ((TextView) latest().findViewById(R.id.customretos_info_titulo)).getText().toString();
        assertTrue(title.endsWith("(" + dao.countFiltered(-1, -1, 1, -1) + ")"));
    }

    /** Taps the list's first own dare, chooses edit, types the text and confirms. */
    private static void editFirstOwnDare(ListView list, String text) {
        // The first row's view and id come from the adapter, so the click needs no laid-out list.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getAdapter().getItemId(0));
        press(DialogInterface.BUTTON_NEGATIVE); // edit
        Dialog edit = latest();
        // The edit dialog reuses the add layout and is laid out before its button is clicked.
        layout(edit.getWindow().getDecorView());
        ((EditText) edit.findViewById(R.id.et1_yonuncacustom_anadir)).setText(text);
        edit.findViewById(R.id.bt1_customretos_anadir).performClick();
    }

    @Test
    public void ownDareEditedToEmptyTextIsRefused() {
        GameDao dao = new GameDao(context);
        // Stored so the own-dare filter finds it, giving the list a row to edit.
        dao.insertPhrase("Mi reto", 0, 0);
        CustomRetos custom = Robolectric.buildActivity(CustomRetos.class).setup().get();
        layout(custom.getWindow().getDecorView());
        CustomRetos.TestsPagerAdapter pages = (CustomRetos.TestsPagerAdapter) ((ViewPager) custom.findViewById(R.id.pager)).getAdapter();
        ListView list = ((CustomDareFragment) pages.getFragment(0)).getList();

        editFirstOwnDare(list, "");
        // An empty text is refused with the frase_vacia toast and the stored text is kept.
        assertEquals(context.getString(R.string.frase_vacia), ShadowToast.getTextOfLatestToast());
        Cursor mine = dao.queryFiltered(-1, -1, -1, 1, 0);
        mine.moveToFirst();
        assertEquals("Mi reto", mine.getString(mine.getColumnIndex("Frase")));
    }
}
