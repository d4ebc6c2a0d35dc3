/*
 * A dialog that embeds a ListFragment in its fl_content container, restricted to a fixed set of
 * row ids through a selection string, with a close button that dismisses it. The child fragment is
 * created and added only the first time the dialog is created. On recreation it is found again in
 * the child fragment manager. getList exposes that child to the caller.
 */
package com.vellenex.juegosparabeber.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.cardgames.ListFragment;

public class MostPlayedDialogFragment extends DialogFragment {
    ListFragment mostPlayedList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final int[] ids = {
                1,
                2,
                3,
                5,
                7,
                15
        };

        // Construccion de la query para insertarle solo esos juegos
        StringBuilder sb = new StringBuilder();
        // For the six ids this builds "_id = 1 OR _id = 2 OR _id = 3 OR _id = 5 OR _id = 7 OR _id
        // = 15". The OR is left out after the last id.
        for(int i = 0; i< ids.length; i++){
            sb.append("_id");
            sb.append(" = ");
            sb.append(String.valueOf(ids[i]));

            if(i<ids.length-1){
                sb.append(" OR ");
            }
        }

        // After recreation the child fragment manager restores the fragment itself. Adding a new
        // instance again would place a second list in the same container.
        if (savedInstanceState == null) {
            mostPlayedList = ListFragment.newInstance("", -4, sb.toString());
        } else {
            mostPlayedList = (ListFragment) getChildFragmentManager().findFragmentById(R.id.fl_content);
        }
        final View view = inflater.inflate(R.layout.dialogfragment_mostplayed, container, false);

        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction().add(R.id.fl_content, mostPlayedList).commit();
        }
        ((Button)view.findViewById(R.id.b_close)).setOnClickListener(view1 -> dismiss());
        return view;
    }

    /**
     * Null until onCreateView has run.
     */
    public ListFragment getList() {
        return mostPlayedList;
    }
}
