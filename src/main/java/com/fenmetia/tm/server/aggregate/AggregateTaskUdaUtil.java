/*
 * Recomputes an aggregate UDA value kept on a parent task, topic or project after a child value
 * changes, and writes the result into the FormSetting under the key "uda" plus a reference number.
 * computeUdaValueByTaskUdaAggregate dispatches on "sum", "avg", "max" or "min". Sum and avg either
 * shift the stored aggregate by the child's change or, when whoCall is "all", rebuild it through
 * doCompute from children loaded via the task and topic services. Max and min pick a handler by
 * action and compare the new value with the stored extreme. When the stored extreme may have been
 * lost, they fall back to countTasks and a doCompare scan of the children. Type codes 1, 8 and 11
 * parse as int, double and long, and 3 as CtuDate; the only state shared between methods is the
 * injected services.
 */
package com.fenmetia.tm.server.aggregate;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TaskReportIF;
import com.fenmetia.tm.server.TopicIF;

import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(preConstruction = true)
public class AggregateTaskUdaUtil {
    /**
     * Used only for warnings: when minForProject cannot parse a stored date, and when doCompare
     * cannot turn a date result back into its stored form.
     */
    private static final Logger _cat = LoggerFactory.getLogger(AggregateTaskUdaUtil.class);
    /**
     * Supplies child topics through getTopics(projectKey, parentKey) for topic-level aggregates
     * and for three-tier project aggregates.
     */
    @Autowired
    private TopicIF topicIF;
    /**
     * Supplies children through loadTasksByParent for task-level and two-tier recomputes,
     * loadTasksByProject for two-tier project max and min, and findTasks for countTasks.
     */
    @Autowired
    private TaskIF taskIF;
    @Autowired
    private TaskReportIF taskReportIF;

    public AggregateTaskUdaUtil() {
    }

    /**
     * udaRefNo is the child UDA number read in full rescans, aggreUdaRefNo is the aggregate number
     * on a task or topic, and projectUdaRefNo is the aggregate number on a project. newAvgCount
     * and oldAvgCount are the child counts after and before the change, and only "avg" uses them.
     * A null computeType throws a NullPointerException, and an unrecognised one leaves fs
     * unchanged.
     */
    public void computeUdaValueByTaskUdaAggregate(FormSetting fs, Company company, int udaRefNo, int aggreUdaRefNo, int projectUdaRefNo, String newUdaValue, String oldValue, int newAvgCount, int oldAvgCount, String computeType, int udaType, Object aggregattObj, String whoCall, int action) throws ServerException {
        // Sum and avg also receive the child's previous value so they can apply the difference.
        // Max and min receive only the new value and compare it with the stored aggregate.
        if (computeType.equals("sum")) {
            this.doSum(fs, udaType, newUdaValue, oldValue, aggreUdaRefNo, projectUdaRefNo, aggregattObj, whoCall, udaRefNo, company, computeType, action);
        } else if (computeType.equals("avg")) {
            this.doAvg(fs, udaType, newUdaValue, oldValue, newAvgCount, oldAvgCount, aggreUdaRefNo, projectUdaRefNo, aggregattObj, whoCall, udaRefNo, company, computeType, action);
        } else if (computeType.equals("max")) {
            this.doMax(fs, company, udaType, newUdaValue, udaRefNo, aggreUdaRefNo, projectUdaRefNo, aggregattObj, whoCall, action);
        } else if (computeType.equals("min")) {
            this.doMin(fs, company, udaType, newUdaValue, udaRefNo, aggreUdaRefNo, projectUdaRefNo, aggregattObj, whoCall, action);
        }

    }

    /**
     * Works in one of two ways. With whichUpdate "all" it reloads the children and writes their
     * full total. Otherwise it adds the change in one child to the stored total. Example: stored
     * 10, child goes from 3 to 5, result 10 + (5 − 3) = 12.
     */
    private void doSum(FormSetting fs, int udaType, String newUdaValue, String oldUdaValue, int udaAggregateRef, int aggregateNo, Object obj, String whichUpdate, int udaNo, Company company, String overallCompute, int action) throws ServerException {
        TaskBase task = null;
        TopicBase topic = null;
        ProjectBase projectBase = null;
        // A null whichUpdate throws here. Any value other than "all" selects the incremental path.
        boolean calculateAll = whichUpdate.equals("all");
        String aggregateValue = "";
        // The type of obj decides which stored number counts as the current total: udaAggregateRef
        // on a task or topic, aggregateNo on a project. Any other type leaves aggregateValue ""
        // and all three references null.
        if (obj instanceof TaskBase) {
            task = (TaskBase)obj;
            aggregateValue = task.getUdaValue(udaAggregateRef);
        } else if (obj instanceof TopicBase) {
            topic = (TopicBase)obj;
            aggregateValue = topic.getUdaValue(udaAggregateRef);
        } else if (obj instanceof ProjectBase) {
            projectBase = (ProjectBase)obj;
            aggregateValue = projectBase.getUdaValue(aggregateNo);
        }

        int newUdaValueInt = 0;
        int oldUdaValueInt = 0;
        int udaAggegateValueInt = 0;
        double newUdaValueDouble = 0.0D;
        double oldUdaValueDouble = 0.0D;
        double udaAggegateValueDouble = 0.0D;
        long newUdaValueLong = 0L;
        long oldUdaValueLong = 0L;
        long udaAggegateValueLong = 0L;
        // Null or empty text counts as zero. Text that does not parse throws NumberFormatException
        // out of the method. Type codes other than 1, 8 and 11 leave every number at zero.
        if (newUdaValue != null && !newUdaValue.equals("")) {
            switch(udaType) {
                case 1:
                    newUdaValueInt = Integer.parseInt(newUdaValue);
                    break;
                case 8:
                    newUdaValueDouble = Double.parseDouble(newUdaValue);
                    break;
                case 11:
                    newUdaValueLong = Long.parseLong(newUdaValue);
            }
        }

        if (oldUdaValue != null && !oldUdaValue.equals("")) {
            switch(udaType) {
                case 1:
                    oldUdaValueInt = Integer.parseInt(oldUdaValue);
                    break;
                case 8:
                    oldUdaValueDouble = Double.parseDouble(oldUdaValue);
                    break;
                case 11:
                    oldUdaValueLong = Long.parseLong(oldUdaValue);
            }
        }

        if (aggregateValue != null && !aggregateValue.equals("")) {
            switch(udaType) {
                case 1:
                    udaAggegateValueInt = Integer.parseInt(aggregateValue);
                    break;
                case 8:
                    udaAggegateValueDouble = Double.parseDouble(aggregateValue);
                    break;
                case 11:
                    udaAggegateValueLong = Long.parseLong(aggregateValue);
            }
        }

        // The full rebuild discards the stored total and the old and new values, and takes the
        // result only from the children, selected by action.
        if (calculateAll) {
            String string_sum = "";
            int obj_key;
            switch(action) {
                // Action 0 expects obj to be a task or topic. Its own object key is used as the
                // parent whose direct tasks are summed at udaNo.
                case 0:
                    obj_key = 0;
                    if (task != null) {
                        obj_key = task.getTaskObjKey();
                    } else {
                        obj_key = topic.getTopicObjKey();
                    }

                    string_sum = this.computeTaskValue(company, overallCompute, obj_key, udaType, udaNo);
                    fs.put("uda" + udaAggregateRef, string_sum + "");
                    break;
                // Action 1 expects a topic. The topics returned for its project and topic key are
                // read at udaAggregateRef, the same number the result is written to.
                case 1:
                    string_sum = this.computeTopicValue(company, overallCompute, topic.getTopicObjKey(), topic.getProjObjKey(), udaType, udaAggregateRef);
                    fs.put("uda" + udaAggregateRef, string_sum + "");
                    break;
                // Action 2 expects a project. A three-tier project totals its topics at
                // udaAggregateRef, and any other project totals its tasks at udaNo. The result
                // goes under aggregateNo. Any other action writes nothing.
                case 2:
                    int use_uda_ref_no = 0;
                    if (projectBase.isThreeTier()) {
                        use_uda_ref_no = udaAggregateRef;
                    } else {
                        use_uda_ref_no = udaNo;
                    }

                    string_sum = this.computeProjectValue(company, overallCompute, projectBase, udaType, use_uda_ref_no);
                    fs.put("uda" + aggregateNo, string_sum + "");
            }
        } else {
            // Incremental path. Example for type 8: stored "7.5", old "2.0", new "3.5" gives 7.5 +
            // 1.5, written as "9.0". Type 1 uses int arithmetic, so a total beyond the int range
            // wraps silently.
            switch(udaType) {
                case 1:
                    newUdaValueInt -= oldUdaValueInt;
                    udaAggegateValueInt += newUdaValueInt;
                    if (obj instanceof ProjectBase) {
                        fs.put("uda" + aggregateNo, udaAggegateValueInt + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                    }
                    break;
                case 8:
                    newUdaValueDouble -= oldUdaValueDouble;
                    udaAggegateValueDouble += newUdaValueDouble;
                    if (obj instanceof ProjectBase) {
                        fs.put("uda" + aggregateNo, udaAggegateValueDouble + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                    }
                    break;
                case 11:
                    newUdaValueLong -= oldUdaValueLong;
                    udaAggegateValueLong += newUdaValueLong;
                    if (obj instanceof ProjectBase) {
                        fs.put("uda" + aggregateNo, udaAggegateValueLong + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                    }
            }
        }

    }

    /**
     * Uses the same full rebuild as doSum. The incremental path works in doubles whatever the type
     * code is, and rescales the stored mean by the child counts.
     */
    private void doAvg(FormSetting fs, int udaType, String newUdaValue, String oldUdaValue, int numNewTask, int numOldTask, int udaAggregateRef, int aggregateNo, Object obj, String whichUpdate, int udaNo, Company company, String overallCompute, int action) throws ServerException {
        String aggregateValue = "";
        TaskBase task = null;
        TopicBase topic = null;
        ProjectBase projectBase = null;
        boolean calculateAll = whichUpdate.equals("all");
        if (obj instanceof TaskBase) {
            task = (TaskBase)obj;
            aggregateValue = task.getUdaValue(udaAggregateRef);
        } else if (obj instanceof TopicBase) {
            topic = (TopicBase)obj;
            aggregateValue = topic.getUdaValue(udaAggregateRef);
        } else if (obj instanceof ProjectBase) {
            projectBase = (ProjectBase)obj;
            aggregateValue = projectBase.getUdaValue(aggregateNo);
        }

        double newUdaValueDouble = 0.0D;
        double oldUdaValueDouble = 0.0D;
        double udaAggegateValueDouble = 0.0D;
        // All three values parse as doubles regardless of udaType. For example, an int aggregate
        // "4" becomes 4.0 and is written back as "4.0".
        if (newUdaValue != null && !newUdaValue.equals("")) {
            newUdaValueDouble = Double.parseDouble(newUdaValue);
        }

        if (oldUdaValue != null && !oldUdaValue.equals("")) {
            oldUdaValueDouble = Double.parseDouble(oldUdaValue);
        }

        if (aggregateValue != null && !aggregateValue.equals("")) {
            udaAggegateValueDouble = Double.parseDouble(aggregateValue);
        }

        // Raising an old count of zero or less to 1 keeps the formula defined when the parent had
        // no children before. Example: stored 0.0, old count 0, new child value 6, new count 1
        // gives (0 × 1 + 6) / 1 = 6.0.
        if (numOldTask <= 0) {
            numOldTask = 1;
        }

        // The same level dispatch as in doSum, except that doCompute runs with "avg" and returns
        // the mean of the children it does not skip.
        if (calculateAll) {
            String string_sum = "";
            int obj_key;
            switch(action) {
                case 0:
                    obj_key = 0;
                    if (task != null) {
                        obj_key = task.getTaskObjKey();
                    } else {
                        obj_key = topic.getTopicObjKey();
                    }

                    string_sum = this.computeTaskValue(company, overallCompute, obj_key, udaType, udaNo);
                    fs.put("uda" + udaAggregateRef, string_sum + "");
                    break;
                case 1:
                    string_sum = this.computeTopicValue(company, overallCompute, topic.getTopicObjKey(), topic.getProjObjKey(), udaType, udaAggregateRef);
                    fs.put("uda" + udaAggregateRef, string_sum + "");
                    break;
                case 2:
                    int use_uda_ref_no = 0;
                    if (projectBase.isThreeTier()) {
                        use_uda_ref_no = udaAggregateRef;
                    } else {
                        use_uda_ref_no = udaNo;
                    }

                    string_sum = this.computeProjectValue(company, overallCompute, projectBase, udaType, use_uda_ref_no);
                    fs.put("uda" + aggregateNo, string_sum + "");
            }
        }

        // Rebuilds the previous total as mean × old count, adds the child's change, then divides
        // by the new count. Example: mean 4.0 over 3 children, one child changes from 2 to 5 with
        // the count unchanged: (12 + 3) / 3 = 5.0. If a fourth child with value 8 is added, the
        // counts go from 3 to 4: (12 + 8) / 4 = 5.0.
        if (!calculateAll) {
            // After this reassignment, both write branches below use the same key for a project.
            if (obj instanceof ProjectBase) {
                udaAggregateRef = aggregateNo;
            }

            // A new count of zero or less means no children remain, so the mean resets to 0.0
            // instead of dividing by zero.
            if (numNewTask > 0) {
                udaAggegateValueDouble = (udaAggegateValueDouble * (double)numOldTask + (newUdaValueDouble - oldUdaValueDouble)) / (double)numNewTask;
            } else {
                udaAggegateValueDouble = 0.0D;
            }

            if (obj instanceof ProjectBase) {
                fs.put("uda" + aggregateNo, udaAggegateValueDouble + "");
            } else {
                fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
            }
        }

    }

    /**
     * Action 0 goes to the task-level handler, 1 to the topic-level handler and 2 to the
     * project-level handler. The project handler receives the numbers reordered as project
     * aggregate, topic aggregate, then task number. Any other action writes nothing.
     */
    private void doMax(FormSetting fs, Company company, int udaType, String newUdaValue, int udaNo, int udaAggregateRef, int aggregateNo, Object obj, String whichUpdate, int action) throws ServerException {
        switch(action) {
            case 0:
                this.maxForTask(fs, company, udaType, newUdaValue, udaNo, udaAggregateRef, aggregateNo, obj, whichUpdate);
                return;
            case 1:
                this.maxForTopic(fs, company, udaType, newUdaValue, udaNo, udaAggregateRef, obj);
                return;
            case 2:
                this.maxForProject(fs, company, udaType, newUdaValue, aggregateNo, udaAggregateRef, udaNo, obj);
            default:
        }
    }

    /**
     * Same routing as doMax, for the minimum handlers.
     */
    private void doMin(FormSetting fs, Company company, int udaType, String newUdaValue, int udaNo, int udaAggregateRef, int aggregateNo, Object obj, String whichUpdate, int action) throws ServerException {
        switch(action) {
            case 0:
                this.minForTask(fs, company, udaType, newUdaValue, udaNo, udaAggregateRef, aggregateNo, obj, whichUpdate);
                return;
            case 1:
                this.minForTopic(fs, company, udaType, newUdaValue, udaNo, udaAggregateRef, obj);
                return;
            case 2:
                this.minForProject(fs, company, udaType, newUdaValue, aggregateNo, udaAggregateRef, udaNo, obj);
            default:
        }
    }

    /**
     * Loads the direct tasks under parent_obj_key and lets doCompute sum or average them at
     * uda_ref_no.
     */
    private String computeTaskValue(Company company, String compareType, int parent_obj_key, int udaType, int uda_ref_no) throws ServerException {
        List table = taskIF.loadTasksByParent(parent_obj_key);
        return this.doCompute(table, compareType, udaType, uda_ref_no);
    }

    /**
     * Aggregates the topics that getTopics returns for the project and topic keys, reading each at
     * udaAggregateRef through doCompute.
     */
    private String computeTopicValue(Company company, String compareType, int topic_obj_key, int project_obj_key, int udaType, int udaAggregateRef) throws ServerException {
        List list = topicIF.getTopics(project_obj_key, topic_obj_key);
        TopicBase topic;
        if (compareType.equals("avg")) {
            for(Iterator iterator = list.iterator(); iterator.hasNext(); topic = (TopicBase)iterator.next()) {
            }
        }

        return this.doCompute(list, compareType, udaType, udaAggregateRef);
    }

    /**
     * A three-tier project lists topics, passing its own key as both project and parent. Any other
     * project lists the tasks whose parent is the project key.
     */
    private String computeProjectValue(Company company, String compareType, ProjectBase projetcBase, int udaType, int udaRefNo) throws ServerException {
        List table = null;
        int project_obj_key = projetcBase.getProjObjKey();
        if (projetcBase.isThreeTier()) {
            table = topicIF.getTopics(project_obj_key, project_obj_key);
        } else {
            table = taskIF.loadTasksByParent(project_obj_key);
        }

        return this.doCompute(table, compareType, udaType, udaRefNo);
    }

    /**
     * Keeps a running maximum in two modes. When whichUpdate is neither "p_update_task" nor "all",
     * the stored max can only rise to meet the new value. In those two modes it also handles a
     * child value falling below the stored max, by checking whether another task still holds it
     * and otherwise rescanning. For a project obj, the project key serves as both project and
     * parent, and aggregateNo replaces udaAggregateRef.
     */
    private void maxForTask(FormSetting fs, Company company, int compareDataType, String newUdaValue, int udaNo, int udaAggregateRef, int aggregateNo, Object obj, String whichUpdate) throws ServerException {
        int project_obj_key = 0;
        int parent_obj_key = 0;
        if (obj instanceof TaskBase) {
            TaskBase taskBase = (TaskBase)obj;
            project_obj_key = taskBase.getProjObjKey();
            parent_obj_key = taskBase.getTaskObjKey();
        } else if (obj instanceof TopicBase) {
            TopicBase topicBase = null;
            topicBase = (TopicBase)obj;
            project_obj_key = topicBase.getProjObjKey();
            parent_obj_key = topicBase.getTopicObjKey();
        } else if (obj instanceof ProjectBase) {
            ProjectBase projectBase = null;
            projectBase = (ProjectBase)obj;
            project_obj_key = projectBase.getProjObjKey();
            parent_obj_key = projectBase.getProjObjKey();
            udaAggregateRef = aggregateNo;
        }

        // The stored maximum on the parent, read at the reference number chosen above.
        String aggregateValue = this.getAggreUdaValue(obj, udaAggregateRef);
        boolean newDataExist = false;
        boolean oldDataExist = false;
        int newUdaValueInt = 0;
        double newUdaValueDouble = 0.0D;
        long newUdaValueLong = 0L;
        CtuDate newUdaCtuDate = null;
        CtuDate oldUdaCtuDate = null;
        int udaAggegateValueInt = 0;
        double udaAggegateValueDouble = 0.0D;
        long udaAggegateValueLong = 0L;
        // newDataExist ends up false when the new text is missing or fails to parse, so the stored
        // max is kept. Type 8 parsing is not guarded, so bad text throws. Type 3 first tries a
        // numeric date, then the CtuDate string constructor.
        if (newUdaValue != null && !newUdaValue.equals("")) {
            newDataExist = true;
            switch(compareDataType) {
                case 1:
                    try {
                        newUdaValueInt = Integer.parseInt(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
                    break;
                case 3:
                    try {
                        newUdaCtuDate = new CtuDate(Integer.parseInt(newUdaValue));
                    } catch (Exception ex) {
                        try {
                            newUdaCtuDate = new CtuDate(newUdaValue);
                        } catch (Exception ex2) {
                            newDataExist = false;
                        }
                    }
                    break;
                case 8:
                    newUdaValueDouble = Double.parseDouble(newUdaValue);
                    break;
                case 11:
                    try {
                        newUdaValueLong = Long.parseLong(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }

                    try {
                        newUdaCtuDate = new CtuDate(Integer.parseInt(newUdaValue));
                    } catch (Exception ex) {
                        try {
                            newUdaCtuDate = new CtuDate(newUdaValue);
                        } catch (Exception ex2) {
                            newUdaCtuDate = null;
                        }
                    }
            }
        }

        // A stored value for type 1, 8 or 11 throws if it cannot be parsed. A type 3 value that
        // fails both date forms clears oldDataExist instead.
        if (aggregateValue != null && !aggregateValue.equals("")) {
            oldDataExist = true;
            switch(compareDataType) {
                case 1:
                    udaAggegateValueInt = Integer.parseInt(aggregateValue);
                    break;
                case 3:
                    try {
                        oldUdaCtuDate = new CtuDate(Integer.parseInt(aggregateValue));
                    } catch (Exception ex) {
                        try {
                            oldUdaCtuDate = new CtuDate(aggregateValue);
                        } catch (Exception ex2) {
                            oldDataExist = false;
                        }
                    }
                    break;
                case 8:
                    udaAggegateValueDouble = Double.parseDouble(aggregateValue);
                    break;
                case 11:
                    udaAggegateValueLong = Long.parseLong(aggregateValue);
            }
        }

        // Incremental mode. Example for type 1: stored 7 and new 9 gives 9; new 4 keeps 7. When
        // nothing is stored, the new value is written.
        if (!whichUpdate.equals("p_update_task") && !whichUpdate.equals("all")) {
            if (newDataExist) {
                switch(compareDataType) {
                    case 1:
                        if (!oldDataExist || udaAggegateValueInt < newUdaValueInt) {
                            fs.put("uda" + udaAggregateRef, newUdaValueInt + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                        }
                        break;
                    case 3:
                        // For dates, isOlder decides, and the later of the stored and new dates is
                        // kept. When newDataExist is true for type 3, newUdaCtuDate has parsed.
                        if (!oldDataExist) {
                            fs.put("uda" + udaAggregateRef, newUdaCtuDate.toDBValue() + "");
                        } else if (oldUdaCtuDate.isOlder(newUdaCtuDate)) {
                            fs.put("uda" + udaAggregateRef, newUdaCtuDate.toDBValue() + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue() + "");
                        }
                        break;
                    case 8:
                        if (!oldDataExist || udaAggegateValueDouble < newUdaValueDouble) {
                            fs.put("uda" + udaAggregateRef, newUdaValueDouble + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                        }
                        break;
                    case 11:
                        if (!oldDataExist || udaAggegateValueLong < newUdaValueLong) {
                            fs.put("uda" + udaAggregateRef, newUdaValueLong + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                        }
                }
            } else {
                // When the new value is missing or unparsable, an empty store clears the field to
                // "". Otherwise the stored value is written back, re-formatted by its type; for
                // example, a double stored as "5" becomes "5.0".
                if (!oldDataExist) {
                    fs.put("uda" + udaAggregateRef, "");
                    return;
                }

                switch(compareDataType) {
                    case 1:
                        fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                        break;
                    case 3:
                        fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue() + "");
                        break;
                    case 8:
                        fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                        break;
                    case 11:
                        fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                }
            }
        } else {
            // Rebuild mode. If the new value is below the stored max, or missing, the changed
            // child may have held the max. countTasks then looks for another task under the parent
            // with exactly the stored value. At least one match keeps the stored max; otherwise
            // the children are rescanned, seeded with the new value. Example: stored 10 and a
            // child goes from 10 to 6. If any task still holds "10", the max stays 10; if not, the
            // rescan finds the new highest.
            switch(compareDataType) {
                case 1: {
                    // With no usable new value, num stays 0, so the rescan always runs with an
                    // empty seed. doCompare then starts from the first child it does not skip.
                    if (udaAggegateValueInt > newUdaValueInt || !newDataExist) {
                        int num = 0;
                        if (newDataExist) {
                            num = this.countTasks(company, project_obj_key, udaNo, aggregateValue, parent_obj_key);
                        }

                        if (num < 1) {
                            String value1 = "";
                            String string_max = "";
                            if (newDataExist) {
                                string_max = newUdaValueInt + "";
                            }

                            value1 = this.compareTaskValue(company, string_max, "max", parent_obj_key, compareDataType, udaNo);
                            fs.put("uda" + udaAggregateRef, value1 + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                        }
                    } else if (newDataExist) {
                        fs.put("uda" + udaAggregateRef, newUdaValueInt + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                    }
                    break;
                }
                case 3: {
                    // For dates, the rescan decision runs only when the new date is earlier than
                    // the stored one by its YYYYMMDD number. A missing or unparsable new date goes
                    // straight to a rescan with an empty seed.
                    if (oldUdaCtuDate != null && newUdaCtuDate != null && newUdaCtuDate.getYYYYMMDD() < oldUdaCtuDate.getYYYYMMDD()) {
                        int nx = 0;
                        if (newDataExist) {
                            nx = this.countTasks(company, project_obj_key, udaNo, aggregateValue, parent_obj_key);
                        }

                        if (nx < 1) {
                            String string_max = "";
                            if (newUdaCtuDate != null) {
                                string_max = newUdaCtuDate.toYYYYMMDD();
                            }

                            string_max = this.compareTaskValue(company, string_max, "max", parent_obj_key, compareDataType, udaNo);
                            fs.put("uda" + udaAggregateRef, string_max + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue() + "");
                        }
                    } else if (newUdaCtuDate == null) {
                        String value1 = this.compareTaskValue(company, "", "max", parent_obj_key, compareDataType, udaNo);
                        fs.put("uda" + udaAggregateRef, value1 + "");
                    } else if (newDataExist) {
                        fs.put("uda" + udaAggregateRef, newUdaCtuDate.toDBValue() + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, aggregateValue + "");
                    }
                    break;
                }
                case 8: {
                    // Same rule as type 1, using doubles. The seed is the double's string form,
                    // for example "6.0".
                    if (udaAggegateValueDouble > newUdaValueDouble || !newDataExist) {
                        int num = 0;
                        if (newDataExist) {
                            num = this.countTasks(company, project_obj_key, udaNo, aggregateValue, parent_obj_key);
                        }

                        if (num < 1) {
                            String string_max = "";
                            if (newDataExist) {
                                string_max = newUdaValueDouble + "";
                            }

                            string_max = this.compareTaskValue(company, string_max, "max", parent_obj_key, compareDataType, udaNo);
                            fs.put("uda" + udaAggregateRef, string_max + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                        }
                    } else if (newDataExist) {
                        fs.put("uda" + udaAggregateRef, newUdaValueDouble + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                    }
                    break;
                }
                case 11: {
                    // Same rule as type 1, using long values.
                    if (udaAggegateValueLong > newUdaValueLong || !newDataExist) {
                        int num = 0;
                        if (newDataExist) {
                            num = this.countTasks(company, project_obj_key, udaNo, aggregateValue, parent_obj_key);
                        }

                        if (num < 1) {
                            String value1 = "";
                            String string_max = "";
                            if (newDataExist) {
                                string_max = newUdaValueLong + "";
                            }

                            value1 = this.compareTaskValue(company, string_max, "max", parent_obj_key, compareDataType, udaNo);
                            fs.put("uda" + udaAggregateRef, value1 + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                        }
                    } else if (newDataExist) {
                        fs.put("uda" + udaAggregateRef, newUdaValueLong + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                    }
                }
            }
        }

    }

    /**
     * Has no separate incremental mode. Whenever the stored max is above the new value, or the new
     * value is missing, it rescans the topics for this topic's project and topic key, seeded with
     * the new value. obj must be a TopicBase, otherwise the cast throws.
     */
    private void maxForTopic(FormSetting fs, Company company, int compareDataType, String newUdaValue, int udaNo, int udaAggregateRef, Object obj) throws ServerException {
        TopicBase topicBase = null;
        topicBase = (TopicBase)obj;
        String aggregateValue = this.getAggreUdaValue(obj, udaAggregateRef);
        boolean newDataExist = false;
        boolean oldDataExist = false;
        int newUdaValueInt = 0;
        double newUdaValueDouble = 0.0D;
        long newUdaValueLong = 0L;
        CtuDate newUdaCtuDate = null;
        CtuDate oldUdaCtuDate = null;
        int udaAggegateValueInt = 0;
        double udaAggegateValueDouble = 0.0D;
        long udaAggegateValueLong = 0L;
        if (newUdaValue != null && !newUdaValue.equals("")) {
            newDataExist = true;
            switch(compareDataType) {
                case 1:
                    try {
                        newUdaValueInt = Integer.parseInt(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
                    break;
                case 3:
                    try {
                        newUdaCtuDate = new CtuDate(Integer.parseInt(newUdaValue));
                    } catch (Exception ex) {
                        try {
                            newUdaCtuDate = new CtuDate(newUdaValue);
                        } catch (Exception ex2) {
                            newDataExist = false;
                        }
                    }
                    break;
                case 8:
                    try {
                        newUdaValueDouble = Double.parseDouble(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
                    break;
                case 11:
                    try {
                        newUdaValueLong = Long.parseLong(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
            }
        }

        // The stored date is parsed only as a number here. A failure leaves oldUdaCtuDate null, so
        // the date branch below either rescans or takes the new date.
        if (aggregateValue != null && !aggregateValue.equals("")) {
            switch(compareDataType) {
                case 1:
                    udaAggegateValueInt = Integer.parseInt(aggregateValue);
                    break;
                case 3:
                    try {
                        oldUdaCtuDate = new CtuDate(Integer.parseInt(aggregateValue));
                    } catch (Exception ex) {
                    }
                    break;
                case 8:
                    udaAggegateValueDouble = Double.parseDouble(aggregateValue);
                    break;
                case 11:
                    udaAggegateValueLong = Long.parseLong(aggregateValue);
            }
        }

        String string_max;
        // Example for type 1: stored 12 and new 15 writes 15 without a scan. New 8 rescans seeded
        // with "8", so the result is the largest of 8 and every non-archived topic's value.
        switch(compareDataType) {
            case 1:
                if (udaAggegateValueInt > newUdaValueInt || !newDataExist) {
                    string_max = "";
                    if (newDataExist) {
                        string_max = this.compareTopicValue(company, topicBase, newUdaValueInt + "", "max", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_max + "");
                    } else {
                        string_max = this.compareTopicValue(company, topicBase, "", "max", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_max + "");
                    }
                } else if (newDataExist) {
                    fs.put("uda" + udaAggregateRef, newUdaValueInt + "");
                } else {
                    fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                }
                break;
            case 3:
                if (oldUdaCtuDate != null && newUdaCtuDate != null && newUdaCtuDate.getYYYYMMDD() < oldUdaCtuDate.getYYYYMMDD()) {
                    string_max = this.compareTopicValue(company, topicBase, "" + newUdaCtuDate.toYYYYMMDD(), "max", compareDataType, udaAggregateRef);
                    fs.put("uda" + udaAggregateRef, string_max + "");
                } else if (newUdaCtuDate == null) {
                    string_max = this.compareTopicValue(company, topicBase, "", "max", compareDataType, udaAggregateRef);
                    fs.put("uda" + udaAggregateRef, string_max + "");
                } else if (newDataExist) {
                    fs.put("uda" + udaAggregateRef, newUdaCtuDate.toDBValue());
                } else if (oldDataExist) {
                    fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue());
                } else {
                    fs.put("uda" + udaAggregateRef, "");
                }
                break;
            case 8:
                if (udaAggegateValueDouble > newUdaValueDouble || !newDataExist) {
                    if (newDataExist) {
                        string_max = "";
                        string_max = this.compareTopicValue(company, topicBase, newUdaValueDouble + "", "max", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_max + "");
                    } else {
                        string_max = "";
                        string_max = this.compareTopicValue(company, topicBase, "", "max", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_max + "");
                    }
                } else if (newDataExist) {
                    fs.put("uda" + udaAggregateRef, newUdaValueDouble + "");
                } else {
                    fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                }
                break;
            case 11:
                if (udaAggegateValueLong > newUdaValueLong || !newDataExist) {
                    string_max = "";
                    if (newDataExist) {
                        string_max = this.compareTopicValue(company, topicBase, newUdaValueLong + "", "max", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_max + "");
                    } else {
                        string_max = this.compareTopicValue(company, topicBase, "", "max", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_max + "");
                    }
                } else if (newDataExist) {
                    fs.put("uda" + udaAggregateRef, newUdaValueLong + "");
                } else {
                    fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                }
        }

    }

    /**
     * The stored max is read at projectUdaRefNo and written back there. Children are read at
     * udaAggregateRef for a three-tier project (topics) and at taskUdaRefNo otherwise (tasks).
     */
    private void maxForProject(FormSetting fs, Company company, int compareDataType, String newUdaValue, int projectUdaRefNo, int udaAggregateRef, int taskUdaRefNo, Object obj) throws ServerException {
        ProjectBase projetcBase = null;
        projetcBase = (ProjectBase)obj;
        String aggregateValue = this.getAggreUdaValue(obj, projectUdaRefNo);
        int use_uda_ref_no = 0;
        if (projetcBase.isThreeTier()) {
            use_uda_ref_no = udaAggregateRef;
        } else {
            use_uda_ref_no = taskUdaRefNo;
        }

        boolean newDataExist = false;
        boolean oldDataExist = false;
        int newUdaValueInt = 0;
        double newUdaValueDouble = 0.0D;
        long newUdaValueLong = 0L;
        CtuDate newUdaCtuDate = null;
        CtuDate oldUdaCtuDate = null;
        int udaAggegateValueInt = 0;
        double udaAggegateValueDouble = 0.0D;
        long udaAggegateValueLong = 0L;
        if (newUdaValue != null && !newUdaValue.equals("")) {
            newDataExist = true;
            switch(compareDataType) {
                case 1:
                    try {
                        newUdaValueInt = Integer.parseInt(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
                    break;
                case 3:
                    try {
                        newUdaCtuDate = new CtuDate(Integer.parseInt(newUdaValue));
                    } catch (Exception ex) {
                        try {
                            newUdaCtuDate = new CtuDate(newUdaValue);
                        } catch (Exception ex2) {
                            newDataExist = false;
                        }
                    }
                    break;
                case 8:
                    newUdaValueDouble = Double.parseDouble(newUdaValue);
                    break;
                case 11:
                    try {
                        newUdaValueLong = Long.parseLong(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
            }
        }

        if (aggregateValue != null && !aggregateValue.equals("")) {
            switch(compareDataType) {
                case 1:
                    udaAggegateValueInt = Integer.parseInt(aggregateValue);
                    break;
                case 3:
                    try {
                        oldUdaCtuDate = new CtuDate(Integer.parseInt(aggregateValue));
                    } catch (Exception ex) {
                        try {
                            oldUdaCtuDate = new CtuDate(aggregateValue);
                        } catch (Exception ex2) {
                            oldDataExist = false;
                        }
                    }
                    break;
                case 8:
                    udaAggegateValueDouble = Double.parseDouble(aggregateValue);
                    break;
                case 11:
                    udaAggegateValueLong = Long.parseLong(aggregateValue);
            }
        }

        String string_max;
        // With no new value, the project rescans from an empty seed. With a stored max above the
        // new value, it rescans seeded with the new value. Otherwise the new value is written. An
        // empty store parses as 0, so a new value of −3 with nothing stored still rescans, seeded
        // with "−3".
        switch(compareDataType) {
            case 1:
                if (!newDataExist) {
                    string_max = "";
                    string_max = this.compareProjetcValue(company, projetcBase, string_max, "max", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_max + "");
                } else if (udaAggegateValueInt > newUdaValueInt) {
                    string_max = "";
                    string_max = this.compareProjetcValue(company, projetcBase, newUdaValueInt + "", "max", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_max + "");
                } else {
                    fs.put("uda" + projectUdaRefNo, newUdaValueInt + "");
                }
                break;
            case 3:
                if (oldUdaCtuDate != null && newUdaCtuDate != null && newUdaCtuDate.getYYYYMMDD() < oldUdaCtuDate.getYYYYMMDD()) {
                    string_max = this.compareProjetcValue(company, projetcBase, "" + newUdaCtuDate.toYYYYMMDD(), "max", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_max + "");
                } else if (newUdaCtuDate == null) {
                    string_max = this.compareProjetcValue(company, projetcBase, "", "max", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_max + "");
                } else if (newDataExist) {
                    fs.put("uda" + projectUdaRefNo, newUdaCtuDate.toDBValue());
                } else if (oldDataExist) {
                    fs.put("uda" + projectUdaRefNo, oldUdaCtuDate.toDBValue());
                } else {
                    fs.put("uda" + projectUdaRefNo, "");
                }
                break;
            case 8:
                if (!newDataExist) {
                    string_max = "";
                    string_max = this.compareProjetcValue(company, projetcBase, string_max, "max", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_max + "");
                } else if (udaAggegateValueDouble > newUdaValueDouble) {
                    string_max = "";
                    string_max = this.compareProjetcValue(company, projetcBase, newUdaValueDouble + "", "max", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_max + "");
                } else {
                    fs.put("uda" + projectUdaRefNo, newUdaValueDouble + "");
                }
                break;
            case 11:
                if (!newDataExist) {
                    string_max = "";
                    string_max = this.compareProjetcValue(company, projetcBase, string_max, "max", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_max + "");
                } else if (udaAggegateValueLong > newUdaValueLong) {
                    string_max = "";
                    string_max = this.compareProjetcValue(company, projetcBase, newUdaValueLong + "", "max", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_max + "");
                } else {
                    fs.put("uda" + projectUdaRefNo, newUdaValueLong + "");
                }
        }

    }

    /**
     * The minimum counterpart of maxForTask, with the same key selection and modes and the
     * comparisons reversed.
     */
    private void minForTask(FormSetting fs, Company company, int compareDataType, String newUdaValue, int udaNo, int udaAggregateRef, int aggregateNo, Object obj, String whichUpdate) throws ServerException {
        int project_obj_key = 0;
        int parent_obj_key = 0;
        if (obj instanceof TaskBase) {
            TaskBase taskBase = (TaskBase)obj;
            project_obj_key = taskBase.getProjObjKey();
            parent_obj_key = taskBase.getTaskObjKey();
        } else if (obj instanceof TopicBase) {
            TopicBase topicBase = null;
            topicBase = (TopicBase)obj;
            project_obj_key = topicBase.getProjObjKey();
            parent_obj_key = topicBase.getTopicObjKey();
        } else if (obj instanceof ProjectBase) {
            ProjectBase projectBase = null;
            projectBase = (ProjectBase)obj;
            project_obj_key = projectBase.getProjObjKey();
            parent_obj_key = projectBase.getProjObjKey();
            udaAggregateRef = aggregateNo;
        }

        String aggregateValue = this.getAggreUdaValue(obj, udaAggregateRef);
        boolean newDataExist = false;
        boolean oldDataExist = false;
        CtuDate newUdaCtuDate = null;
        CtuDate oldUdaCtuDate = null;
        int newUdaValueInt = 0;
        double newUdaValueDouble = 0.0D;
        long newUdaValueLong = 0L;
        int udaAggegateValueInt = 0;
        double udaAggegateValueDouble = 0.0D;
        long udaAggegateValueLong = 0L;
        if (newUdaValue != null && !newUdaValue.equals("")) {
            newDataExist = true;
            switch(compareDataType) {
                case 1:
                    try {
                        newUdaValueInt = Integer.parseInt(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
                    break;
                case 3:
                    try {
                        newUdaCtuDate = new CtuDate(Integer.parseInt(newUdaValue));
                    } catch (Exception ex) {
                        try {
                            newUdaCtuDate = new CtuDate(newUdaValue);
                        } catch (Exception ex2) {
                            newDataExist = false;
                        }
                    }
                    break;
                case 8:
                    newUdaValueDouble = Double.parseDouble(newUdaValue);
                    break;
                case 11:
                    try {
                        newUdaValueLong = Long.parseLong(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
            }
        }

        if (aggregateValue != null && !aggregateValue.equals("")) {
            oldDataExist = true;
            switch(compareDataType) {
                case 1:
                    udaAggegateValueInt = Integer.parseInt(aggregateValue);
                    break;
                case 3:
                    try {
                        oldUdaCtuDate = new CtuDate(Integer.parseInt(aggregateValue));
                    } catch (Exception ex) {
                        try {
                            oldUdaCtuDate = new CtuDate(aggregateValue);
                        } catch (Exception ex2) {
                            oldDataExist = false;
                        }
                    }
                    break;
                case 8:
                    udaAggegateValueDouble = Double.parseDouble(aggregateValue);
                    break;
                case 11:
                    udaAggegateValueLong = Long.parseLong(aggregateValue);
            }
        }

        // Incremental min. Example for type 1: stored 5 and new 3 gives 3; new 8 keeps 5. With
        // nothing stored, the stored number is 0, so a new value of 4 fails the first test and
        // reaches the last branch, which writes 4.
        if (!whichUpdate.equals("p_update_task") && !whichUpdate.equals("all")) {
            if (newDataExist) {
                switch(compareDataType) {
                    case 1:
                        if (udaAggegateValueInt > newUdaValueInt) {
                            fs.put("uda" + udaAggregateRef, newUdaValueInt + "");
                        } else if (oldDataExist) {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, newUdaValueInt + "");
                        }
                        break;
                    case 3:
                        // For dates, the new date wins only when isOlder reports it is earlier
                        // than the stored one.
                        if (!oldDataExist) {
                            fs.put("uda" + udaAggregateRef, newUdaCtuDate.toDBValue() + "");
                        } else if (newUdaCtuDate.isOlder(oldUdaCtuDate)) {
                            fs.put("uda" + udaAggregateRef, newUdaCtuDate.toDBValue() + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue() + "");
                        }
                        break;
                    case 8:
                        if (udaAggegateValueDouble > newUdaValueDouble) {
                            fs.put("uda" + udaAggregateRef, newUdaValueDouble + "");
                        } else if (oldDataExist) {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, newUdaValueDouble + "");
                        }
                        break;
                    case 11:
                        if (udaAggegateValueLong > newUdaValueLong) {
                            fs.put("uda" + udaAggregateRef, newUdaValueLong + "");
                        } else if (oldDataExist) {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, newUdaValueLong + "");
                        }
                }
            } else if (oldDataExist) {
                switch(compareDataType) {
                    case 1:
                        fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                        break;
                    case 3:
                        fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue() + "");
                        break;
                    case 8:
                        fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                        break;
                    case 11:
                        fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                }
            } else {
                fs.put("uda" + udaAggregateRef, "");
            }
        } else {
            // Rebuild mode for the minimum. A new value above the stored min, or a missing one,
            // may mean the child that held the min has changed. countTasks keeps the stored min
            // when another task still holds it; otherwise the children are rescanned.
            String string_min;
            switch(compareDataType) {
                case 1:
                    if (udaAggegateValueInt < newUdaValueInt || !newDataExist) {
                        int num = 0;
                        if (newDataExist) {
                            num = this.countTasks(company, project_obj_key, udaNo, aggregateValue, parent_obj_key);
                        }

                        if (num < 1) {
                            string_min = "";
                            // The newUdaValue parameter is reused as the scan seed. It is
                            // re-formatted from the parsed int, or set to "" when no usable value
                            // exists.
                            newUdaValue = "";
                            if (newDataExist) {
                                newUdaValue = newUdaValueInt + "";
                            }

                            string_min = this.compareTaskValue(company, newUdaValue, "min", parent_obj_key, compareDataType, udaNo);
                            fs.put("uda" + udaAggregateRef, string_min + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                        }
                    } else if (newDataExist) {
                        fs.put("uda" + udaAggregateRef, newUdaValueInt + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                    }
                    break;
                case 3:
                    // For dates, the lookup and rescan run only when the new date is later than
                    // the stored min. A new date that did not parse triggers a rescan with an
                    // empty seed.
                    if (oldUdaCtuDate != null && newUdaCtuDate != null && newUdaCtuDate.getYYYYMMDD() > oldUdaCtuDate.getYYYYMMDD()) {
                        int nx = this.countTasks(company, project_obj_key, udaNo, aggregateValue, parent_obj_key);
                        if (nx < 1) {
                            string_min = "";
                            string_min = this.compareTaskValue(company, "" + newUdaCtuDate.toYYYYMMDD(), "min", parent_obj_key, compareDataType, udaNo);
                            fs.put("uda" + udaAggregateRef, string_min + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue() + "");
                        }
                    } else if (newUdaCtuDate == null) {
                        string_min = "";
                        string_min = this.compareTaskValue(company, string_min, "min", parent_obj_key, compareDataType, udaNo);
                        fs.put("uda" + udaAggregateRef, string_min + "");
                    } else if (newDataExist) {
                        fs.put("uda" + udaAggregateRef, newUdaCtuDate.toDBValue() + "");
                    } else if (oldDataExist) {
                        fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue() + "");
                    } else {
                        fs.put("uda" + udaAggregateRef, aggregateValue + "");
                    }
                    break;
                case 8:
                    // A new double at or below the stored min is written directly. Otherwise a
                    // rescan follows, unless another task still holds the stored value.
                    if (udaAggegateValueDouble < newUdaValueDouble || !newDataExist) {
                        int n = 0;
                        if (newDataExist) {
                            n = this.countTasks(company, project_obj_key, udaNo, aggregateValue, parent_obj_key);
                        }

                        if (n < 1) {
                            newUdaValue = "";
                            if (newDataExist) {
                                newUdaValue = newUdaValueDouble + "";
                            }

                            string_min = this.compareTaskValue(company, newUdaValue, "min", parent_obj_key, compareDataType, udaNo);
                            fs.put("uda" + udaAggregateRef, string_min + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                        }
                    } else {
                        fs.put("uda" + udaAggregateRef, newUdaValueDouble + "");
                    }
                    break;
                case 11:
                    // The same test as the other types with the branches swapped: an existing new
                    // long at or below the stored min is taken directly.
                    if (udaAggegateValueLong >= newUdaValueLong && newDataExist) {
                        fs.put("uda" + udaAggregateRef, newUdaValueLong + "");
                    } else {
                        int n = 0;
                        if (newDataExist) {
                            n = this.countTasks(company, project_obj_key, udaNo, aggregateValue, parent_obj_key);
                        }

                        if (n < 1) {
                            string_min = "";
                            newUdaValue = "";
                            if (newDataExist) {
                                newUdaValue = newUdaValueLong + "";
                            }

                            string_min = this.compareTaskValue(company, newUdaValue, "min", parent_obj_key, compareDataType, udaNo);
                            fs.put("uda" + udaAggregateRef, string_min + "");
                        } else {
                            fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                        }
                    }
            }
        }

    }

    /**
     * Accepts a topic or a project as obj for reading the stored min. The rescans below take their
     * keys from topicBase, so they need obj to be a topic.
     */
    private void minForTopic(FormSetting fs, Company company, int compareDataType, String newUdaValue, int udaNo, int udaAggregateRef, Object obj) throws ServerException {
        TopicBase topicBase = null;
        ProjectBase projetcBase = null;
        String aggregateValue = "";
        if (obj instanceof TopicBase) {
            topicBase = (TopicBase)obj;
            aggregateValue = topicBase.getUdaValue(udaAggregateRef);
        } else if (obj instanceof ProjectBase) {
            projetcBase = (ProjectBase)obj;
            aggregateValue = projetcBase.getUdaValue(udaAggregateRef);
        }

        boolean newDataExist = false;
        boolean oldDataExist = false;
        CtuDate newUdaCtuDate = null;
        CtuDate oldUdaCtuDate = null;
        int newUdaValueInt = 0;
        double newUdaValueDouble = 0.0D;
        long newUdaValueLong = 0L;
        int udaAggegateValueInt = 0;
        double udaAggegateValueDouble = 0.0D;
        long udaAggegateValueLong = 0L;
        if (newUdaValue != null && !newUdaValue.equals("")) {
            newDataExist = true;
            switch(compareDataType) {
                case 1:
                    try {
                        newUdaValueInt = Integer.parseInt(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
                    break;
                case 3:
                    try {
                        newUdaCtuDate = new CtuDate(Integer.parseInt(newUdaValue));
                    } catch (Exception ex) {
                        try {
                            newUdaCtuDate = new CtuDate(newUdaValue);
                        } catch (Exception ex2) {
                            newDataExist = false;
                        }
                    }
                    break;
                case 8:
                    newUdaValueDouble = Double.parseDouble(newUdaValue);
                    break;
                case 11:
                    try {
                        newUdaValueLong = Long.parseLong(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
            }
        }

        if (aggregateValue != null && !aggregateValue.equals("")) {
            oldDataExist = true;
            switch(compareDataType) {
                case 1:
                    udaAggegateValueInt = Integer.parseInt(aggregateValue);
                    break;
                // The stored date is parsed only as a number. A failure clears oldDataExist and
                // leaves oldUdaCtuDate null.
                case 3:
                    try {
                        oldUdaCtuDate = new CtuDate(Integer.parseInt(aggregateValue));
                    } catch (Exception ex) {
                        oldDataExist = false;
                    }
                    break;
                case 8:
                    udaAggegateValueDouble = Double.parseDouble(aggregateValue);
                    break;
                case 11:
                    udaAggegateValueLong = Long.parseLong(aggregateValue);
            }
        }

        String string_min;
        // Example for type 1: stored 3 and new 1 writes 1. New 7 rescans the topics seeded with
        // "7", so a remaining lower value replaces it.
        switch(compareDataType) {
            case 1:
                if (udaAggegateValueInt < newUdaValueInt || !newDataExist) {
                    string_min = "";
                    if (newDataExist) {
                        string_min = this.compareTopicValue(company, topicBase, newUdaValueInt + "", "min", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_min + "");
                    } else {
                        string_min = this.compareTopicValue(company, topicBase, "", "min", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_min + "");
                    }
                } else if (newDataExist) {
                    fs.put("uda" + udaAggregateRef, newUdaValueInt + "");
                } else {
                    fs.put("uda" + udaAggregateRef, udaAggegateValueInt + "");
                }
                break;
            case 3:
                if (oldUdaCtuDate != null && newUdaCtuDate != null && newUdaCtuDate.getYYYYMMDD() > oldUdaCtuDate.getYYYYMMDD()) {
                    string_min = "";
                    string_min = this.compareTopicValue(company, topicBase, "" + newUdaCtuDate.toYYYYMMDD(), "min", compareDataType, udaAggregateRef);
                    fs.put("uda" + udaAggregateRef, string_min + "");
                } else if (newUdaCtuDate == null) {
                    string_min = "";
                    string_min = this.compareTopicValue(company, topicBase, string_min, "min", compareDataType, udaAggregateRef);
                    fs.put("uda" + udaAggregateRef, string_min + "");
                } else if (newDataExist) {
                    fs.put("uda" + udaAggregateRef, newUdaCtuDate.toDBValue() + "");
                } else if (oldDataExist) {
                    fs.put("uda" + udaAggregateRef, oldUdaCtuDate.toDBValue() + "");
                } else {
                    fs.put("uda" + udaAggregateRef, "");
                }
                break;
            case 8:
                if (udaAggegateValueDouble < newUdaValueDouble || !newDataExist) {
                    string_min = "";
                    if (newDataExist) {
                        string_min = this.compareTopicValue(company, topicBase, newUdaValueDouble + "", "min", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_min + "");
                    } else {
                        string_min = this.compareTopicValue(company, topicBase, "", "min", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_min + "");
                    }
                } else if (newDataExist) {
                    fs.put("uda" + udaAggregateRef, newUdaValueDouble + "");
                } else {
                    fs.put("uda" + udaAggregateRef, udaAggegateValueDouble + "");
                }
                break;
            case 11:
                if (udaAggegateValueLong < newUdaValueLong || !newDataExist) {
                    string_min = "";
                    if (newDataExist) {
                        string_min = this.compareTopicValue(company, topicBase, newUdaValueLong + "", "min", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_min + "");
                    } else {
                        string_min = this.compareTopicValue(company, topicBase, "", "min", compareDataType, udaAggregateRef);
                        fs.put("uda" + udaAggregateRef, string_min + "");
                    }
                } else if (newDataExist) {
                    fs.put("uda" + udaAggregateRef, newUdaValueLong + "");
                } else {
                    fs.put("uda" + udaAggregateRef, udaAggegateValueLong + "");
                }
        }

    }

    /**
     * The minimum counterpart of maxForProject. It reads and writes at projectUdaRefNo and scans
     * topics or tasks depending on isThreeTier.
     */
    private void minForProject(FormSetting fs, Company company, int compareDataType, String newUdaValue, int projectUdaRefNo, int udaAggregateRef, int taskUdaRefNo, Object obj) throws ServerException {
        ProjectBase projetcBase = null;
        projetcBase = (ProjectBase)obj;
        String aggregateValue = this.getAggreUdaValue(obj, projectUdaRefNo);
        boolean newDataExist = false;
        boolean oldDataExist = false;
        CtuDate newUdaCtuDate = null;
        CtuDate oldUdaCtuDate = null;
        int use_uda_ref_no = 0;
        if (projetcBase.isThreeTier()) {
            use_uda_ref_no = udaAggregateRef;
        } else {
            use_uda_ref_no = taskUdaRefNo;
        }

        int newUdaValueInt = 0;
        double newUdaValueDouble = 0.0D;
        long newUdaValueLong = 0L;
        int udaAggegateValueInt = 0;
        double udaAggegateValueDouble = 0.0D;
        long udaAggegateValueLong = 0L;
        if (newUdaValue != null && !newUdaValue.equals("")) {
            newDataExist = true;
            switch(compareDataType) {
                case 1:
                    try {
                        newUdaValueInt = Integer.parseInt(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
                    break;
                case 3:
                    try {
                        newUdaCtuDate = new CtuDate(Integer.parseInt(newUdaValue));
                    } catch (Exception ex) {
                        try {
                            newUdaCtuDate = new CtuDate(newUdaValue);
                        } catch (Exception ex2) {
                            newDataExist = false;
                        }
                    }
                    break;
                case 8:
                    newUdaValueDouble = Double.parseDouble(newUdaValue);
                    break;
                case 11:
                    try {
                        newUdaValueLong = Long.parseLong(newUdaValue);
                    } catch (Exception ex) {
                        newDataExist = false;
                    }
            }
        }

        if (aggregateValue != null && !aggregateValue.equals("")) {
            oldDataExist = true;
            switch(compareDataType) {
                case 1:
                    udaAggegateValueInt = Integer.parseInt(aggregateValue);
                    break;
                case 3:
                    try {
                        oldUdaCtuDate = new CtuDate(Integer.parseInt(aggregateValue));
                    } catch (Exception ex) {
                        try {
                            oldUdaCtuDate = new CtuDate(aggregateValue);
                        } catch (Exception ex2) {
                            // Reports the string-form parse failure, after the numeric form has
                            // already failed. The date branch below then treats the stored value
                            // as missing.
                            _cat.warn("Exception:2" + ex2.getMessage());
                            oldDataExist = false;
                        }
                    }
                    break;
                case 8:
                    udaAggegateValueDouble = Double.parseDouble(aggregateValue);
                    break;
                case 11:
                    udaAggegateValueLong = Long.parseLong(aggregateValue);
            }
        }

        String string_min;
        switch(compareDataType) {
            case 1:
                // Example for type 8: stored 2.5 and new 1.0 writes "1.0". New 4.0 rescans seeded
                // with "4.0", so a lower child value wins.
                if (!newDataExist) {
                    string_min = "";
                    string_min = this.compareProjetcValue(company, projetcBase, string_min, "min", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_min + "");
                } else if (udaAggegateValueInt < newUdaValueInt) {
                    string_min = "";
                    string_min = this.compareProjetcValue(company, projetcBase, newUdaValueInt + "", "min", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_min + "");
                } else {
                    fs.put("uda" + projectUdaRefNo, newUdaValueInt + "");
                }
                break;
            case 3:
                if (oldUdaCtuDate != null && newUdaCtuDate != null && newUdaCtuDate.getYYYYMMDD() > oldUdaCtuDate.getYYYYMMDD()) {
                    string_min = "";
                    string_min = this.compareProjetcValue(company, projetcBase, "" + newUdaCtuDate.toYYYYMMDD(), "min", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_min + "");
                } else if (newUdaCtuDate == null) {
                    string_min = "";
                    string_min = this.compareProjetcValue(company, projetcBase, string_min, "min", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_min + "");
                } else if (newDataExist) {
                    fs.put("uda" + projectUdaRefNo, newUdaCtuDate.toDBValue() + "");
                } else if (oldDataExist) {
                    fs.put("uda" + projectUdaRefNo, oldUdaCtuDate.toDBValue() + "");
                } else {
                    fs.put("uda" + projectUdaRefNo, "");
                }
                break;
            case 8:
                if (!newDataExist) {
                    string_min = "";
                    string_min = this.compareProjetcValue(company, projetcBase, string_min, "min", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_min + "");
                } else if (udaAggegateValueDouble < newUdaValueDouble) {
                    string_min = "";
                    string_min = this.compareProjetcValue(company, projetcBase, newUdaValueDouble + "", "min", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_min + "");
                } else {
                    fs.put("uda" + projectUdaRefNo, newUdaValueDouble + "");
                }
                break;
            case 11:
                if (!newDataExist) {
                    string_min = "";
                    string_min = this.compareProjetcValue(company, projetcBase, string_min, "min", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_min + "");
                } else if (udaAggegateValueLong < newUdaValueLong) {
                    string_min = "";
                    string_min = this.compareProjetcValue(company, projetcBase, newUdaValueLong + "", "min", compareDataType, use_uda_ref_no);
                    fs.put("uda" + projectUdaRefNo, string_min + "");
                } else {
                    fs.put("uda" + projectUdaRefNo, newUdaValueLong + "");
                }
        }

    }

    /**
     * Returns "0" for a null or empty list. Archived items, and tasks whose getUdaSet is nonzero,
     * are skipped and counted in num. For "sum", blank values count as zero and the total is kept
     * in the type's own number kind. For "avg", non-blank values are added as doubles and divided
     * by the list size minus the skipped count. Example: four tasks, one archived, with values
     * "2", "" and "4": sum 6.0 ÷ 3 gives "2.0".
     */
    private String doCompute(List table, String compareType, int udaType, int uda_ref_no) {
        String retrunValue = "";
        String value = "";
        int tmp_value_0 = 0;
        int num = 0;
        double tmp_value_2_double = 0.0D;
        long tmp_value_2_long = 0L;
        if (table == null) {
            return "0";
        } else {
            if (table != null && table.size() > 0) {
                Iterator iterator = table.iterator();

                // Both loops exit only through the return once the iterator is exhausted. Each
                // continue drops one skipped item and moves to the next.
                while(true) {
                    while(true) {
                        if (!iterator.hasNext()) {
                            if (compareType.equals("avg")) {
                                try {
                                    // The divisor is zero only when every item was skipped, and
                                    // then the mean is reported as "0.0".
                                    if (table.size() - num == 0) {
                                        retrunValue = "0.0";
                                    } else {
                                        retrunValue = tmp_value_2_double / (double)(table.size() - num) + "";
                                    }
                                } catch (Exception ex) {
                                    retrunValue = "0.0";
                                }
                            } else if (compareType.equals("sum") && retrunValue.equals("")) {
                                switch(udaType) {
                                    case 1:
                                        retrunValue = "0";
                                        break;
                                    case 8:
                                        retrunValue = "0.0";
                                        break;
                                    case 11:
                                        retrunValue = "0";
                                }
                            }

                            return retrunValue;
                        }

                        Object obj = iterator.next();
                        if (obj instanceof TaskBase) {
                            TaskBase task = (TaskBase)obj;
                            if (task.isArchived() || task.getUdaSet() != 0) {
                                ++num;
                                continue;
                            }

                            value = task.getUdaValue(uda_ref_no);
                        } else if (obj instanceof TopicBase) {
                            TopicBase topic = (TopicBase)obj;
                            if (topic.isArchived()) {
                                ++num;
                                continue;
                            }

                            value = topic.getUdaValue(uda_ref_no);
                        }

                        // Each value passes through AppUtil.filterComma before parsing. A value
                        // that still fails to parse throws NumberFormatException out of doCompute.
                        value = AppUtil.filterComma(value);
                        if (compareType.equals("sum")) {
                            switch(udaType) {
                                case 1:
                                    if (value == null || value.equals("")) {
                                        value = "0";
                                    }

                                    tmp_value_0 += Integer.parseInt(value);
                                    retrunValue = tmp_value_0 + "";
                                    break;
                                case 8:
                                    if (value == null || value.equals("")) {
                                        value = "0.0";
                                    }

                                    tmp_value_2_double += Double.parseDouble(value);
                                    retrunValue = tmp_value_2_double + "";
                                    break;
                                case 11:
                                    if (value == null || value.equals("")) {
                                        value = "0";
                                    }

                                    tmp_value_2_long += Long.parseLong(value);
                                    retrunValue = tmp_value_2_long + "";
                            }
                        }

                        // Blank values add nothing to the mean but still count in its divisor,
                        // because num grows only for skipped items.
                        if (compareType.equals("avg") && value != null && !value.equals("")) {
                            tmp_value_2_double += Double.parseDouble(value);
                            retrunValue = tmp_value_2_double + "";
                        }
                    }
                }
            } else {
                return "0";
            }
        }
    }

    /**
     * Reads the UDA at the given number from a task, topic or project. Any other type of obj
     * yields "".
     */
    private String getAggreUdaValue(Object obj, int udaAggregateRef) {
        String aggregateValue = "";
        TopicBase topicBase = null;
        ProjectBase projetcBase = null;
        if (obj instanceof TaskBase) {
            aggregateValue = ((TaskBase)obj).getUdaValue(udaAggregateRef);
        } else if (obj instanceof TopicBase) {
            topicBase = (TopicBase)obj;
            aggregateValue = topicBase.getUdaValue(udaAggregateRef);
        } else if (obj instanceof ProjectBase) {
            projetcBase = (ProjectBase)obj;
            aggregateValue = projetcBase.getUdaValue(udaAggregateRef);
        }

        return aggregateValue;
    }

    /**
     * Counts the tasks in the project, under parent_obj_key, whose uda column equals udaValue
     * exactly, by passing findTasks an extra condition. Example: udaNo 5, value "10" and parent 42
     * give " and t.uda5='10' AND t.parent_obj_key=42". A null or empty value returns 0 without a
     * query.
     */
    private int countTasks(Company company, int project_obj_key, int udaNo, String udaValue, int parent_obj_key) throws ServerException {
        int num = 0;
        StringBuilder buf = new StringBuilder();
        // quotes are doubled so the value cannot leave the SQL string literal
        buf.append(" and t.uda" + udaNo + "='" + (udaValue == null ? null : udaValue.replace("'", "''")) + "'");
        buf.append(" AND t.parent_obj_key=" + parent_obj_key);
        if (udaValue != null && !udaValue.equals("")) {
            List table = taskIF.findTasks(project_obj_key, buf.toString());
            num = table != null ? table.size() : 0;
        }

        return num;
    }

    /**
     * Scans the direct tasks under parent_obj_key for the max or min at udaRefNo.
     */
    private String compareTaskValue(Company company, String compareValue, String compareType, int parent_obj_key, int udaType, int udaRefNo) throws ServerException {
        List table = taskIF.loadTasksByParent(parent_obj_key);
        return this.doCompare(table, compareValue, compareType, udaType, udaRefNo);
    }

    /**
     * Scans the topics for the topic's project and topic key. The aggregate number is also used as
     * the number read on each child topic.
     */
    private String compareTopicValue(Company company, TopicBase topicBase, String compareValue, String compareType, int uda_type, int uda_aggregateRef) throws ServerException {
        List list = topicIF.getTopics(topicBase.getProjObjKey(), topicBase.getTopicObjKey());
        return this.doCompare(list, compareValue, compareType, uda_type, uda_aggregateRef);
    }

    /**
     * A three-tier project scans the topics listed with the project key as both keys. Any other
     * project scans the tasks from loadTasksByProject.
     */
    private String compareProjetcValue(Company company, ProjectBase projetcBase, String compareValue, String compareType, int uda_type, int udaRefNo) throws ServerException {
        List list = null;
        if (projetcBase.isThreeTier()) {
            list = topicIF.getTopics(projetcBase.getProjObjKey(), projetcBase.getProjObjKey());
        } else {
            list = taskIF.loadTasksByProject(projetcBase.getProjObjKey(), 0);
        }

        return this.doCompare(list, compareValue, compareType, uda_type, udaRefNo);
    }

    /**
     * Fixes projectUdaNo at 0 and isThreetier at false, so every child is read at uda_ref_no.
     */
    private String doCompare(List table, String compareValue, String compareType, int uda_type, int uda_ref_no) {
        return this.doCompare(table, compareValue, compareType, uda_type, uda_ref_no, 0, false);
    }

    /**
     * Walks the list and keeps the larger (max) or smaller (min) of compareValue and each child's
     * value, parsed by type. Archived items, and tasks whose getUdaSet is nonzero, are skipped.
     * Example for max, type 1: seed "8" and values "5", "12", "" give "12". A date result is
     * converted to its stored form before returning. A null list returns "".
     */
    private String doCompare(List table, String compareValue, String compareType, int udaType, int udaRefNo, int projectUdaNo, boolean isThreetier) {
        String value = "";
        if (table != null && table.size() >= 0) {
            Iterator iterator = table.iterator();

            while(iterator.hasNext()) {
                Object obj = iterator.next();
                int tmp_uda_no = udaRefNo;
                // In three-tier mode, a topic for which hasTopic is true is read at projectUdaNo
                // instead. Within this class, calls come through the five-argument overload, so
                // this stays off.
                if (obj instanceof TopicBase) {
                    TopicBase topicBase = (TopicBase)obj;
                    if (isThreetier && topicBase.hasTopic()) {
                        tmp_uda_no = projectUdaNo;
                    }

                    if (topicBase.isArchived()) {
                        continue;
                    }

                    value = topicBase.getUdaValue(tmp_uda_no);
                } else if (obj instanceof TaskBase) {
                    TaskBase task = (TaskBase)obj;
                    if (task.isArchived() || task.getUdaSet() != 0) {
                        continue;
                    }

                    value = task.getUdaValue(tmp_uda_no);
                }

                // && binds tighter than ||, so this is compareValue == null ||
                // (compareValue.equals("") && value != null). An empty seed takes the first
                // non-null child value, and a null seed takes the child value even when that is
                // null.
                if (compareValue == null || compareValue.equals("") && value != null) {
                    compareValue = value;
                }

                if (compareType.equals("max")) {
                    switch(udaType) {
                        case 1:
                            // Blank child values are ignored. A value or seed that cannot be
                            // parsed throws NumberFormatException out of doCompare.
                            if (value != null && !value.equals("") && Integer.parseInt(value) > Integer.parseInt(compareValue)) {
                                compareValue = value;
                            }
                            break;
                        // Both dates must be numeric. If either fails to parse, the break leaves
                        // the switch and this child is ignored. For max, a later child date
                        // replaces the seed.
                        case 3:
                            if (value != null && !value.equals("")) {
                                CtuDate newctu = null;
                                CtuDate oldctu = null;

                                try {
                                    newctu = new CtuDate(Integer.parseInt(value));
                                    oldctu = new CtuDate(Integer.parseInt(compareValue));
                                } catch (Exception ex) {
                                    break;
                                }

                                if (oldctu.isOlder(newctu)) {
                                    compareValue = value;
                                }
                            }
                            break;
                        case 8:
                            if (value != null && !value.equals("") && Double.parseDouble(value) > Double.parseDouble(compareValue)) {
                                compareValue = value;
                            }
                            break;
                        case 11:
                            if (value != null && !value.equals("") && Long.parseLong(value) > Long.parseLong(compareValue)) {
                                compareValue = value;
                            }
                    }
                }

                if (compareType.equals("min")) {
                    switch(udaType) {
                        case 1:
                            if (value != null && !value.equals("") && Integer.parseInt(value) < Integer.parseInt(compareValue)) {
                                compareValue = value;
                            }
                            break;
                        case 3:
                            if (value != null && !value.equals("")) {
                                CtuDate newctu = null;
                                CtuDate oldctu = null;

                                try {
                                    newctu = new CtuDate(Integer.parseInt(value));
                                    oldctu = new CtuDate(Integer.parseInt(compareValue));
                                } catch (Exception ex) {
                                    break;
                                }

                                // For min, a child date earlier than the current one replaces it.
                                if (newctu.isOlder(oldctu)) {
                                    compareValue = value;
                                }
                            }
                            break;
                        case 8:
                            if (value != null && !value.equals("") && Double.parseDouble(value) < Double.parseDouble(compareValue)) {
                                compareValue = value;
                            }
                            break;
                        case 11:
                            if (value != null && !value.equals("") && Long.parseLong(value) < Long.parseLong(compareValue)) {
                                compareValue = value;
                            }
                    }
                }
            }

            // Date results are held in numeric form during the scan and converted here with
            // toDBValue. If conversion fails, a warning is logged and the numeric string is
            // returned.
            if (udaType == 3 && !compareValue.equals("")) {
                try {
                    compareValue = (new CtuDate(Integer.parseInt(compareValue))).toDBValue() + "";
                } catch (Exception ex) {
                    _cat.warn("UDA_TYPE_DATE 3 Exception:" + ex.toString());
                }
            }

            return compareValue;
        } else {
            return "";
        }
    }
}
