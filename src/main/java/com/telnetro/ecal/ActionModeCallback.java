/*
 * Drives the contextual action bar with a done/discard menu: while it is shown the activity
 * toolbar is hidden, and clicking save notifies the activity's selectionCallback and marks the
 * mode saved. When the mode closes, an unsaved selection is cleared, the toolbar and add button
 * come back, and activity.actionMode is set to null.
 */
package com.telnetro.ecal;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

final class ActionModeCallback implements ActionMode.Callback {
	final EcalActivity activity;
	boolean saved;

	ActionModeCallback(EcalActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.done_discard, menu);
		activity.toolbar.setVisibility(View.GONE);
		return true;
	}

	@Override
	public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu needed no update.
		return false;
	}

	@Override
	public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean handled;
		if (item.getItemId() == R.id.save) {
			activity.selectionCallback.onSelectionStarted();
			handled = true;
			saved = true;
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public final void onDestroyActionMode(ActionMode mode) {
		if (!saved) {
			activity.selectionCallback.onSelectionCleared();
		}
		activity.toolbar.setVisibility(View.VISIBLE);
		activity.showAddButtonAnimated();
		activity.actionMode = null;
	}
}
