/*
 * Mutable holder for one filter value, with no logic of its own: a label, a checked flag, a
 * numeric and a text id whose defaults of -1 and "-1" stay until set, and optional date fields.
 * Every field is read and written only through its getter and setter pair. It is Serializable, so
 * lists of these can be put in a Bundle or Intent.
 */
package com.renvovo.model;

import java.io.Serializable;

/**
 * One selectable value of a filter category. id stays -1 except on time and date rows, and strId
 * stays "-1" except on camera rows; fromDate and toDate are epoch milliseconds as text.
 */
public class FilterDefaultMultipleListModel implements Serializable {
    private String name;
    /**
     * Independent of dateSelected; setting one never changes the other.
     */
    private boolean checked;
    private int id = -1;
    private String strId = "-1";
    private String selectedDateTime;
    /**
     * Kept as text, so parse with Long.parseLong before doing any arithmetic or comparison on the
     * milliseconds.
     */
    private String fromDate;
    private String toDate;
    /**
     * Separate from checked and from whether fromDate or toDate is null; nothing here derives it
     * from them.
     */
    private boolean dateSelected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getStrId() {
        return strId;
    }

    public void setStrId(String strId) {
        this.strId = strId;
    }

    public String getSelectedDateTime() {
        return selectedDateTime;
    }

    public void setSelectedDateTime(String selectedDateTime) {
        this.selectedDateTime = selectedDateTime;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public boolean isDateSelected() {
        return dateSelected;
    }

    public void setDateSelected(boolean dateSelected) {
        this.dateSelected = dateSelected;
    }
}
