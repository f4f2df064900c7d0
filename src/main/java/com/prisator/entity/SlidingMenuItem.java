package com.prisator.entity;

import android.graphics.drawable.Drawable;

/**
 * One row of the side menu: a top-level item with icon and title, or a title-only sub-item.
 */
public class SlidingMenuItem {

    private int id;
    private Drawable image;
    private String title;
    private boolean isSubItem;

    public SlidingMenuItem(int id, Drawable image, String title, boolean isSubItem) {
        this.id = id;
        this.image = image;
        this.title = title;
        this.isSubItem = isSubItem;
    }

    public int getId() {
        return id;
    }

    public Drawable getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public boolean getIsSubItem() {
        return isSubItem;
    }
}
