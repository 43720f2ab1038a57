package com.telnetro.ecal.wearable;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.telnetro.ecal.eventdetails.EventDetailActivity;
import com.google.android.gms.c.bg;
import com.google.android.gms.c.bh;
import com.google.android.gms.c.bi;
import com.google.android.gms.c.bv;
import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.l;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.f;
import com.google.android.gms.wearable.n;
import com.google.android.gms.wearable.o;
import com.google.android.gms.wearable.q;
import com.google.android.gms.wearable.t;
import com.google.android.gms.wearable.u;
import com.google.android.gms.wearable.y;

import java.util.ArrayList;

/**
 * Handles messages from the wearable and sends it the upcoming events.
 */
public class WearService extends y {

    private k apiClient;

    /**
     * Dispatches on messageEvent.a(). "/get_events" runs a full sync, "/open_event" opens the
     * event detail screen, and any other value goes to the superclass.
     */
    @Override
    public final void a(final n messageEvent) {
        String messagePathString = messageEvent.a();

        Log.i("WearServiceHandheld", "onMessageReceived with path: " + messagePathString);

        if ("/get_events".equals(messagePathString)) {
            syncEvents(this);
        } else if ("/open_event".equals(messagePathString)) {
            // The payload is read as a data map, and the values under "eventId", "start" and "end"
            // are taken as longs.
            com.google.android.gms.wearable.k dataMap = com.google.android.gms.wearable.k.a(messageEvent.b());
            long eventId = dataMap.b("eventId");
            long eventStart = dataMap.b("start");
            long eventEnd = dataMap.b("end");

            final Intent calIntent = EventDetailActivity.createIntent(eventId, eventStart, eventEnd);
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK.
            calIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(calIntent);
        } else {
            super.a(messageEvent);
        }
    }

    /**
     * Builds a new client on every call and replaces apiClient with it.
     */
    public final void syncEvents(final Context c) {
        apiClient = new l(c).a(u.k).a(new WearConnectionCallbacks(this)).a();

        apiClient.b();

        t req = new t(PutDataRequest.a("/send_events"));

        // Events are loaded once, before the node loop, so every node is sent the same map.
        WearEventLoader.loadEvents(c, req.b);
        q nodes = (q) u.d.a(apiClient).a();
        // For each node, the map is serialized again into the bytes of req.a and its assets are
        // re-added, so the request sent always matches the current map.
        for(o node : nodes.b()) {
        	com.google.android.gms.wearable.k dataMap = req.b;
        	bi withAssets = new bi();
        	ArrayList<Asset> arrayList = new ArrayList<Asset>();
        	withAssets.a = bg.a(dataMap, arrayList);
        	bh processed = new bh(withAssets, arrayList);
        	PutDataRequest preProcessedRequest = req.a;
        	bv serialized = processed.a;
        	byte[] bytes = new byte[serialized.f()];
        	bv.a(serialized, bytes, bytes.length);
        	preProcessedRequest.d = bytes;
        	int size = processed.b.size();
        	for (int i = 0; i < size; i++) {
        		// Asset keys are list positions as strings; the third asset gets key "2".
        		String key = Integer.toString(i);
        		Asset asset = processed.b.get(i);

        		if (key == null)
        			throw new IllegalStateException("asset key cannot be null: " + asset);

        		if (asset == null)
        			throw new IllegalStateException("asset cannot be null: " + "key=" + key);

        		if (Log.isLoggable("DataMap", 3))
        			Log.d("DataMap", "asPutDataRequest: adding asset: " + key + " " + asset);

        		req.a.a(key, asset);
        	}

        	PutDataRequest finalReq = req.a;
        	// send request
        	f dataItemResult = (f) u.a.a(apiClient, finalReq).a();

        	Log.d("WearServiceHandheld", "result.getStatus: " + dataItemResult.a() + " for node: " + node.a());
            // Disconnect from the API client once the request succeeded
            if (dataItemResult.a().b()) {
        	    apiClient.c();
            }
        }
    }
}
