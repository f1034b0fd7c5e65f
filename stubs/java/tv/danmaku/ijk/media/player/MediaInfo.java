// Stand-in for ijkplayer's MediaInfo (tv.danmaku.ijk.media.player): the field this project reads.
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mVideoDecoderImpl;
}
