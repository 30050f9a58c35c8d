package com.obmevio.android.home.tasks.adapter;

import com.obmevio.android.api.response.TaskItem;

/**
 * A task in the list, with whether its row is opened.
 */
public class TaskRow {
    private final TaskItem task;
    /**
     * Starts closed; the open state lives here, apart from the TaskItem.
     */
    private boolean open;

    public TaskRow(TaskItem task) {
        this.task = task;
    }

    public TaskItem getTask() {
        return task;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
