/*
 * Edits a dice game's setup: three tabbed pages of phrase lists, the game's instructions and its
 * option flags. The tabs come from a ViewPager whose adapter makes a DiceListFragment per
 * position, and the title follows the selected page. The instructions and the options each open in
 * a dialog and are written to GameDao when that dialog is cancelled, which the check icon and
 * onPause also trigger for the instructions. On first runs a hint about long presses is shown
 * until the user opts out.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.data.GameDao;

import java.util.ArrayList;

public class CustomDadosCrear extends BaseActivity implements ViewPager.OnPageChangeListener {
    ActionBar actionBar;
    private ViewPager pager;
    private PagerAdapter pagerAdapter;
    private String[] titles;
    private String tabla;
    private Context context;
    /**
     * The game's 0/1 option list from getGameConfig, loaded once and toggled in place by the
     * settings dialog; CustomDados reads this same list as its flags.
     */
    ArrayList<Integer> checkedPhrases;
    DiceConfigAdapter settingsAdapter;
    GameDao phraseDb;
    Dialog helpDialog;
    EditText helpEditText;

    // Shared preferences for storing the hint dialog state and remembe the longpress functionality
    SharedPreferences prefs;
    /**
     * Kept as a field so the "do not show again" handler can write through it after the hint
     * dialog is shown.
     */
    SharedPreferences.Editor prefsEditor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_customdados);
        context = this;

        // Called after context is set, since the hint dialog is built with it.
        showLongClickHint();  // Click message

        // Define titles
        titles = getResources().getStringArray(R.array.customdados_fragment_titles);

        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // Initialize Viewpager
        pager = (ViewPager) findViewById(R.id.pager);
        // The page count comes from the adapter's icon array, so titles must have at least three
        // entries for onPageSelected.
        pagerAdapter = new TabsAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);

        // Table name of the game
        tabla = getIntent().getStringExtra("tabla");

        // Tabs
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabs.setShouldExpand(true); // distribute the tabs across the screen
        tabs.setBackgroundColor(getResources().getColor(R.color.amarillotabs));
        tabs.setIndicatorColor(getResources().getColor(R.color.md_amber_50));
        tabs.setViewPager(pager);
        // The tab strip forwards page changes here, which keeps the activity title in step with
        // the page.
        tabs.setOnPageChangeListener(this);

        // The pager opens on page 0, so its title is set directly.
        setTitle(titles[0]);

        phraseDb = new GameDao(context);
        // Loaded after the pager is set up; the settings dialog reads and edits this list later.
        checkedPhrases = phraseDb.getGameConfig(tabla);

    }


    // Listen for page changes to update the view's title
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // The title is taken from the same index as the selected page.
        setTitle(titles[i]);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    // Provides the fragments and the tab icons
    private class TabsAdapter extends FragmentStatePagerAdapter implements PagerSlidingTabStrip.IconTabProvider {

        /**
         * Icon per tab; its length also sets how many pages there are.
         */
        private int[] iconIds = {R.drawable.dadostabs1, R.drawable.dadostabs2, R.drawable.dadostabs3};


        public TabsAdapter(FragmentManager manager) {
            super(manager);

        }

        @Override
        public Fragment getItem(int position) {

            DiceListFragment dice;

            // Positions 0, 1 and 2 pass 1, 2 and 3 to the fragment together with the table name.
            switch (position) {
                case 0:
                    dice = DiceListFragment.newInstance(1, tabla);
                    break;
                case 1:
                    dice = DiceListFragment.newInstance(2, tabla);
                    break;
                case 2:
                    dice = DiceListFragment.newInstance(3, tabla);
                    break;
                // Any other position falls back to the same argument as position 0.
                default:
                    dice = DiceListFragment.newInstance(1, tabla);
                    break;
            }
            return dice;


        }

        @Override
        public int getCount() {
            return iconIds.length;
        }


        @Override
        public int getPageIconResId(int position) {
            // Position must be below iconIds.length, which getCount guarantees for the tab strip.
            return iconIds[position];
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customdados, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case R.id.action_help:

                // Creamos el dialog
                helpDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_customjuegodado_nocheck);
                // The dialog shows a fixed prompt and an edit box filled with the current
                // instructions.
                TextView textViewInstructions = (TextView) helpDialog.findViewById(R.id.tv_customjuegodado);
                textViewInstructions.setText(getResources().getString(R.string.require_instructions));
                helpEditText = (EditText) helpDialog.findViewById(R.id.et_customdados);
                ImageView checkToolbarHelp = (ImageView) helpDialog.findViewById(R.id.iv_check);


                // Instructions are capped at 1000 characters.
                AppUtils.setMaxLength(helpEditText, 1000);
                helpEditText.setText(phraseDb.getGameInstructions(tabla));
                // Places the cursor at the end of the loaded text.
                helpEditText.setSelection(helpEditText.getText().length());
                // Saving happens only on cancel, whether from back, the check icon or onPause, so
                // every close path writes the current text.
                helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        phraseDb.updateGameInstructions(tabla, helpEditText.getText().toString());
                    }
                });

                // Clicking the check cancels the dialog, which saves the instructions
                checkToolbarHelp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel rather than dismiss, so the cancel listener runs and saves.
                        helpDialog.cancel();
                    }
                });


                helpDialog.show();
                break;

            case R.id.action_settings:
                // Each opening builds a new adapter over the same checkedPhrases list, so earlier
                // toggles are still shown.
                final Dialog simpleDialog = AppUtils.createTransparentDialog(context, R.layout.alertdialog_listview);
                ListView settings = (ListView) simpleDialog.findViewById(R.id.lv);
                settingsAdapter = new DiceConfigAdapter(context, checkedPhrases);
                settings.setAdapter(settingsAdapter);

                // Toggles the option on click
                settings.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                        // We find the position, select the opposite and rebuild the list

                        if (checkedPhrases.get(i) == 0) {
                            // Flips the tapped option between 0 and 1; a value other than 0
                            // becomes 0.
                            checkedPhrases.set(i, 1);
                        } else {
                            checkedPhrases.set(i, 0);
                        }
                        settingsAdapter.notifyDataSetChanged();
                    }
                });
                // Writes the whole option list to the database when the dialog is cancelled.
                simpleDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        // Lets update the new settings
                        phraseDb.updateGameConfig(tabla, checkedPhrases);
                    }
                });
                simpleDialog.show();
                break;
        }

        // Every item, handled or not, goes on to the superclass.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {

        // Dismiss the help dialog on pause
        if (helpDialog != null && helpDialog.isShowing()) {
            // Cancelling here runs the cancel listener, so edited instructions are saved when the
            // activity pauses.
            helpDialog.cancel();
        }
        super.onPause();
    }

    // Shows at startup a dialog informing about the longpress gesture
    public void showLongClickHint() {
        // The flag lives in the "prefscustomdados" preferences and defaults to false, so the hint
        // shows on every start until the user opts out.
        prefs = getSharedPreferences("prefscustomdados", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        boolean dialogLongclick = prefs.getBoolean("dialog_longclick", false);
        // The positive button only closes the dialog; only the negative button stores the flag.
        if (!dialogLongclick) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(context);
            dialog.setTitle(R.string.recuerda);
            dialog.setMessage(R.string.dialog_remember_longclick);
            dialog.setPositiveButton(R.string.ok_dialog, null);
            dialog.setNegativeButton(R.string.do_not_show_again_pesao, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // commit writes the flag synchronously before the dialog closes.
                    prefsEditor.putBoolean("dialog_longclick", true);
                    prefsEditor.commit();
                    dialog.cancel();
                }
            });
            dialog.show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
