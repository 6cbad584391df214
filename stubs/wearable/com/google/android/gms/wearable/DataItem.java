/*
 * Stand-in for Google Play services' Wearable Data Layer (play-services-wearable), which only runs
 * with Play services on a device paired with a watch. Only the members that the app calls. See
 * DataClient for how items travel.
 */
package com.google.android.gms.wearable;

import android.net.Uri;

public class DataItem {
    /** The node that put the item: this process stands for both devices. */
    private static final String NODE = "local";

    private final String path;
    private final DataMap dataMap;

    DataItem(String path, DataMap dataMap) {
        this.path = path;
        this.dataMap = dataMap;
    }

    /** wear://<node>/<path> */
    public Uri getUri() {
        return new Uri.Builder().scheme("wear").authority(NODE).path(path).build();
    }

    DataMap getDataMap() {
        return dataMap;
    }
}
