package com.fenmetia.tm.servlet.asp;

import com.aspose.words.Document;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MarsReportHandler4TaskflowReport;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.AsposeLibraryIF;
import com.fenmetia.tm.server.ChromePdfPrinter;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.IssueTimeSheetIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletResponse;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {

    private final Logger _cat = LoggerFactory.getLogger(getClass());

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private UserIF userIF = null;

    @Autowired
    private TaskIF _taskIF = null;

    @Autowired
    private UdaIF _udaIF = null;

    @Autowired
    private MarsIF _marsIF = null;

    @Autowired
    private TaskFlowIF taskFlowIF = null;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private IssueTimeSheetIF issueTimeSheetIF;

    @Autowired
    private DocDeliveryIF docDeliveryIF;

    @Autowired
    private DocIF docIF;

    @Autowired
    private AsposeLibraryIF asposeLibraryIF;

    private void updateIssueTimeSheet(final WebContext cont, final String menu) {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int issueObjKey = fs.getInt("issueObjKey", -1);
        Issue issue = _marsIF.getIssue(issueObjKey);
        int rootObjType = objIF.getObjType(issue.getCompanyKey(), issue.getRootObjKey());
        cont.put("rootObjType", rootObjType);
        cont.put("issue", issue);
        TMWMUtil.setDisplay(cont, null, menu, "mars_issue_update_time_sheet");
    }

    private void issueTimeSheetReportQueryCondition(final WebContext cont, final int reportType) {
        Company company = TMWMUtil.getCompany(cont);
        List<IssueType> issueTypes = _marsIF.getIssueTypes(company.getCompanyKey()).stream()
                .filter(it -> "Y".equals(it.getRecordTimeSheet())).collect(Collectors.toList());
        cont.put("selectableIssueTypes", issueTypes);
        cont.put("reportType", reportType);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        issueTimeSheetIF.parseQueryParam(fs);
        TMWMUtil.setFormSetting(cont, fs);
        if (!fs.containsKey("query_range_type")) {
            fs.put("query_range_type", "pw");
        }
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mars_issue_time_sheet_report_query_condition");
    }

    private MarsReport parseIssueTimeSheetMarsReportFromForm(Company company, User user, FormSetting<?> fs)
            throws ValidationException {
        MarsReport report = new MarsReport();
        report.setCompanyKey(company.getCompanyKey());
        report.setUserKey(user.getUserKey());
        try {
            int marsReportKey = fs.getInt("report_key", 0);
            report = _marsIF.getMarsReport(marsReportKey);
        } catch (Exception ignored) {
        }
        if (fs.containsKey("report_type")) {
            JSONObject queryCondition = issueTimeSheetIF.parseReportCondition(fs, user.getResourceBundle());
            report.setQueryJSON(queryCondition);
        }
        return report;
    }

    private void issueTimeSheetReport(final WebContext cont, final int reportType) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        try {
            MarsReport report = parseIssueTimeSheetMarsReportFromForm(company, user, fs);
            report.setReportType(reportType);
            StringBuilder html = new StringBuilder();
            boolean hasData = issueTimeSheetIF.reportHTML(company, user, report, new Date(), html);
            cont.put("reportContent", html.toString());
            cont.put("report", report);
            cont.put("hasData", hasData);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            issueTimeSheetReportQueryCondition(cont, reportType);
            TMWMUtil.setFormSetting(cont, fs);
            return;
        } catch (Exception e) {
            _cat.error("fail to render report html", e);
        }
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", "mars_issue_time_sheet_report");
    }

    private void saveIssueTimeSheetReport(final WebContext cont) {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);

        String reportName = fs.getValue("report_name");
        String q = fs.getValue("q");
        int reportKey = fs.getInt("report_key", 0);
        int reportType = fs.getInt("report_type", 6);

        MarsReport report = new MarsReport();
        report.setCompanyKey(company.getCompanyKey());
        report.setUserKey(user.getUserKey());
        report.setReportName(reportName);
        report.parseUrlQueryParam(q);
        report.setReportKey(reportKey);
        report.setReportType(reportType);

        _marsIF.saveMarsReport(report);

        TMWMUtil.setDoneMessage(cont, "msg.success.issue_time.report_saved");
        String nextCommand = "mars_reports_main";
        TMWMUtil.setDoneButton(cont, 1, "button.continue", nextCommand, null, null);
        TMWMUtil.setDisplay(cont, null, "mars_reports_main", null);
    }


    private void issueTimeSheetReportExportXls(final WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        String q = fs.getValue("q");
        String reportName = fs.getValue("report_name");
        int reportType = fs.getInt("report_type", 6);
        MarsReport report = new MarsReport();
        report.setReportType(reportType);
        report.setReportName(reportName);
        report.parseUrlQueryParam(q);
        CtuResourceBundle rb = user.getResourceBundle();
        String defaultXlsName = reportType == 7 ?
                rb.getString("wm.label.issue_time_sheet.header.title2") :
                rb.getString("wm.label.issue_time_sheet.header.title1");
        String xlsName = report.getReportName().isEmpty() ? defaultXlsName : report.getReportName();
        try {
            Workbook workbook = issueTimeSheetIF.reportXls(company, user, report);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            workbook.write(outputStream);
            SimpleFiles.sendFile(cont, outputStream.toByteArray(), xlsName + ".xls", "application/vnd.ms-excel");
            workbook.close();
        } catch (IOException e) {
            _cat.error("fail to render report excel", e);
            throw new ServerException(e);
        }
    }

    private void downloadIssuePrintPreviewAsPDFForm(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int issueObjKey = fs.getInt("issueObjKey", -1);
        File file = null;
        try {
            Issue issue = _marsIF.getIssue(issueObjKey);
            String htmlContent = _marsIF.prepareIssuePreview(company, user, issue, false);

            boolean landscape = _marsIF.getIssueType(issue.getIssueTypeKey()).isLandscapePrintSetting();
            byte[] pdfBytes;
            try {
                pdfBytes = ChromePdfPrinter.htmlToPdf(htmlContent, landscape,
                        java.nio.file.Paths.get(companyIF.getTmpDir(company)));
            } catch (Exception chromeEx) {
                _cat.warn("Chrome PDF rendering unavailable, falling back to Aspose", chromeEx);
                pdfBytes = asposeLibraryIF.htmlToPdf(company, htmlContent, landscape);
            }

            file = java.nio.file.Paths.get(companyIF.getTmpDir(company), UUID.randomUUID() + ".pdf").toFile();
            java.nio.file.Files.write(file.toPath(), pdfBytes);
            SimpleFiles.sendFile(cont, file, issue.getSummary() + ".pdf", "application/octet-stream");
        } catch (Exception e) {
            if (file != null && file.exists()) {
                if (file.delete()) {
                    _cat.info("file {} deleted", file.toPath());
                }
            } else {
                _cat.error("Fail to download issue print preview as PDF", e);
            }
        }
    }

    private void downloadIssuePrintPreviewAsWordForm(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int issueObjKey = fs.getInt("issueObjKey", -1);
        File file = null;
        try {
            Issue issue = _marsIF.getIssue(issueObjKey);
            Document document = asposeLibraryIF.printIssueToMSWord(company, user, issue);
            file = asposeLibraryIF.saveAsDOC(company, document, UUID.randomUUID() + ".doc");
            SimpleFiles.sendFile(cont, file, issue.getSummary() + ".doc", "application/octet-stream");
        } catch (Exception e) {
            if (file != null && file.exists()) {
                if (file.delete()) {
                    _cat.info("file {} deleted", file.toPath());
                }
            } else {
                _cat.error("Fail to download word", e);
            }
        }
    }

    private void startIssueSubstitutionProcess(WebContext cont) throws ServerException {
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        int originatorKey = fs.getInt("originatorKey", -1);
        int originatorType = fs.getInt("originatorType", -1);
        int projObjKey = fs.getInt("projObjKey", -1);
        cont.put("originatorKey", originatorKey);
        cont.put("originatorType", originatorType);
        cont.put("projObjKey", projObjKey);
        cont.put("ajaxPage", true);
        Optional<IssueType> issueType = _marsIF.findProcessSubstitutionIssueType(company.getCompanyKey());
        cont.put("showPriorityField", false);
        if (issueType.isPresent()) {
            IssueType it = issueType.get();
            cont.put("issueTypeName", it.getIssueTypeName());
            List<IssuePriority> issuePriorityList = _marsIF.getIssuePriorities(company.getCompanyKey(),
                    it.getIssueTypeKey());
            cont.put("issuePriorityList", issuePriorityList);
            cont.put("showPriorityField", _marsIF.isPriorityBiaActivated(company, it.getIssueTypeKey()));
        }
        if (originatorType == 24) {
            DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),
                    originatorKey);
            List<ProcessBase> processList = docDeliveryIF.loadDocDeliveryProcessList(company);
            cont.put("processList", processList);
            // doc delivery
            String issueSummary = String.format("%s %s", docDelivery.getIssuingID(), docDelivery.getSubject()).trim();
            fs.put("summary", issueSummary);
            if ("I".equals(docDelivery.getType())) {
                cont.put("rootObjKey", 99); // incoming
            } else if ("O".equals(docDelivery.getType())) {
                cont.put("rootObjKey", 98);// outgoing
            }
        } else if (originatorType == 6) {
            Doc doc = docIF.getDoc(company.getCompanyKey(), originatorKey);
            issueType.ifPresent(it -> {
                List<ProjProcess> processListAll = taskFlowIF.loadProjProcesses(doc.getCompanyKey(),
                        doc.getRootObjKey(), 5);
                List<ProjProcess> processList = new ArrayList<>();
                try {
                    for (ProjProcess pl : processListAll) {
                        com.fenmetia.tm.data.Process pb = taskFlowIF.loadProcess(company.getCompanyKey(),
                                pl.getProcessKey());
                        if (pb.getCategoryKey() == 6
                                || pb.getCategoryKey() == 3) {
                            processList.add(pl);
                        }
                    }
                } catch (Exception e) {
                    _cat.error("fail to get projProcess:" + e);
                }
                cont.put("processList", processList);
            });
            fs.put("summary", doc.getDocSummary());
            cont.put("rootObjKey", doc.getRootObjKey());
        } else if (originatorType == 3) {
            TaskBase tb = _taskIF.getTaskBase(company.getCompanyKey(), originatorKey);
            issueType.ifPresent(it -> {
                List<ProjProcess> processListAll = taskFlowIF.loadProjProcesses(tb.getCompanyKey(), tb.getRootObjKey(),
                        0);
                List<ProjProcess> processList = new ArrayList<>();
                try {
                    for (ProjProcess pl : processListAll) {
                        com.fenmetia.tm.data.Process pb = taskFlowIF.loadProcess(company.getCompanyKey(),
                                pl.getProcessKey());
                        if (pb.getCategoryKey() == 6) {
                            processList.add(pl);
                        }
                    }
                } catch (Exception e) {
                    _cat.error("fail to get projProcess:" + e);
                }
                cont.put("processList", processList);
            });
            // task
            fs.put("summary", tb.getName());
            cont.put("rootObjKey", tb.getRootObjKey());
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "start_issue_substitution_process", "start_issue_substitution_process");
    }


    private void runIssueSubstitutionProcess(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int originatorKey = fs.getInt("originatorKey", -1);
        int originatorType = fs.getInt("originatorType", -1);
        int projObjKey = fs.getInt("projObjKey", -1);
        cont.put("originatorKey", originatorKey);
        cont.put("originatorType", originatorType);
        cont.put("projObjKey", projObjKey);
        cont.put("ajaxPage", true);
        Optional<Issue> issue = Optional.empty();
        if (originatorType == 24) {
            DocDelivery docDelivery = docDeliveryIF.getDocDeliveryByDocDeliveryKey(company.getCompanyKey(),
                    originatorKey);
            issue = _marsIF.findIssueWithProcessInstance(company.getCompanyKey(), docDelivery.getProcessInstanceKey());
        } else if (originatorType == 6) {
            Doc doc = docIF.getDoc(company.getCompanyKey(), originatorKey);
            issue = _marsIF.findIssueWithProcessInstance(company.getCompanyKey(), doc.getProcessInstanceKey());
            if (issue.isEmpty() && doc.getProcessInstanceKey() > 0) {
                try {
                    cont.getSession().setAttribute("docList", String.valueOf(originatorKey));
                    rm.forwardRequest(cont, "pd_quick_edit_docs");
                    return;
                } catch (Exception ignored) {
                }
            }
        } else if (originatorType == 3) {
            TaskBase tb = _taskIF.getTaskBase(company.getCompanyKey(), originatorKey);
            issue = _marsIF.findIssueWithProcessInstance(company.getCompanyKey(), tb.getProcessInstanceKey());
        }
        issue.ifPresentOrElse(value -> {
            cont.put("issue", value);
            TMWMUtil.setDisplay(cont, null, "run_issue_substitution_process", "run_issue_substitution_process");
        }, () -> {
            // no issue found
            try {
                startIssueSubstitutionProcess(cont);
            } catch (ServerException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private void downloadMarsUdaSelectionFormat(WebContext cont) throws SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = TMWMUtil.newFormSetting(cont);
        int issueTypeKey = fs.getInt("issueTypeKey", 0);
        int udaRefNo = fs.getInt("udaRefNo", -1);
        JSONObject json = _udaIF.getDefaultMultiSelectionUDARoot();
        try {
            MarsUdaDef uda = _udaIF.loadMarsUdaDef(company, issueTypeKey, udaRefNo);
            json = new JSONObject(uda.getUdaAttr4());
        } catch (Exception ignored) {
        }
        HttpServletResponse res = cont.getResponse();
        res.reset();
        res.setContentType("application/vnd.ms-excel;charset=utf-8");
        res.setHeader("Content-Disposition",
                "attachment; " + "filename=\"" + "sample.xls"
                        + "\"");
        try (Workbook workbook = _udaIF.convertMultiLayerSelectionJSONToExcel(user, json)) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            workbook.write(outputStream);
            try (OutputStream out = new BufferedOutputStream(res.getOutputStream())) {
                outputStream.writeTo(out);
                outputStream.flush();
                out.flush();
                res.setStatus(HttpServletResponse.SC_OK);
            } catch (Exception e) {
                _cat.warn("Fail to send file", e);
                try {
                    res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                } catch (Exception e1) {
                }
            }
        } catch (IOException e) {
            try {
                res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } catch (Exception e1) {
            }
        }
        throw new SkipTemplateException();
    }

    private void viewProjIssuesNew(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        int projObjKey = fs.getInt("proj_obj_key", - 1);
        if (projObjKey == -1) {
            String errorMessage = String.format("View proj(%d) issues fail!", projObjKey);
            throw new ServerException(errorMessage);
        }
        ProjectPath pp = new ProjectPath(company, user, projObjKey);
        cont.put("ProjectPath", pp);
        cont.put("issueTypeKey", issueTypeKey);
        int udaSet =  fs.getInt("uda_set", 0);
        cont.put("SelectedUdaSet", udaSet);
        cont.put("UserProjRole", pp.getUserProjRole());
        cont.put("issueParentObjKey", fs.getInt("parent_key", 0));
        TMWMUtil.setDisplay(cont, null, "p_view_issues", "worksheet_application");
    }

    public void viewTaskFlowReport(WebContext cont) throws ServerException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting<?> fs = new FormSetting<>(cont.getRequest());
        User reportOwner = user;
        MarsReport report;

        try{
            FormSetting queryFs = getCachedIssueQueryConditionForTaskFlowReport(cont); //used for regenerate report
            if(queryFs.getInt("report_key", -1) >= 0){
                FormSetting layoutFs = new FormSetting();
                FormSetting groupingFs = new FormSetting();

                report = _marsIF.getMarsReport(queryFs);
                reportOwner = userIF.getUserByUserKey(company, report.getUserKey());
                report.fromFormSetting(null, queryFs, layoutFs, groupingFs, "", rb, company, reportOwner);

                fs.put("report_name", queryFs.getValue("report_name"));
                fs.put("report_key", ""+queryFs.getInt("report_key", -1));

                JSONObject queryJSON = report.getQueryJSON();
                MarsReportHandler4TaskflowReport marsReportHandler4TaskflowReport = report.getMarsReportHandler4TaskflowReport(company, user);
                marsReportHandler4TaskflowReport.queryForTaskFlowReport(queryJSON);
                JSONArray jsonArray = marsReportHandler4TaskflowReport.getTaskFlowReportResultArray();
                cont.put("rowData", jsonArray);

            } else {
                report = _marsIF.createMarsReportForTaskflowTmp(company, reportOwner, fs);
                JSONObject queryJSON = report.getQueryJSON();
                MarsReportHandler4TaskflowReport marsReportHandler4TaskflowReport = report.getMarsReportHandler4TaskflowReport(company, user);
                marsReportHandler4TaskflowReport.queryForTaskFlowReport(queryJSON);
                JSONArray jsonArray = marsReportHandler4TaskflowReport.getTaskFlowReportResultArray();
                cacheIssueQueryConditionForTaskFlowReport(cont, fs);
                cont.put("rowData", jsonArray);
            }

        }catch(ValidationException ve){
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setDisplay(cont,null, "mars_taskflow_report", "mars_taskflow_report_query");
            return;
        }

        cont.put("report", report);
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont,null, "mars_taskflow_report", "mars_taskflow_report_view");
    }

}
