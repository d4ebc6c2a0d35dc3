/*
 * A generic ArrayAdapter whose rows all come from the simplerow_image_text_icon_for_lv layout.
 * Subclasses supply only bindView to fill a row. getView inflates a row once, stores its child
 * views in an ImageTextIconHolder kept in the view's tag, and reuses that holder when a row is
 * recycled. The adapter also keeps its own reference to the list passed in, for getItems, getItem
 * and getItemId.
 */
package com.vellenex.juegosparabeber.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.GameException;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class ImageTextIconAdapter<T> extends ArrayAdapter<T> {
    private ArrayList<T> items;

    public abstract void bindView(int position, ImageTextIconHolder holder, T item);

    public ImageTextIconAdapter(Context context, int resource, List<T> objects) {
        super(context, resource, objects);

        // The list passed in must actually be an ArrayList, or this cast throws ClassCastException
        // during construction.
        items = (ArrayList<T>) objects;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ImageTextIconHolder holder;

        if (convertView==null) {
            // The row is inflated with no parent, so any layout params on the row's root are not
            // applied from a container.
            view = LayoutInflater.from(getContext()).inflate(R.layout.simplerow_image_text_icon_for_lv, null);
            holder = new ImageTextIconHolder();
            holder.avatar =(CircleImageView) view.findViewById(R.id.civ_avatar);
            holder.text = (TextView) view.findViewById(R.id.tv);
            holder.icon = (ImageView) view.findViewById(R.id.iv_icon);
            holder.content = (LinearLayout) view.findViewById(R.id.ll_content);
            holder.clickable = (FrameLayout) view.findViewById(R.id.fl_clickable);
            holder.root = (FrameLayout) view.findViewById(R.id.fl_root);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ImageTextIconHolder) view.getTag();
        }

        // The item comes from getItem, so a null entry throws a GameException before bindView
        // runs.
        bindView(position, holder, getItem(position));

        return (view);
    }

    public class ImageTextIconHolder {
        public CircleImageView avatar;
        public TextView text;
        public ImageView icon;
        public LinearLayout content;
        public FrameLayout clickable;
        public FrameLayout root;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // Ids are item hash codes, so equal items share an id, and a null entry throws
        // NullPointerException here.
        return items.get(position).hashCode();
    }

    @Nullable
    @Override
    public T getItem(int position) {
        // A null element is turned into a GameException instead of being returned.
        T t = items.get(position);
        if(t==null)
            throw new GameException("El getItem de SimpleImageTextAndIconAdapterForLV da null");
        return t;
    }
}
