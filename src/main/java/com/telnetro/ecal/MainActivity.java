/*
 * Shows calendar events from the handheld on a wearable in a paged grid, keeping them current over
 * the Wearable Data and Message APIs. onStart connects apiClient, and onConnected registers the
 * activity as a data listener before sending "/get_events". Each data item whose URI contains
 * "/send_events" is unpacked into CalendarEvent objects, sorted with EventStartComparator and
 * posted to the UI thread through EventsUpdateRunnable. Tapping an event sends its id, start and
 * end back as "/open_event". Messages go out on a new thread, and time broadcasts reach
 * timeReceiver only between onResume and onPause.
 */
package com.telnetro.ecal;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.wearable.view.DotsPageIndicator;
import android.support.wearable.view.GridViewPager;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MainActivity extends Activity implements OnEventClickListener, GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {

	GridViewPager pager;
	GoogleApiClient apiClient;
	TextView emptyView;

	/**
	 * Built with the field so onCreate can give it the empty view and an initial empty state
	 * before attaching it to the pager.
	 */
	EventPagerAdapter adapter = new EventPagerAdapter(this);
	DayViewRefresher timeReceiver = new DayViewRefresher(this);

	private void onEventsChanged(DataEvent dataEvent) {
		Log.e("WearMainActivity", "onEventsChanged get data from DataMap and set events");
		DataMap dataMap = DataMapItem.fromDataItem(dataEvent.getDataItem()).getDataMap();
		// DataMap.getBoolean returns false for a missing key, so a map without "empty" is read as
		// a list of events.
		boolean isEmpty = dataMap.getBoolean("empty");
		Log.v("WearMainActivity", "onEventsChanged dataMap size: " + dataMap.get("empty") + ", boolean isEmpty: " + isEmpty);

		List<CalendarEvent> result = new ArrayList<CalendarEvent>();
		if (!isEmpty) {
			// Each key is treated as holding one event's nested DataMap; the keys carry no order,
			// hence the sort that follows.
			for (String key : dataMap.keySet()) {
				DataMap keyMap = dataMap.get(key);
				CalendarEvent event = CalendarEvent.fromDataMap(keyMap);
				result.add(event);
			}
			Collections.sort(result, new EventStartComparator(this));
		}


		final List<CalendarEvent> outputEvents = result;
		// The list is handed over in a Runnable so the adapter is changed on the UI thread.
		runOnUiThread(new EventsUpdateRunnable(this, outputEvents));
	}

	void requestEvents() {
		sendMessage("/get_events", "".getBytes());
	}

	@Override
	public void onConnectionSuspended(int cause) {
		Log.e("WearMainActivity", "onConnectionSuspended");
	}

	@Override
	public void onConnected(Bundle bundle) {
		Log.d("WearMainActivity", "onConnected so sendMessage");

		// The listener is added only once connected; onStop removes it before disconnecting.
		Wearable.DataApi.addListener(apiClient, this);
		requestEvents();
	}

	@Override
	public void onEventClicked(CalendarEvent event) {
		Log.d("WearMainActivity", "onClicked through listener with eventId: " + event.getEventId());

		DataMap map = new DataMap();
		map.putLong("eventId", event.getEventId());
		map.putLong("start", event.getStart());
		map.putLong("end", event.getEnd());
		sendMessage("/open_event", map.toByteArray());
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Log.e("WearMainActivity", "onConnectionFailed: " + result.toString());
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Log.v("WearMainActivity", "onDataWasChanged: " + dataEvents.getCount());
		for (DataEvent dataEvent : dataEvents) {
			Log.d("onDataChanged", "Event received: " + dataEvent.getDataItem().getUri());
			// This is a substring match, so any item URI containing "/send_events" triggers a full
			// reload of the list.
			if (dataEvent.getDataItem().getUri().toString().contains("/send_events")) {
				onEventsChanged(dataEvent);
			}
		}
	}

	void sendMessage(final String path, final byte[] data) {
		Log.i("WearMainActivity", "Trying to send a message to the handheld with sendMessage");
		// A fresh thread per message keeps blocking node lookups off the UI thread.
		new Thread(new MessageSendRunnable(this, path, data)).start();
	}

	// Blocks while waiting for the connected nodes, so it must not run on the UI thread.
	void sendEventsMessage (final String path, final byte[] data) {
		NodeApi.GetConnectedNodesResult nodes = (NodeApi.GetConnectedNodesResult) Wearable.NodeApi.getConnectedNodes(apiClient).await();
		Log.i("WearMainActivity", "SendEventsMessage node count: " + nodes.getNodes().size());

		// One message per connected node; with no nodes nothing is sent and nothing reports it.
		for (Node node : nodes.getNodes()) {
			// Each send gets its own MessageResultCallback, so results are reported per node.
			Wearable.MessageApi.sendMessage(apiClient, node.getId(), path, data).setResultCallback(new MessageResultCallback(this));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		apiClient = new GoogleApiClient.Builder(this).addApi(Wearable.API).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).build();

		final Resources res = this.getResources();
		pager = (GridViewPager) findViewById(R.id.pager);
		pager.setOnApplyWindowInsetsListener(new PageInsetsListener(this, res));
		DotsPageIndicator dotsPageIndicator = (DotsPageIndicator) findViewById(R.id.page_indicator);
		dotsPageIndicator.setPager(pager);

		emptyView = (TextView) findViewById(R.id.empty_view);
		adapter.setEmptyView(emptyView);
		// Starts with no events and the empty flag set, so the empty view shows until the
		// handheld's data arrives.
		adapter.setEvents(null, true);
		pager.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Must mirror the registration in onResume; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(timeReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		// Minute ticks plus clock and time zone changes are the broadcasts delivered to
		// timeReceiver while the activity is in the foreground.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_TIME_CHANGED);
		filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

		registerReceiver(timeReceiver, filter);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("WearMainActivity", "onStart");
		apiClient.connect();
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("WearMainActivity", "onStop");
		// removeListener needs a connected client, and the listener exists only if onConnected
		// ran.
		if (apiClient.isConnected()) {
			Wearable.DataApi.removeListener(apiClient, this);
		}
		apiClient.disconnect();
	}
}
