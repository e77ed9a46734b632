/*
 * Serves tasks from the task server as API beans and hides tasks that are in an other UDA set.
 * Every method wraps any exception, including runtime ones, in InternalException naming the keys
 * involved.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.server.TaskIF;

import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.InternalException;
import tw.com.mt.tm.api.bean.Task;
import tw.com.mt.tm.api.internal.TaskConverter;
import tw.com.mt.tm.api.service.TaskApiService;

/**
 * Implementation of {@link TaskApiService} based on DB
 *
 */
@Controller
public class TaskApiServiceImpl implements TaskApiService {

    @Autowired
    private TaskIF taskIF;

    @Override
    public Task getTask(final int companyKey, final int taskKey) {
        try {
            TaskBase tb = taskIF.getTaskBase(companyKey, taskKey);
            // A missing task and a task in an other UDA set both give null, so callers cannot tell
            // them apart.
            return tb == null || tb.isInOtherUdaSet() ? null : TaskConverter.convert(tb);
        } catch (Exception e) {
            throw new InternalException(String.format("Unable to get task %s", taskKey), e);
        }
    }

    @Override
    public List<Task> getTasks(final int companyKey, final List<Integer> taskKeys) {
        try {
            List<TaskBase> taskBases = taskIF.loadTasksByTaskKeys(companyKey, taskKeys);
            // Other-set tasks are removed in place, so the loaded list must allow iterator
            // removal. For example, keys 4 and 5, where 5 is in an other set, return only task 4.
            Iterator<TaskBase> it = taskBases.iterator();
            while (it.hasNext()) {
                TaskBase tb = it.next();
                if (tb.isInOtherUdaSet()) {
                    it.remove();
                }
            }
            return TaskConverter.convert(taskBases);
        } catch (Exception e) {
            throw new InternalException(String.format("Unable to get tasks %s", taskKeys), e);
        }
    }

    @Override
    public List<Task> getTasks(final int projKey) {
        try {
            // Set 0 is passed here, and no filtering is done on the result, unlike the key-based
            // lookups.
            List<TaskBase> taskBases = taskIF.loadTasksByProject(projKey, 0);
            return TaskConverter.convert(taskBases);
        } catch (Exception e) {
            throw new InternalException(String.format("Unable to get tasks from project %s", projKey), e);
        }
    }

    @Override
    public List<Task> getSubTasks(final int taskKey) {
        try {
            // Direct children are loaded by parent key with the same set argument 0 as the project
            // query, again without filtering.
            List<TaskBase> taskBases = taskIF.loadTasksByParent(taskKey, 0);
            return TaskConverter.convert(taskBases);
        } catch (Exception e) {
            throw new InternalException(String.format("Unable to get sub tasks of parent %s", taskKey), e);
        }
    }

}
