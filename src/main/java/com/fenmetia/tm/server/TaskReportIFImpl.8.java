package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Alarm;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SdaDef;
import com.fenmetia.tm.data.TaskReport;
import com.fenmetia.tm.data.TaskReportRule;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.server.validator.TaskReportCriteriaValidator;
import com.fenmetia.tm.servlet.asp.TaskReportInfo;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.Context;

/**
 * Implementation of TaskReportIF, the business logic interface for Task report.
 */

@Service
public class TaskReportIFImpl extends BaseReportIF implements TaskReportIF {

    @Autowired
    private DBUtil dbUtil;
    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;

    /**
     * Append LIKE conditions matching the task's user IDs.
     */
    private void findTaskUserID(String label, FormSetting fs, ValidationException ve, StringBuilder extraWhereBuf) {
        String value = fs.getValue(label).trim();
        List tokens = CtuUtil.makeTokens(value, ", ");
        boolean isFirst = true;
        Iterator it = tokens.iterator();
        while (it.hasNext()) {
            String token = (String)(it.next());
            // Empty tokens add nothing. The opening " AND ( " is written only for the first real
            // token, so all-empty input leaves extraWhereBuf untouched and the parentheses always
            // balance.
            if (token.length() > 0) {
                if (isFirst) {
                    isFirst = false;
                    extraWhereBuf.append(" AND ( ");
                } else {
                    extraWhereBuf.append(" OR ");
                }
                // Wrapping the token in commas keeps ID 12 from matching inside ",112," when the
                // column holds a comma-bounded list.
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
        // The form field and the task column are both named "sda" plus the ref number, for example
        // sda3.
        String label = "sda" + sdaDef.getSdaRefNo();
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
        String value = fs.getValue(label).trim();
        List tokens = CtuUtil.makeTokens(value, ",");
        boolean isFirst = true;
        Iterator it = tokens.iterator();
        while (it.hasNext()) {
            String token = (String) (it.next());
            token = token.trim();
            // Tokens are trimmed here, unlike user IDs, so "3, 5" matches ",3," and ",5,". With no
            // non-empty token, nothing is appended.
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
    @Override
    @Transactional
    public void setupAutoEmail(Company company, User user, Project proj,
                               TaskReport report, FormSetting fs)
            throws ValidationException, ServerException {
        try {
            // The join point gets the five call arguments. The closure array holds this first,
            // then the same arguments in order, then the join point last. The transactional body
            // runs inside TransRetryAspect's around advice. Any Throwable from the advice is
            // passed to rethrow$.
            JoinPoint.StaticPart part = ajc$tjp_3;
            Object[] args = new Object[5];
            args[0] = company;
            args[1] = user;
            args[2] = proj;
            args[3] = report;
            args[4] = fs;
            JoinPoint point = Factory.makeJP(part, this, this, args);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[7];
            closureArgs[0] = this;
            closureArgs[1] = company;
            closureArgs[2] = user;
            closureArgs[3] = proj;
            closureArgs[4] = report;
            closureArgs[5] = fs;
            closureArgs[6] = point;
            aspect.annoteAboveMethod(((AroundClosure) new TaskReportIFImpl$AjcClosure15(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    //
    // The transactional body runs inside the retry aspect's around advice.
    //
    @Override
    @Transactional
    public void setPublicReport(int userKey, int reportKey, String isPublic)
            throws ServerException {
        try {
            // The int arguments are boxed for both arrays. The closure array is this, userKey,
            // reportKey, isPublic, then the join point, in that order.
            JoinPoint.StaticPart part = ajc$tjp_4;
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(userKey);
            args[1] = Conversions.intObject(reportKey);
            args[2] = isPublic;
            JoinPoint point = Factory.makeJP(part, this, this, args);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(userKey);
            closureArgs[2] = Conversions.intObject(reportKey);
            closureArgs[3] = isPublic;
            closureArgs[4] = point;
            aspect.annoteAboveMethod(((AroundClosure) new TaskReportIFImpl$AjcClosure19(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    //
    // The transactional body runs inside the retry aspect's around advice.
    //
    @Override
    @Transactional
    public void removeAutoEmail(int userKey, int projObjKey, int reportKey)
            throws ServerException {
        try {
            // The closure array is this, userKey, projObjKey, reportKey, then the join point, in
            // that order. The body runs inside the retry aspect's advice.
            JoinPoint.StaticPart part = ajc$tjp_5;
            Object[] args = new Object[3];
            args[0] = Conversions.intObject(userKey);
            args[1] = Conversions.intObject(projObjKey);
            args[2] = Conversions.intObject(reportKey);
            JoinPoint point = Factory.makeJP(part, this, this, args);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = this;
            closureArgs[1] = Conversions.intObject(userKey);
            closureArgs[2] = Conversions.intObject(projObjKey);
            closureArgs[3] = Conversions.intObject(reportKey);
            closureArgs[4] = point;
            aspect.annoteAboveMethod(((AroundClosure) new TaskReportIFImpl$AjcClosure23(closureArgs))
                    .linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }

    @Override
    public Alarm computeAlarm(Company company, TaskReport report)
            throws ServerException {

        // The alarm is derived only from the report's email time, repeat type and repeat modifier,
        // keyed by the report key.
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
        List result = new ArrayList<Integer>();
        if (selection == null) {
            return result;
        }
        StringTokenizer st = new StringTokenizer(selection, ",");
        while (st.hasMoreTokens()) {
            Integer udaRefNo = Integer.valueOf(st.nextToken());
            // A refNo of 10000 or more marks an SDA: "3,10002" leaves [3] in the result and adds 2
            // to sdaList. When sdaList is null, every refNo stays in the result unchanged. Tokens
            // must be bare integers, because a space or letter makes valueOf throw
            // NumberFormatException.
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

        // Every refNo is followed by a comma, so [3, 7] gives "3,7,". Null gives "", and an empty
        // list also gives "".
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
        // grouping and sorting must not be null, because trim() is called on them. Each item is
        // "refNo-order", split at the first dash only. Items whose refNo part is not an integer
        // are dropped from the map, but the raw strings are still stored below.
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
        // A refNo used in grouping or sorting forces its column on. For example, 1000 in either
        // one sets show_task_id to "Y" whatever was passed in. The same rule applies to 1002,
        // 1003, 1004 and 1007 below.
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
        List result = new LinkedList<Integer>();
        for (TaskReportRule trr : reportRules) {
           switch(ruleID){
             case 0:
                if (trr.showSum()) {
                        // Only rules with the chosen flag (sum for 0, avg for 1) count. UDA mode
                        // keeps refNos below 10000. SDA mode keeps those of 10000 or more, minus
                        // 10000, so 10004 yields 4. Any other ruleID or define_type gives an empty
                        // list.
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
        List res = computeMultiSelectionOfUdaColumnsFromListOfTaskReportRules(reportRules, ruleID, define_type);
        Iterator ite = res.iterator();
        StringBuilder sb = new StringBuilder();
        // Same trailing-comma format: selected refNos 2 and 4 give "2,4,". No match gives "".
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
        Vector groupings = new Vector();
        int grouping = 0;
        String order = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            // Only slots 1 to 3 are read. An empty refNo becomes -1 and the slot is skipped. A
            // repeated refNo keeps only its first slot. An empty order defaults to "A". Slots 5/D,
            // 5/A and 10003/empty give "5-D,10003-A,". A non-numeric refNo throws
            // NumberFormatException.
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
        List result = new LinkedList<Integer>();
        if (groupingStr == null) {
            return result;
        }
        StringTokenizer st = new StringTokenizer(groupingStr, ",");
        while (st.hasMoreElements()) {
            String subStr = (String)st.nextElement();
            // Only tokens with a dash after at least one character count, so "5-A,10003-D," gives
            // [5, 10003]. A non-integer before the dash throws NumberFormatException. Null input
            // gives an empty list.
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
        List taskUDA = (List)reportLayout.get("taskUDA");
        List taskSDA = (List)reportLayout.get("taskSDA");
        List groupings = computeGroupingSetting(grouping);
        List sortings = computeSortingSetting(sorting);
        // The lists in reportLayout are changed in place. Grouping refNos are appended before
        // sorting refNos, so that is the order in which new items appear.
        if (taskUDA != null && taskSDA != null && groupings != null) {
            addTaskSdaAndUdaSelection(taskUDA, taskSDA, groupings);
        }
        if (taskUDA != null && sortings != null) {
            addTaskSdaAndUdaSelection(taskUDA, taskSDA, sortings);
        }
        // Re-puts the same list object under "taskUDA". Anything else holding the list already
        // sees the additions.
        reportLayout.remove("taskUDA");
        reportLayout.put("taskUDA", taskUDA);
    }

    private void addTaskSdaAndUdaSelection(List taskUDA, List taskSDA, List selection) {
        Iterator selections = selection.iterator(); 
        while (selections.hasNext()) {
            Integer item = (Integer)(selections.next());
            // A refNo below 10000 is a UDA and is added as is. A refNo of 10000 or more is an SDA,
            // stored minus 10000, so 10004 adds 4 to taskSDA. An item already present is not added
            // again.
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
        Vector sortings = new Vector();
        int sorting = 0;
        String order = "";
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= 3; i++) {
            // Same rules as grouping: slots 1 to 3, empty or repeated refNos skipped, empty order
            // becomes "A", and every item ends with a comma.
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
        // Sorting strings use the grouping format, so the same refNo extraction applies.
        return computeGroupingSetting(sortingStr);
    }

/**
 * 获得Grouping信息
 * @param attrStr 描述属性的字符串
 * @return 每个Grouping的HashMap，其中信息包括UdaRefNo, Order
 */
private List<HashMap<String, String>> getGroupingContionFromAttributeString(String attrStr) {
    // Grouping and sorting strings share the "refNo-order," format, so one parser serves both.
    return getSortingConditionFromAttributeString(attrStr);
}


 @Override
 public void settingShowReportInfo(Company company,  Project proj,  TaskReportInfo info, Map TaskReportLayout, Context cont) {
        // 3. maxPathNumber
        Integer maxPathNumber = getMaxPathNumber(company, proj, info.getList());
        cont.put("maxPathNumber", maxPathNumber);

        ListSortInfo listSortInfo = info.getListSortInfo();
        List colspanList = genMaxPathNumberList(company, proj, listSortInfo.getList());
        cont.put("colspanList", colspanList);

        // 5. Grouping
        LinkedList linkedList = new LinkedList();
        cont.put("LinkList", linkedList);

        // 6. Sorting
        List sortingUdas = (List)computeSortingSetting((String) TaskReportLayout.get("sorting"));
        // is_sorting is true only when the sorting string yields at least one refNo. A null or
        // empty sorting string gives false.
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
        StringTokenizer st = new StringTokenizer(attrStr, ",");
        while (st.hasMoreElements()) {
            String subStr = (String)st.nextElement();
            HashMap hs = new HashMap();
            // The refNo is everything but the last two characters, so this assumes a single-letter
            // order after the dash: "10003-D" gives UdaRefNo "10003" and Order "D". A token with
            // no dash, or one that starts with a dash, gets "-1". Order is "D" whenever the token
            // contains a D anywhere; otherwise it is "A".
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
        // Clears the same three grouping and sorting slots that computeGroupingSetting and
        // computeSortingSetting read.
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
            // All checks are delegated to the validator. Problems are collected into ve.
            TaskReportCriteriaValidator validator = new TaskReportCriteriaValidator(fs, ve, sdaOrder, udaOrder);
            validator.validate();

    }

    private String computeUdaValueByFormat(UdaDef _udaDef, String _udaValue) {
        String result = "";
        if (_udaDef == null || _udaValue == null) {
           return result;
        }
        //no formatting for:
        if ((_udaDef.getUdaType() != 5) && (_udaDef.getUdaType() != 4) && (_udaDef.getUdaType() != 3) && (_udaDef.getUdaType() != 1) && (_udaDef.getUdaType() != 11) && (_udaDef.getUdaType() != 8) && !_udaDef.isCalculationUDA()) {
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
            result = _sdaValue;
            } else {
                //formatting 
                result = _sdaDef.formatSda(_sdaValue);
            }
            return result;
    }
}
