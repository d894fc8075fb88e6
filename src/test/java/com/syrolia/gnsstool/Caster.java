package com.syrolia.gnsstool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: rtklib's str2str as an NTRIP 1.0 caster on loopback, on free ports, with its own
 * account and mount point. What is fed goes to the logged-in clients; what they send (their GGA)
 * comes back out of the feed.
 */
final class Caster implements AutoCloseable {
    static final String USER = "rover";
    static final String PASSWORD = "secret";
    static final String MOUNT = "TESTMOUNT";

    final int port;
    private final Process process;
    private final Socket feed;
    private final ByteArrayOutputStream fromClients = new ByteArrayOutputStream();

    Caster() throws IOException, InterruptedException {
        int feedPort = freePort();
        port = freePort();
        // The process output is discarded, so str2str can never block on a full pipe that nobody
        // reads.
        process = new ProcessBuilder("str2str", "-in", "tcpsvr://:" + feedPort,
                "-out", "ntripc://" + USER + ":" + PASSWORD + "@:" + port + "/" + MOUNT + ":RTCM 3.2;1004;2;GPS", "-b", "1")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Connects once to the caster port and hangs up. This makes the constructor wait until
        // str2str listens there before any test logs in.
        connect(port).close();
        feed = connect(feedPort);
        // With a 200 ms timeout, sentByClients returns once nothing has arrived for 200 ms,
        // instead of blocking for good.
        feed.setSoTimeout(200);
    }

    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Tries 100 times, 50 ms apart: str2str gets about 5 s to open the port.
     */
    private static Socket connect(int port) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            try {
                return new Socket("127.0.0.1", port);
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        throw new AssertionError("str2str does not listen on " + port);
    }

    void feed(byte[] data) throws IOException {
        feed.getOutputStream().write(data);
        feed.getOutputStream().flush();
    }

    /** All that the clients have sent so far. */
    String sentByClients() throws IOException {
        InputStream in = feed.getInputStream();
        byte[] buffer = new byte[1024];
        try {
            int len;
            // read gives -1 when str2str closes the feed, which also ends the loop.
            while ((len = in.read(buffer)) > 0) {
                fromClients.write(buffer, 0, len);
            }
        } catch (SocketTimeoutException e) {
            // nothing more for now
        }
        // ISO-8859-1 maps each byte to one char, so binary data never fails to decode. The buffer
        // keeps everything from earlier calls too.
        return fromClients.toString(StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws IOException {
        feed.close();
        process.destroy();
    }
}
