/*
 * Makes text measurement recover when TextView's onMeasure throws an IndexOutOfBoundsException. On
 * failure, spanned text is copied and a space is inserted before and after spans, one span at a
 * time, until a measurement succeeds. The added spaces are then removed one by one, and a removal
 * is kept only if the text still measures. If no padding helps, or the text has no spans, the text
 * is measured as a plain string without spans. Every retry replaces the view's text through
 * setText, so the text finally shown is the padded or plain version.
 */
package com.vellenex.juegosparabeber;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * TextView that recovers from an IndexOutOfBoundsException thrown while measuring
 * spanned text, by padding spans with spaces until the text can be measured.
 */
public class JellyBeanSpanFixTextView extends TextView {
    private static final String TAG = JellyBeanSpanFixTextView.class.getSimpleName();

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public JellyBeanSpanFixTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public JellyBeanSpanFixTextView(Context context)
    {
        super(context);
    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        try
        {
            // The normal path; only an IndexOutOfBoundsException starts the recovery steps.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        catch (IndexOutOfBoundsException e)
        {
            fallbackMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void fallbackMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        CharSequence text = getText();
        if (text instanceof Spanned)
        {
            // The spans are edited in a new builder, so the text passed in is not modified while
            // spaces are added and removed.
            measureSpanned(new SpannableStringBuilder(text), widthMeasureSpec, heightMeasureSpec);
        }
        else
        {
            measureString(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * <p>If the text is Spanned, then this method tries out a different strategy to measure
     * the text with more robustness.
     * <p>Basically the process tries to find the first broken span by adding spaces to the
     * - left and or
     * - right sides
     * and measuring the text again.
     * <p>Once the broken span has been found, this
     * - removes spaces from its sides and then
     * - calls super.onMeasure one more time with the "normalized" spans
     */
    private void measureSpanned(SpannableStringBuilder spannedText, int widthMeasureSpec, int heightMeasureSpec)
    {
        System.currentTimeMillis();
        SpanFixResult fixResult = fixSpans(spannedText, widthMeasureSpec, heightMeasureSpec);

        if (fixResult.success)
        {
            restoreSpaces(widthMeasureSpec, heightMeasureSpec, spannedText, fixResult);
        }
        else
        {
            measureString(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Tries to fix broken spans one span at a time by inserting spaces to both sides of a span
     * and then measuring the results.
     * <p>Spans that got a space inserted before or after them are collected into lists.
     * Later a similar code is used to delete one space at time from these lists.
     * A side gets deleted only if such an operation won't cause an IndexOutOfBoundsException.
     * @return a successful result with the collected spans once the text could be measured,
     * otherwise an unsuccessful one
     */
    private SpanFixResult fixSpans(SpannableStringBuilder spannedText, int widthMeasureSpec, int heightMeasureSpec)
    {
        // Spans are padded in the order getSpans returns them. Each span is checked against the
        // text as it stands after earlier insertions, which is why its start and end are read
        // again here.
        Object[] spans = spannedText.getSpans(0, spannedText.length(), Object.class);

        List<Object> startSpans = new ArrayList<>(spans.length);
        List<Object> endSpans = new ArrayList<>(spans.length);
        for (Object span : spans)
        {
            int start = spannedText.getSpanStart(span);
            // Checks the character just before the span start, so a span already preceded by a
            // space gets no extra one.
            boolean beforeIsNotSpace = isNotSpaceAt(spannedText, start - 1);
            if (beforeIsNotSpace)
            {
                spannedText.insert(start, " ");
                startSpans.add(span);
            }

            int end = spannedText.getSpanEnd(span);
            boolean afterIsNotSpace = isNotSpaceAt(spannedText, end);
            if (afterIsNotSpace)
            {
                spannedText.insert(end, " ");
                endSpans.add(span);
            }

            try
            {
                // Measures the whole text after each span is padded. The first success returns
                // only the spans padded so far, so later spans stay untouched.
                measureSequence(spannedText, widthMeasureSpec, heightMeasureSpec);
                return SpanFixResult.ofSpans(startSpans, endSpans);
            }
            catch (IndexOutOfBoundsException e)
            {
                // Do nothing, will attempt to try with next span
            }
        }

        return SpanFixResult.notFound();
    }

    private boolean isNotSpaceAt(CharSequence text, int location)
    {
        // Any character other than a plain space counts, including tabs and non-breaking spaces.
        // Positions outside the text count as no character, so no space is added there.
        return location >= 0 && location < text.length() && text.charAt(location) != ' ';
    }

    /**
     * Measures the text on the TextView without going through {@link JellyBeanSpanFixTextView#onMeasure(int, int) JellyBeanSpanFixTextView.onMeasure} method.
     */
    @SuppressLint("WrongCall")
    private void measureSequence(CharSequence text, int widthMeasureSpec, int heightMeasureSpec)
    {
        // Sets the candidate text, then calls TextView's onMeasure directly, so a failure is
        // thrown back to the caller instead of being caught by this class's onMeasure.
        setText(text);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * <p>Sequentially removes spaces that have been previously added around spans if it seems safe.
     * <p>If the removal of a space won't cause an IndexOutOfBoundsException it gets removed,
     * otherwise it is inserted again.
     * <p>If the last removal failed, a final call to super.onMeasure() gets done.
     */
    @SuppressLint("WrongCall")
    private void restoreSpaces(int widthMeasureSpec, int heightMeasureSpec, SpannableStringBuilder spannedText, SpanFixResult preparationResult)
    {
        // End spaces are removed before start spaces. Each span's end is read again because
        // earlier deletions shift the positions.
        for (Object span : preparationResult.endSpans)
        {
            int spanEnd = spannedText.getSpanEnd(span);
            spannedText.delete(spanEnd, spanEnd + 1);
            try
            {
                measureSequence(spannedText, widthMeasureSpec, heightMeasureSpec);
            }
            catch (IndexOutOfBoundsException e)
            {
                // Puts the space back when the view can't be measured without it, so the next step
                // starts from text that measured.
                spannedText.insert(spanEnd, " ");
            }
        }

        // True when the view's last measurement did not use the text as it now stands. It stays
        // true if there are no start spans, and it turns true again when the last start removal
        // had to be undone.
        boolean needsExtraCall = true;

        for (Object span : preparationResult.startSpans)
        {
            int spanStart = spannedText.getSpanStart(span);
            // Removes the space just before the span, the one fixSpans inserted at its start.
            spannedText.delete(spanStart - 1, spanStart);
            try
            {
                measureSequence(spannedText, widthMeasureSpec, heightMeasureSpec);
                needsExtraCall = false;
            }
            catch (IndexOutOfBoundsException e)
            {
                spannedText.insert(spanStart - 1, " ");
                needsExtraCall = true;
            }
        }

        if (needsExtraCall)
        {
            setText(spannedText);
            // A last measurement of the current text, so the view's size matches what is
            // displayed.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private void measureString(int widthMeasureSpec, int heightMeasureSpec)
    {
        CharSequence text = getText();
        // toString drops every span, so this fallback measures plain characters only.
        measureSequence(text.toString(), widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Result of fixSpans. The span lists are null when success is false and are read only after a
     * success.
     */
    private static class SpanFixResult
    {
        public static SpanFixResult ofSpans(List<Object> startSpans, List<Object> endSpans)
        {
            return new SpanFixResult(true, startSpans, endSpans);
        }

        public static SpanFixResult notFound()
        {
            return new SpanFixResult(false, null, null);
        }

        public final boolean success;
        public final List<Object> startSpans;
        public final List<Object> endSpans;

        private SpanFixResult(boolean success, List<Object> startSpans, List<Object> endSpans)
        {
            this.success = success;
            this.startSpans = startSpans;
            this.endSpans = endSpans;
        }
    }
}
