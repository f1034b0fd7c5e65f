package com.ixnelor.model;

/**
 * A series of the "series" answer; its seasons come with "serie/<id>".
 */
public final class Serie {
    public String id;
    public String title;
    public String subtitle;
    public String poster;

    public Serie(String id, String title, String subtitle, String poster, String landscapePoster, String rating) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.poster = poster;
    }
}
