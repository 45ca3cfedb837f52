package com.renvovo.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One filter category row: its title, the values chosen in it, whether any value is set and
 * whether the row is the open one.
 */
public class MainFilterModel implements Serializable {
    /** Category ids handed to FilterValuesAdapter. */
    public static final int TIME_DATE = 1;
    public static final int CAMERA = 2;
    public static final int TYPE = 3;
    public static final int LOCK = 4;

    /** Positions of the categories, in R.array.filter_category order. */
    public static final int INDEX_TIME_DATE = 0;
    public static final int INDEX_CAMERA = 1;
    public static final int INDEX_TYPE = 2;
    public static final int INDEX_LOCK = 3;

    private String title;
    private ArrayList<String> subtitles = new ArrayList<>();
    private boolean valueAdded;
    private boolean isSelected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(ArrayList<String> subtitles) {
        this.subtitles = subtitles;
    }

    public boolean isValueAdded() {
        return valueAdded;
    }

    public void setValueAdded(boolean valueAdded) {
        this.valueAdded = valueAdded;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
