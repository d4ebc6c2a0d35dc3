/*
 * Stores one free-text entry per playing card in a named preferences file. The key is the file
 * name followed by the card's suit and value. The constructor caches the stored text, and setText
 * and clearText update the cached field and the stored value together.
 */
package com.vellenex.juegosparabeber.classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.vellenex.juegosparabeber.CustomViews.DeckOfCards.PlayingCard;

public class DeckTextStore {
	private Context context;
	private PlayingCard card;
	private String text;
	private String prefsName;
	
	public DeckTextStore(Context context, String prefsName, PlayingCard card) {
		this.context = context;
		this.prefsName = prefsName;
		this.card = card;
		text = loadText();
	}

	public String getDeckName(){
		return card.getRankSymbol();
	}
	
	public int getDeckSize(){
		return card.getValue();
	}
	
	public String getText(){
		return text;
	}
	
	public String loadText(){
		text = getPrefs().getString(getPrefKey(), null);		
		return text;
	}
	
	public void setText(String text){
		this.text = text;
		getPrefs().edit().putString(getPrefKey(), text).apply();
	}
	
	public void clearText(){
		text = null;
		getPrefs().edit().remove(getPrefKey()).apply();
	}
	
	public boolean hasText(){
		// Text made only of whitespace counts as empty here, although setText still stores it.
		return text != null && text.trim().length() > 0;
	}
	
	private SharedPreferences getPrefs(){
		return context.getSharedPreferences(prefsName, Activity.MODE_PRIVATE);
	}
	
	private String getPrefKey(){
		// Reads suit and value from the card on every call, so the key follows the card held by
		// this store.
		return prefsName + String.valueOf(card.getSuit()) + String.valueOf(card.getValue());
	}

}
