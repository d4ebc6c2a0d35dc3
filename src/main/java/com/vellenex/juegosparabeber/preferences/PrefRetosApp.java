/*
 * Preference screen for four list settings whose summaries show the chosen entry of the
 * retos_probabilidad array. onCreate sets each summary from the stored value. While the activity
 * is resumed, it listens for changes and refreshes the summary of the changed key.
 */
package com.vellenex.juegosparabeber.preferences;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.R;

import java.util.Arrays;
import java.util.List;

public class PrefRetosApp extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final static String [] prefKeys = {"prefretos_porcentaje_retos","prefretos_porcentaje_eventos",
			"prefretos_porcentaje_duelos","prefretos_porcentaje_minijuegos"};
	List<String> prefKeyList = Arrays.asList(prefKeys);
	List<String> summaryEntries;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences_retos);
        getListView().setCacheColorHint(0);
		summaryEntries = Arrays.asList(getResources().getStringArray(R.array.retos_probabilidad));

		SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();

		for(int i = 0; i < prefKeyList.size(); i++) {
			ListPreference prefList = (ListPreference) findPreference(prefKeyList.get(i));
			// Stored values are index strings into retos_probabilidad. A missing value defaults to
			// "2", the third entry, and a non-numeric value would throw NumberFormatException.
			prefList.setSummary( summaryEntries.get(Integer.parseInt(sharedPreferences.getString(prefList.getKey(), "2"))) );
		}

		((ViewGroup)getListView().getParent()).setPadding(0, 0, 0, 0);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		// Only the four keys in prefKeys are handled; any other preference on the screen keeps its
		// summary.
		if( prefKeyList.contains(key)){
			ListPreference prefList = (ListPreference) findPreference(key);
			prefList.setSummary(prefList.getEntry());  
			onContentChanged();
		}
	}


	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
	    super.onResume();
	    // The listener is registered here and removed in onPause, so summaries update only while
	    // the screen is in the foreground.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause() {
	    super.onPause();
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
}
