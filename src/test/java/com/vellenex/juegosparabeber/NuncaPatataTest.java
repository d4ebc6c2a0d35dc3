/*
 * Tests the Yo nunca game (launchGame id 2) and Patata caliente (id 3), together with the editors
 * for each game's own phrases. Yo nunca's own phrases live in a SharedPreferences file as a size
 * entry plus numbered entries. Each entry carries a "[n]" or "[x]" type prefix or no prefix at
 * all. Patata's own topics live in the frasesPatata table and are read back through topics().
 * Tests check help dialogs shown once through the "dontshow" file, point gating through
 * RewardPersistence, and the timer flow advanced with pass(). The database singleton is reset
 * before each test.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Vibrator;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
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

import java.util.List;

import static com.vellenex.juegosparabeber.Host.array;
import static com.vellenex.juegosparabeber.Host.click;
import static com.vellenex.juegosparabeber.Host.idle;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.launch;
import static com.vellenex.juegosparabeber.Host.pass;
import static com.vellenex.juegosparabeber.Host.press;
import static com.vellenex.juegosparabeber.Host.resetDatabase;
import static com.vellenex.juegosparabeber.Host.row;
import static com.vellenex.juegosparabeber.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Yo nunca (launchGame id 2) and Patata caliente (id 3), with their own-phrase editors. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NuncaPatataTest {

    /**
     * Application context, set in freshDatabase. It is used to read string resources and
     * preference files that outlive any single activity.
     */
    private Context context;

    @Before
    public void freshDatabase() throws Exception {
        // Drops the GameDatabase singleton, so frasesPatata starts with no topics left by an
        // earlier test.
        resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    private static void tapRow(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        // Calls performItemClick with id 0, then idles so the row's edit dialog is showing before
        // the test reads latest().
        list.performItemClick(null, position, 0);
        idle();
    }

    private SharedPreferences yoNuncaPrefs() {
        // The preference file holding Yo nunca's own phrases. Keys are tupuprueba_size plus
        // tupuprueba_0 … tupuprueba_{size-1}, and the editor writes the type as a "[n]" (normal)
        // or "[x]" (ero) prefix.
        return context.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- Yo nunca

    @Test
    public void yoNuncaShowsHelpOnceAndDrawsNormalAndXxxCards() throws Exception {
        Appnunca game = launch(2, Appnunca.class);
        assertEquals(context.getString(R.string.yonunca_help_msg),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the help stores primeryonunca in "dontshow". That flag is why the second
        // launch below adds no dialog.
        assertTrue(context.getSharedPreferences("dontshow", 0).getBoolean("primeryonunca", false));

        click(game, R.id.bt_yonunca_all);
        // The all button draws from array_yn01 and the xxx button from array_yn02.
        assertTrue(array(R.array.array_yn01).contains(text(game, R.id.placenunca)));
        click(game, R.id.bt_yonunca_xxx);
        assertTrue(array(R.array.array_yn02).contains(text(game, R.id.placenunca)));
        Screens.save(game, "nunca_appnunca");

        Dialog before = latest();
        launch(2, Appnunca.class);
        // Comparing by reference shows that no new dialog was shown on the second launch.
        assertTrue(before == latest());
    }

    @Test
    public void yoNuncaArrowsWalkTheHistory() {
        Appnunca game = launch(2, Appnunca.class);
        // The previous arrow is hidden with no history. After two cards it shows, and next stays
        // hidden because the newest card is on screen.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.iv_previous).getVisibility());
        click(game, R.id.bt_yonunca_all);
        String first = text(game, R.id.placenunca);
        click(game, R.id.bt_yonunca_all);
        String second = text(game, R.id.placenunca);
        assertEquals(View.VISIBLE, game.findViewById(R.id.iv_previous).getVisibility());
        assertEquals(View.INVISIBLE, game.findViewById(R.id.iv_next).getVisibility());

        click(game, R.id.iv_previous);
        assertEquals(first, text(game, R.id.placenunca));
        // Going back to the first card hides previous again, since there is nothing earlier.
        assertEquals(View.INVISIBLE, game.findViewById(R.id.iv_previous).getVisibility());
        click(game, R.id.iv_next);
        assertEquals(second, text(game, R.id.placenunca));
    }

    @Test
    public void yoNuncaRandomFallsBackToUnclassifiedOwnPhrasesAfterTheClassifyNotice() {
        // One own phrase has no prefix, which triggers the classify notice on launch. The other
        // has the "[x]" prefix.
        yoNuncaPrefs().edit().putInt("tupuprueba_size", 2).putString("tupuprueba_0", "Sin tipo")
                .putString("tupuprueba_1", "[x]Picante propia").commit();
        Appnunca game = launch(2, Appnunca.class);
        assertEquals(context.getString(R.string.customnunca_check31_message),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        // Confirming the notice starts the own-phrase editor so the phrase can be given a type.
        assertEquals(CustomYoNunca.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        // The prefixed own phrase joined the xxx pool; exhaust both pools, then random picks the rest.
        for (int i = 0; i < array(R.array.array_yn01).size(); i++) click(game, R.id.bt_yonunca_all);
        // Trace: the xxx pool holds array_yn02 plus the "[x]" own phrase, so k built-in cards need
        // k+1 presses. The extra press after that gets the yn_sizezero toast.
        for (int i = 0; i <= array(R.array.array_yn02).size(); i++) click(game, R.id.bt_yonunca_xxx);
        click(game, R.id.bt_yonunca_xxx);
        assertEquals(context.getString(R.string.yn_sizezero), ShadowToast.getTextOfLatestToast());
        click(game, R.id.bt_yonunca_random);
        // Random falls back to the unprefixed own phrase once both pools are empty. The next
        // random tap then gets yn_sizezero2.
        assertEquals("Sin tipo", text(game, R.id.placenunca));
        click(game, R.id.bt_yonunca_random);
        assertEquals(context.getString(R.string.yn_sizezero2), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void yoNuncaMenuSharesHelpsThanksAndOpensOwnPhrases() {
        Appnunca game = launch(2, Appnunca.class);
        shadowOf(game).clickMenuItem(R.id.action_share);
        // With no card drawn, sharing only shows a toast.
        assertEquals(context.getString(R.string.noshare), ShadowToast.getTextOfLatestToast());
        click(game, R.id.bt_yonunca_all);
        shadowOf(game).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(game).getNextStartedActivity();
        assertEquals(text(game, R.id.placenunca),
                share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(game).clickMenuItem(R.id.action_help);
        Intent help = shadowOf(game).getNextStartedActivity();
        assertEquals(CategoriasI2TIActivity.class.getName(), help.getComponent().getClassName());
        // Help opens CategoriasI2TIActivity with a gameToOpen extra.
        assertEquals(603, help.getIntExtra("gameToOpen", 0));

        shadowOf(game).clickMenuItem(R.id.action_new_event);
        assertEquals(CustomYoNunca.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());

        shadowOf(game).clickMenuItem(R.id.action_about);
        assertTrue(((TextView) latest().findViewById(android.R.id.message)).getText().toString()
                .startsWith(context.getString(R.string.agradecimientos_yonunca_texto)));
    }

    @Test
    public void customYoNuncaAddsBehindThePointsGateEditsAndDeletes() throws Exception {
        CustomYoNunca editor = Robolectric.buildActivity(CustomYoNunca.class).setup().get();
        click(editor, R.id.fab_right);
        Dialog add = latest();
        ((EditText) add.findViewById(R.id.et1_yonuncacustom_anadir)).setText("he bailado en la mesa");
        add.findViewById(R.id.yonunca_rb_ero).performClick();
        add.findViewById(R.id.bt1_yonuncacustom_anadir).performClick();
        idle();
        // The ero button stores the phrase with the "[x]" prefix. Adding one phrase leaves 1
        // point.
        assertEquals("[x]he bailado en la mesa", yoNuncaPrefs().getString("tupuprueba_0", null));
        assertEquals(1, RewardPersistence.getPoints(editor));
        // The title is checked only after the options menu is rebuilt and the looper idles.
        editor.invalidateOptionsMenu();
        idle();
        assertEquals("Frases (1)", editor.getSupportActionBar().getTitle().toString());
        Screens.save(editor, "nunca_customyonunca");

        tapRow(editor, R.id.yonuncaListView, 0);
        Dialog edit = latest();
        assertEquals("he bailado en la mesa",
                ((EditText) edit.findViewById(R.id.et1_yonuncacustom_anadir)).getText().toString());
        ((EditText) edit.findViewById(R.id.et1_yonuncacustom_anadir)).setText("he cantado en la ducha");
        edit.findViewById(R.id.yonunca_rb_normal).performClick();
        edit.findViewById(R.id.bt2_yonuncacustom).performClick();
        // Choosing normal while editing replaces the prefix with "[n]" in the same slot.
        assertEquals("[n]he cantado en la ducha", yoNuncaPrefs().getString("tupuprueba_0", null));

        tapRow(editor, R.id.yonuncaListView, 0);
        latest().findViewById(R.id.bt1_yonuncacustom).performClick();
        // Deleting through bt1_yonuncacustom in the edit dialog drops the size to 0. The point is
        // not refunded.
        assertEquals(0, yoNuncaPrefs().getInt("tupuprueba_size", -1));
        assertEquals(1, RewardPersistence.getPoints(editor));

        RewardPersistence.removePoints(editor, 1);
        click(editor, R.id.fab_right);
        // With 0 points, the add button shows the premium-or-video dialog instead of the add form.
        assertEquals(context.getString(R.string.ask_for_premium_or_video_message),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void customYoNuncaRefusesEmptyOrUntypedPhrasesAndStopsAt200() {
        CustomYoNunca editor = Robolectric.buildActivity(CustomYoNunca.class).setup().get();
        click(editor, R.id.fab_right);
        Dialog add = latest();
        ((EditText) add.findViewById(R.id.et1_yonuncacustom_anadir)).setText("[n][x]  ");
        add.findViewById(R.id.bt1_yonuncacustom_anadir).performClick();
        // Text made only of type prefixes and spaces counts as empty.
        assertEquals(context.getString(R.string.frase_vacia), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et1_yonuncacustom_anadir)).setText("sin tipo");
        add.findViewById(R.id.bt1_yonuncacustom_anadir).performClick();
        // Text with no type chosen is refused with a toast; the dialog stays open and nothing is
        // stored.
        assertEquals(context.getString(R.string.customnunca_eligetipo), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isShowing());
        assertEquals(0, yoNuncaPrefs().getInt("tupuprueba_size", 0));

        SharedPreferences.Editor prefs = yoNuncaPrefs().edit().putInt("tupuprueba_size", 200);
        for (int i = 0; i < 200; i++) prefs.putString("tupuprueba_" + i, "[n]frase " + i);
        prefs.commit();
        // A new editor is built so it reads the 200 stored phrases. At 200 the add button only
        // shows nunca_noMasFrases.
        editor = Robolectric.buildActivity(CustomYoNunca.class).setup().get();
        click(editor, R.id.fab_right);
        assertEquals(context.getString(R.string.nunca_noMasFrases), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void customYoNuncaListsUnprefixedPhrasesWholeAndMailsTheTexts() {
        yoNuncaPrefs().edit().putInt("tupuprueba_size", 2).putString("tupuprueba_0", "Antigua sin tipo")
                .putString("tupuprueba_1", "[n]Con tipo").commit();
        CustomYoNunca editor = Robolectric.buildActivity(CustomYoNunca.class).setup().get();
        // The list strips a type prefix but shows an unprefixed phrase whole.
        assertEquals("Antigua sin tipo", ((TextView) row(editor, R.id.yonuncaListView, 0).findViewById(R.id.tv)).getText().toString());
        assertEquals("Con tipo", ((TextView) row(editor, R.id.yonuncaListView, 1).findViewById(R.id.tv)).getText().toString());

        shadowOf(editor).clickMenuItem(R.id.action_email);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mailed text ends with the phrases in stored order, joined by newlines and without
        // prefixes.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Antigua sin tipo\nCon tipo"));
    }

    // ---------------------------------------------------------------- Patata caliente

    @Test
    public void patataRoundTicksThroughTheStagesAndExplodes() throws Exception {
        AppPatata game = launch(3, AppPatata.class);
        assertEquals(context.getString(R.string.help_patata),
                ((TextView) latest().findViewById(android.R.id.message)).getText().toString());
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(context.getSharedPreferences("dontshow", 0).getBoolean("primerpatata", false));
        // Neither sound id is -1, so both sounds were loaded when the game started.
        assertNotEquals(-1, game.tickSoundId);
        assertNotEquals(-1, game.ringSoundId);

        shadowOf(game).clickMenuItem(R.id.ordenar_1);
        // Starting a round shows a topic from frases_patata, locks the start button and shows the
        // refresh area.
        click(game, R.id.fab_right);
        assertTrue(array(R.array.frases_patata).contains(text(game, R.id.tv_prueba_counter)));
        assertFalse(game.fab.isClickable());
        assertEquals(View.VISIBLE, game.findViewById(R.id.patata_ll_textorefresh).getVisibility());
        Screens.save(game, "nunca_apppatata");

        // One timer interval in, the refresh card is hidden and the tick index has advanced to 1.
        pass(game.timerIntervalMillis + 10);
        assertEquals(View.GONE, game.findViewById(R.id.cv_refresh).getVisibility());
        assertEquals(1, game.tickIndex);
        // 46 s more lets the ordenar_1 timer run out. The tick index returns to 0, the start
        // button unlocks and the phone vibrates for 500 ms.
        pass(46000);
        assertEquals(0, game.tickIndex);
        assertTrue(game.fab.isClickable());
        assertEquals(500, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    @Test
    public void patataRefreshStartsANewRoundAndWarnsOnTheFourthTap() {
        // Presetting primerpatata skips the help dialog, so the first click reaches the start
        // button.
        context.getSharedPreferences("dontshow", 0).edit().putBoolean("primerpatata", true).commit();
        AppPatata game = launch(3, AppPatata.class);
        click(game, R.id.fab_right);
        String before = text(game, R.id.tv_prueba_counter);
        click(game, R.id.patata_bt_refresh);
        assertNotEquals(before, text(game, R.id.tv_prueba_counter));
        click(game, R.id.patata_bt_refresh);
        click(game, R.id.patata_bt_refresh);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        // The first three refreshes pass silently. The fourth shows patata_abuse, and the start
        // button stays locked.
        click(game, R.id.patata_bt_refresh);
        assertEquals(context.getString(R.string.patata_abuse), ShadowToast.getTextOfLatestToast());
        assertFalse(game.fab.isClickable());
    }

    @Test
    public void patataTimeSetsAndOwnSecondsAreStored() {
        AppPatata game = launch(3, AppPatata.class);
        SharedPreferences prefs = context.getSharedPreferences("customPatata", 0);
        shadowOf(game).clickMenuItem(R.id.ordenar_4);
        // The menu item's order maps to idTimers: ordenar_4 stores 3 and ordenar_5 stores 4.
        // ordenar_4's set begins with 150 s.
        assertEquals(3, prefs.getInt("idTimers", -1));
        assertEquals(150, (int) game.selectedDurations[0]);

        shadowOf(game).clickMenuItem(R.id.ordenar_5);
        AlertDialog dialog = (AlertDialog) latest();
        EditText seconds = (EditText) dialog.findViewById(R.id.et);
        assertEquals("60", seconds.getText().toString());
        seconds.setText("301");
        // 301 s is outside the allowed range, so the toast shows and the dialog stays open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.patata_custom_min_max), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        seconds.setText("45");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(45, prefs.getInt("CustomSegundos", 0));
        assertEquals(4, prefs.getInt("idTimers", -1));

        // A new game reads CustomSegundos and idTimers back, so its first duration is 45.
        game = launch(3, AppPatata.class);
        assertEquals(45, (int) game.selectedDurations[0]);
    }

    @Test
    public void patataMenuHelpsThanksAndOpensOwnTopics() {
        AppPatata game = launch(3, AppPatata.class);
        shadowOf(game).clickMenuItem(R.id.action_about);
        assertTrue(((TextView) latest().findViewById(android.R.id.message)).getText().toString()
                .startsWith(context.getString(R.string.patata_agradecimientos)));
        shadowOf(game).clickMenuItem(R.id.action_new_event);
        assertEquals(CustomPatata.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customPatataAddsBehindThePointsGateEditsDeletesAndFeedsTheGame() throws Exception {
        CustomPatata editor = Robolectric.buildActivity(CustomPatata.class).setup().get();
        click(editor, R.id.fab_right);
        Dialog add = latest();
        add.findViewById(R.id.bt1_yonuncacustom_anadir).performClick();
        // Adding with an empty field gives a toast and no row.
        assertEquals(context.getString(R.string.patata_emptytest), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.et1_yonuncacustom_anadir)).setText("  Marcas de cerveza ");
        add.findViewById(R.id.bt1_yonuncacustom_anadir).performClick();
        idle();
        assertEquals(1, RewardPersistence.getPoints(editor));
        // The topic is stored trimmed, and adding it spends one point, leaving 1.
        assertEquals("[Marcas de cerveza]", topics().toString());
        View first = row(editor, R.id.retosListView, 0);
        assertEquals("Marcas de cerveza", ((TextView) first.findViewById(R.id.tv)).getText().toString());
        assertTrue(((ImageView) first.findViewById(R.id.iv_icon)).getDrawable() != null);
        Screens.save(editor, "nunca_custompatata");

        tapRow(editor, R.id.retosListView, 0);
        Dialog edit = latest();
        ((EditText) edit.findViewById(R.id.et1_yonuncacustom_anadir)).setText("Equipos de fútbol");
        edit.findViewById(R.id.bt_editar).performClick();
        assertEquals("[Equipos de fútbol]", topics().toString());

        AppPatata game = launch(3, AppPatata.class);
        // The game reads frasesPatata when it starts, so the edited topic is in its phrase list.
        assertTrue(game.phrases.contains("Equipos de fútbol"));

        tapRow(editor, R.id.retosListView, 0);
        latest().findViewById(R.id.bt_borrar).performClick();
        assertEquals("[]", topics().toString());
        // Deleting through bt_borrar empties both the table and the editor's adapter.
        assertEquals(0, editor.adapter.getCount());
    }

    @Test
    public void customPatataMailsItsTopics() {
        CustomPatata editor = Robolectric.buildActivity(CustomPatata.class).setup().get();
        click(editor, R.id.fab_right);
        ((EditText) latest().findViewById(R.id.et1_yonuncacustom_anadir)).setText("Islas");
        latest().findViewById(R.id.bt1_yonuncacustom_anadir).performClick();
        shadowOf(editor).clickMenuItem(R.id.action_email);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent mail = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mailed text ends with the single stored topic.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Islas"));
    }

    private List<String> topics() {
        // Reads the test column of every frasesPatata row through the app's own singleton. The
        // callers compare the list's toString(), such as "[Islas]".
        Cursor c = GameDatabase.getInstance(context).getReadableDatabase().rawQuery("SELECT test FROM frasesPatata", null);
        java.util.ArrayList<String> texts = new java.util.ArrayList<>();
        while (c.moveToNext()) texts.add(c.getString(0));
        c.close();
        return texts;
    }
}
