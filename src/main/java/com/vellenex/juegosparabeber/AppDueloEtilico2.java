/*
 * Runs a full-screen two-player duel whose board view comes from DuelController. Sound feedback is
 * freed in onPause and made again in onResume, so it exists only while the screen is in front. A
 * help dialog is shown only on the first launch, tracked by a stored flag.
 */
package com.vellenex.juegosparabeber;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.classes.DuelController;
import com.vellenex.juegosparabeber.classes.SoundFeedback;

public class AppDueloEtilico2 extends BaseActivity{

	DuelController game;
	RelativeLayout contentLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// The flags are set before setContentView, so the layout is laid out full screen from the
		// start.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.rl_with_adview);
        contentLayout = (RelativeLayout)findViewById(R.id.rl_content);
        
		this.game = new DuelController(this, 2);
		// The board view is built by the controller and added to the activity's layout here.
		contentLayout.addView(game.boardView);

		showFirstTimeDialog();
	}
	
	@Override
	protected void onResume() {
		// Create the sound feedback if it was previously released
		if (this.game.feedback == null) {
			this.game.feedback = new SoundFeedback(this);
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Release the sound feedback
		if (this.game.feedback != null) {
			this.game.feedback.release();
			// The field is set to null so that onResume knows it must make a new SoundFeedback.
			this.game.feedback = null;
		}
		super.onPause();
	}
	
	private void showFirstTimeDialog() {
		// get prefs
		final SharedPreferences dontShowAgain = getSharedPreferences(
				"dontshow", MODE_PRIVATE);
		// to change prefs need this
		SharedPreferences.Editor editDontShowAgain = dontShowAgain.edit();

		// only do if first time
		if (dontShowAgain.getBoolean("dueloEtilico2First", true)
				&& game != null) {

			// build and show help dialog
			game.buildHelpDialog().show();

			// The flag is cleared only after the dialog has been shown, and commit writes it at
			// once, so later launches skip the dialog.
			editDontShowAgain.putBoolean("dueloEtilico2First", false);

			// save change
			editDontShowAgain.commit();
		}
	}
	
}
