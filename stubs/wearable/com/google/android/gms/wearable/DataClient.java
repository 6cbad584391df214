/*
 * Stand-in for Google Play services' Wearable Data Layer (play-services-wearable), which only runs
 * with Play services on a device paired with a watch. Only the members that the app calls. See
 * DataClient for how items travel.
 */
package com.google.android.gms.wearable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * Hands each put item to the WearableListenerServices alive in this process, as Play services
 * hands it to the paired device's, on a thread of its own, and then completes the Task with the
 * outcome. With no listener alive no device is paired, and the put fails.
 */
public class DataClient {

    public Task<DataItem> putDataItem(PutDataRequest request) {
        TaskCompletionSource<DataItem> outcome = new TaskCompletionSource<>();
        new Thread(() -> {
            List<WearableListenerService> listeners = WearableListenerService.alive();
            if (listeners.isEmpty()) {
                outcome.setException(new IOException("No paired device."));
                return;
            }
            DataItem item = new DataItem(request.getPath(), request.getDataMap());
            for (WearableListenerService listener : listeners) {
                listener.onDataChanged(new DataEventBuffer(new DataEvent(DataEvent.TYPE_CHANGED, item)));
            }
            outcome.setResult(item);
        }).start();
        return outcome.getTask();
    }

    public Task<GetFdForAssetResponse> getFdForAsset(Asset asset) {
        return Tasks.forResult(new GetFdForAssetResponse(asset));
    }

    public static class GetFdForAssetResponse {
        private final Asset asset;

        GetFdForAssetResponse(Asset asset) {
            this.asset = asset;
        }

        public InputStream getInputStream() {
            return new ByteArrayInputStream(asset.getData());
        }
    }
}
