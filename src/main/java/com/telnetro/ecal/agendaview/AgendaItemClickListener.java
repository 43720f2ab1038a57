/*
 * Reads the position stored in the clicked child's layout params, looks up its item id in the
 * view's adapter and reports both to the item click listener; with no listener set, the click does
 * nothing.
 */
package com.telnetro.ecal.agendaview;

import android.view.View;

/**
 * Forwards clicks on child views to the view's item click listener.
 */
final class AgendaItemClickListener implements View.OnClickListener {
    final AgendaView view;

    AgendaItemClickListener(AgendaView agendaView) {
        view = agendaView;
    }

    @Override
    public final void onClick(View v) {
        if (view.itemClickListener != null) {
            // Every child must carry AgendaLayoutParams, or this cast fails.
            AgendaLayoutParams params = (AgendaLayoutParams) v.getLayoutParams();
            int position = params.position;
            long itemId = view.adapter.getItemId(position);
            view.itemClickListener.onItemClick(view, v, position, itemId);
        }
    }
}
