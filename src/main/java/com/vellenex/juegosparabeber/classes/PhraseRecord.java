/*
 * Mirrors one row of the frasesPatata table, keeping its id and the text held in the test column.
 * The instance methods either write the current text back or delete the row, matching on _id.
 * insertPhrase creates a row and wraps the generated id. Each call takes a writable database from
 * the GameDatabase singleton.
 */
package com.vellenex.juegosparabeber.classes;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.vellenex.juegosparabeber.data.GameDatabase;

import java.util.ArrayList;

public class PhraseRecord {
	
	// the id of the phrase
	private final int phraseId;
	// the text of the phrase
	private String text;
	
	public PhraseRecord(int phraseId, @NonNull String text) {
		this.phraseId = phraseId;
		this.text = text;
	}


	public String getText() {
		return text;
	}


	/**
	 * Changes only the in-memory text; the row keeps its old value until updateInDatabase runs.
	 */
	public void setText(String text) {
		this.text = text;
	}
	
	public int updateInDatabase(Context context) {
		// create the content values
		ContentValues cv = new ContentValues();
		cv.put("test", text);
		// execute the update
		SQLiteDatabase db = openDatabase(context);
		
		int success = db.update("frasesPatata", cv, 
				"_id = " + String.valueOf(phraseId), null);
		
		
		// return number of updated rows
		return success;
	}
	
	public int deleteFromDatabase(Context context) {
		String where = "_id = " + String.valueOf(phraseId);
		// execute delete
		SQLiteDatabase db = openDatabase(context);
		int success = db.delete("frasesPatata", where, null);
		
		// return number of deleted rows
		return success;
	}
	
	public static PhraseRecord insertPhrase(Context context, String text) {
		ContentValues cv = new ContentValues();
		cv.put("test", text);
		// execute insert
		SQLiteDatabase db = openDatabase(context);
		
		long status = db.insert("frasesPatata", null, cv);
		
		// check status
		if (status < 0) {
			throw new GameException("La frase de patata no se ha creado correctamente");
		} else {
			// The row id is a long and is narrowed to int here.
			int newId = (int) status;
			return new PhraseRecord(newId, text);
		}
	}
	
	private static SQLiteDatabase openDatabase(Context context) {
		return GameDatabase.getInstance(context).getWritableDatabase();
	}
	
	public static ArrayList<String> getTexts(ArrayList<PhraseRecord> phrases) {
		ArrayList<String> texts = new ArrayList<String>();
		for (int i = 0; i < phrases.size(); i++) {
			texts.add(phrases.get(i).getText());
		}
		return texts;
	}

}
