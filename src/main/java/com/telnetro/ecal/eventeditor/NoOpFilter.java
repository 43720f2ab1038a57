/*
 * A filter that leaves an adapter's rows untouched: filtering returns empty results and publishing
 * does nothing.
 */
package com.telnetro.ecal.eventeditor;

import android.widget.Filter;

final class NoOpFilter extends Filter {
    NoOpFilter() {
    }

    @Override
    protected final FilterResults performFiltering(CharSequence charSequence) {
        return new FilterResults();
    }

    @Override
    protected final void publishResults(CharSequence charSequence, FilterResults filterResults) {
    }
}
