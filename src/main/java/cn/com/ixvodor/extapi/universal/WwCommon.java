/*
 * Holds the enums of the SDK's public calls. ConnectType and DeviceType names are stored in
 * preferences and read back with valueOf, so renaming those constants breaks saved bindings.
 */
package cn.com.ixvodor.extapi.universal;

/**
 * The enums of the print SDK's public calls.
 */
public class WwCommon {
    public enum ConnectType {unknow, bluetooth, wifi, serialport, w10, h50_old}

    public enum DeviceType {p30, p50}

    public enum CutOption {Option0, Option1}

    /** Dots per millimetre of a printer's head. */
    public enum DPIDots {
        /**
         * Used for previews: 8 dots a millimetre is about 203 dots an inch.
         */
        Dots8(8);
        private final int value;

        DPIDots(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Oritention {Oritention0, Oritention90}

    public enum VerticalAlignment {Top, Center}

    public enum PrintResult {
        unknowError, previewError, printingError, createLabelError, connectDeviceError, printError, connectError
    }

    public enum SetResult {darknessSetSuccess, darknessSetfailed, cutOptionSetSuccess, cutOptionSetfailed}
}
