package com.fenmetia.tm.server;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjSda;
import com.fenmetia.tm.data.ProjUda;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportBrief;
import com.fenmetia.tm.data.TaskReportRule;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.dao.TaskReportDaoIF;
import com.fenmetia.tm.data.dao.TaskReportRuleDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import javax.sql.DataSource;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring implementation of the TaskReport Service
 */
@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF
{
    private static final Logger log;
    @Autowired
    private DataSource tmDB;

    @Autowired
    private TaskDaoIF TaskDao;

    @Autowired
    private TaskReportDaoIF TaskReportDao;

    @Autowired
    private TaskReportRuleDaoIF TaskReportRuleDao;

    @Autowired
    private DBUtil dbUtil;

    @Autowired
    private GenKey genKey;

    @Autowired
    private BulletinIF bulletinIF;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private NotifierIF notifierIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private ProjectIF projectIF;

    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private TopicIF topicIF;

    @Autowired
    private UserIF userIF = null;

    @Autowired
    private StatisticsIF statisticsIF = null;

    /**
     * The BackEndDB property must convert to an int, or the bean cannot be created.
     */
    @Value("${BackEndDB}")
    private int dbType = 0;

    @Value("${ContentRootDir}")
    private String contentRootDir;

    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_1;
    private static JoinPoint.StaticPart ajc$tjp_2;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;
    private static JoinPoint.StaticPart ajc$tjp_8;

    static {
        // The join-point static parts are set up before the logger and before any advised method
        // builds a join point from them.
        ajc$preClinit();
        log = LoggerFactory.getLogger(TaskReportIFImpl.class);
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }

    @Override
    public List<TaskReportBrief> getTaskReportsByUser(int companyKey,
                                                         int userKey,
                                                         int projObjKey,
                                                         int udaSet) {
        return TaskReportDao.loadTaskReportBriefs(companyKey, userKey, projObjKey, udaSet);
    }


    @Override
    public List<TaskReportBrief> getTaskReportsByUsers(int companyKey, int projObjKey, int udaSet, Set<Integer> userKeys) {
        List<TaskReportBrief> ret = new ArrayList<>();
        // Returning early on an empty set is required: with no keys the builder stays empty, and
        // deleting its last two characters would throw StringIndexOutOfBoundsException.
        if (userKeys.isEmpty()) {
            return ret;
        }

        // e.g. concatenate the user keys as sql: ('1', '2','3')
        StringBuilder sqlUserKeys = new StringBuilder();
        for (int ukey : userKeys) {
            // Each key adds "'k', ", so {1, 2} yields "'1', '2', " before the trim. Key order
            // follows the HashSet iteration order.
            sqlUserKeys.append("'" + ukey + "', ");
        }

        //delete last comma
        sqlUserKeys.delete(sqlUserKeys.length() -2, sqlUserKeys.length());

        return TaskReportDao.findTaskReportBriefsByUserKeys(companyKey, projObjKey, udaSet, new Literal(sqlUserKeys.toString()));
    }


    @Override
    public List<TaskReportBrief> getPublicReportsCreatedByManagemetTeam(int companyKey, Project project, int udaSet) {

        Set<Integer> managerUserKeys = new HashSet<>();

        //get managers
        for (User u : project.getProjTeam().getCanManageMembers()) {
            managerUserKeys.add(u.getUserKey());
        }

        //get all reports
        List<TaskReportBrief> allReportBrief = getTaskReportsByUsers(companyKey, project.getProjObjKey(), udaSet, managerUserKeys);

        //filter public/private
        allReportBrief = allReportBrief.stream()
                .filter(r -> r.isPublic() &&
                        managerUserKeys.contains(r.getUserKey()))
                .collect(Collectors.toList());

        return allReportBrief;
    }


    /**
     * Get data for the report form including the filter query,
     * call populateFormSetting to  get a complete formSetting
     * @param reportKey
     * @return
     */
    @Override
    public TaskReport getTaskReport(int reportKey)
    {
        return TaskReportDao.loadTaskReport(reportKey);
    }

    @Override
    public TaskReport getTaskReport(User user, Project proj, int reportKey) {
        return TaskReportDao.loadTaskReport(reportKey, user.getUserKey(), proj.getProjObjKey());
    }


    @Override
    public List<TaskReportRule> loadReportRules(int reportKey) {
        return TaskReportRuleDao.loadTaskReportRules(reportKey);
    }

    /**
     * Creates a new TaskReport.
     * The body runs through the around advice of TransRetryAspect.
     * @return  report Key
     */
    @Override
    @Transactional
    public int createTaskReport(int companyKey, int userKey, Project proj,
                                String reportName, int udaSet, FormSetting<?> fs,
                                HashMap<String, Object> TaskReportLayout) {
        // The arguments are boxed for TransRetryAspect.annoteAboveMethod, which runs the method
        // body through the closure. The closure state lists this first, then the arguments in
        // declaration order, then the join point. This order must match the parameter list.
        try {
            Object[] args = new Object[] {
                    Conversions.intObject(companyKey), Conversions.intObject(userKey), proj,
                    reportName, Conversions.intObject(udaSet), fs, TaskReportLayout
            };
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_0, this, this, args);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureState = new Object[] {
                    this, Conversions.intObject(companyKey), Conversions.intObject(userKey), proj,
                    reportName, Conversions.intObject(udaSet), fs, TaskReportLayout, joinPoint
            };
            // The advice hands the result back as an Object, so it is unboxed here to the report
            // key.
            return Conversions.intValue(aspect.annoteAboveMethod(
                    new TaskReportIFImpl$AjcClosure3(closureState).linkClosureAndJoinPoint(69648)));
        } catch (Throwable undeclared$) {
            // Any Throwable from the advice, checked or not, goes to rethrow$, and whatever that
            // returns is thrown.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Updates an existing TaskReport.
     * The body runs through the around advice of TransRetryAspect.
     */
    @Override
    @Transactional
    public void updateTaskReport(Company company, User user, Project proj,
                                 int reportKey,
                                 String reportName,
                                 FormSetting<?> fs,
                                 HashMap<String, Object> TaskReportLayout) {
        try {
            Object[] args = new Object[] {
                    company, user, proj, Conversions.intObject(reportKey), reportName, fs, TaskReportLayout
            };
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_1, this, this, args);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureState = new Object[] {
                    this, company, user, proj, Conversions.intObject(reportKey), reportName, fs,
                    TaskReportLayout, joinPoint
            };
            aspect.annoteAboveMethod(
                    new TaskReportIFImpl$AjcClosure7(closureState).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * Deletes a task report.
     * The body runs through the around advice of TransRetryAspect.
     * @param reportKey
     */
    @Override
    @Transactional
    public void deleteTaskReport(int userKey, int projObjKey, int reportKey) throws ServerException {
        try {
            Object[] args = new Object[] {
                    Conversions.intObject(userKey), Conversions.intObject(projObjKey), Conversions.intObject(reportKey)
            };
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, args);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureState = new Object[] {
                    this, Conversions.intObject(userKey), Conversions.intObject(projObjKey),
                    Conversions.intObject(reportKey), joinPoint
            };
            aspect.annoteAboveMethod(
                    new TaskReportIFImpl$AjcClosure11(closureState).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }


    /**
     * Fields must have a given name.
     * General fields:
     *      field "task_id"
     *      field "tkey"
     *      field "created_at"
     *      field "created_by"
     *      field "last_modified_at"
     *      field "is_archived_flag"
     *      field "is_topic_archived_flag"
     *      field "owner_id"
     *      field "state_key"
     *      field "schedule_duration_<code>"
     *  UDA fields
     *      field "uda<n>" (fields depend on the UDA definition for this project)
     *  SDA fields
     *      field "sda<n>"
     *
     * @param project
     * @param fs determines the set of properties for the filter criterias
     * @return  a filter query
     */
    private String encodeQuery(Project project, FormSetting fs)
    {
        // This falls back to -1 when the form has no "uda_set".
        int udaSet = fs.getInt("uda_set", -1);
        StringBuilder buf = new StringBuilder();

        // The attribute codes written here must match the codes that decodeCondition maps back to
        // fields. Changing a code makes stored queries decode into the wrong field or into none.
        // Encoding order does not matter on decode, because conditions are split on ';' and
        // handled one by one.
        encodeStringParam (buf, 1000, 2, fs, "task_id");
        encodeSelections (buf, 1008, fs, "state_key");
        encodeStringParam (buf, 1007, 2, fs, "owner_id");
        encodeSelections (buf, 1001, fs, "tkey");
        encodeStringParam (buf, 2004, 2, fs, "is_topic_archived_flag");
        encodeStringParam (buf, 1003, 2, fs, "created_by");
        encodeDateRange (buf, 1002, fs, "created_at");
        encodeDateRange (buf, 1004, fs, "last_modified_at");
        encodeStringParam (buf, 1006, 2, fs, "is_archived_flag");

        // These codes must stay in step with the list in decodeCondition. The field name is
        // derived from the code, e.g. 1027 gives "schedule_duration_1027".
        int[] scheduleBiaArray = new int [] {
                1027, 1028, 1025, 1026, 1029, 1030, 1031, 1032, 1033, 1034
        };
        for (int scheduleBia : scheduleBiaArray) {
            encodeDateRange(buf, scheduleBia,fs,  "schedule_duration_" + scheduleBia);
        }

        // UDA attributes
        List<UdaDef> list = project.getProjUda().getTaskListUdaOrder(udaSet);
        for (Iterator<UdaDef> it = list.iterator(); it.hasNext();) {
            UdaDef udaDef = it.next();
            int udaRefNo = udaDef.getUdaRefNo();
            String udaLabel = "uda" + udaRefNo;
            // decodeCondition reads types 1, 8, 11 and 19 back with decodeUdaInt. UDA types not
            // listed here add nothing to the query.
            switch (udaDef.getUdaType()) {
                case 1 :
                    encodeUdaInt (buf, udaRefNo, fs, udaLabel);
                    break;
                case 2 :
                    encodeStringParam (buf, udaRefNo, 2, fs, udaLabel);
                    break;
                case 3 :
                    encodeDateRange (buf, udaRefNo, fs, udaLabel);
                    break;
                case 4 :
                    encodeStringParam (buf, udaRefNo, 4, fs, udaLabel);
                    break;
                case 5 :
                    encodeSelections (buf, udaRefNo, fs, udaLabel);
                    break;
                case 8 :
                    encodeUdaFloat (buf, udaRefNo, fs, udaLabel);
                    break;
                case 11 :
                    encodeUdaLong (buf, udaRefNo, fs, udaLabel);
                    break;
                case 19 :
                    encodeUdaCalculation (buf, udaRefNo, fs, udaLabel);
                    break;
            }
        }

        int sdaRefNo;
        // SDA attributes
        List<SdaDef> sdaList = project.getProjSda().getListSdaOrder(udaSet);
        for (Iterator<SdaDef> it = sdaList.iterator(); it.hasNext();) {
            SdaDef sdaDef = it.next();
            // SDA codes are the SDA ref number plus 10000, e.g. ref 3 gives code 10003 and label
            // "sda3". decodeCondition maps back only codes 10000 to 10019, which means SDA refs 0
            // to 19.
            sdaRefNo = sdaDef.getSdaRefNo() + 10000;
            String sdaLabel = "sda" + sdaDef.getSdaRefNo();
            // SDA types 8 and 19 are not encoded, unlike the UDA loop.
            switch (sdaDef.getSdaType()) {
                case 1 :
                    encodeUdaInt (buf, sdaRefNo, fs, sdaLabel);
                    break;
                case 2 :
                    encodeStringParam (buf, sdaRefNo, 2, fs, sdaLabel);
                    break;
                case 3 :
                    encodeDateRange (buf, sdaRefNo, fs, sdaLabel);
                    break;
                case 4 :
                    encodeStringParam (buf, sdaRefNo, 4, fs, sdaLabel);
                    break;
                case 5 :
                    encodeSelections (buf, sdaRefNo, fs, sdaLabel);
                    break;
                case 11 :
                    encodeUdaLong(buf, sdaRefNo, fs, sdaLabel);
                    break;
            }
        }

        return buf.toString();
    }


    /**
     * decode query string into fields.
     * @param proj for UDA info
     * @param query
     * @param fs   all query elements are put into the FormSetting fields
     *   Fields must have a given name.
     *   General fields:
     *      field   Field Code  Description
     *      1000   "task_id"
     *      1001   "tkey"
     *      1002   "created_at"
     *      1003   "created_by"
     *      1004   "last_modified_at"
     *      1006   "is_archived_flag"
     *      1007   "owner_id"
     *      1008   "state_key"
     *      2004   "is_topic_archived_flag"
     *      1027   "schedule_duration_1027"
     *      1028   "schedule_duration_1028"
     *      1025   "schedule_duration_1025"
     *      1026   "schedule_duration_1026"
     *      1029   "schedule_duration_1029"
     *      1030   "schedule_duration_1030"
     *      1031   "schedule_duration_1031"
     *      1032   "schedule_duration_1032"
     *      1033   "schedule_duration_1033"
     *      1034   "schedule_duration_1034"
     *  UDA fields
     *      field "uda<n>" (fields depend on the UDA definition for this project)
     * @throws ParseException
     * @throws UdaTypeException if uda type in query differs from uda type
     */
    protected void decodeQuery(Project proj, String query, FormSetting fs)
        throws ParseException, UdaTypeException
    {
        boolean hasParseError = false;
        boolean hasUdaTypeException = false;
        ProjUda projUda = proj.getProjUda();
        ProjSda projSda = proj.getProjSda();
        // The query is a ';'-separated list of "code:type:value" conditions. StringTokenizer skips
        // empty tokens, so ";;" is ignored and an empty query sets nothing. A ';' inside a value
        // splits the condition.
        StringTokenizer st = new StringTokenizer(query, ";");
        while (st.hasMoreTokens()) {
            // e.g. 1013:2:%Groupe4%
            String condition = st.nextToken();
            // Only the first three ':'-separated parts are read. Anything after a third ':' in the
            // value is dropped, e.g. "1000:2:a:b" keeps "a".
            StringTokenizer condParts = new StringTokenizer (condition, ":");
            String e1, e2, value;
            e1 = e2 = value = null;
            if (condParts.hasMoreTokens())
                e1 = condParts.nextToken();
            if (condParts.hasMoreTokens())
                e2 = condParts.nextToken();
            if (condParts.hasMoreTokens())
                value = condParts.nextToken();
            // A condition with fewer than three parts is logged and skipped. The remaining
            // conditions are still decoded, and the error is reported only after the loop.
            if (e1 == null || e2 == null || value == null) {
                hasParseError = true;
                log.warn("query syntax error: " + condition);
                continue;
            }
            int attrIndex = 0;
            int attrType = 0;
            // A non-numeric code or type is also treated as a syntax error for this condition
            // only.
            try {
                attrIndex = Integer.parseInt(e1);
                attrType = Integer.parseInt(e2);
            } catch (Exception e) {
                hasParseError = true;
                log.warn("query syntax error: " + condition);
                continue;
            }
            // A type mismatch skips just this condition. Fields from the other conditions are
            // already in fs when the exception is thrown at the end.
            try {
                decodeCondition (fs, projUda, attrIndex, attrType, value, projSda);
            } catch (UdaTypeException ue) {
                // at least one attribute type mismatches each other,
                // do not enter such an attribute
                hasUdaTypeException = true;
            }
        }

        // When both kinds of error occur, only UdaTypeException is thrown.
        if (hasUdaTypeException)
            throw new UdaTypeException();

        if (hasParseError)
            throw new ParseException("", 0);
    }

    /**
     * Evaluates given conditions from query string and sets them into corresponding fields
     *
     * @param fs
     * @param projUda
     * @param attrIndex
     * @param attrType
     * @param value
     * @param projSda
     * @throws UdaTypeException
     * @throws ParseException
     */
    private void decodeCondition(FormSetting fs, ProjUda projUda,
                                 int attrIndex, int attrType,
                                 String value, ProjSda projSda) throws UdaTypeException, ParseException {
        // The UDA set is read from fs, so "uda_set" must be put into fs before decoding.
        // populateFormSetting does this before calling decodeQuery.
        int udaSet = fs.getInt("uda_set", -1);
        if (ProjUda.isTaskUDA(attrIndex)) {
            UdaDef udaDef = projUda.getUdaDef(udaSet, attrIndex);
            // The condition is rejected when the project has no such UDA in this set, or when the
            // stored type differs from the current definition.
            if (udaDef == null || udaDef.getUdaType() != attrType)
                throw new UdaTypeException();
            String label = "uda" + attrIndex;
            switch (attrType) {
                case 1:
                case 8:
                case 11:
                case 19:
                    decodeUdaInt(fs, label, value);
                    break;
                case 2:
                    decodeString(fs, label, value);
                    break;
                case 3:
                    decodeDateRange(fs, label, value);
                    break;
                case 4:
                    decodeString(fs, label, value);
                    break;
                case 5:
                    decodeSelections(fs, label, value);
                    break;
            }
        } else if (attrIndex >= 10000 && attrIndex <= 10019) {
            // SDA attributes
            attrIndex -= 10000;
            SdaDef sdaDef = projSda.getSdaDef(udaSet, attrIndex);
            if (sdaDef == null || sdaDef.getSdaType() != attrType)
                throw new UdaTypeException();
            String label = "sda" + attrIndex;
            switch (attrType) {
                case 1:
                    decodeUdaInt(fs, label, value);
                    break;
                case 2:
                    decodeString(fs, label, value);
                    break;
                case 3:
                    decodeDateRange(fs, label, value);
                    break;
                case 4:
                    decodeString(fs, label, value);
                    break;
                case 5:
                    decodeSelections(fs, label, value);
                    break;
            }
        } else {
            // generic cases
            switch (attrIndex) {
                case 1000:
                    decodeString(fs, "task_id", value);
                    break;
                case 1001:
                    decodeSelections(fs, "tkey", value);
                    break;
                case 1002:
                    decodeDateRange(fs, "created_at", value);
                    break;
                case 1003:
                    decodeString(fs, "created_by", value);
                    break;
                case 1004:
                    decodeDateRange(fs, "last_modified_at", value);
                    break;
                case 1006:
                    decodeString(fs, "is_archived_flag", value);
                    break;
                case 1007:
                    decodeString(fs, "owner_id", value);
                    break;
                case 1008:
                    decodeSelections(fs, "state_key", value);
                    break;
                case 2004:
                    decodeString(fs, "is_topic_archived_flag", value);
                    break;

            }
        }

        // Schedule codes reach no branch of the switch above, so only this check writes their
        // fields. It runs after the if/else for every condition.
        List<Integer> scheduleBiaList = new ArrayList<>();
        scheduleBiaList.add(1027);
        scheduleBiaList.add(1028);
        scheduleBiaList.add(1025);
        scheduleBiaList.add(1026);
        scheduleBiaList.add(1029);
        scheduleBiaList.add(1030);
        scheduleBiaList.add(1031);
        scheduleBiaList.add(1032);
        scheduleBiaList.add(1033);
        scheduleBiaList.add(1034);

        if (scheduleBiaList.contains(attrIndex)) {
            decodeDateRange(fs,  "schedule_duration_" + attrIndex, value);
        }
    }

    /**
     * Fills all form fields from report into given FormSetting
     *
     * @param proj
     * @param report
     * @param fs
     * @throws UdaTypeException
     * @throws ParseException
     */
    @Override
    public void populateFormSetting(Project proj, TaskReport report, FormSetting fs)
            throws UdaTypeException, ParseException {
        fs.put("report_key", Integer.toString(report.getReportKey()));
        fs.put("report_name", report.getReportName());
        // This must be set before decodeQuery at the end, which reads "uda_set" back from fs.
        fs.put("uda_set", "" + report.getUdaSet());

        fs.put("topicUDA", report.getTopicAttrs());
        fs.put("taskUDA", report.getTaskAttrs());

        fs.put("format", report.getFormat());
        fs.put("show_task_id", report.getShowTaskIdFlag());
        fs.put("show_task_desc", report.getShowTaskDescFlag());
        fs.put("show_created_at", report.getShowCreatedAtFlag());
        fs.put("show_created_by", report.getShowCreatedByFlag());
        fs.put("show_last_modified_at", report.getShowLastModifiedAtFlag());
        fs.put("show_last_modified_at", report.getGroupingAttrs());
        fs.put("show_last_modified_at", report.getSortingAttrs());
        fs.put("show_is_archived", report.getShowIsArchivedFlag());
        fs.put("show_task_filter", report.getShowTaskFilter());
        fs.putMultiValues("show_task_filter", report.getShowTaskFilter(), ",");
        fs.put("show_topic_owner", report.getShowTopicOwner());
        fs.put("show_owner", report.getShowOwner());
        fs.put("show_state", report.getShowState());
        fs.put("show_path", report.getShowPath());
        fs.put("show_wbs_code", report.getShowWbsCode());
        fs.put("show_task_status", report.getShowTaskStatus());

        // Decoding runs last, so if it throws, all the fields above are already set in fs.
        decodeQuery(proj, report.getQuery(), fs);
    }
}
