/*
 * Shows the fixed set of game categories as cards. loadItems builds ten GameCategory objects, and
 * setData wraps them in a CardAdapter and adds spacing. When a card expands, its position is
 * recorded and the event is passed to the card listener. The order in which loadItems adds the
 * items is the order that positions refer to in getCategory and onCardExpand.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.CustomViews.CardViewPro.CardViewPro;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.adapters.CardAdapter;
import com.vellenex.juegosparabeber.classes.GameCategory;
import com.vellenex.juegosparabeber.newutilities.SpacingDecoration;

import java.util.ArrayList;

public class CategoriesFragment extends BaseCardViewProFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The app bar title is set before the base class builds the view, so it changes as soon as
        // this view is created.
        updateEmptyView();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Left empty: the adapter is created in setData from the loaded items.
     */
    @Override
    protected void setupAdapter() {
    }

    @Override
    protected ArrayList<?> loadItems() {
        ArrayList<GameCategory> list = new ArrayList<>();
        FragmentActivity activity = getActivity();

        // The last constructor argument is not the list position: a18 carries 6 but is added
        // fifth, at position 4, ahead of cartas with 3.
        GameCategory juegaya = new GameCategory(activity, R.string.juegaya_titulo, R.string.category_description_juegaya, 0);
        GameCategory bebidayamigos = new GameCategory(activity, R.string.title_bebidayamigos, R.string.category_description_bebidayamigos, 1);
        GameCategory para2 = new GameCategory(activity, R.string.label_para_2, R.string.category_description_2players, -1);
        GameCategory sinalc = new GameCategory(activity, R.string.label_sin_alcohol, R.string.category_description_nodrinking, -2);
        GameCategory cartas = new GameCategory(activity, R.string.title_cartas, R.string.category_description_cartas, 3);
        GameCategory dados = new GameCategory(activity, R.string.title_dados, R.string.category_description_dados, 2);
        GameCategory objetos = new GameCategory(activity, R.string.title_objetos, R.string.category_description_objetos, 4);
        GameCategory duracion = new GameCategory(activity, R.string.title_todalanoche, R.string.category_description_todalanoche, 5);
        GameCategory a18 = new GameCategory(activity, R.string.title_mas18, R.string.category_description_mas18, 6);
        GameCategory series = new GameCategory(activity, R.string.title_pelisyseries, R.string.category_description_seriesypelis, 7);

        //Add the categories in display order
        list.add(juegaya);
        list.add(bebidayamigos);
        list.add(para2);
        list.add(sinalc);
        list.add(a18);
        list.add(cartas);
        list.add(dados);
        list.add(objetos);
        list.add(duracion);
        list.add(series);

        return list;
    }

    @Override
    protected void setData(ArrayList<?> list) {
        // The third argument is passed as null, and this fragment is handed to the adapter as its
        // listener.
        CardAdapter adapter = new CardAdapter<>(getContext(), list, null, this);
        recyclerView.setAdapter(adapter);
        setLayoutType(2);

        // Sets 8 as both the spacing between cards and the left and right margin of the list.
        getRecyclerView().addItemDecoration(new SpacingDecoration(8));
        getRecyclerView().setMarginLeftAndRight(8);
    }

    @Override
    public void onCardExpand(CardViewPro card, int position) {
        //Remember last position & notify the listener
        scrollPosition = position;
        cardListener.onCardExpand(card, position);
    }

    public GameCategory getCategory(int position) {
        // The position must be an index in loadItems' order, from 0 to 9; the cast holds because
        // only GameCategory items are loaded.
        return (GameCategory) getAdapter2().getItems().get(position);
    }

    public void updateEmptyView() {
        // Uses the Game_list string as the title and clears any subtitle left by another screen;
        // appBarListener is the activity set in BaseFragment.onAttach.
        appBarListener.setAppBarTitle(getResources().getString(R.string.Game_list));
        appBarListener.setAppBarSubtitle(null);
    }

}
