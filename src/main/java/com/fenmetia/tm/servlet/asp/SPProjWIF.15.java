package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpOwnedCurriculumFund;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SPProjWIF{

  private final Logger _cat = LoggerFactory.getLogger(getClass());

	@Autowired
	private VirtualSession session;

	@Autowired
	private SPProjIF _spProjIF = null;

	@Autowired
	private ProjectIF projectIF = null;

	@Autowired
	private TopicIF topicIF = null;
	
	// Sp Owned Curriculum Fund
	// * Add
	public void addProjSpOwnedCurriculumFund(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
									throws ServerException{
		editProjSpOwnedCurriculumFund(cont, fs, true, isIgnoreDefaultData);
	}
	public void doAddProjSpOwnedCurriculumFund(WebContext cont)
									throws ServerException{
		Company company = TMWMUtil.getCompany(cont);
  	User user = TMWMUtil.getUser(cont);
  	FormSetting fs = new FormSetting(cont.getRequest());
  	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
  	Project project = pp.getProject();
  	SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
  											project.getProjBase());
  	int reportKey = fs.getInt("reportKey", -1);
  	SpPhaseReport spPhaseReport =
  			_spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
  	if(spPhaseReport == null || !spPhaseReport.isEditable())
  		throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
	
		Project spPhaseReportProj = projectIF.getProject(company,
											project.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if(spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
		
    int parentObjKey = fs.getInt("parentObjKey", 0);
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    String doneCmd = "p_view_sp_owned_curriculum_fund_phasereport?reportKey="+reportKey
    						+"&parentObjKey="+parentObjKey;

    try{
    	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpOwnedCurriculumFundFormSetting(
    													user, fs);
    	_spProjIF.batchCreateSpOwnedCurriculumFund(user, spPhaseReportProj, reportKey, allFsList);
    }catch(ValidationException ve){
    	addProjSpOwnedCurriculumFund(cont, fs, true);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	return;
    }catch(ServerException se){
      _cat.warn("Do Add Proj Sp Owned Curriculum Fund failed!", se);
      throw se;
    }
    
    TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_ocf");
    TMWMUtil.setDoneButton(cont, 1, "button.continue",
    						doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	// * Quick Edit
	public void quickEditProjSpOwnedCurriculumFund(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
									throws ServerException, SkipTemplateException{
		// Get user info
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    
    // Get the parameters from request
    if(fs == null)  //not from view page
    	fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
    
    ValidationException ve = new ValidationException();
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    List<SpOwnedCurriculumFund> selectedPointList =
    		_spProjIF.getSpOwnedCurriculumFundsByCurriculumFundKeyList(
    								CtuUtil.makeTokens(fs.getValue("taskmove"), ","), false);

		// form setting
		if(!isIgnoreDefaultData)
    	for(SpOwnedCurriculumFund spOcf : selectedPointList)
    		spOcf.toFormSetting(fs, String.format("_%s", spOcf.getCurriculumFundKey()));
    
    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);
    
    if(selectedPointList == null || selectedPointList.size() == 0){
      ve.addMessage( String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
      										rb.getString("wm.label.sp_ocf")));
    }
    
    // If there are validation messages
    if(ve.hasMessage()){
    	viewProjSpOwnedCurriculumFundPhaseReport(cont, fs);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	return;
    }
    
    // Jump to the template
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_owned_curriculum_fund");
	}
	// * doQuickEdit
	public void doQuickEditProjSpOwnedCurriculumFund(WebContext cont)
									throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
  	User user = TMWMUtil.getUser(cont);
  	FormSetting fs = new FormSetting(cont.getRequest());
  	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
  	Project project = pp.getProject();
  	SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
  											project.getProjBase());
  	int reportKey = fs.getInt("reportKey", -1);
  	SpPhaseReport spPhaseReport =
  			_spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
  	if(spPhaseReport == null || !spPhaseReport.isEditable())
  		throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
	
		Project spPhaseReportProj = projectIF.getProject(company,
											project.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if(spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);

    int parentObjKey = fs.getInt("parentObjKey", 0);
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    String doneCmd = "p_view_sp_owned_curriculum_fund_phasereport?reportKey="+reportKey
			+"&parentObjKey="+parentObjKey;

    try{
    	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpOwnedCurriculumFundFormSetting(
    													user, fs);
    	_spProjIF.batchUpdateSpOwnedCurriculumFund(company, user, allFsList);
    }catch(ValidationException ve){
     	quickEditProjSpOwnedCurriculumFund(cont, fs, true);
     	TMWMUtil.setValidationMessages(cont, ve.getMessages());
     	return;
    }catch(ServerException se){
      _cat.warn("Do Quick Edit Proj Sp Owned Curriculum Fund failed!", se);
      throw se;
    }
    
    TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_ocf");
    TMWMUtil.setDoneButton(cont, 1, "button.continue",
   							doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	// * Archived
	public void setProjSpOwnedCurriculumFundArchived(WebContext cont)
										throws ServerException, SkipTemplateException{
		// Get user info
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    
    // Get the parameters from request
    FormSetting fs = new FormSetting(cont.getRequest());
    
    ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    int reportKey = fs.getInt("reportKey", 0);
    int parentObjKey = fs.getInt("parentObjKey", 0);
    List<String> curriculumFundKeyList = CtuUtil.makeTokens(fs.getValue("taskmove"), ",");

    Company company = TMWMUtil.getCompany(cont);
    Project project = pp.getProject();
    SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
    										project.getProjBase());
    SpPhaseReport spPhaseReport =
    		_spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
    if(spPhaseReport == null || !spPhaseReport.isEditable())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);

    Project spPhaseReportProj = projectIF.getProject(company,
    										project.getProjObjKey(), spPhaseReport.getCurrentVersion());
    if(spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);

    if(curriculumFundKeyList.size() > 0){
    	List<SpOwnedCurriculumFund> reportSpOcfList =
    			_spProjIF.getAllSpOwnedCurriculumFundByReportKey(spPhaseReportProj.getProjObjKey(),
    								reportKey, true);
    	List<String> reportFundKeyList = new ArrayList<String>();
    	if(reportSpOcfList != null)
    		for(SpOwnedCurriculumFund spOcf : reportSpOcfList)
    			reportFundKeyList.add(String.valueOf(spOcf.getCurriculumFundKey()));
    	for(String curriculumFundKey : curriculumFundKeyList)
    		if(curriculumFundKey == null || !reportFundKeyList.contains(curriculumFundKey.trim()))
    			throw new InvalidParameterServerException("invalid curriculumFundKey! "+curriculumFundKey);
    }
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    String doneCmd = "p_view_sp_owned_curriculum_fund_phasereport?reportKey="+reportKey
    										+"&parentObjKey="+parentObjKey;

    try{
    	ValidationException ve = new ValidationException();
    	if(curriculumFundKeyList.size() == 0)
    		ve.addMessage( String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
  										rb.getString("wm.label.sp_ocf")));
    	else
    		_spProjIF.setSpOwnedCurriculumFundArchived(curriculumFundKeyList);
    	
    	if(ve.hasMessage())
    		throw ve;
    	
    }catch(ValidationException ve){
    	viewProjSpOwnedCurriculumFundPhaseReport(cont, fs);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	return;
    }catch(ServerException se){
      _cat.warn("Set Proj Sp Owned Curriculum Fund Archived failed!", se);
      throw se;
    }

    // Jump to the done page
    TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_ocf_success");
    TMWMUtil.setDoneButton(cont, 1, "button.continue",
    							doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	// * Order
	public void defineProjSpOwnedCurriculumFundOrder(WebContext cont,
							FormSetting fs, boolean isIgnoreDefaultData)
									throws ServerException, SkipTemplateException{
		// Get user info
  	Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    
    // Get the parameters from request
    if(fs == null)  //not from view page
    	fs = new FormSetting(cont.getRequest());
   	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
  	Project project = pp.getProject();
  	SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
  																									project.getProjBase());
  	int reportKey = fs.getInt("reportKey", -1);
  	SpPhaseReport spPhaseReport =
  			_spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);
  	if(spPhaseReport == null || !spPhaseReport.isEditable())
  		throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
	
		Project spPhaseReportProj = projectIF.getProject(company,
											project.getProjObjKey(), spPhaseReport.getCurrentVersion());
		if(spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject())
    	throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
	
    int parentObjKey = fs.getInt("parentObjKey", 0);
    Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
    List<WorkPackage> limitedLevel2SpecWorkPackageList =
    				topicIF.getSpecWorkPackageByLimitedTreeLevel(spPhaseReportProj, user,
    																false, false, false, true, 2);
    
    cont.put("allSeqNoMap", allSeqNoMap);
    cont.put("limitedLevel2SpecWorkPackageList", limitedLevel2SpecWorkPackageList);
    
    ValidationException ve = new ValidationException();
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    List<SpOwnedCurriculumFund> spOcfList = new ArrayList<SpOwnedCurriculumFund>();
    if(parentObjKey > 0)
    	spOcfList = _spProjIF.getAllSpOwnedCurriculumFundByParentKey(spPhaseReportProj.getProjObjKey(),
    								reportKey, parentObjKey, true);
    else if(parentObjKey == 0)
    	spOcfList = _spProjIF.getAllSpOwnedCurriculumFundByReportKey(spPhaseReportProj.getProjObjKey(),
    								reportKey, true);
    Map<Integer, List<SpOwnedCurriculumFund>> spOcfTaskKeyMap =
    			_spProjIF.getSpOwnedCurriculumFundMapByObjKey(spOcfList, true);
    
    cont.put("spOcfTaskKeyMap", spOcfTaskKeyMap);

    // Form setting
    cont.put("ViewProject", spPhaseReportProj);
    
    if(spOcfList == null || spOcfList.size() == 0){
      ve.addMessage( String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"),
      						rb.getString("wm.label.sp_ocf")));
    }else{
	    // form setting
	    if(!isIgnoreDefaultData){
	    	for(SpOwnedCurriculumFund spOcf : spOcfList)
	    		spOcf.toFormSetting(fs, String.format("_%s", spOcf.getCurriculumFundKey()));
	    }
    }

    if(ve.hasMessage()){
	    viewProjSpOwnedCurriculumFundPhaseReport(cont, fs);
	    TMWMUtil.setValidationMessages(cont, ve.getMessages());
	    return;
    }
    
    // Jump to the template
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "p_define_sp_owned_curriculum_fund_order");
	}
	// * doWork
	public void doDefineProjSpOwnedCurriculumFundOrder(WebContext cont)
								throws ServerException, SkipTemplateException{
    User user = TMWMUtil.getUser(cont);
    FormSetting fs = new FormSetting(cont.getRequest());
  	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

    int reportKey = fs.getInt("reportKey", 0);
    int parentObjKey = fs.getInt("parentObjKey", 0);
    String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
    String doneCmd = "p_view_sp_owned_curriculum_fund_phasereport?reportKey="+reportKey
      					+"&parentObjKey="+parentObjKey;

    try{
    	// 1. defineSpOwnedCurriculumFundSequence
    	_spProjIF.defineSpOwnedCurriculumFundSequence(user, fs);
    }catch(ValidationException ve){
    	defineProjSpOwnedCurriculumFundOrder(cont, fs, true);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	TMWMUtil.setFormSetting(cont, fs);
    	return;
    }catch(ServerException se){
      _cat.warn("Do Define Proj Sp Owned Curriculum Fund Order failed!", se);
      throw se;
    }
    
    TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);  //back to parent page
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	
	// Sp Phase Report
	// * Quick Edit By Period
	public void quickEditProjSpPhaseReportByPeriod(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
			throws ServerException, SkipTemplateException{
		// Get user info
  	Company company = TMWMUtil.getCompany(cont);
    User user = TMWMUtil.getUser(cont);
    CtuResourceBundle rb = user.getResourceBundle();
    
    // Get the parameters from request
    if(fs == null)  //not from view page
    	fs = new FormSetting(cont.getRequest());
		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
  	SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company,
  																									project.getProjBase());
    
    ValidationException ve = new ValidationException();
    String menuTag = "p_view_sp_wp_phasereport_list";
    List<SpPhaseReport> selectedPointList = _spProjIF.getSpPhaseReportsByReportKeyList(CtuUtil
    		.makeTokens(fs.getValue("reportKey"), ","), latestFormalSpProjBase);

    // remove the point with un-editable
    for(int i = selectedPointList.size() - 1; i >= 0; i--){
    	SpPhaseReport spPhaseReport = selectedPointList.get(i);
    	
    	if(spPhaseReport == null || !spPhaseReport.isPeriodEditable())
    		selectedPointList.remove(i);
    }
    
    // form setting
		if(!isIgnoreDefaultData)
	    for(SpPhaseReport spPhaseReport : selectedPointList)
	    	spPhaseReport.toFormSetting(fs, String.format("_%s", spPhaseReport.getReportKey()));
    
    cont.put("selectedPointList", selectedPointList);
    cont.put("ViewProject", project);
    
    if(selectedPointList.size() == 0){
    	ve.addMessage( String.format("%s %s!",
      		rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_phasereport_period_no")));
    }
    
    // If there are validation messages
    if(ve.hasMessage()){
    	viewProjSpWorkingProgressPhaseReportList(cont, fs);
    	TMWMUtil.setValidationMessages(cont, ve.getMessages());
    	return;
    }
    
    // Jump to the template
    TMWMUtil.setFormSetting(cont, fs);
    TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_phasereport_by_period");
	}
	// * doQuickEdit By Period
	public void doQuickEditProjSpPhaseReportByPeriod(WebContext cont)
									throws ServerException, SkipTemplateException{
		Company company = TMWMUtil.getCompany(cont);
  	User user = TMWMUtil.getUser(cont);
  	FormSetting fs = new FormSetting(cont.getRequest());
  	ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
    Project project = pp.getProject();
    SPProjectBase formalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());

    SpPhaseReport latestExistedFormalSpPhaseReport =
    			_spProjIF.getLatestExistedFormalSpPhaseReport(formalSpProjBase);
    String menuTag = "p_view_sp_wp_phasereport_list";
    String doneCmd = "p_view_sp_wp_phasereport_list";

    try{
    	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpPhaseReportFormSetting(
    						user, fs, formalSpProjBase, latestExistedFormalSpPhaseReport);
    	_spProjIF.batchUpdateSpPhaseReport(company, user, allFsList, formalSpProjBase);
    }catch(ValidationException ve){
     	quickEditProjSpPhaseReportByPeriod(cont, fs, true);
     	TMWMUtil.setValidationMessages(cont, ve.getMessages());
     	TMWMUtil.setFormSetting(cont, fs);
     	return;
    }catch(ServerException se){
      _cat.warn("Do Quick Edit Proj Sp PhaseReport By Period failed!", se);
      throw se;
    }
    
    TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_phasereport");
    TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
    TMWMUtil.setDisplay(cont, null, menuTag, null);  //jump page
	}
	// * Archive
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void archiveSpPhaseReport(WebContext cont) throws ServerException{

		// get parameters from request
		FormSetting fs = new FormSetting(cont.getRequest());

		ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
		Project project = pp.getProject();
		Company company = TMWMUtil.getCompany(cont);
		SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
		
		CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);

		try {
		_spProjIF.validateSpPhaseReportsToBeArchived(fs, latestFormalSpProjBase, rb);
		} catch (ValidationException ve) {
			TMWMUtil.setValidationMessages(cont, ve.getMessages());
			viewProjSpWorkingProgressPhaseReportList(cont, fs);
			return;
		}
		
		User user = TMWMUtil.getUser(cont);
		List<String> reportKeys = CtuUtil.makeTokens(fs.getValue("reportKey"), ",");
		List<SpPhaseReport> phaseReports =
			_spProjIF.getSpPhaseReportsByReportKeyList(reportKeys, latestFormalSpProjBase);
		
		// archive Sp Phase Report and log
		for(SpPhaseReport spPhaseReport : phaseReports){
			_spProjIF.archiveSpPhaseReport(null, spPhaseReport.getReportKey());
			_spProjIF.createArchiveSpPhaseReportLog(null, spPhaseReport, company.getCompanyKey(),
					user.getUserKey(), rb);
		}

		// jump page
		String menuTag = "p_view_sp_wp_phasereport_list";
		String cmdForwardTo = "p_view_sp_wp_phasereport_list";

		TMWMUtil.setDoneMessage(cont, "msg.done.archive_sp_phasereport");
		TMWMUtil.setDoneButton(cont, 1, "button.continue", cmdForwardTo, null, null);
		TMWMUtil.setDisplay(cont, null, menuTag, null); //jump page
	}
	
}
