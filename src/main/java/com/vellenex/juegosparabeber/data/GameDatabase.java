/*
 * Builds and upgrades the app's single SQLite database, and offers helpers to seed its tables and
 * read them back. onCreate creates every table and fills it from string and int array resources,
 * from custom phrases kept in preferences and from item templates. onUpgrade replays the same
 * seeding steps from the stored version onward through a fall-through switch, so both paths end
 * with the same later tables. The insert helpers work on the SQLiteDatabase the framework passes
 * in, and static readers such as queryGames, getAvailableImageCards and getPatataPhrases turn
 * cursors into model lists. getInstance hands out one shared instance, built from the application
 * context.
 */
package com.vellenex.juegosparabeber.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vellenex.juegosparabeber.AppUtils;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.SlotItem;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.Game;
import com.vellenex.juegosparabeber.classes.PhraseRecord;
import com.vellenex.juegosparabeber.classes.model.ImageCard;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils;
import com.vellenex.juegosparabeber.roulette.ItemTemplate;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class GameDatabase extends SQLiteOpenHelper {
	/**
	 * Shared helper, created lazily; after the first call, every caller of getInstance receives
	 * this same object.
	 */
	private static GameDatabase instance = null;
	/**
	 * The constructor sets this to the application context; onCreate, onUpgrade and the seeding
	 * helpers read resources and preferences through it.
	 */
	Context context;

//	COLUMNS
	public static final String[] rouletteTestColumns = { "_id", "titulo", "explicacion", "color", "activo", "custom", "tipo" };
	public static final String[] phraseGroupColumns = { "_id", "frase", "ID_GRUPO" };
    public static final String[] mimicaPhraseColumns = { "_id", "frase", "activo", "custom", "ID_GRUPO" };
	public static final String[] diceConfigColumns = { "config1", "config2", "config3", "config4", "config5" };
	/**
	 * Projection used by queryGames. Each name is read back by name, so its order need not match
	 * the table, where favorite comes before erotic.
	 */
	public static final String[] gameColumns = {"_id","category", "alcoholLevel", "minPlayers", "maxPlayers", "alcoholNeeded", "erotic", "favorite"};
	public static final String[] slotColumns = {"_id","type", "test", "original", "checked"};
	public static final String[] patataColumns = {"_id", "test"};



	/**
	 * Builds the helper on the first call from the application context, so the kept reference is
	 * not the caller's own context; later calls ignore the context argument.
	 */
	public static GameDatabase getInstance(Context context) {
	    if(instance == null) { instance = new GameDatabase(context.getApplicationContext()); }

		return instance;
	}



	private GameDatabase(Context context) {
		// Version 10 is the schema version. Raising it makes the framework call onUpgrade with the
		// old number, so the switch there needs a case for the version being left.
		super(context, "juegosparabeber.db", null, 10);
		this.context = context;
	}



	/**
	 * Runs for a database file that does not exist yet. It builds every table from scratch in the
	 * same order as the onUpgrade cases, then seeds each one.
	 */
	@Override public void onCreate(SQLiteDatabase db) {
		// Tipo holds the mode numbers 0 to 6 used throughout this class and Erotica is a 0/1 flag.
		// Lugar is 0 for general arrays, 1 for arrays ending in _casa and 2 for those ending in
		// _bar. Custom marks user phrases.
		db.execSQL("CREATE TABLE FrasesTdR(_id integer primary key autoincrement, Frase text not null, Tipo integer not null, Erotica integer not null, Lugar integer not null, Disponible integer not null, Custom integer not null)");
		// Each call tags one built-in resource array with Tipo, Erotica, Lugar and Custom 0; for
		// example, retos_xxx_02 goes in with Tipo 1, Erotica 1 and Lugar 0.
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_normales_01))), 0, 0, 0, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_xxx_01))), 0, 1, 0, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_normales_02))), 1, 0, 0, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_xxx_02))), 1, 1, 0, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_normales_03))), 2, 0, 0, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_normales_03_casa))), 2, 0, 1, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_normales_03_bar))), 2, 0, 2, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_xxx_03))), 2, 1, 0, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_xxx_03_casa))), 2, 1, 1, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_normales_04))), 3, 0, 0, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_normales_04_casa))), 3, 0, 1, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_normales_04_bar))), 3, 0, 2, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_xxx_04))), 3, 1, 0, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_xxx_04_casa))), 3, 1, 1, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_xxx_04_bar))), 3, 1, 2, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_cooperativas_normales))) , 4, 0, 0, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_cooperativas_normales_casa))) , 4, 0, 1, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_cooperativas_eroticas))), 4, 1, 0, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_cooperativas_eroticas_casa))) , 4, 1, 1, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_sinpuntos))) , 5, 0, 0, 0);
        insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_sinpuntos_casa))) , 5, 0, 1, 0);
		insertPhrases(db, new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.retos_duelos))), 6, 0, 0, 0);
		// Custom challenges saved in preferences are copied into the table only here; onUpgrade
		// does not repeat this step, so they reach FrasesTdR only when the database is first
		// created.
		String[] stringArray = AppUtils.loadStringArray("customRetos", "customRetos", context);
		ArrayList<String> stringList = new ArrayList<>(Arrays.asList(stringArray));

		// Each stored string needs at least three characters, with digits at the second and third
		// positions; otherwise parseInt or substring throws before the try block below is reached.
		// An empty array skips the loop.
		if(stringList.size() > 0) {
		    for(int i = 0; i < stringList.size(); i++) {
                //Type and erotic flag are encoded in the second and third characters
                int tipo = Integer.parseInt(stringList.get(i).substring(1, 2)),
				    erot = Integer.parseInt(stringList.get(i).substring(2, 3));
                // Example: an entry whose characters after the first are "41Dance (4pts)" gives
                // tipo 4, erot 1 and frase "Dance (4pts)" before the suffix removal below.
                String frase = stringList.get(i).substring(3);

                // Point suffixes and one resource string are removed from the text. If a step
                // throws, the empty catch keeps whatever was already removed and the insert still
                // runs.
                try {
                    frase = frase.replace(" (2pts)", "");
                    frase = frase.replace(" (4pts)", "");
                    frase = frase.replace(" (6pts)", "");
                    frase = frase.replace(context.getResources().getString(R.string.customretos_add030), "");
                } catch (Exception e) { }

                //Stored custom types 4 and 5 are swapped in the table
                switch(tipo) {
				    // Continuing the example, tipo 4 becomes 5, so the row is stored with Tipo 5,
				    // Erotica 1 and text "Dance". Any other tipo value passes through unchanged.
				    case 4: tipo = 5; break;
				    case 5: tipo = 4; break;
				}

                // insert binds the value as given, so the row stores exactly the string that
                // AppUtils.escapeQuotes returns.
                frase = AppUtils.escapeQuotes(frase);

                ContentValues contentValues = new ContentValues();
                contentValues.put("Frase", frase);
                contentValues.put("Tipo", tipo);
                contentValues.put("Erotica", erot);
                // Custom rows always get Lugar 0, Custom 1 and Disponible 1, whatever the stored
                // string held.
                contentValues.put("Lugar", 0);
                contentValues.put("Custom", 1);
                contentValues.put("Disponible", 1);

                db.insert("FrasesTdR", null, contentValues);
            }
		}

		//List of dice games
		db.execSQL("CREATE TABLE listaJuegosDados (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "nombre TEXT, config1 INTEGER, config2 INTEGER, config3 INTEGER, config4 INTEGER, config5 INTEGER, " +
            "instrucciones TEXT, nombreTablaJuego TEXT)");
        //Table of phrases
		db.execSQL("CREATE TABLE frasesMimica(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, frase TEXT, " +
            "custom INTEGER, activo INTEGER, vista INTEGER, ID_GRUPO INTEGER)");
        //Table of groups
		db.execSQL("CREATE TABLE gruposFrasesMimica(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
            "NombreGrupo TEXT, custom INTEGER, grupoActivo INTEGER)");
		//Phrases and categories
		insertMimicaCategories(db, getMimicaCategories());
        // These calls run in the same order as onUpgrade cases 3 to 9, so a new database gets the
        // same later tables and seed rows as one taken through every upgrade case.
        insertRetos391(db);
        insertRetos392(db);
        createRouletteTests(db);
        insertRetos394(db);
        insertMimicaCategories(db, getMimicaCategoriesExtra());

        //Table for images
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
        + "file_name TEXT, card_title TEXT, card_description TEXT, "
        + "quantity_in_game INTEGER, available INTEGER)");

        //need to reset the auto increment
        resetImageSequence(db);
        //Table for Catalog
        createGamesTable(context, db);
        //Table for Tragaperras
        createTragaperrasTable(context, db);
        // Seeded last. Unlike the other tables, frasesPatata gets only the user's saved custom
        // phrases and no built-in array.
        createPatataPhrases(context, db);
	}



    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No case has a break until the one for 9, so control falls through. An upgrade from
        // version 5 runs cases 5 through 9: it creates testsRuleta, adds the 394 challenges and
        // the extra mime groups, builds the images table, then builds games, tragaperras and
        // frasesPatata. An oldVersion outside 1 to 9 matches no case and changes nothing.
        switch (oldVersion) {
            case 1:
                db.execSQL("CREATE TABLE listaJuegosDados (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "nombre TEXT, config1 INTEGER, config2 INTEGER, config3 INTEGER, config4 INTEGER, config5 INTEGER, " +
                        "instrucciones TEXT, nombreTablaJuego TEXT)");
            case 2:
                db.execSQL("CREATE TABLE frasesMimica(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, frase TEXT, " +
                        "custom INTEGER, activo INTEGER, vista INTEGER, ID_GRUPO INTEGER)");
                db.execSQL("CREATE TABLE gruposFrasesMimica(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                        "NombreGrupo TEXT, custom INTEGER, grupoActivo INTEGER)");
                insertMimicaCategories(db, getMimicaCategories());
            case 3:
                insertRetos391(db);
            case 4:
                insertRetos392(db);
            case 5:
                createRouletteTests(db);
            case 6:
                insertRetos394(db);
            case 7:
                insertMimicaCategories(db, getMimicaCategoriesExtra());
            case 8:
                db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "file_name TEXT, card_title TEXT, card_description TEXT, "
                    + "quantity_in_game INTEGER, available INTEGER)");
                // Creates the sqlite_sequence entry for images right after the table is made, as
                // onCreate does, so getAutoIncrement finds a row for this table.
                resetImageSequence(db);
            case 9:
                createGamesTable(context, db);
                createTragaperrasTable(context, db);
                createPatataPhrases(context, db);
                break;
        }
    }



	/**
	 * Adds one FrasesTdR row per list entry, each with Disponible 1 and the given tags; an empty
	 * list inserts nothing.
	 */
	public void insertPhrases(SQLiteDatabase db, ArrayList<String> list, int Tipo, int Erotica, int Lugar, int Custom) {
		for(int i = 0; i < list.size(); i++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("Frase", list.get(i));
			contentValues.put("Tipo", Tipo);
			contentValues.put("Erotica", Erotica);
			contentValues.put("Lugar", Lugar);
			contentValues.put("Custom", Custom);
			contentValues.put("Disponible", 1);

			db.insert("FrasesTdR", null, contentValues);
		}
	}



	/**
	 * Adds six tipo 1 rows, one per face from 1 to 6, with num2 and suma set to 0 and an empty
	 * frase.
	 */
	public void insertSingleDiceRolls(SQLiteDatabase db, String tableName) {
		for(int num1 = 1; num1 <= 6; num1++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("num1", num1);
			contentValues.put("num2", 0);
			contentValues.put("suma", 0);
			contentValues.put("frase", "");
			contentValues.put("tipo", 1);

			db.insert(tableName, null, contentValues);
		}
	}



	/**
	 * Adds one tipo 2 row for each unordered pair of faces. Because num2 starts at num1, (3,5) is
	 * stored but (5,3) is not, giving 6+5+4+3+2+1 = 21 rows. suma is not put, so it stays NULL in
	 * these rows.
	 */
	public void insertDoubleDiceRolls(SQLiteDatabase db, String tableName) {
		for(int num1 = 1; num1 <= 6; num1++) {
			for(int num2 = num1; num2 <= 6; num2++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("num1", num1);
				contentValues.put("num2", num2);
				contentValues.put("frase", "");
				contentValues.put("tipo", 2);

				db.insert(tableName, null, contentValues);
			}
		}
	}



	/**
	 * Adds eleven tipo 3 rows, one for each total of two dice from 2 to 12, with both num fields
	 * set to 0.
	 */
	public void insertSumDiceRolls(SQLiteDatabase db, String tableName) {
		for(int suma = 2; suma <= 12; suma++) {
			ContentValues contentValues = new ContentValues();
			contentValues.put("num1", 0);
			contentValues.put("num2", 0);
			contentValues.put("suma", suma);
			contentValues.put("frase", "");
			contentValues.put("tipo", 3);

			db.insert(tableName, null, contentValues);
		}
	}



	/**
	 * The call order sets the ids in a new table: rows 1 to 21 are pairs, 22 to 27 are single
	 * faces and 28 to 38 are sums, 38 rows in all.
	 */
	public void insertAllDiceRolls(SQLiteDatabase db, String tableName) {
		insertDoubleDiceRolls(db, tableName);
		insertSingleDiceRolls(db, tableName);
		insertSumDiceRolls(db, tableName);
	}



	/**
	 * Registers the game in listaJuegosDados with every config value 0 and empty instructions,
	 * then creates its own roll table and fills it with all 38 roll rows. nombreTabla is formatted
	 * straight into the CREATE TABLE text. It must therefore be a valid identifier not used by
	 * another table, or execSQL throws after the listing row has already been inserted.
	 */
	public void createDiceGame(SQLiteDatabase db, String nombreJuego, String nombreTabla) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nombre", nombreJuego);
        contentValues.put("config1", 0);
        contentValues.put("config2", 0);
        contentValues.put("config3", 0);
        contentValues.put("config4", 0);
        contentValues.put("config5", 0);
        contentValues.put("nombreTablaJuego", nombreTabla);
        contentValues.put("instrucciones", "");

        db.insert("listaJuegosDados", null, contentValues);
        db.execSQL(String.format("CREATE TABLE %s (_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, num1 INTEGER, num2 INTEGER, frase TEXT, suma INTEGER, tipo INTEGER)", nombreTabla));

        insertAllDiceRolls(db, nombreTabla);
    }



    /**
     * Reads only the row with the highest _id, which is the newest game because AUTOINCREMENT ids
     * only grow; returns -1 when the listing is empty.
     */
    public int getLastDiceGameId(SQLiteDatabase db) {
        Cursor c = db.query("listaJuegosDados", new String[] { "_id" }, null, null, null, null, "_id DESC", "1");
        int id = -1;

        if(c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("_id"));
        }

        c.close();
        return id;
    }



    /**
     * Returns every row of the named table, limited to the given columns or all columns when
     * columns is null; the caller must close the cursor.
     */
    public Cursor queryTable(SQLiteDatabase db, String tableName, String[] columns) {
	    return db.query(tableName, columns, null, null, null, null, null);
    }







    //====================
    // MIMIC GAME METHODS
    //====================

    private ArrayList<PhraseGroup> getMimicaCategories() {
        // Builds the thirteen base mime groups. names and phrases are parallel lists, so entry i
        // of each must refer to the same category, or phrases land under the wrong group name.
        ArrayList<PhraseGroup> list = new ArrayList<>();

        ArrayList<String> names = new ArrayList<>();

        names.add(context.getResources().getString(R.string.mimica_00actores));
        names.add(context.getResources().getString(R.string.mimica_01peliculas));
        names.add(context.getResources().getString(R.string.mimica_02adjetivos));
        names.add(context.getResources().getString(R.string.mimica_03animales));
        names.add(context.getResources().getString(R.string.mimica_04marcas));
        names.add(context.getResources().getString(R.string.mimica_05verbos));
        names.add(context.getResources().getString(R.string.mimica_06acciones));
        names.add(context.getResources().getString(R.string.mimica_07paises));
        names.add(context.getResources().getString(R.string.mimica_08cosas));
        names.add(context.getResources().getString(R.string.mimica_09deportes));
        names.add(context.getResources().getString(R.string.mimica_10friki));
        names.add(context.getResources().getString(R.string.mimica_11dibujos));
        names.add(context.getResources().getString(R.string.mimica_12otros));

        ArrayList<String[]> phrases = new ArrayList<>();

        phrases.add(context.getResources().getStringArray(R.array.mimica_00actores));
        phrases.add(context.getResources().getStringArray(R.array.mimica_01peliculas));
        phrases.add(context.getResources().getStringArray(R.array.mimica_02adjetivos));
        phrases.add(context.getResources().getStringArray(R.array.mimica_03animales));
        phrases.add(context.getResources().getStringArray(R.array.mimica_04marcas));
        phrases.add(context.getResources().getStringArray(R.array.mimica_05verbos));
        phrases.add(context.getResources().getStringArray(R.array.mimica_06acciones));
        phrases.add(context.getResources().getStringArray(R.array.mimica_07paises));
        phrases.add(context.getResources().getStringArray(R.array.mimica_08cosas));
        phrases.add(context.getResources().getStringArray(R.array.mimica_09deportes));
        phrases.add(context.getResources().getStringArray(R.array.mimica_10friki));
        phrases.add(context.getResources().getStringArray(R.array.mimica_11dibujos));
        phrases.add(context.getResources().getStringArray(R.array.mimica_12otros));

        // The loop is bounded by the size of phrases, so names must have at least as many entries.
        for(int i = 0; i < phrases.size(); i++) {
            list.add(new PhraseGroup(names.get(i), phrases.get(i)));
        }

        return list;
    }

    /**
     * Same parallel-list pattern for five more groups, which onCreate and onUpgrade case 7 insert
     * after the base set.
     */
    private ArrayList<PhraseGroup> getMimicaCategoriesExtra() {
        ArrayList<PhraseGroup> list = new ArrayList<>();

        ArrayList<String> names = new ArrayList<>();

        names.add(context.getResources().getString(R.string.mimica_13cantantes));
        names.add(context.getResources().getString(R.string.mimica_14profesiones));
        names.add(context.getResources().getString(R.string.mimica15_simpson));
        names.add(context.getResources().getString(R.string.mimica16_juegos));
        names.add(context.getResources().getString(R.string.mimica17_apps));

        ArrayList<String[]> phrases = new ArrayList<>();

        phrases.add(context.getResources().getStringArray(R.array.mimica_13cantantes));
        phrases.add(context.getResources().getStringArray(R.array.mimica_14profesiones));
        phrases.add(context.getResources().getStringArray(R.array.mimica15_simpson));
        phrases.add(context.getResources().getStringArray(R.array.mimica16_juegos));
        phrases.add(context.getResources().getStringArray(R.array.mimica17_apps_array));

        for(int i = 0; i < phrases.size(); i++) {
            list.add(new PhraseGroup(names.get(i), phrases.get(i)));
        }

        return list;
    }

	/**
	 * Inserts each group, then its phrases tagged with the new group's row id, which
	 * MimicGroup.insert returns as a long and is cast to int here. PhraseGroup has already
	 * shuffled the phrases, so their row order differs from one install to the next.
	 */
	private void insertMimicaCategories(SQLiteDatabase db, ArrayList<PhraseGroup> list) {
        for (int i = 0; i < list.size(); i++) {
            PhraseGroup phraseGroup = list.get(i);

            String name = phraseGroup.name;
            ArrayList<String> phrases = phraseGroup.phrases;

            int GrupoID = (int) MimicGroup.insert(db, name, 0);

            for (int j = 0; j < phrases.size(); j++) {
                MimicPhrase.insert(db, phrases.get(j), GrupoID, 0, 0);
            }
        }
    }


    /**
     * Each ArrayConfig pairs an array with three options that insertPhrases uses as Tipo, Erotica
     * and Lugar; every row added here has Custom 0.
     */
    private void insertRetos391(SQLiteDatabase db) {
        ArrayList<ArrayConfig> list = new ArrayList<>();

        //FACIL, no xxx
        list.add(new ArrayConfig(context, R.array.retos_391_facil_noxxx, 0, 0, 0));
        //NORMAL, no xxx
        list.add(new ArrayConfig(context, R.array.retos_391_normal_noxxx, 1, 0, 0));
        //DIFICIL, no xxx
        list.add(new ArrayConfig(context, R.array.retos_391_dificil_noxxx, 2, 0, 0));
        //HARDCORE, no xxx
        list.add(new ArrayConfig(context, R.array.retos_391_hardcore_noxxx, 3, 0, 0));
        //DUEL, no xxx
        list.add(new ArrayConfig(context, R.array.retos_391_duelo_noxxx, 6, 0, 0));
        //COOP, no xxx
        list.add(new ArrayConfig(context, R.array.retos_391_coop_noxxx, 4, 0, 0));

        //FACIL, xxx
        list.add(new ArrayConfig(context, R.array.retos_391_facil_xxx, 0, 1, 0));
        //NORMAL, xxx
        list.add(new ArrayConfig(context, R.array.retos_391_normal_xxx, 1, 1, 0));
        //DIFICIL, xxx
        list.add(new ArrayConfig(context, R.array.retos_391_dificil_xxx, 2, 1, 0));
        //HARDCORE, xxx
        list.add(new ArrayConfig(context, R.array.retos_391_hardcore_xxx, 3, 1, 0));
        //DUEL, xxx
        list.add(new ArrayConfig(context, R.array.retos_391_duelo_xxx, 6, 1, 0));
        //COOP, xxx
        list.add(new ArrayConfig(context, R.array.retos_391_coop_xxx, 4, 1, 0));

        //SINPUNTOS, no xxx
        list.add(new ArrayConfig(context, R.array.retos_391_sinpuntos, 5, 0, 0));
        //SINPUNTOS, no xxx, home phrases
        list.add(new ArrayConfig(context, R.array.retos_391_sinpuntos_casa, 5, 0, 1));

        // All fourteen arrays are inserted in list order; for example, the
        // retos_391_sinpuntos_casa entry gives Tipo 5, Erotica 0 and Lugar 1.
        for(int i = 0; i < list.size(); i++) {
            ArrayConfig cfg = list.get(i);
            insertPhrases(db, cfg.getItems(), cfg.getOption1(), cfg.getOption2(), cfg.getOption3(), 0);
        }
    }


    /**
     * All six arrays here use Lugar 2, the same value onCreate gives the arrays ending in _bar.
     */
    private void insertRetos392(SQLiteDatabase db) {
        ArrayList<ArrayConfig> list = new ArrayList<>();

        //FACIL, no xxx, bar phrases
        list.add(new ArrayConfig(context, R.array.retos_392_facil_noxxx_bar, 0, 0, 2));
        //NORMAL, no xxx, bar phrases
        list.add(new ArrayConfig(context, R.array.retos_392_normal_noxxx_bar, 1, 0, 2));
        //DIFICIL, no xxx, bar phrases
        list.add(new ArrayConfig(context, R.array.retos_392_dificil_noxxx_bar, 2, 0, 2));
        //HARDCORE, no xxx, bar phrases
        list.add(new ArrayConfig(context, R.array.retos_392_hardcore_noxxx_bar, 3, 0, 2));
        //COOP, no xxx, bar phrases
        list.add(new ArrayConfig(context, R.array.retos_392_coop_noxxx_bar, 4, 0, 2));
        //SINPUNTOS, no xxx, bar phrases
        list.add(new ArrayConfig(context, R.array.retos_392_sinpuntos_bar, 5, 0, 2));

        for(int i = 0; i < list.size(); i++) {
            ArrayConfig cfg = list.get(i);
            insertPhrases(db, cfg.getItems(), cfg.getOption1(), cfg.getOption2(), cfg.getOption3(), 0);
        }
    }


    /**
     * Seven more built-in arrays, all with Lugar 0; only the NORMAL set is erotic. Rows go in list
     * order, not in order of Tipo.
     */
    private void insertRetos394(SQLiteDatabase db) {
	    ArrayList<ArrayConfig> list = new ArrayList<>();

        //FACIL, no xxx
        list.add(new ArrayConfig(context, R.array.retos_394_facil_noxxx, 0, 0, 0));
        //NORMAL, no xxx
        list.add(new ArrayConfig(context, R.array.retos_394_normal_noxxx, 1, 0, 0));
        //NORMAL, xxx
        list.add(new ArrayConfig(context, R.array.retos_394_normal_xxx, 1, 1, 0));
        //DIFICIL, no xxx
        list.add(new ArrayConfig(context, R.array.retos_394_dificil_noxxx, 2, 0, 0));
        //SINPUNTOS, no xxx
        list.add(new ArrayConfig(context, R.array.retos_394_sinpuntos, 5, 0, 0));
        //COOP, no xxx
        list.add(new ArrayConfig(context, R.array.retos_394_coop_noxxx, 4, 0, 0));
        //DUEL, no xxx
        list.add(new ArrayConfig(context, R.array.retos_394_duelo_noxxx, 6, 0, 0));

        for(int i = 0; i < list.size(); i++) {
            ArrayConfig cfg = list.get(i);
            insertPhrases(db, cfg.getItems(), cfg.getOption1(), cfg.getOption2(), cfg.getOption3(), 0);
        }
    }


    /**
     * Creates the roulette table and fills it from ItemTemplate.loadAll, whose outer list index
     * becomes each test's tipo. Colors are taken in turn from color_picker_colors and wrap around.
     * j counts tests across all groups, so only the first ten tests overall are active, not ten
     * per group.
     */
    private void createRouletteTests(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE testsRuleta(_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "titulo TEXT, explicacion TEXT, color INTEGER, activo INTEGER, custom INTEGER, tipo INTEGER)");

        int[] colorsArray = context.getResources().getIntArray(R.array.color_picker_colors);
        ArrayList<ArrayList<ItemTemplate>> moreInfoList = ItemTemplate.loadAll(context);

        int colis = 0,
            j = 0;

        for(int i = 0; i < moreInfoList.size(); i++) {
            ArrayList<ItemTemplate> moreInfoList2 = moreInfoList.get(i);

            for(int k = 0; k < moreInfoList2.size(); k++) {
                ItemTemplate more = moreInfoList2.get(k);

                //Set first 10 tests as active by default and the rest as inactive
                int active = 0;

                if(j < 10) { active = 1; }

                // Example with four colors and groups of sizes 3 and 4: the tests get colors
                // 0,1,2,3,0,1,2 and tipo 0,0,0,1,1,1,1, and all seven are active because j stays
                // under 10. The color array must be non-empty whenever a template exists, since
                // index 0 is read first.
                RouletteTest.insert(db, more.title, more.description, colorsArray[colis], active, 0, i);

                colis++;
                j++;
                if(colis >= colorsArray.length) { colis = 0; }
            }
        }
    }


    //========================
    //IMAGE CARD METHODS
    //========================

    private void resetImageSequence(SQLiteDatabase db) {
        // Inserts a placeholder row and deletes it at once. With AUTOINCREMENT this leaves an
        // images entry in sqlite_sequence with seq 1, so the first real image gets _id 2, and
        // getAutoIncrement returns 1 rather than -1 while the table is empty.
        ContentValues content = new ContentValues();
        content.put("file_name", "a");
        long key = db.insert("images", null, content);
        db.delete("images", "_id = " + String.valueOf(key), null);
    }



    /**
     * Returns cards for images marked available with a positive quantity_in_game. Each card is
     * rebuilt from its file through BitmapUtils and ImageCard.create, then loads its stored
     * fields. Returns null, not an empty list, when no row matches; rows whose card cannot be
     * created are skipped, so a non-null list may still be empty.
     */
    public static ArrayList<ImageCard> getAvailableImageCards(Context context, SQLiteDatabase db) {
        ArrayList<ImageCard> list = null;

        Cursor c = queryImages(db, new String[] { "file_name" }, "available = 1 AND quantity_in_game > 0");

        if(c.moveToFirst()) {
            list = new ArrayList<>();

            do {
                String fileName = c.getString(c.getColumnIndex("file_name"));
                File path = BitmapUtils.getImageFile(context, fileName);

                ImageCard card = ImageCard.create(context, path, true);
                if(card != null) {
                    card.loadFromDatabase(db);
                    list.add(card);
                }
            } while(c.moveToNext());
        }

        c.close();

        return list;
    }



    /**
     * where is a raw SQL condition with no bound arguments; null selects every row.
     */
    private static Cursor queryImages(SQLiteDatabase db, String[] cols, String where) {
	    return db.query("images", cols, where, null, null, null, null);
    }




    // ==============
    // UTIL METHODS
    // ==============

    public static int getAutoIncrement(SQLiteDatabase db, String tableName) {
        // sqlite_sequence has a row for an AUTOINCREMENT table only after its first insert. So
        // this returns -1 for such a table that was never written to, and for tables without
        // AUTOINCREMENT such as games. Otherwise it returns the largest id ever handed out, even
        // if that row was later deleted.
        int value = -1;

        String queryString = "select seq from sqlite_sequence WHERE name = ?";
        Cursor cursor = db.rawQuery(queryString, new String[] { tableName });

        if(cursor.moveToFirst()) {
            value = cursor.getInt(0);
        }

        cursor.close();

        return value;
    }







    //==================================
    //==================================
    //CATALOG METHODS
    //==================================
    //==================================

    private void createGamesTable(Context ctx, SQLiteDatabase db) {
        // _id has no AUTOINCREMENT here; ids come from the fixed ranges below, grouped by
        // hundreds, 106 games in all (17+24+9+13+18+7+8+10).
        db.execSQL("CREATE TABLE games(_id INTEGER PRIMARY KEY NOT NULL, category INTEGER, alcoholLevel INTEGER, minPlayers INTEGER, maxPlayers INTEGER, alcoholNeeded INTEGER, favorite INTEGER, erotic INTEGER)");
        insertGameRange(ctx, db, 1, 17);
        insertGameRange(ctx, db, 101, 124);
        insertGameRange(ctx, db, 201, 209);
        insertGameRange(ctx, db, 301, 313);
        insertGameRange(ctx, db, 401, 418);
        insertGameRange(ctx, db, 501, 507);
        insertGameRange(ctx, db, 601, 608);
        insertGameRange(ctx, db, 701, 710);
    }

    /**
     * Inserts every id from id to lastId inclusive, so 101 to 124 gives 24 games. Game.loadGame
     * builds each Game, and the Game writes its own row.
     */
    private void insertGameRange(Context ctx, SQLiteDatabase db, int id, int lastId) {
        for(int i = id; i <= lastId; i++) {
            Game.loadGame(ctx, i).insert(db);
        }
    }

    /**
     * selection, order and limit are raw SQL fragments passed to query, where null means none. The
     * constructor arguments follow Game's parameter order, not the table's. Always returns a list,
     * which is empty when nothing matches.
     */
    public static ArrayList<Game> queryGames(SQLiteDatabase db, String selection, String order, String limit) {
	    ArrayList<Game> list = new ArrayList<>();
        Cursor c = db.query("games", gameColumns, selection, null, null, null, order, limit);

        if(c.moveToFirst()) {
            do {
                list.add(new Game(
                    c.getInt(c.getColumnIndex("_id")),
                    c.getInt(c.getColumnIndex("category")),
                    c.getInt(c.getColumnIndex("alcoholLevel")),
                    c.getInt(c.getColumnIndex("minPlayers")),
                    c.getInt(c.getColumnIndex("maxPlayers")),
                    c.getInt(c.getColumnIndex("alcoholNeeded")),
                    c.getInt(c.getColumnIndex("erotic")),
                    c.getInt(c.getColumnIndex("favorite"))
                ));

            } while(c.moveToNext());
        }

        c.close();

        return list;
    }

    /**
     * Wraps each Game in a CustomGame, keeping the input order; an empty input gives an empty
     * list.
     */
    public static ArrayList<CustomGame> wrapGames(Context ctx, ArrayList<Game> listInput) {
        ArrayList<CustomGame> listOutput = new ArrayList<>();

        for(Game game : listInput) {
            listOutput.add(new CustomGame(ctx, game));
        }

        return listOutput;
    }

    /**
     * Queries and wraps in one call, with the same raw selection, order and limit as queryGames.
     */
    public static ArrayList<CustomGame> loadGames(Context ctx, SQLiteDatabase db, String selection, String order, String limit) {
	    return wrapGames(ctx, queryGames(db, selection, order, limit));
    }

    // ==============
    //TRAGAPERRAS METHODS
    // ==============

    public void createTragaperrasTable(Context ctx, SQLiteDatabase db) {
        // Slot table where type is 0 for entries from tragaperras_acciones and 1 for those from
        // tragaperras_partes, as insertSlotData sets them.
        db.execSQL("CREATE TABLE tragaperras(_id INTEGER PRIMARY KEY NOT NULL, type INTEGER, test TEXT, original INTEGER, checked INTEGER)");
        insertSlotData(ctx, db);
    }

    /**
     * Adds every tragaperras_acciones entry with type 0, then every tragaperras_partes entry with
     * type 1, through SlotItem.create.
     */
    public static void insertSlotData(Context ctx, SQLiteDatabase db) {
        String[] acciones = ctx.getResources().getStringArray(R.array.tragaperras_acciones),
                 partes = ctx.getResources().getStringArray(R.array.tragaperras_partes);

        for(int i = 0; i < acciones.length; i++) {
            SlotItem.create(db, acciones[i], 0);
        }

        for(int i = 0; i < partes.length; i++) {
            SlotItem.create(db, partes[i], 1);
        }
        // The UPDATE has no WHERE, so it sets original = 1 on every row in the table, including
        // any rows already there when this runs.
        db.execSQL("UPDATE tragaperras SET original = 1");
    }

    //PHRASE POTATO METHODS
    public static void createPatataPhrases(Context ctx, SQLiteDatabase db) {
        // The table holds only custom phrases from the customPatata preferences: customPatata_size
        // gives the count, and customPatata_0, customPatata_1 and so on hold the texts. A missing
        // text key yields a null test value, and a size of 0 leaves the table empty.
        db.execSQL("CREATE TABLE frasesPatata(_id INTEGER PRIMARY KEY NOT NULL, test TEXT)");

        SharedPreferences prefs = ctx.getSharedPreferences("customPatata", Context.MODE_PRIVATE);
        int size = prefs.getInt("customPatata_size", 0);
        String[] array = new String[size];

        for(int i = 0; i < size; i++) {
            array[i] = prefs.getString("customPatata_" + i, null);
        }

        for(int i = 0; i < array.length; i++) {
            ContentValues cv = new ContentValues();
            cv.put("test", array[i]);
            db.insert("frasesPatata", null, cv);
        }
    }

    /**
     * Reads every row into a PhraseRecord of id and text, in the order the query returns them;
     * returns an empty list when the table is empty.
     */
    public static ArrayList<PhraseRecord> getPatataPhrases(SQLiteDatabase db) {
        ArrayList<PhraseRecord> list = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT * FROM frasesPatata", null);

        if (c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("_id"));
                String frase = c.getString(c.getColumnIndex("test"));

                list.add(new PhraseRecord(id, frase));
            } while (c.moveToNext());
        }

        c.close();

        return list;
    }

    /**
     * Holds one mime group's name and a shuffled copy of its phrases; the input array keeps its
     * original order because the list is copied before Collections.shuffle runs.
     */
    private class PhraseGroup {
        private String name;
        private ArrayList<String> phrases;

        public PhraseGroup(String name, String[] input) {
            this.name = name;
            ArrayList<String> list = new ArrayList<>(Arrays.asList(input));
            Collections.shuffle(list);
            phrases = list;
        }
    }
}
