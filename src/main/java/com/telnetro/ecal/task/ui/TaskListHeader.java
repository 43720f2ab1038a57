/*
 * Immutable title and id pair, shown as a header row that cannot be selected in the task-list
 * spinner.
 */
package com.telnetro.ecal.task.ui;

final class TaskListHeader {
    final String title;
    final long id;

    TaskListHeader(final String title, final long id) {
        this.title = title;
        this.id = id;
    }
}
