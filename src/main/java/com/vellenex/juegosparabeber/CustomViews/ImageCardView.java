/*
 * Shows one card from an ImageCard, inflated from image_card_layout. A front face holds the title,
 * description and image, and a back face shares the same card frame. setCardUpwards chooses which
 * face is shown, and isFrontVisible reads that choice back from the front face's visibility.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.model.ImageCard;

public class ImageCardView extends FrameLayout {

    TextView titleView;
    TextView descriptionView;
    ImageView imageView;
    ImageView backImageView;
    FrameLayout backCardLayout;
    FrameLayout cardLayout;
    LinearLayout frontCardLayout;

    public ImageCardView(Context context) {
        super(context);
        bindViews();
    }

    private void bindViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.image_card_layout, this, true);

        frontCardLayout = (LinearLayout) findViewById(R.id.ll_front_card);
        backCardLayout = (FrameLayout) findViewById(R.id.fl_back_card);
        cardLayout = (FrameLayout) findViewById(R.id.fl_card);
        titleView = (TextView) findViewById(R.id.tv_title);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        backImageView = (ImageView) findViewById(R.id.iv_back_card);
        imageView = (ImageView) findViewById(R.id.iv_image);

    }

    /**
     * Copies the card's title and description, and decodes its bitmap through loadBitmap with this
     * view's context. The decode runs on the calling thread each time this is called.
     */
    public void setCardAttributes(ImageCard card){
        setTitle(card.getCardTitle());
        setDescription(card.getCardDescription());
        setImage(card.loadBitmap(getContext()));
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public void setImage(Bitmap image) {
        imageView.setImageBitmap(image);
    }

    public void setCardUpwards(boolean upwards){
        // The two faces get opposite visibilities, so after this call exactly one is shown: true
        // shows the front and false shows the back.
        backCardLayout.setVisibility(upwards ? GONE : VISIBLE);
        frontCardLayout.setVisibility(upwards ? VISIBLE : GONE);
    }

    public boolean isFrontVisible() {
        return frontCardLayout.getVisibility() == VISIBLE;
    }

    public FrameLayout getFlCard() {
        return cardLayout;
    }

}
