/*
 * Serves work items by delegating storage to the work-item DAO and resolving target object types
 * through the project service. Items under a project root are loaded in one call and indexed in
 * memory by object key and by parent key, so later lookups check membership without extra queries.
 * The archive and move operations take client-supplied string keys, skip entries that cannot be
 * resolved, and run their DAO updates inside one Spring transaction each.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.data.dao.WorkItemDaoIF;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.collections.map.MultiValueMap;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class WorkItemIFImpl implements WorkItemIF {

    private static final Logger _cat = LoggerFactory.getLogger(IterationIFImpl.class);

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private WorkItemDaoIF workItemDao;
    
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    /**
     * Returns null instead of an empty Optional when no item matches the company and key.
     */
    public WorkItem getWorkItem(int companyKey, int workItemObjkey) {
        Optional<WorkItem> workItem = this.workItemDao.loadWorkItem(companyKey, workItemObjkey);
        if (workItem.isPresent()) {
            return workItem.get();
        }
        return null;
    }
    
    public List<WorkItem> getAllWorkItemsByRootKey(int companyKey, int rootObjKey) {
        return this.workItemDao.loadWorkItemsByProject(companyKey, rootObjKey);
    }

    @Override
    public Map<Integer, WorkItem> getworkItemMapByObjKey(Collection<WorkItem> workItemList) {
        Map<Integer, WorkItem> workItemObjKeyMap = new HashMap<>();
        
        if (workItemList != null) {
            for (WorkItem workItem : workItemList) {
                if (workItem != null) {
                    workItemObjKeyMap.put(workItem.getWorkItemObjKey(), workItem);
                }
            }
        }
        
        return workItemObjKeyMap;
    }

    @Override
    public Map<Integer, List<WorkItem>> getworkItemMapByParentKey(Collection<WorkItem> workItemList) {
        // Commons MultiValueMap stores every value put under a key in a per-key collection instead
        // of replacing it, so children sharing a parent accumulate; the raw map is returned as the
        // typed map without conversion.
        MultiValueMap workItemParentKeyMap = new MultiValueMap();
        
        if (workItemList != null) {
            for (WorkItem workItem : workItemList) {
                if (workItem != null) {
                    workItemParentKeyMap.put(workItem.getParentObjKey(), workItem);
                }
            }
        }
        
        return workItemParentKeyMap;
    }

    /**
     * Any DAO failure is logged as a warning and an empty list is returned, so callers never see
     * the exception.
     */
    public List<WorkItem> getProjectWorkItemByUser(int companyKey, int userKey) {
        List<WorkItem> projWorkItemList = new LinkedList<>();

        try {
            projWorkItemList = this.workItemDao.loadToDoHybridWorkItems(companyKey, userKey);
        } catch (Exception e) {
            _cat.warn("Fail to get hybrid workitem : " + e.toString());
        }

        return projWorkItemList;
    }
    
    @Transactional
    public JSONObject setWorkItemArchivedFlag(Company company, User user, CtuResourceBundle rb, List<String> workItemKeyList, Boolean isArchivedFlag, ValidationException ve) throws ServerException, JSONException {
        JSONObject rv = new JSONObject();
        WorkItem workItem;
        int workItemObjKey;
        List<WorkItem> workItemListToArchive = new ArrayList<>();
        
        for (String workItemKey: workItemKeyList) {
            workItem = null;

            try {
                workItem = this.getWorkItem(company.getCompanyKey(), Integer.parseInt(workItemKey));
                if (workItem != null) {
                    workItemListToArchive.add(workItem);
                }
            } catch (DataAccessException dae) {
                ve.addMessage(dae.toString());
            }
        
        }
        
        // If no key resolved to an item, the message is added to ve and an empty JSON object is
        // returned with nothing updated.
        if (workItemListToArchive.size() <= 0) {
            ve.addMessage("None of item is valid");
            
            return rv;
        }

        Map<Integer, Boolean> workItemArchivedMap = new HashMap<>();
        for (WorkItem wi:workItemListToArchive) {
            // Items already in the requested state are skipped, so the result map lists only
            // changed items; for keys 5 and 7 with flag true where 5 is already archived, the map
            // holds only 7 mapped to true.
            if (wi.isArchived() == isArchivedFlag) {
                continue;
            }
            
            workItemObjKey = wi.getWorkItemObjKey();

            if (isArchivedFlag) {
                this.workItemDao.setWorkItemArchive(workItemObjKey, true);
                workItemArchivedMap.put(workItemObjKey, true);
            } else {
                this.workItemDao.setWorkItemArchive(workItemObjKey, false);
                workItemArchivedMap.put(workItemObjKey, false);
            }

            StringBuilder log = new StringBuilder();
            log = LogUtil.makeChangeLog(log, rb.getString("wm.label.is_archived"), String.valueOf(wi.isArchived()), String.valueOf(isArchivedFlag), rb, true);
        }
        
        // The client receives the map under the name workItemArchivedMap, keyed by object key with
        // the new flag as value.
        rv.put("workItemArchivedMap", workItemArchivedMap);
        
        return rv;
    }

    @Transactional
    public void moveWorkItem(Company company, Project proj, FormSetting fs) throws ServerException {
        // A missing target_key falls back to -1, which the check below rejects.
        int targetKey = fs.getInt("target_key", -1);
        String workItemKeyString = fs.getValue("taskmove");
        List<String> workItemKeyList = CtuUtil.makeTokens(workItemKeyString, ",");

        int targetType = this.projectIF.getObjTypeByObjKey(proj, targetKey);
        // The target must be a positive key whose type the project service can resolve to a
        // non-negative value; otherwise nothing is moved.
        if (targetKey <= 0 || targetType < 0) {
            throw new InvalidParameterServerException("invalid key:" + targetKey);
        }

        // Loading every item under the project root restricts moves to items of this project,
        // since keys absent from the map are skipped.
        List<WorkItem> allIworkItemList = this.getAllWorkItemsByRootKey(company.getCompanyKey(), proj.getProjObjKey());
        
        Map<Integer, WorkItem> workItemMapByObjKey = this.getworkItemMapByObjKey(allIworkItemList);
        
        Map<Integer, List<WorkItem>> workItemMapByParentKey = this.getworkItemMapByParentKey(allIworkItemList);

        WorkItem wi;
        MultiValueMap oldParentKeyMap = new MultiValueMap();
        // For taskmove of "12,abc,99" where 99 is not in the project, only item 12 is moved: abc
        // fails parsing and 99 finds no item.
        for (String workItemKeyStr : workItemKeyList) {
            try {
                wi = workItemMapByObjKey.get(Integer.parseInt(workItemKeyStr));
                
                if (wi == null) {
                    continue;
                }
                
                oldParentKeyMap.put(wi.getParentObjKey(), wi);
                this.workItemDao.moveWorkItem(wi.getWorkItemObjKey(), targetKey);
            } catch (NumberFormatException e) {
                // exception means wrong key
                // just ignore here
            }
        }
    }
    
}
