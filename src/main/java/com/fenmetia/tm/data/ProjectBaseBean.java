/*
 * Holds one project's settings, labels, schedule snapshot values and attribute strings as an
 * immutable value object. Every field is final and is set once by the single constructor, which
 * stores its arguments in parameter order with no checks or conversion. Each public getter then
 * returns its field unchanged. No method reads or combines another field, so the meaning of the
 * flag strings, int dates and keys is fixed by the code that builds or reads the object. Because
 * there are no setters, a changed project needs a new instance built through the full constructor,
 * and equals and hashCode are inherited from Object, so two instances with identical values
 * compare unequal.
 */
package com.fenmetia.tm.data;

/**
 * The class does nothing beyond storage. Its final fields give other threads a consistent view
 * once the constructor has returned, because the constructor never lets this escape, so reads need
 * no locking.
 */
public class ProjectBaseBean {
	
	/**
	 * Integer key of the project; the class never compares or validates it, so zero or negative
	 * values are stored as given.
	 */
	private final int projObjKey;
	private final String projName;
	private final String projID;
	private final String projDesc;
	private final int projOwnerKey;
	private final String projOwnerID;
	private final String projType;
	private final String projSponsor;
	/**
	 * Start and end are plain ints, and nothing checks that startDate is not after endDate, so a
	 * reversed pair is kept and returned unchanged.
	 */
	private final int startDate;
	private final int endDate;
	private final int projStatus;
	/**
	 * createdAt is the only boxed field, so unlike the int, long and float fields it can hold
	 * null.
	 */
	private final Long createdAt;
	private final int createdBy;
	private final String topicLabel;
	private final String taskLabel;
	/**
	 * The four task labels, the four key index ints and the sorting index and order ints below
	 * form parallel series by ordinal: first, second, third, fourth.
	 */
	private final String secondTaskLabel;
	private final String thirdTaskLabel;
	private final String fourthTaskLabel;
	/**
	 * Flags are held as Strings rather than booleans and are never parsed here; a null or
	 * unexpected value is stored and handed back as is, so every reader must agree on the
	 * encoding.
	 */
	private final String checkTopicAccessFlag;
	private final String checkTaskAccessFlag;
	private final String isThreeTierFlag;
	/**
	 * Key index ints are stored unchecked, so a negative or out-of-range index passes straight
	 * through to callers.
	 */
	private final int taskKeyIndex;
	private final int secondTaskKeyIndex;
	private final int thirdTaskKeyIndex;
	private final int fourthTaskKeyIndex;
	/**
	 * Sorting index and sorting order are separate ints per level, so a caller changing one
	 * level's sort must supply both values for that level, at their separate positions in the
	 * constructor.
	 */
	private final int taskSortingIndex;
	private final int secondTaskSortingIndex;
	private final int thirdTaskSortingIndex;
	private final int fourthTaskSortingIndex;
	private final int taskSortingOrder;
	private final int secondTaskSortingOrder;
	private final int thirdTaskSortingOrder;
	private final int fourthTaskSortingOrder;
	private final String isArchivedFlag;
	private final String isGanttEnabledFlag;
	private final String isDocVersionEnabledFlag;
	private final String isTaskFlowEnabledFlag;
	private final String isTriggerEnabledFlag;
	private final String useWorkingDayFlag;
	/**
	 * enabledUdaSets and enabledSdaSets are single Strings; whatever list they encode is not split
	 * or checked in this class.
	 */
	private final String enabledUdaSets;
	private final String enabledSdaSets;
	private final String knowledgeType;
	private final int statisticReportKey;
	private final int spiOption;
	/**
	 * The four factor floats accept any float value, including NaN or negatives, since no range is
	 * enforced.
	 */
	private final float spiWarningFactor;
	private final float spiRemindingFactor;
	private final float cpiWarningFactor;
	private final float cpiRemindingFactor;
	
	private final String projResourceEnabledFlag;
	
	private final String objective;
	private final String deliverables;
	/**
	 * budget is a long, the only 64-bit primitive here, so values beyond the int range fit without
	 * overflow.
	 */
	private final long budget;
	private final String resources;
	private final String assumptions;
	private final String constraints;
	private final String others;
	/**
	 * authorizedAt is a primitive int while createdAt is a boxed Long, so they differ in width and
	 * nullability, and a caller comparing them must convert one.
	 */
	private final int authorizedAt;
	
	//Snapshot
	private final int earlyStart;
    /**
     * This group, starting at earlyStart, holds schedule snapshot ints and floats exactly as
     * supplied. None is derived from another: finishDateVariance, for example, is not recomputed
     * from baselineFinish and actualFinish and can disagree with them.
     */
    private final int earlyFinish;
    private final int lateStart;
    private final int lateFinish;
    private final int actualStart;
    private final int actualFinish;
    private final int plannedStart;
    private final int plannedFinish;
    private final int baselineStart;
    private final int baselineFinish;
    private final int remainingDuration;
    private final int originalDuration;
    private final int durationAtCompletion;
    private final int actualDuration;
    private final int baselineDuration;
    /**
     * Variance fields are signed ints and may be negative; no sign convention is enforced here.
     */
    private final int startDateVariance;
    private final int finishDateVariance;
    /**
     * percentCompletion, schedulePercentage and performancePercentage are floats with no clamping,
     * and nothing in this class fixes their scale or range.
     */
    private final float percentCompletion;
    private final int projFloat;
    private final float schedulePercentage;
    private final float performancePercentage;
    
  //SDA
    private final String sda0;
    /**
     * The twenty sda fields, sda0 through sda19, are separate named members rather than an array,
     * so code that picks one by number has to map that number to its getter itself.
     */
    private final String sda1;
    private final String sda2;
    private final String sda3;
    private final String sda4;
    private final String sda5;
    private final String sda6;
    private final String sda7;
    private final String sda8;
    private final String sda9;
    private final String sda10;
    private final String sda11;
    private final String sda12;
    private final String sda13;
    private final String sda14;
    private final String sda15;
    private final String sda16;
    private final String sda17;
    private final String sda18;
    private final String sda19;
    
    //UDA
    private final String uda40;
    /**
     * The uda fields run from uda40 to uda59, twenty values not numbered from zero; a caller
     * mapping a zero-based index onto them adds 40, so index 3 maps to uda43.
     */
    private final String uda41;
    private final String uda42;
    private final String uda43;
    private final String uda44;
    private final String uda45;
    private final String uda46;
    private final String uda47;
    private final String uda48;
    private final String uda49;
    private final String uda50;
    private final String uda51;
    private final String uda52;
    private final String uda53;
    private final String uda54;
    private final String uda55;
    private final String uda56;
    private final String uda57;
    private final String uda58;
    private final String uda59;
	
    /**
     * Stored as a single String with no structure or validation applied.
     */
    private final String projOfficeAddress;
    
	/**
	 * The three prohibit values are Strings, stored like the other flags without interpretation.
	 */
	private final String prohibitTaskBatchEdit;
	private final String prohibitTaskArchive;
	private final String prohibitTaskMove;
	
	private final String isDocSecurityEnabledFlag;
	private final String isDocDeliveryEnabledFlag;
	/**
	 * The class never consults this or any other flag; every field keeps its constructed value
	 * whatever the flags say.
	 */
	private final String isProjSettingAlterableFlag;
	private final String cpMarkedByFlag;
	private final String loadCustomizedRptFlag;
	
	/**
	 * taskflowEnabledUdaSets is kept separately from enabledUdaSets, and the class does not check
	 * that one is contained in the other.
	 */
	private final String taskflowEnabledUdaSets;
	
	private final String enabledUdasetConstraint;
	private final String showResourceInManDaysFlag;
	private final String showResourceInManMonthsFlag;
	private final String marsEnabledFlag;
	
	/**
	 * Unique-constraint strings exist here for udaSet numbers 0, 1, 2, 3, 4, 6 and 7 only, so a
	 * lookup by set number has to handle any other number itself.
	 */
	private final String udaSet0UniqueConstraint;
	private final String udaSet1UniqueConstraint;
	private final String udaSet2UniqueConstraint;
	private final String udaSet3UniqueConstraint;
	private final String udaSet4UniqueConstraint;
	private final String udaSet6UniqueConstraint;
	private final String udaSet7UniqueConstraint;
	
	/**
	 * cpFloatCriteria is an int with no range check.
	 */
	private final int cpFloatCriteria;
	
	/**
	 * The fifth and sixth sorting settings sit apart from the first four and come after
	 * cpFloatCriteria in the constructor's parameter list, far from their earlier counterparts.
	 */
	private final int fifthTaskSortingIndex;
	private final int sixthTaskSortingIndex;
	private final int fifthTaskSortingOrder;
	private final int sixthTaskSortingOrder;
	private final int projImportance;
	
	/**
	 * latestVersion is stored as given; nothing here increments it or compares it with another
	 * version.
	 */
	private final int latestVersion;
	
	/**
	 * Default process keys are plain ints for the project level, the topic level, udaset numbers
	 * 0, 2, 3, 4, 6 and 7, and documents; the class does not look any of them up.
	 */
	private final int defaultProjLevelProcessKey;
	private final int defaultTopicLevelProcessKey;
	private final int defaultUdaset0TaskLevelProcessKey;
	private final int defaultUdaset2TaskLevelProcessKey;
	private final int defaultUdaset3TaskLevelProcessKey;
	private final int defaultUdaset4TaskLevelProcessKey;
	private final int defaultUdaset6TaskLevelProcessKey;
	private final int defaultUdaset7TaskLevelProcessKey;
	private final int defaultDocProcessKey;
	/**
	 * processKey, processInstanceKey and stateInstanceKey are three independent ints, and no
	 * relation among them is enforced.
	 */
	private final int processKey;
	private final int processInstanceKey;
	private final int stateInstanceKey;
	
	/**
	 * Takes every field as a positional argument, in the same order as the declarations, with long
	 * runs of Strings and ints of the same type. Swapping two neighbours such as
	 * prohibitTaskArchive and prohibitTaskMove still compiles and silently stores the values under
	 * the wrong fields. Nothing is validated or defaulted. References are stored directly, which
	 * leaves Strings unaffected because they are immutable, and a null createdAt stays null.
	 */
	public ProjectBaseBean(final int projObjKey,
	final String projName,
	final String projID,
	final String projDesc,
	final int projOwnerKey,
	final String projOwnerID,
	final String projType,
	final String projSponsor,
	final int startDate,
	final int endDate,
	final int projStatus,
	final Long createdAt,
	final int createdBy,
	final String topicLabel,
	final String taskLabel,
	final String secondTaskLabel,
	final String thirdTaskLabel,
	final String fourthTaskLabel,
	final String checkTopicAccessFlag,
	final String checkTaskAccessFlag,
	final String isThreeTierFlag,
	final int taskKeyIndex,
	final int secondTaskKeyIndex,
	final int thirdTaskKeyIndex,
	final int fourthTaskKeyIndex,
	final int taskSortingIndex,
	final int secondTaskSortingIndex,
	final int thirdTaskSortingIndex,
	final int fourthTaskSortingIndex,
	final int taskSortingOrder,
	final int secondTaskSortingOrder,
	final int thirdTaskSortingOrder,
	final int fourthTaskSortingOrder,
	final String isArchivedFlag,
	final String isGanttEnabledFlag,
	final String isDocVersionEnabledFlag,
	final String isTaskFlowEnabledFlag,
	final String isTriggerEnabledFlag,
	final String useWorkingDayFlag,
	final String enabledUdaSets,
	final String enabledSdaSets,
	final String knowledgeType,
	final int statisticReportKey,
	final int spiOption,
	final float spiWarningFactor,
	final float spiRemindingFactor,
	final float cpiWarningFactor,
	final float cpiRemindingFactor, 
			
	final String projResourceEnabledFlag,
			
	final String objective,
	final String deliverables,
	final long budget,
	final String resources,
	final String assumptions,
	final String constraints,
	final String others,
	final int authorizedAt,
	
			//Snapshot
			final int earlyStart,
		    final int earlyFinish,
		    final int lateStart,
		    final int lateFinish,
		    final int actualStart,
		    final int actualFinish,
		    final int plannedStart,
		    final int plannedFinish,
		    final int baselineStart,
		    final int baselineFinish,
		    final int remainingDuration,
		    final int originalDuration,
		    final int durationAtCompletion,
		    final int actualDuration,
		    final int baselineDuration,
		    final int startDateVariance,
		    final int finishDateVariance,
		    final float percentCompletion,
		    final int projFloat,
		    final float schedulePercentage,
		    final float performancePercentage,
			 
		    //SDA
		    final String sda0,
		    final String sda1,
		    final String sda2,
		    final String sda3,
		    final String sda4,
		    final String sda5,
		    final String sda6,
		    final String sda7,
		    final String sda8,
		    final String sda9,
		    final String sda10,
		    final String sda11,
		    final String sda12,
		    final String sda13,
		    final String sda14,
		    final String sda15,
		    final String sda16,
		    final String sda17,
		    final String sda18,
		    final String sda19,
		    
		    //UDA
		    final String uda40, final String uda41, final String uda42, final String uda43, final String uda44,
		    final String uda45, final String uda46, final String uda47, final String uda48, final String uda49,
		    final String uda50, final String uda51, final String uda52, final String uda53, final String uda54,
		    final String uda55, final String uda56, final String uda57, final String uda58, final String uda59,
			    final String projOfficeAddress,
			    
			    final String prohibitTaskBatchEdit,
			    final String prohibitTaskArchive,
			    final String prohibitTaskMove,
			    
			    final String isDocSecurityEnabledFlag,
			    final String isDocDeliveryEnabledFlag,
			    final String isProjSettingAlterableFlag,
			    final String cpMarkedByFlag,
			    final String loadCustomizedRptFlag,
			    
			    final String taskflowEnabledUdaSets,
			    
			    final String enabledUdasetConstraint,
			    final String showResourceInManDaysFlag,
			    final String showResourceInManMonthsFlag,
			    final String marsEnabledFlag,
				final String udaSet0UniqueConstraint,
				final String udaSet1UniqueConstraint,
				final String udaSet2UniqueConstraint, 
				final String udaSet3UniqueConstraint,
				final String udaSet4UniqueConstraint,
				final String udaSet6UniqueConstraint,
				final String udaSet7UniqueConstraint,
				
				final int cpFloatCriteria,
				
				final int fifthTaskSortingIndex,
				final int sixthTaskSortingIndex,
				final int fifthTaskSortingOrder,
				final int sixthTaskSortingOrder,
				final int projImportance,
				final int latestVersion,
				final int defaultProjLevelProcessKey,
				final int defaultTopicLevelProcessKey,
				final int defaultUdaset0TaskLevelProcessKey,
				final int defaultUdaset2TaskLevelProcessKey,
				final int defaultUdaset3TaskLevelProcessKey,
				final int defaultUdaset4TaskLevelProcessKey,
				final int defaultUdaset6TaskLevelProcessKey,
				final int defaultUdaset7TaskLevelProcessKey,
				final int defaultDocProcessKey,
				final int processKey,
				final int processInstanceKey,
				final int stateInstanceKey)
	{
		// Each final field must be assigned exactly once in this body; dropping an assignment
		// makes the class fail to compile, while the order of the statements has no effect on the
		// result.
		this.projObjKey = projObjKey;
		this.projName = projName;
		this.projID = projID;
		this.projDesc = projDesc;
		this.projOwnerKey = projOwnerKey;
		this.projOwnerID = projOwnerID;
		this.projType = projType;
		this.projSponsor = projSponsor;
		this.startDate = startDate;
		this.endDate = endDate;
		this.projStatus = projStatus;
		// Stores the Long reference itself, so null stays null rather than being unboxed.
		this.createdAt = createdAt;
		this.createdBy = createdBy;
		this.topicLabel = topicLabel;
		this.taskLabel = taskLabel;
		this.secondTaskLabel = secondTaskLabel;
		this.thirdTaskLabel = thirdTaskLabel;
		this.fourthTaskLabel = fourthTaskLabel;
		this.checkTopicAccessFlag = checkTopicAccessFlag;
		this.checkTaskAccessFlag = checkTaskAccessFlag;
		this.isThreeTierFlag = isThreeTierFlag;
		this.taskKeyIndex = taskKeyIndex;
		this.secondTaskKeyIndex = secondTaskKeyIndex;
		this.thirdTaskKeyIndex = thirdTaskKeyIndex;
		this.fourthTaskKeyIndex = fourthTaskKeyIndex;
		this.taskSortingIndex = taskSortingIndex;
		this.secondTaskSortingIndex = secondTaskSortingIndex;
		this.thirdTaskSortingIndex = thirdTaskSortingIndex;
		this.fourthTaskSortingIndex = fourthTaskSortingIndex;
		this.taskSortingOrder = taskSortingOrder;
		this.secondTaskSortingOrder = secondTaskSortingOrder;
		this.thirdTaskSortingOrder = thirdTaskSortingOrder;
		this.fourthTaskSortingOrder = fourthTaskSortingOrder;
		this.isArchivedFlag = isArchivedFlag;
		this.isGanttEnabledFlag = isGanttEnabledFlag;
		this.isDocVersionEnabledFlag = isDocVersionEnabledFlag;
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
		this.isTriggerEnabledFlag = isTriggerEnabledFlag;
		this.useWorkingDayFlag = useWorkingDayFlag;
		this.enabledUdaSets = enabledUdaSets;
		this.enabledSdaSets = enabledSdaSets;
		this.knowledgeType = knowledgeType;
		this.statisticReportKey = statisticReportKey;
		this.spiOption = spiOption;
		this.spiWarningFactor = spiWarningFactor;
		this.spiRemindingFactor = spiRemindingFactor;
		this.cpiWarningFactor = cpiWarningFactor;
		this.cpiRemindingFactor = cpiRemindingFactor;
		
		this.projResourceEnabledFlag = projResourceEnabledFlag;
		
		this.objective = objective;
		this.deliverables = deliverables;
		this.budget = budget;
		this.resources = resources;
		this.assumptions = assumptions;
		this.constraints = constraints;
		this.others = others;
		this.authorizedAt = authorizedAt;
		
		
		//Snapshot
		this.earlyStart = earlyStart;
	    // Snapshot values are copied one to one with no derivation, so the caller must supply a
	    // set that is already consistent.
	    this.earlyFinish = earlyFinish;
	    this.lateStart = lateStart;
	    this.lateFinish = lateFinish;
	    this.actualStart = actualStart;
	    this.actualFinish = actualFinish;
	    this.plannedStart = plannedStart;
	    this.plannedFinish = plannedFinish;
	    this.baselineStart = baselineStart;
	    this.baselineFinish = baselineFinish;
	    this.remainingDuration = remainingDuration;
	    this.originalDuration = originalDuration;
	    this.durationAtCompletion = durationAtCompletion;
	    this.actualDuration = actualDuration;
	    this.baselineDuration = baselineDuration;
	    this.startDateVariance = startDateVariance;
	    this.finishDateVariance = finishDateVariance;
	    this.percentCompletion = percentCompletion;
	    this.projFloat = projFloat;
	    this.schedulePercentage = schedulePercentage;
	    this.performancePercentage = performancePercentage;
		 
	    //SDA
	    this.sda0 = sda0;
	    // Each sda and uda assignment maps a parameter to the field with the same number, so sda7
	    // is stored only in sda7.
	    this.sda1 = sda1;
	    this.sda2 = sda2;
	    this.sda3 = sda3;
	    this.sda4 = sda4;
	    this.sda5 = sda5;
	    this.sda6 = sda6;
	    this.sda7 = sda7;
	    this.sda8 = sda8;
	    this.sda9 = sda9;
	    this.sda10 = sda10;
	    this.sda11 = sda11;
	    this.sda12 = sda12;
	    this.sda13 = sda13;
	    this.sda14 = sda14;
	    this.sda15 = sda15;
	    this.sda16 = sda16;
	    this.sda17 = sda17;
	    this.sda18 = sda18;
	    this.sda19 = sda19;
	    
	    //UDA
	    this.uda40 = uda40;
	    this.uda41 = uda41;
	    this.uda42 = uda42;
	    this.uda43 = uda43;
	    this.uda44 = uda44;
	    this.uda45 = uda45;
	    this.uda46 = uda46;
	    this.uda47 = uda47;
	    this.uda48 = uda48;
	    this.uda49 = uda49;
	    this.uda50 = uda50;
	    this.uda51 = uda51;
	    this.uda52 = uda52;
	    this.uda53 = uda53;
	    this.uda54 = uda54;
	    this.uda55 = uda55;
	    this.uda56 = uda56;
	    this.uda57 = uda57;
	    this.uda58 = uda58;
	    this.uda59 = uda59;
	    
		this.projOfficeAddress = projOfficeAddress;
		
		this.prohibitTaskBatchEdit = prohibitTaskBatchEdit;
		this.prohibitTaskArchive = prohibitTaskArchive;
		this.prohibitTaskMove = prohibitTaskMove;
		
		this.isDocSecurityEnabledFlag = isDocSecurityEnabledFlag;
		this.isDocDeliveryEnabledFlag = isDocDeliveryEnabledFlag;
		this.isProjSettingAlterableFlag = isProjSettingAlterableFlag;
		this.cpMarkedByFlag = cpMarkedByFlag;
		this.loadCustomizedRptFlag = loadCustomizedRptFlag;
		
		this.taskflowEnabledUdaSets = taskflowEnabledUdaSets;
		
		this.enabledUdasetConstraint = enabledUdasetConstraint;
		this.showResourceInManDaysFlag = showResourceInManDaysFlag;
		this.showResourceInManMonthsFlag = showResourceInManMonthsFlag;
		this.marsEnabledFlag = marsEnabledFlag;
		
		// In this group the sixth parameter is udaSet6UniqueConstraint, because the numbering
		// steps from 4 to 6, so a caller counting positions must not assume set numbers equal
		// positions.
		this.udaSet0UniqueConstraint = udaSet0UniqueConstraint;
		this.udaSet1UniqueConstraint = udaSet1UniqueConstraint;
		this.udaSet2UniqueConstraint = udaSet2UniqueConstraint;
		this.udaSet3UniqueConstraint = udaSet3UniqueConstraint;
		this.udaSet4UniqueConstraint = udaSet4UniqueConstraint;
		this.udaSet6UniqueConstraint = udaSet6UniqueConstraint;
		this.udaSet7UniqueConstraint = udaSet7UniqueConstraint;
		
		this.cpFloatCriteria = cpFloatCriteria;
		this.fifthTaskSortingIndex = fifthTaskSortingIndex;
		this.sixthTaskSortingIndex = sixthTaskSortingIndex;
		this.fifthTaskSortingOrder = fifthTaskSortingOrder;
		this.sixthTaskSortingOrder = sixthTaskSortingOrder;
		this.projImportance = projImportance;
		this.latestVersion = latestVersion;
		this.defaultProjLevelProcessKey = defaultProjLevelProcessKey;
		this.defaultTopicLevelProcessKey = defaultTopicLevelProcessKey;
		this.defaultUdaset0TaskLevelProcessKey = defaultUdaset0TaskLevelProcessKey;
		this.defaultUdaset2TaskLevelProcessKey = defaultUdaset2TaskLevelProcessKey;
		this.defaultUdaset3TaskLevelProcessKey = defaultUdaset3TaskLevelProcessKey;
		this.defaultUdaset4TaskLevelProcessKey = defaultUdaset4TaskLevelProcessKey;
		this.defaultUdaset6TaskLevelProcessKey = defaultUdaset6TaskLevelProcessKey;
		this.defaultUdaset7TaskLevelProcessKey = defaultUdaset7TaskLevelProcessKey;
		this.defaultDocProcessKey = defaultDocProcessKey;
		this.processKey = processKey;
		this.processInstanceKey = processInstanceKey;
		// stateInstanceKey ends a run of nineteen consecutive int parameters that starts at
		// cpFloatCriteria, another place where misordered arguments compile without error.
		this.stateInstanceKey = stateInstanceKey;
	}
	
	/**
	 * Getters compute nothing and return final fields, so repeated calls on one instance always
	 * give the same result.
	 */
	public int getProjObjKey(){
		return projObjKey;
	}
	
	public String getProjName(){
		return projName;
	}
	
	public String getProjID(){
		return projID;
	}
	
	public String getProjDesc(){
		return projDesc;
	}
	
	public int getProjOwnerKey(){
		return projOwnerKey;
	}
	
	public String getProjOwnerID(){
		return projOwnerID;
	}
	
	public String getProjType(){
		return projType;
	}
	
	public String getProjSponsor(){
		return projSponsor;
	}
	
	public int getStartDate(){
		return startDate;
	}
	
	public int getEndDate(){
		return endDate;
	}
	
	public int getProjStatus(){
		return projStatus;
	}
	
	/**
	 * Returns the boxed value as stored; assigning a null result to a primitive long throws
	 * NullPointerException through auto-unboxing.
	 */
	public Long getCreatedAt(){
		return createdAt;
	}
	
	public int getCreatedBy(){
		return createdBy;
	}
	
	public String getTopicLabel(){
		return topicLabel;
	}
	
	public String getTaskLabel(){
		return taskLabel;
	}
	
	public String getSecondTaskLabel(){
		return secondTaskLabel;
	}
	
	public String getThirdTaskLabel(){
		return thirdTaskLabel;
	}
	
	public String getFourthTaskLabel(){
		return fourthTaskLabel;
	}
	
	public String getCheckTopicAccessFlag(){
		return checkTopicAccessFlag;
	}
	
	public String getCheckTaskAccessFlag(){
		return checkTaskAccessFlag;
	}
	
	public String getIsThreeTierFlag(){
		return isThreeTierFlag;
	}
	
	public int getTaskKeyIndex(){
		return taskKeyIndex;
	}
	
	public int getSecondTaskKeyIndex(){
		return secondTaskKeyIndex;
	}
	
	public int getThirdTaskKeyIndex(){
		return thirdTaskKeyIndex;
	}
	
	public int getFourthTaskKeyIndex(){
		return fourthTaskKeyIndex;
	}
	
	public int getTaskSortingIndex(){
		return taskSortingIndex;
	}
	
	public int getSecondTaskSortingIndex(){
		return secondTaskSortingIndex;
	}
	
	public int getThirdTaskSortingIndex(){
		return thirdTaskSortingIndex;
	}
	
	public int getFourthTaskSortingIndex(){
		return fourthTaskSortingIndex;
	}
	
	public int getTaskSortingOrder(){
		return taskSortingOrder;
	}
	
	public int getSecondTaskSortingOrder(){
		return secondTaskSortingOrder;
	}
	
	public int getThirdTaskSortingOrder(){
		return thirdTaskSortingOrder;
	}
	
	public int getFourthTaskSortingOrder(){
		return fourthTaskSortingOrder;
	}
	
	public String getIsArchivedFlag(){
		return isArchivedFlag;
	}
	
	public String getIsGanttEnabledFlag(){
		return isGanttEnabledFlag;
	}
	
	public String getIsDocVersionEnabledFlag(){
		return isDocVersionEnabledFlag;
	}
	
	public String getIsTaskFlowEnabledFlag(){
		return isTaskFlowEnabledFlag;
	}
	
	public String getIsTriggerEnabledFlag(){
		return isTriggerEnabledFlag;
	}
	
	public String getUseWorkingDayFlag(){
		return useWorkingDayFlag;
	}
	
	public String getEnabledUdaSets(){
		return enabledUdaSets;
	}
	
	public String getEnabledSdaSets(){
		return enabledSdaSets;
	}
	
	public String getKnowledgeType(){
		return knowledgeType;
	}
	
	public int getStatisticReportKey(){
		return statisticReportKey;
	}
	
	public int getSpiOption(){
		return spiOption;
	}
	
	public float getSpiWarningFactor(){
		return spiWarningFactor;
	}
	
	public float getSpiRemindingFactor(){
		return spiRemindingFactor;
	}
	
	public float getCpiWarningFactor(){
		return cpiWarningFactor;
	}
	
	public float getCpiRemindingFactor(){
		return cpiRemindingFactor;
	}
	
	public String getProjResourceEnabledFlag(){
		return projResourceEnabledFlag;
	}
	
	public String getObjective(){
		return objective;
	}
	
	public String getDeliverables(){
		return deliverables;
	}
	
	public long getBudget(){
		return budget;
	}
	
	public String getResources(){
		return resources;
	}
	
	public String getAssumptions(){
		return assumptions;
	}
	
	public String getConstraints(){
		return constraints;
	}
	
	public String getOthers(){
		return others;
	}
	
	public int getAuthorizedAt(){
		return authorizedAt;
	}
	
	/**
	 * Snapshot getters return the values passed at construction; since the object cannot change, a
	 * caller needs a new instance to see updated figures.
	 */
	public int getEarlyStart(){
		return earlyStart;
	}
	
	public int getEarlyFinish(){
		return earlyFinish;
	}
	
	public int getLateStart(){
		return lateStart;
	}
	
	public int getLateFinish(){
		return lateFinish;
	}
	
	public int getActualStart(){
		return actualStart;
	}
	
	public int getActualFinish(){
		return actualFinish;
	}
	
	public int getPlannedStart(){
		return plannedStart;
	}
	
	public int getPlannedFinish(){
		return plannedFinish;
	}
	
	public int getBaselineStart(){
		return baselineStart;
	}
	
	public int getBaselineFinish(){
		return baselineFinish;
	}
	
	public int getRemainingDuration(){
		return remainingDuration;
	}
	
	public int getOriginalDuration(){
		return originalDuration;
	}	
	
	public int getDurationAtCompletion(){
		return durationAtCompletion;
	}
	
	public int getActualDuration(){
		return actualDuration;
	}
	
	public int getBaselineDuration(){
		return baselineDuration;
	}
	
	public int getStartDateVariance(){
		return startDateVariance;
	}
	
	public int getFinishDateVariance(){
		return finishDateVariance;
	}
	
	public float getPercentCompletion(){
		return percentCompletion;
	}
	
	public int getProjFloat(){
		return projFloat;
	}
	
	public float getSchedulePercentage(){
		return schedulePercentage;
	}
	
	public float getPerformancePercentage(){
		return performancePercentage;
	}
	
	//SDA
	public String getSda0(){
		return sda0;
	}
	
	/**
	 * No getter accepts an index, so selecting an sda value by number means choosing among the
	 * named getters.
	 */
	public String getSda1(){
		return sda1;
	}
	
	public String getSda2(){
		return sda2;
	}
	
	public String getSda3(){
		return sda3;
	}
	
	public String getSda4(){
		return sda4;
	}
	
	public String getSda5(){
		return sda5;
	}
	
	public String getSda6(){
		return sda6;
	}
	
	public String getSda7(){
		return sda7;
	}
	
	public String getSda8(){
		return sda8;
	}
	
	public String getSda9(){
		return sda9;
	}
	
	public String getSda10(){
		return sda10;
	}
	
	public String getSda11(){
		return sda11;
	}
	
	public String getSda12(){
		return sda12;
	}
	
	public String getSda13(){
		return sda13;
	}
	
	public String getSda14(){
		return sda14;
	}
	
	public String getSda15(){
		return sda15;
	}
	
	public String getSda16(){
		return sda16;
	}
	
	public String getSda17(){
		return sda17;
	}
	
	public String getSda18(){
		return sda18;
	}
	
	public String getSda19(){
		return sda19;
	}
	
	//UDA
	public String getUda40(){
		// The lowest uda getter is getUda40; with the offset noted at the fields, index 0
		// corresponds to this one.
		return uda40;
	}
	
	public String getUda41(){
		return uda41;
	}
	
	public String getUda42(){
		return uda42;
	}
	
	public String getUda43(){
		return uda43;
	}
	
	public String getUda44(){
		return uda44;
	}
	
	public String getUda45(){
		return uda45;
	}
	
	public String getUda46(){
		return uda46;
	}
	
	public String getUda47(){
		return uda47;
	}
	
	public String getUda48(){
		return uda48;
	}
	
	public String getUda49(){
		return uda49;
	}
	
	public String getUda50(){
		return uda50;
	}
	
	public String getUda51(){
		return uda51;
	}
	
	public String getUda52(){
		return uda52;
	}
	
	public String getUda53(){
		return uda53;
	}
	
	public String getUda54(){
		return uda54;
	}
	
	public String getUda55(){
		return uda55;
	}
	
	public String getUda56(){
		return uda56;
	}
	
	public String getUda57(){
		return uda57;
	}
	
	public String getUda58(){
		return uda58;
	}
	
	public String getUda59(){
		return uda59;
	}
	
	public String getProjOfficeAddress(){
		return projOfficeAddress;
	}
	
	public String getProhibitTaskBatchEdit(){
		return prohibitTaskBatchEdit;
	}
	
	public String getProhibitTaskArchive(){
		return prohibitTaskArchive;
	}
	
	public String getProhibitTaskMove(){
		return prohibitTaskMove;
	}
	
	public String getIsDocSecurityEnabledFlag(){
		return isDocSecurityEnabledFlag;
	}
	
	public String getIsDocDeliveryEnabledFlag(){
		return isDocDeliveryEnabledFlag;
	}
	
	public String getIsProjSettingAlterableFlag(){
		return isProjSettingAlterableFlag;
	}
	
	public String getCpMarkedByFlag(){
		return cpMarkedByFlag;
	}
	
	public String getLoadCustomizedRptFlag(){
		return loadCustomizedRptFlag;
	}
	
	public String getTaskflowEnabledUdaSets(){
		return taskflowEnabledUdaSets;
	}
	
	public String getEnabledUdasetConstraint(){
		return enabledUdasetConstraint;
	}
	
	public String getShowResourceInManDaysFlag(){
		return showResourceInManDaysFlag;
	}
	
	public String getShowResourceInManMonthsFlag(){
		return showResourceInManMonthsFlag;
	}
	
	public String getMarsEnabledFlag(){
		return marsEnabledFlag;
	}
	
	/**
	 * Each udaSet getter returns the String supplied for its set, including null when null was
	 * passed.
	 */
	public String getUdaSet0UniqueConstraint(){
		return udaSet0UniqueConstraint;
	}
	
	public String getUdaSet1UniqueConstraint(){
		return udaSet1UniqueConstraint;
	}
	
	public String getUdaSet2UniqueConstraint(){
		return udaSet2UniqueConstraint;
	}
	
	public String getUdaSet3UniqueConstraint(){
		return udaSet3UniqueConstraint;
	}
	
	public String getUdaSet4UniqueConstraint(){
		return udaSet4UniqueConstraint;
	}
	
	public String getUdaSet6UniqueConstraint(){
		return udaSet6UniqueConstraint;
	}
	
	public String getUdaSet7UniqueConstraint(){
		return udaSet7UniqueConstraint;
	}
	
	public int getCpFloatCriteria(){
		return cpFloatCriteria;
	}
	
	public int getFifthTaskSortingIndex(){
		return fifthTaskSortingIndex;
	}
	
	public int getSixthTaskSortingIndex(){
		return sixthTaskSortingIndex;
	}
	
	public int getFifthTaskSortingOrder(){
		return fifthTaskSortingOrder;
	}
	
	public int getSixthTaskSortingOrder(){
		return sixthTaskSortingOrder;
	}
	
	public int getProjImportance(){
		return projImportance;
	}
	
	public int getLatestVersion(){
		return latestVersion;
	}
	
	/**
	 * Process-key getters return plain ints; the class holds no reference to any process object,
	 * so resolving a key is left to the caller.
	 */
	public int getDefaultProjLevelProcessKey(){
		return defaultProjLevelProcessKey;
	}
	
	public int getDefaultTopicLevelProcessKey(){
		return defaultTopicLevelProcessKey;
	}
	
	public int getDefaultUdaset0TaskLevelProcessKey(){
		return defaultUdaset0TaskLevelProcessKey;
	}
	
	public int getDefaultUdaset2TaskLevelProcessKey(){
		return defaultUdaset2TaskLevelProcessKey;
	}
	
	public int getDefaultUdaset3TaskLevelProcessKey(){
		return defaultUdaset3TaskLevelProcessKey;
	}
	
	public int getDefaultUdaset4TaskLevelProcessKey(){
		return defaultUdaset4TaskLevelProcessKey;
	}
	
	public int getDefaultUdaset6TaskLevelProcessKey(){
		return defaultUdaset6TaskLevelProcessKey;
	}
	
	public int getDefaultUdaset7TaskLevelProcessKey(){
		return defaultUdaset7TaskLevelProcessKey;
	}
	
	public int getDefaultDocProcessKey(){
		return defaultDocProcessKey;
	}
	
	public int getProcessKey(){
		return processKey;
	}
	
	public int getProcessInstanceKey(){
		return processInstanceKey;
	}
	
	public int getStateInstanceKey(){
		// Last accessor. Adding a field means extending the declarations, the constructor's
		// parameter list and assignments, and the getters, and updating every constructor call,
		// because arguments are matched by position.
		return stateInstanceKey;
	}
}
