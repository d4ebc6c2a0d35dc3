/*
 * List adapter that draws CustomGame items as AvatarListItemView rows, with a displayMode number,
 * fixed at construction, deciding how each row looks. The inner holder lets TextItemViewHolder
 * fill the row first. It then replaces the avatar with either a per-game drawable or the category
 * icon, and in some modes bolds the title with the player text appended or hides the description.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;

import com.vellenex.juegosparabeber.CustomViews.AvatarListItemView;
import com.vellenex.juegosparabeber.classes.CustomGame;
import com.vellenex.juegosparabeber.classes.Game;
import com.vellenex.juegosparabeber.classes.GameCategory;
import com.vellenex.juegosparabeber.listeners.CustomViewListener;
import com.vellenex.juegosparabeber.listeners.PageListener;
import com.vellenex.juegosparabeber.newutilities.AdManager;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;
import com.vellenex.juegosparabeber.viewholders.BaseViewHolder;
import com.vellenex.juegosparabeber.viewholders.TextItemViewHolder;

import java.util.ArrayList;

public class HtmlItemAdapter extends GameRecyclerAdapter {
    /**
     * Read by every HtmlItemHolder through the outer instance. Only 0, -2 and -4 change how a row
     * is drawn; any other value gets the category icon with the plain title and description.
     */
    int displayMode;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }
    /**
     * Non-static, so bind can reach the context and displayMode of the adapter that created it.
     */
    public class HtmlItemHolder extends TextItemViewHolder {

        public HtmlItemHolder(View v, CustomViewListener viewListener){
            super(v, viewListener);
        }
        @Override
        public void bind(CustomGame customGame){
            super.bind(customGame);
            // Modes 0 and -4 prefer the game's own drawable over the category icon
            if(displayMode == 0 || displayMode == -4) {
                final String id = "game_drawable_"+Game.formatId(customGame.getGameId());
                // When no drawable exists under that name, the row falls back to the category
                // icon, as in the other modes.
                if(BitmapUtils2.loadDrawable(context, id) != null){
                    expandableView.setAvatarDrawable(BitmapUtils2.loadDrawable(context, id));
                }else {
                    expandableView.setAvatarDrawable(GameCategory.loadIcon(context, customGame.getCategory()));
                }
            }
            else{
                expandableView.setAvatarDrawable(GameCategory.loadIcon(context, customGame.getCategory()));
            }

            expandableView.setCircularTransformationDisabled(true);
            // Runs after super.bind, so it wraps whatever title is already shown. For a title X
            // the result is a bold X followed by the players text in parentheses.
            if(displayMode == -2 || displayMode == 0){
                expandableView.getTvTitle().setText( Html.fromHtml("<b>"+expandableView.getTvTitle().getText()+"</b> ("+customGame.getPlayersText(context)+")"));
            }
            // Mode -4 shows the game drawable but no description, while mode 0 gets both the
            // drawable and the bold title with players.
            if(displayMode == -4){
                expandableView.getTvDescription().setVisibility(View.GONE);
            }
        }
    }

    public HtmlItemAdapter(Context c, ArrayList<CustomGame> items, PageListener listener, CustomViewListener viewListener, AdManager imageLoader, int displayMode){
        super(c, items, listener, viewListener, imageLoader);
        this.displayMode = displayMode;
    }
    @Override
    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType){
        // parent and viewType are ignored; every row is a fresh AvatarListItemView on the adapter
        // context.
        AvatarListItemView v = new AvatarListItemView(context);
        return new HtmlItemHolder(v, viewListener);
    }

}
