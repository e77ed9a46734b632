/*
 * Copies resource usages from ancestor tasks down to tasks, then deletes the ancestor usages. It
 * loads the project's usages grouped by task key and takes each given task, or every project task
 * when none are given, for which hasActiveTask() is false. For each such task it walks up the
 * parent chain to the nearest ancestor that has usages, and copies them under new keys if the task
 * has none of its own. Every matched ancestor list is then deleted after the loop. Company and
 * project are fixed at construction, and the DAO, resource service and key generator are injected
 * through @Configurable.
 */
package com.fenmetia.tm.server.resource;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ResourceUsage;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.ResourceIF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.transaction.annotation.Transactional;

@Configurable(autowire = Autowire.BY_TYPE)
public class TopDownResourceUsageLauncher {
    /**
     * Created in the constructor, not injected, and named after the runtime class.
     */
    private Logger _cat;
	@Autowired private ResourceDaoIF ResourceDao;
    @Autowired private ResourceIF resourceIF;
    @Autowired private GenKey genKey;

    private Company company;
    private Project project;

	public TopDownResourceUsageLauncher(Company company,Project project) {
        this._cat = LoggerFactory.getLogger(getClass());
		this.company=company;
		this.project=project;
	}

    /**
     * Creations and deletions run in one transaction.
     */
    @Transactional
    public void topDownCloneResourceUsageToNewSubTask(List<TaskBase> newTaskList) throws ServerException {
        _cat.debug("TopDownResourceUsageLauncher, projObjKey : " + project.getProjObjKey());

        List<ResourceUsage> beDeletedRUList = new ArrayList<ResourceUsage>();
        // If the map is null nothing is copied, and the delete loop runs over an empty list.
        Map<Integer, List<ResourceUsage>> taskKeyM2RU = resourceIF.getTaskKeyM2ResourceUsagesByProjKey(company, project.getProjObjKey());

        if (taskKeyM2RU != null) {
            if (newTaskList == null) {
                // A null list means every task of the project is processed.
                newTaskList = this.project.getTasks();
            }
            for (TaskBase tb : newTaskList) {
                if (tb != null && !tb.hasActiveTask()) {
                    // walk up the parent chain until an ancestor with resource usages is found
                    int parentKey = tb.getParentObjKey();
                    TaskBase parenttb = project.getTaskByTaskObjKey(parentKey);
                    // The walk ends when no task is found for parentKey, so a task with no
                    // ancestor usages gets nothing.
                    while (parenttb != null){
                        if (taskKeyM2RU.get(parenttb.getTaskObjKey()) != null) {
                            List<ResourceUsage> ruList = taskKeyM2RU.get(parenttb.getTaskObjKey());
                            // If the task already has its own usages, no copies are made, but the
                            // ancestor's list is still queued for deletion.
                            if (taskKeyM2RU.get(tb.getTaskObjKey()) == null){
                                int ruKey = 0;
                                for (ResourceUsage ru : ruList) {
                                    // Each copy takes a new key from the "res_key" sequence and
                                    // keeps the source fields, except that the task key and
                                    // company key come from this task and launcher.
                                    ruKey = genKey.genKey("res_key");

                                    ResourceDao.createResourceUsage(ruKey, ru.getSlObjKey(), ru.getRcObjKey(),
                                            ru.getResObjKey(), ru.getProjObjKey(), company.getCompanyKey(),
                                            tb.getTaskObjKey(), ru.getRt(),
                                            ru.getOt(), ru.getType(), ru.getResType(), ru.getBookedOn());
                                }
                            }
                            // When several tasks share an ancestor, the same list is added again
                            // each time, so its delete statements repeat.
                            beDeletedRUList.addAll(ruList);
                            // Only the nearest ancestor with usages is used.
                            break;
                        }else{
                            parentKey = parenttb.getParentObjKey();
                        }
                        parenttb = project.getTaskByTaskObjKey(parentKey);
                    }
                }
            }
        }

        for(ResourceUsage ru: beDeletedRUList) {
            // Rows are matched by these column values rather than by the usage's own key, so any
            // row in the company with the same values is removed.
            Literal extraSql = new Literal(" AND root_obj_key="+ru.getRootObjKey()+
                    " AND rc_obj_key="+ru.getRcObjKey()+
                    " AND res_obj_key="+ru.getResObjKey()+
                    " AND sl_obj_key="+ru.getSlObjKey()+
                    " AND type='"+ru.getType()+
                    "' AND res_type='"+ru.getResType()+"'");
            ResourceDao.deleteResourceUsages(company.getCompanyKey(),extraSql);
        }
    }

    /**
     * Same as passing null: all project tasks are processed.
     */
    public void topDownCloneResourceUsageToNewSubTask() throws ServerException {
    	topDownCloneResourceUsageToNewSubTask(null);
    }

}
