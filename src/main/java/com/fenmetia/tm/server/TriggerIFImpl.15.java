package com.fenmetia.tm.server;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.dao.TriggerDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF {
	
	@Autowired
	private TriggerDaoIF TriggerDao;
	
	@Autowired
	private GenKey genKey;
	
	@Transactional
	@Override
	public void updateWsTrigger(Company company, ProjectPath pp, FormSetting fs){
		
		int ruleObjKey = fs.getInt("triggerKey", 0); 
		Rule rule = TriggerDao.loadRule(ruleObjKey);
		String ruleName = fs.getValue("rule_name", "");
		int udaSet = fs.getInt("uda_set", 0);
		String applyForFlag = this.getApplyForFlag(udaSet);
		
		//re-used fields from the Rule object in current object
		//because it's a Web service trigger type, most fields in the Rule object will not be used
		TriggerDao.updateTriggerRule(ruleObjKey, rule.getProjObjKey(),
				ruleName, applyForFlag, rule.getToEmailFlag(), rule.getToAlertFlag(),
				rule.getToMoveToFlag(), rule.getToSetValueFlag(), rule.getToArchiveFlag(), rule.getToDoRemoteCallFlag(),
				rule.getServiceObjKey(), rule.getAlertObjKey(), rule.getMovetoObjKey(),udaSet, rule.getUdaRefNo(), 
				rule.getUdaValue(), rule.getIsEnabledFlag());
		
		//be careful about that, conditions carry with uda value for part of trigger type
		TriggerDao.deleteCondition(ruleObjKey);
		List conditions=this.getConditionsFromFormSetting(fs);
		int triggerKey=0,caseOn=0,operator=0,udaRefNo=0;
		String threshold="",tolerance="",isFloatingConditionFlag="",logicalOperator="";
		if(conditions.size()==0){//default for store the case on value
			caseOn=fs.getInt("case_on", 0);
			Condition c = new Condition(0,0, caseOn,udaSet,udaRefNo, 7,"*","*","N","A");
			conditions.add(c);
		}
		for(Object obj:conditions){
			Condition c = (Condition)obj;
			triggerKey=genKey.genKey("trigger_key");
			caseOn=c.getCaseOn();
			udaSet=c.getUdaSet();
			udaRefNo=c.getUdaRefNo();
			operator=c.getOperator();
			threshold=c.getThreshold();
			tolerance=c.getTolerance();
			isFloatingConditionFlag=c.getIsFloatingConditionFlag();
			logicalOperator=c.getLogicalOperator();
			TriggerDao.createTriggerCondition(triggerKey, ruleObjKey,caseOn,udaSet,udaRefNo,operator,threshold,tolerance,
					isFloatingConditionFlag,logicalOperator);
		}
		
		//rule parameters
		int companyKey = company.getCompanyKey();
		TriggerDao.deleteRuleParameter(companyKey, ruleObjKey);
		List parameters=this.getRuleParameterFromFormSetting(fs);
		triggerKey=0; int seqNo=0,valueColumn=0; String value=""; 
		for(Object obj: parameters)
		{
			RuleParameter parameter=(RuleParameter) obj;
			triggerKey=genKey.genKey("trigger_key");
			seqNo=parameter.getSeqNO();
			valueColumn=parameter.getValueColumn();
			value=parameter.getValue();
			TriggerDao.createRuleParameter(companyKey,ruleObjKey,triggerKey,seqNo,valueColumn,value);
		}
	}
    
	@Override
	@Transactional
    public void createWsTrigger(Company company, ProjectPath pp, FormSetting fs){
		int ruleObjKey=genKey.genKey("trigger_key");
		String ruleName=fs.getValue("rule_name", "");
		int serviceObjKey=fs.getInt("selectedServiceKey", 0);
		int udaSet=fs.getInt("uda_set", 0);
		String applyForFlag = this.getApplyForFlag(udaSet);
		int udaRefNo=0;
		
		//save Web service trigger
		TriggerDao.createTriggerRule(ruleObjKey, pp.getRootObjKey(), 
				ruleName, applyForFlag, "N", "N", "N", "N", "N", "Y", serviceObjKey, 0, 0,
				udaSet, udaRefNo, "", "N");
				
		//conditions
		List conditions=this.getConditionsFromFormSetting(fs);
		int triggerKey=0,caseOn=0,operator=0;
		String threshold="",tolerance="",isFloatingConditionFlag="",logicalOperator="";
		if(conditions.size()==0){//default for store the case on value
			caseOn=fs.getInt("case_on", 0);
			Condition c = new Condition(0,0, caseOn,udaSet,udaRefNo, 7,"*","*","N","A");
			conditions.add(c);
		}
		for(Object obj:conditions){
			Condition c = (Condition)obj;
			triggerKey=genKey.genKey("trigger_key");
			caseOn=c.getCaseOn();
			udaSet=c.getUdaSet();
			udaRefNo=c.getUdaRefNo();
			operator=c.getOperator();
			threshold=c.getThreshold();
			tolerance=c.getTolerance();
			isFloatingConditionFlag=c.getIsFloatingConditionFlag();
			logicalOperator=c.getLogicalOperator();
			TriggerDao.createTriggerCondition(triggerKey, ruleObjKey,caseOn,udaSet,udaRefNo,operator,threshold,tolerance,
					isFloatingConditionFlag,logicalOperator);
		}
		
		//parameters
		List parameters=this.getRuleParameterFromFormSetting(fs);
		int companyKey = company.getCompanyKey();
		triggerKey=0; int seqNo=0,valueColumn=0; String value=""; 
		for(Object obj: parameters)
		{
			RuleParameter parameter=(RuleParameter) obj;
			triggerKey=genKey.genKey("trigger_key");
			seqNo=parameter.getSeqNO();
			valueColumn=parameter.getValueColumn();
			value=parameter.getValue();
			TriggerDao.createRuleParameter(companyKey,ruleObjKey,triggerKey,seqNo,valueColumn,value);
		}	
	}
}
