package com.telnetro.ecal.eventdetails;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.ContentUris;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;

import com.telnetro.ecal.EventInfo;
import com.telnetro.ecal.FacebookActivity;

/**
 * The details of one event instance: a VIEW of content://com.android.calendar/events/ID with the
 * instance's beginTime and endTime extras.
 */
public class EventDetailActivity extends FacebookActivity {

    public static Intent createIntent(long eventId, long begin, long end) {
        Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId));
        intent.setClassName("com.telnetro.ecal", EventDetailActivity.class.getName());
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, begin);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, end);
        return intent;
    }

    /** EventInfo's getters: getStartMillis is the event id, getLastModified the start, getOriginalId the end. */
    public static Intent createIntent(EventInfo event) {
        return createIntent(event.getStartMillis(), event.getLastModified(), event.getOriginalId());
    }

    /** Opens the details, scaling up from the tapped view when there is one. */
    public static void start(Activity activity, EventInfo event, View transitionView) {
        Bundle options = null;
        if (transitionView != null) {
            options = ActivityOptions.makeScaleUpAnimation(transitionView, 0, 0,
                    transitionView.getWidth(), transitionView.getHeight()).toBundle();
        }
        activity.startActivity(createIntent(event), options);
    }
}
