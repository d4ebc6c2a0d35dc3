/*
 * Callbacks for touch events on a YourCardsTile, each passing the tile and its position in the
 * list.
 */
package com.vellenex.juegosparabeber.listeners;

import com.vellenex.juegosparabeber.CustomViews.YourCardsTile;

public interface ItemTapListener {

    void onTapStart(YourCardsTile tile, int position);
    void onTapEnd(YourCardsTile tile, int position);
    void onTapSelect(YourCardsTile tile, int position);
    void onTapDelete(YourCardsTile tile, int position);
    void onTapMove(YourCardsTile tile, int position);
}
