/*
 * Runs the memorize game screen: it inflates the layout, gives the divisible layout, buttons and
 * texts to MemorizeGameController, and leaves the game logic to it. Back asks for confirmation
 * before leaving. Sound is released in onPause and recreated in onResume, and the menu key is
 * consumed.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellenex.juegosparabeber.activities.BaseActivity;
import com.vellenex.juegosparabeber.classes.DivisibleLayout;
import com.vellenex.juegosparabeber.classes.MemorizeGameController;

public class MemorizeGameActivity extends BaseActivity {
    DivisibleLayout layout;
    MemorizeGameController helper;

    Button configButton;
    Button clueButton;

    TextView itemsText;
    TextView recordText;

    ImageView turnOkIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_memorize_game);

        //get references
        layout = (DivisibleLayout) findViewById(R.id.divisibleLayout);
        clueButton = (Button) findViewById(R.id.b_clue);
        configButton = (Button) findViewById(R.id.bConfig);
        itemsText = (TextView) findViewById(R.id.tvNumItems);
        turnOkIcon = (ImageView) findViewById(R.id.ivTurnOK);
        recordText = (TextView) findViewById(R.id.tvRecord);

        // The controller must get its views before the game is used, so it is built and wired at
        // the end of onCreate.
        helper = new MemorizeGameController(this, layout);
        helper.setStartButton(clueButton);
        helper.setHintView(turnOkIcon);
        helper.setRecordText(recordText);
        helper.setSeriesText(itemsText);
        helper.setSettingsButton(configButton);
    }

    public void showExitDialog(Context con) {

        AlertDialog.Builder builder = new AlertDialog.Builder(con);

        builder.setTitle(R.string.salir);
        builder.setMessage(R.string.dialog_exit_message);
        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (getAdDispenser() != null) {
                    getAdDispenser().showInterstitial();
                    }
                // Calls BaseActivity's onBackPressed directly, because this class's own override
                // only opens the dialog again.
                MemorizeGameActivity.super.onBackPressed();
                }
            });

        // A null listener just closes the dialog and keeps the player in the game.
        builder.setNegativeButton(R.string.no, null);
        builder.show();
    }

    @Override
    public void onBackPressed() {
        showExitDialog(this);
    }

    @Override
    protected void onPause() {
        if (helper != null) {
            // Frees sound resources while the screen is in the background; onResume builds them
            // again.
            helper.releaseSound();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (helper != null) {
            helper.recreateSound();
        }
        super.onResume();
    }

    @Override
    public boolean onKeyDown( final int keyCode, final android.view.KeyEvent event ) {
    // Returning true consumes the menu key, so nothing reacts to it on this screen.
    if( keyCode == KeyEvent.KEYCODE_MENU) {
        return true;

    }

    return super.onKeyDown( keyCode, event );
}
}
