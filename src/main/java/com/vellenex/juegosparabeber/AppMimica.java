package com.vellenex.juegosparabeber;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.adapters.MimicaRankingAdapter;
import com.vellenex.juegosparabeber.classes.CardPicker;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.data.MimicGroup;
import com.vellenex.juegosparabeber.data.NamedEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.ListIterator;
import java.util.Random;

/**
 * Main activity for the Mimica game
 */
public class AppMimica extends BaseActivity implements View.OnClickListener {
	// frase cardview objects
	ImageView avatarView, hourglassView, hourglassSandView;
	TextView nameView, phraseView, groupNameView;
	CardView nameCardView;

	ImageView skipButton, correctButton;
	Context context;


	// countdown
	CountdownTimer timer;

	// players
	boolean teamMode;
	ArrayList<Player> players, redTeam, blueTeam;
	Player currentPlayer;

	ListIterator<Player> playersIterator, redIterator, blueIterator;
	int numPlayers = 0;
	int gameSeconds = 60;
	int secondsLeft = gameSeconds;

	private final int[] hourglassFrames = { R.drawable.hourglass00,
			R.drawable.hourglass01, R.drawable.hourglass02,
			R.drawable.hourglass03, R.drawable.hourglass04,
			R.drawable.hourglass05, R.drawable.hourglass06,
			R.drawable.hourglass07 };
	int frameIndex = 0;
	Animation sandAnimation;

	ArrayList<NamedEntry> phrases;
	GameDatabase dbHelper;

	// sound resources & stream ids
	SoundPool soundPool;
	int tickSoundId = -1;
	int alarmSoundId = -1;
	int ringSoundId = -1;
	int correctSoundId = -1;
	int incorrectSoundId = -1;
	int tickStreamId = -1;
	int alarmStreamId = -1;

	private CardPicker cardPicker;
	private NamedEntry currentPhrase;
	private ArrayList<MimicGroup> groups;
	private boolean phraseMarked = false;

	// phrases for the current turn
	private ArrayList<String> correctPhrases;
	private ArrayList<String> skippedPhrases;

	// Game Over data
	int totalTurns = 0, turnCount = 0;
	int blueScore = 0;
	int redScore = 0;
	int blueSkips = 0;
	int redSkips = 0;
	int winnerTeam = 0;

	private int maxFails = -1;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		// 1. Initialize Activity and set context
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appmimica);
		context = this;

		// 2. Initialize data structures, settings and database.
		loadSettings();
		dbHelper = GameDatabase.getInstance(this);
		correctPhrases = new ArrayList<String>();
		skippedPhrases = new ArrayList<String>();

		// 3. Initialize declared variables
		teamMode = getIntent().getBooleanExtra("porEquipos", false);
		numPlayers = getIntent().getIntExtra("numJugadoresPartidaRapida",
				0);
		loadSounds();
		AppUtils.keepScreenOn(context);
		initPlayerLists();
		setupPlayers();
		createIterators();
		computeTotalTurns();

		// 4.Initialize cardview objects and set OnClickListeners
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		hourglassView = (ImageView) findViewById(R.id.iv_hourglass);
		hourglassSandView = (ImageView) findViewById(R.id.iv_hourglass_sand);
		nameView = (TextView) findViewById(R.id.tv_nombre);
		phraseView = (TextView) findViewById(R.id.tv_frase);
		groupNameView = (TextView) findViewById(R.id.tv_frase_nombregrupo);
		skipButton = (ImageView) findViewById(R.id.iv_saltar);
		correctButton = (ImageView) findViewById(R.id.iv_acierto);
		nameCardView = (CardView) findViewById(R.id.cv_tv_nombre);

		hourglassView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		correctButton.setOnClickListener(this);
		skipButton.setOnClickListener(this);

		// 5. Load phrases, instantiate CardPicker, check no tests case, and
		// finish turn
		phrases = loadPhrases();
		cardPicker = new CardPicker(phrases);
		// The dialog is shown without blocking, and finishTurn still runs. Drawing from an empty
		// deck would then recurse in nextPhrase.
		if (hasNoPhrases()) showNoTestsDialog();
		// Starts the first turn: turnCount goes from 0 to 1 and the first player is shown.
		finishTurn();
		groups = MimicGroup.loadAll(dbHelper);
	}

	private boolean hasNoPhrases() {
		return phrases.size() == 0;
	}

	/**
	 * Rotates to the next player. Needed to assign the points to the correct
	 * player. Loads the avatar, name and, in team mode, the card color of the
	 * current player.
	 */
	public void showNextPlayer() {
		if (teamMode) {
			if (isBlueTurn()) {
				advanceIterator(blueTeam, blueIterator);
			} else {
				advanceIterator(redTeam, redIterator);
			}
			setCardColor();
		} else {
			advanceIterator(players, playersIterator);
		}
		nameView.setText(currentPlayer.getName());
		avatarView.setImageResource(currentPlayer.getAvatarResource());
	}

	private boolean isBlueTurn() {
		// turnCount is already incremented when this is checked, so odd turns go to red and even
		// turns go to blue. The first turn (1) is red.
		return turnCount % 2 == 0;
	}

	private void advanceIterator(ArrayList<Player> players,
			ListIterator<Player> iterator) {
		// The iterator wraps back to the start of its team, so smaller teams loop. The field is
		// replaced and the local parameter is left unchanged.
		if (!iterator.hasNext()) {
			if (players == blueTeam) {
				blueIterator = blueTeam.listIterator();
				currentPlayer = blueIterator.next();
			} else if (players == redTeam) {
				redIterator = redTeam.listIterator();
				currentPlayer = redIterator.next();
			}
		} else {
			currentPlayer = iterator.next();
		}
	}

	private void setCardColor() {
		int color = 0;
		switch (currentPlayer.getTeam()) {
		case 1:
			color = R.color.blue_flojo3;
			break;
		case 2:
			color = R.color.red_flojo2;
			break;
		default:
			break;
		}
		// Team 0 would leave color as 0, which is not a valid color resource.
		nameCardView.setCardBackgroundColor(getResources().getColor(color));
	}

	public void startRound() {
		clearPhraseLists();
		groupNameView.setVisibility(View.GONE);
		phraseView.setText(getResources().getString(R.string.letsbegin));
		resetHourglass();
		createTimer();
		updateActionButtons(timer.isPaused());
	}


	public void finishTurn() {
		if (isGameOver()) {
			getAdDispenser().showInterstitial();
			Toast.makeText(context, getResources()
					.getString(R.string.gameover), Toast.LENGTH_LONG).show();
			sortPlayersByScore();
			if (teamMode) {
				computeTeamTotals();
				determineWinner();
			}
			disableButtons();
			buildGameOverDialog().show();
		} else {
			turnCount++;
			showNextPlayer();
			startRound();
		}
	}

	public void restartRound() {
		clearPhraseLists();
		loadSounds();
		startRound();
	}

	private void clearPhraseLists() {
		correctPhrases.clear();
		skippedPhrases.clear();		
	}
	
	/**
	 * Creates a new timer based on the total game time. The countdown ticks
	 * once per hourglass frame after the first one.
	 */
	public void createTimer() {
		secondsLeft = gameSeconds - 1;
		// Ticks are spaced so the seven frames after the first span the whole turn: with 60
		// seconds and 8 frames, one tick every 60000 / 7 = 8572 ms (rounded up, so the seventh
		// interval ends the turn instead of ticking past the last frame).
		int timerTickMillis = (int) Math.ceil(gameSeconds * 1000 / (double) (hourglassFrames.length - 1));

		timer = new CountdownTimer(gameSeconds * 1000, timerTickMillis) {

			@Override
			public void onTick(long millisUntilFinished) {
				advanceHourglass();
				// The last frame marks the final stretch of the turn, so the looping tick is
				// swapped for the looping alarm, which onFinish stops.
				if (frameIndex == (hourglassFrames.length - 1)) {
					soundPool.stop(tickStreamId);
					alarmStreamId = soundPool.play(alarmSoundId, 1.f, 1.f, 0,
							-1, 1.01f);
				}
			}

			@Override
			public void onFinish() {
				soundPool.stop(alarmStreamId);
				soundPool.play(ringSoundId, 0.75f, 0.75f, 0, 0, 1.01f);
				stopSandAnimation();
				// Results are copied to the player only when time runs out, so a round restarted
				// from onResume drops the phrases marked so far.
				recordPhraseResults();
				finishTurn();
			}

		};
	}

	private void recordPhraseResults() {
		// Pass the marked phrases temporally during the player round. Only
		// after the timer is finished they are definitely added to the
		// stats
		for (int x = 0; x < correctPhrases.size(); x++) {
			currentPlayer.addCorrectPhrase(correctPhrases.get(x));
		}
		for (int y = 0; y < skippedPhrases.size(); y++) {
			currentPlayer.addSkippedPhrase(skippedPhrases.get(y));
		}
	}

	/**
	 * onClick method for the layout buttons
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_acierto: {
			if (timer != null) {
				// While the timer is paused this button only scores the phrase. The first press of
				// a round starts the countdown and only draws the first phrase.
				if (timer.isPaused()) {
					correctPhrases.add(currentPhrase.getText());
					soundPool.play(correctSoundId, 1.0f, 1.0f, 0, 0, 1.01f);
				} else {
					updateActionButtons(timer.isPaused());
					timer.start();
					// play() returns 0 while the stream cannot be started
					tickStreamId = soundPool.play(tickSoundId, 1.0f, 1.0f,
							0, -1, 1.01f);
					updateActionButtons(timer.isPaused());
					// Runs after the buttons are refreshed, so the fail limit can disable the skip
					// button again once the countdown is running.
					checkFailLimit();
					startHourglass();
					groupNameView.setVisibility(View.VISIBLE);
				}
			}
			nextPhrase();
			break;
		}

		case R.id.iv_saltar: {
			// Skips are kept only for this turn and reach the player's totals in
			// recordPhraseResults.
			skippedPhrases.add(currentPhrase.getText());
			soundPool.play(incorrectSoundId, 1.0f, 1.0f, 0, 0, 1.01f);
			checkFailLimit();
			nextPhrase();
			break;
		}
		default:
			break;
		}
	}

	private void checkFailLimit() {
		// The check uses equality, so the default maxFails of -1 never matches and skipping is
		// unlimited.
		if (skippedPhrases.size() == maxFails) disableSkipButton();
	}

	/**
	 * The SoundPool is released here, and onResume builds a new one through restartRound before
	 * any sound plays again.
	 */
	@Override
	protected void onPause() {
		// Release SoundPool resources
		if (soundPool != null) soundPool.release();
		// Cancel the running timer
		if (timer.isPaused()) timer.cancel();
		stopSandAnimation();
		super.onPause();
	}

	@Override
	protected void onResume() {
		// re-create the CountDownTimer & reload SoundPool
		restartRound();
		super.onResume();
	}

	public void updateActionButtons(boolean paused) {
		if (timer == null) {
			AppUtils.showErrorAndFinish(context);
		} else if (paused) {
			correctButton.setImageResource(R.drawable.tick);
			skipButton.setAlpha(1.0f);
			skipButton.setClickable(true);
		} else {
			correctButton.setImageResource(R.drawable.retos_siguiente);
			disableSkipButton();
		}
	}

	private void disableSkipButton() {
		skipButton.setAlpha(0.3f);
		skipButton.setClickable(false);
	}

	/**
	 * Loads the five game sounds into a new SoundPool on the music stream.
	 */
	public void loadSounds() {
		// Up to 20 streams at once on the music stream, with no quality setting.
		if (soundPool != null) soundPool.release();
		soundPool = new SoundPool(20,
				AudioManager.STREAM_MUSIC, 0);
		String tickSound = "audio/ticktack.ogg";
		String alarmSound = "audio/ticktack2.ogg";
		String ringSound = "audio/ringfin.ogg";
		String correctSound = "audio/correct.ogg";
		String incorrectSound = "audio/incorrect.ogg";

		// If any asset fails to open, the ids not yet assigned stay at -1.
		try {
			AssetFileDescriptor ticktack = getAssets().openFd(tickSound);
			AssetFileDescriptor ticktack2 = getAssets().openFd(alarmSound);
			AssetFileDescriptor ringfin = getAssets().openFd(ringSound);
			AssetFileDescriptor correct = getAssets().openFd(correctSound);
			AssetFileDescriptor incorrect = getAssets().openFd(incorrectSound);
			tickSoundId = soundPool.load(ticktack, 1);
			alarmSoundId = soundPool.load(ticktack2, 1);
			ringSoundId = soundPool.load(ringfin, 1);
			correctSoundId = soundPool.load(correct, 1);
			incorrectSoundId = soundPool
					.load(incorrect, 1);
			ticktack.close();
			ticktack2.close();
			ringfin.close();
			correct.close();
			incorrect.close();
		} catch (Exception e) {
			// the game goes on without the sounds that could not be loaded
		}
	}

	/**
	 * Loads active phrases.
	 * 
	 * @return an ArrayList containing the loaded active phrases.
	 */
	private ArrayList<NamedEntry> loadPhrases() {
		ArrayList<NamedEntry> phrases = new ArrayList<NamedEntry>();
		Cursor cursor = queryPhrases(dbHelper);

		if (cursor.moveToFirst()) {
			do {
				int id = cursor.getInt(cursor.getColumnIndex("_id"));
				String text = cursor.getString(cursor.getColumnIndex("frase"));
				int value = cursor.getInt(cursor
						.getColumnIndex("ID_GRUPO"));
				NamedEntry phrase = new NamedEntry(id, text, value);

				phrases.add(phrase);
			} while (cursor.moveToNext());
		}
		cursor.close();
		// Shuffling gives a new random order each time the deck is loaded or refilled.
		Collections.shuffle(phrases);
		return phrases;
	}

	private Cursor queryPhrases(GameDatabase dbHelper) {
		// The query returns only phrases that are active and belong to an active group.
		return dbHelper
				.getReadableDatabase()
				.rawQuery(
						"SELECT f.* FROM " + "frases"
								+ "Mimica" + " as f "
								+ "JOIN gruposFrasesMimica AS g ON "
								+ "f.ID_GRUPO" + " = g._id " + "WHERE g."
								+ "grupoActivo"
								+ " = 1 AND f." + "activo" + " = 1", null);
	}

	/**
	 * Gets a new random phrase from the Mimica "deck" and displays it in the
	 * TextView. If the deck is empty it will re-fill it and get a new phrase.
	 */
	private void nextPhrase() {
		// drawCard returns null once the deck is used up. The deck is then reloaded and drawn
		// again. With no active phrases this recursion never ends.
		NamedEntry phrase = cardPicker.drawCard();
		if (phrase != null) {
			// A copy is kept, so the entry held by the deck is left unchanged.
			currentPhrase = new NamedEntry(phrase);
			phraseView.setText(currentPhrase.getText());
			groupNameView.setText(getGroupName(currentPhrase.getValue()));
			// phraseMarked is never set in the code shown, so every drawn phrase is marked as
			// viewed.
			if (!phraseMarked) markPhraseViewed(currentPhrase.getId(), dbHelper);
		} else {
			phrases = loadPhrases();
			cardPicker = new CardPicker(phrases);
			nextPhrase();
		}
	}

	private String getGroupName(int id) {
		String name = "";
		for (int i = 0; i < groups.size(); i++) {
			if (groups.get(i).getId() == id) {
				name = groups.get(i).getName();
				// Setting i to the list size ends the loop at the first match. An unknown group id
				// gives an empty name.
				i = groups.size();
			}
		}
		return name;
	}

	/**
	 * Sets the "vista" field of the given phrase to 1 in the frasesMimica
	 * table.
	 * 
	 * @param phraseId
	 *            The id of the phrase which vista field needs to be changed to
	 *            1;
	 */
	private void markPhraseViewed(int phraseId, GameDatabase dbHelper) {
		ContentValues values = new ContentValues();
		values.put("vista", 1);
		dbHelper.getWritableDatabase().update("frases" + "Mimica",
				values, "_id = " + String.valueOf(phraseId), null);
	}

	/**
	 * Initialize the players list or players' teams list
	 */
	private void initPlayerLists() {
		if (teamMode) {
			blueTeam = new ArrayList<Player>();
			redTeam = new ArrayList<Player>();
		} else {
			players = new ArrayList<Player>();
		}
	}

	private void setupPlayers() {
		// A non-zero quick-game count creates generic players. Otherwise the saved players are
		// loaded.
		if (hasQuickGameCount()) {
			distributePlayers();
		} else {
			loadSavedPlayers();
		}
	}

	private boolean hasQuickGameCount() {
		return numPlayers != 0;
	}

	private void loadSavedPlayers() {
		ArrayList<JugadorV34> playersReady = JugadorV34
				.loadPlayersReady(context);
		for (int i = 0; i < playersReady.size(); i++) {
			JugadorV34 player = playersReady.get(i);
			if (!teamMode) {
				players.add(new Player(player));
			} else if (player.getTeam() == 1) {
				blueTeam.add(new Player(player));
			} else if (player.getTeam() == 2) {
				redTeam.add(new Player(player));
			} else {
				// a player without a team cannot play in team mode
				finish();
			}
		}
	}

	private void distributePlayers() {
		ArrayList<Player> players = generatePlayers();
		for (int x = 0; x < players.size(); x++) {
			Player player = players.get(x);
			final int team = player.getTeam();
			if (team == 0) {
				this.players.add(player);
			} else if (team == 1) {
				blueTeam.add(player);
			} else if (team == 2) {
				redTeam.add(player);
			}
		}
	}

	private ArrayList<Player> generatePlayers() {
		ArrayList<Player> players = new ArrayList<Player>();
		for (int x = 0; x < numPlayers; x++) {
			String name = getResources().getString(R.string.player)
					+ " "
					+ (x + 1);
			// The first avatars are used in order. After that one is picked at random, never the
			// last image, because nextInt excludes length - 1.
			int avatar = (x < AppUtils.challengeImages.length) ? x
					: new Random().nextInt(AppUtils.challengeImages.length - 1);
			// In team mode players alternate between teams, starting with red: players 1, 3, 5 are
			// red (2) and players 2, 4 are blue (1).
			int team = (teamMode) ? ((x % 2 == 0) ? 
					2 : 1) : 0;
			players.add(new Player(name, avatar, team));
		}
		return players;
	}

	/**
	 * Create the Iterators which will allow to access the players individually
	 * in a cyclic way.
	 */
	private void createIterators() {
		if (teamMode) {
			blueIterator = blueTeam.listIterator();
			redIterator = redTeam.listIterator();
		} else {
			playersIterator = players.listIterator();
		}
	}

	/**
	 * Each team plays as many times as the team with more players has. This
	 * method computes how many turns are expected and sets the corresponding
	 * value. Needed to know when the game is over.
	 */
	private void computeTotalTurns() {
		if (!teamMode) {
			// Outside team mode each player gets one turn.
			totalTurns = players.size();
		} else {
			if (redTeam.size() > blueTeam.size()) {
				// Teams take turns, so both sides play as many turns as the larger team: red 3,
				// blue 2 gives 6 turns, and blue's first player plays again.
				totalTurns = redTeam.size() * 2;
			} else {
				totalTurns = blueTeam.size() * 2;
			}
		}
	}

	/**
	 * Checks if the game is over
	 * 
	 * @return <code>true</code> if all the turns have finished, false otherwise
	 */
	private boolean isGameOver() {
		// turnCount goes up before each turn, so the game ends once the last turn has finished.
		// Zero players ends the game at once.
		return totalTurns == turnCount;
	}

	/**
	 * Disable all the buttons and set them to transparent color. Needed when
	 * the Mimica Game is over.
	 */
	private void disableButtons() {
		correctButton.setEnabled(false);
		correctButton.setImageResource(android.R.color.transparent);
		correctButton.setAlpha(0.3f);
		skipButton.setEnabled(false);
		skipButton.setImageResource(android.R.color.transparent);
		skipButton.setAlpha(0.3f);
	}

	/**
	 * Displays a sentence indicating the result: the winning team, a tie, or a
	 * plain game over text outside team mode. Only a winning team changes the
	 * text color.
	 * 
	 * @param winnerText
	 *            the TextView in the dialog that will display the message.
	 */
	private void showWinnerText(TextView winnerText) {
		int color = 0;
		String winner = getResources().getString(R.string.gameover);
		if (teamMode) {
			if (winnerTeam == 1) {
				winner = String.format(getResources().getString(
						R.string.x_team_wins),
						getResources().getString(R.string.blue));
				color = getResources().getColor(R.color.blue);
			} else if (winnerTeam == 2) {
				winner = String.format(getResources().getString(
						R.string.x_team_wins),
						getResources().getString(R.string.red));
				color = getResources().getColor(R.color.red);
			} else {
				winner = getResources().getString(R.string.empate);
			}
		}
		winnerText.setText(AppUtils.capitalize(winner));
		if (color != 0)
			winnerText.setTextColor(color);
	}

	/**
	 * Sets the text and its visibility in the results section for Teams mode.
	 * If the formatted resource cannot be loaded, the unformatted one is used.
	 * 
	 * @param teamsScore
	 *            the TextView located in the AlertDialog's layout that will
	 *            display this information
	 */
	@SuppressWarnings("deprecation")
	private void showTeamResults(TextView teamsScore) {
		if (teamMode) {
			teamsScore.setVisibility(View.VISIBLE);

			String teamsResultsFormatted;
			try {
				teamsResultsFormatted = getResources()
						.getString(R.string.mimica_teams_results);
			} catch (Exception e) {
				teamsResultsFormatted = getResources().getString(
						R.string.mimica_teams_results_noformat);
			}

			teamsScore.setText(Html.fromHtml(String.format(
					teamsResultsFormatted, blueScore, blueSkips, redScore,
					redSkips)));
		} else {
			teamsScore.setVisibility(View.GONE);
		}
	}

	private Dialog buildGameOverDialog() {
		Dialog rankingDialog = AppUtils.createTransparentDialog(context,
				R.layout.alertdialog_mimica_gameover);

		rankingDialog.setCancelable(false);
		ListView listView = (ListView) rankingDialog
				.findViewById(R.id.listview);
		TextView winnerText = (TextView) rankingDialog
				.findViewById(R.id.tv_ganador);
		TextView teamResults = (TextView) rankingDialog
				.findViewById(R.id.tv_puntuacion_teams);
		Button exit = (Button) rankingDialog.findViewById(R.id.bt_salir);

		showTeamResults(teamResults);
		showWinnerText(winnerText);

		MimicaRankingAdapter adapter = new MimicaRankingAdapter(context, 0, 0,
				players, winnerTeam, teamMode);
		listView.setAdapter(adapter);

		exit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		return rankingDialog;
	}

	/**
	 * Sorts the players list by number of correct phrases. In case of a tie the
	 * player with fewer skips goes first. Needed to display the "podium". In
	 * team mode both teams are first merged into the single players list, which
	 * is then sorted regardless of the team and shown by the
	 * {@link MimicaRankingAdapter}.
	 */
	private void sortPlayersByScore() {
		boolean sorted = false;
		if (teamMode) {
			players = new ArrayList<Player>();
			players.addAll(redTeam);
			players.addAll(blueTeam);
		}
		while (!sorted) {
			sorted = true;
			for (int x = 0; x < players.size() - 1; x++) {
				Player player1 = players.get(x);
				Player player2 = players.get(x + 1);

				if (player2.getCorrectCount() > player1.getCorrectCount()) {
					// Each adjacent pair out of order is moved up one place. Passes repeat until a
					// full pass makes no swap.
					players.add(x, players.remove(x + 1));
					sorted = false;
				} else if (player2.getCorrectCount() == player1
						.getCorrectCount()) {
					// On equal correct counts, fewer skips ranks higher. Full ties keep their
					// order.
					if (player2.getSkippedCount() < player1.getSkippedCount()) {
						players.add(x, players.remove(x + 1));
						sorted = false;
					}
				}
			}
		}
	}

	private void computeTeamTotals() {
		for (Player player : blueTeam) {
			blueScore += player.getCorrectCount();
			blueSkips += player.getSkippedCount();
		}

		for (Player player : redTeam) {
			redScore += player.getCorrectCount();
			redSkips += player.getSkippedCount();
		}
	}

	private void determineWinner() {
		if (teamMode) {
			if (blueScore > redScore) {
				winnerTeam = 1;
			} else if (redScore > blueScore) {
				winnerTeam = 2;
			} else {
				// Equal scores are decided by fewer skips. If skips are also equal, winnerTeam
				// stays 0 and a draw is shown.
				if (blueSkips < redSkips) {
					winnerTeam = 1;
				} else if (redSkips < blueSkips) {
					winnerTeam = 2;
				}
			}
		}
	}

	/**
	 * Loads the preferences corresponding to the Mimica game.
	 */
	private void loadSettings() {
		// Get current shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		// The setting is stored as a string of minutes, default 1, so "2" gives 120 seconds. Text
		// that is not a number throws NumberFormatException.
		gameSeconds = Integer.parseInt(prefs.getString(
				"prefsmimica_time", "1"))
				* 60; // minutes to seconds
		// -1 means there is no fail limit.
		maxFails = Integer.parseInt(prefs.getString("prefsmimica_fails",
				"-1"));
	}

	/**
	 * Displays a dialog telling the user how to activate the included tests.
	 */
	private void showNoTestsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle(R.string.no_tests_found);
		builder.setMessage(R.string.no_tests_found_message);
		builder.setPositiveButton(R.string.activate_tests,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context,
								CustomMimicaGrupos.class);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton(R.string.exit,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		builder.show();
	}

	/**
	 * Loads the next hourglass frame. Hourglass consists of 8 discrete frames,
	 * loaded from :0 to :7.
	 */
	private void advanceHourglass() {
		frameIndex++;
		// No bounds check is made. onTick must not run more times than there are frames left.
		hourglassView.setImageResource(hourglassFrames[frameIndex]);
	}

	/**
	 * Sets the first hourglass frame and hides the sand animation view.
	 */
	private void resetHourglass() {
		hourglassSandView.setVisibility(View.GONE);
		frameIndex = 0;
		hourglassView.setImageResource(hourglassFrames[frameIndex]);
	}

	/**
	 * Starts the hourglass rotation animation, loads the following frame and
	 * initializes the sand animation.
	 */
	private void startHourglass() {
		// setRotation exists only from API 11, so older devices skip the flip animation.
		if (AppUtils.isSdkAbove(11)) {
			hourglassView.setRotation(0.0f);
			Animation hourglassTurn = AnimationUtils.loadAnimation(this,
					R.anim.hourglass_rotation);
			hourglassTurn.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The view is rotated to 180 degrees when the flip ends, so the image stays
					// upside down after the animation ends.
					hourglassView.setRotation(180.0f);
					advanceHourglass();
					startSandAnimation();
				}
			});
			hourglassView.startAnimation(hourglassTurn);
		} else {
			advanceHourglass();
			startSandAnimation();
		}
	}

	/**
	 * Sets the sand animation ImageView to visible and starts the sand
	 * animation.
	 */
	private void startSandAnimation() {
		hourglassSandView.setVisibility(View.VISIBLE);
		sandAnimation = AnimationUtils.loadAnimation(this,
				R.anim.hourglass_sand);
		hourglassSandView.startAnimation(sandAnimation);
	}

	/**
	 * Clears the sand animation (if is initialized) from the view and sets
	 * the view as gone.
	 */
	private void stopSandAnimation() {
		if (sandAnimation != null && sandAnimation.isInitialized()) {
			hourglassSandView.clearAnimation();
		}
		hourglassSandView.setVisibility(View.GONE);
	}

	/**
	 * Inner class holding the information about each player
	 */
	public class Player {
		private int avatarIndex = 0;
		private String name;
		private ArrayList<String> correctPhrases;
		private ArrayList<String> skippedPhrases;
		private int team;

		public Player(JugadorV34 originalPlayer) {
			this.name = originalPlayer.getNombre();
			this.avatarIndex = originalPlayer.getPositionAvatar();
			correctPhrases = new ArrayList<String>();
			skippedPhrases = new ArrayList<String>();
			team = originalPlayer.getTeam();
		}

		public Player(String name, int avatar, int team) {
			this.name = name;
			this.avatarIndex = avatar;
			this.team = team;
			correctPhrases = new ArrayList<String>();
			skippedPhrases = new ArrayList<String>();
		}

		public int getAvatarResource() {
			// For saved players the avatar index must lie inside challengeImages.
			return AppUtils.challengeImages[avatarIndex];
		}

		public String getName() {
			return name;
		}

		public void addCorrectPhrase(String phrase) {
			correctPhrases.add(phrase);
		}

		public void addSkippedPhrase(String phrase) {
			skippedPhrases.add(phrase);
		}

		public int getCorrectCount() {
			return correctPhrases.size();
		}

		public int getSkippedCount() {
			return skippedPhrases.size();
		}

		public int getTeam() {
			return team;
		}

		public ArrayList<String> getCorrectPhrases() {
			return correctPhrases;
		}

		public ArrayList<String> getSkippedPhrases() {
			return skippedPhrases;
		}
	}
}
