/*
 * Builds a task-flow report. queryForTaskFlowReport asks marsReportAux for each process instance's
 * ordered flow logs. convertToJsonArray then turns every instance into one JSON row with a details
 * array, filling taskFlowReportResultArray, taskFlowReportResultList and multiDecisionKey2RowsMap.
 * query hands back that list, and the private exportToXls writes the array into an HSSF sheet,
 * using the recorded index groups to merge the state column. Those three fields start empty, so
 * queryForTaskFlowReport has to run before query or an export yields anything beyond headers. The
 * remaining private helpers build SQL where-fragments, date ranges and the list of shown
 * attributes from the query conditions and the report master.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.ResourceChart;
import com.fenmetia.tm.server.UdaMultiLayerSelectHelper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps per-report state in instance fields that queryForTaskFlowReport overwrites. Only
 * refreshQuery and query are synchronized, so the other methods read and replace these fields
 * without locking.
 */
public class MarsReportHandler4TaskflowReport extends MarsReportHandler 

{

// QUERY_COND constants --------------------------------------------------start
    public static final String QUERY_COND_NAME_IssueType = "issue_type";
    /**
     * Each query condition is described by a NAME key, a TYPE code and a default value, kept
     * together. Within this class, only the IssueType, IssueSourceWorksheets, WorksheetsKey and
     * IssuePlanStart0/1/2 names are read, through the inherited getQueryCond accessors.
     */
    public static final int  QUERY_COND_TYPE_IssueType = 1;
    public static final String QUERY_COND_DEF_VAL_IssueType = "";

    public static final String QUERY_COND_NAME_IssueSourceProj = "issue_source_proj";               // Issue創建來源來自專案
    public static final int  QUERY_COND_TYPE_IssueSourceProj = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSourceProj = "";

    public static final String QUERY_COND_NAME_IssueSourceWorksheets = "issue_source_worksheet";   // Issue創建來源來自日常工作管理
    public static final int  QUERY_COND_TYPE_IssueSourceWorksheets = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSourceWorksheets = "";

    public static final String QUERY_COND_NAME_WorksheetsKey = "worksheet_key"; // 只匯總日常工作管理中的某一個或某些日常工作的任務清單，值可以為空或日常工作的key id
    public static final int QUERY_COND_TYPE_WorksheetsKey = 1;
    public static final String QUERY_COND_DEF_VAL_WorksheetsKey = "";

    public static final String QUERY_COND_NAME_ProjKey = "proj_key"; // 只匯總專案中的某一個或某些專案的任務清單，值可以為空或專案的key id
    public static final int QUERY_COND_TYPE_ProjKey = 1;
    public static final String QUERY_COND_DEF_VAL_ProjKey = "";

    public static final String QUERY_COND_NAME_IssueSourceDocBase = "issue_source_doc_base";
    public static final int QUERY_COND_TYPE_IssueSourceDocBase = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSourceDocBase = "";

    public static final String QUERY_COND_NAME_IssueSourceDocDelivery = "issue_source_doc_delivery";
    public static final int QUERY_COND_TYPE_IssueSourceDocDelivery = 2;
    public static final String QUERY_COND_DEF_VAL_IssueSourceDocDelivery = "";

    /**
     * Read with getQueryCondDateVal in getQueryDurationAndOlder, where it becomes the first
     * element of the returned date list; the next constant becomes the second element.
     */
    public static final String QUERY_COND_NAME_IssuePlanStart0 = "issue_plan_start_0";
    public static final int QUERY_COND_TYPE_IssuePlanStart0 = 3;
    public static final String QUERY_COND_DEF_VAL_IssuePlanStart0 = "";

    public static final String QUERY_COND_NAME_IssuePlanStart1 = "issue_plan_start_1";
    public static final int QUERY_COND_TYPE_IssuePlanStart1 = 3;
    public static final String QUERY_COND_DEF_VAL_IssuePlanStart1 = "";

    /**
     * Read first as a string and, when not blank, as an int N in getQueryDurationAndOlder, which
     * turns it into the date N days before today.
     */
    public static final String QUERY_COND_NAME_IssuePlanStart2 = "issue_plan_start_2"; //設定N顯示最近N天的Issue
    public static final int QUERY_COND_TYPE_IssuePlanStart2 = 1;
    public static final String QUERY_COND_DEF_VAL_IssuePlanStart2 = "";

    public static final String QUERY_COND_NAME_ProjName = "proj_name"; // 只匯總專案中的某一個或某些專案的任務清單，值可以為空或專案的名稱
    public static final int QUERY_COND_TYPE_ProjName = 2;
    public static final String QUERY_COND_DEF_VAL_ProjName = "";

    public static final String QUERY_COND_NAME_WorksheetName = "worksheet_name"; // 只匯總日常工作管理中的某一個或某些日常工作的任務清單，值可以為空或日常工作的名稱
    public static final int QUERY_COND_TYPE_WorksheetName = 2;
    public static final String QUERY_COND_DEF_VAL_WorksheetName = "";

// QUERY_COND constants --------------------------------------------------end

    private final static Logger LOGGER = LoggerFactory.getLogger(MarsReportHandler4TaskflowReport.class);

    /**
     * Static, so every constructor call overwrites it for all instances of this class at once.
     */
    private static Company _staticCompany=null;
    private Company _company=null;
    private User _user=null;
    private List<Issue> _issueResults = new ArrayList<Issue>();
    private boolean _doesNeverQuery = true;
    private MarsModule _marsModule = null;
    /**
     * Consulted only with contains() in getShowAttrsOrderAndAttrsNameOrder, to decide which
     * configured I, A and R attributes join _showAttrsOrder.
     */
    private final List<String> _attrsOrder = new ArrayList<String>();
    /**
     * Cleared and rebuilt on each call to getShowAttrsOrderAndAttrsNameOrder; an empty value means
     * the attribute has no sum or average rule.
     */
    private final Map<String, String> _showAttr2OperationMap = new HashMap<String, String>(); // key=ex: 'I32', 'A33', 'R52'; value=operation ex: 'S', 'A'
    private final List<String> _showAttrsOrder = new ArrayList<String>(); // ex: 'I32', 'I101', 'A33', 'A44', 'R52'
    /**
     * Kept parallel to _showAttrsOrder: getShowAttrsOrderAndAttrsNameOrder reads element i of both
     * together. An element is null when no UDA definition matched the reference number.
     */
    private final List<MarsUdaDef> _showAttrs = new ArrayList<MarsUdaDef>();
    private final List<String> _columnTitleList = new ArrayList<String>();
    /**
     * The key is the process instance key, and each list holds that instance's flow logs in the
     * order returned. convertToJsonArray treats the first log as the start and the last as the
     * latest step. queryForTaskFlowReport replaces the initial empty map wholesale.
     */
    private Map<Integer, List<TaskFlowLogObject>> taskFlowReportResultMaps = new LinkedHashMap<>(); // 記錄查詢後的結果
    /**
     * One JSONObject per process instance, each with a details array; exportToXls writes one sheet
     * row per detail.
     */
    private JSONArray taskFlowReportResultArray = new JSONArray();
    /**
     * The inner map goes from a group's base detail index to all detail indices in that group,
     * counted from the instance's first detail row. exportToXls adds the sheet row to turn them
     * into absolute rows.
     */
    private Map<Integer, Map<Integer, List<Integer>>> multiDecisionKey2RowsMap = new HashMap<>(); // 記錄須要合併的儲存格位置
    /**
     * Holds the same JSONObject instances as taskFlowReportResultArray, in the same order, for
     * query to return.
     */
    private List<JSONObject> taskFlowReportResultList = new ArrayList<>();
    /**
     * Set to true when any shown issue attribute has a matching rule with sum or average enabled;
     * once set, it stays true for the life of the instance.
     */
    private boolean _isDoOperation = false;

    /**
     * Supplies every label written to the sheet, and the type and source names in the JSON rows.
     */
    private CtuResourceBundle _rb;

    /**
     * Passes a null master and leaves _company, _user, _marsModule and _rb null. Any method that
     * dereferences one of them throws NullPointerException on an instance built this way.
     */
    public MarsReportHandler4TaskflowReport() {
        super(null);
    }

    protected MarsReportHandler4TaskflowReport(MarsReport master, Company company, User user, MarsModule marsModule) {
        super(master);
        // Runs after super(master) has stored the master, because getReportRule reads
        // _master.getReportKey(). The rules must be loaded before
        // getShowAttrsOrderAndAttrsNameOrder scans them.
        _marsReportRuleList = getReportRule();
        this._company = company;
        this._staticCompany =company;
        this._user = user;
        this._marsModule = marsModule;
        // company must be non-null here, since the resource bundle is taken from it immediately.
        this._rb = this._company.getResourceBundle();
    }

    /**
     * Results change only through queryForTaskFlowReport, so there is nothing to refresh here.
     */
    @Override
    public synchronized void refreshQuery() {
        // Nothing to do
    }

    @Override
    public synchronized List<JSONObject> query(boolean multiTextShowInHtmlTypeFlag) {
        return this.taskFlowReportResultList;
    }

    /**
     * All three chart getters return null, so callers must handle a missing chart.
     */
    @Override
    public ResourceChart getMadePieChart() {
        return null;
    }

    @Override
    public ResourceChart getMadeBarChart() {
        return null;
    }

    @Override
    public ResourceChart getMadeLineChart() {
        return null;
    }

    /**
     * Export query results to Excel format.
     *
     * @param destOutputStream    OutputStream to write data to
     * @param titleMap            Report titles and summary information
     * @return true if successful, false otherwise
     */
    @Override
    public boolean exportToXls(Map titleMap, OutputStream destOutputStream) {

        Workbook wb = new HSSFWorkbook();

        long t0 = System.currentTimeMillis();
        boolean isSuccessful = false;
        try {
            // The private overload fills wb from taskFlowReportResultArray and returns true
            // whenever it finishes. Any runtime exception is logged and rethrown rather than
            // turned into false.
            isSuccessful = exportToXls(titleMap, wb);
        } catch (Exception e) {
            LOGGER.error("exportToXls error", e);
            throw e;
        }
        // The logged time covers building the workbook only, not writing it out.
        long t2 = System.currentTimeMillis();
        LOGGER.info("exportToXls of generateTaskFlowReport takes {} ms", (t2 - t0));

        if(isSuccessful == false)
            return false;

        try {
            // destOutputStream is neither opened nor closed here, so the caller owns its lifetime;
            // a write failure is reported as false.
            wb.write(destOutputStream);
        } catch (IOException e) {
            LOGGER.warn("exportToXls():write to destOutputStream", e);
            return false;
        }

        return true;
    }

    @Override
    public boolean validateFormSetting(ValidationException ve, FormSetting fs, String fsNameSuffix) {
        // 這各ReportHandler並不會呼叫componentStoreAnswers，所以validation不會做什麼
        // 且componentStoreAnswers需要把原始資訊儲存起來，而validation也不會有broadcast的通知
        return true;
    }

    /**
     * 取得匯出 excel 檔案路徑Path
     *
     * @param queryFs form 
     * @return excel 檔案路徑
     */
    @Override
    public Path exportXlsToTmpFolder(Company company, User user,
        User user4ReportOwner, MarsReport report, FormSetting<?> queryFs) {
        // A random UUID name keeps concurrent exports from sharing one file in the temp folder.
        String tempId = UUID.randomUUID().toString();
        String tmpPath = companyIF.getTmpDir(company);
        Path path = Paths.get(tmpPath, tempId + ".xls");

        // try-with-resources closes the file stream on both success and failure, and that close
        // flushes the buffered wrapper.
        try(OutputStream tmpOutputStream = new BufferedOutputStream(new FileOutputStream(path.toString()))) {
            // The export goes through the handler that the report returns for the report owner,
            // while the title map is built for the requesting user and their query form.
            if (!report.getMarsReportHandler(company, user4ReportOwner)
                .exportToXls(marsIF.getTaskFlowReportTitleMap(company, user, queryFs), tmpOutputStream)) {
                // Turning a false result into an exception lets one catch block log both kinds of
                // failure and return null. Callers must therefore check for null rather than a
                // path.
                throw new Exception("Unable to export Excel to tmp folder");
            }
        } catch (Exception e) {
            LOGGER.error("Fail to attach excel", e);
            return null;
        }
        return path;
    }

    private List<MarsReportRule> getReportRule() {
        // Requires _master to be set, which the constructor ensures by calling this only after
        // super(master).
        List<MarsReportRule> rules = marsReportAux.loadMarsReportRules(_master.getReportKey());

        return rules;
    }

    private String computeHttpsUrl(Company company){
        // Joins the scheme chosen by _app.isHTTPSEnabled, the common server name and the matching
        // port path. It then appends "/", the company's domain ID and a trailing "/", so links
        // built on it only add a command and parameters.
        Domain domain = domainIF.getDomainByDomainID(company.getDomainId());

        String basHttps = "";
        if(_app.isHTTPSEnabled()) {
            basHttps ="https://"+_app.getCommonServerName()+_app.getHttpsPortPath();
        } else {
            basHttps ="http://"+_app.getCommonServerName()+_app.getHttpPortPath();
        }
        return basHttps+"/"+domain.getDomainID()+"/";
    }

    private boolean exportToXls(Map titleMap, Workbook wb) {
        // Layout: five title rows take rows 0 to 4, two rows are skipped, the header goes on row 7
        // and the first record starts on row 8. A record writes its instance fields once on its
        // first row, then one row per detail, then a blank row before the next record.
        final MarsReportHandler.XlsStyle style = newXlsStyle(wb);
        Sheet sheet = marsReportAux.getSheet(wb, _master.getReportName());

        // specify col index
        final int contentColSource = 0;
        // Columns 0 to 6 hold per-instance fields, written once on a record's first row; columns 7
        // to 12 hold per-detail fields, written on every detail row. The merge pass relies on
        // contentColState being the column whose cells convertToJsonArray blanks inside a group.
        final int contentColType = 1;
        final int contentColSummary = 2;
        final int contentColStarter = 3;
        final int contentColStartAt = 4;
        final int contentColCurrentState = 5;
        final int contentColFinishedAt = 6;
        final int contentColState = 7;
        final int contentColExecutedBy = 8;
        final int contentColStartAtDetail = 9;
        final int contentColFinishedAtDetail = 10;
        final int contentColExecutionTime = 11;
        final int contentColAction = 12;

        int row = 0;
        int col = 0;
        // 匯出欄位說明
        marsReportAux.setValue(sheet, row++, col, (String) titleMap.get("company_name") , style.title);
        marsReportAux.setValue(sheet, row++, col, (String) titleMap.get("report_name") , style.title);
        marsReportAux.setValue(sheet, row++, col, _rb.getString("wm.label.multi_proj_report_maker") + ":" +(String) titleMap.get("user_name") , style.title);
        marsReportAux.setValue(sheet, row++, col, _rb.getString("wm.label.multi_proj_report_date") + ":" + (String) titleMap.get("now_date"), style.title);
        marsReportAux.setValue(sheet, row++, col, _rb.getString("wm.label.query_range") + ":" + (String) titleMap.get("query_range"), style.title);
        // 與資料分開
        row += 2;
        // 匯出表頭
        marsReportAux.setValue(sheet, row, contentColSource, _rb.getString("wm.label.source"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColType, _rb.getString("wm.label.type"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColSummary, _rb.getString("wm.label.object_summary"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColStarter, _rb.getString("wm.label.todo_owner"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColStartAt, _rb.getString("wm.label.taskFlow_create_time"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColCurrentState, _rb.getString("wm.label.current_status"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColFinishedAt, _rb.getString("wm.label.final_finished_at"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColState, _rb.getString("wm.label.status_in_taskflow"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColExecutedBy, _rb.getString("wm.label.executor"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColStartAtDetail, _rb.getString("wm.label.start_at_in_taskflow"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColFinishedAtDetail, _rb.getString("wm.label.finished_at_in_taskflow"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColExecutionTime, _rb.getString("wm.label.execution_time_in_taskflow"), style.styleForHeadPure);
        marsReportAux.setValue(sheet, row, contentColAction, _rb.getString("wm.label.execution_action"), style.styleForHeadPure);

        int i = 0;
        // Keys follow column order 0 to 12 through i++. A column added or moved must be changed
        // both in the constants and in this sequence, or cells take the wrong alignment.
        Map alignmentMap = new HashMap();
        alignmentMap.put(i++, style.left); // contentColSource
        alignmentMap.put(i++, style.left); // contentColType
        alignmentMap.put(i++, style.left); // contentColSummary
        alignmentMap.put(i++, style.left); // contentColStarter
        alignmentMap.put(i++, style.center); // contentColStartAt
        alignmentMap.put(i++, style.left); // contentColCurrentState
        alignmentMap.put(i++, style.center); // contentColFinishedAt
        alignmentMap.put(i++, style.left); // contentColState
        alignmentMap.put(i++, style.left); // contentColExecutedBy
        alignmentMap.put(i++, style.center); // contentColStartAtDetail
        alignmentMap.put(i++, style.center); // contentColFinishedAtDetail
        alignmentMap.put(i++, style.right); // contentColExecutionTime
        alignmentMap.put(i++, style.left); // contentColAction

        // content
        if(this.taskFlowReportResultArray == null || this.taskFlowReportResultArray.isEmpty()){
            marsReportAux.setValue(sheet, row - 1, contentColSource, "(" + _rb.getString("wm.label.task_report_empty") + ")"
                , style.title);
        }
        // Data starts on the row right after the header.
        row += 1;
        // todo owners合併群組
        Map<Integer, List<Integer>> merge = new HashMap<>();
        int currentGroup = 0;
        for (Object result : this.taskFlowReportResultArray) {
            JSONObject item = (JSONObject) result;

            marsReportAux.setValue(sheet, row, contentColSource, item.getString("source"), (CellStyle) alignmentMap.get(contentColSource));
            marsReportAux.setValue(sheet, row, contentColType, item.getString("type"), (CellStyle) alignmentMap.get(contentColType));
            marsReportAux.setValue(sheet, row, contentColSummary, item.getString("summary"), (CellStyle) alignmentMap.get(contentColSummary));
            marsReportAux.setValue(sheet, row, contentColStarter, item.getString("starter"), (CellStyle) alignmentMap.get(contentColStarter));
            marsReportAux.setValue(sheet, row, contentColStartAt, item.getString("start_at"), (CellStyle) alignmentMap.get(contentColStartAt));
            marsReportAux.setValue(sheet, row, contentColCurrentState, item.getString("current_state"), (CellStyle) alignmentMap.get(contentColCurrentState));
            marsReportAux.setValue(sheet, row, contentColFinishedAt, item.getString("finished_at"), (CellStyle) alignmentMap.get(contentColFinishedAt));

            // getInt throws JSONException when a record lacks an int key, which aborts the export;
            // convertToJsonArray always puts one.
            int taskkey = item.getInt("key");
            // 如果任務存在於 multiDecisionKey2RowsMap 中，請使用 multiDecisionKey2RowsMap 中的資料進行合併    
            if(multiDecisionKey2RowsMap.containsKey(taskkey)) {
                Map<Integer, List<Integer>> multiDecisionKeyMap = multiDecisionKey2RowsMap.get(taskkey);
                for (Map.Entry<Integer, List<Integer>> groupEntry : multiDecisionKeyMap.entrySet()) {
                    List<Integer> currentGroupRows = groupEntry.getValue();
                    if (currentGroupRows.size() > 1) {
                        // 將群組中的所有行加上偏移值，將行號從群組內的相對值移動到
                        // Apache POI Workbook物件中的實際行號
                        int currentRow = row; 
                        List<Integer> adjustedRows = currentGroupRows.stream()
                            .map(r -> r + currentRow)
                            .collect(Collectors.toList());
    
                        merge.put(currentGroup++, adjustedRows);

                    }
                }
            } 

            // 從 Json物件中分別檢索與 JSONArray相關的索引
            JSONArray details = item.getJSONArray("details");
            for (Object detail : details) {
                JSONObject detailItem = (JSONObject) detail;

                marsReportAux.setValue(sheet, row, contentColState, detailItem.getString("state"), (CellStyle) alignmentMap.get(contentColState));
                marsReportAux.setValue(sheet, row, contentColExecutedBy, detailItem.getString("executed_by"), (CellStyle) alignmentMap.get(contentColExecutedBy));
                marsReportAux.setValue(sheet, row, contentColStartAtDetail, detailItem.getString("state_start_at"), (CellStyle) alignmentMap.get(contentColStartAtDetail));
                marsReportAux.setValue(sheet, row, contentColFinishedAtDetail, detailItem.getString("executed_at"), (CellStyle) alignmentMap.get(contentColFinishedAtDetail));
                marsReportAux.setValue(sheet, row, contentColExecutionTime, detailItem.getString("execution_time"), (CellStyle) alignmentMap.get(contentColExecutionTime));
                marsReportAux.setValue(sheet, row, contentColAction, detailItem.getString("action"), (CellStyle) alignmentMap.get(contentColAction));

                row += 1;
            }
            // 與下每個 JSONObject記錄分開
            row += 1;
        }

        // 合併儲存格
        for (Map.Entry<Integer, List<Integer>> groupEntry : merge.entrySet()) {
            List<Integer> currentGroupRows = groupEntry.getValue();
            if (!currentGroupRows.isEmpty()) {
                // 按照順序存取首尾資料
                Integer startRow = currentGroupRows.get(0);
                Integer endRow = currentGroupRows.get(currentGroupRows.size() - 1);
                String cellValue = ""; // 從要合併的第一個儲存格取得valure
                Row tempRow = sheet.getRow(startRow);
                if (tempRow != null) {
                    Cell tempCell = tempRow.getCell(contentColState);
                    if (tempCell != null) {
                        cellValue = tempCell.getStringCellValue();
                    }
                }
                // A blank first state skips the merge for that group, so its rows stay separate.
                if(!cellValue.isBlank()){
                    marsReportAux.setValue(sheet, startRow, endRow, contentColState, contentColState, cellValue, style.left);
                }
            }
        }
        // autoSizeColumn
        marsReportAux.sizeColumnWidth(sheet, contentColSource, contentColAction, 0);

        LOGGER.info("exportToXls for taskFlow report: titleMap is {} , and mergeCellsMap is {}", titleMap, merge);
        return true;
    }

    /**
     * Rebuilds _showAttrsOrder and _showAttr2OperationMap from the master's comma-separated issue,
     * action and related attribute lists, keyed with the prefixes I, A and R. It returns the depth
     * numbers taken from the depth decorators of each shown attribute with a reference number from
     * 0 to 199 and UDA type code 17.
     */
    private List<String> getShowAttrsOrderAndAttrsNameOrder() throws ServerException {
        //Task Attributes or Related Task Attributes: ex: I32, R52
        this._showAttrsOrder.clear();
        this._showAttr2OperationMap.clear();

        int issueTypeKey = getQueryCondIntVal(QUERY_COND_NAME_IssueType);
        // Collectors.toMap throws IllegalStateException on a duplicate reference number, so the
        // issue type's UDA definitions must have unique ones.
        Map<Integer,MarsUdaDef> mainIssueTypeUdaDefs = this._marsModule.getMarsUda().getAllUdaOrder(issueTypeKey)
            .stream().collect(Collectors.toMap(MarsUdaDef::getUdaRefNo, u -> u));
        Map<Integer,MarsUdaDef> relatedIssueTypeUdaDefs = new HashMap<>();

        for (String issueAttrs : CtuUtil.makeTokens(this._master.getIssueAttrs(), ",")) {
            // Blank tokens, such as those left by a trailing comma, are skipped.
            if (issueAttrs.trim().isEmpty()) {
                continue;
            }
            String makeOperation = "";
            // Each token must be a bare integer: Integer.parseInt throws NumberFormatException on
            // anything else, including surrounding spaces.
            int ref = Integer.parseInt(issueAttrs);

            // Because of the break, the first rule with the same reference number decides. Sum is
            // appended before average, so a rule with both gives "SA".
            for(MarsReportRule reportRule:this._marsReportRuleList){
                if(ref == reportRule.getUdaRefNo()){
                    if(reportRule.showSum()){
                        makeOperation += "S";
                        this._isDoOperation = true;
                    }
                    if(reportRule.showAvg()){
                        makeOperation += "A";
                        this._isDoOperation = true;
                    }
                    break;
                }
            }
            // Every issue attribute gets an entry here, holding "" when no rule applies.
            this._showAttr2OperationMap.put("I" + ref, makeOperation);
            // 若User有搜尋紀錄:_attrsOrder= "R52",另外再包含UDA選取的欄位,_showAttrsOrder=  "R52", "I32",
            if (this._attrsOrder.contains("I" + ref)) {
                this._showAttrsOrder.add("I" + ref);
                this._showAttrs.add(mainIssueTypeUdaDefs.get(ref));
            }
        }
        for (String actionAttrs : CtuUtil.makeTokens(this._master.getActionAttrs(), ",")) {
            if (actionAttrs.trim().isEmpty()) {
                continue;
            }

            // A repeated token in the action list is skipped after its first entry.
            if(this._showAttr2OperationMap.containsKey("A" + actionAttrs)){
                continue;
            }
            this._showAttr2OperationMap.put("A" + actionAttrs, "");
            if(this._attrsOrder.contains("A"+actionAttrs)){
                this._showAttrsOrder.add("A"+actionAttrs);
                this._showAttrs.add(mainIssueTypeUdaDefs.get(Integer.parseInt(actionAttrs)));
            }

        }
        for (String relatedAttrs : CtuUtil.makeTokens(this._master.getRelatedIssueAttrs(), ",")) {
            if (relatedAttrs.trim().isEmpty()) {
                continue;
            }

            if(this._showAttr2OperationMap.containsKey("R" + relatedAttrs)){
                continue;
            }

            this._showAttr2OperationMap.put("R" + relatedAttrs, "");
            // 若User有搜尋紀錄 _attrsOrder= "R52",另外再包含UDA選取的欄位，_showAttrsOrder=  "R52", "I32",
            if(this._attrsOrder.contains("R"+relatedAttrs)){
                //_showAttrsOrder= "R32", "R52"
                this._showAttrsOrder.add("R"+relatedAttrs);
                this._showAttrs.add(relatedIssueTypeUdaDefs.get(Integer.parseInt(relatedAttrs)));
            }
        }

        LOGGER.info("show attribute: {}",this._showAttrsOrder);

        List<String> showAttrsNameOrder = new ArrayList<>();
        UdaMultiLayerSelectHelper udaMultiLayerSelectHelper = null;
        int refNo = 0;
        String attribute = "";
        MarsUdaDef uda = null;
        // Index i reads the same attribute from _showAttrsOrder and _showAttrs. substring(1) drops
        // the I, A or R prefix, so "I32" gives 32.
        for(int i = 0; i < this._showAttrsOrder.size(); i++){
            attribute = this._showAttrsOrder.get(i);
            refNo = Integer.parseInt(attribute.substring(1));
            uda = this._showAttrs.get(i);
            if(refNo >= 0 && refNo <= 199 && uda != null){
                if(uda.getUdaType() == 17){
                    udaMultiLayerSelectHelper = new UdaMultiLayerSelectHelper();
                    List<String> depthList = udaMultiLayerSelectHelper.getDepthList(uda.getUdaAttr4());
                    for(String depthDecorator : depthList){
                        //depthDecorator ex: title_1_description_where
                        String[] decorator = depthDecorator.split("_");
                        //decorator[1] => 1
                        showAttrsNameOrder.add(decorator[1]);
                    }
                }
            }
        }
        return showAttrsNameOrder;
    }
    /**
     * Builds an array indexed by UDA reference number from the condition names starting with
     * "uda"; for example, "uda15" fills index 15, and indices without a condition stay null. A
     * number above 199 throws ArrayIndexOutOfBoundsException, and a remainder that is not a number
     * throws NumberFormatException.
     */
    private String[] getQueryCondUDAVal(){
        // uda1~uda199
        String[] UDAArray = new String[200];
        for (String condUDAName : getCondNameM2Type().keySet()) {
            if (condUDAName.startsWith("uda")) {
                int refNo = Integer.parseInt(condUDAName.replace("uda", ""));
                UDAArray[refNo] = getQueryCondVal(condUDAName);
            }
        }

        return UDAArray;
    }

    /**
     * Builds the same issue-type, UDA and plan-start clauses as getQueryExtraWhere, ended with the
     * platform line separator. It then adds a clause on isu.root_obj_key: an IN list of the chosen
     * keys when the worksheet flag is "Y" and keys were given. When the flag is "Y" with no keys,
     * it uses an IN list of all the company's worksheet keys, or no clause if that list is empty;
     * without the flag, it adds a comparison below zero.
     */
    private String getWorksheetsExtraWhere() {
        StringBuilder worksheetsExtraWhereSQL = new StringBuilder(" ");
        String newLine = System.getProperty("line.separator");

        String issueTypeQuery = marsReportAux
            .genExtraWhere4IssueType(getQueryCondIntVals(QUERY_COND_NAME_IssueType));
        if (!issueTypeQuery.trim().equals("")) {
            worksheetsExtraWhereSQL.append("AND (").append(issueTypeQuery).append(")").append(newLine);
        }

        String udaQuery = marsReportAux
            .genExtraWhere4UDA(this._master.getCompanyKey(), getQueryCondIntVal(QUERY_COND_NAME_IssueType),
                getQueryCondUDAVal());
        if (!udaQuery.trim().equals("")) {
            worksheetsExtraWhereSQL.append("AND (").append(udaQuery).append(")").append(newLine);
        }
        String issuePlanStartQuery = marsReportAux
            .genExtraWhere4IssuePlanStart(
                getQueryDurationAndOlder(QUERY_COND_NAME_IssuePlanStart0, QUERY_COND_NAME_IssuePlanStart1,
                    QUERY_COND_NAME_IssuePlanStart2));
        if (!issuePlanStartQuery.trim().equals("")) {
            worksheetsExtraWhereSQL.append("AND (").append(issuePlanStartQuery).append(")").append(newLine);
        }

        // The comparison trims and ignores case, so "y" and " Y " also count as set.
        boolean hasIssueSourceWorksheets = getQueryCondVal(QUERY_COND_NAME_IssueSourceWorksheets).trim().equalsIgnoreCase("Y");
        List<Integer> worksheetsKeyList = getQueryCondIntVals(QUERY_COND_NAME_WorksheetsKey);

        if(hasIssueSourceWorksheets && worksheetsKeyList.size() > 0){
            worksheetsExtraWhereSQL.append("AND (isu.root_obj_key IN ( ");
            for (int worksheetsKey : worksheetsKeyList) {
                worksheetsExtraWhereSQL.append(worksheetsKey);
                worksheetsExtraWhereSQL.append(",");
            }
            // Drops the last character, the comma after the final key; for example, keys 5 and 7
            // give "isu.root_obj_key IN ( 5,7 )" followed by the bracket closing the AND clause.
            // Keys are appended as ints, so only digits and minus signs enter this part of the
            // text.
            String tempResultStr = worksheetsExtraWhereSQL.substring(0, worksheetsExtraWhereSQL.length() - 1);
            worksheetsExtraWhereSQL.setLength(0);
            worksheetsExtraWhereSQL.append(tempResultStr);
            worksheetsExtraWhereSQL.append(" ) ");
            worksheetsExtraWhereSQL.append(newLine);
            worksheetsExtraWhereSQL.append(" ) ");
            worksheetsExtraWhereSQL.append(newLine);
        } else if (hasIssueSourceWorksheets){
            // With the flag set but no key chosen, every worksheet key of the company goes into
            // the IN list.
            List<Integer> allWorksheetsObjKeyList = workSheetIF.findWorksheetsObjKeyList(this._company);
            if(allWorksheetsObjKeyList.size() > 0){
                worksheetsExtraWhereSQL.append("AND (isu.root_obj_key IN ( ");
                for (int worksheetsKey : allWorksheetsObjKeyList) {
                    worksheetsExtraWhereSQL.append(worksheetsKey);
                    worksheetsExtraWhereSQL.append(",");
                }
                String tempResultStr = worksheetsExtraWhereSQL.substring(0, worksheetsExtraWhereSQL.length() - 1);
                worksheetsExtraWhereSQL.setLength(0);
                worksheetsExtraWhereSQL.append(tempResultStr);
                worksheetsExtraWhereSQL.append(" ) ");
                worksheetsExtraWhereSQL.append(newLine);
                worksheetsExtraWhereSQL.append(" ) ");
                worksheetsExtraWhereSQL.append(newLine);
            }
        } else {
            // With the flag off, this comparison is always appended, restricting results to root
            // keys below zero.
            worksheetsExtraWhereSQL.append("AND (isu.root_obj_key < 0) ");
            worksheetsExtraWhereSQL.append(newLine);
        }

        return worksheetsExtraWhereSQL.toString();
    }

    private String getQueryExtraWhere() {
        // Starts with a space so the result can follow existing SQL text directly; when every
        // fragment is blank, the result is just " ".
        StringBuilder ret = new StringBuilder(" ");
        // 單據類型可能多選，使用OR連接
        String issueTypeQuery = marsReportAux
            .genExtraWhere4IssueType(getQueryCondIntVals(QUERY_COND_NAME_IssueType));
        // Blank fragments from marsReportAux are dropped rather than producing an empty "AND ()".
        if (!issueTypeQuery.trim().equals("")) {
            ret.append("AND (").append(issueTypeQuery).append(")\n");
        }

        String udaQuery = marsReportAux
            .genExtraWhere4UDA(this._master.getCompanyKey(),getQueryCondIntVal(QUERY_COND_NAME_IssueType), getQueryCondUDAVal());
        if (!udaQuery.trim().equals("")) {
            ret.append("AND (").append(udaQuery).append(")\n");
        }
        String issuePlanStartQuery = marsReportAux
            .genExtraWhere4IssuePlanStart(
                getQueryDurationAndOlder(QUERY_COND_NAME_IssuePlanStart0, QUERY_COND_NAME_IssuePlanStart1,
                    QUERY_COND_NAME_IssuePlanStart2));
        if (!issuePlanStartQuery.trim().equals("")) {
            ret.append("AND (").append(issuePlanStartQuery).append(")\n");
        }

        return ret.toString();
    }

    /**
     * Returns three CtuDates in a fixed order: the date from cond_1, the date from cond_2, and
     * either the date cond_3 days before today or a new CtuDate when cond_3 is blank.
     * genExtraWhere4IssuePlanStart receives the list in that order.
     */
    private List<CtuDate> getQueryDurationAndOlder(String cond_1, String cond_2, String cond_3) {
        final List ret = new ArrayList();
        ret.add(getQueryCondDateVal(cond_1));
        ret.add(getQueryCondDateVal(cond_2));
        final String cond_3Str = getQueryCondVal(cond_3);
        if (!cond_3Str.trim().equals("")) {
            final int older = getQueryCondIntVal(cond_3);
            final CtuDate today = new CtuDate();
            today.setToToday();
            final Calendar ago = Calendar.getInstance();
            // Calendar months are zero-based, so getMonth() - 1 treats CtuDate months as
            // one-based. Adding -older to DAY_OF_YEAR rolls across month and year ends; for
            // example, N = 3 on the 2nd of a month gives the second-last day of the previous
            // month.
            ago.set(today.getYear(), today.getMonth() - 1, today.getDay());
            ago.add(Calendar.DAY_OF_YEAR, -older);
            final CtuDate olderDate = new CtuDate();
            olderDate.setDate(CtuDate.getYYYYMMDD(ago));
            ret.add(olderDate);
        } else {
            ret.add(new CtuDate());
        }
        return ret;
    }

    /**
     * Returns the field itself, which each convertToJsonArray run replaces with a new array.
     */
    public JSONArray getTaskFlowReportResultArray() {
        return this.taskFlowReportResultArray;
    }
    
    /**
     * Walks taskFlowReportResultMaps in its iteration order and turns each non-empty log list into
     * a row. It then replaces taskFlowReportResultArray and taskFlowReportResultList, and puts
     * each instance's merge groups into multiDecisionKey2RowsMap under its key, replacing any
     * earlier entry for that key.
     */
    public JSONArray convertToJsonArray() {
        JSONArray jsonArray = new JSONArray();
        // A one-element array lets the lambda accumulate a count, since captured locals must be
        // effectively final.
        int[] totalResultSize = {0};
        this.taskFlowReportResultMaps.forEach((processInstanceKey, taskFlowLogs) -> {
            if (taskFlowLogs == null || taskFlowLogs.isEmpty()) return;

            Map<Integer, List<Integer>> mergeMapping = new LinkedHashMap<>();
            // Minute precision in the JVM's default time zone; each instance gets its own
            // formatter.
            SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm");

            // The first log supplies the starter, summary, type, source and start time. The last
            // log supplies the current state and, when its next state ends the flow, the finish
            // time.
            TaskFlowLogObject firstLog = taskFlowLogs.get(0);
            TaskFlowLogObject lastLog = taskFlowLogs.get(taskFlowLogs.size() - 1);
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("key", processInstanceKey);
            jsonObject.put("type", parseSourceTypeString(firstLog.getType()));
            jsonObject.put("summary", firstLog.getSummary());
            // The link is stored in the JSON row, but exportToXls writes no column for it.
            jsonObject.put("link", parseLinkString(firstLog.getSourceType(), firstLog.getRootObjKey(), firstLog.getSourceObjKey()));
            jsonObject.put("source", parseSourceString(firstLog.getSource()));
            jsonObject.put("starter", firstLog.getUserNameConcatId());
            jsonObject.put("start_at", DATE_FORMAT.format(firstLog.getExecutedAt()));
            jsonObject.put("current_state", lastLog.getStateAfterExecuteAction());
            if (lastLog.isNextStateFinishedOrRejected()) {
                jsonObject.put("finished_at", DATE_FORMAT.format(lastLog.getExecutedAt()));
            } else {
                jsonObject.put("finished_at", "");
            }

            List<JSONObject> detailsList = new ArrayList<>();

            // 處理 detailsList, 使用 for loop 從 taskFlowLogs 的第二筆開始讀取log生成detailObject 
            for(int i = 1; i < taskFlowLogs.size(); i++) {
                TaskFlowLogObject log = taskFlowLogs.get(i);
                JSONObject detailObj = new JSONObject();
                detailObj.put("state", log.getCurrentState());
                detailObj.put("executed_by", log.getUserNameConcatId());
                detailObj.put("state_start_at", DATE_FORMAT.format(log.getExecutedAt()));
                detailObj.put("executed_at", DATE_FORMAT.format(log.getExecutedAt()));
                // Placeholders: the grouping pass below overwrites state_start_at and
                // execution_time for every grouped detail.
                detailObj.put("execution_time", "0.00");
                detailObj.put("action", log.getAction());
                detailsList.add(detailObj);
            }
            // 記錄狀態值分群資料 mark
            int currentGroupBase  = 0;
            // 第一列加入 mergeMapping  避免後續選擇問題
            mergeMapping.put(currentGroupBase, new ArrayList<>());
            mergeMapping.get(currentGroupBase).add(currentGroupBase);

            // 判斷狀態群組內含意紀錄
            for(int i = 1; i < detailsList.size(); i++) {
                TaskFlowLogObject currentLog = taskFlowLogs.get(i + 1);
                TaskFlowLogObject previousLog = taskFlowLogs.get(i);

                // 狀態存在意味群組，紀錄該筆索引
                if(currentLog.getCurrentStateInstanceKey() == previousLog.getCurrentStateInstanceKey()) {
                    mergeMapping.get(currentGroupBase).add(i);
                } else {
                    // 若為新群組，建立狀態值其中第一的索引資料
                    currentGroupBase  = i;
                    mergeMapping.put(currentGroupBase, new ArrayList<>());
                    mergeMapping.get(currentGroupBase).add(i);
                }
            }

            // 修正 detailsList 之狀態開始時間與狀態執行時間
            for (Map.Entry<Integer, List<Integer>> entry : mergeMapping.entrySet()) {
                int baseDetailIndex = entry.getKey();

                // 取得第一筆log
                int correspondingLogIndex = baseDetailIndex + 1;
                // correspondingLogIndex - 1 equals baseDetailIndex, the log just before the
                // group's first detail.
                Date baseStartDate = taskFlowLogs.get(correspondingLogIndex - 1).getExecutedAt();
                String baseStartDateStr = DATE_FORMAT.format(baseStartDate);

                List<Integer> groupDetailIndices = entry.getValue();

                // 修正detail的 執行開始時間與執行時間
                for (int pos = 0; pos < groupDetailIndices.size(); pos++) {
                    int detailIndex = groupDetailIndices.get(pos);
                    if(!detailsList.isEmpty()) {
                        JSONObject detailObj = detailsList.get(detailIndex);

                        detailObj.put("state_start_at", baseStartDateStr);
                        Date currentExecutedAt = taskFlowLogs.get(detailIndex + 1).getExecutedAt();
                        long diffMillis = currentExecutedAt.getTime() - baseStartDate.getTime();
                        double diffHours = diffMillis / (60.0 * 60 * 1000);
                        // String.format uses the default locale, so the decimal separator follows
                        // that locale.
                        detailObj.put("execution_time", String.format("%.2f", diffHours));

                        // Only the first row of a group keeps its state text; the rest are
                        // blanked, so the merged cell in exportToXls shows that single value.
                        if (pos > 0) detailObj.put("state", "");
                    }
                }
            }

            // 建立接續 detailObject 物件
            JSONArray detailsArray = new JSONArray();
            for (JSONObject detailObj : detailsList) {
                detailsArray.put(detailObj);
            }

            // 建立下一關狀態相關物件資料
            // 如果下一關不是結束也不是撤回，那就需要幫忙顯示下一關的詳細資訊
            if (!lastLog.isNextStateFinishedOrRejected()) {
                // Owners containing "*" are skipped in every branch below; only the others get a
                // pending row.
                String[] todoOwners = lastLog.getTodoOwner().split(",");
                
                // 判斷是否為多人決策
                if (lastLog.isCurrentStateMultiDecision() && !"B".equals(lastLog.getDirectionFlag())) {
                    // 取得當前需要決策的人數(剩餘待表決人數)
                    int requiredElectors = lastLog.getCurrentStateElectors();
                    // 取得最新 mergeMapping 中的 key, 及最後一組 detail 的索引(List<Integer>)
                    Integer lastGroupKey = null;
                    // mergeMapping is a LinkedHashMap, so the last key seen is the most recently
                    // inserted group.
                    for (Integer key : mergeMapping.keySet()) lastGroupKey = key;

                    List<Integer> lastGroup = lastGroupKey != null ? mergeMapping.get(lastGroupKey) : new ArrayList<>();
                   // 取得已經表決人數資料
                   int currentVotes = lastGroup.size();
                    // 如果當前需要決策的人數大於最後一組的人數
                    if (currentVotes < requiredElectors) {
                        // 取最後一個detail的索引值來取得最後一個狀態時間
                        String previousGroupStateStartAt = "";
                        if (!lastGroup.isEmpty()) {
                            int lastIndexInGroup = lastGroup.get(lastGroup.size() - 1);
                            // Group indices are positions in detailsList, and detailsArray was
                            // filled from it in order, so the same index points at the same
                            // detail.
                            previousGroupStateStartAt = detailsArray.getJSONObject(lastIndexInGroup).getString("state_start_at");
                        }
                        // 在最後一組加入detailObject
                        for (int i = 0; i < todoOwners.length; i++) {
                            String todoOwner = todoOwners[i];
                            if (!todoOwner.contains("*")) {
                                // 資料來源: 同一times所以取前一組的狀態開始時間
                                JSONObject detailObj = new JSONObject();

                                detailObj.put("state", "");
                                detailObj.put("executed_by", todoOwner);
                                detailObj.put("state_start_at", previousGroupStateStartAt);
                                detailObj.put("executed_at", "");
                                detailObj.put("execution_time", "");
                                detailObj.put("action", "");

                                detailsArray.put(detailObj);
                                int newIndex = detailsArray.length() - 1;
                                lastGroup.add(newIndex);
                                // Putting an existing key again keeps its place in the
                                // LinkedHashMap, so this group stays last.
                                mergeMapping.put(lastGroupKey, lastGroup); 
                            }
                        }
                        jsonObject.put("current_state", lastLog.getCurrentState());
                    } else {
                        // 如果當前需要決策的人數不大於最後一組的人數, 表示表決結束
                        // 直接進行新增detailObject
                        List<Integer> newGroup = new ArrayList<>();
                        // 下一關的所有detailObj 是由新的 mergeMapping 來管理
                        int newGroupBaseIndex = detailsArray.length();
                        for (int i = 0; i < todoOwners.length; i++) {
                            String todoOwner = todoOwners[i];
                            if (!todoOwner.contains("*")) {
                                JSONObject detailObj = new JSONObject();
                                detailObj.put("state",  newGroup.isEmpty() ? lastLog.getStateAfterExecuteAction() : "");
                                detailObj.put("executed_by", todoOwner);
                                detailObj.put("state_start_at", DATE_FORMAT.format(lastLog.getExecutedAt()));
                                detailObj.put("executed_at", "");
                                detailObj.put("execution_time", "");
                                detailObj.put("action", "");
                                detailsArray.put(detailObj);
                                newGroup.add(detailsArray.length() - 1);
                            }
                        }
                        mergeMapping.put(newGroupBaseIndex, newGroup); 
                    }
                } else {
                    // 單人決策的情況
                    boolean isFirstShownOwner = true;
                    for (int i = 0; i < todoOwners.length; i++) {
                        String todoOwner = todoOwners[i];
                        // 非處理者不顯示
                        if (!todoOwner.contains("*")) {
                            JSONObject detailObj = new JSONObject();

                            detailObj.put("state",  isFirstShownOwner ? lastLog.getStateAfterExecuteAction() : "");
                            detailObj.put("executed_by", todoOwner);
                            detailObj.put("state_start_at", DATE_FORMAT.format(lastLog.getExecutedAt()));
                            detailObj.put("executed_at", "");
                            detailObj.put("execution_time", "");
                            detailObj.put("action", "");

                            detailsArray.put(detailObj);

                            // 管理下一關的所有detailObj
                            if (isFirstShownOwner) {
                                isFirstShownOwner = false;
                                // 第一個處理者，建立新的mergeMapping索引
                                int newGroupBaseIndex = detailsArray.length() - 1;
                                List<Integer> newGroup = new ArrayList<>();
                                newGroup.add(newGroupBaseIndex);
                                mergeMapping.put(newGroupBaseIndex, newGroup);
                            } else {
                                // 非第一個處理者，依附於第一個處理者, 取得最後一組進行新增
                                Integer lastKey = null;
                                for (Integer key : mergeMapping.keySet()) lastKey = key;
                                if (lastKey != null) mergeMapping.get(lastKey).add(detailsArray.length() - 1);
                            }
                        }
                    }
                }
            }

            // 建立上層狀態相關物件資料
            boolean isParallel = lastLog.isCurrentStateMultiDecision() && !"B".equals(lastLog.getDirectionFlag());
            boolean nextIsFinal = lastLog.isNextStateFinishedOrRejected();
            boolean hasPendingTodo = false;
            String todoOwnerStr = lastLog.getTodoOwner();
            if (todoOwnerStr != null && !todoOwnerStr.trim().isEmpty()) {
                String[] owners = todoOwnerStr.split(",");
                for (String owner : owners) {
                    if (!owner.contains("*")) {
                        hasPendingTodo = true;
                        break;
                    }
                }
            }
            if (isParallel && nextIsFinal) {
                if (hasPendingTodo) {
                    jsonObject.put("current_state", lastLog.getCurrentState());
                    jsonObject.put("finished_at", "");
                    
                    // 如果當前狀態是平行審核，且下一關是結束，且還有待處理的人，則將待處理的人加入 detailsArray
                    if (isParallel && nextIsFinal && hasPendingTodo) {
                        // These pending rows are appended to detailsArray but added to no merge
                        // group, so each stays a separate row in the sheet.
                        String[] owners = lastLog.getTodoOwner().split(",");
                        for (String owner : owners) {
                            if (!owner.contains("*")) {
                                JSONObject pending = new JSONObject();
                                pending.put("state", "");
                                pending.put("executed_by", owner);
                                pending.put("state_start_at", DATE_FORMAT.format(lastLog.getExecutedAt()));
                                pending.put("executed_at", "");
                                pending.put("execution_time", "");
                                pending.put("action", "");
                                detailsArray.put(pending);
                            }
                        }
                    }
                } else {
                    jsonObject.put("current_state", lastLog.getStateAfterExecuteAction());
                    jsonObject.put("finished_at", DATE_FORMAT.format(lastLog.getExecutedAt()));
                }
            }

            // 放入 multiDecisionKey2RowsMap, 方便匯出excel進行cell merge
            this.multiDecisionKey2RowsMap.put(processInstanceKey, mergeMapping);
            //累加 details 數量為總長度
            totalResultSize[0] += detailsArray.length();
            jsonObject.put("details", detailsArray);
            jsonArray.put(jsonObject);
        });
        
        // Replaces the previous result even when no instance had logs, which leaves an empty array
        // for query and the export.
        this.taskFlowReportResultArray = jsonArray;
        LOGGER.info("TaskFlowReport result array size is {}", totalResultSize[0] + jsonArray.length());
        
        List<JSONObject> jsonObjectList = new ArrayList<>();
        for(int i = 0; i < jsonArray.length(); i++) {
            jsonObjectList.add(jsonArray.getJSONObject(i));
        }
        this.taskFlowReportResultList = jsonObjectList;

        LOGGER.info("multiDecisionKey2RowsMap of taskFlow report is {}", multiDecisionKey2RowsMap.toString());
        return jsonArray;
    }

    /**
     * valueOf throws for an unknown name and for null, and the catch then returns the raw string.
     * The two issue source types are also shown raw rather than as labels.
     */
    private String parseSourceTypeString(String sourceType) {
        try {
            TaskFlowLogSourceType type = TaskFlowLogSourceType.valueOf(sourceType);
            return switch (type) {
                case PROJECT -> _rb.getString("wm.label.project");
                case TASK, TASK_WITH_ISSUE -> _rb.getString("wm.label.task");
                case DOC, DOC_WITH_ISSUE -> _rb.getString("wm.label.document");
                case DOC_DELIVERY_IN_FROM_PROJ -> _rb.getString("wm.label.doc_delivery.inbound");
                case DOC_DELIVERY_OUT_FROM_PROJ -> _rb.getString("wm.label.doc_delivery.outbound");
                case ISSUE_FROM_PROJECT -> sourceType;
                case ISSUE_FROM_WORKSHEET_APP -> sourceType;
                case DOC_FROM_DOC_CENTER -> _rb.getString("wm.label.document");
                case DOC_FROM_DOC_CENTER_WITH_ISSUE -> _rb.getString("wm.label.document");
                case DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER -> _rb.getString("wm.label.doc_delivery.inbound");
                case DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER -> _rb.getString("wm.label.doc_delivery.outbound");
                default -> sourceType;
            };
        } catch (Exception e) {
            return sourceType;
        }
    }

    private String parseSourceString(String source) {
        // Switching on a null String throws NullPointerException, so every log must carry a
        // source; unknown sources are shown as they are.
        return switch (source) {
            case "cross_proj_doc_holder" -> _rb.getString("wm.label.doc_base");
            case "doc_delivery_center" -> _rb.getString("wm.label.doc_delivery");
            default -> source;
        };
    }

    /**
     * Returns "" for types without a case, such as TASK, DOC and DOC_FROM_DOC_CENTER, and for any
     * exception while building the link, including an unknown type name. A PROJECT row gives the
     * base URL + "p_view_proj_main?pkey=" + sourceObjKey, and a null sourceObjKey is appended as
     * the text "null".
     */
    private String parseLinkString(String sourceType, int rootObjKey, Integer sourceObjKey) {
        StringBuilder sb = new StringBuilder();
        try {
            String httpsUrl = computeHttpsUrl(this._company);
            TaskFlowLogSourceType type = TaskFlowLogSourceType.valueOf(sourceType);
            switch (type) {
                case PROJECT:
                    sb.append(httpsUrl);
                    sb.append("p_view_proj_main")
                        .append("?pkey=").append(sourceObjKey);
                    break;
                // The listed types share one "view?cmd=p_view_mars_issue" link that carries both
                // the root key and the source object key.
                case TASK_WITH_ISSUE, DOC_WITH_ISSUE,
                    DOC_DELIVERY_IN_FROM_PROJ, DOC_DELIVERY_OUT_FROM_PROJ,
                    DOC_FROM_DOC_CENTER_WITH_ISSUE,
                    DOC_DELIVERY_IN_FROM_DOC_DELIVERY_CENTER, DOC_DELIVERY_OUT_FROM_DOC_DELIVERY_CENTER:
                    sb.append(httpsUrl).append("view")
                        .append("?cmd=");
                    
                    sb.append("p_view_mars_issue")
                        .append("&pkey=").append(rootObjKey)
                        .append("&objKey=").append(sourceObjKey);
                    break;
                case ISSUE_FROM_PROJECT:
                    sb.append(httpsUrl);
                    sb.append("mars_checkout_issue_detail")
                        .append("?pkey=").append(rootObjKey)
                        .append("&objKey=").append(sourceObjKey);
                    break;
                case ISSUE_FROM_WORKSHEET_APP:
                    sb.append(httpsUrl);
                    sb.append("ws_view_issue_detail")
                        .append("?pkey=").append(rootObjKey)
                        .append("&objKey=").append(sourceObjKey);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            return "";
        }

        return sb.toString();
    }

    /**
     * Entry point that fills the report: it replaces the log map, rebuilds the JSON rows and merge
     * groups, and returns the raw map. query and the exports then read what this leaves behind.
     */
    public Map<Integer,List<TaskFlowLogObject>> queryForTaskFlowReport(JSONObject queryJSON) throws ServerException {
        this.taskFlowReportResultMaps = marsReportAux.generateTaskFlowReport(this._company,this._user,queryJSON);
        convertToJsonArray();

        return this.taskFlowReportResultMaps;
    }

}
