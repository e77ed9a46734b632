package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.ProjSubTeamMember;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.State;
import com.fenmetia.tm.data.StateDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskFlowWIF
{
    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private TaskFlowIF _taskFlowIF = null;

    @Autowired
    private UserIF userIF = null;

    @Autowired
    private TriggerIF triggerIF = null;

    //WorkFLow-SubTeam View Page
    private void viewSubTeam( WebContext cont )
            throws ServerException
    {
        Company company = TMWMUtil.getCompany( cont );
        TMWMUtil.getDomain( cont );
        User user = TMWMUtil.getUser( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );

        if ( !pp.canManage() )
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot do update project team" + pp.getProjObjKey() );

        String subTeamObjKey = fs.getValue( "subTeamObjKey" );
        cont.put( "subTeamObjKey", subTeamObjKey );

        if ( !subTeamObjKey.equals( "" ))
        {
            int subTeamKeyNum = Integer.parseInt( subTeamObjKey );
            List<ProjSubTeamMember> subteamMember = _taskFlowIF.getSubTeamMembers( subTeamKeyNum );
            List sortResultSubTeamMember = _taskFlowIF.sortProjSubTeamMembersByUserID( subteamMember );

            sortResultSubTeamMember = _taskFlowIF.correctSubteamMembers( company.getResourceBundle(), sortResultSubTeamMember );
            cont.put( "subteamMember", sortResultSubTeamMember );
        }

        List subteam = pp.getProject().getProjSubTeams(); //subteam name list
        List sortResultSubTeam = _taskFlowIF.sortProjSubTeamBasesByTeamName( subteam ); //subteam name list (for sorting by ASC)
        cont.put( "SubTeam", sortResultSubTeam );
        cont.put( "ProjTeam", pp.getProject().getProjTeam() );

        int ownerKey = pp.getProject().getProjBase().getProjOwnerKey();
        User owner = userIF.getUserByUserKey( company, ownerKey );
        cont.put( "Owner", owner );

        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, "p_view_team", "p_sub_team" );
    }

    //WorkFlow-SubTeam Update Page
    private void doSubTeam( WebContext cont )
            throws ServerException, SkipTemplateException
    {
        if ( isCancel( cont ))
        {
            rm.forwardRequest( cont, "p_view_team" );
            return;
        }
        Company company = TMWMUtil.getCompany( cont );
        User user = TMWMUtil.getUser( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );

        if ( !pp.canManage() )
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot do update project team" + pp.getProjObjKey() );

        String subName = fs.getValue( "subName" );
        String mgmtTeamString = fs.getValue( "management_team" ); //get text for mgmt team from form
        ValidationException veTemp = new ValidationException();

        try
        {
            _taskFlowIF.validateProjSubTeam( pp.getProject(), cont, fs, veTemp );
            if ( veTemp.hasMessage() ) throw veTemp;
        } catch ( ValidationException ve )
        {
            //For JSP Template
            cont.put( "subName", subName );
            List MgmtTeamString = new LinkedList();
            Iterator userIDs = CtuUtil.makeTokens( mgmtTeamString, ", \n\r" ).iterator();
            while ( userIDs.hasNext() )
            {
                User userID = userIF.getUserByUserID( company, (String) userIDs.next() );
                MgmtTeamString.add( userID );
            }
            cont.put( "management_team", MgmtTeamString );

            List MgmtTeamString2 = new LinkedList();
            userIDs = CtuUtil.makeTokens( mgmtTeamString, ", \n\r" ).iterator();
            while ( userIDs.hasNext() )
            {
                HashMap row = new HashMap();
                String UserID = "";
                String UserKey = "";
                String UserName = "";
                String UserStatus = "";
                String id = (String) userIDs.next();
                User userID = userIF.getUserByUserID( company, id );
                if ( userID != null )
                {
                    UserID = userID.getUserID();
                    UserKey = Integer.toString( userID.getUserKey() );
                    UserName = userID.getUserName();
                    UserStatus = userID.getUserStatus();
                } else
                {
                    UserID = mgmtTeamString;
                    UserKey = "-999";
                    UserName = mgmtTeamString;
                    UserStatus = "";
                }
                row.put( "UserID", UserID );
                row.put( "UserKey", UserKey );
                row.put( "UserName", UserName );
                row.put( "UserStatus", UserStatus );
                MgmtTeamString2.add( row );
            }
            cont.put( "management_team2", MgmtTeamString2 );

            TMWMUtil.setFormSetting( cont, fs );
            TMWMUtil.setValidationMessages( cont, ve.getMessages() );
            viewSubTeam( cont );
            return;
        }
        String subpageDone = null;
        String subTeamObjKey = fs.getValue( "subTeamObjKey" );
        ProjTeam pTeam = pp.getProject().getProjTeam();

        if ( !subTeamObjKey.equals( "" ))
        {
            ProjSubTeamBase oldProjSubTeam = null;
            try
            {
                oldProjSubTeam = pp.getProject().getProjSubTeam( Integer.parseInt( subTeamObjKey ) );
            } catch ( Exception e )
            {
                //No need to report any error
            }
            _taskFlowIF.updateProjSubTeam( company, user, pp.getProjObjKey(), oldProjSubTeam, subName, mgmtTeamString, pTeam );
            TMWMUtil.setDoneMessage( cont, "msg.done.update_sub_team", subpageDone );
        } else
        {
            int projSubTeamKey = _taskFlowIF.createProjSubTeam( company, user, pp.getProjObjKey(), subName );
            _taskFlowIF.createSubTeamMember( projSubTeamKey, mgmtTeamString, pTeam );
            TMWMUtil.setDoneMessage( cont, "msg.done.create_sub_team", subpageDone );
        }

        projectIF.removeCachedProject( company.getCompanyKey(), pp.getProjObjKey() );
        TMWMUtil.setDoneButton( cont, 1, "button.continue", "p_view_team", null, null );
        TMWMUtil.setDisplay( cont, null, "p_view_team", null );
    }

    //WorkFLow-TransitionsA View Page
    private void transiTionsA( WebContext cont )
            throws ServerException
    {
        Company company = TMWMUtil.getCompany( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );
        int udaSet = fs.getInt( "uda_set", -999 );
        String projKey = fs.getValue( "projKey" );

        //for JSP Template
        cont.put( "projKey", projKey );
        cont.put( "ProjObjKey", pp.getProjObjKey() );
        cont.put( "Project", pp.getProject().getProjBase() );

        int uda_set = getUdaSetFromSession( cont, fs );
        List loadStateDefs = _taskFlowIF.loadStateDefs( pp.getProjObjKey(), uda_set );
        cont.put( "loadStateDefs", loadStateDefs );

        List State = new LinkedList();
        List StateTransitionCond = null;
        List StateTransitions = null;
        List AuthToConditions = null;

        Iterator ite = loadStateDefs.iterator();

        String tempUda = new String(); //udaset
        if ( udaSet == -999 ) //no uda_set in the form, take it from the session
        {
            tempUda = (String) session.getAttribute( cont, TMWMUtil.getCompany( cont ).getDomainId(),
                                                     pp.getProjObjKey() + "CMD_WORK_FLOW_UdaSet" );
            if ( !tempUda.equals( "" ))
            {
                udaSet = Integer.parseInt( tempUda );
            }
        }

        while ( ite.hasNext() )
        {
            StateDef loadStateDef = (StateDef) ite.next();
            int State1Key = loadStateDef.getStateKey();
            StateTransitions = _taskFlowIF.loadStateTransitions( company.getCompanyKey(), pp.getProjObjKey(), State1Key );
            AuthToConditions = _taskFlowIF.loadAuthToConditions( company.getCompanyKey(), loadStateDef.getProcessKey(), State1Key );
            StateTransitionCond = _taskFlowIF.loadStateTransitionCond( company.getCompanyKey(), pp.getProjObjKey(), State1Key );

            State.add( new State( loadStateDef, StateTransitions, AuthToConditions, StateTransitionCond ) );
        }

        cont.put( "State", State );

        StateTransitions = _taskFlowIF.getNextSteps( company.getCompanyKey(), pp.getProjObjKey(), 0 );
        cont.put( "StateTransitions", StateTransitions );

        List subTeamsList = pp.getProject().getProjSubTeams(); //subteam name list
        cont.put( "subTeamsList", subTeamsList );

        int docCount = _taskFlowIF.getObjCount( company, pp.getProjObjKey(), udaSet );
        cont.put( "objCount", docCount );
        cont.put( "uda_set", udaSet );
        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, "p_work_flow", fs.getValue( "transitionsB" ).equals( "Y" ) ? "p_state_transitions_B" : "p_state_transitions" );
    }

    private void enableUdaTaskFlow( WebContext cont )
            throws ServerException
    {
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );
        Company company = TMWMUtil.getCompany( cont );
        User user = TMWMUtil.getUser( cont );
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectBase pb = pp.getProject().getProjBase();
        String topicLabel = ( pb.getTopicLabel().equals( "" ) )?rb.getString( "wm.label.topic" ):pb.getTopicLabel();
        String taskLabel1 = ( pb.getTaskLabel().equals( "" ) )?rb.getString( "wm.label.task" ):pb.getTaskLabel();
        String taskLabel2 = ( pb.getSecondTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_2" ):pb.getSecondTaskLabel();
        String taskLabel3 = ( pb.getThirdTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_3" ):pb.getThirdTaskLabel();
        String taskLabel4 = ( pb.getFourthTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_4" ):pb.getFourthTaskLabel();
        String taskLabel6 = ( pb.getFifthTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_6" ):pb.getFifthTaskLabel();
        String taskLabel7 = ( pb.getSixthTaskLabel().equals( "" ) )?rb.getString( "wm.label.task_level_7" ):pb.getSixthTaskLabel();

        int uda_set = getUdaSetFromSession( cont, fs );
        boolean bIsEnable = fs.getValue( "isEnable", "" ).equalsIgnoreCase( "true" );
        String strComefromPage = fs.getValue( "comefrom_page", "A" );
        _taskFlowIF.enableUdaTaskFlow( company.getCompanyKey(), pb, uda_set, bIsEnable );

        //Remove Triggers if the flow is disabled.
        if ( !bIsEnable )
        {
            triggerIF.removeTriggersByWorkflow( uda_set, pp.getProject(), company, user, true, true );
        }

        if ( uda_set == 5 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, "msg.done.enable_Uda_DocumentFlow" );
            else
                TMWMUtil.setDoneMessage( cont, "msg.done.disable_Uda_DocumentFlow" );
        } else if ( uda_set == 1 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, topicLabel
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, topicLabel
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 0 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel1
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel1
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 2 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel2
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel2
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 3 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel3
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel3
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 4 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel4
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel4
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 6 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel6
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel6
                                               + rb.getString( "msg.done.disable_flow" ) );
        } else if ( uda_set == 7 )
        {
            if ( bIsEnable )
                TMWMUtil.setDoneMessage( cont, taskLabel7
                                               + rb.getString( "msg.done.enable_flow" ) );
            else
                TMWMUtil.setDoneMessage( cont, taskLabel7
                                               + rb.getString( "msg.done.disable_flow" ) );
        }

        String forwardPage = "";
        if ( strComefromPage.equalsIgnoreCase( "A" ) )
        {
            forwardPage = "p_state_transitions";
        } else
        {
            forwardPage = "p_state_transitions_B";
        }
        TMWMUtil.setDoneButton( cont, 1, "button.continue", forwardPage, null, null );
        TMWMUtil.setDisplay( cont, null, "p_work_flow", null );
    }

    private void addtransiTions( WebContext cont )
            throws ServerException
    {
        Company company = TMWMUtil.getCompany( cont );
        TMWMUtil.getDomain( cont );
        User user = TMWMUtil.getUser( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );
        int udaSet = pp.getCurrentUdaSet();

        if ( !pp.canManage() )
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot do update project team" + pp.getProjObjKey() );

        List loadStateDefs = _taskFlowIF.loadStateDefs( pp.getProjObjKey(), udaSet );
        List State = new LinkedList();
        List StateTransitions = null;
        List AuthToConditions = null;
        List StateTransitionCond = null;

        Iterator ite = loadStateDefs.iterator();

        while ( ite.hasNext() )
        {
            StateDef loadStateDef = (StateDef) ite.next();
            int State1Key = loadStateDef.getStateKey();
            StateTransitions = _taskFlowIF.loadStateTransitions( company.getCompanyKey(), pp.getProjObjKey(), State1Key );
            AuthToConditions = _taskFlowIF.loadAuthToConditions( company.getCompanyKey(), loadStateDef.getProcessKey(), State1Key );
            StateTransitionCond = _taskFlowIF.loadStateTransitionCond( company.getCompanyKey(), pp.getProjObjKey(), State1Key );

            State.add( new State( loadStateDef, StateTransitions, AuthToConditions, StateTransitionCond ) );
        }

        cont.put( "State", State );
        List subTeamsList = pp.getProject().getProjSubTeams(); //subteam name list
        cont.put( "subTeamsList", subTeamsList );
        TMWMUtil.setFormSetting( cont, fs );
        TMWMUtil.setDisplay( cont, null, "p_work_flow", "p_add_transitions" );
    }

    private void doTransiTionsA( WebContext cont )
            throws ServerException
    {
        Company company = TMWMUtil.getCompany( cont );
        TMWMUtil.getDomain( cont );
        User user = TMWMUtil.getUser( cont );
        FormSetting fs = new FormSetting( cont.getRequest() );
        ProjectPath pp = projectIF.computeProjectPath( cont, session, fs, false );

        if ( !pp.canManage() )
            throw new AccessViolationServerException( "user " + user.getUserKey() + " cannot do update project team" + pp.getProjObjKey() );
        int udaSet = pp.getCurrentUdaSet();
        List loadStateDefs = _taskFlowIF.loadStateDefs( pp.getProjObjKey(), udaSet );
        Iterator ite = loadStateDefs.iterator();
        int temp = 0; //intialisation

        while ( ite.hasNext() )
        {
            StateDef stateDef = (StateDef) ite.next();
            String transitiontos = fs.getValue( "transition" + temp );

            //the START state must have a transition
            try
            {
                if ( stateDef.getStateName().equals( "START" ) && transitiontos.equals( "" ) )
                {
                    throw new ValidationException();
                }
            } catch ( ValidationException ve )
            {
                ve.addMessage( "msg.validation.pteam_start_transition" );
                TMWMUtil.setValidationMessages( cont, ve.getMessages() );
                TMWMUtil.setFormSetting( cont, fs );
                transiTionsA( cont );
                return;
            }

            //every transition needs an authorization
            if ( transitiontos.equals( "" ) )
                break;

            String authRoles = fs.getValue( "auth" + temp++ );

            try
            {
                if ( authRoles.equals( "" ) )
                {
                    throw new ValidationException();
                }
            } catch ( ValidationException ve )
            {
                ve.addMessage( "msg.validation.pteam_transition_auth" );
                TMWMUtil.setValidationMessages( cont, ve.getMessages() );
                TMWMUtil.setFormSetting( cont, fs );
                transiTionsA( cont );
                return;
            }

        } //end while

        loadStateDefs = _taskFlowIF.loadStateDefs( pp.getProjObjKey(), udaSet );
        ite = loadStateDefs.iterator();
        temp = 0;

        while ( ite.hasNext() )
        {
            StateDef stateDef = (StateDef) ite.next();
            String transitiontos = fs.getValue( "transition" + temp );
            if ( transitiontos.equals( "" ) )
                break;
            Iterator transitionto = CtuUtil.makeTokens( transitiontos, ", \n\r" ).iterator();

            String authRoles = fs.getValue( "auth" + temp ); //after validation

            Iterator AuthRole = CtuUtil.makeTokens( authRoles, ", \n\r" ).iterator();
            int auth = 0;
            String authRole = null;
            while ( AuthRole.hasNext() )
            {
                auth = Integer.parseInt( (String) AuthRole.next() );
                authRole = (String) AuthRole.next();
            }

            String dueday = fs.getValue( "DAY" + temp );
            String duehour = fs.getValue( "HOUR" + temp++ );
            int dueDay = 0;
            int dueHour = 0;
            if ( !dueday.equals( "" ) && !duehour.equals( "" ) )
            {
                dueDay = Integer.parseInt( dueday );
                dueHour = Integer.parseInt( duehour );
            } else
                if ( !dueday.equals( "" ) && duehour.equals( "" ) )
                {
                    dueDay = Integer.parseInt( dueday );
                } else
                    if ( dueday.equals( "" ) && !duehour.equals( "" ) )
                    {
                        dueHour = Integer.parseInt( duehour );
                    }
            int due = dueDay * 24 + dueHour;

            while ( transitionto.hasNext() )
            {
                String State2Key = (String) transitionto.next();
                int state2Key = Integer.parseInt( State2Key );
                _taskFlowIF.createStateTransition( company.getCompanyKey(), pp.getProjObjKey(), stateDef.getStateKey(), state2Key, "", "", "" );
            } //end while.transitionto

        } //end while..loadStateDefs

        TMWMUtil.setDoneMessage( cont, "msg.done.update_Transitions" );
        TMWMUtil.setDoneButton( cont, 1, "button.continue", "p_state_transitions", null, null );
        TMWMUtil.setDisplay( cont, null, "p_work_flow", null );
    } //end doTransitionA

}
