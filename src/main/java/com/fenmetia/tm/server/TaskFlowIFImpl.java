package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AlarmDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.data.dao.TopicDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.webmacro.servlet.WebContext;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.StateTransition;
import com.fenmetia.tm.data.StateTransitionCond;
import com.fenmetia.tm.data.Usage;
import com.google.common.collect.Lists;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.RuntimeState;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.StateTransitionInstance;
import java.util.stream.Collectors;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.AuthToConditionInstance;
import com.fenmetia.tm.data.ProcessCategory;
import com.fenmetia.tm.data.ProcessInstanceBase;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.StateTransitionCondInstance;
import org.apache.commons.lang3.Strings;
import org.springframework.dao.EmptyResultDataAccessException;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Organization;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import java.util.Collections;
import java.util.Comparator;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.tm.data.TaskflowLog;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.AuthToCondition;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProcessRuntimeManager;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.server.file.UploadedFile;
import org.json.JSONObject;
import java.util.Calendar;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.UserProjRole;
import java.sql.SQLException;
import java.util.regex.Pattern;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.StateEmailRuleSetting;
import com.fenmetia.tm.data.StateInstanceEmailRule;
import com.fenmetia.tm.data.TaskflowBase;
import java.util.Date;
import java.util.Optional;
import com.fenmetia.tm.data.LatestExecutedProcessState;
import com.fenmetia.tm.data.TodoOwner;
import com.fenmetia.tm.data.WorkSheet;
import java.util.stream.Stream;
import org.json.JSONArray;
import com.fenmetia.tm.data.SignatureRecord;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;
import java.util.LinkedHashSet;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.ProjMember;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.UdaDef;
import java.util.Collection;
import org.apache.commons.collections.CollectionUtils;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.tm.data.DocVersionDef;
import com.fenmetia.tm.data.DocVersionRule;
import org.springframework.transaction.annotation.Propagation;
import java.util.Vector;
import com.fenmetia.tm.data.Process;
import com.fenmetia.tm.data.StateCondDef;
import lombok.SneakyThrows;
import java.text.SimpleDateFormat;
import org.springframework.stereotype.Service;
import com.fenmetia.tm.data.PushNotificationTargetSetting;

@Service
public class TaskFlowIFImpl implements TaskFlowIF {
    private Logger logger  = LoggerFactory.getLogger( this.getClass() );

    @Autowired
    private Application _app  = null;

    @Autowired
    private DataSource tmDB;

    @Autowired
    private ProjectDaoIF ProjectDao;

    @Autowired
    private ProjSubTeamDaoIF ProjSubTeamDao;

    @Autowired
    private StateDaoIF StateDao;

    @Autowired
    private TaskDaoIF TaskDao;

    @Autowired
    private ToDoDaoIF ToDoDao;

    @Autowired
    private TopicDaoIF TopicDao;

    @Autowired
    private DocDaoIF DocDao;

    @Autowired
    private AlarmDaoIF AlarmDao;

    @Autowired
    private ModLogDaoIF ModLogDao;

    @Autowired
    private MarsDaoIF MarsDao;

    @Autowired
    private DBUtil dbUtil;

    @Autowired
    private GenKey genKey;

    @Autowired
    private DocIF docIF;

    @Autowired
    private DocVersionIF docVersionIF;

    @Autowired
    private ExternalWorkflowIF externalWorkflowIF;

    @Autowired
    private GanttIF ganttIF;

    @Autowired
    private KnowledgeIF knowledgeIF;

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private IssueMergedPdfIF issueMergedPdfIF;

    @Autowired
    private PdfReviewAnnotationIF pdfReviewAnnotationIF;

    @Autowired
    private NotifierIF notifierIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private TopicIF topicIF;

    @Autowired
    private TriggerIF triggerIF;

    @Autowired
    private UserIF userIF               = null;

    @Autowired
    private TransactionTemplate txTemplate;

    @Autowired
    TaskFlowExternalIF taskFlowExternalIF;

    @Autowired
    private MarsDaoIF marsDaoIF;

    @Autowired
    private WorkSheetIF workSheetIF;

    @Autowired
    protected WorkSheetIssueIF    workSheetIssueIF;

    @Autowired
    private DocDeliveryIF docDeliveryIF;

    @Autowired
    private TaskFlowIF taskFlowIF;

    @Autowired
    private MainpageIF mainpageIF;

    @Autowired
    private PushNotificationIF pushNotificationIF;

    @Autowired
    private CompanyIF companyIF;

    public TaskFlowIFImpl() {
    }

    @Override
    public void start() {

    }

    @Override
    public void stop() {

    }

    /**
     * To generate a todo for a user. The todo will be displayed on the top
     * page
     *
     * @param company
     * @param projObjKey This is the key of project (current pj or subpj)
     * @param toDoType
     * @param objKey     This is the key of task, exchange , or etc...
     * @param objType
     * @param processInstanceKey
     * @param stateInstanceKey
     * @param summary
     * @param toDoDesc
     * @param due
     * @return the key of the new todo
     */
	@Override
	@Transactional
	public int createToDo(Company company, int projObjKey, int toDoType, int objKey, int objType, int processInstanceKey, int stateInstanceKey, String summary, String toDoDesc, int due) {
		// The key is generated before the insert so the same value can be stored and returned.
		int todoKey = -1;
		todoKey = this.genKey.genKey("to_do_key");
		this.ToDoDao.createToDo(projObjKey, todoKey, toDoType, objKey, objType, processInstanceKey, stateInstanceKey, summary, toDoDesc, computeDeadline(company, due));
		return todoKey;
		}

	/**
	 * The log text is built before the save, but the log is written only after the sub-team row
	 * exists. Both steps share one transaction.
	 */
	@Override
	@Transactional
	public int createProjSubTeam(Company company, User creator, int projKey, String subteamName)
	    throws ServerException {
		CtuResourceBundle rb = creator.getResourceBundle();
		StringBuilder logs = new StringBuilder();
		LogUtil.makeEventLog(logs, rb.getString("wm.label.new_subteam"), subteamName);
		// save team
		int subteamKey = this.genKey.genKey("proj_sub_team_key");
		this.ProjSubTeamDao.createProjSubTeam(projKey, subteamKey, subteamName);
		this.projectIF.createProjMemberModLog(company, creator.getUserKey(), projKey, logs);
		return subteamKey;
		}

    /**
     * Validates the project sub-team form: the name must be given and must not
     * repeat another sub-team's name of the project, and members must be chosen.
     */
    @Override
    public void validateProjSubTeam(Project proj, WebContext cont,
                                       FormSetting fs,
                                       ValidationException ve) {
        String subName      = fs.getValue("subName");
        String mgmtTeamString = fs.getValue("management_team");
        String subTeamObjKeyStr = fs.getValue("subTeamObjKey");

        int subTeamObjKey = 0;
        // A missing or empty key leaves 0. A non-numeric key makes parseInt throw
        // NumberFormatException.
        if(subTeamObjKeyStr != null && !subTeamObjKeyStr.isEmpty()){
            subTeamObjKey = Integer.parseInt(subTeamObjKeyStr);
        }

        // subName must not be null, or trim throws NullPointerException.
        if (subName.trim().equals("")) {
            cont.put("ve1", "Y");
            ve.addMessage("msg.validation.pteam_sub_in_mgmt_team");
        } else {

            List<ProjSubTeamBase> pSubTeams = proj.getProjSubTeams();
            if (pSubTeams != null) {
                for (ProjSubTeamBase psTeam : pSubTeams) {
                    //when the subTeamName is change, keep check the is repeat
                    if (subName.trim().equals(psTeam.getSubTeamName()) && subTeamObjKey != psTeam.getProjSubTeamKey()) {
                        cont.put("ve1", "Y");
                        cont.put("ve2", "Y");
                        ve.addMessage("msg.validation.pteam_sub_in_mgmt_team_repeat");
                        // Stop at the first clash so the repeat message is added only once.
                        break;
                    }
                }
            }
        }
        // This runs whatever the name check found, so both messages can be added. The string is
        // not trimmed, so blanks count as members. mgmtTeamString must not be null.
        if(mgmtTeamString.equals("")){
            cont.put("ve2", "Y");
            ve.addMessage("msg.validation.pteam_sub_team_no_members");
        }
    }

    /**
     * This method to update the name of a project sub-team.
     *
     *
     * @param subteamName: the new subteam's name
     */
	@Override
	@Transactional
	public void updateProjSubTeam(Company company, User user, int projObjKey, ProjSubTeamBase oldProjSubTeam, String subteamName, String mgmtTeamString, ProjTeam projTeam)
	    throws ServerException {
		try
			{
			CtuResourceBundle rb = user.getResourceBundle();
			// With no old sub-team or no team, nothing is updated and no log is written.
			if (oldProjSubTeam != null && projTeam != null) {
				// load old sub-team member user key
				List oldProjSubTeamMemberList = this.getSubTeamMembers(oldProjSubTeam.getProjSubTeamKey());
				Collection oldMemberKeyList = new HashSet();
				for (Iterator iterator = oldProjSubTeamMemberList.iterator(); iterator.hasNext();) {
					ProjSubTeamMember projSubTeamMember = (ProjSubTeamMember)iterator.next();
					oldMemberKeyList.add(projSubTeamMember.getUserKey());
				}
				// update team
				this.ProjSubTeamDao.updateProjSubTeam(projObjKey, oldProjSubTeam.getProjSubTeamKey(), subteamName);
				// All current members are deleted before the new list is added. Reversing these
				// two steps would wipe out the members just created.
				deleteProjSubTeamMember(oldProjSubTeam.getProjSubTeamKey());
				// return old exist user key and new add member key
				Collection newMemberKeyList = createSubTeamMember(oldProjSubTeam.getProjSubTeamKey(), mgmtTeamString, projTeam);
				StringBuilder logs = new StringBuilder();
				// test sub-team name
				if (!oldProjSubTeam.getSubTeamName().equals(subteamName)) {
					LogUtil.makeChangeLog(logs, rb.getString("wm.label.subteam_name"),
							oldProjSubTeam.getSubTeamName(), subteamName, rb, true);
				}
				// Set differences, e.g. old {1, 2} and new {2, 3} give join {3} and remove {1}.
				// Members kept in both produce no log line.
				Collection joinMemberKeyList = CollectionUtils.subtract(newMemberKeyList, oldMemberKeyList);
				Collection removeMemberKeyList = CollectionUtils.subtract(oldMemberKeyList, newMemberKeyList);
				// The update event is logged only when membership changed. A rename alone logs
				// just the name change.
				if (joinMemberKeyList.size() > 0 || removeMemberKeyList.size() > 0) {
					LogUtil.makeEventLog(logs, rb.getString("wm.label.update_subteam"), oldProjSubTeam.getSubTeamName());
					if (joinMemberKeyList.size() > 0) {
						List joinMemberList = new ArrayList();
						for (Iterator iterator = joinMemberKeyList.iterator(); iterator.hasNext();) {
							int memberKey = ((Integer)iterator.next()).intValue();
							// A key is first resolved as a real user, then as a G member. A key
							// found in neither is left out of the name list.
							User u = projTeam.getUserByUserKey(memberKey);	// 先找real user
							if (u != null) {
								joinMemberList.add(u.getDisplayName());
							} else {
								ProjMember projMember = projTeam.getProjMemberByKey("G", memberKey);
								if (projMember != null)
									joinMemberList.add(this.userIF.getUserDisplayName(rb, projMember));
							}
						}
						// Produces one tab-indented line, e.g. "\tJoin: Ann,Bob", using the
						// resource bundle label.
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
									removeMemberList.add(this.userIF.getUserDisplayName(rb, projMember));
							}
						}
						LogUtil.addLogMsg(logs, String.format("\t%s: %s",
								rb.getString("log.remove"),
								CtuUtil.joinTokens(removeMemberList, ",")), null);
					}
				}
				// create log
				this.projectIF.createProjMemberModLog(company, user.getUserKey(), projObjKey, logs);
				return;
			}
			}
		catch (Throwable e)
			{
			throw rethrow$(e);
			}
		}

    /**
     * This method to delete a project sub-team with its members.
     */
	@Override
	@Transactional
	public void deleteProjSubTeam(Company company, User user, ProjSubTeamBase oldProjSubTeam)
	    throws ServerException {
		// A null sub-team is a no-op and writes no log.
		if (oldProjSubTeam == null) return;
		CtuResourceBundle rb = user.getResourceBundle();
		// delete team
		StringBuilder logs = new StringBuilder();
		LogUtil.makeEventLog(logs, rb.getString("wm.label.delete_subteam"), oldProjSubTeam.getSubTeamName());
		// The team row and its member rows are removed in the same transaction as the log entry.
		this.ProjSubTeamDao.deleteProjSubTeam(oldProjSubTeam.getProjObjKey(), oldProjSubTeam.getProjSubTeamKey());
		// delete related group member
		this.ProjSubTeamDao.deleteProjSubTeamMember(oldProjSubTeam.getProjSubTeamKey());
		// create log
		this.projectIF.createProjMemberModLog(company, user.getUserKey(), oldProjSubTeam.getProjObjKey(), logs);
		}

    /**
     * This method to create new project sub-team member.
     *
     * @param mgmtTeamString:  a list of users from management team
     * @param projSubTeamKey the sub-team the members are added to
     */
	@Override
	@Transactional
	public Set<Integer> createSubTeamMember(int projSubteamKey, String mgmtTeamString, ProjTeam projTeam) {
		Set result = new HashSet();	// 只收集unique的user keys
		// Ids may be separated by commas, spaces, newlines or carriage returns.
		for (Iterator iterator = CtuUtil.makeTokens(mgmtTeamString, ", \n\r").iterator(); iterator.hasNext();)
			{
			String userId = (String)iterator.next();
			User u = projTeam.getUserByUserID(userId);
			// result.add returns false for a key already seen, so a repeated id is stored once. A
			// real user id seen before still falls through to the G member lookup below.
			if (u != null && result.add(u.getUserKey()))
				{
				this.ProjSubTeamDao.addProjSubTeamMember(projSubteamKey, u.getUserKey());
				continue;
				}
			// Reached when the id is not a real user or that user was already added.
			ProjMember pMember = projTeam.getProjMemberById("G", userId);
			if (pMember != null && result.add(pMember.getMemberKey()))
				this.ProjSubTeamDao.addProjSubTeamMember(projSubteamKey, pMember.getMemberKey());
			}
		return result;
		}

    /**
     * This method to delete all members of a project sub-team.
     *
     * @param projSubTeamKey: the sub-team whose members are deleted
     */
	@Override
	@Transactional
	public void deleteProjSubTeamMember(int projSubTeamKey) {
		this.ProjSubTeamDao.deleteProjSubTeamMember(projSubTeamKey);
		}

    @Override
    public List<ProjSubTeamMember> getSubTeamMembers(int projSubTeamKey) throws ServerException {
        return ProjSubTeamDao.loadProjSubTeamMembers(projSubTeamKey);
    }

	
	@Override
	public StateDef loadStateDef(int companyKey, int processKey, int stateKey) {
		return StateDao.loadStateDef(companyKey, processKey, stateKey);
	}

	
	/**
	 * Returns one member per user ID, ordered by user ID ignoring case. A null input list gives an
	 * empty list.
	 */
	@Override
	public List<ProjSubTeamMember> sortProjSubTeamMembersByUserID(List<ProjSubTeamMember> projSubTeamMembersList) throws
		ServerException {
		HashMap idToProjSubTeamMemberMap = new HashMap();
		List viewAllMembers = Lists.newLinkedList();

		if (projSubTeamMembersList != null) {
			Iterator ite = projSubTeamMembersList.iterator();
			while (ite.hasNext()) {
				ProjSubTeamMember pstm = (ProjSubTeamMember) ite.next();
				String userID = pstm.getUserID();
				// The first member seen for a user ID wins and later duplicates are dropped.
				if (!idToProjSubTeamMemberMap.containsKey(userID)) {
					idToProjSubTeamMemberMap.put(userID, pstm);
				}
			}

			// IDs that differ only in case compare as equal in the sort, so their order follows
			// HashMap iteration and is not fixed.
			String[] userIDs = new String[idToProjSubTeamMemberMap.size()];
			Set keySets = idToProjSubTeamMemberMap.keySet();
			Iterator it = keySets.iterator();
			int countIndex = 0;
			while (it.hasNext()) {
				String userID = (String) it.next();
				userIDs[countIndex++] = new String(userID);
			}

			// Use the Arrays class to sort the array
			Arrays.sort(userIDs, String.CASE_INSENSITIVE_ORDER);

			// Collect the members in sorted user ID order
			for (String userID: userIDs) {
				viewAllMembers.add((ProjSubTeamMember) idToProjSubTeamMemberMap.get(userID));
			}
		}
		return viewAllMembers;
	}

	/**
	 * Same contract as the member sort, keyed by subteam name. The first subteam seen for a name
	 * wins, names are sorted ignoring case, and null or empty input gives an empty list.
	 */
	@Override
	public List sortProjSubTeamBasesByTeamName(List projSubTeamList) throws ServerException {

		HashMap subteamNameToProjSubTeamMap = new HashMap(); // subteamName
																// vs subTeam
		List viewAllMembers = new LinkedList();

		if (projSubTeamList == null || projSubTeamList.size() <= 0) {
			return viewAllMembers;
		}

		for (int i = 0; i < projSubTeamList.size(); i++) {
			ProjSubTeamBase subteam = (ProjSubTeamBase) projSubTeamList.get(i);
			String subteamName = subteam.getSubTeamName();
			if (!subteamNameToProjSubTeamMap.containsKey(subteamName)) {
				subteamNameToProjSubTeamMap.put(subteamName, subteam);
			}
		}

		String[] subteamNames = new String[subteamNameToProjSubTeamMap.size()];
		Set keySets = subteamNameToProjSubTeamMap.keySet();
		Iterator it = keySets.iterator();
		int countIndex = 0;
		while (it.hasNext()) {
			String subteamName = (String) it.next();
			subteamNames[countIndex++] = new String(subteamName);
		}

		// Use the Arrays class to sort the array
		Arrays.sort(subteamNames, String.CASE_INSENSITIVE_ORDER);

		// Collect the subteams in sorted name order
		for (int i = 0; i < subteamNames.length; i++) {

			String subteamName = subteamNames[i];
			ProjSubTeamBase subteam = (ProjSubTeamBase) subteamNameToProjSubTeamMap.get(subteamName);
			viewAllMembers.add(subteam);
		}

		return viewAllMembers;
	}

	
	/**
	 * Groups every company subteam by project object key, one inner list per project. The order of
	 * the groups follows HashMap iteration and is not fixed. Within a group, subteams keep the
	 * order the project service returned them in.
	 */
	@Override
	public List<List<ProjSubTeamBase>> loadCrossProjSubTeams(int companyKey) throws ServerException {
		// Any failure is logged and rethrown wrapped in ServerException.
		try {
			List list = projectIF.getAllCompanySubteamList(companyKey);
			Map data = new HashMap();
			for (ProjSubTeamBase t:(List<ProjSubTeamBase>)list) {
				List group = (List) data.computeIfAbsent(t.getProjObjKey(),k->new ArrayList());
				group.add(t);
			}
			return new ArrayList<>(data.values());
		}catch(Exception e) {
			logger.warn("loadCrossProjSubTeams failed",e);
			throw new ServerException(e);
			
		}
	}

	@Override
	public List<StateTransition> loadStateTransitions(int companyKey, int processKey, int state1Key) {
		return StateDao.loadStateTransitions(companyKey, processKey, state1Key);
	}

	@Override
	public List<StateTransition> loadStateTransitionsFromState2(int companyKey, int processKey, int state2Key) {
		return StateDao.loadStateTransitionsFromState2(companyKey, processKey, state2Key);
	}

	@Override
	public List<StateTransitionCond> loadStateTransitionCond(int companyKey, int processKey, int state1Key) {
		return StateDao.loadStateTransitionCond(companyKey, processKey, state1Key);
	}

	@Override
	public List<StateTransitionCond> loadStateTransitionCondFromState2(int companyKey, int processKey, int state2Key) {
		return StateDao.loadStateTransitionCondFromState2(companyKey, processKey, state2Key);
	}

	
	@Override
	public void deleteAuthToConditions(Company company, int processKey, int stateKey) throws ServerException {
		int companyKey = company.getCompanyKey();
		
		StateDao.deleteAuthToConditions(companyKey, processKey, stateKey);
	}

	@Override
	public void deleteIssueStateCondDef(Company company, int issueTypeKey, int udaSet, int udaRefNo)
			throws ServerException {
		int companyKey = company.getCompanyKey();

		StateDao.deleteIssueStateCondDef(companyKey, issueTypeKey, udaSet, udaRefNo);

	}

	@Override
	public void deleteStateCondDefByUdaSet(Company company, int projObjKey, int udaSet, int udaRefNo)
			throws ServerException {
		int companyKey = company.getCompanyKey();

		StateDao.deleteStateCondDefByUdaSet(companyKey, projObjKey, udaSet, udaRefNo);
	}

	@Override
	public void deleteStateCondDefBySdaSet(Company company, int sdaSet, int sdaRefNo)
			throws ServerException {
		int companyKey = company.getCompanyKey();

		StateDao.deleteStateCondDefBySdaSet(companyKey, sdaSet, sdaRefNo);
	}

	/**
	 * True when at least one condition leaving the state has both arguments set, where "-1" marks
	 * an unset argument. An empty condition list gives false.
	 */
	@Override
	public boolean isStateTransitionApplyMultiArg(int companyKey, int processKey, int stateKey) {
		List stateTransitionCondList = loadStateTransitionCond(companyKey, processKey, stateKey);

		boolean result = false;

		for (StateTransitionCond stateTransitionCond: (List<StateTransitionCond>)stateTransitionCondList) {
			// A condition counts when both of its arguments are set
			if (!stateTransitionCond.getArg1().equals("-1") &&
				!stateTransitionCond.getArg2().equals("-1")) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Collects the transitions leaving state key 0 first. It then adds those leaving each state
	 * definition, in the order loadStateDefs returns them.
	 */
	@Override
	public List loadProjStateTransitions(int companyKey, int processKey) throws ServerException {
		List result = new LinkedList();

		List stateDefs = loadStateDefs(companyKey, processKey);
		List tmpList;

		tmpList = loadStateTransitions(companyKey, processKey, 0);
		if (tmpList != null && tmpList.size() > 0) {
			result.addAll(tmpList);
		}

		Iterator ite = stateDefs.iterator();
		while (ite.hasNext()) {
			StateDef sd = (StateDef) ite.next();
			tmpList = loadStateTransitions(companyKey, processKey, sd.getStateKey());
			if (tmpList != null && tmpList.size() > 0) {
				result.addAll(tmpList);
			}
		}
		return result;
	}

	@Override
	public List<StateDef> loadStateDefs(int companyKey, int processKey) {
		return StateDao.loadStateDefs(companyKey, processKey);
	}

	/**
	 * True when any state definition of the process has the conditional flag "Y". A process with
	 * no states gives false.
	 */
	@Override
	public boolean isProcessWithConditionalState(int companyKey, int processKey) {
		List stateDefList = StateDao.loadStateDefs(companyKey, processKey);
		boolean flag = false;
		for (StateDef stateDef:(List<StateDef>)stateDefList) {
			  if (stateDef.getIsConditionalStateFlag().equals("Y")) {
				flag = true;
			  }
		}
		return flag;
	 }

	
	/**
	 * Creates one state definition for each non-blank form field from steps_name1 to steps_name10,
	 * in that order.
	 */
	@Override
	public void createStateDefs(Company company, int projectKey, FormSetting fs) throws ServerException, ValidationException {

		int uda_set = fs.getInt("uda_set", 0);

		String stateName = "";

		String authRole = "";
		int authKey = 0;
		int due = 0;

		// Every state created here gets the same defaults: empty e-mail and organization key
		// lists, not finished, not rejected, not conditional, and default state key 0.
		String emailTo = "";
		String orgObjKeysForProjMgrs = "";
		String orgObjKeysForProjWorkers = "";
		String orgObjKeysForProjBrowsers = "";
		String orgObjKeysForOrgSupervisors = "";
		String orgObjKeysForOrgMembers = "";

		String externalWorkflowChoice = fs.getValue("chooseOne");
		String externalWorkflowFlag = externalWorkflowChoice;

		String isFinishedStateFlag = "N";
		String isRejectedStateFlag = "N";
		String isConditionalStateFlag = "N";
		int defaultStateKey = 0;

		ValidationException ve = new ValidationException();

		// Reject the form when the step names do not pass validation
		if (checkStepsName(fs, projectKey, ve, uda_set)) {
			throw ve;
		}

		// Validation has already run at this point, so a rejected form creates no states at all.
		for (int i = 1; i <= 10; i++) {
			String val = fs.getValue("steps_name" + i);
			if (!val.equals("")) {
				stateName = fs.getValue("steps_name" + i);
				authRole = fs.getValue("auth_role" + i);
				authKey = fs.getInt("auth_key" + i, 0);
				due = fs.getInt("due" + i, 0);

				// Only the choice "external" gives "Y". Any other value, including a missing one,
				// gives "N".
				if (externalWorkflowChoice != null && externalWorkflowChoice.equals("external")) {
					externalWorkflowFlag = "Y";
				} else {
					externalWorkflowFlag = "N";
				}

				int companyKey = company.getCompanyKey();
				createStateDef(companyKey, projectKey, stateName, authRole, authKey, due, uda_set, emailTo,
				orgObjKeysForProjMgrs, orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers,
				orgObjKeysForOrgSupervisors, orgObjKeysForOrgMembers, externalWorkflowFlag, isFinishedStateFlag,
				isRejectedStateFlag, isConditionalStateFlag, defaultStateKey);
			}
		}
	}

	

	/**
	 * Fills the reference number on each state definition of the project that has none, and states
	 * that already hold one keep it. udaSet 1 sets the regular reference number, and any other
	 * value sets the document one.
	 */
	@Override
	@Transactional
	public void UDAtoStateDef(Company company, ProjectPath pp, String udaRef, int udaSet)
	    throws ServerException {
		try
			{
			int stateKey = 0;
			// A non-numeric udaRef throws NumberFormatException, which the catch below rethrows.
			int udaRefNo = Integer.parseInt(udaRef);
			Project proj = pp.getProject();
			ProjUda projUda = proj.getProjUda();
			UdaDef udaDef = projUda.getUdaDef(udaSet, udaRefNo);
			List udaValues = udaDef.getSelectionArray();
			Map hashmap = new HashMap();
			Iterator ite = null;

			ite = udaValues.iterator();
			// Generates one state key per selection value and maps value name to key. A repeated
			// name keeps the last key generated.
			while(ite.hasNext())
				{
				stateKey = this.genKey.genKey("state_def_key");
				String stateName = (String)ite.next();
				hashmap.put(stateName, stateKey);
				}

			ite = udaValues.iterator();
			while(ite.hasNext())
				{
				String stateName = (String)ite.next();
				Integer StateKey = (Integer)hashmap.get(stateName);
				// These state defs are created with project key 0 and the fixed flag values shown.
				this.StateDao.createStateDef(company.getCompanyKey(), 0, StateKey, "T", stateName, "",
						AppConstants.DEFAULT_DOC_PERMISSION_FOR_DOCFLOW, 0, "", "", "", "", "", "", "N", "N", "N", "N", -1, -1, "N", 0, true, true);
				}

			if(udaValues != null || udaValues.size() > 0)
				{
				Iterator it = proj.getTasks().iterator();
				while(it.hasNext())
					{
					TaskBase task = (TaskBase)it.next();
					// The task's UDA value is formatted and matched against the selection names.
					// Tasks whose value matches no name keep their current state.
					Integer StateKey = (Integer)hashmap.get(pp.getProject().getProjUda().getUdaDef(udaRefNo).formatUda(task.getUdaValue(udaRefNo)));
					if(StateKey != null) {
						this.TaskDao.updateTaskState(task.getTaskObjKey(), company.getCompanyKey(), StateKey);
					}
					}
				}
			// Clears the project's cached objects so later reads see the new task states.
			this.projectIF.removeCachedObjectsOfProject(company, proj.getProjObjKey());
			}
		catch(Throwable e)
			{
			throw rethrow$(e);
			}
		}

	@Transactional
	private int createStateDef(int companyKey, int projectKey, String stateName, String authRole, int authKey, int due, int udaSet,
							  String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
							  String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String externalWorkflowFlag,
							  String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag, int defaultStateKey) {
		int stateKey = 0;

		// The new key is returned so the caller can refer to the created state.
		stateKey = this.genKey.genKey("state_def_key");
		this.StateDao.createStateDef(companyKey, projectKey, stateKey, "T", stateName, "",
								AppConstants.DEFAULT_DOC_PERMISSION_FOR_DOCFLOW, due, emailTo, orgObjKeysForProjMgrs,
								orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors,
								orgObjKeysForOrgMembers, externalWorkflowFlag, isFinishedStateFlag, isRejectedStateFlag, "N", -1, -1,
								isConditionalStateFlag, defaultStateKey, true, true);
		return stateKey;
		}

	/**
	 * Body of the 21-argument createStateDef. It inserts one state row and returns the new state
	 * key.
	 */
	@Transactional
	private int createStateDef(int companyKey, int processKey,
			String stateName, String authRole, int authKey, int due, int uda_set, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String exteranlWorkflowFlag,
			boolean applyForDoc, String display, String action, String isFinishedStateFlag, String isRejectedStateFlag,
			String isConditionalStateFlag, int defaultStateKey) {
		int stateKey = 0;
		// applyForDoc picks the state type: "D" when true, "T" when false.
		String stateType = applyForDoc ? "D" : "T";
		// The key is drawn before the insert so the same value can be stored and returned.
		stateKey = this.genKey.genKey("state_def_key");
		this.StateDao.createStateDef(companyKey, processKey, stateKey, stateType, stateName, "",
				AppConstants.DEFAULT_DOC_PERMISSION_FOR_DOCFLOW, due, emailTo, orgObjKeysForProjMgrs,
				orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors,
				orgObjKeysForOrgMembers, exteranlWorkflowFlag, isFinishedStateFlag, isRejectedStateFlag, "N", -1, -1,
				isConditionalStateFlag, defaultStateKey, true, true);
		return stateKey;
	}

	/**
	 * Adds up to ten new steps from form rows numbered from stateDefSize. For example,
	 * stateDefSize 3 reads steps_name3 through steps_name12.
	 */
	@Override
	@Transactional
	public void addStateDef(Company company, int projectKey,
			int stateDefSize, FormSetting fs)
	    throws ServerException, ValidationException {
		try {
			String stateName = "";
			String authRole = "";
			// The chooseOne value is read once and applies to every step added in this call.
			String externalWorkflowFlag = fs.getValue("chooseOne");
			String isFinishedStateFlag = "N";
			String isRejectedStateFlag = "N";
			String isConditionalStateFlag = "N";
			int defaultStateKey = 0;
			int authKey = 0;
			int due = 0;
			// uda_set falls back to 0 when the form does not supply it.
			int uda_set = fs.getInt("uda_set", 0);
			ValidationException ve = new ValidationException();
			// Steps are created only when both checks return false. If checkStepsName returns
			// true, checkAllStepsName is not called and the collected ve is thrown.
			if (!this.checkStepsName(fs, projectKey, ve, uda_set)
					&& !this.checkAllStepsName(projectKey, stateDefSize, fs, ve, uda_set)) {
				for (int i = stateDefSize; i < stateDefSize + 10; i++) {
					// A row with a blank name is skipped. Gaps between filled rows are allowed.
					if (!fs.getValue("steps_name" + i).equals("")) {
						stateName = fs.getValue("steps_name" + i);
						authRole = fs.getValue("auth_role" + i);
						// auth_key and due are read without the row suffix, so every step in this
						// call gets the same values.
						authKey = fs.getInt("auth_key", 0);
						due = fs.getInt("due", 0);
						String stepWorkflowFlag;
						// Only the exact value "external" gives "Y". A null or any other value
						// gives "N".
						if (externalWorkflowFlag != null && externalWorkflowFlag.equals("external")) {
							stepWorkflowFlag = "Y";
						} else {
							stepWorkflowFlag = "N";
						}
						// The new state key is discarded.
						createStateDef(company.getCompanyKey(), projectKey, stateName, authRole, authKey, due,
								uda_set, "", "", "", "", "", "", stepWorkflowFlag, isFinishedStateFlag,
								isRejectedStateFlag, isConditionalStateFlag, defaultStateKey);
					}
				}
				return;
			}
			// Reached only when a check returned true.
			throw ve;
		} catch (Throwable undeclared$) {
			// Every throwable, including ve, leaves through rethrow$.
			throw rethrow$(undeclared$);
		}
	}

	
	/**
	 * For udaSet 1 the count is active plus inactive topics, and for 5 it is active plus inactive
	 * docs, e.g. 12 active and 3 inactive give 15. Any other set counts the project's tasks. A
	 * result of -1 means no task list or usage record was found.
	 */
	@Override
	public int getObjCount(Company company, int projKey , int udaSet) throws ServerException {

		if(udaSet != 1  && udaSet != 5 ) {
			List allTask = taskIF.loadTasksByProject(projKey, udaSet);
			
			if (allTask != null) return allTask.size();
			
			else return -1;
		}
		
		else {
			
			int total = -1;
			
			Usage usage = taskIF.getTaskByUsage(company.getCompanyKey(), projKey);
			
			if ( (usage != null) ) {
				if(udaSet == 1) {
					int inactTopic = usage.getInactiveTopicCount();
					int actTopic = usage.getActiveTopicCount();
					
					total = inactTopic + actTopic;
				}
		
				else if(udaSet == 5) {
					int inactDoc = usage.getInactiveDocCount();
					int actDoc = usage.getActiveDocCount();
					
					total = inactDoc + actDoc;
				}
			}
			
			return total;
		}
	}

	
	
	////////////////////////////////////////////////////////////////////////////////////
	// State
	/**
	 * Update StateDef
	 */
	@Override
	@Transactional
	public void updateStateDef(int company_key, int process_key,
			int state_key, String emailTo, String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers,
			String orgObjKeysForProjBrowsers, String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, 
			String  isFinishedStateFlag, String isRejectedStateFlag, 
			String  isMultiDecisionFlag, int moveNextState, int backlogState,
			String  isConditionalStateFlag, int defaultStateKey
			, boolean enableEmail, boolean enablePushNotification) {
		// The state is reloaded so that name, display, permission and due keep their stored
		// values. Only the arguments passed here are changed.
		StateDef state = this.loadStateDef(company_key, process_key, state_key);
		this.StateDao.updateStateDef(company_key, process_key, state_key,
				state.getStateName(), state.getDisplay(), state.getPermission(), state.getDue(), 
				emailTo, orgObjKeysForProjMgrs, orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors, orgObjKeysForOrgMembers,
				isFinishedStateFlag, isRejectedStateFlag, isMultiDecisionFlag, moveNextState, backlogState, isConditionalStateFlag, defaultStateKey, enableEmail, enablePushNotification);
		this.objIF.removeCachedObject(company_key, state_key);
	}

	
	/**
	 * Create my To-Do
	 * 
	 * @throws ServerException
	 */
	@Override
	@Transactional
	public void createMyToDo(Company comp, String to_do_summary,
			String to_do_desc, int userKey, CtuDate cdate)
	    throws ServerException {
		int companyKey = comp.getCompanyKey();
		int projectKey = 0;  // no project for my_todo
		int objKey = 0;
		
		int todoKey = this.genKey.genKey("to_do_key");
		// to-do type 4 marks a personal to-do
		this.ToDoDao.createToDo(projectKey, todoKey, 
				 4, objKey, 0, 0, 0,
				to_do_summary, to_do_desc, 
				cdate == null? null:cdate.toTimestampAsEndOfTheDay(comp.getTimeZone())   );
		// The owner mapping is written in the same transaction as the to-do, so either both rows
		// exist or neither does.
		this.StateDao.createTodoOwnerMapping(companyKey, todoKey, userKey, "N");
	}

	
	/**
	 * Load To-Do List
	 * 
	 * @param projObjKey
	 * @param objKey
	 * @return
	 */
	/** Counts one more origin to-do of a multi-filled state on the given transition (StateDao keeps the totals). */
	void updateMultiFilledStateTotalOriginTodo(int companyKey, int processInstanceKey, int stateInstanceKey,
			int stateTransitionInstanceKey, int userKey) {
		this.StateDao.updateMultiFilledStateTotalOriginTodo(companyKey, processInstanceKey, stateInstanceKey,
				stateTransitionInstanceKey, userKey);
	}

	/** Drops the origin to-do totals of a state instance that the process has left. */
	void resetMultiFilledStateTotalOriginTodo(StateInstance stateInstance) {
		this.StateDao.deleteMultiFilledStateTotalOriginTodo(stateInstance.getProcessInstanceKey(),
				stateInstance.getStateInstanceKey());
	}

	/**
	 * The object's to-dos at the new state instance take the time of this step as their creation
	 * time; returns them.
	 */
	List<ToDo> updateToDoForUserKey(Company company, User user, StateInstance newStateInstance, int objKey,
			int udaSet, int projObjKey, Timestamp newTodoTimestamp) {
		List<ToDo> toDos = loadToDoForObjKey(projObjKey, objKey).stream()
				.filter(t -> t.getStateInstanceKey() == newStateInstance.getStateInstanceKey())
				.collect(Collectors.toList());
		for (ToDo toDo : toDos) {
			this.ToDoDao.updateToDoCreatedAt(toDo.getToDoKey(), newTodoTimestamp);
			toDo.setCreatedAt(newTodoTimestamp);
		}
		return toDos;
	}

	@Override
	public List<ToDo> loadToDoForObjKey(int projObjKey, int objKey) {
		// The whole project To-Do list is loaded and then filtered in memory by objKey.
		List<ToDo> toDoList = ToDoDao.loadProjectToDoList(projObjKey).stream().filter(t -> t.getObjKey()==objKey).collect(Collectors.toList());
		
		return toDoList;
	}

	/**
	 * Get To-Do
	 * 
	 * @param projObjKey
	 * @param toDoKey	
	 * @return
	 */
	@Override
	public ToDo getToDo(int projObjKey, int toDoKey) {
		ToDo toDo = ToDoDao.loadToDo(projObjKey,toDoKey);
		return toDo;
	}

	/**
	 * Get To-Do
	 * 
	 * @param toDoKey	
	 * @return
	 */
	@Override
	public ToDo getToDo(int toDoKey) {
		ToDo toDo = ToDoDao.loadToDo(toDoKey);
		return toDo;
	}

	/**
	 * Delete my To-Do
	 * 
	 * @param toDoKey
	 * @throws ServerException
	 */
	@Override
	@Transactional
	public void deleteMyToDo(Company comp, int toDoKey)
	    throws ServerException {
		// Project key 0 matches the key used when personal to-dos are created.
		this.ToDoDao.deleteToDo(0, toDoKey);
		this.StateDao.deleteTodoOwnerMapping(comp.getCompanyKey(), toDoKey);
	}

	
	/**
	 * Delete the given To-Do items
	 * 
	 * @param projObjKey
	 * @param toDoType
	 * @param objKey
	 * @param objType
	 * @param companyKey
	 */
	@Override
	@Transactional
	public void deleteToDo(int projKey, int toDoType, int objKey,
			int objType, int companyKey, List canDeleteToDoList) {
		// Owner mappings, alarms and owners are cleaned up only when a list is given and the type
		// is not 4 (personal). The to-do rows themselves are always deleted.
		if(canDeleteToDoList != null &&  toDoType != 4) {//check for my todo
			
			for(Object todoObj : canDeleteToDoList) {
				ToDo toDo = (ToDo) todoObj;
				
				this.StateDao.deleteTodoOwnerMapping(companyKey, toDo.getToDoKey());
				this.AlarmDao.deleteAlarm(AppConstants.ALARM_TYPE_EXPIRED_TODO, toDo.getToDoKey());
				
			}
			this.StateDao.deleteTodoOwner(companyKey, objKey, objType);

		} 
		this.ToDoDao.deleteToDo(projKey,toDoType, objKey);
	}

	
	@Override
	public List<StateDef> getNextSteps(int companyKey, int processKey, int state1Key)throws ServerException{
		List<StateDef> nextStepList = new ArrayList<StateDef>();

		com.fenmetia.tm.data.Process process = loadProcess(companyKey, processKey);

		State state = process.getState(state1Key);
		if(state == null) {
			return nextStepList;
		}
		// The current state's own definition comes first in the list. Conditional targets follow,
		// then plain transitions, and any target key not found in the process is skipped.
		if(state.getStateDef() != null) {
			nextStepList.add(state.getStateDef());
		}
		List<StateTransitionCond> stateTransitionCondList = state.getStateTransCond();
		if(stateTransitionCondList != null) {
			for(StateTransitionCond childStateTransition : stateTransitionCondList) {
				State nextState = process.getState(childStateTransition.getState2Key());
				if(nextState == null) {
					continue;
				}
				nextStepList.add(nextState.getStateDef());
			}
		}
		List<StateTransition> stateTransitionList = state.getStateTrans();
		if(stateTransitionList != null) {
			for(StateTransition childStateTransition : stateTransitionList) {
				State nextState = process.getState(childStateTransition.getState2Key());
				if(nextState == null) {
					continue;
				}
				nextStepList.add(nextState.getStateDef());
			}
		}
		return nextStepList;
	}

	
	@Override
	public List<StateInstance> getNextStepsInstance(ProcessInstance processInstance, int stateInstance1Key) throws ServerException{
		List<StateInstance> nextStepList = new ArrayList<StateInstance>();
		
		// A null instance or an unknown runtime state gives an empty list rather than an
		// exception.
		if(processInstance == null) {
			return nextStepList;
		}
		
		RuntimeState runtimeState = processInstance.getRuntimeState(stateInstance1Key);
		if(runtimeState == null) {
			return nextStepList;
		}
		
		// As in getNextSteps, the current instance comes first, then the targets of its
		// transitions.
		if(runtimeState.getStateInstance() != null) {
			nextStepList.add(runtimeState.getStateInstance());
		}
		List<StateTransitionInstance> stateTransitionInstanceList = runtimeState.getStateTrans();
		if(stateTransitionInstanceList != null) {
			for(StateTransitionInstance childStateTransitionInstance : stateTransitionInstanceList) {
				RuntimeState nextRuntimeState = processInstance.getRuntimeState(childStateTransitionInstance.getStateInstance2Key());
				if(nextRuntimeState == null) {
					continue;
				}
				nextStepList.add(nextRuntimeState.getStateInstance());
			}
		}
		return nextStepList;
	}

	
	/**
	 * Get the beginning of the process next step
	 * @param proj
	 * @return
	 */
	private List<Integer> getBeginningStep(Project proj,int udaSet) {
		List<Integer> nextSteps = new LinkedList<>();
		List<StateDef> steps = loadStateDefs(proj.getProjObjKey(), udaSet);
		
		// A first step is returned only when more than one step exists; a single step or a null
		// list gives an empty list.
		if(steps != null&&steps.size()>1) {
			StateDef sd = steps.get(0);
			nextSteps.add(sd.getStateKey());
		}
		return nextSteps;
	}

	
	/**
	 * Check to see if there is a duplicate Step name
	 * @param fs
	 * @param projectKey
	 * @param ve
	 * @return
	 * @throws ServerException
	 */
	@Override
	public boolean checkStepsName(FormSetting fs, int projectKey, ValidationException ve, int udaSet) throws ServerException {
		boolean result = false;
		List<StateDef> loadStateDefList = loadStateDefs(projectKey, udaSet);
		// With 3 stored steps, size is 4 and fields steps_name4 to steps_name14 are checked
		// (eleven fields). A null list gives size 0, so fields 0 to 10 are checked.
		int size = loadStateDefList == null ? 0 : loadStateDefList.size() + 1;
		
		for(int j = size; j <= size + 10; j++) {
			String temp = fs.getValue("steps_name" + j).trim();
			
			if(!temp.equals("")) {
				for(int i = j + 1; i <= size + 10; i++) {
					if(temp.equals(fs.getValue("steps_name" + i))) {
						ve.addMessage("steps_name" + i, "msg.validation.pteam_start_name_error");
						fs.markLabel("steps_name" + i);
						
						// Only later fields are compared with field j, so the earlier of two equal
						// names stays unmarked, and break marks just the first later copy for each
						// j.
						result = true;
						
						break;
					}
				}
			}
		}
		
		return result;
	}

	
	/**
	 * Verify that the name of the step is the same as the name of the step in the database
	 * @param fs
	 * @param projectKey
	 * @param ve
	 * @throws ServerException
	 */
	private boolean checkAllStepsName(int projectKey, int stateDefSize, FormSetting fs, ValidationException ve, int udaSet) throws ServerException {
		boolean result = false;
		
		for(int i = stateDefSize; i <= stateDefSize + 10; i++) {
			String temp = fs.getValue("steps_name" + i).trim();
			
			// The stored steps are loaded again for each of the eleven form fields, and the
			// trimmed field value is compared with every stored step name.
			Iterator<StateDef> stateIterator = loadStateDefs(projectKey, udaSet).iterator();
			StateDef state;
			while(stateIterator.hasNext()) {
				state = stateIterator.next();
				
				if(temp.equals(state.getStateName())) {
					ve.addMessage("steps_name" + i, "msg.validation.pteam_start_name_db_repeat");
					fs.markLabel("steps_name" + i);
					
					result = true;
					
					break;
				}
			}
		}
		
		return result;
	}

	
	// The first known user among the user IDs held in UDA taskUdas becomes the owner of each task
	// of the UDA set (or of each topic of the project); an object naming no known user keeps its owner.
	@Override
	@Transactional
	public void toConverOwner( FormSetting fs,Company company, Project project,int udaSet)throws ServerException {
		// -1 means the taskUdas field is missing or unset, in which case no owner conversion
		// happens.
		int udaRefNO = fs.getInt("taskUdas",-1);
		if(udaRefNO != -1) {
			// A task value of "Y" converts task owners; any other value converts topic owners.
			if(fs.getValue("task").equals("Y")) {
				for (TaskBase task : this.TaskDao.loadAllTasksByProject(project.getProjObjKey(), udaSet)) {
					User owner = firstKnownUser(company, task.getUdaValue(udaRefNO));
					if (owner != null) this.TaskDao.updateTaskOwner(task.getTaskObjKey(), company.getCompanyKey(), owner.getUserKey());
				}
			}else {
				for (TopicBase topic : project.getTopics()) {
					User owner = firstKnownUser(company, topic.getUdaValue(udaRefNO));
					if (owner != null) this.TopicDao.updateTopicOwner(topic.getTopicObjKey(), owner.getUserKey());
				}
			}
			this.projectIF.removeCachedObjectsOfProject(company, project.getProjObjKey());
		}
	}

	private User firstKnownUser(Company company, String userIDs) throws ServerException {
		for (String userID : CtuUtil.makeTokens(userIDs, ",")) {
			User user = this.userIF.getUserByUserID(company, userID.trim());
			if (user != null) return user;
		}
		return null;
	}

	
	
	
	@Override
	@Transactional
	public void updateToDo(Company comp, int to_do_key, String to_do_summary, String to_do_desc, CtuDate deadline) {
		ToDo toDo = new ToDo();
		
		toDo.setToDoKey(to_do_key);
		toDo.setSummary(to_do_summary);
    	toDo.setMessage(to_do_desc);
		toDo.setDeadline(deadline);
		
		ToDoDao.updateToDo(comp, toDo);
	}

	
	/**
	 * update toDo summary
	 * @param projObjKey
	 * @param objKey
	 * @param toDoSummary
	 */
	@Override
	@Transactional
	public void updateToDoSummary(int projObjKey, int objKey, String toDoSummary) {
		ToDoDao.updateSummary(projObjKey, objKey, toDoSummary);
	}

	
	/**
	 * @param company
	 * @param toDoList
	 * @param fs
	 * @return
	 */
	@Override
	public Map getToDoStatisticsMap(Company company, List toDoList, FormSetting fs) {
		Map summary = new HashMap();
		
		boolean showsToDo = fs.containsKey("show_to_do");
		this.gatherToDoStatistics(company, showsToDo, fs.getInt("status", -1), toDoList, summary, new HashMap());
		
		Map ret = new HashMap();
		// Keys 1 to 4 are the buckets expired, today, within seven days and other, and -1 is the
		// total.
		ret.put("expired", String.valueOf(summary.get(1)));
		ret.put("other", String.valueOf(summary.get(4)));
		ret.put("finish", String.valueOf(summary.get(0)));
		ret.put("seven", String.valueOf(summary.get(3)));
		ret.put("today", String.valueOf(summary.get(2)));
		ret.put("taskSum", String.valueOf(summary.get(-1)));
		
		return ret;
	}

	
	/**
	 * @param company
	 * @param showsToDo
	 * @param showedStatusOfToDo 
	 * @param toDoList
	 * @param toDoStatusMappedSummary
	 */
	@Override
	public void gatherToDoStatistics(Company company, boolean showsToDo, int showedStatusOfToDo, List toDoList, Map<Integer, Integer> toDoStatusMappedSummary, Map<Integer, List<ToDo>> toDoStatusMappedList) {
		// This condition has an empty body, so an empty list carries on and puts zero counts and
		// empty lists in both maps.
		if((toDoList != null) && (toDoList.size() == 0)) {
		}
		
		CtuDate nowDate = new CtuDate();
		nowDate.setToToday();
		CtuDate sevenDaysDate = new CtuDate();
		sevenDaysDate.setToToday();
		sevenDaysDate.addDays(7);
		CtuDate dieDate = new CtuDate();
		
		boolean viewsAll = (showedStatusOfToDo == -1);
		int sum = 0;
		int expired = 0;
		int today = 0;
		int seven = 0;
		int other = 0;
		int finish = 0;
		int status;
		
		List expiredToDo = new ArrayList();
		List todayToDo = new ArrayList();
		List sevenToDo = new ArrayList();
		List otherToDo = new ArrayList();
		Iterator it = toDoList.iterator();
		ToDo toDo;
		boolean dateExist;
		while(it.hasNext()) {
			dateExist = true;
			toDo = (ToDo)it.next();
			
			if(toDo.getDeadline() == null) {
				dateExist = false;
			}
			else{
				dieDate = new CtuDate(toDo.getDeadline(), company.getTimeZone());
			}
			
			sum++;
			
			// status: 1 expired, 2 today, 3 within seven days, 4 others
			if(dateExist&&dieDate.getYYYYMMDD()!=0) {
				if(dieDate.isOlder(nowDate)) {
					expired++;
					status = 1;
					expiredToDo.add(toDo);
				}else if(dieDate.getYYYYMMDD() == nowDate.getYYYYMMDD()) {
					
					today++;
					status = 2;
					todayToDo.add(toDo);
				}else if(dieDate.isOlderOrEqual(sevenDaysDate)) {
					
					seven++;
					status = 3;
					sevenToDo.add(toDo);
				}else {
					other++;
					status = 4;
					otherToDo.add(toDo);
				}
			}else {
				other++;
				status = 4;
				otherToDo.add(toDo);
			}
			
			if(!showsToDo) {
				it.remove();
			}
			else if(!viewsAll) {
				if(status != showedStatusOfToDo) {
					it.remove();
				}
			}
		}
		
		// finish is never incremented here, so key 0 is always 0. Key -1 holds the total of all
		// items seen.
		toDoStatusMappedSummary.put(0, finish);
		toDoStatusMappedSummary.put(1, expired);
		toDoStatusMappedSummary.put(2, today);
		toDoStatusMappedSummary.put(3, seven);
		toDoStatusMappedSummary.put(4, other);
		toDoStatusMappedSummary.put(-1, sum);
		
		toDoStatusMappedList.put(1, expiredToDo);
		toDoStatusMappedList.put(2, todayToDo);
		toDoStatusMappedList.put(3, sevenToDo);
		toDoStatusMappedList.put(4, otherToDo);
	}

    @Override
    public List<ToDo> filterToDo(List<ToDo> inputToDoList, Map<Integer, String> toDoKeyM2ObjOwnerDispName, Map<Integer, DocDelivery> docDeliveries, Map<Integer, Doc> docs, int toDoTypeCond,
            String projNameCond, String ownerCond, Timestamp deadlineCond, int companyKey) {
        List<ToDo> output = new ArrayList<>();
        // Falls back to 0 when the company has no process substitution issue type. The type 18
        // filter below then only excludes issues whose type key is 0.
        int processSubstitutionKey = marsIF.findProcessSubstitutionIssueType(companyKey).map(IssueType::getIssueTypeKey).orElse(0);
        for (ToDo todo : inputToDoList) {
            boolean matches = true;
            if (toDoTypeCond == 1) {
                // Filter 1 groups to-do types 1, 12, 13, 14, 16 and 17. A type 18 to-do also
                // counts when its issue originated from type 3.
                matches = todo.getToDoType() == 1 || todo.getToDoType() == 12
                        || todo.getToDoType() == 13 || todo.getToDoType() == 14
                        || todo.getToDoType() == 16 || todo.getToDoType() == 17;
                if (!matches && todo.getToDoType() == 18) {
                    // Every type 18 to-do that reaches this point costs one issue lookup.
                    Issue issue = marsIF.getIssue(todo.getObjKey());
                    if (3 == issue.getOriginatorType()) {
                        matches = true;
                    }
                }
            } else if (toDoTypeCond == 27 || toDoTypeCond == 28) {
                matches = false;
                if (todo.getToDoType() == 18) {
                    // Filter 27 keeps deliveries of type "I" and filter 28 keeps type "O".
                    String type = toDoTypeCond == 27 ? "I" : "O";
                    Issue issue = marsIF.getIssue(todo.getObjKey());
                    if (24 == issue.getOriginatorType()) {
                        // For an issue that originated from type 24, the delivery is looked up by
                        // the issue's originator key. Otherwise the to-do's process instance key
                        // is looked up in the supplied map. When neither applies, the to-do stays
                        // excluded.
                        matches = type.equals(docDeliveryIF.getDocDeliveryByDocDeliveryKey(companyKey, issue.getOriginatorKey()).getType());
                    } else if (docDeliveries.containsKey(todo.getProcessInstanceKey())) {
                        matches = type.equals(docDeliveries.get(todo.getProcessInstanceKey()).getType());
                    }
                }
            } else if (toDoTypeCond == 5) {
                Doc doc = docs.get(todo.getProcessInstanceKey());
                // matches starts true here. Type 26 is always excluded. Other types need to be 5
                // or to have a doc under their process instance key. A type 18 to-do is then let
                // back in when its issue originated from type 6.
                matches &= todo.getToDoType() != 26 && (todo.getToDoType() == 5 || doc != null);
                if (todo.getToDoType() == 18) {
                    matches |= marsIF.getIssue(todo.getObjKey()).getOriginatorType() == 6;
                }
            } else if (toDoTypeCond == 18) {
                matches = todo.getToDoType() == 18;
                if (matches) {
                    Issue issue = marsIF.getIssue(todo.getObjKey());
                    // Process substitution issues are kept out of the plain type 18 filter.
                    matches = issue.getIssueTypeKey() != processSubstitutionKey;
                }
            } else {
                // Any other filter value is an exact to-do type match.
                matches &= todo.getToDoType() == toDoTypeCond;
            }
            if (!matches) {
                continue;
            }
            // A blank project name filter is ignored. Otherwise the match is a case-insensitive
            // substring test on trimmed values, so "Alp" matches " alpha ".
            if (!projNameCond.trim().equals("")) {
                matches &= todo.getProjName().trim().toLowerCase().indexOf(projNameCond.trim().toLowerCase()) != -1;
            }
            if (!matches) {
                continue;
            }
            if (!ownerCond.trim().equals("")) {
                // When an owner filter is given, a to-do with no owner display name in the map is
                // dropped.
                String ownerDispName = toDoKeyM2ObjOwnerDispName.get(todo.getToDoKey());
                if (ownerDispName != null) {
                    matches &= ownerDispName.trim().toLowerCase().indexOf(ownerCond.trim().toLowerCase()) != -1;
                } else {
                    matches &= false;
                }
            }
            if (!matches) {
                continue;
            }
            if (deadlineCond != null) {
                Timestamp todoDeadLine = todo.getDeadline();
                if (todoDeadLine != null) {
                    // Keeps to-dos due on or before the cutoff; a deadline equal to the cutoff is
                    // kept. A to-do without a deadline is dropped whenever a cutoff is given.
                    matches &= !todoDeadLine.after(deadlineCond);
                } else {
                    matches &= false;
                }
            }
            if (matches) {
                output.add(todo);
            }
        }
        return output;
    }

	/**
	 * Rebuilds the enabled task-flow set list for a project and stores it as a comma-separated
	 * string. Runs in the caller's transaction if there is one.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void enableUdaTaskFlow(final int companyKey, final ProjectBase pb, final int nUdaSet, final boolean isEnable)
	{
		StringBuilder strBuffer = new StringBuilder();
		String strUdaSets = "";
		boolean isDocFlowEnabled = false;
		
		List<Integer> udaLists = new LinkedList<Integer>();
		// Actual sets come before pseudo sets, and this order fixes the order of values in the
		// stored string.
		for (int actuaUda : AppConstants.ACTUAL_UDA_SET_ARRAY)
		{
			udaLists.add(actuaUda);
		}
		for (int pseudoUda : AppConstants.PSEUDO_UDA_SET_ARRAY)
		{
			udaLists.add(pseudoUda);
		}
		
		for (int uda : udaLists)
		{
			// Only the set named by nUdaSet takes the caller's flag; every other set keeps its
			// current state from pb. If the lists held 1, 2 and 5, pb had 1 and 5 enabled, and the
			// call was (nUdaSet=2, isEnable=true), the stored string would be "1,2,5". With
			// isEnable=false it would be "1,5".
			boolean isEnabledByInvoker = uda == nUdaSet && isEnable;
			boolean isEnabledOriginally = uda != nUdaSet && pb.isTaskFlowEnabled(uda);
			if ( isEnabledByInvoker || isEnabledOriginally )
			{
				// The separator goes only between entries. If nothing is enabled, an empty string
				// is stored, which clears every set. A value listed in both arrays would be
				// appended twice.
				strBuffer.append(strBuffer.length() > 0 ? SEPERATOR : "").append(uda);
				if (uda == 5)
				{
					isDocFlowEnabled = true; 
				}
			}			
		}

		strUdaSets = strBuffer.toString();
		ProjectDao.setTaskFlowForSpecifiedUdaSet(companyKey, pb.getProjObjKey(), strUdaSets);
		// The cached project is dropped after the write so later reads reload the new flags. The
		// pb passed in is not changed.
		projectIF.removeCachedProject(companyKey, pb.getProjObjKey());
	}

	
	/**
	 * Updates a file document's workflow state, process and security flag from the form, keeping
	 * its other fields.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void directUpdateProjFile(Project proj, User user, Company company, Doc oldDoc,
			FormSetting fs) {
		try
		{
    		ValidationException ve = new ValidationException();
    		// A null version counts as empty, and it is trimmed before it is compared with the
    		// form value.
    		String oldVersion = oldDoc.getCurrVersion()==null ? "" : oldDoc.getCurrVersion().trim() ;
    		String knowledges = fs.getValue("knowledges",oldDoc.getKnowledgeTypes());
    		int docVersionDefKey = 0;
    		DocVersionDef def = docIF.getDocVersionDef(proj, company, knowledges);
    		docVersionDefKey = def.getDocVersionDefKey();
    		DocVersionRule rule = docVersionIF.getDocVersionRule(company);
    		
    		String currVersion = fs.getValue("curr_version", oldVersion);
    		String prevVersion = oldDoc.getPrevVersion();
    		// When the form changes the version, the old version becomes the previous one. The
    		// check below can then replace it with the new version.
    		if (! oldVersion.equals(currVersion))
    		{
    			prevVersion = oldVersion;
    		}
    		if (docIF.isVersion1UpperThanVersion2(rule, docVersionDefKey, oldVersion,currVersion)){
    			prevVersion = currVersion;
    		}
    			

    		// check whether version is valid. 
    		if(! oldDoc.isUnfinished()) {
    			docIF.validCurrentVersion(def, company, fs, ve, currVersion, "curr_version",knowledges, user.getResourceBundle());
    		}
    		
    		// The form's process key overrides the document's, falling back to the stored one.
    		int processKey = fs.getInt("process_key", oldDoc.getProcessKey());
    		
			// The form value must be "instanceKey,stateKey", e.g. "12,3" gives instance 12 and
			// state 3. Any other number of parts keeps the document's old keys. If only the second
			// number fails to parse, the new instance key is kept with the old state key.
			String[] temp = fs.getValue("state_instance_key").split(",");
			int stateInstanceKey = oldDoc.getStateInstanceKey();
			int stateKey = oldDoc.getStateKey();
			if(temp.length==2)
			{
				try
				{
					stateInstanceKey = Integer.parseInt(temp[0]);
					stateKey = Integer.parseInt(temp[1]);
				}
				catch (Exception e)
				{
					logger.warn("state_instance_key not Correct", e);
				}
			}
			// A missing reply becomes an empty string, and whitespace is trimmed.
			String processReply = fs.getValue("process_reply", "").trim();
    		String doc_security_enabled_flag = fs.getValue("doc_security_enabled_flag", oldDoc.getDocSecurityEnabledFlag());
    		
    		// updateSimpleDoc 
    		// do not change folder in this case
    		docIF.updateSimpleDoc(user, company, proj, oldDoc, oldDoc.getIsArchivedFlag(), oldDoc.getFolderObjKey(), stateKey, 
    				processKey, stateInstanceKey, 0,
					oldDoc.getSize(), oldDoc.getToBeFilled(), oldDoc.getDocSummary(), oldDoc.getAppLongData(), oldDoc.getAppShortData(), 
					"", oldDoc.getKnowledgeTypes(), oldDoc.getIsRequiredFlag(),  oldDoc.getSerialNumber(), 
					oldDoc.getAccessList(), oldDoc.getUserGroupAccessList(), oldDoc.getSubTeamAccessList(), oldDoc.getOrgAccessList(), 
					oldDoc.getDocVersionDefKey(), oldDoc.getCurrVersion(), oldDoc.getPrevVersion(),
					oldDoc.getConfidentialityKey(), oldDoc.getSdaArray(), oldDoc.getUdaArray(), 
					true, oldDoc.getVerifiedAt(), "", processReply, doc_security_enabled_flag, oldDoc.getDocSecurityPolicyKey(), fs,
					oldDoc.getAuthor(), oldDoc.getNote(), oldDoc.getRestrictActualDate(),
					oldDoc.getPhotoDate(), oldDoc.getPhotoLocation());			
		} 
		catch (Throwable t)
		{
			throw rethrow$(t);
		}
	}

	
	
	/**
	 * Same flow for a link document, except the version is always validated and the security flag
	 * is kept from oldDoc.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void directUpdateProjHref(Project proj, User user, Company company,
			Doc oldDoc, FormSetting fs) {
		try
		{
    		ValidationException ve = new ValidationException();
    		String oldVersion = oldDoc.getCurrVersion()==null ? "" : oldDoc.getCurrVersion().trim() ;
    		String knowledges = fs.getValue("knowledges",oldDoc.getKnowledgeTypes());
    		int docVersionDefKey = 0;
    		DocVersionDef def = docIF.getDocVersionDef(proj, company, knowledges);
    		docVersionDefKey = def.getDocVersionDefKey();
    		docVersionIF.getDocVersionRule(company);
    		
    		String currVersion = fs.getValue("curr_version", oldVersion);

    		// check whether version is valid. 
    		docIF.validCurrentVersion(def, company, fs, ve, currVersion, "curr_version",knowledges, user.getResourceBundle());
    		
    		int processKey = fs.getInt("process_key", oldDoc.getProcessKey());
    		
			String[] temp = fs.getValue("state_instance_key").split(",");
			int stateInstanceKey = oldDoc.getStateInstanceKey();
			int stateKey = oldDoc.getStateKey();
			if(temp.length==2)
			{
				try
				{
					stateInstanceKey = Integer.parseInt(temp[0]);
					stateKey = Integer.parseInt(temp[1]);
				}
				catch (Exception e)
				{
					logger.warn("state_instance_key not Correct", e);
				}
			}
			String processReply = fs.getValue("process_reply", "").trim();
    		
    		// Collected validation messages stop the update before anything is written.
    		if(ve.hasMessage())
    			throw ve;
    		
    		// updateSimpleDoc 
    		docIF.updateSimpleDoc(user, company, proj, oldDoc, oldDoc.getIsArchivedFlag(), oldDoc.getFolderObjKey(), stateKey, 
    				processKey, stateInstanceKey, 0,
					oldDoc.getSize(), oldDoc.getToBeFilled(), oldDoc.getDocSummary(), oldDoc.getAppLongData(), oldDoc.getAppShortData(), 
					"", oldDoc.getKnowledgeTypes(), oldDoc.getIsRequiredFlag(),  oldDoc.getSerialNumber(), 
					oldDoc.getAccessList(), oldDoc.getUserGroupAccessList(), oldDoc.getSubTeamAccessList(), oldDoc.getOrgAccessList(), 
					oldDoc.getDocVersionDefKey(), oldDoc.getCurrVersion(), oldDoc.getPrevVersion(),
					oldDoc.getConfidentialityKey(), oldDoc.getSdaArray(), oldDoc.getUdaArray(), 
					true, oldDoc.getVerifiedAt(), "", processReply, oldDoc.getDocSecurityEnabledFlag(), oldDoc.getDocSecurityPolicyKey(), fs,
					oldDoc.getAuthor(), oldDoc.getNote(), oldDoc.getRestrictActualDate(),
					oldDoc.getPhotoDate(), oldDoc.getPhotoLocation());			
		} 
		catch (Throwable t)
		{
			throw rethrow$(t);
		}

	}

	
	
	/**
	 * Same flow as directUpdateProjHref, applied to notes.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void directUpdateProjNotes(Project proj, User user, Company company,
			Doc oldDoc, FormSetting fs) {
		try
		{
    		ValidationException ve = new ValidationException();
    		String oldVersion = oldDoc.getCurrVersion()==null ? "" : oldDoc.getCurrVersion().trim() ;
    		String knowledges = fs.getValue("knowledges",oldDoc.getKnowledgeTypes());
    		int docVersionDefKey = 0;
    		DocVersionDef def = docIF.getDocVersionDef(proj, company, knowledges);
    		docVersionDefKey = def.getDocVersionDefKey();
    		docVersionIF.getDocVersionRule(company);
    		
    		String currVersion = fs.getValue("curr_version", oldVersion);
    		// check whether version is valid. 
    		docIF.validCurrentVersion(def, company, fs, ve, currVersion, "curr_version",knowledges, user.getResourceBundle());
    		
    		int processKey = fs.getInt("process_key", oldDoc.getProcessKey());
    		
			String[] temp = fs.getValue("state_instance_key").split(",");
			int stateInstanceKey = oldDoc.getStateInstanceKey();
			int stateKey = oldDoc.getStateKey();
			if(temp.length==2)
			{
				try
				{
					stateInstanceKey = Integer.parseInt(temp[0]);
					stateKey = Integer.parseInt(temp[1]);
				}
				catch (Exception e)
				{
					logger.warn("state_instance_key not Correct", e);
				}
			}
			String processReply = fs.getValue("process_reply", "").trim();
    		
    		if(ve.hasMessage())
    			throw ve;

    		// updateSimpleDoc 
    		docIF.updateSimpleDoc(user, company, proj, oldDoc, oldDoc.getIsArchivedFlag(), oldDoc.getFolderObjKey(), stateKey, 
    				processKey, stateInstanceKey, 0,
					oldDoc.getSize(), oldDoc.getToBeFilled(), oldDoc.getDocSummary(), oldDoc.getAppLongData(), oldDoc.getAppShortData(), 
					"", oldDoc.getKnowledgeTypes(), oldDoc.getIsRequiredFlag(),  oldDoc.getSerialNumber(), 
					oldDoc.getAccessList(), oldDoc.getUserGroupAccessList(), oldDoc.getSubTeamAccessList(), oldDoc.getOrgAccessList(), 
					oldDoc.getDocVersionDefKey(), oldDoc.getCurrVersion(), oldDoc.getPrevVersion(),
					oldDoc.getConfidentialityKey(), oldDoc.getSdaArray(), oldDoc.getUdaArray(), 
					true, oldDoc.getVerifiedAt(), "", processReply, oldDoc.getDocSecurityEnabledFlag(), oldDoc.getDocSecurityPolicyKey(), fs,
					oldDoc.getAuthor(), oldDoc.getNote(), oldDoc.getRestrictActualDate(),
					oldDoc.getPhotoDate(), oldDoc.getPhotoLocation());			
		} 
		catch (Throwable t)
		{
			throw rethrow$(t);
		}	
	}

	/**
	 * Same flow for a co-document. The access list is filtered first and no version validation is
	 * done.
	 */
	@Transactional(propagation = Propagation.REQUIRED)
	public void directUpdateProjCodoc(Project proj, User user, Company company, String appShortData,
			Doc oldDoc, FormSetting fs) {
		try
		{
    		ValidationException ve = new ValidationException();
    		// The access list in the form settings is filtered before those settings are read and
    		// passed to updateSimpleDoc.
    		topicIF.filterAccessList(fs, proj);
    		String oldVersion = oldDoc.getCurrVersion()==null ? "" : oldDoc.getCurrVersion().trim() ;
    		String knowledges = fs.getValue("knowledges",oldDoc.getKnowledgeTypes());
    		int docVersionDefKey = 0;
    		DocVersionDef def = docIF.getDocVersionDef(proj, company, knowledges);
    		docVersionDefKey = def.getDocVersionDefKey();
    		docVersionIF.getDocVersionRule(company);

    		fs.getValue("curr_version", oldVersion);
    		
    		int processKey = fs.getInt("process_key", oldDoc.getProcessKey());
    		
			String[] temp = fs.getValue("state_instance_key").split(",");
			int stateInstanceKey = oldDoc.getStateInstanceKey();
			int stateKey = oldDoc.getStateKey();
			if(temp.length==2)
			{
				try
				{
					stateInstanceKey = Integer.parseInt(temp[0]);
					stateKey = Integer.parseInt(temp[1]);
				}
				catch (Exception e)
				{
					logger.warn("state_instance_key not Correct", e);
				}
			}
			String processReply = fs.getValue("process_reply", "").trim();
    		
    		if(ve.hasMessage())
    			throw ve;

    		// updateSimpleDoc 
    		docIF.updateSimpleDoc(user, company, proj, oldDoc, oldDoc.getIsArchivedFlag(), oldDoc.getFolderObjKey(), stateKey, 
    				processKey, stateInstanceKey, 0,
					oldDoc.getSize(), oldDoc.getToBeFilled(), oldDoc.getDocSummary(), oldDoc.getAppLongData(), oldDoc.getAppShortData(), 
					"", oldDoc.getKnowledgeTypes(), oldDoc.getIsRequiredFlag(),  oldDoc.getSerialNumber(), 
					oldDoc.getAccessList(), oldDoc.getUserGroupAccessList(), oldDoc.getSubTeamAccessList(), oldDoc.getOrgAccessList(), 
					oldDoc.getDocVersionDefKey(), oldDoc.getCurrVersion(), oldDoc.getPrevVersion(),
					oldDoc.getConfidentialityKey(), oldDoc.getSdaArray(), oldDoc.getUdaArray(), 
					true, oldDoc.getVerifiedAt(), "", processReply, oldDoc.getDocSecurityEnabledFlag(), oldDoc.getDocSecurityPolicyKey(), fs,
					oldDoc.getAuthor(), oldDoc.getNote(), oldDoc.getRestrictActualDate(),
					oldDoc.getPhotoDate(), oldDoc.getPhotoLocation());			
		} 
		catch (Throwable t)
		{
			throw rethrow$(t);
		}	
	}

    @Override
    public List<ProjSubTeamMember> correctSubteamMembers(CtuResourceBundle rb, List<ProjSubTeamMember> original) {
        List<ProjSubTeamMember> correctedResult = new LinkedList<ProjSubTeamMember>();
        if (original == null) {
            // A null input gives null, while an empty list gives an empty result. The result is
            // always a new list.
            return null;
        }
        for (int i = 0; i < original.size(); i++) {
            ProjSubTeamMember pstm = original.get(i);
            // -99999 / -88888 are the virtual group keys for all internal / all external users
            if (pstm.getUserKey() == -99999) {
                // A new member object is built instead of changing the original, and it uses the
                // localized group name for both name fields.
                pstm = new ProjSubTeamMember(pstm.getProjSubTeamKey(), pstm.getUserKey(), rb.getString("all_internal_user_virtual_group"), rb.getString("all_internal_user_virtual_group"),
                        pstm.getUserStatus(), pstm.getUserType());
            } else if (pstm.getUserKey() == -88888) {
                pstm = new ProjSubTeamMember(pstm.getProjSubTeamKey(), pstm.getUserKey(), rb.getString("all_external_user_virtual_group"), rb.getString("all_external_user_virtual_group"),
                        pstm.getUserStatus(), pstm.getUserType());
            }
            correctedResult.add(pstm);
        }
        return correctedResult;
    }

    @Override
    public void startExternalWorkflowProcess(ProjectBase projectBase, Company company, StateDef stateDef, String processId, String userID, int objType, int objKey, int udaSet, String note)
            throws ServerException {
        int projObjKey = projectBase.getProjObjKey();
        String projName = projectBase.getProjName();
        List stateDefsList = loadStateDefs(projObjKey, udaSet);
        int approvedStateKey = 0;
        int rejectedStateKey = 0;
        // If several states carry the approved flag, the last one wins. A state flagged approved
        // is never taken as rejected. Either key stays 0 when no state has its flag.
        for (Object obj : stateDefsList) {
            StateDef stateDefObj = (StateDef) obj;
            if (stateDefObj.isUsedAsExternalWorkflowApproved()) {
                approvedStateKey = stateDefObj.getStateKey();
            } else if (stateDefObj.isUsedAsExternalWorkflowRejected()) {
                rejectedStateKey = stateDefObj.getStateKey();
            }
        }
        String[] udaValues = getObjectValues(company, objType, objKey);
        externalWorkflowIF.startProcess(processId, userID, projObjKey, projName, objKey, udaSet, approvedStateKey, rejectedStateKey, udaValues, note);
    }

    @Override
    public StateDef getStateOfExternalWorkflowProcess(int projKey, int udaSet, String stateFlag) throws ServerException {
        StateDef result = null;
        /* Load StateDef data of the process (project) */
        List stateDefs = loadStateDefs(projKey, udaSet);
        // No state definitions gives null. stateFlag must be non-null, and the first
        // case-insensitive match wins.
        if (stateDefs == null) {
            return result;
        }
        for (int i = 0; i < stateDefs.size(); i++) {
            StateDef sd = (StateDef) stateDefs.get(i);
            if (stateFlag.equalsIgnoreCase(sd.getExternalWorkflowFlag())) {
                result = sd;
                break;
            }
        }
        return result;
    }

	@Override
	@Transactional
	@TransRetry
	public void executeDocCensoringState(Company company, User user,
			int docKey, StateDef newState, String processName)
	    throws ServerException {
		try {
			CtuResourceBundle rb = company.getResourceBundle();
			Doc oldDoc = this.docIF.getDoc(company, docKey);
			int oldDocRootKey = oldDoc.getRootObjKey();
			int oldDocStateKey = oldDoc.getStateKey();
			String oldStateName = "";
			// The old state name stays empty when either key is zero or negative. The change log
			// then records a move from an empty name.
			if (oldDocRootKey > 0 && oldDocStateKey > 0) {
				StateDef oldState = this.loadStateDef(company.getCompanyKey(), oldDocRootKey, oldDocStateKey);
				oldStateName = oldState.getStateName();
			}
			StringBuilder log = new StringBuilder();
			LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldStateName, newState.getStateName(), rb, true);
			List toDoslist = this.loadToDoForObjKey(oldDocRootKey, docKey);
			this.DocDao.adoptProcess(oldDocRootKey, docKey, oldDoc.getProcessKey(), newState.getStateKey(),
					oldDoc.getProcessInstanceKey(), oldDoc.getStateInstanceKey());
			// The modification log is written only when makeChangeLog appended text to the
			// builder.
			if (log.length() > 0) {
				this.ModLogDao.createModLog(company.getCompanyKey(), docKey, user.getUserKey(), log.toString());
			}
			int companyKey = company.getCompanyKey();
			deleteToDo(oldDocRootKey, AppConstants.TO_DO_DOC, docKey, AppConstants.OBJ_TYPE_DOC, companyKey, toDoslist);
			// The parent and the object itself are evicted after the writes, so later reads load
			// the new state rather than a cached copy.
			this.objIF.removeCachedObject(company.getCompanyKey(), oldDoc.getParentObjKey());
			this.objIF.removeCachedObject(company.getCompanyKey(), oldDoc.getDocObjKey());
		} catch (Throwable undeclared$) {
			// Any Throwable, checked ones included, is handed to rethrow$ and its result thrown,
			// so this static body needs no throws clause.
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	@TransRetry
	public void executeTopicCensoringState(Company company, User user,
			int topicKey, StateDef newState, String processName)
	    throws ServerException {
		try {
			CtuResourceBundle rb = company.getResourceBundle();
			Topic oldTopic = this.topicIF.getTopic(company, topicKey);
			TopicBase oldTb = oldTopic.getTopicBase();
			int oldTbProjObjKey = oldTb.getProjObjKey();
			int oldTbStateKey = oldTb.getStateKey();
			String oldStateName = "";
			if (oldTbProjObjKey > 0 && oldTbStateKey > 0) {
				StateDef oldState = this.loadStateDef(company.getCompanyKey(), oldTbProjObjKey, oldTbStateKey);
				oldStateName = oldState.getStateName();
			}
			StringBuilder log = new StringBuilder();
			LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldStateName, newState.getStateName(), rb, true);
			// The to-do list is read before the topic row changes and is handed to deleteToDo as
			// its candidate list.
			List toDoslist = this.loadToDoForObjKey(oldTbProjObjKey, oldTb.getTopicObjKey());
			// The topic row is rewritten with every old value except the state key, which takes
			// newState's key. Any field left out of this call would be written from oldTb, not
			// kept as it is in the store.
			this.TopicDao.updateTopic(oldTb.getTopicObjKey(), company.getCompanyKey(), oldTb.getTopicOwnerKey(),
					oldTb.getParentObjKey(), newState.getStateKey(), oldTb.getProcessKey(),
					oldTb.getProcessInstanceKey(), oldTb.getStateInstanceKey(), oldTb.getSeqNo(),
					oldTb.getIsArchivedFlag(), oldTb.getTopicSummary(), oldTb.getTopicDesc(), oldTb.getAccessList(),
					oldTb.getUserGroupAccessList(), oldTb.getSubTeamAccessList(), oldTb.getOrgAccessList(),
					oldTb.getContainSubTopicFlag(), oldTb.getIsDocHolderFlag(), oldTb.getUda20(), oldTb.getUda21(),
					oldTb.getUda22(), oldTb.getUda23(), oldTb.getUda24(), oldTb.getUda25(), oldTb.getUda26(),
					oldTb.getUda27(), oldTb.getUda28(), oldTb.getUda29(), oldTb.getUda30(), oldTb.getUda31(),
					oldTb.getUda32(), oldTb.getUda33(), oldTb.getUda34(), oldTb.getUda35(), oldTb.getUda36(),
					oldTb.getUda37(), oldTb.getUda38(), oldTb.getUda39(), oldTb.getUda80(), oldTb.getUda81(),
					oldTb.getUda82(), oldTb.getUda83(), oldTb.getUda84(), oldTb.getUda85(), oldTb.getUda86(),
					oldTb.getUda87(), oldTb.getUda88(), oldTb.getUda89(), oldTb.getUda90(), oldTb.getUda91(),
					oldTb.getUda92(), oldTb.getUda93(), oldTb.getUda94(), oldTb.getUda95(), oldTb.getUda96(),
					oldTb.getUda97(), oldTb.getUda98(), oldTb.getUda99(), oldTb.getKnowledgeTypes(),
					oldTb.getIsMilestoneFlag(), oldTb.getDocSecurityPolicyKey());
			// The modification log is written only when makeChangeLog appended text to the
			// builder.
			if (log.length() > 0) {
				this.ModLogDao.createModLog(company.getCompanyKey(), topicKey, user.getUserKey(), log.toString());
			}
			int companyKey = company.getCompanyKey();
			deleteToDo(oldTbProjObjKey, AppConstants.TO_DO_TOPIC, topicKey, AppConstants.OBJ_TYPE_TOPIC, companyKey, toDoslist);
			// The parent and the topic are evicted after the update and the to-do deletion, so
			// later reads see the new state.
			this.objIF.removeCachedObject(company.getCompanyKey(), oldTb.getParentObjKey());
			this.objIF.removeCachedObject(company.getCompanyKey(), oldTb.getTopicObjKey());
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	@TransRetry
	public void executeTaskCensoringState(Company company, User user,
			int taskKey, StateDef newState, String processName)
	    throws ServerException {
		try {
			CtuResourceBundle rb = company.getResourceBundle();
			TaskBase oldTb = this.taskIF.getTaskBase(company.getCompanyKey(), taskKey);
			int oldTbProjObjKey = oldTb.getProjObjKey();
			int oldTbStateKey = oldTb.getStateKey();
			String oldStateName = "";
			if (oldTbProjObjKey > 0 && oldTbStateKey > 0) {
				StateDef oldState = this.loadStateDef(company.getCompanyKey(), oldTbProjObjKey, oldTbStateKey);
				oldStateName = oldState.getStateName();
			}
			StringBuilder log = new StringBuilder();
			LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldStateName, newState.getStateName(), rb, true);
			List toDoslist = this.loadToDoForObjKey(oldTbProjObjKey, taskKey);
			// For a task only the state column is written, unlike the full-row rewrite used for
			// topics.
			this.TaskDao.updateTaskState(taskKey, company.getCompanyKey(), newState.getStateKey());
			if (log.length() > 0) {
				this.ModLogDao.createModLog(company.getCompanyKey(), taskKey, user.getUserKey(), log.toString());
			}
			int companyKey = company.getCompanyKey();
			deleteToDo(oldTbProjObjKey, AppConstants.TO_DO_TASK, taskKey, AppConstants.OBJ_TYPE_TASK, companyKey, toDoslist);
			// The parent and the task are evicted after the state update and the to-do deletion,
			// so later reads see the new state.
			this.objIF.removeCachedObject(company.getCompanyKey(), oldTb.getParentObjKey());
			this.objIF.removeCachedObject(company.getCompanyKey(), oldTb.getTaskObjKey());
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    @Override
    public List<ProcessBase> loadCompanyProcesses(Company company, int categoryCondition, String processNameCondition, String processStateCondition, int udaSet) {
        // The overload is called with true and returns the list that is filtered in place below.
        List<ProcessBase> ret = loadCompanyProcesses(company, categoryCondition, processNameCondition, processStateCondition, true);
        Iterator<ProcessBase> allProcess = ret.iterator();
        ProcessBase process = null;
        while (allProcess.hasNext()) {
            process = allProcess.next();
            // Category 3 is always dropped. With no category filter, categories 4 to 7 are dropped
            // unless udaSet is 101 to 104. The remaining processes go through the udaSet switch.
            if (process.getCategoryKey() == 3) {
                // Removal goes through the iterator so the loop doesn't hit a
                // ConcurrentModificationException. The list returned by the overload must
                // therefore be modifiable.
                allProcess.remove();
            } else if (categoryCondition == 0
                    && (process.getCategoryKey() == 4 || process.getCategoryKey() == 5 || process.getCategoryKey() == 6
                            || process.getCategoryKey() == 7) && udaSet != 101
                    && udaSet != 102 && udaSet != 104 && udaSet != 103) {
                allProcess.remove();
            } else {
                // Each uda set keeps its own category plus 8. For example, 102 keeps categories 5
                // and 8, and -1 keeps 2 and 8. Set 5 keeps processes applied to docs. Any other
                // value keeps processes that are neither category 2 nor applied to docs.
                switch (udaSet) {
                case -1: 
                	if (process.getCategoryKey() == 2 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 5: 
                	if (process.isAppliedForDoc()) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 101: 
                	if (process.getCategoryKey() == 4 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 102: 
                	if (process.getCategoryKey() == 5 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 103: 
                	if (process.getCategoryKey() == 6 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                case 104: 
                	if (process.getCategoryKey() == 7 || process.getCategoryKey() == 8) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                default: 
                    if (process.getCategoryKey() != 2 && !process.isAppliedForDoc()) {
                        ;
                    } else {
                        allProcess.remove();
                    }
                    break;
                }
            }
        }
        return ret;
    }

	
	@Override
	public List<ProcessBase> loadCompanyProcesses(Company company, int CategoryKey, String ProcessName, String ProcessStateSelectedValue, boolean showAllProcesses)
	{
		int companyKey = company.getCompanyKey();
		List<ProcessBase> lstNew = new LinkedList<>();
		
		ProcessName = Strings.CS.replace(ProcessName.trim(), "'", "''");
		ProcessStateSelectedValue = Strings.CS.replace(ProcessStateSelectedValue.trim(), "'", "''");
		
		String appendWhere = "";
		String strWhereName = "";
		String strWhereCat = "";

		if (CategoryKey > 0) {
			strWhereCat = String.format(" p.category_key=%d",  CategoryKey);
		}
		if (ProcessName.length() > 0) {
			strWhereName = String.format(" p.process_name LIKE '%c%s%c'",  '%',  ProcessName,  '%');
		}
		if (strWhereCat.length() > 0 || strWhereName.length() > 0) {
				appendWhere = String.format("AND (%s %s %s)", strWhereCat, ((strWhereCat.length() > 0) && (strWhereName.length() > 0)) ? " AND " : "",
						strWhereName);
		}
		Literal extraSearchCriteriaClause = new Literal(appendWhere);

		List<ProcessBase> lstProcesses = new LinkedList<>( StateDao.findProcesses(companyKey, extraSearchCriteriaClause));

		Iterator<ProcessBase> iter = lstProcesses.iterator();
		while(iter.hasNext()) {
			ProcessBase p = iter.next();
			int cKey = p.getCategoryKey();
			if(!company.hasPMModule() && (cKey == 4 || cKey == 5)) {
				iter.remove();	
			}
			if(!company.hasPMModule() && !company.hasAMModule() && !company.hasWMModule() && (cKey == 2 || cKey == 6 || cKey == 7)) {
				iter.remove();	
			}
		}
		
		if(ProcessStateSelectedValue.equalsIgnoreCase("A") || ProcessStateSelectedValue.isEmpty()) {
			lstNew.addAll(lstProcesses);
		}else if(ProcessStateSelectedValue.equalsIgnoreCase("Y")) {
			lstProcesses.stream().filter(p -> !p.isSuspended() && p.isActivated()).forEach(lstNew::add);
		}else if(ProcessStateSelectedValue.equalsIgnoreCase("N")) {
			lstProcesses.stream().filter(p -> !p.isSuspended() && !p.isActivated()).forEach(lstNew::add);
		}
		
		
		if(!showAllProcesses) {
			lstNew.removeIf(p -> (p.getCategoryKey() != 2 && p.getCategoryKey() != 4 && p.getCategoryKey() != 6 && p.getCategoryKey() != 8));
		}
		
		lstNew = lstNew.stream().filter(p -> p.getCategoryKey() != 7).collect(Collectors.toList());
		return lstNew;
	}

	
	/**
	 * Load Process Categories by company key
	 * @param company
	 * @param isSuspend
	 * @param udaSet
	 * @return
	 */
	@Override
	public List<ProcessCategory> loadCompanyProcessCategories(Company company, boolean isSuspend, int udaSet){
		List<ProcessCategory> ret = loadCompanyProcessCategories(company, isSuspend, true);
		
		Iterator<ProcessCategory> allCat = ret.iterator();
		while(allCat.hasNext()){
			ProcessCategory cat = allCat.next();
			if(cat.getCategoryKey() == 3){
				allCat.remove();
			}else if(cat.getCategoryKey() == 8){
				//always kept
			}
			else {
				// each known udaSet keeps only its own category; any other udaSet drops those categories
				switch (udaSet) {
				case -1:
					if(cat.getCategoryKey() != 2){
						allCat.remove();
					}
					break;
				case 101:
					if(cat.getCategoryKey() != 4){
						allCat.remove();
					}
					break;
				case 102:
					if(cat.getCategoryKey() != 5){
						allCat.remove();
					}
					break;
				case 103:
					if(cat.getCategoryKey() != 6){
						allCat.remove();
					}
					break;
				case 104:
					if(cat.getCategoryKey() != 7){
						allCat.remove();
					}
					break;
				default:
					if(cat.getCategoryKey() == 2){
						allCat.remove();
					}else if(cat.getCategoryKey() == 4){
						allCat.remove();
					}else if(cat.getCategoryKey() == 5){
						allCat.remove();
					}else if(cat.getCategoryKey() == 6){
						allCat.remove();
					}else if(cat.getCategoryKey() == 7){
						allCat.remove();
					}
					break;
				}
			}
		}
		return ret;
	}

	
	/**
	 * Load Process Categories by company key
	 * @param company
	 * @param isSuspend
	 * @param includeUnused
	 * @return
	 */
	@Override
	public List<ProcessCategory> loadCompanyProcessCategories(Company company, boolean isSuspend, boolean includeUnused){
		Map<Integer, ProcessCategory> mapOrganizeProject = new HashMap<>();
		List<ProcessCategory> ret = new LinkedList<>();

		boolean hasAMModule = company.hasAMModule();
		boolean hasWMModule = company.hasWMModule();
		boolean hasPMModule = company.hasPMModule();
		boolean isVeintrace = company.isVeintracePlatform();
		int companyKey = company.getCompanyKey();
		List<ProcessCategory> listProcCate = StateDao.loadProcessCategories(companyKey);
		listProcCate = listProcCate.stream().filter(c -> c.getCategoryKey() != 7).collect(Collectors.toList());
		
		for(ProcessCategory pc: listProcCate) {
			int categoryKey = pc.getCategoryKey();
			
			if(isVeintrace && categoryKey == 1) {
				continue;
			}else if(!hasPMModule && (categoryKey == 4 || categoryKey == 5)){
				continue;
			}else if(!hasPMModule && !hasAMModule && !hasWMModule && categoryKey == 2){
				continue;
			}else if(!hasPMModule && !hasAMModule && !hasWMModule && (categoryKey == 6 || categoryKey == 7)){
				continue;
			}
			else if(!includeUnused){//keep only these categories
				if(categoryKey != 2 && categoryKey != 4 && categoryKey != 6 && categoryKey != 8) {
					continue;
				}
			}

			if(!isSuspend){
				if(!pc.isSuspended()) {
					mapOrganizeProject.put(pc.getCategoryKey(), pc);
				}
			}else {
				mapOrganizeProject.put(pc.getCategoryKey(), pc);
			}
		}
		Object[] keys = mapOrganizeProject.keySet().toArray();
		Arrays.sort(keys);
		Arrays.stream(keys).forEach(key -> ret.add(mapOrganizeProject.get(key)));
		
		return ret;
	}

	/**
	 * Create a new Process category
	 * @param company
	 * @param newCategoryName
	 * @throws ServerException
	 */
	@Override
	@Transactional
	@TransRetry
	public void createProcessCategory(Company company,
			String newCategoryName)
	    throws ServerException {
		int companyKey = company.getCompanyKey();
		// The category key is drawn from the "process_category_key" generator before the row is
		// inserted.
		int categoryKey = this.genKey.genKey("process_category_key");
		this.StateDao.createProcessCategory(companyKey, categoryKey, newCategoryName);
	}

	
	/**
	 * Create Process
	 * @param company
	 * @param categoryKey
	 * @param processName
	 * @param processType
	 * @param isAppliedForFlag
	 * @return
	 */
	@Override
	@Transactional
	@TransRetry
	public int createProcess(Company company, int categoryKey,
			String processName, String processType, String isAppliedForFlag, String externalProcessID,
			String isAppliedSignature) {
		int companyKey = company.getCompanyKey();
		int processKey = this.genKey.genKey("process_key");
		// The new key is also passed as its decimal text, e.g. key 1234 gives "1234". The flag
		// after processType is always "N".
		this.StateDao.createProcess(companyKey, categoryKey, processKey, "" + processKey, processName, processType,
				"N", isAppliedForFlag, isAppliedSignature);
		return processKey;
	}

	
	/**
	 * Load State Transition Instance
	 * @param processInstanceKey
	 * @param stateInstanceKey
	 * @return List<StateTransitionInstance>
	 */
	@Override
	public List<StateTransitionInstance> loadStateTransitionInstances(int processInstanceKey, int stateInstanceKey)
	{
		return StateDao.loadStateTransitionInstances(processInstanceKey, stateInstanceKey);
	}

	

	/**
	 * Load State Transition Instance record
	 * @param companyKey
	 * @param stateTransitionInstanceKey
	 * @return StateTransitionInstance
	 */
	@Override
	public StateTransitionInstance loadStateTransitionInstance(int companyKey, int stateTransitionInstanceKey){
		return StateDao.loadStateTransitionInstance(companyKey, stateTransitionInstanceKey);
	}

	

	/**
	 * Create StateDefs
	 * @param companyKey
	 * @param processKey
	 * @param stateDefCount
	 * @param stateName
	 * @param displayName
	 * @param exteranlWorkflowFlag
	 * @param isFinishedStateFlag
	 * @param isRejectedStateFlag
	 * @param isConditionalStateFlag
	 * @param defaultStateKey
	 * @throws ServerException
	 */
	// creates one state definition per row, 0 through rowCount, each through the retrying createStateDef
	@Override
	@Transactional
	@TransRetry
	public void createStateDefs(int companyKey, int processKey,
			int rowCount, String[] stateName, String[] displayName, String externalWorkflow,
			String[] isFinishedStateFlag, String[] isRejectedStateFlag, String[] isConditionalStateFlag,
			int defaultStateKey)
	    throws ServerException {
		try {
			// rowCount is the last index, not a count: with rowCount 2, rows 0, 1 and 2 are
			// created. Every array therefore needs at least rowCount + 1 entries, or the loop
			// throws ArrayIndexOutOfBoundsException after earlier rows have already been passed to
			// createStateDef.
			for (int i = 0; i <= rowCount; i++) {
				// Every row gets an empty description, sort order 0, state category 0, workflow
				// flags 0 and six empty options. Only the name, display name and the three flags
				// vary by row. The int returned by createStateDef is dropped.
				createStateDef(companyKey, processKey, stateName[i], displayName[i], "", 0, 0, 0, "", "", "",
						"", "", "", externalWorkflow, isFinishedStateFlag[i], isRejectedStateFlag[i],
						isConditionalStateFlag[i], defaultStateKey);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Body of createStateDef. The key is drawn from the "state_def_key" sequence before the insert
	 * so the same value can be both stored and returned.
	 */
	@Transactional
	@TransRetry
	private int createStateDef(int companyKey, int processKey,
			String stateName, String displayName, String authRole, int authKey, int due, int udaSet, String emailTo,
			String orgObjKeysForProjMgrs, String orgObjKeysForProjWorkers, String orgObjKeysForProjBrowsers,
			String orgObjKeysForOrgSupervisors, String orgObjKeysForOrgMembers, String exteranlWorkflowFlag,
			String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag, int defaultStateKey)
	    throws ServerException {
		int stateKey = 0;
		stateKey = this.genKey.genKey("state_def_key");
		this.StateDao.createStateDef(companyKey, processKey, stateKey, "T", stateName, displayName,
				AppConstants.DEFAULT_DOC_PERMISSION_FOR_DOCFLOW, due, emailTo, orgObjKeysForProjMgrs,
				orgObjKeysForProjWorkers, orgObjKeysForProjBrowsers, orgObjKeysForOrgSupervisors,
				orgObjKeysForOrgMembers, exteranlWorkflowFlag, isFinishedStateFlag, isRejectedStateFlag, "N", -1, -1,
				isConditionalStateFlag, defaultStateKey, true, true);
		return stateKey;
	}

	/**
	 * Body of updateProcess; a plain pass-through to the DAO.
	 */
	@Override
	@Transactional
	@TransRetry
	public void updateProcess(int companyKey, int categoryKey,
			int processKey, String processName, String isActivatedFlag, String isSuspendedFlag,
			String isAppliedSignatureFlag) {
		this.StateDao.updateProcess(companyKey, categoryKey, processKey, processName, isActivatedFlag,
				isSuspendedFlag, isAppliedSignatureFlag);
	}

	
	/**
	 * get default procesKey from Project_Process
	 */
	@Override
	public int loadDefaultProcessKey(int companyKey, int projectKey, int udaSet){
		List<ProjProcess> list = null;
		list = StateDao.loadProjProcesses(companyKey, projectKey, udaSet);
		for(ProjProcess pp: list){
			if(pp.isDefaultProcess()){
				return pp.getProcessKey();
			}
		}
		return -999;
	}

	@Override
	public ProcessInstance loadProcessInstance(int companyKey, int processInstanceKey)
	{
		ProcessInstance pInstance = null;
		ProcessInstanceBase pb = null;
		List<StateInstance> stateInstances = null;
		List<StateTransitionInstance> stateTransitionInstances = null;
		List<AuthToConditionInstance> authToConditionInstances = null;
		List<StateTransitionCondInstance> stateTransitionCondInstanceList = null;
		List<RuntimeState> states = new LinkedList<RuntimeState>();
		
		try{
			pb = StateDao.loadProcessInstance(companyKey, processInstanceKey);
		}catch (EmptyResultDataAccessException e){}
		
		if(pb != null){
			//Get all state instances and create a new RuntimeState object
			stateInstances = StateDao.loadStateInstances(companyKey, processInstanceKey);
			StateInstance initState = 
					new StateInstance(companyKey, pb.getProcessKey(), pb.getProcessInstanceKey(), 0, 0, 
							"", "", "", 0, 0, "", 0, 0, "", "", "", "", "", "", "", "", "", 0, 0, "", "N", "N");
			stateInstances.add(initState);
			for(StateInstance st : stateInstances){
				stateTransitionInstances = StateDao.loadStateTransitionInstances(processInstanceKey, st.getStateInstanceKey());
				authToConditionInstances = StateDao.loadAuthToConditionInstances(processInstanceKey, st.getStateInstanceKey());
				stateTransitionCondInstanceList = StateDao.loadStateTransitionCondInstance(companyKey, processInstanceKey, st.getStateInstanceKey());
				
				states.add(new RuntimeState(st, stateTransitionInstances, authToConditionInstances, stateTransitionCondInstanceList));
			}
			pInstance = new ProcessInstance(pb, states);
		}
		
		return pInstance;
	}

	
	@Override
	public ProcessInstance loadProcessInstanceByObjKey(int companyKey, int objKey)
	{
		try {
			List<StateInstance> stateInstances = null;
			List<StateTransitionInstance> stateTransitionInstances = null;
			List<AuthToConditionInstance> authToConditionInstances = null;
			List<StateTransitionCondInstance> stateTransitionCondInstanceList = null;
			List<RuntimeState> states = new LinkedList<RuntimeState>();

			List<ProcessInstanceBase> executedProcessesList = StateDao.loadProcessInstanceByObjKey(companyKey, objKey);
			ProcessInstanceBase lastExecutedProcess = executedProcessesList.get(executedProcessesList.size() - 1);
			int processInstanceKey = lastExecutedProcess.getProcessInstanceKey();
			
			stateInstances = StateDao.loadStateInstances(companyKey, processInstanceKey);
			StateInstance initState = new StateInstance(companyKey, lastExecutedProcess.getProcessKey(),
					lastExecutedProcess.getProcessInstanceKey(), 0, 0, "", "", "", 0, 0, "", 0, 0, "", "", "", "",
					"", "", "", "", "", 0, 0, "", "N", "N");
			stateInstances.add(initState);
			for (StateInstance st : stateInstances) {
				stateTransitionInstances = StateDao.loadStateTransitionInstances(processInstanceKey,
						st.getStateInstanceKey());
				authToConditionInstances = StateDao.loadAuthToConditionInstances(processInstanceKey,
						st.getStateInstanceKey());
				stateTransitionCondInstanceList = StateDao.loadStateTransitionCondInstance(companyKey,
						processInstanceKey, st.getStateInstanceKey());

				states.add(new RuntimeState(st, stateTransitionInstances, authToConditionInstances,
						stateTransitionCondInstanceList));
			}
			return new ProcessInstance(lastExecutedProcess, states);
		}catch(Exception e) {
			logger.error("fail to load process instance by objKey",e);
		}
		return null;
	}

    @Override
    public com.fenmetia.tm.data.Process loadProcess(int companyKey, int processKey)
        throws ServerException
      {
        com.fenmetia.tm.data.Process process = null;
        ProcessBase pb = null;
        // The empty lists here are placeholders. Each one is replaced by a DAO result before any
        // of them is used.
        List<State> states = new LinkedList<State>();
        List<StateDef> stateDefs = new LinkedList<StateDef>();
        List<StateTransition> stateTransitions = new LinkedList<StateTransition>();
        List authToConditions = new LinkedList();
        List<StateTransitionCond> stateTransitionCond = new LinkedList<StateTransitionCond>();
        // a process that is created but not saved yet has no attributes
        // except its key
        if (processKey == -999)
          {
            // The -999 sentinel returns before any DAO call. The result has key 0 and a null state
            // list, so nothing downstream can read states from it.
            pb = new ProcessBase();
            pb.setProcessKey(0);
            process = new com.fenmetia.tm.data.Process(pb, null);
            return process;
          }
        try
          {
            pb = StateDao.loadProcess(companyKey, processKey);
            stateTransitions = StateDao.loadStateTransitions(companyKey, processKey, 0);
            stateTransitionCond = StateDao.loadStateTransitionCond(companyKey, processKey, 0);
            // Index 0 of the state list always holds the process-level transitions and conditions
            // loaded with state key 0. It has a null StateDef and no auth-to-conditions, and every
            // real state follows it.
            states.add(new State(null, stateTransitions, null, stateTransitionCond));
            // Sort stateDefs captures conditional nodes at the front
            stateDefs = StateDao.loadStateDefs(companyKey, processKey);
            // The comparator puts stateDefs2 first, so true sorts ahead of false. Collections.sort
            // is stable, so states in the same group keep the order the DAO returned. The list
            // returned by the DAO is sorted in place and must be modifiable.
            Collections.sort(stateDefs, new Comparator<StateDef>()
              {
                @Override
                public int compare(StateDef stateDefs1, StateDef stateDefs2)
                  {

                    return Boolean.compare(stateDefs2.isConditionalState(), stateDefs1
                        .isConditionalState());
                  }
              });
            for (StateDef sd : stateDefs)
              {
                stateTransitions = StateDao.loadStateTransitions(companyKey, processKey, sd
                    .getStateKey());
                authToConditions = StateDao.loadAuthToConditions(companyKey, processKey, sd
                    .getStateKey());
                stateTransitionCond = StateDao.loadStateTransitionCond(companyKey, processKey, sd
                    .getStateKey());
                // States after index 0 follow the sorted order. With stateDefs A(false), B(true),
                // C(false), the list is [key 0, B, A, C].
                states.add(new State(sd, stateTransitions, authToConditions, stateTransitionCond));
              }
            process = new com.fenmetia.tm.data.Process(pb, states);
          }
        catch (EmptyResultDataAccessException e)
          {
            // Any lookup in this block that finds no row ends here, including one for a single
            // state. Other DAO exceptions propagate unchanged.
            throw new InvalidParameterServerException("invalid processKey " + processKey);
          }

        return process;

      }

	/**
	 * Body of updateStateAttributes; a plain pass-through to the DAO.
	 */
	@Override
	@Transactional
	public void updateStateAttributes(int state_key, String state_name,
			String display, String isFinishedStateFlag, String isRejectedStateFlag, String isConditionalStateFlag) {
		this.StateDao.updateStateAttributes(state_key, state_name, display, isFinishedStateFlag,
				isRejectedStateFlag, isConditionalStateFlag);
	}

	/**
	 * Body of renameProcessCategory. Only the name changes.
	 */
	@Override
	@Transactional
	public void renameProcessCategory(Company company, int categoryKey,
			String newCategoryName)
	    throws ValidationException {
		try {
			int companyKey = company.getCompanyKey();

			ProcessCategory processCategory = this.StateDao.loadProcessCategory(companyKey, categoryKey);
			// An unknown category key is reported as a validation error before anything is
			// written.
			if(processCategory == null) throw new ValidationException("msg.validation.invalid_external_workflow_process_id");

			// The current suspended flag is written back unchanged, so renaming neither revives
			// nor suspends a category.
			this.StateDao.updateProcessCategory(companyKey, categoryKey, newCategoryName,
					processCategory.getIsSuspendedFlag());
		} catch (Throwable undeclared$) {
			// Everything thrown, including the ValidationException above, leaves through rethrow$.
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Body of deleteProcessCategory. The row is kept and its name is preserved.
	 */
	@Override
	@Transactional
	public void deleteProcessCategory(Company company, int categoryKey)
	    throws ValidationException {
		try {
			int companyKey = company.getCompanyKey();

			ProcessCategory processCategory = this.StateDao.loadProcessCategory(companyKey, categoryKey);
			// A missing category is rejected before the suspended flag is set.
			if(processCategory == null) throw new ValidationException("msg.validation.invalid_external_workflow_process_id");

			// a category is deleted by marking it suspended
			this.StateDao.updateProcessCategory(companyKey, categoryKey, processCategory.getCategoryName(), "Y");
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Body of enableProcess. Category, key, name and signature flag are copied from the passed
	 * process, and only the two flags come from the caller.
	 */
	@Override
	@Transactional
	public void enableProcess(Company company,
			com.fenmetia.tm.data.Process process, String enabledFlag, String suspendedFlag)
	    throws ValidationException {
		try {
			int companyKey = company.getCompanyKey();

			// The null check comes after company is read, so a null company fails first.
			if(process == null) throw new ValidationException("msg.validation.invalid_external_workflow_process_id");

			this.StateDao.updateProcess(companyKey, process.getCategoryKey(), process.getProcessKey(),
					process.getProcessName(), enabledFlag, suspendedFlag, process.getIsAppliedSignatureFlag());

			// handleProcessClose runs after every update here, whatever the enabled and suspended
			// flags are. It runs within the same transaction advice.
			this.docDeliveryIF.handleProcessClose(company);
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Body of createExternalProcess. It validates the form, creates the process, then adds the
	 * default states and chains them with transitions.
	 */
	@Override
	@Transactional
	public int createExternalProcess(Company company,
			FormSetting formSetting, CtuResourceBundle bundle)
	    throws ServerException, ValidationException {
		try {
			int processKey = 0;
			// company is dereferenced before any validation, so a null company fails here rather
			// than with a ValidationException.
			int companyKey = company.getCompanyKey();
			// -1 is passed as the due value of every default state.
			int defaultDue = -1;
			// A missing category yields Integer.MIN_VALUE rather than an exception. The empty
			// check below is what rejects it.
			int categoryKey = formSetting.getInt("process_category", Integer.MIN_VALUE);
			String processName = formSetting.getValue("process_name");
			String externalProcessID = formSetting.getValue("external_process_id_shadow");
			String applyWorkflowOnDocs = formSetting.getValue("apply_on_doc", "N");
			// Any case of "Y" turns document mode on. It makes the process applied-for flag "D"
			// instead of "O" and is passed to every state definition.
			boolean enableDocumentInCFRSetting = applyWorkflowOnDocs.equalsIgnoreCase("Y");
			String isAppliedForFlag = enableDocumentInCFRSetting ? "D" : "O";
			String processType = "X";
			ValidationException ve = new ValidationException();

			BasicValidation.validateEmpty(formSetting, "process_category",
					bundle.getString("wm.label.belong_process_category"), false, ve);
			BasicValidation.validateEmpty(formSetting, "process_name",
					bundle.getString("wm.label.external_workflow_process_id"), false, ve);
			BasicValidation.validateEmpty(formSetting, "external_process_id_shadow",
					bundle.getString("wm.label.process_external_process_name"), false, ve);
			// All three empty checks run before this throw, so the user sees every missing field
			// in one ValidationException.
			if(ve.hasMessage()) throw ve;

			Vector<String> stateNameList = new Vector<String>();
			stateNameList.add(bundle.getString("wm.label.state_name_new"));
			stateNameList.add(bundle.getString("wm.label.state_name_processing"));
			stateNameList.add(bundle.getString("wm.label.state_name_censoring"));
			stateNameList.add(bundle.getString("wm.label.state_name_accept"));
			stateNameList.add(bundle.getString("wm.label.state_name_reject"));

			processKey = createProcess(company, categoryKey, processName, processType, isAppliedForFlag,
					externalProcessID, "N");

			// beginStateKey stays 0 for the first pass, so the first state's transition uses 0 as
			// its source.
			int beginStateKey = 0;
			int endStateKey = 0;

			// Builds the five default states as one straight chain. With keys s1..s5 the
			// transitions are 0→s1, s1→s2, s2→s3, s3→s4 and s4→s5. So the reject state is reached
			// only after the accept state, and the first transition has source key 0.
			for(int i = 0; i < stateNameList.size(); i++)
			{
				String stateName = stateNameList.get(i);
				String stateFlag = "";

				// The external-workflow flag depends only on list position: E, P, W, Y, N for new,
				// processing, censoring, accept, reject. Reordering or extending stateNameList
				// shifts these flags, and any index from 5 on gets an empty flag.
				switch(i)
				{
					case 0:
						stateFlag = "E";
						break;
					case 1:
						stateFlag = "P";
						break;
					case 2:
						stateFlag = "W";
						break;
					case 3:
						stateFlag = "Y";
						break;
					case 4:
						stateFlag = "N";
						break;
					default:
						break;
				}

				// Apart from the name and the external flag, every default state is created with
				// empty display name, recipients and organisation keys, auth key 0, uda set 0 and
				// the process-wide defaultDue. Every state hangs off the process key returned by
				// the createProcess call above.
				endStateKey = createStateDef(companyKey, processKey, stateName, "", 0, defaultDue, 0, "", "", "",
						"", "", "", stateFlag, enableDocumentInCFRSetting, "", "", "", "", "", 0);

				// link the previous state to the new one; the transition key is discarded, only
				// the state keys are carried forward.
				createStateTransition(company.getCompanyKey(), processKey, beginStateKey, endStateKey, "", "", "");

				// This must stay after the transition call. The next iteration then links from the
				// state just created, and advancing earlier would produce a this-transition.
				beginStateKey = endStateKey;
			}

			return processKey;
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    @Override
    public String[] getObjectValues(Company company, int objTypeKey,
        int objKey) throws ServerException
      {
        // The 20-slot default is returned only for an object type other than 2, 3 or 6. It then
        // yields 20 empty strings. For the listed types, the length comes from getUdaArray.
        String[] result = new String[20];

        switch (objTypeKey)
          {
            case 2:
              Topic topic = topicIF.getTopic(company, objKey);
              TopicBase tb = topic.getTopicBase();
              result = tb.getUdaArray();
              break;
            case 6:
              Doc doc = docIF.getDoc(company, objKey);
              result = doc.getUdaArray();
              break;
            case 3:
              // Tasks are looked up by company key, while topics and docs take the Company object.
              TaskBase taskBase = taskIF.getTaskBase(company.getCompanyKey(), objKey);
              result = taskBase.getUdaArray();
              break;
            default: //ignore
          }
        // Null slots become "" so callers never see null elements in the result.
        for (int i = 0; i < result.length; i++)
          {
            if (result[i] == null)
              {
                result[i] = "";
              }
          }
        return result;
      }

    private int computeTiersFromUserToOrg(User user, OBSRoot obsRoot,
        int orgTier)
      {
        if (user == null)
          {
            return 0;
          }
        // Example: orgTier 3 gives obsOrgTier 2. A user whose org node sits at tree level 5 gets 5
        // - 2 + 1 = 4 tiers.
        int obsOrgTier = orgTier - 1;
        int nodeTierHeight = 0;
        // An org key that is missing from the OBS tree leaves the height at 0, the same result as
        // a null user.
        TreeNode nodeToOrg = obsRoot.getTreeNode(user.getOrgKey());
        if (nodeToOrg != null)
          {
            nodeTierHeight = nodeToOrg.getTreeLevel() - obsOrgTier + 1;
          }

        return nodeTierHeight;
      }

    @SneakyThrows
    @TransRetry
    @Transactional(propagation=Propagation.REQUIRED)
    @Override
    public int createAllProcessInstanceObjByProcess(final Company company,
                                                    final int processKey, final Object obj, final Map<Integer, Integer> stateMapTemplateToRuntime, final int createdBy)
        throws ServerException, ValidationException {

            // Loads the Process by key, then uses the overload that takes the loaded Process.
            Process proc = loadProcess(company.getCompanyKey(), processKey);

            return createAllProcessInstanceObjByProcess(company, proc, obj,
                    stateMapTemplateToRuntime

                    , createdBy);
    }

    @Transactional(propagation=Propagation.REQUIRED)
    private void createTransitionByTransList(final Map<Integer,Integer> stateTransKeyToStateTransInsKeyMap, final List<StateTransition> transList, final Map<Integer,Integer> stateKeyToStateInstKey, final int companyKey, final int processKey, final int stateKey ) {
        Iterator<StateTransition> itx = transList.iterator();
        while (itx.hasNext())
        {
            StateTransition trans = itx.next();

          // Every transition key and target state key must be in the maps. A missing entry unboxes
          // null and throws NullPointerException.
          int stateTransitionInstanceKey = stateTransKeyToStateTransInsKeyMap.get(trans.getStateTransitionKey());
          int stateInst2Key = stateKeyToStateInstKey.get(trans.getState2Key());


            // All transitions in the list are created with stateKey as their source state.
            StateDao.createStateTransition(companyKey, processKey, stateTransitionInstanceKey, stateKey,
                   stateInst2Key, trans.getAction(), trans.getDirectionFlag());

        }
    }

    @TransRetry
    @Transactional(propagation=Propagation.REQUIRED)
    private void createTransitionInstanceByTransList(final Map<Integer,Integer> stateTransKeyToStateTransInsKeyMap, final List<StateTransition> transList, final List<StateTransitionCond> transCondList,  final Map<Integer,Integer> stateKeyToStateInstKey, final int companyKey, final int processInstanceKey, final int stateInstKey, final int parentObjKey) {
        Iterator<StateTransition> itx = transList.iterator();
        // Plain transitions are all written before any conditional ones.
        Iterator<StateTransitionCond> itxCond = transCondList.iterator();
        while (itx.hasNext())
        {
            StateTransition trans = itx.next();

            int stateTransitionInstanceKey = stateTransKeyToStateTransInsKeyMap.get(trans.getStateTransitionKey());
            int stateInst2Key = stateKeyToStateInstKey.get(trans.getState2Key());

            StateDao.createStateTransitionInstance(companyKey, trans.getProcessKey(), processInstanceKey,
                    stateTransitionInstanceKey, stateInstKey, stateInst2Key, trans.getAction(), trans.getDirectionFlag());
        }

        while (itxCond.hasNext())
        {
            StateTransitionCond trans = itxCond.next();
            int stateTransitionInstanceKey = stateTransKeyToStateTransInsKeyMap.get(trans.getStateTransitionKey());
            // As above, a conditional transition whose keys are not in the maps throws
            // NullPointerException.
            int stateInst2Key = stateKeyToStateInstKey.get(trans.getState2Key());


            //Add transition instance point to a defaule name
            StateDef state2def = StateDao.loadStateDef(companyKey, trans.getProcessKey(), trans.getState2Key());

            String state2Name = state2def.getStateName();
            // Each conditional transition also gets an ordinary transition instance, named after
            // its target state, with an empty direction flag.
            StateDao.createStateTransitionInstance(companyKey, trans.getProcessKey(), processInstanceKey,
                    stateTransitionInstanceKey, stateInstKey, stateInst2Key, state2Name, "");

            // The -1 values are kept for default transitions and when no condition setting exists.
            int arg1Key = -1;
            int arg2Key = -1;
            int arg1Category = -1;
            int arg2Category = -1;
            int sdaSet = -1;
            int udaSet = -1;

            StateCondDef stateCondDef = null;
            // The flag must be non-null, or this throws. Only non-default transitions read a
            // condition setting.
            if(!trans.getIsDefaultTransitionFlag().equals("Y")) {
                try {
                    // The setting is looked up by parentObjKey and the transition's source state.
                    // parentObjKey is the project for a Doc, the issue type for an Issue, and 0
                    // otherwise.
                    stateCondDef = StateDao.loadProjProcessStateTranCondSetting(companyKey, parentObjKey, trans.getProcessKey(), trans.getState1Key());
                    arg1Key = stateCondDef.getArg1Key();
                    arg2Key = stateCondDef.getArg2Key();
                    arg1Category = stateCondDef.getArg1Category();
                    arg2Category = stateCondDef.getArg2Category();
                    sdaSet = stateCondDef.getSdaSet();
                    udaSet = stateCondDef.getUdaSet();
                } catch (EmptyResultDataAccessException e) {
                    // A missing setting is not an error. The condition instance is still created
                    // with the -1 arguments.
                    logger.info("state transition condition is null " + e);
                }
            }
            StateDao.createStateTransitionCondInstance(stateTransitionInstanceKey, companyKey, parentObjKey, trans.getProcessKey(), processInstanceKey,
                    stateInstKey, stateInst2Key,  trans.getIsDefaultTransitionFlag(), trans.getType(), trans.getArg1(), trans.getMathSymbol1(),
                    trans.getArg2(), trans.getMathSymbol2(), trans.getArg3(), arg1Key, arg2Key, arg1Category, arg2Category, sdaSet, udaSet);
         }
    }

    private String getInstanceAuthRoleByObj(String authRole, int objectType)
      {
        boolean isProject = false;
        boolean isTopic = false;
        boolean isTask = false;
        boolean isDoc = false;
        boolean isScheduleDraft = false;
        boolean isIssue = false;
        boolean isAction = false;
        if (objectType == 3)
          {
            isTask = true;
          }
        else if (objectType == 2)
          {
            isTopic = true;
          }
        else if (objectType == 6)
          {
            isDoc = true;
          }
        else if (objectType == 1)
          {
            isProject = true;
          }
        else if (objectType == 8)
          {
            isScheduleDraft = true;
          }
        else if (objectType == 10)
          {
            isIssue = true;
          }
        else if (objectType == 11)
          {
            isAction = true;
          }
        // Only roles "i" and "a" are rewritten per object type. Types 1 and 8 share a result.
        if (authRole.equals("i"))
          {
            if (isTopic)
              {
                return "p";
              }
            else if (isTask)
              {
                return "k";
              }
            else if (isDoc)
              {
                return "c";
              }
            else if (isProject || isScheduleDraft)
              {
                return "e";
              }
            else if (isIssue)
              {
                return "9";
              }
            else if (isAction)
              {
                return "5";
              }
          }
        else if (authRole.equals("a"))
          {
            if (isTopic)
              {
                return "t";
              }
            else if (isTask)
              {
                return "r";
              }
            else if (isDoc)
              {
                return "d";
              }
            else if (isProject || isScheduleDraft)
              {
                return "f";
              }
            else if (isIssue)
              {
                return "3";
              }
            else if (isAction)
              {
                return "6";
              }
          }
        else
          {
            //authorole remains same for other rules
          }
        // Any other role, or an object type outside 1, 2, 3, 6, 8, 10 and 11, comes back
        // unchanged.
        return authRole;
      }

    @SneakyThrows
    @TransRetry
    @Transactional(propagation=Propagation.REQUIRED)
    @Override
    public int createAllProcessInstanceObjByProcess(final Company company,
                                             final Process proc, final Object obj, final Map<Integer, Integer> stateMapTemplateToRuntime

                                             , final int createdBy)
        throws ServerException, ValidationException {
            // If obj matches no branch below, objKey stays 0, objType stays -1 and there is no
            // owner.
            int objKey = 0;
            int objType = -1;
            User owner = null;
            User manager = null;
            int parentObjKey = 0;
            // Only the first matching instanceof branch applies.
            if (obj instanceof TaskBase) {
                TaskBase tb = (TaskBase) obj;
                objKey = tb.getTaskObjKey();
                objType = 3;
                owner = userIF.getUserByUserKey(company, tb.getTaskOwnerKey());
                // If the owner key resolves to no user, the creator is used as owner.
                if (owner == null)
                    owner = userIF.getUserByUserKey(company, tb.getCreatedBy());

            } else if (obj instanceof TopicBase) {
                TopicBase topicBase = (TopicBase) obj;
                objKey = topicBase.getTopicObjKey();
                objType = 2;
                owner = userIF.getUserByUserKey(company, topicBase.getTopicOwnerKey());
                if (owner == null)
                    owner = userIF.getUserByUserKey(company, topicBase.getCreatedBy());
            } else if (obj instanceof Doc) {
                Doc doc = (Doc) obj;
                objKey = doc.getDocObjKey();
                objType = 6;
                // A Doc's owner is always its creator.
                owner = userIF.getUserByUserKey(company, doc.getCreatedBy());
                parentObjKey = doc.getProjObjKey();

            } else if (obj instanceof ProjectBase) {
                ProjectBase projBase = (ProjectBase) obj;
                objKey = projBase.getProjObjKey();
                objType = 1;
                owner = userIF.getUserByUserKey(company, projBase.getProjOwnerKey());
            } else if (obj instanceof ScheduleDraft) {
                ScheduleDraft sd = (ScheduleDraft) obj;
                objKey = sd.getDraftKey();
                objType = 8;
                // The draft's project must exist. A null ProjectBase throws NullPointerException
                // on the next line.
                ProjectBase pb = projectIF.getProjectBase(company.getCompanyKey(), sd.getProjObjKey());
                owner = userIF.getUserByUserKey(company, pb.getProjOwnerKey());
            } else if (obj instanceof Issue) {
                Issue issue = (Issue) obj;
                objKey = issue.getIssueObjKey();
                objType = 10;

                // For processes applied to documents, the owner is the document's creator, not the
                // issue owner.
                if (proc.isAppliedForDoc())
                    owner = userIF.getUserByUserKey(company, issue.getDocCreatedBy());
                else
                    owner = userIF.getUserByUserKey(company, issue.getOwnerKey());

                // Issue is the only type that sets a manager. Every other path passes a null
                // manager on.
                manager = userIF.getUserByUserKey(company, issue.getManagerKey());

                parentObjKey = issue.getIssueTypeKey();

                //Validate Owner/Manager when  process executor has the role for owner/manager
                List<?> stateWithProcessExecutorAndAuthRoleIsOwner = proc.getStates()
                        .stream()
                        .filter(state -> state.getAuthToConds()!=null && !state.getAuthToConds().isEmpty())
                        .filter(state -> state.getAuthToConds().stream().anyMatch(authToCond -> authToCond.getAuthRole().equals("i")
                                || authToCond.getAuthRole().equals("a")
                                || authToCond.getAuthRole().equals("g")
                                || authToCond.getAuthRole().equals("l")))
                        .collect(Collectors.toList());

                // Same filter for role codes "7", "8", "x" and "y". A non-empty result requires a
                // manager.
                List<?> stateWithProcessExecutorAndAuthRoleIsManager = proc.getStates()
                        .stream()
                        .filter(state -> state.getAuthToConds()!=null && !state.getAuthToConds().isEmpty())
                        .filter(state -> state.getAuthToConds().stream().anyMatch(authToCond -> authToCond.getAuthRole().equals("7")
                                || authToCond.getAuthRole().equals("8")
                                || authToCond.getAuthRole().equals("x")
                                || authToCond.getAuthRole().equals("y")))
                        .collect(Collectors.toList());

                boolean processExecutorContainsOwner = !stateWithProcessExecutorAndAuthRoleIsOwner.isEmpty();
                boolean processExecutorContainsManager = !stateWithProcessExecutorAndAuthRoleIsManager.isEmpty();
                boolean processExecutorContainsOwnerAndManager = processExecutorContainsOwner && processExecutorContainsManager;

                // This runs first so that when both users are missing, the message reports both
                // instead of only the owner.
                if (processExecutorContainsOwnerAndManager && owner ==  null && manager ==  null)
                    throw new ServerException("V9.16 Owner/Manager can be empty - Unable to find both");

                if (processExecutorContainsOwner && owner ==  null)
                    throw new ServerException("V9.16 Owner/Manager can be empty - Unable to find owner");

                if (processExecutorContainsManager && manager ==  null)
                    throw new ServerException("V9.16 Owner/Manager can be empty - Unable to find manager");

            } else if (obj instanceof Action) {
                Action action = (Action) obj;
                objKey = action.getActionObjKey();
                objType = 11;
                owner = userIF.getUserByUserKey(company, action.getOwnerKey());

            } else if (obj instanceof DocDelivery) {
                DocDelivery docDelivery = (DocDelivery) obj;
                objKey = docDelivery.getDocDeliveryKey();
                // DocDelivery sets no owner and no parent key.
                objType = 24;
            }

            return createAllProcessInstanceObjByProcess(company, proc, objKey, objType,
                    owner, manager, stateMapTemplateToRuntime
                    , createdBy, parentObjKey);
    }

    private TreeNode getHasBossDepartInSignFlow(int companyKey,
        List<Integer> signFlowCreators, TreeNode orgNode, Department root)
        throws ServerException
      {
        // The walk starts at the parent, so orgNode's own department is never tested.
        TreeNode nextNode = (TreeNode) orgNode.getParent();
        // Will get parent node by step 1
        Iterator<Integer> itt = signFlowCreators.iterator();
        // Each creator key allows one step up the tree. The key's value is never read; only how
        // many keys there are matters.
        while (itt.hasNext())
          {
            Integer signFlowKey = itt.next();
            if (nextNode == null)
              {
                break;
              }
            com.fenmetia.tm.data.Department dep = getDepartment(companyKey, nextNode, root);
            // The consumed key is removed from the caller's list, including on the step that finds
            // a supervisor. The caller sees how many steps were used by how many keys remain.
            itt.remove();
            if (dep.hasSupervisor())
              {
                return nextNode;
              }
            nextNode = (TreeNode) nextNode.getParent();
          }
        // The result is null when the keys run out or the walk climbs past the top of the tree
        // before a supervised department is found.
        return null;
      }

    private com.fenmetia.tm.data.Department getDepartment(int companyKey,
        TreeNode node, com.fenmetia.tm.data.Department root) throws ServerException
      {
        // Node key 0 stands for the tree root and maps to the caller's root Department instead of
        // the node's value.
        if (node.getNodeKey() == 0)
          {
            return root;
          }
        // Any other node must hold an Organization whose base is a Department. Otherwise the cast
        // throws ClassCastException, and a null node throws before this point.
        Organization orgby = (Organization) node.getValue();
        Department orgByKey = (Department) orgby.getOrgBase();
        return orgByKey;
      }

    @SneakyThrows
    @TransRetry
    @Transactional(propagation=Propagation.REQUIRED)
    @Override
    public int createAllProcessInstanceObjByProcess(final Company company,
                                                    final Process proc, final int objKey, final int objType,
                                                    final User owner, final Map<Integer, Integer> stateMapTemplateToRuntime

                                                    , final int createdBy, final int parentObjKey)
        throws ServerException, ValidationException {
            // This overload always passes a null manager.
            return createAllProcessInstanceObjByProcess(company, proc,
                    objKey, objType, owner, null
                    , stateMapTemplateToRuntime
                    , createdBy, parentObjKey);
    }

    @Override
    public boolean checkSupervisorsInSignTier(int companyKey, int authToOrgKey, int signTier,
        User user, OBSRoot obsRoot, Department rootDepartment)
      {
        // A user who is an org supervisor passes without any walk. A null user fails here, because
        // this check runs before anything else.
        if (!user.isOrgSupervisor())
          {
            // walk up from the authorized org, one department per tier,
            // as long as each of them has a supervisor
            List<Department> departments = new ArrayList<Department>();
            int tier = 0;
            while (tier < signTier)
              {
                try
                  {
                    // Tier 0 resolves authToOrgKey itself. Each later tier resolves the parent of
                    // the department accepted one tier below, so the walk climbs one level per
                    // tier.
                    Department department = getDepartment(companyKey,
                        obsRoot.getTreeNode(tier == 0 ? authToOrgKey
                            : departments.get(tier - 1).getParentObjKey()), rootDepartment);
                    if (department.hasSupervisor())
                      {
                        departments.add(department);
                        tier++;
                        continue;
                      }
                  }
                catch (Exception e)
                  {
                    // any failure ends the walk
                  }
                break;
              }
            // This is true only when signTier consecutive departments, starting at authToOrgKey,
            // all have a supervisor. With signTier 2, a supervised org under an unsupervised
            // parent gives size 1, so the result is false. A signTier of zero or less skips the
            // loop and gives true.
            return departments.size() == signTier;
          }
        // This is reached only when the user is an org supervisor.
        return true;
      }

    @Override
    public TreeNode recomputeFirstHasBossDepartNode (OBSRoot obsRoot,TreeNode firstHasBossDepartNode,String target,User owner,User manager){
        int orgKey4CurrentNode = -1;
        boolean useCurrentNode =false;
        if(firstHasBossDepartNode ==null){
            // target must not be null. A value other than "owner" or "manager" leaves
            // useCurrentNode false, so null is returned.
            if(target.equals("owner")){
                orgKey4CurrentNode = owner.getOrgKey();
                useCurrentNode = owner.isOrgSupervisor();
            }else if(target.equals("manager")){
                orgKey4CurrentNode = manager.getOrgKey();
                useCurrentNode = manager.isOrgSupervisor();
            }
            if(useCurrentNode == true){
                firstHasBossDepartNode=obsRoot.getTreeNode(orgKey4CurrentNode);
            }
        }
        return firstHasBossDepartNode;
    }

	/**
	 * Builds one process instance from the process definition and returns its new key. Runs in two
	 * passes over the states: the first only draws instance keys, the second writes rows, so every
	 * state and transition already has an instance key when any transition row points at it. A
	 * caller-supplied stateKey2StateInstMap is filled in place with state key to state instance
	 * key. Throws ValidationException when a multi-tier sign flow can find no department with a
	 * supervisor and no report-to organization.
	 */
	@Override
	@Transactional
	public int createAllProcessInstanceObjByProcess(Company companyObj, com.fenmetia.tm.data.Process processObj, int objKey, 
    														  int objType, User ownerUser, User mgrUser, Map stateKey2StateInstMap, int createBy, int parentObjKey)
	    throws ValidationException, ServerException {
	  try {
        User createUser = this.userIF.getUserByUserKey(companyObj, createBy);
		int companyKey = companyObj.getCompanyKey();
        int processKey = processObj.getProcessKey();
        OBSRoot organizationTree = this.resourceIF.getOBSTree(companyKey, 0);
		// Organization 0 of the tree is used as the root department for all department lookups
		// below.
		Department rootDepartment = (Department) organizationTree.getOrganization(0).getOrgBase();
		
    	Map stateKey2TransListMap = new HashMap();
    	Map stateTransKey2StateTransInstMap = new HashMap();
    	new HashMap();
    	Map stateKey2SignRoutedStateKeyListMap = new HashMap();
    	Map stateKey2SignRoutedIsOwnerMap = new HashMap();
    	Map stateKey2AuthToConditionMap = new HashMap();
        // The process instance key is drawn before any rows are written, and it is the value
        // returned.
        int processInstKey = this.genKey.genKey("process_key");
       	
        //the caller may hand in its own state key map, otherwise a new one is used
        if(stateKey2StateInstMap == null) {
        	// A new map is used only within this call, so the caller sees no state keys.
        	stateKey2StateInstMap = new HashMap();
        }
        
    	// Both lists start empty, so the initial-transition call below still gets lists when state
    	// 0 yields none.
    	List stateTransList0 = new ArrayList();
    	List stateTransCondList0 = new ArrayList();
    	try{
    		stateTransList0 = processObj.getState(0).getStateTrans();
    		stateTransCondList0 = processObj.getState(0).getStateTransCond();
    		for(Iterator it = stateTransList0.iterator(); it.hasNext();) {
    			StateTransition stateTrans = (StateTransition) it.next();
    			// Transition instance keys come from the same "state_def_key" sequence as state
    			// instance keys, so both share one key space.
    			stateTransKey2StateTransInstMap.put(stateTrans.getStateTransitionKey(), this.genKey.genKey("state_def_key"));   				
    		}
    		for(Iterator it = stateTransCondList0.iterator(); it.hasNext();) {
    			StateTransitionCond stateTransCond = (StateTransitionCond) it.next();
    			stateTransKey2StateTransInstMap.put(stateTransCond.getStateTransitionKey(), this.genKey.genKey("state_def_key"));   
    		}
    	} catch(Exception e) {
    	}
    	Iterator it = processObj.getStates().iterator();
    	while(it.hasNext()) {
    		State state = (State) it.next();
    		StateDef stateDefObj = state.getStateDef();
    		if(stateDefObj != null) {
	    		// Conditional states ("Y") keep their conditional transitions, others their plain
	    		// ones. The second pass reads the list back by the same flag.
	    		stateKey2TransListMap.put(stateDefObj.getStateKey(), stateDefObj.getIsConditionalStateFlag().equals("Y") ? state.getStateTransCond() : state.getStateTrans());
	    		//remember the state instance key of each state key
	    		int stateInstKey = this.genKey.genKey("state_def_key");
	    		stateKey2StateInstMap.put(stateDefObj.getStateKey(), stateInstKey);
	    		
	    		// store the stateinstkey and signroutedStateInstKey list match relation
	    		if(! processObj.isExternalProcess()) {
		    		//record the multi-tier sign condition of the state and the number of tiers it asks for
		    		boolean findSignNTier = false;
		    		int signTier =0;
		    		AuthToCondition authToCondSignObj = null;
		    		String ownerOrCreatOrManagerFlag = "owner";
		    		if(state.getAuthToConds() != null) 
		    		for(Iterator iter = state.getAuthToConds().iterator();iter.hasNext();) {
		    			AuthToCondition authToCondObj = (AuthToCondition) iter.next();
		    			// The first condition of any of the six kinds wins and the loop stops.
		    			// "Up" kinds take the level as the tier count directly. "To" kinds get it
		    			// from computeTiersFromUserToOrg for the owner, the manager or the
		    			// creating user.
		    			if(authToCondObj.authToUpSignNTierFromOwnerOrCreator()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "owner";
		    				signTier = authToCondObj.getAuthToLevel();
		    				break;
		    			} 
		    			else if(authToCondObj.authToSignToNTierFromOwnerOrCreator()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "owner";
		    				signTier = this.computeTiersFromUserToOrg(ownerUser, organizationTree, authToCondSignObj.getAuthToLevel());
		    				break;
		    			}
		    			else if(authToCondObj.authToUpSignNTierFromManager()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "manager";
		    				signTier = authToCondSignObj.getAuthToLevel();
		    				break;
		    			} 
		    			else if(authToCondObj.authToSignToNTierFromManager()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "manager";
		    				signTier = this.computeTiersFromUserToOrg(mgrUser, organizationTree, authToCondSignObj.getAuthToLevel());
		    				break;
		    			}
		    			else if(authToCondObj.authToUpSignNTierFromStateStarter()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "createBy";
		    				signTier = authToCondSignObj.getAuthToLevel();
		    				break;
		    			} 
		    			else if(authToCondObj.authToSignToNTierFromStateStarter()) {
		    				authToCondSignObj = authToCondObj;
		    				findSignNTier = true;
		    				ownerOrCreatOrManagerFlag = "createBy";
		    				signTier = this.computeTiersFromUserToOrg(createUser, organizationTree, authToCondSignObj.getAuthToLevel());
		    				break;
		    			}
		    		}
		   
		    		if(findSignNTier) {
		    			//only the first multi-tier condition of a state is used
		    			if(authToCondSignObj != null)
			    			stateKey2AuthToConditionMap.put(stateInstKey, authToCondSignObj);
		    			if(signTier > 0) {
			    			List signRoutedStateInstList = new ArrayList();
			    			//one routed state instance per tier after the first
			    			for(int j = 1; j < signTier; j++) {
			    				int signRoutedStateInst = this.genKey.genKey("state_def_key");
			    				signRoutedStateInstList.add(signRoutedStateInst);
			    			}
			    			stateKey2SignRoutedStateKeyListMap.put(stateInstKey, signRoutedStateInstList);
		    			} else {
		    				// A signTier of 0 or below stores null, which later yields
		    				// actualSignTier 0.
		    				stateKey2SignRoutedStateKeyListMap.put(stateInstKey, null);
		    			}
		    			// store the flag describing which information of user will used to find supervisor step by step
		    			stateKey2SignRoutedIsOwnerMap.put(stateInstKey, ownerOrCreatOrManagerFlag);
		    		}
	    		}
	    	}
	    	
	    	List stateTransList = state.getStateTrans();
	    	List stateTransCondList = state.getStateTransCond();
	    	if(stateTransList != null) {
		    	for(Iterator it2 = stateTransList.iterator(); it2.hasNext();) {
		    		StateTransition stateTrans = (StateTransition) it2.next();
		    		stateTransKey2StateTransInstMap.put(stateTrans.getStateTransitionKey(), this.genKey.genKey("state_def_key"));
		    	}
	    	}
	    	if(stateTransCondList != null) {
		    	for(Iterator it2 = stateTransCondList.iterator(); it2.hasNext();) {
		    		StateTransitionCond stateTransCond = (StateTransitionCond) it2.next();
		    		stateTransKey2StateTransInstMap.put(stateTransCond.getStateTransitionKey(), this.genKey.genKey("state_def_key"));
		    	}
	    	}
	    	
		}//while
    	this.logger.debug("stateKeyToStateInstKey: " + stateKey2StateInstMap);
    	this.logger.debug("stateTransKeyToStateTransInsKeyMap: " + stateTransKey2StateTransInstMap);
    	this.logger.debug("stateInstKeyToSignInstKeyListMap: " + stateKey2SignRoutedStateKeyListMap);
    	//transitions of the initial state
    	createTransitionInstanceByTransList(stateTransKey2StateTransInstMap, stateTransList0, stateTransCondList0, stateKey2StateInstMap,
    			companyKey, processInstKey, 0, parentObjKey);
    	//state instance
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
    	Date nowDate = new Date();
		// Only the day is kept, as an eight-digit string in the default time zone.
		String submitDate = dateFormat.format(nowDate);
		// The process instance row is written after the initial transitions and before any state
		// rows.
		this.StateDao.createProcessInstance(companyKey, processObj.getCategoryKey(), processObj.getProcessKey(), processInstKey, objKey, createBy, submitDate, objType, processObj.getIsAppliedSignatureFlag());
	    it = processObj.getStates().iterator();
	    while(it.hasNext()) {
			State state = (State) it.next();
			StateDef stateDefObj = state.getStateDef();
			if(stateDefObj == null) {
    			continue;
    		} 
    		List stateTransCondList = new ArrayList();
    		List stateTransList = new ArrayList();
    		if(stateDefObj.getIsConditionalStateFlag().equals("Y")) {
    			stateTransCondList = (List) stateKey2TransListMap.get(stateDefObj.getStateKey());
    		} else {
    			stateTransList = (List) stateKey2TransListMap.get(stateDefObj.getStateKey());
    		}
    		// A state key without an instance key falls back to 0.
    		Integer stateInstKey = 0;
    		if((stateInstKey = (Integer) stateKey2StateInstMap.get(stateDefObj.getStateKey())) == null) { 
    			stateInstKey = 0;
    		}
    		Integer stateTranInstKeyForPass = 0;
    		Integer stateTranInstKeyForReject = 0;
    		// Pass and reject transition keys that were never mapped are stored as 0.
    		if((stateTranInstKeyForPass = (Integer) stateTransKey2StateTransInstMap.get(stateDefObj.getStateTranKeyForPass())) == null) {
    			stateTranInstKeyForPass = 0;
    		}
    		if((stateTranInstKeyForReject = (Integer) stateTransKey2StateTransInstMap.get(stateDefObj.getStateTranKeyForReject())) == null) {
    			stateTranInstKeyForReject = 0;
    		}
    		//states with a multi-tier sign condition get their own routed state and transition instances
    		if(stateKey2SignRoutedStateKeyListMap.containsKey(stateInstKey)){
    			List signRoutedStateInstKeyList = (List) stateKey2SignRoutedStateKeyListMap.get(stateInstKey);
    			String ownerOrCreatOrManagerFlag =(String) stateKey2SignRoutedIsOwnerMap.get(stateInstKey);
    			AuthToCondition authToCondition = (AuthToCondition) stateKey2AuthToConditionMap.get(stateInstKey);
    			int actualSignTier = 0;
    			if(signRoutedStateInstKeyList != null) {
    				// Tier count is the routed keys plus the starting state. Example: signTier 3
    				// gave two routed keys, so actualSignTier is 3; signTier 1 gave an empty list,
    				// so it is 1.
    				actualSignTier = signRoutedStateInstKeyList.size() + 1;
    			}
    			StateTransition agreeTrans = null;
    			StateTransition refuseTrans = null;
    			for(Iterator it2 = stateTransList.iterator(); it2.hasNext();) {
    				StateTransition trans = (StateTransition) it2.next();
    				if(trans.isForward()) {
    					agreeTrans = trans;
    				} else if(trans.isBackward()) {
    					refuseTrans = trans;
    				}
    			}
    			// Unboxing fails if the target state of the agree or reject transition has no
    			// instance key.
    			int agreeToStateInstKey = (Integer) stateKey2StateInstMap.get(agreeTrans.getState2Key());
    			int refuseToStateInstKey = (Integer) stateKey2StateInstMap.get(refuseTrans.getState2Key());
    			String authRole = "";
    			TreeNode ownerNode2Another = null;
    			TreeNode expectTargetDepartNode = null;
    			int authToOrgKey = -1;
    			int authToUserKey = 0;
    			String orgRole = "";
    			String preAuthToUserKeys = "";
    			// With no tiers, the role follows the flag and no organization is set (orgRole
    			// empty, authToOrgKey -1).
    			if(actualSignTier == 0) {
    				if("owner".equals(ownerOrCreatOrManagerFlag)) {
    					authRole = "i";
    				} else if("manager".equals(ownerOrCreatOrManagerFlag)) {
    					authRole = "7";
    				} else if("createBy".equals(ownerOrCreatOrManagerFlag)) {
    					authRole = "j";
    				} 
    			} else {
    				// With tiers, the start is the user's own organization. A missing owner or
    				// manager gives organization and user key 0. The creating user's key is always
    				// createBy, even when its user record is null.
    				authRole = "o";
    				orgRole = "o";
    				switch(ownerOrCreatOrManagerFlag) {
	    				case "owner":
	    					authToOrgKey = ownerUser != null ? ownerUser.getOrgKey() : 0;
	    					authToUserKey = ownerUser == null ? 0 : ownerUser.getUserKey();
	    					break;
	    				case "manager":
	    					authToOrgKey = mgrUser != null ? mgrUser.getOrgKey(): 0;
	    					authToUserKey = mgrUser != null ? mgrUser.getUserKey(): 0;
	    					break;
	    				case "createBy":
	    					authToOrgKey = createUser == null ? 0: createUser.getOrgKey(); 
	    					authToUserKey = createBy;
	    					break;
	    				default:
	    					break;
    				}
    				ownerNode2Another = organizationTree.getTreeNode(authToOrgKey);
    				
    				Department ownerDepartment = this.getDepartment(companyKey, ownerNode2Another, rootDepartment);
    				// Three cases: the department has no supervisor, the user heads it, or someone
    				// else heads it.
    				if(!ownerDepartment.hasSupervisor()) {
    					//start from the closest department in the sign flow that has a boss
    					TreeNode firstHasBossDepartNode0 = this.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, rootDepartment);
    					if(firstHasBossDepartNode0 == null) {
    						// With no supervised department in the sign flow, fall back to the
    						// organization the user reports to.
    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
    						if(reportToOrg == null) {
    							this.logger.debug("can't find report to organization!");
    							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
    						}
    						ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
    						orgRole = "o";
    						authToOrgKey = ownerNode2Another.getNodeKey();
    					} else {
    						ownerNode2Another = firstHasBossDepartNode0;
    						orgRole = "o";
    						authToOrgKey = ownerNode2Another.getNodeKey();
    						// Only owner and manager flows are checked against the tier count
    						// here. Creator flows are not.
    						if(ownerOrCreatOrManagerFlag.equals("owner") 
	    							&& !this.checkSupervisorsInSignTier(companyKey, authToOrgKey, actualSignTier, ownerUser, organizationTree, rootDepartment)) {
    							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
    						} else if(ownerOrCreatOrManagerFlag.equals("manager") 
	    							&& !this.checkSupervisorsInSignTier(companyKey, authToOrgKey, actualSignTier, mgrUser, organizationTree, rootDepartment)) {
    							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
    						}
    					}
    				} else if(ownerDepartment.managedBy(authToUserKey)) {//if the user is the department chief
    					if(state.getAuthToConds() != null)
				    	for(Iterator iter = state.getAuthToConds().iterator();iter.hasNext();) {
			    			AuthToCondition authToCondObj = (AuthToCondition) iter.next();
			    			if(authToCondObj.authToSignToNTierFromOwnerOrCreator()) {
			    				// With a single tier, no routed states exist, so the role falls
			    				// back to the owner role with no organization.
			    				if(actualSignTier == 1) {
			    					authRole = "i";
				    				orgRole = "";
				    				authToOrgKey = -1;
			    				} else {
			    					ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    					orgRole = "o";
			    					authToOrgKey = ownerNode2Another.getNodeKey();
			    					
			    					// Signing already begins one level up, so one routed state
			    					// instance is dropped. Example: keys [k1, k2] for tier 3
			    					// become [k1].
			    					signRoutedStateInstKeyList.remove(signRoutedStateInstKeyList.size() - 1);
			    					Department expectTargetDep = this.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = this.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, rootDepartment);
					    				// Only the owner/creator kinds recompute the first
					    				// supervised department. The manager and state-starter
					    				// kinds use the result as found.
					    				firstHasBossDepartNode0 = this.recomputeFirstHasBossDepartNode(organizationTree, firstHasBossDepartNode0, ownerOrCreatOrManagerFlag, ownerUser, mgrUser);
						    			if(firstHasBossDepartNode0 == null) {
						    				Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					this.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
						    			} else {
						    				ownerNode2Another = firstHasBossDepartNode0;
		    								orgRole = "o";
		    								authToOrgKey = ownerNode2Another.getNodeKey();
						    			}
					    			}
			    				}
				    			break;
			    			} else if(authToCondObj.authToUpSignNTierFromOwnerOrCreator()) {
			    				ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    				// At the top of the tree there is no department above, so the role
			    				// falls back to the owner role.
			    				if(ownerNode2Another == null) {
			    					authRole = "i";
						    		orgRole = "";
						    		authToOrgKey = -1;
			    				} else {
				    				Department expectTargetDep = this.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				// The "Up" kinds pass the target department rather than
					    				// the root department as the last argument.
					    				TreeNode firstHasBossDepartNode0 = this.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, expectTargetDep);
					    				firstHasBossDepartNode0 = this.recomputeFirstHasBossDepartNode(organizationTree, firstHasBossDepartNode0, ownerOrCreatOrManagerFlag, ownerUser, mgrUser);
	    								if(firstHasBossDepartNode0 == null) {
				    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					this.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
				    					} else {
			    							ownerNode2Another = firstHasBossDepartNode0;
			    							orgRole = "o";
			    							authToOrgKey = ownerNode2Another.getNodeKey();
			    						}
					    			} else {
					    				orgRole = "o";
					    				authToOrgKey = ownerNode2Another.getNodeKey();
					    			}
			    				}
			    				break;
			    			} else if(authToCondObj.authToSignToNTierFromManager()) {
			    				if(actualSignTier == 1) {
					    			authRole = "7";
						    		orgRole = "";
						    		authToOrgKey = -1;
					    		} else {
					    			ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    					orgRole = "o";
			    					authToOrgKey = ownerNode2Another.getNodeKey();
			    					
			    					signRoutedStateInstKeyList.remove(signRoutedStateInstKeyList.size() - 1);
			    					Department expectTargetDep = this.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = this.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, rootDepartment);
	    								if(firstHasBossDepartNode0 == null) {
	    									Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					this.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
										} else {
				    							ownerNode2Another = firstHasBossDepartNode0;
				    							orgRole = "o";
				    							authToOrgKey = ownerNode2Another.getNodeKey();
				    					}
					    			}
			    				}
			    				break;
			    			} else if(authToCondObj.authToUpSignNTierFromManager()) {
			    				ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    				if(ownerNode2Another == null) { 
					    			authRole = "7";
						    		orgRole = "";
						    		authToOrgKey = -1;
					    		} else {
					    			Department expectTargetDep = this.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = this.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, expectTargetDep);
			    						if(firstHasBossDepartNode0 == null) {
				    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					this.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
				    					} else {
			    							ownerNode2Another = firstHasBossDepartNode0;
			    							orgRole = "o";
			    							authToOrgKey = ownerNode2Another.getNodeKey();
			    						}
					    			} else {
					    				orgRole = "o";
					    				authToOrgKey = ownerNode2Another.getNodeKey();
					    			}
					    		}
			    				break;
			    			} else if(authToCondObj.authToSignToNTierFromStateStarter()) {
			    				if(actualSignTier == 1) {
					    			authRole = "j";
						    		orgRole = "";
						    		authToOrgKey = -1;
					    		} else {
					    			ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    					orgRole = "o";
			    					authToOrgKey = ownerNode2Another.getNodeKey();
			    					
			    					signRoutedStateInstKeyList.remove(signRoutedStateInstKeyList.size() - 1);
			    					Department expectTargetDep = this.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = this.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, rootDepartment);
			    						if(firstHasBossDepartNode0 == null) {
				    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					this.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
				    					} else {
			    							ownerNode2Another = firstHasBossDepartNode0;
			    							orgRole = "o";
			    							authToOrgKey = ownerNode2Another.getNodeKey();
				    					}
					    			}
			    				}
			    				break;
			    			} else if(authToCondObj.authToUpSignNTierFromStateStarter()) {
			    				ownerNode2Another = (TreeNode) ownerNode2Another.getParent();
			    				if(ownerNode2Another == null) { 
					    			authRole = "j";
						    		orgRole = "";
						    		authToOrgKey = -1;
					    		} else {
					    			Department expectTargetDep = this.getDepartment(companyKey, ownerNode2Another, rootDepartment);
					    			if(!expectTargetDep.hasSupervisor()) {
					    				TreeNode firstHasBossDepartNode0 = this.getHasBossDepartInSignFlow(companyKey, signRoutedStateInstKeyList, ownerNode2Another, expectTargetDep);
	    								if(firstHasBossDepartNode0 == null) {
				    						Organization reportToOrg = organizationTree.getReportToOrganization(authToUserKey);
						    				if(reportToOrg == null) {
						    					this.logger.debug("can't find report to organization!");
						    					throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						    				}
						    				ownerNode2Another = organizationTree.getTreeNode(reportToOrg.getOrgObjKey());
						    				orgRole = "o";
						    				authToOrgKey = ownerNode2Another.getNodeKey();
				    					} else {
			    							ownerNode2Another = firstHasBossDepartNode0;
			    							orgRole = "o";
			    							authToOrgKey = ownerNode2Another.getNodeKey();
				    					}
					    			} else {
					    				orgRole = "o";
					    				authToOrgKey = ownerNode2Another.getNodeKey();
					    			}
			    				}
			    				break;
			    			} else if(authToCondObj.authToPreassignedUsers()) {
			    				preAuthToUserKeys = authToCondObj.getPreassignedUserKeys();
			    				break;
			    			} else if(authToCondObj.authToSelectedUsers()) {
			    				break;
			    			}
			    		}
    				} else if(ownerOrCreatOrManagerFlag.equals("owner") || ownerOrCreatOrManagerFlag.equals("manager")) {
    					//the department has a boss other than the user: make sure the sign tiers can be covered by supervisors
						if(ownerOrCreatOrManagerFlag.equals("owner") 
    							&& !this.checkSupervisorsInSignTier(companyKey, authToOrgKey, actualSignTier, ownerUser, organizationTree, rootDepartment)) {
							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						} else if(ownerOrCreatOrManagerFlag.equals("manager") 
    							&& !this.checkSupervisorsInSignTier(companyKey, authToOrgKey, actualSignTier, mgrUser, organizationTree, rootDepartment)) {
							throw new ValidationException("msg.validation.find.empty.closest.has.supervisor.department");
						}
    				}
    			}
    			
    			this.StateDao.createStateInstance(companyKey, processObj.getProcessKey(), processInstKey, stateInstKey, stateDefObj.getStateKey(), 
	    					stateDefObj.getStateType(), stateDefObj.getStateName(), stateDefObj.getDisplay(), stateDefObj.getPermission(), 
	    					stateDefObj.getDue(), stateDefObj.getEmailTo(), stateDefObj.getOrgObjKeysForProjMgrs(), stateDefObj.getOrgObjKeysForProjWorkers(),
	    					stateDefObj.getOrgObjKeysForProjBrowsers(), stateDefObj.getOrgObjKeysForOrgSupervisors(), stateDefObj.getOrgObjKeysForOrgMembers(), stateDefObj.getExternalWorkflowFlag(), 
	    					stateDefObj.getIsFinishedStateFlag(), stateDefObj.getIsRejectedStateFlag(), stateDefObj.getIsMultiDecisionFlag(), stateTranInstKeyForPass, 
	    					stateTranInstKeyForReject, stateDefObj.getIsConditionalStateFlag(), stateDefObj.getEmailFlag(), stateDefObj.getPushNotificationFlag());
    			// The first role and organization are the computed ones, with level 0. The second
    			// set copies the template condition when one was found, otherwise it repeats the
    			// computed values.
    			this.StateDao.createAuthToConditionInstance(processInstKey, stateInstKey, this.genKey.genKey("auth_to_cond_key"),    			
    					this.getInstanceAuthRoleByObj(authRole, objType),  authToOrgKey, orgRole, 0, preAuthToUserKeys,
    					authToCondition != null ? this.getInstanceAuthRoleByObj(authToCondition.getAuthRole(), objType) : 
    						this.getInstanceAuthRoleByObj(authRole, objType), 
    					authToCondition != null ? authToCondition.getAuthToOrgKey() : authToOrgKey, authToCondition != null ? authToCondition.getOrgRole() : orgRole, 
    					authToCondition != null ? authToCondition.getAuthToLevel() : 0);
    			// Zero or one tier needs no routed states, so the state's normal transitions are
    			// created through the retried call.
    			if(actualSignTier == 0 || actualSignTier == 1) {
    				//transitions of this state
    				createTransitionInstanceByTransList(stateTransKey2StateTransInstMap, stateTransList, stateTransCondList, stateKey2StateInstMap,
    						companyKey, processInstKey, stateInstKey, parentObjKey);
    			} else if(actualSignTier > 1){
    				//route the sign flow through one state instance per supervised department above the starting one
    				int sourceStateInstKey = stateInstKey;
    				if(ownerNode2Another != null) {
    					// The routed chain starts one level above the department that signs first.
    					expectTargetDepartNode = (TreeNode) ownerNode2Another.getParent();
	    				Department expectTargetDep = null;
	    				
	    				// Each routed key stands for one tier. A department without a supervisor
	    				// uses up its key and moves one level up without creating a state, so the
	    				// chain can hold fewer states than tiers. Example: tiers 3, routed keys
	    				// [k1, k2], and the parent has no supervisor: k1 is skipped, the
	    				// grandparent gets k2, and the chain is start -> k2.
	    				for(Iterator iterator = signRoutedStateInstKeyList.iterator();iterator.hasNext();) {
	    					int signRoutedStateInstKey = (Integer)iterator.next();
	    					// Reaching the top of the tree ends the chain. Any remaining routed
	    					// keys are never used.
	    					if(expectTargetDepartNode== null) {
	    						break;
	    					}
		    				expectTargetDep = this.getDepartment(companyKey, expectTargetDepartNode, rootDepartment);
	    					if(!expectTargetDep.hasSupervisor()) {
	    						expectTargetDepartNode = (TreeNode) expectTargetDepartNode.getParent();
		    					continue;
		    				}
		    				this.StateDao.createStateTransitionInstance(companyKey, processKey, processInstKey,
		    						this.genKey.genKey("state_def_key"), sourceStateInstKey, signRoutedStateInstKey, agreeTrans.getAction(), agreeTrans.getDirectionFlag());
		    				this.StateDao.createStateTransitionInstance(companyKey, processKey, processInstKey,
			    					this.genKey.genKey("state_def_key"), sourceStateInstKey, refuseToStateInstKey, refuseTrans.getAction(), refuseTrans.getDirectionFlag());
	    					// Each routed state copies the definition of the original state,
	    					// including its pass and reject transition instance keys.
	    					this.StateDao.createStateInstance(companyKey, processObj.getProcessKey(), processInstKey, signRoutedStateInstKey, stateDefObj.getStateKey(), 
	 	    					stateDefObj.getStateType(), stateDefObj.getStateName(), stateDefObj.getDisplay(), stateDefObj.getPermission(), 
	 	    					stateDefObj.getDue(), stateDefObj.getEmailTo(), stateDefObj.getOrgObjKeysForProjMgrs(), stateDefObj.getOrgObjKeysForProjWorkers(),
	 	    					stateDefObj.getOrgObjKeysForProjBrowsers(), stateDefObj.getOrgObjKeysForOrgSupervisors(), 
	 	    					stateDefObj.getOrgObjKeysForOrgMembers(), stateDefObj.getExternalWorkflowFlag(), 
	 	    					stateDefObj.getIsFinishedStateFlag(), stateDefObj.getIsRejectedStateFlag(), stateDefObj.getIsMultiDecisionFlag(), stateTranInstKeyForPass, 
	 	    					stateTranInstKeyForReject, stateDefObj.getIsConditionalStateFlag(), stateDefObj.getEmailFlag(), stateDefObj.getPushNotificationFlag());
	    					// Each routed state is assigned to its own department under role "o".
	    					this.StateDao.createAuthToConditionInstance(processInstKey, signRoutedStateInstKey, this.genKey.genKey("auth_to_cond_key"),    			
	    							this.getInstanceAuthRoleByObj("o", objType), expectTargetDepartNode.getNodeKey(), "o", 0, preAuthToUserKeys,
	    					    	authToCondition != null ? this.getInstanceAuthRoleByObj(authToCondition.getAuthRole(), objType) : 
	    					    		this.getInstanceAuthRoleByObj("o", objType), authToCondition != null ? authToCondition.getAuthToOrgKey() : expectTargetDepartNode.getNodeKey(), authToCondition != null ? authToCondition.getOrgRole() : "o", 
	    					    		authToCondition != null ? authToCondition.getAuthToLevel() : 0);
	    					// The next tier's transitions leave from the state just created.
	    					sourceStateInstKey = signRoutedStateInstKey;
		    				expectTargetDepartNode = (TreeNode) expectTargetDepartNode.getParent();
	    				}
    				}
    				// The final agree and reject transitions leave from the last routed state
    				// created, or from the starting state if none was created.
    				this.StateDao.createStateTransitionInstance(companyKey, processKey, processInstKey,
    						this.genKey.genKey("state_def_key"), sourceStateInstKey, agreeToStateInstKey, agreeTrans.getAction(), agreeTrans.getDirectionFlag());
    				this.StateDao.createStateTransitionInstance(companyKey, processKey, processInstKey,
	    					this.genKey.genKey("state_def_key"), sourceStateInstKey, refuseToStateInstKey, refuseTrans.getAction(), refuseTrans.getDirectionFlag());
    			}
    		} else {
    			// States without a sign condition get a plain instance and their transitions
    			// through the retried call.
    			this.StateDao.createStateInstance(companyKey, processObj.getProcessKey(), processInstKey, stateInstKey, stateDefObj.getStateKey(), 
    					stateDefObj.getStateType(), stateDefObj.getStateName(), stateDefObj.getDisplay(), stateDefObj.getPermission(), 
    					stateDefObj.getDue(), stateDefObj.getEmailTo(), stateDefObj.getOrgObjKeysForProjMgrs(), stateDefObj.getOrgObjKeysForProjWorkers(),
    					stateDefObj.getOrgObjKeysForProjBrowsers(), stateDefObj.getOrgObjKeysForOrgSupervisors(), 
    					stateDefObj.getOrgObjKeysForOrgMembers(), stateDefObj.getExternalWorkflowFlag(), 
    					stateDefObj.getIsFinishedStateFlag(), stateDefObj.getIsRejectedStateFlag(), stateDefObj.getIsMultiDecisionFlag(), stateTranInstKeyForPass, 
    					stateTranInstKeyForReject, stateDefObj.getIsConditionalStateFlag(), stateDefObj.getEmailFlag(), stateDefObj.getPushNotificationFlag());
    			//transitions of this state
    			createTransitionInstanceByTransList(stateTransKey2StateTransInstMap, stateTransList, stateTransCondList, stateKey2StateInstMap,
    					companyKey, processInstKey, stateInstKey, parentObjKey);
    			// Every auth condition of the state is copied unchanged, including its level and
    			// preassigned users.
    			if(state.getAuthToConds() != null) {
	    			for(Iterator iter = state.getAuthToConds().iterator(); iter.hasNext();) {
	    				AuthToCondition authCondObj = (AuthToCondition) iter.next();
	    				this.StateDao.createAuthToConditionInstance(processInstKey, stateInstKey, this.genKey.genKey("auth_to_cond_key"),    			
	        					this.getInstanceAuthRoleByObj(authCondObj.getAuthRole(), objType),  authCondObj.getAuthToOrgKey(), authCondObj.getOrgRole(), authCondObj.getAuthToLevel(), authCondObj.getPreassignedUserKeys(),
	        					this.getInstanceAuthRoleByObj(authCondObj.getAuthRole(), objType), 
	        					authCondObj.getAuthToOrgKey(), authCondObj.getOrgRole(), 
	        					authCondObj.getAuthToLevel());
	    			}
    			}
    		}
	    	
    	}
    	// Returned whether or not any state had a sign condition.
    	return processInstKey;
	  } catch(Throwable thrown) {
		  throw rethrow$(thrown);
	  }
    }

    @Override
    public List<ProcessBase> loadProcessListByProcessKeys(int companyKey,List<Integer> processKeys)throws ServerException {
    	
    	List<ProcessBase> list = new LinkedList<ProcessBase>();
    	StringBuilder query =new StringBuilder();
        query.append(" AND p.process_key in(");
        // A null or empty key list builds no query and returns an empty list, so an empty "in()"
        // clause never reaches the DAO.
        if(processKeys!=null && processKeys.size()>=1){
        	for(int i=0; i<processKeys.size();i++){
        		int processKey = processKeys.get(i);
        		// Keys are ints, so only digits and commas are appended, e.g. keys 3, 7 and 9 give
        		// " AND p.process_key in(3,7,9)".
        		query.append(processKey);
        		if(i<processKeys.size()-1){
        			query.append(",");
        		}
        	}
        	query.append(")");
        	Literal extraWhere =new Literal(query.toString());
        	list=StateDao.findProcesses(companyKey, extraWhere);
        }      
        return list;
    }

    @Override
    public List<ProjProcess> loadProjProcesses(int companyKey, int projObjKey, int udaSet){
    	return StateDao.loadProjProcesses(companyKey, projObjKey, udaSet);
    	
    }

    @Override
    public List loadProjsByProcessKey(int companyKey, int processKey){
    	
    	List list = new LinkedList();
    	List projProcessesList = StateDao.loadProjProcessesByProcessKey(companyKey , processKey);
    	// With no linked processes the project query is skipped and an empty list is returned.
    	if(projProcessesList != null && projProcessesList.size() > 0){
    		StringBuilder query =new StringBuilder();
    		query.append(" AND p.proj_obj_key IN (");
    		ProjProcess projProcess = null;
    		Iterator projProcessesIt = projProcessesList.iterator();
    		while(projProcessesIt.hasNext()){
    			projProcess = (ProjProcess)projProcessesIt.next();
    			query.append(projProcess.getProjObjKey());
    			// A comma goes after every key except the last, e.g. project keys 5 and 8 give "
    			// AND p.proj_obj_key IN (5,8)".
    			if(projProcessesIt.hasNext()==true){
    				query.append(",");
    			}
    		}
    		query.append(")");
    		Literal extraWhere =new Literal(query.toString());
    		list = ProjectDao.findProjects(companyKey, extraWhere);
    	}

    	return list;
    }

    @Override
    public List<ProjProcess> getProjProcesses(int companyKey, int projObjKey){
    	// Unlike loadProjProcesses this does not narrow the rows by udaSet.
    	return StateDao.loadProjProcesses(companyKey , projObjKey);
    	
    }

    @Override
    public StateInstance loadStateInstance(int companyKey, int stateInstanceKey)throws ServerException{
       
    	StateInstance stateInstance = null;
    	try{
    		stateInstance = StateDao.loadStateInstance(companyKey, stateInstanceKey);
    	}catch(EmptyResultDataAccessException e){
    		throw new InvalidParameterServerException("invalid stateKey " + stateInstanceKey);
    	}
    	return stateInstance;
    	
    }

	/**
	 * Replaces this project's process entries for one uda set with processesKeyList, then removes
	 * triggers tied to the processes and states that are no longer selected.
	 */
	@Override
	@Transactional
	public void createProjProcess(Company company, User user,
			Project project, int udaSet, String sendEmailNotifyFlag, int defaultProcessKey, List processesKeyList)
	    throws ServerException {
		try {
			int companyKey = company.getCompanyKey();
			int projObjKey = project.getProjObjKey();
			
			boolean isEnable = false;
			List<Integer> deletedStateKeyList = new ArrayList<>();
			List<Integer> deletedProcessKeyList = new ArrayList<>();
			
			List<ProjProcess> ppList = this.StateDao.loadProjProcesses(companyKey, projObjKey);
			for(ProjProcess pProc : ppList) 
			{
				if(pProc.getUdaSet() == udaSet)
				{
					deletedProcessKeyList.add(pProc.getProcessKey());
				}
			}
			//adjust deleted process keys: keep only those no longer selected
			Iterator<Integer> pIte = deletedProcessKeyList.iterator();
			while(pIte.hasNext()) 
			{
				int processKey = pIte.next();
				// Relies on processesKeyList holding Integer values, because the boxed key is
				// compared with equals.
				if(processesKeyList.contains(processKey)) 
				{
					pIte.remove();
				}
			}
			
			for(int deletedProcessKey : deletedProcessKeyList) 
			{
				// State definitions are read before the project process rows are deleted.
				// Duplicate process keys in ppList add their state keys more than once.
				List<StateDef> deletedStateDefList = this.StateDao.loadStateDefs(companyKey, deletedProcessKey);
				for(StateDef sd : deletedStateDefList) 
				{
					deletedStateKeyList.add(sd.getStateKey());
				}
			}
						
			//delete all project processes of that uda set
			for(ProjProcess pprocess : ppList) 
			{
				// Every loaded process key is deleted using the caller's udaSet, not the entry's
				// own set. This clears the set before the selected keys are recreated below.
				this.StateDao.deleteProjProcess(projObjKey, udaSet, pprocess.getProcessKey());
			}
			
			//delete the entry with process key -999
			this.StateDao.deleteProjProcess(projObjKey, udaSet, -999);

			String isDefaultProcessFlag = "N";
			int i = 0;
			for(int processKey : (List<Integer>) processesKeyList)	
			{
				i++;
				// The flag is reset on each pass so only the key equal to defaultProcessKey gets
				// "Y". If that key is not in the list, no entry is marked default. Duplicate keys
				// are each inserted.
				isDefaultProcessFlag = "N";
				if(processKey == defaultProcessKey)
				{
					isDefaultProcessFlag = "Y";
				}
				
				// isEnable stays false when the list is empty or holds only -999, so
				// enableUdaTaskFlow is then called with false.
				if(processKey != -999)
				{
					isEnable = true;
				}
				this.StateDao.createProjProcess(companyKey, projObjKey, udaSet, processKey, sendEmailNotifyFlag, isDefaultProcessFlag);
			
			}
			// Loaded after the inserts so enableUdaTaskFlow gets the project base as it is now.
			ProjectBase pb = this.ProjectDao.loadProjectBase(companyKey, projObjKey);

			// enableUdaTaskFlow runs after all inserts and before triggers are removed.
			enableUdaTaskFlow(companyKey, pb, udaSet, isEnable);
			// A failure here is only logged. The process rows and the enable state already written
			// are kept, and createProjProcess does not fail.
			try
			{
				this.triggerIF.removeTriggersByDisabledState(udaSet, project, company, user, true,  true, deletedProcessKeyList, deletedStateKeyList);
			}
			catch(Exception e)
			{
				this.logger.warn("Exception in createProjProcess() message=["+e.getMessage()+"]");
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Copies each source entry's uda set, process key and both flags to the destination project
	 * unchanged. A null or empty list creates nothing, and existing destination rows are not
	 * checked.
	 */
	@Override
	@Transactional
	public void cloneProjProcesses(List srcProjProcessList,
			int destCompanyKey, int destProjObjKey) {
		if (srcProjProcessList != null && !srcProjProcessList.isEmpty()) {
			for (ProjProcess projProcess : (List<ProjProcess>) srcProjProcessList) {
				this.StateDao.createProjProcess(destCompanyKey, destProjObjKey, projProcess.getUdaSet(),
						projProcess.getProcessKey(), projProcess.getSendEmailNotifyFlag(),
						projProcess.getIsDefaultProcessFlag());
			}
		}
	}

	/**
	 * Returns true at the first entry flagged as default, and false when no entries are loaded.
	 */
	@Override
	@Transactional
	public boolean existsProjectDefaultProjProcess(int companyKey,
			int projObjKey) {
		List<ProjProcess> projProcessList = this.StateDao.loadProjProcesses(companyKey, projObjKey, -1);
		for (ProjProcess projProcess : projProcessList) {
			if (projProcess.isDefaultProcess()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Creates the default entry only when existsProjectDefaultProjProcess returns false. The check
	 * and the insert are separate calls, and only the check goes through the retry advice.
	 */
	@Override
	@Transactional
	public void createProjectDefaultProjProcessesIfNotExists(int companyKey, int projObjKey) {
		try {
			if (!existsProjectDefaultProjProcess(companyKey, projObjKey)) {
				String sendEMailNotifyFlag = "Y";
				String isDefaultProcessFlag = "Y";
				// Arguments as fixed here: uda set -1, process key 2, and both flags "Y".
				this.StateDao.createProjProcess(companyKey, projObjKey, -1, 2, sendEMailNotifyFlag,
						isDefaultProcessFlag);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Matches only on the entry's project key, uda set and process key; no company key is used.
	 */
	@Override
	@Transactional
	public void deleteProjProcess(ProjProcess projProcess) {
		this.StateDao.deleteProjProcess(projProcess.getProjObjKey(), projProcess.getUdaSet(),
				projProcess.getProcessKey());
	}

	/**
	 * Deletes in list order, each through its own retry-advised call. A null list throws
	 * NullPointerException. An exception stops the loop after the earlier items were already
	 * deleted, all within the outer transaction.
	 */
	@Override
	@Transactional
	public void deleteProjProcess(List projProcesses) {
		try {
			// each single delete is a call of its own
			for (ProjProcess projProcess : (List<ProjProcess>) projProcesses) {
				deleteProjProcess(projProcess);
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    @Override
    public List<ProcessBase> queryProcesses(Company company, int udaSet, int queryProcessCategory,
            String queryProcessName) {
        // The arguments are reordered for loadCompanyProcesses: category before name, the fixed
        // "Y" flag, then udaSet last.
        return loadCompanyProcesses(company, queryProcessCategory, queryProcessName, "Y", udaSet);
    }

    @Override
    public void getProcessDetermineParameters(Company company, int processKey, int processInstanceKey, int stateKey,
            int stateInstanceKey, HashMap<String, Object> contMap, HashMap<String, String> fsMap) throws ServerException {
        int companyKey = company.getCompanyKey();
        // Nothing is put into contMap unless all three keys are positive; callers must not assume
        // any entry exists afterwards.
        if (processInstanceKey > 0 && stateInstanceKey > 0 && companyKey > 0) {
            ProcessInstance processInstance = loadProcessInstance(companyKey, processInstanceKey);
            StateInstance stateInstance = loadStateInstance(companyKey, stateInstanceKey);
            if (processInstance != null && stateInstance != null) {
                // The processKey and stateKey put here are the caller's values as given; they are
                // not checked against the loaded instances.
                contMap.put("processKey", processKey);
                contMap.put("processInstanceKey", processInstanceKey);
                contMap.put("stateKey", stateKey);
                contMap.put("stateInstanceKey", stateInstanceKey);
                contMap.put("processName", processInstance.getProcessName());
                contMap.put("stateInstance", stateInstance);
                contMap.put("applyWorkFlow", "Y");
                List<StateTransitionInstance> transitions = loadStateTransitionInstances(processInstanceKey,
                        stateInstanceKey);
                contMap.put("transitions", transitions);
                // transition -> key of the state it leads to
                HashMap<StateTransitionInstance, String> tempMap = new HashMap<StateTransitionInstance, String>();
                for (StateTransitionInstance transition : transitions) {
                    // Each target state is loaded separately; a transition whose target state
                    // instance is missing makes loadStateInstance throw, and the whole call fails
                    // part-way with contMap already partly filled.
                    StateInstance nextState = loadStateInstance(companyKey, transition.getStateInstance2Key());
                    // The value is the target state's key as a string, e.g. state key 12 becomes
                    // "12".
                    tempMap.put(transition, "" + nextState.getStateKey());
                }
                contMap.put("tempMap", tempMap);
                // This uses the keys from the loaded instances, not the processKey and stateKey
                // parameters.
                boolean isOwnerColumnEditable = isOwnerColumnEditable(companyKey, processInstance.getProcessKey(),
                        stateInstance.getStateKey());
                contMap.put("isOwnerColumnEditable", isOwnerColumnEditable);
            }
        }
    }

    @Override
    public List loadStateDefsListByUdaSet(Project proj, int companyKey, int udaSet) throws ServerException {
        List showStateDefs = new LinkedList();
        ProjectBase projBase = proj.getProjBase();
        // When taskflow is off for this udaSet the result is an empty list, never null.
        if (projBase.isTaskFlowEnabled(udaSet)) {
            List projProcessList = proj.getProjProcesses(udaSet);
            if (projProcessList != null) {
                Iterator projProcessIt = projProcessList.iterator();
                while (projProcessIt.hasNext()) {
                    ProjProcess projProcess = (ProjProcess) projProcessIt.next();
                    int processKey = projProcess.getProcessKey();
                    // Entries with process key -999 are skipped; state definitions of the rest are
                    // appended in project process order.
                    if (processKey != -999) {
                        List stateDefs = loadStateDefs(companyKey, processKey);
                        showStateDefs.addAll(stateDefs);
                    }
                }
            }
        }
        return showStateDefs;
    }

    @Override
    public List<ProcessBase> loadProcessBasesByCategory(int companyKey, int categoryKey) {
        return StateDao.loadProcesses(companyKey, categoryKey);
    }

    @Override
    public List<Doc> retriveSubDocs(Doc parentDoc, Company company) throws ServerException {
        List<Doc> subdocs = new LinkedList<Doc>();
        List docs = docIF.getDocsByParentKey(company, parentDoc.getDocObjKey());
        Iterator docsIt = docs.iterator();
        while (docsIt.hasNext()) {
            Doc doc = (Doc) docsIt.next();
            // Only entries marked as subdocs are kept, in the order the parent lookup returned
            // them.
            if (doc.isSubdoc()) {
                subdocs.add(doc);
            }
        }
        return subdocs;
    }

    // null when no deadline hours are given
    public static Timestamp computeDeadline(Company comp, int hours) {
        // Only exactly zero gives null; a negative count is passed on to computeTimeStamp
        // unchanged.
        if (hours == 0) {
            return null;
        }
        // The deadline is counted in the company's time zone.
        return CtuUtil.computeTimeStamp(comp.getTimeZone(), hours);
    }

    /* Copies the given process with all its state definitions, state transitions
     * and authorization conditions under new keys.
     */
    @Override
    @Transactional
    public int copyProcess(Company company, FormSetting setting,
            com.fenmetia.tm.data.Process process)
        throws ServerException, ValidationException {
        try {
            // The company key comes from the company argument, not from the process, so the copy
            // is filed under that company.
            int company_key = company.getCompanyKey(); 
            step2: {
                // Validation errors are gathered into one exception and thrown before any key is
                // generated or any row is written.
                ValidationException validationException = new ValidationException();
                BasicValidation.validateEmpty(setting, "process_name", false, validationException);

                if (validationException.hasMessage()) {
                    throw validationException;
                }
            }
            
            /* parameters
             */
            String   process_name     = setting.getValue("process_name").trim();
            // A missing category falls back to 0.
            int      process_category = setting.getInt("process_category", 0);
            int      process_key      = this.genKey.genKey("process_key");
            
            // The process is reloaded by its key, so the copy follows the stored states and
            // transitions rather than the fields of the passed object.
            com.fenmetia.tm.data.Process oldProcess = this.loadProcess(company_key, process.getProcessKey());
            
            // These maps take old keys to new ones. All new keys are made before any insert, so
            // pass and reject references and transition targets can be remapped in any order. For
            // example, old state 7 mapped to 1042 makes every reference to 7 become 1042.
            Map<Integer, Integer> stateKeyToStateInstKeyMap = new HashMap<Integer, Integer>();
            Map<Integer, Integer> stateTransKeyToStateTransInsKeyMap = new HashMap<Integer, Integer>();
            Map<Integer, List<StateTransition>> stateKeyToTransListMap = new HashMap<Integer, List<StateTransition>>();
            
            List<StateTransition> initStateTransList = new ArrayList<StateTransition>();
            
            try {
    	        // State 0 is read as the initial state. Any exception while reading it is ignored
    	        // and the copy goes on with the transitions mapped so far.
    	        initStateTransList = oldProcess.getState(0).getStateTrans();
    	        
    	        for (StateTransition stateTransition : initStateTransList) {
    	        	stateTransKeyToStateTransInsKeyMap.put(stateTransition.getStateTransitionKey(), this.genKey.genKey("state_def_key"));
    	        }
            } catch (Exception e) {}
            
            List<StateDef> stateDefList = new ArrayList<StateDef>();
            
            for( State  state : oldProcess.getStates() )
            {
            	StateDef oldStateDef = state.getStateDef();
            	
            	// States without a StateDef get no new key, and their transitions are not mapped.
            	// Pass and reject references to them therefore turn into 0 below.
            	if( oldStateDef == null ) {
            		continue;
            	}
            	
            	stateDefList.add(oldStateDef);
            	// The transitions are kept by old state key so the second loop can create them
            	// under the new state def key.
            	stateKeyToTransListMap.put(oldStateDef.getStateKey(), state.getStateTrans());

            	int stateInstKey = this.genKey.genKey("state_def_key");
            	
                stateKeyToStateInstKeyMap.put(oldStateDef.getStateKey(), stateInstKey);
                
            	List<StateTransition> stateTransList = state.getStateTrans();
            	
            	if (stateTransList != null) {
            		for (StateTransition stateTransition : stateTransList) {
            				stateTransKeyToStateTransInsKeyMap.put(stateTransition.getStateTransitionKey(), this.genKey.genKey("state_def_key"));
            		}
            	}
            }
            
            this.logger.debug("stateKeyToStateInstKey: " + stateKeyToStateInstKeyMap);
            this.logger.debug("stateTransKeyToStateTransInsKeyMap: " + stateTransKeyToStateTransInsKeyMap);
            
            // The initial transitions belong to no copied state def, so they are created with key
            // 0.
            int state_def_key = 0;
            
            /* createStateTrans for the initial state. The initial transitions are written
             * before the process row itself.
             */
            createTransitionByTransList(stateTransKeyToStateTransInsKeyMap, initStateTransList, stateKeyToStateInstKeyMap,
                    company_key, process_key, state_def_key);
            
            /*  createProcess
             */
            this.StateDao.createProcess(
                company_key, process_category, process_key,  
                String.valueOf(process_key), process_name,
                process.getProcessType(), "N", process.getIsAppliedForFlag(), process.getIsAppliedSignatureFlag());
                    
            for( StateDef  stateDef : stateDefList )
            {
            	// The list never holds null, since null defs are skipped when it is built.
            	if( stateDef == null ) {
            		continue;
            	}
            	
            	// The lookup uses the old state key, and its auth conditions are read further on
            	// without a null check.
            	State oldState = oldProcess.getState(stateDef.getStateKey());
            	List<StateTransition> stateTransList = stateKeyToTransListMap.get(stateDef.getStateKey());
            	
            	// Every def in the list was given a key in the first loop, so this unboxing finds
            	// a value.
            	state_def_key = stateKeyToStateInstKeyMap.get(stateDef.getStateKey());
            	
            	Integer stateTransitionKeyForPass = 0;
            	// A pass transition that was not mapped, or none at all, is stored as 0.
            	if ((stateTransitionKeyForPass = stateTransKeyToStateTransInsKeyMap.get(stateDef.getStateTranKeyForPass())) == null) {
            		stateTransitionKeyForPass = 0;
            	}
            	
            	Integer stateTransitionKeyForReject = 0;
            	// The reject transition follows the same rule: when unmapped it is stored as 0.
            	if ((stateTransitionKeyForReject = stateTransKeyToStateTransInsKeyMap.get(stateDef.getStateTranKeyForReject())) == null) {
            		stateTransitionKeyForReject = 0;
            	}
            	
            	// Only the exact string "Y" turns the email and push flags on. Any other value,
            	// null included, gives false.
            	this.StateDao.createStateDef (company_key, process_key, state_def_key, stateDef.getStateType(), stateDef.getStateName(), stateDef.getDisplay(), stateDef.getPermission(), stateDef.getDue()
            			, stateDef.getEmailTo (), stateDef.getOrgObjKeysForProjMgrs(), stateDef.getOrgObjKeysForProjWorkers(), stateDef.getOrgObjKeysForProjBrowsers(), stateDef.getOrgObjKeysForOrgSupervisors()
        				, stateDef.getOrgObjKeysForOrgMembers(), stateDef.getExternalWorkflowFlag(), stateDef.getIsFinishedStateFlag(), stateDef.getIsRejectedStateFlag(), stateDef.getIsMultiDecisionFlag()
        				, stateTransitionKeyForPass, stateTransitionKeyForReject, stateDef.getIsConditionalStateFlag(), stateDef.getDefaultStateKey(), "Y".equals(stateDef.getEmailFlag()), "Y".equals(stateDef.getPushNotificationFlag()));   
            	
            	/* createStateTrans for this state. A state's transitions are created only after
            	 * its state def row exists, using the new state def key.
            	 */
            	createTransitionByTransList(stateTransKeyToStateTransInsKeyMap, stateTransList, stateKeyToStateInstKeyMap,
            	        company_key, process_key, state_def_key);
            	
                if (oldState.getAuthToConds() != null) {
                    for (AuthToCondition au : oldState.getAuthToConds()) {
    					// Each auth condition gets a fresh key and is tied to the new process and
    					// state def keys.
    					this.StateDao.createAuthToCondition(company_key, process_key, state_def_key, this.genKey.genKey("auth_to_cond_key"), au.getAuthRole(), au.getAuthToOrgKey(), au.getOrgRole(), au.getAuthToLevel(),au.getPreassignedUserKeys());
    				}
                }            
            }
            // The caller gets the key of the new process, not of the source.
            return process_key;
        } catch (Throwable undeclared) {
            // Every throwable, checked or not, goes through rethrow$, so this method declares no
            // exceptions.
            throw rethrow$(undeclared);
        }
    }

    // the method body runs inside the transaction retry aspect
    @Override
    @Transactional
    public void createTaskflowLog(int company_key, int process_instance_key,
            int state_instance_key, int state_trans_instance_key, int executed_by) {
        // Each log entry takes a new key from the "mod_log" sequence.
        int mod_log_key  = this.genKey.genKey( "mod_log" );
        this.StateDao.createTaskflowLog( mod_log_key, company_key, process_instance_key, 
            state_instance_key, state_trans_instance_key, executed_by );    	
    }

    @Override
    public List<TaskflowLog> loadTaskflowLogs(int companyKey, int processInstanceKey) {
        return StateDao.loadTaskflowLogs(companyKey, processInstanceKey);
    }

    @Override
    public List<TaskflowLog> loadTaskflowLogsByUser(int companyKey, int processInstanceKey, int userKey) {
        List<TaskflowLog> result = new ArrayList<TaskflowLog>();
        List<TaskflowLog> taskflowLogs = StateDao.loadTaskflowLogs(companyKey, processInstanceKey);
        if (taskflowLogs != null) {
            for (TaskflowLog taskflowLog : taskflowLogs) {
                // Filters in memory over all logs of the process instance; a null list from the
                // DAO yields an empty list, never null.
                if (taskflowLog.getExecutedBy() != userKey) {
                    continue;
                }
                result.add(taskflowLog);
            }
        }
        return result;
    }

	@Override
	public void emailStateProcedure(FormSetting fs, Company company, User user,
			Project proj, int objKey, int udaSet, int oldStateInstanceKey,
			StateInstance stateInstance, ToDo todo, boolean stateInsUseConditionalState) {
		String emailTo = "";
		String extraEmailTo = "";
		String hiddenExtraEmailTo = "";
		String emailSubject = "";
		String emailContents = "";
		String processReply = "";
		String whyChange="";
		// With no form setting every e-mail field stays an empty string, so the overload below is
		// still called, just with blank values.
		if (fs != null) {
			emailTo = fs.getValue("mail_to", "");
			extraEmailTo = fs.getValue("extra_email_list", "");
			hiddenExtraEmailTo = fs.getValue("hidden_extra_email_list", "");
			emailSubject = fs.getValue("subject", "");
			emailContents = fs.getValue("email_contents", "");
			whyChange = fs.getValue("why_change", "");
			// The why_change value is read first because it is the fallback for process_reply when
			// the form has no such field.
			processReply = fs.getValue("process_reply",whyChange);
		}
		
		emailStateProcedure(company, user, proj, objKey, udaSet, oldStateInstanceKey,
				stateInstance, emailTo, extraEmailTo, hiddenExtraEmailTo, emailSubject,
				emailContents,todo,processReply, stateInsUseConditionalState);
	}

    @Override
    public void emailStateProcedure(Company company, User user, Project proj, int objKey, int udaSet, int oldStateInstanceKey, StateInstance stateInstance, String emailTo, String extraEmailTo, String hiddenExtraEmailTo, String subject, String emailContents, ToDo todo, String processReply, boolean stateInsUseConditionalState) {
        String expandedEmailTo;
        // Email failures are only logged, so a failed email never blocks the push notification
        // below.
        try {
            // Email goes out only if the state instance exists and has a positive key, the state
            // really changed (or conditional states are in use), email is enabled, and at least
            // one of the state's emailTo, emailTo or extraEmailTo is non-empty.
            if (stateInstance != null
                    && stateInstance.getStateInstanceKey() > 0
                    && (stateInsUseConditionalState || stateInstance.getStateInstanceKey() != oldStateInstanceKey)
                    && stateInstance.isEmailEnabled()
                    && ((stateInstance.getEmailTo() != null && stateInstance.getEmailTo().length() > 0)
                    || (emailTo != null && !emailTo.equals(""))
                    || (extraEmailTo != null && !extraEmailTo.equals("")))) {
                // Only the extra and hidden recipients are expanded; the result takes the place of
                // extraEmailTo, while emailTo is passed on unchanged.
                expandedEmailTo = notifierIF.expandEmailTo(extraEmailTo, hiddenExtraEmailTo, company, user, 0);
                this.notifierIF.emailToTaskflowChange(user, company, proj, objKey, udaSet, stateInstance, emailTo, expandedEmailTo, subject, emailContents, todo, processReply);
            }
        } catch (Exception e) {
            logger.warn("Exception Send Change Task Flow Email fail :", e);
        }
        // The push is sent in its own try block even when no email was sent, and even when
        // stateInstance is null.
        try {
            this.pushNotificationIF.sendTaskFlowChangePushNotification(company, user, proj, objKey, udaSet, stateInstance, emailTo, todo);
        } catch (Exception e) {
            logger.error("fail to send taskflow change push notification", e);
        }
    }

    @Override
    public void getMyProcessToDo_loadObjFromDB(
            Company company,
            User user,
            boolean getsAdditionalInfoOfShowedToDo,
            int workStateKey,
            // returned data:
            Map<String, ProjectBase> ret_projKeyM2ProjBase,
            List<ToDo> ret_toDoList,
            Map<Integer, String> ret_toDoKeyM2ObjOwnerDispName,
            Map<Integer, Integer> ret_workerStateKeyM2Summary,
            Map<Integer, List<ToDo>> ret_workerStateKeyM2ToDo,
            Map<String, String> ret_projToTaskLabelMap,
            List<List<ProjSubTeamBase>> ret_subteams) throws ServerException {

        boolean includesOverdue = true;

        // The project map must be filled first because getProcessToDoList takes it as input.
        ret_projKeyM2ProjBase.putAll(knowledgeIF.getProjKeyToProjBaseMap(company));
        ret_toDoList.addAll(projectIF.getProcessToDoList(user, company, includesOverdue, ret_projKeyM2ProjBase));

        boolean showingToDo = true;
        int showingAll = -1;

        gatherToDoStatistics(company, showingToDo, showingAll, ret_toDoList, ret_workerStateKeyM2Summary, ret_workerStateKeyM2ToDo);

        if (getsAdditionalInfoOfShowedToDo) {
            // project key and uda set key to uda label map
            List<ProjectBase> projBaseListOfToDo = new ArrayList<ProjectBase>();

            List<ToDo> showedToDoList = (workStateKey == -1) ? ret_toDoList : ret_workerStateKeyM2ToDo.get(workStateKey);
            for (ToDo toDo : showedToDoList) {
                ret_toDoKeyM2ObjOwnerDispName.put(toDo.getToDoKey(), getMyProcessToDo_getObjOwnerDispName(company, toDo));

                // The project map is keyed by the project key as a String.
                ProjectBase pb = ret_projKeyM2ProjBase.get(String.valueOf(toDo.getProjObjKey()));
                if (pb != null) {
                    projBaseListOfToDo.add(pb);
                }
            }

            ret_projToTaskLabelMap.putAll(projectIF.makeProjKeyAndUdaSetToUdaLabelMap(projBaseListOfToDo, user.getResourceBundle()));
        }

        // Subteams are loaded whether or not additional info was requested.
        ret_subteams.addAll(loadCrossProjSubTeams(company.getCompanyKey()));
    }

    @Override
    public String getMyProcessToDo_getObjOwnerDispName(Company company, ToDo toDo) throws ServerException {
        // ret stays "" when no owner is found. -999 means no user key to look up; only the doc
        // case sets a real key.
        String ret = "";
        int ownerKey = -999;

        switch (toDo.getToDoType()) {
            case 1:
            case 12:
            case 13:
            case 14:
            case 16:
            case 17:
                TaskBase tb = this.taskIF.getTaskBase(company.getCompanyKey(), toDo.getObjKey());
                if (tb != null && tb.getTaskOwnerKey() > 0) {
                    ret = tb.getTaskOwnerName() + "(" + tb.getTaskOwnerID() + ")";
                }
                break;
            case 5:
                Doc d = this.docIF.getDoc(company, toDo.getObjKey());
                if (d != null && d.getCreatedBy() > 0) {
                    ownerKey = d.getCreatedBy();
                }
                break;
            case 6:
                TopicBase tpb = this.topicIF.getTopicBase(company.getCompanyKey(), toDo.getObjKey());
                if (tpb != null && tpb.getTopicOwnerKey() > 0) {
                    ret = tpb.getTopicOwnerName() + "(" + tpb.getTopicOwnerID() + ")";
                }
                break;
            case 7:
                ProjectBase pb = this.projectIF.getProjectBase(company.getCompanyKey(), toDo.getObjKey());
                if (pb != null && pb.getProjOwnerKey() > 0) {
                    ret = pb.getProjOwnerName() + "(" + pb.getProjOwnerID() + ")";
                }
                break;
            case 8:
            case 9:
            case 10:
                ProjectBase pbBase = this.projectIF.getProjectBase(company.getCompanyKey(), toDo.getProjObjKey());
                if (pbBase != null && pbBase.getProjOwnerKey() > 0) {
                    ret = pbBase.getProjOwnerName() + "(" + pbBase.getProjOwnerID() + ")";
                }
                break;
            case 18:
                Issue issue = this.marsIF.getIssue(toDo.getObjKey());
                if (issue != null && issue.getOwnerKey() > 0) {
                    ret = issue.getOwnerName() + "(" + issue.getOwnerID() + ")";
                }
                break;
            case 23:
                Action action = this.marsIF.getAction(toDo.getObjKey());
                if (action != null && action.getOwnerKey() > 0) {
                    ret = action.getOwnerName() + "(" + action.getOwnerID() + ")";
                }
                break;
            case 26: {
                // The counter sign is read through the injected TaskFlowIF bean, not through this.
                // Only object types "I" and "T" resolve an owner; any other type leaves ret empty.
                ProcessCounterSign counterSign = this.taskFlowIF.getProcessCounterSignByCounterSignKey(company.getCompanyKey(), toDo.getObjKey(), "");
                if (counterSign != null) {
                    int parentObjKey = counterSign.getTargetObjKey();
                    if (counterSign.getCounterSignObjType().equals("I")) {
                        Issue targetIssue = this.marsIF.getIssue(parentObjKey);
                        if (targetIssue != null && targetIssue.getOwnerKey() > 0) {
                            ret = targetIssue.getOwnerName() + "(" + targetIssue.getOwnerID() + ")";
                        }
                    } else if (counterSign.getCounterSignObjType().equals("T")) {
                        TaskBase targetTask = this.taskIF.getTaskBase(company.getCompanyKey(), parentObjKey);
                        if (targetTask != null && targetTask.getTaskOwnerKey() > 0) {
                            ret = targetTask.getTaskOwnerName() + "(" + targetTask.getTaskOwnerID() + ")";
                        }
                    }
                }
                break;
            }
            default:
                ownerKey = -999;
        }

        // Name(ID) is built from the user record only when no case produced a name directly and a
        // positive owner key was found.
        if (ret.equals("") && ownerKey != -999) {
            User owner = this.userIF.getUserByUserKey(company, ownerKey);
            if (owner != null) {
                ret = owner.getUserName() + "(" + owner.getUserID() + ")";
            }
        }
        return ret;
    }

    @Override
    public List<UserBrief> getTodoOwnersByObjKey(int companyKey, int objKey, int objType) {
        return this.ToDoDao.loadTodoOwnersByObjKey(companyKey, objKey, objType);
    }

    @Override
    public boolean isTodoOwner(int companyKey, int objKey, int userKey) {
        // An empty owner list gives false.
        List<Integer> toDoOwnerKeys = this.ToDoDao.loadToDoOwnerKeys(companyKey, objKey);
        for (int toDoOwnerkey : toDoOwnerKeys) {
            if (toDoOwnerkey == userKey) {
                return true;
            }
        }
        return false;
    }

    //workflow daos
    @Override
    public List<AuthToCondition> loadAuthToConditions(int companyKey, int processKey, int stateKey) {
        return this.StateDao.loadAuthToConditions(companyKey, processKey, stateKey);
    }

    @Override
    public List<AuthToConditionInstance> loadAuthToConditionInstances(int processInstanceKey, int stateInstanceKey) {
        return this.StateDao.loadAuthToConditionInstances(processInstanceKey, stateInstanceKey);
    }

	/**
	 * Moves obj one step through its workflow and returns the resulting state instance key. Every
	 * early exit returns 0, meaning nothing was changed. When advancing, the result can differ
	 * from newStateInstanceKey because the runtime manager decides the state that is actually
	 * reached.
	 */
	@Override
	@Transactional
	public int executeProcessAction(FormSetting fs, Company company, User user, Project proj, Object obj,
			Integer oldStateInstanceKey, int newProcessInstanceKey, int newStateInstanceKey,
			boolean isIgnoreStateChangeLog, String extraLogs, UploadedFile uFile,
			Map<Integer, Integer> instanceMap, JSONObject signatureRecordData)
	    throws ServerException, ValidationException {
		try {
			int resultStateInstanceKey = 0;

			if (obj == null || newProcessInstanceKey <= 0 || newStateInstanceKey <= 0) {
				return resultStateInstanceKey;
			}

			// The trigger source is fixed on entry. An Issue that already carries a process
			// instance key counts as an action; anything else counts as a submit. It is used at
			// the very end when scheduling the merged PDF.
			IssueMergedPdfIF.TriggerSource mergedPdfTriggerSource = IssueMergedPdfIF.TriggerSource.PROCESS_SUBMIT;
			if (obj instanceof Issue && ((Issue) obj).getProcessInstanceKey() > 0) {
				mergedPdfTriggerSource = IssueMergedPdfIF.TriggerSource.PROCESS_ACTION;
			}

			ProcessInstance processInstance = loadProcessInstance(company.getCompanyKey(), newProcessInstanceKey);
			if (processInstance == null) {
				return resultStateInstanceKey;
			}

			logger.info("ExecuteProcessAction: " + "oldStateInstanceKey: " + oldStateInstanceKey + ", "
					+ "newProcessInstanceKey: " + newProcessInstanceKey + ", " + "newStateInstanceKey: "
					+ newStateInstanceKey + ", " + "instanceMap: " + instanceMap);

			CtuResourceBundle rb = user.getResourceBundle();

			OBSRoot obsRoot = this.resourceIF.getOBSTree(company.getCompanyKey(), 0);

			// 依議題來源取得所屬專案或工作表
			if (obj instanceof Issue) {
				if (((Issue) obj).getOriginatorType() == 24) {
					proj = null;
				} else if (((Issue) obj).getOriginatorType() == 6) {
					proj = projectIF.getProject(company, ((Issue) obj).getRootObjKey());
				} else if (((Issue) obj).getOriginatorType() == 3) {
					proj = projectIF.getProject(company, ((Issue) obj).getRootObjKey());
				} else if (((Issue) obj).getRootObjKey() > 0 && !((Issue) obj).isDocDeliveryIssue()) {
					int rootObjType = this.objIF.getObjType(company.getCompanyKey(), ((Issue) obj).getRootObjKey());
					if (rootObjType == 1)
						proj = projectIF.getProject(company, ((Issue) obj).getRootObjKey());
					else
						proj = workSheetIF.getWorkSheet(company, ((Issue) obj).getRootObjKey());
				}
			} else if (obj instanceof Action) {
				if (((Action) obj).getRootObjKey() > 0) {
					proj = projectIF.getProject(company, ((Action) obj).getRootObjKey());
				}
			}

			int projOwnerKey = 0;
			ProjTeam projTeam = null;
			int projObjKey = 0;

			if (proj != null) {
				// Work sheets expose their owner and key through their own getters, not through
				// getProjBase.
				if (proj instanceof WorkSheet) {
					projOwnerKey = ((WorkSheet) proj).getWorkSheetBase().getWorkSheetOwnerKey();
					projObjKey = ((WorkSheet) proj).getWorkSheetObjKey();
				} else {
					projOwnerKey = proj.getProjBase().getProjOwnerKey();
					projObjKey = proj.getProjObjKey();
				}
				projTeam = proj.getProjTeam();
			}

			StringBuilder log = new StringBuilder();
			int objKey = -1;
			int udaSet = -1;
			String toDoSummary = "";
			String webserviceObjType = "";

			if (obj instanceof ProjectBase) {
				objKey = ((ProjectBase) obj).getProjObjKey();
				udaSet = -1;

				toDoSummary = ((ProjectBase) obj).getProjName();

				webserviceObjType = "project";

				// A null oldStateInstanceKey from the caller is filled from the object's stored
				// state.
				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((ProjectBase) obj).getStateInstanceKey();
			} else if (obj instanceof TopicBase) {
				objKey = ((TopicBase) obj).getTopicObjKey();
				udaSet = 1;

				toDoSummary = ((TopicBase) obj).getTopicSummary();

				webserviceObjType = "topic";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((TopicBase) obj).getStateInstanceKey();
			} else if (obj instanceof TaskBase) {
				objKey = ((TaskBase) obj).getTaskObjKey();
				udaSet = ((TaskBase) obj).getUdaSet();

				toDoSummary = ((TaskBase) obj).getName();

				webserviceObjType = "task";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((TaskBase) obj).getStateInstanceKey();
			} else if (obj instanceof Doc) {
				objKey = ((Doc) obj).getDocObjKey();
				udaSet = 5;

				toDoSummary = ((Doc) obj).getDocSummary();

				webserviceObjType = "doc";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((Doc) obj).getStateInstanceKey();
			} else if (obj instanceof ScheduleDraft) {
				objKey = ((ScheduleDraft) obj).getDraftKey();
				webserviceObjType = "schedule_draft";

				// Category 4 maps to udaSet 101 and category 5 to 102. Category 8 reads
				// pseudo_udaset from the form, defaulting to 100. Every other category uses 100.
				if (processInstance.getCategoryKey() == 4) {
					udaSet = 101;
					toDoSummary = rb.getString("wm.label.schedule_baseline_todo_summary");
				} else if (processInstance.getCategoryKey() == 5) {
					udaSet = 102;
					toDoSummary = rb.getString("wm.label.schedule_progress_todo_summary");
				} else if (processInstance.getCategoryKey() == 8) {
					// 排程使用此假udaSet編號
					udaSet = fs.getInt("pseudo_udaset", 100);
					switch (udaSet) {
					case 101:
						webserviceObjType = "baseline";
						toDoSummary = rb.getString("wm.label.schedule_baseline_todo_summary");
						break;
					case 102:
						webserviceObjType = "progress";
						toDoSummary = rb.getString("wm.label.schedule_progress_todo_summary");
						break;
					default:
						toDoSummary = rb.getString("wm.label.schedule_todo_summary");
						break;
					}
				} else {
					udaSet = 100;
					// 預設排程
					toDoSummary = rb.getString("wm.label.schedule_todo_summary");
				}

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((ScheduleDraft) obj).getStateInstanceKey();
			} else if (obj instanceof Issue) {
				objKey = ((Issue) obj).getIssueObjKey();
				udaSet = 103;

				toDoSummary = ((Issue) obj).getSummary();

				webserviceObjType = "issue";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((Issue) obj).getWorkflowStateInstanceKey();
			} else if (obj instanceof Action) {
				objKey = ((Action) obj).getActionObjKey();
				udaSet = 104;

				toDoSummary = ((Action) obj).getSummary();

				webserviceObjType = "action";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((Action) obj).getWorkflowStateInstanceKey();
			} else if (obj instanceof DocDelivery) {
				objKey = ((DocDelivery) obj).getDocDeliveryKey();
				// Only type "O" maps to 114. Any other type, including null, maps to 113.
				if ("O".equals(((DocDelivery) obj).getType())) {
					udaSet = 114;
				} else {
					udaSet = 113;
				}
				toDoSummary = ((DocDelivery) obj).getSummary();

				webserviceObjType = "doc_delivery";

				if (oldStateInstanceKey == null)
					oldStateInstanceKey = ((DocDelivery) obj).getStateInstanceKey();
			}

			if (oldStateInstanceKey > 0 && !user.isSuperUser()) {
				boolean canGotoNextState = this.ToDoDao.checkUserToDoOverLimit(company.getCompanyKey(), user.getUserKey(),
						objKey, 0);

				if (!canGotoNextState) {
					return resultStateInstanceKey;
				}
			}

			// Project objects (-1) and doc deliveries (113, 114) skip the workflow-module and
			// enabled-flag check. -1 is also the udaSet left for an object of any unlisted type.
			Set<Integer> debugSkipEnabledFlagCheckUdaSetSet = Set.of(
					-1,
					// doc delivery
					113,
					114);

			if (!debugSkipEnabledFlagCheckUdaSetSet.contains(udaSet)) {
				// && binds tighter than ||. The flow is off when the company lacks the workflow
				// module, when a work sheet has task flow disabled, or when a plain project has it
				// disabled for this udaSet.
				if (!company.hasWorkflowModule() || proj instanceof WorkSheet
						&& !((WorkSheet) proj).getWorkSheetBase().isTaskFlowEnabledFlag()
						|| (proj != null && !(proj instanceof WorkSheet) && !proj.getProjBase().isTaskFlowEnabled(udaSet))) {
					logger.warn("flow not enabled ; resultStateInstanceKey:" + resultStateInstanceKey);
					return resultStateInstanceKey;
				}
			}

			RuntimeState newRuntimeState = processInstance.getRuntimeState(newStateInstanceKey);
			StateInstance newStateInstance = null;

			if ((newRuntimeState == null) || (newStateInstance = newRuntimeState.getStateInstance()) == null) {
				return resultStateInstanceKey;
			}

			if (oldStateInstanceKey == null) {
				return resultStateInstanceKey;
			}

			RuntimeState oldRuntimeState = processInstance.getRuntimeState(oldStateInstanceKey);
			StateInstance oldStateInstance = null;

			if ((oldRuntimeState == null) || (oldStateInstance = oldRuntimeState.getStateInstance()) == null) {
				return resultStateInstanceKey;
			}

			List<Integer> originTodoOwnerKeys = new ArrayList<>();
			// A non-empty originTodoOwners list wins. Otherwise a single owner is used, defaulting
			// to the current user. With no form the list stays empty, and gotoNextState receives a
			// count of 0.
			if (fs != null) {
				if (fs.containsKey("originTodoOwners") && !(fs.getValue("originTodoOwners").isEmpty())) {

					originTodoOwnerKeys
							.addAll(CtuUtil.parseIntegers(CtuUtil.makeTokens(fs.getValue("originTodoOwners"))));
				} else {
					originTodoOwnerKeys.add(fs.getInt("originTodoOwnerKey", user.getUserKey()));
				}
			}

			String selectedProcessExecutor = "";

			// One side is a primitive int, so the Integer is unboxed and compared by value, not by
			// reference.
			if ((newStateInstanceKey > 0) && (oldStateInstanceKey != newStateInstanceKey)) {
				StateTransitionInstance stateTransitionInstance = oldRuntimeState
						.getStateTransitionInstance(oldStateInstanceKey, newStateInstanceKey);

				if (stateTransitionInstance == null) {
					return resultStateInstanceKey;
				}

				List<StateInstance> nextStepList = getNextStepsInstance(processInstance, newStateInstanceKey);
				boolean hasNextStepInstance = nextStepList.size() > 1;

				List<TaskflowLog> logs = this.StateDao.loadTaskflowLogs(company.getCompanyKey(),
						processInstance.getProcessInstanceKey());
				// If the process has no logs, the current user is the starter. Otherwise the last
				// element of the returned list is taken as the starter, so this depends on the
				// order loadTaskflowLogs returns.
				int processStarterKey = user.getUserKey();
				if (logs.size() > 0) {
					processStarterKey = logs.get(logs.size() - 1).getExecutedBy();
				}

				if (stateInstanceShouldSelectProcessExecutor(newRuntimeState.getAuthToConds())) {
					selectedProcessExecutor = (fs != null) ? fs.getValue("selected_todo_owners") : "";
				}

				ProcessRuntimeManager processMgr = new ProcessRuntimeManager(obsRoot, projOwnerKey, projTeam, obj,
						processInstance, oldStateInstanceKey, processStarterKey, selectedProcessExecutor);

				StateInstance currentRuntimeState = processMgr.getCurrentRuntimeState().getStateInstance();

				int currentRuntimeStateTranInstKeyForPass = currentRuntimeState.getStateTranInstKeyForPass();
				int currentStateTransitionInstanceKey = stateTransitionInstance.getStateTransitionInstanceKey();

				// Earlier ballots are marked rejected unless the current state is multi-decision
				// and the chosen transition is its pass transition. Any action on a
				// single-decision state therefore sets the flag.
				if (!currentRuntimeState.isMultiDecision()
						|| currentStateTransitionInstanceKey != currentRuntimeStateTranInstKeyForPass) {

					this.StateDao.updateTaskflowLogSetRejectFlagForBallotToY(company.getCompanyKey(),
							processInstance.getProcessInstanceKey());

				}

				boolean isGotoNextState = processMgr.gotoNextState(user.getUserKey(),
						stateTransitionInstance.getStateTransitionInstanceKey(), originTodoOwnerKeys.size());
				int[] authorizedUserKeys = processMgr.getAuthorizedUserKeys();

				logger.info("ExecuteProcessAction: ProcessRuntimeManager:");
				logger.info("isGotoNextState: {}", isGotoNextState);
				logger.info("processInstanceKey: {}", newProcessInstanceKey);
				logger.info("newStateInstanceKey: {}", newStateInstanceKey);
				logger.info("stateTransitionInstanceKey: {}",
						stateTransitionInstance.getStateTransitionInstanceKey());
				logger.info("authorizedUserKeys: {}", authorizedUserKeys);

				// Advancing into an ordinary state with no authorized user aborts the whole call.
				// Conditional, finished and rejected states are exempt from this check.
				if (isGotoNextState && !newStateInstance.isConditionalState()
						&& !newStateInstance.isFinishedOrRejectedState() && authorizedUserKeys.length == 0) {

					logger.warn("no supervisor for signature, taskflow not proceed");
					throw new ValidationException(rb.getString("msg.validation.find.empty.closest.has.supervisor.department"));
				}

				if (signatureRecordData != null && obj instanceof Issue) {
					int currentStateInstanceKey = oldStateInstance.getStateInstanceKey();
					String memo = signatureRecordData.optString("memo");
					String signatureFileContent = signatureRecordData.optString("signature_record_file");

					// Leaving the start state (key 0) logs the start label instead of the issue's
					// current state name.
					String stateName = (oldStateInstance.getStateInstanceKey() == 0) ? rb.getString("wm.label.start")
							: ((Issue) obj).getWorkflowStateName();

					// A missing signature file is rejected only when the process requires
					// signatures.
					if (signatureFileContent.isEmpty() && processInstance.isAppliedSignature()) {
						throw new ValidationException("msg.error.empty_signature_record_file");
					}

					// This goes through the injected taskFlowIF rather than this, so any Spring
					// proxy advice on processSignatureRecord applies. A self-call would bypass the
					// proxy.
					taskFlowIF.processSignatureRecord(objKey, newProcessInstanceKey, currentStateInstanceKey,
							newStateInstanceKey, stateName, company, user, memo, signatureFileContent,
							1, genSignatureExecutorLog(user, fs));
				}

				List<StateTransitionInstance> nextStateTranInsList = new ArrayList<StateTransitionInstance>();
				if (isGotoNextState) {
					logger.info("process continues, remove counter sign objects...");
					executeRemoveCounterSign(fs, company, user, obj);

					// The state is re-read from processMgr rather than taken from the request,
					// because gotoNextState may land somewhere other than newStateInstanceKey.
					// resultStateInstanceKey reports that landed state.
					newStateInstance = processMgr.getCurrentRuntimeState().getStateInstance();
					resultStateInstanceKey = newStateInstance.getStateInstanceKey();
					boolean stateInsUseConditionalState = "Y".equals(newStateInstance.getIsConditionalStateFlag());

					if (obj instanceof ProjectBase) {
						boolean isArchiveProject = newStateInstance.isFinishedState() || newStateInstance.isRejectedState();
						String isArchivedFlag = isArchiveProject ? "Y" : "N";
						this.ProjectDao.adoptProcess(((ProjectBase) obj).getProjObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey(),
								user.getUserKey());
					} else if (obj instanceof TopicBase) {
						this.TopicDao.adoptProcess(((TopicBase) obj).getProjObjKey(), ((TopicBase) obj).getTopicObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());
					} else if (obj instanceof TaskBase) {
						this.TaskDao.adoptProcess(((TaskBase) obj).getProjObjKey(), ((TaskBase) obj).getTaskObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());
					} else if (obj instanceof Doc) {
						// A conditional state is first resolved to the state it leads to. The next
						// transitions are then loaded from the requested key to the resolved key.
						// When no row exists, the list stays empty and the exception is only
						// logged.
						if (newStateInstance.isConditionalState()) {
							newStateInstance = checkMeetingProcessStateTransitionCondForDoc(newStateInstance, (Doc) obj);
						}

						try {
							nextStateTranInsList = this.StateDao.loadStateTransitionInstance(company.getCompanyKey(),
									newStateInstanceKey, newStateInstance.getStateInstanceKey());
						} catch (EmptyResultDataAccessException se) {
							logger.info("load next stateTransitionInstance by condition calculation failed : " + se);
						}

						authorizedUserKeys = getNewAuthToConditionalInstances(user.getUserKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey(),
								processMgr);

						this.DocDao.adoptProcess(((Doc) obj).getRootObjKey(), ((Doc) obj).getDocObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());

						updateStateInstancePermissionForDoc(company.getCompanyKey(), newStateInstance);
					} else if (obj instanceof ScheduleDraft) {
						this.TaskDao.updateScheduleDraft(company.getCompanyKey(), ((ScheduleDraft) obj).getProjObjKey(),
								((ScheduleDraft) obj).getDraftKey(), newStateInstance.getProcessInstanceKey(),
								newStateInstance.getStateInstanceKey(), hasNextStepInstance ? "Y" : "N");
					} else if (obj instanceof Issue) {
						if (newStateInstance.isConditionalState()) {
							newStateInstance = checkMeetingProcessStateTransitionCondForMars(newStateInstance,
									(Issue) obj);
						}

						try {
							nextStateTranInsList = this.StateDao.loadStateTransitionInstance(company.getCompanyKey(),
									newStateInstanceKey, newStateInstance.getStateInstanceKey());
						} catch (EmptyResultDataAccessException se) {
							logger.info("load next stateTransitionInstance by condition calculation failed : " + se);
						}

						authorizedUserKeys = getNewAuthToConditionalInstances(user.getUserKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey(),
								processMgr);

						this.MarsDao.adoptIssueProcess(((Issue) obj).getIssueObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());

						// An existing actual finish time is kept. Now is stamped only when none
						// was set and the new state is finished.
						java.sql.Timestamp actualFinish = ((Issue) obj).getActualFinish() == null
								&& newStateInstance.isFinishedState() ? new java.sql.Timestamp(System.currentTimeMillis())
										: ((Issue) obj).getActualFinish();
						this.marsIF.updateIssueActualFinish((Issue) obj, actualFinish);

						// 若是單據確認涵稿單則更新其 state
						if (((Issue) obj).getOriginatorType() == 24) {
							DocDelivery docDelivery = this.docDeliveryIF
									.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(), ((Issue) obj).getOriginatorKey());
							this.docDeliveryIF.adoptProcessAndUpdateState(docDelivery, processInstance, newStateInstance);
							logger.info("update originator doc delivery: {}, state: {}",
									docDelivery.getDocDeliveryKey(), newStateInstanceKey);
						}
						// 若是文件修訂單則呼叫修訂相關的 state 更新
						else if (((Issue) obj).getOriginatorType() == 6) {
							Doc doc = this.docIF.getDoc(company.getCompanyKey(), ((Issue) obj).getOriginatorKey());
							this.DocDao.adoptProcess(doc.getRootObjKey(), doc.getDocObjKey(),
									newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
									newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());
							updateStateInstancePermissionForDoc(company.getCompanyKey(), newStateInstance);

							logger.info("update originator doc: {}, state: {}", doc.getDocObjKey(),
									newStateInstanceKey);
						}
						// 若是批次修訂單則呼叫修訂相關的 state 更新
						else if (((Issue) obj).getOriginatorType() == 3) {
							TaskBase tb = this.taskIF.getTaskBase(company.getCompanyKey(), ((Issue) obj).getOriginatorKey());

							this.TaskDao.adoptProcess(tb.getProjObjKey(), tb.getTaskObjKey(),
									newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
									newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());

							logger.info("update originator task: {}, state: {}", tb.getTaskObjKey(),
									newStateInstanceKey);
						}

					} else if (obj instanceof Action) {
						this.MarsDao.adoptActionProcess(((Action) obj).getActionObjKey(),
								newStateInstance.getProcessKey(), newStateInstance.getStateKey(),
								newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey());

						// Unlike Issue, an Action always has its finish time overwritten. It is
						// null unless the new state is finished, so leaving a finished state
						// clears it.
						java.sql.Timestamp actualFinish = null;
						if (newStateInstance.isFinishedState())
							actualFinish = new java.sql.Timestamp(System.currentTimeMillis());

						this.marsIF.updateActionActualFinish((Action) obj, actualFinish);
					} else if (obj instanceof DocDelivery) {
						this.docDeliveryIF.adoptProcessAndUpdateState((DocDelivery) obj, processInstance, newStateInstance);
					}

					int objType = AppUtil.convertUdaSetToObjType(udaSet);

					// create new todo
					ToDo toDo = createToDoAndDeleteToDo(fs, company, user, proj, objKey, objType, udaSet, toDoSummary,
							oldStateInstanceKey, newStateInstance, hasNextStepInstance, authorizedUserKeys,
							stateInsUseConditionalState);

					if (obj instanceof ScheduleDraft) {
						// 轉入歷史排程
						saveScheduleDraft(company, proj, (ScheduleDraft) obj, newStateInstance);
					}
				} else if (oldStateInstance.isMultiDecision()) {
					List<ToDo> toDoslist = loadToDoForObjKey(projObjKey, objKey);
					for (ToDo todo : toDoslist) {
						resetToDoOwnerAndToDoOwnerMapping(company, todo, authorizedUserKeys, user.getUserKey(), originTodoOwnerKeys);
					}

					if (!isIgnoreStateChangeLog) {
						isIgnoreStateChangeLog = true;
					}
				}

				for (int userKey : originTodoOwnerKeys) {
					updateMultiFilledStateTotalOriginTodo(company.getCompanyKey(), newStateInstance.getProcessInstanceKey(),
							oldStateInstanceKey, stateTransitionInstance.getStateTransitionInstanceKey(), user.getUserKey());
				}

				// Only Doc and Issue fill this list, so only they reset totals on the transition
				// leaving the new state.
				if (nextStateTranInsList.size() != 0) {
					updateMultiFilledStateTotalOriginTodo(company.getCompanyKey(),
							newStateInstance.getProcessInstanceKey(), newStateInstanceKey,
							nextStateTranInsList.get(0).getStateTransitionInstanceKey(), user.getUserKey());
				}

				LogUtil.makeEventLog(log, rb.getString("wm.label.execute_action"),
						stateTransitionInstance.getAction());

				if (isGotoNextState) {

					// reset totalOriginTodo from old state
					resetMultiFilledStateTotalOriginTodo(oldStateInstance);

					Timestamp newTodoTimestamp = new Timestamp(System.currentTimeMillis());

					List<ToDo> updateToDo = updateToDoForUserKey(company, user, newStateInstance, objKey, udaSet,
							projObjKey, newTodoTimestamp);
				}

			}

			// The revoke record is enabled for the current user only when leaving the start state
			// (0) for a non-terminal state. Any other move disables an existing record but keeps
			// its stored starter, and creates no row.
			Optional<CanRevokeProcess> canRevokeProcess = this.StateDao.loadCanRevokeProcess(objKey);
			if (oldStateInstanceKey == 0 && newStateInstanceKey > 0 && !newStateInstance.isRejectedState()
					&& !newStateInstance.isFinishedState()) {
				if (canRevokeProcess.isPresent()) {
					this.StateDao.updateCanRevokeProcess(objKey, user.getUserKey(), true);
				} else {
					this.StateDao.insertCanRevokeProcess(objKey, user.getUserKey(), true);
				}
			} else {
				if (canRevokeProcess.isPresent()) {
					this.StateDao.updateCanRevokeProcess(objKey, canRevokeProcess.get().getProcessStarterKey(), false);
				}
			}

			// The schedule solve is queued only for category 8 processes whose state actually
			// changed and did not finish.
			boolean shouldEnqueue = processInstance.getCategoryKey() == 8
					&& !newStateInstance.isFinishedState()
					&& oldStateInstanceKey != newStateInstanceKey;

			// These copies exist because objKey and webserviceObjType are reassigned above. That
			// makes them not effectively final, so the anonymous class cannot capture them
			// directly.
			int targetObjKey = objKey;
			String targetWebserviceObjType = webserviceObjType;
			// Listener notification and the schedule-solve enqueue run in afterCommit, so they
			// only fire once the surrounding transaction commits. Spring's registerSynchronization
			// throws IllegalStateException when no transaction synchronization is active, so this
			// method must run inside one.
			TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
				@Override
				public void afterCommit() {
					notifyWorkflowListeners(processInstance, user, targetObjKey, targetWebserviceObjType);
					if (shouldEnqueue) {
						taskIF.enqueueTempScheduleSolveCmd(processInstance.getProcessInstanceKey(), user.getUserId());
					}
				}
			});

			// The state change is logged only when the key changed and the caller did not ask to
			// skip it.
			if (!isIgnoreStateChangeLog && oldStateInstanceKey != newStateInstanceKey) {
				LogUtil.makeChangeLog(log, rb.getString("wm.label.states"), oldStateInstance.getDisplay(),
						newStateInstance.getDisplay(), rb, true);
			}

			// The executor note is added unless the only origin owner is the current user.
			if (log.length() > 0) {
				if (originTodoOwnerKeys.size() == 1 && originTodoOwnerKeys.get(0) == user.getUserKey()) {

				} else {
					LogUtil.makeEventLog(log, rb.getString("wm.label.origin_process.executive"),
							fs.getValue("originTodoOwnersLogMsg"));
				}
			}

			if (extraLogs != null && extraLogs.length() > 0) {
				LogUtil.addLogMsg(log, extraLogs);
			}

			if (log.length() > 0) {
				if (obj instanceof Issue || obj instanceof Action) {
					this.marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), objKey, log.toString());

					if (obj instanceof Issue) {
						String selectedProcessExecutorLog = prepareSelectedProcessExecutorLog(company.getCompanyKey(),
								selectedProcessExecutor, rb);

						// 若是單據確認或是修訂文件則也要呼叫 ModLog
						if (((Issue) obj).getOriginatorType() != 24 && (((Issue) obj).getOriginatorType() == 6
								|| ((Issue) obj).getOriginatorType() == 3)) {
							this.ModLogDao.createModLog(company.getCompanyKey(), ((Issue) obj).getOriginatorKey(),
									user.getUserKey(), log.toString());
						}

						if (!selectedProcessExecutorLog.isEmpty()) {
							this.marsIF.createMarsModLogs(((Issue) obj).getCompanyKey(), user.getUserKey(),
									((Issue) obj).getIssueObjKey(), selectedProcessExecutorLog);
						}

					}
				} else if (obj instanceof DocDelivery) {
					this.docDeliveryIF.createDocDeliveryModLog((DocDelivery) obj, user, log.toString());
				} else {
					// other
					this.ModLogDao.createModLog(company.getCompanyKey(), objKey, user.getUserKey(), log.toString());
				}
			}

			if (obj instanceof ScheduleDraft) {
				if (log.length() > 0) {
					// Category 4 drafts log as "B"; all others log as "P".
					String logType = processInstance.getCategoryKey() == 4 ? "B" : "P";
					int objLogKey = this.taskIF.createSCLog(company.getCompanyKey(), projObjKey,
							((ScheduleDraft) obj).getDraftKey(), processInstance.getProcessInstanceKey(),
							user.getUserKey(), logType, extraLogs, log.toString());

					if (uFile != null) {
						this.taskIF.createSCLogAttachment(fs, company, projObjKey, objLogKey, uFile);
					}
				}
			}

			if (obj instanceof Issue) {
				this.issueMergedPdfIF.scheduleMergedPdfUpdateAfterCommit(company, user, ((Issue) obj).getIssueObjKey(),
						mergedPdfTriggerSource);
			}

			return resultStateInstanceKey;
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

    private String genSignatureExecutorLog(User user, FormSetting<?> fs) {
        List<Integer> originTodoOwnerKeys = new ArrayList<>();
        if (fs.containsKey("originTodoOwners") && !fs.getValue("originTodoOwners").isEmpty()) {
            originTodoOwnerKeys.addAll(CtuUtil.parseIntegers(CtuUtil.makeTokens(fs.getValue("originTodoOwners"))));
        } else {
            // With no owner list given, this falls back to the single originTodoOwnerKey, which
            // defaults to the acting user.
            originTodoOwnerKeys.add(fs.getInt("originTodoOwnerKey", user.getUserKey()));
        }
        return ((originTodoOwnerKeys.size() == 1) && 
                ((Integer) originTodoOwnerKeys.get(0)).intValue() == user.getUserKey()) ? "" : 
            fs.getValue("originTodoOwnersLogMsg", "").replaceAll("\\([^()]*\\)", "");
    }

    /**
     * Authorized user keys are computed from the condition instances stored for this process and
     * state instance.
     */
    private int[] getNewAuthToConditionalInstances(int userKey, int processInsKey, int stateInsKey,
                                                   ProcessRuntimeManager processRunTime) {
        List<AuthToConditionInstance> toConInstanceToBeProcessed =
                this.StateDao.loadAuthToConditionInstances(processInsKey, stateInsKey);
        int[] newAuthorizedUserKeys = processRunTime.getAuthorizedUserKeys(userKey, stateInsKey, toConInstanceToBeProcessed);
        return newAuthorizedUserKeys;
    }

    // next state instance for an issue: the first met transition condition, else the default transition
    private StateInstance checkMeetingProcessStateTransitionCondForMars(StateInstance newStateInstance, Issue issue) {
        int workFlowStateKey = newStateInstance.getStateKey();
        int companyKey = newStateInstance.getCompanyKey();
        int processInstanceKey = newStateInstance.getProcessInstanceKey();
        int stateInstanceKey = newStateInstance.getStateInstanceKey();

        StateInstance nextStepStateInstance = null;

        // A state key of 0 returns null without loading any transition conditions.
        if (workFlowStateKey != 0) {
            int defaultStateInstanceKey = 0;
            int nextStepStateInstanceKey = 0;

            List<StateTransitionCondInstance> stateTransitionCondInstanceList =
                    this.StateDao.loadStateTransitionCondInstance(companyKey, processInstanceKey, stateInstanceKey);

            boolean calcResult = false;

            // Non-default ("N") conditions are tried in list order until one is met, and later "N"
            // rows are then skipped. "Y" rows are always recorded, so the last default row wins.
            for (StateTransitionCondInstance stateTransitionCondInstance : stateTransitionCondInstanceList) {
                if (!calcResult && stateTransitionCondInstance.getIsDefaultTransitionFlag().equals("N")) {
                    calcResult =
                            handleIssueProcessStateTransitionCond(companyKey, issue.getIssueTypeKey(), processInstanceKey, stateTransitionCondInstance, issue);
                    nextStepStateInstanceKey = calcResult ? stateTransitionCondInstance.getStateInstance2Key() : 0;
                } else if (stateTransitionCondInstance.getIsDefaultTransitionFlag().equals("Y")) {
                    defaultStateInstanceKey = stateTransitionCondInstance.getStateInstance2Key();
                }
            }

            // If no condition is met and there is no default row, key 0 is loaded.
            nextStepStateInstance =
                    this.StateDao.loadStateInstance(companyKey, nextStepStateInstanceKey != 0 ? nextStepStateInstanceKey : defaultStateInstanceKey);
        }

        return nextStepStateInstance;
    }

    // next state instance for a doc: the first met transition condition, else the default transition
    private StateInstance checkMeetingProcessStateTransitionCondForDoc(StateInstance newStateInstance, Doc doc) {
        int stateKey = newStateInstance.getStateKey();
        int companyKey = newStateInstance.getCompanyKey();
        int processInstanceKey = newStateInstance.getProcessInstanceKey();
        int stateInstanceKey = newStateInstance.getStateInstanceKey();

        StateInstance nextStepStateInstance = null;

        if (stateKey != 0) {
            int defaultStateInstanceKey = 0;
            int nextStepStateInstanceKey = 0;

            List<StateTransitionCondInstance> stateTransitionCondInstanceList =
                    this.StateDao.loadStateTransitionCondInstance(companyKey, processInstanceKey, stateInstanceKey);

            boolean calcResult = false;

            // This follows the same rules as the issue variant, but evaluates conditions against
            // the doc's root object key.
            for (StateTransitionCondInstance stateTransitionCondInstance : stateTransitionCondInstanceList) {
                if (!calcResult && stateTransitionCondInstance.getIsDefaultTransitionFlag().equals("N")) {
                    calcResult =
                            handleDocProcessStateTransitionCond(companyKey, doc.getRootObjKey(), processInstanceKey, stateTransitionCondInstance, doc);
                    nextStepStateInstanceKey = calcResult ? stateTransitionCondInstance.getStateInstance2Key() : 0;
                } else if (stateTransitionCondInstance.getIsDefaultTransitionFlag().equals("Y")) {
                    defaultStateInstanceKey = stateTransitionCondInstance.getStateInstance2Key();
                }
            }

            nextStepStateInstance =
                    this.StateDao.loadStateInstance(companyKey, nextStepStateInstanceKey != 0 ? nextStepStateInstanceKey : defaultStateInstanceKey);
        }

        return nextStepStateInstance;
    }

	
	
	/**
	 * Evaluates one transition condition of type V, D or O against the issue's values; any missing
	 * operand, unknown type or unknown symbol gives false.
	 */
	private boolean handleIssueProcessStateTransitionCond(int cKey, int projectObjectKey, int formSettingKey, StateTransitionCondInstance condI, Issue issue) {
		boolean calcResult = false;
		
		// A first key of -1 means the condition has no operand, so it never passes.
		if (condI.getArg1Key() == -1) return calcResult;
		String type = condI.getType();		// V : value, D : date,  O : option
		if(type.equals("V")){
			logger.info("VALUE type");
			
			// 키 가져오기
			int arg1Key	= condI.getArg1Key();
			int arg2Key	= condI.getArg2Key();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			String arg2Value	= "";
			
			// custom field value 이름
			try {
				arg1Value = issue.getUdaValue(arg1Key);
			} catch (ArrayIndexOutOfBoundsException e){
				arg1Value = "";
			}
			try {
				arg2Value = issue.getUdaValue(arg2Key);
			} catch (ArrayIndexOutOfBoundsException e){
				arg2Value = "";
			}

			// 기호 1,2 가져오기
			int mathSymbol1		= Integer.parseInt(condI.getMathSymbol1());
			// Both symbols must be integer strings; anything else throws NumberFormatException out
			// of this method.
			int mathSymbol2		= Integer.parseInt(condI.getMathSymbol2());
			
			// check enable arg2 but null
			if( mathSymbol1 != -1 && (arg2Value.isEmpty())) {
				// A first symbol other than -1 means arg2 takes part, so an empty arg2 fails the
				// condition.
				logger.debug("Enable arg2 but null");
				return calcResult;
			}
			
			// check arg1 null
			if(arg1Value.isEmpty()){
				logger.info("arg1Value is null");
				return calcResult;
			}
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// 구하기, 수식있으면. 
			Double arg1	= arg1Value.isEmpty() ? 0.0 	: Double.parseDouble(arg1Value);
			// Non-numeric values throw NumberFormatException; arg2 can only be empty here when the
			// first symbol is -1, and then it is not used.
			Double arg2 = arg2Value.isEmpty() ? 0.0 	: Double.parseDouble(arg2Value);
			
			// An empty arg3 compares against 0.
			Double arg3toDouble	= arg3.isEmpty() ? 0.0 	: Double.parseDouble(arg3);
			
			Double calcArg1N2	= 0.0;
			String ms2			= "";
			
			// Any first symbol other than 9 or 10 uses arg1 alone.
			if(mathSymbol1 == 9) {	//	 +
				calcArg1N2 	= arg1 + arg2;
			}else if(mathSymbol1 == 10) {	//	 -
				calcArg1N2 	= arg1 - arg2;
			}else {				// disable MS1 (+-)
				calcArg1N2 	= arg1;
			}
			
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				// Double.compare orders NaN above every number and -0.0 below 0.0, so these cases
				// do not behave exactly like the primitive operators.
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) == 0;
				break;
			case 1:	// 큰
				ms2 			= ">";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) > 0;
				break;
			case 2:	// 작은
				ms2 			= "<";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) < 0;
				break;
			case 3:	// 같거나큰
				ms2 			= ">=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) >= 0;
				break;
			case 4:	// 같거나작은
				ms2 			= "<=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) <= 0;
				break;
			case 5:	// 다른
				ms2 			= "<>";
				// Double.equals agrees with Double.compare on NaN and signed zero, so "<>" is the
				// exact negation of the "=" case.
				calcResult		= !calcArg1N2.equals(arg3toDouble);
				break;
			default:
				calcResult 	= false;
				break;
			}
			
			logger.debug("arg1Key : " + arg1Key + " arg2Key : " + arg2Key + " mathSymbol1 : " + mathSymbol1 + " mathSymbol2 : " + mathSymbol2 + " " + calcArg1N2 + " arg3toDouble : " + arg3toDouble);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || mathSymbol1 || arg2Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value + " " + (mathSymbol1 == 9 ? "+": mathSymbol1 == 10 ? "-" : "mathSymbol1 disable") + " " + arg2Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);	
		}else if(type.equals("D")){
			logger.info("DATE type");
			
			// 지금 시간 구하기
			Calendar nowDateCalendar = Calendar.getInstance();

			CtuDate ctuNowDate 	= new CtuDate(nowDateCalendar.getTime());
			// Converting to a yyyyMMdd number and back drops the time of day, so "now" compares as
			// a whole date.
			int yyyyMMddNow 	= Integer.parseInt(ctuNowDate.toYYYYMMDD());
			CtuDate dateNow		= new CtuDate(yyyyMMddNow);
			
			// 비교 데이터 구하기
			int arg1Key	= condI.getArg1Key();
			int arg2Key	= condI.getArg2Key();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			String arg2Value	= "";
			
			// The fixed keys pick built-in dates of the issue; any other key reads a custom field
			// value.
			switch (arg1Key) {
			// 요청 상신 일자
			case 101:
				ProcessInstance pI = loadProcessInstance(cKey, issue.getProcessInstanceKey());
				// Without a process instance, today's date stands in as the submit date.
				String processSubmitDate = pI == null ? dateNow.toYYYYMMDD() : pI.getCreatedAt();
				arg1Value = processSubmitDate;
				break;
			// 요청 작성 일자
			case 200:	
				arg1Value = issue.getCreatedAtDate().toYYYYMMDD();
				break;
			// 시작 예정 일자
			case 201:
				arg1Value = issue.getPlanStartDate().toYYYYMMDD();
				break;
			// 종료 예정 일자
			case 203:
				// A missing planned or actual finish date leaves the value empty, which makes the
				// condition false below.
				try {
					arg1Value = issue.getPlanFinishDate().toYYYYMMDD();
				} catch (NullPointerException ep){
					arg1Value = "";
				}
				break;
			// 실제 종료 일자
			case 204:
				try {
					arg1Value = issue.getActualFinishDate().toYYYYMMDD();
				} catch (NullPointerException ep){
					arg1Value = "";
				}
				break;
			default :
				// 첫번째 비교값 구하기 custom field
				try {
					arg1Value = issue.getUdaValue(arg1Key);
				} catch (ArrayIndexOutOfBoundsException e) {
					arg1Value = "";
				}
				break;
			}
			switch (arg2Key) {
			// 요청 상신 일자
			case 101:
				ProcessInstance pI = loadProcessInstance(cKey, issue.getProcessInstanceKey());
				String processSubmitDate = (pI == null) ? dateNow.toYYYYMMDD() : pI.getCreatedAt();
				arg2Value = processSubmitDate;
				break;
			// 요청 작성 일자
			case 200:	
				arg2Value = issue.getCreatedAtDate().toYYYYMMDD();
				break;
			// 시작 예정 일자
			case 201:
				arg2Value = issue.getPlanStartDate().toYYYYMMDD();
				break;
			// 종료 예정 일자
			case 203:
				try {
					arg2Value = issue.getPlanFinishDate().toYYYYMMDD();
				} catch (NullPointerException ep){
					arg2Value = "";
				}
				break;
			// 실제 종료 일자
			case 204:
				try {
					arg2Value = issue.getActualFinishDate().toYYYYMMDD();
				} catch (NullPointerException ep){
					arg2Value = "";
				}
				break;
			default :
				// 두번째 비교값 구하기 custom field
				try {
					arg2Value = issue.getUdaValue(arg2Key);
				} catch (ArrayIndexOutOfBoundsException e) {
					arg2Value = "";
				}
				break;
			}

			// Both dates are required even when the first symbol does not subtract them.
			if(arg1Value.isEmpty() || arg2Value.isEmpty()){
				logger.info("arg1Value or arg2Value is null");
				return calcResult;
			}
			
			// 기호 1,2 가져오기
			int mathSymbol1		= Integer.parseInt(condI.getMathSymbol1());
			int mathSymbol2		= Integer.parseInt(condI.getMathSymbol2());
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// 구하기, 수식있으면. 
			int arg1ToInt	= arg1Value.isEmpty() ? 0 : Integer.parseInt(arg1Value);
			// Dates are compared as eight-digit yyyyMMdd integers, so a difference equals a day
			// count only when both dates fall in the same month and year.
			int arg2ToInt	= arg2Value.isEmpty() ? 0 : Integer.parseInt(arg2Value);
			// An empty arg3 compares against 0; a non-numeric one throws NumberFormatException.
			int arg3ToInt	= arg3.isEmpty() ? 0 : Integer.parseInt(arg3);

			int calcArg1N2	= 0;
			String ms2			= "";
			
			// Only symbol 10 computes a difference; with any other first symbol calcArg1N2 stays
			// 0, and the test becomes 0 against arg3.
			if(mathSymbol1 == 10) {	//	 -
				calcArg1N2 	= arg1ToInt - arg2ToInt; 
			}
			
			// There is no "<>" case for dates, so symbol 5 falls to default and always yields
			// false.
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				calcResult		= calcArg1N2 == arg3ToInt;
				break;
			case 1:	// 큰
				ms2 			= ">";
				calcResult		= calcArg1N2 > arg3ToInt;
				break;
			case 2:	// 작은
				ms2 			= "<";
				calcResult		= calcArg1N2 < arg3ToInt;
				break;
			case 3:	// 같거나큰
				ms2 			= ">=";
				calcResult		= calcArg1N2 >= arg3ToInt;
				break;
			case 4:	// 같거나작은
				ms2 			= "<=";
				calcResult		= calcArg1N2 <= arg3ToInt;
				break;
			default :
				calcResult 	= false;
				break;
			}

			logger.debug("arg1Key : " + arg1Key + " arg2Key : " + arg2Key + " mathSymbol1 : " + mathSymbol1 + " mathSymbol2 : " + mathSymbol2 + " " + calcArg1N2 + " arg3ToInt : " + arg3ToInt);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || mathSymbol1 || arg2Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value + " " + (mathSymbol1 == 10 ? "- " : "mathSymbol error ") + arg2Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);
		}else if(type.equals("O")){
			logger.info("OPTION type");

			// 비교 데이터 구하기
			int arg1Key	= condI.getArg1Key();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			// custom field value 이름
			try {
				arg1Value = issue.getUdaValue(arg1Key);
			} catch (ArrayIndexOutOfBoundsException e){
				arg1Value = "";
			}
			
			// check arg1 null
			if(arg1Value == null || arg1Value.trim().isEmpty()){
				// Unlike the value type, a blank value made only of spaces also fails here.
				logger.info("arg1Value is null");
				return calcResult;
			}
			
			// 기호 2 가져오기
			int mathSymbol2	= Integer.parseInt(condI.getMathSymbol2());
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// drop box가 사용될경우 핸들링
			String arg1 = arg1Value;
			// Strips the first and last character of a dropdown value, e.g. "(A)" becomes "A"; a
			// two-character value becomes empty, and a single character is kept as is.
			if(arg1.length() >= 2) arg1 = arg1.substring(1, arg1.length()-1);
			
			String ms2			= "";
			
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				// arg3 is matched exactly, with case and surrounding spaces counted, against the
				// stripped value.
				calcResult		= arg1.equals(arg3);
				break;
			case 5:	// 다른
				ms2 			= "<>";
				calcResult		= !arg1.equals(arg3);
				break;
			default:
				calcResult 	= false;
				break;
			}
			
			logger.debug("arg1Key : " + arg1Key + " " + mathSymbol2);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);
		}
		
		return calcResult;
	}

	
	
	/**
	 * Same rules as the issue version, but operands come from document attributes addressed by
	 * category and key; a category of -1 leaves the operand empty.
	 */
	private boolean handleDocProcessStateTransitionCond(int cKey, int projectObjectKey, int formSettingKey, StateTransitionCondInstance condI, Doc doc) {
		boolean calcResult = false;
		
		if (condI.getArg1Key() == -1) return calcResult;
		String type = condI.getType();		// V : value, D : date,  O : option
		if(type.equals("V")){
			logger.info("VALUE type");
			
			// 키 가져오기
			int arg1Key	= condI.getArg1Key();
			int arg1Category = condI.getArg1Category();
			int arg2Key	= condI.getArg2Key();
			int arg2Category = condI.getArg2Category();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			String arg2Value	= "";
			
			// custom field value 이름
			if (arg1Category != -1) {
				try {
					arg1Value = doc.getAttributeValue(arg1Category, arg1Key);
				} catch (ArrayIndexOutOfBoundsException e){
					arg1Value = "";
				}
			}
			// With the second category at -1, arg2 stays empty, which fails the condition whenever
			// the first symbol is not -1.
			if (arg2Category != -1) {
				try {
					arg2Value = doc.getAttributeValue(arg2Category, arg2Key);
				} catch (ArrayIndexOutOfBoundsException e){
					arg2Value = "";
				}
			}
			
			// 기호 1,2 가져오기
			int mathSymbol1		= Integer.parseInt(condI.getMathSymbol1());
			int mathSymbol2		= Integer.parseInt(condI.getMathSymbol2());
			
			// check enable arg2 but null
			if( mathSymbol1 != -1 && (arg2Value.isEmpty())) {
				logger.debug("Enable arg2 but null");
				return calcResult;
			}
			
			// check arg1 null
			if(arg1Value.isEmpty()){
				logger.info("arg1Value is null");
				return calcResult;
			}
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// 구하기, 수식있으면. 
			Double arg1	= arg1Value.isEmpty() ? 0.0 	: Double.parseDouble(arg1Value);
			Double arg2 = arg2Value.isEmpty() ? 0.0 	: Double.parseDouble(arg2Value);
			
			Double arg3toDouble	= arg3.isEmpty() ? 0.0 	: Double.parseDouble(arg3);
			
			Double calcArg1N2	= 0.0;
			String ms2			= "";
			
			if(mathSymbol1 == 9) {	//	 +
				calcArg1N2 	= arg1 + arg2;
			}else if(mathSymbol1 == 10) {	//	 -
				calcArg1N2 	= arg1 - arg2;
			}else {				// disable MS1 (+-)
				calcArg1N2 	= arg1;
			}
			
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) == 0;
				break;
			case 1:	// 큰
				ms2 			= ">";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) > 0;
				break;
			case 2:	// 작은
				ms2 			= "<";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) < 0;
				break;
			case 3:	// 같거나큰
				ms2 			= ">=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) >= 0;
				break;
			case 4:	// 같거나작은
				ms2 			= "<=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) <= 0;
				break;
			case 5:	// 다른
				ms2 			= "<>";
				calcResult		= !calcArg1N2.equals(arg3toDouble);
				break;
			default:
				calcResult 	= false;
				break;
			}
			
			logger.debug("arg1Key : " + arg1Key + " arg2Key : " + arg2Key + " mathSymbol1 : " + mathSymbol1 + " mathSymbol2 : " + mathSymbol2 + " " + calcArg1N2 + " arg3toDouble : " + arg3toDouble);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || mathSymbol1 || arg2Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value + " " + (mathSymbol1 == 9 ? "+": mathSymbol1 == 10 ? "-" : "mathSymbol1 disable") + " " + arg2Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);	
		}else if(type.equals("D")){
			logger.info("DATE type");
			
			// 지금 시간 구하기
			Calendar nowDateCalendar = Calendar.getInstance();

			CtuDate ctuNowDate 	= new CtuDate(nowDateCalendar.getTime());
			int yyyyMMddNow 	= Integer.parseInt(ctuNowDate.toYYYYMMDD());
			CtuDate dateNow		= new CtuDate(yyyyMMddNow);
			
			// 비교 데이터 구하기
			int arg1Key	= condI.getArg1Key();
			int arg1Category = condI.getArg1Category();
			int arg2Key	= condI.getArg2Key();
			int arg2Category = condI.getArg2Category();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			String arg2Value	= "";
			
			// 101 : 요청 상신 일자
			if(arg1Key == 101) {
				ProcessInstance pI = loadProcessInstance(cKey, doc.getProcessInstanceKey());
				String processSubmitDate = pI == null ? dateNow.toYYYYMMDD() : pI.getCreatedAt();
				arg1Value = processSubmitDate;
			} else if (arg1Category != -1){
				// Unlike the other branches, this read has no fallback for
				// ArrayIndexOutOfBoundsException.
				arg1Value = doc.getAttributeValue(arg1Category, arg1Key);
			}
			if(arg2Key == 101) {
				ProcessInstance pI = loadProcessInstance(cKey, doc.getProcessInstanceKey());
				String processSubmitDate = pI == null ? dateNow.toYYYYMMDD() : pI.getCreatedAt();
				arg2Value = processSubmitDate;
			} else if (arg2Category != -1){
				arg2Value = doc.getAttributeValue(arg2Category, arg2Key);
			}
			
			// 기호 1,2 가져오기
			int mathSymbol1		= Integer.parseInt(condI.getMathSymbol1());
			int mathSymbol2		= Integer.parseInt(condI.getMathSymbol2());
			
			// 비교 구하기
			String arg3	= condI.getArg3();

			// The check comes after the symbols are parsed, so a malformed symbol throws even when
			// an operand is empty.
			if(arg1Value.isEmpty() || arg2Value.isEmpty()){
				logger.info("arg1Value or arg2Value is null");
				return calcResult;
			}
			
			// 구하기, 수식있으면. 
			int arg1ToInt	= arg1Value.isEmpty() ? 0 : Integer.parseInt(arg1Value);
			int arg2ToInt	= arg2Value.isEmpty() ? 0 : Integer.parseInt(arg2Value);
			int arg3ToInt	= arg3.isEmpty() ? 0 : Integer.parseInt(arg3);

			int calcArg1N2	= 0;
			String ms2			= "";
			
			if(mathSymbol1 == 10) {	//	 -
				// As in the issue version, any first symbol other than 10 leaves the difference at
				// 0.
				calcArg1N2 	= arg1ToInt - arg2ToInt; 
			}
			
			// No "<>" case here either; symbol 5 yields false for document dates.
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				calcResult		= calcArg1N2 == arg3ToInt;
				break;
			case 1:	// 큰
				ms2 			= ">";
				calcResult		= calcArg1N2 > arg3ToInt;
				break;
			case 2:	// 작은
				ms2 			= "<";
				calcResult		= calcArg1N2 < arg3ToInt;
				break;
			case 3:	// 같거나큰
				ms2 			= ">=";
				calcResult		= calcArg1N2 >= arg3ToInt;
				break;
			case 4:	// 같거나작은
				ms2 			= "<=";
				calcResult		= calcArg1N2 <= arg3ToInt;
				break;
			default :
				calcResult 	= false;
				break;
			}

			logger.debug("arg1Key : " + arg1Key + " arg2Key : " + arg2Key + " mathSymbol1 : " + mathSymbol1 + " mathSymbol2 : " + mathSymbol2 + " " + calcArg1N2 + " arg3ToInt : " + arg3ToInt);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || mathSymbol1 || arg2Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value + " " + (mathSymbol1 == 10 ? "- " : "mathSymbol error ") + arg2Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);
		}else if(type.equals("O")){
			logger.info("OPTION type");

			// 비교 데이터 구하기
			int arg1Key	= condI.getArg1Key();
			int arg1Category = condI.getArg1Category();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			// custom field value 이름
			if (arg1Category != -1){
				try {
					arg1Value = doc.getAttributeValue(arg1Category, arg1Key);
				} catch (ArrayIndexOutOfBoundsException e){
					arg1Value = "";
				}
			}

			// check arg1 null
			if(arg1Value.isEmpty()){
				logger.info("arg1Value is null");
				return calcResult;
			}
			
			// 기호 2 가져오기
			int mathSymbol2	= Integer.parseInt(condI.getMathSymbol2());
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// drop box가 사용될경우 핸들링
			String arg1 = arg1Value;
			// Dropdown values lose their first and last character, as in the issue version.
			if(arg1.length() >= 2) arg1 = arg1.substring(1, arg1.length()-1);
			
			String ms2			= "";
			
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				calcResult		= arg1.equals(arg3);
				break;
			case 5:	// 다른
				ms2 			= "<>";
				calcResult		= !arg1.equals(arg3);
				break;
			default:
				calcResult 	= false;
				break;
			}
			
			logger.debug("arg1Key : " + arg1Key + " " + mathSymbol2);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);
		}
		
		return calcResult;
	}

    /**
     * Used when the caller has no control data or signature: it passes a fresh empty map and a
     * null signature.
     */
    @Transactional
    public int executeProcessAction(FormSetting form_setting, Company company,
                                    User exec_user, Project proj,
                                    Object obj, Integer old_state_ins_key, int new_process_ins_key, int new_state_ins_key) throws ServerException, ValidationException {

        // exec_user must not be null, because the bundle is fetched even when no reply is given.
        CtuResourceBundle rb = exec_user.getResourceBundle();

        // the reply typed in the form is logged together with the action
        String reply = null;
        if (form_setting != null) {
            String replyFieldValue = form_setting.getValue("process_reply");
            // A missing or empty reply field leaves reply null rather than producing a label with
            // no text. For example, "ok" becomes the localized label, then ": ", then "ok".
            if (replyFieldValue != null && replyFieldValue.length() > 0) {
                reply = String.format("%s: %s", rb.getString("wm.label.process.reply"), replyFieldValue);
            }
        }
        UploadedFile file = null;
        // A new map per call, so entries added for one action never reach another.
        Map proc_ctrl_data_map = new HashMap<>();

        return executeProcessAction(form_setting, company, exec_user, proj, obj, old_state_ins_key, new_process_ins_key, new_state_ins_key,
                false, reply, file, proc_ctrl_data_map, null);
    }

    /**
     * Same reply handling as the shorter overload, but it forwards the caller's control data map
     * and signature unchanged.
     */
    @Transactional
    public int executeProcessAction(FormSetting form_setting, Company company,
                                    User exec_user, Project proj,
                                    Object obj, Integer old_state_ins_key, int new_process_ins_key, int new_state_ins_key,
                                    Map proc_ctrl_data_map,
                                    JSONObject signatureJSONObject) throws ServerException, ValidationException {

        CtuResourceBundle rb = exec_user.getResourceBundle();

        // the reply typed in the form is logged together with the action
        String reply = null;
        if (form_setting != null) {
            String replyFieldValue = form_setting.getValue("process_reply");
            if (replyFieldValue != null && replyFieldValue.length() > 0) {
                reply = String.format("%s: %s", rb.getString("wm.label.process.reply"), replyFieldValue);
            }
        }
        UploadedFile file = null;

        return executeProcessAction(form_setting, company, exec_user, proj, obj, old_state_ins_key, new_process_ins_key, new_state_ins_key,
                false, reply, file, proc_ctrl_data_map, signatureJSONObject);
    }

    /**
     * Editable only when no auth-to condition has a level above 0. An empty condition list makes
     * the column editable.
     */
    @Override
    public boolean isOwnerColumnEditable(int companyKey, int processKey, int stateKey) throws ServerException {
        List<AuthToCondition> conditions = this.loadAuthToConditions(companyKey, processKey, stateKey);
        for (AuthToCondition con : conditions) {
            if (con.getAuthToLevel() > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Project managers are in charge of any object. If the role lookup fails, this is only logged,
     * and the check falls through to the appointment rules below.
     */
    @Override
    public boolean isInChargeOfTheObject(Project proj, User user, Object obj, boolean containsDone) {
        try {
            UserProjRole role = projectIF.computeUserProjRole(proj, user);
            if (role.canManage()) {
                return true;
            }
        } catch (Exception e) {
            logger.warn("computeUserProjRole failed!", e);
        }

        if (obj instanceof ProjectBase) {
            return ((ProjectBase) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof TaskBase) {
            return ((TaskBase) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof TopicBase) {
            return ((TopicBase) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof Doc) {
            return ((Doc) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof ScheduleDraft) {
            return ((ScheduleDraft) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof ToDo) {
            return ((ToDo) obj).isAppointedTo(user.getUserID(), containsDone);
        } else if (obj instanceof Issue) {
            Issue issue = (Issue) obj;
            if (user.hasRole("mars_admin") || issue.getManagerKey() == user.getUserKey()) {
                return true;
            } else if (issue.getProcessKey() > 0) {
                return issue.isAppointedTo(user.getUserID(), containsDone);
            }
        } else if (obj instanceof Action) {
            Action action = (Action) obj;
            if (user.hasRole("mars_admin")) {
                return true;
            } else if (action.getProcessKey() > 0) {
                return action.isAppointedTo(user.getUserID(), containsDone);
            }
        }
        return false;
    }

    /**
     * Returns an empty list for null input. An unrecognised object keeps key -1, which is still
     * added when the user can manage the project. Done steps are not counted.
     */
    @Override
    public List<Integer> getIsInChargeList(Project proj, User user, List objList) {
        List<Integer> objKeyList = new ArrayList<>();
        if (objList == null) {
            return objKeyList;
        }
        for (Object obj : objList) {
            int objKey = -1;
            if (obj instanceof ProjectBase) {
                objKey = ((ProjectBase) obj).getProjObjKey();
            } else if (obj instanceof TaskBase) {
                objKey = ((TaskBase) obj).getTaskObjKey();
            } else if (obj instanceof TopicBase) {
                objKey = ((TopicBase) obj).getTopicObjKey();
            } else if (obj instanceof Doc) {
                objKey = ((Doc) obj).getDocObjKey();
            } else if (obj instanceof ScheduleDraft) {
                objKey = ((ScheduleDraft) obj).getDraftKey();
            } else if (obj instanceof ToDo) {
                objKey = ((ToDo) obj).getToDoKey();
            } else if (obj instanceof Issue) {
                objKey = ((Issue) obj).getIssueObjKey();
            } else if (obj instanceof Action) {
                objKey = ((Action) obj).getActionObjKey();
            }
            if (isInChargeOfTheObject(proj, user, obj, false)) {
                objKeyList.add(objKey);
            }
        }
        return objKeyList;
    }

    @Transactional
    public void resetTaskFlow(Company company, int userKey, Project proj, Object obj, StateInstance st) {
        // A null object or state makes the reset a no-op, so callers may pass whatever the lookup
        // returned.
        if (obj == null || st == null) {
            return;
        }

        // Only a rejected or finished state resets the object's process; any other state leaves it
        // as it is.
        if (st.isRejectedState() || st.isFinishedState()) {
            // The first matching type wins, so an object matching several of these types gets only
            // one reset, and ProjectBase is tested last. An object of none of these types is left
            // untouched.
            if (obj instanceof TopicBase) {
                TopicBase topic = (TopicBase) obj;
                logger.info("reset topic process: {}", topic.getTopicObjKey());
                TopicDao.adoptProcess(topic.getProjObjKey(), topic.getTopicObjKey(), 0, 0, 0, 0);
            } else if (obj instanceof TaskBase) {
                TaskBase task = (TaskBase) obj;
                logger.info("reset task process: {}", task.getTaskObjKey());
                TaskDao.adoptProcess(task.getProjObjKey(), task.getTaskObjKey(), 0, 0, 0, 0);
            } else if (obj instanceof ScheduleDraft) {
                ScheduleDraft draft = (ScheduleDraft) obj;
                logger.info("reset scheduleDraft process: {}", draft.getDraftKey());
            } else if (obj instanceof Issue) {
                Issue issue = (Issue) obj;
                logger.info("reset issue process: {}", issue.getIssueObjKey());
                MarsDao.adoptIssueProcess(issue.getIssueObjKey(), 0, 0, 0, 0);
            } else if (obj instanceof Action) {
                Action action = (Action) obj;
                logger.info("reset action process: {}", action.getActionObjKey());
                MarsDao.adoptActionProcess(action.getActionObjKey(), 0, 0, 0, 0);
            } else if (obj instanceof Doc) {
                // a document keeps its process
            } else if (obj instanceof ProjectBase) {
                ProjectBase projectBase = (ProjectBase) obj;
                logger.info("reset project process: {}", projectBase.getProjObjKey());
                ProjectDao.adoptProcess(projectBase.getProjObjKey(), 0, 0, 0, 0, 0);
            }
        }
    }

    /**
     * Acts only on rejected or finished states. On finish, the baseline is saved from the
     * project's tasks before the draft is deleted.
     */
    private void saveScheduleDraft(Company company, Project proj, ScheduleDraft obj, StateInstance stateInstance) {
        boolean condition1 = stateInstance.isRejectedState();
        boolean condition2 = stateInstance.isFinishedState();
        if (!condition1 && !condition2) {
            return;
        }
        if (condition2) {
            ganttIF.saveToBaseLineAfterProcessFinished(company, proj, proj.getTasks(), true);
            TaskDao.deleteScheduleDraft(company.getCompanyKey(), proj.getProjObjKey(), obj.getDraftKey());
        }
        if (condition1) {
            //if rejected, reset all values
            TaskDao.updateScheduleDraft(company.getCompanyKey(), obj.getProjObjKey(),
                    obj.getDraftKey(), 0, 0, "N");
        }
    }

	

  
	// Its callers use the returned to-do.
	@Override
	@TransRetry
	@Transactional
	public ToDo createToDoAndDeleteToDo (
					FormSetting fs, Company company, User user, Project proj, int objKey, int objType, int udaSet,
					String toDoSummary, int oldStateInstanceKey, StateInstance newStateInstance, boolean hasNextStepInstance, 
					int[] authorizedUserKeys, boolean stateInsUseConditionalState) {
		try {
			int toDoKey = -1;
			int projObjKey = 0;
			boolean addAlarm = false;

			if(proj != null) {
				// A worksheet uses its own object key; with no project the key stays 0.
				if (proj instanceof WorkSheet) projObjKey = ((WorkSheet) proj).getWorkSheetObjKey();
				else projObjKey = proj.getProjObjKey();
			}
			int toDoType = AppUtil.convertUdaSetToToDoType (udaSet);

			int newStateInsKey = 0;
			if (newStateInstance != null) {
				newStateInsKey = newStateInstance.getStateInstanceKey();
			}

			// Old to-dos are kept only when both state keys are 0 and a next step exists; every
			// other combination deletes them first.
			if (newStateInsKey != 0 || newStateInsKey != oldStateInstanceKey || !hasNextStepInstance) {
				// delete todo of this obj
				List<ToDo> oldToDoList = this.loadToDoForObjKey(projObjKey, objKey);
				
				this.deleteToDo(projObjKey, toDoType, objKey, objType, company.getCompanyKey(), oldToDoList);
			}

			this.logger.info("ToDoType: {}", Integer.valueOf(toDoType));
			this.logger.info("objKey: {}", Integer.valueOf(objKey));
			this.logger.info("objType: {}", Integer.valueOf(objType));
			this.logger.info("hasNextStepInstance: {}", Boolean.valueOf(hasNextStepInstance));
			this.logger.info("newStateInstanceKey: {}", Integer.valueOf(newStateInsKey));
			this.logger.info("oldStateInstanceKey: {}", Integer.valueOf(oldStateInstanceKey));
			this.logger.info("oldStateInstanceKey: {}", Integer.valueOf(oldStateInstanceKey));
			this.logger.info("stateInsUseConditionalState: {}", Boolean.valueOf(stateInsUseConditionalState));
			
			// A new to-do is created only for a next step with a new state instance whose key
			// changed, or whose state is conditional.
			if (hasNextStepInstance == true && newStateInstance != null && (stateInsUseConditionalState == true || newStateInsKey != oldStateInstanceKey)) {
				toDoKey = this.createToDo(company, projObjKey, toDoType, objKey, objType, newStateInstance.getProcessInstanceKey(), newStateInstance.getStateInstanceKey(),
						toDoSummary, "", newStateInstance.getDue());

				// The alarm row is created only for a created to-do with a due value above 0; the
				// user alert is added later, after owners are set.
				if (toDoKey > 0 && newStateInstance.getDue() > 0) {
					this.notifierIF.createAlarmInDB(company.getCompanyKey(), 7, toDoKey);
					addAlarm = true;
				}
			}
			
			ToDo toDo = null;
			if (toDoKey > 0) {
				// Owners are reset on the freshly created to-do, and it is then reloaded so the
				// returned copy and the notifications carry the new owner data.
				toDo = this.getToDo(projObjKey, toDoKey);
				//add todo's owner
				this.resetToDoOwnerAndToDoOwnerMapping(company, toDo, authorizedUserKeys, null, null);
				// reload
				toDo = this.getToDo(projObjKey, toDoKey);
				
				//create alert for person to do Todo
				if (addAlarm == true)
					this.notifierIF.addAlarm(company, 7, toDoKey, 0);
				
				// A failed email is logged and swallowed, so the to-do, the push notification and
				// the cache clearing still go ahead.
				try {
					//send mail notification for todo of new created object
					if(proj instanceof WorkSheet) {
						this.notifierIF.emailWorkSheetIssueToDo(company, (WorkSheet)proj, objKey, toDo, true);
					}
					else {
						this.notifierIF.emailToDo(company, (proj != null ? proj.getProjBase() : null), objKey, toDo, true);
					}
				} catch (Exception e) {
					this.logger.warn("send notify of proj Todo failed! ", e);
				}
				
				//send push notification
				this.pushNotificationIF.sendToDoPushNotification(company, user, toDo, proj);
				
				//clear userz obj by user
				this.mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), user.getUserKey());
				// This loop requires a non-null array.
				for(int key : authorizedUserKeys) {
					this.mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), key);
				}
			}
			
			this.emailStateProcedure(
							fs, company, user, proj, objKey, udaSet, oldStateInstanceKey,
							newStateInstance, toDo, stateInsUseConditionalState);

			return toDo;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	
	@TransRetry
	@Transactional
	public void resetToDoOwnerAndToDoOwnerMapping(
			Company company, ToDo toDo, int[] authorizedUserKeys, Integer executedUserKey, List originTodoOwnerKeys) {
		// A null to-do or type 4 to-do is left untouched.
		if (toDo == null || toDo.getToDoType() == 4)
			return;
		
		int objType = toDo.getObjType();
		// A null key array counts as zero owners, so mappings are cleared and none created.
		int newOwnerSize = (authorizedUserKeys == null ? 0 : authorizedUserKeys.length);
		
		//for replace old to do owner, use string
		List<UserBrief> newOwnUserBriefList = this.userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
		Map<Integer, UserBrief> newOwnObjKeyMap = this.userIF.getUserBriefMapByUserKey(newOwnUserBriefList);
		
		String todoOwner = toDo.getNextInCharge();
		// With no executing user, mappings and the owner string are fully replaced; otherwise only
		// the listed original owners are removed, and originTodoOwnerKeys must be non-null.
		if(executedUserKey == null) {
			//ToDo owner mapping
			this.StateDao.deleteTodoOwnerMapping(company.getCompanyKey(), toDo.getToDoKey());
			if(newOwnerSize > 0) {
				for (int key : authorizedUserKeys) {
					this.StateDao.createTodoOwnerMapping(company.getCompanyKey(), toDo.getToDoKey(), key, "N");
				}
			}
			
			//update designated electors in StateInstance
			this.StateDao.updateStateInstanceElectors(company.getCompanyKey(), toDo.getStateInstanceKey(), newOwnerSize);
		}
		else {
			//ToDo owner mapping
			for(Integer ori: (List<Integer>)originTodoOwnerKeys) {
				int originTodoOwnerKey = (int)ori;
				int replacedUserKey = this.ToDoDao.getTodoOwnerKeyByOriginOwnerKey(company.getCompanyKey(), originTodoOwnerKey, toDo.getToDoKey());
				
				//mark the owner with * unless they still have more to-dos on this object
				boolean todoMoreThan1 = this.ToDoDao.checkUserToDoOverLimit(company.getCompanyKey(), replacedUserKey, toDo.getObjKey(), 1);
				// Only an owner with no more than one to-do on this object is starred; the mapping
				// is removed either way.
				if(!todoMoreThan1) {
					//the owner is matched by name and ID, only the first match is marked
					UserBrief ubOld = newOwnObjKeyMap.get(replacedUserKey);
					// Pattern.quote makes the parentheses literal, and "$0*" appends a star to the
					// first match, so "a(1),b(2)" becomes "a(1),b(2)*" when b is replaced; ubOld
					// must be found in the company's user map.
					todoOwner = todoOwner.replaceFirst(Pattern.quote(ubOld.getUserName() + "(" + ubOld.getUserID() + ")"), "$0*");
				}
				this.StateDao.deleteTodoOwnerMappingByOwnerKey(company.getCompanyKey(), toDo.getToDoKey(), originTodoOwnerKey);
			}
		}
		
		//ToDo owner
		if(executedUserKey == null) {
			// The owner row is cleared by object key and type, so it covers the whole object, not
			// just this to-do.
			this.StateDao.deleteTodoOwner(company.getCompanyKey(), toDo.getObjKey(), objType);
			if(newOwnerSize > 0) {
				StringBuilder sb = new StringBuilder();
				for (int key : authorizedUserKeys) {
					UserBrief ub = newOwnObjKeyMap.get(key);
					if(ub != null) sb.append(String.format(",%s(%s)", ub.getUserName(), ub.getUserID()));
				}
				// Each entry starts with a comma, and substring(1) drops the first one, so users
				// a(1) and b(2) give "a(1),b(2)"; at least one key must resolve, since
				// substring(1) on an empty builder throws.
				this.StateDao.createTodoOwner(company.getCompanyKey(), toDo.getObjKey(), objType, sb.substring(1));
			}
		}
		else {
			this.ToDoDao.updateToDoOwner(company.getCompanyKey(), toDo.getObjType(), toDo.getObjKey(), todoOwner);
		}
	}

    /**
     * The order of checks matters. Readonly form, then creator (when allowed), then in-charge,
     * then appointed including done steps, then earlier logs. ScheduleDraft, Issue and Action have
     * no creator shortcut.
     */
    @Override
    public boolean validateToDoExecutable(FormSetting fs, Company company, User user, Project proj,
                                          Object obj, boolean isAllowCreator, boolean isIgnoreProjCheck,
                                          ValidationException errors) throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        UserProjRole role = projectIF.computeUserProjRole(proj, user);
        if (fs != null && fs.containsKey("readonly")) {
            return false;
        } else if (obj instanceof ProjectBase) {
            ProjectBase objTemp = (ProjectBase) obj;
            if (isAllowCreator && user.getUserKey() == objTemp.getCreatedBy()) {
                return true;
            }
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            // In-charge was tested above without done steps, and here done steps are included. A
            // user appointed only to an already finished step therefore gets false.
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            // A user with log entries in this process instance acted in another step, which is
            // reported as an access violation. Messages and label marks are added only when both
            // fs and errors are given.
            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof TopicBase) {
            TopicBase objTemp = (TopicBase) obj;
            if (isAllowCreator && user.getUserKey() == objTemp.getCreatedBy()) {
                return true;
            }
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof TaskBase) {
            TaskBase objTemp = (TaskBase) obj;
            if (isAllowCreator && user.getUserKey() == objTemp.getCreatedBy()) {
                return true;
            } else if (objTemp.getStateInstanceKey() == 0 && role.canWork()) {
                return true;
            }

            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }

            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }

            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof Doc) {
            Doc objTemp = (Doc) obj;
            if (isAllowCreator && user.getUserKey() == objTemp.getCreatedBy()) {
                return true;
            }
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof ScheduleDraft) {
            ScheduleDraft objTemp = (ScheduleDraft) obj;
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            List<?> logs = loadTaskflowLogsByUser(company.getCompanyKey(), objTemp.getProcessInstanceKey(), user.getUserKey());
            if (logs.size() > 0) {
                if (fs != null && errors != null) {
                    errors.addMessage(rb.getString("msg.validation.access_violation_other_step"));
                    fs.markLabel("state_name");
                    fs.markLabel("is_multi_decision_flag");
                    fs.markLabel("due");
                    fs.markLabel("process_name");
                    fs.markLabel("next_in_charge");
                }
                return false;
            }
        } else if (obj instanceof Issue) {
            Issue objTemp = (Issue) obj;
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
            if (objTemp.isAppointedTo(user.getUserID(), true)) {
                return false;
            }
            // The issue's owner may not execute unless in charge of it.
            if (objTemp.getOwnerKey() == user.getUserKey()) {
                return false;
            }
        } else if (obj instanceof Action) {
            Action objTemp = (Action) obj;
            if (isInChargeOfTheObject(proj, user, objTemp, false)) {
                return true;
            }
        }

        // Counter-signing only grants browse rights, so the permission check below does not throw.
        // The method still returns false.
        if (fs != null && fs.containsKey("isCounterSign") &&
                fs.getValue("isCounterSign", "").equals("true")
                && isCounterSignToUser(fs.getInt("objKey", 0), user.getUserKey())) {
            role.setCanBrowse(true);
        }

        // This point is reached when no rule above decided. Without browse rights it throws unless
        // the project check is ignored; otherwise it returns false.
        if (!isIgnoreProjCheck && !role.canBrowse()) {
            throw new AccessViolationServerException("Access Todo, permission deny. Invalid User: " + user.getUserID()
                    + ", Project: " + (proj == null ? " " : proj.getProjObjKey()));
        }
        return false;
    }

    /**
     * Produces no return value. Every result is added to the maps and lists the caller passes in,
     * so they must be non-null and mutable. itemMap maps each receiving user key to the items
     * handed over from beChangedUserKey.
     */
    @Override
    public void getBatchChangeTodoOwnerDataList(Map<Integer, List<HandoverItem>> itemMap, Company company, int beChangedUserKey, User operator, Map<Integer, String> existingLogs, Map<Integer, String> marsLogs, List<Integer> modLogLogKeys, List<String> todoList, List<String> todoOwList) throws ServerException, SQLException {

        CtuResourceBundle rb = operator.getResourceBundle();

        User fromUser = userIF.getUserByUserKey(company, beChangedUserKey);

        int companyKey = company.getCompanyKey();

        for (int userKey : itemMap.keySet()) {
            User toUser = userIF.getUserByUserKey(company, userKey);
            List<HandoverItem> handoverItemList = itemMap.get(userKey);
            for (HandoverItem hdItem : handoverItemList) {
                int todoKey = hdItem.getObjKey();
                ToDo todo = getToDo(todoKey);
                String nextInCharge = todo.getNextInCharge();
                int objType = todo.getObjType();
                todoOwList.add(todoKey + "," + beChangedUserKey + "," + userKey + ","
                    + hdItem.getOriginOwner().getUserKey());

                // Update the owner of Todo
                var todoOwners = getTodoOwnersByObjKey(companyKey, todo.getObjKey(), objType);
                String fromUserInString = fromUser.getUserName() + "\\(" + fromUser.getUserID() + "\\)";
                String targetUserInString = "";
                if (todoOwners.stream().noneMatch(user -> user.getUserKey() == userKey)) {
                    targetUserInString = String.format("%s(%s)", toUser.getUserName(), toUser.getUserID());
                }
                String fromUserInLog = fromUser.getUserName() + "(" + fromUser.getUserID() + ")";
                // Quoted because the parentheses in "name(id)" are regex metacharacters. Without
                // quoting, replaceAll would treat them as a group and never match the literal
                // text.
                String fromUserInRegex = Pattern.quote(fromUserInLog);
                // When this check is true the new owner is appended and the old entry stays. With
                // an empty target this appends a lone comma, which the trim below removes.
                if (ToDoDao.checkUserToDoOverLimit(companyKey, beChangedUserKey, todo.getObjKey(), 1)) {
                    nextInCharge += String.format(",%s", targetUserInString);
                } else {
                    nextInCharge = nextInCharge.replaceAll(fromUserInRegex, targetUserInString);
                }
                String toUserInLog = toUser.getUserName() + "(" + toUser.getUserID() + ")";
                // drop the new owner's "done" entry (marked with a trailing '*')
                String toUserInRegex = Pattern.quote(toUserInLog) + "\\*";
                nextInCharge = nextInCharge.replaceAll(toUserInRegex, "");
                // Clears the gap left by a removed entry, e.g. "A(a),B(b)*,C(c)" minus B(b)*
                // becomes "A(a),,C(c)" and then "A(a),C(c)". Each trim in this chain is applied
                // in turn.
                if (nextInCharge.contains(",,")) {
                    nextInCharge = nextInCharge.replaceAll(",,", ",");
                }
                if (nextInCharge.startsWith(",")) {
                    nextInCharge = nextInCharge.substring(1);
                }
                if (nextInCharge.endsWith(",")) {
                    nextInCharge = nextInCharge.substring(0, nextInCharge.length() - 1);
                }
                // Record format is "objType,objKey,nextInCharge". nextInCharge itself contains
                // commas, so only the first two fields sit at fixed positions.
                todoList.add(objType + "," + todo.getObjKey() + "," + nextInCharge);

                // log of user
                StringBuilder sb = new StringBuilder();
                LogUtil.makeChangeLog(sb, rb.getString("wm.label.flow_todo_owner"), fromUser.getDisplayName(), toUser.getDisplayName(), rb, true);
                if (todo.getToDoType() == 18 || todo.getToDoType() == 23) {
                    int marsLogKey = marsIF.genMarsLog();
                    modLogLogKeys.add(marsLogKey);
                    marsLogs.put(todo.getObjKey(), sb.toString());
                } else {
                    existingLogs.put(todo.getObjKey(), sb.toString());
                }
            }
        }
    }

	@Override
	@TransRetry
	@Transactional
	public void batchChangeTodoOwner(Company company, List updateToDoOwnerList, List updateToDoOwnerMappingList) {
		int companyKey = company.getCompanyKey();
		
		for (String data: (List<String>)updateToDoOwnerList) {
			List l = CtuUtil.makeTokens (data, ",");
			int objType = Integer.parseInt((String)l.get(0));
			int objKey = Integer.parseInt((String)l.get(1));
			StringBuilder todoOwner = new StringBuilder();
			// Owner names contain commas, so every field after objType and objKey is joined back:
			// "3,120,a(1),b(2)" gives owner "a(1),b(2)".
			for (int i=2; i<l.size(); i++) {
				todoOwner.append((String)l.get(i));
				if(i < l.size()-1) todoOwner.append(",");
			}
			this.ToDoDao.updateToDoOwner(companyKey, objType, objKey, todoOwner.toString());
		}
		
		for (String data: (List<String>)updateToDoOwnerMappingList) {
			List l = CtuUtil.makeTokens (data, ",");
			int todoKey = Integer.parseInt((String)l.get(0));
			int fromUserKey = Integer.parseInt((String)l.get(1));
			int userKey = Integer.parseInt((String)l.get(2));
			int originTodoOwnerKey = Integer.parseInt((String)l.get(3));
			this.ToDoDao.updateToDoOwnerMapping(companyKey, todoKey, fromUserKey, userKey, originTodoOwnerKey);
		}
	}

	@Override
	public List<ProcessBase> getProjProcessBaseList(int companyKey, int projObjKey, int udaSet, Boolean isDefault) throws ServerException {
		List<Integer> projProcessesKey = new LinkedList();
		List<ProjProcess> projProcesses = getProjProcesses(companyKey, projObjKey);
		Iterator iterator = projProcesses.iterator();

		while(true) {
			while(true) {
				ProjProcess pp;
				do {
					if (!iterator.hasNext()) {
						return this.loadProcessListByProcessKeys(companyKey, projProcessesKey);
					}

					// Entries of another udaSet are skipped. Entries with process key -999 (no
					// process) are not collected. When isDefault is null, their default flag is ignored.
					pp = (ProjProcess)iterator.next();
				} while(pp.getUdaSet() != udaSet);

				if (isDefault == null) {
					if (pp.getProcessKey() != -999) {
						projProcessesKey.add(pp.getProcessKey());
					}
				} else if (pp.getProcessKey() != -999 && pp.isDefaultProcess() == isDefault) {
					projProcessesKey.add(pp.getProcessKey());
				}
			}
		}
	}

	@Override
	public Boolean noneProcessIsDefault(int companyKey, int projObjKey, int udaSet) throws ServerException {
		// Returns null when no -999 entry exists for the udaSet. With several such entries, the
		// last one in list order decides.
		List<ProjProcess> projProcesses = getProjProcesses(companyKey, projObjKey);
		Boolean hasNoneProcess = null;

		for (ProjProcess pp : projProcesses) {
			if (pp.getUdaSet() == udaSet && pp.getProcessKey() == -999) {
				hasNoneProcess = pp.isDefaultProcess();
			}
		}

		return hasNoneProcess;
	}

	/**
	 * Removes the process instance and every state, transition and transition condition row keyed
	 * by it.
	 */
	@Override
	public void deleteProcessInstance(int companyKey, int processInstanceKey) {
		this.StateDao.deleteProcessInstance(companyKey, processInstanceKey);
		this.StateDao.deleteStateInstances(companyKey, processInstanceKey);
		this.StateDao.deleteStateTransitionInstances(companyKey, processInstanceKey);
		this.StateDao.deleteStateTransitionConditionInstances(companyKey, processInstanceKey);
	}

	@Override
	public TaskflowBase loadLatestExecutedProcessState(Company company, int objKey, int objProcessInstanceKey) throws ServerException {
		List<TaskflowBase> taskflowBaseList = new ArrayList();

		try {
			taskflowBaseList = this.StateDao.loadTaskflowBase(company.getCompanyKey(), objKey);
		} catch (EmptyResultDataAccessException e) {
			// An empty DAO result means no executed process, not an error.
			return null;
		}

		// Returns the first entry in the order the DAO yields that belongs to another process
		// instance and has either state finished or rejected.
		for (TaskflowBase taskflowbase : taskflowBaseList) {
			if (taskflowbase.getProcessInstanceKey() != objProcessInstanceKey && (taskflowbase.isStateInstanceIsFinished() || taskflowbase.isStateInstanceIsRejected() || taskflowbase.isStateInstance2IsFinished() || taskflowbase.isStateInstance2IsRejected())) {
				this.logger.info("latest executed process found: {} {} {} {}",
						new Object[]{taskflowbase.getProcessInstanceKey(), taskflowbase.getProcessName(), taskflowbase.getStateName(), taskflowbase.formatExecutedAt()});
				return taskflowbase;
			}
		}

		return null;
	}

	@Override
	public TaskflowBase loadLatestExecutedProcessStateForDocFile(Company company, Doc doc) throws ServerException {
		int docObjKey = doc.getDocObjKey();
		List<Doc> docs = this.docIF.getDocsByParentKey(company, docObjKey);
		if (docs.isEmpty()) {
			return null;
		} else {
			Iterator docIterator = docs.iterator();

			// Searches the child docs of the given doc. The first child with a qualifying entry
			// wins. The excluded process instance is the parent doc's.
			while (docIterator.hasNext()) {
				Doc d = (Doc) docIterator.next();
				List taskflowBaseList = new ArrayList();
				taskflowBaseList = this.StateDao.loadTaskflowBase(company.getCompanyKey(), d.getDocObjKey());
				if (!taskflowBaseList.isEmpty()) {
					Iterator taskflowIterator = ((List) taskflowBaseList).iterator();

					while (taskflowIterator.hasNext()) {
						TaskflowBase taskflowBase = (TaskflowBase) taskflowIterator.next();
						if (taskflowBase.getProcessInstanceKey() != doc.getProcessInstanceKey() && (taskflowBase.isStateInstanceIsFinished() || taskflowBase.isStateInstanceIsRejected() || taskflowBase.isStateInstance2IsFinished() || taskflowBase.isStateInstance2IsRejected())) {
							return taskflowBase;
						}
					}
				}
			}

			return null;
		}
	}

	/** Masks the permission bits of the state instance depending on whether it is finished or rejected. */
	@Override
	public void updateStateInstancePermissionForDoc(int companyKey, StateInstance stateInstance) {
		int permission = stateInstance.getPermission();
		int stateinstanceKey = stateInstance.getStateInstanceKey();
		boolean isFinishedOrRejected = stateInstance.isFinishedState() || stateInstance.isRejectedState();
		if (!isFinishedOrRejected) {
			// Keeps only the permission bits present in the mask. Bits outside it are cleared.
			permission &= 62003;
		} else {
			permission &= 30583;
			// Applied after masking, so bit 256 is set for finished or rejected states whatever
			// the stored permission held.
			permission |= 256;
		}

		this.StateDao.updateStateInstancePermission(companyKey, stateinstanceKey, permission);
	}

	@Override
	public TaskflowBase loadLatestExecutedProcessStateForBaseLine(Company company, Project project) throws ServerException {
		ScheduleDraft prevScheduleDraft = this.taskIF.loadLatestScheduleDrafts(company.getCompanyKey(), project.getProjObjKey());
		StateInstance stateInstance = null;
		String createdAt = "";
		String previousProcessName = "";
		String previousStateName = "";
		TaskflowBase previousProcessState = null;
		// Without a prior schedule draft there is nothing to report, so null is returned.
		if (prevScheduleDraft != null) {
			previousProcessState = new TaskflowBase();
			stateInstance = this.loadStateInstance(company.getCompanyKey(), prevScheduleDraft.getStateInstanceKey());
			ProcessInstance pi = this.loadProcessInstance(company.getCompanyKey(), prevScheduleDraft.getProcessInstanceKey());
			previousProcessState.setProcessName(pi.getProcessName());
			previousProcessState.setStateName(stateInstance.getDisplay());
			previousProcessState.setExecutedAt(prevScheduleDraft.getCreatedAt());
		}

		return previousProcessState;
	}

	@Override
	public Optional<CanRevokeProcess> canObjectRevokeProcess(int objKey) {
		return this.StateDao.loadCanRevokeProcess(objKey);
	}

	@Override
	public Optional<CanRevokeProcess> canObjectRevokeProcess(int objKey, int processInstanceKey, int stateInstanceKey) {
		// Object-level revocation takes precedence. The issue substitution lookup runs only when
		// that is absent.
		Optional<CanRevokeProcess> c = this.StateDao.loadCanRevokeProcess(objKey);
		if (c.isPresent()) {
			return c;
		} else {
			Optional<CanRevokeProcess> c2 = this.StateDao.loadCanRevokeIssueSubstitutionProcess(processInstanceKey, stateInstanceKey);
			return c2;
		}
	}

	@Override
	public void revokeIssue(Company company, User user, int companyKey, int objKey, String signatureFileContent, Map<String, Object> originalDataMap) throws ValidationException {
		int processInstanceKey = 0;
		int currentStateInstanceKey = 0;
		String stateName = "";
		Issue issue = this.marsIF.getIssue(objKey);
		if (issue != null) {
			// Called through the injected TaskFlowIF bean rather than this, so any proxy advice on
			// that method applies.
			ProcessCounterSign counterSign = this.taskFlowIF.getProcessCounterSign(company.getCompanyKey(), "I", objKey, issue.getProcessKey(), issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey(), "");
			if (counterSign != null && counterSign.getTodoKey() > 0) {
				this.deleteAllToUserFromCounterSignToDo(companyKey, issue.getRootObjKey(), counterSign.getTodoKey(), counterSign.getCounterSignObjKey());
				this.deleteProcessCounterSign(companyKey, "I", issue.getIssueObjKey(), issue.getProcessKey(), issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey());
				this.deleteProcessCounterSignUser(counterSign.getCounterSignObjKey());
			}

			this.marsIF.restoreHoliday(company, user, issue);
			if (originalDataMap == null) {
				processInstanceKey = issue.getProcessInstanceKey();
				currentStateInstanceKey = issue.getWorkflowStateInstanceKey();
				stateName = issue.getWorkflowStateName();
			} else {
				// When a map is given, its values override the issue's own. They must be Integer
				// and String, and a missing Integer fails on unboxing.
				processInstanceKey = (Integer)originalDataMap.get("processInstanceKey");
				currentStateInstanceKey = (Integer)originalDataMap.get("currentStateInstanceKey");
				stateName = (String)originalDataMap.get("stateName");
			}

			this.processSignatureRecord(objKey, processInstanceKey, currentStateInstanceKey, -1, stateName, company, user, "", signatureFileContent, 2, "");
		}

		// Runs even when no issue is found, so the issue's process link is always reset to zeros.
		this.marsDaoIF.adoptIssueProcess(objKey, 0, 0, 0, 0);
	}

	
	@Override
  @TransRetry
	@Transactional
	public void revokeProcess(Company company, User user, int processInstanceKey, int objKey, int udaSet, int originatorKey, String signatureFileContent) {
		try {
			int companyKey = company.getCompanyKey();
			Map<String, Object> originalDataMap = new HashMap<>();
			switch(udaSet) {
			case -1:
				this.ProjectDao.adoptProcess(objKey, 0, 0, 0, 0, 0);
				break;
			case 0:
			case 2:
			case 3:
			case 4:
			case 6:
			case 7:
				//Task
				TaskBase task = this.taskIF.getTaskBase(companyKey, originatorKey);
				this.TaskDao.adoptProcess(task.getProjObjKey(), task.getTaskObjKey(), -999, 0, 0, 0);
				this.revokeIssue(company, user, companyKey, objKey, signatureFileContent, null);
				this.projectIF.removeCachedProject(companyKey, task.getProjObjKey());
				break;
			//Doc
			case 5:
				this.logger.info("companyKey: {}, objKey: {}", companyKey, originatorKey);
				Doc doc = this.DocDao.loadDoc(originatorKey, companyKey);
				// Data from the linked issue, if any, is captured before the doc's process is
				// reset and is handed to revokeIssue.
				this.marsIF.findIssueWithProcessInstance(doc.getCompanyKey(), doc.getProcessInstanceKey())
					.ifPresent(isu -> this.clearIssueProcess(originalDataMap, isu));
				this.DocDao.adoptProcess(doc.getProjObjKey(), doc.getDocObjKey(), 0, 0, 0, 0);
				this.revokeIssue(company, user, companyKey, objKey, signatureFileContent, originalDataMap);
				this.projectIF.removeCachedProject(companyKey, doc.getProjObjKey());
				break;
			//Schedule Draft
			case 100:
			case 101:
			case 102:
				ScheduleDraft scheduleDraft = this.TaskDao.loadScheduleDraft(companyKey, objKey);
				this.TaskDao.updateScheduleDraft(companyKey, scheduleDraft.getProjObjKey(), scheduleDraft.getDraftKey(), 0, 0, "N");
				break;
			case 103:
				this.revokeIssue(company, user, companyKey, objKey, signatureFileContent, null);
				break;
			//MARS action
			case 104:
				this.marsDaoIF.adoptActionProcess(objKey, 0, 0, 0, 0);
				break;
			// Unknown udaSet values skip the object reset but still run the shared to-do and
			// process cleanup below.
			default:
				break;
			}
			//delete alarm for todo
			this.AlarmDao.deleteAlarmForTodoByObjKey(objKey);
			//delete todo_owner_mapping & todo_owner (before delete todo)
			this.ToDoDao.deleteToDoOwnerMappingByObjKey(objKey);
			this.ToDoDao.deleteToDoOwnerByObjKey(objKey);
			//delete todo
			this.ToDoDao.deleteToDoByObjKey(objKey);
			//create mod obj log
			CtuResourceBundle rb = user.getResourceBundle();
			// The process instance is loaded before it is deleted, because the log message needs
			// its name.
			ProcessInstanceBase processInstanceBase = this.StateDao.loadProcessInstance(companyKey, processInstanceKey);
			// log message
			String log = String.format("%s: %s", rb.getString("wm.label.revoke_process"), processInstanceBase.getProcessName());
			// udaSet 103 writes to the MARS log, all others to the general modification log.
			if(udaSet == 103) {
				this.MarsDao.createMarsModLog(company.getCompanyKey(), this.marsIF.genMarsLog(), objKey, user.getUserKey(), log);
			}
			else {
				this.ModLogDao.createModLog(companyKey, objKey, user.getUserKey(), log);
			}
			//delete process instance
			this.deleteProcessInstance(companyKey, processInstanceKey);
			//delete can revoke process judge
			this.StateDao.deleteCanRevokeProcessByObjKey(objKey);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	public boolean parseFormToStateEmailRuleSetting(FormSetting<FormBean> fs, ValidationException ve, StateEmailRuleSetting setting) {
		TaskFlowIFImpl.StateEmailRuleSettingFormParser.parse(fs, setting);
		return TaskFlowIFImpl.StateEmailRuleSettingFormParser.validate(fs, ve);
	}

	@Override
	public Optional<StateEmailRuleSetting> getStateEmailRuleSetting(int ruleObjKey) {
		return this.StateDao.loadStateEmailRuleSettingByRuleObjKey(ruleObjKey);
	}

	@Override
	public List<StateEmailRuleSetting> getStateEmailRuleSettingByStateKey(int stateKey) {
		return this.StateDao.loadStateEmailRuleSettingsByStateKey(stateKey);
	}

	@Override
	public List<StateInstanceEmailRule> getStateInstanceEmailRuleByStateInstanceKey(int stateInstanceKey) {
		return this.StateDao.loadStateInstanceEmailRuleByStateInstanceKey(stateInstanceKey);
	}

	@Override
	@Transactional
	public StateEmailRuleSetting createStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting) {
		int ruleObjKey = this.genKey.genKey("state_email_rule_obj_key");
		stateEmailRuleSetting.setRuleObjKey(ruleObjKey);
		this.StateDao.createStateEmailRuleSetting(stateEmailRuleSetting);
		return stateEmailRuleSetting;
	}

	/**
	 * The setting is passed to the DAO and returned as the same object.
	 */
	@Override
	@Transactional
	public StateEmailRuleSetting updateStateEmailRuleSetting(StateEmailRuleSetting stateEmailRuleSetting) {
		this.StateDao.updateStateEmailRuleSetting(stateEmailRuleSetting);
		return stateEmailRuleSetting;
	}

	@Override
	@Transactional
	public void deleteStateEmailRuleSetting(int ruleObjKey) {
		this.StateDao.deleteStateEmailRuleSettingByRuleObjKey(ruleObjKey);
	}

	@Override
	@Transactional
	public void deleteStateEmailRuleSettingByStateKey(int stateKey) {
		this.StateDao.deleteStateEmailRuleSettingByStateKey(stateKey);
	}

	/**
	 * 為新啟動的StateInstance建立要發送的Email
	 */
	@Override
	@Transactional
	public List<StateInstanceEmailRule> createStateInstanceEmailRules(Company company,
			User user, StateInstance stateInstance, int objKey, int udaSet, int projObjKey, Date currentTime)
	    throws ServerException {
		try {
			List<StateInstanceEmailRule> rules = new ArrayList<StateInstanceEmailRule>();
			// A state instance with no positive due gets no rules and no alarms. The list is
			// returned empty and nothing is read or written.
			if (stateInstance.getDue() <= 0) {
				this.logger.info("state instance does not have due, no alarm created");
				return rules;
			}
			List<StateEmailRuleSetting> settings = this.StateDao.loadStateEmailRuleSettingsByStateKey(
					stateInstance.getStateKey());
			for (StateEmailRuleSetting setting : settings) {
				StateInstanceEmailRule rule = new StateInstanceEmailRule();
				// Instance rules draw their keys from the same "state_email_rule_obj_key" sequence
				// as rule settings.
				int ruleObjKey = this.genKey.genKey("state_email_rule_obj_key");
				rule.setRuleObjKey(ruleObjKey);
				rule.setStateInstanceKey(stateInstance.getStateInstanceKey());
				rule.setObjKey(objKey);
				rule.setUdaSet(udaSet);
				rule.setProjObjKey(projObjKey);
				rule.setExecutedBy(user.getUserKey());
				Calendar c = Calendar.getInstance();
				c.setTime(currentTime);
				// Field 11 is Calendar.HOUR_OF_DAY, so the whole sum is in hours from currentTime.
				// For example, due 48, beforeOrAfter -1 and emailTimeDiff 4 give 48 + (-1 * 4) =
				// 44 hours later; beforeOrAfter 1 gives 52.
				c.add(11,
						stateInstance.getDue() + (setting.getBeforeOrAfter() * setting.getEmailTimeDiff()));
				this.logger.info("state instance notification alarm will be sent at: {}", c.getTime());
				rule.setTimeToSend(new Timestamp(c.getTimeInMillis()));
				rule.setRepeatEveryNDay(setting.getRepeatEveryNDay());
				// A null or blank subject falls back to a localized default taken from the acting
				// user's resource bundle.
				if (setting.getSubject() == null || setting.getSubject().trim().isEmpty()) {
					CtuResourceBundle rb = user.getResourceBundle();
					rule.setSubject(rb.getString("wm.label.process_state_instance_notification_default_subject"));
				} else {
					rule.setSubject(setting.getSubject());
				}
				this.logger.info("subject: {}", rule.getSubject());
				List<String> userIds = new ArrayList<String>();
				if (setting.sendToProcessStarter()) {
					this.logger.info("send to process starter");
					List<TaskflowLog> logs = this.StateDao.loadTaskflowLogs(
							company.getCompanyKey(),
							stateInstance.getProcessInstanceKey());
					if (logs.size() > 0) {
						// The executor of the last entry, in the order the DAO returns them, is
						// taken as the process starter. If there are no log entries, no starter is
						// added.
						String processStarterId = ((TaskflowLog) logs.get(logs.size() - 1)).getExecutedByID();
						userIds.add(processStarterId);
					}
				}
				if (setting.sendToProcessExecutor()) {
					this.logger.info("send to todo owner");
					int objType = AppUtil.convertUdaSetToObjType(udaSet);
					List<String> todoOwnerIds = this.ToDoDao.loadToDoOwnerIds(company.getCompanyKey(), objKey,
							objType);
					userIds.addAll(todoOwnerIds);
				}
				if (setting.sendToSupervisorOfProcessExecutor()) {
					this.logger.info("send to todo owner's superviser");
					List<Integer> todoOwnerKeys = this.ToDoDao.loadToDoOwnerKeys(company.getCompanyKey(), objKey);
					for (int todoOwnerKey : todoOwnerKeys) {
						User owner = this.userIF.getUserByUserKey(company, todoOwnerKey);
						for (int supervisorKey : owner.getImmediateSupervisorKeys()) {
							UserBrief userBrief = this.userIF.getUserBrief(company.getCompanyKey(),
									supervisorKey);
							userIds.add(userBrief.getUserID());
						}
					}
				}
				rule.setEmailToUserId(String.join(",", userIds));
				this.logger.info("found users to mail to: {}", rule.getEmailToUserId());
				rule.setExtraEmailTo(setting.getExtraEmailTo());
				this.logger.info("extra mail to: {}", rule.getExtraEmailTo());
				rule.setPushNotificationFlag(setting.getPushNotificationFlag());
				rule.setPushNotificationKeys(setting.getPushNotificationKeys());
				rule.setPushNotificationNames(setting.getPushNotificationNames());
				rule.setEmailFlag(setting.getEmailFlag());
				this.logger.info("push notification to -> {} {}", setting.getPushNotificationKeys(),
						setting.getPushNotificationNames());
				this.logger.info("create instance mail rule");
				this.StateDao.createStateInstanceEmailRule(rule);
				this.logger.info("create alarm in db");
				// The alarm is stored and then scheduled under the rule's key. The same type value
				// 10 is used when alarms are rescheduled and deleted, so the values must stay
				// equal.
				this.notifierIF.createAlarmInDB(company.getCompanyKey(), AppConstants.ALARM_TYPE_PROCESS_STATE_DUE, rule.getRuleObjKey());
				this.logger.info("adding alarm schedule...");
				this.notifierIF.addAlarm(company, AppConstants.ALARM_TYPE_PROCESS_STATE_DUE, rule.getRuleObjKey(), 0);
				rules.add(rule);
			}
			return rules;
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	@Override
	public Alarm computeStateInstanceAlarm(Company company, int ruleObjKey) {
		Optional<StateInstanceEmailRule> result = this.getStateInstanceEmailRule(company.getCompanyKey(), ruleObjKey);
		if (!result.isPresent()) {
			return null;
		} else {
			StateInstanceEmailRule rule = (StateInstanceEmailRule)result.get();
			Calendar c = Calendar.getInstance();
			c.setTime(rule.getTimeToSend());
			int yyyymmdd = c.get(1) * '\u2710' + (c.get(2) + 1) * 100 + c.get(5);
			int hhmm = c.get(11) * 100 + c.get(12);
			this.logger.info("alarm will be scheduled: {}", c.getTime());
			Alarm alarm = new Alarm(company.getCompanyKey(), 10, ruleObjKey, ruleObjKey, 0, company.getCompanyId(), company.getDomainId(), yyyymmdd, hhmm, 0);
			return alarm;
		}
	}

	@Override
	public Optional<StateInstanceEmailRule> getStateInstanceEmailRule(int companyKey, int objKey) {
		Optional<StateInstanceEmailRule> result = this.StateDao.loadStateInstanceEmailRuleByRuleObjKey(objKey);
		if (result.isPresent()) {
			StateInstance stateInstance = null;

			// Any exception while loading the state instance is treated the same as a missing one.
			try {
				stateInstance = this.StateDao.loadStateInstance(companyKey, ((StateInstanceEmailRule)result.get()).getStateInstanceKey());
			} catch (Exception e) {
			}

			// A rule whose state instance is gone is deleted here as a side effect of the lookup,
			// and callers get an empty result.
			if (stateInstance == null) {
				this.StateDao.deleteStateInstanceEmailRuleByRuleObjKey(((StateInstanceEmailRule)result.get()).getRuleObjKey());
				return Optional.empty();
			}
		}

		return result;
	}

	@Override
	@Transactional
	public void computeNextStateInstanceEmailRule(Company company,
			StateInstanceEmailRule rule) {
		try {
			this.logger.info("remove original rule...");
			// The stored rule is deleted first and then re-created under the same ruleObjKey. A
			// rule with repeatEveryNDay of zero or less is deleted and not replaced.
			this.StateDao.deleteStateInstanceEmailRuleByRuleObjKey(rule.getRuleObjKey());
			if (rule.getRepeatEveryNDay() > 0) {
				Calendar c = Calendar.getInstance();
				c.setTime(rule.getTimeToSend());
				long currentTime = System.currentTimeMillis();
				long minuteMillis = 60000;
				// advance by whole repeat periods until at least one minute after now
				for (int i = 0; i < 1000 && c.getTimeInMillis() - 60000 < currentTime; i++) {
					c.add(5, rule.getRepeatEveryNDay());
				}
				rule.setTimeToSend(new Timestamp(c.getTimeInMillis()));
				this.logger.info("next time to send alarm {}: {}", Integer.valueOf(rule.getRuleObjKey()),
						rule.getTimeToSend());
				this.StateDao.createStateInstanceEmailRule(rule);
				this.logger.info("create alarm in db");
				this.notifierIF.createAlarmInDB(company.getCompanyKey(), AppConstants.ALARM_TYPE_PROCESS_STATE_DUE, rule.getRuleObjKey());
				this.logger.info("adding alarm to schedule...");
				this.notifierIF.addAlarm(company, AppConstants.ALARM_TYPE_PROCESS_STATE_DUE, rule.getRuleObjKey(), 0);
			}
		} catch (Exception e) {
			this.logger.error("fail to compute next state instance email rule: ", e);
		}
	}

	@Override
	public Set<Integer> getFinishedApprovalUserKeys(int companyKey, int stateInstanceKey, int objKey, int udaSet) {
		// 完成審核的人員名單
		Set<Integer> finished = new HashSet(this.StateDao.loadExecutedUserKeysOfStateInstance(companyKey, stateInstanceKey));
		// 待辦的人員名單
		List<Integer> toDos = this.ToDoDao.loadToDoOwnerKeysOfStateInstance(companyKey, objKey, AppUtil.convertUdaSetToObjType(udaSet), stateInstanceKey);
		// 完成 - 待辦 = 任務人員名單
		finished.removeAll(toDos);
		return finished;
	}

	@TransRetry
	@Transactional
	@Override
	public void deleteStateInstanceEmailRules(StateInstance stateInstance)
	    throws ServerException {
		try {
			// A null state instance is ignored and nothing is deleted.
			if (stateInstance == null) {
				return;
			}
			this.logger.info("delete state instance email rule: {}",
					Integer.valueOf(stateInstance.getStateInstanceKey()));
			// Each rule's alarm is removed before the rules themselves are deleted by state
			// instance key.
			for (StateInstanceEmailRule rule : this.StateDao.loadStateInstanceEmailRuleByStateInstanceKey(
					stateInstance.getStateInstanceKey())) {
				this.notifierIF.deleteAlarmFromDB(AppConstants.ALARM_TYPE_PROCESS_STATE_DUE, rule.getRuleObjKey());
			}
			this.StateDao.deleteStateInstanceEmailRuleByStateInstanceKey(
					stateInstance.getStateInstanceKey());
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	//一次抓取很多個objkey的代辦人清單
	@Override
	public Map<Integer, List<UserBrief>> getTodoOwnersByObjKeys(int companyKey, Set<Integer> objKeys, int objType) {
		List<TodoOwner> todoOwners = ToDoDao.loadTodoOwnersByObjKeys(companyKey, objKeys, objType);
		Map<Integer, List<UserBrief>> result = new HashMap<>();
		// todoOwner.getObjKey()_代辦狀態轉成代辦人清單
		for(TodoOwner todoOwner: todoOwners) {
			// Only objKeys that have owners get an entry; callers see no key at all, not an empty
			// list, for objects without owners.
			result.computeIfAbsent(todoOwner.getObjKey(), k -> new ArrayList<>())
				.add(todoOwner);
		}

		return result;
	}

	//轉入案件查詢前一個流程流程狀態最後執行狀態
	@Override
	public Map<Integer, LatestExecutedProcessState> loadLatestExecutedProcessStatesByObjKeys(Company company,
			List<Integer> objKeys, List<Integer> objProcessInstanceKeys) throws ServerException {
		Map<Integer, LatestExecutedProcessState> result = new HashMap<Integer, LatestExecutedProcessState>();
		// Keys and process instance keys are paired by index, so lists of different length give an
		// empty map rather than a partial one.
		if (objKeys.size() != objProcessInstanceKeys.size()) {
			return result;
		}

		// The query gets each objKey once, but the loop below still walks the original list, so a
		// duplicate objKey is checked again against its own paired process instance key.
		List<LatestExecutedProcessState> queryResult = this.StateDao.loadLatestExecutedProcessStatesByObjKeys(company.getCompanyKey(),
				new HashSet<Integer>(objKeys));
		Map<Integer, List<LatestExecutedProcessState>> executed = new HashMap<Integer, List<LatestExecutedProcessState>>();
		for (LatestExecutedProcessState lps : queryResult) {
			executed.computeIfAbsent(lps.getObjKey(), k -> new ArrayList<LatestExecutedProcessState>()).add(lps);
		}

		for (int i = 0; i < objKeys.size(); i++) {
			int objKey = objKeys.get(i);
			int objProcessInstanceKey = objProcessInstanceKeys.get(i);
			if (!executed.containsKey(objKey)) continue;
			for (LatestExecutedProcessState lps : executed.get(objKey)) {
				// Rows from the process instance the object is in now are skipped; only another
				// instance can supply the earlier executed state.
				if (lps.getProcessInstanceKey() != objProcessInstanceKey) {
					// A row counts if either state instance is finished or rejected. The first
					// such row in query order wins, because of the break.
					if (lps.isStateInstanceIsFinished() || lps.isStateInstanceIsRejected() || 
							lps.isStateInstance2IsFinished()|| lps.isStateInstance2IsRejected()) {
						result.put(objKey, lps);
						break;
					}
				}
			}
		}
 
		return result;
	}

	
	@Override
	public Map<Integer, CanRevokeProcess> canObjectRevokeProcess(Set<Integer> objKeys) {
		
		return this.StateDao.loadCanRevokeProcessesByObjKeys(objKeys);
	}

	//取一筆todo
	@Override
	public ToDo getToDoByProjObj(int projObjKey, int targetObjKey, int processInstanceKey, int stateInstanceKey,
			String extraWhere) {		
		return this.ToDoDao.getToDoByProjObj(projObjKey,targetObjKey,processInstanceKey,stateInstanceKey,extraWhere);
	}

	//從議題取會簽清單
	@Override
	public List<ProcessCounterSign> getProcessCounterSignByIssue(int issueObjKey) {
		return this.StateDao.getProcessCounterSignByIssue(issueObjKey);
	}

	@Override
	public ProcessCounterSign getProcessCounterSign(int companyKey, String targetType, int targetObjKey,
			int targetProcessKey, int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey,
			String extraWhere) {		
		return StateDao.getProcessCounterSign(companyKey, targetType, targetObjKey, targetProcessKey, 
				targetProcessInstanceKey, targetStateKey, 
				targetStateInstanceKey, extraWhere);
	}

	
	@Override
	public ProcessCounterSign getProcessCounterSignByObj(String targetType, int targetObjKey, int targetProcessKey,
			int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey, String extraWhere) {		
		return StateDao.getProcessCounterSignByObj(targetType, targetObjKey, targetProcessKey, 
				targetProcessInstanceKey, targetStateKey, 
				targetStateInstanceKey, extraWhere);
	}

	@Override
	public ProcessCounterSign getProcessCounterSignByCounterSignKey(int companyKey,int counterSignObjKey,String extraWhere) {		
		return StateDao.getProcessCounterSignByCounterSignKey(companyKey,counterSignObjKey, extraWhere);
	}

	@Override
	public Map<Integer, Integer> getProcessCounterSignIssueObjKeys(int companyKey, Set<Integer> counterSignObjKeys) {
		List<ProcessCounterSign> processCounterSignByKeys = this.StateDao.getProcessCounterSignByKeys(companyKey,
				counterSignObjKeys);
		//只取議題類型的會簽
		return processCounterSignByKeys.stream()
				.filter(item -> "I".equals(item.getCounterSignObjType()))
				.collect(Collectors.toMap(
						ProcessCounterSign::getCounterSignObjKey,
						ProcessCounterSign::getTargetObjKey));
	}

	@Override
	public List<Integer> getCounterSignToUserList(int counterSignObjKey) {		
		return this.StateDao.getCounterSignToUserList(counterSignObjKey);
	}

	// Body of doCounterSign: replaces the countersign users of a process state, recreates the todo and notifies the users
	@TransRetry
	@Override
	@Transactional
	public void doCounterSign(Company company, String targetType, int targetObjKey, int targetProcessKey, int targetProcessInstanceKey,
		    int targetStateKey, int targetStateInstanceKey, int fromUserKey, List<Integer> toUserKey) {
		try {
		this.logger.info("doCounterSign");

		CtuResourceBundle rb;
		try {
			rb = this.userIF.getUserByUserKey(company, fromUserKey).getResourceBundle();
		} catch (ServerException e) {
			// 如果找不到會簽物件, 使用公司系統語系進行發 todo 或 email 通知
			rb = company.getResourceBundle();
		}

		int companyKey = company.getCompanyKey();
		// The original countersign record for this state; null when none exists. In that case the
		// original executor list stays empty, so every requested user counts as newly added.
		ProcessCounterSign counterSignList = this.getProcessCounterSign(companyKey, targetType, targetObjKey, targetProcessKey, targetProcessInstanceKey, targetStateKey, targetStateInstanceKey, "");		
    	List<Integer> originCounterSignExecutorKeyList = new ArrayList<Integer>();
    	List<String> addCounterSignExecutor = new ArrayList<String>();
    	List<String> removeCounterSignExecutor = new ArrayList<String>();
    	List<Integer> createToDoUserKeyList = new ArrayList<Integer>();
    	
    	try {
	    	if(counterSignList != null)
	    	{
	    		originCounterSignExecutorKeyList = this.getCounterSignToUserList(counterSignList.getCounterSignObjKey());
	    	}
	    	
	    	for(Integer counterSignExecutorKey : toUserKey)
	    	{
	    		if(!originCounterSignExecutorKeyList.contains(counterSignExecutorKey))
	    		{
	    			int counterSignExecutorUserKey = counterSignExecutorKey;
	    			String userName = this.userIF.getUserByUserKey(company, counterSignExecutorUserKey).getUserName();
	    			String userID = this.userIF.getUserByUserKey(company, counterSignExecutorUserKey).getUserID();
	    			String displayUserName = userName + "(" + userID + ")";
	    			addCounterSignExecutor.add(displayUserName);
	    			createToDoUserKeyList.add(counterSignExecutorKey);
	    		}
	    		else
	    		{
	    			//原簽核人是否有簽核
	    			if(counterSignList != null)
	    			{
		    			boolean isFinishCounterSign = counterSignList.isFinishCounterSign(companyKey, counterSignList.getCounterSignObjKey(), counterSignExecutorKey);
		    			if(!isFinishCounterSign)
		    			{
		    				createToDoUserKeyList.add(counterSignExecutorKey);
		    			}
	    			}
	    		}
	    			
	    	}
	    			
	    	for(Integer originCounterSignExecutorKey : originCounterSignExecutorKeyList)
	    	{
	    		if(!toUserKey.contains(originCounterSignExecutorKey))
	    		{
	    			String userName = this.userIF.getUserByUserKey(company, originCounterSignExecutorKey).getUserName();
	    			String userID = this.userIF.getUserByUserKey(company, originCounterSignExecutorKey).getUserID();
	    			String displayUserName = userName + "(" + userID + ")";
	    			removeCounterSignExecutor.add(displayUserName);
	    		}
	    	}
    	}
		catch (Exception e) {
			this.logger.info("fail to process counterSignExecutor: " + e.toString());
		}
    	
    	// The original list can only be non-empty when counterSignList was found, so the old
    	// record and its users are deleted here.
    	if(originCounterSignExecutorKeyList.size() > 0)
    	{
			this.deleteProcessCounterSign(companyKey, targetType, targetObjKey, targetProcessKey, targetProcessInstanceKey, targetStateKey, targetStateInstanceKey);
			this.deleteProcessCounterSignUser(counterSignList.getCounterSignObjKey());
    	}
		    
		// A fresh record is always created, even when the executor set is unchanged. All requested
		// users are attached, including those who already signed.
		int counterSignObjKey = this.genKey.genKey("pcs_obj_key");
		this.insertProcessCounterSign(companyKey, counterSignObjKey, targetType, targetObjKey, targetProcessKey, targetProcessInstanceKey, targetStateKey, targetStateInstanceKey, fromUserKey, 0);

   		for(Integer toUserKeyObj : toUserKey)
   			this.insertProcessCounterSignUser(counterSignObjKey, toUserKeyObj);   			
	 
	    int todoType = 26;
	    int objType = 23;
	    // Stays -1 unless the target type is "T" or "I".
	    int projKey = -1;
   		Issue issue = null;
		if (targetType.equals("T"))
		{
		    TaskBase taskBase = this.taskIF.getTaskBase(companyKey, targetObjKey);
		    projKey = taskBase.getProjObjKey ();
		}   
		else if (targetType.equals("I"))
		{   
		    issue = this.marsIF.getIssue(targetObjKey);
		    projKey = issue.getRootObjKey();
		}
   		
		if(counterSignList != null && counterSignList.getTodoKey() > 0)
		{
			ToDo thisCounterSignTodo = this.getToDo(counterSignList.getTodoKey());
			if( thisCounterSignTodo != null)
			{
				List<ToDo> deleteToDoList = new ArrayList<ToDo>();
				deleteToDoList.add(thisCounterSignTodo);
				this.deleteToDo(projKey, todoType, thisCounterSignTodo.getObjKey(), objType, company.getCompanyKey(), deleteToDoList);
			}
		}

		int counterSignTodoKey = this.createToDoForCounterSign(company, targetType, targetObjKey, targetProcessInstanceKey, targetStateInstanceKey, createToDoUserKeyList, counterSignObjKey);
		this.updateToDoKeyToCounterSign(counterSignObjKey, counterSignTodoKey);
				
		this.makeCounterSignLog(company, targetObjKey, targetType, fromUserKey, rb, originCounterSignExecutorKeyList, addCounterSignExecutor, removeCounterSignExecutor);
		
		this.emailToCounterSignUser(company, projKey, originCounterSignExecutorKeyList, toUserKey, counterSignTodoKey, targetObjKey);
		
     // Push Notification
		if (issue != null) {
			// Item keys are "u#" plus the user key, for example 15 becomes "u#15". Push
			// notifications are sent only for issue targets.
			List<String> itemKeys = toUserKey.stream().map(k -> "u#" + k).collect(Collectors.toList());
			String title = String.format(rb.getString("wm.label.app_push_notification.counter_sign_title"), issue.getIssueType());
			
			this.pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
		}
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	@Override
	public void insertProcessCounterSign(int companyKey,
										 int counterSignObjKey,
										 String targetType,
										 int targetObjKey,
										 int targetProcessKey,
										 int targetProcessInstanceKey,
										 int targetStateKey,
										 int targetStateInstanceKey,
										 int fromUserKey,
										 int todoKey) {		
		StateDao.insertProcessCounterSign(companyKey,
										  counterSignObjKey,
										  targetType,
										  targetObjKey,
										  targetProcessKey,
										  targetProcessInstanceKey,
										  targetStateKey,
										  targetStateInstanceKey,
										  fromUserKey,
										  todoKey);
	}

	
	@Override
	public void deleteProcessCounterSign(int companyKey, String targetType, int targetObjKey, int targetProcessKey,
			int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey) {		
		StateDao.deleteProcessCounterSign(companyKey, 
										  targetType, 
										  targetObjKey, 
										  targetProcessKey, 
										  targetProcessInstanceKey,
										  targetStateKey, 
										  targetStateInstanceKey);
	}

	
	@Override
	public void deleteProcessCounterSignUser(int counterSignObjKey) {		
		StateDao.deleteProcessCounterSignUser(counterSignObjKey);
	}

	
	@Override
	public void insertProcessCounterSignUser(int counterSignObjKey, int toUserKey) {		
		StateDao.insertProcessCounterSignUser(counterSignObjKey, toUserKey);
	}

	
	public int createToDoForCounterSign(Company company, 
										String targetType,
										int targetObjKey, 
										int targetProcessInstanceKey,
										int targetStateInstanceKey,
										List<Integer>toUserKey,
										int counterSignObjKey) {
		int todoType = 26;
		int objType = 23;
		int projKey = -1;
		String toDoSummary = "";
		int due = 0;
		// targetType must not be null. Any value other than "T" or "I" leaves projKey at -1 and
		// the summary empty.
		if(targetType.equals("T")) {
			TaskBase taskBase = this.taskIF.getTaskBase(company.getCompanyKey(), targetObjKey);
			projKey = taskBase.getProjObjKey();
			toDoSummary = taskBase.getName();
		}else if(targetType.equals("I")) {
			Issue issue = this.marsIF.getIssue(targetObjKey);
			projKey = issue.getRootObjKey();
			toDoSummary = issue.getSummary();
		}
		try {
			due = this.loadStateInstance(company.getCompanyKey(), targetStateInstanceKey).getDue();
		}catch(Exception e) {
			logger.info("fail to load state instance: " + e.toString());
		}
		int toDoKey = this.createToDo(company, projKey, todoType, counterSignObjKey, objType,
									  targetProcessInstanceKey, targetStateInstanceKey, toDoSummary, "", due);

		// 代辦人名稱清單
		try {
			List<String> todoOwnerName = new ArrayList<>();
			for(Integer toUserKeyObj : toUserKey) {
				User userTmp = this.userIF.getUserByUserKey(company, toUserKeyObj);
				todoOwnerName.add(userTmp.getUserName() + "(" + userTmp.getUserID() + ")");
			}
			this.StateDao.createTodoOwner(company.getCompanyKey(), counterSignObjKey, objType,
										  String.join(",", todoOwnerName));
		}catch(Exception e) {
			logger.info("fail to create todo owner: " + e.toString());
		}
		// Owner mappings are written even when the owner name row above failed, one per user key,
		// with flag "N".
		for(Integer toUserKeyTmp : toUserKey) {
			this.StateDao.createTodoOwnerMapping(company.getCompanyKey(), toDoKey, toUserKeyTmp, "N");
		}
		return toDoKey;
	}

	@Override
	public void updateToDoKeyToCounterSign(int counterSignObjKey, int todoKey) { 		
		StateDao.updateToDoKeyToCounterSign(counterSignObjKey, todoKey);	
	}

	/**
	 * Writes a mod log entry for the task ("T") or the issue ("I"). Any other targetType writes
	 * nothing. Each entry has the form "* <message>:\n\t<names joined by commas>".
	 */
	public void makeCounterSignLog(Company company,
								   int targetObjKey,
								   String targetType,
								   int fromUserKey, 
								   CtuResourceBundle rb,
								   List<Integer> originCounterSignExecutorKeyList,
								   List<String> addCounterSignExecutor,
								   List<String> removeCounterSignExecutor) {		
		int companyKey = company.getCompanyKey();		
		// With earlier executors, a remove entry is written before an add entry, and each one only
		// if its list is not empty.
		if(originCounterSignExecutorKeyList.size()>0) {
			if(removeCounterSignExecutor.size()>0) {
				StringBuilder removeCounterSignExecutor_log = new StringBuilder();
				removeCounterSignExecutor_log.append("* ");
				removeCounterSignExecutor_log.append(rb.getString("msg.log.counterSign.remove.executor"));
				removeCounterSignExecutor_log.append(":");
				removeCounterSignExecutor_log.append("\n\t");
				removeCounterSignExecutor_log.append(String.join(",", removeCounterSignExecutor));
		
				if(targetType.equals("T")) {
					this.ModLogDao.createModLog(companyKey, targetObjKey, fromUserKey, removeCounterSignExecutor_log.toString());
				}else if(targetType.equals("I")) {
					//取得log的key
					int modLogKey = this.marsIF.genMarsLog();
					this.MarsDao.createMarsModLog(companyKey, modLogKey, targetObjKey, fromUserKey, removeCounterSignExecutor_log.toString());
				}
			}
			if(addCounterSignExecutor.size()>0) {
				StringBuilder addCounterSignExecutor_log = new StringBuilder();
				addCounterSignExecutor_log.append("* ");
				addCounterSignExecutor_log.append(rb.getString("msg.log.counterSign.add.executor"));
				addCounterSignExecutor_log.append(":");
				addCounterSignExecutor_log.append("\n\t");
				addCounterSignExecutor_log.append(String.join(",", addCounterSignExecutor));

				if(targetType.equals("T")) {
					this.ModLogDao.createModLog(companyKey, targetObjKey, fromUserKey, addCounterSignExecutor_log.toString());
				}else if(targetType.equals("I")) {
					//取得log的key
					int modLogKey = this.marsIF.genMarsLog();
					this.MarsDao.createMarsModLog(companyKey, modLogKey, targetObjKey, fromUserKey, addCounterSignExecutor_log.toString());
				}
			}
		}else {
			// With no earlier executors only the add entry is written, and it is written even if
			// the add list is empty.
			StringBuilder addCounterSignExecutor_log = new StringBuilder();
			addCounterSignExecutor_log.append("* ");
			addCounterSignExecutor_log.append(rb.getString("msg.log.counterSign.add.executor"));
			addCounterSignExecutor_log.append(":");
			addCounterSignExecutor_log.append("\n\t");
			addCounterSignExecutor_log.append(String.join(",", addCounterSignExecutor));

			if(targetType.equals("T")) {
				this.ModLogDao.createModLog(companyKey, targetObjKey, fromUserKey, addCounterSignExecutor_log.toString());
			}else if(targetType.equals("I")) {
				//取得log的key
				int modLogKey = this.marsIF.genMarsLog();
				this.MarsDao.createMarsModLog(companyKey, modLogKey, targetObjKey, fromUserKey, addCounterSignExecutor_log.toString());
			}
		}
	}

	@Override
	public List<Integer> getCounterSignToUserListByTypeAndObjKey(String targetObjType, int targetObjKey, int companyKey,
			int targetProcessKey, int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey) {

		return this.StateDao.getCounterSignToUserListByTypeAndObjKey(targetObjType, 
						targetObjKey, companyKey, targetProcessKey, targetProcessInstanceKey,
						targetStateKey, targetStateInstanceKey);
	}

	
	@Override
	public void removeCounterSign(Company company, String targetObjType, int targetObjKey, int targetProcessKey,
								  int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey) {		

		//先確認這個instance有無counterSign
		ProcessCounterSign counterSignList = this.getProcessCounterSign(company.getCompanyKey() ,targetObjType, targetObjKey, targetProcessKey, 
																targetProcessInstanceKey, targetStateKey, 
																targetStateInstanceKey, "");
		// No counter-sign for this state instance means nothing is deleted.
		if(counterSignList != null) {
			this.deleteProcessCounterSign(company.getCompanyKey(), targetObjType, targetObjKey,
										  targetProcessKey, targetProcessInstanceKey,
										  targetStateKey,targetStateInstanceKey);
			this.deleteProcessCounterSignUser(counterSignList.getCounterSignObjKey());

			//刪除todo
			int todoType = 26;
			int objType = 23;
			int projKey = -1;
			if(targetObjType.equals("T")) {
				TaskBase taskBase = this.taskIF.getTaskBase(company.getCompanyKey(), targetObjKey);
				projKey = taskBase.getProjObjKey();
			}
			try {
				ToDo thisCounterSignTodo = this.getToDo(counterSignList.getTodoKey());		

				// 清除代辦人的首頁快取
				logger.info("delete counter sign todo and remove main page cache...");
				// Cached main pages are cleared for the owners found before deleteToDo runs.
				this.taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), thisCounterSignTodo.getObjKey(), thisCounterSignTodo.getObjType())
					.forEach(u -> this.mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), u.getUserKey()));

				List<ToDo> deleteToDoList = new ArrayList<>();
				deleteToDoList.add(thisCounterSignTodo);
				this.deleteToDo(projKey, todoType, thisCounterSignTodo.getObjKey(), objType, company.getCompanyKey(), deleteToDoList);

			}catch(EmptyResultDataAccessException e) {
				// do nothing
			}
		}
	}

	/**
	 * email to cosigner when the cosigner is not in the todoList
	 *
	 * @param  company
	 * @param  projKey
	 * @param  originCounterSignExecutorKeyList
	 * @param  toUserKey
	 * @param  counterSignTodoKey
	 * @param  targetObjKey
	 */

	public void emailToCounterSignUser(Company company, int projKey, List<Integer> originCounterSignExecutorKeyList, List<Integer> toUserKey, int counterSignTodoKey, int targetObjKey){
		// A Set, so a user address that appears twice is mailed once.
		Set<String> emailToList = new HashSet<String>();
		try{
			for (Integer newToUserKey : toUserKey) {
				//if the counterSignUser not in toDoList, it may be just add
				if (!originCounterSignExecutorKeyList.contains(newToUserKey)) {
					User user = userIF.getUserByUserKey(company, newToUserKey);
					// Users with a null or blank email are skipped.
					if(user.getEmail() != null && user.getEmail().trim().length() > 0) {
						emailToList.add(user.getEmail());
					}
				}
			}
			// Nothing is sent unless projKey is positive and at least one address was collected.
			if(projKey  > 0 && emailToList.size() > 0) {
				int rootObjType = objIF.getObjType(company.getCompanyKey(), projKey);
				ToDo counterSignTodo = getToDo(counterSignTodoKey);
				if (rootObjType == 1) {
					ProjectBase projBase = projectIF.getProjectBase(company.getCompanyKey(), projKey);
					notifierIF.emailToDo(company, projBase, counterSignTodo.getObjKey(), counterSignTodo, true, emailToList);
				}
				else if (rootObjType == 21) {//TODO improve this emailWorkSheetIssueToDo
					// If the issue cannot be found, no mail is sent.
					Issue issue = marsIF.getIssue(targetObjKey);
					if (issue != null) {
						WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
						notifierIF.emailWorkSheetIssueToDo(company, workSheet, targetObjKey, counterSignTodo, true, emailToList);
					}
				} else {
					notifierIF.emailToDo(company, null, counterSignTodo.getObjKey(), counterSignTodo, true, emailToList);					
				}
			}
		} catch (Exception e) {
			logger.info("fail to email to counterSign user: " + e.toString());
		}
	}

	
	/**
	 * Remove user from to-do.
	 *
	 * @param  companyKey
	 * @param  projKey  The key of the task's parent.
	 * @param  todoKey  The key of the counterSign to-do.
	 * @param  targetObjKey  // the key of target task or issue etc. 
	 * @param	 targetObjType // the type of target task, issue etc. 
	 * @param  userKey
	 */

	@Override
	public void deleteUserFromToDo(int companyKey, int projKey, int todoKey, int targetObjKey, int targetObjType, int userKey) {
	
		// The mapping must be deleted before the owners are re-read below, so the remaining owners
		// no longer include this user.
		StateDao.deleteToDoOwnerMappingByUser(companyKey, todoKey, userKey);
		mainpageIF.clearCachedUserzObjByUser(companyKey,userKey);
		List<UserBrief> ToDoOwner = getTodoOwnersByObjKey(companyKey, targetObjKey, targetObjType);
		int toDoOwnerCount = ToDoOwner.size();
		if(ToDoOwner != null && toDoOwnerCount > 0) {
			List<String> toDoOwnerNameList = new ArrayList<>();
			for (UserBrief todoOwnerUser : ToDoOwner) {
				// Each owner is written as "name(ID)" and joined with commas.
				// doCounterSignByToUser splits on the parentheses, so this format must stay in
				// step with that parsing.
				toDoOwnerNameList.add(todoOwnerUser.getUserName() + "(" + todoOwnerUser.getUserID() + ")");
			}
			
			ToDoDao.updateToDoOwner(companyKey, targetObjType, targetObjKey, String.join(",", toDoOwnerNameList));
		}
		else {
			// No owners are left, so the whole counter-sign to-do is deleted and its stored to-do
			// key is reset to 0.
			ToDo deleteCounterSignToDo = getToDo(todoKey);
			logger.info("delete counter sign todo and remove main page cache...");
			//delete counter sign todo need to remove todo owner's cache
			taskFlowIF.getTodoOwnersByObjKey(companyKey, deleteCounterSignToDo.getObjKey(), deleteCounterSignToDo.getObjType())
					.forEach(u -> mainpageIF.clearCachedUserzObjByUser(companyKey,u.getUserKey()));
	
			List<ToDo> toDoList = new ArrayList<ToDo>();
			toDoList.add(deleteCounterSignToDo);
	
			deleteToDo(projKey, AppConstants.TO_DO_COUNTER_SIGN, targetObjKey, targetObjType, companyKey, toDoList);
			updateToDoKeyToCounterSign(targetObjKey, 0);
		}
	}

	/**
	 * Convert object to process counterSign.
	 *
	 * @param  fs  the submitted form
	 * @param  company
	 * @param  user
	 * @param  object: task or issue
	 */

	@Override
	public void convertObjToExecuteCounterSign(FormSetting fs, Company company, User user, Object object)
			throws ValidationException {
		// The -1 and empty defaults remain when object is neither a TaskBase nor an Issue. The
		// guard below then skips execution.
		int objKey = -1;
		int processKey = -1, processInstanceKey = -1, stateKey = -1, stateInstanceKey = -1;
		String counterSignObjType = "";
		// for tasks
		if (object instanceof TaskBase taskBase) {
			objKey = taskBase.getTaskObjKey();
			counterSignObjType = "T";
			processKey = taskBase.getProcessKey();
			processInstanceKey = taskBase.getProcessInstanceKey();
			stateKey = taskBase.getStateKey();
			stateInstanceKey = taskBase.getStateInstanceKey();
			// The state name is put on the form so executeProcessCounterSign can read it back as
			// "stateName".
			fs.put(("stateName"), taskBase.getStateName());
			// for issues
		} else if (object instanceof Issue issue) {
			objKey = issue.getIssueObjKey();
			counterSignObjType = "I";
			processKey = issue.getProcessKey();
			processInstanceKey = issue.getProcessInstanceKey();
			stateKey = issue.getWorkflowStateKey();
			stateInstanceKey = issue.getWorkflowStateInstanceKey();
			fs.put(("stateName"), issue.getWorkflowStateName());
		}
		// Every key must be positive, otherwise the request returns silently without a counter
		// sign.
		if (objKey > 0 && processKey > 0 && processInstanceKey > 0 && stateKey > 0 && stateInstanceKey > 0) {
			executeProcessCounterSign(fs, objKey, company, counterSignObjType, processKey, processInstanceKey, stateKey, stateInstanceKey, user);
		}
	}

	/**
	 * execute process counterSign.
	 *
	 * @param  fs  the submitted form
	 * @param  objKey
	 * @param  company
	 * @param  counterSignObjType
	 * @param  processKey
	 * @param  processInstanceKey
	 * @param  stateKey
	 * @param  stateInstanceKey
	 * @param  user
	 */

	@Override
	public void executeProcessCounterSign(FormSetting fs,int objKey,  Company company, String counterSignObjType, int processKey,
			int processInstanceKey, int stateKey, int stateInstanceKey,User user) throws ValidationException {
		// excute process counterSign
		String counterSignUserKeyString = fs.getValue("selected_user_keys_" + objKey, "");
		if (counterSignUserKeyString.equals("")) {
			counterSignUserKeyString = fs.getValue("selected_user_keys", "");
		}
		logger.info("counterSignUserKeyString : {}", counterSignUserKeyString);

		if(counterSignUserKeyString.length() > 0) {
			// A comma-separated list of integers. "3,7" becomes [3, 7]. Blanks, spaces or
			// non-numbers make parseInt throw NumberFormatException, which is not caught here.
			List<Integer> newCounterSignExecutorList = Stream.of(counterSignUserKeyString.split(","))
					.map(Integer::parseInt)
					.collect(Collectors.toList());
			//store counter sign record
			JSONArray counterSignUserJsonArray = userIF.parseCounterSignUserJson(company.getCompanyKey(), newCounterSignExecutorList);
			logger.debug("counterSignUserJson is {}", counterSignUserJsonArray);
			String signatureFileContent = fs.getValue("signature_record_file");
			ProcessInstance processInstance = taskFlowIF.loadProcessInstance(company.getCompanyKey(), processInstanceKey);
			// A signature file is required only when the process instance applies signatures. This
			// check throws before any record is written.
			if (signatureFileContent.isEmpty() && processInstance.isAppliedSignature()) {
				throw new ValidationException("msg.error.empty_signature_record_file_counter_sign");
			}
			processSignatureRecordForCounterSign(objKey, processInstanceKey, stateInstanceKey, stateInstanceKey,
					fs.getValue("stateName"), company, user,
					fs.getValue("memo"), counterSignUserJsonArray.toString(), signatureFileContent, 3);
			doCounterSign(company, counterSignObjType, objKey, processKey, processInstanceKey,
					stateKey, stateInstanceKey, user.getUserKey(), newCounterSignExecutorList);
			// Clears the cached main page of the acting user and of each new executor, so their
			// to-do views reload.
			mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), user.getUserKey());	
			for (int userKey : newCounterSignExecutorList) {
				mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), userKey);	
			}
		}
	}

	/**
	 * Remove the process counterSign of a task or issue.
	 *
	 * @param  fs  the submitted form
	 * @param  company
	 * @param  user
	 * @param  object: task or issue
	 */
	public void executeRemoveCounterSign(FormSetting fs, Company company, User user, Object object){
		// Unlike convertObjToExecuteCounterSign, there is no guard. A non-task, non-issue object
		// still reaches removeCounterSign with -1 keys and an empty type.
		int objKey = -1;
		int processKey = -1, processInstanceKey = -1, stateKey = -1, stateInstanceKey = -1;
		String counterSignObjType = "";
		// for tasks
		if (object instanceof TaskBase taskBase) {
			objKey = taskBase.getTaskObjKey();
			counterSignObjType = "T";
			processKey = taskBase.getProcessKey();
			processInstanceKey = taskBase.getProcessInstanceKey();
			stateKey = taskBase.getStateKey();
			stateInstanceKey = taskBase.getStateInstanceKey();
			// for issues
		} else if (object instanceof Issue issue) {
			objKey = issue.getIssueObjKey();
			counterSignObjType = "I";
			processKey = issue.getProcessKey();
			processInstanceKey = issue.getProcessInstanceKey();
			stateKey = issue.getWorkflowStateKey();
			stateInstanceKey = issue.getWorkflowStateInstanceKey();
		}
		removeCounterSign(company, counterSignObjType, objKey, processKey, processInstanceKey, stateKey, stateInstanceKey);
	}

	/**
	 * if the checked user is a counterSign to executor.
	 *
	 * @param  counterSignKey
	 * @param  checkUserKey
	 */

	@Override
	public boolean	 isCounterSignToUser(int counterSignKey, int checkUserKey){
		List<Integer> counterSignToUserList = getCounterSignToUserList(counterSignKey);
		for (Integer toUserKey : counterSignToUserList) {
			// toUserKey is unboxed, so keys compare by value, not by identity.
			if (checkUserKey == toUserKey) {
				return true;
			}
		}
		return false;
	}

	/**
	 * if the checkedUser is a todo owner of the target object.
	 *	
	 * @param  companyKey
	 * @param  objKey
	 * @param  objType
	 * @param  userKey
	 */

	@Override
	public boolean isToDoOwner(int companyKey, int objKey, int objType, int userKey) {
		// if the checked user is a todo owner of the parent object
		List<UserBrief> parentObjToDoOwner = getTodoOwnersByObjKey(companyKey, objKey, objType);
		for (UserBrief parentObjToDoOwnerUser : parentObjToDoOwner) {
			// the checked user is already exist in the todo owners of the parent
			// object
			if (userKey == parentObjToDoOwnerUser.getUserKey()) {				
				return true;
			}
		}
		return false;
	}

	/**
	 * Get the display of the counterSign of the target object.
	 *
	 * @param  targetType
	 * @param  targetObjKey
	 * @param  targetProcessKey
	 * @param  targetProcessInstanceKey
	 * @param  targetStateKey
	 * @param  targetStateInstanceKey
	 * @return userName who is the executor of the counterSign 
	 */
	@Override
	public String getCounterSignDisplay(String targetType, int targetObjKey, int targetProcessKey,
			int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey){

		return  StateDao.getCounterSignDisplay(targetType, targetObjKey,  targetProcessKey, targetProcessInstanceKey,
				targetStateKey,  targetStateInstanceKey);
	}

	/***
	 * @param counterSignKey
	 * @return the display of the counterSign
	 */
	@Override
	public String getCounterSignDisplay(int counterSignKey){
		return StateDao.getCounterSignDisplay(counterSignKey);
	}

	/***
	 * Do counterSign To user.
	 * @param company
	 * @param user
	 * @param reply
	 * @param targetObjKey
	 * @param targetObjType
	 * @param targetRootKey
	 * @param targetProcessKey
	 * @param targetProcessInstanceKey
	 * @param targetStateKey
	 * @param targetStateInstanceKey
	 * @param fs
	 */
	@Override
	public void doCounterSignByToUser(Company company, User user, String reply, int targetObjKey,
			String targetObjType, int targetRootKey, int targetProcessKey, int targetProcessInstanceKey,
			int targetStateKey, int targetStateInstanceKey, FormSetting fs) throws ValidationException {
		String extraLogs = "";
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder log = new StringBuilder();

		if(reply.length() > 0){
			extraLogs = String.format("%s: %s", rb.getString("wm.label.process.reply"), reply);
		}
		if (extraLogs.length() > 0) {
			LogUtil.addLogMsg(log, extraLogs);
		}
		// log only has content when reply is non-empty. An empty reply therefore skips the mod
		// log, the notifications and the removal of the user from the to-do below.
		if (log.length() > 0) {
			// for issue
			if (targetObjType.equals("I")) {
				marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), targetObjKey,
						String.format("* %s %s: %s", rb.getString("log.create"), rb.getString("wm.label.mars_issue_memo"), reply));

				Issue issue = marsIF.getIssue(targetObjKey);
				StringBuilder content = new StringBuilder();
				// This reassigns reply to its trimmed value. The memo and the signature record use
				// the trimmed text, while the mod log above used it untrimmed.
				if (reply != null && ((reply = reply.trim()).length() > 0)) {
					content.append(reply);
					content.append("\n");
				}
				String issueMemoString = marsIF.makeMemoString(company, user, content.toString(), (issue.getMemo().trim().length() > 0));
				marsIF.updateIssueMemo(issue, issueMemoString);

				String signatureFileContent = fs.getValue("signature_record_file");
				// The signature check runs after the mod log and memo above have been written.
				if (signatureFileContent.isEmpty() && issue.isAppliedSignature()) {
					throw new ValidationException("msg.error.empty_signature_record_file_counter_sign_reply");
				}

				processSignatureRecordForReplyCounterSign(issue, company, user, reply, fs.getValue("signature_record_file"),
						5);
					
			} else if (targetObjType.equals("T")) {
				ModLogDao.createModLog(company.getCompanyKey(), targetObjKey,
						user.getUserKey(), log.toString());
			}
			//send email
			if (targetObjType.equals("I")) {
				// Notification failures are only logged. They never stop the counter-sign to-do
				// update that follows.
				try {
					Project project = null;
					Issue issue = marsIF.getIssue(targetObjKey);
					String mailTypeText = rb.getString("wm.label.issue.suggestion.notifier");
					int rootObjType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
					if (rootObjType == 1) {
						project = projectIF.getProject(company, issue.getRootObjKey());
					}else if (rootObjType == 21) //WorkSheet 
					{
						WorkSheet ws = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
						// A WorkSheet is stored as a Project. Any other root type leaves project
						// null, which sends the flow to the else branch below.
						project = ws;
					}

					// form setting "notification_flag" is Y: send the issue email notifier to the root project
					if (fs.getValue("notification_flag", "N").equals("Y") && project != null) {
						// The issue is reloaded after the memo update above, before it is passed
						// to the notifier.
						issue = marsIF.getIssue(issue.getIssueObjKey());
						try {
							marsIF.sendIssueEmailNotifier(fs, company, user, project, issue, fs.getValue("memo", ""), mailTypeText);
						} catch (Exception e) {
							logger.error("fail to send email of counterSign reply:", e);							
						}
					} else {//put the parent todo owners to the email list
						// The issue is reloaded here too, so the counter-sign lookup below uses
						// its current process and state keys.
						issue = marsIF.getIssue(issue.getIssueObjKey());

						StringBuilder mailList = new StringBuilder();
						ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSign(company.getCompanyKey(), "I", issue.getIssueObjKey(), issue.getProcessKey(),
								issue.getProcessInstanceKey(), issue.getWorkflowStateKey(), issue.getWorkflowStateInstanceKey(), "");
						ToDo parentObjToDo = taskFlowIF.getToDoByProjObj(issue.getRootObjKey(), counterSign.getTargetObjKey(),
								counterSign.getTargetProcessInstanceKey(), counterSign.getTargetStateInstanceKey(), "");
						// Parses the owner string built in deleteUserFromToDo. For example,
						// "Amy(a01),Bob(b02)" splits into "Amy", "a01", ",Bob", "b02", and the
						// filter drops ",Bob". That leaves "Amy", "a01", "b02".
						List<String> arrUserId = Arrays.stream(parentObjToDo.getNextInCharge().split("[\\(\\)]"))
								.filter(str -> !str.startsWith(","))
								.collect(Collectors.toList());

						for (String userId : arrUserId) {
							try {
								// The comma is appended before the lookup, so mailList always
								// starts with a comma. A lookup that throws is skipped by the
								// catch, after its comma is already written.
								mailList.append(",");
								mailList.append(userIF.getUserByUserID(company, userId).getEmail());
							} catch (Exception e) {
								continue;
							}					
						}
						fs.put("extra_email_list", mailList.toString());
						try {
							marsIF.sendCounterSignResponseEmailNotifier(fs, company, user, project, issue, fs.getValue("memo", ""), mailTypeText);
						} catch (Exception e) {
							logger.error("fail to send email of counterSign reply:", e);							
						}
					}
					
					// item_keys is split on commas as plain strings. Each piece is passed on
					// unchanged.
					if (fs.getValue("app_push_notification_flag", "N").equals("Y")) {
						List<String> itemKeys = Arrays.stream(fs.getValue("item_keys").split(","))
								.collect(Collectors.toList());
						String title = String.format(rb.getString("wm.label.app_push_notification.counter_sign_title"), issue.getIssueType());
						pushNotificationIF.sendIssuePushNotification(company, issue, itemKeys, title, rb);
					}
				} catch (Exception e) {
					logger.error("fail to send notification for counterSign reply:", e);
				} 
			}
			// If no counter sign is found, the user's to-do mapping is left in place.
			ProcessCounterSign counterSign =  taskFlowIF.getProcessCounterSign(company.getCompanyKey(), targetObjType, targetObjKey, targetProcessKey, targetProcessInstanceKey,
					targetStateKey, targetStateInstanceKey, "");

			if(counterSign != null){
				// Removes the replying user from the counter-sign to-do. If the user was the last
				// owner, deleteUserFromToDo deletes the to-do itself.
				deleteUserFromToDo(company.getCompanyKey(), targetRootKey, counterSign.getTodoKey(), counterSign.getCounterSignObjKey(), 23, user.getUserKey());
				mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), user.getUserKey());	
			}

		}
	}

	/**
	 * deleteAllToUserFromCounterSignToDo.
	 *
	 * @param  companyKey
	 * @param  targetParentKey
	 * @param  todoKey
	 * @param  counterSignKey
	 */

	public void deleteAllToUserFromCounterSignToDo(int companyKey, int targetParentKey, int todoKey , int counterSignKey){
		// The whole to-do is deleted whatever owners remain, and the counter sign's to-do key is
		// reset to 0.
		ToDo deleteCounterSignToDo = getToDo(todoKey);
		List<ToDo> toDoList = new ArrayList<ToDo>();
		toDoList.add(deleteCounterSignToDo);
		deleteToDo(targetParentKey, AppConstants.TO_DO_COUNTER_SIGN, counterSignKey,
				23, companyKey, toDoList);
		updateToDoKeyToCounterSign(counterSignKey, 0);
	}

	
	/**
	 * Get the display of the counterSign setting of the target object.
	 *
	 * @param  targetType
	 * @param  targetObjKey
	 * @param  targetProcessKey
	 * @param  targetProcessInstanceKey
	 * @param  targetStateKey
	 * @param  targetStateInstanceKey
	 * @return userName who is the executor of the counterSign 
	 */
	@Override
	public String getCounterSignDisplayOfSetting(String targetType, int targetObjKey, int targetProcessKey,
			int targetProcessInstanceKey, int targetStateKey, int targetStateInstanceKey){

		return  StateDao.getCounterSignDisplayOfSetting(targetType, targetObjKey,  targetProcessKey, targetProcessInstanceKey,
				targetStateKey,  targetStateInstanceKey);
	}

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
		
		// The executing user's language is preferred, and the company bundle is used if that user
		// cannot be loaded.
		try {
			User executedUser = userIF.getUserByUserKey(company, userKey);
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

	@Override
	public void saveDocProjProcess(Company company, User user, ProjectPath pp, int udaSet, String sendEmailNotifyFlag, int defaultProcessKey) throws ServerException
		{
		// The key list always starts with -999, so it is never empty even when no process
		// qualifies.
		List processesKeyList = new LinkedList<>();

		// Both calls go through the injected TaskFlowIF bean rather than this, so any advice on
		// that bean applies to them.
		List processList = taskFlowIF.loadProcessBasesByCategory(company.getCompanyKey(), 6);
		processesKeyList.add(-999);
		if (processList != null) {
			for (Iterator iterator = processList.iterator(); iterator.hasNext();) {
				ProcessBase aProcess = (ProcessBase)iterator.next();
				// Only processes that are activated, not suspended and applied for documents are
				// passed on.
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
	 * Saves the process instance, state instance and state name into the map, then sets all four
	 * process fields of the issue to zero. The map keeps the prior values after the clear.
	 */
	private void clearIssueProcess(Map originalDataMap, Issue issue)
		{
		originalDataMap.put("processInstanceKey", issue.getProcessInstanceKey());
		originalDataMap.put("currentStateInstanceKey", issue.getWorkflowStateInstanceKey());
		originalDataMap.put("stateName", issue.getWorkflowStateName());
		marsDaoIF.adoptIssueProcess(issue.getIssueObjKey(), 0, 0, 0, 0);
		}

	/**
	 * Deletes the states listed in the form's DEL field and every transition that touches them.
	 * Deletion is refused while getObjCount reports objects for the project and udaSet.
	 */
	@Override
	@Transactional
	public void deleteStateByTask(Company company, int projKey,
			FormSetting fs, int udaSet)
	    throws ServerException, ValidationException {
		try {
			int companyKey = company.getCompanyKey();
			int total = -1;
			String State1and2Keys = fs.getValue("DEL");
			try {
				// An empty DEL value is rejected before any counting or deletion.
				if (State1and2Keys.equals("")) {
					throw new ValidationException("msg.validation.delete_from_not_null");
				}
				// A ServerException from the count is logged and wrapped in a new ServerException.
				total = this.getObjCount(company, projKey, udaSet);
			} catch (ServerException e) {
				this.logger.warn("deleteStateByTask failed", e);
				throw new ServerException(e);
			}
			// Any nonzero count, including a negative one, blocks the whole deletion.
			if (total != 0) {
				throw new ValidationException("msg.validation.state_has_task");
			}
			// Transitions are loaded once, before any state is deleted, so the list still holds
			// rows for states removed earlier in the loop.
			List transitions = this.loadProjStateTransitions(companyKey, projKey);
			// Keys may be separated by commas, spaces, or line breaks. For example, "12, 15\n20"
			// yields three keys.
			List stateDefs = CtuUtil.makeTokens(State1and2Keys, ", \n\r");
			Iterator state1and2Keys = stateDefs.iterator();
			while (state1and2Keys.hasNext()) {
				String State1Key = (String) state1and2Keys.next();
				// A fresh iterator for each key, because every key is checked against the full
				// transition list.
				Iterator ite = transitions.iterator();
				// A token that is not an integer throws NumberFormatException. States already
				// deleted in this call are then subject to the surrounding transaction.
				int state1Key = Integer.parseInt(State1Key);
				// The state itself is deleted before its transitions.
				deleteStateDef(companyKey, projKey, state1Key);
				// Remove every transition to or from the deleted state.
				while (ite.hasNext()) {
					StateTransition st = (StateTransition) ite.next();
					if (st.getState1Key() != state1Key && st.getState2Key() != state1Key) {
						continue;
					}
					// A transition matches on either end. One that links two listed states is
					// matched once for each of them.
					this.StateDao.deleteSpecificStateTransition(companyKey, st.getState1Key(), st.getState2Key());
				}
			}
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional
	public void deleteStateDef(int companyKey, int projObjKey, int stateKey) {
		// Body of deleteStateDef. It deletes only the state row.
		this.StateDao.deleteStateDef(companyKey, projObjKey, stateKey);
	}

	/**
	 * Deletes only outgoing transitions: from stateKey to each state that getNextSteps returns.
	 * Transitions into stateKey are left in place.
	 */
	@Override
	@Transactional
	public void deleteStateTransitions(int companyKey, int processKey,
			int stateKey)
	    throws ServerException {
		try {
			// Next steps are read before any deletion, so the loop works from a fixed list.
			List<StateDef> nextSteps = this.getNextSteps(companyKey, processKey, stateKey);
			for (StateDef stateDef : nextSteps) {
				this.StateDao.deleteSpecificStateTransition(companyKey, stateKey, stateDef.getStateKey());
			}
		} catch (Throwable undeclared$) {
			// Any throwable, including one from the DAO, leaves through rethrow$.
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Same pattern as deleteStateTransitions, but it removes the conditional transitions from
	 * stateKey to each next step.
	 */
	@Override
	@Transactional
	public void deleteStateTransitionCond(int companyKey, int processKey,
			int stateKey)
	    throws ServerException {
		try {
			List<StateDef> nextSteps = this.getNextSteps(companyKey, processKey, stateKey);
			for (StateDef stateDef : nextSteps) {
				this.StateDao.deleteSpecificStateTransitionCond(companyKey, stateKey, stateDef.getStateKey());
			}
		} catch (Throwable undeclared$) {
			// Any throwable, including one from the DAO, leaves through rethrow$.
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Creates one transition row and returns its key. emailTo is not passed on to the DAO.
	 */
	@Override
	@Transactional
	public int createStateTransition(int companyKey, int processKey,
			int state1Key, int state2Key, String action, String directionFlag, String emailTo) {
		int stateTransitionKey = 0;
		// Transition keys come from the same "state_def_key" sequence as state keys.
		stateTransitionKey = this.genKey.genKey("state_def_key");
		this.StateDao.createStateTransition(companyKey, processKey, stateTransitionKey, state1Key, state2Key,
				action, directionFlag);
		return stateTransitionKey;
	}

	@Override
	@Transactional
	public int createStateTransitionCond(int companyKey, int processKey,
			int state1Key, String type, int mathPM, int mathSymbol, String arg1, String arg2, String arg3,
			int nextStepKey, String isDefaultTransitionFlag) {
		int stateTransitionKey = 0;
		// Conditional-transition keys come from their own "state_trans_key" sequence.
		stateTransitionKey = this.genKey.genKey("state_trans_key");
		this.StateDao.createStateTransitionCond(companyKey, processKey, stateTransitionKey, state1Key, type, mathPM,
				mathSymbol, arg1, arg2, arg3, nextStepKey, isDefaultTransitionFlag);
		return stateTransitionKey;
	}

	/**
	 * Body of updateStateDefaultTransition. It passes its arguments straight to the DAO.
	 */
	@Override
	@Transactional
	public void updateStateDefaultTransition(int companyKey, int processKey,
			int stateKey, String stateType, int defaultStateKey) {
		this.StateDao.updateStateDefaultTransition(companyKey, processKey, stateKey, stateType, defaultStateKey);
	}

	
	
	@Override
	@Transactional
	public int createStateCondDef(int companyKey, int parentObjKey,
			int processKey, int stateTranCondKey, int arg1Key, int arg2Key) {
		try {
			// calls the ten-argument overload with both categories and the SDA set at -1 and the UDA set at 1
			int stateCondDefKey = createStateCondDef(companyKey, parentObjKey, processKey, stateTranCondKey,
					arg1Key, arg2Key, -1, -1, -1, 1);
			return stateCondDefKey;
		} catch (Throwable thrown) {
			// Failures from the retry aspect or the inner call leave through rethrow$, so checked
			// exceptions are not declared here.
			throw rethrow$(thrown);
		}
	}

	@Override
	@Transactional
	public int createStateCondDef(int companyKey, int parentObjKey,
			int processKey, int stateTranCondKey, int arg1Key, int arg2Key, int arg1Category, int arg2Category,
			int sdaSet, int udaSet) {
		int stateCondDefKey = 0;
		// The key is generated before the insert so the caller can be given the new row's key.
		stateCondDefKey = this.genKey.genKey("state_cond_def_key");
		
		this.StateDao.createStateCondDef(companyKey, stateCondDefKey, parentObjKey, processKey, stateTranCondKey,
				arg1Key, arg2Key, arg1Category, arg2Category, sdaSet, udaSet);
		
		return stateCondDefKey;
	}

	
	@Override
	@Transactional
	public String loadStateTransitionCondType(int companyKey,
			int processKey, int state1Key) {
		List<StateTransitionCond> stateTransitionCondList = this.StateDao.loadStateTransitionCond(companyKey, processKey, state1Key);
		
		// Only the first condition's type is used. With no conditions for this state, the result
		// is an empty string, never null.
		String type = (stateTransitionCondList.size() > 0 )? stateTransitionCondList.get(0).getType() : "";
		return type;
	}

	

	@Override
	@Transactional
	public void deleteStateCondDef(int companyKey, int stateKey) {
		this.StateDao.deleteStateCondDef(companyKey, stateKey);
	}

	
	@Override
	@Transactional
	public List<StateCondDef> loadAllProjProcessStateTranCondSetting(int companyKey,
			int parentObjKey, int processKey) {
		return this.StateDao.loadAllProjProcessStateTranCondSetting(companyKey, parentObjKey, processKey);
	}

	// The names of the form's preassigned-user fields ("preassigned_user_keys" and the
	// row-numbered "preassigned_user_keys<n>" / "preassigned_user_keys_<n>"), in row order.
	@Override
	public List<String> getPreAssignUserKeysFromFormSetting(FormSetting<?> formSetting) {
		String prefix = "preassigned_user_keys";
		return formSetting.keySet().stream().filter(k -> k.startsWith(prefix))
				.sorted(Comparator.comparingInt(k -> StringUtil.parseInteger(k.substring(prefix.length()).replace("_", ""), -1)))
				.collect(Collectors.toList());
	}

	
	
	@Override
	@Transactional
	public void updateStateDefAndAuthToCondition(int company_key,
			int process_key, int state_key, FormSetting fs, int move_next_state, int backlogState,
			boolean isAppliedForDoc)
	    throws ServerException {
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
			StateDef oldStateDef = this.loadStateDef(company_key, process_key, state_key);

			// need to delete all auth to condition before setting them
			this.StateDao.deleteAuthToConditions(company_key, process_key, state_key);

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

						int condObjKey = this.genKey.genKey("auth_to_cond_key");
						// Create Auth to for current role
						if ("L".equals(authRole) || "H".equals(authRole)) {
							orgRole = "";
							authToOrgKey = -1;
						}
						// Preassigned users are matched by row index. A row beyond the number of
						// keys gets an empty value.
						List<String> keys = this.getPreAssignUserKeysFromFormSetting(fs);
						
						this.StateDao.createAuthToCondition(company_key, process_key, state_key, condObjKey,
								authRole, authToOrgKey, orgRole, 0, (i<keys.size())?fs.getValue(keys.get(i)):"");

					}
				}catch(Exception e) {
					this.logger.warn("update StateDef And AuthToCondition failed!",e);
					throw new InvalidParameterServerException("update StateDef And AuthToCondition failed!");
				}
			} else if (authTypeStr.equals("U")) {
				// Only sign_to values r and a create a condition. Any other value, or a
				// select_executor other than P or U, leaves the state with no auth-to conditions,
				// since they were all deleted above.
				if (sign_to_str.equals("r")) {
					int condObjKey = this.genKey.genKey("auth_to_cond_key");
					// Tier r uses up_sign_to with default g and the r_tier level. Tier a uses
					// sign_to_org with default l and the a_tier level.
					String authRole = fs.getValue("up_sign_to", "g");
					this.StateDao.createAuthToCondition(company_key, process_key, state_key, condObjKey, authRole, -1,
							"", fs.getInt("r_tier", 0), fs.getValue("preassigned_user_keys"));
				} else if (sign_to_str.equals("a")) {
					int condObjKey = this.genKey.genKey("auth_to_cond_key");
					String authRole = fs.getValue("sign_to_org", "l");
					this.StateDao.createAuthToCondition(company_key, process_key, state_key, condObjKey, authRole, -1, "",
							fs.getInt("a_tier", 0), fs.getValue("preassigned_user_keys"));
				}
			}

			// Permission comes from the form only when the state applies to a document. Otherwise
			// the stored value is kept.
			int permission = !isAppliedForDoc ?  oldStateDef.getPermission() : fs.getInt("permission", 0);

			// Name, display and multi-decision flag fall back to the stored values when the form
			// omits them. The notification flags are on only for an exact "Y", so a missing field
			// turns them off.
			this.StateDao.updateStateDef(company_key, process_key, state_key,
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
			this.objIF.removeCachedObject(company_key,process_key);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	private static final String SEPERATOR = ",";

	public void setOwnerByUDA(final Company comp, final Project proj, int topic_uda_set)
	{
		// The cast needs the injected topicIF to be a TopicIFImpl. Any Throwable, checked ones
		// included, is handed to rethrow$.
		try
		{
			((TopicIFImpl) topicIF).setOwnerByUDA(comp, proj, topic_uda_set);
		}
		catch (Throwable t)
		{
			throw rethrow$(t);
		}
	}

	// Throws any throwable without declaring it as a checked exception.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		// The unchecked cast lets a checked exception pass unchecked, and the return type lets
		// callers write "throw rethrow$(e)" so the compiler sees the branch end.
		throw (T) thrown;
	}

	// Reads, validates and copies the form values of a state email rule setting.
	static class StateEmailRuleSettingFormParser  {
		
		/**
		 * Returns -1 when the value is absent or not a whole number, so callers treat that the
		 * same as a negative entry.
		 */
		public static int getInteger(FormSetting<FormBean> fs, String string) {
		    int value;		
		    try {
			value = Integer.parseInt(fs.getValue(string));
		    } catch (Exception e){
			value=-1;
		    }
		    return value;
		}

		public static boolean validate(FormSetting<FormBean> fs,
				ValidationException ve) {
			String ruleName = fs.getValue("ruleName");
			if (ruleName.trim().isEmpty()) {
				fs.markLabel("ruleName");
				ve.addMessage("msg.validation.rule_name_empty");
			}			
			String emailDayDiff = fs.getValue("emailDayDiff");
			String emailHourDiff = fs.getValue("emailHourDiff");
			// One message when both are blank; otherwise each filled field must be zero or more.
			if (emailDayDiff.trim().isEmpty() && emailHourDiff.trim().isEmpty()) {
				fs.markLabel("trigger");
				ve.addMessage("msg.validation.time_diff_empty");
			} else {
				boolean invalid = false;
				if (! emailDayDiff.trim().isEmpty()) {
				    int dayDiff = getInteger(fs, "emailDayDiff") ;
				    if (dayDiff < 0) {
					fs.markLabel("emailDayDiff");
					invalid = true;
				    }
				}
				if (! emailHourDiff.trim().isEmpty()) {
				    int hourDiff = getInteger(fs, "emailHourDiff") ;
				    if (hourDiff < 0) {
					fs.markLabel("emailHourDiff");
					invalid = true;
				    }
				}
				if (invalid) {
					fs.markLabel("trigger");
					ve.addMessage("msg.validation.deadline_time_diff_should_be_positive_or_zero");
				}
			}
			String sendRepeat = fs.getValue("sendRepeat");
			if("Y".equals(sendRepeat)) {
				String repeatEveryNDay = fs.getValue("repeatEveryNDay");
				if (repeatEveryNDay.trim().isEmpty()) {
					fs.markLabel("repeatEveryNDay");
					ve.addMessage("msg.validation.repeat_empty");
				} 
			    	if (getInteger(fs, "repeatEveryNDay") <= 0) {
					fs.markLabel("repeatEveryNDay");
					ve.addMessage("msg.validation.notification_repeat_should_be_positive");
				}
			}
			
			// recipient bit flags: 1 = process starter, 2 = process executor, 4 = supervisor
			int mailTo = 0;
			// Keep these bit values in step with the ones built in parse.
			if("Y".equals(fs.getValue("mailToProcessStarter"))) {				
				mailTo |= 1;
			}			
			if("Y".equals(fs.getValue("mailToProcessExecutor"))) {
				mailTo |= 2;
			}			
			if("Y".equals(fs.getValue("mailToSupervisor"))) {				
				mailTo |= 4;
			}
			
			String extraEmailTo = fs.getValue("extra_email_list");
			String pushNotificationKeys = fs.getValue("item_keys");
			// At least one recipient: a flag, an extra address or a push target.
			if(mailTo == 0 && extraEmailTo.trim().isEmpty() && pushNotificationKeys.trim().isEmpty()) {
				fs.markLabel("recipient");
				ve.addMessage("msg.validation.notification_target_empty");
			}
			boolean enableEmail = "Y".equals(fs.getValue("notification_flag"));
			boolean enablePushNotification = "Y".equals(fs.getValue("app_push_notification_flag"));
			if(!enablePushNotification && !enableEmail) {
				fs.markLabel("notificationMethod");
				ve.addMessage("msg.validation.select_one_notification_method");
			}
			// Returns true when the exception holds any message, including ones added before this
			// call, so true means the form failed validation.
			return ve.hasMessage();

		}

		public static void parse(FormSetting<FormBean> fs, StateEmailRuleSetting setting) {
			setting.setRuleObjKey(fs.getInt("ruleObjKey", 0));
			setting.setStateKey(fs.getInt("stateKey", 0));
			setting.setRuleName(fs.getValue("ruleName"));
			int beforeOrAfter = fs.getInt("beforeOrAfter", 0);
			// Only -1 and 1 are kept; anything else, including the default 0, becomes -1.
			if (beforeOrAfter != -1 && beforeOrAfter != 1) {
				beforeOrAfter = -1;
			}

			setting.setBeforeOrAfter(beforeOrAfter);

			// Days and hours are stored together as hours: 2 days and 5 hours give 2*24+5 = 53.
			int timeDiff =fs.getInt("emailDayDiff", 0)*24+fs.getInt("emailHourDiff",0);
			setting.setEmailTimeDiff(timeDiff);

			String sendRepeat = fs.getValue("sendRepeat");
			// When repeating is off, the setting's repeat value is left untouched.
			if ("Y".equals(sendRepeat)) {
				int repeatEveryNDay = fs.getInt("repeatEveryNDay", 0);
				// make sure it is not negative
				repeatEveryNDay = Math.max(repeatEveryNDay, 0);
				setting.setRepeatEveryNDay(repeatEveryNDay);
			}

			setting.setSubject(fs.getValue("subject"));

			PushNotificationTargetSetting.handleExtraEmailList(fs);

			int mailTo = 0;
			if("Y".equals(fs.getValue("mailToProcessStarter"))) {				
				mailTo |= 1;
			}			
			if("Y".equals(fs.getValue("mailToProcessExecutor"))) {
				mailTo |= 2;
			}			
			if("Y".equals(fs.getValue("mailToSupervisor"))) {				
				mailTo |= 4;
			}
			
			setting.setEmailTo(mailTo);
			
			setting.setExtraEmailTo(fs.getValue("extra_email_list"));
			
			String itemKeys = fs.getValue("item_keys");

			setting.setEmailFlag(fs.getValue("notification_flag"));
			setting.setPushNotificationFlag(fs.getValue("app_push_notification_flag"));
			setting.setPushNotificationKeys(itemKeys);
			setting.setPushNotificationNames(fs.getValue("item_display"));
		}

	}

	/**
	 * Tells the web service bound to an external process that one of its objects has moved on.
	 */
	private void notifyWorkflowListeners(ProcessInstance processInstance, User user, int objKey, String objType) {
		if (taskFlowExternalIF.isProcessExternal(processInstance.getCompanyKey(), processInstance.getProcessKey())) {
			taskFlowExternalIF.callWebServiceAsync(processInstance, user, objKey, objType);
		}
	}
}
