package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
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
import com.fenmetia.tm.data.SpModLog;
import com.fenmetia.tm.data.SpModLogComparator;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.FileIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class SPProjWIF {
    private final Logger _cat = LoggerFactory.getLogger(getClass());
    @Autowired
    private VirtualSession session;

    @Autowired
    private CompanyIF _companyIF = null;

    @Autowired
    private SPProjIF _spProjIF = null;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private FileIF fileIF = null;

    @Autowired
    private GenKey genKey = null;

    /**
     * A null fs is built from the request, so callers may pass a prepared FormSetting or none.
     */
    public void viewProjSpSubprojList(WebContext cont, FormSetting fs) throws ServerException {
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        pp.toProjectView();
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);

        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        // When subcontracting is disabled, only a warning page is shown and no tree or list data
        // is computed.
        if (spProjBase.isSubcontractEnabled() == false) {
            TMWMUtil.setWarning(cont, "msg.validation.sp_subproj_not_enabled");
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "warning");
            return;
        }

        int objKey = computeTreeInfo(cont, pp, fs);

        ListSortInfo listSortInfo = SortUtil.makeSessionSpSubprojSortInfo(cont, session);
        // A sort or page parameter means the request only re-sorts or re-pages the list already
        // held in the session. Any other request reloads the subprojects from storage.
        if (fs.containsKey("sort_sp_subproj") || fs.containsKey("page")) {
            listSortInfo.setAttrIndex(fs.getInt("sort_sp_subproj", -1));
            listSortInfo.setPageNum(fs.getInt("page", -1));
        } else {
            List<SpSubproject> originalSpSubprojList = _spProjIF.getAllSpSubprojByParentKey(project.getProjObjKey(), objKey, projVersion, dp.getSpSubprojShowArchived());
            listSortInfo.setList(objKey, originalSpSubprojList, 0);
        }

        List<SpSubproject> resultSpSubprojList = listSortInfo.getList();

        double totalCommissionedFund = 0d;
        double totalOwnedFund = 0d;
        List<SpModLog> spSubprojModLogList = new ArrayList<SpModLog>();
        // Values flagged by isNullSpValue are skipped, so an empty list or all-null values give
        // totals of 0.
        for (SpSubproject spSubproj : resultSpSubprojList) {
            if (_spProjIF.isNullSpValue(spSubproj.getCommissionedFund()) == false) {
                totalCommissionedFund += spSubproj.getCommissionedFund();
            }
            if (_spProjIF.isNullSpValue(spSubproj.getOwnedFund()) == false) {
                totalOwnedFund += spSubproj.getOwnedFund();
            }

            spSubprojModLogList.addAll(_spProjIF.getSpModLogs(spSubproj.getSubprojectKey()));
        }

        // Logs are gathered one subproject at a time, so the combined list must be sorted to get a
        // single order across subprojects.
        Collections.sort(spSubprojModLogList, new SpModLogComparator());

        cont.put("totalCommissionedFund", totalCommissionedFund);
        cont.put("totalOwnedFund", totalOwnedFund);
        cont.put("spSubprojModLogList", spSubprojModLogList);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_view_sp_subproj_list");
    }

    public void viewProjSpSubproj(WebContext cont) throws ServerException {
        FormSetting fs = new FormSetting(cont.getRequest());

        // A missing objKey defaults to -1. A key with no subproject ends in an
        // InvalidParameterServerException.
        int objKey = fs.getInt("objKey", -1);
        SpSubproject spSubproj = _spProjIF.getSpSubproj(objKey);
        if (spSubproj == null) {
            throw new InvalidParameterServerException("invalid subprojectKey! " + objKey);
        }

        // pkey is overwritten with the subproject's own project, so the project path is resolved
        // for that project whatever the request sent.
        fs.put("pkey", String.valueOf(spSubproj.getProjObjKey()));
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        if (spProjBase.isSubcontractEnabled() == false) {
            TMWMUtil.setWarning(cont, "msg.validation.sp_subproj_not_enabled");
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "warning");
            return;
        }

        computeTreeInfo(cont, pp, fs, null, -1, spSubproj.getParentObjKey());

        // A one-element list reuses the same aggregation that fills the commissioned-cost figures.
        List<SpSubproject> commissionedCostList = new ArrayList<SpSubproject>();
        commissionedCostList.add(spSubproj);
        showProjSpSubprojCommissionedCost(cont, commissionedCostList);

        cont.put("ViewProject", project);
        cont.put("spSubproj", spSubproj);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_subproj_list", "p_view_sp_subproj");
    }

    /**
     * A null list puts nothing into the context. Each category accumulator stays null until a
     * subproject supplies a non-null value, so a category with no values at all is put into the
     * context as null.
     */
    public void showProjSpSubprojCommissionedCost(WebContext cont, List<SpSubproject> spSubprojList) {
        if (spSubprojList == null) {
            return;
        }

        cont.put("commissionedCostList", spSubprojList);

        Double salaryCommissionedFund = null;
        Double managementCommissionedFund = null;
        Double othersCommissionedFund = null;
        Double businessTaxCommissionedFund = null;
        Double publicCommissionedFund = null;
        Double salaryOwnedFund = null;
        Double managementOwnedFund = null;
        Double othersOwnedFund = null;
        Double businessTaxOwnedFund = null;
        Double publicOwnedFund = null;

        for (SpSubproject spSubproj : spSubprojList) {
            if (_spProjIF.isNullSpValue(spSubproj.getSalaryCommissionedFund()) == false) {
                salaryCommissionedFund = CtuUtil.countDoubleAdd(salaryCommissionedFund, spSubproj.getSalaryCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getManagementCommissionedFund()) == false) {
                managementCommissionedFund = CtuUtil.countDoubleAdd(managementCommissionedFund,
                        spSubproj.getManagementCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getOthersCommissionedFund()) == false) {
                othersCommissionedFund = CtuUtil.countDoubleAdd(othersCommissionedFund, spSubproj.getOthersCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getBusinessTaxCommissionedFund()) == false) {
                businessTaxCommissionedFund = CtuUtil.countDoubleAdd(businessTaxCommissionedFund,
                        spSubproj.getBusinessTaxCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getPublicCommissionedFund()) == false) {
                publicCommissionedFund = CtuUtil.countDoubleAdd(publicCommissionedFund, spSubproj.getPublicCommissionedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getSalaryOwnedFund()) == false) {
                salaryOwnedFund = CtuUtil.countDoubleAdd(salaryOwnedFund, spSubproj.getSalaryOwnedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getManagementOwnedFund()) == false) {
                managementOwnedFund = CtuUtil.countDoubleAdd(managementOwnedFund, spSubproj.getManagementOwnedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getOthersOwnedFund()) == false) {
                othersOwnedFund = CtuUtil.countDoubleAdd(othersOwnedFund, spSubproj.getOthersOwnedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getBusinessTaxOwnedFund()) == false) {
                businessTaxOwnedFund = CtuUtil.countDoubleAdd(businessTaxOwnedFund, spSubproj.getBusinessTaxOwnedFund());
            }
            if (_spProjIF.isNullSpValue(spSubproj.getPublicOwnedFund()) == false) {
                publicOwnedFund = CtuUtil.countDoubleAdd(publicOwnedFund, spSubproj.getPublicOwnedFund());
            }
        }

        // Row totals combine the commissioned and owned sum of each category. The commissioned and
        // owned totals combine the five categories, and allFundTotal combines those two.
        Double salaryFundTotal = CtuUtil.countDoubleAdd(0, salaryCommissionedFund, salaryOwnedFund);
        Double managementFundTotal = CtuUtil.countDoubleAdd(0, managementCommissionedFund, managementOwnedFund);
        Double othersFundTotal = CtuUtil.countDoubleAdd(0, othersCommissionedFund, othersOwnedFund);
        Double businessTaxFundTotal = CtuUtil.countDoubleAdd(0, businessTaxCommissionedFund, businessTaxOwnedFund);
        Double publicFundTotal = CtuUtil.countDoubleAdd(0, publicCommissionedFund, publicOwnedFund);
        Double commissionedFundTotal = CtuUtil.countDoubleAdd(0, salaryCommissionedFund, managementCommissionedFund,
                othersCommissionedFund, businessTaxCommissionedFund, publicCommissionedFund);
        Double ownedFundTotal = CtuUtil.countDoubleAdd(0, salaryOwnedFund, managementOwnedFund, othersOwnedFund,
                businessTaxOwnedFund, publicOwnedFund);
        Double allFundTotal = CtuUtil.countDoubleAdd(0, commissionedFundTotal, ownedFundTotal);

        cont.put("salaryCommissionedFund", salaryCommissionedFund);
        cont.put("managementCommissionedFund", managementCommissionedFund);
        cont.put("othersCommissionedFund", othersCommissionedFund);
        cont.put("businessTaxCommissionedFund", businessTaxCommissionedFund);
        cont.put("publicCommissionedFund", publicCommissionedFund);
        cont.put("salaryOwnedFund", salaryOwnedFund);
        cont.put("managementOwnedFund", managementOwnedFund);
        cont.put("othersOwnedFund", othersOwnedFund);
        cont.put("businessTaxOwnedFund", businessTaxOwnedFund);
        cont.put("publicOwnedFund", publicOwnedFund);

        cont.put("salaryFundTotal", salaryFundTotal);
        cont.put("managementFundTotal", managementFundTotal);
        cont.put("othersFundTotal", othersFundTotal);
        cont.put("businessTaxFundTotal", businessTaxFundTotal);
        cont.put("publicFundTotal", publicFundTotal);
        cont.put("commissionedFundTotal", commissionedFundTotal);
        cont.put("ownedFundTotal", ownedFundTotal);
        cont.put("allFundTotal", allFundTotal);
    }

    /**
     * isIgnoreDefaultData is true when the form is redrawn after a failed save. This keeps the
     * submitted values in fs instead of overwriting them with the stored ones.
     */
    public void editProjSpProj(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        // Access requires manage rights or being the project owner, and the project must be an SP
        // project.
        if ((pp.canManage() || user.getUserKey() == project.getProjBase().getProjOwnerKey()) == false
                || project.getProjBase().isSPProject() == false) {
            throw new AccessViolationServerException(
                    "edit Proj Sp Proj failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
        }

        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        List<SpPhaseReport> signedSpPhaseReportList = _spProjIF.getAllSignedSpPhaseReport(latestFormalSpProjBase);

        if (isIgnoreDefaultData == false) {
            spProjBase.toFormSetting(fs);
        }

        cont.put("signedSpPhaseReportList", signedSpPhaseReportList);
        cont.put("isAllBudgetArchived", _spProjIF.isAllBudgetArchived(spProjBase));
        cont.put("ViewProject", project);
        cont.put("spProjBase", spProjBase);
        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_proj", "p_edit_sp_proj");
    }

    public void doEditProjSpProj(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        // Same access rule as the edit form, checked again because the update request can arrive
        // directly.
        if ((pp.canManage() || user.getUserKey() == project.getProjBase().getProjOwnerKey()) == false
                || project.getProjBase().isSPProject() == false) {
            throw new AccessViolationServerException(
                    "do Edit Proj Sp Proj failed! projObjKey: " + project.getProjObjKey() + ", userKey: " + user.getUserKey());
        }

        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);
        SPProjectBase latestFormalSpProjBase = _spProjIF.getLatestFormalSpProjBase(company, project.getProjBase());
        List<String> extraDoneMessageList = new ArrayList<String>();

        try {
            _spProjIF.updateSpProj(company, user, fs, spProjBase, projVersion, latestFormalSpProjBase,
                    extraDoneMessageList);
        } catch (ValidationException ve) {
            editProjSpProj(cont, fs, true);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            return;
        } catch (ServerException se) {
            _cat.warn("Do Edit SP Proj failed!", se);
            throw se;
        }

        // The cached project is dropped only after a successful update, so later views reload the
        // new data.
        projectIF.removeCachedProject(company.getCompanyKey(), project.getProjObjKey());
        pp.resetCachedProject(cont, session);
        TMWMUtil.setDoneMessage(cont,
                _spProjIF.makeExtraDoneMessage(rb.getString("msg.done.update_project"), extraDoneMessageList));
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_sp_proj", null, null);
        TMWMUtil.setDisplay(cont, null, "p_view_sp_proj", null);
    }

    /**
     * Saves the appropriated-progress percentage for each month of the SP project's range and
     * answers with JSON. Cumulative totals above 100 are rejected.
     */
    public void updateProjSpAppropriatedProgress(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();

        ValidationException ve = new ValidationException();

        JSONObject responseData = new JSONObject();

        try {
            if (!project.getProjBase().isSPProject()) {
                throw new Exception("projObjKey: " + project.getProjObjKey());
            }

            List<CtuDate> spProjRangeDateList = _spProjIF.genSpProjMonthRangeCtuDateList(project.getProjBase());
            Map<Integer, Double> spAppropriatedProgressMap = new HashMap<Integer, Double>();

            for (CtuDate rangeDate : spProjRangeDateList) {
                if (rangeDate == null || rangeDate.isEmpty()) {
                    continue;
                }

                // The field name is "sap_" followed by the month's YYYYMMDD integer. The same name
                // is rebuilt in the save loop and used as the key in the JSON response, so the
                // three places must agree.
                String fieldName = String.format("sap_%s", rangeDate.getYYYYMMDD());
                // A blank field is skipped and never reaches the map, which is different from an
                // entered zero. A zero is stored and counts toward the cumulative totals.
                if (fs.getValue(fieldName).length() == 0) {
                    continue;
                }
                // The value goes into the map before it is validated. This is harmless because any
                // validation message makes the method throw at the hasMessage check, before
                // anything is persisted.
                spAppropriatedProgressMap.put(rangeDate.getYYYYMMDD(), fs.getDouble(fieldName, 0, 0, 2));

                BasicValidation.validateDouble(fs, fieldName, rb.getString("wm.label.sp_projappropriated_progress"), false,
                        true, ve);
            }

            Map<Integer, Double> spAppropriatedProgressCumulativeMap = _spProjIF
                    .getCumulativeMapByDate(spProjRangeDateList, spAppropriatedProgressMap, null);

            for (CtuDate rangeDate : spProjRangeDateList) {
                if (rangeDate == null || rangeDate.isEmpty()) {
                    continue;
                }

                Double progressCumulative = spAppropriatedProgressCumulativeMap.get(rangeDate.getYYYYMMDD());
                if (progressCumulative == null) {
                    continue;
                }

                // Any month whose running total exceeds 100 adds a single message and stops the
                // scan, so the user sees the range error once however many months overflow.
                if (progressCumulative > 100) {
                    ve.addMessage(rb.getString("msg.validation.sp_projappropriated_progress_cumulative_out_of_range"));
                    break;
                }
            }

            // All validation messages, both per-field and cumulative, are thrown together here,
            // before anything is written.
            if (ve.hasMessage()) {
                throw ve;
            }

            // Existing reports are cleared only after every check above has passed, so invalid
            // input never wipes the stored progress. Months left blank in the form get no new
            // report, so blanking a field deletes that month's value.
            _spProjIF.clearAllSpAppropriatedProgressReport(project.getProjObjKey(), projVersion);

            for (CtuDate rangeDate : spProjRangeDateList) {
                if (rangeDate == null || rangeDate.isEmpty()) {
                    continue;
                }

                String fieldName = String.format("sap_%s", rangeDate.getYYYYMMDD());
                String cumulativeFieldName = String.format("sap_%s_cumulative", rangeDate.getYYYYMMDD());

                Double progressValue = spAppropriatedProgressMap.get(rangeDate.getYYYYMMDD());
                if (progressValue != null) {
                    _spProjIF.createSpAppropriatedProgressReport(project.getProjObjKey(), user, projVersion,
                            rangeDate.getYYYYMMDD(), progressValue);
                    responseData.put(fieldName, FormSetting.formatDouble(progressValue, true, 2));
                }

                Double progressCumulative = spAppropriatedProgressCumulativeMap.get(rangeDate.getYYYYMMDD());
                // Every month gets a cumulative entry, an empty string when there is no total, so
                // the page can overwrite stale cumulative cells as well as fill new ones.
                responseData.put(cumulativeFieldName,
                        progressCumulative != null ? FormSetting.formatDouble(progressCumulative, true, 2) : "");
            }
        } catch (ValidationException e) {
            ve = e;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (Exception e) {
            ve.addMessage("msg.validation.sp_updateappropriated_progress_failed");
            _cat.warn("Update Proj Sp Appropriated Progress failed!", e);
        }

        // The reply is always JSON, on success and on failure, carrying ve as it stands at this
        // point.
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    /**
     * Imports manpower requirements from an uploaded Excel file under the subproject given by
     * objKey. When no objKey is sent, the project itself is the parent.
     */
    public void importDataFromExcelToSpManpowerRequirement(WebContext cont) throws SkipTemplateException, ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting(cont.getRequest());
        UploadedFile uFile = null;
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();
        int projVersion = pp.getProjVersion();
        SPProjectBase spProjBase = _spProjIF.computeSPProjectBase(project.getProjBase(), projVersion);

        String menuTag = "p_view_sp_mr_list";
        String doneCmd = menuTag;

        if (fs.hasUploadedFile()) {
            try {
                // The stored file is named by a key from genKey and kept in the project's SP
                // directory.
                uFile = fileIF.getUploadedFile(fs, _companyIF.getProjSpDir(company, project.getProjObjKey()),
                        "" + genKey.genKey("sp_key"));
            } catch (ValidationException ve) {
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag, null, null);
                TMWMUtil.setDisplay(cont, null, menuTag, "upload_error");
                return;
            }
        }

        int parentObjKey = fs.getInt("objKey", project.getProjObjKey());

        List<String> extraDoneMessageList = new ArrayList<String>();

        try {
            // With no uploaded file, uFile stays null, and this is reported as an invalid Excel
            // file on the upload form.
            if (uFile == null) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            _spProjIF.createOrUpdateSpManpowerRequirementByExcel(company, user, spProjBase, parentObjKey, uFile.getFile(),
                    extraDoneMessageList);
        } catch (ValidationException ve) {
            uploadExcelProjSpManpowerRequirement(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            return;
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDoneMessage(cont,
                _spProjIF.makeExtraDoneMessage(rb.getString("msg.done.update_or_add_sp_mr"), extraDoneMessageList));
        // The continue button carries objKey back, so the user returns to the same parent list.
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, "objKey", "" + fs.getInt("objKey", project.getProjObjKey()));
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
}
