// Stand-in for FancyShowCaseView's OnViewInflateListener.
package me.toptas.fancyshowcase.listener;

import android.view.View;

import org.jetbrains.annotations.NotNull;

/** Told the root of the custom view once show() has inflated it. */
public interface OnViewInflateListener {
    void onViewInflated(@NotNull View view);
}
