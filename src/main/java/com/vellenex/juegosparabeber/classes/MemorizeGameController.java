/*
 * Runs a sequence-memory game on a grid of tone pads. The constructor opens a settings dialog;
 * accepting it creates the pads, lays them out, loads the record for that pad count and calls
 * restart. Each round adds one random pad to the sequence and plays it back with pads disabled.
 * The player then repeats it by touch. Wrong presses and clues are counted, the record per pad
 * count is saved, and an end dialog or a short hint leads into restart for the next, longer round.
 */
package com.vellenex.juegosparabeber.classes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.vellenex.juegosparabeber.AppUtils;
import com.vellenex.juegosparabeber.CountdownTimer;
import com.vellenex.juegosparabeber.R;

import java.util.ArrayList;
import java.util.Random;

/**
 * The same instance is registered as touch listener on every pad and as click listener on the
 * start, settings and record views.
 */
public class MemorizeGameController implements View.OnClickListener, View.OnTouchListener {
	private Resources res;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private Context context;
	private View startButton;
	private View skipButton;
	private View settingsButton;
	private View hintView;
	private ArrayList<View> pads;
	/**
	 * Pad views in the order they must be pressed, compared by identity. The same pad can appear
	 * more than once.
	 */
	private ArrayList<View> sequence;
	/**
	 * Step setting in milliseconds, equal to seekbar progress + 100. The playback interval
	 * actually used is timeLimit, twice this value.
	 */
	private int speed = 0;
	private int timeLimit = 0;
	private int cluesUsed = 0;
	private int errors = 0;
	/**
	 * Index of the next pad the player must press. It equals the sequence size when the round is
	 * finished.
	 */
	private int currentIndex = 0;
	private TextView cluesText;
	private TextView errorsText;
	private TextView seriesText;
	private TextView recordText;
	private int bestRecord = 0;
	private SoundFeedback sound;
	private DivisibleLayout gameLayout;
	private CountdownTimer timer;
	/**
	 * Used only as an offset to the random seed. restart resets it to 1000, and each added pad
	 * raises it by 2000.
	 */
	private int stepDelay = 1000;
	private boolean showResults = true;

	/**
	 * restart animates the start button, so setStartButton must be called before the player
	 * accepts this first dialog.
	 */
	public MemorizeGameController(Context context, DivisibleLayout gameLayout){
		this.gameLayout = gameLayout;
		this.context = context;
		init();
		showSettingsDialog(false);
	}

	private void init() {
		res = context.getResources();
		sequence = new ArrayList<View>();
		sound = new SoundFeedback(context);
		loadPrefs();

	}

	/**
	 * A fresh Random is seeded from the clock plus stepDelay on each call. The pad is chosen
	 * uniformly from pads, which must already exist.
	 */
	private void addRandomPad() {
		Random random = new Random(System.nanoTime()+stepDelay);
		int next = random.nextInt(pads.size());
		sequence.add(pads.get(next));
		stepDelay += 2000;
	}

	/**
	 * Adds quantity - 1 pads because restart adds one more. Choosing 4 starting items gives a
	 * first round of 4.
	 */
	private void extendSequence(int quantity){
		for(int i = 0 ; i < quantity -1; i++){
			addRandomPad();
		}
	}

	/**
	 * Each call keeps the old sequence and adds one pad, so rounds grow by one. Counters are
	 * cleared after playback is started, and the texts are refreshed after that so they show zeros
	 * and the new length.
	 */
	public void restart() {
		stepDelay = 1000;
		animatePad(startButton, false);
		currentIndex = 0;
		addRandomPad();
		startPlayback(timeLimit, speed);
		resetCounters();
		refreshTexts();
	}

	/**
	 * Disabled views do not pass touches to their OnTouchListener, so this blocks answers during
	 * playback. The null checks cover buttons that were never set.
	 */
	private void setPadsEnabled(boolean enabled) {
		for (View pad : pads) {
			pad.setEnabled(enabled);
		}
		if (startButton != null) {
			startButton.setEnabled(enabled);
		}
		if (skipButton != null) {
			skipButton.setEnabled(enabled);
		}
		if (settingsButton != null) {
			settingsButton.setEnabled(enabled);
		}
	}

	/**
	 * The second argument is not used here. The step interval is the first argument, which restart
	 * passes as timeLimit.
	 */
	private void startPlayback(int interval, int minimumInterval){
		setPadsEnabled(false);
		//calculamos el tiempo total
		int totalTime = interval + (sequence.size() * interval);
		// The timer runs for one interval more than the sequence needs. For example, speed 300
		// gives a 600 ms step, and a 4-pad sequence gives a total of 3000 ms. Each tick lights the
		// next pad, and onFinish hands control back to the player.
		timer = new CountdownTimer(totalTime, interval) {
			int i = 0;
			@Override
			public void onTick(long millisUntilFinished) {
				if(i < sequence.size()){
					View pad = sequence.get(i);
					highlightPad(pad);
					i++;
				}
			}
			@Override
			public void onFinish() {
				setPadsEnabled(true);

			}
		};
		timer.start();
	}

	/**
	 * Pads implementing SpeedListener get the current speed. Each BitratePulsador plays the prebip
	 * at its own rate, so every pad has a distinct pitch.
	 */
	private void highlightPad(View v){
		if(v instanceof SpeedListener){
			((SpeedListener)v).onSpeedChanged((int)speed);
		}
		if(v instanceof BitratePulsador){
			sound.playPrebipAt(((BitratePulsador)v).getBitrate());
		}
	}

	/**
	 * Replays only the pad expected next, without advancing currentIndex. Each use adds a sip to
	 * the result, and it stops the start button's pulse.
	 */
	private void showNextClue(){
		if(!sequence.isEmpty()){
			highlightPad(sequence.get(currentIndex));
			cluesUsed++;
			updateCluesText();
			animatePad(startButton, false);
		}
	}

	public void setStartButton(View sb){
		startButton = sb;
		startButton.setOnClickListener(this);
	}

	public void setSettingsButton(View sb){
		settingsButton = sb;
		settingsButton.setOnClickListener(this);
	}

	public void setHintView(View hv){
		hintView = hv;
		hintView.setVisibility(View.GONE);
	}

	public void setRecordText(TextView tv){
		recordText = tv;
		recordText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == startButton){
			showNextClue();
		}
		else if(v == skipButton){
			// el boton de saltar no hace nada
		}
		else if(v == settingsButton){
			showSettingsDialog(true);
		}
	}

	@Override
	public synchronized boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if(action == MotionEvent.ACTION_UP){
			if(isExpectedPad(v)){
				onCorrectPad(v);
			}
			else{
				onWrongPad(v);
			}
			if (currentIndex == sequence.size()) {
				onSequenceComplete();
			}
		}
		// Returning false leaves the event unconsumed, so the pad's own touch handling still runs.
		return false;
	}

	/**
	 * The record is checked and saved before the dialog appears, using the length of the round
	 * just finished.
	 */
	private void onSequenceComplete() {
		animatePad(startButton, false);
		if (isNewRecord()) {
			saveRecord();
		}
		showEndDialog();
	}

	private synchronized boolean isExpectedPad(View v){
		return currentIndex < sequence.size() && v ==  sequence.get(currentIndex);
	}

	private void onCorrectPad(View v){
		currentIndex++;
		sound.playFeedback(v);
	}

	/**
	 * The start button pulses only on the first error of a round, because restart resets errors to
	 * 0.
	 */
	private void onWrongPad(View v){
		errors++;
		if(errors == 1){
			animatePad(startButton, true);
		}
		updateErrorsText();
		sound.playIncorrect();
	}

	public int sequenceLength(){
		return sequence.size();
	}

	public void setSeriesText(TextView tv){
		seriesText = tv;
	}

	private void updateSeriesText(){
		if(seriesText instanceof TextView){
			seriesText.setText(res.getString(R.string.Series_of) + ": " + sequenceLength());
		}
	}

	private void updateErrorsText(){
		if(errorsText instanceof TextView){
			errorsText.setText(res.getString(R.string.Errors) + ": " + errors);
		}
	}

	private void updateCluesText(){
		if(cluesText instanceof TextView){
			cluesText.setText(res.getString(R.string.Clues) + ": " + cluesUsed);
		}
	}

	private void refreshTexts(){
		updateCluesText();
		updateErrorsText();
		updateSeriesText();
		updateRecordText();
	}

	private void resetCounters(){
		cluesUsed = 0;
		errors = 0;
	}

	private void showEndDialog(){
		if(showResults){
			showSipsDialog();
		}
		else{
			showHintThenRestart();
		}
	}

	/**
	 * The dialog cannot be cancelled, so one of its two buttons always calls restart. The negative
	 * button also turns off the results dialog for later rounds.
	 */
	private void showSipsDialog(){
		TextView tx = new TextView(context);
		tx.setTextSize(17);	
		tx.setText(buildResultMessage());
		tx.setGravity(Gravity.CENTER);
		tx.setPadding(30, 30, 30, 30);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(tx);
		builder.setTitle(res.getString(R.string.Correct_));
		builder.setCancelable(false);
		if(!AppUtils.isSdkAbove(Build.VERSION_CODES.GINGERBREAD)){
			builder.setInverseBackgroundForced(true);
		}
		builder.setPositiveButton(res.getString(R.string.Done_), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				restart();
			}
		});
		builder.setNegativeButton(res.getString(R.string.Dont_show_it_again), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				restart();
				showResults = false;
			}
		});
		builder.show();
	}

	/**
	 * Sips equal errors plus clues. For example, 2 errors and 1 clue gives "drink 3 sips"; a round
	 * with neither gives the no-drinking line.
	 */
	private SpannableString buildResultMessage() {
		String str_beber = "";
		if((errors + cluesUsed) > 0){
			str_beber = String.format(res.getString(R.string.Drink_x_sips_) + "\n", errors+cluesUsed);
		}
		else{
			str_beber = res.getString(R.string.No_drinking_for_you_) + "\n";
		}
		String str_fallos = "\n" + res.getString(R.string.Errors) + ": " + errors + "\n";
		String str_pistas = res.getString(R.string.Clues_used) + ": " + cluesUsed + "\n\n";
		String str_pasa = res.getString(R.string.Pass_the_device_to_left_);
		// This local res hides the Resources field from here on, so every resource lookup must
		// come before this line.
		SpannableString res = new SpannableString(str_beber + str_fallos + str_pistas + str_pasa);
		// The sips line alone is enlarged 1.7 times and made bold.
		res.setSpan(new RelativeSizeSpan(1.7f), 0, str_beber.length(), 0);
		res.setSpan(new StyleSpan(Typeface.BOLD), 0, str_beber.length(), 0);
		return res;
	}

	/**
	 * editing is false on the first run, when the pad count and starting length are chosen.
	 * Editing later only changes speed and the results option, and keeps the current board.
	 */
	private void showSettingsDialog(final boolean editing){
		//builder
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		//custom view
		LayoutInflater inflater = ((Activity)context).getLayoutInflater();
		View v = inflater.inflate(R.layout.alertdialog_memorizegame_config, null);
		//referencias a widgets
		final LinearLayout spinnersLayout = (LinearLayout) v.findViewById(R.id.llSpinners);
		TextView instructionsText = (TextView) v.findViewById(R.id.tvInstructions);
		
		final Spinner pulsadoresSpinner = (Spinner)v.findViewById(R.id.spinnerPulsadores);
		final Spinner itemsSpinner = (Spinner)v.findViewById(R.id.spinnerItemsIniciales);
		final SeekBar timeBar = (SeekBar)v.findViewById(R.id.sbTime);
		final TextView timeText = (TextView)v.findViewById(R.id.tvTime);
		final CheckBox resultados = (CheckBox)v.findViewById(R.id.cbResultados);
		if (!AppUtils.isSdkAbove(Build.VERSION_CODES.GINGERBREAD)) {
			builder.setInverseBackgroundForced(true);
		}
		//Spinner
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		for (int i = 2; i <= 9; i++) {
			adapter.add(String.valueOf(i));
		}
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		pulsadoresSpinner.setAdapter(adapter);
		// Index 2 selects "4" pads. The pad count ranges from 2 to 9 and must not exceed
		// PulsadorView.PALETTE.
		pulsadoresSpinner.setSelection(2);
		ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item);
		for (int i = 1; i <= 20; i++) {
			adapter2.add(String.valueOf(i));
		}
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		itemsSpinner.setAdapter(adapter2);
		// Index 3 selects "4" starting items, out of 1 to 20.
		itemsSpinner.setSelection(3);
		//seekbar
		timeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// The label adds the same +100 offset that is applied when the dialog is accepted.
				timeText.setText(res.getString(R.string.Speed__) + (progress+100)+"ms");
			}
		});
		

		if(editing){
			// Subtracting 100 undoes the offset, so the bar reopens at the current speed. The
			// first run starts at progress 200, which is 300 ms.
			timeBar.setProgress(speed -100);
		}
		else{
			timeBar.setProgress(200);
		}
		//seteo los valores iniciales del chekbox resultados	
		resultados.setChecked(showResults);
		// The option changes showResults immediately, before the dialog is accepted.
		resultados.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				showResults = isChecked;
			}
		});
		
		
		//visibilidades si es o no edición
		if(editing){
			// While editing, pad count and length are hidden because changing them needs a new
			// board. On the first run the results checkbox is hidden.
			spinnersLayout.setVisibility(View.GONE);
			instructionsText.setVisibility(View.GONE);
		}
		else{
			resultados.setVisibility(View.GONE);
		}
		
		
		// ponemos la vista
		builder.setView(v);
		builder.setTitle(R.string.Settings);
		builder.setCancelable(false);
		// Raise the go button - siempre
		builder.setPositiveButton(editing?R.string.ok_dialog:R.string.empezar, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton){
				// getting timeBar progress
				int speed = timeBar.getProgress() + 100;
				// setSpeed must run before updateTimeLimit, which reads the speed field.
				setSpeed(speed);
				updateTimeLimit(speed);
				// only after first time
				if(!editing){
					// Pads must exist before extendSequence picks from them and before setupBoard
					// and loadRecord use their count.
					int pulsadores = Integer.parseInt(pulsadoresSpinner.getSelectedItem().toString());
					int items = Integer.parseInt(itemsSpinner.getSelectedItem().toString());
					pads = createPads(pulsadores);
					extendSequence(items);
					setupBoard();
					gameLayout.setStretchAllColumns(true);
					bestRecord = loadRecord();
					updateRecordText();
					restart();
				}
			}
		});
		builder.show();
	}

	/**
	 * Rates start at 0.5 and rise by measureSize(num) per pad. With 4 pads they are about 0.5,
	 * 1.013, 1.527 and 2.04.
	 */
	private ArrayList<View> createPads(int num) {
		ArrayList<View> pads = new ArrayList<View>();
		float pw = BitratePulsador.measureSize(num);
		// cada pulsador suena con un tono mas alto que el anterior
		float bitrate = 0.5f;
		// Each pad takes the palette colour at its own index, so PALETTE needs at least num
		// entries.
		for (int i = 0; i < num; i++) {
			BitratePulsador pulsador = new BitratePulsador(context, PulsadorView.PALETTE[i], bitrate);
			pulsador.setOnTouchListener(this);
			if(pulsador instanceof BitratePulsador){
				pulsador.setMemorizeMode(true);
			}
			pads.add(pulsador);
			bitrate += pw;
		}
		return pads;
	}

	private void setupBoard() {
		int[] measures = setupColumnsRows();
		// setupColumnsRows returns columns first, so the rows count is passed first here.
		gameLayout.setGridSize(measures[1], measures[0]);
		gameLayout.setViewsList(pads);
		gameLayout.fillRows();
	}

	/**
	 * Returns {columns, rows}. For example, 5 or 6 pads get 3 columns by 2 rows, and 7 pads get 4
	 * by 2, which leaves one cell empty.
	 */
	private int[] setupColumnsRows(){
		int[] columnsRows = new int[2];
		switch (pads.size()) {
		case 2:
			columnsRows[0] = 2; //columns
			columnsRows[1] = 1; //rows
			break;
		case 3:
		case 4:
			columnsRows[0] = 2; //columns
			columnsRows[1] = 2; //rows
			break;
		case 5:
		case 6:
			columnsRows[0] = 3; //columns
			columnsRows[1] = 2; //rows
			break;
		case 7:
			columnsRows[0] = 4; //columns
			columnsRows[1] = 2; //rows
			break;
		case 8:
		case 9:
			columnsRows[0] = 3; //columns
			columnsRows[1] = 3; //rows
			break;
		default:
			columnsRows[0] = 3; //columns
			columnsRows[1] = 3; //rows
			break;
		}
		return columnsRows;
	}

	private void setSpeed(int newSpeed){
		speed = newSpeed;
	}

	/**
	 * Uses the speed field, not the argument. Speed 300 gives a 600 ms playback step.
	 */
	public void updateTimeLimit(int speed) {
		timeLimit =  this.speed * 2;
	}

	/**
	 * A wrong press plays a zoom that does not persist after it ends. Otherwise the call stops
	 * whatever animation the view is running, and any exception from that is ignored.
	 */
	private void animatePad(View pad, boolean isWrong){
		Animation current = pad.getAnimation();
		if(isWrong){
			//animation
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.zoominout);
			animation.setFillAfter(false);
			pad.startAnimation(animation);
		}
		else if(current!=null){
			try{
				current.reset();
				current.cancel();
			}
			catch(Exception e){};
		}
	}

	/**
	 * Pads stay disabled during the one-second hint. They are enabled again by the playback that
	 * restart starts.
	 */
	private void showHintThenRestart(){
		setPadsEnabled(false);
		if(hintView != null){
			sound.playFeedback(null);
			hintView.setVisibility(View.VISIBLE);
			Animation hintAnim = AnimationUtils.loadAnimation(context, R.anim.zoominout_0_1_fade);
			hintAnim.setFillAfter(true);
			hintView.startAnimation(hintAnim);
		}
		
		CountdownTimer timer = new CountdownTimer(1000,1000) {
			@Override
			public void onTick(long millisUntilFinished) {
			}
			@Override
			public void onFinish() {
				if(hintView != null){
					hintView.setVisibility(View.GONE);
				}
				restart();
			}
		};
		timer.start();
	}
	
	
	private void loadPrefs(){
		prefs = context.getSharedPreferences("MemorizeGame", Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
	}

	/**
	 * Records are kept per pad count, for example "record4" for 4 pads.
	 */
	private String recordKey(){
		return "record" + String.valueOf(pads.size());
	}

	private int loadRecord(){
		return prefs.getInt(recordKey(), 0); // nunca con valores menores de 2  pulsadores
	}

	private boolean isNewRecord(){
		return sequenceLength() > bestRecord;
	}
	
	/**
	 * commit writes synchronously, so the record is stored before the end dialog appears.
	 */
	private void saveRecord() {
		bestRecord = sequenceLength();
		prefsEditor.putInt(recordKey(), sequenceLength());
		prefsEditor.commit();
	}
	
	private void updateRecordText(){
		if(recordText != null){
			recordText.setText(String.format(res.getString(R.string.Record__x_buttons___y), 
					pads.size(), bestRecord));
		}
	}

	/**
	 * After releaseSound, recreateSound must be called before any further pad sounds are played.
	 */
	public void releaseSound(){
		sound.release();
	}

	public void recreateSound(){
		sound = new SoundFeedback(context);
	}
}
