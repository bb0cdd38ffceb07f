package com.melrinor;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;

/**
 * Plays the drone board in tests: a loopback UDP socket that board.address points at. It learns
 * the app's address from the link's hello datagram, sends JPEG frames and replies, and reads the
 * datagrams the app sends.
 */
public class BoardPlayer implements AutoCloseable {

    private final DatagramSocket socket;
    private SocketAddress app;

    public BoardPlayer() throws IOException {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        socket.setSoTimeout(3000);
        System.setProperty("board.address", "127.0.0.1:" + socket.getLocalPort());
    }

    /** Waits for the app's hello datagram. */
    public void awaitHello() throws IOException {
        while (true) {
            DatagramPacket packet = receivePacket();
            if (new String(packet.getData(), 0, packet.getLength(), "US-ASCII").equals("hello")) {
                app = packet.getSocketAddress();
                return;
            }
        }
    }

    public void send(byte[] data) throws IOException {
        socket.send(new DatagramPacket(data, data.length, app));
    }

    /** Sends one solid-colour JPEG frame of the given size. */
    public void sendFrame(int width, int height) throws IOException {
        send(jpeg(width, height));
    }

    /** The next datagram from the app. */
    public byte[] receive() throws IOException {
        DatagramPacket packet = receivePacket();
        return Arrays.copyOf(packet.getData(), packet.getLength());
    }

    /** The next datagram from the app that is a control frame (0x66 ... 0x99, eight bytes). */
    public byte[] receiveControlFrame() throws IOException {
        while (true) {
            byte[] data = receive();
            if (data.length == 8 && data[0] == 0x66 && data[7] == (byte) 0x99) {
                return data;
            }
        }
    }

    /** True when the app sends nothing for the given time. */
    public boolean silentFor(int millis) throws IOException {
        socket.setSoTimeout(millis);
        try {
            receivePacket();
            return false;
        } catch (SocketTimeoutException e) {
            return true;
        } finally {
            socket.setSoTimeout(3000);
        }
    }

    private DatagramPacket receivePacket() throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[65536], 65536);
        socket.receive(packet);
        return packet;
    }

    public static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        socket.close();
    }
}
