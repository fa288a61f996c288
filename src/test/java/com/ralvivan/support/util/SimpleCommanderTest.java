package com.ralvivan.support.util;

import com.ralvivan.stubs.platform.Pty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** A command goes down a serial line; the far end answers in two pieces after a frame no executor asked for. */
@RunWith(RobolectricTestRunner.class)
public class SimpleCommanderTest {

    enum Cmd {Echo}

    enum Resp {Echo, Status}

    /** [0x55, type, length, payload...] */
    static final class Frame extends SimpleCommander.FrameOfResponseAbstract<Resp> {
        final Resp type;
        final byte[] payload;

        Frame(Resp type, byte[] payload) {
            this.type = type;
            this.payload = payload;
        }

        @Override
        public Resp getResponseType() {
            return type;
        }
    }

    static final class Picker extends SimpleCommander.ResponsePickerAbstract<Frame> {
        @Override
        public void pick(List<Byte> buffer, List<Frame> out) {
            while (!buffer.isEmpty()) {
                if (buffer.get(0) != 0x55) {
                    buffer.remove(0);
                } else if (buffer.size() >= 3 && buffer.size() >= 3 + buffer.get(2)) {
                    final byte[] frame = SimpleCommander.BytesTools.subBytesOf(buffer, 0, 3 + buffer.get(2));
                    buffer.subList(0, frame.length).clear();
                    out.add(new Frame(Resp.values()[frame[1]], SimpleCommander.BytesTools.subBytesFrom(frame, 3, frame.length)));
                } else {
                    return;
                }
            }
        }
    }

    static final class EchoExecutor extends SimpleCommander.ExecutorAbstract<Resp, Frame, byte[], byte[]> {
        private final BlockingQueue<Frame> answers = new ArrayBlockingQueue<>(4);

        EchoExecutor() {
            super(Resp.Echo);
        }

        @Override
        protected void onNewResponse(Frame response) {
            answers.add(response);
        }

        @Override
        public byte[] execute(byte[] payload) throws Exception {
            registerResponseTypes2Dispather();
            send(SimpleCommander.BytesTools.bytesOf(new byte[]{(byte) 0xAA, 0, (byte) payload.length}, payload));
            final Frame answer = answers.poll(5, TimeUnit.SECONDS);
            return answer == null ? null : answer.payload;
        }
    }

    @Test
    public void framesAreCutFromTheLineAndDispatchedByType() throws Exception {
        try (Pty line = Pty.open("/dev/ttyMSM0")) {
            final BlockingQueue<Frame> unhandled = new ArrayBlockingQueue<>(4);
            final EchoExecutor echo = new EchoExecutor();
            final SimpleCommander<Cmd, Resp, Frame> commander = SimpleCommander.getInstance("/dev/ttyMSM0", 115200);
            commander.addExecutor(Cmd.Echo, echo).setResponsePicker(new Picker()).setUnhandledResponseProcessor(unhandled::add).init();
            final Thread device = new Thread(() -> {
                try {
                    final DataInputStream in = new DataInputStream(line.in);
                    final byte[] head = new byte[3];
                    in.readFully(head);
                    final byte[] payload = new byte[head[2]];
                    in.readFully(payload);
                    line.out.write(new byte[]{0x13, 0x55, 1, 1, 7, 0x55, 0, (byte) payload.length});
                    line.out.flush();
                    Thread.sleep(100);
                    line.out.write(payload);
                    line.out.flush();
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            });
            device.start();
            try {
                assertArrayEquals(new byte[]{1, 2, 3}, echo.execute(new byte[]{1, 2, 3}));
                final Frame status = unhandled.poll(5, TimeUnit.SECONDS);
                assertNotNull(status);
                assertEquals(Resp.Status, status.type);
                assertArrayEquals(new byte[]{7}, status.payload);
            } finally {
                commander.uninit();
                device.join(5000);
            }
        }
    }
}
