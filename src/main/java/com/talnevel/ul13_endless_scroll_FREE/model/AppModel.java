package com.talnevel.ul13_endless_scroll_FREE.model;

/**
 * One row of the FAQ and about screens: a title and its description.
 */
public class AppModel {
    private String title;
    private String description;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
