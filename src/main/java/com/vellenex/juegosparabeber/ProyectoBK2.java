/*
 * Runs one timed 60-second round of a two-team tapping duel: each team's row of six image buttons
 * lights one random button at a time with either the icon that currently counts as correct or the
 * other one, and taps score +1 or -3. Tapping play starts a 3-2-1 countdown whose onFinish starts
 * the game clock, the speed-up timer, the icon-rotation timer and the first hide timer of each
 * row. Each row then cycles on its own: startTopRound/startBottomRound shows a button and arms its
 * hide timer, and scheduleTopRound/scheduleBottomRound waits and lights the next one. All these
 * timers share the delay fields, which speedTimer shortens, and the gameRunning and gameOver
 * flags, which stop the cycle and steer the bar buttons. When gameTimer ends, the round tallies
 * received through the Intent are updated and showEndDialog either forwards them to ProyectoBK3
 * or, on a tie, resets for a replay using the SoundPool that onResume rebuilds.
 */
package com.vellenex.juegosparabeber;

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

public class ProyectoBK2 extends BaseActivity implements OnClickListener, OnTouchListener {

	/*** SONIDOS *************/
	SoundPool soundPool;
	/**
	 * Sound IDs returned by SoundPool.load in onResume; they keep their previous values (0 at
	 * first) if loading throws, because onResume swallows that exception.
	 */
	int soundTick;
	int soundTick2;
	int soundPreBeep;
	int soundBeep;
	int soundCorrect;
	int soundWrong;
	/**
	 * Stream IDs returned by play for the two looping tick sounds, kept so gameTimer can stop the
	 * normal loop when the warning loop starts and can stop the warning loop when the round ends.
	 */
	int tickStreamId;
	int alarmStreamId;

	/*** PREFERENCES  ************/
	SharedPreferences prefs;
	/**
	 * Obtained anew for each write in showInstructions and set back to null afterwards.
	 */
	SharedPreferences.Editor prefsEditor;

	/*** DIALOGS  ******************/
	android.app.Dialog dialog;

	/*** CONTEXT                  ***/
	Context context;

	/*** BOTONES DE LA BARRA       ***/
	ImageButton helpButton;
	ImageButton playButton;

	/*** TEMPORIZADOR PRINCIPAL     ***/
	CountdownTimer gameTimer;
	/**
	 * Round length in ms, shared by gameTimer and speedTimer so the speed-up ends together with
	 * the round.
	 */
	private final long gameTime					= 60*1000;
	private final long speedTime					= 6;

	/*** TEMPORIZADOR VELOCIDAD     ***/
	private CountdownTimer speedTimer;

	/*** TEMPORIZADOR COLOR         **/
	private final long warningRefresh				= 10*1000;

	/*** TEMPORIZADOR INICIO 	    ***/
	CountdownTimer startCountdown;
	/**
	 * Starting visible time for a lit button; topDelayTime is set back to this in
	 * speedTimer.onFinish and resetGame.
	 */
	private final long startDelay					= 2*1000;
	private final long startTickDelay				= 1*1000;
	private final long startFlashDelay			= 800;

	/*** TEMPORIZADORES INICIALES    ***/
	private long topDelayTime				= startDelay;
	/**
	 * topDelayTime is how long a lit button stays up and bottomDelayTime is the pause before the
	 * next one lights; both rows read both values. Halved, bottomDelayTime is also how long the
	 * tap feedback background stays, e.g. 500 ms at the starting 1000.
	 */
	private long bottomDelayTime			= startTickDelay;

	/*** TEMPORIZADORES FINALES    ***/
	private final long minDelayTime				= 250;

	/*** TEMPORIZADORES REFRESCO   ***/
	private final long endRefresh					= 240;
	/**
	 * endRefresh and refreshMin are the amounts subtracted from topDelayTime and bottomDelayTime
	 * on every speedTimer tick.
	 */
	private final long refreshMin					= 150;

	/*** TEMPORIZADOR ICONOS   ***/
	private long nextIntervalMs        = 1;
	/**
	 * Icon-swap timer; rotateIcons replaces it with a new instance each time it fires.
	 */
	CountdownTimer refreshTimer;

	/*** TEMPORIZADOR VIBRACION   ***/
	Vibrator vibrator;

	/*** CONTADOR RONDA ***********/
	int startSeconds				= 3;
	/**
	 * Value shown when play begins; remainingSeconds counts down from 60 separately in
	 * gameTimer.onTick.
	 */
	final int ticks					= 60;
	int remainingSeconds	 		= 60;
	int yellowScore					= 0;
	int blueScore					= 0;
	/**
	 * Incremented when play begins and on each speedTimer tick; resetGame sets it to 1, not 0.
	 */
	int roundCounter				= 0;
	/**
	 * True while a row's current button is shown and not yet resolved. The hide timers' onFinish
	 * only act while it is set, so of several calls (a tap calls onFinish directly, and further
	 * taps may follow) only the first ends the button.
	 */
	private boolean topPending				= false;
	private boolean bottomPending			= false;

	/*** CONTADOR TICKTACK         ***/
	boolean tickPlaying				= false;
	/**
	 * Makes the switch to the warning loop happen once, although onTick keeps arriving after the
	 * ten-second mark.
	 */
	boolean warningStarted			= false;

	/*** BANDERAS ****************/
	boolean gameOver					= false;
	/**
	 * gameRunning is set when play is tapped and cleared when gameTimer finishes; the show timers
	 * check it before lighting another button. gameOver makes play reopen the end dialog and keeps
	 * help from opening the instructions.
	 */
	boolean gameRunning					= false;
	/**
	 * Set only from the tie dialog, so resetGame runs even though gameRunning is already false and
	 * then reloads the sounds through onResume.
	 */
	boolean restartRequested			= false;

	/*** PREMIO DE LA RONDA       *****/
	String prize					= "";

	/*** ICONOS CORRECTO E INCORRECTO *****/
	private Drawable correctDrawable;
	/**
	 * onCreate starts these as crossmini for correct and tick2mini for wrong; rotateIcons swaps
	 * the pair, and onTouch scores by comparing the lit button's drawable against them.
	 */
	private Drawable wrongDrawable;

	/*** NOMBRES DE LOS JUGADORES *****/
	String blueName;
	/**
	 * Read from string resources and used as the first part of the end-dialog message.
	 */
	String yellowName;

	/*** INTERVALOS DISPONIBLES (s) ***/
	private final int[] intervalOptions = {4, 6, 8, 10};

	/* **** CLASE PRINCIPAL **************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the prize and the round tallies passed by the previous screen (tallies default to
		// 0), shows the instructions unless the stored flag is set, keeps the screen on, wires the
		// bar buttons, gathers the six top and six bottom buttons into lists with this activity as
		// their touch listener, disables them all, and builds gameTimer and speedTimer without
		// starting them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.proyecto_bk);
		context			= this;

        // Recibimos los puntos ganados por los equipos y el premio
        prize 				= getIntent().getStringExtra("premio");
        wonRoundsBlue 		= getIntent().getIntExtra("wonRoundsBlue", 0);
        wonRoundsYellow 	= getIntent().getIntExtra("wonRoundsYellow", 0);

        blueName			= getResources().getString(R.string.bk_blueplayer);
        yellowName			= getResources().getString(R.string.bk_yellowplayer);

        //SharedPreferences
        prefs = getSharedPreferences("dontshow", MODE_PRIVATE);
        // showInstructions stores bk_instr1 as true when its checkbox is ticked, so ticking it
        // once suppresses this dialog on later launches.
        if(!prefs.getBoolean("bk_instr1", false))		// Muestra info sólo si es la primera vez
            showInstructions();

        // Wake Lock
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Vibracion
		vibrator	=  (Vibrator) getSystemService(VIBRATOR_SERVICE);

        //Controla los streams de audio
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Instrucciones
        helpButton	= (ImageButton) findViewById(R.id.bk_help);
        helpButton.setOnClickListener(this);

        // Jugar
        playButton	= (ImageButton) findViewById(R.id.bk_play);
        playButton.setOnClickListener(this);

		
		// Icono cruz
		correctDrawable	= getResources().getDrawable(R.drawable.crossmini);

		// Icono tick
		wrongDrawable	= getResources().getDrawable(R.drawable.tick2mini);


        // Puntos azul
        blueScoreText	= (TextView) findViewById(R.id.bk_puntos0);
		// Scores start at 0, so both counters first show "00".
		showScore(blueScoreText, blueScore);

		// Contador ronda
		counterText	= (TextView) findViewById(R.id.bk_contador);
		
		// Botones superiores
		topButton0			= (ImageButton) findViewById(R.id.bk_ImageButton00);
		topButton1			= (ImageButton) findViewById(R.id.bk_ImageButton01);
		topButton2			= (ImageButton) findViewById(R.id.bk_ImageButton02);
		topButton3			= (ImageButton) findViewById(R.id.bk_ImageButton03);
		topButton4			= (ImageButton) findViewById(R.id.bk_ImageButton04);
		topButton5			= (ImageButton) findViewById(R.id.bk_ImageButton05);
		//
		topButtons			= new ArrayList<ImageButton>();
		
		topButtons.add(topButton0);
		topButtons.add(topButton1);
		topButtons.add(topButton2);
		topButtons.add(topButton3);
		topButtons.add(topButton4);
		topButtons.add(topButton5);
		//
		for(int i=0; i<topButtons.size(); i++) topButtons.get(i).setOnTouchListener(this);
		//
		disableButtons(topButtons);

        // Puntos amarillo
        yellowScoreText	= (TextView) findViewById(R.id.bk_puntos1);
		showScore(yellowScoreText, yellowScore);

		// Botones inferiores
		bottomButton0			= (ImageButton) findViewById(R.id.bk_ImageButton10);
		bottomButton1			= (ImageButton) findViewById(R.id.bk_ImageButton11);
		bottomButton2			= (ImageButton) findViewById(R.id.bk_ImageButton12);
		bottomButton3			= (ImageButton) findViewById(R.id.bk_ImageButton13);
		bottomButton4			= (ImageButton) findViewById(R.id.bk_ImageButton14);
		bottomButton5			= (ImageButton) findViewById(R.id.bk_ImageButton15);
		//
		bottomButtons		= new ArrayList<ImageButton>();
		
		bottomButtons.add(bottomButton0);
		bottomButtons.add(bottomButton1);
		bottomButtons.add(bottomButton2);
		bottomButtons.add(bottomButton3);
		bottomButtons.add(bottomButton4);
		bottomButtons.add(bottomButton5);
		//
		for(int i=0; i<bottomButtons.size(); i++) bottomButtons.get(i).setOnTouchListener(this);
		//
		disableButtons(bottomButtons);


		
		// TEMPORIZADOR JUEGO
		gameTimer				= new CountdownTimer(gameTime, 1000) {			
			// Ticks once per second over the 60-second round.
			@Override
			public void onTick(long millisUntilFinished) {
				// The display is decremented per tick from 60 rather than derived from
				// millisUntilFinished.
				remainingSeconds--;
				counterText.setText(String.valueOf(remainingSeconds));
				// Cuando queda menos de 10 segundos, temporizador pintado de rojo
				if(millisUntilFinished < warningRefresh) {
					counterText.setTextColor(Color.RED);
					// Y empezamos el alaaaarmaaaa
					if(warningStarted == false){
						// Under ten seconds the counter turns red, the looping tick stream is
						// stopped and the faster one is started with loop -1, which repeats until
						// stopped; warningStarted keeps this from restarting every second.
						tickPlaying = false;
						warningStarted = true;
						soundPool.stop(tickStreamId);
						alarmStreamId = soundPool.play(soundTick2, 1, 1, 0, -1, 1.01F);						
					}
				}
			}
			
			@Override
			public void onFinish() {
				// Clearing gameRunning first makes any pending show timer skip lighting another
				// button.
				gameRunning = false;
				counterText.setText("0");
				// Si se acaba la ronda, el contador se para
				soundPool.stop(alarmStreamId);
				// y empieza el Bip
				soundPool.play(soundPreBeep, 1, 1, 0, 2, 1.01F);
				// The pre-beep above is played with loop count 2, so it sounds three times; with
				// gameOver set, a later tap on play reopens the end dialog instead of starting a
				// round.
				gameOver = true;
				//
				helpButton.setVisibility(View.INVISIBLE);
				// pause -> play
				playButton.setImageResource(R.drawable.ic_play_grande);
				// Restores the play icon and bar background that rotateIcons replaced during play.
				playButton.setBackgroundResource(R.drawable.selector_bk_iconobarra);

				// Si hay empate no se suma ninguna ronda
				if(blueScore > yellowScore){
					// Tallies change only when the scores differ; a tie leaves both as received.
					// showEndDialog displays and forwards these values.
					wonRoundsYellow++;
				} else if(blueScore < yellowScore){
					wonRoundsBlue++;
				}

				// Terminar ronda
				showEndDialog();
			}
		};


		// TEMPORIZADOR DE VELOCIDAD
		speedTimer				= new CountdownTimer(gameTime, 10 * 1000) {
			
			// Every 10 s cuts 240 ms from the visible time and 150 ms from the pause, e.g. after
			// two ticks topDelayTime is 1520 and bottomDelayTime 700. New values take effect when
			// the next row timer is built, since each timer is constructed with the value current
			// at that moment.
			@Override
			public void onTick(long millisUntilFinished) {
				// Cada 10 segundos se incrementa la velocidad
					topDelayTime	= topDelayTime - endRefresh;
					bottomDelayTime	= bottomDelayTime - refreshMin;
					// Contador rondas
					roundCounter++;
			}
			
			// At round end cancels the row timers and icon rotation, disables and blanks all
			// twelve buttons and restores topDelayTime; bottomDelayTime is restored only in
			// resetGame.
			@Override
			public void onFinish() {
				// Si se acaba la ronda, se cancelan todos los temporizadores
					topHideTimer.cancel();
					topShowTimer.cancel();
					bottomHideTimer.cancel();
					bottomShowTimer.cancel();
					refreshTimer.cancel();
					//
					disableButtons(topButtons);
				
					// Quitamos las iamgenes de todos los botones
					for(int i=0; i<topButtons.size(); i++) topButtons.get(i).setImageDrawable(null);
					//
					disableButtons(bottomButtons);
					//
					for(int i=0; i<bottomButtons.size(); i++) bottomButtons.get(i).setImageDrawable(null);
					// Reseteamos el delay superior
					topDelayTime	= startDelay;
			}
		};
	}

	/* DISABLE BUTTONS ************************************************/
	private void disableButtons(ArrayList<ImageButton> array){
		// Android calls a touch listener only on enabled views, so keeping buttons disabled is
		// what limits taps to the one lit button.
		for(int i=0; i<array.size(); i++) array.get(i).setEnabled(false);
	}


	/* START ROUND AND SHOW BUTTON (SUP) *******************************/
	private synchronized CountdownTimer startTopRound(final ImageButton button){
		// Shows an icon on the chosen button and enables it, then returns a hide timer lasting
		// topDelayTime that the caller starts. topPending marks the button as live until the hide
		// path runs.
		topPending = true;
		// Ponemos una imagen
		setButtonIcon(button, topPickRandom, topPickSeed, 0);
		// Empezamos la ronda
		button.setEnabled(true);
		// Apagamos la imagen si sale sin pulsar nada
		topHideTimer 		= new CountdownTimer(topDelayTime, topDelayTime) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public synchronized void onFinish() {
				// Reached when the visible time runs out or right after a tap via onTouch. If a
				// tap left a feedback background on topSelectedView, another timer restores the
				// normal background after half the pause. The button is then blanked and disabled
				// and the pause before the next button starts.
				if(topPending){
					// Reseteamos el fondo de los botones pulsados después de mostrar feedback
					if(topSelectedView != null){
						topResetTimer	= new CountdownTimer(bottomDelayTime / 2, bottomDelayTime / 2) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								topSelectedView.setBackgroundResource(R.drawable.selector_bk_botones0);
							}
						};
						// Volvemos a dejar el fondo normal
						topResetTimer.start();
					}
					topPending	= false;
					// Ronda superior
					button.setImageDrawable(null);
					button.setEnabled(false);
					//
					topShowTimer	= scheduleTopRound(topButtons);
					topShowTimer.start();
				}
			}
		};
		return topHideTimer;
	}


    /* START ROUND AND SHOW BUTTON (INF) ********************************/
    private synchronized CountdownTimer startBottomRound(final ImageButton button){
    	// Same cycle as startTopRound for the bottom row; its visible time also comes from
    	// topDelayTime, and its feedback reset uses the bottom row's own background selector.
    	bottomPending = true;
        // Ponemos una imagen
        setButtonIcon(button, bottomPickRandom, bottomPickSeed, 1);
        // Empezamos la ronda
        button.setEnabled(true);
        // Apagamos la imagen si sale sin pulsar nada
        bottomHideTimer 	= new CountdownTimer(topDelayTime, topDelayTime) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public synchronized void onFinish() {
            	if(bottomPending){
					// Reseteamos el fondo de los botones pulsados después de mostrar feedback
					if(bottomSelectedView != null){
						bottomResetTimer	= new CountdownTimer(bottomDelayTime / 2, bottomDelayTime / 2) {

							@Override
							public void onTick(long millisUntilFinished) {
							}

							@Override
							public void onFinish() {
								bottomSelectedView.setBackgroundResource(R.drawable.selector_bk_botones);
							}
						};
						// Volvemos a dejar el fondo normal
						bottomResetTimer.start();
					}
					bottomPending	= false;
					// Ronda inferior
					button.setEnabled(false);
					button.setImageDrawable(null);
					//
					bottomShowTimer	= scheduleBottomRound(bottomButtons);
					bottomShowTimer.start();
				}
            }
        };
        return bottomHideTimer;
    }

    /* RESCHEDULE TOP TIMER ************************************************/
	private synchronized CountdownTimer scheduleTopRound(final ArrayList<ImageButton> buttons){
		// Descartamos el temporizador de reseteo del fondo, si lo hubiera
		if(topResetTimer != null){
			topResetTimer 		= null;
		}
		// Vacia el contenido del último antes de sacxar otro
		topActive.setImageDrawable(null);
		// Blanks and disables the button that was live before another is picked.
		topActive.setEnabled(false);
		// Escogemos un botón aleatorio
		topActive				= pickRandomButton(buttons, topRandom, topSeed);
		//
		topShowTimer 			= new CountdownTimer(bottomDelayTime, bottomDelayTime) {

			// Waits bottomDelayTime and then, unless the round has ended, picks the button to
			// light and starts its hide timer; this pick replaces the one made above. The
			// alternation startTopRound, scheduleTopRound, startTopRound keeps the row cycling
			// until gameRunning is cleared.
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {				
				if(gameRunning){
					topActive 				= pickRandomButton(buttons, topRandom, topSeed);
					topHideTimer 			= startTopRound(topActive);
					topHideTimer.start();
				}	
			}
		};
		return topShowTimer;
	}
	
  /* RESCHEDULE BOTTOM TIMER ************************************************/
	private synchronized CountdownTimer scheduleBottomRound(final ArrayList<ImageButton> buttons){
		// Descartamos el temporizador de reseteo del fondo, si lo hubiera
		if(bottomResetTimer != null){
			bottomResetTimer 		= null;
		}
		// Vacia el contenido del último antes de sacxar otro
		bottomActive.setImageDrawable(null);
		bottomActive.setEnabled(false);
		// Escogemos un botón aleatorio
		bottomActive			= pickRandomButton(buttons, bottomRandom, bottomSeed);
		//
		bottomShowTimer 		= new CountdownTimer(bottomDelayTime, bottomDelayTime) {

			// Bottom-row counterpart of the show timer in scheduleTopRound, with the same
			// gameRunning check.
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				if(gameRunning){
					bottomActive 			= pickRandomButton(buttons, bottomRandom, bottomSeed);
					bottomHideTimer 		= startBottomRound(bottomActive);
					bottomHideTimer.start();
				}	
			}
		};
		return bottomShowTimer;
	}

	// Selected views
	View topSelectedView;
	View bottomSelectedView;

	/* PICK RANDOM ****************************************************************/
	private ImageButton pickRandomButton(ArrayList<ImageButton> buttons, Random r, int seed){
		// Builds a fresh Random seeded with the current time on each call and draws an index from
		// 0 to size-1, so with six buttons any of 0 to 5.
		r	= new Random(System.currentTimeMillis());
        int index = r.nextInt(buttons.size());
		return buttons.get(index);
	}

	
	/* **** Button clicks **************************************/
	@Override
	public void onClick(View v) {
		// Help opens the instructions only before a round has started or ended. Play reopens the
		// end dialog after a finished round, starts a round when idle, and does nothing while one
		// is running.
		switch (v.getId()) {
		
		case R.id.bk_help:			
			if(gameRunning == false && gameOver == false) showInstructions();
			break;
			
		case R.id.bk_play:			
			if(gameOver) showEndDialog();
			else if(gameRunning == false){
				// Setting gameRunning here, before the countdown, makes further taps on play do
				// nothing during the 3-2-1.
				gameRunning	= true;
				v.setVisibility(View.INVISIBLE);
				helpButton.setVisibility(View.INVISIBLE);
				counterText.setText(String.valueOf(startSeconds));
				soundPool.play(soundPreBeep, 0.5f, 0.5f, 0, 0, 1.01f);
				// Each tick decrements startSeconds: 2 and 1 are shown with a pre-beep, and 0 with
				// the start beep; onFinish then starts play.
				startCountdown	= new CountdownTimer(4000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// Countdown
						startSeconds--;
						// Avisa del final de la cuenta atrás
						if(startSeconds > 0) {
							counterText.setText(String.valueOf(startSeconds));
							soundPool.play(soundPreBeep, 0.5f, 0.5f, 0, 0, 1.01f);
						}
						else {
							counterText.setText("0");
							soundPool.play(soundBeep, 0.5f, 0.5f, 0, 0, 1.01f);
						}
						
					}
					
					@Override
					public void onFinish() {
						//
						if(tickPlaying == false){
							// tickPlaying keeps a second normal tick loop from starting on top of
							// one already playing.
							tickPlaying 	= true;
							tickStreamId	= soundPool.play(soundTick, 1, 1, 0, -1, 1.01F);
						}
						// El contador empieza aquí
						counterText.setText(String.valueOf(ticks));
						roundCounter++;
						// Escogemos dos botones aleatorios
						topActive 			= pickRandomButton(topButtons, topRandom, topSeed);
						// Both rows start on their own random button; their hide timers are
						// created here but started only after the clock and speed timers.
						topHideTimer 		= startTopRound(topActive);
						bottomActive 		= pickRandomButton(bottomButtons, bottomRandom, bottomSeed);
						bottomHideTimer 	= startBottomRound(bottomActive);
						//
						rotateIcons();
						// rotateIcons, called just above, has already swapped the icon pair once
						// and started its own timer.
						speedTimer.start();
						gameTimer.start();
						topHideTimer.start();
						bottomHideTimer.start();
					}
				};
				startCountdown.start();
			}
			break;
		}
		
	}
	
	// Puntuación
	private TextView blueScoreText;
	/**
	 * Score counters; showScore writes into these.
	 */
	private TextView yellowScoreText;
    
	// Contadores puntuacion
	private void showScore(TextView textview, int score){
		// Underlines the text and writes the score padded to two digits, e.g. 7 gives "07" and -3
		// gives "-3"; if anything throws, the text is set again without touching the paint flags.
		try {
			// Subrayado
			textview.setPaintFlags(textview.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
			//
			textview.setText(String.format(Locale.getDefault(), "%02d", score));
		} catch (Exception e) {
			textview.setText(String.format(Locale.getDefault(), "%02d", score));
		}
	}
	
	
	// Botones superiores
	private ImageButton topButton0;
	private ImageButton topButton1;
	private ImageButton topButton2;
	private ImageButton topButton3;
	private ImageButton topButton4;
	private ImageButton topButton5;
	
	// Array de topButtons
	ArrayList<ImageButton> topButtons;
	
	// Temporizadores superiores
    CountdownTimer topHideTimer;
    /**
     * The three timers of the top row: hide ends a shown button, show waits before the next one,
     * reset restores a tapped button's background. Each is replaced by a new instance every cycle.
     */
    CountdownTimer topShowTimer;
    CountdownTimer topResetTimer;	
	
	// Botón superior activo inicialmente
	ImageButton topActive;
		
	// Seed generator
  	Random topRandom;
  	/**
  	 * Single generator behind setButtonIcon's three-in-four choice.
  	 */
  	private final Random iconRandom = new Random();
  	Random topPickRandom;
    int topSeed;
    int topPickSeed;
	
	// Botones inferiores
	private ImageButton bottomButton0;
	private ImageButton bottomButton1;
	private ImageButton bottomButton2;
	private ImageButton bottomButton3;
	private ImageButton bottomButton4;
	private ImageButton bottomButton5;
	
	// Botones inferiores
	ArrayList<ImageButton> bottomButtons;
	
	// Temporizador inferior
    CountdownTimer bottomHideTimer;
    CountdownTimer bottomShowTimer;
    CountdownTimer bottomResetTimer;
	
	// Botón inferior activo inicialmente
	ImageButton bottomActive;
	
	// Seed generator
  	Random bottomRandom;
  	Random bottomPickRandom;
    int bottomSeed;
    int bottomPickSeed;
	
	// Contador ronda
	TextView counterText;

	// Contador recuerdo
	int wonRoundsBlue;
    /**
     * Match tallies received from and passed on to the next screen; resetGame leaves them
     * unchanged, so a tie replay keeps them.
     */
    int wonRoundsYellow;


	@Override
	protected void onPause() {
		// Leaving mid-round abandons the round: resetGame cancels the timers, releases the sounds
		// and zeroes the scores, and onResume rebuilds the sound pool on return.
		super.onPause();
		// Reseteamos el juego
		resetGame();
	}

	/********* CANCEL TIMER ***************************************************/
	private void cancelTimer(CountdownTimer timer){
		// Timer fields are null until first created; the catch lets resetGame cancel every field
		// without null checks.
		try {
			timer.cancel();
		} catch (Exception e) {
			// Timer is null!
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the pool built by the latest onResume.
		soundPool.release();
		super.onDestroy();
	}

	/* **** SHOW INSTRUCTIONS **************************************/
	private void showInstructions() {
		// Show instructions
		dialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_proyecto_bk_inst1);
		// On accept the checkbox state is written either way, so unticking it brings the dialog
		// back on the next launch.
		final CheckBox checkBox = (CheckBox) dialog.findViewById(R.id.bk_cbinstr0);
		ImageButton aceptarInstr	= (ImageButton) dialog.findViewById(R.id.bk_siguiente_instr0);
		aceptarInstr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Evitamos que salga la info al arrancar
				if(checkBox.isChecked()){
					prefsEditor = prefs.edit();
					prefsEditor.putBoolean("bk_instr1", true);
					prefsEditor.commit();
				}
				else {
					prefsEditor = prefs.edit();
					prefsEditor.putBoolean("bk_instr1", false);
					prefsEditor.commit();
				}
		        prefsEditor = null;			
				//
				dialog.dismiss();
			}
		});
		// Show instructions
		dialog.show();
	}
	
	/* RESET GAME **********************************************/
	private void resetGame(){
		//
		if(gameRunning || restartRequested){
			// 
			cancelTimer(topHideTimer);
			// Runs only for a round in progress or a requested replay; after a finished round
			// gameRunning is already false, so pausing on the end screen leaves the board as it
			// is.
			cancelTimer(bottomHideTimer);
			cancelTimer(topShowTimer);
			cancelTimer(bottomShowTimer);
			cancelTimer(speedTimer);
			cancelTimer(gameTimer);
			cancelTimer(startCountdown);
			cancelTimer(refreshTimer);
			// Sounds
			soundPool.release();
			// Reset 
			blueScore	= 0;
			yellowScore	= 0;
			// Resetea la puntuación
			showScore(blueScoreText, blueScore);
			showScore(yellowScoreText, yellowScore);
			// Contador
			counterText.setText("");
			startSeconds		= 3;
			roundCounter		= 1;
			topPending			= false;
			bottomPending		= false;
			tickPlaying			= false;
			warningStarted		= false;
			//
			helpButton.setVisibility(View.VISIBLE);
			playButton.setVisibility(View.VISIBLE);
			//
			disableButtons(topButtons);
			disableButtons(bottomButtons);
			// Quitamos las iamgenes de todos los botones
			for(int i=0; i<topButtons.size(); i++){
				topButtons.get(i).setImageDrawable(null);
				bottomButtons.get(i).setImageDrawable(null);
			}
			// El reloj ya no es rojo
			counterText.setTextColor(Color.BLACK);
			// Restores what the next start relies on: the 60-second display, black counter text,
			// the starting delays and the idle bar icons.
			remainingSeconds	= 60;
			// Reseteamos el tiempo inicial
			topDelayTime		= startDelay;
			bottomDelayTime		= startTickDelay;
			// 
			playButton.setImageResource(R.drawable.ic_play_grande);
			playButton.setBackgroundResource(R.drawable.selector_bk_iconobarra);
			helpButton.setImageResource(R.drawable.ic_help_grande);
			helpButton.setBackgroundResource(R.drawable.selector_bk_iconobarra);
			gameOver		= false;
			gameRunning		= false;
			// Restart requested
			if(restartRequested){
				// This is not a lifecycle resume, so onResume is called directly to rebuild the
				// SoundPool released above.
				restartRequested	= false;
				onResume();
			}
		}
	}
	
	/* **** ON RESUME **************************************/
	@Override
	protected void onResume() {
		super.onResume();
        AssetFileDescriptor tickAssetFileDescriptor;
        AssetFileDescriptor tick2AssetFileDescriptor;
        AssetFileDescriptor preBeepAssetFileDescriptor;
        AssetFileDescriptor beepAssetFileDescriptor;
        AssetFileDescriptor correctAssetFileDescriptor;
        AssetFileDescriptor wrongAssetFileDescriptor;
        // SoundPool para sonidos pequeños
        if(soundPool != null) soundPool.release();
        // Releases any earlier pool and builds one allowing 20 simultaneous streams on the music
        // stream, matching setVolumeControlStream in onCreate. If opening or loading any clip
        // throws, the rest are skipped silently.
        soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
        try {
        	correctAssetFileDescriptor  = getAssets().openFd("audio/correct.ogg");
            wrongAssetFileDescriptor  = getAssets().openFd("audio/incorrect.ogg");
            //
            preBeepAssetFileDescriptor  = getAssets().openFd("audio/bk_prebip.ogg");
            beepAssetFileDescriptor  	= getAssets().openFd("audio/bk_bip.ogg");;
        	// Cargamos el ticktack en ámbos formatos
        	tickAssetFileDescriptor  = getAssets().openFd("audio/ticktack.ogg");
        	tick2AssetFileDescriptor  = getAssets().openFd("audio/ticktack2.ogg");
        	soundTick	= soundPool.load(tickAssetFileDescriptor, 1);
        	soundTick2	= soundPool.load(tick2AssetFileDescriptor, 1);
            soundPreBeep	= soundPool.load(preBeepAssetFileDescriptor, 1);
            soundBeep		= soundPool.load(beepAssetFileDescriptor, 1);
        	//
        	soundCorrect	= soundPool.load(correctAssetFileDescriptor, 1);
        	soundWrong  	= soundPool.load(wrongAssetFileDescriptor, 1);
        	// Each descriptor is closed only after load has been called with it.
        	tickAssetFileDescriptor.close();
        	tick2AssetFileDescriptor.close();
        	preBeepAssetFileDescriptor.close();
        	beepAssetFileDescriptor.close();
        	correctAssetFileDescriptor.close();
        	wrongAssetFileDescriptor.close();
        } catch (Exception e) {
	    }
	}
	
	/* **** SHOW END DIALOG **************************************/
    private void showEndDialog(){
    	// End dialog
    	final android.app.Dialog endDialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_proyecto_bk_fin0);
    	// Contador ronda
    	TextView 	counterview		= (TextView) endDialog.findViewById(R.id.bk_fin_contador);
		// Equipos
    	StrokeTextView textblue		= (StrokeTextView) endDialog.findViewById(R.id.bk_fin_azul);
		// Fills the end dialog with both scores, winner and loser icons, a message and the tally
		// written as blue then yellow, e.g. "1 - 2"; what the next button does depends on whether
		// the scores differ.
		StrokeTextView textyellow	= (StrokeTextView) endDialog.findViewById(R.id.bk_fin_amarillo);
		AppUtils.applyGradientStroke(this, textblue, Color.BLACK, R.color.blue_peon);
		AppUtils.applyGradientStroke(this, textyellow, Color.BLACK, R.color.yellow_peon);
		// Icono
    	ImageView iconblue			= (ImageView) endDialog.findViewById(R.id.bk_fin_icon0);
    	ImageView iconyellow		= (ImageView) endDialog.findViewById(R.id.bk_fin_icon1);
    	// Puntos
    	TextView 	blueTextview		= (TextView) endDialog.findViewById(R.id.bk_fin_points0);
    	TextView 	yellowTextview		= (TextView) endDialog.findViewById(R.id.bk_fin_points1);
    	TextView 	mainTextview		= (TextView) endDialog.findViewById(R.id.bk_fin_text);
    	ImageButton nextbutton			= (ImageButton) endDialog.findViewById(R.id.dialog_bkpremio_siguiente);
    	
		// lostSoon is set once either tally reaches 2, and showPuntos when the gap exceeds 10,
		// e.g. 15 against 3 gives 12. The message is playerName followed by a resource string, and
		// lostSoon takes precedence over showPuntos.
		if(blueScore != yellowScore)
		{
			String playerName 	= "";
			boolean showPuntos	= false;
			boolean lostSoon	= false;

			if(wonRoundsBlue == 2 || wonRoundsYellow == 2) lostSoon = true;

			// Diferencia de puntos > 10 y premio
			if(Math.abs(blueScore - yellowScore) > 10) showPuntos = true;
			
			// Muestra los puntos conseguidos
			if(blueScore > yellowScore) 	playerName	= blueName;
			if(blueScore < yellowScore)	playerName	= yellowName;
			
			// Puntos
	    	blueTextview.setText(String.valueOf(blueScore) + " pts");
	    	yellowTextview.setText(String.valueOf(yellowScore) + " pts");					
			// Icono ganador
			if(blueScore > yellowScore) {
		    	iconblue.setImageResource(R.drawable.tick2mini);
				iconyellow.setImageResource(R.drawable.crossmini);				
			}
			// Icono ganador
			if(yellowScore > blueScore) {
				iconyellow.setImageResource(R.drawable.tick2mini);
				iconblue.setImageResource(R.drawable.crossmini);
				playerName = yellowName;
			}
			// With an empty prize the prize-less strings are used; otherwise the lostSoon and
			// narrow-win messages place prize between two string pieces, while the wide-win
			// message is the same in both branches.
			if(prize.equals("")){
				// Si han perdido dos rondas, se dice la frase aunque hubiera más de 10
				if(lostSoon)
					mainTextview.setText(String.format("%s%s", playerName,
							getResources().getString(R.string.bk_fin_lostsoon_sinpremio)));
				// Si ha ganado por más de diez puntos
				else if(showPuntos)
					mainTextview.setText(String.format("%s%s", playerName,
							getResources().getString(R.string.bk_fin_mas10)));
				// Ganador por puntos
				else 
					mainTextview.setText(String.format("%s%s", playerName,
							getResources().getString(R.string.bk_fin_menos10)));
			}
			else{
				// Si han perdido dos rondas, se dice la frase aunque hubiera más de 10
				if(lostSoon)
					mainTextview.setText(String.format("%s%s%s%s", playerName,
							getResources().getString(R.string.bk_fin_lostsoon_conpremio1),
							prize,
							getResources().getString(R.string.bk_fin_lostsoon_conpremio2)));
				// Si ha ganado por más de diez puntos
				else if(showPuntos)
					mainTextview.setText(String.format("%s%s", playerName,
							getResources().getString(R.string.bk_fin_mas10)));
				// Ganador por puntos
				else 
					mainTextview.setText(String.format("%s%s%s%s", playerName,
							getResources().getString(R.string.bk_fin_menos10_conpremio0),
							prize,
							getResources().getString(R.string.bk_fin_menos10_conpremio1)));
			}
			// Contador ronda
			counterview.setText(String.format("%s%s%s", wonRoundsBlue, " - ", wonRoundsYellow));
			// Passes the tallies and prize to ProyectoBK3 and finishes this activity, so Back does
			// not return to the ended round.
			nextbutton.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					AppUtils.trackEvent(context, "Duelo etilico", "Partida acabada", "2", null);					
					Intent intent = new Intent(ProyectoBK2.this, ProyectoBK3.class);
					intent.putExtra("wonRoundsBlue", wonRoundsBlue);
					intent.putExtra("wonRoundsYellow", wonRoundsYellow);
					intent.putExtra("premio", prize);
					startActivity(intent);
					ProyectoBK2.this.finish();
				}
			});
			
		}
		// Hay empate
		else {
			// Contador ronda
			counterview.setText(String.format("%s%s%s", wonRoundsBlue, " - ", wonRoundsYellow));
			//
	    	blueTextview.setText(String.valueOf(blueScore) + " pts");
	    	yellowTextview.setText(String.valueOf(yellowScore) + " pts");
			//
	    	iconblue.setImageResource(R.drawable.crossmini);
	    	iconyellow.setImageResource(R.drawable.crossmini);
	    	//
			mainTextview.setText(getResources().getString(R.string.bk_fin_empate));
			// On a tie the button becomes a refresh icon; tapping it requests a restart, so
			// resetGame runs despite gameRunning being false, and closes the dialog.
			nextbutton.setImageResource(R.drawable.bk_refresh);
			nextbutton.setOnClickListener(new OnClickListener() {					
				@Override
				public void onClick(View v) {
					restartRequested = true;
					resetGame();
					endDialog.dismiss();
				}
			});
		}
		endDialog.show();
    }

	/* ROTATE ICONS ***************************************************************/
	private void rotateIcons() {
		// Random para el tiempo entre cambios
		Random random = new Random(System.currentTimeMillis());
		// Picks the next swap interval from {4, 6, 8, 10} s with a clock-seeded generator, e.g.
		// index 2 gives 8000 ms.
		nextIntervalMs = intervalOptions[random.nextInt(intervalOptions.length)] * 1000L;

		// Cambio de icono
		if(correctDrawable.getConstantState().equals(getResources().getDrawable(R.drawable.crossmini).getConstantState())){
			// The swap is decided by comparing constant states because each getDrawable call gives
			// a new Drawable object; the bar buttons then show the large version of whichever icon
			// now counts as correct.
			correctDrawable	= getResources().getDrawable(R.drawable.tick2mini);
			wrongDrawable	= getResources().getDrawable(R.drawable.crossmini);
			// Rota iconos
			helpButton.setImageResource(R.drawable.tick2);
			playButton.setImageResource(R.drawable.tick2);
		}
		else if(correctDrawable.getConstantState().equals(getResources().getDrawable(R.drawable.tick2mini).getConstantState())){
			correctDrawable	= getResources().getDrawable(R.drawable.crossmini);
			wrongDrawable	= getResources().getDrawable(R.drawable.tick2mini);
			// Rota iconos
			helpButton.setImageResource(R.drawable.cross2);
			playButton.setImageResource(R.drawable.cross2);
		}
		// Y le quitamos el fondo
		helpButton.setBackgroundColor(Color.TRANSPARENT);
		// The bar buttons are made visible again during play as an indicator; onClick ignores them
		// while gameRunning is set.
		helpButton.setVisibility(View.VISIBLE);
		playButton.setBackgroundColor(Color.TRANSPARENT);
		playButton.setVisibility(View.VISIBLE);
		// Levanta el temporizador para rotar los iconos
		refreshTimer	= new CountdownTimer(nextIntervalMs, nextIntervalMs) {
			
			@Override
			public void onTick(long millisUntilFinished) {;}
			
			@Override
			public void onFinish() {
				// Rota los iconos
				rotateIcons();
			}
		};
		refreshTimer.start();
	}

    /**
     * nextInt(4) yields 0 to 3; 0, 1 and 2 give the correct icon, so about three lit buttons in
     * four are worth tapping.
     */
    private void setButtonIcon(ImageButton btn, Random random, int seed, int team) {

        int probability = iconRandom.nextInt(4);

        // Tres de cada cuatro veces sale el icono de acierto
        if (probability < 3) {
            btn.setImageDrawable(correctDrawable);
        } else {
            btn.setImageDrawable(wrongDrawable);
        }
    }

    /* READ ALL TOUCH EVENTS ****************************************************/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Handles every touch event on the twelve buttons; since only the lit button is enabled,
		// it is the one that reaches here.
		switch (v.getId()) {
		/* **** TOP VIEWS *****************************************/
		case R.id.bk_ImageButton00:
		case R.id.bk_ImageButton01:
		case R.id.bk_ImageButton02:
		case R.id.bk_ImageButton03:
		case R.id.bk_ImageButton04:
		case R.id.bk_ImageButton05:
			// A tap stops the hide timer and scores by what the lit button shows: the correct icon
			// adds 1, the other icon subtracts 3 with a 300 ms vibration, e.g. 2 becomes -1. The
			// tapped view gets the large icon as background and is kept in topSelectedView so the
			// hide path can reset it. Calling onFinish directly ends the button now; any
			// exception, such as from a null timer or drawable, is swallowed.
			try {
				topHideTimer.cancel();					
				if(topActive.getDrawable().getConstantState().equals(correctDrawable.getConstantState())){
					// El fondo es verde
					topSelectedView	= v;
					v.setBackgroundResource(R.drawable.tick2);
					// Sonido cuando se pulsa un botón correcto
		    	    soundPool.play(soundCorrect, 1, 1, 0, 0, 1.01F);
					//
					blueScore++;
				}
				else if(topActive.getDrawable().getConstantState().equals(wrongDrawable.getConstantState())){
					// El fondo es rojo
					topSelectedView	= v;
					v.setBackgroundResource(R.drawable.cross2);
					// Sonido cuando se pulsa un botón incorrecto
					soundPool.play(soundWrong, 1, 1, 0, 0, 1.01F);
					vibrator.vibrate(300);
					//
					blueScore-=3;
				}
				showScore(blueScoreText, blueScore);
				topHideTimer.onFinish();
			} catch (Exception e) {
				// Hide timer was null
			}			
			break;
			
		/* **** BOT VIEWS *****************************************/
		case R.id.bk_ImageButton10:
		case R.id.bk_ImageButton11:
		case R.id.bk_ImageButton12:
		case R.id.bk_ImageButton13:
		case R.id.bk_ImageButton14:
		case R.id.bk_ImageButton15:
			// Mirrors the top-row handling for the bottom row, scoring yellowScore and resetting
			// through bottomSelectedView.
			try {
				bottomHideTimer.cancel();					
				if(bottomActive.getDrawable().getConstantState().equals(correctDrawable.getConstantState())){
					// El fondo es verde
					bottomSelectedView	= v;
					v.setBackgroundResource(R.drawable.tick2);
					// Sonido cuando se pulsa un botón correcto
		    	    soundPool.play(soundCorrect, 1, 1, 0, 0, 1.01F);
					//
					yellowScore++;
				}
				else if(bottomActive.getDrawable().getConstantState().equals(wrongDrawable.getConstantState())){
					// El fondo es rojo
					bottomSelectedView	= v;
					v.setBackgroundResource(R.drawable.cross2);
					// Sonido cuando se pulsa un botón incorrecto
					soundPool.play(soundWrong, 1, 1, 0, 0, 1.01F);
					vibrator.vibrate(300);
					//
					yellowScore-=3;
				}
				showScore(yellowScoreText, yellowScore);
				bottomHideTimer.onFinish();
			} catch (Exception e) {
				// Hide timer was null
			}					
			break;
		}
        // Returning true consumes the event for every view this listener is attached to.
        return true;
	}
}
