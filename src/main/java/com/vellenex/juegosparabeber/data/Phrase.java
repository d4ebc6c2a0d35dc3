package com.vellenex.juegosparabeber.data;

/**
 * A dice game outcome row: its phrase, the die values and the sum it is for.
 */
public class Phrase {
    private String phrase;
    private int num1;
    private int num2;
    private int sum;

    public Phrase(int id, String phrase, int num1, int num2, int type, int sum) {
        this.phrase = phrase;
        this.num1 = num1;
        this.num2 = num2;
        this.sum = sum;
    }

    public String getPhrase() { return phrase; }
    public int getNum1() { return num1; }
    public int getNum2() { return num2; }
    public int getSum() { return sum; }
}
