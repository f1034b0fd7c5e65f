/*
 * An episode is a Playable with a plot. The constructor passes a fixed id "0" and empty image and
 * headers to the parent.
 */
package com.ixnelor.model;

import android.os.Parcel;

/**
 * An episode of a series season.
 */
public final class Episode extends Playable {
    public String plot;

    public Episode(String title, String streamUrl, String plot) {
        super("0", title, "", streamUrl, "");
        this.plot = plot;
    }

    /**
     * The parent's constructor reads its five strings first, then plot is read, mirroring
     * writeToParcel.
     */
    private Episode(Parcel in) {
        super(in);
        plot = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(plot);
    }

    public static final Creator<Episode> CREATOR = new Creator<Episode>() {
        @Override
        public Episode createFromParcel(Parcel in) {
            return new Episode(in);
        }

        @Override
        public Episode[] newArray(int size) {
            return new Episode[size];
        }
    };
}
