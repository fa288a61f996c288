/*
 * Opens a new connection to the "netmanage" local socket for each request and writes the request's
 * JSON in UTF-8, ending with a newline. It then reads exactly one answer line, and the connection
 * closes when the try block exits.
 */
package com.ralvivan.support.netmanage.localsocketlib;

import com.ralvivan.support.util.LocalSockets;

import org.json.JSONException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** Sends one request to the device's net daemon on its local socket and waits for the answer. */
public final class LocalSocketClient {

    /** The net daemon's socket name. */
    public static final String SOCKET_NAME = "netmanage";

    private LocalSocketClient() {
    }

    public static <T> T sendRequest(Protocol.OperateBean request, Class<T> answerType, int timeoutMs) throws IOException {
        try (LocalSockets.Connection connection = LocalSockets.connect(SOCKET_NAME)) {
            connection.setSoTimeout(timeoutMs);
            final OutputStream out = connection.getOutputStream();
            out.write((request.toJson() + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            final String answer = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)).readLine();
            // A null line means the stream ended before any answer arrived.
            if (answer == null) {
                throw new IOException("the net daemon hung up");
            }
            // The parsed answer is always an OperateResultBean, so answerType must be that class
            // or a supertype, or cast throws ClassCastException.
            return answerType.cast(Protocol.OperateResultBean.fromJson(answer));
        } catch (JSONException e) {
            // JSON errors from building the request or parsing the answer become IOException, so
            // callers handle one exception type.
            throw new IOException(e);
        }
    }
}
