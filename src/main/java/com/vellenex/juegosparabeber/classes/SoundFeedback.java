/*
 * Loads four short clips from assets into one SoundPool and plays them at full channel volume.
 * Pads play the prebip clip at their own rate to change its pitch. The constructor also caps the
 * media stream volume at a quarter of its maximum, and sets it to zero when the ringer is not in
 * normal mode.
 */
package com.vellenex.juegosparabeber.classes;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;

public class SoundFeedback {
	private SoundPool soundPool;
	private int correctId, incorrectId, bipId, prebipId;
	private boolean muted = false;
	private Context context;
	
	public SoundFeedback(Context context){
		this.context = context;
		// Up to 20 clips can play at the same time on the music stream.
		soundPool = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
		// All four files are opened before any clip is loaded, so a failure opening any one leaves
		// every clip id at its default 0. Exceptions are ignored.
		try{
			AssetFileDescriptor correctFd = context.getAssets().openFd("audio/correct.ogg"); 
			AssetFileDescriptor incorrectFd = context.getAssets().openFd("audio/incorrect.ogg");
			AssetFileDescriptor prebipFd = context.getAssets().openFd("audio/bk_prebip.ogg");
			AssetFileDescriptor bipFd = context.getAssets().openFd("audio/bk_bip.ogg");
			prebipId = soundPool.load(prebipFd, 1); 
			bipId = soundPool.load(bipFd, 1);
			correctId = soundPool.load(correctFd, 1); 
			incorrectId = soundPool.load(incorrectFd, 1);
			prebipFd.close();
			bipFd.close();
			correctFd.close();
			incorrectFd.close();
		}
    	catch(Exception exc){}
		lowerVolume();
	}
	
	public void playPrebip(){
			soundPool.play(prebipId, 1, 1, 0, 0, 1.01f);
	}
	
	public void playPrebipAt(float bitrate){
		soundPool.play(prebipId, 1, 1, 0, 0, bitrate);
	}
	
	/**
	 * A pad plays its own pitch. Any other view, including null, plays the correct chime.
	 */
	public void playFeedback(View v){
		if(v instanceof BitratePulsador){
			playPrebipAt(((BitratePulsador)v).getBitrate());
		}
		else{
			soundPool.play(correctId, 1, 1, 0, 0, 1.01f);
		}
	}
	
	public void playIncorrect(){
		soundPool.play(incorrectId, 1, 1, 0, 0, 1.01f);
	}
	
	public void release(){
		soundPool.release();
	}
	
	public void lowerVolume(){
		AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// For example, a stream maximum of 15 gives a cap of 3. The volume is only lowered, never
		// raised.
		int lowerVolume  = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 4;
		try {
			if (am.getStreamVolume(AudioManager.STREAM_MUSIC) > lowerVolume ) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, lowerVolume, 0);
			}
			// Silent or vibrate ringer mode mutes the media stream completely, overriding the cap
			// above.
			if ( am.getRingerMode() != AudioManager.RINGER_MODE_NORMAL ) {
				am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
			}
		} catch (Exception x) {}
	}
}
