/*
 * Shows the user's own dares in a two-tab pager and lets them add new ones, export their list, or
 * view per-category counts. Each tab is a CustomDareFragment. The adapter keeps a map from
 * position to live fragment, which the activity uses to find the visible page. The floating button
 * adds a dare to that page, but only if RewardPersistence allows it; otherwise it asks for premium
 * or a video. The button is shown and wired to the page's list only on pages that report
 * isEditable. The options menu reads dbHelper to build both the export list and the statistics
 * dialog.
 */
package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vellenex.juegosparabeber.activities.ViewPagerActivity;
import com.vellenex.juegosparabeber.classes.FabScrollController;
import com.vellenex.juegosparabeber.data.GameDao;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;

import java.util.ArrayList;

public class CustomRetos extends ViewPagerActivity implements FragmentListener {

    /**
     * Reassigned on every About selection, so each dialog starts from its freshly inflated layout.
     */
    Dialog infoDialog;
    GameDao dbHelper;
    FabScrollController fabController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dbHelper = new GameDao(this);
        // Runs before the pager and menu exist, so it comes ahead of every query they make through
        // dbHelper.
        dbHelper.checkDatabase();

        // Stored in the inherited pagerAdapter field; every later cast to TestsPagerAdapter
        // depends on this assignment.
        pagerAdapter = new TestsPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        getFab().setVisibility(View.VISIBLE);
        getFab().setImageResource(R.drawable.ic_add_white_24dp);
        getFab().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getFragment returns null for a page not yet instantiated or already destroyed,
                // so a tap during that window does nothing.
                CustomDareFragment currentFragment = (CustomDareFragment) ((TestsPagerAdapter) pagerAdapter).getFragment(viewPager.getCurrentItem());

                if (currentFragment != null) {
                    // Users without premium or enough points get the premium/video prompt instead
                    // of the add dialog.
                    if (RewardPersistence.canUsePremiumOrPoints(CustomRetos.this)) {
                        currentFragment.showAddDialog();
                    } else askForPremiumOrVideoToGetPoints();
                }
            }
        });

        /* Página seleccionada */
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                CustomDareFragment currentFragment = (CustomDareFragment) ((TestsPagerAdapter) pagerAdapter).getFragment(position);

                // The button and its scroll controller exist only on editable pages. Leaving such
                // a page detaches the old listener, so it stops moving the hidden button.
                if (currentFragment != null && currentFragment.isEditable()) {
                    fab.show();
                    fabController = new FabScrollController(currentFragment.getList(), fab);
                } else {
                    fab.hide();
                    if (fabController != null) {
                        fabController.detachScrollListener();
                        fabController = null;
                    }
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Applied once after all listeners are attached, to the same fab instance that
        // onPageSelected shows and hides.
        fixFabUnderLollipop(fab);
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        // The cast relies on every page in this pager being a CustomDareFragment. A different
        // fragment type reporting here would throw ClassCastException.
        CustomDareFragment currentFragment = (CustomDareFragment) fragment;
        fabController = new FabScrollController(currentFragment.getList(), fab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_customretos, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_email: {
                ArrayList<String> custom = new ArrayList<>();
                // The rows come from queryFiltered with these fixed arguments; the info dialog
                // below uses a different filter set.
                Cursor cursor = dbHelper.queryFiltered(-1, -1, -1, 1, 0);

                // Placing the cursor before the first row lets the moveToNext loop visit every
                // row, including the first, even if the cursor was moved earlier.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int tipo = cursor.getInt(cursor.getColumnIndex("Tipo"));
                    // Each exported line is the stored Frase followed by the suffix
                    // getPointsSuffix builds for that row's Tipo.
                    String frase = cursor.getString(cursor.getColumnIndex("Frase")) +
                            dbHelper.getPointsSuffix(this, tipo, false);
                    custom.add(frase);
                }
                cursor.close();

                // Hands the collected phrases to the shared submit dialog; an empty list is passed
                // as is.
                AppUtils.showCustomSubmitDialog(this, custom, R.string.customretos_submit_message,
                        R.string.appretos_titulo, R.string.share_preretoscustom);
                return true;
            }

            case R.id.action_about: {
                // The dialog's views are looked up right after creation, so every counter id must
                // exist in this layout or findViewById returns null.
                infoDialog = AppUtils.createTransparentDialog(this, R.layout.alertdialog_customretos_info);

                TextView countDrinksCasual = (TextView) infoDialog.findViewById(R.id.counter_000);
                TextView countShotsCasual = (TextView) infoDialog.findViewById(R.id.counter_001);
                TextView countDrinksYasta = (TextView) infoDialog.findViewById(R.id.counter_010);
                TextView countShotsYasta = (TextView) infoDialog.findViewById(R.id.counter_011);
                TextView countDrinksDuro = (TextView) infoDialog.findViewById(R.id.counter_020);
                TextView countShotsDuro = (TextView) infoDialog.findViewById(R.id.counter_021);

                TextView countDrinksSukism = (TextView) infoDialog.findViewById(R.id.counter_030);
                TextView countShotsSukism = (TextView) infoDialog.findViewById(R.id.counter_031);
                TextView countDrinksDareAndDrink = (TextView) infoDialog.findViewById(R.id.counter_040);
                TextView countShotsDareAndDrink = (TextView) infoDialog.findViewById(R.id.counter_041);

                TextView countFutures = (TextView) infoDialog.findViewById(R.id.counter_050);
                TextView countStrip = (TextView) infoDialog.findViewById(R.id.counter_060);

                TextView title = (TextView) infoDialog.findViewById(R.id.customretos_info_titulo);

                // Counts come from a separate query, and each row is bucketed by its Tipo and
                // Erotica columns.
                Cursor cursor = dbHelper.queryFiltered(-1, -1, 1, -1, -1);
                int totalDrinksCasual = 0, totalShotsCasual = 0;
                int totalDrinksYasta = 0, totalShotsYasta = 0;
                int totalDrinksDuro = 0, totalShotsDuro = 0;
                int totalDrinksSukism = 0, totalShotsSukism = 0;
                int totalDrinksDareAndDrink = 0, totalShotsDareAndDrink = 0;
                int totalFutures = 0, totalStrip = 0;

                while (cursor.moveToNext()) {
                    // Both values are turned into strings and concatenated into a key. For
                    // example, Tipo 2 with Erotica 1 becomes "21", which increments
                    // totalShotsDuro.
                    String type = String.valueOf(cursor.getInt(cursor.getColumnIndex("Tipo")));
                    String erotic = String.valueOf(cursor.getInt(cursor.getColumnIndex("Erotica")));

                    // Rows whose key matches no branch are not counted anywhere.
                    if ((type + erotic).equals("00")) totalDrinksCasual++;
                    else if ((type + erotic).equals("01")) totalShotsCasual++;
                    else if ((type + erotic).equals("10")) totalDrinksYasta++;
                    else if ((type + erotic).equals("11")) totalShotsYasta++;
                    else if ((type + erotic).equals("20")) totalDrinksDuro++;
                    else if ((type + erotic).equals("21")) totalShotsDuro++;
                    else if ((type + erotic).equals("30")) totalDrinksSukism++;
                    else if ((type + erotic).equals("31")) totalShotsSukism++;
                    else if ((type + erotic).equals("40")) totalDrinksDareAndDrink++;
                    else if ((type + erotic).equals("41")) totalShotsDareAndDrink++;
                    else if ((type + erotic).equals("50")) totalFutures++;
                    else if ((type + erotic).equals("60")) totalStrip++;
                        else if ((type + erotic).equals("61")) totalStrip++;
                }
                cursor.close();

                countDrinksCasual.setText(String.valueOf(totalDrinksCasual));
                countShotsCasual.setText(String.valueOf(totalShotsCasual));
                countDrinksYasta.setText(String.valueOf(totalDrinksYasta));
                countShotsYasta.setText(String.valueOf(totalShotsYasta));
                countDrinksDuro.setText(String.valueOf(totalDrinksDuro));
                countShotsDuro.setText(String.valueOf(totalShotsDuro));

                countDrinksSukism.setText(String.valueOf(totalDrinksSukism));
                countShotsSukism.setText(String.valueOf(totalShotsSukism));
                countDrinksDareAndDrink.setText(String.valueOf(totalDrinksDareAndDrink));
                countShotsDareAndDrink.setText(String.valueOf(totalShotsDareAndDrink));

                countFutures.setText(String.valueOf(totalFutures));
                countStrip.setText(String.valueOf(totalStrip));

                // Only the five paired categories feed the drink and shot sums; futures and strip
                // are added separately in the title.
                int totalDrinks = totalDrinksCasual + totalDrinksYasta + totalDrinksDuro + totalDrinksSukism +
                totalDrinksDareAndDrink;
                int totalShots = totalShotsCasual + totalShotsYasta + totalShotsDuro + totalShotsSukism +
                        totalShotsDareAndDrink;

                // Appends the grand total to the layout's title text. For example, 3 drinks, 2
                // shots, 1 future and 0 strip give "(6)" after the title.
                title.setText(title.getText().toString() + " (" + String.valueOf(totalDrinks + totalShots +
                        totalFutures + totalStrip) + ")");

                infoDialog.show();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the two pages and records which fragment is live at each position, so the activity
     * can reach the visible fragment.
     */
    public class TestsPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The array's length fixes the page count, and its order matches the positions getItem
         * handles.
         */
        private final String[] titles = {getResources().getString(R.string.propias),
                getResources().getString(R.string.descartadas)};

        /**
         * Filled in instantiateItem and cleared in destroyItem, so it holds only pages the pager
         * currently keeps alive.
         */
        public SparseArray<Fragment> fragments = new SparseArray<>();


        public TestsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }


        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Position 0 gets different newInstance arguments from position 1. Any
                    // position past 1 falls back to the position-1 arguments.
                    fragment = CustomDareFragment.newInstance(true, 1);
                    break;
                case 1:
                    fragment = CustomDareFragment.newInstance(false, 0);
                    break;
                default:
                    fragment = CustomDareFragment.newInstance(false, 0);
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Records the fragment returned by super, which can be one restored by the
            // FragmentManager rather than a new one from getItem.
            fragments.put(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removed before super destroys the page, so getFragment stops returning a fragment
            // that is going away.
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        public Fragment getFragment(int pos) {
            return fragments.get(pos);
        }
    }
}
