/*
 * A fragment screen with a third floating button in the middle.
 */
package com.vellenex.juegosparabeber.activities;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;

import com.vellenex.juegosparabeber.R;

public class BaseFabActivity extends BaseFragmentActivity {

    protected FloatingActionButton fabCenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fabCenter = (FloatingActionButton) findViewById(R.id.fab_center);
    }
}
