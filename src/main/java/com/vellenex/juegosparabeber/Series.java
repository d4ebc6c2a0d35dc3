/*
 * Lets the player choose, tune and then play the phrases of a custom drinking-game series, one
 * phrase list per favorite key held in favName. On the first open for that key, phrases come from
 * the intent's string array; later opens read them back from the "spSeries" preferences, one JSON
 * string per phrase. The preparation list edits the shared arrayFrases in place: toggling, cycling
 * drinks, adding and deleting. saveArray writes it on changes and in onPause. "Next" shows a short
 * loading overlay, then toggleLayout builds arrayFrasesFinal from the active phrases sorted by
 * drinks and shows ReadyPhraseAdapter, whose counters add or subtract depending on modoMenosUno;
 * the menu is rebuilt to match listaHecha and modoMenosUno.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.Game;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class Series extends BaseActivity implements View.OnClickListener {
	
	private Context mContext;
	private SharedPreferences sp;
	private String favName;
	private SharedPreferences.Editor spEditor;
	private ListView lvPruebas1, lvPruebas2;
	private RelativeLayout rlSiguiente, rlAnadir, rlAtras, rlCompartir, rlCargando;
	private RelativeLayout llPreparando, llListo;
	private PhraseAdapter adapterLista1;
	private ReadyPhraseAdapter adapterLista2;
	Dialog dialogAnadir;
	private Menu menu;
	private MenuInflater inflater;
	/**
	 * listaHecha is false while the list is being prepared and true while the final list is shown;
	 * modoMenosUno only matters when listaHecha is true and makes counter taps subtract instead of
	 * add.
	 */
	private boolean listaHecha = false, modoMenosUno = false;
	/**
	 * Each phrase is stored under the key "<index>" + preSpFrases + favName, for example
	 * "0frasesfav7", "1frasesfav7", so several series can share the "spSeries" file.
	 */
	private String spSeries = "spSeries";
	private String preSpFrases = "frases";
	private String tituloJuegoExtra;
	private String pretextoJuegoExtra;
	private String[] arrayFrasesExtra;
	CountdownTimer timerCargando;
	private SharedPreferences spDontShow;
	private SharedPreferences.Editor spDontShowEditor;
	Dialog dialogHelp1;
	int dialogHelpPagina = 0;
	TextView dialogHelpTitulo;
	TextView dialogHelpDescripcion;
	LinearLayout dialogHelpVasos;
	ImageButton dialogHelpNext;
	ImageButton dialogHelpPrevious;
	ImageButton dialogHelpDismiss;
	private SharedPreferences sp_favoritos;
	private String gameFavName;
	CustomGame game;
	private SharedPreferences.Editor sp_favoritos_editor; 
	/**
	 * Drink counts run from 1 to MAX_TRAGOS, so Phrase.getDrinkImage, which reads index drinks -
	 * 1, stays inside momImages.
	 */
	private final int MAX_TRAGOS = AppUtils.momImages.length;
	/**
	 * Counts how often the "subtract" toast was shown; after three showings it stays silent. It
	 * lives only as long as this activity instance.
	 */
	int toastMenos1 = 0;
	private ArrayList<Phrase> arrayFrases;
	private ArrayList<Phrase> arrayFrasesFinal;
	
	/**
	 * Builds the "sp" extra as "fav" plus the id, for example id 7 gives "fav7"; onCreate strips
	 * the first three characters to get the id back.
	 */
	public static Intent getIntent(Activity activity, int favoriteId){
		Intent i = new Intent(activity, Series.class);
		i.putExtra("sp", "fav" + String.valueOf(favoriteId));
		return i;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.series_pruebas);
		inflater = getMenuInflater();
		mContext = this;
		// Sp para series
		sp = getSharedPreferences(spSeries, Context.MODE_PRIVATE);  
		spEditor = sp.edit();
		// Sp de favoritos
		sp_favoritos = getSharedPreferences("favoritos", MODE_PRIVATE);
		sp_favoritos_editor = sp_favoritos.edit();
		
		rlCargando = (RelativeLayout) findViewById(R.id.cargando_rl);
		lvPruebas1 = (ListView) findViewById(R.id.series_lv1);
		lvPruebas2 = (ListView) findViewById(R.id.series_lv2);
		llPreparando = (RelativeLayout) findViewById(R.id.series_llpreparando);
		llListo = (RelativeLayout) findViewById(R.id.series_llfinal);
		rlSiguiente = (RelativeLayout) findViewById(R.id.series_rlseguir);
		rlSiguiente.setOnClickListener(this);
		rlAnadir = (RelativeLayout) findViewById(R.id.series_rlanadir);
		rlAnadir.setOnClickListener(this);
		rlAtras = (RelativeLayout) findViewById(R.id.series_rlatras);
		rlAtras.setOnClickListener(this);
		rlCompartir = (RelativeLayout) findViewById(R.id.series_rlcompartir);
		rlCompartir.setOnClickListener(this);
		
		favName = getIntent().getStringExtra("sp");	// FavName should be: fav%d
		arrayFrasesExtra = getIntent().getStringArrayExtra("arrayFrases");
		gameFavName = favName;
		// Without an "sp" extra, favName is null, so game and tituloJuegoExtra stay null and the
		// favorite menu item has no game to toggle.
		if (favName != null && favName.length() > 3) { 
			// Quitar el prefijo "fav" y quedarse con el número, pasado a int.
			int favoriteId = Integer.parseInt(favName.substring(3));
			Game gameData = CustomGame.findGame(this, favoriteId);
			game = new CustomGame(this, gameData);
			tituloJuegoExtra = game.getGameTitle();
		}
	
		// setup the action bar
		ActionBar actionbar = getSupportActionBar();
		if (actionbar != null) {
			actionbar.setTitle(tituloJuegoExtra);
			actionbar.setDisplayHomeAsUpEnabled(true);
		}
				
		// The "primeraVez"+favName flag makes the intent's phrases seed the list only once per
		// series. Later opens load the saved list, so edits survive. The flag is set even when no
		// array was passed, leaving an empty saved list.
		if (!sp.getBoolean("primeraVez"+favName, false)) {
			arrayFrases = new ArrayList<Series.Phrase>();
			if (arrayFrasesExtra != null) {
				for (int i = 0; i < arrayFrasesExtra.length; i++) {
					String frase = arrayFrasesExtra[i];
					// Each incoming string starts with a two-digit drink count, for example
					// "03Drink if..." gives 3 drinks and the text "Drink if...". Strings shorter
					// than two characters or without digits there throw. Seeded phrases are active
					// and original, so they cannot be deleted.
					int tragos = Integer.parseInt(frase.substring(0, 2)); // los 2 primeros caracteres son el num tragos
					frase = frase.substring(2, frase.length());
					Phrase fraseClase = this.new Phrase(frase, tragos, true, true);
					arrayFrases.add(fraseClase);
				}
				saveArray();
			}
			spEditor.putBoolean("primeraVez"+favName, true);
			spEditor.apply();
		} else {
			arrayFrases = loadArray();
		}
		
		// The adapter keeps the same list object, so adds and removes on arrayFrases show up after
		// notifyDataSetChanged.
		adapterLista1 = this.new PhraseAdapter(arrayFrases);
		lvPruebas1.setAdapter(adapterLista1);
		
		// Mostrar el diálogo de ayuda la primera vez que se usen las series. 
		spDontShow = getSharedPreferences("dontshow", MODE_PRIVATE);
		// The "serieshelp" key is not tied to favName, so the help opens automatically only once
		// across all series.
		if (!spDontShow.getBoolean("serieshelp", false)) {
			dialogAyuda();
			spDontShowEditor = spDontShow.edit();
			spDontShowEditor.putBoolean("serieshelp", true);
			spDontShowEditor.apply();
		}
		// These references are only needed during onCreate and are dropped here.
		spDontShow = null;
		spDontShowEditor = null;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		inflater.inflate(R.menu.menu_series, menu);
		this.menu = menu;
		// onPrepareOptionsMenu clears and re-inflates the menu, so the icon chosen here is
		// replaced by the one chosen there.
		if (!sp_favoritos.getBoolean(gameFavName, false)) {
			menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_not_important));
		} else {
			menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_important));
		}
		return super.onCreateOptionsMenu(menu);
	};
	
	/*  Mostrar el menú que corresponde al estado actual: preparando la lista, sumando o restando. */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt on every invalidate: the favorites menu while preparing,
		// the "minus" menu in add mode and the "plus" menu in subtract mode.
		menu.clear();
		if (!listaHecha) {
			inflater.inflate(R.menu.menu_series, menu);
			if (game != null) {
				if (!game.isFavorite()) {
					menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_unfavorite));
				} else {
					menu.getItem(0).setIcon(getResources().getDrawable(R.drawable.ic_action_favorite));
				}
			}
		} else if (listaHecha && !modoMenosUno) {
			inflater.inflate(R.menu.menu_seriesmenos1, menu);
		} else if (listaHecha && modoMenosUno) {
			inflater.inflate( R.menu.menu_seriesmas1, menu);
		}
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Indicamos que ha añadido o eliminado un juego de favoritos
		case R.id.action_favorite:
			if (game != null) {
				// The toast appears only when toggleFavorite returns true and the game now reports
				// being a favorite; the menu is then invalidated so the icon matches.
				boolean wasAdded = game.toggleFavorite(this);
				if (wasAdded && game.isFavorite()) {
					Toast.makeText(this, R.string.favoritos_add, Toast.LENGTH_SHORT).show();
				}
				supportInvalidateOptionsMenu();
			}
			break;
		// Cambiar entre sumar y restar en los contadores
		case R.id.action_menos1:
			// This item only exists once listaHecha is true, and toggleLayout has created
			// adapterLista2 by then. notifyDataSetChanged redraws the rows with the red minus
			// style.
			modoMenosUno = true;
			if (toastMenos1 < 3) {
				Toast.makeText(mContext, getResources().getString(R.string.series_restarcontador), Toast.LENGTH_LONG).show();
				toastMenos1++;
			}
			supportInvalidateOptionsMenu();
			adapterLista2.notifyDataSetChanged();
			break;
		case R.id.action_mas1:
			modoMenosUno = false;
			supportInvalidateOptionsMenu();
			adapterLista2.notifyDataSetChanged();
			break;
		// Cuando se piden ayudas
		case R.id.action_help:
			dialogAyuda();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// ANADIR UNA FRASE
		case R.id.series_rlanadir:
			// Builds a fresh dialog on each tap with the keyboard shown; dialogAnadir is a field
			// so the inner click handler can dismiss it.
			dialogAnadir = AppUtils.createTransparentDialog(mContext, R.layout.alertdialog_custompatata_anadir);
			dialogAnadir.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			TextView tvAnadirTitulo = (TextView) dialogAnadir.findViewById(R.id.tv_anadir);
			final EditText et = (EditText) dialogAnadir.findViewById(R.id.et1_yonuncacustom_anadir);
			Button btAnadir = (Button) dialogAnadir.findViewById(R.id.bt1_yonuncacustom_anadir);
			tvAnadirTitulo.setText(tituloJuegoExtra);
			btAnadir.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a completely empty text is rejected; spaces alone are accepted as a
					// phrase.
					if (et.getText().toString().equals("")) {
						Toast.makeText(mContext, getResources().getString(R.string.patata_emptytest), Toast.LENGTH_SHORT).show();
					} else {
						String frase = et.getText().toString();
						// User phrases start with 1 drink, active and not original, so they can be
						// deleted with a long press.
						Phrase fraseClase = new Phrase(frase, 1, true, false);
						arrayFrases.add(fraseClase);
						saveArray();
						dialogAnadir.dismiss();
						adapterLista1.notifyDataSetChanged();
						// Selecting the last position scrolls the list to the phrase just added.
						lvPruebas1.setSelection(lvPruebas1.getAdapter().getCount() - 1); // para ir al final de la lista automáticamente
					}
				}
			});
			dialogAnadir.show();
			break;
		// COMPARTIR ESTADOS
		case R.id.series_rlcompartir:
			// arrayFrasesFinal is only built in toggleLayout, and the share button sits in the
			// final layout. An empty final list shares nothing.
			if (arrayFrasesFinal.size() > 0) {
				StringBuilder compartirEstado = new StringBuilder();
				compartirEstado.append(tituloJuegoExtra);
				compartirEstado.append(String.format(" - %s:", getResources().getString(R.string.drinkinggame)));
				compartirEstado.append("\n\n");
				for (int i = 0; i < arrayFrasesFinal.size(); i++) {
					Phrase fraseClase = arrayFrasesFinal.get(i);
					compartirEstado.append(String.valueOf(i+1)).append(". ").append(fraseClase.getText()).append(" ");
					// Drinks 1, 4 and 5 use fixed strings; 2 and 3 print the number, for example 3
					// gives "(3 <label>)". Any other count adds nothing after the text.
					switch (fraseClase.getDrinks()) {
					case 1:
						compartirEstado.append(getResources().getString(R.string.series_compartir_1trago));
						break;
					case 2:
					case 3:
						compartirEstado.append(String.format(Locale.getDefault(), "(%d %s)", fraseClase.getDrinks(), getResources().getString(R.string.series_compartir_xtragos)));
						break;
					case 4:
						compartirEstado.append(getResources().getString(R.string.series_compartir_chupito));
						break;
					case 5:
						compartirEstado.append(getResources().getString(R.string.series_compartir_tiempo));
						break;
					}
					// A newline goes only between entries, so the closing share_crea text follows
					// the last entry directly.
					if (i < arrayFrasesFinal.size() - 1) compartirEstado.append("\n");
				}
				compartirEstado.append(getResources().getString(R.string.share_crea));
				
				String mensaje = compartirEstado.toString();
				
				AppUtils.shareText(mContext, mensaje);
				AppUtils.trackEvent(mContext, "Series", "Compartir", null, null);
			}
			break;
		// SIGUIENTE
		case R.id.series_rlseguir:
			cargarLoadingPage();
			break;
		// ATRÁS
		case R.id.series_rlatras:
			// Returns to the preparation screen. The menu is invalidated so the favorites menu
			// replaces the counter menu.
			listaHecha = false;
			toggleLayout();
			supportInvalidateOptionsMenu();
			break;
		}
	}
	
	/**
	 * Shared by both adapters; each fills only the fields its row layout has, so the other fields
	 * stay null.
	 */
	private class ViewHolder {
		ImageView checkImage;
		Phrase phrase;
		TextView phraseText;
		RelativeLayout rootLayout;
		LinearLayout drinksLayout;
		ImageView drinkImage;
		TextView counterText;
		ImageView plusImage;
	}
	
	private class PhraseAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ArrayList<Phrase> phrases;
		
		public PhraseAdapter(ArrayList<Phrase> phrases) {
			this.phrases = phrases;
			inflater = (((Activity) mContext).getLayoutInflater());
		}

		@Override
		public int getCount() {
			return phrases.size();
		}

		@Override
		public Object getItem(int position) {
			return phrases.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; nothing here looks rows up by id.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are recycled: the holder is built once per inflated row. Below, phrase and
			// listeners are reset on every call because a recycled row can show another position.
			if (convertView == null) {
				 convertView = inflater.inflate(R.layout.listview_series_frase, parent, false);
				 holder = new ViewHolder();
				 holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.lv_series_rl);
				 holder.checkImage = (ImageView) convertView.findViewById(R.id.lv_series_check);
				 holder.phraseText = (TextView) convertView.findViewById(R.id.lv_series_frase);
				 holder.drinksLayout = (LinearLayout) convertView.findViewById(R.id.lv_series_ll_chupitos);
				 holder.drinkImage = (ImageView) convertView.findViewById(R.id.lv_series_ivchupito);
				 ImageView iv_mas = ((ImageView) convertView.findViewById(R.id.lv_series_ivmas));
				 iv_mas.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN); // cambiar el color
				 convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.phrase = (Phrase)getItem(position);
			holder.phraseText.setText(holder.phrase.getText());
			holder.drinkImage.setImageResource(holder.phrase.getDrinkImage());
			applyStyle(holder.phrase, holder);
			
			final ViewHolder viewHolder = holder;
			
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Toggling changes the Phrase object itself, which arrayFrases also holds. It
					// is written out by the next saveArray, at the latest in onPause.
					if (viewHolder.phrase.isActive()) viewHolder.phrase.setActive(false);
					else viewHolder.phrase.setActive(true);
					applyStyle(viewHolder.phrase, viewHolder);
				}
			});
			
			// Borrar la frase, o avisar de que no se puede si es original
			holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					if (viewHolder.phrase.isOriginal()) {
						Toast.makeText(mContext, getResources().getString(R.string.series_remove_original), Toast.LENGTH_SHORT).show();
					// Alertdialog para preguntar al usuario si quiere borrar la frase o no
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
						// AlertDialog con botón Sí
						builder.setMessage(getResources().getString(R.string.series_remove_frase));
						builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// saveArray rewrites keys 0 to size-1 but never deletes, so the
								// key of the current last index is removed before the list
								// shrinks. With 5 phrases, deleting position 1 removes key 4, and
								// the save then writes keys 0 to 3. Otherwise loadArray would read
								// the stale key back. The removal is applied by saveArray's
								// commit.
								spEditor.remove(String.format(Locale.getDefault(), "%d%s%s", arrayFrases.size()-1, preSpFrases, favName));
								arrayFrases.remove(position);
								notifyDataSetChanged();
								saveArray();
							}
						});
						// AlertDialog con botón No
						builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) { 
								dialog.dismiss();
							}
						});
						builder.create();
						builder.show();
					}
					return true;
				}
			});
			
			holder.drinksLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping the drinks area cycles the count 1, 2, … MAX_TRAGOS and then wraps
					// back to 1, keeping getDrinkImage in range.
					if (viewHolder.phrase.getDrinks() < MAX_TRAGOS) {
						viewHolder.phrase.incrementDrinks();
					} else {
						viewHolder.phrase.setDrinks(1);
					}
					viewHolder.drinkImage.setImageResource(viewHolder.phrase.getDrinkImage());
				}
			});
			
			return convertView;
		}
		
		/**
		 * Active rows get a translucent white background and a checked box; inactive rows get a
		 * transparent background and an empty box.
		 */
		public void applyStyle(Phrase phrase, ViewHolder holder) {
			if (phrase.isActive()) {
				holder.rootLayout.setBackgroundColor(Color.parseColor("#70ffffff"));
				holder.checkImage.setImageResource(R.drawable.recuadro_jug_true);
			} else if (!phrase.isActive()) {
				holder.rootLayout.setBackgroundColor(Color.TRANSPARENT);
				holder.checkImage.setImageResource(R.drawable.recuadro_jug_false);
			}
		}
	}
	
	private class ReadyPhraseAdapter extends BaseAdapter {
		
		ArrayList<Phrase> phrases;
		/**
		 * counters runs parallel to phrases by position and is created lazily with one zero per
		 * phrase. toggleLayout makes a new adapter each time the final list opens, so counts
		 * restart at zero after going back.
		 */
		ArrayList<Integer> counters;
		
		private LayoutInflater inflater;
		
		public ReadyPhraseAdapter(ArrayList<Phrase> phrases) {
			this.phrases = phrases;
			inflater = (((Activity) mContext).getLayoutInflater());
		}

		@Override
		public int getCount() {
			return phrases.size();
		}

		@Override
		public Object getItem(int position) {
			return phrases.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				 convertView = inflater.inflate(R.layout.listview_series_fraseready, parent, false);
				 holder = new ViewHolder();
				 holder.phraseText = (TextView) convertView.findViewById(R.id.lv_series_frase);
				 holder.rootLayout = (RelativeLayout) convertView.findViewById(R.id.lv_series_rl);
				 holder.drinkImage = (ImageView) convertView.findViewById(R.id.lv_series_ivchupito);
				 holder.counterText = (TextView) convertView.findViewById(R.id.series_tvcontador);
				 holder.plusImage = ((ImageView) convertView.findViewById(R.id.lv_series_ivmas));
				 ((ImageView) convertView.findViewById(R.id.lv_series_ivmas)).setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN); // cambiar el color
				 // Los contadores se crean una sola vez para no perderlos al inflar más filas
				 if (counters == null) {
					 counters = new ArrayList<Integer>();
					 for (int i = 0; i < phrases.size(); i++) counters.add(0);
				 }
				 convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The mode is read on every bind, so notifyDataSetChanged after a mode switch repaints
			// every visible row red with a minus or green with a plus.
			if (modoMenosUno) {
				holder.plusImage.setImageResource(R.drawable.ic_action_minus);
				holder.rootLayout.setBackgroundResource(R.drawable.selector_trans_rojo);
			} else {
				holder.plusImage.setImageResource(R.drawable.ic_action_add);
				holder.rootLayout.setBackgroundResource(R.drawable.selector_trans_verde);
			}
			holder.phrase = (Phrase) getItem(position);
			holder.drinkImage.setImageResource(holder.phrase.getDrinkImage());
			holder.phraseText.setText(holder.phrase.getText());
			// Counts print with two digits, for example 7 shows "07". The 0 to 99 limits in the
			// click handler keep them at two digits.
			holder.counterText.setText(String.format(Locale.getDefault(), "%02d", counters.get(position)));
			
			final ViewHolder viewHolder = holder;
			holder.rootLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (!modoMenosUno) {
						// Counters stay within 0 to 99; a tap past either end only shows the max
						// or min toast.
						if (counters.get(position) < 99) {
							counters.set(position, counters.get(position) + 1);
							viewHolder.counterText.setText(String.format(Locale.getDefault(), "%02d", counters.get(position)));
						} else {
							Toast.makeText(mContext, 
									getResources().getString(R.string.max_reached), 
									Toast.LENGTH_SHORT).show();
						}
					} else if (modoMenosUno) {
						if (counters.get(position) > 0) {
							counters.set(position, counters.get(position) - 1);
							viewHolder.counterText.setText(String.format(Locale.getDefault(), "%02d", counters.get(position)));
						} else {
							Toast.makeText(mContext, 
									getResources().getString(R.string.min_reached), 
									Toast.LENGTH_SHORT).show();
						}
					}
				}
			});
			return convertView;
		}
	}
	
	/**
	 * The SerializedName keys form the JSON stored in preferences. Renaming them would stop saved
	 * phrases from loading into these fields.
	 */
	public class Phrase {
		@SerializedName("frase") private String text;
		@SerializedName("tragos") private int drinks;
		@SerializedName("activa") private boolean active;
		@SerializedName("original") private boolean original;
		
		public Phrase(String text, int drinks, boolean active, boolean original) {
			this.text = text;
			this.drinks = drinks;
			this.active = active;
			this.original = original;
		}
		
		public String getText() {
			return this.text;
		}
		
		public int getDrinks() {
			return this.drinks;
		}
		
		public boolean isActive() {
			return this.active;
		}
		
		public boolean isOriginal() {
			return this.original;
		}
		
		public void incrementDrinks() {
			this.drinks++;
		}
		
		public void setDrinks(int drinks) {
			this.drinks = drinks;
		}
		
		public void setActive(boolean active) {
			this.active = active;
		}
		
		/**
		 * Needs drinks between 1 and momImages.length; for example 1 drink maps to index 0.
		 */
		public int getDrinkImage() {
			return AppUtils.momImages[getDrinks() - 1];
		}
	}
	
	/** Función para cambiar entre el layout de preparación y el de la lista final */
	private void toggleLayout() {
		// toggleLayout must run after listaHecha is set, because it branches on the new value. In
		// the final list the banner is paused and hidden; in preparation it is resumed and shown.
		if (listaHecha) {
			if (getAdDispenser().getBanner() != null) {
				getAdDispenser().getBanner().pause();
				getAdDispenser().setBannerVisibility(View.GONE);
			}
			llPreparando.setVisibility(View.INVISIBLE);
			llListo.setVisibility(View.VISIBLE);
			// Rebuilt on each switch so it reflects the current active flags. It holds the same
			// Phrase objects as arrayFrases, not copies.
			arrayFrasesFinal = new ArrayList<Series.Phrase>();
			for (int i = 0; i < arrayFrases.size(); i++) {
				if (arrayFrases.get(i).isActive()) {
					arrayFrasesFinal.add(arrayFrases.get(i));
				}
			}
			Collections.sort(arrayFrasesFinal, new Comparator<Phrase>() {
				
				@Override
				public int compare(Phrase lhs, Phrase rhs) {
					return compareByDrinks(lhs, rhs);
				}
				
				public int compareByDrinks(Phrase lhs, Phrase rhs) {
					// Sorts ascending by drinks, so a 1-drink phrase comes before a 4-drink
					// phrase. Collections.sort is stable, so phrases with equal drinks keep their
					// list order.
					return lhs.getDrinks() - rhs.getDrinks();
				}
			});
			adapterLista2 = this.new ReadyPhraseAdapter(arrayFrasesFinal);
			lvPruebas2.setAdapter(adapterLista2);
		} else {
			if (getAdDispenser().getBanner() != null) {
				getAdDispenser().getBanner().resume();
				getAdDispenser().setBannerVisibility(View.VISIBLE);
			}
			llPreparando.setVisibility(View.VISIBLE);
			llListo.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// In the final list, back returns to preparation instead of leaving the activity.
		if (listaHecha) {
			listaHecha = false;
			toggleLayout();
			supportInvalidateOptionsMenu();
		} else {
			super.onBackPressed();
		}
	}
	
	/** Función para cargar el array que está guardado en el sp */
	public ArrayList<Phrase> loadArray() {
		Gson gson = new Gson();
		
		ArrayList<Phrase> arrayFrases = new ArrayList<Series.Phrase>();
		String spLoad = null;
		boolean isNull = false;
		int i = 0;
		// Reads keys from index 0 upward and stops at the first missing one. Saved keys 0, 1 and 2
		// give three phrases, and the read of key 3 ends the loop. Any key after a gap is never
		// read.
		while (!isNull) {
			spLoad = sp.getString(String.format(Locale.getDefault(), "%d%s%s", i, preSpFrases, favName), null);
			if (spLoad != null) {
				arrayFrases.add(gson.fromJson(spLoad, Phrase.class));
			} else {
				if (spLoad == null) isNull = true;
			}
			i++;
		}
		return arrayFrases;
	}
	
	/** Función para guardar el array: cada frase se guarda como JSON en el sp */
	public void saveArray() {
		Gson gson = new Gson();
		String json;
		// Writes every phrase under its current index and commits synchronously. Keys beyond the
		// list are left as they are, which is why the delete handler removes the last one first.
		for (int i = 0; i < arrayFrases.size(); i++) {
			json = gson.toJson(arrayFrases.get(i));
			spEditor.putString(String.format(Locale.getDefault(), "%d%s%s", i, preSpFrases, favName), json);
		}
		spEditor.commit();
	}
	
	@Override
	protected void onPause() {
		// Saving here keeps active toggles and drink changes, which do not save themselves.
		saveArray();
		super.onPause();
	}
	
	/** Dialog de ayuda con varias páginas */
	public void dialogAyuda() {	
		dialogHelp1 = AppUtils.createTransparentDialog(mContext, R.layout.series_ayuda_viewpager);
		
		// Each opening starts on the first page even if the dialog was left on another.
		dialogHelpPagina = 0;
		
		dialogHelpTitulo = (TextView) dialogHelp1.findViewById(R.id.series_ayuda_tvtitulo);
		dialogHelpDescripcion = (TextView) dialogHelp1.findViewById(R.id.series_ayuda_tvdescripcion);
		dialogHelpVasos = (LinearLayout) dialogHelp1.findViewById(R.id.series_ayuda_llvasos);
		dialogHelpPrevious = (ImageButton) dialogHelp1.findViewById(R.id.series_ayuda_ibprev);
		dialogHelpNext = (ImageButton) dialogHelp1.findViewById(R.id.series_ayuda_ibnext);
		dialogHelpDismiss = (ImageButton) dialogHelp1.findViewById(R.id.series_ayuda_ibsalir);
		
		changeDialogHelpPage();
		
		dialogHelpNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The page stays within 0 to 2; changeDialogHelpPage then sets texts and arrow
				// states for it.
				if (dialogHelpPagina < 2) dialogHelpPagina++;

				changeDialogHelpPage();
			}
		});
		dialogHelpPrevious.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (dialogHelpPagina > 0) dialogHelpPagina--;

				changeDialogHelpPage();
			}
		});
		dialogHelpDismiss.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialogHelp1.dismiss();
			}
		});
		
		dialogHelp1.show();
	}
	
	/**
	 * Page 0 disables the previous arrow, page 2 disables next, and page 1 enables both. Moving to
	 * an end page always passes page 1, so the other arrow is already enabled. The glasses row
	 * shows only on page 1.
	 */
	private void changeDialogHelpPage() {
		switch (dialogHelpPagina) {
		case 0:
			dialogHelpTitulo.setText(getResources().getString(R.string.series_help_titulo1));
			dialogHelpDescripcion.setText(getResources().getString(R.string.series_help_mensaje1));
			dialogHelpVasos.setVisibility(View.GONE);
			
			dialogHelpPrevious.setEnabled(false);
			dialogHelpPrevious.setAlpha(0.2f);
			break;
		case 1:
			dialogHelpTitulo.setText(getResources().getString(R.string.series_help_titulo2));
			dialogHelpDescripcion.setText(getResources().getString(R.string.series_help_mensaje2));
			dialogHelpVasos.setVisibility(View.VISIBLE);
			
			dialogHelpPrevious.setEnabled(true);
			dialogHelpNext.setEnabled(true);
			dialogHelpPrevious.setAlpha(1.0f);
			dialogHelpNext.setAlpha(1.0f);
			break;
		case 2:
			dialogHelpTitulo.setText(getResources().getString(R.string.series_help_titulo3));
			dialogHelpDescripcion.setText(getResources().getString(R.string.series_help_mensaje3));
			dialogHelpVasos.setVisibility(View.GONE);
			
			dialogHelpNext.setEnabled(false);
			dialogHelpNext.setAlpha(0.2f);
			break;
		}
	}
	
	// Muestra la pantalla de carga; si hay anuncio, se muestra a mitad de la cuenta atrás
	private void cargarLoadingPage() {
		// When an interstitial is available the overlay lasts 2000 ms. The ad is requested on the
		// tick whose remaining time falls between 800 and 1200 ms, about halfway through.
		if (getAdDispenser().canShowInterstitial()) {
			rlCargando.setVisibility(View.VISIBLE);
			timerCargando = new CountdownTimer(2000, 1000) {
				
				@Override
				public void onTick(long millisUntilFinished) {
					if (millisUntilFinished < 1200 && millisUntilFinished > 800) getAdDispenser().showInterstitial();
				}
				
				@Override
				public void onFinish() {
					rlCargando.setVisibility(View.GONE);
					// Add mode is reset so the final list always starts counting upward; then the
					// layout and menu are switched to match.
					listaHecha = true;
					modoMenosUno = false;
					toggleLayout();
					supportInvalidateOptionsMenu();
				}
			};
			timerCargando.start();
		} else {
			// Sin anuncio, poner el loadingpage durante 0,5 seg igualmente.
			rlCargando.setVisibility(View.VISIBLE);
			// With no ad the overlay still shows for 500 ms before the same switch to the final
			// list.
			timerCargando = new CountdownTimer(500, 500) {
				
				@Override
				public void onTick(long millisUntilFinished) {
				}
				
				@Override
				public void onFinish() {
					rlCargando.setVisibility(View.GONE);
					listaHecha = true;
					modoMenosUno = false;
					toggleLayout();
					supportInvalidateOptionsMenu();
				}
			};
			timerCargando.start();
		}
	}
}
