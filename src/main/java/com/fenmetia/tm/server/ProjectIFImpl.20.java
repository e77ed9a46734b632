package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ColorTag;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaSetBase;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.dao.ColorTagDaoIF;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fenmetia.tm.data.dao.SdaDefDaoIF;
import com.fenmetia.tm.data.dao.StatisticsDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.data.dao.UdaDefDaoIF;
import com.fenmetia.tm.data.dao.UsageDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.sql.Connection;
import java.util.Iterator;
import java.util.List;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProjectIFImpl extends TimestampedObjectCacheManager implements
		UserIFListener, ProjectIF {
	private static final Logger logger = LoggerFactory.getLogger(ProjectIFImpl.class);

	@Autowired
	private DataSource tmDB;

	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private ObjectDaoIF ObjectDao;

	@Autowired
	private ProjectDaoIF ProjectDao;

	@Autowired
	private ProjMemberDaoIF ProjMemberDao;

	@Autowired
	private SdaDefDaoIF SdaDefDao;

	@Autowired
	private LogDaoIF logDao;

	@Autowired
	private StatisticsDaoIF StatisticsDao;

	@Autowired
	private TopicDaoIF TopicDao;

	@Autowired
	private UdaDefDaoIF UdaDefDao;

	@Autowired
	private UsageDaoIF UsageDao;

	@Autowired
	private ResourceDaoIF ResourceDao;

	@Autowired
	private UserIF userIF;

	@Autowired
	private DBUtil dbUtil;

	@Autowired
	private UdaIF udaIF;

	@Autowired
	private TaskFlowIF taskflowIF;

	@Autowired
	private StatisticsIF statisticsIF;

	@Autowired
	private GenKey genKey;

	@Autowired
	private SPProjIF spProjIF;

	@Autowired
	private MarsIF marsIF;

	@Autowired
	private BulletinIF bulletinIF;

	@Autowired
	private DailyReportIF dailyReportIF;

	@Autowired
	private SearchIF searchIF;

	@Autowired
	private IterationIF iterationIF;

	@Autowired
	private ColorTagDaoIF colorTagDao;

	public int createProject(User adminUser, Company company, FormSetting fs)
			throws ServerException {
		ValidationException ve = new ValidationException();
		String docDeliveryFlag = fs.getValue("doc_delivery", "N");
		String projBIAInvisibility = "";
		String ganttFlag = fs.getValue("is_gantt_enabled_flag", "N");
		String projResourceFlag = fs.getValue(
				"proj_resource_enabled_flag", "N");
		String marsEnabledFlag = fs.getValue("mars_enabled_flag", "N");
		String costMgtEnableFlag = fs.getValue("cost_mgt_enable_flag", "N");
		String constructionDailyReportEnabledFlag = fs.getValue(
				"con_daily_report_enabled_flag", "N");
		String qualityIssueEnabledFlag = fs.getValue(
				"quality_issue_enabled_flag", "N");
		String projPhotoEnabledFlag = fs.getValue("is_proj_photo_enabled_flag",
				"N");
		String newProjectManagementType = fs.getValue(
				"new_project_management_type", "traditional");

		ganttFlag = "Y";// 项目默认开启甘特图
		if (newProjectManagementType.equals("gantt_disabled")) {
			newProjectManagementType = "traditional";
			fs.putString("new_project_management_type", "traditional");
			ganttFlag = "N";
		}
		if (newProjectManagementType.equals("agile")) {
			ganttFlag = "N";
		}
		int customer = fs.getInt("customer", -1);

		if (adminUser.getUserType() != 999) {
			if (canCreateProject(adminUser) == false) {
				logger.warn("user " + adminUser.getUserKey()
						+ " has no auth to create projects");
				throw new AccessViolationServerException("user "
						+ adminUser.getUserKey()
						+ " has no auth to create projects");
			}
		}

		// check if user here can use this project again
		int cloneProjKey = fs.getInt("clone_proj_key", -1);
		Project cloneProj = null;
		if (cloneProjKey > 0) {
			// 检查数据权限
			cloneProj = getProject(company, cloneProjKey);
			if (cloneProj == null) {
				// no such project in the company
				throw new InvalidParameterServerException("invalid proj key "
						+ cloneProjKey);
			}
			UserProjRole upr = computeUserProjRole(cloneProj, adminUser);
			if (upr.canBrowse() == false) {
				throw new InvalidParameterServerException("user "
						+ adminUser.getUserKey() + " cannot access project "
						+ cloneProjKey);
			}

			String copyProjBIAInvisibility = cloneProj.getProjBase()
					.getProjBIAInvisibility();
			projBIAInvisibility = (copyProjBIAInvisibility != null && copyProjBIAInvisibility
					.length() > 0) ? copyProjBIAInvisibility : "N";
			String copyGanttFlag = cloneProj.getProjBase()
					.getIsGanttEnabledFlag();
			String copyResourceFlag = cloneProj.getProjBase()
					.getProjResourceEnabledFlag();

			ganttFlag = (copyGanttFlag != null && copyGanttFlag.length() > 0) ? copyGanttFlag
					: "N";
			projResourceFlag = (copyResourceFlag != null && copyResourceFlag
					.length() > 0) ? copyResourceFlag : "N";
			marsEnabledFlag = cloneProj.getProjBase().getMarsEnabledFlag();
			costMgtEnableFlag = cloneProj.getProjBase()
					.getCostManagementEnableFlag();
			constructionDailyReportEnabledFlag = cloneProj.getProjBase()
					.getDailyReportEnabledFlag();
			qualityIssueEnabledFlag = cloneProj.getProjBase()
					.getQualityIssueEnabledFlag();
			projPhotoEnabledFlag = cloneProj.getProjBase()
					.getProjPhotoEnabledFlag();
			customer = cloneProj.getProjBase().getCustomerKey();
			String cloneProjectManagementType = getProjectManagementType(cloneProj
					.getProjBase());
			fs.put("new_project_management_type", cloneProjectManagementType);
		} // if (cloneProjKey > 0)

		// 参数有效性检查
		int companyKey = company.getCompanyKey();
		int adminUserKey = adminUser.getUserKey();
		CtuResourceBundle rb = adminUser.getResourceBundle();
		String projType = fs.getValue("proj_type", "N");
		String checkTopicAccessFlag = CtuUtil.normalizeYesNo((fs
				.getValue("check_topic_access")), "N");
		String checkTaskAccessFlag = CtuUtil.normalizeYesNo((fs
				.getValue("check_task_access")), "N");
		String isThreeTierFlag = CtuUtil.normalizeYesNo(fs
				.getValue("is_three_tier"), "N");
		String isSPProjFlag = CtuUtil.normalizeYesNo(fs
				.getValue("is_sp_proj_flag"), "N");
		boolean isSPProj = isSPProjFlag.equals("Y");
		String reportPeriod = fs.getValue("rpt_period", "S");
		String useWorkingDayFlag = CtuUtil.normalizeYesNo(fs
				.getValue("use_working_day_flag"), "Y");
		BasicValidation.validateEmpty(fs, "proj_name",
				!isSPProj ? rb.getString("wm.label.proj_name")
						: rb.getString("wm.label.sp_proj_name"), false, ve);
		int startDate = processDate(fs, "proj_start_date",
				(!isSPProj ? null : rb.getString("wm.label.sp_proj_start_date")),
				0, false, ve);
		int endDate = processDate(
				fs,
				"proj_end_date",
				(!isSPProj ? rb.getString("wm.label.must_finish_date") : rb
						.getString("wm.label.sp_proj_must_finish_date")), 0,
				true, ve);
		BasicValidation.validateLong(fs, "budget", true, ve);
		int authorizedAt = processDate(fs, "authorized_at", null, 0, true, ve);
		User owner = adminUser;
		if (fs.containsKey("proj_owner_id")) {
			String ownerID = fs.getValue("proj_owner_id").trim();
			owner = userIF.getUserByUserID(company, ownerID);
			if (owner == null) {
				ve.addMessage("msg.validation.invalid_proj_owner_id");
				fs.markLabel("proj_owner_id");
			}
		}
		if (fs.getValue("proj_id").trim().length() > 0
				&& (!isProjIdSingle(fs.getValue("proj_id").trim(), companyKey,
						0))) {
			ve.addMessage("msg.validation.proj_id_does_not_repeat");
			fs.markLabel("proj_id");
		}
		if (projType.equals("P") || projType.equals("N")
				|| projType.equals("C")) {
			// should be ok
		} else {
			// exception
			ve.addMessage("msg.validation.invalid_proj_type");
		}
		if (startDate > 0 && endDate > 0 && endDate < startDate) {
			ve.addMessage("msg.validation.proj_end_date_before_proj_begin_date");
			fs.markLabel("proj_end_date");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		int projObjKey = 0;
		int timeCodeKey = 0;

		String enabledUdaSets = "";
		String enabledSdaSets = "";
		String enabledUdasetConstraint = getEnabledUdasetAllConstraint(company,
				isThreeTierFlag);
		String topicLabel = "";
		String taskLabel = "";
		String secondTaskLabel = "";
		String thirdTaskLabel = "";
		String fourthTaskLabel = "";
		String fifthTaskLabel = "";
		String sixthTaskLabel = "";
		String loadCustomizedRptFlag = "N";
		// task key
		int taskKeyIndex = 10009;
		int secondTaskKeyIndex = -1;
		int thirdTaskKeyIndex = -1;
		int fourthTaskKeyIndex = -1;
		int fifthTaskKeyIndex = -1;
		int sixthTaskKeyIndex = -1;
		// task sorting order
		int taskSortingIndex = -999;
		int secondTaskSortingIndex = -999;
		int thirdTaskSortingIndex = -999;
		int fourthTaskSortingIndex = -999;
		int fifthTaskSortingIndex = -999;
		int sixthTaskSortingIndex = -999;
		int taskSortingOrder = 1;
		int secondTaskSortingOrder = 1;
		int thirdTaskSortingOrder = 1;
		int fourthTaskSortingOrder = 1;
		int fifthTaskSortingOrder = 1;
		int sixthTaskSortingOrder = 1;
		// task batch edit
		String prohibitTaskBatchEdit = "";
		// task archive
		String prohibitTaskArchive = "";
		// task move
		String prohibitTaskMove = "";

		// 从原项目继承相关的配置
		if (cloneProj != null) {
			checkTopicAccessFlag = cloneProj.getProjBase()
					.getCheckTopicAccessFlag();
			checkTaskAccessFlag = cloneProj.getProjBase()
					.getCheckTaskAccessFlag();
			isThreeTierFlag = cloneProj.getProjBase().getIsThreeTierFlag();
			isSPProjFlag = cloneProj.getProjBase().getIsSPProjFlag();
			isSPProj = isSPProjFlag.equals("Y");
			reportPeriod = cloneProj.getProjBase().getReportPeriod();
			useWorkingDayFlag = cloneProj.getProjBase().getUseWorkingDayFlag();
			projBIAInvisibility = cloneProj.getProjBase()
					.getProjBIAInvisibility();
			ganttFlag = cloneProj.getProjBase().getIsGanttEnabledFlag();
			topicLabel = cloneProj.getProjBase().getTopicLabel();
			taskLabel = cloneProj.getProjBase().getTaskLabel();
			secondTaskLabel = cloneProj.getProjBase().getSecondTaskLabel();
			thirdTaskLabel = cloneProj.getProjBase().getThirdTaskLabel();
			fourthTaskLabel = cloneProj.getProjBase().getFourthTaskLabel();
			fifthTaskLabel = cloneProj.getProjBase().getFifthTaskLabel();
			sixthTaskLabel = cloneProj.getProjBase().getSixthTaskLabel();
			taskKeyIndex = cloneProj.getProjBase().getTaskKeyIndex();
			secondTaskKeyIndex = cloneProj.getProjBase()
					.getSecondTaskKeyIndex();
			thirdTaskKeyIndex = cloneProj.getProjBase().getThirdTaskKeyIndex();
			fourthTaskKeyIndex = cloneProj.getProjBase()
					.getFourthTaskKeyIndex();
			fifthTaskKeyIndex = cloneProj.getProjBase().getFifthTaskKeyIndex();
			sixthTaskKeyIndex = cloneProj.getProjBase().getSixthTaskKeyIndex();
			taskSortingIndex = cloneProj.getProjBase().getTaskSortingIndex();
			secondTaskSortingIndex = cloneProj.getProjBase()
					.getSecondTaskSortingIndex();
			thirdTaskSortingIndex = cloneProj.getProjBase()
					.getThirdTaskSortingIndex();
			fourthTaskSortingIndex = cloneProj.getProjBase()
					.getFourthTaskSortingIndex();
			fifthTaskSortingIndex = cloneProj.getProjBase()
					.getFifthTaskSortingIndex();
			sixthTaskSortingIndex = cloneProj.getProjBase()
					.getSixthTaskSortingIndex();
			taskSortingOrder = cloneProj.getProjBase().getTaskSortingOrder();
			secondTaskSortingOrder = cloneProj.getProjBase()
					.getSecondTaskSortingOrder();
			thirdTaskSortingOrder = cloneProj.getProjBase()
					.getThirdTaskSortingOrder();
			fourthTaskSortingOrder = cloneProj.getProjBase()
					.getFourthTaskSortingOrder();
			fifthTaskSortingOrder = cloneProj.getProjBase()
					.getFifthTaskSortingOrder();
			sixthTaskSortingOrder = cloneProj.getProjBase()
					.getSixthTaskSortingOrder();
			enabledUdaSets = cloneProj.getProjBase().getEnabledUdaSets();
			enabledSdaSets = cloneProj.getProjBase().getEnabledSdaSets();
			enabledUdasetConstraint = cloneProj.getProjBase()
					.getEnabledUdasetConstraint();
			docDeliveryFlag = cloneProj.getProjBase()
					.getIsDocDeliveryEnabledFlag();
			loadCustomizedRptFlag = cloneProj.getProjBase()
					.needsToLoadCustomizedRpt() ? "Y" : "N";
			prohibitTaskBatchEdit = cloneProj.getProjBase()
					.getProhibitTaskBatchEdit();
			prohibitTaskArchive = cloneProj.getProjBase()
					.getProhibitTaskArchive();
			prohibitTaskMove = cloneProj.getProjBase().getProhibitTaskMove();
			prohibitTaskMove = cloneProj.getProjBase().getProhibitTaskMove();
		}

		// find the default sda
		List sdaList = null;
		if (cloneProj == null) {
			sdaList = udaIF.getSdaSetBases(0, 0, adminUser);
			enabledUdaSets = "5,";
			enabledSdaSets = "0:0";
		}

		long budget = 0;
		try {
			budget = Long
					.parseLong(fs.getFilterCommaValue("budget"));
		} catch (Exception e) {
			// do nothing
		}

		SpiSetting spiSetting = statisticsIF
				.loadDefaultSpiSettingByCompanyKey(companyKey);
		float warning = spiSetting.getWarning();
		float reminding = spiSetting.getReminding();
		int spiOption = spiSetting.getSpiOption();

		projObjKey = genKey.genKey("obj_key");
		timeCodeKey = genKey.genKey("obj_key");
		int topicObjKey = genKey.genKey("obj_key");
		int statistReportKey = 0;

		if (cloneProj != null && cloneProj.getProjBase().getEnabledSdaSet(0) == 0) {
		}

		if (cloneProj == null) {
			Iterator it = sdaList.iterator();
			while (it.hasNext()) {
				SdaSetBase setBase = (SdaSetBase) it.next();
				SdaDefDao.createSdaDef(companyKey, projObjKey, 0, setBase
						.getSdaRefNo(), setBase.getSdaType(), setBase
						.getSdaSet(), setBase.getSdaName(), setBase
						.getSdaSeqNo(), setBase.getSdaIsInSummaryView(),
						setBase.getSdaSelections(), setBase
								.getSdaDefaultSelectionIndex(), setBase
								.getSdaAllowMultipleSelection(), setBase
								.getSdaAttr1(), setBase.getSdaAttr2(), setBase
								.getSdaAttr3(), setBase.getSdaAttr4(), setBase
								.getSdaAttr5(), setBase.getSdaAttr6(), setBase
								.getAllowWorkerEdit(), setBase
								.getSdaIsRequired(), setBase
								.getDefaultEnabled(), setBase
								.getAppearForSetting());
			}
		}
		String[] sdaValues = computeSdaValues(company, fs, ve, rb, -1);
		boolean existProjProcessOfCloneProj = (cloneProj != null && cloneProj
				.getProjProcesses().size() > 0);
		String taskFlowFlag = (company.hasWorkflowModule()
				&& existProjProcessOfCloneProj && cloneProj.getProjBase()
				.isTaskFlowEnabled()) ? "Y" : "N";

		String isMilestoneFlag = "N";

		int projImportance = fs.getInt("project_importance", 0);

		if (cloneProj == null) {
			projBIAInvisibility = udaIF.getDefaultInvisibleProjBIA();
		}

		int userKey;
		if (!fs.getValue("create_by_user_id").equals("")) {
			userKey = fs.getInt("create_by_user_key", 100);
		} else {
			userKey = owner.getUserKey();
		}
		ProjectDao.createProjectBase(companyKey, projObjKey, fs
				.getValue("proj_name"), fs.getValue("proj_id"), fs
				.getValue("proj_desc"), owner.getUserKey(), owner.getUserID(),
				projType, projImportance, fs.getValue("proj_sponsor").trim(),
				fs.getValue("proj_office_address"), startDate, endDate, fs
						.getInt("proj_status", 0), userKey, 0, topicLabel,
				taskLabel, secondTaskLabel, thirdTaskLabel, fourthTaskLabel,
				fifthTaskLabel, sixthTaskLabel, checkTopicAccessFlag,
				checkTaskAccessFlag, isThreeTierFlag, taskKeyIndex,
				secondTaskKeyIndex, thirdTaskKeyIndex, fourthTaskKeyIndex,
				fifthTaskKeyIndex, sixthTaskKeyIndex, taskSortingIndex,
				secondTaskSortingIndex, thirdTaskSortingIndex,
				fourthTaskSortingIndex, fifthTaskSortingIndex,
				sixthTaskSortingIndex, taskSortingOrder, secondTaskSortingOrder,
				thirdTaskSortingOrder, fourthTaskSortingOrder,
				fifthTaskSortingOrder, sixthTaskSortingOrder,
				projBIAInvisibility, prohibitTaskBatchEdit,
				prohibitTaskArchive, prohibitTaskMove,
				fs.getValue("is_enabled_flag", "Y"), ganttFlag, "N", "N",
				taskFlowFlag, "N", docDeliveryFlag, "N", useWorkingDayFlag, "P",
				0, "N", isSPProjFlag, loadCustomizedRptFlag, enabledUdaSets,
				enabledSdaSets, enabledUdasetConstraint,
				udaIF.makeMultipleSelectionString(fs.getValue("knowledges")),
				statistReportKey, projResourceFlag, marsEnabledFlag,
				costMgtEnableFlag, constructionDailyReportEnabledFlag,
				qualityIssueEnabledFlag, projPhotoEnabledFlag, customer, fs
						.getValue("objective"), fs.getValue("deliverables"),
				budget, fs.getValue("resources"), fs.getValue("assumptions"),
				fs.getValue("constraints"), fs.getValue("others"),
				authorizedAt, sdaValues[0], sdaValues[1], sdaValues[2],
				sdaValues[3], sdaValues[4], sdaValues[5], sdaValues[6],
				sdaValues[7], sdaValues[8], sdaValues[9], sdaValues[10],
				sdaValues[11], sdaValues[12], sdaValues[13], sdaValues[14],
				sdaValues[15], sdaValues[16], sdaValues[17], sdaValues[18],
				sdaValues[19], "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "N");

		ProjectDao.setProjectManagementType(companyKey, projObjKey, fs
				.getValue("new_project_management_type", "traditional"));
		if (fs.getValue("new_project_management_type").equals("agile")
				|| fs.getValue("new_project_management_type").equals("hybrid")) {
			iterationIF.copyStatus(companyKey, adminUserKey, projObjKey,
					cloneProjKey);
		}

		// 创建项目时拷贝项目风格
		if (cloneProjKey != 0) {
			List source = colorTagDao.getColorTags(cloneProjKey);
			for (Iterator it = source.iterator(); it.hasNext();) {
				ColorTag s = (ColorTag) it.next();
				s.setObjKey(projObjKey);
				colorTagDao.createColorTag(s);
			}
		}

		if (marsEnabledFlag.equals("Y")) {
			// try to clone mars related items
			MarsDao.cloneProjectIssueTypes(companyKey, cloneProjKey,
					projObjKey);
			MarsDao.cloneIssueTypeMenuGroups(companyKey, cloneProjKey,
					projObjKey);
			// make sure menu group is there
			MarsDao.insertDefaultIssueTypeMenuGroupIfAbsent(companyKey,
					projObjKey);
		}
		// 创建SP工程相关配置
		if (isSPProj) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(false);
				spProjIF.createSpProj(conn, company, projObjKey, adminUser,
						startDate, endDate, authorizedAt, reportPeriod);
				conn.commit();
			} catch (Exception e) {
				dbUtil.rollbackQuietly(conn);
				throw new ServerException("create project failed! Exception:",
						e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}
		// create proj membership
		ProjMemberDao.addProjMember(companyKey, projObjKey, userKey, "i", "U",
				"");
		// 从项目继承唯一性约束
		if (cloneProj != null) {
			ProjectBase pb = cloneProj.getProjBase();
			ProjectDao.setUniqueConstraint(companyKey, projObjKey, (null == pb
					.getUdaSet0UniqueConstraint() ? "" : pb
					.getUdaSet0UniqueConstraint()),
					(null == pb.getUdaSet1UniqueConstraint() ? "" : pb
							.getUdaSet1UniqueConstraint()),
					(null == pb.getUdaSet2UniqueConstraint() ? "" : pb
							.getUdaSet2UniqueConstraint()),
					(null == pb.getUdaSet3UniqueConstraint() ? "" : pb
							.getUdaSet3UniqueConstraint()),
					(null == pb.getUdaSet4UniqueConstraint() ? "" : pb
							.getUdaSet4UniqueConstraint()),
					(null == pb.getUdaSet6UniqueConstraint() ? "" : pb
							.getUdaSet6UniqueConstraint()),
					(null == pb.getUdaSet7UniqueConstraint() ? "" : pb
							.getUdaSet7UniqueConstraint()));
		}

		// clone task flow if applicable: copy the task flow configuration
		if (company.hasWorkflowModule() && existProjProcessOfCloneProj) {
			ProjectDao.setTaskFlowForSpecifiedUdaSet(companyKey, projObjKey,
					cloneProj.getProjBase().getTaskflowEnabledUdaSets());
			taskflowIF.cloneProjProcesses(cloneProj.getProjProcesses(),
					companyKey, projObjKey);
			if (cloneProj.getProjBase().isMarsEnabled()) {
				marsIF.cloneIssueProcessesByProj(cloneProj.getProjObjKey(),
						projObjKey);
			}
		}

		taskflowIF.createProjectDefaultProjProcessesIfNotExists(companyKey,
				projObjKey);

		ProjectDao.createProjTaskNo(companyKey, projObjKey, 0);

		ObjectDao.createObjRef(companyKey, projObjKey, 1);
		ObjectDao.createObjRef(companyKey, topicObjKey, 2);
		// create the project's root topic
		TopicDao.createTopic(topicObjKey, companyKey, projObjKey, projObjKey,
				0, 0, 0, 999, adminUserKey, "DOC_HOLDER_ROOT", "", "*", "*",
				"*", "*", "Y", "Y", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
				"", "", "", "", "", "", "", "", "", "", isMilestoneFlag, 0);
		TopicDao.setHasTopicFlag(topicObjKey);

		// create user key
		if (!fs.getValue("create_by_user_id").equals("")) {
			userKey = fs.getInt("create_by_user_key", 100);
		} else {
			userKey = adminUser.getUserKey();
		}

		StringBuilder log = new StringBuilder();
		if (!fs.getValue("api_user_id").isEmpty()) {
			// in case of api
			log.append(rb.getString("wm.label.doc_actual_modified_by") + ":"
					+ fs.getValue("api_user_id"));
			log.append('\n');
		}
		log.append("new project: " + projObjKey);
		logDao.log(companyKey, userKey, log.toString());

		// if cloned, needs to clone udas
		if (cloneProj != null) {
			UdaDefDao.cloneUdaDefs(companyKey, cloneProjKey, projObjKey);
			SdaDefDao.cloneSDADefs(companyKey, cloneProjKey, projObjKey);
			SdaDefDao.cloneSdaSeqNo(cloneProjKey, projObjKey);
			udaIF.cloneProjBia(companyKey, cloneProjKey, projObjKey);

		} else {
			// created with default
			udaIF.createDefaultBia(companyKey, projObjKey, isSPProj);
		}
		if (fs.getValue("new_project_management_type").equals("hybrid")) {
			iterationIF.getHybridIteration(companyKey, userKey, projObjKey);
		}

		UsageDao.createProjUsage(companyKey, projObjKey);

		// create bulletin board
		bulletinIF.createBulletinBoard(company.getCompanyKey(), adminUser
				.getUserKey(), projObjKey, fs, true);

		if (isSPProj)
			StatisticsDao.createSPISettingForSPProj(companyKey, projObjKey,
					warning, reminding);
		else
			StatisticsDao.createSPISetting(companyKey, projObjKey, warning,
					reminding, spiOption);
		StatisticsDao
				.createCPISetting(companyKey, projObjKey, warning, reminding);

		ResourceDao.createTimeCode(companyKey, timeCodeKey, projObjKey, fs
				.getValue("proj_name"), fs.getValue("proj_id"));

		if (cloneProj != null
				&& cloneProj.getProjBase().isConstructionDailyReportEnabled()) {
			dailyReportIF.cloneDailyReportSettings(companyKey, cloneProj
					.getProjObjKey(), projObjKey);
		}

		// add to search
		CtuDate cDate = new CtuDate();
		cDate.setToToday();

		StringBuilder sb = new StringBuilder();
		sb.append(fs.getValue("objective"));
		sb.append(fs.getValue("deliverables"));
		sb.append(fs.getLong("budget", 0L));
		sb.append(fs.getValue("resources"));
		sb.append(fs.getValue("assumptions"));
		sb.append(fs.getValue("constraints"));
		sb.append(fs.getValue("others"));

		searchIF.createSearchIndex(company, 0, 0, -1, projObjKey, 0,
				1, fs.getValue("proj_name"), fs.getValue("proj_desc"), false,
				sb.toString(), adminUser.getUserKey(), cDate.getYYYYMMDD(),
				cDate.getYYYYMMDD(), udaIF.makeMultipleSelectionString(fs
						.getValue("knowledges")), "N");

		return projObjKey;
	}

}
