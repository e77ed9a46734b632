package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Service for process states, transition conditions and to-dos. Each operation's body runs through
 * Spring's annotation transaction aspect. New keys come from GenKey, one named sequence per key
 * column.
 */
@Service
public class TaskFlowIFImpl  implements TaskFlowIF {

	
	private Logger logger =  LoggerFactory.getLogger(this.getClass()) ;
	

	@Autowired
	private StateDaoIF StateDao;
	
	@Autowired
	private ToDoDaoIF ToDoDao;
	
	@Autowired
	private AlarmDaoIF AlarmDao;
	
	
	@Autowired
	private GenKey genKey;
	
	
	@Autowired
	private ObjIF objIF;
	
	/**
	 * Join point static parts handed to the aspects, one per advised call in this class.
	 */
	private static JoinPoint.StaticPart ajc$tjp_22;
	private static JoinPoint.StaticPart ajc$tjp_23;
	private static JoinPoint.StaticPart ajc$tjp_24;
	private static JoinPoint.StaticPart ajc$tjp_25;
	private static JoinPoint.StaticPart ajc$tjp_26;
	private static JoinPoint.StaticPart ajc$tjp_27;
	private static JoinPoint.StaticPart ajc$tjp_28;
	private static JoinPoint.StaticPart ajc$tjp_29;
	private static JoinPoint.StaticPart ajc$tjp_30;
	private static JoinPoint.StaticPart ajc$tjp_31;
	private static JoinPoint.StaticPart ajc$tjp_32;
	
	
	static final int createStateCondDef_aroundBody80(TaskFlowIFImpl impl, int companyKey, int parentObjKey,
			int processKey, int stateTranCondKey, int arg1Key, int arg2Key, JoinPoint point) {
		try {
			// calls the ten-argument overload with both categories and the SDA set at -1 and the UDA set at 1,
			// advised by the transaction retry aspect
			JoinPoint callPoint = Factory.makeJP(ajc$tjp_22, impl, impl, new Object[] {
					Conversions.intObject(companyKey), Conversions.intObject(parentObjKey),
					Conversions.intObject(processKey), Conversions.intObject(stateTranCondKey),
					Conversions.intObject(arg1Key), Conversions.intObject(arg2Key),
					Conversions.intObject(-1), Conversions.intObject(-1),
					Conversions.intObject(-1), Conversions.intObject(1) });
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { impl, impl,
					Conversions.intObject(companyKey), Conversions.intObject(parentObjKey),
					Conversions.intObject(processKey), Conversions.intObject(stateTranCondKey),
					Conversions.intObject(arg1Key), Conversions.intObject(arg2Key),
					Conversions.intObject(-1), Conversions.intObject(-1),
					Conversions.intObject(-1), Conversions.intObject(1), callPoint };
			// The retry aspect wraps the transactional ten-argument create, so a retried attempt
			// runs the whole key generation and insert again.
			int stateCondDefKey = Conversions.intValue(aspect.annoteAboveMethod(
					new TaskFlowIFImpl$AjcClosure79(closureArgs).linkClosureAndJoinPoint(4112)));
			return stateCondDefKey;
		} catch (Throwable thrown) {
			// Failures from the retry aspect or the inner call leave through rethrow$, so checked
			// exceptions are not declared here.
			throw rethrow$(thrown);
		}
	}

	// applies the annotation-driven transaction around the method body
	static final int createStateCondDef_aroundBody82(TaskFlowIFImpl impl, int companyKey, int parentObjKey,
			int processKey, int stateTranCondKey, int arg1Key, int arg2Key, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey),
				Conversions.intObject(processKey), Conversions.intObject(stateTranCondKey),
				Conversions.intObject(arg1Key), Conversions.intObject(arg2Key), point };
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure81(args), ajc$tjp_23));
	}

	static final int createStateCondDef_aroundBody84(TaskFlowIFImpl impl, int companyKey, int parentObjKey,
			int processKey, int stateTranCondKey, int arg1Key, int arg2Key, int arg1Category, int arg2Category,
			int sdaSet, int udaSet, JoinPoint point) {
		int stateCondDefKey = 0;
		// The key is generated before the insert so the caller can be given the new row's key.
		stateCondDefKey = impl.genKey.genKey("state_cond_def_key");
		
		impl.StateDao.createStateCondDef(companyKey, stateCondDefKey, parentObjKey, processKey, stateTranCondKey,
				arg1Key, arg2Key, arg1Category, arg2Category, sdaSet, udaSet);
		
		return stateCondDefKey;
	}

	// applies the annotation-driven transaction around the method body
	static final int createStateCondDef_aroundBody86(TaskFlowIFImpl impl, int companyKey, int parentObjKey,
			int processKey, int stateTranCondKey, int arg1Key, int arg2Key, int arg1Category, int arg2Category,
			int sdaSet, int udaSet, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey),
				Conversions.intObject(processKey), Conversions.intObject(stateTranCondKey),
				Conversions.intObject(arg1Key), Conversions.intObject(arg2Key),
				Conversions.intObject(arg1Category), Conversions.intObject(arg2Category),
				Conversions.intObject(sdaSet), Conversions.intObject(udaSet), point };
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure85(args), ajc$tjp_24));
	}
	
	static final String loadStateTransitionCondType_aroundBody88(TaskFlowIFImpl impl, int companyKey,
			int processKey, int state1Key, JoinPoint point) {
		List<StateTransitionCond> stateTransitionCondList = impl.StateDao.loadStateTransitionCond(companyKey, processKey, state1Key);
		
		// Only the first condition's type is used. With no conditions for this state, the result
		// is an empty string, never null.
		String type = (stateTransitionCondList.size() > 0 )? stateTransitionCondList.get(0).getType() : "";
		return type;
	}

	// applies the annotation-driven transaction around the method body
	static final String loadStateTransitionCondType_aroundBody90(TaskFlowIFImpl impl, int companyKey,
			int processKey, int state1Key, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, Conversions.intObject(companyKey), Conversions.intObject(processKey),
				Conversions.intObject(state1Key), point };
		return (String) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure89(args), ajc$tjp_25);
	}
	

	static final void deleteStateCondDef_aroundBody92(TaskFlowIFImpl impl, int companyKey, int stateKey,
			JoinPoint point) {
		impl.StateDao.deleteStateCondDef(companyKey, stateKey);
	}

	// applies the annotation-driven transaction around the method body
	static final void deleteStateCondDef_aroundBody94(TaskFlowIFImpl impl, int companyKey, int stateKey,
			JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, Conversions.intObject(companyKey), Conversions.intObject(stateKey),
				point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure93(args), ajc$tjp_26);
	}
	
	static final List loadAllProjProcessStateTranCondSetting_aroundBody96(TaskFlowIFImpl impl, int companyKey,
			int parentObjKey, int processKey, JoinPoint point) {
		return impl.StateDao.loadAllProjProcessStateTranCondSetting(companyKey, parentObjKey, processKey);
	}

	// applies the annotation-driven transaction around the method body
	static final List loadAllProjProcessStateTranCondSetting_aroundBody98(TaskFlowIFImpl impl, int companyKey,
			int parentObjKey, int processKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, Conversions.intObject(companyKey), Conversions.intObject(parentObjKey),
				Conversions.intObject(processKey), point };
		return (List) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure97(args), ajc$tjp_27);
	}
	
	
	static final void updateStateDefAndAuthToCondition_aroundBody100(TaskFlowIFImpl impl, int company_key,
			int process_key, int state_key, FormSetting fs, int move_next_state, int backlogState,
			boolean isAppliedForDoc, JoinPoint point) {
		try {
			String authTypeStr = fs.getValue("select_executor");
			String sign_to_str = fs.getValue("sign_to");

			int due = 0;
			int due_day = fs.getInt("Day", 0);
			int due_hour = fs.getInt("Hour", 0);
			// Due time is stored in hours, for example Day=2 and Hour=5 give 2 * 24 + 5 = 53.
			// Missing fields count as 0.
			due = due_day * 24 + due_hour;

			// The current definition is loaded before anything is deleted, so fields the form does
			// not carry can be written back unchanged below.
			StateDef oldStateDef = impl.loadStateDef(company_key, process_key, state_key);

			// need to delete all auth to condition before setting them
			impl.StateDao.deleteAuthToConditions(company_key, process_key, state_key);

			// create Auth to
			if (authTypeStr.equals("P")) {
				// Get param for Auth to setting
				String[] defineStepsAuthersArray = fs.getValue("define_steps_authers").split(",", -1);
				String[] orgKeyArray = fs.getValue("org_key").split(",", -1);
				String[] defineStepsOrgAuthersArray = fs.getValue("define_steps_org_authers").split(",", -1);

				try {
					// The three lists are matched by position, which is why they are split with
					// limit -1 so trailing empty entries are kept. If org_key or
					// define_steps_org_authers has fewer entries than define_steps_authers, the
					// index error is caught below and reported as an invalid parameter.
					for (int i = 0; i < defineStepsAuthersArray.length; i++) {
						// Get param for every Auth to setting
						String authRole = defineStepsAuthersArray[i].trim();
						int authToOrgKey = StringUtil.parseInteger(orgKeyArray[i].trim(), -1);
						String orgRole = defineStepsOrgAuthersArray[i].trim();

						// A row with no role, no usable org key and no org role is skipped, so it
						// uses no generated key.
						if (authRole.length() == 0 && authToOrgKey < 0 && orgRole.length() == 0) continue;

						int condObjKey = impl.genKey.genKey("auth_to_cond_key");
						// Create Auth to for current role
						if ("L".equals(authRole) || "H".equals(authRole)) {
							orgRole = "";
							authToOrgKey = -1;
						}
						// Preassigned users are matched by row index. A row beyond the number of
						// keys gets an empty value.
						List<String> keys = impl.getPreAssignUserKeysFromFormSetting(fs);
						
						impl.StateDao.createAuthToCondition(company_key, process_key, state_key, condObjKey,
								authRole, authToOrgKey, orgRole, 0, (i<keys.size())?fs.getValue(keys.get(i)):"");

					}
				}catch(Exception e) {
					impl.logger.warn("update StateDef And AuthToCondition failed!",e);
					throw new InvalidParameterServerException("update StateDef And AuthToCondition failed!");
				}
			} else if (authTypeStr.equals("U")) {
				// Only sign_to values r and a create a condition. Any other value, or a
				// select_executor other than P or U, leaves the state with no auth-to conditions,
				// since they were all deleted above.
				if (sign_to_str.equals("r")) {
					int condObjKey = impl.genKey.genKey("auth_to_cond_key");
					// Tier r uses up_sign_to with default g and the r_tier level. Tier a uses
					// sign_to_org with default l and the a_tier level.
					String authRole = fs.getValue("up_sign_to", "g");
					impl.StateDao.createAuthToCondition(company_key, process_key, state_key, condObjKey, authRole, -1,
							"", fs.getInt("r_tier", 0), fs.getValue("preassigned_user_keys"));
				} else if (sign_to_str.equals("a")) {
					int condObjKey = impl.genKey.genKey("auth_to_cond_key");
					String authRole = fs.getValue("sign_to_org", "l");
					impl.StateDao.createAuthToCondition(company_key, process_key, state_key, condObjKey, authRole, -1, "",
							fs.getInt("a_tier", 0), fs.getValue("preassigned_user_keys"));
				}
			}

			// Permission comes from the form only when the state applies to a document. Otherwise
			// the stored value is kept.
			int permission = !isAppliedForDoc ?  oldStateDef.getPermission() : fs.getInt("permission", 0);

			// Name, display and multi-decision flag fall back to the stored values when the form
			// omits them. The notification flags are on only for an exact "Y", so a missing field
			// turns them off.
			impl.StateDao.updateStateDef(company_key, process_key, state_key,
					fs.getValue("StepName", oldStateDef.getStateName()), fs.getValue("display_name", oldStateDef.getDisplay()),
					permission, due,  oldStateDef.getEmailTo(),
					oldStateDef.getOrgObjKeysForProjMgrs(), oldStateDef.getOrgObjKeysForProjWorkers(), oldStateDef.getOrgObjKeysForProjBrowsers(),
					oldStateDef.getOrgObjKeysForOrgSupervisors(), oldStateDef.getOrgObjKeysForOrgMembers(), 
					oldStateDef.getIsFinishedStateFlag(), oldStateDef.getIsRejectedStateFlag(), 
					fs.getValue("is_multi_decision_flag", oldStateDef.getIsMultiDecisionFlag()),
					move_next_state, backlogState,
					oldStateDef.getIsConditionalStateFlag(), oldStateDef.getDefaultStateKey()
					,"Y".equals(fs.getValue("notification_flag"))
					,"Y".equals(fs.getValue("app_push_notification_flag"))
					);
			// The cached object for this process is dropped after the update, so later reads see
			// the new definition.
			impl.objIF.removeCachedObject(company_key,process_key);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	// applies the annotation-driven transaction around the method body
	static final void updateStateDefAndAuthToCondition_aroundBody102(TaskFlowIFImpl impl, int company_key,
			int process_key, int state_key, FormSetting fs, int move_next_state, int backlogState,
			boolean isAppliedForDoc, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, Conversions.intObject(company_key), Conversions.intObject(process_key),
				Conversions.intObject(state_key), fs, Conversions.intObject(move_next_state),
				Conversions.intObject(backlogState), Conversions.booleanObject(isAppliedForDoc), point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure101(args), ajc$tjp_28);
	}


	static final void updateStateDef_aroundBody104(TaskFlowIFImpl impl, int company_key, int process_key,
			int state_key, String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers,
			String orgObjKeysForProjBrowsers, String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, 
			String  isFinishedStateFlag, String isRejectedStateFlag, 
			String  isMultiDecisionFlag, int moveNextState, int backlogState,
			String  isConditionalStateFlag, int defaultStateKey
			, boolean enableEmail, boolean enablePushNotification, JoinPoint point) {
		// The state is reloaded so that name, display, permission and due keep their stored
		// values. Only the arguments passed here are changed.
		StateDef state = impl.loadStateDef(company_key, process_key, state_key);
		impl.StateDao.updateStateDef(company_key, process_key, state_key,
				state.getStateName(), state.getDisplay(), state.getPermission(), state.getDue(), 
				emailTo, orgObjKeysForProjMgrs, orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors, orgObjKeysForOrgMembers,
				isFinishedStateFlag, isRejectedStateFlag, isMultiDecisionFlag, moveNextState, backlogState, isConditionalStateFlag, defaultStateKey, enableEmail, enablePushNotification);
		impl.objIF.removeCachedObject(company_key, state_key);
	}

	// applies the annotation-driven transaction around the method body
	static final void updateStateDef_aroundBody106(TaskFlowIFImpl impl, int company_key, int process_key,
			int state_key, String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers,
			String orgObjKeysForProjBrowsers, String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers,
			String isFinishedStateFlag, String isRejectedStateFlag, String isMultiDecisionFlag, int moveNextState,
			int backlogState, String isConditionalStateFlag, int defaultStateKey, boolean enableEmail,
			boolean enablePushNotification, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, Conversions.intObject(company_key), Conversions.intObject(process_key),
				Conversions.intObject(state_key), emailTo, orgObjKeysForProjMgrs, orgObjKeysForProjWorkers,
				orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors, orgObjKeysForOrgMembers,
				isFinishedStateFlag, isRejectedStateFlag, isMultiDecisionFlag, Conversions.intObject(moveNextState),
				Conversions.intObject(backlogState), isConditionalStateFlag, Conversions.intObject(defaultStateKey),
				Conversions.booleanObject(enableEmail), Conversions.booleanObject(enablePushNotification), point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure105(args), ajc$tjp_29);
	}


	static final void createMyToDo_aroundBody108(TaskFlowIFImpl impl, Company comp, String to_do_summary,
			String to_do_desc, int userKey, CtuDate cdate, JoinPoint point) {
		int companyKey = comp.getCompanyKey();
		int projectKey = 0;  // no project for my_todo
		int objKey = 0;
		
		int todoKey = impl.genKey.genKey("to_do_key");
		// to-do type 4 marks a personal to-do
		impl.ToDoDao.createToDo(projectKey, todoKey, 
				 4, objKey, 0, 0, 0,
				to_do_summary, to_do_desc, 
				cdate == null? null:cdate.toTimestampAsEndOfTheDay(comp.getTimeZone())   );
		// The owner mapping is written in the same transaction as the to-do, so either both rows
		// exist or neither does.
		impl.StateDao.createTodoOwnerMapping(companyKey, todoKey, userKey, "N");
	}

	// applies the annotation-driven transaction around the method body
	static final void createMyToDo_aroundBody110(TaskFlowIFImpl impl, Company comp, String to_do_summary,
			String to_do_desc, int userKey, CtuDate cdate, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, comp, to_do_summary, to_do_desc, Conversions.intObject(userKey), cdate,
				point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure109(args), ajc$tjp_30);
	}
	
	static final void deleteMyToDo_aroundBody112(TaskFlowIFImpl impl, Company comp, int toDoKey, JoinPoint point) {
		// Project key 0 matches the key used when personal to-dos are created.
		impl.ToDoDao.deleteToDo(0, toDoKey);
		impl.StateDao.deleteTodoOwnerMapping(comp.getCompanyKey(), toDoKey);
	}

	// applies the annotation-driven transaction around the method body
	static final void deleteMyToDo_aroundBody114(TaskFlowIFImpl impl, Company comp, int toDoKey, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, comp, Conversions.intObject(toDoKey), point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure113(args), ajc$tjp_31);
	}

	static final void deleteToDo_aroundBody116(TaskFlowIFImpl impl, int projKey, int toDoType, int objKey,
			int objType, int companyKey, List canDeleteToDoList, JoinPoint point) {
		// Owner mappings, alarms and owners are cleaned up only when a list is given and the type
		// is not 4 (personal). The to-do rows themselves are always deleted.
		if(canDeleteToDoList != null &&  toDoType != 4) {//check for my todo
			
			for(Object todoObj : canDeleteToDoList) {
				ToDo toDo = (ToDo) todoObj;
				
				impl.StateDao.deleteTodoOwnerMapping(companyKey, toDo.getToDoKey());
				impl.AlarmDao.deleteAlarm(7, toDo.getToDoKey());
				
			}
			impl.StateDao.deleteTodoOwner(companyKey, objKey, objType);

		} 
		impl.ToDoDao.deleteToDo(projKey,toDoType, objKey);
	}

	// applies the annotation-driven transaction around the method body
	static final void deleteToDo_aroundBody118(TaskFlowIFImpl impl, int projKey, int toDoType, int objKey,
			int objType, int companyKey, List canDeleteToDoList, JoinPoint point) {
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[] { impl, Conversions.intObject(projKey), Conversions.intObject(toDoType),
				Conversions.intObject(objKey), Conversions.intObject(objType), Conversions.intObject(companyKey),
				canDeleteToDoList, point };
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
				new TaskFlowIFImpl$AjcClosure117(args), ajc$tjp_32);
	}
	
	/**
	 * This runs without a transaction wrapper of its own. Any failure from the task implementation
	 * is passed on through rethrow$.
	 */
	static final void setOwnerByUDA_aroundBody120(TaskFlowIFImpl impl, TaskIFImpl taskImpl, Company company,
			Project proj, int udaKey, int ownerKey, JoinPoint point) {
		try {
			taskImpl.setOwnerByUDA(company, proj, udaKey, ownerKey);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	

}
