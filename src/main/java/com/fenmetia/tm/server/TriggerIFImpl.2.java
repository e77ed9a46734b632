package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.GenericRemoteClient;
import com.fenmetia.framework.common.RemoteClientFactory;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Condition;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.RuleParameter;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskNotification;
import com.fenmetia.tm.data.TaskNotificationRecord;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.Trigger;
import com.fenmetia.tm.data.TriggerMail;
import com.fenmetia.tm.data.UdaEnabled;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.server.trigger.CoordinationHelper;
import com.fenmetia.tm.server.trigger.Coordinator;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class TriggerIFImpl implements TriggerIF {
	
    private static final Logger log = LoggerFactory.getLogger(TriggerIFImpl.class);
	@Autowired
	private DataSource tmDB;
	@Autowired
	private TaskDaoIF  TaskDao;
	@Autowired
	private Coordinator  _coordinator;
	@Autowired
	private NotifierIF notifierIF;
	@Autowired
	private ObjIF objIF = null;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private TopicIF topicIF;
	
	private void sendEmailNotificationByDueDay(Trigger _tr, UdaEnabled _obj, Company _company,
			Project _proj, CtuDate _today) throws ServerException{
		// With no date given, "today" is taken in the company's time zone.
		if(_today == null){
			_today = new CtuDate();
			_today.setToToday(_company.getTimeZone());
		}
		
		ProjectBase _projBase = _proj.getProjBase();
		int objType = TMServerUtil.computeObjType(_obj);
		
		if(objType == -1)
			return;
		
		// Nothing is sent when there is no project base or the project is closed or terminated.
		if(!(_projBase == null || _projBase.isClosedOrTerminated()) ){
			Rule rule = _tr.getRule();
			// The rule must be enabled, unarchived, set to email and registered as a project email
			// notification rule.
			if(!(!rule.isEnabled() || rule.isArchived() || !rule.isToEmail() || 
					!CoordinationHelper.isProjEmailNotifcationRule(_proj, rule.getRuleObjKey()))){
				int objKey = 0;
				boolean isArchived = false;
				switch(objType){
				
				case 1:
					objKey = _proj.getProjObjKey();
					break;
				case 2:
					objKey = ((TopicBase)_obj).getTopicObjKey();
					isArchived = ((TopicBase)_obj).isArchived();
					break;
				case 3:
					objKey = ((TaskBase)_obj).getTaskObjKey();
					isArchived = ((TaskBase)_obj).isArchived();
					break;
				case 6:
					objKey = ((Doc)_obj).getDocObjKey();
					isArchived = ((Doc)_obj).isArchived();
					break;
				}
				// Archived topics, tasks and docs never get due-day emails.
				if(isArchived)
					return;
				
				//load taskNotification for proj email notificational rule - triggerMail
				TaskNotification tNotify = loadTaskNotification(_company.getCompanyKey(), 
						rule.getProjObjKey(), rule.getRuleObjKey());
				TriggerMail tMail = loadTriggerMail(_company.getCompanyKey(), 
						rule.getProjObjKey(), rule.getRuleObjKey());
				
				//operating record for the triggerMail
				if(tNotify != null && tNotify.byDueDay() && tMail != null)
				{
					int noticedAt = _today.getYYYYMMDD();
					TaskNotificationRecord tNotifyRecord = getTaskNotificationRecord
							(_company, rule, noticedAt);
					// The record is keyed by rule and today's YYYYMMDD, so each object gets at
					// most one email per rule per day.
					if (tNotifyRecord.containsObjKey(objKey)) {
	 					return;
					}
					
					//check the main condition for the tNotify
					Condition mainCondition = loadCondition(_company.getCompanyKey(), rule.getRuleObjKey(),
							tNotify.getMainCondKey());
					
					//ignore the tNotify when the condition's uda set is not enabled in the project
					if(!_proj.getProjBase().isUdaSetEnabled(mainCondition.getUdaSet()))
						return;
					// Only these case codes lead to an email; any other code does nothing.
					switch(mainCondition.getCaseOn()){
					case 104:
					case 105:
					case 109:
					case 110:
					case 111:
					case 112:
					case 114:
					case 120:
					case 200:
					case 300:
					{
						// to account of single condition or multiple conditional notification rule same time.
						Set additionalCondObjKeySet = new HashSet();
						if(tNotify.getAdditionalCondKeys()!=null) {
	    					// parse the additional condition array
	    					additionalCondObjKeySet.addAll(CtuUtil.makeTokens(tNotify.getAdditionalCondKeys().trim(), ","));
	    				}

						// Only ref numbers 0 to 19 of cases 105 and 110 are checked against an SDA
						// definition. If that definition is missing or disabled, nothing is sent.
						if((mainCondition.getCaseOn() == 105 ||
						   mainCondition.getCaseOn() == 110) && 
						   mainCondition.getUdaRefNo() >= 0 && mainCondition.getUdaRefNo() <= 19) {
							SdaDef sdaDef = _proj.getProjSda().getSdaDef(mainCondition.getUdaSet(), mainCondition.getUdaRefNo());
							if(sdaDef == null || sdaDef.isEnabled() == false) {
								return;
							}
						}
						//a required main condition must match unless it's a repeated trigger mail
	    				if(mainCondition.isMust() == true && !tMail.isRepeatedTriggerMail()) {
	    					if(CoordinationHelper.matchCondition(_company.getCompanyKey(), _obj, null, mainCondition, _proj, _today) == false) {
	    							return;
	    					}
	    				}
	    				
	    				/*
	    				 * check the required additional ("and") conditions; all of them must be
	    				 * satisfied to receive an email.
	    				 */
	    				boolean matchesAdditionalCond = true;
	    				boolean needsToCheckAdditionalCond = !additionalCondObjKeySet.isEmpty();
	    				if(needsToCheckAdditionalCond == true){
	    					Iterator _iter = _tr.getCondition().iterator();
		    				while(_iter.hasNext()){
		    					Condition cond = (Condition)_iter.next();
		    					//check AND conditions
		    					if(additionalCondObjKeySet.contains("" + cond.getCondObjKey()) && cond.isMust()){
		    						matchesAdditionalCond &= CoordinationHelper.matchCondition(_company.getCompanyKey(), _obj, null, cond, _proj, _today);
		    					}
		    				}
	    				}
	    				if(!matchesAdditionalCond){
	    					return;
	    				}
	    				
	    				/*
	    				 * Compute the date the email is due on; emails are only sent on that date
	    				 * (or on repeat days after it).
	    				 */
	    				CtuDate emailDate = new CtuDate();
	    				int intXdaDateValue = 0;
	    				int udaRefNo = mainCondition.getUdaRefNo();
	    				// Parse failures are swallowed and leave the value at 0, which makes the
	    				// check below return. Case 114 reads a value only for tasks, so other
	    				// object types also stay at 0.
	    				try {
			    			// for BIA use
			    			if(mainCondition.getCaseOn() == 114) {
			    				if (objType == 3) {
									intXdaDateValue = Integer.parseInt(
											((TaskBase)_obj).getBiaValue(udaRefNo));
								}
			    			}
			    			// for SDA use
			    			else if(mainCondition.getCaseOn() == 105 || 
			    					mainCondition.getCaseOn() == 110)
								intXdaDateValue = 
										Integer.parseInt(_obj.getSdaValue(udaRefNo));
			    			else
			    				intXdaDateValue = 
			    					Integer.parseInt(_obj.getUdaValue(udaRefNo));
	    				}
	    				catch (Exception e) {
						}
	    				//the date of the value is already 0,donot need to compare whether the date is equal to today;
	    				if(intXdaDateValue <= 0)
	    					return;
	    				try{
	    					emailDate.setDate(intXdaDateValue);
	    					if(mainCondition.isFloatingCondition()){
	    						// For a floating condition the email goes out threshold days
	    						// before the stored date, so a threshold of 3 moves it 3 days
	    						// earlier. A threshold that is not numeric throws here and ends
	    						// the method through the catch below.
	    						emailDate.addDays(Integer.parseInt(mainCondition.getThreshold()) * -1);
	    					}
	    				}
	    				catch(NumberFormatException nfe){
	    					log.warn("emailDate.setDate failed ! " + nfe);
	    					return;
	    				}
			    		
	    				boolean canSendRepeatedTriggerMail = false;
	    				if(tMail.isRepeatedTriggerMail()){
	    					if(tMail.getRepeatGap()>0)
	    						canSendRepeatedTriggerMail = emailDate.isOlder(_today) && emailDate.daysBetween(_today)%tMail.getRepeatGap()==0;
	    				}
	    				
	    				if(emailDate.isEqual(_today) || canSendRepeatedTriggerMail){
	    					sendEmailNotificationImmediately(objType, _obj, _company,_proj, mainCondition, tMail,tNotify.isSentAsOutlookEvent());
	    					// The object key is added and stored only after the send call.
	    					// sendEmailNotificationImmediately catches its own failures, so the
	    					// key is recorded whether or not the mail went out.
	    					tNotifyRecord.addObjKey(objKey);
	    					tNotifyRecord.store(null);
	    					log.info("sendEmailNotificationByDueDay(): stored taskNotifyRecord for ruleObjKey="
	    							+ rule.getRuleObjKey() + ", objKey=" + objKey);
	    				}
					}
					default:
						break;
					}
				}
				
			}
		}
	}

	@Override
	public void passTriggers(UdaEnabled _obj, UdaEnabled _oldObj,
			int _companyKey, Project _proj)	throws ServerException {
		passTriggers(_obj, _oldObj, _companyKey, _proj, null);
	}
	
	@Override
	public void passTriggers(List<? extends UdaEnabled> _objList, List<? extends UdaEnabled> _oldObjList,
			int _companyKey, Project _proj, User _actor)	throws ServerException {
		
		// A null old list means creation. Otherwise old and new objects are paired by index, so
		// both lists must be the same length.
		if(_oldObjList != null && _oldObjList.size() != _objList.size())
			throw new ServerException("oldObjects should have the same size as objects");
		
		// Worksheets load their triggers by the worksheet key rather than the project key.
		final int rootObjKey = (_proj instanceof WorkSheet)?((WorkSheet)_proj).getWorkSheetObjKey(): _proj.getProjObjKey();
		
		List<Trigger> triggerList = loadTriggerList(_companyKey, rootObjKey);
		
		if (triggerList == null || triggerList.isEmpty())
			return;
		
		final boolean isCreate = _oldObjList == null;
		
		//do batch creation of task
		List<Trigger> batchCreateList = (List<Trigger>) triggerList.stream().filter(Trigger::isBatchCreate).collect(Collectors.toList());
		
		if(!batchCreateList.isEmpty()) {
			//exclude the batchCreate trigger from the list
			triggerList = (List<Trigger>) triggerList.stream().filter(x -> !x.isCreate() && !x.isBatchCreate()).collect(Collectors.toList());

			_coordinator.passTriggers(_objList, _oldObjList, _companyKey, _proj, _actor, batchCreateList, isCreate);
		}
		
		//do batch update
		List<Trigger> batchUpdateList = (List<Trigger>) triggerList.stream().filter(Trigger::isBatchUpdate).collect(Collectors.toList());
		
		if(!batchUpdateList.isEmpty()) {
			// Update triggers get the same treatment as create triggers: plain update triggers are
			// dropped when batch-update triggers handle the list.
			triggerList = (List<Trigger>) triggerList.stream().filter(x -> !x.isUpdate() && !x.isBatchUpdate()).collect(Collectors.toList());
			_coordinator.passTriggers(_objList, _oldObjList, _companyKey, _proj, _actor, batchUpdateList, isCreate);
		}
		
		int oldObjCounter = 0;
		for(UdaEnabled _obj: _objList) {
			// Each remaining trigger is applied per object, paired with the old object at the same
			// index, or with null on creation.
			_coordinator.passTriggers(_obj, _oldObjList != null ? _oldObjList.get(oldObjCounter) : null, _companyKey, _proj, _actor, triggerList, false);
			oldObjCounter++;
		}
	}

	@Override
	public void passTriggers(UdaEnabled _obj, UdaEnabled _oldObj,
			int _companyKey, Project _proj, User _actor)	throws ServerException {
		final int rootObjKey = (_proj instanceof WorkSheet)?((WorkSheet)_proj).getWorkSheetObjKey(): _proj.getProjObjKey();
		List TriggerList = loadTriggerList(_companyKey, rootObjKey);
		if (TriggerList==null || TriggerList.isEmpty())
			return;

		_coordinator.passTriggers(_obj, _oldObj, _companyKey, _proj, _actor, TriggerList, false);
	}
	
	@Override
	public void passIssueRelatedTriggers(UdaEnabled _obj, UdaEnabled _oldObj,
			int _companyKey, Project _proj, User _actor, boolean isRelated) throws ServerException {
		final int rootObjKey = (_proj instanceof WorkSheet)?((WorkSheet)_proj).getWorkSheetObjKey(): _proj.getProjObjKey();
		List TriggerList = loadTriggerList(_companyKey, rootObjKey);
		if (TriggerList==null || TriggerList.isEmpty())
			return;
		_coordinator.passTriggers(_obj, _oldObj, _companyKey, _proj, _actor, TriggerList, isRelated);
	}

	@Override
	public void writeBackRetrunValue(int companyKey, Project proj, TopicBase topic, List<RuleParameter> params, String returnValue)
			throws ServerException {
		boolean isSetReturnValue = false;
		RuleParameter returnParam = null;
		// The first return-type parameter with a value column other than -1 is used. If there is
		// none, nothing is written back.
		for(RuleParameter p: params){
			if(p.isReturnType()){
				if(p.getValueColumn()!=-1){
					isSetReturnValue = true;
					returnParam = p;
					break;
				}
			}
		}
		if(isSetReturnValue == true)
			topicIF.updateTopicFromWebService(companyKey, proj, topic, returnParam, returnValue);
	}
	
	@Override
	public void writeBackRetrunValue(int companyKey, Project proj, TaskBase task, List<RuleParameter> params, String returnValue) {
		boolean isSetReturnValue = false;
		RuleParameter returnParam = null;
		for(RuleParameter p: params){
			if(p.isReturnType()){
				if(p.getValueColumn()!=-1){
					isSetReturnValue = true;
					returnParam = p;
					break;
				}
			}
		}
		if(isSetReturnValue == true)
			taskIF.updateTaskFromWebService(companyKey, proj, task, returnParam, returnValue);
	}

	@Override
	public void moveTask(int task_obj_key, int parent_obj_key, int company_key) throws ServerException {
		Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

			TaskDao.moveTask(task_obj_key, parent_obj_key, 1000000);
			// The parent's cached object is evicted after the move so that readers reload its
			// children.
			objIF.removeCachedObject(company_key, parent_obj_key);
		} catch (SQLException e) {
			throw new ServerException(e);
        } finally {
    		if (conn != null) {
    			try {
    				conn.close();
    			} catch (Exception e2) {}
    		}
    	}
	}

	@Override
	public void doRemoteServiceCall(int projObjKey, int taskObjKey, 
			String remoteHost, String remoteProtocol, String remoteTCPPort, 
			String remoteURLPath, String namespaceURI, String opName, 
			String encodedParameters, String remoteClientClass) throws ServerException {

		log.debug("do remote service call");
		
		GenericRemoteClient client = RemoteClientFactory.createClient(remoteClientClass);
		client.setRemoteHost(remoteHost);
		client.setRemoteTCPPort(remoteTCPPort);
		client.setRemoteProtocol(remoteProtocol);
		client.setRemoteURLPath(remoteURLPath);
		client.setRemoteOperationNamespaceURI(namespaceURI);
		client.setRemoteOperationName(opName);

		Vector opArgs = new Vector();
		//compute parameters from encodedParameters
		try{
			// A malformed number aborts the call before invoke. Failures of invoke itself are only
			// logged.
			computeParameters(projObjKey, taskObjKey, opArgs, encodedParameters);
		}catch(NumberFormatException NFE){
			log.warn("compute parameters failed ! " + NFE);
			return;
		}
		Object[] opArgArray = opArgs.toArray();
		try{
			client.invoke(opArgArray);
		}catch(ServerException se){
			log.warn("do remote service call failed ! " + se);
		}
	}

	private void computeParameters(int projObjKey, int taskObjKey, Vector<Object> opArgs, String encodedParameters) 
	throws NumberFormatException{
		// Placeholders are replaced before tokenizing. For example, "2:${task_obj_key},1:ab" with
		// task key 42 yields the arguments Integer 42 and "ab".
		if(Pattern.matches(".*\\$\\{proj_obj_key\\}.*", encodedParameters)){
			encodedParameters = encodedParameters.replace("${proj_obj_key}", "" + projObjKey);
		}
		
		if(Pattern.matches(".*\\$\\{task_obj_key\\}.*", encodedParameters)){
			encodedParameters = encodedParameters.replace("${task_obj_key}", "" + taskObjKey);
		}
		
		List params = CtuUtil.makeTokens(encodedParameters, ",");
		//<type:value,type:value,......,> 
		//for array - 1001:1;2;3 ..add 1000 to the original type  
		for(String param: (List<String>)params){
			// Tokens without a colon are skipped. The split is at the first colon, so a string
			// value may itself contain colons.
			if(param.contains(":")){
				int _parClassType = 0;
				String _parValue = null;
				_parClassType = Integer.parseInt(param.substring(0, param.indexOf(":")));
				_parValue = param.substring(param.indexOf(":") + 1);
				opArgs.add(computeParameter(_parClassType, _parValue));
			}
		}		
	}
	
	private Object computeParameter(int parClassType, String parValue) 
	throws NumberFormatException{
		Object _obj = null;
		// Array types are 1000 plus the element type, with elements separated by ';'. For example,
		// "1002:1;2;3" gives Integer[]{1,2,3}. Unknown codes pass a null argument.
		switch(parClassType){
		case 1:
			_obj = new String(parValue);
			break;
		case 2:
			_obj = Integer.valueOf(parValue);
			break;
		case 3:
			_obj = Long.valueOf(parValue);
			break;
		case 4:
			_obj = Float.valueOf(parValue);
			break;
		case 5:
			_obj = Double.valueOf(parValue);
			break;
		//array type
		case 1001:
			_obj = getParArray(1, parValue);
			break;
		case 1002:
			_obj = getParArray(2, parValue);
			break;
		case 1003:
			_obj = getParArray(3, parValue);
			break;
		case 1004:
			_obj = getParArray(4, parValue);
			break;
		case 1005:
			_obj = getParArray(5, parValue);
			break;
		}
		return _obj;
	}
	
	private Object[] getParArray(int parClassType, String paramValue) 
	throws NumberFormatException{
		Vector tmpBin = new Vector();
		List parValues= CtuUtil.makeTokens(paramValue,";");
		Object _obj = null;
		for(String parValue: (List<String>)parValues){
			switch(parClassType){
			case 1:
				_obj = new String(parValue);
				break;
			case 2:
				_obj = Integer.valueOf(parValue);
				break;
			case 3:
				_obj = Long.valueOf(parValue);
				break;
			case 4:
				_obj = Float.valueOf(parValue);
				break;
			case 5:
				_obj = Double.valueOf(parValue);
				break;
			}
			tmpBin.add(_obj);
		}
		return finalizeParArray(parClassType, tmpBin);
	}
	
	/**
	 * A typed array is built so the remote call receives, for example, Integer[] instead of
	 * Object[].
	 */
	private Object[] finalizeParArray(int parClassType, Vector<Object> tmpParArr){
		int length = tmpParArr.size();
		Object[] result = null;
		switch(parClassType){
		case 1:
			result = new String[length];
			for(int i = 0; i < length; i++)
				result[i] = (String)tmpParArr.get(i);
			break;
		case 2:
			result = new Integer[length];
			for(int i = 0; i < length; i++)
				result[i] = (Integer)tmpParArr.get(i);
			break;
		case 3:
			result = new Long[length];
			for(int i = 0; i < length; i++)
				result[i] = (Long)tmpParArr.get(i);
			break;
		case 4:
			result = new Float[length];
			for(int i = 0; i < length; i++)
				result[i] = (Float)tmpParArr.get(i);
			break;
		case 5:
			result = new Double[length];
			for(int i = 0; i < length; i++)
				result[i] = (Double)tmpParArr.get(i);
			break;
		}
		return result;
	}

	@Override
	@Transactional
	public void sendEmailNotification(int companyKey, Project proj, UdaEnabled obj, UdaEnabled oldObj, Trigger trigger)
			throws ServerException {
	}
	
	/**
	 * Only object types 2, 3 and 6 are mailed. Failures are logged at debug level and not
	 * rethrown.
	 */
	private void sendEmailNotificationImmediately(int objType, Object obj, Company comp, Project proj, Condition condition, TriggerMail tMail, boolean sendAsOutlookEvent){
		try{
			switch(objType){
			case 2:
				((NotifierIFImpl)notifierIF).emailProjEmailNotificaion(comp, proj, null, (TopicBase)obj, condition, tMail, sendAsOutlookEvent);
				break;
			case 3:
				((NotifierIFImpl)notifierIF).emailProjEmailNotificaion(comp, proj, null, (TaskBase)obj, condition, tMail, sendAsOutlookEvent);
				break;
			case 6:
				((NotifierIFImpl)notifierIF).emailProjEmailNotificaion(comp, proj, null, (Doc)obj, condition, tMail, sendAsOutlookEvent);
				break;
			}
		}catch(RuntimeException | ServerException ex){
			log.debug("send email immediately for proj email notification rule failed !" + ex);
		}
	}

}
