/*
 * Finds a server on the local network by waiting for a UDP datagram on port 1060 and reporting the
 * sender's address. A singleton owns the socket. startListening runs a background receive loop and
 * arms a 7-second timeout on the main thread. Whichever comes first, a datagram or the timeout,
 * calls stopListening and then notifies the listener. release closes the socket and clears the
 * singleton, so the next getInstance opens a new one.
 */
package com.lanvifen.wisdom.teacher.manager;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvifen.wisdom.teacher.utils.LogUtils;
import com.lanvifen.wisdom.teacher.utils.StringUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class LanIpManager {
    private Thread thread;
    private DatagramSocket socket;
    private DatagramPacket packet;
    private boolean stopped;
    private static LanIpManager instance;
    private LanIpListener listener;
    /**
     * Bound to the main looper, so onTimeout is always delivered on the UI thread.
     */
    private Handler timeoutHandler = new Handler(Looper.getMainLooper());

    public interface LanIpListener {
        void onIpFound(String ip);

        void onTimeout();
    }

    /**
     * The packet and its 1024-byte buffer are reused for every receive, and longer datagrams are
     * cut to that size.
     */
    private LanIpManager() {
        openSocket();
        byte[] buffer = new byte[1024];
        packet = new DatagramPacket(buffer, buffer.length);
    }

    public static LanIpManager getInstance() {
        if (instance == null) {
            synchronized (LanIpManager.class) {
                if (instance == null) {
                    instance = new LanIpManager();
                }
            }
        }
        return instance;
    }

    private void openSocket() {
        try {
            // Binds the fixed port 1060. If binding fails, socket stays null and the receive loop
            // exits at its null check. Each receive blocks at most 20 s, then throws a timeout
            // that the loop catches before trying again.
            socket = new DatagramSocket(1060);
            socket.setSoTimeout(20000);
        } catch (SocketException e) {
            e.printStackTrace();
        }
        LogUtils.logDebug("LANIPManager", "DatagramSocket===>" + socket);
    }

    private Runnable receiveTask = new Runnable() {
        @Override
        public void run() {
            receiveLoop();
        }
    };

    private void receiveLoop() {
        while (!stopped) {
            try {
                // Each pass waits 2 s before receiving, so within the 7 s window the first receive
                // begins 2 s in.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // An interrupted sleep does not end the loop by itself. The loop only ends when
                // stopped is seen at the top of the next pass.
                if (thread != null) {
                    thread.interrupt();
                }
                e.printStackTrace();
            }
            if (socket == null) {
                Log.e("LANIPManager", "receive: ===> mSocket is null!");
                return;
            }
            try {
                socket.receive(packet);
                String ip = packet.getAddress().getHostAddress();
                // A server that does not serve on port 80 names its port in the datagram's text.
                String text = new String(packet.getData(), 0, packet.getLength(), "UTF-8").trim();
                if (text.matches("\\d{1,5}")) {
                    ip = ip + ":" + text;
                }
                LogUtils.logDebug("LANIPManager", "getHostAddress===>" + ip);
                if (StringUtils.isNotEmpty(ip)) {
                    if (listener != null) {
                        // Without a listener, a found address is dropped and listening continues
                        // until the timeout.
                        listener.onIpFound(ip);
                        stopListening();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            stopListening();
            if (listener != null) {
                listener.onTimeout();
            }
        }
    };

    private void scheduleTimeout() {
        // Removing first keeps at most one timeout pending when listening is restarted.
        timeoutHandler.removeCallbacks(timeoutTask);
        timeoutHandler.postDelayed(timeoutTask, 7000);
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * Leaves the socket open for the next startListening. Only release closes it.
     */
    public void stopListening() {
        stopped = true;
        if (thread != null && !thread.isInterrupted()) {
            thread.interrupt();
            thread = null;
        }
        cancelTimeout();
    }

    public LanIpManager setListener(LanIpListener listener) {
        this.listener = listener;
        return this;
    }

    public void startListening() {
        stopped = false;
        thread = new Thread(receiveTask);
        thread.start();
        scheduleTimeout();
    }

    public void release() {
        stopListening();
        listener = null;
        if (socket != null) {
            socket.close();
            socket = null;
        }
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        // Clearing the singleton forces getInstance to build a new manager with a freshly bound
        // socket.
        instance = null;
    }


}
