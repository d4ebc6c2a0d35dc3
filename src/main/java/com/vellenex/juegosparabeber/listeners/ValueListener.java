/*
 * Callbacks for a changed value of any type and for a boolean toggle.
 */
package com.vellenex.juegosparabeber.listeners;

public interface ValueListener {
    void onValueChanged(Object value);
    void onToggled(boolean value);
}
