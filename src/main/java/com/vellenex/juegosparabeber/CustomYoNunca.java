/*
 * Lets the user keep up to 200 custom phrases, each stored with a type prefix, in one
 * SharedPreferences file under a single key. rawPhrases holds the prefixed strings, backs the list
 * adapter and is what gets saved. phraseTexts holds the same entries without the prefix at the
 * same indices and feeds the edit field, the count and the submit dialog. Adding through the
 * floating button costs one point. Every add, edit or delete updates both lists in step, rewrites
 * the whole array with savePhrases, and refreshes the title count through
 * supportInvalidateOptionsMenu and onPrepareOptionsMenu. PhraseAdapter picks each row's icon from
 * the first three characters of the stored string.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.vellenex.juegosparabeber.adapters.ImageTextIconAdapter;
import com.vellenex.juegosparabeber.classes.FabScrollController;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomYoNunca extends com.vellenex.juegosparabeber.activities.BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * The last array saved or loaded, rebuilt from rawPhrases after each change.
	 */
	String[] phraseArray;
	/**
	 * Must stay index-aligned with rawPhrases: the edit dialog reads a position from one list and
	 * writes it to both.
	 */
	ArrayList<String> phraseTexts;
	ArrayList<String> rawPhrases;
	ListView phraseList;
	Dialog addDialog, editDialog;
	InputMethodManager inputManager;
	ArrayAdapter<String> phraseAdapter;
	Button addButton;
	RadioGroup typeGroup;
	EditText phraseInput;
	FloatingActionButton fab;
	boolean changed = false;
	/**
	 * A copy of phraseTexts.size(), refreshed after each change. It is shown in the title and
	 * compared with the 200 limit.
	 */
	int phraseCount = 0;
	Context context = this;
	FabScrollController scroller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.listayonuncacustom);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		fab = (FloatingActionButton) findViewById(R.id.fab_right);

		inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		// Metemos el evento al botón 'añadir frase'
		addButton = (Button) findViewById(R.id.button_anadiryonunca);

		// Load order matters: the stripped texts and rawPhrases are both derived from the loaded
		// array. rawPhrases is copied into a new ArrayList because Arrays.asList is fixed-size,
		// and the adapter's list must accept add and remove.
		phraseArray = loadPhrases("tupuprueba", CustomYoNunca.this);
		phraseTexts = stripPrefixes(phraseArray, phraseTexts);
		rawPhrases = new ArrayList<String>(Arrays.asList(phraseArray));

		// Metemos el array de frases con el tamaño correspondiente en el adaptador y el adaptador en la lista
		phraseList = (ListView) findViewById(R.id.yonuncaListView);

		// The adapter wraps rawPhrases itself, so later edits to that list only need
		// notifyDataSetChanged.
		phraseAdapter = new PhraseAdapter(CustomYoNunca.this, 0, rawPhrases);
		phraseList.setAdapter(phraseAdapter);
		phraseCount = phraseTexts.size();

		addButton.setOnClickListener(this);
		phraseList.setOnItemClickListener(this);
		fab.setOnClickListener(this);
		fixFabUnderLollipop(fab);

		loadRewardedVideo(fab);
	}

	/**
	 * Writes the count under the key plus "_size" and each phrase under the key plus "_" and its
	 * index. For example, key k with two phrases gives k_size=2, k_0 and k_1. Stale higher-index
	 * entries from a longer earlier save are kept but never read. commit writes synchronously and
	 * returns whether the write succeeded.
	 */
	public boolean savePhrases(String[] frases, String clave, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(clave + "_size", frases.length);
		for (int i = 0; i < frases.length; i++) {
			editor.putString(clave + "_" + i, frases[i]);
		}
		supportInvalidateOptionsMenu();
		return editor.commit();
	}

	/**
	 * When nothing has been saved the size defaults to 0, giving an empty array. An index missing
	 * from the preferences yields null.
	 */
	public String[] loadPhrases(String clave, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("preferencename", Context.MODE_PRIVATE);
		int size = prefs.getInt(clave + "_size", 0);
		String frases[] = new String[size];
		for (int i = 0; i < size; i++) {
			frases[i] = prefs.getString(clave + "_" + i, null);
		}
		return frases;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Rebuilds the action bar title as the sentences string followed by the count in
		// parentheses, so every supportInvalidateOptionsMenu call refreshes the count.
		getSupportActionBar().setTitle(String.format("%s%s%s%s", getResources().getString(R.string.sentences), " (", String.valueOf(phraseCount), ")"));
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Checks radio child 0 for the yonunca_prefijo_normal prefix and child 1 for the
	 * yonunca_prefijo_ero prefix. Otherwise it clears the group, so accepting the edit then
	 * demands that a type be chosen.
	 */
	private void selectType(ArrayList<String> frases, int position, RadioGroup group) {

		String frase = frases.get(position);

		if (frase.startsWith(context.getResources().getString(R.string.yonunca_prefijo_normal))) ((RadioButton) group.getChildAt(0)).setChecked(true);
		else if (frase.startsWith(context.getResources().getString(R.string.yonunca_prefijo_ero))) ((RadioButton) group.getChildAt(1)).setChecked(true);
		else group.clearCheck();
	}

	/*
	 * Coge un array de frases y elimina el prefijo que les da identidad, devuelve un nuevo array de frases sin prefijos. Si el array es de frases sin prefijos devuelve un array de
	 * frases sin prefijos.
	 */
	private ArrayList<String> stripPrefixes(String[] frases, ArrayList<String> textos) {
		// Removes the first three characters only from phrases that start with either prefix
		// resource, which assumes both prefixes are three characters long. Other phrases are kept
		// whole.
		textos = new ArrayList<String>();
		if (frases.length != 0) {
			for (int i = 0; i < frases.length; i++) {
				String aux = frases[i];
				if (aux.startsWith(context.getResources().getString(R.string.yonunca_prefijo_normal)) || aux.startsWith(context.getResources().getString(R.string.yonunca_prefijo_ero))) textos.add(aux.substring(3));
				else textos.add(aux);
			}
		}
		return textos;
	}

	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.fab_right:

				// The limit is checked before any dialog opens or any point is spent.
				if (phraseCount == 200) {
					Toast.makeText(CustomYoNunca.this, R.string.nunca_noMasFrases, Toast.LENGTH_SHORT).show();
					return;
				}

				// Only the dialog's opening is gated here. The point is charged later, and only
				// when a phrase is actually saved.
				if (RewardPersistence.canUsePremiumOrPoints(CustomYoNunca.this)) {

					addDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_customyonunca_anadir);
					phraseInput = (EditText) addDialog.findViewById(R.id.et1_yonuncacustom_anadir);
					Button gotButton = (Button) addDialog.findViewById(R.id.bt1_yonuncacustom_anadir);
					typeGroup = (RadioGroup) addDialog.findViewById(R.id.yonunca_radiogroup);

					phraseInput.requestFocus();
					addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

					gotButton.setOnClickListener(new View.OnClickListener() {
						public void onClick(View clicked) {
							String frase = phraseInput.getText().toString().trim();
							// Strips any prefixes the user typed, repeatedly, so a text that
							// starts with two copies of a prefix loses both. The stored phrase
							// then carries only the prefix taken from the radio button.
							while (frase.startsWith(context.getResources().getString(R.string.yonunca_prefijo_normal))
									|| frase.startsWith(context.getResources().getString(R.string.yonunca_prefijo_ero))) frase = frase.substring(3);

							// Empty text is reported before a missing type, and either case keeps
							// the dialog open.
							if (frase.length() == 0) Toast.makeText(CustomYoNunca.this, R.string.frase_vacia, Toast.LENGTH_SHORT).show();
							else if (typeGroup.getCheckedRadioButtonId() == -1) Toast.makeText(CustomYoNunca.this, R.string.customnunca_eligetipo, Toast.LENGTH_SHORT).show();
							else {
								String prefix = "";
								// The prefix comes from the tag of the checked radio button. Any
								// failure, such as a button without a tag, falls back to an empty
								// prefix.
								try {
									int radioButtonID = typeGroup.getCheckedRadioButtonId();
									View radioButton = typeGroup.findViewById(radioButtonID);
									int idx = typeGroup.indexOfChild(radioButton);
									prefix = typeGroup.getChildAt(idx).getTag().toString();

								}
								catch (Exception e) {
									prefix = "";
								}
								// Appends to both lists so their indices stay aligned, then saves
								// the whole list.
								rawPhrases.add(prefix + frase);
								phraseTexts.add(frase);
								phraseArray = rawPhrases.toArray(new String[rawPhrases.size()]);
								savePhrases(phraseArray, "tupuprueba", CustomYoNunca.this);
								phraseAdapter.notifyDataSetChanged();
								// Scrolls to the appended last row.
								phraseList.setSelection(phraseAdapter.getCount() - 1);
								addDialog.dismiss();
								Toast.makeText(CustomYoNunca.this, R.string.anadida, Toast.LENGTH_SHORT).show();
								if (!changed) changed = true;
								phraseCount = phraseTexts.size();
								supportInvalidateOptionsMenu();
								RewardPersistence.removePoints(CustomYoNunca.this, 1);
							}
						}
					});

					addDialog.show();
				}
				else askForPremiumOrVideoToGetPoints();

				break;
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {

		switch (parent.getId()) {

			case R.id.yonuncaListView:

				editDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_customyonunca);
				phraseInput = (EditText) editDialog.findViewById(R.id.et1_yonuncacustom_anadir);
				Button deleteButt = (Button) editDialog.findViewById(R.id.bt1_yonuncacustom);
				Button acceptButt = (Button) editDialog.findViewById(R.id.bt2_yonuncacustom);
				typeGroup = (RadioGroup) editDialog.findViewById(R.id.yonunca_radiogroup);

				// Pre-fills the edit field with the unprefixed text and selects the type from the
				// prefixed one at the same position.
				phraseInput.setText(phraseTexts.get(position));
				selectType(rawPhrases, position, typeGroup);

				deleteButt.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// Removes the same index from both lists. Deleting spends no points, and
						// phraseArray is reloaded from the preferences after the save.
						rawPhrases.remove(position);
						phraseTexts.remove(position);
						savePhrases(rawPhrases.toArray(new String[rawPhrases.size()]), "tupuprueba", CustomYoNunca.this);
						phraseArray = loadPhrases("tupuprueba", CustomYoNunca.this);
						phraseAdapter.notifyDataSetChanged();

						Toast.makeText(CustomYoNunca.this, R.string.borrada, Toast.LENGTH_SHORT).show();
						editDialog.dismiss();
						if (!changed) changed = true;
						phraseCount = phraseTexts.size();
						supportInvalidateOptionsMenu();
					}
				});

				acceptButt.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						String frase = phraseInput.getText().toString().trim();
						while (frase.startsWith(context.getResources().getString(R.string.yonunca_prefijo_normal))
								|| frase.startsWith(context.getResources().getString(R.string.yonunca_prefijo_ero))) frase = frase.substring(3);

						if (frase.length() == 0) Toast.makeText(CustomYoNunca.this, R.string.frase_vacia, Toast.LENGTH_SHORT).show();
						else {
							if (typeGroup.getCheckedRadioButtonId() == -1) Toast.makeText(CustomYoNunca.this, R.string.customnunca_eligetipo, Toast.LENGTH_SHORT).show();
							else {

								String prefix = "";
								try {
									int radioButtonID = typeGroup.getCheckedRadioButtonId();
									View radioButton = typeGroup.findViewById(radioButtonID);
									int idx = typeGroup.indexOfChild(radioButton);
									prefix = typeGroup.getChildAt(idx).getTag().toString();

								}
								catch (Exception e) {

									prefix = "";
								}

								// Replaces the entry in place at the same index in both lists, so
								// the count does not change. Editing spends no points.
								rawPhrases.set(position, prefix + frase);
								phraseTexts.set(position, frase);
								phraseArray = rawPhrases.toArray(new String[rawPhrases.size()]);
								savePhrases(phraseArray, "tupuprueba", CustomYoNunca.this);
								phraseAdapter.notifyDataSetChanged();

								editDialog.dismiss();
								if (!changed) changed = true;
								phraseCount = phraseTexts.size();
								supportInvalidateOptionsMenu();
								Toast.makeText(CustomYoNunca.this, R.string.cambiada, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

				editDialog.show();

				break;

			default:

				break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {

			case R.id.action_email:

				// The submit dialog receives the unprefixed texts.
				AppUtils.showCustomSubmitDialog(context, phraseTexts, R.string.customnunca_submit_message, R.string.game_title_603, R.string.share_preyonuncacustom);

				break;

			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_customnunca, menu);
		return super.onCreateOptionsMenu(menu);
	}

	public class PhraseAdapter extends ImageTextIconAdapter<String> {

		public PhraseAdapter(Context context, int textViewResourceId, List<String> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public void bindView(int position, ImageTextIconAdapter<String>.ImageTextIconHolder holder, String item) {

			// The first three characters are taken as the prefix, and the displayed text is the
			// same row's unprefixed text. A prefix that matches neither resource keeps the help icon.
			String prefijo = item.substring(0, 3);
			String texto = phraseTexts.get(position);

			holder.text.setText(texto);
			int drawRes = R.drawable.ic_action_help;

			if (prefijo.equals(getContext().getResources().getString(R.string.yonunca_prefijo_normal))) drawRes = R.drawable.emoticon_happy2;
			else if (prefijo.equals(getContext().getResources().getString(R.string.yonunca_prefijo_ero))) drawRes = R.drawable.emoticon_devil2;
			holder.avatar.setImageResource(drawRes);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new scroll controller is created on every resume and detached on pause, so the
		// listener is not left attached while the activity is paused.
		scroller = new FabScrollController(phraseList, fab);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (scroller != null) scroller.detachScrollListener();
	}
}
