package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.data.GameDatabase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The tests' shared part of the host: database reset, main looper, starting screens, dialogs and views. */
public final class Host {
    private Host() {}

    /** GameDatabase keeps its helper in a static field: closes and drops it, so a test builds its own database. */
    public static void resetDatabase() throws Exception {
        Field instance = GameDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) ((GameDatabase) instance.get(null)).close();
        instance.set(null, null);
    }

    /** The app's writable database. */
    public static SQLiteDatabase db() {
        return GameDatabase.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    /** Runs what the main looper has due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by ms, running what falls due. */
    public static void pass(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Plays the system's part: builds and sets up the activity the intent names (with window focus if asked). */
    public static Activity build(Intent intent, boolean focus) {
        assertNotNull(intent);
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            return (focus ? controller.windowFocusChanged(true) : controller).get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Builds the activity that {@code from} started last. */
    public static Activity next(Activity from) {
        return build(shadowOf(from).getNextStartedActivity(), false);
    }

    /** Builds the activity that {@code from} started last, window focus included (screens that wait for it). */
    public static Activity nextFocused(Activity from) {
        return build(shadowOf(from).getNextStartedActivity(), true);
    }

    /** Builds the activity that {@code from} started last, which must be a {@code type}. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The game list: a plain activity that has called CustomGame.launchGame(id). */
    public static Activity gameList(int id) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        CustomGame.launchGame(list, id);
        return list;
    }

    /** The game as CustomGame.launchGame starts it from the game list. */
    public static Activity launch(int id) {
        return next(gameList(id));
    }

    /** The game as CustomGame.launchGame starts it, which must be a {@code type}; then idles. */
    public static <T extends Activity> T launch(int id, Class<T> type) {
        T activity = next(gameList(id), type);
        idle();
        return activity;
    }

    /** The dialog shown last. */
    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest alert dialog, then idles. */
    public static void press(int which) {
        ((AlertDialog) latest()).getButton(which).performClick();
        idle();
    }

    /** Taps an item of the latest alert dialog's list, then idles. */
    public static void pickItem(int position) {
        ((AlertDialog) latest()).getListView().performItemClick(null, position, position);
        idle();
    }

    /** The text that the activity's TextView {@code id} shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the activity's view {@code id}, then idles. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Row {@code position} of the activity's ListView {@code listId}, as its adapter builds it. */
    public static View row(Activity activity, int listId, int position) {
        ListView list = (ListView) activity.findViewById(listId);
        return list.getAdapter().getView(position, null, list);
    }

    /** The popup menu that a player row's overflow icon opens. */
    public static PopupMenu rowPopupMenu(View row) throws Exception {
        View.OnClickListener opener = shadowOf((View) row.findViewById(R.id.iv_overflow)).getOnClickListener();
        for (Field field : opener.getClass().getDeclaredFields()) {
            if (PopupMenu.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                return (PopupMenu) field.get(opener);
            }
        }
        throw new AssertionError("no popup menu");
    }

    /** Picks an entry of a row's overflow menu, then idles. */
    public static void rowMenu(View row, int itemId) throws Exception {
        rowPopupMenu(row).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Adds a player in a set-up screen's dialog: name, sex button and avatar, then idles. */
    public static void addPlayer(Activity previa, String name, int sexButton, int avatar) {
        previa.findViewById(R.id.playerscreation_anadir).performClick();
        Dialog add = latest();
        ((EditText) add.findViewById(R.id.et_nombre)).setText(name);
        add.findViewById(R.id.retos_bt_nombre).performClick();
        add.findViewById(sexButton).performClick();
        ((GridView) add.findViewById(R.id.gv_personajes)).performItemClick(null, avatar, 0);
        idle();
    }

    /** The first view of this type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A string array resource as a list. */
    public static List<String> array(int id) {
        return Arrays.asList(RuntimeEnvironment.getApplication().getResources().getStringArray(id));
    }
}
