/*
 * Collects the players and game options for a challenge game, then hands off to RetosApp2 with a
 * play-place code. On create it loads the saved players into a list, where each row toggles
 * readiness and offers edit and remove actions. It then either runs a one-time sex question for
 * each saved player or opens the game-type dialog. The quick path checks for a player count from 2
 * to 25, picks a random prize and writes its setup into the "ListaJugRetos" preferences. The
 * custom path needs at least two ready players and a chosen prize, and may then ask about erotic
 * content. Both paths end in askPlace, which starts the next activity and finishes this one.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.fabdelay.DelayedShowTask;
import com.vellenex.juegosparabeber.preferences.PrefRetosApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class RetosPrevia extends BaseActivity implements View.OnClickListener {

	/**
	 * Counts the toasts shown for the 25-ready-player cap. Row clicks stop showing the toast after
	 * three, and nothing shown here resets the count.
	 */
	private int maxPlayersWarnings = 0;

	//declaring non-game variables
	public final String prefsName = "ListaJugRetos";
	/**
	 * retosPrefs is the "ListaJugRetos" file that holds the game setup keys (prize, quick-game
	 * flag, points limit, quick player count). defaultPrefs holds the content toggles.
	 * dontShowPrefs holds the one-time "arreglarSexos" flag.
	 */
	SharedPreferences retosPrefs, defaultPrefs, dontShowPrefs;
	/**
	 * Each editor is created once in onCreate and reused, and every write through it is followed
	 * by commit().
	 */
	SharedPreferences.Editor retosPrefsEditor, defaultPrefsEditor, dontShowEditor;
	/**
	 * The adapter wraps this same list instance, so every add to it or removal from it must be
	 * followed by playerAdapter.refresh() to keep the rows and the title in step.
	 */
	ArrayList<JugadorV34> players;
	ListView playersListView;
	PlayerListAdapter playerAdapter;
	Dialog dialog;
	EditText nameInput;
	Context context;
	InputMethodManager imeManager;
	static int sharedCounter=0;
	int pointsLimit;
	boolean eroticEnabled, customEnabled;
	CheckBox spicyCheckBox, ownCheckBox;
	String selectedPrize;
	/**
	 * The place code sent as the "lugarJuego" extra. Only askPlace sets it, to 1, 2 or 0.
	 */
	int playPlace;

	//declaring ImageButtons and buttons.
	ImageButton addRetoButton, addPlayerButton, nextButton, nameButton;

	//declaring general Layouts.
	GridView avatarGrid;
	LinearLayout playerConfigLayout;

	/**
	 * prizeIndex is the current slot in the prize carousel and is reset to 0 each time the
	 * carousel opens. sexIndex is the player being asked in the sex-question chain and only ever
	 * increases.
	 */
	int prizeIndex = 0, sexIndex = 0;

	FloatingActionButton fabRight, fabUpRight;

	DelayedShowTask hideRightTask, hideUpRightTask;
	/**
	 * Set to true when a scroll starts. showFabs schedules the delayed show only while this is
	 * true.
	 */
	boolean needsFabRefresh = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retos_previa);

		fabRight = (FloatingActionButton) findViewById(R.id.fab_right);
		fabUpRight = (FloatingActionButton) findViewById(R.id.fab_up_right);

		fabRight.setOnClickListener(this);
		fabUpRight.setOnClickListener(this);

		context=this;
		// Mode 0 is private mode, so only this app reads the file.
		retosPrefs = getSharedPreferences(prefsName, 0);
		retosPrefsEditor = retosPrefs.edit();
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultPrefsEditor = defaultPrefs.edit();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//get the players listview
		playersListView = (ListView) findViewById(R.id.playerscreation_listview);
		//hide the fab buttons while the list is scrolling

		playersListView.setOnScrollListener(new ListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// Any state other than idle (a drag or a fling) marks a refresh as needed and
				// hides both buttons. Returning to idle schedules them to reappear.
				if (scrollState == SCROLL_STATE_IDLE) {
					showFabs();
				} else {
					needsFabRefresh = true;
					hideFabs();
				}
			}
			@Override
			public void onScroll(AbsListView absListView, int first, int visibleItem, int totalItem) {
			}
		});

		//get the players
		players=JugadorV34.loadPlayers(context);
		// The title is set from the freshly loaded list before the adapter exists, so it already
		// shows the ready and total counts.
		refreshPlayerCount();
		//add the adapter to our listview
		playerAdapter = new PlayerListAdapter(this, players);
		playersListView.setAdapter(playerAdapter);

		//get game limits
		pointsLimit=retosPrefs.getInt("limitePuntos", 25);
		eroticEnabled=defaultPrefs.getBoolean("prefretos_eroticos", false);
		customEnabled=defaultPrefs.getBoolean("prefretos_custom", true);
		imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		dontShowPrefs=getSharedPreferences("dontshow", 0);
		dontShowEditor=dontShowPrefs.edit();
		//if user hasn't arrange sexes, we will ask him first.
		if(dontShowPrefs.getBoolean("arreglarSexos", true)){
			askSexesIfNeeded();
		}else{
			showGameTypeDialog();
		}

		//keep the soft keyboard hidden.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		addRetoButton = (ImageButton) findViewById(R.id.previaretos_anadirreto);
		addRetoButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				startActivity(new Intent(context, CustomRetos.class));
			}
		});

		addPlayerButton = (ImageButton) findViewById(R.id.playerscreation_anadir);
		addPlayerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showAddPlayerDialog();
			}
		});

		nextButton = (ImageButton) findViewById(R.id.playerscreation_siguiente);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startGame();
			}
		});

		//apply the pre-Lollipop FAB fix.
		fixFabUnderLollipop(fabRight);
		fixFabUnderLollipop(fabUpRight);
	}

	private void hideFabs() {
		// Acts only when both buttons are visible. If either one is already hidden, neither is
		// touched.
		if (fabRight.isShown() && fabUpRight.isShown()) {
			fabRight.hide();
			fabUpRight.hide();
		}
	}

	private void showFabs() {
		// Pending show tasks are cancelled before new ones are created, so repeated idle events do
		// not stack several delayed shows on the same buttons.
		if (needsFabRefresh) {
			if (hideRightTask != null) hideRightTask.cancelIfRunning();
			if (hideUpRightTask != null) hideUpRightTask.cancelIfRunning();

			hideRightTask =  new DelayedShowTask(fabRight, new DelayedShowTask.Callback() {
				@Override
				public void onShown() {
					needsFabRefresh = true;
				}
			});
			hideUpRightTask = new DelayedShowTask(fabUpRight, new DelayedShowTask.Callback() {
				@Override
				public void onShown() {
					needsFabRefresh = true;
				}
			});
			hideRightTask.executeOnExecutor(DelayedShowTask.THREAD_POOL_EXECUTOR);
			hideUpRightTask.executeOnExecutor(DelayedShowTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Linear scan over the list. It is called on every row tap (twice in the cap check) and before
	 * each new player is added.
	 */
	private int countReadyPlayers() {
		int numPlayers=0;
		for(int i=0; i<players.size(); i++){
			if(players.get(i).isReadyToPlay())
				numPlayers++;
		}
		return numPlayers;
	}

	private void refreshPlayerCount() {
		int numberReadyPlayers=countReadyPlayers();
		// With 3 of 5 players ready, the title is Players_X_Y filled with 3 and 5. The plain game
		// title appears only when both counts are 0.
		updateTitle(numberReadyPlayers, players.size());
	}

	/**
	 * Offers a custom or a quick game. Custom just closes the dialog and leaves the user on the
	 * player list. Quick reveals the hidden rows holding the player-count input and the two
	 * content checkboxes. The dialog is kept in the field dialog so that the listeners can dismiss
	 * it.
	 */
	public void showGameTypeDialog(){
		dialog=AppUtils.createTransparentDialog(this, R.layout.alertdialog_preretos_tipojuego);
		final TextView tvExplanation=(TextView) dialog.findViewById(R.id.tv_players_x_to_y);
		Button custom=(Button) dialog.findViewById(R.id.retos_tipojuego_personalizada);
		Button quick=(Button) dialog.findViewById(R.id.retos_tipojuego_rapida);
		final EditText numberInput=(EditText) dialog.findViewById(R.id.retos_tipojuego_jugadores);
		ImageButton okQuick=(ImageButton) dialog.findViewById(R.id.retos_tipojuego_ok);
		final LinearLayout l1=(LinearLayout) dialog.findViewById(R.id.retos_tipojuego_lloculta);
		final LinearLayout l2=(LinearLayout) dialog.findViewById(R.id.retos_tipojuego_lloculta2);
		final LinearLayout l3=(LinearLayout) dialog.findViewById(R.id.retos_tipojuego_lloculta3);
		spicyCheckBox=(CheckBox) dialog.findViewById(R.id.retos_rapida_cbpicantes);
		ownCheckBox=(CheckBox) dialog.findViewById(R.id.retos_rapida_cbpropios);
		// The 2 and 25 shown here are the same bounds that okQuick enforces.
		tvExplanation.setText(String.format(getResources().getString(R.string.retosprevia_dialoginicio_players), 2, 25));

		//set the appropiate checkbox according to preferences.
		if(eroticEnabled)
			spicyCheckBox.setChecked(true);
		else
			spicyCheckBox.setChecked(false);
		if(customEnabled)
			ownCheckBox.setChecked(true);
		else
			ownCheckBox.setChecked(false);

		custom.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		quick.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				l1.setVisibility(View.VISIBLE);
				l2.setVisibility(View.VISIBLE);
				l3.setVisibility(View.VISIBLE);
				// Focuses the count field and asks for the keyboard, so the user can type the
				// number at once.
				numberInput.requestFocus();
				imeManager.showSoftInput(numberInput, InputMethodManager.SHOW_IMPLICIT);
			}
		});

		//clear the input when clicked
		numberInput.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				numberInput.setText("");
			}
		});


		okQuick.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Accepts only text that is non-blank after trimming and parses to a value from 2
				// to 25. For example, "1" or "30" shows the range toast and leaves the dialog
				// open.
				if(numberInput.getText().toString().trim().equals("")
						|| Integer.parseInt(numberInput.getText().toString())>25
						|| Integer.parseInt(numberInput.getText().toString())<2){
					String mensaje=String.format(getResources().getString(R.string.retosprevia_toast_deXaY), 2, 25);
					Toast.makeText(RetosPrevia.this, mensaje,Toast.LENGTH_SHORT).show();
				}
				else{
					//saving check box values to prefs.
					if(spicyCheckBox.isChecked())
						defaultPrefsEditor.putBoolean("prefretos_eroticos", true);
					else
						defaultPrefsEditor.putBoolean("prefretos_eroticos", false);

					if(ownCheckBox.isChecked())
						defaultPrefsEditor.putBoolean("prefretos_custom", true);
					else
						defaultPrefsEditor.putBoolean("prefretos_custom", false);

					// commit() writes synchronously, so the stored toggles are in place before the
					// next screen runs.
					defaultPrefsEditor.commit();
					//takes a prize randomly.
					String [] prizes=getResources().getStringArray(R.array.retosprevia_premiosaleatorios);
					// Picks a prize uniformly from the array. With 5 prizes, nextInt(5) yields an
					// index from 0 to 4.
					Random rand=new Random(System.nanoTime());
					String randomPrize=prizes[rand.nextInt(prizes.length)];

					//I prepare the prefs to the game.
					retosPrefsEditor.putString("retosPremio", randomPrize);
					retosPrefsEditor.putBoolean("partidaRapida", true);
					retosPrefsEditor.putInt("limitePuntos", 25);
					retosPrefsEditor.putInt("jugadoresPartidaRapida", Integer.parseInt(numberInput.getText().toString()));
					retosPrefsEditor.commit();
					dialog.dismiss();
					// The quick path skips the prize carousel and the erotic question and goes
					// straight to choosing a place.
					askPlace();
				}
			}
		});

		dialog.show();
	}

	// Inflate the menu; this adds items to the action bar if it is present.
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_retosprevia, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handled items return true. Anything else, such as the up arrow enabled in onCreate, goes
		// to the superclass.
		boolean res = false;
		switch (item.getItemId()){
			case R.id.action_tusretos:
				startActivity(new Intent(context, CustomRetos.class));
				res=true;
				break;

			case R.id.action_settings:
				startActivity(new Intent(context, PrefRetosApp.class));
				res=true;
				break;

			case R.id.action_help:
				AlertDialog.Builder adb=new AlertDialog.Builder(this);
				adb.setTitle(R.string.preretos_dialog_title);
				adb.setMessage(R.string.preretos_dialog_help);
				adb.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				adb.create().show();
				res=true;
				break;

			case R.id.action_about:
				AlertDialog.Builder adb2=new AlertDialog.Builder(this);
				adb2.setTitle(R.string.agradecimientos);
				// The thanks message is built by joining two string resources.
				adb2.setMessage(getResources().getString(R.string.agradecimientos_retos_mensaje)
						+getResources().getString(R.string.agradecimientos_retos_mensaje_fin));
				adb2.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						arg0.dismiss();
					}
				});
				adb2.create().show();
				res=true;
				break;

			default:
				res = super.onOptionsItemSelected(item);
		}
		return res;
	}

	/**
	 * Shown only on the custom path, and only while the erotic preference is off. Either answer
	 * commits the choice and continues to askPlace.
	 */
	private void askEroticPreference(){
		AlertDialog.Builder adb=new AlertDialog.Builder(context);
		adb.setIcon(R.drawable.ic_action_warning);
		adb.setTitle(R.string.aviso);
		adb.setMessage(R.string.preretos_preguntarporno_mensaje);
		adb.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dia, int which) {
				defaultPrefsEditor.putBoolean("prefretos_eroticos", true);
				defaultPrefsEditor.commit();
				dia.dismiss();
				askPlace();
			}
		});

		adb.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dia, int which) {
				defaultPrefsEditor.putBoolean("prefretos_eroticos", false);
				defaultPrefsEditor.commit();
				dia.dismiss();
				askPlace();
			}
		});
		adb.show();
	}

	/**
	 * The dialog cannot be cancelled, so the user must pick a place to move on. Picking one starts
	 * RetosApp2 and closes this screen.
	 */
	private void askPlace(){
		final String[] sitiosJugar = getResources().getStringArray(R.array.sitiosjugar); 
		AlertDialog.Builder adb=new AlertDialog.Builder(context);
		adb.setCancelable(false);
		adb.setTitle(getResources().getString(R.string.dondejugar));
		adb.setItems(sitiosJugar, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dia, int which) {
				String lugarJuego="";
				// Entry 0 maps to 1, entry 1 maps to 2, entry 2 and any further entry map to 0.
				// For example, the second entry sends playPlace 2 with the label "Bar".
				switch (which) {
					case 0:
						playPlace=1;
						lugarJuego="Casa";
						break;

					case 1:
						playPlace=2;
						lugarJuego="Bar";
						break;

					case 2:
						playPlace=0;
						lugarJuego="Calle";
						break;

					default:
						playPlace=0;
						break;
				}

				AppUtils.trackEvent(context, "Retos Previa", "Donde se juega", lugarJuego, null);
				Intent intent=new Intent(RetosPrevia.this, RetosApp2.class);
				intent.putExtra("lugarJuego", playPlace);
				startActivity(intent);
				// finish() removes this setup screen from the back stack, so going back from the
				// game does not return here.
				finish();
			}
		});
		adb.show();
	}


	/**
	 * Asks only when saved players exist. With none, the flag is stored as false at once and the
	 * game-type dialog opens.
	 */
	private void askSexesIfNeeded(){
		if(players.size()>0){
			AlertDialog.Builder adb = new AlertDialog.Builder(context);
			adb.setCancelable(false);
			adb.setTitle(R.string.parchev34_titulo);
			adb.setMessage(R.string.parchev34_mensaje);
			adb.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					askNextSex();
				}
			});
			adb.create();
			adb.show();
		}
		else{
			dontShowEditor.putBoolean("arreglarSexos", false);
			dontShowEditor.commit();
			showGameTypeDialog();
		}
	}

	/**
	 * Works as a chain. Each answer saves the player, advances sexIndex and calls this method
	 * again, giving one non-cancellable dialog per player in list order. With 3 players, three
	 * dialogs appear, then the flag is stored as false and a toast is shown.
	 */
	private void askNextSex(){
		if(sexIndex<players.size()){
			final JugadorV34 player=players.get(sexIndex);
			AlertDialog.Builder adb=new AlertDialog.Builder(context);
			adb.setCancelable(false);
			adb.setTitle(player.getNombre());
			adb.setMessage(String.format("%s: %s", player.getNombre(), getResources().getString(R.string.parchev34_chicoochica)));
			adb.setPositiveButton(R.string.girl, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The girl button stores 'F' and the boy button stores 'M'. The player is
					// saved before moving on.
					player.setSexo('F');
					JugadorV34.saveJugador(context, player);
					dialog.dismiss();
					sexIndex++;
					askNextSex();
				}
			});

			adb.setNegativeButton(R.string.boy, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					player.setSexo('M');
					JugadorV34.saveJugador(context, player);
					dialog.dismiss();
					sexIndex++;
					askNextSex();
				}
			});
			adb.create();
			adb.show();
		}else{
			dontShowEditor.putBoolean("arreglarSexos", false);
			dontShowEditor.commit();
			Toast.makeText(context, R.string.parchev34_hecho, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Shows a carousel over the prize titles. The descriptions array is read with the same index,
	 * so the two arrays line up entry by entry.
	 */
	private void showPrizeSuggestions(){
		//Here I create a dialog with all the available prizes.
		ArrayList<String> titulos=new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.premios_titulos)));
		ArrayList<String> explicaciones=new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.premios_descripciones)));
		prizeIndex=0;
		final Dialog dialog=AppUtils.createTransparentDialog(context, R.layout.alertdialog_sugerenciapremios);
		ImageButton prev=(ImageButton) dialog.findViewById(R.id.dialogpremios_prev);
		ImageButton next=(ImageButton) dialog.findViewById(R.id.dialogpremios_next);
		final TextView tvPremio=(TextView) dialog.findViewById(R.id.dialogpremios_tvpremio);
		Button btAleatorio=(Button) dialog.findViewById(R.id.dialogpremios_btaleatorio);
		Button btElegir=(Button) dialog.findViewById(R.id.dialogpremios_btelegir);
		final TextView tvExplicacion=(TextView) dialog.findViewById(R.id.dialogpremios_explicacion);

		tvPremio.setText(titulos.get(prizeIndex));
		// A trailing newline is appended to every description.
		tvExplicacion.setText(explicaciones.get(prizeIndex)+"\n");

		prev.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The index wraps. Prev at 0 jumps to the last entry (index 5 with 6 titles), and
				// next at the last entry jumps back to 0.
				if(prizeIndex==0)
					prizeIndex=titulos.size()-1;
				else
					prizeIndex--;
				tvPremio.setText(titulos.get(prizeIndex));
				final String p = explicaciones.get(prizeIndex)+"\n";
				tvExplicacion.setText(p);
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(prizeIndex==titulos.size()-1)
					prizeIndex=0;
				else
					prizeIndex++;
				tvPremio.setText(titulos.get(prizeIndex));
				final String p = explicaciones.get(prizeIndex)+"\n";
				tvExplicacion.setText(p);
			}
		});

		btElegir.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// The title at the current index, not its description, becomes the prize.
				selectedPrize=titulos.get(prizeIndex);
				savePrizeAndStart();
			}
		});

		btAleatorio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The random pick is seeded with the current time and ignores the carousel
				// position.
				Random random = new Random(System.currentTimeMillis());
				int pos = random.nextInt(titulos.size());
				selectedPrize=titulos.get(pos);
				savePrizeAndStart();
			}
		});
		dialog.show();
	}

	/**
	 * The custom path stores the chosen prize and clears the quick flag. It leaves any stored
	 * points limit and quick player count as they were.
	 */
	private void savePrizeAndStart() {
		//I prepare the prefs to the rest of activities.
		retosPrefsEditor.putString("retosPremio", selectedPrize);
		retosPrefsEditor.putBoolean("partidaRapida", false);
		retosPrefsEditor.commit();
		// The erotic question is asked only while that preference is off. When it is already on,
		// the flow goes straight to the place dialog.
		if(!defaultPrefs.getBoolean("prefretos_eroticos", false)){
			askEroticPreference();
		}
		else
			askPlace();
	}

	private void updateTitle(int numberReadyPlayers, int numPlayers) {
		ActionBar actionBar=getSupportActionBar();
		if(actionBar!=null){
			String title;
			if ((numPlayers == 0) && (numberReadyPlayers == 0))
				title=getResources().getString(R.string.game_title_001);
			else{
				title = String.format(getResources().getString(R.string.Players_X_Y),
						numberReadyPlayers, numPlayers);
			}
			actionBar.setTitle(title);
		}
	}

	@Override
	public void onClick(View view) {
		// Both floating buttons share this handler. The right one starts the game like nextButton,
		// and the upper one opens the add dialog like addPlayerButton.
		switch (view.getId()) {
			case R.id.fab_right:
				startGame();
				break;
			case R.id.fab_up_right:
				showAddPlayerDialog();
				break;
		}
	}

	private void showAddPlayerDialog() {
		// Allows at most 40 players in the list, separate from the limit of 25 ready players. At
		// 40, a warning is shown whose OK button only closes it.
		if (players.size() < 40) {
			final Dialog dialogPersonalizado = AppUtils.createTransparentDialog(context, R.layout.alertdialog_addplayer_new);

			// The keyboard opens together with the dialog so the name can be typed at once.
			dialogPersonalizado.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			// These activity fields are overwritten here and again by the edit dialog, so they
			// always refer to whichever dialog opened last.
			nameInput=(EditText) dialogPersonalizado.findViewById(R.id.et_nombre);
			nameButton=(ImageButton) dialogPersonalizado.findViewById(R.id.retos_bt_nombre);
			avatarGrid=(GridView) dialogPersonalizado.findViewById(R.id.gv_personajes);
			playerConfigLayout=(LinearLayout) dialogPersonalizado.findViewById(R.id.ll_playerconfig);
			final RadioGroup sexRG=(RadioGroup) dialogPersonalizado.findViewById(R.id.rg_parent);

			sexRG.clearCheck();
			// The name step is gated. A blank name shows a toast. Otherwise the keyboard closes
			// and the sex choices appear.
			nameButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(nameInput.getText().toString().trim().length()==0)
						Toast.makeText(context, R.string.retosprevia_toast_tunombre, Toast.LENGTH_SHORT).show();
					else{
						imeManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
						sexRG.setVisibility(View.VISIBLE);
					}
				}
			});

			// getTouchables returns the radio buttons. Tapping any of them reveals the avatar
			// grid, so name, sex and avatar unfold in that order.
			ArrayList<View> viewlist=sexRG.getTouchables();
			for(int i=0;i<viewlist.size();i++){
				viewlist.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playerConfigLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			avatarGrid.setAdapter(new ImageAdapter(context));
			// Tapping an avatar completes the player. The grid position becomes the avatar index,
			// and a non-blank name and a checked sex are required.
			avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
					if(nameInput.getText().toString().trim().length()==0 || sexRG.getCheckedRadioButtonId()==-1){
						Toast.makeText(context, getResources().getString(R.string.playerscreation_faltandatos), Toast.LENGTH_SHORT).show();
					}
					else{
						char sexo='Z';
						int idRbActual = sexRG.getCheckedRadioButtonId();
						View rbActual = sexRG.findViewById(idRbActual);
						// Sex comes from the checked button's position among the group's children:
						// 0 gives 'M', 1 gives 'F' and 2 gives 'Z'. 'Z' is also the starting
						// value.
						int posicionRb = sexRG.indexOfChild(rbActual);
						switch (posicionRb) {
							case 0:
								sexo='M';
								break;
							case 1:
								sexo='F';
								break;
							case 2:
								sexo='Z';
								break;
						}
						JugadorV34 p=new JugadorV34(context, position, nameInput.getText().toString(), sexo);
						//avoid setting a player a truth value, if there is already players ready to play as many as max players
						int numberOfReadyPlayers = countReadyPlayers();
						// With 25 players already ready, the new player is stored as not ready.
						// With 24 ready, it keeps the ready state the constructor gave it.
						if(numberOfReadyPlayers == 25)
							p.setReadyToPlay(false);
						JugadorV34.saveJugador(context, p);
						players.add(p);

						// refresh redraws the rows and the title. setSelection then scrolls to the
						// new last row.
						playerAdapter.refresh();
						dialogPersonalizado.dismiss();
						playersListView.setSelection(players.size()-1);
					}
				}
			});
			dialogPersonalizado.show();
		} else {
			AlertDialog.Builder adb=new AlertDialog.Builder(this);
			adb.setTitle(R.string.aviso);
			adb.setMessage(R.string.playerscreation_maxplayers);
			adb.setIcon(R.drawable.ic_action_warning);
			adb.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			AlertDialog adb2=adb.create();
			adb2.show();
		}
	}

	/**
	 * 1-Saves players selected.
	 * 2-Check if there are at least 2 players to start the game.
	 * 3-Proceeds normally if so.
	 */
	private void startGame() {
		//create an empty array to save the ids of the players ready to play.
		ArrayList<String> playerIDs = new ArrayList<String>();
		//save the new player trues/falses, create the array with the ready-to-play players...
		for(int q=0; q<players.size(); q++){
			// Every player is saved first, so readiness toggles are persisted whether or not the
			// game starts.
			JugadorV34 j=players.get(q);
			JugadorV34.saveJugador(context, j);
			if(j.isReadyToPlay())
				playerIDs.add(j.getPlayerID());
		}

		// With fewer than two ready players, only a toast is shown and the user stays on the list.
		if(playerIDs.size() <2){
			Toast.makeText(context, getResources().getString(R.string.playerscreation_faltanjugadores2), Toast.LENGTH_SHORT).show();
		}else{
			showPrizeSuggestions();
		}
	}

	/**
	 * Adapter over the same list as players, so removals through players appear here. Each row
	 * gets a popup menu to edit or remove the player and a tap area that toggles readiness, capped
	 * at 25 ready players.
	 */
	private class PlayerListAdapter extends ArrayAdapter<JugadorV34> {

		List<JugadorV34> playerList;
		Dialog editDialog;
		ImageView overflowIcon;
		JugadorV34 editingPlayer;


		public PlayerListAdapter(Activity context, List<JugadorV34> players) {
			super(context, R.layout.adapter_playerscreation, players);
			playerList = players;
			inflater = context.getLayoutInflater();
		}
		private LayoutInflater inflater;


		/**
		 * Call after any change to the list or to a player's fields. It redraws the rows and then
		 * updates the title counts.
		 */
		public void refresh() {
			this.notifyDataSetChanged();
			refreshPlayerCount();
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView=convertView;
			ViewHolder holder=null;
			// Ready rows use this colour and unready rows use 0, which is transparent.
			int color = getResources().getColor(R.color.something_selected);
			// Inflates a row only when there is no recycled view to reuse. A recycled row brings
			// its holder back through the tag.
			if(convertView==null){
				rowView = inflater.inflate(R.layout.adapter_playerscreation, null);
				// configure the view holder
				holder = new ViewHolder();
				holder.avatarView=(ImageView) rowView.findViewById(R.id.adapterplayers_avatar);
				holder.nameView=(TextView) rowView.findViewById(R.id.adapterplayers_nombre);
				holder.checkView=(ImageView) rowView.findViewById(R.id.checkbox_pj);
				holder.rowLayout=(RelativeLayout) rowView.findViewById(R.id.adapter_playerscreation_rl);
				holder.rowLayout.setBackgroundColor(color);

				rowView.setTag(holder);
			}else{
				holder= (ViewHolder) rowView.getTag();
			}

			//get overflow menu
			overflowIcon = (ImageView) rowView.findViewById(R.id.iv_overflow);
			//create PopupMenu
			final PopupMenu popup = new PopupMenu(getContext(), overflowIcon);
			//inflate menu
			popup.getMenuInflater().inflate(R.menu.menu_player_list, popup.getMenu());
			overflowIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View itemView) {
					//show menu
					popup.show();
				}
			});

			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_edit:
							// The player being edited is kept in an adapter field and cleared once
							// the change is saved.
							editingPlayer = playerList.get(position);
							editDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_addplayer_new);

							nameInput=(EditText) editDialog.findViewById(R.id.et_nombre);
							nameButton=(ImageButton) editDialog.findViewById(R.id.retos_bt_nombre);
							avatarGrid=(GridView) editDialog.findViewById(R.id.gv_personajes);
							playerConfigLayout=(LinearLayout) editDialog.findViewById(R.id.ll_playerconfig);
							final RadioGroup sexRG=(RadioGroup) editDialog.findViewById(R.id.rg_parent);

							nameInput.setText(editingPlayer.getNombre());
							// Prefills the sex choice. 'M' checks the first button, 'Z' leaves both
							// unchecked, and any other value checks the second.
							if(editingPlayer.getSexo()=='M')
								sexRG.check(R.id.sexo_rb0);
							else if(editingPlayer.getSexo()!='Z')
								sexRG.check(R.id.sexo_rb1);

							// Editing skips the staged unfold. The name button is hidden, and the
							// sex choices and avatars appear at once.
							nameButton.setVisibility(View.GONE);
							sexRG.setVisibility(View.VISIBLE);
							playerConfigLayout.setVisibility(View.VISIBLE);

							avatarGrid.setAdapter(new ImageAdapter(context));
							avatarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								// Choosing an avatar saves the name, the sex and the new avatar
								// index together, then closes the dialog.
								public void onItemClick(AdapterView<?> parent, View v, final int gridPosition, long id) {
									if (nameInput.getText().toString().trim().length() == 0
											|| sexRG.getCheckedRadioButtonId() == -1) {
										Toast.makeText(context, getResources().getString(R.string.playerscreation_faltandatos), Toast.LENGTH_SHORT).show();
									} else {
										char sexo = ' ';
										int idRbActual = sexRG.getCheckedRadioButtonId();
										View rbActual = sexRG.findViewById(idRbActual);
										int posicionRb = sexRG.indexOfChild(rbActual);
										switch (posicionRb) {
											case 0:
												sexo = 'M';
												break;
											case 1:
												sexo = 'F';
												break;
										}
										editingPlayer.setSexo(sexo);
										editingPlayer.setNombre(nameInput.getText().toString());
										editingPlayer.setPositionAvatar(gridPosition);
										JugadorV34.saveJugador(context, editingPlayer);
										playerAdapter.refresh();
										editDialog.dismiss();
										editingPlayer=null;
									}
								}
							});

							//save the name and sex changes if the user cancels the dialog.
							editDialog.setOnCancelListener(new Dialog.OnCancelListener(){
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									if (nameInput.getText().toString().trim().length() == 0
											|| sexRG.getCheckedRadioButtonId() == -1) {
										Toast.makeText(context, getResources().getString(R.string.playerscreation_faltandatos), Toast.LENGTH_SHORT).show();
									} else {
										char sexo = ' ';
										int idRbActual = sexRG.getCheckedRadioButtonId();
										View rbActual = sexRG.findViewById(idRbActual);
										int posicionRb = sexRG.indexOfChild(rbActual);
										switch (posicionRb) {
											case 0:
												sexo = 'M';
												break;
											case 1:
												sexo = 'F';
												break;
										}
										editingPlayer.setSexo(sexo);
										editingPlayer.setNombre(nameInput.getText().toString());
										JugadorV34.saveJugador(context, editingPlayer);
										playerAdapter.refresh();
										editDialog.dismiss();
										editingPlayer = null;
									}
								}
							});
							editDialog.show();

							break;
						case R.id.action_remove:
							AlertDialog.Builder adb=new AlertDialog.Builder(RetosPrevia.this);
							adb.setMessage(R.string.playerscreation_borrarmsg);
							adb.setPositiveButton(R.string.playerscreation_borrarmsgsi, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The name is read before removal. remove() returns the
									// removed player, which is passed to borrarJugador before the
									// rows are refreshed.
									Toast.makeText(context, players.get(position).getNombre()
											+getResources().getString(R.string.playerscreation_jugborrado), Toast.LENGTH_SHORT).show();
									JugadorV34.borrarJugador(context, players.remove(position));
									refresh();
								}
							});
							adb.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							adb.create().show();
							break;
					}
					return false;
				}
			});

			holder.player=playerList.get(position);
			holder.nameView.setText(holder.player.getNombre());
			holder.avatarView.setImageResource(holder.player.getAvatarID());
			// Both the background and the check image are set on every bind, because a recycled
			// row may still show the previous player's state.
			if(holder.player.isReadyToPlay()){
				holder.rowLayout.setBackgroundColor(color);
				holder.checkView.setImageResource(R.drawable.recuadro_jug_true);
			}
			else{
				holder.rowLayout.setBackgroundColor(0);
				holder.checkView.setImageResource(R.drawable.recuadro_jug_false);
			}
			//checkbox area clicks
			final ViewHolder finalHolder = holder;
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Blocks only the tap that would make a 26th player ready, since the condition
					// holds when 25 or more are ready and this player is not. With 25 ready,
					// tapping an unready row shows the toast (the first three times only). Tapping
					// a ready row unticks it, leaving 24.
					if(countReadyPlayers() >= 25 && !(countReadyPlayers() >= 25 && finalHolder.player.isReadyToPlay())){
						if(maxPlayersWarnings <3) {
							Toast.makeText(context, R.string.retosprevia_max12,
									Toast.LENGTH_LONG).show();
							maxPlayersWarnings++;
						}
					} else {
						if(finalHolder.player.isReadyToPlay()) {
							finalHolder.player.setReadyToPlay(false);
							finalHolder.rowLayout.setBackgroundColor(0);
							finalHolder.checkView.setImageResource(R.drawable.recuadro_jug_false);
						} else {
							finalHolder.player.setReadyToPlay(true);
							finalHolder.rowLayout.setBackgroundColor(color);
							finalHolder.checkView.setImageResource(R.drawable.recuadro_jug_true);
						}
						// Each toggle is saved at once and the title is updated. The row was
						// already repainted directly, so no full redraw is needed.
						JugadorV34.saveJugador(context, finalHolder.player);
						refreshPlayerCount();
					}
				}
			});
			return rowView;
		}

		/**
		 * Caches a row's views and the player bound to it. The tap listener reads the player from
		 * here.
		 */
		private class ViewHolder {
			private JugadorV34 player;
			private TextView nameView;
			private ImageView avatarView, checkView;
			private RelativeLayout rowLayout;
		}
	}
}
