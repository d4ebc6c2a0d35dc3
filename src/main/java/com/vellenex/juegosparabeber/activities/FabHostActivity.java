/*
 * Abstract host activity for list fragments that ties their scroll events to fabRight and reports
 * window focus back to them. BaseListFragment calls onPageShown on upward scrolls and onPageHidden
 * on downward scrolls, and polls isFocused from its background load. The item view and category
 * callbacks do nothing here, so subclasses override only the ones they need.
 */
package com.vellenex.juegosparabeber.activities;

import android.support.v4.app.Fragment;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.cardgames.BaseListFragment.OnWindowFocusListener;
import com.vellenex.juegosparabeber.classes.GameCategory;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;
import com.vellenex.juegosparabeber.listeners.PageListener;

public abstract class FabHostActivity extends BaseFragmentActivity implements
		PageListener<GameCategory>, CustomViewListener,
		OnWindowFocusListener {

	@Override
	public void onPageShown() {
		// The isActive guard stops a scroll event from showing the button when the activity is not
		// active.
		if(isActive()) {
			fabRight.show();
		}
	}

	@Override
	public void onPageHidden() {
		if(isActive()) {
			fabRight.hide();
		}
	}

	@Override
	public void onViewDelete(AvatarListItemView v, int position) {
	}

	@Override
	public void onViewExpand(AvatarListItemView v, int position) {
	}

	@Override
	public void onViewCollapse(AvatarListItemView v, int position) {
	}

	@Override
	public void onViewEdit(AvatarListItemView v, int position) {
	}

	@Override
	public void onViewMove(AvatarListItemView v, int position) {
	}

	@Override
	public void onViewSelect(AvatarListItemView v, int position) {
	}

	@Override
	public void onItemChanged(GameCategory gameCategory, Fragment fragment,
			boolean b) {

	}

	@Override
	public boolean isFocused() {
		// BaseListFragment polls this from a background thread and holds its loaded items until it
		// returns true.
		return hasWindowFocus();
	}
}
