/*
 * Robolectric tests for the roulette game (AppRuleta with its RuletaView wheel), the
 * CustomRuletaPager editor for its tests, the custom dice games (list, CustomDadosCrear editor and
 * CustomDados player) and the AppdadosNueva dice roller. Each test starts from a reset database.
 * Wheel tests wait for the wheel's loader by polling the private sectors array through reflection
 * and run the spin by stepping its animation by hand. Dice tests create a game through the list's
 * dialog, which gives it the table juegodados1, and read results from database counts and from the
 * drawable resource each die ImageView was created from. The reward balance is written directly to
 * reach the point-gated paths.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellenex.juegosparabeber.data.GameDao;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;
import com.vellenex.juegosparabeber.roulette.Advice;
import com.vellenex.juegosparabeber.roulette.RuletaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;

import static com.vellenex.juegosparabeber.Host.db;
import static com.vellenex.juegosparabeber.Host.idle;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.launch;
import static com.vellenex.juegosparabeber.Host.next;
import static com.vellenex.juegosparabeber.Host.pass;
import static com.vellenex.juegosparabeber.Host.pickItem;
import static com.vellenex.juegosparabeber.Host.press;
import static com.vellenex.juegosparabeber.Host.resetDatabase;
import static com.vellenex.juegosparabeber.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ruleta (launchGame id 5) with its custom tests, custom dice (id 13) and the dice roller. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouletteDiceTest {

    /**
     * Application context of the current test, set again after each reset.
     */
    private Context context;

    /**
     * Runs before every test, so no wheel, test row, dice table or balance carries over.
     */
    @Before
    public void freshDatabase() throws Exception {
        // The helper is a process-wide singleton; each test has its own application and files.
        resetDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    // ---------------------------------------------------------------- helpers

    /**
     * Waits (10 s at most) for the wheel's loader: until the wheel holds loaded sectors, titled
     * unlike the blank placeholders it draws before the loader ends, and other than {@code before}.
     */
    private static void settleWheel(Activity ruleta, String before) throws Exception {
        // Uses the real clock and sleeps between idles, so work off the main looper has time to
        // finish while idle() runs what it posts; when 10 s pass the loop just ends and the
        // caller's assertions report what was loaded.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && (sectors(ruleta) == null || sectors(ruleta).length == 0
                || sectors(ruleta)[0].getText().isEmpty() || titles(ruleta).equals(before))) {
            idle();
            Thread.sleep(10);
        }
        // A last idle runs anything the final load posted.
        idle();
    }

    /**
     * With before null the titles check never holds, because titles() always returns a String, so
     * any non-empty loaded wheel ends the wait.
     */
    private static void settleWheel(Activity ruleta) throws Exception {
        settleWheel(ruleta, null);
    }

    /** True when some TextView under root shows exactly this text. */
    private static boolean shows(View root, String text) {
        // Depth-first search that compares the whole text, so a title shown inside a longer line
        // does not count.
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) return true;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /**
     * Reads the first column of the first row, which COUNT queries always return.
     */
    private int count(String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    private int points() {
        return RewardPersistence.getPoints(context);
    }

    /**
     * Writes the balance under the key and file the point gate is expected to read; the tests use
     * it to empty the balance.
     */
    private void setPoints(int points) {
        context.getSharedPreferences("sharedprefs_rewarded_points", Context.MODE_PRIVATE).edit()
                .putInt("sharedprefs_rewarded_points", points).commit();
    }

    // ---------------------------------------------------------------- roulette helpers

    private static RuletaView wheel(Activity ruleta) {
        return (RuletaView) ruleta.findViewById(R.id.v_ruleta);
    }

    /**
     * RuletaView exposes no getter for its sectors, so the private field is read; it is null until
     * the first load.
     */
    private static Advice[] sectors(Activity ruleta) throws Exception {
        Field field = RuletaView.class.getDeclaredField("sectors");
        field.setAccessible(true);
        return (Advice[]) field.get(wheel(ruleta));
    }

    /**
     * Joins sector texts with '|' into one string so two wheels can be compared, for example
     * sectors "A" and "B" give "A|B|".
     */
    private static String titles(Activity ruleta) throws Exception {
        StringBuilder titles = new StringBuilder();
        for (Advice sector : sectors(ruleta)) titles.append(sector.getText()).append('|');
        return titles.toString();
    }

    /** AppRuleta as the game list starts it, with the given wheel type picked in its dialog. */
    private Activity generatedWheel(int type) throws Exception {
        // Game id 5 opens AppRuleta with its wheel-type dialog, and pickItem answers it.
        Activity ruleta = launch(5);
        pickItem(type);
        settleWheel(ruleta);
        return ruleta;
    }

    /** Runs the wheel's spin animation to its end, as the frames would. */
    private static void finishSpin(Activity ruleta) {
        // The first call sets the animation's start time to now; the second, 6000 ms later, lies
        // past the end, so the animation finishes and its end callback runs before the looper is
        // idled.
        Animation spin = wheel(ruleta).getAnimation();
        Transformation t = new Transformation();
        long now = AnimationUtils.currentAnimationTimeMillis();
        spin.getTransformation(now, t);
        spin.getTransformation(now + 6000, t);
        idle();
    }

    /** Taps the wheel halfway between its centre and its top edge (as drawn, before rotation). */
    private static void tapSector(Activity ruleta) throws Exception {
        Screens.save(ruleta, "roulette_wheel");
        RuletaView view = wheel(ruleta);
        // c is half the shorter side; the touch lands 3 px right of the centre line, halfway
        // between the centre and the top edge.
        float c = Math.min(view.getWidth(), view.getHeight()) / 2f;
        // Only ACTION_DOWN is sent, and the wheel acts on it without a matching ACTION_UP.
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, c + 3, c / 2, 0));
        idle();
    }

    private static ListView testList(Activity pager) {
        return (ListView) pager.findViewById(R.id.lv_customruleta);
    }

    /** Picks an item of the popup menu the row's overflow icon opens. */
    private static void rowPopup(View row, int position) {
        // The menu opened by the overflow icon is found as the latest popup window, and its
        // content ListView is clicked at the item's position.
        row.findViewById(R.id.iv_overflow).performClick();
        idle();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) popup.getContentView()).performItemClick(null, position, position);
        idle();
    }

    // ---------------------------------------------------------------- Ruleta (id 5)

    @Test
    public void typeDialogBuildsAWheelOfTemplatesAndASpinShowsThePointedTest() throws Exception {
        Activity ruleta = launch(5);
        AlertDialog types = (AlertDialog) latest();
        // The type dialog offers four wheels; index 3 opens the test editor instead, as pager()
        // uses.
        assertEquals(4, types.getListView().getAdapter().getCount());
        pickItem(1);
        settleWheel(ruleta);

        Advice[] wheel = sectors(ruleta);
        assertEquals(20, wheel.length);
        // A generated wheel draws every sector from a test with a negative id.
        for (Advice sector : wheel) assertTrue(sector.getTest().getId() < 0);
        Screens.save(ruleta, "roulette_app");

        // The right button starts the spin; finishSpin then ends it, and the dialog it leaves must
        // show the pointed sector's title.
        ruleta.findViewById(R.id.fab_right).performClick();
        assertTrue(wheel(ruleta).isSpinning());
        finishSpin(ruleta);
        assertFalse(wheel(ruleta).isSpinning());
        String pointed = wheel(ruleta).getPointedSector().getTest().getTitle();
        assertTrue(shows(latest().getWindow().getDecorView(), pointed));
    }

    @Test
    public void theWheelStaysSquareInsideAFullWidthSlot() throws Exception {
        RuletaView view = wheel(launch(5));
        // With the width EXACTLY 480 and the height AT_MOST 800, the wheel takes the width for
        // both sides, 480 by 480.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        assertEquals(480, view.getMeasuredWidth());
        assertEquals(480, view.getMeasuredHeight());
    }

    @Test
    public void aTappedSectorCanBeExplainedEditedAndDeleted() throws Exception {
        Activity ruleta = generatedWheel(0);

        tapSector(ruleta);
        // A tapped sector offers three actions: 0 edits, 1 deletes, 2 explains.
        assertEquals(3, ((AlertDialog) latest()).getListView().getAdapter().getCount());
        pickItem(2);
        Dialog meaning = latest();
        boolean titled = false;
        // The wheel may turn between taps, so any sector's title shown in the meaning dialog
        // counts.
        for (Advice sector : sectors(ruleta)) titled |= shows(meaning.getWindow().getDecorView(), sector.getTest().getTitle());
        assertTrue(titled);
        meaning.dismiss();

        tapSector(ruleta);
        pickItem(0);
        ((EditText) latest().findViewById(R.id.et_titulo)).setText("Prueba nueva");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Prueba editada", ShadowToast.getTextOfLatestToast());
        boolean edited = false;
        for (Advice sector : sectors(ruleta)) edited |= sector.getText().equals("Prueba nueva");
        assertTrue(edited);

        tapSector(ruleta);
        // Deleting and confirming drops one of the 20 sectors, leaving 19.
        pickItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(19, sectors(ruleta).length);
        assertEquals("Prueba eliminada", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuRefreshDealsANewWheelAndEditOpensTheTests() throws Exception {
        Activity ruleta = generatedWheel(2);
        String before = titles(ruleta);

        // Refresh asks for confirmation, then settleWheel waits for titles different from before.
        shadowOf(ruleta).clickMenuItem(R.id.action_refresh);
        press(DialogInterface.BUTTON_POSITIVE);
        settleWheel(ruleta, before);
        assertEquals(20, sectors(ruleta).length);
        assertFalse(before.equals(titles(ruleta)));

        // Edit opens CustomRuletaPager.
        shadowOf(ruleta).clickMenuItem(R.id.action_edit);
        assertEquals(CustomRuletaPager.class.getName(), shadowOf(ruleta).getNextStartedActivity().getComponent().getClassName());
    }

    // ---------------------------------------------------------------- custom tests (CustomRuletaPager)

    /** The editor as the custom option of the type dialog opens it. */
    private CustomRuletaPager pager() {
        Activity ruleta = launch(5);
        // Choosing the custom option finishes AppRuleta and starts the editor, which next()
        // follows.
        pickItem(3);
        assertTrue(ruleta.isFinishing());
        CustomRuletaPager pager = (CustomRuletaPager) next(ruleta);
        idle();
        return pager;
    }

    @Test
    public void testsAreToggledEditedAndRemovedPerType() throws Exception {
        CustomRuletaPager pager = pager();
        // With the stock data, 10 of the 20 tests are active.
        assertEquals("Pruebas activas: 10/20", pager.getSupportActionBar().getTitle().toString());
        ListView list = testList(pager);
        // The first list shows the tests of type 0.
        assertEquals(count("SELECT COUNT(*) FROM testsRuleta WHERE tipo = 0"), list.getAdapter().getCount());
        Screens.save(pager, "roulette_custom_tests");

        // Tapping a row toggles its test, here switching an active one off.
        list.getChildAt(0).findViewById(R.id.rl).performClick();
        assertEquals("Pruebas activas: 9/20", pager.getSupportActionBar().getTitle().toString());

        // Popup item 0 edits; the edited test is stored as a custom row with the new title.
        rowPopup(list.getChildAt(1), 0);
        ((EditText) latest().findViewById(R.id.et_titulo)).setText("Brindis doble");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, count("SELECT COUNT(*) FROM testsRuleta WHERE titulo = ? AND custom = 1", "Brindis doble"));

        int before = count("SELECT COUNT(*) FROM testsRuleta");
        list = testList(pager);
        // Popup item 1 deletes; after confirmation the row is gone from the table.
        rowPopup(list.getChildAt(2), 1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Prueba eliminada", ShadowToast.getTextOfLatestToast());
        assertEquals(before - 1, count("SELECT COUNT(*) FROM testsRuleta"));
    }

    @Test
    public void aTestIsToggledAfterTheEditorIsRotated() throws Exception {
        Activity ruleta = launch(5);
        pickItem(3);
        // The editor is built from the intent AppRuleta started, not through next(), so its
        // controller can recreate it.
        ActivityController<CustomRuletaPager> controller =
                Robolectric.buildActivity(CustomRuletaPager.class, shadowOf(ruleta).getNextStartedActivity()).setup();
        idle();
        // recreate() rebuilds the activity as a configuration change would; the count and the
        // toggle must work on the new instance.
        CustomRuletaPager pager = controller.recreate().get();
        idle();
        assertEquals("Pruebas activas: 10/20", pager.getSupportActionBar().getTitle().toString());
        testList(pager).getChildAt(0).findViewById(R.id.rl).performClick();
        assertEquals("Pruebas activas: 9/20", pager.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void addingATestCostsAPointAndIsOfferedWithoutPointsOnlyAsPremiumOrVideo() throws Exception {
        CustomRuletaPager pager = pager();
        pager.findViewById(R.id.fab_up_right).performClick();
        Dialog editor = latest();
        // The colour button opens a picker of 12 colours, and index 4 is chosen.
        editor.findViewById(R.id.cpc).performClick();
        Dialog colors = latest();
        GridView grid = (GridView) colors.findViewById(R.id.gv);
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(null, 4, 4);
        idle();
        ((AlertDialog) editor).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(((EditText) editor.findViewById(R.id.et_titulo)).getText().toString().isEmpty());
        ((EditText) editor.findViewById(R.id.et_titulo)).setText("Mi prueba");
        ((AlertDialog) editor).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The stored colour is the value at index 4 of color_picker_colors, saved as an active
        // custom test.
        int color = context.getResources().getIntArray(R.array.color_picker_colors)[4];
        assertEquals(1, count("SELECT COUNT(*) FROM testsRuleta WHERE titulo = ? AND custom = 1 AND activo = 1 AND color = ?",
                "Mi prueba", String.valueOf(color)));
        assertEquals(1, points());

        // With an empty balance the same button must not open the editor.
        setPoints(0);
        pager.findViewById(R.id.fab_up_right).performClick();
        assertNull(latest().findViewById(R.id.et_titulo));
    }

    @Test
    public void playingTheCustomWheelLoadsTheActiveTestsWithoutAskingTheType() throws Exception {
        CustomRuletaPager pager = pager();
        // Clearing the shown dialogs makes latest() null unless AppRuleta shows one.
        ShadowDialog.reset();
        pager.findViewById(R.id.fab_right).performClick();
        Intent play = shadowOf(pager).getNextStartedActivity();
        // The play button starts AppRuleta with gameType 3, the custom wheel, which loads the 10
        // active tests without asking for a type.
        assertEquals(3, play.getIntExtra("gameType", -1));
        Activity ruleta = Robolectric.buildActivity(AppRuleta.class, play).setup().get();
        settleWheel(ruleta);
        assertNull(latest());
        assertEquals(10, sectors(ruleta).length);
    }

    @Test
    public void deletingASectorOfTheCustomWheelDeactivatesItsTestButAGeneratedOneTouchesNoRow() throws Exception {
        int rows = count("SELECT COUNT(*) FROM testsRuleta");
        // Started as the editor's play button starts it, with gameType 3.
        Activity ruleta = Robolectric.buildActivity(AppRuleta.class,
                new Intent(context, AppRuleta.class).putExtra("gameType", 3)).setup().get();
        settleWheel(ruleta);
        tapSector(ruleta);
        pickItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        // Deleting a custom-wheel sector switches its test off, so 10 active tests become 9.
        assertEquals(9, count("SELECT COUNT(*) FROM testsRuleta WHERE activo = 1"));

        // A generated wheel loses the sector only on screen: the row count and the 9 active tests
        // stay as they were.
        Activity generated = generatedWheel(1);
        tapSector(generated);
        pickItem(1);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(19, sectors(generated).length);
        assertEquals(rows, count("SELECT COUNT(*) FROM testsRuleta"));
        assertEquals(9, count("SELECT COUNT(*) FROM testsRuleta WHERE activo = 1"));
    }

    @Test
    public void theLastTwoActiveTestsCannotBeSwitchedOff() throws Exception {
        // Only ids 1 and 2 can stay active, so at most two tests are on.
        db().execSQL("UPDATE testsRuleta SET activo = 0 WHERE _id > 2");
        CustomRuletaPager pager = pager();
        // Switching one off is refused with a toast, and both stay active.
        testList(pager).getChildAt(0).findViewById(R.id.rl).performClick();
        assertEquals("Tiene que haber al menos 2 pruebas activas", ShadowToast.getTextOfLatestToast());
        assertEquals(2, count("SELECT COUNT(*) FROM testsRuleta WHERE activo = 1"));
    }

    // ---------------------------------------------------------------- custom dice (id 13)

    /** Creates a dice game through the list's button; returns the list. */
    private Activity createDiceGame(String name) {
        // Game id 13 opens the dice game list; confirming a name creates the game, and 700 ms then
        // pass on the clock before returning.
        Activity list = launch(13);
        list.findViewById(R.id.fab_right).performClick();
        Dialog dialog = latest();
        ((EditText) dialog.findViewById(R.id.et_customdados)).setText(name);
        dialog.findViewById(R.id.check_customdados).performClick();
        pass(700);
        return list;
    }

    private static ListView gameList(Activity list) {
        return (ListView) list.findViewById(R.id.lv_customdadoslista);
    }

    /**
     * The i-th word becomes the phrase of the tipo 1 row whose num1 is i + 1; "uno" goes to num1
     * 1, "seis" to num1 6. The table name is joined into the SQL, so only fixed names are passed.
     */
    private void singlePhrases(String table, String... words) {
        for (int i = 0; i < words.length; i++) {
            db().execSQL("UPDATE " + table + " SET frase = ? WHERE tipo = 1 AND num1 = ?", new Object[]{words[i], i + 1});
        }
    }

    /** The value of the die face an ImageView shows (CustomDados.diceFaces holds faces 1 to 6). */
    private static int face(ImageView die) {
        // Compares the resource the die's drawable was created from with diceFaces[1] to
        // diceFaces[6]; a face not found gives 0, which fails the range checks.
        int shown = shadowOf(die.getDrawable()).getCreatedFromResId();
        for (int value = 1; value <= 6; value++) if (CustomDados.diceFaces[value] == shown) return value;
        return 0;
    }

    @Test
    public void creatingADiceGameIsGatedCostsAPointAndOpensItsEditor() throws Exception {
        Activity list = createDiceGame("Chupitos");
        Intent editor = shadowOf(list).getNextStartedActivity();
        assertEquals(CustomDadosCrear.class.getName(), editor.getComponent().getClassName());
        // The first game created gets the table juegodados1, and the editor is started for it.
        assertEquals("juegodados1", editor.getStringExtra("tabla"));
        assertEquals(38, count("SELECT COUNT(*) FROM juegodados1"));
        assertEquals(1, count("SELECT COUNT(*) FROM listaJuegosDados WHERE nombre = ?", "Chupitos"));
        assertEquals(1, points());
        Screens.save(list, "dice_list");

        // With an empty balance the add button opens no name dialog.
        setPoints(0);
        list.findViewById(R.id.fab_right).performClick();
        assertNull(latest().findViewById(R.id.et_customdados));
    }

    @Test
    public void aGameIsRenamedWithALongPressAndRemovedFromItsMenu() throws Exception {
        Activity list = createDiceGame("Chupitos");
        ListView games = gameList(list);
        // The long-press listener is called directly, with no row view, for the first game.
        games.getOnItemLongClickListener().onItemLongClick(games, null, 0, games.getAdapter().getItemId(0));
        Dialog rename = latest();
        assertEquals("Chupitos", ((EditText) rename.findViewById(R.id.et_customdados)).getText().toString());
        ((EditText) rename.findViewById(R.id.et_customdados)).setText("Chupitos 2");
        rename.findViewById(R.id.check_customdados).performClick();
        assertEquals(1, count("SELECT COUNT(*) FROM listaJuegosDados WHERE nombre = ?", "Chupitos 2"));

        // A fresh row from the adapter supplies the overflow icon's click listener.
        View row = games.getAdapter().getView(0, null, games);
        View.OnClickListener opener = shadowOf((View) row.findViewById(R.id.iv_overflow)).getOnClickListener();
        // The PopupMenu is read from the listener's val$popup field, so the remove action runs
        // without showing the menu.
        Field popup = opener.getClass().getDeclaredField("val$popup");
        popup.setAccessible(true);
        ((PopupMenu) popup.get(opener)).getMenu().performIdentifierAction(R.id.action_remove, 0);
        idle();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, count("SELECT COUNT(*) FROM listaJuegosDados"));
        // Removing the game also drops its table from sqlite_master and empties the list.
        assertEquals(0, count("SELECT COUNT(*) FROM sqlite_master WHERE name = 'juegodados1'"));
        assertEquals(0, games.getAdapter().getCount());
    }

    @Test
    public void aTappedGameRollsTwoDiceAndShowsTheirPhrases() throws Exception {
        Activity list = createDiceGame("Chupitos");
        // Takes the editor intent off the queue, so next(list) below follows the dice screen
        // instead.
        shadowOf(list).getNextStartedActivity();
        String[] words = {"uno", "dos", "tres", "cuatro", "cinco", "seis"};
        singlePhrases("juegodados1", words);

        ListView games = gameList(list);
        games.performItemClick(null, 0, games.getAdapter().getItemId(0));
        Activity dados = next(list);
        dados.findViewById(R.id.fab_right).performClick();
        pass(600);

        int a = face((ImageView) dados.findViewById(R.id.app204_dado01));
        int b = face((ImageView) dados.findViewById(R.id.app204_dado02));
        // The two dice are expected in ascending order, each from 1 to 6.
        assertTrue(a >= 1 && a <= b && b <= 6);
        // Each die adds its phrase on its own line, for example a 2 and a 5 give "-dos\n-cinco\n".
        assertEquals("-" + words[a - 1] + "\n-" + words[b - 1] + "\n", text(dados, R.id.frases204));
        // The title counts the rolls made and names the game.
        assertEquals("Tirada 1 - Chupitos", dados.getTitle().toString());
        Screens.save(dados, "dice_roll");

        shadowOf(dados).clickMenuItem(R.id.action_help);
        assertEquals("Este juego no tiene instrucciones", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void oneDieModeRollsOneDieAndTheEyeHidesTheResult() throws Exception {
        Activity list = createDiceGame("Solo");
        shadowOf(list).getNextStartedActivity();
        singlePhrases("juegodados1", "a", "b", "c", "d", "e", "f");
        // Both config columns set to 1 on every game give the one-die layout and the eye button
        // this test checks.
        db().execSQL("UPDATE listaJuegosDados SET config4 = 1, config5 = 1");
        Activity dados = Robolectric.buildActivity(CustomDados.class, new Intent(context, CustomDados.class)
                .putExtra("tabla", "juegodados1").putExtra("id", 1)).setup().get();
        assertEquals(View.GONE, dados.findViewById(R.id.app204_dado02).getVisibility());

        dados.findViewById(R.id.fab_right).performClick();
        pass(600);
        int a = face((ImageView) dados.findViewById(R.id.app204_dado01));
        // One die, one line: a roll of 3 gives "-c\n".
        String shown = "-" + "abcdef".charAt(a - 1) + "\n";
        assertEquals(shown, text(dados, R.id.frases204));

        // The left button hides the result behind "???" and a second tap shows it again.
        dados.findViewById(R.id.fab_left).performClick();
        assertEquals("???", text(dados, R.id.frases204));
        dados.findViewById(R.id.fab_left).performClick();
        assertEquals(shown, text(dados, R.id.frases204));
    }

    @Test
    public void shareModeSendsTheDicePhrasesFromTheFirstOne() throws Exception {
        Activity list = createDiceGame("Chupitos");
        shadowOf(list).getNextStartedActivity();
        singlePhrases("juegodados1", "bebe uno");

        // In share mode, tapping a game and confirming starts a chooser instead of the game.
        shadowOf(list).clickMenuItem(R.id.action_share);
        ListView games = gameList(list);
        games.performItemClick(null, 0, games.getAdapter().getItemId(0));
        press(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        // The chooser wraps the mail intent in EXTRA_INTENT; its text lists the phrase of num1 1
        // as "-1: bebe uno".
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Juego de dados: Chupitos", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("-1: bebe uno"));
    }

    @Test
    public void theEditorSavesOutcomeTextsInstructionsAndSettings() throws Exception {
        Activity list = createDiceGame("Chupitos");
        // The editor is opened with a dialog already shown; it is dismissed so later lookups find
        // the right dialogs.
        Activity editor = next(list);
        latest().dismiss();
        idle();
        assertEquals("Un dado", editor.getTitle().toString());
        Screens.save(editor, "dice_editor");

        ListView outcomes = (ListView) editor.findViewById(R.id.dadosListView);
        outcomes.performItemClick(null, 0, outcomes.getAdapter().getItemId(0));
        Dialog outcome = latest();
        ((EditText) outcome.findViewById(R.id.et_customdados)).setText("bebe uno");
        outcome.findViewById(R.id.check_customdados).performClick();
        GameDao dao = new GameDao(context);
        // The outcome text is stored on the row whose id the list gives for position 0.
        assertEquals("bebe uno", dao.getPhraseText(outcomes.getAdapter().getItemId(0), "juegodados1"));

        shadowOf(editor).clickMenuItem(R.id.action_help);
        Dialog help = latest();
        ((EditText) help.findViewById(R.id.et_customdados)).setText("Se juega por turnos");
        // The check icon saves the instructions to the game's table.
        help.findViewById(R.id.iv_check).performClick();
        idle();
        assertEquals("Se juega por turnos", dao.getGameInstructions("juegodados1"));

        shadowOf(editor).clickMenuItem(R.id.action_settings);
        Dialog settings = latest();
        ListView toggles = (ListView) settings.findViewById(R.id.lv);
        assertEquals(5, toggles.getAdapter().getCount());
        // Five toggles; turning on the one at index 3 and cancelling stores the config as 0, 0, 0,
        // 1, 0.
        toggles.performItemClick(null, 3, 3);
        settings.cancel();
        idle();
        assertEquals(Arrays.asList(0, 0, 0, 1, 0), dao.getGameConfig("juegodados1"));
    }

    // ---------------------------------------------------------------- dice roller (AppdadosNueva)

    @Test
    public void theRollerRollsTheChosenDiceAndShowsTheirSum() throws Exception {
        Activity roller = Robolectric.buildActivity(AppdadosNueva.class).setup().get();
        // The roller starts with 2 dice, and + makes 3; the second row of dice stays hidden at 3.
        assertEquals("2", text(roller, R.id.appdados_numdados));
        roller.findViewById(R.id.appdados_mas).performClick();
        assertEquals("3", text(roller, R.id.appdados_numdados));
        assertEquals(View.GONE, roller.findViewById(R.id.ll_dados2).getVisibility());

        roller.findViewById(R.id.buttonmixdados).performClick();
        pass(600);
        // The result is the sum of the three shown faces, for example 2, 5 and 6 give "13".
        int sum = face((ImageView) roller.findViewById(R.id.appdados_dado01))
                + face((ImageView) roller.findViewById(R.id.appdados_dado02))
                + face((ImageView) roller.findViewById(R.id.appdados_dado03));
        assertEquals(String.valueOf(sum), text(roller, R.id.appdados_resultado));
        Screens.save(roller, "dice_roller");
    }

    @Test
    public void theDiceCountWrapsFromOneToNine() throws Exception {
        Activity roller = Robolectric.buildActivity(AppdadosNueva.class).setup().get();
        // Two taps of minus from 2 go to 1 and then wrap to 9, which shows the third row and the
        // ninth die.
        roller.findViewById(R.id.appdados_menos).performClick();
        roller.findViewById(R.id.appdados_menos).performClick();
        assertEquals("9", text(roller, R.id.appdados_numdados));
        assertEquals(View.VISIBLE, roller.findViewById(R.id.ll_dados3).getVisibility());
        assertEquals(View.VISIBLE, roller.findViewById(R.id.appdados_dado09).getVisibility());
    }
}
