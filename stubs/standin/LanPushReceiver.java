/* Stand-in for the classroom LAN server's screen-share receiver: it accepts on a TCP port the
 * stream org.jalrinix.push.MediaStream pushes (int magic "JXMS", UTF id, short width, short
 * height, then frames of int length + JPEG bytes) and counts the frames and bytes that arrive.
 *
 * Run: java standin.LanPushReceiver [port] (default 8555) prints the counts every few seconds.
 */
package standin;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LanPushReceiver {
    private static final int MAGIC = 0x4A584D53;
    private static final int MAX_FRAME = 16 << 20;

    private ServerSocket serverSocket;
    private final AtomicInteger frames = new AtomicInteger();
    private final AtomicLong bytes = new AtomicLong();
    private final AtomicInteger streams = new AtomicInteger();
    private volatile String id;
    private volatile String size;
    private volatile boolean streaming;

    public LanPushReceiver start(int port) throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.bind(new InetSocketAddress(port));
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    new Thread(() -> receive(socket), "LanPushReceiver-stream").start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "LanPushReceiver");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    private void receive(Socket socket) {
        try (Socket s = socket; DataInputStream in = new DataInputStream(s.getInputStream())) {
            if (in.readInt() != MAGIC) {
                return;
            }
            id = in.readUTF();
            size = in.readShort() + "x" + in.readShort();
            streams.incrementAndGet();
            streaming = true;
            while (true) {
                int length = in.readInt();
                if (length <= 2 || length > MAX_FRAME) {
                    return;
                }
                byte[] frame = new byte[length];
                in.readFully(frame);
                // Only JPEG frames (starting FF D8) count.
                if ((frame[0] & 0xFF) == 0xFF && (frame[1] & 0xFF) == 0xD8) {
                    frames.incrementAndGet();
                    bytes.addAndGet(length);
                }
            }
        } catch (EOFException e) {
            // the sender closed the stream
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            streaming = false;
        }
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public int frames() {
        return frames.get();
    }

    public long bytes() {
        return bytes.get();
    }

    /** Streams that sent a valid header. */
    public int streams() {
        return streams.get();
    }

    /** The id and "widthxheight" of the last stream. */
    public String id() {
        return id;
    }

    public String size() {
        return size;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws Exception {
        LanPushReceiver receiver = new LanPushReceiver().start(args.length > 0 ? Integer.parseInt(args[0]) : 8555);
        System.out.println("LAN push receiver on port " + receiver.getPort());
        while (true) {
            Thread.sleep(5000);
            System.out.println("id=" + receiver.id() + " size=" + receiver.size() + " streaming=" + receiver.isStreaming()
                    + " frames=" + receiver.frames() + " bytes=" + receiver.bytes());
        }
    }
}
