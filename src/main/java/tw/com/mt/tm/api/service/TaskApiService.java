package tw.com.mt.tm.api.service;

import java.util.List;

import tw.com.mt.tm.api.bean.Task;

/**
 * The task service of the API that customized reports and plugins are given.
 */
public interface TaskApiService {

    Task getTask(int companyKey, int taskKey);

    List<Task> getTasks(int companyKey, List<Integer> taskKeys);

    List<Task> getTasks(int projKey);

    List<Task> getSubTasks(int taskKey);
}
