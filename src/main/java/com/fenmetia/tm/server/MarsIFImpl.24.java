/*
 * Attaches an imported document to a matching issue, sets or clears issues' archived flag, and
 * turns issue types, states and issues into JSON. The attachment path starts in
 * moveFileToIssueAttachmentFromDoc. It builds a WHERE fragment from up to three field/value pairs,
 * reshaping UDA values through checkFieldValue. It then asks getIssueObjKeyByFieldValue for the
 * first candidate that the task service does not report as archived. Persistence goes through the
 * injected DAOs, while file moves, attachment records and document cleanup are handed to the
 * company, attachment and document services, and MarsModule objects come from the inherited cache
 * keyed by Integer.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.ActionStateDef;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueStateDef;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * A Spring service bean, so the container injects the autowired collaborators below before any
 * method is called.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer,MarsModule> implements MarsIF {
    final static Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired
	private TaskIF taskIF;
	@Autowired
	private CompanyIF companyIF;
	@Autowired
	private MarsDaoIF MarsDao;
	
	@Autowired
	private MarsUdaDefDaoIF MarsUdaDefDao;
	
	/**
	 * Hands out new keys by name; here it supplies the attachment key used both for the record and
	 * for the target directory.
	 */
	@Autowired
	private GenKey genKey;

    @Autowired
    private DocIF docIF;

    /**
     * Finds the issue matching up to three field criteria and moves the document's directory under
     * a fresh attachment key. It then registers the attachment, reads the file's text, deletes the
     * document and writes an activity log. If no issue matches or the move fails, nothing is
     * attached and the method returns normally.
     */
    @Override
    public void moveFileToIssueAttachmentFromDoc(Company comp,User user,int projObjKey, File f,
    		int primeTypeKey, int pct1, int pct2, int pct3, String pct1Value, String pct2Value, String pct3Value,
    		int docKey, int createdBy, String attachmentName, int attachmentSize, String fileName, String fileType, String mimeType, 
    		int row, Timestamp createdAt) throws ValidationException, ServerException {
    	try {
    	
    	//find the appropriate generated issue
    	CtuResourceBundle rb = user.getResourceBundle();    	
    	
    	//Filter out the issue key; quotes in the values are doubled so they stay inside the literals
    	String fiedlName="";
    	String fiedlValue ="";
    	int issuesKey = -1;
    	// Gets one AND clause per criterion whose key is zero or more; a negative key skips that
    	// criterion, and with all three negative the fragment stays empty.
    	StringBuilder extraWhere = new StringBuilder();
    	if(pct1>=0){
    		// Keys of 6000 or above filter on the issue summary; lower keys name a UDA column
    		// built as i.uda plus the key, so key 12 gives i.uda12.
    		if(pct1>=6000){
    			fiedlName="i.summary";
        		fiedlValue=pct1Value.trim().replace("'", "''");
        		// A blank value also accepts a NULL column, so the clause is wrapped in
        		// parentheses to keep the OR from escaping the AND chain.
        		if(pct1Value.trim().isEmpty()) {
        			extraWhere.append(" AND (").append(fiedlName).append(" ='").append(fiedlValue).append("'");
        			extraWhere.append("OR i.summary IS NULL)");
				} else {
    				extraWhere.append(" AND ").append(fiedlName).append(" ='").append(fiedlValue).append("'");
				}
        	} else {
        		// The UDA's type is looked up for each criterion so checkFieldValue can reshape
        		// the value the way that column holds it.
        		int type= MarsUdaDefDao.loadUdaDefType(primeTypeKey, pct1);
        		fiedlName="i.uda";
            	fiedlValue=pct1Value.trim().replace("'", "''");
				if(pct1Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(String.valueOf(pct1).trim()).append("=").append("'").append(fiedlValue).append("'");
					extraWhere.append("OR ").append(fiedlName).append(String.valueOf(pct1).trim()).append(" IS NULL)");
				} else {
					// Only non-blank UDA values are reshaped; with key 12, type 4 and value A the
					// clause becomes AND i.uda12=',A,'.
					fiedlValue=checkFieldValue(type,fiedlValue);
					extraWhere.append(" AND ").append(fiedlName).append(String.valueOf(pct1).trim()).append("=").append("'").append(fiedlValue).append("'");
				}

        	}
    	}
    	// Same rules as the first criterion; clauses are joined with AND, so a matching issue must
    	// satisfy every criterion present.
    	if(pct2>=0){
    		if(pct2>=6000){
    			fiedlName="i.summary";
        		fiedlValue=pct2Value.trim().replace("'", "''");
				if(pct2Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(" ='").append(fiedlValue).append("'");
					extraWhere.append(" OR i.summary IS NULL)");
				} else {
					extraWhere.append(" AND ").append(fiedlName).append(" ='").append(fiedlValue).append("'");
				}

        	}else{
        		int type=MarsUdaDefDao.loadUdaDefType(primeTypeKey, pct2);
        		fiedlName="i.uda";
            	fiedlValue=pct2Value.trim().replace("'", "''");
				if(pct2Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(String.valueOf(pct2).trim()).append("=").append("'").append(fiedlValue).append("'");
					extraWhere.append(" OR ").append(fiedlName).append(String.valueOf(pct2).trim()).append(" IS NULL)");
				} else {
					fiedlValue=checkFieldValue(type,fiedlValue);
					extraWhere.append(" AND ").append(fiedlName).append(String.valueOf(pct2).trim()).append("=").append("'").append(fiedlValue).append("'");
				}
        	}
    	}
    	// Third criterion, handled like the first two.
    	if(pct3>=0){
    		if(pct3>=6000){
    			fiedlName="i.summary";
        		fiedlValue=pct3Value.trim().replace("'", "''");
				if(pct3Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(" ='").append(fiedlValue).append("'");
					extraWhere.append("OR i.summary IS NULL)");
				} else {
					extraWhere.append(" AND ").append(fiedlName).append(" ='").append(fiedlValue).append("'");
				}

        	}else{
        		int type=MarsUdaDefDao.loadUdaDefType(primeTypeKey, pct3);
        		fiedlName="i.uda";
            	fiedlValue=pct3Value.trim().replace("'", "''");
				if(pct3Value.trim().isEmpty()) {
					extraWhere.append(" AND (").append(fiedlName).append(String.valueOf(pct3).trim()).append("=").append("'").append(fiedlValue).append("'");
					extraWhere.append("OR ").append(fiedlName).append(String.valueOf(pct3).trim()).append(" IS NULL)");
				} else {
					fiedlValue=checkFieldValue(type,fiedlValue);
					extraWhere.append(" AND ").append(fiedlName).append(String.valueOf(pct3).trim()).append("=").append("'").append(fiedlValue).append("'");
				}

        	}
    	}
    	issuesKey = getIssueObjKeyByFieldValue(comp.getCompanyKey(), projObjKey, primeTypeKey, extraWhere.toString());
    	    	
    	int attachmentKey =-1;
		// The key is drawn before it is known whether an issue matched, so a call that finds no
		// issue still uses up one key.
		attachmentKey =genKey.genKey("attachment_obj_key");//generate new attachmentKey
    	
    	if(issuesKey!=-1){

    		String attachmentDir = companyIF.getCompanyAttachmentDir(comp);
    		String docDir = companyIF.getProjectDocDir(comp,projObjKey);
    		// The document's files sit in a directory named by the document key under the
    		// project's document folder.
    		String directory = docDir +"/"+docKey;

    	    File dir = new File(directory);
    		// The whole directory is renamed to the attachment key under the company attachment
    		// folder; renameTo returns false instead of throwing when the move cannot happen,
    		// which leads to the debug log below.
    		if(dir.renameTo(new File(attachmentDir +"/"+ attachmentKey))){

            	String searchContent = "";

				try {
					// The record is created only after the move, so its files are already in
					// place. Text is then read from the given file using the lower-cased MIME
					// type. The document is deleted last, so if either earlier call throws,
					// deleteDoc is never reached.
					attachmentIF.createAttachment(comp.getCompanyKey(),attachmentKey,issuesKey,10,createdBy,fileName,attachmentName,attachmentSize,fileType,mimeType,"",2,createdAt);
					searchContent = docIF.getFileContent(mimeType.toLowerCase(),f,"UTF-8");
					docIF.deleteDoc(comp,projObjKey,docKey);
				}catch(ServerException e){
					e.printStackTrace();
					throw e;
				}

				// The log line reloads the attachment to show its stored name, after two labels
				// taken from the user's resource bundle.
				String log = String.format("* %s %s: %s",
						rb.getString("log.import"),rb.getString("wm.label.mars_issue_attachment"),
						attachmentIF.getAttachment(attachmentKey).getAttachmentName()
				);
				int byUser = user.getUserKey();
				int issueKey = issuesKey;
				int compKey = comp.getCompanyKey();
				recordActivityLog(
						compKey,
						byUser,
						issueKey,
						log
				);

    		}else{
    			LOGGER.debug("move file failed! The file does not exist.");
    		}

    	}

    	} catch (Throwable thrown) {
    		// Every throwable, including the rethrown ServerException, is passed to rethrow$, and
    		// whatever that returns is thrown.
    		throw rethrow$(thrown);
    	}
    }

	/**
	 * Reads one sheet cell as trimmed text into valMap under key and reports whether the value
	 * came out empty.
	 */
	private boolean makeValMap(String key, String col, int rowNum, Map<String, String> valMap, Sheet sheet) {
		// Builds an A1-style reference, so column B and row 7 give B7, whose zero-based row index
		// is 6.
		CellReference cr = new CellReference(col + rowNum);
		Row row = sheet.getRow(cr.getRow());
		Cell cell = null;
		String value = "";
		if (row != null) {
			cell = row.getCell(CellReference.convertColStringToIndex(col));
			if (cell != null) {
				// Forcing the STRING type lets numeric or date cells be read as text through
				// getStringCellValue.
				cell.setCellType(CellType.STRING);
				value = cell.getStringCellValue().trim();
				valMap.put(key, value);
			}
		}
		// Blank cells and missing rows or cells all count as empty; when the row or cell is
		// missing, the map is left unchanged.
		return value.length() == 0;
	}

	@Override
    public int getIssueObjKeyByFieldValue(int compKey,int projKey,int typeKey, String fieldNameValue){

    	int majIssueObjKey = -1;
    	List issueKeyList = MarsDao.getIssueObjKeyByFieldValue(compKey,projKey,typeKey,fieldNameValue);
    	  
    	for (int i = 0; i < issueKeyList.size(); i++) {
    		int issueObjKey = ((Integer)issueKeyList.get(i)).intValue();
			Issue newIssue = MarsDao.loadIssue(issueObjKey);
			// A parent equal to the project itself is passed as 0, so the archived check gets 0
			// instead of the project key when the issue sits directly under the project.
			int parentKey = newIssue.getParentObjKey() == projKey ? 0 : newIssue.getParentObjKey();
			List<Boolean> archivedList = new ArrayList();
			// The task service fills the list; a single TRUE entry skips this candidate.
			taskIF.isArchivedSuperTask(compKey,parentKey,archivedList);
			if( archivedList.contains(Boolean.TRUE) ) continue;

			// The first candidate left wins; -1 comes back when the list is empty or every
			// candidate is skipped.
			majIssueObjKey = issueObjKey;
    		break;
    	}

    	return majIssueObjKey;
    } 
	
	@Override
	public String checkFieldValue(int type, String fiedlValue) {
		if (type == 5 || type == 4) {
			fiedlValue = "," + fiedlValue.trim() + ",";
		} else if (type == 3) {
			// date values are stored without separators
			String[] ddd = fiedlValue.split("/");
			// Falls back to hyphens when no slash splits the value, so 1-2-3 becomes 123; a value
			// with neither separator comes back trimmed.
			if (ddd.length <= 1) {
				ddd = fiedlValue.split("-");
			}
			StringBuilder date = new StringBuilder();
			for (String s : ddd) {
				date.append(s.trim());
			}
			fiedlValue = date.toString();
		}
		return fiedlValue;
	}

	/**
	 * Sets or clears the archived flag of the given issues and returns the keys that were handled.
	 */
    @Override
    @Transactional
    public JSONObject setIssueArchivedFlag(Company company, User user, CtuResourceBundle rb, List<String> objList, Boolean isArchivedFlag, ValidationException ve) throws ServerException, JSONException {
    	try {
    		int compKey = company.getCompanyKey();
    		JSONArray issueKeys = new JSONArray();
    		for (String objKey : objList) {
    			// Keys are trimmed before parsing, so ["7", " 9"] yields {"issueKeys":[7,9]}. A
    			// non-numeric key stops the loop after the earlier updates and goes to rethrow$.
    			int issueObjKey = Integer.parseInt(objKey.trim());
    			MarsDao.updateIssueArchivedFlag(compKey, issueObjKey, isArchivedFlag);
    			issueKeys.put(issueObjKey);
    		}
    		JSONObject result = new JSONObject();
    		result.put("issueKeys", issueKeys);
    		return result;
    	} catch (Throwable thrown) {
    		throw rethrow$(thrown);
    	}
    }
    
    @Override
	public JSONArray fetchIssueDateTypeFieldForAjax(Company comp,User user,FormSetting fs,int issueTypeObjKey) throws ServerException, JSONException {
    	try {
    	CtuResourceBundle rb = user.getResourceBundle();
        
        //Get issuetype define DateType
        MarsModule marsModule = fetch(comp);
        getIssueType(issueTypeObjKey);
        MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeObjKey);
        List allAttrOrderList = marsAttribute.getAllAttributeOrder();
        
        MarsBia marsBia = marsAttribute.getMarsBia();
        // The bundle must be set on the MarsBia before getBiaName is called in the loop.
        marsBia.setResourceBundle(rb);
        
        JSONObject jsonObj = null;
        JSONArray jsonArray = new JSONArray();
        
        Iterator allAttrOrderIt = allAttrOrderList.iterator();
        while (allAttrOrderIt.hasNext()) {
        	// A fresh object is made for every attribute, but only matching ones are added to the
        	// array.
        	jsonObj = new JSONObject();
            CommonAttributeDef adf = (CommonAttributeDef)allAttrOrderIt.next();
            int category = adf.getCategory();
			int refNo = adf.getRefNo();
			// The label key is mars.uda_type followed by the attribute type, such as
			// mars.uda_type.3.
			String typeName = "mars.uda_type." + adf.getType();
	    	String type = ""; //儲存類型名稱
	    	String refNum = "";
			String title = ""; //儲存欄位 name
    		if( category==1
                    && ( refNo==6006
                    || refNo==6010
                    || refNo==6011
                    || refNo==6012 )
            ){
				type = rb.getString(typeName);
	    		refNum = String.valueOf(refNo);
	    		title = marsBia.getBiaName(issueTypeObjKey, refNo);
	    		jsonObj.put("type", type);
	    		jsonObj.put("refNum", refNum);
	    		jsonObj.put("title", title);
	    		jsonArray.put(jsonObj);
	    	} else if (category==3
					&& adf.getType()==3){
				type = rb.getString(typeName);
				refNum = String.valueOf(refNo);
				title = adf.getName();
				jsonObj.put("type", type);
				jsonObj.put("refNum", refNum);
				jsonObj.put("title", title);
				jsonArray.put(jsonObj);
			}
        }
		return jsonArray;
    	} catch (Throwable thrown) {
    		throw rethrow$(thrown);
    	}
	}

  	@Override
	public JSONArray fetchIssueStateAjax(Company comp,User user,FormSetting fs,int issueTypeObjKey
                                        ) throws ServerException, JSONException {
		JSONObject jsonObj = null;
		JSONArray jsonArray = new JSONArray();

		List issueStateList = getIssueStates(issueTypeObjKey);
		Iterator issueStateIt = issueStateList.iterator();
		while (issueStateIt.hasNext()) {
			jsonObj = new JSONObject();
			IssueStateDef issueStateDef = (IssueStateDef)issueStateIt.next();
			int statusKey = issueStateDef.getStateKey();
			String statusName = issueStateDef.getStateName();
			int statusType = 0;
			// Finish is tested first, so a state flagged as both finish and terminate reports 2.
			if (issueStateDef.isFinishState()) statusType = 2;
			else if (issueStateDef.isTerminateState()) statusType = 1;
			jsonObj.put("statusKey", statusKey);
			jsonObj.put("statusName", statusName);
			jsonObj.put("statusType", statusType);
			jsonArray.put(jsonObj);
		}
		return jsonArray;
	}
	
	@Override
	public JSONArray fetchIssueActionStateAjax(Company comp,User user,FormSetting fs,int issueTypeObjKey
                                        ) throws ServerException, JSONException {
		JSONObject jsonObj = null;
		JSONArray jsonArray = new JSONArray();

		List actionStateList = getActionStateDefs(issueTypeObjKey);
		Iterator actionStateIt = actionStateList.iterator();
		while (actionStateIt.hasNext()) {
			jsonObj = new JSONObject();
			ActionStateDef actionStateDef = (ActionStateDef)actionStateIt.next();
			int statusKey = actionStateDef.getStateKey();
			String statusName = actionStateDef.getName();
			int statusType = 0;
			// Flags count as set only when they equal Y exactly; finish again takes precedence
			// over terminate.
			if(actionStateDef.getFinishFlag().equals("Y")) statusType = 2;
			else if(actionStateDef.getTerminateFlag().equals("Y")) statusType = 1;
			jsonObj.put("statusKey", statusKey);
			jsonObj.put("statusName", statusName);
			jsonObj.put("statusType", statusType);
			jsonArray.put(jsonObj);
		}
		return jsonArray;
	}

	@Override
	@Transactional
	public void saveIssueTypeAttribute(String orderSelect, String sortOption, String appSelectId1, String appSelectId2, String appSelectId3, int issueTypeKey) {
		try {
			// Stores the chosen sort columns and the sort order of the issue type
			MarsDao.updateSortFieldAndSortOrder(issueTypeKey, orderSelect, sortOption, appSelectId1, appSelectId2, appSelectId3);
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}
	
	@Override
	@Transactional
	public String [] getSortFieldAndSortOrder(int issueTypeKey) {
		try {
			// The DAO's array is passed back without any check, so its layout is whatever MarsDao
			// defines.
			String [] sortFieldAndSortOrderArray = MarsDao.getSortFieldAndSortOrder(issueTypeKey);
			return sortFieldAndSortOrderArray;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

    @Override
	public JSONObject serialize(Issue issue) {
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("companyKey", issue.getCompanyKey()); 
		jsonObj.put("companyLanguage", issue.getCompanyLanguage());
		jsonObj.put("companyTimezoneId", issue.getCompanyTimezoneId());
		jsonObj.put("issueObjKey", issue.getIssueObjKey());
		jsonObj.put("rootObjKey", issue.getRootObjKey());
		jsonObj.put("projName", issue.getProjName());
		jsonObj.put("parentObjKey", issue.getParentObjKey());
		jsonObj.put("processKey", issue.getProcessKey());
		jsonObj.put("processInstanceKey", issue.getProcessInstanceKey());
		jsonObj.put("workflowStateKey", issue.getWorkflowStateKey());
		jsonObj.put("workflowStateInstanceKey", issue.getWorkflowStateInstanceKey());
		jsonObj.put("issueStateKey", issue.getIssueStateKey());
		jsonObj.put("issueStateName", issue.getIssueStateName());
		jsonObj.put("processID", issue.getProcessID());
		jsonObj.put("processName", issue.getProcessName());
		jsonObj.put("workflowStateName", issue.getWorkflowStateName());
		jsonObj.put("isMultiDecisionFlag", issue.getIsMultiDecisionFlag());
		jsonObj.put("isIssueFinishedStateFlag", issue.getIsIssueFinishedStateFlag());
		jsonObj.put("isIssueRejectedStateFlag", issue.getIsIssueRejectedStateFlag());
		jsonObj.put("isWorkflowFinishedStateFlag", issue.getIsWorkflowFinishedStateFlag());
		jsonObj.put("isWorkflowRejectedStateFlag", issue.getIsWorkflowRejectedStateFlag());
		jsonObj.put("deadline", issue.getDeadline());
		jsonObj.put("nextInCharge", issue.getNextInCharge());
		jsonObj.put("priority", issue.getPriority());
		jsonObj.put("priorityName", issue.getPriorityName());
		jsonObj.put("summary", issue.getSummary());
		jsonObj.put("ownerKey", issue.getOwnerKey());
		jsonObj.put("ownerID", issue.getOwnerID());
		jsonObj.put("ownerName", issue.getOwnerName());
		jsonObj.put("ownerOrgKey", issue.getOwnerOrgKey());
		jsonObj.put("ownerOrgName", issue.getOwnerOrgName());
		jsonObj.put("managerKey", issue.getManagerKey());
		jsonObj.put("managerID", issue.getManagerID());
		jsonObj.put("managerName", issue.getManagerName());
		jsonObj.put("managerOrgKey", issue.getManagerOrgKey());
		jsonObj.put("managerOrgName", issue.getManagerOrgName());
		jsonObj.put("createdBy", issue.getCreatedBy());
		jsonObj.put("createdByID", issue.getCreatedByID());
		jsonObj.put("createdByName", issue.getCreatedByName());
		jsonObj.put("createdAt", issue.getCreatedAt());
		jsonObj.put("parentObjType", issue.getParentObjType());
		jsonObj.put("parentObjProjOwnerKey", issue.getParentObjProjOwnerKey());
		jsonObj.put("parentObjTopicOwnerKey", issue.getParentObjTopicOwnerKey());
		jsonObj.put("parentObjTaskOwnerKey", issue.getParentObjTaskOwnerKey());
		jsonObj.put("planStart", issue.getPlanStart());
		jsonObj.put("planFinish", issue.getPlanFinish());
		jsonObj.put("actualFinish", issue.getActualFinish());
		jsonObj.put("issueTypeKey", issue.getIssueTypeKey());
		jsonObj.put("issueType", issue.getIssueType());
		jsonObj.put("issueTypeProcessingMode", issue.getIssueTypeProcessingMode());
		jsonObj.put("visibility", issue.getVisibility());
		jsonObj.put("knowledgeType", issue.getKnowledgeType());
		jsonObj.put("description", issue.getDescription());
		jsonObj.put("solution", issue.getSolution());
		jsonObj.put("memo", issue.getMemo());
		jsonObj.put("isTaskFlowEnabledFlag", issue.getIsTaskFlowEnabledFlag());
		jsonObj.put("parentObjProjOwnerOrgKey", issue.getParentObjProjOwnerOrgKey());
		jsonObj.put("isProjArchivedFlag", issue.getIsProjArchivedFlag());
		jsonObj.put("isArchivedFlag", issue.getIsArchivedFlag());
		jsonObj.put("attachmentNumber", issue.getAttachmentNumber());

		// UDA values keep their list order in the udas array, so a position in the array matches a
		// position in getUdaValues.
		JSONArray udas = new JSONArray();
		for(String uda:issue.getUdaValues()) {
			udas.put(uda);
		}
		jsonObj.put("udas",udas);
		return jsonObj;
	}
}
