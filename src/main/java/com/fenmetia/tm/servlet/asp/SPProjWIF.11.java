package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudgetAccumulationPhaseReportBean;
import com.fenmetia.tm.data.SpBudgetExpenditure;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpResearchAchievement;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Web actions for project-level sp research achievement, budget expenditure
 * and budget accumulation phase report screens: viewing, adding, quick editing,
 * archiving and ordering their records, and preparing the matching templates.
 */
@Controller
public class SPProjWIF {

    private final Logger _cat = LoggerFactory.getLogger(getClass());

	@Autowired
	private VirtualSession session;
	@Autowired
	private SPProjIF _spProjIF = null; 
	@Autowired
    private ProjectIF projectIF = null;

    /**
     * Shows one achievement type's list for the project. Sorting and paging reuse the list kept in
     * the session, and the change logs of every listed record are merged into one list.
     */
    public void viewProjSpResearchAchievement(WebContext cont, FormSetting fs) throws ServerException {
        if (fs == null) fs = new FormSetting(cont.getRequest());
        // View screens build the project path from the request. The follow-up actions below read
        // it with getCachedProjectPath instead.
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        int objType = fs.getInt("objType", -1);
        // A missing objType reads as -1 and is rejected. Only indexes into
        // SP_RESEARCH_ACHIEVEMENT_TYPE pass, and message and label keys are later built from this
        // number.
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
        ListSortInfo listSortInfo = SortUtil.makeSessionSpRaSortInfo(cont, session);
        // A sort or page request re-sorts or re-pages the list already held in the session without
        // reading the store. Any other request reloads the list, honouring the user's
        // show-archived preference.
        if (fs.containsKey("sort_sp_ra") || fs.containsKey("page")) {
            listSortInfo.setAttrIndex(fs.getInt("sort_sp_ra", -1));
            listSortInfo.setPageNum(fs.getInt("page", -1));
        } else {
            List<SpResearchAchievement> originalSpRaList = _spProjIF.getAllSpResearchAchievementByAchievementType(project.getProjObjKey(), objType, dp.getSpRaShowArchived());
            listSortInfo.setList(objType, originalSpRaList, 0);
        }
    	List<SpResearchAchievement> resultSpRaList = listSortInfo.getList();
    	List<SpModLog> spRaModLogList = new ArrayList<SpModLog>();
    	for (SpResearchAchievement spRa : resultSpRaList) {
    		spRaModLogList.addAll(_spProjIF.getSpModLogs(spRa.getAchievementKey()));
    	}
        // Logs are gathered per record, so they arrive grouped by record. Sorting with
        // SpModLogComparator merges them into one order across all records.
        Collections.sort(spRaModLogList, new SpModLogComparator());
        cont.put("ViewProject", project);
        cont.put("spRaModLogList", spRaModLogList);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_ra_list", "p_view_sp_ra");
    }

    /**
     * Prepares the add form or the edit form for the records named in achievementKey. When
     * isIgnoreDefaultData is true, the stored values are not copied over what the form already
     * holds. The catch blocks pass true so a rejected submission keeps the user's input.
     */
    public void editProjSpResearchAchievement(
            WebContext cont,
            FormSetting fs,
            boolean isAddMode,
            boolean isIgnoreDefaultData)
    throws ServerException {
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
        if (!isAddMode) {
	        // achievementKey is a comma separated list of record keys. A token that is not a
	        // number, or that names no record, is skipped without a message. A repeated token maps
	        // to the same entry.
	        List<String> achievementKeyList = CtuUtil.makeTokens(fs.getValue("achievementKey"), ",");
	        Map<String, SpResearchAchievement> spRaMapByObjKey = new HashMap<String, SpResearchAchievement>();
	        for (String achievementKey : achievementKeyList) {
	        	SpResearchAchievement spRa = null;
	        	try {
	        	    // Throwing on a null lookup sends a missing record down the same skip path as
	        	    // a parse failure.
	        	    if (null == (spRa = _spProjIF.getSpResearchAchievement(Integer.parseInt(achievementKey)))) throw new Exception();
				} catch (Exception e) {
					continue;
				}
		        spRaMapByObjKey.put(achievementKey, spRa);
		        if (!isIgnoreDefaultData) {
		        	// Each record's fields get the suffix "_" plus its key, for example "_42", so
		        	// several records can share one form without name clashes.
		        	spRa.toFormSetting(fs, "_" + achievementKey);
		        }
	        }
	        cont.put("spRaMapByObjKey", spRaMapByObjKey);
		}
        cont.put("ViewProject", project);
        cont.put("isAddMode", isAddMode);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_ra_list", "p_edit_sp_ra");
    }
    
    public void addProjSpResearchAchievement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
		editProjSpResearchAchievement(cont, fs, true, isIgnoreDefaultData);
    }

    public void doAddProjSpResearchAchievement(WebContext cont) throws ServerException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		String menuTag = "p_view_sp_ra_list";
		// Carrying objType in the done command makes Continue return to the list of the same type.
		String doneCmd = "p_view_sp_ra?objType=" + objType;
		try {
		    // The submitted form is split into one FormSetting per record before the batch create.
		    // A ValidationException from either step redisplays the add form.
		    List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpResearchAchievementFormSetting(user, fs, objType);
		    _spProjIF.batchCreateSpResearchAchievement(user, project.getProjBase(), allFsList, objType);
		} catch (ValidationException ve) {
			// True keeps the submitted values on the redisplayed form.
			addProjSpResearchAchievement(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Add Proj Sp Research Achievement failed!", se);
			throw se;
		}
		// The message key depends on the type, so objType 2 reads "msg.done.add_sp_ra_2", and each
		// valid type needs its own key.
		TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_ra_" + objType);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    /**
     * Opens the quick edit form for the records ticked in the list. The "taskmove" parameter
     * carries their keys, comma separated.
     */
    public void quickEditProjSpResearchAchievement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		ValidationException ve = new ValidationException();
        String menuTag = "p_view_sp_ra_list";
        List<SpResearchAchievement> selectedPointList = _spProjIF.getSpResearchAchievementsByAchievementKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);
        if (!isIgnoreDefaultData) {
        	for (SpResearchAchievement spRa : selectedPointList) {
        		spRa.toFormSetting(fs, String.format("_%s", spRa.getAchievementKey()));
        	}
        }
        cont.put("selectedPointList", selectedPointList);
        cont.put("ViewProject", project);
        // With nothing selected, the user goes back to the list screen with a message instead of
        // getting an empty edit form.
        if (selectedPointList == null || selectedPointList.size() == 0) {
	        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ra_" + objType)));
        }
		if (ve.hasMessage()) {
			// The same fs still holds objType, so the list view can validate it and reload that
			// type.
			viewProjSpResearchAchievement(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_ra");
    }
    
    public void doQuickEditProjSpResearchAchievement(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		String menuTag = "p_view_sp_ra_list";
		String doneCmd = "p_view_sp_ra?objType=" + objType;
		try {
		    List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpResearchAchievementFormSetting(user, fs, objType);
		    _spProjIF.batchUpdateSpResearchAchievement(company, user, allFsList, objType);
		} catch (ValidationException ve) {
			// Redisplays the quick edit form with the submitted values rather than the stored
			// ones.
			quickEditProjSpResearchAchievement(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Quick Edit Proj Sp Research Achievement failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_ra_" + objType);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    /**
     * Archives the selected records of one type. An empty selection archives nothing and returns
     * to the list with a message.
     */
    public void setProjSpResearchAchievementArchived(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		String menuTag = "p_view_sp_ra_list";
		String doneCmd = "p_view_sp_ra?objType=" + objType;
		List<String> achievementKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");
		try {
			ValidationException ve = new ValidationException();
			if (achievementKeyList.size() == 0) {
		        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_ra_" + objType)));
			} else {
			    _spProjIF.setSpResearchAchievementArchived(achievementKeyList);
			}
			// Throwing the collected messages reuses the catch block below, so both failure paths
			// redisplay the list the same way.
			if (ve.hasMessage()) throw ve;
		} catch (ValidationException ve) {
			viewProjSpResearchAchievement(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		} catch (ServerException se) {
			_cat.warn("Set Proj Sp Research Achievement Archived failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.validation.archive_success_sp_ra_" + objType);
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    /**
     * Opens the ordering form for every record of the type, archived ones included. If there are
     * none, the user returns to the list with a message.
     */
    public void defineProjSpResearchAchievementOrder(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		ValidationException ve = new ValidationException();
        String menuTag = "p_view_sp_ra_list";
        List<SpResearchAchievement> selectedPointList = _spProjIF.getAllSpResearchAchievementByAchievementType(project.getProjObjKey(), objType, true);
        cont.put("selectedPointList", selectedPointList);
        cont.put("ViewProject", project);
        if (selectedPointList == null || selectedPointList.size() == 0) {
	        // This message is added as a key, not looked up in the resource bundle as the quick
	        // edit messages are.
	        ve.addMessage("msg.validation.at_least_define_order_sp_ra_" + objType);
        } else if (!isIgnoreDefaultData){
        	for (SpResearchAchievement spRa : selectedPointList) {
        		spRa.toFormSetting(fs, String.format("_%s", spRa.getAchievementKey()));
        	}
        }
		if (ve.hasMessage()) {
			viewProjSpResearchAchievement(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_define_sp_ra_order");
    }
    
    public void doDefineProjSpResearchAchievementOrder(WebContext cont) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
		int objType = fs.getInt("objType", -1);
        if (!(objType >= 0 && objType < AppConstants.SP_RESEARCH_ACHIEVEMENT_TYPE.length)) {
            throw new InvalidParameterServerException("invalid achievementType! " + objType);
        }
		String menuTag = "p_view_sp_ra_list";
		String doneCmd = "p_view_sp_ra?objType=" + objType;
		try {
		    _spProjIF.defineSpResearchAchievementSequence(user, fs);
		} catch (ValidationException ve) {
			// True keeps the order the user submitted on the redisplayed form.
			defineProjSpResearchAchievementOrder(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Define Proj Sp Research Achievement Order failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    /**
     * Lists budget expenditures for the project's valuate type and merges their change logs into
     * one sorted list.
     */
    public void viewProjSpBudgetExpenditureList(WebContext cont, FormSetting fs) throws ServerException {
        if (fs == null) fs = new FormSetting(cont.getRequest());
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        // The valuate type comes from the SP base computed for the project version held in the
        // path.
        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), pp.getProjVersion());
        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        int spValuateType = spProjBase.getValuateType();
        // Only positive valuate types are accepted. Zero or a negative value stops the screen with
        // an InvalidParameterServerException.
        if (!(spValuateType > 0)) {
            throw new InvalidParameterServerException("spValuateType: " + spValuateType);
        }
    	List<SpBudgetExpenditure> allSpBeTypeList = _spProjIF.getAllSpBudgetExpenditureByValuateType(project.getProjObjKey(), spValuateType, dp.getSpBeShowArchived());
        List<SpModLog> spBeModLogList = new ArrayList<SpModLog>();
    	for (SpBudgetExpenditure spBe : allSpBeTypeList) {
    		spBeModLogList.addAll(_spProjIF.getSpModLogs(spBe.getExpenditureKey()));
    	}
        Collections.sort(spBeModLogList, new SpModLogComparator());
        cont.put("ViewProject", project);
        cont.put("allSpBeTypeList", allSpBeTypeList);
        cont.put("spBeModLogList", spBeModLogList);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_be_list", "p_view_sp_be_list");
    }
    
    /**
     * Budget expenditure counterpart of the research achievement quick edit, with the keys also
     * taken from "taskmove". It has no objType.
     */
    public void quickEditProjSpBudgetExpenditure(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
		User user = TMWMUtil.getUser(cont);
		CtuResourceBundle rb = user.getResourceBundle();
		if (fs == null) fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		ValidationException ve = new ValidationException();
        String menuTag = "p_view_sp_be_list";
        List<SpBudgetExpenditure> selectedPointList = _spProjIF.getSpBudgetExpendituresByExpenditureKeyList(CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);
        if (!isIgnoreDefaultData) {
        	for (SpBudgetExpenditure spBe : selectedPointList) {
        		spBe.toFormSetting(fs, String.format("_%s", spBe.getExpenditureKey()));
        	}
        }
        cont.put("selectedPointList", selectedPointList);
        cont.put("ViewProject", project);
        // With nothing selected, the user goes back to the expenditure list with a message.
        if (selectedPointList == null || selectedPointList.size() == 0) {
	        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_be_service")));
        }
		if (ve.hasMessage()) {
			viewProjSpBudgetExpenditureList(cont, fs);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
		}
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_be");
    }
    
    public void doQuickEditProjSpBudgetExpenditure(WebContext cont) throws ServerException, SkipTemplateException {
		Company company = TMWMUtil.getCompany(cont);
		User user = TMWMUtil.getUser(cont);
		FormSetting fs = new FormSetting(cont.getRequest());
		ProjectPath.getCachedProjectPath(cont, session, true);
        String menuTag = "p_view_sp_be_list";
        String doneCmd = "p_view_sp_be_list";
		try {
		    List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpBudgetExpenditureFormSetting(user, fs);
		    _spProjIF.batchUpdateSpBudgetExpenditure(company, user, allFsList);
		} catch (ValidationException ve) {
			// Redisplays the form with the submitted values after a validation failure.
			quickEditProjSpBudgetExpenditure(cont, fs, true);
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			TMWMUtil.setFormSetting(cont, fs);
			return;
		} catch (ServerException se) {
			_cat.warn("Do Quick Edit Proj Sp Research Achievement failed!", se);
			throw se;
		}
		TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_be_service");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    /**
     * Builds one report bean per phase report of the latest formal SP base, keeping the report
     * order returned by the store.
     */
    public void viewProjSpBudgetAccumulationPhaseReportList(WebContext cont, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        if (fs == null) fs = new FormSetting(cont.getRequest());
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        List<SpPhaseReport> allPhaseReportList = _spProjIF.getAllSpPhaseReportByProjKey(latestFormalSpProjBase, true, true, true);
    	List<SpBudgetAccumulationPhaseReportBean> spBaPhaseReportBeanList = new ArrayList<SpBudgetAccumulationPhaseReportBean>();
    	SpBudgetAccumulationPhaseReportBean spBaPhaseReportBean;
    	for (SpPhaseReport spPhaseReport : allPhaseReportList) {
    		// Each bean is built against the same latest formal base that the reports were loaded
    		// from.
    		spBaPhaseReportBean = _spProjIF.makeSpBudgetAccumulationPhaseReportBean(company, spPhaseReport, latestFormalSpProjBase);
    		spBaPhaseReportBeanList.add(spBaPhaseReportBean);
    	}
        cont.put("spBaPhaseReportBeanList", spBaPhaseReportBeanList);
        cont.put("spProjBase", latestFormalSpProjBase);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_accumulation_phasereport_list", "p_view_sp_budget_accumulation_phasereport_list");
    }

}
