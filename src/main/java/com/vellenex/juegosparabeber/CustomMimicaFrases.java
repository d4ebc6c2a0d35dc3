/*
 * Shows the phrases of one mimic group, chosen by the idGroup extra, and lets the user toggle,
 * add, rename and delete them. Each change is written to the database first, and then the list is
 * reloaded through replaceTests or redrawn. The adapter's notifyDataSetChanged override also
 * refreshes the action bar title with the group's counts. Whether the group is active is read once
 * in onCreate and decides if the checkboxes are grayed. Adding a phrase costs a point through
 * RewardPersistence.
 */
package com.vellenex.juegosparabeber;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.data.MimicGroup;
import com.vellenex.juegosparabeber.data.MimicPhrase;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import java.util.ArrayList;

public class CustomMimicaFrases extends BaseActivity {

    ListView listView;
    Context context;
    GameDatabase dbHelper;
    EditText testInput;
    ImageView addButton;
    SQLiteDatabase database;
    TestListAdapter adapter;
    ArrayList<MimicPhrase> tests;
    /**
     * Counts taps on the delete button of the open options dialog and is reset to 0 each time that
     * dialog opens.
     */
    int clickCount = 0;
    /**
     * Group id from the intent, or 0 when the extra is absent.
     */
    int groupId = 0;
    String groupName = "";
    /**
     * Read once in onCreate, so every row is drawn with the same setting for the life of the
     * screen.
     */
    boolean editable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_mimica_grupos);
        context = this;
        dbHelper = GameDatabase.getInstance(context);
        database = dbHelper.getWritableDatabase();
        groupId = getIntent().getIntExtra("idGroup", 0);
        editable = MimicGroup.isGroupActive(database, groupId);
        groupName = MimicGroup.getGroupName(database, groupId);
        // Sets the group name as the title, but onResume runs after onCreate and replaces it with
        // the counts title.
        applyGroupTitle();

        testInput = (EditText) findViewById(R.id.et_nombregrupo);
        addButton = (ImageView) findViewById(R.id.iv_addgroup);

        // The adapter wraps this very list, so replaceTests later refills it in place.
        tests = MimicPhrase.findByGroup(database, groupId);
        listView = (ListView) findViewById(R.id.lv);
        adapter = new TestListAdapter(this, 0, tests);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MimicPhrase test = (MimicPhrase) parent.getAdapter().getItem(position);
                // updateActive returns the number of rows changed. The in-memory flag flips only
                // when the write reached a row; otherwise the screen reports an error and closes.
                if (test.updateActive(database, !test.isActive()) > 0) {
                    test.setActive(!test.isActive());
                    adapter.notifyDataSetChanged();
                } else {
                    AppUtils.showErrorAndFinish(context);
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                MimicPhrase test = (MimicPhrase) parent.getAdapter().getItem(position);
                // Only phrases already seen or added by the user can be edited, and only custom
                // ones also get a remove button.
                if(test.getSeen() > 0 || test.isCustom()){
                    showTestOptions(test, test.isCustom());
                } else {
                    Toast.makeText(context, getResources().getString(R.string.discover_first_to_edit), Toast.LENGTH_LONG).show();
                }
                return true;
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTest();
            }
        });

        testInput = (EditText) findViewById(R.id.et_nombregrupo);
        testInput.setHint(getResources().getString(R.string.add_test));
        testInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // event is null for plain IME actions, so either the Enter key or the Done action
                // adds the phrase; returning false leaves the editor's default handling in place.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) || actionId == EditorInfo.IME_ACTION_DONE) {
                    addTest();
                }
                return false;
            }
        });

        loadRewardedVideo(addButton);
    }

    private void addTest() {
        // The blank check comes first, so an empty entry never reaches the points gate.
        if (AppUtils.isBlank(testInput)) {
            Toast.makeText(context, getResources().getString(R.string.test_is_empty), Toast.LENGTH_SHORT).show();
        } else if (RewardPersistence.canUsePremiumOrPoints(this)) {
            String testName = testInput.getText().toString().trim();
            // Stored trimmed, and the list is reloaded from the database instead of appended to,
            // so the order shown is the query's.
            MimicPhrase.insert(database, testName, groupId, 1, 0);
            adapter.replaceTests(MimicPhrase.findByGroup(database, groupId));
            scrollToBottom(listView);
            AppUtils.hideKeyboard(testInput, context);
            testInput.setText("");
            // The point is charged after the insert and the reload.
            RewardPersistence.removePoints(this, 1);
        } else {
            askForPremiumOrVideoToGetPoints();
        }
    }

    private void scrollToBottom(ListView listView) {
        // Selects the last row of whatever the adapter holds.
        listView.setSelection(listView.getAdapter().getCount() - 1);
    }


    private void showTestOptions(final MimicPhrase test, boolean customPlayer) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        clickCount = 0;
        builder.setTitle(R.string.opciones);

        final EditText input = new EditText(this);
        input.setText(test.getText());
        input.setSelection(input.getText().length());
        builder.setView(input);

        // The empty handlers only make the buttons exist. The real handlers are attached after
        // show, so a click no longer dismisses the dialog by default and blank input can keep it
        // open.
        builder.setPositiveButton(getResources().getString(R.string.change_name),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        if (customPlayer) {
            builder.setNegativeButton(getResources().getString(R.string.remove_test),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
        }

        final AlertDialog dialog = builder.create();
        // getButton returns the buttons only once the dialog is shown, so the listeners are
        // attached after this call.
        dialog.show();


        try {

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isBlank(input)) {
                        Toast.makeText(context, getResources().getString(R.string.test_is_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        // Saves the trimmed text, reloads the list and closes; blank input leaves
                        // the dialog open with a warning.
                        test.updateText(database, input.getText().toString().trim());
                        adapter.replaceTests(MimicPhrase.findByGroup(database, groupId));
                        AppUtils.hideKeyboard(input, context);
                        dialog.dismiss();
                    }
                }
            });

            if (customPlayer) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion takes two taps: the first only warns and the second deletes and
                        // closes. Reopening the dialog after one tap starts again from 0.
                        clickCount++;
                        switch (clickCount) {
                            case 1:
                                Toast toast = Toast.makeText(context, getResources().getString(R.string.press_again_remove_test), Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                break;

                            case 2:

                                Toast.makeText(context, getResources().getString(R.string.removed), Toast.LENGTH_LONG).show();
                                test.delete(database);
                                adapter.replaceTests(MimicPhrase.findByGroup(database, groupId));
                                AppUtils.hideKeyboard(input, context);
                                dialog.dismiss();
                                break;
                        }

                    }
                });
            }
        } catch (Exception e) {
            // Se ignora cualquier fallo al asignar los listeners de los botones
        }

    }

    /**
     * Builds phrase rows with a ViewHolder, so recycled views skip the findViewById lookups; the
     * layout id passed in is unused because getView inflates its own layout.
     */
    private class TestListAdapter extends ArrayAdapter<MimicPhrase> {
        public TestListAdapter(Context context, int layoutResourceId, ArrayList<MimicPhrase> phrases) {
            super(context, layoutResourceId, phrases);
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.simplerow_customgrupos, parent, false);
                holder = new TestListAdapter.ViewHolder();
                holder.checkbox = (ImageView) view.findViewById(R.id.checkbox_pj);
                holder.eye = (ImageView) view.findViewById(R.id.iv_eye);
                holder.nameView = (TextView) view.findViewById(R.id.tv_name);
                holder.row = (RelativeLayout) view.findViewById(R.id.adapter_playerscreation_rl);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // The eye icon in the shared row layout is always hidden on this screen.
            holder.eye.setVisibility(View.GONE);

            MimicPhrase phrase = getItem(position);
            holder.nameView.setText(phrase.getText());
            // The typeface is reset on every bind because recycled rows keep earlier settings.
            holder.nameView.setTypeface(Typeface.DEFAULT);

            holder.checkbox.setImageResource(phrase.isActive() ? R.drawable.recuadro_jug_true
                    : R.drawable.recuadro_jug_false);

            // Active phrases get a highlighted background and inactive ones a transparent one, so
            // the row shows the state that a tap just changed.
            holder.row.setBackgroundColor(phrase.isActive() ? getResources().getColor(R.color.something_selected) : Color.TRANSPARENT);

            // Because editable never changes while the screen is open, every row gets the same
            // treatment and recycled rows never need the gray undone.
            if (!editable) {
                try {
                    AppUtils.setGrayscale(holder.checkbox);
                    holder.checkbox.setAlpha(0.5f);
                } catch (Exception e) {
                    // Si falla, nada.
                }
            }

            return view;
        }

        /**
         * Refills the same adapter instead of setting a new one. ArrayAdapter's clear and add also
         * notify by default, so the title refresh below runs during the refill as well as at the
         * end.
         */
        private void replaceTests(ArrayList<MimicPhrase> newTests) {
            clear();
            for (MimicPhrase test : newTests) {
                add(test);
            }
            notifyDataSetChanged();
        }

        private class ViewHolder {
            ImageView checkbox;
            ImageView eye;
            TextView nameView;
            RelativeLayout row;
        }

        /**
         * Every redraw refreshes the action bar counts before the rows are redrawn.
         */
        @Override
        public void notifyDataSetChanged() {
            updateTitleCounts();
            super.notifyDataSetChanged();
        }
    }

    private void updateTitleCounts() {
        String title;
        try {
            // Two counts from countPhrases, called with 1 and with -1, fill the string's
            // placeholders; for example, 3 and 10 are passed as the strings 3 and 10.
            int active = MimicPhrase.countPhrases(database, groupId, 1);
            int total = MimicPhrase.countPhrases(database, groupId, -1);
            title = String.format(getResources().getString(R.string.active_total_tests), String.valueOf(active), String.valueOf(total));
        } catch (Exception e) {
            // Any failure while counting or formatting falls back to the plain tests title.
            title = getResources().getString(R.string.tests);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, so counts changed elsewhere show up; it also
        // replaces the group name title set in onCreate.
        updateTitleCounts();
    }

    private void applyGroupTitle() {
        getSupportActionBar().setTitle(groupName);
    }
}
