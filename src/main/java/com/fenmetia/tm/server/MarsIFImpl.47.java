/*
 * Applies a submitted form to an issue in one transaction, retried by TransRetry. It optionally
 * saves the solution first, then changes state through a workflow state instance, a workflow state
 * key or a plain issue state key, and otherwise records only the memo. After that it refreshes the
 * issue, sends optional email and app push notifications, and writes a modification log. Each
 * write is followed by a fresh getIssue, so later steps always see stored values rather than the
 * object the caller passed. The smaller methods write notification logs or replace a single text
 * field through the shared DAO update.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

	@Autowired
	private TaskFlowIF taskFlowIF;

	@Autowired
	ProjectIF projectIF;
	
	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private PushNotificationIF pushNotificationIF;

	@Transactional
	@TransRetry
	public void updateIssueToDo(Company company, User user, FormSetting param, Issue before) throws ServerException {
		// A null issue is a silent no-op, so nothing is read, changed or logged.
		if (before == null) return;

		// Captured before any change so the email notifier still gets the owners as they stood
		// before the action. The query passes 10 as its third argument.
		List<User> preActionTodoOwners = this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), before.getIssueObjKey(), 10);

		// preIssue stays bound to the caller's object while issue is reassigned to refreshed
		// copies, so the final log compares the original state with the final one.
		Issue preIssue = before; // kept for the modification log
		Issue issue = before;
		CtuResourceBundle rb = user.getResourceBundle();

		// extract data
		String memo = param.getValue("memo");
		// Discussion mode only switches the label pair used for the memo prefix and the
		// notification subject; the state logic is the same.
		boolean isDiscussionMode = "Y".equals(param.getValue("is_discussion_mode"));
		String memoPrefix = null;
		if (isDiscussionMode) {
			memoPrefix = rb.getString("wm.label.mars_issue_suggestion") + ": ";
		} else {
			memoPrefix = rb.getString("wm.label.mars_issue_report") + ": ";
		}

		// save solution (查核確認報告書)
		if (param.containsKey("solution")) {
			final String solution = param.getValue("solution");
			// Written before any state change and then reloaded, so the workflow action below
			// works on the saved solution.
			this.updateIssueSolution(issue, solution);

			// refresh issue
			issue = this.getIssue(issue.getIssueObjKey());
		}

		// The branches are exclusive and checked in order: if a form carries both
		// workflow_state_instance_key and workflow_state_key, only the instance key is used.
		if (param.containsKey("workflow_state_instance_key")) {
			// state change by workflow state instance

			int sInstanceKey = param.getInt("workflow_state_instance_key", issue.getWorkflowStateInstanceKey());

			String extraLogs = null;
			if (memo != null && memo.length() > 0) {
				extraLogs = String.format("%s: %s", rb.getString("wm.label.mars_issue_memo"), memo);
			}
			Map<Integer,Integer> workflowStateKeyInstanceKeyMap = new HashMap<>();
			JSONObject processSignRecord = new JSONObject();
			processSignRecord.put("memo", memo);
			processSignRecord.put("signature_record_file", param.getValue("signature_record_file"));

			// Only this branch passes a sign record holding the memo and signature_record_file;
			// the workflow_state_key branch passes null.
			this.taskFlowIF.executeProcessAction(param, company, user, null, issue, null, issue.getProcessInstanceKey(), sInstanceKey, false, extraLogs, null, workflowStateKeyInstanceKeyMap, processSignRecord);
			Issue after = this.getIssue(issue.getIssueObjKey());

			this.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);

			// The actual finish date is recalculated only when the state differs between the issue
			// before and after the action.
			if (this.isIssueStateChanged(issue, after)) {
				// update actual finish date
				Timestamp actualFinish = after.calculateActualFinish();
				this.updateIssueActualFinish(after, actualFinish);
			}
		} else if (param.containsKey("workflow_state_key")) {
			// state change by workflow state key; a new process instance is created

			int processKey = param.getInt("process_key", issue.getProcessKey());
			int stateKey = param.getInt("workflow_state_key", issue.getWorkflowStateKey());
			int pInstanceKey = 0;
			Integer sInstanceKey = 0;

			// When processKey is -999, no process instance is created, and both pInstanceKey and
			// sInstanceKey stay 0.
			if (processKey != -999) {
				Map<Integer, Integer> workflowStateKeyInstanceKeyMap = new HashMap<>();
				pInstanceKey = this.taskFlowIF.createAllProcessInstanceObjByProcess(company, processKey, issue, workflowStateKeyInstanceKeyMap, user.getUserKey());
				sInstanceKey = workflowStateKeyInstanceKeyMap.get(stateKey);
				// If the new process has no instance for the chosen state key, the map lookup is
				// null and 0 is used instead of unboxing null.
				if (sInstanceKey == null) sInstanceKey = 0;
			}

			String extraLogs = null;
			if (memo != null && memo.length() > 0) {
				extraLogs = String.format("%s: %s", rb.getString("wm.label.mars_issue_memo"), memo);
			}
			Map<Integer,Integer> workflowStateKeyInstanceKeyMap = new HashMap<>();

			this.taskFlowIF.executeProcessAction(param, company, user, null, issue, null, pInstanceKey, sInstanceKey.intValue(), false, extraLogs, null, workflowStateKeyInstanceKeyMap, null);
			Issue after = this.getIssue(issue.getIssueObjKey());

			this.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);

			if (this.isIssueStateChanged(issue, after)) {
				// update actual finish date
				Timestamp actualFinish = after.calculateActualFinish();
				this.updateIssueActualFinish(after, actualFinish);
			}
		} else if (param.containsKey("issue_state_key")) {
			// workflow is not bind

			int issueStateKey = param.getInt("issue_state_key", issue.getIssueStateKey());
			// Progress is reported, with an event line and a change line, only when the key really
			// differs; an unknown state definition logs an empty state name.
			if (issueStateKey != issue.getIssueStateKey()) {
				StringBuilder log = new StringBuilder();
				IssueStateDef isd = this.getIssueStateDef(issueStateKey);
				LogUtil.makeEventLog(log, rb.getString("wm.label.execute_action"), isd != null ? isd.getStateName() : "");
				LogUtil.makeChangeLog(log, rb.getString("wm.label.state"), issue.getIssueStateName(), isd != null ? isd.getStateName() : "", rb, true);

				this.reportIssueProgress(company, user, issue.getIssueObjKey(), issue.getWorkflowStateInstanceKey(), issueStateKey, "", log.toString());
			}

			Issue after = this.getIssue(issue.getIssueObjKey());
			this.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);

			if (this.isIssueStateChanged(issue, after)) {
				// update actual finish date
				Timestamp actualFinish = after.calculateActualFinish();
				this.updateIssueActualFinish(after, actualFinish);
			}
		} else {
			Issue after = this.getIssue(issue.getIssueObjKey());
			this.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);

			// Without any state change, a signature record is processed only for a memo that has
			// non-whitespace text.
			if (memo != null && !memo.isBlank()) {
				this.taskFlowIF.processSignatureRecordForCommentByProcessExecutor(after, company, user, memo);
			}
		}

		// Reloaded again so the notifications and the final log reflect every write made above.
		issue = this.getIssue(issue.getIssueObjKey());

		String subject = "";
		if (isDiscussionMode) {
			subject = rb.getString("wm.label.issue.suggestion.notifier");
		} else {
			subject = rb.getString("wm.label.issue.report.notifier");
		}

		//通知 狀態異動處理人員
		if (param.getValue("notification_flag","N").equals("Y")) {
			Project project = null;
			if (issue.isProjIssue()) {
				project = this.projectIF.getProject(company, issue.getRootObjKey());
			}
			this.sendIssueEmailNotifier(param, company, user, project, issue, memo, subject, preActionTodoOwners);
		}
		
		// app push notification
		if (param.getValue("app_push_notification_flag","N").equals("Y")) {
			// item_keys is split on commas as is, with no trimming, so "k1, k2" yields "k1" and "
			// k2".
			List<String> emailList = Arrays.stream(param.getValue("item_keys").split(","))
								.collect(Collectors.toList());
			String pushNotificationTitle = String.format(rb.getString("wm.label.app_push_notification.action_title"), issue.getIssueType(), rb.getString("wm.label.workflow"));
			this.pushNotificationIF.sendIssuePushNotification(company, issue, emailList, pushNotificationTitle, rb);
		}

		// Compares the untouched preIssue with the final reload to record what this whole request
		// changed.
		this.makeMarsIssueModLogs(company, user, preIssue, issue, null, true);
	}

	/**
	 * create notification log
	 */ 
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor={java.lang.Exception.class})
	public void addNotificationLog(User user, Issue issue, String emailToList) {
		// A null or empty list writes no log entry and allocates no log key.
		if (emailToList == null || emailToList.length() == 0) return;

		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder log = new StringBuilder();
		// For "u1,u2" the entry is "* " plus the label, then ":\n\tu1\n\tu2", one tab-indented
		// line per recipient.
		log.append("* ").append(rb.getString("log.notification")).append(":\n\t")
				.append(String.join("\n\t", emailToList.split(",")));

		// A new key is generated for every entry, so each notification adds its own row rather
		// than updating an earlier one.
		int marsLogKey = this.genMarsLog();
		this.MarsDao.createMarsModLog(issue.getCompanyKey(), marsLogKey, issue.getIssueObjKey(), user.getUserKey(), log.toString());
	}

	/**
	 * updateIssueSolution
	 */ 
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor={java.lang.Exception.class})
	public void updateIssueSolution(Issue issue, String solution) {
		if (issue == null) return;
		// Every other column is rewritten from the passed object, so a stale Issue would overwrite
		// newer stored values. The last argument, which updateIssueMemo fills with the memo, is an
		// empty string here.
		this.MarsDao.updateIssue(issue.getIssueObjKey(), issue.getPriority(), issue.getSummary(), issue.getOwnerKey(),
				issue.getManagerKey(), issue.getPlanStart(), issue.getPlanFinish(), issue.getActualFinish(), 
				issue.getIssueTypeKey(), issue.getVisibility(), issue.getKnowledgeType(), issue.getProcessKey(),
				issue.getIssueStateKey(), issue.getUdaValues(), issue.getDescription(), solution, "");
	}


	/**
	 * updateIssueMemo
	 */ 
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor={java.lang.Exception.class})
	public void updateIssueMemo(Issue issue, String memo) {
		if (issue == null) return;
		// Same full-row update as updateIssueSolution, but it keeps the object's current solution
		// and replaces only the memo argument.
		this.MarsDao.updateIssue(issue.getIssueObjKey(), issue.getPriority(), issue.getSummary(), issue.getOwnerKey(),
				issue.getManagerKey(), issue.getPlanStart(), issue.getPlanFinish(), issue.getActualFinish(), 
				issue.getIssueTypeKey(), issue.getVisibility(), issue.getKnowledgeType(), issue.getProcessKey(),
				issue.getIssueStateKey(), issue.getUdaValues(), issue.getDescription(), issue.getSolution(), memo);
	}
}
