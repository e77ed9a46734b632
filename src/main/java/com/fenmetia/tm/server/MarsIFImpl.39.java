/*
 * Creates issues in two ways: from a quality form's parameter map with an uploaded file attached,
 * and from a spreadsheet row held in a FormSetting. Both paths follow the same order. They
 * generate a new key, insert the row through MarsDao.createIssue and reload it by that key. They
 * then flag the parent project or task as having issues, set the actual finish and build the
 * issue's Lucene indexes. The injected DAOs and services are shared by both methods, and the class
 * also caches MarsModule objects by integer key.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBiaTag;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaTag;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import lombok.SneakyThrows;
import org.apache.commons.io.FilenameUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF{
	@Autowired
	private TaskDaoIF TaskDao;
	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired
	private SearchIF searchIF;
	@Autowired
	NotifierIF notifierIF;
	@Autowired
	private ProjectDaoIF ProjectDao;
	@Autowired
	private MarsDaoIF MarsDao;
	@Autowired
	private MarsBiaDefDaoIF MarsBiaDefDao;
	@Autowired
	private MarsUdaDefDaoIF MarsUdaDefDao;
	@Autowired
	private DocIF docIF;

	/**
	 * Runs as a single transaction with TransRetry applied, and SneakyThrows lets checked
	 * exceptions from the DAOs and file handling escape undeclared.
	 */
	@Override
	@Transactional
	@TransRetry
	@SneakyThrows
	public void createQualityIssue(Company company, User user, Map parameterMap, int projectObjKey, int taskObjKey, int issueTypeKey, UploadedFile uFile) {
		CtuResourceBundle rb = user.getResourceBundle();
		
		// The key is generated before any write because the insert, the reload and the attachment
		// owner all use it.
		int newIssueObjKey = genMarsKey();
		
		IssueType issueType = getIssueType(issueTypeKey);
		
		List issuePriorityList = MarsDao.loadIssuePriorities(company.getCompanyKey(), issueTypeKey);

		String visibility = ""; // public issue
		// The priority is always the first loaded entry, so an empty list throws here, before
		// anything is inserted.
		int priority = ((IssuePriority)issuePriorityList.get(0)).getPriorityKey(); 
		int processKey = 0;
		int issueStateKey = 0;
		
		//process정보가 있는 경우
		if(issueType.isIssueProcessingModeStatus()){
			MarsBiaTag mbt = MarsBiaDefDao.loadMarsBiaTag(company.getCompanyKey(), issueTypeKey, 6018);

			// The state comes from the form value stored under the tag name of BIA tag 6018, so a
			// value of "3" gives state 3. A missing value falls back to the first state
			// definition, and non-numeric text throws NumberFormatException. When the
			// processing-mode status is off, the state stays 0.
			if(parameterMap.get(mbt.getBiaTagName()) == null){ //설정값이 없는 경우 첫번째 state로
				List issueStateDefList = MarsDao.loadIssueStateDefs(issueTypeKey);
				issueStateKey = ((IssueStateDef)issueStateDefList.get(0)).getStateKey();
			}else{	
				issueStateKey = Integer.parseInt((String)parameterMap.get(mbt.getBiaTagName()));
			}
		}
		
		//Attribute
		String[] udaValues = new String[200];
		
		// The 200 slots are pre-filled with empty strings so that unset attributes are stored as
		// "" rather than null. Every getUdaRefNo must lie in 0..199.
		Arrays.fill(udaValues, "");
		
		List tagList = MarsUdaDefDao.loadMarsUdaTags(company.getCompanyKey(), issueTypeKey);
		if(tagList != null){
			for (Iterator it_mut = tagList.iterator(); it_mut.hasNext();) {
				MarsUdaTag mut = (MarsUdaTag)it_mut.next();

				// multi-selection values are wrapped in commas
				if(mut.getUdaType().intValue() == 5){

					if(parameterMap.get(mut.getUdaTagName()) != null)
						udaValues[mut.getUdaRefNo().intValue()] = "," + (String)parameterMap.get(mut.getUdaTagName()) + ",";

				}else{
					// A missing parameter puts null into this slot, replacing the "" default.
					udaValues[mut.getUdaRefNo().intValue()] = (String)parameterMap.get(mut.getUdaTagName());
				}
			}
		}
		
		// Owner, manager and creator are all the current user and plan start is now. There is no
		// plan finish, and description, solution and memo are empty.
		MarsDao.createIssue(company.getCompanyKey(), newIssueObjKey, projectObjKey, taskObjKey, priority, (String)parameterMap.get("$summary"), user.getUserKey(), user.getUserKey(), user.getUserKey(), new Timestamp(System.currentTimeMillis()), null, issueTypeKey, visibility, "", processKey, issueStateKey, udaValues, "", "", "");

		Issue issue = getIssue(newIssueObjKey);
		
		// Equal keys mean the issue hangs directly on the project rather than on a task.
		if(projectObjKey == taskObjKey){
			ProjectDao.setHasIssueFlag(company.getCompanyKey(), projectObjKey, "Y");
		}else{
			TaskDao.setHasIssueFlag(taskObjKey, "Y");
		}
		
		// The actual finish is derived from the reloaded issue's own state before it is stored.
		Timestamp actualFinish = issue.calculateActualFinish();
		
		updateIssueActualFinish(issue, actualFinish);

		createIssueLuceneIndexes(company, issue);
		
		// The modification log entry is labelled with the user's localized "menu.import" text.
		createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issue.getIssueObjKey(), rb.getString("menu.import"));
		
		//attachement
		int attachmentKey = uFile.getFileKey();
		String fileName = uFile.getOriginalFileName();
		String attachmentName = FilenameUtils.removeExtension(fileName);
		String fileType = FilenameUtils.getExtension(fileName).toUpperCase();
		String mimeType = uFile.getFileType();
		int attachmentSize = (int)uFile.getFileSize();
		int attachmentType = 8;
		// Content extraction sits outside the try, so its failures are not caught by the cleanup
		// below.
		String searchContent = docIF.getFileContent(mimeType.toLowerCase(), uFile.getFile(), "UTF-8");

		try {
			attachmentIF.createAttachment(company.getCompanyKey(), attachmentKey, newIssueObjKey, 10, user.getUserKey(), fileName, attachmentName, attachmentSize, fileType, mimeType, "", attachmentType);

			searchContent += "\n";

			CtuDate today = new CtuDate();
			// Start and end dates of the search entry are both today, in YYYYMMDD form.
			searchIF.createSearchIndex(company, projectObjKey, newIssueObjKey, 10, attachmentKey, -999, 17, attachmentName, searchContent, false, "", user.getUserKey(), today.getYYYYMMDD(), today.getYYYYMMDD(), "", "N");
		} catch (Exception e) {
			// On failure the uploaded file is deleted and the exception is not rethrown, so the
			// issue itself still gets created.
			uFile.getFile().delete();
		}
	}

	@Override
	@Transactional
	@SneakyThrows
	public Issue createIssueForXls(Company company, User user, FormSetting formSetting, Project proj, int issueTypeKey, UploadedFile uFile, boolean isOwnerActivated, boolean isManagerActivated) {
		Issue issue = null;

		int projectObjKey = proj.getProjObjKey();
		
		int newIssueObjKey = genMarsKey();

		String visibility = ""; // public issue
		String summary = formSetting.getValue("summary");
		String description = formSetting.getValue("description");
		// The owner defaults to the current user when the form has no owner_key, and becomes 0
		// when the owner is not activated. For example, owner_key 42 with isOwnerActivated false
		// gives 0. The manager is resolved the same way.
		int ownerKey = formSetting.containsKey("owner_key") ? formSetting.getInt("owner_key", 0) : user.getUserKey();
		if(!isOwnerActivated) ownerKey = 0;
		int managerKey = formSetting.containsKey("manager_key") ? formSetting.getInt("manager_key", 0) : user.getUserKey();
		if(!isManagerActivated) managerKey = 0;
		int priority = formSetting.getInt("priority", 0);
		long planStart = formSetting.getLong("plan_start", 0L);
		long planFinish = formSetting.getLong("plan_finish", 0L);

		// actual plan finish (if issue state is finish state)
		long actualPlanFinish = formSetting.getLong("actual_plan_finish", 0L);
		
		int issueStateKey = formSetting.getInt("issue_state_key", 0);
		// A parent of 0 means the issue belongs to the project itself.
		int taskObjKey = formSetting.getInt("parent_obj_key", 0);
		if(taskObjKey == 0)
			taskObjKey = projectObjKey;

		// get uda values
		String[] udaValues =  (String[])formSetting.getObject("udaValues");
		String memo = makeMemoString(company, user, formSetting.getValue("memo"), false);
		String solution = formSetting.getValue("solution");
		
		int processKey = 0;
		// retrieve the default process key
		List issueProcesses = MarsDao.loadIssueProcesses(projectObjKey, issueTypeKey);
		// Picks the first process flagged "Y", ignoring case. If no process is flagged, processKey
		// stays 0.
		for(Iterator it = issueProcesses.iterator(); it.hasNext();) {
			IssueProcess issueProcess = (IssueProcess)it.next();
			if("Y".equalsIgnoreCase(issueProcess.getIsDefaultProcessFlag())) {
				processKey = issueProcess.getProcessKey();
				break;
			}
		}
		
		List udas = getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsUda().getAllUdaOrder(issueTypeKey);
		
		// The same udaValues array is handed to preprocessUDAData before the insert, so whatever
		// it sets in the array is what gets stored.
		preprocessUDAData(company, udas, newIssueObjKey, projectObjKey, null, udaValues);

		// A missing plan_start gives a timestamp of 0 milliseconds, while a plan_finish of 0 or
		// less is stored as null.
		MarsDao.createIssue(company.getCompanyKey(), newIssueObjKey, projectObjKey, taskObjKey, priority,
							summary, ownerKey, managerKey, user.getUserKey(), new Timestamp(planStart), 
							(planFinish > 0) ? new Timestamp(planFinish) : null, 
							issueTypeKey, visibility, "", processKey, issueStateKey, udaValues, description, solution, memo);
	
		issue = getIssue(newIssueObjKey);
		
		if(projectObjKey == taskObjKey){
			ProjectDao.setHasIssueFlag(company.getCompanyKey(), projectObjKey, "Y");
		}else{
			TaskDao.setHasIssueFlag(taskObjKey, "Y");
		}

		// update actual finish
		if(actualPlanFinish <= 0 && issue.isFinishState()) {
			Timestamp acutualFinish = new Timestamp(System.currentTimeMillis());
			updateIssueActualFinish(issue, acutualFinish);
		}
		
		// update actual finish
		if(actualPlanFinish > 0) {
			Timestamp acutualFinish = new Timestamp(actualPlanFinish);
			updateIssueActualFinish(issue, acutualFinish);
		}
		
		createIssueLuceneIndexes(company, issue);
		
		try {
			// Notification failures are swallowed so that one bad mail does not abort the issue
			// creation.
			notifierIF.emailMarsIssueAssignNotification(company, user, proj, newIssueObjKey, true, true);
		} catch(Exception ex) {
			// ignore this exception
		}
		
		return issue;
	}
}
