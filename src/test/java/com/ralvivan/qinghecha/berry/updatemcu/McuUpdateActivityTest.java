/*
 * Drives McuUpdateActivity against a simulated measuring box on a Bluetooth link. Each test first
 * stores an MCU version in the app config and opens the screen. It waits until the update button
 * turns on or a dialog appears, then checks the button, the dialog text or what the box received.
 * Before each test the box is connected; afterwards the screen is destroyed, the link dropped and
 * the box powered off.
 */
package com.ralvivan.qinghecha.berry.updatemcu;

import static com.ralvivan.stubs.AppStart.dialogText;
import static com.ralvivan.stubs.AppStart.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Button;

import com.ralvivan.qinghecha.berry.R;
import com.ralvivan.qinghecha.berry.utils.UnitTool;
import com.ralvivan.stubs.AppStart;
import com.ralvivan.stubs.box.MeasuringBox;
import com.ralvivan.support.openapi.BlueToothOperApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class McuUpdateActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private MeasuringBox box;
    private ActivityController<McuUpdateActivity> screen;
    private Button update;

    @Before
    public void connect() throws Exception {
        box = AppStart.connectBox();
    }

    @After
    public void disconnect() {
        // a destroyed screen's presenter leaves BlueToothOperApi at the next link event
        if (screen != null) screen.destroy();
        BlueToothOperApi.disconnectBlueTooth();
        box.powerOff();
    }

    /**
     * Returns the activity once the box has answered, or after 3000 ms without an answer; each
     * test asserts the outcome itself.
     */
    private McuUpdateActivity open(String version) throws InterruptedException {
        // Stored before the activity is built so the screen reads this version during setup.
        UnitTool.setConfig(app, "mcuVersion", version);
        screen = Robolectric.buildActivity(McuUpdateActivity.class).setup();
        update = screen.get().findViewById(R.id.btnUpdate);
        // The box answers asynchronously, so the wait accepts either outcome: the button enabled,
        // or a dialog shown.
        idleUntil(() -> update.isEnabled() || dialogText() != null, 3000);
        return screen.get();
    }

    private static void pressOk() {
        // Clicks OK on the newest dialog, then runs the main looper so the click's handlers take
        // effect.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Pressing update opens a confirmation dialog; the update only proceeds once it is accepted.
     */
    private void pressUpdateAndConfirm() {
        update.performClick();
        pressOk();
    }

    @Test
    public void mcuUpdateFunctionEnablesUpdateThatSendsTheStoredVersion() throws Exception {
        open("8.1");
        assertTrue(update.isEnabled());
        pressUpdateAndConfirm();
        assertTrue(idleUntil(() -> !box.mcuUpdates.isEmpty(), 3000));
        // Version "8.1" reaches the box as the single byte 0x81, with 8 and 1 in its two halves.
        assertEquals((byte) 0x81, (byte) box.mcuUpdates.get(0));
    }

    @Test
    public void anotherFunctionOnTheBoxAsksToLeave() throws Exception {
        // With the box reporting function 17 instead, the screen keeps update off and asks to
        // leave.
        box.frontFunction = 17;
        open("1.2");
        assertFalse(update.isEnabled());
        assertEquals(app.getString(R.string.key_exit_pontest_activity), dialogText());
    }

    @Test
    public void silentBoxShowsTimeout() throws Exception {
        // A silent box never replies, so the screen shows the timeout text.
        box.silent = true;
        open("1.2");
        assertFalse(update.isEnabled());
        assertEquals(app.getString(R.string.key_outtim_testagain), dialogText());
    }

    @Test
    public void unknownVersionIsNotSent() throws Exception {
        // A version of "-" cannot be sent; confirming the update shows a dialog instead.
        open("-");
        pressUpdateAndConfirm();
        assertEquals("未知版本,无法升级", dialogText());
        // Gives any stray send time to reach the box before checking that nothing arrived.
        Thread.sleep(300);
        assertTrue(box.mcuUpdates.isEmpty());
    }

    @Test
    public void droppedLinkAsksToLeave() throws Exception {
        McuUpdateActivity screen = open("1.2");
        // Dropping the link while the screen is open brings up the connection error dialog; its OK
        // finishes the activity.
        box.powerOff();
        assertTrue(idleUntil(() -> dialogText() != null, 3000));
        assertEquals(app.getString(R.string.key_blue_conn_error_msg), dialogText());
        pressOk();
        assertTrue(screen.isFinishing());
    }
}
