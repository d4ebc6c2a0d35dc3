/*
 * Hosts a CustomFubarFragment and turns the right button into a play button. Play opens
 * BarajaActivity as card game 307, named "custom_fubar". Play goes ahead only when the fragment's
 * updateEmptyView() returns true. Otherwise a toast asks to fill all the tests first.
 */
package com.vellenex.juegosparabeber.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.cardgames.CustomFubarFragment;

public class CustomFubarActivity extends BaseListActivity {
    CustomFubarFragment testFragment;
    @Override protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActive(true);
        if (savedInstanceState == null) {
            testFragment = new CustomFubarFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.reservedNamedId,testFragment).commit();
        } else {
            testFragment = (CustomFubarFragment) getSupportFragmentManager().findFragmentById(R.id.reservedNamedId);
        }
        setTitle(getResources().getString(R.string.label_3xx));
        setHomeAsBackButton();

        fabRight.setVisibility(View.VISIBLE);
        fabRight.setImageResource(R.drawable.ic_play_arrow_white_24dp);
        fabRight.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(final View v) {
                // The boolean returned by updateEmptyView() is the only check before the game
                // starts.
                if(testFragment.updateEmptyView()){
                    final Intent intent = new Intent(CustomFubarActivity.this, BarajaActivity.class);
                    final Bundle bundle = new Bundle();
                    // 307 selects the plain CardGameFragment in BarajaActivity, which copies
                    // "key_game_name" into that fragment's arguments.
                    bundle.putInt("fragment", 307);
                    bundle.putString("key_game_name", "custom_fubar");
                    intent.putExtras(bundle);
                    CustomFubarActivity.this.startActivity(intent);
                } else {
                    toast.setText(R.string.Fill_all_the_tests_first_);
                    toast.show();
                }
            }
        });
    }

}
