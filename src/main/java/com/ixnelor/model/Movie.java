/*
 * A Playable that adds backdrop, overview and three info strings. It parcels the parent's fields
 * first and then its own, in one fixed order shared by writeToParcel and the Parcel constructor.
 */
package com.ixnelor.model;

import android.os.Parcel;

/**
 * A movie of the "peliculas" answer: info is its release date, extraInfo its duration and detail
 * its rating.
 */
public final class Movie extends Playable {
    public String backdrop;
    public String overview;
    public String info;
    public String extraInfo;
    public String detail;

    /**
     * Note that detail comes before extraInfo here, unlike the field order. The constructor leaves
     * backdrop null; Parcel writes and reads null strings, so it still round-trips.
     */
    public Movie(String id, String title, String posterUrl, String streamUrl, String overview, String info,
                 String detail, String extraInfo) {
        super(id, title, posterUrl, streamUrl, "");
        this.overview = overview;
        this.info = info;
        this.detail = detail;
        this.extraInfo = extraInfo;
    }

    /**
     * These reads must follow writeToParcel's order exactly: backdrop, overview, info, extraInfo,
     * detail. Any mismatch shifts every later value into the wrong field.
     */
    private Movie(Parcel in) {
        super(in);
        backdrop = in.readString();
        overview = in.readString();
        info = in.readString();
        extraInfo = in.readString();
        detail = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(backdrop);
        dest.writeString(overview);
        dest.writeString(info);
        dest.writeString(extraInfo);
        dest.writeString(detail);
    }

    public static final Creator<Movie> CREATOR = new Creator<Movie>() {
        @Override
        public Movie createFromParcel(Parcel in) {
            return new Movie(in);
        }

        @Override
        public Movie[] newArray(int size) {
            return new Movie[size];
        }
    };
}
