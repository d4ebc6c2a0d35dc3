/*
 * Runs a timed two-player reaction duel in which each player has six buttons. One random button at
 * a time shows a tick or a cross for a short window: touching a tick scores one point and touching
 * a cross costs three. Pressing play starts a countdown. When it finishes, each player gets a
 * chain: a round timer shows the icon, and when it ends or the target is touched, a spawn timer
 * waits a gap and then starts the next round on a newly picked button. A speed-up timer shortens
 * both the window and the gap every ten seconds, while a one-minute game timer drives the clock,
 * the alarm and finally the end dialog. All these timers share fields such as roundActive, the
 * waiting flags, currentRoundMs and currentResetMs, and resetGame puts them back to their starting
 * values.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenex.juegosparabeber.activities.BaseActivity;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class ProyectoBK extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Length of the speed-up timer, matching the one-minute game clock.
	 */
	private final long roundDurationMs = 60000;
	private final long maxAttempts = 6;
	/**
	 * Used twice: the clock turns red and switches to the alarm loop once fewer than this many ms
	 * remain, and the speed-up timer steps at this interval.
	 */
	private final long warningThresholdMs = 10000;
	/**
	 * Starting show window for each icon. It is doubled to give the 4000 ms pre-game countdown,
	 * and it is restored into currentRoundMs by the speed-up timer's finish and by resetGame.
	 */
	private final long initialDelayMs = 2000;
	/**
	 * Tick of the game clock and of the countdown, and also the starting gap between icons.
	 */
	private final long tickIntervalMs = 1000;
	/**
	 * How long the current icon stays up before its round timer finishes; each speed-up tick
	 * lowers it by roundStepMs.
	 */
	private long currentRoundMs = initialDelayMs;
	/**
	 * Gap before the next icon appears, which is the spawn timer's length. Half of it is the delay
	 * before a touched button's tick or cross background is reset.
	 */
	private long currentResetMs = tickIntervalMs;

	private final long baseDelayMs = 800;
	private final long minRoundMs = 250;
	/**
	 * Applied per speed-up tick. After five ticks the window is 2000 - 5*240 = 800 ms and the gap
	 * is 1000 - 5*150 = 250 ms.
	 */
	private final long roundStepMs = 240;
	private final long resetStepMs = 150;

	/**
	 * Each player has its own spawn, round and reset timers so the two boards run independently;
	 * startCountdownTimer is the 3-2-1 lead-in.
	 */
	CountdownTimer gameTimer, speedUpTimer, blueSpawnTimer, blueRoundTimer, blueResetTimer, yellowSpawnTimer,
			yellowRoundTimer, yellowResetTimer, startCountdownTimer;

	final int totalSeconds = 60;
	/**
	 * Seconds shown on the clock. gameTimer's ticks decrement it rather than deriving it from the
	 * remaining millis, and resetGame puts it back to 60.
	 */
	int remainingSeconds = 60;
	int yellowScore = 0;
	int blueScore = 0;
	int roundCount = 0;
	/**
	 * True while a player's icon is up and not yet resolved. The round timer's finish only moves
	 * on to the next spawn while this is set, so a second call to that finish does nothing.
	 */
	private boolean blueWaiting = false;
	private boolean yellowWaiting = false;
	int countdownSeconds = 3;
	/**
	 * Ensure the tick loop and the alarm loop are each started only once per game.
	 */
	boolean tickingStarted = false;
	boolean alarmStarted = false;
	/**
	 * roundOver marks a finished minute, after which play reopens the end dialog. roundActive
	 * marks a running game, and clearing it stops spawn timers from starting new icons.
	 * restartRequested lets resetGame run after a tie.
	 */
	boolean roundOver = false;
	boolean roundActive = false;
	boolean restartRequested = false;
	int blueWins = 0;
	int yellowWins = 0;

	/**
	 * Button currently holding the blue icon; its drawable is what onTouch checks.
	 */
	ImageButton blueTarget;
	Random blueSpawnRandom;
	int blueSpawnMode;
	Random blueTapRandom;
	int blueTapMode;

	ImageButton yellowTarget;
	Random yellowSpawnRandom;
	int yellowSpawnMode;
	Random yellowTapRandom;
	int yellowTapMode;
	private final Random iconRandom = new Random();

	ImageButton	helpButton,playButton;
	private ImageButton blueButton0, blueButton1, blueButton2, blueButton3, blueButton4, blueButton5;
	private TextView bluePointsText;
	ArrayList<ImageButton> blueButtons;
	
	private ImageButton yellowButton0, yellowButton1, yellowButton2, yellowButton3, yellowButton4, yellowButton5;
	private TextView yellowPointsText;
	ArrayList<ImageButton> yellowButtons;

	private Drawable tickDrawable, crossDrawable;

	TextView counterText;

	SoundPool soundPool;
	int correctSoundId, wrongSoundId, preBeepSoundId, beepSoundId, tickSoundId, tick2SoundId, tickStreamId,
			alarmStreamId;

	/**
	 * Button last touched by each player; its tick or cross background is restored after half the
	 * gap.
	 */
	View lastBlueTapView, lastYellowTapView;
	Vibrator vibrator;
	Dialog instructionDialog;
	String prize, bluePlayerName, yellowPlayerName;
	Context activityContext;
	SharedPreferences prefs;
	SharedPreferences.Editor prefsEditor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proyecto_bk);

		activityContext = this;

		// The instructions dialog opens on every launch until its checkbox has stored true under
		// this key.
		prefs = getSharedPreferences("dontshow", MODE_PRIVATE);
		boolean dontShowAgain = prefs.getBoolean("bk_instr0", false); // getting a boolean value
		if (!dontShowAgain) {
			showInstructions();
		}
		prize = "";
		bluePlayerName = getResources().getString(R.string.bk_blueplayer);
		yellowPlayerName = getResources().getString(R.string.bk_yellowplayer);

		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// Routes the volume keys to the music stream, the same stream the SoundPool plays on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		helpButton = (ImageButton) findViewById(R.id.bk_help);
		helpButton.setOnClickListener(this);

		playButton = (ImageButton) findViewById(R.id.bk_play);
		playButton.setOnClickListener(this);

		tickDrawable = (getResources().getDrawable(R.drawable.tick2mini));
		crossDrawable = (getResources().getDrawable(R.drawable.crossmini));

		// Recogemos el marcador de puntos del jugador azul
		bluePointsText = (TextView) findViewById(R.id.bk_puntos0);
		// Scores start at 0 and are shown as "00".
		showScore(bluePointsText, blueScore);

		// Recogemos el counter de tiempo
		counterText = (TextView) findViewById(R.id.bk_contador);

		blueButton0 = (ImageButton) findViewById(R.id.bk_ImageButton00);
		blueButton1 = (ImageButton) findViewById(R.id.bk_ImageButton01);
		blueButton2 = (ImageButton) findViewById(R.id.bk_ImageButton02);
		blueButton3 = (ImageButton) findViewById(R.id.bk_ImageButton03);
		blueButton4 = (ImageButton) findViewById(R.id.bk_ImageButton04);
		blueButton5 = (ImageButton) findViewById(R.id.bk_ImageButton05);

		blueButtons = new ArrayList<ImageButton>();
		blueButtons.add(blueButton0);
		blueButtons.add(blueButton1);
		blueButtons.add(blueButton2);
		blueButtons.add(blueButton3);
		blueButtons.add(blueButton4);
		blueButtons.add(blueButton5);

		for (int i = 0; i < blueButtons.size(); i++) {
			blueButtons.get(i).setOnTouchListener(this);
		}
		// All buttons start disabled and a round enables only its target; a disabled button does
		// not pass touches to the listener.
		disableButtons(blueButtons);

		// Recogemos el marcador de puntos del jugador amarillo
		yellowPointsText = (TextView) findViewById(R.id.bk_puntos1);
		showScore(yellowPointsText, yellowScore);

		yellowButton0 = (ImageButton) findViewById(R.id.bk_ImageButton10);
		yellowButton1 = (ImageButton) findViewById(R.id.bk_ImageButton11);
		yellowButton2 = (ImageButton) findViewById(R.id.bk_ImageButton12);
		yellowButton3 = (ImageButton) findViewById(R.id.bk_ImageButton13);
		yellowButton4 = (ImageButton) findViewById(R.id.bk_ImageButton14);
		yellowButton5 = (ImageButton) findViewById(R.id.bk_ImageButton15);

		yellowButtons = new ArrayList<ImageButton>();
		yellowButtons.add(yellowButton0);
		yellowButtons.add(yellowButton1);
		yellowButtons.add(yellowButton2);
		yellowButtons.add(yellowButton3);
		yellowButtons.add(yellowButton4);
		yellowButtons.add(yellowButton5);

		for (int i = 0; i < yellowButtons.size(); i++) {
			yellowButtons.get(i).setOnTouchListener(this);
		}
		disableButtons(yellowButtons);

		// One-minute game clock ticking each second. It drives only the display, the sounds and
		// the result, while speedUpTimer's finish stops the icon chains.
		gameTimer = new CountdownTimer(totalSeconds * 1000, tickIntervalMs) {

			@Override
			public void onTick(long millisUntilFinished) {
				remainingSeconds--;
				counterText.setText(String.valueOf(remainingSeconds));
				// In the last ten seconds the clock goes red, and the first time only, the looping
				// tick is stopped and replaced by the looping alarm (loop -1 repeats until
				// stopped).
				if (millisUntilFinished < warningThresholdMs) {
					counterText.setTextColor(Color.RED);

					if (!alarmStarted) {
						tickingStarted = false;
						alarmStarted = true;
						soundPool.stop(tickStreamId);
						alarmStreamId = soundPool.play(tick2SoundId, 1, 1, 0, -1, (float) 1.01);
					}
				}

			}

			@Override
			public void onFinish() {
				roundActive = false;
				counterText.setText("0");
				soundPool.stop(alarmStreamId);
				// A loop count of 2 plays the pre-beep three times as the end signal.
				soundPool.play(preBeepSoundId, 1, 1, 0, 2, (float) 1.01);
				roundOver = true;
				playButton.setVisibility(View.VISIBLE);
				// Differing scores add a win to one of the counters; a tie adds none, and the end
				// dialog then offers a restart.
				if (blueScore > yellowScore) {
					yellowWins++;
				} else if (blueScore < yellowScore) {
					blueWins++;
				}
				showEndDialog();

			}

		};

		// Fires every ten seconds across the minute, each time shortening both the show window and
		// the gap.
		speedUpTimer = new CountdownTimer(roundDurationMs, warningThresholdMs) {

			@Override
			public void onTick(long millisUntilFinished) {

				currentRoundMs -= roundStepMs;
				currentResetMs -= resetStepMs;
				roundCount++;

			}

			@Override
			public void onFinish() {

				// At the end of the minute this stops both icon chains and clears the boards;
				// currentResetMs keeps the value the ticks gave it.
				blueRoundTimer.cancel();
				blueSpawnTimer.cancel();
				yellowRoundTimer.cancel();
				yellowSpawnTimer.cancel();

				disableButtons(blueButtons);
				for (int i = 0; i < blueButtons.size(); i++) {
					blueButtons.get(i).setImageDrawable(null);
				}
				disableButtons(yellowButtons);
				for (int i = 0; i < yellowButtons.size(); i++) {
					yellowButtons.get(i).setImageDrawable(null);
				}
				
				currentRoundMs = initialDelayMs;

			}

		};

	}

	private void disableButtons(ArrayList<ImageButton> somethingButtons) {
		for (int i = 0; i < somethingButtons.size(); i++) {
			somethingButtons.get(i).setEnabled(false);
		}
	}

	/**
	 * Puts a random tick or cross on the given blue button, enables it and returns an unstarted
	 * timer of currentRoundMs for the caller to start. When that timer finishes, or when onTouch
	 * calls its onFinish after a touch, and blueWaiting is still set, it clears and disables the
	 * button. It also schedules the background reset of the last touched button and starts a spawn
	 * timer for the next round. The waiting flag makes this hand-off happen once per round.
	 */
	private synchronized CountdownTimer startBlueRound(ImageButton button) {
		blueWaiting = true;
		showRandomIcon(button, blueTapRandom, blueTapMode, 0);
		button.setEnabled(true);
		blueRoundTimer = new CountdownTimer(currentRoundMs, currentRoundMs) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public synchronized void onFinish() {
				if (blueWaiting) {
					if (lastBlueTapView != null) {
						// Example: with a 1000 ms gap, the touched button's tick or cross
						// background returns to the blue selector after 500 ms.
						blueResetTimer = new CountdownTimer(currentResetMs / 2, currentResetMs / 2) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								lastBlueTapView.setBackgroundResource(
										R.drawable.selector_bk_botones0);
							}

						};
						blueResetTimer.start();
					}
					blueWaiting = false;
					// The button was captured when the round began, so this clears that icon even
					// if blueTarget has since been reassigned.
					button.setImageDrawable(null);
					button.setEnabled(false);
					blueSpawnTimer = scheduleBlueSpawn(blueButtons);
					blueSpawnTimer.start();
				}
			}
		};

		return blueRoundTimer;
	}

	/**
	 * Yellow counterpart of startBlueRound, with its own flags and timers and the yellow selector
	 * for restoring backgrounds.
	 */
	private synchronized CountdownTimer startYellowRound(ImageButton button) {
		yellowWaiting = true;
		showRandomIcon(button, yellowTapRandom, yellowTapMode, 1);
		button.setEnabled(true);
		yellowRoundTimer = new CountdownTimer(currentRoundMs, currentRoundMs) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public synchronized void onFinish() {
				if (yellowWaiting) {
					if (lastYellowTapView != null) {
						yellowResetTimer = new CountdownTimer(currentResetMs / 2, currentResetMs / 2) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								lastYellowTapView.setBackgroundResource(
										R.drawable.selector_bk_botones);
							}

						};
						yellowResetTimer.start();
					}
					yellowWaiting = false;
					button.setEnabled(false);
					button.setImageDrawable(null);
					yellowSpawnTimer = scheduleYellowSpawn(yellowButtons);
					yellowSpawnTimer.start();
				}
			}
		};

		return yellowRoundTimer;
	}

	/**
	 * Clears and disables the current blue target, then returns an unstarted timer of
	 * currentResetMs. When it finishes, and only if roundActive is still set, a newly picked
	 * button starts the next round. This drops only the reference to the reset timer; that timer
	 * was already started by the round's finish.
	 */
	private synchronized CountdownTimer scheduleBlueSpawn(final ArrayList<ImageButton> buttons) {
		if (blueResetTimer != null) {
			blueResetTimer = null;
		}
		blueTarget.setImageDrawable(null);
		blueTarget.setEnabled(false);

		// This pick is replaced when the timer finishes, so until then blueTarget points at an
		// empty button.
		blueTarget = pickRandomButton(buttons, blueSpawnRandom, blueSpawnMode);
		blueSpawnTimer = new CountdownTimer(currentResetMs, currentResetMs) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// Once the game clock has finished, roundActive is false and the chain ends here.
				if (roundActive) {
					blueTarget = pickRandomButton(buttons, blueSpawnRandom, blueSpawnMode);
					blueRoundTimer = startBlueRound(blueTarget);
					blueRoundTimer.start();
				}
			}
		};

		return blueSpawnTimer;
	}

	/**
	 * Yellow counterpart of scheduleBlueSpawn.
	 */
	private synchronized CountdownTimer scheduleYellowSpawn(final ArrayList<ImageButton> buttons) {
		if (yellowResetTimer != null) {
			yellowResetTimer = null;
		}
		yellowTarget.setImageDrawable(null);
		yellowTarget.setEnabled(false);

		yellowTarget = pickRandomButton(buttons, yellowSpawnRandom, yellowSpawnMode);
		yellowSpawnTimer = new CountdownTimer(currentResetMs, currentResetMs) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if (roundActive) {

					yellowTarget = pickRandomButton(buttons, yellowSpawnRandom, yellowSpawnMode);
					yellowRoundTimer = startYellowRound(yellowTarget);
					yellowRoundTimer.start();
				}
			}
		};

		return yellowSpawnTimer;
	}

	/**
	 * Returns a button at a random index from a generator seeded with the current time; rand and
	 * mode are not used. Calls made in the same millisecond get the same seed and so the same
	 * index, as can happen with the blue and yellow picks made back to back when play starts.
	 */
	private ImageButton pickRandomButton(ArrayList<ImageButton> buttons, Random rand, int mode) {
		final int nextButton = new Random(System.currentTimeMillis()).nextInt(buttons.size());
		return buttons.get(nextButton);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.bk_help:
			showInstructions();
			break;

		case R.id.bk_play:
			// After the minute has ended, play reopens the result dialog instead of starting
			// again; a press while a game is running does nothing.
			if (roundOver) {
				showEndDialog();
			} else if (!roundActive) {
				roundActive = true;
				v.setVisibility(View.INVISIBLE);
				helpButton.setVisibility(View.INVISIBLE);
				counterText.setText(String.valueOf(countdownSeconds));
				soundPool.play(preBeepSoundId, (float) 0.5, (float) 0.5, 0, 0, (float) 1.01);

				// A 4000 ms countdown ticking each second. Each tick lowers countdownSeconds from
				// 3: 2 and 1 are shown with the pre-beep, and 0 with the final beep.
				startCountdownTimer = new CountdownTimer(initialDelayMs * 2, tickIntervalMs) {
					@Override
					public void onTick(long millisUntilFinished) {
						countdownSeconds--;
						if (countdownSeconds > 0) {
							counterText.setText(String.valueOf(countdownSeconds));
							soundPool.play(preBeepSoundId, (float) 0.5, (float) 0.5, 0, 0, 1);
						} else {
							counterText.setText("0");
							soundPool.play(beepSoundId, (float) 0.5, (float) 0.5, 0, 0, (float) 1.01);
						}
					}

					@Override
					public void onFinish() {
						if (!tickingStarted) {
							tickingStarted = true;
							tickStreamId = soundPool.play(tickSoundId, 1, 1, 0, -1, (float) 1.01);

						}
						counterText.setText(String.valueOf(totalSeconds));
						roundCount++;
						// Both players' first rounds are built before any timer starts, then
						// started together with the clocks.
						blueTarget = pickRandomButton(blueButtons, blueSpawnRandom, blueSpawnMode);
						blueRoundTimer = startBlueRound(blueTarget);

						yellowTarget = pickRandomButton(yellowButtons, yellowSpawnRandom, yellowSpawnMode);
						yellowRoundTimer = startYellowRound(yellowTarget);

						speedUpTimer.start();

						gameTimer.start();
						blueRoundTimer.start();

						yellowRoundTimer.start();
					}
				};

				startCountdownTimer.start();
			}
			break;

		}
	}

	/**
	 * Shows the score underlined with at least two digits, e.g. 7 as "07" and -3 as "-3". If
	 * setting the paint flags throws, the text is still set without the underline.
	 */
	private void showScore(TextView whichText, int whichScore) {
		try {
			whichText.setPaintFlags(whichText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			whichText.setText(String.format(Locale.getDefault(), "%02d", whichScore));
		} catch (Exception e) {
			whichText.setText(String.format(Locale.getDefault(), "%02d", whichScore));
		}
	}

	/**
	 * Both players draw from one generator that is seeded once, so successive icons stay
	 * independent even when drawn close together.
	 */
	private void showRandomIcon(ImageButton button, Random rand, int mode, int whichColor) {
		// nextInt(4) gives 0 to 3 and values 0 to 2 show the tick, so three icons in four are
		// ticks and one in four is a cross.
		final int nextIcon = iconRandom.nextInt(4);

		if (nextIcon < 3) {
			button.setImageDrawable(tickDrawable);
		} else {
			button.setImageDrawable(crossDrawable);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen mid-game abandons the game and releases the sounds; onResume reloads
		// them.
		resetGame();
	}

	/**
	 * Swallows any exception, including the NullPointerException from a timer that was never
	 * created, so resetGame can cancel every timer however far the game got.
	 */
	private void cancelTimer(CountdownTimer whichTimer) {
		try {
			whichTimer.cancel();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onDestroy() {
		soundPool.release();
		super.onDestroy();
	}

	private void showInstructions() {
		instructionDialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_proyecto_bk_inst0);

		final CheckBox checkBox = (CheckBox) instructionDialog.findViewById(R.id.bk_cbinstr0);
		ImageButton buttonSiguiente0 = (ImageButton) instructionDialog.findViewById(R.id.bk_siguiente_instr0);
		buttonSiguiente0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checkeamos el check
				if (checkBox.isChecked()) {
					prefsEditor = prefs.edit();
					prefsEditor.putBoolean("bk_instr0", true); // Storing boolean - true/false
					prefsEditor.commit(); // commit changes
				} else {
					prefsEditor = prefs.edit();
					prefsEditor.putBoolean("bk_instr0", false); // Storing boolean - true/false
					prefsEditor.commit(); // commit changes
				}
				prefsEditor = null;

				instructionDialog.dismiss();
			}
		});

		instructionDialog.show();
	}

	/**
	 * Acts only during a game or after the tie dialog's restart. It cancels every timer, releases
	 * the sound pool, and returns scores, flags, timings and buttons to their start values, while
	 * the win counters are kept. On a restart it calls onResume itself to rebuild the released
	 * sound pool.
	 */
	private void resetGame() {
		if (roundActive || restartRequested) {
			// RESETEO TODO
			cancelTimer(blueRoundTimer);
			cancelTimer(yellowRoundTimer);
			cancelTimer(blueSpawnTimer);
			cancelTimer(yellowSpawnTimer);
			cancelTimer(speedUpTimer);
			cancelTimer(gameTimer);
			cancelTimer(startCountdownTimer);

			soundPool.release();
			blueScore = 0;
			yellowScore = 0;
			showScore(bluePointsText, blueScore);
			showScore(yellowPointsText, yellowScore);
			counterText.setText("");
			countdownSeconds = 3;
			roundCount = 1;
			blueWaiting = false;
			yellowWaiting = false;
			tickingStarted = false;
			alarmStarted = false;
			helpButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			disableButtons(blueButtons);
			disableButtons(yellowButtons);
			for (int i = 0; i < blueButtons.size(); i++) {
				blueButtons.get(i).setImageDrawable(null);
				yellowButtons.get(i).setImageDrawable(null);
			}
			counterText.setTextColor(Color.BLACK);
			remainingSeconds = 60;
			currentRoundMs = initialDelayMs;
			currentResetMs = tickIntervalMs;
			roundOver = false;
			roundActive = false;
			if (restartRequested) {
				restartRequested = false;
				onResume();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The previous pool is released before a new one is built, and the new pool allows up to
		// 20 simultaneous streams.
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		try {

			// All files are opened before any is loaded, so if one fails to open, none are loaded
			// and the exception is swallowed.
			AssetFileDescriptor descriptor = getAssets().openFd("audio/correct.ogg");
			AssetFileDescriptor descriptor2 = getAssets().openFd("audio/incorrect.ogg");

			AssetFileDescriptor descriptor5 = getAssets().openFd("audio/bk_prebip.ogg");
			AssetFileDescriptor descriptor6 = getAssets().openFd("audio/bk_bip.ogg");
			AssetFileDescriptor descriptor7 = getAssets().openFd("audio/ticktack.ogg");
			AssetFileDescriptor descriptor8 = getAssets().openFd("audio/ticktack2.ogg");

			tickSoundId = soundPool.load(descriptor7, 1);
			tick2SoundId = soundPool.load(descriptor8, 1);
			preBeepSoundId = soundPool.load(descriptor5, 1);
			beepSoundId = soundPool.load(descriptor6, 1);
			correctSoundId = soundPool.load(descriptor, 1);
			wrongSoundId = soundPool.load(descriptor2, 1);

			descriptor.close();
			descriptor2.close();
			descriptor5.close();
			descriptor6.close();
			descriptor7.close();
			descriptor8.close();

		} catch (Exception e) {

		}

	}

	/**
	 * Builds the result dialog from the current scores and win counters. With a winner, it marks a
	 * tick for the winner and a cross for the loser and picks a message by margin. Its button then
	 * logs an event and opens ProyectoBK2 with both win counts and the prize, finishing this
	 * activity. On a tie, both players get crosses and the button becomes a refresh that restarts
	 * through resetGame.
	 */
	private void showEndDialog() {
		Dialog dialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_proyecto_bk_fin0);

		final TextView bkrounds = (TextView) dialog.findViewById(R.id.bk_fin_contador);
		final StrokeTextView bkbluepts = (StrokeTextView) dialog.findViewById(R.id.bk_fin_azul);
		final StrokeTextView bkyellowpts = (StrokeTextView) dialog.findViewById(R.id.bk_fin_amarillo);

		AppUtils.applyGradientStroke(this, bkbluepts, Color.BLACK, R.color.blue_peon);
		AppUtils.applyGradientStroke(this, bkyellowpts, Color.BLACK, R.color.yellow_peon);

		final ImageView bkicon0 = (ImageView) dialog.findViewById(R.id.bk_fin_icon0);
		final ImageView bkicon1 = (ImageView) dialog.findViewById(R.id.bk_fin_icon1);

		final TextView bkpoints0 = (TextView) dialog.findViewById(R.id.bk_fin_points0);
		final TextView bkpoints1 = (TextView) dialog.findViewById(R.id.bk_fin_points1);

		final TextView bktext = (TextView) dialog.findViewById(R.id.bk_fin_text);

		final ImageButton bkbutton = (ImageButton) dialog.findViewById(R.id.dialog_bkpremio_siguiente);

		if (blueScore != yellowScore) {
			boolean mas10 = false;
			// A margin above 10 picks the stronger message: 15 vs 3 (a margin of 12) qualifies,
			// while 13 vs 3 (a margin of 10) does not.
			if (Math.abs(blueScore - yellowScore) > 10) {
				mas10 = true;
			}

			bkpoints0.setText(String.valueOf(blueScore) + " pts");
			bkpoints1.setText(String.valueOf(yellowScore) + " pts");
			String playerWinnerName = "";
			if (blueScore > yellowScore) {
				bkicon0.setImageResource(R.drawable.tick2mini);
				bkicon1.setImageResource(R.drawable.crossmini);
				playerWinnerName = bluePlayerName;
			}
			if (yellowScore > blueScore) {
				bkicon1.setImageResource(R.drawable.tick2mini);
				bkicon0.setImageResource(R.drawable.crossmini);
				playerWinnerName = yellowPlayerName;
			}

			// Without a prize the message is the winner's name plus the margin text. With a prize,
			// only the narrow-win text embeds the prize, between two strings.
			if (prize.equals("")) {
				if (mas10) {
					bktext.setText(String.format("%s%s", playerWinnerName,
							getResources().getString(R.string.bk_fin_mas10)));
				} else {
					bktext.setText(String.format("%s%s", playerWinnerName,
							getResources().getString(R.string.bk_fin_menos10)));
				}
			} else {
				if (mas10) {
					bktext.setText(String.format("%s%s", playerWinnerName,
							getResources().getString(R.string.bk_fin_mas10)));
				} else {
					bktext.setText(String.format("%s%s%s%s", playerWinnerName,
							getResources().getString(R.string.bk_fin_menos10_conpremio0), prize,
							getResources().getString(R.string.bk_fin_menos10_conpremio1)));
				}
			}

			// Shows the win counters as "blue - yellow", e.g. "2 - 1".
			bkrounds.setText(String.format("%s%s%s", blueWins, " - ", yellowWins));

			bkbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					AppUtils.trackEvent(activityContext, "Duelo etilico", "Partida acabada", "1", null);
					Intent resultsIntent = new Intent(ProyectoBK.this, ProyectoBK2.class);

					resultsIntent.putExtra("wonRoundsBlue", blueWins);
					resultsIntent.putExtra("wonRoundsYellow", yellowWins);
					resultsIntent.putExtra("premio", prize);
					startActivity(resultsIntent);
					ProyectoBK.this.finish();

				}
			});

		} else {
			bkrounds.setText(String.format("%s%s%s", blueWins, " - ", yellowWins));

			bkpoints0.setText(String.valueOf(blueScore) + " pts");
			bkpoints1.setText(String.valueOf(yellowScore) + " pts");

			bkicon0.setImageResource(R.drawable.crossmini);
			bkicon1.setImageResource(R.drawable.crossmini);

			bktext.setText(getResources().getString(R.string.bk_fin_empate));

			bkbutton.setImageResource(R.drawable.bk_refresh);
			bkbutton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// This flag lets resetGame run even though roundActive is already false after
					// the minute.
					restartRequested = true;
					resetGame();
					dialog.dismiss();
				}
			});
		}

		dialog.show();

	}

	/**
	 * Scores a touch by comparing the target's drawable with the tick drawable's constant state: a
	 * tick adds 1, while a cross subtracts 3 and vibrates, e.g. 2 points then a cross gives -1.
	 * The round timer is cancelled and its onFinish called directly, so the next spawn starts at
	 * once. Exceptions are swallowed; if the target holds no drawable, getDrawable() returns null
	 * and no score changes. Returning true consumes the event.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (v.getId()) {
		case R.id.bk_ImageButton00:
		case R.id.bk_ImageButton01:
		case R.id.bk_ImageButton02:
		case R.id.bk_ImageButton03:
		case R.id.bk_ImageButton04:
		case R.id.bk_ImageButton05:
			try {

				blueRoundTimer.cancel(); // Capturamos el evento del timer
				// Checks blueTarget rather than v; since only the target is enabled, they are the
				// same button.
				if (blueTarget.getDrawable().getConstantState().equals(tickDrawable.getConstantState())) {
					lastBlueTapView = v;
					v.setBackgroundResource(R.drawable.tick2);
					soundPool.play(correctSoundId, 1, 1, 0, 0, (float) 1.01);
					blueScore++;
				} else {
					lastBlueTapView = v;
					v.setBackgroundResource(R.drawable.cross2);
					soundPool.play(wrongSoundId, 1, 1, 0, 0, (float) 1.01);
					vibrator.vibrate(300);
					blueScore -= 3;
				}
				showScore(bluePointsText, blueScore);
				// Runs the end-of-round path now; blueWaiting is still true, so it schedules the
				// background reset and the next spawn.
				blueRoundTimer.onFinish();

			} catch (Exception e) {
				// Do nothing...
			}
			break;

		case R.id.bk_ImageButton10:
		case R.id.bk_ImageButton11:
		case R.id.bk_ImageButton12:
		case R.id.bk_ImageButton13:
		case R.id.bk_ImageButton14:
		case R.id.bk_ImageButton15:

			try {

				yellowRoundTimer.cancel(); // Capturamos el evento del timer
				// Same check as for blue, against the yellow target.
				if (yellowTarget.getDrawable().getConstantState().equals(tickDrawable.getConstantState())) {
					lastYellowTapView = v;
					v.setBackgroundResource(R.drawable.tick2);
					soundPool.play(correctSoundId, 1, 1, 0, 0, (float) 1.01);
					yellowScore++;
				} else {
					lastYellowTapView = v;
					v.setBackgroundResource(R.drawable.cross2);
					soundPool.play(wrongSoundId, 1, 1, 0, 0, (float) 1.01);
					vibrator.vibrate(300);
					yellowScore -= 3;
				}
				showScore(yellowPointsText, yellowScore);
				yellowRoundTimer.onFinish();

			} catch (Exception e) {
				// Do nothing
			}
			break;
		}

		return true;
	}

}
