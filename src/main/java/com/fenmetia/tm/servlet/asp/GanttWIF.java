package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.CtuWMUtil;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.GanttEditSettings;
import com.fenmetia.tm.data.GanttSettings;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCLogAttachment;
import com.fenmetia.tm.data.SCurveTaskData;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.TMCalendar;
import com.fenmetia.tm.data.TMNodeInfoGantt;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.CompanyDaoIF;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;
import com.fenmetia.tm.data.statistics.projPerformance.ProjPerformance;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.GanttIF;
import com.fenmetia.tm.server.MainpageIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SPProjIF;
import com.fenmetia.tm.server.TaskFlowExternalIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.server.report.GanttChart;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.awt.Dimension;
import java.awt.Point;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class GanttWIF {
    private static final Logger _cat = LoggerFactory.getLogger(GanttWIF.class);

    /**
     * Used only to find the content root directory, where the error image drawn by a failed inline
     * chart export is found.
     */
    @Autowired
    private Application app;

    /**
     * Per-domain session store. Every attribute read or written here is keyed by the company's
     * domain id, so handlers of the same user share these values across requests.
     */
    @Autowired
    private VirtualSession session;

    /**
     * The dispatch manager registered under the "ASP" qualifier. Request names registered here are
     * routed to the handlers below, and forwardRequest hands a request on to another registered
     * name.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private GanttIF ganttIF = null;

    @Autowired
    private ProjectIF projectIF = null;

    @Autowired
    private TaskIF _taskIF = null;

    @Autowired
    private TopicIF _topicIF = null;

    @Autowired
    private TaskFlowIF taskFlowIF = null;

    @Autowired
    private CalendarIF _calendarIF = null;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private CompanyDaoIF companyDao;

    /**
     * Supplies new object keys from the "mod_log" sequence. The flow handlers use such a key as
     * the stored name of an uploaded attachment.
     */
    @Autowired
    private GenKey genKey;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private SPProjIF spProjIF;

    @Autowired
    private TaskFlowExternalIF taskFlowExternalIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private MainpageIF mainpageIF;

    /**
     * Runs once after Spring has injected the fields, so rm is already set. It binds each request
     * name to its handler. Some names share a handler: "p_gantt_view_compare" also draws the
     * chart, "p_gantt_setting" behaves like "p_gantt_edit_setting",
     * "p_export_gantt_working_progress_export" streams the same S-curve PNG as the diagram URL,
     * and the two "action" names post to the same handlers as the baseline and progress submit
     * requests.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("p_gantt_chart_view", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doDrawing(cont);
            }
        });

        rm.registerProcessRequest("p_gantt_view_by_topic", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewByTopic(cont);
            }
        });


        rm.registerProcessRequest("export_gantt_chart", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                exportGantt(cont);
            }
        });

        rm.registerProcessRequest("p_edit_gantt_task_flow", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editGanttTaskFlow(cont);
            }
        });

        rm.registerProcessRequest("p_do_edit_gantt_task_flow", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditGanttTaskFlow(cont);
            }
        });
        
        rm.registerProcessRequest("p_gantt_get_max_wbs_depth", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                getMaxWbsDepth(cont);
            }
        });
        
        rm.registerProcessRequest("f_download_file_by_schedule", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                downloadFile(cont);
            }
        });
        
        rm.registerProcessRequest("p_edit_gantt_schedule_model", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // Passing null makes editGanttModel build a fresh FormSetting from the request and
                // drop any form cached by an earlier reschedule attempt.
                editGanttModel(cont, null);
            }
        });

        rm.registerProcessRequest("p_edit_gantt_schedule_model_async", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editGanttModelAsync(cont);
            }
        });
        
        rm.registerProcessRequest("p_edit_for_gantt_model_predecessors", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editGanttModelPredecessors(cont);
            }
        });
        
        rm.registerProcessRequest("p_do_edit_for_gantt_model_predecessors", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditGanttModelPredecessors(cont);
            }
        });
        
        rm.registerProcessRequest("p_reschedule_for_gantt_model", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // With a null form the reschedule reads its values from the request. Other callers
                // pass the form cached for the resource resplit step instead.
                doEditGanttModel(cont, null);
            }
        });

        rm.registerProcessRequest("p_resplit_needed_hours_for_gantt_model", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // A null form means the user's choice on the resplit page is read straight from
                // the request.
                resplitNeededHours(cont, null);
            }
        });

        rm.registerProcessRequest("p_gantt_save_baseline", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doSaveBaseLine(cont);
            }
        });

        rm.registerProcessRequest("p_gantt_save_percent_completion", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doSavePercentCompletion(cont);
            }
        });

        rm.registerProcessRequest("p_gantt_edit_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // False lets the stored per-user settings overwrite the form, so the dialog opens
                // with the saved values.
                editGanttSetting(cont, null, false);
            }
        });


        rm.registerProcessRequest("p_gantt_do_edit_setting", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditGanttSetting(cont);
            }
        });

        rm.registerProcessRequest("p_gantt_edit_setting_for_form", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                // False loads the stored column layout, or the defaults when none is saved.
                editGanttEditSetting(cont, null, false);
            }
        });


        rm.registerProcessRequest("p_gantt_do_edit_setting_for_form", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditGanttEditSetting(cont);
            }
        });

        rm.registerProcessRequest("p_gantt_working_progress", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                showWorkingProgress(cont);
            }
        });

        rm.registerProcessRequest("p_gantt_working_progress_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                showWorkingProgressReport(cont);
            }
        });

        rm.registerProcessRequest("p_gantt_working_progress_report_page", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                showWorkingProgressReportPage(cont);
            }
        });


        rm.registerProcessRequest("p_gantt_working_progress_diagram", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                showWorkingProgressDiagram(cont);
            }
        });
        rm.registerProcessRequest("p_gantt_working_progress_diagram_url", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                showWorkingProgressDiagramUrl(cont);
            }
        });

        rm.registerProcessRequest("p_export_gantt_working_progress_report", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                showExportWorkingProgressReport(cont);
            }
        });

        rm.registerProcessRequest("p_edit_gantt_task_baseline", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editGanttTaskBaselineFlow(cont);
            }
        });

        rm.registerProcessRequest("p_do_edit_gantt_task_baseline", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditGanttTaskBaselineFlow(cont);
            }
        });

        rm.registerProcessRequest("p_edit_gantt_task_progress", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editGanttTaskProgressFlow(cont);
            }
        });

        rm.registerProcessRequest("p_do_edit_gantt_task_progress", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditGanttTaskProgressFlow(cont);
            }
        });
        
        rm.registerProcessRequest("p_gantt_chart_print", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                printGanttChart(cont);
            }
        });
        
        // The handlers from here on are bound through method references and lambdas. They behave
        // the same as the anonymous ProcessRequest classes above.
        rm.registerProcessRequest("p_gantt_enable", this::enableProjGantt);
        rm.registerProcessRequest("p_gantt_disable", this::disableProjGantt);
        // the chart compared with the baseline of comparedDraftKey (the latest without it)
        rm.registerProcessRequest("p_gantt_view_compare", this::doDrawing);
        // Opens the same settings dialog as "p_gantt_edit_setting", with stored settings loaded.
        rm.registerProcessRequest("p_gantt_setting", cont -> editGanttSetting(cont, null, false));
        rm.registerProcessRequest("p_export_gantt_working_progress_export", this::showWorkingProgressDiagramUrl);
        rm.registerProcessRequest("p_gantt_do_gantt_baseline_action", this::doEditGanttTaskBaselineFlow);
        rm.registerProcessRequest("p_gantt_do_gantt_progress_action", this::doEditGanttTaskProgressFlow);
    }
    /**
     * Streams the Gantt chart straight to the response. saveChart 0 writes an inline image, 1 a
     * PNG attachment and 2 an Excel attachment. The method always ends by throwing
     * SkipTemplateException, so no template is rendered over the bytes it has written.
     */
    private void exportGantt(WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        FormSetting fs = new FormSetting(cont.getRequest());

        // mode, proj_obj_key, proj_version and comparedDraftKey are used only when no cached chart
        // is reused and a new chart model has to be built.
        int saveChart = fs.getInt("saveChart", 0);
        int ganttChartMode = fs.getInt("mode", 0);
        int projObjKey = fs.getInt("proj_obj_key", -1);
        int projVersion = fs.getInt("proj_version", -1);
        int comparedDraftKey = fs.getInt("comparedDraftKey", -1);

        HttpServletResponse response = cont.getResponse();
        // Only downloads get a Content-Disposition attachment header. The base file name comes
        // from the user's resource bundle, so it follows the user's language, and CtuUtil encodes
        // it for the requesting browser.
        if (saveChart != 0) {
            String fileName = rb.getString("wm.label.gantt_chart_file_name");
            switch (saveChart) {
                case 1:
                    fileName += ".png";
                    response.setContentType("image/png");
                    break;
                case 2:
                    fileName += ".xls";
                    response.setContentType("application/octet-stream");
                    break;
                default:
                    break;
            }
            response.addHeader("Content-Disposition", "attachment; filename=" + CtuUtil.getEncodingFileName(cont, fileName));
        }

        GanttChart ganttChart = null;
        // A download, or a request flagged with fixedChart, reuses the chart that the view or
        // print page cached in the session. The image then matches what the user is looking at. A
        // plain inline request always rebuilds the chart from the request parameters.
        if (saveChart != 0 || fs.containsKey("fixedChart")) {
            ganttChart = (GanttChart) session.getAttribute(cont,
                    company.getDomainId(), "export_gantt_chart");
        }
        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(response.getOutputStream());

            // The chart is built when nothing was cached or reuse was not requested. Building it
            // first loads the project through getByToBeCanGanttBrowseProject. The new chart is
            // cached again so that following export requests of the same view can reuse it.
            if (ganttChart == null) {
                Project project = ganttIF.getByToBeCanGanttBrowseProject(company, user, projObjKey, projVersion);

                ganttChart = new GanttChart();
                ganttChart.createGanttChartModel(company, user, project, comparedDraftKey, ganttChartMode);

                session.setAttribute(cont, company.getDomainId(), "export_gantt_chart", ganttChart);
            }

            switch (saveChart) {
                // Cases 0 and 1 share the PNG writer. Inline display and PNG download differ only
                // in the headers set above.
                case 0:
                case 1:
                    ganttChart.exportGanttChartImageStream(bos);
                    break;
                case 2:
                    ganttChart.exportGanttChartExcelStream(bos);
                    break;
                default:
                    break;
            }

            response.setStatus(HttpServletResponse.SC_OK);
        } catch (Exception e) {
            _cat.warn("Export Gantt Chart Exception: ", e);

            if (saveChart == 0) {
                GanttChart.printGanttChartErrorImage(bos, app.getContentRootDir());
            }
        } finally {
            // IOUtils.closeQuietly accepts a null stream and ignores close errors. This covers the
            // case where getOutputStream itself failed.
            IOUtils.closeQuietly(bos);
        }

        throw new SkipTemplateException();
    }

    /**
     * Prepares the printable chart page. Like doDrawing, it builds a chart model, puts its pixel
     * size and fixed-table point into the context and caches the chart for the export request. It
     * reads the mode from "ganttChartMode" rather than "mode", and the project version from the
     * request.
     */
    private void printGanttChart(WebContext cont) throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        int projObjKey = fs.getInt("proj_obj_key", -1);
        int projVersion = fs.getInt("proj_version", -1);
        int ganttChartMode = fs.getInt("ganttChartMode", 0);
        int comparedDraftKey = fs.getInt("comparedDraftKey", -1);

        Project proj = ganttIF.getByToBeCanGanttBrowseProject(company, user, projObjKey, projVersion);
        // ViewProject is placed in the context before the Gantt-enabled check. A project with
        // Gantt disabled is rejected with AccessViolationServerException.
        cont.put("ViewProject", proj);
        if(!proj.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }
        // In mode 1 the template also gets a schedule draft to compare against. It is the draft
        // named by comparedDraftKey, or the project's latest baseline draft when the key is left
        // at -1.
        if (ganttChartMode == 1) {

            ScheduleDraft comparedScheduleDraft = null;
            if (comparedDraftKey != -1) {
                comparedScheduleDraft = _taskIF.getScheduleDraft(company.getCompanyKey(),
                        proj.getProjObjKey(), comparedDraftKey, false);
            } else {
                comparedScheduleDraft = _taskIF.getLatestBaseLineScheduleDraft(company.getCompanyKey(), proj.getProjObjKey());
            }
            cont.put("comparedScheduleDraft", comparedScheduleDraft);
        }
        GanttChart ganttChart = null;

        // Chart failures are logged and only set isGanttChartError, so the print page still
        // renders. The session entry is then written with whatever object exists: a partly built
        // chart, or null if the constructor itself failed.
        try {
            ganttChart = new GanttChart();

            ganttChart.createGanttChartModel(company, user, proj, comparedDraftKey, ganttChartMode);

            Dimension chartDimension = ganttChart.getImageSize();
            // The chart's size and fixed-table point are cast to int for the template, which uses
            // them to lay out the image and the frozen table area.
            Point fixedPoint = ganttChart.getFixedTablePoint(false);
            cont.put("chartFixedX", (int)fixedPoint.getX());
            cont.put("chartFixedY", (int)fixedPoint.getY());
            cont.put("chartWidth", (int) chartDimension.getWidth());
            cont.put("chartHeight", (int) chartDimension.getHeight());
        } catch (Exception e) {
            cont.put("isGanttChartError", true);
            _cat.warn("Export Gantt Chart Exception: ", e);
        }

        session.setAttribute(cont, company.getDomainId(), "export_gantt_chart", ganttChart);
        // "prt" only has to be present; its value is never read.
        cont.put("Printable", fs.containsKey("prt"));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_gantt_chart_print", "p_gantt_chart_print");
    }
    
    /**
     * Renders the interactive Gantt page for one project, together with its schedule draft,
     * approval-process and version information. It also builds and caches the chart model that the
     * export request later streams.
     */
    private void doDrawing(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int ganttChartMode = fs.getInt("mode", 0);
        int comparedDraftKey = fs.getInt("comparedDraftKey", -1);

        ProjectPath pp = null;
        Project proj = null;

        // With proj_obj_key the project is loaded at version -1 and a fresh ProjectPath is put in
        // the context. Without it, the path cached in the session decides the project.
        if (fs.containsKey("proj_obj_key")) {
            int projObjKey = fs.getInt("proj_obj_key", -1);
            proj = ganttIF.getByToBeCanGanttBrowseProject(company, user, projObjKey, -1);
            pp = new ProjectPath(company, user, proj);
            cont.put("ProjectPath", pp);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, true);
            proj = pp.getProject();
        }
        if(!proj.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }
        // The current draft must exist. Its process instance key, draft list membership and
        // version all feed the template.
        ScheduleDraft currentScheduleDraft = ganttIF.computeCurrentScheduleDraft(company, proj.getProjBase());
        List<ScheduleDraft> allScheduleDraftForBaseLine = _taskIF.loadScheduleDraftForBaseLine(company.getCompanyKey(), proj.getProjObjKey());
        ProcessInstance currentScheduleProcessInstance = taskFlowIF.loadProcessInstance(company.getCompanyKey(),
                currentScheduleDraft.getProcessInstanceKey());
        
        cont.put("currentScheduleDraft", currentScheduleDraft);
        cont.put("currentScheduleProcessInstance", currentScheduleProcessInstance);
        cont.put("allScheduleDraftForBaseLine", allScheduleDraftForBaseLine);
        cont.put("version", currentScheduleDraft.getVersion());
        // versionType is 0 when the project has more than one schedule draft and -1 when it has
        // only one. For example, two drafts give 0.
        List<ScheduleDraft> allScheduleDrafts = _taskIF.loadScheduleDrafts(company.getCompanyKey(),proj.getProjObjKey());
        if(allScheduleDrafts.size() > 1) {
            cont.put("versionType", 0);
        } else {
            cont.put("versionType", -1);
        }
        // True for a superuser, or for a team member whose project role can manage. containsUser
        // is checked first, so getUserProjRole is only asked about actual members.
        boolean canManagerProj =  user.isSuperUser() 
                || (proj.getProjTeam().containsUser(user.getUserKey()) && proj.getProjTeam().getUserProjRole(user.getUserKey()).canManage());
        cont.put("canManagerProj", canManagerProj);

        GanttChart ganttChart = null;

        // Build failures are logged and only mark isGanttChartError. The page still shows the
        // draft data, without a chart.
        try {
            ganttChart = new GanttChart();

            ganttChart.createGanttChartModel(company, user, proj, comparedDraftKey, ganttChartMode);

            Dimension chartDimension = ganttChart.getImageSize();
            Point fixedPoint = ganttChart.getFixedTablePoint(false);
            cont.put("chartFixedX", (int)fixedPoint.getX());
            cont.put("chartFixedY", (int)fixedPoint.getY());
            cont.put("chartWidth", (int) chartDimension.getWidth());
            cont.put("chartHeight", (int) chartDimension.getHeight());
        } catch (Exception e) {
            cont.put("isGanttChartError", true);
            _cat.warn("Export Gantt Chart Exception: ", e);
        }

        // Caches the chart so that "export_gantt_chart" requests with saveChart or fixedChart
        // stream this same model.
        session.setAttribute(cont, company.getDomainId(), "export_gantt_chart", ganttChart);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_gantt_chart_view", "p_gantt_chart_view");
    }

    /**
     * Lists the project's work packages by topic for the Gantt topic view, starting at the
     * requested tree node.
     */
    private void viewByTopic(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();

        // starting_point defaults to the project's own key, which starts the list at the top of
        // the tree.
        int startingPoint = fs.getInt("starting_point", pp.getProjObjKey());
        List<WorkPackage> allSpecTopicList = _topicIF.getAllSpecWorkPackage(proj, user,
                false, startingPoint, false, false, true, false);

        cont.put("allVisibleSpecWorkPackageList", allSpecTopicList);
        // The WBS code map lets the template print each work package's sequence number.
        cont.put("allSeqNoMap", proj.getWbsCodeMap());
        cont.put("isProjDocHolder", false);
        cont.put("Printable", fs.containsKey("prt"));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_gantt_view_by_topic", "p_gantt_view_by_topic");
    }

    /**
     * Shows the form for choosing or advancing the approval process of a schedule draft. It is
     * also re-entered by doEditGanttTaskFlow after a validation failure.
     */
    private void editGanttTaskFlow(WebContext cont) throws ServerException {
        List processesList = new LinkedList();
        List stateTransitionsList = new LinkedList();
        // A FormSetting already in the context comes from a failed submit. Reusing it keeps the
        // user's input and the marked labels; otherwise the form is read from the request.
        FormSetting fs = TMWMUtil.getFormSetting(cont);

        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }

        Company company = TMWMUtil.getCompany(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        Project project = pp.getProject();

        int processKey = fs.getInt("process_key", -999);
        int draftKey = fs.getInt("draftKey", -1);
        // draftKey defaults to -1 when the request does not name a draft.
        ScheduleDraft scheduleDraft = _taskIF.getScheduleDraft(company.getCompanyKey(),
                project.getProjBase().getProjObjKey(), draftKey, false);
        
        // While the draft is being verified, the only choice is its running process instance.
        // state_key is set to the current state instance, and the transitions are the ones leaving
        // that instance. The submit then posts instance keys rather than process keys.
        if (scheduleDraft.beingVerified()) {
            processKey = scheduleDraft.getProcessInstanceKey();
            int stateInstanceKey = scheduleDraft.getStateInstanceKey();

            ProcessInstance processInstance = taskFlowIF.loadProcessInstance(company.getCompanyKey(),
                    processKey);
            processesList.add(processInstance);
            fs.put("state_key", "" + stateInstanceKey);
            stateTransitionsList = taskFlowIF.loadStateTransitionInstances(processKey,
                    stateInstanceKey);
        } else {
            // Without a running process, the project's processes for category value 100 are
            // offered. process_key -999 means no process was chosen, in which case the project's
            // default process for that category is used. Its transitions are listed from state 0.
            List<ProjProcess> projprocesses = taskFlowIF.loadProjProcesses(company.getCompanyKey(),
                    project.getProjObjKey(), 100);
            if (processKey == -999) {
                processKey = taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),
                        pp.getProjObjKey(), 100);
            }

            for (ProjProcess projprocess : projprocesses) {
                processesList.add(taskFlowIF.loadProcess(company.getCompanyKey(),
                        projprocess.getProcessKey()));
            }

            stateTransitionsList = taskFlowIF.loadStateTransitions(company.getCompanyKey(),
                    processKey, 0);
        }

        // The process key chosen, or forced by a running instance, is written back so the template
        // preselects it.
        fs.put("process_key", "" + processKey);

        TMWMUtil.setFormSetting(cont, fs);
        cont.put("processList", processesList);
        cont.put("transitions", stateTransitionsList);
        cont.put("ScheduleDraft", scheduleDraft);
        TMWMUtil.setDisplay(cont, null, "p_edit_gantt_task_flow", "p_edit_gantt_task_flow");
    }

    /**
     * Submits a state change of the schedule draft's approval process, creating the process
     * instances on the first submit. On success it redraws the Gantt page; on a validation failure
     * it re-renders the flow form.
     */
    private void doEditGanttTaskFlow(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        String targetDir = companyIF.getScheduleDocDir(company);
        int newObjKey = 0;
        int processInstanceKey = 0;
        Integer stateInstanceKey = 0;
        UploadedFile uFile = null;

        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();

        // beingVerified is a plain "true"/"false" request value, with "false" as the default. A
        // reason for the change is required only when a new process is being started.
        boolean isNotBeingVerified = fs.getValue("beingVerified","false").equals("false");
        if (isNotBeingVerified) {
            BasicValidation.validateEmpty(fs, "why_change", rb.getString("wm.label.gantt_why_change"), false, ve);
        }

        BasicValidation.validateEmpty(fs, "process_key", rb.getString("wm.label.censorship_flow"),
                false, ve);

        // A missing state_key and a state_key of 0 are both treated as "no action chosen".
        if (!fs.containsKey("state_key") || fs.getInt("state_key", 0) == 0) {
            ve.addMessage("state_key", rb.getString("wm.label.execute_action"), false,
                    "msg.validation.value_required");
            fs.markLabel("state_key");
        }

        ScheduleDraft scheduleDraft = _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), pp.getProjObjKey());

        // An attachment requires a description. The file is saved in the company's schedule
        // document directory under a newly generated mod_log key. A FileSizeLimitException becomes
        // an ordinary validation message instead of failing the request.
        if (fs.hasUploadedFile()) {
            BasicValidation.validateEmpty(fs, "desc", rb.getString("wm.label.desc"), false, ve);
            newObjKey = genKey.genKey("mod_log");

            targetDir = companyIF.getScheduleDocDir(company);

            try {
                uFile = fs.getUploadedFile(targetDir, "" + newObjKey);
            } catch (FileSizeLimitException e) {
                ve.addMessage(e.toValidationMessage());
            }
        }

        // Any validation message puts the form back in the context and re-renders the choice page.
        // editGanttTaskFlow picks that form up instead of rereading the request.
        if (ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            editGanttTaskFlow(cont);

            return;
        }

        Project project = pp.getProject();
        int processKey = fs.getInt("process_key", -999);
        int stateKey = fs.getInt("state_key", 0);
        Map<Integer, Integer> instanceMap = new HashMap<>();

        // When no process was started yet, instances are created for the chosen process and the
        // draft. instanceMap then maps each process state key to its new instance key, which
        // translates the posted state_key; an unknown state gives 0. For a draft already being
        // verified, the posted keys are already instance keys, because editGanttTaskFlow put them
        // there, so they are used unchanged.
        if (processKey != -999) {

            if(isNotBeingVerified) {
                try {
                    processInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(company,
                            processKey, scheduleDraft, instanceMap, user.getUserKey());
                } catch (ValidationException vae) {
                    TMWMUtil.setValidationMessages(cont, vae.getMessages());
                    TMWMUtil.setFormSetting(cont, fs);
                    editGanttTaskFlow(cont);
                    return;
                }

                stateInstanceKey = instanceMap.get(stateKey);
                if (stateInstanceKey == null) {
                    stateInstanceKey = 0;
                }
            }else{
                try {
                    stateInstanceKey = stateKey;
                    processInstanceKey = processKey;
                } catch (Exception e) {
                }
            }
        }

        String whyChange = fs.getValue("why_change", "");
        String extraLogs = null;

        // The reason is logged only when one was typed, formatted as the localized label, a colon
        // and the text, for example "Reason: dates moved".
        if (whyChange != null && whyChange.length() > 0) {
            extraLogs = String.format("%s: %s", rb.getString("wm.label.gantt_why_change"), whyChange);
        }

        try {
            taskFlowIF.executeProcessAction(fs, company, user, project, scheduleDraft,
                    null, processInstanceKey, stateInstanceKey, false, extraLogs, uFile,
                    instanceMap, null);
        } catch (ValidationException vec) {
            TMWMUtil.setValidationMessages(cont, vec.getMessages());
            TMWMUtil.setFormSetting(cont, fs);

            return;
        }

        // On success the Gantt page is redrawn. doDrawing uses proj_obj_key if the request carries
        // it, otherwise the cached project path.
        this.doDrawing(cont);
    }
    
    /**
     * Sends an attachment stored with a schedule log. The log record identifies both the file
     * under the company's schedule document directory and the name offered to the browser.
     */
    private void downloadFile(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        
        FormSetting fs = new FormSetting(cont.getRequest());
        int logKey = fs.getInt("attach_obj_key", 0);
        // The simple main page is set before sending, so the surrounding frame is minimal.
        TMWMUtil.setMainPage(cont, "main-simple");
        try {
            SCLogAttachment scLog = _taskIF.getSCLogAttachment(logKey);
            String filePath = companyIF.makeScheduleDocDir(company, scLog.getAttachObjKey());
            SimpleFiles.sendFile(cont, new File(filePath), scLog.getAppLongData(),
                    "application/octet-stream");
        } catch (RuntimeException re) {
            throw new InvalidParameterServerException("cannot download file");
        }
    }
    
    /**
     * Opens the schedule model editor. The project type picks between the per-task schedule
     * fragment and the full work-package editor. Called with null from the request, or with an
     * existing form when reschedule, resplit or predecessor handling needs to show the user's
     * input again.
     */
    private void editGanttModel(WebContext cont, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project project = pp.getProject();

        // Only a fresh request discards the form cached by doEditGanttModel. A caller that passes
        // its own form keeps that cache for the async fragment.
        if (fs == null) {
            fs = new FormSetting(cont.getRequest());

            session.removeAttribute(cont, domain.getDomainID(), "cachedFs");
        }
        // Editing requires the manage or schedule right on the cached project path.
        if (!pp.canManage() && !pp.canSchedule()) {
            throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " cannot edit gantt model, project:" + pp.getProjObjKey());
        }

        ScheduleDraft scheduleDraft = ganttIF.computeCurrentScheduleDraft(company, project.getProjBase());

        // For non-SP two-tier projects only one task's schedule is shown, inside an AJAX fragment.
        // taskObjKey -1 means the task is resolved by _taskIF.computeTask from the request and
        // session. Any other value loads that TaskBase directly.
        if (project.getProjBase().isNonSPTwoTier()) {
            int taskObjKey = fs.getInt("taskObjKey", -1);
            TaskBase tb = null;
            if (taskObjKey == -1) {
                Task task = _taskIF.computeTask(cont, session, fs);
                tb = task.getTaskBase();
            } else {
                tb = _taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
            }
            cont.put("ajaxPage", true);
            cont.put("taskBase", tb);
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, null, "p_view_task_schedule");
        } else if (project.getProjBase().isThreeTier() || project.getProjBase().isSPProject()) {
            List<WorkPackage> allSpecWorkPackageList = _topicIF.getAllSpecWorkPackage(project, user, false, false, false,
                    true);
            // The list is cached as "cachedAllSpWps" so that editGanttModelAsync can render it
            // again without reloading.
            session.setAttribute(cont, domain.getDomainID(), "cachedAllSpWps", allSpecWorkPackageList);

            ValidationException ve = new ValidationException();

            if (allSpecWorkPackageList.isEmpty()) {
                ve.addMessage("msg.gantt.no_available_chart");
            }
    
            ProcessInstance currentScheduleProcessInstance = taskFlowIF.loadProcessInstance(company.getCompanyKey(),
                    scheduleDraft.getProcessInstanceKey());
            // A process instance on the current draft blocks editing. Category key 4 selects the
            // baseline label in the message; any other category selects the progress label.
            if (currentScheduleProcessInstance != null) {
                String currentScheduleProcessCategoryName = rb.getString("wm.label.progress");
                if (currentScheduleProcessInstance.getCategoryKey() == 4) {
                    currentScheduleProcessCategoryName = rb.getString("wm.label.baseline");
                }
                ve.addMessage(String.format("%s %s", currentScheduleProcessCategoryName,
                        rb.getString("msg.validation.censoring_not_edit_gantt")));
            }
            // Every blocking reason is shown together on the "warning" template inside the editor
            // frame, and the editor itself is not rendered.
            if (ve.hasMessage()) {
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);
                TMWMUtil.setDisplay(cont, null, "p_edit_gantt_schedule_model", "warning");
                return;
            }
            // The user's stored editor settings for this project, such as the column layout, go to
            // the template together with the draft and the work packages.
            GanttEditSettings ganttEditSettings = ganttIF.getGanttEditSettings(company.getCompanyKey(),
                    user.getUserKey(), project.getProjObjKey());

            cont.put("scheduleDraft", scheduleDraft);
            cont.put("allSpecWorkPackageList", allSpecWorkPackageList);
            cont.put("GanttEditSettings", ganttEditSettings);
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_edit_gantt_schedule_model",
                    "p_edit_gantt_schedule_model");
        }
    }
    
    /**
     * Renders the asynchronous part of the schedule editor from the form and work-package list
     * cached by earlier requests, without reloading any project data.
     */
    private void editGanttModelAsync(WebContext cont) throws ServerException {
        Domain domain = TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, true);

        FormSetting fs = new FormSetting(cont.getRequest());
        FormSetting cachedFs = (FormSetting) session.getAttribute(cont, domain.getDomainID(),
                "cachedFs");

        // When a reschedule attempt left a form in the session, the new request values are copied
        // over it as strings. The fragment then shows the cached input updated by whatever the
        // request changed.
        if (cachedFs != null) {
            HashMap<String, Object> map = fs.getMap();

            for (Map.Entry<String, Object> e : map.entrySet()) {
                cachedFs.put(e.getKey(), e.getValue().toString());
            }

            fs = cachedFs;
        }

        // This is the list cached by editGanttModel. It is null if the editor was not opened
        // earlier in this session.
        List<WorkPackage> allSpecWorkPackageList =
                (List<WorkPackage>) session.getAttribute(cont, domain.getDomainID(),
                        "cachedAllSpWps");

        cont.put("allSpecWorkPackageList", allSpecWorkPackageList);
        cont.put("ajaxPage", true);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_edit_gantt_schedule_model_async",
                "p_edit_gantt_schedule_model_async");
    }
    
    /**
     * Builds the predecessor picker for one task. It offers every task that can be chosen as a
     * predecessor and decodes the task's current predecessors for display.
     */
    private void editGanttModelPredecessors(WebContext cont) throws ServerException {
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        TMNodeInfoGantt targetNode = null;
        ProjectBase projectBase = null;
        ProjectPath pp = null;
        
        int taskObjKey = fs.getInt("taskObjKey", -1);

        // With a positive taskObjKey, the project base and path are derived from the task itself.
        // Otherwise the cached project path is used.
        if (taskObjKey > 0) {
            int companyKey = company.getCompanyKey();
            Task task = _taskIF.getTask(company, taskObjKey);
            projectBase = projectIF.getProjectBase(companyKey, task.getTaskBase().getProjObjKey());
            pp = new ProjectPath(company, user, task);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, false);
            projectBase = pp.getProject().getProjBase();
        }
        ScheduleDraft scheduleDraft = ganttIF.computeCurrentScheduleDraft(company, projectBase);
        
        // These maps are filled as side effects of the tree-list call. They map WBS numbers to
        // task keys and back, and task keys to their TaskBase. The encoder and decoder need them
        // to translate between the numbers shown in the editor and stored task keys.
        HashMap<String, String> numberToTaskKeyMap = new HashMap<>();
        HashMap<String, String> taskKeyToNumberMap = new HashMap<>();
        HashMap<String, TaskBase> taskKeyToTaskBaseMap = new HashMap<>();
        HashMap<String, Object> projectGanttInfo = new HashMap<>();
        List<Integer> unauthorizedObjKeyList = new ArrayList();
        List<TMNodeInfoGantt> showTreeList = null;
        // Three-tier projects are walked through the project path; every other project through the
        // project itself.
        if (pp.getProject().getProjBase().isThreeTier()) {
            showTreeList = ganttIF.show3TiersCompleteTreeList(company, pp, user, numberToTaskKeyMap,
                    taskKeyToNumberMap, taskKeyToTaskBaseMap, projectGanttInfo, scheduleDraft, unauthorizedObjKeyList);
        } else {
            showTreeList = ganttIF.show2TiersCompleteTreeList(company, pp.getProject(), user, numberToTaskKeyMap,
                    taskKeyToNumberMap, taskKeyToTaskBaseMap, projectGanttInfo, scheduleDraft, unauthorizedObjKeyList);
        }
        // Stored for doEditGanttModelPredecessors, which needs the same key-to-number mapping to
        // encode the chosen predecessors.
        session.setAttribute(cont, company.getDomainId(), "taskKeyToNumberMap", taskKeyToNumberMap);
        List<TMNodeInfoGantt> subTaskList = new LinkedList<>();
        // Topics, tasks for which hasActiveTask is true, and the edited task itself are never
        // offered. The edited task is remembered as targetNode instead.
        for (TMNodeInfoGantt node : showTreeList) {
            if (node.isTopic()) {
                continue;
            }
            TaskBase taskBase = node.getTask();
            if (taskBase.hasActiveTask()) {
                continue;
            }
            if (node.getNodeObjKey() == taskObjKey) {
                targetNode = node;
                continue;
            }
            
            // A task whose posted predecessors already include the edited task is dropped, so
            // picking it would not make two tasks depend on each other. For example, when editing
            // task 10 and task 12's posted predecessors decode to dependObjKey 10, task 12 is
            // skipped.
            String predecessorsRawData = fs.getValue("predecessors_" + node.getNodeObjKey()).trim();
            if (predecessorsRawData.length() > 0) {
                boolean skipThisItem = false;
                List<Map<String, Object>> predecessorItemList = ganttIF.decodeGanttPredecessors(rb, taskObjKey,
                        predecessorsRawData,
                        numberToTaskKeyMap, taskKeyToTaskBaseMap);
                for (Map<String, Object> predecessorItem : predecessorItemList) {
                    if (!predecessorItem.containsKey("dependObjKey")) {
                        continue;
                    }
                    int dependObjKey = (int) predecessorItem.get("dependObjKey");
                    if (taskObjKey == dependObjKey) {
                        skipThisItem = true;
                        break;
                    }
                }

                if (skipThisItem) {
                    continue;
                }
            }
            subTaskList.add(node);
        }
        cont.put("subTaskList", subTaskList);
        
        
        // The target's stored dependency statement is replaced by the posted predecessors_ value
        // when present, so unsaved edits in the editor are what the picker shows.
        if (targetNode != null) {
            TaskBase targetTaskBase = targetNode.getTask();
            int targetTaskObjKey = targetTaskBase.getTaskObjKey();
            String dependencyRawData = targetNode.getTaskDependencyStatement();
            if (fs.containsKey("predecessors_" + targetTaskObjKey)) {
                dependencyRawData = fs.getValue("predecessors_" + targetTaskObjKey);
            }
            List<Map<String, Object>> predecessors = ganttIF.decodeGanttPredecessors(rb, targetTaskObjKey, dependencyRawData,
                    numberToTaskKeyMap, taskKeyToTaskBaseMap);
            cont.put("predecessors", predecessors);
        }
        // Printable is always true here, because the picker opens without the normal page frame.
        cont.put("Printable", true);
        cont.put("taskObjKey", taskObjKey);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "p_edit_for_gantt_model_predecessors");
    }
    
    /**
     * Turns the rows posted by the predecessor picker into one predecessors statement for the main
     * task. It writes that statement into the form and re-renders the editor with it as unsaved
     * input.
     */
    private void doEditGanttModelPredecessors(WebContext cont) throws ServerException {
        FormSetting fs = new FormSetting(cont.getRequest());
        ProjectPath.getCachedProjectPath(cont, session, false);
        Company company = TMWMUtil.getCompany(cont);
        String domainId = company.getDomainId();
        int mainTaskObjKey = fs.getInt("external_predecessor_main_task_key", 0);
        int predecessorCount = fs.getInt("external_predecessor_count", 0);
        // The editor is rendered with the same form object that the statement is added to below.
        // The template reads the form only after this handler returns, so it sees the new
        // predecessors entry.
        editGanttModel(cont, fs);
        // This map was stored by editGanttModelPredecessors. The encoder uses it to turn task keys
        // into the numbers shown in the editor.
        Map<String, String> taskKeyToNumberMap = (Map<String, String>)session.getAttribute(cont, domainId, "taskKeyToNumberMap");
        StringBuilder predecessorsStatement = new StringBuilder();
        // Rows are numbered from 1 to external_predecessor_count. Missing rows are skipped, so
        // gaps left by deleted rows are allowed.
        for (int i = 1; i <= predecessorCount; i++) {
            if (fs.containsKey("external_predecessor_task_key_" + i)) {
                int epTaskObjKey = fs.getInt("external_predecessor_task_key_" + i, 0);
                // A missing relationship defaults to 2. Delays are parsed as a float and rounded:
                // "2.6" gives 3, "2.4" gives 2, and text that does not parse gives 0.
                int epRelationship = fs.getInt("external_predecessor_relationship_" + i, 2);
                int epDelays = 0;
                try {
                    float fDelays = Float.parseFloat(fs.getValue("external_predecessor_delays_" + i));
                    epDelays =  Math.round(fDelays);
                } catch (NumberFormatException ne) {
                }

                String predecessorStatement =  ganttIF.encodeSingleGanttPredecessor(epTaskObjKey, epRelationship, epDelays,
                        taskKeyToNumberMap);
                
                predecessorsStatement.append(predecessorStatement);
                // A comma follows every non-empty item, so two rows give a statement such as
                // "A,B,". Rows that encode to nothing add nothing.
                if (predecessorStatement.length() > 0) {
                    predecessorsStatement.append(",");
                }
            }
        }
        fs.put("predecessors_" + mainTaskObjKey, predecessorsStatement.toString());
        // This flag makes the editor treat the form as unsaved input and not reload stored values.
        cont.put("isValidateException", true);
        TMWMUtil.setFormSetting(cont, fs);
        
    }

    /**
     * Reschedules the whole project from the schedule editor form. It validates, packages every
     * task's values, writes the new schedule, recalculates, refreshes the caches and the critical
     * path, and then handles planned-resource usages. When resource splitting needs the user's
     * choice, it stops early and hands over to resplitNeededHours, which later calls back here.
     */
    private void doEditGanttModel(WebContext cont, FormSetting<?> fs)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        String domainId = company.getDomainId();
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }

        Project project = null;
        ProjectPath pp = null;
        ProjectBase projBase = null;
        int projObjKey = fs.getInt("proj_obj_key", -1);
        // An explicit proj_obj_key loads that project and checks the manage or schedule right
        // directly.
        if (projObjKey > 0) {
            project = projectIF.getProject(company, projObjKey);
            pp = new ProjectPath(company, user, project);
            if (!pp.canManage() && !pp.canSchedule()) {
                throw new AccessViolationServerException("user " + user.getUserKey()
                        + " cannot set task dependence , project:" + pp.getProjObjKey());
            }
        } else {
            // Without a project key the form is cached first. After a validation failure or a
            // cancelled resplit, the editor and its async fragment rebuild from it.
            session.setAttribute(cont, domainId, "cachedFs", fs);
            pp = ProjectPath.getCachedProjectPath(cont, session, true);
            if (!pp.canManage() && !pp.canSchedule()) {
                throw new AccessViolationServerException("user " + user.getUserKey()
                        + " cannot set task dependence , project:" + pp.getProjObjKey());
            }
            project = pp.getProject();
        }
        projBase = project.getProjBase();
        boolean isNonSPTwoTier = projBase.isNonSPTwoTier();

        List<TMCalendar> tmCalendarList = _calendarIF.getTMCalendarList(company.getCompanyKey(),
                projBase.getProjObjKey());
        // A missing or unparsable status_date leaves the CtuDate built by the default constructor
        // in place.
        CtuDate statusDate = new CtuDate();
        try {
            statusDate = new CtuDate(fs.getValue("status_date"));
        } catch (Exception e) {
        }

        ScheduleDraft scheduleDraft = ganttIF.computeCurrentScheduleDraft(company,
                pp.getProject().getProjBase());

        Map<String, String> numberToTaskKeyMap = new HashMap<>();
        Map<String, String> taskKeyToNumberMap = new HashMap<>();
        Map<String, TaskBase> taskKeyToTaskBaseMap = new HashMap<>();
        Map<String, Object> projectGanttInfo = new HashMap<>();
        List<Integer> unauthorizedObjKeyList = new ArrayList();

        // The tree-list results are not used; the call is made for the key and number maps it
        // fills. For non-SP two-tier projects the stored task schedule data is also copied into
        // the form, because their editor posts only one task.
        if (pp.getProject().getProjBase().isTwoTier()) {
            ganttIF.show2TiersCompleteTreeList(company, pp.getProject(), user,
                    numberToTaskKeyMap, taskKeyToNumberMap, taskKeyToTaskBaseMap, projectGanttInfo,
                    scheduleDraft, unauthorizedObjKeyList);
            if(!pp.getProject().getProjBase().isSPProject()) {
                ganttIF.taskScheduleDataToFormSetting(fs, company.getCompanyKey(), project);
            }
        } else {
            ganttIF.show3TiersCompleteTreeList(company, pp, user,
                    numberToTaskKeyMap, taskKeyToNumberMap, taskKeyToTaskBaseMap, projectGanttInfo,
                    scheduleDraft, unauthorizedObjKeyList);
        }
        Map<Integer, List<Map<String, Object>>> allTaskPredecessorsMap = new HashMap<>();
        // The scheduling calendar combines the project's working-day flag with its calendars.
        // correctValuesForRescheduleModel uses it when it adjusts dates.
        TaskScheduleManager.TaskScheduleManagerCalendar scheduleCalendar = new TaskScheduleManager.TaskScheduleManagerCalendar(
                projBase.useWorkingDay(), tmCalendarList, _calendarIF);

        // fs里含有"start_..."的值才是收集表单的Task ids
        FormSetting<?> tmpFs = fs;
        List<Integer> taskKeyList = taskKeyToNumberMap.keySet().stream()
                .filter(strTaskObjKey -> tmpFs.containsKey("start_" + strTaskObjKey))
                .map(Integer::parseInt)
                .collect(Collectors.toList());
        // Archived tasks are left out. The merge function keeps the later value, so duplicate task
        // keys do not make Collectors.toMap throw IllegalStateException.
        Map<Integer, String> allTasksDisplayNameMap = taskKeyToTaskBaseMap.keySet().stream()
                .map(taskKeyToTaskBaseMap::get)
                .filter(tb -> !tb.isArchived())
                .collect(Collectors.toMap(TaskBase::getTaskObjKey, TaskBase::getName, (before, after) -> after));

        ValidationException ve = new ValidationException();
        StringBuilder doneMessage = new StringBuilder();

        // This step may correct values in the form and adds a message for each value it rejects.
        ganttIF.correctValuesForRescheduleModel(rb, fs, projBase, scheduleCalendar, taskKeyList,
                taskKeyToTaskBaseMap, allTasksDisplayNameMap, ve);
        // Non-SP two-tier editors run over AJAX, so they get a JSON error. The other editors are
        // rendered again with the messages and the user's input, and isUpdate and
        // isValidateException mark the form as unsaved.
        if (ve.hasMessage()) {
            if (isNonSPTwoTier) {
                cont.put("msg", ve.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            } else {
                cont.put("isUpdate", "true");
                cont.put("isValidateException", "true");
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                editGanttModel(cont, fs);
                return;
            }
        }

        // The second check validates the predecessors and the task data. It fills
        // allTaskPredecessorsMap and may add informational text to doneMessage that is shown after
        // success.
        ganttIF.validateForRescheduleModel(cont, fs, ve, doneMessage, rb, project,
                taskKeyList, allTaskPredecessorsMap, numberToTaskKeyMap, taskKeyToNumberMap,
                taskKeyToTaskBaseMap, allTasksDisplayNameMap);
        if (ve.hasMessage()) {
            if (isNonSPTwoTier) {
                cont.put("msg", ve.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, ve);
                return;
            } else {
                cont.put("isUpdate", "true");
                cont.put("isValidateException", "true");
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                editGanttModel(cont, fs);
                return;
            }
        }
        List<Map<String, Object>> scheduleItemList = ganttIF.packageScheduleItems(fs, projBase,
                taskKeyList,taskKeyToNumberMap,
                taskKeyToTaskBaseMap, allTaskPredecessorsMap);

        // For three-tier projects every topic, in tree order, gets a bundle weight: the posted
        // bundle_weight_<key> value, or the topic's current absolute weight when none was posted.
        Map<Integer, Map<String, Object>> topicItemMap = new HashMap<>();
        if (projBase.isThreeTier()) {
            TreeRoot treeRoot = project.getTreeRoot();
            List<TreeNode> allTopics = treeRoot.getAllNodesInOrder();
            for (TreeNode node : allTopics) {
                TopicBase topicBase = (TopicBase) node.getValue();
                int topicObjKey = topicBase.getTopicObjKey();

                Map<String, Object> topicItem = new HashMap<>();
                topicItem.put("bundle_weight",
                        fs.getInt("bundle_weight_" + topicObjKey, topicBase.getAbsWeight()));

                topicItemMap.put(topicObjKey, topicItem);
            }
        }

        boolean isSupportResMgt = company.hasRMModule() && project.getProjBase().isProjResourceEnabled();
        // A project whose finish date is empty, that is whose yyyymmdd value is 0 or less, is
        // being scheduled for the first time.
        boolean isFirstSchedule = project.getProjBase().getFinish().getYYYYMMDD() <= 0;

        // On a rescheduled project with resource management, the user must first decide how
        // planned hours are redistributed. hadDoneResplit is set by resplitNeededHours on the way
        // back, which lets the second pass through here skip the question. Non-SP two-tier
        // projects treat every task of the project as changed; others compute the changed tasks
        // from the packaged items.
        if (isSupportResMgt && !cont.containsKey("hadDoneResplit") && !isFirstSchedule) {
            List<Integer> beChangedTaskKeyList = null;
            if (projBase.isNonSPTwoTier()) {
                beChangedTaskKeyList = new ArrayList<>(_taskIF.getTaskBaseKeyList(_taskIF.getAllTasksByProject(project)));
            } else {
                beChangedTaskKeyList = ganttIF.getScheduleBeChangedTaskKeyList(company, user, project.getProjObjKey(),
                        scheduleItemList, numberToTaskKeyMap, taskKeyToNumberMap, taskKeyToTaskBaseMap);
            }

            // When tasks changed, or the project was never scheduled, nothing is written yet. The
            // changed keys are kept in the session. Non-SP two-tier editors get a JSON
            // "resplitNeededHours" flag and ask the user themselves. The others are sent to
            // resplitNeededHours, which caches this form and shows the choice page.
            if (beChangedTaskKeyList.size() > 0 || !projBase.isScheduled()) {
                session.setAttribute(cont, domainId, "beChangedTaskKeyList", beChangedTaskKeyList);
                if (projBase.isNonSPTwoTier()) {
                    JSONObject responseData = new JSONObject();
                    try {
                        responseData.put("resplitNeededHours", "Y");
                    } catch (org.json.JSONException e) {
                        _cat.error("JSONException", e);
                    }
    
                    TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
                    return;
                } else {
                    resplitNeededHours(cont, fs);
                    return;
                }
            }

        }

        // The packaged items, topic weights and status date are written as the new schedule.
        ganttIF.rescheduleForGanttModel(company, pp.getProject(), scheduleItemList, topicItemMap,
                statusDate);

        // The project cache is cleared before each later step that loads the project, so the SP
        // progress reset, the recalculation, the performance refresh and the critical path all
        // read the schedule just written.
        projectIF.removeCachedObjectsOfProject(company, project.getProjObjKey());

        if (project.getProjBase().isSPProject()) {
            spProjIF.resetSpWorkingProgressScheduleAndPercentCompletion(company, user, project, null);
        }
        ganttIF.recalculateTaskSchedule(company, project.getProjObjKey());


        // 强制更新缓存
        projectIF.removeCachedObjectsOfProject(company, project.getProjObjKey());
        ProjPerformance.refreshProjPerformanceButClearCachedDataFirst(company,
                project.getProjObjKey());

        projectIF.removeCachedObjectsOfProject(company, project.getProjObjKey());
        // The reloaded project replaces the local copy, so the critical path and the new cached
        // path are based on the new schedule.
        project = projectIF.getProject(company, project.getProjObjKey());
        _taskIF.resetTaskCriticalPath(company, project);

        pp = new ProjectPath(company, user, project);
        ProjectPath.cacheProjectPath(cont, session, pp);

        // The success text goes before any notes that validation added to doneMessage.
        doneMessage.insert(0, rb.getString("msg.done.reschedule_completed"));

        // A first schedule never asks the user: planned time is always resplit for the changed
        // tasks. After the user's choice, resplitType 1 resplits planned time, 2 clears the
        // reserved usages, and any other value does neither.
        if (isSupportResMgt && isFirstSchedule) {
            List<Integer> beChangedTaskKeyList = ganttIF.getScheduleBeChangedTaskKeyList(company, user, project.getProjObjKey(),
                    scheduleItemList, numberToTaskKeyMap, taskKeyToNumberMap, taskKeyToTaskBaseMap);
            resourceIF.resplitPlannedTimeToTaskReservedResourceUsages(company, project, beChangedTaskKeyList);
        } else if (isSupportResMgt && cont.containsKey("hadDoneResplit")
                && cont.containsKey("resplitType")) {
            List<Integer> beChangedTaskKeyList = (List<Integer>) session.getAttribute(cont,
                    domainId, "beChangedTaskKeyList");
            int resplitType = (int) cont.get("resplitType");

            if (resplitType == 1) {
                if (beChangedTaskKeyList != null) {
                    resourceIF.resplitPlannedTimeToTaskReservedResourceUsages(company, project,
                            beChangedTaskKeyList);
                }
            } else if (resplitType == 2) {
                if (beChangedTaskKeyList != null) {
                    resourceIF.resplitClearTaskReservedResourceUsages(company,
                            beChangedTaskKeyList);
                }
            }
        }

        // After any reschedule with resource management, milestone tasks lose their resource
        // usages, and tasks whose resources were released are listed in the done message. Task
        // names are HTML-escaped because the message is built as HTML with br and ul elements.
        if (isSupportResMgt) {
            resourceIF.clearResourceUsagesOfMilestoneTask(company, project);
            List<TaskBase> releaseTaskList = resourceIF.releaseTaskResources(company, project);
            if (releaseTaskList != null && releaseTaskList.size() > 0) {
                doneMessage.append("<br/><br/>")
                        .append(rb.getString("wm.msg.resource.release_task_resource"))
                        .append(" :").append("<ul>");
                releaseTaskList.forEach(tb ->
                        doneMessage.append("<li>").append(StringEscapeUtils.escapeHtml4(tb.getName())).append("</li>"));
                doneMessage.append("</ul>");
            }
        }
        // Non-SP two-tier editors get JSON with isOK set in the context. The other editors get a
        // done page whose continue button reopens the schedule editor.
        if (projBase.isNonSPTwoTier()) {
            JSONObject responseData = new JSONObject();
            cont.put("isOK", "Y");

            TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);

        } else {

            TMWMUtil.setDoneMessage(cont, doneMessage.toString());
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_edit_gantt_schedule_model");
            TMWMUtil.setDisplay(cont, null, "p_edit_gantt_schedule_model", null);
        }
    }

    /**
     * Handles the planned-hours resplit question raised by doEditGanttModel. The form decides the
     * mode: "cancel" abandons the reschedule, "continue" reruns it with the chosen resplit type,
     * and neither key shows the question.
     */
    public void resplitNeededHours(WebContext cont, FormSetting fs)
            throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        String domainId = company.getDomainId();

        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        boolean isNonSPTwoTier = pp.getProject().getProjBase().isNonSPTwoTier();

        // Only companies with the resource management module get here; others are rejected.
        if (!company.hasRMModule()) {
            throw new AccessViolationServerException("not support humanResMgt");
        }
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        // Cancel drops the saved reschedule form. In the full editor, every changed task is marked
        // as taskid_<key> on the cached editor form, so the editor highlights the tasks that would
        // have been affected, and the changed-task list is removed.
        if (fs.containsKey("cancel")) {
            session.removeAttribute(cont, domainId, "resplitFs");
            if (isNonSPTwoTier) {
                TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
                return;
            } else {
                List<Integer> beChangedTaskKeyList = (List<Integer>) session.getAttribute(cont,
                        domainId, "beChangedTaskKeyList");
                FormSetting cachedFs = (FormSetting) session.getAttribute(cont, domainId,
                        "cachedFs");

                for (int taskKey : beChangedTaskKeyList) {
                    cachedFs.markLabel("taskid_" + taskKey);
                }

                session.setAttribute(cont, domainId, "cachedFs", cachedFs);
                session.removeAttribute(cont, domainId, "beChangedTaskKeyList");
                if (isNonSPTwoTier) {
                    TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
                    return;
                } else {
                    TMWMUtil.setFormSetting(cont, fs);
                    editGanttModel(cont, fs);
                    return;
                }
            }
        } else if (fs.containsKey("continue")) {
            int resplitType = fs.getInt("resplitType", 0);
            FormSetting resplitFs = (FormSetting) session.getAttribute(cont, domainId,
                    "resplitFs");
            cont.put("resplitType", resplitType);
            cont.put("hadDoneResplit", "Y");

            doEditGanttModel(cont, resplitFs);
            return;
        }

        // On the first pass, the form passed in by doEditGanttModel is saved. The later "continue"
        // request carries only the user's choice, not the whole schedule form.
        session.setAttribute(cont, domainId, "resplitFs", fs);
        if (isNonSPTwoTier) {
            TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
            return;
        } else {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "p_edit_gantt_schedule_model",
                    "p_resplit_needed_hours_for_gantt_model");
        }
    }

    /**
     * Saves the project's current schedule as a new baseline, logs the change against the current
     * draft, and answers with JSON in every case.
     */
    private void doSaveBaseLine(WebContext cont) throws SkipTemplateException, ServerException {
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Company sessionCompany = TMWMUtil.getCompany(cont);
        // The posted company_id must name a company in the session's domain with the same company
        // key as the session. This keeps the baseline inside the user's own company.
        String companyID = fs.getValue("company_id");
        String domainID = sessionCompany.getDomainId();
        Company company = companyDao.loadCompanyByID(domainID, companyID);
        if (company == null || company.getCompanyKey() != sessionCompany.getCompanyKey()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot doSaveBaseLine for company " + companyID);
        }
        // The company cache is dropped before the baseline-date setting is read, so a recently
        // changed setting is used.
        companyIF.removeCachedCompany(domainID, companyID);
        List<TaskBase> taskList = pp.getProject().getTasks();
        
        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            // Missing rights are reported as a JSON message instead of an exception, because this
            // endpoint is called over AJAX.
            if (!pp.canManage() && !pp.canSchedule()) {
                ve.addMessage("user " + user.getUserKey() + " cannot doSaveBaseLine , project:" + pp.getProjObjKey());
                TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
                return;
            }
            
            String nextBaselineDateBasedOnActualDate = company.getBaselineDateByActualDate();
            ganttIF.saveToBaseLine(company, pp.getProject(), taskList, nextBaselineDateBasedOnActualDate, false);
            
            ScheduleDraft sd = _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), pp.getProjObjKey());
            // When there is no current draft, the log entry uses draft key 0.
            int draftKey = 0;
            if (sd != null) {
                draftKey = sd.getDraftKey();
            }
            
            String reason = fs.getValue("why_change");
            _taskIF.createBaselineScLog(company.getCompanyKey(), pp.getProjObjKey(), draftKey, user.getUserKey(), 
                    reason, user.getResourceBundle(), "B");
            
            projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
            Project project = projectIF.getProject(company, pp.getProject().getProjObjKey());
    
            pp = new ProjectPath(company, user, project);
            ProjectPath.cacheProjectPath(cont, session, pp);
        } catch (Exception e) {
            // Any failure is logged and reported with the generic settings-failure message key.
            _cat.warn("Do Edit Gantt Setting failed!", e);
            ve.addMessage("msg.do_edit_gantt_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }
    /**
     * Saves the current percent completion of every task as the committed progress. It is refused
     * while the project's status date is later than today.
     */
    private void doSavePercentCompletion(WebContext cont)
            throws SkipTemplateException, ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        // The project is reloaded instead of taken from the cached path, so the task list reflects
        // the latest stored progress.
        Project project = projectIF.getProject(company, pp.getProject().getProjObjKey());
        ProjectBase projBase = project.getProjBase();
        CtuResourceBundle rb = user.getResourceBundle();

        List<TaskBase> taskList = project.getTasks();
        if (!pp.canManage() && !pp.canSchedule()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot doSavePercentCompletion , project:" + pp.getProjObjKey());
        }

        CtuDate today = new CtuDate();
        today.setToToday();
        // Dates are compared as yyyymmdd integers. Year, month and day sit in descending digit
        // positions, so the integer order is the calendar order.
        int iToday = today.getYYYYMMDD();

        int iStatusDate = projBase.getStatusDay().getYYYYMMDD();

        projBase.getCommittedStatusDay().getYYYYMMDD();

        // 判斷status date > today
        if (iStatusDate > iToday) {
            ValidationException ve = new ValidationException();
            ve.addMessage(rb
                    .getString("msg.validation.save_percent_completion.status_date_late_than_today"));
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "p_gantt_working_progress");
            return;

        }

        ganttIF.saveToPercentCompletion(company, pp.getProject(), taskList);

        // The project is reloaded and the path cached again, so the working-progress page shows
        // the new committed status date.
        projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
        project = projectIF.getProject(company, pp.getProject().getProjObjKey());

        pp = new ProjectPath(company, user, project);
        ProjectPath.cacheProjectPath(cont, session, pp);

        TMWMUtil.setDoneMessage(cont, "msg.done.gantt_save_percent_completion_completed");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_gantt_working_progress");

        // Coming from the dashboard, no page or frame template is chosen and the page is marked
        // Printable.
        if (fs.containsKey("fromdashboard")) {
            cont.put("Printable", true);
            cont.put("fromdashboard", true);
            TMWMUtil.setDisplay(cont, null, null, null);
        } else {
            TMWMUtil.setDisplay(cont, null, "p_gantt_working_progress", null);
        }
    }

    /**
     * Opens the per-user Gantt display settings dialog. isIgnoreDefaultData true keeps the values
     * already in the form, as the query action needs; false overwrites them with the stored
     * settings.
     */
    public void editGanttSetting(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }

        Project proj = pp.getProject();
        TreeRoot treeRoot = proj.getTreeRoot();
        if(!proj.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }
        if(!isIgnoreDefaultData){
            GanttSettings ganttSettings =
                    ganttIF.getGanttSettings(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey());
            // Without stored settings only wbs_depth is set, to 0. All other fields keep whatever
            // the form holds.
            if (ganttSettings == null) {
                fs.put("wbs_depth", String.valueOf(0));
            } else {
                ganttSettings.toFormSetting(fs);
            }
    
            // Only managers see the project-wide critical-path fields, filled from the project.
            // Other users' forms never contain them.
            if (pp.canManage()) {
                fs.put("cp_marked_by_flag", proj.getProjBase().getCpMarkedByFlag());
                fs.put("cp_float_criteria", String.valueOf(proj.getProjBase().getCpFloatCriteria()));
            }
        }
        

        int startingPoint = fs.getInt("starting_point", 0);
        // A starting point other than 0 or the project itself names a tree node. Its topic summary
        // (three-tier) or task name (otherwise) is shown as the range. A key not found in the tree
        // shows no name.
        if (startingPoint > 0 && startingPoint != proj.getProjObjKey()) {

            TreeNode rangeTopicNode = treeRoot.getTreeNode(startingPoint);

            if (rangeTopicNode != null) {
                String rangeTopicName = null;
                if (proj.getProjBase().isThreeTier()) {
                    TopicBase rangeTopic = (TopicBase) rangeTopicNode.getValue();
                    rangeTopicName = rangeTopic.getTopicSummary();
                } else {
                    TaskBase rangeTask = (TaskBase) rangeTopicNode.getValue();
                    rangeTopicName = rangeTask.getName();
                }

                cont.put("rangeTopicName", rangeTopicName);
            }
        }

        // The maximum WBS depth below the starting point bounds the depth choices in the dialog.
        cont.put("maxWbsDepth", ganttIF.getMaxWbsDepth(proj, startingPoint));
        cont.put("Printable", fs.containsKey("prt"));
        cont.put("isKendoWin", true);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_gantt_edit_setting", "p_gantt_edit_setting");
    }

    /**
     * Handles the three actions of the settings dialog: query, restore defaults and save. The
     * result is always answered as JSON, and every exception, including a disabled Gantt, becomes
     * the generic failure message.
     */
    public void doEditGanttSetting(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        FormSetting fs = TMWMUtil.newFormSetting(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            if(!proj.getProjBase().isGanttEnabled()) {
                throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
            }

            // doQuery only re-renders the dialog with the posted values and saves nothing.
            if (fs.containsKey("doQuery")) {
                editGanttSetting(cont, fs, true);
                responseData.put("doQuary", true);
            } else if(fs.containsKey("doRestore")){
                // Restore deletes the stored settings and clears the form, so the dialog reopens
                // with the defaults.
                ganttIF.deleteGanttSettings(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey());
                
                //設定reset完就進去設定視窗
                fs.clear();
                editGanttSetting(cont, fs, false);
                
                responseData.put("doRestore", true);
            }
            else {
                // The date range and cp_float_criteria are checked before anything is saved. A
                // failed date check also marks the shared dateRange label.
                if (!BasicValidation.validateDateOrder(fs, "to_date",
                        rb.getString("wm.label.gantt_setting_date_range"), "from_date",
                        rb.getString("wm.label.query_date_range"),
                        rb.getString("wm.label.query_date_range"), true, ve)) {
                    fs.markLabel("dateRange");
                }
                BasicValidation.validateInteger(fs, "cp_float_criteria", true, ve);
                if (ve.hasMessage()) {
                    TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
                    return;
                }
    
                // Saving replaces the settings: the old record is deleted before the new one is
                // created from the form, so there is at most one per user and project.
                ganttIF.deleteGanttSettings(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey());
                ganttIF.createGanttSettings(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey(),
                        fs);
                // The form's critical-path fields are saved to the project only for managers. The
                // project is then reloaded and the critical path recomputed, so every user's chart
                // reflects the new criteria.
                if (pp.canManage()) {
                    projectIF.updateProjCpSetting(company.getCompanyKey(), proj.getProjObjKey(), fs);
                    projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
                    proj = projectIF.getProject(company, proj.getProjObjKey());
                    _taskIF.resetTaskCriticalPath(company, proj);
                }
                
                responseData.put("doSetting", true);
            }
        } catch (Exception e) {
            _cat.warn("Do Edit Gantt Setting failed!", e);
            ve.addMessage("msg.do_edit_gantt_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    /**
     * Opens the per-user column settings of the schedule editor. isIgnoreDefaultData true keeps
     * the posted values after a failed save.
     */
    public void editGanttEditSetting(WebContext cont, FormSetting fs, boolean isIgnoreDefaultData)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }

        Project proj = pp.getProject();
        if(!proj.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }
        if(!isIgnoreDefaultData){
            GanttEditSettings ganttEditSettings =
                    ganttIF.getGanttEditSettings(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey());

            // With nothing stored, the fixed columns default to "1005" and the normal columns to
            // the application-wide default.
            if (ganttEditSettings == null) {
                fs.put("fixed_columns", "1005");
                fs.put("normal_columns", AppConstants.GANTT_EDIT_SETTING_NORMAL_COLUMNS_DEFAULT);
            } else {
                ganttEditSettings.toFormSetting(fs);
            }
        }
        
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_edit_gantt_schedule_model",
                "p_gantt_edit_setting_for_form");
    }

    /**
     * Restores or saves the user's editor column settings. Afterwards it returns to the schedule
     * editor, or re-renders the dialog after a validation failure.
     */
    public void doEditGanttEditSetting(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);
        Project proj = pp.getProject();

        if(!proj.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }

        // Restore deletes the stored settings and reopens the dialog with the defaults instead of
        // returning to the editor.
        if(fs.containsKey("doRestore")){
            ganttIF.deleteGanttEditSettings(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey());
            
            //設定reset完繼續留在視窗內進行參數設定
            fs.clear();
            editGanttEditSetting(cont, fs, false);
            return;
        }
        try {
            ValidationException ve = new ValidationException();
            BasicValidation.validateEmpty(fs, "fixed_columns", false, ve);
            BasicValidation.validateEmpty(fs, "normal_columns", false, ve);

            // The validation exception is thrown into the catch below, so the dialog is
            // re-rendered with the posted values (true keeps them) and the stored settings are
            // left untouched.
            if (ve.hasMessage()) {
                throw ve;
            }
            // Saving replaces the stored row: delete, then create from the form.
            ganttIF.deleteGanttEditSettings(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey());
            ganttIF.createGanttEditSettings(company.getCompanyKey(), user.getUserKey(), proj.getProjObjKey(), fs);

        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            editGanttEditSetting(cont, fs, true);
            return;
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.gantt_edit_setting_updated");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_edit_gantt_schedule_model");
        TMWMUtil.setDisplay(cont, null, "p_edit_gantt_schedule_model", null);
    }

    /**
     * Shows the working-progress page. It decides the query values from three sources: a
     * date-range reset, the values remembered from the user's last visit, or the request. It
     * stores the chosen values as the new remembered form and adds draft, progress log and button
     * state for the template.
     */
    private void showWorkingProgress(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        int projObjKey = pp.getProjObjKey();
        Project project = pp.getProject();
        ProjectBase projBase = pp.getProject().getProjBase();
        if(!project.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }
        // Request values come first, with the project's start and end dates, interval "2" and type
        // "2" as fallbacks.
        String fromDateStr = fs.getValue("from_date", projBase.getStartCtuDate().toString());
        String toDateStr = fs.getValue("to_date", projBase.getEndCtuDate().toString());
        String interval = fs.getValue("interval", "2");
        String startingPointStr = fs.getValue("show_range_topic", "");
        int startingPoint = fs.getInt("starting_point", 0);
        String wbsDepth = fs.getValue("wbs_depth", String.valueOf(0));
        String type = fs.getValue("type", "2");
        String isDisplayBasic = fs.getValue("display_basic", "");
        String isDisplayActual = fs.getValue("display_actual", "");
        String isDisplayPlan = fs.getValue("display_plan", "");

        // Any set_date_range request drops the remembered form for this company, project and user.
        if (fs.containsKey("set_date_range")) {// 要改設定時間範圍

            session.removeAttribute(cont, company.getDomainId(),
                    company.getCompanyKey() + "#" + project.getProjObjKey() + "#"
                    + user.getUserKey() + "#" + "p_gantt_working_progress");

            // With "Y" the range starts at the committed status date. Its end is today plus 30
            // days when sd.isOlder(todayPlus30) is true, and the status date otherwise; when one
            // of them is missing, the other is used. Interval, WBS depth and type are reset to 2,
            // 0 and 1.
            if (fs.getValue("set_date_range", "N").equals("Y")) {
                CtuDate pssd = projBase.getCommittedStatusDay();
                CtuDate sd = projBase.getStatusDay();
                CtuDate todayPlus30 = null;
                todayPlus30 = new CtuDate(new Date());
                if (todayPlus30 != null && !todayPlus30.isEmpty()) {
                    todayPlus30.addDays(30);
                }

                if (pssd != null && !pssd.isEmpty()) {
                    fromDateStr = pssd.toString();
                }

                if (sd != null && !sd.isEmpty() && todayPlus30 != null && !todayPlus30.isEmpty()) {

                    if (sd.isOlder(todayPlus30)) {
                        toDateStr = todayPlus30.toString();
                    } else {
                        toDateStr = sd.toString();

                    }

                } else if (sd != null && !sd.isEmpty()) {
                    toDateStr = sd.toString();
                } else if (todayPlus30 != null && !todayPlus30.isEmpty()) {
                    toDateStr = todayPlus30.toString();
                }

                interval = "2";
                wbsDepth = "0";
                type = "1";

            }
            // Unless this is a query, all three display series are switched on. The values "1",
            // "2" and "3" are the ones the report handlers compare display_basic, display_actual
            // and display_plan against.
            if (!fs.containsKey("doQuery")) {
                isDisplayBasic = "1";
                isDisplayActual = "2";
                isDisplayPlan = "3";
            }

        } else {

            // Without a reset, the remembered form from the last visit overrides every request
            // value. Only a first visit falls back to the request, with all three series shown by
            // default.
            FormSetting oldFs = (FormSetting) session.getAttribute(cont, company.getDomainId(),
                    company.getCompanyKey() + "#" + project.getProjObjKey() + "#"
                    + user.getUserKey() + "#" + "p_gantt_working_progress");

            if (oldFs != null) {
                fromDateStr = oldFs.getValue("from_date", projBase.getStartCtuDate().toString());
                toDateStr = oldFs.getValue("to_date", projBase.getEndCtuDate().toString());
                interval = oldFs.getValue("interval", "2");
                startingPointStr = oldFs.getValue("show_range_topic", "");
                startingPoint = oldFs.getInt("starting_point", 0);
                wbsDepth = oldFs.getValue("wbs_depth", String.valueOf(0));
                type = oldFs.getValue("type", "2");
                isDisplayBasic = oldFs.getValue("display_basic", "");
                isDisplayActual = oldFs.getValue("display_actual", "");
                isDisplayPlan = oldFs.getValue("display_plan", "");
            } else {
                isDisplayBasic = fs.getValue("display_basic", "1");
                isDisplayActual = fs.getValue("display_actual", "2");
                isDisplayPlan = fs.getValue("display_plan", "3");
            }
        }

        // The resolved values are written back, so the template and the remembered form both hold
        // the same complete set.
        fs.put("from_date", fromDateStr);
        fs.put("to_date", toDateStr);
        fs.put("interval", interval);
        fs.put("show_range_topic", startingPointStr);
        fs.put("starting_point", String.valueOf(startingPoint));
        fs.put("wbs_depth", wbsDepth);
        fs.put("type", type);
        fs.put("display_basic", isDisplayBasic);
        fs.put("display_actual", isDisplayActual);
        fs.put("display_plan", isDisplayPlan);
        cont.put("maxWbsDepth", ganttIF.getMaxWbsDepth(project, startingPoint));



        ScheduleDraft currentScheduleDraft = ganttIF.computeCurrentScheduleDraft(company, projBase);
        List scLogList = _taskIF.loadSCLogsByScheduleDraft(projObjKey,
                currentScheduleDraft.getDraftKey(), "P");
        // hasTaskActivity is true when at least one task schedule of the project counts as
        // available.
        boolean hasTaskActivity = _taskIF.countAvailableTaskScheduleByProj(projObjKey) > 0;

        cont.put("currentScheduleDraft", currentScheduleDraft);
        cont.put("scLogList", scLogList);
        cont.put("hasTaskActivity", hasTaskActivity);

        // Today comes from the company's calendar. The save-progress button is disabled when the
        // status date is after today, or equals the last committed status date, in which case that
        // progress was already saved. Each case has its own message.
        int iStatusDate = project.getProjBase().getStatusDay().getYYYYMMDD();
        int iPreviousStatusDate = project.getProjBase().getCommittedStatusDay().getYYYYMMDD();
        int iToday = companyIF.getToday(company).getYYYYMMDD();

        //判斷狀態時間 > 今日，提示錯誤並不允許儲存有效進度
        if (iStatusDate > iToday) {
            cont.put("disabled_progress_button", true);
            cont.put("disabled_progress_button_msg",
                    rb.getString("msg.validation.save_percent_completion.status_date_late_than_today"));
        }
        // 判斷狀態時間等於上次有效進度時間，提示不允許再次儲存有效進度
        else if (iStatusDate == iPreviousStatusDate) {
            cont.put("disabled_progress_button", true);
            cont.put("disabled_progress_button_msg",
                    rb.getString("msg.validation.save_percent_completion.current_percent_completion_already_saved"));
        } else {
            cont.put("disabled_progress_button", false);
        }

        // The key joins company key, project key, user key and page name with "#", so each user
        // remembers one form per project.
        session.setAttribute(cont, company.getDomainId(),
                company.getCompanyKey() + "#" + project.getProjObjKey() + "#" + user.getUserKey()
                + "#" + "p_gantt_working_progress", fs);
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("Printable", true);
        if (fs.containsKey("fromdashboard")) {
            cont.put("fromdashboard", true);
        }
        TMWMUtil.setDisplay(cont, null, null, "p_gantt_working_progress");
    }

    /**
     * Builds the tabular S-curve report. It validates the query, resolves the date range, computes
     * the S-curve data, caches all of it for paging and export, and shows the first requested page
     * of 50 rows.
     */
    private void showWorkingProgressReport(WebContext cont)
            throws ServerException, SkipTemplateException {

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        int projObjKey = pp.getProjObjKey();
        Project project = pp.getProject();
        ProjectBase projBase = pp.getProject().getProjBase();
        // Managers get a showSaveOrApprovalButtonFlag object in the form, which the template reads
        // to show the save and approval buttons.
        UserProjRole upr = projectIF.computeUserProjRole(project, user);
        if (upr.canManage()) {
            boolean showSaveOrApprovalButtonFlag = true;
            fs.putObject("showSaveOrApprovalButtonFlag", showSaveOrApprovalButtonFlag);
        }
        if(!project.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }

        try {
            ValidationException ve = new ValidationException();
            // The query must have dates in order and at least one series selected. A series counts
            // as selected only when its value is exactly 1, 2 or 3 respectively.
            if (!BasicValidation.validateDateOrder(fs, "to_date",
                    rb.getString("wm.label.gantt_setting_date_range"), "from_date",
                    rb.getString("wm.label.query_date_range"),
                    rb.getString("wm.label.query_date_range"), true, ve)) {
                fs.markLabel("dateRange");
            }

            boolean isDisplayBasic = fs.getInt("display_basic", 0) == 1;
            boolean isDisplayActual = fs.getInt("display_actual", 0) == 2;
            boolean isDisplayPlan = fs.getInt("display_plan", 0) == 3;

            if (!isDisplayBasic && !isDisplayActual && !isDisplayPlan) {
                ve.addMessage("msg.validation.need_one_display_data");
                fs.markLabel("displayData");
            }
            if (ve.hasMessage()) {
                throw ve;
            }
        } catch (ValidationException ve) {
            cont.put("isShowReport", false);
            cont.put("isShowDiagram", false);

            ScheduleDraft currentScheduleDraft =
                    ganttIF.computeCurrentScheduleDraft(company, projBase);
            ProcessInstance currentScheduleProcessInstance = taskFlowIF.loadProcessInstance(
                    company.getCompanyKey(), currentScheduleDraft.getProcessInstanceKey());
            List scLogList = _taskIF.loadSCLogsByScheduleDraft(projObjKey,
                    currentScheduleDraft.getDraftKey(), "P");
            boolean hasTaskActivity = _taskIF.countAvailableTaskScheduleByProj(projObjKey) > 0;

            cont.put("currentScheduleDraft", currentScheduleDraft);
            cont.put("currentScheduleProcessInstance", currentScheduleProcessInstance);
            cont.put("scLogList", scLogList);
            cont.put("hasTaskActivity", hasTaskActivity);

            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

            if (fs.containsKey("fromdashboard")) {
                cont.put("Printable", true);
                cont.put("fromdashboard", true);

                rm.forwardRequest(cont, "p_gantt_working_progress");
            } else {
                TMWMUtil.setDisplay(cont, null, "p_gantt_working_progress",
                        "p_gantt_working_progress");
            }
            return;
        }

        try {
            CtuDate fromDate = null;
            String fromDateStr = fs.getValue("from_date", "");
            // An empty from_date falls back to the project start. An empty to_date falls back to
            // the project end, or, when the project has none, to the from date plus the days of
            // its month. For example, a from date in a 30-day month gives an end 30 days later.
            if (fromDateStr.equals("")) {
                fromDate = new CtuDate(projBase.getStartCtuDate().toString());
            } else {
                fromDate = new CtuDate(fromDateStr);
            }

            CtuDate toDate = null;
            String toDateStr = fs.getValue("to_date", "");
            if (toDateStr.equals("")) {
                if (projBase.getEndCtuDate() != null && !projBase.getEndCtuDate().isEmpty()) {
                    toDate = new CtuDate(projBase.getEndCtuDate().toString());
                } else {
                    toDate = new CtuDate(fromDate.getYYYYMMDD());
                    toDate.addDays(toDate.getDaysInMonth());
                }
            } else {
                toDate = new CtuDate(toDateStr);
            }

            int interval = fs.getInt("interval", 2);
            int startingPoint = fs.getInt("starting_point", 0);
            // wbs_depth defaults to -1 here, while the working-progress page defaults it to 0.
            int wbsDepth = fs.getInt("wbs_depth", -1);
            int type = fs.getInt("type", 1);
            boolean isDisplayBasic = fs.getInt("display_basic", 0) == 1;
            boolean isDisplayActual = fs.getInt("display_actual", 0) == 2;
            boolean isDisplayPlan = fs.getInt("display_plan", 0) == 3;

            int iStatusDate = project.getProjBase().getStatusDay().getYYYYMMDD();
            int iPreviousStatusDate = project.getProjBase().getCommittedStatusDay().getYYYYMMDD();
            int iToday = companyIF.getToday(company).getYYYYMMDD();

            //判斷狀態時間 > 今日，提示錯誤並不允許儲存有效進度
            if (iStatusDate > iToday) {
                cont.put("disabled_progress_button", true);
                cont.put("disabled_progress_button_msg",
                        rb.getString("msg.validation.save_percent_completion.status_date_late_than_today"));
            }
            // 判斷狀態時間等於上次有效進度時間，提示不允許再次儲存有效進度
            else if (iStatusDate == iPreviousStatusDate) {
                cont.put("disabled_progress_button", true);
                cont.put("disabled_progress_button_msg",
                        rb.getString("msg.validation.save_percent_completion.current_percent_completion_already_saved"));
            } else {
                cont.put("disabled_progress_button", false);
            }

            // The resolved dates and interval are written back, so the remembered form holds
            // concrete values even when the request left them empty.
            fs.put("from_date", fromDate.toString());
            fs.put("to_date", toDate.toString());
            fs.put("interval", "" + interval);
            cont.put("isShowReport", true);
            cont.put("isShowDiagram", false);
            cont.put("display_basic", isDisplayBasic);
            cont.put("display_actual", isDisplayActual);
            cont.put("display_plan", isDisplayPlan);
            cont.put("type", type);
            cont.put("interval", interval);
            cont.put("yearMode", 0);
            cont.put("maxWbsDepth", ganttIF.getMaxWbsDepth(project, fs.getInt("starting_point", 0)));

            List<SCurveTaskData> scDataList = ganttIF.getSCurveRawData(company, project, fromDate,
                    toDate, isDisplayActual, isDisplayBasic, isDisplayPlan, startingPoint, wbsDepth,
                    interval, type, 0);
            // The whole result list is cached. The page handler and the Excel export both read it
            // from this attribute rather than computing it again.
            session.setAttribute(cont, company.getDomainId(), "p_gantt_working_progress_report",
                    scDataList);

            int pageNum = fs.getInt("page", 1);
            // Rows are shown 50 per page. page defaults to 1.
            int recordNumPerPage = 50;
            int totalPages = CtuWMUtil.calculateTotalPages(scDataList, recordNumPerPage);
            List resultScDataList = CtuWMUtil.makePage(scDataList, pageNum, recordNumPerPage);
            cont.put("pageNum", pageNum);
            cont.put("totalPages", totalPages);
            cont.put("scDataList", resultScDataList);

            ScheduleDraft currentScheduleDraft =
                    ganttIF.computeCurrentScheduleDraft(company, projBase);
            ProcessInstance currentScheduleProcessInstance = taskFlowIF.loadProcessInstance(
                    company.getCompanyKey(), currentScheduleDraft.getProcessInstanceKey());
            List scLogList = _taskIF.loadSCLogsByScheduleDraft(projObjKey,
                    currentScheduleDraft.getDraftKey(), "P");
            boolean hasTaskActivity = _taskIF.countAvailableTaskScheduleByProj(projObjKey) > 0;

            cont.put("currentScheduleDraft", currentScheduleDraft);
            cont.put("currentScheduleProcessInstance", currentScheduleProcessInstance);
            cont.put("scLogList", scLogList);
            cont.put("hasTaskActivity", hasTaskActivity);
        } catch (Exception e) {
            e.printStackTrace();
            _cat.warn(e.getMessage());
        }

        // The report's form becomes the remembered working-progress form, so the next visit to the
        // page shows this query.
        session.setAttribute(cont, company.getDomainId(),
                company.getCompanyKey() + "#" + project.getProjObjKey() + "#" + user.getUserKey()
                + "#" + "p_gantt_working_progress", fs);
        TMWMUtil.setFormSetting(cont, fs);

        cont.put("Printable", true);
        if (fs.containsKey("fromdashboard")) {
            cont.put("fromdashboard", true);
            rm.forwardRequest(cont, "p_gantt_working_progress");

        }
        TMWMUtil.setDisplay(cont, null, null, "p_gantt_working_progress");
    }

    /**
     * Shows another page of the S-curve report from the list cached by showWorkingProgressReport.
     * Only the display flags are taken from the request; nothing is recomputed.
     */
    private void showWorkingProgressReportPage(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        FormSetting fs = new FormSetting(cont.getRequest());

        Project project = pp.getProject();
        if(!project.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }
        try {
            int wbsDepth = fs.getInt("wbs_depth", -1);
            boolean isDisplayBasic = fs.getInt("display_basic", 0) == 1;
            boolean isDisplayActual = fs.getInt("display_actual", 0) == 2;
            boolean isDisplayPlan = fs.getInt("display_plan", 0) == 3;
            int type = fs.getInt("type", 1);
            int interval = fs.getInt("interval", 2);
            int yearMode = 0;

            cont.put("isShowReport", true);
            cont.put("isShowDiagram", false);
            cont.put("display_basic", isDisplayBasic);
            cont.put("display_actual", isDisplayActual);
            cont.put("display_plan", isDisplayPlan);
            cont.put("type", type);
            cont.put("interval", interval);
            cont.put("yearMode", yearMode);
            cont.put("wbsDepth", wbsDepth);
            cont.put("maxWbsDepth", ganttIF.getMaxWbsDepth(project, fs.getInt("starting_point", 0)));

            // The cached list belongs to the last report query in this session, so the paging
            // request must follow a report request.
            List<SCurveTaskData> scDataList = (List<SCurveTaskData>) session.getAttribute(cont,
                    company.getDomainId(), "p_gantt_working_progress_report");

            int pageNum = fs.getInt("page", 1);
            int recordNumPerPage = 50;
            int totalPages = CtuWMUtil.calculateTotalPages(scDataList, recordNumPerPage);
            List resultScDataList = CtuWMUtil.makePage(scDataList, pageNum, recordNumPerPage);

            cont.put("pageNum", pageNum);
            cont.put("totalPages", totalPages);
            cont.put("scDataList", resultScDataList);

            ScheduleDraft currentScheduleDraft =
                    ganttIF.computeCurrentScheduleDraft(company, pp.getProject().getProjBase());
            ProcessInstance currentScheduleProcessInstance = taskFlowIF.loadProcessInstance(
                    company.getCompanyKey(), currentScheduleDraft.getProcessInstanceKey());
            List scLogList =
                    _taskIF.loadSCLogsByScheduleDraft(pp.getProject().getProjObjKey(),
                            currentScheduleDraft.getDraftKey(),
                            "P");
            boolean hasTaskActivity =
                    _taskIF.countAvailableTaskScheduleByProj(pp.getProject().getProjObjKey()) > 0;

            cont.put("currentScheduleDraft", currentScheduleDraft);
            cont.put("currentScheduleProcessInstance", currentScheduleProcessInstance);
            cont.put("scLogList", scLogList);
            cont.put("hasTaskActivity", hasTaskActivity);
        } catch (Exception e) {
            e.printStackTrace();
            _cat.warn(e.getMessage());
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_gantt_working_progress", "p_gantt_working_progress");
    }

    /**
     * Builds the S-curve diagram. Validation, date resolution and data retrieval work as in
     * showWorkingProgressReport; the difference is that a chart object is cached for the PNG
     * request, and the page shows the diagram instead of the table.
     */
    private void showWorkingProgressDiagram(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());

        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
        int projObjKey = pp.getProjObjKey();
        Project project = pp.getProject();
        ProjectBase projBase = pp.getProject().getProjBase();
        UserProjRole upr = projectIF.computeUserProjRole(project, user);
        if (upr.canManage()) {
            boolean showSaveOrApprovalButtonFlag = true;
            fs.putObject("showSaveOrApprovalButtonFlag", showSaveOrApprovalButtonFlag);
        }

        if(!project.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }

        try {
            ValidationException ve = new ValidationException();
            if (!BasicValidation.validateDateOrder(fs, "to_date",
                    rb.getString("wm.label.gantt_setting_date_range"), "from_date",
                    rb.getString("wm.label.query_date_range"),
                    rb.getString("wm.label.query_date_range"), true, ve)) {
                fs.markLabel("dateRange");
            }

            boolean isDisplayBasic = fs.getInt("display_basic", 0) == 1;
            boolean isDisplayActual = fs.getInt("display_actual", 0) == 2;
            boolean isDisplayPlan = fs.getInt("display_plan", 0) == 3;

            if (!isDisplayBasic && !isDisplayActual && !isDisplayPlan) {
                ve.addMessage("msg.validation.need_one_display_data");
                fs.markLabel("displayData");
            }
            if (ve.hasMessage()) {
                throw ve;
            }
        } catch (ValidationException ve) {
            cont.put("isShowReport", false);
            cont.put("isShowDiagram", false);

            ScheduleDraft currentScheduleDraft =
                    ganttIF.computeCurrentScheduleDraft(company, projBase);
            ProcessInstance currentScheduleProcessInstance = taskFlowIF.loadProcessInstance(
                    company.getCompanyKey(), currentScheduleDraft.getProcessInstanceKey());
            List scLogList = _taskIF.loadSCLogsByScheduleDraft(projObjKey,
                    currentScheduleDraft.getDraftKey(), "P");
            boolean hasTaskActivity = _taskIF.countAvailableTaskScheduleByProj(projObjKey) > 0;

            cont.put("currentScheduleDraft", currentScheduleDraft);
            cont.put("currentScheduleProcessInstance", currentScheduleProcessInstance);
            cont.put("scLogList", scLogList);
            cont.put("hasTaskActivity", hasTaskActivity);

            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setValidationMessages(cont, ve.getMessages());

            if (fs.containsKey("fromdashboard")) {
                cont.put("Printable", true);
                cont.put("fromdashboard", true);

                rm.forwardRequest(cont, "p_gantt_working_progress");
            } else {
                TMWMUtil.setDisplay(cont, null, "p_gantt_working_progress",
                        "p_gantt_working_progress");
            }
            return;
        }

        try {
            CtuDate fromDate = null;
            String fromDateStr = fs.getValue("from_date", "");
            if (fromDateStr.equals("")) {
                fromDate = new CtuDate(projBase.getStartCtuDate().toString());
            } else {
                fromDate = new CtuDate(fromDateStr);
            }

            CtuDate toDate = null;
            String toDateStr = fs.getValue("to_date", "");
            if (toDateStr.equals("")) {
                if (projBase.getEndCtuDate() != null && !projBase.getEndCtuDate().isEmpty()) {
                    toDate = new CtuDate(projBase.getEndCtuDate().toString());
                } else {
                    toDate = new CtuDate(fromDate.getYYYYMMDD());
                    toDate.addDays(toDate.getDaysInMonth());
                }
            } else {
                toDate = new CtuDate(toDateStr);
            }

            int interval = fs.getInt("interval", 2);
            int startingPoint = fs.getInt("starting_point", 0);
            int wbsDepth = fs.getInt("wbs_depth", -1);
            int type = fs.getInt("type", 1);
            boolean isDisplayBasic = fs.getInt("display_basic", 0) == 1;
            boolean isDisplayActual = fs.getInt("display_actual", 0) == 2;
            boolean isDisplayPlan = fs.getInt("display_plan", 0) == 3;

            int iStatusDate = project.getProjBase().getStatusDay().getYYYYMMDD();
            int iPreviousStatusDate = project.getProjBase().getCommittedStatusDay().getYYYYMMDD();
            int iToday = companyIF.getToday(company).getYYYYMMDD();

            //判斷狀態時間 > 今日，提示錯誤並不允許儲存有效進度
            if (iStatusDate > iToday) {
                cont.put("disabled_progress_button", true);
                cont.put("disabled_progress_button_msg",
                        rb.getString("msg.validation.save_percent_completion.status_date_late_than_today"));
            }
            // 判斷狀態時間等於上次有效進度時間，提示不允許再次儲存有效進度
            else if (iStatusDate == iPreviousStatusDate) {
                cont.put("disabled_progress_button", true);
                cont.put("disabled_progress_button_msg",
                        rb.getString("msg.validation.save_percent_completion.current_percent_completion_already_saved"));
            } else {
                cont.put("disabled_progress_button", false);
            }

            fs.put("from_date", fromDate.toString());
            fs.put("to_date", toDate.toString());
            fs.put("interval", "" + interval);
            cont.put("isShowReport", false);
            cont.put("isShowDiagram", true);
            cont.put("display_basic", isDisplayBasic);
            cont.put("display_actual", isDisplayActual);
            cont.put("display_plan", isDisplayPlan);
            cont.put("type", type);
            cont.put("interval", interval);
            cont.put("yearMode", 0);
            cont.put("maxWbsDepth", ganttIF.getMaxWbsDepth(project, fs.getInt("starting_point", 0)));

            List<SCurveTaskData> scDataList = ganttIF.getSCurveRawData(company, project, fromDate,
                    toDate, isDisplayActual, isDisplayBasic, isDisplayPlan, startingPoint, wbsDepth,
                    interval, type, 0);
            // Only the first S-curve series is drawn, marked with the project's status date and
            // using the query interval. An empty result leaves any chart cached by an earlier
            // request in place.
            if (scDataList != null && scDataList.size() > 0) {
                CtuDate statusDate = projBase.getStatusDay();

                ResourceChart chart = new ResourceChart();
                chart.createSCurveDiagram(scDataList.get(0), statusDate, interval,
                        user.getResourceBundle());
                // The chart is cached for showWorkingProgressDiagramUrl, which the page's image
                // element requests separately.
                session.setAttribute(cont, company.getDomainId(),
                        "p_gantt_working_progress_diagram", chart);
            }

            ScheduleDraft currentScheduleDraft =
                    ganttIF.computeCurrentScheduleDraft(company, projBase);
            ProcessInstance currentScheduleProcessInstance = taskFlowIF.loadProcessInstance(
                    company.getCompanyKey(), currentScheduleDraft.getProcessInstanceKey());
            List scLogList = _taskIF.loadSCLogsByScheduleDraft(projObjKey,
                    currentScheduleDraft.getDraftKey(), "P");
            boolean hasTaskActivity = _taskIF.countAvailableTaskScheduleByProj(projObjKey) > 0;

            cont.put("currentScheduleDraft", currentScheduleDraft);
            cont.put("currentScheduleProcessInstance", currentScheduleProcessInstance);
            cont.put("scLogList", scLogList);
            cont.put("hasTaskActivity", hasTaskActivity);
        } catch (Exception e) {
            e.printStackTrace();
            _cat.warn(e.getMessage());
        }

        session.setAttribute(cont, company.getDomainId(),
                company.getCompanyKey() + "#" + project.getProjObjKey() + "#" + user.getUserKey()
                + "#" + "p_gantt_working_progress", fs);

        cont.put("Printable", true);
        TMWMUtil.setFormSetting(cont, fs);
        if (fs.containsKey("fromdashboard")) {
            cont.put("Printable", true);
            cont.put("fromdashboard", true);
            rm.forwardRequest(cont, "p_gantt_working_progress");
        } else {
            TMWMUtil.setDisplay(cont, null, "p_gantt_working_progress", "p_gantt_working_progress");
        }
    }

    /**
     * Writes the cached S-curve chart as an 800 by 600 PNG. saveChart 1 turns it into a download
     * named SCurve.png; without it the image is sent inline. When no chart is cached the body
     * stays empty. The method always ends with SkipTemplateException.
     */
    private void showWorkingProgressDiagramUrl(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);

        ProjectPath.getCachedProjectPath(cont, session, true);

        FormSetting fs = new FormSetting(cont.getRequest());

        ResourceChart chart =
                (ResourceChart) session.getAttribute(cont, company.getDomainId(),
                        "p_gantt_working_progress_diagram");

        HttpServletResponse response = cont.getResponse();

        int saveChart = fs.getInt("saveChart", -1);

        if (1 == saveChart) {
            String fileName = "SCurve.png";
            response.setContentType("image/png");
            response.addHeader("Content-Disposition",
                    "attachment; filename=" + CtuUtil.getEncodingFileName(cont, fileName));
        }
        OutputStream out = null;
        try {
            out = response.getOutputStream();

            if (chart != null) {
                chart.writeChartAsPNG(out, 800, 600);
            }
        } catch (Exception e) {
            _cat.warn("Export Gantt Chart Exception:" + e.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        throw new SkipTemplateException();
    }

    /**
     * Exports the cached S-curve report as an Excel file. The rows are generated from the list
     * cached by the report request, written to a temporary file, sent as SCurve.xls, and the
     * temporary file is deleted.
     */
    private void showExportWorkingProgressReport(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        FormSetting fs = new FormSetting(cont.getRequest());
        String filePath = null;

        try {
            List<SCurveTaskData> scDataList = (List<SCurveTaskData>) session.getAttribute(cont,
                    company.getDomainId(), "p_gantt_working_progress_report");
            List<List<String>> dataList = ganttIF.genSCurveExcel(scDataList, user.getResourceBundle());
            filePath = ganttIF.transferScurveCsvToXlsFile(company, user, fs, pp,
                    TMWMUtil.getResourceBundle(cont), dataList);
        } catch (Exception e) {
            // Any failure while building the file is reported as a download error.
            _cat.warn("showExportWorkingProgressReport failed!", e);
            throw new InvalidParameterServerException("cannot download file");
        }

        File file = null;

        try {
            file = new File(filePath);
            SimpleFiles.sendFile(cont, file, "SCurve.xls", "application/octet-stream");
        } catch (SkipTemplateException e) {
            throw e;

        } finally {
            file.delete();
        }

        throw new InvalidParameterServerException("cannot download file");
    }

    /**
     * Shows the baseline approval form for the current schedule draft. It offers either the
     * running process instance or the project's baseline processes, and can be opened for a given
     * project through pKey.
     */
    private void editGanttTaskBaselineFlow(WebContext cont) throws ServerException, SkipTemplateException {
        List processesList = new LinkedList();
        List stateTransitionsList = new LinkedList();
        FormSetting fs = TMWMUtil.getFormSetting(cont);

        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = null;
        Project project = null;

        int projObjKey = fs.getInt("pKey", -1);
        // A pKey request loads that project and caches its path, so the following submit, which
        // reads the cached path, acts on the same project.
        if (projObjKey != -1) {
            project = projectIF.getProject(company, projObjKey);
            pp = new ProjectPath(company, user, project);
            ProjectPath.cacheProjectPath(cont, session, pp);
        } else {
            pp = ProjectPath.getCachedProjectPath(cont, session, false);
            project = pp.getProject();
        }

        if (!project.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }

        int processKey = fs.getInt("process_key", -999);
        ScheduleDraft scheduleDraft = _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), project.getProjObjKey());
        // The latest executed baseline process state is handed to the template together with the
        // draft.
        TaskflowBase previousProcessState = taskFlowIF.loadLatestExecutedProcessStateForBaseLine(company, project);

        // Besides managers and schedulers, a user to whom the draft is appointed (matched by user
        // id) may open the form.
        if (!pp.canManage() && !pp.canSchedule() && !scheduleDraft.isAppointedTo(user.getUserID())) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot editGanttTaskBaselineFlow , project:" + pp.getProjObjKey());
        }
        // For a running process, the current state instance and its outgoing transitions are
        // shown. Copies of the process key and reason are kept under the "_flow" names, external
        // processes are flagged, and the to-do owners are prepared.
        if (scheduleDraft.isUnderProcess()) {
            processKey = scheduleDraft.getProcessInstanceKey();
            int stateInstanceKey = scheduleDraft.getStateInstanceKey();

            ProcessInstance processInstance =
                    taskFlowIF.loadProcessInstance(company.getCompanyKey(), processKey);
            processesList.add(processInstance);
            fs.put("state_key", "" + stateInstanceKey);
            stateTransitionsList = taskFlowIF.loadStateTransitionInstances(processKey,
                    stateInstanceKey);

            fs.put("process_key_flow", "" + processKey);
            fs.put("why_change_flow", fs.getValue("why_change", ""));
            if (taskFlowExternalIF.isProcessExternal(company.getCompanyKey(), processInstance.getProcessKey())) {
                cont.put("isExternal", true);
            }
            prepareOriginOwner(cont, fs, scheduleDraft, company, user);

        } else {
            // Without a running process, the project's processes for category value 101 are
            // offered. The default one is used when no process_key (-999) was posted.
            List<ProjProcess> projprocesses = taskFlowIF.loadProjProcesses(company.getCompanyKey(), project.getProjObjKey(),
                    101);
            if (processKey == -999) {
                processKey = taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(), pp.getProjObjKey(),
                        101);
            }
            for (ProjProcess projprocess : projprocesses) {
                processesList.add(taskFlowIF.loadProcess(company.getCompanyKey(), projprocess.getProcessKey()));
            }
            stateTransitionsList = taskFlowIF.loadStateTransitions(company.getCompanyKey(), processKey, 0);

            fs.put("process_key", "" + processKey);
            fs.put("why_change", fs.getValue("why_change", ""));

        }
        TMWMUtil.setFormSetting(cont, fs);

        cont.put("processList", processesList);
        cont.put("transitions", stateTransitionsList);
        cont.put("ScheduleDraft", scheduleDraft);
        cont.put("previousProcessState", previousProcessState);
        cont.put("Printable", fs.containsKey("prt"));
        // Printable ("prt" present) forms are also flagged as Kendo windows for the template.
        if (fs.containsKey("prt")) {
            cont.put("isKendoWin", true);
        }
        TMWMUtil.setDisplay(cont, null, "to_do", "p_edit_gantt_task_baseline");
    }

    /**
     * Puts the original to-do owners of the draft's process into the context. Either the single
     * owner named by originTodoOwnerKey is loaded, or the owners are loaded and split into the
     * current user and the others.
     */
    private void prepareOriginOwner(WebContext cont, FormSetting fs, ScheduleDraft scheduleDraft,
            Company company, User user) throws ServerException {
        int originOwnerKey = fs.getInt("originTodoOwnerKey", -1);
        if (originOwnerKey != -1) {
            cont.put("originOwner", userIF.getUserByUserKey(company, originOwnerKey));
        } else {
            // Superusers pass -1 instead of their own user key to the owner query.
            List<UserBrief> originOwners = taskFlowIF.loadOriginTodoOwnersByConditions(company.getCompanyKey(),
                    scheduleDraft.getDraftKey(), user.isSuperUser() ? -1 : user.getUserKey());

            // For example, owners with keys 5 and 7 and a current user of 5 give hasOwnTodo true
            // and otherTodo holding only user 7.
            boolean hasOwnTodo = originOwners.stream().anyMatch(u -> u.getUserKey() == user.getUserKey());
            List<UserBrief> otherTodo = originOwners.stream()
                    .filter(u -> u.getUserKey() != user.getUserKey())
                    .collect(Collectors.toList());

            cont.put("hasOwnTodo", hasOwnTodo);
            cont.put("otherTodo", otherTodo);
            cont.put("originTodoOwners", originOwners);
        }
    }

    /**
     * JSON version of the baseline approval submit. It validates, creates the process instances on
     * the first submit, refreshes the cached project and executes the chosen action. Every
     * outcome, including access errors thrown inside the try, ends as a JSON response.
     */
    private void doEditGanttTaskBaselineFlow(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = TMWMUtil.newFormSetting(cont);

        UploadedFile uFile = null;
        int newObjKey = 0;
        String targetDir = "";
        int processInstanceKey = 0;
        Integer stateInstanceKey = 0;

        JSONObject responseData = new JSONObject();
        ValidationException ve = new ValidationException();
        try {
            ScheduleDraft scheduleDraft =
                    _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), pp.getProjObjKey());
    
            boolean isUnderProcess = scheduleDraft.isUnderProcess();
            // Once the process has started, only managers and users the draft is appointed to may
            // act; the schedule right alone is not enough here.
            if (isUnderProcess && (!pp.canManage() && !scheduleDraft.isAppointedTo(user.getUserID()))) {
                throw new AccessViolationServerException("Access deny, user " + user.getUserKey()
                        + " can't edit baseline process after process start!");
            }
            if (!isUnderProcess) {
                BasicValidation.validateEmpty(fs, "why_change",
                        rb.getString("wm.label.gantt_why_change"), false, ve);
            }
    
            BasicValidation.validateEmpty(fs, "process_key", rb.getString("wm.label.censorship_flow"),
                    false, ve);
    
            if (!fs.containsKey("state_key") || fs.getInt("state_key", 0) == 0) {
                ve.addMessage("state_key", rb.getString("wm.label.execute_action"), false,
                        "msg.validation.value_required");
                fs.markLabel("state_key");
            }
    
            if (fs.hasUploadedFile()) {
                BasicValidation.validateEmpty(fs, "desc", rb.getString("wm.label.desc"), false, ve);
                newObjKey = genKey.genKey("mod_log");
    
                targetDir = companyIF.getScheduleDocDir(company);
    
                try {
                    uFile = fs.getUploadedFile(targetDir, "" + newObjKey);
                } catch (FileSizeLimitException e) {
                    ve.addMessage(e.toValidationMessage());
                }
            }
    
            // Validation errors are returned as JSON instead of re-rendering the form.
            if (ve.hasMessage()) {
                TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
                return;
            }
    
            Project project = pp.getProject();
            int processKey = fs.getInt("process_key", -999);
            int stateKey = fs.getInt("state_key", 0);
            Map<Integer, Integer> instanceMap = new HashMap<>();
    
            // The mapping from process keys to instance keys works as in doEditGanttTaskFlow. A
            // new process gets fresh instances and the posted state key is translated; a running
            // one already posts instance keys.
            if (processKey != -999) {
                if (!isUnderProcess) {
                    try {
                        processInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(company,
                                processKey, scheduleDraft, instanceMap, user.getUserKey());
                    } catch (ValidationException e) {
                        ve.addMessage(e.getMessage());
                        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
                        return;
                    }
    
                    stateInstanceKey = instanceMap.get(stateKey);
                    if (stateInstanceKey == null) {
                        stateInstanceKey = 0;
                    }
                } else {
                    try {
                        stateInstanceKey = stateKey;
                        processInstanceKey = processKey;
                    } catch (Exception e) {
                    }
                }
            }
    
            String whyChange = fs.getValue("why_change", "");
    
            // The project is reloaded and its path cached again before the action runs, so
            // executeProcessAction and later requests see current data.
            projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
            project = projectIF.getProject(company, pp.getProject().getProjObjKey());
    
            pp = new ProjectPath(company, user, project);
            ProjectPath.cacheProjectPath(cont, session, pp);
    
            String extraLogs = null;
            if (whyChange != null && whyChange.length() > 0) {
                extraLogs = String.format("%s: %s", rb.getString("wm.label.gantt_why_change"), whyChange);
            }
            // pseudo_udaset carries the same value, 101, that selects baseline processes in
            // editGanttTaskBaselineFlow.
            fs.put("pseudo_udaset", String.valueOf(101));
            try {
                taskFlowIF.executeProcessAction(fs, company, user, project, scheduleDraft, null,
                        processInstanceKey, stateInstanceKey, false, extraLogs, uFile, instanceMap,
                        null);
            } catch (ValidationException vec) {
                ve.addMessage(vec.getMessage());
                TMWMUtil.setResponseDataToJSONType(cont, vec, false, responseData);
                return;
            }
        } catch (Exception e) {
            // Unexpected failures are logged and reported with the generic failure message key.
            _cat.warn("Do Edit Gantt Task Baseline Flow failed!", e);
            ve.addMessage("msg.do_edit_gantt_setting_failed");
        }
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, responseData);
    }

    /**
     * Shows the progress approval form. It behaves like the baseline form but uses category value
     * 102, and it first refuses when progress cannot be committed.
     */
    private void editGanttTaskProgressFlow(WebContext cont) throws ServerException, SkipTemplateException {
        List processesList = new LinkedList();
        List stateTransitionsList = new LinkedList();
        FormSetting fs = TMWMUtil.getFormSetting(cont);

        if (fs == null) {
            fs = new FormSetting(cont.getRequest());
        }

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);

        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);
        Project project = pp.getProject();
        ProjectBase projBase = project.getProjBase();
        CtuResourceBundle rb = user.getResourceBundle();

        if (!project.getProjBase().isGanttEnabled()) {
            throw new AccessViolationServerException("user " + user.getUserKey() + " Gantt Is Not Enabled");
        }

        int processKey = fs.getInt("process_key", -999);
        ScheduleDraft scheduleDraft =
                _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), project.getProjObjKey());

        // Managers, schedulers and users the draft is appointed to may open the form.
        if (!pp.canManage() && !pp.canSchedule() && !scheduleDraft.isAppointedTo(user.getUserID())) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot editGanttTaskProgressFlow , project:" + pp.getProjObjKey());
        }

        CtuDate today = new CtuDate();
        today.setToToday();
        int iToday = today.getYYYYMMDD();

        int iStatusDate = projBase.getStatusDay().getYYYYMMDD();
        int iPreviousStatusDate = projBase.getCommittedStatusDay().getYYYYMMDD();

        // 判斷狀態時間 > 今日，提示錯誤並不允許儲存有效進度
        if (iStatusDate > iToday) {
            ValidationException ve = new ValidationException();
            ve.addMessage(rb.getString("msg.validation.save_percent_completion.status_date_late_than_today"));
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "p_gantt_working_progress");
            return;
        }
        // 判斷狀態時間等於上次有效進度時間，提示不允許再次儲存有效進度
        if (iStatusDate == iPreviousStatusDate) {
            ValidationException ve = new ValidationException();
            ve.addMessage(rb.getString("msg.validation.save_percent_completion.current_percent_completion_already_saved"));
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "p_gantt_working_progress");
            return;
        }

        // For a running process, its instance, current state and transitions are shown, and
        // external processes are flagged. No to-do owner data is prepared, unlike the baseline
        // form.
        if (scheduleDraft.isUnderProcess()) {
            processKey = scheduleDraft.getProcessInstanceKey();
            int stateInstanceKey = scheduleDraft.getStateInstanceKey();
            ProcessInstance processInstance =
                    taskFlowIF.loadProcessInstance(company.getCompanyKey(), processKey);
            processesList.add(processInstance);
            fs.put("state_key", "" + stateInstanceKey);
            stateTransitionsList = taskFlowIF.loadStateTransitionInstances(processKey,
                    stateInstanceKey);
            if (taskFlowExternalIF.isProcessExternal(company.getCompanyKey(), processInstance.getProcessKey())) {
                cont.put("isExternal", true);
            }

        } else {
            // Without a running process, category value 102 processes are listed, and the default
            // process is used when none was chosen.
            List<ProjProcess> projprocesses = taskFlowIF.loadProjProcesses(company.getCompanyKey(),
                    project.getProjObjKey(), 102);
            if (processKey == -999) {
                processKey = taskFlowIF.loadDefaultProcessKey(company.getCompanyKey(),
                        pp.getProjObjKey(), 102);
            }
            for (ProjProcess projprocess : projprocesses) {
                processesList.add(taskFlowIF.loadProcess(company.getCompanyKey(),
                        projprocess.getProcessKey()));
            }
            stateTransitionsList = taskFlowIF.loadStateTransitions(company.getCompanyKey(),
                    processKey, 0);
        }

        fs.put("process_key", "" + processKey);
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("processList", processesList);
        cont.put("transitions", stateTransitionsList);
        cont.put("ScheduleDraft", scheduleDraft);

        // Dashboard callers get the form without the surrounding page and marked Printable.
        if (fs.containsKey("fromdashboard")) {
            cont.put("Printable", true);
            cont.put("fromdashboard", true);
            TMWMUtil.setDisplay(cont, null, null, "p_edit_gantt_task_progress");

        } else
            TMWMUtil.setDisplay(cont, null, "p_edit_gantt_task_progress", "p_edit_gantt_task_progress");
    }

    /**
     * Submits the progress approval action. Validation works as in the baseline submit, but
     * failures re-render the progress form with messages instead of answering JSON. Success
     * forwards to the project view with a done message.
     */
    private void doEditGanttTaskProgressFlow(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, false);

        int newObjKey = 0;
        int processInstanceKey = 0;
        Integer stateInstanceKey = 0;
        String targetDir = "";
        UploadedFile uFile = null;

        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();

        ScheduleDraft scheduleDraft =
                _taskIF.getCurrentScheduleDraft(company.getCompanyKey(), pp.getProjObjKey());

        boolean isUnderProcess = scheduleDraft.isUnderProcess();
        // Once the process has started, only managers and users the draft is appointed to may act.
        if (isUnderProcess && (!pp.canManage() && !scheduleDraft.isAppointedTo(user.getUserID()))) {
            throw new AccessViolationServerException("Access deny, user " + user.getUserKey()
                    + " can't edit progress process after process start!");
        }
        if (!isUnderProcess) {
            BasicValidation.validateEmpty(fs, "why_change", rb.getString("wm.label.gantt_why_change"),
                    false, ve);
        }
        BasicValidation.validateEmpty(fs, "process_key", rb.getString("wm.label.censorship_flow"),
                false, ve);

        if (!fs.containsKey("state_key") || fs.getInt("state_key", 0) == 0) {
            ve.addMessage("state_key", rb.getString("wm.label.execute_action"), false,
                    "msg.validation.value_required");
            fs.markLabel("state_key");
        }

        if (fs.hasUploadedFile()) {
            BasicValidation.validateEmpty(fs, "desc", rb.getString("wm.label.desc"), false, ve);
            newObjKey = genKey.genKey("mod_log");

            targetDir = companyIF.getScheduleDocDir(company);

            try {
                uFile = fs.getUploadedFile(targetDir, "" + newObjKey);
            } catch (FileSizeLimitException e) {
                ve.addMessage(e.toValidationMessage());
            }
        }

        // Validation messages send the user back to the progress form, which picks up this form
        // from the context.
        if (ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            editGanttTaskProgressFlow(cont);

            return;
        }

        Project project = pp.getProject();
        int processKey = fs.getInt("process_key", -999);
        int stateKey = fs.getInt("state_key", 0);
        Map<Integer, Integer> instanceMap = new HashMap<>();

        // Process and state keys are handled as in the other flow submits: fresh instances for a
        // new process, or the posted instance keys for a running one.
        if (processKey != -999) {

            if (!isUnderProcess) {
                try {
                    processInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(company,
                            processKey, scheduleDraft, instanceMap, user.getUserKey());
                } catch (ValidationException e) {
                    TMWMUtil.setValidationMessages(cont, e.getMessages());
                    TMWMUtil.setFormSetting(cont, fs);
                    editGanttTaskProgressFlow(cont);
                    return;
                }

                stateInstanceKey = instanceMap.get(stateKey);
                if (stateInstanceKey == null) {
                    stateInstanceKey = 0;
                }
            } else {
                try {
                    stateInstanceKey = stateKey;
                    processInstanceKey = processKey;
                } catch (Exception e) {
                }
            }
        }

        String whyChange = fs.getValue("why_change", "");

        // The project is reloaded and its path cached again before the action runs.
        projectIF.removeCachedProject(company.getCompanyKey(), pp.getProjObjKey());
        project = projectIF.getProject(company, pp.getProject().getProjObjKey());

        pp = new ProjectPath(company, user, project);
        ProjectPath.cacheProjectPath(cont, session, pp);

        String extraLogs = null;
        if (whyChange != null && whyChange.length() > 0) {
            extraLogs = String.format("%s: %s", rb.getString("wm.label.gantt_why_change"), whyChange);
        }
        // pseudo_udaset is 102, the same value that lists progress processes in
        // editGanttTaskProgressFlow.
        fs.put("pseudo_udaset", String.valueOf(102));
        try {
            taskFlowIF.executeProcessAction(fs, company, user, project, scheduleDraft,
                    null, processInstanceKey, stateInstanceKey, false, extraLogs, uFile,
                    instanceMap, null);
        } catch (ValidationException vec) {
            TMWMUtil.setValidationMessages(cont, vec.getMessages());
            TMWMUtil.setFormSetting(cont, fs);

            return;
        }
        rm.forwardRequest(cont, "p_view_proj");
        TMWMUtil.setDoneMessage(cont, "msg.done.execute_change_progress_process_state");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "p_view_proj", null, null);
        TMWMUtil.setDisplay(cont, null, "p_view_proj", null);

    }
    
    /**
     * Returns the maximum WBS depth below a starting point as JSON under "maxWbsDepthVal". The
     * settings dialogs use it to refresh their depth choices when the starting point changes.
     */
    private void getMaxWbsDepth(WebContext cont) throws ServerException, SkipTemplateException {
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        ValidationException ve = new ValidationException();
        JSONObject jsonObject = new JSONObject();

        // Both keys default to -1 when absent.
        int projObjKey = fs.getInt("projObjKey", -1);
        int startingPointKey = fs.getInt("startingPointKey", -1);
        try {
            Project project = projectIF.getProject(company, projObjKey);
            int maxWbsDepth = ganttIF.getMaxWbsDepth(project, startingPointKey);
            jsonObject.put("maxWbsDepthVal", maxWbsDepth);
        } catch (ServerException | JSONException e) {
            ve.addMessage("msg.attachment.parent_obj_is_illegal");
            _cat.debug(String.format("Fail to get MaxWbsDepth from %d in Project(%d)", startingPointKey, projObjKey), e);
        } 
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, jsonObject);
    }
    
    /**
     * Turns the Gantt feature on for the cached project and returns to the project configuration
     * page.
     */
    private void enableProjGantt(WebContext cont) throws ServerException, SkipTemplateException {
        ganttSetting(cont, true);
        rm.forwardRequest(cont, "p_view_config");
    }

    /**
     * Turns the Gantt feature off for the cached project and returns to the project configuration
     * page.
     */
    private void disableProjGantt(WebContext cont) throws ServerException, SkipTemplateException {
        ganttSetting(cont, false);
        rm.forwardRequest(cont, "p_view_config");
    }

    /**
     * Shared by the enable and disable requests. Only users who can manage the project may change
     * the flag.
     */
    private void ganttSetting(WebContext cont, boolean enable) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont, session, true);

        if (!pp.canManage()) {
            throw new AccessViolationServerException(
                    "user " + user.getUserKey() + " cannot enable project resource" + pp.getProjObjKey());
        }

        ganttIF.enableGantt(company.getCompanyKey(), pp.getProjObjKey(), enable);
        // All cached main-page objects are cleared, so pages built before the change do not keep
        // showing the old Gantt state.
        mainpageIF.clearAllCachedObj();
    }
}
