package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.tm.data.TaskBase;

/**
 * Tells the listeners of ServerEvents that a task was updated (posted after the update is
 * committed).
 */
public class TaskUpdateEvent {

    private final TaskBase task;

    public TaskUpdateEvent(TaskBase task) {
        this.task = task;
    }

    public TaskBase getTask() {
        return task;
    }
}
