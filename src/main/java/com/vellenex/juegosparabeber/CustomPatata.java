/*
 * Shows the user's own phrases for the patata game in a list, with a floating button to add one, a
 * tap on a row to edit or delete it, and a menu action to submit them all. Phrases are read once
 * in onCreate into TestAdapter; later changes are written through PhraseRecord and then applied to
 * the adapter in place rather than reloaded. Adding is gated by RewardPersistence and costs one
 * point on each successful add. The FAB is tied to list scrolling by a FabScrollController created
 * in onResume and detached in onPause.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.vellenex.juegosparabeber.adapters.ImageTextIconAdapter;
import com.vellenex.juegosparabeber.classes.FabScrollController;
import com.vellenex.juegosparabeber.classes.PhraseRecord;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import java.util.ArrayList;

public class CustomPatata extends com.vellenex.juegosparabeber.activities.BaseActivity {

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    TestAdapter adapter;
    ListView testList;
    FloatingActionButton fab;
    Dialog addDialog;
    Dialog editDialog;
    ActionBar actionBar;
    EditText nameInput;
    Button addConfirmButton;
    Button deleteButton;
    Button editButton;
    FabScrollController fabHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patatacustom);
        context = this;
        fab = (FloatingActionButton) findViewById(R.id.fab_right);
        actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        prefs = this.getSharedPreferences("customPatata", MODE_PRIVATE);
        prefsEditor = prefs.edit();

        GameDatabase db = GameDatabase.getInstance(CustomPatata.this);
        // The full phrase list is read once here; later edits update the adapter directly instead
        // of reading again.
        ArrayList<PhraseRecord> allPhrases = GameDatabase.getPatataPhrases(db.getReadableDatabase());
        adapter = new TestAdapter(this, 0, allPhrases);
        testList = (ListView) findViewById(R.id.retosListView);
        testList.setAdapter(adapter);


        setBarTitle(actionBar);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The add dialog only opens when premium or enough points are available; otherwise
                // the user is asked to go premium or watch a video for points.
                if (RewardPersistence.canUsePremiumOrPoints(CustomPatata.this)) {
                    addDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_custompatata_anadir);
                    nameInput = (EditText) addDialog.findViewById(R.id.et1_yonuncacustom_anadir);
                    addConfirmButton = (Button) addDialog.findViewById(R.id.bt1_yonuncacustom_anadir);
                    // Keeps the soft keyboard open so the user can type at once.
                    addDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    addConfirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Text made only of spaces counts as empty, so no blank phrase is
                            // stored.
                            if (nameInput.getText().toString().trim().length() == 0) {
                                Toast.makeText(CustomPatata.this, R.string.patata_emptytest, Toast.LENGTH_SHORT).show();
                            } else {
                                addTest();
                                adapter.notifyDataSetChanged();
                                // addTest appends the new record, so selecting the last index
                                // brings it into view.
                                testList.setSelection(adapter.getCount() - 1);
                                Toast.makeText(CustomPatata.this, R.string.anadida, Toast.LENGTH_SHORT).show();
                                setBarTitle(actionBar);
                                addDialog.dismiss();
                                // The point is taken only after the phrase has been inserted and
                                // the dialog closed, so cancelling or an empty entry costs
                                // nothing.
                                RewardPersistence.removePoints(CustomPatata.this, 1);
                            }
                        }
                    });
                    addDialog.show();
                } else {
                    askForPremiumOrVideoToGetPoints();
                }
            }
        });

        testList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A fresh edit dialog is built on every tap, and nameInput is pointed at its
                // field, so the add and edit dialogs share that field reference. The tapped
                // position is captured for both buttons.
                editDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_custompatata_editar);
                nameInput = (EditText) editDialog.findViewById(R.id.et1_yonuncacustom_anadir);

                if (adapter.getItem(position) != null) {
                    nameInput.setText(adapter.getItem(position).getText());
                }

                editButton = (Button) editDialog.findViewById(R.id.bt_editar);
                deleteButton = (Button) editDialog.findViewById(R.id.bt_borrar);

                deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removes the record from storage first, then from the adapter so the list
                        // matches the database.
                        PhraseRecord record = (PhraseRecord) adapter.getItem(position);
                        record.deleteFromDatabase(CustomPatata.this);

                        adapter.remove(record);
                        adapter.notifyDataSetChanged();
                        setBarTitle(actionBar);
                        editDialog.dismiss();
                        Toast.makeText(CustomPatata.this, R.string.borrada, Toast.LENGTH_SHORT).show();

                    }
                });

                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (nameInput.getText().toString().trim().length() == 0) {
                            Toast.makeText(CustomPatata.this, R.string.frase_vacia, Toast.LENGTH_SHORT).show();
                        } else {

                            PhraseRecord record = (PhraseRecord) adapter.getItem(position);
                            // The emptiness check uses the trimmed text but the untrimmed text is
                            // what gets stored.
                            record.setText(nameInput.getText().toString());
                            record.updateInDatabase(CustomPatata.this);

                            adapter.notifyDataSetChanged();
                            Toast.makeText(CustomPatata.this, R.string.cambiada, Toast.LENGTH_SHORT).show();
                            editDialog.dismiss();
                        }
                    }
                });
                editDialog.show();
            }
        });

        fixFabUnderLollipop(fab);

        loadRewardedVideo(fab);
    }

    /**
     * insertPhrase stores the trimmed text and returns the new record, which is appended so the
     * list and the database stay in step without a reload.
     */
    private void addTest() {
        PhraseRecord newTest = PhraseRecord.insertPhrase(this, nameInput.getText().toString().trim());
        adapter.add(newTest);
    }

    /**
     * Sets a fixed label; the phrase count does not appear in this title.
     */
    private void setBarTitle(ActionBar actionbar) {
        String title = getResources().getString(R.string.Your_tests);
        actionbar.setTitle(title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_custompatata, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_email:
                // Collects the texts of every phrase in the adapter for the submit dialog.
                ArrayList<String> message = PhraseRecord.getTexts(adapter.getItems());

                AppUtils.showCustomSubmitDialog(context, message, R.string.custompatata_submit_message, R.string.label_patata, R.string.share_prepatatacustom);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new controller is created on every resume, because onPause detaches the old one's
        // scroll listener.
        fabHelper = new FabScrollController(testList, fab);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guards the case where no controller has been created yet.
        if(fabHelper!=null){
            fabHelper.detachScrollListener();
        }
    }

    public class TestAdapter extends ImageTextIconAdapter<PhraseRecord> {

        public TestAdapter(Context context, int textViewResourceId, ArrayList<PhraseRecord> objects) {
            super(context, textViewResourceId, objects);
        }

        /**
         * Draws a square avatar with the 1-based row number, so position 0 shows "1". The value
         * passed on is the phrase's first character, or "a" when the phrase is null or blank.
         */
        @Override
        public void bindView(int position, ImageTextIconAdapter<PhraseRecord>.ImageTextIconHolder holder, final PhraseRecord phrase) {
            int colorImageLength = getContext().getResources().getDimensionPixelSize(R.dimen.i2ti_avatar_width_height);
            int firstLetterColor = com.a.a.a.a.b.a(phrase != null && phrase.getText().trim().length() > 0 ? phrase.getText().substring(0, 1) : "a");
            com.a.a.a_2 drawable = com.a.a.a_2.a().a().a(colorImageLength).b(colorImageLength).b()
                    .a(String.valueOf(position + 1), firstLetterColor);
            holder.icon.setImageDrawable(drawable);
            if (getItem(position) != null) {
                holder.text.setText(getItem(position).getText());
            }

        }


    }


}
