package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.SignatureRecord;
import com.fenmetia.tm.data.StateTransitionInstance;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.webmacro.servlet.WebContext;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {

	private Logger logger = LoggerFactory.getLogger(getClass());

	@Autowired
	private StateDaoIF StateDao;
	@Autowired
	private MarsIF marsIF;
	@Autowired
	private PdfReviewAnnotationIF pdfReviewAnnotationIF;
	@Autowired
	private UserIF userIF = null;

	/**
	 * Calls made through taskFlowIF go through the Spring bean rather than directly on this
	 * instance.
	 */
	@Autowired
	private TaskFlowIF taskFlowIF;

	@Autowired
	private CompanyIF companyIF;

	@Override
	public void appendAuthToConditionPreassignedUserDisplay(Company company, List<AuthToCondition> list) {
		if (list == null) {
			return;
		}
		for (AuthToCondition a : list) {
			// Blank key lists are skipped. If the lookup fails, the display for that entry is left
			// as it was.
			if (!a.getPreassignedUserKeys().trim().isEmpty()) {
				try {
					List<User> users = userIF.getUsersByCompany(company,
							Arrays.stream(a.getPreassignedUserKeys().split(",")).collect(Collectors.toList()));
					a.setPreassignedUserDisplay(users.stream().map(u -> String.format("%s (%s)", u.getUserName(), u.getUserID())).collect(Collectors.joining(",")));
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public void appendAuthToConditionInstancePreassignedUserDisplay(Company company, List<AuthToConditionInstance> list) {
		if (list == null) {
			return;
		}
		for (AuthToConditionInstance a : list) {
			if (!a.getPreassignedUserKeys().trim().isEmpty()) {
				try {
					List<User> users = userIF.getUsersByCompany(company,
							Arrays.stream(a.getPreassignedUserKeys().split(",")).collect(Collectors.toList()));
					a.setPreassignedUserDisplay(users.stream().map(u -> String.format("%s (%s)", u.getUserName(), u.getUserID())).collect(Collectors.joining(",")));
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	public boolean stateShouldSelectProcessExecutor(List<AuthToCondition> authToConditionList) {
		if (authToConditionList == null) {
			return false;
		}
		// This is true if any condition has auth role "L"; an empty list gives false.
		return authToConditionList.stream().map(a -> "L".equals(a.getAuthRole())).reduce(false, (a, b) -> a || b);
	}

	@Override
	public boolean stateInstanceShouldSelectProcessExecutor(List<AuthToConditionInstance> authToConditionInstanceList) {
		if (authToConditionInstanceList == null) {
			return false;
		}
		return authToConditionInstanceList.stream().map(a -> "L".equals(a.getAuthRole())).reduce(false, (a, b) -> a || b);
	}
	
	@Override
	public String prepareSelectedProcessExecutorLog(int companyKey, String selectedProcessExecutor, CtuResourceBundle rb) {
		if (selectedProcessExecutor == null || selectedProcessExecutor.isEmpty()) {
			return "";
		}
		
		// Keys are stringified so they match the comma-split tokens below. When two briefs share a
		// key, the first one is kept.
		Map<String, UserBrief> users = userIF.getUserBriefsByCompanyKey(companyKey)
			.stream()
			.collect(
				Collectors.toMap(u -> String.valueOf(u.getUserKey()),
				u -> u,
				(u1,u2) -> u1)
			);
		
		// Tokens are matched exactly as split, and keys with no matching user are skipped. If none
		// match, the result is an empty string, not a bare label.
		String[] keys = selectedProcessExecutor.split(",");
		List<String> selectedUsers = new ArrayList<>();
		for (String key : keys) {
			if (users.containsKey(key)) {
			    UserBrief u = users.get(key);
			    selectedUsers.add(userIF.getUserDisplayName(u.getUserName(), u.getUserID()));
			}
		}
		if (selectedUsers.isEmpty()) {
		    return "";
		} else {
		    return String.format(
			"%s: %s",
			rb.getString("wm.label.selected_process_executor"),
			String.join(", ", selectedUsers)
		    );
		}
	    }
	
	@Override
	public String getOwnerLabel(Company company, CtuResourceBundle rb) {
		List<String> ownerLabelList = new ArrayList<>();
		if (company.hasPMModule()) {
			ownerLabelList.add(rb.getString("wm.label.proj_owner"));
		}
		if (company.hasAMModule()) {
			ownerLabelList.add(rb.getString("v9.wm.label.proj_owner"));
		}
		if (company.hasWMModule()) {
			ownerLabelList.add(rb.getString("wm.label.worksheet_owner"));
		}
		
		// Different modules may resolve to the same text. The LinkedHashSet removes duplicates but
		// keeps module order, so two equal labels plus a third give "X / Y". With no module
		// enabled, the result is empty.
		Set<String> ownerLabelSet = new LinkedHashSet<>(ownerLabelList);
		ownerLabelList.clear();
		ownerLabelList.addAll(ownerLabelSet);
		if (ownerLabelList.size() > 0) {
			return String.join(" / ", ownerLabelList);
		} else {
			return "";
		}
	}
	
	@Override
	public String getManagerLabel(Company company, CtuResourceBundle rb) {
		List<String> managerLabelList = new ArrayList<>();
		if (company.hasPMModule()) {
			managerLabelList.add(rb.getString("wm.label.proj_manager"));
		}
		if (company.hasAMModule()) {
			managerLabelList.add(rb.getString("v9.wm.label.proj_mgmt_team"));
		}
		if (company.hasWMModule()) {
			managerLabelList.add(rb.getString("wm.label.ws_mgmt_team"));
		}
		
		Set<String> managerLabelSet = new LinkedHashSet<>(managerLabelList);
		managerLabelList.clear();
		managerLabelList.addAll(managerLabelSet);
		if (managerLabelList.size() > 0) {
			return String.join(" / ", managerLabelList);
		} else {
			return "";
		}
	}
	
	@Override
	public String getWorkerLabel(Company company, CtuResourceBundle rb) {
		List<String> workerLabelList = new ArrayList<>();
		if (company.hasPMModule()) {
			workerLabelList.add(rb.getString("wm.label.proj_work_team"));
		}
		if (company.hasAMModule()) {
			workerLabelList.add(rb.getString("v9.wm.label.proj_work_team"));
		}
		if (company.hasWMModule()) {
			workerLabelList.add(rb.getString("wm.label.ws_work_team"));
		}
		
		Set<String> workerLabelSet = new LinkedHashSet<>(workerLabelList);
		workerLabelList.clear();
		workerLabelList.addAll(workerLabelSet);
		if (workerLabelList.size() > 0) {
			return String.join(" / ", workerLabelList);
		} else {
			return "";
		}
	}
	
	@Override
	public String getBrowserLabel(Company company, CtuResourceBundle rb) {
		List<String> browserLabelList = new ArrayList<>();
		if (company.hasPMModule()) {
			browserLabelList.add(rb.getString("wm.label.proj_guest_team"));
		}
		if (company.hasAMModule()) {
			browserLabelList.add(rb.getString("v9.wm.label.proj_guest_team"));
		}
		if (company.hasWMModule()) {
			browserLabelList.add(rb.getString("wm.label.ws_guest_team"));
		}
		
		Set<String> browserLabelSet = new LinkedHashSet<>(browserLabelList);
		browserLabelList.clear();
		browserLabelList.addAll(browserLabelSet);
		if (browserLabelList.size() > 0) {
			return String.join(" / ", browserLabelList);
		} else {
			return "";
		}
	}
	
	@Override
	public void setupErrorMessageForExecutingProcessWithoutOwnerOrManager(
		Company company,
		int userKey,
		String errorMessage,
		JSONObject response
	) {
		// Only errors with this exact prefix are rewritten; any other message leaves the response
		// untouched.
		if (!errorMessage.startsWith("V9.16 Owner/Manager can be empty - Unable to find ")) {
			return;
		}
		
		CtuResourceBundle rb;
		
		int executedUserKey = userKey;
		
		// The executing user's language is preferred, and the company bundle is used if that user
		// cannot be loaded.
		try {
			User executedUser = userIF.getUserByUserKey(company, executedUserKey);
			rb = executedUser.getResourceBundle();
		} catch (Exception e) {
			rb = company.getResourceBundle();
		}
		
		JSONArray value = new JSONArray();
		// The suffix selects a localized message. An unknown suffix passes the raw error text
		// through.
		if (errorMessage.endsWith("owner")) {
			value.put(rb.getString("msg.error.execute_process_fail_without_owner"));
		} else if (errorMessage.endsWith("manager")) {
			value.put(rb.getString("msg.error.execute_process_fail_without_manager"));
		} else if (errorMessage.endsWith("both")) {
			value.put(rb.getString("msg.error.execute_process_fail_without_both"));
		} else {
			value.put(errorMessage);
		}
		// Any existing "msg" entry in the response is replaced.
		response.put("msg", value);
	}
	
	@Override
	public String getSimpleUserInfo(User user) {
		return user.getUserName() + "(" + user.getUserID() + ")";
	}

	@Override
	public int computeIssueObjKey4CounterSign(
			WebContext cont,
			FormSetting<?> fs,
			Company company,
			User user,
			int issueObjKey
		) {
		
		// The flag must be exactly "true"; any other value returns the key unchanged and sets
		// nothing on the form.
		if (!fs.containsKey("isCounterSign") || !fs.getValue("isCounterSign").equals("true")) {
			return issueObjKey;
		}
		
		// On a counter-sign link, the incoming key is a counter-sign key. It is replaced by the
		// target object key only when a counter-sign record is found; otherwise the original key
		// is returned along with a warning.
		ProcessCounterSign counterSign = getProcessCounterSignByCounterSignKey(company.getCompanyKey(), issueObjKey, "");
		
		if (counterSign != null) {
			issueObjKey = counterSign.getTargetObjKey();
			String todoOwner;
	        try {
	        	todoOwner = getCounterSignDisplay(
	               counterSign.getCounterSignObjType(),
	               counterSign.getTargetObjKey(),
	               counterSign.getTargetProcessKey(),
	               counterSign.getTargetProcessInstanceKey(),
	               counterSign.getTargetStateKey(),
	               counterSign.getTargetStateInstanceKey());
	        } catch (Exception e) {
	        	todoOwner = "";
	        }
	        
	        boolean isOpinionSubmitted = !Arrays.asList(todoOwner.split(",")).contains(getSimpleUserInfo(user));
	        
	        if (isOpinionSubmitted) {
	        	TMWMUtil.setWarning(cont, "msg.error.invalid_link.submitted");
				TMWMUtil.setDisplay(cont, null, null, "warning");
	        } else {
	        	fs.put("isCounterSignLegal", "Y");
	        }
		} else {
			TMWMUtil.setWarning(cont, "msg.error.invalid_link.expired_or_excluded");
	 	    TMWMUtil.setDisplay(cont, null, null, "warning");
		}
		return issueObjKey;
	}

	@Override
	public void computeCounterSignRelatedObjects(
			WebContext cont,
			FormSetting<?> fs,
			Company company,
			Issue issue)
		throws ServerException
	{
		// This stays -1 when the issue's current state has no counter-sign.
		int counterSignKey = -1;
		String comma = ",";
		
		Map<Integer, String> counterSignFieldListMapByObjKey = new HashMap<>();
		Map<Integer, String> counterSignUserKeyMapByObjKey = new HashMap<>();
		
		ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSign(
				company.getCompanyKey(),
				"I",
				issue.getIssueObjKey(),
				issue.getProcessKey(),
				issue.getProcessInstanceKey(),
				issue.getWorkflowStateKey(),
				issue.getWorkflowStateInstanceKey(),
				"");
		
		if (counterSign != null) {
			counterSignKey = counterSign.getCounterSignObjKey();
			List<Integer> thisCounterSignToUserList = taskFlowIF.getCounterSignToUserListByTypeAndObjKey(
					"I",
					issue.getIssueObjKey(),
					company.getCompanyKey(),
					issue.getProcessKey(),
					issue.getProcessInstanceKey(),
					issue.getWorkflowStateKey(),
					issue.getWorkflowStateInstanceKey());
			
			// Both maps are keyed by issue object key and list users in the same order, one as
			// "name(id)" and one as user keys.
			if (thisCounterSignToUserList.size() > 0) {
				List<String> counterSignFieldList = new ArrayList<>();
				for (Integer userKey : thisCounterSignToUserList) {
					counterSignFieldList.add(getSimpleUserInfo(userIF.getUserByUserKey(company, userKey)));
				}
				
				counterSignFieldListMapByObjKey.put(
					issue.getIssueObjKey(),
					String.join(comma, counterSignFieldList));
				counterSignUserKeyMapByObjKey.put(
					issue.getIssueObjKey(),
					thisCounterSignToUserList.stream().map(String::valueOf).collect(Collectors.joining(",")));
			}
		}
		
		if (fs.containsKey("isCounterSign") && fs.getValue("isCounterSign").equals("true")) {
            cont.put("isCounterSign", fs.getValue("isCounterSign"));
            Map<String, Object> counterSignObjMap = new HashMap<>();
            counterSignObjMap.put("type", "I");
            counterSignObjMap.put("objKey", issue.getIssueObjKey());
            counterSignObjMap.put("counterSignKey", counterSignKey);
            cont.put("counterSignObjMap", counterSignObjMap);
		}
		// These maps are always put into the context, empty when there is no counter-sign.
		cont.put("counterSignFieldListMapByObjKey", counterSignFieldListMapByObjKey);
		cont.put("counterSignUserKeyMapByObjKey", counterSignUserKeyMapByObjKey);
	}

	@Override
	public List<StateTransitionInstance> loadStateTransitionInstance(
			int companyKey,
			int fromStateInstanceKey,
			int toStateInstanceKey) {
		return StateDao.loadStateTransitionInstance(companyKey, fromStateInstanceKey, toStateInstanceKey);
	}

	@Override
	public void processSignatureRecord(
			Integer issueObjKey,
			int processInstanceKey,
			int currentStateInstanceKey,
			int nextStateInstanceKey,
			String stateName,
			Company company,
			User user,
			String comment,
			String signatureFileContent,
			int recordType,
			String originExecutedLog
	) {
		CtuResourceBundle rb = user.getResourceBundle();
		
		// Preprocessing runs only when signature content was supplied.
		String signatureFileNameHash = signatureFileContent.isEmpty() ? "" : marsIF.preprocessSignatureFile(company, signatureFileContent);
		
        ProcessInstance processInstance = loadProcessInstance(company.getCompanyKey(), processInstanceKey);
        boolean appliedSignature = processInstance.isAppliedSignature();

        // A signature file is dropped from the record whenever the process instance does not apply
        // signatures, even though it may already have been preprocessed above.
        if (!appliedSignature) {
            signatureFileNameHash = "";
        }

		String start = rb.getString("wm.label.start");
		SignatureRecord signatureRecord = new SignatureRecord(
			company.getCompanyKey(),
			issueObjKey,
			processInstanceKey,
			currentStateInstanceKey,
			"",
			new Timestamp(System.currentTimeMillis()),
			user.getUserKey(),
			user.getUserName(),
			-1,
			"",
			comment,
			user.getOrgKey(),
			user.getOrg(),
			"",
			signatureFileNameHash,
			recordType,
			originExecutedLog
		);

		// Each record type fixes the transition key: 1 uses the real transition, 2 (revoke) uses
		// 1, 4 (executor comment) uses 0 and 5 (counter-sign reply) uses -7771. Any other type
		// keeps the -1 given to the constructor.
		switch (recordType) {
			case 1: {
				List<StateTransitionInstance> stateTransitionInstances = loadStateTransitionInstance(company.getCompanyKey(), currentStateInstanceKey, nextStateInstanceKey);
				stateTransitionInstances.get(0).getAction();
				int stateTransitionInstanceKey = stateTransitionInstances.get(0).getStateTransitionInstanceKey();
				// The state name is stored only when it equals the localized start label;
				// otherwise it stays empty.
				signatureRecord.setStateInstanceName(stateName.equals(start) ? start : "");
				// the transition is recorded by its key, not by its action
				signatureRecord.setStateTransitionInstanceKey(stateTransitionInstanceKey);

				break;
			}
			case 2:
				signatureRecord.setStateInstanceName(stateName);
				signatureRecord.setStateTransitionInstanceKey(1);
				signatureRecord.setStateTransitionInstanceName(rb.getString("wm.label.revoke_process"));
				break;
			case 4: {
				signatureRecord.setStateTransitionInstanceKey(0);
				signatureRecord.setStateTransitionInstanceName(rb.getString("wm.label.mars_issue_suggest"));
				break;
			}
			case 5: {
				signatureRecord.setStateTransitionInstanceKey(-7771);
				signatureRecord.setStateTransitionInstanceName(rb.getString("wm.label.mars_issue_suggest"));
				break;
			}
		}

		// Annotation drafts are finalized only for real transitions (type 1) and only when the
		// module is enabled.
		if (company.hasPdfReviewAnnotationModule() && recordType == 1) {
			String annotationFileName = pdfReviewAnnotationIF.finalizeDraftToAnnotationFile(company, user, issueObjKey, processInstanceKey, currentStateInstanceKey);
			signatureRecord.setAnnotationFileName(annotationFileName);
		}

		StateDao.saveSignatureRecord(signatureRecord);
	}

	@Override
	public void processSignatureRecordForCounterSign(
			Integer objKey,
			int processInstanceKey,
			int currentStateInstanceKey,
			int nextStateInstanceKey,
			String stateName, Company company,
			User user,
			String memo,
			String counterSignUser,
			String signatureFileContent,
			int recordType
	) {
		CtuResourceBundle rb = user.getResourceBundle();
		String signatureFileNameHash = marsIF.preprocessSignatureFile(company, signatureFileContent);
		
		// A transition key of -777 together with the counter-sign label marks this record as a
		// counter-sign.
		SignatureRecord signatureRecord = new SignatureRecord(
				company.getCompanyKey(),
				objKey,
				processInstanceKey,
				currentStateInstanceKey,
				"",
				new Timestamp(System.currentTimeMillis()),
				user.getUserKey(),
				user.getUserName(),
				-777,
				rb.getString("wm.label.process.countersign"),
				memo,
				user.getOrgKey(),
				user.getOrg(),
				counterSignUser,
				signatureFileNameHash,
				recordType,
				""
				); // for processSignatureRecordForCounterSign operation we don't need the originExecutedLog data
		StateDao.saveSignatureRecord(signatureRecord);
	}
	
	@Override
	public void processSignatureRecordForReplyCounterSign(
			Issue issue,
			Company company,
			User user,
			String comment,
			String signatureFileContent,
			int recordType
	) {
		// No transition happens here, so the current and next state instance are the same, and
		// type 5 is recorded.
		processSignatureRecord(
				issue.getIssueObjKey(),
				issue.getProcessInstanceKey(),
				issue.getWorkflowStateInstanceKey(),
				issue.getWorkflowStateInstanceKey(),
				issue.getWorkflowStateName(),
				company,
				user,
				comment,
				signatureFileContent,
				5,
				""
				); // no originExecutedLog data is needed here
	}
	
	@Override
	public void processSignatureRecordForCommentByProcessExecutor(
			Issue issue,
			Company company,
			User user,
			String comment
	) {
		// No signature content is passed, so no file is preprocessed, and type 4 is recorded.
		processSignatureRecord(
				issue.getIssueObjKey(),
				issue.getProcessInstanceKey(),
				issue.getWorkflowStateInstanceKey(),
				issue.getWorkflowStateInstanceKey(),
				issue.getWorkflowStateName(),
				company,
				user,
				comment,
				"",
				4,
				""
				); // no originExecutedLog data is needed here
	}

	@Override
	public JSONArray getSignatureRecordByIssueObjKey(int issueObjKey, Company company) {
		JSONArray resultArray = new JSONArray();
		
		Map<Integer, List<SignatureRecord>> signatureRecordMap = StateDao.getSignatureRecords(issueObjKey, company.getCompanyKey());
		
		// Each signature image is read and encoded only once per call, and records sharing a file
		// name reuse it. A read that fails leaves no entry, so it is tried again for the next
		// record with that name.
		Map<String, String> base64Map = new HashMap<>();
		for (List<SignatureRecord> records : signatureRecordMap.values()) {
			for (SignatureRecord record : records) {
				String signatureFileName = record.getSignatureFileName();
				if (!base64Map.containsKey(signatureFileName)) {
					String signatureRecordDir = companyIF.getCompanySignatureRecordDir(company);
					Path filePath = Paths.get(signatureRecordDir, String.format("%s.png", signatureFileName));
					try {
						byte[] fileContent = Files.readAllBytes(filePath);
						String base64Content = "data:image/png;base64," + Base64.getEncoder().encodeToString(fileContent);
						base64Map.put(signatureFileName, base64Content);
					} catch (IOException e) {
						logger.error("processing base64Map error for signatureFileName: {}.png", signatureFileName);
						logger.error("check the signatureRecordDir {} if the image is exists or not", signatureRecordDir);
					}
				}
			}
		}
		
		// Times are shown to the minute.
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
		// One JSON object is produced per process instance, each with its own record list.
		for (int processInstanceKey : signatureRecordMap.keySet()) {
			JSONObject signatureRecordObj = new JSONObject();
			JSONArray signatureRecordList = new JSONArray();
			
			List<SignatureRecord> signatureRecords = signatureRecordMap.get(processInstanceKey);
			for (SignatureRecord signatureRecord : signatureRecords) {
				JSONObject jsonObject = new JSONObject();

				LocalDateTime localDateTime = signatureRecord.getExecutedAt().toLocalDateTime();
				jsonObject.put("executed_at" , localDateTime.format(formatter));

				jsonObject.put("org_name", signatureRecord.getOrgName());
				jsonObject.put("user_name", signatureRecord.getExecutedByUserName());
				jsonObject.put("origin_executed_log", signatureRecord.getOriginExecutedLog());
				jsonObject.put("action", signatureRecord.getStateTransitionInstanceName());
				jsonObject.put("memo", signatureRecord.getMemo());
				String signatureRecordFileName = signatureRecord.getSignatureFileName();
				jsonObject.put("signature_record_file", "");
				if (!signatureRecordFileName.isEmpty()) {
					String base64Content = base64Map.get(signatureRecordFileName);
					jsonObject.put("signature_record_file", base64Content);
				}
				
				String counterSignInfo = signatureRecord.getCounterSignInfo();
				// The counter-sign info is a JSON array of objects carrying org_name and
				// user_name.
				if (!counterSignInfo.isEmpty()) {
					String counterSignList = processCounterSignInfo(counterSignInfo);
					jsonObject.put("counter_sign_list", counterSignList);
				}

				String annotationFileName = signatureRecord.getAnnotationFileName();
				// A blank or whitespace-only file name counts as having no annotation.
				jsonObject.put("has_annotation", (annotationFileName != null && !annotationFileName.trim().isEmpty()));

				signatureRecordList.put(jsonObject);
			}
			
			// The group's start time is taken from the first record in the list the DAO returns
			// for that process instance.
			LocalDateTime startTime = signatureRecords.get(0).getExecutedAt().toLocalDateTime();
			signatureRecordObj.put("startTime", startTime.format(formatter));
			signatureRecordObj.put("signatureRecordList", signatureRecordList);

			resultArray.put(signatureRecordObj);
		}
		
		return resultArray;
	}
	
	private String processCounterSignInfo(String counterSignInfo) {
		JSONArray jsonArray = new JSONArray(counterSignInfo);
		StringBuilder sb = new StringBuilder();
		for (Object object : jsonArray) {
			JSONObject jsonObject = (JSONObject) object;
			sb.append(jsonObject.getString("org_name"))
			.append(" ")
			.append(jsonObject.getString("user_name"))
			.append(", ");
		}
		// This cuts at the last comma to drop the trailing ", ". For example,
		// [{"org_name":"A","user_name":"B"},{"org_name":"C","user_name":"D"}] gives "A B, C D".
		return sb.substring(0, sb.lastIndexOf(","));
	}

}
