/*
 * Stand-in for the LogicWiFi SDK's LogicGuest hand-gesture recogniser. This is a plain stand-in: no
 * recogniser runs here, so it never reports a gesture by itself. It takes frames (keeping the last)
 * only while started; a run plays the recogniser by calling the registered listener.
 */
package com.logic.lgwifilib;

public class LogicGuest {

    public static final String GUEST_YES = "GUEST_YES";
    public static final String GUEST_SHOUZHANG = "GUEST_SHOUZHANG";

    /** Receives the recognised gesture, GUEST_YES or GUEST_SHOUZHANG. */
    public interface CallbackGuestListener {
        void CallbackGuestState(String state);
    }

    private static final LogicGuest instance = new LogicGuest();

    private volatile CallbackGuestListener listener;
    private volatile boolean started;
    private byte[] lastFrame;
    private int frameWidth;
    private int frameHeight;
    private float frameScale;

    private LogicGuest() {
    }

    public static LogicGuest getInstance() {
        return instance;
    }

    public void setCallbackGuestListener(CallbackGuestListener listener) {
        this.listener = listener;
    }

    public void startGuest() {
        started = true;
    }

    public void stopGuest() {
        started = false;
    }

    public void releaseGuest() {
        started = false;
        synchronized (this) {
            lastFrame = null;
        }
    }

    /** Keeps the frame as the last one while started; ignored otherwise. */
    public void setFrame(byte[] data, int w, int h, float scale) {
        if (!started) {
            return;
        }
        synchronized (this) {
            lastFrame = data;
            frameWidth = w;
            frameHeight = h;
            frameScale = scale;
        }
    }
}
