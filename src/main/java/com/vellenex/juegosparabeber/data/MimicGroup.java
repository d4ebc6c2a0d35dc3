/*
 * Mirrors a row of gruposFrasesMimica (id, name, active and custom flags) and holds that table's
 * SQL. Instance methods update or delete the row with their own id, leaving the in-memory fields
 * to the setters. Static helpers insert rows, load every group, read one group's flag or name, and
 * list the active ids. getActiveIds and placeholders together build an "IN (?, ...)" clause whose
 * bound arguments are those ids, as MimicPhrase.queryActive uses it.
 */
package com.vellenex.juegosparabeber.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

public class MimicGroup {
    private int id = 0;
    private String name = "";
    private boolean active = false;
    private boolean custom = false;
    private ArrayList<String> phraseList = new ArrayList<>();

    public MimicGroup(int id, String name, boolean active, boolean custom) {
        this.id = id;
        this.name = name;
        this.active = active;
        this.custom = custom;
    }

    public String getName() { return name; }
    public void setActive(boolean active) { this.active = active; }
    public boolean isActive() { return active; }
    public int getId() { return id; }
    public boolean isCustom() { return custom; }

    /**
     * Writes only the row; the active field changes separately through setActive. SQLite stores
     * the boolean as 1 or 0, which the == 1 reads below expect.
     */
    public int updateActive(SQLiteDatabase db, boolean active) {
        ContentValues cv = new ContentValues();
        cv.put("grupoActivo", active);
        return db.update("gruposFrasesMimica", cv, "_id = " + id, null);
    }

    /**
     * Removes the group row, then every frasesMimica row whose ID_GRUPO is this id, so no phrases
     * stay under a missing group.
     */
    public void delete(SQLiteDatabase db) {
        db.delete("gruposFrasesMimica", "_id = " + id, null);
        db.delete("frasesMimica", "ID_GRUPO = " + id, null);
    }

    public int updateName(SQLiteDatabase db, String name) {
        ContentValues cv = new ContentValues();
        cv.put("NombreGrupo", name);
        return db.update("gruposFrasesMimica", cv, "_id = " + id, null);
    }

    /**
     * New groups start with grupoActivo 1. Returns the new row id, or -1 on failure.
     */
    public static long insert(SQLiteDatabase db, String name, int custom) {
        ContentValues cv = new ContentValues();
        cv.put("NombreGrupo", name);
        cv.put("grupoActivo", 1);
        cv.put("custom", custom);
        return db.insert("gruposFrasesMimica", null, cv);
    }

    /**
     * Rows come through GameDatabase.queryTable; grupoActivo and custom become true only when
     * equal to 1.
     */
    public static ArrayList<MimicGroup> loadAll(GameDatabase gdb) {
        ArrayList<MimicGroup> result = new ArrayList<>();
        String[] gruposColumns = { "_id", "NombreGrupo", "grupoActivo", "custom" };
        Cursor c = gdb.queryTable(gdb.getWritableDatabase(), "gruposFrasesMimica", gruposColumns);
        if (c.moveToFirst()) {
            do {
                result.add(new MimicGroup(c.getInt(c.getColumnIndex("_id")),
                        c.getString(c.getColumnIndex("NombreGrupo")),
                        c.getInt(c.getColumnIndex("grupoActivo")) == 1,
                        c.getInt(c.getColumnIndex("custom")) == 1));
            } while (c.moveToNext());
        }
        c.close();
        return result;
    }

    /**
     * Returns false both when the flag is not 1 and when no group has this id.
     */
    public static boolean isGroupActive(SQLiteDatabase db, int id) {
        boolean result = false;
        Cursor c = db.query("gruposFrasesMimica", new String[] { "grupoActivo" },
                "_id = " + id, null, null, null, null);
        if (c.moveToFirst()) {
            result = c.getInt(c.getColumnIndex("grupoActivo")) == 1;
        }
        c.close();
        return result;
    }

    /**
     * Returns "" when no group has this id.
     */
    public static String getGroupName(SQLiteDatabase db, int id) {
        String result = "";
        Cursor c = db.query("gruposFrasesMimica", new String[] { "NombreGrupo" },
                "_id = " + id, null, null, null, null);
        if (c.moveToFirst()) {
            result = c.getString(c.getColumnIndex("NombreGrupo"));
        }
        c.close();
        return result;
    }

    public static String[] getActiveIds(SQLiteDatabase db) {
        Cursor c = db.query("gruposFrasesMimica", new String[]{"_id"}, "grupoActivo = 1",
                null, null, null, null);
        // The array is sized from the row count and filled in cursor order; it is empty when no
        // group is active.
        String[] ids = new String[c.getCount()];
        if (c.moveToFirst()) {
            int i = 0;
            do {
                ids[i] = String.valueOf(c.getInt(c.getColumnIndex("_id")));
                i++;
            } while (c.moveToNext());
        }
        c.close();
        return ids;
    }

    /**
     * Writes one "?" per id. For example, 3 ids give "(?, ?, ?)" and an empty array gives "()".
     */
    public static String placeholders(String[] ids) {
        StringBuilder builder = new StringBuilder("(");
        if (ids.length == 0) builder.append(")");
        for (int i = 0; i < ids.length; i++) {
            if (i == ids.length - 1) {
                builder.append("?)");
            } else {
                builder.append("?, ");
            }
        }
        return builder.toString();
    }
}
