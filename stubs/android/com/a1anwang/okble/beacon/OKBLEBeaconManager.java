/*
 * Stand-in for OKBLE's beacon scanner (com.a1anwang.okble.beacon), which no registry here serves:
 * a plain stand-in for the BLE device that scans with Android's own BluetoothLeScanner. Each scan
 * result whose Apple manufacturer data (company id 0x004C) holds an iBeacon frame (0x02 0x15,
 * 16-byte UUID, major, minor, tx power) becomes an OKBLEBeacon with the UUID in upper-case dashed
 * form, reported to onScanBeacon on the main thread. With Bluetooth off or missing it does not
 * scan.
 */
package com.a1anwang.okble.beacon;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class OKBLEBeaconManager {

    private static final int APPLE_COMPANY_ID = 0x004C;
    private static final int IBEACON_FRAME_LENGTH = 23;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OKBLEBeaconScanCallback beaconScanCallback;
    /** The scanner while a scan runs, else null. */
    private BluetoothLeScanner scanner;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            readBeacon(result);
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                readBeacon(result);
            }
        }
    };

    public interface OKBLEBeaconScanCallback {
        void onScanBeacon(OKBLEBeacon beacon);
    }

    public OKBLEBeaconManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setBeaconScanCallback(OKBLEBeaconScanCallback callback) {
        beaconScanCallback = callback;
    }

    public void startScanBeacon() {
        if (scanner != null) {
            return;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        try {
            scanner.startScan(scanCallback);
        } catch (SecurityException | IllegalStateException e) {
            // No Bluetooth permission, or Bluetooth went off: no scan, as on a device.
            scanner = null;
        }
    }

    /** Stops the scan; beacons read before it are no longer reported. */
    public void stopScan() {
        if (scanner != null) {
            try {
                scanner.stopScan(scanCallback);
            } catch (SecurityException | IllegalStateException e) {
                // Bluetooth already off: the scan has ended with it.
            }
            scanner = null;
        }
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isScanning() {
        return scanner != null;
    }

    private void readBeacon(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        byte[] data = record == null ? null : record.getManufacturerSpecificData(APPLE_COMPANY_ID);
        if (data == null || data.length < IBEACON_FRAME_LENGTH || data[0] != 0x02 || data[1] != 0x15) {
            return;
        }
        ByteBuffer uuidBytes = ByteBuffer.wrap(data, 2, 16);
        final OKBLEBeacon beacon = new OKBLEBeacon(
                new UUID(uuidBytes.getLong(), uuidBytes.getLong()).toString().toUpperCase(Locale.US));
        mainHandler.post(() -> {
            if (beaconScanCallback != null) {
                beaconScanCallback.onScanBeacon(beacon);
            }
        });
    }
}
