/*
 * Collects the callbacks of the speed-box SDK as text lines in one queue, so a test can wait for
 * them in order. It also keeps the last module property and the non-null speed test results by
 * key. startBox and stopBox enclose a test. startBox points the ralvivan.host property at
 * loopback, starts a SpeedBox and sets up the super module with the module callback. stopBox
 * destroys the module, resets the network configuration timeout, closes the box and clears the
 * property.
 */
package com.ralvivan.support.openapi;

import static org.junit.Assert.fail;

import com.ralvivan.speedtestsdk.oldmanagers.M2pBoxSpeedTestManager;
import com.ralvivan.stubs.speedbox.SpeedBox;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The speed-box tests' callbacks, recorded as lines such as "net 114 null", and their set-up. */
public class BoxEvents {
    /**
     * All three callbacks add to this queue, and await removes lines from it as it reads them.
     */
    public final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    /**
     * Written on the SDK's callback thread and read by the test thread, hence volatile.
     */
    public volatile SuperModuleOpenApi.SuperModuleProperty property;
    public final Map<Integer, SpeedTestOpenApi.SpeedTestResult> results = new ConcurrentHashMap<>();

    public final SuperModuleOpenApi.ModuleInitUiCallback module = new SuperModuleOpenApi.ModuleInitUiCallback() {
        @Override
        public void powerOffReport() {
            lines.add("powerOff");
        }

        @Override
        public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty p) {
            property = p;
            lines.add("property " + p.getSpeedModuleMac());
        }

        @Override
        public void reportState(int state, String msg) {
            lines.add("state " + state + " " + msg);
        }
    };

    public final SuperModuleNetSetOpenApi.NetResultInfoUiCallback net = new SuperModuleNetSetOpenApi.NetResultInfoUiCallback() {
        @Override
        public void reportState(int result, String info) {
            lines.add("net " + result + " " + info);
        }
    };

    public final SpeedTestOpenApi.UICallback test = new SpeedTestOpenApi.UICallback() {
        @Override
        public void ReportTest(int state, String msg) {
            lines.add("test " + state + " " + msg);
        }

        @Override
        public void speedModulePropertyReport(SuperModuleOpenApi.SuperModuleProperty p) {
        }

        @Override
        public void speedTestResultReport(int key, SpeedTestOpenApi.SpeedTestResult result) {
            // Null results are not stored, but their "result" line is still queued.
            if (result != null) {
                results.put(key, result);
            }
            lines.add("result " + key);
        }
    };

    /** Waits up to 10 s for a line that starts with the text, skipping others. */
    public String await(String start) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The remaining time is worked out again before each poll, and poll returns null once it
        // runs out, ending the loop; lines that do not match are dropped.
        for (String line; (line = lines.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.startsWith(start)) {
                return line;
            }
        }
        // fail throws an AssertionError, so the null after it is never returned.
        fail("no \"" + start + "\"");
        return null;
    }

    /** A box on loopback, the SDK pointed at it, and the module set up on it. */
    public SpeedBox startBox(boolean silent) throws Exception {
        System.setProperty("ralvivan.host", "127.0.0.1");
        SpeedBox box = new SpeedBox();
        // Set before the module is set up, so the box has this behaviour from its first exchange.
        box.silent = silent;
        SuperModuleOpenApi.iniSuperModlue(SuperModuleConst.ProcessEnum.SpeedTestAPBox, module);
        return box;
    }

    public static void stopBox(SpeedBox box) throws Exception {
        SuperModuleOpenApi.destroySuperModlue();
        // Resets the static timeout to 180000 ms, three minutes, so a value changed during one
        // test does not carry into the next.
        M2pBoxSpeedTestManager.TimeOut_configNet = 3 * 60 * 1000;
        box.close();
        System.clearProperty("ralvivan.host");
    }
}
