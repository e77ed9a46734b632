/*
 * Holds one issue record, built from a database row read by column position or from explicit
 * values, and derives display, state and permission answers from its fields. After either data
 * constructor, init copies selected fields into a search-attribute array read through getBiaValue,
 * while 200 user-defined attribute slots back the UDA lookups and the search text. State logic
 * reads either the issue-state or the workflow-state names and flags, depending on whether the
 * processing mode is "P"; remaining days, the status colour and the WBS location build on that and
 * call injected services on demand, caching the WBS result. Other methods copy the record into
 * form settings or an IssueBean, and answer appointment, counter-sign and attachment-download
 * questions. Time zone and language are resolved from the company ids on first use.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.db.CtuResultSetAdapter;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocDeliveryIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.MasterDataIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.WorkSheetIF;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowire;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

@Configurable(autowire=Autowire.BY_TYPE)
public class Issue implements FormBean, UdaEnabled, LuceneSubject,HookedOnWBS, IssueAuthorizable{
	
	
	private int companyKey;
	/**
	 * Language and time-zone ids are read lazily by initDefaultData; changing them after the first
	 * getTimeZone or getHttpLanguage call does not change the cached values.
	 */
	private String companyLanguage;
	private String companyTimezoneId;
	private int issueObjKey;
	private int rootObjKey;
	private String projName;
	private int parentObjKey;
	private int processKey;
	private int processInstanceKey;
	private int workflowStateKey;
	private int workflowStateInstanceKey;
	private int issueStateKey;
	private String issueStateName;
	private String processID;
	private String processName;
	private String workflowStateName;
	/**
	 * The is...Flag strings in this group are compared with an exact "Y" in the matching boolean
	 * methods; any other value, including null, counts as false.
	 */
	private String isMultiDecisionFlag;
	private String isIssueFinishedStateFlag;
	private String isIssueRejectedStateFlag;
	private String isWorkflowFinishedStateFlag;
	private String isWorkflowRejectedStateFlag;
	private Timestamp deadline;
	private String nextInCharge;
	private int priority;
	private String priorityName;
	private String summary;
	private int ownerKey;
	private String ownerID;
	private String ownerName;
	private int ownerOrgKey;
	private String ownerOrgName;
	private int managerKey;
	private String managerID;
	private String managerName;
	private int managerOrgKey;
	private String managerOrgName;
	private int createdBy;
	private String createdByID;
	private String createdByName;
	private Timestamp createdAt;
	/**
	 * parentObjType selects which of the three owner keys getParentObjOwnerKey returns and which
	 * branch computeWBSLocation takes.
	 */
	private int parentObjType;
	private int parentObjProjOwnerKey;
	private int parentObjTopicOwnerKey;
	private int parentObjTaskOwnerKey;
	private Timestamp planStart;
	private Timestamp planFinish;
	private Timestamp actualFinish;
	private int issueTypeKey;
	private String issueType;
	private String issueTypeProcessingMode;
	private String visibility;
	private String knowledgeType;
	private Timestamp lastModifiedAt;
	/**
	 * A positive originatorKey marks the issue as a process substitution, and originatorType
	 * selects how the originator is loaded (types 6, 24 and 3 are handled here); only the
	 * ResultSet constructor and the setters fill these two.
	 */
	private int originatorKey;
	private int originatorType;
	/**
	 * Fixed block of 200 user-defined attribute slots, indices 0 to 199, matching getMinUdaRefNo,
	 * getMaxUdaRefNo and getUdaSize; the array reference is final, only its entries change.
	 */
	private final String[] udaValues = new String[200];
	private String description;
	private String solution;
	private String memo;
	private String isTaskFlowEnabledFlag;
	private int parentObjProjOwnerOrgKey;
	private String isProjArchivedFlag;
	private String isArchivedFlag;
	/**
	 * One slot per entry of ORDERED_MARS_ISSUE_BIAS: slot i holds the value for the reference
	 * number at position i of that table. init fills slots 0 to 23, so the table must have at
	 * least 24 entries.
	 */
	private String[] _biaArray=new String[AppConstants.ORDERED_MARS_ISSUE_BIAS.length];
	private int attachmentNumber;
	private TaskflowBase previousProcessState;
	private String counterSignList;
	private String showAttachmentFlag;
	private String isAppliedSignatureFlag;
	private int errorCode;					// 0: no error, 1: error
	private String errorMessage;
	private int meetingInstanceKey;
	private String meetingSummary;
	/**
	 * Packed as year*10000 + month*100 + day and hours*100 + minutes respectively, as unpacked by
	 * getStartDateTimeString.
	 */
	private int meetingStartDate;
	private int meetingStartTime;
	private String showSignatureRecordFlag; 
	
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private ProjectIF projectIF;
	@Autowired
	private MasterDataIF masterDataIF;
    @Autowired
    private WorkSheetIF workSheetIF;
    @Autowired
    private TaskFlowIF taskFlowIF;
    @Autowired
	private DocDeliveryIF docDeliveryIF;
	@Autowired
	private FolderIF folderIF;
	@Autowired
	private TaskIF taskIF;
	
	private static final Logger _cat=LoggerFactory.getLogger(Issue.class);
	/**
	 * Actions and related issues come from callers through the setters; getAction searches this
	 * list by action object key.
	 */
	private List<Action> actions = new ArrayList<Action>();  
	private List<Issue> relatedIssues = new ArrayList<Issue>();
	
	private String gradeLevelName;
    private int openDays;
    /**
     * tz and httpLanguage are filled once by initDefaultData, with initDone recording that it has
     * run.
     */
    private TimeZone tz;
	private HttpLanguage httpLanguage;
	private boolean initDone;
	// calculated data
	private String wbsLocation;
	private String wbsLocationWithoutSeqNo;
	// temporary data
	private int beanSerialNumber;
	
	/**
	 * Names passed to markLabel, kept in call order with duplicates.
	 */
	private List<String> invalidFieldNames;
    private PropertyUtilsBean pUtil;
    @Autowired
    private DocIF docIF;
    @Autowired
    private ObjectDaoIF objectDaoIF;
    
	/**
	 * Stores each argument as given and then runs init so the search-attribute array matches these
	 * values. udaValues must hold at least 200 entries, since System.arraycopy copies exactly 200
	 * and throws on a shorter or null array. originatorKey, originatorType and the two show flags
	 * are not parameters and keep their defaults of 0 and null.
	 */
	public Issue(int companyKey,
			String companyLanguage,
			String companyTimezoneId,
			int issueObjKey,
			int rootObjKey,
			String projName,
			int parentObjKey,
			int processKey,
			int processInstanceKey,
			int workflowStateKey,
			int workflowStateInstanceKey,
			int issueStateKey,
			String issueStateName,
			String processID,
			String processName,
			String workflowStateName,
			String isMultiDecisionFlag,
			String isIssueFinishedStateFlag,
			String isIssueRejectedStateFlag,
			String isWorkflowFinishedStateFlag,
			String isWorkflowRejectedStateFlag,
			Timestamp deadline,
			String nextInCharge,
			int priority,
			String priorityName,
			String summary,
			int ownerKey,
			String ownerID,
			String ownerName,
			int ownerOrgKey,
			String ownerOrgName,
			int managerKey,
			String managerID,
			String managerName,
			int managerOrgKey,
			String managerOrgName,
			int createdBy,
			String createdByID,
			String createdByName,
			Timestamp createdAt,
			int parentObjType,
			int parentObjProjOwnerKey,
			int parentObjTopicOwnerKey,
			int parentObjTaskOwnerKey,
			Timestamp planStart,
			Timestamp planFinish,
			Timestamp actualFinish,
			int issueTypeKey,
			String issueType,
			String issueTypeProcessingMode,
			String visibility,
			String knowledgeType,
			Timestamp lastModifiedAt,
			String[] udaValues,
			String description,
			String solution,
			String memo,
			String isTaskFlowEnabledFlag,
			int parentObjProjOwnerOrgKey,
			String isProjArchivedFlag,
			String isArchivedFlag,
			int attachmentNumber,
			String isAppliedSignatureFlag,
			int errorCode,
			String errorMessage,
			int meetingInstanceKey,
			String meetingSummary,
			int meetingStartDate,
			int meetingStartTime){
		gradeLevelName = null;
        openDays = 0;
        tz = null;
        httpLanguage = null;
        initDone = false;
        wbsLocation = null;
        wbsLocationWithoutSeqNo = null;
        beanSerialNumber = -1;
        invalidFieldNames = new ArrayList<String>();
        pUtil = new PropertyUtilsBean();
        this.companyKey = companyKey;
		this.companyLanguage = companyLanguage;
		this.companyTimezoneId = companyTimezoneId;
		this.issueObjKey = issueObjKey;
		this.rootObjKey = rootObjKey;
		this.projName = projName;
		this.parentObjKey = parentObjKey;
		this.processKey = processKey;
		this.processInstanceKey = processInstanceKey;
		this.workflowStateKey = workflowStateKey;
		this.workflowStateInstanceKey = workflowStateInstanceKey;
		this.issueStateKey = issueStateKey;
		this.issueStateName = issueStateName;
		this.processID = processID;
		this.processName = processName;
		this.workflowStateName = workflowStateName;
		this.isMultiDecisionFlag = isMultiDecisionFlag;
		this.isIssueFinishedStateFlag = isIssueFinishedStateFlag;
		this.isIssueRejectedStateFlag = isIssueRejectedStateFlag;
		this.isWorkflowFinishedStateFlag = isWorkflowFinishedStateFlag;
		this.isWorkflowRejectedStateFlag = isWorkflowRejectedStateFlag;
		this.deadline = deadline;
		this.nextInCharge = nextInCharge;
		this.priority = priority;
		this.priorityName = priorityName;
		this.summary = summary;
		this.ownerKey = ownerKey;
		this.ownerID = ownerID;
		this.ownerName = ownerName;
		this.ownerOrgKey = ownerOrgKey;
		this.ownerOrgName = ownerOrgName;
		this.managerKey = managerKey;
	    this.managerID = managerID;
	    this.managerName = managerName;
	    this.managerOrgKey = managerOrgKey;
	    this.managerOrgName = managerOrgName;
	    this.createdBy = createdBy;
	    this.createdByID = createdByID;
		this.createdByName = createdByName;
		this.createdAt = createdAt;
		this.parentObjType = parentObjType;
		this.parentObjProjOwnerKey = parentObjProjOwnerKey;
		this.parentObjTopicOwnerKey = parentObjTopicOwnerKey;
		this.parentObjTaskOwnerKey = parentObjTaskOwnerKey;
		this.planStart = planStart;
		this.planFinish = planFinish;
		this.actualFinish = actualFinish;
		this.issueTypeKey = issueTypeKey;
		this.issueType = issueType;
		this.issueTypeProcessingMode = issueTypeProcessingMode;
		this.visibility = visibility;
		this.knowledgeType = knowledgeType;
		this.lastModifiedAt = lastModifiedAt;		
		// Copies into this issue's own array, so later changes to the caller's array do not reach
		// it.
		System.arraycopy(udaValues, 0 , this.udaValues, 0, 200);
		this.description = description;
		this.solution = solution;
		this.memo = memo;
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
		this.parentObjProjOwnerOrgKey = parentObjProjOwnerOrgKey;
		this.isProjArchivedFlag = isProjArchivedFlag;
		this.isArchivedFlag = isArchivedFlag;
		this.attachmentNumber = attachmentNumber;
		this.isAppliedSignatureFlag = isAppliedSignatureFlag;
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
		this.meetingInstanceKey = meetingInstanceKey;
		this.meetingSummary = meetingSummary;
		this.meetingStartDate = meetingStartDate;
		this.meetingStartTime = meetingStartTime;
		// Must come after every assignment above, because init reads these fields.
		init();
	}
	
	/**
	 * Reads one row strictly by column position, so the query's select list must keep this order:
	 * 52 fixed columns from company key to knowledge type, then 200 UDA columns, then the trailing
	 * columns read below.
	 */
	public Issue(ResultSet rs) throws SQLException {
		gradeLevelName = null;
        openDays = 0;
        tz = null;
        httpLanguage = null;
        initDone = false;
        wbsLocation = null;
        wbsLocationWithoutSeqNo = null;
        beanSerialNumber = -1;
        invalidFieldNames = new ArrayList<String>();
        pUtil = new PropertyUtilsBean();
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        int i;
        // i is incremented before each following read, so column 1 is companyKey and knowledgeType
        // lands on column 52.
        companyKey = _rs.getInt(i = 1);
		companyLanguage = _rs.getString(++i);
		companyTimezoneId = _rs.getString(++i);
		issueObjKey = _rs.getInt(++i);
		rootObjKey = _rs.getInt(++i);
		projName = _rs.getString(++i);
		parentObjKey = _rs.getInt(++i);
		processKey = _rs.getInt(++i);
		processInstanceKey = _rs.getInt(++i);
		workflowStateKey = _rs.getInt(++i);
		workflowStateInstanceKey = _rs.getInt(++i);
		issueStateKey = _rs.getInt(++i);
		issueStateName = _rs.getString(++i);
		processID = _rs.getString(++i);
		processName = _rs.getString(++i);
		workflowStateName = _rs.getString(++i);
		isMultiDecisionFlag = _rs.getString(++i);
		isIssueFinishedStateFlag = _rs.getString(++i);
		isIssueRejectedStateFlag = _rs.getString(++i);
		isWorkflowFinishedStateFlag = _rs.getString(++i);
		isWorkflowRejectedStateFlag = _rs.getString(++i);
		deadline = _rs.getTimestamp(++i);
		nextInCharge = _rs.getString(++i);
		priority = _rs.getInt(++i);
		priorityName = _rs.getString(++i);
		summary = _rs.getString(++i);
		ownerKey = _rs.getInt(++i);
		ownerID = _rs.getString(++i);
		ownerName = _rs.getString(++i);
		ownerOrgKey = _rs.getInt(++i);
		ownerOrgName = _rs.getString(++i);
	    managerKey = _rs.getInt(++i);
	    managerID = _rs.getString(++i);
	    managerName = _rs.getString(++i);
	    managerOrgKey = _rs.getInt(++i);
	    managerOrgName = _rs.getString(++i);
	    createdBy = _rs.getInt(++i);
	    createdByID = _rs.getString(++i);
	    createdByName = _rs.getString(++i);
		createdAt = _rs.getTimestamp(++i);
		parentObjType = _rs.getInt(++i);
		parentObjProjOwnerKey = _rs.getInt(++i);
		parentObjTopicOwnerKey = _rs.getInt(++i);
		parentObjTaskOwnerKey = _rs.getInt(++i);
		planStart = _rs.getTimestamp(++i);
		planFinish = _rs.getTimestamp(++i);
		actualFinish = _rs.getTimestamp(++i);
		issueTypeKey = _rs.getInt(++i);
		issueType = _rs.getString(++i);
		issueTypeProcessingMode = _rs.getString(++i);
		visibility = _rs.getString(++i);
		knowledgeType = _rs.getString(++i);
		// The UDA loop consumes columns 53 to 252, leaving i at 252.
		for (int k = 0; k < 200; k++) {
			udaValues[k] = _rs.getString(++i);
		}
		// Numbering restarts at 253, the first column after the UDA block (52 fixed + 200 UDA +
		// 1); adding or removing a column before it means changing this constant too.
		int colNo = 253;
		description = _rs.getString(colNo++);
		solution = _rs.getString(colNo++);
		memo = _rs.getString(colNo++);
		isTaskFlowEnabledFlag = _rs.getString(colNo++);
		parentObjProjOwnerOrgKey = _rs.getInt(colNo++);
		isProjArchivedFlag = _rs.getString(colNo++);
		isArchivedFlag = _rs.getString(colNo++);
		attachmentNumber = _rs.getInt(colNo++);
		lastModifiedAt = _rs.getTimestamp(colNo++);
		originatorKey = _rs.getInt(colNo++);
		originatorType = _rs.getInt(colNo++);
		// Reads by label do not advance colNo. After originatorType colNo is 264, and the two
		// increments below skip positions 264 and 265, so errorCode is read from 266.
		showAttachmentFlag = _rs.getString("show_attachment_flag");
		isAppliedSignatureFlag = _rs.getString("is_applied_signature_flag");
		++colNo;
		++colNo;
		errorCode = _rs.getInt(colNo++);
		// Also read by label; the next increment skips position 267, so the meeting fields come
		// from positions 268 to 271.
		errorMessage = _rs.getString("error_message");
		++colNo;
		meetingInstanceKey = _rs.getInt(colNo++);
		meetingSummary = _rs.getString(colNo++);
		meetingStartDate = _rs.getInt(colNo++);
		meetingStartTime = _rs.getInt(colNo++);
		// Read by label, so its position in the select list does not matter.
		showSignatureRecordFlag = _rs.getString("show_signature_record_flag");
		init();	 
	}

    /**
     * Rebuilds _biaArray from the current field values; the trailing numbers in the comments below
     * are one-based slot positions. Only the two data constructors call it, so after setters or
     * the no-argument constructor the slots stay old or null until init runs again. A null
     * timestamp makes its formatting throw inside the try block, and that slot becomes an empty
     * string.
     */
    public void init() {
    	String temp = "";
        _biaArray[0]= Integer.toString(issueObjKey);// 1
        _biaArray[1]= summary;//2
        _biaArray[2]= projName;//3
        _biaArray[3]= issueType;//4
        _biaArray[4]= ownerID;//5
        _biaArray[5]= managerID;//6
        _biaArray[6]= priorityName;//7
        try {
            // createdAt is rendered by CtuDate as a date only, while the other timestamps below
            // keep hours and minutes.
            temp= new CtuDate(new Date(createdAt.getTime())).toYYYYMMDD();//8
        } catch (Exception e) {
        	temp = "";
        }
        _biaArray[7]= temp;
        
        _biaArray[8]= createdByName;//9
        _biaArray[9]= Integer.toString(rootObjKey);//10
        // Slots 10, 14 and 16 are always empty strings.
        _biaArray[10]= "";//11
        
        try {
        	
        	// SimpleDateFormat formats in the JVM default time zone, not companyTimezoneId.
        	// getTime() yields a long, which DateFormat.format(Object) accepts as milliseconds
        	// since the epoch.
        	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm" );
 
        	temp = df.format(planStart.getTime());	//12
        } catch (Exception e) {
        	temp = "";
        }
        _biaArray[11]= temp;
        
        try {
        	
        	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm" );
 
        	temp = df.format(planFinish.getTime());	
        } catch (Exception e) {
        	temp = "";
        }
        _biaArray[12]= temp;//13
        
        try {
        	
        	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm" );
 
        	temp = df.format(actualFinish.getTime());	
        } catch (Exception e) {
        	temp = "";
        }
        
        _biaArray[13]= temp;//14
        _biaArray[14]= "";//15
        _biaArray[15]= solution;//16
        _biaArray[16]= "";//17
        _biaArray[17]= description;//18
        _biaArray[18]= memo;//19
        _biaArray[19]= issueStateName; //20
        // In workflow mode slot 19 holds the workflow state name instead, the same choice
        // getStateName makes.
        if("P".equals(issueTypeProcessingMode)){
        	_biaArray[19]= workflowStateName; //20
        }
        _biaArray[20]= knowledgeType; //21
        
        
        try {
        	
        	DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm" );
 
        	temp = df.format(lastModifiedAt.getTime());	
        } catch (Exception e) {
        	temp = "";
        }
        _biaArray[21]= temp; //22;
        _biaArray[22]= String.valueOf(errorCode); // 23;
        _biaArray[23]= errorMessage; // 24;
    }

    /**
     * Resolves the company time zone and language only on the first call; later calls return at
     * once, so setting the ids afterwards has no effect. TimeZone.getTimeZone falls back to GMT
     * for an id it does not recognise.
     */
    private void initDefaultData()
    {
        if (initDone)
        {
            return;
        }
        tz = TimeZone.getTimeZone(companyTimezoneId);
        httpLanguage = HttpLanguage.toHttpLanguage(companyLanguage);
        initDone = true;
    }
    
    public TimeZone getTimeZone()
    {
        initDefaultData();
        return tz;
    }
    
    public HttpLanguage getHttpLanguage()
    {
        initDefaultData();
        return httpLanguage;
    }
    
    /********************************
	  *
	  *    UdaEnabled Interface
	  *
	 *******************************/
	@Override
	public int getMaxUdaRefNo(){
		// Reference numbers 0 to 199 are used directly as indices into udaValues, 200 in all.
		return 199;
	}
	
	@Override
	public int getMinUdaRefNo(){
		return 0;
	}
	
	@Override
	public int getUdaSize(){
		return 200;
	}
	
	/**
	 * Returns a copy of the array, so changing the result does not alter this issue; setUdaValues
	 * writes through instead.
	 */
	public String[] getUdaValues(){
		return udaValues.clone();
	}
	
	public String[] getBiaArray(){
		return _biaArray.clone();
	}
	
	@Override
	public String getUdaValue(int udaRefNo){
		// Null slots read as empty strings; an index outside 0 to 199 throws
		// ArrayIndexOutOfBoundsException.
		return udaValues[udaRefNo] == null ? "" : udaValues[udaRefNo];
	}
	
	@Override
	public String getBiaValue(int biaRefNo){
		// Finds the position of biaRefNo in ORDERED_MARS_ISSUE_BIAS by a linear scan and returns
		// the slot at that position; for example, a reference number found at position 3 returns
		// slot 3, the issue type. An unknown reference number returns null, and a known slot may
		// also hold null when its source field was null.
		int index = -1;
		for(int i = 0; i < AppConstants.ORDERED_MARS_ISSUE_BIAS.length ; i++){
			if(biaRefNo == AppConstants.ORDERED_MARS_ISSUE_BIAS[i]){
				index = i;
				break;
			}
		}
		if(index != -1) {
			return _biaArray[index];
		}
		return null;
	}
	
	@Override
	public String getSdaValue(int sdaRefNo) {
		// Issues carry no SDA values; every reference number yields an empty string.
		return "";
	}
	
	@Override
	public boolean isPublic(){
		// These visibility checks compare the raw field, so visibility must be non-null before
		// they are called; getVisibility maps null to an empty string instead.
		return visibility.equals("P");
	}
	
	public boolean isNormal(){
		return visibility.equals("N");
	}
	
	@Override
	public boolean isClassified(){
		return visibility.equals("C");
	}
	
	@Override
    public boolean isProjIssue(){
    	// Example: rootObjKey 97 with meetingInstanceKey 0 is not a meeting to-do, so it counts as
    	// a project issue, while root keys 98 and 99 never do.
    	return rootObjKey > 0 && !isDocDeliveryIssue() && !isMeetingToDoIssue();
	}
	
	@Override
	public boolean isDocDeliveryIssue(){
		return rootObjKey == 99 || rootObjKey == 98;
	}
	
	public boolean isMeetingToDoIssue() {
		return rootObjKey == 97 && meetingInstanceKey > 0;
	}
	
    public boolean containsKnowledge(int knowledgeKey){
    	// knowledgeType is a comma-separated key list compared as whole string tokens, so key 1
    	// does not match a list that holds only "12".
    	List _keys = CtuUtil.makeTokens(knowledgeType, ",");
    	if(_keys == null){
    		return false;
    	}
    	return _keys.contains(""+knowledgeKey);
    }
	
    public String getSearchIndexData(){
		// Each of the 200 UDA values is preceded by one space and nulls become empty, so an issue
		// without UDA data yields 200 spaces.
		final StringBuilder searchIndexData = new StringBuilder();
		for(int i = 0;i < 200;i++){
			searchIndexData.append(" ");
			searchIndexData.append(getUdaValue(i));
		}
		return searchIndexData.toString();
	}
    
	@Override
	public void toFormSetting(FormSetting formSetting) {
		// The short overload uses "_" as the key suffix.
		toFormSetting(formSetting, "_");
	}
	
	/**
	 * Writes the editable fields into formSetting under name + suffix keys, with numbers turned
	 * into strings. Each timestamp is split into a date key plus hour and minute keys, read
	 * through Date's deprecated getters in the JVM default time zone; a null timestamp writes none
	 * of its three keys rather than empty values.
	 */
	public void toFormSetting(FormSetting formSetting, String suffix) {
		formSetting.put("summary" + suffix, summary);
		formSetting.put("description" + suffix, description);
		formSetting.put("issue_type_key" + suffix, "" + issueTypeKey);
		// Owner
		formSetting.put("owner_key" + suffix, "" + ownerKey);
		// Shows "name(id)" only for a positive owner key, otherwise an empty string; the manager
		// entry follows the same rule.
		formSetting.put("owner_key_show" + suffix, ownerKey > 0 ? ownerName + "(" + ownerID + ")" : "");
		formSetting.put("owner_org_show" + suffix, ownerOrgName);
		formSetting.put("owner_org_show_hidden" + suffix, "" + ownerOrgKey);
		// Manager
		formSetting.put("manager_key" + suffix, "" + managerKey);
		formSetting.put("manager_key_show" + suffix, managerKey > 0 ? managerName + "(" + managerID + ")" : "");
		formSetting.put("manager_org_show" + suffix, managerOrgName);
		formSetting.put("manager_org_show_hidden" + suffix, "" + managerOrgKey);
		formSetting.put("priority" + suffix, "" + priority);
		//"start time"
		if(planStart != null) {
			formSetting.put("plan_start0" + suffix, CtuUtil.formatDate(planStart));
			formSetting.put("plan_start1" + suffix, "" + planStart.getHours());
			formSetting.put("plan_start2" + suffix, "" + planStart.getMinutes());
		}
		if(planFinish != null) {
			formSetting.put("plan_finish0" + suffix, CtuUtil.formatDate(planFinish));
			formSetting.put("plan_finish1" + suffix, "" + planFinish.getHours());
			formSetting.put("plan_finish2" + suffix, "" + planFinish.getMinutes());
		}
		if(actualFinish != null) {
			formSetting.put("actual_finish0" + suffix, CtuUtil.formatDate(actualFinish));
			formSetting.put("actual_finish1" + suffix, "" + actualFinish.getHours());
			formSetting.put("actual_finish2" + suffix, "" + actualFinish.getMinutes());
		}
		// process
		formSetting.put("process_key" + suffix, "" + processKey);
		formSetting.put("process_instance_key"  + suffix, "" + processInstanceKey);
		formSetting.put("workflow_state_key"  + suffix, "" + workflowStateKey);
		formSetting.put("workflow_state_instance_key"  + suffix, "" + workflowStateInstanceKey);
		formSetting.put("issue_state_key"  + suffix, "" + issueStateKey);
		
		
		// security
		formSetting.put("visibility" + suffix, visibility);
		formSetting.put("knowledges" + suffix, knowledgeType);
		formSetting.put("solution" + suffix, solution);
		// uda
		for (int i = 0; i <= 199; i++) {
			formSetting.put("uda" + i + suffix, getUdaValue(i));
		}
	}
    
    public boolean isMultiDecision(){
    	return isMultiDecisionFlag != null && isMultiDecisionFlag.equals("Y");
    }
	
    /**
     * Keeps the caller's list itself; after passing null, getActions returns null and getAction
     * finds nothing.
     */
    public void setActions(final List<Action> actions) {
        this.actions = actions;
	}
	
	@Override
	public List<Action> getActions() {
		return actions;
	}
	
	/**
	 * The first action whose object key matches wins; null when nothing matches or the list is
	 * null.
	 */
	public Action getAction(final int actionKey) {
		if (actions != null) {
			for (final Action action : actions) {
				if (action.getActionObjKey() == actionKey) {
					return action;
				}
			}
		}
		return null;
	}
	
	public List<Issue> getRelatedIssues() {
		return relatedIssues;
	}

	public void setRelatedIssues(final List<Issue> relatedIssues) {
		this.relatedIssues = relatedIssues;
	}

	/**
	 * A non-numeric or null key makes parseInt throw, and the method returns null instead.
	 */
	public Action getAction(final String actionKey) {
		try {
			return getAction(Integer.parseInt(actionKey));
		}
		catch (final Exception e) {
			return null;
		}
	}
	
	public Timestamp getStart() {
		return planStart;
	}
	
	public Timestamp getFinish() {
		// A recorded actual finish takes precedence over the planned one.
		if (actualFinish != null) {
			return actualFinish;
		}
		return planFinish;
	}
	

	/**
	 * Any exception while building the CtuDate is swallowed and leaves the result null; the other
	 * CtuDate getters below behave the same way.
	 */
	public CtuDate getPlanStartDate() {
		CtuDate cdate = null;
		try {
			cdate = new CtuDate(planStart);
		}
		catch (final Exception e) {
		}
		return cdate;
	}
	
	public CtuDate getCreatedAtDate() {
		CtuDate cdate = null;
		try {
			cdate = new CtuDate(createdAt);
		}
		catch (final Exception e) {
		}
		return cdate;
	}


	public CtuDate getActualFinishDate() {
		CtuDate cdate = null;
		try {
			cdate = new CtuDate(actualFinish);
		}
		catch (final Exception e) {
		}
		return cdate;
	}

	
	/**
	 * nextInCharge is matched as entries of the form name(id), optionally followed by * and then a
	 * space, comma or end of text, with \Q...\E making userID match literally. With
	 * "A(u1)*,B(u2)", u2 matches either way and u1 only when containsDone is true; u1 never
	 * matches "(u10)" because a closing parenthesis must follow the id directly.
	 */
	public boolean isAppointedTo(final String userID, final boolean containsDone) {
		if (nextInCharge == null) {
			return false;
		}
		if (containsDone) {
			return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)\\*?(\\s|,|$).*",userID));
		}
		return nextInCharge.matches(String.format(".*\\(\\Q%s\\E\\)(\\s|,|$).*",userID));
	}
	
	public boolean isAppointedTo(final String userID) {
		return isAppointedTo(userID, false);
	}
	
	/**
	 * Splits on commas and keeps entries without a trailing *; for "A(u1)*,B(u2)" this gives
	 * "B(u2)".
	 */
	public String getNextInChargeUnDone() {
		if (nextInCharge == null) {
			return "";
		}
		final List filteredNextInChargeList = new ArrayList();
		final List nextInChargeList = CtuUtil.makeTokens(nextInCharge, ",");
		for (final Iterator nextInChargeIt = nextInChargeList.iterator(); nextInChargeIt.hasNext();) {
			final String childNextInCharge = ((String) nextInChargeIt.next());
			if (!childNextInCharge.endsWith("*")) {
				filteredNextInChargeList.add(childNextInCharge);
			}
		}
		return CtuUtil.joinTokens(filteredNextInChargeList, ",");
	}

	/**
	 * Keeps only entries ending in * and strips that mark; for "A(u1)*,B(u2)" this gives "A(u1)".
	 */
	public String getNextInChargeDone() {
		if (nextInCharge == null) {
			return "";
		}
		final List filteredNextInChargeList = new ArrayList();
		final List nextInChargeList = CtuUtil.makeTokens(nextInCharge, ",");
		for (final Iterator nextInChargeIt = nextInChargeList.iterator(); nextInChargeIt.hasNext();) {
			final String childNextInCharge = ((String) nextInChargeIt.next());
			if (childNextInCharge.endsWith("*")) {
				filteredNextInChargeList.add(childNextInCharge.substring(0, childNextInCharge.length() - 1));
			}
		}
		return CtuUtil.joinTokens(filteredNextInChargeList, ",");
	}


	@Override
	public boolean isWorkflowMode() {
		// Only "P" means workflow mode; a null processing mode is not.
		return "P".equals(issueTypeProcessingMode);
	}
	

	/**
	 * Workflow mode reads the workflow state, otherwise the issue state; the same choice selects
	 * the flag pair in isFinishState and isTerminateState.
	 */
	public String getStateName() {
		if (isWorkflowMode()) {
			return workflowStateName;
		}
		return issueStateName;
	}

	public boolean isFinishState() {
		if (isWorkflowMode()) {
			return isWorkflowFinishedStateFlag != null && isWorkflowFinishedStateFlag.equals("Y");
		}
		return isIssueFinishedStateFlag != null && isIssueFinishedStateFlag.equals("Y");
	}

	public boolean isTerminateState() {
		if (isWorkflowMode()) {
			return isWorkflowRejectedStateFlag != null && isWorkflowRejectedStateFlag.equals("Y");
		}
		return isIssueRejectedStateFlag != null && isIssueRejectedStateFlag.equals("Y");
	}
	
	@Override
	public boolean isClose() {
		// Closed means finished or terminated, each judged by the flag pair for the current mode.
		return isFinishState() || isTerminateState();
	}
	
	/**
	 * Types 1 and 21 give the project owner key, 2 the topic owner key, 3 and 22 the task owner
	 * key; any other type returns 0.
	 */
	public int getParentObjOwnerKey() {
		int key = 0;
		switch (parentObjType) {
			case 1:
			case 21: {
				key = parentObjProjOwnerKey;
				break;
			}
			case 2: {
				key = parentObjTopicOwnerKey;
				break;
			}
			case 3:
			case 22: {
				key = parentObjTaskOwnerKey;
				break;
			}
			default:
		}
		return key;
	}


  

	public boolean isTaskFlowEnabled() {
		return isTaskFlowEnabledFlag != null && isTaskFlowEnabledFlag.equals("Y");
	}

	public String getGradeLevelName() {
		return gradeLevelName;
	}

	public void setGradeLevelName(final String gradeLevelName) {
		this.gradeLevelName = gradeLevelName;
	}

	public int getOpenDays() {
		return openDays;
	}

	public void setOpenDays(final int openDays) {
		this.openDays = openDays;
	}

	/**
	 * Days left until the planned finish, or -999999 when there is no planned finish or the issue is closed.
	 */
	public int getRemainingDays() {
		final boolean isNullPlanFinish = getPlanFinishDate() == null || getPlanFinishDate().isEmpty();
		if (isNullPlanFinish || isFinishState() || isTerminateState()) {
			return -999999;
		}
		CtuDate now = null;
		// Counts from the current moment on every call, so the result shifts as days pass and is
		// never cached.
		now = new CtuDate(new Date());
		return daysBetweenWithOrder(now, getPlanFinishDate());
	}


	/**
	 * Day count between the two dates, negative when date1 is not older than date2.
	 */
	private int daysBetweenWithOrder(CtuDate date1, CtuDate date2) {

		if (!date1.isOlder(date2)) {
			return -1 * date1.daysBetween(date2);
		}
		return date1.daysBetween(date2);
	}

	public CtuDate getPlanFinishDate() {
		CtuDate cDate = null;
		try {
			cDate = new CtuDate(planFinish);
		}
		catch (final Exception e) {
		}
		return cDate;
	}

	@Override
	public int getObjKey() {
		return getIssueObjKey();
	}

	@Override
	public int getUdaSet() {
		return 103;
	}

	@Override
	public boolean descIsHTML() {
		return false;
	}

	@Override
	public String getAttributeData() {
		// The attribute text offered for indexing is the space-joined UDA values.
		return getSearchIndexData();
	}

	@Override
	public String getKnowledgeTypes() {
		return getKnowledgeType();
	}
	
	public String getOwnerDisplayName() {
        // A negative key, or an id that is just the key written as digits, shows only the name;
        // otherwise the result is "name (id)". For example, key 15 with id "15" shows the name
        // alone. equals is called on the raw ownerID, so it must be non-null whenever ownerKey is
        // 0 or more.
        if(ownerKey < 0 || ownerID.equals(""+ownerKey)){
        	return ownerName;
        }
		return String.format("%s (%s)", ownerName, ownerID);
	}
	
	public String getManagerDisplayName() {
        // Same rule, applied to the manager fields.
        if(managerKey < 0 || managerID.equals(""+managerKey)){
        	return managerName;
        }
		return String.format("%s (%s)", managerName, managerID);
	}
	
	@Override
	public String getWBSLocation() {
		// Cached after the first successful computation; for a non-project issue, or when the
		// lookups fail, it stays null and every call computes again.
		if(wbsLocation != null) {
			return wbsLocation;
		}
		computeWBSLocation();
		return wbsLocation;
		
	}
	
	/**
	 * Checks its own field but shares computeWBSLocation with getWBSLocation, which fills both
	 * strings at once.
	 */
	public String getWbsLocationWithoutSeqNo() {
		if (wbsLocationWithoutSeqNo == null) {
			computeWBSLocation();
		}
		return wbsLocationWithoutSeqNo;
	}
	
	/**
	 * Sets both WBS strings, for project issues only: the location carries a numeric or code
	 * prefix, while the other form is the bare name. Parent types 1 to 3 resolve through the
	 * project, 21 through the work sheet and 22 through master data; any other type leaves both
	 * null.
	 */
	private void computeWBSLocation(){
		if(!isProjIssue()) {
			return;
		}
		try {
			if(parentObjType == 1 || parentObjType == 2 || parentObjType == 3) {
				final Company company = companyIF.findCompany(companyKey);
					// When the parent is the project root itself, the location is the project name
					// with prefix 0, and the holder name "cross_proj_doc_holder" is replaced by
					// the company's localized label from its resource bundle.
					if (rootObjKey == parentObjKey) {
						final String projName = ("cross_proj_doc_holder".equals(this.projName) ? company.getResourceBundle().getString("wm.label.doc_base") : this.projName);
						wbsLocationWithoutSeqNo = projName;
		                wbsLocation = "0 " + projName;
		            	return;
		            }
					final Project project = projectIF.getProject(company, rootObjKey);
	                String parentObjName = null;
	                // Type 2 parents are looked up in the project tree as WorkPackage nodes, and
	                // types 1 and 3 as tasks. The project's WBS code becomes the prefix, so code C
	                // with name N gives "C N".
	                if (parentObjType == 2) {
	                    parentObjName = ((WorkPackage) project.getTreeRoot().getValue(parentObjKey)).getName();
	                }
	                else {
	                    parentObjName = project.getTaskByTaskObjKey(parentObjKey).getName();
	                }
	                wbsLocationWithoutSeqNo = parentObjName;
	                wbsLocation = project.getWBSCodeByObjKey(parentObjKey) + " " + parentObjName;
                    return;
			}else if(parentObjType == 21){
					// Failures in this branch and in the type 22 branch are swallowed without
					// logging and leave both strings null.
					try {
						final Company company = companyIF.findCompany(companyKey);
						final WorkSheet workSheet = workSheetIF.getWorkSheet(company, rootObjKey);
						wbsLocationWithoutSeqNo = workSheet.getWorkSheetBase().getWorkSheetName();
						wbsLocation = "0 " + workSheet.getWorkSheetBase().getWorkSheetName();
					}catch(Exception e) {}
					return;
					
			}else if(parentObjType == 22){
				try {
					final Company company = companyIF.findCompany(companyKey);
					final WorkSheet workSheet = workSheetIF.getWorkSheet(company, rootObjKey);
					int keyIndex = workSheet.getWorkSheetBase().getMasterDataKeyIndex();
					MasterDataBase masterData = masterDataIF.loadWorkSheetMasterData(companyKey, rootObjKey, parentObjKey);
					wbsLocationWithoutSeqNo = masterData.getKeyIndexValue(keyIndex); 
					// The prefix is the master-data sequence number, so sequence 4 with key value
					// X gives "4 X".
					wbsLocation = String.format("%d %s", masterData.getSeqNo(), masterData.getKeyIndexValue(keyIndex));
				}catch(Exception e) {}
			}
			
		}catch (ServerException se) {
			_cat.warn("compute Issue wbs location failes !", se);
			return ;
		}
		catch (Exception e) {
			_cat.warn("fail to compute issue wbs location", e);
			return ;
		}
	}
	/**
	 * Returns gray when finished, and an empty string when terminated or when an open issue has no
	 * planned finish. Otherwise it compares the remaining days with the company thresholds: with
	 * alert days 7 and warn days 3, 10 remaining days gives green, 5 gives yellow, and 2 or any
	 * overdue negative count gives red.
	 */
	public String computeSpiColor() {
		// The condition reduces to: not terminated, and either finished or holding a non-empty
		// planned finish; a state flagged both finished and terminated gets an empty string.
		if (!isTerminateState() && (isFinishState() || getPlanFinishDate() != null && (getPlanFinishDate() == null || !getPlanFinishDate().isEmpty()))) {
			if (isFinishState()) {
				return "gray";
			}
			// Only reached for open issues with a planned finish, so getRemainingDays never
			// returns its sentinel here.
			Company company = companyIF.findCompany(companyKey);
			if (getRemainingDays() > company.getDaysBeforeDueToAlert()) {
				return "green";
			}
			else if (getRemainingDays() > company.getDaysBeforeDueToWarn()) {
				return "yellow";
			}
			else {
				return "red";
			}
		}
		return "";
	}
	

	
	/**
	 * Flattens the issue into an IssueBean whose constructor arguments are positional, so their
	 * order must match that constructor exactly. Dates become text in the company locale and time
	 * zone through the lazily resolved getters, and owner and manager use their display names.
	 * Remaining days, colour, WBS location, the bia copy and the close state are computed at call
	 * time, which may reach the injected services.
	 */
	public IssueBean getIssueBean() {		
			
		IssueBean issueBean = new IssueBean(companyKey,
				issueObjKey,
				rootObjKey,
				projName,
				parentObjKey,
				processKey,
				processInstanceKey,
				workflowStateKey,
				workflowStateInstanceKey,
				issueStateKey,
				issueStateName,
				processID,
				processName,
				workflowStateName,
				isMultiDecisionFlag,
				isIssueFinishedStateFlag,
				isIssueRejectedStateFlag,
				isWorkflowFinishedStateFlag,
				isWorkflowRejectedStateFlag,
				FormSetting.formatDateTime(deadline, getHttpLanguage().getLocale(), getTimeZone()),
				nextInCharge,
				priority,
				priorityName,
				summary,
				ownerKey,
				getOwnerDisplayName(),
				ownerOrgKey,
				ownerOrgName,
				managerKey,
				getManagerDisplayName(),
				managerOrgKey,
				managerOrgName,
				createdBy,
				createdByID,
				createdByName,
	            FormSetting.formatDateTime(createdAt, getHttpLanguage().getLocale(), getTimeZone()),
				parentObjType,
				parentObjProjOwnerKey,
				parentObjTopicOwnerKey,
				parentObjTaskOwnerKey,
	            FormSetting.formatDateTime(planStart, getHttpLanguage().getLocale(), getTimeZone()),
	            FormSetting.formatDateTime(planFinish, getHttpLanguage().getLocale(), getTimeZone()),
	            FormSetting.formatDateTime(actualFinish, getHttpLanguage().getLocale(), getTimeZone()),
				issueTypeKey,
				issueType,
				issueTypeProcessingMode,
				visibility,
				knowledgeType,
				getUdaValues(),
				description,
				solution,
				memo,
				isTaskFlowEnabledFlag,
				parentObjProjOwnerOrgKey,
				isProjArchivedFlag,
				getRemainingDays(),
				computeSpiColor(),
				getWBSLocation(),
				isFinishState() ? "true":"false",
						"",
						getIsArchivedFlag(),
						getBiaArray(),
						getAttachmentNumber(),
						isClose(),
						FormSetting.formatDate(lastModifiedAt, getHttpLanguage().getLocale(), getTimeZone()),
						originatorType,
						originatorKey,
						isAppliedSignatureFlag,
						errorCode,
						errorMessage,
						meetingInstanceKey,
						meetingSummary,
						meetingStartDate,
						meetingStartTime);
		return issueBean;	
	}
	
	/**
	 * Builds an issue that carries only an issue type key and UDA values, with zeros, empty
	 * strings and null timestamps elsewhere. init still runs, so the timestamp slots of the
	 * search-attribute array come out empty. udaValues needs at least 200 entries for the
	 * constructor's copy.
	 */
	public static Issue getPseudoIssue(final int issueTypeKey, final String[] udaValues) {
		return new Issue(0,
				"",
				"",
				0,
				0,
				"",
				0,
				0,
				0,
				0,
				0,
				0,
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				"",
				null,
				"",
				0,
				"",
				"",
				0,
				"",
				"",
				0,
				"",
				0,
				"",
				"",
				0,
				"",
				0,
				"",
				"",
				null,
				0,
				0,
				0,
				0,
				null,
				null,
				null,
				issueTypeKey,
				"",
				"",
				"",
				"",
				null,
				udaValues,
				"",
				"",
				"",
				"",
				0,
				"",
				"",
				0,
				"",
				0,
				"",
				0,
				"",
				0,
				0);
	}
	
	public int getCompanyKey() {
		return companyKey;
	}

	public void setCompanyKey(int companyKey) {
		this.companyKey = companyKey;
	}

	public String getCompanyLanguage() {
		// Most String getters from here on turn a null field into an empty string, while the
		// boolean checks and init read the raw fields. The flag, error-message and meeting-summary
		// getters near the end return the raw value.
		return companyLanguage == null ? "" : companyLanguage ;
	}

	public void setCompanyLanguage(String companyLanguage) {
		this.companyLanguage = companyLanguage;
	}

	public String getCompanyTimezoneId() {
		return companyTimezoneId == null ? "" : companyTimezoneId;
	}

	public void setCompanyTimezoneId(String companyTimezoneId) {
		this.companyTimezoneId = companyTimezoneId;
	}

	@Override
	public int getIssueObjKey() {
		return issueObjKey;
	}

	public void setIssueObjKey(int issueObjKey) {
		this.issueObjKey = issueObjKey;
	}

	@Override
	public int getRootObjKey() {
		return rootObjKey;
	}

	public void setRootObjKey(int rootObjKey) {
		this.rootObjKey = rootObjKey;
	}

	public String getProjName() {
		return projName == null ? "" : projName;
	}

	public void setProjName(String projName) {
		this.projName = projName;
	}

	@Override
	public int getParentObjKey() {
		return parentObjKey;
	}

	public void setParentObjKey(int parentObjKey) {
		this.parentObjKey = parentObjKey;
	}

	@Override
	public int getProcessKey() {
		return processKey;
	}

	public void setProcessKey(int processKey) {
		this.processKey = processKey;
	}

	@Override
	public int getProcessInstanceKey() {
		return processInstanceKey;
	}

	public void setProcessInstanceKey(int processInstanceKey) {
		this.processInstanceKey = processInstanceKey;
	}

	@Override
	public int getWorkflowStateKey() {
		return workflowStateKey;
	}

	public void setWorkflowStateKey(int workflowStateKey) {
		this.workflowStateKey = workflowStateKey;
	}

	@Override
	public int getWorkflowStateInstanceKey() {
		return workflowStateInstanceKey;
	}

	public void setWorkflowStateInstanceKey(int workflowStateInstanceKey) {
		this.workflowStateInstanceKey = workflowStateInstanceKey;
	}

	public int getIssueStateKey() {
		return issueStateKey;
	}

	public void setIssueStateKey(int issueStateKey) {
		this.issueStateKey = issueStateKey;
	}

	public String getIssueStateName() {
		return issueStateName == null ? "" : issueStateName;
	}

	public void setIssueStateName(String issueStateName) {
		this.issueStateName = issueStateName;
	}

	public String getProcessID() {
		return processID == null ? "" : processID;
	}

	public void setProcessID(String processID) {
		this.processID = processID;
	}

	public String getProcessName() {
		return processName == null ? "" : processName;
	}

	public void setProcessName(String processName) {
		this.processName = processName;
	}

	public String getWorkflowStateName() {
		return workflowStateName == null ? "" : workflowStateName;
	}

	public void setWorkflowStateName(String workflowStateName) {
		this.workflowStateName = workflowStateName;
	}

	public String getIsMultiDecisionFlag() {
		return isMultiDecisionFlag == null ? "" : isMultiDecisionFlag;
	}

	public void setIsMultiDecisionFlag(String isMultiDecisionFlag) {
		this.isMultiDecisionFlag = isMultiDecisionFlag;
	}

	public String getIsIssueFinishedStateFlag() {
		return isIssueFinishedStateFlag == null ? "" : isIssueFinishedStateFlag;
	}

	public void setIsIssueFinishedStateFlag(String isIssueFinishedStateFlag) {
		this.isIssueFinishedStateFlag = isIssueFinishedStateFlag;
	}

	public String getIsIssueRejectedStateFlag() {
		return isIssueRejectedStateFlag == null ? "" : isIssueRejectedStateFlag;
	}

	public void setIsIssueRejectedStateFlag(String isIssueRejectedStateFlag) {
		this.isIssueRejectedStateFlag = isIssueRejectedStateFlag;
	}

	public String getIsWorkflowFinishedStateFlag() {
		return isWorkflowFinishedStateFlag == null ? "" : isWorkflowFinishedStateFlag;
	}

	public void setIsWorkflowFinishedStateFlag(String isWorkflowFinishedStateFlag) {
		this.isWorkflowFinishedStateFlag = isWorkflowFinishedStateFlag;
	}

	public String getIsWorkflowRejectedStateFlag() {
		return isWorkflowRejectedStateFlag == null ? "" : isWorkflowRejectedStateFlag;
	}

	public void setIsWorkflowRejectedStateFlag(String isWorkflowRejectedStateFlag) {
		this.isWorkflowRejectedStateFlag = isWorkflowRejectedStateFlag;
	}

	public Timestamp getDeadline() {
		return deadline;
	}

	public void setDeadline(Timestamp deadline) {
		this.deadline = deadline;
	}

	public String getNextInCharge() {
		return nextInCharge == null ? "" : nextInCharge;
	}

	public void setNextInCharge(String nextInCharge) {
		this.nextInCharge = nextInCharge;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getPriorityName() {
		return priorityName == null ? "" : priorityName;
	}

	public void setPriorityName(String priorityName) {
		this.priorityName = priorityName;
	}

	@Override
	public String getSummary() {
		return summary == null ? "" : summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	@Override
	public int getOwnerKey() {
		return ownerKey;
	}

	public void setOwnerKey(int ownerKey) {
		this.ownerKey = ownerKey;
	}

	@Override
	public String getOwnerID() {
		return ownerID == null ? "" : ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public String getOwnerName() {
		return ownerName == null ? "" : ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	@Override
	public int getOwnerOrgKey() {
		return ownerOrgKey;
	}

	public void setOwnerOrgKey(int ownerOrgKey) {
		this.ownerOrgKey = ownerOrgKey;
	}

	public String getOwnerOrgName() {
		return ownerOrgName == null ? "" : ownerOrgName;
	}

	public void setOwnerOrgName(String ownerOrgName) {
		this.ownerOrgName = ownerOrgName;
	}

	@Override
	public int getManagerKey() {
		return managerKey;
	}

	public void setManagerKey(int managerKey) {
		this.managerKey = managerKey;
	}

	@Override
	public String getManagerID() {
		return managerID == null ? "" : managerID;
	}

	public void setManagerID(String managerID) {
		this.managerID = managerID;
	}

	public String getManagerName() {
		return managerName == null ? "" : managerName;
	}

	public void setManagerName(String managerName) {
		this.managerName = managerName;
	}

	@Override
	public int getManagerOrgKey() {
		return managerOrgKey;
	}

	public void setManagerOrgKey(int managerOrgKey) {
		this.managerOrgKey = managerOrgKey;
	}

	public String getManagerOrgName() {
		return managerOrgName == null ? "" : managerOrgName;
	}

	public void setManagerOrgName(String managerOrgName) {
		this.managerOrgName = managerOrgName;
	}

	@Override
	public int getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(int createdBy) {
		this.createdBy = createdBy;
	}

	public String getCreatedByID() {
		return createdByID == null ? "" : createdByID;
	}

	public void setCreatedByID(String createdByID) {
		this.createdByID = createdByID;
	}

	public String getCreatedByName() {
		return createdByName == null ? "" : createdByName;
	}

	public void setCreatedByName(String createdByName) {
		this.createdByName = createdByName;
	}

	public Timestamp getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Timestamp createdAt) {
		this.createdAt = createdAt;
	}

	@Override
	public int getParentObjType() {
		return parentObjType;
	}

	public void setParentObjType(int parentObjType) {
		this.parentObjType = parentObjType;
	}

	public int getParentObjProjOwnerKey() {
		return parentObjProjOwnerKey;
	}

	public void setParentObjProjOwnerKey(int parentObjProjOwnerKey) {
		this.parentObjProjOwnerKey = parentObjProjOwnerKey;
	}

	public int getParentObjTopicOwnerKey() {
		return parentObjTopicOwnerKey;
	}

	public void setParentObjTopicOwnerKey(int parentObjTopicOwnerKey) {
		this.parentObjTopicOwnerKey = parentObjTopicOwnerKey;
	}

	public int getParentObjTaskOwnerKey() {
		return parentObjTaskOwnerKey;
	}


	public void setParentObjTaskOwnerKey(int parentObjTaskOwnerKey) {
		this.parentObjTaskOwnerKey = parentObjTaskOwnerKey;
	}

	public Timestamp getPlanStart() {
		return planStart;
	}

	public void setPlanStart(Timestamp planStart) {
		this.planStart = planStart;
	}

	public Timestamp getPlanFinish() {
		return planFinish;
	}

	public void setPlanFinish(Timestamp planFinish) {
		this.planFinish = planFinish;
	}

	public Timestamp getActualFinish() {
		return actualFinish;
	}

	public void setActualFinish(Timestamp actualFinish) {
		this.actualFinish = actualFinish;
	}
	
	public Timestamp calculateActualFinish(){
		// Supplies the current time for a finished issue that has no recorded finish; otherwise it
		// returns the stored value, which may be null.
		return (actualFinish == null && isFinishState()? new Timestamp(System.currentTimeMillis()): actualFinish );
	}

	@Override
	public int getIssueTypeKey() {
		return issueTypeKey;
	}

	public void setIssueTypeKey(int issueTypeKey) {
		this.issueTypeKey = issueTypeKey;
	}

	public String getIssueType() {
		return issueType == null ? "" : issueType;
	}

	public void setIssueType(String issueType) {
		this.issueType = issueType;
	}

	public String getIssueTypeProcessingMode() {
		return issueTypeProcessingMode == null ? "" : issueTypeProcessingMode;
	}

	public void setIssueTypeProcessingMode(String issueTypeProcessingMode) {
		this.issueTypeProcessingMode = issueTypeProcessingMode;
	}

	public String getVisibility() {
		return visibility == null ? "" : visibility;
	}

	public void setVisibility(String visibility) {
		this.visibility = visibility;
	}

	public String getKnowledgeType() {
		return knowledgeType == null ? "" : knowledgeType;
	}

	public void setKnowledgeType(String knowledgeType) {
		this.knowledgeType = knowledgeType;
	}

	public Timestamp getLastModifiedAt() {
		return lastModifiedAt;
	}

	public void setLastModifiedAt(Timestamp lastModifiedAt) {
		this.lastModifiedAt = lastModifiedAt;
	}

	@Override
	public String getDescription() {
		return description == null ? "" : description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getSolution() {
		return solution == null ? "" : solution;
	}

	public void setSolution(String solution) {
		this.solution = solution;
	}

	public String getMemo() {
		return memo == null ? "" : memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getIsTaskFlowEnabledFlag() {
		return isTaskFlowEnabledFlag == null ? "" : isTaskFlowEnabledFlag;
	}

	public void setIsTaskFlowEnabledFlag(String isTaskFlowEnabledFlag) {
		this.isTaskFlowEnabledFlag = isTaskFlowEnabledFlag;
	}

	public int getParentObjProjOwnerOrgKey() {
		return parentObjProjOwnerOrgKey;
	}

	public void setParentObjProjOwnerOrgKey(int parentObjProjOwnerOrgKey) {
		this.parentObjProjOwnerOrgKey = parentObjProjOwnerOrgKey;
	}

	public String getIsProjArchivedFlag() {
		return isProjArchivedFlag == null ? "" : isProjArchivedFlag;
	}

	public void setIsProjArchivedFlag(String isProjArchivedFlag) {
		this.isProjArchivedFlag = isProjArchivedFlag;
	}

	@Override
	public String getIsArchivedFlag() {
		return isArchivedFlag == null ? "" : isArchivedFlag;
	}

	public void setIsArchivedFlag(String isArchivedFlag) {
		this.isArchivedFlag = isArchivedFlag;
	}

	/**
	 * Including self-archived and parent archived.
	 */
	public boolean isArchived() {
		return isSelfArchived() || isParentArchived();
	}

	/**
	 * Only self-archived. Default: false
	 */
	public boolean isSelfArchived() {
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}

	/**
	 * Parent archived. Default: false
	 */
	public boolean isParentArchived() {
		return isProjArchivedFlag != null && isProjArchivedFlag.equals("Y");
	}

	public int getAttachmentNumber() {
		return attachmentNumber;
	}

	public void setAttachmentNumber(int attachmentNumber) {
		this.attachmentNumber = attachmentNumber;
	}

	
	@Override
	public void setBeanSerialNumber(final int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}

	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}

	public int getOriginatorKey() {
		return originatorKey;
	}

	public void setOriginatorKey(int originatorKey) {
		this.originatorKey = originatorKey;
	}

	public int getOriginatorType() {
		return originatorType;
	}

	public void setOriginatorType(int originatorType) {
		this.originatorType = originatorType;
	}

	public void setPreviousProcessState(final TaskflowBase previousProcessState) {
		this.previousProcessState = previousProcessState;
	}

	public TaskflowBase getPreviousProcessState() {
		return previousProcessState;
	}


	@Override
	public void markLabel(final String name) {
		// Appends the name as given; duplicates are kept.
		invalidFieldNames.add(name);
	}
	
	@Override
	public String getValue(final String name) {
		// Reads the property through its getter by name, so "summary" calls getSummary and
		// "priority" yields the integer's text. A missing property, a failing getter or a null
		// value (whose toString throws) all give an empty string.
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		}
		catch(final Exception e){
			return "";
		}
	}
	
	public void setUdaValues(int index, String value){
		// Indices outside 0 to 199 are ignored without error.
		if(index >= 0 && index < udaValues.length){
			udaValues[index] = value;
		}
	}
	/**
	 * Leaves every data field at its Java default and does not run init, so the search-attribute
	 * slots and visibility stay null until they are set; call init after filling the fields.
	 */
	public Issue() {
        gradeLevelName = null;
        openDays = 0;
        tz = null;
        httpLanguage = null;
        initDone = false;
        wbsLocation = null;
        wbsLocationWithoutSeqNo = null;
        beanSerialNumber = -1;
        invalidFieldNames = new ArrayList<String>();
        pUtil = new PropertyUtilsBean();
	}

	@Override
	public boolean isCanViewByCounterSignToUser(User user) {
		// Looks up the counter-sign for this issue's current process position with object kind
		// "I". Viewing is allowed only when one exists, the user is among its signers and the user
		// has not finished signing.
		ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSign(user.getCompanyKey(), "I", getIssueObjKey(),
				getProcessKey(), getProcessInstanceKey(),
				getWorkflowStateKey(), getWorkflowStateInstanceKey(), "");
	    if(counterSign != null && taskFlowIF.isCounterSignToUser(counterSign.getCounterSignObjKey(), user.getUserKey())
	    		&& !counterSign.isFinishCounterSign(user.getCompanyKey(), counterSign.getCounterSignObjKey(), user.getUserKey())){
	    	return true;
	    }
		return false;
	}

	@Override
    public boolean isProcessSubstitutionIssue() {
        if (originatorKey > 0) {
            return true;
        }
        return false;
    }

    public StateInstance getStateInstance() {
    	// Any failure while loading returns null, which canDownloadAttachmentForDocSubstitution
    	// treats as permission granted.
    	try {
    		return taskFlowIF.loadStateInstance(getCompanyKey(), getWorkflowStateInstanceKey());
    	} catch (Exception e) {
    		return null;
    	}
    }

	public int getDocCreatedBy() {
		// For originator type 6 the creator is taken from the originating Doc; a failed lookup, or
		// any other originator, falls back to the issue's own creator.
		if (originatorType == 6 && originatorKey > 0) {
			try {
				Doc doc = docIF.getDoc(companyKey, originatorKey);
				return doc.getCreatedBy();
			} catch (Exception e) {}
		}
		return createdBy;
	}


	public boolean isProjectManager(User user) {
		try {
			// The root object's type picks where the team comes from: 1 the project, 21 the work
			// sheet. Any other type, a missing team or role, or any exception gives false.
			final int rootType = objectDaoIF.getObjType(rootObjKey);
			final Company company = companyIF.findCompany(companyKey);
			ProjTeam projTeam = null;
			if (rootType == 1) {
				projTeam = projectIF.getProjTeam(company, rootObjKey);
			} else if (rootType == 21) {
				projTeam = workSheetIF.getProjTeam(company, rootObjKey);
			}

			if (projTeam == null) {
				return false;
			}
			UserProjRole role = projTeam.getUserProjRole(user.getUserKey());
			return role != null && role.canManage();
		} catch (Exception e) {
			return false;
		}
	}


	public boolean isProcessExecutor(User user) {
		if (getNextInCharge() == null) {
			return false;
		}
		String nextInCharge = getNextInCharge();
		// Checks each parenthesised id in turn, cutting the text after every closing parenthesis.
		// Unlike isAppointedTo, this also matches entries marked done, for example user u1 in
		// "A(u1)*,B(u2)".
		int start = nextInCharge.indexOf("(");
		int end = nextInCharge.indexOf(")");
		while (start >= 0 && end >= 0) {
			String id = nextInCharge.substring(start + 1, end);
			if (id.equals(user.getUserID())) {
				return true;
			}
			nextInCharge = nextInCharge.substring(end + 1);
			start = nextInCharge.indexOf("(");
			end = nextInCharge.indexOf(")");
		}
		return false;
	}

	/**
	 * Checks run in order and the first one that grants wins: not a substitution, an originator
	 * type other than 6, no process instance, an open issue the user executes, or no loadable
	 * state instance. After that, the state's permission bits decide: 0x200 for project managers,
	 * 0x20 for the document's creator and 2 for anyone.
	 */
	public boolean canDownloadAttachmentForDocSubstitution(User user) {
		if (!isProcessSubstitutionIssue()) {
			return true;
		}
		if (getOriginatorType() != 6 ) {
			return true;
		}
		if (getProcessInstanceKey() == 0) {
			return true;
		}
		if (!isClose() && isProcessExecutor(user)) {
			return true;
		}
		StateInstance stateInstance = getStateInstance();
		if (stateInstance == null) {
			return true;
		}
		// Example: permission 0x200 lets a project manager download but refuses everyone else,
		// since bits 0x20 and 2 are clear; permission 0x22 lets anyone through via bit 2.
		if (isProjectManager(user) && (stateInstance.getPermission() & 0x200) > 0) {
			return true;
		}

		if (getDocCreatedBy() == user.getUserKey() && (stateInstance.getPermission() & 0x20) > 0) {
			return true;
		}

		if ((stateInstance.getPermission() & 2) > 0) {
			return true;
		}

		return false;
	}
	
	
	public String getIssueCounterSignUserDisplay(){
		// Uses the same object kind and process position as isCanViewByCounterSignToUser, but
		// without a company key; when there is no counter-sign the result is an empty string.
		ProcessCounterSign counterSign = taskFlowIF.getProcessCounterSignByObj("I", getIssueObjKey(),getProcessKey(), 
				   	getProcessInstanceKey(), getWorkflowStateKey(),
				   	getWorkflowStateInstanceKey(), "");
		if(counterSign != null) {
			return taskFlowIF.getCounterSignDisplay(counterSign.getCounterSignObjKey());
		}
		return "";
	}


	/**
	 * Returns an empty map for an ordinary issue. For a substitution the map holds objKey, and for
	 * originator type 6, 24 or 3 also obj with the loaded Doc, DocDelivery or TaskBase; a Doc also
	 * adds folderKey.
	 */
	public Map<String, Object> getProcessSubstitutionObject(final Company company, final User user) {
		final Map processSubstitutionMap = new HashMap();
		if (isProcessSubstitutionIssue()) {
			processSubstitutionMap.put("objKey", getOriginatorKey());
			if (getOriginatorType() == 6 ) {
                        final Doc doc = this.docIF.getDoc(getCompanyKey(), getOriginatorKey());
                        processSubstitutionMap.put("obj", doc);
                        // A doc whose parent is its root reports that parent directly as
                        // folderKey.
                        int findDocFolderKey = doc.getParentObjKey();
                        if (findDocFolderKey == doc.getRootObjKey()) {
                            processSubstitutionMap.put("folderKey", findDocFolderKey);
                        }
                        else {
                            int folderKey = -1;
                            // Walks upward from the doc's parent. If the current key loads as a
                            // folder for this user, that folder's key is used. If loading fails,
                            // the key is loaded as a Doc instead: when that Doc's parent differs
                            // from its root the walk continues with the parent, otherwise the
                            // parent becomes folderKey. Example: key 500 that fails as a folder
                            // but loads as a doc whose parent 100 equals its root gives folderKey
                            // 100. An exception from that Doc lookup ends both the loop and the
                            // method.
                            while (true) {
                                try {
                                    final Folder folder = this.folderIF.getFolder(company.getCompanyKey(), user.getUserKey(), findDocFolderKey);
                                    folderKey = folder.getFolderObjKey();
                                }
                                catch (Exception e) {
                                    final Doc newVersoinDoc = this.docIF.getDoc(getCompanyKey(), findDocFolderKey);
                                    if (newVersoinDoc.getParentObjKey() != newVersoinDoc.getRootObjKey()) {
                                        findDocFolderKey = newVersoinDoc.getParentObjKey();
                                        continue;
                                    }
                                    folderKey = newVersoinDoc.getParentObjKey();
                                }
                                processSubstitutionMap.put("folderKey", folderKey);
                                break;
                            }
                        }
                    }
                    else if (getOriginatorType() == 24 ) {
                        final DocDelivery docDelivery = this.docDeliveryIF.getDocDeliveryByDocDeliveryKey(getCompanyKey(), getOriginatorKey());
                        processSubstitutionMap.put("obj", docDelivery);
                    }else if(getOriginatorType() == 3){
                    	TaskBase taskBase = taskIF.getTaskBase(companyKey, getOriginatorKey());
                    	processSubstitutionMap.put("obj", taskBase);
                    }
        }
        return processSubstitutionMap;
    }

	public String getShowAttachmentFlag() {
		return showAttachmentFlag;
	}

	public void setShowAttachmentFlag(String showAttachmentFlag) {
		this.showAttachmentFlag = showAttachmentFlag;
	}
	
	/**
	 * Case-insensitive, so "y" also counts, unlike isAppliedSignature, which needs an exact "Y".
	 */
	public boolean isShowAttachment(){
		return "Y".equalsIgnoreCase(showAttachmentFlag);
	}

	public String getIsAppliedSignatureFlag() {
		return isAppliedSignatureFlag;
	}

	public void setIsAppliedSignatureFlag(String isAppliedSignatureFlag) {
		this.isAppliedSignatureFlag = isAppliedSignatureFlag;
	}

	public boolean isAppliedSignature() {
		return "Y".equals(isAppliedSignatureFlag);
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	
	public boolean hasError() {
		// Only code 1 counts as an error; other non-zero codes do not.
		return getErrorCode() == 1;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public int getMeetingInstanceKey() {
		return meetingInstanceKey;
	}

	public void setMeetingInstanceKey(int meetingInstanceKey) {
		this.meetingInstanceKey = meetingInstanceKey;
	}

	public String getMeetingSummary() {
		return meetingSummary;
	}

	public void setMeetingSummary(String meetingSummary) {
		this.meetingSummary = meetingSummary;
	}

	public int getMeetingStartDate() {
		return meetingStartDate;
	}

	public void setMeetingStartDate(int meetingStartDate) {
		this.meetingStartDate = meetingStartDate;
	}

	public int getMeetingStartTime() {
		return meetingStartTime;
	}

	public void setMeetingStartTime(int meetingStartTime) {
		this.meetingStartTime = meetingStartTime;
	}
	
    /**
     * Multiplying by 10000.0 makes the arithmetic double, because an eight-digit packed date times
     * 10000 would overflow int; since times run as hours*100 + minutes, ordering by this value
     * orders by date and then time.
     */
    public double getStartDateTime() {
        // Combines the packed date and time into one number: the date times 10000, plus the time.
        return meetingStartDate * 10000.0 + meetingStartTime;
    }
	

    public String getStartDateTimeString() {
        // Unpacks year*10000 + month*100 + day, and the time splits into hours and minutes by 100,
        // so time 930 prints as 09:30 and 1405 as 14:05.
        int year = meetingStartDate / 10000;
        int month = (meetingStartDate % 10000) / 100;
        int day = (meetingStartDate % 100);
        
    	return String.format("%d-%02d-%02d %02d:%02d", year, month, day, meetingStartTime / 100, meetingStartTime % 100);
	}

	public String getShowSignatureRecordFlag() {
		return showSignatureRecordFlag;
	}

	public void setShowSignatureRecordFlag(String showSignatureRecordFlag) {
		this.showSignatureRecordFlag = showSignatureRecordFlag;
	}
	
	
	public boolean isShowSignatureRecord(){
		// Case-insensitive, like isShowAttachment.
		return "Y".equalsIgnoreCase(showSignatureRecordFlag);
	}
	
}
