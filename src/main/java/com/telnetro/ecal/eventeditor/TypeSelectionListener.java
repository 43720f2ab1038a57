/*
 * Maps a clicked list position to an entry of host.types and records its type as selected. It
 * calls onTypeSelected on every click, even when that type was already selected.
 */
package com.telnetro.ecal.eventeditor;

import android.view.View;
import android.widget.AdapterView;

/**
 * Passes the clicked type on to the TypeSelector.
 */
final class TypeSelectionListener implements AdapterView.OnItemClickListener
{
    final TypeSelector host;

    TypeSelectionListener(final TypeSelector host)
    {
        this.host = host;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        final TypeSelector host = this.host;
        final int newType = host.types.get(i).type;

        if (newType != host.selectedType)
        {
            host.selectedType = newType;
        }

        host.onTypeSelected(newType);
    }
}
