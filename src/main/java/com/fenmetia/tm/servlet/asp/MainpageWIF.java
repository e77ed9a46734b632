/*
 * Serves the main page and its separately loaded blocks: at startup it registers one handler per
 * request name with the dispatch manager, and each handler reads the company, user and form values
 * from the WebContext, fetches data through the server interfaces, puts the results into the
 * context and picks a template with TMWMUtil.setDisplay. The project blocks share per-user session
 * attributes keyed by the user key: the filtered project list, the full visible project list, the
 * filtered statistics and the name of the last centre block shown. The overview handler rebuilds
 * the first three from scratch. The list blocks reuse them and recompute only what is missing, so
 * they normally follow an overview request.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.MarsReportAux;
import com.fenmetia.tm.data.MyWork;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserMainpageConf;
import com.fenmetia.tm.data.statistics.projPerformance.Milestones;
import com.fenmetia.tm.server.CalendarIF;
import com.fenmetia.tm.server.CalendarInfo;
import com.fenmetia.tm.server.CalendarParams;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.MainpageIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.StatisticsIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;

import javax.annotation.PostConstruct;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Spring keeps one instance of this controller for all requests, so nothing per user is kept in
 * fields; per-user data lives in the VirtualSession under keys built from the user key.
 */
@Controller
public class MainpageWIF {
    private final Logger _cat = LoggerFactory.getLogger(this.getClass());

    @Autowired
    private Application app;
    @Autowired
    private VirtualSession session;
    /**
     * The "ASP" qualifier selects the dispatch manager that routes the request names registered
     * below.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private CompanyIF companyIF = null;
    @Autowired
    private ProjectIF projectIF = null;
    @Autowired
    private MainpageIF _mainpageIF = null;
    @Autowired
    private StatisticsIF _statisticsIF = null;
    @Autowired
    private CalendarIF _calendarIF = null;
    @Autowired
    private EventIF _eventIF = null;
    @Autowired
    private MarsIF _marsIF = null;
    @Autowired
    private DocIF _docIF = null;
    @Autowired
    protected MarsReportAux marsReportAux;
    @Autowired
    private UserIF userIF = null;

    /**
     * Runs once after injection. Each anonymous ProcessRequest only forwards to a private method
     * of this instance, so the request name string is the only link between a URL action and its
     * handler.
     */
    @PostConstruct
    private void registerRequests() {
        rm.registerProcessRequest("mainpage", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageOverview(cont);
            }
        });

        rm.registerProcessRequest("mainpage_projs_milestone_list", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageMilestoneList(cont);
            }
        });
        rm.registerProcessRequest("mainpage_projs_milestone_image", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.getMainpageMilestoneImage(cont);
            }
        });
        rm.registerProcessRequest("mainpage_projs_progress_list", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageProgressList(cont);
            }
        });
        rm.registerProcessRequest("mainpage_projs_desc_list", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageDescList(cont);
            }
        });
        rm.registerProcessRequest("mainpage_notice_board", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageNoticeBoard(cont);
            }
        });
        rm.registerProcessRequest("mainpage_forum_info", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageForumInfo(cont);
            }
        });
        rm.registerProcessRequest("mainpage_forum_info_detail", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageForumInfoDetail(cont);
            }
        });
        rm.registerProcessRequest("mainpage_frequent_report", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageFrequentReport(cont);
            }
        });
        rm.registerProcessRequest("mainpage_my_work", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageMyWork(cont);
            }
        });
        rm.registerProcessRequest("mainpage_calendar", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageCalendar(cont);
            }
        });
        rm.registerProcessRequest("mainpage_today_events_list", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageEventsList(cont);
            }
        });

        rm.registerProcessRequest("mainpage_recent_access_proj_list", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageRecentAccessProjList(cont);
            }
        });

        rm.registerProcessRequest("mainpage_delivery_receipt_overview", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageDRInfo(cont);
            }
        });

        rm.registerProcessRequest("mainpage_delivery_dispatch_overview", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageDDInfo(cont);
            }
        });

        rm.registerProcessRequest("mainpage_setup", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageSetup(cont);
            }
        });
        rm.registerProcessRequest("mainpage_do_setup", new ProcessRequest() {
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                MainpageWIF.this.mainpageDoSetup(cont);
            }
        });
    }

    /**
     * Builds the full main page. Its order matters: per-user cached objects are cleared, then the
     * filtered project list is recomputed with forceReset, which also rebuilds the all-projects
     * list, and only then are statistics loaded for exactly the surviving project keys.
     */
    private void mainpageOverview(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        Domain domain = TMWMUtil.getDomain(cont);
        // Called before getUserMainpageConf and the project filter, so the loads that follow do
        // not see objects cached for this user by an earlier request.
        _mainpageIF.clearCachedUserzObjByUser(company.getCompanyKey(), user.getUserKey());

        UserMainpageConf userMainpageConf = _mainpageIF.getUserMainpageConf(company, user);
        cont.put("userMainpageConf", userMainpageConf);
        cont.put("hasPM", company.hasPMModule());
        // Set when any one of the PM, AM or WM modules is active; mainpageMyWork passes the
        // negation of this same test as onlyIMModuleActiveFlag.
        cont.put("hasMars", company.hasPMModule() || company.hasAMModule() || company.hasWMModule());
        // An optional message request parameter is passed through to the template unchanged.
        if (fs.containsKey("message")) {
            String message = fs.getValue("message");
            cont.put("message", message);
        }

        List<ProjectBaseBrief> filteredProjectBases = computeFilteredProjectBases(cont, true);
        // The return value is discarded. With the forced reset just above, _AllProjectBases is
        // already in the session, so this call only reads it.
        computeAllProjectBasesByUser(cont);

        List<Integer> projObjKeys = new ArrayList<Integer>();
        for (ProjectBaseBrief projectBase : filteredProjectBases) {
            projObjKeys.add(projectBase.getProjObjKey());
        }

        // Stored under _FilteredProjStatistics so that the milestone, progress and description
        // blocks get them from computeFilteredProjStatistics without reloading. Replacing the old
        // value keeps the statistics in step with the filtered list that was just rebuilt.
        List<ProjStatistics> projStatisticses = _statisticsIF.loadProjectStatisticsByProjObjKeys(company, projObjKeys);
        session.setAttribute(cont, domain.getDomainID(), user.getUserKey() + "_FilteredProjStatistics", projStatisticses);

        projectIF.prepareParametersForProjectFilter(cont, fs);

        // The last centre block a list handler recorded, so the page can reopen the same view; it
        // is null until one of those handlers has run for this user.
        cont.put("mainpageCenterBlock", session.getAttribute(cont, domain.getDomainID(), user.getUserKey() + "_MainpageCenterBlock"));
        String usedDocServerID = (String) session.getAttribute(cont, domain.getDomainID(), "doc_server_id");
        cont.put("usedDocServerID", usedDocServerID);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "cross_projs_profile", "mainpage");
    }

    /**
     * Returns the user's filtered project list from the session, or rebuilds it when absent or
     * forceReset is true. Being synchronized on the shared controller, calls from every user run
     * one at a time. A rebuild runs the form-driven filter, keeps only projects the user may see
     * on the main page, and stores the result. It also refreshes _AllProjectBases, but only inside
     * the rebuild branch.
     */
    synchronized List<ProjectBaseBrief> computeFilteredProjectBases(WebContext cont, boolean forceReset)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        List<ProjectBaseBrief> filteredProjectBases = (List) session.getAttribute(cont, domain.getDomainID(), user.getUserKey() + "_FilteredProjectBases");

        if (filteredProjectBases == null || forceReset) {
            try {
                // The doQuery flag is true only when the parameter equals "true" ignoring case;
                // the three proj_filters_* values go to the filter as raw strings.
                filteredProjectBases = projectIF.doProjectFilter(company,
                        user,
                        fs.getValue("doQuery").equalsIgnoreCase("true"),
                        fs.getValue("proj_filters_type"),
                        fs.getValue("proj_filters_select"),
                        fs.getValue("proj_filters_text"));
            } catch (ValidationException ve) {
                filteredProjectBases = new ArrayList<ProjectBaseBrief>(); //Avoid check null value

                // A failed filter still yields a usable page: the validation messages and the
                // submitted form are put into the context, and the flag tells the template an
                // error occurred.
                TMWMUtil.setValidationMessages(cont, ve.getMessages());
                TMWMUtil.setFormSetting(cont, fs);
                cont.put("isTaskManagementException", true);
            }
            //Avoid check null value
            if (filteredProjectBases == null)
                filteredProjectBases = new ArrayList<ProjectBaseBrief>();

            // Reads the user's saved project filter. isShowStopStatusProj is true only when a
            // filter exists, its attribute reference number is 21011 and its value is "2" or "3".
            // For example, 21011 with "3" gives true, 21011 with "1" gives false, and any other
            // reference number gives false.
            Optional<ProjFilter> projFilter = projectIF.loadProjFilter(company.getCompanyKey(), 0, user.getUserKey(), -1);
            boolean isShowStopStatusProj = projFilter.isPresent() && projFilter.get().getAttrRefNo() == 21011
                    && (projFilter.get().getAttrValue().equals(String.valueOf(2)) || projFilter.get().getAttrValue().equals(String.valueOf(3)));
            Map<Integer, ProjectBase> projsMap = _mainpageIF.getProjByUser4MainpageScope(company, user, isShowStopStatusProj);
            // Keeps only projects present in the main-page scope map; Iterator.remove deletes in
            // place without a ConcurrentModificationException. Example: filtered keys [5, 8, 12]
            // with map keys {5, 12} leave [5, 12].
            Iterator<ProjectBaseBrief> it = filteredProjectBases.iterator();
            while (it.hasNext()) {
                ProjectBaseBrief projBase = (ProjectBaseBrief) it.next();
                int pkey = projBase.getProjObjKey();
                if (!projsMap.containsKey(pkey)) {
                    it.remove();
                }
            }

            session.setAttribute(cont, domain.getDomainID(), user.getUserKey() + "_FilteredProjectBases", filteredProjectBases);

            // Inside a rebuild, forceReset false still reuses an existing _AllProjectBases;
            // otherwise it is rebuilt from the scope map's values in that map's iteration order,
            // which mainpageDescList relies on when it takes element 0.
            List<ProjectBase> allProjs = (List) session.getAttribute(cont, domain.getDomainID(), user.getUserKey() + "_AllProjectBases");
            if (allProjs == null || forceReset) {
                allProjs = new ArrayList<ProjectBase>();
                Iterator<Integer> keys = projsMap.keySet().iterator();
                while (keys.hasNext()) {
                    ProjectBase proj = (ProjectBase) projsMap.get(keys.next());
                    allProjs.add(proj);
                }
                session.setAttribute(cont, domain.getDomainID(), user.getUserKey() + "_AllProjectBases", allProjs);
            }
        }
        return filteredProjectBases;
    }

    /**
     * Returns _AllProjectBases, forcing a full rebuild when it is absent; that rebuild also
     * replaces the filtered project list. The session is read again afterwards because
     * computeFilteredProjectBases stores the list without returning it. The nested synchronized
     * call does not deadlock because Java monitors are reentrant.
     */
    synchronized List<ProjectBase> computeAllProjectBasesByUser(WebContext cont) throws ServerException {
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        List<ProjectBase> allProjs = (List) session.getAttribute(cont, domain.getDomainID(), user.getUserKey() + "_AllProjectBases");
        if (allProjs == null) {
            computeFilteredProjectBases(cont, true);
        }
        allProjs = (List) session.getAttribute(cont, domain.getDomainID(), user.getUserKey() + "_AllProjectBases");

        return allProjs;
    }

    /**
     * Returns cached statistics when present. Otherwise it loads them for the keys of the filtered
     * list, reusing that list unless it is absent (forceReset false), and caches them. Statistics
     * already in the session are returned as they are, even if the filtered list has since been
     * rebuilt by another path.
     */
    synchronized List<ProjStatistics> computeFilteredProjStatistics(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);

        List<ProjStatistics> filteredProjStatisticses = (List) session.getAttribute(cont, domain.getDomainID(), user.getUserKey() + "_FilteredProjStatistics");

        if (filteredProjStatisticses == null) {
            List<ProjectBaseBrief> filteredProjectBases = computeFilteredProjectBases(cont, false);
            List<Integer> projObjKeys = new ArrayList<Integer>();
            for (ProjectBaseBrief projBase : filteredProjectBases) {
                projObjKeys.add(Integer.valueOf(projBase.getProjObjKey()));
            }

            filteredProjStatisticses = _statisticsIF.loadProjectStatisticsByProjObjKeys(company, projObjKeys);
            session.setAttribute(cont, domain.getDomainID(), user.getUserKey() + "_FilteredProjStatistics", filteredProjStatisticses);
        }
        return filteredProjStatisticses;
    }


    /**
     * Milestone block. Besides the statistics it gives the template a per-project map of tooltip
     * Properties read from a cached XML file for each project.
     */
    private void mainpageMilestoneList(WebContext cont) throws ServerException {
        cont.put("ajaxPage", true);

        Company company = TMWMUtil.getCompany(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        UserMainpageConf mainpageConf = _mainpageIF.getUserMainpageConf(company, user);
        cont.put("mainpageConf", mainpageConf);

        // Header labels are computed from the same mainpage configuration that is put into the
        // context just above, so labels and configuration agree.
        List<String> milestoneHeadersLabel = _mainpageIF.calculateMilestoneHeadersLabel(company, user, mainpageConf);
        cont.put("milestoneHeadersLabel", milestoneHeadersLabel);

        List<ProjStatistics> filteredProjStatisticses = computeFilteredProjStatistics(cont);

        Map<Integer, Properties> allTooltipMap = new HashMap<>();
        for (ProjStatistics projStatistics : filteredProjStatisticses) {
            int projObjKey = projStatistics.getProjObjKey();

            Properties tooltipProperties = new Properties();
            BufferedInputStream bis = null;
            // Any failure here, such as a missing cache file, is logged at debug level and leaves
            // an empty Properties object. Every project in the statistics list therefore still
            // gets an entry in allTooltipMap.
            try {
                String projChartDir = companyIF.getProjectChartDir(company, projObjKey);
                String cachePropertiesFilePath = Milestones.getCachedPropertiesFileName(projChartDir, projObjKey);
                // The XML file path is the cached properties name from Milestones with ".xml"
                // appended, inside this project's chart directory.
                bis = new BufferedInputStream(new FileInputStream(cachePropertiesFilePath + ".xml"));
                tooltipProperties.loadFromXML(bis);
            } catch (Exception e) {
                _cat.debug("Error occurs while loading image map properties", e);
            } finally {
                // closeQuietly does nothing for a null stream, which covers the case where opening
                // the file threw before bis was assigned.
                IOUtils.closeQuietly(bis);
            }
            allTooltipMap.put(projObjKey, tooltipProperties);
        }
        cont.put("allTooltipMap", allTooltipMap);

        cont.put("filteredProjStatisticses", filteredProjStatisticses);
        // Recording this block name lets the next overview request reopen the milestone list as
        // its centre block.
        session.setAttribute(cont, domain.getDomainID(), user.getUserKey() + "_MainpageCenterBlock", "mainpage_projs_milestone_list");
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_projs_milestone_list");
    }

    /**
     * Streams a cached milestone chart as a PNG. The file is looked for in the project's chart
     * directory first and in the company chart directory when that path does not exist.
     */
    private void getMainpageMilestoneImage(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        // Each parameter defaults to -1, so a missing or negative value makes the check below
        // throw. Example: pkey=42, timePeriod=7, rangeBefore=3, rangeAfter=3, bgColorSeq=0 passes,
        // while omitting bgColorSeq gives -1 and raises InvalidParameterServerException.
        int pkey = fs.getInt("pkey", -1);
        int timePeriod = fs.getInt("timePeriod", -1);
        int rangeBefore = fs.getInt("rangeBefore", -1);
        int rangeAfter = fs.getInt("rangeAfter", -1);
        int bgColorSeq = fs.getInt("bgColorSeq", -1);

        if (pkey < 0 || timePeriod < 0 || rangeBefore < 0 || rangeAfter < 0 || bgColorSeq < 0) {
            throw new InvalidParameterServerException(String.format("pkey: %s, timePeriod: %s, rangeBefore: %s, rangeAfter: %s", pkey, timePeriod, rangeBefore, rangeAfter));
        }

        // The download name comes from the four chart settings only, without pkey, while the file
        // path also depends on the project's chart directory.
        String cachedFileName = Milestones.getCachedFileName(timePeriod, rangeBefore, rangeAfter, bgColorSeq);
        File cachedFile = new File(Milestones.getCachedFilePath(companyIF.getProjectChartDir(company, pkey), timePeriod, rangeBefore, rangeAfter, bgColorSeq));
        if (!cachedFile.exists()) {
            cachedFile = new File(Milestones.getCachedFilePath(companyIF.getCompanyChartDir(company), timePeriod, rangeBefore, rangeAfter, bgColorSeq));
        }
        SimpleFiles.sendFile(cont, cachedFile, cachedFileName + ".png", "image/png");
    }

    /**
     * Progress block: it only needs the cached or lazily computed filtered statistics, then
     * records itself as the centre block.
     */
    private void mainpageProgressList(WebContext cont) throws ServerException {
        cont.put("ajaxPage", true);

        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        List<ProjStatistics> filteredProjStatisticses = computeFilteredProjStatistics(cont);

        cont.put("filteredProjStatisticses", filteredProjStatisticses);
        session.setAttribute(cont, domain.getDomainID(), user.getUserKey() + "_MainpageCenterBlock", "mainpage_projs_progress_list");
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_projs_progress_list");
    }

    /**
     * Description block. The SDA order list is taken from the first project in the user's full
     * project list. When that list is empty, defaultProjSdaOrderList stays null and
     * allProjsMapByUser stays empty, and both go to the template as they are.
     */
    private void mainpageDescList(WebContext cont) throws ServerException {
        cont.put("ajaxPage", true);

        Company company = TMWMUtil.getCompany(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        List<ProjStatistics> filteredProjStatisticses = computeFilteredProjStatistics(cont);
        cont.put("filteredProjStatisticses", filteredProjStatisticses);

        ProjSda projSda = null;
        List<SdaDef> defaultProjSdaOrderList = null;
        // Maps project key to ProjectBase so the template can look up each statistics row's
        // project directly.
        Map<Integer, ProjectBase> allProjsMapByUser = new HashMap<>();
        List<ProjectBase> allProjsByUser = computeAllProjectBasesByUser(cont);
        if (allProjsByUser.size() > 0) {
            projSda = projectIF.getProject(company,
                    allProjsByUser.get(0).getProjObjKey())
                    .getProjSda();

            defaultProjSdaOrderList = projSda.getListSdaOrder(-1);
            for (ProjectBase projBase : allProjsByUser) {
                allProjsMapByUser.put(projBase.getProjObjKey(), projBase);
            }
        }
        cont.put("defaultProjSdaOrderList", defaultProjSdaOrderList);
        cont.put("allProjsMapByUser", allProjsMapByUser);
        session.setAttribute(cont, domain.getDomainID(), user.getUserKey() + "_MainpageCenterBlock", "mainpage_projs_desc_list");
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_projs_desc_list");
    }

    /**
     * Notice board: it loads news for the company and user on every request and keeps nothing in
     * the session.
     */
    private void mainpageNoticeBoard(WebContext cont) throws ServerException {
        cont.put("ajaxPage", true);

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        List<News> newsList = _mainpageIF.getNewsList4NoticeBoard(company, user);

        cont.put("newsList", newsList);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_notice_board");
    }

    /**
     * Forum summary block; the map from getViewTypeM2BulletinPostBaseList4ForumInfo goes to the
     * template under viewTypeM2BulletinPostBaseList.
     */
    private void mainpageForumInfo(WebContext cont)
            throws ServerException, SkipTemplateException {
        cont.put("ajaxPage", true);
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        Map<Integer, List<BulletinPostBase>> postBases4ForumInfo = _mainpageIF.getViewTypeM2BulletinPostBaseList4ForumInfo(company, user);
        cont.put("viewTypeM2BulletinPostBaseList", postBases4ForumInfo);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_forum_info");
    }

    /**
     * Full forum view. Unlike the summary it is not marked as an AJAX page, it uses the "km"
     * section, and it takes a day window from the request.
     */
    private void mainpageForumInfoDetail(WebContext cont)
            throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        // Defaults to 7 days, the same default mainpageDoSetup uses for
        // forum_info_how_long_before_today.
        int forumDaysBefore = fs.getInt("forumDaysBefore", 7);

        Map<Integer, List<BulletinPostBase>> posts = _mainpageIF.getViewTypeM2BulletinPostBaseList4ForumInfoV9(company,user,forumDaysBefore);

        cont.put("viewTypeM2BulletinPostBaseList", posts);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "km", "mainpage_forum_info_detail");
    }

    /**
     * Frequent report block: each list entry is a map of named values passed to the template
     * unchanged.
     */
    private void mainpageFrequentReport(WebContext cont) throws ServerException {
        cont.put("ajaxPage", true);

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        List<Map<String, Object>> reps = _mainpageIF.getFrequentReportInfoList4FrequentReport(company, user);

        cont.put("freqReportInfoList", reps);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_frequent_report");
    }

    /**
     * My-work block. It builds its FormSetting through TMWMUtil.newFormSetting, unlike the other
     * handlers.
     */
    private void mainpageMyWork(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);

        // The result is discarded; the call only makes sure _AllProjectBases exists in the session
        // before the work list is loaded, forcing a project rebuild if it was missing.
        computeAllProjectBasesByUser(cont);
        List<MyWork> myWorks = _mainpageIF.getMyWorkList(company, user);
        cont.put("myWorksList", myWorks);

        boolean onlyIMModuleActiveFlag = !(company.hasPMModule() || company.hasAMModule() || company.hasWMModule());
        cont.put("onlyIMModuleActiveFlag", onlyIMModuleActiveFlag);

        cont.put("ajaxPage", true);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_my_work");
    }

    /**
     * Calendar block. Calendar parameters are derived from the request form, then the calendar is
     * computed for this user's key, with the company's current date added for the template.
     */
    private void mainpageCalendar(WebContext cont)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        cont.put("ajaxPage", true);

        CalendarParams paramsByUser = _calendarIF.computeCalendarParams(company, fs, true);
        CalendarInfo viewCalendar = _calendarIF.computeCalendarInfoByUserKey(company, user.getUserKey(), paramsByUser);
        cont.put("ViewCalendar", viewCalendar);

        cont.put("TodayDate", companyIF.getToday(company));

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_calendar");
    }

    private void mainpageEventsList(WebContext cont)
            throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        cont.put("ajaxPage", true);

        // A null result is replaced by an empty list so the template can iterate TodayEventList
        // without a null check.
        List todayEventList = _eventIF.getTodayEventInstanceListByUserKey(company, 0, user);
        if (todayEventList == null) todayEventList = new ArrayList();
        cont.put("TodayEventList", todayEventList);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_today_events_list");
    }

    /**
     * Recent-access block: a single call whose result goes straight into the context.
     */
    private void mainpageRecentAccessProjList(WebContext cont) throws ServerException {
        cont.put("ajaxPage", true);

        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        cont.put("recentAccessProjList", _mainpageIF.getProj4RecentAccessProjList(company, user));
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_recent_access_proj_list");
    }

    /**
     * Receipt overview. It counts document deliveries of type "I" for the four state codes listed,
     * passing the literal arguments to getDocDeliveryCountByStates as they are.
     */
    private void mainpageDRInfo(WebContext cont) throws ServerException, SkipTemplateException {
        cont.put("ajaxPage", true);

        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        // The double-brace initializer creates an anonymous ArrayList subclass holding the state
        // codes in this order.
        List<String> states = new ArrayList<String>() {{
            add("11");
            add("3");
            add("9");
            add("4");
        }};

        Map<String, Integer> queryResult = _mainpageIF.getDocDeliveryCountByStates(company, "I", 30, states);
        cont.put("viewTypeM2DROverviewList", queryResult);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_delivery_receipt_overview");
    }

    /**
     * Dispatch overview. It uses the same query as mainpageDRInfo but with type "O" and six
     * different state codes.
     */
    private void mainpageDDInfo(WebContext cont) throws ServerException, SkipTemplateException {
        cont.put("ajaxPage", true);

        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        List<String> states = new ArrayList<String>() {{
            add("5");
            add("1");
            add("2");
            add("6");
            add("7");
            add("8");
        }};

        Map<String, Integer> queryResult = _mainpageIF.getDocDeliveryCountByStates(company, "O", 30, states);
        cont.put("viewTypeM2DDOverviewList", queryResult);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, null, "mainpage_delivery_dispatch_overview");
    }

    /**
     * Setup form. When ValidationMessages is already in the context, the FormSetting already in
     * the context is kept so the user's entries are shown again with the errors. Otherwise a fresh
     * FormSetting is filled from the stored configuration.
     */
    private void mainpageSetup(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        UserMainpageConf userMainpageConf = userIF.getUserMainpageConf(company.getCompanyKey(), user.getUserKey());
        FormSetting fs = null;
        boolean hasFailureValidation = cont.containsKey("ValidationMessages");

        if (hasFailureValidation) {
            fs = TMWMUtil.getFormSetting(cont);
        } else {
            fs = new FormSetting(cont.getRequest());
            userMainpageConf.toFormSetting(fs);
        }

        cont.put("Printable", true);
        cont.put("userMainpageConf", userMainpageConf);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mainpage_setup", "mainpage_setup");
    }

    /**
     * Saves the main-page settings and answers in JSON. Each numeric field falls back to a default
     * when absent: for example, a missing remaining_days_bar_chart_scale is stored as 10 and a
     * missing milestones_bar_chart_scale as 7.
     */
    private void mainpageDoSetup(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        // Created empty, and nothing here adds messages to it before it is passed to the JSON
        // response writer.
        ValidationException ve = new ValidationException();

        userIF.updateUserMainpageConf(company.getCompanyKey(),
                user.getUserKey(),
                fs.getInt("remaining_days_bar_chart_scale", 10),
                fs.getInt("remaining_days_bar_chart_max_remaining_days", 30),
                fs.getInt("remaining_days_bar_chart_max_delay_days", 30),
                fs.getInt("milestones_bar_chart_scale", 7),
                fs.getInt("milestones_bar_chart_how_long_before_today", 3),
                fs.getInt("milestones_bar_chart_how_long_after_today", 3),
                fs.getInt("forum_info_how_long_before_today", 7),
                fs.getValue("mainpage_field_setting", ""));

        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }
}
