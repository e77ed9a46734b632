package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudgetSettlement;
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpOwnedVendorFund;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SPProjWIF
{
    private final Logger _cat = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private SPProjIF _spProjIF = null;	
    @Autowired
    private ProjectIF projectIF = null;	
    @Autowired
    private TopicIF topicIF = null;	
    
    /**
     * update SP Project Report Additional Attr.
     */
    public void updateProjSpReportAdditionalAttr(WebContext cont) throws ServerException, SkipTemplateException {
        User user       = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<String>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();
        int spReportCategory = fs.getInt("spReportCategory", -1);
        int reportKey = fs.getInt("reportKey", 0);

        if (spReportCategory <= 0) {
            throw new InvalidParameterServerException();
        }

        String menuTag  = "p_update_sp_report_additional_attr";
        String doneCmd  = null;
        String doneParam= "";
        switch (spReportCategory) {
        case 2:
        case 3:
        case 4:
        case 5:
        	menuTag  = "p_view_sp_budget_accumulation_phasereport_list";
            doneCmd  = "p_view_sp_budget_accumulation_phasereport";
            doneParam= "?reportKey="+reportKey+"&spReportCategory="+spReportCategory;
        	break;
        case 6:
        	menuTag  = "p_view_sp_budget_accumulation_phasereport_list";
            doneCmd  = "p_view_sp_owned_vendor_fund_phasereport";
            doneParam= "?reportKey="+reportKey;
            break;
        case 7:
        	menuTag  = "p_view_sp_budget_accumulation_phasereport_list";
            doneCmd  = "p_view_sp_owned_curriculum_fund_phasereport";
            doneParam= "?reportKey="+reportKey;
        	break;
        case 8:
            menuTag  = "p_view_sp_wp_phasereport_list";
            doneCmd  = "p_view_sp_wp_phasereport";
            doneParam= "?reportKey="+reportKey;
        	break;  
        }

        if (doneCmd != null && doneCmd.length() > 0) {
			if (fs.containsKey("updateIsIgnored") && !fs.containsKey("is_ignored_flag")) {
	            fs.put("is_ignored_flag", "N");
			}
        	
        	try {
        		_spProjIF.validateSpReportAdditionalAttr(user, fs);
                _spProjIF.updateSpReportAdditionalAttr(user, project.getProjObjKey(), spReportCategory, reportKey, fs);
            } catch (ValidationException ve) {
                rm.forwardRequest(cont, doneCmd);
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);   
                return;
            }
            catch (ServerException se) {
                _cat.warn("Update Proj Sp Report Range Between failed!",se);
                throw se;
            }
            TMWMUtil.setDoneMessage(cont, "msg.done.update_general");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd+doneParam, null, null);
            TMWMUtil.setDisplay(cont, null, menuTag, null);
        }
        else {
	        throw new InvalidParameterServerException();
        }
    }

    /**
     * edit SP Project BS.
     */
    public void editProjSpBudgetSettlement(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException {        
        if (fs == null) {
            fs = new FormSetting<String>(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();

        if (!isAddMode) {
            List<String> settlementKeyList = CtuUtil.makeTokens(fs.getValue("settlementKey"), ",");
            Map<String, SpBudgetSettlement> spBsMapByObjKey = new HashMap<String, SpBudgetSettlement> ();

            for (String settlementKey: settlementKeyList) {
                SpBudgetSettlement spBs = null;
            	try {
            	    spBs = _spProjIF.getSpBudgetSettlement(Integer.parseInt(settlementKey));
            		if (spBs == null) {
            		    throw new Exception();
            		}
            	}
            	catch(Exception e) {
            	    continue;
            	}
            	spBsMapByObjKey.put(settlementKey, spBs);
            	
            	if (!isIgnoreDefaultData) {
            		spBs.toFormSetting(fs, "_" + settlementKey);
            	}
            }
            cont.put("spBsMapByObjKey", spBsMapByObjKey);
        }
        
        cont.put("ViewProject", project);
        cont.put("isAddMode", isAddMode);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_accumulation_phasereport_list", "p_edit_sp_budget_settlement");
    }
    
    public void addProjSpBudgetSettlement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
    	editProjSpBudgetSettlement(cont, fs, true, isIgnoreDefaultData);
    }
    
    
    /**
     * do Add ProjSpBudgetSettlement.
     */
    public void doAddProjSpBudgetSettlement(WebContext cont) throws ServerException {
        User user       = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<String>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();
        int spReportCategory = fs.getInt("spReportCategory", -1);
        int reportKey = fs.getInt("reportKey", 0);
        int parentObjKey = fs.getInt("parentObjKey", 0);
        String settlementType = fs.getValue("settlementType");
        String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
        String doneCmd = "p_view_sp_budget_accumulation_phasereport?reportKey="+reportKey+"&spReportCategory="+spReportCategory+"&parentObjKey="+parentObjKey;

        try {
        	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpBudgetSettlementFormSetting(user, fs);
            _spProjIF.batchCreateSpBudgetSettlement(user, project.getProjObjKey(), reportKey, parentObjKey, settlementType, allFsList);
        } catch (ValidationException ve) {
        	addProjSpBudgetSettlement(cont, fs, true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());   
            return;
        }
        catch (ServerException se) {
            _cat.warn("Do Add Proj Sp Budget Request failed!",se);
            throw se;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.add_sp_bs");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    public void quickEditProjSpBudgetSettlement(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        if (fs == null) {
            fs = new FormSetting<String>(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();
        ValidationException ve = new ValidationException();
        String menuTag = "p_view_sp_budget_accumulation_phasereport_list";

        List<SpBudgetSettlement> selectedPointList = _spProjIF.getSpBudgetSettlementsBySettlementKeyList(CtuUtil.makeTokens(fs.getValue("taskmove2"),","), false);

        if (!isIgnoreDefaultData) {
	        for (SpBudgetSettlement spBs : selectedPointList) {
	            spBs.toFormSetting(fs, String.format("_%s",spBs.getBudgetSettlementKey()));
	        }
        }
        cont.put("selectedPointList", selectedPointList);
        cont.put("ViewProject", project);
    
        if (selectedPointList == null || selectedPointList.size() == 0) {
	        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_bs")));
        }

        if (ve.hasMessage()) {
        	viewProjSpBudgetAccumulationPhaseReport(cont, fs);
        	TMWMUtil.setValidationMessages(cont, ve.getMessages());
			return;
        }
    
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, menuTag, "p_quick_edit_sp_budget_settlement");
    }
    
    public void doQuickEditProjSpBudgetSettlement(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user       = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<String>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();
        int spReportCategory = fs.getInt("spReportCategory", -1);
        int reportKey = fs.getInt("reportKey", 0);
        int parentObjKey = fs.getInt("parentObjKey", 0);
        String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
        String doneCmd = "p_view_sp_budget_accumulation_phasereport?reportKey="+reportKey+"&spReportCategory="+spReportCategory+"&parentObjKey="+parentObjKey;

        try {
        	List<FormSetting> allFsList = _spProjIF.separateBatchUpdateSpBudgetSettlementFormSetting(user, fs);
            _spProjIF.batchUpdateSpBudgetSettlement(company, user, project.getProjObjKey(), allFsList);
        } catch (ValidationException ve) {
        	quickEditProjSpBudgetSettlement(cont, fs, true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());   
            return;
        }
        catch (ServerException se) {
            _cat.warn("Do Quick Edit Proj Sp Budget Settlement failed!",se);
            throw se;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_sp_bs");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    /**
     * set ProjSp BudgetSettlement Archived.
     */
    public void setProjSpBudgetSettlementArchived(WebContext cont) throws ServerException, SkipTemplateException {
        User user       = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<String>(cont.getRequest());
        ProjectPath.getCachedProjectPath(cont,session,true);
        int spReportCategory = fs.getInt("spReportCategory", -1);
        int reportKey = fs.getInt("reportKey", 0);
        int parentObjKey = fs.getInt("parentObjKey", 0);
        List<String> settlementKeyList = CtuUtil.makeTokens(fs.getValue("taskmove2"), ",");
        String menuTag = "p_view_sp_budget_accumulation_phasereport_list";
        String doneCmd = "p_view_sp_budget_accumulation_phasereport?reportKey="+reportKey+"&spReportCategory="+spReportCategory+"&parentObjKey="+parentObjKey;

        try {
            ValidationException ve = new ValidationException();
        	if (settlementKeyList.size() == 0) {
		        ve.addMessage(String.format("%s %s!", rb.getString("msg.validation.at_least_select_one"), rb.getString("wm.label.sp_bs")));
        	}
        	else {
                _spProjIF.setSpBudgetSettlementArchived(settlementKeyList);	            
        	}
			if (ve.hasMessage()) {
				throw ve;
			}
        } catch (ValidationException ve) {
        	viewProjSpBudgetAccumulationPhaseReport(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());   
            return;
        }
        catch (ServerException se) {
            _cat.warn("Set Proj Sp Budget Settlement Archived failed!",se);
            throw se;
        }
        TMWMUtil.setDoneMessage(cont, "msg.validation.sp_archive_bs_success");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    
    /**
     * view Spec Project Owned Vendor Fund Phase Report
     */
    public void viewProjSpOwnedVendorFundPhaseReport(WebContext cont, FormSetting fs)  throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        if (fs == null) {
            fs = new FormSetting<String>(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();

        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        int reportKey = fs.getInt("reportKey", 0);
        SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

        if (spPhaseReport == null) {
	        throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());
        if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
	        throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        int projObjKey = spPhaseReportProj.getProjObjKey();
        int parentObjKey = this.computeTreeInfo(cont, pp, fs);
        if (parentObjKey == projObjKey) {
            parentObjKey = 0;
        }
        
        Map<Integer, String> allSeqNoMap = _spProjIF.getAllOfficialSeqNoMap(spPhaseReportProj, rb);
        List<WorkPackage> specWorkPackageList = topicIF.getWorkPackageDescendingChain(spPhaseReportProj, user, false, parentObjKey, false, false, true, true);
        cont.put("ViewProject", spPhaseReportProj);
        cont.put("spPhaseReport", spPhaseReport);
        cont.put("specWorkPackageList", specWorkPackageList);
        cont.put("allSeqNoMap", allSeqNoMap);
        
        List<SpOwnedVendorFund> spOvfList = new ArrayList<SpOwnedVendorFund>();
        if (parentObjKey > 0) { 
        	spOvfList = _spProjIF.getAllSpOwnedVendorFundByParentKey(projObjKey, reportKey, parentObjKey, false);
        }
        else if (parentObjKey == 0) {
        	spOvfList = _spProjIF.getAllSpOwnedVendorFundByReportKey(projObjKey, reportKey, false);
        }

        Map<Integer,List<SpOwnedVendorFund>> spOvfTaskKeyMap = _spProjIF.getSpOwnedVendorFundMapByObjKey(spOvfList, true);
        Map<Integer,SpOwnedVendorFund> spOvfAggregatedTaskKeyMap = _spProjIF.makeSpOwnedVendorFundAggregatedMapByTaskKey(spPhaseReportProj, user, spOvfTaskKeyMap, parentObjKey, false);
        SpOwnedVendorFund totalSpOvf = spOvfAggregatedTaskKeyMap.get(0); 
        SpReportAdditionalAttr spReportAdditionalAttr = _spProjIF.getSpReportAdditionalAttrByReportKey(projObjKey, 6, reportKey);
        if (spReportAdditionalAttr != null) {
        	spReportAdditionalAttr.toFormSetting(fs);
        }
        
        List<SpModLog> spOvfModLogList = new ArrayList<SpModLog>();
        for (SpOwnedVendorFund spOvf: spOvfList) {
        	spOvfModLogList.addAll(_spProjIF.getSpModLogs(spOvf.getVendorFundKey()));
        }
        Collections.sort(spOvfModLogList, new SpModLogComparator());

        cont.put("spOvfTaskKeyMap", spOvfTaskKeyMap);              
        cont.put("spOvfAggregatedTaskKeyMap", spOvfAggregatedTaskKeyMap);
        cont.put("totalSpOvf", totalSpOvf);
        cont.put("spReportAdditionalAttr", spReportAdditionalAttr);
        cont.put("spOvfModLogList", spOvfModLogList);                

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont,null,"p_view_sp_budget_accumulation_phasereport_list", "p_view_sp_owned_vendor_fund_phasereport");
    }

    /**
     * edit Proj Sp Owned Vendor Fund  .
     */
    public void editProjSpOwnedVendorFund(WebContext cont, FormSetting fs, boolean isAddMode, boolean isIgnoreDefaultData) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (fs == null) {
            fs = new FormSetting<String>(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true);
        Project project = pp.getProject();

        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        int reportKey = fs.getInt("reportKey", -1);
        SpPhaseReport spPhaseReport = _spProjIF.getSpPhaseReport(latestFormalSpProjBase, reportKey);

        if (spPhaseReport == null || !spPhaseReport.isEditable()) {
	        throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }

        Project spPhaseReportProj = projectIF.getProject(company, project.getProjObjKey(), spPhaseReport.getCurrentVersion());
        if (spPhaseReportProj == null || !spPhaseReportProj.getProjBase().isSPProject()) {
	        throw new InvalidParameterServerException("invalid reportKey! "+reportKey);
        }
        
        if (!isAddMode) {
            List<String> vendorFundKeyList = CtuUtil.makeTokens(fs.getValue("vendorFundKey"), ",");
            Map<String, SpOwnedVendorFund> spOvfMapByObjKey = new HashMap<String, SpOwnedVendorFund> ();

            for (String vendorFundKey: vendorFundKeyList) {
                SpOwnedVendorFund spOvf = null;
            	try {
            	    spOvf = _spProjIF.getSpOwnedVendorFund(Integer.parseInt(vendorFundKey));
            		if (spOvf == null) {
            		    throw new Exception();
            		}
            	}
            	catch(Exception e) {
            	    continue;
            	}
            	spOvfMapByObjKey.put(vendorFundKey, spOvf);
            	
            	if (!isIgnoreDefaultData) {
            		spOvf.toFormSetting(fs, "_" + vendorFundKey);
            	}
            }
            cont.put("spOvfMapByObjKey", spOvfMapByObjKey);
        }

        List<WorkPackage> level2SpecWorkPackageList = topicIF.getSpecWorkPackageByTreeLevel(spPhaseReportProj, user, false, false, false, true, 2);
        cont.put("ViewProject", spPhaseReportProj);
        cont.put("isAddMode", isAddMode);
        cont.put("level2SpecWorkPackageList", level2SpecWorkPackageList);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_budget_accumulation_phasereport_list", "p_edit_sp_owned_vendor_fund");
    }

    
    public void addProjSpOwnedVendorFund(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) throws ServerException {
    	editProjSpOwnedVendorFund(cont, fs, true, isIgnoreDefaultData);
    }

}
