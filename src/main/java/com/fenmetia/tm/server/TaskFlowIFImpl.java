package com.fenmetia.tm.server;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.ProjSubTeam;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjTeamMember;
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
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionTemplate;
import org.webmacro.servlet.WebContext;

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
        int key = 0;
        ToDo toDo = new ToDo();
        toDo.setCompanyKey(company.getCompanyKey());
        toDo.setProjObjKey(projObjKey);
        toDo.setToDoType(toDoType);
        toDo.setObjKey(objKey);
        toDo.setObjType(objType);
        toDo.setInstanceKey(processInstanceKey);
        toDo.setStateKey(stateInstanceKey);
        toDo.setSummary(summary);
        toDo.setToDoDesc(toDoDesc);
        toDo.initUpdateInfo(User.DUMMY_USER_KEY);

        // The construction time is replaced by setTime, so the due time is the due value taken as
        // milliseconds since the epoch. For example, due = 60000 gives one minute after the epoch.
        Timestamp cal = new Timestamp(System.currentTimeMillis());
        cal.setTime(due);

        toDo.setDueTime(cal);
        key = ToDoDao.insertToDo(toDo);
            return key;

    }

    /**
     * This method to create new project sub-team.
     *
     *
     * @param subteamName: subteam's name
     * @return the key of the new sub-team
     */
    @Override
    @Transactional
    public int createProjSubTeam(Company company, User user, int projObjKey, String subteamName)
            throws ServerException {
        int key = 0;

                ProjSubTeamBase psTeamTemp = new ProjSubTeamBase();
                psTeamTemp.setProjectKey(projObjKey);
                psTeamTemp.setSubTeamName(subteamName);
                psTeamTemp.initUpdateInfo(user.getUserKey());

                key = ProjSubTeamDao.insertProjSubTeam(psTeamTemp);
                return key;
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
                logger.info("updateProjSubTeam BefSubTeamName: "+((ProjSubTeamBase)oldProjSubTeam).getSubTeamName() +" ==to==> AfterSubTeamName: "+subteamName);

                // The stored sub-team is reloaded so the change record compares it against a new
                // setting that carries only the new name.
                ProjSubTeam oldPjsubeam = ProjSubTeamDao.loadProjSubTeam(user, oldProjSubTeam.getProjSubTeamKey());
                ProjSubTeam pstNew = new ProjSubTeam();
                pstNew.setSubTeamName(subteamName);
                oldPjsubeam.setNewSetting(pstNew);

                // The update is written before the change is recorded, so a logging failure cannot
                // stop it.
                ProjSubTeamDao.updateProjSubTeam(oldPjsubeam);

                logger.info("updateProjSubTeam 1");
                // It's distributed transaction
                try {
                    // Any exception while recording the change is logged and not rethrown, so it
                    // does not reach the caller.
                    ChangeIF change = new ChangeIF(company, oldPjsubeam, user,
                            oldPjsubeam.getProjectKey(),
                            false);
                    ModLog newlog = new ModLog();
                    newlog.initCreateInfo(user.getUserKey());
                    change.recordChange(user, newlog);

                    ModLogDao.insertModLog(newlog);
                } catch (Exception e) {
                    logger.error("Exception: " + e.getMessage(), e );
                }
    }

    /**
     * This method to delete a project sub-team with its members.
     */
    @Override
    @Transactional
    public void deleteProjSubTeam(Company company, User user, ProjSubTeamBase oldProjSubTeam)
            throws ServerException {
        //刪除
        ProjSubTeam psTeamTemp = ProjSubTeamDao.loadProjSubTeam(user, oldProjSubTeam.getProjSubTeamKey());

        // The sub-team, its members and its resource rows are removed in one transaction.
        ProjSubTeamDao.deleteProjSubTeam(psTeamTemp);
        //刪除子團隊成員
        ProjSubTeamDao.deleteProjSubTeamMembers(oldProjSubTeam.getProjSubTeamKey());
        //刪除外協 工時權限
        ProjSubTeamDao.deleteProjectHumanResourceByProSubTeamKey(oldProjSubTeam.getProjSubTeamKey());

        // It's distributed transaction
        try {
            //把刪除的結果記錄到ModLog
            ChangeIF change = new ChangeIF(company, psTeamTemp, user,
                    oldProjSubTeam.getProjectKey(),
                    true, 6, 0);

            ModLog newlog = new ModLog();
            newlog.initCreateInfo(user.getUserKey());
            change.recordChange(user, newlog);
            ModLogDao.insertModLog(newlog);

        } catch (Exception e) {
            logger.error("Exception: " + e.getMessage(), e );
        }
    }

    /**
     * This method to create new project sub-team member.
     *
     * @param mgmtTeamString:  a list of users from management team
     * @param projSubTeamKey the sub-team the members are added to
     */
    @Override
    @Transactional
    public Set<Integer> createSubTeamMember(int projSubTeamKey, String mgmtTeamString, ProjTeam projTeam) {
        ProjSubTeamMember pstMem = null;
        List<ProjTeamMember> projTeamMembers = projTeam.getProjTeamMembers();
        String[] refMemArray = null;
        Set<Integer> refMemSet = new HashSet<Integer>();

        // Nothing is inserted when the project team has no member list or the string is empty; the
        // returned set is then empty. Keys are not checked against the project team's members.
        if (projTeamMembers != null && !mgmtTeamString.equals("")) {
            refMemArray = mgmtTeamString.split(",");
            // Each comma-separated token must be a plain integer. A blank, spaced or empty token,
            // as in "3,,4", makes parseInt throw NumberFormatException.
            for (String refMem : refMemArray) { //form a key integer set
                refMemSet.add(Integer.parseInt(refMem));
            }
            // The set drops repeated keys, so each user is inserted only once. For example,
            // "12,7,12" inserts 7 and 12 and returns {7, 12}. HashSet order decides the insert
            // order, not the input order.
            for (Integer oldMemKey : refMemSet) {

                pstMem = new ProjSubTeamMember();
                pstMem.setProjSubTeamKey(projSubTeamKey);
                pstMem.setUserKey(oldMemKey);

                ProjSubTeamDao.insertProjSubTeamMember(pstMem);
            }

        }
        // Returns exactly the user keys that were inserted.
        return refMemSet;

    }

    /**
     * This method to delete all members of a project sub-team.
     *
     * @param projSubTeamKey: the sub-team whose members are deleted
     */
    @Override
    @Transactional
    public void deleteProjSubTeamMember(int projSubTeamKey) {

        // Removes every member of the sub-team, not a single member.
        ProjSubTeamDao.deleteProjSubTeamMembers(projSubTeamKey);

    }

    @Override
    public List<ProjSubTeamMember> getSubTeamMembers(int projSubTeamKey) throws ServerException {
        return ProjSubTeamDao.loadProjSubTeamMembers(projSubTeamKey);
    }

}
