/*
 * Shows the roulette tests of one type in a list and passes user actions on to listeners.
 * newInstance stores the type in the arguments, and onCreateView reads it back. It loads the
 * matching tests through the host's database helper, binds them to a RouletteAdapter and tells the
 * host the page is ready. onAttach must run before onCreateView, because it sets loadedListener.
 * The host must be a CustomRuletaPager that implements FragmentListener. Clicks and advice
 * requests go to adapterListener, and saved edits go to the ItemListener.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.vellenex.juegosparabeber.adapters.RouletteAdapter;
import com.vellenex.juegosparabeber.cardgames.BaseFragment;
import com.vellenex.juegosparabeber.classes.GameException;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.data.RouletteTest;
import com.vellenex.juegosparabeber.listeners.FragmentListener;
import com.vellenex.juegosparabeber.roulette.TestEditDialog;

import java.util.ArrayList;

/**
 * Clase que se utiliza para cargar los fragment de la ruleta personalizada.
 */
public class CustomRuletaFragment extends BaseFragment implements RouletteAdapter.ClickListener, TestEditDialog.TestActionListener{

    int tipo;
    GameDatabase dbHelper;
    ListView listView;
    ArrayList<RouletteTest> items;
    RouletteAdapter adapter;
    ItemListener listener;
    RouletteAdapter.ClickListener adapterListener;
    FragmentListener loadedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_customruleta, container, false);

        listView = (ListView) rootView.findViewById(R.id.lv);
        // The default 0 applies only when the arguments lack "tipo"; newInstance always sets it.
        tipo = getArguments().getInt("tipo", 0);
        // Casts the host activity, so a host other than CustomRuletaPager throws
        // ClassCastException here.
        dbHelper = ((CustomRuletaPager)getActivity()).getDbHelper();
        // Passes -1 as the active argument together with the type taken from the arguments.
        items = RouletteTest.loadByActiveAndType(dbHelper.getReadableDatabase(), -1, tipo);
        listView = (ListView)rootView.findViewById(R.id.lv_customruleta);
        // The adapter receives a writable database, so it can change stored tests.
        adapter = new RouletteAdapter(getActivity(), items, dbHelper.getWritableDatabase());
        adapter.setClickListener(this);
        adapter.setEditListener(this);
        listView.setAdapter(adapter);
        // onAttach set this listener earlier, and onDetach clears it again.
        loadedListener.onFragmentSelected(this);
        return rootView;

    }

    public ListView getTestListView(){
        return listView;
    }

    /**
     * Keeping the type in the arguments bundle lets a recreated fragment read it in onCreateView.
     */
    public static CustomRuletaFragment newInstance( int tipo){
        CustomRuletaFragment f = new CustomRuletaFragment();

        Bundle b = new Bundle();
        b.putInt("tipo", tipo);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onTestClick(int position, int row) {
        // Forwards with fixed arguments 0 and 0, so the receiver gets neither the clicked position
        // nor the row.
        adapterListener.onTestClick(0, 0);

    }

    @Override
    public void removeTest(RouletteTest test) {
    }

    @Override
    public void editTest(RouletteTest test) {
        // When neither setListener nor an ItemListener host supplied a listener, the saved test is
        // dropped.
        if(listener != null)
            listener.onTestSaved(test);
    }

    @Override
    public void showAdvice(RouletteTest roulette) {
        // An advice request reaches the same callback as a test click, with the same fixed
        // arguments.
        adapterListener.onTestClick(0,0);
    }

    public interface ItemListener{
        void onTestSaved(RouletteTest t);
    }

    public void setListener(ItemListener listener){
        this.listener = listener;
    }

    public void setAdapterListener(RouletteAdapter.ClickListener listener){
        adapterListener = listener;
    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);
        // The host must implement FragmentListener; otherwise attaching fails with GameException.
        if(!(context instanceof FragmentListener))
            throw new GameException("No implementa OnFragmentLoadedListener");
        loadedListener = (FragmentListener)context;
        // A page restored after a rotation skips the pager's getItem, so it takes its host's
        // listeners here.
        if (context instanceof ItemListener)
            listener = (ItemListener) context;
        if (context instanceof RouletteAdapter.ClickListener)
            adapterListener = (RouletteAdapter.ClickListener) context;
        Log.d("tupu", "1");
    }

    @Override
    public void onDetach(){
        super.onDetach();
        // Only loadedListener is cleared; listener and adapterListener keep their references.
        loadedListener = null;
    }
}
