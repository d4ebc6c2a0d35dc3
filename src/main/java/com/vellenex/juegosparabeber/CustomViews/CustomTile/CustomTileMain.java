/*
 * Builds a card-style tile whose title text, background colour, icon and tint come from the
 * CustomTileMain styleable attributes. initView first inflates the child layout into the card,
 * then looks up the children and fills them from the attribute set, so the lookups depend on that
 * inflation having run. setImageResource and setTitle later replace the icon or text on those same
 * children.
 */
package com.vellenex.juegosparabeber.CustomViews.CustomTile;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

/**
 * Card tile that reads its title, background, icon and tint from XML attributes; the two- and
 * three-argument constructors inflate the layout, so the one-argument one leaves title and icon
 * null.
 */
public class CustomTileMain extends CardView {

    TextView title;
    ImageView icon;
    RelativeLayout selectableLayout;

    public CustomTileMain(Context context) {
        super(context, null);
    }

    public CustomTileMain(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public CustomTileMain(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void initView(Context context, AttributeSet attrs){
        inflate(context, R.layout.customview_tile_main,this);
        title= (TextView)findViewById(R.id.tv);
        icon= (ImageView)findViewById(R.id.image);
        selectableLayout = (RelativeLayout)findViewById(R.id.rl_selectable);

        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CustomTileMain, 0, 0);
        try {
            // attribute indices: 0 background color, 1 icon, 2 title, 3 tint
            title.setText(a.getString(2));

            setCardBackgroundColor(a.getColor(0,Color.WHITE));
            // One tint colour is applied to both the icon and the title text. The tint and the
            // background colour each fall back to white when their attribute is not set.
            int tint_color = a.getColor(3,Color.WHITE);
            Drawable icon_modified = BitmapUtils2.tintDrawable(a.getDrawable(1),tint_color);
            icon.setImageDrawable(icon_modified);
            title.setTextColor(tint_color);
        }
        finally {
            // The TypedArray is recycled in finally, so it is released even if one of the setters
            // above throws.
            a.recycle();
        }

        setUseCompatPadding(true);
        setCardElevation(8f);
    }

    /**
     * Sets the raw resource with no tint, unlike the icon set in initView. This needs a tile built
     * through initView, since otherwise icon is null.
     */
    public void setImageResource(int resource_id){
        icon.setImageResource(resource_id);
    }

    public void setTitle(String title){
        this.title.setText(title);
    }


}
