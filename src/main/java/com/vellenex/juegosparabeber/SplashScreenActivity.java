/*
 * Shows a portrait splash screen while two tasks run in parallel: one loads GameDatabase and one
 * waits two seconds. Each task sets its flag in onPostExecute on the main thread and calls
 * openMainMenuIfReady. The main menu opens only when both flags are set, so the splash shows for
 * at least two seconds and until the data is ready.
 */
package com.vellenex.juegosparabeber;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;

import com.vellenex.juegosparabeber.activities.MainMenuActivity;
import com.vellenex.juegosparabeber.data.GameDatabase;

public class SplashScreenActivity extends AppCompatActivity {
    boolean dataLoaded = false;
    boolean timerDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Has to come before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_screen);

        // Loading of cards data
        AsyncTask<Void,Void,Void> t = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //Loads the game data (opening builds it on first run); the result is not needed here
                GameDatabase.getInstance(SplashScreenActivity.this).getReadableDatabase();

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onDataLoaded(aVoid);
            }

            protected void onDataLoaded(Void nothing){
                dataLoaded = true;
                openMainMenuIfReady();
            }
        };

        // The thread pool lets the load run at the same time as the timer instead of one after the
        // other.
        t.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        AsyncTask<Void, Void, Void> waitAsync = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                //sleep for splash to appear
                try {
                    Thread.sleep(2000L);
                } catch (InterruptedException e) {
                    // An interrupted sleep only ends the wait early; the timer flag is still set.
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                onTimerDone(aVoid);
            }

            protected void onTimerDone(Void nothing) {
                timerDone = true;
                openMainMenuIfReady();
            }
        };
        waitAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void openMainMenuIfReady() {
        // Both flags are set on the main thread, so whichever task finishes second opens the menu.
        if(timerDone && dataLoaded){
            startActivity(new Intent().setClass(SplashScreenActivity.this, MainMenuActivity.class));
            finish();
        }
    }

}
