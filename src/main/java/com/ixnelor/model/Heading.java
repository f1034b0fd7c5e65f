package com.ixnelor.model;

/**
 * A section title between movie rows.
 */
public final class Heading {
    public String title;

    public Heading(String title) {
        this.title = title;
    }
}
