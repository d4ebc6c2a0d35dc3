/*
 * Runs a dice game whose outcomes are phrases read from a game's table. onCreate loads the phrases
 * into single, pair and sum lists and reads five 0/1 options from the game's config. Each press of
 * the right button plays a sound, animates the dice, then rolls in onFinish and builds the result
 * text from matching phrases. An optional eye button hides and restores the dice and text through
 * toggleHelp, which relies on die1, die2 and lastResult from the last roll.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.data.GameDao;
import com.vellenex.juegosparabeber.data.Phrase;

import java.util.ArrayList;
import java.util.Random;

// Tambien puede funcionar con un dado mediante las opciones

public class CustomDados extends BaseActivity implements View.OnClickListener {
    ActionBar actionBar;
    /**
     * Table name from the "tabla" extra; used for the phrase query, the config flags and the
     * instructions.
     */
    private String tabla;
    private String title;
    Context context;
    GameDao phraseDb;
    int tablaId;

    // Arrays for saving all phrases
    private ArrayList<Phrase> singlePhrases;
    private ArrayList<Phrase> pairPhrases;
    private ArrayList<Phrase> sumPhrases;

    private ArrayList<String> resultPhrases;

    /**
     * Five 0/1 entries from getGameConfig; indexes 0 to 4 become the option booleans below, and
     * any other value counts as off.
     */
    private ArrayList<Integer> flags;


    // Rolling animation
    CountdownTimer rollTimer;
    /**
     * Shared by both animation lists and never reset between rolls, so each animation resumes the
     * cycle where the previous one stopped.
     */
    private int faceIndex = 0;
    /**
     * Entry 0 is only padding, so a die value 1 to 6 indexes its face directly.
     */
    public static final int[] diceFaces = {0, R.drawable.dado01, R.drawable.dado02, R.drawable.dado03, R.drawable.dado04, R.drawable.dado05, R.drawable.dado06};
    /**
     * Both lists hold the same three images offset by one, so on every tick the two dice show
     * different frames.
     */
    private ArrayList<Integer> rollImagesA, rollImagesB;
    /**
     * Holds the number shown in the title; updateTitle shows it and then increments it.
     */
    int rollCount = 0;
    /**
     * The last roll, read again by toggleHelp to restore the faces; after a two-die roll die1 is
     * never greater than die2.
     */
    int die1 = 1;
    int die2 = 1;
    int dieSum = 2;
    /**
     * Full text of the last result, kept so the eye button can put it back after showing "???".
     */
    String lastResult = "";

    // Options
    boolean pairBlocksSingle = false;
    boolean sumBlocksSingle = false;
    boolean allMatchSingle = false;
    boolean oneDieMode = false;
    boolean helpEnabled = false; // Shows the eye button that hides the result
    TextView resultText;
    ImageView dice1View, dice2View;

    /**
     * Set during onFinish when a pair or sum phrase matched, and consulted by the blocking
     * options; cleared at the start of each roll.
     */
    boolean pairHit = false;
    boolean sumHit = false;
    FloatingActionButton rightFab, leftFab;
    /**
     * True while the dice and text are hidden behind the help image.
     */
    boolean helpShown = false;

    // Sounds
    private SoundPool soundPool;
    /**
     * Stays -1 unless the sound asset loads.
     */
    int soundId = -1;
    int unusedId = -1;

    // Image sets for the roll animation
    public static final int[] mixSetA = {R.drawable.mix01, R.drawable.mix02, R.drawable.mix03};
    public static final int[] mixSetB = {R.drawable.mix02, R.drawable.mix03, R.drawable.mix01};
    public static final int[] mixSetC = {R.drawable.mix03, R.drawable.mix01, R.drawable.mix02};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customdados);
        context = this;

        // Roll sound
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        try {
            AssetManager manager = getAssets();
            AssetFileDescriptor descriptor;
            descriptor = manager.openFd("audio/rolldice.ogg");
            // Any exception here is ignored, so a missing asset leaves soundId at -1 and
            // playRollSound still calls play with it.
            soundId = soundPool.load(descriptor, 1);
            descriptor.close();
        } catch (Exception ex) {
        }


        leftFab = (FloatingActionButton) findViewById(R.id.fab_left);
        rightFab = (FloatingActionButton) findViewById(R.id.fab_right);

        rollImagesA = new ArrayList<>();
        rollImagesA.add(Integer.valueOf(R.drawable.mix01));
        rollImagesA.add(Integer.valueOf(R.drawable.mix02));
        rollImagesA.add(Integer.valueOf(R.drawable.mix03));

        rollImagesB = new ArrayList<>();
        rollImagesB.add(Integer.valueOf(R.drawable.mix02));
        rollImagesB.add(Integer.valueOf(R.drawable.mix03));
        rollImagesB.add(Integer.valueOf(R.drawable.mix01));


        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Saving the table name so we can read the phrases
        tabla = getIntent().getStringExtra("tabla");

        // Game id, used to look up the game name
        tablaId = getIntent().getIntExtra("id", -1);

        // Game name for the title
        phraseDb = new GameDao(context);
        // Read once here; updateTitle appends it to every title it sets.
        title = phraseDb.getGameName(tablaId);

        // Updates the title for the first time
        updateTitle();

        // We query all the phrases
        Cursor cursor = phraseDb.queryTable("-1", tabla, null);

        // ArrayLists for storing the different kind of phrases
        singlePhrases = new ArrayList<>();
        sumPhrases = new ArrayList<>();
        pairPhrases = new ArrayList<>();
        resultPhrases = new ArrayList<>();

        // Order of the flags: pair blocks single, sum blocks single, one phrase on doubles,
        // one-die mode, help button.
        flags = phraseDb.getGameConfig(tabla);

        // Game options
        pairBlocksSingle = flags.get(0) == 1;
        sumBlocksSingle = flags.get(1) == 1;
        allMatchSingle = flags.get(2) == 1;
        oneDieMode = flags.get(3) == 1;

        // Whether the result can be hidden with the eye button
        helpEnabled = flags.get(4) == 1;

        // Without the help option the eye button is hidden and gets no listener, so toggleHelp is
        // only reached from a roll.
        if (!helpEnabled) {
            leftFab.setVisibility(View.GONE);
        } else {
            leftFab.setOnClickListener(this);
        }

        // Rows with an empty phrase are skipped; tipo 1 goes to singles, 2 to pairs, 3 to sums,
        // and any other tipo is dropped.
        if (cursor.moveToFirst()) {
            do {
                String phrase = cursor.getString(cursor.getColumnIndex("frase"));
                if (phrase.length() != 0) {
                    int id = cursor.getInt(cursor.getColumnIndex("_id"));
                    int num1 = cursor.getInt(cursor.getColumnIndex("num1"));
                    int num2 = cursor.getInt(cursor.getColumnIndex("num2"));
                    int suma = cursor.getInt(cursor.getColumnIndex("suma"));
                    int tipo = cursor.getInt(cursor.getColumnIndex("tipo"));
                    switch (tipo) {
                        case 1:
                            singlePhrases.add(new Phrase(id, phrase, num1, num2, tipo, suma));
                            break;
                        case 2:
                            pairPhrases.add(new Phrase(id, phrase, num1, num2, tipo, suma));
                            break;
                        case 3:
                            sumPhrases.add(new Phrase(id, phrase, num1, num2, tipo, suma));
                            break;
                    }
                }

            } while (cursor.moveToNext());

        }
        cursor.close();

        dice1View = (ImageView) findViewById(R.id.app204_dado01);
        dice2View = (ImageView) findViewById(R.id.app204_dado02);

        // If it's just one dice
        if (oneDieMode) {
            // In one-die mode the second view stays hidden and is never updated by the roll or by
            // toggleHelp.
            dice2View.setVisibility(View.GONE);
        }

        // Text box for the final message(s)
        resultText = (TextView) findViewById(R.id.frases204);


        // Each press runs in this order: title, sound, stop a paused timer, restore hidden
        // results, clear state, then start a new animation whose onFinish does the actual roll.
        rightFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The title is updated before the roll, so the first call from onCreate shows 0
                // and the first roll shows 1.
                updateTitle();

                // Rolling sound
                playRollSound();

                // Esto para detener el timer.
                if (rollTimer != null && rollTimer.isPaused()) {
                    // Only a timer whose isPaused() reports true is cancelled before the field is
                    // replaced by the new one.
                    rollTimer.cancel();
                }

                // Disables the help mode if it was enabled and restores the results again
                if (helpEnabled) {
                    // Forcing helpShown to true makes toggleHelp take its restore branch, which
                    // puts back the faces and resets the eye icon; the flag is then left false.
                    helpShown = true;
                    toggleHelp();
                    helpShown = false;
                }

                // Clears text
                resultText.setText("");
                // Clears the previous roll so matches and lastResult from it cannot leak into the
                // new result.
                resultPhrases.clear();
                pairHit = false;
                sumHit = false;
                lastResult = "";

                // Rolling timer for animation
                rollTimer = new CountdownTimer(500, 40) {

                    // Each tick shows the next animation frame; the die values are not chosen
                    // until onFinish.
                    @Override
                    public void onTick(long millisUntilFinished) {
                        dice1View.setImageResource(rollImagesA.get(faceIndex));

                        if (!oneDieMode) {
                            dice2View.setImageResource(rollImagesB.get(faceIndex));
                        }

                        // Wraps the index at the end of the list: 0, 1, 2, 0 and so on.
                        if (faceIndex == rollImagesA.size() - 1) {
                            faceIndex = 0;
                        } else {
                            faceIndex++;
                        }

                    }

                    // Rolls the dice, shows the final faces and collects every matching phrase
                    // into resultPhrases.
                    @Override
                    public void onFinish() {
                        // If we are not using one die, that means that we assume there are always 2 dices.
                        // If we are in one die mode then oneDieMode has precedence
                        Random random = new Random();
                        if (!oneDieMode) {
                            die1 = random.nextInt(6) + 1;
                            die2 = random.nextInt(6) + 1;
                            // The sum is taken before sorting, which does not change it.
                            dieSum = die1 + die2;

                            // Sorts the dice so the smaller is die1; a roll of 5 and 2 becomes
                            // die1 = 2, die2 = 5.
                            if (die1 > die2) {
                                int temp = die1;
                                die1 = die2;
                                die2 = temp;
                            }

                            dice1View.setImageResource(diceFaces[die1]);
                            dice2View.setImageResource(diceFaces[die2]);


                            // Check sum dice
                            for (int i = 0; i < sumPhrases.size(); i++) {
                                // Only the first sum phrase whose sum equals the roll is used;
                                // later ones with the same sum are ignored.
                                if (sumPhrases.get(i).getSum() == dieSum) {
                                    sumHit = true;
                                    resultPhrases.add(sumPhrases.get(i).getPhrase());
                                    break;
                                }
                            }

                            // Check pair dice (no return because they can coexist)
                            for (int i = 0; i < pairPhrases.size(); i++) {
                                // Matches against the sorted dice, so a pair phrase stored with
                                // num1 greater than num2 never matches; only the first match is
                                // used.
                                if (pairPhrases.get(i).getNum1() == die1 && pairPhrases.get(i).getNum2() == die2) {
                                    pairHit = true;
                                    resultPhrases.add(pairPhrases.get(i).getPhrase());
                                    break;
                                }
                            }

                            // If there is no pair, then we check single:
                            if (((pairBlocksSingle && !pairHit) || !pairBlocksSingle) && ((sumBlocksSingle && !sumHit) || !sumBlocksSingle)) {

                                // Singles are skipped only when a blocking option is on and its
                                // kind hit. With the doubles option on, a double adds each
                                // matching single once; with 3 and 3 and a single phrase for 3, it
                                // is added once instead of twice.
                                if (allMatchSingle && die1 == die2) {
                                    for (int i = 0; i < singlePhrases.size(); i++) {
                                        if (singlePhrases.get(i).getNum1() == die1)
                                            resultPhrases.add(singlePhrases.get(i).getPhrase());
                                    }
                                } else {
                                    // Each die is checked separately, so a phrase for 3 with a
                                    // roll of 3 and 5 is added once, and with 3 and 3 twice.
                                    for (int i = 0; i < singlePhrases.size(); i++) {
                                        if (singlePhrases.get(i).getNum1() == die1)
                                            resultPhrases.add(singlePhrases.get(i).getPhrase());
                                        if (singlePhrases.get(i).getNum1() == die2)
                                            resultPhrases.add(singlePhrases.get(i).getPhrase());
                                    }
                                }
                            }
                        } else { // One die
                            // One-die mode ignores pair and sum phrases and the blocking options;
                            // die2 keeps its previous value.
                            die1 = random.nextInt(6) + 1;
                            dice1View.setImageResource(diceFaces[die1]);

                            for (int i = 0; i < singlePhrases.size(); i++) {
                                if (singlePhrases.get(i).getNum1() == die1)
                                    resultPhrases.add(singlePhrases.get(i).getPhrase());
                            }
                        }


                        // With no match at all the result is the try_again string, so the text is
                        // never left empty after a roll.
                        if (resultPhrases.size() == 0) {
                            resultPhrases.add(getResources().getString(R.string.try_again));
                        }

                        // Here we save the results
                        StringBuilder stringBuilder = new StringBuilder("");
                        // Each phrase becomes its own line prefixed with "-".
                        for (int j = 0; j < resultPhrases.size(); j++) {
                            stringBuilder.append("-" + resultPhrases.get(j) + "\n");
                        }

                        // Save the last result made into one string, for the eye effect (result print)
                        lastResult = stringBuilder.toString();
                        // lastResult is set first, so toggleHelp can restore exactly this text.
                        resultText.setText(stringBuilder.toString());

                    }
                };
                // Nothing is rolled until the timer finishes, so the dice values and text update
                // only in onFinish.
                rollTimer.start();
            }
        });

        fixFabUnderLollipop(rightFab);
        fixFabUnderLollipop(leftFab);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the eye button is registered with this listener.
            case R.id.fab_left:
                toggleHelp();
        }
        fixFabUnderLollipop(rightFab);
        fixFabUnderLollipop(leftFab);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_juegaya, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_help:

                // Non-empty instructions are shown in a dialog; otherwise a toast says there are
                // none.
                String instructions = phraseDb.getGameInstructions(tabla);

                if (instructions.length() != 0 && instructions != null) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                    dialog.setTitle(context.getResources().getString(R.string.instructions));
                    dialog.setMessage(instructions);
                    dialog.setPositiveButton(R.string.ok_dialog, null);
                    dialog.show();

                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.no_instructions), Toast.LENGTH_LONG).show();
                }
                break;

            default:
                return super.onOptionsItemSelected(item);

        }
        // The help item is handled here; other items go to the superclass.
        return true;
    }


    /**
     * Swaps between hiding the dice and result behind help images and restoring them from die1,
     * die2 and lastResult; the eye icon shows the state that a press will switch to.
     */
    public void toggleHelp() {
        if (!helpShown) {
            dice1View.setImageResource(R.drawable.ic_help_grande);
            if (!oneDieMode) {
                dice2View.setImageResource(R.drawable.ic_help_grande);
            }
            resultText.setText("???");
            helpShown = true;
            leftFab.setImageResource(R.drawable.ic_eye_white_24dp);
        } else {
            dice1View.setImageResource(diceFaces[die1]);
            if (!oneDieMode) {
                dice2View.setImageResource(diceFaces[die2]);
            }
            resultText.setText(lastResult);
            helpShown = false;
            leftFab.setImageResource(R.drawable.ic_eye_off_white_24dp);
        }
    }

    public void updateTitle() {
        // Title is the tirada_x string formatted with the current count, then " - " and the game
        // name.
        setTitle(String.format(getResources().getString(R.string.tirada_x), String.valueOf(rollCount)) + " - " + title);
        rollCount++;
    }

    public void playRollSound() {
        // Plays the loaded sound once at full volume in both channels, with no loop and normal
        // rate.
        soundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        soundPool.release();
    }

}
