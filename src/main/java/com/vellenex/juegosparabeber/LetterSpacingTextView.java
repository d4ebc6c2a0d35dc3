/*
 * Shows text with extra space between letters: a non-breaking space goes between every two
 * characters, and a ScaleXSpan narrows or widens each one by the spacing value. getText returns
 * the text as it was set, without the added characters, while the view displays the spaced
 * version.
 */
package com.vellenex.juegosparabeber;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class LetterSpacingTextView extends TextView
{
    private float spacing = 0.2f;
    /**
     * Text as set by the caller; applySpacing always rebuilds the display from it.
     */
    private CharSequence originalText;

    public LetterSpacingTextView( final Context context ) {
        super( context );
    }

    public LetterSpacingTextView( final Context context, final AttributeSet attrs ) {
        super( context, attrs );

        // Spacing is reapplied to text set from the layout attributes once the fields are
        // initialised.
        originalText = getText();
        applySpacing();
        invalidate();
    }

    public LetterSpacingTextView( final Context context, final AttributeSet attrs, final int defStyle ) {
        super( context, attrs, defStyle );
        applySpacing();
        invalidate();
    }

    public float getSpacing() {
        return this.spacing;
    }

    public void setSpacing( final float spacing ) {
        this.spacing = spacing;
        applySpacing();
    }

    @Override
    public void setText( final CharSequence text, final BufferType type ) {
        // Every setText goes through applySpacing, which passes the spaced text to the superclass.
        originalText = text;
        applySpacing();
    }

    @Override
    public CharSequence getText() {
        return originalText;
    }

    private void applySpacing() {

        if( this == null || originalText == null ) return;
        final StringBuilder builder = new StringBuilder();
        for( int i = 0; i < originalText.length(); i++ ) {
            builder.append( "" + originalText.charAt( i ) );
            // The space is added only between characters, so "abc" becomes "a b c", five
            // characters long.
            if( i+1 < originalText.length() ) {
                builder.append( "\u00A0" );
            }
        }
        final SpannableString finalText = new SpannableString( builder.toString() );
        if( builder.toString().length() > 1 ) {
            // Odd positions are the inserted spaces. With the default 0.2, each one is scaled to
            // (0.2+1)/10 = 0.12 of its width.
            for( int i = 1; i < builder.toString().length(); i+=2) {
                finalText.setSpan( new ScaleXSpan( (spacing+1) / 10 ), i, i+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
            }
        }
        super.setText( finalText, BufferType.SPANNABLE );
    }
}
