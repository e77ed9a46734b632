package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Mailer;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.mail.MailRecipientInfo;
import jakarta.mail.Session;
import jakarta.mail.internet.MimeMessage;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.Context;
import org.webmacro.WebMacro;

@Service
public class NotifierIFImpl implements NotifierIF {
	private static final Logger log = LoggerFactory.getLogger(NotifierIFImpl.class);

	@Autowired private Application _app;
	@Autowired private LicenseIF licenseIF;
	@Autowired private UserIF userIF;
	@Autowired private TaskFlowIF taskFlowIF;
	@Autowired private TriggerIF triggerIF;	
	@Autowired
	private VirtualSession session;

	private WebMacro _wm = CtuWMUtil.createWm();

	void emailProjEmailNotificaion(Company company, Project project, User user, TaskBase task,
								   Condition condition, TriggerMail tMail, boolean sendAsOutlookCalendar)
			throws ServerException {
		log.debug("email proj's task notification: " + tMail.getSubject());

		String emailToList = computeInstantEmailToList(company, project, user, tMail, true, false, task);

		// A blank recipient list returns before any trigger data is loaded, so no conditions are
		// read and no mail is sent.
		if (emailToList.trim().isEmpty()) {
			log.info("email proj's task notification: no mail sent! email List is empty.");
			return;
		}

		// outlook-style, due day and assignment notify mail proc
		TaskNotification tnotify = triggerIF.loadTaskNotification
				(company.getCompanyKey(), project.getProjObjKey(), tMail.getRuleObjKey());
		Condition mainCondition = triggerIF.loadCondition
				(company.getCompanyKey(), tMail.getRuleObjKey(), tnotify.getMainCondKey()) ;
		// Each token is parsed with Integer.parseInt below, so a non-numeric key throws
		// NumberFormatException out of this method.
		List<String> additionCondObjKeys = CtuUtil.makeTokens(tnotify.getAdditionalCondKeys(), ",");
		List<Condition> additionalConditionsList = new LinkedList<Condition>();
		Condition outlookEventMailCondition = null;

		// fDate stays today unless additional conditions exist and the chosen attribute parses as
		// an integer date.
		CtuDate fDate = new CtuDate();
		fDate.setToToday();

		int _caseOn = 0;
		String fDateValue = "";

		if (additionCondObjKeys!=null && additionCondObjKeys.size()>0) {
			// In assignment mode only the first additional key is loaded, and that condition
			// supplies the date. Otherwise every additional key is loaded and the main condition
			// supplies the date.
			if (tnotify.byAssignment()) {
				Condition firstAdditionalCondition = null;
				firstAdditionalCondition = triggerIF.loadCondition
						(company.getCompanyKey(), tMail.getRuleObjKey(),
								Integer.parseInt(additionCondObjKeys.get(0)));
				_caseOn = firstAdditionalCondition.getCaseOn();
				outlookEventMailCondition = firstAdditionalCondition;
				additionalConditionsList.add(firstAdditionalCondition);
			} else {
				for (String additionKey : additionCondObjKeys) {
					Condition additionCondition = triggerIF.loadCondition
							(company.getCompanyKey(), tMail.getRuleObjKey(), Integer.parseInt(additionKey));
					additionalConditionsList.add(additionCondition);
				}
				_caseOn = mainCondition.getCaseOn();
				outlookEventMailCondition = mainCondition;
			}
			// caseOn picks where the date is read: 0x74 or 0x72 read a BIA value, 0x69 or 0x6e an
			// SDA value, and any other value a UDA value. All three use the chosen condition's
			// udaRefNo.
			if (_caseOn == 0x74 || _caseOn == 0x72) {
				fDateValue = task.getBiaValue(outlookEventMailCondition.getUdaRefNo());
			} else if (_caseOn == 0x69 || _caseOn == 0x6e) {
				fDateValue = task.getSdaValue(outlookEventMailCondition.getUdaRefNo());
			} else {
				fDateValue = task.getUdaValue(outlookEventMailCondition.getUdaRefNo());
			}
			// A blank or non-numeric attribute value leaves fDate at today instead of stopping the
			// mail.
			try {
				fDate = new CtuDate(Integer.parseInt(fDateValue));
			} catch (Exception e) {

			}
		}


		MailRecipientInfo receiverInfo = new MailRecipientInfo(user == null ? "" : user.getActiveEmail(),
				null, emailToList);

		mailDebugLog(receiverInfo, "email proj's task notification of task", _app.getSystemEmailID(), "", "");

		// outlook-style, due day and assignment notify mail proc
		if (sendAsOutlookCalendar) {
			log.debug("email outlook calendar of proj's task notification");
			String taskURL = (_app.isHTTPSEnabled () ? "https://" : "http://")
					+ _app.getCommonServerName ()
					+ (_app.isHTTPSEnabled () ? _app.getHttpsPortPath () : _app.getHttpPortPath ()) + "/"
					+ company.getDomainId ()
					+ "/view?cmd=p_view_task&objKey=" + task.getTaskObjKey ();

			String description = computeProjEmailNotifyBody(company, project, task, mainCondition,
					additionalConditionsList, taskURL, tnotify.byAssignment(), tnotify.byDueDay());

			try {
				String subject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());
				Properties props = null;
				// System.getProperties() is the JVM-wide property set, so this SMTP host setting
				// is visible to every caller in the process.
				props = System.getProperties();
				props.put("mail.smtp.host", _app.getSMTPHost());
				Session session = Mailer.getSession();
				MimeMessage mimeMessage = (MimeMessage) Mailer.prepareHeader(session, _app.getSystemEmailID(), "", receiverInfo, subject);
				mimeMessage.addHeader("Content-Type", "text/calendar; method=REQUEST; charset=\"UTF-8\"");
				// Errors while building or sending the calendar mail are only logged, so the
				// caller sees a normal return.
				Mailer.sendProjOutlookNotification(mimeMessage, _app.getSystemEmailID(), fDate.toDate(), null, description, subject, company.getTimeZone());
			} catch (Exception e) {
				log.warn("email outlook calendar of proj's task notification failed! ", e);
			}
		} else {
			log.debug("email normal html mail of proj's task notification");
			String emailSubject = String.format("%s(%s)", tMail.getSubject(), project.getProjBase().getProjName());

			int udaSet = task.getUdaSet();
			LicenseKey licenseKey = licenseIF.getLicenseKey(company);
			List stateDefs = taskFlowIF.loadStateDefs(project.getProjObjKey(), udaSet);
			int sendCondition = 0; // 0:new. 1:update.
			List arguments = new LinkedList();
			arguments.add(task.getStateName());
			CtuResourceBundle res = ((user == null) ? company.getResourceBundle() : user.getResourceBundle());

			String triggerDesc = triggerIF.getConditionDesc(project, company, condition, 2, arguments, res, task);
			// A description equal to "invalid condition", ignoring surrounding spaces, ends the
			// html path with no mail sent.
			if (triggerDesc.trim().equals("invalid condition")) {
				log.debug("email proj notificaion (TaskBase) , the instance of Condition is NULL ; skip mail process\n" +
						"TriggerMai.key=" + tMail.getMailObjKey() + " RuleKey=" + tMail.getRuleObjKey());
				return;
			}

			String mailBody = emailTaskTrigger(company, user, project, task, additionalConditionsList, licenseKey, stateDefs,
					triggerDesc, emailSubject, sendCondition, udaSet, HttpLanguage.toHttpLanguage(company.getLanguage()));

			// A null body becomes empty so that prepareHTMLMailMessage always receives a string.
			if (mailBody == null) {
				mailBody = "";
			}

			mailBody = prepareHTMLMailMessage(mailBody, res, _app.getSystemEmailID());
			// The separator after the label is the full-width colon "：", not the ASCII one.
			String subject = String.format("%s：%s(%s)",
					res.getString("wm.label.task_notification"), tMail.getSubject(), project.getProjBase().getProjName());

			String defaultSubject = "";
			switch (sendCondition) {
				case 0: // new
					defaultSubject = "New Task";
					break;
				case 1: // updated
					defaultSubject = "Task Updated";
					break;
				default:
					defaultSubject = "Task Notification";
			}

			subject = computeEmailSubject(subject, defaultSubject);

			try {
				Mailer.sendHtmlMail(_app.getSystemEmailID(), "", receiverInfo,
						StringUtil.toHTMLAscii(subject), StringUtil.toHTMLAscii(mailBody));
			} catch (Exception e) {
				log.warn("email normal html mail of proj's task notification failed!", e);
			}
		}
	}

	/**
	 * Builds the assignment calendar body. It collects assignee names from a user-type attribute
	 * (type 4) or from the owner, and takes a date from the first additional condition. The result
	 * is rendered through mail/trigger_assigned_notice_outlook.wm.
	 */
	protected String getAssignmentOutLookBody(Condition mainCondition, Company comp, List additionalConditionsList,
											  Project proj, UdaEnabled obj, String targetUrl, String objLabel,
											  String summary) throws ServerException {

		CtuResourceBundle rb = comp.getResourceBundle();
		ProjectBase pb = proj.getProjBase ();

		int udaSet = mainCondition.getUdaSet ();
		User user = null;
		String userName = "";
		String dateAttributeName = "";
		String dateUdaValue = "";

		ProjSda projSda = proj.getProjSda ();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda ();
		UdaDef udaDef = null;

		List<String> _userIDs = new LinkedList<String>();
		Condition firstAdditionalCondition = null;

		int objType = TMServerUtil.computeObjType (obj);

		// Type 4 values are comma-separated user IDs. If both the PDA and UDA checks match, the
		// UDA list replaces the PDA list.
		if (mainCondition.isAppliedForPda ()) {
			sdaDef = projSda.getSdaDef(udaSet, mainCondition.getUdaRefNo());
			if (sdaDef.getSdaType () == 4) {
				_userIDs = CtuUtil.makeTokens(obj.getSdaValue(mainCondition.getUdaRefNo()), ",");
			}
		}

		if (mainCondition.isAppliedForUda ()) {
			udaDef = projUda.getUdaDef (udaSet, mainCondition.getUdaRefNo());
			if (udaDef.getUdaType () == 4) {
				_userIDs = CtuUtil.makeTokens (obj.getUdaValue (mainCondition.getUdaRefNo ()), ",");
			}
		}

		// caseOn 0x67 replaces any IDs gathered above with the owner of a topic (objType 2) or a
		// task (objType 3). Other object types, or an owner that is not found, leave an empty
		// owner ID.
		if (mainCondition.getCaseOn () == 0x67) {
			String ownerID = "";
			User owner = null;

			switch (objType) {
				case 2: {
					TopicBase topic = (TopicBase) obj;
					owner = userIF.getUserByUserKey(comp, topic.getTopicOwnerKey());
					break;
				}
				case 3: {
					TaskBase task = (TaskBase) obj;
					owner = userIF.getUserByUserKey(comp, task.getTaskOwnerKey());
					break;
				}
				default:
					break;
			}

			if (owner != null) {
				ownerID = owner.getUserID();
			}
			_userIDs = CtuUtil.makeTokens(ownerID, ",");
		}

		if (additionalConditionsList != null && additionalConditionsList.size() > 0)
			firstAdditionalCondition = (Condition) additionalConditionsList.get(0);


		// The BIA, PDA and UDA checks run in that order, and a later match overwrites the date
		// name and value. BIA is only read for a TaskBase. A value is formatted only for type 3,
		// and a formatting error leaves it empty.
		if (firstAdditionalCondition != null && firstAdditionalCondition.isAppliedForBia () && obj instanceof TaskBase) {
			BiaDef biaDef = proj.getProjBia ().getBiaDef (firstAdditionalCondition.getUdaRefNo ());
			if (biaDef != null) {
				proj.getProjBia ().setResourceBundle (rb);
				dateAttributeName = proj.getProjBia ().getBiaName (biaDef.getBiaRefNo());
				if (biaDef.getBiaType () == 3) {
					try {
						dateUdaValue = biaDef.formatBia (obj.getBiaValue (biaDef.getBiaRefNo ()));
					} catch (Throwable e) {
					}
				}
			}
		}

		if (firstAdditionalCondition != null && firstAdditionalCondition.isAppliedForPda ()) {
			sdaDef = projSda.getSdaDef (udaSet, firstAdditionalCondition.getUdaRefNo ());
			dateAttributeName = sdaDef.getSdaName ();
			if (sdaDef.getSdaType () == 3) {
				try {
					dateUdaValue = sdaDef.formatSda (obj.getSdaValue (firstAdditionalCondition.getUdaRefNo ()));
				} catch (Exception e) {
				}
			}
		}

		if (firstAdditionalCondition != null && firstAdditionalCondition.isAppliedForUda ()) {
			udaDef = projUda.getUdaDef (udaSet, firstAdditionalCondition.getUdaRefNo ());
			dateAttributeName = udaDef.getUdaName ();
			if (udaDef.getUdaType () == 3) {
				try {
					dateUdaValue = udaDef.formatUda (obj.getUdaValue (firstAdditionalCondition.getUdaRefNo ()));
				} catch (Exception e) {
				}
			}
		}

		// IDs that are not found, or whose lookup fails, are skipped. Names are joined with commas
		// and the trailing comma is removed, so two found users give "NameA,NameB".
		for (int i = 0; i < _userIDs.size(); i++) {
			try {
				String _userID = _userIDs.get(i);
				user = userIF.getUserByUserID(comp, _userID);

				if (user != null) {
					userName += user.getUserName();
					userName += ",";
				}
			} catch (ServerException e) {
			}
		}
		if (userName.endsWith(",")) {
			userName = userName.substring(0, userName.length() - 1);
		}

		Context cont = _wm.getContext ();
		cont.put ("RB", rb);
		cont.put ("projName", pb.getProjName ());
		cont.put ("objLabel", objLabel);
		cont.put ("summary", summary);
		cont.put ("userName", userName);

		// outlookSummary is seven space-separated parts ending in a newline: the search_type.1
		// text, the project name, body string 1, objLabel, summary, body string 2 and the user
		// names.
		String outlookSummary = String.format("%s %s %s %s %s %s %s\n", rb.getString ("search_type.1"), pb.getProjName (), rb.getString ("msg.proj_email_notify_body_string_1"), objLabel, summary, rb.getString ("msg.proj_email_notify_body_string_2"), userName);
		cont.put ("outlookSummary", outlookSummary);

		StringBuilder outlookDescription = new StringBuilder();
		// The date line appears only when a first additional condition named a date attribute. The
		// target URL is always the last line.
		if (firstAdditionalCondition != null && dateAttributeName.length () > 0)
			outlookDescription.append (String.format ("%s %s %s\n", dateAttributeName, rb.getString ("msg.proj_email_notify_body_string_3"), dateUdaValue));

		outlookDescription.append (targetUrl);
		cont.put ("outlookDescription", outlookDescription.toString ());

		return writeTemplateToString ("mail/trigger_assigned_notice_outlook.wm", cont);
	}

	/**
	 * Builds the due-day calendar body. It computes the days between today and the main
	 * condition's date attribute (type 3), and lists the select (type 5) and state values chosen
	 * by the additional conditions. The result is rendered through
	 * mail/trigger_due_day_notice_outlook.wm.
	 */
	protected String getDueDayOutLookBody(Condition mainCondition, Company comp, List<Condition> additionalConditionsList,
										  Project proj, UdaEnabled obj, String targetUrl, String objLabel,
										  String summary) throws ServerException {
		CtuResourceBundle rb = comp.getResourceBundle ();
		ProjectBase pb = proj.getProjBase ();

		int udaSet = mainCondition.getUdaSet ();
		User user = null;
		String userName = "";
		String selectAttributeName = "";

		ProjSda projSda = proj.getProjSda ();
		SdaDef sdaDef = null;

		ProjUda projUda = proj.getProjUda ();
		UdaDef udaDef = null;

		List _userIDs = new LinkedList();

		// Both dates start at today. If no date attribute matches, daysBetween stays 0 and the
		// status reads as due today.
		CtuDate dateUdaValue = new CtuDate();
		CtuDate nowUdaValue = new CtuDate();
		nowUdaValue.setToToday();
		dateUdaValue.setToToday();

		int udaDateValue = 0;
		int daysBetween = 0;
		String mainConditionName = "";
		if (mainCondition.isAppliedForBia () && obj instanceof TaskBase) {
			BiaDef biaDef = proj.getProjBia ().getBiaDef (mainCondition.getUdaRefNo ());
			if (biaDef != null && biaDef.getBiaType () == 3) {
				proj.getProjBia ().setResourceBundle (rb);
				mainConditionName = proj.getProjBia ().getBiaName (biaDef.getBiaRefNo());

				String biaValue = ((TaskBase) obj).getBiaValue(biaDef.getBiaRefNo ());
				try {
					dateUdaValue.setDate(Integer.parseInt(biaValue));
				} catch (Throwable e) {
				}
				daysBetween = nowUdaValue.daysBetween(dateUdaValue);
			}
		}

		if (mainCondition.isAppliedForPda ()) {
			sdaDef = projSda.getSdaDef(udaSet, mainCondition.getUdaRefNo());
			if (sdaDef.getSdaType() == 3) {
				String udaValue = obj.getSdaValue(mainCondition.getUdaRefNo());
				// parseInt runs outside the try here, so a non-numeric SDA date value propagates
				// NumberFormatException to the caller. The BIA branch above leaves the date at
				// today instead.
				udaDateValue = Integer.parseInt(udaValue);
				mainConditionName = sdaDef.getSdaName();

				try {
					dateUdaValue.setDate(udaDateValue);
				} catch (Exception e) {
				}
				daysBetween = nowUdaValue.daysBetween(dateUdaValue);
			}
		}

		if (mainCondition.isAppliedForUda()) {
			udaDef = projUda.getUdaDef(udaSet, mainCondition.getUdaRefNo());
			if (udaDef.getUdaType() == 3) {
				String udaValue = obj.getUdaValue(mainCondition.getUdaRefNo());
				udaDateValue = Integer.parseInt(udaValue);
				mainConditionName = udaDef.getUdaName();

				try {
					dateUdaValue.setDate(udaDateValue);
				} catch (Exception e) {
				}
				daysBetween = nowUdaValue.daysBetween(dateUdaValue);
			}
		}

		String dateStatusString = "";
		int remainDaysFlag = 0;
		// remainDaysFlag is 0 for due today, 1 when the expired label is used and -1 when the
		// to-fall-due label is used. daysBetween is prefixed to the label as is, so 3 gives "3"
		// followed by the wm.label.days_expired text.
		if (daysBetween == 0) {
			dateStatusString = rb.getString("wm.label.user_task_status_today");
			remainDaysFlag = 0;
		} else if (nowUdaValue.isOlder(dateUdaValue)) {
			dateStatusString = rb.getString("wm.label.days_expired");
			dateStatusString = daysBetween + dateStatusString;
			remainDaysFlag = 1;
		} else {
			remainDaysFlag = -1;
			dateStatusString = daysBetween + rb.getString("wm.label.days_to_fall_due");
		}

		List<String> selectUdaNamesList = new LinkedList<String>();
		HashMap valueMap = new HashMap();

		// count is 1 for the first additional condition and is appended to every valueMap key, so
		// the same attribute chosen by two conditions yields distinct keys such as "Priority1" and
		// "Priority2". selectUdaNamesList holds the bare names without the count.
		int count = 0;

		for (Condition additionalCondition : additionalConditionsList) {
			count++;
			String additionalConditionValue = additionalCondition.getThreshold ();

			if (additionalCondition != null
					&& additionalCondition.isAppliedForPda()) {
				sdaDef = projSda.getSdaDef(udaSet, additionalCondition.getUdaRefNo());
				selectAttributeName = sdaDef.getSdaName();
				if (sdaDef.getSdaType() == 5) {
					try {
						selectUdaNamesList.add(selectAttributeName);
						valueMap.put(selectAttributeName + count, additionalConditionValue);
					} catch (Exception e) {
					}
				}
			}

			if (additionalCondition != null
					&& additionalCondition.isAppliedForUda()) {
				udaDef = projUda.getUdaDef(udaSet, additionalCondition.getUdaRefNo());
				selectAttributeName = udaDef.getUdaName();
				if (udaDef.getUdaType() == 5) {
					try {
						selectUdaNamesList.add(selectAttributeName);
						valueMap.put(selectAttributeName + count, additionalConditionValue);
					} catch (Exception e) {
					}
				}
			}

			if (additionalCondition != null
					&& additionalCondition.isAppliedForState()) {
				// The threshold of a state condition is a comma-separated list of state keys,
				// matched against the state defs of that condition's udaSet; if several defs share
				// a key the last one wins. Unmatched or non-numeric keys add no name but still get
				// a separator, so "3,x,5" with 3 as Open and 5 as Done gives "Open,,Done".
				String stateKeys = additionalCondition.getThreshold();
				String taskFlow = "";
				int additionalConditionUdaSet = additionalCondition.getUdaSet();
				List<String> stateKeysList = CtuUtil.makeTokens(stateKeys, ",");
				List stateDefs = taskFlowIF.loadStateDefsListByUdaSet(proj, comp.getCompanyKey(), additionalConditionUdaSet);
				StringBuilder stateValueBuffer = new StringBuilder();

				// Task-type udaSets use the project's own task label, falling back to
				// wm.label.task for 0 and wm.label.task_level_N otherwise. 1 uses the topic label,
				// 5 uses msg.doc and 8 uses wm.label.project. Any other value gets only the
				// enable_task_flow suffix.
				switch (additionalConditionUdaSet) {
					case 0:
					case 2:
					case 3:
					case 4:
					case 6:
					case 7:
						taskFlow += proj.getProjBase ().getTaskLabel (additionalConditionUdaSet);
						if (taskFlow.length () == 0) {
							if (additionalConditionUdaSet == 0)
								taskFlow += rb.getString ("wm.label.task");
							else
								taskFlow += rb.getString ("wm.label.task_level_" + additionalConditionUdaSet);
						}
						break;
					case 1:
						taskFlow += proj.getProjBase ().getTopicLabel ();
						if (taskFlow.length () == 0)
							taskFlow += rb.getString ("wm.label.topic");
						break;
					case 5:
						taskFlow += rb.getString ("msg.doc");
						break;
					default:
						break;
					case 8:
						taskFlow += rb.getString ("wm.label.project");
				}

				taskFlow += rb.getString ("wm.label.enable_task_flow");
				selectUdaNamesList.add (taskFlow);


				for (int i = 0; i < stateKeysList.size(); i++) {
					try {
						String key = stateKeysList.get(i);
						int keyValue = Integer.parseInt(key);
						StateDef stateDef = null;

						for (StateDef s : (List<StateDef>) stateDefs) {
							if (keyValue == s.getStateKey()) {
								stateDef = s;
							}
						}
						if (stateDef != null) {
							stateValueBuffer.append(stateDef.getStateName());
						}
					} catch (Exception e) {
					}

					if (stateKeysList.size() - 1 != i) {
						stateValueBuffer.append(",");
					}
				}
				valueMap.put(taskFlow + count, stateValueBuffer.toString());
			}
		}

		for (int i = 0; i < _userIDs.size(); i++) {
			try {
				String _userID = (String) _userIDs.get(i);
				user = userIF.getUserByUserID(comp, _userID);
				if (user != null) {
					userName += user.getUserName();
					userName += ",";
				}
			} catch (ServerException e) {
			}
		}
		if (userName.endsWith(",")) {
			userName = userName.substring(0, userName.length() - 1);
		}

		Context cont = _wm.getContext();
		cont.put("RB", rb);
		cont.put("projName", pb.getProjName());
		cont.put("objLabel", objLabel);
		cont.put("summary", summary);
		cont.put("userName", userName);
		cont.put("mainConditionName", mainConditionName);
		cont.put("dateStatusString", dateStatusString);
		cont.put("selectUdaNamesList", selectUdaNamesList);
		cont.put("valueMap", valueMap);
		cont.put("remainDaysFlag", Integer.valueOf(remainDaysFlag));
		cont.put("Language", comp.getHttpLanguage());
		cont.put("daysBetween", Integer.valueOf(daysBetween));
		// This is the attribute name from the last PDA or UDA additional condition, not the main
		// date attribute, which is sent as mainConditionName.
		cont.put("dateAttributeName", selectAttributeName);
		// This shows today when no date was parsed.
		cont.put("dateUdaValue", dateUdaValue.toString());
		cont.put("targetUrl", targetUrl);

		return writeTemplateToString("mail/trigger_due_day_notice_outlook.wm", cont);
	}
}
