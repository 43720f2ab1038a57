/*
 * Drives a contextual action bar with a done/discard menu for EcalActivity. Creating it hides the
 * activity toolbar, and tapping the save item tells the secondary callback that a selection
 * started. Destroying it clears the selection unless it was saved, then restores the toolbar and
 * add button and drops the activity's action-mode reference.
 */
package com.telnetro.ecal;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

final class ActionModeCallback2 implements ActionMode.Callback {

    private final EcalActivity activity;
    /**
     * Set by the save item so that onDestroyActionMode keeps the selection instead of clearing it.
     */
    boolean saved;

    ActionModeCallback2(final EcalActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.done_discard, menu);
        activity.toolbar.setVisibility(View.GONE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.save) {
            activity.secondaryCallback.onSelectionStarted();
            saved = true;
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (!saved) {
            activity.secondaryCallback.onSelectionCleared();
        }
        activity.toolbar.setVisibility(View.VISIBLE);
        activity.showAddButtonAnimated();
        activity.actionMode = null;
    }
}
