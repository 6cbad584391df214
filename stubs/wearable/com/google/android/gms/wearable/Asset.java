/*
 * Stand-in for Google Play services' Wearable Data Layer (play-services-wearable), which only runs
 * with Play services on a device paired with a watch. Only the members that the app calls. See
 * DataClient for how items travel.
 */
package com.google.android.gms.wearable;

public class Asset {
    private final byte[] data;

    private Asset(byte[] data) {
        this.data = data;
    }

    public static Asset createFromBytes(byte[] data) {
        return new Asset(data.clone());
    }

    byte[] getData() {
        return data;
    }
}
