/*
 * Imports spreadsheet rows as master data records under one worksheet. The constructor takes the
 * parsed rows and worksheet context and fetches DAO beans from the Spring context.
 * createMasterData then turns each row into a map of attribute values, collecting every problem in
 * the passed ValidationException. It throws that exception before anything is written if any
 * message was added. Only a fully valid batch reaches doCreateMasterData, which persists each row,
 * records its object reference and indexes it for search. preProcess and doProcess do nothing.
 */
package com.fenmetia.tm.server.batchprocess;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjSubTeamDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.server.OrganizationIF;
import com.fenmetia.tm.server.TMServerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.context.ApplicationContext;

@Configurable
public class BatchCreateMasterData extends BatchProcessBaseWSA {
    private static final Logger logger = LoggerFactory.getLogger(BatchCreateMasterData.class);

    /**
     * Application context used only in the constructor to look up the DAO beans below.
     */
    private ApplicationContext ctx;
    private WorkSheetDaoIF workSheetDaoIF;
    private MasterDataDaoIF masterDataDaoIF;
    private ObjectDaoIF objectDaoIF;
    private OrganizationIF organizationIF;
    private ProjSubTeamDaoIF projSubTeamDaoIF;

    /**
     * Row number the parser reports for the first data row; createMasterData adds one to it to get
     * the row number used in error messages.
     */
    private int rowNumberOfFirstDataRow;
    /**
     * One map per spreadsheet row, keyed by column reference string (for example "25.0") with the
     * cell text as value.
     */
    private List<HashMap<String,String>> dataList;

    /**
     * DAO beans are fetched from the application context rather than injected. The parser is only
     * asked for its first-data-row number. The rb argument is stored in the field, but
     * createMasterData reads messages from a local bundle taken from the user.
     */
    public BatchCreateMasterData(Company company
            , WorkSheet workSheet
            , User user
            , WorkSheetAttribute workSheetAttribute
            , ProjTeam projTeam
            , CtuResourceBundle rb
            , List<HashMap<String,String>> dataList
            , ExcelParserForMasterData parser) {
        ctx = AppUtil.getApplicationContext();
        workSheetDaoIF = (WorkSheetDaoIF) ctx.getBean(WorkSheetDaoIF.class);
        masterDataDaoIF = (MasterDataDaoIF) ctx.getBean(MasterDataDaoIF.class);
        objectDaoIF = (ObjectDaoIF) ctx.getBean(ObjectDaoIF.class);
        organizationIF = (OrganizationIF) ctx.getBean(OrganizationIF.class);
        projSubTeamDaoIF = (ProjSubTeamDaoIF) ctx.getBean(ProjSubTeamDaoIF.class);
        rowNumberOfFirstDataRow = -1;
        this.dataList = new ArrayList<>();
        this.company = company;
        this.workSheet = workSheet;
        this.workSheetObjKey = workSheet.getWorkSheetObjKey();
        this.user = user;
        this.workSheetAttribute = workSheetAttribute;
        this.masterDataKeyIndex = workSheetAttribute.getMasterDataKeyIndex();
        this.projTeam = projTeam;
        this.rb = rb;
        this.dataList = dataList;
        this.rowNumberOfFirstDataRow = parser.getRowNumberOfFirstDataRow();
    }

    /**
     * No preparation step is needed for this import.
     */
    @Override
    public void preProcess() throws ServerException, ValidationException {

    }

    @Override
    public void createMasterData(ValidationException ve) throws ServerException, ValidationException {
        // Rows that passed per-row handling, kept in row order; the uniqueness check compares each
        // new row against these.
        List<HashMap<String,Object>> newMasterDatas = new ArrayList<>();

        user.getUserKey();

        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        this.workSheetSetting = workSheet.getWorkSheetSetting();

        udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
        // This local bundle hides the rb field for the rest of the method.
        CtuResourceBundle rb = user.getResourceBundle();

        // A zero worksheet key only records an error here; processing continues, and the ve check
        // after the loop stops the batch before anything is written.
        if(workSheetObjKey == 0) {
            ve.addMessage(rb.getString("v9.error.server_error"));
        }
        int parentObjKey = workSheetObjKey;

        // The constraint string is a comma-separated list of reference numbers. For example,
        // "40002,25" gives constraintKeys ["masterDataName", "25", ""]. Only three slots exist. A
        // non-numeric entry makes parseInt throw outside the try block below.
        String constraints = workSheetBase.getUdaSet0UniqueConstraint();
        Map<String,Object> validationErrors = new HashMap<>();
        String[] constraintArray = constraints.split(",");
        List<String> constraintKeys = Arrays.asList("", "", "");
        // ref no 40002 is keyed by the master data name
        for(int i=0;i<constraintArray.length;i++) {
            if(!constraintArray[i].isEmpty()) {
                if(Integer.parseInt(constraintArray[i]) == 40002) {
                    constraintKeys.set(i, "masterDataName");
                } else {
                    constraintKeys.set(i, constraintArray[i]);
                }
            }
        }
        logger.info("constraintKeys: " + constraintKeys);
        // Counts spreadsheet rows for messages and rises by one per data row.
        int rowNumber = rowNumberOfFirstDataRow + 1;     // 先加1代表從第一筆資料開始

        // Sequence numbers continue after the current maximum under the parent. If that maximum is
        // 7, the rows get 8, 9, 10 and so on.
        int seqNo = masterDataDaoIF.getMasterDataMaxSeqNoByParentObjKey(workSheetObjKey, parentObjKey)+1;
        // Stored master data counter; it is incremented before each row uses it, so a stored 12
        // gives ids 13, 14, and so on.
        int masterDataId = workSheetDaoIF.getWorkSheetMasterDataNo(workSheetObjKey);

        try {
            // Serializes concurrent calls on this same instance only.
            synchronized (this) {
                for (int i = 0; i < dataList.size(); i++) {

                    masterDataId++;
                    HashMap<String,String> newMasterDataMap = dataList.get(i);
                    logger.info("newMasterDataMap: " + newMasterDataMap);

                    String workSheetSettingToString = "{}";

                    String masterDataName = "";
                    String masterDataDESC = "";

                    int masterDataOwnerKey = 0;

                    new ArrayList<>();

                    // A fresh object key is drawn for every row, including rows that later fail
                    // validation.
                    int masterDataObjKey = genKey.genKey("obj_key");
                    String masterDataNoStr = TMServerUtil.genTaskID("", masterDataId);
                    // Read from the worksheet on each row; this local hides the field set in the
                    // constructor.
                    int masterDataKeyIndex = workSheet.getWorkSheetAttribute().getMasterDataKeyIndex();
                    // Forty UDA slots start as empty strings, so any column not supplied is stored
                    // as "".
                    String[] udaValues = new String[40];
                    Arrays.fill(udaValues, "");

                    HashMap<String, Object> md = new HashMap<>();
                    md.put("masterDataId", masterDataId);
                    md.put("masterDataObjKey", masterDataObjKey);
                    md.put("masterDataName", masterDataName);
                    md.put("masterDataDESC", masterDataDESC);
                    md.put("parentObjKey", parentObjKey);
                    md.put("masterDataNoStr", masterDataNoStr);
                    md.put("seqNo", seqNo);
                    md.put("masterDataOwnerKey", masterDataOwnerKey);

                    // Defaults for access. Rows that supply no access columns get "*" in every
                    // list.
                    md.put("isManagerOnly", "");
                    md.put("accessList", "*");
                    md.put("userGroupAccessList", "*");
                    md.put("subTeamAccessList", "*");
                    md.put("orgAccessList", "*");

                    Iterator it = newMasterDataMap.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry pair = (Map.Entry) it.next();
                        String col = (String)pair.getKey();
                        // Matches keys such as "25.2". The dot is unescaped, so digits followed by
                        // any one character and then 2 also match, for example "252".
                        if (col.matches("[0-9]*.2")) {
                            // two-level (nested) references are skipped
                        } else if(col.equals("-1.0")) {
                            // skipped
                        } else {
                            // Column keys are float-style strings, so they are turned into an
                            // integer reference number before classification.
                            int refNo = parseFloatStrToInt(col);
                            if (AppUtil.isMasterDataLevelUdaRefNo(refNo)) {
                                logger.info("handle uda input... refNo : " + refNo);
                                UdaDef udaDef = udaDefHashMap.get(refNo);
                                // UDA columns fill udaValues at the slot for their definition;
                                // other columns write built-in attributes straight into md.
                                processMasterDataUdaInputValues(user, udaValues, masterDataKeyIndex, udaDef, newMasterDataMap, rowNumber, (String) pair.getKey(), ve, rb);
                            } else {
                                processMasterDataBIAInputValues(newMasterDataMap, rowNumber, col, masterDataKeyIndex, rb, true, null, md, ve);

                            }
                        }
                    }
                    logger.info("uda values : " + Arrays.toString(udaValues));

                    // UDA slot u is stored under key u+20. Slot 0 goes to "20" and slot 39 goes to
                    // "59", and doCreateMasterData reads the same keys back.
                    for (int u = 0; u < 40; u++) {
                        md.put(u + 20 + "", udaValues[u]);
                    }

                    // Runs before md is added, so each row is checked only against earlier rows of
                    // this batch.
                    validateMasterDataUnique(md, newMasterDatas, constraintKeys, rowNumber, true, ve);
                    // The returned map replaces md, so whatever the access-list check sets is what
                    // gets stored.
                    md = validateMasterDataAccessList(md, company, workSheet, rowNumber, ve, rb);

                    newMasterDatas.add(md);
                    rowNumber++;
                    seqNo++;
                }
            }
        } catch (Exception e) {
            logger.info("validate data error: " + e);
            ve.addMessage(rb.getString("v9.error.server_error"));
        }

        // Any message, from this run or added by the caller beforehand, aborts the whole batch
        // before any write.
        if(ve.hasMessage()) {
            throw ve;
        }

        doCreateMasterData(newMasterDatas, ve);
    }

    /**
     * Nothing to do; all work happens in createMasterData.
     */
    @Override
    public void doProcess() throws ServerException {

    }

    /**
     * Rows are written one at a time with no rollback. An exception is logged and rethrown; it
     * stops the rest, while rows already written stay.
     */
    private void doCreateMasterData(List<HashMap<String,Object>> newMasterDatas, ValidationException ve) {
        logger.info("start do create data");
        try {
            for (HashMap<String, Object> data : newMasterDatas) {
                int masterDataId = (int) data.get("masterDataId");
                int masterDataObjKey = (int) data.get("masterDataObjKey");
                String masterDataName = (String) data.get("masterDataName");
                String masterDataDESC = (String) data.get("masterDataDESC");
                int parentObjKey = (int) data.get("parentObjKey");
                String masterDataNoStr = (String) data.get("masterDataNoStr");
                int seqNo = (int) data.get("seqNo");
                int masterDataOwnerKey = (int) data.get("masterDataOwnerKey");
                // "*" defaults apply when a key is absent from the row map.
                String accessList = "*";
                String userGroupAccessList = "*";
                String subTeamAccessList = "*";
                String orgAccessList = "*";

                String[] udaValues = new String[40];

                if (data.containsKey("accessList")) {
                    accessList = (String) data.get("accessList");
                }

                if (data.containsKey("orgAccessList")) {
                    orgAccessList = (String) data.get("orgAccessList");
                }

                if (data.containsKey("subTeamAccessList")) {
                    subTeamAccessList = (String) data.get("subTeamAccessList");
                }

                if (data.containsKey("userGroupAccessList")) {
                    userGroupAccessList = (String) data.get("userGroupAccessList");
                }

                for(int u=0;u<40;u++) {
                    udaValues[u] = (String) data.get(u+20+"");
                }
                // The worksheet's master data counter is advanced to this row's id before the row
                // is created, so it reflects the last id used, even if a later row fails.
                workSheetDaoIF.setWorkSheetMasterDataNo(workSheetObjKey, masterDataId);

                masterDataDaoIF.createMasterData(company.getCompanyKey(),user.getUserKey(),masterDataObjKey,workSheetObjKey, masterDataName
                        , masterDataDESC,parentObjKey,masterDataNoStr,seqNo,masterDataOwnerKey
                        ,accessList,userGroupAccessList,subTeamAccessList,orgAccessList
                        ,udaValues[0],udaValues[1],udaValues[2],udaValues[3],udaValues[4]
                        ,udaValues[5],udaValues[6],udaValues[7],udaValues[8],udaValues[9]
                        ,udaValues[10],udaValues[11],udaValues[12],udaValues[13],udaValues[14]
                        ,udaValues[15],udaValues[16],udaValues[17],udaValues[18],udaValues[19]
                        ,udaValues[20],udaValues[21],udaValues[22],udaValues[23],udaValues[24]
                        ,udaValues[25],udaValues[26],udaValues[27],udaValues[28],udaValues[29]
                        ,udaValues[30],udaValues[31],udaValues[32],udaValues[33],udaValues[34]
                        ,udaValues[35],udaValues[36],udaValues[37],udaValues[38],udaValues[39]);

                // Registers the new object under reference type 22.
                objectDaoIF.createObjRef(company.getCompanyKey(), masterDataObjKey, 22);

                // The stored record is loaded back so that the search index is built from the
                // persisted values.
                MasterDataBase masterDataBase = masterDataIF.loadWorkSheetMasterData(company.getCompanyKey(), workSheetObjKey, masterDataObjKey);
                CtuDate today = new CtuDate();
                today.setToToday();
                // Indexed as type 25, with today's date passed as both date arguments.
                searchIF.createSearchIndex(company, 25, masterDataBase, today.getYYYYMMDD(), today.getYYYYMMDD());
            }
        } catch (Exception e) {
            logger.info("do create error: " + e);
            // Wrapped unchecked, since this method declares no checked exceptions.
            throw new RuntimeException(e);
        }
    }
}
