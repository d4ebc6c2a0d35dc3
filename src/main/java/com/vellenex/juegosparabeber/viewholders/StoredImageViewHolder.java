/*
 * Minimal holder whose item view must be a YourCardsTile: bindImageAttributes passes an ImageCard
 * to the tile, and getStoredImageView returns it. Both cast itemView on every call, and no click
 * handling is set here.
 */
package com.vellenex.juegosparabeber.viewholders;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.vellenex.juegosparabeber.CustomViews.YourCardsTile;
import com.vellenex.juegosparabeber.classes.model.ImageCard;

public class StoredImageViewHolder extends RecyclerView.ViewHolder {

    public StoredImageViewHolder(View view){
        super(view);
    }

    public void bindImageAttributes(@NonNull ImageCard object) {
        ((YourCardsTile)itemView).setStoredImageAttributes(object);
    }

    public YourCardsTile getStoredImageView(){
        return (YourCardsTile)itemView;
    }


}
