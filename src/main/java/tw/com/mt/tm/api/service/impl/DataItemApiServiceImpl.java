/*
 * Serves data items, which are task records loaded from the task server and converted to API
 * beans. The single-key and key-list lookups drop tasks in the default UDA set after loading. The
 * parent and project queries instead require the caller's set to be one of the allowed other-task
 * sets before any query runs.
 */
package tw.com.mt.tm.api.service.impl;

import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.server.TaskIF;
import com.google.common.base.Preconditions;
import com.google.common.primitives.Ints;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;

import tw.com.mt.tm.api.bean.DataItem;
import tw.com.mt.tm.api.internal.DataItemConverter;
import tw.com.mt.tm.api.service.DataItemApiService;

/**
 * Implementation of {@link DataItemApiService} based on DB
 *
 */
@Controller
public class DataItemApiServiceImpl implements DataItemApiService {

    @Autowired
    private TaskIF taskIF;

    @Override
    public DataItem getDataItem(final int companyKey, final int fileKey) {
        TaskBase tb = taskIF.getTaskBase(companyKey, fileKey);
        // A missing task and a task in the default UDA set both give null, so callers cannot tell
        // the two apart.
        if (tb == null || tb.isInDefaultUdaSet()) {
            return null;
        }
        return DataItemConverter.convert(tb);
    }

    @Override
    public List<DataItem> getDataItems(final int fileKey, final int set) {
        // An unsupported set throws IllegalArgumentException before any database access; the
        // message lists the allowed sets.
        Preconditions.checkArgument(Ints.contains(AppConstants.TM_OTHER_TASK_UDA_SET_ARRAY, set),
                "Invalid set %s, only support %s", set, Arrays.toString(AppConstants.TM_OTHER_TASK_UDA_SET_ARRAY));
        List<TaskBase> taskBases = taskIF.loadTasksByParent(fileKey, set);
        return DataItemConverter.convert(taskBases);
    }

    @Override
    public List<DataItem> getAllDataItems(final int projKey, final int set) {
        Preconditions.checkArgument(Ints.contains(AppConstants.TM_OTHER_TASK_UDA_SET_ARRAY, set),
                "Invalid set %s, only support %s", set, Arrays.toString(AppConstants.TM_OTHER_TASK_UDA_SET_ARRAY));
        List<TaskBase> taskBases = taskIF.loadTasksByProject(projKey, set);
        return DataItemConverter.convert(taskBases);
    }

    @Override
    public List<DataItem> getDataItems(final int companyKey, final List<Integer> dataItemKeys) {
        List<TaskBase> taskBases = taskIF.loadTasksByTaskKeys(companyKey, dataItemKeys);
        // Default-set tasks are removed in place through the iterator, so the loaded list must
        // support removal. For example, keys 1, 2 and 3, where 2 is in the default set, return
        // items for 1 and 3.
        Iterator<TaskBase> it = taskBases.iterator();
        while (it.hasNext()) {
            TaskBase tb = it.next();
            if (tb.isInDefaultUdaSet()) {
                it.remove();
            }
        }
        return DataItemConverter.convert(taskBases);
    }

}
