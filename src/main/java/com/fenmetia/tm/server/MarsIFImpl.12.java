/*
 * Exposes issue-tracking operations: persisting issue and action fields, building time-stamped
 * memo entries, sending notification emails, and loading related and referenced issues. It caches
 * MarsModule objects by integer key through its superclass. Simple updates go straight to MarsDao
 * inside a Spring transaction, while moving, archiving, to-do updates and progress reports are
 * handed to a fresh MarsBFImpl built from the DAO, this service, objBuilderMap and objIF. The
 * email methods read recipients, subject and body from fixed FormSetting keys and pass them to
 * NotifierIF. Related-issue lookups resolve the issue's root project or work sheet before
 * filtering the DAO results through getGrantedRelatedIssue.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.RelatedWorkItem;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

	final static Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);
	
	@Autowired ProjectIF projectIF;
	@Autowired private ObjIF objIF;
	@Autowired NotifierIF notifierIF;
	@Autowired private MarsDaoIF MarsDao;
	@Autowired WorkSheetIF workSheetIF;
	
	/**
	 * Writes the given name, description and three flag strings for the state key straight to the
	 * DAO, with no checks here.
	 */
	@Override
	@Transactional
	public void updateIssueState(int stateKey, String stateName, String description, String isFinishStateFlag,
			String isTerminateStateFlag, String isArchivedFlag) {
		MarsDao.updateIssueState(stateKey, stateName, description, isFinishStateFlag, isTerminateStateFlag, isArchivedFlag);
	}
	

	/**
	 * Each call builds a new MarsBFImpl, so that helper keeps no state between calls; it runs
	 * inside this method's transaction.
	 */
	@Override
	@Transactional
	public void moveIssue(Company company, User user, Project proj, FormSetting fs) throws ServerException {
		new MarsBFImpl(MarsDao, this, objBuilderMap, objIF).moveIssue(company, proj, user, fs);
	}
	

	@Override
	@Transactional
	public void archiveIssues(Company company, Project proj, List<Issue> issues) {
		if (issues != null) {
			new MarsBFImpl(MarsDao, this, objBuilderMap, objIF).archiveIssues(company, proj, issues);
		}	
	}
	

	@Override
	@Transactional(rollbackFor=Throwable.class)
	public void updateIssueToDo(Company company, User user, FormSetting fs, Issue oldIssue) throws ServerException, ValidationException {
		new MarsBFImpl(MarsDao, this, objBuilderMap, objIF).updateIssueToDo(company, user, fs, oldIssue);
	}

	
	@Override
	public void sendIssueEmailNotifier(FormSetting fs, Company company, User user, Project proj, Issue issue, String memoForInputForm, String actionType){
		// Delegates with a null owners list; the raw List cast picks the owners overload over the
		// boolean attachWordFile one.
		sendIssueEmailNotifier(fs, company, user, proj, issue, memoForInputForm, actionType, (List)null);
	}
	
	
	@Override
	public void sendIssueEmailNotifier(FormSetting fs, Company company, User user, Project proj, Issue issue, String memoForInputForm, String actionType, List<UserBrief> owners){
		// Not transactional: any failure, including a missing FormSetting value, is logged and
		// swallowed, so a mail error never aborts the caller's work.
		try {
			String emailTo = fs.getValue("mail_to");
			String emailToCC = fs.getValue("extra_email_list");
			String emailSubject = fs.getValue("email_subject");
			String emailContents = fs.getValue("email_contents");
			String hiddenEmailList = fs.getValue("hidden_extra_email_list");
			notifierIF.emailMarsIssueNotifier(company, user, issue, proj, memoForInputForm, 
					actionType, emailTo, emailToCC, emailSubject, emailContents, false, hiddenEmailList, false, owners);
		} catch (Exception e) {
			LOGGER.warn("send Issue Email Notifier failed! ", e);
		}
	}
	

	@Override
	public void sendIssueEmailNotifier(FormSetting fs, Company company, User user, Project proj, Issue issue, String memoForInputForm, String actionType, boolean attachWordFile) {
		try {
			String emailTo = fs.getValue("mail_to");
			String emailToCC = fs.getValue("extra_email_list");
			String emailSubject = fs.getValue("email_subject");
			String emailContents = fs.getValue("email_contents");
			String hiddenEmailList = fs.getValue("hidden_extra_email_list");
			// Same form keys as the owners overload, but passes attachWordFile through and calls
			// the notifier variant without an owners list.
			notifierIF.emailMarsIssueNotifier(company, user, issue, proj, memoForInputForm, 
					actionType, emailTo, emailToCC, emailSubject, emailContents, false, hiddenEmailList, attachWordFile);
		} catch (Exception e) {
			LOGGER.warn("send Issue Email Notifier failed!", e);
		}
	}
	
	
	@Override
	public void sendCounterSignResponseEmailNotifier(FormSetting formSetting, Company company, User user,
			Project proj, Issue issue, String memoForInputForm, String actionType) {
		try {
			String emailTo = formSetting.getValue("mail_to");
			String emailToCC = formSetting.getValue("extra_email_list");
			String emailSubject = formSetting.getValue("email_subject");
			String emailContents = formSetting.getValue("email_contents");
			String hiddenEmailList = formSetting.getValue("hidden_extra_email_list");
			// Uses the counter-sign response variant of the notifier with the same form keys and
			// no Word attachment.
			notifierIF.emailMarsIssueNotifierWithCounterSignResponse(company, user, issue, proj, memoForInputForm, 
					actionType, emailTo, emailToCC, emailSubject, emailContents, false, hiddenEmailList, false);
		} catch (Exception e) {
			LOGGER.warn("send Issue Email Notifier failed! ", e);
		}
	}
	
	
	@Override
	@Transactional
	public void addNotificationLog(User user, Issue issue, String emailToList) {
		MarsDao.addNotificationLog(user, issue, emailToList);
	}
	

	@Override
	public void sendActionEmailNotifier(FormSetting fs, Company company, User user, Project proj, Issue issue, Action action, String memoForInputForm, String actionType){
		try {
			String emailTo = fs.getValue("mail_to");
			String emailToCC = fs.getValue("extra_email_list");
			String emailSubject = fs.getValue("email_subject");
			String emailContents = fs.getValue("email_contents");
			String hiddenEmailList = fs.getValue("hidden_extra_email_list");
			// The recipient list is computed first from the action and the three address fields,
			// so emailMarsActionNotifier gets one merged list instead of the raw fields.
			String emailToList = notifierIF.computeMarsActionEmailToList(company, user, 
					issue, action, emailTo, emailToCC, hiddenEmailList);
			notifierIF.emailMarsActionNotifier(company, user, issue, action, proj, memoForInputForm, 
					actionType, emailSubject, emailContents, emailToList);
		} catch (Exception e) {
			LOGGER.warn("send Action Email Notifier failed! ", e);
		}
	
	}
	

	@Override
	@Transactional
	public void reportIssueProgress(Company company, User user, int issueObjKey, int nodeObjKey, int stateKey, String memoForInputForm, String reportContents) {
		MarsBFImpl marsBF = new MarsBFImpl(MarsDao, this, objBuilderMap, objIF);
		marsBF.reportIssueProgress(company, user, issueObjKey, nodeObjKey, stateKey, memoForInputForm, reportContents);
	}
	
	
	@Override
	@Transactional
	public void updateIssueSolution(Issue issue, String solution) {
		// The in-memory issue is updated first because the DAO is handed the whole issue object,
		// not the new value.
		issue.setSolution(solution);
		MarsDao.updateIssueSolution(issue);
	}
	

	@Override
	@Transactional
	public void updateIssueMemo(Issue issue, String memo) {
		// Only the key and memo text reach the DAO; unlike the solution and action memo setters,
		// the Issue object's own memo field is left unchanged.
		MarsDao.updateIssueMemo(issue.getObjKey(), memo);
	}
	
	
	@Override
	@Transactional
	public void updateActionMemo(Action action, String memo) {
		action.setMemo(memo);
		MarsDao.updateActionMemo(action);
	}	

	
	@Override
	@Transactional
	public void updateIssueActualFinish(Issue issue, Timestamp actualFinishTs) {
		// Set on the object first so the DAO reads the new timestamp from the issue.
		issue.setActualFinish(actualFinishTs);
		MarsDao.updateIssueActualFinish(issue);
	}
	
	

	@Override
	public String makeMemoString(Company company, User user, String memo,
			boolean originMemoIsNotEmpty) {
		
		// Null, empty or whitespace-only memos yield "", which callers can test to skip the
		// update.
		String ret= "";
		if(memo==null)
			return ret;
		
		memo = memo.trim();
		if(memo.length()==0) {
			return ret;
		}
		
		StringBuilder sb = new StringBuilder();
		// The leading newline separates the new entry from existing memo text; pass false for a
		// first entry to avoid a blank first line.
		if (originMemoIsNotEmpty) {
			sb.append("\n");
		}
		sb.append("[");
		// The current time is formatted in the company's locale and time zone, not the server's.
		String datetime = CtuUtil.formatDateTime(new Date(), company.getHttpLanguage().getLocale(), company.getTimeZone());
		sb.append(datetime);
		sb.append("] ");
		// Example: memo "  fixed  " with a non-empty origin gives "\n[<datetime>]
		// Name(ID):\nfixed", with the memo trimmed.
		sb.append(String.format("%s(%s)", user.getUserName(),user.getUserID()));
		sb.append(":");
		sb.append("\n");
		sb.append(memo);
		
		return sb.toString();
	}
	

	@Override
	public void updateIssueMemoForProcessOrState(Company company,
			User user, Issue oldIssue, Issue issue, String additionalMemo, String logMsg)
			throws ServerException {
		updateIssueMemoForProcessOrState(company, user, oldIssue, issue, additionalMemo, logMsg, false);
	}
	

	@Override
	public void updateIssueMemoForProcessOrState(Company company,
			User user, Issue oldIssue, Issue issue, String additionalMemo,
			String logMsg, boolean isCounterSignResponseReject)
			throws ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder sb = new StringBuilder();
		boolean needUpdateIssueMemo = false;
		
		// Null is treated as empty, so only non-blank text leads to a memo update and a log entry.
		additionalMemo = additionalMemo==null?"":additionalMemo.trim();
		if (additionalMemo.length() > 0) {
			sb.append(additionalMemo);
			sb.append("\n");
			needUpdateIssueMemo = true;
		}
		
		if (needUpdateIssueMemo) {
			// sb ends with a newline that makeMemoString trims away, so the stored memo has no
			// trailing newline while the log text keeps it.
			String memo = makeMemoString(company, user, sb.toString(), (issue.getMemo().trim().length()>0));
			updateIssueMemo(issue, memo);
			// record the added memo in the issue's log
			addLog(company.getCompanyKey(), user.getUserKey(), issue.getObjKey(),
					String.format("* %s %s: %s", rb.getString("log.create"), rb.getString("wm.label.mars_issue_memo"), sb));
		}
	}
	
	
	@Override
	public List<RelatedIssue> getAllReferencedIssuesByPro(int projKey) {
		return MarsDao.loadAllReferencedIssuesByProj(projKey);
	}
	
	
	@Override
	public List<RelatedIssue> getReferencedIssues(int issueKey) {
		return MarsDao.loadReferencedIssues(issueKey);
	}
	
	
	@Override
	public List<RelatedWorkItem> getRelatedWorkItems(int issueObjKey) {
		return MarsDao.loadRelatedWorkItems(issueObjKey);
	}
	

	/**
	 * Returns null when the root object is neither type, and callers pass that null root on to
	 * getGrantedRelatedIssue.
	 */
	protected Project getRoot(Company company, int issueObjKey) throws ServerException {
		// The issue is loaded by key first because the root object key is stored on the issue.
		Issue issue = this.getIssue(issueObjKey);
		int type = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
		Project targetProj = null;
		// object type 1 is a project, 21 a work sheet
		if (type == 1) {
			targetProj = projectIF.getProject(company, issue.getRootObjKey());
		} else if (type == 21) {
			targetProj = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
		}
		return targetProj;
	}
	

	@Override
	public List<RelatedIssue> getRelatedIssues(Company company, User user, int issueObjKey, boolean isIncludeArchived) throws ServerException {
		// The root is resolved before loading so the related issues can be filtered against the
		// issue's own project or work sheet.
		Project root = getRoot(company, issueObjKey);	
		return getGrantedRelatedIssue(MarsDao.loadRelatedIssues(issueObjKey, isIncludeArchived), company, user, root);
	}
	

	@Override
	public List<RelatedIssue> getRelatedIssue(int depObjKey, boolean isArchived, boolean accept) {
		// Returns DAO results unfiltered, with no company, user or root check.
		return MarsDao.loadRelatedIssues(depObjKey, isArchived, accept);
	}
	

	@Override
	public List<RelatedIssue> getReverseRelatedIssues(Company company, User user, int issueObjKey, 
			boolean isIncludeArchived) throws ServerException {
		Project root = getRoot(company, issueObjKey);
		// Differs from getRelatedIssues only by the extra true flag passed to the DAO loader,
		// which selects the reverse relation.
		return getGrantedRelatedIssue(MarsDao.loadRelatedIssues(issueObjKey, isIncludeArchived, true), company, user, root);
	}
	

	@Override
	public List<RelatedIssue> getRelatedIssues(Company company, User user, List<Integer> issueObjKeys, boolean isIncludeArchived, boolean accept) throws ServerException {
		// Several source issues can have different roots, so no single root is resolved and null
		// is passed to the filter.
		return getGrantedRelatedIssue(MarsDao.loadRelatedIssues(issueObjKeys, isIncludeArchived, accept), company, user, null);
	}	
	
	
}
