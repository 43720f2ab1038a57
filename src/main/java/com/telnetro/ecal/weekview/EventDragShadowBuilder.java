package com.telnetro.ecal.weekview;

import android.view.View;

/**
 * The picture under the finger while an event of the fragment is dragged: the event's own view.
 */
final class EventDragShadowBuilder extends View.DragShadowBuilder {

    EventDragShadowBuilder(AbstractWeekViewFragment fragment, View view) {
        super(view);
    }
}
