package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueReportDataItemGroup;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsReportHandler;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.WorkSheetIF;
import com.fenmetia.tm.server.report.helper.MarsReportUdaBuilder;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Controller for the customized issue report steps: query, layout, grouping and preview. Each
 * step's form is cached in the session per domain.
 */
@Controller
public class MarsWIF {
    private final Logger _cat = LoggerFactory.getLogger(getClass());
    @Autowired
    private VirtualSession session;
    @Autowired
    private UserIF userIF = null;
    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
    private MarsIF _marsIF = null;
    @Autowired
    private AttachmentIF _attachmentIF = null;
    @Autowired
    private WorkSheetIF workSheetIF;

    /**
     * Caches the layout form under the current domain so it survives across requests.
     */
    private void cacheIssueReportLayoutFS(final WebContext cont, final FormSetting fs) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "mr_form_setting_of_report_layout", fs);
    }

    private FormSetting getCacheIssueReportLayoutFS(final WebContext cont) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (FormSetting)session.getAttribute(cont, domainID, "mr_form_setting_of_report_layout");
    }

    // ***** Report Grouping FS
    private void removeCacheIssueReportGroupingFS(final WebContext cont) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.removeAttribute(cont, domainID, "mr_form_setting of report_grouping");
    }

    /**
     * The grouping cache uses its own key, distinct from the layout key.
     */
    private void cacheIssueReportGroupingFS(final WebContext cont, final FormSetting fs) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "mr_form_setting of report_grouping", fs);
    }

    private FormSetting getCacheIssueReportGroupingFS(final WebContext cont) {
        final String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (FormSetting)session.getAttribute(cont, domainID, "mr_form_setting of report_grouping");

    }

    @SuppressWarnings({"unchecked", "rawtypes", "unused"})
    private void transToSettingIssueReport(final WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        final CtuResourceBundle rb = user.getResourceBundle();

        // read form from request
        final FormSetting fs = new FormSetting(cont.getRequest());
        ValidationException ve = new ValidationException();

        final String fromWhere = fs.getValue("fromWhere");
        // fromWhere names the step the user is leaving. That step's form is cached before moving
        // on, so later steps and the preview can restore it.
        if (fromWhere.equalsIgnoreCase("nowInSetLayout")) {
            cacheIssueReportLayoutFS(cont, fs);
        } else if (fromWhere.equalsIgnoreCase("nowInSetQuery")) {
            try {
                _marsIF.validateCustomizeIssueReportQuery(fs, company, ve, rb);
                if (ve.hasMessage()) {
                    throw ve;
                }
            } catch (ValidationException vex) {
                TMWMUtil.setValidationMessages(cont, vex.getMessages());
                editQueryCustomizeIssueReport(cont, fs);
                // A report_key of 0 or more means an existing report is being edited. Otherwise
                // the page for a new report is shown.
                if (fs.getInt("report_key", -1) >= 0) { // report exists
                    TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_re_edit");
                } else {
                    TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_new");
                }
                // On validation failure the query is not cached and no other step is opened.
                return;
            }
            // The query condition is cached only after it validates. The layout step reads it back
            // and needs it present.
            cacheIssueQueryCondition(cont, fs);
        } else if (fromWhere.equalsIgnoreCase("nowInSetGrouping")) {
            cacheIssueReportGroupingFS(cont, fs);
        }

        // The target step comes from whichever button key the form carries. If several are
        // present, the first match in this order wins.
        if (fs.containsKey("querySetting")) {
            // This request attribute makes editQueryCustomizeIssueReport reload the cached query
            // instead of the submitted form.
            cont.getRequest().setAttribute("backQuerySetting", "Y");
            newQueryCustomizeIssueReport(cont);
        } else if (fs.containsKey("mr_set_layout")) {
            final List<String> actionBiaStrings = new ArrayList<>();
            for (final Integer bia : MarsReportHandler.MARS_REPORT_ACTION_BIAS) {
                // Action BIA ids are looked up with an "A" prefix, e.g. 3 becomes "A3".
                actionBiaStrings.add(MarsReportHandler.getBiaStringId("A" + bia));
            }
            cont.put("issueBias", MarsReportHandler.MARS_REPORT_ISSUE_BIAS);
            cont.put("actionBias", MarsReportHandler.MARS_REPORT_ACTION_BIAS);
            cont.put("actionBiaStrings", actionBiaStrings);

            cont.getRequest().setAttribute("toSetLayout", "Y");
            applyFormCustomizeIssueReport(cont);
        } else if (fs.containsKey("mr_grouping")) {
            cont.getRequest().setAttribute("toSetGrouping", "Y");
            setGroupingCustomizeIssueReport(cont);
        } else if (fs.containsKey("mr_view")) {
            cont.getRequest().setAttribute("toView", "Y");
            viewCustomizeIssueReport(cont);
        } else if (fs.containsKey("mr_re_edit")) {
            cont.getRequest().setAttribute("backQuerySetting", "Y");
            reeditQueryCustomizeIssueReport(cont);
        }
    }

    /**
     * Shows the grouping page, restoring the cached grouping form when coming from the step
     * switch.
     */
    private void setGroupingCustomizeIssueReport(final WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
        FormSetting<FormBean> oldGroupingFS = null;
        final String toSetGrouping = (String)cont.getRequest().getAttribute("toSetGrouping");
        // Only when reached through transToSettingIssueReport is the cached grouping form
        // restored.
        if ((toSetGrouping != null) && toSetGrouping.equalsIgnoreCase("Y")) {
            oldGroupingFS = getCacheIssueReportGroupingFS(cont);

        }
        final int issueTypeKey = fs.getInt("issueTypeKey", -1);
        cont.put("issueTypeKey", issueTypeKey);
        cont.put("issueBiaTitle", newMarsReportBiaTitle(company, TMWMUtil.getUser(cont), issueTypeKey));

        // UDA types that can't be used in a report
        final Set<Integer> notValidTypesForReport = Set.of(
                Integer.valueOf(15), Integer.valueOf(16), Integer.valueOf(18));
        final List<MarsUdaDef> allDetailUdas = _marsIF.getMarsModule(company)
                .getMarsUda().getDetailUdaOrder(issueTypeKey);
        final List<MarsUdaDef> marsIssueUdaOrder = allDetailUdas.stream()
                .filter(a -> !notValidTypesForReport.contains(a.getUdaType()))
                .collect(Collectors.toList());
        // Virtual table totals are built from the full UDA list, not the filtered one.
        marsIssueUdaOrder.addAll(MarsReportUdaBuilder.buildVirtualTableTotalUdas(allDetailUdas));
        cont.put("marsIssueUdaOrder", marsIssueUdaOrder);

        // These flags are read from the submitted form before fs may be swapped for the cached
        // grouping form.
        cont.put("hasProjIssue", fs.getValue("hasProjIssue").equalsIgnoreCase("Y"));
        cont.put("hasNonProjIssue", fs.getValue("hasNonProjIssue").equalsIgnoreCase("Y"));
        cont.put("isShowProcessExecutive", fs.getValue("isShowProcessExecutive").equalsIgnoreCase("Y"));

        // The cached form replaces the request form only for rendering. The context values above
        // were already taken from the request.
        if (oldGroupingFS != null) {
            fs = oldGroupingFS;
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_grouping");

    }

    /**
     * Builds the BIA title for an issue type, or a title with no BIA for keys of 0 or less.
     */
    private MarsBiaTitle newMarsReportBiaTitle(final Company company, final User user, final int issueTypeKey) throws ServerException {
        MarsBia marsBia = null;
        // A key of 0 or less, including the -1 default, gives the title a null MarsBia.
        if (issueTypeKey > 0) {
            marsBia = _marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
        }
        return new MarsBiaTitle(marsBia, issueTypeKey, user.getResourceBundle());
    }

    /**
     * Shows the layout page. Issue source flags, issue type and UDA columns come from the cached
     * query, not the request.
     */
    private void applyFormCustomizeIssueReport(final WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        final User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        FormSetting oldQueryCondition = null;
        FormSetting oldLayoutFS = null;
        final String toSetLayout = (String)cont.getRequest().getAttribute("toSetLayout");
        if ((toSetLayout != null) && toSetLayout.equalsIgnoreCase("Y")) {
            oldLayoutFS = getCacheIssueReportLayoutFS(cont);
            oldQueryCondition = getCachedIssueQueryCondition(cont);
            // This branch needs the query condition already cached by the query step, since it is
            // read without a null check.
            final boolean hasProjIssue = oldQueryCondition.getValue("issue_source_proj").equalsIgnoreCase("Y");
            cont.put("hasProjIssue", hasProjIssue);
            final boolean hasNonProjIssue = oldQueryCondition.getValue("issue_source_nonProj").equalsIgnoreCase("Y");
            cont.put("hasNonProjIssue", hasNonProjIssue);
            final boolean hasWorksheetsIssue = oldQueryCondition.getValue("issue_source_worksheet").equalsIgnoreCase("Y");
            cont.put("hasWorksheetsIssue", hasWorksheetsIssue);
            // Defaults to an empty string when the query has no archived flag.
            final String isArchivedFlag = oldQueryCondition.getValue("isArchivedFlag", "");
            cont.put("isArchivedFlag", isArchivedFlag);
            final int issueTypeKey = oldQueryCondition.getInt("issue_type", -1);
            cont.put("issueTypeKey", issueTypeKey);
            cont.put("issueBiaTitle", newMarsReportBiaTitle(company, user, issueTypeKey));

            // These excluded UDA types must match the set in setGroupingCustomizeIssueReport.
            final Set<Integer> notValidTypesForReport = Set.of(Integer.valueOf(15), Integer.valueOf(16), Integer.valueOf(18));
            final List<MarsUdaDef> allDetailUdas = _marsIF.getMarsModule(company)
                    .getMarsUda().getDetailUdaOrder(issueTypeKey);
            final List<MarsUdaDef> marsIssueUdaOrder = allDetailUdas.stream()
                    .filter(a -> !notValidTypesForReport.contains(a.getUdaType()))
                    .collect(Collectors.toList());
            final List<MarsUdaDef> virtualTotals = MarsReportUdaBuilder.buildVirtualTableTotalUdas(allDetailUdas);
            marsIssueUdaOrder.addAll(virtualTotals);
            cont.put("marsIssueUdaOrder", marsIssueUdaOrder);

            final String projKeys = oldQueryCondition.getValue("proj_key");
            CtuUtil.makeTokens(projKeys, ",");

            try {
                final IssueType issueType = _marsIF.getIssueType(issueTypeKey);
                // The executive column is shown only for processing mode "P". Any lookup failure,
                // e.g. for key -1, turns it off.
                cont.put("isShowProcessExecutive", issueType.getProcessingMode().equals("P")); // is for processingMode
            } catch (final Exception e) {
                cont.put("isShowProcessExecutive", false); // is for processingMode
            }

            // related issue type
            if (oldQueryCondition.containsKey("related_issue_type")) {
                try {
                    final int relatedIssueTypeKey = oldQueryCondition.getInt("related_issue_type", -1);
                    if (relatedIssueTypeKey > 0) {
                        final IssueType relatedIssueType = _marsIF.getIssueType(relatedIssueTypeKey);
                        cont.put("relatedIssueType", relatedIssueType);
                        final List<MarsUdaDef> relatedIssueTypeUdas = _marsIF.getMarsModule(company)
                                .getMarsUda().getDetailUdaOrder(relatedIssueType.getIssueTypeKey()).stream()
                                .filter(a -> !notValidTypesForReport.contains(a.getUdaType()))
                                .collect(Collectors.toList());
                        cont.put("marsRelatedIssueUdaOrder", relatedIssueTypeUdas);
                        cont.put("relatedIssueBiaTitle", newMarsReportBiaTitle(company, user, relatedIssueTypeKey));
                    }
                } catch (final Exception e) {
                    _cat.error("invalid related_issue_type", e);
                }


            }

        }

        // The cached layout form, when present, replaces the submitted one for rendering.
        if (oldLayoutFS != null) {
            fs = oldLayoutFS;
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_set_layout");
    }

    // Setting query to frame
    private void newQueryCustomizeIssueReport(final WebContext cont) throws ServerException {
        // Differs from reeditQueryCustomizeIssueReport only in the page shown.
        final FormSetting fs = new FormSetting(cont.getRequest());
        editQueryCustomizeIssueReport(cont, fs);

        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_new");
    }

    private void reeditQueryCustomizeIssueReport(final WebContext cont) throws ServerException {
        final FormSetting fs = new FormSetting(cont.getRequest());
        editQueryCustomizeIssueReport(cont, fs);

        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_re_edit");
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void editQueryCustomizeIssueReport(final WebContext cont, FormSetting fs) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        final User user = TMWMUtil.getUser(cont);
        final CtuResourceBundle rb = user.getResourceBundle();

        // uda_set defaults to 0.
        final int udaSet = fs.getInt("uda_set", 0);
        cont.put("SelectedUdaSet", udaSet);
        final List<IssueType> issueTypeList = _marsIF.getIssueTypesContainArchived(company.getCompanyKey());
        cont.put("issueTypeList", issueTypeList);
        final List<List<String>> marsParentStateList = new ArrayList<>();
        // Archived projects are left out. Each row is [name, "mars", object key, label], and an
        // empty task label falls back to the localized default.
        projectIF.getProjectsByUser(company.getCompanyKey(), user)
                .stream()
                .filter(item -> !item.isArchived())
                .forEach(item -> marsParentStateList.add(new ArrayList<String>() {{
                    add(item.getProjName());
                    add("mars");
                    add(String.valueOf(item.getProjObjKey()));
                    add(item.getTaskLabel().isEmpty() ? rb.getString("wm.label.task") : item.getTaskLabel());
                }}));
        cont.put("marsParentStateList", marsParentStateList);
        final List<List<String>> wsParentStateList = new ArrayList<>();
        // Worksheet rows have the same four-column shape as project rows, tagged "ws".
        workSheetIF.filterIsWorkSheetEnabled(
                        workSheetIF.getViewableWorkSheetssByUser(company.getCompanyKey(), user))
                .forEach(item -> wsParentStateList.add(
                        new ArrayList<String>() {{
                            add(item.getWorkSheetName());
                            add("ws");
                            add(String.valueOf(item.getWorkSheetObjKey()));
                            add(item.getMasterDataLabel().isEmpty() ? rb.getString("wm.label.worksheet_masterdata")
                                    : item.getMasterDataLabel());
                        }}));
        cont.put("wsParentStateList", wsParentStateList);

        final String backQuerySetting = (String)cont.getRequest().getAttribute("backQuerySetting");
        // The cached query is loaded before the checks below, so issue type and states come from
        // it.
        if ((backQuerySetting != null) && backQuerySetting.equalsIgnoreCase("Y")) {
            fs = getCachedIssueQueryCondition(cont);
        }
        // new=Y clears all three cached steps so a new report starts empty.
        if (fs.containsKey("new") && fs.getValue("new").equalsIgnoreCase("Y")) {
            removeCachedIssueQueryCondition(cont);
            removeCacheIssueReportGroupingFS(cont);
            removeCacheIssueReportLayoutFS(cont);
            cont.put("isNew", true);
        }
        int issueTypeKey = fs.getInt("issue_type", -1);
        // The context keeps -1 when no type is chosen. The first issue type stands in only for the
        // lookups below, which assumes the list is not empty.
        cont.put("issueTypeKey", issueTypeKey);
        if (issueTypeKey == -1) {
            issueTypeKey = issueTypeList.get(0).getIssueTypeKey();
        }
        cont.put("issueBiaTitle", newMarsReportBiaTitle(company, user, issueTypeKey));

        final List<IssueStateDef> issueTypeStateList = _marsIF.getIssueStates(issueTypeKey);
        final List<Integer> issueStateList = fs.getIntegers("issue_state");
        final List<Integer> issueTypeStateIsCatch = new ArrayList<>();
        _cat.debug("issueStateList : ");
        _cat.debug("" + issueStateList.size());
        for (int i : issueStateList) {
            _cat.debug(i + ", ");
        }
        // Builds one flag per state plus a leading flag. The leading entry is 1 only when the
        // first selected value is 0. An empty selection leaves the list empty.
        if (issueStateList.size() != 0) {
            if (issueStateList.get(0).intValue() == 0) {
                issueTypeStateIsCatch.add(1);
            } else {
                issueTypeStateIsCatch.add(0);
            }
            // A first value of 1 to 5 is read as a state category, not a state key, and only that
            // first value counts. Each state is scored as 3 if it is a terminate state, otherwise
            // 4 if it is a finish state, otherwise 2, and it is marked 1 when its score equals the
            // selection. Example: selection [4] with states Open, Done (finish), Cancelled
            // (terminate) gives [0, 0, 1, 0].
            if ((issueStateList.get(0).intValue() > 0) && (issueStateList.get(0).intValue() < 6)) {
                for (final IssueStateDef isd : issueTypeStateList) {
                    int oldStateDef = 2;
                    // The terminate flag is checked first, so a state flagged both terminate and
                    // finish scores 3.
                    if (isd.getIsTerminateStateFlag().equals("Y")) {
                        oldStateDef = 3;
                    } else if (isd.getIsFinishStateFlag().equals("Y")) {
                        oldStateDef = 4;
                    }
                    if (issueStateList.get(0).intValue() == oldStateDef) {
                        issueTypeStateIsCatch.add(1);
                    } else {
                        issueTypeStateIsCatch.add(0);
                    }
                }
            } else {
                for (final IssueStateDef isd : issueTypeStateList) {
                    int isCatch = 0;
                    for (int isl : issueStateList) {
                        if (isd.getStateKey() == isl) {
                            isCatch = 1;
                            break;
                        }
                    }
                    issueTypeStateIsCatch.add(isCatch);
                }
            }
        }
        cont.put("issueTypeStateList", issueTypeStateList);
        cont.put("issueTypeStateIsCatch", issueTypeStateIsCatch);

        final List<Integer> issueTypeStateListValue = new ArrayList<>();
        final List<String> issueTypeStateListHTML = new ArrayList<>();
        _cat.debug("issueTypeStateList");
        for (final IssueStateDef isd : issueTypeStateList) {
            _cat.debug(isd.getStateName() + ", " + isd.getStateKey());
            issueTypeStateListValue.add(isd.getStateKey());
            // Names are wrapped in single quotes, e.g. Open becomes 'Open'.
            issueTypeStateListHTML.add("'" + isd.getStateName() + "'");
        }
        cont.put("issueTypeStateListValue", issueTypeStateListValue);
        cont.put("issueTypeStateListHTML", issueTypeStateListHTML);

        final List<IssuePriority> issueTypePriorityList = _marsIF.getIssuePriorities(company.getCompanyKey(), issueTypeKey);
        cont.put("issueTypePriorityList", issueTypePriorityList);
        cont.put("marsIssueUdaOrder", _marsIF.getMarsModule(company).getMarsUda().getDetailUdaOrder(issueTypeKey));
        cont.put("allUserBrief", userIF.getUserBriefsByCompanyKey(company.getCompanyKey()));

        // Starts from the first type's processing mode and takes the selected type's mode when one
        // matches. If several match, the last one wins.
        String defaultIssueTypeState = issueTypeList.get(0).getProcessingMode();
        for (final IssueType issueType : issueTypeList) {
            if (fs.selected("issue_type", String.valueOf(issueType.getIssueTypeKey())).equals("selected")) {
                defaultIssueTypeState = issueType.getProcessingMode();
            }
        }
        cont.put("defaultIssueTypeState", defaultIssueTypeState);

        TMWMUtil.setFormSetting(cont, fs);
    }

    /**
     * Builds a temporary report from the three cached step forms and runs its query for preview.
     */
    private void viewNewCustomizeIssueReport(final WebContext cont) throws ServerException {
        final Company company = TMWMUtil.getCompany(cont);
        final User user = TMWMUtil.getUser(cont);

        final FormSetting fs = new FormSetting(cont.getRequest());
        final List<Attachment> attachments = _attachmentIF.getAllAttachments();
        MarsReport report = null;
        List<IssueReportDataItemGroup> groupList = null;
        try {
            final FormSetting queryFs = getCachedIssueQueryCondition(cont);
            final FormSetting layoutFs = getCacheIssueReportLayoutFS(cont);
            final FormSetting groupingFs = getCacheIssueReportGroupingFS(cont);
            report = _marsIF.createMarsReportForCustomizeTmp(company, user, queryFs, layoutFs, groupingFs);
            // If validation fails, report and groupList stay null and are still placed in the
            // context.
            groupList = report.getMarsReportHandler4CustomizeReport(company, user).query(true);
        } catch (final ValidationException ve) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_set_layout");
        }

        cont.put("groupList", groupList);
        cont.put("report", report);
        // The printable view is chosen by the mere presence of "prt".
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("attachments", attachments);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mr_view_new");
    }
}
