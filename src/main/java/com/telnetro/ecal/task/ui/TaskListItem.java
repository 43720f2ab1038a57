package com.telnetro.ecal.task.ui;

/**
 * A selectable task list: its id, title and color.
 */
final class TaskListItem {
    final long id;
    final String title;
    final int color;

    TaskListItem(long id, String title, int color) {
        this.id = id;
        this.title = title;
        this.color = color;
    }
}
