/*
 * Base of the screens that host list fragments: FabHostActivity ties their scroll events to the
 * right floating button.
 */
package com.vellenex.juegosparabeber.activities;

public abstract class BaseListActivity extends FabHostActivity {
}
