/*
 * Builds a dialog previewing one ImageCard as an ImageCardView, set inside a FrameLayout with
 * activity_horizontal_margin on every side. Share passes the rendered card view to
 * ShareListener.onShare, and cancel just closes the dialog.
 */
package com.vellenex.juegosparabeber.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.widget.FrameLayout;

import com.vellenex.juegosparabeber.CustomViews.ImageCardView;
import com.vellenex.juegosparabeber.R;
import com.vellenex.juegosparabeber.classes.model.ImageCard;

public class ShareCardDialog extends AlertDialog.Builder {
    ImageCardView cardView;

    public ShareCardDialog(@NonNull Context context, ImageCard imageCard, final ShareListener listener) {
        super(context);

        // The card is wrapped in a FrameLayout because its margins only take effect through a
        // parent FrameLayout's layout params.
        FrameLayout frameLayout = new FrameLayout(context);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(layoutParams);

        cardView = new ImageCardView(context);
        cardView.setCardAttributes(imageCard);

        int margins = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams2.setMargins(margins,margins,margins,margins);
        cardView.setLayoutParams(layoutParams2);

        frameLayout.addView(cardView);

        setView(frameLayout);
        setPositiveButton(R.string.action_share, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The listener gets the view itself, not the ImageCard, so it can work with the
                // card as drawn. A null listener throws NullPointerException only when Share is
                // pressed.
                listener.onShare(cardView);
            }
        });
        setNegativeButton(android.R.string.cancel, null);
    }

    public interface ShareListener {
        void onShare(ImageCardView v);
    }

}
