package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PercentCompletion;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.ScheduleDraft;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.GanttDaoIF;
import com.fenmetia.tm.data.dao.TaskDaoIF;
import com.fenmetia.tm.data.schedule.TaskScheduleManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class GanttIFImpl implements GanttIF {

    private static final Logger _cat;

    @Autowired
    private Application _app;
    @Autowired
    private GanttDaoIF GanttDao;
    @Autowired
    private TaskDaoIF TaskDao;
    @Autowired
    private CalendarIF calendarIF;
    @Autowired
    private CompanyIF companyIF;

    private static JoinPoint.StaticPart ajc$tjp_0;
    private static JoinPoint.StaticPart ajc$tjp_42;
    private static JoinPoint.StaticPart ajc$tjp_46;
    private static JoinPoint.StaticPart ajc$tjp_51;
    private static JoinPoint.StaticPart ajc$tjp_52;

    private TaskScheduleManager.TaskScheduleManagerCalendar updateTaskScheduleAndPercentCompletion_getTaskScheduleManagerCalendar(Company company, ProjectBase projBase) throws ServerException {
        _cat.debug("enter GanttIFImpl 5");
        // The calendar combines the project's working-day flag with the calendars for this company
        // and project.
        return new TaskScheduleManager.TaskScheduleManagerCalendar(projBase.useWorkingDay(),calendarIF.getTMCalendarList(company.getCompanyKey(),
                projBase.getProjObjKey()),calendarIF);
    }

    @Override
    @Transactional
    public void refreshPercentCompletionInPeriod4Project(Company company, ProjectBase projBase) {
        // The work is not run directly. It is handed to TransRetryAspect.annoteAboveMethod as a
        // closure over this and the arguments, and any Throwable is passed to rethrow$.
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_42, this, this, company, projBase);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] args = new Object[]{this, company, projBase, point};
            aspect.annoteAboveMethod(new GanttIFImpl$AjcClosure131(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void refreshPercentCompletionInPeriod4Topic(Company company, ProjectBase projBase, int topicObjKey) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_46, this, this,
                    new Object[]{company, projBase, Conversions.intObject(topicObjKey)});
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            // The int key is boxed because the argument array holds objects only.
            Object[] args = new Object[]{this, company, projBase, Conversions.intObject(topicObjKey), point};
            aspect.annoteAboveMethod(new GanttIFImpl$AjcClosure141(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public void refreshPercentCompletionInPeriod4Task(Company company, ProjectBase projBase, int taskObjKey) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_51, this, this,
                    new Object[]{company, projBase, Conversions.intObject(taskObjKey)});
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] args = new Object[]{this, company, projBase, Conversions.intObject(taskObjKey), point};
            aspect.annoteAboveMethod(new GanttIFImpl$AjcClosure153(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    @Transactional
    public ScheduleDraft computeCurrentScheduleDraft(Company company, ProjectBase projBase) {
        try {
            JoinPoint point = Factory.makeJP(ajc$tjp_52, this, this, company, projBase);
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] args = new Object[]{this, company, projBase, point};
            // The closure's result comes back as Object and is cast to ScheduleDraft.
            return (ScheduleDraft) aspect.annoteAboveMethod(new GanttIFImpl$AjcClosure157(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    @Override
    public List<PercentCompletion> loadPercentCompletion(int projObjKey) {
        return this.GanttDao.loadPercentCompletionsByProjKey(projObjKey);
    }

    /**
     *
     * checks whether the relations in allPredecessors contain a loop
     *
     * @param allPredecessors
     * 			predecessors of each task
     * @param dependentsLoop
     * 			record the predecessor and successor which result in the loop
     */
    @Override
    public void validateDependents(Map<Integer, List<Map<String, Object>>> allPredecessors
            ,Map<Integer, List<Integer>>  dependentsLoop
    ) {
        Map<Integer, Integer> visited = new HashMap<Integer, Integer>(allPredecessors.size());

        // Every task starts unvisited (1). Searches from each root skip tasks already explored by
        // an earlier search.
        for(int masterTaskKey : allPredecessors.keySet()) {
            visited.put(masterTaskKey, 1);
        }


        for(int iMasterTaskKey : allPredecessors.keySet()) {
            if(visited.get(iMasterTaskKey) != 1){
                continue;
            }
            //true means loop exist
            if(checkDependentsLoop(allPredecessors,iMasterTaskKey,visited,dependentsLoop)){
                // Stops at the first loop found, so dependentsLoop describes one loop only.
                return;

            }
        }
    }

    // Group the main task keys and finds the task keys they are dependent on
    private Map<Integer, List<Integer>> dependentRelationGroupByTask(
            List<Map<Integer, Integer>> dependentList) {
        Map<Integer, List<Integer>> groupBytask = new HashMap<Integer, List<Integer>>();
        for (int i = 0; i < dependentList.size(); i++) {
            Map<Integer, Integer> dependentMap = (Map<Integer, Integer>) dependentList.get(i);
            // Each map is read as holding one entry, and only its first entry is used. An empty
            // map throws NoSuchElementException.
            Map.Entry<Integer, Integer> entry = dependentMap.entrySet().iterator().next();
            int thisMainObjKey = entry.getKey();
            int thisDependentObjKey = entry.getValue();
            List<Integer> dlList = null;
            if (groupBytask.containsKey(thisMainObjKey)) {
                dlList = groupBytask.get(thisMainObjKey);
            } else {
                dlList = new ArrayList<Integer>();
            }
            dlList.add(thisDependentObjKey);
            groupBytask.put(thisMainObjKey, dlList);
        }
        return groupBytask;
    }



    private List<Map<Integer, Integer>> convertDependentsAllPredecessors(HashMap<Integer, List<HashMap<String, Object>>> allPredecessors) {
        List<Map<Integer, Integer>> dependentList = new ArrayList<Map<Integer, Integer>>();
        Set<Integer> allPredecessorsSet = allPredecessors.keySet();
        // Each predecessor yields its own single-entry map of task key to predecessor key, in the
        // key order of the HashMap.
        for (int iMasterTaskKey : allPredecessorsSet) {
            List<HashMap<String, Object>> predecessorList = allPredecessors.get(iMasterTaskKey);
            if (predecessorList.size() == 0) {
                continue;
            }
            for (int x = 0; x < predecessorList.size(); x++) {
                HashMap<String, Object> predecessor = predecessorList.get(x);
                // The value under "dependObjKey" must be an Integer. A missing entry fails on
                // unboxing, and any other type fails the cast.
                int dependObjKey = (int) predecessor.get("dependObjKey");
                Map<Integer, Integer> eleMap = new HashMap<Integer, Integer>();
                eleMap.put(iMasterTaskKey, dependObjKey);
                dependentList.add(eleMap);
            }
        }
        return dependentList;
    }






    /**
     * validate the dependence relationship is unique
     *
     * @param allPredecessors
     * 			predecessors of each task
     * @param duplicateRelationship
     * 			records the duplicated predecessor keys of each task
     */
    @Override
    public void validateUniqueRelationship(Map<Integer, List<Map<String, Object>>> allPredecessors
            ,Map<Integer, List<Integer>> duplicateRelationship) {

        for(int iMasterTaskKey : allPredecessors.keySet()) {
            List<Map<String, Object>> predecessorList = allPredecessors.get(iMasterTaskKey);
            if(predecessorList == null){
                continue;
            }
            List<Integer> duplicatedPredecessorKey =  new ArrayList<Integer>();
            for (int x = 0; x < predecessorList.size(); x++) {
                Map<String, Object> predecessor = (Map<String, Object>) predecessorList.get(x);
                int dependObjKey = (int) predecessor.get("dependObjKey");
                // A key listed n times for the same task is reported n-1 times. For predecessors
                // [5, 5, 5] the result is {task: [5, 5]}.
                if(duplicatedPredecessorKey.contains(dependObjKey)){
                    List<Integer> list = null;
                    if (duplicateRelationship.containsKey(iMasterTaskKey)) {
                        list = duplicateRelationship.get(iMasterTaskKey);
                    } else {
                        list = new ArrayList<Integer>();
                    }
                    list.add(dependObjKey);
                    duplicateRelationship.put(iMasterTaskKey,list);
                }
                duplicatedPredecessorKey.add(dependObjKey);
            }
        }
    }


    /**
     * validate the self dependence relationship
     *
     * @param allPredecessors
     * 			predecessors of each task
     * @param selfDependence
     * 			records the tasks which depend on themselves
     */
    @Override
    public void validateSelfDependence(Map<Integer, List<Map<String, Object>>> allPredecessors
            ,Map<Integer, List<Integer>> selfDependence) {

        for(int iMasterTaskKey : allPredecessors.keySet()) {
            List<Map<String, Object>> predecessorList = allPredecessors.get(iMasterTaskKey);
            if(predecessorList == null){
                continue;
            }
            for (int x = 0; x < predecessorList.size(); x++) {
                Map<String, Object> predecessor = (Map<String, Object>) predecessorList.get(x);
                int dependObjKey = (int) predecessor.get("dependObjKey");
                // The task's own key is added once for each self reference in its list.
                if( iMasterTaskKey  == dependObjKey){
                    List<Integer> list = null;
                    if (selfDependence.containsKey(iMasterTaskKey)) {
                        list = selfDependence.get(iMasterTaskKey);
                    } else {
                        list = new ArrayList<Integer>();
                    }
                    list.add(iMasterTaskKey);
                    selfDependence.put(iMasterTaskKey,list);
                }
            }
        }
    }








    /**
     *  delete the nightly S-curve data for company and project
     *
     * @param companyKey
     * @param projObjKey
     * @return the result of the delete
     */
    @Override
    public int deleteGanttEditSettings(int companyKey, int projObjKey) {
        // This removes the nightly S-curve rows for the company and project, not Gantt edit
        // settings.
        return this.GanttDao.deleteNightlySCurveData(companyKey, projObjKey);
    }

    /**
     * create nightly S-curve data for company and project
     *
     * @param companyKey
     * @param projObjKey
     * @param valueList
     * @return the results of the inserts
     */
    @Override
    public int[] createNightlySCurveData(int companyKey, int projObjKey, List<SCurveDateAndValue> valueList) {
        return this.GanttDao.createNightlySCurveData(companyKey, projObjKey, valueList);
    }

    /**
     * get Nightly SCurve Data for company and project
     *
     * @param companyKey
     * @param projObjKey
     * @param workingDate
     * @return objects of SCurveDateAndValue
     */
    @Override
    public SCurveDateAndValue getNightlySCurveData(int companyKey, float projObjKey, int workingDate) {
        try {
            return this.GanttDao.loadNightlySCurveData(companyKey, projObjKey, workingDate);
        } catch (EmptyResultDataAccessException e) {
            // When no row exists, a zero-valued entry for the requested date is returned, never
            // null.
            SCurveDateAndValue sCurveData = new SCurveDateAndValue();
            sCurveData.setDateValue(workingDate);
            sCurveData.setValue(0f);
            return sCurveData;
        }
    }


    /**
     * Depth-first search over predecessors. visited holds 1 for not yet reached, 2 for on the
     * current search path and 3 for fully explored. Meeting a 2 means the path has come back to
     * itself, so a loop exists. Every key reached here must map to a non-null list, or the size
     * call throws.
     */
    private boolean checkDependentsLoop(Map<Integer, List<Map<String, Object>>> allPredecessors,
                                        int taskKey,
                                        Map<Integer,Integer> visited,
                                        Map<Integer, List<Integer>> dependentsLoop) {

        List<Map<String, Object>> predecessorList = allPredecessors.get(taskKey);

        _cat.warn("taskKey:{}, {}", taskKey,predecessorList.size());
        visited.put(taskKey,2);
        for (int x = 0; x < predecessorList.size(); x++) {
            Map<String, Object> predecessor = (Map<String, Object>) predecessorList.get(x);
            int dependObjKey = (int) predecessor.get("dependObjKey");

            // Predecessors that are not themselves keys of allPredecessors are never followed and
            // cannot close a loop.
            if(false == visited.containsKey(dependObjKey)){
                continue;
            }
            if(visited.get(dependObjKey) == 2){
                List<Integer> dlList = null;
                if(dependentsLoop.containsKey(taskKey)){
                    dlList = dependentsLoop.get(taskKey);
                }else{
                    dlList = new ArrayList<Integer>();
                }
                // Only the keys of dependentsLoop carry information. The value stored here is an
                // empty list, and entries added while unwinding may hold null.
                dependentsLoop.put(taskKey,dlList);
                return true;
            }
            if(visited.get(dependObjKey) != 1){
                continue;
            }

            // On the way back, each task on the path is added as a key. For A depends on B and B
            // depends on A, starting at A records B and then A. Tasks leading into the loop from
            // outside it are recorded too.
            if(checkDependentsLoop(allPredecessors,dependObjKey,visited,dependentsLoop)){
                dependentsLoop.put(taskKey,dependentsLoop.get(taskKey));
                return true;
            }
        }
        // A finished task is marked 3, so later searches never re-enter it.
        visited.put(taskKey,3);
        return false;
    }

    /**
     * get active tasks for aggregation.
     * @param projectObjKey
     * @param allTopics
     * @param newFreshAllTasks
     * @param newFreshAllTasksMap
     * @param newFreshAllTasksGroupByParent
     */
    private void getFreshTasksForAggregate(
            int projectObjKey,
            List<TopicBase> allTopics,
            List<TaskBase> newFreshAllTasks,
            HashMap<Integer, TaskBase> newFreshAllTasksMap,
            HashMap<Integer, List<TaskBase>> newFreshAllTasksGroupByParent) {
        // The query already excludes archived tasks, and the isArchived check below filters the
        // returned list again.
        StringBuilder sqlExtraWhere = new StringBuilder();
        sqlExtraWhere.append(" AND t.uda_set = '0'");
        sqlExtraWhere.append(" AND t.is_archived_flag = 'N'");

        List<TaskBase> allTasks = this.TaskDao.findTasks(projectObjKey,new Literal(""),
                new Literal(sqlExtraWhere.toString()),new Literal(""));
        // Results are appended to the caller's collections, which are not cleared first.
        for (TaskBase task:allTasks) {
            // we only care about active tasks
            if (!task.isArchived()) {
                newFreshAllTasks.add(task);
            }
        }
        for (TaskBase taskBase : newFreshAllTasks) {
            // With a repeated task key, the later task replaces the earlier one.
            newFreshAllTasksMap.put(taskBase.getTaskObjKey(), taskBase);
        }
        // Grouping is skipped when no map is passed. A topic with tasks but no active children
        // gets an empty list, and a topic without tasks gets no entry.
        if (newFreshAllTasksGroupByParent != null) {
            for (TopicBase topicBase : allTopics) {
                int topicObjKey = topicBase.getTopicObjKey();
                if (topicBase.hasTask()) {
                    List<TaskBase> subTasks = new ArrayList<>();
                    for (TaskBase task : newFreshAllTasks) {
                        if (task.getParentObjKey() == topicObjKey) {
                            subTasks.add(task);
                        }
                    }
                    newFreshAllTasksGroupByParent.put(topicObjKey, subTasks);
                }
            }
        }

    }


    /**
     * transfer S-curve data in memory to an excel file
     * @param company
     * @param user
     * @param fs
     * @param pp
     * @param rb
     * @param dataList
     *            is 2d array include data
     * @return The file path of the excel file;
     * @throws ServerException
     */
    @Override
    public String transferScurveCsvToXlsFile(Company company, User user,FormSetting fs, ProjectPath pp, CtuResourceBundle rb, List<List<String>> dataList) throws ServerException {
        Workbook book=null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(this._app.getContentRootDir()+"/common/scurve.xls");
            // WorkbookFactory reads the whole stream into memory, so the input can be closed
            // before the sheets are filled.
            book= WorkbookFactory.create(fis);
        } catch (FileNotFoundException e) {
            _cat.warn("~accident~ :"+e.fillInStackTrace());
            throw new ServerException("default basic excel file is not found!");
        } catch (IOException e){
            _cat.warn("~accident~ :"+e.fillInStackTrace());
            throw new ServerException("IoException happen in reading  default basic excel file ");
        } finally {
            IOUtils.closeQuietly(fis);
        }

        // The sheet count is taken from the first row only. Each inner list is one row, and its
        // k-th string goes to sheet k.
        int sheetNumber = 0;
        for (List sheet : dataList) {
            sheetNumber = sheet.size();
            break;
        }
        // Sheets are added only beyond index 3. With 5 values per row, i runs 3 to 5 and adds
        // Sheet4, Sheet5 and Sheet6. Rows longer than the available sheets make getSheetAt throw.
        if(sheetNumber >3){
            for (int i=3; i<sheetNumber+1;i++){
                book.createSheet("Sheet"+(i+1));
            }

        }
        Sheet _sheet = null;
        int sheetIndex = 0;
        int rowIndex = 0;
        for (List<String> sheet : dataList) {
            sheetIndex =0;
            for (String s : sheet) {
                _sheet= book.getSheetAt(sheetIndex);
                TMServerUtil.addMultiRowDataToSheet(s, _sheet,rowIndex);
                sheetIndex++;
            }
            // The row index follows the position in dataList, not the row number of any sheet.
            rowIndex++;
        }

        // build the path of the output file
        String filePath = this.companyIF.makeExcelFilePath(company, pp.getProjObjKey(), user.getUserID() + new Date().getTime());

        // finally output the data
        FileOutputStream fos=null;
        // Write failures are only logged. The path is returned even when no file was written.
        try{
            fos = new FileOutputStream(filePath);
            book.write(fos);
        } catch (FileNotFoundException e) {
            _cat.warn("~accident~ : file not found when output a excel file ", e);
        } catch (IOException e) {
            _cat.warn("~accident~ : Io Exception happen when output a excel file ", e);
        } finally {
            IOUtils.closeQuietly(fos);
        }

        return filePath;
    }

    /**
     * Translate constraint type id into label
     *
     * @param constraintType: 0 to 3
     * @return FS, SS, FF, SF or an empty string
     */
    private String getConstraintTypeLabel(int constraintType) {
        // This is the inverse of getConstraintType. Both switches must keep the same numbering.
        switch (constraintType) {
            case 0: return "FS";
            case 1: return "SS";
            case 2: return "FF";
            case 3: return "SF";
            default: return "";
        }
    }

    /**
     * Translate constraint label into constraint type id
     *
     * @param constraintTypeLabel: FS, SS, FF or SF
     * @return the type id, or -1 for an unknown label
     */
    private int getConstraintType(String constraintTypeLabel) {
        // A null label throws NullPointerException in the switch rather than returning -1.
        switch (constraintTypeLabel) {
            case "FS": return 0;
            case "SS": return 1;
            case "FF": return 2;
            case "SF": return 3;
            default: return -1;
        }
    }

    @Override
    public void validateUpdateTaskSchedule(User user, Task task, FormSetting<?> fs, ValidationException ve) {

        // Only spi_type 2 is validated. The default of 1 skips every check.
        int expectedType = fs.getInt("spi_type", 1);

        // Validates that percent complete is a float, and that the actual start is set when percent complete changes to a value > 0
        if (expectedType == 2) {
            String currentProgress = fs.getValue("current_progress", "");

            if (currentProgress != null) {
                CtuResourceBundle rb = user.getResourceBundle();
                float oldPercentCompletion = task.getTaskBase().getPercentCompletion();
                float newPercentCompletion;

                try {
                    newPercentCompletion = Float.parseFloat(currentProgress);
                } catch (NumberFormatException e) {
                    // Blank input counts as 0 progress. Other non-numeric text adds a message and
                    // ends validation.
                    if (!currentProgress.isBlank()) {
                        ve.addMessage(rb.getString("msg.validation.value_non_float"));
                        return;
                    } else {
                        newPercentCompletion = 0;
                    }
                }

                // An actual start is required only when the progress changes and the new value is
                // above 0. Resetting to 0 needs none.
                if (newPercentCompletion != oldPercentCompletion && newPercentCompletion > 0) {
                    String actualStartStr = fs.getValue("actual_start", "");
                    String[] array = actualStartStr.split("-");

                    // -48763 marks an actual start that could not be read. It is set whenever the
                    // value does not split into exactly three parts.
                    int actualStart = -48763;
                    if (array.length != 3) {
                        actualStart = -48763;
                    } else {
                        // The three parts are joined and parsed as one number, so "1-2-3" becomes
                        // 123. Non-digit parts make parseInt throw here rather than add a message.
                        actualStart = Integer.parseInt(Arrays.stream(array).reduce("", (result, item) -> (result + item)));
                    }

                    if (actualStart == -48763) {
                        ve.addMessage(rb.getString("msg.validation.empty.actual_start"));
                    }
                }
            }
        }
    }

    static final void createGanttSettings_aroundBody0(GanttIFImpl owner, int companyKey, int userKey, int projObjKey, FormSetting fs, JoinPoint joinPoint){
        int fromDateVal = 0;
        // An empty or unparseable date is stored as 0, and exceptions from parsing are discarded.
        try{
            CtuDate fromDate = new CtuDate(fs.getValue("from_date"));
            if(!fromDate.isEmpty()){
                fromDateVal = fromDate.getYYYYMMDD();
            }
        }catch(Exception e){}

        int toDateVal = 0;
        try{
            CtuDate toDate = new CtuDate(fs.getValue("to_date"));
            if(!toDate.isEmpty()){
                toDateVal = toDate.getYYYYMMDD();
            }
        }catch(Exception e){}

        int startingPoint = fs.getInt("starting_point", 0);
        // starting at the project itself is stored as 0
        if(startingPoint==projObjKey){
            startingPoint = 0;
        }

        // Without a show_tasks_flag value, "A" is stored.
        owner.GanttDao.createGanttSettings(companyKey, userKey, projObjKey
                , fs.getValue("show_tasks_flag", "A") , fromDateVal, toDateVal
                , fs.getValue("interval") , startingPoint, fs.getInt("wbs_depth",0), fs.getValue("show_columns"));
    }

    static final void createGanttSettings_aroundBody2(GanttIFImpl gantt, int companyKey, int userKey, int projObjKey, FormSetting fs, JoinPoint joinPoint){
        // Runs createGanttSettings_aroundBody0 with the same arguments inside
        // AnnotationTransactionAspect's transactional advice.
        AnnotationTransactionAspect.aspectOf().ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(gantt, new GanttIFImpl$AjcClosure1(new Object[]{gantt, Conversions.intObject(companyKey), Conversions.intObject(userKey), Conversions.intObject(projObjKey), fs, joinPoint}), ajc$tjp_0);
    }

    static final void createGanttEditSettings_aroundBody4(GanttIFImpl owner, int companyKey, int userKey, int projObjKey, FormSetting fs, JoinPoint joinPoint){
        // LinkedHashSet keeps first-seen order and drops repeats. Column 1005 always leads the
        // fixed list, even when the form lists it again.
        Set<String> fixedColumns = new LinkedHashSet<>();
        // column 1005 is always fixed
        fixedColumns.add("1005");
        for (String refNo : CtuUtil.makeTokens(fs.getValue("fixed_columns"), ",")) {
            fixedColumns.add(refNo);
        }
        Set<String> normalColumns = new LinkedHashSet<>();
        for (String refNo : CtuUtil.makeTokens(fs.getValue("normal_columns"), ",")) {
            normalColumns.add(refNo);
        }
        // columns -100 and -101 are always appended
        normalColumns.add("-100");
        normalColumns.add("-101");

        owner.GanttDao.createGanttEditSettings(companyKey, userKey, projObjKey
                , CtuUtil.joinTokens(fixedColumns, ","), CtuUtil.joinTokens(normalColumns, ","));
    }
}
