/*
 * Measures itself as the largest frame with a ratioWidth:ratioHeight shape, 4:3 by default, that
 * fits inside the given width and height. Styled attributes can override the ratio, except with
 * the context-only constructor. Only the sizes of the incoming specs are used, and children are
 * then measured against the fitted size with EXACTLY specs.
 */
package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.vellenex.juegosparabeber.R;

public class FixedAspectRatioFrameLayout extends FrameLayout {

    private int ratioWidth = 4;
    private int ratioHeight = 3;

    public FixedAspectRatioFrameLayout(Context context) {
        super(context);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public FixedAspectRatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);

        // The indexes 1 and 0 are positions in the R.styleable array, so they depend on the order
        // in which its attributes are declared. Both values must be nonzero, because onMeasure
        // divides by them.
        ratioWidth = typedArray.getInt(1, 4);
        ratioHeight = typedArray.getInt(0, 3);

        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // largest frame with the configured ratio that fits the given size
        int frameWidth = MeasureSpec.getSize(widthMeasureSpec);
        int frameHeight = MeasureSpec.getSize(heightMeasureSpec);

        // This is the height the full width would need at the configured ratio.
        int modifiedFrameHeight = frameWidth * ratioHeight / ratioWidth;

        // With 4:3 and 400 by 500, the needed height is 300, which fits, so the frame is 400 by
        // 300. With 400 by 200, 300 is too tall, so the width becomes 200*4/3 = 266 using integer
        // division.
        if (modifiedFrameHeight > frameHeight) {
            frameWidth = frameHeight * ratioWidth / ratioHeight;
        } else {
            frameHeight = modifiedFrameHeight;
        }

        // EXACTLY specs make the frame and its children take exactly the fitted size.
        super.onMeasure(

                MeasureSpec.makeMeasureSpec(
                        frameWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(
                        frameHeight, MeasureSpec.EXACTLY));
    }
}
