/*
 * Runs a timed two-player tap duel on one screen. Each player owns a group of six tiles, and one
 * tile per group lights up at a time with an icon that earns or costs points when touched.
 * Pressing play starts a three-step countdown, and then a chain of timers takes over. For each
 * group a show timer lights a tile and a hide timer blanks it and picks the next, each handing off
 * to the other until the game leaves its running state. Alongside them, a refresh timer
 * periodically swaps which icons count as good, a speed timer shortens the show and hide spans,
 * and a one-minute clock ends the match with a result dialog. The flags initialState, endingGame
 * and restart are shared by all these timers and by the click handlers; they decide which actions
 * each stage allows, and onPause tears everything down through resetGame.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenex.juegosparabeber.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * Handles the play and help clicks and the touches on all twelve tiles itself. Every tile timer is
 * an anonymous CountdownTimer created on the fly, so each timer field holds the most recently
 * created timer of its role.
 */
public class ProyectoBK3 extends BaseActivity implements OnClickListener, OnTouchListener {

    /**
     * Mini icons that onTouch compares by constant state to score a touch. refreshRound reassigns
     * the four non-trap ones from iconPairs on every call, so they stay null until the first round
     * starts.
     */
    private Drawable tickMini, crossMini, tickMiniRev, crossMiniRev, trapDrawable;
    TextView bottomScoreText, topScoreText, counterText;
    /**
     * Last tile touched in each group. Once one is set, every later end of a show span schedules
     * its background back to the normal selector.
     */
    View touchedTile0, touchedTile1;
    CountdownTimer timerReset0, timerReset1;
    SoundPool soundPool;
    int bipSoundId, prebipSoundId, incorrectSoundId, correctSoundId, ticktackSoundId, ticktack2SoundId, trapSoundId;
    Vibrator vibrator;
    ImageButton playButton, helpButton;
    int ticktackStreamId, warningStreamId;
    Dialog dialog;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Context context;

    /**
     * Values are in milliseconds. The clock turns red and switches its tick sound once fewer than
     * margin ms remain, which is the last ten of the sixty seconds.
     */
    private final long gameDuration = 60000, rapidRefreshPeriod = 6, margin = 10000;
    /**
     * Starting show and hide spans of a lit tile in ms. speedTimer shortens the mutable copies
     * below, and resetGame restores both.
     */
    private final long iniShowingPeriod = 1600, iniHiddenPeriod = 500;
    private long showingPeriod = iniShowingPeriod, hiddenPeriod = iniHiddenPeriod;
    /**
     * fastShowing and fastHiddens are the amounts each speed step cuts from the show and hide
     * spans.
     */
    private final long delayBetweenPeriods = 800, flashingPeriod = 250, fastShowing = 160, fastHiddens = 50;
    final int TOTALSECONDS = 60;
    /**
     * Seconds shown on the clock, lowered by one on each tick of the main timer.
     */
    int secondsLeft = 60;
    /**
     * countdown drives the 3-2-1 before play. Scores can go negative because wrong touches
     * subtract points.
     */
    int topScore = 0, bottomScore = 0, countdown = 3, level = 0;
    int alseed1, alseed2;
    /**
     * Set when a tile is lit and cleared by the first end of its show span. Because onTouch calls
     * onFinish by hand, this flag stops a later timer callback from hiding the tile again and
     * scheduling a second successor.
     */
    private boolean topElementReseteable = false, bottomElementReseteable = false;
    /**
     * initialState is true while idle and again after the clock ends; pending hide timers check it
     * so the tile chain stops. endingGame makes play reopen the result dialog, and restart lets
     * resetGame run after a draw even though initialState is already true.
     */
    boolean ticktackStarted = false, warningInit = false, endingGame = false, initialState = true, restart = false;
    /**
     * Prize text from the intent. An empty string selects the result message without a prize.
     */
    String premio = "";
    /**
     * Candidate seconds between icon role swaps; refreshRound picks one of them at random each
     * round.
     */
    private final int[] resetAleatorio = {4, 6, 8, 10};
    Random rND = new Random();
    private long refreshTimer = 1;

    final int rows = 4, columns = 4;// número de filas y número de columnas
    final int lower = 1;
    /**
     * Number of outcomes drawn by paintElement: four good, four bad and one trap.
     */
    final int numCasillas = 9;

    /**
     * Rounds won so far by each side. They are carried in from the intent and shown as a running
     * tally on the result dialog.
     */
    int wonRound0 = 0, wonRound1 = 0;
    String topName, bottomName;
    private ImageButton topButton4;
    private ImageButton bottomButton5;
    private ImageButton topButton3;
    private ImageButton topButton5;
    private ImageButton bottomButton4;
    private ImageButton bottomButton3;
    private ImageButton topButton1;
    private ImageButton topButton2;
    private ImageButton topButton0;
    private ImageButton bottomButton1;
    private ImageButton bottomButton2;
    private ImageButton bottomButton0;

    /**
     * The six top tiles in layout order. While a tile is lit, only the one referenced by
     * topElementPainter is enabled.
     */
    ArrayList<ImageButton> topElements;
    ImageButton topElementPainter;
    CountdownTimer timerPaintTop;
    CountdownTimer timerResetTop;

    ArrayList<ImageButton> bottomElements;
    ImageButton bottomElementPainter;
    CountdownTimer timerPaintBottom;
    CountdownTimer timerResetBottom;

    CountdownTimer timer, timerInit, timerRefresh;
    private CountdownTimer speedTimer;

    /**
     * Four pairs of large and mini icons. The first two pairs are the good ones for the current
     * round, and refreshRound rotates the list by two.
     */
    ArrayList<IconPair> iconPairs;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.proyecto_bk);
        context = this;

        // Match state from the caller: the prize text and the rounds each colour has already won.
        // Both win counters default to zero.
        premio = getIntent().getStringExtra("premio");
        wonRound0 = getIntent().getIntExtra("wonRoundsBlue", 0);
        wonRound1 = getIntent().getIntExtra("wonRoundsYellow", 0);

        topName = getResources().getString(R.string.bk_blueplayer);
        bottomName = getResources().getString(R.string.bk_yellowplayer);

        // The instructions dialog opens on launch unless the player ticked its don't-show box
        // earlier.
        prefs = getSharedPreferences("dontshow", MODE_PRIVATE);
        if (!prefs.getBoolean("bk_instr2", false)) {
            showInstructions();
        }

        // Keeps the display on while this activity is visible, so it does not dim during the
        // one-minute match.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // Hardware volume keys adjust the music stream, which is the stream the SoundPool plays
        // on.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        helpButton = (ImageButton) findViewById(R.id.bk_help);
        helpButton.setOnClickListener(this);
        playButton = (ImageButton) findViewById(R.id.bk_play);
        playButton.setOnClickListener(this);

        trapDrawable = getResources().getDrawable(R.drawable.bk_trampa);

        // Order matters. refreshRound maps indexes 0 to 3 onto tickMiniRev, crossMiniRev,
        // crossMini and tickMini, so the first two pairs start out as the good icons.
        iconPairs = new ArrayList<>();
        iconPairs.add(new IconPair(getResources().getDrawable(R.drawable.tick2_rev), getResources().getDrawable(R.drawable.tick2mini_rev)));
        iconPairs.add(new IconPair(getResources().getDrawable(R.drawable.cross_rev), getResources().getDrawable(R.drawable.crossmini_rev)));
        iconPairs.add(new IconPair(getResources().getDrawable(R.drawable.cross2), getResources().getDrawable(R.drawable.crossmini)));
        iconPairs.add(new IconPair(getResources().getDrawable(R.drawable.tick2), getResources().getDrawable(R.drawable.tick2mini)));

        //score
        topScoreText = (TextView) findViewById(R.id.bk_puntos0);
        setScore(topScoreText, topScore);

        //counter
        counterText = (TextView) findViewById(R.id.bk_contador);

        //Top button group
        topButton0 = (ImageButton) findViewById(R.id.bk_ImageButton00);
        topButton1 = (ImageButton) findViewById(R.id.bk_ImageButton01);
        topButton2 = (ImageButton) findViewById(R.id.bk_ImageButton02);
        topButton3 = (ImageButton) findViewById(R.id.bk_ImageButton03);
        topButton4 = (ImageButton) findViewById(R.id.bk_ImageButton04);
        topButton5 = (ImageButton) findViewById(R.id.bk_ImageButton05);

        topElements = new ArrayList<>();
        topElements.add(topButton0);
        topElements.add(topButton1);
        topElements.add(topButton2);
        topElements.add(topButton3);
        topElements.add(topButton4);
        topElements.add(topButton5);

        // Touches go through onTouch. Tiles start disabled, and Android does not deliver touches
        // to the OnTouchListener of a disabled view, so nothing can score before a tile is lit.
        for (int i = 0; i < topElements.size(); i++) {
            topElements.get(i).setOnTouchListener(this);
        }
        disableTiles(topElements);

        //Bottom score
        bottomScoreText = (TextView) findViewById(R.id.bk_puntos1);
        setScore(bottomScoreText, bottomScore);

        //Bottom button group
        bottomButton0 = (ImageButton) findViewById(R.id.bk_ImageButton10);
        bottomButton1 = (ImageButton) findViewById(R.id.bk_ImageButton11);
        bottomButton2 = (ImageButton) findViewById(R.id.bk_ImageButton12);
        bottomButton3 = (ImageButton) findViewById(R.id.bk_ImageButton13);
        bottomButton4 = (ImageButton) findViewById(R.id.bk_ImageButton14);
        bottomButton5 = (ImageButton) findViewById(R.id.bk_ImageButton15);

        bottomElements = new ArrayList<>();
        bottomElements.add(bottomButton0);
        bottomElements.add(bottomButton1);
        bottomElements.add(bottomButton2);
        bottomElements.add(bottomButton3);
        bottomElements.add(bottomButton4);
        bottomElements.add(bottomButton5);

        for (int i = 0; i < bottomElements.size(); i++) {
            bottomElements.get(i).setOnTouchListener(this);
        }
        disableTiles(bottomElements);

        // Match clock with one-second ticks. It is started together with the tile chains once the
        // countdown ends.
        timer = new CountdownTimer(gameDuration, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Pre-decrement, so the first tick replaces the starting 60 with 59.
                counterText.setText(String.valueOf(--secondsLeft));

                // In the last ten seconds the clock turns red. warningInit makes the sound swap
                // happen only once: the looping tick sound stops and the warning loop starts, and
                // a loop value of -1 repeats it until it is stopped.
                if(millisUntilFinished < margin) {
                    counterText.setTextColor(Color.RED);
                    if(!warningInit) {

                        ticktackStarted = false;
                        warningInit = true;
                        soundPool.stop(ticktackStreamId);
                        warningStreamId = soundPool.play(ticktack2SoundId, 1, 1, 0, -1, 1.01f);

                    }
                }
            }

            @Override
            public void onFinish() {
                initialState = true;
                counterText.setText("0");
                soundPool.stop(warningStreamId);
                // A loop count of 2 plays the pre-beep three times as the end signal.
                soundPool.play(prebipSoundId, 1, 1, 0, 2, 1.01f);
                endingGame = true;
                helpButton.setVisibility(View.INVISIBLE);
                playButton.setImageResource(R.drawable.ic_play_grande);
                playButton.setBackgroundResource(R.drawable.selector_bk_iconobarra);
                // A higher top score credits wonRound1, a higher bottom score credits wonRound0,
                // and a tie credits neither. showEndDialog names the winner with the same pairing.
                if(topScore > bottomScore) {
                    wonRound1 ++;
                } else if(topScore < bottomScore) {
                    wonRound0 ++;
                }
                showEndDialog();
                AppUtils.trackEvent(context, "Duelo etilico", "Partida acabada", "3", null);

            }

        };

        // Speeds the game up every ten seconds. Each tick cuts 160 ms from the show span and 50 ms
        // from the hide span, so after five ticks a tile is lit for 1600 − 800 = 800 ms and hidden
        // for 500 − 250 = 250 ms.
        speedTimer = new CountdownTimer(gameDuration, 10 * 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                showingPeriod -= fastShowing;
                hiddenPeriod -= fastHiddens;
                level++;

            }

            // When its minute runs out it cancels all tile and refresh timers and blanks every
            // tile. This stops both chains even if a hide timer was still pending.
            @Override
            public void onFinish() {

                timerPaintTop.cancel();
                timerResetTop.cancel();
                timerPaintBottom.cancel();
                timerResetBottom.cancel();
                timerRefresh.cancel();

                disableTiles(topElements);
                for(int i = 0; i < topElements.size(); i++) {
                    topElements.get(i).setImageDrawable(null);
                }
                disableTiles(bottomElements);
                for(int i = 0; i < bottomElements.size(); i++) {
                    bottomElements.get(i).setImageDrawable(null);
                }

                // resetGame later restores the hide span together with this one.
                showingPeriod = iniShowingPeriod;

            }
        };

    }

    /**
     * Disabling blocks clicks and, because Android skips OnTouchListener on disabled views, also
     * stops onTouch from firing for these tiles.
     */
    private void disableTiles(ArrayList<ImageButton> tiles) {
        for(int i = 0; i < tiles.size(); i ++) {
            tiles.get(i).setEnabled(false);
        }
    }

    //Manages the active button
    private synchronized CountdownTimer showLoud(final ImageButton element) {
        // Starts one lit phase for the top group. It marks the group as resettable, paints an icon
        // on the given tile, enables it and returns a show timer, which the caller must start.
        topElementReseteable = true;

        // Row 0 selects the top group's seed in paintElement.
        paintElement(element, rND, alseed1, 0);

        // The tile is enabled only for its lit span, so only this tile can deliver touches to
        // onTouch.
        element.setEnabled(true);


        // The span length is read from showingPeriod here, so speed changes take effect from the
        // next lit tile on.
        timerPaintTop = new CountdownTimer(showingPeriod, showingPeriod) {
            @Override
            public void onTick(long millisUntilFinished) {
                //void
            }

            @Override
            public synchronized void onFinish() {

                // Runs the hide step at most once per lit tile. onTouch calls onFinish directly
                // after cancelling the timer, and this flag keeps a late callback from repeating
                // the step.
                if(topElementReseteable) {
                    // Restores the feedback background of the last touched tile after half a hide
                    // span; with the initial 500 ms that delay is 250 ms.
                    if(touchedTile0 != null) {
                        timerReset0 = new CountdownTimer(hiddenPeriod / 2, hiddenPeriod / 2) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                //void
                            }

                            @Override
                            public void onFinish() {

                                touchedTile0.setBackgroundResource(R.drawable.selector_bk_botones0);

                            }
                        };
                        timerReset0.start();
                    }

                    topElementReseteable = false;
                    element.setImageDrawable(null);
                    element.setEnabled(false);

                    // Hands control to the hide timer, which lights the next tile when it finishes
                    // and so closes the show/hide loop.
                    timerResetTop = scheduleBkElement(topElements);
                    timerResetTop.start();

                }

            }
        };

        return timerPaintTop;
    }

    //Manages the active button
    private synchronized CountdownTimer showLoud2(final ImageButton element) {
        // Bottom-group twin of showLoud, using alseed2, row 1, and the bottom timers and flag.
        bottomElementReseteable = true;
        paintElement(element, rND, alseed2, 1);
        element.setEnabled(true);

        timerPaintBottom = new CountdownTimer(showingPeriod, showingPeriod) {
            @Override
            public void onTick(long millisUntilFinished) {
                //void
            }

            @Override
            public synchronized void onFinish() {
                if(bottomElementReseteable) {
                    if(touchedTile1 != null) {
                        // Same half-hide-span delay as the top group, but it restores the bottom
                        // group's own background selector.
                        timerReset1 = new CountdownTimer(hiddenPeriod / 2, hiddenPeriod / 2) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                //void
                            }

                            @Override
                            public void onFinish() {
                                touchedTile1.setBackgroundResource(R.drawable.selector_bk_botones);
                            }
                        };
                        timerReset1.start();
                    }

                    bottomElementReseteable = false;
                    element.setEnabled(false);
                    element.setImageDrawable(null);

                    // Starts the bottom hide phase, which in turn lights the next bottom tile.
                    timerResetBottom = scheduleBkElement2(bottomElements);
                    timerResetBottom.start();

                }
            }
        };

        return timerPaintBottom;
    }

    /**
     * Builds the hide phase for the top group. It blanks and disables the current lit tile, then
     * returns a timer of hiddenPeriod that lights a freshly picked tile unless the match has
     * stopped.
     */
    private synchronized CountdownTimer scheduleBkElement(final ArrayList<ImageButton> elements) {

        if(timerReset0 != null) {
            timerReset0 = null;
        }

        topElementPainter.setImageDrawable(null);
        topElementPainter.setEnabled(false);

        // Points topElementPainter at a blank, disabled tile during the hidden span. onFinish
        // picks again before painting, so the next lit tile is chosen independently of this pick.
        topElementPainter = pickRandomImagebutton(elements, rND, alseed1);

        timerResetTop = new CountdownTimer(hiddenPeriod, hiddenPeriod) {
            @Override
            public void onTick(long millisUntilFinished) {
                //void
            }

            @Override
            public void onFinish() {

                // initialState goes back to true when the clock ends or the game resets. That
                // breaks the chain here instead of lighting another tile.
                if(initialState == false) {
                    topElementPainter = pickRandomImagebutton(elements, rND, alseed1);
                    timerPaintTop = showLoud(topElementPainter);
                    timerPaintTop.start();
                }

            }
        };

        return timerResetTop;
    }

    /**
     * Bottom-group twin of scheduleBkElement, driving bottomElementPainter and the bottom show
     * timer.
     */
    private synchronized CountdownTimer scheduleBkElement2(final ArrayList<ImageButton> elements) {

        if(timerReset1 != null) {
            timerReset1 = null;
        }

        bottomElementPainter.setImageDrawable(null);
        bottomElementPainter.setEnabled(false);

        bottomElementPainter = pickRandomImagebutton(elements, rND, alseed2);

        timerResetBottom = new CountdownTimer(hiddenPeriod, hiddenPeriod) {
            @Override
            public void onTick(long millisUntilFinished) {
                //void
            }

            @Override
            public void onFinish() {

                if(initialState == false) {
                    bottomElementPainter = pickRandomImagebutton(elements, rND, alseed2);
                    timerPaintBottom = showLoud2(bottomElementPainter);
                    timerPaintBottom.start();
                }
            }
        };

        return timerResetBottom;
    }

    //Picks a random button
    private ImageButton pickRandomImagebutton(ArrayList<ImageButton> elements, Random rND, int alseed) {

        // Uniform pick among the tiles, so the same tile can come up twice in a row.
        return elements.get(rND.nextInt(elements.size()));

    }

    //Manages starting actions
    @Override
    public void onClick(View v) {

        // Help opens the instructions only while idle. Play reopens the result dialog after a
        // match, or starts the countdown while idle. During a match both buttons do nothing.
        switch (v.getId()) {

            case R.id.bk_help:
                if(initialState && !endingGame) {
                    showInstructions();
                }
                break;

            case R.id.bk_play:

                if(endingGame) {
                    showEndDialog();

                } else if(initialState) {
                    // Leaving the idle state first turns a second press into a no-op and lets the
                    // hide timers keep the tile chains running later.
                    initialState = false;
                    v.setVisibility(View.INVISIBLE);
                    helpButton.setVisibility(View.INVISIBLE);

                    // Shows 3 and plays a pre-beep at once. The countdown timer then lowers the
                    // number each second.
                    counterText.setText(String.valueOf(countdown));

                    soundPool.play(prebipSoundId, 0.5f, 0.5f, 0, 0, 1.01f);

                    timerInit = new CountdownTimer(4000 , 1000){
                        @Override
                        public void onTick(long millisUntilFinished) {

                            // Each tick lowers the count. Above zero it shows the number with a
                            // pre-beep; at zero it shows 0 with the start beep. Starting from 3
                            // that gives 2, 1, 0.
                            countdown--;
                            if(countdown > 0) {
                                counterText.setText(String.valueOf(countdown));
                                soundPool.play(prebipSoundId, 0.5f, 0.5f, 0, 0, 1.01f);
                            } else {
                                counterText.setText("0");
                                soundPool.play(bipSoundId, 0.5f, 0.5f, 0, 0, 1.01f);
                            }
                        }

                        @Override
                        public void onFinish() {
                            // Starts the looping tick sound once. It keeps playing until the
                            // warning swap in the last ten seconds stops it.
                            if(!ticktackStarted) {
                                ticktackStarted = true;
                                ticktackStreamId = soundPool.play(ticktackSoundId, 1, 1, 0, -1, 1.01f);
                            }

                            // refreshRound must run before the first paint, because it assigns the
                            // mini icons that paintElement draws and onTouch compares.
                            refreshRound();

                            counterText.setText(String.valueOf(TOTALSECONDS));


                            level ++;

                            // Both groups get their first lit tile here. After that, each group's
                            // show and hide timers keep lighting tiles on their own.
                            topElementPainter = pickRandomImagebutton(topElements, rND, alseed1);
                            timerPaintTop = showLoud(topElementPainter);
                            bottomElementPainter = pickRandomImagebutton(bottomElements, rND, alseed2);
                            timerPaintBottom = showLoud2(bottomElementPainter);
                            // The clock, the speed steps and both show timers start together, so
                            // the speed ticks line up with the ten-second marks of the match.
                            speedTimer.start();
                            timer.start();
                            timerPaintTop.start();
                            timerPaintBottom.start();
                        }
                    };

                    timerInit.start();

                }
                break;

            default:
                break;
        }

    }

    //Sets / updates the scores
    private void setScore(TextView view, int score) {
        // Formats the score to at least two digits: 5 shows as 05, -3 as -3 and 12 as 12. If
        // setting the underline flag throws, the catch still writes the text, just without the
        // underline.
        try {
            view.setPaintFlags(view.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            view.setText(String.format(Locale.getDefault(), "%02d", score));
        } catch (Exception e) {
            view.setText(String.format(Locale.getDefault(), "%02d", score));
        }
    }

    //Selects the element to be painted
    private void paintElement(ImageButton element, Random rND, int alseed, int row) {

        // Seeds a new generator from the clock on each call. The bottom group halves the time, so
        // tiles lit in both groups in the same millisecond get different seeds.
        Random rnds;

        if(row == 0) {
            rnds = new Random(System.currentTimeMillis());
        } else {
            rnds = new Random(System.currentTimeMillis() / 2);
        }

        // Draws 0 to 8. Values 0-3 (four in nine) give a good icon, 4-7 (four in nine) a bad one,
        // and 8 (one in nine) the trap. Within each band a second draw picks tick or cross; for
        // example 2 then 1 paints crossMiniRev.
        int chosenIconIdx = rnds.nextInt(numCasillas);

        //0-3 reversed images, 4-7 regular images, 8 trap
        if(chosenIconIdx < 4) {

            int reverseImage = rnds.nextInt(2);

            if(reverseImage == 0) {
                element.setImageDrawable(tickMiniRev);
            } else if(reverseImage == 1) {
                element.setImageDrawable(crossMiniRev);
            }
        } else if(chosenIconIdx >= 4 && chosenIconIdx < 8) {
            int nReverseImage = rnds.nextInt(2);
            if(nReverseImage == 0) {
                element.setImageDrawable(crossMini);
            } else if(nReverseImage == 1) {
                element.setImageDrawable(tickMini);
            }
        } else if(chosenIconIdx >= 8){
            // The trap is announced by its own sound as it appears.
            soundPool.play(trapSoundId, 0.7f, 0.7f, 0, 0, 1.01f);
            element.setImageDrawable(trapDrawable);
        }

    }

    @Override
    protected void onPause() {
        // Leaving the screen aborts any match in progress and frees the sound pool; onResume
        // rebuilds the pool.
        super.onPause();
        resetGame();
    }

    //Safely removes the timers
    private void cancelTimer(CountdownTimer timer) {
        // Cancels a timer and ignores failures, such as a timer that was never created and is
        // still null.
        try {
            timer.cancel();
        } catch (Exception e) {
            //void
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the sound pool before the activity is torn down.
        soundPool.release();
        super.onDestroy();
    }

    /**
     * Shows the instructions dialog. Its next button stores the don't-show checkbox under
     * bk_instr2, which onCreate reads to skip the dialog on later launches; leaving it unticked
     * writes false again.
     */
    private void showInstructions() {

        dialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_proyecto_bk_inst2);

        final CheckBox dontShow = (CheckBox) dialog.findViewById(R.id.bk_cbinstr0);

        ImageButton next = (ImageButton) dialog.findViewById(R.id.bk_siguiente_instr0);
        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (dontShow.isChecked()) {
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("bk_instr2", true);
                    // commit writes synchronously, so the choice is stored before the dialog
                    // closes.
                    prefsEditor.commit();
                } else {
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("bk_instr2", false);
                    prefsEditor.commit();
                }
                prefsEditor = null;
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Returns everything to the idle state after a match was started, or after a draw when restart
     * is set. On a fresh idle screen it does nothing. Round tallies, the prize and the rotation of
     * iconPairs are left as they are.
     */
    private void resetGame() {

        //We just have something to reset (not the inital menu)
        if (!initialState || restart) {
            // Cancels every timer first, so no pending show, hide, refresh or clock callback fires
            // into the reset state.
            cancelTimer(timerPaintTop);
            cancelTimer(timerPaintBottom);
            cancelTimer(timerResetTop);
            cancelTimer(timerResetBottom);
            cancelTimer(speedTimer);
            cancelTimer(timer);
            cancelTimer(timerInit);
            cancelTimer(timerRefresh);

            // After this release there are no sounds until onResume builds a new pool.
            soundPool.release();

            //restart vars
            topScore = 0;
            bottomScore = 0;
            setScore(topScoreText, topScore);
            setScore(bottomScoreText, bottomScore);

            //reset counter
            counterText.setText("");
            countdown = 3;
            level = 1;
            topElementReseteable = false;
            bottomElementReseteable = false;
            ticktackStarted = false;
            warningInit = false;
            //start button

            helpButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);

            //reset buttons
            disableTiles(topElements);
            disableTiles(bottomElements);
            // Both groups have six tiles, so one loop clears them together.
            for(int i = 0; i < topElements.size(); i ++) {
                topElements.get(i).setImageDrawable(null);
                bottomElements.get(i).setImageDrawable(null);
            }

            counterText.setTextColor(Color.BLACK);
            secondsLeft = TOTALSECONDS;
            showingPeriod = iniShowingPeriod;
            hiddenPeriod = iniHiddenPeriod;
            // Refresh rounds replaced the help and play images with the round's icons and a
            // transparent background. These lines restore their normal images and selectors.
            playButton.setImageResource(R.drawable.ic_play_grande);
            playButton.setBackgroundResource(R.drawable.selector_bk_iconobarra);
            helpButton.setImageResource(R.drawable.ic_help_grande);
            helpButton.setBackgroundResource(R.drawable.selector_bk_iconobarra);
            endingGame = false;
            initialState = true;

            // After a draw the activity stays in front, so no lifecycle onResume follows. Calling
            // it here reloads the sounds released above.
            if(restart) {
                restart = false;
                onResume();
            }

        }

    }

    @Override
    protected void onResume() {

        // Builds a fresh SoundPool of up to 20 streams on the music stream, releasing any previous
        // pool first, and loads the seven game sounds from assets.
        super.onResume();
        if (soundPool != null) {
            soundPool.release();
        }
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);

        // Any failure is swallowed. An asset that fails to open leaves out the sounds not yet
        // loaded, and play carries on.
        try {

            AssetFileDescriptor trampa = getAssets().openFd("audio/bk_trampa.ogg");
            AssetFileDescriptor correctDesc = getAssets().openFd("audio/correct.ogg");
            AssetFileDescriptor incorrectDesc = getAssets().openFd("audio/incorrect.ogg");
            AssetFileDescriptor prebipBarman = getAssets().openFd("audio/bk_prebip.ogg");
            AssetFileDescriptor bip = getAssets().openFd("audio/bk_bip.ogg");
            AssetFileDescriptor ticktackDesc = getAssets().openFd("audio/ticktack.ogg");
            AssetFileDescriptor ticktack2Desc = getAssets().openFd("audio/ticktack2.ogg");

            ticktackSoundId = soundPool.load(ticktackDesc, 1);
            ticktack2SoundId = soundPool.load(ticktack2Desc, 1);
            prebipSoundId = soundPool.load(prebipBarman, 1);
            bipSoundId = soundPool.load(bip, 1);
            correctSoundId = soundPool.load(correctDesc, 1);
            incorrectSoundId = soundPool.load(incorrectDesc, 1);
            trapSoundId = soundPool.load(trampa, 1);

            trampa.close();
            correctDesc.close();
            incorrectDesc.close();
            prebipBarman.close();
            bip.close();
            ticktackDesc.close();
            ticktack2Desc.close();

        } catch (Exception ignored) {
        }
    }

    /**
     * Builds the result dialog from the final scores. A draw offers a replay button that resets
     * this screen. A win names the winner, adds the prize text if there is one, and its button
     * closes the activity.
     */
    private void showEndDialog() {

        final Dialog dialog1 = AppUtils.createTransparentDialog(this, R.layout.alertdialog_proyecto_bk_fintrofeo);

        TextView counter = (TextView) dialog1.findViewById(R.id.bk_fin_contador);
        StrokeTextView topPlayer = (StrokeTextView) dialog1.findViewById(R.id.bk_fin_azul);
        StrokeTextView bottomPlayer = (StrokeTextView) dialog1.findViewById(R.id.bk_fin_amarillo);
        // Outlines the two player labels in black with each player's own colour.
        AppUtils.applyGradientStroke(this, topPlayer, Color.BLACK, R.color.blue_peon);
        AppUtils.applyGradientStroke(this, bottomPlayer, Color.BLACK, R.color.yellow_peon);

        ImageView icon0 = (ImageView) dialog1.findViewById(R.id.bk_fin_icon0);
        ImageView icon1 = (ImageView) dialog1.findViewById(R.id.bk_fin_icon1);
        TextView pts0 = (TextView) dialog1.findViewById(R.id.bk_fin_points0);
        TextView pts1 = (TextView) dialog1.findViewById(R.id.bk_fin_points1);

        TextView resultText = (TextView) dialog1.findViewById(R.id.bk_fin_text);
        ImageButton next = (ImageButton) dialog1.findViewById(R.id.dialog_bkpremio_siguiente);

        String winnerName = "";
        // 0 is blue, 1 is yellow
        if(topScore == bottomScore) {

            // Running tally; for example, wonRound0 of 2 and wonRound1 of 1 shows 2 - 1.
            counter.setText(String.format("%s%s%s", wonRound0, " - ", wonRound1));

            pts0.setText(String.valueOf(topScore) + " pts");
            pts1.setText(String.valueOf(bottomScore) + " pts");
            icon0.setImageResource(R.drawable.crossmini);
            icon1.setImageResource(R.drawable.crossmini);
            resultText.setText(getResources().getString(R.string.bk_fin_empate));
            next.setImageResource(R.drawable.bk_refresh);
            next.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // restart lets resetGame run although initialState is already true, and makes
                    // it reload sounds through onResume.
                    restart = true;
                    resetGame();
                    dialog1.dismiss();

                }
            });

        } else {

            pts0.setText(String.valueOf(topScore) + " pts");
            pts1.setText(String.valueOf(bottomScore) + " pts");
            // As in the clock's onFinish, a higher top score names bottomName and marks icon1, and
            // a higher bottom score names topName and marks icon0.
            if (topScore > bottomScore) {
                winnerName = bottomName;
                icon1.setImageResource(R.drawable.crossmini);
            }

            if (bottomScore > topScore) {
                winnerName = topName;
                icon0.setImageResource(R.drawable.crossmini);
            }

            // The prize variant splices premio between the second and third prize strings, after
            // the winner's name.
            if(premio.equals("")) {

                resultText.setText(String.format("%s%s%s", getResources().getString(R.string.bk_fin_ganador0), winnerName, getResources().getString(R.string.bk_fin_ganador1)));

            } else {

                resultText.setText(String.format("%s%s%s%s%s", getResources().getString(R.string.bk_fin_ganador0_conpremio), winnerName, getResources().getString(R.string.bk_fin_ganador1_conpremio), premio, getResources().getString(R.string.bk_fin_ganador2_conpremio)));

            }

            counter.setText(String.format("%s%s%s", wonRound0, " - ", wonRound1));

            next.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A decided match closes this screen.
                    finish();

                }
            });

        }

        dialog1.show();
    }

    //refresh the tick
    private void refreshRound() {
        // Starts one icon round and schedules the next. It picks 4, 6, 8 or 10 seconds, takes the
        // current four pairs as the good and bad mini icons, shows the two good large icons on the
        // help and play buttons, rotates the pairs and arms a timer that calls this method again.
        Random rnds;
        rnds = new Random(System.currentTimeMillis());
        final ImageButton bottom = helpButton;
        final ImageButton play = playButton;

        // For example, index 2 gives 8 * 1000 = 8000 ms until the next swap.
        refreshTimer = resetAleatorio[rnds.nextInt(resetAleatorio.length)] * 1000;
        tickMiniRev = iconPairs.get(0).getMiniIcon();
        crossMiniRev = iconPairs.get(1).getMiniIcon();
        crossMini = iconPairs.get(2).getMiniIcon();
        tickMini = iconPairs.get(3).getMiniIcon();


        // The help and play buttons become the cue showing which two icons score this round.
        // Pressing them does nothing during play, because onClick ignores both while a match runs.
        bottom.setImageDrawable(iconPairs.get(0).getIcon());
        play.setImageDrawable(iconPairs.get(1).getIcon());

        // rotate the icon pairs by two for the next round
        iconPairs.add(iconPairs.remove(0));
        iconPairs.add(iconPairs.remove(0));

        bottom.setBackgroundColor(Color.TRANSPARENT);
        bottom.setVisibility(View.VISIBLE);
        play.setBackgroundColor(Color.TRANSPARENT);
        play.setVisibility(View.VISIBLE);

        // Each finished round arms the next one, so the chain runs until speedTimer or resetGame
        // cancels the current timerRefresh.
        timerRefresh = new CountdownTimer(refreshTimer,refreshTimer) {
            @Override
            public void onTick(long millisUntilFinished) {
                //void
            }

            @Override
            public void onFinish() {
                refreshRound();
            }
        };
        timerRefresh.start();

    }

    //Puntuation method
    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Scores a touch in either group by comparing the lit tile's drawable with the current
        // icons through their constant state. Good icons add 1; bad ones subtract 3 with a 300 ms
        // vibration; the trap subtracts 5. For example, a top score of 2 hit with a bad icon drops
        // to -1.
        switch (v.getId()) {

            case R.id.bk_ImageButton00:
            case R.id.bk_ImageButton01:
            case R.id.bk_ImageButton02:
            case R.id.bk_ImageButton03:
            case R.id.bk_ImageButton04:
            case R.id.bk_ImageButton05:
                try {
                    // Stops the running show timer before the score check; the hide step is then
                    // triggered by hand below.
                    timerPaintTop.cancel();

                    // Compares topElementPainter, the lit tile, rather than v. Only the lit tile
                    // is enabled, so the two are the same tile.
                    if ((topElementPainter.getDrawable().getConstantState().equals(tickMiniRev.getConstantState()) || 
                            (topElementPainter.getDrawable().getConstantState().equals(crossMiniRev.getConstantState())))) {
                        touchedTile0 = v;
                        v.setBackgroundResource(R.drawable.tick2);
                        soundPool.play(correctSoundId, 1, 1, 0, 0, 1.01f);
                        topScore++;

                    } else if ((topElementPainter.getDrawable().getConstantState().equals(crossMini.getConstantState()) ||
                            (topElementPainter.getDrawable().getConstantState().equals(tickMini.getConstantState())))) {
                        touchedTile0 = v;
                        v.setBackgroundResource(R.drawable.cross2);
                        soundPool.play(incorrectSoundId, 1, 1, 0, 0, 1.01f);
                        vibrator.vibrate(300);
                        topScore -= 3;

                    } else if(topElementPainter.getDrawable().getConstantState().equals(trapDrawable.getConstantState())) {
                        touchedTile0 = v;
                        v.setBackgroundResource(R.drawable.cross2);
                        soundPool.play(incorrectSoundId, 1, 1, 0, 0, 1.01f);
                        topScore -= 5;
                    }

                    setScore(topScoreText, topScore);

                    // Calling onFinish directly ends the lit span at once: the tile is hidden and
                    // the next hide phase starts. topElementReseteable keeps the step from running
                    // twice.
                    timerPaintTop.onFinish();

                } catch (Exception e) {
                    //
                }
                break;

            case R.id.bk_ImageButton10:
            case R.id.bk_ImageButton11:
            case R.id.bk_ImageButton12:
            case R.id.bk_ImageButton13:
            case R.id.bk_ImageButton14:
            case R.id.bk_ImageButton15:
                try {
                    // Bottom twin of the top case, with the same scoring and the same timer
                    // hand-off.
                    timerPaintBottom.cancel();

                    if ((bottomElementPainter.getDrawable().getConstantState().equals(tickMiniRev.getConstantState()) ||
                            (bottomElementPainter.getDrawable().getConstantState().equals(crossMiniRev.getConstantState())))) {
                        touchedTile1 = v;
                        v.setBackgroundResource(R.drawable.tick2);
                        soundPool.play(correctSoundId, 1, 1, 0, 0, 1.01f);
                        bottomScore++;

                    } else if ((bottomElementPainter.getDrawable().getConstantState().equals(crossMini.getConstantState()) ||
                            (bottomElementPainter.getDrawable().getConstantState().equals(tickMini.getConstantState())))) {
                        touchedTile1 = v;
                        v.setBackgroundResource(R.drawable.cross2);
                        soundPool.play(incorrectSoundId, 1, 1, 0, 0, 1.01f);
                        vibrator.vibrate(300);
                        bottomScore -= 3;

                    } else if(bottomElementPainter.getDrawable().getConstantState().equals(trapDrawable.getConstantState())) {
                        touchedTile1 = v;
                        v.setBackgroundResource(R.drawable.cross2);
                        soundPool.play(incorrectSoundId, 1, 1, 0, 0, 1.01f);
                        bottomScore -= 5;
                    }

                    setScore(bottomScoreText, bottomScore);
                    timerPaintBottom.onFinish();

                } catch (Exception e) {
                    //
                }
                break;

            default:
                break;
        }

        // Returning true consumes every touch event on the tiles.
        return true;
    }

    /**
     * Pairs a large icon, shown on the help and play buttons as the round's cue, with the small
     * version painted on the tiles.
     */
    private class IconPair {
        private final Drawable icon;
        private final Drawable miniIcon;

        public IconPair(Drawable icon, Drawable miniIcon) {
            this.icon = icon;
            this.miniIcon = miniIcon;
        }

        public Drawable getIcon() {
            return icon;
        }

        public Drawable getMiniIcon() {
            return miniIcon;
        }
    }

}
