/*
 * Starts a simulated speed box, shortens the manager's watchdog interval to 300 ms and waits for
 * the first "property" event. It then keeps running the main looper and polling event lines for up
 * to 10 s until a second "property" line shows up. That second line shows the quiet link was
 * closed and opened again.
 */
package com.ralvivan.speedtestsdk.oldmanagers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.ralvivan.stubs.speedbox.SpeedBox;
import com.ralvivan.support.openapi.BoxEvents;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class M2pBoxSpeedTestManagerTest {

    @Test
    public void watchdogClosesQuietLinkAndReconnectsThroughMainLooper() throws Exception {
        BoxEvents events = new BoxEvents();
        SpeedBox box = events.startBox(false);
        try {
            ((M2pBoxSpeedTestManager) BaseManager.mBaseManager).ycinterval = 300;
            events.await("property");
            long end = System.currentTimeMillis() + 10000;
            boolean again = false;
            while (!again && System.currentTimeMillis() < end) {
                // The reconnect is posted to the main looper, so the looper is run on every pass;
                // each poll waits at most 50 ms.
                shadowOf(getMainLooper()).idle();
                String line = events.lines.poll(50, TimeUnit.MILLISECONDS);
                again = line != null && line.startsWith("property");
            }
            assertTrue(again);
        } finally {
            BoxEvents.stopBox(box);
        }
    }
}
