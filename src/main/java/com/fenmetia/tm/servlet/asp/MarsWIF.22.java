package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.MarsNotification;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.PushNotificationTargetSetting;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JasperPrint;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring controller whose private handlers serve the issue pages: meeting-minute zip export, issue
 * lookups, the finish-state check, due-date notification rules, the window proxy and per-domain
 * session caches.
 */
@Controller
public class MarsWIF {
	private final Logger _cat = LoggerFactory.getLogger(getClass());
	
	@Autowired
	private VirtualSession session;
	
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;

	@Autowired
	private MarsIF _marsIF = null;
	
	@Autowired
	private TaskFlowIF taskFlowIF = null;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private NotifierIF notifierIF;

	/**
	 * Streams a zip holding the exported meeting minute and every attachment whose file exists. It
	 * never returns normally: it ends in SkipTemplateException on success, or ServerException if
	 * any step fails.
	 */
	private void getMeetingMinuteDownloadZip(WebContext cont, 
			CtuResourceBundle rb, 
			Company company, 
			HttpLanguage language, 
			User user, 
			MeetingMinutes meetingMinutes, 
			List<Attachment> attachmentList) throws ServerException, SkipTemplateException {
		ZipArchiveOutputStream out = null;
		try {
			final HttpServletResponse response = cont.getResponse();
			// Headers and content type must be set before getOutputStream, because they cannot
			// change once the body starts.
			response.addHeader("Content-Disposition", "attachment; filename=" + CtuUtil.getEncodingFileName(cont, rb.getString("wm.label.mars_meeting_minute") + ".zip"));
			response.setContentType("application/zip");
			out  = new ZipArchiveOutputStream(response.getOutputStream());
			out.setEncoding("UTF-8");
			try{
		        out.putArchiveEntry(new ZipArchiveEntry(rb.getString("wm.label.mars_meeting_minute")+ ".xlsx"));
		        JasperPrint jasperPrint = _marsIF.exportMeetingMinute(company, language, user, meetingMinutes);
		        TMServerUtil.exportJasperReportLogic(out, Arrays.asList(jasperPrint), 5, true);
			}catch(Exception e) {
				_cat.warn("add meeting minute xls to zip failed!");
				throw e;
			}finally {
				// Closing the entry in finally leaves the archive consistent even when the export
				// throws.
				out.closeArchiveEntry();
			}
			
			String filePath;
			Map<String, Map<String, Integer>> fileNameMap = new HashMap<String, Map<String, Integer>>();
			for(Attachment attachment : attachmentList) {
				// An attachment whose file is missing from the company attachment directory is
				// left out of the zip with no message.
				filePath = companyIF.getCompanyAttachmentDir(company)  + attachment.getAttachmentObjKey();
				final File file = new File(filePath);
				if(!file.exists()) {
					continue;
				}
             	FileInputStream fis = null;
				try {
	                // fileNameMap records names already used, so two attachments with the same
	                // file name get distinct entry names instead of colliding.
	                String fileName = FileUtil.getNotDuplicateFileName(fileNameMap, "path", attachment.getFileName());
	                ZipArchiveEntry zipEntry = new ZipArchiveEntry(fileName);
					out.putArchiveEntry(zipEntry);

	                final byte[] b = new byte[(int) file.length()];
	                fis = new FileInputStream(file);
	                int len;
	                while ((len = fis.read(b)) > 0) {
	                    out.write(b, 0, len);
	                }	
				}catch(Exception e) {
					_cat.warn("add meeting attachments to zip failed!");
					throw e;
				}finally {
					if(fis!=null) {
						fis.close();
					}
					// Each entry is closed even when copying fails, so the stream is never left
					// with an open entry.
					out.closeArchiveEntry();
				}
			}
			response.setStatus(HttpServletResponse.SC_OK);
		}catch(Exception e) {
			_cat.warn("export meeting minute failed!", e);
			throw new ServerException(e);
		}
		finally {
	        if (out != null) {
	        	try {
	        		// finish writes the zip central directory. Without it the archive cannot be
	        		// read, so it runs before close and on every path. Errors here are ignored so
	        		// the original failure is the one reported.
	        		out.finish();
	            }catch(Exception e) {}
	        	try {
	        		out.close();
	            }catch(Exception e) {}
	        }
		}
		//skip template
		throw new SkipTemplateException();
	}
	
	/**
	 * Returns summary fields of one issue as JSON. If a meeting discussion resolves, its issue key
	 * replaces the issueObjKey parameter.
	 */
	private void getMarsIssueInfo(WebContext cont) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		final ValidationException ve = new ValidationException();

		final FormSetting fs = new FormSetting(cont.getRequest());
		final MeetingDiscussion meetingDiscussion = computeMeetingDiscussion(cont, fs);
		int issueObjKey = fs.getInt("issueObjKey", -1);
		if(meetingDiscussion!=null) {
			issueObjKey = meetingDiscussion.getIssueObjKey();
		}
		final Issue issue = _marsIF.getIssue(issueObjKey);
		final JSONObject data = new JSONObject();
		if(issue!=null) {
			final String planFinish = FormSetting.formatDateTime(issue.getPlanFinish(), user.getLanguage().getLocale(), company.getTimeZone());
	        try {
				data.put("summary", issue.getSummary());
				data.put("projName", issue.getProjName());
				data.put("type", issue.getIssueType());
				data.put("owner", issue.getOwnerName());
				data.put("priority", issue.getPriorityName());
				data.put("state", issue.getStateName());
				data.put("planFinish", planFinish);
			} catch (JSONException e) {
				_cat.warn("getMarsIssueInfo failed!", e);
			}
		}else {
			// When no issue is found, the response carries this message and an empty data object.
			ve.addMessage("no issue");
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, data);
	}

	private void continueAddIssue(WebContext cont) throws ServerException {
		final FormSetting fs = new FormSetting(cont.getRequest());
        final Issue issue = (Issue) cont.get("issue");
        if(issue == null) {
			throw new InvalidParameterServerException("issue cannot be null! ");
        }
        if(cont.containsKey("prt")) {
        	fs.putObject("prt", cont.get("prt"));
        }
        if(cont.containsKey("noNote")) {
        	fs.putObject("noNote", cont.get("noNote"));
        }
        if(cont.containsKey("callBackFunc")) {
        	fs.putObject("callBackFunc", cont.get("callBackFunc"));
        }
        if(cont.containsKey("objKey")) {
        	fs.putObject("objKey", cont.get("objKey"));
        }
        if(cont.containsKey("projKey")) {
        	fs.putObject("projKey", cont.get("projKey"));
        }
        cont.put("issue", issue);
        cont.put("Printable", fs.containsKey("prt"));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_add_issue", "mars_continue_add_issue");
	}

	/**
	 * For each comma-separated issue key, works out whether the requested target state is a finish
	 * state. It lists the issues that would reach it while at least one of their actions is not
	 * closed.
	 */
	private void validateMarsIssueState(WebContext cont) throws ServerException, SkipTemplateException{
		final Company company = TMWMUtil.getCompany(cont);
		final CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ValidationException ve = new ValidationException();
		List<String> issueObjKeyList = CtuUtil.makeTokens(fs.getValue("issueObjKey"), ",");
		boolean isBatchMode = fs.getValue("isBatchMode").equalsIgnoreCase("true");
		JSONArray unDoneIssueList = new JSONArray();
		try {
			for(String issueObjKey : issueObjKeyList) {
				// In batch mode every parameter name gets "_" plus the issue key, e.g. key 12
				// reads "mode_12" and "issue_state_key_12". Otherwise the plain names are used.
				String batchAttrSuffix = isBatchMode?String.format("_%s", issueObjKey):"";
				int mode = fs.getInt("mode"+batchAttrSuffix, -1);
				String finishStateName = null;
				Issue issue = null;
				// A key that does not parse or matches no issue is skipped without a message.
				try {
					if((issue = _marsIF.getIssue(Integer.parseInt(issueObjKey)))==null) {
						throw new Exception();
					}
				}catch(Exception e) {
					continue;
				}
				// A mode below zero allows either kind. Mode 1 checks an issue state and mode 2
				// checks a workflow state.
				if((mode < 0 || mode == 1) && fs.containsKey("issue_state_key"+batchAttrSuffix)){
					IssueStateDef issueStateDef = _marsIF.getIssueStateDef(fs.getInt("issue_state_key"+batchAttrSuffix, 0));
					if(issueStateDef!=null&&issueStateDef.isFinishState()) {
						finishStateName = issueStateDef.getStateName();
					}
				}else if((mode < 0 || mode == 2) && fs.containsKey("process_key"+batchAttrSuffix)&&fs.containsKey("workflow_state_key"+batchAttrSuffix)){
					int processKey = fs.getInt("process_key"+batchAttrSuffix, 0);
					int workflowStateKey = fs.getInt("workflow_state_key"+batchAttrSuffix, 0);
					if(processKey>0&&workflowStateKey>0) {
						StateDef stateDef = taskFlowIF.loadStateDef(company.getCompanyKey(), processKey, workflowStateKey);
						if(stateDef.isFinishedState()) {
							finishStateName = stateDef.getDisplay();
						}
					}
				}else if((mode < 0 ||mode == 2) && fs.containsKey("workflow_state_instance_key"+batchAttrSuffix)){
					int workFlowStateInstanceKey = fs.getInt("workflow_state_instance_key"+batchAttrSuffix, 0);
					// A zero state-instance key carries no target, so the issue is skipped.
					if(workFlowStateInstanceKey == 0) {
						continue;
					}
					int currentProcessInstanceKey = fs.getInt("current_process_instance_key"+batchAttrSuffix, 0);
					boolean isCounterSign = false;
					if(workFlowStateInstanceKey>0&&currentProcessInstanceKey>0) {
						ProcessInstance p = taskFlowIF.loadProcessInstance(company.getCompanyKey(), currentProcessInstanceKey);
						// If the current process instance cannot be loaded, the issue is reported
						// as revoked and not checked further.
						if(p==null) {
							ve.addMessage(issue.getSummary() + " " + rb.getString("wm.label.process_already_revoked"));
							continue;
						}
					}else if(workFlowStateInstanceKey == -777) {
						isCounterSign = true;
						String counterSignExecutor = "";
						// Both branches build the same name, "selected_user_keys_" plus the issue
						// key.
						if(batchAttrSuffix.isEmpty()) {
							counterSignExecutor = fs.getValue("selected_user_keys_"+issueObjKey, "");
						}else {
							counterSignExecutor = fs.getValue("selected_user_keys"+batchAttrSuffix, "");
						}
						if(counterSignExecutor.isEmpty()) {
							ve.addMessage(issue.getSummary() + " " + rb.getString("msg.warning.process.countersign.executor.null"));
							continue;
						}
					}else if(workFlowStateInstanceKey == -7771 || workFlowStateInstanceKey == -771) {
						isCounterSign = true;
					}
					int checkWorkFlowStateInstanceKey = 0;
					// For countersign the finish check uses the issue's current workflow state
					// instance, not the posted key.
					if(isCounterSign) {
						checkWorkFlowStateInstanceKey = issue.getWorkflowStateInstanceKey();
					}else {
						checkWorkFlowStateInstanceKey = workFlowStateInstanceKey;
					}
					StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), checkWorkFlowStateInstanceKey);
					if(stateInstance.isFinishedState()) {
						finishStateName = stateInstance.getDisplay();
					}
				}
				// Issues with no finish-state target are never listed.
				if(finishStateName==null) {
					continue;
				}
				boolean isUnclosed = false;
				if(issue.getActions()!=null) {
					for(Action action : issue.getActions()) {
						if(!action.isCloseState()) {
							isUnclosed =  true;
							break;
						}
					}
				}
				if(isUnclosed) {
					JSONObject issueInfoMap = new JSONObject();
					issueInfoMap.put("type", issue.getIssueType());
					issueInfoMap.put("summary", issue.getSummary());
					issueInfoMap.put("finishStateName", finishStateName);
					unDoneIssueList.put(issueInfoMap);
				}
			}
		}catch(Exception e) {
			ve.addMessage("msg.validation.mars_validate_mars_issue_state_failed");
			_cat.warn("validate mars issue state failed!", e);
		}
		JSONObject reMap = new JSONObject();
		try {
			reMap.put("unDoneIssueList", unDoneIssueList);
		} catch (JSONException e) {
			_cat.warn("validateMarsIssueState failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve, false, reMap);		
	}
	
	private void addMarsSettingIssueRuleDueDate(WebContext cont, FormSetting fs) throws ServerException{
		editMarsSettingIssueRuleDueDate(cont, fs, true, false);
	}

	/**
	 * Fills the due-date rule form. In edit mode, isIgnoreDefaultData true keeps the submitted
	 * values instead of overwriting them with the stored rule, which is how invalid input is
	 * redisplayed.
	 */
	private void editMarsSettingIssueRuleDueDate(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException{
		final Company company = TMWMUtil.getCompany(cont);

		if(fs==null) {
			fs = new FormSetting(cont.getRequest());
		}
		if(!isAddMode) {
			int notificationObjKey = fs.getInt("notificationObjKey", -1);
			MarsNotification marsNotification = null;
			if(notificationObjKey > 0) {
				marsNotification = _marsIF.getMarsNotification(company, notificationObjKey);
				if(marsNotification != null) {
					if(!isIgnoreDefaultData) {
						marsNotification.toFormSetting(fs);
					}
				}
			}
			cont.put("marsNotification", marsNotification);
			fs.put("send_as_outlook", marsNotification.isSentAsOutlookEvent()?"Y":"N");
			fs.put("send_repeat", marsNotification.isSendRepeat()?"Y":"N");
			PushNotificationTargetSetting.handleExtraEmailList(fs);
		}
		cont.put("isAddMode", isAddMode);
		cont.put("issueTypeList", _marsIF.getIssueTypes(company.getCompanyKey()));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_edit_rule_duedate");
	}
	
	private void doAddMarsSettingIssueRuleDueDate(WebContext cont) throws ServerException, SkipTemplateException {
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		final String menuTag = "mars_issue_setting";
		FormSetting fs = new FormSetting(cont.getRequest());
		try {
			_marsIF.createMarsNotification(company, user, fs);
		}catch(ValidationException ve) {
			// On validation failure the form is shown again with the submitted values and
			// messages, and no redirect happens.
			addMarsSettingIssueRuleDueDate(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}catch(Exception e) {
			_cat.warn("do Add Mars Setting Issue DueDate failed!", e);
			throw new ServerException(e);
		}
		TMWMUtil.setFormSetting(cont, fs);
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(menuTag, "msg.done.add_mars_notification_rule"));
	}

	private void doEditMarsSettingIssueRuleDueDate(WebContext cont) throws ServerException, SkipTemplateException{
		final Company company = TMWMUtil.getCompany(cont);
		final User user = TMWMUtil.getUser(cont);
		final String menuTag = "mars_issue_setting";
		FormSetting fs = TMWMUtil.newFormSetting(cont);
		final int notificationObjKey = fs.getInt("notificationObjKey", -1);
		final MarsNotification marsNotification = _marsIF.getMarsNotification(company, notificationObjKey);
		if(notificationObjKey <= 0 || marsNotification == null) {
			throw new InvalidParameterServerException("invalid notificationObjKey " + notificationObjKey);
		}
		try {
			_marsIF.updateMarsNotification(company, user, fs, marsNotification);
		}catch(ValidationException ve) {
			// Passes isIgnoreDefaultData as true so the user's rejected input is shown rather than
			// the saved rule.
			editMarsSettingIssueRuleDueDate(cont, fs, false, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		}catch(Exception e) {
			_cat.warn("do Edit Mars Setting Issue DueDate failed!", e);
			throw new ServerException(e);
		}
		TMWMUtil.setFormSetting(cont, fs);
		// The redirect is issued first, so the notification recomputation below never delays the
		// response.
		rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl(menuTag, "msg.done.edit_mars_notification_rule"));
		// Only active rules trigger the recomputation. It runs on its own thread after the request
		// is answered, so its failures are only logged and never reach the user.
		if (marsNotification.isActive()) {
			ExecutorService executorService = Executors.newSingleThreadExecutor();
			executorService.submit(() -> {
				try {
					notifierIF.notificationRecordUpdatedByNotificationRuleChangedOrAdded(company, _marsIF.updateNotificationWithFormSetting(
							company, user, fs, marsNotification));
				} catch (Exception e) {
					_cat.info("Validation Exception:", e);
				}
			});
			// shutdown lets the submitted task finish and then releases the thread, so no executor
			// outlives the task.
			executorService.shutdown();
		}
	}
	
	private void deleteMarsSettingIssueRuleDueDate(WebContext cont) throws ServerException, SkipTemplateException{
		final Company company = TMWMUtil.getCompany(cont);
		final FormSetting fs = new FormSetting(cont.getRequest());
		final ValidationException ve = new ValidationException();
		final int notificationObjKey = fs.getInt("notificationObjKey", -1);
		try {
			// A missing or non-positive key is treated like any other failure and reported as a
			// validation message in the JSON response.
			if(notificationObjKey <=0 ) {
				throw new Exception("notificationObjKey: " + notificationObjKey);
			}
			_marsIF.deleteMarsNotification(company, notificationObjKey);
		}catch(Exception e) {
			ve.addMessage("msg.validation.mars_archive_mars_notification_rule_failed");
			_cat.warn("delete Mars Setting Issue Rule DueDate failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	private void enableMarsSettingIssueRuleDueDate(WebContext cont) throws ServerException, SkipTemplateException{
		final Company company = TMWMUtil.getCompany(cont);
		final FormSetting fs = new FormSetting(cont.getRequest());
		final ValidationException ve = new ValidationException();
		final int notificationObjKey = fs.getInt("notificationObjKey", -1);
		Boolean isEnabled = null;
		// Only exactly "Y" or "N" selects an action. Any other value fails below with no user
		// message, only a log entry.
		if(fs.getValue("isEnabledFlag").equals("Y")) {
			isEnabled = true;
		}else if (fs.getValue("isEnabledFlag").equals("N")) {
			isEnabled = false;
		}
		try {
			if(notificationObjKey <=0 || isEnabled==null) {
				throw new Exception("notificationObjKey: " + notificationObjKey + ", isEnabledFlag: " + isEnabled);
			}
			if(isEnabled) {
				_marsIF.enableMarsNotification(company, notificationObjKey);
			}else {
				_marsIF.suspendMarsNotification(company, notificationObjKey);
			}
		}catch(Exception e) {
			if(isEnabled!=null) {
				if(isEnabled) {
					ve.addMessage("msg.validation.mars_active_mars_notification_rule_failed");
				}else{
					ve.addMessage("msg.validation.mars_inactive_mars_notification_rule_failed");
				}
			}
			_cat.warn("enable or disable Mars Setting Issue Rule DueDate failed!", e);
		}
		TMWMUtil.setResponseDataToJSONType(cont, ve);
	}
	
	/**
	 * Forwards every request parameter except those starting with "proxy" as a query string, with
	 * proxyCmd as the command. E.g. proxyCmd=x, issueObjKey=5 and a=b give queryString
	 * "issueObjKey=5&a=b", in map iteration order.
	 */
	private void marsWindowProxy(WebContext cont) throws ServerException {
		FormSetting fs = new FormSetting(cont.getRequest());
		List<String> queryParam = new ArrayList<String>();
		Map<String, Object> map = fs.getMap();
		for(String fsMapKey : map.keySet()) {
			if(fsMapKey.startsWith("proxy")) {
				continue;
			}else {
				queryParam.add(String.format("%s=%s", fsMapKey, fs.getValue(fsMapKey)));
			}
		}
		cont.put("editIssueObjKey", fs.getInt("issueObjKey", -1));
		cont.put("editDiscussionID", fs.getInt("meetingDiscussionID", -1));
		cont.put("queryCmd", fs.getValue("proxyCmd"));
		cont.put("queryString", CtuUtil.joinTokens(queryParam, "&"));
		cont.put("Printable", fs.containsKey("prt"));
		TMWMUtil.setFormSetting(cont, fs);
		TMWMUtil.setDisplay(cont, null, "mars_window_proxy", "mars_window_proxy");
	}

	/**
	 * The session cache helpers below store form settings under the current domain ID, so each
	 * domain keeps its own query conditions.
	 */
	private void removeCachedIssueQueryCondition(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.removeAttribute(cont, domainID, "mr_form_setting_of_query_condition");
	}

	private FormSetting getCachedIssueQueryCondition(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		return (FormSetting) session.getAttribute(cont, domainID, "mr_form_setting_of_query_condition");
	}

	private void cacheIssueQueryCondition(WebContext cont, FormSetting fs) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.setAttribute(cont, domainID, "mr_form_setting_of_query_condition", fs);
	}

	private void removeCachedIssueQueryConditionForTaskFlowReport(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.removeAttribute(cont, domainID, "task_flow_report_setting_of_query_condition");
	}

	private FormSetting getCachedIssueQueryConditionForTaskFlowReport(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		return (FormSetting) session.getAttribute(cont, domainID, "task_flow_report_setting_of_query_condition");
	}

	private void cacheIssueQueryConditionForTaskFlowReport(WebContext cont, FormSetting fs) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.setAttribute(cont, domainID, "task_flow_report_setting_of_query_condition", fs);
	}

	private void removeCacheIssueReportLayoutFS(WebContext cont) {
		final String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.removeAttribute(cont, domainID, "mr_form_setting_of_report_layout");
	}
}
