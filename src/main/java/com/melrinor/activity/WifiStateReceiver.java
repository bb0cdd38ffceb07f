package com.melrinor.activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * Tells which camera board the phone's Wi-Fi is on.
 */
public class WifiStateReceiver {

    /**
     * 1 when the phone's Wi-Fi IPv4 address is on the RTSP board's network 192.168.199.x, otherwise
     * 2 (the LogicWiFi board).
     */
    public static int getIpAddress(Context context) {
        int ip = connectionInfo(context).getIpAddress();
        // WifiInfo keeps the address with its first octet in the low byte.
        if ((ip & 0xff) == 192 && (ip >> 8 & 0xff) == 168 && (ip >> 16 & 0xff) == 199) {
            return 1;
        }
        return 2;
    }

    /**
     * True when the connected network's SSID marks a 1080p camera.
     */
    public static boolean getWifiName(Context context) {
        String ssid = connectionInfo(context).getSSID();
        return ssid != null && ssid.contains("1080");
    }

    private static WifiInfo connectionInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo();
    }
}
