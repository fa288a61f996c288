// Start runner (the host's part, not a test): switches the stand-in box on, connects the app to it, launches the launcher screen in Robolectric and prints what the screen shows.
package com.ralvivan.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.ralvivan.qinghecha.berry.R;
import com.ralvivan.qinghecha.berry.updatemcu.McuUpdateActivity;
import com.ralvivan.qinghecha.berry.utils.UnitTool;
import com.ralvivan.stubs.box.MeasuringBox;
import com.ralvivan.support.openapi.BlueToothOperApi;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.function.BooleanSupplier;

public class AppStart {
    public static final String BOX_ADDR = "00:15:83:0C:BF:EB";

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Screen.class);
        for (Failure f : result.getFailures()) {
            System.out.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * What the user's earlier screen does: grants the Bluetooth permission, and connects the box
     * (switched on here) through BlueToothOperApi.
     */
    public static MeasuringBox connectBox() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        MeasuringBox box = new MeasuringBox(BOX_ADDR);
        BlueToothOperApi.connectBlueTooth(BOX_ADDR, null);
        if (!idleUntil(() -> BlueToothOperApi.getState() == BlueToothOperApi.STATE_CONNECTED, 3000)) {
            throw new IllegalStateException("the box did not connect");
        }
        return box;
    }

    /** Runs the main looper until the condition holds; false when ms passed first. */
    public static boolean idleUntil(BooleanSupplier done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            Thread.sleep(10);
        }
    }

    public static String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null || !d.isShowing() ? null : String.valueOf(shadowOf(d).getMessage());
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Screen {
        @Test
        public void start() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            MeasuringBox box = connectBox();
            box.frontFunction = Integer.getInteger("box.front", 16);
            UnitTool.setConfig(app, "mcuVersion", "1.2");
            McuUpdateActivity screen = Robolectric.buildActivity(McuUpdateActivity.class).setup().get();
            Button update = screen.findViewById(R.id.btnUpdate);
            idleUntil(() -> update.isEnabled() || dialogText() != null, 3000);
            System.out.println("Box " + BOX_ADDR + " runs front function " + box.frontFunction);
            System.out.println("Title:   " + ((TextView) screen.findViewById(R.id.tvTitle)).getText());
            System.out.println("Version: " + ((TextView) screen.findViewById(R.id.tvMcuVer)).getText());
            System.out.println("Update:  " + (update.isEnabled() ? "enabled" : "disabled"));
            System.out.println("Dialog:  " + dialogText());
            if (update.isEnabled()) {
                update.performClick();
                System.out.println("Update pressed, dialog: " + dialogText());
                ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idleUntil(() -> !box.mcuUpdates.isEmpty(), 3000);
                System.out.println("Confirmed; the box was told to update its MCU: "
                        + (box.mcuUpdates.isEmpty() ? "no" : String.format("version byte 0x%02X", box.mcuUpdates.get(0))));
            }
            BlueToothOperApi.disconnectBlueTooth();
            box.powerOff();
        }
    }
}
