/*
 * Stand-in for the LogicWiFi SDK's FirmwareUpdateManager, which updates the camera board's firmware.
 * This is a plain stand-in: it keeps the board address it is given but contacts nothing, so it reports
 * no connection and no ids.
 */
package com.logic.lgwifilib;

import android.content.Context;

public class FirmwareUpdateManager {

    public interface GetBordId {
        void boradId(int icType, int boardId);
    }

    public interface GetUserId {
        void userId(int s);
    }

    public interface SocketConnect {
        void onConnectSstae(int sstae);
    }

    public GetBordId mGetBordId;
    public GetUserId mGetUserId;

    private final Context context;
    private final String ip;
    private SocketConnect socketConnect;
    private boolean updating;

    public FirmwareUpdateManager(Context context, String ip) {
        this.context = context;
        this.ip = ip;
    }

    public void setOnSocketConnectListener(SocketConnect listener) {
        socketConnect = listener;
    }

    public void startUpDate() {
        updating = true;
    }

    public void closeUpDate() {
        updating = false;
    }
}
