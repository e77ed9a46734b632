/*
 * Serves issue-type administration by passing calls for issue-type groups, menu groups, project
 * issue types and show-task settings straight to the DAO. It also exports one issue type as an XML
 * file. For the export, getXMLFileForDownload prepares the company's issueType/export directory
 * and clears any old file. It then hands off to exportIssueTypeDataAsXMLFiles, which loads field
 * definitions, escapes markup in type 17 selection values and fills the template Context. Finally
 * createXMLFile renders the template and writes it to disk. No instance state is shared beyond the
 * injected collaborators.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.IssueTypeGroup;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.ProjIssueType;
import com.fenmetia.tm.data.UdaMultiLayerSelection;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.webmacro.Context;

/**
 * Spring service that is also a TimestampedObjectCacheManager keyed by Integer with MarsModule
 * values; getIssueType, getIssueStates, getIssueTypesContainArchived and
 * getIssuePrioritiesIncludeArchived are called on this object rather than on an injected bean.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer,MarsModule> implements MarsIF, ConfigurableObject {

	/**
	 * Renders a WebMacro template to a string for createXMLFile.
	 */
	@Autowired
	NotifierIF notifierIF;
	
	/**
	 * Supplies the company base directory under which exported XML files are placed.
	 */
	@Autowired
	private CompanyIF companyIF;	
	
	/**
	 * Backs almost every public method here; most of them forward their arguments unchanged.
	 */
	@Autowired
	private MarsDaoIF MarsDao;
	
	/**
	 * Used only by the export, which filters the loaded definitions down to those whose parent is
	 * the exported issue type.
	 */
	@Autowired
	private MarsBiaDefDaoIF MarsBiaDefDao;
	
	@Autowired
	private MarsUdaDefDaoIF MarsUdaDefDao;
	
	@Override
	@Transactional
	public void deleteIssueTypeMenuGroup(int coKey, int projObjKey, int menuGroupKey) throws ServerException {
		MarsDao.deleteIssueTypeMenuGroup(coKey,projObjKey,menuGroupKey);
	}
	@Override
	public int countEnabledIssueTypesInMenuGroup(int coKey, int projObjKey, int menuGroupKey) {
		return MarsDao.countEnabledIssueTypesInMenuGroup(coKey, projObjKey, menuGroupKey);
	}
	@Override
	@Transactional
	public void activateProjIssueTypeInMenuGroup(int coKey, int projObjKey, int proc_info_v2_key, int menuGroupKey) throws ServerException {
		MarsDao.activateProjIssueTypeInMenuGroup(coKey, projObjKey, proc_info_v2_key, menuGroupKey);
	}
	@Override
	public int insertIssueTypeGroup(int coKey, String groupName){
	    // Takes the next sort order before inserting so the new group is placed after existing
	    // ones, then looks the key up by name because the insert call does not return it.
	    int sort_order = MarsDao.getNextIssueTypeGroupSortOrder(coKey);
	    MarsDao.insertIssueTypeGroup(coKey, groupName, sort_order);
	    return MarsDao.getIssueTypeGroupIDByGroupName(coKey, groupName);
	 }
    @Override
    public void insertIssueTypeGroup(int coKey, String groupName, int sort_order){
      MarsDao.insertIssueTypeGroup(coKey, groupName, sort_order);
   }
    /** Get Next Issue Type Group Sort Order */
    @Override
    public int getNextIssueTypeGroupSortOrder(int coKey) {	
        return MarsDao.getNextIssueTypeGroupSortOrder(coKey);	
     }
    @Override
    public void deleteIssueTypeGroup(int coKey, int groupKey){
	    MarsDao.deleteIssueTypeGroup(coKey, groupKey);
	}
	 /** Get IssueType By IssueType Group Key */
    @Override
    public List<IssueType> getIssueTypesByGroup(int coKey, int groupKey) {	
        return MarsDao.getIssueTypesByGroup(coKey, groupKey);	
     }
    /** Get IssueType Group By IssueType Group Key */
    @Override
    public Map<String,Object> getIssueTypesGroupByGroupKey(int coKey, int groupKey) {	
        return MarsDao.getIssueTypesGroupByGroupKey(coKey, groupKey);	
     }
    @Override
    @Transactional
    public void updateIssueTypeGroupName(int coKey, int groupKey, String groupName){
        MarsDao.updateIssueTypeGroupName(coKey, groupKey, groupName);
    }
    /** Insert New IssueType To Group */
    @Override
    @Transactional
    public void insertNewIssueTypeToGroup(int coKey, int groupKey, int issueTypeKey){
        MarsDao.insertNewIssueTypeToGroup(coKey, groupKey, issueTypeKey);
    }
    /** Move IssueType List To New Group */
    @Override
    @Transactional
    public void issueTypeListMoveGroup(Integer[] tmpIssueTypeList, int currentIssueTypeGroupKey, int moveIssueTypeGroupKey, int coKey){
       // Removal from the current group and insertion into the target run inside one transaction,
       // so a runtime failure in the insert rolls back the removal as well.
       MarsDao.deleteIssueTypeFromGroup(tmpIssueTypeList, currentIssueTypeGroupKey, moveIssueTypeGroupKey);
       MarsDao.insertIssueTypeToGroup(tmpIssueTypeList, moveIssueTypeGroupKey, coKey);
    }
    /** Update IssueType Group Relation Move Type */
    @Override
    @Transactional
    public void updateIssueTypeGroupRelationMoveType(int originGroupKey, int moveGroupKey, int issueTypeKey){
        MarsDao.updateIssueTypeGroupRelationMoveType(originGroupKey,  moveGroupKey,  issueTypeKey);  
    }
    @Override
    public boolean isIssueTypeCodingNoDuplicate(int issueTypeKey, String codingNo, int coKey)
    {
    	// Trimming and lowercasing both sides makes " AB1" and "ab1" count as the same coding
    	// number.
    	codingNo = codingNo.trim().toLowerCase();
    	// Archived issue types are included, so a number held by an archived type still counts as
    	// taken.
    	List<IssueType> issueTypeList = getIssueTypesContainArchived(coKey);
    	for(IssueType it : issueTypeList){
    		String tmpCodingNo = it.getIssueTypeCodingNo().trim().toLowerCase();
    		// Skipping the type's own key lets an edit keep its current number; e.g. key 5 saving
    		// "ab1" while only key 5 holds "AB1" returns false.
    		if(codingNo.equals(tmpCodingNo) && issueTypeKey != it.getIssueTypeKey()){
    			return true;
    		}
    	}
    	return false;
    }
    /** Load ProjIssueTypes of unarchived issue types By Group Key */
	@Override
	public List<ProjIssueType> loadAllProjIssueTypesByGroupKey(int coKey, int projObjKey, int issueTypeGroupKey, boolean isTaskFlowEnabled, String subWhereClause){
		List<ProjIssueType> types;
		// Both branches add the unarchived filter to the caller's clause; without task flow, types
		// whose processing_mode is 'P' are also excluded. The caller's fragment must therefore
		// accept a trailing AND condition.
		if(isTaskFlowEnabled)
			types = MarsDao.loadAllProjIssueTypesByGroupKey(coKey, projObjKey, issueTypeGroupKey, subWhereClause+" AND i.is_archived_flag = 'N' ");
		else
			types = MarsDao.loadAllProjIssueTypesByGroupKey(coKey, projObjKey, issueTypeGroupKey, subWhereClause+" AND i.is_archived_flag = 'N' AND i.processing_mode != 'P' ");
		return types;
	}
	/** Update IssueType & ProjIssueType Seq */
	@Override
	@Transactional
	public void updateIssueTypeSeqInProj(int coKey, int issueTypeKey, int newGroupKey, int projKey, String archivedFlag){    
		MarsDao.updateIssueTypeSeqInProj(coKey, issueTypeKey, newGroupKey, projKey, archivedFlag);
	}
    @Override
    public IssueTypeGroup getIssueTypeGroupByIssueTypeKey(int coKey, int issueTypeKey){
    	return MarsDao.getIssueTypeGroupByIssueTypeKey(coKey, issueTypeKey);
	}
    /** Load All Unarchived ProjIssueTypeGroup */
	@Override
	public List<IssueTypeGroup> getUnarchivedProjIssueTypeGroup(int coKey, int projObjKey, boolean isTaskFlowEnabled){
		List<IssueTypeGroup> groups;
		if(isTaskFlowEnabled) { 
			groups = MarsDao.loadUnarchivedProjIssueTypeGroups(coKey, projObjKey);
		} else {
			groups = MarsDao.loadUnarchivedProjIssueTypeGroupWithProcessType(coKey, projObjKey);
		}
		return groups;
	}
	/** Gets ProjIssueTypeByProjKey&ParentObjKey */
	@Override
	public List<IssueType> getIssueTypeByProjParentObjKey(int coKey, int pjKey, int parentObjKey, boolean isTaskFlowEnabled) {	
		return MarsDao.getIssueTypeByProjParentObjKey(coKey, pjKey, parentObjKey, isTaskFlowEnabled);	
	}
	/** Update Is Show Task Setting */
	@Override
	public void updateIsShowTask(int coKey, int projObjKey, int issueTypeKey, String insertFlag, int pjIssueTypeKey){	
		MarsDao.updateIsShowTask(coKey, projObjKey, issueTypeKey, insertFlag, pjIssueTypeKey);	
	}
	 /** Get ProjIssue By Group */
    @Override
    public List<IssueType> getProjIssueTypeByGroup(int coKey, int pjKey, int groupKey, boolean isTaskFlowEnabled) {	
        // Only rows where both the project link and the issue type itself are unarchived are
        // returned.
        return MarsDao.getProjIssueTypeByGroup(coKey, pjKey, groupKey, isTaskFlowEnabled, " AND pme.is_archived_flag = 'N' AND it.is_archived_flag = 'N' ");	
     }
    /** Insert Is Show Task Setting */
    @Override
    public void insertIsShowTask(int coKey, int projObjKey, int issueTypeKey, String insertFlag, int pjIssueTypeKey){	
    	MarsDao.insertIsShowTask(coKey, projObjKey, issueTypeKey, insertFlag, pjIssueTypeKey); 	
     }
    /** Gets ProjIssueType Count Of Show Setting */
    @Override
    public int getProjIssueTypeCountOfShowSetting(int coKey, int projObjKey, int issueTypeKey, String insertFlag, int pjIssueTypeKey){
    	return MarsDao.getProjIssueTypeCountOfShowSetting(coKey, projObjKey, issueTypeKey, insertFlag, pjIssueTypeKey);
    }
	/**
	 * 匯出IssueType 的XML 檔
	 * 
	 * @param company
	 * @param issueTypeKey
	 * @param cont
	 * @return path of the exported XML file, or null if issueTypeKey is 0
	 */
	@Override
	public String getXMLFileForDownload(Company company, int issueTypeKey, Context cont) throws ServerException{
		// A key of 0 means nothing to export, and the caller receives null instead of a path.
		if (issueTypeKey == 0)
			return null;
		
		String basePath = companyIF.getCompanyBaseDir(company);
		String pathString = basePath + "/issueType";
		File fileUtil = new File(pathString);
		// mkdir creates only one level, so the company base directory must already exist for
		// issueType and then export to be created.
		if (!fileUtil.exists()) {
			fileUtil.mkdir();
		}
		pathString = pathString + "/export";
		File fileUtil2 = new File(pathString);
		if (!fileUtil2.exists()) {
			fileUtil2.mkdir();
		}
		
		IssueType issueType = getIssueType(issueTypeKey);
		// The file is named after the key read back from the loaded issue type, matching the name
		// exportIssueTypeDataAsXMLFiles writes.
		pathString = pathString + "/" + issueType.getIssueTypeKey() + ".xml";
		File file = new File(pathString);
		// Removing any earlier export first means the returned path never points to a stale file
		// if the new write fails before creating it.
		if(file.exists()){
			 file.delete();
		}
	    exportIssueTypeDataAsXMLFiles(company, issueType, cont);
	    return pathString;
	}
	
	/**
	 * Uses String.replaceAll, so target is read as a regular expression; the "<" and ">" passed
	 * here have no special meaning in regex.
	 */
	private static String checkAndReplaceAll(String inputString, String target, String replaceWith) {
		if(inputString.contains(target)){
			inputString = inputString.replaceAll(target, replaceWith);
		}		
		return inputString;
	}
	
	/**
	 * True when checkedString does not begin at sIndex, including when too few characters remain
	 * for it; e.g. at the & of "a&lt;" a check for "&lt;" fits and matches, so the result is
	 * false.
	 */
	private static boolean checkIfNotSpecificCharacter(int sIndex, int length, int checkLength, String inputString, String checkedString){
		return sIndex + checkLength > length || (sIndex + checkLength <= length &&  !inputString.substring(sIndex, sIndex+checkLength).equals(checkedString));
	}

	private void exportIssueTypeDataAsXMLFiles(Company company, IssueType issueType, Context cont) throws ServerException {

		// A null issue type produces no file and no error.
		if (issueType == null)
			return;

		HttpLanguage lang = HttpLanguage.getTAIWANUTF();

		// The loaded definitions are filtered in memory to those whose parentObjKey equals the
		// exported issue type's key.
		List biaDefList = MarsBiaDefDao.loadMarsBiaDefs(company.getCompanyKey(), 1).stream().filter(_biaDef->{
			return _biaDef.getParentObjKey() == issueType.getIssueTypeKey();
		}).collect(Collectors.toList());
		
		List<MarsUdaDef> udaDefList = MarsUdaDefDao.loadAllMarsUdaDefsByIssueTypeKey(company.getCompanyKey(), issueType.getIssueTypeKey(), 1);

		String regexStr = "<";
		String replaceStr = "&lt;";
		String regexStr2 = ">";
		String replaceStr2 = "&gt;";
		String regexStr3 = "&";
		String replaceStr3 = "&amp;";
		String target = "`";
		String replaceWith = "&apos;";
		String quote = "\"";
		String replaceQuote = "&quot;";
		// Each length is how many characters a known entity spans from its &, which
		// checkIfNotSpecificCharacter compares against.
		int amountOfString = regexStr3.length();
		int replaceAmountOfString = "&lt;".length();
		int replaceAmountOfString2 = "&gt;".length();
		int replaceAmountOfString3 = "&amp;".length();
		int replaceAmountOfString4 = "&apos;".length();
		int replaceAmountOfString5 = "&quot;".length();

		for (MarsUdaDef udaDef : udaDefList) {
			// Only type 17 definitions have their udaAttr4 JSON rewritten; all other definitions
			// reach the template unchanged.
			if (udaDef.getUdaType() == 17) {
				
				// 拿到 UDA 內容
				UdaMultiLayerSelection udaContentCopied = new UdaMultiLayerSelection(new JSONObject(udaDef.getUdaAttr4()));
				
				for (JSONObject node : udaContentCopied.getObjKeyNodeMapping().values()) {
					String tmpString = node.getString("value");
					// Angle brackets are replaced first, so the & they introduce already belongs
					// to an entity and is kept by the loop below.
					tmpString = checkAndReplaceAll(tmpString, regexStr, replaceStr);
					tmpString = checkAndReplaceAll(tmpString, regexStr2, replaceStr2);
					
					int length = tmpString.length();
					StringBuilder sb = new StringBuilder();
					/*
					 * 用另一個 for 來判斷是否要將其字符取代:
					 * 只有不屬於既有實體的 & 才轉成 &amp;
					 */
					for (int i = 0; i < length; i++) {
						// Reads one character at a time, since amountOfString is the length of
						// "&".
						String tmpString2 = tmpString.substring(i, (i + amountOfString));
						if (tmpString2.equals(regexStr3)) {

							boolean flag1 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString, tmpString, replaceStr);
							boolean flag2 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString2, tmpString, replaceStr2);
							boolean flag3 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString3, tmpString, replaceStr3);
							boolean flag4 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString4, tmpString, replaceWith);
							boolean flag5 = checkIfNotSpecificCharacter(i, length, replaceAmountOfString5, tmpString, replaceQuote);

							// An & is turned into &amp; only when none of the five entities starts
							// at it. For example, "a<b & c" becomes "a&lt;b & c" and then "a&lt;b
							// &amp; c", and an existing "&amp;" in the stored value is left as it
							// is.
							sb.append(((flag1 && flag2) && flag3 && flag4 && flag5) ? replaceStr3 : regexStr3);
						} else {
							sb.append(tmpString2);
						}
					}
					tmpString = sb.toString();
					// Writes the escaped text back into the node, which belongs to
					// udaContentCopied, so the change takes effect when that object is serialised
					// below.
					node.put("value",tmpString);
				}
				// Replaces the definition's attribute with the escaped JSON so that the template
				// sees escaped values.
				udaDef.setUdaAttr4(udaContentCopied.toString());
			}
		}

		cont.put("issueType", issueType);
		@SuppressWarnings("rawtypes")
		Map valueMap = MarsDao.getIssuePrintSettingByIssueTypeKey(company.getCompanyKey(), issueType.getIssueTypeKey());

		// The map key paper_size_setting is exposed to the template under the name
		// pagerSizeSetting.
		cont.put("issuePrintSetting", valueMap.get("issue_print_setting"));
		cont.put("pagerSizeSetting", valueMap.get("paper_size_setting"));
		cont.put("biaDefs", biaDefList);
		cont.put("udaDefs", udaDefList);
		    
		List issueStates = getIssueStates(issueType.getIssueTypeKey());
		cont.put("issueStateDefs", issueStates);
		  
		List issuePriorities = getIssuePrioritiesIncludeArchived(company.getCompanyKey(), issueType.getIssueTypeKey());
		cont.put("priorities", issuePriorities);
		try {
			// The export directory is checked again here because this method may run without
			// getXMLFileForDownload having created it.
			String issueTypePath = companyIF.getCompanyBaseDir(company) + "/issueType/export/";

			File tmpFile = new File(issueTypePath);
			if (!tmpFile.exists()) {
				tmpFile.mkdir();
			}
			createXMLFile(issueTypePath, "xml/issue_type.wm", issueType.getIssueTypeKey() + ".xml", cont, lang);
		} catch (IOException ioe) {
			throw new ServerException(ioe);
		}
	}
	    
	private void createXMLFile(String tmpPath, String xmlTemplate, String tmpFileName, Context cont, HttpLanguage lang) throws IOException, ServerException {
		// The template is fully rendered before the file is opened, so a rendering failure leaves
		// no partial file behind.
		String outputString = notifierIF.writeTemplateToString(xmlTemplate, cont);
		BufferedWriter bw = null;

		try {
		    FileOutputStream fos = new FileOutputStream(tmpPath + "/" + tmpFileName);
		    // Encoding comes from the HttpLanguage passed in, which the export always sets to the
		    // TAIWANUTF language.
		    OutputStreamWriter osw = new OutputStreamWriter(fos, lang.getEncoding());
		    bw = new BufferedWriter(osw);
		    bw.write(outputString);
		} finally {
			// Closing the BufferedWriter flushes the buffered text to the file; closeQuietly
			// suppresses any error raised while closing.
			IOUtils.closeQuietly(bw);
		}
	}   
	    
	/** Deletes the files directly in the directory, then the directory itself. */
	private void deleteTempXmlDir(File dir) {
		if (!dir.exists()) {
			return;
		}

		// Only regular files are deleted; subdirectories are left in place, so if any remain the
		// final delete cannot remove the directory.
		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++) {
			File tmp = files[i];
			if (tmp.isFile()) {
			    tmp.delete();
			}
		}
		dir.delete();
	}
    
    /** 根據issue type 取得該issue type 對應到的issue */
    @Override
    public List<Issue> getProjIssueByIssueTypeKey(int company, int projObjKey, int modObjKey, int issueTypeKey, String whereClause){
    	// The whereClause is passed through unchanged, so any extra filtering is entirely up to
    	// the caller.
    	return MarsDao.getProjIssueByIssueTypeKey(company, projObjKey, modObjKey, issueTypeKey, whereClause);
    }
}
