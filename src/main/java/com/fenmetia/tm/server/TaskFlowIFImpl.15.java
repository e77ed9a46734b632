/*
 * Manages project sub-teams, to-dos, workflow state definitions and document process setup,
 * writing through the DAO fields and recording sub-team changes with
 * projectIF.createProjMemberModLog. Most operations come as a pair of static methods: one does the
 * work, and the other packs the arguments into an Object array and hands a closure to the
 * AnnotationTransactionAspect around advice so the work runs inside a transaction. The sub-team
 * update body also sends its member delete and member create calls through TransRetryAspect. Each
 * new row gets its key from genKey before it is inserted. saveDocProjProcess loads and creates
 * processes through the injected taskFlowIF rather than through this object.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class TaskFlowIFImpl implements TaskFlowIF
	{
	@Autowired
	private ProjSubTeamDaoIF ProjSubTeamDao;

	@Autowired
	private StateDaoIF StateDao;

	@Autowired
	private TaskDaoIF TaskDao;

	@Autowired
	private ToDoDaoIF ToDoDao;

	@Autowired
	private GenKey genKey;

	@Autowired
	private ProjectIF projectIF;

	@Autowired
	private UserIF userIF = null;

	@Autowired
	private MarsDaoIF marsDaoIF;

	/**
	 * Injected TaskFlowIF; saveDocProjProcess uses it to load process bases and to create the
	 * project process.
	 */
	@Autowired
	private TaskFlowIF taskFlowIF;

	/**
	 * Static join point parts that the around-advice calls receive as their last argument, one for
	 * each advised operation.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;
	private static JoinPoint.StaticPart ajc$tjp_1;
	private static JoinPoint.StaticPart ajc$tjp_2;
	private static JoinPoint.StaticPart ajc$tjp_3;
	private static JoinPoint.StaticPart ajc$tjp_4;
	private static JoinPoint.StaticPart ajc$tjp_5;
	private static JoinPoint.StaticPart ajc$tjp_6;
	private static JoinPoint.StaticPart ajc$tjp_7;
	private static JoinPoint.StaticPart ajc$tjp_9;

	@Override
	public void saveDocProjProcess(Company company, User user, ProjectPath pp, int udaSet, String sendEmailNotifyFlag, int defaultProcessKey) throws ServerException
		{
		List processesKeyList = new LinkedList<>();

		List processList = taskFlowIF.loadProcessBasesByCategory(company.getCompanyKey(), 6);
		// The list always starts with -999, so it holds at least that entry even when no process
		// qualifies; for example, with process A active and applied for documents and process B
		// suspended, the list becomes [-999, A's key].
		processesKeyList.add(-999);
		if (processList != null) {
			for (Iterator iterator = processList.iterator(); iterator.hasNext();) {
				ProcessBase aProcess = (ProcessBase)iterator.next();
				if (aProcess.isSuspended() || !aProcess.isActivated() || !aProcess.isAppliedForDoc())
					continue;
				processesKeyList.add(aProcess.getProcessKey());
			}
		}
		taskFlowIF.createProjProcess(company, user, pp.getProject(), udaSet, sendEmailNotifyFlag, defaultProcessKey, processesKeyList);
		}

	@Override
	public List<UserBrief> loadOriginTodoOwnersByConditions(int companyKey, int objKey, int todoOwnerKey) {
		return ToDoDao.loadOriginTodoOwnersByConditions(companyKey, objKey, todoOwnerKey);
	}

	/**
	 * Copies the issue's process instance key, current state instance key and state name into the
	 * map before adoptIssueProcess is called with four zeros. Because the values are read first,
	 * the map keeps what the issue held before it was detached.
	 */
	private void clearIssueProcess(Map originalDataMap, Issue issue)
		{
		originalDataMap.put("processInstanceKey", issue.getProcessInstanceKey());
		originalDataMap.put("currentStateInstanceKey", issue.getWorkflowStateInstanceKey());
		originalDataMap.put("stateName", issue.getWorkflowStateName());
		marsDaoIF.adoptIssueProcess(issue.getIssueObjKey(), 0, 0, 0, 0);
		}

	/**
	 * Takes a fresh key from the "to_do_key" counter, so the initial -1 is always overwritten. It
	 * then inserts the to-do with a deadline from computeDeadline(company, due) and returns the
	 * new key.
	 */
	static final int createToDo_aroundBody0(TaskFlowIFImpl self, Company company, int projObjKey, int toDoType, int objKey, int objType, int processInstanceKey, int stateInstanceKey, String summary, String toDoDesc, int due, JoinPoint point)
		{
		int todoKey = -1;
		todoKey = self.genKey.genKey("to_do_key");
		self.ToDoDao.createToDo(projObjKey, todoKey, toDoType, objKey, objType, processInstanceKey, stateInstanceKey, summary, toDoDesc, computeDeadline(company, due));
		return todoKey;
		}

	// runs createToDo_aroundBody0 inside the transaction advice
	static final int createToDo_aroundBody2(TaskFlowIFImpl self, Company company, int projObjKey, int toDoType, int objKey, int objType, int processInstanceKey, int stateInstanceKey, String summary, String toDoDesc, int due, JoinPoint point)
		{
		// The closure reads its arguments by index: self first, boxed ints in parameter order, the
		// join point last. The advice returns an Object, which intValue unboxes back into the
		// to-do key.
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[12];
		args[0] = self;
		args[1] = company;
		args[2] = Conversions.intObject(projObjKey);
		args[3] = Conversions.intObject(toDoType);
		args[4] = Conversions.intObject(objKey);
		args[5] = Conversions.intObject(objType);
		args[6] = Conversions.intObject(processInstanceKey);
		args[7] = Conversions.intObject(stateInstanceKey);
		args[8] = summary;
		args[9] = toDoDesc;
		args[10] = Conversions.intObject(due);
		args[11] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure1(args), ajc$tjp_0));
		}

	static final int createProjSubTeam_aroundBody4(TaskFlowIFImpl self, Company company, User creator, int projKey, String subteamName, JoinPoint point)
		{
		// Builds the "new subteam" event text before the insert, then inserts the sub-team under a
		// fresh "proj_sub_team_key" key. It writes the project member log and returns the new
		// sub-team key.
		CtuResourceBundle rb = creator.getResourceBundle();
		StringBuilder logs = new StringBuilder();
		LogUtil.makeEventLog(logs, rb.getString("wm.label.new_subteam"), subteamName);
		// save team
		int subteamKey = self.genKey.genKey("proj_sub_team_key");
		self.ProjSubTeamDao.createProjSubTeam(projKey, subteamKey, subteamName);
		self.projectIF.createProjMemberModLog(company, creator.getUserKey(), projKey, logs);
		return subteamKey;
		}

	// runs createProjSubTeam_aroundBody4 inside the transaction advice
	static final int createProjSubTeam_aroundBody6(TaskFlowIFImpl self, Company company, User creator, int projKey, String subteamName, JoinPoint point)
		{
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = self;
		args[1] = company;
		args[2] = creator;
		args[3] = Conversions.intObject(projKey);
		args[4] = subteamName;
		args[5] = point;
		return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure5(args), ajc$tjp_1));
		}

	/**
	 * Its parameters (caller, target, key, join point) match the four-entry array given to closure
	 * 9 in the update body. It forwards to target's public deleteProjSubTeamMember, so that delete
	 * runs under the retry advice.
	 */
	static final void deleteProjSubTeamMember_aroundBody8(TaskFlowIFImpl caller, TaskFlowIFImpl target, int projSubTeamKey, JoinPoint point)
		{
		target.deleteProjSubTeamMember(projSubTeamKey);
		}

	/**
	 * Its parameters match the six-entry array given to closure 11 in the update body. It forwards
	 * to target's createSubTeamMember and returns that set of member keys.
	 */
	static final Set createSubTeamMember_aroundBody10(TaskFlowIFImpl caller, TaskFlowIFImpl target, int projSubTeamKey, String mgmtTeamString, ProjTeam projTeam, JoinPoint point)
		{
		return target.createSubTeamMember(projSubTeamKey, mgmtTeamString, projTeam);
		}

	/**
	 * Does nothing unless both oldProjSubTeam and projTeam are non-null. Otherwise it snapshots
	 * the old member keys, renames the sub-team, removes all of its members and adds members again
	 * from mgmtTeamString. It then diffs the old and new key sets for the log. The snapshot has to
	 * come before the delete, or the old members would be lost and every member would be logged as
	 * joined.
	 */
	static final void updateProjSubTeam_aroundBody12(TaskFlowIFImpl self, Company company, User user, int projObjKey, ProjSubTeamBase oldProjSubTeam, String subteamName, String mgmtTeamString, ProjTeam projTeam, JoinPoint point)
		{
		try
			{
			CtuResourceBundle rb = user.getResourceBundle();
			if (oldProjSubTeam != null && projTeam != null) {
				// load old sub-team member user key
				List oldProjSubTeamMemberList = self.getSubTeamMembers(oldProjSubTeam.getProjSubTeamKey());
				// A set collapses repeated keys, so the subtraction below compares distinct user
				// keys only.
				Collection oldMemberKeyList = new HashSet();
				for (Iterator iterator = oldProjSubTeamMemberList.iterator(); iterator.hasNext();) {
					ProjSubTeamMember projSubTeamMember = (ProjSubTeamMember)iterator.next();
					oldMemberKeyList.add(projSubTeamMember.getUserKey());
				}
				// update team
				self.ProjSubTeamDao.updateProjSubTeam(projObjKey, oldProjSubTeam.getProjSubTeamKey(), subteamName);
				// clear the sub-team members through the retry advice
				int projSubTeamKey = oldProjSubTeam.getProjSubTeamKey();
				// The join point carries the sub-team key as its single argument. The closure
				// receives the same key together with self as both caller and target.
				JoinPoint deleteJoinPoint = Factory.makeJP(ajc$tjp_2, self, self, Conversions.intObject(projSubTeamKey));
				TransRetryAspect deleteAspect = TransRetryAspect.aspectOf();
				Object[] deleteArgs = new Object[4];
				deleteArgs[0] = self;
				deleteArgs[1] = self;
				deleteArgs[2] = Conversions.intObject(projSubTeamKey);
				deleteArgs[3] = deleteJoinPoint;
				deleteAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure9(deleteArgs).linkClosureAndJoinPoint(4112));
				// add the sub-team members through the retry advice
				int memberTeamKey = oldProjSubTeam.getProjSubTeamKey();
				Object[] createJoinPointArgs = new Object[3];
				createJoinPointArgs[0] = Conversions.intObject(memberTeamKey);
				createJoinPointArgs[1] = mgmtTeamString;
				createJoinPointArgs[2] = projTeam;
				JoinPoint createJoinPoint = Factory.makeJP(ajc$tjp_3, self, self, createJoinPointArgs);
				TransRetryAspect createAspect = TransRetryAspect.aspectOf();
				Object[] createArgs = new Object[6];
				createArgs[0] = self;
				createArgs[1] = self;
				createArgs[2] = Conversions.intObject(memberTeamKey);
				createArgs[3] = mgmtTeamString;
				createArgs[4] = projTeam;
				createArgs[5] = createJoinPoint;
				// return old exist user key and new add member key
				Collection newMemberKeyList = (Set)createAspect.annoteAboveMethod(new TaskFlowIFImpl$AjcClosure11(createArgs).linkClosureAndJoinPoint(4112));
				StringBuilder logs = new StringBuilder();
				// test sub-team name
				if (!oldProjSubTeam.getSubTeamName().equals(subteamName)) {
					LogUtil.makeChangeLog(logs, rb.getString("wm.label.subteam_name"),
							oldProjSubTeam.getSubTeamName(), subteamName, rb, true);
				}
				// Each side is subtracted from the other. For example, old {1, 2} and new {2, 3}
				// give joined {3} and removed {1}, while identical sets give two empty collections
				// and no update entry.
				Collection joinMemberKeyList = CollectionUtils.subtract(newMemberKeyList, oldMemberKeyList);
				Collection removeMemberKeyList = CollectionUtils.subtract(oldMemberKeyList, newMemberKeyList);
				if (joinMemberKeyList.size() > 0 || removeMemberKeyList.size() > 0) {
					LogUtil.makeEventLog(logs, rb.getString("wm.label.update_subteam"), oldProjSubTeam.getSubTeamName());
					if (joinMemberKeyList.size() > 0) {
						List joinMemberList = new ArrayList();
						for (Iterator iterator = joinMemberKeyList.iterator(); iterator.hasNext();) {
							int memberKey = ((Integer)iterator.next()).intValue();
							User u = projTeam.getUserByUserKey(memberKey);	// 先找real user
							if (u != null) {
								joinMemberList.add(u.getDisplayName());
							} else {
								// When no real user has the key, the key is looked up as a project
								// member of kind "G". A key that matches neither adds no name to
								// the log.
								ProjMember projMember = projTeam.getProjMemberByKey("G", memberKey);
								if (projMember != null)
									joinMemberList.add(self.userIF.getUserDisplayName(rb, projMember));
							}
						}
						// The joined names are listed comma-separated on one tab-indented line
						// under the "log.join" label.
						LogUtil.addLogMsg(logs, String.format("\t%s: %s",
								rb.getString("log.join"),
								CtuUtil.joinTokens(joinMemberList, ",")), null);
					}
					if (removeMemberKeyList.size() > 0) {
						List removeMemberList = new ArrayList();
						for (Iterator iterator = removeMemberKeyList.iterator(); iterator.hasNext();) {
							int memberKey = ((Integer)iterator.next()).intValue();
							User u = projTeam.getUserByUserKey(memberKey);	// 先找real user
							if (u != null) {
								removeMemberList.add(u.getDisplayName());
							} else {
								ProjMember projMember = projTeam.getProjMemberByKey("G", memberKey);
								if (projMember != null)
									removeMemberList.add(self.userIF.getUserDisplayName(rb, projMember));
							}
						}
						// Removed members are logged the same way as joined ones, under the
						// "log.remove" label.
						LogUtil.addLogMsg(logs, String.format("\t%s: %s",
								rb.getString("log.remove"),
								CtuUtil.joinTokens(removeMemberList, ",")), null);
					}
				}
				// create log
				self.projectIF.createProjMemberModLog(company, user.getUserKey(), projObjKey, logs);
				return;
			}
			}
		catch (Throwable e)
			{
			// Any Throwable from the body or the advice goes to rethrow$, and whatever it returns
			// is thrown.
			throw rethrow$(e);
			}
		}

	// runs updateProjSubTeam_aroundBody12 inside the transaction advice
	static final void updateProjSubTeam_aroundBody14(TaskFlowIFImpl self, Company company, User user, int projObjKey, ProjSubTeamBase oldProjSubTeam, String subteamName, String mgmtTeamString, ProjTeam projTeam, JoinPoint point)
		{
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[9];
		args[0] = self;
		args[1] = company;
		args[2] = user;
		args[3] = Conversions.intObject(projObjKey);
		args[4] = oldProjSubTeam;
		args[5] = subteamName;
		args[6] = mgmtTeamString;
		args[7] = projTeam;
		args[8] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure13(args), ajc$tjp_4);
		}

	static final void deleteProjSubTeam_aroundBody16(TaskFlowIFImpl self, Company company, User user, ProjSubTeamBase oldProjSubTeam, JoinPoint point)
		{
		// A null sub-team returns at once, before any delete or log.
		if (oldProjSubTeam == null) return;
		CtuResourceBundle rb = user.getResourceBundle();
		// delete team
		StringBuilder logs = new StringBuilder();
		// The event text uses the sub-team name, read before the rows are deleted.
		LogUtil.makeEventLog(logs, rb.getString("wm.label.delete_subteam"), oldProjSubTeam.getSubTeamName());
		// Deletes the sub-team row first and then its member rows, both inside the one transaction
		// from the paired advice method.
		self.ProjSubTeamDao.deleteProjSubTeam(oldProjSubTeam.getProjObjKey(), oldProjSubTeam.getProjSubTeamKey());
		// delete related group member
		self.ProjSubTeamDao.deleteProjSubTeamMember(oldProjSubTeam.getProjSubTeamKey());
		// create log
		self.projectIF.createProjMemberModLog(company, user.getUserKey(), oldProjSubTeam.getProjObjKey(), logs);
		}

	// runs deleteProjSubTeam_aroundBody16 inside the transaction advice
	static final void deleteProjSubTeam_aroundBody18(TaskFlowIFImpl self, Company company, User user, ProjSubTeamBase oldProjSubTeam, JoinPoint point)
		{
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = self;
		args[1] = company;
		args[2] = user;
		args[3] = oldProjSubTeam;
		args[4] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure17(args), ajc$tjp_5);
		}

	static final Set createSubTeamMember_aroundBody20(TaskFlowIFImpl self, int projSubteamKey, String mgmtTeamString, ProjTeam projTeam, JoinPoint point)
		{
		Set result = new HashSet();	// 只收集unique的user keys
		// Splits mgmtTeamString on commas, spaces, newlines and carriage returns. Each token is
		// tried first as the user ID of a real user in projTeam.
		for (Iterator iterator = CtuUtil.makeTokens(mgmtTeamString, ", \n\r").iterator(); iterator.hasNext();)
			{
			String userId = (String)iterator.next();
			User u = projTeam.getUserByUserID(userId);
			// The row is inserted only when add reports a new key. A token whose user key is
			// already in the set is not skipped: it falls through to the "G" member lookup by the
			// same ID. So for "alice, alice", the second "alice" is looked up as a "G" member.
			if (u != null && result.add(u.getUserKey()))
				{
				self.ProjSubTeamDao.addProjSubTeamMember(projSubteamKey, u.getUserKey());
				continue;
				}
			ProjMember pMember = projTeam.getProjMemberById("G", userId);
			// A "G" member is inserted under its member key, again only if that key is new to the
			// result set.
			if (pMember != null && result.add(pMember.getMemberKey()))
				self.ProjSubTeamDao.addProjSubTeamMember(projSubteamKey, pMember.getMemberKey());
			}
		// The set holds every key added in this call, real-user and member keys alike; the update
		// body diffs against it.
		return result;
		}

	// runs createSubTeamMember_aroundBody20 inside the transaction advice
	static final Set createSubTeamMember_aroundBody22(TaskFlowIFImpl self, int projSubteamKey, String mgmtTeamString, ProjTeam projTeam, JoinPoint point)
		{
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[5];
		args[0] = self;
		args[1] = Conversions.intObject(projSubteamKey);
		args[2] = mgmtTeamString;
		args[3] = projTeam;
		args[4] = point;
		return (Set)aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure21(args), ajc$tjp_6);
		}

	static final void deleteProjSubTeamMember_aroundBody24(TaskFlowIFImpl self, int projSubTeamKey, JoinPoint point)
		{
		// Removes all member rows for the sub-team key and leaves the sub-team row itself.
		self.ProjSubTeamDao.deleteProjSubTeamMember(projSubTeamKey);
		}

	// runs deleteProjSubTeamMember_aroundBody24 inside the transaction advice
	static final void deleteProjSubTeamMember_aroundBody26(TaskFlowIFImpl self, int projSubTeamKey, JoinPoint point)
		{
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[3];
		args[0] = self;
		args[1] = Conversions.intObject(projSubTeamKey);
		args[2] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure25(args), ajc$tjp_7);
		}

	/**
	 * Forwards all eighteen state definition arguments unchanged to target's createStateDef.
	 */
	static final int createStateDef_aroundBody28(TaskFlowIFImpl caller, TaskFlowIFImpl target, int companyKey, int projectKey, String stateName, String authRole, int authKey, int due, int udaSet,
							  String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
							  String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String externalWorkflowFlag,
							  String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag, int defaultStateKey, JoinPoint point)
		{
		return target.createStateDef(companyKey, projectKey, stateName, authRole, authKey, due, udaSet, emailTo,
				orgObjKeysForProjMgrs, orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors,
				orgObjKeysForOrgMembers, externalWorkflowFlag, isFinishedStateFlag, isRejectedStateFlag, isConditionalStateFlag, defaultStateKey);
		}

	/**
	 * Turns each selection value of the UDA definition udaRef in udaSet into a workflow state
	 * definition. It then moves every project task whose formatted UDA value matches a selection
	 * value to that state, and finally drops the project's cached objects.
	 */
	static final void UDAtoStateDef_aroundBody30(TaskFlowIFImpl self, Company company, ProjectPath pp, String udaRef, int udaSet, JoinPoint point)
		{
		try
			{
			int stateKey = 0;
			// A non-numeric udaRef makes parseInt throw, which reaches the catch below before any
			// key is generated.
			int udaRefNo = Integer.parseInt(udaRef);
			Project proj = pp.getProject();
			ProjUda projUda = proj.getProjUda();
			UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
			List udaValues = udaDef.getSelectionArray();
			Map hashmap = new HashMap();
			Iterator ite = null;

			// First pass: one new "state_def_key" key per value, stored by value name. A repeated
			// name overwrites its earlier key, so both occurrences use the last key.
			ite = udaValues.iterator();
			while(ite.hasNext())
				{
				stateKey = self.genKey.genKey("state_def_key");
				String stateName = (String)ite.next();
				hashmap.put(stateName, stateKey);
				}

			// Second pass: creates a state definition for each value with project key 0, type "T",
			// the default document permission and all flags "N".
			ite = udaValues.iterator();
			while(ite.hasNext())
				{
				String stateName = (String)ite.next();
				Integer StateKey = (Integer)hashmap.get(stateName);
				self.StateDao.createStateDef(company.getCompanyKey(), 0, StateKey, "T", stateName, "",
						AppConstants.DEFAULT_DOC_PERMISSION_FOR_DOCFLOW, 0, "", "", "", "", "", "", "N", "N", "N", "N", -1, -1, "N", 0, true, true);
				}

			if(udaValues != null || udaValues.size() > 0)
				{
				Iterator it = proj.getTasks().iterator();
				while(it.hasNext())
					{
					TaskBase task = (TaskBase)it.next();
					// Each task's value comes from the one-argument getUdaDef(udaRefNo) and is
					// formatted before the lookup. Tasks whose formatted value is not a selection
					// name get a null key and keep their current state.
					Integer StateKey = (Integer)hashmap.get(pp.getProject().getProjUda().getUdaDef(udaRefNo).formatUda(task.getUdaValue(udaRefNo)));
					if(StateKey != null) {
						self.TaskDao.updateTaskState(task.getTaskObjKey(), company.getCompanyKey(), StateKey);
					}
					}
				}
			// Runs after all state and task updates, so later reads of this project do not come
			// from a cache holding the old states.
			self.projectIF.removeCachedObjectsOfProject(company, proj.getProjObjKey());
			}
		catch(Throwable e)
			{
			throw rethrow$(e);
			}
		}

	// runs UDAtoStateDef_aroundBody30 inside the transaction advice
	static final void UDAtoStateDef_aroundBody32(TaskFlowIFImpl self, Company company, ProjectPath pp, String udaRef, int udaSet, JoinPoint point)
		{
		AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
		Object[] args = new Object[6];
		args[0] = self;
		args[1] = company;
		args[2] = pp;
		args[3] = udaRef;
		args[4] = Conversions.intObject(udaSet);
		args[5] = point;
		aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
				new TaskFlowIFImpl$AjcClosure31(args), ajc$tjp_9);
		}

	/**
	 * Allocates a "state_def_key" key and inserts a type "T" definition with the default document
	 * permission. The caller's external-workflow, finished, rejected and conditional flags are
	 * passed through, while the remaining flag is fixed at "N" and both following ints at -1.
	 * Returns the new key.
	 */
	static final int createStateDef_aroundBody34(TaskFlowIFImpl self, int companyKey, int projectKey, String stateName, String authRole, int authKey, int due, int udaSet,
							  String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
							  String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String externalWorkflowFlag,
							  String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag, int defaultStateKey, JoinPoint point)
		{
		int stateKey = 0;

		stateKey = self.genKey.genKey("state_def_key");
		self.StateDao.createStateDef(companyKey, projectKey, stateKey, "T", stateName, "",
								AppConstants.DEFAULT_DOC_PERMISSION_FOR_DOCFLOW, due, emailTo, orgObjKeysForProjMgrs,
								orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors,
								orgObjKeysForOrgMembers, externalWorkflowFlag, isFinishedStateFlag, isRejectedStateFlag, "N", -1, -1,
								isConditionalStateFlag, defaultStateKey, true, true);
		return stateKey;
		}

}
