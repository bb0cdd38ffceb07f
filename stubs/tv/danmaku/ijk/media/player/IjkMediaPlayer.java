/*
 * Stand-in for the RTSP board's customised ijkplayer (tv.danmaku.ijk.media.player.IjkMediaPlayer).
 * A plain stand-in: no native library is loaded and nothing is decoded here; only the three static
 * calls the app makes exist, and they do nothing. The view (IjkVideoView) shows the board's JPEG frames.
 */
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {

    private IjkMediaPlayer() {
    }

    /** The real player loads its native libraries here; nothing to load in the stand-in. */
    public static void loadLibrariesOnce(Object loader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }
}
