package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;

@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {
    private static final Logger log = LoggerFactory.getLogger(ProjTemplateIFImpl.class);

    @Autowired
    private TaskDaoIF TaskDao;

    @Autowired
    GenKey genKey;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    TaskFlowIF taskFlowIF;

    /**
     * Copies the template's topics, tasks, schedules, folders, docs and resource estimates into
     * project projObjKey. The parentObjKeysOf* maps translate source object keys to new keys, both
     * held as strings. A null template or data element leaves the project untouched.
     */
    private void processData(Company comp, User user, int projObjKey, ProjUda projUda,
                             ProjSda projSda, Element projDatas, List parentList, ProjTemplate projTemplate,
                             Element projStruc, List topicKeyMap, List docTopicObjKeys, List taskKeyMap,
                             List resourceEstimateKeyMap, Map subTeamKeyMap) {
        try {
            if (projTemplate == null || projDatas == null) {
                return;
            }

            int srcProjObjKey = projTemplate.getProjObjKey();

            String checkTopicAccessFlag = projTemplate.getCheckTopicAccessFlag();
            Element xmlTopics = (Element) projDatas.getElementsByTagName("topics").item(0);
            Element xmlTasks = (Element) projDatas.getElementsByTagName("tasks").item(0);
            // The SDA definitions come from projStruc, not projDatas, so projStruc must be
            // non-null even when only data is copied.
            Element xmlSdas = (Element) projStruc.getElementsByTagName("sdas").item(0);
            // Project Schedule
            Element xmlTaskSchedules = (Element) projDatas.getElementsByTagName("task_schedules").item(0);
            Element xmlTaskDependencies = (Element) projDatas.getElementsByTagName("task_dependencies").item(0);
            Element xmlTaskConstraints = (Element) projDatas.getElementsByTagName("task_constraints").item(0);
            // Any one of the three schedule elements marks the template as using the newer
            // schedule format.
            boolean isNewScheduleVersion = (xmlTaskSchedules != null || xmlTaskDependencies != null || xmlTaskConstraints != null);


            Element xmlDocs = (Element) projDatas.getElementsByTagName("docs").item(0);
            Element xmlResourceEstimates = (Element) projDatas.getElementsByTagName("resource_estimates").item(0);

            Element xmlDocTopics = (Element) projDatas.getElementsByTagName("docTopics").item(0);
            Element xmlFolders = (Element) projDatas.getElementsByTagName("folders").item(0);

            ProjectBase pb = projectIF.getProjectBase(comp.getCompanyKey(), projObjKey);
            Map parentObjKeysOfTopicType = new HashMap();
            Map parentObjKeysOfTaskType = new HashMap();
            Map parentObjKeysOfFolderType = new HashMap();

            // Objects whose parent is the source project get reattached to the new project.
            parentObjKeysOfTopicType.put(Integer.toString(srcProjObjKey), Integer.toString(projObjKey));

            // Only two-tier projects let tasks hang directly off the project.
            if (pb.isTwoTier()) {
                parentObjKeysOfTaskType.put(Integer.toString(srcProjObjKey), Integer.toString(projObjKey));
            }

            List projProcessList = taskFlowIF.getProjProcesses(comp.getCompanyKey(), pb.getProjObjKey());
            Map processKeyM2ProjProcess = new HashMap();

            // If two processes share a process key, the later one wins.
            for (Iterator iterator = projProcessList.iterator(); iterator.hasNext(); ) {
                ProjProcess pp = (ProjProcess) iterator.next();
                processKeyM2ProjProcess.put(pp.getProcessKey(), pp);
            }

            try {
                Map parentObjKeysOfDocType = getDocElementParent(xmlDocs);

                // Topics must be processed before tasks and docs so their parent keys can be
                // resolved.
                if (pb.isThreeTier()) {
                    processTopics(comp, user, pb, projUda, processKeyM2ProjProcess, xmlTopics,
                            parentObjKeysOfTopicType, parentObjKeysOfTaskType,
                            parentObjKeysOfDocType, parentList, topicKeyMap, checkTopicAccessFlag);
                }

                // Doc topics always run, with an empty access-check flag.
                processTopics(comp, user, pb, projUda, processKeyM2ProjProcess, xmlDocTopics,
                        parentObjKeysOfTopicType, parentObjKeysOfTaskType, parentObjKeysOfDocType,
                        parentList, docTopicObjKeys, "");

                // A new schedule draft is created before the tasks are saved
                int draftKey = -1;
                // Without Gantt, draftKey stays -1 and no draft is created.
                int versionNo = 1;
                if (pb.isGanttEnabled()) {
                    draftKey = genKey.genKey("schedule_draft_key");
                    versionNo = TaskDao.getNextVersionOfScheduleDraft(comp.getCompanyKey(), projObjKey, "C");
                    TaskDao.createScheduleDraft(comp.getCompanyKey(), projObjKey, draftKey, versionNo, "C",
                            0, 0, 0, 0, 0, "N");
                }

                processTasks(comp, user, pb, projUda, projSda, processKeyM2ProjProcess,
                        taskKeyMap, draftKey, xmlTasks, parentObjKeysOfTopicType, parentObjKeysOfTaskType,
                        parentObjKeysOfDocType, xmlSdas, isNewScheduleVersion, subTeamKeyMap);

                // Schedules and dependencies rely on the task keys that processTasks has just
                // filled in.
                if (pb.isGanttEnabled() && isNewScheduleVersion) {
                    processTaskSchedules(comp, pb, xmlTaskSchedules, parentObjKeysOfTaskType);
                    processTaskDependencies(xmlTaskDependencies, parentObjKeysOfTaskType);
                }

                Set visited = new HashSet();

                if (xmlFolders != null) {
                    processFolder(comp, user, pb, srcProjObjKey, xmlFolders,
                            parentObjKeysOfTaskType, parentObjKeysOfFolderType, visited, subTeamKeyMap);
                }
                // Docs run after folders so that folder parents are already mapped.
                processDocs(comp, user, pb, processKeyM2ProjProcess, xmlDocs,
                        parentObjKeysOfTopicType, parentObjKeysOfTaskType, parentObjKeysOfFolderType);

                // Imported templates skip resource estimates.
                if (!projTemplate.isFromImport()) {
                    processResourceEstimates(comp.getCompanyKey(), projObjKey, resourceEstimateKeyMap,
                            xmlResourceEstimates, parentObjKeysOfTopicType, parentObjKeysOfTaskType,
                            parentObjKeysOfDocType);
                }

            } catch (ValidationException ve) {
                log.warn("ValidationException occurred: " + ve);

                if (ve.hasMessage()) {
                    Object[] mesgs = ve.getMessages();
                    for (int i = 0; i < mesgs.length; i++) {
                        log.warn("Exception " + (i + 1) + ": " + mesgs[i].toString());
                    }
                }

                // The caller sees only one generic message. The original messages appear only in
                // the log above.
                ValidationException nve = new ValidationException();
                nve.addMessage("msg.validation.invalid_datas_in_proj_template");

                throw nve;
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
