/*
 * Stores the vibration on/off flag under the key "vibrator" in the "general" preferences file. The
 * flag reads true until setVibratorEnabled has stored false.
 */
package com.vellenex.juegosparabeber.preferences;

import android.content.Context;
import android.content.SharedPreferences;

public class VibratorPrefs {
	public final static String ID_VIBRATOR = "vibrator",
    ID_GENERAL = "general";
	
	public static void setVibratorEnabled(Context context, boolean booleano){
		SharedPreferences.Editor editor = context.getSharedPreferences(ID_GENERAL, Context.MODE_PRIVATE).edit();
		editor.putBoolean(ID_VIBRATOR, booleano);
		editor.apply();
	}
	
	public static boolean isVibratorEnabled(Context context){
		return context.getSharedPreferences(ID_GENERAL, Context.MODE_PRIVATE).getBoolean(ID_VIBRATOR, true);
	}


}
