/*
 * Stand-in for the options object of the RTSP board's customised ijkplayer view
 * (tv.danmaku.ijk.media.widget.IjkMpOptions). A plain stand-in: no native library is loaded and
 * nothing is decoded but the board's JPEG frames, so the player options are only kept in a map.
 */
package tv.danmaku.ijk.media.widget;

import java.util.LinkedHashMap;
import java.util.Map;

public final class IjkMpOptions {

    private final Map<String, Object> playerOptions = new LinkedHashMap<>();

    private IjkMpOptions() {
    }

    public static IjkMpOptions defaultOptions() {
        return new IjkMpOptions();
    }

    public void setPlayerOption(String name, long value) {
        playerOptions.put(name, value);
    }

    public void setPlayerOption(String name, String value) {
        playerOptions.put(name, value);
    }
}
