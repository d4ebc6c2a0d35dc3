package com.vellenex.juegosparabeber.data;

/**
 * Base item with an id, a text and an integer value.
 */
public class NamedEntry {
    /**
     * Plain value holder; the copy constructor copies text by reference, which is fine because
     * strings are immutable.
     */
    private int id;
    private String text;
    private int value;

    public NamedEntry(int id, String text, int value) {
        this.id = id;
        this.text = text;
        this.value = value;
    }

    /** Copy constructor. */
    public NamedEntry(NamedEntry other) {
        this.id = other.id;
        this.text = other.text;
        this.value = other.value;
    }

    public int getId() { return id; }
    public String getText() { return text; }
    public int getValue() { return value; }
}
