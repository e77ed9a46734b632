/*
 * Creates and reconfigures a company's issue types inside Spring transactions, writing through the
 * two injected DAOs and the MarsModule cache it inherits. createCompleteIssueType reads the form
 * fields, stores a new IssueType with default BIA definitions, adds one priority per cached map,
 * and then adds either state definitions (mode "S") or process links (mode "P"). It then evicts
 * the company's cached module. updateIssueTypeHandleMode changes an existing type's processing
 * mode and adds states or processes the same way. The last method stamps the current time as the
 * actual finish on matching issues.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.dao.MarsBiaDefDaoIF;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject {

    @Autowired
    private MarsDaoIF MarsDao;
    @Autowired
    private MarsBiaDefDaoIF MarsBiaDefDao;

    @Transactional
    public void createCompleteIssueType(Company company, FormSetting ajco, List priorityDefCache, List stateDefCache, List processCache) {
      //create IssueType
        String typeName = ajco.getValue("typeName");
        String typeDetail = ajco.getValue("typeDetail");
        // Both mode fields are trimmed before use, so a missing form value makes this line throw a
        // NullPointerException and the transaction rolls back.
        String processing_mode = ajco.getValue("processing_mode").trim();
        String process_key_str = ajco.getValue("processKey");
        String action_processing_mode = ajco.getValue("action_processing_mode").trim();
        String recordTimeSheet = ajco.getValue("issueTypeRecordTimeSheetRadio");
        String typeCodingStr = ajco.getValue("issueTypeCodingNo").trim();
        // One generated key serves as the type key, the sequence number and the parent key for
        // every BIA, priority, state and process row created below.
        int typeKey = genMarsKey();
        IssueType issuetype = new IssueType();
        issuetype.setCompanyKey(company.getCompanyKey());
        issuetype.setIssueTypeKey(typeKey);
        issuetype.setIssueTypeName(typeName);
        issuetype.setDescription(typeDetail);		
        issuetype.setIssueTypeSeqNo(typeKey);			
        // A new type always starts unarchived, non-deletable, without process substitution, with
        // property "U" and an empty feature type.
        issuetype.setIsArchivedFlag("N");
        issuetype.setCanBeDeletedFlag("N");
        issuetype.setProcessingMode(processing_mode);
        issuetype.setActionProcessingMode(action_processing_mode);
        issuetype.setIssueTypeCodingNo(typeCodingStr);
        issuetype.setRecordTimeSheet(recordTimeSheet);
        issuetype.setProcessSubstitution("N");
        issuetype.setProperty("U");
        issuetype.setFeatureType("");
        MarsDao.createIssueType(issuetype);
        // The default BIA definitions are written right after the type row, keyed by company and
        // the new type key.
        MarsBiaDefDao.createDefaultBiaDefs(company.getCompanyKey(), typeKey);  //create Issue Cfg default
        //create IssuePriority
        for (Iterator iter = priorityDefCache.iterator(); iter.hasNext(); ) {
            Map data = (Map) iter.next();
            String priorityName = (String) data.get("priorityName");
            String priorityDescription = (String) data.get("priorityDescription");
            String isArchivedFlag = (String) data.get("isArchivedFlag");
            createIssuePriorityByIssueTypeKey(company.getCompanyKey(), typeKey, priorityName, priorityDescription, isArchivedFlag);
        }
        //create IssueStateDef
        if (processing_mode.equals("S")) {
            for (Iterator iter = stateDefCache.iterator(); iter.hasNext(); ) {
                Map data = (Map) iter.next();
                String stateName = (String) data.get("stateName");
                String description = (String) data.get("description");
                String isFinishStateFlag = (String) data.get("isFinishStateFlag");
                String isTerminateStateFlag = (String) data.get("isTerminateStateFlag");
                createIssueStateDef(company.getCompanyKey(), typeKey, stateName, description, isFinishStateFlag, isTerminateStateFlag);
            }
        }
        //create IssueProcess
        if (processing_mode.equals("P")) {
            int defaultProcessKey = ajco.getInt("defaultProcess", 0);
            // For example, processKey "3,7" with defaultProcess 7 links process 3 as "N" and
            // process 7 as "Y"; a non-numeric token throws NumberFormatException and rolls
            // everything back.
            List processKeyList = CtuUtil.makeTokens(process_key_str, ",");
            for (Iterator iter = processKeyList.iterator(); iter.hasNext(); ) {
                String processKeyStr = (String) iter.next();
                int processKey = Integer.parseInt(processKeyStr);
                String isDefaultProcess = (defaultProcessKey == processKey) ? "Y" : "N";
                createIssueProcess(0, typeKey, processKey, isDefaultProcess, "Y");

            }
        }
        // Eviction runs only after all rows are written, so a later lookup reloads the company's
        // module with the new type.
        removeCachedMarsModule(company.getCompanyKey());
    }


    @Transactional
    public void updateIssueTypeHandleMode(Company company, FormSetting ajco, int typeKey, List stateDefCache) {
        int companyKey = company.getCompanyKey();
        String processing_mode = ajco.getValue("processing_mode").trim();

        // This reads a different form field than creation does, and it is not trimmed.
        String process_key_str = ajco.getValue("processkey_from_query_process");

        List processKeyList = CtuUtil.makeTokens(process_key_str, ",");
        int defaultProcessKey = ajco.getInt("defaultProcess", 0);
        int objKey = ajco.getInt("objKey", 0);
        // The mode is stored before any child rows are added, all within the same transaction.
        MarsDao.updateIssueTypeProcessingModeOnlyForN(typeKey, processing_mode);
        //** create IssueStateDef
        if (processing_mode.equals("S")) {
            for (Iterator iter = stateDefCache.iterator(); iter.hasNext(); ) {
                Map data = (Map) iter.next();
                String stateName = (String) data.get("stateName");
                String description = (String) data.get("description");
                String isFinishStateFlag = (String) data.get("isFinishStateFlag");
                String isTerminateStateFlag = (String) data.get("isTerminateStateFlag");
                createIssueStateDef(companyKey, typeKey, stateName, description, isFinishStateFlag, isTerminateStateFlag);
            }
        }
        //** update IssueProcess
        if (processing_mode.equals("P")) {
            for (Iterator iter = processKeyList.iterator(); iter.hasNext(); ) {
                String processKeyStr = (String) iter.next();
                int processKey = Integer.parseInt(processKeyStr);
                // Every listed process is linked as non-default first; the default is chosen
                // afterwards in one separate call.
                createIssueProcess(0, typeKey, processKey, "N", "Y");
            }
            // When defaultProcess is missing or 0, no process is marked default.
            if (defaultProcessKey != 0) {
                setDefaultIssueProcess(objKey, typeKey, defaultProcessKey, "Y");
            }
        }
    }

    /**
     * 將指定類型與狀態之 issue 的實際結束日期回填為目前時間
     */
    @Transactional
    public void autoGenIssueActualFinishByIssueTypeKeyAndIssueStateKey(int companyKey, int issueTypeKey, int issueStateKey) {
        // One timestamp, taken once, is applied to every issue matching the company, type and
        // state.
        MarsDao.updateIssueActualFinish(companyKey, issueTypeKey, issueStateKey, new java.sql.Timestamp(System.currentTimeMillis()));
    }

}
