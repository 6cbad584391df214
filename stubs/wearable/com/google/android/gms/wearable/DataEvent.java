/*
 * Stand-in for Google Play services' Wearable Data Layer (play-services-wearable), which only runs
 * with Play services on a device paired with a watch. Only the members that the app calls. See
 * DataClient for how items travel.
 */
package com.google.android.gms.wearable;

public class DataEvent {
    public static final int TYPE_CHANGED = 1;

    private final int type;
    private final DataItem dataItem;

    DataEvent(int type, DataItem dataItem) {
        this.type = type;
        this.dataItem = dataItem;
    }

    public int getType() {
        return type;
    }

    public DataItem getDataItem() {
        return dataItem;
    }
}
