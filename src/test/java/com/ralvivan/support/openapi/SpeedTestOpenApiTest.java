/*
 * Exercises SpeedTestOpenApi against a simulated speed box and a loopback HTTP server whose /file
 * context serves the download on GET and counts the upload on POST. setUp starts the server and
 * then the box through BoxEvents, and blocks until the box's property event has arrived. tearDown
 * stops both. Tests hand the API an order that names the server's port, wait on event text
 * recorded by BoxEvents, and read results from its results map. The volatile chunkDelay is shared
 * between the test thread and the handler, so a test can slow the download.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvivan.stubs.speedbox.SpeedBox;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicLong;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestOpenApiTest {
    /**
     * 1 << 20 is 1048576 bytes, which the GET handler sends as 16 chunks of 65536.
     */
    private static final int SIZE = 1 << 20;
    private final BoxEvents events = new BoxEvents();
    /**
     * Atomic because the server's thread adds to it while the test thread reads it.
     */
    private final AtomicLong uploaded = new AtomicLong();
    private SpeedBox box;
    private HttpServer server;
    /**
     * Milliseconds slept after each download chunk, zero at first. It is volatile so a value the
     * test sets is seen by the handler thread.
     */
    private volatile long chunkDelay;

    /** A test server on loopback: GET sends SIZE bytes in 64 KB chunks, POST counts what it reads. */
    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and order() reads it back from getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/file", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    for (int n; (n = in.read(new byte[8192])) > 0; ) {
                        uploaded.addAndGet(n);
                    }
                }
                // A length of -1 sends the 200 with no response body.
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, SIZE);
                try (OutputStream out = exchange.getResponseBody()) {
                    for (int i = 0; i < SIZE / 65536; i++) {
                        out.write(new byte[65536]);
                        // With chunkDelay at 200 the 16 chunks take about 3.2 s, which leaves time
                        // to stop a run mid-download.
                        Thread.sleep(chunkDelay);
                    }
                } catch (InterruptedException | java.io.IOException stopped) {
                    // the box stopped reading
                }
            }
            exchange.close();
        });
        server.start();
        box = events.startBox(false);
        // The tests assume the box has reported its property, so setup waits for that event.
        events.await("property");
    }

    @After
    public void tearDown() throws Exception {
        BoxEvents.stopBox(box);
        server.stop(0);
    }

    private SpeedTestOpenApi.NetSpeedTestConfigBean order() {
        return new SpeedTestOpenApi.NetSpeedTestConfigBean(
                "{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/file\"}");
    }

    @Test
    public void speedTestReportsProgressAndResultAndStops() throws Exception {
        SuperModuleNetSetOpenApi.setNetWork(SuperModuleNetSetOpenApi.getParamToDHCP(), events.net);
        events.await("net 114");
        assertTrue(SpeedTestOpenApi.startSpeedTest(order(), events.test));
        events.await("result 0");
        events.await("result 1");
        SpeedTestOpenApi.SpeedTestResult result = events.results.get(1);
        assertEquals(100, result.progress);
        assertTrue(result.downSpeed > 0 && result.upSpeed > 0 && result.delay >= 0);
        // The POST handler must have counted exactly SIZE bytes, 1048576.
        assertEquals(SIZE, uploaded.get());

        chunkDelay = 200;
        // Cleared so that the result keyed 1 from the first run cannot satisfy the checks below.
        events.results.clear();
        assertTrue(SpeedTestOpenApi.startSpeedTest(order(), events.test));
        events.await("result 0");
        assertTrue(SpeedTestOpenApi.stopSpeedTest());
        // Stopping yields the result keyed 168 below progress 90, and the run never reports a
        // result keyed 1.
        events.await("result 168");
        assertTrue(events.results.get(168).progress < 90);
        assertTrue(!events.results.containsKey(1));
    }

    @Test
    public void testWithoutUplinkOrReadableOrderAndSleepTime() throws Exception {
        // No network has been set in this test; the test waits only for the result keyed 2.
        SpeedTestOpenApi.startSpeedTest(order(), events.test);
        events.await("result 2");
        box.networkMode = "0xC2";
        SpeedTestOpenApi.startSpeedTest(new SpeedTestOpenApi.NetSpeedTestConfigBean("no order"), events.test);
        events.await("test 227 12-5");
        // The sleep time must reach the box, which is checked after the test 43 1 event.
        SpeedTestOpenApi.setSleepTime(30);
        events.await("test 43 1");
        assertEquals(30, box.sleepTime);
    }
}
