/*
 * Creates, updates, queries, serializes, archives and moves issues that belong to a worksheet or
 * to one of its master data rows, runs their task-flow processes, and moves issues to and from an
 * Excel template. Write paths persist through the DAO interfaces, reload the stored rows, then
 * index, log and notify. Triggers and some notifications wait until the Spring transaction
 * commits. Serialization pairs several helper lists with the input issues by index. Excel import
 * runs in stages: header checks, then row parsing into JSON keyed by column serial number, then
 * validation into the field names that the batch create and update methods read.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.CanRevokeProcess;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyOBS;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.LatestExecutedProcessState;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsBiaTitle;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.NotificationInfo;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.ProcessCounterSign;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.ToDo;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetIssueAuthorizer;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.StateDaoIF;
import com.fenmetia.tm.data.dao.ToDoDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.decorator.interrupt_call.leave_manage.InterruptCallQueue;
import com.fenmetia.tm.decorator.interrupt_call.leave_manage.LeaveMangeIssueModel;
import com.fenmetia.tm.server.converter.TableUdaValueParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Iterables;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The only instance state is the injected collaborators, the logger and the template root
 * directory. The UDA definition caches, worksheet caches and permission memos are local to each
 * call. The one object shared across calls and instances is the static thread pool.
 */
@Service
public class WorkSheetIssueIFImpl implements WorkSheetIssueIF {

    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * A static cached pool shared by every instance. It backs the two asynchronous notification
     * senders. It starts a new thread whenever all existing threads are busy, and it reclaims
     * threads after they have been idle for a while.
     */
    private static final ExecutorService executorService = Executors.newCachedThreadPool();

    // excel 行號, 第十三行英數字排列順序, 第十四行欄位序號, 第十六行開始為實際資料 (從零開始算)
    private static final int COLUMN_TYPE_ROW = 13;
    private static final int SERIAL_NUMBER_ROW = 14;
    /**
     * All three values are zero-based POI row indexes, so DATA_START_ROW 16 is spreadsheet row 17.
     * This is why checkCellContentLength reports r + 1 as the row number.
     */
    private static final int DATA_START_ROW = 16;

    @Autowired
    private Application app;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private MarsIF marsIF;
    @Autowired
    private EventIF eventIF;
    @Autowired
    private MarsDaoIF marsDaoIF;
    @Autowired
    private MarsUdaDefDaoIF marsUdaDefDaoIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private ObjIF objIF;
    @Autowired
    private UdaIF udaIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
    private TaskFlowExternalIF taskFlowExternalIF;
    @Autowired
    private WorkSheetDaoIF workSheetDaoIF;
    @Autowired
    private MasterDataDaoIF masterDataDaoIF;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private ToDoDaoIF toDoDaoIF;
    @Autowired
    private WorkSheetIF workSheetIF;
    @Autowired
    private MasterDataIF masterDataIF;
    @Autowired
    private SearchIF searchIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private UserIF userIF;
    @Autowired
    private StateDaoIF stateDaoIF;
    @Autowired
    private PushNotificationIF pushNotificationIF;
    @Autowired
    private IssuePushNotificationIF issuePushNotificationIF;
    @Autowired
    private TriggerIF triggerIF;

    /**
     * Root directory for static content. createWorkSheetIssueSampleXls reads its template from
     * <root>/common/sample_basic.xls.
     */
    @Value("${ContentRootDir}")
    private String contentRootDir;

    //建立預設任務流程
    @Override
    @Transactional
    public void createDefaultWorkSheetIssueProcesses(int companyKey, int workSheetObjKey) {
        // Copies the company-level process list, looked up with worksheet key 0, into the
        // worksheet once for each issue type. Types in status mode are skipped. So are types for
        // which the worksheet already has any process, so calling the method again adds nothing.
        // Each copy keeps the default-process flag of its source row and is stored with a final
        // flag of "Y". The whole loop runs in one transaction.
        logger.info("create default worksheet issue processes...");
        // 檢查所有的公司問題型態
        List<IssueType> issueTypes = marsIF.getIssueTypes(companyKey);
        for (IssueType issueType : issueTypes) {
            // 如果問題單類別處理模式為狀態，則直接略過
            if (issueType.isIssueProcessingModeStatus()) {
                continue;
            }
            // 已存在同類型的問題單任務流程
            List<IssueProcess> oldProcesses = marsIF.getIssueProcesses(workSheetObjKey, issueType.getIssueTypeKey());
            if (oldProcesses.size() > 0) {
                continue;
            }
            // 找到公司層級預設的任務流程，新增至工作表的任務流程中
            List<IssueProcess> defaultProcesses = marsIF.getIssueProcesses(0, issueType.getIssueTypeKey());
            for (IssueProcess issueProcess : defaultProcesses) {
                marsDaoIF.createIssueProcess(workSheetObjKey, issueType.getIssueTypeKey(),
                        issueProcess.getProcessKey(), issueProcess.getIsDefaultProcessFlag(), "Y");
            }
        }
    }

    // 搜尋
    @Override
    public List<Issue> queryWorkSheetIssue(Company company, User user, WorkSheet workSheet, IssueQuery query) throws ServerException {
        // Collects candidate issues according to the user's role. It then narrows them to the
        // issues this user may view in this worksheet and returns them sorted by ascending
        // issueObjKey. super_user and mars_admin get the company-wide search. Supervisors get
        // their own issues plus the company search limited to the organisations they manage.
        // Everyone else gets only their own issues.
        List<Issue> result;
        // 如果是公司最大或工作屬性總管理權限，可以搜尋公司內所有問題單
        if (user.hasRole("super_user") || user.hasRole("mars_admin")) {
            result = marsDaoIF.findWorkSheetIssuesByCompany(company.getCompanyKey(), query);
        } else {
            // 一般使用者可以搜尋自己相關的問題單
            if (user.isOrgSupervisor() || (user.getExtDirectedOrgList() != null && user.getExtDirectedOrgList().trim().length() > 0)) {
                // 主管看到部屬的工作清單
                result = marsDaoIF.findWorkSheetIssuesByUser(company.getCompanyKey(), user.getUserKey(), query);
                // 抓到主管目前負責的組織，並且抓到底下的組織
                OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0);
                Set<Integer> allChildOrgKeyList = marsIF.getUserCanManageOrgKeys(user, obsRoot);
                // 如果主管有負責的組織則搜尋保密屬性非密件以下的問題單
                if (allChildOrgKeyList.size() > 0) {
                    // These two settings are written into the caller's query object. They stay on
                    // it after the method returns and apply to any later search made with the same
                    // object.
                    query.excludeClassified = true;
                    query.allChildOrgKeyList = allChildOrgKeyList;
                    // The two searches can return the same issue. The first filter below removes
                    // the duplicates.
                    result.addAll(marsDaoIF.findWorkSheetIssuesByCompany(company.getCompanyKey(), query));
                }
            } else {
                result = marsDaoIF.findWorkSheetIssuesByUser(company.getCompanyKey(), user.getUserKey(), query);
            }
        }
        // 依照檢視權限過濾搜尋到的 WorkSheetIssue
        // 問題單歸屬於計畫 => 計畫需存在於 workSheet
        // 問題單屬於 workSheet => 都可以存取
        Set<Integer> parentObjKeys = result.stream().map(Issue::getParentObjKey).collect(Collectors.toSet());
        // The loader returns only parents that are master data rows of this worksheet, so the map
        // also works as a membership test. An issue whose parent is missing from it is dropped,
        // unless its parent type is 21.
        Map<Integer, MasterDataBase> parents = masterDataDaoIF.loadWorkSheetMasterDataByMasterDataObjKeys(
                company.getCompanyKey(), workSheet.getWorkSheetObjKey(), parentObjKeys
        ).stream().collect(Collectors.toMap(MasterDataBase::getMasterDataObjKey, m -> m));
        // Worksheet managers and super users pass the parent check for every parent found in the
        // map. Other users must be in that parent's access list.
        UserProjRole role = workSheet.getWorkSheetTeam().getUserProjRole(user.getUserKey());
        boolean canManage = user.isSuperUser() || (role != null && role.canManage());
        HashSet<Integer> added = new HashSet<>();
        HashMap<Integer, Boolean> memo = new HashMap<>();
        // Keeps the first occurrence of each issueObjKey. The set fills as the stream runs, so
        // keys [5, 3, 5] become [5, 3] before the final sort.
        result = result.stream().filter((issue)->{
            if (!added.contains(issue.getIssueObjKey())) {
                added.add(issue.getIssueObjKey());
                return true;
            }
            return false;
        }).filter((issue)->{
            // Issues with parent type 21 pass without any master data check.
            if (issue.getParentObjType() == 21) {
                return true;
            }
            // 檢查計畫主管或成員有包含該 user
            if (!parents.containsKey(issue.getParentObjKey())) {
                return false;
            }
            // memo caches the permission for each parent key, so a parent shared by many issues is
            // checked only once. canManage and user do not change during the call, so a cached
            // answer stays valid for the whole filter.
            if (memo.containsKey(issue.getParentObjKey())) {
                return memo.get(issue.getParentObjKey());
            }
            MasterDataBase parent = parents.get(issue.getParentObjKey());
            boolean hasPermission = canManage || parent.inAccessList(user);
            memo.put(issue.getParentObjKey(), hasPermission);
            return hasPermission;
        }).collect(Collectors.toList());
        // Sorting happens after the filters, so the order of the merged searches only affects
        // which duplicate is kept, not the output order.
        result.sort(Comparator.comparingInt(Issue::getIssueObjKey));
        return result;
    }

    /**
     * Natural-order comparison. Runs of digits are compared by numeric value, other characters one
     * at a time by char code, and a non-digit sorts after a digit at the same position. Examples:
     * "a9" < "a10" because 9 < 10; "b" > "1" because a letter sorts after a digit; null sorts
     * before any string. When the parts compared so far are equal, the shorter string is smaller.
     * For example, "ab" < "abc", and "7" < "007" because the equal numbers leave length 1 against
     * 3.
     */
    public int compareNumericText(String text1, String text2) {
        if (text1 == null && text2 == null) {
            return  0;
        } else if (text1 == null) {
            return -1;
        } else if (text2 == null) {
            return  1;
        }
        // i and j move independently, because digit runs of different widths use up different
        // numbers of characters on each side.
        int i = 0, j = 0;
        while (i < text1.length() && j < text2.length()) {
            boolean isDigits1 = text1.charAt(i) >= '0' && text1.charAt(i) <= '9';
            boolean isDigits2 = text2.charAt(j) >= '0' && text2.charAt(j) <= '9';
            if (!isDigits1 && isDigits2) {
                return 1;
            } else if (isDigits1 && !isDigits2) {
                return -1;
            } else if (!isDigits1) {
                char v1 = text1.charAt(i++);
                char v2 = text2.charAt(j++);
                if (v1 > v2) {
                    return 1;
                } else if (v1 < v2) {
                    return -1;
                }
                continue;
            }
            // both digits
            int v1 = 0, v2 = 0;
            // Each side's whole digit run is read as one int. For "x120y" against "x12z", 120 > 12
            // decides the result before the letters after the numbers are reached.
            while (i < text1.length() && text1.charAt(i) >= '0' && text1.charAt(i) <= '9') {
                v1 = v1 * 10 + (text1.charAt(i++) - '0');
            }
            while (j < text2.length() && text2.charAt(j) >= '0' && text2.charAt(j) <= '9') {
                v2 = v2 * 10 + (text2.charAt(j++) - '0');
            }
            if (v1 > v2) {
                return 1;
            } else if (v1 < v2) {
                return -1;
            }
        }
        // Reached when one string runs out and every compared part was equal.
        return Integer.compare(text1.length(), text2.length());
    }

    // worksheet issue sorting: BIA columns
    // worksheet 列表排序, 用 java Reflection
    public Comparator<Issue> getIssueBIAComparator(final int refNo) {
        // worksheet issue BIA
        final HashMap<Integer, String> mapping = new HashMap<Integer, String>() {
            {
                // Maps BIA reference numbers to field names declared on Issue. The reflection
                // below looks each name up on Issue.class. If a listed field is renamed in Issue,
                // that column silently falls back to issueObjKey order. The table is rebuilt on
                // every call of getIssueBIAComparator.
                put(6027, "issueObjKey");
                put(6000, "summary");
                put(6006, "createdAt");
                put(6010, "planStart");
                put(6011, "planFinish");
                put(6012, "actualFinish");
                put(6031, "lastModifiedAt");
            }
        };
        // 若無 mapping 則以 issueObjKey 排序
        return (issue1, issue2)->{
            // The field is resolved again for every pair compared. A refNo missing from the table,
            // such as 6005, uses issueObjKey. Fields declared as Integer, Timestamp or String each
            // have their own branch. A null Timestamp counts as 0 ms, so it sorts first in
            // ascending order. A null String counts as "", and strings are compared with
            // compareNumericText.
            String fieldName = mapping.getOrDefault(refNo, "issueObjKey");
            try {
                Field field = Issue.class.getDeclaredField(fieldName);
                field.setAccessible(true);
                if (field.getType().equals(Integer.class)) {
                    int v1 = field.getInt(issue1);
                    int v2 = field.getInt(issue2);
                    int result = Integer.compare(v1, v2);
                    if (result != 0) {
                        return result;
                    }
                } else if (field.getType().equals(Timestamp.class)) {
                    long t1 = (field.get(issue1) == null) ? 0 : ((Timestamp) field.get(issue1)).getTime();
                    long t2 = (field.get(issue2) == null) ? 0 : ((Timestamp) field.get(issue2)).getTime();
                    int result = Long.compare(t1, t2);
                    if (result != 0) {
                        return result;
                    }
                } else if (field.getType().equals(String.class)) {
                    String s1 = (field.get(issue1) == null) ? "" : (String) field.get(issue1);
                    String s2 = (field.get(issue2) == null) ? "" : (String) field.get(issue2);
                    int result = compareNumericText(s1, s2);
                    if (result != 0) {
                        return result;
                    }
                }
            } catch(Exception e) {
                // A reflection failure is printed, and the pair is then ordered by issueObjKey.
                // The same happens for ties and for fields of any other type.
                e.printStackTrace();
            }
            // Subtraction gives ascending issueObjKey order. For example, keys 12 and 40 give -28,
            // so 12 comes first.
            return issue1.getIssueObjKey()-issue2.getIssueObjKey();
        };
    }

    // worksheet issue sorting: UDA columns
    public Comparator<Issue> getIssueUDAComparator(final MarsUdaDef uda) {
        // 以uda屬性為單位進行comparator的設定
        return (issue1, issue2) -> {
            // A missing UDA value compares as "". Types 1 and 11 parse as long. Text that does not
            // parse, including "", becomes Long.MIN_VALUE, so blanks sort first in ascending
            // order. For example, "" against "12" compares MIN_VALUE with 12 and gives -1.
            String u1 = issue1.getUdaValue(uda.getRefNo()) == null ? "" : issue1.getUdaValue(uda.getRefNo());
            String u2 = issue2.getUdaValue(uda.getRefNo()) == null ? "" : issue2.getUdaValue(uda.getRefNo());

            if (uda.getUdaType() == 1 || uda.getUdaType() == 11) {
                // 透過parseLong作為比較
                long v1;
                long v2;
                try {
                    v1 = Long.parseLong(u1);
                } catch (NumberFormatException e) {
                    v1 = Long.MIN_VALUE;
                }

                try {
                    v2 = Long.parseLong(u2);
                } catch (NumberFormatException e) {
                    v2 = Long.MIN_VALUE;
                }
                return Long.compare(v1, v2);
            } else if (uda.getUdaType() == 2 || uda.getUdaType() == 9
                    || uda.getUdaType() == 6 || uda.getUdaType() == 5) {
                // Types 2, 9, 6 and 5 compare the stored text character by character, so "10"
                // sorts before "9" here.
                return u1.compareTo(u2);
            } else if (uda.getUdaType() == 3) {
                // Type 3 values are parsed as yyyyMMdd, and text that fails to parse counts as the
                // epoch date. A new SimpleDateFormat is made for each comparison, so no formatter
                // instance is shared between sorts.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
                Date defaultDate = new Date(0);
                Date d1;
                Date d2;
                try {
                    d1 = simpleDateFormat.parse(u1);
                } catch (ParseException e) {
                    d1 = defaultDate;
                }

                try {
                    d2 = simpleDateFormat.parse(u2);
                } catch (ParseException e) {
                    d2 = defaultDate;
                }
                return d1.compareTo(d2);
            } else if (uda.getUdaType() == 8) {
                double v1;
                double v2;
                try {
                    v1 = Double.parseDouble(u1);
                } catch (NumberFormatException e) {
                    v1 = -Double.MAX_VALUE;
                }

                try {
                    v2 = Double.parseDouble(u2);
                } catch (NumberFormatException e) {
                    v2 = -Double.MAX_VALUE;
                }
                return Double.compare(v1, v2);
            }
            // Any other UDA type compares as equal. Collections.sort is stable, so those issues
            // keep their incoming order.
            return 0;
        };
    }

    /**
     * 排序 Issues
     * @param company The company
     * @param issueTypeKey The issue type key
     * @param issues The issues
     * @throws ServerException Throw exception if found any error
     * @return The sorted issues
     */
    @Override
    public List<Issue> sortIssues(Company company, int issueTypeKey, List<Issue> issues) throws ServerException {
        // Sorts the caller's list in place and returns the same list. The stored sort field has
        // the form "category,position,refNo", and only the first and third parts are read. With no
        // stored field, the default "bia,1,6006" is used, which the BIA table maps to createdAt,
        // and the order is ascending.
        try {
            MarsModule marsModule = marsIF.getMarsModule(company);
            MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
            MarsUda marsUda = marsAttribute.getMarsUda();
            List<MarsUdaDef> udas = marsUda.getAllUdaOrder(issueTypeKey);
            String[] sortProperty = marsIF.getSortFieldAndSortOrder(issueTypeKey);
            // 類別，第幾個欄位，欄位id
            String sortField = sortProperty[0] == null ? "bia,1,6006" : sortProperty[0];
            String sortOrder = sortProperty[1] == null ? "asc" : sortProperty[1];
            String categoryType = sortField.split(",")[0];

            if ("bia".equals(categoryType)){
                Collections.sort(issues, getIssueBIAComparator(Integer.parseInt(sortField.split(",")[2])));

            } else if ("uda".equals(categoryType)) {
                int refNo = Integer.parseInt(sortField.split(",")[2]);
                // 找到指定UDA
                Optional<MarsUdaDef> uda = udas.stream().filter(u -> u.getUdaRefNo() == refNo).findFirst();

                // If no UDA with the stored refNo exists for this type, the list is not sorted. A
                // "desc" order still reverses it.
                uda.ifPresent(marsUdaDef -> Collections.sort(issues, getIssueUDAComparator(marsUdaDef)));
            }

            // Descending order is made by reversing the ascending result. Ties that the BIA
            // comparator breaks by issueObjKey therefore also end up in descending key order.
            if ("desc".equals(sortOrder)){
                Collections.reverse(issues);
            }
        } catch(Exception e) {
            // Any failure, such as a third part that is not a number, is logged here. The list is
            // returned without further reordering, so callers never get an exception from sorting.
            logger.info("fail to sort issues", e);
        }
        return issues;
    }

    // 傳回問題單主檔
    @Override
    public Issue getWorkSheetIssue(int issueObjKey) {
        // Keys of 0 or less return null without calling the DAO. Callers that pass request values
        // must handle null.
        if (issueObjKey <= 0) {
            return null;
        }
        Issue issue = marsDaoIF.loadWorkSheetIssue(issueObjKey);
        return issue;
    }

    /**
     * Returns one string per issue, in the same order as issues, so serializeWorkSheetIssues can
     * read it by index. A parent of type 22 gives "<seqNo> <key column value>", for example "3
     * Design review" for the row with seqNo 3. A type-22 parent that is not a master data row of
     * this worksheet gives "". Any other parent type gives "0 " followed by the worksheet name.
     */
    public List<String> computeWorkSheetIssueParentLocations(WorkSheet workSheet, List<Issue> issues) {
        // 如果問題單歸屬於計畫，則使用計畫的 '編號 + wbs名稱'；
        // 如果問題單歸屬於工作表，則使用 0 + 工作表名稱
        List<String> result = new ArrayList<>();
        // 讀取所有歸屬於計畫的議題
        Set<Integer> parentObjKeys = issues.stream().map(Issue::getParentObjKey).collect(Collectors.toSet());
        Map<Integer, MasterDataBase> masterData = masterDataDaoIF.loadWorkSheetMasterDataByMasterDataObjKeys(
                workSheet.getCompanyKey(), workSheet.getWorkSheetObjKey(), parentObjKeys
        ).stream().collect(Collectors.toMap(MasterDataBase::getMasterDataObjKey, m -> m));
        // The worksheet setting chooses which master data column is used as the row's display
        // value.
        int keyIndex = workSheet.getWorkSheetBase().getMasterDataKeyIndex();
        for (Issue issue : issues) {
            if (issue.getParentObjType() == 22) {
                // 順便抓計畫順序號碼,計畫wbs的關係
                if (masterData.containsKey(issue.getParentObjKey())) {
                    MasterDataBase m = masterData.get(issue.getParentObjKey());
                    result.add(String.format("%d %s", m.getSeqNo(), m.getKeyIndexValue(keyIndex)));
                } else {
                    result.add("");
                }
            } else {
                result.add("0 " + workSheet.getWorkSheetBase().getWorkSheetName());
            }
        }
        return result;
    }

    @Override
    public List<WorkSheetIssueAuthorizer> computeWorkSheetIssueAuthorizers(Company company, User user, WorkSheet workSheet, List<Issue> issues) throws ServerException {
        List<WorkSheetIssueAuthorizer> marsIssueAuthorizers = new ArrayList<>();
        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), 0, false);

        // 取出工作表內有 Issue 們的 todo-owner (會簽的人也可以查看權限)
        HashSet<Integer> issueObjKeys = new HashSet<>();
        for (Issue issue : issues) {
            issueObjKeys.add(issue.getIssueObjKey());
        }
        Map<Integer, List<UserBrief>> todoOwners = taskFlowIF.getTodoOwnersByObjKeys(company.getCompanyKey(), issueObjKeys, 10);
        for (Issue issue : issues) {
            marsIssueAuthorizers.add(WorkSheetIssueAuthorizer.getInstance(
                issue,
                user,
                obsRoot,
                workSheet,
                // 可以看到此問題單 (會簽中)
                todoOwners.computeIfAbsent(issue.getIssueObjKey(), i -> new ArrayList<>()),
                marsIF,
                companyIF
            ));
        }
        return marsIssueAuthorizers;
    }

    @Override
    public Map<Integer, WorkSheetIssueAuthorizer> computeWorkSheetIssueAuthorizer(Company company, User user, WorkSheet workSheet, List<JSONObject> issueData) throws ServerException {
        // Entries without an integer issueObjKey are skipped silently. Keys that no longer load
        // are left out of the returned map. The authorizer list is built from the same issues
        // list, so index i in both lists is the same issue, and the pairing loop below depends on
        // that.
        HashSet<Integer> issueObjKeys = new HashSet<>();
        for (JSONObject entry : issueData) {
            try {
                issueObjKeys.add(entry.getInt("issueObjKey"));
            } catch (Exception e) {}
        }
        List<Issue> issues = new ArrayList<>(getWorkSheetIssues(company.getCompanyKey(), issueObjKeys).values());
        List<WorkSheetIssueAuthorizer> issueAuthorizers = computeWorkSheetIssueAuthorizers(company, user, workSheet, issues);
        Map<Integer, WorkSheetIssueAuthorizer> output = new HashMap<>();
        for (int i = 0; i < issues.size(); i++) {
            output.put(issues.get(i).getIssueObjKey(), issueAuthorizers.get(i));
        }
        return output;
    }

    public Map<Integer, LatestExecutedProcessState> computeLatestProcessStates(Company company, List<Issue> issues) throws ServerException{
        // The two key lists are parallel: position i in each comes from the same issue.
        List<Integer> issueObjKeys = issues.stream().map(Issue::getIssueObjKey).collect(Collectors.toList());
        List<Integer> issueProcessInstanceKeys = issues.stream().map(Issue::getProcessInstanceKey).collect(Collectors.toList());
        return taskFlowIF.loadLatestExecutedProcessStatesByObjKeys(company, issueObjKeys, issueProcessInstanceKeys);
    }

    @Override
    public JSONArray serializeWorkSheetIssues(
            Company company,
            User user,
            WorkSheet workSheet,
            int issueTypeKey,
            List<Issue> issues
    ) throws ServerException {
        // Produces one JSON object per issue, in input order. The locations and authorizers are
        // lists computed in batch and read by index i, so they must stay aligned with issues.
        // Latest states and revoke data are maps keyed by issueObjKey. UDA definitions are looked
        // up under the issueTypeKey argument, not under each issue's own type.
        MarsModule marsModule = marsIF.getMarsModule(company);
        MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
        MarsUda marsUda = marsAttribute.getMarsUda();
        marsAttribute.getMarsBia();

        List<String> masterDataLocations = computeWorkSheetIssueParentLocations(workSheet, issues);
        Map<Integer, ProcessBase> externalProcesses = taskFlowExternalIF.getExternalProcesses(company.getCompanyKey());
        List<WorkSheetIssueAuthorizer> marsIssueAuthorizers = computeWorkSheetIssueAuthorizers(company, user, workSheet, issues);

        Map<Integer, LatestExecutedProcessState> latestExecutedProcessStates = computeLatestProcessStates(company, issues);
        List<Integer> issueObjKeys = issues.stream().mapToInt(Issue::getIssueObjKey).boxed().collect(Collectors.toList());
        Map<Integer, CanRevokeProcess> canRevokeProcessData = taskFlowIF.canObjectRevokeProcess(new HashSet<>(issueObjKeys));
        JSONArray data = new JSONArray();
        // One parser instance is reused for every table UDA of every issue in this call.
        TableUdaValueParser tableUdaValueParser = new TableUdaValueParser();
        for (int i = 0; i < issues.size(); i++) {
            Issue issue = issues.get(i);
            MarsIssueAuthorizer issueAuthorizer = marsIssueAuthorizers.get(i);
            JSONObject entry = new JSONObject();
            entry.put("companyKey", issue.getCompanyKey());
            entry.put("issueObjKey", issue.getIssueObjKey());
            entry.put("rootObjKey", issue.getRootObjKey());
            entry.put("workSheetName", issue.getProjName());
            // Status mode adds the state fields and process mode adds the process and workflow
            // fields. An issue with any other mode value gets neither block.
            entry.put("parentObjKey", issue.getParentObjKey());
            // 如果問題型態是狀態模式
            if ("S".equals(issue.getIssueTypeProcessingMode())) {
                entry.put("issueStateKey", issue.getIssueStateKey());
                entry.put("issueStateName", issue.getIssueStateName());
            } else if ("P".equals(issue.getIssueTypeProcessingMode())) {
                entry.put("processKey", issue.getProcessKey());
                entry.put("processInstanceKey", issue.getProcessInstanceKey());
                entry.put("workflowStateKey", issue.getWorkflowStateKey());
                entry.put("workflowStateInstanceKey", issue.getWorkflowStateInstanceKey());
                entry.put("processID", issue.getProcessID());
                entry.put("processName", issue.getProcessName());
                entry.put("workflowStateName", issue.getWorkflowStateName());
                entry.put("isMultiDecisionFlag", issue.getIsMultiDecisionFlag());
                entry.put("isIssueFinishedStateFlag", issue.getIsIssueFinishedStateFlag());
                entry.put("isIssueRejectedStateFlag", issue.getIsIssueRejectedStateFlag());
                entry.put("isWorkflowFinishedStateFlag", issue.getIsWorkflowFinishedStateFlag());
                entry.put("isWorkflowRejectedStateFlag", issue.getIsWorkflowRejectedStateFlag());
                entry.put("nextInCharge", issue.getNextInCharge());
                entry.put("isAppliedSignatureFlag", issue.getIsAppliedSignatureFlag());
            }
            // The deadline is formatted with the issue's own locale and time zone. createdAt and
            // the plan dates are put as their raw objects.
            entry.put("deadline", FormSetting.formatDateTime(
                    issue.getDeadline(),
                    issue.getHttpLanguage().getLocale(),
                    issue.getTimeZone()
            ));
            entry.put("priority", issue.getPriority());
            entry.put("priorityName", issue.getPriorityName());
            entry.put("summary", issue.getSummary());
            entry.put("ownerKey", issue.getOwnerKey());
            entry.put("ownerID", issue.getOwnerID());
            entry.put("ownerName", issue.getOwnerName());
            entry.put("ownerOrgKey", issue.getOwnerOrgKey());
            entry.put("ownerOrgName", issue.getOwnerOrgName());
            entry.put("managerKey", issue.getManagerKey());
            entry.put("managerID", issue.getManagerID());
            entry.put("managerName", issue.getManagerName());
            entry.put("managerOrgKey", issue.getManagerOrgKey());
            entry.put("managerOrgName", issue.getManagerOrgName());
            entry.put("createdBy", issue.getCreatedBy());
            entry.put("createdByID", issue.getCreatedByID());
            entry.put("createdByName", issue.getCreatedByName());
            entry.put("createdAt", issue.getCreatedAt());
            entry.put("parentObjType", issue.getParentObjType());
            entry.put("planStart", issue.getPlanStart());
            entry.put("planFinish", issue.getPlanFinish());
            entry.put("actualFinish", issue.getActualFinish());
            entry.put("issueTypeKey", issue.getIssueTypeKey());
            entry.put("issueType", issue.getIssueType());
            entry.put("issueTypeProcessingMode", issue.getIssueTypeProcessingMode());
            entry.put("visibility", issue.getVisibility());
            entry.put("knowledgeType", issue.getKnowledgeType());
            entry.put("description", issue.getDescription());
            entry.put("solution", issue.getSolution());
            entry.put("memo", issue.getMemo());
            entry.put("taskFlowEnabled", issue.getIsTaskFlowEnabledFlag());
            entry.put("remainingDays", issue.getRemainingDays());
            // Read by index from computeWorkSheetIssueParentLocations, which keeps the order of
            // issues.
            entry.put("WBSLocation", masterDataLocations.get(i));
            entry.put("finishState", issue.isFinishState());
            entry.put("archived", "Y".equals(issue.getIsArchivedFlag()));
            entry.put("attachmentNumber", issue.getAttachmentNumber());
            entry.put("closed", issue.isClose());
            entry.put("spi", issue.computeSpiColor());
            entry.put("lastModifiedAt", issue.getLastModifiedAt());
            entry.put("errorCode", issue.getErrorCode());
            entry.put("errorMessage", issue.getErrorMessage());
            // projMap is created for each issue, so it only saves repeated project lookups of the
            // same value within one issue's attributes.
            HashMap<String, String> projMap = new HashMap<String, String>();
            List<CommonAttributeDef> commonAttributeDefs = marsAttribute.getDetailAttributeOrder();
            for (CommonAttributeDef attributeDefs : commonAttributeDefs) {
                // Only attributes of category 3 are written as UDAs, each under "uda" + refNo, for
                // example "uda12".
                if (attributeDefs.getCategory() == 3) {
                    int refNo = attributeDefs.getRefNo();
                    // A negative refNo marks an attribute with no stored column. When its setting
                    // has virtual true, srcTableUdaRefNo names a table UDA and totalKey names an
                    // entry in that UDA's "total" object. For example, a source value
                    // {"total":{"amount":30}} with totalKey "amount" gives "30". An empty source,
                    // a parse failure or any other negative-refNo attribute gives "".
                    if (refNo < 0) {
                        // 虛擬UDA
                        if (attributeDefs instanceof MarsUdaDef) {
                            MarsUdaDef vUdaDef = (MarsUdaDef) attributeDefs;
                            JSONObject vSetting = new JSONObject(vUdaDef.getUdaSetting());
                            if (vSetting.optBoolean("virtual", false)) {
                                int srcTableRefNo = vSetting.getInt("srcTableUdaRefNo");
                                String totalKey = vSetting.getString("totalKey");
                                String rawTableUda = issue.getUdaValue(srcTableRefNo);
                                if (rawTableUda != null && !rawTableUda.isEmpty()) {
                                    // 從表格UDA的 total JSON 中取值
                                    String displayValue = "";
                                    try {
                                        JSONObject tableJson = new JSONObject(rawTableUda);
                                        JSONObject totalObj = tableJson.optJSONObject("total");
                                        if (totalObj != null && totalObj.has(totalKey)) {
                                            displayValue = String.valueOf(totalObj.get(totalKey));
                                        }
                                    } catch (Exception e) {
                                        displayValue = "";
                                    }
                                    entry.put("uda" + refNo, displayValue);
                                } else {
                                    entry.put("uda" + refNo, "");
                                }
                            } else {
                                entry.put("uda" + refNo, "");
                            }
                        } else {
                            entry.put("uda" + refNo, "");
                        }
                    } else {
                        // Stored UDAs use the definition for this issue type. Type 18 values go
                        // through TableUdaValueParser and are written as an object with "rows" and
                        // "total" instead of raw text.
                        MarsUdaDef udaDef = marsUda.getMarsUdaDef(issueTypeKey, refNo);
                        String udaValue = issue.getUdaValue(refNo);
                        if (udaValue == null) {
                            udaValue = "";
                        }

                        if (udaDef.getUdaType() == 18) {
                            TableUdaValueParser.TableUdaValue parsed = tableUdaValueParser.parse(udaValue, udaDef.getUdaSetting());
                            JSONObject tableObj = new JSONObject();
                            tableObj.put("rows", parsed.getRows());
                            tableObj.put("total", parsed.getTotal());
                            entry.put("uda" + refNo, tableObj);
                        } else {
                            entry.put("uda" + refNo, udaValue);

                            // A type-14 value is parsed as an int key and passed to
                            // projectIF.getProjectDisplay. The display text goes into an extra
                            // "uda<refNo>_1" key. Nothing is looked up when the value is empty.
                            if (udaDef.getUdaType() == 14) {
                                if (udaValue != null && !udaValue.isEmpty()) {
                                    if (!projMap.containsKey(udaValue)) {
                                        // 此 worksheet 所屬對象編號未在快取中
                                        String display = projectIF.getProjectDisplay(company.getCompanyKey(), Integer.parseInt(udaValue), null);
                                        projMap.put(issue.getUdaValue(refNo), display);
                                    }
                                }
                                entry.put("uda" + refNo + "_1", projMap.get(udaValue));
                            }
                        }
                    }
                }
            }

            // 增加 user 對此 issue 會簽特殊權限處理
            // 在這裡拿到會簽紀錄的todo owner
            if ("P".equals(issue.getIssueTypeProcessingMode())) {
                List<Integer> todoOwnerKeys = issueAuthorizer.getTodoOwners().stream().map(UserBrief::getUserKey).collect(Collectors.toList());
                entry.put("todoOwners", todoOwnerKeys);

                // A workflow whose finished flag or rejected flag is "Y" counts as done.
                boolean isDone = issue.getIsWorkflowFinishedStateFlag().equals("Y") || issue.getIsWorkflowRejectedStateFlag().equals("Y");
                // The result is true when any one of four cases holds. First: there is no workflow
                // state instance yet and the user may start the process. Second: there is a
                // current state, the user may update it, the process is not listed as external,
                // and the workflow is not done. Third: the workflow is done and the user may start
                // it again. Fourth: the issue is counter-signed to the user. For example, a done
                // issue where the user may update but not start gives false, unless the
                // counter-sign case applies.
                boolean ableToExecuteWorkflow =
                    ((issue.getWorkflowStateInstanceKey() == 0 && issueAuthorizer.canStartWorkflowProcess())
                    || (
                        (issue.getWorkflowStateKey() > 0
                    && issueAuthorizer.canUpdateWorkflowState()
                    && !externalProcesses.containsKey(issue.getProcessKey()))
                    && !isDone
                    )
                    || isDone && issueAuthorizer.canStartWorkflowProcess()
                    || issueAuthorizer.isCanViewByCounterSignToUser(user))
                ;

                entry.put("ableToExecuteWorkflow", ableToExecuteWorkflow);

                boolean isCounterSignToUser = issueAuthorizer.isCanViewByCounterSignToUser(user);
                entry.put("isCounterSignToUser", isCounterSignToUser);

                // prevProcessName, prevProcessState and latestExecuteTime appear only when a
                // latest executed state exists. taskflowStarterKey appears only when revoking is
                // allowed.
                if (latestExecutedProcessStates.containsKey(issue.getIssueObjKey())) {
                    LatestExecutedProcessState lps = latestExecutedProcessStates.get(issue.getIssueObjKey());
                    entry.put("prevProcessName", lps.getProcessName());
                    entry.put("prevProcessState", lps.getStateDisplay());
                    entry.put("latestExecuteTime", lps.formatExecutedAt(user));
                }
                if (canRevokeProcessData.containsKey(issue.getIssueObjKey())) {
                    CanRevokeProcess c = canRevokeProcessData.get(issue.getIssueObjKey());
                    if (c.isCanRevoke()) {
                        entry.put("taskflowStarterKey", c.getProcessStarterKey());
                    }
                }

            }

            data.put(entry);
        }
        return data;
    }

    @Override
    public void validateWorkSheetIssueData(
            Company company,
            CompanyOBS companyOBS,
            User user,
            WorkSheet workSheet,
            JSONObject issueData,
            MarsUdaValidation validation
    ) throws ServerException, ValidationException {
        // 檢查必填欄位，資料邏輯
        CtuResourceBundle rb = user.getResourceBundle();
        // Collects every problem into one ValidationException and throws it at the end, so the
        // caller gets all messages at once. It checks for a non-blank summary of at most 255
        // characters, a non-zero issueTypeKey, owner and manager users, BIA dates, an
        // issueStateKey that is not an explicit 0, and each UDA that validation selects. An
        // unexpected exception inside the checks becomes one more message.
        MarsModule marsModule = marsIF.getMarsModule(company);
        // 準備validation Messages
        ValidationException ve = new ValidationException();

        // Parallel arrays: nonZeroFields[j] is reported with the label nonZeroFieldDisplay[j]. Add
        // entries to both arrays together.
        String[] nonZeroFields = new String[] {"issueTypeKey"};
        String[] nonZeroFieldDisplay = new String[] {rb.getString("wm.label.mars_issue_type")};
        try {
            if (!issueData.has("summary") || issueData.getString("summary").trim().isEmpty()) {
                ve.addMessage("summary", rb.getString("wm.label.mars_issue_summary"), false, "msg.validation.value_required");
            }
            int maxSummaryLength = 255;
            // The length check uses the untrimmed text. A summary of 300 spaces therefore produces
            // both the required message and the length message.
            if (issueData.has("summary") && issueData.getString("summary").length() > maxSummaryLength) {
                ve.addMessage("summary", rb.getString("wm.label.mars_issue_summary"), false,
                        String.format(rb.getString("msg.validation.value_length_exceeded"), maxSummaryLength)
                );
            }
            for (int j = 0 ; j < nonZeroFields.length ; j++) {
                if (!issueData.has(nonZeroFields[j]) || issueData.isNull(nonZeroFields[j]) || issueData.getInt(nonZeroFields[j]) == 0) {
                    ve.addMessage(nonZeroFields[j], nonZeroFieldDisplay[j], false, "msg.validation.value_required");
                }
            }
            ProjTeam projTeam = workSheet.getProjTeam();
            List<MarsBiaDef> detailBiaOrder = new ArrayList<>();
            int issueTypeKey = 0;
            // If issueTypeKey is missing or not an int, issueTypeKey stays 0 and detailBiaOrder
            // stays empty. The required message above already reports this. The BIA and UDA checks
            // then run against type 0.
            try {
                issueTypeKey = issueData.getInt("issueTypeKey");
                detailBiaOrder = marsModule.getMarsBia().getDetailBiaOrder(issueTypeKey);
            } catch (Exception e) {}
            MarsBiaTitle biaTitle = new MarsBiaTitle(marsModule.getMarsBia(), issueTypeKey, rb);

            //---------------------------BIA欄位---------------------------
            WorkSheetIssueValidationHelper.validateIssueBIAUsers(issueData, "ownerKey", biaTitle.or(6003, "wm.label.mars_issue_owner"), 6003, detailBiaOrder, projTeam, user, ve);
            WorkSheetIssueValidationHelper.validateIssueBIAUsers(issueData, "managerKey", biaTitle.or(6004, "wm.label.mars_issue_manager"), 6004, detailBiaOrder, projTeam, user, ve);
            WorkSheetIssueValidationHelper.validateIssueBIADates(issueData, rb, biaTitle, ve);

            // A missing issueStateKey is not reported; only an explicit 0 is.
            if (issueData.has("issueStateKey") && issueData.getInt("issueStateKey") == 0) {
                ve.addMessage("issueStateKey", rb.getString("wm.label.states"), false, "msg.validation.value_required");
            }
            // UDA欄位
            List<MarsUdaDef> udaDefs = marsModule.getMarsUda().getDetailUdaOrder(issueTypeKey);
            for (MarsUdaDef udaDef : udaDefs) {
                // validation.shouldValidate decides, for each definition, whether it is checked.
                // This form path passes false as the last argument, while the Excel import in
                // convertToStandardIssueData passes true.
                if (validation.shouldValidate(udaDef)) {
                    WorkSheetIssueValidationHelper.validateWorkSheetIssueUDAs(udaDef, issueData, projTeam, ve, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ve.addMessage(e.getLocalizedMessage());
        }
        if (ve.hasMessage()) {
            throw ve;
        }
    }

    @Override
    public List<Issue> getWorkSheetIssuesByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys) {
        return marsDaoIF.findWorkSheetIssuesByIssueObjKeys(companyKey, issueObjKeys);
    }

    @Override
    public Map<Integer, Issue> getWorkSheetIssues(int companyKey, Set<Integer> issueObjKeys) {
        // The result is keyed by issueObjKey. Keys that are not found are simply absent, and if
        // the DAO returns one key twice, the later row wins.
        List<Issue> queryResult = marsDaoIF.findWorkSheetIssuesByIssueObjKeys(companyKey, issueObjKeys);
        Map<Integer, Issue> issues = new HashMap<>();
        for (Issue issue : queryResult) {
            issues.put(issue.getIssueObjKey(), issue);
        }
        return issues;
    }

    public void insertWorkSheetIssueUDAValues(JSONObject issueData, String[] udaValues) {
        // Overwrites only the slots whose "uda<i>" key is present, for i from 0 to
        // udaValues.length - 1. All other slots keep what they held. The update path relies on
        // this to merge form values over a copy of the stored values. JSONObject values, such as
        // table UDAs, are stored as their JSON text. Keys at or beyond the array length are
        // ignored.
        for (int i = 0 ; i < udaValues.length ; i++) {
            String key = "uda" + i;
            if (issueData.has(key)) {
                Object raw = issueData.get(key);
                if (raw instanceof JSONObject) {
                    udaValues[i] = raw.toString();
                } else {
                    udaValues[i] = issueData.getString(key);
                }
            }
        }
    }

    @Override
    public Future<Boolean> sendWorkSheetIssueNotification(String jsonRequest, String title) {
        // Returns at once. Blank input gives a completed future holding false. Otherwise the work
        // runs on the shared pool, and the future yields true when sending finished or false after
        // any failure, which is logged. Callers that ignore the future never see errors.
        if (jsonRequest == null || jsonRequest.trim().isEmpty()) {
            return CompletableFuture.completedFuture(false);
        }
        return executorService.submit(() -> {
            try {
                TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {
                };
                ObjectMapper objectMapper = new ObjectMapper();
                Map<String, Object> request = objectMapper.readValue(jsonRequest, typeRef);
                // Null-valued entries are removed, so later reads treat them as absent. A missing
                // companyKey, userKey or issueObjKey then fails while parsing and ends in the
                // false result.
                Iterables.removeIf(request.values(), Objects::isNull);
                Company company = companyIF.findCompany(Integer.parseInt(request.get("companyKey").toString()));
                User user = userIF.getUserByUserKey(company, Integer.parseInt(request.get("userKey").toString()));
                // An issueObjKey of 0 or less makes getWorkSheetIssue return null. The next line
                // then fails, which also ends in false.
                Issue issue = this.getWorkSheetIssue(Integer.parseInt(request.get("issueObjKey").toString()));
                WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
                CtuResourceBundle rb = user.getResourceBundle();
                String mailTypeText = rb.getString("wm.label.issue.notifier");
                NotificationInfo info = NotificationInfo.parseFromJson(request);
                // Email failures are swallowed, so the push notification below is still attempted.
                if (info.sendEmail) {
                    try {
                        notifierIF.emailWorksheetIssueNotifier(
                            company, user, issue, workSheet, info.memo, mailTypeText,
                            info.emailTo, info.extraEmailTo, info.emailSubject, info.emailContents,
                            false, info.hiddenExtraEmailTo, info.attachWordFile
                        );
                    } catch (Exception e) {}
                }
                if (info.sendPushNotification) {
                    // A null title falls back to the localized push title template filled with the
                    // issue type name.
                    String pushNotificationTitle = title == null
                            ? String.format(rb.getString("wm.label.app_push_notification.title"), issue.getIssueType()) : title;
                    pushNotificationIF.sendIssuePushNotification(company, issue, info.itemKeys, pushNotificationTitle, rb);
                }
                return true;
            } catch (Exception e) {
                logger.error("fail to send worksheet issue notification", e);
                return false;
            }
        });
    }

    public Future<Boolean> sendWorkSheetIssueNotificationWithCounterSignResponse(String jsonRequest, String title) {
        // Same flow as sendWorkSheetIssueNotification. The only differences are the mail type
        // label and the notifier method, which here is the counter-sign response variant.
        if (jsonRequest == null || jsonRequest.trim().isEmpty()) {
            return CompletableFuture.completedFuture(false);
        }
        return executorService.submit(() -> {
            try {
                TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() {};
                ObjectMapper objectMapper = new ObjectMapper();
                Map<String, Object> request = objectMapper.readValue(jsonRequest, typeRef);
                Iterables.removeIf(request.values(), Objects::isNull);
                Company company = companyIF.findCompany(Integer.parseInt(request.get("companyKey").toString()));
                User user = userIF.getUserByUserKey(company, Integer.parseInt(request.get("userKey").toString()));
                Issue issue = this.getWorkSheetIssue(Integer.parseInt(request.get("issueObjKey").toString()));
                WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
                CtuResourceBundle rb = user.getResourceBundle();
                String mailTypeText = rb.getString("wm.label.issue.suggestion.notifier");
                NotificationInfo info = NotificationInfo.parseFromJson(request);
                if (info.sendEmail) {
                    try {
                        notifierIF.emailWorksheetIssueNotifierWithCounterSignResponse(
                                company, user, issue, workSheet, info.memo, mailTypeText,
                                info.emailTo, info.extraEmailTo, info.emailSubject, info.emailContents,
                                false, info.hiddenExtraEmailTo, info.attachWordFile
                        );
                    } catch (Exception e) {}
                }
                if (info.sendPushNotification) {
                    String pushNotificationTitle = title == null
                            ? String.format(rb.getString("wm.label.app_push_notification.title"), issue.getIssueType()) : title;
                    pushNotificationIF.sendIssuePushNotification(company, issue, info.itemKeys, pushNotificationTitle, rb);
                }
                return true;
            } catch (Exception e) {
                logger.error("fail to send worksheet issue notification", e);
                return false;
            }
        });
    }

    // 建立多筆問題單
    @Override
    @Transactional(rollbackFor = Throwable.class)
    public List<Issue> batchCreateMarsIssueForWorkSheet(
            Company company,
            User user,
            WorkSheet workSheet,
            List<JSONObject> data,
            boolean isBatch
    ) throws ServerException, ValidationException {
        // Creates all issues in two passes inside one transaction that rolls back on any
        // Throwable. Pass one gives each entry a new key, writes that key back into the caller's
        // JSON as issueObjKey, and stores the row and a creation log. Between the passes, the
        // has-issue flags are set and the cached parents are evicted. Pass two reloads each issue,
        // optionally runs its initial workflow state, indexes it and sends notifications.
        HashSet<Integer> parentObjKeys = new HashSet<>();
        // issueTypes and udaDefs cache the lookups for each type across entries. A batch of many
        // issues of one type loads that type and its UDA definitions only once.
        HashMap<Integer, IssueType> issueTypes = new HashMap<>();
        CtuResourceBundle rb = user.getResourceBundle();
        MarsModule marsModule = marsIF.getMarsModule(company);
        Map<Integer, List<MarsUdaDef>> udaDefs = new HashMap<>();

        for (JSONObject entry : data) {
            //為各項新增問題單進行預先寫檔動作
            int newIssueObjKey = marsIF.genMarsKey();
            entry.put("issueObjKey", newIssueObjKey);
            int issueTypeKey = entry.getInt("issueTypeKey");
            // Dates arrive as epoch milliseconds. An absent value or 0 means no date, and it is
            // stored as null.
            long planStart = entry.has("planStart") ? entry.getLong("planStart") : 0;
            long planFinish = entry.has("planFinish") ? entry.getLong("planFinish") : 0;
            long actualFinish = entry.has("actualFinish") ? entry.getLong("actualFinish") : 0;

            // 狀態為完成且未填實績完成日時，以現在時間為實績完成日
            if (actualFinish <= 0 && entry.has("issueStateKey") && marsDaoIF.isStateFinished(entry.getInt("issueStateKey"))) {
                // For example, an entry with a finished issueStateKey and no actualFinish gets the
                // current time. A positive actualFinish given in the entry is kept.
                actualFinish = System.currentTimeMillis();
            }

            // Without parentObjKey, the issue is attached directly to the worksheet.
            int parentObjKey = entry.has("parentObjKey") ? entry.getInt("parentObjKey") : workSheet.getWorkSheetObjKey();
            parentObjKeys.add(parentObjKey);

            // 檢查問題單型態
            IssueType issueType = issueTypes.containsKey(issueTypeKey)
                    ? issueTypes.get(issueTypeKey)
                    : marsIF.getIssueType(issueTypeKey);

            issueTypes.put(issueTypeKey, issueType);

            // 200 slots indexed by UDA refNo. Slots with no "uda<i>" key stay null here, unlike
            // loadUDAFromJSON, which fills them with "".
            String[] udaValues = new String[200];
            //UDA(欄位名稱:uda<refnum>)
            insertWorkSheetIssueUDAValues(entry, udaValues);
            // 取得所有可存取的 uda
            List<MarsUdaDef> udas = udaDefs.computeIfAbsent(issueTypeKey, key ->
                    marsModule
                            .getMarsAttributeByIssueTypeKey(key)
                            .getMarsUda()
                            .getAllUdaOrder(key)
                            .stream()
                            .filter(uda -> uda.getRefNo() >= 0).collect(Collectors.toList())
            );
            // Only definitions with refNo >= 0 are passed, so virtual attributes never reach
            // preprocessUDAData. This runs before createIssue so the values are normalized before
            // they are written. null stands for the previous issue because none exists yet.
            marsIF.preprocessUDAData(company, udas, newIssueObjKey, workSheet.getWorkSheetObjKey(), null, udaValues);

            // Optional fields that are absent default to 0 or "". visibility falls back to the
            // issue type's default security level. The memo is passed through makeMemoString.
            marsDaoIF.createIssue(company.getCompanyKey(),
                    newIssueObjKey,
                    workSheet.getWorkSheetObjKey(),
                    parentObjKey, // parentObjKey
                    entry.has("priority") ? entry.getInt("priority") : 0,
                    entry.getString("summary"),
                    entry.has("ownerKey") ? entry.getInt("ownerKey") : 0,
                    entry.has("managerKey") ? entry.getInt("managerKey") : 0,
                    user.getUserKey(),
                    planStart > 0 ? new Timestamp(planStart) : null,
                    planFinish > 0 ? new Timestamp(planFinish) : null,
                    actualFinish > 0 ? new Timestamp(actualFinish) : null,
                    issueTypeKey,
                    entry.has("visibility")? entry.getString("visibility") : issueType.getDefaultSecurityLevel(), // 保密層級
                    entry.has("knowledge") ? entry.getString("knowledge") : "", // 知識管理
                    entry.has("processKey") ? entry.getInt("processKey") : 0,
                    entry.has("issueStateKey") ? entry.getInt("issueStateKey") : 0,
                    udaValues,
                    entry.has("description") ? entry.getString("description") : "", // description
                    entry.has("solution") ? entry.getString("solution") : "", // solution
                    marsIF.makeMemoString(company, user, entry.has("memo")? entry.getString("memo") : "", false) // memo
            );
            // Log
            StringBuilder log = new StringBuilder();
            LogUtil.addLogMsg(log, rb.getString("wm.label.object_created"), null);
            marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), newIssueObjKey, log);
        }
        // 更新計畫、工作表為已有問題單
        masterDataDaoIF.updateMasterDataHasIssue(company.getCompanyKey(), parentObjKeys, true);
        // The worksheet flag is set even when every new issue went under a master data row.
        // parentObjKeys holds the worksheet key only when some entry had no parentObjKey.
        workSheetDaoIF.updateWorkSheetHasIssue(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), true);
        for (int parentObjKey : parentObjKeys) {
            objIF.removeCachedObject(company.getCompanyKey(), parentObjKey);
        }
        // The worksheet's cache entry is evicted exactly once, either by the loop above or here.
        if (!parentObjKeys.contains(workSheet.getWorkSheetObjKey())) {
            objIF.removeCachedObject(company.getCompanyKey(), workSheet.getWorkSheetObjKey());
        }
        // create lucene index & process workflow & send notifications
        List<Issue> issues = new LinkedList<>();
        for (JSONObject entry : data) {
            int newIssueObjKey = entry.getInt("issueObjKey");
            // Reloaded so that the workflow code and the notifications work from the row as it is
            // stored.
            Issue newIssue = getWorkSheetIssue(newIssueObjKey);
            // 執行留下的 workflowStateKey
            if (entry.has("workflowStateKey")) {
                // workflowStateKey starts the new issue in a given state of its process. All
                // process and state instances are created, then the state instance that
                // instanceMap holds for workflowStateKey is executed. A state key missing from the
                // map becomes 0. Nothing runs when the issue has no process or the key is 0 or
                // less.
                int workFlowStateKey = entry.getInt("workflowStateKey");
                if (newIssue.getProcessKey() > 0 && workFlowStateKey > 0) {
                    // 建立 process & state objects
                    Map<Integer, Integer> instanceMap = new HashMap<>();
                    int pInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(
                            company,
                            newIssue.getProcessKey(),
                            newIssue,
                            instanceMap,
                            user.getUserKey()
                    );
                    Integer sInstanceKey = instanceMap.get(workFlowStateKey); // state instance key
                    if (sInstanceKey == null) {
                        sInstanceKey = 0;
                    }
                    FormSetting fs = new FormSetting();
                    try {
                        if (entry.has("selected_user_keys") && !entry.isNull("selected_user_keys")) {
                            fs.put("selected_todo_owners", entry.getString("selected_user_keys"));
                        }
                    } catch (Exception e) {}
                    taskFlowIF.executeProcessAction(
                            fs,
                            company,
                            user,
                            null,
                            newIssue,
                            null,
                            pInstanceKey,
                            sInstanceKey,
                            instanceMap,
                            entry
                    );
                    // Reloaded again because executing the action changes the stored workflow
                    // fields.
                    newIssue = getWorkSheetIssue(newIssueObjKey);
                }
            }
            issues.add(newIssue);
            createIssueLuceneIndexes(company, newIssue);
            try {
                notifierIF.emailWorksheetIssueAssignNotification(company, user, workSheet, newIssueObjKey, true, true);
            } catch (Exception e) {
                logger.error("fail to email WorkSheet Issue assignment notification", e);
            }
            issuePushNotificationIF.sendCreateIssueAssignmentNotification(marsModule, company, newIssue, user);
            try {
                if (entry.has("notification") && !entry.isNull("notification")) {
                    String title = String.format(
                            rb.getString("wm.label.app_push_notification.action_title"),
                            newIssue.getIssueType(), rb.getString("wm.label.create")
                    );
                    String notificationJson = entry.getJSONObject("notification").toString();
                    // The extra notification waits until after commit. It is not sent if the
                    // transaction rolls back, and on the pool thread it reads the committed issue.
                    TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                        @Override
                        public void afterCommit() {
                            sendWorkSheetIssueNotification(notificationJson, title);
                        }
                    });
                }
            } catch (Exception e) {}
        }
        // start trigger
        if (!isBatch) {
            // A single create passes only the first issue to the single-issue trigger overload,
            // while batches pass the whole list. Both overloads defer the triggers until commit.
            startWorkSheetTriggers(company.getCompanyKey(), user, workSheet, issues.get(0), null);
        } else {
            startWorkSheetTriggers(company.getCompanyKey(), user, workSheet, issues, null);
        }
        // Event sync covers every created key in one call. null goes where the update path passes
        // the old issues.
        eventIF.scheduleIssueEventSync(company, user, null, issues.stream().map(Issue::getIssueObjKey).collect(Collectors.toSet()), false);
        return issues;
    }

    /**
     * Static helper that returns a full 200-slot array. Every missing "uda<i>" key becomes "", and
     * non-string values such as numbers or JSON objects become their toString text. For example,
     * {"uda3": 5} gives slot 3 = "5" and "" in every other slot.
     */
    public static String[] loadUDAFromJSON(JSONObject issueData) {
        String[] udaValues = new String[200];
        Arrays.fill(udaValues, "");
        for (int i = 0 ; i < udaValues.length ; i++) {
            String key = "uda" + i;
            if (issueData.has(key)) {
                udaValues[i] = (issueData.get(key) instanceof String)
                        ? issueData.getString(key)
                        : issueData.get(key).toString();
            } else {
                udaValues[i] = "";
            }
        }
        return udaValues;
    }

    @Override
    @Transactional
    public List<Issue> batchUpdateMarsIssueForWorkSheet(
        Company company,
        User user,
        WorkSheet workSheet,
        List<JSONObject> data,
        boolean isBatch
    ) throws ServerException {
        //問題單更新檢查
        List<Integer> issueObjKeys = data.stream()
                .map(entry -> entry.has("issueObjKey")? entry.getInt("issueObjKey") : 0)
                .collect(Collectors.toList());
        // Updates in two passes within one transaction. Keys that do not load are skipped. Pass
        // one writes each row from its entry and uses the stored value for every absent field.
        // Pass two reloads all rows and compares them with the copies loaded before any write, for
        // logs, memos and actual finish, then indexes and notifies.
        Map<Integer, Issue> oldIssues = getWorkSheetIssues(company.getCompanyKey(), new HashSet<>(issueObjKeys));
        CtuResourceBundle rb = user.getResourceBundle();
        MarsModule marsModule = marsIF.getMarsModule(company);
        Map<Integer, List<MarsUdaDef>> udaDefs = new HashMap<>();
        // 逐筆更新問題單
        for (JSONObject entry : data) {
            if (!oldIssues.containsKey(entry.getInt("issueObjKey"))) {
                continue;
            }
            Issue oldIssue = oldIssues.get(entry.getInt("issueObjKey"));
            // Dates absent from the entry keep their stored values.
            long oldPlanStart = oldIssue.getPlanStart()!= null? oldIssue.getPlanStart().getTime() : 0;
            long planStart = entry.has("planStart") ? entry.getLong("planStart") : oldPlanStart;
            long oldPlanFinish = oldIssue.getPlanFinish() != null
                    ? oldIssue.getPlanFinish().getTime()
                    : 0;
            long planFinish = entry.has("planFinish") ? entry.getLong("planFinish") : oldPlanFinish;
            long oldActualFinish = oldIssue.getActualFinish() != null ? oldIssue.getActualFinish().getTime() : 0;
            long actualFinish = entry.has("actualFinish")? entry.getLong("actualFinish") : oldActualFinish;
            // 狀態為完成且未填實績完成日時，以現在時間為實績完成日
            if (actualFinish <= 0
                    && entry.has("issueStateKey")
                    && marsDaoIF.isStateFinished(entry.getInt("issueStateKey"))) {
                actualFinish = System.currentTimeMillis();
            }

            // The stored array is copied before merging, so oldIssue keeps its original UDA values
            // for the change log in pass two.
            String[] udaValues = oldIssue.getUdaValues();
            udaValues = Arrays.copyOf(udaValues, udaValues.length);
            insertWorkSheetIssueUDAValues(entry, udaValues);
            List<MarsUdaDef> udas = udaDefs.computeIfAbsent(oldIssue.getIssueTypeKey(), key ->
                marsModule
                    .getMarsAttributeByIssueTypeKey(key)
                    .getMarsUda()
                    .getAllUdaOrder(key)
                    .stream()
                    .filter(uda -> uda.getRefNo() >= 0).collect(Collectors.toList())
            );
            // Unlike the create path, the stored issue is passed in as the previous state.
            marsIF.preprocessUDAData(company, udas, oldIssue.getIssueObjKey(), oldIssue.getRootObjKey(), oldIssue, udaValues);

            // issueTypeKey is always kept from the stored issue. knowledge goes through
            // makeMultipleSelectionString whether it comes from the entry or the stored row. The
            // memo argument is "" here; memos are written in pass two through
            // updateIssueMemoForProcessOrState.
            marsDaoIF.updateIssue(oldIssue.getIssueObjKey(),
                    entry.has("priority") ? entry.getInt("priority") : oldIssue.getPriority(),
                    entry.has("summary") ? entry.getString("summary") : oldIssue.getSummary(),
                    entry.has("ownerKey") ? entry.getInt("ownerKey") : oldIssue.getOwnerKey(),
                    entry.has("managerKey") ? entry.getInt("managerKey") : oldIssue.getManagerKey(),
                    planStart > 0 ? new Timestamp(planStart) : null,
                    planFinish > 0 ? new Timestamp(planFinish) : null,
                    actualFinish > 0 ? new Timestamp(actualFinish): null,
                    oldIssue.getIssueTypeKey(),//issueType不異動
                    entry.has("visibility")? entry.getString("visibility") : oldIssue.getVisibility(),//問題單保密等級
                    udaIF.makeMultipleSelectionString(entry.has("knowledge") ? entry.getString("knowledge") : oldIssue.getKnowledgeType()),//問題單知識管理
                    entry.has("processKey")? entry.getInt("processKey") : oldIssue.getProcessKey(),//processKey
                    entry.has("issueStateKey") ? entry.getInt("issueStateKey") : oldIssue.getIssueStateKey(),//IssueStateKey
                    udaValues,//UDA
                    entry.has("description") ? entry.getString("description") : oldIssue.getDescription(),//問題單描述
                    entry.has("solution") ? entry.getString("solution") : oldIssue.getSolution(),//問題單解決方案
                    ""
            );

            // 檢查 reset issue 權限
            UserProjRole role = workSheet.getWorkSheetTeam().getUserProjRole(user.getUserKey());
            // A reset needs all of the following: a super user or a worksheet role that can work,
            // manage or admin; a process-mode issue; and resetIssue set to true. If any of these
            // is missing, the reset is skipped without an error.
            boolean canResetTaskFlow = user.isSuperUser() || (role != null && (role.canWork() || role.canManage() || role.canAdmin()));
            // 重置任務流程
            if (entry.has("resetIssue") && canResetTaskFlow && oldIssue.getIssueTypeProcessingMode().equals("P") && entry.getBoolean("resetIssue")) {
                logger.info("reset issue...");
                // The state instance comes from the issue as loaded before this update, so the
                // reset acts on the workflow position as it was.
                StateInstance stateInstance = taskFlowIF.loadStateInstance(company.getCompanyKey(), oldIssue.getWorkflowStateInstanceKey());
                taskFlowIF.resetTaskFlow(company, user.getUserKey(), workSheet, oldIssue, stateInstance);
                // log
                StringBuilder log = new StringBuilder();
                LogUtil.addLogMsg(log, rb.getString("wm.label.mars_issue_reset"));
                marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), oldIssue.getIssueObjKey(), log);
            }
        }
        // create issue log and notifications
        Map<Integer, Issue> updatedIssues = getWorkSheetIssues(company.getCompanyKey(), new HashSet<>(issueObjKeys));
        for (JSONObject entry : data) {
            if (!updatedIssues.containsKey(entry.getInt("issueObjKey"))) {
                continue;
            }
            Issue oldIssue = oldIssues.get(entry.getInt("issueObjKey"));
            Issue updatedIssue = updatedIssues.get(entry.getInt("issueObjKey"));
            // The merged array is rebuilt from the old values, so the mod log gets exactly the
            // values the entry submitted, without the preprocessing applied before the write.
            String[] formUDAValues = oldIssue.getUdaValues();
            formUDAValues = Arrays.copyOf(formUDAValues, formUDAValues.length);
            insertWorkSheetIssueUDAValues(entry, formUDAValues);
            // 建立修改紀錄
            marsIF.makeMarsIssueModLogs(company, user, oldIssue, updatedIssue, formUDAValues, false);

            String memo = entry.has("memo") ? entry.getString("memo") : "";
            String memoPrefix = entry.has("memoPrefix") ? entry.getString("memoPrefix") : "";
            marsIF.updateIssueMemoForProcessOrState(company, user, oldIssue, updatedIssue, memo, memoPrefix);
            // actualFinish is recomputed from the updated issue only when the state changed.
            if (marsIF.isIssueStateChanged(oldIssue, updatedIssue)) {
                logger.info("update actual finish...");
                marsIF.updateIssueActualFinish(updatedIssue, updatedIssue.calculateActualFinish());
            }
            // An error code of 1 is cleared once the issue has been updated.
            if (updatedIssue.getErrorCode() == 1) {
                marsDaoIF.resetIssueErrorCode(updatedIssue.getIssueObjKey());
            }
            createIssueLuceneIndexes(company, updatedIssue);
            try {
                // The two booleans compare old and new owner and manager keys, so assignment mail
                // is requested only for a role whose user changed.
                notifierIF.emailWorksheetIssueAssignNotification(
                        company,
                        user,
                        workSheet,
                        updatedIssue.getIssueObjKey(),
                        oldIssue.getOwnerKey() != updatedIssue.getOwnerKey(),
                        oldIssue.getManagerKey() != updatedIssue.getManagerKey()
                );
            } catch (Exception e) {
                logger.error("fail to send WorkSheet Issue assignment notification", e);
            }
            issuePushNotificationIF.sendUpdateIssueAssignmentNotification(marsModule, company, oldIssue, updatedIssue, user);
            try {
                if (entry.has("notification") && !entry.isNull("notification")) {
                    String title = String.format(
                            rb.getString("wm.label.app_push_notification.action_title"),
                            updatedIssue.getIssueType(), rb.getString("wm.label.edit")
                    );
                    // Unlike the create path, this notification is submitted at once instead of
                    // being registered for after commit.
                    sendWorkSheetIssueNotification(entry.getJSONObject("notification").toString(), title);
                }
            } catch (Exception e) {}
        }
        // start trigger
        List<Issue> oldIssueList = oldIssues.values()
                .stream()
                .sorted(Comparator.comparing(Issue::getIssueObjKey))
                .collect(Collectors.toList());
        // Both lists are sorted by issueObjKey, so an issue's old and new versions share the same
        // index. A single update passes only the first pair to the trigger overload.
        List<Issue> updatedIssueList = updatedIssues.values()
                .stream()
                .sorted(Comparator.comparing(Issue::getIssueObjKey))
                .collect(Collectors.toList());
        if (!isBatch) {
            startWorkSheetTriggers(company.getCompanyKey(), user, workSheet, updatedIssueList.get(0), oldIssueList.get(0));
        } else {
            startWorkSheetTriggers(company.getCompanyKey(), user, workSheet, updatedIssueList, oldIssueList);
        }
        // Unlike create, the old issues are passed along with the updated keys.
        eventIF.scheduleIssueEventSync(
            company, user, oldIssueList,
            updatedIssueList.stream().map(Issue::getIssueObjKey).collect(Collectors.toSet()), false
        );
        // clear notification
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        // A single-thread executor clears the notification records away from the request thread.
        // The shutdown() below lets the submitted task finish and then releases the thread, so
        // this method does not wait for it. This local variable hides the static pool of the same
        // name.
        executorService.submit(() -> {
            try {
                notifierIF.clearWorksheetIssueNotificationRecord(company, new ArrayList<>(updatedIssues.values()));
            } catch (Exception e) {
                logger.error("fail to clear worksheet issue notification:", e);
            }
        });
        // 執行完已送出的工作後釋放執行緒
        executorService.shutdown();
        // The rows are queried once more after all writes, so they include the actual finish and
        // error code changes made in pass two.
        return marsDaoIF.findWorkSheetIssuesByIssueObjKeys(company.getCompanyKey(), new HashSet<>(issueObjKeys));
    }

    @Override
    @Transactional(rollbackFor = Throwable.class)
    public void executeMarsIssueProcessForWorkSheet(
            Company company,
            User user,
            WorkSheet workSheet,
            List<JSONObject> data
    ) throws ServerException, ValidationException {
        // Runs one workflow step per entry. A second loop then handles memos, counter-sign
        // replies, triggers and notifications. The first loop skips issues that fail to load or
        // are not in process mode. The transaction rolls back on any Throwable, so a
        // ValidationException raised in the second loop also undoes the steps already executed in
        // the first.
        List<Integer> issueObjKeys = data.stream()
                .map(entry -> entry.has("issueObjKey") ? entry.getInt("issueObjKey") : 0)
                .collect(Collectors.toList());
        Map<Integer, Issue> issues = getWorkSheetIssues(company.getCompanyKey(), new HashSet<>(issueObjKeys));
        CtuResourceBundle rb = user.getResourceBundle();
        // 執行流程
        for (JSONObject entry : data) {
            if (!issues.containsKey(entry.getInt("issueObjKey"))) {
                continue;
            }
            Issue issue = issues.get(entry.getInt("issueObjKey"));
            if (!issue.getIssueTypeProcessingMode().equals("P")) {
                continue;
            }
            // processKey can change only while the issue has no process instance. The in-memory
            // issue is updated too, so the code below uses the new key.
            if (entry.has("processKey")
                    && entry.getInt("processKey") > 0
                    && issue.getProcessInstanceKey() == 0) {
                marsDaoIF.updateWorkSheetIssueProcessKey(company.getCompanyKey(), issue.getIssueObjKey(), entry.getInt("processKey"));
                issue.setProcessKey(entry.getInt("processKey"));
            }
            FormSetting fs = new FormSetting();
            // Each put runs in order inside one try. If a read fails, for example because
            // originTodoOwnersLogMsg is absent, that put and every later one are skipped silently,
            // while the earlier puts stay.
            try {
                if (entry.has("selected_user_keys") && !entry.isNull("selected_user_keys")) {
                    fs.put("selected_todo_owners", entry.getString("selected_user_keys"));
                    fs.put("selected_user_keys_" + issue.getIssueObjKey(), entry.getString("selected_user_keys"));
                }
                fs.put("memo", entry.has("memo") ? entry.getString("memo") : "");
                fs.put("signature_record_file", entry.has("signature_record_file") ? entry.getString("signature_record_file") : "");
                fs.put("stateName", issue.getWorkflowStateName());
                // originTodoOwners is used instead of originTodoOwnerKey whenever it is present.
                // The value is read as a string.
                String originOwnerKey = entry.has("originTodoOwners") ? "originTodoOwners" : "originTodoOwnerKey";
                fs.put(originOwnerKey, entry.getString(originOwnerKey));
                fs.put("originTodoOwnersLogMsg", entry.getString("originTodoOwnersLogMsg"));
            } catch (Exception e) {}

            String signatureFileContent = entry.has("signature_record_file")
                    ? entry.getString("signature_record_file") : "";

            // Entries with neither workflow key get only the processKey update above. They still
            // take part in the second loop.
            if (!entry.has("workflowStateKey") && !entry.has("workflowStateInstanceKey")) {
                continue;
            }

            // 決定要建立哪一個流程狀態
            int workflowStateKey = entry.has("workflowStateKey")
                    ? entry.getInt("workflowStateKey") : 0;
            int workflowStateInstanceKey = entry.has("workflowStateInstanceKey")
                    ? entry.getInt("workflowStateInstanceKey") : 0;

            // A step runs in one of two ways: by creating instances, when processKey > 0 and
            // workflowStateKey > 0, or on an existing instance, when processInstanceKey > 0 and
            // workflowStateInstanceKey > 0. Entries that meet neither condition come here. -777
            // marks a counter-sign action, and any other value is skipped.
            if (!(issue.getProcessKey() > 0 && workflowStateKey > 0)
                    && !(issue.getProcessInstanceKey() > 0 && workflowStateInstanceKey > 0)
            ) {
                // 針對指派給會簽人員的 todo 執行動作
                if (workflowStateInstanceKey == -777) {
                    // The counter-sign users are stored under "selected_user_keys_<issueObjKey>",
                    // for example "selected_user_keys_1024". This replaces the value put from
                    // selected_user_keys above.
                    String key = "selected_user_keys_" + issue.getIssueObjKey();
                    // 優先使用 counterSign 的值，否則使用 entry 中同名 key 的值
                    if (entry.has("counterSign") && !entry.isNull("counterSign")) {
                        // 取得會簽人放入formsettings
                        fs.put(key, entry.getString("counterSign"));
                    } else if (entry.has(key) && !entry.isNull(key)) {
                        fs.put(key,entry.getString(key));
                    }

                    // 檢查信箋記錄檔
                    if (signatureFileContent.isEmpty() && issue.isAppliedSignature()) {
                        throw new ValidationException("msg.error.empty_signature_record_file_counter_sign");
                    }

                    // Reached only after the signature check passes. A throw from that check rolls
                    // back the whole call, including steps already run for earlier entries.
                    taskFlowIF.convertObjToExecuteCounterSign(fs, company, user, issue);
                }
                continue;
            }
            // 建立 process & state objects
            int pInstanceKey = issue.getProcessInstanceKey();
            Integer sInstanceKey = workflowStateInstanceKey;

            Map<Integer, Integer> instanceMap = new HashMap<>();

            // When both conditions hold, creating new instances wins. sInstanceKey then becomes
            // the instance created for workflowStateKey, or 0 if the map has none.
            if (issue.getProcessKey() > 0 && workflowStateKey > 0) {
                logger.info("prepare process and state instance...");
                try {
                    pInstanceKey = taskFlowIF.createAllProcessInstanceObjByProcess(
                            company,
                            issue.getProcessKey(),
                            issue,
                            instanceMap,
                            user.getUserKey()
                    );
                } catch (ServerException se) {
                    // Rethrown as a new ServerException that carries only the message.
                    throw new ServerException(se.getMessage());
                }
                sInstanceKey = instanceMap.get(workflowStateKey); // state instance key
                if (sInstanceKey == null) {
                    sInstanceKey = 0;
                }
            }

            taskFlowIF.executeProcessAction(
                    fs,
                    company,
                    user,
                    null,
                    issue,
                    null,
                    pInstanceKey,
                    sInstanceKey,
                    false,
                    null,
                    null,
                    instanceMap,
                    entry
            );
        }
        // start trigger
        Map<Integer, Issue> afterExecuteProcess = getWorkSheetIssues(company.getCompanyKey(), new HashSet<Integer>(issueObjKeys));

        // Compares each issue before the step (issues) and after it (afterExecuteProcess). Unlike
        // the first loop, this loop does not skip status-mode issues or entries without workflow
        // keys; it skips only keys that failed to load before or after.
        for (JSONObject entry : data){
            Issue issue = issues.get(entry.getInt("issueObjKey"));
            Issue after = afterExecuteProcess.get(entry.getInt("issueObjKey"));
            if (issue == null || after == null) {
                continue;
            }
            String title = String.format(
                rb.getString("wm.label.app_push_notification.action_title"),
                issue.getIssueType(), rb.getString("wm.label.workflow")
            );
            String memo = entry.has("memo") ? entry.getString("memo") : "";
            String memoPrefix = entry.has("memoPrefix") ? entry.getString("memoPrefix") : "";

            int workflowStateInstanceKey = entry.has("workflowStateInstanceKey")
                    ? entry.getInt("workflowStateInstanceKey") : 0;

            StringBuilder mailList = new StringBuilder();

            String signatureFileContent = entry.has("signature_record_file")
                    ? entry.getString("signature_record_file") : "";

            if (!memo.isBlank() && (entry.has("counterSignKey") || workflowStateInstanceKey == -7771)) {
                // 檢查信箋記錄檔，會簽回覆時信箋記錄檔也必須填寫
                if (signatureFileContent.isBlank() && after.isAppliedSignature()) {
                    throw new ValidationException("msg.error.empty_signature_record_file_counter_sign_reply");
                }


                marsIF.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix, true);
                // 取得會簽目標的 todo，收集其負責人的 email
                ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSign(
                    company.getCompanyKey(),
                    "I",
                    issue.getIssueObjKey(),
                    issue.getProcessKey(),
                    issue.getProcessInstanceKey(),
                    issue.getWorkflowStateKey(),
                    issue.getWorkflowStateInstanceKey(),
                    ""
                );
                ToDo parentObjToDo = taskFlowIF.getToDoByProjObj(
                    issue.getRootObjKey(),
                    counterSign.getTargetObjKey(),
                    counterSign.getTargetProcessInstanceKey(),
                    counterSign.getTargetStateInstanceKey(),
                    ""
                );
                // nextInCharge is split on both parentheses, and tokens that start with "," are
                // dropped. For example, "X(u1),Y(u2)" splits into "X", "u1", ",Y", "u2" and keeps
                // "X", "u1", "u2". Each kept token is looked up as a user ID, and any failed
                // lookup is skipped, so mailList ends as a comma-prefixed list of addresses.
                List<String> arr = Arrays.stream(parentObjToDo.getNextInCharge().split("[\\(\\)]"))
                        .filter(str -> !str.startsWith(","))
                        .collect(Collectors.toList());

                for (String userId : arr) {
                    try {
                        mailList.append(",");
                        mailList.append(userIF.getUserByUserID(company, userId).getEmail());
                    } catch (Exception e) {
                    }
                }
                // 刪除 todo 中的 會簽人員
                taskFlowIF.deleteUserFromToDo(company.getCompanyKey(), issue.getRootObjKey(), counterSign.getTodoKey(), counterSign.getCounterSignObjKey(), 23, user.getUserKey());
                taskFlowIF.processSignatureRecordForReplyCounterSign(issue, company, user, memo, signatureFileContent, 5);
                title = String.format(rb.getString("wm.label.app_push_notification.counter_sign_title"), issue.getIssueType());
            } else {
                marsIF.updateIssueMemoForProcessOrState(company, user, issue, after, memo, memoPrefix);
            }
            // -771 marks a comment by the process executor. A non-blank memo is stored as a
            // signature comment, and the entry ends here with no actual-finish update, trigger or
            // notification.
            if(workflowStateInstanceKey == -771) {
                if (!StringUtil.isBlank(memo)) {
                    taskFlowIF.processSignatureRecordForCommentByProcessExecutor(issue, company, user, memo);
                }
                continue;
            }

            // When the step did not change the state, the push title switches to the suggestion
            // template.
            if (marsIF.isIssueStateChanged(issue, after)) {
                logger.info("update actual finish...");
                marsIF.updateIssueActualFinish(after, after.calculateActualFinish());
            } else {
                title = String.format(
                    rb.getString("wm.label.app_push_notification.action_title"),
                            issue.getIssueType(), rb.getString("wm.label.mars_issue_suggest")
                );
            }
            // 啟動 trigger
            startWorkSheetTriggers(company.getCompanyKey(), user, workSheet, after, issue);
            // send notifications
            try {
                // Counter-sign replies always send the counter-sign response mail. When the entry
                // has no notification, or its notificationFlag is N, the fields are filled to mail
                // mailList with the memo as the body. A notification present in the entry is the
                // entry's own object, so these filled fields are also seen by the normal send just
                // below.
                if (entry.has("counterSignKey") || workflowStateInstanceKey == -7771) {
                    JSONObject notification = entry.has("notification") && !entry.isNull("notification")
                            ? entry.getJSONObject("notification")
                            : new JSONObject();
                        // 沒有 notification 或 notificationFlag 為 N 時，建立一個
                        if (!entry.has("notification") || "N".equals(notification.optString("notificationFlag"))) {
                            notification.put("userKey", user.getUserKey());
                            notification.put("companyKey", company.getCompanyKey());
                            notification.put("issueObjKey", issue.getIssueObjKey());
                            notification.put("notificationFlag", "Y");
                            notification.put("emailTo", "");
                            notification.put("extraEmailTo", mailList.toString());
                            notification.put("emailSubject", title);
                            notification.put("emailContents", memo);
                        }
                        sendWorkSheetIssueNotificationWithCounterSignResponse(notification.toString(), title);
                }

                if (entry.has("notification") && !entry.isNull("notification")) {
                    sendWorkSheetIssueNotification(entry.getJSONObject("notification").toString(), title);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    @Transactional
    public int setIssuesArchiveFlag(Company company, User user, Set<Integer> issueObjKeys, boolean archived) {
        // Sets the flag in one DAO call and returns the DAO's changed count. One change log text
        // is built once and written for every key: its old value is the opposite of archived, so
        // archiving logs N to Y. Each issue is reloaded for re-indexing. Only archiving fires
        // triggers, and a trigger failure is logged for that issue alone.
        int changed = marsDaoIF.setIssuesArchiveFlag(issueObjKeys, archived);
        CtuResourceBundle rb = user.getResourceBundle();
        StringBuilder log = new StringBuilder();
        log = LogUtil.makeChangeLog(log, rb.getString("wm.label.is_archived"), (!archived) ? "Y" : "N", (archived) ? "Y" : "N", rb, true);
        for (int issueObjKey : issueObjKeys) {
            Issue issue = marsIF.getIssue(issueObjKey);
            createIssueLuceneIndexes(company, issue);
            marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issueObjKey, log.toString());
            if (archived) {
                try {
                    // archived 啟動 trigger
                    WorkSheet workSheet = workSheetIF.getWorkSheet(company, issue.getRootObjKey());
                    startWorkSheetTriggers(company.getCompanyKey(), user, workSheet, issue, null);
                } catch (Exception e) {
                    logger.error("fail to start trigger with issueObjKey {} ", issue.getIssueObjKey());
                }
            }
        }
        return changed;
    }

    // 移動表單
    @Override
    @Transactional
    public void moveWorkSheetIssue(Company company, User user, WorkSheet workSheet, Set<Integer> issueObjKeys, int parentObjKey) {
        // A target key of 0 does nothing. The old parents and their names are read before the
        // move, for the log. After the move, any old parent whose issue count dropped to 0 loses
        // its has-issue flag. This includes the worksheet itself when it was one of the old
        // parents.
        if (parentObjKey == 0) {
            return;
        }
        // log 記錄用
        Map<Integer, Integer> parents = marsDaoIF.getParentObjKeys(company.getCompanyKey(), issueObjKeys);
        Set<Integer> parentObjKeys = new HashSet<>(parents.values());
        Map<Integer, MasterDataBase> masterDataBases = masterDataDaoIF.loadWorkSheetMasterDataByMasterDataObjKeys(
            company.getCompanyKey(), workSheet.getWorkSheetObjKey(), parentObjKeys
        ).stream().collect(Collectors.toMap(MasterDataBase::getMasterDataObjKey, m -> m));
        // 執行移動
        marsDaoIF.moveWorkSheetIssue(company.getCompanyKey(), issueObjKeys, parentObjKey);
        // 檢查舊計畫是否有 issue
        Set<Integer> emptyParents = marsDaoIF.getWorkSheetIssueCount(company.getCompanyKey(), parentObjKeys).entrySet().stream()
            .filter(e -> e.getValue() == 0).map(Map.Entry::getKey)
            .collect(Collectors.toSet());
        masterDataDaoIF.updateMasterDataHasIssue(company.getCompanyKey(), emptyParents, false);
        // 檢查工作表
        if (emptyParents.contains(workSheet.getWorkSheetObjKey())) {
            workSheetDaoIF.updateWorkSheetHasIssue(company.getCompanyKey(), workSheet.getWorkSheetObjKey(), false);
        }
        // 建立修改紀錄
        int keyIndex = workSheet.getWorkSheetBase().getMasterDataKeyIndex();
        String targetName = workSheet.getWorkSheetBase().getWorkSheetName();
        // A target other than the worksheet is named by its master data key column. If loading
        // fails, the worksheet name stays as the target name.
        if (parentObjKey != workSheet.getWorkSheetObjKey()) {
            try {
                MasterDataBase m = masterDataDaoIF.loadWorkSheetMasterData(
                    company.getCompanyKey(), workSheet.getWorkSheetObjKey(), parentObjKey);
                targetName = m.getKeyIndexValue(keyIndex);
            } catch (Exception e) {}
        }
        for (int issueObjKey : issueObjKeys) {
            CtuResourceBundle rb = user.getResourceBundle();
            StringBuilder log = new StringBuilder();
            String sourceName = workSheet.getWorkSheetBase().getWorkSheetName();
            // The source name defaults to the worksheet name when the old parent was not one of
            // this worksheet's master data rows.
            if (parents.containsKey(issueObjKey) && masterDataBases.containsKey(parents.get(issueObjKey))) {
                MasterDataBase m = masterDataBases.get(parents.get(issueObjKey));
                sourceName = m.getKeyIndexValue(keyIndex);
            }
            log = LogUtil.makeChangeLog(log, rb.getString("wm.label.move_issue"), sourceName, targetName, rb, true);
            marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), issueObjKey, log.toString());
        }
    }

    @Override
    public Workbook createWorkSheetIssueSampleXls(
        Company company, User user, int workSheetObjKey, int issueTypeKey, boolean includeData, List<Integer> issueObjKeys
    ) throws IOException, ServerException {
        // Reads the template into a new workbook and fills sheet 0. It first writes headers from
        // the issue type's detail attributes, leaving out virtual UDAs, then optionally writes
        // data rows. A missing template or a read error becomes a ServerException. The returned
        // workbook belongs to the caller.
        CtuResourceBundle rb = user.getResourceBundle();
        Workbook book;
        // 讀取範本 excel
        try (FileInputStream fis = new FileInputStream(contentRootDir + "/common/sample_basic.xls")) {
            book = WorkbookFactory.create(fis);
        } catch (FileNotFoundException e) {
            logger.error("【找不到預設的Excel檔案】：%s", e.fillInStackTrace());
            throw new ServerException("default basic excel file is not found!");
        } catch (IOException e) {
            logger.error("【發生檔案 IO 錯誤】：%s", e.fillInStackTrace());
            throw new ServerException("IOException happen in reading default basic excel file.");
        }
        Sheet sheet = book.getSheetAt(0);

        MarsModule marsModule = marsIF.getMarsModule(company);
        IssueType issueType = marsIF.getIssueType(issueTypeKey);
        MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
        List<CommonAttributeDef> attributeOrder = marsAttribute.getDetailAttributeOrder()
            .stream()
            .filter(attr -> !(attr instanceof MarsUdaDef) || attr.getRefNo() >= 0)
            .collect(Collectors.toList());
        MarsBia marsBia = marsAttribute.getMarsBia();
        marsBia.setResourceBundle(rb);

        // 問題單流水號（確保一定有帶問題單流水號欄位）
        MarsBiaDef idDef = marsBia.getMarsBiaDef(issueTypeKey, 6027);
        // 6027 is the issue key column; it maps to issueObjKey in the BIA sort table. Import in
        // edit mode reads issue keys from it, so it is inserted at position 0 when the type's
        // layout lacks it.
        boolean foundID = attributeOrder.stream().anyMatch(a -> a.getRefNo() == 6027);
        if (!foundID) {
            attributeOrder.add(0, idDef);
        }

        // 填入 table 標頭資料
        int rowIndex = WorkSheetIssueExcelTemplateDataHelper.fillWorkSheetIssueSampleXlsHeaders(sheet, rb, includeData, attributeOrder, marsBia, issueType);

        // rowIndex is the row the header helper returns, and the data helper starts writing there.
        if (includeData) {
            // 建立 masterDataObjKey 與順序的對應集合
            List<MasterDataBase> masterData = masterDataDaoIF.loadWorkSheetMasterDatas(company.getCompanyKey(), workSheetObjKey);
            // orderMapping gives the worksheet position 0 and each master data row its 1-based
            // list position; for example, the third row gets 3. The map is passed to the data
            // helper.
            HashMap<Integer, Integer> orderMapping = new HashMap<>();
            orderMapping.put(workSheetObjKey, 0);   // 表單
            for (int i = 0 ; i < masterData.size() ; i++) {
                orderMapping.put(masterData.get(i).getMasterDataObjKey(), i + 1);
            }
            List<Issue> issues;
            // An empty key list exports every issue of this type in the worksheet, and a non-empty
            // list exports just those keys. Both cases then drop archived issues and issues whose
            // parent row is archived.
            if (!issueObjKeys.isEmpty()) {
                issues = marsDaoIF.findWorkSheetIssuesByIssueObjKeys(company.getCompanyKey(), new HashSet<>(issueObjKeys));
            } else {
                issues = marsDaoIF.findWorkSheetIssuesByIssueType(company.getCompanyKey(), workSheetObjKey, issueTypeKey);
            }
            issues = issues.stream().filter((issue) -> !"Y".equals(issue.getIsArchivedFlag())).collect(Collectors.toList());
            Set<Integer> parentObjKeys = issues.stream().map(Issue::getParentObjKey).collect(Collectors.toSet());
            Set<Integer> archivedParentKeys = masterDataDaoIF.loadWorkSheetMasterDataByMasterDataObjKeys(company.getCompanyKey(),
                    workSheetObjKey, parentObjKeys)
                .stream()
                .filter(MasterDataBase::isArchived)
                .map(MasterDataBase::getMasterDataObjKey)
                .collect(Collectors.toSet());
            issues = issues.stream()
                .filter((issue) -> !archivedParentKeys.contains(issue.getParentObjKey()))
                .collect(Collectors.toList());

            // 填入實際資料
            WorkSheetIssueExcelTemplateDataHelper.fillWorkSheetIssueSampleXlsData(
                sheet,
                orderMapping,
                issues,
                issueType,
                marsAttribute.getMarsUda(),
                attributeOrder,
                rowIndex
            );
        }
        return book;
    }

    // 基本檢查
    @Override
    public void basicCheckWorkSheetIssueXls(Workbook book, Company company, User user, boolean editing, int issueTypeKey) throws ValidationException {
        // Checks the uploaded sheet's structure before parsing. The type row and serial number row
        // must match the layout this issue type would export. Serial 10101010 or 6027 must be
        // present, and at least one data row must have content. Finally, no cell may be longer
        // than 32767 characters. Each stage throws its own ValidationException, so only the first
        // failing stage is reported.
        Sheet sheet = book.getSheetAt(0);
        List<String> types = new ArrayList<>();
        List<String> serialNumbers = new ArrayList<>();
        extractRowData(types, sheet.getRow(COLUMN_TYPE_ROW), "");
        // 沒有序號的儲存格以 "0" 代替
        extractRowData(serialNumbers, sheet.getRow(SERIAL_NUMBER_ROW), "0");
        // Computed before the header comparison but acted on only in the combined check below, so
        // a header mismatch is reported ahead of an empty sheet.
        boolean hasData = checkHasData(sheet, serialNumbers);
        List<String> typeList = new ArrayList<>();
        List<String> issueRefNoList = new ArrayList<>();
        List<String> issueTitleList = new ArrayList<>();
        // 匯入的excel英數字排列順序與系統中bia欄位是否相同，若要增加欄位，serial number會在驗證發生錯誤
        checkDataTypeAndRefNOAreSame(typeList, issueRefNoList, issueTitleList, company, user, editing, issueTypeKey, types, serialNumbers);
        HashSet<String> sn = new HashSet<>(serialNumbers);
        // 10101010 is the column that create mode reads parentWBSCode from, and 6027 is the issue
        // key column that edit mode reads. A sheet with neither column, or with no data, is
        // rejected as empty.
        if ((!sn.contains(String.valueOf(10101010)) && !sn.contains(String.valueOf(6027))) || !hasData) {
            ValidationException ve = new ValidationException();
            ve.addMessage(user.getResourceBundle().getString("msg.validation.not_legal_empty_excel_file"));
            throw ve;
        }
        checkCellContentLength(sheet, user, serialNumbers, issueTitleList);
    }

    /**
     * Reads every cell from column 0 up to getLastCellNum as a string. A blank or missing cell
     * becomes defaultValue, or "" when defaultValue is null or blank. getStringCellValue throws on
     * numeric cells, so both header rows are expected to hold text cells.
     */
    private void extractRowData(List<String> target, Row row, @Nullable String defaultValue) {
        for (int i = 0 ; i < row.getLastCellNum() ; i++) {
            Cell cell = row.getCell(i, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
            if (cell == null) {
                target.add(StringUtil.isEmptyOrBlank(defaultValue) ? "" : defaultValue);
            } else {
                String value = cell.getStringCellValue();
                target.add(value.trim());
            }
        }
    }

    /**
     * Returns true at the first data row with any non-blank cell in columns 1 to
     * serialNumbers.size(). Rows missing from the sheet are skipped. The serial number only names
     * the JSON key; all that matters is whether something was put.
     */
    private boolean checkHasData(Sheet sheet, List<String> serialNumbers) {
        // 檢查是否資料內容是空的
        for (int r = DATA_START_ROW; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            JSONObject rawData = new JSONObject();
            if (row == null) {
                continue;
            }
            for (int c = 0; c < serialNumbers.size(); c++) {
                Cell cell = row.getCell(c + 1, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                if (cell == null) {
                    continue;
                }
                DataFormatter formatter = new DataFormatter();
                rawData.put(serialNumbers.get(c), formatter.formatCellValue(cell));
                break;
            }
            if (!rawData.keySet().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    private void checkDataTypeAndRefNOAreSame(
        List<String> typeList,
        List<String> issueRefNoList,
        List<String> issueTitleList,
        Company company,
        User user,
        boolean editing,
        int issueTypeKey,
        List<String> types,
        List<String> serialNumbers
    ) throws ValidationException {
        // Rebuilds the header rows the exporter would write for this type and editing mode, then
        // compares them with the uploaded rows. A different count, or any differing column, adds a
        // single message. Any exception while building the expected headers is reported as an
        // empty or illegal file.
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = user.getResourceBundle();
        try {
            MarsModule marsModule = marsIF.getMarsModule(company);
            IssueType issueType = marsIF.getIssueType(issueTypeKey);
            MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
            List<CommonAttributeDef> attributeOrder = marsAttribute.getDetailAttributeOrder()
                .stream()
                .filter(attr -> !(attr instanceof MarsUdaDef) || attr.getRefNo() >= 0)
                .collect(Collectors.toList());
            MarsBia marsBia = marsAttribute.getMarsBia();
            marsBia.setResourceBundle(rb);

            // 問題單流水號（確保一定有帶問題單流水號欄位）
            MarsBiaDef idDef = marsBia.getMarsBiaDef(issueTypeKey, 6027);
            // These filter and insert steps must stay in step with the same steps in
            // createWorkSheetIssueSampleXls. If they drift apart, sheets exported by this service
            // stop passing this check.
            boolean foundID = attributeOrder.stream().anyMatch(a -> a.getRefNo() == 6027);
            if (!foundID) {
                attributeOrder.add(0, idDef);
            }

            WorkSheetIssueExcelTemplateDataHelper.fillHeaderColumns(typeList, issueRefNoList, issueTitleList, rb, editing, attributeOrder, marsBia, issueType);

            //判斷 bia數量,欄位數量是否相同
            if (typeList.size() != types.size() || issueRefNoList.size() != serialNumbers.size()) {
                ve.addMessage(rb.getString("msg.validation.not_legal_xls_field"));
            } else {
                // 只要有一個欄位不同就加入錯誤訊息
                for (int i = 0; i < typeList.size(); i++) {
                    if (!typeList.get(i).equals(types.get(i)) || !issueRefNoList.get(i).equals(serialNumbers.get(i))) {
                        ve.addMessage(rb.getString("msg.validation.not_legal_xls_field"));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ve.addMessage(rb.getString("msg.validation.not_legal_empty_excel_file"));
        }

        if (ve.hasMessage()) {
            throw ve;
        }
    }

    /**
     * Collects one message per over-long cell across all data rows and throws them together.
     * Non-text cells read as "" and never fail. Row numbers are shown 1-based (r + 1), and the
     * column title comes from issueTitleList at c + 1.
     */
    private void checkCellContentLength(Sheet sheet, User user, List<String> serialNumbers, List<String> issueTitleList) throws ValidationException {
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve4WordLengthCheck = new ValidationException();
        for (int r = DATA_START_ROW; r <= sheet.getLastRowNum(); r++) {
            Row row = sheet.getRow(r);
            if (row == null) { continue; }
            for (int c = 0; c < serialNumbers.size(); c++) {
                Cell cell = row.getCell(c + 1, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                if (cell == null) { continue; }
                // 檢查文字長度上限問題
                String cellValue = "";
                try { cellValue = cell.getStringCellValue(); } catch (Exception e) {}
                if (cellValue.length() > 32767) {
                    ve4WordLengthCheck.addMessage(rb.getString("msg.validation.not_legal_row_number") + (1 + r) + " " + issueTitleList.get(c + 1) + "：" + rb.getString("msg.validation.text_size_limit"));
                }
            }
        }
        if (ve4WordLengthCheck.hasMessage()) {
            throw ve4WordLengthCheck;
        }
    }

    // 建立問題單物件
    // Excel中一列是一個 JSONObject
    @Override
    public List<JSONObject> parseSampleXlsForWorkSheet(Workbook book, int companyKey, int issueTypeKey) {
        // 解析後的資料
        Sheet sheet = book.getSheetAt(0);
        List<JSONObject> output = new ArrayList<>();
        List<String> serialNumbers = new ArrayList<>();
        // Serial numbers come from row 14, starting at column 1, so serialNumbers[c] names column
        // c + 1. Blank serial cells become "0". Each data row becomes one JSON object keyed by
        // serial number, holding only the cells that were read.
        Row serialNumber = sheet.getRow(SERIAL_NUMBER_ROW);
        for (int i = 1; i < serialNumber.getLastCellNum(); i++) {
            Cell cell = serialNumber.getCell(i, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
            serialNumbers.add(cell == null? "0" : cell.getStringCellValue().trim());
        }
        // companyKey > 0 代表需要解析 worksheet issue 資料
        List<MarsUdaDef> marsUdaDefs = marsUdaDefDaoIF.loadAllMarsUdaDefsByIssueTypeKey(companyKey, issueTypeKey, 1);
        // The UDA definitions above are loaded once for all rows. The companyKey and issueTypeKey
        // checks below decide whether they are used.
        for (int r = DATA_START_ROW ; r <= sheet.getLastRowNum() ; r++) {
            JSONObject rawData = new JSONObject();
            Row row = sheet.getRow(r);
            if (row == null) {
                continue;
            }
            String currentRefNo = "";
            String comma = ",";
            List<String> multiLayerSelectionValueList = new ArrayList<>();
            List<String> multiLayerSelectionSerialNumber = new ArrayList<>();
            List<String> multiLayerSelectionObjKeys = new ArrayList<>();
            for (int c = 0 ; c < serialNumbers.size() ; c++) {
                Cell cell = row.getCell(c + 1, Row.MissingCellPolicy.RETURN_BLANK_AS_NULL);
                // 在Excel中多層次選單相關儲存格為空的情況，也要確保第二個以上的層次第一行資訊有跟著加到Json裡面
                MarsUdaDef marsUdaDef = null;
                boolean isMultiLayerSelection = false;
                // marsUdaDef is the last definition whose refNo equals the column's serial number.
                // A serial such as "5_1" fails parseInt and leaves it null. Type 17 columns are
                // processed even when the cell is blank.
                if (companyKey > 0 && issueTypeKey > 0) {
                    String serialNumStr = serialNumbers.get(c);
                    try {
                        marsUdaDef = marsUdaDefs.stream().filter(m -> m.getUdaRefNo() == Integer.parseInt(serialNumStr))
                                .reduce(null, (result, item) -> item);
                    } catch (Exception e) {
                    }
                    isMultiLayerSelection = (marsUdaDef == null)? false : (marsUdaDef.getUdaType() == 17);
                }

                if (cell != null || isMultiLayerSelection) {
                    String data = (cell == null)? "" : cell.toString();
                    // 業務相關資料有像是 日期型態這些 需要轉換
                    if (companyKey > 0 && issueTypeKey > 0) {
                        int serialNums = -1;
                        String serialNumStr = serialNumbers.get(c);
                        String underline = "_";
                        // A "_" suffix is dropped before matching, so serial "6010_2" is treated
                        // as 6010.
                        serialNums = Integer.parseInt(serialNumStr.contains(underline)
                                        ? serialNumStr.split(underline)[0] : serialNumStr);
                        data = processUdaStringCellData(book, cell, data, marsUdaDefs, serialNums);
                        // Consecutive type-17 columns with the same serial build up their level
                        // values. For example, three columns with serial "30" holding "a", "b" and
                        // a blank build ",a", then ",a,b", then ",a,b,". After the leading and
                        // trailing commas are trimmed, the last becomes "a,b", which the tree
                        // turns into a key list. The list restarts whenever the serial differs
                        // from the previous type-17 column.
                        if (isMultiLayerSelection) {
                            if (!serialNumStr.equals(currentRefNo)) {
                                multiLayerSelectionValueList = new ArrayList<>();
                                currentRefNo = serialNumStr;
                            }
                            multiLayerSelectionValueList.add(data.trim());
                            UdaMultiLayerSelection tree = UdaMultiLayerSelection.getNodesAsTree(companyKey, issueTypeKey, new JSONObject(marsUdaDef.getUdaAttr4()));
                            String valueList = multiLayerSelectionValueList.stream().reduce("", (result, item) -> result + comma + item);
                            // -> "a,b,c,,,,"
                            if (valueList.startsWith(comma)) {
                                valueList = valueList.substring(comma.length());
                            }
                            // -> "a,b,c"
                            while (valueList.trim().endsWith(comma)) {
                                valueList = valueList.substring(0, valueList.lastIndexOf(comma));
                            }
                            String objKeyList = tree.getObjKeyListFromValueList(valueList);
                            // Only when the key list has a comma and no key of "0" is it cut
                            // down to its last key.
                            if (objKeyList.contains(comma) && !Arrays.asList(objKeyList.split(comma)).contains("0")) {
                                objKeyList = objKeyList.substring(objKeyList.lastIndexOf(comma) + 1);
                            }
                            // Each level appends its key list. After the row, the loop below
                            // writes them back, so the serial's final value is the list from its
                            // last column. That replaces the raw text put for the column.
                            multiLayerSelectionSerialNumber.add(serialNumStr);
                            multiLayerSelectionObjKeys.add(objKeyList);
                        }
                    } else {
                        // 這裡可能會出現一個科學記號或小數的問題
                        try {
                            // Without a company or issue type, a number read as "3.0" becomes "3",
                            // and "2.5" stays as parsed. Text that does not parse falls back to
                            // the cell's formatted text.
                            double d = Double.parseDouble(data);
                            if (d == (int)d) {
                                data = Integer.toString((int)d);
                            }
                        } catch (RuntimeException re) {
                            data = new DataFormatter().formatCellValue(cell);
                        }
                    }
                    rawData.put(serialNumbers.get(c), data);
                }
            }
            // 遇到一整行都沒有資料即結束解析
            if (rawData.keySet().size() <= 0) {
                // Returns at the first row with no data at all, so rows after a blank line are
                // never read. Rows missing from the sheet are just skipped.
                return output;
            }
            for (int index = 0; index < multiLayerSelectionSerialNumber.size(); index++) {
                String serial = multiLayerSelectionSerialNumber.get(index);
                String objKey = multiLayerSelectionObjKeys.get(index);
                rawData.put(serial, objKey);
            }
            output.add(rawData);
        }
        return output;
    }

    // Excel中一列是一個 JSONObject
    // 轉換並驗證匯入的資料
    @Override
    public List<JSONObject> convertToStandardIssueData(
        Company company,
        CompanyOBS companyOBS,
        List<JSONObject> excelData,
        boolean editing, // true 代表編輯, false 代表新增
        User currentUser,
        WorkSheet workSheet,
        int issueTypeKey,
        int startRowNum
    ) throws ServerException, ValidationException {
        // Validates and converts every row. Messages from all rows are collected into one
        // ValidationException that is thrown at the end, and rowNum in each message is startRowNum
        // + i. Create mode finds the parent from the WBS sequence number column and sets
        // issueObjKey to 0. Edit mode reads issueObjKey, and afterwards checks that each issue
        // exists, has this type, belongs to this worksheet and may be edited by the user.
        ValidationException ve = new ValidationException();
        CtuResourceBundle rb = currentUser.getResourceBundle();
        ProjTeam projTeam = workSheet.getProjTeam();
        List<User> projMembers = projTeam.getAllUserFromProjectMembers();
        // 建立 wbs number 對應 master data base 的 map
        // 避免重複的seq No和有已經被封存的計畫被取用
        List<MasterDataBase> masterDataBaseList = masterDataDaoIF.loadWorkSheetMasterDatas(
                workSheet.getCompanyKey(), workSheet.getWorkSheetObjKey());
        // Only non-archived, non-group master data rows can be parents. If two rows share a seqNo,
        // the first in list order is kept. Group rows go into their own map so they can get a more
        // specific message.
        Map<Integer, MasterDataBase> masterDataBases = masterDataBaseList.stream()
                .filter((m)-> !"Y".equals(m.getIsArchivedFlag()))
                .filter((m)-> !m.isGroup())
                .collect(Collectors.toMap(MasterDataBase::getSeqNo, m -> m,
                        (seqNo1, seqNo2) -> seqNo1));

        Map<Integer, MasterDataBase> masterDataBaseOfGroups = masterDataBaseList.stream()
                .filter(MasterDataBase::isGroup)
                .collect(Collectors.toMap(MasterDataBase::getSeqNo, m -> m,
                        (seqNo1, seqNo2) -> seqNo1));
        // 取得所有的優先度
        List priorityList = marsIF.getIssuePriorities(company.getCompanyKey(), issueTypeKey);
        // 取得所有的狀態
        List issueStateDefs = marsIF.getIssueStates(issueTypeKey);
        // 檢查所有的 UDA 屬性
        List<MarsUdaDef> marsUdaDefs = marsUdaDefDaoIF.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueTypeKey, 1);
        MarsModule marsModule = marsIF.getMarsModule(company);
        MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
        MarsBiaTitle biaTitle = new MarsBiaTitle(marsAttribute.getMarsBia(), issueTypeKey, rb);
        Set<Integer> detailRefNos = marsAttribute.getDetailAttributeOrder()
                .stream()
                .map(CommonAttributeDef::getRefNo)
                .collect(Collectors.toSet());
        IssueType issueType = marsIF.getIssueType(issueTypeKey);
        // UDAs of types 15, 16, 14 and 13 skip the format check further down.
        HashSet<Integer> skips = new HashSet<Integer>() {{
            add(15);
            add(16);
            add(14);
            add(13);
        }};

        List<JSONObject> result = new ArrayList<>(excelData.size());
        for (int i = 0 ; i < excelData.size() ; i++) {
            int rowNum = startRowNum + i;
            JSONObject excel = excelData.get(i);
            JSONObject output = new JSONObject();
            output.put("issueTypeKey", issueTypeKey);
            if (!editing) {
                // Excel中 WBS number 只是純數字儲存格，所以預設取都會是 double 型別
                WorkSheetIssueValidationHelper.convertToNonEmptyNumericValue(
                    excel, output, 10101010, "parentWBSCode",
                    rowNum, rb.getString("wm.label.bia_seq_no"), rb, ve
                );
                if (output.has("parentWBSCode")) {
                    int wbsCode = output.getInt("parentWBSCode");
                    // For example, WBS code 0 or an unknown code gives the sequence-number
                    // message. A code that belongs to a group row gives the group message. A valid
                    // code sets parentObjKey to that row's key.
                    if (wbsCode == 0) {
                        String msg = String.format(
                            "%s %d %s", rb.getString("msg.validation.not_legal_row_number"),
                            rowNum, rb.getString("msg.validation.not_legal_master_data_seq_no")
                        );
                        ve.addMessage(msg);
                    } else if (masterDataBaseOfGroups.containsKey(wbsCode)) {
                        String msg = String.format(
                                "%s %d %s", rb.getString("msg.validation.not_legal_row_number"),
                                rowNum, rb.getString("msg.validation.not_legal_master_data_seq_no_of_group")
                        );
                        ve.addMessage(msg);
                    } else if (masterDataBases.containsKey(wbsCode)) {
                        output.put("parentObjKey", masterDataBases.get(wbsCode).getMasterDataObjKey());
                    } else {
                        String msg = String.format(
                            "%s %d %s", rb.getString("msg.validation.not_legal_row_number"),
                            rowNum, rb.getString("msg.validation.not_legal_master_data_seq_no")
                        );
                        ve.addMessage(msg);
                    }
                }

                output.put("issueObjKey", 0);
            } else {
                // 檢查 issueObjKey 是否正確
                WorkSheetIssueValidationHelper.convertToNonEmptyNumericValue(excel, output, 6027, "issueObjKey", rowNum, rb.getString("wm.label.mars.bia_6027"), rb, ve);
            }

            // summary
            WorkSheetIssueValidationHelper.convertToNonEmptyTextValue(excel, output, 6000, "summary", rowNum, rb.getString("wm.label.mars_issue_summary"), rb, ve);
            // ownerKey
            // managerKey
            boolean isOwnerActivated = detailRefNos.contains(6003);
            // Owner and manager are converted only when their BIA columns are in this type's
            // detail layout, so a hidden column is never validated.
            if (isOwnerActivated) {
                WorkSheetIssueValidationHelper.convertToValidUserKey(excel, output, currentUser, projTeam, projMembers, 6003, "ownerKey", rowNum, biaTitle.or(6003, "wm.label.mars_issue_owner"), rb, ve);
            }
            boolean isManagerActivated = detailRefNos.contains(6004);
            if (isManagerActivated) {
                WorkSheetIssueValidationHelper.convertToValidUserKey(excel, output, currentUser, projTeam, projMembers, 6004, "managerKey", rowNum, biaTitle.or(6004, "wm.label.mars_issue_manager"), rb, ve);
            }
            // priority
            WorkSheetIssueValidationHelper.convertToValidPriority(excel, output, priorityList, rowNum, biaTitle.or(6005, "wm.label.mars_issue_priority"), rb, ve);
            // planStart
            WorkSheetIssueValidationHelper.convertToValidDate(excel, output, 6010, "planStart", rowNum, biaTitle.or(6010, "wm.label.mars_issue_plan_start"), rb, ve);
            // planFinish
            WorkSheetIssueValidationHelper.convertToValidDate(excel, output, 6011, "planFinish", rowNum, biaTitle.or(6011, "wm.label.mars_issue_plan_finish"), rb, ve);
            // actualFinish
            WorkSheetIssueValidationHelper.convertToValidDate(excel, output, 6012, "actualFinish", rowNum, biaTitle.or(6012, "wm.label.mars_issue_actual_finish"), rb, ve);

            // Runs on the converted output after all three dates are in place, so the date rules
            // are checked against the values that will be saved.
            WorkSheetIssueValidationHelper.validateIssueBIADates(output, rb, biaTitle, ve);

            WorkSheetIssueValidationHelper.convertTextIfExist(excel, output, 6013, "solution");
            WorkSheetIssueValidationHelper.convertTextIfExist(excel, output, 6015, "description");
            WorkSheetIssueValidationHelper.convertTextIfExist(excel, output, 6016, "memo");

            if (issueType.isIssueProcessingModeStatus()) { // issueState
                WorkSheetIssueValidationHelper.convertToValidIssueState(excel, output, issueType, issueStateDefs, rowNum, rb, ve);
            }
            for (MarsUdaDef marsUdaDef : marsUdaDefs) {
                // skip builtin project
                if (marsUdaDef.getUdaType() == 14) {
                    // Type 14 UDAs are not imported at all.
                    continue;
                }
                try {
                    // UDA
                    String key = "uda" + marsUdaDef.getRefNo();
                    if (marsUdaDef.getUdaType() == 9) {
                        // URL
                        WorkSheetIssueValidationHelper.convertValidURLUDA(excel, output, marsUdaDef);
                    } else if (marsUdaDef.getUdaType() == 12) {
                        // 時間
                        WorkSheetIssueValidationHelper.convertValidTimeUDA(excel, output, marsUdaDef, rowNum, rb, ve);
                    } else if (marsUdaDef.getUdaType() == 3) {
                        WorkSheetIssueValidationHelper.convertValidDateUDA(excel, output, marsUdaDef, rowNum, rb, ve);
                    } else if (
                        marsUdaDef.getUdaType() == 1
                            || marsUdaDef.getUdaType() == 11
                            || marsUdaDef.getUdaType() == 8 ) {
                        // 移除數值中的千分位逗號
                        if (excel.has(String.valueOf(marsUdaDef.getRefNo()))) {
                            // For example, "1,234.5" becomes "1234.5" before format validation.
                            output.put(key, excel.getString(String.valueOf(marsUdaDef.getRefNo())).replaceAll(",", ""));
                        }
                    } else if (marsUdaDef.getUdaType() == 5
                            || marsUdaDef.getUdaType() == 4) {
                        WorkSheetIssueValidationHelper.convertValidSelectionOrUserIDUDA(excel, output, marsUdaDef, rowNum, rb, ve);
                    } else {
                        if (excel.has(String.valueOf(marsUdaDef.getRefNo()))) {
                            output.put(key, excel.getString(String.valueOf(marsUdaDef.getRefNo())));
                        }
                    }
                    // 增加檢查 validate uda format , for key exist
                    if (detailRefNos.contains(marsUdaDef.getUdaRefNo()) && !skips.contains(marsUdaDef.getUdaType())) {
                        // Format validation runs only for UDAs in the detail layout. Each message
                        // is rewritten as "<row label> <rowNum> <field> <message>" and added to
                        // the shared exception.
                        ValidationException ve2 = new ValidationException();
                        WorkSheetIssueValidationHelper.validateWorkSheetIssueUDAs(marsUdaDef, output, projTeam, ve2, true);
                        if (ve2.hasMessage()) {
                            for (ValidationMessage msg : ve2.getMessages()) {
                                StringBuilder resultMsg = new StringBuilder();
                                String warningInputLabel = msg.computeDisplayName(rb);
                                if (warningInputLabel != null && (warningInputLabel = warningInputLabel.trim()).length() > 0) {
                                    resultMsg.append(warningInputLabel);
                                    resultMsg.append(" ");
                                }
                                resultMsg.append(rb.getString(msg.getMessage()));
                                // 訊息顯示有問題的列號
                                ve.addMessage(
                                    String.format(
                                        "%s %d %s",
                                        rb.getString("msg.validation.not_legal_row_number"),
                                        rowNum,
                                        resultMsg.toString()
                                    )
                                );
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any other failure is only logged. That UDA is left out of the row's output,
                    // and no message is added for it.
                    logger.error("fail to parse uda: ", e);
                }
            }
            result.add(output);
        }
        if (editing) {
            // 抓取所有 worksheet issue 物件
            List<Integer> issueObjKeys = result.stream()
                .filter(issueData -> issueData.has("issueObjKey"))
                .map(issueData -> issueData.getInt("issueObjKey"))
                .collect(Collectors.toList());
            Map<Integer, Issue> foundIssues = getWorkSheetIssues(company.getCompanyKey(), new HashSet<>(issueObjKeys));
            UserProjRole currentUserRole = workSheet.getProjTeam().getUserProjRole(currentUser.getUserKey());
            Map<Integer, List<UserBrief>> todoOwners = new HashMap<>();
            // 流程模式時取得問題單的 todo owner
            if (issueType.isIssueProcessingModeProcess()) {
                todoOwners = taskFlowIF.getTodoOwnersByObjKeys(company.getCompanyKey(), new HashSet<>(issueObjKeys), 10);
            }
            for (int i = 0 ; i < result.size() ; i++) {
                int issueObjKey = result.get(i).optInt("issueObjKey");
                int rowNum = i + startRowNum;
                // The checks are chained, so each row gets at most one of these four messages.
                if (!foundIssues.containsKey(issueObjKey)) {
                    String msg = String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, rb.getString("msg.validation.incorrect_issue_obj_key"));
                    ve.addMessage(msg);
                } else if (foundIssues.get(issueObjKey).getIssueTypeKey() != issueTypeKey) {
                    String msg = String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, rb.getString("msg.validation.incorrect_issue_type"));
                    ve.addMessage(msg);
                } else if (foundIssues.get(issueObjKey).getRootObjKey() != workSheet.getWorkSheetObjKey()) {
                    String msg = String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, rb.getString("msg.validation.incorrect_worksheet"));
                    ve.addMessage(msg);
                } else {
                    Issue issue = foundIssues.get(issueObjKey);
                    List<UserBrief> todoOwner = todoOwners.containsKey(issue.getIssueObjKey()) ? todoOwners.get(issue.getIssueObjKey()) : new ArrayList<>();
                    // 檢查使用者是否有權限修改
                    if (!userCanEditWorkSheetIssue(issue, currentUser, currentUserRole, todoOwner)) {
                        String msg = String.format("%s %d %s", rb.getString("msg.validation.not_legal_row_number"), rowNum, rb.getString("msg.validation.no_permission_to_edit_worksheet_issue"));
                        ve.addMessage(msg);
                    }
                }
            }
            // 編輯模式下，將沒有匯出的 uda 屬性值從原問題單補回
            HashSet<Integer> restore = new HashSet<Integer>() {{
                add(13);
                add(15);
                add(16);
            }};
            // Values of types 13, 15 and 16 are copied back from the stored issue, so an edit
            // import keeps their current values instead of clearing them. Rows whose issue did not
            // load are left as they are.
            for (int i = 0 ; i < result.size() ; i++) {
                JSONObject issueObject = result.get(i);
                int issueObjKey = result.get(i).optInt("issueObjKey");
                marsUdaDefs.stream()
                    .filter(u -> restore.contains(u.getUdaType()))
                    .forEach(u -> {
                        Issue issue = foundIssues.get(issueObjKey);
                        if (issue != null) {
                            issueObject.put("uda" + u.getUdaRefNo(), issue.getUdaValue(u.getUdaRefNo()));
                        }
                    });
            }
        }
        if (ve.hasMessage()) {
            throw ve;
        }
        return result;
    }

    @Override
    public boolean userCanEditWorkSheetIssue(Issue issue, User currentUser, UserProjRole role, List<UserBrief> todoOwners) {
        if (currentUser.isSuperUser()) {
            return true;
        }
        // 可管理者、問題單負責人或主管可修改編輯
        boolean canEdit = role.canManage()
                || issue.getOwnerKey() == currentUser.getUserKey()
                || issue.getManagerKey() == currentUser.getUserKey();
        if ("S".equals(issue.getIssueTypeProcessingMode())) {
            //Status-based; do not check issue status, if user belongs to canEdit-group, then can edit
            return canEdit;
        } else if ("P".equals(issue.getIssueTypeProcessingMode())) {
            //Process-based; canEdit-group can only edit when issue is closed or workflow not started
            // 任務或會簽的用戶, 可以進行編輯
            return (todoOwners.stream().anyMatch(u -> u.getUserKey() == currentUser.getUserKey()) ||
                    ((issue.isClose() || issue.getWorkflowStateInstanceKey() == 0) && canEdit));
        }
        return false;
    }

    @Override
    public Set<Integer> filterWorkSheetIssueObjKeys(Set<Integer> issueObjKeys) {
        // Passes parent type 21 to the DAO filter.
        return marsDaoIF.filterIssueObjKeysByParentType(issueObjKeys, 21);
    }

    @Override
    public Map<Integer, WorkSheetBase> getWorkSheetsByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys) {
        // Empty input returns an empty map without querying.
        if (issueObjKeys.size() == 0) return new HashMap<>();
        Set<Integer> rootObjKeys = marsDaoIF.getIssueRootObjKeys(companyKey, issueObjKeys);
        return workSheetDaoIF.loadWorkSheetBases(companyKey, rootObjKeys).stream()
            .collect(Collectors.toMap(WorkSheetBase::getWorkSheetObjKey, w -> w));
    }

    @Override
    public void updateWorkSheetIssueSolution(int companyKey, int issueObjKey, String solution) {
        // Null or blank solutions are ignored, so this method cannot clear a stored solution.
        if (solution == null || solution.trim().length() == 0) {
            return;
        }
        marsDaoIF.updateWorkSheetIssueSolution(companyKey, issueObjKey, solution);
    }

    @Override
    public JSONArray loadWorkSheetIssueTodos(Company company, User user) {
        Set<Integer> issueObjKeys = new HashSet<>(toDoDaoIF.loadUserWorksheetToDoIssueObjKeys(
            company.getCompanyKey(), user.getUserKey()
        ));
        Set<Integer> counterSignKeys = new HashSet<>(toDoDaoIF.loadUserWorksheetToDoCounterSignKeys(
            company.getCompanyKey(), user.getUserKey()
        ));
        // 檢查 counterSignKey 是否為 issue obj key
        Set<Integer> counterSignIssueObjKeys = stateDaoIF.getProcessCounterSignsByKeys(company.getCompanyKey(), counterSignKeys).stream()
            .filter(p -> "I".equals(p.getCounterSignObjType()))
            .map(ProcessCounterSign::getTargetObjKey)
            .collect(Collectors.toSet());
        Set<Integer> allIssueObjKeys = Stream.concat(issueObjKeys.stream(), counterSignIssueObjKeys.stream())
            .collect(Collectors.toSet());
        // 搜尋所有相關問題單
        List<Issue> issues = getWorkSheetIssuesByIssueObjKeys(company.getCompanyKey(), allIssueObjKeys);
        Map<Integer, WorkSheet> worksheets = new HashMap<>();
        JSONArray result = new JSONArray();
        for (Issue issue : issues) {
            // Worksheets are cached per root key. A failed load returns null, which
            // computeIfAbsent does not store, so the load is tried again for the next issue of
            // that worksheet.
            WorkSheet workSheet = worksheets.computeIfAbsent(issue.getRootObjKey(), key -> {
                try {
                    return workSheetIF.getWorkSheet(company, key);
                } catch (Exception e) {
                    return null;
                }
            });

            if (workSheet == null) {
                continue;
            }
            List<Issue> list = List.of(issue);
            try {
                JSONArray serialized = serializeWorkSheetIssues(company, user, workSheet, issue.getIssueTypeKey(), list);
                if (serialized.length() == 1) {
                    JSONObject json = serialized.getJSONObject(0);
                    if (!issueObjKeys.contains(issue.getIssueObjKey())) {
                        json.put("isCounterSign", true);
                    }
                    result.put(json);
                }
            } catch (Exception e) {
            }
        }
        return result;
    }

    @Override
    public boolean canUserAccessWorkSheetIssue(Company company, User user, ProjTeam projTeam, Issue issue, HashMap<Integer, MasterDataBase> memo) {
        // Checks run in this order. A super user is allowed. A user with no role is denied. A
        // manage role is allowed, even for archived issues. An archived issue is denied. When the
        // parent differs from the root, the parent row must be unarchived and list the user. A
        // parent row that loads as null allows access. memo is the caller's map and is shared
        // across calls.
        if (user.isSuperUser()) {
            return true;
        }

        UserProjRole userRole = projTeam.getUserProjRole(user.getUserKey());

        if(userRole == null) {
            return false;
        }
        // 可管理者可存取
        if(userRole.canManage()) {
            return true;
        }
        // 單一問題單被封存即不可存取
        if (issue.getIsArchivedFlag().equals("Y")) {
            return false;
        }
        // 問題單歸屬於計畫時，檢查計畫
        if (issue.getParentObjKey() != issue.getRootObjKey()) {
            MasterDataBase masterDataBase = memo.computeIfAbsent(issue.getParentObjKey(), (key)->{
                return masterDataIF.loadWorkSheetMasterData(company.getCompanyKey(), issue.getRootObjKey(), issue.getParentObjKey());
            });
            // 檢查計劃被封存或不在存取清單
            if (masterDataBase != null && (masterDataBase.isArchived() || !masterDataBase.inAccessList(user))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Null issues are skipped. The index date is the creation time in the company's time zone. If
     * that conversion throws, today's date is used instead.
     */
    private void createIssueLuceneIndexes(Company company, Issue issue) {
        if (issue == null) {
            return;
        }
        CtuDate cDate = new CtuDate();
        try {
            cDate = new CtuDate(issue.getCreatedAt(), company.getTimeZone()); // companyTimeZone
        } catch (Exception e) {
            cDate.setToToday();
        }
        logger.debug("create issue luncene index");
        searchIF.createSearchIndex(company, 18, issue, cDate.getYYYYMMDD(), 0);
    }

    // 新增問題單
    @Override
    public JSONObject addMarsIssueForWS(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject responseJson) {
        // Creates the model's issues as a single, non-batch create. It stores the first issue on
        // the model and returns responseJson with isOK Y and the serialized issues. Failures do
        // not propagate: validation errors become a "msg" list, other errors go through the
        // task-flow error helper, and both add "exception". An empty result leaves responseJson
        // unchanged.
        logger.info("create mars issue...");
        Company company=leaveMangeIssueModel.getCompany();
        User user =leaveMangeIssueModel.getUser();
        WorkSheet workSheet = leaveMangeIssueModel.getWorksheet();
        List<JSONObject> data = leaveMangeIssueModel.getIssueData();
        CtuResourceBundle rb = user.getResourceBundle();
        List<String> errMsg = new ArrayList<>();
        try {
            List<Issue> result = new ArrayList<>();
            result = this.batchCreateMarsIssueForWorkSheet(company, user, workSheet, data, false);
            if (result.size() > 0) {
                Issue issue=result.get(0);
                leaveMangeIssueModel.setIssue(issue);
                JSONArray queryData = this.serializeWorkSheetIssues(company, user, workSheet, issue.getIssueTypeKey(), result);
                responseJson.put("isOK","Y");
                responseJson.put("data",queryData);
            }
            return responseJson ;
        } catch (ValidationException ve) {
            logger.error("fail to addMarsIssueForWS", ve);
            for (ValidationMessage vm : ve.getMessages()) {
                String keyValue ="";
                // A message whose string form contains "::" is mapped to the resource text for
                // everything after it. For example, "summary::msg.validation.value_required" looks
                // up "msg.validation.value_required". Messages without "::" are dropped.
                int index = vm.toString().indexOf("::");
                if(index != -1) {
                    keyValue = vm.toString().substring(index +2);
                }
                if(!keyValue.isEmpty()){
                    errMsg.add(rb.getString(keyValue));
                }
            }
            responseJson.put("msg", errMsg);
            responseJson.put("exception", ve.getMessage());
            return responseJson ;
        } catch (Exception e) {
            logger.error("fail to add issue", e);
            taskFlowIF.setupErrorMessageForExecutingProcessWithoutOwnerOrManager(company, user.getUserKey(), e.getMessage(),responseJson);
            responseJson.put("exception", e.getMessage());
            return responseJson ;
        }
    }

    // 更新問題單
    @Override
    public JSONObject updateMarsIssueForWS(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject responseJson){
        // Follows the same pattern for updates. Any failure sets isOK to N and adds exception, and
        // the method never throws.
        logger.info("updating issues...");
        Company company=leaveMangeIssueModel.getCompany();
        User user =leaveMangeIssueModel.getUser();
        WorkSheet workSheet = leaveMangeIssueModel.getWorksheet();
        List<JSONObject> data = leaveMangeIssueModel.getIssueData();
        try{
            List<Issue> result = new ArrayList<>();
            result = batchUpdateMarsIssueForWorkSheet(company, user, workSheet, data, false);
            if (result.size() > 0) {
                Issue issue=result.get(0);
                JSONArray queryData = serializeWorkSheetIssues(company, user, workSheet, issue.getIssueTypeKey(), result);
                responseJson.put("isOK","Y");
                responseJson.put("data",queryData);
            }
            return responseJson;
        }catch (Exception e){
            logger.error("fail to update issue", e);
            responseJson.put("isOK","N");
            responseJson.put("exception", e.getMessage());
            return responseJson ;
        }
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public JSONObject leaveDaysManage(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject responseJson) throws Exception {
        // Runs the named steps through InterruptCallQueue in this order. The queue reports failure
        // by adding "exception" to the response instead of throwing. The method turns that key
        // into an Exception so that the transaction, which rolls back on Exception, is undone.
        InterruptCallQueue queue = new InterruptCallQueue();
        queue.addInterruptCall("checkLeaveDay");
        queue.addInterruptCall("updateForm");
        queue.addInterruptCall("updateHoliday");
        queue.addInterruptCall("wsInterruptCall");
        responseJson = queue.doInterruptCall(leaveMangeIssueModel,responseJson);
        if(responseJson.has("exception")){
            throw new Exception("fail to execute leaveDaysManage");
        }
        return responseJson;
    }

    @Override
    @Transactional(rollbackFor=Exception.class)
    public JSONObject leaveDaysManageByExecuteProcess(LeaveMangeIssueModel leaveMangeIssueModel, JSONObject responseJson) throws Exception {
        // Same as leaveDaysManage, except that the second step executes the issue process instead
        // of updating the form.
        InterruptCallQueue queue = new InterruptCallQueue();
        queue.addInterruptCall("checkLeaveDay");
        queue.addInterruptCall("executeIssueProcess");
        queue.addInterruptCall("updateHoliday");
        queue.addInterruptCall("wsInterruptCall");
        responseJson = queue.doInterruptCall(leaveMangeIssueModel,responseJson);
        if(responseJson.has("exception")){
            throw new Exception("fail to execute leaveDaysManage");
        }
        return responseJson;
    }

    @Override
    @Transactional
    public void updateCanUseHolidayForLeaveManage(Map<String, Float> holidayMap, int companyKey, int updateRecordIssueKey) {
        marsDaoIF.updateCanUseHolidayForLeaveManage(holidayMap,companyKey,updateRecordIssueKey);
    }

    /**
     * Parses hours as a float and returns 0 for null or unparsable text. For example, "7.5" gives
     * 7.5 and "abc" gives 0.
     */
    public float verifyHolidayHoursForLeaveManage(String obj) {
        float result = 0;
        try{
            result = Float.parseFloat(obj);
        } catch (Exception ex){
            result = 0;
        }
        return result;
    }

    /**
     * Normalizes one cell's text using the first UDA definition whose refNo equals serialNums.
     * Columns 6003 and 6004 return the formatted text only. Numeric types 1, 11 and 8 turn whole
     * numbers such as "45.0" into "45". Type 3 reformats the cell as yyyy-mm-dd, and other defined
     * types use formatted text. With no definition, date-formatted cells become yyyy-mm-dd
     * hh:mm:ss text, and whole numbers are then shortened unless the column is 6000.
     */
    public String processUdaStringCellData(Workbook workbook, Cell cell, String data, List<MarsUdaDef> marsUdaDefList, int serialNums) {
        Optional<MarsUdaDef> result = marsUdaDefList.stream()
                .filter(u -> u.getUdaRefNo() == serialNums).findFirst();
        DataFormatter formatter = new DataFormatter();
        if (serialNums == 6003 || serialNums == 6004) {
            // 負責人/主管欄位直接取格式化後的文字
            return cell == null
                    ? ""
                    : formatter.formatCellValue(cell).trim();
        }
        if (result.isPresent()) {
            MarsUdaDef marsUdaDef = result.get();
            if (marsUdaDef.getUdaType() == 1
                    || marsUdaDef.getUdaType() == 11
                    || marsUdaDef.getUdaType() == 8) {
                // 這裡可能會出現一個科學記號或小數的問題
                try {
                    double d = Double.parseDouble(data);
                    if (d == (int)d) {
                        data = Integer.toString((int)d);
                    }
                } catch (RuntimeException re) {
                    data = formatter.formatCellValue(cell);
                }
            } else if (marsUdaDef.getUdaType() == 3) {
                // This changes the cell's style in the workbook itself, reusing a workbook style
                // that has the date format and creating one only when none exists.
                try {
                    cell.setCellStyle(getDateCellStyle(workbook, "yyyy-mm-dd"));
                } catch(Exception e1) {}
                data = formatter.formatCellValue(cell);
            } else {
                data = formatter.formatCellValue(cell);
            }
        } else {
            try {
                // 如果是 excel 內部的日期格式就轉成指定格式
                if (DateUtil.isCellDateFormatted(cell)) {
                    cell.setCellStyle(getDateCellStyle(workbook, "yyyy-mm-dd hh:mm:ss"));
                    data = formatter.formatCellValue(cell);
                }
            } catch(Exception e1) {}
            try {
                // Column 6000 is exempt from shortening, so a numeric-looking summary keeps the
                // text it was read with.
                if (serialNums != 6000) {
                    double d = Double.parseDouble(data);
                    if (d == (int)d) {
                        data = Integer.toString((int)d);
                    }
                }
            } catch (RuntimeException re) {
                data = formatter.formatCellValue(cell);
            }
        }
        return data;
    }

    private CellStyle getDateCellStyle(Workbook workbook, String format) {
        // getFormat returns the format's index and registers the format if it is new. The first
        // existing style with that format is reused, so many cells share one style instead of each
        // creating its own. The reused style keeps any other settings it already had.
        short dataFormat = workbook.createDataFormat().getFormat(format);
        for (int i = 0; i < workbook.getNumCellStyles(); i++) {
            CellStyle style = workbook.getCellStyleAt(i);
            if (style != null && style.getDataFormat() == dataFormat) {
                return style;
            }
        }
        CellStyle style = workbook.createCellStyle();
        style.setDataFormat(dataFormat);
        return style;
    }

    @Override
    public boolean isHolidayInDateByUser(String startDate, String endDate, int userKey) {
        return workSheetDaoIF.isHolidayInDateByUser(startDate,endDate,userKey);
    }

    @Override
    public int getLeaveRecordIssueKeyByLeaveIssue(int leaveIssueKey) {
        return workSheetDaoIF.getLeaveRecordIssueKeyByLeaveIssue(leaveIssueKey);
    }

    @Override
    public void insertLeaveRecordRelation(int leaveIssueKey, int leaveRecodeIssueKey) {
        workSheetDaoIF.insertLeaveRecordRelation(leaveIssueKey,leaveRecodeIssueKey);
    }

    @Override
    public void deleteLeaveRecordRelation(int leaveIssueKey) {
        workSheetDaoIF.deleteLeaveRecordRelation(leaveIssueKey);
    }

    //開始trigger
    @Override
    public void startWorkSheetTriggers(int companyKey, User user, WorkSheet workSheet, Issue newIssue , Issue oldIssue ){
        // Defers the triggers until after commit, so they see committed data and do not run for
        // changes that are rolled back. Transaction synchronization must be active, because
        // registerSynchronization throws otherwise. The worksheet's trigger flag and the
        // application switch are read at commit time. Failures are logged, not thrown.
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization(){
            @Override
            public void afterCommit() {
                try {
                    if(workSheet != null && workSheet.getWorkSheetBase().isTriggerEnabledFlag() && app.isTriggerEnabled() ){
                        logger.debug("triggers load");
                        triggerIF.passTriggers(newIssue, oldIssue, companyKey, workSheet, user);
                    }
                } catch (Exception e) {
                    logger.error("fail to passTrigger", e);
                }
            }
        });
    }

    /**
     * List overload used for batches, with the same deferral and conditions. oldIssueList is null
     * on create and holds the sorted pre-update issues on update.
     */
    public void startWorkSheetTriggers(int companyKey, User user, WorkSheet workSheet, List<Issue> newIssueList, List<Issue> oldIssueList ){
        TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization(){
            @Override
            public void afterCommit() {
                try {
                    if(workSheet != null && workSheet.getWorkSheetBase().isTriggerEnabledFlag() && app.isTriggerEnabled() ){
                        triggerIF.passTriggers(newIssueList, oldIssueList, companyKey, workSheet, user);
                    }
                } catch (Exception e) {
                    logger.error("fail to passTrigger", e);
                }
            }
        });
    }


    private String genSignatureExecutorLog(User user, FormSetting<?> fs) {
        List<Integer> originTodoOwnerKeys = new ArrayList<>();
        if (!fs.containsKey("originTodoOwners") || fs.getValue("originTodoOwners").isEmpty()) {
            originTodoOwnerKeys.add(fs.getInt("originTodoOwnerKey", user.getUserKey()));
        } else {
            originTodoOwnerKeys.addAll(CtuUtil.parseIntegers(CtuUtil.makeTokens(fs.getValue("originTodoOwners"))));
        }
        // 原任務即為自己時不需要顯示代理人資訊，因此將代理人資訊清空
        return originTodoOwnerKeys.size() == 1 && originTodoOwnerKeys.get(0) == user.getUserKey()
                ? ""
                : fs.getValue("originTodoOwnersLogMsg", "").replaceAll("\\([^()]*\\)", "");
    }


}
