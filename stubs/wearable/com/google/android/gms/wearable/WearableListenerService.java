/*
 * Stand-in for Google Play services' Wearable Data Layer (play-services-wearable), which only runs
 * with Play services on a device paired with a watch. Only the members that the app calls. See
 * DataClient for how items travel.
 */
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A service alive here, from onCreate to onDestroy, receives the items that DataClient puts.
 */
public abstract class WearableListenerService extends Service {
    private static final List<WearableListenerService> ALIVE = new CopyOnWriteArrayList<>();

    static List<WearableListenerService> alive() {
        return ALIVE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ALIVE.add(this);
    }

    @Override
    public void onDestroy() {
        ALIVE.remove(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDataChanged(DataEventBuffer dataEventBuffer) {
    }
}
