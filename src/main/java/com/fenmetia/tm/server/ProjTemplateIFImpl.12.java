/*
 * Builds a new project template for a company from an XML document and returns the template's
 * generated key. The static method is handed the service instance as `from` and first reads every
 * definition list, value array and key list out of the XML through that instance's helpers. It
 * then inserts the template row and attaches the rest to the new key in order: UDA and SDA
 * definitions, default BIAs overlaid with XML settings, MARS issue-type data, sub-teams, public
 * reports, and trigger rules with their conditions, notifications and mails. Sub-team creation is
 * the one step routed through the transaction-retry aspect, using the join point static part
 * prepared when the class loads.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.IssueTypeMenuGroup;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjTemplateDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.w3c.dom.Element;

/**
 * Spring singleton; every DAO and service below is injected by field, so the class must be created
 * by the container for these references to be set.
 */
@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {

	@Autowired
	BiaDefDaoIF BiaDefDao;

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	ProjTemplateDaoIF ProjTemplateDao;

	@Autowired
	SdaDefDaoIF SdaDefDao;

	@Autowired
	UdaDefDaoIF UdaDefDao;

	@Autowired
	private TaskReportDaoIF TaskReportDao;

	@Autowired
	private TriggerDaoIF TriggerDao;

	/**
	 * Key generator used with named sequences: "obj_key" for the template, then "task_report_key",
	 * "trigger_key", "task_notification_key" and "tm_mail_key" for child rows that have no key
	 * listed in the XML.
	 */
	@Autowired
	GenKey genKey;


	/**
	 * Used to create the template's default BIA definitions and to read them back so XML settings
	 * can be laid over them.
	 */
	@Autowired
	private UdaIF udaIF;


	@Autowired
	MarsDaoIF marsDao;

	/**
	 * Used once, right after the template row exists, to add the default project processes for the
	 * new template.
	 */
	@Autowired
	TaskFlowIF taskFlowIF;

	/**
	 * Static join point description of the createSubTeam call (int, int, List, List returning
	 * Map), built once at class load and reused on every import to build the runtime join point
	 * handed to the retry aspect.
	 */
	private static JoinPoint.StaticPart ajc$tjp_33;

	static {
		// The signature strings here must match createSubTeam's parameter types and names, because
		// the aspect receives this description for the sub-team call.
		Factory factory = new Factory("ProjTemplateIFImpl.java", ProjTemplateIFImpl.class);
		ajc$tjp_33 = factory.makeSJP("method-call",
				factory.makeMethodSig("10", "createSubTeam", "com.fenmetia.tm.server.ProjTemplateIFImpl",
				"int:int:java.util.List:java.util.List",
				"companyKey:templateKey:subTeamKeys:SubTeam", "com.fenmetia.framework.common.ServerException", "java.util.Map"), 3947);
	}

	/**
	 * Per-UDA-set settings collected from the XML for one task level; the fields keep these
	 * defaults and are passed as they are to createProjTemplate unless the helper that fills the
	 * map overwrites them.
	 */
	protected class TaskLevelUdaSetData {
		protected int keyIndex = -1;
		protected int sortingIndex = -999;
		protected int sortingOrder = 1;
		protected String uniqueConstraint = "";
		/**
		 * SDA definitions of the company that belong to this UDA set; each one becomes an SDA
		 * definition of the new template, with values taken from the XML where they match.
		 */
		protected List<SdaSetBase> sdaSetBaseList = new ArrayList<SdaSetBase>();

	}

	/**
	 * Runs the whole import and returns the new template key; nothing is rolled back here if a
	 * later step fails after earlier inserts.
	 */
	static final int createProjectTemplateFromXML_aroundBody96(ProjTemplateIFImpl from, Company company, User user, String NewProjTmplName, Element docRoot, JoinPoint point) {
		try {
		// Holds 0 until the "obj_key" sequence assigns the template key, which every later insert
		// uses as the parent key.
		int i = 0;

		List UdaDefs = from.getUdaDefsFromXML(docRoot);

		List SdaDefs = from.getSdaDefsFromXML(docRoot);
		List BiaDefs = from.getBiaDefsFromXML(docRoot);
		List ProjIssueTypes = from.getIssueTypesFromXML(docRoot);
		// Index of XML BIA definitions by reference number, used after the default BIAs exist; if
		// two share a reference number, the later one in the list wins.
		Map BiaDefRefNoM2XBiaDef = new HashMap();
		for (Object biaDefObj : BiaDefs) {
			BiaDef biaDef = (BiaDef) biaDefObj;
			BiaDefRefNoM2XBiaDef.put(biaDef.getBiaRefNo(), biaDef);
		}
		// Value arrays read for the template row; createProjTemplate reads indexes 0 to 19 of
		// both, so each must hold at least twenty entries.
		String[] Udas = from.getProjTemplateUdaValuesFromXML(docRoot, UdaDefs);
		String[] Sdas = from.getProjTemplateSdaValuesFromXML(docRoot, SdaDefs);

		List Teams = from.getSubTeamsFromXML(docRoot);
		// Keys listed for sub-teams, kept next to Teams and passed with it to createSubTeam.
		List TeamKeys = from.makeObjKeyList(Teams, "proj_sub_team_key");

		List Reports = from.getPublicReportsFromXML(docRoot);

		List Rules = from.getRulesFromXML(docRoot);

		List Conditions = from.getConditionsFromXML(docRoot);

		List Notifications = from.getTaskNotificationsFromXML(docRoot);

		List Emails = from.getTriggerMailsFromXML(docRoot);

		// Key lists that run in parallel with Rules, Conditions, Notifications and Emails by
		// index; where a list is shorter, the trigger loops below generate new keys for the items
		// past its end.
		List RuleKeys = from.makeObjKeyList(Rules, "trigger_key");
		List CondKeys = from.makeObjKeyList(Conditions, "trigger_key");
		List NotKeys = from.makeObjKeyList(Notifications, "task_notification_key");
		List EmlKeys = from.makeObjKeyList(Emails, "tm_mail_key");

		// Both containers are filled by the helper call below; the map is a TreeMap, so the SDA
		// loop later visits UDA sets in ascending order.
		StringBuilder EnabledSdaSets = new StringBuilder();
		Map UdaSet2TaskLevelUdaSetDataMap = new TreeMap();

		from.createProjectTemplateFromXML_determineTaskLevelUdaSetData(user, docRoot, EnabledSdaSets, UdaSet2TaskLevelUdaSetDataMap);

		// Reads UDA sets 0, 2, 3, 4, 6 and 7 for the topic and the five task levels; the helper
		// must have put an entry for each, because their fields are read directly in
		// createProjTemplate.
		ProjTemplateIFImpl.TaskLevelUdaSetData TopicUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(0);
		ProjTemplateIFImpl.TaskLevelUdaSetData FirstTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(2);
		ProjTemplateIFImpl.TaskLevelUdaSetData SecondTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(3);
		ProjTemplateIFImpl.TaskLevelUdaSetData ThirdTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(4);
		ProjTemplateIFImpl.TaskLevelUdaSetData FourthTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(6);
		ProjTemplateIFImpl.TaskLevelUdaSetData FifthTaskUdaSetData = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(7);


		// A blank "cp_marked_by_flag" falls back to "P", so for example "  " becomes "P".
		String CPMarkedByFlag = from.getElementValue(docRoot, "cp_marked_by_flag").trim();
		if (CPMarkedByFlag.equals(""))
			CPMarkedByFlag = "P";
		// Blank or missing topic and task auth values default to "N".
		String topicAuth = from.getElementValue(docRoot, "topic_auth");
		if (topicAuth == null || topicAuth.trim().length() == 0) {
			topicAuth = "N";
		}
		String taskAuth = from.getElementValue(docRoot, "task_auth");
		if (taskAuth == null || taskAuth.trim().length() == 0) {
			taskAuth = "N";
		}

		// Only a value of "Y", ignoring case, counts; the result is stored as "Y" or "N" and also
		// decides which default BIAs are created.
		boolean isSPProj = from.getElementValue(docRoot, "is_sp_proj_flag").equalsIgnoreCase("Y");
		i = from.genKey.genKey("obj_key");

		// The template name comes from the XML when NewProjTmplName is null or empty. The
		// report-loading, resource and MARS flags are normalised so that anything but an exact "Y"
		// is stored as "N". Budget, authorized_at, proj_importance and cp_float_criteria go
		// through getLong or getInt with 0 as the second argument.
		from.ProjTemplateDao.createProjTemplate(i, company.getCompanyKey(),
				from.getInt(from.getElementValue(docRoot, "proj_obj_key")),
				(NewProjTmplName == null) || (NewProjTmplName.equals("")) ? from.getElementValue(docRoot, "name") : NewProjTmplName,
				from.getElementValue(docRoot, "description"), from.getElementValue(docRoot, "proj_type"),
				user.getUserKey(), from.getElementValue(docRoot, "topic_label"), from.getElementValue(docRoot, "task_label"),
				from.getElementValue(docRoot, "second_task_label"), from.getElementValue(docRoot, "third_task_label"),
				from.getElementValue(docRoot, "fourth_task_label"), from.getElementValue(docRoot, "fifth_task_label"),
				from.getElementValue(docRoot, "sixth_task_label"),
				topicAuth,taskAuth,
				from.getElementValue(docRoot, "is_three_tier"),
				TopicUdaSetData.keyIndex, FirstTaskUdaSetData.keyIndex, SecondTaskUdaSetData.keyIndex, ThirdTaskUdaSetData.keyIndex, FourthTaskUdaSetData.keyIndex, FifthTaskUdaSetData.keyIndex,
				TopicUdaSetData.sortingIndex, FirstTaskUdaSetData.sortingIndex, SecondTaskUdaSetData.sortingIndex, ThirdTaskUdaSetData.sortingIndex, FourthTaskUdaSetData.sortingIndex, FifthTaskUdaSetData.sortingIndex,
				TopicUdaSetData.sortingOrder, FirstTaskUdaSetData.sortingOrder, SecondTaskUdaSetData.sortingOrder, ThirdTaskUdaSetData.sortingOrder, FourthTaskUdaSetData.sortingOrder, FifthTaskUdaSetData.sortingOrder,

				from.getElementValue(docRoot, "bia_invisiblity"), from.getElementValue(docRoot, "prohibit_task_batch_edit"),
				from.getElementValue(docRoot, "prohibit_task_archive"), from.getElementValue(docRoot, "prohibit_task_move"),

				from.getElementValue(docRoot, "gantt_enabled"), "N", from.getElementValue(docRoot, "docflow_enabled"), from.getElementValue(docRoot, "doc_delivery_enabled_flag"), from.getElementValue(docRoot, "doc_security_enabled_flag"), isSPProj ? "Y" : "N",
				from.getElementValue(docRoot, "rpt_period"), from.getElementValue(docRoot, "load_customized_rpt_flag").equals("Y") ? "Y" : "N", from.getElementValue(docRoot, "use_working_day_flag"), from.getElementValue(docRoot, "enabled_uda_sets"),
				EnabledSdaSets.toString(), "", from.getElementValue(docRoot, "include_data_flag"), from.getElementValue(docRoot, "proj_resource_enabled_flag").equals("Y") ? "Y" : "N",
				from.getElementValue(docRoot, "mars_enabled_flag").equals("Y") ? "Y" : "N", "Y", from.getElementValue(docRoot, "objective"), from.getElementValue(docRoot, "deliverables"), from.getLong(from.getElementValue(docRoot, "budget"), 0L), from.getElementValue(docRoot, "resources"), from.getElementValue(docRoot, "assumptions"),
				from.getElementValue(docRoot, "constraints"), from.getElementValue(docRoot, "others"), from.getInt(from.getElementValue(docRoot, "authorized_at"), 0), from.getInt(from.getElementValue(docRoot, "proj_importance"), 0), CPMarkedByFlag, from.getInt(from.getElementValue(docRoot, "cp_float_criteria"), 0),
				TopicUdaSetData.uniqueConstraint, from.getElementValue(docRoot, "udaset1_unique_constraint"), FirstTaskUdaSetData.uniqueConstraint, SecondTaskUdaSetData.uniqueConstraint, ThirdTaskUdaSetData.uniqueConstraint, FourthTaskUdaSetData.uniqueConstraint, FifthTaskUdaSetData.uniqueConstraint, Sdas[0], Sdas[1], Sdas[2], Sdas[3], Sdas[4], Sdas[5], Sdas[6], Sdas[7], Sdas[8], Sdas[9], Sdas[10], Sdas[11], Sdas[12], Sdas[13], Sdas[14], Sdas[15], Sdas[16], Sdas[17], Sdas[18], Sdas[19], Udas[0], Udas[1], Udas[2], Udas[3], Udas[4],
				Udas[5], Udas[6], Udas[7], Udas[8], Udas[9], Udas[10], Udas[11], Udas[12], Udas[13], Udas[14], Udas[15], Udas[16], Udas[17], Udas[18], Udas[19],
				from.getElementValue(docRoot, "trigger_enabled_flag"), from.getElementValue(docRoot, "projSettingAlterable"), from.getElementValue(docRoot, "email_notify_rules"), from.getElementValue(docRoot, "external_workflow_enabled_uda_sets"), from.getElementValue(docRoot, "enabled_udaset_constraint"), from.getElementValue(docRoot, "cost_mgt_enable_flag"),from.getElementValue(docRoot, "con_daily_report_enabled_flag"),
				0, from.getElementValue(docRoot, "quality_issue_enabled_flag"), from.getElementValue(docRoot, "allow_proj_info_edit_by_manager", "N"));

		// The template is marked as created from XML and given its default processes before any
		// child definitions are added.
		from.ProjTemplateDao.setXMLCreatedFlag(company.getCompanyKey(), i);
		from.taskFlowIF.createProjectDefaultProjProcessesIfNotExists(company.getCompanyKey(), i);

		// Copies each UDA definition to the template. A blank or null view, edit or lock group
		// list is stored as "*", so an empty setting in the XML becomes "*" instead of an empty
		// list.
		for (Object element : UdaDefs) {
			UdaDef _udadef = (UdaDef) element;
			String allowViewUserGroups = _udadef.getAllowViewUserGroups();
			if (allowViewUserGroups == null || allowViewUserGroups.trim().length() == 0) {
				allowViewUserGroups = "*";
			}
			String allowEditUserGroups = _udadef.getAllowEditUserGroups();
			if (allowEditUserGroups == null || allowEditUserGroups.trim().length() == 0) {
				allowEditUserGroups = "*";
			}
			String allowLockUserGroups = _udadef.getAllowLockUserGroups();
			if (allowLockUserGroups == null || allowLockUserGroups.trim().length() == 0) {
				allowLockUserGroups = "*";
			}
			from.UdaDefDao.createUdaDef(company.getCompanyKey(), i, _udadef.getUdaRefNo(), _udadef.getUdaType(), _udadef.getUdaSet(), _udadef.getUdaName(), _udadef.getUdaSeqNo(), _udadef.getUdaIsInSummaryView(), _udadef.getUdaSelections(), _udadef.getUdaDefaultSelectionIndex(), _udadef.getUdaAllowMultipleSelection(), _udadef.getUdaAttr1(), _udadef.getUdaAttr2(), _udadef.getUdaAttr3(), _udadef.getUdaAttr4(), _udadef.getUdaAttr5(), _udadef.getUdaAttr6(), _udadef.getAllowWorkerEdit(), _udadef.getUdaIsRequired(), _udadef.getAggregationPattern(), _udadef.getAggregateFromFlag(), allowViewUserGroups, allowEditUserGroups, allowLockUserGroups);
		}

		// Index of XML SDA definitions by "udaSet:sdaSet:refNo", e.g. UDA set 2, SDA set 1,
		// reference 5 gives "2:1:5"; a duplicate key keeps the last definition read.
		Map XSdaDefs = new HashMap();

		for (Object element : SdaDefs) {
			SdaDef sdaDef = (SdaDef) element;
			XSdaDefs.put(sdaDef.getUdaSet() + ":" + sdaDef.getSdaSet() + ":" + sdaDef.getSdaRefNo(), sdaDef);
		}

		Set hasCreateSdaDefs = new HashSet();

		// Creates one template SDA definition per company SDA base in each collected UDA set, so
		// the set of SDAs follows the company's bases and the XML only supplies values for those
		// that match.
		for (Iterator localIterator = UdaSet2TaskLevelUdaSetDataMap.keySet().iterator(); localIterator.hasNext(); ) {
			int udaSet = ((Integer) localIterator.next()).intValue();
			ProjTemplateIFImpl.TaskLevelUdaSetData data = (ProjTemplateIFImpl.TaskLevelUdaSetData) UdaSet2TaskLevelUdaSetDataMap.get(Integer.valueOf(udaSet));

			for (Object element : data.sdaSetBaseList) {
				SdaSetBase sdaSetBase = (SdaSetBase) element;
				// Looks up the XML definition with the same UDA set, SDA set and reference number;
				// a missing entry yields null, and the base's own values are used.
				SdaDef sdaDef = (SdaDef) XSdaDefs.get(udaSet + ":" + sdaSetBase.getSdaSet() + ":" + sdaSetBase.getSdaRefNo());
				// take the XML definition only when it matches the company's SDA type and is shown for setting
				boolean updatesFromXml = (sdaDef != null) && (sdaDef.getSdaType() == sdaSetBase.getSdaType()) && (sdaSetBase.getAppearForSetting().equalsIgnoreCase("Y"));
				hasCreateSdaDefs.add(udaSet + "#" + 2 + "#" + sdaSetBase.getSdaRefNo());
				// Type, set, reference number and the appear-for-setting flag always come from the
				// company base. The enabled value comes from the XML's enabled flag on a match,
				// and from the base's default-enabled value otherwise.
				from.SdaDefDao.createSdaDef(company.getCompanyKey(), i, udaSet, sdaSetBase.getSdaRefNo(), sdaSetBase.getSdaType(), sdaSetBase.getSdaSet(),
						updatesFromXml ? sdaDef.getSdaName() : sdaSetBase.getSdaName(),
						updatesFromXml ? sdaDef.getSdaSeqNo() : sdaSetBase.getSdaSeqNo(),
						updatesFromXml ? sdaDef.getSdaIsInSummaryView() : sdaSetBase.getSdaIsInSummaryView(),
						updatesFromXml ? sdaDef.getSdaSelections() : sdaSetBase.getSdaSelections(),
						updatesFromXml ? sdaDef.getSdaDefaultSelectionIndex() : sdaSetBase.getSdaDefaultSelectionIndex(),
						updatesFromXml ? sdaDef.getSdaAllowMultipleSelection() : sdaSetBase.getSdaAllowMultipleSelection(),
						updatesFromXml ? sdaDef.getSdaAttr1() : sdaSetBase.getSdaAttr1(),
						updatesFromXml ? sdaDef.getSdaAttr2() : sdaSetBase.getSdaAttr2(),
						updatesFromXml ? sdaDef.getSdaAttr3() : sdaSetBase.getSdaAttr3(),
						updatesFromXml ? sdaDef.getSdaAttr4() : sdaSetBase.getSdaAttr4(),
						updatesFromXml ? sdaDef.getSdaAttr5() : sdaSetBase.getSdaAttr5(),
						updatesFromXml ? sdaDef.getSdaAttr6() : sdaSetBase.getSdaAttr6(),
						updatesFromXml ? sdaDef.getAllowWorkerEdit() : sdaSetBase.getAllowWorkerEdit(),
						updatesFromXml ? sdaDef.getSdaIsRequired() : sdaSetBase.getSdaIsRequired(),
						updatesFromXml ? sdaDef.getEnabledFlag() : sdaSetBase.getDefaultEnabled(),
						sdaSetBase.getAppearForSetting());
			}
		}

		// Creates the default BIAs first, then reads them back so that only BIAs that already
		// exist can take XML settings; an XML BIA without a default counterpart is ignored.
		from.udaIF.createDefaultBia(company.getCompanyKey(), i, isSPProj);

		List biaDefs = from.udaIF.getBiaDefs(company.getCompanyKey(), i);
		for (Object element : biaDefs) {
			BiaDef biaDef = (BiaDef) element;
			// A default BIA is updated only when the XML has the same reference number in the same
			// BIA set; otherwise it keeps its default settings.
			if (!BiaDefRefNoM2XBiaDef.containsKey(biaDef.getBiaRefNo())) {
				continue;
			}
			BiaDef xBiaDef = (BiaDef) BiaDefRefNoM2XBiaDef.get(biaDef.getBiaRefNo());
			if (xBiaDef.getBiaSet() != biaDef.getBiaSet()) {
				continue;
			}
			// Detail-view, summary-view, required and sequence number come from the XML, while the
			// view, edit and lock groups are written back from the stored default.
			from.BiaDefDao.updateBiaDef(company.getCompanyKey(), biaDef.getParentObjKey(), biaDef.getBiaSet(), biaDef.getBiaRefNo(), xBiaDef.getBiaIsInDetailView(), xBiaDef.getBiaIsInSummaryView(), xBiaDef.getBiaIsRequired(), biaDef.getAllowViewUserGroups(), biaDef.getAllowEditUserGroups(), biaDef.getAllowLockUserGroups());
			from.BiaDefDao.setBiaDefSeqNo(company.getCompanyKey(), biaDef.getParentObjKey(), biaDef.getBiaSet(), biaDef.getBiaRefNo(), xBiaDef.getBiaSeqNo());
		}

		// MARS is enabled for every imported template, whatever the XML's mars_enabled_flag says;
		// that flag only sets the stored template value.
		from.ProjectDao.enableMars(company.getCompanyKey(), i);

		List xmlIssueTypeMenuGroups = from.getIssueTypeMenuGroupsFromXML(docRoot);
		// When the XML lists menu groups, all existing groups of the template are deleted and the
		// XML ones inserted, so the result replaces rather than merges; an empty list leaves the
		// groups untouched.
		if (!xmlIssueTypeMenuGroups.isEmpty()) {
			from.marsDao.deleteAllIssueTypeMenuGroups(company.getCompanyKey(), i);
			for (Object element : xmlIssueTypeMenuGroups) {
				IssueTypeMenuGroup obj = (IssueTypeMenuGroup) element;
				from.marsDao.createIssueTypeMenuGroup(company.getCompanyKey(), i, obj.getMenuGroupKey(), obj.getMenuGroupName(), obj.getSortOrder());
			}
		}

		// Each XML issue type updates the template's issue type and then its archived flag for the
		// app.
		for (Object element : ProjIssueTypes) {
			ProjIssueType obj = (ProjIssueType) element;
			from.marsDao.updateNewProjectIssueType(i, obj);
			from.marsDao.updateProjIssueAppTypeIsArchivedFlag(i, obj.getIssueTypeKey(), obj.getIsArchivedAppFlag());
		}

		// sub-team creation runs through the transaction-retry aspect
		int companyKey = company.getCompanyKey();
		// Arguments of the createSubTeam call as seen by the join point: company key and template
		// key boxed, then the sub-team keys and sub-teams.
		Object[] jpArgs = new Object[4];
		jpArgs[0] = Conversions.intObject(companyKey);
		jpArgs[1] = Conversions.intObject(i);
		jpArgs[2] = TeamKeys;
		jpArgs[3] = Teams;
		JoinPoint subTeamPoint = Factory.makeJP(ajc$tjp_33, from, from, jpArgs);
		TransRetryAspect aspect = TransRetryAspect.aspectOf();
		// Closure state: the instance twice, the same four arguments, and the join point, in the
		// order the closure reads them.
		Object[] closureArgs = new Object[7];
		closureArgs[0] = from;
		closureArgs[1] = from;
		closureArgs[2] = Conversions.intObject(companyKey);
		closureArgs[3] = Conversions.intObject(i);
		closureArgs[4] = TeamKeys;
		closureArgs[5] = Teams;
		closureArgs[6] = subTeamPoint;
		// The aspect's around advice receives the closure and runs createSubTeam through it, so
		// any retry happens inside this call before reports and triggers are created.
		Map resultMap = (Map) aspect.annoteAboveMethod(((AroundClosure) new ProjTemplateIFImpl$AjcClosure95(closureArgs)).linkClosureAndJoinPoint(4112));

		// Each XML report gets a new report key and is created with 0 as the second argument of
		// the report calls; its email settings are stored with two empty strings, and it is marked
		// public with "Y".
		for (Object element : Reports) {
			TaskReport _taskReport = (TaskReport) element;
			int task_report_key = from.genKey.genKey("task_report_key");
			from.TaskReportDao.createTaskReport(company.getCompanyKey(), 0, i, _taskReport.getUdaSet(), task_report_key, _taskReport.getReportName(), _taskReport.getQuery(), _taskReport.getTaskAttrs(), _taskReport.getTopicAttrs(), _taskReport.getFormat(), _taskReport.getShowTaskIdFlag(), _taskReport.getShowTaskDescFlag(), _taskReport.getShowCreatedAtFlag(), _taskReport.getShowCreatedByFlag(), _taskReport.getShowLastModifiedAtFlag(), _taskReport.getShowIsArchivedFlag(), _taskReport.getShowTaskFilter(), _taskReport.getShowTopicOwner(), _taskReport.getShowOwner(), _taskReport.getShowState(), _taskReport.getShowPath(), _taskReport.getGroupingAttrs(), _taskReport.getSortingAttrs(), _taskReport.getShowWbsCode(), _taskReport.getShowTaskStatus());
			from.TaskReportDao.updateTaskReportEmailInfo(task_report_key, 0, i, _taskReport.getEmailTime(), _taskReport.getRepeatType(), _taskReport.getRepeatModifier(), "", "");
			from.TaskReportDao.setTaskReportPublicFlag(task_report_key, 0, i, "Y");
		}

		// Rules are matched to their conditions, notifications and mails through the rule object
		// key read from the XML, not through the new trigger key.
		for (int j = 0; j < Rules.size(); j++) {
			Rule rule = (Rule) Rules.get(j);

			// Rules that call a remote service are skipped whole, including any notifications,
			// conditions and mails that refer to them.
			if (rule.isToCallRemoteService()) {
				continue;
			}
			int ruleObjKey = rule.getRuleObjKey();
			int key;
			// Key choice by index: with three rules and two listed keys, rules 0 and 1 reuse keys
			// 0 and 1, and rule 2 gets a new "trigger_key".
			if (j >= RuleKeys.size())
				key = from.genKey.genKey("trigger_key");
			else {
				key = ((Integer) RuleKeys.get(j)).intValue();
			}
			from.TriggerDao.createTriggerRule(key, i, rule.getRuleName(), rule.getApplyForFlag(), rule.getToEmailFlag(), rule.getToAlertFlag(), rule.getToMoveToFlag(), rule.getToSetValueFlag(), rule.getToArchiveFlag(), rule.getToDoRemoteCallFlag(), rule.getServiceObjKey(), rule.getAlertObjKey(), rule.getMovetoObjKey(), rule.getUdaSet(), rule.getUdaRefNo(), rule.getUdaValue(), rule.getIsEnabledFlag());

			// For each notification of this rule, the conditions of the same rule are inserted
			// under the new rule key and the notification is given the new condition keys.
			for (int k = 0; k < Notifications.size(); k++) {
				TaskNotification tn = (TaskNotification) Notifications.get(k);
				if (tn.getRuleObjKey() != ruleObjKey)
					continue;
				int mainCondKey = tn.getMainCondKey();
				StringBuilder condKeys = new StringBuilder();
				for (int l = 0; l < Conditions.size(); l++) {
					Condition condition = (Condition) Conditions.get(l);
					if (condition.getRuleObjKey() == ruleObjKey) {
						int tempCondKey;
						if (l >= CondKeys.size())
							tempCondKey = from.genKey.genKey("trigger_key");
						else {
							tempCondKey = ((Integer) CondKeys.get(l)).intValue();
						}
						// The condition whose XML key equals the notification's main condition key
						// supplies the new main key; every other condition's key is added to a
						// comma-ended list, e.g. "41,42,".
						if (mainCondKey == condition.getCondObjKey())
							mainCondKey = tempCondKey;
						else {
							condKeys.append(tempCondKey).append(",");
						}
						from.TriggerDao.createTriggerCondition(tempCondKey, key, condition.getCaseOn(), condition.getUdaSet(), condition.getUdaRefNo(), condition.getOperator(), condition.getThreshold(), condition.getTolerance(), condition.getIsFloatingConditionFlag(), condition.getLogicalOperator());
					}
				}
				int tempTaskNotKey;
				// Notification keys follow the same rule: the key at index k is reused when
				// present, otherwise a new "task_notification_key" is generated.
				if (k >= NotKeys.size())
					tempTaskNotKey = from.genKey.genKey("task_notification_key");
				else {
					tempTaskNotKey = ((Integer) NotKeys.get(k)).intValue();
				}
				from.TriggerDao.createTaskNotification(tempTaskNotKey, key, company.getCompanyKey(), i, mainCondKey, condKeys.toString(), tn.getNotifyTypeFlag(), tn.getSendAsOutlookEventFlag());
			}
			// Mails of this rule are created under the new rule key, reusing the listed mail key
			// at the same index or generating a "tm_mail_key" when the list is shorter.
			for (int k = 0; k < Emails.size(); k++) {
				TriggerMail triggerMail = (TriggerMail) Emails.get(k);
				if (triggerMail.getRuleObjKey() == ruleObjKey) {
					int tempEmlKey;
					if (k >= EmlKeys.size())
						tempEmlKey = from.genKey.genKey("tm_mail_key");
					else {
						tempEmlKey = ((Integer) EmlKeys.get(k)).intValue();
					}
					from.TriggerDao.createTriggerMail(tempEmlKey, key, company.getCompanyKey(), i, triggerMail.getRepeatGap(), triggerMail.getMailTo(), triggerMail.getSubTeams(), triggerMail.getRcptList(), triggerMail.getUserGroupList(), triggerMail.getContactList(), triggerMail.getUidSpecifiedInUda(), triggerMail.getFuncMgrOfUidSpecifiedInUda(), triggerMail.getSubject(), triggerMail.getBody());
				}
			}
		}
		// The generated template key is the result, and every record above is attached to it.
		return i;
		} catch (Throwable undeclared$) {
			// Any Throwable from the steps above, checked or not, is passed to rethrow$, and
			// whatever that returns is thrown; inserts already made are not undone here.
			throw rethrow$(undeclared$);
		}
	}
}
