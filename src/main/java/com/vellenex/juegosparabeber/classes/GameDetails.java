package com.vellenex.juegosparabeber.classes;

import android.content.Context;
import android.text.TextUtils;

import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

/**
 * This class represents a complete CustomGame with its how-to-play, advice and video texts.
 * It needs a CustomGame to be constructed from.
 */
public class GameDetails extends CustomGame {

	private CharSequence howToPlay, advice;
	private String youtubeUrl;
	
	/**
	 * Loads the how-to-play, advice and video texts from resources named by the game id, formatted
	 * as in Game.formatId.
	 */
	public GameDetails(Context context, CustomGame baseGame) {
		super(context, baseGame);
		
		howToPlay = BitmapUtils2.getText(context, "game_howtoplay_" + formatId(gameId));
		advice = BitmapUtils2.getText(context, "game_advice_" + formatId(gameId));
		youtubeUrl = BitmapUtils2.getString(context, "game_youtube_" + formatId(gameId));
	}

	/**
	 * @return the howToPlay
	 */
	public CharSequence getHowToPlay() {
		return howToPlay;
	}

	/**
	 * @return the advice
	 */
	public CharSequence getAdvice() {
		return advice;
	}

	/**
	 * @return the youtubeUrl
	 */
	public String getYoutubeUrl() {
		return youtubeUrl;
	}
	
	public boolean hasAdvice() {
		// True only if the advice is non-null and non-empty. The other has* methods follow the
		// same rule.
		return (advice != null && !TextUtils.isEmpty(advice));
	}
	
	public boolean hasHowToPlay() {
		return (howToPlay != null && !TextUtils.isEmpty(howToPlay));
	}
	
	public boolean hasYoutube() {
		return (youtubeUrl != null && !TextUtils.isEmpty(youtubeUrl));
	}
	
}
