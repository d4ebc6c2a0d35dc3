/*
 * Drives the main menu and the games catalogue as a user would under a Spanish locale. A shared
 * freshDatabase step gives each test its own database. Small helpers launch a screen with window
 * focus, pump the main looper until a condition holds, and reach a list row through the fragment
 * in R.id.reservedNamedId. The tests cover several flows: launching every in-app game, favourites,
 * custom game create/edit/delete, the Series game, the most-played dialog (also after recreation),
 * the rule generator card and the rating prompt. Started activities are checked through the
 * Robolectric shadow's intent queue.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.activities.BarajaActivity;
import com.vellenex.juegosparabeber.activities.CategoriasI2TIActivity;
import com.vellenex.juegosparabeber.activities.CustomFubarActivity;
import com.vellenex.juegosparabeber.activities.MainMenuActivity;
import com.vellenex.juegosparabeber.cardgames.BaseListFragment;
import com.vellenex.juegosparabeber.cardgames.GameFragment;
import com.vellenex.juegosparabeber.cardgames.ListFragment;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.Game;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.dialogs.MostPlayedDialogFragment;
import com.vellenex.juegosparabeber.newutilities.AdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.Callable;

import static com.vellenex.juegosparabeber.Host.db;
import static com.vellenex.juegosparabeber.Host.find;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.nextFocused;
import static com.vellenex.juegosparabeber.Host.resetDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main menu, catalogue, detail card, favourites, custom games, Series, most played and rating. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "es-rES")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CatalogueTest {

    /** GameDatabase keeps the first test's helper in a static field: each test gets its own database. */
    @Before
    @After
    public void freshDatabase() throws Exception {
        // Runs both before and after each test, so a test neither inherits nor leaves behind a
        // database built by another.
        resetDatabase();
    }

    /** Runs the main looper (and its clock) until the condition holds: lists load in the background. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 300 rounds, each moving the looper clock 50 ms: about 15 s of simulated time,
        // plus 10 ms of real sleep per round for background threads. waitFor(() -> true) is
        // therefore exactly one 50 ms looper pass.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) return;
            Thread.sleep(10);
        }
        // Reached only when the condition never held in 300 rounds; the test fails with this
        // message.
        throw new AssertionError("timed out");
    }

    /** Starts the screen as the system does, window focus included (the catalogue's lists wait for it). */
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup() runs create, start, post-create and resume; the focus change is then delivered
        // last, as on a device.
        return Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
    }

    private static Fragment screen(FragmentActivity activity) {
        // Every catalogue screen (categories, game list, game card) lives in this one container,
        // so the current fragment's type tells which screen is showing.
        return activity.getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
    }

    /** The list fragment's rows, once loaded. */
    private static RecyclerView loadedList(final BaseListFragment fragment) throws Exception {
        // Both the view and its adapter must exist; a list counts as loaded only then.
        waitFor(() -> fragment.getRecyclerView() != null && fragment.getRecyclerView().getAdapter() != null);
        return fragment.getRecyclerView();
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Scrolling first is needed because a position off screen has no bound view holder, and
        // the lookup would return null.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tapGameRow(RecyclerView list, int position) throws Exception {
        ((AvatarListItemView) row(list, position)).getRlRoot().performClick();
        // One looper pass lets the click's posted work, such as a fragment change or a started
        // intent, run before the caller checks it.
        waitFor(() -> true);
    }

    /** Categories screen -> the category card at this position -> its game list. */
    private static RecyclerView openCategory(CategoriasI2TIActivity catalogue, int card, String png) throws Exception {
        // A png name of null skips the screenshot.
        RecyclerView categories = loadedList((BaseListFragment) screen(catalogue));
        if (png != null) Screens.save(catalogue, png);
        row(categories, card).performClick();
        // The tap swaps the categories fragment for a ListFragment asynchronously, so the loop
        // waits for the swap before reading the game list.
        waitFor(() -> screen(catalogue) instanceof ListFragment);
        return loadedList((ListFragment) screen(catalogue));
    }

    private static CategoriasI2TIActivity catalogueFromMenu(MainMenuActivity menu) throws Exception {
        menu.findViewById(R.id.tile_categories).performClick();
        // peek reads the started intent without taking it off the shadow's queue.
        Intent sent = shadowOf(menu).peekNextStartedActivity();
        assertEquals(CategoriasI2TIActivity.class.getName(), sent.getComponent().getClassName());
        // The categories tile must start the catalogue with no extras at all, unlike the
        // favourites tile below.
        assertNull(sent.getExtras());
        return (CategoriasI2TIActivity) nextFocused(menu);
    }

    @Test
    public void eachInAppGameOpensFromTheCatalogueWithLaunchGameExtras() throws Exception {
        MainMenuActivity menu = launch(MainMenuActivity.class, new Intent());
        Screens.save(menu, "catalogue_main_menu");
        CategoriasI2TIActivity catalogue = catalogueFromMenu(menu);

        RecyclerView games = openCategory(catalogue, 0, "catalogue_categories");
        Screens.save(catalogue, "catalogue_game_list");
        // Under es-rES the first category holds 17 games; the screens array lists, in row order,
        // the activity each row must start.
        assertEquals(17, games.getAdapter().getItemCount());
        Class<?>[] screens = {RetosPrevia.class, Appnunca.class, AppPatata.class, CreaTusCartasPrevia.class,
                AppRuleta.class, MimicaPrevia.class, TragaperrasPrevia.class, AppDueloEtilico2.class,
                MemorizeGameActivity.class, Ahorcado.class, ProyectoBK.class, AppCamarero.class,
                CustomDadosLista.class, BarajaActivity.class, BarajaActivity.class, BarajaActivity.class,
                CustomFubarActivity.class};
        // Game id equals row position plus one. getNextStartedActivity removes each intent, so
        // every round reads only its own tap's intent.
        for (int id = 1; id <= 17; id++) {
            tapGameRow(games, id - 1);
            Intent sent = shadowOf(catalogue).getNextStartedActivity();
            assertEquals("id " + id, screens[id - 1].getName(), sent.getComponent().getClassName());
            // Rows 14, 15 and 16 all start BarajaActivity. Their extras tell them apart: 14 and 16
            // send fragment 307 with different key_game_name values, and 15 sends fragment 310.
            if (id == 14 || id == 16) {
                assertEquals(307, sent.getIntExtra("fragment", 0));
                assertEquals(id == 14 ? "drunken_deck" : "baraja_ultraborracha", sent.getStringExtra("key_game_name"));
            } else if (id == 15) {
                assertEquals(310, sent.getIntExtra("fragment", 0));
            }
        }
    }

    @Test
    @Config(qualifiers = "en")
    public void outsideSpanishTheWaiterGamesAreLeftOut() throws Exception {
        // The method's en qualifier overrides the class's es-rES one; the same first category then
        // shows 16 rows, one fewer.
        CategoriasI2TIActivity catalogue = launch(CategoriasI2TIActivity.class, new Intent());
        RecyclerView games = openCategory(catalogue, 0, null);
        assertEquals(16, games.getAdapter().getItemCount());
    }

    @Test
    public void catalogueGameShowsItsCardAndTheStarListsItInFavourites() throws Exception {
        CategoriasI2TIActivity catalogue = launch(CategoriasI2TIActivity.class, new Intent());
        // Card 1 is the second category; its first row must open the card of game 101 inside the
        // same activity, not start a new one.
        RecyclerView games = openCategory(catalogue, 1, null);
        tapGameRow(games, 0);
        waitFor(() -> screen(catalogue) instanceof GameFragment);
        GameFragment card = (GameFragment) screen(catalogue);
        assertEquals(101, card.getGameId());
        TextView howToPlay = card.getView().findViewById(R.id.cvp_howtoplay).findViewById(R.id.cvp_description);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.game_howtoplay_101), howToPlay.getText().toString());
        assertEquals(View.VISIBLE, howToPlay.getVisibility());
        Screens.save(catalogue, "catalogue_game_card");

        // On the game card the right floating button marks the game as favourite, which the next
        // line checks in the stored game.
        catalogue.findViewById(R.id.fab_right).performClick();
        waitFor(() -> true);
        assertTrue(Game.findGame(catalogue, 101).isFavorite());

        MainMenuActivity menu = launch(MainMenuActivity.class, new Intent());
        menu.findViewById(R.id.tile_favourites).performClick();
        Intent sent = shadowOf(menu).peekNextStartedActivity();
        // The favourites tile reuses the catalogue activity, opening screen 2 for the category id
        // -3, and the list then holds exactly the one game just starred.
        assertEquals(2, sent.getIntExtra("fragmentToOpen", 0));
        assertEquals(-3, sent.getIntExtra("id_categoria", 0));
        CategoriasI2TIActivity favourites = (CategoriasI2TIActivity) nextFocused(menu);
        RecyclerView list = loadedList((ListFragment) screen(favourites));
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(101, ((ListFragment) screen(favourites)).getGameIdAt(0));
        Screens.save(favourites, "catalogue_favourites");
    }

    @Test
    public void gameCardLoadsWhenTheDeviceWritesArabicDigits() throws Exception {
        // The default locale is process-wide, so it is saved here and restored in finally;
        // otherwise the later tests would run under Arabic.
        Locale before = Locale.getDefault();
        Locale.setDefault(new Locale("ar"));
        try {
            CategoriasI2TIActivity catalogue = launch(CategoriasI2TIActivity.class, new Intent());
            RecyclerView games = openCategory(catalogue, 1, null);
            tapGameRow(games, 0);
            waitFor(() -> screen(catalogue) instanceof GameFragment);
            // The card must still resolve game 101 while the default locale is Arabic.
            assertEquals(101, ((GameFragment) screen(catalogue)).getGameId());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void seriesGameTicksPhrasesSetsDrinksAndCounts() throws Exception {
        CategoriasI2TIActivity catalogue = launch(CategoriasI2TIActivity.class, new Intent());
        // Category 9's first row starts the Series activity, and its "sp" extra carries the
        // favourite key "fav701".
        RecyclerView games = openCategory(catalogue, 9, null);
        tapGameRow(games, 0);
        Intent sent = shadowOf(catalogue).peekNextStartedActivity();
        assertEquals("fav701", sent.getStringExtra("sp"));
        Series series = (Series) nextFocused(catalogue);

        // Series opens with its help dialog showing; the exit button closes it before the phrases
        // are used.
        Dialog help = latest();
        assertTrue(help.isShowing());
        help.findViewById(R.id.series_ayuda_ibsalir).performClick();
        Screens.save(series, "catalogue_series_phrases");
        shadowOf(series).clickMenuItem(R.id.action_favorite);
        assertTrue(Game.findGame(series, 701).isFavorite());

        ListView phrases = series.findViewById(R.id.series_lv1);
        // Of the 6 phrases the first is unticked, so only the other 5 reach the second list after
        // "continue".
        assertEquals(6, phrases.getAdapter().getCount());
        phrases.getChildAt(0).findViewById(R.id.lv_series_rl).performClick();       // untick the first
        // Each tap on the drinks area raises the count by one and wraps after 5: 2 → 3 here, then
        // three more taps give 4, 5 and 1.
        phrases.getChildAt(1).findViewById(R.id.lv_series_ll_chupitos).performClick(); // 2 -> 3 drinks
        assertEquals(3, ((Series.Phrase) phrases.getAdapter().getItem(1)).getDrinks());
        for (int tap = 0; tap < 3; tap++) phrases.getChildAt(1).findViewById(R.id.lv_series_ll_chupitos).performClick();
        assertEquals(1, ((Series.Phrase) phrases.getAdapter().getItem(1)).getDrinks()); // 4, 5, then back to 1

        series.findViewById(R.id.series_rlseguir).performClick();
        waitFor(() -> series.findViewById(R.id.series_llfinal).getVisibility() == View.VISIBLE);
        ListView ready = series.findViewById(R.id.series_lv2);
        assertEquals(5, ready.getAdapter().getCount());
        waitFor(() -> ready.getChildCount() > 0);
        // Tapping a ready phrase counts it once; the counter shows two digits, so one tap reads
        // "01".
        ready.getChildAt(0).findViewById(R.id.lv_series_rl).performClick();
        assertEquals("01", ((TextView) ready.getChildAt(0).findViewById(R.id.series_tvcontador)).getText().toString());
        Screens.save(series, "catalogue_series_count");
    }

    @Test
    public void customGameIsCreatedEditedAndDeleted() throws Exception {
        // -701 is taken, so the new game gets the next free id.
        new Game(-701, 7, 2, 2, 99, 1, 1, 0).insert(db());
        CustomGame.saveCustomGame(RuntimeEnvironment.getApplication(), -701, "Mi serie", "Bebe con mi serie");

        CategoriasI2TIActivity catalogue = launch(CategoriasI2TIActivity.class, new Intent());
        RecyclerView games = openCategory(catalogue, 9, null);
        assertEquals(11, games.getAdapter().getItemCount());

        catalogue.findViewById(R.id.fab_right).performClick();
        // Without this pass the dialog's OK button would not yet be wired, and the click below
        // would do nothing.
        waitFor(() -> true); // the dialog arms its OK button once shown
        AlertDialog create = (AlertDialog) latest();
        ((EditText) create.findViewById(R.id.etp_title).findViewById(R.id.et)).setText("Mi peli");
        ((EditText) create.findViewById(R.id.etp_description).findViewById(R.id.et)).setText("Bebe con mi peli");
        create.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // OK stores the game as -702 and also starts it: the started intent carries "fav-702", the
        // same "fav" + id pattern as "fav701".
        assertTrue(Game.existsInDatabase(-702, db()));
        assertEquals("fav-702", shadowOf(catalogue).getNextStartedActivity().getStringExtra("sp"));
        // The list reloads in the background, so the row count is polled until it reaches 12.
        waitFor(() -> games.getAdapter().getItemCount() == 12);

        int position = indexOf((ListFragment) screen(catalogue), -702);
        ((AvatarListItemView) row(games, position)).getCvpIcon().performClick();
        clickPopupItem(0); // edit
        AlertDialog edit = (AlertDialog) latest();
        ((EditText) edit.findViewById(R.id.etp_title).findViewById(R.id.et)).setText("Mi peli 2");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals("Mi peli 2", new CustomGame(catalogue, Game.findGame(catalogue, -702)).getGameTitle());

        ((AvatarListItemView) row(games, position)).getCvpIcon().performClick();
        clickPopupItem(1); // remove
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(Game.existsInDatabase(-702, db()));
        waitFor(() -> games.getAdapter().getItemCount() == 11);
    }

    private static int indexOf(ListFragment list, int gameId) {
        // The loop has no bound of its own, so the id must be in the list.
        for (int i = 0; ; i++) {
            if (list.getGameIdAt(i) == gameId) return i;
        }
    }

    private static void clickPopupItem(int index) throws Exception {
        // The popup is the latest one the application shadow recorded, that is, the one the
        // previous icon tap opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = find(popup.getContentView(), ListView.class);
        // A view for the row is built from the adapter so performItemClick gets the same view,
        // position and id a real tap would pass.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, items.getAdapter().getItemId(index));
        waitFor(() -> true);
    }

    @Test
    public void mostPlayedDialogLaunchesTheTappedGame() throws Exception {
        MainMenuActivity menu = launch(MainMenuActivity.class, new Intent());
        menu.findViewById(R.id.tile_most_played).performClick();
        // The most-played dialog is a fragment added under the tag "most_played" after the tap, so
        // the test waits for it to appear.
        waitFor(() -> menu.getSupportFragmentManager().findFragmentByTag("most_played") != null);
        MostPlayedDialogFragment dialog = (MostPlayedDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("most_played");
        RecyclerView list = loadedList(dialog.getList());
        assertEquals(6, list.getAdapter().getItemCount());
        // Of its 6 rows the fifth (index 4) must start TragaperrasPrevia.
        tapGameRow(list, 4);
        assertEquals(TragaperrasPrevia.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void mostPlayedDialogStillLaunchesTheTappedGameAfterARotation() throws Exception {
        ActivityController<MainMenuActivity> controller = Robolectric.buildActivity(MainMenuActivity.class, new Intent()).setup();
        controller.get().findViewById(R.id.tile_most_played).performClick();
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("most_played") != null);
        // recreate() destroys and rebuilds the activity as a rotation does; the dialog fragment
        // comes back under the same tag.
        MainMenuActivity menu = controller.recreate().get();
        MostPlayedDialogFragment dialog = (MostPlayedDialogFragment) menu.getSupportFragmentManager().findFragmentByTag("most_played");
        RecyclerView list = loadedList(dialog.getList());
        // Exactly one child fragment after recreation means the dialog did not add a second list
        // on top of the restored one.
        assertEquals(1, dialog.getChildFragmentManager().getFragments().size());
        tapGameRow(list, 4);
        assertEquals(TragaperrasPrevia.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void menuStartsTheDiceRollerAndCardViewerAndOffersPremium() throws Exception {
        MainMenuActivity menu = launch(MainMenuActivity.class, new Intent());
        menu.findViewById(R.id.tile_dice).performClick();
        // Each getNextStartedActivity takes the intent off the queue, so the second check sees
        // only the cards tile's intent.
        assertEquals(AppdadosNueva.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.tile_cards).performClick();
        assertEquals(Appcartas.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        menu.findViewById(R.id.tile_premium).performClick();
        assertTrue(latest().isShowing());
        // The premium tile only shows a dialog; premium stays off.
        assertFalse(AdUtils.isPremium(menu));
    }

    @Test
    public void ruleGeneratorGameCardDealsRules() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoriasI2TIActivity.class);
        // These extras open the catalogue straight on the card of game 204, with no taps through
        // categories.
        intent.putExtra("fragmentToOpen", 1);
        intent.putExtra("gameToOpen", 204);
        CategoriasI2TIActivity catalogue = launch(CategoriasI2TIActivity.class, intent);
        GameFragment card = (GameFragment) screen(catalogue);
        TextView ruleButton = card.getView().findViewById(R.id.cvp_howtoplay).findViewById(R.id.cvp_button_normal);
        assertEquals(View.VISIBLE, ruleButton.getVisibility());
        ruleButton.performClick();
        waitFor(() -> true);
        // The rule dialog's message must be one of the entries of R.array.rules.
        TextView rule = latest().findViewById(android.R.id.message);
        assertTrue(Arrays.asList(catalogue.getResources().getStringArray(R.array.rules)).contains(rule.getText().toString()));
    }

    @Test
    public void ratingIsAskedAfterThreeLaunchesAndTwoDays() throws Exception {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // With launch_count 2 and a first launch of now, the day limit is not met, so the first
        // start shows no dialog.
        prefs.edit().putLong("launch_count", 2).putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        launch(MainMenuActivity.class, new Intent());
        assertNull(latest());

        // 3 days back is 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, past the two days the test name
        // requires, so the next start asks for a rating.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - 3L * 24 * 60 * 60 * 1000).commit();
        MainMenuActivity menu = launch(MainMenuActivity.class, new Intent());
        Dialog rate = latest();
        // bt3 opens the app's store page and stores dontshowagain, so the prompt is not shown
        // again.
        rate.findViewById(R.id.bt3).performClick();
        assertEquals("market://details?id=com.vellenex.juegosparabeber", shadowOf(menu).getNextStartedActivity().getDataString());
        assertTrue(prefs.getBoolean("dontshowagain", false));
    }
}
