/*
 * A slot-machine challenge that maps to one row of the "tragaperras" table. Each row holds the
 * text, the type, a checked flag and an original flag. The flags are stored as integers and become
 * booleans in the constructor, where only exactly 1 counts as true. Static methods load every row
 * or insert a new one. Instance methods write the row back or delete it, finding it by _id.
 */
package com.vellenex.juegosparabeber;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.vellenex.juegosparabeber.classes.GameException;
import com.vellenex.juegosparabeber.data.GameDatabase;

import java.util.ArrayList;

/**
 * Representa un reto en las tragaperras.
 */
public class SlotItem {

    private String test;
    private boolean checked;
    private final boolean original;
    /**
     * Holds the _id of the row, which update and delete use to find it.
     */
    private int rowId;

    private final int type;
    /**
     * Any integer other than 1 becomes false; for example, checked = 2 gives isChecked() false.
     */
    public SlotItem(int rowId, int original, String test, int type, int checked){
        this.original = original == 1;
        this.test = test;
        this.checked = checked == 1;
        this.type = type;
        this.rowId = rowId;
    }

    /**
     * Inserts a row marked checked and not original (a user item), then returns an item built
     * with original 0, so the returned object reports isOriginal() false.
     */
    public static SlotItem create(SQLiteDatabase db, String test, int type){
        ContentValues values = new ContentValues();
        values.put("test", test);
        values.put("type", type);
        values.put("checked", 1);
        values.put("original", 0);
        long id;
        // SQLiteDatabase.insert returns -1 on failure, so a negative id throws GameException and
        // returns no item.
        if((id = db.insert("tragaperras", null, values)) >= 0)
            return new SlotItem((int)id, 0, test, type, 1);
        throw new GameException("El item tragaperras no se ha creado correctamente");
    }

    public boolean isChecked(){
        return checked;
    }

    public String getTest(){
        return test;
    }

    public void setChecked(boolean checked){
        this.checked = checked;
    }

    /**
     * Indica si el reto es uno de los de por defecto o si ha sido añadido por el usuario.
     */
    public boolean isOriginal(){
        return original;
    }

    /**
     * Devuelve el tipo del reto.
     */
    public int getType(){
        return type;
    }
    /**
     * Writes all four columns back to the row with this rowId and returns the number of rows
     * changed, which is 0 if the row is gone.
     */
    public int update(SQLiteDatabase db){
        ContentValues values = new ContentValues();
        values.put("original", original ? 1 : 0);
        values.put("checked", checked ? 1 : 0);
        values.put("type", type);
        values.put("test", test);
        // The where clause is built from the integer rowId, so no selection arguments are passed.
        return db.update("tragaperras", values, "_id = " + rowId, null);

    }



    /**
     * Reads every row in the order the query returns, since no orderBy is given. Columns are
     * looked up by name, so slotColumns must contain _id, test, original, checked and type.
     */
    public static ArrayList<SlotItem> loadAll(SQLiteDatabase db){
        ArrayList<SlotItem> result = new ArrayList<>();
        Cursor c = db.query("tragaperras", GameDatabase.slotColumns, null, null, null, null, null);
        // On an empty table moveToFirst is false, so an empty list is returned.
        if(c.moveToFirst()) {
            do {
                int id = c.getInt(c.getColumnIndex("_id"));
                String test = c.getString(c.getColumnIndex("test"));
                int original = c.getInt(c.getColumnIndex("original"));
                int checked = c.getInt(c.getColumnIndex("checked"));
                int type = c.getInt(c.getColumnIndex("type"));
                result.add(new SlotItem(id, original, test, type, checked));
            }while(c.moveToNext());
        }
        c.close();

        return result;
    }

    /**
     * Returns the number of rows deleted that match this rowId.
     */
    public int delete(SQLiteDatabase db){
        return db.delete("tragaperras", "_id = " + rowId, null);
    }
}
