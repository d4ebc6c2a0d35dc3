/*
 * Click and long-click callbacks for a view, in forms with and without an item position.
 */
package com.vellenex.juegosparabeber.listeners;

import android.view.View;

public interface ViewListener {
    void onItemClick(View view);
    void onItemLongClick(View view);

    void onItemClickAt(View v, int position);
    void onItemLongClickAt(View v, int position);
}
