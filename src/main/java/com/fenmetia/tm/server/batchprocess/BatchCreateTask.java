/*
 * Builds new project tasks from the rows of a multi-row form, one task per row, and writes them
 * with their schedules, constraints, dependencies and parent flags. preProcess runs computeTask on
 * every row. It parses attribute values, dates, predecessors, weights and unique-constraint fields
 * into an unsaved TaskBase, and adds the row's messages, headed by its row number, to the shared
 * ve, which is thrown before anything is written. doProcess inserts the batch, turns predecessors
 * and parents given as wbs codes into the newly generated object keys, and replaces newTasks with
 * copies that carry the real keys and IDs. postProcess builds resource usage and holds triggers
 * back until the surrounding transaction commits. The maps filled during preProcess (parent flags,
 * predecessor strings, sequence numbers) are read by createTasks, so preProcess must run before
 * doProcess on the same instance.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ObjRef;
import com.fenmetia.tm.data.ProjAttribute;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPTaskBase;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.TMServerUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronizationAdapter;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * Create new tasks.(excel import to task)
 */
public class BatchCreateTask extends BatchProcessBase 
{
    /**
     * Static so that the nested static MyTaskComparator can also log segment parse failures
     * through it.
     */
    private static final Logger _cat = LoggerFactory.getLogger(BatchCreateTask.class);
    
    /**
     * Looked up in init; passTriggers reads its trigger switch. If the lookup fails, construction
     * is aborted with a ServerException.
     */
    protected Application _app;
    /**
     * Loaded in init from companyKey and handed to the project-wide calculation in doCalculation.
     */
    protected Company company = null;
    
    /**
     * Gives the creating user's project role in computeTask, and the owner ID and name for the
     * finished copies in makeNewTaskBase.
     */
    private final ProjTeam projTeam;
    
    /**
     * When the batch creation is to create sub-tasks for a task,
     * the parentTaskObjKey is passed in.
     */
    private int parentObjKey = -1;
    /**
     * Like parentObjKey, -1 means unset. When either value is above 0, it replaces the
     * parent_obj_key or parent_obj_type read from every row.
     */
    private int parentObjType = -1;
    
    /**
     * Read from the form in init, -1 when absent. Row messages report this value plus the
     * zero-based row index plus one: with 3, row index 2 is reported as row 6. At -1 no row header
     * is added.
     */
    private int rowNumberOfFirstDataRow = -1;
    
    /**
     * Only stored on each new TaskBase; the sda input order is chosen by udaSet, not by this
     * value.
     */
    private final int sdaSet;
    /**
     * Default percentage estimation method for a non-milestone row whose percentage_est_method
     * cell is present but blank.
     */
    private final int percentageEstMethod;
    
    /**
     * First dimension are rows.
     */
    private String[][] biaValues;
    /**
     * Like biaValues, one slot per form row, filled by computeTask. The TaskBase constructor reads
     * indexes 0 to 39 of a row's uda array and 0 to 19 of its sda array, so the processors must
     * return at least that many entries.
     */
    private String[][] udaValues;
    private String[][] sdaValues;
    
    /**
     * Shared across rows. computeTask appends each failing row's messages here, and validate
     * throws it once every row has been parsed, so one import reports all bad rows together.
     */
    protected final ValidationException ve = new ValidationException();
    protected final CtuResourceBundle rb;
    
    /**
     * Cached in init; computeTask and computeDiffUdaRefNumbers fetch the cached project again into
     * locals of the same name.
     */
    private Project proj;
   
    /**
     * Base form key. Per-row codes are read as wbs_code_<row>, for example wbs_code_0 for the
     * first row.
     */
    private static final String CONST_WBS_CODE = "wbs_code";
    
    /**
     * Maps a parent obj key to the highest sequence number used under it. computeSeqNoMap seeds it
     * from the database for udaSet 0 batches, and createTasks advances it after each insert, so
     * siblings get consecutive numbers.
     */
    Map<Integer, Integer> seqNoMap = new HashMap<>();
    
    /**
     * Top-level form: passes -1 for both parent fields, so each row's parent_obj_key and
     * parent_obj_type decide its parent.
     */
    public BatchCreateTask(int companyKey, int projObjKey, User user,
        int udaSet, int sdaSet, int percentageEstMethod, FormSetting fs, ProjAttribute projAttribute, ProjTeam projTeam, CtuResourceBundle rb) throws ServerException 
    {
        this(companyKey, projObjKey, -1, -1, user, udaSet, sdaSet, percentageEstMethod, fs, projAttribute, projTeam, rb);
    }
    
    /**
     * Constructor for subTasks
     */
    public BatchCreateTask(int companyKey, int projObjKey, int parentObjKey, int parentObjType, User user,            
        int udaSet, int sdaSet, int percentageEstMethod, FormSetting fs, ProjAttribute projAttribute, ProjTeam projTeam, CtuResourceBundle rb) throws ServerException 
    {
        // Every field is assigned before init, which reads companyKey, projObjKey and the form.
        // taskKeyIndex is derived from udaSet and later feeds the sda and uda processors in
        // computeTask.
        super();
        
        this.companyKey = companyKey;
        this.projObjKey = projObjKey;
        this.parentObjKey = parentObjKey;
        this.parentObjType = parentObjType;
        this.udaSet = udaSet;
        this.sdaSet = sdaSet;
        this.percentageEstMethod = percentageEstMethod;
        this.projAttribute = projAttribute;
        this.taskKeyIndex = projAttribute.getTaskKeyIndex(udaSet);
        this.user = user;
        this.projTeam = projTeam;
        this.rb = rb;
        init(fs);
    }    

    
    /**
     * Resolves the company, the application and the cached project, and wraps the raw form as
     * rows. The three value arrays get one slot per row here, so computeTask can store by row
     * index; getRowNumbers gives both these sizes and the row loops used later.
     */
    private void init(FormSetting fs) throws ServerException 
    {
        company = companyIF.findCompany(companyKey); 
        try{
            // Any failure to get the application is logged and rethrown as a ServerException, so
            // the constructor does not return an instance without it.
            _app = Application.getInstance();
        } catch(Exception e) {
            _cat.warn("get application instance failed!");
            throw new ServerException(e);
        }
        mfs = new MultiRowFormSetting(fs);
        rowNumberOfFirstDataRow = fs.getInt("RowNumberOfFirstDataRow", -1);
        
        biaValues = new String[mfs.getRowNumbers()][];
        sdaValues = new String[mfs.getRowNumbers()][];
        udaValues = new String[mfs.getRowNumbers()][];
        
        proj = projectIF.getCachedProject(companyKey, projObjKey);
    }
    
    
    /**
     * Process input fs.
     * 1, compute new tasks.
     * 2, check rules.
     * 3, compute changed uda ref numbers.
     */
    public void preProcess() throws ServerException, ValidationException 
    {
        // Order matters. computeNewTasks only records messages in ve, validate throws them, and
        // the uda ref numbers are computed only for a batch that passed.
        computeNewTasks();        
        validate();
        
        computeDiffUdaRefNumbers();
    }

    /**
     * create new tasks, then run the uda calculation of the project.
     */
    @Override
    @Transactional
    public void doProcess() throws ServerException 
    {
        // The returned list holds copies with the generated keys and task IDs. Assigning it to
        // newTasks lets postProcess and passTriggers work with the real keys.
        newTasks = createTasks(newTasks, companyKey, projObjKey);
        doCalculation();
    }
    
    /**
     * launch top-down resource usage and pass triggers after commit.
     */
    @Transactional
    public void postProcess(List<TaskBase> newTasks) 
    {
        // The base step runs first, then resource usage is built inside the current transaction,
        // while triggers wait for the commit.
        super.postProcess(newTasks);
        launchTopDownResourceUsage();
        
        /**
         * The passTrigger should be performed after the host transaction is committed.
         */
        TransactionSynchronizationManager.registerSynchronization(
            new TransactionSynchronizationAdapter() {
                // registerSynchronization throws IllegalStateException unless transaction
                // synchronization is active, so postProcess has to run inside a Spring-managed
                // transaction.
                @Override
                public void afterCommit() {
                    passTriggers();
                }
            }
        );
    }
    
    
    
    /**
     * Check if there is any message in ve.
     */
    private void validate() throws ValidationException 
    {
        // Throws the shared ve, which holds the messages of every row, as soon as any row has
        // recorded one.
        if (ve.hasMessage())
            throw ve;
    }
    
    /**
     * Two passes over the rows. First each wbs code is compared with every other code to flag
     * parents, then each row becomes a TaskBase. The flags must be complete before computeTask
     * runs, because it reads them for the current row and for predecessor codes.
     */
    private void computeNewTasks() throws ServerException 
    {
        _cat.debug("start computeNewTasks");
        
        /**
         * Set the rb the BIA 
         */
        projAttribute.getProjBia().setResourceBundle(rb);
        
        // A missing code becomes an empty string, so the list index stays equal to the row index.
        List<String> wbsCodeList = new ArrayList<>();
        for (int c=0; c < mfs.getRowNumbers(); c++) {
            wbsCodeList.add(mfs.getValue(CONST_WBS_CODE + "_" + c, ""));
        }
        
        // A code is a parent when some row's code, minus its last dot segment, equals it: with
        // codes 1, 1.1 and 2, only 1 is flagged. indexOf above 0 ignores a leading dot. A code
        // without a dot yields an empty prefix, so a row with an empty code is flagged whenever
        // some code has no dot, its own included.
        for (String s1 : wbsCodeList){
            boolean isParentTask = false;
            for (String s2 : wbsCodeList){
                String parentWbsCode = "";
                if (s2.indexOf(".") > 0){
                    parentWbsCode = s2.substring(0, s2.lastIndexOf("."));
                }
                if (parentWbsCode.equals(s1)){
                    isParentTask = true;
                }
            }
            
            // The list is indexed by row for computeTask. The map is keyed by code, and rows
            // sharing a code get the same flag.
            isParentTaskList.add(isParentTask);
            taskParentWBSMap.put(s1, isParentTask);
            
        }
        
        // Tasks are built in row order, before any sorting, so the row index inside computeTask
        // matches isParentTaskList and the value arrays.
        for (int i = 0; i < mfs.getRowNumbers(); i ++) {
            TaskBase newTaskBase = computeTask(i);            
            newTasks.add(newTaskBase);            
        }
        
        _cat.debug("generate " + newTasks.size() + " new tasks from MFS");
        
        if (newTasks.size() > 0) 
        {
            // The first task stands for the batch: its version and its SP subtype set
            // spProjVersion and isUsedForSPProjModule for every row.
            TaskBase testTask = (TaskBase)newTasks.get(0);
            spProjVersion = testTask.getVersion();
            isUsedForSPProjModule = testTask instanceof SPTaskBase;
            // Sorting happens only for udaSet 0, and only when the first task has a non-empty wbs
            // code.
            if (!testTask.getTmpWBSCode().equals("") && udaSet == 0) 
            {
                sortNewTasksByWBSCode();
            }
        }
        
        // Seeds the sequence numbers for udaSet 0 batches. The seed depends only on the set of
        // parent keys, so doing it after the sort gives the same map.
        if(udaSet == 0){
            computeSeqNoMap(newTasks);
        }
    }
    
    /**
     * Stable insertion sort. Each task moves left only past tasks that compare strictly greater,
     * so equal tasks keep their row order. With rows 1.1, 2 and 1 the result is 1, 2, 1.1.
     */
    private void sortNewTasksByWBSCode() 
    {
        _cat.debug("sort new tasks for batch create udaset 0 tasks");
        
        // The comparator orders by level first (the number of dots), then segment by segment as
        // integers. The result is "1", "2", "1.1", "1.2", "1.10", "2.1", "1.1.1". Tasks that
        // compare as 0, for example two rows with the same wbs code, are all kept in row
        // order.
        MyTaskComparator comparator = new MyTaskComparator();
        List<TaskBase> sortedSet = new ArrayList<>();
        for (Iterator iter = newTasks.iterator(); iter.hasNext(); ) 
        {
            TaskBase task = (TaskBase)iter.next();
            int pos = sortedSet.size();
            while (pos > 0 && comparator.compare(sortedSet.get(pos - 1), task) > 0) 
            {
                pos--;
            }
            sortedSet.add(pos, task);
        }
        
        // The same list object is cleared and refilled, so other holders of newTasks see the
        // sorted order.
        newTasks.clear();
        
        for (Iterator iter = sortedSet.iterator(); iter.hasNext(); ) 
        {
            newTasks.add((TaskBase)iter.next());
        }
    }
    
    
    /**
     * Computes the new task of the given row and collects its validation messages.
     */
    protected TaskBase computeTask(int rowNumber) throws ServerException 
    {
        // Parses one form row into an unsaved TaskBase. Values come through the bia, sda and uda
        // processors; then dates, weights, the milestone flag, predecessors, the constraint,
        // percentage fields and unique constraints are checked into tmpVe. The task is built even
        // when tmpVe has messages; those messages go to ve with a row header and stop the batch in
        // validate.
        String Y = "Y";
        String N = "N";
    	String comma = ",";
        
    	String allAccess = "*";
        String actualStartKey="actual_start";
        String actualFinishKey="actual_finish";
        String plannedStartKey="planned_start";
        String plannedFinishKey="planned_finish";
        String originalDurationKey = "original_duration";
        String predecessorsKey = "predecessors";
        String percentageEstMethodKey = "percentage_est_method";
        String percentCompletionInPeriodKey = "percent_completion_in_period";
        String estimatedFinishKey = "estimated_finish";

        
        // Super users are not limited. Other users take canWorkOnly from their project role, and a
        // user with no role in the team stays limited (true).
        boolean byWorker = true;
        if (user.isSuperUser()) 
        {
            byWorker = false;
        }
        else {
            UserProjRole upr = projTeam.getUserProjRole(getUserKey());
            if (upr != null) {
                byWorker = upr.canWorkOnly();
            }
        }
        
        // A single-row view of the form; the validators below read it and may remove keys from it.
        FormSetting singleTaskFS = mfs.getSingleFormSetting(rowNumber);
        
        // Collects only this row's messages, so they can be headed with the row number before they
        // join ve.
        ValidationException tmpVe = new ValidationException();
        
        /**
         * the complete udaset data is in the three arrays now.
         * biaValues, sdaValues, udaValues.
         */
        
        /**
         * First get the bia values. such as taskDesc, users and else.
         */
        biaValues[rowNumber] = projAttribute.getProjBia().processBiaInputValues(
            null, 63, 1000,          
            projAttribute.getProjBia().getBiaOrder(getUdaSet()), 
            singleTaskFS, tmpVe, getUdaSet(), byWorker, false); 
        
        /**
         * then get the sda values. such as kn_types, sda attributes.
         */
        int sdaIndex = taskKeyIndex - 10000;
        // The sda processor gets taskKeyIndex shifted down by 10000, while the uda processor below
        // gets taskKeyIndex unchanged.
        sdaValues[rowNumber] = projAttribute.getProjSda().processSdaInputValues(
             null, 20, 0, 
             sdaIndex, projAttribute.getProjSda().getSdaOrder(getUdaSet()),              
             singleTaskFS, tmpVe, byWorker, rb);        
        
        /**
         * last, get the uda values.
         */
        udaValues[rowNumber] = projAttribute.getProjUda().processUdaInputValues(
             null, 40, 0, 
             taskKeyIndex, projAttribute.getProjUda().getTaskUdaOrder(getUdaSet()), 
             singleTaskFS, tmpVe, byWorker);
        
        /**
         * Access lists allow all unless the project checks task access.
         */
        Project proj = projectIF.getCachedProject(companyKey, projObjKey);
        // Without task access checks, every access list stays the wildcard.
        String accessList = allAccess;
        String userGroupAccessList = allAccess;
        String subTeamAccessList = allAccess;
        String orgAccessList = allAccess;
        // With access checks, all four lists are computed from the row's form, and the first three
        // may add messages to tmpVe.
        if (proj.getProjBase().checkTaskAccess()) 
        {
	        accessList = taskIF.computeAccessList(proj, singleTaskFS, tmpVe, null);
	        userGroupAccessList = taskIF.computeUserGroupAccessList(proj, singleTaskFS, tmpVe, null);
	    	subTeamAccessList = taskIF.computeSubteamAccessList(proj, singleTaskFS, tmpVe, null);
	    	orgAccessList = taskIF.computeOrgAccessList(proj, singleTaskFS);
    	}
        
        // Actual-date checks run only when the row has an actual_start key at all; without it they
        // are skipped even if actual_finish is filled.
        if(singleTaskFS.containsKey(actualStartKey)){
            validateSchduleData(singleTaskFS, tmpVe, rowNumber);
        }
        // Planned-date checks run if either planned date key is present.
        if(singleTaskFS.containsKey(plannedStartKey) || singleTaskFS.containsKey(plannedFinishKey)){
        	validatePlannedData(singleTaskFS, tmpVe, rowNumber);
        }
        
        mfs.markLabel(singleTaskFS, rowNumber);
        
        // Parent rows later get zero dates and duration, no predecessors, and method 1 when the
        // method column exists.
        boolean isParentTask = isParentTaskList.get(rowNumber);

        // ----------start checking BASIC---------
        int normalWeight = (Integer) super.computeWeight(singleTaskFS, mfs, rb, tmpVe, rowNumber, isParentTask).get(0);
        int absWeight = (Integer) super.computeWeight(singleTaskFS, mfs, rb, tmpVe, rowNumber ,isParentTask).get(1);
        
        // Starts as N and is replaced by the computed flag. Y later forces the original duration
        // to 0 and picks method 1 as the default.
        String isMilestoneFlag = N;
        super.validateIsMilestoneFlag(tmpVe,mfs,rb,rowNumber);
        isMilestoneFlag = super.computeIsMilestoneFlag(singleTaskFS, mfs, rb, tmpVe, rowNumber, isParentTask, isMilestoneFlag);
        
        super.validateOriginalDuration(rb, mfs, tmpVe, rowNumber, isMilestoneFlag);
        
        /**
         * Each predecessor is a wbs code followed by a dependency type and an optional lag.
         */
        String WBSValue = "";
        // WBSValue collects one key,type,lag# entry per accepted predecessor; the other three hold
        // the entry being parsed.
        String dependentObjKey = "";
        int depConstraintType = -1;
        int lag = 0;
        // Predecessor cells are read only when the column exists. A parent row with a non-blank
        // cell gets a message, and nothing in the cell is parsed.
        if(singleTaskFS.containsKey(predecessorsKey)){
        	if(isParentTask){     // the task which has sub - task do not support predecessors
                if(!mfs.getValue(predecessorsKey, rowNumber).trim().isEmpty()){
                	tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
                		"msg.validation.task_predecessors_not_support_parent_task");
                }
            
            }else{
            	if(!mfs.getValue(predecessorsKey, rowNumber).trim().isEmpty()){
            		String predecessors = mfs.getValue(predecessorsKey, rowNumber);
            		// Entries are separated by commas. Within an entry, non-letters before the
            		// first letter form the wbs code, letters form the type, and non-letters after
            		// the first letter form the lag. So 1.2XY-3 gives code 1.2, type XY and lag
            		// -3, and 1A2B gives type AB and lag 2.
            		String[] predecessorsArray = predecessors.split(",");
            		// Codes of the entries already seen in this cell, used to catch the same code
            		// listed twice.
            		String[] wbsCodeStrs = new String[predecessorsArray.length];
            		int num = 0;
            		for (String s : predecessorsArray) {
            			boolean isLagDay = false;
            			boolean isbreak = false;
            			s = s.trim();
            			String type = "";
            			String wbsCodeStr = "";
            			String lagStr = "";
            			StringBuilder typeBuilder = new StringBuilder();
            			StringBuilder wbsCodeBuilder = new StringBuilder();
            			StringBuilder lagBuilder = new StringBuilder();
            			
            			for (char value:s.toCharArray()) {
            				if((value >= 'A' && value <='Z') || (value >= 'a' && value <='z') ){
            					typeBuilder.append(value);
            					isLagDay = true;
            				}else{
            					if(isLagDay){
                					lagBuilder.append(value);
                				}else{
                					wbsCodeBuilder.append(value);
                				}
            				}
            			}
            			type = typeBuilder.toString();
            			wbsCodeStr = wbsCodeBuilder.toString();
            			lagStr = lagBuilder.toString();
            			// An entry with no lag characters gets lag 0.
            			if(lagStr.trim().isEmpty()){
            				lagStr = "0";
            			}
            			
            			//check to see if the wbs_code is repeated in the current task predecessors
            			if(num == 0){
            				// The first entry is stored without checks. A later entry is compared
            				// with each earlier code after trimming, and is flagged when it
            				// repeats one.
            				wbsCodeStrs[num] = wbsCodeStr;
            			}else{
            				for(int k = 0 ; k < num ; k++){
            					if(wbsCodeStr.trim().equals(wbsCodeStrs[k].trim())){
            						tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
            		                		"msg.validation.task_predecessors_repeat");
            						isbreak = true;
            					}else{
            						wbsCodeStrs[num] = wbsCodeStr;
            					}
            				}
            			}
            			
            			//check to see if the wbs_code exists in excel or in system
            			boolean isCodeExist = false;
            			// A code exists if the project knows it (code 0 always passes) or if it is
            			// some row's wbs code. A row match takes precedence and marks the code to
            			// be resolved after insertion.
            			boolean isCodeInExcel = false;
            			// judge if wbsCodeStr exists in system
            			isCodeExist = checkWBSCodeExistance(wbsCodeStr, proj, true);
            			// judge if wbsCodeStr exists in excel
                        for(int count = 0 ; count < mfs.getRowNumbers() ; count++){
                        	if(wbsCodeStr.equals(mfs.getValue(CONST_WBS_CODE + "_" + count, ""))){
        						isCodeExist = true;
        						isCodeInExcel = true;
                        	}
                        }
                        // An unknown code ends parsing of the cell. A row code becomes -code,
                        // which createTasks resolves to the new key; a project code becomes its
                        // existing obj key.
                        if(!isCodeExist){
                        	tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
		                		"msg.validation.task_predecessors_not_exist");
                        	isbreak = true;
                        }else if(isCodeInExcel){
                        	dependentObjKey = "-" + wbsCodeStr.trim();
                        }
                        else{
                        	dependentObjKey = String.valueOf(getTaskObjKeyByWBSCode(wbsCodeStr, proj, false));
                        }
                        
                        // A predecessor may not be a parent. Row codes use the flags from
                        // computeNewTasks; other codes ask the database whether that task has
                        // subtasks.
                        if(taskParentWBSMap.get(wbsCodeStr) != null){
                        	if(taskParentWBSMap.get(wbsCodeStr)){
                        		tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
                                		"msg.validation.task_parent_not_support");
                        		isbreak = true;
                        	} 
                        }else{
                        	if(hasParent(getTaskObjKeyByWBSCode(wbsCodeStr, proj, false), proj.getProjObjKey())){ //predecessors task is parent task not support at last 
                        		tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
                                		"msg.validation.task_parent_not_support");
                        		isbreak = true;
                        	}
                        }             			
                        
                        //judge and set the depeendent constraint type
                        if(!type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[0])
                        		&& !type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[1])
                        		&& !type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[2])
                        		&& !type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[3])){
                        	// A type that is not one of the four AppConstants.STR_DEPENDENCY_TYPE
                        	// entries, compared ignoring case, is rejected.
                        	tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
                            	"msg.validation.task_predecessors");
                        	isbreak = true;
                        }else{
                        	// depConstraintType becomes the index of the matching entry, from 0 to
                        	// 3.
                        	if(type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[2])){
                        		depConstraintType = 2;
                        	}else if(type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[0])){
                        		depConstraintType = 0;
                        	}else if(type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[3])){
                        		depConstraintType = 3;
                        	}else if(type.equalsIgnoreCase(AppConstants.STR_DEPENDENCY_TYPE[1])){
                        		depConstraintType = 1;
                        	}else{
                        		depConstraintType = -1;
                        	}
                        }
                        
                        //set lag
                        try {
							// Integer.parseInt accepts a sign, so "+2" and "-3" become 2 and -3. A
							// lag containing "." adds the lag message. Any other parse failure
							// ends parsing of the cell with the same message.
							if(!lagStr.contains(".")){
								lag =Integer.parseInt(lagStr) ; 
							}else{
								tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
			                			"msg.validation.task_lag");
								isbreak = true;
							}
						} catch (Exception e) {
							tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
		                			"msg.validation.task_lag");
							isbreak = true;
						}
            			
            			// cannot depend on itself
                        if(mfs.getValue(CONST_WBS_CODE + "_" + rowNumber, "").equals(wbsCodeStr)){
                        	// A row that names its own wbs code as a predecessor is rejected.
                        	tmpVe.addMessage(predecessorsKey, rb.getString("wm.label.task.bia_1044"), false, 
	                			"msg.validation.task_same_predecessors_task");
                        	isbreak = true;
                        }
            			num = num + 1 ;
            			
                        // The first failing entry stops the loop. Later entries in the cell are
                        // neither checked nor added, and entries already added stay in taskWBSMap.
                        if(isbreak){
                        	break;
                        }
                        // A project code whose lookup returned -1 gives a key with a leading dash
                        // but no row match; it is skipped instead of being stored.
                        if(!isCodeInExcel && dependentObjKey.startsWith("-")){
                        	continue;
                        }
                        // A row predecessor 1.1 with type index 0 and lag 2 gives the entry
                        // -1.1,0,2#. The whole string is stored again under this row's code after
                        // each entry, so rows sharing a code overwrite each other's lists.
                        WBSValue = WBSValue + dependentObjKey + comma + depConstraintType + comma + lag + "#";
                        taskWBSMap.put(mfs.getValue(CONST_WBS_CODE + "_" + rowNumber, ""), WBSValue);
            		}
            	}
            }
        }
        
        int constraintType = 0;
        int constraintDate = 0;
        // The constraint type and date are validated first, then computed from the row, with 0 as
        // the fallback start value for each.
        super.validateConstraintTypeAndDate(mfs,rb,tmpVe,rowNumber,isParentTask);
        constraintType = super.computeConstraintType(singleTaskFS, mfs, rb, tmpVe, rowNumber, isParentTask, constraintType);
        constraintDate = super.computeConstraintDate(singleTaskFS, mfs, rb, tmpVe, rowNumber ,isParentTask, constraintDate);
        // ----------stop checking BASIC---------
        
        // -------- start checking PERFORMANCE for all
        float percentCompletionInPeriod = 0f;
        int percentageEstMed = 0;
       
        boolean hasDefaultVal = false;
        // Only when the column exists: parent rows get method 1, a filled cell is parsed, and a
        // blank cell takes 1 for milestones or the batch default otherwise, with hasDefaultVal
        // recording that the default was used. Without the column the method stays 0.
        if(singleTaskFS.containsKey(percentageEstMethodKey)){
        	if(isParentTask){
            	percentageEstMed = 1;
            }else{
            	if(!mfs.getValue(percentageEstMethodKey, rowNumber).trim().isEmpty()){
            		percentageEstMed = super.computePercentageEstMed(mfs, rb, tmpVe, isMilestoneFlag, rowNumber, percentageEstMed);
            	}else{
            		percentageEstMed = isMilestoneFlag.equals(Y) ? 1 : percentageEstMethod;
            		hasDefaultVal = true;
            	}
            }
        }
        
        int actualStart = 0 ;
        int actualFinish = 0;
        int plannedStart = 0;
        int plannedFinish = 0;
        int estimatedFinish = 0;
        int originalDuration = 0;
        // Each date is stored as a YYYYMMDD int. It stays 0 for parent rows and for blank or
        // unparseable cells, because isValidDate rejects those before CtuDate is built.
        int dateValue = 0;
        
        // set actualStart, actualFinish, plannedStart, plannedFinish, estimatedFinish
        dateValue = isValidDate(mfs.getValue(actualStartKey, rowNumber)) && !isParentTask ? new CtuDate(mfs.getValue(actualStartKey, rowNumber)).getYYYYMMDD() : 0;
        actualStart = dateValue;
        dateValue = isValidDate(mfs.getValue(actualFinishKey, rowNumber)) && !isParentTask ? new CtuDate(mfs.getValue(actualFinishKey, rowNumber)).getYYYYMMDD() : 0;
        actualFinish = dateValue;
        
        dateValue = isValidDate(mfs.getValue(plannedStartKey, rowNumber)) && !isParentTask ? new CtuDate(mfs.getValue(plannedStartKey, rowNumber)).getYYYYMMDD() : 0;
        plannedStart = dateValue;
        dateValue = isValidDate(mfs.getValue(plannedFinishKey, rowNumber)) && !isParentTask ? new CtuDate(mfs.getValue(plannedFinishKey, rowNumber)).getYYYYMMDD() : 0;
        plannedFinish = dateValue;
        
        dateValue = isValidDate(mfs.getValue(estimatedFinishKey, rowNumber)) && !isParentTask ? new CtuDate(mfs.getValue(estimatedFinishKey, rowNumber)).getYYYYMMDD() : 0;
        estimatedFinish = dateValue;
        
        // The original duration comes from an int cell; it is 0 when absent and for parent rows.
        dateValue = !isParentTask ? mfs.getInt(originalDurationKey, rowNumber, 0) : 0;
        originalDuration = dateValue;
        
        // A first percent value is computed from the row and its dates; the block after the plan
        // dates may replace it.
        percentCompletionInPeriod = super.computePercentCompletionInPeriod(singleTaskFS, mfs, 0, rowNumber,
        		actualStart, actualFinish, percentageEstMed, percentCompletionInPeriod ,isParentTask); 

        super.validateActualStartAndFinish(rb, tmpVe, isMilestoneFlag, actualStart, actualFinish, estimatedFinish, plannedStart, plannedFinish);

        // For leaf rows, batchPlanDate returns start, finish and duration as a triple. A parse
        // failure is only logged, and the row keeps its own values.
        if(!isParentTask){
	        try{
	        	int[] result = batchPlanDate(companyKey, projObjKey,plannedStart,plannedFinish,originalDuration,false,0);
	        	plannedStart = result[0];
	        	plannedFinish = result[1];
	        	originalDuration = result[2];
	        } catch (ParseException e){	       
	        	_cat.warn("There's something wrong during importing task plan date",e);
	        }
        }
        
        // a milestone has no original_duration
        if (isMilestoneFlag.equals(Y)) {
        	originalDuration = 0;
        }
        // Three cases. A filled percent cell on a leaf row is parsed. A blank percent cell with a
        // filled method cell, or a defaulted method, derives the value from the actual dates: with
        // method 0, a start and no finish gives 50, and both dates give 100 for any method.
        if(!mfs.getValue(percentCompletionInPeriodKey, rowNumber).trim().isEmpty() && !isParentTask){
        	percentCompletionInPeriod = super.computePercentCompletionInPeriod(mfs, rb, tmpVe, actualStart, actualFinish, percentageEstMed, rowNumber, percentCompletionInPeriod);
        }else if(mfs.getValue(percentCompletionInPeriodKey, rowNumber).trim().isEmpty() && !mfs.getValue(percentageEstMethodKey, rowNumber).trim().isEmpty()){
            if (percentageEstMed == 0 && actualStart != 0 && actualFinish == 0) {
                percentCompletionInPeriod = 50;
            } else if (actualStart != 0 && actualFinish != 0) {
                percentCompletionInPeriod = 100;
            }
        	     		
        }else if(hasDefaultVal){
        	if (actualStart != 0 && actualFinish == 0) {
        		if (percentageEstMed == 0) {
        			percentCompletionInPeriod = 50;
        		}
            } else if (actualStart != 0 && actualFinish != 0) {
                percentCompletionInPeriod = 100;
            }
        }
        
        // compute the unique constraint
        String udaSetUniqueConstraint = super.computeUdaSetUniqueConstraint(udaSet,proj);
        // The configured unique constraint lists fields separated by commas. The first, second and
        // later entries become field1, field2 and field3, and the three maps are passed along and
        // then read below with row-number strings such as "4" as keys.
        boolean uniqueConstraintFirstExisted = false;
        boolean uniqueConstraintSecondExisted = false;
        boolean uniqueConstraintThirdExisted = false;
        String field1 = "";
        String field2 = "";
        String field3 = "";
        int fieldNum1 = -1;
        int fieldNum2 = -1;
        int fieldNum3 = -1;
        String fieldName1 = "";
        String fieldName2 = "";
        String fieldName3 = "";
        if(!udaSetUniqueConstraint.isEmpty()){
        	String[] uniqueConstraints = udaSetUniqueConstraint.split(",");
        	for(int num = 0 ; num < uniqueConstraints.length ; num++){
        		if(!uniqueConstraints[num].isEmpty()){
        			if(num == 0){
        				List<Object> fieldAndFieldNum = super.computeFieldAndFieldNum(rowNumber, num, uniqueConstraints, 
        						sdaValues, udaValues, udasetUniqueConstraintFirstMap, udasetUniqueConstraintSecondMap, udasetUniqueConstraintThirdMap);
        				field1 = fieldAndFieldNum.get(0).toString();
        				fieldNum1 = Integer.parseInt(fieldAndFieldNum.get(1).toString());
        				
        			}else if(num == 1){
        				List<Object> fieldAndFieldNum = super.computeFieldAndFieldNum(rowNumber, num, uniqueConstraints, 
        						sdaValues, udaValues, udasetUniqueConstraintFirstMap, udasetUniqueConstraintSecondMap, udasetUniqueConstraintThirdMap);
        				field2 = fieldAndFieldNum.get(0).toString();
        				fieldNum2 = Integer.parseInt(fieldAndFieldNum.get(1).toString());
        				
        			}else{
        				List<Object> fieldAndFieldNum = super.computeFieldAndFieldNum(rowNumber, num, uniqueConstraints, 
        						sdaValues, udaValues, udasetUniqueConstraintFirstMap, udasetUniqueConstraintSecondMap, udasetUniqueConstraintThirdMap);
        				field3 = fieldAndFieldNum.get(0).toString();
        				fieldNum3 = Integer.parseInt(fieldAndFieldNum.get(1).toString());
        			}
        		}
        	}
        	// Display names of the three fields, used only for the messages built by
        	// validateUniqueConstraint.
        	List<String> fieldNameList = super.computeUdaAndSdaName(proj, udaSet, fieldNum1, fieldNum2, fieldNum3, field1, field2, field3);
        	fieldName1 = fieldNameList.get(0);
        	fieldName2 = fieldNameList.get(1);
        	fieldName3 = fieldNameList.get(2);
        	// validate the unique constraint in excel
        	List<String> sortedKeys = new ArrayList(udasetUniqueConstraintFirstMap.keySet());
        	// Keys are sorted as numbers, so row 10 comes after row 9 instead of after row 1.
        	sortedKeys.sort(Comparator.comparingInt(Integer::parseInt));
            String[] keys = sortedKeys.toArray(new String[0]);
            
        	// Each sorted key whose position differs from rowNumber is compared using the block
        	// that matches how many maps hold it: first only, first and second, or all three. A
        	// field matches when the values are equal and this row's value is not blank. The loop
        	// stops with the flags kept once the matches cover the constraint count; otherwise the
        	// flags are reset.
        	int uniqueConstraintsSize = uniqueConstraints.length;
        	int count = 0; 
        	if(uniqueConstraintsSize > 0){
	        	for( ; count < udasetUniqueConstraintFirstMap.size() ; count++ ){
	        		if(count != rowNumber && udasetUniqueConstraintFirstMap.get(keys[count]) != null 
	        				&& udasetUniqueConstraintSecondMap.get(keys[count]) == null && udasetUniqueConstraintThirdMap.get(keys[count]) == null){
		        		uniqueConstraintFirstExisted = udasetUniqueConstraintFirstMap.get(keys[count]).equals(udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)))
		        				&& !udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty();
		        		if( (uniqueConstraintsSize == 1 && uniqueConstraintFirstExisted) || (uniqueConstraintsSize == 2 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted) 
		        				|| (uniqueConstraintsSize == 3 &&uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && uniqueConstraintThirdExisted) ){
			        		break;
			        	}
		        		uniqueConstraintFirstExisted = false;
		        		uniqueConstraintSecondExisted = false;
		        		uniqueConstraintThirdExisted = false;
	        		}
	        		
	        		if(count != rowNumber && udasetUniqueConstraintFirstMap.get(keys[count]) != null 
	        				&& udasetUniqueConstraintSecondMap.get(keys[count]) != null && udasetUniqueConstraintThirdMap.get(keys[count]) == null){
		        		uniqueConstraintFirstExisted = udasetUniqueConstraintFirstMap.get(keys[count]).equals(udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)))
		        				&& !udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty();
		        		uniqueConstraintSecondExisted = udasetUniqueConstraintSecondMap.get(keys[count]).equals(udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)))
		        				&& !udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)).trim().isEmpty();
		        		if( (uniqueConstraintsSize == 1 && uniqueConstraintFirstExisted) || (uniqueConstraintsSize == 2 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted) 
		        				|| (uniqueConstraintsSize == 3 &&uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && uniqueConstraintThirdExisted) ){
			        		break;
			        	}
		        		uniqueConstraintFirstExisted = false;
		        		uniqueConstraintSecondExisted = false;
		        		uniqueConstraintThirdExisted = false;
	        		}
	        		
	        		if(count != rowNumber && udasetUniqueConstraintFirstMap.get(keys[count]) != null 
	        				&& udasetUniqueConstraintSecondMap.get(keys[count]) != null && udasetUniqueConstraintThirdMap.get(keys[count]) != null){
		        		uniqueConstraintFirstExisted = udasetUniqueConstraintFirstMap.get(keys[count]).equals(udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)))
		        				&& !udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty();
		        		uniqueConstraintSecondExisted = udasetUniqueConstraintSecondMap.get(keys[count]).equals(udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)))
		        				&& !udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)).trim().isEmpty();
		        		uniqueConstraintThirdExisted = udasetUniqueConstraintThirdMap.get(keys[count]).equals(udasetUniqueConstraintThirdMap.get(String.valueOf(rowNumber)))
		        				&& !udasetUniqueConstraintThirdMap.get(String.valueOf(rowNumber)).trim().isEmpty();
		        		if( (uniqueConstraintsSize == 1 && uniqueConstraintFirstExisted) || (uniqueConstraintsSize == 2 && uniqueConstraintFirstExisted && uniqueConstraintSecondExisted) 
		        				|| (uniqueConstraintsSize == 3 &&uniqueConstraintFirstExisted && uniqueConstraintSecondExisted && uniqueConstraintThirdExisted) ){
			        		break;
			        	}
		        		uniqueConstraintFirstExisted = false;
		        		uniqueConstraintSecondExisted = false;
		        		uniqueConstraintThirdExisted = false;
	        		}
	        	}
        	}
        	// validate the unique constraint in system
	        count = -1;
	        // Next the database is asked for an existing task with the same values, and a positive
	        // result marks a clash. The query runs only when this row's values for all constraint
	        // fields are non-blank, and any failure becomes a ServerException.
	        boolean hasUniqueConstraintsExistedInSys = false;
	        try{
		        if(uniqueConstraints.length == 1 && !udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty()){
		        	count = TaskDao.findTaskObjKetByUdaOrSda(projObjKey,udaSet,field1,udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)));
		        	if(count > 0){
		        		hasUniqueConstraintsExistedInSys = true;
		        	}
		        }
		        if(uniqueConstraints.length == 2 && !udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty() &&
		        		!udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)).trim().isEmpty()){
		        	count = TaskDao.findTaskObjKetByUdaOrSda(projObjKey,udaSet,field1,udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)),
		        			field2,udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)));
		        	if(count > 0){
		        		hasUniqueConstraintsExistedInSys = true;
		        	}
		        }
		        if(uniqueConstraints.length == 3 && !udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)).trim().isEmpty() 
		        		&& !udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)).trim().isEmpty()
		        		&& !udasetUniqueConstraintThirdMap.get(String.valueOf(rowNumber)).trim().isEmpty()){
		        	count = TaskDao.findTaskObjKetByUdaOrSda(projObjKey,udaSet,field1,udasetUniqueConstraintFirstMap.get(String.valueOf(rowNumber)),
		        			field2,udasetUniqueConstraintSecondMap.get(String.valueOf(rowNumber)),field3,udasetUniqueConstraintThirdMap.get(String.valueOf(rowNumber)));
		        	if(count > 0){
		        		hasUniqueConstraintsExistedInSys = true;
		        	}
		        }	        	
	        }catch(Exception e){
	        	throw new ServerException(e);
	        }
	        
	        // Turns the in-row and database flags into messages named by fieldName1 to fieldName3.
	        super.validateUniqueConstraint(tmpVe, uniqueConstraints, 
					fieldName1, fieldName2, fieldName3, hasUniqueConstraintsExistedInSys, uniqueConstraintFirstExisted, uniqueConstraintSecondExisted, uniqueConstraintThirdExisted);
        } 
        
        // A failed row marks the task_obj_key label and adds a row header before its messages:
        // with first data row 2, row index 3 is reported as 6.
        if (tmpVe.hasMessage()) {
            singleTaskFS.markLabel("task_obj_key"); 
            if (rowNumberOfFirstDataRow >= 0) {
                ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", 
                        rowNumberOfFirstDataRow + rowNumber + 1);
            }
            
            ve.addMessages(tmpVe.getMessages());
        }
        
        // Obj key 0, an empty task ID and sequence number 0 are used here; createTasks generates
        // keys, IDs and sequence numbers when it inserts the task.
        TaskBase newTaskBase = new TaskBase(
                0,
                companyKey,
                projObjKey,                     
                (parentObjKey>0) ? parentObjKey : mfs.getInt("parent_obj_key", rowNumber, 0),
                (parentObjType>0) ? parentObjType : mfs.getInt("parent_obj_type", rowNumber, 0),
                0,			    /* SeqNo */
                mfs.getInt("state_key", rowNumber, 0),
                mfs.getInt("task_owner_key", rowNumber, 0),	    
                "",	 
                mfs.getValue("state_name", rowNumber),
                "",				/* taskOwnerID */
                "",					/* taskOwnerName */
                mfs.getInt("process_key", rowNumber, -999),				/* process definition key */
                mfs.getValue("process_id", rowNumber),				/* process ID */
                mfs.getValue("process_name", rowNumber),  
                mfs.getInt("process_instance_key", rowNumber, 0),
                mfs.getInt("state_instance_key", rowNumber, 0),
                null,					/* deadline */
                "",						/* nextIncharge   */
                "",						/* topicSummary */
                null, 					/* createdAt */
                null, 					/* lastModifiedAt */
                getUserKey(),
                "",						/* createUserID */
                "",						/* createdByName */
                N,						/* isArchivedFlag */
                N,						/* isMultiDecisionFlag */	
                "", 					/* taskID */
                mfs.getValue("task_desc", rowNumber), 
                accessList,
                userGroupAccessList,
                subTeamAccessList,
                orgAccessList,		                
                N,
                N,
                N,
                N,
                N,
                N,
                N,
                N,
                0,						/* lockedBy */
                0,						/* projStatus */
                N,						/* projIsFinishedStateFlag */
                N,						/* projIsRejectedStateFlag */
                udaSet,					/*the udaSet of this task, used to init taskBase*/
                sdaSet,
                0,						/* earlyStart */
                0,						/* earlyFinish */
                0,						/* lateStart */
                0,						/* lateFinish */
                actualStart,
                actualFinish,
                plannedStart,
                plannedFinish,
                0,						/* baselineStart */
                0,						/* baselineFinish */
                estimatedFinish,						/* estimatedFinish */
                0,						/* remainingDuration */
                originalDuration,
                0,
                0,						/* actualDuration */
                0,						/* baselineDuration */
                0,						/* totalFloat */
                0,						/* startDateVariance */
                0,						/* finishDateVariance */
                0f,					/* scheduleCompletion */
                0f,					/* performanceCompletion */
                percentageEstMed,
                normalWeight,
				absWeight,
                percentCompletionInPeriod,
                0f,								/* percentCompletionToDate */
                sdaValues[rowNumber][0],
                sdaValues[rowNumber][1],
                sdaValues[rowNumber][2],
                sdaValues[rowNumber][3],
                sdaValues[rowNumber][4],
                sdaValues[rowNumber][5],
                sdaValues[rowNumber][6],
                sdaValues[rowNumber][7],
                sdaValues[rowNumber][8],
                sdaValues[rowNumber][9],
                sdaValues[rowNumber][10],
                sdaValues[rowNumber][11],
                sdaValues[rowNumber][12],
                sdaValues[rowNumber][13],
                sdaValues[rowNumber][14],
                sdaValues[rowNumber][15],
                sdaValues[rowNumber][16],
                sdaValues[rowNumber][17],
                sdaValues[rowNumber][18],
                sdaValues[rowNumber][19],
                udaValues[rowNumber][0],
                udaValues[rowNumber][1],
                udaValues[rowNumber][2],
                udaValues[rowNumber][3],
                udaValues[rowNumber][4],
                udaValues[rowNumber][5],
                udaValues[rowNumber][6],
                udaValues[rowNumber][7],
                udaValues[rowNumber][8],
                udaValues[rowNumber][9],
                udaValues[rowNumber][10],
                udaValues[rowNumber][11],
                udaValues[rowNumber][12],
                udaValues[rowNumber][13],
                udaValues[rowNumber][14],
                udaValues[rowNumber][15],
                udaValues[rowNumber][16],
                udaValues[rowNumber][17],
                udaValues[rowNumber][18],
                udaValues[rowNumber][19],
                udaValues[rowNumber][20],
                udaValues[rowNumber][21],
                udaValues[rowNumber][22],
                udaValues[rowNumber][23],
                udaValues[rowNumber][24],
                udaValues[rowNumber][25],
                udaValues[rowNumber][26],
                udaValues[rowNumber][27],
                udaValues[rowNumber][28],
                udaValues[rowNumber][29],
                udaValues[rowNumber][30],
                udaValues[rowNumber][31],
                udaValues[rowNumber][32],
                udaValues[rowNumber][33],
                udaValues[rowNumber][34],
                udaValues[rowNumber][35],
                udaValues[rowNumber][36],
                udaValues[rowNumber][37],
                udaValues[rowNumber][38],
                udaValues[rowNumber][39],
                udaIF.makeMultipleSelectionString(mfs.getValue("knowledges", rowNumber)),
                isMilestoneFlag,
                N,						// hasTaskFlag
                N,						// isOnCPFlag
                0,						// mppTaskUniqueID
                N,						// createdFromMPPFlag
                N,						// lockedColumnsRefNumbers
                N,						// containSubTaskFlag
                0,						// attachmentNumber
                constraintType,
		   		constraintDate                   
       	);
        
        // The wbs code drives sorting, parent resolution and predecessor lookups in createTasks.
        newTaskBase.setTmpWBSCode(mfs.getValue(CONST_WBS_CODE, rowNumber));

        return newTaskBase;
    }
    
    
    
    /**
     * Parent flag per row index, filled in computeNewTasks.
     */
    private List<Boolean> isParentTaskList = new ArrayList<Boolean>();
    /**
     * Maps a row's wbs code to its encoded predecessor list; built in computeTask and parsed in
     * createTasks.
     */
    Map<String,String> taskWBSMap = new HashMap<String,String>();
    /**
     * Maps a wbs code to its parent flag, used to reject parent rows named as predecessors.
     */
    Map<String,Boolean> taskParentWBSMap = new HashMap<String,Boolean>();
    /**
     * Maps a row-number string to that row's value for the first unique-constraint field; the next
     * two maps hold the second and third fields.
     */
    Map<String,String> udasetUniqueConstraintFirstMap = new HashMap<String,String>();
    Map<String,String> udasetUniqueConstraintSecondMap = new HashMap<String,String>();
    Map<String,String> udasetUniqueConstraintThirdMap = new HashMap<String,String>();
    
    /**
     * Version of the first new task, passed to the SP task updates and to the resource usage
     * builder.
     */
    int spProjVersion = 0;
    
    /**
     * true if the new tasks are SPTaskBase (SP project).
     */
    
    boolean isUsedForSPProjModule = false;
    
    /**
     * Checks the actual dates of one row. An unparseable actual_start, actual_finish or
     * estimated_finish key is first removed from the row form, so the BasicValidation calls treat
     * it as absent. A start with neither a finish nor an estimated finish gets its own message and
     * label; the finish and estimated finish must not precede the start; the start and finish are
     * checked against today.
     */
    private void validateSchduleData(FormSetting singleTaskFS, ValidationException tmpVe, int rowNumber){
    	String veMessage = "";
    	int fsActualStart = 0;
    	int fsActualFinish = 0;
    	int fsEstimatedFinish = 0;
    	if(isValidDate(singleTaskFS.getValue("actual_start"))){
    		fsActualStart = new CtuDate(singleTaskFS.getValue("actual_start")).getYYYYMMDD();
    	}else{
    		singleTaskFS.remove("actual_start");
    	}
    	if(isValidDate(singleTaskFS.getValue("actual_finish"))){
    		fsActualFinish = new CtuDate(singleTaskFS.getValue("actual_finish")).getYYYYMMDD();
    	}else{
    		singleTaskFS.remove("actual_finish");
    	}
    	if(isValidDate(singleTaskFS.getValue("estimated_finish"))){
    		fsEstimatedFinish = new CtuDate(singleTaskFS.getValue("estimated_finish")).getYYYYMMDD();
    	}else{
    		singleTaskFS.remove("estimated_finish");
    	}    	
    
    	BasicValidation.validateNotLaterThanToday(singleTaskFS, "actual_start", rb.getString("wm.label.task.bia_1025"),
            (fsActualFinish==0) && (fsEstimatedFinish==0), tmpVe);
    	
    	if(fsActualStart>0 && fsActualFinish == 0 && fsEstimatedFinish == 0){
        	veMessage = MessageFormat.format(
        			rb.getString("wm.msg.validation.planned_fields_was_empty_21.date"),
                    rb.getString("wm.label.task.bia_1026"),
                    rb.getString("wm.label.task.bia_1050"));
           tmpVe.addMessage(veMessage);
           singleTaskFS.markLabel("actual_start"+"_"+rowNumber);
	    }
        if ((fsActualStart>0) && (fsActualFinish>0)) {
            BasicValidation.validateDateOrder(singleTaskFS, "actual_finish", 
                rb.getString("wm.label.task.bia_1026"), 
                "actual_start", 
                rb.getString("wm.label.task.bia_1025"),
                rb.getString("wm.label.task.bia_1026"),
                rb.getString("msg.validation.can_not_earlier_than") + " " +
                    rb.getString("wm.label.task.bia_1025"),
                (fsActualFinish<=0),
                tmpVe);
        }
        
        BasicValidation.validateNotLaterThanToday(singleTaskFS, "actual_finish", 
                rb.getString("wm.label.task.bia_1026"),
                (fsActualFinish<=0),
                tmpVe);
        
        if(fsActualStart > 0 && fsEstimatedFinish > 0){
        	BasicValidation.validateDateOrder(singleTaskFS, "estimated_finish", 
                    rb.getString("wm.label.task.bia_1050"), 
                    "actual_start", 
                    rb.getString("wm.label.task.bia_1025"),
                    rb.getString("wm.label.task.bia_1050"),
                    rb.getString("msg.validation.can_not_earlier_than") + " " +
                        rb.getString("wm.label.task.bia_1025"),
                    (fsEstimatedFinish<=0),
                    tmpVe);
        	
        }
    }
    
    /**
     * Same pattern for planned dates: unparseable ones are removed, and when both remain, the
     * finish must not precede the start.
     */
    private void validatePlannedData(FormSetting singleTaskFS, ValidationException tmpVe, int rowNumber){
    	int fsPlannedStart = 0;
    	int fsPlannedFinish = 0;
    	if(isValidDate(singleTaskFS.getValue("planned_start"))){
    		fsPlannedStart = new CtuDate(singleTaskFS.getValue("planned_start")).getYYYYMMDD();
    	}else{
    		singleTaskFS.remove("planned_start");
    	}
    	if(isValidDate(singleTaskFS.getValue("planned_finish"))){
    		fsPlannedFinish = new CtuDate(singleTaskFS.getValue("planned_finish")).getYYYYMMDD();
    	}else{
    		singleTaskFS.remove("planned_finish");
    	}
    	if ((fsPlannedStart>0) && (fsPlannedFinish>0)) {
            BasicValidation.validateDateOrder(singleTaskFS, "planned_finish", 
                rb.getString("wm.label.task.bia_1028"), 
                "planned_start", 
                rb.getString("wm.label.task.bia_1027"),
                rb.getString("wm.label.task.bia_1028"),
                rb.getString("msg.validation.can_not_earlier_than") + " " +
                    rb.getString("wm.label.task.bia_1027"),
                (fsPlannedFinish<=0),
                tmpVe);
        }
    } 
    
    /**
     * Null or empty gives false; otherwise the string is valid exactly when the CtuDate
     * constructor does not throw.
     */
    private static boolean isValidDate(String dateStr){
        boolean convertSuccess=true;
        if (dateStr == null || dateStr.equals("")) {
            convertSuccess = false;
        }
        try{
            new CtuDate(dateStr);
        } catch (Exception e){
         convertSuccess = false;
        }
        return convertSuccess;

    }

    
    /**
     * Inserts the batch in list order. The project's task counter is first raised by the batch
     * size, and task IDs are numbered from the old value: with 40 tasks and 3 new ones, the IDs
     * are built from 41, 42 and 43. Predecessors that name rows are resolved through
     * tempTaskWBSMap, rows with a negative parent are moved under the task of their wbs prefix
     * afterwards, and parents get their has-task flags.
     */
    @Transactional
    private List<TaskBase> createTasks(List<TaskBase> newTasks, 
        int companyKey, int projObjKey) throws ServerException 
    {
    	_cat.debug("start createTasks");
        int count = 0;
        int currentProjTaskNumber = 0;
        
        // Taken from the first task and used for every row; it shadows the field of the same name.
        int udaSet = 0;
        Map tmpWBSCodeVSTaskObjKeyMap = new HashMap();
        ArrayList tasksNeedToSetCorrectParent = new ArrayList();
        List parentObjRefs = new LinkedList();
        
        int correctParentObjKey = 0;
        Connection conn=null;
        // A null or empty batch is returned unchanged, before any key or counter is touched.
        if (newTasks == null || newTasks.size() == 0) {
            return newTasks;
        }
        
        int [] taskObjKeys = new int[newTasks.size()];
        String[] taskIDs = new String[newTasks.size()];
        
        TaskBase firstTask = (TaskBase)newTasks.get(0);
        udaSet = firstTask.getUdaSet();    
        currentProjTaskNumber = ProjectDao.getProjTaskNo(projObjKey);
        ProjectDao.setProjTaskNo(projObjKey, (currentProjTaskNumber + newTasks.size()));
        
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(false);
            
            _cat.debug("how many new tasks ? " + newTasks.size());
            // Rows outside udaSet 0, or with a negative parent, keep the current value, which is
            // 999999 until some row sets it.
            int seqNo = 999999;
            
            // tempTaskWBSMap grows as rows are inserted and maps a wbs code to its new key.
            // tempReviewMap keeps, under a new key, the predecessor entries whose row was not
            // inserted yet.
            Map tempTaskWBSMap = new HashMap();
            Map tempReviewMap = new HashMap();
            
            for (Iterator iter = newTasks.iterator(); iter.hasNext(); )
            {
                TaskBase task = (TaskBase)iter.next();
                // Keys are generated one row at a time in list order, and
                // resetNewTasksByNewTaskObjKeys relies on that order.
                taskObjKeys[count] = genKey.genKey("obj_key");
                currentProjTaskNumber ++;
                taskIDs[count] = TMServerUtil.genTaskID("", currentProjTaskNumber);
                // Next number under the parent: with a stored maximum of 4 the first child gets 5.
                // The map is updated after the insert, so the next sibling gets 6.
                if(udaSet == 0 && task.getParentObjKey() >= 0){
                	seqNo = seqNoMap.get(task.getParentObjKey()) + 1;                
                }
                if(!task.getTmpWBSCode().isEmpty()){
                	_cat.debug("taskObjKey of " + task.getTmpWBSCode() + " = " + taskObjKeys[count]);
                	tmpWBSCodeVSTaskObjKeyMap.put(task.getTmpWBSCode(), taskObjKeys[count]);
                }
                
                // Rows with a negative parent are inserted as they are and later moved under the
                // task of their wbs prefix, or under 0.
                if(task.getParentObjKey() < 0){
                    tasksNeedToSetCorrectParent.add(new MySimpleTaskBase(taskObjKeys[count],
                            seqNo,
                            task.getTmpWBSCode(),
                            task.getParentObjType()));
                }
                
                // mppTaskUniqueID is the new key plus AppConstants.MSPROJ_UNIQUE_ID_BIAS.
                TaskDao.createTask(
                    taskObjKeys[count],
                    companyKey,
                    task.getProjObjKey(),
                    task.getParentObjKey(),
                    seqNo,
                    task.getProcessKey(),
                    task.getStateKey(),
                    task.getTaskOwnerKey(),
                    task.getCreatedBy(),
                    taskIDs[count],
                    task.getTaskDesc(),
                    task.getAccessList(),
                    task.getUserGroupAccessList(),
                    task.getSubTeamAccessList(),
                    task.getOrgAccessList(),
                    task.getUdaSet(),
                    task.getSdaSet(),
                    task.getPercentageEstMethod(),
                    task.getNormalWeight(),
                    task.getAbsWeight(),
                    
                    //dynamic SDA value
                    task.getSda0(),
	                task.getSda1(),
	                task.getSda2(),
	                task.getSda3(),
	                task.getSda4(),
	                task.getSda5(),
	                task.getSda6(),
	                task.getSda7(),
	                task.getSda8(),
	                task.getSda9(),
	                task.getSda10(),
	                task.getSda11(),
	                task.getSda12(),
	                task.getSda13(),
	                task.getSda14(),
	                task.getSda15(),
	                task.getSda16(),
	                task.getSda17(),
	                task.getSda18(),
	                task.getSda19(),
                    
                    //dynamic UDA value--任务自定义的属性
                    task.getUda0(),                                                                                                                

                    task.getUda1(),
                    task.getUda2(),
                    task.getUda3(),
                    task.getUda4(),
                    task.getUda5(),
                    task.getUda6(),
                    task.getUda7(),
                    task.getUda8(),
                    task.getUda9(),
                    task.getUda10(),
                    task.getUda11(),
                    task.getUda12(),
                    task.getUda13(),
                    task.getUda14(),
                    task.getUda15(),
                    task.getUda16(),
                    task.getUda17(),
                    task.getUda18(),
                    task.getUda19(),
                    
                    task.getUda60(),  
                    task.getUda61(),                                                                                                               
                    task.getUda62(),
                    task.getUda63(),
                    task.getUda64(),
                    task.getUda65(),
                    task.getUda66(),
                    task.getUda67(),
                    task.getUda68(),
                    task.getUda69(),
                    task.getUda70(),
                    task.getUda71(),
                    task.getUda72(),
                    task.getUda73(),
                    task.getUda74(),
                    task.getUda75(),
                    task.getUda76(),
                    task.getUda77(),
                    task.getUda78(),
                    task.getUda79(),
                    
                     task.getKnowledgeTypes(), 
                    task.getIsMilestoneFlag(),
                    taskObjKeys[count] + AppConstants.MSPROJ_UNIQUE_ID_BIAS,	// mppTaskUniqueID
                    "N",
                    "N"
                );
                
                /**
                 * save a percent completion record if the percentage is not 0.
                 */
                if (task.getPercentCompletionInPeriod() != 0) 
                {     
                    // Only a non-zero percent gets its own record, under a newly generated key.
                    int pcObjKey = 
                        genKey.genKey("percent_completion_key");
                    GanttDao.createPercentCompletion(
                        pcObjKey, projObjKey, 
                        taskObjKeys[count], // task_obj_key
                        task.getPercentCompletionInPeriod());
                }
                
                // The schedule row takes the task's actual, planned and estimated dates and its
                // original duration; the other schedule values start at 0.
                TaskDao.createTaskSchedule(companyKey, task.getProjObjKey(), taskObjKeys[count],
                		0, 0, 0, 0,
                		task.getActualStart(), task.getActualFinish(), task.getPlannedStart(), task.getPlannedFinish(),
                		task.getEstimatedFinish(), 0, task.getOriginalDuration(), 0, 0, 0, 0, 0);
                
                TaskDao.createTaskConstraint(taskObjKeys[count],task.getConstraintTypeFromXls(),task.getConstraintDateFromXls());
                
                // Recorded after the insert, so later rows can resolve this code.
                tempTaskWBSMap.put(task.getTmpWBSCode(), taskObjKeys[count] );
                
                boolean hasCorrectDependency = false;
                
                // Each entry is key,type,lag. A key with a dash is a row code: it is resolved now
                // if that row was already inserted, or else queued in tempReviewMap. A key without
                // a dash already holds an obj key. Resolved entries become dependencies with the
                // parsed type and lag.
                if(taskWBSMap.containsKey(task.getTmpWBSCode())){
                	
                	String tempRecord = "";
                	String[] WBSValue = taskWBSMap.get(task.getTmpWBSCode()).split("#");
                	for(int i = 0 ; i < WBSValue.length ; i++){
                		String[] WBSValueParse = WBSValue[i].split(",");
                		if(WBSValueParse.length == 3){
                			
                			if(WBSValueParse[0].indexOf("-") != -1){
								WBSValueParse[0] = WBSValueParse[0].replace("-", "");
	                			if (tempTaskWBSMap.containsKey(WBSValueParse[0].trim())) {
	                				WBSValueParse[0] = String.valueOf(tempTaskWBSMap.get(WBSValueParse[0]));
	                				hasCorrectDependency = true;
								}else{
								    //因为是互相依赖,这里需要记录自己所需要依赖的任务的WBS值，用于后续判断
									tempRecord = tempRecord + WBSValueParse[0]+ "," +WBSValueParse[1] +"," +WBSValueParse[2] +"#";
									tempReviewMap.put(taskObjKeys[count], tempRecord);
									hasCorrectDependency = false;
								}
                			}else{
                				hasCorrectDependency = true;
                			}
                			if(hasCorrectDependency){
                				TaskDao.createTaskDependency(taskObjKeys[count], Integer.valueOf(WBSValueParse[0]), Integer.valueOf(WBSValueParse[1]), Integer.valueOf(WBSValueParse[2]));
                			}
                		}
                	}
                }
                
                /**
                 * Create ObjRef for each rows of this chunk; 
                 * cache updating is delayed to after creating commits.
                 */
                ObjectDao.createObjRef(companyKey, taskObjKeys[count], 3);
                // Parents given by key are collected for the flag updates; re-parented rows add
                // theirs later.
                if (task.getParentObjKey() >= 0) {
                    parentObjRefs.add(new ObjRef(task.getParentObjKey(), task.getParentObjType()));
                }
                
                /**
                 * save additional data of a task if it's an SP Project.
                 */
                if (isUsedForSPProjModule) {
                    // SP attributes are written through conn, which the other DAO calls in this
                    // loop do not receive.
                    SPTaskBase stask = (SPTaskBase)task;
                    SPProjDao.createSpTaskAdditionalAttr(conn, taskObjKeys[count], stask.getVersion(), 
                        stask.getParentObjKey(), stask.getIsArchivedFlag(), stask.getHasTaskFlag(), stask.getContainSubTaskFlag(),
                        stask.getAccessList(), stask.getUserGroupAccessList(), stask.getSubTeamAccessList(),
                        stask.getGovCommissionedFund(), stask.getGovGrantsFund(), stask.getGovOthersFund(), stask.getGovOwnedFund());
                }
                                
                count ++;  
                // Stores the number just used, so the next sibling continues from it.
                seqNoMap.put(task.getParentObjKey(), seqNo);
            }
            
            //建立相互依赖关系
            if(tempReviewMap != null){
            	// Second pass over the deferred predecessors. Every row now has a key, so codes
            	// found in tempTaskWBSMap become dependencies, and codes still unknown are dropped
            	// without a message.
            	Set<Integer> tempReviewKeys = tempReviewMap.keySet();
            	for(Integer i:tempReviewKeys){
            		
            		String[] WBSValue = ((String) tempReviewMap.get(i)).split("#");
                	for(int j = 0 ; j < WBSValue.length ; j++){
                		String[] WBSValueParse = WBSValue[j].split(",");
                		WBSValueParse[0] = WBSValueParse[0].replace("-", "");
            			if (tempTaskWBSMap.containsKey(WBSValueParse[0].trim())) {
            				TaskDao.createTaskDependency(i,(Integer) tempTaskWBSMap.get(WBSValueParse[0]),Integer.valueOf(WBSValueParse[1]), Integer.valueOf(WBSValueParse[2]));
            			}
                	}            		
            	}
            }
            
            // The parent code is the text before the last dot: 2.3 goes under the new task with
            // code 2, while 2, or a prefix that matches no new task, goes under parent 0. The
            // sequence number is the stored maximum under that parent plus one.
            for (Iterator sub_iter = tasksNeedToSetCorrectParent.iterator(); sub_iter.hasNext(); )
            {
                MySimpleTaskBase t = (MySimpleTaskBase)sub_iter.next();
                String tmpWBSCode = t.getTmpWBSCode();
                String tmpParentWBSCode = null;
                if(tmpWBSCode.indexOf(".") > 0){
                    tmpParentWBSCode = tmpWBSCode.substring(0, tmpWBSCode.lastIndexOf("."));
                }
                if(tmpWBSCodeVSTaskObjKeyMap.get(tmpParentWBSCode) != null){
                    correctParentObjKey = (Integer)tmpWBSCodeVSTaskObjKeyMap.get(tmpParentWBSCode);
                }else{
                    correctParentObjKey = 0;
                }
                seqNo = TaskDao.getTasksMaxSeqNoByParentObjKey(projObjKey, correctParentObjKey, udaSet);
                seqNo ++;
                TaskDao.moveTask(t.getTaskObjKey(), correctParentObjKey, seqNo);
                if( isUsedForSPProjModule ) {  
                    SPProjDao.moveSPTask(conn, t.getTaskObjKey(),  spProjVersion,
                        correctParentObjKey);
                 } 
               
                if (correctParentObjKey >= 0) {
                    parentObjRefs.add(new ObjRef(correctParentObjKey, t.getParentObjType()));
                }
            }
            
            // Sets the parent's has-task flag for this udaSet according to the parent type: type 1
            // through ProjectDao, 2 through TopicDao, 3 through TaskDao. Combinations without a
            // case leave the parent unchanged, and a parent listed twice is updated twice.
            for (Iterator iter = parentObjRefs.iterator(); iter.hasNext(); ) {
                ObjRef ref = (ObjRef)iter.next();
                switch (ref.getObjType()) {
                case 1:
                    switch (udaSet) {
                    case 2:
                        ProjectDao.setHasUdaSet2TaskFlag(companyKey, ref.getObjKey(), "Y");
                        break;
                    case 3:
                        ProjectDao.setHasUdaSet3TaskFlag(companyKey, ref.getObjKey(), "Y");
                        break;
                    case 4:
                        ProjectDao.setHasUdaSet4TaskFlag(companyKey, ref.getObjKey(), "Y");
                        break;
                    case 6: 
                        ProjectDao.setHasUdaSet6TaskFlag(companyKey, ref.getObjKey(), "Y");
                        break;
                    case 7:
                        ProjectDao.setHasUdaSet7TaskFlag(companyKey, ref.getObjKey(), "Y");
                        break;
                    }
                    break;
                case 2:
                    switch (udaSet) {
                    case 0:
                        // for udaSet 0 task
                        TopicDao.setHasTaskFlag(ref.getObjKey());
                        break;
                    case 2:
                        TopicDao.setHasUdaSet2TaskFlag(ref.getObjKey(),"Y");
                        break;
                    case 3:
                        TopicDao.setHasUdaSet3TaskFlag(ref.getObjKey(),"Y");
                        break;
                    case 4:
                        TopicDao.setHasUdaSet4TaskFlag(ref.getObjKey(),"Y");
                        break;
                    case 6:
                        TopicDao.setHasUdaSet6TaskFlag(ref.getObjKey(),"Y");
                        break;
                    case 7:
                        TopicDao.setHasUdaSet7TaskFlag(ref.getObjKey(),"Y");
                        break;
                    }
                    break;
                case 3:
                    switch (udaSet) {
                    case 0:
                        // for udaSet 0 task
                        TaskDao.setHasTaskFlag(ref.getObjKey());
                        // For udaSet 0 under a task, the parent is also marked as a subtask
                        // container, and in SP batches its SP record is updated as well.
                        TaskDao.markTaskAsSubTaskContainer(ref.getObjKey());
                        if (isUsedForSPProjModule) {
                            SPProjDao.updateSpTaskHasTaskFlag(conn, ref.getObjKey(), spProjVersion, 
                                "Y", "Y");
                        }
                        break;
                    case 2:
                        TaskDao.setHasUdaSet2TaskFlag(ref.getObjKey(),"Y");
                        break;
                    case 3:
                        TaskDao.setHasUdaSet3TaskFlag(ref.getObjKey(),"Y");
                        break;
                    case 4:
                        TaskDao.setHasUdaSet4TaskFlag(ref.getObjKey(),"Y");
                        break;
                    case 6:
                        TaskDao.setHasUdaSet6TaskFlag(ref.getObjKey(),"Y");
                        break;
                    case 7:
                        TaskDao.setHasUdaSet7TaskFlag(ref.getObjKey(),"Y");
                        break;
                    }
                    break;
                }
            }
            
            // Usage grows by the number of inserted rows before the commit.
            UsageDao.increaseTaskCount(companyKey, projObjKey, count);
            conn.commit();
            return resetNewTasksByNewTaskObjKeys(taskObjKeys, taskIDs);
        } catch (SQLException sqle) {
            dbUtil.rollbackQuietly(conn);        
            throw new ServerException("BatchUpdateTask.doTransaction failed! " + sqle);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }
    
    /**
     * Does nothing when triggers are disabled. Launch failures are logged and not thrown, so they
     * do not reach the caller of the commit.
     */
    final void passTriggers() 
    {
        boolean needToPassTriggers = _app.isTriggerEnabled();
        if (!needToPassTriggers) {
            return;
        }
        
        try {
            Helper launcher = new LaunchTrigger(companyKey, projObjKey, getUserKey(), newTasks, null);
            launcher.doHelp();
        } catch (ServerException se) {
            _cat.warn("init LaunchTrigger failed ! " + se);
        }
    }
    
    /**
     * Built only for udaSet 0 batches, using the SP version of the first task; failures are
     * logged.
     */
    private void launchTopDownResourceUsage()
    {
        if (udaSet != 0)
            return;
        
        try {
            Helper builder = new TopDownResourceUsageBuilder(companyKey, projObjKey,spProjVersion);
            builder.doHelp();
        } catch (ServerException se) {
            _cat.warn("init TopDownResourceUsageLauncher failed ! " + se);
        }
    }
    
    /**
     * Relies on newTasks keeping the order used by createTasks, since the key and ID at position i
     * belong to the i-th task.
     */
    private List<TaskBase> resetNewTasksByNewTaskObjKeys(int[] taskObjKeys, String[] taskIDs)
    {
        int taskCounter = 0;
        List tasks = new LinkedList();
        for (Iterator iter = newTasks.iterator(); iter.hasNext(); ) {
            TaskBase task = (TaskBase)iter.next();
            tasks.add(makeNewTaskBase(task, taskObjKeys[taskCounter], taskIDs[taskCounter]));
            taskCounter ++;
        }
        return tasks;
    }
    
    /**
     * Copies the task's fields, but uses the real key and ID and takes the owner ID and name from
     * the project team. The sequence number stays the 0 set by computeTask, not the value that was
     * inserted.
     */
    private TaskBase makeNewTaskBase(TaskBase task, int realTaskObjKey, String realTaskID)
    {
        TaskBase newTaskBase = new TaskBase(
            realTaskObjKey,
            task.getCompanyKey(),
            task.getProjObjKey(),
            task.getParentObjKey(),
            task.getParentObjType(),
            task.getSeqNo(),
            task.getStateKey(),
            task.getTaskOwnerKey(),
            task.getProjName(),
            task.getStateName(),
            getTaskOwnerId(task.getTaskOwnerKey()),
            getTaskOwnerName(task.getTaskOwnerKey()),
            task.getProcessKey(),
            task.getProcessID(),
            task.getProcessName(),
            task.getProcessInstanceKey(),
            task.getStateInstanceKey(),
            task.getDeadline(),
            task.getNextInCharge(),
            task.getTopicSummary(),
            task.getCreatedAt(),
            task.getLastModifiedAt(),
            task.getCreatedBy(),
            task.getCreatedByID(),
            task.getCreatedByName(),
            task.getIsArchivedFlag(),
            task.getIsMultiDecisionFlag(),
            realTaskID,
            task.getTaskDesc(),
            task.getAccessList(),
            task.getUserGroupAccessList(),
            task.getSubTeamAccessList(),
            task.getOrgAccessList(),
            task.getHasDocFlag(),
            task.getHasUdaSet2TaskFlag(),
            task.getHasUdaSet3TaskFlag(),
            task.getHasUdaSet4TaskFlag(),
            task.getHasUdaSet6TaskFlag(),
            task.getHasUdaSet7TaskFlag(),		    
            task.getHasIssueFlag(),
            task.getLockedFlag(),
            task.getLocked_by(),
            task.getProjStatus(),
            task.getProjIsFinishedStateFlag(),
            task.getProjIsRejectedStateFlag(),
            task.getUdaSet(),
            task.getSdaSet(),
            task.getEarlyStart(),
            task.getEarlyFinish(),
            task.getLateStart(),
            task.getLateFinish(),
            task.getActualStart(),
            task.getActualFinish(),
            task.getPlannedStart(),
            task.getPlannedFinish(),
            task.getBaselineStart(),
            task.getBaselineFinish(),
            task.getEstimatedFinish(),
            task.getRemainingDuration(),
            task.getOriginalDuration(),
            task.getDurationAtCompletion(),
            task.getActualDuration(),
            task.getBaselineDuration(),
            task.getTotalFloat(),
            task.getStartDateVariance(),
            task.getFinishDateVariance(),
            task.getSchedulePercentage(),
            task.getPerformancePercentage(),
            task.getPercentageEstMethod(),
            task.getNormalWeight(),
            task.getAbsWeight(),
            task.getPercentCompletionInPeriod(),
            task.getPercentCompletionToDate(),
            task.getSda0(),
            task.getSda1(),
            task.getSda2(),
            task.getSda3(),
            task.getSda4(),
            task.getSda5(),
            task.getSda6(),
            task.getSda7(),
            task.getSda8(),
            task.getSda9(),
            task.getSda10(),
            task.getSda11(),
            task.getSda12(),
            task.getSda13(),
            task.getSda14(),
            task.getSda15(),
            task.getSda16(),
            task.getSda17(),
            task.getSda18(),
            task.getSda19(),
            task.getUda0(),
            task.getUda1(),
            task.getUda2(),
            task.getUda3(),
            task.getUda4(),
            task.getUda5(),
            task.getUda6(),
            task.getUda7(),
            task.getUda8(),
            task.getUda9(),
            task.getUda10(),
            task.getUda11(),
            task.getUda12(),
            task.getUda13(),
            task.getUda14(),
            task.getUda15(),
            task.getUda16(),
            task.getUda17(),
            task.getUda18(),
            task.getUda19(),
            task.getUda60(),
            task.getUda61(),
            task.getUda62(),
            task.getUda63(),
            task.getUda64(),
            task.getUda65(),
            task.getUda66(),
            task.getUda67(),
            task.getUda68(),
            task.getUda69(),
            task.getUda70(),
            task.getUda71(),
            task.getUda72(),
            task.getUda73(),
            task.getUda74(),
            task.getUda75(),
            task.getUda76(),
            task.getUda77(),
            task.getUda78(),
            task.getUda79(),		    
            task.getKnowledgeTypes(),
            task.getIsMilestoneFlag(),
            task.getHasTaskFlag(),
            task.getIsOnCPFlag(),
            task.getMppTaskUniqueID(),
            task.getCreatedFromMPPFlag(),
            task.getLockedColumnsRefNumbers(),
            task.getContainSubTaskFlag(),
            task.getAttachmentNumber(),
            task.getConstraintTypeFromXls(),
            task.getConstraintDateFromXls()
        );
        newTaskBase.setProjAttribute(projAttribute);
        return newTaskBase;
    }
    
    /**
     * Remembers a row that needs a parent after insertion: its new key, its wbs code and its
     * parent type.
     */
    private class MySimpleTaskBase{
        private int taskObjKey;
        private String tmpWBSCode;
        private int parentObjType;
        public int getTaskObjKey() {return this.taskObjKey;}
        public String getTmpWBSCode() {return this.tmpWBSCode;}
        public int getParentObjType() {return this.parentObjType;}
        public MySimpleTaskBase(int taskObjKey, int seqNO, String tmpWBSCode, 
                int parentObjType) {
            this.taskObjKey = taskObjKey;
            this.tmpWBSCode = tmpWBSCode;
            this.parentObjType = parentObjType;
        }
    }
    
    /**
     * One database query per distinct parent key of 0 or more; rows with a negative parent are
     * handled in createTasks instead.
     */
    private void computeSeqNoMap(List<TaskBase> newTasks){
		for(TaskBase task : newTasks){
			if(task.getParentObjKey() >= 0){
				if(seqNoMap.get(task.getParentObjKey()) == null){
					int seqNo = TaskDao.getTasksMaxSeqNoByParentObjKey(projObjKey, task.getParentObjKey(), udaSet);
					seqNoMap.put(task.getParentObjKey(), seqNo);
				}
			}
		}
	}

    
    /**
     * Empty when the owner is not in the project team; getTaskOwnerId below works the same way.
     */
    private String getTaskOwnerName(int taskOwnerKey)
    {
        User owner = projTeam.getUserByUserKey(taskOwnerKey);
        return (owner == null) ? "" : owner.getUserName();
    }
    
    private String getTaskOwnerId(int taskOwnerKey)
    {
        User owner = projTeam.getUserByUserKey(taskOwnerKey);
        return (owner == null) ? "" : owner.getUserID();
    }
    
    /**
     * Orders tasks by wbs code, fewer dots first and then segment by segment as numbers; used by
     * sortNewTasksByWBSCode.
     */
    public static class MyTaskComparator implements Comparator<TaskBase> 
    {
        public int compare(TaskBase task1, TaskBase task2) 
        {
            int result = 0;
            
            result = compareByLevel(task1, task2);
            if (result != 0) 
            {
                return result;
            }
            else
            {
                return compareByWBSCode(task1, task2);
            }
        }

        /**
         * Positive when task1 is deeper: 1.1 against 2 gives 1.
         */
        private int compareByLevel(TaskBase task1, TaskBase task2) 
        {
            int count1 = countDot(task1.getTmpWBSCode());
            int count2 = countDot(task2.getTmpWBSCode());
            return (count1-count2);
        }
    
        /**
         * Segments are compared as ints, so 1.10 follows 1.2 and 01 equals 1. A pair that fails to
         * parse is logged and skipped, and equal codes give 0. The -1 for different depths is not
         * reached through compare, which checks the level first.
         */
        private int compareByWBSCode(TaskBase task1, TaskBase task2) 
        {
            int seq1 = 0;
            int seq2 = 0;
            int dotCount1 = countDot(task1.getTmpWBSCode());
            int dotCount2 = countDot(task2.getTmpWBSCode());
            List<String> seqNOList1 = new LinkedList();
            List<String> seqNOList2 = new LinkedList();
            
            if (dotCount1 != dotCount2) 
            {
                return -1; // can not compare
            }

            seqNOList1 = CtuUtil.makeTokens(task1.getTmpWBSCode(), ".");
            seqNOList2 = CtuUtil.makeTokens(task2.getTmpWBSCode(), ".");
            for (int i = 0; i < seqNOList1.size(); i++) 
            {
                try 
                {
                    seq1 = Integer.parseInt((String)seqNOList1.get(i));
                    seq2 = Integer.parseInt((String)seqNOList2.get(i));
                    if (seq1 != seq2)
                    {
                        return (seq1-seq2);
                    }
                } catch (Exception e) {
                	_cat.debug("parse partial seq no failed ! " + e);
                }
            }
            
            return 0;
        }

        /**
         * Counts the dots, which is the depth used by both comparisons.
         */
        private int countDot(String wbsCode) 
        {
            char dot = '.';
            int count = 0;

            for (int i = 0; i < wbsCode.length(); i++) 
            {
                if (wbsCode.charAt(i) == dot) 
                {
                    count++;
                }
            }
            return count;
        }
    }
    
    /**
     * Collects the ref numbers of udas that have a value in any new task.
     */
    public void computeDiffUdaRefNumbers()
    {
        // Uses the udas of this udaSet. The result is written to updatedUdaRefNumbers instead of
        // being returned.
        Project proj = projectIF.getCachedProject(companyKey, projObjKey);
        List projUdaDefs = proj.getProjUda().getListUdaOrderByUdaSet(udaSet);
        Set createUdaRefNos = new HashSet();
        
        // With no udas, the array is empty.
        if (projUdaDefs.size() == 0) {
            _cat.debug("Project doesn't have udas in udaset" + udaSet + ".");
            updatedUdaRefNumbers = new int[projUdaDefs.size()];
            return;
        }
        
        // A ref number is added as soon as the first task with a non-blank value for it is found.
        // The array order follows HashSet iteration, so it is unspecified.
        for (Iterator projUdas = projUdaDefs.iterator(); projUdas.hasNext(); ) 
        {
            UdaDef udaDef = (UdaDef) projUdas.next();
            int udaRefNo = udaDef.getUdaRefNo();
            /**
             * If there is any new value at least, the uda has been changed.
             */
            for (Iterator itor = newTasks.iterator(); itor.hasNext(); ) 
            {
                TaskBase tb = (TaskBase)itor.next();
                String udaValue = tb.getUdaValue(udaRefNo);
                if (!StringUtil.isBlank(udaValue)) 
                {
                    createUdaRefNos.add(Integer.valueOf(udaRefNo));
                    break;
                }
            }
        }
        int items = 0;   
        updatedUdaRefNumbers = new int[createUdaRefNos.size()];
        for (Iterator iter = createUdaRefNos.iterator(); iter.hasNext(); ) 
        {
            int udaRefNo = ((Integer)iter.next()).intValue();
            updatedUdaRefNumbers[items] = udaRefNo;
            items ++;
        }
        
        _cat.debug("Project has " + updatedUdaRefNumbers.length + 
            " uda(s) chenged in udaset" + udaSet + ".");
    }
    
    /**
     * Code 0 is accepted without a lookup. Otherwise the project must hold a node for the code,
     * and with isIgnoreArchived set, an archived node counts as missing.
     */
    private boolean checkWBSCodeExistance(String wbsCode, Project proj, boolean isIgnoreArchived){
    	if(wbsCode.equals("0")){
    		return true;
    	}else{
    		WorkPackage nodeObj = proj.getObjByWBSCode(wbsCode);
            return !(nodeObj == null || (isIgnoreArchived && nodeObj.isArchived()));    		
    	}
    }
    
    /**
     * Returns -1 when the project has no node for the code, otherwise the node's key.
     */
    private int getTaskObjKeyByWBSCode(String wbsCode, Project proj, boolean isIgnoreArchived){
    	WorkPackage nodeObj = proj.getObjByWBSCode(wbsCode);
    	if(nodeObj == null){
    		return -1;
    	}
    	return nodeObj.getKey();
	}
    
    /**
     * True when loadHasTask reports Y in any letter case. A failing lookup is ignored and leaves
     * N, which gives false.
     */
    private boolean hasParent(int taskObjKey, int projObjKey){
    	String hasTask="N";
		try {
			hasTask = TaskDao.loadHasTask(projObjKey, taskObjKey);
		} catch(Exception e){}
		if(hasTask.equalsIgnoreCase("Y")){
			return true;
		}
    	return false;
    
    }

    
    /**
     * Passes null as the last argument of the project-wide calculation, which runs after the
     * inserts in doProcess.
     */
    private void doCalculation(){
    	udaIF.doCalculationByProject(company,user,projObjKey,null);
    }
}
