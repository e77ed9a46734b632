/*
 * Spring service that creates notification rules for task assignment and task due dates, and
 * builds display data for existing rules. Both create methods follow the same path: screen the
 * target map with validateEmailListWithUdaSet, reload and save the project base, create a
 * single-action rule through TriggerDao, register its task notification, then touch the project.
 * getEmailNotifyRules turns stored key strings into live rules. getRuleInfo joins a rule's
 * conditions, mail settings and receivers into one result map. updateProjectEmailNotifyRules
 * rewrites a project's comma-separated list of rule keys.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuConstants;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF  {

	/**
	 * Used to load, modify and touch projects and to store a project's notify-rule key string.
	 */
	@Autowired private ProjectDaoIF ProjectDao;
	/**
	 * Used to load rules, conditions, trigger mail and repeaters, and to create rules.
	 */
	@Autowired private TriggerDaoIF	TriggerDao;
	
	
	/**
	 * Resolves user-group and contact keys to names in getRuleInfo; the injected bean replaces the
	 * null initializer.
	 */
	@Autowired private UserIF userIF = null;
	


	/**
	 * Rebuilds the key list: every entry equal to ruleKey is dropped, then ruleKey is appended
	 * once more unless isDel. Example: entries "3", " 7", "9" with ruleKey 7 give "3,9,7," when
	 * adding and "3,9," when deleting. Any duplicates of the key collapse into at most one. A
	 * non-empty result always ends with a comma.
	 */
	void updateProjectEmailNotifyRules(ProjectBase projBase, int ruleKey, boolean isDel) {
		
		
		String strAddRuleKey = Integer.toString(ruleKey);
		
		List rulesList = projBase.getEmailNotifyRuleKeys();
		
		StringBuilder ruleKeys = new StringBuilder();
				
		
	
		for (int i=0; i<rulesList.size(); i++) {
			
			String sEle = (String) rulesList.get(i);
			
			// Entries are compared and written trimmed, so " 7" matches key 7 and is stored as
			// "7".
			if (sEle.trim().equals(strAddRuleKey) == false) {
				ruleKeys.append(sEle.trim());
				ruleKeys.append(",");
			}
			
		}
		
		
		if (isDel == false) {
		
	        if (ruleKeys.toString().trim().length() > 0 && ruleKeys.toString().endsWith(",") == false) {
	            
	        	ruleKeys.append(",");
	        	
	        }
	        
	        ruleKeys.append(strAddRuleKey);
			ruleKeys.append(",");
		}
		
		// The complete rebuilt string is passed in one call, keyed by the project's object key.
		ProjectDao.setProjEmailNotifyRules(projBase.getProjObjKey(), ruleKeys.toString());
	}

	
	/* Checks each notice target of the form PREFIX_x_refNo against the fields of the given UDA set
	 * and adds a message for every unknown one. Returns the targets whose prefix is SDA, PDA, UDA or TOPIC-UDA.
	 */
	private HashMap validateEmailListWithUdaSet(ValidationException ve, Project project, Company company, User user, int uda_set_type, HashMap valueMap,
			int fieldType) {
		
		
		CtuResourceBundle rb = user.getResourceBundle();
		
				
		// Used as a String.format pattern, with the offending map key as its argument.
		String msg1 = rb.getString("wm.label.undefined_notice_target");
		
		
		
		String value;
		String accumulator;
		StringTokenizer st;
		int fieldRefNo = -1;
		
		HashMap validMap = new HashMap();
		
		String sdaKey = "SDA";
		String pdaKey = "PDA";
		String udaKey = "UDA";
		
		String topicUdaKey = "TOPIC-UDA";
		
		String key;
		
		int fieldSet = 0;
		
		
		Iterator i = valueMap.keySet().iterator();
		
		while (i.hasNext()) {
			
			key = (String) i.next();
			
			value = (String) valueMap.get(key);
			// Both values are reset for each entry, so nothing carries over from the previous
			// target.
			fieldSet = 0;
			fieldRefNo = -1;

			// A target needs at least three underscore-separated tokens: prefix, a middle token
			// that is skipped, and a reference number. Shorter values are neither flagged nor
			// returned.
			st = new StringTokenizer (value, "_");
			
			if (st.countTokens() >= 3) {
				
				
				accumulator = st.nextToken();
				if (accumulator.equalsIgnoreCase(sdaKey))
					fieldSet = 1;
				else {
					
					if (accumulator.equalsIgnoreCase(pdaKey))
						fieldSet = 2;
					else {
						
						if (accumulator.equalsIgnoreCase(udaKey))
							fieldSet = 3;
						else
							if (accumulator.equalsIgnoreCase(topicUdaKey))
								fieldSet = 4;
					}
					
				}
				
				// The entry is returned as soon as its prefix is recognised, before its number is
				// checked. An entry that gets a message below is therefore still returned. An
				// unknown prefix (fieldSet 0) still goes through the number parsing but is never
				// returned.
				if (fieldSet > 0) {
				
					validMap.put(key, value);
					

				}
				
				
					try {
		
						// The second token is read only to skip it; the third token holds the
						// reference number.
						accumulator = st.nextToken();
						
													
				    	accumulator = st.nextToken();
				    	
				    	fieldRefNo = Integer.parseInt(accumulator);
				    	
				    	
				    	// Normalisation: -998 becomes 0, other negatives lose their sign, and
				    	// values of 10000 or more drop 10000. Example: "UDA_x_-10005" gives 10005
				    	// and then 5, while "SDA_a_2001" stays 2001.
				    	if (fieldRefNo == -998) {
				    		fieldRefNo = 0;
				    	}
				    	
				    	if (fieldRefNo < 0)
				    		fieldRefNo *= -1;
				    	
				    	if (fieldRefNo >= 10000)
				    		fieldRefNo -= 10000;
				    	
					
					} catch (NumberFormatException nfe){ 
						// A non-numeric number skips the entry with no message. If its prefix was
						// recognised, it is already in validMap.
						continue;
					}
				
					
					
					// SDA targets are checked only against fixed sets of numbers chosen by
					// fieldType and uda_set_type. For a fieldType other than 3 or 4, nothing is
					// checked. The continue skips the definition lookup below.
					if (fieldSet == 1) {
						
						switch (fieldType) {
						
						case 3:
							
							switch (uda_set_type) {
							
								case 1:
									if (fieldRefNo != 2001 && fieldRefNo != 2003) {
										ve.addMessage(String.format(msg1,key));
									}
									break;
									
								case 5:
									if (fieldRefNo != 3004) {
										ve.addMessage(String.format(msg1,key));
									}
									break;
									
								default:
									if (fieldRefNo != 1002 && fieldRefNo != 1004) {
										ve.addMessage(String.format(msg1,key));
									}
							}
							break;

						case 4:

							switch (uda_set_type) {
							
							case 1:
									
								if (fieldRefNo != 2002 && 
									fieldRefNo != 2005 && fieldRefNo != 2009) {
									ve.addMessage(String.format(msg1,key));
								}
								break;
								
							case 5:
								
									// With fieldType 4 and set type 5, every SDA target is
									// reported, whatever its number.
									ve.addMessage(String.format(msg1,key));
								break;
								
							default:
								
								if (fieldRefNo != 1003 && fieldRefNo != 1007 && 
										fieldRefNo != 1010 && fieldRefNo != 1012 &&
										fieldRefNo != 2002 && fieldRefNo != 2005) {
									ve.addMessage(String.format(msg1,key));
								}
							}//end of switch
							break;
						default:
							break;
						}
						
						
						continue;
									
					}
							
					
					// Targets with PDA, UDA or TOPIC-UDA prefixes are looked up in the project's
					// definitions. An unknown prefix keeps valid true and adds no message.
					boolean valid = true;
					
					
					switch (fieldSet) {
					
						case 2:

							// The PDA case looks up an SdaDef for the set type and number; a null
							// result marks the target undefined.
							SdaDef sd = project.getProjSda().getSdaDef(uda_set_type, fieldRefNo);
							
							if (sd == null)
								valid = false;
							
							break;
							
						case 3:
							UdaDef ud = project.getProjUda().getUdaDef(uda_set_type, fieldRefNo);
							if (ud == null) {
								valid = false;
							}
							break;
					
						
						case 4:
							valid = false;
							// Topic targets are valid only if some entry in the topic UDA order
							// has the same reference number; the scan stops at the first match.
							List topicUdaDefList = project.getProjUda().getTopicUdaOrder();
							
							for (int j = 0; j < topicUdaDefList.size(); j++) {
								UdaDef tu = (UdaDef) topicUdaDefList.get(j);
								if (fieldRefNo == tu.getUdaRefNo() ) {
									valid = true;
									break;
								}
							}
							break;
						
						default:
							break;
							
					}
					
					if (valid == false) {
				    	ve.addMessage(String.format(msg1,key));
					}
								    					
				}
				      
		} //end of while
		
		
	
	// Holds only targets with a recognised prefix, including those that also produced messages in
	// ve.
	return validMap;
		
}



	/**
	 * Returns the new rule's object key, or 0 with a message in ve in three cases: the map is
	 * empty, no target has a known prefix, or the project reload or save fails. Messages about
	 * undefined targets do not stop creation.
	 */
	@Override
	@Transactional
	public int createAssignedTaskTrigger(FormSetting fs, ValidationException ve, Project justProject, Company company, 
			User user, HashMap valueMap, String ruleDesc, String emailFlag, String alertFlag, 
			String historyFlag, String reportAlertFlag, String archiveFlag, String doRemoteCallFlag, String remoteCallData, int dupKey) throws ServerException, ValidationException {
		
		CtuResourceBundle rb = user.getResourceBundle();
		
		
		if (valueMap == null || valueMap.isEmpty()) {
			//flag error
			ve.addMessage(rb.getString("wm.err.invalid_notice_target"));
			
			return 0;
			
		}
		
		
		// The map is replaced by its recognised subset; only its values are used later.
		valueMap = validateEmailListWithUdaSet(ve, justProject, company, user, CtuConstants.PROJ_UDA_SET, valueMap, CtuConstants.UDA_TYPE_EMAILNOTIFY);
		
		if (valueMap == null || valueMap.isEmpty()) {
			//flag error
			ve.addMessage(rb.getString("wm.err.invalid_notice_target"));
			
			return 0;
			
		}
		
		
		int toKey = CtuConstants.RULE_ACTION_EMAIL_TYPE_ASSIGNED_PROJECT;
				
		int projObjKey = justProject.getProjObjKey();
		
		ProjectBase assignedTaskProject = null;
		
		try {
			
			// When duplicating a rule that still loads, the new rule and notification take that
			// rule's project object key instead of justProject's.
			if (dupKey > 0) {
	
				Rule dupRule = (Rule) TriggerDao.loadRule (dupKey);
				
				if (dupRule != null) {
					projObjKey = dupRule.getProjObjKey();
				}
			}
			
			// The project base is read fresh from storage, passed to copyProperties with
			// justProject, and saved. Any exception here, including a failed cast, returns 0
			// before a rule exists.
			assignedTaskProject = (ProjectBase) ProjectDao.loadProjectBaseNoCache(justProject.getProjectKey());
		
			ProjectBase.copyProperties(assignedTaskProject, justProject);
			
			ProjectDao.modifyProject(assignedTaskProject, false);
			
		} catch (Exception e) {
			// failed to create an assigned task project
			ve.addMessage(rb.getString("wm.wrn.failed_to_create_condition"));
		
			return 0;
		}

		int ruleObjKey = 0;
		
		HashMap resultMap = TriggerDao.createSingleActionRule(user, CtuConstants.RULE_ACTION_CREATE_TASK_BASED_ON_TASK_ASSIGNMENT, 
				ruleDesc, emailFlag, alertFlag, historyFlag, reportAlertFlag, archiveFlag, doRemoteCallFlag, projObjKey, remoteCallData, dupKey);

		// The DAO result must hold an Integer under "ruleObjKey"; otherwise unboxing or the cast
		// throws.
		ruleObjKey = ((Integer) resultMap.get("ruleObjKey")).intValue();
		
		// The targets follow the HashMap's iteration order, not the order they were entered in.
		List targetProjList = new ArrayList(valueMap.values());
		
		// Registers the assignment notification for the new rule, stamped with the current time.
		// It uses no comparison operator, passes -1 for the repeat argument, and gives the user's
		// company id for both id parameters.
		createTaskAssignEmailNotification (new Date(System.currentTimeMillis()), CtuConstants.BOOLEAN_FLAG_NO, 
				projObjKey, ruleObjKey, toKey, false, CtuConstants.BOOLEAN_FLAG_NO, CtuConstants.TASK_NOTIFICATION_TYPE_TASK, 
				CtuConstants.COMPARISON_OPERATOR_NO, -1, 
				targetProjList, user.getComId(), user.getComId());
		
		// The project is touched at component level only after the rule and notification exist.
		ProjectDao.touchProject(assignedTaskProject ,true, CtuConstants.PROJ_COMP_LEVEL);
				
		return ruleObjKey;
		
	}
	
	

	
	/**
	 * Same flow as createAssignedTaskTrigger, but with the due-date rule action and email type.
	 * Its notification passes true, the due-date notification type, a less-than comparison and no
	 * repeat.
	 */
	@Override
	@Transactional
	public int createDueDateTrigger(FormSetting fs, ValidationException ve, Project justProject, Company company, 
			User user, HashMap valueMap, String ruleDesc, String emailFlag, String alertFlag, 
			String historyFlag, String reportAlertFlag, String archiveFlag, String doRemoteCallFlag, String remoteCallData, int dupKey) 
			throws ServerException, ValidationException {
				
	
		CtuResourceBundle rb = user.getResourceBundle();
		
		if (valueMap == null || valueMap.isEmpty()) {
			//flag error
			ve.addMessage(rb.getString("wm.err.invalid_notice_target"));
			
			return 0;
		
		}
	
		valueMap = validateEmailListWithUdaSet(ve, (Project) justProject, company, user, CtuConstants.PROJ_UDA_SET, valueMap, CtuConstants.UDA_TYPE_EMAILNOTIFY);
	
		if (valueMap == null || valueMap.isEmpty()) {
			//flag error
			ve.addMessage(rb.getString("wm.err.invalid_notice_target"));
			
			return 0;
		
		}
		

		int toKey = CtuConstants.RULE_ACTION_EMAIL_TYPE_DUE_DATE_PROJECT;
				
		int projObjKey = justProject.getProjObjKey();
		
		ProjectBase justAssignedProject = null;
		
		
		try {
			
			if (dupKey > 0) {
	
				Rule dupRule = (Rule) TriggerDao.loadRule (dupKey);
				
				if (dupRule != null) {
					projObjKey = dupRule.getProjObjKey();
				}
			}
			
			justAssignedProject = (ProjectBase) ProjectDao.loadProjectBaseNoCache(justProject.getProjectKey());
		
			ProjectBase.copyProperties(justAssignedProject, justProject);
			
			ProjectDao.modifyProject(justAssignedProject, false);
			
		} catch (Exception e) {
			// failed to create an assigned task project
			ve.addMessage(rb.getString("wm.wrn.failed_to_create_condition"));
		
			return 0;
		}

		int ruleObjKey = 0;
		
		HashMap resultMap = TriggerDao.createSingleActionRule(user, CtuConstants.RULE_ACTION_CREATE_TASK_ON_TASK_DUEDATE, 
				ruleDesc, emailFlag, alertFlag, historyFlag, reportAlertFlag, archiveFlag, doRemoteCallFlag, projObjKey, remoteCallData, dupKey);
		
		ruleObjKey = ((Integer) resultMap.get("ruleObjKey")).intValue();
		
		
		List targetProjList = new ArrayList(valueMap.values());
		
		//duedate type
				createTaskAssignEmailNotification (new Date(System.currentTimeMillis()), CtuConstants.BOOLEAN_FLAG_NO, 
						projObjKey, ruleObjKey, toKey, true, CtuConstants.BOOLEAN_FLAG_NO, CtuConstants.TASK_NOTIFICATION_TYPE_TASK_DUEDATE, 
						CtuConstants.COMPARISON_OPERATOR_LESS_THAN, CtuConstants.ACTION_REPEAT_NONE, 
						targetProjList, user.getComId(), user.getComId());
			
		ProjectDao.touchProject(justAssignedProject ,true, CtuConstants.PROJ_COMP_LEVEL);
		
		
		return ruleObjKey;
		}
	
	


	/**
	 * Each key is parsed as an int. Non-numeric keys and the value -1 are skipped, and so are
	 * rules that fail to load or are archived. Example: "12", "x", "-1" can yield only rule 12.
	 * Keys must be Strings or the cast throws.
	 */
	@Override
	public List<Rule> getEmailNotifyRules(List rulesKeyList) {
		
		List rulesList = new ArrayList();
		
		String key;
		
		int iKey = -1;
		
		Rule rule;
		
		for (int i=0; i<rulesKeyList.size(); i++) {
			
			key = (String) rulesKeyList.get(i);
			
			iKey = -1;
			
			try {
				
				iKey = Integer.parseInt(key);
				
			} catch (NumberFormatException nfe) {
				
			}
			
			if (iKey != -1) {
				
				rule = (Rule) TriggerDao.loadRule(iKey);
				
				if (rule != null && rule.isArchived() == false)
					rulesList.add(rule);
			}
			
			
		}
		
		return rulesList;
	}



	/**
	 * Returns an empty map unless both the condition list and the task notification exist.
	 * Otherwise the map holds the rule, its condition texts, two receiver strings, the raw
	 * conditions, the main condition, the trigger mail, the notification and the day's repeaters.
	 */
	@Override
	public HashMap<String, Object> getRuleInfo(Project proj, Company company, Rule rule, CtuResourceBundle rb) throws ServerException{
	
		HashMap resultMap = new HashMap();
		
		int ruleObjKey = rule.getRuleObjKey();
		
		List conditionStrList = new ArrayList();
		
		Condition mainCondition = null;
		
		TaskNotification taskNotification = loadTaskNotification(company.getCompanyKey(), proj.getProjObjKey(), ruleObjKey);
		
		List conditionList = TriggerDao.loadTriggerConditions(rule.getRuleObjKey());
		
		TriggerMail triggerMail = TriggerDao.loadTriggerMail(company.getCompanyKey(), proj.getProjObjKey(), ruleObjKey);
		
		
		CtuDate today = new CtuDate();
		
		today.setToToday();
		
		// Repeaters are loaded for today's date in YYYYMMDD form, not filtered by this rule.
		List triggerMailRepeaterList = TriggerDao.loadAllTriggerMailRepeaters(today.getYYYYMMDD());
		
		if (conditionList != null && taskNotification != null) {
			
			
			Condition condition;
			
			int uda_set = 0;
			
			// uda_set ends as the last condition's set, or 0 for an empty list. It becomes the
			// default set for bare uid keys below.
			for (int i=0; i<conditionList.size(); i++) {
				
				condition = (Condition) conditionList.get(i);
				
				String conditionDesc = getConditionDesc(proj, company, condition, 1, null, rb);
				
				// Conditions with a blank description are left out of the text list but kept in
				// "conditions".
				if (conditionDesc.trim().length() > 0)
					conditionStrList.add(conditionDesc);
				
				uda_set = condition.getUdaSet();
				
			}
			
			
			StringBuilder receivers = new StringBuilder();
			StringBuilder receivers2 = new StringBuilder();
			
			List sendToList = new ArrayList();
			List toSubteams = new ArrayList();
			List toContacts = new ArrayList();
			List toUserGroups = new ArrayList();
			
			List toUids = new ArrayList();
			List toUidBoss = new ArrayList();
			
			List rcptList = new ArrayList();
			
			
			// Without trigger mail every list stays empty, so both target strings come out empty.
			if (triggerMail != null) {
				sendToList = CtuUtil.makeTokens(triggerMail.getMailTo(), ",");
				toSubteams = CtuUtil.makeTokens(triggerMail.getSubTeams(), ",");
				toContacts = CtuUtil.makeTokens(triggerMail.getContactList(), ",");
				toUserGroups = CtuUtil.makeTokens(triggerMail.getUserGroupList(), ",");
				toUids = CtuUtil.makeTokens(triggerMail.getUidSpecifiedInUda(), ",");
				toUidBoss = CtuUtil.makeTokens(triggerMail.getFuncMgrOfUidSpecifiedInUda(), ",");
				rcptList = CtuUtil.makeTokens(triggerMail.getRcptList(), ",");
			}
			
			String key;
			
			// Numeric mailTo keys become resource labels with the key as suffix. They go into
			// receivers2, which becomes "target2". Non-numeric keys are skipped.
			for (int i=0; i<sendToList.size(); i++) {
				
				key = (String) sendToList.get(i);
				
				try {
					
					int toKey = Integer.parseInt(key);
					
					String toLabel = rb.getString("wm.label.send_email_to." +  toKey);
					
					receivers2.append(toLabel);
					receivers2.append(",");

					
				} catch (NumberFormatException nfe) {
					
				}
				
			}
			
			List cachedSubteams = proj.getProjSubTeams();
			
			// Each subteam key is matched against the project's cached subteams; every match is
			// added and unmatched keys are ignored.
			for (int i=0; i<toSubteams.size(); i++) {
				
				key = (String) toSubteams.get(i);
				
				try {
					
					int stKey = Integer.parseInt(key);
					
					if (cachedSubteams != null) {
					
						ProjSubTeamBase stb;
						
						for (int j=0; j<cachedSubteams.size(); j++) {
							
							stb = (ProjSubTeamBase) cachedSubteams.get(j);
							
							if (stb.getProjSubTeamKey() == stKey) {
								
								receivers.append(stb.getSubTeamName());
								receivers.append(",");
								
							}
							
						}
	
					}
											
				} catch (NumberFormatException nfe) {}
				
			}
			
			
			for (int i=0; i<toUserGroups.size(); i++) {
				
				key = (String) toUserGroups.get(i);
				
				try {
					
						int ugKey = Integer.parseInt(key);
					
						// Two fixed keys stand for the all-internal and all-external virtual
						// groups; any other key is looked up through userIF.
						if (ugKey == -99999) {
							
							receivers.append(rb.getString("all_internal_user_virtual_group"));
							receivers.append(",");
					
						} else if (ugKey == -88888) {
							
							receivers.append(rb.getString("all_external_user_virtual_group"));
							receivers.append(",");

					
					} else {
						UserGroup ug = (UserGroup) userIF.getUserGroupByGroupKey(ugKey);
						
						if (ug != null) {
							receivers.append(ug.getGroupName());
							receivers.append(",");
						}
					}
						
					
				}catch (NumberFormatException nfe) {}
								
			}
			
			Contact contact;
			
			for (int i=0; i<toContacts.size(); i++) {
				
				key = (String) toContacts.get(i);
				
				try {
					
					int cKey = Integer.parseInt(key);
					
					contact = (Contact) userIF.getContactByContactKey(cKey);
					
					if (contact != null) {
						receivers.append(contact.getContactName());
						receivers.append(",");
					}
					
				}catch (NumberFormatException nfe) {}
								
			}
			
			//extra receivers
			for (int i=0; i<rcptList.size(); i++) {
				
				key = (String) rcptList.get(i);
				
				// Extra receivers are skipped if their text already appears anywhere in the list.
				// Because this is a substring test, "Sales" is skipped when "Sales Team," is
				// present.
				if (receivers.toString().contains(key) == false) {
					
					receivers.append(key);
					receivers.append(",");
				}
			}
			
			int iUid;
			int iUdaSet;
			String value;
			
			List uidElements;
			
			String uidUdaKey;
			
			String msg1;
			
			// Each uid key is either "set-uid" or a bare uid. Example: "3-15" gives set 3 and uid
			// 15, while "15" gives set uda_set and uid 15. A key whose uid fails to parse is
			// skipped.
			for (int i=0; i<toUids.size(); i++) {
				
				uidUdaKey = (String) toUids.get(i);
				
				iUdaSet = -1;
				iUid = -1;
				
				try {
					
					uidElements = CtuUtil.makeTokens(uidUdaKey, "-");
					
					if (uidElements.size() >= 2) {
						
						iUdaSet = Integer.parseInt((String) uidElements.get(0));
						iUid = Integer.parseInt((String) uidElements.get(1));
						
						
					} else {
				
						iUdaSet = uda_set;
						iUid = Integer.parseInt(uidUdaKey);
				
					}
				
					
				} catch (NumberFormatException nfe) {}
				
				if (iUid == -1) continue;
								
				msg1 = getReceiverLabel(proj, rb, iUdaSet, iUid, false, true);
				
				receivers.append(msg1);
				
			}
			
			
			// Same parsing as above, but the label is built with the first flag true, for the
			// function-manager receivers.
			for (int i=0; i<toUidBoss.size(); i++) {
				
				uidUdaKey = (String) toUidBoss.get(i);
				
				iUdaSet = -1;
				iUid = -1;
				
				try {
					
					uidElements = CtuUtil.makeTokens(uidUdaKey, "-");
					
					if (uidElements.size() >= 2) {
						
						iUdaSet = Integer.parseInt((String) uidElements.get(0));
						iUid = Integer.parseInt((String) uidElements.get(1));
						
						
					} else {
				
						iUdaSet = uda_set;
						iUid = Integer.parseInt(uidUdaKey);
				
					}
				
					
				} catch (NumberFormatException nfe) {}
				
				if (iUid == -1) continue;
								
				msg1 = getReceiverLabel(proj, rb, iUdaSet, iUid, true, true);
				
				receivers.append(msg1);
				
			}
			
			// Only the single trailing comma is removed; separators inside the list stay.
			value = receivers.toString().trim();
			
			if (value.endsWith(","))
				value = value.substring(0, value.length() - 1);
			
			String value2 = receivers2.toString().trim();
			
			if (value2.endsWith(","))
				value2 = value2.substring(0, value2.length() - 1);
			
			
			
			// The main condition is the one whose object key equals the notification's main key,
			// or null if none matches.
			int mainCondKey = taskNotification.getMainCondKey();
			
			for (int i=0; i<conditionList.size(); i++) {
				
				condition = (Condition) conditionList.get(i);
				
				if (condition.getCondObjKey() == mainCondKey) {
					
					mainCondition = condition;
					break;
				}
				
			}
			
			resultMap.put("rule", rule);
			resultMap.put("conditionList", conditionStrList);
			
			
			resultMap.put("target", value);
			resultMap.put("target2", value2);
			
			resultMap.put("conditions", conditionList);
			
			resultMap.put("mainCondition", mainCondition);
			
			resultMap.put("triggerMail", triggerMail);
			resultMap.put("taskNotification", taskNotification);
			resultMap.put("triggerMailRepeaters", triggerMailRepeaterList);
			
			return resultMap;
		}
		
		// Reached only when conditions or the task notification are missing, so the map is empty.
		return resultMap;
	}



	

	
	
}
