/*
 * Runs a slot-machine round loop for a group of players. Each round the player at currentIndex in
 * the shuffled player list is shown as sender. Two text reels cycle through checked SlotItem texts
 * of type 0 and type 1, and a third reel cycles through the other players. Reels are
 * self-rescheduling 25 ms timers; each reel button cancels one, and once every spinning flag is
 * false settleRound enables accept and cancel and moves currentIndex on. onResume reloads sounds
 * and reel texts and starts a round, while onPause stops timers and releases the SoundPool, so the
 * two must stay paired.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.data.GameDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Tragaperras extends BaseActivity implements View.OnClickListener {

	/**
	 * Recreated in every onResume and released in onPause; the sound ids loaded into it are only
	 * valid for that instance.
	 */
	SoundPool soundPool;
	int buttonSound, reelSound, finishSound,ringSound, reelStreamId, tickSound, tickStreamId;

	ActionBar actionBar;
	private Menu optionsMenu;
	boolean separateGenders = false;
	ImageView senderAvatar, recipientAvatar;
	TextView senderName, recipientName;
	ImageButton reelButton1, reelButton2, reelButton3;
	ImageButton acceptButton, cancelButton;
	TextView reelOneFirst, reelOneSecond, reelOneThird;
	TextView reelTwoFirst, reelTwoSecond, reelTwoThird;	
	ArrayList<String> group1Names, group2Names;
	ArrayList<JugadorV34> players, recipients;
	ReelPanel reelPanel1, reelPanel2;
	JugadorV34 recipientsCurrent;
	private RelativeLayout counterLayout;
	private Button counterButton;
	private TextView counterText;
	/**
	 * True while the matching reel timer runs; settleRound acts only when all three are false. In
	 * two-player mode reel 3 never starts, so spinning3 stays false and only two presses are
	 * needed.
	 */
	boolean spinning1 = false, spinning2 = false, spinning3 = false;
	boolean twoPlayers = false;
	private boolean alarmOn = false;
	/**
	 * Index 0 is the idle alarm icon; indexes 1 to 5 are shown after a settled round and match the
	 * countdown seconds drawn in settleRound.
	 */
	private static int[] cronIcons;
	/**
	 * randomSpin holds the seconds drawn at the last settle; countdownValue is the number shown
	 * while counting down from it.
	 */
	private int randomSpin = 1, countdownValue = 1;
	Context context;
	CountdownTimer reelTimer1, reelTimer2, reelTimer3, counterTimer;
	/**
	 * Position in players of this round's sender; it wraps to 0 after the last player.
	 */
	int currentIndex = 0;
	int unusedCounter1 = 0, unusedCounter2 = 0, unusedCounter3 = 0;
	ArrayList<SlotItem> records;
	private int adCounter = 0;
	private final int adThreshold = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tragaperras);
		context = this;
		
		cronIcons = new int[] {R.drawable.cron0, R.drawable.cron1, R.drawable.cron2,
				R.drawable.cron3, R.drawable.cron4, R.drawable.cron5};
		separateGenders = getIntent().getBooleanExtra("separarGeneros", false);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Shuffled once per activity creation, which fixes the turn order; no round starts here,
		// onResume does that.
		players = JugadorV34.loadPlayersReady(context);
		Collections.shuffle(players);

		senderAvatar = (ImageView) findViewById(R.id.tragaperras_avataremisor);
		senderName = (TextView) findViewById(R.id.tragaperras_nombreemisor);
		acceptButton = (ImageButton) findViewById(R.id.tragaperras_aceptar);
		acceptButton.setOnClickListener(this);
		cancelButton = (ImageButton) findViewById(R.id.tragaperras_cancelar);
		cancelButton.setOnClickListener(this);
		
		actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.borde_tragaperras)));
		reelOneFirst = (TextView) findViewById(R.id.tragaperras_tv11);
		reelOneSecond = (TextView) findViewById(R.id.tragaperras_tv12);
		reelOneThird = (TextView) findViewById(R.id.tragaperras_tv13);
		reelTwoFirst = (TextView) findViewById(R.id.tragaperras_tv21);
		reelTwoSecond = (TextView) findViewById(R.id.tragaperras_tv22);
		reelTwoThird = (TextView) findViewById(R.id.tragaperras_tv23);
		recipientAvatar = (ImageView) findViewById(R.id.tragaperras_avatardestinatario);
		recipientName = (TextView) findViewById(R.id.tragaperras_nombredestinatario);
		
		counterLayout = (RelativeLayout) findViewById(R.id.rl_counter);
		counterText = (TextView) findViewById(R.id.tv_counter);
		counterButton = (Button) findViewById(R.id.bt_counter);
		counterButton.setOnClickListener(this);
		
		reelPanel1 = new ReelPanel(reelOneFirst, reelOneSecond, reelOneThird);
		reelPanel2 = new ReelPanel(reelTwoFirst, reelTwoSecond, reelTwoThird);
		reelButton1 = (ImageButton) findViewById(R.id.tragaperras_ib1);
		reelButton1.setOnClickListener(this);
		reelButton2 = (ImageButton) findViewById(R.id.tragaperras_ib2);
		reelButton2.setOnClickListener(this);
		reelButton3 = (ImageButton) findViewById(R.id.tragaperras_ib3);
		reelButton3.setOnClickListener(this);
	}

	
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu_tragaperras, menu);
		// Kept so setControlsEnabled and onPrepareOptionsMenu can reach the items later; the item
		// at index 1 gets a red icon, and any failure while tinting it is ignored.
		optionsMenu = menu;
		try {
			Drawable counterDrawable = getResources().getDrawable(R.drawable.ic_action_new_event);
			counterDrawable.setColorFilter(Color.RED, Mode.SRC_ATOP);
			optionsMenu.getItem(1).setIcon(counterDrawable);
		} catch (Exception e) {
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			startActivity(new Intent(context, CustomTragaperras.class));
			break;
		case R.id.action_help:
			AlertDialog.Builder helpDialog = new AlertDialog.Builder(this);
			helpDialog.setTitle(R.string.preretos_dialog_title);
			helpDialog.setMessage(getResources().getString(R.string.tragaperras_help));
			helpDialog.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			AlertDialog prompt = helpDialog.create();
			prompt.show();
			break;
		case R.id.action_alarm:
			// The alarm toggle only works while a reel is still spinning; once all reels stop a
			// toast is shown instead, so the choice is fixed before settleRound reads alarmOn.
			if (!spinning1 && !spinning2 && !spinning3) {
				Toast.makeText(context, R.string.tragaperras_actionbar_counter, Toast.LENGTH_SHORT).show();
			} else {
				if (alarmOn) {
					alarmOn = false;
					item.setIcon(R.drawable.ic_action_alarms);
					acceptButton.setImageResource(R.drawable.graytick);
				} else {
					alarmOn = true;
					item.setIcon(R.drawable.ic_done_black_24dp);
					acceptButton.setImageResource(cronIcons[0]);
				}
				item.getIcon().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
			}
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	private class ReelPanel {
		ArrayList<TextView> labels;

		private ReelPanel(TextView first, TextView second, TextView third) {
			labels = new ArrayList<>();
			labels.add(first);
			labels.add(second);
			labels.add(third);
		}

		/**
		 * Copies the first three strings into the labels in order; a list with fewer than three
		 * entries throws on get, and the catch then closes the activity.
		 */
		private void showValues(ArrayList<String> newLabels) {
			try {
				for (int i = 0; i < labels.size(); i++) {
					labels.get(i).setText(newLabels.get(i));
				}
			} catch (Exception e) {
				finish();
			}
		}
	}

	// Each reel reshuffles its values and reschedules itself until stopped
	private void startReel1() {
		spinning1 = true;
		// Each 25 ms timer ends by building a new one through startReel1, so reelTimer1 always
		// refers to the newest timer and cancelling it breaks the chain; the labels show the first
		// three entries after each in-place shuffle.
		reelTimer1 = new CountdownTimer(25, 25) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Collections.shuffle(group1Names);
				reelPanel1.showValues(group1Names);
				startReel1();
			}
		};
		reelTimer1.start();
	}

	private void startReel2() {
		spinning2 = true;
		reelTimer2 = new CountdownTimer(25, 25) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				Collections.shuffle(group2Names);
				reelPanel2.showValues(group2Names);
				startReel2();
			}
		};
		reelTimer2.start();
	}

	private void startReel3() {
		spinning3 = true;
		reelTimer3 = new CountdownTimer(25, 25) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				// Only the first recipient after each shuffle is shown; the sender never appears
				// because nextRound removed it from recipients.
				Collections.shuffle(recipients);
				recipientName.setText(recipients.get(0).getNombre());
				recipientAvatar.setImageResource(recipients.get(0).getAvatarID());
				startReel3();
			}
		};
		reelTimer3.start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tragaperras_aceptar:
			if(alarmOn){
				startCountdown();
			} else {
				// recipientsCurrent was captured in nextRound before settleRound advanced
				// currentIndex, so the point goes to this round's sender, not the next one.
				recipientsCurrent.sumarPuntoTragaperras(context);
				nextRound();
			}
			break;
		case R.id.bt_counter:
			// Reached only after the countdown finishes and shows this button; it undoes
			// startCountdown's lockout before scoring and moving on.
			counterLayout.setVisibility(View.GONE);
			counterButton.setVisibility(View.GONE);
			setControlsEnabled(true);
			recipientsCurrent.sumarPuntoTragaperras(context);
			nextRound();
			break;
		case R.id.tragaperras_cancelar:
			// Cancel starts the next round without calling sumarPuntoTragaperras.
			nextRound();
			break;
		case R.id.tragaperras_ib1:
			soundPool.play(buttonSound, 0.5F, 0.5F, 0, 0, 1.0F);
			if (spinning1) {
				reelTimer1.cancel();
				spinning1 = false;
				settleRound();
			}
			break;
		case R.id.tragaperras_ib2:
			soundPool.play(buttonSound, 0.5F, 0.5F, 0, 0, 1.0F);
			if (spinning2) {
				reelTimer2.cancel();
				spinning2 = false;
				settleRound();
			}
			break;
		case R.id.tragaperras_ib3:
			soundPool.play(buttonSound, 0.5F, 0.5F, 0, 0, 1.0F);
			if (spinning3) {
				if (!separateGenders) {
					reelTimer3.cancel();
					spinning3 = false;
					settleRound();
				} else if (separateGenders) {
					reelTimer3.cancel();
					spinning3 = false;
					// Show the first player of the other sex
					char gender = recipientsCurrent.getSexo();
					// Scans the shuffled recipients and shows the first whose sexo differs from
					// the sender's; setting i to size ends the loop. If none differs, the last
					// shuffled recipient stays shown, and only the display changes.
					for (int i = 0; i < recipients.size(); i++) {
						if (recipients.get(i).getSexo() != gender) {
							recipientName.setText(recipients.get(i).getNombre());
							recipientAvatar.setImageResource(recipients.get(i).getAvatarID());
							i = recipients.size();
						}
					}
					settleRound();
				}
			}
			break;
		default:
			break;
		}
	}

	private void nextRound() {
		// Both stay disabled until settleRound enables them, so accept or cancel cannot start
		// another round mid-spin.
		acceptButton.setEnabled(false);
		cancelButton.setEnabled(false);
		if(alarmOn){
			acceptButton.setImageResource(cronIcons[0]);
		} else{
			acceptButton.setImageResource(R.drawable.graytick);
		}
		cancelButton.setImageResource(R.drawable.graycross);
		acceptButton.clearAnimation();
		cancelButton.clearAnimation();
		// A fresh copy of players minus the sender; e.g. players [A,B,C] with currentIndex 1 gives
		// recipients [A,C] and sender B.
		recipients = new ArrayList<>(players);
		recipients.remove(currentIndex);
		recipientsCurrent = players.get(currentIndex);
		senderAvatar.setImageResource(recipientsCurrent.getAvatarID());
		senderName.setText(players.get(currentIndex).getNombre());

		startReelSound();

		startReel1();
		startReel2();
		// With exactly two players recipients holds only the other player, so it is shown directly
		// instead of spinning reel 3.
		if (!twoPlayers)
			startReel3();
		else {
			recipientAvatar.setImageResource(recipients.get(0).getAvatarID());
			recipientName.setText(recipients.get(0).getNombre());
		}
		
		adCounter++;
		// adCounter keeps growing until an ad is actually shown; it resets only when showInterstitial
		// reports success, so with a threshold of 10 the first attempt comes on the 11th round.
		if(getAdDispenser()!=null && adCounter>adThreshold && getAdDispenser().showInterstitial()){
			adCounter=0;
		} 
	}

	private void settleRound() {
		// Called after each reel press; it does nothing until the last spinning flag goes false.
		if (!spinning1 && !spinning2 && !spinning3) {
			soundPool.stop(reelStreamId);
			soundPool.play(finishSound, 0.15F, 0.15F, 0, 0, 1.0F);
			if(alarmOn){
				Random r = new Random(System.currentTimeMillis());
				// With six icons nextInt(5)+1 gives 1 to 5, never the idle index 0; e.g. a draw of
				// 2 gives randomSpin 3 and a three-second countdown.
				randomSpin = r.nextInt(cronIcons.length-1)+1;
				acceptButton.setImageResource(cronIcons[randomSpin]);
			} else{
				acceptButton.setImageResource(R.drawable.tick);
			}
			cancelButton.setImageResource(R.drawable.cross);
			acceptButton.setEnabled(true);
			cancelButton.setEnabled(true);
			pulseView(acceptButton);
			pulseView(cancelButton);
			// Advancing here, before accept or cancel, means the next nextRound already uses the
			// next player; with 4 players index 3 wraps to 0.
			if (currentIndex < (players.size() - 1)) {
				currentIndex++;
			} else {
				currentIndex = 0;
			}
		}
	}

	private void pulseView(View v) {
		// Scales between 120% and 100% around the view's centre, 200 ms each way, reversing
		// endlessly until nextRound calls clearAnimation.
		ScaleAnimation anim = new ScaleAnimation(1.2f, 1.0f, 1.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setRepeatCount(-1);
		anim.setRepeatMode(Animation.REVERSE);
		anim.setFillAfter(true);
		anim.setFillEnabled(true);
		anim.setDuration(200);
		v.startAnimation(anim);
	}

	@Override
	protected void onPause() {
		// reelTimer3 is skipped in two-player mode because startReel3 is never called then,
		// leaving it unset.
		reelTimer1.cancel();
		reelTimer2.cancel();
		if (!twoPlayers)
			reelTimer3.cancel();

		if (counterTimer != null) {
			counterTimer.cancel();
		}
		// Clearing the flags and re-enabling controls resets the round state, as onResume always
		// starts a new round.
		spinning1 = false;
		spinning2 = false;
		spinning3 = false;
		soundPool.release();
		setControlsEnabled(true);
		counterLayout.setVisibility(View.GONE);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		// Raises the music stream to its maximum only when the ringer is not silent.
		if (audioManager.getStreamVolume(AudioManager.STREAM_RING) != 0) {
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
		}
		// Up to five simultaneous streams on the music stream; the pool must exist before
		// nextRound below, whose delayed reel sound and later button presses play on it. A failure
		// opening or loading any file is ignored.
		soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		try{
		AssetFileDescriptor spinnerLoop = getAssets().openFd("audio/tragaperras.ogg");
		AssetFileDescriptor buttonPress = getAssets().openFd("audio/buttonpress.ogg");
		AssetFileDescriptor reelFinish = getAssets().openFd("audio/fintragaperras.ogg");
		AssetFileDescriptor alarm = getAssets().openFd("audio/ringfin.ogg");
		AssetFileDescriptor tick = getAssets().openFd("audio/ticktack.ogg");
		buttonSound = soundPool.load(buttonPress,1);
		reelSound = soundPool.load(spinnerLoop,1);
		finishSound = soundPool.load(reelFinish,1);
		ringSound = soundPool.load(alarm,1);
		tickSound = soundPool.load(tick,1);
		spinnerLoop.close();
		buttonPress.close();
		reelFinish.close();
		alarm.close();
		tick.close();
		} catch(Exception e){
			
		}
		// Only checked records feed the reels: type 0 goes to reel 1, type 1 to reel 2, and other
		// types are dropped. Each list needs at least three entries or showValues closes the
		// activity.
		records = SlotItem.loadAll(GameDatabase.getInstance(context).getReadableDatabase());
		group1Names = new ArrayList<>();
		group2Names = new ArrayList<>();
		for (int i = 0; i < records.size(); i++) {
			SlotItem record = records.get(i);
			if (record.isChecked()) {
				if (record.getType() == 0) {
					group1Names.add(record.getTest());
				} else if (record.getType() == 1) {
					group2Names.add(record.getTest());
				}
			}
		}
		records = null;
		// twoPlayers is only ever set true here, never back to false.
		if (players.size() == 2) {
			twoPlayers = true;
		}
		// Every resume starts a fresh round, including on return from the settings screen, so reel
		// texts changed there take effect.
		nextRound();
	}

	private void startReelSound() {
		// Starts the reel loop 100 ms after the round begins, repeating endlessly (loop -1) at
		// double rate until settleRound stops reelStreamId.
		new CountdownTimer(100, 100) {

			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				reelStreamId = soundPool.play(reelSound, 0.15F, 0.15F, 0, -1, 2.0F);

			}
		}.start();
	}

	private void setControlsEnabled(boolean enable) {
		if (optionsMenu != null) {
			// Re-tints the item at index 1 before enabling or disabling every menu item.
			onPrepareOptionsMenu(optionsMenu);
			try {
				for (int i = 0; i < optionsMenu.size(); i++) {
					optionsMenu.getItem(i).setEnabled(enable);
				}
			} catch (Exception e) {
				finish();
			}
		}
		reelButton1.setEnabled(enable);
		reelButton2.setEnabled(enable);
		reelButton3.setEnabled(enable);
		// Enabling never turns accept and cancel back on; they stay as nextRound and settleRound
		// set them.
		if (!enable) {
			acceptButton.setEnabled(enable);
			cancelButton.setEnabled(enable);
		}
	}

	private void startCountdown() {
		setControlsEnabled(false);
		counterLayout.setVisibility(View.VISIBLE);
		// Counts down from the seconds drawn in settleRound; with randomSpin 3 the timer runs 3000
		// ms, starting at 3 and decrementing the shown value on each tick.
		countdownValue = randomSpin;
		counterText.setText(String.valueOf(countdownValue));
		counterButton.setVisibility(View.GONE);
		tickStreamId = soundPool.play(tickSound, 0.7F, 0.7F, 0, -1, 1.0F);

		counterTimer = new CountdownTimer(randomSpin*1000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				countdownValue--;
				counterText.setText(String.valueOf(countdownValue));
			}

			@Override
			public void onFinish() {
				// Swaps the looping tick for a single ring and shows the button that scores the
				// sender and continues.
				soundPool.stop(tickStreamId);
				tickStreamId = soundPool.play(ringSound, 0.75F, 0.75F, 0, 0, 1.0F);
				counterText.setText("0");
				counterButton.setVisibility(View.VISIBLE);
			}
		};
		counterTimer.start();
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		boolean r = super.onPrepareOptionsMenu(menu);
		// Works on the stored optionsMenu field, which onCreateOptionsMenu sets, and re-applies
		// the red tint to the item at index 1.
		if(optionsMenu.getItem(1)!=null){
			optionsMenu.getItem(1).getIcon().setColorFilter(Color.RED, Mode.SRC_IN);
		}
		return r;
	}
}
