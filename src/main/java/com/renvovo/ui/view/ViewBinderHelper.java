package com.renvovo.ui.view;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keeps the open or closed state of SwipeRevealLayout rows per data object, so a recycled row
 * shows the state of the item it is bound to. Objects are keyed by String.valueOf(object), which
 * is also the key used in the saved-state bundle.
 */
public class ViewBinderHelper {

    private static final String BUNDLE_KEY = "ViewBinderHelper_states";

    private final Map<String, Boolean> mbrStates = new HashMap<>();
    private final Map<String, SwipeRevealLayout> mbrLayouts = new HashMap<>();

    /**
     * Binds the layout to the object and shows the object's last state without animation.
     */
    public void bind(SwipeRevealLayout layout, Object data) {
        String key = String.valueOf(data);
        // Record what the user did on the rows before they are re-bound.
        SwipeRevealLayout previous = mbrLayouts.get(key);
        if (previous != null) {
            mbrStates.put(key, previous.isOpened());
        }
        Iterator<Map.Entry<String, SwipeRevealLayout>> it = mbrLayouts.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, SwipeRevealLayout> entry = it.next();
            if (entry.getValue() == layout) {
                mbrStates.put(entry.getKey(), layout.isOpened());
                it.remove();
            }
        }
        mbrLayouts.put(key, layout);
        Boolean opened = mbrStates.get(key);
        if (opened != null && opened) {
            layout.open(false);
        } else {
            layout.close(false);
        }
    }

    /**
     * Closes the row of the object with an animation, if it is bound.
     */
    public void closeLayout(Object data) {
        String key = String.valueOf(data);
        mbrStates.put(key, false);
        SwipeRevealLayout layout = mbrLayouts.get(key);
        if (layout != null) {
            layout.close(true);
        }
    }

    public void saveStates(Bundle outState) {
        Bundle states = new Bundle();
        for (Map.Entry<String, SwipeRevealLayout> entry : mbrLayouts.entrySet()) {
            mbrStates.put(entry.getKey(), entry.getValue().isOpened());
        }
        for (Map.Entry<String, Boolean> entry : mbrStates.entrySet()) {
            states.putBoolean(entry.getKey(), entry.getValue());
        }
        outState.putBundle(BUNDLE_KEY, states);
    }

    /**
     * A null bundle (nothing saved) leaves the states as they are.
     */
    public void restoreStates(Bundle inState) {
        Bundle states = inState == null ? null : inState.getBundle(BUNDLE_KEY);
        if (states == null) {
            return;
        }
        for (String key : states.keySet()) {
            mbrStates.put(key, states.getBoolean(key));
        }
    }
}
