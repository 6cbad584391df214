/*
 * Stand-in for Google Play services' Wearable Data Layer (play-services-wearable), which only runs
 * with Play services on a device paired with a watch. Only the members that the app calls. See
 * DataClient for how items travel.
 */
package com.google.android.gms.wearable;

import android.content.Context;

public class Wearable {

    public static DataClient getDataClient(Context context) {
        return new DataClient();
    }
}
