/*
 * Deals entries without putting them back, grouped by getValue(). The constructor puts each entry
 * in a bucket for its value and records each distinct value once in randomKeys. drawCard shuffles
 * those values and takes from the first bucket that still holds entries.
 */
package com.vellenex.juegosparabeber.classes;

import android.util.SparseArray;

import com.vellenex.juegosparabeber.data.NamedEntry;

import java.util.ArrayList;
import java.util.Collections;

public class CardPicker {
		
		private SparseArray<ArrayList<NamedEntry>> pickStack = new SparseArray<ArrayList<NamedEntry>>();
		private ArrayList<Integer> randomKeys = new ArrayList<Integer>();
		
		public CardPicker(ArrayList<NamedEntry> completeStack) {
			for(NamedEntry ne: completeStack){
				if(pickStack.get(ne.getValue()) == null){
					pickStack.put(ne.getValue(), new ArrayList<NamedEntry>());
					randomKeys.add(ne.getValue());
				}
				pickStack.get(ne.getValue()).add(ne);
			}
		}
		


		/**
		 * Any non-empty bucket is equally likely, whatever its size. Within a bucket, entries
		 * leave in the order they were added. Returns null once every bucket is empty.
		 */
		public NamedEntry drawCard(){
			NamedEntry selectedCard = null;
			Collections.shuffle(randomKeys);
			int pos = 0;
			while(pos < randomKeys.size() && selectedCard == null){
				ArrayList<NamedEntry> array = pickStack.get(randomKeys.get(pos));
				if(array.size() > 0){
					selectedCard = array.remove(0);
				}
				else{
					pos++;
				}
			}
			return selectedCard;
		}
	}
