/*
 * Mutable holder that ties a BluetoothDevice to its address and display name.
 */
package adt14.rbs.com.lunasin.helper;

import android.bluetooth.BluetoothDevice;

public class BluetoothPrinter {
    public String deviceAddress, deviceName;
    public BluetoothDevice device;
}
