/*
 * Stand-in for the LogicWiFi board SDK's LogicWiFi class (video, control and recording for the drone's
 * camera board); the board itself is a device, reached over UDP through board.BoardLink. Only the
 * members the app calls are here. The stand-in board has no SD card, reports board id 0, protocol 0
 * and no control privilege.
 */
package com.logic.lgwifilib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import board.BoardLink;

public class LogicWiFi {

    /** Callbacks the SDK makes to the app. */
    public interface LogicWiFiInterface {
        void CallbackSdCarState(lgSdCarStatusInFo SCSInFo);

        void CallbackSdCarBasicInFo(lgSdCarBasicInFo InFo);

        void CallbackSdCarDlState(lgSdCarDlState ScdlStatus);

        void CallbackSdCarFileInFo(lgSdCarFileInFo FileNodeArray);

        void CallbackBroadcastInFo(lgBroadcastInFo bInFo);

        void CallbackConnectState(int status);

        void CallbackParameters(lgRecvInFo[] RecvInFoArray);

        void CallbackStream(lgFrameInFo InFo, byte[] FrameBuf);

        void CallbackH264Stream(lgH264StreamInFo InFo, byte[] Data);

        void CallbackRecYuv(byte[] Data, int w, int h);

        void CallbackCapturePhoto(String path);

        void CallbackUpgrade(int Percent, int statie);
    }

    /** One board parameter: a key id and its value bytes. */
    public class lgRecvInFo {
        public int KeyId;
        public byte[] Data;

        public lgRecvInFo(int keyId, byte[] data) {
            KeyId = keyId;
            Data = data;
        }
    }

    /** Information about one video frame. */
    public static class lgFrameInFo {
        public int Width;
        public int Height;
        public int StreamFormat;
    }

    public static class lgSdCarBasicInFo {
        public int IsOnLine;
    }

    public static class lgSdCarStatusInFo {
    }

    public static class lgSdCarDlState {
    }

    public static class lgSdCarFileInFo {
    }

    public static class lgBroadcastInFo {
    }

    public static class lgH264StreamInFo {
    }

    private static final int WIFI_NAME_KID = 0x01;
    private static final int WIFI_CHANNEL_KID = 0x02;
    private static final int ST_BIT_RATE_KID = 0x03;
    private static final int ST_MIRROR_IMG_KID = 0x04;

    private static final LogicWiFi instance = new LogicWiFi();

    // Settings the app assigns. The stand-in uses Interface and RecvTimeOutMs; the others are kept.
    public volatile LogicWiFiInterface Interface;
    public long ConnetTimeOut;
    public volatile int RecvTimeOutMs = 4000;
    public int DecodeType;
    public int ListBufferType;
    public int ListCount;
    public volatile boolean EnableSendData;
    public int AudioPlay;
    public boolean AudioCapture;
    public int AudioRecType;
    public int AudioPushType;
    public boolean AutoGetPriv;
    public boolean EableFlyDbugData;

    private final Object linkLock = new Object();
    private volatile BoardLink link;
    private volatile byte[] lastFrame;
    private volatile long lastFrameNanos;

    private final Object recordLock = new Object();
    private OutputStream record;
    private long recordStartNanos;

    private LogicWiFi() {
    }

    public static LogicWiFi getInstance() {
        return instance;
    }

    public int getWiFiNameKId() {
        return WIFI_NAME_KID;
    }

    public int getWiFiChannelKId() {
        return WIFI_CHANNEL_KID;
    }

    public int getStBitRateKId() {
        return ST_BIT_RATE_KID;
    }

    public int getStMirrorImgKId() {
        return ST_MIRROR_IMG_KID;
    }

    /** Opens the board link (kept if already open). The two play options are not used here. */
    public void StartPlay(int playType, int option) {
        synchronized (linkLock) {
            if (link != null && link.isOpen()) {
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
                        receiveReply(data);
                    }
                });
            } catch (IOException e) {
                link = null;
            }
        }
    }

    public void StopPlay() {
        synchronized (linkLock) {
            if (link != null) {
                link.close();
                link = null;
            }
            lastFrame = null;
        }
    }

    private void receiveFrame(byte[] jpeg) {
        lastFrameNanos = System.nanoTime();
        lastFrame = jpeg;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        lgFrameInFo info = new lgFrameInFo();
        info.Width = options.outWidth;
        info.Height = options.outHeight;
        info.StreamFormat = 0;
        LogicWiFiInterface callback = Interface;
        if (callback != null) {
            callback.CallbackStream(info, jpeg);
        }
    }

    private void receiveReply(byte[] data) {
        LogicWiFiInterface callback = Interface;
        if (callback == null || data.length < 1) {
            return;
        }
        lgRecvInFo info = new lgRecvInFo(data[0] & 0xff, Arrays.copyOfRange(data, 1, data.length));
        callback.CallbackParameters(new lgRecvInFo[]{info});
    }

    /** 1 while a frame came within RecvTimeOutMs milliseconds, else 0. */
    public int IsConnect() {
        if (lastFrame == null) {
            return 0;
        }
        long age = System.nanoTime() - lastFrameNanos;
        return age <= RecvTimeOutMs * 1_000_000L ? 1 : 0;
    }

    /** Sends the first len bytes of data as one datagram; nothing without a link. */
    public void SendCtrlData(byte[] data, int len) {
        BoardLink current = link;
        if (current != null && data != null) {
            current.send(data, len);
        }
    }

    /** Sends each entry as one datagram [KeyId, Data...]; returns how many were sent. */
    public int SetParameters(List<lgRecvInFo> list) {
        BoardLink current = link;
        if (current == null || list == null) {
            return 0;
        }
        int sent = 0;
        for (lgRecvInFo info : list) {
            if (info == null) {
                continue;
            }
            byte[] value = info.Data != null ? info.Data : new byte[0];
            byte[] datagram = new byte[value.length + 1];
            datagram[0] = (byte) info.KeyId;
            System.arraycopy(value, 0, datagram, 1, value.length);
            if (current.send(datagram, datagram.length)) {
                sent++;
            }
        }
        return sent;
    }

    /**
     * Writes the last frame as a JPEG at path (scaled to w x h when both are positive) and reports
     * the path to CallbackCapturePhoto. Without a frame nothing is written or reported.
     */
    public void CapturePhoto(String path, int w, int h) {
        byte[] jpeg = lastFrame;
        if (jpeg == null || path == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap bitmap = null;
            if (w > 0 && h > 0) {
                bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            }
            if (bitmap != null) {
                Bitmap.createScaledBitmap(bitmap, w, h, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(jpeg);
            }
        } catch (IOException e) {
            return;
        }
        LogicWiFiInterface callback = Interface;
        if (callback != null) {
            callback.CallbackCapturePhoto(path);
        }
    }

    /** Creates the recording file; 0 on success, negative on failure. */
    public int StartAppRecord(int w, int h, boolean audio, String path) {
        synchronized (recordLock) {
            closeRecord();
            if (path == null) {
                return -1;
            }
            try {
                record = new FileOutputStream(path);
            } catch (IOException e) {
                return -1;
            }
            recordStartNanos = System.nanoTime();
            return 0;
        }
    }

    public void RecSpsPps(byte[] sps, byte[] pps) {
        synchronized (recordLock) {
            writeRecord(sps);
            writeRecord(pps);
        }
    }

    public void RecH26(byte[] h264, long pts, int keyFrame) {
        synchronized (recordLock) {
            writeRecord(h264);
        }
    }

    /** 2 while recording, else 0. */
    public int RecordState() {
        synchronized (recordLock) {
            return record != null ? 2 : 0;
        }
    }

    /** Milliseconds since recording started; 0 when not recording. */
    public long RecordTimes() {
        synchronized (recordLock) {
            if (record == null) {
                return 0;
            }
            return (System.nanoTime() - recordStartNanos) / 1_000_000L;
        }
    }

    public void StopRecord() {
        synchronized (recordLock) {
            closeRecord();
        }
    }

    public int GetAVRecModel() {
        return 1;
    }

    private void writeRecord(byte[] bytes) {
        if (record == null || bytes == null) {
            return;
        }
        try {
            record.write(bytes);
        } catch (IOException e) {
            // The frame is lost; recording goes on.
        }
    }

    private void closeRecord() {
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                // Nothing more to write.
            }
            record = null;
        }
    }

    // The stand-in board has no SD card: these report none and do nothing.

    public boolean SdOnLine() {
        return false;
    }

    public boolean SdIsFull() {
        return false;
    }

    public void SdCarGeneralPhoto(int count) {
    }

    public void SetSdCarFileFormat(int type, String format) {
    }

    public void StartSdCarRecord() {
    }

    public void StopSdCarRecord() {
    }

    public int BoardID() {
        return 0;
    }

    public int Protocol() {
        return 0;
    }

    public boolean IsCtrlPrivilege() {
        return false;
    }
}
