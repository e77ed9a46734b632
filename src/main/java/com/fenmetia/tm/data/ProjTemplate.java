/*
 * Holds one project-template row as plain fields, loaded by column position from a JDBC ResultSet,
 * and offers per-field getters and setters, yes/no flag tests, per-uda-set lookups and a copy of
 * selected fields into a FormSetting. Most derived answers are worked out from the raw fields on
 * each call, but the uda and sda arrays, the two access checks and the task-flow uda-set array are
 * computed once and cached in private fields. After that first use, setter calls on their source
 * fields are not seen by those methods. The task-flow set array is filled only by
 * getTaskFlowEnabledUdaSetList, so isTaskFlowEnabled(int) sees every slot as -1 until that method
 * has run once. Field names queued through markLabel are turned into input column names, with an
 * optional serial-number suffix, and passed to the FormSetting at the end of toFormSetting.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * Mutable bean with two ways to build it: the ResultSet constructor fills every column field at
 * once, and the no-arg constructor leaves ints at 0 and Strings at null until setters run.
 */
public class ProjTemplate implements FormBean{
	
	// basic information
	private int templateKey;
	private int companyKey;
	private int projObjKey;
	private String tmplName;
	private String tmplDesc;
	private String projType;
	private java.sql.Timestamp createdAt; 
	private int createdBy;
	
	// label, significant settings
	private String topicLabel;
	private String taskLabel;
	private String secondTaskLabel;
	private String thirdTaskLabel;          
	private String fourthTaskLabel;  
	private String fifthTaskLabel;
	private String sixthTaskLabel;
	private String checkTopicAccessFlag;
	private String checkTaskAccessFlag;
	private String isThreeTierFlag;
	
	// index setting
	private int taskKeyIndex;                           
	private int secondTaskKeyIndex;                     
	private int thirdTaskKeyIndex;                      
	private int fourthTaskKeyIndex; 
	private int fifthTaskKeyIndex;
	private int sixthTaskKeyIndex;
	private int taskSortingIndex;                      
	private int secondTaskSortingIndex;                
	private int thirdTaskSortingIndex;
	private int fourthTaskSortingIndex;
	private int fifthTaskSortingIndex;
	private int sixthTaskSortingIndex;
	/**
	 * sortTaskAscendingly treats any value above zero as ascending, and zero or a negative value
	 * as not ascending.
	 */
	private int taskSortingOrder;                      
	private int secondTaskSortingOrder;                
	private int thirdTaskSortingOrder; 
	private int fourthTaskSortingOrder; 
	private int fifthTaskSortingOrder;
	private int sixthTaskSortingOrder;

	// biaInvisib setting
	private String projBiaInvisibility;
	
	// prohibited setting
	private String prohibitTaskBatchEdit;
	private String prohibitTaskArchive;
	private String prohibitTaskMove;
	
	// some flags
	private String isGanttEnabledFlag; 
	private String isTaskFlowEnabledFlag;
	private String isDocFlowEnabledFlag;
	private String isDocDeliveryEnabledFlag;
	private String isDocSecurityEnabledFlag;
	private String isSPProjFlag;                     
	private String reportPeriod;                    
	private String loadCustomizedRptFlag;           
	private String useWorkingDayFlag;               
	/**
	 * Comma-separated uda set numbers; isUdaSetEnabled compares each set number against these
	 * tokens as decimal strings.
	 */
	private String enabledUdaSets;
	/**
	 * Comma-separated "key:value" pairs that getEnabledSdaSet parses, for example "0:3,2:5".
	 */
	private String enabledSdaSets;

	/**
	 * Comma-separated integers, parsed once into _taskflowEnabledUdasets by
	 * initialTaskFlowEnabledUdaSets.
	 */
	private String taskflowEnabledUdaSets;                            
	private String externalWorkflowEnabledUdaSets;		
	private String enabledUdasetConstraint;
	private String includeDataFlag;
	private String projResourceEnabledFlag;
	private String marsEnabledFlag;
	private String isFromImport;
	// PMI proejct
	// 1. project statement data
	private String objective;
	private String deliverables;
	/**
	 * Read with getLong, so the column is handled as a whole number rather than a decimal amount.
	 */
	private long budget;
	private String resources;
	private String assumptions;
	private String constraints;
	private String others;
	private int authorizedAt;
	// 2. project importance
	private int projImportance;
	// 3. CP
	private String cpMarkedByFlag;
	private int cpFloatCriteria;
	// 4. unique constraint
	private String udaSet0UniqueConstraint;
	private String udaSet1UniqueConstraint;
	private String udaSet2UniqueConstraint;
	private String udaSet3UniqueConstraint;
	private String udaSet4UniqueConstraint;
	private String udaSet6UniqueConstraint;
	private String udaSet7UniqueConstraint;
	private String sda0;
	private String sda1;
	private String sda2;
	private String sda3;
	/**
	 * Comma-separated rule keys, split into a list by getEmailNotifyRuleKeys.
	 */
	private String sda4;
	private String sda5;
	private String sda6;
	private String sda7;
	private String sda8;
	private String sda9;
	private String sda10;
	private String sda11;
	private String sda12;
	private String sda13;
	private String sda14;
	private String sda15;
	private String sda16;
	private String sda17;
	private String sda18;
	private String sda19;
	private String uda20;
	private String uda21;
	private String uda22;
	private String uda23;
	private String uda24;
	private String uda25;
	private String uda26;
	private String uda27;
	private String uda28;
	private String uda29;
	private String uda30;
	private String uda31;
	private String uda32;
	private String uda33;
	private String uda34;
	private String uda35;
	private String uda36;
	private String uda37;
	private String uda38;
	private String uda39;
	
	private String isXMLCreatedFlag;
	private String triggerEnabledFlag;
	private String isProjSettingAlterableFlag;
	private String emailNotifyRules;
	
	private String costManagementEnableFlag;

	
	private String dailyReportEnabledFlag;

	private String qualityIssueEnabledFlag;

	private String projPhotoEnabledFlag;

	private int customerKey;

	private String allowProjInfoEditByManager;
	
	/**
	 * Columns are read strictly by position, so the query's select list must have exactly this
	 * order, 1 through 126; inserting a column shifts every later field onto the wrong value.
	 */
	public ProjTemplate(ResultSet rs) throws SQLException {
		// Every read goes through the adapter rather than straight through rs, so its handling of
		// SQL NULLs and types applies to each column.
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
		this.templateKey = _rs.getInt(1);
		this.companyKey = _rs.getInt(2);
		this.projObjKey = _rs.getInt(3);
		this.tmplName = _rs.getString(4);
		this.tmplDesc = _rs.getString(5);
		this.projType = _rs.getString(6);
		this.createdAt = _rs.getTimestamp(7);
		this.createdBy = _rs.getInt(8);
		this.topicLabel = _rs.getString(9);
		this.taskLabel = _rs.getString(10);
		this.secondTaskLabel = _rs.getString(11);
		this.thirdTaskLabel = _rs.getString(12);
		this.fourthTaskLabel = _rs.getString(13);
		this.fifthTaskLabel = _rs.getString(14);
		this.sixthTaskLabel = _rs.getString(15);
		this.checkTopicAccessFlag = _rs.getString(16);
		this.checkTaskAccessFlag = _rs.getString(17);
		this.isThreeTierFlag = _rs.getString(18);
		this.taskKeyIndex = _rs.getInt(19);
		this.secondTaskKeyIndex = _rs.getInt(20);
		this.thirdTaskKeyIndex = _rs.getInt(21);
		this.fourthTaskKeyIndex = _rs.getInt(22);
		this.fifthTaskKeyIndex = _rs.getInt(23);
		this.sixthTaskKeyIndex = _rs.getInt(24);
		this.taskSortingIndex = _rs.getInt(25);
		this.secondTaskSortingIndex = _rs.getInt(26);
		this.thirdTaskSortingIndex = _rs.getInt(27);
		this.fourthTaskSortingIndex = _rs.getInt(28);
		this.fifthTaskSortingIndex = _rs.getInt(29);
		this.sixthTaskSortingIndex = _rs.getInt(30);
		this.taskSortingOrder = _rs.getInt(31);
		this.secondTaskSortingOrder = _rs.getInt(32);
		this.thirdTaskSortingOrder = _rs.getInt(33);
		this.fourthTaskSortingOrder = _rs.getInt(34);
		this.fifthTaskSortingOrder = _rs.getInt(35);
		this.sixthTaskSortingOrder = _rs.getInt(36);
		this.projBiaInvisibility = _rs.getString(37);
		this.prohibitTaskBatchEdit = _rs.getString(38);
		this.prohibitTaskArchive = _rs.getString(39);
		this.prohibitTaskMove = _rs.getString(40);
		this.isGanttEnabledFlag = _rs.getString(41);
		this.isTaskFlowEnabledFlag = _rs.getString(42);
		this.isDocFlowEnabledFlag = _rs.getString(43);
		this.isDocDeliveryEnabledFlag = _rs.getString(44);
		this.isDocSecurityEnabledFlag = _rs.getString(45);
		this.isSPProjFlag = _rs.getString(46);
		this.reportPeriod = _rs.getString(47);
		this.loadCustomizedRptFlag = _rs.getString(48);
		this.useWorkingDayFlag = _rs.getString(49);
		this.enabledUdaSets = _rs.getString(50);
		this.enabledSdaSets = _rs.getString(51);
		this.taskflowEnabledUdaSets = _rs.getString(52);
		this.externalWorkflowEnabledUdaSets = _rs.getString(53);
		this.enabledUdasetConstraint = _rs.getString(54);
		this.includeDataFlag = _rs.getString(55);
		this.projResourceEnabledFlag = _rs.getString(56);
		this.marsEnabledFlag = _rs.getString(57);
		this.isFromImport = _rs.getString(58);
		this.objective = _rs.getString(59);
		this.deliverables = _rs.getString(60);
		// Column 61 is the only one read as a long; the other numeric columns are read as int.
		this.budget = _rs.getLong(61);
		this.resources = _rs.getString(62);
		this.assumptions = _rs.getString(63);
		this.constraints = _rs.getString(64);
		this.others = _rs.getString(65);
		this.authorizedAt = _rs.getInt(66);
		this.projImportance = _rs.getInt(67);
		this.cpMarkedByFlag = _rs.getString(68);
		this.cpFloatCriteria = _rs.getInt(69);
		this.udaSet0UniqueConstraint = _rs.getString(70);
		this.udaSet1UniqueConstraint = _rs.getString(71);
		this.udaSet2UniqueConstraint = _rs.getString(72);
		this.udaSet3UniqueConstraint = _rs.getString(73);
		this.udaSet4UniqueConstraint = _rs.getString(74);
		this.udaSet6UniqueConstraint = _rs.getString(75);
		this.udaSet7UniqueConstraint = _rs.getString(76);
		this.sda0 = _rs.getString(77);
		this.sda1 = _rs.getString(78);
		this.sda2 = _rs.getString(79);
		this.sda3 = _rs.getString(80);
		this.sda4 = _rs.getString(81);
		this.sda5 = _rs.getString(82);
		this.sda6 = _rs.getString(83);
		this.sda7 = _rs.getString(84);
		this.sda8 = _rs.getString(85);
		this.sda9 = _rs.getString(86);
		this.sda10 = _rs.getString(87);
		this.sda11 = _rs.getString(88);
		this.sda12 = _rs.getString(89);
		this.sda13 = _rs.getString(90);
		this.sda14 = _rs.getString(91);
		this.sda15 = _rs.getString(92);
		this.sda16 = _rs.getString(93);
		this.sda17 = _rs.getString(94);
		this.sda18 = _rs.getString(95);
		this.sda19 = _rs.getString(96);
		this.uda20 = _rs.getString(97);
		this.uda21 = _rs.getString(98);
		this.uda22 = _rs.getString(99);
		this.uda23 = _rs.getString(100);
		this.uda24 = _rs.getString(101);
		this.uda25 = _rs.getString(102);
		this.uda26 = _rs.getString(103);
		this.uda27 = _rs.getString(104);
		this.uda28 = _rs.getString(105);
		this.uda29 = _rs.getString(106);
		this.uda30 = _rs.getString(107);
		this.uda31 = _rs.getString(108);
		this.uda32 = _rs.getString(109);
		this.uda33 = _rs.getString(110);
		this.uda34 = _rs.getString(111);
		this.uda35 = _rs.getString(112);
		this.uda36 = _rs.getString(113);
		this.uda37 = _rs.getString(114);
		this.uda38 = _rs.getString(115);
		this.uda39 = _rs.getString(116);
		this.isXMLCreatedFlag = _rs.getString(117);
		this.triggerEnabledFlag = _rs.getString(118);
		this.isProjSettingAlterableFlag = _rs.getString(119);
		this.emailNotifyRules = _rs.getString(120);
		this.costManagementEnableFlag = _rs.getString(121);
		this.dailyReportEnabledFlag = _rs.getString(122);
		this.qualityIssueEnabledFlag = _rs.getString(123);
		this.projPhotoEnabledFlag = _rs.getString(124);
		this.customerKey = _rs.getInt(125);
		// Instance initializers declared below, such as the arrays, the caches and pUtil, still
		// run before this body, because Java runs all field initializers ahead of the constructor
		// body.
		this.allowProjInfoEditByManager = _rs.getString(126);
	}
	
	
	/**
	 * initialUdaArray fills indexes 0 to 19 from uda20 to uda39, so index n holds uda(20+n).
	 */
	private String[] _udaArray = new String[40];
	/**
	 * Index n holds sdan for n from 0 to 19, filled by initialSdaArray.
	 */
	private String[] _sdaArray = new String[20];
	// uda sets with task flow enabled; unused slots hold -1
	private int[] _taskflowEnabledUdasets = {-1,-1,-1,-1,-1,-1,-1,-1,-1};
	
	/**
	 * Created fresh with each object; the getter hands back this same instance, so changes made
	 * through it stay on this template.
	 */
	private CtuDate authorizedAtCtuDate = new CtuDate();
 
	//	 display related method
	public void toFormSetting(FormSetting fs){
		// Int fields are written as decimal strings through string concatenation, while String
		// fields go in as stored and may be null. Only allow_proj_info_edit_by_manager goes
		// through its getter, so a null there becomes "".
		fs.put("template_key", "" + this.templateKey);
		fs.put("company_key", "" + this.companyKey);
		fs.put("proj_obj_key", "" + this.projObjKey);
		fs.put("tmpl_name", this.tmplName);
		fs.put("tmpl_desc", this.tmplDesc);
		fs.put("proj_type", this.projType);
		fs.put("topic_label", this.topicLabel);
		fs.put("task_label", this.taskLabel);
		fs.put("second_task_label",this.secondTaskLabel);
		fs.put("third_task_label", this.thirdTaskLabel);
		fs.put("fourth_task_label", this.fourthTaskLabel);
		fs.put("check_topic_access", this.checkTopicAccessFlag);
		fs.put("check_task_access", this.checkTaskAccessFlag);
		fs.put("is_three_tier", this.isThreeTierFlag);
		fs.put("task_key_index", "" + this.taskKeyIndex);
		fs.put("second_task_key_index", "" + this.secondTaskKeyIndex);
		fs.put("third_task_key_index", "" + this.thirdTaskKeyIndex);
		fs.put("fourth_task_key_index", "" + this.fourthTaskKeyIndex);            
		fs.put("task_sorting_index", "" + this.taskSortingIndex);             
		fs.put("second_task_sorting_index", "" + this.secondTaskSortingIndex);           
		fs.put("third_task_sorting_index", "" + this.thirdTaskSortingIndex);            
		fs.put("fourth_task_sorting_index", "" + this.fourthTaskSortingIndex);    
		fs.put("task_sorting_order", "" + this.taskSortingOrder);                     
		fs.put("second_task_sorting_order", "" + this.secondTaskSortingOrder);             
		fs.put("third_task_sorting_order", "" + this.thirdTaskSortingOrder);              
		fs.put("fourth_task_sorting_order", "" + this.fourthTaskSortingOrder);                
        fs.put("is_gantt_enabled_flag", this.isGanttEnabledFlag);      
        fs.put("is_task_flow_enabled_flag", this.isTaskFlowEnabledFlag);
        fs.put("is_doc_flow_enabled_flag", this.isDocFlowEnabledFlag);   
        fs.put("is_doc_delivery_enabled_flag", this.isDocDeliveryEnabledFlag);  
        fs.put("is_doc_security_enabled_flag", this.isDocSecurityEnabledFlag);  
        fs.put("is_sp_proj_flag", this.isSPProjFlag);        
        fs.put("report_period", this.reportPeriod);            
        fs.put("use_working_day_flag", this.useWorkingDayFlag); 
	    fs.put("enabled_uda_sets", this.enabledUdaSets);
	    fs.put("enabled_sda_sets", this.enabledSdaSets);
	    fs.put("proj_importance", this.projImportance + "");
	    fs.put("cp_marked_by_flag", this.cpMarkedByFlag);
	    fs.put("cp_float_criteria", this.cpFloatCriteria + "");
	    fs.put("udaset0_unique_constraint", this.udaSet0UniqueConstraint);
	    fs.put("udaset1_unique_constraint", this.udaSet1UniqueConstraint);
	    fs.put("udaset2_unique_constraint", this.udaSet2UniqueConstraint);
	    fs.put("udaset3_unique_constraint", this.udaSet3UniqueConstraint);
	    fs.put("udaset4_unique_constraint", this.udaSet4UniqueConstraint);
	    fs.put("udaset6_unique_constraint", this.udaSet6UniqueConstraint);
	    fs.put("udaset7_unique_constraint", this.udaSet7UniqueConstraint);
	    fs.put("cost_mgt_enable_flag", this.costManagementEnableFlag);
		fs.put("con_daily_report_enabled_flag", this.dailyReportEnabledFlag);
	    fs.put("quality_issue_enabled_flag", this.qualityIssueEnabledFlag);
		fs.put("is_proj_photo_enabled_flag", this.projPhotoEnabledFlag);
		// The key is camel case, unlike the underscore keys around it, so code that reads it back
		// must use this exact spelling.
		fs.put("customerKey", this.customerKey + "");
		fs.put("allow_proj_info_edit_by_manager", this.getAllowProjInfoEditByManager());
		// Runs last, after every value is written, and passes the names queued by markLabel to the
		// same FormSetting.
		markFormSettingLabel(fs);
	}  
	/*fill the sda array from the sda fields*/
	private void initialSdaArray(){
		// Copies the current sda0 to sda19 field values by reference; getSdaArray calls this only
		// once, so later setSdaN calls do not reach the array.
		_sdaArray[0] = sda0;
		_sdaArray[1] = sda1;
		_sdaArray[2] = sda2;
		_sdaArray[3] = sda3;
		_sdaArray[4] = sda4;
		_sdaArray[5] = sda5;
		_sdaArray[6] = sda6;
		_sdaArray[7] = sda7;
		_sdaArray[8] = sda8;
		_sdaArray[9] = sda9;
		_sdaArray[10] = sda10;
		_sdaArray[11] = sda11;
		_sdaArray[12] = sda12;
		_sdaArray[13] = sda13;
		_sdaArray[14] = sda14;
		_sdaArray[15] = sda15;
		_sdaArray[16] = sda16;
		_sdaArray[17] = sda17;
		_sdaArray[18] = sda18;
		_sdaArray[19] = sda19;
	}
	
	/**
	 * Maps uda20 to uda39 onto indexes 0 to 19, so getUdaValue needs an index already based on
	 * zero, not the uda number.
	 */
	private void initialUdaArray(){
		_udaArray[0] = uda20;
		_udaArray[1] = uda21;
		_udaArray[2] = uda22;
		_udaArray[3] = uda23;
		_udaArray[4] = uda24;
		_udaArray[5] = uda25;
		_udaArray[6] = uda26;
		_udaArray[7] = uda27;
		_udaArray[8] = uda28;
		_udaArray[9] = uda29;
		_udaArray[10] = uda30;
		_udaArray[11] = uda31;
		_udaArray[12] = uda32;
		_udaArray[13] = uda33;
		_udaArray[14] = uda34;
		_udaArray[15] = uda35;
		_udaArray[16] = uda36;
		_udaArray[17] = uda37;
		_udaArray[18] = uda38;
		_udaArray[19] = uda39;
	
	}	
		
	
	/**
	 * Once-only guards for the lazy array fills; they are never reset, not even by the setters.
	 */
	private boolean initializedUdaArray = false;
	private boolean initializedSdaArray = false;
	
	/**
	 * Fills the array on the first call only, so setUda20 to setUda39 calls made after that first
	 * call are not seen by getUdaValue.
	 */
	private String[] getUdaArray(){
		if(!initializedUdaArray){
			initialUdaArray();
			initializedUdaArray = true;
		}
		return _udaArray;
	}
	
	private String[] getSdaArray(){
		if(!initializedSdaArray){
			initialSdaArray();
			initializedSdaArray = true;
		}
		return _sdaArray;
	}
	
	/**
	 * These hold the cached results of checkTopicAccess and checkTaskAccess. They are public, but
	 * they only hold the derived value after those methods have run once; before that they read
	 * false.
	 */
	public boolean _checkTopicAccess = false;
	public boolean _checkTaskAccess = false;
	private boolean initializedCheckTopicAccess = false;
	private boolean initializedCheckTaskAccess = false;
	private boolean initializedTaskFlowEnabledUdaSets = false;
	
	/**
	 * Fills the slots in token order and skips tokens that are not integers without using up a
	 * slot. For example, "2,x,4" gives {2,4,-1,-1,-1,-1,-1,-1,-1}.
	 */
	private void initialTaskFlowEnabledUdaSets() {
		List _enabledTFUdaSets = CtuUtil.makeTokens(this.taskflowEnabledUdaSets, ",");
		Iterator _ite = _enabledTFUdaSets.iterator();
		int _i = 0 ;
		while (_ite.hasNext())
		{
			try{
				// _i moves on only after a successful parse, so a skipped token leaves no gap in
				// the array.
				_taskflowEnabledUdasets[_i] = Integer.parseInt((String)_ite.next());
				_i ++;
			}catch(NumberFormatException e)
			{
				//ignore and do nothing
			}
		}
	}
    /**
     * Only the exact string "Y" gives true, and null gives false. The result is fixed on the first
     * call, so a later setCheckTopicAccessFlag does not change what this returns.
     */
    public boolean checkTopicAccess() {
    	if (!initializedCheckTopicAccess) {  // delayed evaluating checkTopicAccessFlag
    		_checkTopicAccess = checkTopicAccessFlag != null && checkTopicAccessFlag.equals("Y");
    		initializedCheckTopicAccess = true;
    	}
    	return _checkTopicAccess;
    }
	
    /**
     * Same once-only caching as checkTopicAccess, applied to checkTaskAccessFlag.
     */
    public boolean checkTaskAccess() {
    	if (!initializedCheckTaskAccess) {  // delayed evaluating checkTaskAccessFlag
    		_checkTaskAccess = checkTaskAccessFlag != null && checkTaskAccessFlag.equals("Y");
    		initializedCheckTaskAccess = true;
    	}
    	return _checkTaskAccess;
    }
	
    /**
     * Reads the flag on every call, so a setter change takes effect at once; null or anything
     * other than "Y" gives false.
     */
    public boolean isTaskFlowEnabled(){
    	return this.isTaskFlowEnabledFlag != null && 	this.isTaskFlowEnabledFlag.equals("Y");
    }
    
    /**
     * Returns all nine slots, including the -1 fillers, so the list always has nine elements. It
     * also serves as the one trigger that fills the array that containUdaSet reads.
     */
    public List<Integer> getTaskFlowEnabledUdaSetList(){
    	if(!initializedTaskFlowEnabledUdaSets){
    		this.initialTaskFlowEnabledUdaSets();
    		this.initializedTaskFlowEnabledUdaSets = true;
    	}
		// A new list on each call, so a caller that changes it does not touch the cached array.
		List<Integer> resultList = new ArrayList<Integer>();
		for(int i = 0 ; i < 	_taskflowEnabledUdasets.length ; i ++){
			resultList.add(_taskflowEnabledUdasets[i]);
		}
    	return resultList;
    }
    
    /**
     * A set of -1 passes even when task flow is off. Set 103 needs only the template-wide flag,
     * and any other set needs the flag plus a match in _taskflowEnabledUdasets.
     */
    public boolean isTaskFlowEnabled(int udaSet){
    	// Checked first because containUdaSet would otherwise match -1 against the filler slots.
    	if(udaSet == -1)
    		return true;
    	if (isTaskFlowEnabled() && udaSet == 103)
    		return true;
    	else
    		return isTaskFlowEnabled() && containUdaSet(udaSet);
    }
    
    /**
     * Linear scan of the nine slots. It reads the array as it stands, so it returns false for any
     * set other than -1 until getTaskFlowEnabledUdaSetList has filled the array.
     */
    private boolean containUdaSet(int udaSet){
     	int i;
    	for(i = 0; i < _taskflowEnabledUdasets.length ; i ++){
    		if(_taskflowEnabledUdasets[i] == udaSet)
    			return true;
    	}
    	return false;
    }
	
  
    // Retrieves value from project-level UDA
    public String getUdaValue(int udaRefNo){
    	// ProjUda decides whether the number counts as project level and how it maps to an array
    	// index. Numbers it rejects give null, and values come from the once-filled uda array.
    	if(ProjUda.isProjectUDA(udaRefNo))
        	return getUdaArray()[ProjUda.udaLevelRefNo_2_SeqBasedOnZero(udaRefNo)]; // uda value
    	else 
    		return null;
    }
    
    // Retrieves value from project-level SDA
    public String getSdaValue(int sdaRefNo){
    	// Accepts 0 to 19 only, matching getMinSdaRefNo and getMaxSdaRefNo. For example, 5 returns
    	// the cached sda5, and 20 or -1 returns null.
    	if((sdaRefNo < 0) || (sdaRefNo > 19)) return  null;
        return getSdaArray()[sdaRefNo-0];
        	
    }
    
    /**
     * Fixed at 20, the number of uda fields from uda20 to uda39.
     */
    public int getUdaSize(){
    	return 20;
    }
    
    public int getSdaSize(){
    	return 20;
    }
    
    /**
     * Together with getMaxUdaRefNo this gives 40 to 59 inclusive, which is 20 numbers, the same as
     * getUdaSize.
     */
    public int getMinUdaRefNo(){
    	return 40;
    }
    
    public int getMinSdaRefNo(){
    	return 0;
    }
    
    public int getMaxUdaRefNo(){
    	return 59;
    }
    
    public int getMaxSdaRefNo(){
    	return 19;
    }
  
    // Returns uda set currently enabled by template.
	public List getEnabledUdaSetList() {
		// A null or empty field gives an empty list; otherwise CtuUtil.makeTokens splits the
		// string on commas.
		List udaSetList = new LinkedList();
		
		if(enabledUdaSets != null && enabledUdaSets.length() > 0) 
	        udaSetList = CtuUtil.makeTokens(enabledUdaSets , ",");
		
	    return udaSetList;		
	}
	
	/**
	 * An empty or blank field shows everything. Entries that fail Integer.parseInt, including ones
	 * with spaces around the number, are skipped. For example, with "3,x,7", showBIA(7) is false
	 * and showBIA(5) is true.
	 */
	public boolean showBIA(int biaRefNo) {
		if (projBiaInvisibility == null || projBiaInvisibility.trim().length() == 0) return true;
		String[] invisibleBIAs = projBiaInvisibility.split(",");
		
		for (String invisibleBIA : invisibleBIAs) {
			int iBIA = 0;
			try {
				iBIA = Integer.parseInt(invisibleBIA);
			} catch(NumberFormatException e) {
				continue;
			}
			
			if (biaRefNo == iBIA) return false;
		}
		
		return true;
	}
	
	// Returns true if Gantt View is enabled
    public boolean isGanttEnabled(){
    		// Needs both the flag equal to "Y" and a "0:value" pair in enabledSdaSets. equals is
    		// called on the flag, so the flag must be non-null here.
    		return(isGanttEnabledFlag.equals("Y") && isSdaSetEnabled(0));
    }
    
    /**
     * Returns true if UdaSet is enabled; false if not.
     */
    public boolean isUdaSetEnabled(int _udaSet){
    	// Sets -1, 0, 1 and 5 always count as enabled, whatever enabledUdaSets holds.
    	if(_udaSet == -1 || _udaSet == 0 || _udaSet == 1 || _udaSet == 5) return true;
		List udaSetList = getEnabledUdaSetList();
		// Matches whole tokens as strings, so "3" matches only a token exactly equal to "3".
		return udaSetList.contains("" + _udaSet);
    }
    
    /**
     * Returns true if Custom Settings (DB based) is enabled
     */
    public boolean isSdaSetEnabled(int _udaSet){
    	// True when getEnabledSdaSet finds a mapping for the set, that is, when it returns
    	// anything other than -999.
    	return(getEnabledSdaSet(_udaSet) != -999);
    }
	
    /**
     * Returns true if custom Gantt XML is created
     */
    public boolean isXMLCreated(){
    	// Unlike the null-safe tests such as isTriggerEnabled, this calls equals on the field, so
    	// the field must be non-null.
    	return (isXMLCreatedFlag.equals("Y"));

	}
    
    // Returns SDA set currently enabled by template.
    public int getEnabledSdaSet(int _udaSet){
    	// Every failure path returns -999, which isSdaSetEnabled tests for.
    	int noSdaSetEnabled = -999;
    	// Only sets -1 to 7 can have a mapping; anything outside that range gives -999 without
    	// parsing.
    	if(_udaSet < -1 || _udaSet > 7) return noSdaSetEnabled;
    	int idx = 0;
    	String key = "";
    	String value = "";
    	// The getter turns null into "", so the length check below is safe.
    	String sdaSetList = getEnabledSdaSets();
    	// A string with no ':' anywhere cannot hold a pair, so parsing is skipped.
    	if(sdaSetList.length() == 0 || (sdaSetList.indexOf(":") < 0)) return noSdaSetEnabled;
		List udaSdaSetMatchList = CtuUtil.makeTokens(sdaSetList, ",");
		Iterator iter = udaSdaSetMatchList.iterator();
		while(iter.hasNext()){
			// Reset for each pair so that values from an earlier token cannot leak into the next
			// one.
			idx = 0;
			key = "";
			value = "";
			String sdaUdaMatch = (String)iter.next();
			// Splits a pair such as "2:5" into key "2" and value "5". Tokens that do not split
			// into exactly two parts are ignored.
			StringTokenizer tokenizer = new StringTokenizer(sdaUdaMatch, ":");
			if(tokenizer.countTokens() == 2){
				while (tokenizer.hasMoreTokens()) { 
					if(idx == 0) key = tokenizer.nextToken();
					if(idx == 1) value = tokenizer.nextToken();
					idx++;
				}
				// The first pair whose key matches wins. If either side is not an integer, the
				// exception is swallowed and the scan goes on to the next pair. For example,
				// "0:3,2:5" with _udaSet 2 returns 5.
				try{
					int keyValue = Integer.parseInt(key);
					if(keyValue == _udaSet) return Integer.parseInt(value);
				}catch(Exception e) 
				{
				}
			}
		}
	    return noSdaSetEnabled;
    }
    
    /*get the out put correct task label*/
    public String getTaskLabel(int _udaSet){
    	// Sets 2, 3 and 4 use the second to fourth labels, 6 uses the fifth and 7 the sixth. Every
    	// other set, including 0, 1, 5 and -1, falls back to taskLabel. The raw field comes back
    	// and may be null, unlike from getTaskLabel().
    	String _taskLabel = "";
    	switch (_udaSet) {
		case 2:
			_taskLabel = this.secondTaskLabel;
			break;
		case 3:
			_taskLabel = this.thirdTaskLabel;
			break;
		case 4:
			_taskLabel = this.fourthTaskLabel;
			break;
		case 6:
			_taskLabel = this.fifthTaskLabel;
			break;
		case 7:
			_taskLabel = this.sixthTaskLabel;
			break;
		default:
			_taskLabel = this.taskLabel;
			break;
		}
		return _taskLabel;
    }
    
    /**
     * Only sets 0, 2, 3, 4, 6 and 7 have key indexes. Sets 1 and 5 and any other value give -1,
     * unlike getTaskLabel, which falls back to the first label.
     */
    public int getTaskKeyIndex(int _udaSet){
    	int _taskKeyIndex = -1;
    	switch(_udaSet){
    	case 0:
    		_taskKeyIndex = taskKeyIndex;
    		break;
    	case 2:
            _taskKeyIndex = secondTaskKeyIndex;  
            break;
    	case 3:
           _taskKeyIndex = thirdTaskKeyIndex;
           break;
    	case 4:
           _taskKeyIndex = fourthTaskKeyIndex;
           break;
    	case 6:
           _taskKeyIndex = fifthTaskKeyIndex;
           break;
    	case 7:
           _taskKeyIndex = sixthTaskKeyIndex;
           break;
    	default:
    		_taskKeyIndex = -1;
    	}
    	return _taskKeyIndex;
    }
    
    /* indexed by uda set + 1 */
    public int[] getTaskKeyIndexArray() {
    	// Position n holds the key index for uda set n-1. For example, position 1 is set 0, 3 is
    	// set 2, 5 is set 4, 7 is set 6 and 8 is set 7; positions 0, 2, 6 and 9 to 12 hold -1. A
    	// new array is built on each call.
    	int[] _dummyArray = {-1,taskKeyIndex,-1,secondTaskKeyIndex,thirdTaskKeyIndex,fourthTaskKeyIndex,-1,fifthTaskKeyIndex,sixthTaskKeyIndex,-1,-1,-1,-1};
    	return _dummyArray;
    }
    
    /**
     * Uses the same set-to-field mapping as getTaskKeyIndex, with -1 for sets that have no sorting
     * index.
     */
    public int getTaskSortingIndex (int _udaSet) {
    	int _taskSortingIndex = -1;
    	switch(_udaSet){
    	case 0:
    		_taskSortingIndex = taskSortingIndex;
    		break;
    	case 2:
            _taskSortingIndex = secondTaskSortingIndex;  
            break;
    	case 3:
           _taskSortingIndex = thirdTaskSortingIndex;
           break;
    	case 4:
           _taskSortingIndex = fourthTaskSortingIndex;
           break;
    	case 6:
    		_taskSortingIndex = fifthTaskSortingIndex;
        break;
    	case 7:
    		_taskSortingIndex = sixthTaskSortingIndex;	
        break;
    	default:
    		_taskSortingIndex = -1;
    	}
    	return _taskSortingIndex;
    }
    
    /**
     * Sets that have no sorting order get -1 and so read as not ascending, the same as a stored
     * order of 0.
     */
    public boolean sortTaskAscendingly (int _udaSet)
    {
    	int _taskSortingOrder = -1;
    	switch(_udaSet){
    	case 0:
    		_taskSortingOrder = taskSortingOrder;
    		break;
    	case 2:
            _taskSortingOrder = secondTaskSortingOrder;  
            break;
    	case 3:
           _taskSortingOrder = thirdTaskSortingOrder;
           break;
    	case 4:
           _taskSortingOrder = fourthTaskSortingOrder;
           break;
    	case 6:
    		_taskSortingOrder = fifthTaskSortingOrder;
        break;
    	case 7:
    		_taskSortingOrder = sixthTaskSortingOrder;	
        break;
    	default:
    		_taskSortingOrder = -1;
    	}
    	return _taskSortingOrder > 0;
    } 
    
    /**
     * Only key indexes below 10000 count as uda indexes. For example, 7 returns 7 and 10003
     * returns -1, and an unmapped set passes its -1 straight through.
     */
    public int getTaskUdaKeyIndex (int _udaSet)
    {
    	int _taskKeyIndex = getTaskKeyIndex(_udaSet);
    	if(_taskKeyIndex >= 10000)
    		_taskKeyIndex = -1;
    	return _taskKeyIndex;
    }
    
    /**
     * The reverse split: 10003 gives sda index 3, while 7 or an unmapped set gives -1.
     */
    public int getTaskSdaKeyIndex (int _udaSet)
    {
    	int _taskKeyIndex = getTaskKeyIndex(_udaSet);
    	if(_taskKeyIndex>=10000)
    	{
    		_taskKeyIndex = _taskKeyIndex - 10000;
    	}
    	else
    	{
    		_taskKeyIndex = -1;
    	}
    	return _taskKeyIndex;
    }
    
    public boolean includeData(){
    	// Calls equals on the field, so includeDataFlag must be non-null; the same holds for the
    	// next four tests and for isDocFlowEnabled and isDocSecurityEnabled.
    	return(includeDataFlag.equals("Y"));
    }
    
    
    public boolean isProjResourceEnabled(){
    	return(projResourceEnabledFlag.equals("Y"));
    }

    public boolean isFromImport(){
    	return(isFromImport.equals("Y"));
    }
    
    public boolean isMarsEnabled(){
        return(marsEnabledFlag.equals("Y"));
    }

	public boolean isCostManagementEnabled() {
		return(costManagementEnableFlag.equals("Y"));
	}
    
	/**
	 * Written as "Y".equals, so a null flag gives false, as in the three tests that follow.
	 */
	public boolean isDailyReportEnabled() {
		return("Y".equals(dailyReportEnabledFlag));
	}
	
	public boolean isQualityIssueEnabled() {
		return("Y".equals(qualityIssueEnabledFlag));
	}
	
	public boolean isProjPhotoEnabled() {
		return("Y".equals(projPhotoEnabledFlag));
	}

	public boolean isAllowProjInfoEditByManager(){
		return("Y".equals(allowProjInfoEditByManager));
	}

	/**
	 * Returns the instance created with the object; nothing shown here fills it from the int
	 * authorizedAt.
	 */
	public CtuDate getAuthorizedAtCtuDate() {
		return authorizedAtCtuDate;
	}
    
    
    
    public boolean isDocFlowEnabled(){
    	return(this.isDocFlowEnabledFlag.equals("Y"));
    }
    
    public boolean isDocSecurityEnabled(){
    	return(this.isDocSecurityEnabledFlag.equals("Y"));
    }

    
    public boolean isTriggerEnabled()  {
    	return(this.triggerEnabledFlag != null && this.triggerEnabledFlag.equals("Y"));
    }
    
    public boolean isProjSettingAlterable()  {
    	return(this.isProjSettingAlterableFlag != null && this.isProjSettingAlterableFlag.equals("Y"));
    }
    
    /**
     * Calls equals on cpMarkedByFlag, so the field must be non-null, and the same holds for
     * isCPMarkedByMaxFloat.
     */
    public boolean isCPMarkedByLongestPath() {
    	return(this.cpMarkedByFlag.equals("P"));
    }
    
    public boolean isCPMarkedByMaxFloat(){
    	return(this.cpMarkedByFlag.equals("F"));
    }
    
    public boolean isThreeTier(){
    	return(this.isThreeTierFlag != null && isThreeTierFlag.equals("Y"));
    }
    
    /**
     * Plain negation, so a null or non-"Y" tier flag counts as two-tier.
     */
    public boolean isTwoTier(){
    	return !isThreeTier();
    }
    
    public List getEmailNotifyRuleKeys(){
    	List result = new LinkedList();
    	// A null field gives an empty list. An empty string is still passed to makeTokens, which
    	// decides the result for it.
    	if(emailNotifyRules == null) return result;
    	result = CtuUtil.makeTokens(emailNotifyRules, ",");
    	return result;
    }
	public boolean isSPProject(){
		return this.isSPProjFlag != null && this.isSPProjFlag.equals("Y");
	}
	
	/**
	 * default no-arg constructor
	 */
	public ProjTemplate(){
		
	}
	
	/**
	 * The plain getters and setters below store and return values as they are. Getters that return
	 * String turn null into "", so two objects can give the same getter output while their fields
	 * differ between null and "".
	 */
	public int getTemplateKey(){
		return this.templateKey;
	}
	public void setTemplateKey(int i){
		this.templateKey = i;
	}
	
	public int getCompanyKey(){
		return this.companyKey;
	}
	public void setCompanyKey(int i){
		this.companyKey = i;
	}

	public int getProjObjKey(){
		return this.projObjKey;
	}
	
	public void setProjObjKey(int i){
		this.projObjKey = i;
	}
	
	public String getTmplName(){
		return this.tmplName == null? "" : this.tmplName;
	}
	
	public void setTmplName(String s){
		this.tmplName = s;
	}

	public String getTmplDesc(){
		return this.tmplDesc == null? "" : this.tmplDesc;
	}
	
	public void setTmplDesc(String s){
		this.tmplDesc = s;
	}	
	
	public String getProjType(){
		return this.projType == null? "" : this.projType ;
	}
	
	public void setProjType(String s){
		this.projType = s;
	}
	
	public java.sql.Timestamp getCreatedAt(){
		return this.createdAt;
	}
	
	public void setCreatedAt(java.sql.Timestamp t){
		this.createdAt = t;
	}
	
	public int getCreatedBy(){
		return this.createdBy;
	}
	
	public void setCreatedBy(int i){
		this.createdBy =  i;
	}
	
	public String getTopicLabel(){
		return this.topicLabel == null? "" : this.topicLabel ;
	}
	
	public void setTopicLabel(String s){
		this.topicLabel = s;
	}
	
	public String getTaskLabel(){
		return this.taskLabel == null? "" : this.taskLabel ;
	}
	
	public void setTaskLabel(String s){
		this.taskLabel = s;
	}
	
	public String getSecondTaskLabel(){
		return this.secondTaskLabel == null? "" : this.secondTaskLabel ;
	}
	
	public void setSecondTaskLabel(String s){
		this.secondTaskLabel = s;
	}
	
	public String getThirdTaskLabel(){
		return this.thirdTaskLabel == null? "" : this.thirdTaskLabel ;
	}
	
	public void setThirdTaskLabel(String s){
		this.thirdTaskLabel = s;
	}
	
	public String getFourthTaskLabel(){
		return this.fourthTaskLabel == null? "" : this.fourthTaskLabel  ;
	}
	
	public void setFourthTaskLabel(String s){
		this.fourthTaskLabel = s;
	}
	
	public String getFifthTaskLabel(){
		return this.fifthTaskLabel == null? "" : this.fifthTaskLabel  ;
	}
	
	public void setFifthTaskLabel(String s){
		this.fifthTaskLabel = s;
	}
	
	public String getSixthTaskLabel(){
		return this.sixthTaskLabel == null? "" : this.sixthTaskLabel  ;
	}
	
	public void setSixthTaskLabel(String s){
		this.sixthTaskLabel = s;
	}
	
	/**
	 * Setting this flag after checkTopicAccess has run once leaves the cached result unchanged.
	 */
	public String getCheckTopicAccessFlag(){
		return this.checkTopicAccessFlag == null? "" : this.checkTopicAccessFlag ;
	}
	
	public void setCheckTopicAccessFlag(String s){
		this.checkTopicAccessFlag = s;
	}

	public String getCheckTaskAccessFlag(){
		return this.checkTaskAccessFlag == null? "" : this.checkTaskAccessFlag ;
	}
	
	public void setCheckTaskAccessFlag(String s){
		this.checkTaskAccessFlag = s;
	}
	
	public String getIsThreeTierFlag(){
		return this.isThreeTierFlag == null? "" : this.isThreeTierFlag ;
	}
	
	public void setIsThreeTierFlag(String s){
		this.isThreeTierFlag = s;
	}
	
	/**
	 * This no-arg form always returns the first key index; the int overload picks the field by uda
	 * set instead.
	 */
	public int getTaskKeyIndex(){
		return this.taskKeyIndex;
	}
	
	/**
	 * A value of 10000 or more switches the uda set 0 key from a uda index to an sda index; see
	 * getTaskSdaKeyIndex.
	 */
	public void setTaskKeyIndex(int i){
		this.taskKeyIndex = i;
	}
	
	public int getSecondTaskKeyIndex(){
		return this.secondTaskKeyIndex;
	}
	public void setSecondTaskKeyIndex(int i){
		this.secondTaskKeyIndex = i;
	}
	
	public int getThirdTaskKeyIndex(){
		return this.thirdTaskKeyIndex;
	}
	public void setThirdTaskKeyIndex(int i){
		this.thirdTaskKeyIndex = i;
	}
	
	public int getFourthTaskKeyIndex(){
		return this.fourthTaskKeyIndex;
	}
	
	public void setFourthTaskKeyIndex(int i){
		this.fourthTaskKeyIndex = i;
	}
	
	public int getFifthTaskKeyIndex(){
		return this.fifthTaskKeyIndex;
	}
	
	public void setFifthTaskKeyIndex(int i){
		this.fifthTaskKeyIndex = i;
	}
	
	public int getSixthTaskKeyIndex(){
		return this.sixthTaskKeyIndex;
	}
	
	public void setSixthTaskKeyIndex(int i){
		this.sixthTaskKeyIndex = i;
	}
	
	public int getTaskSortingIndex(){
		return this.taskSortingIndex;
	}
	
	public void setTaskSortingIndex(int i){
		this.taskSortingIndex = i;
	}

	public int getSecondTaskSortingIndex(){
		return this.secondTaskSortingIndex;
	}
	
	public void setSecondTaskSortingIndex(int i){
		this.secondTaskSortingIndex = i;
	}
	
	public int getThirdTaskSortingIndex(){
		return this.thirdTaskSortingIndex;
	}
	
	public void setThirdTaskSortingIndex(int i){
		this.thirdTaskSortingIndex = i;
	}
	
	public int getFourthTaskSortingIndex(){
		return this.fourthTaskSortingIndex;
	}
	
	public void setFourthTaskSortingIndex(int i){
		this.fourthTaskSortingIndex = i;
	}
	
	public int getFifthTaskSortingIndex(){
		return this.fifthTaskSortingIndex;
	}
	
	public void setFifthTaskSortingIndex(int i){
		this.fifthTaskSortingIndex = i;
	}
	
	public int getSixthTaskSortingIndex(){
		return this.sixthTaskSortingIndex;
	}
	
	public void setSixthTaskSortingIndex(int i){
		this.sixthTaskSortingIndex = i;
	}
	
	public int getTaskSortingOrder(){
		return this.taskSortingOrder;
	}
	
	public void setTaskSortingOrder(int i){
		this.taskSortingOrder = i;
	}
	
	public int getSecondTaskSortingOrder(){
		return this.secondTaskSortingOrder;
	}
	
	public void setSecondTaskSortingOrder(int i){
		this.secondTaskSortingOrder = i;
	}
	
	public int getThirdTaskSortingOrder(){
		return this.thirdTaskSortingOrder;
	}
	
	public void setThirdTaskSortingOrder(int i){
		this.thirdTaskSortingOrder = i;
	}
	
	public int getFourthTaskSortingOrder(){
		return this.fourthTaskSortingOrder;
	}
	
	public void setFourthTaskSortingOrder(int i){
		this.fourthTaskSortingOrder = i;
	}
	
	public int getFifthTaskSortingOrder(){
		return this.fifthTaskSortingOrder;
	}
	
	public void setFifthTaskSortingOrder(int i){
		this.fifthTaskSortingOrder = i;
	}
	
	public int getSixthTaskSortingOrder(){
		return this.sixthTaskSortingOrder;
	}
	
	public void setSixthTaskSortingOrder(int i){
		this.sixthTaskSortingOrder = i;
	}
	
	public String getProjBiaInvisibility() {
		return this.projBiaInvisibility == null ? "" : this.projBiaInvisibility;
	}

	public void setProjBiaInvisibility(String _projBiaInvisibility) {
		this.projBiaInvisibility = _projBiaInvisibility;
	}
	
	public String getProhibitTaskBatchEdit(){
		return this.prohibitTaskBatchEdit == null? "" : this.prohibitTaskBatchEdit;
	}
	
	public void setProhibitTaskBatchEdit(String s){
		this.prohibitTaskBatchEdit = s;
	}
	
	public String getProhibitTaskArchive(){
		return this.prohibitTaskArchive == null? "" : this.prohibitTaskArchive;
	}
	
	public void setProhibitTaskArchive(String s){
		this.prohibitTaskArchive = s;
	}
	
	public String getProhibitTaskMove(){
		return this.prohibitTaskMove == null? "" : this.prohibitTaskMove;
	}
	
	public void setProhibitTaskMove(String s){
		this.prohibitTaskMove = s;
	}
	
	public String getIsGanttEnabledFlag(){
		return this.isGanttEnabledFlag == null? "" : this.isGanttEnabledFlag;
	}
	
	public void setIsGanttEnabledFlag(String s){
		this.isGanttEnabledFlag = s;
	}
	
	public String getIsTaskFlowEnabledFlag(){
		return this.isTaskFlowEnabledFlag == null? "" : this.isTaskFlowEnabledFlag;
	}
	
	public void setIsTaskFlowEnabledFlag(String s){
		this.isTaskFlowEnabledFlag = s;
	}
	
	public String getIsDocFlowEnabledFlag(){
		return this.isDocFlowEnabledFlag == null? "" : this.isDocFlowEnabledFlag;
	}
	
	public void setIsDocFlowEnabledFlag(String s){
		this.isDocFlowEnabledFlag = s;
	}
	
	public String getIsDocDeliveryEnabledFlag(){
		return this.isDocDeliveryEnabledFlag == null? "" : this.isDocDeliveryEnabledFlag;
	}
	
	public void setIsDocDeliveryEnabledFlag(String s){
		this.isDocDeliveryEnabledFlag = s;
	}
	
	public String getIsDocSecurityEnabledFlag(){
		return this.isDocSecurityEnabledFlag == null? "" : this.isDocSecurityEnabledFlag;
	}
	
	public void setIsDocSecurityEnabledFlag(String s){
		this.isDocSecurityEnabledFlag = s;
	}
	
	public String getIsSPProjFlag(){
		return this.isSPProjFlag == null? "" : this.isSPProjFlag;
	}
	
	public void setIsSPProjFlag(String s){
		this.isSPProjFlag = s;
	}
	
	public String getReportPeriod(){
		return this.reportPeriod == null? "" : this.reportPeriod;
	}
	
	public void setReportPeriod(String s){
		this.reportPeriod = s;
	}
	
	public String getLoadCustomizedRptFlag(){
		return this.loadCustomizedRptFlag == null? "" : this.loadCustomizedRptFlag;
	}
	
	public void setLoadCustomizedRptFlag(String s){
		this.loadCustomizedRptFlag = s;
	}
	
	public String getUseWorkingDayFlag(){
		return this.useWorkingDayFlag == null? "" : this.useWorkingDayFlag;
	}
	
	public void setUseWorkingDayFlag(String s){
		this.useWorkingDayFlag = s;
	}
	
	public String getEnabledUdaSets(){
		return this.enabledUdaSets == null? "" : this.enabledUdaSets;
	}
	
	public void setEnabledUdaSets(String s){
		this.enabledUdaSets = s;
	}
	
	/**
	 * Returns "" for null, which getEnabledSdaSet relies on before it calls length().
	 */
	public String getEnabledSdaSets(){
		return this.enabledSdaSets == null? "" : this.enabledSdaSets;
	}
	
	public void setEnabledSdaSets(String s){
		this.enabledSdaSets = s;
	}
	
	public String getTaskflowEnabledUdaSets(){
		return this.taskflowEnabledUdaSets == null? "" : this.taskflowEnabledUdaSets;
	}
	
	/**
	 * Has no effect on getTaskFlowEnabledUdaSetList or isTaskFlowEnabled(int) once the array has
	 * been filled.
	 */
	public void setTaskflowEnabledUdaSets(String s){
		this.taskflowEnabledUdaSets = s;
	}
	
	public String getExternalWorkflowEnabledUdaSets(){
		return this.externalWorkflowEnabledUdaSets == null? "" : this.externalWorkflowEnabledUdaSets;
	}
	
	public void setExternalWorkflowEnabledUdaSets(String s){
		this.externalWorkflowEnabledUdaSets = s;
	}
	
	public String getEnabledUdasetConstraint(){
		return this.enabledUdasetConstraint == null ? "" : this.enabledUdasetConstraint;
	}
	
	public void setEnabledUdasetConstraint(String s){
		this.enabledUdasetConstraint = s;
	}
	
	public String getIncludeDataFlag(){
		return this.includeDataFlag == null? "" : this.includeDataFlag;
	}
	
	public void setIncludeDataFlag(String s){
		this.includeDataFlag = s;
	}
	
	public String getProjResourceEnabledFlag(){
		return this.projResourceEnabledFlag == null? "" : this.projResourceEnabledFlag;
	}
	
	public void setProjResourceEnabledFlag(String s){
		this.projResourceEnabledFlag = s;
	}
	
	public String getMarsEnabledFlag(){
		return this.marsEnabledFlag == null? "" : this.marsEnabledFlag;
	}
	
	public void setMarsEnabledFlag(String s){
		this.marsEnabledFlag = s;
	}
	
	public String getIsFromImport(){
		return this.isFromImport == null? "" : this.isFromImport;
	}
	
	public void setIsFromImport(String s){
		this.isFromImport = s;
	}
	
	public String getObjective(){
		return this.objective == null? "" : this.objective;
	}
	
	public void setObjective(String s){
		this.objective = s;
	}
	
	public String getDeliverables(){
		return this.deliverables == null? "" : this.deliverables;
	}
	
	public void setDeliverables(String s){
		this.deliverables = s;
	}
	
	public long getBudget(){
		return this.budget;
	}
	
	public void setBudget(long l){
		this.budget = l;
	}
	
	public String getResources(){
		return this.resources == null? "" : this.resources;
	}
	
	public void setResources(String s){
		this.resources = s;
	}
	
	public String getAssumptions(){
		return this.assumptions == null? "" : this.assumptions;
	}
	
	public void setAssumptions(String s){
		this.assumptions = s;
	}
	
	public String getConstraints(){
		return this.constraints == null? "" : this.constraints;
	}
	
	public void setConstraints(String s){
		this.constraints = s;
	}
	
	public String getOthers(){
		return this.others == null? "" : this.others;
	}
	
	public void setOthers(String s){
		this.others = s;
	}
	
	/**
	 * An int holding the authorization value; it is separate from the CtuDate returned by
	 * getAuthorizedAtCtuDate.
	 */
	public int getAuthorizedAt(){
		return this.authorizedAt;
	}
	
	public void setAuthorizedAt(int i){
		this.authorizedAt = i;
	}
	
	public int getProjImportance(){
		return this.projImportance;
	}
	
	public void setProjImportance(int i){
		this.projImportance = i;
	}
	
	public String getCpMarkedByFlag(){
		return this.cpMarkedByFlag == null? "" : this.cpMarkedByFlag;
	}
	
	/**
	 * The critical-path tests compare against "P" and "F" exactly, so any other value disables
	 * both.
	 */
	public void setCpMarkedByFlag(String s){
		this.cpMarkedByFlag = s;
	}
	
	public int getCpFloatCriteria(){
		return this.cpFloatCriteria;
	}
	
	public void setCpFloatCriteria(int i){
		this.cpFloatCriteria = i;
	}
	
	public String getUdaSet0UniqueConstraint(){
		return this.udaSet0UniqueConstraint == null? "" : this.udaSet0UniqueConstraint;
	}
	
	public void setUdaSet0UniqueConstraint(String s){
		this.udaSet0UniqueConstraint = s;
	}
	
	public String getUdaSet1UniqueConstraint(){
		return this.udaSet1UniqueConstraint == null? "" : this.udaSet1UniqueConstraint;
	}
	
	public void setUdaSet1UniqueConstraint(String s){
		this.udaSet1UniqueConstraint = s;
	}
	
	public String getUdaSet2UniqueConstraint(){
		return this.udaSet2UniqueConstraint == null? "" : this.udaSet2UniqueConstraint;
	}
	
	public void setUdaSet2UniqueConstraint(String s){
		this.udaSet2UniqueConstraint = s;
	}
	
	public String getUdaSet3UniqueConstraint(){
		return this.udaSet3UniqueConstraint == null? "" : this.udaSet3UniqueConstraint;
	}
	
	public void setUdaSet3UniqueConstraint(String s){
		this.udaSet3UniqueConstraint = s;
	}
	
	public String getUdaSet4UniqueConstraint(){
		return this.udaSet4UniqueConstraint == null? "" : this.udaSet4UniqueConstraint;
	}
	
	public void setUdaSet4UniqueConstraint(String s){
		this.udaSet4UniqueConstraint = s;
	}
	
	public String getUdaSet6UniqueConstraint(){
		return this.udaSet6UniqueConstraint == null? "" : this.udaSet6UniqueConstraint;
	}
	
	public void setUdaSet6UniqueConstraint(String s){
		this.udaSet6UniqueConstraint = s;
	}
	
	public String getUdaSet7UniqueConstraint(){
		return this.udaSet7UniqueConstraint == null? "" : this.udaSet7UniqueConstraint;
	}
	
	public void setUdaSet7UniqueConstraint(String s){
		this.udaSet7UniqueConstraint = s;
	}
	
	public String getSda0(){
		return this.sda0 == null? "" : this.sda0;
	}
	
	/**
	 * getSdaValue reads the cached array, so a value set here is seen there only if getSdaValue
	 * has not yet been called.
	 */
	public void setSda0(String s){
		this.sda0 = s;
	}
	
	public String getSda1(){
		return this.sda1 == null? "" : this.sda1;
	}
	
	public void setSda1(String s){
		this.sda1 = s;
	}
		
	public String getSda2(){
		return this.sda2 == null? "" : this.sda2;
	}
	
	public void setSda2(String s){
		this.sda2 = s;
	}
		
	public String getSda3(){
		return this.sda3 == null? "" : this.sda3;
	}
	
	public void setSda3(String s){
		this.sda3 = s;
	}
		
	public String getSda4(){
		return this.sda4 == null? "" : this.sda4;
	}
	
	public void setSda4(String s){
		this.sda4 = s;
	}
		
	public String getSda5(){
		return this.sda5 == null? "" : this.sda5;
	}
	
	public void setSda5(String s){
		this.sda5 = s;
	}	
	
	public String getSda6(){
		return this.sda6 == null? "" : this.sda6;
	}
	
	public void setSda6(String s){
		this.sda6 = s;
	}
		
	public String getSda7(){
		return this.sda7 == null? "" : this.sda7;
	}
	
	public void setSda7(String s){
		this.sda7 = s;
	}
	
		
	public String getSda8(){
		return this.sda8 == null? "" : this.sda8;
	}
	
	public void setSda8(String s){
		this.sda8 = s;
	}
		
	public String getSda9(){
		return this.sda9 == null? "" : this.sda9;
	}
	
	public void setSda9(String s){
		this.sda9 = s;
	}
		
	public String getSda10(){
		return this.sda10 == null? "" : this.sda10;
	}
	
	public void setSda10(String s){
		this.sda10 = s;
	}
	
	public String getSda11(){
		return this.sda11 == null? "" : this.sda11;
	}
	
	public void setSda11(String s){
		this.sda11 = s;
	}
	
		
	public String getSda12(){
		return this.sda12 == null? "" : this.sda12;
	}
	
	public void setSda12(String s){
		this.sda12 = s;
	}
		
	public String getSda13(){
		return this.sda13 == null? "" : this.sda13;
	}
	
	public void setSda13(String s){
		this.sda13 = s;
	}
		
	public String getSda14(){
		return this.sda14 == null? "" : this.sda14;
	}
	
	public void setSda14(String s){
		this.sda14 = s;
	}
		
	public String getSda15(){
		return this.sda15 == null? "" : this.sda15;
	}
	
	public void setSda15(String s){
		this.sda15 = s;
	}
	
		
	public String getSda16(){
		return this.sda16 == null? "" : this.sda16;
	}
	
	public void setSda16(String s){
		this.sda16 = s;
	}
		
	public String getSda17(){
		return this.sda17 == null? "" : this.sda17;
	}
	
	public void setSda17(String s){
		this.sda17 = s;
	}
		
	public String getSda18(){
		return this.sda18 == null? "" : this.sda18;
	}
	
	public void setSda18(String s){
		this.sda18 = s;
	}
		
	public String getSda19(){
		return this.sda19 == null? "" : this.sda19;
	}
	
	public void setSda19(String s){
		this.sda19 = s;
	}
	
	public String getUda20(){
		return this.uda20 == null? "" : this.uda20;
	}
	
	/**
	 * Same caching rule as the sda setters: after getUdaValue has filled the uda array once, it
	 * does not see this value.
	 */
	public void setUda20(String s){
		this.uda20 = s;
	}
		
	public String getUda21(){
		return this.uda21 == null? "" : this.uda21;
	}
	
	public void setUda21(String s){
		this.uda21 = s;
	}
	
		
	public String getUda22(){
		return this.uda22 == null? "" : this.uda22;
	}
	
	public void setUda22(String s){
		this.uda22 = s;
	}
		
	public String getUda23(){
		return this.uda23 == null? "" : this.uda23;
	}
	
	public void setUda23(String s){
		this.uda23 = s;
	}
		
	public String getUda24(){
		return this.uda24 == null? "" : this.uda24;
	}
	
	public void setUda24(String s){
		this.uda24 = s;
	}
		
	public String getUda25(){
		return this.uda25 == null? "" : this.uda25;
	}
	
	public void setUda25(String s){
		this.uda25 = s;
	}	
	
	public String getUda26(){
		return this.uda26 == null? "" : this.uda26;
	}
	
	public void setUda26(String s){
		this.uda26 = s;
	}
		
	public String getUda27(){
		return this.uda27 == null? "" : this.uda27;
	}
	
	public void setUda27(String s){
		this.uda27 = s;
	}
	
		
	public String getUda28(){
		return this.uda28 == null? "" : this.uda28;
	}
	
	public void setUda28(String s){
		this.uda28 = s;
	}
		
	public String getUda29(){
		return this.uda29 == null? "" : this.uda29;
	}
	
	public void setUda29(String s){
		this.uda29 = s;
	}
		
	public String getUda30(){
		return this.uda30 == null? "" : this.uda30;
	}
	
	public void setUda30(String s){
		this.uda30 = s;
	}
	
	public String getUda31(){
		return this.uda31 == null? "" : this.uda31;
	}
	
	public void setUda31(String s){
		this.uda31 = s;
	}
	
		
	public String getUda32(){
		return this.uda32 == null? "" : this.uda32;
	}
	
	public void setUda32(String s){
		this.uda32 = s;
	}
		
	public String getUda33(){
		return this.uda33 == null? "" : this.uda33;
	}
	
	public void setUda33(String s){
		this.uda33 = s;
	}
		
	public String getUda34(){
		return this.uda34 == null? "" : this.uda34;
	}
	
	public void setUda34(String s){
		this.uda34 = s;
	}
		
	public String getUda35(){
		return this.uda35 == null? "" : this.uda35;
	}
	
	public void setUda35(String s){
		this.uda35 = s;
	}	
	
	public String getUda36(){
		return this.uda36 == null? "" : this.uda36;
	}
	
	public void setUda36(String s){
		this.uda36 = s;
	}
		
	public String getUda37(){
		return this.uda37 == null? "" : this.uda37;
	}
	
	public void setUda37(String s){
		this.uda37 = s;
	}
	
		
	public String getUda38(){
		return this.uda38 == null? "" : this.uda38;
	}
	
	public void setUda38(String s){
		this.uda38 = s;
	}
		
	public String getUda39(){
		return this.uda39 == null? "" : this.uda39;
	}
	
	public void setUda39(String s){
		this.uda39 = s;
	}
	
	public String getIsXMLCreatedFlag(){
		return this.isXMLCreatedFlag == null? "" : this.isXMLCreatedFlag;
	}
	
	public void setIsXMLCreatedFlag(String s){
		this.isXMLCreatedFlag = s;
	}
	
	public String getTriggerEnabledFlag(){
		return this.triggerEnabledFlag == null? "" : this.triggerEnabledFlag;
	}
	
	public void setTriggerEnabledFlag(String s){
		this.triggerEnabledFlag = s;
	}
	
	public String getIsProjSettingAlterableFlag(){
		return this.isProjSettingAlterableFlag == null? "" : this.isProjSettingAlterableFlag;
	}
	
	public void setIsProjSettingAlterableFlag(String s){
		this.isProjSettingAlterableFlag = s;
	}

	public String getEmailNotifyRules(){
		return this.emailNotifyRules == null? "" : this.emailNotifyRules;
	}
	
	public void setEmailNotifyRules(String s){
		this.emailNotifyRules = s;
	}
	
	public String getCostManagementEnableFlag(){
		return this.costManagementEnableFlag == null? "" : this.costManagementEnableFlag;
	}
	
	public void setCostManagementEnableFlag(String costManagementEnableFlag){
		this.costManagementEnableFlag = costManagementEnableFlag;
	}

	public String getDailyReportEnabledFlag() {
		return this.dailyReportEnabledFlag == null ? "" : this.dailyReportEnabledFlag;
	}

	public void setDailyReportEnabledFlag(String dailyReportEnabledFlag) {
		this.dailyReportEnabledFlag = dailyReportEnabledFlag;
	}
	
	public String getQualityIssueEnabledFlag() {
		return this.qualityIssueEnabledFlag  == null ? "" : this.qualityIssueEnabledFlag;
	}

	public void setQualityIssueEnabledFlag(String qualityIssueEnabledFlag) {
		this.qualityIssueEnabledFlag = qualityIssueEnabledFlag;
	}
	
	public String getProjPhotoEnabledFlag() {
		return this.projPhotoEnabledFlag  == null ? "" : this.projPhotoEnabledFlag;
	}

	public void setProjPhotoEnabledFlag(String projPhotoEnabledFlag) {
		this.projPhotoEnabledFlag = projPhotoEnabledFlag;
	}
	
	public int getCustomerKey() {
		return this.customerKey;
	}

	public void setCustomerKey(int customerKey) {
		this.customerKey = customerKey;
	}

	/**
	 * Used by toFormSetting, so the form receives "" rather than null for this field.
	 */
	public String getAllowProjInfoEditByManager(){
		return this.allowProjInfoEditByManager == null ? "" : this.allowProjInfoEditByManager;
	}

	public void setAllowProjInfoEditByManager(String allowProjInfoEditByManager){
		this.allowProjInfoEditByManager = allowProjInfoEditByManager;
	}

	/**
	 * A value of -1 means no suffix in computeInputColumnName, and any value of zero or more is
	 * added as "_n".
	 */
	private int beanSerialNumber = -1;
	public void setBeanSerialNumber(int serialNumber) {
		this.beanSerialNumber = serialNumber;
	}
	
	public int getBeanSerialNumber() {
		return beanSerialNumber;
	}
	
	private List<String> invalidFieldNames = new ArrayList<String>();
	/**
	 * Appends the name without checking for duplicates; toFormSetting later passes each entry to
	 * the FormSetting, once per entry.
	 */
	public void markLabel(String name) {
		invalidFieldNames.add(name);
	}
	
	/**
	 * Each queued property name is converted to an input column name first, so the FormSetting
	 * receives column names, not bean property names.
	 */
	private void markFormSettingLabel(FormSetting fs) {
		for (String label : invalidFieldNames) {
			fs.markLabel(this.computeInputColumnName(label));
		}
	}

	private PropertyUtilsBean pUtil = new PropertyUtilsBean();
	/**
	 * Reads a bean property through its getter by name, for example "tmplName", and returns its
	 * toString form.
	 */
	public String getValue(String name) {
		try {
			return pUtil.getSimpleProperty(this, name).toString();
		} catch (Exception e) {
			// Any failure gives "", whether the property is unknown, its getter throws, or its
			// value is null.
			return "";
		}
	}
	
	/**
	 * For example, with serial number 2 the converted name gets "_2" added. A serial number of 0
	 * still adds "_0", and only a negative one leaves the name bare.
	 */
	private  String computeInputColumnName(String propertyName) {
		if(beanSerialNumber<0) {
			return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
		}
		return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
	}
}
