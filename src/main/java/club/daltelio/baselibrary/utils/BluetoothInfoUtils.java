/*
 * Reads the default Bluetooth adapter into a fresh BluetoothInfo on each call. The shared instance
 * keeps no state, and the outer class writes the nested class's private fields directly.
 */
package club.daltelio.baselibrary.utils;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

/**
 * The device's Bluetooth adapter: status 1 when on, 0 when off, null when there is none; name,
 * address and state only while it is on (null where the system refuses them).
 */
public class BluetoothInfoUtils {

    public static final BluetoothInfoUtils instance = new BluetoothInfoUtils();

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public BluetoothInfo getBluetoothInfo() {
        BluetoothInfo info = new BluetoothInfo();
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                // With no adapter, every field of the returned object is still null, which is how
                // callers tell no adapter from an adapter that is off.
                return info;
            }
            info.status = adapter.isEnabled() ? 1 : 0;
            // The name, address and state are read only when the adapter is on; when it is off
            // they stay null and status is 0.
            if (info.status == 1) {
                info.name = adapter.getName();
                info.address = adapter.getAddress();
                // state is the decimal text of the adapter's integer state.
                info.state = String.valueOf(adapter.getState());
            }
        } catch (Exception e) {
            // Without the Bluetooth permission only what was read before the failure is kept.
        }
        return info;
    }

    public static class BluetoothInfo {
        private Integer status;
        private String name;
        private String address;
        private String state;

        public Integer getStatus() {
            return status;
        }

        public String getName() {
            return name;
        }

        public String getAddress() {
            return address;
        }

        public String getState() {
            return state;
        }
    }
}
