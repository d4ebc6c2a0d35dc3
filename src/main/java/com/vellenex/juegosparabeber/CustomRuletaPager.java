/*
 * Lets the user browse roulette tests by type and add new ones. Each tab shows one type in a
 * CustomRuletaFragment. One floating button opens AppRuleta. The other, if RewardPersistence
 * allows it, opens a TestEditDialog for the current tab's type. A successful save inserts the
 * test, spends one point, rebuilds the pager, and jumps to the new test's tab. The action bar
 * title shows how many tests are active out of a cap of 20. It is refreshed after each save and on
 * any test click.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.adapters.RouletteAdapter;
import com.vellenex.juegosparabeber.classes.FabScrollController;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.data.RouletteTest;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.newutilities.RewardPersistence;
import com.vellenex.juegosparabeber.roulette.TestEditDialog;

public class CustomRuletaPager extends BaseActivity
        implements FragmentListener, RouletteAdapter.ClickListener, CustomRuletaFragment.ItemListener {

    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;

    ActionBar actionBar;
    GameDatabase dbHelper;
    TestEditDialog rouletteView;
    Context context;
    /**
     * fabRight launches the game, and fabUpRight adds a test; both are handed to the scroll
     * controller.
     */
    FloatingActionButton fabRight, fabUpRight;
    FabScrollController fabController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewpager_customruleta);
        context = this;

        fabRight = (FloatingActionButton) findViewById(R.id.fab_right);
        fabUpRight = (FloatingActionButton) findViewById(R.id.fab_up_right);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        // A single shared database handle, also exposed to fragments through getDbHelper.
        dbHelper = GameDatabase.getInstance(this);

        viewPager = (ViewPager) findViewById(R.id.pager);
        pagerAdapter = new RouletteTypesPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        PagerSlidingTabStrip tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setShouldExpand(true);
        tabStrip.setBackgroundColor(getResources().getColor(R.color.amarillotabs));
        tabStrip.setIndicatorColorResource(R.color.md_amber_100);
        tabStrip.setViewPager(viewPager);

        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CustomRuletaPager.this, AppRuleta.class);
                intent.putExtra("gameType", 3);
                // CLEAR_TOP returns to an existing AppRuleta in the task rather than stacking a
                // new one on top.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        fabUpRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (RewardPersistence.canUsePremiumOrPoints(CustomRuletaPager.this)) {
                    // Passes the current page index as the test type, which matches each page's
                    // index in getItem.
                    rouletteView = new TestEditDialog(context, null, viewPager.getCurrentItem());
                    rouletteView.setListener(new TestEditDialog.TestActionListener() {
                        @Override
                        public void showAdvice(RouletteTest roulette) { }

                        @Override
                        public void editTest(RouletteTest roulette) {
                            int active = 0;
                            // New tests start enabled only while fewer than 20 are active
                            if (RouletteTest.countActive(dbHelper.getReadableDatabase()) < 20) active = 1;
                            roulette.setEnabled(active == 1);

                            // The stored active flag and the in-memory enabled state are both
                            // taken from the same local active value, so they stay in step.
                            long id = RouletteTest.insert(dbHelper.getWritableDatabase(), roulette.getTitle(),
                                    roulette.getExplanation(), roulette.getColor(), active,
                                    1, roulette.getType());
                            roulette.setId((int) id);

                            // A negative id is treated as a failed insert: no toast, no refresh,
                            // no points spent.
                            if (id >= 0) {
                                toast = Toast.makeText(context, R.string.test_added, Toast.LENGTH_SHORT);
                                toast.show();
                                onTestSaved(roulette);

                                // The point is spent only after a successful insert, so cancelling
                                // or failing costs nothing.
                                RewardPersistence.removePoints(CustomRuletaPager.this, 1);
                            }
                        }
                        @Override
                        public void removeTest(RouletteTest roulette) { }
                    });
                } else askForPremiumOrVideoToGetPoints();
            }
        });

        updateTitle();
        fixFabUnderLollipop(fabUpRight);
        fixFabUnderLollipop(fabRight);
        loadRewardedVideo(fabUpRight);
    }

    @Override
    public void onFragmentSelected(Fragment fragment) {
        CustomRuletaFragment currentFragment = (CustomRuletaFragment) fragment;
        // Ties the list's scrolling to both buttons, so they move together.
        fabController = new FabScrollController(currentFragment.getTestListView(), fabUpRight, fabRight);
    }

    public GameDatabase getDbHelper() {
        return dbHelper;
    }

    public void refreshPages() {
        // Setting the same adapter again makes the pager drop and recreate its pages, so lists
        // reload from the database.
        viewPager.setAdapter(pagerAdapter);
    }

    public void selectPage(int position) {
        viewPager.setCurrentItem(position, true);
    }

    @Override
    public void onTestSaved(RouletteTest roulette) {
        refreshPages();
        // Because page index equals test type, this scrolls to the tab holding the new test.
        selectPage(roulette.getType());
        updateTitle();
    }

    private void updateTitle() {
        // With 7 active tests the title format receives "7" and "20". The 20 matches the limit
        // used when saving.
        String count = String.valueOf(RouletteTest.countActive(dbHelper.getReadableDatabase()));
        String total = String.valueOf(20);
        actionBar.setTitle(String.format(getResources().getString(R.string.roulette_tests_active), count, total));
    }

    @Override
    public void onTestClick(int type, int id) {
        // Refreshes the count on every click, because a click may have enabled or disabled a test.
        updateTitle();
    }

    private class RouletteTypesPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * The string array's length and order define the tabs, and each index doubles as the test
         * type.
         */
        private final String[] testTypes = getResources().getStringArray(R.array.roulette_spinner_testtypes);

        public RouletteTypesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return testTypes[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Both listeners are set on each new fragment, so every page reports selection and
            // item clicks to this activity.
            final CustomRuletaFragment fragment = CustomRuletaFragment.newInstance(position);
            fragment.setListener(CustomRuletaPager.this);
            fragment.setAdapterListener(CustomRuletaPager.this);

            return fragment;
        }

        @Override
        public int getCount() {
            return testTypes.length;
        }
    }
}
