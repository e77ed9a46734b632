package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpSubprojectInfo;
import com.fenmetia.tm.data.SpSubprojectInfoPhaseReportBean;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/*************************************************************************************
*
* SP project related option handler.
*
*************************************************************************************/
@Controller
public class SPProjWIF
{
    //----
    // Attributes
    //----
    /** Logger. */
    private final Logger _cat = LoggerFactory.getLogger(getClass());
    /** Session object. */
    @Autowired
    private VirtualSession session;
    @Autowired
    private SPProjIF _spProjIF = null;
    @Autowired
    private ProjectIF projectIF = null;

    //----
    // Methods
    //----
    /**
     * Default define Sp project Phase Report related Manpower Requirement Change Order.
     * @param cont WebContext
     * @param fs FormSetting
     * @param isIgnoreDefaultData indicate ignore default value or not
     * @throws ServerException
     * @throws SkipTemplateException
     */
    public void defineProjSpManpowerRequirementChangeOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
            throws ServerException, SkipTemplateException
    {
        final Company company=TMWMUtil.getCompany(cont);
        
        // A null form means a direct request. A non-null form means a re-display after a failed
        // submit, which carries the user's input.
        if (fs==null)
        {
            fs=new FormSetting(cont.getRequest());
        }
        
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        // Only editable reports from the latest formal SP base are accepted. The view method
        // checks existence only, so locked reports can still be viewed.
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        // The project is loaded at the report's current version so the work uses that version's
        // data. A null result or a non-SP project is rejected with the same error.
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        ValidationException ve=new ValidationException();
        String menuTag="p_view_sp_mrc_phasereport_list";
        List<SpManpowerRequirementChange> selectedPointList=_spProjIF.getAllSpManpowerRequirementChangeByReportKey(spPhaseReportProj.getProjObjKey(),spPhaseReport.getReportKey(),true);
        
        cont.put("selectedPointList",selectedPointList);
        cont.put("ViewProject",spPhaseReportProj);

        // An empty or null change list is refused with a validation message, and the phase report
        // page is shown instead of the ordering page.
        if (selectedPointList==null || selectedPointList.size()==0)
        {
            ve.addMessage("msg.validation.at_least_define_order_sp_mrc");
        }
        else
        {
            // When the form is re-shown after a failed submit, isIgnoreDefaultData is true so the
            // user's submitted values stay and are not overwritten by the stored ones.
            if (!isIgnoreDefaultData)
            {
                for(SpManpowerRequirementChange spMrc : selectedPointList)
                {
                    // Each row's stored values go into the shared form under a suffix built from
                    // its manpower key, so rows do not collide; manpowerKey 12 fills fields ending
                    // in "_12".
                    spMrc.toFormSetting(fs,String.format("_%s",spMrc.getManpowerKey()));
                }
            }
        }

        if (ve.hasMessage())
        {
            viewProjSpManpowerRequirementChangePhaseReport(cont,fs);
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            return;
        }
        
        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null,menuTag,"p_define_sp_mrc_order");
    }

    /**
     * Do define Sp project Phase Report related Manpower Requirement Change Order.
     * @param cont WebContext
     * @throws ServerException
     * @throws SkipTemplateException
     */
    public void doDefineProjSpManpowerRequirementChangeOrder(WebContext cont) throws ServerException, SkipTemplateException
    {
        final Company company=TMWMUtil.getCompany(cont);
        final User user=TMWMUtil.getUser(cont);
        
        FormSetting fs=new FormSetting(cont.getRequest());
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        // The done button sends the user back to the phase report named by the request's
        // reportKey.
        String menuTag="p_view_sp_mrc_phasereport_list",doneCmd="p_view_sp_mrc_phasereport?reportKey="+reportKey;
        
        try
        {
            // A ValidationException leaves the user on the ordering page. Any other
            // ServerException is logged and rethrown.
            _spProjIF.defineSpManpowerRequirementChangeSequence(user,fs);
        }
        catch (ValidationException ve)
        {
            // The ordering page is rebuilt with isIgnoreDefaultData true so the rejected input
            // stays on screen next to the messages.
            defineProjSpManpowerRequirementChangeOrder(cont,fs,true);        
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            TMWMUtil.setFormSetting(cont,fs);
            return;
        }
        catch (ServerException se)
        {
            _cat.warn("Do Define Proj Sp Manpower Requirement Change Order failed!",se);
            throw se;
        }
        
        TMWMUtil.setDoneMessage(cont,"msg.done.update_general");
        TMWMUtil.setDoneButton(cont,1,"button.continue",doneCmd,null,null);
        TMWMUtil.setDisplay(cont,null,menuTag,null);
    }

    /**
     * Select Sp project Phase Report related Manpower Requirement.
     * @param cont WebContext
     * @throws ServerException
     */
    public void selectProjSpManpowerRequirement(WebContext cont) throws ServerException
    {
        Company company=TMWMUtil.getCompany(cont);
        FormSetting fs=new FormSetting(cont.getRequest());
        
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        // With no do_query in the request, the query runs on the first visit. Any value other than
        // "true" shows the form with no result list.
        if (!fs.containsKey("do_query"))
        {
            fs.put("do_query","true");
        }
        
        if (fs.getValue("do_query").equals("true"))
        {
            final String name=fs.getValue("name");
            final int officialRank=fs.getInt("official_rank",0);
            // The map is keyed by the original manpower key; the loop below uses it only to test
            // whether a requirement is already in the report.
            final Map<Integer, List<SpManpowerRequirementChange>> existedSpMrcOriginalObjKeyMap=_spProjIF.getSpManpowerRequirementChangeMapByOriginalObjKey(_spProjIF.getAllSpManpowerRequirementChangeByReportKey(spPhaseReportProj.getProjObjKey(),spPhaseReport.getReportKey(),false));
            final List<SpManpowerRequirement> allSpMrList=_spProjIF.getAllFormalSpManpowerRequirementByProjKey(spPhaseReportProj.getProjObjKey(),spPhaseReport.getCurrentVersion());
            final List<SpManpowerRequirement> resultList=new ArrayList();
            
            for(SpManpowerRequirement spMr : allSpMrList)
            {
                // A requirement is skipped if this report already has a change for it, so it
                // cannot be picked twice. The name filter is a case-insensitive substring match
                // ("eng" matches "Senior Engineer") and an empty name turns it off. An official
                // rank of 0 or less turns off the rank filter.
                if (existedSpMrcOriginalObjKeyMap.containsKey(spMr.getManpowerKey())
                    || (name.length()>0 && !spMr.getName().toUpperCase().contains(name.toUpperCase()))
                    || (officialRank>0 && officialRank!=spMr.getOfficialRank())
                    )
                {
                    continue;
                }
                
                resultList.add(spMr);
            }
            
            cont.put("resultList",resultList);
        }
        
        // Only the presence of "prt" matters; its value is ignored.
        cont.put("Printable",fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont,fs);        
        TMWMUtil.setDisplay(cont,null,"p_select_sp_mr","p_select_sp_mr");
    }

    /**
     * Batch add project original Sp Manpower Requirement.
     * @param cont WebContext
     * @throws ServerException
     */
    public void addProjOriginalSpManpowerRequirement(WebContext cont) throws ServerException
    {
        final Company company=TMWMUtil.getCompany(cont);
        final User user=TMWMUtil.getUser(cont);
        
        FormSetting fs=new FormSetting(cont.getRequest());
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        List<String> manpowerKeyStrList=CtuUtil.makeTokens(fs.getValue("originalManpowerKey"),",");
        Set<Integer> manpowerKeyList=new HashSet();
        
        // Keys come from a comma-separated field. Tokens that are not numbers are dropped, and the
        // set removes duplicates, so "3,x,3,5" gives {3, 5}.
        for(String manpowerKeyStr : manpowerKeyStrList)
        {
            try
            {
                manpowerKeyList.add(Integer.parseInt(manpowerKeyStr));
            }
            catch (Exception e)
            {
                // skip keys that are not numbers
            }
        }

        try
        {
            _spProjIF.createOriginalSpManpowerRequirementChange(user,spPhaseReportProj.getProjBase(),spPhaseReport,manpowerKeyList);
        }
        catch (ServerException se)
        {
            // The failure is logged here and then rethrown, so the caller still receives it.
            _cat.warn("Add Proj Original Sp Manpower Requirement failed!",se);
            throw se;
        }
        
        // After creating, the phase report view is drawn from the same form, which still carries
        // reportKey.
        viewProjSpManpowerRequirementChangePhaseReport(cont,fs);
    }

    /**
     * Show Phase Report overview of specified Sp Subproject Info.
     * @param cont WebContext
     * @throws ServerException
     */
    public void viewProjSpSubprojInfoPhaseReportList(WebContext cont) throws ServerException
    {
        Company company=TMWMUtil.getCompany(cont);
        FormSetting fs=new FormSetting(cont.getRequest());

        // The view methods build the project path from the request. The edit and do methods use
        // the cached path instead.
        ProjectPath pp=projectIF.computeProjectPath(cont,session,fs,true);
        pp.toProjectView();

        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        final List<SpPhaseReport> allPhaseReportList=_spProjIF.getAllSpPhaseReportByProjKey(latestFormalSpProjBase,true,true,true);
        final List<SpSubprojectInfoPhaseReportBean> spSubprojInfoPhaseReportBeanList=new ArrayList();
        // Each bean is built against the one before it, so the order of the report list matters.
        // The first bean gets null.
        SpSubprojectInfoPhaseReportBean previousSpSubprojInfoPhaseReportBean=null;
        
        for(SpPhaseReport spPhaseReport : allPhaseReportList)
        {
            final SpSubprojectInfoPhaseReportBean spSubprojInfoPhaseReportBean=_spProjIF.makeSpSubprojInfoPhaseReportBean(company,spPhaseReport,null,latestFormalSpProjBase,previousSpSubprojInfoPhaseReportBean);
            spSubprojInfoPhaseReportBeanList.add(spSubprojInfoPhaseReportBean);
            previousSpSubprojInfoPhaseReportBean=spSubprojInfoPhaseReportBean;
        }
        
        cont.put("spSubprojInfoPhaseReportBeanList",spSubprojInfoPhaseReportBeanList);
        cont.put("spProjBase",latestFormalSpProjBase);

        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null,"p_view_sp_subproj_info_phasereport_list","p_view_sp_subproj_info_phasereport_list");
    }

    /**
     * Show Sp Subproject Info in specified Phase Report.
     * @param cont WebContext
     * @param fs FormSetting
     * @throws ServerException
     */
    public void viewProjSpSubprojInfoPhaseReport(WebContext cont, FormSetting fs) throws ServerException
    {
        Company company=TMWMUtil.getCompany(cont);

        if (fs==null)
        {
            fs=new FormSetting(cont.getRequest());
        }
        
        ProjectPath pp=projectIF.computeProjectPath(cont,session,fs,true);
        pp.toProjectView();

        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        DisplayPreferences dp=TMWMUtil.getDisplayPreferences(cont);
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        // Unlike the edit paths, a report that is not editable is still accepted here, because
        // this method only displays it.
        if (spPhaseReport==null)
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        cont.put("ViewProject",spPhaseReportProj);
        cont.put("spPhaseReport",spPhaseReport);
        
        ListSortInfo listSortInfo=SortUtil.makeSessionSpSubprojInfoSortInfo(cont,session);
        
        // A sort or page request reuses the list already held in the session sort info, so it is
        // not fetched again. Any other request reloads the list for this report and stores it
        // under reportKey.
        if (fs.containsKey("sort_sp_subproj_info") || fs.containsKey("page"))
        {
            listSortInfo.setAttrIndex(fs.getInt("sort_sp_subproj_info",-1));
            // If only one of the two parameters is sent, the other is set to -1.
            listSortInfo.setPageNum(fs.getInt("page",-1));
        }
        else
        {
            listSortInfo.setList(reportKey,_spProjIF.getAllSpSubprojInfoByReportKey(spPhaseReportProj.getProjObjKey(),spPhaseReport.getReportKey(),dp.getSpSubprojInfoShowArchived()),0);
        }
        
        List<SpSubprojectInfo> resultSpSubprojInfoList=listSortInfo.getList();
        
        // No previous bean is passed here, unlike the overview list, which chains beans from one
        // report to the next.
        SpSubprojectInfoPhaseReportBean spSubprojInfoPhaseReportBean=_spProjIF.makeSpSubprojInfoPhaseReportBean(company,spPhaseReport,resultSpSubprojInfoList,latestFormalSpProjBase,null);
        cont.put("spSubprojInfoPhaseReportBean",spSubprojInfoPhaseReportBean);
        
        final List<SpModLog> spSubprojInfoModLogList=new ArrayList();
        
        // Logs are gathered for every listed subproject and then sorted as one list, so entries
        // from different subprojects interleave in comparator order.
        for(SpSubprojectInfo spSubprojInfo : resultSpSubprojInfoList)
        {
            spSubprojInfoModLogList.addAll(_spProjIF.getSpModLogs(spSubprojInfo.getSubprojectKey()));
        }
        
        Collections.sort(spSubprojInfoModLogList,new SpModLogComparator());
        
        cont.put("spSubprojInfoModLogList",spSubprojInfoModLogList);

        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null,"p_view_sp_subproj_info_phasereport_list","p_view_sp_subproj_info_phasereport");
    }

    /**
     * Add / Edit Sp Subproject Info into specified Phase Report.
     * @param cont WebContext
     * @param fs FormSetting
     * @param isAddMode indicate Add mode or edit mode
     * @param isIgnoreDefaultData indicate ignore default data or not
     * @throws ServerException
     */
    public void editProjSpSubprojInfo(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException
    {
        Company company=TMWMUtil.getCompany(cont);
        
        if (fs==null)
        {
            fs=new FormSetting(cont.getRequest());
        }
        
        ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        Project project=pp.getProject();
        SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        if (!isAddMode)
        {
            // In edit mode the subproject keys come as a comma-separated list. Any key that cannot
            // be parsed or found is silently left out.
            List<String> subprojectKeyList=CtuUtil.makeTokens(fs.getValue("subprojectKey"),",");
            Map<String, SpSubprojectInfo> spSubprojInfoMapByObjKey=new HashMap();
            
            for(String subprojectKey : subprojectKeyList)
            {
                SpSubprojectInfo spSubprojInfo=null;
                
                try
                {
                    // A null lookup is turned into an exception so that unknown keys and
                    // unparseable keys are skipped by the same catch.
                    if ((spSubprojInfo=_spProjIF.getSpSubprojInfo(Integer.parseInt(subprojectKey)))==null)
                    {
                        throw new Exception();
                    }
                }
                catch (Exception e)
                {
                    continue;
                }
        
                // The map is keyed by the token as submitted, and that same token forms the field
                // suffix, so "07" gives fields ending in "_07" and the map key "07".
                spSubprojInfoMapByObjKey.put(subprojectKey,spSubprojInfo);
                
                if (!isIgnoreDefaultData)
                {
                    spSubprojInfo.toFormSetting(fs,"_"+subprojectKey);
                }
            }
        
            cont.put("spSubprojInfoMapByObjKey",spSubprojInfoMapByObjKey);
        }
        
        List<TaskBase> laborBudgetTaskList=_spProjIF.getAllLaborBudgetTask(spPhaseReportProj,spPhaseReport.getCurrentVersion());
        
        cont.put("ViewProject",project);
        cont.put("laborBudgetTaskList",laborBudgetTaskList);
        cont.put("isAddMode",isAddMode);
        cont.put("Printable",fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont,fs);
        TMWMUtil.setDisplay(cont,null,"p_view_sp_subproj_info_phasereport_list","p_edit_sp_subproj_info");
    }

    /**
     * Default Add Sp Subproject Info into specified Phase Report.
     * @param cont WebContext
     * @param fs FormSetting
     * @param isIgnoreDefaultData indicate ignore default data or not
     * @throws ServerException
     */
    public void addProjSpSubprojInfo(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException
    {
        // In add mode the edit loop never runs, so isIgnoreDefaultData has no effect here.
        editProjSpSubprojInfo(cont,fs,true,isIgnoreDefaultData);
    }

    /**
     * Do Add Sp Subproject Info into specified Phase Report.
     * @param cont WebContext
     * @throws ServerException
     */
    public void doAddProjSpSubprojInfo(WebContext cont) throws ServerException
    {
        final Company company=TMWMUtil.getCompany(cont);
        final User user=TMWMUtil.getUser(cont);
        
        FormSetting fs=new FormSetting(cont.getRequest());
        final ProjectPath pp=ProjectPath.getCachedProjectPath(cont,session,true);
        final Project project=pp.getProject();
        final SPProjectBase latestFormalSpProjBase=_spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        
        int reportKey=fs.getInt("reportKey",-1);
        SpPhaseReport spPhaseReport=_spProjIF.getSpPhaseReport(latestFormalSpProjBase,reportKey);
        
        if (spPhaseReport==null || !spPhaseReport.isEditable())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        Project spPhaseReportProj=projectIF.getProject(company,project.getProjObjKey(),Integer.valueOf(spPhaseReport.getCurrentVersion()));
        
        if (spPhaseReportProj==null || !spPhaseReportProj.getProjBase().isSPProject())
        {
            throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        // The done button goes back to the same phase report, using the key read from the stored
        // report.
        String menuTag="p_view_sp_subproj_info_phasereport_list",doneCmd="p_view_sp_subproj_info_phasereport?reportKey="+spPhaseReport.getReportKey();
        
        try
        {
            // The batch form is first split into one FormSetting per subproject. A
            // ValidationException from either step re-shows the add form with the user's input.
            final List<FormSetting> allFsList=_spProjIF.separateBatchUpdateSpSubprojInfoFormSetting(user,fs);
                
            _spProjIF.batchCreateSpSubprojInfo(user,spPhaseReportProj.getProjBase(),allFsList,spPhaseReport);
        }
        catch (ValidationException ve)
        {
            // Validation messages and the form are set after the add form is rebuilt so the page
            // shows them with the submitted values.
            addProjSpSubprojInfo(cont,fs,true);
            TMWMUtil.setValidationMessages(cont,ve.getMessages());
            TMWMUtil.setFormSetting(cont,fs);
            return;
        }
        catch (ServerException se)
        {
            // The failure is logged here and then rethrown, so the caller still receives it.
            _cat.warn("Do Add Proj Sp Subproj Info failed!",se);
            throw se;
        }
        
        TMWMUtil.setDoneMessage(cont,"msg.done.add_sp_subproj_info");
        TMWMUtil.setDoneButton(cont,1,"button.continue",doneCmd,null,null);
        TMWMUtil.setDisplay(cont,null,menuTag,null);
    }
}
