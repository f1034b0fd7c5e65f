/*
 * A channel as a Playable, adding its category, current program and two display flags. It parcels
 * the parent's strings first, then category and program, then the flags as ints.
 */
package com.ixnelor.model;

import android.os.Parcel;

/**
 * A channel of an M3U list; program is its current program from the EPG names.
 */
public final class Stream extends Playable {
    public String category;
    public String program;
    public boolean showBigImage;
    public boolean favorite;

    /**
     * Unlike Playable's constructor, streamUrl comes before title here, so callers must follow
     * this order.
     */
    public Stream(String id, String streamUrl, String title, String imageUrl, String category, String headers,
                  String program, boolean showBigImage, boolean favorite) {
        super(id, title, imageUrl, streamUrl, headers);
        this.category = category;
        this.program = program;
        this.showBigImage = showBigImage;
        this.favorite = favorite;
    }

    private Stream(Parcel in) {
        super(in);
        category = in.readString();
        program = in.readString();
        // The flags were written as 1 or 0, so any other value reads back as false. These reads
        // must stay in the same order as the writes below.
        showBigImage = in.readInt() == 1;
        favorite = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(category);
        dest.writeString(program);
        dest.writeInt(showBigImage ? 1 : 0);
        dest.writeInt(favorite ? 1 : 0);
    }

    public static final Creator<Stream> CREATOR = new Creator<Stream>() {
        @Override
        public Stream createFromParcel(Parcel in) {
            return new Stream(in);
        }

        @Override
        public Stream[] newArray(int size) {
            return new Stream[size];
        }
    };
}
