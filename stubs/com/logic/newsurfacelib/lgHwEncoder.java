/*
 * Stand-in for the LogicWiFi SDK's lgHwEncoder (the phone's hardware H.264 encoder, a device). This is
 * a plain stand-in: a holder for the encoder's callback interface; lgXxhView plays the encoder.
 */
package com.logic.newsurfacelib;

public class lgHwEncoder {

    public interface lgHwEncoderInterface {
        void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h);

        void lgHwEncoderH264(byte[] h264, long pts, int keyFrame);

        void lgHwEncoderStop();
    }

    private lgHwEncoder() {
    }
}
