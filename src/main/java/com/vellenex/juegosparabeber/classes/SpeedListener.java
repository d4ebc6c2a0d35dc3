/*
 * Lets a pad view receive the game's speed setting, in milliseconds, each time it is highlighted.
 */
package com.vellenex.juegosparabeber.classes;

public interface SpeedListener {
	public void onSpeedChanged(int speed);
}
