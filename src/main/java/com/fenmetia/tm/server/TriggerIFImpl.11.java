package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TriggerIFImpl implements TriggerIF {
		
	@Autowired 
	private ProjectDaoIF ProjectDao;
	
	@Autowired 
	private TriggerDaoIF TriggerDao;

	@Autowired
	private GenKey genKey;

	private static JoinPoint.StaticPart ajc$tjp_5;

	/**
	 * Builds a due date notification rule from the submitted form and returns the new rule key.
	 * All input checks are collected in ve and thrown together before any rule, mail or condition
	 * row is written. Keys for the condition rows are drawn while parsing, so a rejected form
	 * still uses them up.
	 */
	static final int createDueDateTrigger_aroundBody18(TriggerIFImpl self, FormSetting fs, ValidationException ve, Project project, Company company, User user, HashMap oppositeMap,String ruleName, String toEmailFlag, String toAlertFlag,
			String toMovetoFlag, String toSetValueFlag, String toArchiveFlag, String toDoRemoteCallFlag, String UdaValue, int nOldRuleKey, JoinPoint point) {
		try {
		int projObjKey =project.getProjObjKey();
		CtuResourceBundle rb=user.getResourceBundle();
		int companyKey = company.getCompanyKey();
		ProjectBase proj = project.getProjBase();
		String subject =fs.getValue("subject");
		String mailTo =fs.getValue("mail_to");
		// Joins the values of oppositeMap in key order with commas. The trailing comma is cut off,
		// so an empty map gives "".
		String hiddenExtraEmail="";
		List<?> extraEmailList=new ArrayList<Object>(oppositeMap.keySet());
		List<Object> hiddenEmailList=new ArrayList<Object>();
		for(int i=0;i<extraEmailList.size();i++){
			hiddenEmailList.add(oppositeMap.get(extraEmailList.get(i)));
			hiddenExtraEmail+=oppositeMap.get(extraEmailList.get(i)).toString()+",";
		}
		if(hiddenExtraEmail.length()!=0){
			hiddenExtraEmail=hiddenExtraEmail.substring(0,hiddenExtraEmail.length()-1);
		}
	
		String applyForFlag = "";
		int ruleUdaSet = -1; 
		int udaSetType = fs.getInt("uda_set_type",-1);
		if(udaSetType == -1) {
			ve.addMessage(rb.getString("msg.warning.uda_set_type_empty"));
			fs.markLabel("uda_set_type");
		}
		
		int udaRefNo = fs.getInt("uda_field_1",-1);		
		if(udaRefNo == -1) {
			ve.addMessage(rb.getString("msg.warning.date_uda_field_empty"));
			fs.markLabel("uda_field_1");
		}
		
		//validateEmpty action, check all the required fields is completed or not
		HashMap<String, String> pureUID=self.validateEmailListWithUdaSet(ve, project, company, user, udaSetType, oppositeMap, 4);
		
		if(!BasicValidation.validateEmpty(fs, "notice_rule_name", rb.getString("wm.label.notice_rule_name"), false, ve)) {
		}
		if(!BasicValidation.validateEmpty(fs, "subject", rb.getString("wm.label.mail_subject"), false, ve)) {
		}
		
		
		//parse UDA and related those condition UDA	
		StringBuilder thresholdForChangeAny = new StringBuilder();
		// Collects the ref no of the main date field and of every enabled condition field for the
		// change-anything condition. For example, main 1030 plus UdaDef_5 and SdaDef_3 gives
		// "1030,5,10003,".
		thresholdForChangeAny.append(udaRefNo);
		thresholdForChangeAny.append(",");
	
		List<Map<String,Object>> conditionFieldsList = new ArrayList<Map<String,Object>>();
		int rowCount = fs.getInt("row_count",1);
		
		// Row i of the condition grid reads the fields uda_field_(i+1), because uda_field_1 is the
		// main date field. Rows whose _turnon flag is not "Y" produce no condition.
		for(int i=1;i<=rowCount;i++) {
			
			int rowOffset= i + 1;
			if(!fs.getValue("uda_field_" + rowOffset + "_turnon").equalsIgnoreCase("Y")) {
				continue;
			}
			
			String optionField = fs.getValue("uda_field_" + rowOffset);
			StringBuilder conditionThreshold = new StringBuilder(fs.getValue("uda_field_" + rowOffset + "_threshold",""));
			
			String conditionThreshold_mustBeEmpty = fs.getValue("uda_field_" + rowOffset + "_threshold_must_be_empty","N");
			
			// an empty value is not allowed unless the threshold must be empty
			if(conditionThreshold.toString().trim().length() == 0 && conditionThreshold_mustBeEmpty.equalsIgnoreCase("N")) {
				String labelName = fs.getValue("uda_field_name_" + optionField);
				ve.addMessage(rb.getString("wm.label.trigger.detail.condition")+" "+ labelName +" "+ rb.getString("wm.msg.reschedule_message.must_be_not_empty"));
			}			
			
			List<String> fieldTokens = CtuUtil.makeTokens(optionField,"_");
			int conditionCaseOn = 109;
			int conditionRefNo = -1;
			
			if(fieldTokens.size() > 1) {
				String val = fieldTokens.get(1).trim();
				try {
					conditionRefNo = Integer.parseInt(val);
				} catch(NumberFormatException ex) {
				
				}
			}
			
			if(fieldTokens.size() > 0) {
				String type = fieldTokens.get(0).trim();
			
				if(type.equalsIgnoreCase("UdaDef")) {
					switch(udaSetType) {
				    	case 1:
				    		conditionCaseOn = 112;
				    		break;
				    	case 5:
				    		conditionCaseOn = 111;
				    		break;
				    }
					thresholdForChangeAny.append(conditionRefNo);
					thresholdForChangeAny.append(",");
				} else if(type.equalsIgnoreCase("SdaDef")) {
					conditionCaseOn = 110;
					// SDA ref nos are shifted by 10000 in this list so they do not collide with
					// UDA ref nos.
					thresholdForChangeAny.append(conditionRefNo + 10000);
					thresholdForChangeAny.append(",");
				} else if(type.equalsIgnoreCase("StateDef")) {
					conditionCaseOn = 107;
					int nStateRefNo = -1;
					if(udaSetType == 5) {
						nStateRefNo = 3009;
					}else
						nStateRefNo = 1008;
					thresholdForChangeAny.append(nStateRefNo);
					thresholdForChangeAny.append(",");
				}
			}
			
			// State conditions are matched by case alone, so they carry no ref no.
			if(conditionCaseOn == 107) {
				conditionRefNo = -1;
			}
			
			
			// Each threshold token is trimmed, and the marker "blank_field" becomes an empty value
			// before the tokens are joined again. For example, " A , blank_field,B" becomes
			// "A,,B".
			List<String> conditionThresholdList = CtuUtil.makeTokens(conditionThreshold.toString(),",");
			List<String> conditionThresholdListTemp = new ArrayList<String>();
			for(String o: conditionThresholdList){
				o=o.trim();
				if(o.equalsIgnoreCase("blank_field"))
					o="";
				conditionThresholdListTemp.add(o);
			}
			conditionThresholdList=conditionThresholdListTemp;
			
			conditionThreshold = new StringBuilder();
			for(int k=0;k<conditionThresholdList.size();k++) {
				conditionThreshold.append(conditionThresholdList.get(k));
				
				if(k+1 < conditionThresholdList.size()) {
					conditionThreshold.append(",");
				}
			}
			
			int conditionOperator = 0;
			
			// Any must-be-empty flag other than exactly "N" turns a non-state condition into
			// operator 8 with an empty threshold. Otherwise more than one value selects operator
			// 7, and a single value keeps 0.
			if(conditionCaseOn != 107 && !conditionThreshold_mustBeEmpty.equals("N")) {
				conditionOperator = 8;
				conditionThreshold = new StringBuilder();
			} else {
				if(conditionThresholdList.size() > 1) {
					conditionOperator = 7;
				}
			}
			
			
			
			HashMap<String,Object> conditionFieldInfoMap = new HashMap<String,Object>();
			conditionFieldInfoMap.put("CONDITION_CASE_ON", conditionCaseOn);
			conditionFieldInfoMap.put("CONDITION_OPERATOR", conditionOperator);
			conditionFieldInfoMap.put("CONDITION_REF_NO", conditionRefNo);
			conditionFieldInfoMap.put("CONDITION_THRESHOLD", conditionThreshold.toString());
			conditionFieldInfoMap.put("CONDITION_THRESHOLD_LIST", conditionThresholdList);
			// The key is taken now so the same value is used for the condition row and for the key
			// list of the task notification.
			conditionFieldInfoMap.put("CONDITION_SEQ_KEY", self.genKey.genKey("trigger_key"));
			
			conditionFieldsList.add(conditionFieldInfoMap);
		}
		
		List<String> changeAnyThresholdList = CtuUtil.makeTokens(thresholdForChangeAny.toString(),",");
		
		// A change-anything condition (case 106, operator 7) over every field gathered above is
		// always added, even when no grid row is turned on.
		HashMap<String,Object> changeAnythingConditionMap = new HashMap<String,Object>();
		changeAnythingConditionMap.put("CONDITION_CASE_ON", 106);
		changeAnythingConditionMap.put("CONDITION_OPERATOR", 7);
		changeAnythingConditionMap.put("CONDITION_REF_NO", -1);
		changeAnythingConditionMap.put("CONDITION_THRESHOLD", thresholdForChangeAny.toString());
		changeAnythingConditionMap.put("CONDITION_THRESHOLD_LIST", changeAnyThresholdList);
		changeAnythingConditionMap.put("CONDITION_SEQ_KEY", self.genKey.genKey("trigger_key"));
		conditionFieldsList.add(changeAnythingConditionMap);
		
		
		String beforeorafter = fs.getValue("beforeorafter");
		String dueDays = fs.getValue("due_days");
		
		boolean isMarkCondition = !BasicValidation.validateInteger(fs,"due_days", rb.getString("wm.label_security_token_exemption"), false, false, ve);
		if(isMarkCondition) {
			fs.markLabel("condition");
		}
		
		// At least one receiver is required: a selected contact, a typed address or an extra
		// address.
		if(hiddenEmailList.size()==0&&mailTo.trim().length()==0&&extraEmailList.size()==0){
			ve.addMessage(rb.getString("msg.validation.select_one_receiver_at_least_for_rule"));
			fs.markLabel("email_send_to");
		}
		
		String sendRepeat=fs.getValue("send_repeat","N");
		int nRepeatEachDays = -1; 
		
		// Repeat days must be 1 to 99 when repeating is on. Otherwise the stored value stays -1.
		if(sendRepeat.equalsIgnoreCase("Y")){
			nRepeatEachDays = fs.getInt("repeat_each_days",-1);
			if(nRepeatEachDays < 1 || nRepeatEachDays > 99) {
				ve.addMessage(rb.getString("msg.validation.repeat_days.out_of_range"));
				fs.markLabel("send_repeat");
			}
		}
		
		if(sendRepeat.equalsIgnoreCase("Y"))
			sendRepeat="0";
		else
			sendRepeat="-1";
		
		if(udaRefNo==1025||udaRefNo==1026||(udaRefNo==1050&&fs.getValue("select_actual_date").equalsIgnoreCase("Y"))){
			int conditionRefNo = Integer.parseInt(fs.getValue("actualDate"));
			if((udaRefNo==conditionRefNo)&&fs.getValue("select_actual_date").equalsIgnoreCase("Y")){
				ve.addMessage(rb.getString("msg.validation.invalid_condition"));
			}
			if((udaRefNo==1026||udaRefNo==1050)&&conditionRefNo==1025&&udaRefNo!=1026){
				ve.addMessage(rb.getString("msg.validation.invalid_condition"));
			}
		}
		
		String ruleEnable=fs.getValue("rule_enable");
		String sendAsOutlook=fs.getValue("send_as_outlook");
		
		self.validRepeatRuleName(ve, rb, fs, "notice_rule_name", proj.getProjObjKey(), nOldRuleKey);
		
		// Everything below writes data, so nothing is written once any message has been collected.
		if(ve.hasMessage()){
			throw ve;
		}
		
		StringBuilder pureEmailAddress=new StringBuilder();
		// Only keys that contain "@" count as plain addresses. Each one keeps a trailing comma.
		for(int i=0;i<extraEmailList.size();i++){
			String value=(String)extraEmailList.get(i);
			if(value.contains("@")) {
				pureEmailAddress.append(value);
				pureEmailAddress.append(",");
			}
		}
		
		StringBuilder uidSpecifiedInUda=new StringBuilder();
		StringBuilder funcMgrOfUidSpecifiedInUda = new StringBuilder();
		
		self.parseUIDEmail(pureUID, uidSpecifiedInUda, funcMgrOfUidSpecifiedInUda);
		
		// Set 1 applies to "T", set 5 to "D", and any other set to "K", keeping its own number.
		switch(udaSetType) {
	    	case 1:
	    		applyForFlag = "T";
	    		ruleUdaSet = 1;
	    		break;
	    	case 5:
	    		applyForFlag = "D";
	    		ruleUdaSet = 5;
	    		break;    	
	    	default:
	    		applyForFlag = "K";
	    		ruleUdaSet = udaSetType;
	    		break;
	    }
		if(ProjBia.isBiaRefNo(udaRefNo)) {
			project.getProjBia().setResourceBundle(rb);
		}
		int ruleObjKey = self.genKey.genKey("trigger_key");
		int alertObjKey = 0;
		int movetoObjKey = 0;
		int mailObjKey=self.genKey.genKey("tm_mail_key");
		int nEventObjKey =self.genKey.genKey("trigger_key");
		int taskNotififcationObjKey = self.genKey.genKey("task_notification_key");
		
		StringBuilder subteamKeysBuffer = new StringBuilder();
		StringBuilder systemContactBuffer = new StringBuilder();
		StringBuilder userContactBuffer = new StringBuilder();
				
		self.parseHiddenEmailList(project,company,user,hiddenEmailList,subteamKeysBuffer,systemContactBuffer,userContactBuffer);
	
		// The stored ref no drops the 10000 offset. For example, 10003 is stored as 3.
		int udaRefNo2 = udaRefNo;
		if(udaRefNo2 >= 10000) {
			udaRefNo2-=10000;
		}
		// The case defaults to 110. Task BIA gives 114 and topic BIA gives 115. Below 10000, a
		// task UDA gives 111 in set 5 and 109 elsewhere, and a topic UDA gives 112.
		int caseOn = 110;
		
		// BIA shares the same trigger rule form with UDA
		if(ProjBia.isTaskBiaRefNo(udaRefNo)) {
			caseOn = 114;
		} else if(ProjBia.isTopicBiaRefNo(udaRefNo)) {
			caseOn = 115;
		} else {
			if(udaRefNo < 10000) {
				if(ProjUda.isTaskUDA(udaRefNo)) {
					if(udaSetType == 5) {
						caseOn = 111;
					}else {
						caseOn = 109;
					}
				} else if(ProjUda.isTopicUDA(udaRefNo)) {
					caseOn = 112;
				}
			}
		}
	
		int iDueDays = 0;
		
		// A due days value that cannot be parsed leaves the offset at 0.
		try {
			iDueDays = Integer.parseInt(dueDays);
		} catch(NumberFormatException ex) {
		}
	
		// "after" is stored as a negative offset. For example, 3 days after becomes "-3".
		if(beforeorafter.equalsIgnoreCase("after")) {
			iDueDays *= -1;
		}		
		
		// The rule row comes first because the mail and condition rows all refer to ruleObjKey.
		self.TriggerDao.createTriggerRule(ruleObjKey , projObjKey, ruleName,applyForFlag,toEmailFlag, toAlertFlag, toMovetoFlag, toSetValueFlag, toArchiveFlag, toDoRemoteCallFlag, 0, alertObjKey, movetoObjKey, ruleUdaSet,  -1, UdaValue, ruleEnable);
		self.TriggerDao.createTriggerMail(mailObjKey, ruleObjKey, company.getCompanyKey(), project.getProjObjKey(), nRepeatEachDays, mailTo, subteamKeysBuffer.toString(), pureEmailAddress.toString(), userContactBuffer.toString(), systemContactBuffer.toString(), uidSpecifiedInUda.toString(), funcMgrOfUidSpecifiedInUda.toString(), subject, hiddenExtraEmail);
		
		// main due date condition, offset by the due days
		self.TriggerDao.createTriggerCondition(nEventObjKey, ruleObjKey, caseOn, udaSetType, udaRefNo2, 3, Integer.toString(iDueDays), "", "Y", "A");
		
		// optional actual date condition
		int actDateCondKey = 0;
		if(fs.getValue("select_actual_date").equalsIgnoreCase("Y")) {
			int conditionCaseOn=120;
			int conditionOperator=0;
			int conditionRefNo=Integer.parseInt(fs.getValue("actualDate"));
			String conditionThreshold = "0";
			int additionCondObjKey = self.genKey.genKey("trigger_key");
			actDateCondKey = additionCondObjKey;
			self.TriggerDao.createTriggerCondition( additionCondObjKey, ruleObjKey, conditionCaseOn, udaSetType, conditionRefNo, conditionOperator, conditionThreshold, "", "N", "A");
		}
		
		for(int i=0;i<conditionFieldsList.size();i++) {
			
			HashMap conditionFieldInfoMap = (HashMap)conditionFieldsList.get(i);
			int conditionCaseOn = (Integer)conditionFieldInfoMap.get("CONDITION_CASE_ON");
			int conditionOperator = (Integer)conditionFieldInfoMap.get("CONDITION_OPERATOR");
			int conditionRefNo = (Integer)conditionFieldInfoMap.get("CONDITION_REF_NO");
			String conditionThreshold = (String)conditionFieldInfoMap.get("CONDITION_THRESHOLD");
			int additionCondObjKey = (Integer)conditionFieldInfoMap.get("CONDITION_SEQ_KEY");
			
			self.TriggerDao.createTriggerCondition( additionCondObjKey, ruleObjKey, conditionCaseOn, udaSetType, conditionRefNo, conditionOperator, conditionThreshold, "", "N", "A");	
					
		}
			
		
		self.updateProjectEmailNotifyRules(project.getProjBase(), ruleObjKey, false);
		
		// Creating a rule switches triggers on for the project if they were off.
		if (!project.getProjBase().isTriggerEnabled()) {
			self.ProjectDao.enableTrigger(company.getCompanyKey(), projObjKey);
		}
		
		// Lists every additional condition key with a trailing comma, plus the actual date
		// condition when one was written. For example, "501,502,503,".
		StringBuilder additionConditionKeys = new StringBuilder();
		
		for(int i=0;i<conditionFieldsList.size();i++) {		
			HashMap conditionFieldInfoMap = (HashMap)conditionFieldsList.get(i);		
			additionConditionKeys.append(((Integer)conditionFieldInfoMap.get("CONDITION_SEQ_KEY")).toString());
			additionConditionKeys.append(",");
		}
		
		if(actDateCondKey != 0) {
			additionConditionKeys.append(actDateCondKey).append(",");
		}
		
		self.TriggerDao.createTaskNotification(taskNotififcationObjKey, ruleObjKey, companyKey, projObjKey, nEventObjKey, additionConditionKeys.toString(), "D", sendAsOutlook);
		
		return ruleObjKey;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}

	// runs the due date trigger creation inside the transaction aspect
	static final int createDueDateTrigger_aroundBody20(TriggerIFImpl self, FormSetting fs, ValidationException ve, Project project, Company company, User user, HashMap oppositeMap,String ruleName, String toEmailFlag, String toAlertFlag,
			String toMovetoFlag, String toSetValueFlag, String toArchiveFlag, String toDoRemoteCallFlag, String UdaValue, int nOldRuleKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[17];
		args[0] = self;
		args[1] = fs;
		args[2] = ve;
		args[3] = project;
		args[4] = company;
		args[5] = user;
		args[6] = oppositeMap;
		args[7] = ruleName;
		args[8] = toEmailFlag;
		args[9] = toAlertFlag;
		args[10] = toMovetoFlag;
		args[11] = toSetValueFlag;
		args[12] = toArchiveFlag;
		args[13] = toDoRemoteCallFlag;
		args[14] = UdaValue;
		args[15] = Conversions.intObject(nOldRuleKey);
		args[16] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TriggerIFImpl$AjcClosure19(args), ajc$tjp_5));
	}

	/**
	 * Enables or disables the rules whose keys are listed in notice_keys. Checks failed earlier
	 * are thrown unless ignoreValidateMessage is true.
	 */
	static final void enableRule_aroundBody22(TriggerIFImpl self, Project project, Company company, User user, String notice_keys, boolean isEnable, boolean ignoreValidateMessage, JoinPoint point) {
		try {
		 ValidationException ve = new ValidationException();
		 
		 List<String> noticeKeyList=CtuUtil.makeTokens(notice_keys, ",");
		 
		 CtuResourceBundle rb=user.getResourceBundle();
		 
		 // No key selected is reported as a message rather than returning early. The loops below
		 // then have nothing to change.
		 if(noticeKeyList.size()==0){
			 if(isEnable)
				 ve.addMessage("msg.validation.select_one_rule_at_least_for_enable");
			 else
				 ve.addMessage("msg.validation.select_one_rule_at_least_for_disable");
		 }
		 
		 ProjectBase proj = project.getProjBase();
		 List<Map<String, Object>> ruleInfos=self.getProjectsRuleInfo(project, company, false, false, user.getResourceBundle());
		 
		 if(isEnable) {
			 for(Map<String, Object> ruleInfo: ruleInfos) {
				 Rule rule = (Rule)ruleInfo.get("rule");
				 List<Map<String, Object>> conditions = (List<Map<String, Object>>)ruleInfo.get("conditions");
			
				 if(!noticeKeyList.contains(Integer.toString(rule.getRuleObjKey()))) {
				 	continue;
				 }
				 // check rule is related to workflow or not
				 int nRelatedWithWorkflow =self.isRuleRelatedWithWorkflow(proj, rule, null, conditions);
				 
				 boolean workflowEnabled = proj.isTaskFlowEnabled() || (proj.isGanttEnabled());
				 boolean bRelatedWithSDAAndSDAIsDisabled = false;
				 
	             boolean bUdaSetEnabled = project.getProjBase().isUdaSetEnabled(rule.getUdaSet());
				 // A rule cannot be enabled while neither task flow nor Gantt is on if its
				 // workflow link has bit 2 or bit 4 set. It also cannot be enabled while its UDA
				 // set is disabled.
				 if(!workflowEnabled && (nRelatedWithWorkflow & 2) > 0 || 
	                (!workflowEnabled && (nRelatedWithWorkflow & 4) > 0) ||
		            bRelatedWithSDAAndSDAIsDisabled ||
		            !bUdaSetEnabled) {
					 String message = rb.getString("wm.label.trigger.enable_fail_with_workflow");
					 message = String.format(message, rule.getRuleName());
					 ve.addMessage(message);
				 }
			 }
		 }
		 
		 //validate the rule is enable or disable.
		 for(Map<String, Object> ruleInfo: ruleInfos) {
			 Rule rule = (Rule)ruleInfo.get("rule");
		 
			 if(!noticeKeyList.contains(Integer.toString(rule.getRuleObjKey()))) {
				 continue;
			 }
			 String message = "";

			 // Asking to enable a rule that is already enabled, or to disable one that is already
			 // disabled, is reported by name.
			 if(isEnable && rule.isEnabled()) {
				 message = rb.getString("wm.label.trigger.already_enabled_fail");
			 } else if(!isEnable && !rule.isEnabled()) {
				 message = rb.getString("wm.label.trigger.already_disabled_fail");			
			 }
			 
			 if(message.length() > 0) {
				message = String.format(message, rule.getRuleName());
				ve.addMessage(message);
			 }
		 }
		 
		 if( ve.hasMessage() && !ignoreValidateMessage) {
			 throw ve;
		 }
		 
		 List<Integer> projectRuleKeys = new ArrayList<Integer>();
		 for(Map<String, Object> ruleInfo: ruleInfos) {
			 projectRuleKeys.add(((Rule)ruleInfo.get("rule")).getRuleObjKey());
		 }
		 
		 //enable or disable the rules
		 for(String noticeKey: noticeKeyList){
			 int ruleKey=-1;
			 try {
				 ruleKey = Integer.parseInt(noticeKey);
			 }catch(NumberFormatException e ) {				 
			 }
			 
			 // Keys that are not numbers or that belong to no rule of this project are skipped
			 // without a message. This matters when ignoreValidateMessage lets the loop run
			 // despite failed checks.
			 if(ruleKey == -1 || !projectRuleKeys.contains(Integer.valueOf(ruleKey))) {
				 continue;
			 }
			 
			 if(isEnable) {
				 self.TriggerDao.enableRule(ruleKey);
			 } else {
				 self.TriggerDao.disableRule(ruleKey);
			 }
		 }
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}
}
