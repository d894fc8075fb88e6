package com.syrolia.gnsstool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * NTRIP 1.0 client: reads a caster's source table, logs in to a mount point, hands the correction
 * data to its listeners and sends the latest GGA back once a second. Connection changes reach the
 * listeners and, through EventBusCenter, the settings pages.
 */
public class NtripClient {
    private static final int CONNECT_TIMEOUT = 1000 * 10;
    private static final long GGA_TIME = 1000L;
    /**
     * The first response line of an accepted login. Only its prefix is compared.
     */
    private static final String LOGGED_IN = "ICY 200 OK";

    /**
     * Iterated on the reader thread while listeners are added and removed from others.
     */
    private final List<IDataListener> mDataListeners = new CopyOnWriteArrayList<>();
    private Socket mSocket;
    /**
     * Written by background threads and read from the UI thread.
     */
    private volatile boolean mIsConnected = false;
    private volatile boolean mIsLogged = false;
    /**
     * Written by setGGA and read once a second by the GGA thread.
     */
    private volatile String mGGA;

    public void addDataListener(IDataListener dataListener) {
        if (!mDataListeners.contains(dataListener)) {
            mDataListeners.add(dataListener);
        }
    }

    public void removeDataListener(IDataListener dataListener) {
        mDataListeners.remove(dataListener);
    }

    /**
     * True from the moment the socket to the caster is open until it is closed.
     */
    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * True once the caster has accepted the account.
     */
    public boolean getIsLogged() {
        return mIsLogged;
    }

    public void setGGA(String gga) {
        mGGA = gga;
    }

    /**
     * Asks the caster for its source table; null when it can't be reached or sends none. Blocks.
     */
    public ArrayList<MountPoint> getMountPoint(String ip, int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            socket.setSoTimeout(CONNECT_TIMEOUT);
            // An empty mount point asks for the source table, sent with an empty account.
            socket.getOutputStream().write(UtilNtrip.CreateHttpRequests("", "", "").getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream table = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads until the caster closes the connection. If that never happens, the 10 s read
            // timeout throws and the method returns null.
            while ((len = in.read(buffer)) != -1) {
                table.write(buffer, 0, len);
            }
            String text = table.toString("ISO-8859-1");
            // Any other answer, such as a rejected request, gives null.
            if (!text.startsWith("SOURCETABLE 200 OK")) {
                return null;
            }
            ArrayList<MountPoint> mountPoints = new ArrayList<>();
            for (String line : text.split("\r\n")) {
                if (line.startsWith("STR;")) {
                    MountPoint mountPoint = new MountPoint();
                    // STR lines are split on ";", and the name is the second field.
                    mountPoint.MountPoint = line.split(";")[1];
                    mountPoints.add(mountPoint);
                }
            }
            return mountPoints;
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Logs in on a thread of its own; the answer and the data reach the listeners.
     */
    public void connect(String ip, int port, String user, String password, String mountPoint) {
        Socket socket = new Socket();
        synchronized (this) {
            // The new socket becomes current before its thread starts. The threads of any older
            // connection then see isCurrent false, and their disconnect calls return without
            // reporting.
            mSocket = socket;
        }
        new Thread(() -> receive(socket, ip, port, user, password, mountPoint)).start();
    }

    private void receive(Socket socket, String ip, int port, String user, String password, String mountPoint) {
        try {
            socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            // Set on TCP connect, before the login answer.
            mIsConnected = true;
            OutputStream out = socket.getOutputStream();
            out.write(UtilNtrip.CreateHttpRequests(mountPoint, user, password).getBytes(StandardCharsets.ISO_8859_1));
            InputStream in = socket.getInputStream();
            // A rejected login still passes through finally, which closes the socket and reports
            // the disconnect.
            if (!readLine(in).startsWith(LOGGED_IN)) {
                return;
            }
            mIsLogged = true;
            for (IDataListener dataListener : mDataListeners) {
                dataListener.setConnectState(true);
            }
            EventBusCenter.post(CorsSettingFragment.CONNECTED_TO_DIFF_SERVER);
            // GGA is sent on its own thread, which ends once this socket stops being current.
            new Thread(() -> reportGGA(socket, out)).start();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer)) != -1) {
                // A copy, because the buffer is reused on the next read.
                byte[] data = Arrays.copyOf(buffer, len);
                for (IDataListener dataListener : mDataListeners) {
                    dataListener.onReceived(data);
                }
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Every ending closes the socket and reports once: end of stream, error or rejected
            // login.
            disconnect(socket);
        }
    }

    private String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        // The answer line is read byte by byte so no correction data after it is consumed. A
        // trailing CR stays in the line, which startsWith ignores.
        while ((c = in.read()) != -1 && c != '\n') {
            line.append((char) c);
        }
        return line.toString();
    }

    private void reportGGA(Socket socket, OutputStream out) {
        try {
            while (isCurrent(socket)) {
                String gga = mGGA;
                if (gga != null) {
                    // Nothing is sent until the first setGGA. The sentence is trimmed and sent
                    // with a single CR LF.
                    out.write((gga.trim() + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
                }
                Thread.sleep(GGA_TIME);
            }
        } catch (IOException | InterruptedException e) {
            // A failed write or an interrupt ends the whole connection.
            disconnect(socket);
        }
    }

    /**
     * Locked to match the writes of mSocket in connect and disconnect.
     */
    private synchronized boolean isCurrent(Socket socket) {
        return mSocket == socket;
    }

    /**
     * Closes the connection, tells the listeners and posts the disconnected state.
     */
    public void disconnectandrefreshui() {
        Socket socket;
        synchronized (this) {
            socket = mSocket;
        }
        disconnect(socket);
    }

    /**
     * Only the first call for the current socket reports, so the reader thread ending after a
     * logout does not report twice.
     */
    private void disconnect(Socket socket) {
        synchronized (this) {
            if (socket == null || mSocket != socket) {
                return;
            }
            // Cleared under the lock so a second caller for the same socket returns early.
            mSocket = null;
            mIsConnected = false;
            mIsLogged = false;
        }
        try {
            // Closing the socket unblocks the reader's read. The reader then ends, and its own
            // disconnect call returns early.
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        for (IDataListener dataListener : mDataListeners) {
            dataListener.setConnectState(false);
        }
        // Delivered on the main thread through EventBusCenter.
        EventBusCenter.post(CorsSettingFragment.DISCONNECT_TO_DIFF_SERVER);
    }
}
