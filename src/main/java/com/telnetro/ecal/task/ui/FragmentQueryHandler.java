package com.telnetro.ecal.task.ui;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

/**
 * Overrides no callbacks, so completed operations have no effect here.
 */
final class FragmentQueryHandler extends AsyncQueryHandler {
    final TasksFragment fragment;

    public FragmentQueryHandler(TasksFragment fragment, ContentResolver contentResolver) {
        super(contentResolver);

        this.fragment = fragment;
    }
}
