package com.telnetro.ecal.wearable;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * Handles messages from the wearable and sends it the upcoming events.
 */
public class WearService extends WearableListenerService {

    private GoogleApiClient apiClient;

    /**
     * Dispatches on messageEvent.getPath(). "/get_events" runs a full sync, "/open_event" opens the
     * event detail screen, and any other value goes to the superclass.
     */
    @Override
    public final void onMessageReceived(final MessageEvent messageEvent) {
        String messagePathString = messageEvent.getPath();

        Log.i("WearServiceHandheld", "onMessageReceived with path: " + messagePathString);

        if ("/get_events".equals(messagePathString)) {
            syncEvents(this);
        } else if ("/open_event".equals(messagePathString)) {
            // The payload is read as a data map, and the values under "eventId", "start" and "end"
            // are taken as longs.
            DataMap dataMap = DataMap.fromByteArray(messageEvent.getData());
            long eventId = dataMap.getLong("eventId");
            long eventStart = dataMap.getLong("start");
            long eventEnd = dataMap.getLong("end");

            final Intent calIntent = EventDetailActivity.createIntent(eventId, eventStart, eventEnd);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            calIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(calIntent);
        } else {
            super.onMessageReceived(messageEvent);
        }
    }

    /**
     * Builds a new client on every call and replaces apiClient with it.
     */
    public final void syncEvents(final Context c) {
        apiClient = new GoogleApiClient.Builder(c).addApi(Wearable.API).addConnectionCallbacks(new WearConnectionCallbacks(this)).build();

        apiClient.blockingConnect();

        PutDataMapRequest req = PutDataMapRequest.create("/send_events");

        // Events are loaded once, before the node loop, so every node is sent the same map.
        WearEventLoader.loadEvents(c, req.getDataMap());
        NodeApi.GetConnectedNodesResult nodes = Wearable.NodeApi.getConnectedNodes(apiClient).await();
        // For each node, the map is serialized again, so the request sent always matches the
        // current map.
        for(Node node : nodes.getNodes()) {
        	PutDataRequest finalReq = req.asPutDataRequest();
        	// send request
        	DataApi.DataItemResult dataItemResult = Wearable.DataApi.putDataItem(apiClient, finalReq).await();

        	Log.d("WearServiceHandheld", "result.getStatus: " + dataItemResult.getStatus() + " for node: " + node.getId());
        }
        // Disconnect from the API client once every node was sent the map
        apiClient.disconnect();
    }
}
