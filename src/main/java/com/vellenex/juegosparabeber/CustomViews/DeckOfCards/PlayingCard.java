/*
 * Represents one card by a suit number and a value from 1 to 13, and finds its image as the
 * drawable named card<suit>_<value>. The enum maps each value to its printed symbol.
 */
package com.vellenex.juegosparabeber.CustomViews.DeckOfCards;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class PlayingCard  {
    public enum Rank {
        ACE(1,"A"), TWO(2,"2"), THREE(3,"3"), FOUR(4,"4"), FIVE(5,"5"), SIX(6,"6"), SEVEN(7,"7"),
        EIGHT(8,"8"), NINE(9,"9"), TEN(10,"10"), JACK(11,"J"), QUEEN(12,"Q"), KING(13,"K");

        final int value;
        final String symbol;


        Rank(int value, String symbol) {
            this.value = value;
            this.symbol= symbol;
        }

        public int getValue() {
            return value;
        }

        public String getSymbol() {
            return symbol;
        }

    }

    private final int suit;

    private final int value;

    private String resourceName;

    /**
     * Fixed to suit 4 and value 1, set without going through the checks of the other constructor.
     */
    public PlayingCard(){
        suit = 4;
        value = 1;
    }

    /**
     * Constructor.
     *
     * @param suit picture file number
     * @param value one of numbers 1, 2, ... , 13
     */
    public PlayingCard(int suit, int value) {
        // Accepts -1 and 0 to 4, while the deck builder uses only 0 to 3.
        if(suit != 0
                && suit != 1
                && suit != 2
                && suit != 3
                && suit != 4
                && suit != -1){
            throw new IllegalArgumentException("Illegal playing card suit");
        }
        if (value < 1 || value > 13) {
            throw new IllegalArgumentException("Illegal playing card value");
        }

        this.suit = suit;
        this.value = value;
        // For suit 2 and value 11 this gives card2_11.
        resourceName = "card"+String.valueOf(this.suit)+"_"+String.valueOf(value);
    }


    /**
     * Returns suit
     *
     * @return value for suit
     */
    public int getSuit() {
        return suit;
    }

    /**
     * Returns rank
     *
     * @return rank
     */
    public int getValue() {
        return value;
    }

    /**
     * Returns rank symbol
     *
     * @return Rank Symbol
     */
    public String getRankSymbol(){
        String rank_symbol = "";

        Rank[] ranks= Rank.values();

        // Setting i to the length ends the loop at the first match. Because value is always 1 to
        // 13 a match exists, so 11 gives J.
        for(int i =0;i<ranks.length;i++){
            Rank rank = ranks[i];
            if(rank.getValue()==value){
                rank_symbol = rank.getSymbol();
                i=ranks.length;
            }
        }

        return rank_symbol;
    }
    /**
     * Returns drawable
     *
     * @return drawable
     */
    public Drawable getDrawable2(Context context){
        // getIdentifier returns 0 when no drawable has that name, and getDrawable then throws
        // Resources.NotFoundException.
        int resourceId = context.getResources().getIdentifier(resourceName, "drawable",
                context.getPackageName());
        return context.getResources().getDrawable(resourceId);
    }



}
