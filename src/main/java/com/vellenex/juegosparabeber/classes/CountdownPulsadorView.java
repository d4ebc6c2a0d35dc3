package com.vellenex.juegosparabeber.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.listeners.ViewListener;

/**
 * Button view with a countdown. A touch on the inner button is reported to the listener, and a
 * background task counts a number down until it is cancelled.
 */
public class CountdownPulsadorView extends RelativeLayout implements View.OnTouchListener {


	/*
	 * Constants
	 */
	public static final int ANIM_FADEOUT = 1,
			ANIM_FADEIN = 2;



	/*
	 * UI components
	 */
	protected TextView countdownText, pointsText;
	protected PulsadorDE2View pulsador;
	protected RelativeLayout backgroundLayout;


	/*
	 * Fields
	 */
	public Animation fadeOutAnimation, fadeInAnimation; // the fading animations
	public CountdownTask countdownTask; // the countdown task
	private ViewListener interactionListener; // the interaction listener
	private int pressCount = 0; // the number of times the button has been pressed
	public int defaultTime = 500; // the initial countdown time 
	public int delayTime = 250;
	/**
	 * Set once from the initial defaultTime of 500. Changing defaultTime later only takes effect
	 * on reset() or when a task stores its result.
	 */
	private int timeDone = defaultTime; // the final countdown time
	public boolean animating = false; // whether there is an animation in progress



	
	/*
	 * Constructor
	 * @param context
	 */
	public CountdownPulsadorView(Context context) {
		super(context);
		initViews();
	}



	


	/*
	 * Initialize UI
	 */
	private void initViews() {
		// Throws ClassCastException if the view is not created with an Activity context.
		Context context = ((Activity) getContext()).getApplicationContext();
		// The view has no parent yet, so getRootView() returns this view. The layout's children
		// therefore become children of this view, which lets the findViewById calls below find
		// them.
		LayoutInflater.from(context).inflate(R.layout.pulsador_de2, (ViewGroup) getRootView());
		// assign UI items to field
		backgroundLayout = (RelativeLayout) findViewById(R.id.rl_fondo);
		countdownText = (TextView) findViewById(R.id.tv_cuenta_atras);
		pointsText = (TextView) findViewById(R.id.tv_puntos);
		pulsador = (PulsadorDE2View) findViewById(R.id.de2_pulsador);
		pulsador.setOnTouchListener(this);
		
		countdownText.setText(String.valueOf(defaultTime));

		// create animations
		fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out_100);
		fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in_150);
	}
	
	public void reset(){
		timeDone = defaultTime;
		animating = false;
		backgroundLayout.setBackgroundDrawable(null);
		countdownText.setText(String.valueOf(timeDone));
	}
	
	public void setColor(int color){
		pulsador.setColor(color);
	}


	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// ACTION_DOWN is reported as onItemClick and ACTION_UP as onItemLongClick. Returning false
		// leaves the event unconsumed.
		switch (event.getAction()) 	{
		case MotionEvent.ACTION_DOWN:
			pulsador.active = true;
			if (interactionListener!=null)
				interactionListener.onItemClick(this);
			break;
		case MotionEvent.ACTION_UP:
			pulsador.active = false;
			if (interactionListener!=null)
				interactionListener.onItemLongClick(this);
		default: 
			break;
		}
		return false;
	}

	/*
	 * Update views to highlight
	 * @param highlight whether to highlight the views or not
	 */
	public void setHighlighted(boolean highlight) {
		int backgroundColor = Color.RED;
		if (highlight) {
			// Counts only highlighted calls. reset() never clears it, so the count keeps growing
			// across countdowns.
			pressCount++;
			if (interactionListener!=null)
				interactionListener.onItemClickAt(this, pressCount);
			backgroundColor = Color.GREEN;
		}
		backgroundLayout.setBackgroundColor(backgroundColor);
	}






	public int getTimeDone() {
		return timeDone;
	}



	@SuppressLint("NewApi")
	public void startCountdown() {
		// Resets first so the text and timeDone start again from defaultTime. countDown ignores
		// the passed value and starts from its own remainingTime, which is defaultTime.
		reset();
		countdownTask = new CountdownTask();
		// Starts the task in serial or parallel mode depending on the Android version
		if (Build.VERSION.SDK_INT >= 11) {
			// On API 11 and later, runs on the thread pool so it does not wait behind other tasks
			// on the serial executor.
			countdownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, timeDone);
		}
		else {
			countdownTask.execute(timeDone);
		}
	}
	

	public void cancelCountdown() {
		if (countdownTask != null)
			countdownTask.cancel(true);
	}
	
	
	
	/*
	 * Sets the listener for interaction events
	 * @param interactionListener the listener to notify
	 */
	public void setOnDE2InteractionListener(ViewListener interactionListener) {
		this.interactionListener = interactionListener;
	}

	@Override
	public boolean isPressed() {
		return pulsador.active;
	}

	/*
	 * Asynchronous task that counts down and updates the countdown text
	 */
	class CountdownTask extends AsyncTask<Integer, Integer, Object> {
		private volatile boolean finished = false; // whether the task is finished
		/**
		 * Has no lower bound. If the task is never cancelled, it keeps going below zero into
		 * negative values.
		 */
		int remainingTime = defaultTime;

		@Override
		protected void onCancelled(Object result) {
			// Receives the value doInBackground returned. A null result falls back to defaultTime
			// in storeResult.
			Integer finalTime = (Integer) result;
			storeResult(finalTime);
		}

		@Override
		protected Object doInBackground(Integer... params) {
			return countDown(params);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateDisplay(values);
		}

		protected Integer countDown(Integer... params) {
			boolean countingDown = true;
			
			// counts down every 3 ms until the task is cancelled
			// for each count -> publishProgress()
			while (countingDown) {
				try {
					// Each tick takes at least 3 ms, so 500 ticks take at least about 1.5 s.
					// cancel(true) interrupts the sleep, and the next isCancelled check then ends
					// the loop.
					Thread.sleep(3);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (isCancelled()) {
					countingDown = false;
				} else {
					// Post-decrement: with defaultTime 500, this publishes 500 and leaves 499.
					publishProgress(remainingTime--);
				}
			}// end while
			// The returned value is one below the last value shown.
			return remainingTime;
		}

		protected void updateDisplay(Integer... values) {
			if (interactionListener!=null)
				interactionListener.onItemLongClickAt(CountdownPulsadorView.this, values[0]);
			// show the remaining time
			countdownText.setText(String.valueOf(values[0]));
		}

		protected void storeResult(Integer result) {
			timeDone = (result == null)? defaultTime :  result;
			countdownText.setText(String.valueOf(timeDone));
			finished = true;
		}

		public boolean isFinished() {
			return finished;
		}
	}

	/*
	 * Gets the current countdown task
	 * @return the countdown task
	 */
	public CountdownTask getCountdownTask() {
		return countdownTask;
	}


	public void playAnimation(int type) {
		// choose the animation for the countdown text
		Animation animation = null;
		switch (type) {
		case ANIM_FADEOUT:
			animation = fadeOutAnimation;
			// animating is true only while a fade-out has been started. Starting a fade-in clears
			// it straight away.
			animating =true;
			break;
		case ANIM_FADEIN :
			animation = fadeInAnimation;
			animating = false;
			break;
		default: break;
		}
		countdownText.startAnimation(animation);
	}
}
