package com.ixnelor.model;

/**
 * A stored playlist; the default one is opened at start.
 */
public final class ListM3U {
    public String id;
    public String name;
    public String url;
    public boolean isDefault;

    public ListM3U(String id, String name, String url, boolean isDefault) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.isDefault = isDefault;
    }
}
