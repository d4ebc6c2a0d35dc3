/*
 * Builds a list dialog of actions for one roulette test and forwards the chosen action to a
 * TestActionListener; the caller still has to show it. Edit and show-meaning go straight to the
 * listener, while delete first opens a yes/no confirmation.
 */
package com.vellenex.juegosparabeber.roulette;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;

import com.vellenex.juegosparabeber.AppRuleta;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.data.RouletteTest;

public class SectorOptionsDialog extends AlertDialog.Builder {

	private Context context;
	private Resources resources;
	private RouletteTest sector;
	private TestEditDialog.TestActionListener listener;
	private SQLiteDatabase database;
	private String[] options;

	public SectorOptionsDialog(Context context, SQLiteDatabase database,
			RouletteTest sector, TestEditDialog.TestActionListener listener) {
		super(context);

		this.context = context;
		this.resources = this.context.getResources();
		this.database = database;
		this.sector = sector;
		this.listener = listener;
		// The third option, explaining the test, is offered only when the context is an AppRuleta;
		// otherwise the list has two items and case 2 is never reached.
		if ((Activity) context instanceof AppRuleta) {
			this.options = new String[] {
					resources.getString(R.string.edit),
					resources.getString(R.string.delete),
					resources.getString(R.string.what_does_it_mean) };
		} else {
			this.options = new String[] { resources.getString(R.string.edit),
					resources.getString(R.string.delete) };
		}
		setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item indices follow the order of the options array: 0 edit, 1 delete, 2 meaning.
				switch (which) {
				case 0:
					SectorOptionsDialog.this.listener.editTest(SectorOptionsDialog.this.sector);
					break;
				case 1:
					AlertDialog.Builder mConfirmDialog = new AlertDialog.Builder(
							SectorOptionsDialog.this.context);
					mConfirmDialog
							.setMessage(resources
									.getString(R.string.are_you_sure_remove_test));
					// Choosing no only closes the confirmation and leaves the test alone.
					mConfirmDialog.setNegativeButton(R.string.no, null);
					mConfirmDialog.setPositiveButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Removal is handed to the listener only after the user
									// confirms.
									SectorOptionsDialog.this.listener.removeTest(SectorOptionsDialog.this.sector);
									dialog.dismiss();
								}
							});
					mConfirmDialog.show();
					break;
				case 2:
					SectorOptionsDialog.this.listener.showAdvice(SectorOptionsDialog.this.sector);
					break;
				}
			}
		});
	}
}
