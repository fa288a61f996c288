/*
 * Tests how ConfigurationAsEnum stores enum settings on the fake device. GPS-mode settings are
 * kept as 4-byte records on a block partition. Conservation-mode and data2 settings are kept as
 * key=Name lines in a text data file. Each test writes values through model(value) and reads them
 * back. It then opens the storage directly, either to check what was written or to damage it and
 * see how a reload behaves.
 */
package com.ralvivan.platform;

import com.ralvivan.platform.PermanentConfiguration.ConfigurationAsEnum;
import com.ralvivan.stubs.platform.FakeDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.RandomAccessFile;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PermanentConfigurationTest {

    /**
     * Test enum whose stored value is the number from uniqueConfigurationValue, 1 for A and 2 for
     * B, not its ordinal.
     */
    enum Mode implements ConfigurationAsEnum.EnumElementHasUniqueConfigurationValue {
        A(1), B(2);
        final int value;

        Mode(int value) {
            this.value = value;
        }

        @Override
        public int uniqueConfigurationValue() {
            return value;
        }
    }

    /**
     * Partition file on the fake device that holds the GPS-mode records.
     */
    private static final String PARTITION = "/dev/block/platform/7824900.sdhci/by-name/property";

    @Test
    public void gpsModeRecordsLiveOnThePartitionAndABrokenOneReadsAsUnset() throws Exception {
        final FakeDevice device = FakeDevice.get();
        final ConfigurationAsEnum<Mode> three = ConfigurationAsEnum.newInstanceOfWithGpsMode(3, Mode.A, Mode.A, Mode.B);
        final ConfigurationAsEnum<Mode> four = ConfigurationAsEnum.newInstanceOfWithGpsMode(4, Mode.B, Mode.A, Mode.B);
        // Before any write, key 3 reads as A.
        assertEquals(Mode.A, three.model());
        three.model(Mode.B);
        four.model(Mode.A);
        assertEquals(Mode.B, three.model());
        assertEquals(Mode.A, four.model());
        try (RandomAccessFile partition = new RandomAccessFile(device.file(PARTITION), "rw")) {
            final byte[] record = new byte[4];
            // Each key's record is 4 bytes at 0x214 + key * 4, so key 3 starts at 0x220. After the
            // write it holds the key 3, a 0, the value 2 of Mode.B and a final byte.
            partition.seek(0x214 + 3 * 4);
            partition.readFully(record);
            assertArrayEquals(new byte[]{3, 0, 2, (byte) 0xDC}, record);
            // Zeroing the record's last byte leaves a record that no longer matches what the
            // writer produced.
            partition.seek(0x214 + 3 * 4 + 3);
            partition.write(0);
        }
        // three is reloaded so its next model() reflects the damaged record, which reads as unset
        // and gives A.
        three.refresh();
        assertEquals(Mode.A, three.model());
        // Key 4's record at 0x224 was not touched, so it still reads the A written above.
        assertEquals(Mode.A, four.model());
    }

    @Test
    public void conservationModeAndData2KeepTheirRecordsInTheDataFile() throws Exception {
        final ConfigurationAsEnum<Mode> five = ConfigurationAsEnum.newConservationMode(5, Mode.A, Mode.A, Mode.B);
        final ConfigurationAsEnum<Mode> six = ConfigurationAsEnum.newInstanceOfData2(6, Mode.A, Mode.A, Mode.B);
        assertEquals(Mode.A, five.model());
        five.model(Mode.B);
        six.model(Mode.B);
        assertEquals(Mode.B, five.model());
        assertEquals(Mode.B, six.model());
        // Both settings end up in this file, one "key=Name" line each.
        final String file = FakeDevice.get().read("/data2/senter/private/sdk/platform/manufacture/hardware_configuration/atest.txt");
        // Splitting into lines keeps the check independent of line order and of other lines; the
        // file text is the failure message.
        assertTrue(file, Arrays.asList(file.split("\n")).containsAll(Arrays.asList("5=B", "6=B")));
    }

    @Test
    public void aWriteKeepsTheKeysThatTheDataFileHeldBefore() throws Exception {
        final String path = "/data2/senter/private/sdk/platform/manufacture/hardware_configuration/atest.txt";
        // The file is seeded with a comment line, key 7, and a key with an escaped colon, none of
        // which the code under test wrote.
        FakeDevice.get().write(path, "#factory\n7=B\nlan\\:mode=B\n");
        ConfigurationAsEnum.newConservationMode(8, Mode.A, Mode.A, Mode.B).model(Mode.B);
        // A fresh instance for key 7 reads the B that was already in the file before the write for
        // key 8.
        assertEquals(Mode.B, ConfigurationAsEnum.newConservationMode(7, Mode.A, Mode.A, Mode.B).model());
        assertEquals(Mode.B, ConfigurationAsEnum.newConservationMode(8, Mode.A, Mode.A, Mode.B).model());
        final String file = FakeDevice.get().read(path);
        // Writing key 8 must write the escaped key back unchanged rather than drop it.
        assertTrue(file, Arrays.asList(file.split("\n")).contains("lan\\:mode=B"));
    }
}
