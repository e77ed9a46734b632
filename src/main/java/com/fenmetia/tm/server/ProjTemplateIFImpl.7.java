/*
 * Creates a new project from a company's project template inside one transaction and returns the
 * new project's key. The form input is validated first, with every error gathered into one
 * ValidationException that is thrown before any key is generated or any row is written. After
 * that, the zipped template XML is parsed and the project base record is inserted, followed by its
 * dependent records: membership, constraints, workflow and issue processes, cloned attribute
 * definitions, sub teams, topics, bulletin board, time code, triggers and statistics settings. The
 * order matters because later steps read what earlier ones wrote. Aggregated attributes are
 * refreshed and a search index is built at the end.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjTemplate;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SpiSetting;
import com.fenmetia.tm.data.TMTemplate;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.BiaDefDaoIF;
import com.fenmetia.tm.data.dao.BulletinDaoIF;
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
import com.fenmetia.tm.server.aggregate.AggregateUda;
import com.fenmetia.tm.server.fulltextsearch.ProjIndexBuilder;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Spring service whose collaborators are all field-injected; the single method shown relies on
 * them being present and on running inside a Spring-managed transaction.
 */
@Service
public class ProjTemplateIFImpl implements ProjTemplateIF {
    private final static Logger log = LoggerFactory.getLogger(ProjTemplateIFImpl.class);
		
	/**
	 * Used only to get the connection bound to the current transaction for the SP project step, so
	 * that insert shares the transaction of the DAO calls.
	 */
	@Autowired
	private DataSource tmDB;
	
	@Autowired
	BiaDefDaoIF BiaDefDao;
	
	@Autowired
	private ObjectDaoIF ObjectDao;
	
	@Autowired
	private ProjectDaoIF ProjectDao;
	
	@Autowired
	private ResourceDaoIF ResourceDao;
	
	@Autowired
	SdaDefDaoIF SdaDefDao;
	
	@Autowired
	private StatisticsDaoIF StatisticsDao;
	
	@Autowired
	private TopicDaoIF TopicDao;
	
	@Autowired
	UdaDefDaoIF UdaDefDao;
	
	@Autowired
	private UsageDaoIF UsageDao;

	@Autowired
	private LogDaoIF LogDao;

	@Autowired
	private BulletinDaoIF BulletinDao;

	@Autowired
	private ProjMemberDaoIF ProjMemberDao;

	@Autowired
	MarsDaoIF MarsDao;
	
	@Autowired
	private DBUtil dbUtil;
	
	/**
	 * Supplies new keys from named sequences; project, time code and topic keys come from
	 * "obj_key" and bulletin keys from "bb_key".
	 */
	@Autowired
	GenKey genKey;
	
	@Autowired
	private ProjectIF projectIF;
	
	@Autowired
	private UdaIF udaIF;

	@Autowired
	private DailyReportIF dailyReportIF;
	
	@Autowired
	MarsDaoIF marsDao;
	
	@Autowired
	private SPProjIF spProjIF;
	
	@Autowired
	TaskFlowIF taskFlowIF;

	@Autowired
	private StatisticsIF statisticsIF;
	
	@Autowired
	private TriggerIF triggerIF;
	
	/**
	 * Besides the default rollback rules, ValidationException also triggers a rollback, so a
	 * validation failure raised anywhere in the body leaves no partial project behind.
	 */
	@Override
	@Transactional(rollbackFor = ValidationException.class)
	public int toNewProject(User user, Company company, int templateKey, FormSetting fs) throws ServerException {
		// The whole body is wrapped so that every Throwable, checked or not, is passed to rethrow$
		// and whatever it returns is thrown instead.
		try {
			// validation
			ValidationException ve = new ValidationException();
			
			// get user resource bundle
			CtuResourceBundle rb = user.getResourceBundle();
			
			// Load project template
			TMTemplate template = this.getTMTemplate(templateKey, company);
			ProjTemplate projtemplate = template.getProjTemplate();
			
			// If the template has no project part, a warning is logged and the method fails before
			// any validation or insert.
			if(projtemplate == null) {
				log.warn("load proj template: " + templateKey + " failed!");
				throw new ServerException("proj template is null");
			}
			
			// Chooses between the SP and the regular label keys for the validation messages; it
			// also decides later whether an SP project record and the SP variant of the SPI
			// setting are created.
			boolean isSPProj = projtemplate.isSPProject();
			
			// Validation for project data
			BasicValidation.validateEmpty(fs, "proj_name", !isSPProj ? rb.getString("wm.label.proj_name") : rb.getString("wm.label.sp_proj_name"), false, ve);
			projectIF.checkProjectIdIsSingle(ve, fs, company.getCompanyKey());
			
			int startDate = projectIF.processDate(fs, "proj_start_date", !isSPProj ? rb.getString("wm.label.proj_start_date") : rb.getString("wm.label.sp_proj_start_date"), 0, false, ve);
			int endDate = projectIF.processDate(fs, "proj_end_date", !isSPProj ? rb.getString("wm.label.must_finish_date") : rb.getString("wm.label.sp_proj_must_finish_date"), 0, true, ve);
			
			BasicValidation.validateLong(fs, "budget", true, ve);
			
	    	int authorizedAt = projectIF.processDate(fs, "authorized_at", rb.getString("wm.label.authorized_at"), 0, true, ve);
			
	    	// The order check runs only when both dates are set (greater than 0). For example,
	    	// start 10 and end 5 adds the message and marks the end-date label, while start 10 and
	    	// end 0 is not compared.
	    	if (endDate > 0 && startDate > 0 && endDate < startDate) {
				ve.addMessage("msg.validation.proj_end_date_before_proj_begin_date");
				fs.markLabel("proj_end_date");	
			}
			
			// udas value
			String[] uda_values = new String[20];
			// Twenty slots each, matching the twenty sda and twenty uda values passed by index to
			// createProjectBase.
			String[] sda_values = new String[20];
			Arrays.fill(uda_values, "");
			Arrays.fill(sda_values, "");
			
			// input validation, attributes of type 4 are left out
			List<UdaDef> prjUdaDefList = template.getProjUda().getProjectUdaOrder();
			prjUdaDefList.removeIf(udaDef -> udaDef.getUdaType() == 4);
			int taskKeyIndex = -1;
			uda_values = template.getProjUda().processUdaInputValues(null, 20, 40, taskKeyIndex, prjUdaDefList, fs, ve, false);
			
			List<SdaDef> prjSdaDefList = template.getProjSda().getSdaOrder(-1);
			
			// Uses the iterator's remove so that sda definitions of type 4 can be dropped while
			// walking the list without a ConcurrentModificationException, matching the uda filter
			// above.
			for (Iterator<SdaDef> prjSdaDefItr = prjSdaDefList.iterator(); prjSdaDefItr.hasNext();) {
				SdaDef sdaDef = (SdaDef)prjSdaDefItr.next();
				if (sdaDef.getSdaType() == 4) {
					prjSdaDefItr.remove();
				}
			}
			
			// Runs on the filtered list, so type-4 sda values are never read from the form.
			sda_values = template.getProjSda().processSdaInputValues(null, 20, 0, taskKeyIndex, prjSdaDefList, fs, ve, false, null);

			// Every check above has finished by this point, so the caller gets all messages
			// together, and nothing has been written yet.
			if (ve.hasMessage()) {
				throw ve;
			}
			
			String projType = fs.getValue("proj_type");
			
			// xml files
			List<Integer> subTeamKeys = null;
			List<Integer> topicObjKeys = null;
			List<Integer> docTopicObjKeys = null;
			List<Integer> taskObjKeys = null;
			List<Integer> resourceEstObjKeys = null;
			
			// XML path
			String zippedProjTemplateXmlPath = "";
			String tempXmlPath = "";
			Document doc = null;
			Element docRoot = null;
			Element projDatas = null; 
			Element projStruc = null;		
			Element topics = null;
			Element docTopics = null;
			
			// Get proj data flag from servlet input
			String include_datas = fs.getValue("include_datas");
			// Only the exact value "Y" turns on the data import; any other value means only the
			// structure is copied.
			boolean includeDatas = include_datas.equals("Y") ? true : false;		
			
			// make an xml temp path
			zippedProjTemplateXmlPath = makeXMLZipFilePath(company, templateKey);		
			// The zip path depends on both company and template, while the temp path depends only
			// on the company; both are handed to the parser, which returns the DOM.
			tempXmlPath = makeTempXMLPath(company);
			doc = parseZippedProjTemplate(zippedProjTemplateXmlPath,tempXmlPath, fs);
			
			// get root of document xml
			docRoot = doc.getDocumentElement(); 
			
			// item(0) picks the first matching element, or null when the tag is absent.
			projDatas = (Element) docRoot.getElementsByTagName("proj_datas").item(0);
			projStruc = (Element) docRoot.getElementsByTagName("proj_structure").item(0);
			
			// Sub teams are read whether or not data is included, so they are always recreated in
			// the new project.
			List subTeams = getSubTeamsFromXML(docRoot);
			subTeamKeys = makeObjKeyList(subTeams, "proj_sub_team_key");
			
			// Topic, task and resource-estimate key lists are filled only here; without data they
			// stay null and are read only behind guards that check includeDatas first.
			if (includeDatas == true) {
				// Get Topic from the xml		
				topics = (Element) docRoot.getElementsByTagName("topics").item(0);
				// Get Doc topic from the xml		
				docTopics = (Element) docRoot.getElementsByTagName("docTopics").item(0);
				
				topicObjKeys = makeObjKeyList(topics, "topic");
				docTopicObjKeys = makeObjKeyList(docTopics, "topic");
				
				taskObjKeys = makeObjKeyList(projDatas, "task");
				resourceEstObjKeys = makeObjKeyList(projDatas, "resource_est");
			}		
			
			// generate project key;
			int newProjectKey = genKey.genKey("obj_key");
			
			// generate bb key
			int bbObjKey = genKey.genKey("bb_key");
			
			// generate timecode key
			int timecodeKey = genKey.genKey("obj_key");
			
			// Passed to createProjectBase as 0, so the new project starts without a statistics
			// report key.
			int statistReportKey = 0;
			
			// make project
			String loadCustomizedRptFlag = projtemplate.getLoadCustomizedRptFlag();	
			// A null or blank flag defaults to "N" before it is stored.
			if(loadCustomizedRptFlag == null || loadCustomizedRptFlag.trim().equals("")) {
				loadCustomizedRptFlag = "N";
			}
			
			String isTaskFlowEnabledFlag = projtemplate.getIsTaskFlowEnabledFlag();
			 if(isTaskFlowEnabledFlag == null || isTaskFlowEnabledFlag.equals("")) {
				 isTaskFlowEnabledFlag = "N";
			 }
			 
			// The company's default SPI setting is loaded once; its warning and reminding values
			// are reused for both the SPI and CPI settings near the end.
			SpiSetting spiSetting = statisticsIF.loadDefaultSpiSettingByCompanyKey(company.getCompanyKey());
			float warning = spiSetting.getWarning();
			float reminding = spiSetting.getReminding();
			int spiOption = spiSetting.getSpiOption();
			
			// The template's processes are loaded before the project exists because their presence
			// decides the stored task-flow flag as well as whether cloning happens.
			List templProcessList = taskFlowIF.getProjProcesses(projtemplate.getCompanyKey(), projtemplate.getTemplateKey());
			boolean existProjProcessOfTempl = templProcessList.size()>0? true : false;
			
			// The Gantt flag is kept only if the company supports time management, and the
			// task-flow flag only if the company has the workflow module and the template has
			// processes; otherwise "N" is stored. Several descriptive fields pass the template
			// value as the second argument of the form lookup.
			ProjectDao.createProjectBase(
					projtemplate.getCompanyKey(),
					newProjectKey, 
					fs.getValue("proj_name"),
					fs.getValue("proj_id"),
					fs.getValue("proj_desc"), 
					user.getUserKey(),
					user.getUserID(),
					projType,// from create page
					projtemplate.getProjImportance(),	
					fs.getValue("proj_sponsor"),	
					fs.getValue("proj_office_address"), 
					startDate,
					endDate,
					0, // actualDuration  hours
					user.getUserKey(), // proj manager
					templateKey,//proj template key
					projtemplate.getTopicLabel(),
					projtemplate.getTaskLabel(),
					projtemplate.getSecondTaskLabel(),
					projtemplate.getThirdTaskLabel(),
					projtemplate.getFourthTaskLabel(),
					projtemplate.getFifthTaskLabel(),
					projtemplate.getSixthTaskLabel(),
					projtemplate.getCheckTopicAccessFlag(),
					projtemplate.getCheckTaskAccessFlag(),
					projtemplate.getIsThreeTierFlag(),
					projtemplate.getTaskKeyIndex(),
					projtemplate.getSecondTaskKeyIndex(),
					projtemplate.getThirdTaskKeyIndex(),
					projtemplate.getFourthTaskKeyIndex(),
					projtemplate.getFifthTaskKeyIndex(),
					projtemplate.getSixthTaskKeyIndex(),
					projtemplate.getTaskSortingIndex(),
					projtemplate.getSecondTaskSortingIndex(),
					projtemplate.getThirdTaskSortingIndex(),
					projtemplate.getFourthTaskSortingIndex(),
					projtemplate.getFifthTaskSortingIndex(),
					projtemplate.getSixthTaskSortingIndex(),
					projtemplate.getTaskSortingOrder(),
					projtemplate.getSecondTaskSortingOrder(),
					projtemplate.getThirdTaskSortingOrder(),
					projtemplate.getFourthTaskSortingOrder(),
					projtemplate.getFifthTaskSortingOrder(),
					projtemplate.getSixthTaskSortingOrder(),
					projtemplate.getProjBiaInvisibility(),
					projtemplate.getProhibitTaskBatchEdit(),
					projtemplate.getProhibitTaskArchive(),
					projtemplate.getProhibitTaskMove(),
					"Y", // enable optimistic locking
					company.isTimeMgtSupported() ? projtemplate.getIsGanttEnabledFlag() : "N",
					"N",
					projtemplate.getIsDocSecurityEnabledFlag(),
					company.hasWorkflowModule() && existProjProcessOfTempl ? isTaskFlowEnabledFlag : "N",
					projtemplate.getTriggerEnabledFlag(),
					projtemplate.getIsDocDeliveryEnabledFlag(),
					projtemplate.getIsProjSettingAlterableFlag(),
					projtemplate.getUseWorkingDayFlag(),
					projtemplate.getCpMarkedByFlag(),
					projtemplate.getCpFloatCriteria(),
					"N",
					projtemplate.getIsSPProjFlag(),
					loadCustomizedRptFlag,
					projtemplate.getEnabledUdaSets(),
					projtemplate.getEnabledSdaSets(),
					projtemplate.getEnabledUdasetConstraint(),
					udaIF.makeMultipleSelectionString(fs.getValue("knowledges")),
					statistReportKey,
					projtemplate.getProjResourceEnabledFlag(),
					projtemplate.getMarsEnabledFlag(),
					projtemplate.getCostManagementEnableFlag(),
					projtemplate.getDailyReportEnabledFlag(),
					projtemplate.getQualityIssueEnabledFlag(),
					projtemplate.getProjPhotoEnabledFlag(),
					projtemplate.getCustomerKey(),
					fs.getValue("objective", projtemplate.getObjective()),
					fs.getValue("deliverables", projtemplate.getDeliverables()),
					fs.getLong("budget", projtemplate.getBudget()),
					fs.getValue("resources", projtemplate.getResources()),
					fs.getValue("assumptions", projtemplate.getAssumptions()),
					fs.getValue("constraints", projtemplate.getConstraints()),
					fs.getValue("others",projtemplate.getOthers()),
					authorizedAt,
					sda_values[0], sda_values[1], sda_values[2], sda_values[3], sda_values[4], 
					sda_values[5], sda_values[6], sda_values[7], sda_values[8], sda_values[9], 
					sda_values[10], sda_values[11], sda_values[12], sda_values[13], sda_values[14],
					sda_values[15], sda_values[16], sda_values[17], sda_values[18], sda_values[19],
					uda_values[0], uda_values[1], uda_values[2], uda_values[3], uda_values[4],
					uda_values[5], uda_values[6], uda_values[7], uda_values[8], uda_values[9],
					uda_values[10],uda_values[11],uda_values[12],uda_values[13],uda_values[14],
					uda_values[15],uda_values[16],uda_values[17],uda_values[18],uda_values[19],
					projtemplate.getAllowProjInfoEditByManager());
			
			//create the record in the new SP Project table
			if (isSPProj) {
				// This step runs on the connection bound to the current transaction, so it commits
				// or rolls back with the rest of the method. A failure is rethrown as a ServerException.
				Connection conn = null;
				try {
					conn = DataSourceUtils.getConnection(tmDB);
					spProjIF.createSpProj(conn, company, newProjectKey, user, startDate, endDate, authorizedAt, projtemplate.getReportPeriod());
				} catch (Exception e) {
					throw new ServerException("create proj from template failed! Exception:", e);
				} finally {
					// Runs even when the SP insert fails; with a transaction-bound connection
					// Spring keeps it open for the rest of the transaction, and a null conn is
					// ignored.
					DataSourceUtils.releaseConnection(conn, tmDB);
				}
			}
			
			// create proj team
			ProjMemberDao.addProjMember(
					projtemplate.getCompanyKey(), 
					newProjectKey, 
					user.getUserKey(), 
					"i",
					"U", 
					"" );
			
			//update unique constraint
			ProjectDao.setUniqueConstraint(projtemplate.getCompanyKey(),newProjectKey, 
					projtemplate.getUdaSet0UniqueConstraint(),projtemplate.getUdaSet1UniqueConstraint(),
					projtemplate.getUdaSet2UniqueConstraint(),projtemplate.getUdaSet3UniqueConstraint(),
					projtemplate.getUdaSet4UniqueConstraint(), projtemplate.getUdaSet6UniqueConstraint(),
					projtemplate.getUdaSet7UniqueConstraint());
			
			// update project management type
			String projectManagementType = getElementValue(projStruc,"project_management_type");
			// Any value other than traditional, agile or hybrid is stored as "traditional"; for
			// example "waterfall" becomes "traditional".
			log.info("create project with projectManagementType: "+projectManagementType);
			if (!(projectManagementType.equals("traditional")) && !(projectManagementType.equals("agile"))
					&& !(projectManagementType.equals("hybrid"))) {
				projectManagementType = "traditional";
			}
			ProjectDao.setProjectManagementType(company.getCompanyKey(), newProjectKey, projectManagementType);
			
			// Iteration statuses are imported only for agile or hybrid projects, and only when the
			// data section holds an iteration_status element.
			if (projectManagementType.equals("agile") || projectManagementType.equals("hybrid")) {
				// create iteration status
				log.info("create project status for agile project...");
				final Element iterationStatus = (Element) projDatas.getElementsByTagName("iteration_status").item(0);
				if (iterationStatus != null) {				
					createProjectStatusFromXML(company,user,newProjectKey,iterationStatus);
				}
			}
			
			/* Import color Tags */
			final Element colorTags = (Element) projDatas.getElementsByTagName("colorTags").item(0);
			// Color tags are optional in the XML and are imported only when present.
			if (colorTags != null) {
				createProjectColorTagsFromXML(colorTags,newProjectKey);
			}
			
			
			//create proj processes for workflow
			if (company.hasWorkflowModule() && existProjProcessOfTempl) {
				// Sets the uda sets that use task flow and copies the template's processes; this
				// runs only under the same condition that set the stored task-flow flag.
				ProjectDao.setTaskFlowForSpecifiedUdaSet(projtemplate.getCompanyKey(), newProjectKey, projtemplate.getTaskflowEnabledUdaSets());
				taskFlowIF.cloneProjProcesses(templProcessList, company.getCompanyKey(), newProjectKey);
			}
			// Runs for every project, with or without the workflow module.
			taskFlowIF.createProjectDefaultProjProcessesIfNotExists(company.getCompanyKey(), newProjectKey);
			
			// clone the issue processes of the template project
			if(company.hasWorkflowModule()) {
				// Issue processes are read by the template's project object key, not by the
				// template key used elsewhere.
				List<IssueProcess>  ipList = marsDao.loadIssueProcesses(projtemplate.getProjObjKey());
				for(IssueProcess ip : ipList) {
					MarsDao.createIssueProcess(newProjectKey, ip.getIssueTypeKey(), ip.getProcessKey(), ip.getIsDefaultProcessFlag(), ip.getSendEmailNotifyFlag());
				}
			}
			
			// initialize a task auto-number of the new proj
			ProjectDao.createProjTaskNo(company.getCompanyKey(),newProjectKey, 0);
			// create object ref for this new project
			ObjectDao.createObjRef(company.getCompanyKey(),newProjectKey, 1);
					
			// insert a log
			LogDao.log(company.getCompanyKey(),user.getUserKey(), "new project: " + newProjectKey);
			
			// Copies the uda, sda and bia definitions and the sda sequence numbers to the new
			// project; the topic import below loads these copies by the new project key, so this
			// must come first.
			UdaDefDao.cloneUdaDefs(company.getCompanyKey(),templateKey, newProjectKey);
			SdaDefDao.cloneSDADefs(company.getCompanyKey(),templateKey, newProjectKey);
			SdaDefDao.cloneSdaSeqNo(templateKey, newProjectKey);
			BiaDefDao.cloneBIADefs(company.getCompanyKey(),templateKey, newProjectKey);
			
			//Clone the project's featured info from the template project.
			if (projtemplate.isMarsEnabled()) {
				ProjectDao.enableMars(company.getCompanyKey(), newProjectKey);
				
				// If the template has issue-type menu groups, the new project's groups are deleted
				// and then cloned, so the result holds only the template's groups.
				int groupCount = marsDao.countIssueTypeMenuGroups(company.getCompanyKey(), templateKey);

				if (groupCount > 0) {
					marsDao.deleteAllIssueTypeMenuGroups(company.getCompanyKey(), newProjectKey);
					marsDao.cloneIssueTypeMenuGroups(company.getCompanyKey(), templateKey, newProjectKey);
				}

				// Each of the template's issue types is applied to the new project together with
				// its archived-app flag.
				List<ProjIssueType> typeList = marsDao.loadAllProjIssueTypes(company.getCompanyKey(), templateKey, new Literal(""));
				for (ProjIssueType type: typeList) {
					marsDao.updateNewProjectIssueType(newProjectKey, type);
					marsDao.updateProjIssueAppTypeIsArchivedFlag(newProjectKey, type.getIssueTypeKey(), type.getIsArchivedAppFlag());
				}
			}

			
			//create project's usage object
			UsageDao.createProjUsage(company.getCompanyKey(),newProjectKey);	
			
			//create subTeam
			Map<Integer, Integer> subTeamKeyMap = createProjSubTeams(company.getCompanyKey(), newProjectKey, subTeamKeys, subTeams);
			
			// A home doc-topic root is created when no data is imported or the XML had no doc
			// topics. When includeDatas is false the || short-circuits, so the null
			// docTopicObjKeys is never read.
			if (!includeDatas || docTopicObjKeys.size() == 0)
			{			
				//create the project Home docTopic
				int objKey = genKey.genKey("obj_key");
				
				// Object references use type 1 for the project and type 2 for this topic.
				ObjectDao.createObjRef(company.getCompanyKey(), objKey, 2);
				
				String isMilestoneFlag = "N";
				
				int docHolderRootTaskNo = 0;			
				
				// The root sits directly under the project, being both its project and its parent,
				// with fixed type -999 and "*" class and path values.
				TopicDao.createTopic(
					objKey,//objKey, 
					company.getCompanyKey(),//cmpyKey, 
					newProjectKey,//projKey, 
					newProjectKey,//parentKey, 
					-999,//type 
					0,//statusKey, 		
					0,//assignKey, 
					999, 
					user.getUserKey(),//creatorKey, 
					"DOC_HOLDER_ROOT",//name, 				 
					"",//desc, 
					"*",//objClass, 
					"*",//objClassID, 
					"*",//projPath, 
					"*",//parentPath, 
					"Y",//public_ind, 
					"Y",//public_perm, 
					"", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "", "",
					"", "", "", "", "", "", "", "", "", "",
					"",
					isMilestoneFlag, //isMilestoneFlag text(1) yes, no, 
					docHolderRootTaskNo // taskNo
				);
			}
			
			// import proj content from xml
			if (includeDatas == true) {
				// load udas, sdas of the new project
				ProjUda projUda = new ProjUda(UdaDefDao.loadUdaDefs(newProjectKey));
				// These objects are built from the definitions cloned above, so imported topics
				// and tasks are checked against the new project's attributes.
				ProjSda projSda = new ProjSda(projtemplate, SdaDefDao.loadProjSdaDefs(company.getCompanyKey(), newProjectKey));
				
				//To set newProjectKey as the root parent path of each topic and task in importing progress
				List<String> parentList = new ArrayList<String>();
				// The project key is the first path element, so each imported topic and task gets
				// a path rooted at the new project.
				parentList.add(Integer.toString(newProjectKey));
				// create topics
				createTopics(
					company, 
					user,
					newProjectKey,
					projUda, 
					projSda,
					projDatas,
					parentList,
					projtemplate, 
					projStruc,
					topicObjKeys,
					docTopicObjKeys,
					taskObjKeys,
					resourceEstObjKeys,
					subTeamKeyMap);
			}
			
			// create a new bulletin board
			BulletinDao.createBulletinBoard(
					company.getCompanyKey(),bbObjKey, newProjectKey, 
					fs.getValue("title"), user.getUserKey(),
					"", "", "", "", "",
					udaIF.makeMultipleSelectionString(fs.getValue("knowledges")));
			
			// The time code reuses the project name and id from the form.
			ResourceDao.createTimeCode(company.getCompanyKey(),timecodeKey, newProjectKey,fs.getValue("proj_name"), fs.getValue("proj_id"));

			// Triggers clone
			List<Integer> rulesKey = triggerIF.cloneTriggers(company.getCompanyKey(), templateKey, newProjectKey);
			// Rule keys are joined with a trailing comma; for example rules 7 and 9 give "7,9,",
			// and no cloned triggers give "".
			StringBuilder emailNotifyRules = new StringBuilder();
			for(Integer rk : rulesKey) {
				emailNotifyRules.append(rk.toString());
				emailNotifyRules.append(",");
			}
			
			ProjectDao.setProjEmailNotifyRules(newProjectKey, emailNotifyRules.toString());
			
			// SP projects get the SP form of the SPI setting, which takes no spiOption; other
			// projects use the company's option.
			if(isSPProj) {
				//Create SPI setting if it is a SP Project
				StatisticsDao.createSPISettingForSPProj(company.getCompanyKey(), newProjectKey, warning, reminding);
			} else {
				//create a spi, cpi defaul settings
				StatisticsDao.createSPISetting(company.getCompanyKey(), newProjectKey, warning, reminding, spiOption);
			}
			// A CPI setting is created for every project type.
			StatisticsDao.createCPISetting(company.getCompanyKey(), newProjectKey, warning, reminding);
			
			// reset flags in project
			TopicDao.resetHasTopicFlag(newProjectKey);
			// Both flags are reset after the topic import so that they reflect the content that
			// was actually created.
			TopicDao.resetHasTaskFlag(newProjectKey);
			
			// clone the template's checklists into the new project
			cloneChecklistManyFromTemplate(company.getCompanyKey(), user.getUserKey(), templateKey, newProjectKey);
			
			// clone company daily report default settings
			if (projtemplate.isDailyReportEnabled()) {
				dailyReportIF.cloneCompanyDailyReportDefaultSettings(company.getCompanyKey(), newProjectKey);
			}
			
			// Runs after all attributes and topics exist, so the aggregated values cover the full
			// imported tree.
			AggregateUda.refreshAllAggregatedUda(projectIF, company, user, newProjectKey, -1);
			
			ProjIndexBuilder indexBuilder = new ProjIndexBuilder(company.getDomainId(), company.getCompanyId(), newProjectKey);
			// run() is called directly, so indexing happens on this thread before the key is
			// returned.
			indexBuilder.run();
			
			return newProjectKey;		
		} catch (Throwable thrown) {
			// Any failure is converted through rethrow$ and thrown, so the transaction sees an
			// exception and the rollback rules above apply.
			throw rethrow$(thrown);
		}
	}
}
