/*
 * Stand-in for Google Play services' Wearable Data Layer (play-services-wearable), which only runs
 * with Play services on a device paired with a watch. Only the members that the app calls. See
 * DataClient for how items travel.
 */
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Iterator;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final DataEvent event;

    DataEventBuffer(DataEvent event) {
        this.event = event;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.singletonList(event).iterator();
    }
}
