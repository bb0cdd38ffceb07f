/*
 * Stand-in helper shared by the com.logic and tv.danmaku.ijk stand-ins (not a published API): the UDP
 * link to the drone board, which is a device and is not rebuilt. The board is reached at the address
 * that the system property "board.address" gives ("host:port", default 127.0.0.1:8800); in a run a
 * loopback socket plays it. The link opens with one "hello" datagram so that the board learns the
 * app's address; each datagram from the board that begins with the JPEG marker 0xFF 0xD8 is one
 * video frame, any other is a board reply; each datagram the app sends is one control frame.
 */
package board;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class BoardLink {

    public interface Receiver {
        void onFrame(byte[] jpeg);

        void onReply(byte[] data);
    }

    private final DatagramSocket socket;
    private final InetSocketAddress board;
    private volatile boolean open = true;

    public BoardLink(final Receiver receiver) throws IOException {
        String address = System.getProperty("board.address", "127.0.0.1:8800");
        int colon = address.lastIndexOf(':');
        board = new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
        socket = new DatagramSocket();
        send("hello".getBytes(StandardCharsets.US_ASCII), 5);
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[65536];
                while (open) {
                    DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                    try {
                        socket.receive(packet);
                    } catch (IOException e) {
                        break;
                    }
                    if (!open) {
                        break;
                    }
                    byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                    if (data.length >= 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
                        receiver.onFrame(data);
                    } else {
                        receiver.onReply(data);
                    }
                }
            }
        }, "board-link");
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends the first len bytes of data as one datagram; false once the link is closed or on error. */
    public boolean send(byte[] data, int len) {
        if (!open) {
            return false;
        }
        try {
            socket.send(new DatagramPacket(data, Math.min(len, data.length), board));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isOpen() {
        return open;
    }

    public void close() {
        open = false;
        socket.close();
    }
}
