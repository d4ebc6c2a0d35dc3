/*
 * Hosts a DeckView as this fragment's whole view and sits between it and the activity. DeckView
 * reports deck events to the fragment, which records whether the deck is empty and forwards each
 * event to the activity captured in onAttach. The lifecycle runs onAttach before onCreateView, so
 * the listener is in place before any deck event. Menu items reshuffle the deck, show the
 * subclass's help, and toggle the vibration preference.
 */
package com.vellenex.juegosparabeber.CustomViews.DeckOfCards;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.cardgames.BaseFragment;
import com.vellenex.juegosparabeber.preferences.VibratorPrefs;

public abstract class DeckOfCardsFragment extends BaseFragment implements DeckOfCardsListener {
    protected DeckView deckView;
    protected DeckOfCardsListener listener;
    protected Resources resources;
    /**
     * Sign of the horizontal fling passed to DeckView. With -1, dealt and gathered cards move 1000
     * px to the left.
     */
    protected int direction = -1;

    private boolean deckEmpty = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        resources=getContext().getResources();
        deckView = new DeckView(getContext());
        deckView.setDeckOfCardsListener(this);
        deckView.getPopupCardView().getEditText();


        deckView.setFocusable(true);
        deckView.setFocusableInTouchMode(true);

        return deckView;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_deck_of_cards, menu);
        MenuItem vibrator = menu.findItem(R.id.ic_vibrator);
        vibrator.setChecked(VibratorPrefs.isVibratorEnabled(getActivity()));
    }

    /**
     * Returns true for the three handled items; any other item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean r = true;
        switch (item.getItemId()){
            case R.id.ic_shuffle:
                resetDeck();
                break;
            case R.id.ic_help:
                showHelp();
                break;
            case R.id.ic_vibrator:
                // The checked state is flipped by hand and then saved, so the menu tick and the
                // stored preference stay in step.
                item.setChecked(!item.isChecked());
                VibratorPrefs.setVibratorEnabled(getActivity(),item.isChecked());
                break;
            default:
                r = super.onOptionsItemSelected(item);
                break;
        }

        return r;
    }

    /**
     * DeckView passes the suit and value of the card just turned face up, and they are forwarded
     * unchanged.
     */
    @Override
    public void onCardPlayed(int former_card,int previous_card) {
        listener.onCardPlayed(former_card, previous_card);
    }

    public void dealCard(){
        deckView.dealCard(direction);
    }

    /**
     * The activity hears of the reset at once, and again when DeckView's gather animation ends.
     * The flag is cleared here before DeckView accepts or ignores the gather, which it ignores
     * while a deal is animating.
     */
    public void resetDeck(){
        listener.onDeckReset();
        deckEmpty=false;
        deckView.gatherDeck(direction);
    }

    public DeckView getDeckView(){
        return deckView;
    }

    public PopupCardView getPopupCardView(){
        return deckView.getPopupCardView();
    }

    public abstract void showHelp();


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try{
            listener = (DeckOfCardsListener)context;
        }catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement DeckOfCardsListener");
        }
    }

    @Override
    public void onDeckReset() {
        listener.onDeckReset();
    }

    public boolean isDeckEmpty(){
        return deckEmpty;
    }

    @Override
    public void onDeckEmpty() {
        deckEmpty =true;
        listener.onDeckEmpty();
    }


    /**
     * Returns the builder without showing it; the caller must call show on it.
     */
    protected AlertDialog.Builder showDialog(String message){
        return showDialog(message,null);
    }

    public abstract int getTitleResId();

    public abstract int getMessageResId();

    /**
     * The title is always the How_to_play string, whatever message is given. A null click listener
     * leaves OK simply dismissing the dialog.
     */
    protected AlertDialog.Builder showDialog(String message, DialogInterface.OnClickListener listener){
        AlertDialog.Builder alert_builder = null;

        alert_builder = new AlertDialog.Builder(getContext());
        alert_builder.setMessage(message);
        alert_builder.setTitle(R.string.How_to_play);
        alert_builder.setPositiveButton(android.R.string.ok,listener);

        return alert_builder;
    }
}
