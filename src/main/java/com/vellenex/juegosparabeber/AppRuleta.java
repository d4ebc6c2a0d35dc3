/*
 * Hosts the drinking-game roulette screen, where a RuletaView wheel is filled with tests and spun
 * from the floating button. The wheel is filled by ItemsLoader, either from the database (game
 * type 3, passed in the intent) or with shuffled templates for the type picked in a startup
 * dialog. When a spin ends, the wheel calls onSpinFinished, which shows the landed test and counts
 * spins towards an interstitial ad. A SoundPool for the spin sound is built in onResume and
 * released in onPause, so playSound works only while the screen is resumed.
 */
package com.vellenex.juegosparabeber;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.data.RouletteTest;
import com.vellenex.juegosparabeber.roulette.Advice;
import com.vellenex.juegosparabeber.roulette.ColorPickerCircle;
import com.vellenex.juegosparabeber.roulette.ItemTemplate;
import com.vellenex.juegosparabeber.roulette.RuletaView;
import com.vellenex.juegosparabeber.roulette.TestEditDialog;

import java.util.ArrayList;
import java.util.Collections;

public class AppRuleta extends BaseActivity
        implements RuletaView.RotationListener {

    RuletaView rouletteView;
    RuletaView.RotationListener rotationListener;
    ColorPickerCircle centerPicker;
    FloatingActionButton fab;

    GameDatabase dbHelper;
    Context context;

    SoundPool soundPool;
    int soundId;

    boolean showAdvice = true;
    boolean soundEnabled = true;
    int pickedColor = Color.RED;

    /**
     * Starts at -1 until a type is read from the intent or picked in the dialog; 0 to 2 are
     * generated games and 3 is the custom game loaded from the database.
     */
    private int gameType = -1;
    boolean openedEditor = false;
    Advice lastResult;

    /**
     * Counts spins since the last interstitial that was shown; compared against adThreshold in
     * onSpinFinished.
     */
    private int spinCount = 0;
    private final int adThreshold = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_roulette);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        fab = (FloatingActionButton) findViewById(R.id.fab_right);

        // An extra of 3 skips the type dialog and loads stored tests; any other value, or none,
        // asks the player to choose.
        gameType = getIntent().getIntExtra("gameType", -1);
        context = this;

        dbHelper = GameDatabase.getInstance(this);

        rotationListener = this;
        centerPicker = (ColorPickerCircle) findViewById(R.id.cpc_center);

        rouletteView = (RuletaView) findViewById(R.id.v_ruleta);

        rouletteView.setRotationListener(rotationListener);
        rouletteView.setCircleCenter(centerPicker);
        rouletteView.setOnTestEditListener(new TestEditDialog.TestActionListener() {
            // Removes the test from the wheel first and touches the database only if that
            // succeeded; a test with a non-negative id in the custom game is marked
            // deleted before saving.
            @Override
            public void removeTest(RouletteTest test) {
                rouletteView.setLayerTypeHardware(true);
                if (rouletteView.removeTest(test)) {
                    // Generated items carry negative ids (see createItems), so only rows
                    // that came from the database can pass this check.
                    if (test.getId() >= 0 && gameType == 3) {
                        test.markDeleted();
                    }
                    test.update(dbHelper.getWritableDatabase());
                }
                rouletteView.setLayerTypeHardware(false);
            }

            @Override
            public void editTest(final RouletteTest test) {
                TestEditDialog editor = new TestEditDialog(AppRuleta.this.context, test, -1);
                editor.setListener(new TestEditDialog.TestActionListener() {
                    @Override
                    @SuppressLint("NewApi")
                    @TargetApi(11)
                    public void editTest(RouletteTest test) {
                        rouletteView.setLayerTypeHardware(true);
                        rouletteView.editTest(test);
                        rouletteView.setLayerTypeHardware(false);
                    }

                    @Override
                    public void removeTest(RouletteTest test) {

                    }

                    @Override
                    public void showAdvice(RouletteTest test) {

                    }
                });
            }

            @Override
            public void showAdvice(RouletteTest test) {
                showItemDialog(new Advice(test));
            }
        });

        if (gameType == 3) { // Custom game
            new ItemsLoader().execute(rouletteView);
        } else {
            showGameTypeDialog();
        }
        // The button hides while the wheel turns and reappears in onSpinFinished, so it cannot be
        // pressed again mid-spin.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fab.hide();
                // The sound plays only for a spin that starts from rest, not when spin() is called
                // on a wheel that is already turning.
                if (!rouletteView.isSpinning()) {
                    playSound();
                }
                rouletteView.spin();
            }
        });
        fixFabUnderLollipop(fab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        MenuInflater menuInflater = this.getMenuInflater();
        menuInflater.inflate(R.menu.menu_edit_refresh, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        boolean val = true;

        switch (menuItem.getItemId()) {

            case R.id.action_edit:
                Intent i = new Intent(this, CustomRuletaPager.class);
                startActivity(i);
                break;
            case R.id.action_refresh:
                // Custom games keep their own stored items, so random regeneration is refused with
                // a toast.
                if (gameType == 3) {
                    Toast.makeText(context, R.string.ruleta_not_available_custom, Toast.LENGTH_SHORT).show();
                } else {
                    // The confirmation appears only while the wheel is still; a tap during a spin
                    // does nothing.
                    if (!rouletteView.isSpinning()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.action_change_items);
                        builder.setMessage(R.string.roulette_change_items_randomly);
                        builder.setNegativeButton(R.string.no, null);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                new ItemsLoader().execute(rouletteView);
                            }
                        });
                        builder.show();
                    }
                }
                break;
            default:
                val = super.onOptionsItemSelected(menuItem);
        }

        return val;
    }

    @Override
    public void onSpinFinished(Advice advice) {


        fab.show();

        lastResult = advice;
        if (showAdvice) {
            showItemDialog(advice);
        } else {
            rouletteView.setLayerTypeHardware(false);
        }
        spinCount += 1;
        // The threshold must be exceeded, so the first ad can come on the 11th spin; the counter
        // resets only when showInterstitial reports true, otherwise every later spin tries again.
        if (getAdDispenser() != null && spinCount > adThreshold && getAdDispenser().showInterstitial()) {
            spinCount = 0;
        }


    }

    public void showItemDialog(Advice advice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(advice.getTest().getTitle());
        String message = advice.getTest().getExplanation();
        // A blank or whitespace-only description falls back to a generic message instead of
        // showing an empty dialog.
        if (message.trim().length() == 0) {
            builder.setMessage(R.string.you_know_what_to_do);
        } else {
            builder.setMessage(message);
        }
        builder.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                rouletteView.setLayerTypeHardware(false);
            }
        });
        // The negative button toggles showAdvice, and its label is chosen from the current state,
        // so it reads as "don't show again" while advice is on and as "show again" while it is
        // off.
        builder.setNegativeButton((showAdvice) ? getResources().getString(R.string.Dont_show_it_again) : getResources().getString(R.string.show_advice_again), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (showAdvice) {
                    showAdvice = false;
                    rouletteView.setLayerTypeHardware(false);
                } else {
                    showAdvice = true;
                }
            }
        });
        builder.show();
    }

    private void showGameTypeDialog() {
        String[] gameTypes = getResources().getStringArray(R.array.roulette_game_type);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the player must pick a type before the wheel gets any items.
        builder.setCancelable(false);
        builder.setTitle(R.string.select_game_type);
        builder.setItems(gameTypes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                    case 1:
                    case 2:
                        gameType = i;
                        new ItemsLoader().execute(rouletteView);
                        break;
                    // The custom option opens the editor and closes this screen instead of loading
                    // anything here.
                    case 3:
                        openedEditor = true;
                        startActivity(new Intent(AppRuleta.this, CustomRuletaPager.class));
                        finish();
                        break;
                }
            }
        });
        builder.show();
    }

    /**
     * Builds a random wheel from the template lists: for list j it shuffles the list and takes the
     * first args[j] entries, so each list must hold at least that many templates and at most three
     * lists can be read.
     */
    private RouletteTest[] createItems(int negatives, int neutres, int positives) {

        int[] currentSetColors = rouletteView.getCurrentSetColors();
        // Ids count down from -1 (-1, -2, ...), keeping generated tests apart from stored ones,
        // which have non-negative ids.
        int i = -1;
        Integer[] args = new Integer[]{negatives, neutres, positives};
        ArrayList<RouletteTest> testList = new ArrayList<>();
        ArrayList<ArrayList<ItemTemplate>> templateLists = ItemTemplate.loadAll(context);
        for (int j = 0; j < templateLists.size(); j++) {
            ArrayList<ItemTemplate> templateList = templateLists.get(j);
            Collections.shuffle(templateList);
            for (int k = 0; k < args[j]; k++) {
                RouletteTest test = new RouletteTest(i, templateList.get(k).title, templateList.get(k).description,
                        currentSetColors[0], true);
                --i;
                testList.add(test);
            }
        }
        // Shuffling the combined list mixes tests from the three lists before colors are given
        // out.
        Collections.shuffle(testList);
        int currentColorIndex = 0;
        // Colors cycle through the current set in order; with 20 items and 3 colors the pattern is
        // 0,1,2,0,1,2,... and item 19 gets color 19 % 3 = 1.
        for (i = 0; i < testList.size(); i++) {
            testList.get(i).setColor(currentSetColors[currentColorIndex]);
            currentColorIndex += 1;
            if (currentColorIndex == currentSetColors.length) {
                currentColorIndex = 0;
            }
        }
        return testList.toArray(new RouletteTest[testList.size()]);
    }


    /** Sound Management **/

    private void initSound() {
        // One stream is enough because only the wheel sound is ever played.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            AssetFileDescriptor assetFileDescriptor = getAssets().openFd("audio/wheel.ogg");
            // If the asset cannot be opened the error is swallowed, leaving soundId unset.
            soundId = soundPool.load(assetFileDescriptor, 1);
            assetFileDescriptor.close();
        } catch (Exception ignored) {
        }
    }


    private void playSound() {
        if (soundPool != null) {
            // Plays once (loop 0) at full volume in both channels, slightly above normal rate.
            soundPool.play(soundId, 1f, 1f, 1, 0, 1.01f);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Built again on every resume because onPause releases the pool.
        try {
            initSound();
        } catch (Exception ignored) {
        }
    }


    @Override
    protected void onPause() {
        if (soundPool != null) {
            soundPool.release();
        }
        super.onPause();
    }


    /** Inner Classes **/

    private class ItemsLoader extends AsyncTask<RuletaView, Integer, RuletaView> {

        /**
         * Filled on the background thread and read in onPostExecute, which runs only after
         * doInBackground returns.
         */
        RouletteTest[] items;


        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before loading; the layer type switched on here is switched
            // off again at the end of onPostExecute.
            rouletteView.setLayerTypeHardware(true);
            rouletteView.setAreTextSizeAdjusted(false);
        }

        @Override
        protected RuletaView doInBackground(RuletaView... views) {
            // The three counts are the numbers taken from the first, second and third template
            // lists: type 0 gives 10/10/0, type 1 gives 10/3/7, type 2 gives 5/0/15, and any
            // unknown type falls back to 10/3/7; every generated wheel has 20 items.
            switch (gameType) {
                case 0:
                    items = createItems(10, 10, 0);
                    break;
                case 1:
                    items = createItems(10, 3, 7);
                    break;
                case 2:
                    items = createItems(5, 0, 15);
                    break;
                case 3:
                    // Custom games read the stored tests from a readable database handle.
                    ArrayList<RouletteTest> tests = RouletteTest.loadByActive(dbHelper.getReadableDatabase(), 1);
                    items = tests.toArray(new RouletteTest[tests.size()]);
                    break;
                default:
                    items = createItems(10, 3, 7);
                    break;
            }
            return views[0];
        }

        @Override
        protected void onPostExecute(RuletaView result) {

            // Text sizing is flagged as not adjusted again so that it is recomputed for the new
            // items, then the new data is drawn.
            result.setAreTextSizeAdjusted(false);
            result.setData(items);
            result.postInvalidate();
            rouletteView.invalidate();
            rouletteView = result;
            rouletteView.setLayerTypeHardware(false);
        }
    }
}
