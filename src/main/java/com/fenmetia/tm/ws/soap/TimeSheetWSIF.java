/*
 * Exposes a timesheet web-service API in which each call checks a security token, resolves the
 * caller's company from it, looks up the named user and related records, and returns a JSON string
 * built from ReturnJson. The read calls return a user's time codes, a project's leaf work
 * packages, or a user's time reports over a date range. updateTimeSheet validates a time code,
 * task, date and hours, then creates, changes or deletes the one time report for that user, code,
 * task and day; addTimeSheet and reportMultiTimesheets both route through it. Failures become JSON
 * with negative statuses: -300 for a rejected token, -100 for invalid input, -200 for
 * ServerException and -900 when serialization fails.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TimeCode;
import com.fenmetia.tm.data.TimeReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.data.dao.ResourceDaoIF;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.dao.EmptyResultDataAccessException;

@Configurable
public class TimeSheetWSIF extends WSIFBase {

    /**
     * Only success uses 0; every error path passes a negative status, so clients can test the
     * sign.
     */
    private static final int API_SUCCESS_CODE = 0;
    private static final String API_MSG_SUCCESS = "Success";
    private static final String API_MSG_ERROR = "Unknown exception";
    private static final String API_MSG_AUTHENTICATION_ERROR = "Invalid Security Token";
    private static final String API_MSG_INVALID_USER_ID = "Invalid userId";
    private static final String API_MSG_INVALID_TASK_OBJ_KEY_FOR_NON_PROJ_TIME_CODE = "taskObjKey must be zero for non-project-timecode ";
    private static final String API_MSG_INVALID_TASK_OBJ_KEY = "Invalid taskObjKey";
    private static final String API_MSG_INVALID_PROJ_OBJ_KEY = "Invalid projObjKey";
    private static final String API_MSG_INVALID_TIME_CODE_KEY = "Invalid timeCodeKey";
    private static final String API_MSG_INVALID_HOURS = "Invalid hours";
    private static final String API_MSG_PARENT_TASK_ARCHIVED = "Parent or self task is archived";
    private static final String API_MSG_TASK_CANNOT_ACCESS = "Parent or self task can't be accessed";
    private static final Logger _cat = LoggerFactory.getLogger(TimeSheetWSIF.class);

    /**
     * JSON item for one leaf work package; Jackson serializes the public fields directly.
     */
    public static class TimeCodeTask {
        public int taskObjKey;
        public String taskName;

        TimeCodeTask(WorkPackage wp) {
            this.taskObjKey = wp.getWorkPackageKey();
            this.taskName = wp.getWorkPackageName();
        }
    }

    /**
     * Carries a numeric status alongside the message so getErrorJson(ApiException) can forward
     * both into the response.
     */
    public static class ApiException extends Exception {

        private final int code;

        ApiException(int code, String message) {
            super(message);
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * The only factory, used by validateSecurity; it yields status -300.
         */
        static ApiException newValidationException() {
            return new ApiException(-300, API_MSG_AUTHENTICATION_ERROR);
        }

    }

    /**
     * Response envelope shared by every public method; status and msg always appear.
     */
    public static class ReturnJson {
        public int status;
        public String msg;
        /**
         * Omitted from the JSON when null, so responses built with the two-argument constructor
         * carry only status and msg.
         */
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public Object data;

        ReturnJson(int status, String msg) {
            this.status = status;
            this.msg = msg;
        }

        ReturnJson(int status, String msg, Object data) {
            this.status = status;
            this.msg = msg;
            this.data = data;
        }
    }

    /**
     * Used only for the direct time-code lookup in updateTimeSheet.
     */
    @Autowired
    private ResourceDaoIF resourceDao;

    /**
     * Returns as data the list resourceIF gives for the user's key in the token's company; an
     * unknown userId gives status -100.
     */
    public String getTimeCode(String securityToken,
            String userId) {
        try {
            validateSecurity(securityToken);

            APIUserInfo apiUserInfo = getAPIUserInfo(securityToken);
            Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());

            User user = null;
            // A missing user may come back as null or as EmptyResultDataAccessException; both end
            // at the same null check.
            try {
                user = this.userIF.getUserByUserID(company, userId);
            } catch (EmptyResultDataAccessException e) {
                // user stays null and is reported below
            }
            if (user == null) {
                return getErrorJson(-100, API_MSG_INVALID_USER_ID);
            }

            List timecodes = this.resourceIF.getTimeCodesByUserIgnoreCaseInactivate(company, user.getUserKey());

            return getJsonObjectMapper()
                    .writeValueAsString(new ReturnJson(API_SUCCESS_CODE, API_MSG_SUCCESS, timecodes));
        } catch (ApiException APIe) {
            return getErrorJson(APIe);
        } catch (ServerException e) {
            return getErrorJson(-200, e.getMessage());
        } catch (JsonProcessingException e) {
            // The stack trace is printed, and the client gets only the generic -900 response.
            e.printStackTrace();
            return getErrorJson();
        }
    }

    /**
     * Returns as data the leaf work packages of one project visible to the user, each as key and
     * name.
     */
    public String getTimeCodeTask(String securityToken,
            String userId, int projObjKey) {
        try {
            validateSecurity(securityToken);

            APIUserInfo apiUserInfo = getAPIUserInfo(securityToken);
            Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());

            Project project = null;
            User user = null;
            // Both lookups share one try, so if the user lookup throws, the project is never
            // fetched; the user check runs first, so the reported message stays accurate.
            try {
                user = this.userIF.getUserByUserID(company, userId);
                project = this.projectIF.getProject(company, projObjKey);
            } catch (EmptyResultDataAccessException e) {
                // user or project stays null and is reported below
            }

            if (user == null) {
                return getErrorJson(-100, API_MSG_INVALID_USER_ID);
            } else if (project == null) {
                return getErrorJson(-100, API_MSG_INVALID_PROJ_OBJ_KEY);
            }

            List workPacks = this.topicIF.getAllSpecWorkPackage(project, user, false, false, false, true);
            List body = new ArrayList(workPacks.size());
            // a work package is a leaf when the one after it is not its child
            WorkPackage wp = null;
            // Assumes each child directly follows its parent in the list. Example with A(1), B(2,
            // parent 1), C(3, parent 2), D(4, parent 1): B's parent is A so A is skipped, C's
            // parent is B so B is skipped, D's parent is not C so C is added, and D is added after
            // the loop, giving C and D.
            for (Iterator it = workPacks.iterator(); it.hasNext();) {
                WorkPackage nextWp = (WorkPackage) it.next();
                if (wp != null && nextWp.getWorkPackageParentKey() != wp.getWorkPackageKey()) {
                    body.add(new TimeCodeTask(wp));
                }
                wp = nextWp;
            }
            // The last element has no successor, so it is always a leaf; an empty list skips this
            // and yields an empty data array.
            if (wp != null) {
                body.add(new TimeCodeTask(wp));
            }

            return getJsonObjectMapper().writeValueAsString(new ReturnJson(API_SUCCESS_CODE, API_MSG_SUCCESS, body));

        } catch (ApiException APIe) {
            return getErrorJson(APIe);
        } catch (ServerException e) {
            return getErrorJson(-200, e.getMessage());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return getErrorJson();
        }
    }

    /**
     * Sets the hours of one time report: validates inputs, checks day totals against company
     * limits, then deletes, updates or creates the report. Zero for both hours means remove.
     */
    public String updateTimeSheet(String securityToken,
            String userId, int timeCodeKey,
            int taskObjKey, int yyyymmdd,
            float rtHour, float otHour,
            String rtNote, String otNote) {
        try {
            validateSecurity(securityToken);

            APIUserInfo apiUserInfo = getAPIUserInfo(securityToken);
            Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());

            // Computed before the lookups but consulted only when the time code is a project code.
            boolean userIdBelongToProj = this.projectIF.checkUserIdBelongToProj(company, userId, taskObjKey);
            User user = null;
            TaskBase taskBase = null;
            TimeCode timecode = null;
            try {
                user = this.userIF.getUserByUserID(company, userId);
                // The key is an int, so the filter text is a plain number; only the first match is
                // used.
                List tcs = resourceDao.findTimeCodes(company.getCompanyKey(),
                        new Literal("AND timecode_key = " + timeCodeKey));
                if (!tcs.isEmpty()) {
                    timecode = (TimeCode) tcs.get(0);
                }
                taskBase = this.taskIF.getTaskBase(company.getCompanyKey(), taskObjKey);
            } catch (EmptyResultDataAccessException e) {
                // missing lookups stay null and are reported below
            }

            // The order matters: timecode and user are checked before later branches call methods
            // on them. validateTask returns true when the task must be rejected, and it also
            // rejects a null taskBase, so later branches never dereference a null task.
            if (timecode == null) {
                return getErrorJson(-100, API_MSG_INVALID_TIME_CODE_KEY);

            } else if (user == null || timecode.isProject() && !userIdBelongToProj) {
                return getErrorJson(-100, API_MSG_INVALID_USER_ID);
            } else if (!timecode.isProject() && taskObjKey != 0) {
                return getErrorJson(-100, API_MSG_INVALID_TASK_OBJ_KEY_FOR_NON_PROJ_TIME_CODE);
            } else if (timecode.isProject() && validateTask(timecode, taskBase, taskObjKey)) {
                return getErrorJson(-100, API_MSG_INVALID_TASK_OBJ_KEY);
            } else if (timecode.isProject() && taskBase.isArchived()) {
                return getErrorJson(-100, API_MSG_PARENT_TASK_ARCHIVED);
            } else if (timecode.isProject() && !taskBase.inParentAccessList(company, taskBase, user)
                    && !user.isUserAsProjManager()) {
                return getErrorJson(-100, API_MSG_TASK_CANNOT_ACCESS);
            }

            CtuDate ctuDate;
            try {
                // CtuDate parses the yyyymmdd integer; its IllegalArgumentException message
                // becomes the -100 text.
                ctuDate = new CtuDate(yyyymmdd);

            } catch (IllegalArgumentException e) {
                return getErrorJson(-100, e.getMessage());
            }

            // The day counts as a holiday when any holiday entry exists for that single date.
            boolean isHoliday = !this.resourceIF
                    .getHolidays(ctuDate, ctuDate, company.getCompanyKey(), 0).isEmpty();

            // On a holiday no regular time is allowed and all 24 hours go to overtime; with a max
            // regular time of 8, maxRt is 8 and maxOt is 16.
            int maxRt = isHoliday ? 0 : company.getMaxRegularTime();
            int maxOt = 24 - maxRt;
            float totalRt = 0.0F;
            float totalOt = 0.0F;
            TimeReport curTimeReport = null;

            // check timereport
            List timeReports = this.resourceIF.getTimeReportsByUser(company.getCompanyKey(), user.getObjKey(),
                    ctuDate.getYYYYMMDD(), ctuDate.getYYYYMMDD());

            // check rt, ot decimal places
            String rthour = String.valueOf(rtHour);
            // Digits after the point are counted from the float's string form: 7.5F gives "7.5",
            // index 1, length 3, so 1 digit.
            String othour = String.valueOf(otHour);
            int rtDecimalIndex = rthour.indexOf(".");
            int otDecimalIndex = othour.indexOf(".");
            int rtAfterDecimal = rthour.length() - (rtDecimalIndex + 1);
            int otAfterDecimal = othour.length() - (otDecimalIndex + 1);
            // Day totals treat the matching report as replaced by the new hours and add the stored
            // hours of every other report. Example: stored rt 3 on another task and 4 on this task
            // and code, new rtHour 6, totalRt is 9.
            for (Iterator it = timeReports.iterator(); it.hasNext();) {
                TimeReport report = (TimeReport) it.next();
            
                if (report.getTaskObjKey() == taskObjKey && report.getTimecodeKey() == timeCodeKey) {
                    curTimeReport = report;
                    totalRt = CtuUtil.sum(totalRt, new float[] { rtHour });
                    totalOt = CtuUtil.sum(totalOt, new float[] { otHour });
                } else {
                    totalRt = CtuUtil.sum(totalRt, new float[] { report.getRt() });
                    totalOt = CtuUtil.sum(totalOt, new float[] { report.getOt() });
                }
            }

            // Without a matching report the new hours are added once on top of the stored ones.
            if (curTimeReport == null) {
                totalRt = CtuUtil.sum(totalRt, new float[] { rtHour });
                totalOt = CtuUtil.sum(totalOt, new float[] { otHour });
            }

            // Limit, sign and decimal checks run only when the company flag is set; otherwise the
            // hours go straight to persistence. Totals are checked before signs, so a negative
            // value can first pass the total test.
            if (company.isTimesheetOvertimeNeeded()) {

                CtuResourceBundle rb = user.getResourceBundle();
                if (totalRt > maxRt) {
                    return getErrorJson(-100, rb
                            .getStringWithArgs("msg.validation.value.must.rt.total.larger.rtmax",
                                    CtuUtil.formatDateMMDD(ctuDate), maxRt, rb.getString("wm.label.time_hour")));
                } else if (totalOt > maxOt) {
                    return getErrorJson(-100, rb
                            .getStringWithArgs("msg.validation.value.must.ot.total.larger.otmax",
                                    CtuUtil.formatDateMMDD(ctuDate), maxOt, rb.getString("wm.label.time_hour")));
                } else if (rtHour < 0.0F) {
                    return getErrorJson(-100,
                            rb.getString("msg.validation.value_must_rt_be_positive"));
                } else if (rtHour > 0.0F && rtAfterDecimal > 4) {
                    String msg = String.format(rb.getString("msg.validation.value_must_rt_decimal"), 4);
                    return getErrorJson(-100, msg);
                } else if (otHour < 0.0F) {
                    return getErrorJson(-100,
                            rb.getString("msg.validation.value_must_ot_be_positive"));
                } else if (otHour > 0.0F && otAfterDecimal > 4) {
                    String msg = String.format(rb.getString("msg.validation.value_must_ot_decimal"), 4);
                    return getErrorJson(-100, msg);
                }
            }

            // An existing report with both hours zero is deleted; changed hours update it together
            // with both notes; unchanged hours write nothing, so new notes alone are not saved.
            if (curTimeReport != null) {
                if (rtHour == 0.0F && otHour == 0.0F) {
                    this.resourceIF.deleteTimeReports(company, Collections.singletonList(curTimeReport), user);
                } else if (curTimeReport.getRt() != rtHour || curTimeReport.getOt() != otHour) {
                    curTimeReport.setRt(rtHour);
                    curTimeReport.setOt(otHour);
                    curTimeReport.setRtNote(rtNote);
                    curTimeReport.setOtNote(otNote);
                    this.resourceIF.updateTimeReport(company, curTimeReport, user);
                }
            } else if (rtHour != 0.0F || otHour != 0.0F) {
                // The project key comes from the time code and the date from the parsed CtuDate.
                TimeReport tr = new TimeReport(company.getCompanyKey(), 0, user.getOrgKey(), user.getUserKey(),
                        timeCodeKey, timecode.getProjObjKey(), taskObjKey, 0, 0, rtHour, otHour,
                        ctuDate.getYYYYMMDD(), null, rtNote, otNote);
                this.resourceIF.createTimeReport(company, tr, user);
            }

            return getJsonObjectMapper().writeValueAsString(new ReturnJson(API_SUCCESS_CODE, API_MSG_SUCCESS));
        } catch (ApiException APIe) {
            return getErrorJson(APIe);
        } catch (ServerException e) {
            return getErrorJson(-200, e.getMessage());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return getErrorJson();
        }
    }

    /**
     * Rejects all-zero hours up front, since updateTimeSheet would treat them as a delete or a
     * no-op; otherwise it behaves the same.
     */
    public String addTimeSheet(String securityToken,
            String userId, int timeCodeKey,
            int taskObjKey, int yyyymmdd,
            float rtHour, float otHour,
            String rtNote, String otNote) {
        if (rtHour == 0.0F && otHour == 0.0F) {
            return getErrorJson(-100, API_MSG_INVALID_HOURS);
        }
        return updateTimeSheet(securityToken, userId, timeCodeKey, taskObjKey, yyyymmdd, rtHour, otHour, rtNote,
                otNote);
    }

    /**
     * Entry i of every array describes one timesheet; the loop length comes from userId, so each
     * other array must be at least that long or ArrayIndexOutOfBoundsException is thrown. Each
     * entry is validated and saved on its own, so one failure does not stop the rest, and results
     * keep the input order.
     */
    public List<String> reportMultiTimesheets(String securityToken,
            String[] userId, int[] timeCodeKey,
            int[] taskObjKey, int[] yyyymmdd,
            float[] rtHour, float[] otHour,
            String[] rtNote, String[] otNote) {
        List result = new ArrayList();
        for (int i = 0; i < userId.length; i++) {
            result.add(updateTimeSheet(securityToken, userId[i], timeCodeKey[i], taskObjKey[i], yyyymmdd[i],
                    rtHour[i], otHour[i], rtNote[i], otNote[i]));
        }

        return result;
    }

    /**
     * Returns as data the user's time reports from startDate to endDate, both parsed through
     * CtuDate first.
     */
    public String getTimeSheet(String securityToken,
            String userId, int startDate,
            int endDate) {
        try {
            validateSecurity(securityToken);

            APIUserInfo apiUserInfo = getAPIUserInfo(securityToken);
            Company company = companyIF.findCompany(apiUserInfo.getDomainID(), apiUserInfo.getCompanyID());

            User user = null;
            try {
                user = this.userIF.getUserByUserID(company, userId);
            } catch (EmptyResultDataAccessException e) {
                // user stays null and is reported below
            }
            if (user == null) {
                return getErrorJson(-100, API_MSG_INVALID_USER_ID);
            }

            CtuDate startCtuDate;
            CtuDate endCtuDate;
            try {
                startCtuDate = new CtuDate(startDate);

                endCtuDate = new CtuDate(endDate);
            } catch (IllegalArgumentException e) {
                return getErrorJson(-100, e.getMessage());
            }

            List body = this.resourceIF.getTimeReportsByUser(company.getCompanyKey(), user.getUserKey(),
                    startCtuDate.getYYYYMMDD(), endCtuDate.getYYYYMMDD());
            return getJsonObjectMapper().writeValueAsString(new ReturnJson(API_SUCCESS_CODE, API_MSG_SUCCESS, body));
        } catch (ApiException APIe) {
            return getErrorJson(APIe);
        } catch (ServerException e) {
            return getErrorJson(-200, e.getMessage());
        } catch (JsonProcessingException e) {
            e.printStackTrace();
            return getErrorJson();
        }
    }

    /**
     * Any negative code from checkSecurity rejects the token with status -300; zero or positive
     * lets the call proceed.
     */
    private void validateSecurity(String securityToken) throws ApiException {
        int exceptionCode = super.checkSecurity(securityToken);
        if (exceptionCode < 0) {
            _cat.warn("check Security is failed");
            throw ApiException.newValidationException();
        }
    }

    /**
     * A fresh mapper per call, with default settings only.
     */
    private ObjectMapper getJsonObjectMapper() {
        return new ObjectMapper();
    }

    private String getErrorJson() {
        return getErrorJson(-900, API_MSG_ERROR);
    }

    private String getErrorJson(ApiException e) {
        return getErrorJson(e.getCode(), e.getMessage());
    }

    /**
     * Returns null if even the envelope cannot be serialized, so public methods may hand null back
     * to the client.
     */
    private String getErrorJson(int status, String msg) {
        try {
            return getJsonObjectMapper().writeValueAsString(new ReturnJson(status, msg));
        } catch (JsonProcessingException e) {
            return null;
        }
    }

    /**
     * Returns true when the task must be rejected: a project code with key 0, no task, or a task
     * from another project; a non-project code with a nonzero key; or a task that is missing,
     * archived, under an archived parent, or reports hasActiveTask. Example: a project code for
     * project 5 with a task of project 7 returns true.
     */
    private boolean validateTask(TimeCode timeCode, TaskBase taskBase, int taskObjKey) {
        boolean validTask = (taskBase == null || taskBase.isArchived() || taskBase.isParentArchived()
                || taskBase.hasActiveTask());
 
        return ((timeCode.isProject()) && (taskObjKey == 0 || taskBase == null
                || taskBase.getProjObjKey() != timeCode.getProjObjKey()))
                || (!timeCode.isProject() && taskObjKey != 0) || validTask;
    }
}
