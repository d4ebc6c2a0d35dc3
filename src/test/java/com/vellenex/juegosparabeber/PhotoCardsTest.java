/*
 * Robolectric tests that drive two screens through their UI: the photo-card screen (game 4) with
 * its deck game, and the own FUBAR deck editor (game 17) with the deck screen it opens. The tests
 * then check database rows, image files, action-bar titles, toasts, dialogs and shared
 * preferences. Each test starts from a reset database. Cards are either seeded directly through
 * ImageCard or added through a faked gallery pick. Many helpers and steps call pass after a click
 * so that posted work and dialogs settle before the next assertion.
 */
package com.vellenex.juegosparabeber;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.EditText;

import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.DeckOfCardsFragment;
import com.vellenex.juegosparabeber.CustomViews.EditTextPro;
import com.vellenex.juegosparabeber.CustomViews.YourCardsTile;
import com.vellenex.juegosparabeber.activities.BarajaActivity;
import com.vellenex.juegosparabeber.activities.CustomFubarActivity;
import com.vellenex.juegosparabeber.cardgames.CardDeckFragment;
import com.vellenex.juegosparabeber.cardgames.CardDeckFragment2;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.model.ImageCard;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.AdUtils;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import static com.vellenex.juegosparabeber.Host.db;
import static com.vellenex.juegosparabeber.Host.find;
import static com.vellenex.juegosparabeber.Host.gameList;
import static com.vellenex.juegosparabeber.Host.latest;
import static com.vellenex.juegosparabeber.Host.nextFocused;
import static com.vellenex.juegosparabeber.Host.pass;
import static com.vellenex.juegosparabeber.Host.resetDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Crea tus cartas (4) -> its game, and the own FUBAR deck (17) -> BarajaActivity "custom_fubar". */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoCardsTest {

    @Before
    public void freshDatabase() throws Exception {
        // Runs before every test, so counts from rows() and the "Cartas N / 20" titles start from
        // an empty images table.
        resetDatabase();
    }

    /** Lets background tasks finish and their results reach the main thread. */
    static void await(Callable<Boolean> done) throws Exception {
        // Polls at most 100 times. Each round sleeps 50 ms of real time for background threads,
        // then calls pass(50), so the wait ends after about five seconds or as soon as the
        // condition holds.
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            pass(50);
        }
        // The condition is checked once more after the loop, so running out of rounds fails the
        // test instead of letting it go on with stale state.
        assertTrue(done.call());
    }

    /** Builds the activity that {@code from} started last, window focus included, and lets it settle. */
    static Activity next(Activity from) {
        // The extra pass(100) lets work posted during creation and focus run before the caller
        // inspects the new screen.
        Activity a = nextFocused(from);
        pass(100);
        return a;
    }

    /** The game as CustomGame.launchGame starts it from the game list. */
    static Activity launch(int id) {
        // gameList(id) yields the game list screen, and next() builds whatever that screen started
        // for the given game id.
        return next(gameList(id));
    }

    static String title(Activity a) {
        // Fails with a ClassCastException for a non-AppCompat screen, and with a
        // NullPointerException if no support action bar or title is set.
        return ((AppCompatActivity) a).getSupportActionBar().getTitle().toString();
    }

    static Bitmap picture(int color, int w, int h) {
        // A solid, single-colour ARGB_8888 image of w by h pixels. It is enough for the save,
        // replace and share paths, which never look at its content.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /** A stored card as the app keeps it: a JPEG under ImageDeckImages and a row in images. */
    static void seedCard(String name, int copies, boolean inGame) {
        Context c = RuntimeEnvironment.getApplication();
        // The file is named after the card, e.g. "a000001.jpg", so tests can find it again through
        // getImageFile.
        File f = BitmapUtils.getImageFile(c, name + ".jpg");
        // The red channel depends on the copy count, e.g. 2 copies gives 60 and 20 copies gives
        // 600 % 256 = 88, so seeded pictures with different counts differ.
        BitmapUtils.saveBitmap(picture(Color.rgb(30 * copies % 256, 120, 200), 60, 80), f);
        ImageCard card = ImageCard.create(c, f, false);
        card.setCardTitle(name);
        // The tests expect the seeded count to show up as the card's copies, e.g. seeding 2 in
        // play gives the title "Cartas 2 / 20".
        card.addQuantity(copies);
        card.setAvailable(inGame);
        // Written straight to the database, so caps enforced by the UI do not apply. That is how a
        // later test reaches 21 copies in play.
        card.saveToDatabase(db());
    }

    static CardDeckFragment2 cards(Activity a) {
        // Only valid on the photo-card screen: the cast to CreaTusCartasPrevia fails on any other
        // activity.
        return (CardDeckFragment2) ((CreaTusCartasPrevia) a).getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
    }

    static YourCardsTile tile(Activity a, int position) {
        RecyclerView rv = cards(a).getRecyclerView();
        // A RecyclerView creates view holders only after a layout pass. Without these two calls,
        // findViewHolderForAdapterPosition returns null and the cast below throws.
        rv.measure(480, 800);
        rv.layout(0, 0, 480, 800);
        return (YourCardsTile) rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(String where) {
        SQLiteDatabase db = GameDatabase.getInstance(RuntimeEnvironment.getApplication()).getReadableDatabase();
        // The caller's text is pasted in as a SQL condition. Passing "1" counts every row.
        Cursor c = db.rawQuery("SELECT COUNT(*) FROM images WHERE " + where, null);
        // COUNT(*) always yields exactly one row, so moveToFirst succeeds even on an empty table.
        c.moveToFirst();
        int n = c.getInt(0);
        c.close();
        return n;
    }

    /** The picker answers with the chosen image, as the system does. */
    static void pickAnswers(Activity a, Uri picked) {
        // Skips requests the screen started for other purposes until it reaches the GET_CONTENT
        // picker. A picker request must already exist, otherwise the loop reaches null and throws.
        ShadowActivity.IntentForResult request = shadowOf(a).getNextStartedActivityForResult();
        while (!Intent.ACTION_GET_CONTENT.equals(request.intent.getAction())) {
            request = shadowOf(a).getNextStartedActivityForResult();
        }
        // Delivers RESULT_OK with the file URI as data, which goes to the screen's activity-result
        // handling just as a real picker answer would.
        shadowOf(a).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
    }

    static Uri galleryImage(int color) throws Exception {
        // The colour value is part of the file name, so pictures of different colours never
        // overwrite each other in the cache directory.
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery" + color + ".png");
        // At 900 by 700 it is larger than the seeded 60 by 80 cards, so a replaced card file ends
        // up with a different length.
        BitmapUtils.saveBitmap(picture(color, 900, 700), f);
        return Uri.fromFile(f);
    }

    /** The row's menu icon, then one item of the popup list it opens. */
    static void rowMenu(RecyclerView rv, int row, int item) {
        rv.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.cvp_icon).performClick();
        pass(100);
        // The popup's ListView is found inside the latest popup window. Its adapter items are
        // expected to be MenuItems, matched by id.
        ListView list = (ListView) find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                // Position and id are both passed as i. If no item has the requested id, nothing
                // is clicked and the helper returns silently.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        pass(100);
    }

    /** Picks a photo from the gallery, names it, and it is kept as a file and a row in play. */
    @Test
    public void addsAPhotoCardFromTheGallery() throws Exception {
        // Granted before the add button is pressed, so the test runs the flow with storage read
        // access allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity a = launch(4);
        // The title counts copies in play against the cap of 20.
        assertEquals("Cartas 0 / 20", title(a));

        a.findViewById(R.id.fab_right_up).performClick();
        pickAnswers(a, galleryImage(Color.MAGENTA));
        // The picked image is handled off the main thread, so the test polls until the naming
        // dialog with its title field is the latest dialog.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return latest() != null && latest().findViewById(R.id.etp_title) != null;
            }
        });
        Dialog edit = latest();
        ((EditTextPro) edit.findViewById(R.id.etp_title)).setText("Pepe");
        ((EditTextPro) edit.findViewById(R.id.etp_description)).setText("Bebe dos tragos");
        ((AlertDialog) edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);

        // A card added from the gallery is expected to start with one copy in play and to be
        // marked available.
        assertEquals(1, rows("card_title = 'Pepe' AND card_description = 'Bebe dos tragos' AND quantity_in_game = 1 AND available = 1"));
        // The parent of any name's file is the images directory, so this counts the stored
        // pictures without knowing the generated name.
        assertEquals(1, BitmapUtils.getImageFile(a, "x").getParentFile().listFiles().length);
        assertEquals("Cartas 1 / 20", title(a));
        Screens.save(a, "photo_cards_previa");
    }

    /** A picked image that can no longer be read is reported, and no card is kept. */
    @Test
    public void aPickedImageThatIsGoneIsReportedAsNotSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        final Activity a = launch(4);
        a.findViewById(R.id.fab_right_up).performClick();
        // Points at a file that was never created in the cache directory, so reading the picked
        // image fails.
        pickAnswers(a, Uri.fromFile(new File(a.getCacheDir(), "deleted.png")));
        final String error = a.getString(R.string.Error_while_saving_file);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return error.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // "1" matches every row, so this asserts the images table stayed empty.
        assertEquals(0, rows("1"));
        assertEquals("Cartas 0 / 20", title(a));
    }

    /** Copies per card (+/-), inclusion in the game, replacing the picture and removing the card. */
    @Test
    public void tileCountsCopiesAndDialogReplacesAndRemoves() throws Exception {
        // Seeded with 2 copies in play.
        seedCard("a000001", 2, true);
        final Activity a = launch(4);
        assertEquals("Cartas 2 / 20", title(a));
        YourCardsTile t = tile(a, 0);
        // The right icon adds a copy (2 to 3). The two left clicks below remove two copies (3 to
        // 1).
        t.getIvRight().performClick();
        assertEquals("3", t.getTv().getText().toString());
        t.getIvLeft().performClick();
        t.getIvLeft().performClick();
        assertEquals("Cartas 1 / 20", title(a));
        // The checkbox takes the card out of play. The title drops to 0 while the card keeps its
        // stored copy count, since the title only counts available cards.
        t.getCb().performClick();
        assertEquals("Cartas 0 / 20", title(a));
        assertEquals(1, rows("available = 0"));

        File file = BitmapUtils.getImageFile(a, "a000001.jpg");
        // The same file is overwritten when the picture is replaced, so a change in its length
        // shows that the new 900 by 700 yellow picture was written.
        long before = file.length();
        t.getIv().performClick();
        pass(100);
        final Dialog edit = latest();
        edit.findViewById(R.id.iv).performClick();
        pickAnswers(a, galleryImage(Color.YELLOW));
        // The replacement image is processed off the main thread. The test waits until the most
        // recent dialog is no longer showing before it confirms the edit dialog.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !latest().isShowing();
            }
        });
        ((AlertDialog) edit).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        assertTrue(file.length() != before);

        // The tile is fetched again with a fresh layout rather than reusing t after the edit.
        tile(a, 0).getIv().performClick();
        pass(100);
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        pass(100);
        assertFalse(file.exists());
        assertEquals(0, rows("1"));
        assertEquals(0, cards(a).getCardAdapter().getItemCount());
    }

    /** The share icon previews the card and hands its picture to the share sheet. */
    @Test
    public void sharesACard() throws Exception {
        seedCard("a000001", 1, true);
        Activity a = launch(4);
        tile(a, 0).getIvShare().performClick();
        pass(100);
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        // The share sheet arrives as a chooser intent that wraps the real ACTION_SEND intent in
        // EXTRA_INTENT.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** Play deals every copy in play, one flip at a time, then offers a restart. */
    @Test
    public void playsTheDeckThenRestarts() throws Exception {
        seedCard("a000001", 1, true);
        seedCard("a000002", 2, true);
        // Four copies of a card that is not in play: the deck size below shows they are left out,
        // while the 1 + 2 copies in play give 3 cards.
        seedCard("a000003", 4, false);
        Activity previa = launch(4);
        previa.findViewById(R.id.fab_right).performClick();
        Activity game = next(previa);
        assertTrue(game instanceof CreaTusCartasGame);
        CardDeckFragment f = (CardDeckFragment) ((CreaTusCartasGame) game).getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
        assertEquals(3, f.getCards().size());

        for (int left = 2; left >= 0; left--) {
            game.findViewById(R.id.fab_right).performClick();
            assertEquals("Quedan " + left + " cartas", game.getTitle().toString());
            // Three seconds are passed after each flip so the next click does not land while a
            // card is still turning.
            pass(3000);
        }
        // After the third flip the deck is empty and the game-over toast is the latest one.
        assertEquals(game.getString(R.string.gameover), ShadowToast.getTextOfLatestToast());
        Screens.save(game, "photo_cards_game");

        // A click on the empty deck asks to restart. After confirming and waiting, the test
        // expects 2 cards left in the fragment's list.
        game.findViewById(R.id.fab_right).performClick();
        pass(100);
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(3000);
        assertEquals(2, f.getCards().size());

        // The menu is built by hand on a RoboMenu. The vibration item starts checked, and
        // selecting it once turns vibration off.
        Menu menu = new RoboMenu(game);
        game.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.ic_vibrator).isChecked());
        game.onOptionsItemSelected(menu.findItem(R.id.ic_vibrator));
        assertFalse(((CreaTusCartasGame) game).isVibrationActivated());
    }

    /** Leaving the game while a card flips: the flip ends without the screen, and nothing crashes. */
    @Test
    public void leavingTheGameDuringAFlipDoesNotCrash() throws Exception {
        seedCard("a000001", 2, true);
        Activity previa = launch(4);
        previa.findViewById(R.id.fab_right).performClick();
        // Built with an ActivityController instead of next() so the test can drive pause, stop and
        // destroy itself.
        ActivityController<CreaTusCartasGame> game = Robolectric.buildActivity(CreaTusCartasGame.class,
                shadowOf(previa).getNextStartedActivity()).setup().windowFocusChanged(true);
        pass(100);
        CardDeckFragment f = (CardDeckFragment) game.get().getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
        game.get().findViewById(R.id.fab_right).performClick();
        // The screen is torn down right after the flip starts, before any time passes.
        game.pause().stop().destroy();
        assertFalse(f.isAdded());
        // Lets the pending flip work run against the destroyed screen. The test passes as long as
        // this throws nothing.
        pass(3000);
    }

    /** Without premium: 20 copies of a card, 20 in play, 20 stored images; beyond, the premium offer. */
    @Test
    public void capsOfTwentyWithoutPremium() throws Exception {
        seedCard("a000001", 20, true);
        seedCard("a000002", 1, true);
        Activity a = launch(4);
        // Seeding bypasses the cap, so the title shows 21 copies in play against the cap of 20.
        assertEquals("Cartas 21 / 20", title(a));
        // Picks whichever tile holds the 20-copy card, since the test does not rely on the
        // adapter's order.
        YourCardsTile full = tile(a, cards(a).getCardAdapter().getCard(0).getQuantityInGame() == 20 ? 0 : 1);
        full.getIvRight().performClick();
        assertEquals("20", full.getTv().getText().toString());

        // With more than 20 copies in play, Play starts no activity and shows the dialog that
        // holds bt1e instead.
        a.findViewById(R.id.fab_right).performClick();
        pass(100);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNotNull(latest().findViewById(R.id.bt1e));

        for (int i = 3; i <= 20; i++) {
            // Names run from "a000003" to "a000020". These 18 extra cards bring the stored images
            // to 20, with no copies and out of play.
            seedCard(String.format("a%06d", i), 0, false);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Activity full20 = launch(4);
        full20.findViewById(R.id.fab_right_up).performClick();
        pass(100);
        // Drains every started-for-result request and checks that none is the gallery picker, so
        // the add button was refused at 20 stored images.
        for (ShadowActivity.IntentForResult r; (r = shadowOf(full20).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_GET_CONTENT, r.intent.getAction());
        }
        assertNotNull(latest().findViewById(R.id.bt1e));
    }

    /** Once premium is bought the caps are lifted on the open screen. */
    @Test
    public void premiumLiftsTheCaps() throws Exception {
        seedCard("a000001", 20, true);
        CreaTusCartasPrevia a = (CreaTusCartasPrevia) launch(4);
        AdUtils.setPremium(a, true);
        // The open screen is told to refresh. Without this call the premium flag set above would
        // not yet show in the title or tiles.
        a.refreshUiAccordingToPurchases(true);
        // With premium on, the title drops the " / 20" cap.
        assertEquals("Cartas 20", title(a));
        YourCardsTile t = tile(a, 0);
        t.getIvRight().performClick();
        assertEquals("21", t.getTv().getText().toString());
        assertEquals("Cartas 21", title(a));
    }

    /** Own FUBAR deck: a text per rank (typed, autocompleted); Play needs all 13, then deals them. */
    @Test
    public void customFubarNeedsEveryRankThenPlays() throws Exception {
        final Activity a = launch(17);
        assertTrue(a instanceof CustomFubarActivity);
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.recyclerView);
        // The 13 rank rows are loaded asynchronously, so the test polls until the adapter reports
        // all 13.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rv.getAdapter() != null && rv.getAdapter().getItemCount() == 13;
            }
        });
        // Pressing Play with no texts shows the toast and starts nothing.
        a.findViewById(R.id.fab_right).performClick();
        assertEquals(a.getString(R.string.Fill_all_the_tests_first_), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        rv.measure(480, 800);
        rv.layout(0, 0, 480, 800);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.root).performClick();
        pass(100);
        Dialog input = latest();
        ((EditText) input.findViewById(R.id.et)).setText("Bebe el que reparte");
        ((AlertDialog) input).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        // Row 0's text is stored under "custom_fubar-11" in the "custom_fubar" preferences. Row 1
        // uses "custom_fubar-12".
        assertEquals("Bebe el que reparte", a.getSharedPreferences("custom_fubar", 0).getString("custom_fubar-11", null));

        SharedPreferences texts = a.getSharedPreferences("custom_fubar", 0);
        // Copies row 0's text and pastes it into row 1. Removing row 1 afterwards deletes its key
        // instead of storing an empty text.
        rowMenu(rv, 0, R.id.action_copy);
        rowMenu(rv, 1, R.id.action_paste);
        assertEquals("Bebe el que reparte", texts.getString("custom_fubar-12", null));
        rowMenu(rv, 1, R.id.action_remove);
        assertNull(texts.getString("custom_fubar-12", null));

        // Autocomplete fills the remaining ranks. The checks below expect the typed text for row 0
        // to be kept and exactly 13 keys to exist.
        shadowOf(a).clickMenuItem(R.id.action_autocomplete);
        pass(100);
        ((AlertDialog) latest()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        pass(100);
        assertEquals("Bebe el que reparte", a.getSharedPreferences("custom_fubar", 0).getString("custom_fubar-11", null));
        assertEquals(13, a.getSharedPreferences("custom_fubar", 0).getAll().size());
        Screens.save(a, "photo_cards_custom_fubar");

        a.findViewById(R.id.fab_right).performClick();
        Activity game = next(a);
        // The deck screen is opened with the fragment extra 307 and the game name "custom_fubar"
        // as its key.
        assertEquals(307, game.getIntent().getIntExtra("fragment", 0));
        assertEquals("custom_fubar", game.getIntent().getStringExtra("key_game_name"));
        game.findViewById(R.id.fab_right).performClick();
        pass(3000);
        DeckOfCardsFragment deck = (DeckOfCardsFragment) ((BarajaActivity) game).getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
        int value = deck.getDeckView().getCardInPlay().getValue();
        // The key is "custom_fubar-1" followed by the dealt card's value, e.g. value 1 gives
        // "custom_fubar-11", the key typed for row 0. The card's popup must show that rank's text.
        assertEquals(a.getSharedPreferences("custom_fubar", 0).getString("custom_fubar-1" + value, null),
                deck.getPopupCardView().getTvTitle().getText().toString());
    }
}
