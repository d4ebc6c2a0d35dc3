package com.vellenex.juegosparabeber;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;

/**
 * Shows the rating dialog once there have been at least 3 launches and 2 days have passed since
 * the first, until the user answers.
 */
public class AppRater {
	
	private static SharedPreferences prefs;
	
    /**
     * Comprueba el estado del "apprater" en preferencias, registra el lanzamiento
     * y, cuando corresponde, abre el diálogo
     * para que la app se valore en Play Store
     */
    
	public static void checkRate(Context context){
		SharedPreferences prefs=context.getSharedPreferences("apprater",Context.MODE_PRIVATE);
		AppRater.prefs=context.getSharedPreferences("prefsFacebook",Context.MODE_PRIVATE);
		AppRater.prefs.edit();
		// After either dialog button sets dontshowagain, nothing more is counted or stored.
		if(!prefs.getBoolean("dontshowagain", false)){
			SharedPreferences.Editor editor=prefs.edit();
			//INCREMENTA EL CONTADOR DE LANZAMIENTOS - SUMAR A VALOR ANTIGUO, NO A PARTIR DE 0
			long launch_count=prefs.getLong("launch_count", 0)+1;
			editor.putLong("launch_count", launch_count);
			Long date_firstlaunch=prefs.getLong("date_firstlaunch",0);
			//SI ES LA PRIMERA VEZ, GUARDA LA FECHA ACTUAL
			if(date_firstlaunch==0){
				date_firstlaunch=System.currentTimeMillis();
				editor.putLong("date_firstlaunch", date_firstlaunch);
			}
			// COMPRUEBA SI HA HABIDO 3 ARRANQUES Y SI PASARON DOS DÍAS DESDE EL PRIMERO
			if(launch_count >= 3 && System.currentTimeMillis() >= date_firstlaunch + (2 * 24 * 60 * 60 * 1000)){
				showRateDialog(context,editor);
				
			}
			// The count and first-launch date are saved even when the dialog opens; the button
			// handlers commit this same editor again.
			editor.commit();
		}
	}

    /**
     * Muestra el diálogo de valoración.
     * @param context contexto en el que se muestra
     * @param editor editor de las preferencias del "apprater"
     */
    public static void showRateDialog(final Context context, final SharedPreferences.Editor editor){
        final Dialog dialog=AppUtils.createTransparentDialog(context, R.layout.alertdialog_rate);
		
		ImageButton bt3=(ImageButton)dialog.findViewById(R.id.bt3);
		bt3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editor!=null){
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				// Tries the store app first and falls back to the web page when no app can handle
				// the market URI.
				try{
		            context.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse("market://details?id=com.vellenex.juegosparabeber")));
		        }catch(ActivityNotFoundException anfe){
		            context.startActivity(new Intent( Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.vellenex.juegosparabeber")));
		        }
				dialog.dismiss();
			}
		});
		ImageButton bt1=(ImageButton)dialog.findViewById(R.id.bt1);
		bt1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(editor!=null){
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
}
