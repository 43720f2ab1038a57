/*
 * Two columns, title at index 0 and color at 1, as ListDialogQueryHandler reads them.
 */
package com.telnetro.ecal.task.ui;

final class TaskListProjection {
    public static final String[] PROJECTION = new String[]{
            "title",
            "color"
    };
}
