/*
 * Updates existing master data records from spreadsheet rows that were already parsed into maps
 * keyed by reference-number strings. createMasterData looks up each row's unarchived record by id
 * and turns the row into a field map holding name, description, owner, forty UDA values and any
 * access lists. It also runs uniqueness and access-list checks, collecting every problem in one
 * shared ValidationException. Only when no message was collected does doUpdateMasterData write
 * each map. For each written map it builds a change log against the old record through
 * generateLogMessage, stores that log and refreshes the search index. The old records gathered in
 * the first pass supply the flags and access lists that the write pass keeps.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.transaction.annotation.Transactional;

/**
 * Batch job that updates existing master data from parsed spreadsheet rows. Every row is first
 * checked and turned into a field map, and nothing is written unless all rows pass.
 */
public class BatchUpdateMasterData extends BatchProcessBaseWSA {
    private static final org.slf4j.Logger _cat;
    private MasterDataDaoIF         masterDataDaoIF;
    private ApplicationContext      ctx;
    private WorkSheetDaoIF          workSheetDaoIF;
    private ModLogDaoIF             modLogDaoIF;
    /**
     * Holds -1 until the constructor copies it from the parser. Row numbers in validation messages
     * start one past this value.
     */
    private int                     rowNumberOfFirstDataRow = -1;
    private final static String     CONST_WBS_CODE = "wbs_code"; 
    /**
     * The constructor replaces this list with the caller's rows. Each map pairs a reference-number
     * key, such as "40001.0", with the cell text.
     */
    private List<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

    static {
        _cat = org.slf4j.LoggerFactory.getLogger(BatchUpdateMasterData.class);
    }

    /**
     * All three DAOs are fetched from the Spring context held by AppUtil, so that context must be
     * set up before a job is built. The parser is read only for its first data row number.
     */
    public BatchUpdateMasterData(Company company, WorkSheet workSheet, User user,
            WorkSheetAttribute workSheetAttribute, ProjTeam projTeam, CtuResourceBundle rb,
            List<HashMap<String, String>> dataList, ExcelParserForMasterData parser) {
        ctx = AppUtil.getApplicationContext();

        workSheetDaoIF = ctx.getBean(WorkSheetDaoIF.class);
        masterDataDaoIF = ctx.getBean(MasterDataDaoIF.class);
        modLogDaoIF = ctx.getBean(ModLogDaoIF.class);

        this.company = company;
        this.workSheet = workSheet;
        this.workSheetObjKey = workSheet.getWorkSheetObjKey();
        this.udaSet = 17;
        this.workSheetAttribute = workSheetAttribute;
        this.masterDataKeyIndex = workSheetAttribute.getMasterDataKeyIndex();
        this.user = user;
        this.projTeam = projTeam;
        this.rb = rb;
        this.dataList = dataList;
        this.rowNumberOfFirstDataRow = parser.getRowNumberOfFirstDataRow();
    }

    /**
     * Left empty, so all checking and writing happens in createMasterData.
     */
    @Override
    public void preProcess()
            throws com.fenmetia.framework.common.ServerException, ValidationException {
    }

    @Override
    public void doProcess() throws com.fenmetia.framework.common.ServerException {
    }

    /*
     * Batch update Master Data from the parsed rows.
     * Each row is matched to an existing, unarchived master data by its id.
     * Validation messages are collected in ve, which is thrown if it has any.
     */
    @Override
    public void createMasterData(ValidationException ve)
            throws com.fenmetia.framework.common.ServerException, ValidationException {

        // Collects one validated field map per accepted row. Nothing in it is written unless the
        // whole batch passes validation.
        List<HashMap<String, Object>> newMasterDatas = new ArrayList<HashMap<String, Object>>();
        _cat.info("start to batch update master data ");
        int companyKey = company.getCompanyKey();
        int workSheetKey = workSheet.getWorkSheetObjKey();
        user.getUserKey();
        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        workSheetSetting = workSheet.getWorkSheetSetting();
        udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
        // Maps each found record's object key to its stored state. doUpdateMasterData later reads
        // the archived flag, the locked flag and the access lists from here.
        HashMap<Integer, MasterDataBase> oldMasterDataMap = new HashMap<Integer, MasterDataBase>();//save all old exist master data into this map
        // This local bundle shadows the rb field, so messages here use the user's bundle while
        // doUpdateMasterData uses the field.
        CtuResourceBundle rb = user.getResourceBundle();
        // A zero key only records a message. The rows are still processed, and the throw happens
        // after the loop.
        if (workSheetKey == 0) {
            ve.addMessage(rb.getString("v9.error.server_error"));
        }
        int parentObjKey = workSheetKey;
        
        // The constraint is a comma-separated list of reference numbers, with at most three
        // entries because constraintKeys has a fixed size of three. Reference 40002 maps to the
        // "masterDataName" key. For example, "40002,,20" yields [masterDataName, "", 20]. A fourth
        // entry throws, and a non-numeric entry fails parseInt. Both happen outside the try below.
        String constraints = workSheetBase.getUdaSet0UniqueConstraint();
        HashMap<String, HashMap<String, HashMap<String, String>>> uniqueConstraintDataMap = new HashMap<String, HashMap<String, HashMap<String, String>>>();
        String[] constraintArray = constraints.split(",");
        List<String> constraintKeys = Arrays.asList("","","");
        for(int i = 0; i < constraintArray.length; i++) {
            if(!constraintArray[i].isEmpty()) {
                if (Integer.parseInt(constraintArray[i]) == 40002) {
                    constraintKeys.set(i,"masterDataName") ;
                } else {
                    constraintKeys.set(i, constraintArray[i]);
                }
            }
        }
        _cat.info("constraintKeys: " + constraintKeys);
        
        // Advances for skipped rows as well as accepted ones, so each message names the row's
        // position in the sheet. The first data row is reported as rowNumberOfFirstDataRow + 1.
        int rowNumber = rowNumberOfFirstDataRow + 1;
        try {
            // The lock is this job instance, so it only serializes calls made on the same object.
            synchronized (this) {// NOTE: lock data
                for (int i = 0; i < dataList.size(); i++) {
                    HashMap<String, String> newMasterDataMap = dataList.get(i);
                    _cat.info("newMasterDataMap: " + newMasterDataMap);
                    int masterDataObjKey = 0;
                    // The record id is read from the "40001.0" cell.
                    String masterDataId = newMasterDataMap.get("40001.0");
                    MasterDataBase masterDataBase = null;
                    // Any failure here, whether no result, a null record or a zero key, is
                    // reported as an unknown id. The row is then skipped after its row number
                    // advances.
                    try {
                        // check exist
                        masterDataBase = masterDataDaoIF.findUnArchivedMasterDataById(companyKey,
                                workSheetKey, masterDataId);
                        masterDataObjKey = masterDataBase.getMasterDataObjKey();
                        oldMasterDataMap.put(masterDataObjKey, masterDataBase);
        
                        if (masterDataBase == null || masterDataObjKey == 0) {
                           throw new EmptyResultDataAccessException(1);
                        }
                    } catch (Exception e) {
                        ve.addMessage(rb.getStringWithArgs("msg.validation.update_fail_masterdata_id_not_exist",masterDataId));
                        _cat.debug("load data exception: " + e);
                        rowNumber++;
                        continue;
                    }
        
                    // set default value
                    String accessList = "{}";
                    // These defaults go into md unless processMasterDataBIAInputValues replaces
                    // them from the row's cells. The description falls back to the stored one,
                    // while the name starts empty.
                    String masterDataName = "";// new
                    String masterDataDESC = masterDataBase.getMasterDataDesc();
                    int masterDataOwnerKey = 0;
                    List<String> udaList = new ArrayList<String>();
                    int masterDataKeyIndex = workSheet.getWorkSheetAttribute().getMasterDataKeyIndex();
        
                    //init udaValues array.
                    String[] udaValues = new String[40];
                    // Slots start as empty strings, so a UDA the row does not fill is written as
                    // "".
                    java.util.Arrays.fill(udaValues, "");
        
                    HashMap<String, Object> md = new HashMap<String, Object>();
                    md.put("masterDataObjKey", masterDataObjKey);
                    md.put("masterDataName", masterDataName);
                    md.put("masterDataDESC", masterDataDESC);
                    md.put("parentObjKey", parentObjKey);
                    md.put("masterDataOwnerKey", masterDataOwnerKey);
                    md.put( "isAppendDesc", false);
                    for(Map.Entry<String, String> entry : newMasterDataMap.entrySet() ) {
                        String refNo = entry.getKey();
                        _cat.info("handle input... refNo : " + refNo);
                        // Keys that are digits, then one character, then 2 (such as "20.2") are
                        // skipped, as is "-1.0". A key like "20.0" is handled.
                        if (refNo.matches("[0-9]*.2") || refNo.equals("-1.0")) {
                            //do nothing
                            continue;
                        }
                        int refNoToInt = parseFloatStrToInt(refNo);
                        // UDA reference numbers fill udaValues. Every other key is treated as a
                        // built-in attribute written into md, with the old record passed in for
                        // comparison.
                        if (AppUtil.isMasterDataLevelUdaRefNo(refNoToInt)) {
                            UdaDef udaDef = udaDefHashMap.get(refNoToInt);
                            processMasterDataUdaInputValues(user, udaValues,
                                    masterDataKeyIndex, udaDef, newMasterDataMap,
                                    rowNumber, entry.getKey(), ve, rb);
                        } else {
                            processMasterDataBIAInputValues(newMasterDataMap, rowNumber, refNo, masterDataKeyIndex,
                                    rb, false, masterDataBase, md,ve);
                        }
                    }
                    _cat.info("uda values : "  + Arrays.toString(udaValues));
                    // Slot j is stored under key j + 20, so slot 0 becomes "20" and slot 39
                    // becomes "59". doUpdateMasterData reads them back with the same offset.
                    for (int j = 0; j < 40; j++) {
                        md.put(j + 20 + "", udaValues[j]);
                    }
                    // check master data uniqueness.
                    validateMasterDataUnique(md, newMasterDatas,
                            constraintKeys, rowNumber, false, ve);
        
                    // check workerAccesslistAfterOwner
                    md = validateMasterDataAccessList(md, company,
                            workSheet, rowNumber, ve, rb);
                    // The row is kept even if it added messages. The single throw below then stops
                    // the whole batch.
                    newMasterDatas.add(md);
                    rowNumber++;
                }
            }
        }catch(Exception e) {
            _cat.info("validate data error: " + e);
            ve.addMessage(rb.getString("v9.error.server_error"));
        }
        // All collected messages are thrown before anything is written.
        if (ve.hasMessage()) {
            throw ve;
        }
        doUpdateMasterData(newMasterDatas, oldMasterDataMap, ve);
    }

    /**
     * Writes each validated map, then logs its changes and refreshes its search entry. A failure
     * ends the loop with earlier rows already processed and adds a server-error message to ve.
     * This method does not throw it.
     */
    private void doUpdateMasterData(List<HashMap<String, Object>> newMasterDatas,
            HashMap<Integer, MasterDataBase> oldMasterDataMap, ValidationException ve) {
        _cat.info("start do create data");
        int companyKey = company.getCompanyKey();
        int workSheetKey = workSheet.getWorkSheetObjKey();
        try {
            for (HashMap<String, Object> newMasterData : newMasterDatas) {
                StringBuilder log = new StringBuilder();
                // The key is always present, because createMasterData stores it and records for
                // rows that failed lookup never reach this list. The old record is found under
                // this key.
                int masterDataObjKey = (int) newMasterData.get("masterDataObjKey");
                MasterDataBase oldMasterData = oldMasterDataMap.get(masterDataObjKey);            
                int userKey = user.getUserKey();
                String masterDataName = (String)newMasterData.get("masterDataName");
                String masterDataDESC = (String)newMasterData.get("masterDataDESC");
                int parentObjKey = (int)newMasterData.get("parentObjKey");
                int masterDataOwnerKey = (int)newMasterData.get("masterDataOwnerKey");
                
                // The archived and locked flags are always taken from the stored record, so this
                // job never changes them.
                String isArchivedFlag = oldMasterData.getIsArchivedFlag();
                String islockedFlag = oldMasterData.getLocked();
                String accessList = oldMasterData.getAccessList();
                String orgAccessList = oldMasterData.getUserGroupAccessList();
                String subTeamAccessList = oldMasterData.getSubTeamAccessList();
                String userGroupAccessList = oldMasterData.getOrgAccessList();
                // A list replaces the stored one only when validation put its key into the map.
                // Otherwise the existing value is written back.
                if (newMasterData.containsKey("accessList"))
                    accessList = (String) newMasterData.get("accessList");
                if (newMasterData.containsKey("orgAccessList"))
                    orgAccessList = (String) newMasterData.get("orgAccessList");
                if (newMasterData.containsKey("subTeamAccessList"))
                    subTeamAccessList = (String) newMasterData.get("subTeamAccessList");
                if (newMasterData.containsKey("userGroupAccessList"))
                    userGroupAccessList = (String) newMasterData.get("userGroupAccessList");
                String[] udaValues = new String[40];

                // Reads back slots "20" to "59", the same offset createMasterData used.
                for (int i = 0; i < 40; i++) {
                    udaValues[i] = (String) newMasterData.get((i + 20) + "");
                }
               
                masterDataDaoIF.updateMasterData(companyKey, userKey, masterDataObjKey,
                        workSheetKey, masterDataName, masterDataDESC,
                        masterDataOwnerKey, isArchivedFlag, islockedFlag, accessList, orgAccessList, subTeamAccessList,
                        userGroupAccessList, udaValues[0], udaValues[1], udaValues[2], udaValues[3],
                        udaValues[4], udaValues[5], udaValues[6], udaValues[7], udaValues[8],
                        udaValues[9], udaValues[10], udaValues[11], udaValues[12], udaValues[13],
                        udaValues[14], udaValues[15], udaValues[16], udaValues[17], udaValues[18],
                        udaValues[19], udaValues[20], udaValues[21], udaValues[22], udaValues[23],
                        udaValues[24], udaValues[25], udaValues[26], udaValues[27], udaValues[28],
                        udaValues[29], udaValues[30], udaValues[31], udaValues[32], udaValues[33],
                        udaValues[34], udaValues[35], udaValues[36], udaValues[37], udaValues[38],
                        udaValues[39]);

                UserProjRole userRole = projTeam.getUserProjRole(userKey);
                // True only for a non-superuser whose project role is work-only. A user with no
                // role counts as not work-only. This flag decides which changes generateLogMessage
                // records.
                boolean canWorkOnly = user.isSuperUser() == false
                        && (userRole != null && userRole.canWorkOnly());
                // generateLogMessage appends to log, which is new for each row, so every mod-log
                // entry covers one record only.
                boolean isAppendDesc = (boolean)newMasterData.get("isAppendDesc");
                // call of generateLogMessage, wrapped by the transaction retry aspect
                generateLogMessage(oldMasterData, canWorkOnly, user, rb, masterDataName, masterDataDESC, masterDataOwnerKey,
                        udaValues, isAppendDesc, isArchivedFlag, islockedFlag, log);
                _cat.info("log string: " + log.toString());
                // An empty log means no change was detected, so no mod-log row is created.
                if (log.length() > 0) {
                    modLogDaoIF.createModLog(companyKey, masterDataObjKey, userKey, log.toString());
                }
                // The record is reloaded after the update so the index reflects what was stored.
                // Today's date is used for both dates.
                MasterDataBase masterDataBase = this.masterDataIF.loadWorkSheetMasterData(company.getCompanyKey(), workSheetKey, masterDataObjKey);
                final com.fenmetia.framework.common.CtuDate _cDate = new com.fenmetia.framework.common.CtuDate();
                _cDate.setToToday();
                //update the search index.
                searchIF.createSearchIndex(company, 25, masterDataBase, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());
            }

        } catch (Exception e) {
            ve.addMessage(rb.getString("v9.error.server_error"));
            _cat.info("do create error: " + e);
        }
    }

    // execution of generateLogMessage, wrapped by the transaction retry aspect
    @Transactional
    @TransRetry
    private void generateLogMessage(MasterDataBase oldMasterData,boolean byWorker, User owner, CtuResourceBundle rb, String masterDataName, String desc, int masterDataOwnerKey, 
            String[] udaValues, boolean isAppendDesc, String isArchivedFlag, String islockedFlag, StringBuilder log) throws ServerException {
        if (byWorker) {
            if(isAppendDesc){
                LogUtil.addLogMsg(log, rb.getString("log.append_task_desc"));
            }
        } else {
            if(isAppendDesc) {
                LogUtil.addLogMsg(log, rb.getString("log.append_task_desc"));
            } else {
                LogUtil.makeChangeLog(log, rb.getString("wm.label.task_desc"), oldMasterData.getMasterDataDesc(), desc,
                        rb, false);
            }
            LogUtil.makeChangeLog(log, rb.getString("wm.label.is_archived"), oldMasterData.getIsArchivedFlag(), isArchivedFlag, rb,
                    true);
        }
        workSheet.getWorkSheetUda().generateUDAChangeLog(log, oldMasterData, 10,
                20, workSheet.getWorkSheetUda().getMasterDataUdaOrder(), udaValues, rb, projTeam,
                owner.getLanguage());

        // Calls equals on the new name, so the name must not be null.
        if (!masterDataName.equals(oldMasterData.getMasterDataName())) {
            LogUtil.makeChangeLog(log, rb.getString("wm.label.masterdata_summary"), oldMasterData.getMasterDataName(), masterDataName,
                    rb, true);
        }
        // Owners are logged by display name. A key whose lookup returns no user is shown as an
        // empty string.
        if (masterDataOwnerKey != oldMasterData.getMasterDataOwnerKey()) {
            User oldOwner = userIF.getUserByUserKey(company, oldMasterData.getMasterDataOwnerKey());
            User newOwner = userIF.getUserByUserKey(company, masterDataOwnerKey);
            LogUtil.makeChangeLog(log, rb.getString("wm.label.task_owner"), oldOwner == null ? "" : oldOwner.getDisplayName(),
                    newOwner == null ? "" : newOwner.getDisplayName(), rb, true);
        }
    }

}
