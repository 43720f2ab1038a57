/*
 * Runs the floating add button and the small menu it expands into. The constructor finds the
 * button, overlay shadow, add-task and duplicate containers and label, parks them in their
 * collapsed state and routes their clicks here, while ToggleOnClickListener handles taps on the
 * button itself. collapse reverses the expansion with staggered animations and a reversed
 * drawable, and two animator listeners hide views once those animations end. The duplicate entry
 * is labelled by showDuplicateLast, and its click depends on duplicateTask having finished.
 */
package com.telnetro.ecal;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnetro.ecal.task.ui.AddTaskDialog;
import com.telnetro.ecal.util.EventUtils;
import com.telnetro.ecal.util.TimeProviderHolder;

final class FloatingAddButton implements View.OnClickListener {

    final EcalActivity activity;
    ImageView addButton;
    AnimationDrawable addDrawable;
    AnimationDrawable reverseDrawable;
    View overlayShadow;

    View addTaskContainer;
    View duplicateContainer;
    View addTaskButton;
    View copyButton;
    TextView duplicateTitle;
    View createLabel;

    /**
     * Cleared by collapse.
     */
    boolean expanded;
    /**
     * Set when the copy button is tapped before duplicateTask has finished; nothing in this class
     * clears it.
     */
    boolean copyPending;

    /**
     * Pixel offsets from dp scaled by screen density, e.g. 72 dp on a density-2.0 screen gives 144
     * px.
     */
    float smallOffset;
    float mediumOffset;
    float largeOffset;

    Animator.AnimatorListener hideShadowListener;
    Animator.AnimatorListener hideButtonListener;

    /**
     * Event passed to openNewEvent by the copy button; onClick reads it only once duplicateTask
     * reports FINISHED.
     */
    EventInfo event;
    AsyncTask<Void, Void, EventInfo> duplicateTask;

    public FloatingAddButton(final EcalActivity activity, View interfaceView) {
        this.activity = activity;

        hideShadowListener = new HideAfterAnimationListener(this);
        hideButtonListener = new HideViewsOnAnimationEnd(this);

        addButton = (ImageView) interfaceView.findViewById(R.id.add_event_button);
        addButton.setOnClickListener(new ToggleOnClickListener(this, activity));
        // The button's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        addDrawable = (AnimationDrawable) addButton.getDrawable();

        Context context = interfaceView.getContext();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Loaded separately so collapse can swap it in and play the icon transition backwards.
        reverseDrawable = (AnimationDrawable) context.getResources().getDrawable(R.drawable.transition_add_button_reverse);

        smallOffset = 72f * metrics.density;
        mediumOffset = 108f * metrics.density;
        largeOffset = 144f * metrics.density;

        overlayShadow = interfaceView.findViewById(R.id.fab_expanded_overlay_shadow);
        overlayShadow.setOnClickListener(this);
        // The shadow starts fully transparent, which is the state collapse fades it back to.
        overlayShadow.setAlpha(0f);
        addTaskButton = interfaceView.findViewById(R.id.add_task_button);
        addTaskButton.setOnClickListener(this);
        copyButton = interfaceView.findViewById(R.id.copy_button);
        copyButton.setOnClickListener(this);
        addTaskContainer = interfaceView.findViewById(R.id.add_task_button_container);
        // The containers start shifted down by their collapse offsets and transparent, matching
        // the end state of collapse's animations.
        addTaskContainer.setTranslationY(smallOffset);
        addTaskContainer.setAlpha(0f);
        duplicateContainer = interfaceView.findViewById(R.id.duplicate_button_container);
        duplicateContainer.setTranslationY(mediumOffset);
        duplicateContainer.setAlpha(0f);
        duplicateTitle = (TextView) interfaceView.findViewById(R.id.duplicate_last_title);
        createLabel = interfaceView.findViewById(R.id.create_event_label);
        // The label starts at zero scale, which is the same scale collapse shrinks it to.
        createLabel.setScaleX(0f);
        createLabel.setScaleY(0f);
    }

    /**
     * Uses the short start text when the event starts on today's Julian day and the long form
     * otherwise, and substitutes the no-title string in parentheses when the title is null.
     */
    final void showDuplicateLast(final EventInfo event) {
        String timeString;
        if (event.getStartDay() == TimeProviderHolder.provider.getTodayJulianDay()) {
            timeString = EventUtils.formatStartText(activity, event);
        } else {
            timeString = EventUtils.formatStartTextLong(activity, event);
        }
        String title = event.getEventTitle();
        if (title == null) {
            title = "(" + activity.getString(R.string.no_title) + ")";
        }
        String labelText = activity.getString(R.string.duplicate_last, title, timeString);
        duplicateTitle.setText(labelText);
    }

    @Override
    public void onClick(View v) {
        // Every tap collapses the menu first, before the tapped item is acted on.
        collapse();
        switch (v.getId()) {
            case R.id.add_task_button:
                AddTaskDialog.newInstance().show(activity.getFragmentManager(), "add_task_fragment");
                break;
            case R.id.copy_button:
                // While the lookup is still pending or running, the event isn't ready, so the tap
                // is only recorded in copyPending and no editor opens.
                if (duplicateTask.getStatus() != AsyncTask.Status.FINISHED) {
                    // Duplicate task not finished, wait
                    copyPending = true;
                    return;
                }
                activity.openNewEvent(event);
                break;
            case R.id.fab_expanded_overlay_shadow:
                collapse();
                break;
        }
    }

    final void collapse() {
        // Detaching the shadow's click listener first stops further taps on it while it fades out.
        overlayShadow.setOnClickListener(null);

        overlayShadow.animate().alpha(0f).setListener(hideShadowListener);
        createLabel.animate().scaleX(0f).scaleY(0f);
        // Start delays of 100 ms and 150 ms stagger the two containers, and duplicateContainer,
        // the later one, carries hideButtonListener.
        addTaskContainer.animate().translationY(smallOffset).setStartDelay(100).alpha(0f);
        duplicateContainer.animate().translationY(mediumOffset).setStartDelay(150).alpha(0f).setListener(hideButtonListener);

        // Swaps in the reverse drawable and starts it so the icon animates back to its collapsed
        // look.
        addButton.setImageDrawable(reverseDrawable);
        reverseDrawable.start();
        expanded = false;

    }
}
