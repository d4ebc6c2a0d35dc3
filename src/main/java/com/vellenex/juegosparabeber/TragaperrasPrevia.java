/*
 * Manages the player list shown before the slot-machine game and starts that game once enough
 * players are ready. Players are loaded through JugadorV34 and shown in a ListView by the inner
 * PlayerAdapter. The action bar title shows how many players are ready out of the total. A
 * transparent dialog adds players: the user types a name, picks a gender, then taps an avatar, and
 * that tap creates and saves the player. Row menus edit or delete a player, and tapping a row
 * toggles its ready state within a cap. A stored flag can first run a chain of dialogs asking each
 * existing player's gender. The floating buttons hide while the list scrolls and come back through
 * DelayedShowTask.
 */
package com.vellenex.juegosparabeber;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog.Builder;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the click listener for both floating buttons. The adapter is an inner class so
 * its rows can read and change the activity's player list, ready count and dialog fields directly.
 */
@SuppressLint("InflateParams")
public class TragaperrasPrevia extends BaseActivity implements
		View.OnClickListener {
	Context appContext;
	InputMethodManager inputMethodManager;
	/**
	 * nameInput, nameConfirmButton, characterGrid and configLayout are reassigned each time an add
	 * or edit dialog opens. Dialog listeners read these fields when clicked, so the fields refer
	 * to the dialog opened most recently.
	 */
	ImageButton addPlayerButton, nameConfirmButton, nextButton, addChallengeButton;
	EditText nameInput;
	GridView characterGrid;
	LinearLayout configLayout;
	/**
	 * The same list object is passed to PlayerAdapter, so adds and removes here are what the list
	 * shows after a refresh.
	 */
	ArrayList<JugadorV34> players;
	ListView playerList;
	PlayerAdapter adapter;
	SharedPreferences preferences;
	SharedPreferences.Editor preferencesEditor;
	FloatingActionButton fabRight, fabUpRight;
	DelayedShowTask fabRightTask, fabUpRightTask;
	/**
	 * maxPlayers caps the total, so adding is refused at 40 players. maxReadyPlayers caps how many
	 * players can be marked ready at once.
	 */
	private final int maxPlayers = 40, maxReadyPlayers = 25;
	/**
	 * Counts the ready-limit toasts over this activity's lifetime. After three, taps at the limit
	 * show nothing.
	 */
	private int warningCount = 0;
	/**
	 * Cursor for the gender question chain. It starts at 0 in each new activity instance and only
	 * grows.
	 */
	int currentPlayerIndex = 0;
	/**
	 * Set to true on the first scroll and never reset in this class, so showFabs does nothing
	 * until the list has scrolled once.
	 */
	boolean scrolled = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.playerscreation);
		
		fabRight = (FloatingActionButton) findViewById(R.id.fab_right);
		fabUpRight = (FloatingActionButton) findViewById(R.id.fab_up_right);
		fabRight.setOnClickListener(this);
		fabUpRight.setOnClickListener(this);
		
		
		appContext = this;
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		playerList = (ListView) findViewById(R.id.playerscreation_listview);
		
		playerList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView absListView, int i, int i2, int i3) {}
			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				// State 0 is SCROLL_STATE_IDLE: the buttons come back when scrolling stops. A
				// touch scroll or a fling hides them.
				if(scrollState == 0) {
					showFabs();
				}
				else {
					scrolled = true;
					hideFabs();
				}
			}
		});
		
		// The title count only needs the loaded list, so it can run before the adapter exists.
		players = JugadorV34.loadPlayers(appContext);
		refreshPlayerCount();
		// Mode 0 is MODE_PRIVATE. The "arreglarSexos" flag defaults to true, so the gender chain
		// runs until it finishes once or finds no players.
		preferences = this.getSharedPreferences("dontshow",0);
		preferencesEditor = preferences.edit();
		
		if (preferences.getBoolean("arreglarSexos", true)) {
			askGenders();
		}
		// The gender dialogs show asynchronously. Their answers change the same player objects
		// this adapter displays.
		adapter = new PlayerAdapter(this, players);
		playerList.setAdapter(adapter);
		inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		addChallengeButton = (ImageButton)findViewById(R.id.previaretos_anadirreto);
		addChallengeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(appContext, CustomTragaperras.class));
			}
		});
		addPlayerButton = (ImageButton) findViewById(R.id.playerscreation_anadir);
		addPlayerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addPlayer();
			}
		});
		nextButton = (ImageButton) findViewById(R.id.playerscreation_siguiente);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGame();
			}
		});
		
		fixFabUnderLollipop(fabRight);
		fixFabUnderLollipop(fabUpRight);
	}
		
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void refreshPlayerCount() {
		// The second argument is the total number of players, not the 40 limit.
		this.showPlayerCount(this.countReadyPlayers(), players.size());
	}
	
	/**
	 * Linear scan over all players. A row tap calls it up to twice.
	 */
	private int countReadyPlayers() {
		int p = 0;
		for (int i = 0; i < players.size(); i++) {
			if (players.get(i).isReadyToPlay()) {
				p++;
			}
		}
		return p;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for the help and custom-challenge items. Any other item is passed to super,
		// and super's result is returned.
		boolean consumed = true;
		switch(item.getItemId()) {
		case R.id.action_help:
			Builder builder = new Builder(this);
			builder.setTitle(R.string.preretos_dialog_title);
			builder.setMessage(this.getResources().getString(R.string.tragaperras_help));
			builder.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.action_tusretos:
			startActivity(new Intent(appContext, CustomTragaperras.class));
			break;
		default:
			consumed = super.onOptionsItemSelected(item);
			break;
		}
		
		return consumed;
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_tragaperras_previa, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	private void askGenders() {
		// With no players, the flag is cleared at once and no dialog appears.
		if (players.size()>0) {
			Builder dialogo = new Builder(appContext);
			// Not cancelable, so Back cannot skip the chain; the only button starts it.
			dialogo.setCancelable(false);
			dialogo.setTitle(R.string.parchev34_titulo);
			dialogo.setMessage(R.string.parchev34_mensaje);
			dialogo.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					askNextGender();
				}
			});
			dialogo.create();
			dialogo.show();
		}
		else {
			preferencesEditor.putBoolean("arreglarSexos", false);
			preferencesEditor.commit();
		}
	}

	/**
	 * Each answer saves the player, advances the index and calls this method again from the button
	 * callback, so one dialog shows at a time. After the last player, the flag is cleared and a
	 * toast confirms. If the screen closes midway, the flag stays true and the next visit restarts
	 * from the first player.
	 */
	private void askNextGender() {		
		if (currentPlayerIndex<players.size()) {
			final JugadorV34 player = players.get(currentPlayerIndex);

			final Builder dialog = new Builder(appContext);
			dialog.setCancelable(false);
			dialog.setTitle(player.getNombre());
			dialog.setMessage(String.format("%s: %s", player.getNombre(), getResources().getString(R.string.parchev34_chicoochica)));
			dialog.setPositiveButton(R.string.girl, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface parent, int posicion) {
					// 'F' and 'M' are the same characters that startGame and the edit dialog test.
					player.setSexo('F');
					JugadorV34.saveJugador(appContext, player);
					parent.dismiss();
					currentPlayerIndex++;
					askNextGender();
				}
			});
			dialog.setNegativeButton(R.string.boy, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface parent, int posicion) {
					player.setSexo('M');
					JugadorV34.saveJugador(appContext, player);
					parent.dismiss();
					currentPlayerIndex++;
					askNextGender();				
				}
			});
			dialog.create();
			dialog.show();
		} else {
			preferencesEditor.putBoolean("arreglarSexos", false);
			preferencesEditor.commit();
			Toast.makeText(appContext, R.string.parchev34_hecho, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The second parameter shadows the field maxPlayers and receives players.size().
	 */
	private void showPlayerCount(int readyPlayers, int maxPlayers) {
		if(getSupportActionBar() != null) {
			// Both zero means the list is empty, so the plain game title is used. Otherwise ready
			// and total fill the format: 3 ready of 5 passes 3 and 5.
			String title = (readyPlayers == 0 && maxPlayers == 0) ?
					this.getResources().getString(R.string.game_title_007) :
					String.format(this.getResources().getString(R.string.Players_X_Y), readyPlayers, maxPlayers);
			getSupportActionBar().setTitle(title);
		}
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.fab_up_right) {
			addPlayer();
		}
		else if(v.getId() == R.id.fab_right) {
			startGame();
		}
	}

	public void startGame() {
		// Every player is saved first, so ready toggles are persisted. The collected IDs are only
		// used for their count here.
		ArrayList<String> readyPlayers = new ArrayList<String>();
		for (int i = 0; i < players.size(); i++) {
			JugadorV34 p = players.get(i);
			JugadorV34.saveJugador(appContext, p);
			if (p.isReadyToPlay())
				readyPlayers.add(p.getPlayerID());
		}
		// At least two ready players are required. With fewer, only a toast appears.
		if (readyPlayers.size()>1) {
			// Genders are only checked with three or more ready players. Exactly two start the
			// game directly.
			if (readyPlayers.size()>2) { //Preguntar por géneros
				boolean soloChicos=false, soloChicas=false;
				// Scans all players, ready or not. 'F' sets soloChicas; any other value, including
				// 'M', ' ' or 'Z', sets soloChicos. The loop stops once both are set: for F, M, F,
				// both are set after the second player and the third is never checked.
				for (int i=0; i<players.size(); i++) {
					if (soloChicos==false || soloChicas==false) {
						if (players.get(i).getSexo()=='F') {
							soloChicas=true;
						}
						else {
							soloChicos=true;
						}
					} else {
						break;
					}
				}
				// Both set means genders are mixed, so a dialog asks. The positive button starts
				// the game as is; the negative one adds "separarGeneros" true. Unlike the direct
				// paths, neither calls finish(), so this screen stays below the game.
				if (soloChicos==true && soloChicas==true) {
					Builder mensaje = new Builder(appContext);
					mensaje.setTitle(R.string.aviso);
					mensaje.setMessage(R.string.retosapp_dialogprecachondamensaje);
					mensaje.setPositiveButton(R.string.retosapp_dialogprecachondasi,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(TragaperrasPrevia.this, Tragaperras.class);
									startActivity(intent);
								}
							});
					mensaje.setNegativeButton(R.string.retosapp_dialogprecachondano,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									Intent intent = new Intent(TragaperrasPrevia.this, Tragaperras.class);
									intent.putExtra("separarGeneros", true);
									startActivity(intent);
								}
							});				
					mensaje.show();
				} else {
					startActivity(new Intent(this, Tragaperras.class));
					finish();
				}
			} else {
				startActivity(new Intent(this, Tragaperras.class));
				finish();
			}
		}
		else {
			Toast.makeText(appContext,
					getResources().getString(R.string.playerscreation_faltanjugadores2),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void addPlayer() {
		// The limit counts all players, ready or not.
		if (players.size() < maxPlayers) {
			final Dialog addPlayerDialog = AppUtils.createTransparentDialog(appContext,
					R.layout.alertdialog_addplayer_new);

			// The keyboard opens together with the dialog so the name can be typed at once.
			addPlayerDialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

			nameInput = (EditText)addPlayerDialog.findViewById(R.id.et_nombre);
			nameConfirmButton = (ImageButton)addPlayerDialog.findViewById(R.id.retos_bt_nombre);
			characterGrid = (GridView)addPlayerDialog.findViewById(R.id.gv_personajes);
			configLayout = (LinearLayout) addPlayerDialog.findViewById(R.id.ll_playerconfig);

			final RadioGroup sexGroup = (RadioGroup)addPlayerDialog.findViewById(R.id.rg_parent);

			// Nothing starts checked, so the avatar tap's test for id -1 forces an explicit gender
			// choice.
			sexGroup.clearCheck();

			nameConfirmButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The name is trimmed only for the emptiness check. The stored name at the
					// avatar tap is the untrimmed text.
					String nameString = nameInput.getText().toString().trim();

					if(nameString.length() == 0) {
						Toast.makeText(appContext, R.string.retosprevia_toast_tunombre, Toast.LENGTH_SHORT).show();
					}
					else {
						inputMethodManager.hideSoftInputFromWindow(nameInput.getWindowToken(), 0);
						sexGroup.setVisibility(LinearLayout.VISIBLE);
					}
				}
			});

			// Each touchable view in the group gets a listener, so choosing any gender reveals the
			// avatar section.
			ArrayList<View> allRadioButtons = sexGroup.getTouchables();
			for(int cnt = 0; cnt < allRadioButtons.size(); cnt++) {
				allRadioButtons.get(cnt).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						configLayout.setVisibility(View.VISIBLE);
					}
				});
			}

			characterGrid.setAdapter(new ImageAdapter(appContext));
			characterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

					// The avatar tap is the commit step. If the name is empty or no gender is
					// checked, a toast appears and the dialog stays open.
					if(nameInput.getText().toString().trim().length() == 0 || sexGroup.getCheckedRadioButtonId() == -1) {
						Toast.makeText(appContext,
								getResources().getString(R.string.playerscreation_faltandatos),
								Toast.LENGTH_SHORT).show();
					}
					else {						
						char sexo = ' ';
						
						int selectedId = sexGroup.getCheckedRadioButtonId();
						View radioB = sexGroup.findViewById(selectedId);
						
						// Gender comes from the child's order, not its id: index 0 gives 'M',
						// index 1 gives 'F', anything else leaves ' '.
						int idx = sexGroup.indexOfChild(radioB);
						if (idx == 0) {
							sexo = 'M';
						}
						else if (idx == 1) {
							sexo = 'F';
						}
						
						// The tapped grid position becomes the player's avatar index.
						JugadorV34 player = new JugadorV34(appContext, position, nameInput.getText().toString(), sexo);
						// At 25 ready players, the new player is saved as not ready. Below the
						// cap, the ready state stays as the constructor set it.
						if (TragaperrasPrevia.this.countReadyPlayers() >= TragaperrasPrevia.this.maxReadyPlayers) {
							player.setReadyToPlay(false);
						}
						JugadorV34.saveJugador(appContext, player);
						players.add(player);
						adapter.refresh();
					
						addPlayerDialog.dismiss();
						
						// Scrolls to the new last row.
						playerList.setSelection(players.size() - 1);
					}
				}
			});

			addPlayerDialog.show();
		}
		else {
			// At 40 players only this warning appears. The OK listener is empty because
			// AlertDialog buttons dismiss the dialog by themselves.
			Builder dialog = new Builder(this);
			dialog.setTitle(R.string.aviso);
			dialog.setMessage(R.string.playerscreation_maxplayers);
			dialog.setIcon(R.drawable.ic_action_warning);
			dialog.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			dialog.create().show();
		}
	}

	private void hideFabs() {
		// Hides only when both buttons are visible.
		if(fabRight.isShown() && fabUpRight.isShown()) {
			fabRight.hide();
			fabUpRight.hide();
		}
	}

	private void showFabs() {
		// Pending tasks are cancelled first so repeated idle events do not stack. The new tasks
		// run on THREAD_POOL_EXECUTOR, so both run in parallel rather than one after the other.
		if(scrolled) {
			if(fabRightTask != null)
				fabRightTask.cancelIfRunning();
			if(fabUpRightTask != null)
				fabUpRightTask.cancelIfRunning();

			fabRightTask = new DelayedShowTask(fabRight, new DelayedShowTask.Callback() {
				@Override
				public void onShown() {
					scrolled = true;
				}
			});
			fabUpRightTask = new DelayedShowTask(fabUpRight, new DelayedShowTask.Callback() {
				@Override
				public void onShown() {
					scrolled = true;
				}
			});

			fabRightTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			fabUpRightTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Builds a row per player with avatar, name, ready box and an overflow menu to edit or remove.
	 * Tapping the row toggles the ready state.
	 */
	private class PlayerAdapter extends ArrayAdapter<JugadorV34> {
		private LayoutInflater inflater;
		List<JugadorV34> playerList;
		JugadorV34 editingPlayer;
		ImageView overflowButton;
		Dialog editDialog;
		
		public PlayerAdapter(Activity context, List<JugadorV34> pList) {
			super(context, R.layout.adapter_playerscreation, pList);
			// This is the same list object as the activity's players field.
			this.playerList = pList;
			inflater = context.getLayoutInflater();
		}

		/**
		 * Call after any data change so both the rows and the title count update.
		 */
		public void refresh() {
			this.notifyDataSetChanged();
			refreshPlayerCount();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Background color for ready rows.
			final int selectedColor = getResources().getColor(R.color.something_selected);
			
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_playerscreation, null);
				holder = new ViewHolder();
				holder.avatarView = (ImageView)convertView.findViewById(R.id.adapterplayers_avatar);
				holder.nameView = (TextView)convertView.findViewById(R.id.adapterplayers_nombre);
				holder.checkboxView = (ImageView) convertView.findViewById(R.id.checkbox_pj);
				holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_playerscreation_rl);
				// This initial color is overwritten below according to the player's ready state.
				holder.rowLayout.setBackgroundColor(selectedColor);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			// The overflow menu is rebuilt on every getView and bound to this call's position, so
			// a recycled row acts on the player it now shows.
			overflowButton = (ImageView) convertView.findViewById(R.id.iv_overflow);
			final PopupMenu popupMenu = new PopupMenu(getContext(), overflowButton);
			popupMenu.getMenuInflater().inflate(R.menu.menu_player_list, popupMenu.getMenu());
			overflowButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					popupMenu.show();
				}
			});
			
			popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_edit:
							// Held in a field for the dialog callbacks and cleared after a save.
							editingPlayer = playerList.get(position);
							editDialog = AppUtils.createTransparentDialog(appContext,
				                    R.layout.alertdialog_addplayer_new);

				            nameInput = (EditText)editDialog.findViewById(R.id.et_nombre);
				            nameConfirmButton = (ImageButton)editDialog.findViewById(R.id.retos_bt_nombre);
				            characterGrid = (GridView)editDialog.findViewById(R.id.gv_personajes);
				            configLayout = (LinearLayout) editDialog.findViewById(R.id.ll_playerconfig);
				            
				            final RadioGroup sexGroup = (RadioGroup)editDialog.findViewById(R.id.rg_parent);
				            
				            nameInput.setText(editingPlayer.getNombre());
				            // 'M' checks the first button and 'Z' leaves none checked. Any other
				            // value checks the second button.
				            if (editingPlayer.getSexo() == 'M') {
				            	sexGroup.check(R.id.sexo_rb0);
				            }
				            else if (editingPlayer.getSexo() != 'Z') {
				            	sexGroup.check(R.id.sexo_rb1);
				            }
				            
				            // The name already exists, so the confirm step is skipped and all
				            // sections show at once.
				            nameConfirmButton.setVisibility(View.GONE);
				            sexGroup.setVisibility(LinearLayout.VISIBLE);
			    			configLayout.setVisibility(View.VISIBLE);			                    

				            characterGrid.setAdapter(new ImageAdapter(appContext));
				            characterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				                @Override
				                public void onItemClick(AdapterView<?> parent, View v, int position_, long id) {

				                    if(nameInput.getText().toString().trim().length() == 0 || sexGroup.getCheckedRadioButtonId() == -1) {
				                        Toast.makeText(appContext,
				                                getResources().getString(R.string.playerscreation_faltandatos),
				                                Toast.LENGTH_SHORT).show();
				                    }
				                    else {		
				                    	char sexo = ' ';
				                		
				                		int selectedId = sexGroup.getCheckedRadioButtonId();
				                		View radioB = sexGroup.findViewById(selectedId);
				                		
				                		int idx = sexGroup.indexOfChild(radioB);
				                		if (idx == 0) {
				                			sexo = 'M';
				                		}
				                		else if (idx == 1) {
				                			sexo = 'F';
				                		}
				                	
				                        editingPlayer.setSexo(sexo);
				                        editingPlayer.setNombre(nameInput.getText().toString());
				                        // The avatar changes only through a grid tap, not on
				                        // cancel.
				                        editingPlayer.setPositionAvatar(position_);
				                        
				                        JugadorV34.saveJugador(appContext, editingPlayer);
				                        adapter.refresh();
				                        editDialog.dismiss();
				                        editingPlayer = null;
				                        
				                    }
				                }
				            });
				            
				            // Back or a tap outside saves the name and gender but keeps the
				            // avatar. If data is missing, a toast appears and the dialog closes
				            // without saving.
				            editDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									if(nameInput.getText().toString().trim().length() == 0 || sexGroup.getCheckedRadioButtonId() == -1) {
				                        Toast.makeText(appContext,
				                                getResources().getString(R.string.playerscreation_faltandatos),
				                                Toast.LENGTH_SHORT).show();
				                    }
				                    else {		
				                    	char sexo = ' ';
				                		
				                		int selectedId = sexGroup.getCheckedRadioButtonId();
				                		View radioB = sexGroup.findViewById(selectedId);
				                		
				                		int idx = sexGroup.indexOfChild(radioB);
				                		if (idx == 0) {
				                			sexo = 'M';
				                		}
				                		else if (idx == 1) {
				                			sexo = 'F';
				                		}
				                	
				                        editingPlayer.setSexo(sexo);
				                        editingPlayer.setNombre(nameInput.getText().toString());
				                        
				                        JugadorV34.saveJugador(appContext, editingPlayer);
				                        adapter.refresh();
				                        editDialog.dismiss();
				                        editingPlayer = null;
				                        
				                    }
								}
							});
				            
				            editDialog.show();
                            break;
                        case R.id.action_remove:
                            Builder builder = new Builder(TragaperrasPrevia.this);
							builder.setMessage(R.string.playerscreation_borrarmsg);
							builder.setPositiveButton(R.string.playerscreation_borrarmsgsi, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The name is read before the player is removed.
									Toast.makeText(appContext,
											players.get(position).getNombre()+
											getResources().getString(R.string.playerscreation_jugborrado),
											Toast.LENGTH_SHORT).show();
									// remove returns the removed player, which is passed to
									// borrarJugador. The position comes from the getView call that
									// built this menu.
									JugadorV34.borrarJugador(appContext, players.remove(position));
									PlayerAdapter.this.refresh();
								}
							});
							builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							
							builder.create().show();
                            break;
                    }
                    // Returns false, so the click is not marked consumed, although both items are
                    // already handled above.
                    return false;
                }
            });
			
			holder.player = playerList.get(position);
			holder.nameView.setText(holder.player.getNombre());
			holder.avatarView.setImageResource(holder.player.getAvatarID());
			
			// The ready state sets the background and the checkbox image. Color 0 is transparent.
			if (holder.player.isReadyToPlay()) {
				holder.rowLayout.setBackgroundColor(selectedColor);
				holder.checkboxView.setImageResource(R.drawable.recuadro_jug_true);
			} else {
				holder.rowLayout.setBackgroundColor(0);
				holder.checkboxView.setImageResource(R.drawable.recuadro_jug_false);
			}
			
			final ViewHolder finalHolder = holder;
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// At the ready limit only deselecting is allowed; the warning is shown at most three times
					if ((countReadyPlayers() >= maxReadyPlayers) && (countReadyPlayers() < maxReadyPlayers || !finalHolder.player.isReadyToPlay())) {
						// Reached only when the ready count is at the cap and this row is not
						// ready; the second test then reduces to that. At 25 ready, deselecting
						// one row drops the count to 24, so the next selection passes.
						if (warningCount<3) {
							Toast.makeText(appContext,
									R.string.retosprevia_max12, Toast.LENGTH_LONG).show();
							warningCount++;
						}
					} else {
						if (finalHolder.player.isReadyToPlay()) {
							finalHolder.player.setReadyToPlay(false);
							finalHolder.rowLayout.setBackgroundColor(0);
							finalHolder.checkboxView.setImageResource(R.drawable.recuadro_jug_false);
						} else {
							finalHolder.player.setReadyToPlay(true);
							finalHolder.rowLayout.setBackgroundColor(selectedColor);
							finalHolder.checkboxView.setImageResource(R.drawable.recuadro_jug_true);
						}
						// Saved at once and the title recounted. The row's views are updated
						// directly, so no notifyDataSetChanged is needed.
						JugadorV34.saveJugador(appContext, finalHolder.player);
						refreshPlayerCount();
					}
				}
			});
			
			return convertView;
		}
		
		/**
		 * Caches the row's views plus the player bound by the latest getView, so the row click
		 * acts on that player.
		 */
		private class ViewHolder {
			private ImageView avatarView;
			private TextView nameView;
			private ImageView checkboxView;
			private RelativeLayout rowLayout;
			private JugadorV34 player;
		}
		
	}

}
