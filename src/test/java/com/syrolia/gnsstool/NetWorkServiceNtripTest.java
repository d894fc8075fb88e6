/*
 * Exercises NetWorkServiceNtrip directly, without any screen, against a str2str caster from
 * Caster. connect2Server reads the source table on its own thread and publishes it through
 * getMountedPoints, while getDifferentialData logs in and reports through IDataListener:
 * setConnectState for the connection and onReceived for the bytes. GGA sentences given to the
 * ZoomGpsAnalysis singleton must reach the caster during a session, and corrections are also
 * expected as datagrams on UDP port 46435.
 */
package com.syrolia.gnsstool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J11: NetWorkServiceNtrip, the second NTRIP path, against a real caster. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkServiceNtripTest {

    /**
     * Uses the loopback address and the caster's own account; the constructor takes the port as a
     * String.
     */
    private static NetWorkServiceNtrip service(Caster caster) {
        return new NetWorkServiceNtrip(RuntimeEnvironment.getApplication(), "127.0.0.1", String.valueOf(caster.port),
                Caster.USER, Caster.PASSWORD, Caster.MOUNT);
    }

    /** Keeps the connection states that the service reports. */
    private static IDataListener states(List<Boolean> states) {
        // Ignores the data; the list passed in must be synchronized because callbacks come from
        // the service's thread.
        return new IDataListener() {
            @Override
            public void onReceived(byte[] receivedData) {
            }

            @Override
            public void setConnectState(boolean isConnected) {
                states.add(isConnected);
            }
        };
    }

    /**
     * sentByClients accumulates everything, so once the GGA has been seen the check stays true;
     * the checked exception is wrapped because BooleanSupplier cannot throw it.
     */
    private static void waitForGga(Caster caster, String gga) throws InterruptedException {
        AppHost.waitFor("the GGA at the caster", () -> {
            try {
                return caster.sentByClients().contains(gga + "\r\n");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void connect2ServerReadsTheSourceTableAndLeavesNoClosedStreams() throws Exception {
        try (Caster caster = new Caster()) {
            NetWorkServiceNtrip service = service(caster);
            service.connect2Server();
            // The list stays null until the first source table has been read.
            AppHost.waitFor("the mount points", () -> service.getMountedPoints() != null);
            assertEquals(Collections.singletonList(Caster.MOUNT), service.getMountedPoints());
            List<String> first = service.getMountedPoints();
            service.connect2Server();
            // A second call must publish a new list object; it is compared by identity because its
            // contents are the same.
            AppHost.waitFor("the mount points again", () -> service.getMountedPoints() != first);

            List<Boolean> states = Collections.synchronizedList(new ArrayList<>());
            service.addDataListener(states(states));
            // A login on the same service still succeeds after the source table reads.
            service.getDifferentialData();
            AppHost.waitFor("logged in after the source table", () -> states.contains(true));
        }
    }

    @Test
    public void getDifferentialDataLogsInForwardsDataAndSendsTheGga() throws Exception {
        List<Boolean> states = Collections.synchronizedList(new ArrayList<>());
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        IDataListener listener = new IDataListener() {
            @Override
            public void onReceived(byte[] receivedData) {
                // The listener writes from the service's thread while the test reads, so both
                // sides lock on received.
                synchronized (received) {
                    received.write(receivedData, 0, receivedData.length);
                }
            }

            @Override
            public void setConnectState(boolean isConnected) {
                states.add(isConnected);
            }
        };
        try (Caster caster = new Caster(); DatagramSocket udp = new DatagramSocket(46435)) {
            udp.setSoTimeout(10000);
            NetWorkServiceNtrip service = service(caster);
            service.addDataListener(listener);
            service.getDifferentialData();
            AppHost.waitFor("logged in", () -> states.contains(true));

            byte[] corrections = "RTCM correction bytes".getBytes();
            caster.feed(corrections);
            AppHost.waitFor("the data", () -> {
                synchronized (received) {
                    return received.size() >= corrections.length;
                }
            });
            // Exactly the 21 fed bytes must arrive, and the same bytes must also come as one UDP
            // datagram.
            assertArrayEquals(corrections, received.toByteArray());
            DatagramPacket packet = new DatagramPacket(new byte[1024], 1024);
            udp.receive(packet);
            assertEquals(new String(corrections), new String(packet.getData(), 0, packet.getLength()));

            String gga = "$GPGGA,092750.000,3113.8240,N,12128.4220,E,1,08,1.0,12.5,M,8.0,M,,*47";
            // A sentence is handed to the singleton, and the live session uploads it to the
            // caster.
            ZoomGpsAnalysis.getInstance().processNmeaData(gga);
            waitForGga(caster, gga);

            // The false state is checked right after releaseconnect with no wait, so it must be
            // reported synchronously.
            service.releaseconnect();
            assertEquals(false, states.get(states.size() - 1));
        }
    }

    @Test
    public void aSecondSessionSendsTheGgaAndAClosingCasterEndsIt() throws Exception {
        List<Boolean> states = Collections.synchronizedList(new ArrayList<>());
        try (Caster caster = new Caster()) {
            NetWorkServiceNtrip service = service(caster);
            service.addDataListener(states(states));
            service.getDifferentialData();
            AppHost.waitFor("logged in", () -> states.contains(true));
            // Calling again on a logged-in service starts a second session, which reports true a
            // second time.
            service.getDifferentialData();
            AppHost.waitFor("logged in again", () -> states.stream().filter(state -> state).count() == 2);
            String gga = "$GPGGA,101500.000,3113.8240,N,12128.4220,E,1,08,1.0,12.5,M,8.0,M,,*4E";
            ZoomGpsAnalysis.getInstance().processNmeaData(gga);
            waitForGga(caster, gga);
        }
        // Awaited after the try block, because closing the caster ends the session and the last
        // reported state must turn false.
        AppHost.waitFor("the end of the session", () -> !states.get(states.size() - 1));
    }

    @Test
    public void aCasterThatCantBeReachedEndsQuietly() throws Exception {
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads go to the default handler and would not fail the test,
        // so they are collected here; the finally block restores the original handler for later
        // tests.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            NetWorkServiceNtrip service = new NetWorkServiceNtrip(RuntimeEnvironment.getApplication(), "127.0.0.1",
                    String.valueOf(Caster.freePort()), Caster.USER, Caster.PASSWORD, Caster.MOUNT);
            service.connect2Server();
            Thread.sleep(500);
            service.getDifferentialData();
            Thread.sleep(1000);
            service.getDifferentialData();
            Thread.sleep(500);
            assertEquals(Collections.emptyList(), crashes);
            // A lookup that fails leaves the mount point list null.
            assertEquals(null, service.getMountedPoints());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }
}
