package com.vellenex.juegosparabeber.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedHashMap;

/**
 * Layout that is shown when expanded and gone when collapsed. Listeners, registered under a key,
 * hear each change of state.
 */
public class ExpandableLayout extends LinearLayout {

    public interface OnExpandListener {
        void onExpandChanged(ExpandableLayout expandableLayout, View view, boolean isExpanding);

        void onExpandStart(ExpandableLayout expandableLayout, View view, boolean isExpanding);

        void onExpandProgress(ExpandableLayout expandableLayout, View view, float progress, boolean isExpanding);
    }

    private final LinkedHashMap<String, OnExpandListener> listeners = new LinkedHashMap<>();
    private boolean expanded = false;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addOnExpandListener(String key, OnExpandListener listener) {
        listeners.put(key, listener);
    }

    /**
     * The layout switches at once, with or without animate; listeners are told only when the
     * state changes.
     */
    public void setExpanded(boolean expanded, boolean animate) {
        setVisibility(expanded ? VISIBLE : GONE);
        if (this.expanded == expanded) {
            return;
        }
        this.expanded = expanded;
        for (OnExpandListener listener : listeners.values()) {
            listener.onExpandStart(this, this, expanded);
            listener.onExpandProgress(this, this, 1f, expanded);
            listener.onExpandChanged(this, this, expanded);
        }
    }
}
