/*
 * Read-only holder for one history or bookmark row as the database query returns it: id, title and
 * url are set once in the constructor and have no setters.
 */
package com.renrera.browse.model;

/**
 * One history or bookmark row.
 */
public class BrowseItem {
    private int id;
    private String title;
    private String url;

    public BrowseItem(int id, String title, String url) {
        this.id = id;
        this.title = title;
        this.url = url;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
