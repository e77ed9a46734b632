/*
 * Manages saved task reports and turns their settings into task lists, group titles, totals and
 * export files. A report is stored as a row holding an encoded filter query, the selected columns,
 * display flags and grouping and sorting strings, plus one rule row per selected column that
 * records whether to sum or average it. The populateFormSetting overloads unpack a stored report
 * or a layout map back into a FormSetting. findTasks turns that FormSetting into extra SQL
 * conditions, filters the tasks by status and access, and hands them on for grouping, sorting and
 * totals. Throughout the code an SDA is addressed by its reference number plus 10000, and a UDA by
 * its plain number below 10000.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.PluginUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Authorization;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.BulletinPostBase;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.CustomizedReport;
import com.fenmetia.tm.data.FreqReport;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ObjectCountByState;
import com.fenmetia.tm.data.Plugin;
import com.fenmetia.tm.data.ProjBia;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskStatistics;
import com.fenmetia.tm.data.Topic;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.validator.TaskReportCriteriaValidator;
import com.fenmetia.tm.servlet.asp.TaskReportInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.Vector;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.webmacro.Context;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring implementation of the TaskReport Service
 */
@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF
{
        /**
         * Logger of this class
         */
        private static final Logger log = LoggerFactory.getLogger(TaskReportIFImpl.class);
    /**
     * Used only to borrow a JDBC connection when a customized Jasper report is filled.
     */
    @Autowired
    private DataSource tmDB;

    @Autowired
    private TaskDaoIF TaskDao;

    /**
     * Task report DAO.
     */
    @Autowired
    private TaskReportDaoIF TaskReportDao;

    /**
     * Holds the per-column sum and average rules of a report, keyed by report key, kept beside the
     * main report row.
     */
    @Autowired
    private TaskReportRuleDaoIF TaskReportRuleDao;

    /**
     * Supplies the database-specific timestamp literals and LIKE conditions that are pasted into
     * the extra WHERE text.
     */
    @Autowired
    private DBUtil dbUtil;

    /**
     * Hands out new report keys from the "task_report_key" sequence when a report is created.
     */
    @Autowired
    private GenKey genKey;

    /**
     * Source of the bulletin boards and posts counted in getBulletinStatisticsInfo.
     */
    @Autowired
    private BulletinIF bulletinIF;

    /**
     * company related IF
     */
    @Autowired
    private CompanyIF companyIF;

    /**
     * Stores and schedules the auto-email alarms of reports; every call here passes alarm type 1
     * together with the report key.
     */
    @Autowired
    private NotifierIF notifierIF;

    /**
     * ObjectIF object.
     */
    @Autowired
    private ObjIF objIF;

    /**
     * Used by computeGroupingTitle to load the task's project when it builds a path title.
     */
    @Autowired
    private ProjectIF projectIF;

    /**
     * OBS related IF
     */
    @Autowired
    private ResourceIF resourceIF;

    @Autowired
    private TaskIF taskIF;

    @Autowired
    private TopicIF topicIF;

    /**
     * user interface - field need to be autowired at runtime level.
     */
    @Autowired
    private UserIF userIF = null;

    /**
     * Provides the per-task state codes that findTasks uses to filter by task status.
     */
    @Autowired
    private StatisticsIF statisticsIF = null;

    /**
     * Selects the SQL dialect: value 1 wraps attribute columns in CAST AS NVARCHAR and compares
     * them with quoted literals, any other value uses ::int or ::float casts; it also picks the
     * timestamp pattern in getTimeStampFormatString.
     */
    @Value("${BackEndDB}")
    private int dbType = 0;

    /**
     * content root dir
     */
    @Value("${ContentRootDir}")
    private String contentRootDir;


    /**
     * No setup is needed; the bean holds only injected collaborators.
     */
    @Override
    public void start()
    {
    }

    /**
     * No teardown is needed, because this class keeps no resources between calls.
     */
    @Override
    public void stop()
    {
    }

    @Override
    public List<TaskReportBrief> getTaskReportsByUser(int companyKey,
                                                         int userKey,
                                                         int projObjKey,
                                                         int udaSet) {
        // The DAO filters by company, owner, project and attribute set; this method adds nothing
        // to its result.
        return TaskReportDao.loadTaskReportBriefs(companyKey, userKey, projObjKey, udaSet);
    }


    @Override
    public List<TaskReportBrief> getTaskReportsByUsers(int companyKey, int projObjKey, int udaSet, Set<Integer> userKeys) {
        List<TaskReportBrief> ret = new ArrayList<>();
        // An empty key set returns at once, since with nothing appended the trailing-comma removal
        // below would be given a negative start index.
        if (userKeys.isEmpty()) {
            return ret;
        }

        // e.g. concatenate the user keys as sql: ('1', '2','3')
        StringBuilder sqlUserKeys = new StringBuilder();
        for (int ukey : userKeys) {
            // Each key is quoted and followed by ", ", so for keys 1 and 2 the builder holds "'1',
            // '2', " before trimming.
            sqlUserKeys.append("'" + ukey + "', ");
        }

        //delete last comma
        sqlUserKeys.delete(sqlUserKeys.length() -2, sqlUserKeys.length());

        // After the last ", " is dropped the text reads "'1', '2'"; it is passed wrapped in a
        // Literal for the DAO's IN list.
        return TaskReportDao.findTaskReportBriefsByUserKeys(companyKey, projObjKey, udaSet, new Literal(sqlUserKeys.toString()));
    }


    @Override
    public List<TaskReportBrief> getPublicReportsCreatedByManagemetTeam(int companyKey, Project project, int udaSet) {

        Set<Integer> managerUserKeys = new HashSet<>();

        //get managers
        for (User u : project.getProjTeam().getCanManageMembers()) {
            // Collects the keys of every team member that the project team reports as able to
            // manage.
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
        // Loads by report key alone, with no check of owner or project; the overload below adds
        // both.
        return TaskReportDao.loadTaskReport(reportKey);
    }

    @Override
    public TaskReport getTaskReport(User user, Project proj, int reportKey) {
        // The DAO is given the user and project keys, so only a report matching both is returned.
        return TaskReportDao.loadTaskReport(reportKey, user.getUserKey(), proj.getProjObjKey());
    }


    @Override
    public List<TaskReportRule> loadReportRules(int reportKey) {
        // Returns the rule rows that createTaskReport or updateTaskReport wrote for this report.
        return TaskReportRuleDao.loadTaskReportRules(reportKey);
    }

    /**
     * Creates a new TaskReport.
     * The body runs through the around advice of TransRetryAspect.
     * @return  report Key
     */
    // body of createTaskReport, run inside the transaction retry aspect
    @TransRetry
    @Override
    @Transactional
    public int createTaskReport(int companyKey, int userKey, Project proj, String reportName, int udaSet, FormSetting<?> fs, HashMap<String, Object> TaskReportLayout) {
		// The key is generated first so the report row and all of its rule rows share it; a retry
		// through TransRetry reruns the whole body, key generation included.
		int reportKey = this.genKey.genKey("task_report_key");
		// The filter query is encoded from the FormSetting by encodeQuery, and the task columns
		// (UDA plus SDA) and the topic columns are each encoded into a selection string; the
		// remaining layout values are passed through as strings.
		this.TaskReportDao.createTaskReport(companyKey, userKey, proj.getProjObjKey(), udaSet, reportKey,
				reportName, this.encodeQuery(proj, fs),
				this.encodeSelections((List) TaskReportLayout.get("taskUDA"),
				(List) TaskReportLayout.get("taskSDA")),
				this.encodeSelections((List) TaskReportLayout.get("topicUDA"), null),
				(String) TaskReportLayout.get("format"), (String) TaskReportLayout.get("show_task_id"),
				(String) TaskReportLayout.get("show_task_desc"), (String) TaskReportLayout.get("show_created_at"),
				(String) TaskReportLayout.get("show_created_by"),
				(String) TaskReportLayout.get("show_last_modified_at"),
				(String) TaskReportLayout.get("show_is_archived"), (String) TaskReportLayout.get("show_task_filter"),
				(String) TaskReportLayout.get("show_topic_owner"), (String) TaskReportLayout.get("show_owner"),
				(String) TaskReportLayout.get("show_state"), (String) TaskReportLayout.get("show_path"),
				(String) TaskReportLayout.get("grouping"), (String) TaskReportLayout.get("sorting"),
				(String) TaskReportLayout.get("show_wbs_code"), (String) TaskReportLayout.get("show_task_status"));
		// The layout must hold non-null lists under taskUDA, doSumTaskUDA and doAvgTaskUDA,
		// otherwise the loop or the contains calls throw a NullPointerException.
		List<Integer> taskUDAs = (List<Integer>) TaskReportLayout.get("taskUDA");
		List doSumTaskUDA = (List) TaskReportLayout.get("doSumTaskUDA");
		List doAvgTaskUDA = (List) TaskReportLayout.get("doAvgTaskUDA");
		for (Integer udaRef : taskUDAs) {
			int udaRefNo = udaRef;
			// Each selected UDA gets one rule row with Y or N for sum and average and N for the
			// last two flags; for taskUDA [3, 5] with doSumTaskUDA [5] the rows are (3, N, N, N,
			// N) and (5, Y, N, N, N).
			this.TaskReportRuleDao.createTaskReportRule(reportKey, udaRefNo,
					doSumTaskUDA.contains(Integer.valueOf(udaRefNo)) ? "Y" : "N",
					doAvgTaskUDA.contains(Integer.valueOf(udaRefNo)) ? "Y" : "N", "N", "N");
		}
		List<Integer> taskSDAs = (List<Integer>) TaskReportLayout.get("taskSDA");
		List doSumTaskSDA = (List) TaskReportLayout.get("doSumTaskSDA");
		List doAvgTaskSDA = (List) TaskReportLayout.get("doAvgTaskSDA");
		// SDA rules are stored with their reference number offset by 10000
		for (Integer sdaRef : taskSDAs) {
			int sdaRefNo = sdaRef;
			// The lookup in the sum and average lists uses the plain SDA number, while the stored
			// rule uses the shifted one, so SDA 2 with a sum selected becomes rule 10002 with sum
			// Y.
			this.TaskReportRuleDao.createTaskReportRule(reportKey, sdaRefNo + 10000,
					doSumTaskSDA.contains(Integer.valueOf(sdaRefNo)) ? "Y" : "N",
					doAvgTaskSDA.contains(Integer.valueOf(sdaRefNo)) ? "Y" : "N", "N", "N");
		}
		return reportKey;
    }

    /**
     * Updates an existing TaskReport.
     * The body runs through the around advice of TransRetryAspect.
     */
    @TransRetry
    @Override
    @Transactional
    public void updateTaskReport(Company company, User user, Project proj,
                                 int reportKey,
                                 String reportName,
                                 FormSetting<?> fs,
                                 HashMap<String, Object> TaskReportLayout) {
    	// The main row is updated only where the report key, the user key and the project key all
    	// match, using the same layout keys that createTaskReport reads.
    	TaskReportDao.updateTaskReport(reportKey, user.getUserKey(), proj.getProjObjKey(), reportName, encodeQuery(proj, fs),
    			encodeSelections((List) TaskReportLayout.get("taskUDA"), (List) TaskReportLayout.get("taskSDA")),
    			encodeSelections((List) TaskReportLayout.get("topicUDA"), null),
    			(String) TaskReportLayout.get("format"), (String) TaskReportLayout.get("show_task_id"),
    			(String) TaskReportLayout.get("show_task_desc"), (String) TaskReportLayout.get("show_created_at"),
    			(String) TaskReportLayout.get("show_created_by"), (String) TaskReportLayout.get("show_last_modified_at"),
    			(String) TaskReportLayout.get("show_is_archived"), (String) TaskReportLayout.get("show_task_filter"),
    			(String) TaskReportLayout.get("show_topic_owner"), (String) TaskReportLayout.get("show_owner"),
    			(String) TaskReportLayout.get("show_state"), (String) TaskReportLayout.get("show_path"),
    			(String) TaskReportLayout.get("grouping"), (String) TaskReportLayout.get("sorting"),
    			(String) TaskReportLayout.get("show_wbs_code"), (String) TaskReportLayout.get("show_task_status"));
    	// The rules are rebuilt from the layout the same way createTaskReport writes them.
    	TaskReportRuleDao.deleteTaskReportRules(reportKey);
    	// The old rules are deleted just before this point so that columns removed from the layout
    	// do not keep stale rules; the loops below write a fresh set.
    	List<Integer> taskUDAs = (List<Integer>) TaskReportLayout.get("taskUDA");
    	List doSumTaskUDA = (List) TaskReportLayout.get("doSumTaskUDA");
    	List doAvgTaskUDA = (List) TaskReportLayout.get("doAvgTaskUDA");
    	for (Integer udaRef : taskUDAs) {
    		int udaRefNo = udaRef;
    		TaskReportRuleDao.createTaskReportRule(reportKey, udaRefNo,
    				doSumTaskUDA.contains(Integer.valueOf(udaRefNo)) ? "Y" : "N",
    				doAvgTaskUDA.contains(Integer.valueOf(udaRefNo)) ? "Y" : "N", "N", "N");
    	}
    	List<Integer> taskSDAs = (List<Integer>) TaskReportLayout.get("taskSDA");
    	List doSumTaskSDA = (List) TaskReportLayout.get("doSumTaskSDA");
    	List doAvgTaskSDA = (List) TaskReportLayout.get("doAvgTaskSDA");
    	for (Integer sdaRef : taskSDAs) {
    		int sdaRefNo = sdaRef;
    		TaskReportRuleDao.createTaskReportRule(reportKey, sdaRefNo + 10000,
    				doSumTaskSDA.contains(Integer.valueOf(sdaRefNo)) ? "Y" : "N",
    				doAvgTaskSDA.contains(Integer.valueOf(sdaRefNo)) ? "Y" : "N", "N", "N");
    	}
    }


    /**
     * Deletes a task report.
     * The body runs through the around advice of TransRetryAspect.
     * @param reportKey
     */
    @TransRetry
    @Override
    @Transactional
    public void deleteTaskReport(int userKey, int projObjKey, int reportKey) throws ServerException {
    	// Rules are removed before the report row, and then the alarm is removed first from the
    	// database and then from the running schedule, so no rule or alarm outlives the report.
    	TaskReportRuleDao.deleteTaskReportRules(reportKey);
    	TaskReportDao.deleteTaskReport(reportKey, userKey, projObjKey);
    	notifierIF.deleteAlarmFromDB(1, reportKey);
    	notifierIF.removeAlarm(1, reportKey, 0);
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
        // With no "uda_set" in the form, -1 is used as the attribute set. Each helper below
        // appends one condition tagged with a numeric field code, and decodeCondition maps the
        // same code back to the same form label, so the codes must match in both methods.
        int udaSet = fs.getInt("uda_set", -1);
        StringBuilder buf = new StringBuilder();

        encodeStringParam (buf, 1000, 2, fs, "task_id");
        encodeSelections (buf, 1008, fs, "state_key");
        encodeStringParam (buf, 1007, 2, fs, "owner_id");
        encodeSelections (buf, 1001, fs, "tkey");
        encodeStringParam (buf, 2004, 2, fs, "is_topic_archived_flag");
        encodeStringParam (buf, 1003, 2, fs, "created_by");
        encodeDateRange (buf, 1002, fs, "created_at");
        encodeDateRange (buf, 1004, fs, "last_modified_at");
        encodeStringParam (buf, 1006, 2, fs, "is_archived_flag");

        // The ten schedule codes are each encoded under the label "schedule_duration_<code>", the
        // same list that decodeCondition and findScheduleDuration use.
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
            // An SDA is coded with 10000 added to its number, while its form label keeps the plain
            // number, so SDA 3 is stored under code 10003 but read from the field "sda3".
            sdaRefNo = sdaDef.getSdaRefNo() + 10000;
            String sdaLabel = "sda" + sdaDef.getSdaRefNo();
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

        // The conditions come out in the fixed order above: general fields, then schedule ranges,
        // then UDAs, then SDAs.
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
        // Errors are only recorded while the loop runs, so every valid condition still reaches the
        // form before any exception is thrown.
        boolean hasParseError = false;
        boolean hasUdaTypeException = false;
        ProjUda projUda = proj.getProjUda();
        ProjSda projSda = proj.getProjSda();
        // The query is split on ';' into conditions and each condition on ':' into code, type and
        // value; since StringTokenizer skips empty tokens, a condition with an empty value has
        // only two parts.
        StringTokenizer st = new StringTokenizer(query, ";");
        while (st.hasMoreTokens()) {
            // e.g. 1013:2:%Groupe4%
            String condition = st.nextToken();
            StringTokenizer condParts = new StringTokenizer (condition, ":");
            String e1, e2, value;
            e1 = e2 = value = null;
            if (condParts.hasMoreTokens())
                e1 = condParts.nextToken();
            if (condParts.hasMoreTokens())
                e2 = condParts.nextToken();
            if (condParts.hasMoreTokens())
                value = condParts.nextToken();
            // A condition with fewer than three parts is logged and skipped; a value that itself
            // contains ':' keeps only the part before its first colon.
            if (e1 == null || e2 == null || value == null) {
                hasParseError = true;
                log.warn("query syntax error: " + condition);
                continue;
            }
            int attrIndex = 0;
            int attrType = 0;
            try {
                // A non-numeric code or type also counts as a syntax error for that condition
                // alone.
                attrIndex = Integer.parseInt(e1);
                attrType = Integer.parseInt(e2);
            } catch (Exception e) {
                hasParseError = true;
                log.warn("query syntax error: " + condition);
                continue;
            }
            try {
                decodeCondition (fs, projUda, attrIndex, attrType, value, projSda);
            } catch (UdaTypeException ue) {
                // at least one attribute type mismatches each other,
                // do not enter such an attribute
                hasUdaTypeException = true;
            }
        }

        // When both kinds of error occur, the type mismatch is reported, because it is checked
        // first.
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
        // The attribute set is read from the form, so callers must put "uda_set" into fs before
        // decoding; the populateFormSetting overloads do that first.
        int udaSet = fs.getInt("uda_set", -1);
        if (ProjUda.isTaskUDA(attrIndex)) {
            UdaDef udaDef = projUda.getUdaDef(udaSet, attrIndex);
            // A saved UDA condition is dropped with an exception when the UDA no longer exists in
            // this set or its type has changed since the report was saved.
            if (udaDef == null || udaDef.getUdaType() != attrType)
                throw new UdaTypeException();
            String label = "uda" + attrIndex;
            switch (attrType) {
                case 1:
                case 8:
                case 11:
                case 19:
                    // Types 1, 8, 11 and 19 are all restored through the same range decoder.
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
            // As with UDAs, a missing SDA or a changed SDA type makes the condition be skipped.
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

        // This check runs after whichever branch above was taken; an SDA index has already been
        // reduced below 20 and so never matches a schedule code.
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

        // A schedule code such as 1027 is decoded as a date range into "schedule_duration_1027".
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
        // The stored report fills the form the same way the report editor reads it; "uda_set" is
        // put first because decodeCondition reads it.
        fs.put("report_key", Integer.toString(report.getReportKey()));
        fs.put("report_name", report.getReportName());
        fs.put("uda_set", "" + report.getUdaSet());

        fs.put("topicUDA", report.getTopicAttrs());
        fs.put("taskUDA", report.getTaskAttrs());

        fs.put("format", report.getFormat());
        fs.put("show_task_id", report.getShowTaskIdFlag());
        fs.put("show_task_desc", report.getShowTaskDescFlag());
        fs.put("show_created_at", report.getShowCreatedAtFlag());
        fs.put("show_created_by", report.getShowCreatedByFlag());
        fs.put("show_last_modified_at", report.getShowLastModifiedAtFlag());
        fs.put("grouping", report.getGroupingAttrs());
        fs.put("sorting", report.getSortingAttrs());
        fs.put("show_is_archived", report.getShowIsArchivedFlag());
        fs.put("show_task_filter", report.getShowTaskFilter());
        // The status-type filter is stored both as one text value and as a comma-split
        // multi-value, so "P,C" also yields the values "P" and "C".
        fs.putMultiValues("show_task_filter", report.getShowTaskFilter(), ",");
        fs.put("show_topic_owner", report.getShowTopicOwner());
        fs.put("show_owner", report.getShowOwner());
        fs.put("show_state", report.getShowState());
        fs.put("show_path", report.getShowPath());
        fs.put("show_wbs_code", report.getShowWbsCode());
        fs.put("show_task_status", report.getShowTaskStatus());

        // The filter query is decoded last, so all layout fields are already set even when it
        // throws a parse or type error.
        decodeQuery(proj, report.getQuery(), fs);
    }   
    
	/**
	 * Inject TaskReport data already loaded into main formSetting
	 */
	@Override
	public void populateFormSetting(Project proj, HashMap<String, Object> taskReportLayout, 
			FormSetting<?>fs) {
		// Each selection list becomes text such as "3,5," and is then split back into multi-values
		// by putCommaSeparatedStrings; a missing list gives an empty string.
		fs.putCommaSeparatedStrings("topicUDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("topicUDA")));
		fs.putCommaSeparatedStrings("taskUDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("taskUDA")));
		fs.putCommaSeparatedStrings("taskSDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("taskSDA")));
		fs.putCommaSeparatedStrings("doSumTaskUDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("doSumTaskUDA")));
		fs.putCommaSeparatedStrings("doAvgTaskUDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("doAvgTaskUDA")));
		fs.putCommaSeparatedStrings("doSumTaskSDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("doSumTaskSDA")));
		fs.putCommaSeparatedStrings("doAvgTaskSDA", computeUdaSelectionStringFromList((List<Integer>) taskReportLayout.get("doAvgTaskSDA")));
		fs.put("format", (String) taskReportLayout.get("format"));
		fs.put("show_task_id",(String) taskReportLayout.get("show_task_id"));
		fs.put("show_task_desc", (String) taskReportLayout.get("show_task_desc"));
		fs.put("show_created_at", (String) taskReportLayout.get("show_created_at"));
		fs.put("show_created_by", (String) taskReportLayout.get("show_created_by"));
		fs.put("show_last_modified_at", (String) taskReportLayout.get("show_last_modified_at"));
		fs.put("show_is_archived", (String) taskReportLayout.get("show_is_archived"));

		fs.put("show_task_filter", (String) taskReportLayout.get("show_task_filter"));
		fs.putMultiValues("show_task_filter", (String) taskReportLayout.get("show_task_filter"), ",");
		fs.put("show_topic_owner", (String) taskReportLayout.get("show_topic_owner"));
		fs.put("show_owner", (String) taskReportLayout.get("show_owner"));
		fs.put("show_state", (String) taskReportLayout.get("show_state"));
		fs.put("show_wbs_code", (String) taskReportLayout.get("show_wbs_code"));
		fs.put("show_task_status",  (String) taskReportLayout.get("show_task_status"));
		fs.put("show_path", (String) taskReportLayout.get("show_path"));
		// Old slots are cleared first, so a layout with fewer grouping or sorting entries leaves
		// no stale grouping3 or sorting3 fields from an earlier setting.
		removeOldGroupingSortingSettingInFormSetting(fs);
		// Grouping
		int counter = 1;
		// Each "ref-order" entry fills numbered fields from 1 upward, for example
		// "grouping1_UdaRefNo" and "grouping1_Order"; no cap at three entries is applied here.
		List<HashMap<String, String>> grouping = getGroupingContionFromAttributeString((String) taskReportLayout.get("grouping"));
		Iterator ite = grouping.iterator();
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			fs.put("grouping"+counter+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("grouping"+counter+"_Order", (String) hs.get("Order"));

			counter++;
		}
		// Sorting
		counter = 1;
		List<HashMap<String,String>> sorting  = getSortingConditionFromAttributeString((String) taskReportLayout.get("sorting"));
		ite = sorting.iterator();
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			fs.put("sorting"+counter+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("sorting"+counter+"_Order", (String) hs.get("Order"));
			counter++;
		}
		
	}
    private String getReportAttrs(String attrs, int def_type){
    	// Splits the mixed column list of a report: type 0 keeps UDA numbers below 10000, type 1
    	// keeps SDA numbers with 10000 removed, so "3,10002,5" gives "3,5" or "2"; every token
    	// must be an integer.
    	List<String> attrList = CtuUtil.makeTokens(attrs, ",");
    	Iterator it = attrList.iterator();
    	String returnStr = "";
    	while (it.hasNext()){
    		int number = Integer.parseInt((String)it.next());
    		if (def_type == 0){
    			if (number < 10000){
    				returnStr += number + ",";    				
    			}
    		}else if (def_type == 1){
    			if (number >= 10000){
    				returnStr += (number-10000) +",";    				
    			}
    		}
    	}
    	
    	// Removes the comma that follows the last kept number; an empty result stays empty.
    	if (returnStr.length() > 0){
    		returnStr = returnStr.substring(0, returnStr.length()-1);
    	}
    	return returnStr;
    }
    
	/**
	 * Inject TaskReport data already loaded into main formSetting
	 */
	@Override
	public void populateFormSetting(Project proj, TaskReport report, List<TaskReportRule> taskReportRules,
			FormSetting fs ) throws UdaTypeException, ParseException {
		
		// Fills the form from a stored report and its rule rows; this overload also sets
		// report_userKey.
		fs.put("report_key", Integer.toString(report.getReportKey()));
		fs.put("report_name", report.getReportName());
		fs.put("uda_set", "" + report.getUdaSet());
		fs.put("report_userKey", "" + report.getUserKey());
		
		fs.put("topicUDA", report.getTopicAttrs());
	    // The stored task column list holds UDAs and SDAs together and is split here into separate
	    // "taskUDA" and "taskSDA" fields.
	    fs.put("taskUDA", getReportAttrs(report.getTaskAttrs(), 0));
	    fs.put("taskSDA", getReportAttrs(report.getTaskAttrs(), 1));
	    // Rule type 0 is sum and 1 is average, and define type 0 is UDA and 1 is SDA; each result
	    // is text like "5,7," with a trailing comma.
	    fs.put("doSumTaskUDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(taskReportRules, 0, 0));    
	    fs.put("doAvgTaskUDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(taskReportRules, 1, 0));
	    fs.put("doSumTaskSDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(taskReportRules, 0, 1));    
	    fs.put("doAvgTaskSDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(taskReportRules, 1, 1));

		fs.put("format", report.getFormat());
		fs.put("show_task_id",report.getShowTaskIdFlag());
		fs.put("show_task_desc", report.getShowTaskDescFlag());
		fs.put("show_created_at", report.getShowCreatedAtFlag());
		fs.put("show_created_by", report.getShowCreatedByFlag());
		fs.put("show_last_modified_at", report.getShowLastModifiedAtFlag());
		fs.put("show_is_archived", report.getShowIsArchivedFlag());
		
		fs.put("show_task_filter", report.getShowTaskFilter());
		fs.putMultiValues("show_task_filter", report.getShowTaskFilter(), ",");
		fs.put("show_topic_owner", report.getShowTopicOwner());
		fs.put("show_owner", report.getShowOwner());
		fs.put("show_state", report.getShowState());
		fs.put("show_path", report.getShowPath());
		fs.put("show_wbs_code", report.getShowWbsCode());
	    fs.put("show_task_status", report.getShowTaskStatus());

		// The stale slots are cleared before the new grouping and sorting slots are written, as in
		// the layout-map overload.
		removeOldGroupingSortingSettingInFormSetting(fs);
		// Grouping
		int counter = 1;
		List<HashMap<String,String>> grouping = getGroupingContionFromAttributeString( report.getGroupingAttrs());
		Iterator ite = grouping.iterator();
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			fs.put("grouping"+counter+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("grouping"+counter+"_Order", (String) hs.get("Order"));

			counter++;
		}
		// Sorting
		counter = 1;		
		List<HashMap<String,String>> sorting = getSortingConditionFromAttributeString( report.getSortingAttrs());
		ite = sorting.iterator();
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
		    fs.put("sorting"+counter+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("sorting"+counter+"_Order", (String) hs.get("Order"));
			counter++;
		}
		// Decoding the query last makes uda_set, already put above, available to decodeCondition.
		decodeQuery(proj,report.getQuery(),fs);
		
	}
	
	/**
	 * Re-split the comma separated UDA selections in formSetting and default the format to S1
	 */
	@Override
	public void populateFormSetting(FormSetting fs) {
		// Fields already in the form as comma text, such as after a form post, are re-split into
		// multi-values in place.
		fs.putCommaSeparatedStrings("topicUDA", fs.getValue("topicUDA"));
		fs.putCommaSeparatedStrings("taskUDA", fs.getValue("taskUDA"));
		fs.putCommaSeparatedStrings("taskSDA", fs.getValue("taskSDA"));
		fs.putCommaSeparatedStrings("doSumTaskUDA", fs.getValue("doSumTaskUDA"));
		fs.putCommaSeparatedStrings("doAvgTaskUDA", fs.getValue("doAvgTaskUDA"));
		fs.putCommaSeparatedStrings("doSumTaskSDA", fs.getValue("doSumTaskSDA"));
		fs.putCommaSeparatedStrings("doAvgTaskSDA", fs.getValue("doAvgTaskSDA"));
		fs.put("format", fs.getValue("format").equals("") ? "S1" : fs.getValue("format"));
	}
		
	@Override
	public void populateFormSetting(TaskReport report, FormSetting fs, Project proj ) throws UdaTypeException, ParseException {
		// Unlike the overloads above, report_key and report_name are not set here, and the
		// numbered grouping and sorting fields are not cleared before they are written.
		fs.put("uda_set", "" + report.getUdaSet());
		fs.put("report_userKey", "" + report.getUserKey());
		fs.putCommaSeparatedStrings("topicUDA", report.getTopicAttrs());
	    fs.putCommaSeparatedStrings("taskUDA", getReportAttrs(report.getTaskAttrs(), 0));
	    fs.putCommaSeparatedStrings("taskSDA", getReportAttrs(report.getTaskAttrs(), 1));
	    // Each of the four selections calls loadReportRules again, so the rule rows are read from
	    // the DAO four times for one report.
	    fs.putCommaSeparatedStrings("doSumTaskUDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(
				loadReportRules(report.getReportKey()), 0, 0));    
	    fs.putCommaSeparatedStrings("doAvgTaskUDA", computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(
				loadReportRules(report.getReportKey()), 1, 0));
	    fs.putCommaSeparatedStrings("doSumTaskSDA",computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(
				loadReportRules(report.getReportKey()), 0, 1));
	    fs.putCommaSeparatedStrings("doAvgTaskSDA",computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(
				loadReportRules(report.getReportKey()), 1, 1));
		fs.put("format", report.getFormat());
		fs.put("show_task_id",report.getShowTaskIdFlag());
		fs.put("show_task_desc", report.getShowTaskDescFlag()); 
		fs.put("show_created_at", report.getShowCreatedAtFlag());
		fs.put("show_created_by", report.getShowCreatedByFlag());
		fs.put("show_last_modified_at", report.getShowLastModifiedAtFlag());
		fs.put("grouping", report.getGroupingAttrs());
		fs.put("sorting", report.getSortingAttrs());
		fs.put("show_is_archived", report.getShowIsArchivedFlag());
		fs.put("show_task_filter", report.getShowTaskFilter());
		fs.putMultiValues("show_task_filter", report.getShowTaskFilter(), ",");
		fs.put("show_topic_owner", report.getShowTopicOwner());
		fs.put("show_owner", report.getShowOwner());
		fs.put("show_state", report.getShowState());
		fs.put("show_path", report.getShowPath());
		fs.put("show_wbs_code", report.getShowWbsCode());
	    fs.put("show_task_status", report.getShowTaskStatus());
		// Grouping
		List<HashMap<String,String>> grouping = getGroupingContionFromAttributeString( report.getGroupingAttrs());
		Iterator ite = grouping.iterator();
		// The index is raised before use, so the written slots start at 1.
		int index = 0;
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			index++;
			fs.put("grouping"+index+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("grouping"+index+"_Order", (String) hs.get("Order"));
		}
		// Sorting
		List<HashMap<String,String>> sorting = getSortingConditionFromAttributeString( report.getSortingAttrs());
		ite = sorting.iterator();
		index = 0;
		while ( ite.hasNext() ) {
			HashMap<String, String> hs = ( HashMap<String, String> )ite.next();
			index++;
			fs.put("sorting"+index+"_UdaRefNo", (String) hs.get("UdaRefNo"));
			fs.put("sorting"+index+"_Order", (String) hs.get("Order"));
		}
		decodeQuery(proj,report.getQuery(),fs);
		
	}
	/**
	 * filter task by company, login user (assignee, creator) and advance query 
	 */
	@Override
	public List<TaskBase> findTasks(Company company, User user, ProjectPath projectPath, FormSetting<?> fs)
			throws ServerException, ValidationException {
		Project project = projectPath.getProject();
		ProjectBase projBase = project.getProjBase();

		StringBuilder extraFrom = new StringBuilder();
		StringBuilder extraWhere = new StringBuilder();
		// Validation problems from all criteria collect in one exception, which is thrown only
		// after the whole condition has been built, so the user sees every bad field at once.
		ValidationException ve = new ValidationException();

		makeFindTasksCondition(company, project, fs, ve, extraFrom, extraWhere);
		if (ve.hasMessage()) {
			throw ve;
		}

		// The extra FROM and WHERE text is added to the project's task lookup in taskIF.
		List<TaskBase> result = taskIF.findTasks(project.getProjObjKey(), extraFrom.toString(), extraWhere.toString());
		String typeFilter = fs.getValue("show_task_filter");
		// The status-type filter is a comma list of letters; an empty value gives the set {""}.
		Set<String> typeFilterSet = Arrays.stream(typeFilter.split(",")).collect(Collectors.toSet());
		// Starts from every status code and removes those not asked for: P removes 4, L removes 3,
		// D removes 2, C removes 0 and 5, F removes 1, a missing "-1" removes -1, and archived
		// flag N removes -2. With filter "P,C" and archived flag Y the set left is {4, 0, 5, -2}.
		Set<Integer> taskStatus = new HashSet<>(Set.of(-2, -1, 4, 3, 2, 0, 5, 1));

		if (!typeFilterSet.contains("P")) {
			taskStatus.remove(4);
		}
		if (!typeFilterSet.contains("L")) {
			taskStatus.remove(3);
		}
		if (!typeFilterSet.contains("D")) {
			taskStatus.remove(2);
		}
		if (!typeFilterSet.contains("C")) {
			taskStatus.remove(0);
			taskStatus.remove(5);
		}
		if (!typeFilterSet.contains("F")) {
			taskStatus.remove(1);
		}
		if (!typeFilterSet.contains("-1")) {
			taskStatus.remove(-1);
		}
		if (fs.getValue("is_archived_flag").equals("N")) {
			taskStatus.remove(-2);
		}

		// The status codes come from the project's task statistics, keyed by task object key; if a
		// task appears twice, its first state is kept.
		List<TaskStatistics> taskStatistics = statisticsIF.loadTaskStatisticsByProj(company, projBase.getProjObjKey());
		Map<Integer, Integer> taskStatusCodes = taskStatistics.stream().collect(
				Collectors.toMap(TaskStatistics::getTaskObjKey, TaskStatistics::getState, (s1, s2) -> s1));
		for (TaskBase t : result) {
			// A task without statistics gets -1, code 5 is mapped to 0, and an archived task is
			// set to -2 last, so archiving overrides every other code.
			t.setTaskStatusCode(taskStatusCodes.getOrDefault(t.getTaskObjKey(), -1));
			if (t.getTaskStatusCode() == 5) {
				t.setTaskStatusCode(0); //if task pending confirm then fixed to complete
			}
			if (t.isArchived()) {
				t.setTaskStatusCode(-2); //if task already archived then fixed to archived
			}
		}
		int udaSet = fs.getInt("uda_set", -1);
		// The status filter applies only when the form's attribute set is exactly 0; other sets
		// keep tasks of every status.
		if (udaSet == 0) {
			result = result.stream().filter(t -> taskStatus.contains(t.getTaskStatusCode())).collect(Collectors.toList());
		}

		// Check if include archived item in calculation
		boolean excludeArchived = fs.getValue("is_archived_flag").equals("N");

		// After solve the unexpected status, then exclude archived item, visibility
		for (Iterator<TaskBase> iterator = result.iterator(); iterator.hasNext();) {
			TaskBase task = iterator.next();

			// If a parent of the task is archived, exclude on display
			if (excludeArchived && task.isParentArchived()) {
				iterator.remove();
				continue;
			}

			// Managers, or projects that check neither task nor topic access, skip the rest of the
			// access checks for this task.
			if (noNeedToCheckAccessList(projectPath, projBase)) {
				continue;
			}

			// I'm the creator or the assignee of task
			if (needToCheckThisNode(task, project) && !task.inAccessList(user)) {
				iterator.remove();
				continue;
			}

			// If the parent of task is not current user accessible,
			// then should not be accessible. Should just checking parent.
			List<TreeNode> parentNodes = getParentNodes(project, task);
			filterOutTasksByParentAccessList(company, user, project, iterator, parentNodes);
		}
		return result;
	}

	/**
	 * Returns true when the caller can manage the project path or when the project checks neither
	 * task nor topic access.
	 */
	private boolean noNeedToCheckAccessList(ProjectPath projectPath, ProjectBase projBase) {
		if (projectPath.canManage()) {
			// 我是project owner 我是ProjAllSuper, 我是Leader, 我是OrgSuper 即使用户空间也是可以看全部
			return true;
		}

		// 不设置检查
		if (!projBase.checkTaskAccess() && !projBase.checkTopicAccess()) {
			return true;
		}
		return false;
	}

	/**
	 * Collects the ancestor nodes whose access lists decide whether a task is visible; the list
	 * may be empty.
	 */
	private List<TreeNode> getParentNodes(Project project, TaskBase task) {
		List<TreeNode> parentNodes = new LinkedList<>();
		TreeRoot treeRoot = project.getTreeRoot();

		int parentObjType = task.getParentObjType();
		if (parentObjType == 1) {    // 任务直接挂接在项目
			// 直接退出
			return parentNodes;
		} else if (project.getProjBase().isTwoTier() || parentObjType == 2) {
			// In a two-tier project, or when the parent is a topic, the chain comes straight from
			// the topic tree for the parent key.
			parentNodes = treeRoot.getTreeNodeChain(task.getParentObjKey());
		} else {    // 任务挂在任务下
			// 获取父类任务
			TaskBase parentTask = taskIF.getTaskBase(task.getCompanyKey(), task.getParentObjKey());
			// 获取父类任务所处的位置主题基本信息
			parentNodes = treeRoot.getTreeNodeChain(parentTask.getParentObjKey());
			// 获取父类任务基本信息之上再加树的部分， 父亲和爷爷
			parentNodes.add(new TreeNode(parentTask, treeRoot));
		}
		return parentNodes;
	}

	private boolean checkTopicAccessibleForOrgManager(Company company, User user, Project project,
                                                      TopicBase treeNodeTopicBase) throws ServerException {
		return topicIF.canShowTopicByLoginUserIsOrgSupervisor(project.getProjTeam(), company.getCompanyKey(),
				treeNodeTopicBase, user);
	}

	private void filterOutTasksByParentAccessList(Company company, User user, Project project,
			Iterator<TaskBase> iterator, List<TreeNode> parentNodes) throws ServerException {
		// The iterator must sit on the task being checked, as set by next() in findTasks; the
		// first ancestor that neither lists the user nor passes the org-supervisor check removes
		// that task and ends the loop.
		for (TreeNode treeNode : parentNodes) {
			Authorization nodeObj = (Authorization) treeNode.getValue();
			if (needToCheckThisNode(nodeObj, project)) {
				if (!nodeObj.inAccessList(user) && !checkAccessibleForOrgManager(company, user, project, nodeObj)) {
					iterator.remove();
					break;
				}
			}
		}
	}

	private boolean needToCheckThisNode(Authorization nodeObj, Project project) {
		// Task nodes follow the project's task-access switch, and every other node follows the
		// topic-access switch.
		if (nodeObj instanceof TaskBase) {
			return project.getProjBase().checkTaskAccess();
		}
		return project.getProjBase().checkTopicAccess();
	}

	private boolean checkAccessibleForOrgManager(Company company, User user, Project project, Authorization nodeObj)
			throws ServerException {
		// Any non-task node is cast to TopicBase, so the tree must hold only tasks and topics.
		if (nodeObj instanceof TaskBase) {
			return checkTaskAccessibleForOrgManager(company, user, project, (TaskBase) nodeObj);
		}
		return checkTopicAccessibleForOrgManager(company, user, project, (TopicBase) nodeObj);
	}

	private boolean checkTaskAccessibleForOrgManager(Company company, User user, Project project, Authorization nodeObj)
			throws ServerException {
		return taskIF.canShowTaskByLoingUserisOrgSupervisor(project.getProjTeam(), company.getCompanyKey(),
				(TaskBase) nodeObj, user);
	}

	/**
	 * Fills per-task path column names and keys for a report. It first collects the parents'
	 * summaries, then finds the deepest nesting in the tree, then walks every task of the tree in
	 * depth-first order. Results are keyed by task key when udaSet is above 0, otherwise by the
	 * parent key.
	 */
	public void extrachPathNames(int udaSet,Company company,Project project,
			List<TaskBase> subTasks,HashMap<Integer ,List<String>> parentsNameMap,
			HashMap<Integer,List<Integer>> parentsKeyMap,
			Map<Integer, String> subTaskBaseMap)throws ServerException {
		int projObjKey=project.getProjObjKey();
		TreeRoot treeRoot=project.getTreeRoot();
		Set parentKeys=new HashSet();
		// The parent keys are collected only until the first task with attribute set 0 is reached;
		// the loaded parents are then mapped from task key to their summary text.
		if (subTasks != null && subTasks.isEmpty() == false) 
		{
			for(TaskBase taskBase:subTasks)
			{
				if(taskBase.getUdaSet()==0)
				{
					break;
				}
				parentKeys.add(taskBase.getParentObjKey());
			}	
			List subTaskLists=taskIF.loadTasksByTaskKeys(company.getCompanyKey(), parentKeys);
			for(TaskBase taskBase:(List<TaskBase>)subTaskLists)
			{
				String pathName=taskIF.getTaskSummaryByIndexKey(taskBase);
				subTaskBaseMap.put(taskBase.getTaskObjKey(), pathName);
			}
		}

		// maxLevel becomes the largest number of task-parent steps found from any work package up
		// to the project, which fixes how many path columns each row gets.
		int maxLevel = 0;
		List workpackages = treeRoot.getAllValues();
		for(WorkPackage workpackage:(List<WorkPackage>)workpackages)
		{
			TaskBase task=(TaskBase)workpackage;
			int tmpMaxLevel=0;
			while(task.hasTask())
			{
				int parentObjKey = task.getParentObjKey();
				if(parentObjKey == projObjKey)
				{
					break;
				}
				task=(TaskBase)treeRoot.getTreeNode(parentObjKey).getValue();
				tmpMaxLevel++;
			}
			maxLevel = (tmpMaxLevel > maxLevel) ? tmpMaxLevel : maxLevel;
		}

		// Reorder the tasks depth-first following the tree.
		List resortedSubTasks = new ArrayList();
		// Tasks are taken from the tree rather than from the passed list, so the passed list is
		// used only to build the parent summaries above.
		List topNodes=treeRoot.getList(0);
		for(TreeNode node:(List<TreeNode>)topNodes){
			TaskBase topTask=(TaskBase)node.getValue();
			resortedSubTasks.add(topTask);
			resortReportTasksFor2Tiers(topTask, treeRoot, resortedSubTasks);
		}
		subTasks=resortedSubTasks;

		for(int i=0;i<subTasks.size();i++)
		{
			TaskBase subTask = subTasks.get(i);
			List parentsNameList = new ArrayList();
			List parentsKeyList=new ArrayList();
			int parentObjKey = subTask.getParentObjKey();
			// For attribute sets above 0, a task that is itself a loaded parent starts its path
			// with its own summary and key.
			if(udaSet > 0 && subTaskBaseMap.containsKey(subTask.getTaskObjKey()))
			{
				String pathName = subTaskBaseMap.get(subTask.getTaskObjKey());
				if(!pathName.equals("")){
					parentsNameList.add(pathName);
				}
				parentsKeyList.add(subTask.getTaskObjKey());
			}

			// Walks the levels from deepest to shallowest and takes the parent's name only when
			// the parent node sits at level x + 1, then moves up. With maxLevel 2 and a parent at
			// tree level 2 under one at level 1, the steps give "", the parent, then the
			// grandparent; reversed, that reads grandparent, parent, "".
			for(int x = maxLevel; x >= 0; x--)
			{
				String pathName = "";
				if(parentObjKey != projObjKey)
				{
					TreeNode node=treeRoot.getTreeNode(parentObjKey);
					TaskBase parentTask=(TaskBase)node.getValue();

					if((node.getTreeLevel()-1)==x)
					{	
						parentObjKey=parentTask.getParentObjKey();
						pathName = taskIF.getTaskSummaryByIndexKey(parentTask);
					}						
					else{
						pathName = "";
					}
				}
				// Blank levels are kept only when udaSet is 0 or less, which pads every row to the
				// same number of columns; for other sets blanks are dropped.
				if(!pathName.equals("") || udaSet <= 0)
				{
					parentsNameList.add(pathName);
					parentsKeyList.add(subTask.getTaskObjKey());
				}					
			}

			Collections.reverse(parentsNameList);	
			Collections.reverse(parentsKeyList);	

			if(udaSet > 0)
			{
				parentsNameMap.put(subTask.getTaskObjKey(), parentsNameList);
				parentsKeyMap.put(subTask.getTaskObjKey(),parentsKeyList);

			}
			else{
				// For sets of 0 or less the entry is keyed by parent key, so siblings share one
				// entry and the last one written wins.
				parentsNameMap.put(subTask.getParentObjKey(), parentsNameList);
				parentsKeyMap.put(subTask.getParentObjKey(), parentsKeyList);

			}

		}
	}

	/**
	 * Pre-order walk: each child is appended and then its own subtree, giving a depth-first list.
	 */
	private void resortReportTasksFor2Tiers(TaskBase taskBase, TreeRoot treeRoot, List<TaskBase> resortedSubTasks) throws ServerException {
		List subNodes=treeRoot.getList(taskBase.getTaskObjKey());
		for(TreeNode subNode:(List<TreeNode>)subNodes){
			TaskBase subTask=(TaskBase)subNode.getValue();
			resortedSubTasks.add(subTask);
			resortReportTasksFor2Tiers(subTask, treeRoot, resortedSubTasks);
		}
	}

  	public Map getTopics(int projObjKey) throws ServerException {
		// Topics are keyed by their object key as text, so callers look them up with strings such
		// as "12".
		Map result = new HashMap();
		List Topics=topicIF.getTopics(projObjKey);		
		for (Iterator it = Topics.iterator(); it.hasNext();) {
			TopicBase tb = (TopicBase) it.next();
			result.put(Integer.toString(tb.getTopicObjKey()), tb);
		}
	  return result;		
}


/**
 * Returns the widest path column count over all groups; listTask is a list of task groups.
 */
public Integer getMaxPathNumber(Company compty,Project proj,List listTask)
{
  // level is not reset between groups, so it carries a running maximum across the whole report.
  int level = 0;
  TreeRoot trar =proj.getTreeRoot();
  int maxPathNumber1 = 0;
        Iterator it  =listTask.iterator();
        boolean isNotUda1=false;
        while(it.hasNext())
        {
          int taskCount = 0;
          List taskList = (List)it.next();
          Iterator taskIt = taskList.iterator();
          while(taskIt.hasNext())
          {
            taskCount=0;
            TaskBase taskBase = (TaskBase)taskIt.next();
            if(taskBase.getUdaSet()!=0)
            	isNotUda1=true;
            int pk = taskBase.getParentObjKey();
            TreeNode treeNode =trar.getTreeNode(pk);
            if(pk !=proj.getProjObjKey())
            {
              // A parent missing from the topic tree is a task: in a three-tier project its own
              // parent is used and one extra level is counted, otherwise the count is set to 1.
              if(treeNode==null)
              {
            	if(proj.getProjBase().isThreeTier())
            	{
            	   TaskBase otherTaskBase = proj.getTaskByTaskObjKey(pk);
            	   pk = otherTaskBase.getParentObjKey();
                   treeNode =trar.getTreeNode(pk);
            	   taskCount = 1;
            	}	
            	else
                   level=1;
              }
               // Level is raised to the parent node's tree level plus any task step; a task under
               // a task under a level-2 topic gives 3.
               if(treeNode!=null)
                 if(level <= treeNode.getTreeLevel())
                   level = treeNode.getTreeLevel()+taskCount;
            }
          }
          if(level>maxPathNumber1)
          maxPathNumber1=level;
        }
        // One more column is added when any task belongs to an attribute set other than 0.
        if(isNotUda1==true)
        	maxPathNumber1+=1;
  return Integer.valueOf(""+maxPathNumber1);
   }

  
  /**
   * Same count as getMaxPathNumber but one value per group, with level and the group maximum reset
   * for each group.
   */
  public List genMaxPathNumberList(Company compty,Project proj,List listTask)
  {
	  TreeRoot trar =proj.getTreeRoot();
	    Iterator it  = listTask.iterator();
	    List maxPathNumberList = new LinkedList();
	    // This flag is declared outside the group loop, so once a task with a non-zero set is
	    // seen, this group and every later group get the extra column.
	    boolean isNotUda1=false;
	    while(it.hasNext())
	    {
	      int taskCount = 0;
	      int maxPathNumber1 = 0;
          int level = 0;
	      List taskList = (List)it.next();
	      Iterator taskIt = taskList.iterator();
	      while(taskIt.hasNext())
	      { 
	    	taskCount=0;
		    TaskBase taskBase = (TaskBase)taskIt.next();
		    int pk = taskBase.getParentObjKey();
		    if(taskBase.getUdaSet()!=0)
        	isNotUda1=true;
		    TreeNode treeNode =trar.getTreeNode(pk);
            // Tasks directly under the project add no path columns.
            if(pk == proj.getProjObjKey())
		    {
            	continue;
		     }
            // A parent missing from the tree is looked up as a task and replaced by its own
            // parent; three-tier projects count one extra level, while others ensure the group
            // value is at least 1.
            if(treeNode==null)
            {
            	TaskBase otherTaskBase = proj.getTaskByTaskObjKey(pk);
          	    pk = otherTaskBase.getParentObjKey();
                treeNode =trar.getTreeNode(pk);
                if(proj.getProjBase().isThreeTier())
                	taskCount = 1;
                else if(maxPathNumber1<1)
                {
                	maxPathNumber1=1;
                }
            }
            if(treeNode!=null)
              if(level <= treeNode.getTreeLevel())
                level = treeNode.getTreeLevel()+taskCount;
            if(level>maxPathNumber1)
            maxPathNumber1=level;
          }
          if(isNotUda1==true)
        	  maxPathNumber1+=1;
          maxPathNumberList.add(Integer.valueOf(""+maxPathNumber1));
	   }
	    return maxPathNumberList;
  }
  
	public List<String> computeGroupingTitle(List<List<TaskBase>> taskList,String format,String groupingStr,Map Topics, ProjUda projUda, ProjTeam pTeam, List stateDefs, TimeZone timezone, CtuResourceBundle cb,String topicLabel,ProjSda projSda,int udaSet,Company company,ProjectBase projBase,ProjBia projBia) throws ServerException
	{
		// Builds one title per task group, describing the first task of the group for each
		// grouping column.
		List result = new LinkedList();
		int _udaRefNo = 0;
		String title = "";
		List groupings = getGroupingContionFromAttributeString(groupingStr);
		Iterator ite = taskList.iterator();
		List taskBiaList = new LinkedList();
	    // The default task BIA reference numbers are kept as boxed Integers so that contains can
	    // test a grouping number against them.
	    int[] is = AppConstants.DEFAULT_TASK_BIAS;
	    for (int i : is) {
	    	Integer udaRefNo = i;
	    	taskBiaList.add(udaRefNo);
	    }
	    while(ite.hasNext()){
			List tasks = (List)ite.next();
			// A null or empty group still adds a title, the empty string, so titles stay aligned
			// with groups.
			if(tasks!=null&&tasks.size()>0)
			{
			 TaskBase tb=(TaskBase)tasks.get(0);     
			  for(Iterator iter=groupings.iterator();iter.hasNext();)
			  {
			  	HashMap grouping = (HashMap)iter.next();
				_udaRefNo = Integer.parseInt((String)grouping.get("UdaRefNo"));
				
				// System columns, status 9998 and BIA columns are described with labels only in
				// format S2; in other formats these numbers fall through to the UDA branch.
				if(format.equals("S2")&&(_udaRefNo==1001||_udaRefNo==1000||_udaRefNo==1002||_udaRefNo==1004||
						_udaRefNo==1008||_udaRefNo==1007||_udaRefNo==1003||_udaRefNo==9998||taskBiaList.contains(_udaRefNo))){
					switch(_udaRefNo){
					case 1001:
					  {
						Project proj = projectIF.getProject(company,tb.getProjObjKey());
					    TreeRoot treeRoot = proj.getTreeRoot();
						StringBuilder path = new StringBuilder();
						try{
							// Joins the names along the parent chain with backslashes, topics by
							// summary and tasks by name, with no separator after the task's direct
							// parent; any exception leaves the path built so far.
							List list = treeRoot.getTreeNodeChain(tb.getParentObjKey());
							for(Iterator listIt=list.iterator();listIt.hasNext();){
								TreeNode treeNode = (TreeNode)listIt.next();
								if(((WorkPackage)treeNode.getValue()).getWorkPackageType()==2){
									path.append(((TopicBase)treeNode.getValue()).getTopicSummary());
								} else if(((WorkPackage)treeNode.getValue()).getWorkPackageType()==3){
								    path.append(((TaskBase)treeNode.getValue()).getName());
								}
								if(tb.getParentObjKey()!=treeNode.getNodeKey()){
									path.append("\\");
								}
							}
						 }catch(Exception e){
						 }
						title = title + cb.getString("wm.label.task_path");
						title = title + ": " + path;
						title += " ";
					  break;
					  } 
					case 1000:
					  {
						title = title + cb.getString("wm.label.task_id");
						title = title + ": " + tb.getTaskId();
						title += " ";
						break;
					  }
					case 1002:
					  {
						title = title + cb.getString("wm.label.created_at");
						Timestamp ts=tb.getCreatedAt();
						CtuDate cdate = new CtuDate(ts,timezone);
						title = title + ": " + cdate.toString();
						title += " ";
						break;
					  }
					case 1003:
					  {
						title = title + cb.getString("wm.label.created_by");
						title = title + ": " + (tb.getCreatedByID()==null?"":tb.getCreatedByID());
						title += " ";
						break;
					  }
					case 1004:
					  {
						title = title + cb.getString("wm.label.last_modified_at");
						Timestamp ts=tb.getLastModifiedAt();
						CtuDate cdate = new CtuDate(ts,timezone);
						title = title + ": " + cdate.toString();
						title += " ";
						break;
					  }
					case 1007:
					  {
						title = title + cb.getString("wm.label.task_owner");
						title = title + ": " + (tb.getTaskOwnerKey()>0?userIF.getUserDisplayName(tb.getTaskOwnerName(), tb.getTaskOwnerID()):"");
						title += " ";
						break;
					  }
					case 1008:
					  {
						title = title + cb.getString("wm.label.enable_task_flow");
						title = title + ": " + ((tb.getStateName()!=null)? tb.getStateName() : "");
						title += " ";
						break;
					  }
					case 9998:
						// The status label is looked up by the task's status code, such as
						// "wm.label.task_status_code.0".
						title = String.format("%s: ", 
								cb.getString("wm.label.task_status_code." + tb.getTaskStatusCode()));
						break;
					default:	
						// BIA values are formatted with the project's definition for the task's
						// attribute set; any other number adds two HTML non-breaking spaces.
						if (taskBiaList.contains(_udaRefNo)) {
							String biaValue = tb.getBiaValue(_udaRefNo);
							BiaDef taskBiaDef = projBia.getTaskBiaDef(_udaRefNo, tb.getUdaSet());
							biaValue = taskBiaDef.formatBia(biaValue);
							title += cb.getString("wm.label.task.bia_" + _udaRefNo)+": "+biaValue;
						} else {
							title = title + "&nbsp;&nbsp;";
						}
					break;
					  }
					}else  if(_udaRefNo<10000)
					{
						// A UDA adds "name: value" only when it is defined in this set; the value
						// goes through computeUdaValueByFormat.
						if(projUda.getUdaDef(udaSet, _udaRefNo)!=null)
							{
							title = title + projUda.getUdaDef(udaSet, _udaRefNo).getUdaName() + ": " + computeUdaValueByFormat(projUda.getUdaDef(udaSet, _udaRefNo),  tb.getUdaValue(_udaRefNo));
							title += " ";
							}
					}
					else if(_udaRefNo>=10000)
					{
						// SDA grouping numbers carry the 10000 offset and are reduced before the
						// lookup.
						int sdaRefNo=_udaRefNo-10000;
						if(projSda.getSdaDef(udaSet, sdaRefNo)!=null)
						{
							title = title + projSda.getSdaDef(udaSet, sdaRefNo).getSdaName() + ": " + computeSdaValueByFormat(projSda.getSdaDef(udaSet, sdaRefNo),  tb.getSdaValue(sdaRefNo));
							title += " ";
						}
					}
				}
			}
			result.add(title);
			title="";
	   }
		return result;  
	}
	
public List<List<TaskBase>> taskListGrouping(List<TaskBase> tasks,String groupingStr,String sortingStr,ProjUda projUda,String format,Project project,Company comp)
{
	// Groups tasks by the grouping columns and then sorts each group by the sorting columns.
	List result = new LinkedList();
	List groupingConditions = getGroupingContionFromAttributeString(groupingStr);
	// The TreeSet orders tasks with the report comparator for the grouping conditions; as with any
	// TreeSet, tasks the comparator reports as equal are kept only once.
	TreeSet ts = new TreeSet(new TaskReportTaskComparator(groupingConditions,format,comp,project,project.getProjBase().getTopicLabel()));
	HashSet hs = new HashSet(tasks);
	ts.addAll(hs);
	Iterator it = ts.iterator();
	TaskBase compareTarget=null;
	List tmpList = null;
	while(it.hasNext()){
		TaskBase tb = (TaskBase)it.next();
		if(tb==ts.first()){
			compareTarget = tb;
		}
		// A new group starts at the first task and at each task that differs from the group's
		// first task in any grouping column. For sorted tasks A and B with value 1 and C with
		// value 2: A opens [A], B joins it, and C closes [A, B] and opens [C], giving [[A, B],
		// [C]].
		if(equalTasks(compareTarget,tb,groupingConditions,projUda,project.getProjSda(),project,comp)==false || tb == ts.first()){
			if(tmpList != null){
				result.add(tmpList);
				tmpList = null;
			}
			tmpList = new LinkedList();
			compareTarget = tb;
		}
		// The last task's group is added before the task itself is appended; since the same list
		// object is added, the task still appears in it.
		if(tb==ts.last()&&tmpList!=null){
			result.add(tmpList);
		}
		if(tmpList!=null){
			tmpList.add(tb);	
		}		
	}
	// No tasks gives an empty list, because the loop never runs.
	result = tasksSorting(result,sortingStr,projUda,format,project,comp);
	return result;
}

private List<List<TaskBase>> tasksSorting(List<List<TaskBase>> taskLists,String sortingStr,ProjUda projUda,String format,Project project,Company comp)
{
	List result = new LinkedList();
	// An empty sorting string defaults to "9999-A,", which yields one condition.
	if(sortingStr.isEmpty()){
		sortingStr = "9999-A,";
	}
	List sortingConditions = getSortingConditionFromAttributeString(sortingStr);
	// This three-tier default on 1001 is reached only when the sorting string has no tokens at
	// all, such as ",".
	if(sortingConditions.size()==0&&project.getProjBase().isThreeTier()){
		HashMap hsDef = new HashMap();
		hsDef.put("UdaRefNo","1001");
		hsDef.put("Order","LT");
		sortingConditions.add(hsDef);
	}
	for(Iterator it=taskLists.iterator();it.hasNext();){
		List tasks = (List)it.next();	
		HashSet hs = new HashSet(tasks);
		// Each group is re-sorted in its own TreeSet, with the same rule that equal tasks are kept
		// once.
		TreeSet ts = new TreeSet(new TaskReportTaskComparator(sortingConditions,format,comp,project,project.getProjBase().getTopicLabel()));
		ts.addAll(hs);
		tasks = new LinkedList(ts);
		result.add(tasks);
	}
	return result;
}


	
	
  private boolean equalTasks(TaskBase tb1,TaskBase tb2,List<HashMap<String,String>> condition,ProjUda projUda,ProjSda projSda,Project project,Company company)
  {
	  // No conditions means all tasks are equal, so everything falls into one group.
	  if(condition==null)
		  return true;
	  for(Iterator it = condition.iterator();it.hasNext();){
		  HashMap hs = (HashMap)it.next();
		  int _sdaOrUdaRefNo = Integer.parseInt((String)hs.get("UdaRefNo"));
		  // Two tasks belong together only if every grouping column compares as 0.
		  if(compareTask(tb1,tb2,_sdaOrUdaRefNo,projUda,projSda,project,company)!=0)
			  return false;
	  }
	  return true;
  }

  private int compareTask(TaskBase taskA, TaskBase taskB, int colNumber,ProjUda projUda,ProjSda projSda,Project project,Company company)
  {
    // Codes 1000 to 1051 and 9998 are system columns; any other number is a UDA, or an SDA when it
    // is 10000 or more.
    if(colNumber>=1000&&colNumber<=1051||colNumber==9998){
    	return compareTaskSystemColumnValue(taskA, taskB, colNumber,project,company);
    }else{
    	return compareTaskSdaAndUdaValue(taskA, taskB, colNumber, projUda, projSda);
    }
  }

    private int compareTaskSystemColumnValue(TaskBase taskA, TaskBase taskB, int colNumber, Project project, Company company) {
        int result = 0;

        int intValueA = 0;
        int intValueB = 0;
        String strValueA = "";
        String strValueB = "";

        int EQ = 0;
        int GT = 1;
        int LT = -1;

        switch (colNumber) {

            case 1000:
                // Column 1000 compares the internal object keys by subtraction, not the visible
                // task ID text.
                intValueA = taskA.getTaskObjKey();
                intValueB = taskB.getTaskObjKey();
                result = intValueA - intValueB;
                break;

            // Same parent gives 0; when both parents are tree nodes, their work package keys are
            // compared.
            case 1001: {
                intValueA = taskA.getParentObjKey();
                intValueB = taskB.getParentObjKey();
                if (intValueA == intValueB) {
                    result = EQ;
                    break;
                }
                TreeRoot _root = project.getTreeRoot();
                TreeNode _treeNodeA = _root.getTreeNode(intValueA);
                TreeNode _treeNodeB = _root.getTreeNode(intValueB);
                if (_treeNodeA != null && _treeNodeB != null) {
                    WorkPackage topicBaseA = (WorkPackage) _treeNodeA.getValue();
                    WorkPackage topicBaseB = (WorkPackage) _treeNodeB.getValue();
                    intValueA = topicBaseA.getWorkPackageKey();
                    intValueB = topicBaseB.getWorkPackageKey();
                    result = intValueA - intValueB;
                    break;
                }
                // When only A's parent is off the tree, a project parent or a failed lookup gives
                // LT; otherwise A's parent task is replaced by its own parent and the keys are
                // subtracted. The block below does the same for B.
                if (_treeNodeA == null && _treeNodeB != null) {
                    if (intValueA == project.getProjObjKey())
                        return LT;
                    try {
                        TaskBase taskTempA = project.getTaskByTaskObjKey(intValueA);
                        intValueA = taskTempA.getParentObjKey();
                        result = intValueA - intValueB;
                        break;
                    } catch (Exception ex) {
                        return LT;
                    }
                }

                if (_treeNodeB == null && _treeNodeA != null) {
                    if (intValueB == project.getProjObjKey())
                        return LT;
                    try {
                        TaskBase taskTempB = project.getTaskByTaskObjKey(intValueB);
                        intValueB = taskTempB.getParentObjKey();
                        result = intValueA - intValueB;
                        break;
                    } catch (Exception ex) {
                        return LT;
                    }
                }
                result = intValueA - intValueB;

                break;
            }

            case 1002: {
                // Missing creation times sort before present ones, and two missing times are
                // equal.
                if (taskA.getCreatedAt() == null && taskB.getCreatedAt() == null)
                    return EQ;
                if (taskA.getCreatedAt() == null)
                    return LT;
                if (taskB.getCreatedAt() == null)
                    return GT;
                Date dateA = new Date(taskA.getCreatedAt().getTime());
                Date dateB = new Date(taskB.getCreatedAt().getTime());
                // The comparison uses the text produced by CtuUtil.formatDate, so ties and order
                // follow that text.
                result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
                break;
            }
            case 1003:
                strValueA = taskA.getCreatedByID();
                strValueB = taskB.getCreatedByID();
                // A missing creator ID sorts before any present one.
                if (strValueA == null && strValueB == null) result = EQ;
                else if (strValueA != null && strValueB != null) result = strValueA.compareTo(strValueB);
                else if (strValueA != null) result = GT;
                else result = LT;
                break;

            case 1004: {
                if (taskA.getLastModifiedAt() == null && taskB.getLastModifiedAt() == null)
                    return EQ;
                if (taskA.getLastModifiedAt() == null)
                    return LT;
                if (taskB.getLastModifiedAt() == null)
                    return GT;
                Date dateA = new Date(taskA.getLastModifiedAt().getTime());
                Date dateB = new Date(taskB.getLastModifiedAt().getTime());
                result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
                break;
            }

            case 1007:
                intValueA = taskA.getTaskOwnerKey();
                intValueB = taskB.getTaskOwnerKey();
                // An owner key of -1 is compared as 0.
                if (intValueA == -1) intValueA = 0;
                if (intValueB == -1) intValueB = 0;
                result = intValueA - intValueB;
                break;

            case 1008:
                strValueA = taskA.getStateName();
                strValueB = taskB.getStateName();
                if (strValueA == null && strValueB == null) result = EQ;
                else if (strValueA != null && strValueB != null) result = strValueA.compareTo(strValueB);
                else if (strValueA != null) result = GT;
                else result = LT;
                break;
            case 1025:
            case 1026:
            case 1027:
            case 1028:
            case 1029:
            case 1030:
            case 1031:
            case 1032: {

                // The schedule dates come from compareBiaScheduleValue; 1033 and 1034 have no case
                // here and compare as 0.
                CtuDate coctuDatA = compareBiaScheduleValue(colNumber, taskA);
                CtuDate coctuDatB = compareBiaScheduleValue(colNumber, taskB);
                if ((coctuDatA.isEmpty() && coctuDatB.isEmpty()) || (coctuDatA == null && coctuDatB == null))
                    return EQ;
                if (coctuDatA == null || coctuDatA.isEmpty())
                    return LT;
                if (coctuDatB == null || coctuDatB.isEmpty())
                    return GT;
                Date dateA = new Date(coctuDatA.toDate().getTime());
                Date dateB = new Date(coctuDatB.toDate().getTime());
                result = CtuUtil.formatDate(dateA).compareTo(CtuUtil.formatDate(dateB));
                break;
            }
            case 9998:
                // Column 9998 orders by the status code that findTasks set.
                result = Integer.compare(taskA.getTaskStatusCode(), taskB.getTaskStatusCode());
                break;
            default:
                break;
        }

        return result;
    }

    private int compareTaskSdaAndUdaValue(TaskBase taskA, TaskBase taskB, int sdaOrUdaRefNo, ProjUda projUda, ProjSda projSda) {
        int result = 0;
        int sdaOrUdaType = 0;
        long intValueA = 0;
        long intValueB = 0;
        // The attribute type is looked up only when both tasks share a set; otherwise set -1 is
        // used and the mismatch is logged.
        int udaSet = -1;
        if (taskA.getUdaSet() == taskB.getUdaSet())
            udaSet = taskA.getUdaSet();
        else {
            log.info(
                    "~accident~ Not same udaSet TaskBase can not compare , one :" + taskA.getUdaSet() + " other : " + taskB.getUdaSet());
        }

        String sdaOrUdaValueofTaskA = "";
        String sdaOrUdaValueofTaskB = "";
        if (sdaOrUdaRefNo < 10000) {
            sdaOrUdaValueofTaskA = taskA.getUdaValue(sdaOrUdaRefNo) == null ? "" : taskA.getUdaValue(sdaOrUdaRefNo);
            sdaOrUdaValueofTaskB = taskB.getUdaValue(sdaOrUdaRefNo) == null ? "" : taskB.getUdaValue(sdaOrUdaRefNo);
            // A UDA or SDA without a definition is compared as type 2, that is, as plain text.
            sdaOrUdaType = projUda.getUdaDef(udaSet, sdaOrUdaRefNo) != null ?
                    projUda.getUdaDef(udaSet, sdaOrUdaRefNo).getUdaType() :
                    2;
        } else if (sdaOrUdaRefNo >= 10000) {
            sdaOrUdaRefNo = sdaOrUdaRefNo - 10000;
            sdaOrUdaValueofTaskA = taskA.getSdaValue(sdaOrUdaRefNo) == null ? "" : taskA.getSdaValue(sdaOrUdaRefNo);
            sdaOrUdaValueofTaskB = taskB.getSdaValue(sdaOrUdaRefNo) == null ? "" : taskB.getSdaValue(sdaOrUdaRefNo);
            sdaOrUdaType = projSda.getSdaDef(udaSet, sdaOrUdaRefNo) != null ?
                    projSda.getSdaDef(udaSet, sdaOrUdaRefNo).getSdaType() :
                    2;
        }

        switch (sdaOrUdaType) {
            case 1:
            case 11:
                // Types 1 and 11 compare as longs, with empty values taken as 0, so "10" sorts
                // after "9", whereas a text compare would put it first.
                intValueA = sdaOrUdaValueofTaskA.equals("") ? 0 : Long.parseLong(sdaOrUdaValueofTaskA);
                intValueB = sdaOrUdaValueofTaskB.equals("") ? 0 : Long.parseLong(sdaOrUdaValueofTaskB);
                result = Long.valueOf(intValueA).compareTo(intValueB);
                break;
            case 8:
            case 19:
                // Types 8 and 19 compare as doubles, again with empty values taken as 0.
                Double doubleValueA = sdaOrUdaValueofTaskA.isEmpty() ? 0.0 : Double.parseDouble(sdaOrUdaValueofTaskA);
                Double doubleValueB = sdaOrUdaValueofTaskB.isEmpty() ? 0.0 : Double.parseDouble(sdaOrUdaValueofTaskB);
                result = doubleValueA.compareTo(doubleValueB);
                break;
            case 3:
                // Type 3 holds a date encoded as an integer. An empty value sorts before any set
                // date, and two empty values compare equal.
                if (sdaOrUdaValueofTaskA.equals("")) return sdaOrUdaValueofTaskB.equals("") ? 0 : -1;
                if (sdaOrUdaValueofTaskB.equals("")) return 1;
                CtuDate ctuDateA = new CtuDate(Integer.parseInt(sdaOrUdaValueofTaskA));
                CtuDate ctuDateB = new CtuDate(Integer.parseInt(sdaOrUdaValueofTaskB));
                if (!ctuDateA.isEqual(ctuDateB)) {
                    result = ctuDateA.isOlder(ctuDateB) ? -1 : 1;
                }
                break;
            default:
                // Every other type compares the raw text.
                result = sdaOrUdaValueofTaskA.compareTo(sdaOrUdaValueofTaskB);
                break;
        }
        return result;
    }

	
	private Map computeSumByTaskGroup(List taskGroup, List taskUdaDefs, Map reportLayout,List taskSdaDefs) {
		
		// The layout must hold non-null doSumTaskUDA and doSumTaskSDA lists. Totals are keyed by
		// the reference number as text, with SDAs shifted by 10000, and each also has a "_csv"
		// form.
		List doSumTaskUDA = (List) reportLayout.get("doSumTaskUDA");
		List doSumTaskSDA = (List) reportLayout.get("doSumTaskSDA");
		
		HashMap sum_of_each_int_col_bt_tg = new java.util.HashMap();

		for (Iterator udadef_ite = taskUdaDefs.iterator(); udadef_ite.hasNext();) {
			UdaDef _udadef = (UdaDef) udadef_ite.next();
			
			if (_udadef.getUdaType() == 1 &&
					doSumTaskUDA.contains(_udadef.getUdaRefNo())) {	
				
				int sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					
					// Empty values count as 0, so a group with values "3", "" and "4" sums to 7,
					// which is formatted by the UDA definition.
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) == null 
							                      || tb.getUdaValue(_udadef.getUdaRefNo()).length() == 0) ?
							                    		  0 : Integer.parseInt(tb.getUdaValue(_udadef.getUdaRefNo()));					
				}				
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), _udadef.formatUda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo())+"_csv", _udadef.csvFormatUda(String.valueOf(sum)));
				
			} else if((_udadef.getUdaType() == 8||
					_udadef.isCalculationUDA()) &&
					doSumTaskUDA.contains(_udadef.getUdaRefNo())) { 
				// Type 8 and calculation UDAs sum as doubles, and type 11 sums as long below.
				double sum = 0;				
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) == null 
                                		  || tb.getUdaValue(_udadef.getUdaRefNo()).length() == 0 ) ?
                                				  0 : Double.parseDouble(tb.getUdaValue(_udadef.getUdaRefNo()));
					
				}						
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), _udadef.formatUda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo())+"_csv", _udadef.csvFormatUda(String.valueOf(sum)));
			} else if (_udadef.getUdaType() == 11 &&
					doSumTaskUDA.contains(_udadef.getUdaRefNo())) {	
				
				long sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) == null 
							                      || tb.getUdaValue(_udadef.getUdaRefNo()).length() == 0) ?
							                    		  0 : Long.parseLong(tb.getUdaValue(_udadef.getUdaRefNo()));					
				}				
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), _udadef.formatUda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo())+"_csv", _udadef.csvFormatUda(String.valueOf(sum)));
			}	
		}		
		for (Iterator sdadef_ite = taskSdaDefs.iterator(); sdadef_ite.hasNext();) {
			SdaDef _sdadef = (SdaDef) sdadef_ite.next();
			
			if (_sdadef.getSdaType() == 1 &&
					doSumTaskSDA.contains(_sdadef.getSdaRefNo())) {
							
				int sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					sum += (tb.getSdaValue(_sdadef.getSdaRefNo()) == null 
							                      || tb.getSdaValue(_sdadef.getSdaRefNo()).length() == 0) ?
							                    		  0 : Integer.parseInt(tb.getSdaValue(_sdadef.getSdaRefNo()));					
				}			
				// The SDA total is stored under its number plus 10000, so SDA 2 appears under the
				// key "10002".
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000), _sdadef.formatSda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000)+"_csv", _sdadef.csvFormatSda(String.valueOf(sum)));
			} else if (_sdadef.getSdaType() == 8 &&
					doSumTaskSDA.contains(_sdadef.getSdaRefNo())) { 
				
				double sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();					
					sum += (tb.getSdaValue(_sdadef.getSdaRefNo()) == null 
                                		  || tb.getSdaValue(_sdadef.getSdaRefNo()).length() == 0 ) ?
                                				  0 : Double.parseDouble(tb.getSdaValue(_sdadef.getSdaRefNo()));
					
				}						
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000), _sdadef.formatSda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000)+"_csv", _sdadef.csvFormatSda(String.valueOf(sum)));
			} else if (_sdadef.getSdaType() == 11 &&
					doSumTaskSDA.contains(_sdadef.getSdaRefNo())) {
				
				long sum = 0;
				for (Iterator ite = taskGroup.iterator(); ite.hasNext();) {
					
					TaskBase tb = (TaskBase) ite.next();
					sum += (tb.getSdaValue(_sdadef.getSdaRefNo()) == null 
							                      || tb.getSdaValue(_sdadef.getSdaRefNo()).length() == 0) ?
							                    		  0 : Long.parseLong(tb.getSdaValue(_sdadef.getSdaRefNo()));						
				}			
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000), _sdadef.formatSda(String.valueOf(sum)));
				sum_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo()+10000)+"_csv", _sdadef.csvFormatSda(String.valueOf(sum)));
			}
		}		
		return sum_of_each_int_col_bt_tg;
	}
	
	@Override
	public List applyRuleResultAsOneGroup(List<UdaDef> taskUdaDefs, TaskReportInfo info,
			Map<String, Object> reportLayout, List<SdaDef> taskSdaDefs) {
		// A missing layout gives null instead of an empty list.
		if(reportLayout == null){
			return null;
		}
		List doSumTaskUDA = (List) reportLayout.get("doSumTaskUDA");
		List doAvgTaskUDA = (List) reportLayout.get("doAvgTaskUDA");
		List doSumTaskSDA = (List) reportLayout.get("doSumTaskSDA");
		List doAvgTaskSDA = (List) reportLayout.get("doAvgTaskSDA");
		
		int allTasksNumber=0; //初始化所有Task的数目 为了计算平均数
		
		List taskGroups = info.getList();
		
		//计算出所有Task的数目 
		for (Iterator tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
			List tg = (List) tg_ite.next();
			allTasksNumber +=tg.size();
		}		
		Iterator tg_ite;
		HashMap sum_by_all_tg = new HashMap();
		HashMap avg_by_all_tg = new HashMap();
		
		for (UdaDef _udadef : taskUdaDefs) {
				if(_udadef.getUdaType() == 1 &&
				 (doSumTaskUDA.contains(_udadef.getUdaRefNo())||
				  doAvgTaskUDA.contains(_udadef.getUdaRefNo()))){
					
					long longSum = 0;
					for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
						List tg = (List) tg_ite.next();				
						for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
							TaskBase tb = (TaskBase) task_ite.next();												
							// Integer-type values are parsed with Integer.parseInt but added to a
							// long total.
							longSum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null
									&& ! tb.getUdaValue(_udadef.getUdaRefNo()).equals("") )?
									Integer.parseInt(tb.getUdaValue(_udadef.getUdaRefNo())):0;								
						}				
					}
					
					if (doSumTaskUDA.contains(_udadef.getUdaRefNo())){						
						sum_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo()),
								_udadef.formatUda(Long.toString(longSum)));
						sum_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo())+"_csv",
								_udadef.csvFormatUda(Long.toString(longSum)));
					}
					
					if (doAvgTaskUDA.contains(_udadef.getUdaRefNo())){
						
						// With groups of 2 and 1 tasks holding 4, "" and 5, the sum is 9 and the
						// average 9 / 3 = 3; the display form comes from formatDisplayPrice and
						// the CSV form has two decimals.
						double doubleAvg = (allTasksNumber > 0) ?
								(double)longSum / (double)allTasksNumber : 0;
						
						avg_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo()),
								CtuUtil.formatDisplayPrice(doubleAvg));
							avg_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo())+"_csv",
								CtuUtil.formatFloatPoint(doubleAvg, 2, false));
					}
				}else 
				if((_udadef.getUdaType() == 8||
							_udadef.isCalculationUDA()) &&
					 (doSumTaskUDA.contains(_udadef.getUdaRefNo())||
					  doAvgTaskUDA.contains(_udadef.getUdaRefNo()))) {
					
					double doubleSum = 0;
					for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
						List tg = (List) tg_ite.next();				
						for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
							TaskBase tb = (TaskBase) task_ite.next();
							
							doubleSum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null
								&& ! tb.getUdaValue(_udadef.getUdaRefNo()).equals("") )?
								Double.parseDouble(tb.getUdaValue(_udadef.getUdaRefNo())):0;
						}				
					}
					if (doSumTaskUDA.contains(_udadef.getUdaRefNo())){						
						sum_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo()),
								_udadef.formatUda(Double.toString(doubleSum)));
						sum_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo())+"_csv",
								_udadef.csvFormatUda(Double.toString(doubleSum)));
					}
					
					if (doAvgTaskUDA.contains(_udadef.getUdaRefNo())){
						
						double doubleAvg = (allTasksNumber > 0) ?
								(double)doubleSum / (double)allTasksNumber : 0;
						
						avg_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo()),
								CtuUtil.formatDisplayPrice(doubleAvg));
							avg_by_all_tg.put(
								Integer.toString(_udadef.getUdaRefNo())+"_csv",
								CtuUtil.formatFloatPoint(doubleAvg, 2, false));
					}					
			
				} else  if(_udadef.getUdaType() == 11 &&
						 (doSumTaskUDA.contains(_udadef.getUdaRefNo())||
						  doAvgTaskUDA.contains(_udadef.getUdaRefNo()))){
							
							long longSum = 0;
							for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
								List tg = (List) tg_ite.next();				
								for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
									TaskBase tb = (TaskBase) task_ite.next();												
									longSum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null
											&& ! tb.getUdaValue(_udadef.getUdaRefNo()).equals("") )?
											Long.parseLong(tb.getUdaValue(_udadef.getUdaRefNo())):0;								
								}				
							}
							
							if (doSumTaskUDA.contains(_udadef.getUdaRefNo())){						
								sum_by_all_tg.put(
										Integer.toString(_udadef.getUdaRefNo()),
										_udadef.formatUda(Long.toString(longSum)));
								sum_by_all_tg.put(
										Integer.toString(_udadef.getUdaRefNo())+"_csv",
										_udadef.csvFormatUda(Long.toString(longSum)));
							}
							
							if (doAvgTaskUDA.contains(_udadef.getUdaRefNo())){
								
								double doubleAvg = (allTasksNumber > 0) ?
										(double)longSum / (double)allTasksNumber : 0;
								
								avg_by_all_tg.put(
										Integer.toString(_udadef.getUdaRefNo()),
										CtuUtil.formatDisplayPrice(doubleAvg));
									avg_by_all_tg.put(
										Integer.toString(_udadef.getUdaRefNo())+"_csv",
										CtuUtil.formatFloatPoint(doubleAvg, 2, false));
							}
						}					
		}
		
		for (SdaDef _sdadef : taskSdaDefs) {
			if(_sdadef.getSdaType() == 1 &&
					 (doSumTaskSDA.contains(_sdadef.getSdaRefNo())||
					  doAvgTaskSDA.contains(_sdadef.getSdaRefNo()))){
						
						long longSum = 0;
						for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
							List tg = (List) tg_ite.next();				
							for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
								TaskBase tb = (TaskBase) task_ite.next();												
								longSum += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null
										&& ! tb.getSdaValue(_sdadef.getSdaRefNo()).equals("") )?
												Integer.parseInt(tb.getSdaValue(_sdadef.getSdaRefNo())):0;								
							}				
						}
						
						if (doSumTaskSDA.contains(_sdadef.getSdaRefNo())){						
							sum_by_all_tg.put(
									Integer.toString(_sdadef.getSdaRefNo()+10000),
									_sdadef.formatSda(Long.toString(longSum)));
						}
						sum_by_all_tg.put(
								Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
								_sdadef.csvFormatSda(Long.toString(longSum)));
						
						if (doAvgTaskSDA.contains(_sdadef.getSdaRefNo())){
							
							double doubleAvg = (allTasksNumber > 0) ?
									(double)longSum / (double)allTasksNumber : 0;
							
							avg_by_all_tg.put(
									Integer.toString(_sdadef.getSdaRefNo()+10000),
									CtuUtil.formatDisplayPrice(doubleAvg));
							  avg_by_all_tg.put(
									Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
									CtuUtil.formatFloatPoint(doubleAvg, 2, false));
						}
					} else 
					if(_sdadef.getSdaType() == 8 &&
							 (doSumTaskSDA.contains(_sdadef.getSdaRefNo())||
							  doAvgTaskSDA.contains(_sdadef.getSdaRefNo()))) {
							
							double doubleSum = 0;
							for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
								List tg = (List) tg_ite.next();				
								for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
									TaskBase tb = (TaskBase) task_ite.next();
									
									doubleSum += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null
										&& ! tb.getSdaValue(_sdadef.getSdaRefNo()).equals("") )?
											Double.parseDouble(tb.getSdaValue(_sdadef.getSdaRefNo())):0;
								}				
							}
							if (doSumTaskSDA.contains(_sdadef.getSdaRefNo())){						
								sum_by_all_tg.put(
										Integer.toString(_sdadef.getSdaRefNo()+10000),
										_sdadef.formatSda(Double.toString(doubleSum)));
								sum_by_all_tg.put(
										Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
										_sdadef.csvFormatSda(Double.toString(doubleSum)));
							}
							
							if (doAvgTaskSDA.contains(_sdadef.getSdaRefNo())){
								
								double doubleAvg = (allTasksNumber > 0) ?
										doubleSum / (double)allTasksNumber : 0;
								
								avg_by_all_tg.put(
										Integer.toString(_sdadef.getSdaRefNo()+10000),
										CtuUtil.formatDisplayPrice(doubleAvg));
								avg_by_all_tg.put(
										Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
										CtuUtil.formatFloatPoint(doubleAvg, 2, false));
							}							
					
						} else  if(_sdadef.getSdaType() == 11 &&
								 (doSumTaskSDA.contains(_sdadef.getSdaRefNo())||
								  doAvgTaskSDA.contains(_sdadef.getSdaRefNo()))){
									
									long longSum = 0;
									for (tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
										List tg = (List) tg_ite.next();				
										for (Iterator task_ite = tg.iterator(); task_ite.hasNext();) {
											TaskBase tb = (TaskBase) task_ite.next();												
											longSum += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null
													&& ! tb.getSdaValue(_sdadef.getSdaRefNo()).equals("") )?
													Long.parseLong(tb.getSdaValue(_sdadef.getSdaRefNo())):0;								
										}				
									}
									
									if (doSumTaskSDA.contains(_sdadef.getSdaRefNo())){						
										sum_by_all_tg.put(
												Integer.toString(_sdadef.getSdaRefNo()+10000),
												_sdadef.formatSda(Long.toString(longSum)));
									}
									sum_by_all_tg.put(
											Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
											_sdadef.csvFormatSda(Long.toString(longSum)));
									
									if (doAvgTaskSDA.contains(_sdadef.getSdaRefNo())){
										
										double doubleAvg = (allTasksNumber > 0) ?
												(double)longSum / (double)allTasksNumber : 0;
										
										avg_by_all_tg.put(
												Integer.toString(_sdadef.getSdaRefNo()+10000),
												CtuUtil.formatDisplayPrice(doubleAvg));
											 avg_by_all_tg.put(
												Integer.toString(_sdadef.getSdaRefNo()+10000)+"_csv",
												CtuUtil.formatFloatPoint(doubleAvg, 2, false));
									}
				}
		}
		
		
		// The single map with "sum" and "avg" is wrapped in a list so callers can treat it like
		// the per-group list from applyRuleResult.
		LinkedList ruleResultsAsOneGroup = new LinkedList();
		HashMap ruleResultEachTaskGroup = new HashMap();
		ruleResultEachTaskGroup.put("sum", sum_by_all_tg);
		ruleResultEachTaskGroup.put("avg", avg_by_all_tg);
		ruleResultsAsOneGroup.add(ruleResultEachTaskGroup);
		
		return ruleResultsAsOneGroup;
		
	}

	@Override
	public List applyRuleResult(TaskReportInfo info, List taskUdaDefs, Map reportLayout,List taskSdaDefs) {
		
		// Returns one map per group, in group order, each with "sum" and "avg" maps keyed as in
		// computeSumByTaskGroup.
		List ruleResults = new LinkedList();
		List taskGroups = info.getList();
		
		for (Iterator tg_ite = taskGroups.iterator(); tg_ite.hasNext();) {
			HashMap ruleResultEachTaskGroup = new HashMap();
			List tg = (List) tg_ite.next();	
			
			Map sum_by_tg = computeSumByTaskGroup(tg, taskUdaDefs, reportLayout, taskSdaDefs);
			
			Map avg_by_tg = computeAvgByTaskGroup(tg, taskUdaDefs, reportLayout, taskSdaDefs);
			
			ruleResultEachTaskGroup.put("sum", sum_by_tg);
			ruleResultEachTaskGroup.put("avg", avg_by_tg);
			ruleResults.add(ruleResultEachTaskGroup);
		}		

		return ruleResults;
		
	}

	//-------------------------------------------------------------------------------------------
	//	rotinas de formatacao do relatorio de task:start
	//-------------------------------------------------------------------------------------------
	private Map computeAvgByTaskGroup(List taskGroup, List taskUdaDefs, Map reportLayout, List taskSdaDefs) {
		double taskCounter;
		float taskCounterFloat;
		double sum;
		float sumFloat;
		double avg;
		float avgFloat;
		// The layout must hold non-null doAvgTaskUDA and doAvgTaskSDA lists; each selected column
		// gets an average over this group only.
		List doAvgTaskUDA = (List) reportLayout.get("doAvgTaskUDA");
		List doAvgTaskSDA = (List) reportLayout.get("doAvgTaskSDA");
		HashMap avg_of_each_int_col_bt_tg = new HashMap();
		Iterator udadef_ite = taskUdaDefs.iterator();
		while (udadef_ite.hasNext()) {
			UdaDef _udadef = (UdaDef) udadef_ite.next();
			if ((_udadef.getUdaType() == 1) && doAvgTaskUDA.contains(_udadef.getUdaRefNo())) {
				taskCounter = 0.0;
				sum = 0.0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					// Every task counts toward the divisor, even when its value is empty and added
					// as 0.
					taskCounter++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null && tb.getUdaValue(_udadef.getUdaRefNo()).length() != 0) ? Integer.parseInt(tb.getUdaValue(_udadef.getUdaRefNo())) : 0;
				}
				// The average is rounded to two places by formatFloatPoint, in a display form and
				// a "_csv" form.
				avg = (taskUdaDefs.size() > 0) ? sum / taskCounter : 0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), CtuUtil.formatFloatPoint(avg, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()) + "_csv", CtuUtil.formatFloatPoint(avg, 2, false));
			}
			else if (((_udadef.getUdaType() == 8) || _udadef.isCalculationUDA()) && doAvgTaskUDA.contains(_udadef.getUdaRefNo())) {
				taskCounter = 0.0;
				sum = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounter++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null && tb.getUdaValue(_udadef.getUdaRefNo()).length() != 0) ? Double.parseDouble(tb.getUdaValue(_udadef.getUdaRefNo())) : 0.0;
				}
				avg = (taskUdaDefs.size() > 0) ? sum / taskCounter : 0.0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), CtuUtil.formatFloatPoint(avg, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()) + "_csv", CtuUtil.formatFloatPoint(avg, 2, false));
			}
			else if ((_udadef.getUdaType() == 11) && doAvgTaskUDA.contains(_udadef.getUdaRefNo())) {
				taskCounter = 0.0;
				sum = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounter++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sum += (tb.getUdaValue(_udadef.getUdaRefNo()) != null && tb.getUdaValue(_udadef.getUdaRefNo()).length() != 0) ? Long.parseLong(tb.getUdaValue(_udadef.getUdaRefNo())) : 0.0;
				}
				avg = (taskUdaDefs.size() > 0) ? sum / taskCounter : 0.0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()), CtuUtil.formatFloatPoint(avg, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_udadef.getUdaRefNo()) + "_csv", CtuUtil.formatFloatPoint(avg, 2, false));
			}
		}
		// SDA columns are keyed by their ref number plus 10000
		Iterator sdadef_ite = taskSdaDefs.iterator();
		while (sdadef_ite.hasNext()) {
			SdaDef _sdadef = (SdaDef) sdadef_ite.next();
			if ((_sdadef.getSdaType() == 1) && doAvgTaskSDA.contains(_sdadef.getSdaRefNo())) {
				// SDA types 1 and 8 accumulate in float, while type 11 below uses double.
				taskCounterFloat = 0;
				sumFloat = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounterFloat++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sumFloat += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null && tb.getSdaValue(_sdadef.getSdaRefNo()).length() != 0) ? Integer.parseInt(tb.getSdaValue(_sdadef.getSdaRefNo())) : 0;
				}
				avgFloat = (taskSdaDefs.size() > 0) ? sumFloat / taskCounterFloat : 0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000), CtuUtil.formatFloatPoint(avgFloat, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000) + "_csv", CtuUtil.formatFloatPoint(avgFloat, 2, false));
			}
			else if ((_sdadef.getSdaType() == 8) && doAvgTaskSDA.contains(_sdadef.getSdaRefNo())) {
				taskCounterFloat = 0;
				sumFloat = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounterFloat++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sumFloat += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null && tb.getSdaValue(_sdadef.getSdaRefNo()).length() != 0) ? Double.parseDouble(tb.getSdaValue(_sdadef.getSdaRefNo())) : 0;
				}
				avgFloat = (taskSdaDefs.size() > 0) ? sumFloat / taskCounterFloat : 0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000), CtuUtil.formatFloatPoint(avgFloat, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000) + "_csv", CtuUtil.formatFloatPoint(avgFloat, 2, false));
			}
			else if ((_sdadef.getSdaType() == 11) && doAvgTaskSDA.contains(_sdadef.getSdaRefNo())) {
				taskCounter = 0;
				sum = 0;
				Iterator ite = taskGroup.iterator();
				while (ite.hasNext()) {
					taskCounter++;
					TaskBase tb = (TaskBase) ite.next();
					// in case of empty value is set to zero by default
					sum += (tb.getSdaValue(_sdadef.getSdaRefNo()) != null && tb.getSdaValue(_sdadef.getSdaRefNo()).length() != 0) ? Long.parseLong(tb.getSdaValue(_sdadef.getSdaRefNo())) : 0;
				}
				avg = (taskSdaDefs.size() > 0) ? sum / taskCounter : 0;
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000), CtuUtil.formatFloatPoint(avg, 2));
				avg_of_each_int_col_bt_tg.put(String.valueOf(_sdadef.getSdaRefNo() + 10000) + "_csv", CtuUtil.formatFloatPoint(avg, 2, false));
			}
		}
		return avg_of_each_int_col_bt_tg;
	}

	//-------------------------------------------------------------------------------------------
	//	rotinas de formatacao do relatorio de task:end
	//-------------------------------------------------------------------------------------------
	@Override
	public String getTimeStampFormatString(int dbtype) {
		// Type 0 adds a zone offset to the timestamp pattern, types 1 and 2 leave it out, and any
		// other value gives an empty pattern.
		String dbFormatString = "";
		if (dbtype == 0) {
			dbFormatString = "yyyy-MM-dd HH:mm:ss Z";
		}
		else if (dbtype == 1) {
			dbFormatString = "yyyy-MM-dd HH:mm:ss";
		}
		else if (dbtype == 2) {
			dbFormatString = "yyyy-MM-dd HH:mm:ss";
		}
		return dbFormatString;
	}

	private void makeFindTasksCondition(Company company, Project project, FormSetting fs, ValidationException ve, StringBuilder extraFromBuf, StringBuilder extraWhereBuf) {
		// Every fragment appended below starts with AND, so the caller must supply the base WHERE
		// clause. Today is taken in the company's time zone.
		TimeZone tz = company.getTimeZone();
		CtuDate today = new CtuDate();
		today.setToToday(tz);
		CtuDate[] createdAtRange;
		CtuDate[] lastModifiedAtRange;

		String formatDateString = getTimeStampFormatString(dbType);

		// The order matters: findTasksTopics rewrites "tkey" in the form, and every step only
		// appends to the buffers.
		findTasksUdaSet(fs, ve, extraWhereBuf);

		findTasksIDs(fs, ve, extraWhereBuf);
		findTasksStates(fs, ve, extraWhereBuf);
		findTasksOwners(project, fs, ve, extraWhereBuf);
		findTasksTopics(project, fs, ve, extraWhereBuf, company);

		findScheduleDuration(fs, ve, extraWhereBuf);

		// Creator IDs, split on commas and spaces, match u.user_id exactly, so the task query must
		// join the user table under alias u.
		List tokens = CtuUtil.makeTokens(fs.getValue("created_by"), ", ");
		if (tokens.size() > 0) {
			extraWhereBuf.append(" AND (");
			boolean isFirst = true;
			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String token = (String)it.next();
				if (!isFirst) extraWhereBuf.append(" OR ");
				extraWhereBuf.append("u.user_id=");
				addSQLString(extraWhereBuf, token);
				isFirst = false;
			}
			extraWhereBuf.append(") \n");
		}

		CtuDate tomorrow = today.clone();
		tomorrow.addDays(1);
		// Midnight of tomorrow is the exclusive upper bound of the "last N days" case.
		String tomorrowTime = dbUtil.getDBTimeStamp(tomorrow.toString() + " 00:00:00 ", formatDateString);

		// Index 0 and 1 are the from and to dates, and index 2 is today minus the days in
		// "created_at_2".
		createdAtRange = processDateRange(fs, today, "created_at", null, ve);
		if (createdAtRange != null) {
			// When both an explicit range and a recent-days value are present they are joined as
			// "((range) OR (recent))".
			boolean bothCases = ((createdAtRange[0] != null || createdAtRange[1] != null) && (createdAtRange[2] != null));
			extraWhereBuf.append(" AND ");
			if (bothCases)
				extraWhereBuf.append("((");
			if (createdAtRange[0] != null || createdAtRange[1] != null) {
				if (createdAtRange[0] != null) {
					String startTime = createdAtRange[0].toString() + " 00:00:00 ";
					extraWhereBuf.append("t.created_at >= ");
					// Start dates begin at 00:00:00 and end dates stop at 23:59:59, so both bounds
					// cover whole days.
					extraWhereBuf.append(dbUtil.genDBTimeStamp(startTime));
				}
				if (createdAtRange[1] != null) {
					String endTime = createdAtRange[1].toString() + " 23:59:59 ";
					if ((createdAtRange[0] != null) && (createdAtRange[1] != null)) {
						extraWhereBuf.append(" AND ");
					}
					extraWhereBuf.append(" t.created_at <= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(endTime));
				}
			}
			if (bothCases)
				extraWhereBuf.append(") OR (");
			if (createdAtRange[2] != null) {
				String lastDay = createdAtRange[2].toString() + " 00:00:00 ";
				extraWhereBuf.append(" t.created_at >= ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(lastDay, formatDateString)));
				extraWhereBuf.append(" AND t.created_at < ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(tomorrowTime));
			}
			if (bothCases)
				extraWhereBuf.append("))");
			extraWhereBuf.append("\n");
		}

		lastModifiedAtRange = processDateRange(fs, today, "last_modified_at", null, ve);
		if (lastModifiedAtRange != null) {
			boolean bothCases = ((lastModifiedAtRange[0] != null || lastModifiedAtRange[1] != null) && (lastModifiedAtRange[2] != null));
			extraWhereBuf.append(" AND ");
			if (bothCases)
				extraWhereBuf.append("((");
			if (lastModifiedAtRange[0] != null || lastModifiedAtRange[1] != null) {
				if (lastModifiedAtRange[0] != null) {
					String startTime = lastModifiedAtRange[0].toString() + " 00:00:00 ";
					extraWhereBuf.append(" t.last_modified_at >= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(startTime, formatDateString)));
				}
				if ((lastModifiedAtRange[0] != null) && (lastModifiedAtRange[1] != null)) {
					extraWhereBuf.append(" AND ");
				}
				if (lastModifiedAtRange[1] != null) {
					String endTime = lastModifiedAtRange[1].toString() + " 23:59:59 ";
					extraWhereBuf.append(" t.last_modified_at <= ");
					extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(endTime, formatDateString)));
				}
			}
			if (bothCases)
				extraWhereBuf.append(") OR (");
			if (lastModifiedAtRange[2] != null) {
				String lastDay = lastModifiedAtRange[2].toString() + " 00:00:00 ";
				extraWhereBuf.append(" t.last_modified_at >= ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(dbUtil.getDBTimeStamp(lastDay, formatDateString)));
				extraWhereBuf.append(" AND t.last_modified_at < ");
				extraWhereBuf.append(dbUtil.genDBTimeStamp(tomorrowTime));
			}
			if (bothCases)
				extraWhereBuf.append("))");
			extraWhereBuf.append("\n");
		}

		// Only Y or N adds an archived condition; any other value leaves archived and active tasks
		// both in.
		String isArchived = fs.getValue("is_archived_flag");
		if (isArchived.equals("Y"))
			extraWhereBuf.append(" AND (t.is_archived_flag = 'Y') \n");
		else
			if (isArchived.equals("N"))
			extraWhereBuf.append(" AND (t.is_archived_flag = 'N')\n");

		int udaSet = fs.getInt("uda_set", -1);

		// Each UDA of the set adds its own condition by type, and types 1 and 11 share the integer
		// search.
		List udaOrder = project.getProjUda().getTaskListUdaOrder(udaSet);
		for (Iterator it = udaOrder.iterator(); it.hasNext();) {
			UdaDef udaDef = (UdaDef) it.next();
			switch (udaDef.getUdaType()) {
				case 1:
				case 11:
					findTaskUdaInt(udaDef, fs, ve, extraWhereBuf);
					break;
				case 8:
				case 19:
					findTaskUdaFloat(udaDef, fs, ve, extraWhereBuf);
					break;
				case 2:
					findTaskUdaString(udaDef, fs, ve, extraWhereBuf);
					break;
				case 9:
					findTaskUdaUrl(udaDef, fs, ve, extraWhereBuf);
					break;
				case 3:
					findTaskUdaDate(udaDef, today, fs, ve, extraWhereBuf);
					break;
				case 5:
					findTaskUdaSelections(udaDef, fs, ve, extraWhereBuf);
					break;
				case 4:
					findTaskUdaUserID(udaDef, fs, ve, extraWhereBuf);
					break;
			}
		}
		// SDAs are searched the same way; type 19 is not handled for SDAs.
		List sdaOrder = project.getProjSda().getListSdaOrder(udaSet);
		for (Iterator it = sdaOrder.iterator(); it.hasNext();) {
			SdaDef sdaDef = (SdaDef) it.next();
			switch (sdaDef.getSdaType()) {
				case 1:
				case 11:
					findTaskSdaInt(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 8:
					findTaskSdaFloat(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 2:
					findTaskSdaString(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 9:
					findTaskSdaUrl(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 3:
					findTaskSdaDate(sdaDef, today, fs, ve, extraWhereBuf);
					break;
				case 5:
					findTaskSdaSelections(sdaDef, fs, ve, extraWhereBuf);
					break;
				case 4:
					findTaskSdaUserID(sdaDef, fs, ve, extraWhereBuf);
					break;
			}
		}
	}

	@Override
	public StringBuilder addSQLString(StringBuilder buf, String str) {
		// escape string for SQL string literal
		int len = str.length();
		// The value is wrapped in single quotes, quotes are doubled and backslashes doubled, so
		// O'Brien becomes 'O''Brien' and a\b becomes 'a\\b'.
		buf.append('\'');
		for (int i = 0; i < len; i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case '\\':
				buf.append("\\\\");
				break;
			case '\'':
				buf.append("''");
				break;
			default:
				buf.append(ch);
				break;
			}
		}
		buf.append('\'');
		return buf;
	}

	private void findTasksIDs(FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
		// Task IDs split on commas and spaces are joined with OR, so "T1, T2" gives " AND
		// (t.task_id='T1' OR t.task_id='T2') ".
		List tokens = CtuUtil.makeTokens(fs.getValue("task_id"), ", ");
		if (tokens.size() > 0) {
			extraWhereBuf.append(" AND (");
			boolean isFirst = true;
			for (Iterator it = tokens.iterator(); it.hasNext();) {
				String token = (String) it.next();
				if (!isFirst) extraWhereBuf.append(" OR ");
				extraWhereBuf.append("t.task_id=");
				addSQLString(extraWhereBuf, token);
				isFirst = false;
			}
			extraWhereBuf.append(") \n");
		}
	}

	private void findTasksStates(FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
		String stateKeyStr = fs.getValue("state_key");
		List tokens = CtuUtil.makeTokens(stateKeyStr, ",");
		// Tokens "3,0,x,5" give " AND ( t.state_key=3 OR t.state_key=5) "; if no token passes,
		// nothing is appended.
		boolean isFirst = true;
		for (Iterator it = tokens.iterator(); it.hasNext();) {
			String token = (String) it.next();
			token = token.trim();
			// only numeric state keys go into the SQL text
			if (token.length() <= 0 || token.equals("0") || !token.matches("-?\\d+"))
				continue;
			if (isFirst) {
				isFirst = false;
				extraWhereBuf.append(" AND ( ");
			}
			else
				extraWhereBuf.append(" OR ");
			extraWhereBuf.append("t.state_key=");
			extraWhereBuf.append(token);
		}
		if (!isFirst)
			extraWhereBuf.append(") \n");
	}

	private void findTasksOwners(Project proj, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
		// Owner IDs are matched exactly against the project members and turned into user keys; IDs
		// of non-members are dropped.
		List tokens = CtuUtil.makeTokens(fs.getValue("owner_id"), ", ");
		if (tokens.isEmpty()) return;

		Vector validID = new Vector();
		String userID;
		for (Iterator it = proj.getProjTeam().getAllUserFromProjectMembers().iterator(); it.hasNext();) {
			User user = (User) it.next();
			userID = user.getUserID();
			if (tokens.contains(userID)) validID.add(Integer.toString(user.getUserKey()));
		}

		if (validID.size() > 0) {
			extraWhereBuf.append(" AND (");
			extraWhereBuf.append("t.task_owner_key IN (");
			for (int i = 0; i < validID.size(); i++) {
				extraWhereBuf.append(validID.get(i));
				if (i != validID.size() - 1) extraWhereBuf.append(",");
			}
			// The first closing parenthesis ends the IN list and the second ends the opening "(".
			extraWhereBuf.append(") \n");
			extraWhereBuf.append(") \n");
		}
		else
			extraWhereBuf.append(" AND t.task_owner_key=-1");
	}

    @Override
    public void expandTopicToLowestTopicsStr(FormSetting fs, Project proj, Company company, boolean containsDocFolder, boolean contains234Task) {
        // Rewrites "tkey" so that each chosen node is replaced by itself plus all descendants,
        // because findTasksTopics matches only a task's direct parent key.
        int udaSet = fs.getInt("uda_set", -1);
        TreeRoot treeRoot = proj.getTreeRoot(); 
        TreeRoot holderRoot = proj.getDocHoldingTreeRoot();
        List allTopicList = new LinkedList();
        String value = fs.getValue("tkey").trim();
        List tokens = CtuUtil.makeTokens(value,",");
        boolean isDocFolder = false;
        for(Iterator it = tokens.iterator();it.hasNext();) {
            String token = (String)it.next();
            token = token.trim();
            int parentObjKey = 0;
            isDocFolder = false;
            try {
                // A non-numeric token is skipped, and a key already collected is not expanded
                // again.
                parentObjKey = Integer.parseInt(token);
                if(allTopicList.contains(""+parentObjKey)) {
                    continue;
                }
                List topicList = new LinkedList();
                TreeNode treeNode = treeRoot.getTreeNode(parentObjKey);
                // When doc folders are allowed, a key missing from the topic tree is looked up in
                // the document holding tree, and its children are taken from that tree.
                if(containsDocFolder && treeNode == null) {
                    treeNode = holderRoot.getTreeNode(parentObjKey);
                    isDocFolder = true;  
                }
                if(treeNode != null) {
                    topicList.add(treeNode);
                    if(!isDocFolder) {
                        treeRoot.getAllChildren(topicList, treeNode);
                    }
                    else {
                        holderRoot.getAllChildren(topicList, treeNode);
                    }

                    for(Iterator itx = topicList.iterator(); itx.hasNext();) {
                        TreeNode tmpTreeNode = (TreeNode)itx.next();
                        TopicBase topicBase = (TopicBase)tmpTreeNode.getValue();
                        if(!allTopicList.contains(""+topicBase.getTopicObjKey())) allTopicList.add(""+topicBase.getTopicObjKey());
                        // The set test is true for every set except 0; leaf topics with tasks then
                        // add their task keys, so tasks under those tasks also match.
                        if(!topicBase.canContainSubTopics() && topicBase.hasTask() && (udaSet == -1 || udaSet != 0) && !isDocFolder) {
                            Topic topic = topicIF.getTopic(company, topicBase.getTopicObjKey());
                            List tasks = topic.getTasks();
                            List taskKeyList = new LinkedList();

                            for(Iterator _ite = tasks.iterator(); _ite.hasNext();) {
                                TaskBase tb = (TaskBase)_ite.next();
                                if(!allTopicList.contains(""+tb.getTaskObjKey())) allTopicList.add(""+tb.getTaskObjKey());
                                taskKeyList.add(""+tb.getTaskObjKey());
                            }

                            // With contains234Task, the tasks found under those task keys are
                            // added as well.
                            if(contains234Task && taskKeyList.size() > 0) { 
                                List be234TaskList = taskIF.findTaskListByParentKeys(company.getCompanyKey(), proj.getProjObjKey(), taskKeyList);
                                if(be234TaskList != null && be234TaskList.size() > 0) {
                                    for(Iterator ttt = be234TaskList.iterator(); ttt.hasNext();) {
                                        TaskBase task234 = (TaskBase)ttt.next();
                                        if(!allTopicList.contains(""+task234.getTaskObjKey())) allTopicList.add(""+task234.getTaskObjKey());
                                    }
                                }
                            }
                        }
                    }
                }
                else {
                    // A key found in neither tree is kept as given.
                    if(!allTopicList.contains(""+parentObjKey)) allTopicList.add(""+parentObjKey);
                }
            } catch (NumberFormatException e) {
                continue;
            } catch (ServerException ex) {
                log.warn("~accident~ :expand topic to lowest topic and task"+ ex.fillInStackTrace());
            }
            
            // The form is rewritten after each token; the last valid token leaves the full list,
            // for example "12,15,31".
            String tkeyStr = "";
            if(allTopicList.size() > 0){
                for(int i = 0;i < allTopicList.size();i ++){
                    tkeyStr += (String)allTopicList.get(i)+",";
                }
            }
            
            if(tkeyStr.length() > 0){
                tkeyStr = tkeyStr.substring(0,tkeyStr.length() -1);
            }
            
            fs.put("tkey",tkeyStr);
        }
    }

    private void findTasksTopics(Project proj, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf, Company company) {
        // Expands without doc folders or sub-tasks before the IN list is built.
        expandTopicToLowestTopicsStr(fs, proj, company, false, false);
        
        String value = fs.getValue("tkey").trim();
        List tokens = CtuUtil.makeTokens(value,",");
        boolean isFirst = true;
        for(Iterator it = tokens.iterator();it.hasNext();) {
            String token = (String)it.next();
            token = token.trim();
            int parentObjKey = 0;
            try {
                parentObjKey = Integer.parseInt(token);
            } catch (NumberFormatException e) {
                continue;
            }
            if(isFirst) {
                isFirst = false;
                extraWhereBuf.append(" AND t.parent_obj_key IN ( ");
            }
            else {
                extraWhereBuf.append(" , ");
            }
            extraWhereBuf.append(""+parentObjKey);
        }
        if(!isFirst) {
            extraWhereBuf.append(") \n");
        }
        // if no tkey given, it is the same as select all tkeys, so it makes no difference
    }

    private void findTasksUdaSet(FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {

        // Without an attribute set the search is limited to set '0'; otherwise each token is
        // quoted and joined with OR, so "0 2" gives " AND (t.uda_set='0' OR t.uda_set='2') ".
        List tokens = CtuUtil.makeTokens(fs.getValue("uda_set"), ", "); // both comma and space

        if(tokens.size() == 0) {
            extraWhereBuf.append(" AND (");
            extraWhereBuf.append("t.uda_set=");
            addSQLString(extraWhereBuf,"0");
            extraWhereBuf.append(") \n");
        }
        else if(tokens.size() > 0) {
            extraWhereBuf.append(" AND (");
            boolean isFirst = true;
            for(Iterator it = tokens.iterator();it.hasNext();) {
                String token = (String)it.next();
                if(!isFirst) {
                    extraWhereBuf.append(" OR ");
                }
                extraWhereBuf.append("t.uda_set=");
                addSQLString(extraWhereBuf,token);
                isFirst = false;
            }
            extraWhereBuf.append(") \n");
        }
    }
    
    // Returns {from, to, today minus label_2 days, today plus label_3 days}, or null on error or when nothing is set.
    @Override
    public CtuDate[] processDateRange(FormSetting fs, CtuDate today, String label, String displayName, ValidationException ve) {
        String label0 = label +"_0";
        String label1 = label +"_1";
        String label2 = label +"_2";
        String label3 = label +"_3";

        CtuDate date0 = new CtuDate();
        CtuDate date1 = new CtuDate();
        CtuDate date2 = null;
        CtuDate date3 = null;

        boolean hadError = false;

        // The from and to values come from the fields "<label>_0" and "<label>_1".
        String value0 = fs.getValue(label0).trim();

        String value1 = fs.getValue(label1).trim();

        // A bad date format adds one message, names the field with displayName, and marks both the
        // group label and the field.
        try {
            date0.setDate(value0);
        }
        catch(IllegalArgumentException e0) {
            hadError = true;
            ve.addMessage(label, displayName, false, "msg.validation.bad_date_format");
            fs.markLabel(label);
            fs.markLabel(label0);
            hadError = true;
        }

        try {
            date1.setDate(value1);
        }
        catch(IllegalArgumentException e1) {
            // A second bad date adds no second message when the first one failed, but its field is
            // still marked.
            if(!hadError) {
                ve.addMessage(label, "msg.validation.bad_date_format");
                fs.markLabel(label);
            }
            hadError = true;
            fs.markLabel(label1);
        }
        // The "_2" and "_3" day counts must pass the non-negative integer check of
        // BasicValidation; a -1 result means the field was empty.
        if(BasicValidation.validatePositiveInteger(fs, label2, true, ve, true, "msg.validation.no_value", "msg.validation.non_negative_int", "msg.validation.non_negative_int") ) {
            int days = fs.getInt(label2, -1);
            if(days != -1) {
                date2 = today.clone();
                // "_2" = 7 gives today minus 7 days, and "_3" = 7 gives today plus 7.
                date2.addDays(-days);
            }
        }
        else {
            fs.markLabel(label);
            hadError = true;
        }
        if(BasicValidation.validatePositiveInteger(fs, label3, true, ve, true, "msg.validation.no_value", "msg.validation.non_negative_int", "msg.validation.non_negative_int") ) {
            int days = fs.getInt(label3, -1);
            if(days != -1) {
                date3 = today.clone();
                date3.addDays(days);
            }
        }
        else {
            fs.markLabel(label);
            hadError = true;
        }
        // Any error returns null, the same result as no criteria, so callers must check ve to tell
        // the two apart.
        if(hadError) return null;

        CtuDate[] dates = new CtuDate[4];
        dates[0] = null;
        dates[1] = null;
        dates[2] = date2;
        dates[3] = date3;

        // When both dates are set they are ordered, so a later day in "_0" and an earlier one in
        // "_1" are swapped.
        if(!date0.isEmpty() && !date1.isEmpty()) {
            if(date0.isOlder(date1)) {
                dates[0] = date0;
                dates[1] = date1;
            }
            else {
                dates[0] = date1;
                dates[1] = date0;
            }
        }
        else {
            if(!date0.isEmpty()) dates[0] = date0;
            if(!date1.isEmpty()) dates[1] = date1;
        }

        if(dates[0] == null && dates[1] == null && dates[2] == null && dates[3] == null) return null;

        return dates;
    }

    private void findTaskSdaUrl(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        // Label is "sda" plus the plain SDA number, matching the form fields that encodeQuery
        // reads.
        String label = "sda"+ sdaDef.getSdaRefNo();

        findTaskUrl(label, fs, ve, extraWhereBuf);
    }

    private void findTaskSdaFloat(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        String sdaName = sdaDef.getSdaName();

        findTaskFloat(label, sdaName, fs, ve, extraWhereBuf);
    }

    private void findTaskSdaInt(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        String sdaName = sdaDef.getSdaName();

        findTaskInt(label, sdaName, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaInt(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        String udaName = udaDef.getUdaName();

        findTaskInt(label, udaName, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaFloat(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        String udaName = udaDef.getUdaName();

        findTaskFloat(label, udaName, fs, ve, extraWhereBuf);
    }
    /**
     * Reads "<label>_0" and "<label>_1" as long bounds and appends a range condition; both empty
     * adds nothing.
     */
    private void findTaskInt(String label, String udaName, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label0 = label +"_0";
        String label1 = label +"_1";

        String val0 = fs.getValue(label0).trim();

        String val1 = fs.getValue(label1).trim();

        long int0 = 0;
        long int1 = 0;
        boolean hadError = false;
        boolean hasInt0 = false;
        boolean hasInt1 = false;

        if(val0.length() != 0) {
            try {
                int0 = Long.parseLong(val0);
                hasInt0 = true;
            }
            catch(NumberFormatException e) {
                hadError = true;
                ve.addMessage(label, udaName, false, "msg.validation.value_non_integer");
                fs.markLabel(label);
                fs.markLabel(label0);
            }
        }

        if(val1.length() != 0) {
            try {
                int1 = Long.parseLong(val1);
                hasInt1 = true;
            }
            catch(NumberFormatException e) {
                // As with dates, only the first bad value adds a message, though both fields are
                // marked.
                if(!hadError) {
                    ve.addMessage(label, "msg.validation.value_non_integer");
                    fs.markLabel(label);
                }
                fs.markLabel(label1);
                hadError = true;
            }
        }

        if(hadError) return;

        // Reversed bounds are swapped, and a single bound becomes an exact match, so "_0" = 10
        // with "_1" = 5 gives a range of 5 to 10, and only "_1" = 7 gives "= 7".
        if(hasInt0) {
            if(hasInt1) {
                if(int0 > int1) {
                    long t = int1;
                    int1 = int0;
                    int0 = t;
                }
            }
            else {
                int1 = int0;
            }
        }
        else {
            if(hasInt1) {
                int0 = int1;
            }
            else {
                return;
            }
        } 

        String tableUdaName = "";
        String int0Str = "";
        String int1Str = "";
        String addCastStr = "";

        // Dialect 1 compares a CAST to NVARCHAR against quoted numbers; the others cast the column
        // with ::int and use plain numbers.
        if(dbType == 1) {
            tableUdaName = "CAST(t."+label+" AS NVARCHAR)" ;
            int0Str = "'"+int0+"'";
            int1Str = "'"+int1+"'";
            addCastStr = "";
        }
        else {
            tableUdaName = "t."+label;
            int0Str = ""+int0;
            int1Str = ""+int1;
            addCastStr = "::int";
        }

        // Null and empty values are excluded before the bounds are applied.
        extraWhereBuf.append(" AND ").append(tableUdaName).append(" is not null AND ")
        .append(tableUdaName).append(" != ''"+" \n");

        if(int0 == int1) {
            extraWhereBuf.append(" AND ").append(tableUdaName+addCastStr).append(" = ").append(int0Str).append(" \n");
        }
        else {
            extraWhereBuf.append(" AND ").append(tableUdaName+addCastStr).append(" >= ").append(int0Str).append(" AND ")
            .append(tableUdaName+addCastStr).append(" <= ").append(int1Str).append(" \n");
        }
    }

    private void findTaskFloat(String label, String udaName, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label0 = label +"_0";
        String label1 = label +"_1";

        String val0 = fs.getValue(label0).trim();

        String val1 = fs.getValue(label1).trim();

        double double0 = 0;
        double double1 = 0;
        boolean hadError = false;
        boolean hasDouble0 = false;
        boolean hasDouble1 = false;

        if(val0.length() != 0) {
            try {
                double0 = Double.parseDouble(val0);
                hasDouble0 = true;
            }
            catch(NumberFormatException e) {
                hadError = true;
                ve.addMessage(label, udaName, false, "msg.validation.value_non_float");
                fs.markLabel(label);
                fs.markLabel(label0);
            }
        }

        if(val1.length() != 0) {
            try {
                double1 = Double.parseDouble(val1);
                hasDouble1 = true;
            }
            catch(NumberFormatException e) {
                if(!hadError) {
                    ve.addMessage(label, "msg.validation.value_non_float");
                    fs.markLabel(label);
                }
                fs.markLabel(label1);
                hadError = true;
            }
        }

        if(hadError) return;
        // Unlike the integer search, one bound here gives an open range, so only "_0" = 1.5 gives
        // ">= 1.5".
        if(!hasDouble0 && !hasDouble1) return;

        String tableUdaName = "";
        String double0Str = "";
        String double1Str = "";
        String addCastStr = "";

        if(dbType == 1) {
            tableUdaName = "CAST(t."+label+" AS NVARCHAR)" ;
            double0Str = "'"+double0+"'";
            double1Str = "'"+double1+"'";
            addCastStr = "";
        }
        else {
            tableUdaName = "t."+label;
            double0Str = ""+double0;
            double1Str = ""+double1;
            // Non-dialect-1 databases cast the column with ::float before comparing.
            addCastStr = "::float";
        }

        extraWhereBuf.append(" AND t.").append(label).append(" is not null AND ").append(tableUdaName).append(" != ''"+" \n");

        if(hasDouble0) {
            extraWhereBuf.append(" AND ").append(tableUdaName).append(addCastStr).append(" >= ").append(double0Str).append(" \n");
        }
        if(hasDouble1) {
            extraWhereBuf.append(" AND ").append(tableUdaName).append(addCastStr).append(" <= ").append(double1Str).append(" \n");
        }
    }
    
    private void findTaskSdaString(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        
        findTaskString(label, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaString(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        
        findTaskString(label, fs, ve, extraWhereBuf);
    }
    
    private void findTaskString(String label, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        // A non-empty value becomes a LIKE condition from dbUtil on column t.<label>.
        String str = fs.getValue(label).trim();
        
        if(str.length() != 0) {
            extraWhereBuf.append(" AND ");
            extraWhereBuf.append(dbUtil.genLIKECondition("t."+label, str));
        }
    }

    private void findTaskUdaUrl(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();

        findTaskUrl(label, fs, ve, extraWhereBuf);
    }
    
    private void findTaskUrl(String label, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        // URL attributes are searched with the same LIKE condition as strings.
        String str = fs.getValue(label).trim();

        if(str.length() != 0) {
            extraWhereBuf.append(" AND ");
            extraWhereBuf.append(dbUtil.genLIKECondition("t."+label, str));
        }
    }

    private void findTaskSdaDate(SdaDef sdaDef, CtuDate today, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        // The SDA label uses the plain number and the SDA name is used in validation messages.
        String label = "sda"+ sdaDef.getSdaRefNo();
        String sdaName = sdaDef.getSdaName();
        
        findTaskDate(label, sdaName, today, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaDate(UdaDef udaDef, CtuDate today, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        String udaName = udaDef.getUdaName();
        
        findTaskDate(label, udaName, today, fs, ve, extraWhereBuf);
    }
    
    private void findTaskDate(String label, String udaName, CtuDate today, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        // Uses processDateRange, so index 2 is a "last N days" window and index 3 a "next N days"
        // window.
        CtuDate[] dates = processDateRange(fs, today, label, udaName, ve);
        if(dates == null) return;

        int count = 0;
        if(dates[0] != null || dates[1] != null) count++;
        if(dates[2] != null) count++;
        if(dates[3] != null) count++;
        if(count == 0) return;
        
        boolean needOR = false;        
        extraWhereBuf.append(" AND ");
        // Two or more active parts are joined as "((part) OR (part))".
        if(count > 1) extraWhereBuf.append("((");
        
        String tableUdaName = "";

        if(dbType == 1) {
            tableUdaName = "CAST(t."+label+" AS NVARCHAR)" ;
        }
        else {
            tableUdaName = "t."+label;
        }
        
        if(dates[0] != null || dates[1] != null) {
            needOR = true;
            if(dates[0] != null) {
                // Dates are written as quoted YYYYMMDD text, matching how type 3 values are
                // stored.
                String date0 = dates[0].toYYYYMMDD();
                extraWhereBuf.append(" ").append(tableUdaName).append(" >= '").append(date0).append("'");
            }
            if(dates[0] != null && dates[1] != null) extraWhereBuf.append(" AND ");
            if(dates[1] != null) {
                String date1 = dates[1].toYYYYMMDD();
                extraWhereBuf.append(" ").append(tableUdaName).append(" <= '").append(date1).append("'");
            }
            // With only an upper bound, values of '0' and below are excluded so empty dates do not
            // match.
            if(dates[0] == null && dates[1] != null){
                extraWhereBuf.append(String.format("AND %s > '0'", tableUdaName));
            }
        }
        if(dates[2] != null) {
            if(needOR) extraWhereBuf.append(") OR (");
            needOR = true;
            // "_2" = 7 gives values from today minus 7 up to today, inclusive.
            extraWhereBuf.append(" ").append(tableUdaName).append(" >= '").append(dates[2].toYYYYMMDD())
                         .append("' AND ").append(tableUdaName).append(" <= '").append(today.toYYYYMMDD()).append("'");
        }
        if(dates[3] != null) {
            if(needOR) extraWhereBuf.append(") OR (");
            needOR = true;
            // "_3" = 7 gives values from today up to today plus 7, inclusive.
            extraWhereBuf.append(" ").append(tableUdaName).append(" <= '").append(dates[3].toYYYYMMDD())
                         .append("' AND ").append(tableUdaName).append(" >= '").append(today.toYYYYMMDD()).append("'");
        }
        
        if(count > 1) extraWhereBuf.append("))");
        extraWhereBuf.append("\n");
    }
    
    private void findTaskSdaUserID(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda"+ sdaDef.getSdaRefNo();
        findTaskUserID(label, fs, ve, extraWhereBuf);
    }

    private void findTaskUdaUserID(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda"+ udaDef.getUdaRefNo();
        
        findTaskUserID(label, fs, ve, extraWhereBuf);
    }

    /**
 * Implementation of TaskReportIF, the business logic interface for Task report.
 */

    /**
     * Append LIKE conditions matching the task's user IDs.
     */
    private void findTaskUserID(String label, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        // Each ID is wrapped in commas, ",u1,", so a stored comma-wrapped list matches whole
        // entries only and u1 does not match u10.
        String value = fs.getValue(label).trim();
        List tokens = CtuUtil.makeTokens(value, ", ");
        boolean isFirst = true;
        Iterator it = tokens.iterator();
        while (it.hasNext()) {
            String token = (String)(it.next());
            if (token.length() > 0) {
                if (isFirst) {
                    isFirst = false;
                    extraWhereBuf.append(" AND ( ");
                } else {
                    extraWhereBuf.append(" OR ");
                }
                extraWhereBuf.append(dbUtil.genLIKECondition("t." + label, "," + token + ","));
            }
        }
        if (!isFirst) {
            extraWhereBuf.append(") \n");
        }
    }

    //
    // Append conditions for task's SDA selection
    //
    private void findTaskSdaSelections(SdaDef sdaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "sda" + sdaDef.getSdaRefNo();
        // SDA selections use the field "sda<n>" with the plain SDA number.
        findTaskSelections(label, fs, ve, extraWhereBuf);
    }

    //
    // Append conditions for task's UDA selection
    //
    private void findTaskUdaSelections(UdaDef udaDef, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String label = "uda" + udaDef.getUdaRefNo();
        findTaskSelections(label, fs, ve, extraWhereBuf);
    }

    private void findTaskSelections(String label, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        // Tokens are split on commas only and trimmed; each becomes ",value," so that it matches a
        // whole option, and options are joined with OR.
        String value = fs.getValue(label).trim();
        List tokens = CtuUtil.makeTokens(value, ",");
        boolean isFirst = true;
        Iterator it = tokens.iterator();
        while (it.hasNext()) {
            String token = (String) (it.next());
            token = token.trim();
            if (token.length() > 0) {
                if (isFirst) {
                    isFirst = false;
                    extraWhereBuf.append(" AND ( ");
                } else {
                    extraWhereBuf.append(" OR ");
                }
                extraWhereBuf.append(dbUtil.genLIKECondition("t." + label, "," + token + ","));
            }
        }
        if (!isFirst) {
            extraWhereBuf.append(") \n");
        }
    }

    //
    // The transactional body runs inside the retry aspect's around advice.
    //
    /**
    * Setup the auto-email of the inputed task report.
    *
    * @param company
    * the company
    * @param user  the user that trigger this auto-email
    * @param proj  the working project (logged-in project)
    * @param fs    the values (basically from the HTML form).
    * @throws InvalidParameterServerException
    * @throws ServerException
    */
    @TransRetry
    @Override
    @Transactional
    public void setupAutoEmail(Company company, User user, Project proj, TaskReport report, FormSetting fs)
            throws ValidationException, ServerException {
      // Expands the extra and hidden address lists, then rebuilds the list through
      // rePuzzleEmailList, which replaces the expanded value in the form.
      int companyKey = company.getCompanyKey();
      int reportKey = report.getReportKey();
      
      ValidationException ve = new ValidationException();
      String eventAlarmEmailList = fs.getValue("extra_email_list");
      String hiddenEventAlarmEmailList = fs.getValue("hidden_extra_email_list", "");
      String expandEventAlarmEmailList = notifierIF.expandEmailTo(eventAlarmEmailList, hiddenEventAlarmEmailList, company, user, 1);
      
      fs.put("expandEventAlarmEmailList", expandEventAlarmEmailList);
      String rePuzzleMailList = rePuzzleEmailList(company, fs); // puzzle the mail list again.
      fs.put("expandEventAlarmEmailList", rePuzzleMailList);     
      // AutoEmailInfo reads time, repeat and recipients from the form and records problems in ve.
      AutoEmailInfo autoEmailInfo = new AutoEmailInfo(fs, ve, true);
      
      // A repeat type of 0 is rejected with a parameter error before any collected validation
      // messages are thrown.
      if (autoEmailInfo.repeatType == 0)
      	throw new InvalidParameterServerException("invalid auto email repeat type");
      if (ve.hasMessage()) throw ve;

      // write to db
      TaskReportDao.updateTaskReportEmailInfo(reportKey, user.getUserKey(), proj.getProjObjKey(), autoEmailInfo.emailTime, autoEmailInfo.repeatType, autoEmailInfo.repeatModifier, autoEmailInfo.emailTo, autoEmailInfo.emailList);

      // store the alarm and schedule it
      notifierIF.createAlarmInDB(companyKey, 1, reportKey);
      // The alarm row is stored first and then scheduled, using type 1 and the report key.
      notifierIF.addAlarm(company, 1, reportKey, 0);
    }

    //
    // The transactional body runs inside the retry aspect's around advice.
    //
    @TransRetry
    @Override
    @Transactional
    public void setPublicReport(int userKey, int reportKey, String isPublic)
            throws ServerException {
      // A missing report gives a parameter error, and a report owned by someone else gives the
      // "not_task_report_owner" error.
      TaskReport report = getTaskReport(reportKey);
      if (report == null) throw new InvalidParameterServerException("invalid task report key " + reportKey);
      
      if (report.getUserKey() != userKey)
         throw new ServerException("not_task_report_owner");

      // Only the owner reaches this point; the flag is written under the report's own project key.
      TaskReportDao.setTaskReportPublicFlag(reportKey, userKey, report.getProjObjKey(), isPublic);
    }

    //
    // The transactional body runs inside the retry aspect's around advice.
    //
    @TransRetry
    @Override
    @Transactional
    public void removeAutoEmail(int userKey, int projObjKey, int reportKey)
            throws ServerException {
	   // set email info to empty
	   TaskReportDao.updateTaskReportEmailInfo(reportKey, userKey, projObjKey, 0, 0, "", "", "");
	   // Email settings are cleared with zeros and empty strings, then the alarm row and the
	   // scheduled alarm are removed, in the same order as deleteTaskReport.
	   notifierIF.deleteAlarmFromDB(1, reportKey);
	   notifierIF.removeAlarm(1, reportKey, 0);
    }

    @Override
    public Alarm computeAlarm(Company company, TaskReport report)
            throws ServerException {

        // The alarm is rebuilt from the stored time, repeat type and modifier, under alarm type 1
        // and the report key.
        AutoEmailInfo info = new AutoEmailInfo(
                report.getEmailTime(),
                report.getRepeatType(),
                report.getRepeatModifier());

        return info.computeAlarm(company, 1, report.getReportKey());
    }

    /** 
     * Compute MultiSelection Of Uda Columns
     * @param selection : uda selecion with " ',' " as the seperator.
     * @param sdaList : If not null, SDA selection will be added to this list.
     * @return UDA selection List
     */
    @Override
    public List<Integer> computeMultiSelectionOfUdaColumns(String selection, List<Integer> sdaList) {
        // For "3,10002,5" with an SDA list the result is [3, 5] and the SDA list gains 2; with a
        // null SDA list the result is [3, 10002, 5]. Tokens are not trimmed, so " 5" throws
        // NumberFormatException.
        List result = new ArrayList<Integer>();
        if (selection == null) {
            return result;
        }
        StringTokenizer st = new StringTokenizer(selection, ",");
        while (st.hasMoreTokens()) {
            Integer udaRefNo = Integer.valueOf(st.nextToken());
            if (sdaList != null && udaRefNo >= 10000) {
                 sdaList.add(udaRefNo - 10000);
            } else {
                result.add(udaRefNo);
            }
        }
        return result;
    }

    /** 
     * Compute Uda Selection String From List
     * @param UdaSelections
     * @return a string with ',' as seperator
     */
    private String computeUdaSelectionStringFromList(List<Integer> UdaSelections) {
        if (UdaSelections == null) {
           return ""; 
        }

        // [3, 5] becomes "3,5,", trailing comma included.
        StringBuilder sb = new StringBuilder();
        for (Integer udaRefNo : UdaSelections) {
            sb.append(udaRefNo.intValue());
            sb.append(",");
        }
        return sb.toString();
    }


    /** 
     *转化服务端taskReport的设置信息为其他逻辑所用的Map形式
     */
    @Override
    public HashMap<String, Object> computeTaskReportLayout(
            List<Integer> topicUDA,
            List<Integer> taskUDA,
            List<Integer> doSumTaskUDA,
            List<Integer> doAvgTaskUDA,
            String format,
            String showTaskId,
            String showTaskDesc,
            String showCreatedAt,
            String showCreatedBy,
            String showLastModifiedAt,
            String showIsArchived,
            String showTaskFilter,
            String showTopicOwner,
            String showOwner,
            String showState,
            String showPath,
            String showWbsCode,
            String showTaskStatus,
            String grouping,
            String sorting,
            List<Integer> doSumTaskSDA,
            List<Integer> doAvgTaskSDA,
            List<Integer> taskSDA
            ) {
        HashMap reportLayout = new HashMap();

        //特别处理grouping部分， 将字符串转化为Map形式
        Map groupMap = new HashMap();
        List groupList = CtuUtil.makeTokens(grouping.trim(), ",");
        for (String groupStr : (List<String>)groupList) {
            String[] gArray = groupStr.split("-", 2);
            if ((gArray.length == 2) && CtuUtil.isInteger(gArray[0])) {
                groupMap.put(Integer.parseInt(gArray[0]), gArray[1]);
            }
        }

        //特别处理sortings部分
        Map sortMap = new HashMap();
        List sortList = CtuUtil.makeTokens(sorting.trim(), ",");
        for (String sortStr : (List<String>)sortList) {
            String[] sArray = sortStr.split("-", 2);
            if ((sArray.length == 2) && CtuUtil.isInteger(sArray[0])) {
                sortMap.put(Integer.parseInt(sArray[0]), sArray[1]);
            }
        }


        //存入UDA选中项
        reportLayout.put("topicUDA", topicUDA);
        reportLayout.put("taskUDA", taskUDA);
        reportLayout.put("doSumTaskUDA", doSumTaskUDA);
        reportLayout.put("doAvgTaskUDA", doAvgTaskUDA);

        //存入其他属性选中项
        reportLayout.put("format", format);
        // Columns 1000, 1002, 1003, 1004 and 1007 are forced to Y when they are used for grouping
        // or sorting.
        if (groupMap.containsKey(1000) || sortMap.containsKey(1000)) {
            //grouping 或 sorting 中有此项，则等同于选择了此项
            showTaskId = "Y";
        }
        reportLayout.put("show_task_id", showTaskId);
        reportLayout.put("show_task_desc", showTaskDesc);
        if (groupMap.containsKey(1002) || sortMap.containsKey(1002)) {
            //grouping 或 sorting 中有此项，则等同于选择了此项
            showCreatedAt = "Y";
        }
        reportLayout.put("show_created_at", showCreatedAt);
        if (groupMap.containsKey(1003) || sortMap.containsKey(1003)) {
            //grouping 或 sorting 中有此项，则等同于选择了此项
            showCreatedBy = "Y";
        }
        reportLayout.put("show_created_by", showCreatedBy);
        if (groupMap.containsKey(1004) || sortMap.containsKey(1004)) {
            //grouping 或 sorting 中有此项，则等同于选择了此项
            showLastModifiedAt = "Y";
        }
        reportLayout.put("show_last_modified_at", showLastModifiedAt);
        reportLayout.put("show_is_archived", showIsArchived);
        reportLayout.put("show_task_filter", showTaskFilter);
        reportLayout.put("show_topic_owner", showTopicOwner);
        if (groupMap.containsKey(1007) || sortMap.containsKey(1007)) {
            //grouping 或 sorting 中有此项，则等同于选择了此项
            showOwner = "Y";
        }
        reportLayout.put("show_owner", showOwner);
        reportLayout.put("show_state", showState);
        reportLayout.put("show_path", showPath);
        reportLayout.put("show_wbs_code", showWbsCode);
        reportLayout.put("show_task_status", showTaskStatus);

        //存入group与sorting选中项
        reportLayout.put("grouping", grouping);
        reportLayout.put("sorting", sorting);

        //存入SDA选中项
        reportLayout.put("taskSDA", taskSDA);
        reportLayout.put("doSumTaskSDA", doSumTaskSDA);
        reportLayout.put("doAvgTaskSDA", doAvgTaskSDA);

        return reportLayout;
    }

    /** 
     * 从服务端TaskReportRule列表中取出选中的refNo
     * @param reportRules
     * @param ruleID 其中0代表sum, 1代表avg
     * @param define_type  其中0代表 uda，1代表sda
     * @return 选中的refNo列表
     */
    @Override
    public List<Integer>  computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(List<TaskReportRule> reportRules,  int ruleID , int define_type ) {
        // For rule 5 with sum and rule 10002 with sum and average, ruleID 0 with type 1 gives [2];
        // any ruleID other than 0 or 1 gives an empty list.
        List result = new LinkedList<Integer>();
        for (TaskReportRule trr : reportRules) {
           switch(ruleID){
             case 0:
                if (trr.showSum()) {
                        if(define_type== 0 && trr.getUdaRefNo()<10000)
                           result.add(trr.getUdaRefNo());
                        else if(define_type==1 && trr.getUdaRefNo()>=10000)
                        {result.add(trr.getUdaRefNo()-10000);}
                         }
                    break;
               case 1:
                  if (trr.showAvg()) {
                        if(define_type== 0 && trr.getUdaRefNo()<10000)
                           result.add(trr.getUdaRefNo());
                        else if(define_type==1 && trr.getUdaRefNo()>=10000)
                        {result.add(trr.getUdaRefNo()-10000);}
                         }
                    break;   
           }
           
           
        }
        return result;
    }

    /** 
     * 转化服务端TaskReportRule为字符串形式
     * @param reportRules
     * @param ruleID 其中0代表sum, 1代表avg
     * @param define_type  其中0代表 uda，1代表sda
     * @return selection 形式为1,2,3,4,
     */
    private String computeMultiSelectionOfUdaColumnsFromListOfTaskReportRulesToString(List<TaskReportRule> reportRules, int ruleID, int define_type) {
        // The numbers become text such as "5,2,", with a trailing comma.
        List res = computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, ruleID, define_type);
        Iterator ite = res.iterator();
        StringBuilder sb = new StringBuilder();
        if (res.size() > 0) {
            while (ite.hasNext()) {
                Integer _udaRefNo = (Integer)ite.next();
                sb.append(_udaRefNo.intValue());
                sb.append(",");
            }
        }
        return sb.toString();
    }

    /**
     * 对选中的Grouping进行转化
     * @param fs 
     * @return 格式为 refNo-order, 的字符串
     */
    @Override
    public String computeGroupingSetting(FormSetting fs) {
        // Reads three grouping slots; a slot with no number is skipped, a repeated number is
        // skipped, and a missing order defaults to A. Slot 1 "5"/"D", slot 2 "5"/"A" and an empty
        // slot 3 give "5-D,".
        Vector groupings = new Vector();
        int grouping = 0;
        String order = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            grouping = fs.getValue("grouping" + i + "_UdaRefNo").equals("") ? -1 : Integer.parseInt(fs.getValue("grouping" + i + "_UdaRefNo"));
            order = fs.getValue("grouping" + i + "_Order").equals("") ? "A" : fs.getValue("grouping" + i + "_Order");
            if (grouping < 0 || groupings.contains(grouping)) {
                continue;
            }
            groupings.add(grouping);
            sb.append(grouping);
            sb.append("-");
            sb.append(order);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 从grouping字符串中取出各项的refNo
     * @param groupingStr 
     * @return refNo列表
     */
    @Override
    public List<Integer> computeGroupingSetting(String groupingStr) {
        // Takes the number before the first '-' of each entry, so "5-D,10002-A," gives [5, 10002];
        // entries without '-' or starting with '-' are skipped.
        List result = new LinkedList<Integer>();
        if (groupingStr == null) {
            return result;
        }
        StringTokenizer st = new StringTokenizer(groupingStr, ",");
        while (st.hasMoreElements()) {
            String subStr = (String)st.nextElement();
            if (subStr.indexOf("-") > 0) {
                result.add(Integer.parseInt(subStr.substring(0, subStr.indexOf("-"))));
            }
        }
        return result;
    }

    /**
     * 把grouping与sorting中的项补入taskUDA与taskSDA选中项
     * @param reportLayout
     * @param grouping
     * @param sorting
     */
    @Override
    public void makeUpTaskUdaSelection(HashMap reportLayout, String grouping, String sorting) {
        // Grouped and sorted columns are added to the selected columns so they are also displayed;
        // the lists in the layout are changed in place.
        List taskUDA = (List)reportLayout.get("taskUDA");
        List taskSDA = (List)reportLayout.get("taskSDA");
        List groupings = computeGroupingSetting(grouping);
        List sortings = computeSortingSetting(sorting);
        if (taskUDA != null && taskSDA != null && groupings != null) {
            addTaskSdaAndUdaSelection(taskUDA, taskSDA, groupings);
        }
        if (taskUDA != null && sortings != null) {
            addTaskSdaAndUdaSelection(taskUDA, taskSDA, sortings);
        }
        reportLayout.remove("taskUDA");
        reportLayout.put("taskUDA", taskUDA);
    }

    private void addTaskSdaAndUdaSelection(List taskUDA, List taskSDA, List selection) {
        Iterator selections = selection.iterator(); 
        while (selections.hasNext()) {
            Integer item = (Integer)(selections.next());
            // A UDA number not yet selected is added; a number of 10000 or more goes to the SDA
            // list with 10000 removed, so 10002 adds 2.
            if (!taskUDA.contains(item) && item < 10000) {
                taskUDA.add(item);
            } else if (!taskSDA.contains(item - 10000) && item >= 10000) {
                taskSDA.add(item - 10000);
            }
        }
    }

    /**
     * 对选中的排序进行转化
     * @param fs 
     */
    @Override
    public String computeSortingSetting(FormSetting fs) {
        // Same rules as computeGroupingSetting, applied to the three sorting slots.
        Vector sortings = new Vector();
        int sorting = 0;
        String order = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            sorting = fs.getValue("sorting" + i + "_UdaRefNo").equals("") ? -1 : Integer.parseInt(fs.getValue("sorting" + i + "_UdaRefNo"));
            order = fs.getValue("sorting" + i + "_Order").equals("") ? "A" : fs.getValue("sorting" + i + "_Order");
            if (sorting < 0 || sortings.contains(sorting)) {
                continue;
            }
            sortings.add(sorting);
            sb.append(sorting);
            sb.append("-");
            sb.append(order);
            sb.append(",");
        }
        return sb.toString();
    }

    /**
     * 从sorting字符串中取出各项的refNo
     * @param sortingStr 
     */
    @Override
    public List computeSortingSetting(String sortingStr) {
        // Sorting strings share the "number-order," format of grouping strings.
        return computeGroupingSetting(sortingStr);
    }

/**
 * 获得Grouping信息
 * @param attrStr 描述属性的字符串
 * @return 每个Grouping的HashMap，其中信息包括UdaRefNo, Order
 */
private List<HashMap<String, String>> getGroupingContionFromAttributeString(String attrStr) {
    // Grouping and sorting strings are parsed in the same way.
    return getSortingConditionFromAttributeString(attrStr);
}


 @Override
 public void settingShowReportInfo(Company company,  Project proj,  TaskReportInfo info, Map TaskReportLayout, Context cont) {
        // 3. maxPathNumber
        Integer maxPathNumber = getMaxPathNumber(company, proj, info.getList());
        cont.put("maxPathNumber", maxPathNumber);

        ListSortInfo listSortInfo = info.getListSortInfo();
        // The per-group counts are taken from the sort info's list of groups, not from
        // info.getList().
        List colspanList = genMaxPathNumberList(company, proj, listSortInfo.getList());
        cont.put("colspanList", colspanList);

        // 5. Grouping
        LinkedList linkedList = new LinkedList();
        cont.put("LinkList", linkedList);

        // 6. Sorting
        List sortingUdas = (List)computeSortingSetting((String) TaskReportLayout.get("sorting"));
        // is_sorting is true when the sorting string has at least one entry with a number before
        // '-'.
        if(sortingUdas.size()<1){
            cont.put("is_sorting", false);
        }else{
            cont.put("is_sorting", true);
        }
    }

    /**
     *  获得Sorting Condition信息
     * @param attrStr 包含Uda Define的序号信息
     * @return 每个Sorting Condition的数据
     */
    private List<HashMap<String, String>> getSortingConditionFromAttributeString(String attrStr) {
        List result = new LinkedList();
        if (attrStr == null) {
            return result;
        }
        // Each entry drops its last two characters to give the number, so it expects a one-letter
        // order: "10002-D" gives "10002" and "D". Entries without a '-' after the first character
        // get -1, and any 'D' in the entry makes the order D.
        StringTokenizer st = new StringTokenizer(attrStr, ",");
        while (st.hasMoreElements()) {
            String subStr = (String)st.nextElement();
            HashMap hs = new HashMap();
            hs.put("UdaRefNo", Integer.toString((subStr.indexOf("-") > 0 ? Integer.parseInt(subStr.substring(0, subStr.length() - 2)) : -1)));
            hs.put("Order", subStr.contains("D") ? "D" : "A");
            result.add(hs);
        }
        return result;
    }

    /** 
     * 从FormSetting中删除旧的grouping与sorting设置项
     * @param fs 
     */
    private void removeOldGroupingSortingSettingInFormSetting(FormSetting fs) {
        // Removes the three numbered grouping and sorting slots and their orders.
        for (int i = 1; i <= 3; i++) {
            fs.remove("grouping" + i + "_UdaRefNo");
            fs.remove("sorting" + i + "_UdaRefNo");
            fs.remove("grouping" + i + "_Order");
            fs.remove("sorting" + i + "_Order");
        }
    }

    /** 
     * 验证DO_Task Report。其中包括了SDA，UDA，sort等
     * @param fs 
     * @param ve 
     * @param udaOrder DO_TASK可用的UDA
     * @param sdaOrder DO_TASK可用的SDA
     */
     @Override
     public void validateTaskReportCriteria(ProjectPath pp,
                                            FormSetting fs,
                                            List<UdaDef> udaOrder,
                                            ValidationException ve,
                                            List<SdaDef> sdaOrder)
                                            throws ValidationException{
            // The validator checks the criteria against the usable UDAs and SDAs and records
            // messages in ve.
            TaskReportCriteriaValidator validator = new TaskReportCriteriaValidator(fs, ve, sdaOrder, udaOrder);
            validator.validate();

    }

    private String computeUdaValueByFormat(UdaDef _udaDef, String _udaValue) {
        String result = "";
        // A missing definition or value gives an empty string.
        if (_udaDef == null || _udaValue == null) {
           return result;
        }
        //no formatting for:
        if ((_udaDef.getUdaType() != 5) && (_udaDef.getUdaType() != 4) && (_udaDef.getUdaType() != 3) && (_udaDef.getUdaType() != 1) && (_udaDef.getUdaType() != 11) && (_udaDef.getUdaType() != 8) && !_udaDef.isCalculationUDA()) {
            // Types 5, 4, 3, 1, 11 and 8, and calculation UDAs, are formatted by their definition;
            // all other types return the raw value.
            result = _udaValue;
        } else {
            //formatting:
            result = _udaDef.formatUda(_udaValue);
        }
        return result;
    }

    private String computeSdaValueByFormat(SdaDef _sdaDef, String _sdaValue) {
        String result = "";
        if (_sdaDef == null || _sdaValue == null) {
           return result;
        }
        //no formatting for:
        if ((_sdaDef.getSdaType() != 5 && _sdaDef.getSdaType() != 4 && _sdaDef.getSdaType() != 3 && _sdaDef.getSdaType() != 1 && _sdaDef.getSdaType() != 11 && _sdaDef.getSdaType() != 8)) {
            // SDAs follow the same list without calculations; other types pass through unchanged.
            result = _sdaValue;
            } else {
                //formatting 
                result = _sdaDef.formatSda(_sdaValue);
            }
            return result;
    }

    /**
 * TaskReport related service class. Implemented TaskReportIF
 */
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List taskReportSaveAsCsv(List<List<List<String>>> reportCsvList, FormSetting fs, boolean isCsv)
    {
        // Turns tables of rows of cells into one string per row, with fs unused. Empty rows are
        // skipped, and each table ends with an extra separator entry.
        List csvList = new LinkedList();
        
        StringBuilder rowStr = new StringBuilder(256);
        
        for (List csvTable : reportCsvList)
		{
			for (List csvRow : (List<List>) csvTable)
			{
				if(csvRow.size()==0)
				{
					continue;// skip into next loop
				}
				for (String strValue : (List<String>) csvRow)
				{
					if(isCsv)
					{
						// CSV cells go through FormSetting.toCSVString and each is followed by a
						// comma, so every row ends with a comma.
						rowStr.append(FormSetting.toCSVString(strValue)).append(",");
					}
					else
					{
						// For Excel each cell is followed by AppConstants.XLS_INPUT_COMMA, which
						// TMServerUtil later splits on.
						rowStr.append(strValue).append(AppConstants.XLS_INPUT_COMMA);
					}
					
				}
				csvList.add(rowStr.toString());
				rowStr.setLength(0);
			}
			if(isCsv)
			{
				// After each table CSV gets a "\n" entry and Excel an empty row.
				csvList.add("\n");
			}
			else 
			{
				csvList.add("");
			}			
		}
        
        return csvList;
    }
    
    @Override
    public String transferCsvToXlsBytes(Company company, User user, FormSetting fs,
            ProjectPath pp, CtuResourceBundle rb, TaskReportInfo info, HttpLanguage language,
            List csvList) throws ServerException, IllegalArgumentException
    {
        FileInputStream fis = null;
        Workbook book = null;
        
        try
        {
            // The workbook starts from the template file under the content root, and the stream is
            // closed in the finally block.
            fis = new FileInputStream(contentRootDir + "/common/sample_basic.xls");
            book = WorkbookFactory.create(fis);// workbook
        }
        catch (FileNotFoundException e)
        {
            log.warn("~accident~ :" + e.fillInStackTrace());
            throw new ServerException("default basic excel file is not found!");
        }
        catch (IOException e)
        {
            log.warn("~accident~ :" + e.fillInStackTrace());
            throw new ServerException("IoException happen in reading  default basic excel file ");
        }
        finally
        {
            IOUtils.closeQuietly(fis);
        }
        
        Sheet _sheet = book.getSheetAt(0);
        
        int rowIndex = 0;
        
        // Six header rows come first: company, report name, project, preparer, the current date in
        // the company zone, and one blank row.
        TMServerUtil.addRowDataToSheet(company.getCompanyName(), _sheet, rowIndex++);
        
        TMServerUtil.addRowDataToSheet(rb.getString("wm.label.topic_summary") + ":"
                + info.getReportName(), _sheet, rowIndex++);
        
        TMServerUtil.addRowDataToSheet(
                rb.getString("wm.label.project") + ":" + pp.getProject().getProjBase().getProjName(), _sheet,
                rowIndex++);
        
        TMServerUtil.addRowDataToSheet(rb.getString("wm.label.rpt_prepared_by") + ":"
                + user.getUserName(), _sheet, rowIndex++);
        
        TMServerUtil.addRowDataToSheet(rb.getString("wm.label.multi_proj_report_date") + ":"
                + FormSetting.formatDateTime(FormSetting.now(), language.getLocale(),
                        company.getTimeZone()), _sheet, rowIndex++);
        
        TMServerUtil.addRowDataToSheet("", _sheet, rowIndex++);
        
        // cell style for whole numbers
        CellStyle longCellStyle = book.createCellStyle();
        // Three styles are created once and passed on with every row, so each cell can be
        // formatted as a whole number, a decimal or general text.
        longCellStyle.setDataFormat(book.createDataFormat().getFormat("#,###"));
        
        // cell style for decimal numbers
        CellStyle numberCellStyle = book.createCellStyle();
        numberCellStyle.setDataFormat(book.createDataFormat().getFormat("#,##0.##"));
        
        // cell style for everything else
        CellStyle generalCellStyle = book.createCellStyle();
        generalCellStyle.setDataFormat(book.createDataFormat().getFormat("General"));
        
        for (Object aCsvList : csvList)
        {
            String rowStr = (String) aCsvList;
            
            try
            {
                TMServerUtil.addRowDataToSheet(rowStr, _sheet, rowIndex++, longCellStyle,
                        numberCellStyle, generalCellStyle);
            } 
            catch (IllegalArgumentException e)
            {
                // The row conversion error is rethrown wrapped as a new IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
            
        }
        
        // get document file Path,then write the workbook to it
        String filePath = companyIF.makeExcelFilePath(company, pp.getProjObjKey(),
                user.getUserID() + new Date().getTime());
        
        // The file name is the user ID followed by the current time in milliseconds, in the folder
        // that companyIF gives; the path, not the bytes, is returned.
        FileOutputStream fos = null;
        
        // Write errors are logged and reported as a ServerException; the path is returned only on success.
        try
        {
            fos = new FileOutputStream(filePath);
            book.write(fos);
        }
        catch (FileNotFoundException e)
        {
            log.warn("~accident~ : file not found when output a excel file ", e);
            throw new ServerException("file not found when output a excel file");
        }
        catch (IOException e)
        {
            log.warn("~accident~ : Io Exception happen when output a excel file ", e);
            throw new ServerException("Io Exception happen when output a excel file");
        }
        finally
        {
            IOUtils.closeQuietly(fos);
        }
        
        return filePath;
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public List<TreeNode<WorkPackage>> filterNotInAccessTopic(Project project, User user,
            Company company, boolean canManage) throws ServerException
    {
        
        // Topic access is filtered only when the project checks it and the caller cannot manage;
        // otherwise every node is returned as it is.
        List allTopics = project.getTreeRoot().getAllNodesInOrder();
        
        boolean checkTopicAccess = project.getProjBase().checkTopicAccess();
        
        // no topic access control set for this project, no need for filtering
        // topics
        // accounts that can manage do not need filtering either.
        if (checkTopicAccess && !canManage)
        {
            List allowTopics = new ArrayList();
            
            for (int i = 0; i < allTopics.size(); i++)
            {
                TreeNode tn = (TreeNode) allTopics.get(i);
                
                // In the filtered case only nodes of object type 2 can be kept, each only when it
                // and all its ancestors list the user.
                Object objTopic = objIF.getObject(company, tn.getNodeKey());
                
                int nObjType = ObjIFImpl.getObjType(objTopic);
                
                // object type 2 is a topic
                if (nObjType == 2)
                {
                    TopicBase tb = ((Topic) objTopic).getTopicBase();
                    
                    if (isTopicInAccessList(objIF, company, tb, user))
                    {
                        allowTopics.add(tn);
                    }
                    
                }
            }
            
            return allowTopics;
        }
        else
        {
            return allTopics;
        }
        
    }
    
    /**
     * recursively check if topic and its ancestors allow user in access list.
     * 
     * @param objIF
     *            - object IF
     * @param company
     *            - company
     * @param tb
     *            - topic base
     * @param user
     *            - user
     * @return true if topic and all of its ancestors are open to user.
     * @throws ServerException
     *             - ServerException
     */
    private boolean isTopicInAccessList(ObjIF objIF, Company company, TopicBase tb, User user)
            throws ServerException
    {
        
        // Walks upward from the topic: a project parent ends with true, and any other parent type
        // ends with false.
        if (!tb.inAccessList(user))
        {
            return false;
        }
        
        int nParentKey = tb.getParentObjKey();
        
        Object _parent = objIF.getObject(company, nParentKey);
        
        int nParentType = ObjIFImpl.getObjType(_parent);
        
        // object type 1 is a project, 2 is a topic
        if (nParentType == 1)
        {
            return true;
        }
        else if (nParentType == 2)
        {
            TopicBase _parentTopic = ((Topic) _parent).getTopicBase();
            
            if (!_parentTopic.inAccessList(user))
            {
                return false;
            }
            return isTopicInAccessList(objIF, company, _parentTopic, user);
        }
        else
        {
            return false;
        }
        
    }
    
    /**
     * get right value of BIA schedule in {@link TaskBase} according to colNumber.
     * 
     * @param colNumber
     *            - int type column serial number
     * @param task
     *            - TaskBase
     * @return ctuDate according to colType
     */
    private CtuDate compareBiaScheduleValue(int colNumber, TaskBase task)
    {
        
        // Codes match findScheduleDuration: 1025/1026 actual, 1027/1028 planned, 1029/1030 early,
        // 1031/1032 late, and 1033/1034 baseline start and finish; any other code gives null.
        switch (colNumber)
        {
        case 1025:
            
            return task.getAS();
        case 1026:
            
            return task.getAF();
        case 1027:
            
            return task.getPS();
        
        case 1028:
            
            return task.getPF();
        case 1029:
            
            return task.getES();
        case 1030:
            
            return task.getEF();
        case 1031:
            
            return task.getLS();
        case 1032:
            
            return task.getLF();
        
        case 1033:
            
            return task.getBaselineStartDay();
        case 1034:
            
            return task.getBaselineFinishDay();
        }
        
        return null;
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public List<ObjectCountByState> countTasksByStates(int companyKey, int projObjKey, int udaSet)
    {
        // Counts come straight from the DAO for the given attribute set.
        return TaskReportDao.loadTaskCountsByState(companyKey, projObjKey, udaSet);
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public List<ObjectCountByState> countTopicsByStates(int companyKey, int projObjKey)
    {
        return TaskReportDao.loadTopicCountsByState(companyKey, projObjKey);
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public List<ObjectCountByState> countDocsByStates(int companyKey, int projObjKey)
    {
        return TaskReportDao.loadDocCountsByState(companyKey, projObjKey);
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public ObjectCountByState loadNoStateTaskCount(int companyKey, int projectKey, int udaSet,
            String stateName)
    {
        // The DAO result must not be null; the given state name is set on it for display.
        ObjectCountByState count = TaskReportDao.loadTaskCountWithEmptyState(companyKey,
                projectKey, udaSet);
        count.setStateName(stateName);
        return count;
    }
    
    /** 
     * {@inheritDoc} 
     */
    @Override
    public ObjectCountByState loadNoStateTopicCount(int companyKey, int projectKey, String stateName)
    {
        // As for tasks, the display name of the "no state" bucket is set on the returned count.
        ObjectCountByState count = TaskReportDao.loadTopicCountWithEmptyState(companyKey,
                projectKey);
        count.setStateName(stateName);
        return count;
    }
    
    @Override
    @Transactional
    @TransRetry
    public void createCustomizedReport(int companyKey, int reportKey, int createdBy,
            String cmdViewRpt, String cmdEditRpt, String reportName, String query,
            String toBePublicRptFlag, String toBeFrequentroptFlag, String isCrossProjRpt,
            String authToUserGroupKeys, String authToOrgKeys, int authToLevel)
    {
        // Stored in one transaction, retried as a whole by TransRetry.
        TaskReportDao.createCustomizedReport(companyKey, reportKey, createdBy,
                cmdViewRpt, cmdEditRpt, reportName, query, toBePublicRptFlag, toBeFrequentroptFlag,
                isCrossProjRpt, authToUserGroupKeys, authToOrgKeys, authToLevel);
    }
    
    @Override
    public CustomizedReport loadCustomizedReport(int companyKey, int reportKey)
    {
        return TaskReportDao.loadCustomizedReport(companyKey, reportKey);
        
    }
    
    @Override
    public void deleteCustomizedReport(int companyKey, int reportKey)
    {
        TaskReportDao.deleteCustomizedReport(companyKey, reportKey);
    }
    
    @Override
    @Transactional
    @TransRetry
    public void updateCustomizedReportByFormSetting(int companyKey, FormSetting fs)
            throws ValidationException {
		// A missing report raises a ValidationException with
		// "msg.warning.all_project_report.report_not_found".
		int reportKey = fs.getInt("report_key", -1);
		CustomizedReport oldReport = loadCustomizedReport(companyKey, reportKey);
		if (oldReport == null) throw new ValidationException("msg.warning.all_project_report.report_not_found");
		
		// auth_to_org
  		String authToOrgKeys = "";
  		int authToLevel = 0; 
  		// Organization keys are kept only when "select_executor" is posted and the level only when
  		// "sign_to" is posted; otherwise they are reset to "" and 0 rather than kept from the old
  		// report.
  		if (fs.containsKey("select_executor"))
  			authToOrgKeys = fs.getValue("org_key_of_boss");
  		if (fs.containsKey("sign_to"))
  			authToLevel = fs.getInt("a_tier", 0);	
  		
  		// Name, query, public flag and user groups fall back to the old values when absent, and
  		// the name and query are trimmed.
  		TaskReportDao.updateCustomizedReport(reportKey, 
  										fs.getValue("report_name", oldReport.getReportName()).trim(), 
  										fs.getValue("query", oldReport.getQuery()).trim(), 
  										CtuUtil.normalizeYesNo(fs.getValue("is_public_rpe_flag"), oldReport.getIsPublicRpeFlag()), 
  										fs.getValue("auth_to_user_groups", oldReport.getAuthToUserGroups()), 
  										authToOrgKeys, 
  										authToLevel);
    }
    
    @Override
    public List<CustomizedReport> loadCrossProjCustomizedReports(int companyKey, int userKey)
    {
        return TaskReportDao.loadCrossProjCustomizedReports(companyKey, userKey);
    }
    
    @Override
    public List<CustomizedReport> loadProjCustomizedReports(int companyKey, int userKey,
            int projObjKey)
    {
        return TaskReportDao.loadProjCustomizedReports(companyKey,
                projObjKey, userKey);
    }
    
    @Override
    public List<CustomizedReport> loadProjCustomizedReports(int companyKey)
    {
        return TaskReportDao.loadProjCustomizedReports(companyKey);
    }
    
    @Override
    public void deployCustomizedReportFile(Company company, File zipFile, int reportKey,
            boolean isStatic) throws IOException, ServerException
    {
        // Plugin reports unzip into the plugin folder; static reports unzip into
        // "jasperreports/customized_report/<reportKey>", which is created if needed.
        String zipExportPath = companyIF.getPluginPath(company);
        
        // static reports go to their own folder under the customized report path
        if (isStatic)
        {
            zipExportPath = getCustomizedReportPath(company);
            zipExportPath += File.separator + reportKey;
            File file = new File(zipExportPath);
            if (!file.exists())
            {
                file.mkdirs();
            }
        }
        
        CtuUtil.unzip(zipFile.getPath(), zipExportPath);
        
        if (!isStatic)
        {
            // rename the folder inside the zip file to the report key
            String folderName = CtuUtil.getFolderNameInsidePluginZipFile(zipFile.getPath());
            File file = new File(zipExportPath + File.separator + folderName);
            File newFile = new File(zipExportPath + File.separator + reportKey);
            file.renameTo(newFile);
            
            // deploy the plugin's web templates
            Plugin plugin = PluginUtil.scanPluginByReportKey(contentRootDir, reportKey);
            PluginUtil.deployWMTemplates(contentRootDir, plugin);
            
        }
        
        // The uploaded zip is deleted after deployment.
        if (zipFile != null)
        {
            zipFile.delete();
        }
    }
    
    @Override
    public String getCustomizedReportPath(Company company)
    {
        // Creates the "jasperreports" and "customized_report" folders one level at a time when
        // they are missing.
        String targetDir = companyIF.getCompanyBaseDir(company);
        
        String zipExportPath = targetDir + File.separator + "jasperreports";
        
        File file = new File(zipExportPath);
        
        if (!file.exists())
            file.mkdir();
        
        zipExportPath += File.separator + "customized_report";
        
        file = new File(zipExportPath);
        
        if (!file.exists())
            file.mkdir();
        
        return zipExportPath;
    }
    
    @Override
    public String makeCustomelizedReportFilePath(Company company, int objKey)
    {
        String docPath = getCustomizedReportPath(company);
        
        // The name is the key followed by "zip", so key 42 gives ".../42zip".
        String reportZipFileName = objKey + "zip";
        
        return docPath + "/" + reportZipFileName;
    }
    
    /**
     * Filters the customized reports down to those the user may see.
     */
    @Override
    public List<CustomizedReport> filterCustomerReport(Company company, User user,
            List<CustomizedReport> customizedReports) throws ServerException
    {
        int companyKey = company.getCompanyKey();
        // The organization tree is loaded once and used for the level checks of every report.
        OBSRoot obsRoot = resourceIF.getOBSTree(companyKey, 0);
        
        List canShowReport = new LinkedList();
        
        if (customizedReports == null || customizedReports.size() < 1)
        {
            return canShowReport;
        }
        
        // Administrators see all reports.
        if (user.isAdmin())
        {
            
            canShowReport.addAll(customizedReports);
            return canShowReport;
        }
        
        int userKey = user.getUserKey();
        
        // keys of the user groups the user belongs to
        List userGroupList = userIF.getUserGroupsByUserKey(companyKey,
                userKey);
        
        List userGroupKeysList = new LinkedList();
        
        for (UserGroup userGroup : (List<UserGroup>) userGroupList)
        {
            // Group keys are compared as text, so they are stored as strings.
            userGroupKeysList.add("" + userGroup.getGroupKey());
        }
        
        // pseudo group keys for all internal or all external users
        if (user.isInternal())
        {
            userGroupKeysList.add("-99999");
        }
        else if (user.isExternal())
        {
            userGroupKeysList.add("-88888");
        }
        
        final int LEVEL_OFFSET = 1;
        
        // Project reports are always shown; cross-project reports need a matching group,
        // organization or level.
        for (CustomizedReport customizedReport : customizedReports)
        {
            if (!customizedReport.getIsCrossProjRpt().equals("Y"))
            {
                // project report
                canShowReport.add(customizedReport);
            }
            else
            {
                List<String> groupKeys = customizedReport.getAuthorizedUseGroupKeys();
                boolean reportAlreadyAdd = false;
                
                for (String groupKey : groupKeys)
                {
                    if (userGroupKeysList.contains(groupKey))
                    {
                        // its multiReports and its in usergroupkeys
                        canShowReport.add(customizedReport);
                        reportAlreadyAdd = true;
                        break;
                    }
                }
                
                if (!reportAlreadyAdd)
                {
                    // its multiReports and its not in usergroupkeys
                    
                    if (user.isOrgSupervisor())
                    {
                        
                        List<String> orgObjKeys = customizedReport.getAuthorizedOrgObjKeys();
                        
                        // An org supervisor sees the report when their organization is listed, or
                        // when its tree level equals the report's level minus 1, so level 3
                        // matches an organization at tree level 2.
                        if (orgObjKeys.contains("" + user.getOrgKey())
                                || obsRoot.getTreeNode(user.getOrgKey()).getTreeLevel() == customizedReport.getAuthToLevel()
                                        - LEVEL_OFFSET)
                        {
                            canShowReport.add(customizedReport);
                            reportAlreadyAdd = true;
                            
                        }
                    }
                    
                    // EXT (direct report)
                    if (user.getExtDirectedOrgList().trim().length() > 0)
                    {
                        List<String> extOrgKeyList = CtuUtil.makeTokens(
                                user.getExtDirectedOrgList(), ",");
                        
                        for (String orgKeyStr : extOrgKeyList)
                        {
                            int orgKey = -1;
                            try
                            {
                                orgKey = Integer.parseInt(orgKeyStr);
                            }
                            catch (Exception e)
                            {
                            }
                            
                            if (orgKey >= 0 && !reportAlreadyAdd)
                            {
                                if ( customizedReport.getAuthorizedOrgObjKeys().contains("" + orgKey)
                                  || obsRoot.getTreeNode(orgKey).getTreeLevel() == customizedReport.getAuthToLevel()
                                                - LEVEL_OFFSET)
                                {
                                    canShowReport.add(customizedReport);
                                    reportAlreadyAdd = true;
                                    
                                }
                            }
                        }
                    }
                }
                
            }
        }
        
        return canShowReport;
        
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public List<Map<String, Object>> loadFreqReports(Company company, User user)
            throws ServerException
    {
        int companyKey = company.getCompanyKey();
        int userKey = user.getUserKey();
        
        List result = new LinkedList();
        List result2 = new LinkedList();
        List result3 = new LinkedList();
        
        List freqs = new LinkedList();
        // Frequent entries are paired with their report under "FR" and "CR"; task report briefs
        // also use the "CR" key.
        freqs = TaskReportDao.loadFrequentReports(companyKey, userKey);
        
        List customizedReports = TaskReportDao.loadCustomizedReports(companyKey, userKey);
        customizedReports = this.filterCustomerReport(company, user, customizedReports);
        
        List taskReportBriefsList = TaskReportDao
                .loadTaskReportBriefsByUser(companyKey, userKey);
        
        Map crMap = new LinkedHashMap();
        Map trMap = new LinkedHashMap();
        
        for (CustomizedReport cr : (List<CustomizedReport>) customizedReports)
        {
            crMap.put(cr.getReportKey(), cr);
        }
        for (TaskReportBrief tb : (List<TaskReportBrief>) taskReportBriefsList)
        {
            trMap.put(tb.getReportKey(), tb);
        }
        
        for (FreqReport fr : (List<FreqReport>) freqs)
        {
            int reportKey = fr.getReportKey();
            Map e;
            if (fr.isCustomizedRpt())
            {
                // Cross-project reports appear only when the filter allowed them; project-level
                // customized entries are added without that check, so their "CR" is null when the
                // report is not among those loaded.
                if (fr.isCrossProjRpt())
                {
                    if (crMap.containsKey(reportKey))
                    {
                        e = new LinkedHashMap();
                        e.put("FR", fr);
                        e.put("CR", crMap.get(reportKey));
                        result.add(e);
                    }
                }
                else
                {
                    e = new LinkedHashMap();
                    e.put("FR", fr);
                    e.put("CR", crMap.get(reportKey));
                    result2.add(e);
                }
            }
            else
            {
                if (trMap.containsKey(reportKey))
                {
                    e = new LinkedHashMap();
                    e.put("FR", fr);
                    e.put("CR", trMap.get(reportKey));
                    result3.add(e);
                }
            }
            
        }
        
        // Output order is cross-project customized reports, then project customized reports, then
        // task reports.
        if (result2.size() > 0)
        {
            result.addAll(result2);
        }
        if (result3.size() > 0)
        {
            result.addAll(result3);
        }
        
        return result;
    }

		
	@TransRetry
	@Override
	@Transactional
	public void updateFreqReport(int companyKey, int userKey, int reportKey, int projectKey, String isCustomizedReportFlag, boolean isFreqReport) {
		// The flag gives the current state: true removes the frequent entry and false adds it.
		if (isFreqReport)
			TaskReportDao.deleteFreqReport(companyKey, reportKey, userKey);
		else
			TaskReportDao.createFreqReport(companyKey, reportKey, userKey, projectKey, isCustomizedReportFlag);
	}
	
	
	@Override
	public JasperPrint exportMyCustomizeRpeort(Company company, int reportKey){
		String reportDir = companyIF.getCompanyReportDir(company);
		// Every file whose name contains "jrxml" after its first character is compiled and filled
		// with no parameters.
		String jrxmlDire =  reportDir + File.separator + "customized_report" + File.separator +reportKey;
		File jrxmlFiles = new File( jrxmlDire);
		JasperPrint print = null;
		if(jrxmlFiles.exists() ){
			File[] filesList = jrxmlFiles.listFiles();
			for(File f: filesList){
				if(f.getName().indexOf("jrxml")>0){ //jrxml 的副檔名是 .jrxml
					Connection conn= null;
					try {
						
						JasperReport jasperReport= JasperCompileManager.compileReport( f.getPath() ) ;					 
						Map hash = new HashMap();
						conn = tmDB.getConnection();
						// The fill runs on a connection from tmDB that is closed in finally; when
						// several files exist the last successful print is returned, and failures
						// are only logged.
						print= JasperFillManager.fillReport(jasperReport, hash, conn);
					
					} catch (Exception e) {
						log.warn("can show Jrxml Exception:" + e);
					}finally{
						if(conn != null ){
							try{  conn.close(); }catch(Exception e){};
						}
					}
				}
			}
		}
		return print ;
	}
	
	@Override
	public List<HashMap<String,Object>>  getBulletinStatisticsInfo(int companyKey, int userKey) throws ServerException {

		// Only boards with project key 0 are counted.
		List<BulletinBoard> allBulletins = bulletinIF.loadAllBulletinBoards(companyKey);
		
		//只顯示 projObjKey == 0;
		List<BulletinBoard> bulletins = new LinkedList<BulletinBoard>();
		for( BulletinBoard bb: allBulletins ){
			if( bb.getProjObjKey() ==0 ){
				bulletins.add( bb );
			}
		}

	
		List<HashMap<String,Object>> statisticsInfo =  new LinkedList<HashMap<String,Object>>();
		for( BulletinBoard bb: bulletins ){
			String boardName = bb.getTitle();
			String boardCreatedAt =CtuUtil.formatDate(  bb.getLastPostedAt()) ;
	
			String topicLastReplyAt = CtuUtil.formatDate( bb.getLastPostedAt()) ; 
			int viewCount = 0;
			int postCount = bb.getPostCount();
			int topicCount = 0;
			int topicReplyCount = bb.getReplyCount();
			
		 	// Created time and view count come from the first root post, with parent key 0, and
		 	// the topic count is the number of posts loaded; without a root post the board's last
		 	// post time and zero counts are kept.
		 	List<BulletinPostBase>  posts =  bulletinIF.loadAllBulletinPosts(companyKey, userKey, bb.getBbObjKey(), false);
			//找出主文 (parentPostKey == 0)
			BulletinPostBase topicPost=null;
			for( BulletinPostBase bpb : posts){
				if (topicPost==null && bpb.getParentPostKey()==0 ){
					topicPost =bpb;
					break;
				}
			}
			if(topicPost!=null){
				boardCreatedAt =	CtuUtil.formatDate(topicPost.getCreatedAt() ) ;
				viewCount = topicPost.getViewCount();
				topicCount =  posts.size();
			}
			
			HashMap<String, Object> boardInfo = new HashMap<String, Object>();
			boardInfo.put("NAME", boardName);
			boardInfo.put("CREATED_AT", boardCreatedAt);
			boardInfo.put("LAST_REPLY_AT", topicLastReplyAt);
			boardInfo.put("VIEW_COUNT", viewCount);
			boardInfo.put("POST_COUNT", postCount);
			boardInfo.put("TOPIC_COUNT", topicCount);
			boardInfo.put("REPLY_COUNT", topicReplyCount);
			statisticsInfo.add( boardInfo);

		}
		return statisticsInfo;
	}
	
	
	@Override
	public int getTaskPath(Company company, Project project, TaskBase task, HashMap<Integer, List> taskPath)
			throws ServerException {
		
		// Fills two entries: topic names under the task key and links under the negated task key,
		// both ordered root first.
		boolean isThreeTier =  project.getProjBase().isThreeTier();
		ArrayList<String> ary = new ArrayList<String>(), aysUrl = new ArrayList<String>();
		LinkedList<String> names= new LinkedList<String>(), links= new LinkedList<String>();
		
		//加入直屬的topic
		if(isTopicObj(company.getCompanyKey(), task.getParentObjKey())){
			TopicBase topic = topicIF.getTopicBase(company.getCompanyKey(), task.getParentObjKey());
			
			names.add(topic.getTopicSummary());
			links.add( makePathLink( company, isThreeTier, project, topic) );
			
			//topic的往上增列
			while(topic.getParentObjKey()>0 && isTopicObj(company.getCompanyKey(), topic.getParentObjKey()) ){
				topic  = topicIF.getTopicBase(company.getCompanyKey(), topic.getParentObjKey());				
				names.add(topic.getTopicSummary());
				links.add( makePathLink( company, isThreeTier, project, topic) );
			}
		
		}
		// Popping from the end reverses the upward order into root-first order.
		while(! names.isEmpty()){
			ary.add(names.removeLast());
			aysUrl.add(links.removeLast());
		}
		taskPath.put(task.getTaskObjKey(), ary);
		taskPath.put(task.getTaskObjKey()*-1, aysUrl);
		return ary.size();
	}
	
	private boolean isTopicObj(int companyKey, int objKey) {
		// object type 2 is a topic
		return (objIF.getObjType(companyKey, objKey) == 2);
	}
	
	
	private String makePathLink(Company company, boolean isThreeTier, Project project, TopicBase topic) {
		String url= "";
		
		//url 帶 objKey 與展開層級
		String command= "";
		// Three-tier links open the topic expanded to level 2, such as
		// "p_view_topic?objKey=12&directExpand=true&level=2"; two-tier links open the project and
		// are the same for every topic.
		if(isThreeTier){
			command = "p_view_topic";
		}else{
			command = "p_view_proj";
		}
		
		
        if (isThreeTier) {
        	if(topic==null){ return ""; }
        	url= String.format("%s?objKey=%d&directExpand=true&level=%d",
        				command, topic.getTopicObjKey(), 2);
         } 
        else { //two tier
        	url = String.format("%s?pKey=%d", command, project.getProjObjKey());
        	
        }
		return url;
	}

	// rebuilds the email list, turning group and contact names back into their key tokens
	private String rePuzzleEmailList(Company company, FormSetting fs) throws ServerException {

		// Expanded entries of the form "<key>" plus this token stand for a group or contact, which
		// is resolved by key.
		String groupToken = "@fakeMail.com.tw";
		StringBuilder emailList = new StringBuilder();

		String expandEventAlarmEmailList = fs.getValue("expandEventAlarmEmailList");
		String extra_email_list = fs.getValue("extra_email_list");

		StringTokenizer st1 = new StringTokenizer(expandEventAlarmEmailList, ", \n");
		StringTokenizer st2 = new StringTokenizer(extra_email_list, ", \n");

		List<String> st1List = new ArrayList<String>();
		while (st1.hasMoreTokens()) {
			st1List.add(st1.nextToken());
		}

		List<String> st2List = new ArrayList<String>();
		while (st2.hasMoreTokens()) {
			st2List.add(st2.nextToken());
		}

		List<String> groupNameList = new ArrayList<String>();
		List<String> groupKeyList = new ArrayList<String>();

		int tokenIndex = 0;
		for (String email : st1List) {

			tokenIndex = email.indexOf(groupToken);
			if (tokenIndex == -1) {
				continue;
			}

			int groupKey = -1;
			try {
				groupKey = Integer.parseInt(email.substring(0, tokenIndex));
			} catch (NumberFormatException e) {
				// NOP
			}

			if (groupKey == -1) {
				continue;
			}

			UserGroup group = userIF.getUserGroupByGroupKey(groupKey);
			Contact contact = userIF.getContactByContactKey(groupKey);

			// The same key is tried as a user group and as a contact, and both names are kept when
			// both exist.
			if (group != null) {
				groupKeyList.add(Integer.toString(groupKey));
				groupNameList.add(group.getGroupName());
			}
			if (contact != null) {
				groupKeyList.add(Integer.toString(groupKey));
				groupNameList.add(contact.getContactName());
			}
		}

		// Addresses found in both the expanded and the original list are kept, unless they equal a
		// group name.
		for (String st1Email : st1List) {
			if (st2List.contains(st1Email) && !groupNameList.contains(st1Email)) {
				emailList.append(st1Email);
				emailList.append(", ");

			}
		}

		// Names typed in the original list, with no '@', are turned back into "<key>" plus the
		// group token; every entry is followed by ", ".
		for (String st2Email : st2List) {
			if (st2Email.indexOf("@") == -1 && groupNameList.contains(st2Email)) {
				int keyIndex = groupNameList.indexOf(st2Email);
				emailList.append(groupKeyList.get(keyIndex) + groupToken);
				emailList.append(", ");
			}
		}

		return emailList.toString();

	}
	
	@Override
	public void comuterPathInfo(Project proj, Company company, List<TaskBase> list,  HashMap<Integer, List<String>> allPathNames,
			HashMap<Integer, List<Integer>> allPathKeys,  Map<Integer, String> subTaskBaseMap,int udaSet) throws ServerException {
		
		// Fresh maps are filled and then merged, so repeated calls for several lists accumulate,
		// with later keys overwriting earlier ones.
		HashMap pathNames = new HashMap();
		HashMap pathKeys = new HashMap();
		
		extrachPathNames(udaSet, company, proj, list, pathNames, pathKeys, subTaskBaseMap);
		allPathNames.putAll(pathNames);
		allPathKeys.putAll(pathKeys);
	}
	
	/**
	 * Builds one condition per schedule label pair on the schedule columns; labels and columns are
	 * paired by index in the two parallel lists.
	 */
	private void findScheduleDuration(FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
		CtuDate currDate = new CtuDate();
		currDate.setToToday();
		CtuDate cdNextDay = currDate.clone();
		cdNextDay.addDays(1);
		//所有 依據 時間  查詢的欄位
		List<String> dateLabelList = new ArrayList<String>();
		List<String> dateFieldList = new ArrayList<String>();

		//start label + finish label -> start tableField + finish tableField
		dateLabelList.add("schedule_duration_1027");
		dateLabelList.add("schedule_duration_1028");
		dateFieldList.add("ts.planned_start");
		dateFieldList.add("ts.planned_finish");
		dateLabelList.add("schedule_duration_1025");
		dateLabelList.add("schedule_duration_1026");
		dateFieldList.add("ts.actual_start");
		dateFieldList.add("ts.actual_finish");
		dateLabelList.add("schedule_duration_1029");
		dateLabelList.add("schedule_duration_1030");
		dateFieldList.add("ts.early_start");
		dateFieldList.add("ts.early_finish");
		dateLabelList.add("schedule_duration_1031");
		dateLabelList.add("schedule_duration_1032");
		dateFieldList.add("ts.late_start");
		dateFieldList.add("ts.late_finish");
		dateLabelList.add("schedule_duration_1033");
		dateLabelList.add("schedule_duration_1034");
		dateFieldList.add("sa.start_date");
		dateFieldList.add("sa.finish_date");
		
		StringBuilder buf = null;
		for (int sd=0; sd< dateLabelList.size(); sd++) {
			String dateLabel = dateLabelList.get(sd);
			String dateField = dateFieldList.get(sd);
			// Each range reuses processDateRange, so index 2 is the last N days and index 3 the
			// next N days.
			CtuDate[] cd = processDateRange(fs, currDate, dateLabel, null, ve);
			if (cd != null) {
				//三組條件皆有
				boolean isAllCases = (cd[0]!=null || cd[1]!=null) && cd[2]!=null && cd[3]!=null;
				// withn records which parts are present: 1 for an explicit range, 10 for last
				// days, 100 for next days, so a range plus next days gives 101.
				int diff1 = (cd[0]==null && cd[1]==null)? 0:1;
				int diff2 = (cd[2]!=null)? 10:0;
				int diff3 = (cd[3]!=null)? 100:0;
				int withn = diff1 + diff2 + diff3;
				//至少兩組條件
				boolean isLeastTowCases = withn > (diff1!=0?diff1:
												  (diff2!=0?diff2:
												  (diff3!=0?diff3:0)));				
				
				buf = new StringBuilder();
				buf.append(" AND ");
				if (isAllCases || isLeastTowCases) {
					buf.append("((");
				}

							
				//基本 條件
				if (cd[0]!=null || cd[1]!=null) {
					// The raw form values decide which bounds are written after processDateRange
					// has ordered them: both given gives ">= from AND <= to", and only "_1" given
					// gives "<= to" plus "> 0".
					if (cd[0]!=null && (fs.getValue(dateLabel+"_1").isEmpty() || 
						!fs.getValue(dateLabel+"_0").isEmpty())) {
						  buf.append(String.format(" %s >= %s ", dateField, cd[0].toYYYYMMDD()));
					}
					if (cd[1]!=null && !fs.getValue(dateLabel+"_0").isEmpty()
					 && !fs.getValue(dateLabel+"_1").isEmpty()	
					 ) {
						 buf.append(" AND ");
					}
					if (cd[1]!=null && (fs.getValue(dateLabel+"_0").isEmpty() || 
						!fs.getValue(dateLabel+"_1").isEmpty())) {
						 buf.append(String.format(" %s <= %s ", dateField, cd[1].toYYYYMMDD()));
					}
					//特別處理, 第一個日並未填寫: date field 須不為0, 上行已加入條件
					if (cd[1]!=null && fs.getValue(dateLabel+"_0").isEmpty()
							 && !fs.getValue(dateLabel+"_1").isEmpty()	
							 ) {
								 buf.append(String.format(" AND %s > 0 ", dateField));
							}
				}
				// A separator follows the explicit range only when another part comes after it:
				// all three present, or withn 11 or 101.
				if (isAllCases || withn==11 || withn==101) {
					buf.append(") OR (");
				}

				//前日超過 条件
				if (cd[2]!=null) {
					// Last-days dates are written as unquoted YYYYMMDD numbers, with tomorrow as
					// the exclusive bound.
					String sql = String.format(" %s >= %s AND %s < %s", dateField, cd[2].toYYYYMMDD(), dateField, cdNextDay.getYYYYMMDD());
					buf.append(sql);
				}
				// With last days and next days but no range (withn 110), the separator falls
				// between those two parts.
				if (isAllCases || withn==110) {
					buf.append(") OR (");
				}

				// & 至當天之內
				if (cd[3]!=null) {
					// Next-days bounds are quoted text, from today up to today plus N.
					buf.append(" ").append(dateField).append(" <= '").append(cd[3].toYYYYMMDD()).append("'")
					.append(" AND ").append(dateField).append(" >= '").append(currDate.toYYYYMMDD()).append("'");
				}		
				if (isAllCases || isLeastTowCases) {
					buf.append("))");
				}
				buf.append("\n");

				extraWhereBuf.append(buf.toString());
			}
		}
	}
	
	
	@Override
	public List<TaskReport> loadAllTaskReports(int companyKey, int userKey) {
		// Report sets 0, 2, 3, 4, 6 and 7 are loaded and joined in that order; sets 1 and 5 are
		// not loaded.
		int reportSet = 0;
		List<TaskReport> taskReports = new ArrayList<TaskReport>();
		List<TaskReport> taskReport = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
	
		reportSet = 2;
		List<TaskReport> dataItem1Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		reportSet = 3;
		List<TaskReport> dataItem2Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		reportSet = 4;
		List<TaskReport> dataItem3Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		reportSet = 6;
		List<TaskReport> dataItem4Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		reportSet = 7;
		List<TaskReport> dataItem5Report = TaskReportDao.loadTaskReportsByReportSet(companyKey, userKey, reportSet);
		
		
		taskReports.addAll(taskReport);
		taskReports.addAll(dataItem1Report);
		taskReports.addAll(dataItem2Report);
		taskReports.addAll(dataItem3Report);
		taskReports.addAll(dataItem4Report);
		taskReports.addAll(dataItem5Report);
		
		return taskReports;
	}
	
	
	@Override
	public void batchUpdateTaskReport(int companyKey, int userKey, int targetUserKey, List<Integer> reportKeysForUpdateTaskReport) {

		// Passes both the acting user and the target user, with the report keys, to the DAO in one
		// call.
		TaskReportDao.batchUpdateTaskReport(companyKey, userKey, targetUserKey, reportKeysForUpdateTaskReport);
	}
}
