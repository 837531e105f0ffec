/*
 * Lazily created singleton that wraps the device's default Bluetooth adapter, which is null where
 * the hardware has none; in that case both methods report off or do nothing.
 */
package com.sc.arguide.utils;

import android.bluetooth.BluetoothAdapter;

/**
 * 蓝牙工具
 */
public class BluetoothUtils {
    private BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile BluetoothUtils singleton = null;

    public static BluetoothUtils getInstance() {
        if (singleton == null) {
            synchronized (BluetoothUtils.class) {
                if (singleton == null) {
                    singleton = new BluetoothUtils();
                }
            }
        }
        return singleton;
    }

    public boolean checkBluetoothIsOpen() {
        if (mBluetoothAdapter != null) {
            return mBluetoothAdapter.isEnabled();
        }
        return false;
    }

    public void openBluetooth() {
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.enable();
        }
    }
}
