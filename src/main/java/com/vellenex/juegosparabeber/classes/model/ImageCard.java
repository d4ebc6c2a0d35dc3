/*
 * Model for one image in the image deck, tied to a file name and a row in the images table.
 * Creation can first check that the file is a valid image. It then fills title, description,
 * availability, quantity and id from the row with that file name. saveToDatabase writes the fields
 * back, updating or inserting by file name. The bitmap itself lives under ImageDeckImages in the
 * app's files directory, where loadBitmap reads it and delete2 removes it along with its row.
 */
package com.vellenex.juegosparabeber.classes.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.vellenex.juegosparabeber.data.GameDatabase;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class ImageCard {
    private final String fileName;
    private String cardTitle = null;
    private String cardDescription = null;
    private int quantityInGame = 0;
    private boolean available = false;
    /**
     * Stays 0 when no row matches the file name, until setId changes it.
     */
    private int id;

    private ImageCard(Context context, @NonNull String fileName){
        this.fileName = fileName;
        // Loads at once, so a new card already holds any stored values for its file.
        loadFromDatabase(GameDatabase.getInstance(context).getReadableDatabase());
    }
    public static ImageCard create(Context context, @NonNull File file, boolean verifyExistence){
        // With verifyExistence false the file is not checked at all, and the card is built from
        // its name alone; an invalid file yields null.
        if(verifyExistence && !BitmapUtils.isValidImage(file)){
            return null;
        }
        return new ImageCard(context, file.getName());
    }

    public String getFileName(){
        return fileName;
    }
    public String getCardTitle() { return cardTitle; }
    public void setCardTitle(String cardTitle) { this.cardTitle = cardTitle; }

    public String getCardDescription() { return cardDescription; }
    public void setCardDescription(String cardDescription) { this.cardDescription = cardDescription; }

    public int getQuantityInGame(){ return quantityInGame; }
    public boolean isAvailable() { return available; }
    public void setAvailable(boolean available) { this.available = available; }
    public int getId() {
        return id;
    }

    public void loadFromDatabase(SQLiteDatabase db){
        String query = "Select * from images WHERE file_name = ?";

        Cursor c = db.rawQuery(query, new String[]{getFileName()});

        // When no row has this file name the defaults stay: null title and description, quantity
        // 0, not available.
        if(c.moveToFirst()) {
            id = c.getInt(c.getColumnIndex("_id"));
            cardTitle = c.getString(c.getColumnIndex("card_title"));
            cardDescription = c.getString(c.getColumnIndex("card_description"));
            // The column stores 1 for true; any other value reads as false.
            available = c.getInt(c.getColumnIndex("available")) == 1;
            quantityInGame = c.getInt(c.getColumnIndex("quantity_in_game"));
        }
        c.close();
    }
    public long saveToDatabase(SQLiteDatabase db){
        ContentValues cv = new ContentValues();
        cv.put("file_name", fileName);
        cv.put("card_title", cardTitle);
        cv.put("card_description", cardDescription);
        cv.put("quantity_in_game", quantityInGame);
        cv.put("available", available ? 1 : 0);

        String cWhere = "file_name = ?";
        String[] whereArgs = new String[]{fileName};
        // Only the file name is selected, because the query just tests whether a row exists.
        Cursor c = db.rawQuery("Select file_name FROM images WHERE " + cWhere, whereArgs);

        boolean exists = (c.getCount()>0);

        // Updates the existing row for this file, otherwise inserts a new one
        long lastUpdate;
        if(exists) {
            // update returns the number of changed rows, while insert returns the new row id or
            // -1, so the result means different things on each path.
            lastUpdate = db.update("images", cv, cWhere, whereArgs);
        }else{
            lastUpdate = db.insert("images", null, cv);
        }
        c.close();
        return lastUpdate;
    }

    public boolean delete2(Context context){
        // The && short-circuits. If the file delete fails, the row is kept; if the row delete
        // fails afterwards, the file is already gone.
        return deleteImageFile(context) && deleteFromDatabase(GameDatabase.getInstance(context).getWritableDatabase());
    }

    private boolean deleteImageFile(Context context){
        String pathFull = context.getFilesDir().getAbsolutePath() + File.separator +
                "ImageDeckImages/" + getFileName();
        File file = new File(pathFull);
        return file.delete();
    }
    private boolean deleteFromDatabase(SQLiteDatabase db){
        // Deletes by id, so it depends on id having been loaded or set.
        return  db.delete("images", "_id = "+getId(), null) > 0;
    }

    public void addQuantity(int qtty){
        // No bounds check: a negative amount lowers the quantity, and the change is stored only by
        // saveToDatabase.
        quantityInGame+=qtty;
    }

    public Bitmap loadBitmap(Context context){
        Bitmap image = null;
        FileInputStream in = null;
        try {
            in = new FileInputStream(new File(context.getFilesDir().getAbsolutePath()
                    + "/ImageDeckImages/" + getFileName()));
            // decodeStream yields null for data it cannot decode, so null here means either a
            // missing file or an unreadable one.
            image = BitmapFactory.decodeStream(in);
        } catch (    FileNotFoundException e) {
            // a missing image file yields null
        } finally {
            // Runs on every path, including when the stream was never opened.
            BitmapUtils.closeQuietly(in);
        }
        return image;
    }

    public void setId(int id) {
        this.id = id;
    }
}
