package com.vellenex.juegosparabeber.roulette;

import com.vellenex.juegosparabeber.data.RouletteTest;

/**
 * One sector of the wheel: the test it shows, its angle range in canvas degrees and the size of
 * its text.
 */
public class Advice {

	private RouletteTest test;
	private float textSize = 30;
	private float startAngle, endAngle;

	public Advice(RouletteTest test) {
		this.test = test;
	}

	public RouletteTest getTest() {
		return test;
	}

	public int getColor() {
		return test.getColor();
	}

	public String getText() {
		return test.getTitle();
	}

	public float getTextSize() {
		return textSize;
	}

	public void decreaseTextSize() {
		textSize--;
	}

	public void setAngles(float start, float end) {
		startAngle = start;
		endAngle = end;
	}

	public boolean containsAngle(float degrees) {
		return degrees >= startAngle && degrees < endAngle;
	}

	// The pointer angle lies in (0, 360], where 360 is the same place as 0.
	public boolean containsPointer(float pointerAngle) {
		return containsAngle(pointerAngle % 360);
	}
}
