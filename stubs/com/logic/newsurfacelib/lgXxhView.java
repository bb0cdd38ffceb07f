/*
 * Stand-in for the LogicWiFi SDK's lgXxhView, the view that shows the board's video. It draws the last
 * JPEG frame given to doFrame, scaled to the view (twice side by side while EnableVR is true).
 * startHwEncoder/stopHwEncoder stand in for the phone's hardware H.264 encoder (a device): a plain
 * stand-in that reports placeholder SPS/PPS once and then hands on each frame's bytes as they came.
 */
package com.logic.newsurfacelib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.logic.lgwifilib.LogicWiFi;

public class lgXxhView extends View {

    private static final byte[] PLACEHOLDER_SPS = {0x67, 0x42, 0x00, 0x1f};
    private static final byte[] PLACEHOLDER_PPS = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};

    public volatile boolean EnableVR;

    private volatile Bitmap frame;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect target = new Rect();

    private final Object encoderLock = new Object();
    private lgHwEncoder.lgHwEncoderInterface encoder;
    private long encoderStartNanos;

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the frame and, while the encoder runs, hands it on as the encoder's output. */
    public void doFrame(LogicWiFi.lgFrameInFo info, byte[] jpeg) {
        if (jpeg == null) {
            return;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap != null) {
            frame = bitmap;
            postInvalidate();
        }
        synchronized (encoderLock) {
            if (encoder != null) {
                long pts = Math.max(1, (System.nanoTime() - encoderStartNanos) / 1000);
                encoder.lgHwEncoderH264(jpeg, pts, 1);
            }
        }
    }

    /** Starts the stand-in encoder: reports SPS/PPS once, then each later frame. */
    public void startHwEncoder(int w, int h, lgHwEncoder.lgHwEncoderInterface iface) {
        stopHwEncoder();
        synchronized (encoderLock) {
            encoderStartNanos = System.nanoTime();
            iface.lgHwEncoderSpsPps(PLACEHOLDER_SPS.clone(), PLACEHOLDER_PPS.clone(), w, h);
            encoder = iface;
        }
    }

    public void stopHwEncoder() {
        lgHwEncoder.lgHwEncoderInterface stopped;
        synchronized (encoderLock) {
            stopped = encoder;
            encoder = null;
        }
        if (stopped != null) {
            stopped.lgHwEncoderStop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Bitmap bitmap = frame;
        if (bitmap == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        if (EnableVR) {
            target.set(0, 0, w / 2, h);
            canvas.drawBitmap(bitmap, null, target, paint);
            target.set(w / 2, 0, w, h);
            canvas.drawBitmap(bitmap, null, target, paint);
        } else {
            target.set(0, 0, w, h);
            canvas.drawBitmap(bitmap, null, target, paint);
        }
    }
}
