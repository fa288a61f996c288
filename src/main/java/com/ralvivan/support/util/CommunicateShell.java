package com.ralvivan.support.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Runs a command in the device's root shell. */
public final class CommunicateShell {

    private static final String TAG = "CommunicateShell";
    private static final String SU = "/system/xbin/su";

    private CommunicateShell() {
    }

    /** @return the lines the command printed (output and errors), in a list the caller may change; empty when the shell can't be had */
    public static List<String> postShellComm(String command) {
        final List<String> lines = new ArrayList<>();
        try {
            final Process su = new ProcessBuilder(DeviceRoot.path(SU)).redirectErrorStream(true).start();
            try (Writer in = new OutputStreamWriter(su.getOutputStream(), StandardCharsets.UTF_8)) {
                in.write(command + "\nexit\n");
            }
            try (BufferedReader out = new BufferedReader(new InputStreamReader(su.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = out.readLine()) != null; ) {
                    lines.add(line);
                }
            }
            su.waitFor();
        } catch (IOException e) {
            SenterLog.e(TAG, command + ": " + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return lines;
    }
}
