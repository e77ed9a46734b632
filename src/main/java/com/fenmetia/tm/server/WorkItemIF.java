/*
 * Declares the work-item service contract: loading single items, a user's to-do items or every
 * item under a project root, archiving or restoring chosen items, moving items under a new parent,
 * and indexing loaded item collections by their own key or by their parent key so callers can walk
 * the item tree without further loads.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface WorkItemIF extends IFServer {

    public WorkItem getWorkItem(int companyKey, int workItemObjkey);

    public List<WorkItem> getProjectWorkItemByUser(int companyKey, int userKey);

    public JSONObject setWorkItemArchivedFlag(Company company,
            User regUser,
            CtuResourceBundle rb,
            List<String> workItemKeyList,
            Boolean isArchivedFlag,
            ValidationException errorMessage) throws ServerException, JSONException;

    public void moveWorkItem(Company company, Project proj, FormSetting fs) throws ServerException;
    
    public List<WorkItem> getAllWorkItemsByRootKey(int companyKey, int rootObjKey);
    
    /**
     * The returned map is keyed by each item's own object key.
     */
    public Map<Integer, WorkItem> getworkItemMapByObjKey(Collection<WorkItem> workItemList);
    
    /**
     * Each key is a parent object key mapping to all children found under it.
     */
    public Map<Integer, List<WorkItem>> getworkItemMapByParentKey(Collection<WorkItem> workItemList);

}
