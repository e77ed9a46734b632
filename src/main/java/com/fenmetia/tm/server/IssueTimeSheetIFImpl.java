/*
 * Records per-issue work hours and builds two summary reports from them. A single entry is parsed
 * and checked from JSON, then saved under a per-user, per-issue lock after a duplicate check. For
 * reports, parseReportCondition turns form fields into a query-condition JSON, and parseQueryParam
 * copies a URL-safe Base64 copy of that JSON back into the form. prepareReport1Data (type 6,
 * grouped by source) and prepareReport2Data (type 7, grouped by user) turn a condition into sorted
 * flat rows plus a grand total. computeRowSpan derives cell merges from those rows, and renderHTML
 * or renderWorkbook draws the same rows as an HTML table or a spreadsheet.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueTimeSheet;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.IssueTimeSheetDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.module.ModuleDescriptor;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.apache.poi.ss.util.CellRangeAddress;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssueTimeSheetIFImpl
    implements IssueTimeSheetIF {
    private static final Logger logger = LoggerFactory.getLogger(IssueTimeSheetIFImpl.class);

    /**
     * Shared pattern for parsing and formatting dates. Every method builds its own
     * SimpleDateFormat from it, since that class is not thread-safe.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Static, so one monitor object per user/issue key is shared by every instance of the service.
     * Entries are only ever added, through getLock.
     */
    private static final Map<String, Object> LOCK_STORE = new ConcurrentHashMap<>();

    /**
     * Resource keys for the report 1 column titles. Index j must line up with REPORT1_DATA_KEYS,
     * the span list and the alignment list built in report1HTML and report1Xls, which all hold
     * seven entries. resolveColumnTitles may replace some titles with renamed attribute names.
     */
    private static final List<String> REPORT1_COLUMNS = List.of( //
        "wm.label.issue_time_sheet.source", //
        "wm.label.issue_time_sheet.parent", //
        "wm.label.issue_time_sheet.issue_summary", //
        "wm.label.issue_time_sheet.issue_created_at", //
        "wm.label.issue_time_sheet.users", //
        "wm.label.issue_time_sheet.user_workhours", //
        "wm.label.issue_time_sheet.sum" //
    );

    /**
     * Report 2 column titles, with the user column first. They follow the same index rule as
     * REPORT2_DATA_KEYS and the seven-entry span and alignment lists in report2HTML and
     * report2Xls.
     */
    private static final List<String> REPORT2_COLUMNS = List.of( //
        "wm.label.issue_time_sheet.users", //
        "wm.label.issue_time_sheet.source", //
        "wm.label.issue_time_sheet.parent", //
        "wm.label.issue_time_sheet.issue_summary", //
        "wm.label.issue_time_sheet.report_date", //
        "wm.label.issue_time_sheet.user_workhours", //
        "wm.label.issue_time_sheet.sum" //
    );

    /**
     * JSON row keys read for each column by renderHTML and renderWorkbook. Each key must exist on
     * every row that prepareReport1Data produces.
     */
    private static final List<String> REPORT1_DATA_KEYS = List.of( //
        "source", //
        "parent", "issueSummary", "createdAt", //
        "user", "workhour", "sum" //
    );

    /**
     * Row keys for report 2. Rows for hours without an issue fill these keys with empty strings,
     * so rendering never meets a missing key.
     */
    private static final List<String> REPORT2_DATA_KEYS = List.of( //
        "user", //
        "source", "parent", "issueSummary", "reportDate", //
        "workhour", "sum" //
    );

    /**
     * Only these range types pass parseReportCondition. computeQueryRange handles any other value,
     * including "all", by falling through to the all-time branch.
     */
    private static final Set<String> VALID_QUERY_RANGE_TYPE = Set.of( //
        "all", // 歷年
        "pw", // 上週 previous week
        "pm", // 上月 previous month
        "ps", // 上季 previous season
        "ud" // 自訂區間 user defined
    );

    /**
     * Supplies the maximum number of decimal places for hours and the content root directory of
     * the workbook template.
     */
    @Autowired
    private Application app;

    @Autowired
    private IssueTimeSheetDaoIF issueTimeSheetDaoIF;

    @Autowired
    private MarsDaoIF marsDaoIF;

    @Autowired
    private MarsIF marsIF;

    /**
     * Validates every field before failing, so one ValidationException carries all messages at
     * once. For example, an empty date plus rt "30" produces both the date_empty and the
     * work_time_too_large messages.
     */
    @Override
    public IssueTimeSheet parseJSON(JSONObject json, CtuResourceBundle rb)
        throws ValidationException {
        ValidationException ve = new ValidationException();
        IssueTimeSheet t = new IssueTimeSheet();
        try {
            // The report date is required. A missing key, a JSON null and an empty string all give
            // the same date_empty message.
            if (json.has("reportDate") &&
                !json.isNull("reportDate") &&
                !json.getString("reportDate").isEmpty()) {
                SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
                // Strict parsing rejects impossible dates such as a 30th of February instead of
                // rolling them into the next month.
                df.setLenient(false);
                Date d = df.parse(json.getString("reportDate"));
                t.setReportDate(new Timestamp(d.getTime()));
            } else {
                ve.addMessage(rb.getString("msg.error.issue_time_sheet.date_empty"));
            }
        } catch (Exception ignore) {
            // Any failure in the date block, a parse error included, is reported as incorrect_date
            // and does not stop the remaining checks.
            ve.addMessage(rb.getString("msg.error.issue_time_sheet.incorrect_date"));
        }
        try {
            if (json.has("rt") &&
                !json.isNull("rt") &&
                !json.getString("rt").isEmpty()) {
                // Parsing from the string keeps the scale exactly as written: "1.25" has scale 2
                // and "1.50" also has scale 2.
                t.setRt(new BigDecimal(json.getString("rt")));
                // The upper bound is inclusive: 24 passes and 24.5 fails.
                if (t.getRt().compareTo(new BigDecimal("24")) > 0) {
                    ve.addMessage(rb.getString("msg.error.issue_time_sheet.work_time_too_large"));
                }
                // Zero and negative hours are rejected. Several messages can be raised for one
                // value: with a limit of 1 decimal, "-0.25" gets both too_small and
                // incorrect_precision.
                if (t.getRt().doubleValue() <= 0D) {
                    ve.addMessage(rb.getString("msg.error.issue_time_sheet.work_time_too_small"));
                }
                // Checks the written scale, not the value. With a limit of 1, "7.5" passes, while
                // "7.25" and even "7.50" fail.
                if (t.getRt().scale() > app.getTimeReportHourMaxDecimal()) {
                    String msg = String.format(rb.getString("msg.error.issue_time_sheet.incorrect_precision"
                    ), app.getTimeReportHourMaxDecimal());
                    ve.addMessage(msg);
                }
            } else {
                ve.addMessage(rb.getString("msg.error.issue_time_sheet.work_time_empty"));
            }
        } catch (Exception ignore) {
            ve.addMessage(rb.getString("msg.error.issue_time_sheet.invalid_work_time"));
        }
        try {
            // reportObjKey is optional, and a value that cannot be read as an int is ignored and
            // left unset on the result.
            if (json.has("reportObjKey") && !json.isNull("reportObjKey")) {
                t.setReportObjKey(json.getInt("reportObjKey"));
            }
        } catch (Exception ignore) {
            // ignore
        }
        // Thrown only after all three fields are examined, so the caller sees every problem
        // together.
        if (ve.hasMessage()) {
            throw ve;
        }
        return t;
    }

    @Override
    public List<IssueTimeSheet> getIssueTimeSheetForUser(int companyKey, int userKey, int issueObjKey) {
        return this.issueTimeSheetDaoIF.queryByUser(companyKey, userKey, issueObjKey);
    }

    /**
     * Builds the lock key, for example user 12 and issue 34 give "user_12_issue_34".
     */
    private String getKey(int userKey, int issueObjKey) {
        return String.format("user_%d_issue_%d", userKey, issueObjKey);
    }

    private Object getLock(String key) {
        // computeIfAbsent on a ConcurrentHashMap is atomic, so concurrent callers with the same
        // key receive the same monitor object.
        return LOCK_STORE.computeIfAbsent(key, (k) -> new Object());
    }

    @Override
    public IssueTimeSheet saveIssueTimeSheet(Company company, User user, int issueObjKey, JSONObject request)
        throws ValidationException {
        IssueTimeSheet t;
        // The lock covers parse, duplicate check and insert together. Two requests for the same
        // user and issue in this process therefore cannot both pass the check and both insert.
        synchronized (this.getLock(this.getKey(user.getUserKey(), issueObjKey))) {
            CtuResourceBundle rb = user.getResourceBundle();
            t = this.parseJSON(request, rb);
            t.setCompanyKey(company.getCompanyKey());
            t.setUserKey(user.getUserKey());
            t.setIssueObjKey(issueObjKey);
            // Looks up an existing entry for the same company, user, issue, report key and date.
            // Any hit raises duplicate_report, and nothing is saved.
            Optional<IssueTimeSheet> q = this.issueTimeSheetDaoIF.queryByDate(company.getCompanyKey(),
                user.getUserKey(),
                issueObjKey,
                t.getReportObjKey(),
                t.getReportDate());
            if (q.isPresent()) {
                ValidationException ve = new ValidationException();
                ve.addMessage(rb.getString("msg.error.issue_time_sheet.duplicate_report"));
                throw ve;
            }
            // The save runs inside the lock, so the next request waiting on the same key sees this
            // row in its own duplicate check.
            this.issueTimeSheetDaoIF.saveIssueTimeSheet(t);
        }
        return t;
    }

    @Override
    public int deleteIssueTimeSheet(int reportObjKey) {
        // Returns the count reported by the DAO for the given report key.
        return this.issueTimeSheetDaoIF.deleteIssueTimeSheet(reportObjKey);
    }

    /**
     * Lowers the scale to the configured maximum but never raises it. With a maximum of 1, 7.25
     * becomes "7.3" (HALF_UP), 7.5 stays "7.5" and 8 stays "8".
     */
    protected String toString(BigDecimal val) {
        return val.setScale(
            Math.min(app.getTimeReportHourMaxDecimal(), val.scale()),
                RoundingMode.HALF_UP).toString();
    }

    @Override
    public JSONObject serialize(IssueTimeSheet t) {
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        JSONObject json = new JSONObject();
        json.put("reportObjKey", t.getReportObjKey());
        json.put("reportDate", t.getReportDate() != null ? df.format(t.getReportDate()) : "");
        json.put("issueObjKey", t.getIssueObjKey());
        json.put("rt", this.toString(t.getRt()));
        json.put("ot", this.toString(t.getOt()));
        return json;
    }

    @Override
    public JSONObject parseReportCondition(FormSetting<?> fs, CtuResourceBundle rb)
        throws ValidationException {
        ValidationException ve = new ValidationException();
        int reportType = fs.getInt("report_type", 0);
        if (reportType != 6 &&
            reportType != 7) {
            ve.addMessage(rb.getString("msg.error.issue_time_sheet.unsupported_report_type"));
        }
        JSONObject queryCondition = new JSONObject();
        if (reportType == 6) {
            // 彙總報表1
            if (fs.getValue("proj_obj_keys").isEmpty() && fs.getValue("wsa_obj_keys").isEmpty()) {
                ve.addMessage(rb.getString("msg.error.issue_time_sheet.report1.empty_source"));
                fs.markLabel("source");
            } else {
                queryCondition.put("projObjKeys", fs.getValue("proj_obj_keys"));
                queryCondition.put("wsaObjKeys", fs.getValue("wsa_obj_keys"));
                queryCondition.put("projNames", fs.getValue("proj_names"));
                queryCondition.put("worksheetNames", fs.getValue("worksheet_names"));
            }
        } else if (reportType == 7) {
            // 彙總報表2
            if (fs.getValue("query_scope").isEmpty()) {
                ve.addMessage(rb.getString("msg.error.issue_time_sheet.report2.empty_users"));
                fs.markLabel("source");
            } else {
                queryCondition.put("userKeys", fs.getValue("query_scope"));
                queryCondition.put("userNames", fs.getValue("textUserName"));
            }
        }
        // A missing issue type defaults to -1, so both an absent value and a non-positive value
        // are rejected.
        if (fs.getInt("issue_type_key", -1) <= 0) {
            ve.addMessage(rb.getString("msg.error.issue_time_sheet.report.issue_type_not_selected"));
            fs.markLabel("issue_type_key");
        } else {
            queryCondition.put("issueTypeKey", fs.getValue("issue_type_key"));
        }
        // showStates is stored without checking. filterIssueByQueryCondition treats any unknown
        // value as "all states".
        queryCondition.put("showStates", fs.getValue("show_states"));
        // An absent range type falls back to "pw" (previous week).
        String queryRangeType = fs.getValue("query_range_type", "pw");
        if (!VALID_QUERY_RANGE_TYPE.contains(queryRangeType)) {
            if (reportType == 6) {
                ve.addMessage(rb.getString("msg.error.issue_time_sheet.report1.incorrect_query_range"));
            } else if (reportType == 7) {
                ve.addMessage(rb.getString("msg.error.issue_time_sheet.report2.incorrect_query_range"));
            }
            fs.markLabel("query_range");
        } else {
            queryCondition.put("queryRangeType", queryRangeType);
        }
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setLenient(false);
        // Only the user-defined range needs explicit dates. Both ends must be present, and the
        // start may equal the end, which gives a one-day range.
        if ("ud".equals(queryRangeType)) {
            try {
                if (fs.getValue("query_start").isEmpty() || fs.getValue("query_end").isEmpty()) {
                    if (reportType == 6) {
                        ve.addMessage(rb.getString("msg.error.issue_time_sheet.report1.query_range_not_filled"));
                    } else if (reportType == 7) {
                        ve.addMessage(rb.getString("msg.error.issue_time_sheet.report2.query_range_not_filled"));
                    }
                    fs.markLabel("query_range");
                }
                if (!fs.getValue("query_start").isEmpty() && !fs.getValue("query_end").isEmpty()) {
                    // A date that fails strict parsing jumps to the catch below and gives the
                    // incorrect_query_range message.
                    Date d1 = df.parse(fs.getValue("query_start"));
                    Date d2 = df.parse(fs.getValue("query_end"));
                    // A start later than the end adds a message, but the dates are still stored.
                    // That has no effect, because the exception thrown below discards the result.
                    if (d1.getTime() > d2.getTime()) {
                        if (reportType == 6) {
                            ve.addMessage(rb.getString("msg.error.issue_time_sheet.report1.invalid_query_range"));
                        } else if (reportType == 7) {
                            ve.addMessage(rb.getString("msg.error.issue_time_sheet.report2.invalid_query_range"));
                        }
                        fs.markLabel("query_range");
                    }
                    // The original strings are kept, and parseTime parses them again when the
                    // report runs.
                    queryCondition.put("queryStart", fs.getValue("query_start"));
                    queryCondition.put("queryEnd", fs.getValue("query_end"));
                }
            } catch (Exception ignore) {
                if (reportType == 6) {
                    ve.addMessage(rb.getString("msg.error.issue_time_sheet.report1.incorrect_query_range"));
                } else if (reportType == 7) {
                    ve.addMessage(rb.getString("msg.error.issue_time_sheet.report2.incorrect_query_range"));
                }
                fs.markLabel("query_range");
            }
        }
        if (ve.hasMessage()) {
            throw ve;
        }
        return queryCondition;
    }

    @Override
    public void parseQueryParam(FormSetting<?> fs) {
        if (fs.containsKey("q")) {
            String q = fs.getValue("q");
            try {
                String json = new String(Base64.getUrlDecoder().decode(q));
                JSONObject queryCondition = new JSONObject(json);
                if (queryCondition.has("projObjKeys")) {
                    fs.put("proj_obj_keys", queryCondition.getString("projObjKeys"));
                }
                if (queryCondition.has("wsaObjKeys")) {
                    fs.put("wsa_obj_keys", queryCondition.getString("wsaObjKeys"));
                }
                if (queryCondition.has("projNames")) {
                    fs.put("proj_names", queryCondition.getString("projNames"));
                }
                if (queryCondition.has("worksheetNames")) {
                    fs.put("worksheet_names", queryCondition.getString("worksheetNames"));
                }
                if (queryCondition.has("userKeys")) {
                    fs.put("query_scope", queryCondition.getString("userKeys"));
                }
                if (queryCondition.has("userNames")) {
                    fs.put("textUserName", queryCondition.getString("userNames"));
                }
                fs.put("issue_type_key", queryCondition.getString("issueTypeKey"));
                fs.put("show_states", queryCondition.getString("showStates"));
                fs.put("query_range_type", queryCondition.getString("queryRangeType"));
                if (queryCondition.has("queryStart")) {
                    fs.put("query_start", queryCondition.getString("queryStart"));
                }
                if (queryCondition.has("queryEnd")) {
                    fs.put("query_end", queryCondition.getString("queryEnd"));
                }
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    /**
     * Splits a comma-separated string into integers and silently drops pieces that do not parse.
     * "3,5,x,5" gives {3,5}, " 7" with a space is dropped, and an empty string or a missing or
     * null key gives an empty set.
     */
    protected Set<Integer> toSet(JSONObject obj, String key) {
        if (!obj.has(key) || obj.isNull(key)) {
            return new HashSet<>();
        }
        String[] arr = obj.getString(key).split(",");
        Set<Integer> s = new HashSet<>();
        for (String value: arr) {
            try {
                s.add(Integer.parseInt(value));
            } catch (Exception ignore) {
                // ignore
            }
        }
        return s;
    }

    @Override
    public void computeQueryRange(String queryRangeType,
        Timestamp current,
        Timestamp start,
        Timestamp end,
        long userDefinedStart,
        long userDefinedEnd) {
        // Goes back seven days, then to the first day of that week as the default Calendar defines
        // it. A Wednesday thus yields the previous week's first day, and the end is six days
        // later.
        if ("pw".equals(queryRangeType)) {
            Calendar c = Calendar.getInstance();
            c.setTime(current);
            c.add(Calendar.DATE, -7);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            start.setTime(c.getTimeInMillis());
            // The hour, minute, second and millisecond are set to 23, 59, 59 and 999 to close the
            // last day of the week.
            c.add(Calendar.DAY_OF_WEEK, 6);
            c.set(Calendar.HOUR, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            end.setTime(c.getTimeInMillis());
        } else if ("pm".equals(queryRangeType)) {
            Calendar c = Calendar.getInstance();
            c.setTime(current);
            // Going back one month clamps the day, so the 31st becomes the last day of the shorter
            // month before the day is forced to 1.
            c.add(Calendar.MONTH, -1);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            start.setTime(c.getTimeInMillis());
            // Adding one month to the first day and then subtracting one day gives the last day of
            // the previous month, including 28 or 29 for February.
            c.add(Calendar.MONTH, 1);
            c.add(Calendar.DATE, -1);
            c.set(Calendar.HOUR, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            end.setTime(c.getTimeInMillis());
        } else if ("ps".equals(queryRangeType)) {
            Calendar c = Calendar.getInstance();
            c.setTime(current);
            // 先移到月初，避免季首月天數不足時溢位到下個月
            c.set(Calendar.DAY_OF_MONTH, 1);
            // Zero-based months divided by 3 and multiplied by 3 give the first month of the
            // current quarter: May (4) becomes April (3). Subtracting 3 then gives the previous
            // quarter, and January rolls back into October of the previous year.
            c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
            c.add(Calendar.MONTH, -3);
            c.set(Calendar.DAY_OF_MONTH, 1);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            start.setTime(c.getTimeInMillis());
            // Three months after the quarter start, minus one day, is the last day of that
            // quarter.
            c.add(Calendar.MONTH, 3);
            c.add(Calendar.DATE, -1);
            c.set(Calendar.HOUR, 23);
            c.set(Calendar.MINUTE, 59);
            c.set(Calendar.SECOND, 59);
            c.set(Calendar.MILLISECOND, 999);
            end.setTime(c.getTimeInMillis());
        } else if ("ud".equals(queryRangeType)) {
            start.setTime(userDefinedStart);
            // The user's end date is parsed at midnight, so adding one day minus one millisecond
            // makes that whole day inclusive.
            end.setTime(userDefinedEnd + 86400_000 - 1L); // 23:59:59.999
        } else {
            // 歷年
            start.setTime(0L); // 1970-01-01
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            try {
                end.setTime(df.parse("3000-01-01").getTime());
            } catch (Exception ignore) {
                // ignore
            }
        }
    }

    /**
     * Reads the range type (default "pw") and the user-defined bounds from a stored condition and
     * computes the range relative to the current time.
     */
    protected void computeQueryRange(JSONObject queryCondition,
        Timestamp start,
        Timestamp end) {
        String queryRangeType = queryCondition.has("queryRangeType") && !queryCondition.isNull("queryRangeType")
                ? queryCondition.getString("queryRangeType")
                : "pw";
        // Missing or unparsable bounds fall back to 0 for the start and Long.MAX_VALUE for the
        // end.
        long userDefinedStart = this.parseTime(queryCondition, "queryStart", 0L);
        long userDefinedEnd = this.parseTime(queryCondition, "queryEnd", Long.MAX_VALUE);
        Timestamp current = new Timestamp(System.currentTimeMillis());
        this.computeQueryRange(queryRangeType, current, start, end, userDefinedStart, userDefinedEnd);
    }

    /**
     * Strictly parses a yyyy-MM-dd value at local midnight. Any failure, including a missing key
     * or a non-string value, returns the default instead of throwing.
     */
    protected long parseTime(JSONObject q,
        String key,
        long defaultValue) {
        try {
            SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
            df.setLenient(false);
            return df.parse(q.getString(key)).getTime();
        } catch (Exception ignore) {
            return defaultValue;
        }
    }

    /**
     * An issue type key of 0, or a missing one, keeps every type. "unfinished" keeps issues that
     * are not closed, "finished" and "terminated" keep issues in those states, and any other
     * showStates value keeps all issues.
     */
    protected List<Issue> filterIssueByQueryCondition(List<Issue> issueList,
        JSONObject q) {
        String showStates = q.has("showStates") && !q.isNull("showStates") ? q.getString("showStates") : "all";
        int issueTypeKey = q.has("issueTypeKey") && !q.isNull("issueTypeKey") ? q.getInt("issueTypeKey") : 0;
        return issueList.stream()
            .filter(i -> issueTypeKey == 0 || i.getIssueTypeKey() == issueTypeKey)
            .filter(i -> {
                if ("unfinished".equals(showStates)) {
                    // 尚未完成
                    return !i.isClose();
                } else if ("finished".equals(showStates)) {
                    // 已完成
                    return i.isFinishState();
                } else if ("terminated".equals(showStates)) {
                    // 已終止
                    return i.isTerminateState();
                }
                // 全部狀態
                return true;
            })
            .collect(Collectors.toList());
    }

    /**
     * Builds a sort key from the text before the first space of the given field and compares it as
     * a ModuleDescriptor.Version. Numbered positions therefore order numerically: "1.9 A" before
     * "1.10 B", whereas plain string order would put "1.10" first. An empty prefix becomes version
     * "0", and a prefix that Version.parse rejects throws IllegalArgumentException during sorting.
     */
    protected Function<JSONObject, ModuleDescriptor.Version> getParentVersion(String key) {
        return a -> {
            String p = a.getString(key).split(" ")[0];
            if (p.isEmpty()) {
                return ModuleDescriptor.Version.parse("0");
            }
            return ModuleDescriptor.Version.parse(p);
        };
    }

    @Override
    public BigDecimal prepareReport1Data(Company company,
        JSONObject queryCondition,
        List<JSONObject> data) {
        Set<Integer> projObjKeys = this.toSet(queryCondition, "projObjKeys");
        Set<Integer> wsaObjKeys = this.toSet(queryCondition, "wsaObjKeys");
        logger.info("project: {}, worksheet: {}", projObjKeys, wsaObjKeys);
        List<Issue> projIssues = this.filterIssueByQueryCondition(
            marsDaoIF.loadProjIssueByRootObjKeys(company.getCompanyKey(), projObjKeys),
            queryCondition);
        List<Issue> workSheetIssues = this.filterIssueByQueryCondition(
            marsDaoIF.findWorkSheetIssuesByRootObjKeys(company.getCompanyKey(), wsaObjKeys),
            queryCondition);
        Set<Integer> rootObjKeys = Stream
            .concat(projObjKeys.stream(), wsaObjKeys.stream())
            .collect(Collectors.toSet());
        List<Map<String, Object>> queryResult = this.issueTimeSheetDaoIF.queryReport1Entry(company.getCompanyKey(),
            rootObjKeys);
        // Groups the summed entries by issue key. The cast requires each entry's issueObjKey to be
        // an Integer.
        Map<Integer, List<Map<String, Object>>> adj = new HashMap<>();
        for (Map<String, Object> entry: queryResult) {
            int issueObjKey = (int) entry.get("issueObjKey");
            List<Map<String, Object>> list = adj.computeIfAbsent(issueObjKey, key -> new ArrayList<>());
            list.add(entry);
        }
        // Placeholders only, because computeQueryRange overwrites both through setTime.
        Timestamp start = new Timestamp(System.currentTimeMillis());
        Timestamp end = new Timestamp(System.currentTimeMillis());
        this.computeQueryRange(queryCondition, start, end);
        BigDecimal totalSum = new BigDecimal(0);
        // In report 1 the range filters issue creation dates, not report dates. An issue without a
        // creation date counts as time 0, so it survives only when the start is 0, as with "all"
        // or a user range without a start.
        List<Issue> allIssues = Stream
            .concat(projIssues.stream(), workSheetIssues.stream())
            // 篩選建立日期在區間內
            .filter(i -> {
                long t = i.getCreatedAt() != null ? i.getCreatedAt().getTime() : 0L;
                return t >= start.getTime() && t <= end.getTime();
            })
            .collect(Collectors.toList());
        logger.info("query {} issues", allIssues.size());
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setLenient(false);
        for (Issue issue: allIssues) {
            // Issues that have no recorded hours produce no rows.
            if (!adj.containsKey(issue.getIssueObjKey())) {
                continue;
            }
            List<JSONObject> rows = new ArrayList<>();
            List<Map<String, Object>> entries = adj.get(issue.getIssueObjKey());
            String wbs = issue.getWBSLocation();
            BigDecimal localSum = new BigDecimal(0);
            for (Map<String, Object> entry: entries) {
                JSONObject row = new JSONObject();
                row.put("source", issue.getProjName());
                row.put("rootObjKey", issue.getRootObjKey());
                row.put("parent", wbs);
                row.put("parentObjKey", issue.getParentObjKey());
                row.put("issueObjKey", issue.getIssueObjKey());
                row.put("issueSummary", issue.getSummary());
                row.put("createdAt", issue.getCreatedAt() != null ? df.format(issue.getCreatedAt()) : "");
                // The user label has the form "name (id)". Report 2 groups by the same label.
                row.put("user", String.format("%s (%s)", entry.get("userName"), entry.get("userId")));
                // The DAO's rtSum must be a BigDecimal.
                BigDecimal rt = (BigDecimal) entry.get("rtSum");
                row.put("workhour", this.toString(rt));
                localSum = localSum.add(rt);
                rows.add(row);
            }
            // The issue total is known only after every entry is added, so it is written back onto
            // each row afterward. For example, 2.5 and 1 give "3.5" on both rows.
            for (JSONObject row: rows) {
                row.put("sum", this.toString(localSum));
            }
            totalSum = totalSum.add(localSum);
            data.addAll(rows);
        }
        // Sorts by source name, root key, numbered parent position, creation date (yyyy-MM-dd
        // strings sort chronologically), issue key and then user. This keeps rows of one root,
        // parent and issue adjacent, which computeRowSpan relies on for merging.
        data.sort(
            Comparator.comparing((JSONObject a) -> a.getString("source"))
                .thenComparing(a -> a.getInt("rootObjKey"))
                .thenComparing(this.getParentVersion("parent"))
                .thenComparing(a -> a.getString("createdAt"))
                .thenComparing(a -> a.getInt("issueObjKey"))
                .thenComparing(a -> a.getString("user"))
        );
        logger.info("data contains {} rows", data.size());
        return totalSum;
    }

    @Override
    public BigDecimal prepareReport2Data(Company company,
        JSONObject queryCondition,
        List<JSONObject> data) {
        Set<Integer> userKeys = this.toSet(queryCondition, "userKeys");
        Timestamp start = new Timestamp(System.currentTimeMillis());
        Timestamp end = new Timestamp(System.currentTimeMillis());
        this.computeQueryRange(queryCondition, start, end);
        List<Map<String, Object>> queryResult = this.issueTimeSheetDaoIF.queryReport2Entry(company.getCompanyKey(),
            userKeys,
            start,
            end);
        Set<Integer> issueObjKeys = new HashSet<>();
        // A TreeMap, so the user loop below runs in label order.
        Map<String, List<Map<String, Object>>> adj = new TreeMap<>();
        for (Map<String, Object> entry: queryResult) {
            int issueObjKey = (int) entry.get("issueObjKey");
            issueObjKeys.add(issueObjKey);
            String user = String.format("%s (%s)", entry.get("userName"), entry.get("userId"));
            List<Map<String, Object>> list = adj.computeIfAbsent(user, key -> new ArrayList<>());
            list.add(entry);
        }
        List<Issue> projIssues = this.filterIssueByQueryCondition(
            marsDaoIF.loadIssues(issueObjKeys)
                .stream()
                .filter(i -> !i.getProjName().isEmpty())
                .collect(Collectors.toList()),
            queryCondition);
        List<Issue> workSheetIssues = this.filterIssueByQueryCondition(
            marsDaoIF.findWorkSheetIssuesByIssueObjKeys(company.getCompanyKey(), issueObjKeys)
                .stream()
                .filter(i -> !i.getProjName().isEmpty())
                .collect(Collectors.toList()),
            queryCondition);
        // The merge function keeps the first issue for a duplicate key, so an issue returned by
        // both lookups keeps the project-list copy, which comes first in the concatenation.
        Map<Integer, Issue> allIssues = Stream
            .concat(projIssues.stream(), workSheetIssues.stream())
            .collect(Collectors.toMap(
                Issue::getIssueObjKey,
                issue -> issue,
                (a, b) -> a));
        logger.info("query {} issues", allIssues.size());
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setLenient(false);
        BigDecimal totalSum = new BigDecimal(0);
        for (String user: adj.keySet()) {
            BigDecimal localSum = new BigDecimal(0);
            List<JSONObject> rows = new ArrayList<>();
            List<Map<String, Object>> list = adj.get(user);
            for (Map<String, Object> entry: list) {
                int issueObjKey = (int) entry.get("issueObjKey");
                JSONObject row = new JSONObject();
                // 沒有對應資源的工時紀錄，只列出使用者與工時
                if (issueObjKey == 0) {
                    row.put("user", user);
                    row.put("userKey", entry.get("userKey"));
                    row.put("source", "");
                    row.put("rootObjKey", 0);
                    row.put("parent", "");
                    row.put("parentObjKey", 0);
                    row.put("issueObjKey", 0);
                    row.put("issueSummary", "");
                    row.put("createdAt", "");
                    row.put("reportDate", "");
                    String rt = entry.get("rtSum").toString();
                    row.put("workhour", rt);
                    row.put("sum", rt);
                    localSum = localSum.add((BigDecimal) entry.get("rtSum"));
                    rows.add(row);
                    continue;
                }
                // Entries whose issue was filtered out or not found are skipped, and their hours
                // are left out of both the user total and the grand total.
                if (allIssues.containsKey(issueObjKey)) {
                    Issue issue = allIssues.get(issueObjKey);
                    String wbs = issue.getWBSLocation();
                    row.put("user", user);
                    row.put("userKey", entry.get("userKey"));
                    row.put("source", issue.getProjName());
                    row.put("rootObjKey", issue.getRootObjKey());
                    row.put("parent", wbs);
                    row.put("parentObjKey", issue.getParentObjKey());
                    row.put("issueObjKey", issue.getIssueObjKey());
                    row.put("issueSummary", issue.getSummary());
                    row.put("createdAt", issue.getCreatedAt() != null ? df.format(issue.getCreatedAt()) : "");
                    row.put("reportDate", entry.get("reportDate") == null ? "" : df.format(entry.get("reportDate")));
                    BigDecimal rt = (BigDecimal) entry.get("rtSum");
                    row.put("workhour", this.toString(rt));
                    localSum = localSum.add(rt);
                    rows.add(row);
                }
            }
            // Every row of a user carries that user's total, and the sum column is merged per user
            // when rendered.
            for (JSONObject row: rows) {
                row.put("sum", this.toString(localSum));
            }
            totalSum = totalSum.add(localSum);
            data.addAll(rows);
        }
        // Sorts by user label, user key, source, root, numbered parent position, report date and
        // issue. Rows without an issue have empty source and parent, so they come first within
        // each user.
        data.sort(
            Comparator.comparing((JSONObject a) -> a.getString("user"))
                .thenComparing(a -> a.getInt("userKey"))
                .thenComparing(a -> a.getString("source"))
                .thenComparing(a -> a.getInt("rootObjKey"))
                .thenComparing(this.getParentVersion("parent"))
                .thenComparing(a -> a.getString("reportDate"))
                .thenComparing(a -> a.getInt("issueObjKey"))
        );
        logger.info("data contains {} rows", data.size());
        return totalSum;
    }

    /**
     * Returns "<label: start~end>" with both ends formatted as yyyy-MM-dd, or an empty string for
     * "all". It uses the same defaults as the report query, so the header matches the range the
     * data was selected with.
     */
    protected String computeQueryRangeDisplayText(JSONObject queryCondition,
        String queryRangeText) {
        String queryRangeType = queryCondition.has("queryRangeType") && !queryCondition.isNull("queryRangeType")
                ? queryCondition.getString("queryRangeType")
                : "pw";
        Timestamp current = new Timestamp(System.currentTimeMillis());
        Timestamp start = new Timestamp(System.currentTimeMillis());
        Timestamp end = new Timestamp(System.currentTimeMillis());
        this.computeQueryRange(queryRangeType,
            current,
            start,
            end,
            this.parseTime(queryCondition, "queryStart", 0L),
            this.parseTime(queryCondition, "queryEnd", Long.MAX_VALUE));
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setLenient(false);
        String startTime = df.format(start);
        String endTime = df.format(end);
        return !"all".equals(queryRangeType) ? String.format("<%s: %s~%s>", queryRangeText, startTime, endTime) : "";
    }

    /**
     * For each row that starts a run of consecutive rows with equal values in all the given int
     * keys, stores the run length. Rows covered by a run get 0. Values [5,5,7] give [2,0,1]. Only
     * adjacent rows merge, so the data must already be sorted so that equal keys sit together.
     */
    protected int[] computeRowSpan(List<JSONObject> data,
        String... key) {
        int[] span = new int[data.size()];
        List<int[]> values = new ArrayList<>();
        for (JSONObject entry: data) {
            int[] val = new int[key.length];
            for (int k = 0; k < key.length; k++) {
                val[k] = entry.getInt(key[k]);
            }
            values.add(val);
        }
        for (int i = 0, j = 0; i < data.size(); i = j) {
            for (j = i + 1; j < data.size(); j++) {
                if (!Arrays.equals(values.get(j), values.get(i))) {
                    break;
                }
            }
            span[i] = j - i;
        }
        return span;
    }

    /**
     * Inline CSS for the report tables. It is appended first, so even the no-data output carries
     * it.
     */
    protected void injectStyle(StringBuilder html) {
        html.append("<style>");
        html.append(".header .header-title {" +
            "display: flex;" +
            "align-items: flex-start;" +
            "font-size: 10pt;" +
            "font-weight: normal;" +
            "}");
        html.append(".header .header-cell {" +
            "display: flex;" +
            "align-items: flex-start;" +
            "font-size: 10pt;" +
            "font-weight: normal;" +
            "}");
        html.append(".issue-time-sheet-report {" +
            "border-collapse: collapse;" +
            "border-spacing: 0;" +
            "table-layout: fixed;" +
            "margin-top: 10px;" +
            "}");
        html.append(".issue-time-sheet-report td {" +
            "vertical-align: top;" +
            "border: 1px solid #ccc;" +
            "}");
        html.append(".issue-time-sheet-report .cell {" +
            "display: flex;" +
            "padding: 3px 5px;" +
            "max-width: 200px;" +
            "min-width: 100px;" +
            "word-break: break-all;" +
            "}");
        html.append(".issue-time-sheet-report th {" +
            "border: 1px solid #ccc;" +
            "height: 30px;" +
            "overflow: hidden;" +
            "padding: 0px 5px;" +
            "}");
        html.append(".issue-time-sheet-report thead tr {" +
            "background-color: #FFF;" +
            "background-image: none, linear-gradient(to bottom, rgba(0,0,0,.08) 0%, rgba(0,0,0,.01) 100%);" +
            "background-position: 50% 50%;" +
            "border-color: #dbdbdb;" +
            "background-repeat: repeat;" +
            "}");
        html.append("</style>");
    }

    /**
     * columns, keys, spans and justifyContent are parallel lists indexed by column. Empty data
     * returns only the style and the no_data message. Otherwise a header table (range, issue type,
     * user, creation date) is followed by the report table. Every cell value and title from data
     * is HTML-escaped.
     */
    protected StringBuilder renderHTML(JSONObject queryCondition,
        String queryRangeText,
        String issueTypeName,
        List<String> columns,
        List<JSONObject> data,
        BigDecimal totalSum,
        List<String> keys,
        List<int[]> spans,
        List<String> justifyContent,
        User user,
        Date reportCreatedDate) {
        CtuResourceBundle rb = user.getResourceBundle();
        StringBuilder html = new StringBuilder();
        this.injectStyle(html);
        if (data.size() == 0) {
            html.append("<div>")
                .append(rb.getString("msg.error.issue_time_sheet.no_data"))
                .append("</div>");
            return html;
        }
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setLenient(false);
        String queryRangeHeader = this.computeQueryRangeDisplayText(queryCondition, queryRangeText);
        html.append("<table class=\"header\">")
            .append("<tbody>");
        html.append("<tr>")
            .append("<div style=\"font-size: 10pt;\">")
            .append(StringEscapeUtils.escapeHtml4(queryRangeHeader))
            .append("</div>")
            .append("</tr>");
        html.append("<tr>")
            .append("<th>")
            .append("<div style=\"text-align: left;\" class=\"header-title\">")
            .append(rb.getString("wm.label.mars_issue_issue_type"))
            .append(": ")
            .append("</div>")
            .append("</th>")
            .append("<td>")
            .append("<div class=\"header-cell\">")
            .append(StringEscapeUtils.escapeHtml4(issueTypeName))
            .append("</div>")
            .append("</td>")
            .append("</tr>");
        html.append("<tr>")
            .append("<th>")
            .append("<div style=\"text-align: left;\" class=\"header-title\">")
            .append(rb.getString("wm.label.issue_time_sheet.header.user"))
            .append(": ")
            .append("</div>")
            .append("</th>")
            .append("<td>")
            .append("<div class=\"header-cell\">")
            .append(StringEscapeUtils.escapeHtml4(user.getUserName()))
            .append("</div>")
            .append("</td>")
            .append("</tr>");
        html.append("<tr>")
            .append("<th>")
            .append("<div style=\"text-align: left;\" class=\"header-title\">")
            .append(rb.getString("wm.label.issue_time_sheet.header.date"))
            .append(": ")
            .append("</div>")
            .append("</th>")
            .append("<td>")
            .append("<div class=\"header-cell\">")
            .append(df.format(reportCreatedDate))
            .append("</div>")
            .append("</td>")
            .append("</tr>");
        html.append("</tbody>")
            .append("</table>");
        html.append("<table class=\"issue-time-sheet-report\">");
        html.append("<thead>");
        html.append("<tr>");
        // The unit note spans the full column count, so it stays correct for any number of
        // columns.
        html.append(String.format("<th colspan=\"%d\" style=\"text-align: right\">", columns.size()))
            .append(rb.getString("wm.label.issue_time_sheet.header.unit"))
            .append("</th>");
        html.append("</tr>");
        html.append("<tr>");
        for (String col: columns) {
            html.append("<th>")
                .append(StringEscapeUtils.escapeHtml4(col))
                .append("</th>");
        }
        html.append("</tr>");
        html.append("</thead>");
        html.append("<tbody>");
        for (int i = 0; i < data.size(); i++) {
            html.append("<tr>");
            for (int j = 0; j < keys.size(); j++) {
                // A span of 0 means a rowspan cell from an earlier row already covers this
                // position, so no td is written. Writing one would shift the rest of the row to
                // the right.
                if (spans.get(j)[i] > 0) {
                    html.append(String.format("<td rowspan=\"%d\">", spans.get(j)[i]))
                        .append("<div class=\"cell\" style=\"justify-content:")
                        .append(justifyContent.get(j))
                        .append("\">")
                        .append(StringEscapeUtils.escapeHtml4(data.get(i).getString(keys.get(j))))
                        .append("</div>")
                        .append("</td>");
                }
            }
            html.append("</tr>");
        }
        // The totals row has a fixed layout: a label spanning five columns, then the grand total
        // under both the workhour and sum columns. This matches the seven-column lists of both
        // reports.
        html.append("<tr>");
        html.append("<td colspan=\"5\">")
            .append("<div class=\"cell\">")
            .append(rb.getString("wm.label.issue_time_sheet.sum"))
            .append("</div>")
            .append("</td>");
        html.append("<td>")
            .append("<div class=\"cell\" style=\"justify-content: flex-end\">")
            .append(this.toString(totalSum))
            .append("</div>")
            .append("</td>");
        html.append("<td>")
            .append("<div class=\"cell\" style=\"justify-content: flex-end\">")
            .append(this.toString(totalSum))
            .append("</div>")
            .append("</td>");
        html.append("</tr>");
        html.append("</tbody>");
        html.append("</table>");
        return html;
    }

    @Override
    public boolean reportHTML(Company company, User user, MarsReport report, Date reportCreatedDate, StringBuilder html) {
        JSONObject queryCondition = report.getQueryJSON();
        if (report.getReportType() == 6) {
            return this.report1HTML(company, user, queryCondition, reportCreatedDate, html);
        } else if (report.getReportType() == 7) {
            return this.report2HTML(company, user, queryCondition, reportCreatedDate, html);
        }
        return false;
    }

    /**
     * Any failure, such as a missing key, a failed lookup or a null type, yields an empty name so
     * the header still renders.
     */
    protected String findIssueTypeName(JSONObject queryCondition) {
        try {
            IssueType issueType = marsDaoIF.loadIssueType(queryCondition.getInt("issueTypeKey"));
            return issueType.getIssueTypeName();
        } catch (Exception ignore) {
            // ignore
        }
        return "";
    }

    // 彙總報表欄位表頭的標題，資源檔有固定 key，例如 wm.label.issue_time_sheet.source，
    // 但當工時來源選定的資源類型的屬性規格書，有重新定義該屬性的名稱時，要改用該名稱作為欄位標題
    private List<String> resolveColumnTitles(List<String> columnKeys,
        Company company,
        JSONObject queryCondition,
        CtuResourceBundle rb) {
        // Looked up once per call, and then every key not renamed falls back to the resource
        // bundle text.
        Map<String, String> renamed = this.renamedColumnTitles(company, queryCondition);
        return columnKeys.stream()
            .map(key -> renamed.containsKey(key) ? renamed.get(key) : rb.getString(key))
            .collect(Collectors.toList());
    }

    /**
     * Only the source, summary and created-at columns can be renamed. A missing, unreadable or
     * non-positive issue type returns an empty map. A failure while loading attributes is logged,
     * and whatever was collected before it is returned.
     */
    private Map<String, String> renamedColumnTitles(Company company,
        JSONObject queryCondition) {
        Map<String, String> renamed = new HashMap<>();
        int issueTypeKey = 0;
        try {
            if (queryCondition.has("issueTypeKey") && !queryCondition.isNull("issueTypeKey")) {
                issueTypeKey = queryCondition.getInt("issueTypeKey");
            }
        } catch (Exception ignore) {
            // ignore
        }
        if (issueTypeKey <= 0) {
            return renamed;
        }
        try {
            // Fetches the attribute definitions that belong to the selected issue type. The
            // reference numbers passed below pick the attribute whose name may replace each column
            // title.
            MarsBia marsBia = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueTypeKey).getMarsBia();
            this.putIfRenamed(renamed, marsBia, issueTypeKey, "wm.label.issue_time_sheet.source",
                6001);
            this.putIfRenamed(renamed, marsBia, issueTypeKey, "wm.label.issue_time_sheet.issue_summary",
                6000);
            this.putIfRenamed(renamed, marsBia, issueTypeKey, "wm.label.issue_time_sheet.issue_created_at",
                6006);
        } catch (Exception e) {
            logger.warn("fail to resolve renamed time sheet column titles", e);
        }
        return renamed;
    }

    private void putIfRenamed(Map<String, String> renamed,
        MarsBia marsBia,
        int issueTypeKey,
        String columnKey,
        int biaRefNo) {
        // Only a non-null, non-empty attribute name overrides the default title.
        MarsBiaDef biaDef = marsBia.getMarsBiaDef(issueTypeKey, biaRefNo);
        if (biaDef != null && biaDef.getBiaName() != null && !biaDef.getBiaName().isEmpty()) {
            renamed.put(columnKey, biaDef.getBiaName());
        }
    }

    @Override
    public boolean report1HTML(Company company,
        User user,
        JSONObject queryCondition,
        Date reportCreatedDate,
        StringBuilder html) {
        CtuResourceBundle rb = user.getResourceBundle();
        List<JSONObject> data = new ArrayList<>();
        BigDecimal totalSum = this.prepareReport1Data(company, queryCondition, data);
        int[] sourceSpan = this.computeRowSpan(data, "rootObjKey");
        int[] parentSpan = this.computeRowSpan(data, "parentObjKey");
        int[] issueSpan = this.computeRowSpan(data, "issueObjKey");
        // 不要有合併欄的欄位
        int[] singleSpan = new int[data.size()];
        Arrays.fill(singleSpan, 1); // 每列佔 1 個儲存格
        // Index j matches REPORT1_DATA_KEYS. Source merges by root and parent by parent key.
        // Summary, created-at and sum merge per issue because they repeat on every user row of
        // that issue. User and workhour never merge.
        List<int[]> spans = List.of( //
            sourceSpan, //
            parentSpan, issueSpan, issueSpan, //
            singleSpan, singleSpan, issueSpan // users, workhour 沒有合併欄; sum
        );
        // Horizontal placement per column: text to the left, dates centered, and numbers to the
        // right.
        List<String> justifyContent = List.of("flex-start", // source
            "flex-start", "flex-start", "center", // parent, summary, created-at
            "flex-start", // users
            "flex-end", "flex-end" // workhour, sum
        );
        String issueTypeName = this.findIssueTypeName(queryCondition);
        // The range label uses the created-at title because report 1 filters by issue creation
        // date.
        html.append(
            this.renderHTML(queryCondition, //
                rb.getString("wm.label.issue_time_sheet.issue_created_at"), //
                issueTypeName, //
                this.resolveColumnTitles(REPORT1_COLUMNS, company, queryCondition, rb), //
                data, //
                totalSum, //
                REPORT1_DATA_KEYS, //
                spans, //
                justifyContent, //
                user, //
                reportCreatedDate //
            )
        );
        return data.size() > 0;
    }

    @Override
    public boolean report2HTML(Company company,
        User user,
        JSONObject queryCondition,
        Date reportCreatedDate,
        StringBuilder html) {
        CtuResourceBundle rb = user.getResourceBundle();
        List<JSONObject> data = new ArrayList<>();
        BigDecimal totalSum = this.prepareReport2Data(company, queryCondition, data);
        int[] userSpan = this.computeRowSpan(data, "userKey");
        // Every span key is prefixed with userKey, so merged cells never cross from one user's
        // rows into the next.
        int[] sourceSpan = this.computeRowSpan(data, "userKey", "rootObjKey");
        int[] parentSpan = this.computeRowSpan(data, "userKey", "parentObjKey");
        int[] issueSpan = this.computeRowSpan(data, "userKey", "issueObjKey");
        // 不要有合併欄的欄位
        int[] singleSpan = new int[data.size()];
        Arrays.fill(singleSpan, 1); // 每列佔 1 個儲存格
        // The sum column merges per user because each row holds its user's total.
        List<int[]> spans = List.of( //
            userSpan, //
            sourceSpan, //
            parentSpan, issueSpan, //
            singleSpan, singleSpan, // 沒有合併欄
            userSpan // sum
        );
        List<String> justifyContent = List.of("flex-start", // users
            "flex-start", // source
            "flex-start", "flex-start", "center", // parent, summary, report-date
            "flex-end", "flex-end" // workhour, sum
        );
        String issueTypeName = this.findIssueTypeName(queryCondition);
        // The range label names the report query range because report 2 filters by report date.
        html.append(
            this.renderHTML(queryCondition, //
                rb.getString("wm.label.issue_time_sheet.report_query_range"), //
                issueTypeName, //
                this.resolveColumnTitles(REPORT2_COLUMNS, company, queryCondition, rb), //
                data, //
                totalSum, //
                REPORT2_DATA_KEYS, //
                spans, //
                justifyContent, //
                user, //
                reportCreatedDate //
            )
        );
        return data.size() > 0;
    }

    /**
     * Loads a fresh workbook from a template file on each call and writes, in column 0: title,
     * optional report name, range text, issue type, user, today's date and unit note. Then come
     * the column titles, the data rows, a totals row, merged regions built from spans, and
     * auto-sized columns. spans, keys and horizontalAlignments are parallel by column index.
     */
    protected Workbook renderWorkbook(String title,
        String userName,
        String reportName,
        String queryRangeText,
        String issueTypeName,
        JSONObject queryCondition,
        List<String> columns,
        List<JSONObject> data,
        BigDecimal totalSum,
        List<String> keys,
        List<int[]> spans,
        List<HorizontalAlignment> horizontalAlignments,
        CtuResourceBundle rb)
        throws IOException {
        Workbook workbook;
        // The template is read fully by WorkbookFactory.create, after which try-with-resources
        // closes the stream.
        try (FileInputStream fis = new FileInputStream(Paths.get(app.getContentRootDir(), "common", "sample_basic.xls").toString())) {
            workbook = WorkbookFactory.create(fis);
        }
        // One style per column, created once and shared by every cell in that column.
        List<CellStyle> styles = new ArrayList<>(); // 每欄的對齊方式
        for (HorizontalAlignment a: horizontalAlignments) {
            CellStyle s = workbook.createCellStyle();
            s.setAlignment(a);
            s.setVerticalAlignment(VerticalAlignment.TOP);
            styles.add(s);
        }
        Sheet sheet = workbook.getSheetAt(0);
        int rowNum = 0;
        sheet.createRow(rowNum++).createCell(0).setCellValue(title);
        SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
        df.setLenient(false);
        String queryRangeHeader = this.computeQueryRangeDisplayText(queryCondition, queryRangeText);
        // The report name line is added only when a name exists, which shifts all later rows down
        // by one. rowOffset below absorbs that shift.
        String reportNameHeader = reportName != null && !reportName.isEmpty()
                ? String.format("%s: %s", rb.getString("wm.label.issue_time_sheet.header.report_name"), reportName)
                : "";
        if (!reportNameHeader.isEmpty()) {
            sheet.createRow(rowNum++).createCell(0).setCellValue(reportNameHeader);
        }
        sheet.createRow(rowNum++).createCell(0).setCellValue(queryRangeHeader);
        sheet.createRow(rowNum++).createCell(0).setCellValue(String.format("%s: %s", rb.getString("wm.label.mars_issue_issue_type"), issueTypeName));
        sheet.createRow(rowNum++).createCell(0).setCellValue(String.format("%s: %s", rb.getString("wm.label.issue_time_sheet.header.user"), userName));
        // The date written here is the current date, while the HTML header shows the
        // reportCreatedDate passed in.
        sheet.createRow(rowNum++).createCell(0).setCellValue(String.format("%s: %s", rb.getString("wm.label.issue_time_sheet.header.date"), df.format(new Date())));
        sheet.createRow(rowNum++).createCell(0).setCellValue(rb.getString("wm.label.issue_time_sheet.header.unit"));
        Row header = sheet.createRow(rowNum++);
        for (int i = 0; i < columns.size(); i++) {
            header.createCell(i).setCellValue(columns.get(i));
        }
        // The first data row index, used to translate row positions in spans into sheet rows.
        int rowOffset = rowNum;
        for (JSONObject entry: data) {
            Row row = sheet.createRow(rowNum);
            for (int j = 0; j < keys.size(); j++) {
                Cell cell = row.createCell(j);
                // All values, hours included, are written as text cells.
                cell.setCellValue(entry.getString(keys.get(j)));
                cell.setCellStyle(styles.get(j));
            }
            rowNum++;
        }
        Row totalRow = sheet.createRow(rowNum);
        totalRow.createCell(0).setCellValue(rb.getString("wm.label.issue_time_sheet.sum"));
        CellStyle sumCellStyle = workbook.createCellStyle();
        sumCellStyle.setAlignment(HorizontalAlignment.RIGHT);
        // The grand total goes under both the workhour (5) and sum (6) columns, the same layout as
        // the HTML totals row.
        Cell totalSumCell = totalRow.createCell(5);
        totalSumCell.setCellValue(this.toString(totalSum));
        totalSumCell.setCellStyle(sumCellStyle);
        totalSumCell = totalRow.createCell(6);
        totalSumCell.setCellValue(this.toString(totalSum));
        totalSumCell.setCellStyle(sumCellStyle);
        for (int i = 0; i < data.size(); i++) {
            for (int j = 0; j < keys.size(); j++) {
                int rowSpan = spans.get(j)[i];
                // Spans of 1 need no region and spans of 0 are covered by an earlier one. For
                // example, data row 3 with span 2 and rowOffset 8 merges sheet rows 11 to 12 in
                // that column.
                if (rowSpan > 1) {
                    sheet.addMergedRegion(new CellRangeAddress(
                        i + rowOffset,
                        i + rowOffset + rowSpan - 1,
                        j,
                        j));
                }
            }
        }
        // Merges the totals label across the first five columns, which is also done when there are
        // no data rows.
        sheet.addMergedRegion(new CellRangeAddress(
            rowNum,
            rowNum,
            0,
            4
        ));
        // Done after all rows are written so the width reflects every value.
        for (int i = 0; i < keys.size(); i++) {
            sheet.autoSizeColumn(i);
        }
        return workbook;
    }

    @Override
    public Workbook reportXls(Company company, User user, MarsReport report)
        throws IOException {
        if (report.getReportType() == 6) {
            return this.report1Xls(company, user, report);
        } else if (report.getReportType() == 7) {
            return this.report2Xls(company, user, report);
        }
        return null;
    }

    @Override
    public Workbook report1Xls(Company company, User user, MarsReport report)
        throws IOException {
        CtuResourceBundle rb = user.getResourceBundle();
        List<JSONObject> data = new ArrayList<>();
        JSONObject queryCondition = report.getQueryJSON();
        BigDecimal totalSum = this.prepareReport1Data(company, queryCondition, data);
        int[] sourceSpan = this.computeRowSpan(data, "rootObjKey");
        int[] parentSpan = this.computeRowSpan(data, "parentObjKey");
        int[] issueSpan = this.computeRowSpan(data, "issueObjKey");
        // 不要有合併欄的欄位
        int[] singleSpan = new int[data.size()];
        Arrays.fill(singleSpan, 1); // 每列佔 1 個儲存格
        List<int[]> spans = List.of( //
            sourceSpan, //
            parentSpan, issueSpan, issueSpan, //
            singleSpan, singleSpan, issueSpan // users, workhour 沒有合併欄; sum
        );
        List<HorizontalAlignment> horizontalAlignments = List.of( //
            HorizontalAlignment.LEFT, // source
            HorizontalAlignment.LEFT, HorizontalAlignment.LEFT, HorizontalAlignment.CENTER, // parent, summary, created-at
            HorizontalAlignment.LEFT, // users
            HorizontalAlignment.RIGHT, HorizontalAlignment.RIGHT // workhour, sum
        );
        String issueTypeName = this.findIssueTypeName(queryCondition);
        return this.renderWorkbook(rb.getString("wm.label.issue_time_sheet.header.title1"), //
            user.getUserName(), //
            report.getReportName(), //
            rb.getString("wm.label.issue_time_sheet.issue_created_at"), //
            issueTypeName, //
            queryCondition, //
            this.resolveColumnTitles(REPORT1_COLUMNS, company, queryCondition, rb), //
            data, //
            totalSum, //
            REPORT1_DATA_KEYS, //
            spans, //
            horizontalAlignments, //
            rb);
    }

    @Override
    public Workbook report2Xls(Company company, User user, MarsReport report)
        throws IOException {
        CtuResourceBundle rb = user.getResourceBundle();
        List<JSONObject> data = new ArrayList<>();
        JSONObject queryCondition = report.getQueryJSON();
        BigDecimal totalSum = this.prepareReport2Data(company, queryCondition, data);
        int[] userSpan = this.computeRowSpan(data, "userKey");
        int[] sourceSpan = this.computeRowSpan(data, "userKey", "rootObjKey");
        int[] parentSpan = this.computeRowSpan(data, "userKey", "parentObjKey");
        int[] issueSpan = this.computeRowSpan(data, "userKey", "issueObjKey");
        // 不要有合併欄的欄位
        int[] singleSpan = new int[data.size()];
        Arrays.fill(singleSpan, 1); // 每列佔 1 個儲存格
        List<int[]> spans = List.of( //
            userSpan, //
            sourceSpan, //
            parentSpan, issueSpan, //
            singleSpan, singleSpan, // 沒有合併欄
            userSpan // sum
        );
        List<HorizontalAlignment> horizontalAlignments = List.of( //
            HorizontalAlignment.LEFT, // users
            HorizontalAlignment.LEFT, // source
            HorizontalAlignment.LEFT, HorizontalAlignment.LEFT, HorizontalAlignment.CENTER, // parent, summary, report-date
            HorizontalAlignment.RIGHT, HorizontalAlignment.RIGHT // workhour, sum
        );
        String issueTypeName = this.findIssueTypeName(queryCondition);
        return this.renderWorkbook(rb.getString("wm.label.issue_time_sheet.header.title2"), //
            user.getUserName(), //
            report.getReportName(), //
            rb.getString("wm.label.issue_time_sheet.report_query_range"), //
            issueTypeName, //
            queryCondition, //
            this.resolveColumnTitles(REPORT2_COLUMNS, company, queryCondition, rb), //
            data, //
            totalSum, //
            REPORT2_DATA_KEYS, //
            spans, //
            horizontalAlignments, //
            rb);
    }
}
