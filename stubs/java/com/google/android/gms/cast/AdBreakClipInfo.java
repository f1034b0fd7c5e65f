/* Stand-in for the Cast framework's AdBreakClipInfo: an ad clip, with its id, title and image. */
package com.google.android.gms.cast;

public class AdBreakClipInfo {
    private final String id;
    private final String title;
    private final String imageUrl;

    public AdBreakClipInfo(String id, String title, String imageUrl) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
