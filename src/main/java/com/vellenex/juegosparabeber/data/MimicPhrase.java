/*
 * Mirrors a row of frasesMimica and extends NamedEntry, whose id, text and value hold the row id,
 * the phrase and the group id. Static methods load a group's phrases, insert rows and count them.
 * Instance methods update or delete the row matching getId. queryActive selects active phrases
 * whose group is also active, reusing MimicGroup's id list and placeholder builder.
 */
package com.vellenex.juegosparabeber.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MimicPhrase extends NamedEntry {
    private boolean custom = false;
    private int seen = -1;
    private boolean active = true;

    /**
     * groupUID is passed to NamedEntry as its value.
     */
    public MimicPhrase(int id, String text, boolean custom, int seen, int groupUID, boolean active) {
        super(id, text, groupUID);
        this.custom = custom;
        this.seen = seen;
        this.active = active;
    }

    public boolean isCustom() { return custom; }
    public int getSeen() { return seen; }
    public boolean isActive() { return active; }
    public void setActive(boolean active) { this.active = active; }

    public static ArrayList<MimicPhrase> findByGroup(SQLiteDatabase db, int groupUID) {
        ArrayList<MimicPhrase> result = new ArrayList<>();
        Cursor c = db.query("frasesMimica",
                new String[]{"_id", "frase", "ID_GRUPO", "custom", "vista", "activo"},
                "ID_GRUPO = " + groupUID, null, null, null, null);
        // custom and activo become true only when equal to 1; vista is kept as its raw integer.
        if (c.moveToFirst()) {
            do {
                result.add(new MimicPhrase(c.getInt(c.getColumnIndex("_id")),
                        c.getString(c.getColumnIndex("frase")),
                        c.getInt(c.getColumnIndex("custom")) == 1,
                        c.getInt(c.getColumnIndex("vista")),
                        groupUID,
                        c.getInt(c.getColumnIndex("activo")) == 1));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Writes only the row; the active field changes separately through setActive.
     */
    public int updateActive(SQLiteDatabase db, boolean active) {
        ContentValues cv = new ContentValues();
        cv.put("activo", active);
        return db.update("frasesMimica", cv, "_id = " + getId(), null);
    }

    public int updateText(SQLiteDatabase db, String text) {
        ContentValues cv = new ContentValues();
        cv.put("frase", text);
        return db.update("frasesMimica", cv, "_id = " + getId(), null);
    }

    public int delete(SQLiteDatabase db) {
        return db.delete("frasesMimica", "_id = " + getId(), null);
    }

    /**
     * New phrases start with activo 1. Returns the new row id, or -1 on failure.
     */
    public static long insert(SQLiteDatabase db, String text, int groupUID, int custom, int seen) {
        ContentValues cv = new ContentValues();
        cv.put("frase", text);
        cv.put("ID_GRUPO", groupUID);
        cv.put("activo", 1);
        cv.put("custom", custom);
        cv.put("vista", seen);
        return db.insert("frasesMimica", null, cv);
    }

    public static int countPhrases(SQLiteDatabase db, int groupUID, int activeStatus) {
        // With both filters dropped the selection is empty, which the query treats as no WHERE
        // clause, so every phrase is counted.
        String selection = buildFilter(groupUID, activeStatus);
        Cursor c = db.query("frasesMimica", new String[]{"_id"}, selection, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    /**
     * A groupUID of 0 or below drops the group clause, and an activeStatus other than 0 or 1 drops
     * the activo clause. For example, (4, 1) gives "ID_GRUPO = 4 AND activo = 1", and (0, 1) gives
     * "activo = 1".
     */
    private static String buildFilter(int groupUID, int activeStatus) {
        String filter = "";
        if (groupUID > 0) filter = "ID_GRUPO = " + groupUID;
        String active = "";
        if (activeStatus == 0 || activeStatus == 1) active = "activo = " + activeStatus;
        if (filter.length() > 0 && active.length() > 0) filter += " AND ";
        filter += active;
        return filter;
    }

    public static Cursor queryActive(SQLiteDatabase db) {
        // getActiveIds runs twice, once for the placeholder count and once for the bound
        // arguments. With no active group the clause is "ID_GRUPO IN ()", which SQLite accepts and
        // which matches no rows.
        String selection = "ID_GRUPO IN " + MimicGroup.placeholders(MimicGroup.getActiveIds(db))
                + " AND activo = 1";
        return db.query("frasesMimica", GameDatabase.mimicaPhraseColumns,
                selection, MimicGroup.getActiveIds(db), null, null, null);
    }

    /**
     * Counts the same rows that queryActive returns.
     */
    public static int countActive(SQLiteDatabase db) {
        Cursor c = queryActive(db);
        int count = c.getCount();
        c.close();
        return count;
    }
}
