package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellenex.juegosparabeber.activities.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import static com.vellenex.juegosparabeber.Host.build;
import static com.vellenex.juegosparabeber.Host.idle;
import static com.vellenex.juegosparabeber.Host.resetDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a phone would, with Robolectric as the host: launches the manifest's LAUNCHER
 * activity, lets its work finish, and builds each activity it starts from the started intent,
 * until one starts nothing more. Prints the activities and writes a PNG of each screen.
 * Run: mvn test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    /** Plays the system's part: the next activity that {@code from} starts, or null after waitMs. */
    public static Activity follow(Activity from, long waitMs) throws InterruptedException {
        for (long waited = 0; waited <= waitMs; waited += 50) {
            idle();
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null) return build(next, false);
            Thread.sleep(50);
        }
        return null;
    }

    /** Launches the LAUNCHER activity and follows it to the screen where the app rests. */
    public static List<Activity> start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        List<Activity> screens = new ArrayList<>();
        Activity current = build(launch, false);
        while (current != null) {
            screens.add(current);
            System.out.println("started " + current.getClass().getName());
            Screens.save(current, "start_" + screens.size() + "_" + current.getClass().getSimpleName());
            current = follow(current, 5000);
        }
        return screens;
    }

    @Test
    public void startReachesTheMainMenuWithTheDatabaseBuilt() throws Exception {
        // GameDatabase keeps its helper in a static field: this start builds its own database.
        resetDatabase();
        List<Activity> screens = start();
        assertEquals(SplashScreenActivity.class, screens.get(0).getClass());
        Activity last = screens.get(screens.size() - 1);
        assertEquals(MainMenuActivity.class, last.getClass());
        assertTrue(screens.get(0).isFinishing());

        SQLiteDatabase db = SQLiteDatabase.openDatabase(last.getDatabasePath("juegosparabeber.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor games = db.rawQuery("SELECT COUNT(*) FROM games", null);
        games.moveToFirst();
        assertEquals(106, games.getInt(0));
        games.close();
        Cursor dares = db.rawQuery("SELECT COUNT(*) FROM FrasesTdR", null);
        dares.moveToFirst();
        assertTrue(dares.getInt(0) > 0);
        dares.close();
        db.close();
    }
}
