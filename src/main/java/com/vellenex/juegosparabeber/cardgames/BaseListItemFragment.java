/*
 * Abstract list fragment for AvatarListItemView rows. It requires the host to also implement
 * CustomViewListener and relays each row event to it unchanged. Expand, collapse, select, delete,
 * move and edit all reach the host, which for FabHostActivity are empty methods unless a subclass
 * overrides them.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.content.Context;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;

public abstract class BaseListItemFragment extends BaseListFragment implements
		CustomViewListener {

	/**
	 * Holds the host only while attached; a row event after onDetach would reach a null reference.
	 */
	CustomViewListener itemListener;

    @Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// Checked after the superclass's PageListener and focus checks; any missing interface
		// stops the attach.
		if (!(activity instanceof CustomViewListener)) {
			throw new RuntimeException(activity.toString()
					+ " must implement OnInteractionListItemImageTwoTextAndIcon");
		}
		itemListener = (CustomViewListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		itemListener = null;
	}

	@Override
	public void onViewExpand(AvatarListItemView listItem, int position) {
		// Passes the same view and position on, so the host sees the row exactly as the adapter
		// reported it.
		itemListener.onViewExpand(listItem, position);
	}

	@Override
	public void onViewCollapse(AvatarListItemView listItem, int position) {
		itemListener.onViewCollapse(listItem, position);
	}

	@Override
	public void onViewSelect(AvatarListItemView listItem, int position) {
		itemListener.onViewSelect(listItem, position);
	}

	@Override
	public void onViewDelete(AvatarListItemView listItem, int position) {
		itemListener.onViewDelete(listItem, position);
	}

	@Override
	public void onViewMove(AvatarListItemView listItem, int position) {
		itemListener.onViewMove(listItem, position);
	}

	@Override
	public void onViewEdit(AvatarListItemView listItem, int position) {
		itemListener.onViewEdit(listItem, position);
	}

}
