/*
 * Holds one segment for the drag-and-drop grid: a name that DragDropGripAdapterNew loads through
 * Glide as an image source, and an integer progress value; both can be replaced through setters.
 */
package com.dorsalia.inputgallary.gallery;

public class CustomListCutInfo {
    private String segmentName;
    private int progress;


    public CustomListCutInfo(String name,int progress) {
        this.segmentName = name;
        this.progress =progress;

    }

    public int getProgressVal() {
        return progress;
    }

    public String getSegmentname() {
        return segmentName;
    }

    public void setProgressVal(int progress) {
        this.progress =progress;
    }

    public void setSegmentname(String segmentName) {
        this.segmentName = segmentName;
    }
}
