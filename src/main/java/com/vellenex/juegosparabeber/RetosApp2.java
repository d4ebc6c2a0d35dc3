/*
 * Runs a turn-based points game on Android in which each player spins a roulette, stops it, and
 * receives a weighted random outcome: a reto (challenge), a duel, an event or a minigame. onCreate
 * reads preferences, builds the player list and fills the four item pools from the GameDao cursor,
 * and the first onResume starts the loop through nextTurn. From there control runs nextTurn →
 * nextPlayer → startRoulette, then the stop button → applySlotResult → a panel or dialog →
 * completeReto, showDuelEnd or a minigame ending, and back to nextTurn. Shared fields such as
 * currentPlayer, opponentPlayer, currentPoints, secondPoints, slotResult and lastType carry one
 * turn's state between these steps. The game ends when the leader reaches pointLimit and the
 * players decline to extend it.
 */
package com.vellenex.juegosparabeber;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.classes.PhraseRecord;
import com.vellenex.juegosparabeber.data.GameDao;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.AdUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class RetosApp2 extends BaseActivity implements OnClickListener, OnItemClickListener{

	/**
	 * Preferences store an index into this array rather than a weight. For example, the default
	 * string "3" for retos selects 55 and "1" selects 5.
	 */
	public static final int[] PERCENT_OPTIONS = {0,5,35,55};

	/**
	 * Players in turn order. turnIndex points into this list, and scores are changed on these same
	 * objects.
	 */
	ArrayList<JugadorV34> players = new ArrayList<JugadorV34>();
	/**
	 * The same player objects as players, re-sorted by refreshRanking. pickLeader and the trophy
	 * dialog treat index 0 as the leader.
	 */
	ArrayList<JugadorV34> rankedPlayers = new ArrayList<JugadorV34>();
	
	ListView rankingList;
	ImageButton trophyButton;
    PlayerListAdapter rankingAdapter;
	TextView maxPointsText;

	/**
	 * The "ListaJugRetos" preference file holds the prize text, the point limit (default 25), the
	 * quick-game flag and the quick-game player count.
	 */
	SharedPreferences rankingPrefs;
	SharedPreferences.Editor rankingEditor;
	String retosPrize;
	int pointLimit;
	boolean quickGame = true;

	/**
	 * Sum of the four category weights. It is the exclusive bound of the random draw made when the
	 * slot is stopped, so it must stay above zero.
	 */
	int totalWeight;
	int retosWeight = 55;
	int duelosWeight = 5;
	int eventosWeight = 35;
	int minijuegosWeight = 5;
	boolean twoRetos = true;
	boolean confirmRetos = true;
	boolean erotic = false;
	boolean customRetos = true;
	/**
	 * Filters loaded rows: a row whose Lugar is nonzero is kept only when Lugar equals this value.
	 * It is read from the "lugarJuego" intent extra, which defaults to 0.
	 */
	int placeId = -1;

	JugadorV34 currentPlayer;
	JugadorV34 opponentPlayer;

	ArrayList<JugadorV34> others;
	PlayerAdapter reboteAdapter;
	BettingAdapter bettingAdapter;

	RelativeLayout cardOneLayout;
	TextView cardOneText;
	RelativeLayout cardTwoLayout;
	TextView cardTwoText;
	CardView optionUpCard;
	CardView optionDownCard;

	ImageView discardOneButton;
	ImageView discardTwoButton;
	/**
	 * When true, nextTurn keeps the same currentPlayer and only spins again. This is how a
	 * discarded or skipped item gives the player a fresh draw instead of passing the turn.
	 */
	boolean discardPending = false;
	
	ArrayList<BaseItem> events;
	ArrayList<RetoItem> retos;
	ArrayList<DueloItem> duels;
	ArrayList<MinijuegoItem> minigames;
	Cursor cursor;
	GameDao database;
	/**
	 * Id of the item being discarded. It is kept in a field because the dialog callback reads it
	 * after discardReto returns.
	 */
	int retoId;

	RetoItem retoOne;
	RetoItem retoTwo;
	RetoItem currentReto = null;
	DueloItem currentDuel;
	MinijuegoItem currentMinigame;
	BaseItem currentEvent;

	ImageButton currentPointsButton;
	LinearLayout individualNoLayout;
	LinearLayout individualYesLayout;
	
	ImageView otherAvatar;
	TextView otherName;
	TextView otherPointsText;
	ImageButton otherPointsButton;
	ImageButton otherPrevButton;
	ImageButton otherNextButton;
	int otherIndex = 0;
	
	Dialog duelDialog;
	TextView duelCurrentPointsText;
	TextView duelOtherPointsText;
	ListView duelList;
	TextView duelNameTableOne;
	TextView duelNameTableTwo;
	Button duelStartButton;
	ArrayList<JugadorV34> bettors;
	/**
	 * Duel outcome for bets: 0 means the current player won and 1 means the opponent won.
	 * applyBets compares each bettor's bet index against it.
	 */
	int winnerSide = -1;
	
	Dialog subtractDialog;
	SubtractPointsAdapter subtractAdapter;
	
	Dialog reboteDialog;
	TextView reboteText;
	GridView reboteGrid;

	TextView eventText;

	int currentIndex;
	int targetIndex;
	
	Dialog coopDialog;
	Button coopNextButton;
	ImageView currentAvatar;
	TextView currentName;
	TextView currentPointsText;

	Dialog unfairDialog;
	ImageView senderAvatar;
	TextView senderName;
	ImageView receiverAvatar;
	TextView receiverName;
	TextView optionOneText;
	TextView optionTwoText;
	TextView optionThreeText;
	ImageButton optionOneButton;
	ImageButton optionTwoButton;
	ImageButton optionThreeButton;
	Button unfairContinueButton;
	ArrayList<JugadorV34> shuffledPlayers;
	ArrayList<UnfairItem> unfairItems;
	/**
	 * The three reels of the slot-style minigames. Each restarts itself every 25 ms until its
	 * button stops it.
	 */
	CountdownTimer senderTimer;
	CountdownTimer optionsTimer;
	CountdownTimer receiverTimer;
	JugadorV34 senderPlayer;
	JugadorV34 receiverPlayer;
	UnfairItem selectedItem;
	/**
	 * These flags start true so that onResume does not restart reels or the slot sound when no
	 * slot minigame is open. The minigame dialogs set them to false while the reels spin.
	 */
	boolean senderChosen = true;
	boolean optionChosen = true;
	boolean receiverChosen = true;
	// When set, the second player chosen in the slot minigame must be of the other sex
	boolean mixedCouples = false;
	
	Dialog winnerDialog;
	Context appContext;
	AppCompatButton removeAdsButton;
	
	SoundPool soundPool;
	int tickSound;
	int tickSound2;
	int prebipSound;
	int bipSound;
	int correctSound;
	int incorrectSound;
	int slotSound;
	int slotEndSound;
	int ringSound;
	int buttonSound;
	int tickStream;
	int tickStream2;
	/**
	 * Stream id of the looping slot sound. It is reassigned on every play so that applySlotResult
	 * and checkUnfairReady can stop the right stream.
	 */
	int slotStream = -5;
	
	int retosIcon = R.drawable.buttonretos2_retos1;
	int dueloIcon = R.drawable.buttonretos2_duelo;
	int eventoIcon = R.drawable.buttonretos2_evento;
	int minijuegoIcon = R.drawable.buttonretos2_minijuego;
	int greenIcon = R.drawable.buttonretos_verde;
	int yellowIcon = R.drawable.buttonretos_amarillo;
	int redIcon = R.drawable.buttonretos_rojo;
	int purpleIcon = R.drawable.buttonretos_lila;
	int coopIcon = R.drawable.buttonretos_coop;
	/**
	 * Interval between roulette label changes. rouletteType cycles 1 to 4, which are the same
	 * codes slotResult uses for reto, duel, event and minigame.
	 */
	int rouletteDelayMs = 150;
	int rouletteType = 1;
	
	/**
	 * Indexes into panels. They must match the order in which onCreate adds the layouts, because
	 * showPanel selects a panel by list position.
	 */
	final int PANEL_ROULETTE = 0;
	final int PANEL_PREVIA = 1;
	final int PANEL_INDIV = 2;
	final int PANEL_COOP = 3;
	final int PANEL_DUELO = 4;
	final int PANEL_EVENTO = 5;
	final int PANEL_MINIJUEGO = 6;
	final int MAX_COOP_POINTS = 9;
	ArrayList<LinearLayout> panels;
	LinearLayout stopRouletteLayout;
	LinearLayout nextEventLayout;
	LinearLayout previousRetosLayout;
	LinearLayout individualRetosLayout;
	LinearLayout coopRetosLayout;
	LinearLayout dueloLayout;
	LinearLayout minijuegoPlayLayout;
	ImageView slotStopButton;
	ImageView nextEventImage;
	LinearLayout coopYesLayout;
	LinearLayout coopNoLayout;
	LinearLayout dueloYesLayout;
	LinearLayout dueloNoLayout;
	TextView individualDrinkText;
	TextView dueloDrinkText;

	int playerCount = 0;
	ImageView playerAvatar;
	TextView playerNameText;
	TextView playerPointsText;
	
	/**
	 * Set by showWinner. It makes nextTurn show the winner again and lets the back button leave
	 * without asking.
	 */
	boolean gameOver = false;
	JugadorV34 winner = null;
	
	/**
	 * Guards the first onResume, which starts the game. Later resumes only restore sounds, the
	 * roulette and any open reels.
	 */
	boolean started = false;
	boolean roulettePlaying = false;
	CountDownTimer rouletteTimer;
	
	int leaderPoints = 0;
	int slotResult = 0;
    
    /**
     * Reset to -1 each turn, set to 0 for a reto and 1 for a duel. showReboteDialog reads it to
     * send a refused duel back into the duel dialog.
     */
    int lastType = -1;

    /**
     * Starts at -1 so the first nextPlayer call moves to index 0.
     */
    int turnIndex = -1;
    
    /**
     * Points that completeReto gives to the current player (currentPoints) and to opponentPlayer
     * (secondPoints). secondPoints is only applied when an opponent has been chosen.
     */
    int secondPoints = 0;
    int currentPoints = 0;

    /**
     * Incremented when the cat minigame is won and decremented when it is lost. nextTurn may then
     * trigger maybeThanks or maybeRevenge, each of which moves it back one step toward zero.
     */
    int revengeCount = 0;

	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.retos_app2);

        appContext = this;
        database = new GameDao(appContext);
        // Opens a cursor early. Each pool loader closes it and queries again before reading.
        cursor = database.queryFiltered(-1, -1, -1, -1, -1);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	twoRetos = prefs.getBoolean("prefretos_dosretos", true);
    	confirmRetos = prefs.getBoolean("prefretos_confreto", true);
    	// Parses each stored index and maps it through PERCENT_OPTIONS. With every default this
    	// gives 55, 5, 35 and 5, which sums to 100.
    	retosWeight = PERCENT_OPTIONS[Integer.parseInt(prefs.getString("prefretos_porcentaje_retos", "3"))];
    	duelosWeight = PERCENT_OPTIONS[Integer.parseInt(prefs.getString("prefretos_porcentaje_duelos", "1"))];
    	eventosWeight = PERCENT_OPTIONS[Integer.parseInt(prefs.getString("prefretos_porcentaje_eventos", "2"))];
    	minijuegosWeight = PERCENT_OPTIONS[Integer.parseInt(prefs.getString("prefretos_porcentaje_minijuegos", "1"))];
    	totalWeight = retosWeight + duelosWeight +eventosWeight + minijuegosWeight;
    	// A total of zero would make Random.nextInt(totalWeight) throw when the slot stops. In
    	// that case the defaults are restored, their indexes are written back, and a notice is
    	// shown whose answer is only tracked.
    	if (totalWeight == 0) {
    		retosWeight = 55;
    		duelosWeight = 5;
    		eventosWeight = 35;
    		minijuegosWeight = 5;
    		totalWeight = retosWeight + duelosWeight +eventosWeight + minijuegosWeight;
    		SharedPreferences.Editor editor = prefs.edit();
    		editor.putString("prefretos_porcentaje_retos", "3");
    		editor.putString("prefretos_porcentaje_duelos", "1");
    		editor.putString("prefretos_porcentaje_eventos", "2");
    		editor.putString("prefretos_porcentaje_minijuegos", "1");
    		editor.apply();
    		AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
    		builder.setTitle(R.string.aviso);
    		builder.setIcon(R.drawable.ic_action_warning);
    		builder.setMessage(R.string.dialog_crash);
    		builder.setPositiveButton(R.string.dialog_crash_si, new DialogInterface.OnClickListener() {
				
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				AppUtils.trackEvent(appContext, "RetosApp2", "DialogCrash", "Lo siento", null);
    				dialog.dismiss();
    			}
    		});
    		builder.setNegativeButton(R.string.dialog_crash_no, new DialogInterface.OnClickListener() {
				
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				AppUtils.trackEvent(appContext, "RetosApp2", "DialogCrash", "Que te jodan", null);
    				dialog.dismiss();
    			}
    		});
    		builder.show();
    	}
		
        // Mode 0 is private. The prize, the limit and the quick-game flag come from the ranking
        // file, not from the default preferences.
        rankingPrefs = getSharedPreferences("ListaJugRetos", 0);
        rankingEditor = rankingPrefs.edit();
        retosPrize = rankingPrefs.getString("retosPremio", "");
        pointLimit = rankingPrefs.getInt("limitePuntos", 25);
        quickGame = rankingPrefs.getBoolean("partidaRapida", true);
        
        customRetos = prefs.getBoolean("prefretos_custom", true);
        erotic = prefs.getBoolean("prefretos_eroticos", false);
        placeId = getIntent().getIntExtra("lugarJuego", 0);
        
		// With saved players, the turn order is shuffled and each player's points and turns are
		// zeroed and saved. The inner quick-game check is always true inside this branch.
		if (!quickGame) {
			players = JugadorV34.loadPlayersReady(appContext);
			Collections.shuffle(players);

			for (int i = 0; i < players.size(); i++) {
				players.get(i).setPuntosACero();
				players.get(i).setTurnosACero();
				if (!quickGame) {
					JugadorV34.saveJugador(appContext, players.get(i));
				}
			}
		} else {
			// Quick games create generic numbered players ("…1", "…2", and so on) with random
			// avatars. The count defaults to 4 and must not exceed the 25 shuffled avatar slots.
			playerCount = rankingPrefs.getInt("jugadoresPartidaRapida", 4);
			int numBase = AppUtils.challengeImages.length;
			// Avatar indices wrap around the available images
			Integer[] fillList = new Integer[25];
			// Each slot i holds i reduced below numBase. For example, with 10 images the slots
			// hold 0–9, 0–9 and then 0–4. After the shuffle, players can share an avatar when
			// there are fewer than 25 images.
			for (int i = 0; i < fillList.length; i++) {
				int index = i;
				while (index >= numBase) {
					index-= numBase;
				}
				fillList[i] = index;
			}
			List<Integer> imageList = new ArrayList<Integer>(Arrays.asList(fillList));
			Collections.shuffle(imageList);
			for (int i=0; i<playerCount; i++){
				JugadorV34 newPlayer = new JugadorV34(getResources().getString(R.string.appretos_jugador)+String.valueOf(i+1),imageList.get(i));
				players.add(newPlayer);
			}
		}

		// A separate list holding the same player objects, so sorting it never changes the turn
		// order.
		rankedPlayers = new ArrayList<JugadorV34>(players);
		
		trophyButton = (ImageButton) findViewById(R.id.retos_app_trofeo);
		trophyButton.setOnClickListener(this);
		maxPointsText = (TextView) findViewById(R.id.tv_maxpuntos);
		maxPointsText.setText(String.format("%s pts", String.valueOf(pointLimit)));
		
		rankingList = (ListView) findViewById(R.id.listview_ranking);
		rankingList.setOnItemClickListener(this);
        // The adapter starts on players. refreshRanking later hands it rankedPlayers.
        rankingAdapter = new PlayerListAdapter(this, players);
        rankingList.setAdapter(rankingAdapter);
        
        playerAvatar = (ImageView) findViewById(R.id.iv_avatarPlayer);
        playerNameText = (TextView) findViewById(R.id.tv_nombrePlayer);
        playerPointsText = (TextView) findViewById(R.id.tv_puntosPlayer);
        
		removeAdsButton = (AppCompatButton) findViewById(R.id.b_remove_ads);
		// The remove-ads button is shown only to non-premium users. refreshUiAccordingToPurchases
		// updates it after a purchase.
		removeAdsButton.setVisibility(AdUtils.isPremium(this) ? View.GONE : View.VISIBLE);
		removeAdsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialogPremium();
			}
		});
		if (AdUtils.isPremium(this)) {
			((LinearLayout)findViewById(R.id.ll_nombreypuntos)).setGravity(Gravity.CENTER_VERTICAL);
		}
        
		cardOneLayout = (RelativeLayout) findViewById(R.id.retos_btreto);
		cardTwoLayout = (RelativeLayout) findViewById(R.id.retos_btreto2);
		optionUpCard = (CardView) findViewById(R.id.cv_option_up);
		optionDownCard = (CardView) findViewById(R.id.cv_option_down);
        
        cardOneText = (TextView) findViewById(R.id.retos2_tv1_ruleta);
		cardTwoText = (TextView) findViewById(R.id.retos2_tv2_ruleta);
		
		cardOneLayout.setOnClickListener(this);
		cardTwoLayout.setOnClickListener(this);
		cardOneText.setOnClickListener(this);
		cardTwoText.setOnClickListener(this);
		
		// The reto cards are registered as listeners but kept unclickable until applySlotResult
		// offers a two-card choice.
		cardOneLayout.setClickable(false);
		cardTwoLayout.setClickable(false);
		cardOneText.setClickable(false);
		cardTwoText.setClickable(false);
		
		discardOneButton = (ImageView) findViewById(R.id.iv_descartar_reto1);
		discardTwoButton = (ImageView) findViewById(R.id.iv_descartar_reto2);
		discardOneButton.setOnClickListener(this);
		discardTwoButton.setOnClickListener(this);
		
		stopRouletteLayout = (LinearLayout) findViewById(R.id.retos2_detenerruleta);
		nextEventLayout = (LinearLayout) findViewById(R.id.retos2_eventosiguiente);
		previousRetosLayout = (LinearLayout) findViewById(R.id.retos2_retosprevia);
		individualRetosLayout = (LinearLayout) findViewById(R.id.retos2_retosindiv);
		coopRetosLayout = (LinearLayout) findViewById(R.id.retos2_retoscoop);
		dueloLayout = (LinearLayout) findViewById(R.id.retos2_duelo);
		individualDrinkText = (TextView) findViewById(R.id.retos_beboindiv);
		dueloDrinkText = (TextView) findViewById(R.id.retos_beboduelo);
		eventText = (TextView) findViewById(R.id.retosapp2_tv_evento);
		minijuegoPlayLayout = (LinearLayout) findViewById(R.id.retos2_minijuegojugar);
		minijuegoPlayLayout.setOnClickListener(this);
		
		slotStopButton =(ImageView) findViewById(R.id.retosapp2_ib_detentragaperras);
		slotStopButton.setOnClickListener(this);
		nextEventImage = (ImageView) findViewById(R.id.retosapp2_ib_eventosiguiente);
		nextEventImage.setOnClickListener(this);
		individualNoLayout = (LinearLayout) findViewById(R.id.retos2_retosindiv_no);
		individualNoLayout.setOnClickListener(this);
		individualYesLayout = (LinearLayout) findViewById(R.id.retos2_retosindiv_si);
		individualYesLayout.setOnClickListener(this);
		coopYesLayout = (LinearLayout) findViewById(R.id.retos2_retoscoop_si);
		coopYesLayout.setOnClickListener(this);
		dueloYesLayout = (LinearLayout) findViewById(R.id.retos2_duelo_si);
		dueloYesLayout.setOnClickListener(this);
		dueloNoLayout = (LinearLayout) findViewById(R.id.retos2_retosduelo_no);
		dueloNoLayout.setOnClickListener(this);
		coopNoLayout = (LinearLayout) findViewById(R.id.retos2_retoscoop_no);
		coopNoLayout.setOnClickListener(this);

		// Insertion order defines the PANEL_ constants: 0 roulette, 1 previa, 2 individual, 3
		// coop, 4 duel, 5 event, 6 minigame.
		panels = new ArrayList<LinearLayout>();
		panels.add(stopRouletteLayout);
		panels.add(previousRetosLayout);
		panels.add(individualRetosLayout);
		panels.add(coopRetosLayout);
		panels.add(dueloLayout);
		panels.add(nextEventLayout);
		panels.add(minijuegoPlayLayout);
		
		// Fills the four pools. Each database loader re-queries the shared cursor.
		initEvents();
		initRetos();
		initDuelos();
		initMinijuegos();
    }

	/**
	 * Resets per-turn state, advances to the next player unless a discard asked for a respin, and
	 * may trigger the cat reward or penalty. It then either ends or extends the game, or starts
	 * the roulette. Every turn-ending path in this class calls it.
	 */
	private void nextTurn() {
		updateDiscardButtons(true);

		if (!gameOver){
			// The ranking is refreshed first because both the cat checks and pickLeader read
			// rankedPlayers.
			refreshRanking();
			opponentPlayer = null;
			lastType = -1;
			
			// After a discard or skip, the same player spins again, so currentPlayer and turnIndex
			// stay unchanged.
			if (!discardPending) {
				currentPlayer = null;
				nextPlayer();
			}
			discardPending = false;
			
			if (revengeCount != 0) {
				// A positive count rewards the player who is currently last in the ranking; a
				// negative count punishes the current leader. Both only fire when that player is
				// the one whose turn starts, and even then with a 1 in 4 chance.
				if (revengeCount > 0 && currentPlayer.equals(rankedPlayers.get(rankedPlayers.size()-1))) {
					maybeThanks();
				} else if (revengeCount < 0 && currentPlayer.equals(rankedPlayers.get(0))) {
					maybeRevenge();
				}
			}
			
			currentDuel = null;
			currentMinigame = null;
			retoOne = null;
			retoTwo = null;
			showPanel(PANEL_ROULETTE);
			optionUpCard.setVisibility(View.GONE);
			optionDownCard.setVisibility(View.GONE);
			cardOneText.setTextSize(23f);
			cardTwoText.setTextSize(23f);
			cardTwoText.setText("");
			cardOneText.setText("");
			cardOneLayout.setBackgroundResource(0);
			optionUpCard.setVisibility(View.VISIBLE);
			winner = pickLeader();
			// Once the leader reaches the limit, limits below 80 are offered a 10-point extension.
			// For example, a limit of 25 becomes 35. At 80 or more the game ends directly.
			if (winner != null && pointLimit < EXTEND_LIMIT) {
				offerExtend();
			} else if (winner != null && pointLimit >= EXTEND_LIMIT){
				showWinner();
			} else {
				startRoulette();
			}

		} else {
			showWinner();
		}
	}

	/**
	 * Moves turnIndex forward with wraparound and shows the new player in the header. With 4
	 * players, index 3 wraps to 0, and that wrap is where the interstitial ad is requested, so it
	 * happens once per full round.
	 */
	private void nextPlayer() {
		if (turnIndex == players.size() - 1) {
			turnIndex = 0;
			if (getAdDispenser() != null) {
				getAdDispenser().showInterstitial();
			}
		} else {
			turnIndex++;
		}
		currentPlayer = players.get(turnIndex);
		playerAvatar.setImageResource(currentPlayer.getAvatarID());
		playerNameText.setText(String.format(getResources().getString(R.string.X_your_turn),currentPlayer.getNombre()));
		playerPointsText.setText(String.format("%s pts", currentPlayer.getPuntos()));
	}
	

    @Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.retos_btreto:
		case R.id.retos2_tv1_ruleta:
			// The card that was not picked goes back into the retos pool so it can come up in a
			// later turn.
			retos.add(retoTwo);
			cardOneText.setClickable(false);
			cardTwoText.setClickable(false);
			cardOneLayout.setClickable(false);
			cardTwoLayout.setClickable(false);
			currentReto = retoOne;
			optionDownCard.setVisibility(View.GONE);
			cardOneText.setText(retoOne.getText());
			cardOneText.setTextSize(17f);
			// Type 4 is the cooperative reto and gets the coop panel. Types 0–3 use the individual
			// panel.
			if (retoOne.getType() == 4) {
				showPanel(PANEL_COOP);
			} else {
				showPanel(PANEL_INDIV);
			}
			// The label shows the type plus one, so a type 2 reto reads "… 3".
			individualDrinkText.setText(String.format(Locale.getDefault(),"%s %d", getResources().getString(R.string.retosapp_bebo), currentReto.getType()+1));			
			currentPoints = currentReto.getPoints();
			// Only type 3 carries second points (-3, set in loadRetos). These are given to the
			// player picked in the subtract dialog.
			if (currentReto.getType() == 3) {			
				secondPoints = currentReto.getSecondPoints();
			}
			updateDiscardButtons(false);
			break;
		case R.id.retos_btreto2:
		case R.id.retos2_tv2_ruleta:
			retos.add(retoOne);
			cardOneText.setClickable(false);
			cardTwoText.setClickable(false);
			cardOneLayout.setClickable(false);
			cardTwoLayout.setClickable(false);
			currentReto = retoTwo;
			optionUpCard.setVisibility(View.GONE);
			cardTwoText.setText(retoTwo.getText());
			cardTwoText.setTextSize(17f);
			if (retoTwo.getType() == 4) {
				showPanel(PANEL_COOP);
			} else {
				showPanel(PANEL_INDIV);
			}
			individualDrinkText.setText(String.format(Locale.getDefault(),"%s %d", getResources().getString(R.string.retosapp_bebo), currentReto.getType()+1));
			currentPoints = currentReto.getPoints();
			if (currentReto.getType() == 3) {
				secondPoints = currentReto.getSecondPoints();
			}
			updateDiscardButtons(false);
			break;
		case R.id.retos2_retosindiv_si:
			// A type 3 reto needs a target player before the points are applied.
			if (currentReto.getType() == 3) {			
				showSubtractDialog();
			} else {			
				completeReto();
			}
			break;
		case R.id.retos2_retoscoop_no:
		case R.id.retos2_retosduelo_no:
		// Refusing in any panel opens the rebote dialog, which can pass the item to another
		// player.
		case R.id.retos2_retosindiv_no:
			showReboteDialog();
			break;
		case R.id.retos2_retoscoop_si:
			showCoopDialog();
			break;
		case R.id.retos2_duelo_si:
			showDuelDialog();
			break;
		case R.id.retosapp2_ib_eventosiguiente:
			nextTurn();
			break;
		case R.id.retos_app_trofeo:
			showTrophyDialog();
			break;
		case R.id.retos2_minijuegojugar:
			// Minigames are identified by comparing their text with the same localized strings
			// initMinijuegos used to create them.
			if (currentMinigame.getText().equals(getResources().getString(R.string.retosapp_minijuego_gatito))) {
				showCatMinigame();
			} else 	if (currentMinigame.getText().equals(getResources().getString(R.string.retosapp_minijuego_patata))) {
				showPotatoMinigame();
			} else if (currentMinigame.getText().equals(getResources().getString(R.string.retosapp_minijuego_ruleta))) {
				showUnfairDialog();
			} else if (currentMinigame.getText().equals(getResources().getString(R.string.retosapp_minijuego_tragaperras))) {
				if (!quickGame) {
					boolean male = false;
					boolean female = false;
					int counter = 0;
					// Scans saved players until both sexes are seen. 'F' counts as female and any
					// other value as male. The mixed-couple question is only asked when both are
					// present.
					while (counter < players.size() && (!male || !female)) {
						if (players.get(counter).getSexo() == 'F') {
							female = true;
						} else {
							male = true;
						}
						counter++;
					}
					if (!male || !female) {
						mixedCouples = false;
						showCachondaDialog();
					} else {
						AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
						dlg.setTitle(R.string.aviso);
						dlg.setMessage(R.string.retosapp_dialogprecachondamensaje);
						// The positive answer keeps pairing unrestricted; the negative answer sets
						// mixedCouples, so the second reel to stop must pick the other sex.
						dlg.setPositiveButton(R.string.retosapp_dialogprecachondasi, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mixedCouples = false;
								dialog.dismiss();
								showCachondaDialog();
							}
						});
						dlg.setNegativeButton(R.string.retosapp_dialogprecachondano, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mixedCouples = true;
								dialog.dismiss();
								showCachondaDialog();
							}
						});
						dlg.show();
					}
				} else {
					mixedCouples = false;
					showCachondaDialog();
				}
			}
			break;
		case R.id.retosapp2_ib_detentragaperras:
			// Stopping the slot ends the spin and picks the category at random; the label showing
			// when the roulette stops does not decide the result.
			roulettePlaying = false;
			rouletteTimer.cancel();
			soundPool.play(slotEndSound, 0.15f, 0.15f, 0, 0, 1.01f);
			// With the default weights 55/5/35/5, luck is 0–99: 0–54 gives a reto, 55–59 a duel,
			// 60–94 an event and 95–99 a minigame.
			int luck = new Random(System.currentTimeMillis()).nextInt(totalWeight);
			if (luck < retosWeight) {
				slotResult = 1;
			} else if (luck >= retosWeight && luck < retosWeight + duelosWeight) {
				slotResult = 2;
			} else if (luck >= retosWeight + duelosWeight && luck < retosWeight + duelosWeight + eventosWeight) {
				slotResult = 3;
			} else if (luck >= retosWeight + duelosWeight + eventosWeight && luck < totalWeight) {
				slotResult = 4;
			} else {
				slotResult = 3;
			}
			applySlotResult();
			break;
		case R.id.iv_descartar_reto1:
		case R.id.iv_descartar_reto2:
			discardReto();
			break;
		}
	}

	/**
	 * Takes the next item from the pool chosen by slotResult and shows the matching panel and
	 * card. It rebuilds an exhausted pool and calls itself again, falling back to a minigame when
	 * a rebuilt pool is still too small.
	 */
	public void applySlotResult() {
		try {
			// Stops the looping slot sound. Any exception from the stop call is ignored.
			soundPool.stop(slotStream);
		} catch (Exception e){}
		int idx;
		switch(slotResult) {
		case 1:
			currentReto = null;
			retoOne = null;
			retoTwo = null;
			lastType = 0;
			// Two retos are needed to offer the two-card choice. When fewer remain, the pool is
			// rebuilt from the database and the outcome is applied again, as a minigame if the
			// rebuilt pool is still too small.
			if (retos.size() < 2) {
				retos = null;
				initRetos();
				if (retos.size() < 2) {
					slotResult = 4;
				}
				// This recursion ends because a minigame pool always holds at least three entries
				// once initMinijuegos has refilled it.
				applySlotResult();
			} else {
				// In two-card mode, both retos are removed from the pool and shown as clickable
				// cards with their title and points. onClick then puts the unchosen one back.
				if (twoRetos == true) {
					showPanel(PANEL_PREVIA);
					Collections.shuffle(retos);
					retoOne = retos.remove(0);
					retoTwo = null;
					// Prefer a second reto of a different type than the first one
					boolean seekOne = true;
					idx = 0;
					while (seekOne && idx<retos.size()) {
						retoTwo = retos.get(idx);
						if (retoTwo.getType() != retoOne.getType()) {
							retoTwo = retos.remove(idx);
							seekOne = false;
						}
						idx++;
					}
					// If every remaining reto has the same type as the first, the first remaining
					// one is taken as the second card anyway.
					if (seekOne == true) {
						retoTwo = retos.remove(0);
					}
					StringBuilder builderOne = new StringBuilder();
					// Card footer text, for example "4pts" for a type 1 reto, or "6pts, -3pts" for
					// type 3, which also shows the penalty given to another player.
					builderOne.append(String.format("%s%s", String.valueOf(retoOne.getPoints()),"pts"));
					if (retoOne.getType() == 3) {
						builderOne.append(String.format("%s%s%s",", ", String.valueOf(retoOne.getSecondPoints()),"pts"));
					}
					StringBuilder builderTwo = new StringBuilder();
					builderTwo.append(String.format("%s%s", String.valueOf(retoTwo.getPoints()),"pts"));
					if (retoTwo.getType() == 3) {
						builderTwo.append(String.format("%s%s%s",", ", String.valueOf(retoTwo.getSecondPoints()),"pts"));
					}
					cardOneLayout.setBackgroundResource(retoOne.getBackground());
					cardOneText.setClickable(true);
					cardOneLayout.setClickable(true);
					cardOneText.setText(String.format("%s%n%s",retoOne.getTitle(), builderOne));
					cardTwoLayout.setBackgroundResource(retoTwo.getBackground());
					cardTwoText.setClickable(true);
					cardTwoLayout.setClickable(true);
					cardTwoText.setText(String.format("%s%n%s",retoTwo.getTitle(), builderTwo));
					optionDownCard.setVisibility(View.VISIBLE);
				} else {
					currentReto = retos.remove(0);
					cardOneText.setText(String.format("%s%n%n%s",currentReto.getTitle(), currentReto.getText()));
					cardOneText.setTextSize(17f);
					cardOneLayout.setBackgroundResource(currentReto.background);
					if (currentReto.getType() == 4) {
						showPanel(PANEL_COOP);
					} else {
						showPanel(PANEL_INDIV);
					}
					individualDrinkText.setText(String.format(Locale.getDefault(),"%s %d", getResources().getString(R.string.retosapp_bebo), currentReto.getType()+1));
					currentPoints = currentReto.getPoints();
					if (currentReto.getType() == 3) {
						secondPoints = currentReto.getSecondPoints();
					}
					updateDiscardButtons(false);
				}
			}
			break;
		case 2:
			// An empty duel pool is reloaded from the database. If still empty, the draw becomes a
			// minigame.
			if (duels.size() == 0) {
				initDuelos();
				if (duels.size() == 0) {
					slotResult = 4;
				}
				applySlotResult();
			} else {
				currentDuel = duels.remove(0);
				// lastType 1 lets a refused duel be passed to another player through the duel
				// dialog rather than completeReto.
				lastType = 1;
				showPanel(PANEL_DUELO);
				cardOneLayout.setBackgroundResource(dueloIcon);
				cardOneText.setTextSize(17f);
				cardOneText.setText(String.format("%s%n%n%s", currentDuel.getTitle(), currentDuel.getText()));
				updateDiscardButtons(false);
			}
			break;
		case 3:
			// Events are handled like duels: an empty pool is reloaded and the outcome falls back
			// to a minigame. The event panel only offers the next-turn button.
			if (events.size() == 0) {
				initEvents();
				if (events.size() == 0) {
					slotResult = 4;
				}
				applySlotResult();
			} else {
				showPanel(PANEL_EVENTO);
				cardOneLayout.setBackgroundResource(eventoIcon);
				cardOneText.setTextSize(17f);
				currentEvent = events.remove(0);
				cardOneText.setText(String.format("%s%s%s", currentEvent.getTitle(),"\n\n", currentEvent.getText()));
				updateDiscardButtons(false);
			}
			break;
		case 4:
			// initMinijuegos always adds three or four entries, so the recursive call here always
			// finds a minigame.
			if (minigames.size() == 0) {
				initMinijuegos();
				applySlotResult();
			} else {
				currentMinigame = minigames.remove(0);
				showPanel(PANEL_MINIJUEGO);
				cardOneLayout.setBackgroundResource(minijuegoIcon);
				cardOneText.setTextSize(17f);
				cardOneText.setText(String.format("%s%n%n%s", currentMinigame.getTitle(), currentMinigame.getText()));
				updateDiscardButtons(false);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows exactly the panel whose list index equals panelId and hides the rest.
	 */
	private void showPanel(int panelId) {
		for (int i=0; i<panels.size(); i++) {
			if (i == panelId) {
				panels.get(i).setVisibility(View.VISIBLE);
			} else {
				panels.get(i).setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Appends every usable reto row to retos. A row is kept when Disponible is 1, Tipo is 0–4,
	 * Erotica is 0 (or 1 with erotic play on), Lugar is 0 or placeId, and Custom is 0 (or 1 with
	 * custom retos on). The type then fixes the points and card colour.
	 */
	private void loadRetos() {
		if (cursor != null) {
			cursor.close();
		}
		cursor = database.queryFiltered(-1, -1, -1, -1, -1);
		// Placing the cursor before the first row lets the moveToNext loop visit every row,
		// including the first.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("Disponible")) == 1) {
				int type = cursor.getInt(cursor.getColumnIndex("Tipo"));
				if (type < 0 || type > 4) {
					continue;
				}
				int eroticValue = cursor.getInt(cursor.getColumnIndex("Erotica"));
				if (eroticValue != 0 && (eroticValue != 1 || erotic == false)) {
					continue;
				}
				int placeValue = cursor.getInt(cursor.getColumnIndex("Lugar"));
				if (placeValue != 0 && placeValue != placeId) {
					continue;
				}
				int customValue = cursor.getInt(cursor.getColumnIndex("Custom"));
				if (customValue != 0 && (customValue != 1 || customRetos == false)) {
					continue;
				}
				// The phrase text gets the suffix that GameDao builds for this type.
				String text = cursor.getString(cursor.getColumnIndex("Frase")) + database.getPointsSuffix(appContext, type, true);
				int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
				int string = 0;
				int points = 0;
				int secondPoints = 0;
				int background = 0;
				// Type table: 0 gives 2 points (green), 1 gives 4 (yellow), 2 gives 6 (red), 3
				// gives 6 plus -3 for a chosen other player (purple), and 4 gives 9 points to
				// split in the coop dialog.
				switch (type) {
				case 0:
					string = R.string.retos2_reto1;
					points = 2;
					background = greenIcon;
					break;
				case 1:
					string = R.string.retos2_reto2;
					points = 4;
					background = yellowIcon;
					break;
				case 2:
					string = R.string.retos2_reto3;
					points = 6;
					background = redIcon;
					break;
				case 3:
					string = R.string.retos2_reto4;
					points = 6;
					secondPoints = -3;
					background = purpleIcon;
					break;
				case 4:
					string = R.string.retos2_reto5;
					points = 9;
					background = coopIcon;
					break;
				}
				retos.add(new RetoItem(string, text, points, secondPoints, type, background, customValue, id));
			}
		}
		cursor.moveToFirst();
	}

	/**
	 * Always starts from a new list, so rebuilding the pool drops anything left in the old one.
	 */
	private void initRetos() {
		retos = new ArrayList<RetoItem>();
		loadRetos();
		Collections.shuffle(retos);
	}
	
	/**
	 * Builds the event pool from Tipo 5 rows that are available and pass the custom filter. Unlike
	 * retos, events have no erotic filter.
	 */
	private void initEvents() {
		events = new ArrayList<BaseItem>();
		if (cursor != null) {
			cursor.close();
		}
		cursor = database.queryFiltered(-1, -1, -1, -1, -1);
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			int type = cursor.getInt(cursor.getColumnIndex("Tipo"));
			if (type != 5 || cursor.getInt(cursor.getColumnIndex("Disponible")) != 1) {
				continue;
			}
			int customValue = cursor.getInt(cursor.getColumnIndex("Custom"));
			if (customValue != 0 && (customValue != 1 || customRetos == false)) {
				continue;
			}
			int placeValue = cursor.getInt(cursor.getColumnIndex("Lugar"));
			String text;
			int string;
			int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
			// Events with Lugar 0 are kept for every place. Other events are kept only when Lugar
			// equals placeId.
			switch(placeValue) {
			case 0:
				text = cursor.getString(cursor.getColumnIndex("Frase")) + database.getPointsSuffix(appContext, type, true);
				string = R.string.retos2_evento;
				events.add(new BaseItem(string, text, customValue, 5, id));
				break;
			default:
				if (placeId == placeValue) {
					text = cursor.getString(cursor.getColumnIndex("Frase")) + database.getPointsSuffix(appContext, type, true);
					string = R.string.retos2_evento;
					events.add(new BaseItem(string, text, customValue, 5, id));
				}
				break;
			}
		}
		cursor.moveToFirst();
		Collections.shuffle(events);
	}
	
	/**
	 * Builds the duel pool from available Tipo 6 rows that pass the custom and erotic filters.
	 * Every duel is worth a fixed 3 points and there is no place filter.
	 */
	private void initDuelos() {
		duels = new ArrayList<DueloItem>();
		if (cursor != null) {
			cursor.close();
		}
		cursor = database.queryFiltered(-1, -1, -1, -1, -1);
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			if (cursor.getInt(cursor.getColumnIndex("Disponible")) == 1) {
				int type = cursor.getInt(cursor.getColumnIndex("Tipo"));
				if (type == 6) {
					int customValue = cursor.getInt(cursor.getColumnIndex("Custom"));
					if (customValue != 0 && (customValue != 1 || customRetos == false)) {
						continue;
					}
					int eroticValue = cursor.getInt(cursor.getColumnIndex("Erotica"));
					if (eroticValue != 0 && (eroticValue != 1 || erotic == false)) {
						continue;
					}
					String text = cursor.getString(cursor.getColumnIndex("Frase")) + database.getPointsSuffix(appContext, type, true);
					int id = (int) cursor.getLong(cursor.getColumnIndex("_id"));
					int string = R.string.retos2_duelo;
					int points = 3;
					duels.add(new DueloItem(string, text, points, customValue, 6, id));
				}
			}
		}
		cursor.moveToFirst();
		Collections.shuffle(duels);
		
	}

	/**
	 * The three standard minigames are always present. The slot-machine pairing game is added only
	 * when erotic play is enabled. Their texts are what onClick compares to pick a game.
	 */
	private void initMinijuegos() {
		minigames = new ArrayList<MinijuegoItem>();
		minigames.add(new MinijuegoItem(R.string.retos2_minijuego, getResources().getString(R.string.retosapp_minijuego_gatito)));
		minigames.add(new MinijuegoItem(R.string.retos2_minijuego, getResources().getString(R.string.retosapp_minijuego_patata)));
		minigames.add(new MinijuegoItem(R.string.retos2_minijuego, getResources().getString(R.string.retosapp_minijuego_ruleta)));
		if (erotic) {
			minigames.add(new MinijuegoItem(R.string.retos2_minijuego, getResources().getString(R.string.retosapp_minijuego_tragaperras)));
		}
		Collections.shuffle(minigames);
	}

	/**
	 * Lets players raise or lower the point limit. A new value is accepted only if it is above the
	 * current leader's points.
	 */
	private void showTrophyDialog(){
		final Dialog dialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_retos_trofeo);
		final EditText maxPointsInput = (EditText) dialog.findViewById(R.id.et_appretos_maxpuntos);
		maxPointsInput.setText(String.valueOf(pointLimit));
		TextView goalText = (TextView) dialog.findViewById(R.id.tv_trofeo_meta);
		final TextView prizeText = (TextView) dialog.findViewById(R.id.tv_apptrofeo_premio);
		final Button cancelButton = (Button) dialog.findViewById(R.id.retos_apptrofeo_cancelar);
		final Button saveButton = (Button) dialog.findViewById(R.id.retos_apptrofeo_guardar);
		prizeText.setText(retosPrize);

		// The leader is rankedPlayers index 0. With 30 points, the hint reads "…31-99 pts" and the
		// smallest accepted value is 31.
		leaderPoints = rankedPlayers.get(0).getPuntosInt();
		if (leaderPoints < 99) {
			goalText.setText(String.format("%s%s%s", getResources().getString(R.string.appretos_dialog_changegoal), String.valueOf(leaderPoints +1),"-99 pts)"));
		} else {
			goalText.setText(R.string.appretos_dialog_maxgoal);
		}

		maxPointsInput.setOnClickListener(new OnClickListener() {				
			@Override
			public void onClick(View v) {
                maxPointsInput.setText("");
			}
		});

		cancelButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
			
		saveButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// An empty or too-low value shows a toast with the minimum (leader points plus
				// one) and keeps the dialog open.
				if (!maxPointsInput.getText().toString().trim().equals("") && Integer.parseInt(maxPointsInput.getText().toString()) > leaderPoints){
					rankingEditor.putInt("limitePuntos", Integer.parseInt(maxPointsInput.getText().toString()));
					// The limit is committed and then read back, so the field and the stored value
					// match.
					rankingEditor.commit();
					pointLimit = rankingPrefs.getInt("limitePuntos", 25);
					maxPointsText.setText(String.format("%s pts", String.valueOf(pointLimit)));
					dialog.dismiss();
				}else{
                    Toast.makeText(RetosApp2.this, String.format("%s%s", getResources().getString(R.string.appretos_toast_minimoplayers), String.valueOf(leaderPoints + 1)), Toast.LENGTH_SHORT).show();
				}
			}
		});			
		dialog.show();
	}
	
	/**
	 * Lets a player refuse the current reto or duel. They either pick another player to take it
	 * over, or exit, which ends the turn. In saved games the refuser's rejected count is increased
	 * and saved on both paths.
	 */
	private void showReboteDialog(){
		reboteDialog = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_retosapp2_rebote);
		reboteGrid = (GridView) reboteDialog.findViewById(R.id.retosapp_gv_rebote);
		ImageView exitButton = (ImageView) reboteDialog.findViewById(R.id.series_ayuda_ibsalir);

		others = new ArrayList<JugadorV34>();
		for (int i=0; i<players.size(); i++){
			JugadorV34 temp = players.get(i);
			if (!temp.equals(currentPlayer)){
				others.add(temp);
			}
		}

		reboteAdapter = new PlayerAdapter(appContext, others);
		reboteGrid.setAdapter(reboteAdapter);

		reboteGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!quickGame) {
					currentPlayer.sumarRetosRechazados();
					JugadorV34.saveJugador(appContext, currentPlayer);
				}

				// Only currentPlayer is replaced; turnIndex stays the same, so nextPlayer still
				// continues from the original player's seat.
				currentPlayer = reboteAdapter.getPlayer(position);
				
				// Duels go back to the duel dialog. Otherwise the reto type decides between the
				// subtract dialog (type 3), the coop dialog (type 4) and direct completion.
				if (lastType == 1) {
					showDuelDialog();
				} else if (currentReto.getType() == 3) {
					showSubtractDialog();
				} else if (currentReto.getType() == 4) {
					showCoopDialog();
				} else {
					completeReto();
				}			

				reboteDialog.dismiss();
			}			
		});

		exitButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!quickGame) {
					currentPlayer.sumarRetosRechazados();
					JugadorV34.saveJugador(appContext, currentPlayer);
				}
				reboteDialog.dismiss();
				nextTurn();
			}
		});

		reboteDialog.show();
	}
	
	/**
	 * Lets the current player pick a partner and split the 9 coop points. The split starts at 4
	 * for the current player and 5 for the partner, and the chosen partner becomes opponentPlayer
	 * for completeReto.
	 */
	private void showCoopDialog(){
		coopDialog = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_retosapp2_coop);

		currentAvatar = (ImageView) coopDialog.findViewById(R.id.retos_coop_ivcurrentavatar);
		currentName = (TextView) coopDialog.findViewById(R.id.retos_coop_tvcurrentname);
		currentPointsText = (TextView) coopDialog.findViewById(R.id.retos_coop_tvcurrentpuntos);
		currentPointsButton = (ImageButton) coopDialog.findViewById(R.id.retos_coop_ibcurrentpuntos);
		otherAvatar = (ImageView) coopDialog.findViewById(R.id.retos_coop_ivotheravatar);
		otherName = (TextView) coopDialog.findViewById(R.id.retos_coop_tvothername);
		otherPointsText = (TextView) coopDialog.findViewById(R.id.retos_coop_tvotherpuntos);
		otherPointsButton = (ImageButton) coopDialog.findViewById(R.id.retos_coop_ibotherpuntos);
		otherPrevButton = (ImageButton) coopDialog.findViewById(R.id.retos_coop_ibotherprev);
		otherNextButton = (ImageButton) coopDialog.findViewById(R.id.retos_coop_ibothernext);	
		coopNextButton = (Button) coopDialog.findViewById(R.id.retos_coop_siguiente);

		otherPrevButton.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.flechaizq));
		otherNextButton.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.flechader));

		others = new ArrayList<JugadorV34>();
		for (int i=0; i<players.size(); i++){
			JugadorV34 temp = players.get(i);
			if (!temp.equals(currentPlayer)){
				others.add(temp);
			}
		}	

		currentPoints = 4;
		secondPoints = 5;
		currentPointsText.setText(String.valueOf(currentPoints));
		otherPointsText.setText(String.valueOf(secondPoints));

		// The partner carousel starts at the first other player and wraps in both directions.
		otherIndex = 0;
		otherAvatar.setImageResource(others.get(otherIndex).getAvatarID());
		otherName.setText(others.get(otherIndex).getNombre());

		currentAvatar.setImageResource(currentPlayer.getAvatarID());
		currentName.setText(currentPlayer.getNombre());

		otherPrevButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (otherIndex==0) {
					otherIndex = others.size()-1;
				} else {
					otherIndex--;
				}
				otherAvatar.setImageResource(others.get(otherIndex).getAvatarID());
				otherName.setText(others.get(otherIndex).getNombre());				
			}			
		});

		otherNextButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (otherIndex==others.size()-1) {
					otherIndex = 0;
				} else {
					otherIndex++;
				}
				otherAvatar.setImageResource(others.get(otherIndex).getAvatarID());
				otherName.setText(others.get(otherIndex).getNombre());

			}			
		});

		currentPointsButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Each tap moves one point between the two sides, so the sum stays 9 and each side
				// stays between 0 and 9. For example, five taps from 4/5 give 9/0.
				if (currentPoints < 9) {
					currentPoints += 1;
					secondPoints -= 1;
					currentPointsText.setText(String.valueOf(currentPoints));
					otherPointsText.setText(String.valueOf(secondPoints));
				}
			}		
		});

		otherPointsButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v){
				if (secondPoints < 9) {
					secondPoints += 1;
					currentPoints -= 1;
					currentPointsText.setText(String.valueOf(currentPoints));
					otherPointsText.setText(String.valueOf(secondPoints));				
				}
			}			
		});

		coopNextButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				for (int i=0; i<players.size(); i++) {
					JugadorV34 temp = players.get(i);
					// Finds the selected partner in players using equals and stores that object as
					// opponentPlayer.
					if (temp.equals(others.get(otherIndex))) {
						opponentPlayer = temp;
					}
				}			
				coopDialog.dismiss();
				completeReto();
			}			
		});

		coopDialog.show();

	}

	/**
	 * Sets up a duel: choose an opponent with the carousel, let the remaining players bet on
	 * either side, then start the duel. The layout reuses the coop view ids for the avatars and
	 * arrows.
	 */
	private void showDuelDialog(){
		duelDialog = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_retosapp2_duelo);

		duelStartButton = (Button) duelDialog.findViewById(R.id.retos_duelo_btempezar);
		duelCurrentPointsText = (TextView) duelDialog.findViewById(R.id.retos_duelo_tvcurrentpuntos);
		duelList = (ListView) duelDialog.findViewById(R.id.retos_duelo_lv);
		currentAvatar = (ImageView) duelDialog.findViewById(R.id.retos_coop_ivcurrentavatar);
		currentName = (TextView) duelDialog.findViewById(R.id.retos_coop_tvcurrentname);
		otherAvatar = (ImageView) duelDialog.findViewById(R.id.retos_coop_ivotheravatar);
		otherName = (TextView) duelDialog.findViewById(R.id.retos_coop_tvothername);
		otherPrevButton = (ImageButton) duelDialog.findViewById(R.id.retos_coop_ibotherprev);
		otherNextButton = (ImageButton) duelDialog.findViewById(R.id.retos_coop_ibothernext);	
		duelOtherPointsText = (TextView) duelDialog.findViewById(R.id.retos_duelo_tvotherpuntos);
		duelNameTableOne = (TextView) duelDialog.findViewById(R.id.retos_duelo_nombretabla1);
		duelNameTableTwo = (TextView) duelDialog.findViewById(R.id.retos_duelo_nombretabla2);

		otherPrevButton.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.flechaizq));
		otherNextButton.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.flechader));

		others = new ArrayList<JugadorV34>();
		// Clears every bet index to -1 so no bet from an earlier duel carries over.
		currentPlayer.setIndiceApuestas(-1);
		for (int i=0; i<players.size(); i++){
			JugadorV34 temp = players.get(i);
			temp.setIndiceApuestas(-1);
			if (!temp.equals(currentPlayer)){
				others.add(temp);
			}
		}	

		otherIndex = 0;
		opponentPlayer = others.get(otherIndex);
		// Builds bettors from everyone except the current player and the opponent.
		refreshOpponents();
		// The adapter is built on the bettors list that exists at this moment. Later opponent
		// changes copy the new bettors into it through refreshPlayers.
		bettingAdapter = new BettingAdapter(appContext, R.layout.alertdialog_retosapp2_duelo, bettors);		
		duelList.setAdapter(bettingAdapter);
		otherAvatar.setImageResource(opponentPlayer.getAvatarID());
		otherName.setText(opponentPlayer.getNombre());
		duelOtherPointsText.setText(String.format("%spts", opponentPlayer.getPuntos()));
		showOpponentName(opponentPlayer);
		currentAvatar.setImageResource(currentPlayer.getAvatarID());
		currentName.setText(currentPlayer.getNombre());
		duelCurrentPointsText.setText(String.format("%spts", currentPlayer.getPuntos()));

		duelNameTableOne.setText(Html.fromHtml(String.format("<u>%s</u>",currentPlayer.getNombre())));

		otherPrevButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (otherIndex==0) {
					otherIndex = others.size()-1;
				} else {
					otherIndex--;
				}
				opponentPlayer = others.get(otherIndex);
				otherAvatar.setImageResource(opponentPlayer.getAvatarID());
				otherName.setText(opponentPlayer.getNombre());
				duelOtherPointsText.setText(String.format("%spts", opponentPlayer.getPuntos()));
				showOpponentName(opponentPlayer);
				refreshOpponents();
				// Changing the opponent rebuilds the bettor rows and clears all bets, so a new
				// opponent never inherits bets.
				bettingAdapter.refreshPlayers();
			}			
		});
		otherNextButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (otherIndex==others.size()-1) {
					otherIndex = 0;
				} else {
					otherIndex++;
				}
				opponentPlayer = others.get(otherIndex);
				otherAvatar.setImageResource(opponentPlayer.getAvatarID());
				otherName.setText(opponentPlayer.getNombre());
				duelOtherPointsText.setText(String.format("%spts", opponentPlayer.getPuntos()));
				showOpponentName(opponentPlayer);
				refreshOpponents();
				bettingAdapter.refreshPlayers();
			}			
		});
		duelStartButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
                duelDialog.dismiss();
                showDuelEnd();
			}
		});

		duelDialog.show();

	}

	/**
	 * Gives currentPoints to the current player, and secondPoints to opponentPlayer if one was
	 * chosen, then ends the turn. When confirmation is on, "No" awards nothing and still ends the
	 * turn. In saved games the accepted count is increased and the players are saved.
	 */
	private void completeReto() {
		if (confirmRetos) {
			AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
			dlg.setTitle(R.string.retosapp_dialog_reto_completado_titulo);
			dlg.setMessage(String.format("%s, %s", currentPlayer.getNombre(), getResources().getString(R.string.retosapp_dialog_reto_completado_mensaje)));
			dlg.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					currentPlayer.addPoints(currentPoints);
					if (!quickGame) {
						currentPlayer.sumarRetosAceptados();
						JugadorV34.saveJugador(appContext, currentPlayer);
					}
					if (opponentPlayer != null) {
						opponentPlayer.addPoints(secondPoints);
						if (!quickGame) {
							JugadorV34.saveJugador(appContext, opponentPlayer);
						}
					}
					nextTurn();
				}
			});
			dlg.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					nextTurn();
				}
			});
			dlg.show();
		} else {
			currentPlayer.addPoints(currentPoints);
			if (!quickGame) {
				currentPlayer.sumarRetosAceptados();
				JugadorV34.saveJugador(appContext, currentPlayer);
			}
			if (opponentPlayer != null) {
				opponentPlayer.addPoints(secondPoints);
				if (!quickGame) {
					JugadorV34.saveJugador(appContext, opponentPlayer);
				}
			}
			nextTurn();
		}
	}

	/**
	 * Chooses which other player receives the type 3 penalty. The list is sorted, so the tapped
	 * position is looked up in the sorted others list before being matched back to players.
	 */
	private void showSubtractDialog() {
		subtractDialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_retos_restar);
		others = new ArrayList<JugadorV34>();
		for (int i=0; i<players.size(); i++){
			JugadorV34 temp = players.get(i);
			if (!temp.equals(currentPlayer)){
				others.add(temp);
			}
		}
		Collections.sort(others);
		subtractAdapter = new SubtractPointsAdapter(this, others);
		ListView subtractList = (ListView) subtractDialog.findViewById(R.id.lv_retos_restar);
		subtractList.setAdapter(subtractAdapter);
		subtractList.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				JugadorV34 selected = others.get(position);
				for (int i=0; i<players.size(); i++) {
					if (selected.equals(players.get(i))) {
						opponentPlayer = players.get(i);
					}
				}
				subtractDialog.dismiss();
				completeReto();
			}
		});
		subtractDialog.show();
	}

	/**
	 * Asks which duellist won, with one button per name. The dialog cannot be cancelled, so one
	 * side must be chosen. The winner gains the duel's points, the loser loses them, winnerSide is
	 * recorded, and the bets are settled.
	 */
	private void showDuelEnd(){		
		AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
		dlg.setTitle(R.string.retosapp_dialog_duelo_fin_titulo);
		dlg.setMessage(R.string.retosapp_dialog_duelo_fin_mensaje);
		dlg.setCancelable(false);
		dlg.setPositiveButton(currentPlayer.getNombre(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				currentPlayer.addPoints(currentDuel.getPoints());
				opponentPlayer.addPoints(-currentDuel.getPoints());
				if (!quickGame) {
					currentPlayer.sumarRetosAceptados();
					JugadorV34.saveJugador(appContext, currentPlayer);
					JugadorV34.saveJugador(appContext, opponentPlayer);
				}
				winnerSide = 0;
				applyBets();
				dialog.dismiss();
				nextTurn();
			}
		});
		dlg.setNegativeButton(opponentPlayer.getNombre(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				opponentPlayer.addPoints(currentDuel.getPoints());
				currentPlayer.addPoints(-currentDuel.getPoints());
				if (!quickGame) {
					currentPlayer.sumarRetosAceptados();
					JugadorV34.saveJugador(appContext, opponentPlayer);
					JugadorV34.saveJugador(appContext, currentPlayer);
				}
				winnerSide = 1;
				applyBets();
				dialog.dismiss();
				nextTurn();
			}
		});
		dlg.create();
		dlg.show();

	}

	/**
	 * Settles duel bets. A bettor on the winning side gains 2, a bettor on the losing side loses
	 * 2, and a bettor with index -1 (no bet) is left unchanged.
	 */
	private void applyBets() {
		for (int i=0; i<bettors.size(); i++) {
			JugadorV34 temp = bettors.get(i);
			if (temp.getIndiceApuestas() >= 0) {				
				if (temp.getIndiceApuestas() == winnerSide){
					temp.addPoints(2);
					if (!quickGame) {
						JugadorV34.saveJugador(appContext, temp);
					}
				} else {
					temp.addPoints(-2);
					if (!quickGame) {
						JugadorV34.saveJugador(appContext, temp);
					}
				}
			}
		}
	}

	/**
	 * Bettors are every other player except the selected opponent. With 5 players, the current
	 * player and the opponent leave 3 bettors.
	 */
	private void refreshOpponents() {
		bettors = null;
		bettors = new ArrayList<JugadorV34>();
		for (int i=0; i<others.size(); i++) {
			JugadorV34 temp = others.get(i);
			if (!temp.equals(opponentPlayer)) {
				bettors.add(temp);
			}
		}
	}

	/**
	 * Shows the opponent's name underlined in the second betting column. If the HTML formatting
	 * throws, it falls back to plain text.
	 */
	private void showOpponentName(final JugadorV34 player) {
		try {
			duelNameTableTwo.setText(Html.fromHtml(String.format("<u>%s</u>",player.getNombre())));

		} catch (Exception e) {
			duelNameTableTwo.setText(player.getNombre());
		}
	}

	/**
	 * Rows of bettors with two toggles: option 1 bets on the current player (index 0) and option 2
	 * bets on the opponent (index 1). Tapping the active option again clears the bet back to -1.
	 */
	private class BettingAdapter extends ArrayAdapter<JugadorV34> {

		private LayoutInflater inflater;
		ArrayList<JugadorV34> bettingPlayers;

		public BettingAdapter(Context context, int textViewResourceId, ArrayList<JugadorV34> bettingPlayers) {
			super(context, textViewResourceId, bettingPlayers);
			inflater = getLayoutInflater();
			this.bettingPlayers = bettingPlayers;
		}

		private void refreshPlayers(){
			bettingPlayers.clear();
			bettingPlayers.addAll(bettors);
			opponentPlayer.setIndiceApuestas(-1);
			for (int i = 0; i < bettors.size(); i++) {
				bettors.get(i).setIndiceApuestas(-1);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RowHolder holder;

			if(convertView == null){
				convertView = inflater.inflate(R.layout.simplerow_apuestas, null);

				holder = new RowHolder();
				holder.option1Image = (ImageView) convertView.findViewById(R.id.apuestas_iv1);
				holder.option2Image = (ImageView) convertView.findViewById(R.id.apuestas_iv2);
				holder.avatarImage = (ImageView) convertView.findViewById(R.id.apuestas_avatar);
				holder.nameText = (TextView) convertView.findViewById(R.id.apuestas_tv);
				convertView.setTag(holder);

			} else {
				holder = (RowHolder) convertView.getTag();
			}

			// Recycled rows get a new player on every bind, so the click listeners read the player
			// from the holder at click time.
			holder.player = bettingPlayers.get(position);
			holder.avatarImage.setImageResource(holder.player.getAvatarID());
			holder.nameText.setText(holder.player.getNombre());

			final RowHolder finalHolder = holder;
			holder.option1Image.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (finalHolder.player.getIndiceApuestas() != 0) {
						finalHolder.player.setIndiceApuestas(0);					
					} else {
						finalHolder.player.setIndiceApuestas(-1);
					}
					updateButtons(finalHolder.player, finalHolder);
				}
			});
			holder.option2Image.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (finalHolder.player.getIndiceApuestas() != 1) {
						finalHolder.player.setIndiceApuestas(1);
					} else {
						finalHolder.player.setIndiceApuestas(-1);
					}
					updateButtons(finalHolder.player, finalHolder);
				}
			});

			updateButtons(holder.player, holder);
			return convertView;
		}

		/**
		 * Highlights the option matching the player's bet index. Any value other than 0 or 1
		 * leaves both options off.
		 */
		private void updateButtons(final JugadorV34 player, final RowHolder holder) {
			if(player.getIndiceApuestas() == 0){
				holder.option1Image.setImageResource(R.drawable.recuadro_jug_true);
				holder.option2Image.setImageResource(R.drawable.recuadro_jug_false);
			} else if (player.getIndiceApuestas() == 1){
				holder.option1Image.setImageResource(R.drawable.recuadro_jug_false);
				holder.option2Image.setImageResource(R.drawable.recuadro_jug_true);
			} else {
				holder.option1Image.setImageResource(R.drawable.recuadro_jug_false);
				holder.option2Image.setImageResource(R.drawable.recuadro_jug_false);
			}
		}

	}


	TextView cuentaAtrasGato;
	GridView gatoGridView;
	ImageView cuentaAtrasGatoBomba, cuentaAtrasGatoExplosion, cuentaAtrasGatoGato;
	Dialog dialogGato;
	ColorCableAdapter catGridAdapter;
	CountdownTimer catTimer;
	/**
	 * The countdown shows one second less than it holds, so 91 is displayed as "01:30". There are
	 * 8 cables to cut.
	 */
	final int CAT_SECONDS = 91;
	int catSecondsLeft = 90;
	boolean gatitoGanaste = false;
	int catClicks = 0;
	final int gridSize = 8;
	boolean restartFlag = false;
	
	/**
	 * Runs the cat minigame. Players must tap the cables in ascending id order before the timer
	 * ends. A wrong tap refreshes the grid and restarts the count. Cutting all 8 ends the timer
	 * early as a win, and running out of time shows an explosion and then the end dialog.
	 */
	@SuppressLint({ "NewApi", "InlinedApi" })
	private void showCatMinigame() {
		gatitoGanaste = false;
		dialogGato = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_minijuego_gatito);
		dialogGato.setCancelable(false);
		cuentaAtrasGato = (TextView) dialogGato.findViewById(R.id.dialogGato_cuentaatras);
		cuentaAtrasGato.setTextColor(getResources().getColor(R.color.black));
		gatoGridView = (GridView) dialogGato.findViewById(R.id.dialogGato_gridview);
		cuentaAtrasGatoBomba = (ImageView) dialogGato.findViewById(R.id.dialogGato_bomba);
		cuentaAtrasGatoExplosion = (ImageView) dialogGato.findViewById(R.id.dialogGato_explosion);
		cuentaAtrasGatoGato = (ImageView) dialogGato.findViewById(R.id.dialogGato_moco);
		cuentaAtrasGatoGato.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.rotation));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			cuentaAtrasGatoGato.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		}

		catGridAdapter = new ColorCableAdapter(appContext, gridSize);
		gatoGridView.setAdapter(catGridAdapter);
		catClicks = 0;

		gatoGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ColorCableAdapter.Cable cable = catGridAdapter.getCable(position);
				// catClicks is the id expected next. For example, after cutting cables 0 and 1,
				// only the cable with id 2 counts as correct.
				if (catClicks == cable.getId()) {
					cable.setColor(android.R.color.transparent);
					cable.setDisabled(true);
					catGridAdapter.notifyDataSetChanged();
					catClicks++;
					soundPool.play(correctSound, 1, 1, 0, 0, 1.01f);
				} else {
					catGridAdapter.refresh();
					catClicks = 0;
					soundPool.play(incorrectSound, 1, 1, 0, 0, 1.01f);
				}
				if (catClicks == gridSize) {
					gatitoGanaste = true;
					// A full cut calls onFinish directly instead of waiting for the timer.
					// onFinish then cancels the timer so it does not fire again.
					catTimer.onFinish();
				}
			}
		});

		catSecondsLeft = CAT_SECONDS;
		if (catSecondsLeft > 60) {
			cuentaAtrasGato.setText(String.format(Locale.getDefault(),"01:%02d", catSecondsLeft -1 - 60));
		} else {
			cuentaAtrasGato.setText(String.format(Locale.getDefault(),"00:%02d", catSecondsLeft - 1));
		}
		// Loop count -1 repeats the tick sound until onFinish stops it.
		tickStream = soundPool.play(tickSound, 1, 1, 0, -1, 1.01f);
		catTimer = new CountdownTimer(CAT_SECONDS *1000,1000) {

			@Override
			public void onTick(long millisU) {
				catSecondsLeft--;
				tickCat();
			}

			@Override
			public void onFinish() {
				setPaused(false);
				soundPool.stop(tickStream);
				soundPool.stop(tickStream2);
				catGridAdapter.setLocked(true);
				Vibrator vibratorGato = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibratorGato.vibrate(500);
				// On a loss, the end dialog is delayed by a 2-second timer so the fade and
				// explosion animations can play.
				if (!gatitoGanaste) {
					soundPool.play(ringSound, 1, 1, 0, 0, 1.01f);
					cuentaAtrasGato.setText("");
					AlphaAnimation fadeout = new AlphaAnimation(1.0f, 0.0f);
					fadeout.setDuration(125);
					fadeout.setFillAfter(true);
					Animation fadein = AnimationUtils.loadAnimation(appContext, R.anim.ondaexpansiva);
					fadein.setFillAfter(true);
					cuentaAtrasGatoExplosion.startAnimation(fadein);
					fadeout.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							cuentaAtrasGatoExplosion.setVisibility(View.VISIBLE);
							cuentaAtrasGatoBomba.setVisibility(View.INVISIBLE);
							cuentaAtrasGatoGato.clearAnimation();
							cuentaAtrasGatoGato.setImageResource(R.drawable.minijuego_mocomuerto);
							Animation vuelo = AnimationUtils.loadAnimation(appContext, R.anim.mocovolando);
							vuelo.setFillAfter(true);
							cuentaAtrasGatoGato.setAnimation(vuelo);
						}
					});
					cuentaAtrasGatoBomba.startAnimation(fadeout);
					CountdownTimer cdt = new CountdownTimer(2000, 2000) {

						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {  
							dialogGato.dismiss();
							showCatEnd();
						}
					};
					cdt.start();
				} else {
					dialogGato.dismiss();
					showCatEnd();
				}				
				cancel();
			}
		};

		catTimer.start();
		dialogGato.show();
	}

	/**
	 * Updates the clock after each tick. 71 seconds left shows "01:10". At 11 (displayed "00:10")
	 * the tick sound switches to the second loop and the text turns red.
	 */
	private void tickCat() {
		if (catSecondsLeft > 60) {
			cuentaAtrasGato.setText(String.format(Locale.getDefault(),"01:%02d",catSecondsLeft -1 - 60));
		} else {
			cuentaAtrasGato.setText(String.format(Locale.getDefault(),"00:%02d",catSecondsLeft - 1));
			if (catSecondsLeft == 11) {
				soundPool.stop(tickStream);
				tickStream2 = soundPool.play(tickSound2, 1, 1, 0, -1, 1.01f);
				cuentaAtrasGato.setTextColor(getResources().getColor(R.color.red));
			}
		}
	}

	/**
	 * Stops running timers, releases the SoundPool and cancels the roulette timer. roulettePlaying
	 * and the reel flags stay as they are, so onResume can restore the spin.
	 */
	@Override
	protected void onPause() {

		super.onPause();

		if (catTimer != null) {
			// Cat and potato games that report paused are ended here: the cat game is finished,
			// and the potato dialog is dismissed without a result.
			if (catTimer.isPaused()) {
				catTimer.onFinish();
			}
		}

		if (timerPatata != null) {
			if (timerPatata.isPaused()) {
				cuentaAtrasPatata.clearAnimation();
				timerPatata.cancel();
				dialogPatata.dismiss();
			}
		}

		if (senderTimer != null) {
			senderTimer.cancel();
		}

		if (optionsTimer != null) {
			optionsTimer.cancel();
		}

		if (receiverTimer != null) {
			receiverTimer.cancel();
		}

		soundPool.release();
		rouletteTimer.cancel();

	}

	/**
	 * Rebuilds sounds, because onPause released the SoundPool. It then resumes the roulette and
	 * any reels still spinning, restarting their loop sound, and starts the very first turn.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initSounds();
		if (roulettePlaying) {
			startRoulette();
		}
		if (senderChosen == false) {
			senderTimer.start();
		}
		if (optionChosen == false) {
			optionsTimer.start();
		}
		if (receiverChosen == false) {
			receiverTimer.start();
		}
		if (!(senderChosen == true && optionChosen == true && receiverChosen == true)) {
			slotStream = soundPool.play(slotSound,0.15f,0.15f, 0, -1, 2f);
		}
		if (!started) {
		    started = true;
		    nextTurn();
        }
	}
	
	/**
	 * Creates a SoundPool with up to 10 streams and loads the ten game sounds from assets. An
	 * exception stops the remaining loads and is ignored.
	 */
	private void initSounds() {
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		try {
			AssetFileDescriptor slot = getAssets().openFd("audio/tragaperras.ogg");
			AssetFileDescriptor correct = getAssets().openFd("audio/correct.ogg");
			AssetFileDescriptor incorrect = getAssets().openFd("audio/incorrect.ogg");
			AssetFileDescriptor prebip = getAssets().openFd("audio/bk_prebip.ogg");
			AssetFileDescriptor bip = getAssets().openFd("audio/bk_bip.ogg");
			AssetFileDescriptor tick = getAssets().openFd("audio/ticktack.ogg");
			AssetFileDescriptor tick2 = getAssets().openFd("audio/ticktack2.ogg");
			AssetFileDescriptor slotEnd = getAssets().openFd("audio/fintragaperras.ogg");
			AssetFileDescriptor ring = getAssets().openFd("audio/ringfin.ogg");
			AssetFileDescriptor button = getAssets().openFd("audio/buttonpress.ogg");
			buttonSound = soundPool.load(button, 1);
			tickSound = soundPool.load(tick, 1);
			tickSound2 = soundPool.load(tick2, 1);
			slotSound = soundPool.load(slot, 1);
			prebipSound = soundPool.load(prebip, 1);
			bipSound = soundPool.load(bip, 1);
			correctSound = soundPool.load(correct, 1);
			incorrectSound = soundPool.load(incorrect, 1);
			slotEndSound = soundPool.load(slotEnd, 1);
			ringSound = soundPool.load(ring, 1);
			slot.close();
			correct.close();
			incorrect.close();
			prebip.close();
			bip.close();
			tick.close();
			tick2.close();
			slotEnd.close();
			ring.close();
			button.close();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Starts the looping slot sound and a 150 ms timer that restarts itself from onFinish. Each
	 * firing shows the next category label followed by question marks, cycling 1→2→3→4→1 until the
	 * stop button cancels it.
	 */
	private void startRoulette() {
		roulettePlaying = true;
		slotStream = soundPool.play(slotSound,0.15f,0.15f, 0, -1, 2f);
		cardOneLayout.setBackgroundResource(R.color.md_white_1000);
		rouletteTimer = new CountDownTimer(rouletteDelayMs, rouletteDelayMs) {
			
			@Override
			public void onTick(long millisUntilFinished) {
			}
			
			@Override
			public void onFinish() {
				StringBuilder builder = new StringBuilder();
				switch (rouletteType) {
				case 1:
					builder.append(getResources().getString(R.string.retos2_reto));
					break;
				case 2:
					builder.append(getResources().getString(R.string.retos2_duelo));
					break;
				case 3:
					builder.append(getResources().getString(R.string.retos2_evento));
					break;
				case 4:
					builder.append(getResources().getString(R.string.retos2_minijuego));
					break;
				default:
					builder.append("");
				}
				builder.append("\n\n????????");
				cardOneText.setText(builder.toString());
				if (rouletteType == 4) {
					rouletteType = 1;
				} else {
					rouletteType++;
				}
				rouletteTimer.start();
			}
		};
		rouletteTimer.start();
	}

	Dialog gatoDialogFin;
	TextView gato_dialog_fin_titulo,gato_dialog_fin_mensaje;
	Button gato_dialog_boton;
	ImageView gato_dialog_icono;
	
	/**
	 * Shows the cat result. A win adds 1 point to every player and raises revengeCount; a loss
	 * lowers it. Closing the dialog starts the next turn.
	 */
	private void showCatEnd() {
		gatoDialogFin = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_gatofin);
		gato_dialog_fin_titulo = (TextView) gatoDialogFin.findViewById(R.id.dialog_gatofin_titulo);
		gato_dialog_icono = (ImageView) gatoDialogFin.findViewById(R.id.dialog_gatofin_imagen);
		gato_dialog_fin_mensaje = (TextView) gatoDialogFin.findViewById(R.id.dialog_gatofin_mensaje);
		gato_dialog_boton = (Button) gatoDialogFin.findViewById(R.id.dialog_gatofin_boton);
        gatoDialogFin.setCancelable(false);

		if (gatitoGanaste) {
			revengeCount++;
			for (int i=0; i<players.size(); i++) {
				players.get(i).addPoints(1);
				if (!quickGame) {
					JugadorV34.saveJugador(appContext, players.get(i));
				}
			}
			gato_dialog_fin_titulo.setText(R.string.retosapp_titulogatitofin2);
			gato_dialog_icono.setImageResource(R.drawable.minijuego_mocovivo);
			gato_dialog_fin_mensaje.setText(R.string.retosapp_mensajegatitofin2);
		} else {
			revengeCount--;
			gato_dialog_fin_titulo.setText(R.string.retosapp_titulogatitofin1);
			gato_dialog_icono.setImageResource(R.drawable.minijuego_mocomuerto);
			gato_dialog_fin_mensaje.setText(R.string.retosapp_mensajegatitofin1);
		}

		gato_dialog_boton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				gatoDialogFin.dismiss();
				nextTurn();
			}
		});
		gatoDialogFin.show();
	}
	
	Dialog dialogPatata;
	TextView tema_patata;
	ImageView cuentaAtrasPatata;
	ImageButton refreshButton;
	Button botonContinuarPatata;
	CountdownTimer timerPatata;
	/**
	 * nextTurn compares pointLimit with this value to choose between offering an extension and
	 * ending the game.
	 */
	final int EXTEND_LIMIT = 80;
	int proximaImagenPatata = 0;
	ArrayList<String> potatoPhrases;
	ArrayList<Integer> potatoFrames;
	Animation currentAnimation;
	
	 /**
	  * Runs the potato minigame: an 80-second countdown with a random topic, one of four swelling
	  * frames every 20000 ms (80000 divided by 4), and an explosion at the end. The refresh button
	  * restarts the countdown with a new topic until the first tick hides it.
	  */
	 @SuppressLint({ "NewApi", "InlinedApi" })
	private void showPotatoMinigame() {
		proximaImagenPatata = 0;
		dialogPatata = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_minijuego_patata);
		dialogPatata.setCancelable(false);
		tema_patata = (TextView) dialogPatata.findViewById(R.id.dialogPatata_tema);
		cuentaAtrasPatata = (ImageView) dialogPatata.findViewById(R.id.dialogPatata_patata);
		botonContinuarPatata = (Button) dialogPatata.findViewById(R.id.dialogPatata_continuar);
		refreshButton = (ImageButton) dialogPatata.findViewById(R.id.dialogPatata_refresh);
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
				cuentaAtrasPatata.setLayerType(View.LAYER_TYPE_HARDWARE, null);
			}	
		 
		// Topics come from the string array plus any custom phrases in GameDatabase. Failures
		// reading the custom phrases are ignored.
		potatoPhrases = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.frases_patata)));

		try {
			ArrayList<String> customPhrases = PhraseRecord.getTexts(GameDatabase.getPatataPhrases(GameDatabase.getInstance(this).getReadableDatabase()));
			if (customPhrases.size() > 0) {
				potatoPhrases.addAll(customPhrases);
			}
		} catch (Exception e){}
		Collections.shuffle(potatoPhrases);
		tema_patata.setText(potatoPhrases.remove(0));

		potatoFrames = new ArrayList<Integer>();
		potatoFrames.add(R.drawable.patata1);
		potatoFrames.add(R.drawable.patata2);
		potatoFrames.add(R.drawable.patata3);
		potatoFrames.add(R.drawable.patata4);
		cuentaAtrasPatata.setImageResource(R.drawable.patata0);

		tickStream = soundPool.play(tickSound, 1, 1, 0, -1, 1.01f);
		timerPatata = new CountdownTimer(80000,80000/potatoFrames.size()) {
			@Override
			public void onTick(long millisUPT) {
				if (proximaImagenPatata == 0) {
					refreshButton.setVisibility(View.GONE);
					currentAnimation = AnimationUtils.loadAnimation(appContext, R.anim.patata1);
					cuentaAtrasPatata.startAnimation(currentAnimation);
				} else if (proximaImagenPatata == 1) {
					currentAnimation = AnimationUtils.loadAnimation(appContext, R.anim.patata2_scale);
					cuentaAtrasPatata.startAnimation(currentAnimation);
				} else if (proximaImagenPatata == 2) {
					// The third tick switches to the faster tick loop for the final stretch.
					currentAnimation = AnimationUtils.loadAnimation(appContext, R.anim.patata3_scale);
					cuentaAtrasPatata.startAnimation(currentAnimation);
					soundPool.stop(tickStream);
					tickStream2 = soundPool.play(tickSound2, 1, 1, 0, -1, 1.01f);
				}
				cuentaAtrasPatata.setImageResource(potatoFrames.get(proximaImagenPatata));
				proximaImagenPatata++;
			}

			@Override
			public void onFinish() {
				currentAnimation = AnimationUtils.loadAnimation(appContext, R.anim.patataexplosion);
				cuentaAtrasPatata.startAnimation(currentAnimation);
				soundPool.stop(tickStream);
				soundPool.stop(tickStream2);
				soundPool.play(ringSound, 0.75f, 0.75f, 0, 0, 1.01f);
				cuentaAtrasPatata.setImageResource(potatoFrames.get(proximaImagenPatata));
				Vibrator vibratorPatata = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				vibratorPatata.vibrate(500);
				botonContinuarPatata.setVisibility(View.VISIBLE);
			}
		};

		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				timerPatata.cancel();
				proximaImagenPatata = 0;
				cuentaAtrasPatata.setImageResource(R.drawable.patata0);
				try {
					// remove(0) throws once every topic has been used. The list is then refilled
					// from the string array only, without the custom phrases.
					tema_patata.setText(potatoPhrases.remove(0));
				} catch (Exception e) {
					potatoPhrases.clear();
					potatoPhrases.addAll(Arrays.asList(getResources().getStringArray(R.array.frases_patata)));
					tema_patata.setText(potatoPhrases.remove(0));
				}
				timerPatata.start();
			}
		});
		
		botonContinuarPatata.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogPatata.dismiss();
				showPotatoRebote();
			}
		});
		
		currentAnimation = AnimationUtils.loadAnimation(appContext, R.anim.rotation);
		cuentaAtrasPatata.startAnimation(currentAnimation);
		timerPatata.start();
		dialogPatata.show();
	}
	 
	/**
	 * After the explosion, players tap whoever held the potato. That player loses 2 points, the
	 * turn ends, and the dialog offers no way out.
	 */
	private void showPotatoRebote() {
		reboteDialog = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_retosapp2_rebote);
		reboteDialog.setCancelable(false);
		reboteText = (TextView) reboteDialog.findViewById(R.id.retosapp_tv_rebote);
		reboteGrid = (GridView) reboteDialog.findViewById(R.id.retosapp_gv_rebote);
		ImageView exitButton = (ImageView) reboteDialog.findViewById(R.id.series_ayuda_ibsalir);
		others = new ArrayList<JugadorV34>();
		reboteText.setText(R.string.retosapp_dialogfinpatata);
		exitButton.setVisibility(View.GONE);

		reboteAdapter = new PlayerAdapter(appContext, players);
		reboteGrid.setAdapter(reboteAdapter);
		
		reboteGrid.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				players.get(position).addPoints(-2);
				if (!quickGame) { 
					JugadorV34.saveJugador(appContext, players.get(position));
				}
				reboteDialog.dismiss();
				nextTurn();
			}			
		});
		reboteDialog.show();
	 }
	
	/**
	 * Runs the unfair roulette. Three reels spin every 25 ms, one for the sender, one for the
	 * effect options and one for the receiver, and each button stops one reel. When all three have
	 * stopped, checkUnfairReady moves the chosen effect's points.
	 */
	private void showUnfairDialog(){
		slotStream = soundPool.play(slotSound,0.15f,0.15f, 0, -1, 2f);
		
		unfairDialog = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_minijuego_injusta);
		unfairDialog.setCancelable(false);
		
		senderAvatar = (ImageView) unfairDialog.findViewById(R.id.tragaperras_avataremisor);
		senderName = (TextView) unfairDialog.findViewById(R.id.tragaperras_nombreemisor);
		receiverAvatar = (ImageView) unfairDialog.findViewById(R.id.tragaperras_avatardestinatario);
		receiverName = (TextView) unfairDialog.findViewById(R.id.tragaperras_nombredestinatario);
		optionOneText = (TextView) unfairDialog.findViewById(R.id.tragaperras_tv21);
		optionTwoText = (TextView) unfairDialog.findViewById(R.id.tragaperras_tv22);
		optionThreeText = (TextView) unfairDialog.findViewById(R.id.tragaperras_tv23);
		optionOneButton = (ImageButton) unfairDialog.findViewById(R.id.tragaperras_ib1);
		optionTwoButton = (ImageButton) unfairDialog.findViewById(R.id.tragaperras_ib2);
		optionThreeButton = (ImageButton) unfairDialog.findViewById(R.id.tragaperras_ib3);
		unfairContinueButton = (Button) unfairDialog.findViewById(R.id.dialogInjusta_continuar);
		
		senderChosen = false;
		optionChosen = false;
		receiverChosen = false;
		
		shuffledPlayers = new ArrayList<JugadorV34>(players);
		unfairItems = new ArrayList<UnfairItem>();
		// Effect values are the points the sender gains and the receiver loses: 0, 0, -2, 2, -5,
		// 5, -10, 10.
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_injustaitem01), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_injustaitem02), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_injustaitem03), -2));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_injustaitem04), 2));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_injustaitem05), -5));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_injustaitem06), 5));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_injustaitem07), -10));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_injustaitem08), 10));
		
		senderTimer = new CountdownTimer(25,25) {		
			@Override
			public void onTick(long millisUS){
			}
			@Override
			public void onFinish(){
				Collections.shuffle(shuffledPlayers);
				senderName.setText(shuffledPlayers.get(0).getNombre());
				senderAvatar.setImageResource(shuffledPlayers.get(0).getAvatarID());
				senderTimer.start();
			}					
		};
		senderTimer.start();
		
		optionsTimer = new CountdownTimer(25,25) {		
			@Override
			public void onTick(long millisUO){
			}
			@Override
			public void onFinish(){
				Collections.shuffle(unfairItems);
				optionOneText.setText(unfairItems.get(0).getText());
				optionTwoText.setText(unfairItems.get(1).getText());
				optionThreeText.setText(unfairItems.get(2).getText());
				optionsTimer.start();
			}					
		};
		optionsTimer.start();
		
		receiverTimer = new CountdownTimer(25,25) {		
			@Override
			public void onTick(long millisUR){
			}
			@Override
			public void onFinish(){
				Collections.shuffle(shuffledPlayers);
				receiverName.setText(shuffledPlayers.get(0).getNombre());
				receiverAvatar.setImageResource(shuffledPlayers.get(0).getAvatarID());
				receiverTimer.start();
			}					
		};
		receiverTimer.start();
		
		optionOneButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				soundPool.play(buttonSound, 0.5f, 0.5f, 0, 0, 1.01f);
				if (senderChosen == false) {
					senderChosen = true;
					senderTimer.cancel();
					// The sender is removed from shuffledPlayers, so the receiver reel can never
					// land on the same player.
					senderPlayer = shuffledPlayers.remove(0);
					senderName.setText(senderPlayer.getNombre());
					senderAvatar.setImageResource(senderPlayer.getAvatarID());
					checkUnfairReady();
				}
			}
		});
		
		optionTwoButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				soundPool.play(buttonSound, 0.5f, 0.5f, 0, 0, 1.01f);
				if (optionChosen == false) {
					optionChosen = true;
					optionsTimer.cancel();
					// Stopping the options reel picks the middle of the three visible effects
					// (index 1).
					selectedItem = unfairItems.get(1);
					optionOneText.setText(unfairItems.get(0).getText());
					optionTwoText.setText(unfairItems.get(1).getText());
					optionThreeText.setText(unfairItems.get(2).getText());
					checkUnfairReady();
				}
			}
		});
		
		optionThreeButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				soundPool.play(buttonSound, 0.5f, 0.5f, 0, 0, 1.01f);
				if (receiverChosen == false) {
					receiverChosen = true;
					receiverTimer.cancel();
					receiverPlayer = shuffledPlayers.remove(0);
					receiverName.setText(receiverPlayer.getNombre());
					receiverAvatar.setImageResource(receiverPlayer.getAvatarID());
					checkUnfairReady();
				}
			}
		});
		
		unfairContinueButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				unfairDialog.dismiss();
				nextTurn();
			}
		});
		
		unfairDialog.show();
	}
	
	
	/**
	 * Runs once all three reels have stopped. It stops the slot loop, shows the continue button
	 * and applies a nonzero effect. For example, value -5 gives the sender -5 and the receiver +5.
	 */
	private void checkUnfairReady() {
		if (senderChosen == true && optionChosen == true && receiverChosen == true) {
			soundPool.stop(slotStream);
			soundPool.play(slotEndSound,0.15f,0.15f, 0, 0, 1.01f);
			unfairContinueButton.setVisibility(View.VISIBLE);
			if (selectedItem.getValue() != 0) {
				int multiplier = selectedItem.getValue();
				senderPlayer.addPoints(multiplier);
				receiverPlayer.addPoints(-multiplier);
				if (!quickGame) {
					JugadorV34.saveJugador(appContext, senderPlayer);
					JugadorV34.saveJugador(appContext, receiverPlayer);
				}
			}
		}
	}
	
	/**
	 * Runs the slot-machine pairing game on the same three-reel layout. All option values are 0,
	 * so checkUnfairReady only reveals the continue button. Scoring happens on continue: +4 each
	 * if the pair confirms, -2 each if not.
	 */
	private void showCachondaDialog() {
		slotStream = soundPool.play(slotSound,0.15f,0.15f, 0, -1, 2f);

		unfairDialog = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_minijuego_injusta);
		unfairDialog.setCancelable(false);
		
		senderAvatar = (ImageView) unfairDialog.findViewById(R.id.tragaperras_avataremisor);
		senderName = (TextView) unfairDialog.findViewById(R.id.tragaperras_nombreemisor);
		receiverAvatar = (ImageView) unfairDialog.findViewById(R.id.tragaperras_avatardestinatario);
		receiverName = (TextView) unfairDialog.findViewById(R.id.tragaperras_nombredestinatario);
		optionOneText = (TextView) unfairDialog.findViewById(R.id.tragaperras_tv21);
		optionTwoText = (TextView) unfairDialog.findViewById(R.id.tragaperras_tv22);
		optionThreeText = (TextView) unfairDialog.findViewById(R.id.tragaperras_tv23);
		optionOneButton = (ImageButton) unfairDialog.findViewById(R.id.tragaperras_ib1);
		optionTwoButton = (ImageButton) unfairDialog.findViewById(R.id.tragaperras_ib2);
		optionThreeButton = (ImageButton) unfairDialog.findViewById(R.id.tragaperras_ib3);
		unfairContinueButton = (Button) unfairDialog.findViewById(R.id.dialogInjusta_continuar);
		
		senderChosen = false;
		optionChosen = false;
		receiverChosen = false;
		
		shuffledPlayers = new ArrayList<JugadorV34>(players);
		unfairItems = new ArrayList<UnfairItem>();
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_cachondaitem01), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_cachondaitem02), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_cachondaitem03), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_cachondaitem04), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_cachondaitem05), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_cachondaitem06), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_cachondaitem07), 0));
		unfairItems.add(new UnfairItem(getResources().getString(R.string.retosapp_cachondaitem08), 0));
		
		senderTimer = new CountdownTimer(25,25) {		
			@Override
			public void onTick(long millisUS){
			}
			@Override
			public void onFinish(){
				Collections.shuffle(shuffledPlayers);
				senderName.setText(shuffledPlayers.get(0).getNombre());
				senderAvatar.setImageResource(shuffledPlayers.get(0).getAvatarID());
				senderTimer.start();
			}					
		};
		senderTimer.start();
		
		optionsTimer = new CountdownTimer(25,25) {		
			@Override
			public void onTick(long millisUO){
			}
			@Override
			public void onFinish(){
				Collections.shuffle(unfairItems);
				optionOneText.setText(unfairItems.get(0).getText());
				optionTwoText.setText(unfairItems.get(1).getText());
				optionThreeText.setText(unfairItems.get(2).getText());
				optionsTimer.start();
			}					
		};
		optionsTimer.start();
		
		receiverTimer = new CountdownTimer(25,25) {		
			@Override
			public void onTick(long millisUR){
			}
			@Override
			public void onFinish(){
				Collections.shuffle(shuffledPlayers);
				receiverName.setText(shuffledPlayers.get(0).getNombre());
				receiverAvatar.setImageResource(shuffledPlayers.get(0).getAvatarID());
				receiverTimer.start();
			}					
		};
		receiverTimer.start();
		
		optionOneButton.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v) {
				soundPool.play(buttonSound, 0.5f, 0.5f, 0, 0, 1.01f);
				if (senderChosen == false) {
					senderChosen = true;
					senderTimer.cancel();
					// With mixedCouples on, the second player picked is the first remaining one
					// whose sex differs from the already chosen receiver. Setting i to the list
					// size ends the scan after the first match.
					if (mixedCouples && receiverChosen) {
						char customChar = receiverPlayer.getSexo();
						for (int i=0; i<shuffledPlayers.size(); i++) {
							if (shuffledPlayers.get(i).getSexo() != customChar) {
								senderPlayer = shuffledPlayers.remove(i);
								i = shuffledPlayers.size();
							}
						}
					} else {
						senderPlayer = shuffledPlayers.remove(0);
					}
					senderName.setText(senderPlayer.getNombre());
					senderAvatar.setImageResource(senderPlayer.getAvatarID());
					checkUnfairReady();
				}
			}
		});
		
		optionTwoButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				soundPool.play(buttonSound, 0.5f, 0.5f, 0, 0, 1.01f);
				if (optionChosen == false) {
					optionChosen = true;
					optionsTimer.cancel();
					selectedItem = unfairItems.get(1);
					optionOneText.setText(unfairItems.get(0).getText());
					optionTwoText.setText(unfairItems.get(1).getText());
					optionThreeText.setText(unfairItems.get(2).getText());
					checkUnfairReady();
				}
			}
		});
		
		optionThreeButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				soundPool.play(buttonSound, 0.5f, 0.5f, 0, 0, 1.01f);
				if (receiverChosen == false) {
					receiverChosen = true;
					receiverTimer.cancel();
					// Mirror of the sender rule: once the sender is chosen, the receiver must be
					// of the other sex when mixedCouples is on.
					if (mixedCouples && senderChosen) {
						char customChar = senderPlayer.getSexo();
						for (int i=0; i<shuffledPlayers.size(); i++) {
							if (shuffledPlayers.get(i).getSexo() != customChar) {
								receiverPlayer = shuffledPlayers.remove(i);
								i = shuffledPlayers.size();
							}
						}
					} else {
						receiverPlayer = shuffledPlayers.remove(0);
					}
					receiverName.setText(receiverPlayer.getNombre());
					receiverAvatar.setImageResource(receiverPlayer.getAvatarID());
					checkUnfairReady();
				}
			}
		});

		unfairContinueButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The mixed-couple setting lasts for one game only and is cleared before the
				// result dialog.
				mixedCouples = false;
				unfairDialog.dismiss();
				AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
				dlg.setCancelable(false);
				dlg.setTitle(R.string.retosapp_dialog_cachondafin_titulo);
				dlg.setMessage(R.string.retosapp_dialog_cachondafin_mensaje);
				dlg.setPositiveButton(R.string.retosapp_dialog_cachondafin_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						senderPlayer.addPoints(4);
						receiverPlayer.addPoints(4);
						if (!quickGame) {
							JugadorV34.saveJugador(appContext, senderPlayer);
							JugadorV34.saveJugador(appContext, receiverPlayer);
						}
						nextTurn();
					}
				});
				dlg.setNegativeButton(R.string.retosapp_dialog_cachondafin_no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						senderPlayer.addPoints(-2);
						receiverPlayer.addPoints(-2);
						if (!quickGame) {
							JugadorV34.saveJugador(appContext, senderPlayer);
							JugadorV34.saveJugador(appContext, receiverPlayer);
						}
						nextTurn();
					}
				});
				dlg.show();
			}
		});

		unfairDialog.show();
	}

	/**
	 * Returns the first ranked player if their points have reached pointLimit, otherwise null. It
	 * depends on rankedPlayers having just been refreshed, which nextTurn does first.
	 */
	private JugadorV34 pickLeader(){
		JugadorV34 Offeror = rankedPlayers.get(0);
		if (Offeror.getPuntosInt() < pointLimit) {
			return null;
		} else {
			return Offeror;
		}
	}

	/**
	 * Marks the game over and shows the winner with the prize. Exit opens CustomRetos, and new
	 * game opens RetosPrevia with FLAG_ACTIVITY_CLEAR_TOP; both finish this activity.
	 */
	public void showWinner(){
		gameOver = true;
		winnerDialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_ganador_retos);
		ImageView avatar = (ImageView) winnerDialog.findViewById(R.id.retos_ganador_avatar);
		TextView nombre = (TextView) winnerDialog.findViewById(R.id.retos_ganador_nombre);
		TextView premio = (TextView) winnerDialog.findViewById(R.id.retos_ganador_premio);
		Button exit = (Button) winnerDialog.findViewById(R.id.retos_ganador_salir);
		Button nuevaPartida = (Button) winnerDialog.findViewById(R.id.retos_ganador_nueva);

		avatar.setImageResource(winner.getAvatarID());
		nombre.setText(winner.getNombre());
		premio.setText(retosPrize);

		exit.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RetosApp2.this, CustomRetos.class);
				startActivity(intent);
				finish();
			}});
		
		nuevaPartida.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {								
				Intent intent = new Intent(RetosApp2.this, RetosPrevia.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}});

		winnerDialog.show();

		winningState();

	}

	/**
	 * Freezes the main screen: ranking taps and the trophy button are disabled, and the header and
	 * event panel show the winner.
	 */
	private void winningState(){
		cardOneText.setText(R.string.retosapp_finpartida);

		rankingList.setOnItemClickListener(null);
		trophyButton.setClickable(false);
		playerAvatar.setImageResource(winner.getAvatarID());
		playerNameText.setText(winner.getNombre());
		playerPointsText.setText(R.string.retosapp_ganadorindiscutible);

		showPanel(PANEL_EVENTO);
		eventText.setText(R.string.retosapp_ventanaganador);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch(parent.getId()){
		case R.id.listview_ranking:
			confirmAbandon(position);
			break;
		}		
	}

	/**
	 * Removes a player from the game after confirmation. With only two players left, confirming
	 * ends the activity instead. The current player cannot be removed, because equal indexes skip
	 * the dialog.
	 */
	public void confirmAbandon(final int position){
		if (players.size() == 2) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.appretos_abandono_findejuego)
			.setIcon(R.drawable.ic_action_warning)
			.setMessage(R.string.retosapp_borrarjugador_mensajefin)
			.setPositiveButton(R.string.appretos_abandono_apesto, new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			}).setNegativeButton(R.string.appretos_abandono_nomequedan,  new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}

			});
			builder.show();
		} else {
			final JugadorV34 player = rankedPlayers.get(position);
			// The indexes are stored in fields because the dialog callback uses them after this
			// method returns. position refers to rankedPlayers, not players.
			currentIndex = players.indexOf(currentPlayer);
			targetIndex = players.indexOf(player);
			if (currentIndex != targetIndex) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.appretos_abandono2_titulo)
				.setIcon(R.drawable.ic_action_warning)
				.setMessage(String.format("%s%s",player.getNombre(), getResources().getString(R.string.appretos_abandono2_mensaje)))
				.setPositiveButton(R.string.appretos_abandono2_apesto, new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (currentIndex != targetIndex) {
							// Removing a player seated before the current one shifts the list
							// left, so turnIndex is decremented. With A,B,C,D and C current (index
							// 2), removing A leaves B,C,D with turnIndex 1, and the next turn goes
							// to D.
							if (targetIndex < currentIndex) {
								turnIndex--;
							}
							players.remove(targetIndex);
							players.trimToSize();
							rankedPlayers.remove(position);
							rankedPlayers.trimToSize();
							rankingAdapter.setPlayers(rankedPlayers);
							rankingAdapter.notifyDataSetChanged();
							Toast.makeText(RetosApp2.this, ":(", Toast.LENGTH_SHORT).show();		    	
						}
					}
				}).setNegativeButton(R.string.appretos_abandono2_nomequedan,  new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();	
					}	
				});
				builder.show();
			}
		}
	}

	/**
	 * Asks whether to continue after the leader has reached the limit. Continuing adds 10 to the
	 * limit for this session only, without saving it, and spins again. Ending shows the winner.
	 */
	private void offerExtend() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
		dlg.setCancelable(false);
		dlg.setIcon(R.drawable.ic_action_warning);
		dlg.setTitle(R.string.aviso);
		dlg.setMessage(String.format("%s %s",winner.getNombre(),getResources().getString(R.string.retosapp_finextender_mensaje)));
		dlg.setPositiveButton(R.string.retosapp_finextender_seguir, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
                RetosApp2.this.pointLimit+=10;
				RetosApp2.this.maxPointsText.setText(String.format(Locale.getDefault(),"%d pts",RetosApp2.this.pointLimit));
				dialog.dismiss();
				startRoulette();
			}
		});
		dlg.setNegativeButton(R.string.retosapp_finextender_acabar, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showWinner();
			}
		});
		dlg.show();
	}
	
	@Override
	public void onBackPressed() {
		if (gameOver){
			super.onBackPressed();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.appretos_backbutton_title)
			.setIcon(R.drawable.ic_action_warning)
			.setMessage(R.string.appretos_backbutton_message)
			.setPositiveButton(R.string.appretos_backbutton_end, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					rankingEditor.putString("retosPremio", "");
					rankingEditor.commit();
					RetosApp2.super.onBackPressed();
				}
			}).setNegativeButton(R.string.appretos_backbutton_noend,  new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();	
				}
			});
			builder.show();	
		}
	}

	private class RowHolder {
		private JugadorV34 player;
		private ImageView avatarImage, option1Image, option2Image;
		private TextView nameText;
	}
	/**
	 * One option on the unfair or pairing reels: the text shown and the points moved from the
	 * receiver to the sender.
	 */
	private class UnfairItem {
		private final String text;
		private final int value;

		private UnfairItem(String text, int value) {
			super();
			this.text = text;
			this.value = value;
		}
		public String getText() {
			return text;
		}
		public int getValue() {
			return value;
		}
	}

	/**
	 * With a 1 in 4 chance (nextInt(4) == 0), the leader whose turn it is loses 5 points and
	 * revengeCount moves one step back toward zero. The points change at once; the button only
	 * refreshes the ranking and the header.
	 */
	private void maybeRevenge () {
		if (new Random(System.currentTimeMillis()).nextInt(4) == 0) {
			gatoDialogFin = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_gatofin);
			gato_dialog_fin_titulo = (TextView) gatoDialogFin.findViewById(R.id.dialog_gatofin_titulo);
			gato_dialog_icono = (ImageView) gatoDialogFin.findViewById(R.id.dialog_gatofin_imagen);
			gato_dialog_fin_mensaje = (TextView) gatoDialogFin.findViewById(R.id.dialog_gatofin_mensaje);
			gato_dialog_boton = (Button) gatoDialogFin.findViewById(R.id.dialog_gatofin_boton);
			
			gato_dialog_fin_titulo.setText(String.format("%s %s", getResources().getString(R.string.retosapp_gatitovenganza_titulo), currentPlayer.getNombre()));
			gato_dialog_icono.setImageResource(R.drawable.minijuego_mocovenganza);
			gato_dialog_fin_mensaje.setText(R.string.retosapp_gatitovenganza_mensaje);
			gato_dialog_boton.setText(R.string.retosapp_gatitovenganza_boton);
			
			currentPlayer.addPoints(-5);
			revengeCount++;
			
			gato_dialog_boton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshRanking();
					playerAvatar.setImageResource(currentPlayer.getAvatarID());
					playerNameText.setText(currentPlayer.getNombre());
					playerPointsText.setText(String.format("%s pts", currentPlayer.getPuntos()));
					gatoDialogFin.dismiss();
				}
			});
			gatoDialogFin.show();
		}
	}
	
	/**
	 * Counterpart of maybeRevenge: with a 1 in 4 chance, the last-ranked current player gains 10
	 * points and revengeCount drops by one.
	 */
	private void maybeThanks() {
		if (new Random(System.currentTimeMillis()).nextInt(4) == 0) {
			gatoDialogFin = AppUtils.createTransparentDialog(appContext, R.layout.alertdialog_gatofin);
			gato_dialog_fin_titulo = (TextView) gatoDialogFin.findViewById(R.id.dialog_gatofin_titulo);
			gato_dialog_icono = (ImageView) gatoDialogFin.findViewById(R.id.dialog_gatofin_imagen);
			gato_dialog_fin_mensaje = (TextView) gatoDialogFin.findViewById(R.id.dialog_gatofin_mensaje);
			gato_dialog_boton = (Button) gatoDialogFin.findViewById(R.id.dialog_gatofin_boton);
			
			gato_dialog_fin_titulo.setText(String.format("%s %s", getResources().getString(R.string.retosapp_gatitoagradecimiento_titulo), currentPlayer.getNombre()));
			gato_dialog_icono.setImageResource(R.drawable.minijuego_mocovenganza2);
			gato_dialog_fin_mensaje.setText(R.string.retosapp_gatitoagradecimiento_mensaje);
			gato_dialog_boton.setText(R.string.retosapp_gatitoagradecimiento_boton);
			
			currentPlayer.addPoints(10);
			revengeCount--;
			
			gato_dialog_boton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					refreshRanking();
					playerAvatar.setImageResource(currentPlayer.getAvatarID());
					playerNameText.setText(currentPlayer.getNombre());
					playerPointsText.setText(String.format("%s pts", currentPlayer.getPuntos()));
					gatoDialogFin.dismiss();
				}
			});
			gatoDialogFin.show();
		}
	}
	
	/**
	 * Rebuilds rankedPlayers from players and sorts it by JugadorV34's natural ordering, then
	 * hands the sorted list to the adapter.
	 */
	private void refreshRanking() {
		rankedPlayers.clear();
		for (int i=0; i<players.size(); i++) {
			JugadorV34 temp = players.get(i);
			rankedPlayers.add(temp);
		}
		Collections.sort(rankedPlayers);
		rankingAdapter.setPlayers(rankedPlayers);
		rankingAdapter.notifyDataSetChanged();
	}

	/**
	 * Common pool item. custom holds the row's Custom value (0 for built-in), type holds the Tipo
	 * code, and id holds the database _id used when discarding. The title is resolved from its
	 * string resource on each call.
	 */
	private class BaseItem {
		
		int titleRes;
		String text;
		final int custom;
		private final int type;
		private final int id;
		
		private BaseItem(int titleRes, String text, int custom, int type, int id) {
			this.titleRes = titleRes;
			this.text = text;
			this.custom = custom;
			this.type = type;
			this.id = id;
		}
		public int getType() {
			return type;
		}
		public int getId() {
			return id;
		}
		public String getTitle() {
			return getResources().getString(titleRes);
		}
		public String getText() {
			return text;
		}
	}
	
	/**
	 * A reto with its card background, the points for whoever completes it, and second points
	 * (nonzero only for type 3) for another player.
	 */
	private class RetoItem extends BaseItem {
		
		private final int background;
		private final int points;
		private final int secondPoints;

		private RetoItem(int titleRes, String text, int points, int secondPoints, int type, int background, int custom, int id) {
			super(titleRes, text, custom, type, id);
			this.secondPoints = secondPoints;
			this.points = points;
			this.background = background;
		}
		
		public int getBackground() {
			return background;
		}
		public int getPoints() {
			return points;
		}
		public int getSecondPoints() {
			return secondPoints;
		}
	}
	
	private class DueloItem extends BaseItem {
		
		private final int points;
		
		private DueloItem(int titleRes, String text, int points, int custom, int type, int id) {
			super(titleRes, text, custom, type, id);
			this.points = points;
		}

		public int getPoints() {
			return points;
		}
	}

	/**
	 * Minigames have no database row, so custom, type and id are all -1. They are identified by
	 * their text.
	 */
	private class MinijuegoItem extends BaseItem {
		
		private MinijuegoItem(int titleRes, String text) {
			super(titleRes, text, -1, -1, -1);
		}
	}
	
	@Override
	protected void refreshUiAccordingToPurchases(boolean purchases) {
		super.refreshUiAccordingToPurchases(purchases);
		removeAdsButton.setVisibility(purchases ? View.GONE : View.VISIBLE);
	}

	/**
	 * Hides both discard icons at the start of each turn. For a played item they appear only when
	 * it is built-in (custom 0); minigames always count as 0, so they can always be skipped.
	 */
	private void updateDiscardButtons(boolean hide) {
		if (hide) {
			discardOneButton.setVisibility(View.GONE);
			discardTwoButton.setVisibility(View.GONE);
		} else  {
			int reference = 1;
			switch(slotResult) {
			case 1:
				reference = currentReto.custom;
				break;
			case 2:
				reference = currentDuel.custom;
				break;
			case 3:
				reference = currentEvent.custom;
				break;
			case 4:
				reference = 0;
				break;
			default:
				break;
			}
			// Only built-in (non custom) items can be discarded
			if (reference == 0) {
				discardOneButton.setVisibility(View.VISIBLE);
				discardTwoButton.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * A minigame can only be skipped, which gives the same player a new spin. For a reto, duel or
	 * event, its type and erotic flag are read by id, and the discard dialog is offered only when
	 * countFiltered reports enough items left.
	 */
	private void discardReto() {
		int eroticValue = -1;
		if (slotResult == 4){
			AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
			dlg.setTitle(R.string.retos2_descartarmini_titulo);
			dlg.setMessage(R.string.retos2_descartarmini_mensaje);
			dlg.setIcon(R.drawable.ic_action_warning);
			dlg.setPositiveButton(R.string.retos2_descartarmini_si, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					discardPending = true;
					nextTurn();
				}
			});
			dlg.setNegativeButton(R.string.retos2_descartarmini_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dlg.show();
		} else {
			retoId = -1;
			switch (slotResult) {
			case 1:
				retoId = currentReto.getId();
				break;
			case 2:
				retoId = currentDuel.getId();
				break;
			case 3:
				retoId = currentEvent.getId();
				break;
			default:
				break;
			}
			// Takes the type and erotic flag from the row with this id. If no row is found, both
			// stay -1.
			Cursor c = database.getPhraseById(retoId);
			int typeToCheck = -1;
			while (c.moveToNext()) {
				typeToCheck = c.getInt(c.getColumnIndex("Tipo"));
				eroticValue = c.getInt(c.getColumnIndex("Erotica"));
			}
			c.close();

			// A reto is discarded only when countFiltered reports more than 2 for its type and erotic
			// flag; otherwise the player is told no more can be discarded.
			if (database.countFiltered(typeToCheck, eroticValue, 1, 0) > 2) {
				AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
				dlg.setTitle(R.string.retos2_descatar_reto);
				dlg.setMessage(R.string.retos2_descartar_aviso);
				
				dlg.setPositiveButton(R.string.descartar, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Marking the row unavailable keeps it out of every later pool load. The
						// current pools are not rebuilt here.
						database.updateAvailable(retoId, 0);
						discardPending = true;
						nextTurn();
					}
				});
				dlg.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dlg.setNeutralButton(R.string.saltar_sin_descartar, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						discardPending = true;
						nextTurn();
					}
				});
				dlg.show();
			} else {
				AlertDialog.Builder dlg = new AlertDialog.Builder(appContext);
				dlg.setTitle(R.string.aviso);
				dlg.setIcon(R.drawable.ic_action_warning);
				dlg.setMessage(R.string.retos_descartar_nomas);
				dlg.setPositiveButton(R.string.ok_dialog, null);
				dlg.show();
			}
		}
	}
}
