/*
 * Single callback that passes along the Fragment that was selected.
 */
package com.vellenex.juegosparabeber.listeners;

import android.support.v4.app.Fragment;

public interface FragmentListener {
    void onFragmentSelected(Fragment fragment);
}
