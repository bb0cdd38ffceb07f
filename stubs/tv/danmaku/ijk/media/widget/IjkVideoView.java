/*
 * Stand-in for the RTSP board's customised ijkplayer view (tv.danmaku.ijk.media.widget.IjkVideoView),
 * the player and renderer of the camera stream. A plain stand-in: no native library is loaded and
 * nothing is decoded but the board's JPEG frames. For the board's rtsp:// path, start() opens the
 * board link (board.BoardLink, which reaches the board only at the "board.address" setting, never
 * the path's host); each JPEG frame from the board is drawn and reported, other board datagrams are
 * reported as data, and sendRtcpRrData sends its bytes to the board. A file path is not played:
 * start() only reports onPrepared and then onCompletion. "Recording" appends the JPEG frames to the
 * file as they come.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import board.BoardLink;

public class IjkVideoView extends View {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView view);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView view, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView view);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView view, byte[] data);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView view, byte[] data, int width, int height, int pixelFormat);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView view, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView view, int resultCode, String path);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView view, int resultCode, String path);
        }
    }

    private static final String TAG = "IjkVideoView";

    /** One decoded board frame: the bitmap and the JPEG bytes it came from. */
    private static final class Frame {
        final Bitmap bitmap;
        final byte[] jpeg;

        Frame(Bitmap bitmap, byte[] jpeg) {
            this.bitmap = bitmap;
            this.jpeg = jpeg;
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect dst = new Rect();
    private final Object recordLock = new Object();

    private volatile IVideoView.OnPreparedListener onPreparedListener;
    private volatile IVideoView.OnErrorListener onErrorListener;
    private volatile IVideoView.OnCompletionListener onCompletionListener;
    private volatile IVideoView.OnReceivedRtcpSrDataListener onReceivedRtcpSrDataListener;
    private volatile IVideoView.OnReceivedFrameListener onReceivedFrameListener;
    private volatile IVideoView.OnReceivedDataListener onReceivedDataListener;
    private volatile IVideoView.OnTookPictureListener onTookPictureListener;
    private volatile IVideoView.OnRecordVideoListener onRecordVideoListener;

    private volatile String videoPath;
    private volatile IjkMpOptions options;
    private volatile BoardLink link;
    private volatile Frame lastFrame;
    private volatile boolean outputVideo;
    private volatile boolean rotation180;
    private volatile boolean vrMode;
    private volatile int videoRotation;
    private boolean playingFile;

    // Guarded by recordLock.
    private OutputStream recordOut;
    private String recordPath;

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(IVideoView.OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener listener) {
        onReceivedRtcpSrDataListener = listener;
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener listener) {
        onReceivedFrameListener = listener;
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener listener) {
        onReceivedDataListener = listener;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener listener) {
        onTookPictureListener = listener;
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener listener) {
        onRecordVideoListener = listener;
    }

    /** The render type and aspect ratio choose the real player's surface; the stand-in always fills the view. */
    public void setRender(int render) {
    }

    public void setAspectRatio(int aspectRatio) {
    }

    public void setOptions(IjkMpOptions options) {
        this.options = options;
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    /**
     * rtsp:// path: opens the board link (if not open yet) and reports onPrepared. File path: reports
     * onPrepared and then onCompletion, once per start (a start while those are pending does nothing).
     */
    public void start() {
        String path = videoPath;
        if (path == null) {
            return;
        }
        if (path.startsWith("rtsp://")) {
            synchronized (this) {
                if (link != null) {
                    return;
                }
                try {
                    link = new BoardLink(new BoardLink.Receiver() {
                        @Override
                        public void onFrame(byte[] jpeg) {
                            receiveFrame(jpeg);
                        }

                        @Override
                        public void onReply(byte[] data) {
                            IVideoView.OnReceivedDataListener listener = onReceivedDataListener;
                            if (listener != null) {
                                listener.onReceivedData(IjkVideoView.this, data);
                            }
                        }
                    });
                } catch (IOException e) {
                    Log.w(TAG, "board link could not be opened", e);
                    return;
                }
            }
            postPrepared();
        } else {
            synchronized (this) {
                if (playingFile) {
                    return;
                }
                playingFile = true;
            }
            postPrepared();
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (IjkVideoView.this) {
                        playingFile = false;
                    }
                    IVideoView.OnCompletionListener listener = onCompletionListener;
                    if (listener != null) {
                        listener.onCompletion(IjkVideoView.this);
                    }
                }
            });
        }
    }

    public void stopPlayback() {
        closeLink();
    }

    public void release(boolean clearTargetState) {
        closeLink();
    }

    public void stopBackgroundPlay() {
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
    }

    /** Sends data as one datagram to the board; nothing without a link. */
    public void sendRtcpRrData(byte[] data) {
        BoardLink current = link;
        if (current != null && data != null) {
            current.send(data, data.length);
        }
    }

    public void setOutputVideo(boolean output) {
        outputVideo = output;
        postInvalidate();
    }

    public void setRotation180(boolean rotate) {
        rotation180 = rotate;
        postInvalidate();
    }

    public boolean isRotation180() {
        return rotation180;
    }

    public void setVrMode(boolean vr) {
        vrMode = vr;
        postInvalidate();
    }

    public boolean isVrMode() {
        return vrMode;
    }

    /** Kept only: the stand-in draws the frame as it comes (or turned by setRotation180). */
    public void setVideoRotation(int degree) {
        videoRotation = degree;
    }

    /**
     * Writes the last frame (scaled to w x h when both are positive) as JPEG to dir/name.jpg and
     * reports onTookPicture on the main thread: 1 with the path, or -1 with null when there is no
     * frame or the write fails.
     */
    public void takePicture(String dir, String name, int w, int h, int tag) {
        Frame frame = lastFrame;
        String path = dir + "/" + name + ".jpg";
        boolean written = false;
        if (frame != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                if (w > 0 && h > 0) {
                    Bitmap scaled = Bitmap.createScaledBitmap(frame.bitmap, w, h, true);
                    written = scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } else {
                    out.write(frame.jpeg);
                    written = true;
                }
            } catch (IOException e) {
                Log.w(TAG, "picture could not be written: " + path, e);
            }
        }
        final int resultCode = written ? 1 : -1;
        final String resultPath = written ? path : null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IVideoView.OnTookPictureListener listener = onTookPictureListener;
                if (listener != null) {
                    listener.onTookPicture(IjkVideoView.this, resultCode, resultPath);
                }
            }
        });
    }

    /**
     * Creates dir + name + ".mp4" and reports 0 (or -1 when it cannot be created); each JPEG frame
     * received afterwards is appended until stopRecordVideo. A call while recording does nothing.
     */
    public void startRecordVideo(String dir, String name, int w, int h) {
        String path = dir + name + ".mp4";
        synchronized (recordLock) {
            if (recordOut != null) {
                return;
            }
            try {
                recordOut = new FileOutputStream(path);
                recordPath = path;
            } catch (IOException e) {
                Log.w(TAG, "recording could not be created: " + path, e);
                postRecordVideo(-1, path);
                return;
            }
        }
        postRecordVideo(0, path);
    }

    /** Closes the recording and reports 1; nothing when not recording. */
    public void stopRecordVideo() {
        String path;
        synchronized (recordLock) {
            if (recordOut == null) {
                return;
            }
            path = recordPath;
            closeRecording();
        }
        postRecordVideo(1, path);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Frame frame = lastFrame;
        if (!outputVideo || frame == null) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        if (vrMode) {
            dst.set(0, 0, width / 2, height);
            drawFrame(canvas, frame.bitmap);
            dst.set(width / 2, 0, width, height);
            drawFrame(canvas, frame.bitmap);
        } else {
            dst.set(0, 0, width, height);
            drawFrame(canvas, frame.bitmap);
        }
    }

    private void drawFrame(Canvas canvas, Bitmap bitmap) {
        canvas.save();
        if (rotation180) {
            canvas.rotate(180f, dst.exactCenterX(), dst.exactCenterY());
        }
        canvas.drawBitmap(bitmap, null, dst, paint);
        canvas.restore();
    }

    /** On the link's thread: keep and draw the frame, append it to a recording, report it. */
    private void receiveFrame(byte[] jpeg) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        if (bitmap == null) {
            return;
        }
        lastFrame = new Frame(bitmap, jpeg);
        appendToRecording(jpeg);
        postInvalidate();
        IVideoView.OnReceivedFrameListener listener = onReceivedFrameListener;
        if (listener != null) {
            listener.onReceivedFrame(this, jpeg, bitmap.getWidth(), bitmap.getHeight(), 0);
        }
    }

    private void appendToRecording(byte[] jpeg) {
        String failedPath = null;
        synchronized (recordLock) {
            if (recordOut == null) {
                return;
            }
            try {
                recordOut.write(jpeg);
            } catch (IOException e) {
                Log.w(TAG, "recording write failed: " + recordPath, e);
                failedPath = recordPath;
                closeRecording();
            }
        }
        if (failedPath != null) {
            postRecordVideo(-1, failedPath);
        }
    }

    /** Caller holds recordLock. */
    private void closeRecording() {
        try {
            recordOut.close();
        } catch (IOException e) {
            Log.w(TAG, "recording close failed: " + recordPath, e);
        }
        recordOut = null;
        recordPath = null;
    }

    private void closeLink() {
        stopRecordVideo();
        synchronized (this) {
            if (link != null) {
                link.close();
                link = null;
            }
            playingFile = false;
        }
    }

    private void postPrepared() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IVideoView.OnPreparedListener listener = onPreparedListener;
                if (listener != null) {
                    listener.onPrepared(IjkVideoView.this);
                }
            }
        });
    }

    private void postRecordVideo(final int resultCode, final String path) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                IVideoView.OnRecordVideoListener listener = onRecordVideoListener;
                if (listener != null) {
                    listener.onRecordVideo(IjkVideoView.this, resultCode, path);
                }
            }
        });
    }
}
