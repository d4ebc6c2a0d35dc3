/*
 * Base for the app's fragments: it turns on the options menu and prepares one reusable toast.
 * Between attach and detach, it holds the host activity as the listener that subclasses use to set
 * the app bar title and subtitle.
 */
package com.vellenex.juegosparabeber.cardgames;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.vellenex.juegosparabeber.classes.GameException;

/**
 * Base class for the app's screen fragments.
 * <p></p>
 * Host activity must implement {@link FragmentAttachListener}.
 */
public abstract class BaseFragment extends Fragment {

    public interface FragmentAttachListener {
        void setAppBarTitle(String title);
        void setAppBarSubtitle(String subtitle);
    }

    Toast toast;
    FragmentAttachListener appBarListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Created once with empty text so it can be reused rather than built anew for each
        // message.
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentAttachListener) {
            appBarListener = (FragmentAttachListener) context;
        } else {
            throw new GameException("Activity must implement AppBarListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment keeps no reference to the activity.
        appBarListener = null;
    }
}
