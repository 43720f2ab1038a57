package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the Wear data layer's DataApi: puts data items and reports their changes.
 */
public interface DataApi {

    PendingResult<DataItemResult> putDataItem(GoogleApiClient client, PutDataRequest request);

    PendingResult<Status> addListener(GoogleApiClient client, DataListener listener);

    PendingResult<Status> removeListener(GoogleApiClient client, DataListener listener);

    /**
     * Status only; the library's result also returns the item via getDataItem.
     */
    interface DataItemResult extends Result {
    }

    interface DataListener {

        void onDataChanged(DataEventBuffer dataEvents);
    }
}
