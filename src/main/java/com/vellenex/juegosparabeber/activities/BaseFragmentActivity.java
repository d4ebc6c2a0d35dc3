/*
 * Base of the screens built around one fragment: it sets a layout with the fragment container
 * (R.id.reservedNamedId) inside a content frame and the floating buttons, all hidden until a
 * subclass shows them. It also stores the vibration setting.
 */
package com.vellenex.juegosparabeber.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.widget.FrameLayout;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.preferences.VibratorPrefs;

public class BaseFragmentActivity extends BaseActivity {

    protected FloatingActionButton fabRight;
    protected FloatingActionButton fabLeft;
    protected FloatingActionButton fabRightUp;
    protected FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_fragment);
        fabRight = (FloatingActionButton) findViewById(R.id.fab_right);
        fabLeft = (FloatingActionButton) findViewById(R.id.fab_left);
        fabRightUp = (FloatingActionButton) findViewById(R.id.fab_right_up);
        contentFrame = (FrameLayout) findViewById(R.id.content_frame);
    }

    public boolean isVibrationActivated() {
        return VibratorPrefs.isVibratorEnabled(this);
    }

    public void setVibrationInSp(boolean enabled) {
        VibratorPrefs.setVibratorEnabled(this, enabled);
    }
}
