package com.vellenex.juegosparabeber.preferences;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.vellenex.juegosparabeber.R;

/**
 * Settings of the Mimica game: turn time and skip limit, stored as strings in the default
 * preferences that AppMimica reads.
 */
public class PrefMimica extends PreferenceActivity {

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_mimica);
	}
}
