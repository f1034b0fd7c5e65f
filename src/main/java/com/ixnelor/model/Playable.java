/*
 * Base of every playable item, holding the fields the player needs. Each subclass writes these
 * five strings through super.writeToParcel first and restores them through the Parcel constructor
 * before reading its own fields.
 */
package com.ixnelor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the player plays: a channel, a movie or an episode. Headers are CRLF-separated
 * "Name:value" lines.
 */
public abstract class Playable implements Parcelable {
    public String id;
    public String title;
    public String imageUrl;
    public String streamUrl;
    public String headers;

    protected Playable(String id, String title, String imageUrl, String streamUrl, String headers) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.streamUrl = streamUrl;
        this.headers = headers;
    }

    /**
     * Reads in the order writeToParcel writes: id, title, imageUrl, streamUrl, headers.
     */
    protected Playable(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Returns 0 because nothing here holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeString(streamUrl);
        dest.writeString(headers);
    }
}
