/*
 * Keeps enum-valued settings on disk so they survive restarts, behind the ConfigurationAsEnum
 * contract of reading, writing and refreshing one enum choice. The GPS-mode variant writes each
 * value as a short into a numbered 4-byte slot of a block file, through the Recorder class, which
 * caches every slot in a synchronized map. ConservationMode writes each choice by its enum name
 * into a properties file, using MyOrderProperties so the file keeps key order and a comment line
 * per key. Recorder loads its cache when the class first initializes and reloads it after every
 * write.
 */
package com.ralvivan.platform;

import android.text.TextUtils;

import com.ralvivan.support.util.DeviceRoot;
import com.ralvivan.support.util.SimpleCommander.BytesTools;
import com.ralvivan.support.util.SenterLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class PermanentConfiguration {
    private static final String TAG = "PermanentConfiguration";
    /**
     * One instance is shared by every ConservationMode. Each save first takes in the file's keys,
     * then rewrites all keys collected so far into the same file.
     */
    private static MyOrderProperties orderProperties = new MyOrderProperties();

    /**
     * A Properties table that also records the order keys were added in, plus a comment per key,
     * so orderStore can write keys in that order instead of hash order.
     */
    static class MyOrderProperties extends Properties {
        private static final long serialVersionUID = 1L;
        private static final char[] hexDigit = {'0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        /**
         * Key order and per-key comment; orderStore writes only the keys found here, so a key set
         * through setProperty alone is never saved.
         */
        private LinkedHashMap<String, String> commentMap = new LinkedHashMap<String, String>();

        public MyOrderProperties() {
        }

        /**
         * super(properties) installs the given table as defaults, so getProperty still finds these
         * keys although the table itself holds none of them.
         */
        public MyOrderProperties(Properties properties) {
            super(properties);
            Iterator<Object> iterator = properties.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                // A null comment makes orderStore write the key with no comment line above it.
                commentMap.put(key, null);
            }
        }

        /**
         * 添加指定key的注释
         *
         * @param key
         * @param comment
         * @return 是否注释成功
         */
        public boolean addComment(String key, String comment) {
            // containsKey checks only this table, not the defaults, so keys that came from the
            // copy constructor cannot get a comment here.
            if (containsKey(key)) {
                commentMap.put(key, comment);
                return true;
            } else
                return false;
        }

        /**
         * 设置键值对，没有该key并且添加该对该
         *
         * @param key
         * @param val
         * @param comment
         *            注释
         */
        public void setP(String key, Object val, String comment) {
            // The comment map is updated first; re-putting an existing key keeps its place in the
            // LinkedHashMap, so a replaced value is written where the key was first added.
            commentMap.put(key, comment);
            setProperty(key, val.toString());
        }

        /**
         * 按照添加顺序输出键值对配置文件
         *
         * @param writer
         * @param comment
         * @throws IOException
         */
        public void orderStore(Writer writer, String comment) throws IOException {
            BufferedWriter awriter;
            // Reuses the writer when it is already buffered, so no second buffer sits in between.
            awriter = (writer instanceof BufferedWriter) ? (BufferedWriter) writer
                    : new BufferedWriter(writer);
            // A non-null empty comment still writes one lone "#" line, because writeComments
            // always writes "#" and a newline.
            if (comment != null) {
                writeComments(awriter, comment);
            }
            // The timestamp line goes out on every store, so the file changes even when no value
            // did.
            awriter.write("#" + new Date().toString());
            awriter.newLine();
            awriter.newLine();
            synchronized (this) {
                // Holds the table's lock for the whole walk, since Properties methods synchronize
                // on the same object and a concurrent setP would change commentMap during
                // iteration.
                Iterator<String> iterator = commentMap.keySet().iterator();
                while (iterator.hasNext()) {
                    String key = iterator.next();

                    String val = getProperty(key);
                    String comm = commentMap.get(key);
                    // Keys get their spaces escaped because a bare space would end the key when
                    // read back; for example "a b" becomes "a\ b".
                    key = saveConvert(key, true, false);
                    /**
                     * No need to escape embedded and trailing spaces for value,
                     * hence pass false to flag.
                     */
                    val = saveConvert(val, false, false);

                    // A null or empty comment writes nothing above the pair; setP from saveOrder
                    // passes " ", which writes a "# " line.
                    if (comm != null) {
                        if (!"".equals(comm)) {
                            writeComments(awriter, comm);
                        }
                    }
                    awriter.write(key + "=" + val);
                    awriter.newLine();
                    awriter.newLine();
                }
            }
            awriter.flush();
        }

        /**
         * Escapes a key or value so Properties.load reads it back unchanged: control characters
         * become \t, \n, \r, \f, the separators = : # ! get a backslash, and a backslash is
         * doubled.
         */
        private String saveConvert(String theString, boolean escapeSpace,
                                   boolean escapeUnicode) {
            int len = theString.length();
            // Doubling covers the worst case of every character escaped; if len*2 overflows to a
            // negative number, the capacity is clamped to Integer.MAX_VALUE.
            int bufLen = len * 2;
            if (bufLen < 0) {
                bufLen = Integer.MAX_VALUE;
            }
            StringBuffer outBuffer = new StringBuffer(bufLen);

            for (int x = 0; x < len; x++) {
                char aChar = theString.charAt(x);
                // Handle common case first, selecting largest block that
                // avoids the specials below
                if ((aChar > 61) && (aChar < 127)) {
                    // Characters 62 to 126 need no escape apart from the backslash, so they skip
                    // the switch; '=' is 61 and so falls into the switch.
                    if (aChar == '\\') {
                        outBuffer.append('\\');
                        outBuffer.append('\\');
                        continue;
                    }
                    outBuffer.append(aChar);
                    continue;
                }
                switch (aChar) {
                    case ' ':
                        // A leading space is always escaped, even in values, or load would trim
                        // it; for example " x" as a value becomes "\ x".
                        if (x == 0 || escapeSpace)
                            outBuffer.append('\\');
                        outBuffer.append(' ');
                        break;
                    case '\t':
                        outBuffer.append('\\');
                        outBuffer.append('t');
                        break;
                    case '\n':
                        outBuffer.append('\\');
                        outBuffer.append('n');
                        break;
                    case '\r':
                        outBuffer.append('\\');
                        outBuffer.append('r');
                        break;
                    case '\f':
                        outBuffer.append('\\');
                        outBuffer.append('f');
                        break;
                    // These four characters mean separator or comment start to load, so each is
                    // written with a backslash before it.
                    case '=': // Fall through
                    case ':': // Fall through
                    case '#': // Fall through
                    case '!':
                        outBuffer.append('\\');
                        outBuffer.append(aChar);
                        break;
                    default:
                        // Every call here passes escapeUnicode false, so non-ASCII characters are
                        // written as they are.
                        if (((aChar < 0x0020) || (aChar > 0x007e))
                                & escapeUnicode) {
                            outBuffer.append('\\');
                            outBuffer.append('u');
                            outBuffer.append(toHex((aChar >> 12) & 0xF));
                            outBuffer.append(toHex((aChar >> 8) & 0xF));
                            outBuffer.append(toHex((aChar >> 4) & 0xF));
                            outBuffer.append(toHex(aChar & 0xF));
                        } else {
                            outBuffer.append(aChar);
                        }
                }
            }
            return outBuffer.toString();
        }

        /*
         * 写文件注释
         */
        private static void writeComments(BufferedWriter bw, String comments)
                throws IOException {
            bw.write("#");
            int len = comments.length();
            int current = 0;
            int last = 0;
            char[] uu = new char[6];
            uu[0] = '\\';
            uu[1] = 'u';
            while (current < len) {
                char c = comments.charAt(current);
                // Plain runs are held back and written in one substring when a special character
                // or the end is reached, tracked by last.
                if (c > '\u00ff' || c == '\n' || c == '\r') {
                    if (last != current)
                        bw.write(comments.substring(last, current));
                    if (c > '\u00ff') {
                        uu[2] = toHex((c >> 12) & 0xf);
                        uu[3] = toHex((c >> 8) & 0xf);
                        uu[4] = toHex((c >> 4) & 0xf);
                        uu[5] = toHex(c & 0xf);
                        bw.write(new String(uu));
                    } else {
                        bw.newLine();
                        // A CR followed by LF counts as one line break, so "a\r\nb" gives two
                        // lines and not three.
                        if (c == '\r' && current != len - 1
                                && comments.charAt(current + 1) == '\n') {
                            current++;
                        }
                        // A line that already starts with # or ! keeps that mark; otherwise "#" is
                        // added, so "a\nb" becomes "#a", then "#b".
                        if (current == len - 1
                                || (comments.charAt(current + 1) != '#' && comments
                                .charAt(current + 1) != '!'))
                            bw.write("#");
                    }
                    // The next plain run starts after the character just handled, or after the LF
                    // of a CR LF pair.
                    last = current + 1;
                }
                current++;
            }
            // Flushes the tail after the last special character; with no special characters this
            // writes the whole comment.
            if (last != current)
                bw.write(comments.substring(last, current));
            bw.newLine();
        }

        /**
         * Masks to the low four bits so any int gives an index of 0 to 15.
         */
        private static char toHex(int nibble) {
            return hexDigit[(nibble & 0xF)];
        }

    }

    /**
     * @see java.lang.Enum
     */
    abstract static public class ConfigurationAsEnum<T extends Enum<T>
            & PermanentConfiguration.ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue> {
        /**
         * @param configId          : note: null for just one piece of Configuration
         * @param defaultModel
         * @param candidates        : note: empty for just one piece of Configuration
         */
        public final static <T extends Enum<T>
                & EnumElementHasUniqueConfigurationValue> ConfigurationAsEnum<T> newInstanceOfWithGpsMode(
                Integer configId, T defaultModel, T... candidates) {
            // Stores the value in a numbered binary slot through Recorder; configId picks the slot
            // and must be 0 to 255 when a value is written.
            return new PermanentConfiguration.ConfigurationAsEnumWithGpsMode<T>(
                    configId, defaultModel, candidates);
        }

        public final static <T extends Enum<T>
                & EnumElementHasUniqueConfigurationValue> ConfigurationAsEnum<T> newConservationMode(
                Integer configId, T defaultModel, T... candidates) {
            // Stores the value by enum name in the ordered properties file, under configId as a
            // decimal key.
            return new PermanentConfiguration.ConservationMode<T>(configId, defaultModel,
                    candidates);
        }

        public final static <T extends Enum<T>
                & EnumElementHasUniqueConfigurationValue> ConfigurationAsEnum<T> newInstanceOfData2(
                Integer configId, T defaultModel, T... candidates) {
            // Returns the variant kept in PermanentConfigurationData2.
            return new PermanentConfigurationData2.ConfigurationAsEnumData2<T>(
                    configId, defaultModel, candidates);
        }

        /**
         * Returns the stored choice, or the default when nothing is stored or there is no config
         * id.
         */
        abstract public T model();

        /**
         * Writes a new choice; the variants here throw UnsupportedOperationException when
         * modelRevisable() is false.
         */
        abstract public void model(T value) throws IOException;

        /**
         * True only when a config id was given; a configuration with no id is fixed to its
         * default.
         */
        abstract public boolean modelRevisable();

        /**
         * Reloads the cached values from storage.
         */
        abstract public void refresh();

        /**
         * @see java.lang.Enum
         */
        public interface EnumElementHasUniqueConfigurationValue {
            /**
             * The int under which an element is stored; it must differ between the candidates of
             * one configuration.
             */
            int uniqueConfigurationValue();

        }
    }

    /**
     * Keeps the choice as a short in Recorder's slot file, mapping each stored short back to its
     * candidate through itemsHashMap.
     */
    private static final class ConfigurationAsEnumWithGpsMode<T extends Enum<T>
            & ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue> extends
            ConfigurationAsEnum<T> {
        /**
         * Candidate membership, checked before any write so only declared elements reach the file.
         */
        private final HashSet<T> itemsSet = new HashSet<T>();
        /**
         * Reverse lookup from stored value to element; it also rejects two candidates with the
         * same value.
         */
        private final HashMap<Integer, T> itemsHashMap = new HashMap<Integer, T>();
        private final Integer id;
        private final T defaultValue;
        private final T[] candidateValues;

        private ConfigurationAsEnumWithGpsMode(Integer configId,
                                               T defaultModel, T... candidates) {
            super();
            // Either no id and no candidates, a fixed default, or an id with at least one
            // candidate; a null candidates array is rejected outright.
            if (candidates == null)
                throw new IllegalArgumentException();
            else if (configId == null && candidates.length > 0)
                throw new IllegalArgumentException();
            else if (configId != null && 0 == candidates.length)
                throw new IllegalArgumentException();

            this.id = configId;
            this.defaultValue = defaultModel;

            // 拷贝候选item，并检验一些规则
            {
                // The caller's array is cloned, so changing it later does not change the candidate
                // list.
                this.candidateValues = candidates.clone();
                for (int i = 0; i < candidates.length; i++) {
                    T t = candidates[i];
                    if (t == null)
                        throw new IllegalArgumentException();
                    if (itemsSet.contains(t))
                        throw new IllegalArgumentException();
                    final int uniqueConfigurationValue = t
                            .uniqueConfigurationValue();
                    if (itemsHashMap.containsKey(uniqueConfigurationValue))
                        throw new IllegalArgumentException();
                    else {
                        // Bits 15 to 31 must be all zero or all one, which means the value fits a
                        // signed short and survives the cast in setConfiguration; for example -1
                        // and 32767 pass, while 40000 gives 1 after the shift and is rejected.
                        if (!(((uniqueConfigurationValue >> 15) & 0x1ffff) == 0 || ((uniqueConfigurationValue >> 15) & 0x1ffff) == 0x1ffff)) {
                            throw new IllegalArgumentException();
                        }
                    }
                    // 添加
                    itemsSet.add(t);
                    itemsHashMap.put(uniqueConfigurationValue, candidates[i]);
                }
            }
        }

        /**
         * Reads the cached value in Recorder, not the file; the cache is as fresh as the last
         * refresh or setConfig.
         */
        public final T model() {
            if (id == null) {
                if (SenterLog.allow())
                    SenterLog.v(
                            TAG,
                            " get: getConfigId()==null,so return "
                                    + defaultValue);
                return defaultValue;
            }
            // With no id, getConfiguration is never reached, so a configuration with no candidates
            // never looks up Recorder.
            T T = getConfiguration(id);
            if (T == null) {
                if (SenterLog.allow())
                    SenterLog.v(TAG, " get: getConfiguration==null:"
                            + defaultValue);
                return defaultValue;
            } else {
                if (SenterLog.allow())
                    SenterLog.v(TAG, " get: getConfiguration:" + T);
                return T;
            }
        }

        /**
         * A write goes to the file and then reloads the whole cache, so the next model() call sees
         * it.
         */
        public final void model(T value) throws IOException {

            if (value == null)
                throw new IllegalArgumentException();
            // The null check runs before the revisable check, so a null argument throws
            // IllegalArgumentException even when the configuration cannot be changed.
            if (modelRevisable() == false) {
                throw new UnsupportedOperationException();
            }
            setConfiguration(id, value);
            if (SenterLog.allow())
                SenterLog.v(TAG, value.getClass().getSimpleName() + " set:"
                        + value);

        }

        public final boolean modelRevisable() {
            return id != null;
        }

        public final void refresh() {
            Recorder.RefreshAllFunctionConfiguration();
        }

        /**
         * Returns null when the slot holds no valid record and throws when the slot holds a value
         * that none of the candidates has.
         */
        private T getConfiguration(int configurationId) {
            Short value = Recorder.getConfig(configurationId);
            if (value == null)
                return null;
            else {
                // Unboxing the short and widening it keeps the sign, so a stored -1 looks up the
                // key -1, as the range check in the constructor requires.
                final T T = this.itemsHashMap.get((int) value);
                if (T == null)
                    throw new IllegalStateException("unkown configuration");
                return T;
            }
        }

        /**
         * Only members of itemsSet can be written, so an element of the right enum type that was
         * not listed as a candidate is refused.
         */
        private void setConfiguration(int configurationId, T configuration)
                throws IOException {

            if (configuration == null)
                throw new IllegalArgumentException();
            else if (!itemsSet.contains(configuration))
                throw new IllegalArgumentException();
            else {
                // The narrowing cast loses nothing, because the constructor only accepted values
                // within short range.
                Recorder.setConfig(configurationId, (short) configuration
                        .uniqueConfigurationValue());
            }
        }
    }

    /**
     * Keeps the choice as the enum's toString() in the ordered properties file, keyed by the id in
     * decimal, and reads the file again on every model() call.
     */
    private static final class ConservationMode<T extends Enum<T>
            & ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue> extends
            ConfigurationAsEnum<T> {

        private final HashSet<T> itemsSet = new HashSet<T>();
        private final HashMap<Integer, T> itemsHashMap = new HashMap<Integer, T>();
        private final Integer id;
        private final T defaultValue;
        private final T[] candidateValues;

        /**
         * Same argument rules as the GPS-mode variant, but stored values are not limited to short
         * range because this variant stores names, not numbers.
         */
        private ConservationMode(Integer configId, T defaultModel,
                                 T... candidates) {
            super();
            if (candidates == null)
                throw new IllegalArgumentException();
            else if (configId == null && candidates.length > 0)
                throw new IllegalArgumentException();
            else if (configId != null && 0 == candidates.length)
                throw new IllegalArgumentException();

            this.id = configId;
            this.defaultValue = defaultModel;
            {
                this.candidateValues = candidates.clone();
                for (int i = 0; i < candidates.length; i++) {
                    T t = candidates[i];
                    if (t == null)
                        throw new IllegalArgumentException();
                    if (itemsSet.contains(t))
                        throw new IllegalArgumentException();
                    final int uniqueConfigurationValue = t
                            .uniqueConfigurationValue();
                    if (itemsHashMap.containsKey(uniqueConfigurationValue))
                        throw new IllegalArgumentException();
                    itemsSet.add(t);
                    // Stored values are recorded here, but reads match by name through itemsSet
                    // instead.
                    itemsHashMap.put(t.uniqueConfigurationValue(),
                            candidates[i]);
                }
            }
        }

        public final T model() {
            if (id == null) {
                if (SenterLog.allow())
                    SenterLog.v(
                            TAG,
                            " get: getConfigId()==null,so return "
                                    + defaultValue);
                return defaultValue;
            }
            T T = getConfiguration(id);
            if (T == null) {
                if (SenterLog.allow())
                    SenterLog.v(TAG, " get: getConfiguration==null:"
                            + defaultValue);
                return defaultValue;
            } else {
                if (SenterLog.allow())
                    SenterLog.v(TAG, " get: getConfiguration:" + T);
                return T;
            }
        }

        public final void model(T value) throws IOException {
            if (value == null)
                throw new IllegalArgumentException();
            if (modelRevisable() == false) {
                throw new UnsupportedOperationException();
            }
            // Writes to the ordered properties file under the id as a decimal string, where
            // model() reads it back.
            saveOrder(id + "", value);
            if (SenterLog.allow())
                SenterLog.v(TAG, value.getClass().getSimpleName() + " set:"
                        + value);
        }

        public final boolean modelRevisable() {
            return id != null;
        }

        /**
         * Reloads Recorder's slot cache; this variant's own reads go to the properties file each
         * time in any case.
         */
        public final void refresh() {
            Recorder.RefreshAllFunctionConfiguration();
        }

        /**
         * Path of the properties file shared by every ConservationMode instance, built with
         * DeviceRoot.path.
         */
        private static final String ORDER_FILE = DeviceRoot.path("/data2/senter/private/sdk/platform/manufacture/hardware_configuration/atest.txt");

        /**
         * Each call reads and parses the whole file; if the file is missing or unreadable,
         * loadOrder returns an empty table and this returns null, so model() falls back to the
         * default.
         */
        private T getConfiguration(int configurationId) {
            // Read back from the properties file that saveOrder writes, by the enum's name.
            String value = loadOrder(new Properties()).getProperty(configurationId + "");
            if (value == null)
                return null;
            // Matches on toString(), the same text saveOrder wrote through val.toString(); a
            // stored name that no candidate has throws.
            for (T t : itemsSet) {
                if (t.toString().equals(value))
                    return t;
            }
            throw new IllegalStateException("unkown configuration");
        }

        /**
         * Fills the given table from the file and returns it; read errors are only logged, so
         * whatever was loaded before the error is kept.
         */
        private static Properties loadOrder(Properties properties) {
            try {
                FileReader reader = new FileReader(ORDER_FILE);
                try {
                    properties.load(reader);
                } finally {
                    reader.close();
                }
            } catch (IOException e) {
                if (SenterLog.allow())
                    SenterLog.v(TAG, "no " + ORDER_FILE);
            }
            return properties;
        }

        /**
         * Makes the file if it is absent, pulls its current pairs into the shared orderProperties,
         * then truncates the file and rewrites every pair with this one set.
         */
        private void saveOrder(String key, Object val) {
            File file = new File(ORDER_FILE);
            // An empty file makes the load a no-op instead of a logged miss; if creation fails,
            // the FileOutputStream below can still create the file.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Takes in every key that the file holds, in its order, before the file is truncated
            // and rewritten with this key added or replaced.
            loadOrder(new Properties() {
                @Override
                public synchronized Object put(Object k, Object v) {
                    orderProperties.setP((String) k, v, " ");
                    return null;
                }
            });
            // Opening for output truncates the file, so the load above must come first or the
            // existing pairs would be lost.
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);  // 覆盖
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return;
            }
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(out);
            // The pair is set after the load, so this value replaces whatever the file held for
            // the key.
            orderProperties.setP(key, val, " ");  // 保持输入顺序
            try {
                orderProperties.orderStore(outputStreamWriter, "");  // 按照输入顺序输入文件
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    outputStreamWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads and writes numbered 4-byte configuration records in a binary file at a fixed offset,
     * and caches them by function number in FunctionConfig under the class lock.
     */
    private static class Recorder {
        /**
         * Byte position of the header: the 16-byte label, then a 4-byte version, then the records.
         */
        private static final int persistLabelOffset = 0x200;
        private static final byte[] label = new byte[]{0x00, 0x01, 0x02,
                0x03, 0x04, 0x05, 0x06, 0x07, 0x07, 0x06, 0x05, 0x04, 0x03,
                0x02, 0x01, 0x00};
        /**
         * Cache of valid slots only, from function number to stored short; a missing key means no
         * valid record.
         */
        private final static Map<Integer, Short> FunctionConfig = new HashMap<Integer, Short>();

        static {
            // The first use of Recorder reads the file, so getConfig has data before any write.
            RefreshAllFunctionConfiguration();
        }

        synchronized public static Short getConfig(int function) {
            return FunctionConfig.get(function);
        }

        /**
         * Write then reload, both under the class lock, so readers never see the cache between the
         * two steps.
         */
        synchronized public static void setConfig(int function, Short config)
                throws IOException {
            SetFunctionConfiguration(function, config);
            RefreshAllFunctionConfiguration();
        }

        /**
         * Writes one record at slot function, first setting up the header when the label is not
         * found at the offset.
         */
        private static void SetFunctionConfiguration(int function, Short config)
                throws IOException {
            // Only 256 slots exist, matching the single byte that records the function in each
            // record.
            if (function < 0 || function > 255)
                throw new IllegalArgumentException();
            RandomAccessFile file = new RandomAccessFile(GpsModeTest.FILE_PATH, "rw");
            try {
                file.seek(persistLabelOffset);
                byte[] tmp = new byte[label.length];
                int readCount;
                // A file shorter than offset plus label length cannot hold a header, and the write
                // is refused.
                if ((readCount = file.read(tmp)) != tmp.length)
                    throw new UnsupportedOperationException();
                // A label mismatch rewrites the label and version 1 and zeroes the bytes after
                // them up to position 1024, which clears every old record in that range.
                if (!Arrays.equals(tmp, label)) {
                    file.seek(persistLabelOffset);
                    file.write(label);
                    // 版本号
                    file.write(BytesTools.bytesOfLongAsH2L(1L, 4));

                    // After the label and version the pointer is at 512 + 16 + 4 = 532, so 492
                    // zero bytes are written.
                    tmp = new byte[(int) (1024 - file.getFilePointer())];
                    file.write(tmp);
                }

                file.seek(persistLabelOffset + label.length);
                byte[] version = new byte[4];
                readCount = file.read(version);
                if (version.length != readCount)
                    throw new UnsupportedOperationException();
                else if (BytesTools.intOfAsH2L(version) != 1)
                    throw new UnsupportedOperationException();

                // 计算合法地址
                // 顺序存储，index值与function值相同
                file.seek(persistLabelOffset + label.length + 4 + function * 4);
                // Slot address is 532 + 4 * function; for example function 3 writes at byte 544.
                byte[] bs = new byte[4];
                // A null config leaves all four bytes zero; the checksum of three zero bytes is
                // 0xFF, so such a slot fails the check and reads back as absent.
                if (config != null) {
                    bs[0] = (byte) function;
                    bs[1] = (byte) (config >> 8);
                    bs[2] = (byte) (config.shortValue());
                    bs[3] = checkSum(bs[0], bs[1], bs[2]);
                }
                file.write(bs);
            } finally {
                file.close();
            }
        }

        /**
         * Replaces the whole cache, so slots cleared in the file also drop out of the map.
         */
        synchronized public static void RefreshAllFunctionConfiguration() {
            FunctionConfig.clear();
            FunctionConfig.putAll(GetAllFunctionConfiguration());
        }

        private static HashMap<Integer, Short> GetAllFunctionConfiguration() {
            HashMap<Integer, Short> result = new HashMap<Integer, Short>();
            // Reads back what SetFunctionConfiguration writes: behind the label and version 1,
            // slot n holds function n's record when its first byte and checksum agree.
            RandomAccessFile file = null;
            try {
                file = new RandomAccessFile(GpsModeTest.FILE_PATH, "r");
                file.seek(persistLabelOffset);
                byte[] head = new byte[label.length + 4];
                // A short read, a wrong label or a version other than 1 gives an empty map, and
                // every configuration then reports its default.
                if (file.read(head) != head.length
                        || !Arrays.equals(Arrays.copyOf(head, label.length), label)
                        || BytesTools.intOfAsH2L(Arrays.copyOfRange(head, label.length, head.length)) != 1) {
                    return result;
                }
                byte[] bs = new byte[4];
                // Reads records in order until slot 255 or until the file ends, so a file that
                // stops partway through leaves the remaining slots absent.
                for (int slot = 0; slot <= 255 && file.read(bs) == bs.length; slot++) {
                    // The first byte must name the slot it sits in and the fourth byte must match
                    // the checksum, or the slot is skipped.
                    if (function(bs[0]) == slot && bs[3] == checkSum(bs[0], bs[1], bs[2])) {
                        result.put(slot, configIntAsH2L(bs[1], bs[2]));
                    }
                }
            } catch (IOException e) {
                if (SenterLog.allow())
                    SenterLog.w(TAG, "no configuration read: " + e);
            } finally {
                if (file != null) {
                    try {
                        file.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            return result;
        }

        /**
         * Adds the function byte, the high byte shifted left 2 and the low byte shifted left 4,
         * keeps the low 8 bits and inverts them; for example 3, 0x01, 0x02 gives 3 + 4 + 32 = 39 =
         * 0x27, stored as 0xD8.
         */
        protected static byte checkSum(byte a, byte configH, byte configL) {
            return (byte) (~(((a & 0xff) + ((configH & 0xff) << 2) + ((configL & 0xff) << 4)) & 0xff));
        }

        /**
         * Joins two bytes, high then low, into a short; 0x01 and 0x02 give 0x0102 = 258, and 0xFF,
         * 0xFF give -1.
         */
        protected static short configIntAsH2L(byte a2, byte a1) {
            return (short) (((char) (a2 & 0xff) << 8) + (char) (a1 & 0xff));
        }

        /**
         * Reads the byte as unsigned, so a stored 0xC8 compares equal to slot 200 rather than to
         * -56.
         */
        protected static int function(byte function) {
            return function & 0xff;
        }

        /**
         * Holds the path of the record file and an older text format that stored one "key:value;"
         * pair in it.
         */
        private final static class GpsModeTest {
            /**
             * Most characters the text reader takes in one read.
             */
            private static int MAX_SIZE = 1024;  // 文件内容最大长度
            /**
             * Block file that both the slot records and the text format use.
             */
            private static String FILE_PATH = DeviceRoot.path("/dev/block/platform/7824900.sdhci/by-name/property");
            @Deprecated
            private static String KEY = "gps_mode";
            @Deprecated
            private static String KEY_MID = ":";  // key与value之间的分隔符
            @Deprecated
            private static String KEY_END = ";";  // 每个"key:val"之间的分隔符(目前适配一个key:val)
            /**
             * 把模式值进行持久性保存
             *
             * @param mode
             */
            @Deprecated
            public static void persistForEever(int mode) {
                // For example mode 1 gives "gps_mode:1;".
                String content = KEY + KEY_MID + mode + KEY_END;
                if (SenterLog.allow()) {
                    SenterLog.d(TAG, "writeFile filePath:" + FILE_PATH + "," + "content:" + content);
                }
                FileWriter fileWriter = null;
                try {
                    // FileWriter truncates and writes from position 0, so this text replaces
                    // whatever the file began with.
                    fileWriter = new FileWriter(FILE_PATH);
                    fileWriter.write(content);
                    fileWriter.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fileWriter != null) {
                        try {
                            fileWriter.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }

            /**
             * 从持久文件中取出模式值
             *
             * @return
             */
            @Deprecated
            public static Integer recoveryFromPersistForever() {
                String content = "";
                FileReader mFileReader = null;
                try {
                    mFileReader = new FileReader(FILE_PATH);
                    BufferedReader bufferedReader = new BufferedReader(mFileReader);
                    // One read of up to 1024 characters; unfilled entries stay '\0' and end up in
                    // content.
                    char[] data = new char[MAX_SIZE];
                    try {
                        bufferedReader.read(data);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // If the file cannot be opened, content stays "" and the parse below returns
                    // null.
                    content = new String(data);
                    if (SenterLog.allow()) {
                        SenterLog.d(TAG, "file content:" + content);
                    }
                    try {
                        bufferedReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        mFileReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                // gps_mode:1;
                String keyCell = content.split(KEY_END)[0];
                // Only the text before the first ";" is parsed; "gps_mode:1;" gives the cell
                // "gps_mode:1".
                if (TextUtils.isEmpty(keyCell)) {
                    return null;
                }
                // Content with no ":" gives no value and null.
                if (content.split(KEY_MID).length < 2) {
                    return null;
                }
                // Takes the text after the first ":" and ignores the key name; "gps_mode:1" gives
                // "1", which parses to 1, and text that is not a number gives null.
                String value = keyCell.split(KEY_MID)[1];
                try {
                    int mode = Integer.parseInt(value);
                    if (SenterLog.allow()) {
                        SenterLog.e(TAG, "gps_mode:" + mode);
                    }
                    return mode;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }
    }
}
