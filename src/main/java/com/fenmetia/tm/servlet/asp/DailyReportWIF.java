/*
 * Handles the construction daily report screens: after injection it registers request command
 * names with the "ASP" dispatch manager, and each handler reads request fields into a FormSetting,
 * resolves company, user and usually the session-cached ProjectPath, runs the check methods, then
 * calls DailyReportIF and related services. Page handlers fill the WebContext and pick a template
 * with setDisplay, action handlers end on a done page, a forward or a redirect, setting handlers
 * answer with JSON, and export handlers stream a PDF or Excel file. State shared between requests
 * lives in VirtualSession: the cached ProjectPath and the search form saved under
 * "dailyReportSession". Validation failures usually re-enter the page method, so the form comes
 * back with messages, and markDailyReportAbnormal supplies the abnormal flags that the search,
 * view and edit screens show.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportAttachment;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.DailyReportSpecificItem;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.data.HRBSRoot;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DailyReportIF;
import com.fenmetia.tm.server.EquipmentIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.batchprocess.DailyReportExcelParser;
import com.fenmetia.tm.server.calendar.CalendarHelper;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.report.ProjDailyReport;
import com.fenmetia.tm.server.report.ProjSummaryDailyReport;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.ws.rs.core.UriBuilder;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Holds only injected service references and no per-request fields, so the single Spring-managed
 * instance serves every request; the synchronized(this) blocks in the setting handlers therefore
 * serialize validate-then-update across all concurrent requests that reach this bean.
 */
@Controller
public class DailyReportWIF {

    private static final Logger _cat = LoggerFactory.getLogger(DailyReportWIF.class);

    /**
     * Supplies the page size for the search listings and the content root directory used to find
     * the font file for the PDF export.
     */
    @Autowired
    private Application app;
    /**
     * Request-spanning storage: it holds the cached ProjectPath and the "dailyReportSession"
     * search form that paging requests restore.
     */
    @Autowired
    private VirtualSession session;
    /**
     * Dispatch manager that registerRequests fills with command names; handlers also use it for
     * the redirects after the new Excel import and the attachment category upload.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    /**
     * Main service for daily report data: queries, settings, imports, exports and file directories
     * all go through it.
     */
    @Autowired 
    private DailyReportIF _dailyReportIF = null;
    @Autowired 
    private ResourceIF _resourceIF = null;
    @Autowired 
    private EquipmentIF _equipmentIF = null;
    /**
     * Sends the daily report e-mail once doSendProjDailyReportEmailNotification has passed its
     * checks.
     */
    @Autowired
    private NotifierIF _notifierIF = null;
    /**
     * Builds the CalendarHelper that counts days for the durations on the view page and that the
     * listing templates receive.
     */
    @Autowired 
    private CalendarIF _calendarIF = null;
    /**
     * Injected with the same "ASP" qualifier as rm; handlers use it to forward back to
     * p_search_daily_report when an edit form cannot be opened or an export has nothing to export.
     */
    @Autowired 
    @Qualifier("ASP")
    private RequestDispatchManager _rm = null; 
    /**
     * Looks up the organization name shown in the message when a contractor setting is missing.
     */
    @Autowired
    private OrganizationIF organizationIF;
    /**
     * Loads a project by key when the view page is opened with an explicit projObjKey.
     */
    @Autowired
    private ProjectIF projectIF = null;
    /**
     * Generates a fresh "daily_report_key" value for each upload, used as the stored name of the
     * uploaded Excel file.
     */
    @Autowired
    private GenKey genKey; 
    /**
     * Gives the per-project directory where contract Excel uploads are stored.
     */
    @Autowired
    private CompanyIF companyIF = null;
    /**
     * Source of the nightly S-curve values that the view page matches against the report date.
     */
    @Autowired
    protected GanttIF ganttIF;
    
    /**
     * Runs once after dependency injection and binds each command name to a handler. A command
     * name is what requests, setDisplay calls, done buttons and redirects in this class refer to,
     * so renaming one here breaks every link that uses it. The anonymous handlers let
     * SkipTemplateException and ServerException pass up to the dispatch manager unchanged.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("p_search_daily_report",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        searchProjDailyReport(cont);
                    }
                });
        
        // Manager-only variant of the search listing, used by the contract detail screens.
        rm.registerProcessRequest("p_view_daily_report_detail_form",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        viewProjDailyReportDetailForm(cont);
                    }
                });
        
        // The "_xls_k" command only opens the AJAX upload dialog; the file itself is posted to
        // p_do_import_daily_report_contract_data_from_excel.
        rm.registerProcessRequest("p_upload_contract_xls_k",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        contractCreate(cont);
                    }
                });
        
        // Renders the contract upload page; the contract import handler also calls it to redisplay
        // that page after a validation error.
        rm.registerProcessRequest("p_upload_contract",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        createContract(cont);
                    }
                });
        
        rm.registerProcessRequest("p_view_daily_report",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        viewProjDailyReport(cont);
                    }
                });
        
        rm.registerProcessRequest("p_edit_daily_report",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        // A null FormSetting makes editProjDailyReport build one from the request,
                        // and false makes it load stored report data into the form.
                        editProjDailyReport(cont, null, false);
                    }
                });

        rm.registerProcessRequest("p_do_edit_daily_report",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doEditProjDailyReport(cont);
                    }
                });
        
        rm.registerProcessRequest("p_save_daily_report_snapshot", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                saveProjDailyReportSnapshot(cont);
            }
        });
        
        rm.registerProcessRequest("p_import_daily_report_data_from_excel", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                importProjDailyReportDataFromExcel(cont);
            }
        });
        
        // The plain and "_new" import commands open different pages; the "_new" one also requires
        // setting authority and shows the auto-fill attributes.
        rm.registerProcessRequest("p_import_daily_report_data_from_excel_new", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                importProjDailyReportDataFromExcelNew(cont);
            }
        });
        
        rm.registerProcessRequest("p_download_daily_report_sample_excel", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                downloadProjDailyReportSampleExcel(cont);
            }
        });
        
        // Each upload do-command pairs with a display command above: it saves the file and imports
        // it, then redisplays or redirects to the matching page.
        rm.registerProcessRequest("p_do_import_daily_report_data_from_excel",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doImportProjDailyReportDataFromExcel(cont);
                    }
                });
        
        rm.registerProcessRequest("p_do_import_daily_report_data_from_excel_new",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doImportProjDailyReportDataFromExcelNew(cont);
                    }
                });
        
        rm.registerProcessRequest("p_do_import_daily_report_contract_data_from_excel",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doImportProjDailyReportContractDataFromExcel(cont);
                    }
                });
        
        rm.registerProcessRequest("p_send_daily_report_email_notification", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                sendProjDailyReportEmailNotification(cont);
            }
        });
        
        // The send page and its do-command run the same module, parameter and permission checks,
        // so the actual send does not depend on the page having been shown first.
        rm.registerProcessRequest("p_do_send_daily_report_email_notification", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doSendProjDailyReportEmailNotification(cont);
            }
        });
        
        // Freezes or unfreezes the main-version report selected by reportDate and orgObjKey.
        rm.registerProcessRequest("p_update_daily_report_frozen_state", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateProjDailyReportFrozenState(cont);
            }
        });
        
        rm.registerProcessRequest("p_update_daily_report_freeze_contract", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                freezeDailyReportContract(cont);
            }
        });
        
        // The PDF export merges the report with image attachments; the two Excel exports refuse to
        // run until every contractor has a report for the date.
        rm.registerProcessRequest("p_export_daily_report_pdf", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                exportDailyReport(cont);
            }
        });
        
        rm.registerProcessRequest("p_export_daily_report_excel", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                exportDailyReportExcel(cont);
            }
        });
        
        rm.registerProcessRequest("p_export_summary_daily_report_excel", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                exportSummaryDailyReport(cont);
            }
        });
        
        // Enables the module for the cached project from the project configuration screen.
        rm.registerProcessRequest("p_enable_daily_report", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                enableProjDailyReport(cont);
            }
        });
        
        // Project-level settings page; the company-level command below shares its loader.
        rm.registerProcessRequest("p_daily_report_setting",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        projDailyReportSetting(cont);
                    }
                });
        
        rm.registerProcessRequest("daily_report_setting",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        // false selects company-level settings: projObjKey stays 0, so only admins
                        // pass the authority check and no contractor list is loaded.
                        dailyReportSetting(cont, false);
                    }
                });
        
        // The setting commands from here on answer with JSON rather than a page, so the client
        // reads messages and sequence numbers from the response.
        rm.registerProcessRequest("p_do_edit_daily_report_contractor", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditProjDailyReportContractor(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_delete_daily_report_contractor", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDeleteProjDailyReportContractor(cont);
            }
        });
        
        rm.registerProcessRequest("p_daily_report_select_rbs", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                projDailyReportSelectRBS(cont);
            }
        });
        
        rm.registerProcessRequest("p_join_daily_report_human_resource_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                joinProjDailyReportHumanResourceSetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_edit_daily_report_human_resource_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditProjDailyReportHumanResourceSetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_delete_daily_report_human_resource_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDeleteProjDailyReportHumanResourceSetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_daily_report_select_embs", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                projDailyReportSelectEMBS(cont);
            }
        });
        
        rm.registerProcessRequest("p_join_daily_report_equipment_category_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                joinProjDailyReportEquipmentCategorySetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_edit_daily_report_equipment_category_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditProjDailyReportEquipmentCategorySetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_delete_daily_report_equipment_category_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDeleteProjDailyReportEquipmentCategorySetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_add_daily_report_question_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddProjDailyReportQuestionSetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_edit_daily_report_question_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditProjDailyReportQuestionSetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_delete_daily_report_question_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDeleteProjDailyReportQuestionSetting(cont);
            }
        });
        
        // Each additional-attribute command updates one part of the project's additional
        // attributes (note, title, footer, subtitle, holiday flag) through its own service call.
        rm.registerProcessRequest("p_do_edit_daily_report_additional_attr",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doEditProjDailyReportAdditionalAttr(cont);
                    }
                });
        
        rm.registerProcessRequest("p_do_edit_daily_report_additional_attr_attr_title", 
                new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditProjDailyReportAdditionalAttrTableTitle(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_edit_daily_report_additional_attr_attr_footer",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doEditProjDailyReportAdditionalAttrTableFooter(cont);
                    }
                });
        
        // These two handlers are bound by method reference, which compiles because their
        // signatures match ProcessRequest.toProcess, including the declared exceptions.
        rm.registerProcessRequest("p_do_edit_daily_report_additional_attr_attr_subtitle",
                this::doEditProjDailyReportAdditionalAttrTableSubtitle);
        
        rm.registerProcessRequest("p_do_edit_daily_report_additional_attr_attr_holiday",
                this::doEditProjDailyReportAdditionalAttrTableHoliday);
        
        rm.registerProcessRequest("p_do_add_daily_report_material_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddProjDailyReportMaterialSetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_update_daily_report_material_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateProjDailyReportMaterialSetting(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_delete_daily_report_material_setting", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDeleteProjDailyReportMaterialSetting(cont);
            }
        });
        
        // Streams one stored attachment after checking that it belongs to a report of the cached
        // project.
        rm.registerProcessRequest("p_daily_report_download_file",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        downloadProjDailyReportFile(cont);
                    }
                });
        
        // Opens the attachment-category Excel upload page; its do-command imports the file and
        // redirects back here with a notification.
        rm.registerProcessRequest("p_upload_daily_report_attachment_category",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        uploadDailyReportAttachmentCategory(cont);
                    }
                });
        
        rm.registerProcessRequest("p_do_upload_daily_report_attachment_category",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        doUploadDailyReportAttachmentCategory(cont);
                    }
                });
        
        rm.registerProcessRequest("p_view_daily_report_detail_form_log",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        viewContractkLog(cont);
                    }
                });
        
        rm.registerProcessRequest("p_view_daily_report_detail_form_download_xls",
                new ProcessRequest() {
                    public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                        downloadContract(cont);
                    }
                });
    }

    /**
     * Passes only when the company has the daily report feature and the cached project has it
     * switched on; otherwise it throws with the project key. Action handlers call it before any
     * report-specific check, so a project that was never enabled is rejected even for managers.
     */
    public void checkProjectPathDailyReportModuleAuthority(Company company, ProjectPath pp)
            throws AccessViolationServerException {
        if (company.isConstructionDailyReportSupported()
                && pp.getProject().getProjBase().isConstructionDailyReportEnabled()) {
            return;
        }
        throw new AccessViolationServerException("this project can't use daily report module, pkey: " + pp.getProjObjKey());
    }

    /**
     * Guards the setting endpoints by the range of projObjKey. A negative key, including the -1
     * default used when the request has none, is a bad parameter; a positive key must equal the
     * cached ProjectPath key, the project must have the module on, the user must not be a
     * prohibited external person and pp.canWork must hold; zero means company-wide settings, which
     * only admins may change. Example: an admin sending 0 passes, a non-admin sending 0 gets an
     * access violation.
     */
    public void checkDailyReportSettingAuthority(WebContext cont, int projObjKey) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        // The company flag is tested first, so a company without the feature is refused whatever
        // key is sent.
        if (!company.isConstructionDailyReportSupported()) {
            throw new AccessViolationServerException(
                    "company can't use daily report module, companyKey: " + company.getCompanyKey());
        }
        if (projObjKey <= -1) {
            throw new InvalidParameterServerException("invalid projObjKey");
        } else if (projObjKey > 0) {
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
            // Comparing with the cached path stops a request from changing another project's
            // settings just by editing projObjKey.
            if (pp.getProjObjKey() != projObjKey
                    || !pp.getProject().getProjBase().isConstructionDailyReportEnabled()
                    || _dailyReportIF.isSpecifiedExternalPersonnelProhibited(user, pp.getProject().getProjTeam())
                    || !pp.canWork()) {
                throw new AccessViolationServerException(
                        String.format("access deny! ProjectPath: %s, projObjKey: %s", pp.getProjObjKey(), projObjKey));
            }
        } else if (!user.isAdmin()){
            // Reached only for projObjKey 0, the company-level case.
            throw new AccessViolationServerException("access deny! userKey: " + user.getUserKey());
        }
    }

    /**
     * Throws only when three things line up: the user cannot manage the project; the user either
     * cannot work on it or belongs to a different contractor organization than checkOrgObjKey; and
     * the service reports the user as a prohibited external person. Example: a worker whose
     * fetched organization key is 7 passes for org 7 at the first test, and for org 9 passes only
     * if not prohibited.
     */
    public void checkDailyReportUserCanWorkAuthority(ProjectPath pp, User user,
            int checkOrgObjKey) throws AccessViolationServerException {
        if (!pp.canManage() 
                && (!pp.canWork() || (checkOrgObjKey != DailyReportContractor.fetchOrgObjKey(user)))) {
            if (_dailyReportIF.isSpecifiedExternalPersonnelProhibited(user, pp.getProject().getProjTeam())) {
                throw new AccessViolationServerException(String.format(
                        "user %s cann't work with this daily report of orgObjKey: %s", user.getUserKey(), checkOrgObjKey));
            }
        }
    }

    /**
     * Lists reports of the cached project. A request without "page" is a new search: it queries,
     * marks abnormal items, optionally keeps only abnormal rows, stores the result in the sort
     * info SortUtil builds from the session, and saves the form under "dailyReportSession". A
     * request with "page" only changes the page number and restores the saved form, so the
     * criteria on screen stay those of the last search.
     */
    public void searchProjDailyReport(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
        ListSortInfo listSortInfo = SortUtil.makeSessionDailyReportSortInfo(cont, session);

        // The project's planned start date goes to queryDailyReport together with the form
        // criteria.
        int planStartDate = pp.getProject().getProjBase().getStartDate();
        CalendarHelper calendarHelper = _calendarIF.getCalendarHelper(company.getCompanyKey(),
                proj.getProjObjKey(), false);
        // Exposed to the template as "CalendarHelper", together with today's date as "today".
        cont.put("CalendarHelper", calendarHelper);
        CtuDate today = new CtuDate();
        today.setToToday();
        cont.put("today", today);
        // Internal users get organization key 0 in the template, external users their own
        // organization key.
        if (user.isInternal()) {
            cont.put("userOrgKey", 0);
        }else {
            cont.put("userOrgKey", user.getOrgKey());
        }
        // Sets "report_date_at_2" to "5" only when the request did not supply it, so a value the
        // user chose is kept.
        fs.putIfUndefined("report_date_at_2", "5");

        // 取得所有承包商資料
        List<DailyReportContractor> contractors = _dailyReportIF
                .getAllDailyReportContractors(company, proj.getProjObjKey(), true);
        // Contractors are listed for the filter and also decide the page size further down.
        cont.put("contractors", contractors);

        if (!fs.containsKey("page")) {
            try {
                // A ValidationException from the query is handled below by clearing the list, so
                // bad criteria give an empty listing with messages instead of an error page.
                List<DailyReport> result = _dailyReportIF.queryDailyReport(company, user, proj.getProjObjKey(), fs,
                        planStartDate, rb);
                for (DailyReport dr : result) {
                    // Dummy rows carry no stored report, so they get an empty abnormal flag and
                    // skip the contract lookups.
                    if (dr.isDummyData()) {
                        dr.setAbnormal("");;
                        continue;
                    }
                    // 加入異常資訊
                    DailyReportContractVersion version = _dailyReportIF.loadDailyReportContractVersionByReportDate(
                            company.getCompanyKey(), dr.getRootObjKey(), dr.getReportDate());
                    List<DailyReportContractWorked> works = _dailyReportIF.getDailyReportContractWorked(dr);
                    // The contract version in force on the report date is compared with each
                    // worked item's version; true asks for detail lines, which the listing shows
                    // per report, while the view and edit pages pass false.
                    markDailyReportAbnormal(works, version, dr, rb, true);
                }

                // 是否只顯示異常資料
                String only_abnormal = fs.getValue("abnormal_only");
                // The checkbox value "on" keeps only reports marked "Y"; filtering runs after
                // marking because the flag is computed in the loop above.
                if ("on".equals(only_abnormal)) {
                    result = result.stream().filter(dr -> "Y".equals(dr.getAbnormal())).collect(Collectors.toList());
                }

                // Page size scales with the number of contractors shown: when org_name holds a key
                // of 0 or more only one contractor is counted, otherwise all of them. Example: 20
                // records per page and 3 contractors with no filter give 60 rows per page; with
                // one contractor selected it is 20.
                int selectedContractorCount = fs.getInt("org_name", -1) >= 0 ? 1 : contractors.size();
                listSortInfo.setList(0, result, app.getRecordsPerPage() * selectedContractorCount);
            } catch (ValidationException ve) {
                // Clearing the sort info keeps rows from an earlier search from appearing next to
                // the new validation messages.
                listSortInfo.reset();
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
            }
            // Saved even after a validation failure, so a later paging request restores these
            // criteria.
            session.setAttribute(cont, domainID, "dailyReportSession", fs);
        } else {
            // Paging requests do not re-run the query; only the page number of the already built
            // list changes.
            listSortInfo.setPageNum(fs.getInt("page", 0));
            // Replaces the request's form with the saved one, which this page and
            // viewProjDailyReportDetailForm both write under the same session name.
            fs = (FormSetting) session.getAttribute(cont, domainID, "dailyReportSession");
        }
        listSortInfo.getPageNum();
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", "p_search_daily_report");
    }

    /**
     * Shows one report with its sections and progress figures. With projObjKey in the request the
     * project is loaded and its ProjectPath replaces the cached one, otherwise the cached path is
     * used. The report comes from dailyReportKey when given, else from the main version for the
     * date and organization, in which case same-date sub-versions are listed as well. When nothing
     * is found an empty DailyReport and zero rates are shown; the day counts are computed in every
     * case from the request's reportDate.
     */
    public void viewProjDailyReport(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = null;
        Project proj = null;
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        int companyKey = company.getCompanyKey();
        int projObjKey = fs.getInt("projObjKey", -1);
        if (projObjKey != -1) {
            proj = projectIF.getProject(company, projObjKey);
            pp = new ProjectPath(company, user, proj);
            // Caching here makes later commands in the session, such as edit or export, act on the
            // project opened through this link.
            ProjectPath.cacheProjectPath(cont, session, pp);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true);
            proj = pp.getProject();
            projObjKey = proj.getProjObjKey();
        }
        ProjectBase projInfo = proj.getProjBase();
        
        // Defaults to 0 when absent; the same value is later turned into the CtuDate used for the
        // day counts.
        int reportDate = fs.getCtuDateValue("reportDate", 0);
        int orgObjKey = fs.getInt("orgObjKey", -1);
        orgObjKey = 0;
        int dailyReportKey = fs.getInt("dailyReportKey", -1);
        Optional<DailyReport> drResult;
        UserProjRole upr = pp.getUserProjRole();
        // 單張日報
        if (dailyReportKey != -1) {
            drResult = _dailyReportIF.getDailyReport(dailyReportKey, companyKey, projObjKey);
            if(drResult.isPresent()) {
                DailyReport result = drResult.get();
                // Loads every section of the report into the context before the report itself is
                // added.
                prepareDailyReportComponent(cont, result);
                cont.put("drResult", result);
            }
        }
        // 帶入日期、承包商查單張日報
        else {
            // 取得主版本施工日報
            drResult = _dailyReportIF.getMainVersionDailyReport(companyKey, projObjKey, reportDate, orgObjKey);
            if(drResult.isPresent()) {
                DailyReport result = drResult.get();
                prepareDailyReportComponent(cont, result);
                // 取得與主版本日期相同的子版本
                List<DailyReport> subvers = _dailyReportIF.getDailyReportsByParentKey(companyKey, projObjKey, result.getDailyReportKey())
                        .stream().filter(dr -> dr.getReportDate() == result.getReportDate()).collect(Collectors.toList());
                // subvers keeps only children of the main version that share its report date;
                // children dated otherwise are dropped.
                cont.put("drResult", result);
                cont.put("subVerDrResults", subvers);
            }
        }
        if (drResult.isPresent()) {
            DailyReport result = drResult.get();
            // The service returns a fraction that is scaled by 100 and formatted with 2 decimals
            // for display, so 0.4567 appears as 45.67 followed by a percent sign.
            float finishedRate = _dailyReportIF.getDailyReportActualFinishedRate(
                    company.getCompanyKey(), projObjKey, result.getReportDate());
            // 施工進度圖 - 實際進度
            cont.put("actualFinishedRate", FormSetting.formatFloat(finishedRate * 100, false, 2) + "%");
            // 施工進度圖 - s 曲線的進度
            String sCurveFinishedRate = "";
            // With no baseline finish day the S-curve text stays empty. Otherwise, when
            // baselineFinishDay.isYounger(report date) is false the text is fixed at "100.00%",
            // when the report date is not isYoungerOrEqual to the baseline start it is "0.00%",
            // and only between those cases is the nightly S-curve value looked up.
            CtuDate baselineFinishDay = pp.getProject().getProjBase().getBaselineFinishDay();
            if ( !baselineFinishDay.isEmpty() ) {
                if ( !baselineFinishDay.isYounger(result.getReportCtuDate()) ) {
                    sCurveFinishedRate = "100.00%";
                } else {
                    if ( !result.getReportCtuDate().isYoungerOrEqual(pp.getProject().getProjBase().getBaselineStartDay()) ) {
                        sCurveFinishedRate = "0.00%";
                    } else {
                        SCurveDateAndValue sCurveData = ganttIF.getNightlySCurveData(
                                company.getCompanyKey(), proj.getProjObjKey(), result.getReportDate());
                        // The nightly value is used only when it was recorded for exactly this
                        // report date; any other date leaves the text empty rather than showing
                        // another day's figure.
                        if ( sCurveData.getDateValue() == result.getReportDate() ) {
                            sCurveFinishedRate = sCurveData.getValueStr() + "%";
                        }
                    }
                }
            }
            cont.put("sCurveFinishedRate", sCurveFinishedRate);
        } else {
            // An empty DailyReport keeps the template's drResult references usable when no report
            // exists, and both rates fall back to "0.00%".
            DailyReport empty = new DailyReport();
            cont.put("drResult", empty);
            cont.put("subVerDrResults", Collections.emptyList());
            cont.put("actualFinishedRate", "0.00%");
            cont.put("sCurveFinishedRate", "0.00%");
        }
        
        // 動工天數、累計天數
        CalendarHelper calendarHelper = _calendarIF.getCalendarHelper(company.getCompanyKey(), proj.getProjObjKey(), 
                _dailyReportIF.getDailyReportAdditionalAttr(companyKey, projObjKey).map(DailyReportAdditionalAttr::isHolidayIncluded).orElse(true));
        // The helper above counts days by the project's holiday-included setting, taking true when
        // the project has no additional attributes.
        CtuDate baselineStart = proj.getProjBase().getBaselineStartDay();
        CtuDate baselineFinish = proj.getProjBase().getBaselineFinishDay();
        CtuDate reportCtuDate = new CtuDate(reportDate);
        // Baseline duration is 0 unless both baseline days are set; accumulated days default to 1
        // when there is no baseline start. Both counts pass true to getDays, as the extension
        // count below does.
        int baselineDuration = !baselineStart.isEmpty() && !baselineFinish.isEmpty()?
                calendarHelper.getDays(baselineStart, baselineFinish, true): 0;
        int accumulativeDays = baselineStart.isEmpty()? 1: 
                calendarHelper.getDays(baselineStart, reportCtuDate, true);
        cont.put("baselineDuration", baselineDuration);
        cont.put("accumulativeDays", accumulativeDays);
        // Clamped at 0 so a report past the baseline end shows no negative remainder; a 100-day
        // baseline with 120 accumulated days gives 0, with 80 it gives 20.
        cont.put("surplusContractDuration", Math.max(0, baselineDuration - accumulativeDays));
        // 展延天數
        if (baselineFinish.isEmpty() ||
                drResult.isEmpty() ||
                drResult.get().getLastReportCtuDate().isOlder(baselineFinish)) {
            // Reached when there is no baseline finish, no report, or the last report date is
            // older than the baseline finish.
            cont.put("extensionDays", 0);
        } else {
            // Counts from the baseline finish to the last report date and subtracts 1; getDays
            // returning 6 shows 5 extension days.
            cont.put("extensionDays", calendarHelper.getDays(baselineFinish, 
                    drResult.get().getLastReportCtuDate(), true) - 1);
        }
        
        cont.put("projTeam", proj.getProjTeam());
        cont.put("projInfo", projInfo);
        cont.put("upr", upr);
        cont.put("reportDate", fs.getValue("reportDate", ""));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", "p_view_daily_report");
    }
    
    /**
     * Fetches every section of one report (contractor, enabled questions, attachments, change
     * logs, human resources, equipment, materials, specific item and contract work) and puts each
     * in the context under the fixed names the view template reads. It also sums the human
     * resource amounts and marks abnormal contract items without detail lines, so the view page
     * gets per-item messages but not the listing-style summary.
     */
    private void prepareDailyReportComponent(WebContext cont, DailyReport drResult) 
            throws ServerException{
        Company company = TMWMUtil.getCompany(cont);
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
        // Looked up by the report's own project and organization, so the contractor shown matches
        // the report even when the cached project differs.
        Optional<DailyReportContractor> drContractor = _dailyReportIF
                .getDailyReportContractor(company, drResult.getRootObjKey(), 
                        drResult.getOrgObjKey(), true);
        List<DailyReportQuestionSetting> allQuestionList = _dailyReportIF
                .getAllDailyReportQuestionSettings(drResult.getCompanyKey(), 
                        drResult.getRootObjKey(), true);
        List<DailyReportAttachment> drAttachment = _dailyReportIF
                .getDailyReportAttachmentsByParentKey(drResult.getDailyReportKey());
        List drModLogs = _dailyReportIF
                .getDailyReportModLogs(drResult.getDailyReportKey());
        List<DailyReportHumanResource> drHumanResource = 
                _dailyReportIF.getDailyReportHumanResources(drResult.getDailyReportKey(), true);
        List<DailyReportEquipmentCategory> drEquipmentCategory = _dailyReportIF
                .getDailyReportEquipmentCategories(drResult.getDailyReportKey(), true);
        List<DailyReportMaterialQuantity> drMaterialQuantity =
                _dailyReportIF.getDailyReportMaterialQuantity(drResult.getDailyReportKey(), drResult.getRootObjKey());
        DailyReportSpecificItem drSpecificItem = _dailyReportIF
                .getDailyReportSpecificItem(drResult.getCompanyKey(), drResult.getRootObjKey(), drResult.getDailyReportKey());

        // 取得日報人力合計數量
        double dailyReportHrCount = 0;
        // Both totals start at 0, so a report without human resource rows shows zero counts.
        double dailyReportTotalHrCount = 0;
        // Adds each row's daily usage and its total usage into separate sums; rows of 2 and 3.5
        // give a daily count of 5.5.
        for(DailyReportHumanResource drHr: drHumanResource) {
            dailyReportHrCount += drHr.getUsageAmount();
            dailyReportTotalHrCount += drHr.getTotalUsageAmount();
        }

        // 加入異常註記
        DailyReportContractVersion version = _dailyReportIF.loadDailyReportContractVersionByReportDate(
                company.getCompanyKey(), drResult.getRootObjKey(), drResult.getReportDate());
        // 今日實際累計成果與調整
        List<DailyReportContractWorked> works = _dailyReportIF.getDailyReportContractWorked(drResult);
        // false skips detail lines; the per-item flags and messages are still set on works before
        // it goes to the context.
        markDailyReportAbnormal(works, version, drResult, rb, false);
        
        // A blank contractor replaces an empty result so the template never gets null under
        // "drConstractor".
        cont.put("drConstractor", drContractor.orElseGet(DailyReportContractor::new));
        cont.put("allQuestionList", allQuestionList);
        cont.put("drHumanResource", drHumanResource);
        cont.put("drEquipmentCategory", drEquipmentCategory);
        cont.put("drMaterialQuantity", drMaterialQuantity);
        cont.put("drAttachment", drAttachment);
        cont.put("drModLogs", drModLogs);
        cont.put("dailyReportHrCount", dailyReportHrCount);
        cont.put("dailyReportTotalHrCount", dailyReportTotalHrCount); 
        cont.put("drSpecificItem", drSpecificItem);
        cont.put("dailyReportContractWorked", works);
        
    }
    
    /**
     * Recomputes the abnormal state of a report from its contract work items. An item is abnormal
     * when it belongs to another contract version than the one in force, or, failing that, when
     * its accumulated amount exceeds the contract quantity; the version message wins when both
     * apply. Example: accumulated 120 against a contract quantity of 100 with matching versions
     * gives the exceed message; a different version gives the not-in-contract message whatever the
     * amounts. The report becomes "Y" when any item is abnormal, otherwise "".
     */
    private void markDailyReportAbnormal(List<DailyReportContractWorked> works, DailyReportContractVersion version,
            DailyReport drResult, CtuResourceBundle rb, boolean includeDetails) {
        
        // Cleared first so calling this twice on the same report does not pile up detail lines.
        drResult.clearAbnormalDetails();
        // With no work items there is nothing to compare, so the report is not abnormal.
        if (works == null || works.isEmpty()) {
            drResult.setAbnormal("");
            return;
        }
        boolean anyAbnormal = false;
        for (DailyReportContractWorked work : works) {
            double accumulated = work.getAccumulateAmount();
            double contractTotal = work.getContractQuantity();
            String combinationNumber = work.getCombinationNumber();
            
            boolean qtyAbnormal = accumulated > contractTotal;
            // A null version means no contract version was found for the date, in which case only
            // the quantity test applies.
            boolean notExistInContract = version != null && work.getVersion() != version.getVersion();
            String msg = "";
            if(notExistInContract) 
                msg = rb.getString("wm.label.daily_report_abnormal_not_exist_in_contract");
            else if (qtyAbnormal) 
                msg = rb.getString("wm.label.daily_report_abnormal_exceed_contract");
            // The flag follows the message, so an item's flag and message always agree: "Y" with a
            // message, or "" with an empty one.
            boolean abnormal = msg.isEmpty()? false: true;
            work.setAbnormal(abnormal ? "Y" : "");
            work.setAbnormalMsg(msg);
            if (abnormal) {
                anyAbnormal = true;
                if (includeDetails) {
                    String itemLabel = work.getItem();
                    // Detail lines start with the item's combination number and a pipe, then the
                    // localized label, the item name and the message.
                    String detail = combinationNumber + "|"
                        + rb.getString("wm.label.daily_report_contract_item") + " " + itemLabel + " " + msg;
                    drResult.addAbnormalDetail(detail);
                }
            }
        }
        // Set after the loop, so one abnormal item is enough to mark the whole report.
        drResult.setAbnormal(anyAbnormal ? "Y" : "");
    }
    
    /**
     * Prepares the edit form for one or more report rows. A fresh request sends comma-separated
     * reportDate and orgObjKey lists, which are spread into suffixed row fields; a re-entry from
     * doEditProjDailyReport already carries dailyReportRowNo and the row fields. Each row must
     * name a configured contractor, and when an enabled construction-plan question exists a
     * contract version must cover the date; otherwise the request is forwarded to the search page
     * with a message. Existing reports fill the form from storage, new ones get schedule defaults,
     * and the shared setting lists are added once after the loop.
     */
    public void editProjDailyReport(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData) 
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        if (fs == null) {
            fs = TMWMUtil.newFormSetting(cont);
        }
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        checkProjectPathDailyReportModuleAuthority(company, pp);
        Project proj = pp.getProject();
        ProjTeam projTeam = proj.getProjTeam();
        int projObjKey = pp.getProjObjKey();
        UserProjRole upr = pp.getUserProjRole();
        
        // Ends up holding the key of the last row that had a stored report, or 0 when none had.
        int dailytKey = 0;
        if (!fs.containsKey("dailyReportRowNo")) {
            // Example: dates "A,B" with orgObjKey "5,7" give report_date_0, org_obj_key_0,
            // report_date_1 and org_obj_key_1; the loop below reads fields by the row numbers in
            // dailyReportRowNo, so generateDefaultSequenceString must yield the same indices
            // written here.
            List<String> reportDateList = CtuUtil.makeTokens(fs.getValue("reportDate"), ",");
            List<String> orgObjKeyList = CtuUtil.makeTokens(fs.getValue("orgObjKey"), ",");
            // Dates and organizations pair by position, so lists of different lengths are refused
            // outright.
            if (reportDateList.size() != orgObjKeyList.size()) {
                throw new InvalidParameterServerException("report_date or org_obj_key are not valid");
            }
            int maxRowCount = reportDateList.size();
            fs.put("dailyReportRowNo", AppUtil.generateDefaultSequenceString(maxRowCount));
            for (int i = 0; i < maxRowCount; i++) {
                String fsNameSuffix = "_" + i;
                fs.put("report_date" + fsNameSuffix, reportDateList.get(i));
                fs.put("org_obj_key" + fsNameSuffix, orgObjKeyList.get(i));
            }
        }
        
        List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("dailyReportRowNo"), ",");
        // An empty row list means nothing to edit and is treated as a bad request.
        if (rowNoList.isEmpty()) {
            throw new InvalidParameterServerException("nothing to create or update");
        }
        
        // Keyed by row number, so the template can show each row's stored attachments next to that
        // row.
        Map<String, List<DailyReportAttachment>> attachmentMap = new HashMap<>();
        // 一次可操作多個 DailyReport
        for (String rowNo : rowNoList) {
            String fsNameSuffix = "_" + rowNo;
            int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
            int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
            orgObjKey = 0;
            // A row with no date or an organization the service does not accept for this project
            // stops the whole request.
            if (reportDate <= 0 || !_dailyReportIF.isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
                throw new InvalidParameterServerException("report_date or org_obj_key are not valid");
            }
            Optional<DailyReportContractor> drContractor = _dailyReportIF.getDailyReportContractor(company,
                    projObjKey, orgObjKey, false);
            // A missing contractor setting is reported by organization name, and the request is
            // forwarded to the search page with the form; returning here keeps the edit template
            // from being set.
            if (drContractor.isEmpty()) {
                ValidationException ve = new ValidationException();
                ve.addMessageWithArgs("msg.not.complete.contractor.setting",
                        organizationIF.getOrganizationBase(company.getCompanyKey(), orgObjKey).getName());
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);
                _rm.forwardRequest(cont, "p_search_daily_report");
                return;
            }

            DailyReportContractVersion version = _dailyReportIF.loadDailyReportContractVersionByReportDate(
                    company.getCompanyKey(), projObjKey, reportDate);
            // 是否有已啟用的施工計畫類型管控項目
            boolean isConstructionPlanTypeEnabled = _dailyReportIF.getAllDailyReportQuestionSettings(
                    company.getCompanyKey(), projObjKey, false).stream()
                    .anyMatch(x -> x.isConstructionPlanType() && x.checkEnabled());
            // The construction-plan test above reads all question settings and keeps enabled ones,
            // so a disabled construction-plan question does not demand a contract version.
            if (version == null && isConstructionPlanTypeEnabled) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.not.complete.report.contract.setting");
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);
                _rm.forwardRequest(cont, "p_search_daily_report");
                return;
            }
            
            // The permission check runs after the setting checks, so a user without rights on a
            // project that lacks settings sees the setting message first.
            checkDailyReportUserCanWorkAuthority(pp, user, orgObjKey);
            Optional<DailyReport> dailyReport = _dailyReportIF.getMainVersionDailyReport(company.getCompanyKey(),
                    projObjKey, reportDate, orgObjKey);
            // An existing main version must also allow editing by this user, role and team; a
            // report not yet created has no such check.
            if (dailyReport.isPresent() && !dailyReport.get().canEdit(user, upr, projTeam)) {
                throw new AccessViolationServerException(
                        "user " + user.getUserKey() + " can't edit this daily report: " + dailyReport.get().getDailyReportKey());
            }
            // Names come from the stored report when it exists, otherwise from the contractor
            // setting; when neither gives one the field stays unset.
            if (dailyReport.isPresent()) {
                fs.put("org_name" + fsNameSuffix, dailyReport.get().getOrgName());
            } else {
                Optional<DailyReportContractor> contractor = _dailyReportIF.getDailyReportContractor(company, projObjKey, orgObjKey, true);
                if (contractor.isPresent()) {
                    fs.put("org_name" + fsNameSuffix, contractor.get().getOrgName());
                }
            }
            if (dailyReport.isPresent()) {
                fs.put("firm_name" + fsNameSuffix, dailyReport.get().getFirmName());
            } else {
                Optional<DailyReportContractor> contractor = _dailyReportIF.getDailyReportContractor(company, projObjKey, orgObjKey, true);
                if (contractor.isPresent()) {
                    fs.put("firm_name" + fsNameSuffix, contractor.get().getFirmName());
                }
            }
            
            // Callers passing true get only the names, so the stored report and defaults are not
            // written into the form they hold.
            if (isIgnoreDefaultData) {
                continue;
            }
            
            if (dailyReport.isPresent()) {
                int dailyReportKey = dailyReport.get().getDailyReportKey();
                // Copies the stored report, then its human resource, equipment and material rows
                // into the form under this row's suffix, so every row keeps its own field set.
                dailyReport.get().toFormSetting(fs, fsNameSuffix);
                // 回傳附件檔案於前端顯示
                attachmentMap.put(rowNo, _dailyReportIF.getDailyReportAttachmentsByParentKey(dailyReportKey));
                List<DailyReportHumanResource> existedHrList = 
                        _dailyReportIF.getDailyReportHumanResources(dailyReportKey, false);
                for(DailyReportHumanResource hr: existedHrList) {
                    hr.toFormSetting(fs, fsNameSuffix);
                }
                List<DailyReportEquipmentCategory> existedEqList = _dailyReportIF
                        .getDailyReportEquipmentCategories(dailyReportKey, false);
                for(DailyReportEquipmentCategory eq: existedEqList) {
                    eq.toFormSetting(fs, fsNameSuffix);
                }
                List<DailyReportMaterialQuantity> existedMaList =
                        _dailyReportIF.getDailyReportMaterialQuantity(dailyReportKey, projObjKey);
                for(DailyReportMaterialQuantity ma: existedMaList) {
                    ma.toFormSetting(fs, fsNameSuffix);
                }
                
                // 僅第一筆施工日報編輯渲染本日施工累計
                if (rowNo.equals("0")) {
                    // Only row "0" gets contract work data; the context holds a single
                    // "dailyReportContractWorked" list.
                    List<DailyReportContractWorked> drContractWorkedList = 
                            _dailyReportIF.getDailyReportContractWorked(dailyReport.get()); 
                    // 跳脫備註中的換行字元
                    for (DailyReportContractWorked dailyReportContractWorked : drContractWorkedList) {
                        // Line feeds become a backslash followed by n and carriage returns are
                        // removed, so the note text carries no raw line breaks into the template;
                        // a note of a, CR, LF, b becomes a, backslash, n, b.
                        dailyReportContractWorked.setNote(dailyReportContractWorked.getNote().replaceAll("\\n", "\\\\n")
                                .replaceAll("\r", ""));
                    }
                    // Marked without detail lines, against the contract version found for this
                    // row's date.
                    markDailyReportAbnormal(drContractWorkedList, version, dailyReport.get(), rb, false);
                    cont.put("dailyReportContractWorked", drContractWorkedList);
                }

                List<DailyReportSpecificItem> allSpecificItem = _dailyReportIF
                        .getDailyReportSpecificItems(company.getCompanyKey(), projObjKey, dailyReport.get().getDailyReportKey());
                cont.put("allSpecificItemList", allSpecificItem);
                dailytKey = dailyReportKey;
            } else {
                // A row without a stored report gets values from the project schedule for its date
                // instead.
                _dailyReportIF.putDefaultScheduleDataIntoFormSetting(company, proj, fs, fsNameSuffix, reportDate);
            }
        }
        cont.put("attachmentMap", attachmentMap);
        
        // Setting lists apply to every row, so they are loaded once after the loop.
        List<DailyReportHumanResourceSetting> allHrSettingList = 
                _dailyReportIF.getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
        List<DailyReportEquipmentCategorySetting> allEqSettingList = _dailyReportIF
                .getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
        // 取得所有啟用的管控項目
        List<DailyReportQuestionSetting> allQuestionList = _dailyReportIF
                .getAllDailyReportQuestionSettings(company.getCompanyKey(), projObjKey, true);
        List<DailyReportMaterial> allMaterialList = _dailyReportIF
                .getDailyReportMaterials(company.getCompanyKey(), projObjKey);
        
        // Fetched with dailytKey, and put into the context after any list put inside the loop, so
        // this list is the one the template sees.
        List<DailyReportSpecificItem> allSpecificItem = _dailyReportIF
                .getDailyReportSpecificItems(company.getCompanyKey(), projObjKey, dailytKey);
        
        cont.put("allHrSettingList", allHrSettingList);
        cont.put("allEqSettingList", allEqSettingList);
        cont.put("allQuestionList", allQuestionList);
        cont.put("allMaterialList", allMaterialList);
        cont.put("allSpecificItemList", allSpecificItem);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", "p_edit_daily_report");
    }

    /**
     * Saves the edited rows. The whole batch is validated against the project start date, uploaded
     * files are then stored in the company report directory, and one service call updates all rows
     * with their files. A ValidationException, including a size-limit breach, rebuilds the edit
     * page from the submitted form; other server failures are logged and rethrown. Success shows a
     * done page whose continue button opens the view of row 0.
     */
    public void doEditProjDailyReport(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        checkProjectPathDailyReportModuleAuthority(company, pp);
        int projObjKey = pp.getProjObjKey();
        ProjectBase projBase = pp.getProject().getProjBase();
        String menuTag = "p_search_daily_report";
        String doneCmd = menuTag;
        String targetDir = _dailyReportIF.getCompanyDailyReportFileDir(company);
        List<UploadedFile> uFileList = null;
        try {
            // Validation runs before getUploadedFiles, so a rejected form stores no files through
            // this method.
            _dailyReportIF.validateBatchDailyReport(company, projObjKey, user, fs, projBase.getStartCtuDate());
            try {
                // A size-limit breach becomes a validation error, so it returns to the form like
                // any other input error.
                uFileList = fs.getUploadedFiles(targetDir, "daily_report_key");
            } catch (FileSizeLimitException e) {
                throw e.toValidationException();
            }
            _dailyReportIF.batchUpdateDailyReport(company, user, projObjKey, fs, uFileList);
            String fsNameSuffix = "_0";
            // The continue link is built from row 0's raw date and organization values, so it
            // opens the first edited report.
            doneCmd = String.format("%s?reportDate=%s&orgObjKey=%s", "p_view_daily_report",
                    fs.getValue("report_date" + fsNameSuffix), fs.getValue("org_obj_key" + fsNameSuffix));
        } catch (ValidationException ve) {
            // Rebuilds the edit page with the submitted form, loading names and lists again, then
            // sets the messages and form after it so the page shows them.
            editProjDailyReport(cont, fs, false);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            return;
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report failed!", se);
            throw se;
        }
        
        // 檔案上傳成功顯示成功訊息並可導向瀏覽頁
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }

    /**
     * Saves a snapshot of the main-version report for one date and organization. Module, parameter
     * and permission checks run first, then the report must exist and allow snapshots for this
     * user and role; the done page links back to its view.
     */
    public void saveProjDailyReportSnapshot(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        checkProjectPathDailyReportModuleAuthority(company, pp);
        int projObjKey = pp.getProjObjKey();
        int reportDate = fs.getCtuDateValue("reportDate", 0);
        int orgObjKey = fs.getInt("orgObjKey", -1);
        // reportDate must be positive and the organization accepted by the service for this
        // project, otherwise the request is refused.
        if (reportDate <= 0 || !_dailyReportIF.isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
            throw new InvalidParameterServerException("invalid reportDate or orgObjKey");
        }
        checkDailyReportUserCanWorkAuthority(pp, user, orgObjKey);

        Optional<DailyReport> dailyReport = _dailyReportIF.getMainVersionDailyReport(company.getCompanyKey(),
                projObjKey, reportDate, orgObjKey);
        // A missing report and a report that refuses a snapshot are both reported as an access
        // violation.
        if (dailyReport.isEmpty() || !dailyReport.get().canSaveSnapshot(user, pp.getUserProjRole())) {
            throw new AccessViolationServerException("this daily report can't save snapshot");
        }

        _dailyReportIF.saveDailyReportSnapshot(company, user, dailyReport.get());
        String doneCmd = String.format("%s?reportDate=%s&orgObjKey=%s", "p_view_daily_report", fs.getValue("reportDate"),
                fs.getValue("orgObjKey"));
        // 儲存成功顯示成功訊息並可導向瀏覽頁
        TMWMUtil.setDoneMessage(cont, "msg.done.save_proj_daily_report_snapshot");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", null);
    }
    
    /**
     * Shows the older Excel import page; only pp.canWork is required.
     */
    public void importProjDailyReportDataFromExcel(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to create/update daily report "
                    + pp.getProjObjKey());
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", "p_import_daily_report_data_from_excel");
    }
    
    /**
     * Shows the newer Excel import page. Besides canWork it needs setting authority for the cached
     * project, and the template gets the project's additional attributes, or null when none exist.
     */
    public void importProjDailyReportDataFromExcelNew(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to create/update daily report "
                    + pp.getProjObjKey());
        }
        checkDailyReportSettingAuthority(cont, projObjKey);
        Optional<DailyReportAdditionalAttr> additionalAttr = _dailyReportIF.getDailyReportAdditionalAttr(company.getCompanyKey(), projObjKey);
        cont.put("additionalAttr", additionalAttr.orElse(null));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", "p_import_daily_report_data_from_excel_new");
    }
    
    /**
     * Builds a sample workbook for the cached project and sends it as "sample.xls" with a generic
     * binary content type; only users who can work on the project may download it.
     */
    public void downloadProjDailyReportSampleExcel(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot download excel data to create/update daily report "
                    + projObjKey);
        }
        // Only the presence of "containsData" matters, not its value; when present the service is
        // asked to include existing data.
        boolean containsExistedData = fs.containsKey("containsData"); 
        Workbook sampleExcel = _dailyReportIF.generateDailyReportSampleExcel(
                company.getCompanyKey(), user, projObjKey, containsExistedData);
        // The workbook is written into memory before sending, and an IOException from writing or
        // sending is wrapped as a ServerException.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try{
            sampleExcel.write(baos);
            SimpleFiles.sendFile(cont, baos.toByteArray(), "sample.xls", "application/octet-stream");
        } catch (IOException e) {
            throw new ServerException("Download Proj Daily Report Sample Excel failed!", e);
        }
    }

    /**
     * Older Excel import: after canWork, the upload is stored in the company temporary Excel
     * directory under a freshly generated key and the service updates reports from it using the
     * project start date. A missing file or size-limit breach becomes a ValidationException that
     * redisplays the import page; success shows a done page whose continue button returns to the
     * search list.
     */
    public void doImportProjDailyReportDataFromExcel(WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        ProjectBase projBase = pp.getProject().getProjBase();
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to create/update daily report "
                    + projObjKey);
        }
        String menuTag = "p_search_daily_report";
        String doneCmd = menuTag;
        String targetDir = _dailyReportIF.getCompanyDailyReportTempExcelFileDir(company);
        UploadedFile uFile = null;
        try {
            try {
                uFile = fs.getUploadedFile(targetDir, "" + genKey.genKey("daily_report_key"));
            } catch (FileSizeLimitException e) {
                throw e.toValidationException();
            }
            // No uploaded file is reported with the same invalid-file message as a wrong file.
            if (uFile == null) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            _dailyReportIF.updateDailyReportByExcel(company, user, projObjKey, uFile.getFile(), projBase.getStartCtuDate());
        } catch (ValidationException ve) {
            // Redisplays the import page first, then sets the messages and the submitted form so
            // the page shows them.
            importProjDailyReportDataFromExcel(cont);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            return;
        } catch (ServerException se) {
            _cat.warn("Do Import Proj Daily Report Data From Excel failed!", se);
            throw se;
        }
        // 檔案上傳成功顯示成功訊息並可導向瀏覽頁
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, menuTag, null);
    }
    
    /**
     * Imports contract items from an uploaded .xls or .xlsx. The form names the columns through
     * numberCol, itemCol, unitCol, contractCol and priceCol, plus the first and last data rows.
     * The file is stored in the project's contract directory under a freshly generated key before
     * its name is checked. Any validation error, including unparsable row numbers, returns to the
     * contract upload page with the message in "msg"; success renders the upload page under the
     * detail form menu with "editOK" set.
     */
    private void doImportProjDailyReportContractDataFromExcel(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        ProjectBase projBase = pp.getProject().getProjBase();
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        
        String numberCol = fs.getValue("numberCol");
        String itemCol = fs.getValue("itemCol");
        String unitCol = fs.getValue("unitCol");
        String contractCol = fs.getValue("contractCol");
        String priceCol = fs.getValue("priceCol");
        // Both stay -1 until parsed inside the try, so the debug line below logs -1 for them.
        int startNumber = -1;
        int endNumber = -1;
        
        if (_cat.isDebugEnabled()) {
            _cat.debug("numberCol: {}, itemCol: {}, unitCol: {}, contractCol: {}, priceCol: {}, startNumber: {}, endNumber: {}",
                    numberCol, itemCol, unitCol, contractCol, priceCol, startNumber, endNumber);
        }
        
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() 
                    + " can not import data to create/update daily report of project " + projObjKey);
        }
        
        String targetDir = companyIF.getProjectDailyReportContractDir(company, projObjKey);
        UploadedFile uFile;
        try {
            try {
                // parseInt also throws NumberFormatException for a missing value, so an absent and
                // a non-numeric row number end in the same validation message.
                startNumber = Integer.parseInt(fs.getValue("startNumber"));
                endNumber = Integer.parseInt(fs.getValue("endNumber"));
            } catch (NumberFormatException ne) {
                _cat.info("wrong start number {} or end number {}", fs.getValue("startNumber"), fs.getValue("endNumber"));
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            
            try {
                // Parsing comes before storing the upload, so bad row numbers are rejected without
                // writing a file.
                uFile = fs.getUploadedFile(targetDir, Integer.toString(genKey.genKey("daily_report_key")));
            } catch (FileSizeLimitException e) {
                throw e.toValidationException();
            }
            if (uFile == null) {
                _cat.info("File NULL");
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            String xlsName = uFile.getOriginalFileName();
            // endsWith is case-sensitive: "items.xlsx" passes while "ITEMS.XLSX" is rejected with
            // the invalid-file message.
            if (xlsName.endsWith(".xls") || xlsName.endsWith(".xlsx")) {
                _dailyReportIF.importDailyReportContractDataFromExcel(rb, company, user, projObjKey,
                        uFile, numberCol, itemCol, unitCol, contractCol, priceCol,
                        startNumber, endNumber, projBase.getStartCtuDate());                
            } else {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("msg", ve.getMessage());
            // createContract repeats the canWork check and renders the upload page, where the
            // messages and "msg" set just above are shown.
            createContract(cont);
            return;
        } catch (ServerException se) {
            _cat.warn("Import Proj Daily Report ConstructionMaterials From Excel failed!", se);
            throw se;
        }
        
        // "Printable" follows the presence of "prt" in this request; "editOK" tells the page the
        // import went through.
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("editOK", "Y");
        TMWMUtil.setDoneMessage(cont, "msg.done.edit_proj_daily_report");
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_daily_report_detail_form", "p_upload_contract");
    }
    
    /**
     * Imports report data with the newer parser. After canWork and setting authority it builds
     * parser parameters from the form, stores the upload, saves the auto-fill field settings and
     * then imports. Validation errors redisplay the import page directly; any other exception is
     * logged and turned into a redirect carrying an error message key, while success redirects
     * with a notification key.
     */
    private void doImportProjDailyReportDataFromExcelNew(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        pp.getProject().getProjBase();
        FormSetting fs = new FormSetting(cont.getRequest());
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot import data to create/update daily report " + projObjKey);
        }
        checkDailyReportSettingAuthority(cont, projObjKey);
        boolean failed = false;
        try {
            String targetDir = _dailyReportIF.getCompanyDailyReportTempExcelFileDir(company);
            UploadedFile uFile = null;
            CtuResourceBundle rb = user.getResourceBundle();
            // Built before the upload, so the same parameters drive both the auto-fill settings
            // update and the import.
            DailyReportExcelParser.Parameters params = new DailyReportExcelParser.Parameters(fs, rb);
            try {
                uFile = fs.getUploadedFile(targetDir, genKey.genKey("daily_report_key") + "");
            } catch (FileSizeLimitException e) {
                throw e.toValidationException();
            }
            if (uFile == null) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            // The auto-fill settings are written before the import runs, using the same params.
            _dailyReportIF.updateDailyReportAdditionalAttrAutoFillField(company.getCompanyKey(), projObjKey, params);
            _dailyReportIF.importDailyReportDataFromExcelNew(company, user, projObjKey, uFile.getFile(), params);
            cont.put("Printable", fs.containsKey("prt"));
            cont.put("editOK", "Y");
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("msg", ve.getMessage());
            importProjDailyReportDataFromExcelNew(cont);
            return;
        } catch (Exception se) {
            _cat.error("Do Import Proj Daily Report ConstructionMaterials Data From Excel failed!", se);
            failed = true;
        }

        // Read after the import so the context holds the attributes as this request left them.
        Optional<DailyReportAdditionalAttr> additionalAttr =
                _dailyReportIF.getDailyReportAdditionalAttr(company.getCompanyKey(), projObjKey);
        cont.put("additionalAttr", additionalAttr.orElse(null));
        
        if(failed) {
            // Builds p_import_daily_report_data_from_excel_new with errorMsg set to the message
            // key, as an ASCII URI string.
            String cmd = UriBuilder.fromUri("p_import_daily_report_data_from_excel_new")
                    .queryParam("errorMsg",
                            "msg.validation.daily_report_import_failed").build().toASCIIString();
            rm.redirectRequest(cont, cmd);
        }else {
            rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("p_import_daily_report_data_from_excel_new",
                    "msg.done.daily_report_import_report_success"));
        }
    }

    /**
     * Opens the e-mail page for one main-version report after the same module, parameter and
     * permission checks as the send itself, so the page only appears when sending would be
     * allowed.
     */
    public void sendProjDailyReportEmailNotification(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        checkProjectPathDailyReportModuleAuthority(company, pp);
        int projObjKey = pp.getProjObjKey();
        int reportDate = fs.getCtuDateValue("reportDate", 0);
        int orgObjKey = fs.getInt("orgObjKey", -1);
        if (reportDate <= 0 || !_dailyReportIF.isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
            throw new InvalidParameterServerException("invalid reportDate or orgObjKey");
        }
        checkDailyReportUserCanWorkAuthority(pp, user, orgObjKey);

        Optional<DailyReport> dailyReport = _dailyReportIF.getMainVersionDailyReport(company.getCompanyKey(),
                projObjKey, reportDate, orgObjKey);
        // Both a missing report and a report the user may not send end in an access violation
        // naming the organization.
        if (dailyReport.isEmpty() || !dailyReport.get().canSendEmail(user, pp.getUserProjRole())) {
            throw new AccessViolationServerException(
                    String.format("user %s cann't send this daily report of orgObjKey: %s", user.getUserKey(), orgObjKey));
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", "p_send_daily_report_email_notification");
    }
    
    /**
     * Sends the report e-mail: the checks of the page handler are repeated because this command
     * can be called directly, then the notifier gets the whole form with company, user and report,
     * and a done page links back to the report view.
     */
    public void doSendProjDailyReportEmailNotification(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        checkProjectPathDailyReportModuleAuthority(company, pp);
        int projObjKey = pp.getProjObjKey();
        int reportDate = fs.getCtuDateValue("reportDate", 0);
        int orgObjKey = fs.getInt("orgObjKey", -1);
        if (reportDate <= 0 || !_dailyReportIF.isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
            throw new InvalidParameterServerException("invalid reportDate or orgObjKey");
        }
        checkDailyReportUserCanWorkAuthority(pp, user, orgObjKey);

        Optional<DailyReport> dailyReport = _dailyReportIF.getMainVersionDailyReport(company.getCompanyKey(),
                projObjKey, reportDate, orgObjKey);
        if (dailyReport.isEmpty() || !dailyReport.get().canSendEmail(user, pp.getUserProjRole())) {
            throw new AccessViolationServerException(
                    String.format("user %s cann't send this daily report of orgObjKey: %s", user.getUserKey(), orgObjKey));
        }
        // The form goes to the notifier as submitted; this method adds nothing to it.
        _notifierIF.sendProjDailyReportEmailNotification(fs, company, user, dailyReport.get());
        String doneCmd = String.format("%s?reportDate=%s&orgObjKey=%s", "p_view_daily_report", fs.getValue("reportDate"),
                fs.getValue("orgObjKey"));
        TMWMUtil.setDoneMessage(cont, "msg.done.email_send_success");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", null);
    }

    /**
     * Sets or clears the frozen flag of one main-version report after the module, parameter and
     * permission checks; the report must exist and the user's project role must allow freezing or
     * unfreezing.
     */
    public void updateProjDailyReportFrozenState(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        checkProjectPathDailyReportModuleAuthority(company, pp);
        int projObjKey = pp.getProjObjKey();
        int reportDate = fs.getCtuDateValue("reportDate", 0);
        int orgObjKey = fs.getInt("orgObjKey", -1);
        if (reportDate <= 0 || !_dailyReportIF.isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
            throw new InvalidParameterServerException("invalid reportDate or orgObjKey");
        }
        checkDailyReportUserCanWorkAuthority(pp, user, orgObjKey);

        Optional<DailyReport> dailyReport = _dailyReportIF.getMainVersionDailyReport(company.getCompanyKey(),
                projObjKey, reportDate, orgObjKey);
        // canFreezeOrUnfreeze is given only the project role, while the snapshot and e-mail checks
        // also take the user.
        if (dailyReport.isEmpty() || !dailyReport.get().canFreezeOrUnfreeze(pp.getUserProjRole())) {
            throw new AccessViolationServerException(
                    String.format("user %s cann't change this daily report's frozen state of orgObjKey: %s", user.getUserKey(), orgObjKey));
        }

        // Only the value "Y", in any letter case, freezes; any other value unfreezes, and the done
        // message follows the same choice.
        boolean isFrozen = fs.getValue("isFrozen").equalsIgnoreCase("Y");
        _dailyReportIF.updateDailyReportFrozenFlag(company.getCompanyKey(), user, dailyReport.get(), isFrozen);
        String doneCmd = String.format("%s?reportDate=%s&orgObjKey=%s", "p_view_daily_report", fs.getValue("reportDate"),
                fs.getValue("orgObjKey"));
        TMWMUtil.setDoneMessage(cont, isFrozen ? "msg.done.froze_success" : "msg.done.task_unfroze_success");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", doneCmd, null, null);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", null);
    }
    
    // 鎖定施工日報的承攬契約
    @Deprecated
    public void freezeDailyReportContract(WebContext cont) throws ServerException, SkipTemplateException {
        // Freezes the contract version given by "version", 0 when absent, and answers with JSON
        // holding "success" and a localized "result_msg". A JSONException while building that
        // response only adds a server-exception message; the service call has already run by then.
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        // The module check runs after the response objects are built but before the service is
        // called.
        checkProjectPathDailyReportModuleAuthority(company, pp);
        boolean success = _dailyReportIF.freezeDailyReportContract(company.getCompanyKey(), pp.getProjObjKey(),
                user.getUserKey(), fs.getInt("version", 0), rb);
        try {
            responseData.put("success", success);
            responseData.put("result_msg", success? rb.getString("msg.done.contract_success"):
                rb.getString("msg.done.contract_failed"));
        } catch (JSONException e) {
            ve.addMessage("msg.server_exception");
            e.printStackTrace();
        }
        // Marked form data is added to the response before it is written as JSON.
        TMServerUtil.setJSONMarkedData(responseData, fs);;
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    // 施工日報匯出 pdf 檔
    public void exportDailyReport(WebContext cont) throws ServerException, SkipTemplateException {
        // Builds a PDF for the report chosen by dailyReportKey: the Jasper template fills the
        // first pages from the report's beans and parameters, each attachment of an allowed type
        // is then converted to PDF pages and appended, and the merged bytes go to the response.
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        proj.getProjBase();
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        
        int projObjKey = proj.getProjObjKey();
        int dailyReportKey = fs.getInt("dailyReportKey", -1);
        int companyKey = company.getCompanyKey();
        Optional<DailyReport> drResult = _dailyReportIF.getDailyReport(dailyReportKey, companyKey, projObjKey);
        ProjDailyReport projDailyReport = new ProjDailyReport(rb, drResult.get());
        List<PDDocument> docList = new ArrayList<PDDocument>();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PDDocument jasperReportDoc = null, imageDoc = null;
        // The template path is relative and uses the platform separator; computeJrxmlFilePath
        // resolves it with the company and project.
        String jrxmlFileName = "dailyReport" + File.separator + "daily_report.jrxml";
        String compilePath = TMServerUtil.computeJrxmlFilePath(company, projObjKey, jrxmlFileName);
        JasperPrint jasperPrint = TMServerUtil.compileJasperPrint(compilePath,
                projDailyReport.getBeans(drResult.get()), projDailyReport.getParameters(company, proj));
        try {
            // Rendered into memory first because the pages must become a PDDocument before
            // attachments can be merged after them.
            TMServerUtil.exportJasperReport(out, List.of(jasperPrint), 6, false,
                    TMServerUtil.computeFontFilePath(app.getContentRootDir(), "TW-Kai-98_1.ttf"));
            jasperReportDoc = TMServerUtil.convertByteArrayToPdfDoc(out.toByteArray());
            docList.add(jasperReportDoc);
        } finally {
            // The in-memory stream is closed whether or not export and conversion succeed.
            IOUtils.closeQuietly(out);
        }
        
        List<DailyReportAttachment> drAttachments = 
                _dailyReportIF.getDailyReportAttachmentsByParentKey(drResult.get().getDailyReportKey());
        for (DailyReportAttachment attachment : drAttachments) {
            // Attachments whose file type is not in the allowed merge set are left out of the PDF.
            if(!AppConstants.DAILY_REPORT_ATTCHMENT_ALLOW_MERGE_TYPE.contains(attachment.getFileType()))
                continue;
            // Stored attachments are read from the company report directory by attachment key; a
            // null result from the conversion is skipped instead of failing the export.
            imageDoc = TMServerUtil.convertImageToPdfDoc(
                    _dailyReportIF.getCompanyDailyReportFileDir(company) + File.separator + attachment.getAttachObjKey());
            if(imageDoc != null)
                docList.add(imageDoc);
        }
        
        // Documents merge in list order, so the Jasper pages come first and attachments follow in
        // the order the service returned them.
        byte[] outputStream = TMServerUtil.mergePdDocumentToByteArray(docList);
        TMServerUtil.exportByteArrayToPdf(cont.getResponse(), outputStream);
    }
    
    // 施工日報匯出 excel
    public void exportDailyReportExcel(WebContext cont) throws ServerException, SkipTemplateException {
        // Exports one report as Excel. The date must have at least as many main-version reports as
        // the project has contractors; otherwise the request goes back to the search page with an
        // alert. The workbook is built from the report picked by dailyReportKey and the date, and
        // sent under the file name summaryReport.xls.
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        proj.getProjBase();
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        
        int projObjKey = proj.getProjObjKey();
        int reportDate = fs.getCtuDateValue("reportDate", 0);
        ValidationException ve = new ValidationException();
        
        List<DailyReport> drs = _dailyReportIF.getAllMainVersionDailyReoprtByReportDate(company.getCompanyKey(), 
                projObjKey, reportDate);
        List<DailyReportContractor> contractors = _dailyReportIF
                .getAllDailyReportContractors(company, projObjKey, true);
        // Example: 3 contractors with 2 reports on the date forwards back to the search page
        // instead of producing a file.
        if (drs.size() < contractors.size()) {
            ve.addMessage("msg.label.alert_no_report_to_export");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            _rm.forwardRequest(cont, "p_search_daily_report");
            return;
        }
        
        int dailyReportKey = fs.getInt("dailyReportKey", -1);
        int companyKey = company.getCompanyKey();
        Optional<DailyReport> drResult = _dailyReportIF.getDailyReport(dailyReportKey, companyKey, projObjKey);
        // The count check only gates the export; the workbook itself is built from the one report
        // chosen by key.
        Workbook wb = _dailyReportIF.createDailyReportXls(rb, company, proj, reportDate, drResult.get());

        String fileName = "summaryReport.xls";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            wb.write(out);
            SimpleFiles.sendFile(cont, new ByteArrayInputStream(out.toByteArray()), fileName,
                    "application/vnd.ms-excel", true);

        } catch (IOException e) {
            throw new ServerException("Unable to output DailyReportSummaryXls", e);
        } finally {
            // The byte stream is closed whether or not sending succeeded.
            IOUtils.closeQuietly(out);
        }
    }
    
    /**
     * Exports the xlsx summary of all main-version reports on reportDate, after the same
     * completeness check as the Excel export; the reports are loaded again by
     * ProjSummaryDailyReport, turned into beans for the summary template and written to the
     * response as summaryReport.xlsx.
     */
    public void exportSummaryDailyReport(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        ProjectBase projInfo = proj.getProjBase();
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        
        int projObjKey = proj.getProjObjKey();
        int reportDate = fs.getCtuDateValue("reportDate", 0);
        ValidationException ve = new ValidationException();
        
        List<DailyReport> drs = _dailyReportIF.getAllMainVersionDailyReoprtByReportDate(company.getCompanyKey(), 
                projObjKey, reportDate);
        List<DailyReportContractor> contractors = _dailyReportIF
                .getAllDailyReportContractors(company, projObjKey, true);
        if (drs.size() < contractors.size()) {
            ve.addMessage("msg.label.alert_no_report_to_export");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            _rm.forwardRequest(cont, "p_search_daily_report");
            return;
        }
        
        ProjSummaryDailyReport projSummaryDailyReport = new ProjSummaryDailyReport(rb, company, projInfo, reportDate);
        // The summary object loads its own report list for the date rather than reusing drs from
        // the check above.
        List<DailyReport> reportList = projSummaryDailyReport.getAllMainVersionDailyReoprtByReportDate(reportDate);
        String jrxmlFileName = "dailyReport" + File.separator + "daily_report_xsl.jrxml";
        String compilePath = TMServerUtil.computeJrxmlFilePath(company, projObjKey, jrxmlFileName);
        JasperPrint jasperPrint = TMServerUtil.compileJasperPrint(compilePath,
                projSummaryDailyReport.getSummaryReportBeans(reportList), projSummaryDailyReport.getParameters());
        TMServerUtil.exportJasperReport(cont, "summaryReport.xlsx", jasperPrint, 5, false);
    }
    
    /**
     * Turns the module on for the cached project and shows a done page that leads back to the
     * project configuration.
     */
    private void enableProjDailyReport(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        // Refused when the company lacks the feature, the user cannot manage the project, or the
        // module is already on, so enabling is a one-time step.
        if (!company.isConstructionDailyReportSupported() || !pp.canManage()
                || pp.getProject().getProjBase().isConstructionDailyReportEnabled()) { 
            throw new AccessViolationServerException("user " + user.getUserKey() + " can't enable daily report module");
        }

        _dailyReportIF.enableProjDailyReport(company.getCompanyKey(), pp.getProjObjKey());
        TMWMUtil.setDoneMessage(cont, "msg.done.proj_daily_report_enabled");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_config", null, null);
        TMWMUtil.setDisplay(cont, null, "p_view_config", null);
    }
    
    /**
     * Loads the project-level settings, then sets the display again with the configuration menu;
     * this call comes after the one inside dailyReportSetting, so its values are the last ones
     * set.
     */
    public void projDailyReportSetting(WebContext cont) throws ServerException {
        dailyReportSetting(cont, true);
        TMWMUtil.setDisplay(cont, null, "p_view_config", "p_daily_report_setting");
    }
    
    /**
     * Loads the settings page for one project, or for the company when isProjDailyReportSetting is
     * false and projObjKey stays 0. The authority check runs before any setting is read, so
     * company-level settings reach only admins.
     */
    public void dailyReportSetting(WebContext cont, boolean isProjDailyReportSetting) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = 0;
        if (isProjDailyReportSetting) {
            ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
            projObjKey = pp.getProjObjKey();
        }
        checkDailyReportSettingAuthority(cont, projObjKey);
        // 是否為專案設置，影響是否要取得專案承包商資料
        if(isProjDailyReportSetting) {
            // 取得所有承包商資料
            List<DailyReportContractor> allContractorList = _dailyReportIF
                    .getAllDailyReportContractors(company, projObjKey, true);
            // Only project settings show contractors; the company-level page gets no contractor
            // list in the context.
            cont.put("allContractorList", allContractorList);
        }
        
        List<DailyReportHumanResourceSetting> allHrSettingList = 
                _dailyReportIF.getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
        List<DailyReportEquipmentCategorySetting> allEqSettingList = _dailyReportIF
                .getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
        // false returns all question settings, enabled or not, since this page edits them; the
        // edit page asks for enabled ones only.
        List<DailyReportQuestionSetting> allQuestionList = _dailyReportIF
                .getAllDailyReportQuestionSettings(company.getCompanyKey(), projObjKey, false);
        Optional<DailyReportAdditionalAttr> additionalAttr = _dailyReportIF
                .getDailyReportAdditionalAttr(company.getCompanyKey(), projObjKey);
        List<DailyReportMaterial> allMaterialList = _dailyReportIF
                .getDailyReportMaterials(company.getCompanyKey(), projObjKey);
        
        cont.put("allHrSettingList", allHrSettingList);
        cont.put("allEqSettingList", allEqSettingList);
        cont.put("allQuestionList", allQuestionList);
        cont.put("allMaterialList", allMaterialList);
        // The template gets null when the project has no additional attributes yet.
        cont.put("additionalAttr", additionalAttr.orElse(null));
        // The template receives the key, which is 0 for company-level settings.
        cont.put("projObjKey", projObjKey);
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "daily_report_setting", "p_daily_report_setting");
    }
    
    /**
     * Saves contractor settings from the settings page and answers with JSON. Validation errors
     * come back with the form's marked data; a caught ServerException is logged and reported with
     * one generic message, so the response is written after either kind of failure.
     */
    public void doEditProjDailyReportContractor(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        // 頁面 html 上承包商設定列編號
        int rowNo = fs.getInt("contractorRowNo", -1);
        // Row fields carry the row number as a suffix: contractorRowNo 3 reads orgObjKey_3, and a
        // missing row number reads orgObjKey_-1.
        String fsNameSuffix = "_" + rowNo;
        int orgObjKey = fs.getInt("orgObjKey" + fsNameSuffix, -1);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            // A missing or negative organization key is refused; 0 passes this test.
            if (orgObjKey <= -1) {
                throw new InvalidParameterServerException("invalid orgObjKey");
            }
            // Validation and update share one lock on this instance, so two saves cannot both
            // validate against the same state before either writes.
            synchronized (this) {
                _dailyReportIF.validateBatchDailyReportContractor(company.getCompanyKey(), projObjKey, rb, fs);
                _dailyReportIF.batchUpdateDailyReportContractor(company, projObjKey, fs);
            }
        } catch (ValidationException ve2) {
            // The service's validation errors replace the empty holder, and the form's marked
            // values are added to the JSON.
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (ServerException se) {
            // Other server failures are logged and turned into one generic message; the authority
            // and parameter checks above end up here when their exceptions are ServerExceptions.
            _cat.warn("Do Edit Proj Daily Report Contractor failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_contractor_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Removes the contractor setting named by the row's orgObjKey after the authority check; a
     * caught failure becomes a generic message and the response carries no data object.
     */
    public void doDeleteProjDailyReportContractor(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        // 頁面 html 上承包商設定列編號
        int rowNo = fs.getInt("contractorRowNo", -1);
        String fsNameSuffix = "_" + rowNo;
        int orgObjKey = fs.getInt("orgObjKey" + fsNameSuffix, -1);

        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            if (orgObjKey <= -1) {
                throw new InvalidParameterServerException("invalid orgObjKey");
            }
            _dailyReportIF.deleteDailyReportContractor(company.getCompanyKey(), projObjKey, orgObjKey);
        } catch (ServerException se) {
            _cat.warn("Do Delete Proj Daily Report Contractor failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_contractor_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }
    
    /**
     * Puts the company's HR breakdown tree in the context and renders the selection page in
     * printable form.
     */
    public void projDailyReportSelectRBS(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        // 取得 HR Breakdown Structure Tree
        HRBSRoot hrbsRoot = _resourceIF.getHRBSTree(company.getCompanyKey());
        cont.put("hrbsRoot", hrbsRoot);
        TMWMUtil.markAsPrintable(cont);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_daily_report_select_rbs", "p_daily_report_select_rbs");
    }
    
    /**
     * Adds the HR settings chosen in the form to the project; whether or not that succeeds, the
     * response carries the current sequence numbers so the client gets the stored order.
     */
    public void joinProjDailyReportHumanResourceSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.joinDailyReportHumanResourceSettings(company.getCompanyKey(), user, projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Join Proj Daily Report Human Resource Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_human_resource_setting_failed");
        }
        setAllDailyReportHumanResourceSettingSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Saves edited HR settings under the same lock pattern as the contractor settings; the
     * response carries validation marks on rejection and the current sequence numbers in every
     * case handled here.
     */
    public void doEditProjDailyReportHumanResourceSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        // 頁面 html 上人力設定列編號
        int rowNo = fs.getInt("hrSettingRowNo", -1);
        String fsNameSuffix = "_" + rowNo;
        int rcObjKey = fs.getInt("rcObjKey" + fsNameSuffix, 0);
        int slObjKey = fs.getInt("slObjKey" + fsNameSuffix, 0);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            // Both keys default to 0; a row is valid when neither is negative and at least one is
            // positive, so rcObjKey 12 with slObjKey 0 passes while 0 and 0 is refused.
            if (rcObjKey < 0 || slObjKey < 0 || (rcObjKey == 0 && slObjKey == 0))
                throw new InvalidParameterServerException("invalid rcObjKey and slObjKey");
            synchronized (this) {
                _dailyReportIF.validateBatchDailyReportHumanResourceSetting(company.getCompanyKey(), projObjKey, rb, fs);
                _dailyReportIF.batchUpdateDailyReportHumanResourceSetting(company.getCompanyKey(), projObjKey, fs);   
            }
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report Human Resource Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_human_resource_setting_failed");
        }
        setAllDailyReportHumanResourceSettingSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Deletes HR settings listed in the form after the same key check as editing, then returns the
     * order of the settings that remain.
     */
    public void doDeleteProjDailyReportHumanResourceSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        // 頁面 html 上人力設定列編號
        int rowNo = fs.getInt("hrSettingRowNo", -1);
        String fsNameSuffix = "_" + rowNo;
        int rcObjKey = fs.getInt("rcObjKey" + fsNameSuffix, 0);
        int slObjKey = fs.getInt("slObjKey" + fsNameSuffix, 0);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            if (rcObjKey < 0 || slObjKey < 0 || (rcObjKey == 0 && slObjKey == 0))
                throw new InvalidParameterServerException("invalid rcObjKey and slObjKey");
            _dailyReportIF.batchDeleteDailyReportHumanResourceSetting(company.getCompanyKey(), projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Do Delete Proj Daily Report Human Resource Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_human_resource_setting_failed");
        }
        setAllDailyReportHumanResourceSettingSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Lists every HR setting of the project as rcObjKey, slObjKey and seqNo under "seqNoDataList".
     * A JSONException is only logged, so the response may lack the list but the caller still
     * writes it.
     */
    public void setAllDailyReportHumanResourceSettingSeqNoResponseJsonData(int companyKey, int projObjKey,
            JSONObject responseData) throws ServerException {
        try {
            JSONArray seqNoDataList = new JSONArray();
            List<DailyReportHumanResourceSetting> allHrSettingList =
                    _dailyReportIF.getAllDailyReportHumanResourceSettings(companyKey, projObjKey);
            for (DailyReportHumanResourceSetting hrSetting : allHrSettingList) {
                JSONObject seqNoData = new JSONObject();
                seqNoData.put("rcObjKey", hrSetting.getRcObjKey());
                seqNoData.put("slObjKey", hrSetting.getSlObjKey());
                seqNoData.put("seqNo", hrSetting.getSeqNo());
                seqNoDataList.put(seqNoData);
            } 
            responseData.put("seqNoDataList", seqNoDataList);
        } catch (JSONException e) {
            _cat.warn("Set All Daily Report Human Resource Setting SeqNo Response Json Data failed!", e);
        }
    }
    
    /**
     * Puts the company's equipment tree in the context and renders the selection page in printable
     * form.
     */
    public void projDailyReportSelectEMBS(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        // 取得 Equipment Breakdown Structure Tree
        EquipmentTreeRoot eqRoot = _equipmentIF.loadEquipmentTreeRoot(company.getCompanyKey());
        cont.put("eqRoot", eqRoot);
        TMWMUtil.markAsPrintable(cont);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_daily_report_select_embs", "p_daily_report_select_embs");
    }
    
    /**
     * Adds the equipment categories chosen in the form to the project and returns the current
     * category order whether or not that succeeds.
     */
    public void joinProjDailyReportEquipmentCategorySetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.joinDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Join Proj Daily Report Human Resource Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_human_resource_setting_failed");
        }
        setAllDailyReportEquipmentCategorySettingSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Lists every equipment category setting as categoryObjKey and seqNo under "seqNoDataList"; a
     * JSONException is only logged.
     */
    public void setAllDailyReportEquipmentCategorySettingSeqNoResponseJsonData(int companyKey, int projObjKey,
            JSONObject responseData) throws ServerException {
        try {
            JSONArray seqNoDataList = new JSONArray();
            List<DailyReportEquipmentCategorySetting> allEqSettingList =
                    _dailyReportIF.getAllDailyReportEquipmentCategorySettings(companyKey, projObjKey);
            for (DailyReportEquipmentCategorySetting eqSetting : allEqSettingList) {
                JSONObject seqNoData = new JSONObject();
                seqNoData.put("categoryObjKey", eqSetting.getCategoryObjKey());
                seqNoData.put("seqNo", eqSetting.getSeqNo());
                seqNoDataList.put(seqNoData);
            } 
            responseData.put("seqNoDataList", seqNoDataList);
        } catch (JSONException e) {
            _cat.warn("Set All Daily Report Equipment Logger Setting SeqNo Response Json Data failed!", e);
        }
    }
    
    /**
     * Saves edited equipment category settings, validating and updating under the instance lock.
     */
    public void doEditProjDailyReportEquipmentCategorySetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        // 頁面 html 上設備設定列編號
        int rowNo = fs.getInt("eqSettingRowNo", -1);
        String fsNameSuffix = "_" + rowNo;
        int categoryObjKey = fs.getInt("categoryObjKey" + fsNameSuffix, 0);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            // The category key defaults to 0 and must be positive.
            if (categoryObjKey <= 0)
                throw new InvalidParameterServerException("invalid categoryObjKey");
            synchronized (this) {
                _dailyReportIF.validateBatchDailyReportEquipmentCategorySetting(company.getCompanyKey(), projObjKey, rb, fs);
                _dailyReportIF.batchUpdateDailyReportEquipmentCategorySetting(company.getCompanyKey(), projObjKey, fs);   
            }
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report Equipment Logger Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_equipment_category_setting_failed");
        }
        setAllDailyReportEquipmentCategorySettingSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Deletes equipment category settings after the same positive-key check as editing, then
     * returns the remaining order.
     */
    public void doDeleteProjDailyReportEquipmentCategorySetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        // 頁面 html 上設備設定列編號
        int rowNo = fs.getInt("eqSettingRowNo", -1);
        String fsNameSuffix = "_" + rowNo;
        int categoryObjKey = fs.getInt("categoryObjKey" + fsNameSuffix, 0);
        
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            if (categoryObjKey <= 0)
                throw new InvalidParameterServerException("invalid categoryObjKey");
            _dailyReportIF.batchDeleteDailyReportEquipmentCategorySetting(company.getCompanyKey(), projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Do Delete Proj Daily Report Equipment Logger Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_equipment_category_setting_failed");
        }
        setAllDailyReportEquipmentCategorySettingSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Validates and creates one question setting, returning its new reference number in
     * "questionRefNo"; the full sequence list is added afterwards, also after a caught failure.
     */
    public void doAddProjDailyReportQuestionSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.validateDailyReportQuestionSetting(rb, fs);
            int newQuestionRefNo = _dailyReportIF.createDailyReportQuestionSetting(company.getCompanyKey(), rb, projObjKey, fs);
            responseData.put("questionRefNo", newQuestionRefNo);
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (ServerException se) {
            _cat.warn("Do Add Proj Daily Report Question Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_question_setting_failed");
        } catch (JSONException je) {
            _cat.warn("Do Add Proj Daily Report Question Setting failed!", je);
            ve.addMessage("msg.validation.daily_report_edit_question_setting_failed");
        }
        setAllDailyReportQuestionSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Uses false so disabled questions are included and the client gets the position of every row
     * on the settings page.
     */
    public void setAllDailyReportQuestionSeqNoResponseJsonData(int companyKey, int projObjKey,
            JSONObject responseData) throws ServerException {
        try {
            JSONArray seqNoDataList = new JSONArray();
            List<DailyReportQuestionSetting> allQuestionList =
                    _dailyReportIF.getAllDailyReportQuestionSettings(companyKey, projObjKey, false);
            for (DailyReportQuestionSetting question : allQuestionList) {
                JSONObject seqNoData = new JSONObject();
                seqNoData.put("questionRefNo", question.getQuestionRefNo());
                seqNoData.put("seqNo", question.getSeqNo());
                seqNoDataList.put(seqNoData);
            } 
            responseData.put("seqNoDataList", seqNoDataList);
        } catch (JSONException e) {
            _cat.warn("Set All Daily Report Question SeqNo Response Json Data failed!", e);
        }
    }
    
    /**
     * Validates and updates one question setting, then returns the order of all question settings.
     */
    public void doEditProjDailyReportQuestionSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        // 頁面 html 上管控項目設定列編號
        int rowNo = fs.getInt("questionRowNo", -1);
        String fsNameSuffix = "_" + rowNo;
        int questionRefNo = fs.getInt("questionRefNo" + fsNameSuffix, 0);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            // questionRefNo defaults to 0, which passes; only negative values are refused.
            if (questionRefNo <= -1)
                throw new InvalidParameterServerException("invalid questionRefNo");
            _dailyReportIF.validateDailyReportQuestionSetting(rb, fs);
            _dailyReportIF.updateDailyReportQuestionSetting(company.getCompanyKey(), projObjKey, fs);   
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report Question Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_question_setting_failed");
        }
        setAllDailyReportQuestionSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Deletes by the row's questionRefNo, 0 when missing, with no separate key check, then returns
     * the remaining order.
     */
    public void doDeleteProjDailyReportQuestionSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        // 頁面 html 上管控項目設定列編號
        int rowNo = fs.getInt("questionRowNo", -1);
        String fsNameSuffix = "_" + rowNo;
        int questionRefNo = fs.getInt("questionRefNo" + fsNameSuffix, 0);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.deleteDailyReportQuestionSetting(company.getCompanyKey(), projObjKey, questionRefNo);
        } catch (ServerException se) {
            _cat.warn("Do Delete Proj Daily Report Question Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_question_setting_failed");
        }
        setAllDailyReportQuestionSeqNoResponseJsonData(company.getCompanyKey(), projObjKey, responseData);
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Saves the additional attribute fields posted from the settings page; like the four
     * table-part handlers below, it answers with JSON holding no message or one failure message.
     */
    public void doEditProjDailyReportAdditionalAttr(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);

        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.updateDailyReportAdditionalAttr(company.getCompanyKey(), projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report Additional Attr failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_additional_attr_report_note_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }
    
    /**
     * Saves only the table title of the additional attributes.
     */
    public void doEditProjDailyReportAdditionalAttrTableTitle(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.updateDailyReportAdditionalAttrTableTitle(company.getCompanyKey(), projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report Additional Attr Table Title failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_additional_attr_report_table_title_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }
    
    /**
     * Saves only the table footer of the additional attributes.
     */
    public void doEditProjDailyReportAdditionalAttrTableFooter(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.updateDailyReportAdditionalAttrTableFooter(company.getCompanyKey(), projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report Additional Attr Table Footer failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_additional_attr_report_table_footer_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }
    
    /**
     * Saves only the table subtitle of the additional attributes.
     */
    public void doEditProjDailyReportAdditionalAttrTableSubtitle(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.updateDailyReportAdditionalAttrTableSubtitle(company.getCompanyKey(), projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report Additional Attr Table Subtitle failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_additional_attr_report_table_subtitle_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }
    
    /**
     * Saves only the holiday setting of the additional attributes, which the view page uses when
     * counting days.
     */
    public void doEditProjDailyReportAdditionalAttrTableHoliday(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.updateDailyReportAdditionalAttrTableHoliday(company.getCompanyKey(), projObjKey, fs);
        } catch (ServerException se) {
            _cat.warn("Do Edit Proj Daily Report Additional Attr Table Holidays failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_additional_attr_report_holiday_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }
    
    /**
     * Creates a material setting and reads it back by the returned key, so the JSON holds the
     * name, unit and quantity as stored rather than as posted.
     */
    public void doAddProjDailyReportMaterialSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            int materialObjKey = _dailyReportIF.createDailyReportMaterialSetting(company.getCompanyKey(), rb, projObjKey, fs);
            DailyReportMaterial drm = _dailyReportIF.getDailyReportMaterial(company.getCompanyKey(), projObjKey, materialObjKey);
            responseData.put("materialObjKey", materialObjKey);
            responseData.put("name", drm.getName());
            responseData.put("unit", drm.getUnit());
            responseData.put("quantity", drm.getQuantity());
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (ServerException se) {
            _cat.warn("Do Add Proj Daily Report Material Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_material_setting_failed");
        } catch (JSONException je) {
            _cat.warn("Do Add Proj Daily Report Material Setting failed!", je);
            ve.addMessage("msg.validation.daily_report_edit_material_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Validates first, then updates; the service returns the material key, which is used to read
     * back the stored values for the response.
     */
    public void doUpdateProjDailyReportMaterialSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        
        int projObjKey = fs.getInt("projObjKey", -1);
        
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.validateDailyReportMaterialSetting(rb, fs);
            int materialObjKey = _dailyReportIF
                    .updateDailyReportMaterialSetting(company.getCompanyKey(), rb, projObjKey, fs);
            DailyReportMaterial drm = _dailyReportIF
                    .getDailyReportMaterial(company.getCompanyKey(), projObjKey, materialObjKey);
            responseData.put("materialObjKey", materialObjKey);
            responseData.put("name", drm.getName());
            responseData.put("unit", drm.getUnit());
            responseData.put("quantity", drm.getQuantity());
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (ServerException se) {
            _cat.warn("Do Add Proj Daily Report Material Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_material_setting_failed");
        } catch (JSONException je) {
            _cat.warn("Do Add Proj Daily Report Material Setting failed!", je);
            ve.addMessage("msg.validation.daily_report_edit_material_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Deletes the material described by the form; validation errors from the service come back
     * with the form's marked data.
     */
    public void doDeleteProjDailyReportMaterialSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);

        int projObjKey = fs.getInt("projObjKey", -1);

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            checkDailyReportSettingAuthority(cont, projObjKey);
            _dailyReportIF.deleteDailyReportMaterialSetting(company.getCompanyKey(), rb, projObjKey, fs);
        } catch (ValidationException ve2) {
            ve = ve2;
            TMServerUtil.setJSONMarkedData(responseData, fs);
        } catch (ServerException se) {
            _cat.warn("Do Add Proj Daily Report Material Setting failed!", se);
            ve.addMessage("msg.validation.daily_report_edit_material_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    
    /**
     * Streams one stored report attachment and logs the download.
     */
    private void downloadProjDailyReportFile(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        
        int attachKey = fs.getInt("attach_key", -1);
        DailyReportAttachment attachMent;
        // All conditions must hold: a positive key, an existing attachment, and a parent report
        // that loads for this company and project and whose root key equals the cached project; an
        // attachment of another project's report falls to the else branch.
        if (attachKey > 0 && (attachMent = 
                _dailyReportIF.getDailyReportAttachment(attachKey).orElse(null)) != null
                && _dailyReportIF.getDailyReport(attachMent.getParentObjKey(), company.getCompanyKey(), pp.getProjObjKey())
                        .filter(dr -> dr.getRootObjKey() == pp.getProjObjKey()).isPresent()) {
            // Stored files sit in the company report directory under the attachment key; the
            // original name and file type are only passed to sendFile.
            String filePath =  _dailyReportIF.getCompanyDailyReportFileDir(company) 
                    + File.separator + attachKey;
            // The download log entry is written before the file is streamed.
            _dailyReportIF.createDailyReportModLogs(company.getCompanyKey(), 
                    user.getUserKey(), attachMent.getAttachObjKey(), rb.getString("log.download_document"));
            SimpleFiles.sendFile(cont, new File(filePath), attachMent.getOriginalFileName(), attachMent.getFileType());
        } else {
            throw new InvalidParameterServerException("cannot download file " + attachKey);
        }
    }
    
    /**
     * Manager-only copy of the search listing for the contract detail screen. It runs the same
     * query and page-size rule but neither marks nor filters abnormal rows, and it shares the
     * "dailyReportSession" form with searchProjDailyReport, so paging here can restore criteria
     * saved by the search page and the reverse.
     */
    protected void viewProjDailyReportDetailForm(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        CtuResourceBundle rb = TMWMUtil.getUser(cont).getResourceBundle();
        ListSortInfo listSortInfo = SortUtil.makeSessionDailyReportSortInfo(cont, session);

        int planStartDate = pp.getProject().getProjBase().getStartDate();
        if (!pp.canManage()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot do update daily report detail " + pp.getProjObjKey());
        }
        
        // Unlike the search page, the helper here is built with the two-argument form.
        CalendarHelper calendarHelper = _calendarIF.getCalendarHelper(company.getCompanyKey(), proj.getProjObjKey());
        cont.put("CalendarHelper", calendarHelper);
        CtuDate today = new CtuDate();
        today.setToToday();
        cont.put("today", today);
        if (user.isInternal()) {
            cont.put("userOrgKey", 0);
        } else {
            cont.put("userOrgKey", user.getOrgKey());
        }
        fs.putIfUndefined("report_date_at_2", "5");

        // 取得所有承包商資料
        List<DailyReportContractor> contractors = _dailyReportIF
                .getAllDailyReportContractors(company, proj.getProjObjKey(), true);
        cont.put("contractors", contractors);

        if (!fs.containsKey("page")) {
            try {
                List<DailyReport> result = _dailyReportIF.queryDailyReport(company, user, proj.getProjObjKey(), fs,
                        planStartDate, rb);
                // Same page-size rule as the search page: one contractor when org_name holds a key
                // of 0 or more, otherwise all listed contractors, times the records per page.
                int selectedContractorCount = fs.getInt("org_name", -1) >= 0? 1: contractors.size();
                listSortInfo.setList(0, result, app.getRecordsPerPage() * selectedContractorCount);
            } catch (ValidationException ve) {
                listSortInfo.reset();
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
            }
            // Written under the same session name as the search page, so whichever page ran last
            // decides what paging restores.
            session.setAttribute(cont, domainID, "dailyReportSession", fs);
        } else {
            listSortInfo.setPageNum(fs.getInt("page", 0));
            fs = (FormSetting) session.getAttribute(cont, domainID, "dailyReportSession");
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_view_daily_report_detail_form", "p_view_daily_report_detail_form");
    }
    
    /**
     * Opens the contract upload dialog as an AJAX page with no menu; objKey from the request, 0
     * when missing, is passed to the template.
     */
    private void contractCreate(WebContext cont) throws ServerException, SkipTemplateException  {
        TMWMUtil.getCompany(cont);
        TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int objKey = fs.getInt("objKey", 0);
        cont.put("objKey", objKey);
        cont.put("ajaxPage", true);
        TMWMUtil.setDisplay(cont, null, null, "p_upload_contract_xls_k");
    }


    /**
     * Shows the contract upload page to users who can work on the cached project; after a failed
     * import the "msg" the caller put in the context is logged at debug level and stays available
     * to the template.
     */
    private void createContract(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to create/update daily report "
                    + pp.getProjObjKey());
        }
        cont.put("Printable", fs.containsKey("prt"));
        if (_cat.isDebugEnabled()) {
            _cat.debug("msg: {}", cont.get("msg"));
        }
        TMWMUtil.setFormSetting(cont, fs);

        TMWMUtil.setDisplay(cont, null, "p_upload_contract", "p_upload_contract");
    }
    
    /**
     * Imports attachment categories from an uploaded Excel file. It requires canWork and setting
     * authority, stores the upload in the temporary Excel directory under a freshly generated key,
     * checks the file name and passes the file with the whole form to the service. Validation
     * errors redisplay the upload page with messages; success redirects to it with a notification
     * key.
     */
    protected void doUploadDailyReportAttachmentCategory(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        pp.getProject().getProjBase();
        FormSetting fs = new FormSetting(cont.getRequest());
        fs.getValue("drFileName").trim();
        fs.getValue("drFillDate").trim();
        fs.getValue("startNumber").trim();
        
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to create/update daily report "
                    + projObjKey);
        }
        checkDailyReportSettingAuthority(cont, projObjKey);
        try {
            String targetDir = _dailyReportIF.getCompanyDailyReportTempExcelFileDir(company);
            UploadedFile uFile = null;
            try {
                uFile = fs.getUploadedFile(targetDir, "" + genKey.genKey("daily_report_key"));
            } catch (FileSizeLimitException e) {
                throw e.toValidationException();
            }
            if (uFile == null) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            String xlsName = uFile.getOriginalFileName();
            // Accepts names containing ".xls" anywhere; since ".xlsx" also contains ".xls", the
            // first test alone decides, and the test is case-sensitive.
            if (xlsName.indexOf(".xls") == -1 &&  xlsName.indexOf(".xlsx") == -1 ) {
                ValidationException ve = new ValidationException();
                ve.addMessage("msg.validation.not_legal_org_excel_file");
                throw ve;
            }
            
            _dailyReportIF.importDailyReportAttachmentFromExcel(company, user, projObjKey, uFile.getFile(), fs);
            cont.put("Printable", fs.containsKey("prt"));
            cont.put("editOK", "Y");
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("msg", ve.getMessage());
            // Runs after the messages and form are set, so the redisplayed page shows them; it
            // repeats the permission checks.
            uploadDailyReportAttachmentCategory(cont);
            return;
        } catch (ServerException se) {
            _cat.warn("Do Import Proj Daily Report ConstructionMaterials Data From Excel failed!", se);
            throw se;
        }
        
        rm.redirectRequest(cont, TMWMUtil.buildNotificationUrl("p_upload_daily_report_attachment_category",
                "msg.done.daily_report_import_attachment_category_success"));
    }
    
    /**
     * Upload page for attachment categories, shown only to users who can work on the project and
     * pass the setting check.
     */
    protected void uploadDailyReportAttachmentCategory(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = pp.getProjObjKey();
        if (!pp.canWork()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " cannot import data to create/update daily report "
                    + pp.getProjObjKey());
        }
        checkDailyReportSettingAuthority(cont, projObjKey);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_search_daily_report", "p_upload_daily_report_attachment_category");
    }
    
    protected void viewContractkLog(WebContext cont) throws ServerException {
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        pp.getProjObjKey();
        
        cont.put("TaskBase",null);
        cont.put("ModLogs", null);
        cont.put("TriggerLogs", null);
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.markAsAjaxPage(cont);
        TMWMUtil.setSubPage(cont, "p_view_daily_report_detail_form_log");
    }
    
    
    protected void downloadContract(WebContext cont) throws ServerException, SkipTemplateException {
    }
    

}
