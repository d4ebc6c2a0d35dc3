/*
 * Holds one row of testsRuleta in memory and maps it to and from the table. insert, loadByActive
 * and loadByActiveAndType write or read rows, the two loaders through queryTests. toggleEnabled
 * and updateColor change the field and the row together. The setters, markCustom and markDeleted
 * change only memory until update writes every column back by id. Constructors chain, so the
 * seven-argument form sets every field and turns 0/1 integers into booleans.
 */
package com.vellenex.juegosparabeber.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * A roulette test row: id, title, explanation, color, enabled flag, custom flag
 * and type.
 */
public class RouletteTest {
    private int id;
    private String title;
    private String explanation;
    private int color;
    private boolean enabled;
    private boolean custom;
    private int type;

    /**
     * custom stays false and type stays 0 unless a longer constructor sets them.
     */
    public RouletteTest(int id, String title, String explanation, int color, boolean enabled) {
        this.id = id;
        this.title = title;
        this.explanation = explanation;
        this.color = color;
        this.enabled = enabled;
    }

    /**
     * Only 1 means enabled; 0, 2 or -1 all mean disabled.
     */
    public RouletteTest(int id, String title, String explanation, int color, int enabled) {
        this(id, title, explanation, color, false);
        this.enabled = enabled == 1;
    }

    public RouletteTest(int id, String title, String explanation, int color,
                        int enabled, int custom, int type) {
        this(id, title, explanation, color, enabled);
        this.custom = custom == 1;
        this.type = type;
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getExplanation() { return explanation; }
    public void setExplanation(String explanation) { this.explanation = explanation; }
    public int getColor() { return color; }
    public void setColor(int color) { this.color = color; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public static long insert(SQLiteDatabase db, String titulo, String explicacion,
                              int color, int activo, int custom, int tipo) {
        ContentValues cv = new ContentValues();
        cv.put("titulo", titulo);
        cv.put("explicacion", explicacion);
        cv.put("color", color);
        cv.put("activo", activo);
        cv.put("custom", custom);
        cv.put("tipo", tipo);
        return db.insert("testsRuleta", null, cv);
    }

    /**
     * activo 0 or 1 filters the rows; any other value leaves selection null and loads every test.
     */
    public static ArrayList<RouletteTest> loadByActive(SQLiteDatabase db, int activo) {
        String selection = null;
        if (activo == 0 || activo == 1) {
            selection = "activo = " + String.valueOf(activo);
        }
        return queryTests(db, selection);
    }

    /**
     * tipo is always filtered. For example, activo 1 with tipo 2 gives "activo = 1 AND tipo = 2",
     * and activo -1 gives "tipo = 2".
     */
    public static ArrayList<RouletteTest> loadByActiveAndType(SQLiteDatabase db, int activo, int tipo) {
        String selection = "";
        if (activo == 0 || activo == 1) {
            selection += "activo = " + String.valueOf(activo) + " AND ";
        }
        selection += "tipo = " + String.valueOf(tipo);
        return queryTests(db, selection);
    }

    private static ArrayList<RouletteTest> queryTests(SQLiteDatabase db, String selection) {
        ArrayList<RouletteTest> result = new ArrayList<>();
        // The projection from GameDatabase.rouletteTestColumns must include the seven columns read
        // below.
        Cursor c = db.query("testsRuleta", GameDatabase.rouletteTestColumns,
                selection, null, null, null, null);
        if (c.moveToFirst()) {
            do {
                result.add(new RouletteTest(c.getInt(c.getColumnIndex("_id")),
                        c.getString(c.getColumnIndex("titulo")),
                        c.getString(c.getColumnIndex("explicacion")),
                        c.getInt(c.getColumnIndex("color")),
                        c.getInt(c.getColumnIndex("activo")),
                        c.getInt(c.getColumnIndex("custom")),
                        c.getInt(c.getColumnIndex("tipo"))));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    public int toggleEnabled(SQLiteDatabase db) {
        // Invert the local state first, then store it
        enabled = !enabled;
        ContentValues cv = new ContentValues();
        // Stores the state after the flip: 1 when the test is now enabled. The field stays flipped
        // even if no row matches.
        cv.put("activo", !enabled ? 0 : 1);
        return db.update("testsRuleta", cv, "_id = " + String.valueOf(id), null);
    }

    public int updateColor(SQLiteDatabase db, int color) {
        this.color = color;
        ContentValues cv = new ContentValues();
        cv.put("color", color);
        return db.update("testsRuleta", cv, "_id = " + String.valueOf(id), null);
    }

    // Updates the whole test, activo included
    public int update(SQLiteDatabase db) {
        // Overwrites six columns from the fields, so changes from the setters, markCustom and
        // markDeleted reach the table here.
        ContentValues cv = new ContentValues();
        cv.put("activo", !enabled ? 0 : 1);
        cv.put("color", color);
        cv.put("explicacion", explanation);
        cv.put("titulo", title);
        cv.put("tipo", type);
        cv.put("custom", !custom ? 0 : 1);
        return db.update("testsRuleta", cv, "_id = " + id, null);
    }

    // Deletes only when at least 2 active tests remain
    public int deleteIfAllowed(SQLiteDatabase db) {
        // Takes this test out of the active count when it is enabled. With 3 active and this one
        // enabled, 3 - 1 = 2, so the row is deleted. With 2 active, 2 - 1 = 1, so nothing is
        // deleted and 0 is returned. If this test is disabled and 2 are active, the row is
        // deleted.
        int toSubstract = enabled ? 1 : 0;
        if (countActive(db) - toSubstract >= 2) {
            return db.delete("testsRuleta", "_id = " + String.valueOf(id), null);
        }
        return 0;
    }

    public static int countActive(SQLiteDatabase db) {
        // Only the count is used, so the single column fetched does not matter.
        Cursor c = db.query("testsRuleta", new String[] { "activo" }, "activo = 1", null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    public void markCustom() {
        // Changes memory only; update writes custom = 1 to the row.
        this.custom = true;
    }

    // A deleted test stays in the table as inactive once it is saved with update
    public void markDeleted() {
        this.enabled = false;
    }
}
