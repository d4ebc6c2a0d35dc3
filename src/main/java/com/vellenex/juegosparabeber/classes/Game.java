package com.vellenex.juegosparabeber.classes;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 
 * This class represents a single game giving access to game information
 * Using this class is the easiest way to access game information.
 *
 */
public class Game {

	// the valid categories
	public static final int validCategories[] = {0,1,3,2,4,5,6,7};
	
	
	// levels of alcohol needed
	public static final int negativeLevels[] = {-4,-3,-2,-1},
			validAlcoholLevels[] = {0,1,2,3};


	// game id
	protected int gameId;

	// category
	protected int category;

	// alcohol level
	protected int alcoholLevel;

	// min players
	protected int minPlayers;
	
	// max players
	protected int maxPlayers;

	// if alcohol is needed
	protected boolean alcoholNeeded;
	
	// if the game has erotic content
	protected boolean erotic;


	// if the game is favorite
	protected boolean favorite;

	/**
	 * constructor used for database calls
	 * @param gameId
	 * @param category
	 * @param alcoholLevel
	 * @param minPlayers
	 * @param maxPlayers
	 * @param bearAny non-zero if alcohol is needed
	 * @param hasImage non-zero if the game is erotic
	 * @param hasImageSquare non-zero if the game is favorite
	 */
	public Game(int gameId,
			int category,
			int alcoholLevel,
			int minPlayers,
			int maxPlayers,
			int bearAny,
			int hasImage,
			int hasImageSquare) {
		// Any non-zero flag argument below is read as true.
		this.gameId = gameId;
		this.category = category;
		this.alcoholLevel = alcoholLevel;
		this.minPlayers = minPlayers;
		this.maxPlayers = maxPlayers;
		this.alcoholNeeded = (bearAny == 0) ? false : true;
		this.erotic = (hasImage == 0) ? false : true;
		this.favorite = (hasImageSquare == 0) ? false : true;
	}



	/***
	 * Finds a full game in the database with the given id
	 * @param gameId
	 * @return the game, or null if there is not exactly one match
	 */
	public static Game findGame(Context context, int gameId) {
		// get data base
		SQLiteDatabase db = GameDatabase.getInstance(context).getReadableDatabase();
		String selection = "_id = " + String.valueOf(gameId);
		Game game = null;
		// check number of results
		ArrayList<Game> resultList = GameDatabase.queryGames(db, selection, null, null);
		// Returns null when there are zero matches and also when there are several.
		if (resultList.size() == 1) {
			game = resultList.get(0);
		}
		return game;
	}
	
	
	/**
	 * Builds the game from resources rather than the database. Here, favorite comes from shared
	 * preferences.
	 */
	public static Game loadGame(Context context, int gameId) {
		
		// instantiate
		Game game = new Game();
		game.gameId = gameId;
		
		// load features from array
		applyFeatures(context, game);
		
		// user preferences
		game.favorite = loadFavoriteFlag(context, game);
		
		// return
		return game;
	}

	/**
	 * private constructor
	 */
	private Game() {}


	/*
	 * getter for game id
	 * @return the game id
	 */
	public int getGameId() {
		return gameId;
	}

	
	public int getCategory() {
		return category;
	}
	
	public int getMinPlayers() {
		return minPlayers;
	}
	
	public boolean isAlcoholNeeded() {
		return alcoholNeeded;
	}
	
	public String getPlayersText(Context context) {
		String result;
		if (minPlayers != maxPlayers) {
			// A maxPlayers above 20 shows "more than min" instead of a range.
			result = (maxPlayers > 20) ? 
					String.format(context.getResources().getString(R.string.More_than_X_players), minPlayers) :
						String.format(context.getResources().getString(R.string.From_X_to_Y_players), minPlayers, maxPlayers);	
		} else {
			result = String.format(context.getResources().getString(R.string.For_X_players), minPlayers);
		}
		return result;
	}
	
	
	/***
	 * Inserts this game in the database
	 * @param database
	 */
	public long insert(SQLiteDatabase database) {
		long state;
		state = database.insert("games", null, toContentValues());
		// A return of -1 means the insert failed, and that throws instead of returning.
		if (state == -1) throw new GameException("Se esta intentando introducir un valor con un id que ya existe en la base de datos");
		return state;
	}
	
	/**
	 * Gets the representation of this game as {@code ContentValues} to introduce into database.
	 * 
	 * @return a {@code ContentValues} object containing this game's data.
	 */
	protected ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("_id", gameId);
		cv.put("category", category);
		cv.put("alcoholLevel", alcoholLevel);
		cv.put("minPlayers", minPlayers);
		cv.put("maxPlayers", maxPlayers);
		cv.put("alcoholNeeded", (alcoholNeeded) ? 1 : 0);
		cv.put("erotic", (erotic) ? 1 : 0);
		cv.put("favorite", (favorite) ? 1 : 0);
		return cv;
	}
	
	/***
	 * Deletes the given game from the database
	 * @param database
	 * @return the number of deleted rows
	 */
	public int delete(SQLiteDatabase database) {
		int deleted;
		String whereClause = "_id = " + this.gameId;
		deleted = database.delete("games", whereClause, null);
		return deleted;
	}


	/***
	 * Loads the game features from its features array
	 * @param game
	 */
	public static void applyFeatures(Context context, Game game) {
		// For example, id 7 reads the array "game_features_007". It must hold exactly 6 values:
		// category, alcohol level, min players, max players, alcohol needed, erotic.
		int[] features = BitmapUtils2.getIntArray(context, "game_features_" + formatId(game.gameId));
		if (features == null) {
			throw new GameException("Algún ID de juego no existe o no se ha especificado su array de datos");
		} else if (features.length != 6) {
			throw new GameException("A algún juego le falta algo en su array de datos");
		}

		int feature;
		for (int i = 0; i < features.length; i++) {
			feature = features[i];
			switch (i) {
			case 0:
				// category
				if (isValidCategory(feature)) {
					game.category = feature;
				} else {
					throw new GameException("La categoría no existe");
				}
				break;
			case 1:
				// alcohol level
				if (isValidAlcoholLevel(feature)) {
					game.alcoholLevel = feature;
				} else {
					throw new GameException("El nivel de alcohol no existe");
				}
				break;
			case 2:
				game.minPlayers = feature;
				break;
			case 3:
				game.maxPlayers = feature;
				break;
			case 4:
				// Any non-zero value means true.
				game.alcoholNeeded = (feature == 0) ? false : true;
				break;
			case 5:
				game.erotic = (feature == 0) ? false : true;
				break;
			}
		}
	}

	/**
	 * @return whether the game category is valid
	 */
	public static boolean isValidCategory(int category) {
		boolean valid = false;
		// search array for the given category
		for (int i=0; !valid && i < validCategories.length; i++) {
			if (validCategories[i] == category) valid = true;
		}
		return valid;
	}


	/**
	 * @param alcoholLevel
	 * @return whether the given alcohol level is valid
	 */
	public static boolean isValidAlcoholLevel(int alcoholLevel) {
		boolean valid = false;
		// search array for the given alcohol level
		for (int i=0; !valid && i < validAlcoholLevels.length; i++) {
			if (validAlcoholLevels[i] == alcoholLevel) valid = true;
		}
		return valid;
	}




	/**
	 * @return whether the game card is favorite
	 */
	public boolean isFavorite() {
		return favorite;
	}



	/***
	 * This method toggles the favorite value of this game
	 * @param context
	 * @return whether the database update succeeded
	 */
	public boolean toggleFavorite(Context context) {
		// start database
		SQLiteDatabase db = GameDatabase.getInstance(context).getWritableDatabase();
		
		ContentValues cv = new ContentValues();
		cv.put("favorite", (favorite == true) ? 0 : 1);
		
		// update database
		long state = db.update("games", cv, "_id = " + gameId, null);
		// state is the number of rows updated, so 0 rows still counts as success and flips the
		// local flag.
		if (state >= 0) favorite = !favorite;
		
		return (state >= 0) ? true : false;
	}


	/*
	 * Gets preferences file for favorite games
	 * @param context
	 * @return
	 */
	private static SharedPreferences getFavoritePrefs(Context context) {
		return context.getSharedPreferences("favoritos", Context.MODE_PRIVATE);
	}
	
	
	public static String formatId(int gameId) {
		// Zero-pads to three digits, so 5 becomes "005". An id of 1234 stays "1234".
		return String.format(Locale.US, "%03d", gameId);
	}

	/***
	 * Returns whether the game card is favorite
	 * @param context
	 * @param game
	 * @return
	 */
	private static boolean loadFavoriteFlag(Context context, Game game) {
		boolean favorite = getFavoritePrefs(context).
				getBoolean("fav" + formatId(game.gameId), false);
		return favorite;
	}

	
	/***
	 * Checks if the given game ID exists in the database.
	 * @param id
	 * @param db
	 * @return
	 */
	public static boolean existsInDatabase(int id, SQLiteDatabase db) {
		String query = "SELECT _id FROM games WHERE _id = " + String.valueOf(id);
		Cursor cursor = db.rawQuery(query, null);
		// True only if exactly one row matches.
		boolean exists = (cursor.getCount() == 1) ? true : false;
		cursor.close();
		return exists;
	}

}
