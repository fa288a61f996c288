package com.ralvivan.support.newonu.cmd.manager;

import com.ralvivan.support.newonu.cmd.gather.Cmd;
import com.ralvivan.support.util.SenterLog;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds an ONU family's registered commands and runs them over the ONU's CLI session (a
 * telnet-like line connection): each line of a command's text is sent, the ONU's echo is dropped
 * and its output is read up to the next prompt, and the output goes to the command's parse.
 */
public class CommandManager {
    private static final String TAG = CommandManager.class.getSimpleName();
    /** Wait for a command whose Cmd gives no waitTime. */
    public static final int DEFAULT_WAIT_TIME = 5000;
    private static final int CONNECT_TIMEOUT = 3000;

    private final Map<Integer, Cmd> cmds = new HashMap<>();
    private final String host;
    private final int port;
    private Socket socket;
    private InputStream in;
    private OutputStream out;

    public CommandManager(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public synchronized void register(Cmd cmd) {
        cmds.put(cmd.id, cmd);
    }

    public synchronized Cmd getCmdByID(int id) {
        return cmds.get(id);
    }

    /**
     * Sends the command built from params and returns what its parse makes of the reply. A reply
     * that does not parse, a lost session and no prompt within the command's waitTime throw
     * IOException; the session is opened again by the next command.
     */
    public synchronized Object execute(Cmd cmd, Object... params) throws IOException, InterruptedException {
        String text = cmd.command.genCmd(params);
        long deadline = System.currentTimeMillis() + (cmd.waitTime > 0 ? cmd.waitTime : DEFAULT_WAIT_TIME);
        String reply;
        boolean reused = socket != null;
        try {
            reply = exchange(text, deadline);
        } catch (EOFException | SocketException e) {
            // a session the ONU dropped while idle, e.g. by restarting: once more on a new one
            close();
            if (!reused) {
                throw e;
            }
            reply = exchange(text, deadline);
        }
        SenterLog.d(TAG, cmd.name + " <- " + reply);
        try {
            return cmd.command.parse(reply);
        } catch (ParseException e) {
            throw new IOException(cmd.name + ": " + e.getMessage(), e);
        }
    }

    /** Sends each line of the text and gathers the ONU's output without echoes and prompts. */
    private String exchange(String text, long deadline) throws IOException, InterruptedException {
        StringBuilder reply = new StringBuilder();
        try {
            if (socket == null) {
                connect(deadline);
            }
            for (String line : text.split("\r?\n")) {
                if (line.isEmpty()) {
                    continue;
                }
                out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                String output = readToPrompt(deadline);
                // the first line is the echo of what was sent, the last one the prompt
                int start = output.startsWith(line) ? output.indexOf('\n') + 1 : 0;
                int end = output.lastIndexOf('\n');
                if (end > start) {
                    if (reply.length() > 0) {
                        reply.append("\r\n");
                    }
                    reply.append(output, start, output.charAt(end - 1) == '\r' ? end - 1 : end);
                }
            }
        } catch (IOException | InterruptedException e) {
            close();
            throw e;
        }
        return reply.toString();
    }

    public synchronized void close() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignore) {
            }
            socket = null;
        }
    }

    private void connect(long deadline) throws IOException, InterruptedException {
        Socket s = new Socket();
        s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        socket = s;
        in = s.getInputStream();
        out = s.getOutputStream();
        // the greeting ends with the first prompt
        readToPrompt(deadline);
    }

    /** Reads until the output ends with a prompt such as "ONU> " or "# ". */
    private String readToPrompt(long deadline) throws IOException, InterruptedException {
        StringBuilder sb = new StringBuilder();
        byte[] buf = new byte[4096];
        while (!endsWithPrompt(sb)) {
            if (Thread.interrupted()) {
                throw new InterruptedException();
            }
            long left = deadline - System.currentTimeMillis();
            if (left <= 0) {
                throw new IOException("no prompt from the ONU in time");
            }
            socket.setSoTimeout((int) left);
            int n;
            try {
                n = in.read(buf);
            } catch (SocketTimeoutException e) {
                throw new IOException("no prompt from the ONU in time", e);
            }
            if (n < 0) {
                throw new EOFException("the ONU closed the session");
            }
            sb.append(new String(buf, 0, n, StandardCharsets.UTF_8));
        }
        return sb.toString();
    }

    private static boolean endsWithPrompt(StringBuilder sb) {
        int n = sb.length();
        return n >= 2 && sb.charAt(n - 1) == ' ' && (sb.charAt(n - 2) == '>' || sb.charAt(n - 2) == '#');
    }
}
