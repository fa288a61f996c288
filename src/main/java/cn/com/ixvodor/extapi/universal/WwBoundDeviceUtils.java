/*
 * Reads the printer binding saved in the "ww_print" preferences. WwDevice is an immutable holder
 * of the device object, the connection type and the device type. The Bluetooth lookup builds a
 * BluetoothDevice from the stored address. The Wi-Fi lookup returns the stored host string as the
 * device.
 */
package cn.com.ixvodor.extapi.universal;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;

import cn.com.ixvodor.extapi.toast.ApplicationUtil;

/**
 * The printer bound in the system settings, kept in the shared preferences "ww_print":
 * "bound_connect_type" (a ConnectType), "bound_device" (a Bluetooth address), "bound_device_type"
 * (a DeviceType), and "wifi_device" (a Wi-Fi printer's "host[:port]").
 */
public class WwBoundDeviceUtils {
    public static final String PREFS = "ww_print";

    public static class WwDevice {
        private final Object device;
        private final WwCommon.ConnectType connectType;
        private final WwCommon.DeviceType deviceType;

        WwDevice(Object device, WwCommon.ConnectType connectType, WwCommon.DeviceType deviceType) {
            this.device = device;
            this.connectType = connectType;
            this.deviceType = deviceType;
        }

        public Object getDevice() {
            return device;
        }

        public WwCommon.ConnectType getConnectType() {
            return connectType;
        }

        public WwCommon.DeviceType getDeviceType() {
            return deviceType;
        }
    }

    public static WwDevice getWwBoundDevice() {
        // Uses the Application found through ActivityThread, so this throws if none can be found.
        SharedPreferences sp = ApplicationUtil.application().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing key gives unknow; a stored name that isn't a ConnectType constant makes
        // valueOf throw IllegalArgumentException.
        WwCommon.ConnectType connectType = WwCommon.ConnectType.valueOf(
                sp.getString("bound_connect_type", WwCommon.ConnectType.unknow.name()));
        String type = sp.getString("bound_device_type", null);
        String address = sp.getString("bound_device", null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Device is a BluetoothDevice only when an address is stored and the phone has an adapter;
        // getRemoteDevice throws on a malformed address.
        Object device = address == null || adapter == null ? null : adapter.getRemoteDevice(address);
        // A stored device type that isn't p30 or p50 also throws IllegalArgumentException.
        return new WwDevice(device, connectType, type == null ? null : WwCommon.DeviceType.valueOf(type));
    }

    public static WwDevice getWwWifiDevice(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A missing entry gives an empty string; the device type is always null for Wi-Fi.
        return new WwDevice(sp.getString("wifi_device", ""), WwCommon.ConnectType.wifi, null);
    }
}
