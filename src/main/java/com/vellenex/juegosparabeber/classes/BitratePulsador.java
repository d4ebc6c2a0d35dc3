/*
 * A pad view that carries its own sound playback rate, plus the rate step used to spread rates
 * over a row of pads.
 */
package com.vellenex.juegosparabeber.classes;

import android.content.Context;

public class BitratePulsador extends PulsadorView 
{
private float bitrate = 1.01f;

	public BitratePulsador(Context context, int color, float bitrate) {
		super(context, color);
		this.bitrate = bitrate;
	}

	// separacion de tono entre pulsadores consecutivos
	public static float measureSize(int num){
		// With 4 pads the step is 1.51 / 3 + 0.01, about 0.513.
		return 1.51f / ((float)(num-1)) + 0.01f;
	}

	
	public float getBitrate(){
		return bitrate;
	}
}
