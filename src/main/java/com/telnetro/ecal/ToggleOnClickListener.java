/*
 * Toggles the floating add button. A click while collapsed opens its menu with animations and
 * loads the latest event to offer for duplication; a click while expanded collapses it and opens
 * the new-event editor.
 */
package com.telnetro.ecal;

import android.view.View;

final class ToggleOnClickListener implements View.OnClickListener {
	final FloatingAddButton owner;
	final EcalActivity activity;

	ToggleOnClickListener(FloatingAddButton owner, EcalActivity activity) {
		this.owner = owner;
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		FloatingAddButton owner = this.owner;
		if (!owner.expanded) {
			// Cleared so the new load does not open the editor unless a copy is requested again
			// after this.
			owner.copyPending = false;
			if (owner.event == null) {
				owner.duplicateTitle.setText(R.string.duplicate_last_empty);
			} else {
				owner.showDuplicateLast(owner.event);
			}
			owner.overlayShadow.setVisibility(View.VISIBLE);
			owner.createLabel.setVisibility(View.VISIBLE);
			owner.addTaskContainer.setVisibility(View.VISIBLE);
			owner.duplicateContainer.setVisibility(View.VISIBLE);
			owner.overlayShadow.setOnClickListener(owner);
			// setListener(null) drops any end listener left from an earlier animation, so it does
			// not fire when this show animation ends.
			owner.overlayShadow.animate().alpha(1f).setListener(null);
			owner.createLabel.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(200);
			// Staggered start delays, 50 ms for the duplicate row and 100 ms for add task, make
			// the rows appear one after another.
			owner.addTaskContainer.animate().translationY(0).setStartDelay(100).alpha(1f).setDuration(200);
			owner.duplicateContainer.animate().translationY(0).setStartDelay(50).alpha(1f).setDuration(200).setListener(null);
			owner.addButton.setImageDrawable(owner.addDrawable);
			owner.addDrawable.start();
			owner.expanded = true;
			// A load still running from an earlier expand is cancelled, so only the newest task's
			// result reaches the owner.
			if(owner.duplicateTask != null) owner.duplicateTask.cancel(true);
			owner.duplicateTask = new LoadLatestEventTask(owner);
			owner.duplicateTask.execute();
		} else {
			owner.collapse();
			owner.activity.openNewEventEditor();
		}
	}
}
