package com.vellenex.juegosparabeber.cardgames;

import android.content.Context;

import com.vellenex.juegosparabeber.CustomViews.CardViewPro.CardViewPro;
import com.vellenex.juegosparabeber.listeners.CardViewProListener;

/**
 * Abstract list fragment for CardViewPro items. It also requires the host to implement
 * CardViewProListener and keeps it in cardListener from attach to detach. All card callbacks do
 * nothing here, so subclasses override only the ones they use.
 */
public abstract class BaseCardViewProFragment extends BaseListFragment implements
		CardViewProListener {

	protected CardViewProListener cardListener;

    @Override
    public void onAttach(Context activity) {
		super.onAttach(activity);
		// Checked after the superclass checks, so the host must implement three interfaces in all.
		if (!(activity instanceof CardViewProListener)) {
			throw new RuntimeException(activity.toString()
					+ " must implement OnInteractionCardViewProListener");
		}
		cardListener = (CardViewProListener) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		cardListener = null;
	}

    /**
     * Empty by default; unlike BaseListItemFragment, these callbacks are not forwarded to
     * cardListener.
     */
    @Override
    public void onCardExpand(CardViewPro cardViewPro, int position) {

    }

    @Override
    public void onCardCollapse(CardViewPro cardViewPro, int position) {

    }

    @Override
    public void onCardSelect(CardViewPro cardViewPro, int position) {

    }

    @Override
    public void onCardDelete(CardViewPro cardViewPro, int position) {

    }

    @Override
    public void onCardMove(CardViewPro cardViewPro, int position) {

    }

    @Override
    public void onCardEdit(CardViewPro cardViewPro, int position) {

    }

    @Override
    public void onCardShare(CardViewPro cardViewPro, int position) {

    }
}
