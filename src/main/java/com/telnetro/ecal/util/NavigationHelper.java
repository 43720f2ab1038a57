/*
 * Handles the action bar Up item by going to the activity's declared parent activity. It returns
 * true only for the two home item ids and false for any other item, which it leaves alone.
 */
package com.telnetro.ecal.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.view.MenuItem;

import com.telnetro.ecal.R;

public final class NavigationHelper {
    public static boolean handleUpNavigation(Activity activity, MenuItem item) {
        boolean handled = false;

        if (item.getItemId() == android.R.id.home || item.getItemId() == R.id.home) {
            Intent upIntent = NavUtils.getParentActivityIntent(activity);
            // If Up has to recreate the task, the parent's back stack is built and started.
            // Otherwise the parent intent is started with an added flag and the current activity
            // finishes.
            if (NavUtils.shouldUpRecreateTask(activity, upIntent)) {
                TaskStackBuilder.create(activity).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                upIntent.addFlags(67108864);
                activity.startActivity(upIntent);
                activity.finish();
            }
            
            handled = true;
        }
        
        return handled;
    }
}
