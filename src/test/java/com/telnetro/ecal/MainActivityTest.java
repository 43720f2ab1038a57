package com.telnetro.ecal;

import android.os.Looper;
import android.support.wearable.view.GridViewPager;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.Wearable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        StandIns.register();
    }

    static void settle(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheEventsThatThePhonePuts() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> activity.apiClient.isConnected());
        final GoogleApiClient phone = new GoogleApiClient.Builder(activity).addApi(Wearable.API).build();
        Thread t = new Thread(() -> {
            phone.blockingConnect();
            PutDataMapRequest req = PutDataMapRequest.create("/send_events");
            req.getDataMap().putDataMap("0", event(2, "Later", 7200000L));
            req.getDataMap().putDataMap("1", event(1, "Sooner", 3600000L));
            Wearable.DataApi.putDataItem(phone, req.asPutDataRequest()).await();
        });
        t.start();
        final GridViewPager pager = activity.findViewById(R.id.pager);
        settle(() -> pager.getChildCount() == 2);
        assertEquals("Sooner", ((TextView) pager.getChildAt(0).findViewById(R.id.event_title)).getText().toString());
        assertEquals("Later", ((TextView) pager.getChildAt(1).findViewById(R.id.event_title)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    static DataMap event(long id, String title, long in) {
        DataMap map = new DataMap();
        map.putLong("eventId", id);
        map.putString("title", title);
        map.putLong("start", System.currentTimeMillis() + in);
        map.putLong("end", System.currentTimeMillis() + in + 1800000L);
        map.putInt("eventColor", 0xff3366cc);
        return map;
    }
}
