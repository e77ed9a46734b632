package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueProcess;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProcessBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class MarsWIF {
	private final Logger _cat = LoggerFactory.getLogger(this.getClass());
	
    @Autowired
    private VirtualSession session;

    @Autowired
    private ProjectIF projectIF = null;
    
    @Autowired
    private UdaIF _udaIF = null;
    
    @Autowired
    private MarsIF _marsIF = null;
    
    @Autowired
    private TaskFlowIF taskFlowIF = null;
    
    @Autowired
    private ObjIF objIF;
    
    private void marsSettingIssueAddType(WebContext cont)throws AccessViolationServerException{
    	ValidationException ve = new ValidationException();
    		    	
    	User user = TMWMUtil.getUser(cont);
    	Company company = TMWMUtil.getCompany(cont);
    	FormSetting fs = new FormSetting<>(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();
    	if (!user.hasRole("mars_admin") && 
        		!user.isAdmin() && 
        		!user.hasRole("super_user"))
        	throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+
           			" can't edit issue setting");
    	
    	{
    		List<IssuePriority> defaultPriorities = _marsIF.getIssuePriorities(company.getCompanyKey());
    		List<IssuePriority> activePriorities  = new ArrayList<IssuePriority>();
    		List<IssuePriority> archivedPriorities= new ArrayList<IssuePriority>();
    		for (IssuePriority priority : defaultPriorities) {
    			if (priority.isArchived()) {
    				archivedPriorities.add(priority);
    				continue;
    			}
    			activePriorities.add(priority);
    		}
    		Collections.reverse(activePriorities);
    		List<IssuePriority> issueDefaultPriorityList = new ArrayList<IssuePriority>(activePriorities);
    		issueDefaultPriorityList.addAll(archivedPriorities);
    		cont.put("issueDefaultPriorityList", issueDefaultPriorityList);
    	}
    	
        int issueTypeGroupKey = fs.getInt("issueTypeGroupKey", 0);

        cont.put("issueTypeGroupKey", issueTypeGroupKey);
        
        try{
        	boolean hasFile = fs.hasUploadedFile();

        	boolean isImport = fs.getBool("isImport");
            
            //when no file and import has been checked
            if(isImport && !hasFile){
                ve.addMessage(rb.getString("wm.label.import_issue_type_select"));            
            }
           
            if (ve.hasMessage())
            	throw ve;
            
            if(isImport){           	
	            IssueType issueType = this._marsIF.parseBasicIssueType(company, fs, user, ve);            
	            	            
	            cont.put("newObjKey", issueType.getIssueTypeKey());
	            cont.put("issueTypeName", issueType.getIssueTypeName());
	            cont.put("issueTypeCodingNo", issueType.getIssueTypeCodingNo());
	            cont.put("description", issueType.getDescription());
	            
	            cont.put("isImport", "Y");
	            
	            fs.put("issueTypeRecordTimeSheetRadio", 
	            		issueType.getRecordTimeSheet());
	            
	            List<IssueStateDef> stateDefs = issueType.getIssueStateDefs();
	            List<Map<String, String>> statusDefList = new ArrayList<Map<String, String>>();
	            for (IssueStateDef stateDef : stateDefs) {
	            	Map<String, String> statusDefMap = new HashMap<String, String>();
	            		statusDefMap.put("isTerminateStateFlag", stateDef.getIsTerminateStateFlag());
	            		statusDefMap.put("stateName",			 stateDef.getStateName());
	            		statusDefMap.put("description", 		 stateDef.getDescription());
	            		statusDefMap.put("isFinishStateFlag",	 stateDef.getIsFinishStateFlag());
	            		
	            		int stateAttribute = 0;
	            		if (stateDef.getIsTerminateStateFlag().equals("Y")) 
							stateAttribute = 1;
						else if (stateDef.getIsFinishStateFlag().equals("Y"))
		            		stateAttribute = 2;
						
						statusDefMap.put("stateAttribute",  	stateAttribute + "");
	            	statusDefList.add(statusDefMap);
				}
	            
	            List<IssuePriority> priorities = issueType.getIssuePriorities();
	            List<Map<String, String>> priorityDefList = new ArrayList<Map<String,String>>();
                for (IssuePriority priority : priorities) {
                	Map<String, String> priorityDefMap = new HashMap<String, String>();
                	priorityDefMap.put("isArchivedFlag", priority.getIsArchivedFlag());
                	priorityDefMap.put("priorityName", 	 priority.getSummary());
                	priorityDefMap.put("priorityDescription", 	priority.getDescription());
                	
                	priorityDefList.add(priorityDefMap);
                }
	                
	            cont.put("statusDefList", statusDefList);
	            cont.put("priorityDefList", priorityDefList);
	            
	            cont.put("processingMode", issueType.getProcessingMode());
            }else
	            cont.put("isImport", "N");

	        TMWMUtil.setFormSetting(cont, fs);
	        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_add_type");
		}catch(ValidationException e){
			cont.put("issueTypeGroupKey", issueTypeGroupKey);
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_issue_add_type_by_import");        	
        }
    }
    
    /*
     * Process Involving
     *
     */ 
    private void doProcessInvolving(WebContext cont) throws ServerException {
		Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting<>(cont.getRequest());
        
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);
    
        int projObjKey = pp.getProjObjKey();
        
        String isInvolved = fs.getValue("isInvolved");
        String isDefault  = fs.getValue("isDefault");
        String sendEmailNotifyFlag  = fs.getValue("send_email_notify_flag");
        
        int issueTypeKey = fs.getInt("issue_type_key", 0);
    
        int defaultProcessKey = 0;
        try {
        	defaultProcessKey = Integer.parseInt(isDefault);
        }catch(Exception e){        	
        };

        List<String> isInvolvedList =  CtuUtil.makeTokens(isInvolved, ",");
        
        Set<String> addProcessKey = new HashSet<String>();
        
        // -999 stands for the "none" process
        if (defaultProcessKey > 0 || defaultProcessKey == -999)
        	addProcessKey.add(defaultProcessKey + "");
        
        for (String keyString : isInvolvedList) {
        	if (keyString.trim().length() > 0)
        		addProcessKey.add(keyString);
        }
        
        List keys = new ArrayList();
        keys.addAll(addProcessKey);

        _marsIF.updateIssueProcessByProjObjKey(pp.getProjObjKey(), 
        									   issueTypeKey, 
        									   keys, 
        									   sendEmailNotifyFlag, 
        									   defaultProcessKey);
        
        objIF.removeCachedObject(company.getCompanyKey(),projObjKey);
        
        TMWMUtil.setDoneMessage(cont, "msg.don.process_involving");
        TMWMUtil.setDoneButton(
        cont,
        1,
        "button.continue",
        "p_work_flow",
        null, null);
        TMWMUtil.setDisplay(cont, null, "p_work_flow", null);
	}
  
    private void setProjectIssueProcesses(WebContext cont) throws ServerException{
    	Company company = TMWMUtil.getCompany(cont);
    	FormSetting fs = new FormSetting<>(cont.getRequest());
        
        ProjectPath pp = projectIF.computeProjectPath(cont, session, fs, true);

    	IssueType      issueType 	      = null;
        List<IssueProcess> issueProcesses   = null;
        List<ProcessBase>  processFromQueryResult = null;
        
        int issueTypeKey = fs.getInt("issue_type_key", -1);
        
        List<String> processkeyFromQueryResultList = 
        	CtuUtil.makeTokens(fs.getValue("processkey_from_query_process"), ",");
        
        List<Integer> addProcessKeys = new ArrayList<Integer>();
		for (String keyString : processkeyFromQueryResultList) {
			try {
				int key = Integer.parseInt(keyString);
				if (key > 0)
					addProcessKeys.add(Integer.parseInt(keyString));
			} catch (NumberFormatException e) {}
		}
	
		try {
			//load the issue type
			issueType = _marsIF.getIssueType(issueTypeKey);

			issueProcesses = _marsIF.getIssueProcesses(
							pp.getProjObjKey(), issueTypeKey);
			
			processFromQueryResult = taskFlowIF
					.loadProcessListByProcessKeys(
							company.getCompanyKey(), addProcessKeys);
		} catch (ServerException e) {
			_cat.error("setProjectIssueProcesses", e);
			e.printStackTrace();
		}
    	
    	String send_email_notify_flag = "Y";
    	if (issueProcesses.size() > 0 && !issueProcesses.get(0).sendEmailNotify()) 
    		send_email_notify_flag = "N";
    	fs.put("send_email_notify_flag", send_email_notify_flag);

    	String noneProcessIsChecked = "";
    	String noneProcessIsDefault = "";


    	// if there is no selected process, select none process.
    	if (issueProcesses.size() == 0) {
    		noneProcessIsChecked = "checked";
    		noneProcessIsDefault = "checked";
    	}else {
    		for (IssueProcess ip : issueProcesses) {
    			if (ip.getProcessKey() == -999) {
    				if (ip.isDefaultProcess())
    					noneProcessIsDefault = "checked";
    				noneProcessIsChecked = "checked";
    			}
    		}
    	}
    	
    	// get external process list.
    	List<ProcessBase> externalProcesses = 
    			taskFlowIF.loadProcessBasesByCategory(company.getCompanyKey(), 
    												  8);
		
		HashMap<Integer, ProcessBase> externalProcessesMap = new HashMap<Integer, ProcessBase>();
    	// exchange ProcessBase object list to map, key:processKey, value:ProcessBase
		for (ProcessBase p : externalProcesses) 
			externalProcessesMap.put(Integer.valueOf(p.getProcessKey()), p);
    	
        cont.put("noneProcessIsChecked", 	noneProcessIsChecked);
        cont.put("noneProcessIsDefault", 	noneProcessIsDefault);
        cont.put("projObjKey", 				pp.getProjObjKey());
        cont.put("issueType",                issueType);
        
        cont.put("issue_type_key",           issueTypeKey);  
        cont.put("issueProcesses",           issueProcesses);
        cont.put("processFromQueryResult",   processFromQueryResult);
        
        cont.put("externalProcesses",        externalProcessesMap);
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "p_work_flow", "mars_process_involving");
    }
    
    private void marsSettingEditBIA(WebContext cont) throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
    	FormSetting fs = new FormSetting<>(cont.getRequest());
    	
        if (!user.hasRole("mars_admin") && 
        		!user.isAdmin() && 
        		!user.hasRole("super_user"))
        	throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+
              			" can't edit mars issue UDA setting");
        
        if (fs.containsKey("isUpdate") && 
        	fs.containsKey("biaRefNo") && 
        	!fs.getValue("biaRefNo").isEmpty()) {
        	displayBiaInfo(cont, fs);
        }else if (fs.containsKey("doUpdate")) {
        	try {
        		MarsBiaDef marBiaDef = doUpdateBIA(company, user, fs);
        	
        		cont.put("editOK", "Y");
        	
        		cont.put("MarsBiaDef", marBiaDef);
        	}catch(ValidationException ve) {
        	    	MarsBiaDef marsBiaDef = this._marsIF.getMarsModule(company)
	                        							.getMarsBia()
														.getMarsBiaDef(fs.getInt("issueTypeKey", 0), 
																       fs.getInt("bia_ref_no", -1));
					cont.put("MarsBiaDef", marsBiaDef);
					
	        		TMWMUtil.setValidationMessages(cont, ve.getMessages());	
        	}
        }
            
        cont.put("Printable", fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_edit_bia");
    }
  
    private void marsSettingEditUDA(WebContext cont) throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
    	FormSetting fs = new FormSetting<>(cont.getRequest());

        if (!user.hasRole("mars_admin") && 
		   	!user.isAdmin() && 
		   	!user.hasRole("super_user"))
        	throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+
        								" can't edit mars issue UDA setting");
        
        int udaType = fs.getInt("uda_type", 0);
        
        if (udaType == 18) {
        	fs.put("uda_is_required", "N");
        	fs.put("uda_is_in_summary_view", "N");
        }
        
        if (fs.containsKey("select_uda_type")) {
        	int issueTypeKey = fs.getInt("issueTypeKey", 0);
        	
        	// 19 is the calculation UDA type
        	if (udaType == 19)
        		cont.put("udaDefs", 
        				this._marsIF.getMarsModule(company)
        						.getMarsUda()
        						.getUdaOrderUsedByCalculation(issueTypeKey));
        }else if (fs.containsKey("isUpdate") && 
        		  fs.containsKey("udaRefNo") && 
        		  !fs.getValue("udaRefNo").isEmpty()) {
        	displayUdaInfo(cont, fs);
        }else if (fs.containsKey("uda_type")) {
        	try {
        		if (fs.containsKey("uda_ref_no")) {
        			MarsUdaDef uda = doUpdateUDA(company, user, fs);
        		
        			cont.put("editOK", "Y");
        		
        			cont.put("uda", uda);
        		}else {
        			MarsUdaDef uda = doAddUDA(company, user, fs);
        	        	
        			cont.put("editOK", "Y");
        			
        			cont.put("uda", uda);
        		}
        	}catch(ValidationException ve) {
        		if (fs.containsKey("uda_ref_no")) {
        			int issueTypeKey = fs.getInt("issueTypeKey", 0);
        			int udaRefNo = fs.getInt("uda_ref_no",-1);
        			MarsUdaDef marsUdaDef = this._udaIF.loadMarsUdaDef(company, issueTypeKey, udaRefNo);
        	    	cont.put("EditUdaDef", marsUdaDef);
        			
        	    	if (marsUdaDef.isCalculationUDA())
        	    		cont.put("udaDefs", 
        	    				 this._marsIF.getMarsModule(company)
        	    				 			 .getMarsUda()
        	    				 			 .getUdaOrderUsedByCalculation(issueTypeKey));
            	}else {
        			int issueTypeKey = fs.getInt("issueTypeKey", 0);

        			if (udaType == 19)
        				cont.put("udaDefs", 
        						this._marsIF.getMarsModule(company)
        									.getMarsUda()
        									.getUdaOrderUsedByCalculation(issueTypeKey));        					
            	}
        	
        		TMWMUtil.setValidationMessages(cont, ve.getMessages());
        	}
        }
        
        cont.put("uda_type", udaType);
       
        cont.put("Printable", fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", "mars_setting_edit_uda");        
    }
    
    private void marsSettingEditDefaultSecurityLevel(WebContext cont) throws ServerException {
    	User user = TMWMUtil.getUser(cont);
    	FormSetting fs = TMWMUtil.newFormSetting(cont);
    	
    	if (!user.hasRole("mars_admin") && 
		   	!user.isAdmin() && 
		   	!user.hasRole("super_user"))
    		throw new AccessViolationServerException("Access deny, user "+user.getUserKey()+
				" can't edit mars issue setting");
    	
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
    	IssueType issueType = this._marsIF.getIssueType(issueTypeKey);
    	
    	String defaultSecurityLevel = issueType.getDefaultSecurityLevel();
    	
    	if (fs.containsKey("doUpdate")) {
    		defaultSecurityLevel = fs.getValue("default_security_level");
    		
    		this._marsIF.updateIssueTypeDefaultSecurityLevel(issueTypeKey, defaultSecurityLevel);
    		
    		cont.put("editOK", "Y");
    	}

    	cont.put("DefaultSecurityLevel", defaultSecurityLevel);
    	
        cont.put("Printable", fs.containsKey("prt"));
        
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "mars_issue_setting", 
        				"mars_setting_edit_default_security_level");          
    }
    
    private void displayUdaInfo(WebContext cont, FormSetting fs) 
    throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	MarsModule marsModule = this._marsIF.getMarsModule(company);
    	MarsUda marsUda = marsModule.getMarsUda();
    	
    	int udaRefNo = fs.getInt("udaRefNo", 0);
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
    	MarsUdaDef marsUdaDef = marsUda.getMarsUdaDef(issueTypeKey, udaRefNo);
    	
    	if (marsUdaDef == null)
    		throw new InvalidParameterServerException("displayUdaInfo: invalid uda ref no -- uda_ref_no="+udaRefNo+" issueTypeKey="+issueTypeKey);
    	
    	if (marsUdaDef.isCalculationUDA())
    		cont.put("udaDefs", 
    				  this._marsIF.getMarsModule(company)
    				  			  .getMarsUda()
    				  			  .getUdaOrderUsedByCalculation(issueTypeKey));
    	
    	cont.put("EditUdaDef", marsUdaDef);            	
    	cont.put("uda_ref_no", udaRefNo);  
    }
    
    private void displayBiaInfo(WebContext cont, FormSetting fs) 
    throws ServerException {
    	Company company = TMWMUtil.getCompany(cont);
    	
    	int biaRefNo = fs.getInt("biaRefNo", 0);
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
    	MarsBiaDef marsBiaDef = this._marsIF.getMarsModule(company)
    						.getMarsBia()
    						.getMarsBiaDef(issueTypeKey, biaRefNo);
    	
    	if (marsBiaDef == null)
    		throw new InvalidParameterServerException("displayBiaInfo: invalid bia ref no -- bia_ref_no="+biaRefNo+" issueTypeKey="+issueTypeKey);
    	
    	cont.put("MarsBiaDef", marsBiaDef);
    }    
    
    private MarsUdaDef doAddUDA(Company company, User user, FormSetting fs) 
    throws ValidationException, ServerException {
    	try {
    	this._marsIF.reorderMarsAttributes(company, fs, 
    			new ValidationException());
    	}catch(Exception e) {}
    	
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
	    int udaRefNo = this._udaIF.addUdaDefForIssue(company, user, fs);
	    	
	    MarsUdaDef marsUdaDef = this._udaIF.loadMarsUdaDef(company, issueTypeKey, udaRefNo);
	    	    	
	    marsUdaDef.setSeqNo(marsUdaDef.getSeqNo() + AppConstants.ORDERED_MARS_ISSUE_BIAS.length);
	    
	    return marsUdaDef;
    }

	private MarsUdaDef doUpdateUDA(Company company, User user, FormSetting fs) 
	throws ValidationException, ServerException {
    	int issueTypeKey = fs.getInt("issueTypeKey", 0);
    	
    	int udaRefNo = fs.getInt("uda_ref_no", -1);
    	
    	this._udaIF.updateUdaDefForIssue(company, user, fs);
    	
    	MarsUdaDef marsUdaDef = this._udaIF.loadMarsUdaDef(company, issueTypeKey, udaRefNo);

    	return marsUdaDef;
	}
	
	private MarsBiaDef doUpdateBIA(Company company, User user, FormSetting fs) 
	throws ValidationException, ServerException {
    	this._udaIF.updateBiaDefForIssue(company, user, fs);
	    	    	
	    return this._marsIF.getMarsModule(company)
	   					   .getMarsBia()
	   					   .getMarsBiaDef(fs.getInt("issueTypeKey", 0), fs.getInt("bia_ref_no", -1));
	}
	
	private void addMeetingRoom(WebContext cont) throws SkipTemplateException, ServerException{
    	Company company = TMWMUtil.getCompany(cont);
    	User user = TMWMUtil.getUser(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();	
        	   	
        int meetingRoomKey = 0;
        
        if(fs.containsKey("summary")){
        	String summary = fs.getValue("summary");
        	String description = fs.getValue("description");
	        
	        BasicValidation.validateStringLength(
	                 fs,
	                 "summary",
	                 rb.getString("wm.label.mars.selections"),
	                 false,
	                 255,
	                 ve,
	                 rb);
	        
	        if(!ve.hasMessage()){
	        	meetingRoomKey = _marsIF.createMeetingRoom(company.getCompanyKey(),
	        										  	   summary,
	              										   description);
	        	
	        }
        }else{
     	   BasicValidation.validateEmpty(fs, "summary", rb.getString("wm.label.mars.selections"), false, ve);
        }
        
	    JSONObject data = new JSONObject();
	    try 
	    {
			data.put("meetingRoomKey", String.valueOf(meetingRoomKey));			
	    }
	    catch (JSONException e)
	    {
	    	_cat.warn("Add Meeting Room failed!", e);
	    }
        
        TMWMUtil.setResponseDataToJSONType(cont, ve, false, data);
    }

	private void updateMeetingRoom(WebContext cont) throws SkipTemplateException, ServerException{
    	User user = TMWMUtil.getUser(cont);
        ValidationException ve = new ValidationException();
        FormSetting fs = new FormSetting<>(cont.getRequest());
        CtuResourceBundle rb = user.getResourceBundle();
        	   	
        int meetingRoomKey = fs.getInt("meetingRoomKey", 0);
        
        if(meetingRoomKey > 0){
        	String summary = fs.getValue("summary");
        	String description = fs.getValue("description");
	        
	        BasicValidation.validateStringLength(
	                 fs,
	                 "summary",
	                 rb.getString("wm.label.mars.selections"),
	                 false,
	                 255,
	                 ve,
	                 rb);
	        
	        if(!ve.hasMessage()){
	        	_marsIF.updateMeetingRoom(meetingRoomKey,
	        							  summary,
	        							  description,
	        							  "N");
	        }
        }else{
     	   ve.addMessage("msg.validation.mars_update_meeting_room_failed");
        }
        
        TMWMUtil.setResponseDataToJSONType(cont, ve);
    }
}
