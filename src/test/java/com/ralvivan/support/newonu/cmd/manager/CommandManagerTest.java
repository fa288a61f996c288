/*
 * Checks how commands fail: a socket that accepts a connection and never answers must make execute
 * throw an IOException within a bound set by the command's wait time. An OnuStandIn switched to
 * EPON, powered off and powered on again shows how ConfigureAdminBBosa reports a refused command
 * and a missing ONU.
 */
package com.ralvivan.support.newonu.cmd.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.ralvivan.stubs.onu.OnuStandIn;
import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.newonu.cmd.gather.typeBBosa.CmdEGHeartbeat;
import com.ralvivan.support.newonu.cmd.gather.typeBBosa.Cmd1Enum;
import com.ralvivan.support.newonu.cmd.gather.typeBBosa.ConfigureAdminBBosa;
import com.ralvivan.support.newonu.core.platform.Power;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** How a command fails when the ONU is silent, off or refuses it. */
@RunWith(RobolectricTestRunner.class)
public class CommandManagerTest {

    @Test
    public void anOnuThatGivesNoPromptFailsWithinTheCommandsWait() throws Exception {
        // A loopback socket with a backlog of 1 accepts the connection but never sends a prompt.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            CommandManager manager = new CommandManager("127.0.0.1", silent.getLocalPort());
            new CmdEGHeartbeat().register(manager);
            // Commands are looked up by the ordinal of their Cmd1Enum entry, so the heartbeat must
            // be registered first.
            Cmd cmd = manager.getCmdByID(Cmd1Enum.EG_HEARTBEAT.ordinal());
            // A short wait keeps the test fast; the 3000 ms bound below allows for connection time
            // on top of it.
            cmd.waitTime = 300;
            long start = System.currentTimeMillis();
            try {
                manager.execute(cmd);
                fail();
            } catch (IOException expected) {
                assertTrue(System.currentTimeMillis() - start < 3000);
            }
        }
    }

    @Test
    public void anOnuWithoutPowerOrInAnotherPonModeFailsTheCommand() throws Exception {
        try (OnuStandIn onu = new OnuStandIn()) {
            CommandManager manager = new CommandManager("127.0.0.1", onu.port());
            Power.IPower power = onu.hangOnTester();
            ConfigureAdminBBosa admin = new ConfigureAdminBBosa(RuntimeEnvironment.getApplication(), power);
            admin.init(manager);
            admin.getDeviceInfo();
            onu.install("EPON");
            try {
                // The ONU now runs EPON, so the GPON LOID query is refused.
                admin.getLoidAuthStatus();
                fail();
            } catch (IOException expected) {
                // The exception message names the refused command, G_GET_LOID_AUTH.
                assertTrue(expected.getMessage(), expected.getMessage().contains("G_GET_LOID_AUTH"));
            }
            power.powerOff();
            // With the power off, getRate returns -1 instead of throwing.
            assertEquals(-1, admin.getRate());
            power.powerOn();
            // Powered again, the ONU reports the EPON rate of 1000.
            assertEquals(1000, admin.getRate());
            // The manager is closed before the power goes off, and the try block then closes the
            // ONU.
            manager.close();
            power.powerOff();
        }
    }
}
