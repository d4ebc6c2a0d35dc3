/*
 * Shows the waiter phrases one at a time in a scrolling text view. Two floating buttons step
 * backward and forward through the list, wrapping at both ends. Each step also reports a user
 * action to the ad dispenser. The menu shares the current phrase or opens the help screen. The
 * list is loaded once in onCreate and indexed by phrasePosition, which every later handler reads.
 */
package com.vellenex.juegosparabeber;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellenex.juegosparabeber.activities.BaseFragmentActivity;
import com.vellenex.juegosparabeber.activities.CategoriasI2TIActivity;
import com.vellenex.juegosparabeber.classes.WaiterCard;

import java.util.ArrayList;

/**
 * Registers itself as the click listener of both floating buttons and tells them apart in onClick
 * by view id.
 */
public class DialogCamarero extends BaseFragmentActivity implements View.OnClickListener {
    public TextView phraseText;
    /**
     * Index into phrases of the phrase now on screen; it must stay within 0 to phrases.size()-1
     * between clicks.
     */
    int phrasePosition = 0;
    ArrayList<WaiterCard> phrases;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //enable the 2 FABs
        fabRight.setVisibility(View.VISIBLE);
        fabLeft.setVisibility(View.VISIBLE);
        fabRight.setImageResource(R.drawable.ic_arrow_down_thick_white_24dp);
        // The same down-arrow drawable serves both buttons: -90 degrees turns it to point right,
        // 90 degrees to point left.
        fabRight.setRotation(-90);
        fabLeft.setImageResource(R.drawable.ic_arrow_down_thick_white_24dp);
        fabLeft.setRotation(90);

        //set scrollview with content
        ScrollView view = (ScrollView) LayoutInflater.from(this).inflate(R.layout.scrollview_dialog_camarero, null);
        contentFrame.addView(view);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        view.setLayoutParams(params);
        // Keeps the scrollbar from fading out, so long phrases show that there is more to scroll.
        view.setScrollbarFadingEnabled(false);
        view.setScrollBarFadeDuration(99999);

        phraseText = (TextView) view.findViewById(R.id.tv1_cam);

        //1st listener set up
        fabLeft.setOnClickListener(this);
        fabRight.setOnClickListener(this);

        //load the phrases
        phrases = WaiterCard.loadWaiterCards(this);

        //select the position to start with
        phrasePosition = getIntent().getIntExtra("frasePosition", 0);

        //set first phrase
        phraseText.setText(phrases.get(phrasePosition).getDescription());

        //adjust fabs under lollipop
        fixFabUnderLollipop(fabRight);
        fixFabUnderLollipop(fabLeft);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_left:
                // Wraps backward: at index 0 the position jumps to size, so the next line shows
                // the last phrase. With 5 phrases at 0, index 4 is shown and the position becomes
                // 4.
                if (phrasePosition <= 0) {
                    phrasePosition = phrases.size();
                }
                phraseText.setText(phrases.get(phrasePosition-1).getDescription());
                phrasePosition--;

                if (getAdDispenser() != null) {
                    getAdDispenser().showInterstitial();
                }
                break;

            case R.id.fab_right:
                // Wraps forward: from the last index the position is set to -1, so index 0 is
                // shown and the position ends at 0.
                if (phrasePosition < phrases.size()-1) {
                    phraseText.setText(phrases.get(phrasePosition + 1).getDescription());
                    phrasePosition++;
                } else {
                    phrasePosition = -1;
                    phraseText.setText(phrases.get(phrasePosition + 1).getDescription());
                    phrasePosition++;
                }

                if (getAdDispenser() != null) {
                    getAdDispenser().showInterstitial();
                }
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_yonunca, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_share:
                AppUtils.trackEvent(this, "Frases Camarero", "ac_share", null, null);
                // Nothing is shared while the text view is empty.
                if (!phraseText.getText().toString().equals("")) {
                    AppUtils.shareText(DialogCamarero.this, phraseText.getText().toString());
                }
                break;

            case R.id.action_help:
                Intent intent = new Intent(DialogCamarero.this, CategoriasI2TIActivity.class);
                // These extras tell CategoriasI2TIActivity which fragment and which game entry to
                // open for help.
                intent.putExtra("fragmentToOpen", 1);
                intent.putExtra("gameToOpen", 506);

                startActivity(intent);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        // Returning true marks the share and help items as handled; other items go to the
        // superclass.
        return true;
    }


}
