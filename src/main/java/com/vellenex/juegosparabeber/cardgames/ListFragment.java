/*
 * Lists the games of one category. The arguments from newInstance give an SQL where clause, an app
 * bar title and a category id. loadItems queries GameDatabase with that clause and drops two game
 * ids unless the language is Spanish; setData then picks an adapter by category id. The app bar
 * shows the title and a game count, and the activity is told in onCreateView that this fragment is
 * selected.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.AppUtils;
import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.adapters.GameRecyclerAdapter;
import com.vellenex.juegosparabeber.adapters.HtmlItemAdapter;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.GameException;
import com.vellenex.juegosparabeber.classes.ListDividerDecoration;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.listeners.FragmentListener;

import java.util.ArrayList;
import java.util.Iterator;

public class ListFragment extends BaseListItemFragment {

    private FragmentListener loadedListener;
    private String listTitle;
    private int categoryId;
    private String whereClause;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Each value has a fallback for arguments that lack it: string resources for the clause
        // and title, and 1 for the category id.
        whereClause = bundle.getString("where_categoria", getResources().getString(R.string.label_categorias));
        listTitle = bundle.getString("name_categoria", getResources().getString(R.string.label_lista));
        categoryId = bundle.getInt("id_categoria", 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Called once the base view exists; loadedListener is set in onAttach, which runs before
        // onCreateView.
        loadedListener.onFragmentSelected(this);
        return v;
    }

    /**
     * Stores the three values under the same keys that onCreate reads, so they are kept when the
     * system recreates the fragment.
     */
    public static ListFragment newInstance(String title, int categoryId, String whereClause) {
        Bundle args = new Bundle();
        args.putString("name_categoria", title);
        args.putString("where_categoria", whereClause);
        args.putInt("id_categoria", categoryId);
        ListFragment fragment = new ListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupAdapter() {
    }

    @Override
    protected ArrayList<?> loadItems() {
        SQLiteDatabase db = getDatabase().getReadableDatabase();
        // No order or limit is passed, so every matching row is returned.
        ArrayList<CustomGame> list = GameDatabase.loadGames(getActivity(), db, whereClause, null, null);
        removeAdultGames(list);
        return list;
    }

    @Override
    protected void setData(ArrayList<?> list) {
        GameRecyclerAdapter adapter;
        // Category ids -4 to 0 and 7 get an HtmlItemAdapter that also receives the id; every other
        // id uses a plain GameRecyclerAdapter. The assignment compiles because HtmlItemAdapter is
        // a GameRecyclerAdapter.
        switch(categoryId) {
            case -4:
            case -3:
            case -2:
            case -1:
            case 0:
            case 7: adapter = new HtmlItemAdapter(getContext(), (ArrayList<CustomGame>) list, null, this, null, categoryId);
                break;

            default: adapter = new GameRecyclerAdapter(getContext(), (ArrayList<CustomGame>) list, null, this, null);
        }
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ListDividerDecoration(
                getContext(), LinearLayoutManager.VERTICAL, false, Color.BLACK));
        setLayoutType(2);
        // Refreshes the title and count now that the adapter holds the items.
        updateEmptyView();
    }

    public int getGameIdAt(int position) {
        return ((CustomGame) ((GameRecyclerAdapter) getAdapter2()).getItems().get(position)).getGameId();
    }

    public CustomGame getGameAt(int position) {
        return (CustomGame) ((GameRecyclerAdapter) getAdapter2()).getItems().get(position);
    }

    public void updateEmptyView() {
        if (getAdapter2() != null) {
            appBarListener.setAppBarTitle(listTitle);
            // The subtitle is the item count, a space and the game string, with s added unless the
            // count is exactly 1. So 12 and 0 get the s, and 1 does not.
            StringBuilder sb = new StringBuilder();
            sb.append(String.valueOf(getListAdapter().getItemCount()));
            sb.append(" ");
            sb.append(getResources().getString(R.string.game));
            if (getListAdapter().getItemCount() != 1) {
                sb.append("s");
            }
            appBarListener.setAppBarSubtitle(sb.toString());
        }
    }

    @Override
    public void onViewCollapse(AvatarListItemView listItem, int position) {
        // Ignored while hidden; otherwise the position is kept in scrollPosition before the base
        // class handles the collapse.
        if (isVisible()) {
            scrollPosition = position;
            super.onViewCollapse(listItem, position);
        }

    }

    private void removeAdultGames(ArrayList<CustomGame> list) {
        // Games with these ids are removed unless the app language is Spanish; the language check
        // does not depend on the game, so nothing is removed in Spanish.
        int[] adultGames = {506, 12};
        Iterator<CustomGame> iterator = list.iterator();
        while (iterator.hasNext()) {
            CustomGame game = iterator.next();
            nextInner: for (int ID : adultGames) {
                if (game.getGameId() == ID && !AppUtils.isSpanishLanguage()) {
                    iterator.remove();
                    // Leaves the inner loop after a removal, so iterator.remove is never called
                    // twice for one game.
                    break nextInner;
                }
            }
        }

    }

    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Checked in addition to BaseFragment's own listener check; any other activity makes
        // attach fail with GameException.
        if (context instanceof FragmentListener) {
            loadedListener = (FragmentListener) context;
        } else {
            throw new GameException("Activity must implement OnFragmentLoadedListener");
        }
    }

}
