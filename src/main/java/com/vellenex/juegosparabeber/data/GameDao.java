/*
 * Works on the shared writable SQLite database from GameDatabase across three kinds of table.
 * FrasesTdR holds phrases, which can be filtered, counted, inserted, updated and deleted. Per-game
 * dice tables are named by the caller. listaJuegosDados holds each game's name, config1 to config5
 * flags and instructions, keyed by nombreTablaJuego or _id. buildSummary composes text from
 * buildDiceText, buildConfigText (which reads getGameConfig) and getGameInstructions. Methods that
 * return a Cursor leave it open for the caller; methods that return values close their own
 * cursors.
 */
package com.vellenex.juegosparabeber.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellenex.juegosparabeber.R;

import java.util.ArrayList;
import java.util.List;

public class GameDao {

    private GameDatabase helper;
    private SQLiteDatabase db;

    /**
     * Projections used by queryFiltered, queryTable and queryGames, in that order.
     */
    public static final String[] phraseColumns = { "_id", "Frase", "Tipo", "Lugar",
            "Erotica", "Disponible", "Custom" };
    public static final String[] diceColumns = { "_id", "num1", "num2", "suma", "frase", "tipo" };
    public static final String[] gameColumns = { "_id", "nombre", "config1", "nombreTablaJuego" };

    public GameDao(Context context) {
        helper = GameDatabase.getInstance(context);
        // Opened once here and reused by every method of this instance.
        db = helper.getWritableDatabase();
    }

    // Returns the filtered phrase cursor (filters are <0 to ignore that filter)
    public Cursor queryFiltered(int type, int erotica, int available, int custom, int order) {
        // Only order 0 sorts, by Tipo then Erotica. Any other value leaves sort null, so rows come
        // back in no defined order.
        String sort = null;
        switch (order) {
            case 0:
                sort = "Tipo, Erotica";
                break;
        }

        // Each non-negative filter becomes an equality clause. For example, type 2 and available 1
        // give "Tipo = 2" and "Disponible = 1".
        List<String> constraints = new ArrayList<String>();
        if (type >= 0) constraints.add("Tipo = " + String.valueOf(type));
        if (erotica >= 0) constraints.add("Erotica = " + String.valueOf(erotica));
        if (available >= 0) constraints.add("Disponible = " + String.valueOf(available));
        if (custom >= 0) constraints.add("Custom = " + String.valueOf(custom));

        StringBuilder filter = new StringBuilder("");
        for (int i = 0; i < constraints.size(); i++) {
            filter.append(constraints.get(i));
            // Inserts AND between clauses but not after the last one, so the example above gives
            // "Tipo = 2 AND Disponible = 1".
            if (constraints.size() > 1 && i < constraints.size() - 1) {
                filter.append(" AND ");
            }
        }

        String selection = filter.toString();
        // When every filter is negative the string is empty, and a null selection returns all
        // rows.
        if (selection.equals("")) selection = null;

        Cursor result = db.query("FrasesTdR", phraseColumns, selection, null, null, null, sort);
        return result;
    }

    // Returns the phrase count matching the filters (filters are <0 to ignore that filter)
    public int countFiltered(int type, int erotica, int available, int custom) {
        // Builds the same clause as queryFiltered; keep the two in step so counts match the rows
        // that queryFiltered lists.
        List<String> constraints = new ArrayList<String>();
        if (type >= 0) constraints.add("Tipo = " + String.valueOf(type));
        if (erotica >= 0) constraints.add("Erotica = " + String.valueOf(erotica));
        if (available >= 0) constraints.add("Disponible = " + String.valueOf(available));
        if (custom >= 0) constraints.add("Custom = " + String.valueOf(custom));

        StringBuilder filter = new StringBuilder("");
        for (int i = 0; i < constraints.size(); i++) {
            filter.append(constraints.get(i));
            if (constraints.size() > 1 && i < constraints.size() - 1) {
                filter.append(" AND ");
            }
        }

        String selection = filter.toString();
        if (selection.equals("")) selection = null;

        // Only _id is fetched because just the row count is needed.
        Cursor result = db.query("FrasesTdR", new String[] { "_id" },
                selection, null, null, null, null);
        int count = result.getCount();
        result.close();
        return count;
    }

    /**
     * Sets Disponible on the row with this _id; an unknown id changes nothing and raises no error.
     */
    public void updateAvailable(int uid, int newValue) {
        ContentValues cv = new ContentValues();
        cv.put("Disponible", newValue);
        db.update("FrasesTdR", cv, "_id = " + String.valueOf(uid), null);
    }

    /**
     * New rows get Custom 1, Disponible 1 and Lugar 0, so the Custom filter can pick them out.
     * Returns the new row id, or -1 if the insert fails.
     */
    public long insertPhrase(String phrase, int type, int erotica) {
        ContentValues cv = new ContentValues();
        cv.put("Frase", phrase);
        cv.put("Tipo", type);
        cv.put("Erotica", erotica);
        cv.put("Lugar", 0);
        cv.put("Custom", 1);
        cv.put("Disponible", 1);

        return db.insert("FrasesTdR", null, cv);
    }

    /**
     * The id is narrowed to int before being bound as the argument. Returns the number of rows
     * removed.
     */
    public long deletePhrase(long phraseID) {
        return db.delete("FrasesTdR", "_id = ?",
                new String[] { String.valueOf((int)phraseID) });
    }

    /**
     * Changes only Frase, Tipo and Erotica; Disponible, Custom and Lugar keep their stored values.
     */
    public void updatePhrase(long id, String text, int type, int erotica) {
        ContentValues cv = new ContentValues();
        cv.put("Frase", text);
        cv.put("Tipo", type);
        cv.put("Erotica", erotica);
        db.update("FrasesTdR", cv, "_id = " + String.valueOf((int)id), null);
    }

    /**
     * Maps a phrase type to a label placed after a newline or a space. For example, type 1 with
     * newline false gives " (4pts)". Type 3 uses a string resource, and type 5 or any unlisted
     * value gives "".
     */
    public String getPointsSuffix(Context context, int type, boolean newline) {
        String result = "";
        String delim = "";

        if (newline) {
            delim = "\n";
        } else {
            delim = " ";
        }

        switch (type) {
            case 0:
                result += delim + "(2pts)";
                break;
            case 1:
                result += delim + "(4pts)";
                break;
            case 2:
                result += delim + "(6pts)";
                break;
            case 3:
                result += delim + context.getResources().getString(R.string.customretos_add030);
                break;
            case 4:
                result += delim + "(9pts)";
                break;
            case 6:
                result += delim + "(+/-3pts)";
                break;
        }

        return result;
    }

    // Returns the phrase's data matching the given ID
    public Cursor getPhraseById(long phraseID) {
        // All columns are returned; the cursor is empty when no row has this id.
        return db.query("FrasesTdR", null, "_id = " + String.valueOf(phraseID), null, null, null, null);
    }

    // Runs a simple query on the phrase table and closes the cursor right away
    public void checkDatabase() {
        // Runs a real query for Disponible = 1 sorted by order 0, so a missing table or column
        // shows up here as an exception.
        Cursor c = queryFiltered(-1, -1, 1, -1, 0);
        c.close();
    }

    // Queries for all phrases on a given table and returns the cursor ("-1" as type to ignore it)
    public Cursor queryTable(String type, String table, String sort) {
        String filter;
        // The text "-1" drops the tipo filter. Any other text is placed into the clause unchanged,
        // so it must be number text such as "2".
        if (type.equals("-1")) {
            filter = null;
        } else {
            filter = "tipo = " + type;
        }

        return db.query(table, diceColumns, filter, null, null, null, sort);
    }

    /**
     * Writes the lowercase frase column of a caller-named dice table, not FrasesTdR.
     */
    public void updatePhraseText(String text, long phraseID, String table) {
        ContentValues cv = new ContentValues();
        cv.put("frase", text);
        db.update(table, cv, "_id = " + String.valueOf((int)phraseID), null);
    }

    /**
     * Returns null when no row has this id.
     */
    public String getPhraseText(long phraseID, String table) {
        Cursor c = db.query(table, new String[] { "frase" },
                "_id = " + String.valueOf((int)phraseID), null, null, null, null);

        String result = null;
        if (c.moveToFirst()) {
            result = c.getString(c.getColumnIndex("frase"));
        }
        c.close();
        return result;
    }

    public Cursor queryGames() {
        return db.query("listaJuegosDados", gameColumns, null, null, null, null, null);
    }

    /**
     * Returns "" when no game has this id.
     */
    public String getGameName(int gameID) {
        String result = "";

        Cursor c = db.query("listaJuegosDados", new String[] { "nombre" },
                "_id = " + gameID, null, null, null, null);
        if (c.moveToFirst()) {
            result = c.getString(c.getColumnIndex("nombre"));
        }
        c.close();

        return result;
    }

    /**
     * Returns config1 to config5 in that order, or an empty list when no game matches, so callers
     * that index it must check its size. LIKE with a plain name acts as an equality test, ignoring
     * case for ASCII letters, unless the name holds % or _.
     */
    public ArrayList<Integer> getGameConfig(String table) {
        ArrayList<Integer> config = new ArrayList<Integer>();
        // The projection must include config1 to config5 for the reads below to find those
        // columns.
        Cursor configCursor = db.query("listaJuegosDados", GameDatabase.diceConfigColumns,
                "nombreTablaJuego LIKE ?", new String[] { table }, null, null, null);

        if (configCursor.moveToFirst()) {
            config.add(configCursor.getInt(configCursor.getColumnIndex("config1")));
            config.add(configCursor.getInt(configCursor.getColumnIndex("config2")));
            config.add(configCursor.getInt(configCursor.getColumnIndex("config3")));
            config.add(configCursor.getInt(configCursor.getColumnIndex("config4")));
            config.add(configCursor.getInt(configCursor.getColumnIndex("config5")));
        }
        configCursor.close();

        return config;
    }

    /**
     * Indexes 0 to 4 go to config1 to config5. A list shorter than five throws
     * IndexOutOfBoundsException before anything is written. This update matches with =, so a name
     * that differs only in case, which LIKE accepted when reading, updates nothing.
     */
    public void updateGameConfig(String table, ArrayList<Integer> data) {
        ContentValues cv = new ContentValues();
        cv.put("config1", data.get(0));
        cv.put("config2", data.get(1));
        cv.put("config3", data.get(2));
        cv.put("config4", data.get(3));
        cv.put("config5", data.get(4));
        db.update("listaJuegosDados", cv, "nombreTablaJuego = ?", new String[] { table });
    }

    /**
     * Gives "" when no game matches, but null when the column holds null; buildSummary checks for
     * both.
     */
    public String getGameInstructions(String table) {
        String result = "";
        Cursor instructionsCursor = db.query("listaJuegosDados",
                new String[] { "instrucciones" }, "nombreTablaJuego LIKE ?",
                new String[] { table }, null, null, null);
        if (instructionsCursor.moveToFirst()) {
            result = instructionsCursor.getString(instructionsCursor.getColumnIndex("instrucciones"));
        }
        instructionsCursor.close();
        return result;
    }

    public void updateGameInstructions(String table, String text) {
        ContentValues cv = new ContentValues();
        cv.put("instrucciones", text);
        db.update("listaJuegosDados", cv, "nombreTablaJuego = ?", new String[] { table });
    }

    /**
     * Writes one dash-prefixed line per option, and only when at least one of the five values is
     * 1. config4 = 0 selects two_dice; any other value selects one_die. For example, [0,1,0,0,1]
     * gives the two_dice, sum_no_ind and hide_result lines.
     */
    public String buildConfigText(Context context, String table) {
        ArrayList<Integer> config = getGameConfig(table);
        StringBuilder summary = new StringBuilder("");

        // An unknown table yields an empty list, which fails this test, so the get calls below are
        // never reached for it.
        if (config.contains(1)) {
            summary.append("-"
                    + context.getResources().getString(
                    config.get(3) == 0 ? R.string.two_dice : R.string.one_die));
            summary.append("\n");
            if ((config.get(0)).intValue() == 1) {
                summary.append("-" + context.getResources().getString(R.string.comb_no_ind));
                summary.append("\n");
            }
            if ((config.get(1)).intValue() == 1) {
                summary.append("-" + context.getResources().getString(R.string.sum_no_ind));
                summary.append("\n");
            }
            if ((config.get(2)).intValue() == 1) {
                summary.append("-" +
                        context.getResources().getString(R.string.two_ind_one_result));
                summary.append("\n");
            }
            if ((config.get(4)).intValue() == 1) {
                summary.append("-" + context.getResources().getString(R.string.hide_result));
                // The hide_result line is followed by a blank line, unlike the others.
                summary.append("\n\n");
            }

        }

        return summary.toString();
    }

    /**
     * Lists each row whose text is non-empty, with a prefix chosen by tipo. Tipo 1 shows num1,
     * tipo 2 shows num1 and num2 joined by the y string, tipo 3 formats suma through suma_x, and
     * other tipos get no prefix. For example, tipo 2 with 3 and 5 gives "-3 y 5: text".
     */
    public String buildDiceText(Context context, String table) {
        StringBuilder summary = new StringBuilder("");

        // The sort name "TIPO" matches the tipo column because SQLite column names ignore case.
        Cursor phraseCursor = queryTable("-1", table, "TIPO");
        // Rows come sorted by TIPO. The cursor is closed once all rows are read.
        if (phraseCursor.moveToFirst()) {
            do {
                String text = phraseCursor.getString(phraseCursor.getColumnIndex("frase"));
                // Rows with null or empty text are skipped entirely.
                if (text != null && text.length() != 0) {
                    int type = phraseCursor.getInt(phraseCursor.getColumnIndex("tipo"));
                    int dice1 = phraseCursor.getInt(phraseCursor.getColumnIndex("num1"));
                    int dice2 = phraseCursor.getInt(phraseCursor.getColumnIndex("num2"));
                    int sum = phraseCursor.getInt(phraseCursor.getColumnIndex("suma"));

                    String formattedText = "";
                    switch (type) {
                        case 1:
                            formattedText = "-" + String.valueOf(dice1) + ": ";
                            break;
                        case 2:
                            formattedText = "-" + String.valueOf(dice1)
                                    + " "
                                    + context.getResources().getString(R.string.y)
                                    + " " + String.valueOf(dice2) + ": ";
                            break;
                        case 3:
                            formattedText = "-"
                                    + String.format(
                                    context.getResources().getString(R.string.suma_x),
                                    String.valueOf(sum)) + " ";
                            break;
                    }
                    summary.append(formattedText + text + "\n");

                }
            } while (phraseCursor.moveToNext());
        }
        phraseCursor.close();

        return summary.toString();
    }

    /**
     * Codes in toInclude pick the sections: 2 for dice, 1 for config, 0 for notes. The output
     * order is always dice, config, notes, whatever the list order. The dice heading is written
     * even when buildDiceText is empty, while the other headings need content.
     */
    public String buildSummary(Context context, String table, ArrayList<Integer> toInclude) {
        StringBuilder summary = new StringBuilder("");

        if (toInclude.contains(2)) {
            summary.append(context.getResources().getString(R.string.dados) + "\n");
            summary.append(buildDiceText(context, table) + "\n");
        }

        // buildConfigText runs twice, once to test for content and once to append it, which reads
        // the database twice.
        if (toInclude.contains(1) && buildConfigText(context, table).length() > 0) {
            summary.append(context.getResources().getString(R.string.configuracion) + "\n");
            summary.append(buildConfigText(context, table));
        }

        if (toInclude.contains(0)) {
            String instructions = getGameInstructions(table);
            if (instructions != null && instructions.length() > 0) {
                summary.append(context.getResources().getString(R.string.notas) + "\n");
                summary.append(instructions);
            }
        }

        return summary.toString();
    }

    /**
     * Matches on _id, unlike the config and instructions updates, which match on nombreTablaJuego.
     */
    public void updateGameName(String name, long id) {
        ContentValues cv = new ContentValues();
        cv.put("nombre", name);
        db.update("listaJuegosDados", cv, "_id = " + String.valueOf(id), null);
    }

}
