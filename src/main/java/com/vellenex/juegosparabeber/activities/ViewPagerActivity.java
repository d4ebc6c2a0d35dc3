/*
 * Abstract activity that sets up the shared pager screen: a ViewPager, a tab strip that expands to
 * fill its width, and the right-hand floating action button. Subclasses supply pagerAdapter and
 * reach the button through getFab.
 */
package com.vellenex.juegosparabeber.activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.vellenex.juegosparabeber.R;

public abstract class ViewPagerActivity extends BaseActivity {

	protected FloatingActionButton fab;
	protected ViewPager viewPager;
	protected PagerSlidingTabStrip tabStrip;
	protected PagerAdapter pagerAdapter;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById lookups below, or they return null.
		setContentView(R.layout.viewpager);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		viewPager = (ViewPager) findViewById(R.id.pager);
		tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		tabStrip.setShouldExpand(true);
		tabStrip.setBackgroundColor(getResources().getColor(
				R.color.amarillotabs));
		tabStrip.setIndicatorColorResource(R.color.md_amber_50);
		fab = (FloatingActionButton) findViewById(R.id.fab_right);
		// This runs after fab is assigned, so fab is never null when it is passed in.
		fixFabUnderLollipop(fab);
	}

	public FloatingActionButton getFab() {
		return fab;
	}

}
