/*
 * Applies a submitted project edit form to a stored project, keeping the stored value for every
 * field the form leaves out. All checks run first and add to one ValidationException, which is
 * thrown before anything is written. After that the project row, change log, time code and search
 * index are updated in turn. The cached project and team are then dropped and the project is read
 * back. That fresh copy drives the access clean-up, the task-flow action, the triggers and the
 * removal of triggers for UDA sets that were switched off.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The default implementation of ProjectIF interface
 */
@Service
public class ProjectIFImpl 
	extends TimestampedObjectCacheManager
	implements UserIFListener, ProjectIF {

	/**
	 * Collaborators are injected by Spring; the DAO fields write the project row, mod log and time
	 * code, while the IF fields supply users, licences, task flow, triggers and search indexing.
	 */
	@Autowired
	private ModLogDaoIF ModLogDao;

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private ResourceDaoIF ResourceDao;

	@Autowired
	private UserIF userIF;

	@Autowired
	private ObjIF objIF;

	@Autowired
	private LicenseIF licenseIF;

	@Autowired
	private UdaIF udaIF;

	@Autowired
	private TaskFlowIF taskflowIF;

	@Autowired
	private TriggerIF triggerIF;
	
	@Autowired
	private SearchIF searchIF;

	/**
	 * Validates the submitted form, stores the changed project data and runs
	 * the follow-up steps (mod log, caches, search index, task flow, triggers).
	 */
	public void doUpdateProject(
			User adminUser, 
			Company company, 
			Project oldProject,
			FormSetting fs
		) throws ServerException {
		// The resource bundle is passed to the SDA processing, the change-log builder and the
		// access clean-up so their messages use the admin user's locale.
		CtuResourceBundle rb = adminUser.getResourceBundle();

		// Filled by makeProjDataModifiedLog with a description of the changed fields; a mod log
		// entry is written only if it ends up non-empty.
		StringBuilder log = new StringBuilder();

		// Every check adds its message here instead of throwing at once, so one submission reports
		// all of its errors together.
		ValidationException ve = new ValidationException();
		ProjectBase oldProj = oldProject.getProjBase();
		ProjUda projUda = oldProject.getProjUda();
		ProjSda projSda = oldProject.getProjSda();
		
		int projectObjKey = oldProj.getProjObjKey();
		int companyKey = company.getCompanyKey();
		
		// A type sent in the form wins, then a non-empty stored type, else "N"; an empty form
		// value is not replaced here and fails the P/N/C check below.
		String projType = 
			fs.containsKey("proj_type") 
				? fs.getValue("proj_type")
				: (oldProj.getProjType() != null && oldProj.getProjType().length() > 0)
					? oldProj.getProjType() : "N";
					
		String checkTopicAccessFlag = 
			CtuUtil.normalizeYesNo(
					fs.getValue("check_topic_access"), oldProj.getCheckTopicAccessFlag());
		String checkTaskAccessFlag = 
			CtuUtil.normalizeYesNo(
					fs.getValue("check_task_access"), oldProj.getCheckTaskAccessFlag());
		// An empty stored three-tier flag is turned into "N" before it is used as the fallback.
		String isThreeTierFlag = 
			CtuUtil.normalizeYesNo(
					fs.getValue("is_three_tier"), oldProj.getIsThreeTierFlag().length()>0 ? oldProj.getIsThreeTierFlag() : "N");

		BasicValidation.validateEmpty(fs, "proj_name", false, ve);
		// Uniqueness is checked only for a non-blank ID, and the project's own key is passed so
		// its current ID does not count as a repeat.
		if (fs.getValue("proj_id").trim().length() > 0 &&
				!isProjIdSingle(fs.getValue("proj_id").trim(), companyKey, projectObjKey)) {
			ve.addMessage("msg.validation.proj_id_does_not_repeat");
			fs.markLabel("proj_id");
		}

		// Each date falls back to the stored date; start is processed with false and the end and
		// authorization dates with true.
		int startDate = processDate(fs, "proj_start_date", null, oldProj.getStartDate(), false, ve);
		int endDate = processDate(fs, "proj_end_date", null, oldProj.getEndDate(), true, ve);
		BasicValidation.validateLong(fs, "budget",  true, ve);
		int authorizedAt = processDate(fs, "authorized_at", null, oldProj.getAuthorizedAt(), true, ve);

		if (!projType.equals("P") && !projType.equals("N") && !projType.equals("C")) {
			ve.addMessage("msg.validation.invalid_proj_type");
		}

		// The ordering check is skipped when either date is 0 or below, so a project with only one
		// date set passes.
		if (    startDate > 0 && endDate > 0 &&
				endDate < startDate) {
			ve.addMessage("msg.validation.proj_end_date_before_proj_begin_date");
			fs.markLabel("proj_end_date");
		}

		String projName = fs.getValue("proj_name", oldProj.getProjName());
		String isArchivedFlag =
			CtuUtil.normalizeYesNo(fs.getValue("is_archived_flag"), oldProj.getIsArchivedFlag());
		int projStatus = fs.getInt("proj_status", oldProj.getProjStatus());		
		String isGanttEnabledFlag =
				CtuUtil.normalizeYesNo(fs.getValue("is_gantt_enabled_flag"), oldProj.getIsGanttEnabledFlag());
		String isTaskFlowEnabledFlag =
				CtuUtil.normalizeYesNo(fs.getValue("is_taskflow_enabled_flag"), oldProj.getIsTaskFlowEnabledFlag());
		String isProjResourceFlag =
				CtuUtil.normalizeYesNo(fs.getValue("proj_resource_enabled_flag"), oldProj.getProjResourceEnabledFlag());
		String isMarsEnabledFlag =
				CtuUtil.normalizeYesNo(fs.getValue("mars_enabled_flag"), oldProj.getMarsEnabledFlag());

		// owner is the current owner loaded by the stored owner ID; newOwner stays the same user
		// unless the form names another ID.
		User owner = userIF.getUserByUserID(company, oldProject.getProjBase().getProjOwnerID());
		User newOwner = owner;
		if(fs.containsKey("proj_owner_id")) {
			String ownerID = fs.getValue("proj_owner_id").trim();
			newOwner = userIF.getUserByUserID(company, ownerID);
			// An unknown owner ID is reported but leaves newOwner null, so the later code relies
			// on the throw at the end of validation.
			if(newOwner == null) {
				ve.addMessage("msg.validation.invalid_proj_owner_id");
				fs.markLabel("proj_owner_id");
			}
		}
		
		// Holds the enabled UDA set numbers as a comma-separated list; the form value is used
		// as-is when present.
		String enabledUdaSets = "";
		
		if (fs.containsKey("enabled_uda_sets")) {
			enabledUdaSets = fs.getValue("enabled_uda_sets");
		} else {
			LicenseKey licenseKey = licenseIF.getLicenseKey(company);
			// Without a ready-made list, sets 2 up to the licence maximum minus 2 are rebuilt one
			// by one; with a maximum of 8 that is sets 2 to 6.
			int first = 2; 
			int last = licenseKey.getMaxUdaSets() - 2; 
			StringBuilder enabledUdaSetsSb = new StringBuilder(); 

			for (int udaSetNo = first; udaSetNo <= last; udaSetNo++) {
				// An explicit enable_udaset_N field decides that set; otherwise the set keeps its
				// stored state. If sets 3 and 5 end up enabled the result is "3,5," with a
				// trailing comma.
				if (fs.containsKey("enable_udaset_" + udaSetNo)) {
					String flag = CtuUtil.normalizeYesNo(fs.getValue("enable_udaset_" + udaSetNo), "N");
					if (flag.equals("Y")) {
						enabledUdaSetsSb.append(udaSetNo);
						enabledUdaSetsSb.append(",");
					}
				} else if (oldProject.getProjBase().isUdaSetEnabled(udaSetNo)) {
					enabledUdaSetsSb.append(udaSetNo);
					enabledUdaSetsSb.append(",");
				}
			}
			enabledUdaSets = enabledUdaSetsSb.toString();
		}

		int taskKeyIndex = oldProj.getTaskKeyIndex(-1);

		// Both calls use 20 slots and add their own errors to ve; the resulting arrays are read at
		// indexes 0 to 19 in the update call below.
		String[] udaValues = projUda.processUdaInputValues(
			oldProject.getProjBase(),
			20, 40,
			taskKeyIndex,
			projUda.getProjectUdaOrder(),
			fs,
			ve,
			false);

		String[] sdaValues = projSda.processSdaInputValues(
				oldProject.getProjBase(),
				20, 0,
				taskKeyIndex,
				projSda.getSdaOrder(-1),
				fs,
				ve,
				false,
				rb);
		
		// Nothing has been written yet, so a failed check leaves the stored project untouched.
		if (ve.hasMessage()) {
			throw ve;
		}

		String isResetProject = fs.getValue("is_reset_project");
		// A reset runs only when the form field equals "1". It works on the stored state instance
		// and logs against the current owner, before any owner change is applied.
		if (isResetProject.equals("1")) {
			StateInstance stateInstance = taskflowIF.loadStateInstance(company.getCompanyKey(), oldProj.getStateInstanceKey());
			taskflowIF.resetTaskFlow(company, owner.getUserKey(), oldProject, oldProj, stateInstance);
			createProjModLog(company.getCompanyKey(), oldProject.getProjObjKey(), oldProj, owner);
		}
		
		// If reading the budget throws, the value stays 0.
		long budget=0;
		try{
			budget=fs.getLong("budget",oldProj.getBudget());
		}
		catch (Exception e) {
		}

		// Compares the merged new values with oldProject and appends the differences to log; it
		// must run before the update so the old values are still available.
		makeProjDataModifiedLog(company, fs, oldProject, rb, log,
				projType, checkTopicAccessFlag, checkTaskAccessFlag,
				isThreeTierFlag, startDate, endDate, isArchivedFlag, isGanttEnabledFlag, isTaskFlowEnabledFlag,
				newOwner, enabledUdaSets,
				sdaValues, udaValues);
		
		int userKey = owner.getUserKey();
		int userKey2 = newOwner.getUserKey();

		// the new owner takes over unless the owner change keeps the current owner
		if (changeProjOwner(companyKey, projectObjKey, userKey, userKey2) != owner.getUserKey()) {
			owner = newOwner;
		}

		// The change log is credited to the admin user unless create_by_user_id names a known
		// user; an unknown ID keeps the admin.
		int userKey3 = adminUser.getUserKey();
		String createByUserID = fs.getValue("create_by_user_id").trim();
		if (!createByUserID.equals("")) {
			User createByUser = userIF.getUserByUserID(company, createByUserID);
			if (createByUser != null) {
				userKey3 = createByUser.getUserKey();
			}
		}

		// Most arguments take the form value with the stored value as fallback, while the trigger,
		// critical-path, cost, daily-report, quality-issue, photo and unique-constraint settings
		// are always copied from the stored project.
		ProjectDao.updateProjectBase(
			companyKey,
			projectObjKey,
			projName,
			fs.getValue("proj_id", oldProj.getProjID()),
			fs.getValue("proj_desc", oldProj.getProjDesc()),
			owner.getUserKey(),
			owner.getUserID(),
			projType,
			fs.getInt("project_importance", oldProj.getProjImportance()),
			fs.getValue("proj_sponsor", (oldProj.getProjSponsor() != null) ? oldProj.getProjSponsor() : "").trim(),
			fs.getValue("proj_office_address", oldProj.getProjOfficeAddress()),
			startDate,
			endDate,
			projStatus,
			fs.getValue("topic_label", oldProj.getTopicLabel()).trim(),
			fs.getValue("task_label", oldProj.getTaskLabel()).trim(),
			fs.getValue("second_task_label",
					(oldProj.getSecondTaskLabel() == null) ?
							"" : oldProj.getSecondTaskLabel())
						.trim(),
			fs.getValue("third_task_label",
					(oldProj.getThirdTaskLabel() == null) ?
							"" : oldProj.getThirdTaskLabel())
						.trim(),
			fs.getValue("fourth_task_label",
					(oldProj.getFourthTaskLabel() == null) ?
							"" : oldProj.getFourthTaskLabel())
						.trim(),
			fs.getValue("fifth_task_label",
					(oldProj.getFifthTaskLabel() == null) ?
							"" : oldProj.getFifthTaskLabel())
						.trim(),
			fs.getValue("sixth_task_label",
					(oldProj.getSixthTaskLabel() == null) ?
							"" : oldProj.getSixthTaskLabel())
						.trim(),
			checkTopicAccessFlag,
			checkTaskAccessFlag,
			isThreeTierFlag,
			fs.getInt("task_key_index", oldProj.getTaskKeyIndex()),
			fs.getInt("second_task_key_index", oldProj.getSecondTaskKeyIndex()),
			fs.getInt("third_task_key_index", oldProj.getThirdTaskKeyIndex()),
			fs.getInt("fourth_task_key_index", oldProj.getFourthTaskKeyIndex()),
			fs.getInt("fifth_task_key_index", oldProj.getFifthTaskKeyIndex()),
			fs.getInt("sixth_task_key_index", oldProj.getSixthTaskKeyIndex()),
			fs.getInt("task_sorting_index", oldProj.getTaskSortingIndex()),
			fs.getInt("second_task_sorting_index", oldProj.getSecondTaskSortingIndex()),
			fs.getInt("third_task_sorting_index", oldProj.getThirdTaskSortingIndex()),
			fs.getInt("fourth_task_sorting_index", oldProj.getFourthTaskSortingIndex()),
			fs.getInt("fifth_task_sorting_index", oldProj.getFifthTaskSortingIndex()),
			fs.getInt("sixth_task_sorting_index", oldProj.getSixthTaskSortingIndex()),
			fs.getInt("task_sorting_order", oldProj.getTaskSortingOrder()),
			fs.getInt("second_task_sorting_order", oldProj.getSecondTaskSortingOrder()),
			fs.getInt("third_task_sorting_order", oldProj.getThirdTaskSortingOrder()),
			fs.getInt("fourth_task_sorting_order", oldProj.getFourthTaskSortingOrder()),
			fs.getInt("fifth_task_sorting_order", oldProj.getFifthTaskSortingOrder()),
			fs.getInt("sixth_task_sorting_order", oldProj.getSixthTaskSortingOrder()),
			isArchivedFlag,
			isGanttEnabledFlag,
			isTaskFlowEnabledFlag,
			oldProj.getIsTriggerEnabledFlag(),
			fs.getValue("use_working_day_flag", oldProj.getUseWorkingDayFlag()),
			oldProj.getCpMarkedByFlag(),
			oldProj.getCpFloatCriteria(),
			enabledUdaSets,
			fs.getValue(
					"enabled_sda_sets", oldProj.getEnabledSdaSets()),
			udaIF.makeMultipleSelectionString(fs.getValue("knowledges", oldProj.getKnowledgeTypes())),
			fs.getInt("statistic_report_key", oldProj.getStatisticReportKey()),
			isProjResourceFlag,
			isMarsEnabledFlag,
			oldProj.getCostManagementEnableFlag(),
			oldProj.getDailyReportEnabledFlag(),
			oldProj.getQualityIssueEnabledFlag(),
			oldProj.getProjPhotoEnabledFlag(),
			fs.getInt("customer_key", oldProj.getCustomerKey()),
			fs.getValue("objective", oldProj.getObjective()),
			fs.getValue("deliverables", oldProj.getDeliverables()),
			budget,
			fs.getValue("resources", oldProj.getResources()),
			fs.getValue("assumptions", oldProj.getAssumptions()),
			fs.getValue("constraints", oldProj.getConstraints()),
			fs.getValue("others", oldProj.getOthers()),
			authorizedAt,
			oldProj.getUdaSet0UniqueConstraint(),
			oldProj.getUdaSet1UniqueConstraint(),
			oldProj.getUdaSet2UniqueConstraint(),
			oldProj.getUdaSet3UniqueConstraint(),
			oldProj.getUdaSet4UniqueConstraint(),
			oldProj.getUdaSet6UniqueConstraint(),
			oldProj.getUdaSet7UniqueConstraint(),
			fs.getInt("process_key", oldProj.getProcessKey()),
			oldProj.getProcessInstanceKey(),
			oldProj.getStateInstanceKey(),
			sdaValues[0],
			sdaValues[1],
			sdaValues[2],
			sdaValues[3],
			sdaValues[4],
			sdaValues[5],
			sdaValues[6],
			sdaValues[7],
			sdaValues[8],
			sdaValues[9],
			sdaValues[10],
			sdaValues[11],
			sdaValues[12],
			sdaValues[13],
			sdaValues[14],
			sdaValues[15],
			sdaValues[16],
			sdaValues[17],
			sdaValues[18],
			sdaValues[19],
			udaValues[0],
			udaValues[1],
			udaValues[2],
			udaValues[3],
			udaValues[4],
			udaValues[5],
			udaValues[6],
			udaValues[7],
			udaValues[8],
			udaValues[9],
			udaValues[10],
			udaValues[11],
			udaValues[12],
			udaValues[13],
			udaValues[14],
			udaValues[15],
			udaValues[16],
			udaValues[17],
			udaValues[18],
			udaValues[19]);
		
		// Written after the update so the log entry only follows a completed row update.
		if (log.length() > 0) {
			ModLogDao.createModLog(companyKey, projectObjKey, userKey3, log.toString());
		}
		
		// When the Gantt view is on and the working-day flag from the form differs from the stored
		// one, every topic's cached object is removed so later reads do not reuse copies built
		// under the old setting.
		if (isGanttEnabledFlag != null &&
				isGanttEnabledFlag.equals("Y")
				&&
				oldProj.getUseWorkingDayFlag()!=null &&
				!fs.getValue("use_working_day_flag").equals(oldProj.getUseWorkingDayFlag())) {
			for (Iterator itp = oldProject.getTopics().iterator(); itp.hasNext();) {
				TopicBase clearTopic = (TopicBase) itp.next();
				objIF.removeCachedObject(companyKey, clearTopic.getTopicObjKey());
			}
		}
		// A renamed project has its new name pushed to the to-do summaries keyed by the project.
		if (!oldProj.getProjName().equals(projName)) {
			taskflowIF.updateToDoSummary(
					projectObjKey, projectObjKey, projName);
		}
		
		// The project's time code is kept in step with its ID, name and archived flag.
		TimeCode timeCode = ResourceDao.getTimeCode(companyKey, projectObjKey);
		ResourceDao.updateTimeCode(
				companyKey, 
				timeCode.getTimecodeKey(), 
				projectObjKey, 
				fs.getValue("proj_id", oldProj.getProjID()), 
				projName, 
				isArchivedFlag);

		// These keys default to the stored process instance and the form's or stored state
		// instance, and are replaced only when a new process instance is created below.
		int processInstanceKey = oldProj.getProcessInstanceKey();

		Integer stateInstanceKey = fs.getInt("state_instance_key", oldProj.getStateInstanceKey());
		// A new set of process instances is built only when task flow is enabled, the project has
		// a state instance and a process, and the owner now differs from the stored owner key.
		if (oldProj.isTaskFlowEnabled(-1) && oldProj.getStateInstanceKey() > 0 &&
				oldProj.getProcessKey() > 0 &&
				owner.getUserKey() != oldProj.getProjOwnerKey()) {

			Map stateKeyToStateInstKeyMap = new HashMap();

			com.fenmetia.tm.data.Process nowProcess = taskflowIF.loadProcess(companyKey, oldProj.getProcessKey());

			if (nowProcess != null) {
				processInstanceKey = taskflowIF.createAllProcessInstanceObjByProcess(
						company, nowProcess, oldProj.getProjObjKey(), 1, owner,
						stateKeyToStateInstKeyMap,
						adminUser.getUserKey(),
						0);

				// The map filled by the call is keyed by state; the stored project status selects
				// the new state instance, and a status with no entry gives 0.
				if ((stateInstanceKey = (Integer)stateKeyToStateInstKeyMap.get(oldProj.getProjStatus())) == null) {
					stateInstanceKey = 0;
				}
			}
		}
		
		// The creation date is shown in the company time zone; if building it throws, today is
		// used instead.
		CtuDate cDate = new CtuDate();
		try{
			cDate=new CtuDate(oldProj.getCreatedAt(), company.getTimeZone());
		}
		catch (Exception e) {
			cDate.setToToday();
		}
		
		CtuDate mDate = new CtuDate();
		mDate.setToToday();
		
		// The search text joins the raw form values of the charter fields, with the budget
		// defaulting to 0, and does not fall back to stored values.
		StringBuilder sb=new StringBuilder();
		sb.append(fs.getValue("objective"));
		sb.append(fs.getValue("deliverables"));
		sb.append(fs.getLong("budget", 0L));
		sb.append(fs.getValue("resources"));
		sb.append(fs.getValue("assumptions"));
		sb.append(fs.getValue("constraints"));
		sb.append(fs.getValue("others"));
		searchIF.createSearchIndex(
				company, 0, 0, -1, projectObjKey, 0, 
				1, projName, fs.getValue("proj_desc"),
				false, sb.toString(), adminUser.getUserKey(), cDate.getYYYYMMDD(), mDate.getYYYYMMDD(),
				udaIF.makeMultipleSelectionString(fs.getValue("knowledges")), isArchivedFlag);

		// Both cache entries are removed before getProject so the project read back is not the
		// copy cached before this update.
		removeCachedProject(companyKey, projectObjKey);
		removeCachedProjTeam(projectObjKey);

		Project newProject = getProject(company, projectObjKey);
		
		// topic access checking was switched off
		if (oldProject.getProjBase().checkTopicAccess() &&
				checkTopicAccessFlag.equalsIgnoreCase("N")) {
			// The clean-up is given the reloaded project, since the flag change has already been
			// stored.
			clearTopicAccess(newProject, adminUser.getUserKey(), companyKey, rb);
		}
		// task access checking was switched off
		if (oldProject.getProjBase().checkTaskAccess() &&
				checkTaskAccessFlag.equalsIgnoreCase("N")) {
			clearTaskAccess(newProject, adminUser.getUserKey(), rb);
		}

		// Runs the process action with either the stored keys or the ones just created for the new
		// owner.
		taskflowIF.executeProcessAction(fs, company, adminUser, newProject, newProject.getProjBase(), null, processInstanceKey, stateInstanceKey.intValue());

		// Triggers are checked only if the reloaded project has them enabled, and receive both the
		// new and the stored project base so they can compare the two.
		if (newProject.getProjBase().isTriggerEnabled()) {
			triggerIF.passTriggers(newProject.getProjBase(), oldProj, companyKey, newProject, adminUser);
		}
		
		// Both lists are split on commas, so a trailing comma such as in "3,5," adds no real set
		// number.
		List enabledUdas = CtuUtil.makeTokens(enabledUdaSets, ",");
		List oldEnabledUdas = CtuUtil.makeTokens(oldProj.getEnabledUdaSets(), ",");
		
		// drop the triggers of UDA sets that are no longer enabled
		for (String oldUdaSet: (List<String>)oldEnabledUdas) {
			// Tokens are compared as strings; with old "2,3," and new "3,", set 2 loses its
			// triggers.
			if (!enabledUdas.contains(oldUdaSet)) {
				int nOldUdaSet = -999;
				try {
					// A token that is not a number is skipped instead of stopping the loop.
					nOldUdaSet = Integer.parseInt(oldUdaSet);
				} catch (NumberFormatException nfe) {
					continue;
				}
				triggerIF.removeTriggersByUdaSet(nOldUdaSet, newProject, company, adminUser, true, true);
			}
		}
	}
	
}
