/*
 * Runs a command/response protocol over a serial device. A Transceiver's reading thread pulls byte
 * chunks from a DataConnectionAdapter and posts them to its own looper thread. There the
 * commander's _ResponseDispatcher appends them to a shared buffer and lets the
 * ResponsePickerAbstract cut responses out. It routes each response by type to the attached
 * ExecutorAbstract on a single-thread executor, or else to the UnhandledResponseProcessor.
 * Executors send through the same Transceiver once addExecutor wires them in. The required order
 * is addExecutor, then init, then registerResponseTypes2Dispather from each executor; uninit stops
 * both threads, and BitsTools, BytesTools and MiscTools are standalone static helpers.
 */
package com.ralvivan.support.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * CommandTypeL keys the executors. ResponseTypeL is the value a parsed frame reports through
 * getResponseType, and it decides where the frame goes. BaseResponseL is the frame class the
 * picker produces. One instance keeps one Transceiver and one dispatcher for its whole life.
 */
@SuppressWarnings({"unused", "DanglingJavadoc"})
public final class SimpleCommander<CommandTypeL extends Enum<CommandTypeL>, ResponseTypeL extends Enum<ResponseTypeL>, BaseResponseL extends SimpleCommander.FrameOfResponseAbstract<ResponseTypeL>> {

    // Optional. While it is null, onNewBytesReceived keeps appending received bytes to the buffer
    // but never dispatches anything.
    private SimpleCommander.ResponsePickerAbstract<BaseResponseL> pickerManager;
    // Holds one executor per command type. addExecutor refuses a second one for the same key, and
    // getExecutor throws for a missing key rather than returning null.
    private final HashMap<CommandTypeL, ExecutorAbstract<ResponseTypeL, BaseResponseL, ?, ?>> executorsMap = new HashMap<CommandTypeL, ExecutorAbstract<ResponseTypeL, BaseResponseL, ?, ?>>();
    // Tri-state: null before any successful init and true after one. Nothing here sets it back, so
    // uninit does not make init callable again.
    private Boolean runned = null;

    // Receives frames whose type has no attached executor, or that arrive after the dispatcher's
    // executor service was shut down. It is called on the transceiver's dispatch looper thread,
    // and while it is null such frames are dropped.
    private UnhandledResponseProcessor<BaseResponseL> mOnUndispatchedResponse;
    private final _ResponseDispatcher mDispatcher = new _ResponseDispatcher();
    // Shared with every executor through addExecutor, so all executors of one commander write to
    // the same device.
    private final Transceiver mTransceiver;

    // Wraps an existing Transceiver, for example one from Transceiver.newInstanceBlockBySelect.
    // The path-based overloads below cannot build that kind, since they all go through
    // Transceiver.newInstance and its polling connector.
    public static
    <
            MyCommandTypeI extends Enum<MyCommandTypeI>,
            MyResponseTypeI extends Enum<MyResponseTypeI>,
            MyResponseI extends FrameOfResponseAbstract<MyResponseTypeI>
            >
    SimpleCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> getInstance(final Transceiver transceiver) {
        if (transceiver == null) {
            throw new NullPointerException();
        }
        return new SimpleCommander<>(transceiver);
    }

    // Builds a polling-connector Transceiver for the path and baud rate and leaves flags and
    // termios settings to the connector defaults. Only the path is checked for null here.
    public static
    <
            MyCommandTypeI extends Enum<MyCommandTypeI>,
            MyResponseTypeI extends Enum<MyResponseTypeI>,
            MyResponseI extends FrameOfResponseAbstract<MyResponseTypeI>
            >
    SimpleCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> getInstance(final String fileNameOfSerialPort,
                                                                              int bandrate) {
        if (fileNameOfSerialPort == null) {
            throw new NullPointerException();
        }
        return new SimpleCommander<>(Transceiver.newInstance(fileNameOfSerialPort, bandrate));
    }

    // Same as the two-argument form, but the open flags are given explicitly instead of using the
    // connector default.
    public static
    <
            MyCommandTypeI extends Enum<MyCommandTypeI>,
            MyResponseTypeI extends Enum<MyResponseTypeI>,
            MyResponseI extends FrameOfResponseAbstract<MyResponseTypeI>
            >
    SimpleCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> getInstance(final String fileNameOfSerialPort,
                                                                              int bandrate,
                                                                              int flags) {
        if (fileNameOfSerialPort == null) {
            throw new NullPointerException();
        }
        return new SimpleCommander<>(Transceiver.newInstance(fileNameOfSerialPort, bandrate, flags));
    }


    // Takes path, baud rate, flags and termios settings from the attribution. A null attribution
    // is rejected before any of its accessors are called.
    public static
    <
            MyCommandTypeI extends Enum<MyCommandTypeI>,
            MyResponseTypeI extends Enum<MyResponseTypeI>,
            MyResponseI extends FrameOfResponseAbstract<MyResponseTypeI>
            >
    SimpleCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> getInstance(final SerialPort.Attribution attribution) {
        if (attribution == null) {
            throw new NullPointerException();
        }
        return new SimpleCommander<>(Transceiver.newInstance(attribution));
    }

    // Full form with path, baud rate, flags, character size, parity and stop bits. Null termios
    // values are passed on to the connector unchanged.
    public static
    <
            MyCommandTypeI extends Enum<MyCommandTypeI>,
            MyResponseTypeI extends Enum<MyResponseTypeI>,
            MyResponseI extends FrameOfResponseAbstract<MyResponseTypeI>
            >
    SimpleCommander<MyCommandTypeI, MyResponseTypeI, MyResponseI> getInstance(final String fileNameOfSerialPort,
                                                                              int bandrate,
                                                                              int flags,
                                                                              SerialPortImpl.TermiosHelper.CSize csize,
                                                                              SerialPortImpl.TermiosHelper.Parity parity,
                                                                              SerialPortImpl.TermiosHelper.StopBits stopBits) {
        if (fileNameOfSerialPort == null) {
            throw new NullPointerException();
        }
        return new SimpleCommander<>(Transceiver.newInstance(fileNameOfSerialPort, bandrate, flags, csize, parity, stopBits));
    }

    // Private, so every instance comes from a getInstance overload, and those reject a null
    // transceiver, path or attribution first.
    private SimpleCommander(final Transceiver transceiver) {
        this.mTransceiver = transceiver;
    }

    // Gives the executor this commander's dispatcher and transceiver before storing it, so its
    // send works from then on. Its response types are routed only after it calls
    // registerResponseTypes2Dispather following init. A duplicate command type throws before the
    // executor is touched.
    public final synchronized SimpleCommander<CommandTypeL, ResponseTypeL, BaseResponseL> addExecutor(final CommandTypeL commandType,
                                                                                                      final ExecutorAbstract<ResponseTypeL, BaseResponseL, ?, ?> executor) {

        if (executorsMap.containsKey(commandType)) {
            throw new IllegalArgumentException("this executor's type has been registred");
        }
        executor._setDispather(mDispatcher);
        executor._setTransceiver(mTransceiver);
        // Stored only after both setters have run, so the map never holds an executor that lacks a
        // dispatcher or transceiver.
        executorsMap.put(commandType, executor);
        return this;
    }

    // Looks the key up twice. Either way, a missing command type gives IllegalStateException and
    // never null.
    public final synchronized ExecutorAbstract<ResponseTypeL, BaseResponseL, ?, ?> getExecutor(final CommandTypeL commandType) {
        if (executorsMap.get(commandType) == null) {
            throw new IllegalStateException("no specified executor added");
        }
        return executorsMap.get(commandType);
    }

    // Can be replaced at any time. The dispatcher reads this field on each received chunk, so a
    // new picker starts from whatever bytes the previous one left in the buffer.
    public final synchronized SimpleCommander<CommandTypeL, ResponseTypeL, BaseResponseL> setResponsePicker(final SimpleCommander.ResponsePickerAbstract<BaseResponseL> pickerManager) {
        this.pickerManager = pickerManager;
        return this;
    }

    // True only while runned is null, that is, until the first init that gets past startWork.
    boolean reinitializable() {
        return runned == null;
    }

    // Installs the listener first and creates the dispatcher's executor service before the port is
    // opened, so the very first received chunk already finds a live dispatcher. Because the
    // dispatcher's init empties its routing table, executors must register their response types
    // after this call.
    public final synchronized SimpleCommander<CommandTypeL, ResponseTypeL, BaseResponseL> init() throws IOException {
        if (runned != null) {
            throw new IllegalStateException();
        }
        // The transceiver calls this listener on its dispatch looper thread, and it forwards each
        // chunk to the dispatcher, which buffers it and runs the picker.
        mTransceiver.setReceivedDataLisener(new Transceiver.ReceivedDataLisener() {

            @Override
            public void onNewDataReceived(final byte[] bytes) {
                // Bytes are dropped only when runned is false; both null and true let them
                // through.
                if (!((runned == null) || (runned == true))) {
                    return;
                }

                mDispatcher.onNewBytesReceived(bytes);
            }
        });
        mDispatcher.init();
        try {
            // A transceiver that is already working, such as one shared with another commander, is
            // reused rather than started again, since startWork throws while its dispatch thread
            // is alive.
            if (!mTransceiver.isWorking()) {
                mTransceiver.startWork();
            }
        } catch (IOException | RuntimeException e) {
            // Shutting the executor service down lets a retried init pass the dispatcher's
            // still-working check. runned stays null, so the retry is allowed.
            mDispatcher.uninit();
            throw e;
        }
        runned = true;
        return this;
    }

    public final synchronized SimpleCommander<CommandTypeL, ResponseTypeL, BaseResponseL> setUnhandledResponseProcessor(final UnhandledResponseProcessor<BaseResponseL> processor) {
        this.mOnUndispatchedResponse = processor;
        return this;
    }

    // Shuts the dispatcher's executor service first. Frames parsed from bytes still arriving then
    // go to the unhandled-response processor rather than to executors. Only after that are the
    // transceiver's threads stopped. runned is left true.
    public final synchronized void uninit() {
        mDispatcher.uninit();
        // stopWork joins both transceiver threads, so once it returns no more chunks reach the
        // dispatcher from this transceiver.
        mTransceiver.stopWork();
    }

    // pick receives the dispatcher's live byte buffer, which holds every byte received and not yet
    // removed, along with an emptied output list. The dispatcher never trims the buffer itself, so
    // pick must remove the bytes it consumes, or they are seen again on the next call. Each
    // response added to out is dispatched in list order.
    @SuppressWarnings({"unused"})
    public static abstract class ResponsePickerAbstract<MyResponse> {
        public abstract void pick(List<Byte> buffer, List<MyResponse> out);
    }

    // Called on the transceiver's dispatch looper thread, inside the same call that parses bytes,
    // so a slow implementation delays parsing of later chunks.
    public interface UnhandledResponseProcessor<MyResponse> {
        /**
         * 未被分发的Responser数据传达接口
         */
        void onUnhandledResponse(MyResponse response);
    }

    // Holds one command's logic. execute runs on the caller's thread and may send bytes, while
    // onNewResponse is called on the dispatcher's single executor thread for each frame of a
    // registered type. Any handoff between those two threads is left to the subclass.
    public static abstract class ExecutorAbstract<ResponseTypeE extends Enum<ResponseTypeE>,
            MyResponseE extends FrameOfResponseAbstract<ResponseTypeE>,
            ParameterE,
            ResultE
            > {

        /**
         * Both are set only by addExecutor. Until then, send and registerResponseTypes2Dispather
         * would dereference null.
         */
        private SimpleCommander<?, ResponseTypeE, MyResponseE>._ResponseDispatcher commandersDispather;
        private Transceiver commandersTransceiver;
        private final ResponseTypeE[] responseTypeEs;
        /**
         * False when the executor was built with no response types. In that case registration does
         * nothing, and the dispatcher never routes a frame to this executor.
         */
        protected final boolean responseTypeExites;

        /**
         * Copies the varargs array so later changes by the caller do not alter the registered
         * types. Null and empty both mean no response types.
         */
        @SafeVarargs
        public ExecutorAbstract(ResponseTypeE... responseTypeE0) {
            if (responseTypeE0 != null && responseTypeE0.length != 0) {
                responseTypeEs = responseTypeE0.clone();
                responseTypeExites = true;
            } else {
                responseTypeEs = null;
                responseTypeExites = false;
            }
        }

        /**
         * Runs on the dispatcher's single executor thread. Calls happen one at a time across all
         * executors of the commander, in the order the picker produced the frames.
         */
        protected abstract void onNewResponse(MyResponseE response);

        /**
         * Called by user code on its own thread; the commander itself never calls it.
         */
        public abstract ResultE execute(ParameterE parameters) throws IOException, InterruptedException, Exception;

        /**
         * Writes straight to the shared Transceiver on the calling thread. transmite skips null
         * and empty arrays.
         */
        protected final void send(byte[] binternal) throws IOException {
            commandersTransceiver.transmite(binternal);
        }

        /**
         * Private, yet callable from the enclosing SimpleCommander, because nested classes share
         * private access.
         */
        private final void _setDispather(SimpleCommander<?, ResponseTypeE, MyResponseE>._ResponseDispatcher commandersDispather) {
            this.commandersDispather = commandersDispather;
        }

        /**
         * Maps each of this executor's response types to it in the dispatcher, replacing any
         * executor registered earlier for the same type. It must follow addExecutor, which
         * supplies the dispatcher, and also init, which clears the mapping.
         */
        protected final void registerResponseTypes2Dispather() {
            if (responseTypeEs != null && responseTypeEs.length > 0) {
                commandersDispather.attach(this, responseTypeEs);
            }
        }

        /**
         * Returns this only for chaining; addExecutor ignores the result.
         */
        private final ExecutorAbstract<ResponseTypeE, MyResponseE, ParameterE, ResultE> _setTransceiver(Transceiver mTransceiver) {
            this.commandersTransceiver = mTransceiver;
            return this;
        }
    }

    // An enum with no constants, so no instance of it can exist; the NULL field is not assigned in
    // this class.
    public enum Null {
        ;
        public static Null NULL;
    }

    // Small null-check and map-building helpers that return their input, so they can be used
    // inline in expressions.
    public static class MiscTools {

        /**
         * Throws the caller-built throwable as it is, so its stack trace points to where it was
         * constructed, not to this check.
         */
        public static <T, TOfThrow extends Throwable> T nonNullOrThrow(T object, TOfThrow throwable) throws TOfThrow {
            if (object == null) {
                throw throwable;
            }
            return object;
        }

        /**
         * This and the next two variants differ only in the exception type and message. Each
         * returns the argument unchanged when it is not null.
         */
        public static <T> T nonNullOrThrowIllegalStateException(T object) {
            if (object == null) {
                throw new IllegalStateException();
            }
            return object;
        }

        public static <T> T nonNullOrThrowIllegalArgumentException(T object) {
            if (object == null) {
                throw new IllegalArgumentException();
            }
            return object;
        }

        public static <T> T nonNullOrThrowIllegalArgumentException(T object, String errorString) {
            if (object == null) {
                throw new IllegalArgumentException(errorString);
            }
            return object;
        }

        /**
         * Starts a fluent build, for example hashMapOf().and(k1, v1).and(k2, v2).asHashMap().
         */
        public static <K, V> HashMapBuilder<K, V> hashMapOf() {
            return new HashMapBuilder<K, V>();
        }

        public static class HashMapBuilder<K, V> {
            private final HashMap<K, V> hashMap = new HashMap();

            private HashMapBuilder() {
            }

            /**
             * A later call with an equal key overwrites the earlier value, as HashMap.put does.
             */
            public HashMapBuilder<K, V> and(K key, V value) {
                hashMap.put(key, value);
                return this;
            }

            /**
             * Returns the builder's own map, not a copy, so further and calls still change it.
             */
            public HashMap<K, V> asHashMap() {
                return hashMap;
            }

        }
    }

    // Static bit helpers. Bit index 0 is the least significant bit, and ranges are given as an
    // inclusive start and an exclusive end.
    public static class BitsTools {

        public static <T extends Enum<T>> BitsMapper.BitsMapperBuilder<T> newBitsMapperBuilder() {
            return new BitsMapper.BitsMapperBuilder<>();
        }

        /**
         * True only for values 0 to 255. Any other bit fails the mask, including the sign bits of
         * a negative value: 255 gives true, while 256 and -1 give false.
         */
        public static boolean isOnlyByteBits(long value) {
            return ((value & (~0xFFL)) == 0);
        }

        public static boolean isOnlyByteBits(int value) {
            return ((value & (~0xFF)) == 0);
        }

        /**
         * A char is unsigned, so this is true only for 0 to 255.
         */
        public static boolean isOnlyByteBits(char value) {
            return ((value & (~0xFF)) == 0);
        }

        public static boolean isOnlyByteBits(short value) {
            return ((value & (~0xFF)) == 0);
        }

        /**
         * A byte always fits, even a negative one.
         */
        public static boolean isOnlyByteBits(byte value) {
            return true;
        }


        /**
         * Checks the 0 to 255 range and then casts, so values above 127 come back negative: 200
         * gives (byte) -56.
         */
        public static byte byteBitsOnlyOf(long value) {
            if (!isOnlyByteBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (byte) value;
            }
        }

        public static byte byteBitsOnlyOf(int value) {
            if (!isOnlyByteBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (byte) value;
            }
        }

        public static byte byteBitsOnlyOf(short value) {
            if (!isOnlyByteBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (byte) value;
            }
        }

        /**
         * Always returns the value, since isOnlyByteBits(byte) is always true.
         */
        public static byte byteBitsOnlyOf(byte value) {
            if (!isOnlyByteBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return value;
            }
        }

        public static byte byteBitsOnlyOf(char value) {
            if (!isOnlyByteBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (byte) value;
            }
        }


        /**
         * True only for 0 to 65535; for example, 0x10000 and -1 both give false.
         */
        public static boolean isOnlyShortBits(long value) {
            return ((value & (~0xFFFFL)) == 0);
        }

        public static boolean isOnlyShortBits(int value) {
            return ((value & (~0xFFFF)) == 0);
        }

        /**
         * short, byte and char all fit in 16 bits, so these three overloads always return true.
         */
        public static boolean isOnlyShortBits(short value) {
            return true;
        }

        public static boolean isOnlyShortBits(byte value) {
            return true;
        }

        public static boolean isOnlyShortBits(char value) {
            return true;
        }


        /**
         * After the 0 to 65535 check, values above 32767 wrap: 0xFFFF gives (short) -1.
         */
        public static short shortBitsOnlyOf(long value) {
            if (!isOnlyShortBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (short) value;
            }
        }

        public static short shortBitsOnlyOf(int value) {
            if (!isOnlyShortBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (short) value;
            }
        }

        /**
         * Returns the same value, because masking with 0xFFFF and casting back to short leaves all
         * 16 bits unchanged.
         */
        public static short shortBitsOnlyOf(short value) {
            if (!isOnlyShortBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (short) (value & (0xFFFF));
            }
        }

        /**
         * Widens the byte without sign extension: (byte) -1 gives 255, not -1.
         */
        public static short shortBitsOnlyOf(byte value) {
            if (!isOnlyShortBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (short) (value & (0xFF));
            }
        }

        /**
         * Reinterprets the char's 16 bits as a short, so char 0xFFFF gives -1.
         */
        public static short shortBitsOnlyOf(char value) {
            if (!isOnlyShortBits(value)) {
                throw new IllegalArgumentException();
            } else {
                return (short) (value & (0xFFFF));
            }
        }


        /**
         * Joins two bytes, high one first. Masking each with 0xFF stops sign extension. Example:
         * 0x12 and 0x34 give 0x1234, while 0xFF and 0xFE give (short) 0xFFFE, which is -2.
         */
        public static short shortBitsOfH2L(byte high, byte low) {
            return (short) (((high & 0xFF) << 8) | (low & 0xFF));
        }


        /**
         * Shifts the chosen bit down to position 0 and tests it. Example: value 4 (binary 100)
         * with index 2 gives true, and with index 1 gives false.
         */
        public static boolean bitOf(final long value, int index) {
            if (index < 0 || index > 64) {
                throw new IllegalArgumentException();
            }
            return ((value >> index) & 1L) == 1L;
        }

        public static boolean bitOf(final int value, int index) {
            if (index < 0 || index > 32) {
                throw new IllegalArgumentException();
            }
            return ((value >> index) & 1) == 1;
        }


        /**
         * Extracts bits start to end - 1 and right-aligns them. The shift sign-extends a negative
         * byte, and the mask of width end - start removes those copied bits. Example: 0xB4 (1011
         * 0100) with start 2 and end 5 has bits 4, 3 and 2 equal to 1, 0 and 1, so the result is
         * 5.
         */
        public static byte bitsOf(final byte value, int startIncludeOfBitsFrom0, int endExcludeOfBitFrom0) {
            if (startIncludeOfBitsFrom0 < 0 || startIncludeOfBitsFrom0 > 7) {
                throw new IllegalArgumentException();
            }
            if (endExcludeOfBitFrom0 < 0 || endExcludeOfBitFrom0 > 8) {
                throw new IllegalArgumentException();
            }
            if (startIncludeOfBitsFrom0 > endExcludeOfBitFrom0) {
                throw new IllegalArgumentException();
            }
            return (byte) ((value >> startIncludeOfBitsFrom0) & bitsMaskOfByte(0, endExcludeOfBitFrom0 - startIncludeOfBitsFrom0));
        }

        /**
         * Same extraction on an int. A full width of 32 makes the mask all ones, so bitsOf(v, 0,
         * 32) returns v.
         */
        public static int bitsOf(final int value, int startIncludeOfBitsFrom0, int endExcludeOfBitFrom0) {
            if (startIncludeOfBitsFrom0 < 0 || startIncludeOfBitsFrom0 > 31) {
                throw new IllegalArgumentException();
            }
            if (endExcludeOfBitFrom0 < 0 || endExcludeOfBitFrom0 > 32) {
                throw new IllegalArgumentException();
            }
            if (startIncludeOfBitsFrom0 > endExcludeOfBitFrom0) {
                throw new IllegalArgumentException();
            }
            return (value >> startIncludeOfBitsFrom0) & bitsMaskOfInt(0, endExcludeOfBitFrom0 - startIncludeOfBitsFrom0);
        }


        /**
         * Sets the bits from start to end - 1 when isBitsOfTrue is true, or clears them otherwise,
         * and leaves all other bits alone. Example: 0x0F with 4, 6 and true gives 0x3F; 0x3F with
         * 4, 6 and false gives 0x0F.
         */
        public static byte fill(final byte value, int startIncludeOfBitsFrom0, int endExcludeOfBitFrom0, boolean isBitsOfTrue) {
            if (startIncludeOfBitsFrom0 < 0 || startIncludeOfBitsFrom0 > 7) {
                throw new IllegalArgumentException();
            }
            if (endExcludeOfBitFrom0 < 0 || endExcludeOfBitFrom0 > 8) {
                throw new IllegalArgumentException();
            }
            if (startIncludeOfBitsFrom0 > endExcludeOfBitFrom0) {
                throw new IllegalArgumentException();
            }
            final byte mask = bitsMaskOfByte(startIncludeOfBitsFrom0, endExcludeOfBitFrom0);
            if (isBitsOfTrue) {
                return (byte) (value | mask);
            } else {
                return (byte) (value & (~mask));
            }
        }


        /**
         * Builds the mask one bit at a time, and equal start and end give 0. Example: 2 and 5 give
         * 0x1C; 0 and 8 give 0xFF, which as a byte is -1.
         */
        public static byte bitsMaskOfByte(int startIncludeOfBitsFrom0, int endExcludeOfBitFrom0) {
            byte result = 0;

            if (startIncludeOfBitsFrom0 < 0 || startIncludeOfBitsFrom0 > 7) {
                throw new IllegalArgumentException();
            }
            if (endExcludeOfBitFrom0 < 0 || endExcludeOfBitFrom0 > 8) {
                throw new IllegalArgumentException();
            }
            if (startIncludeOfBitsFrom0 > endExcludeOfBitFrom0) {
                throw new IllegalArgumentException();
            }
            for (int bitNum = startIncludeOfBitsFrom0; bitNum < endExcludeOfBitFrom0; bitNum++) {
                // 1 << bitNum is an int; the compound |= assignment narrows the result back to
                // byte implicitly.
                result |= (1 << bitNum);
            }
            return result;
        }

        /**
         * Same as the byte version but for int. With end 32 the last step sets bit 31, so 0 and 32
         * give -1, all ones.
         */
        public static int bitsMaskOfInt(int startIncludeOfBitsFrom0, int endExcludeOfBitFrom0) {
            int result = 0;

            if (startIncludeOfBitsFrom0 < 0 || startIncludeOfBitsFrom0 > 31) {
                throw new IllegalArgumentException();
            }
            if (endExcludeOfBitFrom0 < 0 || endExcludeOfBitFrom0 > 32) {
                throw new IllegalArgumentException();
            }
            if (startIncludeOfBitsFrom0 > endExcludeOfBitFrom0) {
                throw new IllegalArgumentException();
            }
            for (int bitNum = startIncludeOfBitsFrom0; bitNum < endExcludeOfBitFrom0; bitNum++) {
                result |= (1 << bitNum);
            }
            return result;
        }

        /**
         * Renders each byte as eight binary digits. Example: {5, 0xFF} with prefix "[", separator
         * " " and suffix "]" gives "[00000101 11111111]".
         */
        public static String getStringFromSimple(final byte[] bytes,
                                                 final String prefix,
                                                 final String separator,
                                                 final String suffix) {
            final StringBuilder stringBuilder = new StringBuilder();
            if (prefix != null) {
                stringBuilder.append(prefix);
            }
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xFF keeps a negative byte from printing 32 digits. toBinaryString
                // drops leading zeros, so the loop below pads each byte to eight digits.
                final String string = Integer.toBinaryString(bytes[i] & 0xFF);
                for (int j = 0; j < 8 - string.length(); j++) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(string);
                // The separator goes only between bytes, never after the last one.
                if (i != bytes.length - 1) {
                    if (separator != null) {
                        stringBuilder.append(separator);
                    }
                }
            }
            stringBuilder.append(suffix);
            return stringBuilder.toString();
        }

        /**
         * Holds one packed value of up to 64 bits and reads or writes named fields of it. Each
         * field is an inclusive bit range declared through BitsMapperBuilder. maps gives lookup by
         * element, and array keeps declaration order for toString. Fields are not checked for
         * overlap.
         */
        public static class BitsMapper<TOfMapper extends Enum<TOfMapper>> implements Cloneable {

            private final HashMap<TOfMapper, BitsMap<TOfMapper>> maps = new HashMap<TOfMapper, BitsMap<TOfMapper>>();
            private final ArrayList<BitsMap<TOfMapper>> array = new ArrayList<BitsMap<TOfMapper>>();
            /**
             * Starts at 0. put changes only one field's bits, while map replaces all 64.
             */
            private long mappedValue = 0;

            /**
             * Copies the builder's collections, so fields declared on the builder later do not
             * reach this mapper. The BitsMap entries themselves are immutable and shared.
             */
            private BitsMapper(ArrayList<BitsMap<TOfMapper>> array, Map<TOfMapper, BitsMap<TOfMapper>> maps) {
                this.array.addAll(array);
                this.maps.putAll(maps);
            }

            public BitsMapper<TOfMapper> map(long item) {
                mappedValue = item;
                return this;
            }

            /**
             * Masks the field's bits in place and moves them down with an unsigned shift, so a
             * field that includes bit 63 is not sign-extended. Example: field 4..7 on 0xAB gives
             * mask 0xF0, and 0xA0 shifted right by 4 gives 0xA.
             */
            public long longOf(TOfMapper tOfMapper) {

                final BitsMap<TOfMapper> bitsMap = maps.get(tOfMapper);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                } else if ((bitsMap.includeAbsoluteLatest - bitsMap.includeAbsoluteStart + 1) > 64) {
                    throw new IllegalArgumentException();
                } else {
                    long mask = 0;
                    for (int i = bitsMap.includeAbsoluteStart; i <= bitsMap.includeAbsoluteLatest; i++) {
                        mask |= (1l << i);
                    }
                    return (mask & this.mappedValue) >>> bitsMap.includeAbsoluteStart;
                }
            }

            /**
             * Accepts only fields of at most 16 bits. The cast keeps the low 16 bits, so a 16-bit
             * field holding 0xFFFF reads as -1.
             */
            public short shortOf(TOfMapper tOfMapper) {
                final BitsMap<TOfMapper> bitsMap = maps.get(tOfMapper);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                } else if ((bitsMap.includeAbsoluteLatest - bitsMap.includeAbsoluteStart + 1) > 16) {
                    throw new IllegalArgumentException();
                } else {
                    return (short) longOf(tOfMapper);
                }
            }

            /**
             * Same as shortOf, for fields of up to 32 bits returned as an int.
             */
            public int intOf(TOfMapper tOfMapper) {
                final BitsMap<TOfMapper> bitsMap = maps.get(tOfMapper);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                } else if ((bitsMap.includeAbsoluteLatest - bitsMap.includeAbsoluteStart + 1) > 32) {
                    throw new IllegalArgumentException();
                } else {
                    return (int) longOf(tOfMapper);
                }
            }

            /**
             * Accepts only single-bit fields and returns whether that bit is 1.
             */
            public boolean booleanOf(TOfMapper tOfMapper) {

                final BitsMap<TOfMapper> bitsMap = maps.get(tOfMapper);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                } else if (bitsMap.includeAbsoluteStart != bitsMap.includeAbsoluteLatest) {
                    throw new IllegalArgumentException();
                }
                return (longOf(tOfMapper) == 1);
            }

            /**
             * Replaces one field's bits with the value and keeps the rest of the packed value. The
             * value must fit the field's width counted from bit 0, or IllegalArgumentException is
             * thrown with the figures in hex. Example: field 4..7 on 0xAB with value 0x5 is first
             * cleared to 0x0B, then 0x50 is or-ed in, giving 0x5B; 0x1F would be rejected.
             */
            public BitsMapper<TOfMapper> put(TOfMapper tOfMapper, long putValueOrg) {

                //检查参数

                final BitsMap<TOfMapper> bitsMap = maps.get(tOfMapper);
                if (bitsMap == null) {
                    throw new IllegalArgumentException();
                }

                //计算参数
                final long totalLength = bitsMap.includeAbsoluteLatest - bitsMap.includeAbsoluteStart + 1;

                // Right-aligned mask of the field's width; for a 4-bit field it is 0xF.
                long maskFrom0 = 0;
                for (int i = 0; i < totalLength; i++) {
                    maskFrom0 |= (1l << i);
                }
                if ((putValueOrg & (~maskFrom0)) != 0) {
                    throw new IllegalArgumentException(
                            "TOfMapper:" + tOfMapper
                                    + " putValueOrg:" + Long.toHexString(putValueOrg)
                                    + " maskFrom0:" + Long.toHexString(maskFrom0)
                                    + " (putValueOrg&(~maskFrom0)):" + Long.toHexString((putValueOrg & (~maskFrom0)))
                    );
                }

                //开始行动
                //先清除将要改变的位域

                mappedValue = ((~(maskFrom0 << bitsMap.includeAbsoluteStart)) & (this.mappedValue));
                // The clearing step just before this line is what lets a put turn bits that were 1
                // back to 0; or-ing alone could only set bits.
                mappedValue = (putValueOrg & maskFrom0) << bitsMap.includeAbsoluteStart | mappedValue;
                return this;
            }

            public long valueAsLong() {
                return this.mappedValue;
            }

            /**
             * Keeps only the low 32 bits of the packed value.
             */
            public int valueAsInt() {
                return (int) this.mappedValue;
            }

            /**
             * Copies the field layout only. The clone's packed value starts at 0, not at this
             * mapper's value.
             */
            @SuppressWarnings("CloneDoesntCallSuperClone")
            @Override
            public BitsMapper<TOfMapper> clone() {
                return new BitsMapper<TOfMapper>(array, maps);
            }

            /**
             * Prints the whole value and then each field in declaration order, for example
             * BitsMapper:0xAB[F[4,7]:0xA  ] for one field F on bits 4 to 7.
             */
            @Override
            public String toString() {
                final StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("BitsMapper:" + BytesTools.hexStringAsXXXX(this.valueAsLong()) + "[");
                for (int i = 0; i < array.size(); i++) {
                    final BitsMap<TOfMapper> bitsMap = array.get(i);
                    stringBuilder.append(bitsMap.element.name() + "[" + bitsMap.includeAbsoluteStart + "," + bitsMap.includeAbsoluteLatest + "]" + ":" + BytesTools.hexStringAsXXXX(this.longOf(bitsMap.element)));
                    stringBuilder.append("  ");
                }
                stringBuilder.append("]");
                return stringBuilder.toString();
            }

            /**
             * Immutable bit range of one element, with both ends inclusive and counted from bit 0.
             * The constructor enforces 0 <= start <= latest <= 63.
             */
            private static class BitsMap<TOfMap extends Enum<TOfMap>> {
                public final TOfMap element;
                public final int includeAbsoluteStart;
                public final int includeAbsoluteLatest;

                @SuppressWarnings("SameParameterValue")
                public BitsMap(TOfMap element,
                               int includeAbsoluteStart,
                               int includeAbsoluteLatest) {

                    if (element == null) {
                        throw new IllegalArgumentException();
                    }
                    if (includeAbsoluteStart < 0) {
                        throw new IllegalArgumentException();
                    }
                    if (includeAbsoluteStart > includeAbsoluteLatest) {
                        throw new IllegalArgumentException();
                    }
                    if (includeAbsoluteLatest >= 64) {
                        throw new IllegalArgumentException();
                    }

                    this.element = element;
                    this.includeAbsoluteStart = includeAbsoluteStart;
                    this.includeAbsoluteLatest = includeAbsoluteLatest;
                }
            }

            /**
             * Collects field declarations. Declaring the same element again replaces its entry in
             * maps but adds a second entry to array, so toString would then list it twice.
             */
            public static class BitsMapperBuilder<TOfBuilder extends Enum<TOfBuilder>> {
                private final HashMap<TOfBuilder, BitsMap<TOfBuilder>> maps = new HashMap<TOfBuilder, BitsMap<TOfBuilder>>();
                private final ArrayList<BitsMap<TOfBuilder>> array = new ArrayList<BitsMap<TOfBuilder>>();

                private BitsMapperBuilder() {
                }

                /**
                 * Hands both indexes to BitsMap as given, and BitsMap uses the second as the last
                 * included bit. For example, 0 and 7 cover bits 0 to 7.
                 */
                @SuppressWarnings("SameParameterValue")
                public BitsMapperBuilder<TOfBuilder> elementIncludingAllOnAbsoluteIndexFrom0(TOfBuilder tOfBuilder,
                                                                                             int startIncludeOfBitsFrom0,
                                                                                             int endExcludeOfBitFrom0) {
                    final BitsMap<TOfBuilder> bitsMap = new BitsMap<TOfBuilder>(tOfBuilder, startIncludeOfBitsFrom0, endExcludeOfBitFrom0);
                    maps.put(tOfBuilder, bitsMap);
                    array.add(bitsMap);
                    return this;
                }

                /**
                 * Turns 1-based inclusive positions into 0-based ones by subtracting 1 from each;
                 * for example, 1 and 8 cover bits 0 to 7.
                 */
                public BitsMapperBuilder<TOfBuilder> elementIncludingAllOnAbsoluteIndexFrom1(TOfBuilder TOfBuilder,
                                                                                              int includeAbsoluteStartFrom1,
                                                                                              int includeAbsoluteLatestFrom1) {
                    final BitsMap<TOfBuilder> bitsMap = new BitsMap<TOfBuilder>(TOfBuilder, includeAbsoluteStartFrom1 - 1, (includeAbsoluteLatestFrom1 - 1));
                    maps.put(TOfBuilder, bitsMap);
                    array.add(bitsMap);
                    return this;
                }

                /**
                 * Each call builds an independent mapper, with value 0, from the declarations made
                 * so far.
                 */
                public BitsMapper<TOfBuilder> toBitsMapper() {
                    return new BitsMapper<TOfBuilder>(this.array, this.maps);
                }

            }

        }

    }

    // Static byte-array helpers. Names ending in H2L read or write the most significant byte
    // first, and names ending in L2H the least significant first.
    public static class BytesTools {

        /**
         * Right-aligns up to eight bytes in an eight-byte buffer with zeros in front, then joins
         * them high first. Example: {0x12, 0x34} gives 0x1234. An empty array gives 0 and a null
         * array gives null. Eight bytes whose first is 0x80 or above give a negative long.
         */
        public static Long LongOfAsH2L(byte... bytes) {
            if (bytes == null) {
                return null;
            }
            if (bytes.length > 8) {
                throw new IllegalArgumentException();
            }

            final byte[] backup = new byte[8];
            final int start = backup.length - bytes.length;
            for (int i = 0; i < (bytes.length); i++) {
                backup[i + start] = bytes[i];
            }

            long result = ((long) (backup[0] & 0xFF) << 56) |
                    ((long) (backup[1] & 0xFF) << 48) |
                    ((long) (backup[2] & 0xFF) << 40) |
                    ((long) (backup[3] & 0xFF) << 32) |
                    ((long) (backup[4] & 0xFF) << 24) |
                    ((long) (backup[5] & 0xFF) << 16) |
                    ((long) (backup[6] & 0xFF) << 8) |
                    backup[7] & 0xFF;
            return result;
        }

        /**
         * Reverses the bytes before joining, so {0x34, 0x12} gives 0x1234. A null array fails
         * inside swappedBytes instead of returning null.
         */
        public static Long LongOfAsL2H(byte... bytes) {
            return LongOfAsH2L(swappedBytes(bytes));
        }


        /**
         * Returns the first index where target occurs in source, or -1 if it does not. lefts
         * counts the bytes from sourcei to the end, and the scan stops once fewer than
         * target.length remain, which keeps source[sourcei + i] in range. Example: source {1, 2,
         * 3, 2, 3} with target {2, 3} gives 1.
         */
        public static int indexOf(byte[] source, byte[] target) {
            if (source == null || target == null) {
                throw new NullPointerException();
            }
            if (target.length == 0) {
                throw new IllegalArgumentException();
            }

            int index = -1;
            for (int sourcei = 0, lefts = source.length; lefts >= target.length; lefts--, sourcei++) {

                if (source[sourcei] == target[0]) {
                    for (int i = 0; i < target.length; i++) {
                        if (source[sourcei + i] != target[i]) {
                            break;
                        }
                        // Reached only when every byte so far matched, so index is set only on a
                        // full match.
                        if (i == target.length - 1) {
                            index = sourcei;
                        }
                    }
                    if (index != -1) {
                        break;
                    }
                }
            }
            return index;
        }


        /**
         * Boxes the bytes into a new ArrayList; a null array throws NullPointerException.
         */
        public static List<Byte> listBytesOf(byte... bytes) {
            List<Byte> result = new ArrayList<Byte>();
            for (int i = 0; i < bytes.length; i++) {
                result.add(bytes[i]);
            }
            return result;
        }

        /**
         * Two nulls count as equal and one null does not. Otherwise lengths are compared first,
         * then bytes.
         */
        public static final boolean eqeal(byte[] self, byte[] dest) {
            if (self == null && dest == null) {
                return true;
            } else if (self != null && dest != null) {
                if (self.length != dest.length) {
                    return false;
                }
                for (int i = 0; i < dest.length; i++) {
                    if (self[i] != dest[i]) {
                        return false;
                    }
                }

            } else {
                return false;
            }
            return true;
        }

        /**
         * Example: (byte) 0xF0 gives 240 instead of -16.
         */
        public static int unsignedIntOf(byte src) {
            return ((int) src) & (0xFF);
        }

        public static BytesBuilder newBytesBuilder() {
            return new BytesBuilder();
        }

        public static BytesBuilder newBytesBuilder(int length) {
            return new BytesBuilder(length);
        }

        /**
         * Copies the range from start to end - 1 after checking 0 <= start <= end <= length.
         * Example: {1, 2, 3, 4} with 1 and 3 gives {2, 3}, and equal start and end give an empty
         * array.
         */
        public static byte[] subBytesOf(byte[] buffer, int startfrom0, int end) {
            if (end < startfrom0) {
                throw new IllegalArgumentException();
            }
            if (startfrom0 < 0) {
                throw new IllegalArgumentException();
            }
            if (end > buffer.length) {
                throw new IllegalArgumentException();
            }
            final byte[] result = new byte[end - startfrom0];
            for (int i = 0; i < result.length; i++) {
                result[i] = buffer[startfrom0 + i];
            }
            return result;
        }

        /**
         * Same copy without range checks. An end before start throws NegativeArraySizeException,
         * and an index outside the array throws ArrayIndexOutOfBoundsException.
         */
        public static byte[] subBytesFrom(byte[] bytes, int start, int end) {
            byte[] result = new byte[end - start];

            for (int i = start; i < end; i++) {
                result[i - start] = bytes[i];
            }
            return result;
        }

        /**
         * List form of subBytesOf; a null element inside the range throws NullPointerException.
         */
        public static byte[] subBytesOf(List<Byte> buffer, int startFrom0, int end) {
            if (end < startFrom0) {
                throw new IllegalArgumentException();
            }
            if (startFrom0 < 0) {
                throw new IllegalArgumentException();
            }
            if (end > buffer.size()) {
                throw new IllegalArgumentException();
            }
            final byte[] result = new byte[end - startFrom0];
            for (int i = 0; i < result.length; i++) {
                final Byte byteOfb = buffer.get(startFrom0 + i);
                if (byteOfb == null) {
                    throw new NullPointerException();
                }
                result[i] = byteOfb;
            }
            return result;
        }

        /**
         * Uses the same formula as java.util.Arrays.hashCode(byte[]): start at 1, then multiply by
         * 31 and add each signed byte. A null array gives 0.
         */
        public static int hashCode(byte[] dests) {
            if (dests == null) {
                return 0;
            }
            int result = 1;
            for (byte element : dests) {
                result = 31 * result + element;
            }
            return result;
        }

        /**
         * Int version of LongOfAsH2L for up to four bytes, zero-filled at the front. Example:
         * {0x01, 0x02} gives 0x0102, which is 258.
         */
        private static Integer getIntAsH2L(byte... bytes) {
            if (bytes == null) {
                return null;
            }
            if (bytes.length > 4) {
                throw new IllegalArgumentException();
            }

            final byte[] backup = new byte[4];
            final int start = backup.length - bytes.length;
            for (int i = 0; i < (bytes.length); i++) {
                backup[i + start] = bytes[i];
            }


            int result = ((backup[0] & 0xFF) << 24) |
                    ((backup[1] & 0xFF) << 16) |
                    ((backup[2] & 0xFF) << 8) |
                    backup[3] & 0xFF;
            return result;
        }

        /**
         * A single byte comes back unsigned, 0 to 255. Longer inputs are copied and joined by
         * getIntAsH2L, where four bytes whose first is 0x80 or above give a negative int.
         */
        public static int intOfAsH2L(byte... bytes) {
            if (bytes == null) {
                throw new IllegalArgumentException();
            }
            if (bytes.length > 4) {
                throw new IllegalArgumentException();
            }
            if (bytes.length == 1) {
                return bytes[0] & 0xFF;
            }
            final byte[] copy = new byte[bytes.length];
            for (int i = 0; i < copy.length; i++) {
                copy[i] = bytes[i];
            }
            return BytesTools.getIntAsH2L(copy);
        }

        /**
         * Reverses the bytes and then joins them, so {0x34, 0x12} gives 0x1234. A single byte
         * takes the same path and also comes back unsigned.
         */
        public static int intOfAsL2H(byte... bytes) {
            if (bytes == null) {
                throw new IllegalArgumentException();
            }
            if (bytes.length > 4) {
                throw new IllegalArgumentException();
            }
            return BytesTools.getIntAsH2L(swappedBytes(bytes));
        }


        /**
         * Writes the low lengthAsByte bytes of value, least significant first, and drops higher
         * bytes. Example: 0x1234 with length 3 gives {0x34, 0x12, 0x00}, and with length 1 gives
         * {0x34}. Java takes long shift distances modulo 64, so lengths above 8 start repeating
         * from the low byte.
         */
        public static final byte[] bytesOfLongAsL2H(long value, int lengthAsByte) {
            if (lengthAsByte < 0) {
                throw new IllegalArgumentException();
            }
            if (lengthAsByte == 0) {
                return new byte[0];
            }

            final byte[] result = new byte[lengthAsByte];
            for (int i = 0; i < result.length; i++) {
                result[i] = (byte) (value >> i * 8);
            }
            return result;
        }

        /**
         * Example: 0x1234 with length 3 gives {0x00, 0x12, 0x34}.
         */
        public static final byte[] bytesOfLongAsH2L(long value, int lengthAsByte) {
            return swappedBytes(bytesOfLongAsL2H(value, lengthAsByte));
        }

        /**
         * Returns a new reversed array and leaves the input unchanged.
         */
        public static final byte[] swappedBytes(byte... bytes) {
            final byte[] result = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
                result[i] = bytes[bytes.length - 1 - i];
            }
            return result;
        }

        /**
         * Pairs the bytes high first, so {0x12, 0x34, 0xAB, 0xCD} gives {0x1234, (short) 0xABCD}.
         * An odd count throws, and null returns null.
         */
        public static short[] shortsOfBytesAsHLs(byte... bytes) {
            if (bytes == null) {
                return null;
            }
            if (bytes.length % 2 != 0) {
                throw new IllegalArgumentException();
            }
            final short[] result = new short[bytes.length / 2];
            for (int i = 0; i < result.length; i++) {
                result[i] = BitsTools.shortBitsOfH2L(bytes[i * 2], bytes[i * 2 + 1]);
            }

            return result;
        }


        /**
         * Rejects null here because LongOfAsL2H would fail on it, and its boxed result is unboxed
         * on return.
         */
        public static long longOfAsL2H(byte... bytes) {
            if (bytes == null) {
                throw new IllegalArgumentException();
            }
            return LongOfAsL2H(bytes);
        }


        /**
         * Rejects null because LongOfAsH2L would return null for it, and unboxing that null on
         * return would throw.
         */
        public static long longOfAsH2L(byte... bytes) {
            if (bytes == null) {
                throw new IllegalArgumentException();
            }
            return LongOfAsH2L(bytes);
        }

        /**
         * Uppercase hex with a 0x prefix. A negative value prints in two's complement, so -1 gives
         * 0xFFFFFFFF.
         */
        public static String hexStringAsXXXX(int intGetted) {
            return String.format(Locale.ENGLISH, "0x%X", intGetted);
        }

        /**
         * Long version of the same format; -1 gives 0x followed by sixteen F digits.
         */
        public static String hexStringAsXXXX(long longGetted) {
            return String.format(Locale.ENGLISH, "0x%X", longGetted);
        }


        /**
         * Gives two uppercase hex digits per byte, separated by single spaces. trim removes the
         * leading space and the final trailing one. Example: {0x0A, 0xFF} gives "0A FF", and null
         * gives "NULL".
         */
        public static String hexStringOf(byte... bs) {
            if (bs == null) {
                return "NULL";
            }
            // Lookup table from a nibble value 0 to 15 to its uppercase hex digit.
            final char[] hexchars = new char[]{
                    "0".charAt(0),
                    "1".charAt(0),
                    "2".charAt(0),
                    "3".charAt(0),
                    "4".charAt(0),
                    "5".charAt(0),
                    "6".charAt(0),
                    "7".charAt(0),
                    "8".charAt(0),
                    "9".charAt(0),
                    "A".charAt(0),
                    "B".charAt(0),
                    "C".charAt(0),
                    "D".charAt(0),
                    "E".charAt(0),
                    "F".charAt(0),
            };
            final char blankChar = " ".charAt(0);
            final StringBuffer stringBuffer = new StringBuffer(bs.length * 4);
            stringBuffer.append(blankChar);
            if (bs != null)
                for (int i = 0; i < bs.length; i++) {
                    final byte dest = bs[i];
                    // Masking after the shift keeps a negative byte's sign bits out of the table
                    // index: for 0xFF the shift gives -1, and -1 & 0x0F is 15.
                    stringBuffer.append(hexchars[(dest >> 4) & 0x0F]);
                    stringBuffer.append(hexchars[dest & 0x0F]);
                    stringBuffer.append(blankChar);
                }
            return stringBuffer.toString().trim();

        }

        /** Hex digits with no separators: {0x0A, 0xFF} gives "0AFF". */
        public static String hexStringOfBySimple(byte... bs) {
            return hexStringOf("", "%02X", "", bs);
        }

        /**
         * Formats each byte with the given pattern between pre and endOf, for example "%02X " for
         * space-separated hex. A null pattern or a null array throws NullPointerException.
         */
        public static String hexStringOf(String pre, String perByteFormatString, String endOf, byte[] bs) {
            if (perByteFormatString == null || bs == null) {
                throw new NullPointerException();
            }
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(pre);
            if (bs != null)
                for (int i = 0; i < bs.length; i++) {
                    final byte dest = bs[i];
                    stringBuffer.append(String.format(perByteFormatString, dest));
                }
            stringBuffer.append(endOf);
            return stringBuffer.toString();
        }

        /**
         * List form of hexStringOf. Unlike the array form it is not trimmed, so {0x0A, 0xFF} gives
         * " 0A FF " with a space at each end. A null element throws NullPointerException when
         * unboxed.
         */
        public static String hexStringOf(List<Byte> bs) {
            if (bs == null) {
                return "NULL";
            }

            final char[] hexchars = new char[]{
                    "0".charAt(0),
                    "1".charAt(0),
                    "2".charAt(0),
                    "3".charAt(0),
                    "4".charAt(0),
                    "5".charAt(0),
                    "6".charAt(0),
                    "7".charAt(0),
                    "8".charAt(0),
                    "9".charAt(0),
                    "A".charAt(0),
                    "B".charAt(0),
                    "C".charAt(0),
                    "D".charAt(0),
                    "E".charAt(0),
                    "F".charAt(0),
            };
            final char blankChar = " ".charAt(0);
            final StringBuffer stringBuffer = new StringBuffer(bs.size() * 4);
            stringBuffer.append(blankChar);
            if (bs != null) {
                for (int i = 0; i < bs.size(); i++) {
                    final byte dest = bs.get(i);
                    stringBuffer.append(hexchars[(dest >> 4) & 0x0F]);
                    stringBuffer.append(hexchars[dest & 0x0F]);
                    stringBuffer.append(blankChar);
                }
            }
            return stringBuffer.toString();
        }

        /**
         * Boxes each byte into a new Byte array of the same length.
         */
        public static Byte[] BytesOf(byte... bytes) {
            Byte[] result = new Byte[bytes.length];
            for (int i = 0; i < result.length; i++) {
                result[i] = bytes[i];
            }
            return result;
        }

        /**
         * Unboxes a list into a new array, throwing NullPointerException on a null element.
         */
        public static byte[] bytesOf(List<Byte> Bytes) {
            final byte[] result = new byte[Bytes.size()];
            for (int i = 0; i < result.length; i++) {
                if (Bytes.get(i) == null) {
                    throw new NullPointerException();
                }
                result[i] = Bytes.get(i);
            }
            return result;
        }

        public static byte[] bytesOf(Byte... Bytes) {
            if (Bytes == null) {
                return null;
            }
            final byte[] result = new byte[Bytes.length];
            for (int i = 0; i < result.length; i++) {
                if (Bytes[i] == null) {
                    throw new NullPointerException();
                }
                result[i] = Bytes[i];
            }
            return result;
        }

        /**
         * Checks every inner array and element for null before copying anything, then joins the
         * arrays in argument order. Any null is reported as IllegalArgumentException.
         */
        public static byte[] bytesOf(Byte[]... Bytes) {
            if (Bytes == null) {
                return null;
            }
            for (int i = 0; i < Bytes.length; i++) {
                if (Bytes[i] == null) {
                    throw new IllegalArgumentException();
                }
                for (int j = 0; j < Bytes[i].length; j++) {
                    if (Bytes[i][j] == null) {
                        throw new IllegalArgumentException();
                    }
                }
            }

            final BytesTools.BytesBuilder result = BytesTools.newBytesBuilder();
            for (int i = 0; i < Bytes.length; i++) {
                result.append(bytesOf(Bytes[i]));
            }
            return result.toByteArray();
        }


        /**
         * Joins the arrays in argument order, so {1, 2} and {3} give {1, 2, 3}. A null inner array
         * is rejected before any copying.
         */
        public static byte[] bytesOf(byte[]... Bytes) {
            if (Bytes == null) {
                return null;
            }
            for (int i = 0; i < Bytes.length; i++) {
                if (Bytes[i] == null) {
                    throw new IllegalArgumentException();
                }
            }

            final BytesTools.BytesBuilder result = BytesTools.newBytesBuilder();
            for (int i = 0; i < Bytes.length; i++) {
                result.append((Bytes[i]));
            }
            return result.toByteArray();
        }

        /**
         * Sizes the result first and then flattens in order. A null inner array or a null Integer
         * throws NullPointerException.
         */
        public static int[] intsOf(Integer[]... Bytes) {
            if (Bytes == null) {
                return null;
            }
            int totalLength = 0;


            for (int i = 0; i < Bytes.length; i++) {
                totalLength += Bytes[i].length;
            }
            final int[] result = new int[totalLength];
            int resulti = 0;
            for (int i = 0; i < Bytes.length; i++) {
                for (Integer integer : Bytes[i]) {
                    result[resulti++] = integer;
                }
            }
            return result;
        }


        /**
         * Boolean version of intsOf, with the same handling of nulls.
         */
        public static boolean[] booleansOf(Boolean[]... Bytes) {
            if (Bytes == null) {
                return null;
            }
            int totalLength = 0;


            for (int i = 0; i < Bytes.length; i++) {
                totalLength += Bytes[i].length;
            }
            final boolean[] result = new boolean[totalLength];
            int resulti = 0;
            for (int i = 0; i < Bytes.length; i++) {
                for (Boolean integer : Bytes[i]) {
                    result[resulti++] = integer;
                }
            }
            return result;
        }


        /**
         * Growable byte sink over a ByteArrayOutputStream. toByteArray returns a fresh copy on
         * each call, so the builder can keep appending afterwards.
         */
        public static class BytesBuilder {
            private ByteArrayOutputStream bo;

            /**
             * The length is only the initial capacity; the stream grows beyond it as needed.
             */
            private BytesBuilder(int length) {
                bo = new ByteArrayOutputStream(length);
            }

            private BytesBuilder() {
                bo = new ByteArrayOutputStream();
            }

            public BytesTools.BytesBuilder append(byte... binternal) {
                // ByteArrayOutputStream writes to memory; the catch exists because write(byte[])
                // is declared on OutputStream to throw IOException.
                try {
                    bo.write(binternal);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return this;
            }

            public byte[] toByteArray() {
                return bo.toByteArray();
            }
        }
    }

    // A parsed incoming frame. The dispatcher uses getResponseType as the key that picks the
    // executor.
    public static abstract class FrameOfResponseAbstract<MyResponseType>
            extends FrameAbstract {


        public abstract MyResponseType getResponseType();
    }

    public static abstract class FrameOfCommandAbstract extends FrameAbstract {

        public abstract byte[] getFrameByBytes();
    }

    // The constructor is package-private, so outside this package frames are made by extending
    // FrameOfResponseAbstract or FrameOfCommandAbstract.
    public static abstract class FrameAbstract {
        FrameAbstract() {

        }
    }

    // Owns the data connector and two threads. A reading thread waits for and reads bytes, and a
    // HandlerThread's looper hands each chunk to the ReceivedDataLisener in arrival order. Writes
    // through transmite run on the caller's thread. startWork and stopWork use the same monitor,
    // so they cannot overlap.
    public static abstract class Transceiver {

        /**
         * Used as the name of the looper thread and as the log tag.
         */
        private static String TAG = "Transceiver";

        private Handler mDispatchHandler;
        private DataConnectionAdapter mSerialPortWrapper;

        private ReceivedDataLisener mSerialPortLisener;
        private ExceptionLisener mSerialPortExceptionLisener;
        private Thread readingThread;

        /**
         * Private, so only nested subclasses such as TransceiverSimple exist, and instances come
         * from the newInstance factories.
         */
        private Transceiver() {
        }

        /**
         * May be set once only; a second call throws, so the connector is fixed for the
         * Transceiver's life.
         */
        protected final void setDataConnector(final DataConnectionAdapter dataConnector) {
            synchronized (this) {

                if (mSerialPortWrapper != null) {
                    throw new IllegalStateException("DataConnector has been set");
                }
                mSerialPortWrapper = dataConnector;
            }
        }

        protected DataConnectionAdapter getSerialPortWrapper() {
            return mSerialPortWrapper;
        }

        /**
         * Starts a new HandlerThread and waits until onLooperPrepared has run, so the looper
         * exists before the Handler is built on it.
         */
        protected Handler getHandlerWithNewLooper() {
            final AtomicBoolean atomicBoolean = new AtomicBoolean(false);

            HandlerThread mDispatchBackThread = new HandlerThread(TAG) {
                @Override
                protected void onLooperPrepared() {
                    atomicBoolean.set(true);
                }
            };
            // Each call starts a fresh thread; a looper thread from an earlier run is never
            // reused.
            mDispatchBackThread.start();
            while (!atomicBoolean.get()) {
                SystemClock.sleep(0);
            }
            return new Handler(mDispatchBackThread.getLooper());
        }

        /**
         * The reading thread reads this field once per chunk, so a change takes effect from the
         * next chunk. With no listener set, each posted chunk fails inside the try and is only
         * printed.
         */
        public void setReceivedDataLisener(ReceivedDataLisener mSerialPortLisener) {
            this.mSerialPortLisener = mSerialPortLisener;
        }

        protected ReceivedDataLisener getReceivedDataLisener() {
            return mSerialPortLisener;
        }

        /**
         * Receives any exception other than an interrupt that ends the reading loop. It is called
         * on the reading thread, just before that thread closes the port. Without a listener the
         * stack trace is printed instead.
         */
        public void setExceptionLisener(ExceptionLisener mSerialPortExceptionLisener) {
            this.mSerialPortExceptionLisener = mSerialPortExceptionLisener;
        }

        protected ExceptionLisener getExceptionLisener() {
            return mSerialPortExceptionLisener;
        }

        /**
         * Starts the dispatch looper, opens the connector, then starts the reading thread. It
         * throws while a previous dispatch thread is still alive, so stopWork must finish before a
         * restart.
         */
        public final synchronized Transceiver startWork() throws IOException {
            // A looper thread left over from an earlier run that has already ended does not block
            // a restart.
            if (mDispatchHandler != null && mDispatchHandler.getLooper().getThread().isAlive()) {
                throw new IllegalStateException("已经启用了");
            }
            mDispatchHandler = getHandlerWithNewLooper();
            // Captured so the reading thread of this run keeps posting to this run's handler even
            // if the field is replaced later.
            final Handler mDispatchHandlerInThread = mDispatchHandler;

            try {
                mSerialPortWrapper.open();
            } catch (IOException | RuntimeException e) {
                // Quits the new looper so its thread ends, and clears the handler so isWorking
                // stays false and a later startWork can try again.
                mDispatchHandler.getLooper().quit();
                mDispatchHandler = null;
                throw e;
            }

            readingThread = new Thread() {
                @Override
                public void run() {

                    if (SenterLog.allow()) {
                        SenterLog.v(TAG, TAG + ":readingThread launched");
                    }

                    // Read inside run, after startWork has assigned the field and called start, so
                    // it refers to this thread; waitForReading watches its interrupt flag.
                    final Thread currentThread = Transceiver.this.readingThread;

                    try {
                        do {
                            // A limit of Integer.MAX_VALUE ms means the wait ends in practice only
                            // on data or an interrupt. The deadline is kept in a long, so adding
                            // it to the clock does not overflow.
                            mSerialPortWrapper.waitForReading(currentThread,
                                    Integer.MAX_VALUE);

                            // If the wait timed out, this chunk is empty, and it is still posted.
                            final byte[] bytes = mSerialPortWrapper.read();
                            if (SenterLog.allow()) {
                                SenterLog.v(TAG, TAG + ":readingThread NewDataReceived[" + (bytes.length) + "]" + (BytesTools.hexStringOf(bytes)));
                            }
                            // Snapshot taken per chunk, so the posted task uses the listener that
                            // was current when the bytes were read.
                            final ReceivedDataLisener lisener = mSerialPortLisener;

                            // If the looper thread has ended, for example after stopWork quit it,
                            // posting would be lost, so the loop ends and the port is closed.
                            if (!mDispatchHandlerInThread.getLooper().getThread().isAlive()) {
                                if (SenterLog.allow()) {
                                    SenterLog.e(TAG, TAG + ":readingThread check out the dispatcher has been quit");
                                }
                                break;
                            }

                            // Posting keeps the listener, and with it the picker and dispatcher,
                            // on one thread in arrival order, away from the blocking reads.
                            mDispatchHandlerInThread.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (SenterLog.allow()) {
                                        SenterLog.v(TAG, TAG + ":dispatch:[" + (bytes.length) + "]" + (BytesTools.hexStringOf(bytes)));
                                    }

                                    // Catching here keeps a failing listener from ending the
                                    // looper thread, which would stop all later dispatch.
                                    try {
                                        lisener.onNewDataReceived(bytes);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Clears any interrupt flag the listener left on the looper
                                    // thread before the next message is handled.
                                    Thread.interrupted();
                                }
                            });
                        } while (true);
                    } catch (InterruptedException e1) {
                        // Interruption is the normal way stopWork ends this thread, so it is only
                        // logged here.
                        if (SenterLog.allow()) {
                            e1.printStackTrace();
                        }
                        if (SenterLog.allow()) {
                            SenterLog.e(TAG, TAG + ":readingThread interrupted");
                        }
                    } catch (Exception e) {
                        if (SenterLog.allow()) {
                            e.printStackTrace();
                        }
                        // Read once, so the null check and the call use the same listener.
                        final ExceptionLisener exceptionLisener = mSerialPortExceptionLisener;
                        if (exceptionLisener != null) {
                            exceptionLisener.onExceptionOccured(e);
                        } else {
                            e.printStackTrace();
                        }
                    }
                    // Reached after either catch block or the break, so the reading thread closes
                    // the connector itself on those exits.
                    mSerialPortWrapper.close();
                    if (SenterLog.allow()) {
                        SenterLog.e(TAG, TAG + ":readingThread quit");
                    }
                }
            };

            readingThread.start();
            return this;
        }

        /**
         * True only when a reading thread exists, is alive and is not interrupted, and the
         * dispatch looper thread is alive. The fields are copied to locals first so that each is
         * read once.
         */
        public boolean isWorking() {
            final Thread readingThread = this.readingThread;
            final Handler mDispatchHandlerLocal = mDispatchHandler;
            boolean x;
            x = readingThread != null;
            if (x == true) {
                x = readingThread.isAlive();
            }
            if (x == true) {
                x = (readingThread.isInterrupted() != true);
            }
            if (x == true) {
                x = mDispatchHandlerLocal != null;
            }
            if (x == true) {
                x = mDispatchHandlerLocal.getLooper().getThread().isAlive();
            }

            return x;
        }

        /**
         * Interrupts the reading thread and waits for it, which also closes the port, then quits
         * the looper and waits for its thread. The fields stay set; isWorking reports false
         * afterwards because both threads have ended, and startWork accepts the dead looper.
         */
        public final Transceiver stopWork() {

            synchronized (this) {
                final Thread readingThread = this.readingThread;
                if (readingThread != null) {
                    readingThread.interrupt();
                    // Clears the caller's own interrupt flag so join is not aborted at once. The
                    // join is retried until it succeeds, and the flag is restored afterwards so
                    // the caller still sees any interrupt it received.
                    boolean interrupt = Thread.interrupted();
                    for (; ; ) {
                        try {
                            readingThread.join();
                            break;
                        } catch (InterruptedException e) {
                            if (SenterLog.allow()) {
                                e.printStackTrace();
                            }
                            interrupt = true;
                        }
                    }
                    if (interrupt) {
                        Thread.currentThread().interrupt();
                    }
                }

                if (mDispatchHandler != null) {
                    // Looper.quit discards pending messages, so chunks already posted but not yet
                    // delivered are dropped.
                    mDispatchHandler.getLooper().quit();
                    boolean interrupt = Thread.interrupted();
                    for (; ; ) {
                        try {
                            // Waits for the looper thread to end; after quit it finishes only the
                            // message it is already handling.
                            mDispatchHandler.getLooper().getThread().join();
                            break;
                        } catch (InterruptedException e) {
                            if (SenterLog.allow()) {
                                e.printStackTrace();
                            }
                            interrupt = true;
                        }
                    }
                    if (interrupt) {
                        Thread.currentThread().interrupt();
                    }
                }
            }

            return this;
        }

        /**
         * Synchronized so that frames written by different executors go out one whole array at a
         * time. Null and empty arrays are skipped before logging.
         */
        public synchronized void transmite(byte[] binternal) throws IOException {

            if (binternal == null || binternal.length == 0) {
                return;
            }
            if (SenterLog.allow()) {
                SenterLog.d(TAG, "Transceiver:send--> " + String.valueOf(BytesTools.hexStringOf(binternal)));
            }
            // An IOException from the connector reaches the executor's send, and an unopened
            // connector gives IllegalStateException.
            mSerialPortWrapper.write(binternal);
        }

        /**
         * The newInstance factories use the polling connector, and the newInstanceBlockBySelect
         * ones the select-based connector. Overloads without flags or termios settings get the
         * connector's fixed default flags and null termios values.
         */
        public static Transceiver newInstance(final String fileNameOfSerialPort, int bandrate) {
            return new TransceiverSimple(fileNameOfSerialPort, bandrate);
        }

        public static Transceiver newInstance(final String fileNameOfSerialPort, int bandrate, int flags) {
            return new TransceiverSimple(fileNameOfSerialPort, bandrate, flags);
        }

        public static Transceiver newInstance(final String fileNameOfSerialPort,
                                              int bandrate,
                                              int flags,
                                              final SerialPortImpl.TermiosHelper.CSize csize,
                                              final SerialPortImpl.TermiosHelper.Parity parity,
                                              final SerialPortImpl.TermiosHelper.StopBits stopBits) {
            return new TransceiverSimple(fileNameOfSerialPort, bandrate, flags, csize, parity, stopBits);
        }

        /**
         * A null attribution throws NullPointerException on its first accessor call.
         */
        public static Transceiver newInstance(final SerialPort.Attribution attribution) {
            return new TransceiverSimple(
                    attribution.path(),
                    attribution.bandrate(),
                    attribution.flags(),
                    attribution.csize(),
                    attribution.parity(),
                    attribution.stopBits());
        }

        /**
         * selectMaxWaitingMilliSeconds limits each single select call; the overall wait is still
         * set by the limit passed to waitForReading.
         */
        public static Transceiver newInstanceBlockBySelect(final long selectMaxWaitingMilliSeconds, final String fileNameOfSerialPort, int bandrate) {
            return new TransceiverSimple(selectMaxWaitingMilliSeconds, fileNameOfSerialPort, bandrate);
        }

        public static Transceiver newInstanceBlockBySelect(long selectMaxWaitingMilliSeconds, final String fileNameOfSerialPort, int bandrate, int flags) {
            return new TransceiverSimple(selectMaxWaitingMilliSeconds, fileNameOfSerialPort, bandrate, flags);
        }

        public static Transceiver newInstanceBlockBySelect(long selectMaxWaitingMilliSeconds,
                                                           final String fileNameOfSerialPort,
                                                           int bandrate,
                                                           int flags,
                                                           SerialPortImpl.TermiosHelper.CSize csize,
                                                           SerialPortImpl.TermiosHelper.Parity parity,
                                                           SerialPortImpl.TermiosHelper.StopBits stopBits) {
            return new TransceiverSimple(selectMaxWaitingMilliSeconds,
                    fileNameOfSerialPort,
                    bandrate,
                    flags,
                    csize,
                    parity,
                    stopBits);
        }

        public static Transceiver newInstanceBlockBySelect(long selectMaxWaitingMilliSeconds,
                                                           final SerialPort.Attribution attribution) {
            return new TransceiverSimple(selectMaxWaitingMilliSeconds,
                    attribution.path(),
                    attribution.bandrate(),
                    attribution.flags(),
                    attribution.csize(),
                    attribution.parity(),
                    attribution.stopBits());
        }


        /**
         * Each constructor builds only the matching connector and installs it through
         * setDataConnector.
         */
        private static class TransceiverSimple extends Transceiver {

            public TransceiverSimple(final String fileNameOfSerialPort, int bandrate) {
                super();
                this.setDataConnector(DataConnectionAdapter.DataConnectionSerialPortSimple.newInstanceOf(fileNameOfSerialPort, bandrate));
            }

            public TransceiverSimple(final String fileNameOfSerialPort, int bandrate, int flags) {
                super();
                this.setDataConnector(DataConnectionAdapter.DataConnectionSerialPortSimple.newInstanceOf(fileNameOfSerialPort, bandrate, flags));
            }

            public TransceiverSimple(final String fileNameOfSerialPort,
                                     int bandrate,
                                     int flags,
                                     final SerialPortImpl.TermiosHelper.CSize csize,
                                     final SerialPortImpl.TermiosHelper.Parity parity,
                                     final SerialPortImpl.TermiosHelper.StopBits stopBits) {
                super();
                this.setDataConnector(DataConnectionAdapter.DataConnectionSerialPortSimple.newInstanceOf(
                        fileNameOfSerialPort,
                        bandrate,
                        flags,
                        csize,
                        parity,
                        stopBits));
            }

            public TransceiverSimple(final long selectMaxWaitingMilliSeconds,
                                     final String fileNameOfSerialPort,
                                     int bandrate) {
                super();
                this.setDataConnector(DataConnectionAdapter.DataConnectionSerialPortBlockBySelectSimple.newInstanceOf(selectMaxWaitingMilliSeconds, fileNameOfSerialPort, bandrate));
            }

            public TransceiverSimple(final long selectMaxWaitingMilliSeconds,
                                     final String fileNameOfSerialPort,
                                     int bandrate,
                                     int flags) {
                super();
                this.setDataConnector(DataConnectionAdapter.DataConnectionSerialPortBlockBySelectSimple.newInstanceOf(
                        selectMaxWaitingMilliSeconds,
                        fileNameOfSerialPort,
                        bandrate
                        , flags
                ));
            }

            public TransceiverSimple(final long selectMaxWaitingMilliSeconds,
                                     final String fileNameOfSerialPort,
                                     int bandrate,
                                     int flags,
                                     SerialPortImpl.TermiosHelper.CSize csize,
                                     SerialPortImpl.TermiosHelper.Parity parity,
                                     SerialPortImpl.TermiosHelper.StopBits stopBits) {
                super();
                this.setDataConnector(DataConnectionAdapter.DataConnectionSerialPortBlockBySelectSimple.newInstanceOf(
                        selectMaxWaitingMilliSeconds,
                        fileNameOfSerialPort,
                        bandrate,
                        flags,
                        csize,
                        parity,
                        stopBits));
            }
        }

        /**
         * Called on the dispatch looper thread with one chunk exactly as it was read, which may
         * hold part of a frame or several frames.
         */
        public interface ReceivedDataLisener {

            void onNewDataReceived(byte[] datas);
        }

        /**
         * Called on the reading thread, just before that thread closes the port and ends.
         */
        public interface ExceptionLisener {
            void onExceptionOccured(Exception exception);
        }


        /**
         * Device access used by Transceiver. startWork opens the port, the reading thread waits,
         * reads and finally closes, and callers write through transmite.
         */
        private static abstract class DataConnectionAdapter {
            protected abstract void open() throws IOException, IllegalStateException;

            protected abstract boolean isOpened();

            protected abstract void close();

            protected abstract byte[] read() throws IOException, IllegalStateException;


            protected abstract void write(byte[] buffer) throws IOException, IllegalStateException;

            /**
             * @param maxOverMiliSeconds 注意，本参数为最长时限而不是精确时间
             * @return 当存在数据无须超时等待时立刻返回，否则在超时后返回。返回前不保证发现数据
             */
            protected abstract boolean waitForReading(Thread thread, int maxOverMiliSeconds) throws InterruptedException, IllegalStateException, IOException;

            /**
             * 本实现的读取使用系统的:{@link SerialPort#selectForReading(FileDescriptor, long) }
             * 所以将阻塞
             */

            public static class DataConnectionSerialPortBlockBySelectSimple extends DataConnectionAdapter {

                private static String TAG = "Transceiver:" + DataConnectionSerialPortBlockBySelectSimple.class.getSimpleName();

                private final String parameterFileName;
                private final int parameterBandrate;
                private final int parameterFlags;
                private final SerialPortImpl.TermiosHelper.CSize parameterCsize;
                private final SerialPortImpl.TermiosHelper.Parity parameterParity;
                private final SerialPortImpl.TermiosHelper.StopBits parameterStopBits;
                /**
                 * Limit of each select call. The interrupt flag is checked only between select
                 * calls.
                 */
                private final long selectMaxWaitingMilliSeconds;

                /**
                 * Non-null exactly while the port is open; isOpened tests it, and both streams
                 * wrap it.
                 */
                private FileDescriptor mFileDescriptor;

                private FileInputStream mFileInputStream;
                private FileOutputStream mFileOutputStream;

                private DataConnectionSerialPortBlockBySelectSimple(final long selectMaxWaitingMilliSeconds,
                                                                    final String fileNameOfSerialPort,
                                                                    int bandrate,
                                                                    int flags,
                                                                    SerialPortImpl.TermiosHelper.CSize csize,
                                                                    SerialPortImpl.TermiosHelper.Parity parity,
                                                                    SerialPortImpl.TermiosHelper.StopBits stopBits) {
                    parameterFileName = fileNameOfSerialPort;
                    this.parameterBandrate = bandrate;
                    this.parameterFlags = flags;
                    this.parameterCsize = csize;
                    this.parameterParity = parity;
                    this.parameterStopBits = stopBits;
                    this.selectMaxWaitingMilliSeconds = selectMaxWaitingMilliSeconds;
                }

                public static DataConnectionSerialPortBlockBySelectSimple newInstanceOf(
                        final long selectMaxWaitingMilliSeconds,
                        final String fileNameOfSerialPort,
                        int bandrate) {
                    // Uses a fixed default flags value and leaves character size, parity and stop
                    // bits null.
                    return newInstanceOf(selectMaxWaitingMilliSeconds, fileNameOfSerialPort, bandrate, 386);
                }


                public static DataConnectionSerialPortBlockBySelectSimple newInstanceOf(
                        final long selectMaxWaitingMilliSeconds,
                        final String fileNameOfSerialPort,
                        int bandrate,
                        int flags) {
                    return newInstanceOf(selectMaxWaitingMilliSeconds, fileNameOfSerialPort, bandrate, flags, null, null, null);
                }


                public static DataConnectionSerialPortBlockBySelectSimple newInstanceOf(
                        final long selectMaxWaitingMilliSeconds,
                        final String fileNameOfSerialPort,
                        int bandrate,
                        int flags,
                        SerialPortImpl.TermiosHelper.CSize csize,
                        SerialPortImpl.TermiosHelper.Parity parity,
                        SerialPortImpl.TermiosHelper.StopBits stopBits) {
                    return new DataConnectionSerialPortBlockBySelectSimple(
                            selectMaxWaitingMilliSeconds,
                            fileNameOfSerialPort,
                            bandrate,
                            flags,
                            csize,
                            parity,
                            stopBits
                    );
                }


                /**
                 * Refuses a second open. SerialPort.open returns the descriptor that both streams
                 * then share.
                 */
                protected synchronized void open() throws IOException, IllegalStateException {
                    if (isOpened()) {
                        throw new IllegalStateException("has been opened");
                    }
                    mFileDescriptor = SerialPort.open(
                            parameterFileName,
                            parameterBandrate,
                            parameterFlags,
                            parameterCsize,
                            parameterParity,
                            parameterStopBits);
                    // Both streams share the one descriptor, so reads and writes go to the same
                    // device.
                    mFileInputStream = new FileInputStream(mFileDescriptor);
                    mFileOutputStream = new FileOutputStream(mFileDescriptor);
                    if (SenterLog.allow()) {
                        SenterLog.v(TAG, "open " + parameterFileName + " ok");
                    }
                }

                protected synchronized boolean isOpened() {
                    return mFileDescriptor != null;
                }

                /**
                 * Nulls the descriptor so that isOpened turns false and open may run again;
                 * closing a closed port does nothing.
                 */
                protected synchronized void close() {
                    if (isOpened()) {
                        SerialPort.close(mFileDescriptor);
                        mFileDescriptor = null;
                        if (SenterLog.allow()) {
                            SenterLog.v(TAG, "close " + parameterFileName + " ok");
                        }
                    }
                }

                /**
                 * Reads only as many bytes as available() reports, and returns an empty array when
                 * nothing is waiting.
                 */
                protected synchronized byte[] read() throws IOException, IllegalStateException {
                    if (!isOpened()) {
                        throw new IllegalStateException("has not been opened");
                    }

                    final int available = mFileInputStream.available();
                    if (available > 0) {
                        final byte[] result = new byte[available];
                        mFileInputStream.read(result);
                        if (SenterLog.allow()) {
                            String errorMsg = "read:  time:" + SystemClock.elapsedRealtime() + " length:" + available;
                            // The log level rises with chunk size in steps of 50 bytes: under 50
                            // verbose, 50 to 149 debug, 150 to 299 info, 300 to 499 warning, 500
                            // and over error. For example, 120 bytes gives 120 / 50 = 2, which is
                            // debug.
                            switch (available / 50) {
                                case 0:
                                    SenterLog.v(TAG, errorMsg);
                                    break;
                                case 1:
                                case 2:
                                    SenterLog.d(TAG, errorMsg);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    SenterLog.i(TAG, errorMsg);
                                    break;
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    SenterLog.w(TAG, errorMsg);
                                    break;
                                default:
                                    SenterLog.e(TAG, errorMsg);
                                    break;
                            }
                        }
                        return result;
                    } else {
                        return new byte[0];
                    }
                }

                /**
                 * Writes and flushes on the caller's thread; Transceiver.transmite lets only one
                 * caller in at a time.
                 */
                @Override
                protected void write(byte[] buffer) throws IOException, IllegalStateException {
                    if (!isOpened()) {
                        throw new IllegalStateException("has not been opened");
                    }
                    mFileOutputStream.write(buffer);
                    mFileOutputStream.flush();
                }

                /**
                 * Repeats select and then available() until data is present or the deadline
                 * passes, returning false in that case. An interrupt of the thread ends it with
                 * InterruptedException. The deadline is checked only after a select, so it can be
                 * overshot by up to one select period.
                 */
                @Override
                protected boolean waitForReading(final Thread thread, final int maxOverMiliSeconds) throws IllegalStateException, InterruptedException, IOException {
                    final long latestTime = (long) maxOverMiliSeconds + SystemClock.elapsedRealtime();

                    while (!thread.isInterrupted()) {
                        SerialPort.selectForReading(mFileDescriptor, selectMaxWaitingMilliSeconds);
                        final int availableCount = mFileInputStream.available();
                        // A negative count is treated as a closed descriptor. It ends the reading
                        // loop through the exception listener.
                        if (availableCount < 0) {
                            throw new IOException("has not been opened or has been cloased ");
                        }
                        if (availableCount > 0) {
                            return true;
                        } else {
                            if (SystemClock.elapsedRealtime() > latestTime) {
                                return false;
                            }
                        }
                    }
                    throw new InterruptedException();
                }
            }


// 不阻塞的方式的读取
            public static class DataConnectionSerialPortSimple extends DataConnectionAdapter {

                private static String TAG = "Transceiver:" + DataConnectionSerialPortSimple.class.getSimpleName();

                private final String parameterFileName;
                private final int parameterBandrate;
                private final int parameterFlags;
                private final SerialPortImpl.TermiosHelper.CSize parameterCsize;
                private final SerialPortImpl.TermiosHelper.Parity parameterParity;
                private final SerialPortImpl.TermiosHelper.StopBits parameterStopBits;

                private FileDescriptor mFileDescriptor;

                private FileInputStream mFileInputStream;
                private FileOutputStream mFileOutputStream;

                private DataConnectionSerialPortSimple(final String fileNameOfSerialPort,
                                                       int bandrate,
                                                       int flags,
                                                       SerialPortImpl.TermiosHelper.CSize csize,
                                                       SerialPortImpl.TermiosHelper.Parity parity,
                                                       SerialPortImpl.TermiosHelper.StopBits stopBits) {
                    parameterFileName = fileNameOfSerialPort;
                    this.parameterBandrate = bandrate;
                    this.parameterFlags = flags;
                    this.parameterCsize = csize;
                    this.parameterParity = parity;
                    this.parameterStopBits = stopBits;
                }

                public static DataConnectionSerialPortSimple newInstanceOf(final String fileNameOfSerialPort,
                                                                           int bandrate) {
                    // Same defaults as the select-based connector: a fixed flags value and null
                    // termios settings.
                    return newInstanceOf(fileNameOfSerialPort, bandrate, 386);
                }


                public static DataConnectionSerialPortSimple newInstanceOf(final String fileNameOfSerialPort,
                                                                           int bandrate,
                                                                           int flags) {
                    return newInstanceOf(fileNameOfSerialPort, bandrate, flags, null, null, null);
                }


                public static DataConnectionSerialPortSimple newInstanceOf(final String fileNameOfSerialPort,
                                                                           int bandrate,
                                                                           int flags,
                                                                           SerialPortImpl.TermiosHelper.CSize csize,
                                                                           SerialPortImpl.TermiosHelper.Parity parity,
                                                                           SerialPortImpl.TermiosHelper.StopBits stopBits) {
                    return new DataConnectionSerialPortSimple(
                            fileNameOfSerialPort,
                            bandrate,
                            flags,
                            csize,
                            parity,
                            stopBits
                    );
                }


                /**
                 * Opened once per startWork. The reading thread's close at exit lets a later
                 * startWork open it again.
                 */
                protected synchronized void open() throws IOException, IllegalStateException {
                    if (isOpened()) {
                        throw new IllegalStateException("has been opened");
                    }
                    mFileDescriptor = SerialPort.open(
                            parameterFileName,
                            parameterBandrate,
                            parameterFlags,
                            parameterCsize,
                            parameterParity,
                            parameterStopBits);
                    mFileInputStream = new FileInputStream(mFileDescriptor);
                    mFileOutputStream = new FileOutputStream(mFileDescriptor);
                    if (SenterLog.allow()) {
                        SenterLog.v(TAG, "open " + parameterFileName + " ok");
                    }
                }

                protected synchronized boolean isOpened() {
                    return mFileDescriptor != null;
                }

                protected synchronized void close() {
                    if (isOpened()) {
                        SerialPort.close(mFileDescriptor);
                        mFileDescriptor = null;
                        if (SenterLog.allow()) {
                            SenterLog.v(TAG, "close " + parameterFileName + " ok");
                        }
                    }
                }

                /**
                 * Same non-waiting read and size-graded logging as the select-based connector.
                 */
                protected synchronized byte[] read() throws IOException, IllegalStateException {
                    if (!isOpened()) {
                        throw new IllegalStateException("has not been opened");
                    }

                    final int available = mFileInputStream.available();
                    if (available > 0) {
                        final byte[] result = new byte[available];
                        mFileInputStream.read(result);
                        if (SenterLog.allow()) {
                            String errorMsg = "read:  time:" + SystemClock.elapsedRealtime() + " length:" + available;
                            switch (available / 50) {
                                case 0:
                                    SenterLog.v(TAG, errorMsg);
                                    break;
                                case 1:
                                case 2:
                                    SenterLog.d(TAG, errorMsg);
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                    SenterLog.i(TAG, errorMsg);
                                    break;
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                    SenterLog.w(TAG, errorMsg);
                                    break;
                                default:
                                    SenterLog.e(TAG, errorMsg);
                                    break;
                            }
                        }
                        return result;
                    } else {
                        return new byte[0];
                    }
                }

                @Override
                protected void write(byte[] buffer) throws IOException, IllegalStateException {
                    if (!isOpened()) {
                        throw new IllegalStateException("has not been opened");
                    }
                    mFileOutputStream.write(buffer);
                    mFileOutputStream.flush();
                }

                /**
                 * Polls available() every 10 ms until bytes arrive or the deadline passes,
                 * returning false then. Thread.sleep throws InterruptedException at once if the
                 * reading thread is interrupted while sleeping, and that is how stopWork ends this
                 * wait.
                 */
                @Override
                protected boolean waitForReading(final Thread thread, final int maxOverMiliSeconds) throws IllegalStateException, InterruptedException, IOException {

                    final long latestTime = (long) maxOverMiliSeconds + SystemClock.elapsedRealtime();

                    while (!thread.isInterrupted()) {
                        final int availableCount = mFileInputStream.available();
                        if (availableCount < 0) {
                            throw new IOException("has not been opened or has been cloased ");
                        }
                        if (availableCount > 0) {
                            return true;
                        } else {
                            if (SystemClock.elapsedRealtime() > latestTime) {
                                return false;
                            }
                            Thread.sleep(10);
                        }
                    }
                    throw new InterruptedException();
                }
            }
        }

    }

    // An inner class, so it reads the commander's pickerManager and mOnUndispatchedResponse
    // directly. Its buffer and lists are not synchronized. Its byte input comes through the
    // listener set in init, which the transceiver calls on its single dispatch looper thread.
    private class _ResponseDispatcher {
        /**
         * Single worker, so onNewResponse calls run one at a time in dispatch order; each init
         * replaces it.
         */
        ExecutorService executorsDispatchThread;
        /**
         * Filled by attach and emptied by init.
         */
        final HashMap<ResponseTypeL, ExecutorAbstract<ResponseTypeL, BaseResponseL, ?, ?>> resTypes2Executor = new HashMap<ResponseTypeL, ExecutorAbstract<ResponseTypeL, BaseResponseL, ?, ?>>();

        /**
         * Bytes received and not yet removed by the picker; it is handed to pick by reference.
         */
        final ArrayList<Byte> buffer = new ArrayList<Byte>();
        /**
         * Reused for every chunk and cleared before each pick.
         */
        final ArrayList<BaseResponseL> outArrayList = new ArrayList<BaseResponseL>();

        /**
         * Refuses to run while the previous executor service still accepts work, and replaces one
         * that was shut down. Clearing resTypes2Executor here drops any registrations made before
         * this call.
         */
        public void init() {
            if (executorsDispatchThread != null) {
                if (!executorsDispatchThread.isShutdown()) {
                    throw new IllegalStateException("分发器当前仍在工作");
                }
            }
            // A new executor on each init, because an ExecutorService cannot be restarted once
            // shut down.
            executorsDispatchThread = Executors.newSingleThreadExecutor();
            buffer.clear();
            outArrayList.clear();
            resTypes2Executor.clear();

        }

        /**
         * shutdown lets onNewResponse calls that are already queued finish but rejects new ones.
         * The routing table and buffer are kept until the next init.
         */
        public void uninit() {
            final ExecutorService executorsDispatchThreadLocal = executorsDispatchThread;
            if (executorsDispatchThreadLocal != null) {
                if (!executorsDispatchThreadLocal.isShutdown()) {
                    executorsDispatchThreadLocal.shutdown();
                }
            }
        }

        /**
         * A later attach for the same type replaces the earlier executor; only init removes
         * entries.
         */
        public void attach(final ExecutorAbstract<ResponseTypeL, BaseResponseL, ?, ?> executor, final ResponseTypeL... responseTypes) {
            for (ResponseTypeL typeLt : responseTypes) {
                resTypes2Executor.put(typeLt, executor);
            }
        }

        /**
         * A frame whose type has a registered executor, while the service is live, is queued for
         * onNewResponse. Otherwise the unhandled processor, if set, gets it on this thread, and
         * without one it is dropped.
         */
        public void dispatch(final BaseResponseL response) {
            ResponseTypeL responseTypes = response.getResponseType();
            final ExecutorAbstract e = resTypes2Executor.get(responseTypes);

            final ExecutorService executorsDispatchThreadLocal = executorsDispatchThread;
            if (e != null &&
                    executorsDispatchThreadLocal != null &&
                    !executorsDispatchThreadLocal.isShutdown()) {
                // Queued rather than called directly, so a slow executor does not hold up reading
                // and picking on the dispatch looper.
                executorsDispatchThreadLocal.execute(new Runnable() {
                    @Override
                    public void run() {
                        e.onNewResponse(response);
                    }
                });
            } else {
                if (mOnUndispatchedResponse != null) {
                    mOnUndispatchedResponse.onUnhandledResponse(response);
                }
            }
        }

        /**
         * Appends the chunk, then runs the picker over the whole buffer and dispatches what it
         * produces, in order. Without a picker the bytes only pile up.
         */
        public void onNewBytesReceived(byte[] bytes) {

            for (int i = 0; i < bytes.length; i++) {
                buffer.add(bytes[i]);
            }

            // Cleared first so that frames dispatched for the previous chunk are not dispatched
            // again.
            outArrayList.clear();
            if (pickerManager != null) {
                pickerManager.pick(buffer, outArrayList);
                for (BaseResponseL fora :
                        outArrayList) {
                    dispatch(fora);
                }
            }
        }
    }

}
