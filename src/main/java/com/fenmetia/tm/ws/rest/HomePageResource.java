/*
 * Serves the JSON REST endpoints that feed a user's homepage widgets: recent projects, work items,
 * frequent reports, layout settings, calendar marks, project lists, stats and milestone charts,
 * forum and delivery counts, and filter options. Most endpoints follow one path: resolve a Company
 * from companyKey, resolve a User from it and userKey, call one or more service fields, then
 * reshape the result into beans or hand-built JSON text. Failures are mostly logged and turned
 * into an empty or partial result rather than an error status. The exceptions are postLayout,
 * which answers 500; getMainpageConf, which lets exceptions escape; and downloadMilestoneImage,
 * which answers 404. Project-scoped endpoints share two private helpers: one fetches the user's
 * homepage project scope, and one intersects a filter's results with that scope.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.EventInstance;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.MyFrequentReport;
import com.fenmetia.tm.data.MyWork;
import com.fenmetia.tm.data.News;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProjFilter;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjStatistics;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.ProjectBaseBrief;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.ProjectBaseMiniBean;
import com.fenmetia.tm.data.ResourceReport;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.SharedReport;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserHomepageConf;
import com.fenmetia.tm.data.UserMainpageConf;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.statistics.projPerformance.Milestones;
import com.fenmetia.tm.server.CalendarInfo;
import com.fenmetia.tm.server.CalendarParams;
import com.fenmetia.tm.server.EventIF;
import com.fenmetia.tm.server.HomepageIF;
import com.fenmetia.tm.server.StatisticsIF;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/")
@Produces({MediaType.APPLICATION_JSON})
@Singleton
public class HomePageResource extends ResourceBase {

    // Fallback layout written into the response when an old main page conf exists but its field
    // setting is blank. It holds three arrays: left column, right column and project info panel.
    // Each entry pairs a widget id with a zero-based listOrder and an isShow flag.
    private static final String OLD_DEFAULT_LAYOUT = "{\"mainpageLeftFieldData\":" +
            "[{\"id\":\"mainpage_calendar\",\"listOrder\":0,\"isShow\":true}," +
            "{\"id\":\"mainpage_today_events_list\",\"listOrder\":1,\"isShow\":true}," +
            "{\"id\":\"mainpage_notice_board\",\"listOrder\":2,\"isShow\":true}," +
            "{\"id\":\"mainpage_forum_info\",\"listOrder\":3,\"isShow\":true}," +
            "{\"id\":\"mainpage_recent_access_proj_list\",\"listOrder\":4,\"isShow\":true}]," +
            "\"mainpageRightFieldData\":" +
            "[{\"id\":\"project_info\",\"listOrder\":0,\"isShow\":true}," +
            "{\"id\":\"mainpage_my_work\",\"listOrder\":1,\"isShow\":true}," +
            "{\"id\":\"mainpage_frequent_report\",\"listOrder\":2,\"isShow\":true}]," +
            "\"mainpageProjectInfoFieldData\":" +
            "[{\"id\":\"mainpage_projs_milestone_list\",\"listOrder\":0,\"isShow\":true}," +
            "{\"id\":\"mainpage_projs_progress_list\",\"listOrder\":1,\"isShow\":true}," +
            "{\"id\":\"mainpage_projs_desc_list\",\"listOrder\":2,\"isShow\":true}]}";

    // Used for failure logs in every endpoint and for info-level timing of the slower service
    // calls.
    private static final Logger _cat = LoggerFactory.getLogger(HomePageResource.class);

    @Autowired
    private Application app;

    @Autowired
    private StatisticsIF statisticsIF;

    @Autowired
    private EventIF eventIF;

    @Autowired
    private HomepageIF homepageIF;

    // Returns only the key and name of each recently accessed project, after removing management
    // types the user's module access does not cover.
    @Path("/homepage/recent_project/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @GET
    public List<ProjectBaseMiniBean> getRecentAccessProjList(@PathParam("companyKey") int companyKey, @PathParam("userKey") int userKey) {

        List<ProjectBaseMiniBean> resultList = new ArrayList<>();
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            // Wrapped as a stream so the access filters below can be chained conditionally. None
            // of them runs until the collect call.
            Stream<ProjectBase> recentAccessStream = this.mainpageIF.getProj4RecentAccessProjList(company, user).stream();

            // hide project kinds the user has no module access to
            if(!user.canAccessEpm()) {
                // A project whose management type is null throws here during collection, and the
                // catch then returns an empty list.
                recentAccessStream = recentAccessStream.filter( p -> !p.getManagementType().equals("traditional"));
            }

            if(!user.canAccessEKban()) {
                recentAccessStream = recentAccessStream.filter( p -> !p.getManagementType().equals("agile"));
            }

            // Hybrid projects need both accesses. For example, a user with canAccessEpm true and
            // canAccessEKban false loses agile projects (above) and hybrid projects here, and
            // keeps traditional ones.
            if(!user.canAccessEpm() || !user.canAccessEKban()) {
                recentAccessStream = recentAccessStream.filter( p -> !p.getManagementType().equals("hybrid"));
            }

            List<ProjectBase> recentAccessList = recentAccessStream.collect(Collectors.toList());

            // Copies just the two fields the widget needs, in the order the service returned them.
            for(ProjectBase unit : recentAccessList) {
                ProjectBaseMiniBean projBaseMiniBean = new ProjectBaseMiniBean();
                projBaseMiniBean.setProjObjKey(unit.getProjObjKey());
                projBaseMiniBean.setProjName(unit.getProjName());
                resultList.add(projBaseMiniBean);
            }

        } catch (Exception e) {
            _cat.error("Fail to get recent access project list: ", e);
            // Reset so a failure part way through never returns a partially filled list.
            resultList = new ArrayList<>();
        }
        return resultList;
    }

    // Produces a JSON array with one object per work item. Each object is the item's own
    // serialization plus four countersign fields. An exception stops the loop, and the items
    // already added are still returned.
    @Path("/homepage/mywork")
    @GET
    public String getMyWork(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {
        JSONArray output = new JSONArray();
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            // The elapsed time is only logged; it has no effect on the response.
            long start = System.currentTimeMillis();
            List<MyWork> mywork = this.mainpageIF.getMyWorkList(company, user);
            long end = System.currentTimeMillis();
            _cat.info("mainpageIF.getMyWorkList: {} ms", end - start);
            for (MyWork w : mywork) {
                JSONObject data = w.serialize();
                // Defaults used by every item that is not a resolvable countersign: key -1, empty
                // object type, both flags false.
                boolean isCounterSign = false;
                String counterSignObjType = "";
                boolean isWorkSheet = false;
                int counterSignObjKey = -1;
                // 26: process countersign work item
                if (w.getType() == 26) {
                    // A null lookup result leaves the item with the defaults above.
                    ProcessCounterSign counterSign = this.taskFlowIF.getProcessCounterSignByCounterSignKey(companyKey, w.getObjKey(), "");
                    if (counterSign != null) {
                        isCounterSign = true;
                        counterSignObjType = counterSign.getCounterSignObjType();
                        // Only when the countersign object type is "I" is the target loaded as an
                        // issue and checked for a worksheet. When it is, projName is overwritten
                        // with the worksheet name.
                        if(counterSign.getCounterSignObjType().equals("I")) {
                            Issue issue = this.marsIF.getIssue(counterSign.getTargetObjKey());
                            if(this.marsIF.isWorkSheetIssue(company, issue)) {
                                isWorkSheet = true;
                                WorkSheet workSheet = this.workSheetIF.getWorkSheet(company, issue.getRootObjKey());
                                data.put("projName", workSheet.getWorkSheetBase().getWorkSheetName());
                            }
                        }
                        // Set for every countersign that was found, whatever its object type.
                        counterSignObjKey = counterSign.getTargetObjKey();
                    }
                }
                // All four fields are written on every item so the client sees one uniform shape.
                data.put("counterSignObjKey", counterSignObjKey);
                data.put("counterSignObjType", counterSignObjType);
                data.put("isCounterSign", isCounterSign);
                data.put("isWorkSheet", isWorkSheet);
                output.put(data);
            }
        } catch (Exception e) {
            _cat.error("Fail to get MyWork", e);
        }
        return output.toString();
    }

    // Turns each service row into a MyFrequentReport. The "FR" entry becomes the frequency
    // settings. The "CR" entry's runtime class picks the src tag and which report setter is used.
    // An exception returns the reports built so far.
    @Path("/homepage/frequentreport")
    @GET
    public List<MyFrequentReport> getMyFrequentReport(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {

        List<MyFrequentReport> output = new ArrayList<>();

        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            List<Map<String, Object>> data = this.mainpageIF.getFrequentReportInfoList4FrequentReport(company, user);
            // A report is added for every row, even one with neither key, in which case it stays
            // empty.
            for (Map<String, Object> row : data) {
                MyFrequentReport report = new MyFrequentReport();
                if (row.containsKey("FR")) {
                    report.setFreqReport((FreqReport) row.get("FR"));
                }
                if (row.containsKey("CR")) {
                    // A "CR" value of none of the five listed classes leaves src and every report
                    // field unset.
                    Object r = row.get("CR");
                    if (r instanceof TaskReportBrief) {
                        report.setSrc("TASK");
                        report.setTaskReportBrief((TaskReportBrief) r);
                    } else if (r instanceof CustomizedReport) {
                        report.setSrc("CUSTOMIZED");
                        report.setCustomizedReport((CustomizedReport) r);
                    } else if (r instanceof MarsReport) {
                        report.setSrc("MARS");
                        report.setMarsReport((MarsReport) r);
                    } else if (r instanceof ResourceReport) {
                        report.setSrc("RESOURCE");
                        report.setResourceReport((ResourceReport) r);
                    } else if (r instanceof SharedReport) {
                        report.setSrc("SHARED");
                        report.setSharedReport((SharedReport) r);
                    }
                }
                output.add(report);
            }
        } catch (Exception e) {
            _cat.error("Fail to get MyFrequentReport", e);
        }
        return output;
    }

    // Returns the serialized homepage conf with an extra fieldSetting string taken from the main
    // page conf. If a lookup fails, the result is "{}".
    @Path("/homepage/fieldsetting")
    @GET
    public String getHomepageFieldSetting(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {
        JSONObject output = new JSONObject();
        try {
            UserHomepageConf homepageField = this.userIF.getUserHomepageConf(companyKey, userKey);
            UserMainpageConf oldMainpageField = this.userIF.tryLoadOldUserMainpageConf(companyKey, userKey);
            UserMainpageConf mainpageField = this.userIF.getUserMainpageConf(companyKey, userKey);
            // an old conf without a field setting falls back to the default layout
            if(oldMainpageField != null && (oldMainpageField.getMainpageFieldSetting() == null || oldMainpageField.getMainpageFieldSetting().trim().isEmpty())) {
                // Only this in-memory object is changed; this method makes no update call.
                mainpageField.setMainpageFieldSetting(HomePageResource.OLD_DEFAULT_LAYOUT);
            }
            // Replaces the empty object, so fieldSetting is added on top of the homepage conf's
            // own keys.
            output = homepageField.serialize();
            output.put("fieldSetting", mainpageField.getMainpageFieldSetting());
        } catch (Exception e) {
            _cat.error("Fail to get fieldsetting", e);
        }
        return output.toString();
    }

    // Stores the raw request body as the homepage conf, then reads the conf back so the response
    // reflects what was stored. Unlike the GET endpoints, a failure surfaces as HTTP 500 wrapping
    // the cause.
    @Path("/homepage/fieldsetting/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    public UserHomepageConf postLayout(@PathParam("companyKey") int companyKey, @PathParam("userKey") int userKey, String fieldsetting) {
        try {
            this.userIF.updateUserHomepageConf(companyKey, userKey, fieldsetting);
            return this.userIF.getUserHomepageConf(companyKey, userKey);
        } catch (Exception e) {
            _cat.error("Fail to post homepage conf.", e);
            throw new WebApplicationException(e, Response.Status.INTERNAL_SERVER_ERROR);
        }
    }

    // Lists every day of the current year that the user's calendar marks as an event or a holiday,
    // as year, month, date and isTmHoliday objects.
    @Path("/homepage/calendar/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @GET
    public String getHomepageCalendar(@PathParam("companyKey") int companyKey, @PathParam("userKey") int userKey) {
        JSONArray outputJSONArray;
        try {
            outputJSONArray = new JSONArray();

            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            CtuDate today = this.companyIF.getToday(company);

            // The calendar is computed around the company's today, so the year shown follows the
            // company calendar rather than the server clock.
            CalendarParams paramsByUser = new CalendarParams(3, today);
            CalendarInfo viewCalendar = this.calendarIF.computeCalendarInfoByUserKey(company, user.getUserKey(), paramsByUser);

            int y = today.getYear();
            boolean event, holiday;
            // zero-based day index within the current year
            int dayInYear = 0;

            // Walks each day of year y in order while dayInYear advances from 0. For example,
            // February 1 is index 31, and March 1 is index 60 in a leap year (31 + 29) or 59
            // otherwise. This keeps each mark lookup aligned with the calendar date written out.
            for (int m = 1; m <= 12; m++) {

                int daysInMonth = CtuDate.getDaysInMonth(y, m);

                for (int d = 1; d <= daysInMonth; d++) {
                    event = viewCalendar.getYearMark(dayInYear);
                    holiday = viewCalendar.getYearMarkForHoliday(dayInYear);
                    // Unmarked days are skipped. A day with only an event is still emitted, with
                    // isTmHoliday false, since the event flag itself is not written.
                    if (event || holiday) {
                        Map<String, Object> mapUnit = new HashMap<>(4);
                        mapUnit.put("year", y);
                        mapUnit.put("month", m);
                        mapUnit.put("date", d);
                        mapUnit.put("isTmHoliday", holiday);
                        outputJSONArray.put(mapUnit);
                    }
                    dayInYear++;
                }
            }
        } catch (Exception e) {
            _cat.error("Fail to get calendar: ", e);
            // Returns a literal empty array, so the client always receives an array.
            return "[]";
        }
        return outputJSONArray.toString();
    }

    // Fetches the user's homepage project scope as a map whose keys callers match against project
    // object keys. The filter only decides whether stopped projects are included.
    private Map<Integer, ProjectBase> getProjectsByUser(Company company, User user, ProjFilter projFilter) throws Exception {

        // stopped projects are included only when filtering by project status 2 or 3
        boolean isShowStopStatusProj = projFilter.getAttrRefNo() == 21011 && (projFilter.getAttrValue().equals(String.valueOf(2)) || projFilter.getAttrValue().equals(String.valueOf(3)));

        long start = System.currentTimeMillis();
        Map<Integer, ProjectBase> projects = this.mainpageIF.getProjByUser4MainpageScope(company, user, isShowStopStatusProj);
        long end = System.currentTimeMillis();

        _cat.info("mainpageIF.getProjByUser4MainpageScopeIsShowStopStatusProj: takes {} ms", end - start);
        _cat.info("mainpageIF.getProjByUser4MainpageScopeIsShowStopStatusProj returns {} projects", projects.size());
        return projects;
    }

    // Builds a filter from the three raw request strings, runs it, and keeps only results inside
    // the user's scope. The filter's result order is preserved. For example, results 10, 20, 30
    // with a scope holding 20 and 30 give [20, 30]. Shared by getProjectStats and
    // getMilestoneTooltip.
    private List<Integer> getFilteredProjectObjKeysByUser(Company company, User user, String projFiltersType, String projFiltersSelect, String projFiltersText) throws Exception {
        // The same filter object drives both the scope lookup and the filter query, so both use
        // the same stopped-project rule.
        ProjFilter projFilter = this.projectIF.getInMemoryProjFilter(company, user, projFiltersType, projFiltersSelect, projFiltersText);
        Map<Integer, ProjectBase> shouldFilter = this.getProjectsByUser(company, user, projFilter);

        List<ProjectBaseBrief> result = this.projectIF.restfulProjectFilter(company, projFilter);

        // keep only filter results within the user's homepage scope
        List<ProjectBaseBrief> filtered = result.stream().filter(b -> shouldFilter.containsKey(b.getProjObjKey())).collect(Collectors.toList());

        List<Integer> projObjKeys = new ArrayList<>();
        for (ProjectBaseBrief p : filtered) {
            projObjKeys.add(p.getProjObjKey());
        }
        return projObjKeys;
    }

    // Returns the user's project base infos with the same module-access filtering as
    // getRecentAccessProjList. Failure returns an empty list, never a partial one.
    @Path("/homepage/projbaseinfos")
    @GET
    public List<ProjectBaseInfo> getProjectBaseInfos(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            Stream<ProjectBaseInfo> projectBaseInfosStream = this.projectIF.getProjectBaseInfoByUser(company, user).stream();

            if(!user.canAccessEpm()) {
                projectBaseInfosStream = projectBaseInfosStream.filter( p -> !p.getProjectManagementType().equals("traditional"));
            }

            if(!user.canAccessEKban()) {
                projectBaseInfosStream = projectBaseInfosStream.filter( p -> !p.getProjectManagementType().equals("agile"));
            }

            if(!user.canAccessEpm() || !user.canAccessEKban()) {
                projectBaseInfosStream = projectBaseInfosStream.filter( p -> !p.getProjectManagementType().equals("hybrid"));
            }

            return projectBaseInfosStream.collect(Collectors.toList());
        } catch (Exception e) {
            _cat.error("Fail to getMyProjects", e);
            return new ArrayList<>();
        }
    }

    // Passes the service's JSON object through. A failure leaves the result as "{}".
    @Path("/homepage/projinfo")
    @GET
    public String getProjectInfo(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("projObjKey") int projObjKey) {

        JSONObject output = new JSONObject();

        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            output = this.homepageIF.getProjectInfo(company, user, projObjKey);

        } catch (Exception e) {
            _cat.error("Fail to getMyProjects", e);
        }
        return output.toString();
    }

    // Loads statistics for the filtered project keys only when canAccessEpm is true; otherwise it
    // returns an empty list. The filtered keys are computed in both cases.
    @Path("/homepage/projstats")
    @GET
    public List<ProjStatistics> getProjectStats(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("projFiltersType") String projFiltersType, @QueryParam("projFiltersSelect") String projFiltersSelect, @QueryParam("projFiltersText") String projFiltersText) {
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            List<Integer> projObjKeys = getFilteredProjectObjKeysByUser(company, user, projFiltersType, projFiltersSelect, projFiltersText);

            List<ProjStatistics> output = user.canAccessEpm() ? this.statisticsIF.loadProjectStatisticsByProjObjKeys(company, projObjKeys) : new ArrayList<>();

            _cat.info("getMyProjects found {} projects stats", output.size());

            return output;
        } catch (Exception e) {
            _cat.error("Fail to getMyProjects", e);
            return new ArrayList<>();
        }
    }

    // Returns every project in the user's homepage scope. Unlike getProjectStats, the filter
    // results are not intersected; the filter only affects whether stopped projects are included.
    // Order follows the map's values.
    @Path("/homepage/projectbase")
    @GET
    public List<ProjectBase> getProjectBases(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("projFiltersType") String projFiltersType, @QueryParam("projFiltersSelect") String projFiltersSelect, @QueryParam("projFiltersText") String projFiltersText) {
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            ProjFilter projFilter = this.projectIF.getInMemoryProjFilter(company, user, projFiltersType, projFiltersSelect, projFiltersText);

            Map<Integer, ProjectBase> projects = this.getProjectsByUser(company, user, projFilter);

            return new ArrayList<>(projects.values());
        } catch (Exception e) {
            _cat.error("Fail to get project bases", e);
            return new ArrayList<>();
        }
    }

    // Returns the project's ordered SDA definitions. A missing project or SDA makes the chained
    // calls throw, which yields an empty list.
    @Path("/homepage/projectsda")
    @GET
    public List<SdaDef> getProjectSda(@QueryParam("companyKey") int companyKey, @QueryParam("projObjKey") int projObjKey) {
        try {
            Company company = this.companyIF.findCompany(companyKey);
            ProjSda projSda = this.projectIF.getProject(company, projObjKey).getProjSda();
            List<SdaDef> sdaOrder = projSda.getListSdaOrder(-1);
            return sdaOrder;
        } catch (Exception e) {
            _cat.error("Fail to get project sdas", e);
            return new ArrayList<>();
        }
    }

    // Builds a fixed-order list of localized work item type labels, each suffixed with its type
    // number. For example, if the task label resolves to "Task", the entry is "Task_1". Type 26
    // matches the countersign type checked in getMyWork.
    @Path("/homepage/todoTypeList")
    @GET
    public List<String> getTodoTypeList(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();
            // entries are "<label>_<work item type>"
            List<String> todoTypeLabelList = new ArrayList<>();
            todoTypeLabelList.add(String.format("%s_%d", rb.getString("wm.label.project"), 7));
            todoTypeLabelList.add(String.format("%s_%d", rb.getString("wm.label.task"), 1));
            todoTypeLabelList.add(String.format("%s_%d", rb.getString("wm.label.baseline"), 9));
            todoTypeLabelList.add(String.format("%s_%d", rb.getString("wm.label.document"), 5));
            todoTypeLabelList.add(String.format("%s_%d", rb.getString("wm.label.mars_issue"), 18));
            todoTypeLabelList.add(String.format("%s_%d", rb.getString("wm.label.doc_delivery.inbound"), 27));
            todoTypeLabelList.add(String.format("%s_%d", rb.getString("wm.label.doc_delivery.outbound"), 28));
            todoTypeLabelList.add(String.format("%s_%d", rb.getString("wm.label.process.countersign"), 26));
            return todoTypeLabelList;
        } catch (Exception e) {
            _cat.error("Fail to get todo Type List", e);
            return new ArrayList<>();
        }
    }

    // Returns {"headers": [...]}, where each header list supplies a label at index 0 and a date at
    // index 1. A header with fewer than two entries throws inside the loop, and the result is then
    // "{}" because the headers key is put only after the loop.
    @Path("/homepage/milestoneheader")
    @GET
    public String getMilestoneHeaders(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("timePeriod") int timePeriod, @QueryParam("rangeBefore") int rangeBefore, @QueryParam("rangeAfter") int rangeAfter) {
        JSONObject data = new JSONObject();
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            List<List<String>> headers = this.mainpageIF.calculateMilestoneHeadersLabelV9(company, user, timePeriod, rangeBefore, rangeAfter);

            JSONArray headerData = new JSONArray();
            for (List<String> header : headers) {
                JSONObject h = new JSONObject();
                h.put("label", header.get(0));
                h.put("date", header.get(1));
                headerData.put(h);
            }
            data.put("headers", headerData);
        } catch (Exception e) {
            _cat.error("Fail to get milestone headers", e);
        }
        return data.toString();
    }

    // Reads the cached milestone tooltip properties, stored in XML properties format, at the
    // cached file name plus ".xml" in the project's chart directory. A missing file or an
    // IOException gives an empty Properties. Other runtime exceptions reach the caller.
    private Properties getMilestoneTooltipData(Company company, int projObjKey) {
        Properties tooltipProperties = new Properties();
        try {
            String projChartDir = this.companyIF.getProjectChartDir(company, projObjKey);
            String cachedPropertiesFilePath = Milestones.getCachedPropertiesFileName(projChartDir, projObjKey);
            File f = new File(new StringBuilder().append(cachedPropertiesFilePath).append(".xml").toString());

            if (f.exists()) {
                BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
                tooltipProperties.loadFromXML(bis);
            }
        } catch (IOException e) {
            _cat.error("fail to open properties", e);
        }
        return tooltipProperties;
    }

    // Maps each filtered project key, as a string, to its cached tooltip HTML for the requested
    // period and ranges. Projects without a cached entry are left out. Each project's file is read
    // again on every request.
    @Path("/homepage/milestonetooltips")
    @GET
    public String getMilestoneTooltip(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("projFiltersType") String projFiltersType, @QueryParam("projFiltersSelect") String projFiltersSelect, @QueryParam("projFiltersText") String projFiltersText, @QueryParam("timePeriod") int timePeriod, @QueryParam("rangeBefore") int rangeBefore, @QueryParam("rangeAfter") int rangeAfter) {

        JSONObject data = new JSONObject();
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            List<Integer> projObjKeys = getFilteredProjectObjKeysByUser(company, user, projFiltersType, projFiltersSelect, projFiltersText);

            // For example, timePeriod 1, rangeBefore 2 and rangeAfter 3 give "milestone_1-2-3-0".
            String milestoneKey = "milestone_" + timePeriod + "-" + rangeBefore + "-" + rangeAfter + "-0";

            for (Integer projObjKey : projObjKeys) {
                Properties properties = getMilestoneTooltipData(company, projObjKey);
                if (properties.containsKey(milestoneKey)) {
                    String html = properties.getProperty(milestoneKey);
                    data.put(String.valueOf(projObjKey), html);
                }
            }

        } catch (Exception e) {
            _cat.error("fail to get milestone tooltips", e);
        }

        return data.toString();
    }

    // Streams a cached milestone PNG as an attachment. The project chart directory is tried first,
    // then the company one. Any failure, including a failed company lookup, answers 404 with no
    // body.
    @Path("/homepage/milestoneimage")
    @GET
    public Response downloadMilestoneImage(@QueryParam("companyKey") int companyKey, @QueryParam("projObjKey") int projObjKey, @QueryParam("timePeriod") int timePeriod, @QueryParam("rangeBefore") int rangeBefore, @QueryParam("rangeAfter") int rangeAfter, @QueryParam("bgColorSeq") int bgColorSeq) {

        try {
            // The download name comes from the same four parameters as the path, so the name
            // matches the chosen file in either directory.
            String fileName = Milestones.getCachedFileName(timePeriod, rangeBefore, rangeAfter, bgColorSeq);
            Company company = this.companyIF.findCompany(companyKey);
            String path = Milestones.getCachedFilePath(this.companyIF.getProjectChartDir(company, projObjKey), timePeriod, rangeBefore, rangeAfter, bgColorSeq);

            File file = new File(path);

            // fall back to the company-wide chart when the project has none
            if (!file.exists()) {
                file = new File(Milestones.getCachedFilePath(this.companyIF.getCompanyChartDir(company), timePeriod, rangeBefore, rangeAfter, bgColorSeq));
            }

            // If the company-wide file is also absent, this throws NoSuchFileException, whose
            // message is the path logged below.
            byte[] fileContent = Files.readAllBytes(file.toPath());
            Response.ResponseBuilder builder = Response.ok(fileContent);
            // Set explicitly because the class-level @Produces declares JSON.
            builder.header("Content-Type", "image/png");
            builder.header("Content-Disposition", "attachment; filename=" + fileName);
            return builder.build();
        } catch (NoSuchFileException e) {
            _cat.error("File \"{}\" not found", e.getMessage());
        } catch (Exception e) {
            _cat.error("fail to download milestone image", e);
        }
        return Response.status(404).build();
    }

    // Converts each string map into a JSONObject with the same keys and values, keeping list
    // order. A null list throws, and callers handle that in their own catch.
    private JSONArray serialize(List<HashMap<String, String>> data) throws JSONException {
        JSONArray array = new JSONArray();
        for (HashMap<String, String> entry : data) {
            JSONObject obj = new JSONObject();
            for (String key : entry.keySet()) {
                obj.put(key, entry.get(key));
            }
            array.put(obj);
        }

        return array;
    }

    // Writes the filter's fields to a JSON string. The attribute value goes out under the key
    // "attrRefValue", which clients must use.
    private String serializeProjFilter(ProjFilter projFilter) throws JSONException {
        JSONObject data = new JSONObject();

        data.put("projFilterKey", projFilter.getProjFilterKey());
        data.put("companyKey", projFilter.getCompanyKey());
        data.put("userKey", projFilter.getUserKey());
        data.put("projObjKey", projFilter.getProjObjKey());
        data.put("udaSet", projFilter.getUdaSet());
        data.put("query", projFilter.getQuery());
        data.put("attrRefType", projFilter.getAttrRefType());
        data.put("attrRefNo", projFilter.getAttrRefNo());
        data.put("attrRefValue", projFilter.getAttrValue());

        return data.toString();
    }

    // Returns the user's saved project filter when one loads. Otherwise it returns the default
    // in-memory filter. If the default itself could not be built, a new ProjFilter is serialized.
    // Exceptions from serialization are not caught.
    @Path("/homepage/project/filter")
    @GET
    public String getProjectFilter(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) throws Exception {
        ProjFilter defaultFilter = new ProjFilter();
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            // Computed before loading the saved filter, so a failure in loadProjFilter still
            // returns this default.
            defaultFilter = this.projectIF.getInMemoryProjFilter(company, user, "-1,-1,-1", "", "");

            Optional<ProjFilter> projFilter = this.projectIF.loadProjFilter(companyKey, 0, userKey, -1);
            if (projFilter.isPresent()) {
                return serializeProjFilter(projFilter.get());
            }
        } catch (Exception e) {
            _cat.error(String.format("Fail to get project filter for user %s", userKey), e);
        }
        return serializeProjFilter(defaultFilter);
    }

    // Collects the option lists for the project filter panel into one object: filter types,
    // recently selected values, OBS options, customer options and grouped XDA options. An
    // exception returns the keys already added.
    @Path("/homepage/project/filteroptions")
    @GET
    public String getProjectFilterOptions(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("projFiltersType") String projFiltersType) {

        JSONObject filter = new JSONObject();
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            int filterUdaSet = -1;
            List<HashMap<String, String>> filterTypes = this.projectIF.getProjFiltersTypes(company, user, null, -1, true, true, false);

            filter.put("filterTypes", serialize(filterTypes));

            List<HashMap<String, String>> recentlySelected = this.projectIF.getRecentlySelectedOption(projFiltersType, filterUdaSet, company, null, user);
            JSONArray array = new JSONArray();
            filter.put("recentlySelected", serialize(recentlySelected));

            List<HashMap<String, String>> obsOptions = this.projectIF.getOBSOptions(company, user);
            filter.put("obsOptions", serialize(obsOptions));

            List<HashMap<String, String>> customerOptions = this.projectIF.getCustomerOptions(company);
            filter.put("customerOptions", serialize(customerOptions));

            // Each group key from the service becomes a key in groupOptions, holding that group's
            // serialized option list.
            HashMap<String, List<HashMap<String, String>>> groupedOptionsResult = this.projectIF.getXDAOptionsGroupByRefNo(company, user, 0, -1, false, true, false);

            JSONObject groupOptions = new JSONObject();
            for (String key : groupedOptionsResult.keySet()) {
                groupOptions.put(key, serialize(groupedOptionsResult.get(key)));
            }
            filter.put("groupOptions", groupOptions);

        } catch (Exception e) {
            _cat.error("fail to get project filter", e);
        }

        return filter.toString();

    }

    // Unlike the other endpoints, exceptions are not caught here and pass to the JAX-RS runtime.
    @Path("/homepage/mainpageconf")
    @GET
    public UserMainpageConf getMainpageConf(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) throws Exception {
        return this.userIF.getUserMainpageConf(companyKey, userKey);
    }

    // Passes the notice board news through. Failure returns an empty list.
    @Path("/homepage/news")
    @GET
    public List<News> getMyNews(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            return this.mainpageIF.getNewsList4NoticeBoard(company, user);
        } catch (Exception e) {
            _cat.error("fail to get my news", e);
            return new ArrayList<>();
        }
    }

    // Returns today's event instances for the user, copied into a new list. Failure returns an
    // empty list.
    @Path("/homepage/myevents")
    @GET
    public List<EventInstance> getMyEvents(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey) {
        List<EventInstance> output;
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);

            List<EventInstance> events = this.eventIF.getTodayEventInstanceListByUserKey(company, 0, user);
            output = new ArrayList<>();

            for (EventInstance unit : events) {
                output.add(unit);
            }
        } catch (Exception e) {
            _cat.error("fail to get myevents list ", e);
            return new ArrayList<>();
        }
        return output;
    }

    // Returns exactly four entries, in the order 2, 3, 4, 6, each with a localized name and the
    // number of posts of that view type from the last forumDaysBefore days. For example, posts {2:
    // [a, b]} give counts 2, 0, 0, 0.
    @Path("/homepage/forum")
    @GET
    public String getBulletinInfo(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("forumDaysBefore") int forumDaysBefore) {
        JSONArray output = new JSONArray();

        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();

            // forum view types shown on the homepage
            int[] viewTypes = {2, 3, 4, 6};

            Map<Integer, ? extends List<?>> posts = this.mainpageIF.getViewTypeM2BulletinPostBaseList4ForumInfoV9(company, user, forumDaysBefore);

            for (int viewType : viewTypes) {
                JSONObject entry = new JSONObject();
                entry.put("viewType", viewType);
                entry.put("viewTypeName", rb.getString("wm.label.forum_view_type_" + viewType));
                // View types missing from the service map report 0 instead of being dropped.
                if (posts.containsKey(viewType)) {
                    entry.put("count", posts.get(viewType).size());
                } else {
                    entry.put("count", 0);
                }
                output.put(entry);
            }

        } catch (Exception e) {
            _cat.error("fail to get forum view types", e);
        }

        return output.toString();
    }

    // Summarizes inbound ("I") delivery receipts by state for users with the doc_delivery_admin
    // role. Other users get "{}". Each state entry holds a localized label, a count and a link to
    // the receipt list, and "total" holds the sum.
    @Path("/homepage/DeliveryReceptOverviewAPI")
    @GET
    public String getdrOverviewInfo(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("drDaysBefore") int drDaysBefore) {
        JSONObject output = new JSONObject();

        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();

            if (user.hasRole("doc_delivery_admin")) {
                // Builds 7 states when the company has the doc exchange module ("14", "13", "12"
                // first), otherwise 4. The anonymous subclass reads company, which is why it must
                // stay effectively final.
                List<String> states = new ArrayList<String>() {{
                    if(company.hasDocExchangeModule()) {
                        add("14");
                        add("13");
                        add("12");
                    }
                    add("11");
                    add("3");
                    add("9");
                    add("4");
                }};
                Map<String, Integer> queryResult = this.mainpageIF.getDocDeliveryCountByStates(company, "I", drDaysBefore, states);

                // Iterates the query result, not the states list, so only states the service
                // returns appear. Key order in the JSONObject is not guaranteed.
                for (String state : queryResult.keySet()) {
                    JSONObject entry = new JSONObject();
                    entry.put("display", rb.getString("wm.label.deliveryReceiptOverview_state_" + state));
                    entry.put("count", queryResult.get(state));
                    // For example, state "11" with drDaysBefore 7 gives
                    // doc_delivery_receipt?queryState=11&lastModifiedAt=7&state=11&issued_at_2=7&notUseSearchHistory=true.
                    String linkUrl = String.format("doc_delivery_receipt?queryState=%s&lastModifiedAt=%d&state=%s&issued_at_2=%d&notUseSearchHistory=true", state, drDaysBefore, state, drDaysBefore);
                    entry.put("linkUrl", linkUrl);
                    output.put(state, entry);
                }
                JSONObject total = new JSONObject();
                total.put("display", String.format("%s %d %s", rb.getString("wm.label.delivery.overview.total_receive_prefix"), drDaysBefore, rb.getString("wm.label.delivery.overview.total_receive_suffix")));
                // Sums the per-state counts, for example 2, 0 and 5 give 7. An empty map gives 0.
                total.put("count", queryResult.values().stream().reduce(0, Integer::sum));
                total.put("linkUrl", String.format("doc_delivery_receipt?queryState=%d&lastModifiedAt=%d&state=%d&issued_at_2=%d&notUseSearchHistory=true", 0, drDaysBefore, 0, drDaysBefore));
                output.put("total", total);
                output.put("countDisplay", rb.getString("wm.label.delivery.overview.count"));
            }

        } catch (Exception e) {
            _cat.error("fail to get dROverview view types", e);
        }

        return output.toString();
    }

    // Outbound ("O") counterpart of getdrOverviewInfo, admin-only in the same way. It uses 8
    // states when the company supports the delivery process ("15" included), otherwise 7. Its
    // links carry no issued_at_2 parameter.
    @Path("/homepage/DeliveryDispatchOverviewAPI")
    @GET
    public String getddOverviewInfo(@QueryParam("companyKey") int companyKey, @QueryParam("userKey") int userKey, @QueryParam("ddDaysBefore") int ddDaysBefore) {
        JSONObject output = new JSONObject();

        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();

            if (user.hasRole("doc_delivery_admin")) {
                List<String> states = new ArrayList<String>() {{
                    add("5");
                    add("1");
                    add("2");
                    if(company.isDocDeliveryProcessSupported()) {
                        add("15");
                    }
                    add("6");
                    add("7");
                    add("8");
                    // Produces the string "16", like the other literal states.
                    add(String.valueOf(16));
                }};
                Map<String, Integer> queryResult = this.mainpageIF.getDocDeliveryCountByStates(company, "O", ddDaysBefore, states);

                // Only states present in the query result get an entry.
                for (String state : queryResult.keySet()) {
                    JSONObject entry = new JSONObject();
                    entry.put("display", rb.getString("wm.label.deliveryDispatchOverview_state_" + state));
                    entry.put("count", queryResult.get(state));
                    String linkUrl = String.format("doc_delivery_dispatch?SelectedView=p_doc_delivery_out&queryState=%s&lastModifiedAt=%d&state=%s&notUseSearchHistory=true", state, ddDaysBefore, state);
                    entry.put("linkUrl", linkUrl);
                    output.put(state, entry);
                }
                JSONObject total = new JSONObject();
                total.put("display", String.format("%s %d %s", rb.getString("wm.label.delivery.overview.total_dispatch_prefix"), ddDaysBefore, rb.getString("wm.label.delivery.overview.total_dispatch_suffix")));
                // Total of the returned state counts. It is 0 when no state is returned.
                total.put("count", queryResult.values().stream().reduce(0, Integer::sum));
                total.put("linkUrl", String.format("doc_delivery_dispatch?SelectedView=p_doc_delivery_out&queryState=%d&lastModifiedAt=%d&state=%d&notUseSearchHistory=true", 0, ddDaysBefore, 0));
                output.put("total", total);
                output.put("countDisplay", rb.getString("wm.label.delivery.overview.count"));
            }

        } catch (Exception e) {
            _cat.error("fail to get ddOverview view types", e);
        }

        return output.toString();
    }

    // Returns one object per company user with userKey, companyKey, userName and userID.
    // JSONArray.put wraps each map as a JSON object. A failure returns the entries already added.
    @Path("/homepage/project/userid/username/list/{companyKey: [0-9]+}")
    @GET
    public String getProjUserIdUsernameList(@PathParam("companyKey") int companyKey) {
        JSONArray outputArray = new JSONArray();
        try {
            List<UserMiniBean> userMiniBeanList = this.userIF.getUserNameAndUserIdByCompanyKey(companyKey);
            for (UserMiniBean unit : userMiniBeanList) {
                Map<String, Object> entry = new HashMap<>();
                entry.put("userKey", unit.getUserKey());
                entry.put("companyKey", unit.getCompanyKey());
                entry.put("userName", unit.getUserName());
                entry.put("userID", unit.getUserID());
                outputArray.put(entry);
            }
        } catch (Exception e) {
            _cat.error("fail to get userId userName: ", e);
        }
        return outputArray.toString();
    }

}
