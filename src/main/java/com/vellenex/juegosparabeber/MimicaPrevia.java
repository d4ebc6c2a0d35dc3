/*
 * Lets the user pick and configure the players for a charades-style game, then launches AppMimica
 * with a team or free-for-all flag. On creation it loads saved JugadorV34 players, gives team 2 to
 * any player with team 0, and binds them to PlayerAdapter. For stored players it may first walk
 * through a chain of dialogs asking each one's sex; otherwise it opens a quick-start dialog. The
 * flagMode field is shared state: toggling it redraws the rows, the toolbar icon and the menu
 * icon, and it decides which start rule canStartGame applies. Player edits made from dialogs or
 * row taps are saved at once with JugadorV34.saveJugador.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.preferences.PrefMimica;
import com.vellenex.juegosparabeber.fabdelay.DelayedShowTask;

import java.util.ArrayList;
import java.util.List;

public class MimicaPrevia extends BaseActivity implements View.OnClickListener
{
	/**
	 * Cap on the whole list: showAddPlayerDialog shows a warning instead of the add dialog once 40
	 * players exist.
	 */
	private final int		maxPlayers = 40;
	/**
	 * Cap on players marked ready. A new player is added as not ready when 25 are already ready,
	 * and row taps are refused at that point.
	 */
	private final int		maxReadyPlayers = 25;
	
	Context			context;
	
	ListView		playerListView;
	ArrayList<JugadorV34>	players;
	PlayerAdapter	adapter;
	
	ImageButton		addPlayerButton, nextButton, retosNameButton;
	ImageButton addRetoButton;
	
	ImageButton teamsButton;
	
	SharedPreferences retosPrefs;
	SharedPreferences.Editor retosPrefsEditor;
	/**
	 * Counts the "max ready" toasts so the warning is shown at most three times per activity
	 * instance.
	 */
	private int	retosWarningCount = 0; 

	Dialog dialog;
	public final String prefsName = "ListaJugRetos";
	SharedPreferences mimicaPrefs, dontShowPrefs;;
	SharedPreferences.Editor mimicaPrefsEditor, dontShowEditor;
	
	int unusedTally = 0;
	EditText nameInput;
	GridView avatarGrid;
	LinearLayout playerConfigLayout;
	
	/**
	 * Cursor into players for the sex-question dialog chain; askNextSex advances it after each
	 * answer.
	 */
	int currentSexIndex = 0;
	
	InputMethodManager inputMethodManager;
	SharedPreferences defaultPrefs;
	
	FloatingActionButton fabRight, fabUpRight;

	/**
	 * Set when a scroll starts so that showFabs only schedules the buttons back after a real
	 * scroll.
	 */
	boolean isScrolling;
	//encendido por defecto, empieza por equipos
	private boolean flagMode = true;
	DelayedShowTask hideUpRightFabTask;
	DelayedShowTask hideRightFabTask;
	private final int minTeamSize = 3, minTeams = 2;
	SharedPreferences.Editor defaultPrefsEditor;
	/**
	 * Quick-start player count; the value 8 is replaced by seek bar progress + 4 as soon as the
	 * game-type dialog is built.
	 */
	private int selectedPlayerCount = 8;
	static int counter = 0;


    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The order of steps matters: teamsButton must be found before updateFlagIcon uses it, and
        // context must be set before assignDefaultTeams saves players through it.
        super.onCreate( savedInstanceState );
        setContentView( R.layout.mimica_previa );

		fabRight = (FloatingActionButton) findViewById(R.id.fab_right);
		fabUpRight = (FloatingActionButton) findViewById(R.id.fab_up_right);

		//setup listener
		fabRight.setOnClickListener(this);
		fabUpRight.setOnClickListener(this);

		teamsButton = (ImageButton) findViewById(R.id.previaretos_teams);
		teamsButton.setOnClickListener(this);

		context = this;

		//prefs
		initMimicaPrefs();
		updateFlagIcon();

		retosPrefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		retosPrefsEditor = retosPrefs.edit();
		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		defaultPrefsEditor = defaultPrefs.edit();

		//config de la app para permitir ActionBar con el icono de la app
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		//listview de los jugadores para escoger quien juega y quizas los sexos
		playerListView = (ListView) findViewById(R.id.playerscreation_listview);

		// Scroll state 0 is AbsListView.SCROLL_STATE_IDLE, so the floating buttons hide while the
		// list moves and come back once it stops.
		playerListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == 0) {
					showFabs();
				} else {
					isScrolling = true;
					hideFabs();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i2, int i3) {

			}
		});

		//load jugadores
		players = JugadorV34.loadPlayers(context);
		// Must run before the adapter is built so rows never show team 0; each changed player is
		// saved immediately.
		assignDefaultTeams();

		adapter = new PlayerAdapter(MimicaPrevia.this, players);
		playerListView.setAdapter(adapter);

		inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		dontShowPrefs = getSharedPreferences("dontshow", Context.MODE_PRIVATE);
		dontShowEditor = dontShowPrefs.edit();

		// The "arreglarSexos" flag defaults to true, so the sex questions run until askSexes or
		// askNextSex stores false. After that, every launch goes straight to the game-type dialog.
		if (dontShowPrefs.getBoolean("arreglarSexos", true)) {
			askSexes();
		} else {
			showGameTypeDialog();
		}

		//para evitar mostrar el teclado al principio
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		//boton de mostrar retos propios aqui para añadir uno justo ahora
		addRetoButton = (ImageButton) findViewById(R.id.previaretos_anadirreto);
		addRetoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick( View v )
            {

                Intent i = new Intent(context, CustomMimicaGrupos.class);
                startActivity(i);
            }
        });
		
		addPlayerButton = (ImageButton) findViewById(R.id.playerscreation_anadir);
		addPlayerButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				showAddPlayerDialog();
			}
		});

		nextButton = (ImageButton) findViewById(R.id.playerscreation_siguiente);
		nextButton.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick( View v )
            {
                startGame();
            }
        });

		fixFabUnderLollipop(fabRight);
		fixFabUnderLollipop(fabUpRight);
	}

	/**
	 * Counts players whose ready flag is set; used for the 25-player cap checks.
	 */
	private int countReadyPlayers()
	{
		int count = 0;

		for (int i = 0; i < players.size(); i++)
		{
			if (players.get(i).isReadyToPlay())
			{
				count++;
			}
		}

		return count;
	}

	/**
	 * Builds the game-type dialog. "Personalizada" just closes it so the user can set players on
	 * this screen; "rápida" reveals the hidden block with the seek bar and team checkbox. "Jugar"
	 * starts AppMimica with the chosen count, whatever players are ready here.
	 */
	public void showGameTypeDialog()
	{
		dialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_premimica_tipojuego);
		Button startPersonalized = (Button) dialog.findViewById(R.id.retos_tipojuego_personalizada);
		Button showQuickStartOptions = (Button) dialog.findViewById(R.id.retos_tipojuego_rapida);
		final TextView tvNumPlayers = (TextView) dialog.findViewById(R.id.tv_numjugadores);
		final LinearLayout lloculta = (LinearLayout)dialog.findViewById(R.id.retos_tipojuego_lloculta2);
		final SeekBar sbPlayerNumber = (SeekBar) dialog.findViewById(R.id.sb_numjugadores);
		final CheckBox checkTeams = (CheckBox) dialog.findViewById(R.id.cb_porequipos);
		Button play = (Button) dialog.findViewById(R.id.bt_jugar);
		
		// The seek bar is offset by four, e.g. progress 0 shows "4" and progress 6 shows "10".
		tvNumPlayers.setText(getResources().getString(R.string.players)+": "+(sbPlayerNumber.getProgress()+4));
		selectedPlayerCount = sbPlayerNumber.getProgress() + 4;

		sbPlayerNumber.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override public void onStopTrackingTouch( SeekBar arg0 ){}
            @Override public void onStartTrackingTouch( SeekBar arg0 ){}
            @Override public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser )
            {
            	String txt = getResources().getString(R.string.players);
                tvNumPlayers.setText(txt+": "+(progress+4));
                
                // Kept in a field because the play listener reads it later; it uses the same +4
                // offset as the label.
                selectedPlayerCount = progress + 4;
            }
        });
		
		startPersonalized.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				dialog.dismiss();
			}
		});
		
		showQuickStartOptions.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick( View v )
            {
            	lloculta.setVisibility( View.VISIBLE );
            }
        });
		
		// The dialog is not dismissed here, so it stays behind AppMimica and is still there when
		// the user comes back.
		play.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				
				Intent i = new Intent(context, AppMimica.class);
				i.putExtra("porEquipos", checkTeams.isChecked());
				i.putExtra("numJugadoresPartidaRapida", selectedPlayerCount);
				startActivity(i);
			}
		});
		dialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu ) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_premimica, menu);
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handled items return true. Unknown ids go to the superclass, which also covers the home/up
	 * arrow enabled in onCreate.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_help:

			AlertDialog.Builder dialog = new AlertDialog.Builder(MimicaPrevia.this);
			dialog.setTitle(R.string.preretos_dialog_title);
			dialog.setMessage(R.string.help_mimica);
			dialog.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
				}
			});
			dialog.create().show();
			break;
			case R.id.action_settings:
		{
			//elige modificar ajustes
			Intent i = new Intent(context, PrefMimica.class);
			startActivity(i);
			break;
		}
		case R.id.action_tusretos:
        {
            Intent i = new Intent(context, CustomMimicaGrupos.class);
            startActivity(i);
            break;
        }
			case R.id.action_flag:
				toggleFlagMode();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * With no players there is nothing to ask, so the flag is stored as done and the game-type
	 * dialog opens right away. Otherwise a non-cancelable intro dialog leads into askNextSex.
	 */
	private void askSexes()
	{
		if (players.size() > 0)
        {
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setCancelable(false);

			dialog.setTitle(R.string.parchev34_titulo);
			dialog.setMessage(R.string.parchev34_mensaje);
			dialog.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					arg0.dismiss();
					askNextSex();
				}
			});

			dialog.create();
			dialog.show();
		}
        else
        {
			dontShowEditor.putBoolean("arreglarSexos", false);
			dontShowEditor.commit();
			showGameTypeDialog();
		}
	}

	/**
	 * Recursive dialog chain: each answer sets and saves the current player's sex, advances
	 * currentSexIndex and calls itself, until the index passes the end. At that point the flag is
	 * stored as false and a toast confirms. Both dialogs are non-cancelable, so the chain ends
	 * only by answering. The final branch does not open the game-type dialog.
	 */
	private void askNextSex()
	{
		if (currentSexIndex < players.size())
        {
			final JugadorV34 player = players.get(currentSexIndex);
			AlertDialog.Builder dialog = new AlertDialog.Builder(context);
			dialog.setCancelable(false);

			dialog.setTitle(player.getNombre());
			dialog.setMessage(String.format("%s: %s", player.getNombre(), getResources().getString(R.string.parchev34_chicoochica)));
			dialog.setPositiveButton(R.string.girl, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					// 'F' for girl and 'M' for boy, the same codes the add and edit dialogs use
					// for radio buttons 1 and 0.
					player.setSexo('F');
					
					JugadorV34.saveJugador(context, player);
					
					arg0.dismiss();

					currentSexIndex++;
					askNextSex();
				}
			});
			
			dialog.setNegativeButton(R.string.boy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					player.setSexo('M');
					
					JugadorV34.saveJugador(context, player);
					
					arg0.dismiss();

					currentSexIndex++;
					askNextSex();
				}
			});

			dialog.create();
			dialog.show();
		}
        else
        {
			dontShowEditor.putBoolean("arreglarSexos", false);
			dontShowEditor.commit();
			
			Toast.makeText(context, R.string.parchev34_hecho, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The large toolbar button shows a filled flag in team mode and an outline flag in individual
	 * mode. onPrepareOptionsMenu mirrors this on the menu item with the 24dp icons.
	 */
	private void updateFlagIcon() {
		teamsButton.setImageResource(flagMode ? R.drawable.ic_flag_variant_black_48dp : R.drawable.ic_flag_outline_variant_black_48dp);
	}

	/**
	 * Shared click handler for the team toggle and both floating buttons. The right button starts
	 * the game, and the upper one opens the add-player dialog.
	 */
	@Override
	public void onClick(View view) {
		if (view == teamsButton) {
			toggleFlagMode();
		} else {
			if (view.getId() == R.id.fab_right) {
				startGame();
			} else if (view.getId() == R.id.fab_up_right) {
				showAddPlayerDialog();
			}
		}
	}

	/**
	 * Only the team-mode flag is passed; AppMimica receives no player list here.
	 */
	private void startGame()
	{
		if (canStartGame())
        {
			Intent i = new Intent(context, AppMimica.class);
			i.putExtra("porEquipos", flagMode);
			startActivity(i);
		}
        else
        {
			// The toast text matches the rule canStartGame applied: at least two per team in team
			// mode, three ready players otherwise.
			String message = flagMode ? getResources().getString(R.string.two_players_in_each_team_min) : getResources().getString(R.string.three_players_min);
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The dialog reveals itself step by step: confirming a non-blank name shows the sex radio
	 * group, and touching a sex option shows the avatar grid. Tapping an avatar creates the
	 * player. nameInput, avatarGrid and the other view fields are reassigned every time a dialog
	 * opens, so they always point at the newest dialog.
	 */
	private void showAddPlayerDialog()
	{
		if (players.size() < maxPlayers)
        {
			final Dialog addDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_addplayer_new);
			// Asks for the keyboard to be shown, overriding the hidden-keyboard mode the activity
			// window uses.
			addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			nameInput = (EditText) addDialog.findViewById(R.id.et_nombre);
			retosNameButton = (ImageButton) addDialog.findViewById(R.id.retos_bt_nombre);
			avatarGrid = (GridView) addDialog.findViewById(R.id.gv_personajes);
			playerConfigLayout = (LinearLayout) addDialog.findViewById(R.id.ll_playerconfig);
			final RadioGroup sexGroup = (RadioGroup) addDialog.findViewById(R.id.rg_parent);;
			
			// No sex is preselected, so the avatar step refuses to create a player until the user
			// picks one.
			sexGroup.clearCheck();

			// A blank or whitespace-only name only shows a toast. Otherwise the keyboard closes
			// and the next step appears.
			retosNameButton.setOnClickListener( new View.OnClickListener()
            {
                @Override public void onClick( View view )
                {
                    if ( nameInput.getText().toString().trim().length() == 0 )
                    {
                        Toast.makeText( context, R.string.retosprevia_toast_tunombre, 0 ).show();
                    }
                    else
                    {
                        inputMethodManager.hideSoftInputFromWindow( nameInput.getWindowToken(), 0 );
                        sexGroup.setVisibility( View.VISIBLE );
                    }
                }
            } );

			// Listens on every touchable view inside the radio group, so touching any sex option
			// reveals the avatar section.
			ArrayList<View> list = sexGroup.getTouchables();
			for (int i = 0; i < list.size(); i++) {
				list.get(i).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {

						playerConfigLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			avatarGrid.setAdapter( new ImageAdapter( context ) );
			avatarGrid.setOnItemClickListener( new AdapterView.OnItemClickListener()
            {
                @Override public void onItemClick( AdapterView<?> parent, View view, int position, long id )
                {
                	// The tapped grid position becomes the avatar index passed to the JugadorV34
                	// constructor.
                	if ( nameInput.getText().toString().trim().length() != 0 && sexGroup.getCheckedRadioButtonId() != -1 )
                    {
							int id2 = sexGroup.getCheckedRadioButtonId();
					        View radioButton = sexGroup.findViewById(id2);
					        int radioId = sexGroup.indexOfChild(radioButton);
					        char sexo = 0;
							// Maps the checked button by its index inside the group: 0 gives 'M',
							// 1 gives 'F', and any other child gives 'Z'.
							if ( radioId == 0 )
							{
								sexo = 'M';
							} else if ( radioId == 1 ) 
							{
								sexo = 'F';
							} else
							{
								sexo = 'Z';
							}
							JugadorV34 player = new JugadorV34(context, position, nameInput.getText().toString(), sexo);
							
							// Teams alternate by list size. With 4 existing players the newcomer
							// goes to team 1; with 5 it goes to team 2.
							player.setTeam(players.size() % 2 == 0 ? 1 : 2);
							
	                		// Uses == rather than >=, so the check only catches the exact moment
	                		// the ready count has reached the cap.
	                		if ( countReadyPlayers() == maxReadyPlayers )
	                			player.setReadyToPlay(false);

                    		// The player is saved before being appended and shown. The list is
                    		// then scrolled to its last row, where the new player appears.
                    		JugadorV34.saveJugador(context, player);
                    		players.add(player);
	                		adapter.refresh();
	                		addDialog.dismiss();
	                		playerListView.setSelection(players.size()-1);
                    }
                    else
                    {
                    	Toast.makeText( context, getResources().getString(R.string.playerscreation_faltandatos), Toast.LENGTH_SHORT ).show();
                    }
                }
            } );
			
			addDialog.show();
		}
        else
        {
			AlertDialog.Builder dialog = new AlertDialog.Builder(MimicaPrevia.this);
			dialog.setTitle(R.string.aviso);
			dialog.setMessage(R.string.playerscreation_maxplayers);
			dialog.setIcon(R.drawable.ic_action_warning);
			dialog.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});
			dialog.create().show();
		}
	}

	/**
	 * Flips between team and individual mode. It redraws the rows, because updateRow depends on
	 * flagMode, and invalidates the menu so the menu-item icon follows.
	 */
	private void toggleFlagMode() {
		flagMode = !flagMode;

		updateFlagIcon();
		adapter.refresh();
		refreshOptionsMenu();
	}

	private void refreshOptionsMenu() {
		invalidateOptionsMenu();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.action_flag);
		if (item != null) {
			item.setIcon(flagMode ? R.drawable.ic_flag_variant_black_24dp : R.drawable.ic_flag_outline_variant_black_24dp);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * The rule depends on flagMode: team mode needs at least two ready players on each team, and
	 * individual mode needs at least three ready players in total.
	 */
	private boolean canStartGame() {
		return flagMode
				? hasEnoughTeamPlayers()
				: hasEnoughIndividualPlayers();
	}

	private boolean hasEnoughIndividualPlayers() {
		return getReadyPlayers().size() >= 3;
	}

	/**
	 * Counts only ready players. A single ready player with a team other than 1 or 2 makes the
	 * result false at once. Example: ready teams 1, 1, 2 give blue 2 and red 1, so the result is
	 * false. Adding another team-2 player makes it true.
	 */
	private boolean hasEnoughTeamPlayers() {
		boolean enoughPlayers = false;

		int blueCount = 0, redCount = 0;

		for (JugadorV34 p: getReadyPlayers()) {
			switch (p.getTeam()) {
				case 1:
					blueCount++;
					break;
				case 2:
					redCount++;
					break;
				default:
					return false;
			}
		}

		if (blueCount >= 2 && redCount >= 2) {
			enoughPlayers = true;
		}

		return enoughPlayers;
	}

	/**
	 * Builds a new list on each call, keeping the players' order. Nothing is cached, so it always
	 * reflects the current ready flags.
	 */
	private ArrayList<JugadorV34> getReadyPlayers() {
		ArrayList<JugadorV34> list = new ArrayList<JugadorV34>();

		for (JugadorV34 p: players) {
			if (p.isReadyToPlay()) {
				list.add(p);
			}
		}

		return list;
	}

	/**
	 * Adapter for the player list. Each row has a ready toggle (tap the row), team flags and an
	 * overflow menu to edit or delete the player. Changes go straight to the shared JugadorV34
	 * objects and are saved.
	 */
	private class PlayerAdapter extends ArrayAdapter<JugadorV34> {

		ImageView optionsButton;
		Dialog editDialog;
		JugadorV34 editingP;
		/**
		 * The same list object the activity passes in, so removing from MimicaPrevia.this.players
		 * also removes the row here.
		 */
		List<JugadorV34> players;

        private LayoutInflater inflater;

        public PlayerAdapter(Activity context, List<JugadorV34> objects) {

            super(context, R.layout.adapter_playerscreation, objects);

            this.players = objects;
            this.inflater = context.getLayoutInflater();
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        /**
         * Recycles rows through the PlayerRowHolder stored as the view tag. The popup menu and
         * every click listener are rebuilt on each call, so they capture this call's position and
         * holder. When a recycled row is bound to another player, all its handlers are replaced.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

			// Initial background for newly inflated rows only; updateRow overrides it right after
			// with the state-based background.
			int rojo = MimicaPrevia.this.getResources().getColor( R.color.something_selected );
			
			PlayerRowHolder playerHolder;
			if ( convertView == null )
            {
                convertView = inflater.inflate(R.layout.adapter_playerscreation, null);

                playerHolder = new PlayerRowHolder();

				playerHolder.avatarView = (ImageView) convertView.findViewById(R.id.adapterplayers_avatar);
                playerHolder.nameView = (TextView) convertView.findViewById(R.id.adapterplayers_nombre);
                playerHolder.checkboxView = (ImageView) convertView.findViewById(R.id.checkbox_pj);
                playerHolder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_playerscreation_rl);
				playerHolder.blueFlag = (ImageView) convertView.findViewById(R.id.iv_flag_blue);
				playerHolder.redFlag = (ImageView) convertView.findViewById(R.id.iv_flag_red);
				playerHolder.teamLayout = (LinearLayout) convertView.findViewById(R.id.ll_team);

                playerHolder.rowLayout.setBackgroundColor( rojo );
                playerHolder.nameView.setGravity(Gravity.CENTER);

                convertView.setTag(playerHolder);
            }
            else
            {
                playerHolder = (PlayerRowHolder) convertView.getTag();
            }

			optionsButton = (ImageView) convertView.findViewById(R.id.iv_overflow);
			final PopupMenu menu = new PopupMenu(getContext(), optionsButton);
			MenuInflater inflater = menu.getMenuInflater();
			inflater.inflate(R.menu.menu_player_list, menu.getMenu());

			optionsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					menu.show();
				}
			});
			menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					switch (item.getItemId()) {
						case R.id.action_edit:
							// The player object is kept in editingP so that both the avatar-tap
							// and cancel paths below update that same instance.
							editingP = players.get(position);
							editDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_addplayer_new);

							nameInput = (EditText) editDialog.findViewById(R.id.et_nombre);
							retosNameButton = (ImageButton) editDialog.findViewById(R.id.retos_bt_nombre);
							avatarGrid = (GridView) editDialog.findViewById(R.id.gv_personajes);
							playerConfigLayout = (LinearLayout) editDialog.findViewById(R.id.ll_playerconfig);
							final RadioGroup sexGroup = (RadioGroup) editDialog.findViewById(R.id.rg_parent);

							nameInput.setText(editingP.getNombre());
							// Prefill picks button 0 only for 'M' and none for 'Z'. Every other
							// stored value, including ' ', shows as button 1.
							if (editingP.getSexo() == 'M') {
								sexGroup.check(R.id.sexo_rb0);
							} else if (editingP.getSexo() != 'Z') {
								sexGroup.check(R.id.sexo_rb1);
							}
							// The edit dialog skips the step-by-step reveal: name confirmation is
							// hidden and the sex and avatar sections appear at once.
							retosNameButton.setVisibility(View.GONE);
							sexGroup.setVisibility(View.VISIBLE);
							playerConfigLayout.setVisibility(View.VISIBLE);

							avatarGrid.setAdapter( new ImageAdapter( context ) );
							avatarGrid.setOnItemClickListener( new AdapterView.OnItemClickListener()
							{
								@Override
								public void onItemClick( AdapterView<?> parent, View view, int position, long id )
								{
									if ( nameInput.getText().toString().trim().length() != 0 && sexGroup.getCheckedRadioButtonId() != -1 )
									{
										int id2 = sexGroup.getCheckedRadioButtonId();
										View radioButton = sexGroup.findViewById(id2);
										int radioId = sexGroup.indexOfChild(radioButton);
										char sexo = 0;
										if ( radioId == 0 )
										{
											sexo = 'M';
										} else if ( radioId == 1 )
										{
											sexo = 'F';
										} else
										{
											// The edit paths use ' ' for an unexpected radio
											// index, while the add dialog uses 'Z'.
											sexo = ' ';
										}
										editingP.setSexo(sexo);
										editingP.setNombre(nameInput.getText().toString());
										editingP.setPositionAvatar(position);

										JugadorV34.saveJugador(context, editingP);
										adapter.refresh();
										editDialog.dismiss();
										editingP = null;
									}
									else
									{
										Toast.makeText( context, getResources().getString(R.string.playerscreation_faltandatos), Toast.LENGTH_SHORT ).show();
									}
								}
							} );

							// Cancelling with a valid name and sex still saves the name and sex,
							// but keeps the old avatar, because only an avatar tap calls
							// setPositionAvatar.
							editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if ( nameInput.getText().toString().trim().length() != 0 && sexGroup.getCheckedRadioButtonId() != -1 )
									{
										int id2 = sexGroup.getCheckedRadioButtonId();
										View radioButton = sexGroup.findViewById(id2);
										int radioId = sexGroup.indexOfChild(radioButton);
										char sexo = 0;
										if ( radioId == 0 )
										{
											sexo = 'M';
										} else if ( radioId == 1 )
										{
											sexo = 'F';
										} else
										{
											sexo = ' ';
										}
										editingP.setSexo(sexo);
										editingP.setNombre(nameInput.getText().toString());
										JugadorV34.saveJugador(context, editingP);
										adapter.refresh();
										editDialog.dismiss();
										editingP = null;
									}
									else
									{
										Toast.makeText( context, getResources().getString(R.string.playerscreation_faltandatos), Toast.LENGTH_SHORT ).show();
									}
								}
							});
							editDialog.show();
							break;
						case R.id.action_remove:
							//borra al jugador
							AlertDialog.Builder adertBuilder=new AlertDialog.Builder(MimicaPrevia.this);
							adertBuilder.setMessage(R.string.playerscreation_borrarmsg);
							adertBuilder.setPositiveButton(R.string.playerscreation_borrarmsgsi,new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									// The name is read before removal, because remove(position)
									// shifts later entries down.
									Toast.makeText(context, MimicaPrevia.this.players.get(position).getNombre()+getResources().getString(R.string.playerscreation_jugborrado), Toast.LENGTH_SHORT).show();
									// Removes from the activity list, which is the adapter's own
									// list, deletes the stored player through borrarJugador, then
									// redraws.
									JugadorV34.borrarJugador(context, MimicaPrevia.this.players.remove(position));
									PlayerAdapter.this.refresh();
								}
							});
							adertBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							adertBuilder.create().show();
							break;
						default:
							break;
					}

					return false;
				}
			});

			// The holder keeps the bound player so that the click listeners and updateRow act on
			// this row's current player.
			playerHolder.player = players.get(position);

            playerHolder.nameView.setText(playerHolder.player.getNombre());
            playerHolder.avatarView.setImageResource(playerHolder.player.getAvatarID());

            updateRow(playerHolder);
            
            final PlayerRowHolder finalHolder = playerHolder;
            playerHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
            	
                @Override public void onClick(View v)
                {
                	// Together the two counts block a tap only when 25 or more players are ready
                	// and this player is not ready yet. Un-readying a player is always allowed.
                	// Example: with 25 ready, tapping a ready row frees a slot, while tapping an
                	// unready row shows the warning.
                	if ( countReadyPlayers() >= maxReadyPlayers && (countReadyPlayers() < maxReadyPlayers || finalHolder.player.isReadyToPlay() == false) )
					{
						if ( retosWarningCount < 3 )
						{
							Toast.makeText(context, R.string.retosprevia_max12, Toast.LENGTH_LONG).show();
							retosWarningCount++;
						}
					}
					else
					{
						if ( finalHolder.player.isReadyToPlay() )
                		{
							finalHolder.player.setReadyToPlay(false);
							updateRow( finalHolder );
                		}
						else
						{
							finalHolder.player.setReadyToPlay(true);
							updateRow( finalHolder );
						}
						JugadorV34.saveJugador(context, finalHolder.player);
					}
                    
                }
            });

            final PlayerRowHolder finalHolder1 = playerHolder;
            // Tapping a team flag also marks the player ready while fewer than 25 are ready. Red is
            // team 2 and blue is team 1, matching the colours updateRow uses.
            playerHolder.redFlag.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v)
                {
                	if ( finalHolder1.player.isReadyToPlay() == false && countReadyPlayers() < maxReadyPlayers )
                		finalHolder1.player.setReadyToPlay(true);
					
                	getPlayer(position).setTeam(2);
					updateRow( finalHolder1 );

                    JugadorV34.saveJugador(context, finalHolder1.player);
                }
            });

            final PlayerRowHolder finalHolder2 = playerHolder;
            playerHolder.blueFlag.setOnClickListener(new View.OnClickListener() {

				@Override public void onClick(View v)
                {
                	if ( finalHolder2.player.isReadyToPlay() == false && countReadyPlayers() < maxReadyPlayers )
                		finalHolder2.player.setReadyToPlay(true);
                	getPlayer(position).setTeam(1);
					updateRow( finalHolder2 );

                    JugadorV34.saveJugador(context, finalHolder2.player);
                }
            });

            return convertView;
        }

		private JugadorV34 getPlayer(int pos){
			return players.get(pos);
		}

        /**
         * Draws a row from flagMode and the player's state. In team mode a ready player gets a
         * team-coloured background and a coloured flag. Any team other than 1 gets the red
         * background, but only teams 1 and 2 change the flag images. Unready rows get grey flags
         * and no background. Individual mode hides the flags and uses a single highlight colour.
         */
        private void updateRow( PlayerRowHolder holder )
        {
			if (flagMode) {
				holder.teamLayout.setVisibility(View.VISIBLE);

				if ( holder.player.isReadyToPlay() )
				{
					holder.checkboxView.setImageResource(R.drawable.recuadro_jug_true);
					holder.rowLayout.setBackgroundResource(holder.player.getTeam() == 1 ? R.color.blue_flojo2 :
							R.color.red_flojo2);
					if (holder.player.getTeam() == 1) {
						holder.blueFlag.setImageResource(R.drawable.flag_blue);
						holder.redFlag.setImageResource(R.drawable.flag_gray);
					} else if (holder.player.getTeam() == 2) {
						holder.blueFlag.setImageResource(R.drawable.flag_gray);
						holder.redFlag.setImageResource(R.drawable.flag_red);
					}
				}
				else
				{
					holder.checkboxView.setImageResource(R.drawable.recuadro_jug_false);
					holder.blueFlag.setImageResource(R.drawable.flag_gray);
					holder.redFlag.setImageResource(R.drawable.flag_gray);
					holder.rowLayout.setBackgroundResource(0);
				}
			} else {
				holder.teamLayout.setVisibility(View.GONE);

				if ( holder.player.isReadyToPlay() ) {
					holder.checkboxView.setImageResource(R.drawable.recuadro_jug_true);
					holder.rowLayout.setBackgroundResource(R.color.something_selected);
				} else {
					holder.checkboxView.setImageResource(R.drawable.recuadro_jug_false);
					holder.rowLayout.setBackgroundResource(0);
				}
			}

        }

        /**
         * View cache stored as each row's tag, plus the player it is currently bound to.
         */
        private class PlayerRowHolder
        {
            private TextView nameView;

			private ImageView avatarView;
			private ImageView checkboxView;

            private ImageView redFlag;
			private ImageView blueFlag;

			private RelativeLayout rowLayout;
			private LinearLayout teamLayout;

            private JugadorV34 player;
        }
    }
	
	
	/**
	 * Writes the defaults -1 for "prefsmimica_fails" and 1 for "prefsmimica_time" only when the
	 * first key is missing. Settings the user has already saved are never overwritten.
	 */
	private void initMimicaPrefs() {
		mimicaPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		mimicaPrefsEditor = mimicaPrefs.edit();
		
		if ( mimicaPrefs.contains("prefsmimica_fails") == false ) {
			mimicaPrefsEditor.putString("prefsmimica_fails", "-1");
			mimicaPrefsEditor.putString("prefsmimica_time", "1");
			mimicaPrefsEditor.commit();
		}
	}

	/**
	 * Moves players whose team is 0 to team 2 and saves each changed one. Players already on a
	 * team are left alone.
	 */
	private void assignDefaultTeams() {
		for (int i = 0; i < players.size(); i++) {
			JugadorV34 p = players.get(i);

			if (p.getTeam() == 0) {
				p.setTeam(2);
				JugadorV34.saveJugador(context, p);
			}
		}
	}

	/**
	 * Hides only when both buttons are showing, so a scroll that starts while they are already
	 * hidden does nothing.
	 */
	private void hideFabs() {
		if (fabRight.isShown() && fabUpRight.isShown()) {
			fabRight.hide();
			fabUpRight.hide();
		}
	}

	/**
	 * Runs only after a scroll has started. Any earlier pending tasks for the buttons are
	 * cancelled first, then a new DelayedShowTask per button runs on the shared thread pool
	 * executor. The callbacks set isScrolling to true again.
	 */
	private void showFabs() {
		if (isScrolling) {
			if (hideRightFabTask != null) hideRightFabTask.cancelIfRunning();
			if (hideUpRightFabTask != null) hideUpRightFabTask.cancelIfRunning();

			hideRightFabTask = new DelayedShowTask(fabRight, new DelayedShowTask.Callback() {
				@Override
				public void onShown() {
					isScrolling = true;
				}
			});
			hideUpRightFabTask = new DelayedShowTask(fabUpRight, new DelayedShowTask.Callback() {
				@Override
				public void onShown() {
					isScrolling = true;
				}
			});

			//delay task
			hideRightFabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			hideUpRightFabTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
