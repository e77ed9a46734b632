/*
 * Checks trigger mail repeaters and sends notification mail for them, and maintains the trigger
 * rules of a project. A repeater passes through its company, project, rule, SDA, repeat-day and
 * extra-condition checks, then mail goes out through the notifier and the day is stored. Rules are
 * classified with a bitmask that takes bit 2 and bit 4 from receiver fields and condition fields.
 * The removal methods use that mask or a rule's field set to choose rules and pass their keys to
 * deleteRule, or they delete trigger mails directly. getReceiverLabel builds a localized receiver
 * label that ends with a comma.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.TriggerMailRepeater;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.server.trigger.CoordinationHelper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.IncorrectResultSizeDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF {
	private static final Logger log = LoggerFactory.getLogger(TriggerIFImpl.class);

	/**
	 * DAO for rules, conditions, trigger mails and repeaters; every database access in this class
	 * goes through it.
	 */
	@Autowired private TriggerDaoIF TriggerDao;
	@Autowired private CompanyIF companyIF;
	@Autowired private DocIF docIF;
	@Autowired private NotifierIF notifierIF;
	/**
	 * The project from this service supplies the trigger switch, enabled field sets and
	 * UDA/SDA/BIA definitions that the checks below read.
	 */
	@Autowired private ProjectIF projectIF;
	@Autowired private TaskIF taskIF;
	@Autowired private TopicIF topicIF;

	/**
	 * Returns without doing anything at the first failed check: no rule key, no company, no
	 * project or triggers disabled, a load error, or a rule that is missing, archived or disabled.
	 * It also returns on a disabled field set, a missing or disabled SDA definition, or a day that
	 * is not a repeat day. Only when all checks pass is mail sent and the last-applied day
	 * written.
	 */
	private void processTriggerMailRepeater(TriggerMailRepeater repeater) throws ServerException {
		UdaEnabled udaEnabledObj = null;
		// Cleared below when the repeater lists no extra condition keys, so the condition loop is
		// skipped.
		boolean needToCheckAdditionalConditions = true;
		boolean matchResult = true;
		int ruleObjKey = repeater.getRuleObjKey();
		int companyKey = repeater.getCompanyKey();
		int objType = repeater.getObjType();
		int projObjKey = repeater.getProjObjKey();
		boolean repeaterBeDeleted = false;

		Company company = null;
		Project proj = null;
		Rule rule = null;
		Condition mainCondition = null;
		TriggerMail tMail = null;
		List condList = null;
		String additionalCondObjKeys = repeater.getAdditionalConditionObjKeys();

		if( ruleObjKey <= 0 ) return;

		if( additionalCondObjKeys == null || additionalCondObjKeys.length() == 0) {
			needToCheckAdditionalConditions = false;
		}

		// check company exists
		company = this.companyIF.findCompany(companyKey);
		if( company == null ) return;

		// check whether project exists or not
		proj = this.projectIF.getProject(company, projObjKey);
		if( proj == null || proj.getProjBase().isTriggerEnabled() == false ) return;

		// The object is picked by the repeater's topic/task/doc flags, and it stays null if none
		// is set. The switch below casts it by objType, so the two must agree.
		if( repeater.isAppliedForTopic() ) {
			TopicBase topicBase = this.topicIF.getTopicBase( company.getCompanyKey(), repeater.getObjKey() );
			udaEnabledObj = topicBase;
		} else if ( repeater.isAppliedForTask() ) {
			TaskBase taskBase = this.taskIF.getTaskBase( company.getCompanyKey(), repeater.getObjKey() );
			udaEnabledObj = taskBase;
		} else if ( repeater.isAppliedForDoc() ) {
			udaEnabledObj = this.docIF.getDoc( company, repeater.getObjKey() );
		}

		// Splits the key list on commas, e.g. "12,15" gives "12" and "15". Keys are compared as
		// strings below, so condition 15 matches through "" + 15.
		List additionalCondObjKeyList = CtuUtil.makeTokens( additionalCondObjKeys, "," );

		// load the rule, its conditions and its mail settings
		try {
			rule                = TriggerDao.loadRule( ruleObjKey );
			mainCondition       = TriggerDao.loadCondition( repeater.getMainConditionObjKey(), ruleObjKey );
			condList	    	= TriggerDao.loadTriggerConditions( ruleObjKey );
			tMail   			= TriggerDao.loadTriggerMail(companyKey, projObjKey, ruleObjKey);
		} catch( IncorrectResultSizeDataAccessException e ) {
			log.warn( "load conditions for rule " + ruleObjKey + " failed!", e );
			return;
		}
		// An empty list lets the loop below run when no conditions were loaded.
		if( condList == null ) condList = new ArrayList();

		if( rule != null && ! rule.isArchived() && rule.isEnabled() ) {
			if( proj.getProjBase().isUdaSetEnabled(mainCondition.getUdaSet()) == false ) {
				log.warn("udaSet Not enable");
				return;
			}
			// for SDA based conditions the SDA field has to exist and be enabled
			if( ( mainCondition.getCaseOn() == 105 || mainCondition.getCaseOn() == 110 )
					&& mainCondition.getUdaRefNo() >= 0 && mainCondition.getUdaRefNo() <= 19 ) {
				SdaDef sdaDef = proj.getProjSda().getSdaDef( mainCondition.getUdaSet(), mainCondition.getUdaRefNo() );
				if( sdaDef == null ) {
					log.warn(" sdaDef Not exist , projKey / udaSet / udaRefNo :" +
						proj.getProjBase().getProjObjKey() + "/" + mainCondition.getUdaSet() + "/" + mainCondition.getUdaRefNo() );
					return;
				}
				else if( sdaDef.isEnabled() == false ) {
					log.warn(" sdaDef Not enable , projKey / udaSet / udaRefNo :" +
						proj.getProjBase().getProjObjKey() + "/" + mainCondition.getUdaSet() + "/" + mainCondition.getUdaRefNo() );
					return;
				}
			}

			// One "today" in the company's time zone is shared by the repeat-day test, the
			// condition matching and the stored last-applied value.
			CtuDate today = new CtuDate();
			today.setToToday(company.getTimeZone());

			if( this.onTriggerMailRepeatDay( tMail, repeater, today ) == false ) {
				return;
			}

			// 추가된 조건이 있다면 조건을 확인하고 조건에 맞지 않는 경우
			Condition cond = null;
			// The loop keeps evaluating after a failure, and each failing condition calls the
			// delete again. repeaterBeDeleted stays true once set, so one failing listed condition
			// blocks the mail even if later ones match.
			if( needToCheckAdditionalConditions ) {
				for(Iterator condIter = condList.iterator(); condIter.hasNext();) {
					cond = (Condition) condIter.next();
					if( additionalCondObjKeyList.contains("" + cond.getCondObjKey()) ) {
						matchResult = CoordinationHelper.matchCondition( companyKey, udaEnabledObj, null, cond, proj, today );
						if( matchResult == false ) {
							repeaterBeDeleted = true;
							TriggerDao.deleteTriggerMailRepeater( ruleObjKey, repeater.getObjKey() );
						}
					}
				}
			}

			if( matchResult == true && repeaterBeDeleted == false ) {
				// Only objType 2, 3 and 6 send mail. For any other type the log line and the
				// last-applied update below still run.
				switch( objType ) {
				case 2:
					// The notifier bean is cast to NotifierIFImpl to reach the mail method, so the
					// injected implementation must be that class or a ClassCastException follows.
					NotifierIFImpl notifierIFImpl = (NotifierIFImpl)this.notifierIF;
					notifierIFImpl.emailProjEmailNotificaion(company, proj, null, (TopicBase) udaEnabledObj, mainCondition, tMail, false);
					break;
				case 3:
					NotifierIFImpl notifierIFImpl2 = (NotifierIFImpl)this.notifierIF;
					notifierIFImpl2.emailProjEmailNotificaion(company, proj, null, (TaskBase) udaEnabledObj, mainCondition, tMail, false);
					break;
				case 6:
					NotifierIFImpl notifierIFImpl3 = (NotifierIFImpl)this.notifierIF;
					notifierIFImpl3.emailProjEmailNotificaion(company, proj, null, (Doc) udaEnabledObj, mainCondition, tMail, false);
					break;
				}

				log.debug("send email notification by trigger mail repeater for obj(" + repeater.getObjKey() + "),rule(" + ruleObjKey + ")");

				// 테이블 업데이트
				TriggerDao.updateMailRepeaterLastAppliedAt( ruleObjKey, repeater.getObjKey(), today.getYYYYMMDD() );
			}
		}
	}

	/**
	 * Returns true when the day count from the repeater's begin day to today is a multiple of the
	 * mail's repeat gap. With gap 7, a count of 0 or 14 gives true and a count of 10 gives 3, so
	 * false.
	 */
	private boolean onTriggerMailRepeatDay(TriggerMail tMail, TriggerMailRepeater repeater, CtuDate today) {
		boolean result = false;
		int repeatGap = tMail.getRepeatGap();
		int beginAt = repeater.getBeginAt();
		int daysBetween = -1;

		CtuDate beginDate = null;
		try {
			// A begin value that CtuDate cannot take is only logged at debug level. The null date
			// then makes the method return false.
			beginDate = new CtuDate( beginAt );
		} catch( Exception e ) {
			log.debug( "create CtuDate failed! " + e );
		}

		// A gap of zero or less returns false before the modulo, so the division by zero is never
		// reached.
		if( repeatGap <= 0 || beginDate == null ) return result;

		daysBetween = beginDate.daysBetween(today);
		if( log.isDebugEnabled() ) log.debug( "days between " + beginAt + " and " + today.getYYYYMMDD() + " are " + daysBetween );

		return (daysBetween % repeatGap) == 0;
	}

	/**
	 * Tests field sets 0 to 8 in order and returns each set that holds a field of the given type,
	 * at most once per set. Set 1 is skipped unless the project is three-tier, and task-level sets
	 * are skipped when disabled. A set is added on its first non-aggregated UDA, then its first
	 * enabled SDA, then its first BIA of that type.
	 */
	@Override
	public List<Integer> getVisibleUdaSetWithFieldType(Project project, int fieldType) {
		List udaSetList = new ArrayList();

		for( int taskUdaSet = 0; taskUdaSet <= 8; taskUdaSet++ ) {
			if( taskUdaSet == 1 && ! project.getProjBase().isThreeTier() ) continue;

			if( ProjUda.isUdaSetOfTaskLevel(taskUdaSet) && project.getProjBase().isUdaSetEnabled(taskUdaSet) == false ) continue;

			// For type 4 every remaining set except 5 is added without looking at its fields. Set
			// 5 falls through to the normal scans.
			if( fieldType == 4 && taskUdaSet != 5 ) {
				udaSetList.add(taskUdaSet);
				continue;
			}

			List taskUdaList = project.getProjUda().getTaskUdaOrder(taskUdaSet);
			for( UdaDef ud : (List<UdaDef>)taskUdaList ) {
				if( ud.isAggregated() ) continue;
				if( ud.getUdaType() == fieldType ) {
					udaSetList.add(taskUdaSet);
					break;
				}
			}
			// Once a set has been added, its SDA and BIA lists are not scanned.
			if( udaSetList.contains(taskUdaSet) ) continue;

			List taskSdaList = project.getProjSda().getSdaOrder(taskUdaSet);
			for( SdaDef sd : (List<SdaDef>)taskSdaList ) {
				if( sd.isEnabled() == false ) continue;
				if( sd.getSdaType() == fieldType ) {
					udaSetList.add(taskUdaSet);
					break;
				}
			}
			if( udaSetList.contains(taskUdaSet) ) continue;

			List taskBiaList = project.getProjBia().getBiaOrder(taskUdaSet);
			for( BiaDef bia : (List<BiaDef>)taskBiaList ) {
				// For type 3, BIAs filtered out for task notification never qualify a set.
				if (fieldType == 3 && AppUtil.isTaskNotificationFilteredOutBia(bia.getBiaRefNo())) continue;
				if( bia.getBiaType() == fieldType ) {
					udaSetList.add(taskUdaSet);
					break;
				}
			}
		}

		return udaSetList;
	}

	/**
	 * Builds one info map per rule listed in the project's email-notify keys, in the order the
	 * rules come back. Null rules and empty maps are dropped, and disabled rules too when
	 * onlyEnabledRule is set. With onlyWorkflowRelated, a map is kept only if the rule's
	 * conditions give bit 2 or bit 4.
	 */
	@Override
	public List<Map<String, Object>> getProjectsRuleInfo(Project project, Company company, boolean onlyEnabledRule, boolean onlyWorkflowRelated, CtuResourceBundle rb) throws ServerException {
		ProjectBase proj = project.getProjBase();

		List rulesKeyList = project.getProjBase().getEmailNotifyRuleKeys();
		List rules = getEmailNotifyRules( rulesKeyList );
		List rulesInfoList = new ArrayList();

		for( Rule rule : (List<Rule>)rules) {
			if (rule == null) continue;
			if( onlyEnabledRule && !(rule.isEnabled()) ) continue;

			Map map = getRuleInfo(project, company, rule, rb);
			if( map.isEmpty() ) continue;
			if( onlyWorkflowRelated ) {
				List conditions = (List)map.get( "conditions" );
				// No trigger mail is passed, so only the map's conditions list can make the rule
				// count as related.
				int relatedWorkflow = isRuleRelatedWithWorkflow( proj, rule, null, conditions );
				if( ( relatedWorkflow & 2 ) > 0 || ( relatedWorkflow & 4 ) > 0 ) {
					rulesInfoList.add( map );
				}
			}
			else {
				rulesInfoList.add(map);
			}
		}

		return rulesInfoList;
	}

	/**
	 * Scans every rule and keeps the info of the last one whose key matches. An empty map comes
	 * back when none matches.
	 */
	@Override
	public HashMap getSingleRuleInfo(int ruleObjKey, Project project, Company company, User user ) throws ServerException {
		List rulesKeyList = project.getProjBase().getEmailNotifyRuleKeys();
		List rules = getEmailNotifyRules( rulesKeyList );

		HashMap resultRuleMap = new HashMap();

		for( int i = 0 ; i < rules.size() ; i++ ) {
			Rule rule = (Rule)rules.get(i);
			if( rule == null ) continue;
			if( rule.getRuleObjKey() == ruleObjKey ) {
				HashMap map = getRuleInfo(project, company, rule, user.getResourceBundle());
				resultRuleMap = map;
			}
		}

		return resultRuleMap;
	}

	/**
	 * Returns 0 for an archived rule. Otherwise it returns the first non-zero field result,
	 * checking the mail's UID fields, then its boss fields, then each condition. A condition with
	 * caseOn 107 whose own field gives 0 returns 4, and 0 means nothing matched.
	 */
	private int isRuleRelatedWithWorkflow( ProjectBase proj, Rule rule, TriggerMail triggerMail, List conditions ) {
		int nResult = 0;

		if( rule.isArchived() ) return 0;

		if( triggerMail != null ) {
			String uidFieldString = triggerMail.getUidSpecifiedInUda();
			String bossFieldString = triggerMail.getFuncMgrOfUidSpecifiedInUda();

			int udaSet = -1;
			int refNo = -1;

			// Fields are "set-ref" pairs joined by commas, e.g. "1-2005" gives set 1 and ref 2005,
			// so the result is 2 and it is returned at once.
			List uidFields = CtuUtil.makeTokens(uidFieldString,",");

			for(String uidFieldElementString: (List<String>)uidFields) {
				List uidFieldElement = CtuUtil.makeTokens(uidFieldElementString,"-");
				// Tokens with fewer than two parts are skipped. A non-numeric part makes
				// Integer.parseInt throw NumberFormatException.
				if (uidFieldElement.size() < 2) {
					continue;
				}

				udaSet = Integer.parseInt((String)uidFieldElement.get(0));
				refNo = Integer.parseInt((String)uidFieldElement.get(1));
				int relatedResult = isFieldsRelatedWithWorkflow( udaSet, refNo );
				if( ( relatedResult & 2 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
				else if( ( relatedResult & 4 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
			}

			List bossFields = CtuUtil.makeTokens(bossFieldString,",");

			for(String bossFieldElementString: (List<String>)bossFields) {
				List bossFieldElement = CtuUtil.makeTokens(bossFieldElementString,"-");
				if (bossFieldElement.size() < 2) {
					continue;
				}

				udaSet = Integer.parseInt((String)bossFieldElement.get(0));
				refNo = Integer.parseInt((String)bossFieldElement.get(1));
				int relatedResult = isFieldsRelatedWithWorkflow( udaSet, refNo );
				if( ( relatedResult & 2 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
				else if( ( relatedResult & 4 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
			}
		}

		if( conditions != null ) {
			for( int k = 0 ; k < conditions.size() ; k++ ) {
				Condition cond = (Condition)conditions.get(k);
				int udaSet = cond.getUdaSet();
				int refNo = cond.getUdaRefNo();
				int caseOn = cond.getCaseOn();
				int relatedResult = isFieldsRelatedWithWorkflow( udaSet, refNo );
				if( ( relatedResult & 2 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
				else if( ( relatedResult & 4 ) > 0 ) {
					nResult = relatedResult;
					return nResult;
				}
				else if( caseOn == 107 ) {
					nResult |= 4;
					return nResult;
				}

			}
		}

		return nResult;
	}

	/**
	 * Gives 2 for set 1 with ref 2005. A task-level set with ref 1007 or 1010 gives 6 (bits 2 and
	 * 4). Any other pair gives 0.
	 */
	private int isFieldsRelatedWithWorkflow( int udaSet, int refNo ) {
		int result = 0;
		if( udaSet == 1 ) {
			if( refNo == 2005 ) {
				result |= 2;
			}
		}
		if( ProjUda.isUdaSetOfTaskLevel(udaSet) ) {
			if( refNo == 1007 ||
					refNo == 1010  ) {
				result |= 2;
				result |= 4;
			}
		}
		return result;
	}

	/**
	 * Returns at once when task flow is enabled for the set and also project-wide. Otherwise it
	 * gathers rule keys: for udaSet -1 every rule is tested for bit 2, and for a specific set only
	 * rules of that set are tested for bit 4. The keys are joined as "12,15," and passed to
	 * deleteRule in one call.
	 */
	@Override
	public void removeTriggersByWorkflow(int udaSet, Project project, Company company,User user, boolean includeMail, boolean includeCondition) throws ServerException {
		if( project.getProjBase().isTaskFlowEnabled(udaSet) &&
				project.getProjBase().isTaskFlowEnabled() ) {
			return;
		}

		List ruleInfos = getProjectsRuleInfo( project, company, false, false, user.getResourceBundle() );
		Rule rule = null;
		StringBuilder disableTriggerKeys = new StringBuilder();
		for( Map ruleInfo : (List<Map>)ruleInfos ) {
			rule = (Rule) ruleInfo.get("rule");
			List conditions = null;
			// With includeCondition false the conditions stay null. No trigger mail is passed
			// either, so every rule classifies as 0 and no key is collected.
			if(includeCondition==true) {
				conditions = (List) ruleInfo.get( "conditions" );
			}
			if( udaSet != -1 && rule.isForUdaSet(udaSet) != true ) continue;
			int result = isRuleRelatedWithWorkflow( project.getProjBase(), rule, null, conditions );
			if( udaSet == -1 ) {
				if( ( result & 2 ) > 0 ) {
					disableTriggerKeys.append( Integer.toString( rule.getRuleObjKey() ) );
					disableTriggerKeys.append( "," );
				}
			}
			else {
				if( ( result & 4 ) > 0 ) {
					disableTriggerKeys.append( Integer.toString( rule.getRuleObjKey() ) );
					disableTriggerKeys.append( "," );
				}
			}
		}
		// A ValidationException from deleteRule is caught here, so the method returns normally.
		try {
			deleteRule( project.getProjBase(), company, disableTriggerKeys.toString() );
		}
		catch( ValidationException e ) {
		}
	}


	/**
	 * Collects every rule whose field set is udaSet, with no workflow check, and passes their keys
	 * in one comma-terminated string to deleteRule.
	 */
	@Override
	public void removeTriggersByUdaSet(int udaSet, Project project, Company company, User user, boolean includeMail, boolean includeCondition) throws ServerException {
		List ruleInfos = getProjectsRuleInfo( project, company, false, false, user.getResourceBundle() );
		Rule rule = null;
		StringBuilder disableTriggerKeys = new StringBuilder();
		for( Map ruleInfo : (List<Map>)ruleInfos ) {
			rule = (Rule) ruleInfo.get("rule");
			boolean result = rule.isForUdaSet( udaSet );
			if( result == true ) {
				disableTriggerKeys.append( Integer.toString( rule.getRuleObjKey() ) );
				disableTriggerKeys.append( "," );
			}
		}
		try {
			deleteRule( project.getProjBase(), company, disableTriggerKeys.toString() );
		}
		catch( ValidationException e ) {
		}
	}


	/**
	 * Runs in one transaction with retry. The info is fetched with a null bundle. With both
	 * include flags false it deletes rules by their workflow bits and udaRef. Otherwise, for each
	 * rule, the condition mode and then the mail mode decide what to delete.
	 */
	@Transactional
	@TransRetry
	@Override
	public void removeTriggersByXXdaDef(int udaRef, int udaSet, Project project,Company company, boolean includeMail, boolean includeCondition, boolean isUDA) throws ServerException, ValidationException {

		List rules = getProjectsRuleInfo( project, company, false, false, null );
		String disableTriggerKeys = "";

		if(includeMail==false && includeCondition==false) {
			List conditions = null;
			Rule rule = null;
			int result = 0;
			for(int i = 0;i<rules.size();i++) {
				conditions = (List)((Map)rules.get(i)).get("conditions");
				rule = (Rule)((Map)rules.get(i)).get("rule");
				if(udaSet != -1	&& rule.isForUdaSet(udaSet) != true) continue;
				result = isRuleRelatedWithWorkflow(project.getProjBase(), rule, null , conditions );


				// A rule is deleted when TOPIC_SET has the workflow bit and the topic task owner
				// ref, or when a task-level set has the workflow bit and the task owner ref. It is
				// also deleted when a task-level set has the boss bit and the checker ref.
				if((udaSet == ProjUda.TOPIC_SET && ((result & Trigger.RELATE_WITH_WORKFLOW )) > 0 && udaRef == Topic.UDA_TOPIC_TASK_OWNER)
					||(ProjUda.isUdaSetOfTaskLevel(udaSet) && ((result & Trigger.RELATE_WITH_WORKFLOW )) > 0 &&udaRef == Task.UDA_TASK_OWNER)
					||(ProjUda.isUdaSetOfTaskLevel(udaSet) && ((result & Trigger.RELATE_WITH_BOSS )) > 0 &&udaRef == Task.UDA_TASK_CHECKER)
					){
					deleteRule( project.getProjBase(), company, rule.getRuleObjKey()+ "");
				}
			}
		}
		else{
			for(int i = 0;i<rules.size();i++
								) {
				Map rule = (Map) rules.get(i);
				boolean isConditionContainsUda = false;
				boolean isConditionContainsXxda = false;
				boolean isMailContainsUda = false;

				// isConditionContainsXxda is set by any condition on this exact set and ref.
				// isConditionContainsUda also needs one of the four CASE_UDA_CHG case values.
				if (includeCondition == true) {
					List conditions = (List) rule.get("conditions");
					List condsUdaRefNoList = new ArrayList<>();
					for (int j = 0; j < conditions.size(); j++) {
						Condition uidCondition = (Condition) conditions.get(j);
						condsUdaRefNoList.add(uidCondition.getUdaRefNo());
						if (uidCondition.getUdaRefNo() == udaRef && uidCondition.getUdaSet() == udaSet) {
							isConditionContainsXxda = true;
						}
						if ((uidCondition.getCaseOn() == Trigger.CASE_UDA_CHG_C || uidCondition.getCaseOn() == Trigger.CASE_UDA_CHG_V ||
								uidCondition.getCaseOn() == Trigger.CASE_UDA_CHG_M  || uidCondition.getCaseOn() == Trigger.CASE_UDA_CHG_I )
								&& uidCondition.getUdaRefNo() == udaRef && uidCondition.getUdaSet() == udaSet) {
							isConditionContainsUda = true;
						}
					}
					// The list has one entry per condition, so the rule (and first its mail, with
					// includeMail) is deleted only when a matching change condition is its sole
					// condition.
					if (isConditionContainsUda == true && condsUdaRefNoList.size() <= 1) {
						if (includeMail == true) {
							deleteTriggerMail(project.getProjBase().getProjObjKey(), company.getCompanyKey(),
									(Integer) rule.get("ruleObjKey"));
						}
						deleteRule(project.getProjBase(), company, (Integer) rule.get("ruleObjKey") + "");
					}
				}

				// Reloads the mail and scans its UID fields for this set and ref. On the first
				// match the loop breaks. A rule with more than one condition, or none on this
				// field, loses only its mail; otherwise the mail and the rule are both deleted.
				if (includeMail == true) {
					TriggerMail triggerMail = TriggerDao.loadTriggerMail(company.getCompanyKey(), project.getProjBase().getProjObjKey(), (int)rule.get("ruleObjKey"));
					String uidFieldString = triggerMail.getUidSpecifiedInUda();
					List uidFields = CtuUtil.makeTokens(uidFieldString, ",");
					for (String uidFieldElementString : (List<String>) uidFields) {
						List uidFieldElement = CtuUtil.makeTokens(uidFieldElementString, "-");
						if (uidFieldElement.size() < 2) {
							continue;
						} else {
							int tempUdaSet = Integer.parseInt((String) uidFieldElement.get(0));
							int tempUdaRef = Integer.parseInt((String) uidFieldElement.get(1));
							if (tempUdaSet == udaSet && tempUdaRef == udaRef) {
								isMailContainsUda = true;
							}
							if (isMailContainsUda == true) {
								isMailContainsUda = false;
								// isConditionContainsXxda is computed only when includeCondition
								// is true; otherwise it is false and only the mail is deleted.
								if (((List) rule.get("conditions")).size() > 1 || isConditionContainsXxda == false) {
									deleteTriggerMail(project.getProjBase().getProjObjKey(), company.getCompanyKey(), (int)rule.get("ruleObjKey"));
								} else {
									disableTriggerKeys = rule.get("ruleObjKey") + "";
									deleteTriggerMail(project.getProjBase().getProjObjKey(), company.getCompanyKey(), (int)rule.get("ruleObjKey"));
									deleteRule(project.getProjBase(), company, disableTriggerKeys);
								}
								break;
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Returns "" when considerAboutWorkflow is set and the notifier rejects the receiver.
	 * Otherwise it joins the topic or task label, the field's name or bundle text, and an optional
	 * boss suffix, followed by a comma.
	 */
	private String getReceiverLabel(Project project, CtuResourceBundle rb, int udaSet, int refNo, boolean isBoss, boolean considerAboutWorkflow) {
		StringBuilder resultLabel = new StringBuilder();
		boolean bIsUserID = true;

		if( considerAboutWorkflow ) {
			if( this.notifierIF.isEnabledReceiverWithWorkflow( project.getProjBase(), udaSet, refNo ) == false ) {
				resultLabel = new StringBuilder();
				return resultLabel.toString();
			}
		}
		String topicLabel = project.getProjBase().getTopicLabel();
		// An empty project label falls back to the bundle. Task set 0 uses the key for level 1,
		// and other sets use "wm.label.task_level_" plus the set number.
		if(topicLabel.length() == 0) {
			topicLabel = rb.getString("wm.label.topic_label");
		}

		String taskLabel = project.getProjBase().getTaskLabel( udaSet );
		if(taskLabel.length() == 0) {
			if(udaSet == 0) {
				taskLabel = rb.getString("wm.label.task_level_1");
			}
			else {
				taskLabel = rb.getString( "wm.label.task_level_" + udaSet );
			}
		}

		// Ref numbers below 1000 give type 0, 1000 to 9999 give type 1, and 10000 or more give
		// type 2. For example, 10003 is type 2.
		int fieldsType = 0;
		if(refNo >= 10000) fieldsType = 2;
		else if(refNo >= 1000) fieldsType = 1;

		// For set 1 a type-2 ref matches no case, so bIsUserID stays true and the result is only
		// the comma, with the boss suffix if requested. An unlisted column ref yields just the
		// topic label and the comma.
		if(udaSet == 1) {
			switch(fieldsType) {
			case 0: //UDA
				UdaDef ud = project.getProjUda().getUdaDef(udaSet, refNo);
				if(ud != null && ud.getUdaType() == 4) {
					resultLabel.append(topicLabel);
					resultLabel.append(ud.getUdaName());
				}
				else {
					bIsUserID = false;
				}
				break;
			case 1: //칼럼
				resultLabel.append(topicLabel);
				switch(refNo) {
				case 2002:
					resultLabel.append(rb.getString("wm.label.created_by"));
					break;
				case 2005:
					resultLabel.append(rb.getString("wm.label.task_owner"));
					break;
				}
				break;
			}
		}
		else if(ProjUda.isUdaSetOfTaskLevel(udaSet) || udaSet == 5) {
			switch(fieldsType) {
			case 0: //UDA
				UdaDef ud = project.getProjUda().getUdaDef(udaSet, refNo);
				if(ud != null && ud.getUdaType() == 4) {
					resultLabel.append(taskLabel);
					resultLabel.append(ud.getUdaName());
				}
				else {
					bIsUserID = false;
				}
				break;
			case 1: //칼럼
				resultLabel.append(taskLabel);
				switch(refNo) {
				case 1003:
					resultLabel.append(rb.getString("wm.label.created_by"));
					break;
				case 1007:
					resultLabel.append(rb.getString("wm.label.task_owner"));
					break;
				case 1010:
					resultLabel.append(rb.getString("wm.label.auth"));
					break;
				case 1012:
					resultLabel.append(rb.getString("wm.label.process.executive"));
					break;
				}
				break;

			case 2: //SDA
				// SDA definitions are indexed from zero, so 10000 is removed first: ref 10003
				// reads SDA 3.
				SdaDef sd = project.getProjSda().getSdaDef(udaSet, (refNo - 10000));
				if(sd != null && sd.getSdaType() == 4) {
					resultLabel.append(sd.getSdaName());
				}
				else {
					bIsUserID = false;
				}
				break;
			}
		}

		// Each non-empty label ends with a comma, so consecutive results join into a
		// comma-separated list.
		if( isBoss ) {
			resultLabel.append(rb.getString("wm.label.assigned.user.boss"));
		}
		resultLabel.append(",");


		// Clearing here also drops any topic or task label already appended, so a UDA or SDA that
		// is missing or not of type 4 gives "".
		if( bIsUserID == false ) {
			resultLabel = new StringBuilder();;
		}

		return resultLabel.toString();
	}

}
