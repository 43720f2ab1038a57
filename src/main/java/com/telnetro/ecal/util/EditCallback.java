/*
 * Reports EventEditLauncher outcomes: editor started, task id to edit, or cancelled.
 */
package com.telnetro.ecal.util;

public interface EditCallback {
    public void onEditorLaunched();
    public void onTaskEdit(long taskId);
    public void onCancelled();
}
