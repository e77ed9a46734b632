/*
 * Binds named web requests for project task reports to handlers that fill a WebContext and choose
 * a page to render. The handlers build, lay out, group, view, save and export ad hoc or saved task
 * queries, set up report auto-email, and deploy customized report plugins. They also manage access
 * to cross-project customized reports, mark reports as frequent, and list a project's task
 * progress by state. An ad hoc report is built over several requests. The query form is validated
 * and cached, the layout is chosen and cached, then tasks are found and grouped into a cached
 * TaskReportInfo that view, sort, save and export read back. That state lives in the
 * VirtualSession under the current domain ID, keyed by a fixed prefix plus the project object key,
 * so each project keeps its own draft, and steps that read an entry depend on an earlier step
 * having stored it.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.PluginUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Plugin;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.TaskReportRule;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.PluginIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.ResourceReportIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.TMServerUtil;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UdaTypeException;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import net.sf.jasperreports.engine.JasperPrint;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Handle task report requests for web interface.
 */

@Controller
public class TaskReportWIF {

    /**
     * Logger for the warnings written when form population, plugin deployment or a role check
     * fails, and for the info line with the layout about to be saved as a new report.
     */
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    /**
     * Supplies the content root directory and the application menu that doDeployCustomerReport
     * needs to locate a deployed plugin and add its menu items.
     */
    @Autowired
    private Application app;

    /**
     * Holds every cached entry these handlers share; each read and write passes the WebContext and
     * the domain ID, and ProjectPath caching goes through it as well.
     */
    @Autowired
    private VirtualSession session;

    /**
     * The ASP-qualified RequestDispatchManager: registerRequests binds request names on it,
     * several handlers forward to another request name through it, and plugin deployment registers
     * the new plugin's dispatchers on it.
     */
    @Autowired
    @Qualifier(value = "ASP")
    private RequestDispatchManager rm;

    /**
     * Service behind nearly every handler: report lookup and storage, task search, grouping,
     * layout computation, rule results, CSV and spreadsheet export, and customized report
     * deployment.
     */
    @Autowired
    private TaskReportIF _taskReportIF;

    @Autowired
    private TopicIF _topicIF;

    /**
     * Used only by displayAllTaskProgressesReport to load per-task statistics for a project,
     * either filtered by one state or unfiltered.
     */
    @Autowired
    private StatisticsIF _statisticsIF;

    /**
     * Source of the key for a newly deployed customized report, requested under the name
     * task_report_key; the same number names the uploaded zip, the plugin folder and the database
     * record.
     */
    @Autowired
    private GenKey genKey;

    /**
     * Used only when opening the auto-email edit form, to split the stored email list into a
     * visible part and a hidden part.
     */
    @Autowired
    private NotifierIF notifierIF;

    @Autowired
    private PluginIF pluginIF;

    /**
     * Gives the organisation tree that the cross-project authorisation page shows next to the user
     * groups.
     */
    @Autowired
    private ResourceIF  resourceIF;

    /**
     * Decides whether the current user may view cross-project reports, for the cross-project
     * customized report list.
     */
    @Autowired
    private ResourceReportIF resourceReportIF;

    /**
     * Loads task flow state definitions, which the query pages offer as choices and
     * computeGroupingTitle needs for state grouping titles.
     */
    @Autowired
    private TaskFlowIF taskFlowIF;

    /**
     * Supplies the company's user groups and the members of each, for the cross-project
     * authorisation page.
     */
    @Autowired
    private UserIF userIF = null;

    /**
     * Used by customizedReportSetting to drop the changed project and its attributes from the
     * project caches.
     */
    @Autowired
    private ProjectIF projectIF;

    /**
     * Writes the per-project flag that decides whether the company's customized reports are loaded
     * for that project.
     */
    @Autowired
    private ProjectDaoIF projectDao;

    /**
     * Runs once after Spring has injected the fields, so the dispatcher is present; each call
     * binds one request name to an anonymous ProcessRequest that only gathers what its handler
     * needs and delegates.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("tr", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {

                // The request is wrapped in a FormSetting here because displayTaskReport takes one
                // as an argument; deleteTaskReport and autoEmailRemove call it with the
                // FormSetting they already built.
                FormSetting fs = new FormSetting<>(cont.getRequest());
                displayTaskReport(cont, fs);

            }
        });

        rm.registerProcessRequest("tr_apply_saved", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                applySaved(cont);
            }
        });

        rm.registerProcessRequest("tr_set_layout", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                setLayout(cont);
            }
        });
        rm.registerProcessRequest("tr_grouping", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                setGrouping(cont);
            }
        });
        rm.registerProcessRequest("tr_do_grouping", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                doSetGrouping(cont);
            }
        });

        // tr_apply_new_form validates and caches the query and then goes straight on to layout and
        // results, while tr_apply_form validates and only shows the layout page.
        rm.registerProcessRequest("tr_apply_new_form", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                applyNewForm(cont);
            }
        });

        rm.registerProcessRequest("tr_apply_form", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                applyForm(cont);
            }
        });

        rm.registerProcessRequest("tr_edit_saved", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                editSaved(cont);
            }
        });

        // tr_edit_saved_layout differs from tr_edit_saved only by the EditLayout request
        // attribute, which makes editSaved continue into applyForm.
        rm.registerProcessRequest("tr_edit_saved_layout", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                editSavedLayout(cont);
            }
        });

        rm.registerProcessRequest("backtoQuerySetting", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                backtoQuerySetting(cont);
            }
        });

        rm.registerProcessRequest("tr_re_edit_layout", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                reEditLayout(cont);
            }
        });

        // tr_new clears the draft caches for the project before showing an empty query page.
        rm.registerProcessRequest("tr_new", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                newQuery(cont);
            }
        });

        rm.registerProcessRequest("tr_re_edit", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                reEditQuery(cont);
            }
        });

        rm.registerProcessRequest("tr_del", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                deleteTaskReport(cont);
            }
        });

        // tr_save also carries the update, re-edit and layout re-edit buttons; save inspects which
        // key was submitted before it creates anything.
        rm.registerProcessRequest("tr_save", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                save(cont);
            }
        });

        // Export reads the CSV skeleton that view and applySaved left in the session, so it
        // depends on a report having been displayed first.
        rm.registerProcessRequest("tr_save_csv", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                saveCsv(cont);
            }
        });

        rm.registerProcessRequest("tr_view", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                view(cont);
            }
        });

        rm.registerProcessRequest("tr_sort", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                sort(cont);
            }
        });

        // The trae_ requests cover auto-email for a saved report: new form, create, view, edit
        // form, update and remove, each guarded by the project's browse permission.
        rm.registerProcessRequest("trae_new", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailNew(cont);
            }
        });

        rm.registerProcessRequest("trae_do_new", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailDoNew(cont);
            }
        });

        rm.registerProcessRequest("trae_view", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailView(cont);
            }
        });

        rm.registerProcessRequest("trae_upd", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailUpdate(cont);
            }
        });

        rm.registerProcessRequest("trae_do_upd", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailDoUpdate(cont);
            }
        });

        rm.registerProcessRequest("trae_do_remove", new ProcessRequest() {
            public void toProcess(WebContext cont)
                    throws SkipTemplateException, ServerException {
                autoEmailRemove(cont);
            }
        });

        rm.registerProcessRequest("set_tr_as_public", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException,
                    ServerException {
                setAsPublicReport(cont);
            }
        });

        rm.registerProcessRequest("deploy_customer_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext)
                    throws SkipTemplateException, ServerException {
                deployCustomerReport(webContext);
            }
        });

        rm.registerProcessRequest("p_customer_report_man", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext)
                    throws SkipTemplateException, ServerException {
                showCustomerReportList(webContext);
            }
        });

        // Handles the multipart upload posted from the deploy_customer_report admin page.
        rm.registerProcessRequest("do_deploy_customer_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                doDeployCustomerReport(webContext);
            }
        });

        rm.registerProcessRequest("p_across_project_customer_report_man", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                viewCrossCustomizeReport(webContext);
            }
        });

        // The update_auth request shows the authorisation page and the do_update_auth request
        // stores it; both check for an administrator before doing anything.
        rm.registerProcessRequest("p_across_project_customer_report_update_auth", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                updateAuthOfCrossCustomlizeReport(webContext);
            }
        });

        rm.registerProcessRequest("p_across_project_customer_report_do_update_auth", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                doUpdateAuthOfCrossCustomlizeReport(webContext);
            }
        });

        rm.registerProcessRequest("p_across_project_customer_report_to_freq", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                crossCustomlizeReportToFreqReport(webContext);
            }
        });

        rm.registerProcessRequest("p_project_customer_report_to_freq", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                projectCustomlizeReportToFreqReport(webContext);
            }
        });

        rm.registerProcessRequest("p_view_bulletin_statistics_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                viewBulletinStatisticsReport(webContext);
            }
        });

        rm.registerProcessRequest("export_my_customize_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                exportMyCustomizeReport(webContext);
            }
        });

        rm.registerProcessRequest("show_freq_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                showFeqReport(webContext);
            }
        });

        // The task progress report takes its project from the pkey parameter rather than from the
        // cached ProjectPath, and caches a new ProjectPath for it.
        rm.registerProcessRequest("tr_display_task_progress_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                displayAllTaskProgressesReport(webContext);
            }
        });

        // Enable and disable share one handler that receives a boolean, then forward to
        // p_view_config so the configuration page renders again with the new setting.
        rm.registerProcessRequest("p_customized_report_enable", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                customizedReportSetting(webContext, true);
                rm.forwardRequest(webContext, "p_view_config");
            }
        });

        rm.registerProcessRequest("p_customized_report_disable", new ProcessRequest() {
            @Override
            public void toProcess(WebContext webContext) throws SkipTemplateException, ServerException {
                customizedReportSetting(webContext, false);
                rm.forwardRequest(webContext, "p_view_config");
            }
        });
    }

    /*
     * Turns the loading of the company's customised reports on or off for the cached project
     * (its manager only), and drops the project from the caches so that the next read sees it.
     */
    private void customizedReportSetting(WebContext cont, boolean enable) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // Only when the cached ProjectPath reports canManage may the flag change; anyone else gets
        // AccessViolationServerException before anything is written.
        if (!pp.canManage()) {
            throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " cannot set customized reports of project " + pp.getProjObjKey());
        }

        projectDao.updateProjNeedsToLoadCustomizedRpt(company.getCompanyKey(), pp.getProjObjKey(), enable);
        projectIF.removeCachedProjAttribute(pp.getProjObjKey());
        projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
    }

    /**
     * Each cache helper stores under the current domain ID with a fixed prefix followed directly
     * by the project object key; for project 42 this entry is task_report_info_42, so drafts of
     * different projects never meet.
     */
    private void cacheTaskReportInfo(WebContext cont, int projObjKey, TaskReportInfo info) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "task_report_info_" + projObjKey, info);
    }

    /*
     * Stores the report info under a separate key, so the cached task report info is
     * not overwritten while the query is being edited.
     */

    private void cacheTaskReportInfoTemporarily(WebContext cont, int projObjKey, TaskReportInfo info) {
        // The prefix has no trailing underscore, so project 42 gives
        // task_report_info_temporarily42, a key distinct from task_report_info_42.
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "task_report_info_temporarily" + projObjKey, info);
    }

    /**
     * Holds the query form that applyForm has just accepted, under form_setting_of_layout_setting
     * plus the project key, before the layout page is shown.
     */
    private void cacheTaskReportLayoutSetting(WebContext cont, int projObjKey, FormSetting fs) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "form_setting_of_layout_setting" + projObjKey, fs);
    }

    /**
     * The layout map carries at least the format, grouping and sorting entries that view,
     * setLayout, doSetGrouping, reEditQuery and prepareSaveAsCsv read back; setLayout and
     * doSetGrouping remove the old entry and store the new map under the same key.
     */
    private void cacheTaskReportLayout(WebContext cont, int projObjKey, HashMap<String, Object> TaskReportLayout) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "task_report_layout_" + projObjKey, TaskReportLayout);
    }

    /**
     * Written by backtoQuerySetting with the layout form the user is leaving; applyForm reads it,
     * deletes it and shows it, so the restored choices appear on the next layout page only.
     */
    private void cacheTaskReportLayoutFS(WebContext cont, int projObjKey, FormSetting fs) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "form_setting_of_report_layout_" + projObjKey, fs);
    }

    /**
     * Written by reEditLayout so that a later re-edit whose request carries no grouping fields can
     * fall back to the last grouping form; newQuery deletes it.
     */
    private void cacheTaskReportGroupingFS(WebContext cont, int projObjKey, FormSetting fs) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "form_setting_of_report_grouping_" + projObjKey, fs);
    }

    private void deleteCacheTaskReportGroupingFS(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.removeAttribute(cont, domainID, "form_setting_of_report_grouping_" + projObjKey);
    }

    private void deleteCacheTaskReportLayoutFS(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.removeAttribute(cont, domainID, "form_setting_of_report_layout_" + projObjKey);
    }

    /**
     * The delete helpers are used together by newQuery to start a blank query, and by
     * deleteTaskReport when the report just deleted is the one cached as the draft.
     */
    private void deleteCachedQueryCondition(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.removeAttribute(cont, domainID, "form_setting_of_query_condition" + projObjKey);
    }

    private void deleteCachedTaskReportInfo(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.removeAttribute(cont, domainID, "task_report_info_" + projObjKey);
    }

    private void deleteCachedTaskReportLayout(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.removeAttribute(cont, domainID, "task_report_layout_" + projObjKey);
    }

    /**
     * The cached query form is rerun later: setLayout and doSetGrouping call findTasks with it and
     * read report_key, report_userKey, report_name, menu_tag and is_archived_flag from it.
     */
    private void cacheQueryCondition(WebContext cont, int projObjKey, FormSetting fs) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        session.setAttribute(cont, domainID, "form_setting_of_query_condition" + projObjKey, fs);
    }

    /**
     * Returns null when nothing is cached for this project in this domain; view, sort, save,
     * updateSave, saveCsv and reEditQuery treat null as an invalid request.
     */
    private TaskReportInfo getCachedTaskReportInfo(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (TaskReportInfo) session.getAttribute(cont, domainID, "task_report_info_" + projObjKey);
    }

    /*
     * Retrieves the report info stored by cacheTaskReportInfoTemporarily.
     */

    private TaskReportInfo getCachedTaskReportInfoTemporarily(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (TaskReportInfo) session.getAttribute(cont, domainID, "task_report_info_temporarily" + projObjKey);
    }

    /**
     * Returns null when no query is cached; setLayout and doSetGrouping read values from the
     * result directly, so they must follow a step that caches a query condition.
     */
    private FormSetting getCachedQueryCondition(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (FormSetting) session.getAttribute(cont, domainID, "form_setting_of_query_condition" + projObjKey);
    }

    /**
     * The session hands back an Object, hence the unchecked cast; within this class only
     * cacheTaskReportLayout writes this key, always with a HashMap<String, Object>.
     */
    @SuppressWarnings("unchecked")
    private HashMap<String, Object> getCachedTaskReportLayout(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        Object layout = session.getAttribute(cont, domainID, "task_report_layout_" + projObjKey);
        return (HashMap<String, Object>) layout;
    }

    private FormSetting getCachedTaskReportLayoutFS(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (FormSetting) session.getAttribute(cont, domainID, "form_setting_of_report_layout_" + projObjKey);
    }

    private FormSetting getCachedTaskReportGroupingFS(WebContext cont, int projObjKey) {
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        return (FormSetting) session.getAttribute(cont, domainID, "form_setting_of_report_grouping_" + projObjKey);
    }

    @SuppressWarnings("unchecked")
    private void prepareSaveAsCsv(WebContext cont, Company company, TaskReportInfo info, HashMap reportLayout, FormSetting fs) throws ServerException {
        List existingReportCsv = (List) session.getAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "report_csv");
        List reportCsvList = new LinkedList();
        String format = (String) reportLayout.get("format");

        // With no format in the layout the method returns before storing, so whatever report_csv
        // the session already holds stays in place.
        if (format == null || format.length() == 0)
            return;

        List tableCsvList = null;

        List taskList = null;

        // Format S1 gets a single table for the whole report, with five rows more than each
        // group's task count added per group; null or empty groups add nothing. Groups of 3 and 4
        // tasks give one table of 8 + 9 = 17 rows.
        if (format.equals("S1")) {
            tableCsvList = new LinkedList();

            if (info.getList() != null && info.getList().size() > 0) {
                for (int x = 0; x < info.getList().size(); x++) {
                    taskList = (List) info.getList().get(x);

                    if (taskList != null && taskList.size() > 0) {
                        for (int i = 0; i < taskList.size() + 5; i++) {
                            tableCsvList.add(new LinkedList());
                        }
                    }
                }
            }

            reportCsvList.add(tableCsvList);
        } else if (format.equals("S2")) {
            if (info.getList() != null && info.getList().size() > 0) {
                for (int i = 0; i < info.getList().size(); i++) {
                    tableCsvList = new LinkedList();
                    taskList = (List) info.getList().get(i);
                    if (taskList != null && taskList.size() > 0) {
                        for (int j = 0; j < taskList.size() + 10; j++) {
                            tableCsvList.add(new LinkedList());
                        }
                    }

                    reportCsvList.add(tableCsvList);
                }
            }
        } else if (format.equals("L")) {
            if (info.getList() != null && info.getList().size() > 0) {
                int table_number = 0;
                for (int table_i = 0; table_i < info.getList().size(); table_i++) {
                    table_number += ((List) info.getList().get(table_i)).size();
                }

                for (int i = 0; i < table_number; i++) {
                    tableCsvList = new LinkedList();
                    for (int j = 0; j < 120; j++) {
                        tableCsvList.add(new LinkedList());
                    }
                    reportCsvList.add(tableCsvList);
                }
            }
        }
        session.setAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "report_csv", reportCsvList);
        cont.put("reportCsvList", reportCsvList);
    }

    @SuppressWarnings("unchecked")
    private void displayTaskReport(WebContext cont, FormSetting fs) throws ServerException, SkipTemplateException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Company company = TMWMUtil.getCompany(cont);
        if (!fs.containsKey("uda_set")){
            rm.forwardRequest(cont, "p_dashboard_view_report_list");
            return;
        }

        int udaSet = fs.getInt("uda_set", 0);
        int userKey = TMWMUtil.getUser(cont).getUserKey();
        List<TaskReportBrief> reports = _taskReportIF.getTaskReportsByUser(company.getCompanyKey(), userKey, pp.getProjObjKey(), udaSet);
        ProjectBase projBase = pp.getProject().getProjBase();
        // The list stays empty, not null, when the project does not load customized reports, so
        // the template always receives a list.
        List<CustomizedReport> customizedReports = new ArrayList<>();
        if(projBase.needsToLoadCustomizedRpt()){
            customizedReports = _taskReportIF.loadProjCustomizedReports(company.getCompanyKey(), userKey, pp.getProjObjKey());
        }

        cont.put("customizedReportList", customizedReports);
        cont.put("TaskReportBriefs", reports);
        TaskReportInfo info = getCachedTaskReportInfo(cont, pp.getProjObjKey());
        cont.put("TaskReportInfo", info);
        cont.put("SelectedUdaSet", udaSet);
        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr");
    }

    @SuppressWarnings("unchecked")
    private void applySaved(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());

        // When the request has no report_key, the FormSetting already placed on the context, as
        // showFeqReport does, supplies it, or an empty value when that setting lacks it; getInt
        // below then falls back to -1.
        if (!fs.containsKey("report_key")) {
            FormSetting fs2 = TMWMUtil.getFormSetting(cont);
            if (fs2 != null)
                fs.put("report_key", fs2.getValue("report_key", ""));
        }

        ProjectPath pp = null;
        // A statisticsReport request names its project in pkey, which Integer.parseInt must be
        // able to read; the cached ProjectPath is replaced and recached only when it is missing or
        // points at another project.
        if (fs.containsKey("statisticsReport")) {
            int pkey = Integer.parseInt(fs.getValue("pkey"));
            pp = ProjectPath.getCachedProjectPath(cont, session, false);
            if (pp == null || pkey != pp.getProjObjKey()) {
                pp = new ProjectPath(company, user, pkey);
                ProjectPath.cacheProjectPath(cont, session, pp);
            }
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true);
        }

        Project proj = pp.getProject();
        int reportKey = fs.getInt("report_key", -1);

        Map Topics = null;
        // Three-tier projects need the topic map and topic attribute order both for the template
        // and for computeGroupingTitle below; other projects put a null Topics.
        if (proj.getProjBase().isThreeTier()) {
            Topics = _taskReportIF.getTopics(proj.getProjObjKey());
            List _topicUdaDefList = proj.getProjUda().getTopicUdaOrder();
            cont.put("topicUdaDefList", _topicUdaDefList);
            cont.put("Topics", Topics);
        } else {
            cont.put("Topics", null);
        }

        // Rules are loaded only for a report that was found; a null report ends the request with
        // InvalidParameterServerException naming the key.
        TaskReport report = _taskReportIF.getTaskReport(user, proj, reportKey);
        List<TaskReportRule> reportRules = null;
        if(report != null){
            reportRules = _taskReportIF.loadReportRules(report.getReportKey());
        }

        if (report == null)
            throw new InvalidParameterServerException("invalid task report key "
                    + reportKey);

        // A negative stored uda set falls back to 0; for example -1 becomes 0, which also selects
        // the menu tag tr.
        int udaSet = (report.getUdaSet() >= 0) ? report.getUdaSet() : 0;
        cont.put("SelectedUdaSet", udaSet);

        ProjAttribute projField = pp.getProject().getProjAttribute();
        List<ProjAttributeDef> projHasTask = projField.getAllAttributeOrder(udaSet);
        cont.put("projHasTask", projHasTask);
        cont.put("projField", projField);

        // If populateFormSetting throws ParseException or UdaTypeException the error is only
        // logged and cacheQueryCondition is skipped, so the request continues with whatever the
        // form holds and any query condition cached earlier stays.
        try {
            _taskReportIF.populateFormSetting(proj, report, reportRules, fs);
            cacheQueryCondition(cont, proj.getProjObjKey(), fs);
        } catch (ParseException pe) {
            _cat.warn("Something wrong when handling FormSetting", pe);
        } catch (UdaTypeException ue) {
            _cat.warn("Something wrong when handling FormSetting", ue);
        }

        String showArchivedTasks = fs.getValue("is_archived_flag");
        // Any value other than exactly N counts as showing archived tasks.
        cont.put("Show_Archived_Tasks", !showArchivedTasks.equals("N"));

        HashMap parentToTaskMap = new HashMap();
        List<TaskBase> list = new ArrayList<>();
        // A ValidationException from findTasks sends the user to the saved-report edit page with
        // the messages and the populated form; the layout and the report info are not cached on
        // this path.
        try {
            list = _taskReportIF.findTasks(company, user, pp, fs);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "tr", "tr_edit_saved");
            return;
        }

        // Two-tier projects get path names, path keys and a subtask map for the template;
        // extrachPathNames fills the three maps it is given for the flat task list.
        if (proj.getProjBase().isTwoTier()) {
            HashMap<Integer, List<String>> pathNames = new HashMap<>();
            HashMap<Integer, List<Integer>> pathKeys = new HashMap<>();
            Map<Integer , String> subTaskBaseMap = new HashMap<>();

            _taskReportIF.extrachPathNames(udaSet, company, proj, list,
                    pathNames, pathKeys, subTaskBaseMap);
            cont.put("TaskPathMap", pathNames);
            cont.put("TaskPathKeyMap", pathKeys);
            cont.put("subTaskBaseMap", subTaskBaseMap);
        }

        // Each show flag becomes N when the stored value is null, so computeTaskReportLayout never
        // receives null for them.
        String format = report.getFormat();
        String show_task_id = (report.getShowTaskIdFlag() != null) ? report.getShowTaskIdFlag() : "N";
        String show_task_desc = (report.getShowTaskDescFlag() != null) ? report.getShowTaskDescFlag() : "N";
        String show_created_at = (report.getShowCreatedAtFlag() != null) ? report.getShowCreatedAtFlag() : "N";
        String show_created_by = (report.getShowCreatedByFlag() != null) ? report.getShowCreatedByFlag() : "N";
        String show_last_modified_at = (report.getShowLastModifiedAtFlag() != null) ? report.getShowLastModifiedAtFlag() : "N";
        String show_is_archived = (report.getShowIsArchivedFlag() != null) ? report.getShowIsArchivedFlag() : "N";
        String show_task_filter = (report.getShowTaskFilter() != null) ? report.getShowTaskFilter() : "N";
        String show_topic_owner = (report.getShowTopicOwner() != null) ? report.getShowTopicOwner() : "N";
        String show_owner = (report.getShowOwner() != null) ? report.getShowOwner() : "N";
        String show_state = (report.getShowState() != null) ? report.getShowState() : "N";
        String show_path = (report.getShowPath() != null) ? report.getShowPath() : "N";
        String show_wbs_code = (report.getShowWbsCode() != null) ? report.getShowWbsCode() : "N";
        String show_task_status = (report.getShowTaskStatus() != null) ? report.getShowTaskStatus() : "N";
        String grouping_attrs = report.getGroupingAttrs();
        String sorting_attrs = report.getSortingAttrs();

        // Sum and average columns come from the stored rules; the two integer arguments are each 0
        // or 1 and are paired with the receiving variables as sum or average and UDA or SDA
        // columns.
        List<Integer> doSumTaskUDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 0, 0);
        List<Integer> doAvgTaskUDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 1, 0);
        List<Integer> topicUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(report.getTopicAttrs(), null);
        // taskSDA starts empty and is handed to the call that reads the report's task attribute
        // string, then passed on to computeTaskReportLayout with the other column lists.
        List<Integer> taskSDA = new LinkedList<>();
        List<Integer> taskUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(report.getTaskAttrs(), taskSDA);
        List<Integer> doSumTaskSDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 0, 1);
        List<Integer> doAvgTaskSDA = _taskReportIF.computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, 1, 1);

        HashMap<String, Object> reportLayout = _taskReportIF.computeTaskReportLayout(topicUDA, taskUDA, doSumTaskUDA, doAvgTaskUDA, format, show_task_id, show_task_desc, show_created_at, show_created_by, show_last_modified_at, show_is_archived, show_task_filter, show_topic_owner, show_owner, show_state, show_path, show_wbs_code, show_task_status, grouping_attrs, sorting_attrs, doSumTaskSDA, doAvgTaskSDA, taskSDA);
        // The layout is cached right away, so later view, sort, grouping and save requests reuse
        // it without loading the report again.
        cacheTaskReportLayout(cont, proj.getProjObjKey(), reportLayout);

        // The report info keeps the populated form, the report key and name and the owner's user
        // key; save and updateSave later read uda_set from that form, and updateSave needs the key
        // to be non-negative.
        TaskReportInfo info = new TaskReportInfo(fs);
        info.setReportKey(reportKey);
        info.setReportName(report.getReportName());
        info.setList(proj.getProjObjKey(), list, proj.getProjUda(), proj.getTreeRoot());
        info.setParentToTaskMap(parentToTaskMap);
        info.setUserKey(report.getUserKey());
        // The info is cached while it still holds the flat task list; the next line replaces that
        // list with the grouped one on the same TaskReportInfo object.
        cacheTaskReportInfo(cont, proj.getProjObjKey(), info);

        // taskListGrouping splits the tasks by the stored grouping and sorting attributes and the
        // layout's format; info.getList then holds one list per group, the shape that view,
        // prepareSaveAsCsv and computeGroupingTitle iterate.
        info.setList(proj.getProjObjKey(), _taskReportIF.taskListGrouping(list, grouping_attrs, sorting_attrs, proj.getProjUda(), (String) reportLayout.get("format"), proj, company), proj.getProjUda(), proj.getTreeRoot());
        List<UdaDef> taskUdaDefs = proj.getProjUda().getTaskUdaOrder(udaSet);
        List<SdaDef> taskSdaDefs = proj.getProjSda().getSdaOrder(udaSet);
        List applyTaskReportRulesResult = _taskReportIF.applyRuleResult(info, taskUdaDefs, reportLayout, taskSdaDefs);
        List applyTaskReportRulesResultAsOneGroup = null;
        // Only format S1 also gets the rule result computed over all groups together, put under
        // ApplyTaskReportRulesResultAsOneGroup.
        if (format.equals("S1")) {
            applyTaskReportRulesResultAsOneGroup = _taskReportIF.applyRuleResultAsOneGroup(taskUdaDefs, info, reportLayout, taskSdaDefs);
            cont.put("ApplyTaskReportRulesResultAsOneGroup", applyTaskReportRulesResultAsOneGroup);
        }

        cont.put("TaskReportInfo", info);
        cont.put("TaskReportLayout", reportLayout);
        cont.put("ApplyTaskReportRulesResult", applyTaskReportRulesResult);
        cont.put("EmptyList", new ArrayList());
        _taskReportIF.settingShowReportInfo(company, proj, info, reportLayout, cont);
        List showStateDefsList = taskFlowIF.loadStateDefsListByUdaSet(proj, company.getCompanyKey(), udaSet);
        // Grouping titles are built from the grouped list and the stored grouping string, with
        // topics, team, state definitions, the company time zone and the user's resource bundle
        // supplying the labels.
        List groupingTitle = _taskReportIF.computeGroupingTitle(info.getList(), format, grouping_attrs, Topics, proj.getProjUda(), proj.getProjTeam(), showStateDefsList, company.getTimeZone(), user.getResourceBundle(), proj.getProjBase().getTopicLabel(), proj.getProjSda(), report.getUdaSet(), company, proj.getProjBase(), proj.getProjBia());
        cont.put("GroupingTitle", groupingTitle);

        List groupingUdas = _taskReportIF.computeGroupingSetting(grouping_attrs);
        cont.put("GroupingUdas", groupingUdas);

        List sortingUdas = _taskReportIF.computeSortingSetting(sorting_attrs);
        cont.put("SortingUdas", sortingUdas);

        // The display is set before prepareSaveAsCsv, which builds the CSV skeleton from the
        // grouped list and the layout just computed.
        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_view_new");
        prepareSaveAsCsv(cont, company, info, reportLayout, fs);
    }

    @SuppressWarnings("unchecked")
    private void setLayout(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();

        FormSetting fs = new FormSetting<>(cont.getRequest());

        String format = fs.getValue("format");
        String showTaskId = fs.getValue("show_task_id");
        String showTaskDesc = fs.getValue("show_task_desc");
        String showCreatedAt = fs.getValue("show_created_at");
        String showCreatedBy = fs.getValue("show_created_by");
        String showLastModifiedAt = fs.getValue("show_last_modified_at");
        String showIsArchivedFlag = fs.getValue("show_is_archived");
        String showTaskFilter = fs.getValue("show_task_filter");
        String showTopicOwner = fs.getValue("show_topic_owner");
        String showOwner = fs.getValue("show_owner");
        String showState = fs.getValue("show_state");
        String showPath = fs.getValue("show_path");
        String showWbsCode = fs.getValue("show_wbs_code");
        String showTaskStatus = fs.getValue("show_task_status");

        List<Integer> doSumTaskUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(fs.getValue("doSumTaskUDA"), null);
        List<Integer> doAvgTaskUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(fs.getValue("doAvgTaskUDA"), null);
        List<Integer> topicUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(fs.getValue("topicUDA"), null);
        List<Integer> taskUDA = _taskReportIF.computeMultiSelectionOfUdaColumns(fs.getValue("taskUDA"), null);

        List<Integer> doSumTaskSDA = _taskReportIF.computeMultiSelectionOfUdaColumns(fs.getValue("doSumTaskSDA"), null);
        List<Integer> doAvgTaskSDA = _taskReportIF.computeMultiSelectionOfUdaColumns(fs.getValue("doAvgTaskSDA"), null);
        List<Integer> taskSDA = _taskReportIF.computeMultiSelectionOfUdaColumns(fs.getValue("taskSDA"), null);

        // uda_set is required here; a missing value (-1) ends the request before anything is
        // cached.
        int udaSet = fs.getInt("uda_set", -1);
        if (udaSet == -1)
            throw new InvalidParameterServerException(
                    "Unable to obtain uda set number");
        cont.put("SelectedUdaSet", udaSet);

        ProjAttribute projField = pp.getProject().getProjAttribute();
        List<ProjAttributeDef> projHasTask = projField.getAllAttributeOrder(udaSet);
        cont.put("projHasTask", projHasTask);
        cont.put("projField", projField);

        // Without a cached layout, grouping and sorting start as empty strings, which
        // computeTaskReportLayout and taskListGrouping receive as given.
        HashMap<String, Object> oldTaskReportLayout = getCachedTaskReportLayout(cont, pp.getProjObjKey());
        String grouping = "";
        String sorting = "";
        if (oldTaskReportLayout != null) {
            grouping = (String) oldTaskReportLayout.get("grouping");
            sorting = (String) oldTaskReportLayout.get("sorting");
        }

        // The query condition must already be cached by applyNewForm, applyForm, editSaved or
        // applySaved, since its values are read without a null check.
        FormSetting queryConditions = getCachedQueryCondition(cont, proj.getProjObjKey());
        String show_archived_tasks = queryConditions.getValue("is_archived_flag");
        if (show_archived_tasks.equals("N")) {
            cont.put("Show_Archived_Tasks", false);
        } else {
            cont.put("Show_Archived_Tasks", true);
        }

        HashMap<String, Object> reportLayout = _taskReportIF.computeTaskReportLayout(topicUDA, taskUDA, doSumTaskUDA, doAvgTaskUDA, format, showTaskId, showTaskDesc, showCreatedAt, showCreatedBy, showLastModifiedAt, showIsArchivedFlag, showTaskFilter, showTopicOwner, showOwner, showState, showPath, showWbsCode, showTaskStatus, grouping, sorting, doSumTaskSDA, doAvgTaskSDA, taskSDA);
        // The old layout is removed before the new map is stored under the same key, so no choices
        // from the earlier layout carry over except grouping and sorting.
        deleteCachedTaskReportLayout(cont, proj.getProjObjKey());
        cacheTaskReportLayout(cont, proj.getProjObjKey(), reportLayout);

        // report_key and report_userKey fall back to -1 when the cached query lacks them, so an ad
        // hoc query carries -1 into the info and updateSave later refuses it as never saved.
        int reportKey = queryConditions.getInt("report_key", -1);
        int report_userKey = queryConditions.getInt("report_userKey", -1);
        String menuTag = queryConditions.getValue("menu_tag");

        try {
            HashMap parentToTaskMap = new HashMap();
            List<TaskBase> list = _taskReportIF.findTasks(company, user, pp, queryConditions);
            TaskReportInfo info = new TaskReportInfo(queryConditions);
            info.setReportKey(reportKey);
            info.setReportName(queryConditions.getValue("report_name"));
            info.setList(proj.getProjObjKey(), _taskReportIF.taskListGrouping(list, grouping, sorting, proj.getProjUda(), (String) reportLayout.get("format"), proj, company), proj.getProjUda(), proj.getTreeRoot());
            info.setParentToTaskMap(parentToTaskMap);
            info.setUserKey(report_userKey);
            _taskReportIF.settingShowReportInfo(company, proj, info, reportLayout, cont);
            cacheTaskReportInfo(cont, proj.getProjObjKey(), info);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), menuTag);
            return;
        }

        // GoToSetGrouping is a request attribute, not a parameter; within this class only
        // setGrouping sets it, so a plain tr_set_layout request ends in view.
        String GoToSetGrouping = (String) cont.getRequest().getAttribute("GoToSetGrouping");
        if (GoToSetGrouping != null && GoToSetGrouping.equals("Y")) {
            showSetGrouping(cont);
            return;
        } else {
            view(cont);
            return;
        }
    }

    /**
     * Marks the request and then runs setLayout, so the layout chosen in the same form is saved
     * before the grouping page appears.
     */
    private void setGrouping(WebContext cont) throws ServerException {

        cont.getRequest().setAttribute("GoToSetGrouping", "Y");
        setLayout(cont);
    }

    /**
     * Passes the user key, report key and the raw public value to the service; uda_set, 0 when
     * absent, only picks the menu and the target of the continue button.
     */
    private void setAsPublicReport(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int udaSet = fs.getInt("uda_set", 0);
        String isPublic = fs.getValue("public");
        int reportKey = fs.getInt("report_key", -1);
        _taskReportIF.setPublicReport(user.getUserKey(), reportKey, isPublic);
        TMWMUtil.setDoneMessage(cont, "msg.done.task_report_saved");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "tr", "uda_set", "" + udaSet);
        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), null);
    }

    @SuppressWarnings("unchecked")
    private void doSetGrouping(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();

        FormSetting fs = new FormSetting<>(cont.getRequest());

        String grouping = _taskReportIF.computeGroupingSetting(fs);
        String sorting = _taskReportIF.computeSortingSetting(fs);

        HashMap<String, Object> reportLayout = getCachedTaskReportLayout(cont, proj.getProjObjKey());
        reportLayout.put("grouping", grouping);
        reportLayout.put("sorting", sorting);
        // makeUpTaskUdaSelection receives the layout after the new grouping and sorting strings
        // are in it, together with the same two strings.
        _taskReportIF.makeUpTaskUdaSelection(reportLayout, grouping, sorting);
        deleteCachedTaskReportLayout(cont, proj.getProjObjKey());
        cacheTaskReportLayout(cont, proj.getProjObjKey(), reportLayout);

        FormSetting queryConditions = getCachedQueryCondition(cont, proj.getProjObjKey());
        String show_archived_tasks = queryConditions.getValue("is_archived_flag");
        if (show_archived_tasks.equals("N")) {
            cont.put("Show_Archived_Tasks", false);
        } else {
            cont.put("Show_Archived_Tasks", true);
        }

        int reportKey = queryConditions.getInt("report_key", -1);
        int report_userKey = queryConditions.getInt("report_userKey", -1);
        String menuTag = queryConditions.getValue("menu_tag");

        try {
            HashMap parentToTaskMap = new HashMap();
            List<TaskBase> list = _taskReportIF.findTasks(company, user, pp, queryConditions);
            TaskReportInfo info = new TaskReportInfo(queryConditions);

            // The uda set comes from the cached query form and is -1 when that form lacks it; it
            // is passed on to getAllAttributeOrder as is.
            int udaSet = info.getFormSetting().getInt("uda_set", -1);
            ProjAttribute projField = pp.getProject().getProjAttribute();
            List<ProjAttributeDef> projHasTask = projField.getAllAttributeOrder(udaSet);
            cont.put("projHasTask", projHasTask);
            cont.put("projField", projField);

            info.setReportKey(reportKey);
            info.setReportName(queryConditions.getValue("report_name"));

            List<List<TaskBase>> listGr = _taskReportIF.taskListGrouping(list, grouping, sorting, proj.getProjUda(), (String) reportLayout.get("format"), proj, company);
            info.setList(proj.getProjObjKey(), listGr, proj.getProjUda(), proj.getTreeRoot());

            _taskReportIF.settingShowReportInfo(company, proj, info, reportLayout, cont);

            info.setParentToTaskMap(parentToTaskMap);
            info.setUserKey(report_userKey);
            cacheTaskReportInfo(cont, proj.getProjObjKey(), info);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            // On a validation error the cached query's menu_tag serves as both the menu tag and
            // the page shown.
            TMWMUtil.setDisplay(cont, null, menuTag, menuTag);
            return;
        }
        view(cont);
    }

    @SuppressWarnings("unchecked")
    private void showSetGrouping(WebContext cont) throws ServerException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        String format = fs.getValue("format");
        cont.put("Format", format);

        int udaSet = fs.getInt("uda_set", -1);
        if (udaSet == -1)
            throw new InvalidParameterServerException(
                    "Unable to obtain uda set number");

        String isThreeTiers = proj.getProjBase().getIsThreeTierFlag();

        List<UdaDef> topicUdaDefs = proj.getProjUda().getTopicUdaOrder();
        List<UdaDef> taskUdaDefs = proj.getProjUda().getTaskUdaOrder(udaSet);
        List<SdaDef> taskSdaDefs = proj.getProjSda().getSdaOrder(udaSet);

        cont.put("isThreeTiers", isThreeTiers);
        cont.put("topicUdaDefList", topicUdaDefs);
        cont.put("taskUdaDefList", taskUdaDefs);
        cont.put("taskSdaDefList", taskSdaDefs);

        HashMap<String, Object> oldTaskReportLayout = getCachedTaskReportLayout(cont, pp.getProjObjKey());
        if (oldTaskReportLayout != null)
            _taskReportIF.populateFormSetting(proj, oldTaskReportLayout, fs);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_grouping");
    }

    /**
     * Validates the query criteria and, when valid, caches them and shows the layout page
     * tr_set_layout. Reached from editSavedLayout, the request attributes EditLayout = Y and
     * Report carry the saved report so its layout fills the form.
     */
    private void applyForm(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        String EditLayout = (String) cont.getRequest().getAttribute("EditLayout");
        TaskReport report = (TaskReport) cont.getRequest().getAttribute("Report");

        // uda_set from the form wins; only when it is missing does the saved report's set apply,
        // so a form without uda_set and a report with set 2 give 2. With neither, the request
        // fails.
        int udaSet = fs.getInt("uda_set", -1);
        if ((udaSet == -1) && (report != null))
            udaSet = report.getUdaSet();
        if (udaSet == -1)
            throw new InvalidParameterServerException(
                    "Unable to obtain uda set number");

        String subPage = "tr_new";
        ValidationException ve = new ValidationException();

        List<UdaDef> udaOrder = pp.getProject().getProjUda().getTaskListUdaOrder(udaSet);
        List<SdaDef> sdaOrder = pp.getProject().getProjSda().getListSdaOrder(udaSet);
        // validateTaskReportCriteria is given an empty ValidationException to collect into and
        // signals failure by throwing; the query page then shows again, tr_new for a new query or
        // tr_edit_saved during a layout edit.
        try {
            _taskReportIF.validateTaskReportCriteria(pp, fs, udaOrder, ve, sdaOrder);
        } catch (ValidationException vee) {
            if ((EditLayout != null) && (EditLayout.equals("Y")))
                subPage = "tr_edit_saved";
            List allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage());
            cont.put("topics", allTopics);
            cont.put("ReportName", fs.getValue("report_name"));
            cont.put("SelectedUdaSet", udaSet);
            TMWMUtil.setValidationMessages(cont, vee.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "tr", subPage);
            return;
        }

        cacheTaskReportLayoutSetting(cont, pp.getProjObjKey(), fs);

        try {
            // During a layout edit the saved report fills in the form; otherwise
            // populateFormSetting works on the form alone. Parse and type errors are only logged
            // and the page still renders.
            if ((EditLayout != null) && (EditLayout.equals("Y"))) {
                _taskReportIF.populateFormSetting(report, fs, proj);
            } else {
                _taskReportIF.populateFormSetting(fs);
            }
        } catch (ParseException pe) {
            _cat.warn("Something wrong when handling FormSetting", pe);
        } catch (UdaTypeException ue) {
            _cat.warn("Something wrong when handling FormSetting", ue);
        }

        // The query condition is cached when none is cached yet, when EditLayout is absent, or
        // when EditLayout is Y; it is kept only when one exists and EditLayout holds another
        // value.
        FormSetting oldQueryCondition = getCachedQueryCondition(cont, proj.getProjObjKey());
        if ((oldQueryCondition == null) || (EditLayout == null)
                || (((EditLayout != null) && (EditLayout.equals("Y")))))
            cacheQueryCondition(cont, proj.getProjObjKey(), fs);

        // The topic list is filtered by filterNotInAccessTopic with the user and the manage
        // permission of the cached ProjectPath.
        List<TreeNode<WorkPackage>> allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage());
        String isThreeTiers = proj.getProjBase().getIsThreeTierFlag();

        List<UdaDef> topicUdaDefs = proj.getProjUda().getTopicUdaOrder();
        List<UdaDef> taskUdaDefs = proj.getProjUda().getTaskUdaOrder(udaSet);
        List<SdaDef> taskSdaDefs = proj.getProjSda().getSdaOrder(udaSet);

        cont.put("topics", allTopics);
        cont.put("SelectedUdaSet", udaSet);
        cont.put("isThreeTiers", isThreeTiers);
        cont.put("topicUdaDefList", topicUdaDefs);
        cont.put("taskUdaDefList", taskUdaDefs);
        cont.put("taskSdaDefList", taskSdaDefs);

        // A layout form stored by backtoQuerySetting replaces the form shown and is deleted at
        // once, so the restored choices appear this one time.
        FormSetting oldFSCreatedAtPrevLayoutSetting = getCachedTaskReportLayoutFS(cont, pp.getProjObjKey());
        if (oldFSCreatedAtPrevLayoutSetting != null) {
            deleteCacheTaskReportLayoutFS(cont, pp.getProjObjKey());
            fs = oldFSCreatedAtPrevLayoutSetting;
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_set_layout");
    }

    /**
     * Validates a new query; invalid input returns to tr_edit_saved with the report name and topic
     * list, valid input is cached as the query condition and setLayout then reads the layout
     * fields from this same request.
     */
    private void applyNewForm(WebContext cont) throws ServerException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int udaSet = fs.getInt("uda_set", -1);

        if (udaSet == -1)
            throw new InvalidParameterServerException("the condition of udaSet == -1 happen !");

        ValidationException ve = new ValidationException();
        List udaOrder = pp.getProject().getProjUda().getTaskListUdaOrder(udaSet);
        List sdaOrder = pp.getProject().getProjSda().getListSdaOrder(udaSet);
        try {
            _taskReportIF.validateTaskReportCriteria(pp, fs, udaOrder, ve, sdaOrder);
        } catch (ValidationException vee) {
            cont.put("ReportName", fs.getValue("report_name"));
            cont.put("SelectedUdaSet", udaSet);
            List allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage());
            cont.put("topics", allTopics);
            TMWMUtil.setValidationMessages(cont, vee.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "tr", "tr_edit_saved");
            return;
        }

        cacheQueryCondition(cont, proj.getProjObjKey(), fs);
        setLayout(cont);
    }

    /**
     * Goes back from the layout page to the query page: stores the layout form being left so
     * applyForm can restore it, shows the cached query condition again, and reloads members, state
     * definitions and topics.
     */
    private void backtoQuerySetting(WebContext cont) throws ServerException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        cacheTaskReportLayoutFS(cont, pp.getProjObjKey(), fs);

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectBase projectBase = pp.getProject().getProjBase();
        // uda_set comes from the layout form and is -1 when missing; the menu tag for -1 is tr.
        int udaSet = fs.getInt("uda_set", -1);
        int companyKey = company.getCompanyKey();

        cont.put("SelectedUdaSet", udaSet);
        // fs now refers to the cached query condition, which is what the query page displays, not
        // the layout form stored above.
        fs = getCachedQueryCondition(cont, pp.getProjObjKey());

        cont.put("usersInProj", pp.getProject().getProjTeam().getAllUserFromProjectMembers());

        List showStateDefs = new LinkedList();
        // State definitions are collected only when task flow is enabled for the uda set, from
        // each of the project's processes for that set whose key is not -999, appended in process
        // order.
        if (projectBase.isTaskFlowEnabled(udaSet)) {
            List<ProjProcess> projProcessList = pp.getProject().getProjProcesses(udaSet);
            if (projProcessList != null) {
                for (ProjProcess pps : projProcessList) {
                    int processKey = pps.getProcessKey();
                    if (processKey != -999) {
                        List stateDefs = taskFlowIF.loadStateDefs(companyKey, processKey);
                        showStateDefs.addAll(stateDefs);
                    }
                }
            }
        }
        cont.put("showStateDefs", showStateDefs);

        List allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage());
        cont.put("topics", allTopics);

        TMWMUtil.setFormSetting(cont, fs);

        // Temporary report info exists when the query came from a saved report through editSaved
        // or from reEditQuery; the saved-report edit page with its name is shown then, the
        // new-query page otherwise.
        TaskReportInfo info = getCachedTaskReportInfoTemporarily(cont, pp.getProjObjKey());

        if (info != null) {
            cont.put("ReportName", info.getReportName());
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_edit_saved");
        } else
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_new");
    }

    @SuppressWarnings("unchecked")
    private void editSaved(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int reportKey = fs.getInt("report_key", -1);
        String EditLayout = (String) cont.getRequest().getAttribute("EditLayout");

        TaskReport report = _taskReportIF.getTaskReport(user, proj, reportKey);
        List<TaskReportRule> taskReportRules = null;
        if(report != null){
            taskReportRules = _taskReportIF.loadReportRules(report.getReportKey());
        }
        if (report == null)
            throw new InvalidParameterServerException("invalid task report key "+ reportKey);

        int udaSet = (report.getUdaSet() >= 0) ? report.getUdaSet() : 0;
        cont.put("SelectedUdaSet", udaSet);
        // The seeded layout holds only grouping and sorting; setLayout keeps exactly these two
        // when it later computes format and columns.
        HashMap<String, Object> reportLayout = new HashMap<>();
        reportLayout.put("grouping", report.getGroupingAttrs());
        reportLayout.put("sorting", report.getSortingAttrs());
        cacheTaskReportLayout(cont, proj.getProjObjKey(), reportLayout);
        cont.put("ReportName", report.getReportName());

        TaskReportInfo info = new TaskReportInfo(fs);
        info.setReportKey(reportKey);
        info.setReportName(report.getReportName());
        info.setUserKey(report.getUserKey());
        // Stored in the temporary slot, so the report info cached under task_report_info_ from an
        // earlier run is left as it is while this report is edited.
        cacheTaskReportInfoTemporarily(cont, pp.getProjObjKey(), info);

        try {
            taskReportRules = _taskReportIF.loadReportRules(report.getReportKey());
            _taskReportIF.populateFormSetting(proj, report, taskReportRules, fs);
        } catch (ParseException | UdaTypeException pe) {
            _cat.warn("Something wrong when handling FormSetting", pe);
        }

        List allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage());
        cont.put("topics", allTopics);
        cont.put("usersInProj", pp.getProject().getProjTeam().getAllUserFromProjectMembers());

        List showStateDefsList = taskFlowIF.loadStateDefsListByUdaSet(proj, company.getCompanyKey(), udaSet);
        cont.put("showStateDefs", showStateDefsList);

        cacheQueryCondition(cont, proj.getProjObjKey(), fs);

        TMWMUtil.setFormSetting(cont, fs);

        // With EditLayout = Y the report goes along as a request attribute, which applyForm uses
        // for the uda set fallback and to fill the layout fields.
        if ((EditLayout != null) && (EditLayout.equals("Y"))) {
            cont.getRequest().setAttribute("Report", report);
            applyForm(cont);
        } else {
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_edit_saved");
        }
    }

    /**
     * Sets EditLayout to Y so that editSaved continues into applyForm with the saved report.
     */
    private void editSavedLayout(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        cont.getRequest().setAttribute("EditLayout", "Y");
        editSaved(cont);
    }

    /**
     * Starts a blank query: drops the cached report info, layout, query condition and both stored
     * layout and grouping forms for the project, then loads members, state definitions and
     * accessible topics for tr_new.
     */
    private void newQuery(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int udaSet = fs.getInt("uda_set", 0);
        Project project = pp.getProject();
        ProjectBase projectBase = project.getProjBase();

        deleteCachedTaskReportInfo(cont, pp.getProjObjKey());
        deleteCachedTaskReportLayout(cont, pp.getProjObjKey());
        deleteCachedQueryCondition(cont, pp.getProjObjKey());
        deleteCacheTaskReportGroupingFS(cont, pp.getProjObjKey());
        deleteCacheTaskReportLayoutFS(cont, pp.getProjObjKey());

        cont.put("SelectedUdaSet", udaSet);
        cont.put("usersInProj", pp.getProject().getProjTeam().getAllUserFromProjectMembers());

        List showStateDefs = new LinkedList();
        if (projectBase.isTaskFlowEnabled(udaSet)){
            List<ProjProcess> projProcessList = pp.getProject().getProjProcesses(udaSet);
            if(projProcessList != null){
                for(ProjProcess pps : projProcessList){
                    int processKey = pps.getProcessKey();
                    if (processKey != -999) {
                        List stateDefs = taskFlowIF.loadStateDefs(companyKey, processKey);
                        showStateDefs.addAll(stateDefs);
                    }
                }
            }
        }

        List<TreeNode<WorkPackage>> allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage());
        cont.put("topics", allTopics);
        cont.put("showStateDefs", showStateDefs);
        // A fixed starting value for the task type filter of the new-query page, put on the
        // context as it stands.
        cont.put("InitTaskReportTypeFilter","-1,P,L,D,C,F");

        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_new");
    }

    @SuppressWarnings("unchecked")
    private void reEditQuery(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        String ReEditLayout = (String) cont.getRequest().getAttribute("ReEditLayout");

        Project proj = pp.getProject();
        TaskReportInfo info = getCachedTaskReportInfo(cont, pp.getProjObjKey());

        if (info == null)
            throw new InvalidParameterServerException(
                    "no cached task report");

        HashMap<String, Object> taskReportLayout = getCachedTaskReportLayout(cont, pp.getProjObjKey());

        if (taskReportLayout == null)
            throw new InvalidParameterServerException("no cached task report layout");

        cacheTaskReportInfoTemporarily(cont, pp.getProjObjKey(), info);

        List<TreeNode<WorkPackage>> allTopics = _taskReportIF.filterNotInAccessTopic(pp.getProject(), user, company, pp.canManage());
        cont.put("topics", allTopics);

        // The trimmed name is set on the cached info object and on the context before the uda set
        // check runs.
        String reportName = fs.getValue("report_name").trim();
        info.setReportName(reportName);
        cont.put("ReportName", reportName);

        int udaSet = info.getFormSetting().getInt("uda_set", -1);
        if (udaSet == -1)
            throw new InvalidParameterServerException("the condition of udaSet == -1 happen !");
        cont.put("SelectedUdaSet", udaSet);
        cont.put("usersInProj", pp.getProject().getProjTeam().getAllUserFromProjectMembers());
        List showStateDefsList = taskFlowIF.loadStateDefsListByUdaSet(proj, company.getCompanyKey(), udaSet);
        cont.put("showStateDefs", showStateDefsList);

        // fs now refers to the info's FormSetting, so populateFormSetting and the report_name put
        // change the form the cached info holds.
        fs = info.getFormSetting();
        _taskReportIF.populateFormSetting(proj, taskReportLayout, fs);
        fs.put("report_name", reportName);

        TMWMUtil.setFormSetting(cont, fs);

        // A layout re-edit also needs the topic, task UDA and task SDA definitions that the layout
        // page lists.
        if ((ReEditLayout != null) && (ReEditLayout.equals("Y"))) {
            String isThreeTiers = proj.getProjBase().getIsThreeTierFlag();
            List<UdaDef> _topicUdaDefList = proj.getProjUda().getTopicUdaOrder();
            List<UdaDef> _taskUdaDefList = proj.getProjUda().getTaskUdaOrder(udaSet);
            List<SdaDef> _taskSdaDefList = proj.getProjSda().getSdaOrder(udaSet);

            cont.put("isThreeTiers", isThreeTiers);
            cont.put("topicUdaDefList", _topicUdaDefList);
            cont.put("taskUdaDefList", _taskUdaDefList);
            cont.put("taskSdaDefList", _taskSdaDefList);
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_set_layout");
        } else {
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_re_edit");
        }
    }

    @SuppressWarnings("unchecked")
    private void reEditLayout(WebContext cont) throws ServerException {
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        // A request without grouping1_UdaRefNo falls back to the grouping form cached earlier;
        // with none cached, the layout is left as it is.
        if ((fs == null) || (!fs.containsKey("grouping1_UdaRefNo")))
            fs = getCachedTaskReportGroupingFS(cont, pp.getProjObjKey());
        if (fs != null) {
            cacheTaskReportGroupingFS(cont, pp.getProjObjKey(), fs);
            HashMap<String, Object> oldTaskReportLayout = getCachedTaskReportLayout(cont, pp.getProjObjKey());
            // Once a grouping form is at hand the cached layout must exist, or the request fails
            // here.
            if (oldTaskReportLayout == null)
                throw new InvalidParameterServerException("no cached task report layout");
            String grouping = _taskReportIF.computeGroupingSetting(fs);
            String sorting = _taskReportIF.computeSortingSetting(fs);
            // Grouping and sorting are written into the layout map obtained from the session,
            // without a new store.
            oldTaskReportLayout.put("grouping", grouping);
            oldTaskReportLayout.put("sorting", sorting);
        }
        cont.getRequest().setAttribute("ReEditLayout", "Y");
        reEditQuery(cont);
    }

    @SuppressWarnings("unchecked")
    private void deleteTaskReport(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        FormSetting fs = new FormSetting<>(cont.getRequest());

        int reportKey = fs.getInt("report_key", -1);

        _taskReportIF.deleteTaskReport(user.getUserKey(), pp.getProjObjKey(), reportKey);

        TaskReportInfo cachedReport = getCachedTaskReportInfo(cont, pp.getProjObjKey());
        // Draft caches are cleared only when the cached info belongs to the deleted report: with
        // cached key 7, deleting 7 clears them and deleting 8 keeps them.
        if ((cachedReport != null) && (cachedReport.getReportKey() == reportKey)) {
            deleteCachedTaskReportInfo(cont, pp.getProjObjKey());
            deleteCachedTaskReportLayout(cont, pp.getProjObjKey());
            deleteCachedQueryCondition(cont, pp.getProjObjKey());
        }

        displayTaskReport(cont, fs);
    }

    @SuppressWarnings("unchecked")
    private void save(WebContext cont) throws ServerException,  SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        
        if (fs.containsKey("update")) {
            updateSave(cont);
            return;
        }
        
        if (fs.containsKey("reedit")) {
            reEditQuery(cont);
            return;
        } else if (fs.containsKey("reeditlayout")) {
            reEditLayout(cont);
            return;
        }
        
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        TaskReportInfo info = getCachedTaskReportInfo(cont, pp.getProjObjKey());
        if (info == null)
            throw new InvalidParameterServerException(
                    "no cached task report");
       
        cont.put("TaskReportInfo", info);
        ValidationException ve = new ValidationException();
        
        String reportName = fs.getValue("report_name").trim();
        // The uda set stored with the new report is taken from the cached query form, not from
        // this request.
        int udaSet = info.getFormSetting().getInt("uda_set", -1);
        if (udaSet == -1)
            throw new InvalidParameterServerException("the condition of udaSet == -1 happen !");
        HashMap<String, Object> TaskReportLayout = getCachedTaskReportLayout(cont, pp.getProjObjKey());
        if (TaskReportLayout == null)
            throw new InvalidParameterServerException("no cached task report layout");
        cont.put("usersInProj", pp.getProject().getProjTeam().getAllUserFromProjectMembers());
        List showStateDefsList = taskFlowIF.loadStateDefsListByUdaSet(proj, company.getCompanyKey(), udaSet);
        cont.put("showStateDefs", showStateDefsList);
       
        _cat.info("task report layout: {}", TaskReportLayout);
       
        if (reportName.length() > 0) {
            int reportKey = 0;
            // createTaskReport runs while holding the lock on this controller instance, so
            // concurrent saves that go through it create reports one at a time.
            synchronized (this) {
                reportKey = _taskReportIF.createTaskReport(
                        company.getCompanyKey(), user.getUserKey(), proj,
                        reportName, udaSet, info.getFormSetting(),
                        TaskReportLayout);
            }
            // The cached info takes the new key and name, so a following update through updateSave
            // targets this report.
            info.setReportKey(reportKey);
            info.setReportName(reportName);
            TMWMUtil.setDoneMessage(cont, "msg.done.task_report_saved");
            TMWMUtil.setDoneButton(
                    cont,
                    1,
                    "button.continue",
                    "tr", "uda_set", "" + udaSet);
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), null);
        } else {
            view(cont);
            ve.addMessage("report_name", "msg.validation.value_required");
            fs.markLabel("report_name");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_view_new");
            return;
        }
    }

    /**
     * Overwrites an existing saved report with the cached query, the cached layout and the
     * submitted name; with an empty name it shows tr_view with a message resolved through the
     * company's language bundle.
     */
    private void updateSave(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        TaskReportInfo info = getCachedTaskReportInfo(cont, pp.getProjObjKey());
        if (info == null)
            throw new InvalidParameterServerException("no cached task report");
        int udaSet = info.getFormSetting().getInt("uda_set", -1);
        if (udaSet == -1)
            throw new InvalidParameterServerException("the condition of udaSet == -1 happen !");
        cont.put("SelectedUdaSet", udaSet);

        HashMap<String, Object> TaskReportLayout = getCachedTaskReportLayout(cont, pp.getProjObjKey());
        if (TaskReportLayout == null)
            throw new InvalidParameterServerException("no cached task report layout");
        
        // A negative key marks a draft that was never saved or loaded, such as an ad hoc query
        // that setLayout cached with report key -1.
        int reportKey = info.getReportKey();
        if (reportKey < 0)
            throw new InvalidParameterServerException("query was not saved before");
        
        cont.put("TaskReportInfo", info);
        ValidationException ve = new ValidationException();
        
        String reportName = fs.getValue("report_name").trim();
        
        if (reportName.length() > 0) {
            _taskReportIF.updateTaskReport(company, user, proj, reportKey, reportName, 
                    info.getFormSetting(), TaskReportLayout);
            info.setReportName(reportName);
            TMWMUtil.setDoneMessage(cont, "msg.done.task_report_saved");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "tr", "uda_set", "" + udaSet);
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), null);
        } else {
            HttpLanguage language = company.getHttpLanguage();
            CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message", language.getLocale(), company.getCompanyKey());
            ve.addMessage("report_name", rb.getString("msg.validation.value_required"));
            fs.markLabel("report_name");
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_view");
        }
    }

    /**
     * Exports the displayed report as a spreadsheet built from the CSV skeleton that
     * prepareSaveAsCsv left in the session; cached report info is required for the file name.
     */
    @SuppressWarnings("unchecked")
    private void saveCsv(WebContext cont)  throws ServerException, SkipTemplateException{
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        TaskReportInfo info = getCachedTaskReportInfo(cont, pp.getProjObjKey());
        if (info == null)
            throw new InvalidParameterServerException(
                    "no cached task report");
        cont.put("TaskReportInfo", info);

        List reportCsvList = (List) session.getAttribute(cont, TMWMUtil.getDomain(cont).getDomainID(), "report_csv");

        boolean isCsv = false;
        List csvList = _taskReportIF.taskReportSaveAsCsv(reportCsvList, fs, isCsv);
        if (isCsv) {
            cont.put("csvList", csvList);
            TMWMUtil.setFormSetting(cont, fs);
            if ((info.getReportName() != null) && (info.getReportName().length() > 0)) {
                cont.put("CSV_FILE_NAME", info.getReportName());
            } else {
                cont.put("CSV_FILE_NAME", "taskReportCsv");
            }
            TMWMUtil.setContentType(cont, "text/csv");
            TMWMUtil.setDisplay(cont, "tr_save_csv", null, null);
        } else {
            String filePath = null;
            // transferCsvToXlsBytes writes a workbook and returns its path; the file is sent under
            // the report name, or taskReportCsv when the name is empty, plus .xls, and deleted in
            // the finally block.
            try {
                filePath = _taskReportIF.transferCsvToXlsBytes(
                        company,
                        user,
                        fs,
                        pp,
                        TMWMUtil.getResourceBundle(cont),
                        info,
                        TMWMUtil.getLanguage(cont),
                        csvList);
                String fileName = "";
                if ((info.getReportName() != null)
                        && (info.getReportName().length() > 0)) {
                    fileName = info.getReportName();
                } else {
                    fileName = "taskReportCsv";
                }

                File file = null;
                try {
                    file = new File(filePath);
                    SimpleFiles.sendFile(cont, file, fileName + ".xls", "application/octet-stream");
                } catch (SkipTemplateException e) {
                    throw e;
                } finally {
                    file.delete();
                }
                throw new InvalidParameterServerException("cannot download file");
            } catch (IllegalArgumentException e) {
                String menuTag = null;
                String GoToSetGrouping = (String) cont.getRequest().getAttribute("GoToSetGrouping");

                if ((GoToSetGrouping != null) && (GoToSetGrouping.equals("Y"))) {
                    showSetGrouping(cont);
                    menuTag = "tr_grouping";
                } else {
                    view(cont);
                    menuTag = "tr_view_new";
                }

                ValidationException ve = new ValidationException("msg.validation.project_report_memo_over_max_limit");
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);
                TMWMUtil.setDisplay(cont, null, "tr", menuTag);

            }
        }
    }

    @SuppressWarnings("unchecked")
    private void view(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        int projObjKey = pp.getProjObjKey();
        Project proj = pp.getProject();

        Map Topics = null;
        if (proj.getProjBase().isThreeTier()) {
            Topics = _taskReportIF.getTopics(projObjKey);
            List _topicUdaDefList = proj.getProjUda().getTopicUdaOrder();
            cont.put("topicUdaDefList", _topicUdaDefList);
            cont.put("Topics", Topics);
        } else {
            cont.put("Topics", null);
        }

        TaskReportInfo info = getCachedTaskReportInfo(cont, pp.getProjObjKey());
        if (info == null)
            throw new InvalidParameterServerException("no cached task report");

        HashMap<String, Object> TaskReportLayout = getCachedTaskReportLayout(cont, pp.getProjObjKey());
        if (TaskReportLayout == null)
            throw new InvalidParameterServerException("no cached task report layout");

        String show_archived_tasks = info.getFormSetting().getValue("is_archived_flag");
        if (show_archived_tasks.equals("N")) {
            cont.put("Show_Archived_Tasks", false);
        } else {
            cont.put("Show_Archived_Tasks", true);
        }

        // The uda set is taken from the cached query form and must be present.
        int udaSet = info.getFormSetting().getInt("uda_set", -1);
        if (udaSet == -1)
            throw new InvalidParameterServerException("the condition of udaSet == -1 happen !");

        ProjAttribute projField = pp.getProject().getProjAttribute();
        List<ProjAttributeDef> projHasTask = projField.getAllAttributeOrder(udaSet);
        cont.put("projHasTask", projHasTask);
        cont.put("projField", projField);

        cont.put("SelectedUdaSet", udaSet);
        cont.put("TaskReportInfo", info);
        cont.put("TaskReportLayout", TaskReportLayout);

        if (proj.getProjBase().isTwoTier()) {
            List<List<TaskBase>> listList = info.getList();
            HashMap<Integer, List<String>> allPathNames = new HashMap<>();
            HashMap<Integer, List<Integer>> allPathKeys = new HashMap<>();
            Map<Integer, String> subTaskBaseMap = new HashMap<>();

            // The cached list is grouped, so path maps are computed per group and merged; a task
            // key found in a later group overwrites the earlier entry, and subTaskBaseMap is
            // shared across all the calls.
            for (List<TaskBase> list : listList) {
                HashMap<Integer, List<String>> pathNames = new HashMap<>();
                HashMap<Integer, List<Integer>> pathKeys = new HashMap<>();
                _taskReportIF.extrachPathNames(udaSet, company, proj, list, pathNames, pathKeys, subTaskBaseMap);
                allPathNames.putAll(pathNames);
                allPathKeys.putAll(pathKeys);
            }
            cont.put("TaskPathMap", allPathNames);
            cont.put("TaskPathKeyMap", allPathKeys);
            cont.put("subTaskBaseMap", subTaskBaseMap);
        }

        List<UdaDef> taskUdaDefs = proj.getProjUda().getTaskUdaOrder(udaSet);
        List<SdaDef> taskSdaDefs = proj.getProjSda().getSdaOrder(udaSet);
        List applyTaskReportRulesResult = _taskReportIF.applyRuleResult(info, taskUdaDefs, TaskReportLayout, taskSdaDefs);

        List applyTaskReportRulesResultAsOneGroup = null;
        // The cached layout must hold a format here, since equals is called on it directly.
        if (TaskReportLayout.get("format").equals("S1")) {
            applyTaskReportRulesResultAsOneGroup = _taskReportIF.applyRuleResultAsOneGroup(taskUdaDefs, info, TaskReportLayout, taskSdaDefs);
            cont.put("ApplyTaskReportRulesResultAsOneGroup", applyTaskReportRulesResultAsOneGroup);
        }

        cont.put("isThreeTier", proj.getProjBase().isThreeTier());
        cont.put("EmptyList", new ArrayList());
        cont.put("ApplyTaskReportRulesResult", applyTaskReportRulesResult);
        List stateDefs = taskFlowIF.loadStateDefsListByUdaSet(proj, company.getCompanyKey(), udaSet);

        List groupingTitle = _taskReportIF.computeGroupingTitle(info.getList(), (String) TaskReportLayout.get("format"), (String) TaskReportLayout.get("grouping"), Topics, proj.getProjUda(), proj.getProjTeam(), stateDefs, company.getTimeZone(), user.getResourceBundle(), proj.getProjBase().getTopicLabel(), proj.getProjSda(), udaSet, company, proj.getProjBase(), proj.getProjBia());
        cont.put("GroupingTitle", groupingTitle);

        _taskReportIF.settingShowReportInfo(company, proj, info, TaskReportLayout, cont);

        List groupingUdas = _taskReportIF.computeGroupingSetting((String) TaskReportLayout.get("grouping"));
        List sortingUdas = _taskReportIF.computeSortingSetting((String) TaskReportLayout.get("sorting"));
        cont.put("GroupingUdas", groupingUdas);
        cont.put("SortingUdas", sortingUdas);

        // Only the presence of prt counts, whatever its value, for the printable rendering.
        if (fs.containsKey("prt")) {
            cont.put("Printable", true);
        } else {
            cont.put("Printable", false);
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(udaSet), "tr_view_new");

        // The CSV skeleton is rebuilt on every view, so saveCsv always exports the shape of the
        // report last shown.
        prepareSaveAsCsv(cont, company, info, TaskReportLayout, fs);
    }

    @SuppressWarnings("unchecked")
    private void sort(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        int projObjKey = pp.getProjObjKey();

        List Topics = null;
        if (proj.getProjBase().isThreeTier()) {
            Topics = _topicIF.getTopics(projObjKey);
            cont.put("Topics", Topics);
        } else
            cont.put("Topics", null);

        int taskAttrIndex = fs.getInt("sort_task", -1);

        TaskReportInfo info = getCachedTaskReportInfo(cont, projObjKey);
        if (info == null)
            throw new InvalidParameterServerException("no cached task report");

        HashMap<String, Object> TaskReportLayout = getCachedTaskReportLayout(cont, pp.getProjObjKey());
        if (TaskReportLayout == null)
            throw new InvalidParameterServerException("no cached task report layout");

        cont.put("TaskReportInfo", info);
        cont.put("TaskReportLayout", TaskReportLayout);

        boolean reverse = false;
        // A value of dn in any letter case gives is_sorted_up false; any other value gives true.
        if (fs.getValue("up").equalsIgnoreCase("dn")) {
            reverse = true;
        }
        cont.put("is_sorted_up", !reverse);
        cont.put("AttrIndex", taskAttrIndex);

        TMWMUtil.setDisplay(cont, null, "tr", "tr_view_new");
    }

    @SuppressWarnings("unchecked")
    private void autoEmailNew(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int reportKey = fs.getInt("report_key", -1);

        if (!pp.canBrowse()) {
            throw new AccessViolationServerException("user "+ user.getUserKey() + " cannot setup task report auto email "+ pp.getProjObjKey());
        }

        TaskReport report = _taskReportIF.getTaskReport(user, proj, reportKey);
        if (report == null)
            throw new InvalidParameterServerException("invalid report " + reportKey);

        TMWMUtil.setFormSetting(cont, fs);
        report.setDefaultAutoEmailInfoToFormSetting(fs);
        cont.put("TaskReport", report);
        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(report.getUdaSet()), "trae_new");
    }

    @SuppressWarnings("unchecked")
    private void autoEmailDoNew(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int reportKey = fs.getInt("report_key", -1);
        int udaSet = fs.getInt("uda_set", 0);

        if (!pp.canBrowse()) {
            throw new AccessViolationServerException("user "+ user.getUserKey()+ " cannot setup task report auto email " + pp.getProjObjKey());
        }

        TaskReport report = _taskReportIF.getTaskReport(user, proj, reportKey);
        if (report == null)
            throw new InvalidParameterServerException("invalid report "+ reportKey);

        try {
            _taskReportIF.setupAutoEmail(company, user, proj, report, fs);
            TMWMUtil.setDoneMessage(cont, "msg.done.task_report_auto_email_created");
            TMWMUtil.setDoneButton(cont, 1, "button.continue",  "tr", "uda_set", "" + report.getUdaSet());
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(report.getUdaSet()), null);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            // On failure the extra addresses are appended to email_list with a comma only when
            // email_list is not blank, so A and B give A,B and an empty list with B gives B; the
            // redisplayed form keeps both in one field.
            String newEmailList = fs.getValue("email_list");
            newEmailList += ((newEmailList.trim().length() > 0) ? "," : "")+ fs.getValue("extra_email_list");
            fs.putString("email_list", newEmailList);
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("TaskReport", report);
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(report.getUdaSet()), "trae_new");
        }
    }

    @SuppressWarnings("unchecked")
    private void autoEmailView(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int reportKey = fs.getInt("report_key", -1);

        if (!pp.canBrowse()) {
            throw new AccessViolationServerException("user "+ user.getUserKey()+ " cannot do task report auto email "+ pp.getProjObjKey() );
        }
        TaskReport report = _taskReportIF.getTaskReport(user, proj, reportKey);
        if (report == null)
            throw new InvalidParameterServerException("invalid report "+ reportKey);

        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(report.getUdaSet()), "trae_view");
    }

    @SuppressWarnings("unchecked")
    private void autoEmailUpdate(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int reportKey = fs.getInt("report_key", -1);

        if (!pp.canBrowse()) {
            throw new AccessViolationServerException("user "+ user.getUserKey()+ " cannot do task report auto email "+ pp.getProjObjKey() );
        }
        TaskReport report = _taskReportIF.getTaskReport(user, proj, reportKey);
        if (report == null)
            throw new InvalidParameterServerException("invalid report "+ reportKey);

        TMWMUtil.setFormSetting(cont, fs);
        report.autoEmailInfoToFormSetting(fs);
        StringBuilder hidden_extra_email_list = new StringBuilder();
        String email_list = notifierIF.processSaveMail(report.getEmailList(),hidden_extra_email_list);
        fs.put("extra_email_list", email_list);
        fs.put("hidden_extra_email_list", hidden_extra_email_list.toString());
        cont.put("TaskReport", report);
        TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(report.getUdaSet()), "trae_upd");
    }

    @SuppressWarnings("unchecked")
    private void autoEmailDoUpdate(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int reportKey = fs.getInt("report_key", -1);

        if (!pp.canBrowse()) {
            throw new AccessViolationServerException("user "+ user.getUserKey()+ " cannot do task report auto email "+ pp.getProjObjKey() );
        }
        TaskReport report = _taskReportIF.getTaskReport(user, proj, reportKey);
        if (report == null)
            throw new InvalidParameterServerException("invalid report "+ reportKey);
        try {
            _taskReportIF.setupAutoEmail(company, user, proj, report, fs);
            TMWMUtil.setDoneMessage(cont, "msg.done.task_report_auto_email_updated");
            TMWMUtil.setDoneButton(cont, 1, "button.continue",  "tr", "uda_set", "" + report.getUdaSet());
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(report.getUdaSet()), null);	
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            String newEmailList = fs.getValue("email_list");
            newEmailList += ((newEmailList.trim().length() > 0) ? "," : "")+ fs.getValue("extra_email_list");
            fs.putString("email_list", newEmailList);
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("TaskReport", report);
            TMWMUtil.setDisplay(cont, null, getTaskReportMenuTag(report.getUdaSet()), "trae_upd");

        }
    }

    @SuppressWarnings("unchecked")
    private void autoEmailRemove(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        int reportKey = fs.getInt("report_key", -1);

        if (!pp.canBrowse()) {
            throw new AccessViolationServerException("user "+ user.getUserKey()+ " cannot do task report auto email "+ pp.getProjObjKey() );
        }
        _taskReportIF.removeAutoEmail(user.getUserKey(), proj.getProjObjKey(), reportKey);
        displayTaskReport(cont, fs);
    }


    /**
     * Shows the admin page with the customized report upload form.
     */
    private void deployCustomerReport(WebContext webContext)
            throws ServerException {
        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        FormSetting fs = new FormSetting<>(webContext.getRequest());

        int reportKey = fs.getInt("report_key", -1);
        TMWMUtil.setDisplay(webContext, null, "admin", "deploy_customer_report");
    }


    /**
     * Deploys an uploaded customized report: takes a new key, stores the upload as that key plus
     * .zip, checks the name, deploys the file, scans the plugin, adds menu items, registers its
     * dispatchers and finally records the report; success shows the admin done page.
     */
    private void doDeployCustomerReport(WebContext webContext)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        FormSetting fs = new FormSetting<>(webContext.getRequest());
        // The key is taken before the upload is read, so even a rejected upload uses one up.
        int taskReportKey = genKey.genKey("task_report_key");
        String targetDir = _taskReportIF.getCustomizedReportPath(company);

        try {
            /** Customer report deployment request parameters initial **/
            boolean isStatic = false;
            String reportName = fs.getValue("report_name");
            String cmdViewRpt = fs.getValue("cmd_view_rpt");
            String cmdEditRpt = fs.getValue("cmd_edit_rpt");
            String toBePublicRptFlag = fs.getValue("to_be_public_rpt");
            String toBeFrequentroptFlag = fs.getValue("to_be_frequentropt");
            String isCrossProjRpt = fs.getValue("is_cross_proj_rpt");
            String authToUserGroupKeys = "";
            String authToOrgKeys = "";
            int authToLevel = 0;

        /* Validate upload data **/
            UploadedFile file = fs.getUploadedFile(targetDir, taskReportKey + ".zip");
            File zipFile = file.getFile();
            if (reportName == null || reportName.trim().equals(""))
                throw new ValidationException("msg.validation.customize_report_name_not_empty");

            // An empty view command marks the report static; showFeqReport later sends static
            // reports to export_my_customize_report instead of their own command.
            if (cmdViewRpt.equals(""))
                isStatic = true;

        /* Deploy zip file after passed basic validation */
            _taskReportIF.deployCustomizedReportFile(company, zipFile, taskReportKey, isStatic);

        /* Dynamically create plugin menu items **/
            Plugin plugin = PluginUtil.scanPluginByReportKey(app.getContentRootDir(), taskReportKey);
            // The folder is built as root/domain/company/plugins/key; root R, domain D, company C
            // and key 1234 give R/D/C/plugins/1234.
            String pluginFolder = String.format("%s/%s/%s/plugins/%s", app.getContentRootDir(), plugin.getDomainID(), plugin.getCompanyID(), plugin.getReportKey());
            // The database record is created last, so a failure in menu creation or dispatcher
            // registration leaves no record; the plugin folder is removed and the form shown again
            // with msg.deploy_report_failed.
            try {
                app.getAppMenu().createPluginMenuItems(plugin);
                pluginIF.registerRequestDispatcher(rm, pluginFolder, plugin);
            /** Finally create DB records **/
                _taskReportIF.createCustomizedReport(company.getCompanyKey(), taskReportKey, user.getUserKey(), cmdViewRpt, cmdEditRpt,
                        reportName, "", toBePublicRptFlag, toBeFrequentroptFlag, isCrossProjRpt, authToUserGroupKeys, authToOrgKeys, authToLevel);
            } catch (Exception e) {
                ValidationException ve = new ValidationException("msg.deploy_report_failed");
                TMWMUtil.setValidationMessages(webContext, ve.getMessages());
                TMWMUtil.setFormSetting(webContext, fs);
                TMWMUtil.setDisplay(webContext, null, "admin", "deploy_customer_report");

                _cat.warn("Create plugin menu fail :" + e);
                pluginIF.removePluginFile(pluginFolder);
                return;

            }

        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(webContext, ve.getMessages());
            TMWMUtil.setFormSetting(webContext, fs);
            TMWMUtil.setDisplay(webContext,  null, "admin", "deploy_customer_report");

            _cat.warn("makeMultipartRequest Exception ex:" + ve);
            return;
        } catch (Exception ex) {
            ValidationException ve = new ValidationException("msg.deploy_report_failed");
            TMWMUtil.setValidationMessages(webContext, ve.getMessages());
            TMWMUtil.setFormSetting(webContext, fs);
            TMWMUtil.setDisplay(webContext,  null, "admin", "deploy_customer_report");

            _cat.warn("doDeployCustomerReportfaile:", ex);
            return;
        }

        /* Otherwise send back ok page */
        TMWMUtil.setDoneMessage(webContext, "wm.label.customer_report_deploy_ok");
        TMWMUtil.setDoneButton(webContext, 1, "button.continue", "admin", null, null);
        TMWMUtil.setDisplay(webContext, null, "admin", null);
    }

    @SuppressWarnings("unchecked")
    private void showCustomerReportList(WebContext webContext)
            throws ServerException {

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        ProjectPath pp = ProjectPath.getCachedProjectPath(webContext, session, true);
        Project proj = pp.getProject();

        FormSetting fs = new FormSetting<>(webContext.getRequest());
        int projectKey = pp.getProjObjKey();
        int companyKey = company.getCompanyKey();

        List<CustomizedReport> customizedReportList = new ArrayList<>();
        if(proj.getProjBase().needsToLoadCustomizedRpt()){
            customizedReportList.addAll(_taskReportIF.loadProjCustomizedReports(companyKey, user.getUserKey(), projectKey));
        }

        webContext.put("customizedReportList", customizedReportList);

        TMWMUtil.setDisplay(webContext, null, "tr", "p_customer_report_man");
    }

    @SuppressWarnings("unchecked")
    private void viewCrossCustomizeReport(WebContext webContext)
            throws ServerException {

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);

        List<CustomizedReport> customizeReportList = _taskReportIF.loadCrossProjCustomizedReports(company.getCompanyKey(), user.getUserKey());
        List<CustomizedReport> canShowCustomizeReportList = _taskReportIF.filterCustomerReport(company, user, customizeReportList);
        webContext.put("customizeReportList", canShowCustomizeReportList);
        boolean canUserViewCrossProjectReport = resourceReportIF.canUserViewAcrossProjResourceReport(company, user);
        webContext.put("canUserViewCrossProjectReport", canUserViewCrossProjectReport );
        TMWMUtil.setDisplay(webContext, null, "p_across_project_customer_report_man",  "p_across_project_customer_report_man");

    }

    @SuppressWarnings("unchecked")
    private void updateAuthOfCrossCustomlizeReport(WebContext webContext)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(webContext.getRequest());

        if (!user.isAdmin()) {
            TMWMUtil.setValidationMessages(webContext, new ValidationException("msg.warning.invalid_user_role").getMessages());
            TMWMUtil.setFormSetting(webContext, fs);
            _cat.warn(rb.getString("msg.warning.invalid_user_role"));
            rm.forwardRequest(webContext, "p_across_project_customer_report_man");
            return;
        }

        int reportKey = fs.getInt("report_key", -1);
        CustomizedReport report = _taskReportIF.loadCustomizedReport(company.getCompanyKey(), reportKey);
        if(report == null){
            TMWMUtil.setValidationMessages(webContext, new ValidationException("msg.warning.all_project_report.report_not_found").getMessages());
            TMWMUtil.setFormSetting(webContext, fs);
            _cat.warn(rb.getString("msg.warning.all_project_report.report_not_found"));
            rm.forwardRequest(webContext, "p_across_project_customer_report_man");
            return;
        }

        Set<Integer> selectedGroupKeySet = new HashSet<>();
        // Authorised group keys are stored as strings and turned into Integers with
        // Integer.valueOf, so each has to be numeric.
        for(String gKey : report.getAuthorizedUseGroupKeys()){
            selectedGroupKeySet.add(Integer.valueOf(gKey));
        }

        HashMap<Integer, List<User>> groupKeyM2User = new HashMap<>();
        List<UserGroup> userGroupList = userIF.getUserGroups(company);
        // Removing through the iterator drops suspended groups from userGroupList itself, so both
        // UserGroupList and GroupKeyM2User leave them out; virtual groups get a localised ID and
        // an empty member list instead of a lookup.
        for (Iterator<UserGroup> allGroup = userGroupList.iterator(); allGroup.hasNext();) {
            UserGroup group = allGroup.next();
            if (group.isSuspended()) {
                allGroup.remove();
                continue;
            }

            if (group.isVirtualGroup())
                group.setLocalizedGroupID(rb);

            groupKeyM2User.put(group.getGroupKey(), group.isVirtualGroup() ? new ArrayList<User>(): userIF.getUsersByGroupKey(company, group.getGroupKey()));
        }

        // String.valueOf turns a missing value into the text null, so only a context value equal
        // to Y in any letter case makes this true.
        boolean isLdap = "Y".equalsIgnoreCase(String.valueOf((Object) webContext.get("isLdap")));
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, isLdap);
        // obsTier is the deepest organisation node level plus one; levels 0, 1 and 2 give 3, and
        // no nodes give 1.
        int obsTier = 0;
        for(Iterator itt = obsRoot.getAllOrganizationNodes().iterator(); itt.hasNext();){
            TreeNode node = (TreeNode)itt.next();
            if(node.getTreeLevel() > obsTier) obsTier = node.getTreeLevel();
        }
        obsTier++;

        webContext.put("obsRoot", obsRoot);
        webContext.put("obsTier", obsTier);
        webContext.put("report", report);
        webContext.put("ReportKey", reportKey);
        webContext.put("SelectedGroupKeySet",selectedGroupKeySet );
        webContext.put("GroupKeyM2User", groupKeyM2User);
        webContext.put("UserGroupList", userGroupList);
        TMWMUtil.setDisplay(webContext, null, "p_across_project_customer_report_man",  "p_across_project_customer_report_update_auth");

    }

    /**
     * Stores the authorisation of a cross-project report from the form, for administrators only; a
     * validation error returns to the authorisation page with the messages and the report key.
     */
    private void doUpdateAuthOfCrossCustomlizeReport(WebContext webContext)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(webContext.getRequest());

        int reportKey = fs.getInt("report_key", -1);
        if(!user.isAdmin()){
            TMWMUtil.setValidationMessages(webContext, new ValidationException("msg.warning.invalid_user_role").getMessages());
            TMWMUtil.setFormSetting(webContext, fs);
            webContext.put("report_key", reportKey);

            _cat.warn(rb.getString("msg.warning.invalid_user_role"));
            rm.forwardRequest(webContext, "p_across_project_customer_report_update_auth");
            return;
        }

        // With no group ticked the browser sends no auth_to_user_groups parameter at all; putting
        // an empty value makes the update receive the field as empty.
        if (!fs.containsKey("auth_to_user_groups")) fs.put("auth_to_user_groups", "");
        try{
            _taskReportIF.updateCustomizedReportByFormSetting(company.getCompanyKey(), fs);
        }catch(ValidationException e){
            TMWMUtil.setValidationMessages(webContext, e.getMessages());
            TMWMUtil.setFormSetting(webContext, fs);
            webContext.put("report_key", reportKey);

            rm.forwardRequest(webContext, "p_across_project_customer_report_update_auth");
            return;
        }

        TMWMUtil.setDoneMessage(webContext, "msg.done.all_project_report.update_access_auth");
        TMWMUtil.setDoneButton(webContext, 1, "button.continue", "p_across_project_customer_report_man", null, null);
        TMWMUtil.setDisplay(webContext, null, "p_across_project_customer_report_man",  null);

    }

    /**
     * Toggles the frequent-report setting of a cross-project customized report, with project key 0
     * and the customized flag Y; a missing report_key returns to the list with a not-found
     * message.
     */
    private void crossCustomlizeReportToFreqReport(WebContext webContext)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(webContext.getRequest());
        ValidationException ve = new ValidationException();

        int reportKey = fs.getInt("report_key", -1);
        boolean isFreqReport = fs.getValue("isFreqReport").equalsIgnoreCase("Y");
        int projectKey = 0;
        if(reportKey==-1){
            ve.addMessage("msg.warning.all_project_report.report_not_found");
            TMWMUtil.setValidationMessages(webContext, ve.getMessages());
            TMWMUtil.setFormSetting(webContext, fs);
            webContext.put("report_key", reportKey);

            rm.forwardRequest(webContext, "p_across_project_customer_report_man");
            return;
        }

        String isCustomizedReportFlag = "Y";

        _taskReportIF.updateFreqReport(company.getCompanyKey(), user.getUserKey(), reportKey, projectKey, isCustomizedReportFlag, isFreqReport);
        // isFreqReport = Y selects the cancel_task_query_list message and anything else
        // set_task_query_list; the flag itself goes to updateFreqReport as submitted.
        if(isFreqReport){
            TMWMUtil.setDoneMessage(webContext, "msg.done.cancel_task_query_list");
        }else{
            TMWMUtil.setDoneMessage(webContext, "msg.done.set_task_query_list");
        }
        TMWMUtil.setDoneButton(webContext, 1, "button.continue", "p_across_project_customer_report_man", null, null);
        TMWMUtil.setDisplay(webContext, null, "p_across_project_customer_report_man",  null);

    }

    /**
     * Toggles the frequent-report setting of a report in the cached project; a non-blank
     * isCustomer marks it as a customized report and returns to p_customer_report_man, otherwise
     * it is a saved query and the return goes to tr.
     */
    private void projectCustomlizeReportToFreqReport(WebContext webContext)
            throws ServerException, SkipTemplateException{

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(webContext.getRequest());
        ValidationException ve = new ValidationException();

        ProjectPath pp = ProjectPath.getCachedProjectPath(webContext, session, true);
        Project proj = pp.getProject();

        int reportKey = fs.getInt("report_key", -1);
        String isCustomer = fs.getValue("isCustomer","");
        boolean isFreqReport = fs.getValue("isFreqReport").equalsIgnoreCase("Y");
        int projectKey = proj.getProjObjKey();

        if(reportKey==-1){
            ve.addMessage("msg.warning.all_project_report.report_not_found");
            TMWMUtil.setValidationMessages(webContext, ve.getMessages());
            TMWMUtil.setFormSetting(webContext, fs);
            webContext.put("report_key", reportKey);

            rm.forwardRequest(webContext, "p_across_project_customer_report_man");
            return;
        }

        String gotTo = "tr";
        String isCustomizedReportFlag = "N";
        if(!isCustomer.trim().equals("")){
            gotTo = "p_customer_report_man";
            isCustomizedReportFlag = "Y";
        }

        _taskReportIF.updateFreqReport(company.getCompanyKey(), user.getUserKey(), reportKey, projectKey, isCustomizedReportFlag, isFreqReport);
        if(isFreqReport){
            TMWMUtil.setDoneMessage(webContext, "msg.done.cancel_task_query_list");
        }else{
            TMWMUtil.setDoneMessage(webContext, "msg.done.set_task_query_list");
        }
        int udaSet = fs.getInt("uda_set", 0);
        TMWMUtil.setDoneButton(webContext, 1, "button.continue", gotTo, "uda_set", ""+udaSet);
        TMWMUtil.setDisplay(webContext, null, getTaskReportMenuTag(udaSet), null);

    }

    @SuppressWarnings("unchecked")
    private void viewBulletinStatisticsReport(WebContext webContext)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(webContext);
        int companyKey = company.getCompanyKey();
        User user = TMWMUtil.getUser(webContext);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting<>(webContext.getRequest());

        List<HashMap<String, Object>> bulletinStatistics = _taskReportIF.getBulletinStatisticsInfo(company.getCompanyKey(), user.getUserKey());
        webContext.put("bulletinStatistics", bulletinStatistics);

        CtuDate nowDate = new CtuDate();
        nowDate.setToToday();
        webContext.put("nowDate", nowDate);
        TMWMUtil.setDisplay(webContext, null, "p_across_project_customer_report_man",  "p_view_bulletin_statistics_report");
    }

    /**
     * Loads the customized report for its name and exports its JasperPrint as that name plus .xls;
     * a missing report_key gives 0.
     */
    private void exportMyCustomizeReport(WebContext webContext)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(webContext);

        FormSetting fs = new FormSetting<>(webContext.getRequest());

        int rpeortKey = fs.getInt("report_key", 0);

        CustomizedReport customizedReport = _taskReportIF.loadCustomizedReport(company.getCompanyKey(), rpeortKey);
        JasperPrint jasperPrint = _taskReportIF.exportMyCustomizeRpeort(company, rpeortKey);
        TMServerUtil.exportJasperReport(webContext, customizedReport.getReportName()+".xls", jasperPrint,  5, true);

    }

    /**
     * Opens a frequent report of the project in proj_key, replacing the cached ProjectPath with
     * one for that project; customized reports forward to their view command, and anything else
     * runs applySaved in printable form.
     */
    private void showFeqReport(WebContext webContext)
            throws ServerException {

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        FormSetting fs = new FormSetting<>(webContext.getRequest());

        int rpeortKey = fs.getInt("report_key", 0);
        int projKey = fs.getInt("proj_key", 0);
        String isCustomizedReport = fs.getValue("is_cr", "false");

        ProjectPath pp = new ProjectPath(company, user, projKey);
        ProjectPath.cacheProjectPath(webContext, session, pp);
        TMWMUtil.setFormSetting(webContext, fs);

        // Only the exact value true of is_cr takes the customized branch; any exception inside it
        // is ignored and the request falls through to applySaved with the same form.
        if(isCustomizedReport.equals("true")){
            try{
            	CustomizedReport customizedReport = _taskReportIF.loadCustomizedReport(company.getCompanyKey(), rpeortKey);
            	String viewCmd = "export_my_customize_report";
                if (!customizedReport.isStatic())
                    viewCmd = customizedReport.getCmdViewRpt();
                rm.forwardRequest(webContext, viewCmd);
                return;  
            }catch(Exception e){
            	
            }  	
            
        }
        // applySaved finds report_key in the FormSetting placed on the context above, and its
        // statisticsReport check sees only this request's parameters.
        applySaved(webContext);
        webContext.put("Printable", true);
    }

    /**
     * Lists a project's tasks by their statistics state in five buckets, with the path of each
     * task and the longest path per bucket, optionally limited to one state.
     */
    private void displayAllTaskProgressesReport(WebContext webContext)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(webContext);
        User user = TMWMUtil.getUser(webContext);
        FormSetting fs = new FormSetting<>(webContext.getRequest());

        int projObjKey = fs.getInt("pkey", -1);
        ProjectPath pp = new ProjectPath(company, user, projObjKey);
        Project project = pp.getProject();
        ProjectBase projBase = project.getProjBase();
        ArrayList<TaskBase> nTasks = new ArrayList<>();
        ArrayList<TaskBase> pTasks = new ArrayList<>();
        ArrayList<TaskBase> dTasks = new ArrayList<>();
        ArrayList<TaskBase> fTasks = new ArrayList<>();
        ArrayList<TaskBase> cTasks = new ArrayList<>();
        Set<Integer> finishedButOverdueTaskObjKeySet = new HashSet<>();
        HashMap<Integer, List> taskPath = new HashMap<>();
        HashMap<Integer, TaskBase> allTasksMap = new HashMap<>();
        int state = fs.getInt("state", -1);
        int nPathLength = 0;
        int pPathLength = 0;
        int dPathLength = 0;
        int fPathLength = 0;
        int cPathLength = 0;
        int tempLength = 0;

        // pkey must be given and state must be between -1 and 5; anything else is rejected.
        if (projObjKey == -1)
            throw new InvalidParameterServerException("Invalid parameter projObjKey : " + projObjKey);

        if (state > 5 || state < 0)
            throw new InvalidParameterServerException("Invalid parameter state : " + state);


        ProjectPath.cacheProjectPath(webContext, session, pp);

        List<TaskStatistics> allTasks;
        // States 0 to 4 load only tasks of that state; -1 and 5 load all, so with 5 every bucket
        // is filled and finishedButOverdueTaskObjKeySet marks the state-5 tasks inside cTasks.
        if (state > -1 && state < 5)
            allTasks = _statisticsIF.loadTaskStatisticsByProjAndState(company, projObjKey, state);
        else
            allTasks = _statisticsIF.loadTaskStatisticsByProj(company, projObjKey);

        // Statistics whose task the project cannot resolve are skipped, so allTasksMap and the
        // buckets hold only tasks of this Project.
        for (TaskStatistics ts : allTasks) {
            TaskBase tempTask = project.getTaskByTaskObjKey(ts.getTaskObjKey());
            if(tempTask == null){
                continue;
            }

            allTasksMap.put(tempTask.getTaskObjKey(), tempTask);
            switch (ts.getState()){
                case 4:
                    nTasks.add(tempTask);
                    // getTaskPath records the task's path into the shared taskPath map and returns
                    // its length; each bucket keeps the maximum, so a bucket with paths of length
                    // 2 and 4 reports 4, and an empty bucket reports 0.
                    tempLength = _taskReportIF.getTaskPath(company, project, tempTask, taskPath);
                    if (tempLength > nPathLength)
                        nPathLength = tempLength;
                    break;
                case 3:
                    pTasks.add(tempTask);
                    tempLength = _taskReportIF.getTaskPath(company, project, tempTask, taskPath);
                    if (tempLength > pPathLength)
                        pPathLength = tempLength;
                    break;
                case 2:
                    dTasks.add(tempTask);
                    tempLength = _taskReportIF.getTaskPath(company, project, tempTask, taskPath);
                    if (tempLength > dPathLength)
                        dPathLength = tempLength;
                    break;
                case 5:
                    finishedButOverdueTaskObjKeySet.add(tempTask.getTaskObjKey());
                    // falls through: these tasks are also listed in cTasks
                case 0:
                    cTasks.add(tempTask);
                    tempLength = _taskReportIF.getTaskPath(company, project, tempTask, taskPath);
                    if (tempLength > cPathLength)
                        cPathLength = tempLength;
                    break;
                case 1:
                    fTasks.add(tempTask);
                    tempLength = _taskReportIF.getTaskPath(company, project, tempTask, taskPath);
                    if (tempLength > fPathLength)
                        fPathLength = tempLength;
                    break;
                // Tasks with another state still went into allTasksMap above but into no bucket.
                default:
                    break;
            }
        }

        webContext.put("state", state);
        webContext.put("taskPath", taskPath);
        webContext.put("projName", projBase.getProjName());
        webContext.put("projBase", projBase);
        webContext.put("allTasksMap", allTasksMap);
        webContext.put("nTasks", nTasks);
        webContext.put("pTasks", pTasks);
        webContext.put("dTasks", dTasks);
        webContext.put("fTasks", fTasks);
        webContext.put("cTasks", cTasks);
        webContext.put("finishedButOverdueTaskObjKeySet", finishedButOverdueTaskObjKeySet);
        webContext.put("nPathLength", nPathLength);
        webContext.put("pPathLength", pPathLength);
        webContext.put("dPathLength", dPathLength);
        webContext.put("fPathLength", fPathLength);
        webContext.put("cPathLength", cPathLength);

        TMWMUtil.setDisplay(webContext, null, "tr", "tr_display_task_progress_report");

    }

    /**
     * Uda sets 0, 2, 3, 4, 6 and 7 map to tr, tr2, tr3, tr4, tr6 and tr7; every other value,
     * including 1, 5 and -1, gives tr.
     */
    private String getTaskReportMenuTag(int udaSet) {
        String menuTag = null;
        switch (udaSet) {
            case 0:
                menuTag = "tr";
                break;
            case 2:
                menuTag = "tr2";
                break;
            case 3:
                menuTag = "tr3";
                break;
            case 4:
                menuTag = "tr4";
                break;
            case 6:
                menuTag = "tr6";
                break;
            case 7:
                menuTag = "tr7";
                break;
            default:
                menuTag = "tr";
                break;
        }
        return menuTag;
    }
}
