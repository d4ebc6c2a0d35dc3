/*
 * Callbacks that report actions on an AvatarListItemView row, each passing the view and its
 * position. The grid and HTML adapters hand one to every holder they create.
 */
package com.vellenex.juegosparabeber.listeners;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;

public interface CustomViewListener {
    void onViewExpand(AvatarListItemView view, int position);
    void onViewCollapse(AvatarListItemView view, int position);
    void onViewSelect(AvatarListItemView view, int position);
    void onViewDelete(AvatarListItemView view, int position);
    void onViewMove(AvatarListItemView view, int position);
    void onViewEdit(AvatarListItemView view, int position);
}
