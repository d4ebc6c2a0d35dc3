/*
 * Builds a title-sorted list of cards from two parallel string arrays, pairing the i-th title with
 * the i-th text.
 */
package com.vellenex.juegosparabeber.classes;

import android.content.Context;

import com.vellenex.juegosparabeber.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class WaiterCard {
	
	private final String title, description;

	public WaiterCard(String title, String description) {
		this.title = title;
		this.description = description;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
	
	public static ArrayList<WaiterCard> loadWaiterCards(Context context) {
		ArrayList<WaiterCard> cards = new ArrayList<WaiterCard>();
		ArrayList<String> tempStringSpace = new ArrayList<String>();
		
		// load first titles
		tempStringSpace.addAll(Arrays.asList(context.getResources().getStringArray(R.array.tituloscam)));
		
		// load text
		ArrayList<String> cardTexts = new ArrayList<String>();
		cardTexts.addAll(Arrays.asList(context.getResources().getStringArray(R.array.textoscam)));
		
		// load additional titles if needed
		if (Locale.getDefault().toString().equals("ca_ES")) {
			tempStringSpace.addAll(Arrays.asList(context.getResources().getStringArray(R.array.tituloscam_cat)));
			cardTexts.addAll(Arrays.asList(context.getResources().getStringArray(R.array.textoscam_cat)));
		}
		
		// Pairing is by index, so the two lists must be equal in length.
		if (tempStringSpace.size() != cardTexts.size()) {
			throw new GameException("Titulos de camarero y descripciones no coinciden en n\u00famero");
		}
		
		// create the cards
		for (int i = 0; i < tempStringSpace.size(); i++) {
			cards.add(new WaiterCard(tempStringSpace.get(i), cardTexts.get(i)));
		}
		// Sorting comes after pairing, so each description moves with its title: titles [B, A]
		// with texts [tb, ta] end as (A, ta), (B, tb).
		Collections.sort(cards, new TitleComparator());
		return cards;
	}
	
	public static ArrayList<String> getTitles(ArrayList<WaiterCard> waiterCards) {
		ArrayList<String> titleList = new ArrayList<String>();
		for (int i = 0; i < waiterCards.size(); i++) {
			titleList.add(waiterCards.get(i).title);
		}
		return titleList;
	}
	
	public static class TitleComparator implements Comparator<WaiterCard> {
		@Override
		public int compare(WaiterCard lhs, WaiterCard rhs) {
			return compareTitles(lhs, rhs);
		}
		public int compareTitles(WaiterCard lhs, WaiterCard rhs) {
			// String.compareTo orders by character code and is case-sensitive, so an uppercase Z
			// sorts before a lowercase a.
			return lhs.getTitle().compareTo(rhs.getTitle());		
		}
	}
	
	
}
