/*
 * Shows one ImageCard as a tile, inflated from tile_your_cards, with its image, an in-game count,
 * an availability checkbox and left, right and share icons. On creation it shows a white
 * placeholder, a count of 0, an unchecked box and dark icons. setStoredImageAttributes then keeps
 * the card and fills the tile from it. updateCount and updateColors re-read that kept card, so
 * setStoredImageAttributes must be called before them.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.model.ImageCard;
import com.vellenex.juegosparabeber.newutilities.BitmapUtils2;

public class YourCardsTile extends LinearLayout {

    ImageView mainImage;
    ImageView leftImage;
    ImageView rightImage;
    ImageView shareImage;
    TextView countText;
    View shareBackground;
    AppCompatCheckBox checkBox;
    ImageCard storedImage;
    LinearLayout belowLayout;

    public YourCardsTile(Context context) {
        super(context);
        bindViews();
    }

    private void bindViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.tile_your_cards, this, true);

        mainImage = (ImageView) findViewById(R.id.iv);
        leftImage = (ImageView) findViewById(R.id.iv_left);
        rightImage = (ImageView) findViewById(R.id.iv_right);
        shareImage = (ImageView) findViewById(R.id.iv_share);
        countText = (TextView) findViewById(R.id.tv);
        checkBox = (AppCompatCheckBox) findViewById(R.id.cb);
        belowLayout = (LinearLayout) findViewById(R.id.ll_below);
        shareBackground = findViewById(R.id.bg_share);

        resetViews();
        setDarkIconsMode(true);
    }

    private void resetViews() {
        mainImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        countText.setText("0");
        checkBox.setChecked(false);
    }

    public void setDarkIconsMode(boolean dark) {
        // The icons, count text and checkbox share one color that contrasts with the share
        // background. Dark mode uses black_87 on white_transparent_70, and light mode uses white
        // on black_transparent_15. Any exception is caught and ignored, so a failure part-way
        // leaves only the steps before it applied.
        try {
            int colorText = dark ? getResources().getColor(R.color.black_87) : Color.WHITE;

            leftImage.setColorFilter(colorText, PorterDuff.Mode.SRC_IN);
            rightImage.setColorFilter(colorText, PorterDuff.Mode.SRC_IN);
            shareImage.setColorFilter(colorText, PorterDuff.Mode.SRC_IN);
            countText.setTextColor(colorText);

            int colorShareBackground = getResources().getColor(dark ? R.color.white_transparent_70 : R.color.black_transparent_15);

            shareBackground.setBackgroundColor(colorShareBackground);

            BitmapUtils2.setCheckBoxColors(checkBox, colorText, colorText);
        } catch (Exception ex) {
        }
    }

    public void setStoredImageAttributes(ImageCard image) {
        this.storedImage = image;
        mainImage.setImageBitmap(this.storedImage.loadBitmap(getContext()));
        countText.setText(String.valueOf(image.getQuantityInGame()));
        // Only fills the views. The bar color and grayscale are not touched here, so callers use
        // updateColors for those.
        checkBox.setChecked(image.isAvailable());
    }

    private void applyGrayscale(boolean grayscale){
        // A null filter clears any earlier one, so passing false restores full color. Saturation 0
        // turns the image gray.
        ColorMatrixColorFilter cf = null;

        if(grayscale) {
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);

            cf = new ColorMatrixColorFilter(cm);
        }

        mainImage.setColorFilter(cf);
    }

    public void updateColors() {
        // Available cards get the colorPrimary bar and full color. Unavailable ones get a gray bar
        // and a grayscale image.
        boolean available = storedImage.isAvailable();
        belowLayout.setBackgroundColor(available
                ? getContext().getResources().getColor(R.color.colorPrimary)
                : Color.GRAY);

        applyGrayscale(!available);
    }

    public ImageView getIv() {
        return mainImage;
    }
    public ImageView getIvLeft() {
        return leftImage;
    }
    public ImageView getIvRight() {
        return rightImage;
    }
    public TextView getTv() {
        return countText;
    }
    public AppCompatCheckBox getCb() {
        return checkBox;
    }
    public LinearLayout getLlBelow() {
        return belowLayout;
    }

    public ImageCard getStoredImage(){
        return storedImage;
    }

    public void updateCount() {
        // Reads the quantity again from the stored card, so a count changed on that card object
        // shows after this call.
        countText.setText(String.valueOf(storedImage.getQuantityInGame()));
    }

    public ImageView getIvShare() {
        return shareImage;
    }
}
