/*
 * Filters a user's issues using a saved filter map whose keys are "bia" or "uda" plus an attribute
 * reference number. The query methods load the stored filter, or the shared default when none
 * exists. They turn its "bia6031" last-modified entry into a time window on the fetched query,
 * then narrow the results in memory. That narrowing checks the archive flag, then the app default,
 * then each attribute entry. filterBIA and filterUDA send each entry to a matcher for dates,
 * numbers, minutes, keys, text, URLs or projects, and any entry whose value has an unexpected
 * shape is ignored rather than rejecting the issue.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueQueryV2;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjectBaseInfo;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.dao.IssueFilterDaoIF;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.time.Clock;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class IssueFilterIFImpl implements IssueFilterIF {
    private final Logger logger = LoggerFactory.getLogger(IssueFilterIFImpl.class);

    /**
     * Keys inside a date or range filter map; "start" and "end" hold yyyy-MM-dd dates for date
     * filters but plain minute counts for matchTime.
     */
    public static final String FILTER_START_KEY = "start";
    public static final String FILTER_END_KEY = "end";
    public static final String FILTER_DATE_TYPE_KEY = "type";
    /**
     * Values of the date filter "type" entry; types 1 to 3 are handled identically as a start/end
     * window, while 4 and 5 use "diff" days counted back or forward from now.
     */
    public static final int FILTER_DATE_RANGE = 1;
    public static final int FILTER_DATE_DATE_BEFORE = 2;
    public static final int FILTER_DATE_DATE_AFTER = 3;
    public static final int FILTER_DATE_INCLUDE_DAYS_BEFORE_NOW = 4;
    public static final int FILTER_DATE_INCLUDE_DAYS_AFTER_NOW = 5;
    /**
     * Used only by prepareIssueQuery when "type" or "diff" is missing; matchDate treats a missing
     * diff as no restriction instead.
     */
    public static final int DEFAULT_TIME_DIFF = 30;
    public static final String FILTER_DATE_DIFF_KEY = "diff";
    public static final String FILTER_MIN_KEY = "min";
    public static final String FILTER_MAX_KEY = "max";
    /**
     * Keys inside the handling-mode filter map read by matchHandleMode.
     */
    public static final String FILTER_STATE_KEY = "state";
    public static final String FILTER_DEADLINE_KEY = "deadline";
    public static final String FILTER_TODO_OWNER_KEY = "todoOwners";

    /**
     * Default filter: last modified within the 30 days before now, with values as strings that
     * toLong parses. Map.of maps are immutable and getDefaultIssueFilter hands out this same
     * instance, so callers cannot modify it.
     */
    private static final Map<String, Object> DEFAULT_ISSUE_FILTER = Map.ofEntries(
            Map.entry("bia6031", Map.of(FILTER_DATE_TYPE_KEY,
                    String.valueOf(FILTER_DATE_INCLUDE_DAYS_BEFORE_NOW), FILTER_DATE_DIFF_KEY,
                    String.valueOf(DEFAULT_TIME_DIFF)))
    );

    @Autowired
    private IssueFilterDaoIF issueFilterDaoIF;

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private WorkSheetIssueIF workSheetIssueIF;

    @Autowired
    private ProjectIF projectIF;

    /**
     * Parses the value's string form, so Integer 5, Long 5 and "5" all give 5; null throws inside
     * the try and yields null, as do non-integers like "3.5".
     */
    Long toLong(Object value) {
        try {
            return Long.parseLong(value.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A new formatter per call because SimpleDateFormat keeps mutable parse state. Parsing gives
     * midnight in the default time zone; toEndOfDay moves it to 23:59:59.999 so an end date
     * includes its whole day. Null or unparsable input returns null.
     */
    Timestamp toTimestamp(Object value, boolean toEndOfDay) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Timestamp t = new Timestamp(dateFormat.parse(value.toString()).getTime());
            if (toEndOfDay) {
                Calendar c = Calendar.getInstance();
                c.setTime(t);
                c.set(Calendar.HOUR_OF_DAY, 23);
                c.set(Calendar.MINUTE, 59);
                c.set(Calendar.SECOND, 59);
                c.set(Calendar.MILLISECOND, 999);
                t = new Timestamp(c.getTimeInMillis());
            }
            return t;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Shifts by whole calendar days and keeps the time of day; the lenient Calendar rolls overflow
     * into adjacent months, so day 31 plus 1 becomes the 1st of the next month, and negative days
     * go backwards.
     */
    Timestamp diffTimestamp(long current, int days) {
        Timestamp t = new Timestamp(current);
        Calendar c = Calendar.getInstance();
        c.setTime(t);
        c.set(Calendar.DAY_OF_MONTH, c.get(Calendar.DAY_OF_MONTH) + days);
        t = new Timestamp(c.getTimeInMillis());
        return t;
    }

    /**
     * A missing or unknown type means no date restriction, so it returns true before the null
     * check; only an active filter rejects an issue whose timestamp is null.
     */
    public boolean matchDate(Timestamp time, Map<?, ?> filter) {
        Long type = toLong(filter.get(FILTER_DATE_TYPE_KEY));
        if (type == null) return true;
        if (!(type == FILTER_DATE_RANGE || type == FILTER_DATE_DATE_BEFORE || type == FILTER_DATE_DATE_AFTER ||
                type == FILTER_DATE_INCLUDE_DAYS_BEFORE_NOW || type == FILTER_DATE_INCLUDE_DAYS_AFTER_NOW))
            return true;
        if (time == null) return false;
        long t = time.getTime();
        // Both bounds are inclusive; an unparsable bound is dropped, and if neither parses the
        // branch falls through to the final return true.
        if (type == FILTER_DATE_RANGE || type == FILTER_DATE_DATE_BEFORE || type == FILTER_DATE_DATE_AFTER) {
            Timestamp s = toTimestamp(filter.get(FILTER_START_KEY), false);
            Timestamp e = toTimestamp(filter.get(FILTER_END_KEY), true);
            if (s != null && e != null)
                return t >= s.getTime() && t <= e.getTime();
            else if (s != null)
                return t >= s.getTime();
            else if (e != null)
                return t <= e.getTime();
        } else if (type == FILTER_DATE_INCLUDE_DAYS_BEFORE_NOW) {
            // Unlike prepareIssueQuery, a missing diff here disables the filter instead of
            // defaulting to 30.
            Long diff = toLong(filter.get(FILTER_DATE_DIFF_KEY));
            if (diff == null) return true;
            long current = Clock.systemDefaultZone().millis();
            // Window is [now minus diff days, now]; with diff 7 an issue stamped 3 days ago
            // matches, while one stamped 8 days ago or any future time does not.
            Timestamp t2 = diffTimestamp(current, -diff.intValue());
            return t >= t2.getTime() && t <= current;
        } else if (type == FILTER_DATE_INCLUDE_DAYS_AFTER_NOW) {
            Long diff = toLong(filter.get(FILTER_DATE_DIFF_KEY));
            if (diff == null) return true;
            long current = Clock.systemDefaultZone().millis();
            // Window is [now, now plus diff days], so past timestamps never match.
            Timestamp t2 = diffTimestamp(current, diff.intValue());
            return t >= current && t <= t2.getTime();
        }
        return true;
    }

    /**
     * Null or non-numeric input gives null, which callers treat as a missing bound.
     */
    Double toDouble(Object value) {
        try {
            return Double.parseDouble(value.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * An unparsable, empty or null value silently counts as 0, so a blank field matches {min:-5,
     * max:5} but not {min:1}. Bounds are inclusive, and no bounds means a match.
     */
    public boolean matchNumeric(String value, Map<?, ?> filter) {
        double v = 0;
        try {
            v = Double.parseDouble(value);
        } catch (Exception e) {

        }
        Double s = toDouble(filter.get(FILTER_MIN_KEY));
        Double e = toDouble(filter.get(FILTER_MAX_KEY));
        if (s != null && e != null)
            return v >= s && v <= e;
        else if (s != null)
            return v >= s;
        else if (e != null)
            return v <= e;
        return true;
    }

    /**
     * Only the last space-separated token is read as a whole number of minutes, so "x 90" gives
     * 90. A null or empty value splits to one empty token, parses to null and never matches, even
     * with no bounds.
     */
    public boolean matchTime(String value, Map<?, ?> filter) {
        if (value == null) value = "";
        String values[] = value.split(" ");
        Long minutes = toLong(values[values.length - 1]);
        if (minutes == null) return false;
        Long s = toLong(filter.get(FILTER_START_KEY));
        Long e = toLong(filter.get(FILTER_END_KEY));
        if (s != null && e != null)
            return minutes >= s && minutes <= e;
        else if (s != null)
            return minutes >= s;
        else if (e != null)
            return minutes <= e;
        return true;
    }

    /**
     * Substring match against each ';'-separated part; value must be non-null, which filterUDA
     * ensures, and an empty filter string matches any value because contains("") is true.
     */
    public boolean matchUrl(String value, String filter) {
        String parts[] = value.split(";");
        for (String p : parts) {
            if (p.contains(filter)) return true;
        }
        return false;
    }

    /**
     * The value is a project object key in string form, looked up in the map the query methods key
     * by String.valueOf(getProjObjKey()). It matches by substring of project name or ID, and an
     * unknown key never matches.
     */
    public boolean matchProject(String value, String filter, Map<String, ProjectBaseInfo> projects) {
        if (value == null) value = "";
        if (projects.containsKey(value)) {
            ProjectBaseInfo p = projects.get(value);
            String projectName = p.getProjName() == null ? "" : p.getProjName();
            String projectId = p.getProjID() == null ? "" : p.getProjID();
            return projectName.contains(filter) || projectId.contains(filter);
        } else {
            return false;
        }
    }

    /**
     * Keys are exact, untrimmed tokens, so "A, B" yields " B", which does not equal "B". An empty
     * filter list means no restriction, null filter entries are skipped, and "A,B" against ["B"]
     * matches.
     */
    public boolean matchKeys(String keys, List<?> filter) {
        if (filter.size() == 0) return true;
        if (keys == null) keys = "";
        for (String key : keys.split(",")) {
            for (Object f : filter) {
                if (f == null) continue;
                if (f.toString().equals(key)) return true;
            }
        }
        return false;
    }

    // 人名 + ユーザID e.g. 氏名(userid)
    public boolean matchNextInCharge(String nextInCharge, List<?> filter) {
        // For each comma-separated entry the text between the first "(" and first ")" is compared
        // exactly to the filter IDs. "Name(u1),Other(u2)" against ["u2"] matches, and entries
        // lacking either parenthesis are skipped.
        if (filter.isEmpty())
            return true;

        if (nextInCharge == null)
            nextInCharge = "";
        for (String entry : nextInCharge.split(",")) {
            int s = entry.indexOf("(");
            int e = entry.indexOf(")");
            if (s >= 0 && e >= 0) {
                String userId = entry.substring(s + 1, e);
                for (Object f : filter) {
                    if (f == null) continue;
                    if (f.toString().equals(userId)) return true;
                }
            }
        }
        return false;
    }

    /**
     * All active parts are ANDed. The state list is checked against the workflow state key in mode
     * "P" and the issue state key in mode "S", and is ignored in any other mode. Deadline and
     * next-in-charge apply only in mode "P".
     */
    public boolean matchHandleMode(Issue issue, Map<?, ?> filter) {
        boolean m = true;
        Object state = filter.get(FILTER_STATE_KEY);
        if (state instanceof List) {
            if ("P".equals(issue.getIssueTypeProcessingMode())) {
                m = matchKeys(String.valueOf(issue.getWorkflowStateKey()), (List<?>) state);
            } else if ("S".equals(issue.getIssueTypeProcessingMode())) {
                m = matchKeys(String.valueOf(issue.getIssueStateKey()), (List<?>) state);
            }
        }
        Object deadline = filter.get(FILTER_DEADLINE_KEY);
        if (deadline instanceof Map && "P".equals(issue.getIssueTypeProcessingMode())) {
            m = m && matchDate(issue.getDeadline(), (Map<?, ?>) deadline);
        }
        Object todoOwners = filter.get(FILTER_TODO_OWNER_KEY);
        if (todoOwners instanceof List && "P".equals(issue.getIssueTypeProcessingMode())) {
            // 人名 + ユーザID e.g. 氏名(userid)
            m = m && matchNextInCharge(issue.getNextInCharge(), (List<?>) todoOwners);
        }
        return m;
    }

    /**
     * Dispatches on the built-in attribute's reference number. Text cases use case-sensitive
     * contains, list cases use matchKeys, and map cases use matchDate. 6031 has no case and falls
     * to default, so the last-modified window is enforced only through prepareIssueQuery.
     */
    public boolean filterBIA(Issue issue, MarsBiaDef bia, Object filterObject) {
        if (filterObject == null) return true;
        switch (bia.getBiaRefNo()) {
            case 6000:
                if (!(filterObject instanceof String)) return true;
                return issue.getSummary().contains(filterObject.toString());
            case 6003:
                if (!(filterObject instanceof List)) return true;
                return matchKeys(issue.getOwnerID(), (List<?>) filterObject);
            case 6004:
                if (!(filterObject instanceof List)) return true;
                return matchKeys(issue.getManagerID(), (List<?>) filterObject);
            case 6005:
                if (!(filterObject instanceof List)) return true;
                return matchKeys(String.valueOf(issue.getPriority()), (List<?>) filterObject);
            case 6006:
                if (!(filterObject instanceof Map)) return true;
                return matchDate(issue.getCreatedAt(), (Map<?, ?>) filterObject);
            case 6007:
                if (!(filterObject instanceof List)) return true;
                return matchKeys(issue.getCreatedByID(), (List<?>) filterObject);
            case 6010:
                if (!(filterObject instanceof Map)) return true;
                return matchDate(issue.getPlanStart(), (Map<?, ?>) filterObject);
            case 6011:
                if (!(filterObject instanceof Map)) return true;
                return matchDate(issue.getPlanFinish(), (Map<?, ?>) filterObject);
            case 6012:
                if (!(filterObject instanceof Map)) return true;
                return matchDate(issue.getActualFinish(), (Map<?, ?>) filterObject);
            case 6013:
                if (!(filterObject instanceof String)) return true;
                return issue.getSolution().contains(filterObject.toString());
            case 6015:
                if (!(filterObject instanceof String)) return true;
                return issue.getDescription().contains(filterObject.toString());
            case 6016:
                if (!(filterObject instanceof String)) return true;
                return issue.getMemo().contains(filterObject.toString());
            case 6018:
                if (!(filterObject instanceof Map)) return true;
                return matchHandleMode(issue, (Map<?, ?>) filterObject);
            case 6019:
                if (!(filterObject instanceof List)) return true;
                return matchKeys(issue.getKnowledgeType(), (List<?>) filterObject);
            case 6027:
                if (!(filterObject instanceof String)) return true;
                return String.valueOf(issue.getIssueObjKey()).contains(filterObject.toString());
            default:
                return true;
        }
    }

    /**
     * A null UDA value becomes "" before dispatch on the UDA type, so every matcher below gets a
     * non-null string; types not listed impose no restriction.
     */
    public boolean filterUDA(Issue issue, MarsUdaDef uda, Object filterObject, Map<String, ProjectBaseInfo> projects) {
        if (filterObject == null) return true;
        String value = issue.getUdaValue(uda.getRefNo());
        if (value == null) value = "";
        switch (uda.getUdaType()) {
            case 4:
            case 5:
                if (!(filterObject instanceof List)) return true;
                return matchKeys(value, (List<?>) filterObject);
            case 14:
                if (!(filterObject instanceof String)) return true;
                return matchProject(value, filterObject.toString(), projects);
            case 1:
            case 8:
            case 11:
                if (!(filterObject instanceof Map)) return true;
                return matchNumeric(value, (Map<?, ?>) filterObject);
            case 12:
                if (!(filterObject instanceof Map)) return true;
                return matchTime(value, (Map<?, ?>) filterObject);
            case 2:
            case 6:
                if (!(filterObject instanceof String)) return true;
                return value.contains(filterObject.toString());
            case 9:
                if (!(filterObject instanceof String)) return true;
                return matchUrl(value, filterObject.toString());
            default:
                return true;
        }
    }

    /**
     * Returns true only when every recognised entry matches; once m is false, && skips evaluating
     * the remaining entries.
     */
    public boolean filter(Issue issue, List<CommonAttributeDef> issueAttributes, Map<String, ProjectBaseInfo> projects, Map<String, Object> filters) {
        boolean m = true;
        for (String key : filters.keySet()) {
            if (key == null) continue;
            int refNo = -1;
            try {
                // "uda12" gives 12. A non-numeric suffix, or a key shorter than three characters,
                // throws and leaves refNo at -1.
                refNo = Integer.parseInt(key.substring(3));
            } catch (Exception e) {
            }
            // Copy needed because the lambda below may capture only effectively final locals.
            int finalRefNo = refNo;
            Optional<CommonAttributeDef> a = issueAttributes.stream().filter(c -> c.getRefNo() == finalRefNo).findFirst();
            // Entries naming no attribute of this issue type are ignored rather than failing the
            // issue.
            if (a.isEmpty()) continue;

            // The prefix must agree with the attribute's class; a "bia" key that resolves to a UDA
            // definition, or the reverse, is ignored.
            if (key.startsWith("bia") && a.get() instanceof MarsBiaDef) {
                m = m && filterBIA(issue, (MarsBiaDef) a.get(), filters.get(key));
            } else if (key.startsWith("uda") && a.get() instanceof MarsUdaDef) {
                m = m && filterUDA(issue, (MarsUdaDef) a.get(), filters.get(key), projects);
            }
        }
        return m;
    }

    /**
     * The handling-mode filter (bia6018) replaces this default; only when it is absent are closed
     * issues hidden.
     */
    public boolean appDefaultFilter(Issue issue, Map<String, Object> filters) {
        String handleModeKey = String.format("bia%d", 6018);
        Optional<String> handleMode = filters.keySet().stream().filter(k -> handleModeKey.equals(k)).findFirst();
        if (handleMode.isEmpty()) {
            // close以外（storedも含める）
            return !issue.isClose();
        }
        return true;
    }

    /**
     * Only the last-modified entry is pushed into the query as epoch-millisecond bounds. A missing
     * type defaults to 4 and a missing diff to 30, so {type:"4", diff:"7"} gives From = now minus
     * 7 days and To = now. An unknown type leaves both bounds unset, and any exception is printed
     * and the query returned as built so far.
     */
    public IssueQueryV2 prepareIssueQuery(int issueTypeKey, int rootObjKey, int parentObjKey, Map<String, Object> filter) {
        IssueQueryV2 q = new IssueQueryV2(issueTypeKey, rootObjKey, parentObjKey);
        try {
            Object lastModifiedFilter = filter.get("bia6031");
            if (lastModifiedFilter instanceof Map) {
                Map<?, ?> f = (Map<?, ?>) lastModifiedFilter;
                Long type = toLong(f.get(FILTER_DATE_TYPE_KEY));
                if (type == null) type = (long) FILTER_DATE_INCLUDE_DAYS_BEFORE_NOW;
                if (type == FILTER_DATE_RANGE || type == FILTER_DATE_DATE_BEFORE || type == FILTER_DATE_DATE_AFTER) {
                    Timestamp s = toTimestamp(f.get(FILTER_START_KEY), false);
                    Timestamp e = toTimestamp(f.get(FILTER_END_KEY), true);
                    if (s != null && e != null) {
                        q.lastModifiedFrom = s.getTime();
                        q.lastModifiedTo = e.getTime();
                    } else if (s != null) {
                        q.lastModifiedFrom = s.getTime();
                    } else if (e != null) {
                        q.lastModifiedTo = e.getTime();
                    }
                } else if (type == FILTER_DATE_INCLUDE_DAYS_BEFORE_NOW) {
                    Long diff = toLong(f.get(FILTER_DATE_DIFF_KEY));
                    if (diff == null) diff = (long) DEFAULT_TIME_DIFF;
                    long current = Clock.systemDefaultZone().millis();
                    Timestamp t = diffTimestamp(current, -diff.intValue());
                    q.lastModifiedTo = current;
                    q.lastModifiedFrom = t.getTime();
                } else if (type == FILTER_DATE_INCLUDE_DAYS_AFTER_NOW) {
                    Long diff = toLong(f.get(FILTER_DATE_DIFF_KEY));
                    if (diff == null) diff = (long) DEFAULT_TIME_DIFF;
                    long current = Clock.systemDefaultZone().millis();
                    Timestamp t = diffTimestamp(current, diff.intValue());
                    q.lastModifiedFrom = current;
                    q.lastModifiedTo = t.getTime();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return q;
    }

    /**
     * Returns the shared immutable default, not a copy.
     */
    public Map<String, Object> getDefaultIssueFilter() {
        return DEFAULT_ISSUE_FILTER;
    }

    /**
     * Stages run in order: issues flagged "Y" as archived are dropped unless showArchived, then
     * the app default when appFilter, then the per-attribute filter. A new list is returned and
     * the input is not changed.
     */
    public List<Issue> applyFilter(List<Issue> list, List<CommonAttributeDef> attributes, Map<String, Object> filter, Map<String, ProjectBaseInfo> projects, boolean showArchived, boolean appFilter) {
        return list.stream().filter(i -> showArchived || !"Y".equals(i.getIsArchivedFlag())).filter(i -> !appFilter || appDefaultFilter(i, filter)).filter(i -> filter(i, attributes, projects, filter)).collect(Collectors.toList());
    }

    @Override
    public List<Issue> queryProjectIssues(Company company, User user, int rootObjKey, int issueTypeKey, int parentObjKey, boolean showArchived, boolean appFilter) throws ServerException {
        // The default is passed to the DAO and also used when the result is empty, so every later
        // step always has a filter map.
        Optional<Map<String, Object>> result = issueFilterDaoIF.queryIssueFilter(user.getUserKey(), rootObjKey, issueTypeKey, getDefaultIssueFilter());
        Map<String, Object> filter = result.orElseGet(this::getDefaultIssueFilter);
        IssueQuery q = prepareIssueQuery(issueTypeKey, rootObjKey, parentObjKey, filter);
        // Keyed by object key string to match matchProject's lookup; on duplicate keys the first
        // project wins instead of toMap throwing.
        Map<String, ProjectBaseInfo> projects = projectIF.getProjectBaseInfo(company.getCompanyKey()).stream().collect(Collectors.toMap(p -> String.valueOf(p.getProjObjKey()), p -> p, (p1, p2) -> p1));
        MarsModule module = marsIF.getMarsModule(company);
        MarsAttribute marsAttribute = module.getMarsAttributeByIssueTypeKey(issueTypeKey);
        List<CommonAttributeDef> attributes = marsAttribute.getAllAttributeOrder();
        // The fetch is already limited by the last-modified window from prepareIssueQuery;
        // applyFilter only narrows it further.
        return applyFilter(marsIF.findIssues(company.getCompanyKey(), q), attributes, filter, projects, showArchived, appFilter);
    }

    @Override
    public List<Issue> queryWorkSheetIssues(Company company, User user, WorkSheet workSheet, int issueTypeKey, int parentObjKey, boolean showArchived, boolean appFilter) throws ServerException {
        Optional<Map<String, Object>> result = issueFilterDaoIF.queryIssueFilter(user.getUserKey(), workSheet.getWorkSheetObjKey(), issueTypeKey, getDefaultIssueFilter());
        Map<String, Object> filter = result.orElseGet(this::getDefaultIssueFilter);
        IssueQuery q = prepareIssueQuery(issueTypeKey, workSheet.getWorkSheetObjKey(), parentObjKey, filter);
        Map<String, ProjectBaseInfo> projects = projectIF.getProjectBaseInfo(company.getCompanyKey()).stream().collect(Collectors.toMap(p -> String.valueOf(p.getProjObjKey()), p -> p, (p1, p2) -> p1));
        MarsModule module = marsIF.getMarsModule(company);
        MarsAttribute marsAttribute = module.getMarsAttributeByIssueTypeKey(issueTypeKey);
        List<CommonAttributeDef> attributes = marsAttribute.getAllAttributeOrder();
        return applyFilter(workSheetIssueIF.queryWorkSheetIssue(company, user, workSheet, q), attributes, filter, projects, showArchived, appFilter);
    }

    @Override
    public Map<String, Object> getIssueFilter(User user, int rootObjKey, int issueTypeKey) {
        Optional<Map<String, Object>> filter = issueFilterDaoIF.queryIssueFilter(user.getUserKey(), rootObjKey, issueTypeKey, getDefaultIssueFilter());
        return filter.orElseGet(this::getDefaultIssueFilter);
    }

    @Override
    public boolean saveIssueFilter(User user, int rootObjKey, int issueTypeKey, String filterJson) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            TypeReference<Map<String, Object>> typeRef = new TypeReference<>() {
            };
            Map<String, Object> filter = objectMapper.readValue(filterJson, typeRef);
            issueFilterDaoIF.saveIssueFilter(user.getUserKey(), rootObjKey, issueTypeKey, filter);
        } catch (Exception e) {
            logger.error("fail to save issue filter", e);
            return false;
        }
        return true;
    }

}
