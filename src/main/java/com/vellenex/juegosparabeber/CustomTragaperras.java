/*
 * Manages two user-editable lists of slot items stored in the game database, split by item type:
 * type 0 goes to the left list and type 1 to the right list. onCreate loads every item once into
 * leftItems and rightItems. Each list is wrapped directly by its own ItemAdapter, so adds and
 * deletes on the ArrayList appear once notifyDataSetChanged is called. Adding an item is allowed
 * only when RewardPersistence.canUsePremiumOrPoints permits it, and costs one point. The options
 * menu toggles editMode, which every getView and row click reads: rows either toggle their checked
 * state or get deleted, and both paths refuse to leave fewer than three checked items.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import java.util.ArrayList;
import java.util.List;

public class CustomTragaperras extends com.vellenex.juegosparabeber.activities.BaseActivity {

	/**
	 * Holds the type 0 items and is the same list object the left adapter wraps, so changes made
	 * here must be followed by leftAdapter.notifyDataSetChanged.
	 */
	ArrayList<SlotItem> leftItems;
	ArrayList<SlotItem> rightItems;

	ItemAdapter leftAdapter;
	ItemAdapter rightAdapter;
	ListView leftList;
	ListView rightList;
	EditText leftInput;
	EditText rightInput;

	ImageButton leftButton;
	ImageButton rightButton;

	TextView titleView;

	Context activityContext;

	int leftSelectionCount = 0;
	int rightSelectionCount = 0;

	/**
	 * Toggled only by the options menu item. Rows read it when drawn and again when tapped, so
	 * both adapters must be notified after every flip.
	 */
	boolean editMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customtragaperras);
		activityContext = this;
		// Must run before the adapters are built, because they wrap leftItems and rightItems by
		// reference. It also needs activityContext, which is set on the line above.
		loadItems();
		ActionBar as = getSupportActionBar();
		as.setDisplayHomeAsUpEnabled(true);
		as.setTitle(getResources().getString(R.string.customtragaperras_actionbar_title));

		leftList = (ListView) findViewById(R.id.customtragaperras_lv1);
		rightList = (ListView) findViewById(R.id.customtragaperras_lv2);
		leftAdapter = new ItemAdapter(CustomTragaperras.this, leftItems);
		rightAdapter = new ItemAdapter(CustomTragaperras.this, rightItems);
		leftList.setAdapter(leftAdapter);
		rightList.setAdapter(rightAdapter);

		titleView = (TextView) findViewById(R.id.customtragaperras_tv1);
		leftButton = (ImageButton) findViewById(R.id.customtragaperras_ib1);
		rightButton = (ImageButton) findViewById(R.id.customtragaperras_ib2);
		leftInput = (EditText) findViewById(R.id.customtragaperras_et1);
		rightInput = (EditText) findViewById(R.id.customtragaperras_et2);

		leftInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			// Clears the hint while the field has focus and restores it when focus leaves.
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					leftInput.setHint("");
				else
					leftInput.setHint(R.string.anadir);
			}
		});

		rightInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus)
					rightInput.setHint("");
				else
					rightInput.setHint(R.string.anadir);
			}
		});

		leftButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The text is trimmed, so input that is empty or only whitespace is ignored and no
				// point is charged.
				String text = leftInput.getText().toString().trim();
				if (!text.equals("")) {
					if (RewardPersistence.canUsePremiumOrPoints(CustomTragaperras.this)) {
						// The item is persisted with type 0 before it is appended to the left
						// list, which matches how loadItems splits types on the next launch.
						SlotItem newItem = SlotItem.create(GameDatabase.getInstance(CustomTragaperras.this).getWritableDatabase(), text, 0);
						leftItems.add(newItem);
						leftAdapter.notifyDataSetChanged();
						// Scrolls to the appended last row.
						leftList.setSelection(leftItems.size() - 1);
						leftInput.setText("");
						// Exactly one point is taken, and only after the item has been saved. When
						// points are not allowed, nothing is created and the premium or video
						// prompt is shown instead.
						RewardPersistence.removePoints(CustomTragaperras.this, 1);
					}
					else askForPremiumOrVideoToGetPoints();
				}
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String text = rightInput.getText().toString().trim();
				if (!text.equals("")) {
					if (RewardPersistence.canUsePremiumOrPoints(CustomTragaperras.this)) {
						SlotItem newItem = SlotItem.create(GameDatabase.getInstance(CustomTragaperras.this).getWritableDatabase(), text, 1);
						rightItems.add(newItem);
						rightAdapter.notifyDataSetChanged();
						rightList.setSelection(rightItems.size() - 1);
						rightInput.setText("");
						RewardPersistence.removePoints(CustomTragaperras.this, 1);
					}
					else askForPremiumOrVideoToGetPoints();
				}
			}
		});

		// Passes null, whereas CustomYoNunca passes its floating button to the same base class
		// call.
		loadRewardedVideo(null);
	}

	// Type 0 goes to the left list, type 1 to the right list
	private void loadItems() {
		// Items whose type is neither 0 nor 1 are dropped, so they never appear in either list.
		ArrayList<SlotItem> all = SlotItem.loadAll(GameDatabase.getInstance(activityContext).getReadableDatabase());
		leftItems = new ArrayList<>();
		rightItems = new ArrayList<>();
		for (int i = 0; i < all.size(); i++) {
			SlotItem item = all.get(i);
			if (item.getType() == 0) leftItems.add(item);
			else if (item.getType() == 1) rightItems.add(item);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_customtragaperras, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			// The same menu item enters and leaves edit mode. The title turns red while editing.
			// supportInvalidateOptionsMenu causes onPrepareOptionsMenu to run again and swap the
			// icon.
			case R.id.action_discard:

				if (!editMode) {
					editMode = true;
					titleView.setText(R.string.customtragaperras_titulo1);
					titleView.setTextColor(0xFFFF0000);
				}
				else {
					editMode = false;
					titleView.setText(R.string.customtragaperras_titulo0);
					titleView.setTextColor(0xFF000000);
				}
				leftAdapter.notifyDataSetChanged();
				rightAdapter.notifyDataSetChanged();
				supportInvalidateOptionsMenu();
				break;


			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}

		return ret;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem delete = menu.findItem(R.id.action_discard);

		if (!editMode) {
			delete.setIcon(R.drawable.ic_action_settings);
		}
		else delete.setIcon(R.drawable.ic_action_discard2);
		// mutate gives this item its own drawable state, so the white tint does not spread to
		// other users of the same icon resource.
		delete.getIcon().mutate().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);

		return true;
	}

	/**
	 * Counts the checked items in one list. It is used as the guard that keeps at least three
	 * checked: with 4 checked, unchecking leaves 3; with 3 checked, the warning is shown instead.
	 */
	private int countEnabled(List<SlotItem> list) {
		int result = 0;
		for (int i = 0; i < list.size(); i++) {
			SlotItem item = list.get(i);
			if (item.isChecked()) result++;
		}
		return result;
	}

	private void showWarning(int messageRes) {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.aviso);
		alertDialog.setMessage(getResources().getString(messageRes));
		alertDialog.setIcon(R.drawable.ic_action_warning);
		alertDialog.setPositiveButton(R.string.ok_dialog, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		alertDialog.create().show();
	}

	/**
	 * Keeps the same list it was given, so items.remove also removes the entry from leftItems or
	 * rightItems.
	 */
	private class ItemAdapter extends ArrayAdapter<SlotItem> {

		private LayoutInflater inflater;
		List<SlotItem> items;

		public ItemAdapter(Activity context, List<SlotItem> items) {
			super(context, R.layout.adapter_itemstragaperras, items);
			this.items = items;
			inflater = context.getLayoutInflater();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final int contextColor = getResources().getColor(R.color.something_selected);
			final ViewHolder holder;

			// Recycles rows: the ViewHolder is built once per inflated view and fetched from its
			// tag on reuse.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_itemstragaperras, null);
				holder = new ViewHolder();

				holder.label = (TextView) convertView.findViewById(R.id.adaptertragaperras_nombre);
				holder.row = (LinearLayout) convertView.findViewById(R.id.adapter_playerscreation_rl);
				holder.row.setBackgroundColor(contextColor);
				holder.icon = (ImageView) convertView.findViewById(R.id.adaptertragaperras_item);
				holder.deleteIcon = (ImageView) convertView.findViewById(R.id.adaptertragaperras_borrar);

				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Rebound on every call because a recycled view may now show a different position.
			holder.item = items.get(position);
			if (editMode) {
				holder.icon.setVisibility(View.GONE);
				holder.deleteIcon.setVisibility(View.VISIBLE);
				// Original items get the gray delete box, and the click handler refuses to delete
				// them.
				if (holder.item.isOriginal()) holder.deleteIcon.setImageResource(R.drawable.recuadro_borrar_gray);
				else holder.deleteIcon.setImageResource(R.drawable.recuadro_borrar);
			}
			else {
				holder.icon.setVisibility(View.VISIBLE);
				holder.deleteIcon.setVisibility(View.GONE);
			}

			// Background and icon are reset in both branches, so a recycled row never keeps the
			// checked look of an earlier item.
			if (holder.item.isChecked()) {
				holder.row.setBackgroundColor(contextColor);
				holder.icon.setImageResource(R.drawable.recuadro_jug_true);
			}
			else {
				holder.row.setBackgroundColor(0x00000000);
				holder.icon.setImageResource(R.drawable.recuadro_jug_false);
			}

			holder.label.setText(holder.item.getTest());

			// A new listener is attached on each bind. It captures this holder and position, so it
			// acts on the item bound most recently.
			holder.row.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (!editMode) {
						if (holder.item.isChecked()) {
							// Unchecking is allowed only when more than three items are checked.
							// Checking an item is always allowed.
							if (countEnabled(items) > 3) {
								holder.item.setChecked(false);
								holder.row.setBackgroundColor(0x00000000);
								holder.icon.setImageResource(R.drawable.recuadro_jug_false);
							}
							else showWarning(R.string.customtragaperras_minimo3);
						}
						else {
							holder.item.setChecked(true);
							holder.row.setBackgroundColor(contextColor);
							holder.icon.setImageResource(R.drawable.recuadro_jug_true);
						}
						// Writes the item back after either branch, including the branch where the
						// warning left the item unchanged.
						holder.item.update(GameDatabase.getInstance(CustomTragaperras.this).getWritableDatabase());
					}
					else {
						if (holder.item.isOriginal()) { showWarning(R.string.customtragaperras_nooriginales); return; }
						// A checked item can be deleted only when at least four are checked, so
						// three remain afterwards. Unchecked, non-original items can always be
						// deleted.
						if (holder.item.isChecked() && countEnabled(items) < 4) showWarning(R.string.customtragaperras_minimo3);
						else {
							// Deletes the row from the database first, then removes it by position
							// from the shared list and redraws.
							holder.item.delete(GameDatabase.getInstance(activityContext).getWritableDatabase());
							items.remove(position);
							notifyDataSetChanged();
							Toast.makeText(activityContext, getResources().getString(R.string.borrada), Toast.LENGTH_SHORT).show();
						}
					}
				}
			});

			return convertView;
		}

		private class ViewHolder {
			private TextView label;
			private ImageView icon;
			private LinearLayout row;
			private ImageView deleteIcon;
			private SlotItem item;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
}
