/*
 * Manages issue processes, issue state definitions and the placement of issues, handing all
 * persistence to the injected MarsDaoIF. Template processes are stored under object key 0 and are
 * copied into a project or work sheet only for issue types that have no processes there yet.
 * Moving and deleting issues both load the project's issues, group them by parent, and then call
 * updateHasIssueFlag for each affected parent. Each public method runs in one Spring transaction,
 * and failures for a single issue inside the move and delete loops are swallowed so the remaining
 * issues are still handled.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.MultiValueMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extends a cache manager keyed by Integer with MarsModule values; none of the methods below read
 * or write that cache directly.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule>
      implements MarsIF {

    @Autowired
    ProjectIF projectIF;
    
    @Autowired
    private TaskIF taskIF;

    @Autowired
    private MarsDaoIF MarsDao;


   /**
    * Adds the given processes to the template issue processes of an issue type,
    * skipping those that already exist.
    * @param issueTypeKey
    * @param processKeyList process keys as strings
    * @return the keys of the processes that were created
    */
   @Override
   @Transactional
   public List batchCreateIssueProcess(int issueTypeKey, List<String> processKeyList) {
       int projObjKey = 0;// the template project's obj key is 0
       List resultKeyList = new ArrayList();
       // Loads the processes that already exist on the template for this issue type, so that only
       // missing ones are created.
       List<IssueProcess> nowIssueProcess = getIssueProcesses(projObjKey, issueTypeKey);
       // drop the processes that already exist
       for (IssueProcess ip : nowIssueProcess) {
           // The caller passes keys as strings, so each existing key is turned into its decimal
           // string before matching. Only the first match is removed, and the caller's list is
           // changed in place. Example: existing processes 3 and 5 with input ["3","7"] leave
           // ["7"], so one process 7 is created and [7] is returned.
           int index = processKeyList.indexOf(Integer.toString(ip.getProcessKey()));
           if (index >= 0) {
              processKeyList.remove(index);
           }
       }
       for (String k : processKeyList) {
           // A non-numeric key throws NumberFormatException, which escapes the method and rolls
           // back the transaction, including processes already created in this call.
           int processKey = Integer.parseInt(k);
           // New template processes are given "N" as the default-process flag, the same argument
           // position that the copy methods fill from the template's flag.
           MarsDao.createIssueProcess(projObjKey, issueTypeKey, processKey, "N", "Y");
           resultKeyList.add(processKey);
       }
       return resultKeyList;
   }

   /**
    * Copies the template issue processes to a project for every issue type
    * that has no processes there yet.
    * @param companyKey
    * @param projObjKey
    */
   @Override
   @Transactional
   public void createDefaultProjIssueProcesses(int companyKey, int projObjKey) {
	   List<IssueType> issueTypes = getIssueTypes(companyKey);
	   // With no issue types for the company there is nothing to copy.
	   if (issueTypes.isEmpty()) return;
	   for (IssueType issueType : issueTypes) {
		   List<IssueProcess> oldProcesses = getIssueProcesses(projObjKey, issueType.getIssueTypeKey());
		   // Issue types that already have processes on this object are skipped, so calling this
		   // again creates no duplicates.
		   if (oldProcesses.size() > 0) continue;
		   
		   List<IssueProcess> defaultProcesses = getIssueProcesses(0, issueType.getIssueTypeKey());
		   for (IssueProcess issueProcess : defaultProcesses) {
	    		// Each copy keeps the template's default-process flag.
	    		MarsDao.createIssueProcess(projObjKey, issueType.getIssueTypeKey(), 
	    				issueProcess.getProcessKey(), issueProcess.getIsDefaultProcessFlag(), "Y");
		   }
	   }
   }
   
   /**
    * Copies the template issue processes to a work sheet for every issue type
    * that has no processes there yet.
    * @param companyKey
    * @param workSheetObjKey
    */
   @Override
   @Transactional
   public void createDefaultWorkSheetIssueProcesses(int companyKey, int workSheetObjKey) {
	   List<IssueType> issueTypes = getIssueTypes(companyKey);
	   if (issueTypes.isEmpty()) return;
	   for (IssueType issueType : issueTypes) {
		   List<IssueProcess> oldProcesses = getIssueProcesses(workSheetObjKey, issueType.getIssueTypeKey());
		   // Same skip rule as for projects: only issue types with no processes on the work sheet
		   // are filled from the template at key 0.
		   if (oldProcesses.size() > 0) continue;
		   
		   List<IssueProcess> defaultProcesses = getIssueProcesses(0, issueType.getIssueTypeKey());
		   for (IssueProcess issueProcess : defaultProcesses) {
	    		MarsDao.createIssueProcess(workSheetObjKey, issueType.getIssueTypeKey(), 
	    				issueProcess.getProcessKey(), issueProcess.getIsDefaultProcessFlag(), "Y");
		   }
	   }
   }

   /**
    * Archives an issue state by setting its archived flag.
    * @param stateKey
    */
   @Override
   @Transactional
   public void deleteIssueState(int stateKey) {
	   // Archiving does not remove the row; it writes the current name, description and flags back
	   // unchanged with the archived flag set to "Y". An unknown state key does nothing.
	   IssueStateDef issueStateDef = getIssueStateDef(stateKey);
	   if (issueStateDef == null) return;
       MarsDao.updateIssueStateDef(stateKey, issueStateDef.getStateName(), issueStateDef.getDescription(), 
    		   issueStateDef.getIsFinishStateFlag(), issueStateDef.getIsTerminateStateFlag(), "Y");
   }

   /**
    * Updates an issue state definition.
    * @param stateKey
    * @param stateName
    * @param description
    * @param isFinishStateFlag
    * @param isTerminateStateFlag
    * @param isArchivedFlag
    */
   @Override
   @Transactional
   public void updateIssueState(int stateKey, String stateName, String description, 
		   String isFinishStateFlag, String isTerminateStateFlag, String isArchivedFlag) {



       // Every field is overwritten with the given values, with no checks, so callers must pass
       // the full current definition.
       MarsDao.updateIssueStateDef(stateKey, stateName, description, 
    		   isFinishStateFlag, isTerminateStateFlag, isArchivedFlag);

   }


    /**
     * Moves the issues listed in the form to a target project or task.
     * @param company
     * @param user
     * @param proj
     * @param fs
     */
    @Override
    @Transactional
    public void moveIssue(Company company, User user, Project proj,
                          FormSetting fs) {
        // A missing target_key gives -1, which the check below rejects.
        int targetKey = fs.getInt("target_key", -1);
        List<String> issueKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
        // The type lookup runs before the key is validated; a negative result also counts as an
        // invalid target.
        int targetType = projectIF.getObjTypeByObjKey(proj, targetKey);

        if (targetKey <= 0 || targetType < 0) {
            throw new InvalidParameterServerException("invalid key:" + targetKey);
        }

        // Issues are loaded and indexed once, before any move, so the parent map holds the child
        // counts as they were before the move.
        List<Issue> allIssueList = getAllIssuesByRootKey(proj.getProjObjKey());
        Map<Integer, Issue> issueMapByObjKey = getIssueMapByObjKey(allIssueList);
        Map<Integer, List<Issue>> issueMapByParentKey = getIssueMapByParentKey(allIssueList);

        // old parent key -> moved issues
        MultiValueMap oldParentKeyMap = new MultiValueMap();

        for (String issueKeyStr : issueKeyList) {
            StringBuilder log = new StringBuilder();
            CtuResourceBundle rb = user.getResourceBundle();
            try {
                // Unknown keys are skipped; a non-numeric key throws inside the try and is
                // ignored.
                Issue oldIssue = issueMapByObjKey.get(Integer.parseInt(issueKeyStr));
                if (oldIssue == null) continue;
                // remember the old parent to reset its has issue flag later
                oldParentKeyMap.put(oldIssue.getParentObjKey(), oldIssue);
                MarsDao.moveIssue(oldIssue.getIssueObjKey(), targetKey);
                // Both names start as the project name. The source becomes the parent task's key
                // value when the issue did not sit directly under the project root, and the target
                // does the same when the target is a task.
                String sourceName = proj.getProjBase().getProjName();
                String targetName = proj.getProjBase().getProjName();
                if (oldIssue.getParentObjKey() != oldIssue.getRootObjKey()) {
                    TaskBase sourceTask = taskIF.getTaskBase(company.getCompanyKey(), oldIssue.getParentObjKey());
                    sourceName = sourceTask.getKeyValue(proj.getProjBase().getTaskKeyIndex());
                }
                if (targetKey != proj.getProjObjKey()) {
                    TaskBase targetTask = taskIF.getTaskBase(company.getCompanyKey(), targetKey);
                    targetName = targetTask.getKeyValue(proj.getProjBase().getTaskKeyIndex());
                }
                log = LogUtil.makeChangeLog(log, rb.getString("wm.label.move_issue"),
                        sourceName, targetName, rb, true);
                // One change-log entry is written per moved issue.
                createMarsModLogs(company.getCompanyKey(), user.getUserKey(), oldIssue.getIssueObjKey(), log.toString());
            } catch (Exception e) {
            }
        }

        // Flags are updated only when at least one listed issue was found.
        if (oldParentKeyMap.size() > 0) {
            Iterator<Integer> oldParentKeyMapIt = oldParentKeyMap.keySet().iterator();
            while (oldParentKeyMapIt.hasNext()) {
                Integer oldParentKey = oldParentKeyMapIt.next();
                List<Issue> oldChangedIssueList = (List<Issue>) oldParentKeyMap.get(oldParentKey);
                //Update old parent has issue flag to false only all issues of parent have been moved
                List<Issue> oldIssueListByParentKey = issueMapByParentKey.get(oldParentKey);
                // A parent is cleared only when every issue it had before was moved. Example:
                // parent 12 had 3 issues and 3 were moved, so its flag becomes false; with 2 moved
                // it keeps its flag. Because the target is set to true after this loop, a target
                // that was also an old parent ends up true.
                if (oldIssueListByParentKey != null && oldChangedIssueList != null &&
                        oldIssueListByParentKey.size() == oldChangedIssueList.size()) {
                    int parentObjType = projectIF.getObjTypeByObjKey(proj, oldParentKey);
                    updateHasIssueFlag(company.getCompanyKey(), oldParentKey, parentObjType, false);
                }
            }
            //Update new parent has issue flag to true
            updateHasIssueFlag(company.getCompanyKey(), targetKey, targetType, true);
       }
    }


    /**
     * Deletes the given issues with their actions and clears the has issue flag
     * of parents that are left without issues.
     * @param company
     * @param proj
     * @param issueList
     */
    @Override
    @Transactional
    public void archiveIssues(Company company, Project proj, List<Issue> issueList) {
        // A null list does nothing; a null project still deletes the issues but skips the flag
        // update.
        if (issueList == null) return;
        Map<Integer, Integer> parentObjKeyMap = new HashMap<>();
        for (Issue oldIssue : issueList) {
            try {
                MarsDao.deleteIssue(oldIssue.getIssueObjKey());
                MarsDao.deleteActionsByIssueKey(oldIssue.getCompanyKey(), oldIssue.getIssueObjKey());
                // The parent is recorded only after both deletes succeed; duplicates collapse to
                // one entry per parent key.
                parentObjKeyMap.put(oldIssue.getParentObjKey(), oldIssue.getParentObjType());
            } catch (Exception e) {
            }
        }

        if (proj != null && parentObjKeyMap.size() > 0) {
        	// The issues are reloaded after deletion, so the grouping shows only the issues that
        	// are left.
        	List<Issue> allIssueList = getAllIssuesByRootKey(proj.getProjObjKey());
        	Map<Integer, List<Issue>> issueMapByParentKey = getIssueMapByParentKey(allIssueList);
            Iterator<Integer> parentObjKeyIt = parentObjKeyMap.keySet().iterator();
            while (parentObjKeyIt.hasNext()) {
            	Integer parentObjKey = parentObjKeyIt.next(); 
            	Integer parentObjType = parentObjKeyMap.get(parentObjKey);
            	List<Issue> allChildIssueList = issueMapByParentKey.get(parentObjKey);
            	// Example: parent 40 had two issues and both were deleted; it no longer appears in
            	// the grouping, so its flag becomes false.
            	if (parentObjType != null && 
            			(allChildIssueList == null || allChildIssueList.size() <= 0)) {
            		updateHasIssueFlag(company.getCompanyKey(), parentObjKey, parentObjType, false);
            	}
            }
        }
    }

}
