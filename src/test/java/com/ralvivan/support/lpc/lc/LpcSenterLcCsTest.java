/*
 * Runs LpcSenterLcServer and LpcSenterLcClient against each other on the endpoint "lpc.test" of
 * the fake device. The server reverses the parameter bytes, throws for method 2 and sleeps for
 * method 3. The client answers with the method id and the first parameter byte. One test walks
 * through detection, attach, calls in both directions, a remote exception, a timeout, detach,
 * shutdown and a second start.
 */
package com.ralvivan.support.lpc.lc;

import android.os.RemoteException;

import com.ralvivan.stubs.platform.FakeDevice;
import com.ralvivan.support.lpc.lc.LpcSenterLcCs.LpcSenterLcClient;
import com.ralvivan.support.lpc.lc.LpcSenterLcCs.LpcSenterLcServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LpcSenterLcCsTest {

    @Test
    public void serverAndClientCallEachOther() throws Exception {
        FakeDevice.get();
        // ArrayBlockingQueue.add throws IllegalStateException once four fds are waiting.
        final BlockingQueue<Integer> accepted = new ArrayBlockingQueue<>(4);
        final BlockingQueue<Integer> left = new ArrayBlockingQueue<>(4);
        final LpcSenterLcServer server = LpcSenterLcServer.newInstance("lpc.test", new LpcSenterLcServer.LpcSenterLcServerListener() {
            @Override
            public void onNewClientAccepted(int fd) {
                accepted.add(fd);
            }

            @Override
            public byte[] onCall(int clientFd, int methodId, byte[] parameter) {
                if (methodId == 2) {
                    // The exception reaches the caller as a RemoteException whose message includes
                    // this text.
                    throw new IllegalStateException("no method 2 here");
                }
                if (methodId == 3) {
                    try {
                        // Method 3 sleeps 60 s, far beyond the client's 200 ms timeout; an
                        // interrupt ends the sleep, and the reversed parameter is returned as
                        // usual.
                        Thread.sleep(60_000);
                    } catch (InterruptedException ignored) {
                        // the server is going down
                    }
                }
                // Example: {1, 2, 3} comes back as {3, 2, 1}.
                final byte[] reversed = new byte[parameter.length];
                for (int i = 0; i < parameter.length; i++) {
                    reversed[i] = parameter[parameter.length - 1 - i];
                }
                return reversed;
            }

            @Override
            public void onClientLeaving(int fd) {
                left.add(fd);
            }
        });
        final LpcSenterLcClient client = LpcSenterLcClient.newInstance("lpc.test", new LpcSenterLcClient.LpcSenterLcClientListener() {
            @Override
            public void onDisconnected() {
            }

            @Override
            public byte[] onCall(int methodId, byte[] parameter) {
                // Needs at least one parameter byte; a server call of method 7 with {5} returns
                // {7, 5}.
                return new byte[]{(byte) methodId, parameter[0]};
            }
        });
        // No server is listening yet, so detection fails.
        assertFalse(client.detectServer());
        server.init();
        assertTrue(server.isListening());
        assertTrue(client.detectServer());
        assertTrue(client.attach());
        assertTrue(client.isAttached());
        accepted.poll(5, TimeUnit.SECONDS); // the probe of detectServer
        // The second accepted fd belongs to the attached client; if the poll times out, unboxing
        // null throws.
        final int fd = accepted.poll(5, TimeUnit.SECONDS);

        assertArrayEquals(new byte[]{3, 2, 1}, client.call(1, new byte[]{1, 2, 3}, 5000));
        assertArrayEquals(new byte[]{7, 5}, server.call(fd, 7, new byte[]{5}, 5000));
        final RemoteException remote = assertThrows(RemoteException.class, () -> client.call(2, new byte[0], 5000));
        assertTrue(remote.getMessage(), remote.getMessage().contains("no method 2 here"));
        assertThrows(TimeoutException.class, () -> client.call(3, new byte[]{1}, 200));

        client.disAttach();
        assertFalse(client.isAttached());
        Integer gone;
        // Other fds such as the probe's may leave first, so entries are skipped until the client's
        // fd or a 5 s gap.
        do {
            gone = left.poll(5, TimeUnit.SECONDS);
        } while (gone != null && gone != fd);
        assertEquals(Integer.valueOf(fd), gone);
        server.uninit();
        assertFalse(server.isListening());
        // After uninit, detection fails again.
        assertFalse(client.detectServer());

        // The same name can be listened on again, and a new attach and call work.
        server.init();
        assertTrue(client.attach());
        assertArrayEquals(new byte[]{2, 1}, client.call(1, new byte[]{1, 2}, 5000));
        client.disAttach();
        server.uninit();
    }
}
