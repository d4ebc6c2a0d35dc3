/*
 * Runs a dice roller in which the user chooses how many of nine dice to show and then rolls them.
 * onCreate loads a rolling sound into a SoundPool, collects the nine die views in layout order
 * plus two extra rows, and sends the minus, plus and mix buttons to onClick. Minus and plus step
 * diceCount through 1 to 9 with wraparound, then set which rows and dice are visible. Mix plays
 * the sound and starts a CountdownTimer: its ticks cycle animation frames over the active dice,
 * and its finish draws one face per die and shows their sum. diceCount and frameIndex are shared
 * between the click handler and the timer callbacks.
 */
package com.vellenex.juegosparabeber;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenex.juegosparabeber.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class AppdadosNueva extends BaseActivity implements View.OnClickListener {

    TextView diceCountText, resultText;
    ImageButton minusButton, plusButton;
    Button mixButton;
    List<ImageView> diceViews;
    List<LinearLayout> diceRows;
    /**
     * Holds the number of active dice, kept between 1 and 9. Because the die views are listed in
     * order, the first diceCount entries of diceViews are the ones shown, animated and summed.
     */
    int diceCount;
    LinearLayout row2, row3;
    CountdownTimer rollTimer;
    private SoundPool soundPool;
    /**
     * Is a field rather than a local, so it keeps its value between rolls, and each roll's
     * animation picks up at the frame where the last one stopped.
     */
    int frameIndex = 0;
    int rollSoundId = -1, unusedSoundId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.appdados_nueva);

        diceCount = 2;

        diceCountText = (TextView) findViewById(R.id.appdados_numdados);

        resultText = (TextView) findViewById(R.id.appdados_resultado);

        // The pool is created with a limit of one stream, so only one roll sound can play at a
        // time.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        // Load the sounds
        try {
            // Any failure to open or load the asset is ignored. rollSoundId then keeps its initial
            // -1.
            AssetFileDescriptor descriptor = getAssets().openFd(
                    "audio/rolldice.ogg");
            rollSoundId = soundPool.load(descriptor, 1);
            descriptor.close();
        } catch (Exception ex) {
        }

        ImageView dice_one = (ImageView) findViewById(R.id.appdados_dado01);
        ImageView dice_two = (ImageView) findViewById(R.id.appdados_dado02);
        ImageView dice_three = (ImageView) findViewById(R.id.appdados_dado03);
        ImageView dice_four = (ImageView) findViewById(R.id.appdados_dado04);
        ImageView dice_five = (ImageView) findViewById(R.id.appdados_dado05);
        ImageView dice_six = (ImageView) findViewById(R.id.appdados_dado06);
        ImageView dice_seven = (ImageView) findViewById(R.id.appdados_dado07);
        ImageView dice_eight = (ImageView) findViewById(R.id.appdados_dado08);
        ImageView dice_nine = (ImageView) findViewById(R.id.appdados_dado09);
        // The order of insertion matters: index i must be die i, because the visibility loops and
        // the roll callbacks all take the first diceCount entries.
        diceViews = new ArrayList<ImageView>();
        diceViews.add(dice_one);
        diceViews.add(dice_two);
        diceViews.add(dice_three);
        diceViews.add(dice_four);
        diceViews.add(dice_five);
        diceViews.add(dice_six);
        diceViews.add(dice_seven);
        diceViews.add(dice_eight);
        diceViews.add(dice_nine);

        row2 = (LinearLayout) findViewById(R.id.ll_dados2);
        row3 = (LinearLayout) findViewById(R.id.ll_dados3);

        diceRows = new ArrayList<LinearLayout>();
        diceRows.add(row2);
        diceRows.add(row3);

        minusButton = (ImageButton) findViewById(R.id.appdados_menos);

        plusButton = (ImageButton) findViewById(R.id.appdados_mas);

        mixButton = (Button) findViewById(R.id.buttonmixdados);

        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
        mixButton.setOnClickListener(this);

    }

    @Override
    protected void onDestroy() {
        soundPool.release();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.appdados_menos:

                // Clears the shown total, because it belongs to the previous number of dice.
                resultText.setText("");

                // Decrementing from 1 wraps round to 9, so the count never leaves 1 to 9.
                if (diceCount > 1) {
                    diceCount -= 1;
                } else {
                    diceCount = 9;
                }

                diceCountText.setText(String.valueOf(diceCount));

                // The extra rows follow thresholds: 4 to 6 dice show row2 only, and 7 to 9 dice
                // show both rows. For example, diceCount 5 leaves row2 visible and row3 gone.
                if (diceCount > 6) {
                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.VISIBLE);
                } else if (diceCount > 3) {
                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.GONE);
                } else {
                    row2.setVisibility(View.GONE);
                    row3.setVisibility(View.GONE);
                }

                // Shows the views whose index is below diceCount and hides the rest. With
                // diceCount 5, indices 0 to 4 are visible and 5 to 8 are gone.
                for (int i = 0; i < diceViews.size(); i++) {
                    ImageView dado = diceViews.get(i);
                    if (i < diceCount) {
                        dado.setVisibility(View.VISIBLE);
                    } else {
                        dado.setVisibility(View.GONE);
                    }

                }

                break;

            case R.id.appdados_mas:

                resultText.setText("");

                // Incrementing from 9 wraps round to 1. This mirrors the minus branch, and the row
                // and die visibility code below is the same.
                if (diceCount < 9) {
                    diceCount += 1;
                } else {
                    diceCount = 1;
                }

                diceCountText.setText(String.valueOf(diceCount));

                if (diceCount > 6) {
                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.VISIBLE);
                } else if (diceCount > 3) {
                    row2.setVisibility(View.VISIBLE);
                    row3.setVisibility(View.GONE);
                } else {
                    row2.setVisibility(View.GONE);
                    row3.setVisibility(View.GONE);
                }

                for (int i = 0; i < diceViews.size(); i++) {
                    ImageView dado = diceViews.get(i);
                    if (i < diceCount) {
                        dado.setVisibility(View.VISIBLE);
                    } else {
                        dado.setVisibility(View.GONE);
                    }

                }

                break;

            case R.id.buttonmixdados:

                // The sound starts on every press, even when a roll that is already running is
                // about to be replaced.
                soundPool.play(rollSoundId, 1, 1, 1, 0, 1.0f);

                // Cancels a roll that is still running, so that two timers do not both animate the
                // dice and write a total.
                if (rollTimer != null && rollTimer.isPaused()) {
                    rollTimer.cancel();
                }

                // Creates a new timer for each roll, because its callbacks read the diceCount that
                // is current at the time each tick or the finish runs.
                rollTimer = new CountdownTimer(500, 40) {

                    @Override
                    public void onTick(long millisUntilFinished) {

                        for (int i = 0; i < diceCount; i++) {

                            // i % 3 picks one of three frame sets, so neighbouring dice show
                            // different frames. Dice 0, 3 and 6 use mixSetA, dice 1, 4 and 7 use
                            // mixSetB, and dice 2, 5 and 8 use mixSetC. The default branch can
                            // never be reached.
                            switch (i % 3) {
                                case 0: {
                                    diceViews.get(i).setImageResource(
                                            CustomDados.mixSetA[frameIndex]);
                                    break;
                                }
                                case 1: {
                                    diceViews.get(i).setImageResource(
                                            CustomDados.mixSetB[frameIndex]);
                                    break;
                                }
                                case 2: {
                                    diceViews.get(i).setImageResource(
                                            CustomDados.mixSetC[frameIndex]);
                                    break;
                                }
                                default: {
                                    diceViews.get(i).setImageResource(
                                            CustomDados.mixSetA[frameIndex]);
                                    break;
                                }
                            }
                        }

                        // frameIndex wraps according to the length of mixSetA only. mixSetB and
                        // mixSetC are read with the same index, so they must have at least as many
                        // entries as mixSetA.
                        if (frameIndex == CustomDados.mixSetA.length - 1) {
                            frameIndex = 0;
                        } else {
                            frameIndex++;
                        }

                    }

                    @Override
                    public void onFinish() {
                        // Draws a final face for each active die and adds up the values. These
                        // replace the animation frames that were left from the last tick.
                        int totalNumber = 0;
                        for (int i = 0; i < diceCount; i++) {
                            // Get a reference to the dice so we don't have to
                            // always call the Array
                            ImageView dice = diceViews.get(i);

                            // A new Random, seeded from System.nanoTime(), is made for each die.
                            Random rand = new Random(System.nanoTime());
                            // nextInt(6) gives 0 to 5, so number is 1 to 6 and every case sets an
                            // image. For example, a draw of 0 shows dado01 and adds 1 to the
                            // total.
                            int number = rand.nextInt(6) + 1;
                            switch (number) {
                                case 1: {
                                    dice.setImageResource(R.drawable.dado01);
                                    break;
                                }
                                case 2: {
                                    dice.setImageResource(R.drawable.dado02);
                                    break;
                                }
                                case 3: {
                                    dice.setImageResource(R.drawable.dado03);
                                    break;
                                }
                                case 4: {
                                    dice.setImageResource(R.drawable.dado04);
                                    break;
                                }
                                case 5: {
                                    dice.setImageResource(R.drawable.dado05);
                                    break;
                                }
                                case 6: {
                                    dice.setImageResource(R.drawable.dado06);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }

                            totalNumber += number;

                        }

                        // Shows the sum of the faces. For example, three dice showing 2, 5 and 6
                        // display 13.
                        resultText.setText(String.valueOf(totalNumber));

                    }
                };

                rollTimer.start();

                break;

            default:
                break;
        }

    }
}
