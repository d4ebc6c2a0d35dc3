/*
 * Lists mime groups stored in the database and lets the user toggle, add, rename and delete them.
 * onCreate opens one writable database from the shared GameDatabase, loads every group into
 * GroupAdapter and wires the tap, long-press, add-button and keyboard listeners. Each change is
 * written through a MimicGroup method on that database, and then the adapter is refilled from a
 * fresh loadAll so the rows match what is stored. The action bar title shows active versus total
 * phrase counts and is refreshed on resume and after any change that can alter those counts.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.data.MimicGroup;
import com.vellenex.juegosparabeber.data.MimicPhrase;

import java.util.ArrayList;

public class CustomMimicaGrupos extends com.vellenex.juegosparabeber.activities.BaseActivity {

    EditText nameInput;
    ImageView addButton;
    ListView groupList;
    ArrayList<MimicGroup> groups;
    GroupAdapter adapter;
    GameDatabase dbHelper;
    /**
     * Writable handle opened once in onCreate and reused by every listener and by updateTitle.
     */
    SQLiteDatabase database;
    Context context;
    /**
     * Counts taps on the remove button of the dialog now shown; showGroupDialog resets it to 0 so
     * taps never carry over between dialogs.
     */
    int removeTapCount = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_mimica_grupos);
        context = this;
        dbHelper = GameDatabase.getInstance(CustomMimicaGrupos.this);
        database = dbHelper.getWritableDatabase();
        nameInput = (EditText) findViewById(R.id.et_nombregrupo);
        addButton = (ImageView) findViewById(R.id.iv_addgroup);
        groups = MimicGroup.loadAll(dbHelper);
        groupList = (ListView) findViewById(R.id.lv);
        adapter = new GroupAdapter(context, 0, groups);
        groupList.setAdapter(adapter);
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MimicGroup group = (MimicGroup) parent.getAdapter().getItem(position);
                // The inverted flag is written first, and the in-memory flag is flipped only when
                // at least one row changed, so the checkbox never shows a state the database does
                // not hold.
                int rows = group.updateActive(database, !group.isActive());
                if (rows > 0) {
                    group.setActive(group.isActive() ? false : true);
                    adapter.notifyDataSetChanged();
                    // Toggling a group changes which phrases are active, so the title counts are
                    // recomputed.
                    updateTitle();
                } else {
                    // Zero updated rows is treated as a failure rather than ignored.
                    AppUtils.showErrorAndFinish(context);
                }
            }
        });
        groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                MimicGroup group = (MimicGroup) parent.getAdapter().getItem(position);
                // Only custom groups get a remove button in the dialog; built-in groups can only
                // be renamed.
                showGroupDialog(group, group.isCustom());
                return true;
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGroup();
            }
        });

        nameInput = (EditText) findViewById(R.id.et_nombregrupo);
        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on a hardware Enter key or the IME Done action; the event is null for IME
                // actions, hence the null check before reading its key code. Returning false
                // leaves the editor's default handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    addGroup();
                }
                return false;
            }
        });

    }

    /**
     * Blank input only shows a toast. Otherwise the trimmed name is inserted with the value 1, the
     * list is reloaded from the database, scrolled to its last row, the keyboard is hidden and the
     * field cleared for the next entry.
     */
    private void addGroup() {
        if (AppUtils.isBlank(nameInput)) {
            toast = Toast.makeText(context, getResources().getString(R.string.test_is_empty), Toast.LENGTH_SHORT);
            toast.show();
        } else {
            String name = nameInput.getText().toString().trim();
            MimicGroup.insert(database, name, 1);
            adapter.replaceGroups(MimicGroup.loadAll(dbHelper));
            scrollToBottom(groupList);
            AppUtils.hideKeyboard(nameInput, context);
            nameInput.setText("");
        }
    }

    /**
     * Selects the last index, for example index 4 when the adapter holds 5 rows.
     */
    private void scrollToBottom(final ListView listView) {
        listView.setSelection(listView.getAdapter().getCount() - 1);
    }

    /**
     * Builds an options dialog whose text field starts with the group's current name and the
     * cursor at its end, offering rename and, for custom groups, remove.
     */
    private void showGroupDialog(final MimicGroup group, boolean isCustom) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        removeTapCount = 0;

        alertDialogBuilder.setTitle(R.string.opciones);

        final EditText input = new EditText(this);
        input.setText(group.getName());
        input.setSelection(input.getText().length());
        alertDialogBuilder.setView(input);

        // The builder's handler is left empty; the real handlers are attached after show() through
        // getButton, which replaces the builder's default handling, so a blank name or the first
        // remove tap leaves the dialog open.
        alertDialogBuilder.setPositiveButton(getResources().getString(R.string.change_name), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        if (isCustom) {
            alertDialogBuilder.setNegativeButton(getResources().getString(R.string.remove_group), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                }
            });
        }


        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();

        // getButton only returns the buttons once the dialog has been shown, so this must come
        // after show().
        try {
            final Button changeButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isBlank(input)) {
                        toast = Toast.makeText(context, getResources().getString(R.string.test_is_empty), Toast.LENGTH_SHORT);
                        toast.show();
                    } else {
                        // Renames with the trimmed text, then reloads the whole list instead of
                        // patching the single row.
                        group.updateName(database, input.getText().toString().trim());
                        adapter.replaceGroups(MimicGroup.loadAll(dbHelper));
                        AppUtils.hideKeyboard(input, context);
                        dialog.dismiss();
                    }
                }
            });

            if (isCustom) {

                final Button removeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
                removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The first tap only warns; the second deletes. Taps after the second
                        // match no case and do nothing.
                        removeTapCount++;

                        // the group is only removed on the second tap
                        switch (removeTapCount) {
                            case 1:
                                toast = Toast.makeText(context, getResources().getString(R.string.press_again_remove_group), Toast.LENGTH_SHORT);
                                toast.show();
                                break;
                            case 2:
                                toast = Toast.makeText(context, getResources().getString(R.string.removed), Toast.LENGTH_LONG);
                                toast.show();
                                // Deletes first, then reloads the list and recomputes the title,
                                // because the removed group's phrases may have been counted as
                                // active.
                                group.delete(database);
                                adapter.replaceGroups(MimicGroup.loadAll(dbHelper));
                                AppUtils.hideKeyboard(input, context);
                                dialog.dismiss();
                                updateTitle();
                        }

                    }
                });
            }
        } catch (Exception e) {
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        updateTitle();
    }

    private void updateTitle() {
        String phrasesText = "";
        try {
            // Fills the two placeholders of the format string with the active phrase count and the
            // total count, for example 12 and 40.
            phrasesText = String.format(getResources().getString(R.string.active_total_tests), String.valueOf(MimicPhrase.countActive(database)), String.valueOf(MimicPhrase.countPhrases(database, 0, -1)));
        } catch (Exception e) {
            // If either query or the formatting throws, the title falls back to the plain label.
            phrasesText = getResources().getString(R.string.tests);
        }
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(phrasesText);
        }
    }

    /**
     * Shows each group as a row with a checkbox image, a tinted background when active and an eye
     * icon that opens the group's phrases. The resource id passed to the constructor is 0 because
     * getView inflates its own row layout.
     */
    private class GroupAdapter extends ArrayAdapter<MimicGroup> {

        public GroupAdapter(Context context, int resource, ArrayList<MimicGroup> objects) {
            super(context, resource, objects);

        }

        private class RowHolder {
            ImageView checkbox;
            ImageView eyeIcon;
            TextView nameText;
            RelativeLayout rowLayout;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RowHolder holder = null;

            // Only new rows are inflated; recycled rows reuse the holder stored in the view's tag,
            // which saves repeating the findViewById lookups.
            if (convertView == null) {
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                convertView = inflater.inflate(R.layout.simplerow_customgrupos, parent, false);

                holder = new RowHolder();

                holder.checkbox = (ImageView) convertView.findViewById(R.id.checkbox_pj);
                holder.eyeIcon = (ImageView) convertView.findViewById(R.id.iv_eye);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.rowLayout = (RelativeLayout) convertView.findViewById(R.id.adapter_playerscreation_rl);

                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            final MimicGroup group = (MimicGroup) getItem(position);

            holder.nameText.setText(group.getName());
            // The checkbox image and the row background both follow isActive, so one toggle
            // changes both.
            holder.checkbox.setImageResource(group.isActive() ? R.drawable.recuadro_jug_true : R.drawable.recuadro_jug_false);

            // The listener is reattached on every bind because a recycled row may now show a
            // different group; it opens CustomMimicaFrases with that group's id under "idGroup".
            holder.eyeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent cCMF = new Intent(context, CustomMimicaFrases.class);
                    cCMF.putExtra("idGroup", group.getId());
                    startActivity(cCMF);
                }
            });
            holder.rowLayout.setBackgroundColor((group.isActive() ? (getResources().getColor(R.color.something_selected)) : Color.TRANSPARENT));

            return convertView;
        }


        /**
         * Clears the adapter, adds every new group and notifies once at the end, so the list
         * redraws one time after the whole refill.
         */
        private void replaceGroups(ArrayList<MimicGroup> newGroups) {
            this.clear();
            for (MimicGroup friend : newGroups) {
                add(friend);
            }
            this.notifyDataSetChanged();
        }

    }

}
