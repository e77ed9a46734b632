package com.fenmetia.tm.server;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF{

	@Autowired
	private ProjectDaoIF ProjectDao;
	
	@Autowired
	private WorkSheetDaoIF workSheetDaoIF;
	
	@Autowired
	private TriggerDaoIF TriggerDao;
	
	@Autowired
	private GenKey genKey;
	
	/**
	 * Copies every trigger rule of fromProjKey into toProjKey under fresh keys. It returns only
	 * the new keys of rules that do not call a remote service.
	 */
	@Transactional
	public List<Integer> cloneTriggers(int companyKey, int fromProjKey, int toProjKey)
	{
		try
		{
			List<Integer> newRulesKey = new ArrayList<Integer>();
			
			List<Rule> rules = TriggerDao.loadTriggerRules(fromProjKey);
			for (Rule rule : rules)
			{
				int oldRuleObjKey = rule.getRuleObjKey();
				// The new key is generated before the rule is created so its conditions,
				// notification and mail can point at it. The old key is still needed to load the
				// source rule's children.
				int newRuleObjKey = genKey.genKey("trigger_key");
				TriggerDao.createTriggerRule(
										newRuleObjKey, toProjKey, rule.getRuleName(), rule.getApplyForFlag() 
										,rule.getToEmailFlag()
										,rule.getToAlertFlag()
										,rule.getToMoveToFlag()
										,rule.getToSetValueFlag()
										,rule.getToArchiveFlag()
										,rule.getToDoRemoteCallFlag()
								
										,rule.getServiceObjKey()
										,rule.getAlertObjKey()
										,rule.getMovetoObjKey()
										,rule.getUdaSet()
										,rule.getUdaRefNo()
										,rule.getUdaValue()
								
										,rule.getIsEnabledFlag());
				if (!rule.isToCallRemoteService())
				{
					TaskNotification TN = TriggerDao.loadTaskNotification(companyKey, fromProjKey, oldRuleObjKey);
					List<Integer> additionalCondsKey = new ArrayList<Integer>();
					int originalCondKey = TN.getMainCondKey();
					
					// Fills additionalCondsKey with the new keys of the non-main conditions and
					// returns the new main key. The notification clone needs both.
					int mainCondKey = cloneConditions(oldRuleObjKey ,newRuleObjKey, toProjKey, originalCondKey, additionalCondsKey);
					
					cloneTaskNotification(companyKey, toProjKey, TN, newRuleObjKey, mainCondKey, additionalCondsKey);
					cloneTriggerMail(companyKey, fromProjKey, toProjKey, oldRuleObjKey, newRuleObjKey);
					// only rules that do not call a remote service are reported back
					newRulesKey.add(newRuleObjKey);
				}
				else
				{
					// The main key and conds are never read afterwards. This call only copies the
					// conditions onto the new rule.
					int mainCond =-1;
					List<Integer> conds = new ArrayList<Integer>();
					cloneConditions(oldRuleObjKey, newRuleObjKey, toProjKey, mainCond, conds);
					cloneParameters(companyKey, oldRuleObjKey, newRuleObjKey);
				}
			}
			return newRulesKey;
		}
		catch (Throwable undeclared)
		{
			throw rethrow$(undeclared);
		}
	}
	
	@Transactional
	private int cloneConditions(int oldRuleObjKey,int newRuleObjKey,int toProj,int originalMainConditionKey,List<Integer>additionalCondsKey)
	{
		List<Condition> conditions = TriggerDao.loadTriggerConditions(oldRuleObjKey);
		int newMainConditionKey=0;
		
		for (Condition cond : conditions)
		{
			int newConditionObjKey = genKey.genKey("trigger_key");
			// The main condition is matched by its source key. If none matches, the returned main
			// key stays 0.
			if (cond.getCondObjKey() == originalMainConditionKey)
				newMainConditionKey = newConditionObjKey;
			else
				additionalCondsKey.add(newConditionObjKey);
			
			TriggerDao.createTriggerCondition(newConditionObjKey, newRuleObjKey,
					cond.getCaseOn(), cond.getUdaSet(),cond.getUdaRefNo()
					, cond.getOperator(), cond.getThreshold(), cond.getTolerance(), cond.getIsFloatingConditionFlag(), cond.getLogicalOperator());
		}
		
		return newMainConditionKey;
	}
	
	@Transactional
	private void cloneParameters(int companyKey, int fromRuleObjKey, int toRuleObjKey){
		List<RuleParameter> lstParameters = TriggerDao.loadRuleParameters(companyKey, fromRuleObjKey);
		for (RuleParameter parameter : lstParameters){
			int parameterKey = genKey.genKey("trigger_key");
			TriggerDao.createRuleParameter(companyKey, toRuleObjKey, parameterKey,
					parameter.getSeqNO(),parameter.getValueColumn(),
					parameter.getValue());
		}
	}
	
	@Transactional
	private void cloneTaskNotification(int companyKey, int to
							, TaskNotification oldTN
							, int newRuleObjKey
							, int newMainConditionKey
							, List<Integer> additionalCondsKey)
	{
		int taskNotificationObjKey = genKey.genKey("task_notification_key");
		// Builds the keys as a comma list with a trailing comma, for example keys 7 and 9 give
		// "7,9,". An empty list gives "".
		StringBuilder strAdditionalCondsKey = new StringBuilder();
		for (int cKey : additionalCondsKey)
		{
			strAdditionalCondsKey.append(cKey);
			strAdditionalCondsKey.append(",");
		}
		TriggerDao.createTaskNotification(taskNotificationObjKey, newRuleObjKey, companyKey
				,to, newMainConditionKey, strAdditionalCondsKey.toString(), oldTN.getNotifyTypeFlag()
				, oldTN.getSendAsOutlookEventFlag());
	}
	
	@Transactional
	private void cloneTriggerMail(int companyKey, int from, int to, int oldRuleObjKey,int newRuleObjKey)
	{
		int newTriggerMailKey = genKey.genKey("tm_mail_key");
		// The mail is looked up in the source project with the old rule key, then stored under the
		// target project and the new rule.
		TriggerMail mail = TriggerDao.loadTriggerMail(companyKey, from, oldRuleObjKey);
		TriggerDao.createTriggerMail(
						newTriggerMailKey, newRuleObjKey, companyKey
						, to, mail.getRepeatGap(), mail.getMailTo(), mail.getSubTeams()
						, mail.getRcptList(), mail.getUserGroupList(), mail.getContactList()
						, mail.getUidSpecifiedInUda(), mail.getFuncMgrOfUidSpecifiedInUda()
						, mail.getSubject(), mail.getBody());
	}

	@Transactional
	public void archiveTrigger(int ruleObjKey)
	{
		TriggerDao.deleteRule(ruleObjKey);
	}
	
	@Transactional
	public void enableProjTrigger(int compKey, int projObjKey)
	{
		ProjectDao.enableTrigger(compKey, projObjKey);
	}

	@Transactional
	public void enableWorkSheetTrigger(int compKey, int workSheetObjKey) {
		workSheetDaoIF.enableTrigger(compKey, workSheetObjKey);
	}

	@Transactional
	public void disableTrigger(int ruleObjKey)
	{
		TriggerDao.disableRule(ruleObjKey);
	}
}
