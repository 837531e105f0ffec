/*
 * Stand-in for OKBLE's OKBLEBeacon (com.a1anwang.okble.beacon), which no registry here serves: one
 * iBeacon read by OKBLEBeaconManager.
 */
package com.a1anwang.okble.beacon;

public class OKBLEBeacon {

    /**
     * Only the UUID is kept in this stub; OKBLE's beacons also carry major, minor and RSSI.
     */
    private final String uuid;

    OKBLEBeacon(String uuid) {
        this.uuid = uuid;
    }

    /** The proximity UUID, upper-case and dashed. */
    public String getUuid() {
        return uuid;
    }
}
