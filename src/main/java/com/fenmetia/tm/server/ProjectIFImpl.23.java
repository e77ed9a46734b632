/*
 * Handles two project-level changes: handing a project's ownership to another user through member
 * rows, and saving one set's task key index, sort index, sort order and unique constraint. Both
 * public methods run in a transaction that rolls back on any exception, so their DAO writes
 * succeed or fail together. setTaskKeyIndex reads the current values from the passed Project and
 * checks the form's choices against the project's UDA or SDA definitions. It then overwrites only
 * the slot for the chosen set and rewrites the whole project base row through ProjectDao.
 * Afterwards it evicts entries held by the inherited cache manager.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements UserIFListener, ProjectIF {

	private static final Logger logger=LoggerFactory.getLogger(ProjectIFImpl.class);

    /**
     * Both DAOs are injected by Spring; ProjectDao receives the full project base row and
     * ProjMemberDao receives the member rows.
     */
    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private ProjMemberDaoIF ProjMemberDao;

    /**
     * Changes the owner by rewriting member rows: the old user is re-added with role "m", then the
     * new user with role "i", both at level "U". It returns the key of the user who ends up as
     * owner.
     */
    @Override
	@Transactional(rollbackFor = Exception.class)
    public int updateProjOwner(int memberOfComp, int projObjKey, int oldUserKey, int newUserKey)
            throws ServerException
    {
        // do nothing when the old user is the same as the new one
        if (oldUserKey == newUserKey)
        {
            return oldUserKey;
        }

        String ownerLevel = "U";
        // toMember is reused for both users, old owner first. Each add follows a delete for the
        // same user and level. A failure in any of the four calls rolls back the earlier ones,
        // because the whole method is one transaction.
        int toMember = oldUserKey;

        // re-add the previous owner as an ordinary member
        deleteProjMember(projObjKey, toMember, ownerLevel);
        ProjMemberDao.addProjMember(memberOfComp, projObjKey, toMember, "m", ownerLevel, "");

        toMember = newUserKey;
        ownerLevel = "U";

        deleteProjMember(projObjKey, toMember, ownerLevel);
        // The new owner goes through the same delete-then-add pair, with role "i" instead of "m";
        // ownerLevel is reassigned to the same "U" value.
        ProjMemberDao.addProjMember(memberOfComp, projObjKey, toMember, "i", ownerLevel, "");

        return newUserKey;
    }


    /**
     * Validation messages are gathered in validEx and thrown together before any write. A UDA of
     * type 9 is the exception: it aborts at once with AccessViolationServerException. The isSda
     * flag only decides which definitions check the key index; the sort index carries its own
     * encoding.
     */
    @Override
	@Transactional(rollbackFor = Exception.class)
    public void setTaskKeyIndex(User user, Company company, Project proj, FormSetting form, boolean isSda)
            throws ServerException
    {
        ValidationException validEx = new ValidationException();

        ProjectBase projBase = proj.getProjBase();
        int projObjKey = projBase.getProjObjKey();
        int memberOfComp = company.getCompanyKey();

        // All six slots of each group are read so the full row can be written back later with just
        // the chosen set's slot changed.
        int taskKeyIndex = projBase.getTaskKeyIndex();
        int taskKeyIndex2 = projBase.getSecondTaskKeyIndex();
        int taskKeyIndex3 = projBase.getThirdTaskKeyIndex();
        int taskKeyIndex4 = projBase.getFourthTaskKeyIndex();
        int taskKeyIndex5 = projBase.getFifthTaskKeyIndex();
        int taskKeyIndex6 = projBase.getSixthTaskKeyIndex();

        int taskSortingIndex = projBase.getTaskSortingIndex();
        int taskSortingIndex2 = projBase.getSecondTaskSortingIndex();
        int taskSortingIndex3 = projBase.getThirdTaskSortingIndex();
        int taskSortingIndex4 = projBase.getFourthTaskSortingIndex();
        int taskSortingIndex5 = projBase.getFifthTaskSortingIndex();
        int taskSortingIndex6 = projBase.getSixthTaskSortingIndex();

        int taskSortingOrder = projBase.getTaskSortingOrder();
        int taskSortingOrder2 = projBase.getSecondTaskSortingOrder();
        int taskSortingOrder3 = projBase.getThirdTaskSortingOrder();
        int taskSortingOrder4 = projBase.getFourthTaskSortingOrder();
        int taskSortingOrder5 = projBase.getFifthTaskSortingOrder();
        int taskSortingOrder6 = projBase.getSixthTaskSortingOrder();

        // The defaults -1 for the key index and -999 for the sort index skip validation below.
        // Sort order defaults to 1, and uda_set defaults to 0, which lands in the switch's default
        // branch.
        int taskKeyIndexValue = form.getInt("task_key_index", -1);
        int taskSortIndexValue = form.getInt("task_sorting_index", -999);
        int sortOrderValue = form.getInt("sort_order", 1);

        int udaSetId = form.getInt("uda_set", 0);

        // Values 1025 through 1028 and the -1 default bypass the lookup. Any other value must name
        // a definition in set udaSetId, else a message is recorded.
        if (taskKeyIndexValue != 1025 && taskKeyIndexValue != 1026 //
                && taskKeyIndexValue != 1027 && taskKeyIndexValue != 1028 //
                && taskKeyIndexValue != -1)
        {
            // SDA and UDA definitions are both required to be in summary view before they can
            // serve as the key index.
            if (isSda)
            {
                ProjSda projSda = proj.getProjSda();

                SdaDef sdaDef = projSda.getSdaDef(udaSetId, taskKeyIndexValue);

                if (sdaDef == null)
                {
                    validEx.addMessage("task_key_index", "Invalid SDA Ref No");
                }
                else if (!sdaDef.isInSummaryView())
                {
                    validEx.addMessage("task_key_index", "SDA must be in summary view to be an index field.");
                }
            }
            else
            {
                ProjUda projUda = proj.getProjUda();

                UdaDef udaDef = projUda.getUdaDef(udaSetId, taskKeyIndexValue);

                if (udaDef == null)
                {
                    validEx.addMessage("task_key_index", "Invalid UDA Ref No");
                }
                else if (udaDef.getUdaType() == 9)
                {
                    // Unlike the other failures, this is thrown immediately instead of being added
                    // to validEx, so messages gathered so far are dropped.
                    throw new AccessViolationServerException("System not permit set uda of urlType as index");
                }
                else if (!udaDef.isInSummaryView())
                {
                    validEx.addMessage("task_key_index", "UDA must be in summary view to be an index field.");
                }
            }
        }

        // The offset is added after the lookup, so validation used the raw ref. For example, SDA
        // ref 5 is saved as 10005, while -1 is left as -1.
        if (isSda && taskKeyIndexValue != -1)
        {
            // SDA ref numbers are stored offset by 10000
            taskKeyIndexValue += 10000;
        }

        // The sort index arrives already encoded, so isSda plays no part here. Definitions for it
        // must be required, not in summary view.
        if (taskSortIndexValue != 1025 && taskSortIndexValue != 1026 //
                && taskSortIndexValue != 1027 && taskSortIndexValue != 1028 //
                && taskSortIndexValue != -999)
        {
            // A value of 10000 or more names an SDA: 10003 looks up SDA ref 3. Values below 1000
            // name a UDA. Values from 1000 to 9999, other than 1025-1028, pass without any lookup.
            if (taskSortIndexValue >= 10000)
            {
                int taskSortIndexValueSDA = taskSortIndexValue - 10000;

                ProjSda projSda = proj.getProjSda();
                SdaDef sdaDef = projSda.getSdaDef(udaSetId, taskSortIndexValueSDA);

                if (sdaDef == null)
                {
                    validEx.addMessage("task_sorting_index", "Invalid SDA Ref No");
                }
                else if (!sdaDef.isRequired())
                {
                    validEx.addMessage("task_sorting_index", "UDA must be in required view to be an index field.");
                }
            }
            else if (taskSortIndexValue < 1000)
            {
                ProjUda projUda = proj.getProjUda();
                UdaDef udaDef = projUda.getUdaDef(udaSetId, taskSortIndexValue);

                if (udaDef == null)
                {
                    validEx.addMessage("task_sorting_index", "Invalid UDA Ref No");
                }
                else if (!udaDef.isRequired())
                {
                    validEx.addMessage("task_sorting_index", "UDA must be in required view to be an index field.");
                }
            }
        }

        // All recorded messages are thrown as one exception, and nothing has been written yet.
        if (validEx.hasMessage())
        {
            throw validEx;
        }

        // makeConstraints appends the four task_unique form values into this one builder, in the
        // order topic, task, subtask, milestone. The result becomes the chosen set's unique
        // constraint.
        StringBuilder constraints = new StringBuilder();

        String topicUnique = form.getValue("task_unique_1");
        String taskUnique = form.getValue("task_unique_2");
        String subtaskUnique = form.getValue("task_unique_3");
        String milestUnique = form.getValue("task_unique_4");

        makeConstraints(topicUnique, constraints);
        makeConstraints(taskUnique, constraints);
        makeConstraints(subtaskUnique, constraints);
        makeConstraints(milestUnique, constraints);

        // Slots 5 and 8 are never filled or passed on. Only sets 0-4, 6 and 7 carry a unique
        // constraint.
        String[] uniqueConstraints = new String[9];

        uniqueConstraints[0] = projBase.getUdaSet0UniqueConstraint();
        uniqueConstraints[1] = projBase.getUdaSet1UniqueConstraint();
        uniqueConstraints[2] = projBase.getUdaSet2UniqueConstraint();
        uniqueConstraints[3] = projBase.getUdaSet3UniqueConstraint();
        uniqueConstraints[4] = projBase.getUdaSet4UniqueConstraint();

        uniqueConstraints[6] = projBase.getUdaSet6UniqueConstraint();
        uniqueConstraints[7] = projBase.getUdaSet7UniqueConstraint();

        // Only the chosen set's constraint is replaced. For example, udaSetId 6 overwrites slot 6,
        // while udaSetId 5 leaves every constraint as read from projBase.
        if (udaSetId >= 0 && udaSetId <= 4 || 6 <= udaSetId && udaSetId <= 7)
        {
            uniqueConstraints[udaSetId] = constraints.toString();
        }

        boolean cleanProjectCatch = false;

        // Sets 2, 3 and 4 map to slots two to four, and sets 6 and 7 to slots five and six. Any
        // other id, including 0, 1 and 5, falls to the first slot. Each branch compares the old
        // sort order and index before overwriting them; a change to the key index alone never sets
        // cleanProjectCatch.
        switch (udaSetId)
        {
            case 2:
                cleanProjectCatch = taskSortingOrder2 != sortOrderValue || taskSortingIndex2 != taskSortIndexValue;
                taskKeyIndex2 = taskKeyIndexValue;
                taskSortingIndex2 = taskSortIndexValue;
                taskSortingOrder2 = sortOrderValue;
                break;

            case 3:
                cleanProjectCatch = taskSortingOrder3 != sortOrderValue || taskSortingIndex3 != taskSortIndexValue;
                taskKeyIndex3 = taskKeyIndexValue;
                taskSortingIndex3 = taskSortIndexValue;
                taskSortingOrder3 = sortOrderValue;
                break;

            case 4:
                cleanProjectCatch = taskSortingOrder4 != sortOrderValue || taskSortingIndex4 != taskSortIndexValue;
                taskKeyIndex4 = taskKeyIndexValue;
                taskSortingIndex4 = taskSortIndexValue;
                taskSortingOrder4 = sortOrderValue;
                break;

            case 6:
                cleanProjectCatch = taskSortingOrder5 != sortOrderValue || taskSortingIndex5 != taskSortIndexValue;
                taskKeyIndex5 = taskKeyIndexValue;
                taskSortingIndex5 = taskSortIndexValue;
                taskSortingOrder5 = sortOrderValue;
                break;

            case 7:
                cleanProjectCatch = taskSortingOrder6 != sortOrderValue || taskSortingIndex6 != taskSortIndexValue;
                taskKeyIndex6 = taskKeyIndexValue;
                taskSortingIndex6 = taskSortIndexValue;
                taskSortingOrder6 = sortOrderValue;
                break;

            default:
                logger.warn("clean project catch");
                cleanProjectCatch = taskSortingOrder != sortOrderValue || taskSortingIndex != taskSortIndexValue;
                taskKeyIndex = taskKeyIndexValue;
                taskSortingIndex = taskSortIndexValue;
                taskSortingOrder = sortOrderValue;
                break;
        }

        // Every column is passed back from projBase unchanged except the three index groups and
        // the unique constraints computed above.
        ProjectDao.updateProjectBase(memberOfComp, projObjKey, projBase.getProjName(), projBase.getProjID(),
                projBase.getProjDesc(), projBase.getProjOwnerKey(), projBase.getProjOwnerID(), projBase.getProjType(),
                projBase.getProjImportance(), projBase.getProjSponsor(), projBase.getProjOfficeAddress(),
                projBase.getStartDate(), projBase.getEndDate(), projBase.getProjStatus(), projBase.getTopicLabel(),
                projBase.getTaskLabel(), projBase.getSecondTaskLabel(), projBase.getThirdTaskLabel(),
                projBase.getFourthTaskLabel(), projBase.getFifthTaskLabel(), projBase.getSixthTaskLabel(),
                projBase.getCheckTopicAccessFlag(), projBase.getCheckTaskAccessFlag(), projBase.getIsThreeTierFlag(),
                taskKeyIndex, taskKeyIndex2, taskKeyIndex3, taskKeyIndex4, taskKeyIndex5, taskKeyIndex6,
                taskSortingIndex, taskSortingIndex2, taskSortingIndex3, taskSortingIndex4, taskSortingIndex5, taskSortingIndex6,
                taskSortingOrder, taskSortingOrder2, taskSortingOrder3, taskSortingOrder4, taskSortingOrder5, taskSortingOrder6,
                projBase.getIsArchivedFlag(), projBase.getIsGanttEnabledFlag(), projBase.getIsTaskFlowEnabledFlag(),
                projBase.getIsTriggerEnabledFlag(), projBase.getUseWorkingDayFlag(), projBase.getCpMarkedByFlag(),
                projBase.getCpFloatCriteria(), projBase.getEnabledUdaSets(), projBase.getEnabledSdaSets(),
                projBase.getKnowledgeTypes(), projBase.getStatisticReportKey(), projBase.getProjResourceEnabledFlag(),
                projBase.getMarsEnabledFlag(), projBase.getCostManagementEnableFlag(),projBase.getDailyReportEnabledFlag(),
				projBase.getQualityIssueEnabledFlag(), projBase.getProjPhotoEnabledFlag(), projBase.getCustomerKey(),
                projBase.getObjective(), projBase.getDeliverables(), projBase.getBudget(), projBase.getResources(),
                projBase.getAssumptions(), projBase.getConstraints(), projBase.getOthers(), projBase.getAuthorizedAt(),
                uniqueConstraints[0], uniqueConstraints[1], uniqueConstraints[2], uniqueConstraints[3],
                uniqueConstraints[4], uniqueConstraints[6], uniqueConstraints[7],
                projBase.getProcessKey(), projBase.getProcessInstanceKey(), projBase.getStateInstanceKey(),
                projBase.getSda0(), projBase.getSda1(), projBase.getSda2(), projBase.getSda3(), projBase.getSda4(),
                projBase.getSda5(), projBase.getSda6(), projBase.getSda7(), projBase.getSda8(), projBase.getSda9(),
                projBase.getSda10(), projBase.getSda11(), projBase.getSda12(), projBase.getSda13(), projBase.getSda14(),
                projBase.getSda15(), projBase.getSda16(), projBase.getSda17(), projBase.getSda18(), projBase.getSda19(),
                projBase.getUda40(), projBase.getUda41(), projBase.getUda42(), projBase.getUda43(), projBase.getUda44(),
                projBase.getUda45(), projBase.getUda46(), projBase.getUda47(), projBase.getUda48(), projBase.getUda49(),
                projBase.getUda50(), projBase.getUda51(), projBase.getUda52(), projBase.getUda53(), projBase.getUda54(),
                projBase.getUda55(), projBase.getUda56(), projBase.getUda57(), projBase.getUda58(), projBase.getUda59());

        // Objects cached for the project are evicted only when sorting changed. The project and
        // its attribute entries are always evicted after the write.
        if (cleanProjectCatch)
        {
            removeCachedObjectsOfProject(company, projObjKey);
        }

        removeCachedProject(memberOfComp, projObjKey);
        removeCachedProjAttribute(projObjKey);
    }
}
