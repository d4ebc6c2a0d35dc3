/*
 * Extends a Game record with a display title and summary. These are looked up first as app string
 * resources and otherwise in the private "Sharedpreferences_custom_games" preferences file that
 * saveCustomGame writes. It also picks an icon from the player range and maps a numeric game id to
 * the activity that starts that game. loadTexts and saveCustomGame both build their keys as a
 * prefix plus formatId(gameId), so the two must keep the same key scheme.
 */
package com.vellenex.juegosparabeber.classes;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.vellenex.juegosparabeber.Ahorcado;
import com.vellenex.juegosparabeber.AppCamarero;
import com.vellenex.juegosparabeber.AppDueloEtilico2;
import com.vellenex.juegosparabeber.AppPatata;
import com.vellenex.juegosparabeber.AppRuleta;
import com.vellenex.juegosparabeber.Appnunca;
import com.vellenex.juegosparabeber.CreaTusCartasPrevia;
import com.vellenex.juegosparabeber.CustomDadosLista;
import com.vellenex.juegosparabeber.MemorizeGameActivity;
import com.vellenex.juegosparabeber.MimicaPrevia;
import com.vellenex.juegosparabeber.ProyectoBK;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.RetosPrevia;
import com.vellenex.juegosparabeber.TragaperrasPrevia;
import com.vellenex.juegosparabeber.activities.BarajaActivity;
import com.vellenex.juegosparabeber.activities.CustomFubarActivity;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

public class CustomGame extends Game {
	
	private String gameTitle;
	private CharSequence gameSummary;


	public CustomGame(Context context, Game game){
		// The parent constructor takes the three flags as ints, so each boolean is turned into 1
		// or 0. The title and summary are filled afterwards from the gameId field that super has
		// just set.
		super(game.gameId, game.category, game.alcoholLevel, game.minPlayers, game.maxPlayers, (game.alcoholNeeded)? 1 : 0 , (game.erotic)? 1 : 0, (game.favorite)? 1 : 0) ; //hay que llamar al super para dejar el objeto igual pero rellenando el title y el summary
		loadTexts(context, gameId);
	}
	
	
	/**
	 * Keys are "game_title_" or "game_summary_" followed by formatId(gameId).
	 */
	private void loadTexts(Context context, int gameId){
		String titleKey = "game_title_" + formatId(gameId);
		String summaryKey = "game_summary_" + formatId(gameId);
		// textos de los recursos
		gameTitle = BitmapUtils2.getString(context, titleKey);
		gameSummary = BitmapUtils2.getText(context, summaryKey);
		// If either resource lookup comes back null, both values are re-read from preferences. A
		// resource title with no resource summary is therefore replaced by the stored pair, or by
		// null when nothing was stored.
		if(gameTitle == null || gameSummary == null){
		    //leemos los sharedpreferences
	    	SharedPreferences prefs = context.getSharedPreferences("Sharedpreferences_custom_games", Activity.MODE_PRIVATE);
	        gameTitle = prefs.getString(titleKey, null);
	        gameSummary = prefs.getString(summaryKey, null);
		}
	}
	
	public String getGameTitle(){
		return gameTitle;
	}
	
	public CharSequence getGameSummary(){
		return gameSummary;
	}
	
	/**
	 * Only the exact player ranges below get their own icon, and a maximum above 20 counts as an
	 * open-ended range. For example, min 2 and max 4 gives jugnew_de2a4, while min 2 and max 5
	 * falls back to the default.
	 */
	public int getIconRes(){
		int icon = R.drawable.icon_category_pelis_y_series; //el por defecto
        if(minPlayers == 4){
			if(maxPlayers > 20){
				icon = R.drawable.jugnew_4omas;
			}
			else if(maxPlayers == 8){
				icon = R.drawable.jugnew_de4a8;
			}
		}
        else if(minPlayers == 2){
			if(maxPlayers == 2){
				icon = R.drawable.jugnew_solo2;
			}
			else if(maxPlayers == 4){
				icon = R.drawable.jugnew_de2a4;
			}
			else if(maxPlayers > 20){
				icon = R.drawable.jugnew_2omas;
			}

		}
        else if(minPlayers == 3 && maxPlayers == 6){
			icon = R.drawable.jugnew_de3a6;
		}
        else if(minPlayers == 6 && maxPlayers > 20){
			icon = R.drawable.jugnew_6omas;
		}
        else if(minPlayers == 8 && maxPlayers > 20){
			icon = R.drawable.jugnew_8omas;
		}
        return icon;
	}
	
	/**
	 * Ids 1 to 17 each map to one activity. Ids 14 to 16 all open BarajaActivity and differ only
	 * in the extras: a fragment code, plus a deck name for 14 and 16. Any other id leaves
	 * intentClass null, and nothing is started.
	 */
	public static void launchGame(Activity activity, int id){
		Class<?> intentClass = null;
		Bundle configuration = null;
		switch (id) {
		case 1:
			intentClass = RetosPrevia.class;
			break;
		case 2:
			intentClass = Appnunca.class;
			break;
		case 3:
			intentClass = AppPatata.class;
			break;
		case 4:
			intentClass = CreaTusCartasPrevia.class;
			break;
		case 5:
			intentClass = AppRuleta.class;
			break;
		case 6:
			intentClass = MimicaPrevia.class;
			break;
		case 7:
			intentClass = TragaperrasPrevia.class;
			break;
		case 8:
			intentClass = AppDueloEtilico2.class;
			break;
		case 9:
			intentClass = MemorizeGameActivity.class;
			break;
		case 10:
			intentClass = Ahorcado.class;
			break;
		case 11:
			intentClass = ProyectoBK.class;
			break;
		case 12:
			intentClass = AppCamarero.class;
			break;
		case 13:
			intentClass = CustomDadosLista.class;
			break;
		case 14:
			intentClass = BarajaActivity.class;
			configuration = new Bundle();
	        configuration.putInt("fragment", 307);
	        configuration.putString("key_game_name", "drunken_deck");
			break;
		case 15:
			intentClass = BarajaActivity.class;
			configuration = new Bundle();
			configuration.putInt("fragment", 310);
			break;
		case 16:
			intentClass = BarajaActivity.class;
			configuration = new Bundle();
	        configuration.putInt("fragment", 307);
	        configuration.putString("key_game_name", "baraja_ultraborracha");
			break;
		case 17: 
			intentClass = CustomFubarActivity.class;
			break;
		default:
			//id desconocido
			break;
		}
		if(intentClass !=null){
			Intent intent = new Intent(activity, intentClass);
			if(configuration!=null){
				intent.putExtras(configuration);
			}
			activity.startActivity(intent);
		}
			
	}

	
	/**
	 * Writes under the same keys loadTexts reads. A later CustomGame with this id uses these
	 * values only when no string resource exists under those keys.
	 */
	public static void saveCustomGame(Context context, int gameId, String title, String summary){
		String formatId = formatId(gameId);
		String gameTitleKey = "game_title_" + formatId;
		String gameSummaryKey = "game_summary_" + formatId;
		SharedPreferences prefs = context.getSharedPreferences("Sharedpreferences_custom_games", Activity.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(gameTitleKey, title);
        edit.putString(gameSummaryKey, summary);
        // apply updates the in-memory preferences at once, so a CustomGame built right after this
        // call already sees the new texts.
        edit.apply(); // commit a disco
	}
}
