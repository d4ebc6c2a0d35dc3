/*
 * Loads a string-array resource into a list and keeps three integer options beside it. All values
 * are set once at construction and then only read.
 */
package com.vellenex.juegosparabeber.data;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A string-array resource loaded as a list, together with three integer options.
 */
public class ArrayConfig {
    private ArrayList<String> items;
    private int option1;
    private int option2;
    private int option3;

    public ArrayConfig(Context context, int arrayId, int opt1, int opt2, int opt3) {
        // Arrays.asList returns a fixed-size view, so it is copied into an ArrayList. getItems
        // returns this same list, not a copy.
        items = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(arrayId)));
        option1 = opt1;
        option2 = opt2;
        option3 = opt3;
    }

    public ArrayList<String> getItems() { return items; }
    public int getOption1() { return option1; }
    public int getOption2() { return option2; }
    public int getOption3() { return option3; }
}
