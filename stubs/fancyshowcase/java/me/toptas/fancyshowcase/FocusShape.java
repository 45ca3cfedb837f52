// Stand-in for FancyShowCaseView's FocusShape: only the shape the app uses.
package me.toptas.fancyshowcase;

/** Shape of the focus outline; without one the focus is a circle. */
public enum FocusShape {
    ROUNDED_RECTANGLE
}
