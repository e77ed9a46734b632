/*
 * Manages a worksheet's master-data rows: creating and updating one row from JSON, listing the
 * rows a user may see, archiving, grouping, reordering, and Excel export and import. Create and
 * update send each numeric JSON key either to processMasterDataUdaInputValues, which fills a
 * 40-slot UDA value array, or to processMasterDataBIAInputValues, which fills a map of
 * description, owner and access lists. Both also collect unique-constraint values, which
 * validateMasterDataUnique checks before any write. Paths that add, archive or regroup rows then
 * renumber the worksheet, through updateMasterDataForSorting when its sorting index is positive
 * and through rearrangeMasterDataSeqNo otherwise.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataAttrBean;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjAttributeDef;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetSetting;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.ObjectDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import lombok.SneakyThrows;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.BiaDef;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MasterDataAccessMember;
import com.fenmetia.tm.data.ProjSubTeamBase;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.WorkSheetBia;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.WorkSheetUda;
import com.fenmetia.tm.server.batchprocess.BatchCreateMasterData;
import com.fenmetia.tm.server.batchprocess.BatchProcessBaseWSA;
import com.fenmetia.tm.server.batchprocess.BatchUpdateMasterData;
import com.fenmetia.tm.server.batchprocess.ExcelParserForMasterData;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.json.JSONArray;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.stereotype.Service;

@Service
public class MasterDataIFImpl extends TimestampedObjectCacheManager implements UserIFListener, MasterDataIF {

    private static final Logger LOGGER = LoggerFactory.getLogger(MasterDataIFImpl.class);

    /**
     * Root directory taken from the ContentRootDir property; both download methods open the
     * template common/sample_basic.xls beneath it, and a missing or unreadable template becomes a
     * ServerException.
     */
    @Value("${ContentRootDir}")
    private String contentRootDir;

    @Autowired
    private GenKey genKey;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private UserIF userIF;

    @Autowired
    private MasterDataDaoIF masterDataDaoIF;

    @Autowired
    private WorkSheetDaoIF workSheetDaoIF;

    @Autowired
    private ProjectDaoIF projectDaoIF;

    @Autowired
    private WorkSheetIF workSheetIF;
    @Autowired
    private ObjectDaoIF objectDaoIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private ModLogDaoIF modLogDaoIF;

    @Autowired
    private SearchIF searchIF;

    @Autowired
    private OrganizationIF organizationIF;

    @Autowired
    private ProjectIF projectIF;

    /**
     * The lifecycle hooks and the user-listener callbacks below have empty bodies, so creating or
     * updating a user triggers no master-data work here.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public void userCreated(int companyKey, int userKey) {

    }

    @Override
    public void userUpdated(int companyKey, int userKey) {

    }

    public void afterPropertiesSet() throws Exception {

    }

    /**
     * Builds one MasterDataAttrBean per attribute in the worksheet's configured master-data
     * attribute order, each resolved against the requesting user and the worksheet setting. Frozen
     * attributes are moved ahead of the rest.
     */
    @Override
    public List<MasterDataAttrBean> getMasterDataAttrBeanList(int companyKey, int userKey, int workSheetObjKey) throws ServerException {
        Company thisCompany = companyIF.findCompany(companyKey);
        User thisUser = userIF.getUserByUserKey(thisCompany, userKey);

        CtuResourceBundle rb = thisUser.getResourceBundle();
        WorkSheet workSheet = workSheetIF.getWorkSheet(thisCompany, workSheetObjKey);
        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        WorkSheetSetting workSheetSetting = workSheet.getWorkSheetSetting();
        ProjTeam projTeam = workSheetIF.getProjTeam(thisCompany, workSheetObjKey);

        List<MasterDataAttrBean> masterDataAttrBeanList = new ArrayList<>();

        WorkSheetAttribute workSheetAttribute = workSheetIF.getWorkSheetAttribute(thisCompany, workSheetBase, projTeam);
        // The user's resource bundle is attached to the attribute set before the order is read and
        // the beans are built from it.
        workSheetAttribute.setWorkSheetBiaRB(rb);
        List<ProjAttributeDef> attributeDefs = workSheetAttribute.getMasterDataAttrOrder();
        // frozenCount is both the number of frozen beans placed so far and the index where the
        // next frozen bean is inserted.
        int frozenCount = 0;
        for (ProjAttributeDef attributeDef : attributeDefs) {
            MasterDataAttrBean masterDataAttrBean = new MasterDataAttrBean(workSheetAttribute, attributeDef, thisUser, workSheetSetting);
            // frozen attributes are placed at the front
            if (masterDataAttrBean.isFrozen()) {
                // Inserting after the frozen attributes already placed keeps their configured
                // order. If A and B are frozen in that order, the list starts A, B, followed by
                // the non-frozen ones in their configured order.
                masterDataAttrBeanList.add(frozenCount++, masterDataAttrBean);
            } else {
                masterDataAttrBeanList.add(masterDataAttrBean);
            }
        }
        return masterDataAttrBeanList;
    }

    /**
     * Parses the JSON input, collects validation messages in ve, writes one master-data row, and
     * returns its bean. Any exception caught below is logged and then propagated.
     */
    @Override
    @SneakyThrows
    public MasterDataBaseBean createMasterData(int companyKey, int userKey, String masterData, ValidationException ve) throws ServerException {

        JSONObject istr = new JSONObject(masterData);
        Company thisCompany = companyIF.findCompany(companyKey);
        User thisUser = userIF.getUserByUserKey(thisCompany, userKey);

        CtuResourceBundle rb = thisUser.getResourceBundle();
        // The worksheet key is optional in the JSON and defaults to 0. A zero key only records a
        // server-error message here, and the method goes on; that message is thrown together with
        // the others when ve is checked after the uniqueness validation.
        int wsObjKey = 0;
        if (istr.has("workSheetObjKey")) {
            wsObjKey = istr.getInt("workSheetObjKey");
        }
        if(wsObjKey==0){
            ve.addMessage(rb.getString("v9.error.server_error"));
        }
        WorkSheet workSheet = workSheetIF.getWorkSheet(thisCompany, wsObjKey);
        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        ProjTeam projTeam = workSheet.getProjTeam();
        UserProjRole userProjRole = projTeam.getUserProjRole(userKey);
        // New rows sit directly under the worksheet, so the parent key equals the worksheet key,
        // and the sequence lookup below is scoped by both.
        int parentObjKey = wsObjKey;
        JSONObject wsaSetting = istr.has("worksheetSetting") ? istr.getJSONObject("worksheetSetting") : new JSONObject();

        // Turns the worksheet's comma-separated unique-constraint list into refNo keys with empty
        // values, which the input processors fill in as they meet those keys. For "40002,21" the
        // map starts as {"40002":"", "21":""}, and input with name "Pump" and field 21 set to "A"
        // fills both entries.
        String uniqueCons = workSheetBase.getUdaSet0UniqueConstraint();
        HashMap<String, String> constraintMap = new HashMap<>();
        String[] uniqueConsArr = uniqueCons.split(",");
        for (String uCons : uniqueConsArr) {
            constraintMap.put(uCons, "");
        }
        LOGGER.info("constraintMap: " + constraintMap);
        // Defaults for a new row: "*" in all four access lists, no appended description, no owner.
        // In the export built by composeColumnNameAndExplainToString, four "*" lists come out as
        // no restriction, and four empty lists come out as the manager-only flag "Y".
        HashMap<String, String> masterDataInfoMap = new HashMap<>();
        masterDataInfoMap.put("accessList", "*");
        masterDataInfoMap.put("userGroupAccessList", "*");
        masterDataInfoMap.put("subTeamAccessList", "*");
        masterDataInfoMap.put("orgAccessList", "*");
        masterDataInfoMap.put("appendDesc", "");
        masterDataInfoMap.put("isAppendDesc", "0");
        masterDataInfoMap.put("masterDataOwnerKey", "");

        // Serializes creates and updates on this bean. Reading the worksheet's master-data counter
        // and the max sequence number, then writing both, cannot interleave between two calls on
        // the same instance.
        synchronized (this) {
            try {
                int masterDataObjKey = genKey.genKey("obj_key");
                // The counter is read and incremented here but stored only after validation
                // passes. For a stored counter of 41 the row gets number 42, which
                // TMServerUtil.genTaskID formats.
                int newWsMDID = workSheetDaoIF.getWorkSheetMasterDataNo(wsObjKey) + 1;
                String masterDataNo = TMServerUtil.genTaskID("", newWsMDID);


                int masterDataSeqNo = 999999;
                // The name is read straight from key 40002. The built-in attribute handler also
                // sees that key and applies the required check and the constraint value.
                String masterDataName = istr.has("40002") ? istr.getString("40002") : "";
                // Places the new row after the highest sequence number under this parent; the
                // renumbering at the end may move it.
                masterDataSeqNo = masterDataDaoIF.getMasterDataMaxSeqNoByParentObjKey(wsObjKey, parentObjKey) + 1;
                // Ref number of the worksheet's key field. A value of -1 makes the name (40002)
                // required in processMasterDataBIAInputValues.
                int masterDataKeyIndex = workSheet.getWorkSheetAttribute().getMasterDataKeyIndex();

                HashMap<Integer, UdaDef> udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
                // One slot per master-data UDA: refNo 20 goes in slot 0, through refNo 59 in slot
                // 39. Slots whose refNo is not in the input stay empty strings in the insert.
                String[] udaStrValues = new String[40];
                Arrays.fill(udaStrValues, "");
                Set<String> keySet = istr.keySet();
                // JSON keys that are not integers, such as workSheetObjKey, accessListAll or the
                // "-protocol" and "-alias" parts of a URL field, are skipped here. Those values
                // are read by the processors through the numeric key they belong to.
                for (String key : keySet) {
                    int refNO = 0;
                    try {
                        refNO = Integer.parseInt(key);
                    } catch (NumberFormatException ne) {
                        continue;
                    }
                    // AppUtil.isMasterDataLevelUdaRefNo decides the split. Every other integer key
                    // goes to the built-in attribute handler, which ignores refNos it has no case
                    // for.
                    if (AppUtil.isMasterDataLevelUdaRefNo(refNO)) {
                        LOGGER.info("handle uda input... refNo : " + refNO);
                        UdaDef udaDef = udaDefHashMap.get(refNO);
                        processMasterDataUdaInputValues(thisUser, userProjRole, null, projTeam, udaStrValues, masterDataKeyIndex, udaDef, istr, key, ve, rb, constraintMap);
                    } else {
                        if (istr.has(key)) {
                            processMasterDataBIAInputValues(thisCompany, thisUser, workSheet, userProjRole, istr, key, masterDataKeyIndex, true, null, ve, constraintMap, masterDataInfoMap);
                        }
                    }
                }

                // Runs after the key loop, so accessListAll "M" clears all four lists even if key
                // 40006 filled them. "N" keeps what 40006 set, and any other value keeps the lists
                // as they are.
                if (istr.has("accessListAll") && !istr.isNull("accessListAll")) {
                    String accessListAllTmp = istr.getString("accessListAll");
                    if (accessListAllTmp.equals("M")) {
                        masterDataInfoMap.put("accessList", "");
                        masterDataInfoMap.put("userGroupAccessList", "");
                        masterDataInfoMap.put("subTeamAccessList", "");
                        masterDataInfoMap.put("orgAccessList", "");
                    }
                }


                // Key 0 excludes no existing row from the duplicate count, which fits a row not
                // yet written. Messages from parsing, the processors and this check are all thrown
                // together.
                validateMasterDataUnique(companyKey, thisUser, workSheet, 0, udaDefHashMap, constraintMap, ve, rb, true);
                if (ve.hasMessage()) {
                    throw ve;
                }


                String appendDESC = masterDataInfoMap.get("appendDesc");
                // An absent or rejected owner leaves the map entry empty, which becomes owner key
                // 0.
                int masterDataOwnerKey = masterDataInfoMap.get("masterDataOwnerKey").isEmpty() ? 0 : Integer.parseInt(masterDataInfoMap.get("masterDataOwnerKey"));

                LOGGER.info("uda values : " + Arrays.toString(udaStrValues));

                // The counter is stored before the insert, inside the same synchronized block, so
                // the next create reads the incremented value.
                workSheetDaoIF.setWorkSheetMasterDataNo(wsObjKey, newWsMDID);
                masterDataDaoIF.createMasterData(companyKey, userKey, masterDataObjKey, wsObjKey, masterDataName, appendDESC, parentObjKey, masterDataNo, masterDataSeqNo,
                    masterDataOwnerKey, masterDataInfoMap.get("accessList"), masterDataInfoMap.get("userGroupAccessList"), masterDataInfoMap.get("subTeamAccessList"), masterDataInfoMap.get("orgAccessList"),
                    udaStrValues[0], udaStrValues[1], udaStrValues[2],
                    udaStrValues[3], udaStrValues[4], udaStrValues[5],
                    udaStrValues[6], udaStrValues[7], udaStrValues[8],
                    udaStrValues[9], udaStrValues[10], udaStrValues[11],
                    udaStrValues[12], udaStrValues[13], udaStrValues[14],
                    udaStrValues[15], udaStrValues[16], udaStrValues[17],
                    udaStrValues[18], udaStrValues[19], udaStrValues[20],
                    udaStrValues[21], udaStrValues[22], udaStrValues[23],
                    udaStrValues[24], udaStrValues[25], udaStrValues[26],
                    udaStrValues[27], udaStrValues[28], udaStrValues[29],
                    udaStrValues[30], udaStrValues[31], udaStrValues[32],
                    udaStrValues[33], udaStrValues[34], udaStrValues[35],
                    udaStrValues[36], udaStrValues[37], udaStrValues[38],
                    udaStrValues[39]);

                // Renumbers the whole worksheet now that it has one more row. A positive sorting
                // index orders by sort settings; otherwise rows are ordered by group and archive
                // category.
                if (workSheetBase.getMasterDataSortingIndex() > 0) {
                    this.updateMasterDataForSorting(companyKey, wsObjKey);
                } else {
                    this.rearrangeMasterDataSeqNo(companyKey, wsObjKey);
                }
                // Reloads the stored row, so the returned bean carries the sequence number set by
                // the renumbering rather than the one inserted.
                MasterDataBase masterDataBase = this.loadWorkSheetMasterData(companyKey, wsObjKey, masterDataObjKey);
                MasterDataBaseBean masterDataBaseBean = masterDataBase.getMasterDataBaseBean(thisCompany, thisUser, workSheet);

                // Registers an object reference for the new key with type code 22. The row is then
                // indexed for search with code 25, with today passed as both date arguments.
                objectDaoIF.createObjRef(companyKey, masterDataObjKey, 22);
                LOGGER.info("MasterDataRootObjKey: " + masterDataBase.getRootObjKey());

                CtuDate today = new CtuDate();
                today.setToToday();
                searchIF.createSearchIndex(thisCompany, 25, masterDataBase, today.getYYYYMMDD(), today.getYYYYMMDD());
                return masterDataBaseBean;
            } catch (Exception e) {
                LOGGER.error("create masterdata failed " + e);
                throw e;
            }
        }
    }


    /**
     * Handles the built-in attribute keys of a create or update: 40002 name, 40003 description,
     * 40004 owner and 40006 access list; other refNos fall to the default case and are ignored.
     * Results go into constraintMap and masterDataInfoMap, and errors go into ve. masterDataBase
     * is read only by the description branch, and only when isCreate is false.
     */
    public void processMasterDataBIAInputValues(Company company, User user, WorkSheet workSheet, UserProjRole userRole, 
                                                JSONObject masterDataJSON, String refNo, int masterDataKeyIndex, boolean isCreate, 
                                                MasterDataBase masterDataBase, ValidationException ve, 
                                                HashMap<String, String> constraintMap, HashMap<String, String> masterDataInfoMap)
                                                throws ServerException {
        CtuResourceBundle rb = user.getResourceBundle();
        String inputValue = "";
        boolean isRequired;
        int refNoToInt = WorkSheetMasterDataValidationHelper.parseFloatStrToInt(refNo);
        switch (refNoToInt) {
            case 40002:
                inputValue = masterDataJSON.getString(refNo);
                    if (constraintMap.containsKey(refNo)) {
                        constraintMap.put(refNo, inputValue);
                    }
                // The name is required only when the worksheet has no key field (index -1);
                // otherwise an empty name passes here.
                isRequired = masterDataKeyIndex == -1;
                if (isRequired && WorkSheetMasterDataValidationHelper.isEmptyString(inputValue)) {
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, 40002,
                        rb.getString("msg.validation.value_required"), workSheet.getWorkSheetSetting());
                }
                LOGGER.info("key: {}, value: {}", refNo, inputValue);
                break;
            case 40003:
            inputValue = masterDataJSON.getString(refNo);
                if (!inputValue.isEmpty()) {
                    // A non-empty description is stamped with the current time, in the company's
                    // locale and time zone, and the user's display name, giving "[<time>]
                    // <name>:\n<text>".
                    String currentTime = CtuUtil.formatDateTime(new Date(), company.getHttpLanguage().getLocale(), company.getTimeZone());
                    inputValue = "[" + currentTime + "] " + user.getDisplayName() + ":\n" + inputValue;
                    // On update the stamped text follows any existing description after a blank
                    // line, so the stored value grows with each edit; on create nothing precedes
                    // it. An empty input changes nothing and leaves isAppendDesc at "0".
                    if (!isCreate && !StringUtil.isBlank(masterDataBase.getMasterDataDesc())) {
                        inputValue = masterDataBase.getMasterDataDesc() + "\n\n" + inputValue;
                    }
                    masterDataInfoMap.put("appendDesc", inputValue);
                    masterDataInfoMap.put("isAppendDesc", "1");
                    LOGGER.info("key: {}, value: {}", refNo, masterDataInfoMap);
                }
                break;
            case 40004:
            inputValue = masterDataJSON.getString(refNo);
                if (!inputValue.isEmpty()) {
                    inputValue = masterDataJSON.getString(refNo);
                } else {
                    inputValue = "";
                }
                // A non-empty owner ID is looked up and must also be found in the worksheet's
                // project team. Any exception in that block records a bad-user-id error and breaks
                // before the owner key is set, so the map keeps its empty default.
                User owner = null;
                if (!inputValue.isEmpty()){
                    try {
                        owner = userIF.getUserByUserID(company, inputValue);
                        if (user == null || workSheet.getProjTeam().getUserByUserID(inputValue) == null) {
                            throw new ServerException();
                        }
                    }catch (Exception e) {
                        WorkSheetMasterDataValidationHelper.handleError(user, ve, 40004,
                                             rb.getString("msg.validation.uda_bad_user_id"), workSheet.getWorkSheetSetting());
                        break;
                    }
                }
                // An empty owner ID stores "", which createMasterData and updateMasterData turn
                // into owner key 0.
                masterDataInfoMap.put("masterDataOwnerKey", owner != null ? "" + owner.getUserKey() : "");
                LOGGER.info("key: {}, value: {}", refNo, masterDataInfoMap.get("masterDataOwnerKey"));
                break;
            case 40006:
                // accessListAll must come with key 40006, because org.json's getString throws when
                // the key is absent. Only "N" rebuilds the lists from the array; any other value
                // leaves the map as the caller set it.
                String accessListAll = masterDataJSON.getString("accessListAll");
                if (accessListAll.equals("N")) {
                    JSONArray jsonArray = masterDataJSON.getJSONArray(refNo);
                    HashMap<String, ArrayList<String>> accessMap = new HashMap<String, ArrayList<String>>();

                    for( Object member: jsonArray) {
                        // Each array entry is "type#id" and is grouped by type.
                        // ["user#12","group#3","user#15"] gives {user:[12,15], group:[3]}, so
                        // accessList becomes "12,15" and userGroupAccessList becomes "3". Types
                        // other than user, group, subTeam and org are collected but never written.
                        String value = ""+member; // type#id
                        String accessType = value.split("#")[0];
                        String accessID = value.split("#")[1];

                        if (accessMap.containsKey(accessType)) {
                            accessMap.get(accessType).add(accessID);
                        }else {
                            ArrayList<String> newList = new ArrayList<>();
                            newList.add(accessID);
                            accessMap.put(accessType, newList);
                        }
                    }
                    LOGGER.info("accessMap structure : "+accessMap);
                    masterDataInfoMap.put("accessList", CtuUtil.joinTokens(accessMap.get("user"), ","));
                    masterDataInfoMap.put("userGroupAccessList", CtuUtil.joinTokens(accessMap.get("group"), ","));
                    masterDataInfoMap.put("subTeamAccessList", CtuUtil.joinTokens(accessMap.get("subTeam"), ","));
                    masterDataInfoMap.put("orgAccessList", CtuUtil.joinTokens(accessMap.get("org"), ","));
                }
                LOGGER.info("key: {}, value: {}", refNo, masterDataInfoMap);
                break;
            default:
                break;
        }
    }

    /**
     * Converts one UDA input into its stored string form, validates it, applies the worker edit
     * rule, records constraint values, and writes the result into values at refNo - 20. A UDA with
     * no definition, or one that is neither in the summary view nor the key field, is skipped
     * entirely, so its slot stays empty. masterDataBase is the stored row on update and null on
     * create.
     */
    public void processMasterDataUdaInputValues(User user, UserProjRole userRole, MasterDataBase masterDataBase, ProjTeam projTeam, 
                                                String[] values, int masterDataKeyIndex,
                                                UdaDef udaDef, JSONObject masterDataJSON, String refNo, ValidationException ve,
                                                CtuResourceBundle rb, HashMap<String, String> constraintMap) {
        if (udaDef == null) {
            return;
        }
        boolean isTargetField = (udaDef.getUdaRefNo() == masterDataKeyIndex);
        if (!udaDef.isInSummaryView() && !isTargetField) {
            return;
        }

        int udaType = udaDef.getUdaType();
        boolean isRequired = udaDef.isRequired();
        boolean isAllowWorkerEdit = udaDef.canWorkerEdit();
        String inputValue = "";
        LOGGER.info("udaType : "+udaType);
        switch (udaType) {
            // Numeric types are validated by the helper and stored as sent. Empty input skips
            // validation and stays empty.
            case 1:
            case 8: 
            case 11: {
                inputValue = masterDataJSON.getString(refNo);
                if (inputValue.isEmpty()) {
                    break;
                }
                try {
                    WorkSheetMasterDataValidationHelper.validateNumeric(user, udaDef, inputValue, ve);
                } catch (NumberFormatException ne){
                    LOGGER.info("Cant Parse Empty String");
                    break;
                }
                break;            
            }
            case 4:

            // Selection types. A multi-select array is joined with commas, and each element is
            // validated on its own; exceptions during validation are only logged. A non-empty
            // result is wrapped in commas, so ["3","7"] becomes ",3,7," and a single "3" becomes
            // ",3,".
            case 5: {
                StringBuilder sbr  = new StringBuilder();
                String value;

                if (udaDef.allowMultipleSelection()) {
                    JSONArray jsonArray = masterDataJSON.getJSONArray(refNo);
                    List<Object> selections = new ArrayList<Object>();

                    for( Object dynamicUdaSelection: jsonArray) {
                        value =""+dynamicUdaSelection;
                        try{
                            WorkSheetMasterDataValidationHelper.validateSelection(user, udaDef, value, projTeam, ve);
                        } catch (Exception e) {
                            LOGGER.info("Parse Selection or User ID error, value: {}", inputValue);
                        }
                        selections.add(value);
                    }
                    LOGGER.info("user Selections : "+selections);
                    inputValue = CtuUtil.joinTokens(selections, ",");
                } else {
                    try {
                        inputValue = masterDataJSON.getString(refNo);
                        WorkSheetMasterDataValidationHelper.validateSelection(user, udaDef, inputValue, projTeam, ve);
                    } catch (Exception e) {
                        LOGGER.info("Parse Selection or User ID error, value: {}", inputValue);
                    }
                }
                if (!inputValue.isEmpty()) {
                    sbr.append(",").append(inputValue).append(",");
                    inputValue = sbr.toString();
                }
                break;
            }
            case 3: {                
                // Accepts a timestamp with an ISO-8601 offset and stores it as yyyyMMdd, formatted
                // by the second SimpleDateFormat in the JVM's default time zone. Null or empty
                // input stays empty.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX");
                String dateStr = !masterDataJSON.isNull(refNo) ? masterDataJSON.getString(refNo) : "";
                try {
                    SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
                    if (!dateStr.isEmpty()) {
                        Date date = simpleDateFormat.parse(dateStr);
                        inputValue = dateFormatter.format(date);
                        WorkSheetMasterDataValidationHelper.validateDate(user, udaDef, inputValue, ve);
                    }
                } catch (ParseException e) {
                    // Unparseable text records a format error and stores the marker "NaN"; the
                    // error in ve keeps the row from being written.
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.date_format_error"));
                    inputValue = "NaN";
                    LOGGER.debug("Date parsing error");
                }
                break;

            }
            case 9: {
                StringBuilder sbrUrl = new StringBuilder(); 
                // The URL is stored as protocol + url + ";" + alias, so protocol "P", url "U" and
                // alias "A" give "PU;A", which the Excel export splits back at the first ";". The
                // protocol and alias keys are optional and named "<refNo>-protocol" and
                // "<refNo>-alias"; the url key itself must be present for getString.
                String protocol =  masterDataJSON.has(refNo+"-protocol") ? masterDataJSON.getString(refNo+"-protocol") : "";
                String alias =  masterDataJSON.has(refNo+"-alias") ? masterDataJSON.getString(refNo+"-alias"): "";
                String url = masterDataJSON.getString(refNo);

                boolean isEmptyUrl = WorkSheetMasterDataValidationHelper.isEmptyString(url);
                boolean isEmptyAlias = WorkSheetMasterDataValidationHelper.isEmptyString(alias);

                // The value stays empty when both url and alias are empty, or when the field is
                // required and the url is empty; in the second case the required check below
                // reports it.
                if ((isEmptyUrl && alias.isEmpty()) || (isRequired && isEmptyUrl)) {
                    break;
                } else {
                    if (!isEmptyUrl || !isEmptyAlias) {
                        sbrUrl.append(protocol).append(url).append(";").append(alias);
                    }
                    inputValue = sbrUrl.toString();
                }
                LOGGER.info("URL inputValue : "+inputValue);
                break;
            }
            default: {
                // Other types are stored exactly as sent.
                inputValue = masterDataJSON.getString(refNo);
                break;
            }
        }
        // --- Validate required UDA
        if (isRequired && (inputValue.isEmpty())) {
            // A required UDA with an empty value gets a message, and nothing is written to its
            // slot or to the constraint map.
            ve.addMessage(udaDef.getUdaName(user.getLanguage()) + rb.getString("msg.validation.value_required"));
        } else {

            // UDA ref numbers start at 20; values[] is indexed from there
            int startRefNo = 20;
            // For refNo "25" the slot is values[5].
            int valuesIndex = Integer.parseInt(refNo) - startRefNo;
            String oldValue = "";
            // Non-super users whose role can only work may not set a UDA that workers cannot edit.
            // On create, any non-empty value is rejected; on update, only a value that differs
            // from the stored one is rejected, so resending the old value passes.
            if (!user.isSuperUser() && !isAllowWorkerEdit) {
                if (userRole.canWorkOnly() && (!inputValue.isEmpty())) {

                    if (masterDataBase != null) {
                        oldValue = masterDataBase.getUdaValue(Integer.parseInt(refNo));
                        if (!inputValue.equals(oldValue)) {
                             ve.addMessage(udaDef.getUdaName(user.getLanguage()) + " can't be edited by worker");
                        }
                    } else {
                         ve.addMessage(udaDef.getUdaName(user.getLanguage()) + " can't be edited by worker");
                    }
                }
            }
            // --- Constraint
            if (constraintMap.containsKey(refNo)) {
                // The recorded constraint value is the stored form, so uniqueness compares ",3,"
                // for selections and yyyyMMdd for dates rather than the raw input.
                constraintMap.put(refNo, inputValue);
            }

            // Optional non-key fields are written even when empty, which clears the stored value.
            // Required and key fields take the else branch, where a value that the helper's
            // isEmptyString treats as empty is reported instead of written. In both branches the
            // slot is written only when the refNo belongs to the UDA's set.
            if (!isRequired && !isTargetField) {
                if (Integer.parseInt(refNo) >= startRefNo) {
                    if (WorkSheetUda.isUdaRefNo4UdaSet(Integer.parseInt(refNo), udaDef.getUdaSet())) {
                      
                        //Add Ref_no to make update
                        values[valuesIndex] = TMServerUtil.removeInvalidCharacters(inputValue);
                    }
                }
            } else {
                if (WorkSheetMasterDataValidationHelper.isEmptyString(inputValue)) {
                        WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.not_legal_column_name"));
                } else {
                    if (Integer.parseInt(refNo) >= startRefNo) {
                        if (WorkSheetUda.isUdaRefNo4UdaSet(Integer.parseInt(refNo), udaDef.getUdaSet())) {
                            //Add Ref_no to make update
                            values[valuesIndex] = TMServerUtil.removeInvalidCharacters(inputValue);
                        }
                    }
                }
            }      
        }
    }

    @Override
    @Transactional
    @TransRetry
    public void generateLogMessage(Company company, WorkSheet workSheet, MasterDataBase oldMasterData, boolean byWorker, User owner,
            CtuResourceBundle rb,  String masterDataName, String desc, int masterDataOwnerKey, String[] udaValues,
            boolean  isAppendDesc, String isArchivedFlag, String isLockedFlag, StringBuilder log) throws ServerException {
        // Appends the changes of one master data update to log, in the order name, description,
        // owner, archived, locked, then the UDA values (which start at ref no 20).
        LogUtil.makeChangeLog(log, rb.getString("wm.label.masterdata.bia_40002"), oldMasterData.getMasterDataName(),
                masterDataName, rb, true);
        // An empty description keeps the old one, as in the update itself.
        if (!desc.isEmpty()) {
            LogUtil.makeChangeLog(log, rb.getString("wm.label.masterdata.bia_40003"), oldMasterData.getMasterDataDesc(),
                    desc, rb, true);
        }
        // An owner change is logged only for a positive key that differs from the stored one, so
        // key 0, from an absent or rejected owner ID, logs nothing. If no user brief is found, an
        // empty new name is logged.
        if (masterDataOwnerKey > 0 && masterDataOwnerKey != oldMasterData.getMasterDataOwnerKey()) {
            UserBrief newOwner = this.userIF.getUserBrief(company.getCompanyKey(), masterDataOwnerKey);
            LogUtil.makeChangeLog(log, rb.getString("wm.label.worksheet_owner"), oldMasterData.getMasterDataOwnerName(),
                    newOwner == null ? "" : newOwner.getUserName(), rb, true);
        }
        LogUtil.makeChangeLog(log, rb.getString("wm.label.is_archived"), oldMasterData.getIsArchivedFlag(), isArchivedFlag, rb, true);
        LogUtil.makeChangeLog(log, rb.getString("wm.label.locked"), oldMasterData.getLocked(), isLockedFlag, rb, true);
        WorkSheetUda wsUda = workSheet.getWorkSheetUda();
        // The full value array is compared in the UDA display order. owner is the editing user
        // passed by updateMasterData, so labels use that user's language.
        wsUda.generateUDAChangeLog(log, oldMasterData, udaValues.length, 20, wsUda.getMasterDataUdaOrder(),
                udaValues, rb, workSheet.getProjTeam(), owner.getLanguage());
    }

    /**
     * Gathers the candidates for a master data's access list: all team members (given the
     * worksheet owner key), the worksheet's sub teams, team members of types "G" and "O", and the
     * team's current can-access members. All of them are returned in one MasterDataAccessMember.
     */
    @Override
    public MasterDataAccessMember getMasterDataCanAccessMember(int companyKey, int userKey, int workSheetObjKey) throws ServerException {

        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);
        CtuResourceBundle rb = user.getResourceBundle();
        WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
        ProjTeam projTeam = workSheetIF.getProjTeam(company, workSheetObjKey);

        List allMembers = projTeam.getAllUserMiniBean(workSheet.getWorkSheetBase().getWorkSheetOwnerKey(),
                rb);
        List subTeamBeans = workSheet.getWorkSheetSubTeamBean(rb);
        List memberByGroup = projTeam.getProjMembersJsonByType("G");
        List memberByOrganization = projTeam.getProjMembersJsonByType("O");
        List memberCanAccess = projTeam.getCanAccessMembers();
        return new MasterDataAccessMember(allMembers, subTeamBeans, memberByGroup, memberByOrganization, memberCanAccess);

    }

    @Override
    public List<MasterDataBase> loadWorkSheetMasterDatas(int companyKey, int workSheetObjKey){
        return masterDataDaoIF.loadWorkSheetMasterDatas(companyKey, workSheetObjKey);
    }

    /**
     * A missing row comes back as null instead of Spring's EmptyResultDataAccessException.
     */
    @Override
    public MasterDataBase loadWorkSheetMasterData(int companyKey, int workSheetObjKey, int masterDataObjKey){
        try {
            return masterDataDaoIF.loadWorkSheetMasterData(companyKey, workSheetObjKey, masterDataObjKey);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Rejects a missing worksheet and, for non-super users, anyone without a role in the worksheet
     * team. Super users and roles that can manage get every row; other members get only rows whose
     * access lists include them.
     */
    @Override
    public List<MasterDataBaseBean> findWorkSheetMasterDatas(Company company, User user, int workSheetObjKey)
            throws ServerException, ValidationException {
        ValidationException ve = new ValidationException();
        WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
        if (workSheet == null) {
            ve.addMessage("Fail to load worksheet");
            throw ve;
        } else {
            UserProjRole userProjRole = workSheet.getWorkSheetTeam().getUserProjRole(user.getUserKey());
            // The role comes from the worksheet team, and a null role is allowed only for super
            // users.
            if (!user.isSuperUser() && userProjRole == null) {
                ve.addMessage("User is not the team member");
                throw ve;
            }
            boolean userCanManage = user.isSuperUser() || (userProjRole != null && userProjRole.canManage());
            List<MasterDataBaseBean> masterDataBaseBeans = new ArrayList<>();
            List<MasterDataBase> masterDataBaseList = loadWorkSheetMasterDatas(company.getCompanyKey(), workSheetObjKey);
            for (MasterDataBase mdB : masterDataBaseList) {
                if (!mdB.inAccessList(user) && !userCanManage) {
                    continue;
                }
                MasterDataBaseBean masterDataBaseBean = mdB.getMasterDataBaseBean(company, user, workSheet);
                masterDataBaseBeans.add(masterDataBaseBean);
            }
            return masterDataBaseBeans;
        }
    }

    /**
     * Updates one row from JSON the same way createMasterData builds one, but starts from the
     * stored row: access lists default to the old values, worker checks compare against old UDA
     * values, and a new description is appended to the old one. Changes go to the modification
     * log, and the worksheet is renumbered and reindexed, and its cached object is dropped.
     */
    @SneakyThrows
    @Override
    public MasterDataBaseBean updateMasterData(int companyKey, int userKey, String dataInfoObj, ValidationException ve)
            throws ServerException, ValidationException {
        JSONObject jAttribs = new JSONObject(dataInfoObj);
        Company company = companyIF.findCompany(companyKey);
        User user = userIF.getUserByUserKey(company, userKey);
        CtuResourceBundle rb = user.getResourceBundle();
        StringBuilder log = new StringBuilder();
        String tmpKey;

        int workSheetObjKey = jAttribs.has("workSheetObjKey") ? jAttribs.getInt("workSheetObjKey") : 0;
        int masterDataObjKey = jAttribs.has("masterDataObjKey") ? jAttribs.getInt("masterDataObjKey") : 0;
        // A missing worksheet key throws ve as passed in, which may carry no message.
        if (workSheetObjKey == 0) {
            LOGGER.debug("create MasterData failed, workSheetObjKey: {}", workSheetObjKey);
            throw ve;
        }
        WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
        WorkSheetBase worksheetBase = workSheet.getWorkSheetBase();
        // Precondition: masterDataObjKey names an existing row of this worksheet, because the
        // loaded row is used directly below.
        MasterDataBase oldMasterData = loadWorkSheetMasterData(companyKey, workSheetObjKey, masterDataObjKey);
        ProjTeam projTeam = workSheet.getProjTeam();
        UserProjRole userProjRole = projTeam.getUserProjRole(userKey);
        String masterDataId = oldMasterData.getMasterDataId();
        int oldSeqNo = oldMasterData.getSeqNo();

        String constraint = worksheetBase.getUdaSet0UniqueConstraint();
        HashMap<String, String> constraintMap = new HashMap<>();
        String[] constraints = constraint.split(",");
        for (String refNo : constraints) {
            constraintMap.put(refNo, "");
        }
        LOGGER.info("constraintMap: " + constraintMap);

        // The name is always written, so an absent 40002 key stores an empty name.
        String masterDataName = jAttribs.has("40002") ? jAttribs.getString("40002") : "";
        String masterDataDESC = "";
        boolean isAccessAll = false;
        // Access-list mode: "Y" opens all four lists with "*", "M" in any case empties them, and
        // anything else keeps the stored lists. Key 40006 with accessListAll "N" replaces them in
        // the loop below, because its handler writes into infoMap.
        isAccessAll = jAttribs.has("accessListAll") ? jAttribs.getString("accessListAll").equals("Y") : false;

        String accessList = oldMasterData.getAccessList();
        String userGroupAccessList = oldMasterData.getUserGroupAccessList();
        String subTeamAccessList = oldMasterData.getSubTeamAccessList();
        String orgAccessList = oldMasterData.getOrgAccessList();

        if (isAccessAll) {
            accessList = "*";
            userGroupAccessList = "*";
            subTeamAccessList = "*";
            orgAccessList = "*";
        } else {
            if (jAttribs.has("accessListAll") && jAttribs.getString("accessListAll").equalsIgnoreCase("M")) {
                accessList = "";
                userGroupAccessList = "";
                subTeamAccessList = "";
                orgAccessList = "";
            }
        }

        HashMap<String, String> infoMap = new HashMap<>();
        infoMap.put("accessList", accessList);
        infoMap.put("userGroupAccessList", userGroupAccessList);
        infoMap.put("subTeamAccessList", subTeamAccessList);
        infoMap.put("orgAccessList", orgAccessList);
        infoMap.put("appendDesc", "");
        infoMap.put("isAppendDesc", "0");
        infoMap.put("masterDataOwnerKey", "");

        synchronized (this) {
            int masterDataKeyIndex = 0;
            try {
                masterDataKeyIndex = workSheet.getWorkSheetAttribute().getMasterDataKeyIndex();

                HashMap<Integer, UdaDef> udaMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
                String[] udaSet0 = new String[40];
                Arrays.fill(udaSet0, "");
                // isArchivedFlag and locked must be present in the JSON, since getString throws
                // without them; both are written unchanged.
                String isArchivedFlag = jAttribs.getString("isArchivedFlag");
                String locked = jAttribs.getString("locked");

                // for MasterData level uda refNo
                for (String key : jAttribs.keySet()) {
                    try {
                        Integer.parseInt(key);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    // Same routing as in createMasterData, but the stored row is passed, so the
                    // worker rule compares with old values and the description handler can append
                    // to the old text.
                    int refNo = Integer.parseInt(key);
                    if (AppUtil.isMasterDataLevelUdaRefNo(refNo)) {
                        tmpKey = key;
                        LOGGER.info("handle uda input... refNo : " + refNo);
                        UdaDef uda = udaMap.get(refNo);
                        processMasterDataUdaInputValues(user, userProjRole, oldMasterData, projTeam, udaSet0, masterDataKeyIndex, uda, jAttribs, tmpKey, ve, rb, constraintMap);
                    } else {
                        // for worksheet level Uda refNo and master data info
                        if (jAttribs.has(key)) {
                            tmpKey = key;
                            processMasterDataBIAInputValues(company, user, workSheet, userProjRole, jAttribs, tmpKey, masterDataKeyIndex, false, oldMasterData, ve, constraintMap, infoMap);
                        }
                    }
                }

                // Archived rows skip the duplicate check. Passing masterDataObjKey keeps the row
                // from matching itself.
                if (!oldMasterData.isArchived()) {
                    validateMasterDataUnique(companyKey, user, workSheet, masterDataObjKey, udaMap, constraintMap, ve, rb, false);
                }
                if (ve.hasMessage()) {
                    throw ve;
                }

                masterDataDESC = infoMap.get("appendDesc");
                int masterDataOwnerKey = infoMap.get("masterDataOwnerKey").isEmpty() ? 0 : Integer.parseInt(infoMap.get("masterDataOwnerKey"));

                // An empty appended description keeps the stored one. Slots for UDAs absent from
                // the input are passed as empty strings.
                masterDataDaoIF.updateMasterData(companyKey, userKey, masterDataObjKey, workSheetObjKey, masterDataName, masterDataDESC.isEmpty() ? oldMasterData.getMasterDataDesc() : masterDataDESC, masterDataOwnerKey, isArchivedFlag, locked, infoMap.get("accessList"), infoMap.get("userGroupAccessList"), infoMap.get("subTeamAccessList"), infoMap.get("orgAccessList"), udaSet0[0], udaSet0[1], udaSet0[2], udaSet0[3], udaSet0[4], udaSet0[5], udaSet0[6], udaSet0[7], udaSet0[8], udaSet0[9], udaSet0[10], udaSet0[11], udaSet0[12], udaSet0[13], udaSet0[14], udaSet0[15], udaSet0[16], udaSet0[17], udaSet0[18], udaSet0[19], udaSet0[20], udaSet0[21], udaSet0[22], udaSet0[23], udaSet0[24], udaSet0[25], udaSet0[26], udaSet0[27], udaSet0[28], udaSet0[29], udaSet0[30], udaSet0[31], udaSet0[32], udaSet0[33], udaSet0[34], udaSet0[35], udaSet0[36], udaSet0[37], udaSet0[38], udaSet0[39]);

                // True for non-super users whose role can only work; it is passed to
                // generateLogMessage as byWorker. For non-super users userProjRole must be
                // non-null here.
                boolean assocTD = user.isSuperUser() ? false : userProjRole.canWorkOnly();
                boolean append = infoMap.get("isAppendDesc").equals("1");

                generateLogMessage(company, workSheet, oldMasterData, assocTD, user, rb, masterDataName, masterDataDESC, masterDataOwnerKey, udaSet0, append, isArchivedFlag, locked, log);

                // A modification-log entry is written only when some change text was produced.
                if (log.length() > 0) {
                    modLogDaoIF.createModLog(companyKey, masterDataObjKey, userKey, log.toString());
                }
                if (worksheetBase.getMasterDataSortingIndex() > 0) {
                    updateMasterDataForSorting(companyKey, workSheetObjKey);
                } else {
                    rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
                }

                MasterDataBase masterDataBase = loadWorkSheetMasterData(companyKey, workSheetObjKey, masterDataObjKey);
                MasterDataBaseBean masterDataBaseBean = masterDataBase.getMasterDataBaseBean(company, user, workSheet);

                CtuDate _cDate = new CtuDate();
                _cDate.setToToday();
                searchIF.createSearchIndex(company, 25, masterDataBase, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());
                // Drops the cached worksheet object so later reads see the updated row.
                objIF.removeCachedObject(company.getCompanyKey(), workSheetObjKey);
                return masterDataBaseBean;
            } catch (Exception e) {
                LOGGER.error("update masterdata failed ", e);
                throw e;
            }
        }
    }

    /**
     * The valid range is 1 through the worksheet's master-data counter from
     * getWorkSheetMasterDataNo. A value outside that range, or any DAO failure, is logged with all
     * four keys and rethrown as a ServerException.
     */
    @Override
    public void updateMasterDataSeqNo(int companyKey, int worksheetObjKey, int masterDataObjKey, int seqNo) throws ServerException {
        try {
            final int minimum = 1;
            final int maximum = workSheetDaoIF.getWorkSheetMasterDataNo(worksheetObjKey);
            if (seqNo < minimum || seqNo > maximum) {
                throw new RuntimeException("The seqNo " + seqNo + " is out of legal range (" + minimum + "," + maximum + ").");
            }
            masterDataDaoIF.updateMasterDataSeqNo(companyKey, worksheetObjKey, masterDataObjKey, seqNo);
        } catch (Exception e) {
            LOGGER.error(String.format("(companyKey, workSheetObjKey, masterDataObjKey, seqNo) = (%s, %s, %s, %s), and here is something wrong.", companyKey, worksheetObjKey, masterDataObjKey, seqNo), e);
            throw new ServerException(e);
        }
    }

    /**
     * Each inner list holds companyKey, workSheetObjKey, masterDataObjKey and the new sequence
     * number, as updateMasterDataForSorting builds them; any failure is wrapped in a
     * ServerException.
     */
    @Override
    public void batchUpdateMasterDataSeqNo(List<List<Integer>> data) throws ServerException {
        try {
            masterDataDaoIF.batchUpdateMasterDataSeqNo(data);
        } catch (Exception e) {
            LOGGER.error("Here is something wrong.", e);
            throw new ServerException(e);
        }
    }

    @SneakyThrows
    @Override
    @Transactional
    @TransRetry
    public void exchangeMasterDataSeqNo(int companyKey, int worksheetObjKey, int masterDataObjKey1, int masterDataObjKey2) throws ServerException {
        // the two master data swap their sequence numbers
        MasterDataBase masterData1 = this.loadWorkSheetMasterData(companyKey, worksheetObjKey, masterDataObjKey1);
        MasterDataBase masterData2 = this.loadWorkSheetMasterData(companyKey, worksheetObjKey, masterDataObjKey2);
        int seqNo1 = masterData1.getSeqNo();
        int seqNo2 = masterData2.getSeqNo();
        // Each write goes through updateMasterDataSeqNo and its range check, and the cached
        // worksheet object is dropped afterwards.
        this.updateMasterDataSeqNo(companyKey, worksheetObjKey, masterDataObjKey1, seqNo2);
        this.updateMasterDataSeqNo(companyKey, worksheetObjKey, masterDataObjKey2, seqNo1);
        this.objIF.removeCachedObject(companyKey, worksheetObjKey);
    }

    @SneakyThrows
    @Override
    @Transactional
    @TransRetry
    public void moveMasterDataSeqNo(int companyKey, int worksheetObjKey, int masterDataObjKey, int seqNo) throws ServerException {
        // The master data takes position seqNo (1-based) in the display order; the others keep
        // their relative order and are renumbered from 1.
        List<MasterDataBase> masterDatas = this.masterDataDaoIF.loadWorkSheetMasterDatas(companyKey, worksheetObjKey);
        // Collects keys in the order loadWorkSheetMasterDatas returns them, leaving out the moved
        // row.
        List<Integer> orderedKeys = new ArrayList<>();
        for (MasterDataBase masterData : masterDatas) {
            if (masterData.getMasterDataObjKey() != masterDataObjKey) {
                orderedKeys.add(masterData.getMasterDataObjKey());
            }
        }
        if (seqNo < 1 || seqNo > orderedKeys.size() + 1) {
            throw new ServerException("The seqNo " + seqNo + " is out of legal range (1," + (orderedKeys.size() + 1) + ").");
        }
        // For rows [A, B, C, D], moving C to seqNo 2 first leaves [A, B, D], and inserting at
        // index 1 gives [A, C, B, D], which the DAO receives as the new order. seqNo 4 puts C
        // after D, and 5 is rejected.
        orderedKeys.add(seqNo - 1, masterDataObjKey);
        this.masterDataDaoIF.rearrangeMasterDataSeqNo(companyKey, worksheetObjKey, orderedKeys);
        this.objIF.removeCachedObject(companyKey, worksheetObjKey);
    }

    /**
     * Builds an SQL condition from the collected constraint values and asks the DAO how many
     * unarchived rows, other than masterDataObjKey, match it. A positive count adds one message
     * listing each field and value, followed by the duplicate text. udaMap must hold a definition
     * for every UDA refNo in constraintMap.
     */
    private void validateMasterDataUnique(int companyKey, User user, WorkSheet workSheet, int masterDataObjKey, HashMap<Integer, UdaDef> udaMap, HashMap<String, String> constraintMap, ValidationException ve, CtuResourceBundle rb, boolean isCreate) throws ServerException {
        LOGGER.info("start validatae master data");
        WorkSheetBase worksheetBase = workSheet.getWorkSheetBase();
        WorkSheetSetting wSheetSetting = workSheet.getWorkSheetSetting();
        String constraint = worksheetBase.getUdaSet0UniqueConstraint();

        StringBuilder errString = new StringBuilder();
        StringBuilder constraintStr = new StringBuilder();

        LOGGER.info("worksheet: {}, uniqueConstraint: {}", worksheetBase.getWorkSheetObjKey(), constraint);
        // Any empty value ends the check with no error, so a constraint over several fields
        // applies only when all of them are filled. The map is a HashMap, so the field order in
        // the message follows its iteration order.
        for (Map.Entry<String, String> entry : constraintMap.entrySet()) {
            if (entry.getValue().isEmpty()) {
                return;
            }
            int refNo = Integer.parseInt(entry.getKey());
            String val = entry.getValue();
            int masterDataUdaType = -1;
            if (refNo == 40002) {
                masterDataUdaType = 40002;
                errString.append(wSheetSetting.getBiaSummaryByLang(user)).append(": ").append(val).append(",");
            } else {
                UdaDef udaDef = udaMap.get(refNo);
                masterDataUdaType = udaDef.getType();
                errString.append(udaDef.getUdaName(user.getLanguage())).append(": ").append(val).append(",");
            }

            // Only the name and UDA types 1, 2, 3, 8 and 11 add a condition. Single quotes are
            // doubled, so it's becomes 'it''s', and refNo 21 of type 1 holding X contributes AND
            // uda21 = 'X'.
            switch (masterDataUdaType) {
                case 1:
                case 2:
                case 3:
                case 8:
                case 11:
                    constraintStr.append("AND uda").append(refNo).append(" = '").append(val.replace("'", "''")).append("'");
                    break;
                case 40002:
                    constraintStr.append("AND wsam_name = '").append(val.replace("'", "''")).append("'");
                    break;
            }
        }
        LOGGER.info("constraint SQL : " + constraintStr);

        // With no condition there is nothing to compare, so no query runs.
        if (constraintStr.length() == 0) {
            return;
        }

        int rowsCount = 0;
        rowsCount = masterDataDaoIF.findUnArchivedMasterData(companyKey, workSheet.getWorkSheetObjKey(), masterDataObjKey, constraintStr);
        if (rowsCount > 0) {
            errString.append(" ").append(rb.getString("msg.validation.data_is_repeat"));
            ve.addMessage(errString.toString());
        }
    }


	@Override
	public int getMasterDataObjKey(int companyKey, int workSheetObjKey, String masterDataID) {
		int masterDataObjKey = -1;
		masterDataObjKey = masterDataDaoIF.getMasterDataObjKey(workSheetObjKey, masterDataID);
		return masterDataObjKey;
	}

	/**
	 * Resolves a type label through the key "uda_type." plus the number, so 3 looks up
	 * "uda_type.3"; callers pass both UDA and built-in attribute types.
	 */
	@Override
	public String getUdaTypeName(CtuResourceBundle rb, int udaRefNo) {
		return rb.getString("uda_type." + udaRefNo);
	}

	/**
	 * Produces four strings for the batch Excel sheet, each joined with XLS_INPUT_COMMA: styleStr
	 * holds type labels, snStr column ids, nameStr titles, and dataStr one line per exportable
	 * row, with lines joined by XLS_BR. Each header list starts with a label cell, so data lines
	 * start with an empty cell to stay aligned. Column selection and value output test the same
	 * conditions, so each value lands under its header.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public HashMap<String, String> composeColumnNameAndExplainToString(int workSheetObjKey, Company company,
			User user, boolean containsData) throws ServerException {
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
		WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
		CtuResourceBundle rb = user.getResourceBundle();
		WorkSheetBia workSheetBia = workSheet.getWorkSheetBia();
		workSheetBia.setResourceBundle(rb);

		HashMap<String, String> rowStr = new HashMap<String, String>();
		// Super users, or users whose ID matches one of the team's can-manage members, may export
		// locked rows.
		boolean canManageProj = user.isSuperUser();
		if (!canManageProj) {
			User u;
			for (Iterator iterator = workSheet.getProjTeam().getCanManageMembers().iterator(); iterator.hasNext(); ) {
				u = (User) iterator.next();
				if (u.getUserID().equals(user.getUserID())) {
					canManageProj = true;
				}
			}
		}
		String comma = AppConstants.XLS_INPUT_COMMA;
		rb.getString("wm.label.csv_at");
		rb.getString("wm.label.csv_code");
		// uda set of master data
		int udaSet = 17;
		List<String> columnTypeStrList = new ArrayList<String>();
		columnTypeStrList.add(rb.getString("wm.label.csv_column_style"));
		List<String> columnRefNoStrList = new ArrayList<String>();
		columnRefNoStrList.add(rb.getString("wm.label.csv_sn") + AppConstants.BATCH_EXCEL_CONST_SN);
		List<String> columnTitleStrList = new ArrayList<String>();
		columnTitleStrList.add(rb.getString("wm.label.csv_column_name"));
		List<String> dataStrList = new ArrayList<String>();


		WorkSheetAttribute workSheetAttribute = workSheet.getWorkSheetAttribute();
		HashMap<Integer, UdaDef> udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
		// The master data id 40001 is moved to the front, and the rest keep the configured order.
		List attributeDefList = workSheetAttribute.getAllAttributeOrder(udaSet);
		LinkedList<ProjAttributeDef> orderAttributeDefList = new LinkedList<>();
		// master data id (40001) goes first
		for (ProjAttributeDef projAttributeDef : (List<ProjAttributeDef>) attributeDefList) {
			if (projAttributeDef.getRefNo() == 40001) {
				orderAttributeDefList.addFirst(projAttributeDef);
			} else {
				orderAttributeDefList.add(projAttributeDef);
			}
		}
		// master data id
		if (containsData) {
			// Only the update sheet has the id column, marked with "*". The create sheet leaves it
			// out, so every uploaded row is new.
			int refNo = 40001;
			columnTypeStrList.add(getUdaTypeName(rb, workSheetBia.getBiaDef(refNo).getBiaType()));
			columnRefNoStrList.add("" + refNo);
			columnTitleStrList.add("*" + workSheetBia.getBiaName(refNo));
		}

		List biaRefNoList = new ArrayList<Integer>();
		// Only built-in attributes listed in BATCH_CREATEUPDATE_MASTERDATA_BIAS become columns.
		for (int biaRefNo : AppConstants.BATCH_CREATEUPDATE_MASTERDATA_BIAS) {
			biaRefNoList.add(biaRefNo);
		}

		int keyIndex = workSheetBase.getMasterDataKeyIndex();

		boolean isNeedAccessList = false;

		// category 1: built-in attribute, category 3: uda
		for (ProjAttributeDef projAttributeDef : orderAttributeDefList) {
			int fieldCategory = projAttributeDef.getCategory();

			int refNo = projAttributeDef.getRefNo();
			// Marks the worksheet's key field, which is exported even when not in the summary view
			// and gets a leading "*".
			boolean isKeyIndex = WorkSheetAttribute.isMasterDataKeyIndexByRefNo(keyIndex, refNo);
			if (fieldCategory == 1) {
				BiaDef biaDef = workSheetBia.getBiaDef(refNo);
				if (biaRefNoList.contains(refNo)) {
					if (biaDef.isInSummaryView() || isKeyIndex) {
						// access list columns are appended after all other columns
						if (40006 == refNo) {
							isNeedAccessList = true;
						} else {
							columnTypeStrList.add(getUdaTypeName(rb, workSheetBia.getBiaDef(refNo).getBiaType()));
							columnRefNoStrList.add("" + refNo);
							// master data name
							if (refNo == 40002) {
								// The name column takes its title from the worksheet setting's
								// summary label rather than the attribute name.
								WorkSheetSetting workSheetSetting = new WorkSheetSetting(
										workSheetBase.getWsaSetting());
								columnTitleStrList
										.add((isKeyIndex ? "*" : "") + workSheetSetting.getBiaSummaryByLang(user));
							} else {
								columnTitleStrList.add((isKeyIndex ? "*" : "") + workSheetBia.getBiaName(refNo));
							}

						}
					}
				}
			} else if (fieldCategory == 3) {
				UdaDef udaDef = udaDefHashMap.get(refNo);
				if (udaDef == null) {
					LOGGER.info("udaDef is null");
					continue;
				}
				// UDAs the user may not edit get no column.
				if (!udaDef.allowEdit(user)) {
					// if user have no permission to edit this uda, do not export this column
				} else {
					if (udaDef.isInSummaryView() || isKeyIndex) {
						// uda type 9 is split into two columns: address and summary
						if (udaDef.getUdaType() == 9) {
							columnTypeStrList.add(getUdaTypeName(rb, udaDef.getUdaType()));
							columnTypeStrList.add("");

							columnRefNoStrList.add(udaDef.getUdaRefNo() + "_0");
							columnRefNoStrList.add(udaDef.getUdaRefNo() + "_1");

							// The star marks required UDAs and the key field, and only the address
							// column of a URL field carries it.
							columnTitleStrList.add(((!udaDef.isRequired()
									&& workSheetBase.getMasterDataKeyIndex() != udaDef.getUdaRefNo()) ? "" : "*")
									+ udaDef.getUdaName(user.getLanguage()) + "-"
									+ rb.getString("wm.label.url_uda_address"));
							columnTitleStrList.add(udaDef.getUdaName(user.getLanguage()) + "-"
									+ rb.getString("wm.label.url_uda_summary"));
						} else {
							columnTypeStrList.add(getUdaTypeName(rb, udaDef.getUdaType()));
							columnRefNoStrList.add("" + udaDef.getUdaRefNo());
							columnTitleStrList.add(((!udaDef.isRequired()
									&& workSheetBase.getMasterDataKeyIndex() != udaDef.getUdaRefNo()) ? "" : "*")
									+ udaDef.getUdaName(user.getLanguage()));
						}
					}
				}
			}
		}

		// The access list expands into five columns with ids 400061 to 400065 (40006 * 10 + 1
		// through 5). Their values, added per row later, are the manager-only flag, sub teams,
		// user groups, organizations and users, in that order.
		if (isNeedAccessList) {
			boolean isKeyIndex = WorkSheetAttribute
					.isMasterDataKeyIndexByRefNo(keyIndex, 40006);
			columnTypeStrList.add(rb.getString("uda_type.2"));
			columnRefNoStrList.add((40006 * 10 + 1) + "");
			columnTitleStrList.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.object"));

			columnTypeStrList.add(rb.getString("uda_type.accessList.subTeam.name"));
			columnRefNoStrList.add((40006 * 10 + 2) + "");
			columnTitleStrList.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.subTeam"));

			columnTypeStrList.add(rb.getString("uda_type.accessList.userGroup.name"));
			columnRefNoStrList.add((40006 * 10 + 3) + "");
			columnTitleStrList
					.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.userGroup"));

			columnTypeStrList.add(rb.getString("uda_type.accessList.org.name"));
			columnRefNoStrList.add((40006 * 10 + 4) + "");
			columnTitleStrList.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.org"));

			columnTypeStrList.add(getUdaTypeName(rb, workSheetBia.getBiaDef(40006).getBiaType()));
			columnRefNoStrList.add((40006 * 10 + 5) + "");
			columnTitleStrList.add((isKeyIndex ? "*" : "") + rb.getString("wm.label.batch.excel.accessList.user"));
		}

		if (containsData) {
			List<MasterDataBase> masterDataBaseList = loadWorkSheetMasterDatas(company.getCompanyKey(), workSheetObjKey);

			Iterator masterDataIterator = masterDataBaseList.iterator();
			while (masterDataIterator.hasNext()) {
				MasterDataBase masterDataBase = (MasterDataBase) masterDataIterator.next();
				// can't export master data that has archived
				if (!masterDataBase.isArchived() && !masterDataBase.isGroup()) {
					if (!masterDataBase.isLocked() || canManageProj) {
						List<String> childDataStrList = new ArrayList<String>();
						// The empty first cell sits under the header label column, and the id
						// follows under 40001.
						childDataStrList.add("");
						childDataStrList.add(masterDataBase.getMasterDataId());

						for (ProjAttributeDef projAttributeDef : orderAttributeDefList) {
							int fieldCategory = projAttributeDef.getCategory();
							int refNo = projAttributeDef.getRefNo();
							boolean isKeyIndex = WorkSheetAttribute.isMasterDataKeyIndexByRefNo(keyIndex, refNo);
							if (fieldCategory == 1) {
								BiaDef biaDef = workSheetBia.getBiaDef(refNo);
								// Mirrors the header condition so values line up with columns. The
								// description is exported empty and the owner as a user ID; the
								// access list is skipped here and appended after all other cells.
								if (biaRefNoList.contains(refNo) && (biaDef.isInSummaryView() || isKeyIndex)) {
									String biaValue = "";
									switch (refNo) {
										case 40002:
											biaValue = masterDataBase.getMasterDataName();
											break;
										case 40003:
											biaValue = "";
											break;
										case 40004:
											User owner = userIF.getUserByUserKey(company, masterDataBase.getMasterDataOwnerKey());
											biaValue = owner == null ? "" : owner.getUserID();
											break;
									}
									if (40006 != refNo) {
										childDataStrList.add(biaValue);
									}
								}
							} else if (fieldCategory == 3) {
								UdaDef udaDef = (UdaDef) udaDefHashMap.get(refNo);
								if (udaDef == null) {
									LOGGER.info("udaDef is null");
									continue;
								}
								if (!udaDef.allowEdit(user)) {
									// if user have no permission to edit this uda, do not export this column
								} else {
									if (udaDef.isInSummaryView() || isKeyIndex) {
										// A URL value splits at the first ";", so "PU;A" gives
										// "PU" and "A"; without a semicolon both cells are empty.
										if (udaDef.getUdaType() == 9) {
											String udaValue = masterDataBase.getUdaValue(udaDef.getUdaRefNo());
											String value_0 = "";
											String value_1 = "";
											if (udaValue != null && udaValue.length() > 0) {
												int semicolonIndex = udaValue.indexOf(";");

												if (semicolonIndex != -1) {
													value_0 = udaValue.substring(0, semicolonIndex);
													value_1 = udaValue.substring(semicolonIndex + 1);
												}
											}
											childDataStrList.add(value_0);
											childDataStrList.add(value_1);
										} else {
											String udaValue = masterDataBase.getUdaValue(udaDef.getUdaRefNo());
											// Type 4 goes through
											// AppUtil.removePrefixAndSuffixDot, and other types go
											// through the definition's formatUda.
											if (udaDef.getUdaType() == 4) {
												udaValue = AppUtil.removePrefixAndSuffixDot(udaValue);
											} else {
												udaValue =udaDef.formatUda(udaValue);
											}
											childDataStrList.add(udaValue);
										}
									}
								}
							}
						}

						if (isNeedAccessList) {
							WorkSheetAttribute
									.isMasterDataKeyIndexByRefNo(keyIndex, 40006);
							String subTeamAccessList = masterDataBase.getSubTeamAccessList();
							String userGroupAccessList = masterDataBase.getUserGroupAccessList();
							String orgAccessList = masterDataBase.getOrgAccessList();
							String userAccessList = masterDataBase.getAccessList();
							String isManagerOnly = "";
							// Four "*" lists export as empty cells. Four empty lists export as
							// manager-only "Y" with empty lists. Any other mix converts keys to
							// names.
							if (subTeamAccessList.equals("*") && userGroupAccessList.equals("*") && orgAccessList
									.equals("*") && userAccessList.equals("*")) {
								subTeamAccessList = "";
								userGroupAccessList = "";
								orgAccessList = "";
								userAccessList = "";

							} else if (subTeamAccessList.equals("") &&
									userGroupAccessList.equals("") &&
									orgAccessList.equals("") &&
									userAccessList.equals("")) {

								isManagerOnly = "Y";

							} else {
								String[] subTeamAccessListAry = subTeamAccessList.split(",");
								List newSubTeamAccessList = new ArrayList<>();
								// Each key is resolved to a sub-team name. Keys that fail or
								// return null are logged or dropped, and if none resolves, the raw
								// key string is kept.
								for (String subTeamKey : subTeamAccessListAry) {
									if (!subTeamKey.equals("")) {
										try {
											ProjSubTeamBase projSubTeamObj = this.projectIF
													.getProjSubTeamBaseBySubTeamKey(workSheetObjKey, Integer.valueOf(subTeamKey));
											if (projSubTeamObj != null) {
												newSubTeamAccessList.add(projSubTeamObj.getSubTeamName());
											}
										} catch (Exception e) {
											LOGGER.error("fail to convert the subteam name in batch " + e);
										}
									}
								}
								if (newSubTeamAccessList.size() > 0) {
									subTeamAccessList = String.join(",", newSubTeamAccessList);
								}

								// Group keys go through the same conversion, with the two virtual
								// group keys mapped to localized labels.
								String[] userGroupAccessListAry = userGroupAccessList.split(",");
								List newUserGroupAccessList = new ArrayList<>();
								for (String userGroupKey : userGroupAccessListAry) {
									if (!userGroupKey.equals("")) {
										// -99999 and -88888 are the virtual groups of all internal / external users
										if (userGroupKey.equals(String.valueOf(-99999))) {
											newUserGroupAccessList.add(rb.getString("all_internal_user_virtual_group"));
										} else if (userGroupKey.equals(String.valueOf(-88888))) {
											newUserGroupAccessList.add(rb.getString("all_external_user_virtual_group"));
										} else {
											try {
												UserGroup userGroupObj = this.userIF
														.getUserGroupByGroupKeyInWSTeam(company.getCompanyKey(), Integer.valueOf(userGroupKey),
																workSheetObjKey);

												if (userGroupObj != null) {
													newUserGroupAccessList.add(userGroupObj.getGroupName());
												}
											} catch (Exception e) {
												LOGGER.error("fail to convert the userGroup name in batch " + e);
											}
										}
									}
								}
								if (newUserGroupAccessList.size() > 0) {
									userGroupAccessList = String.join(",", newUserGroupAccessList);
								}

								// Organizations resolve through a map whose "org_name" entry
								// supplies the name.
								String[] orgAccessListAry = orgAccessList.split(",");
								List newOrgAccessList = new ArrayList<>();
								for (String orgKey : orgAccessListAry) {
									if (!orgKey.equals("")) {
										try {
											Map orgMap = this.organizationIF
													.getOrganizationByOrgKeyInWSTeam(company.getCompanyKey(), Integer.valueOf(orgKey),
															workSheetObjKey);
											if (orgMap.containsKey("org_name")) {
												newOrgAccessList.add(orgMap.get("org_name").toString());
											}
										} catch (Exception e) {
											LOGGER.error("fail to convert the org name in batch " + e);
										}
									}
								}
								if (newOrgAccessList.size() > 0) {
									orgAccessList = String.join(",", newOrgAccessList);
								}

							}

							// The user list is written as stored, without converting keys to
							// names.
							childDataStrList.add(isManagerOnly);
							childDataStrList.add(subTeamAccessList);
							childDataStrList.add(userGroupAccessList);
							childDataStrList.add(orgAccessList);
							childDataStrList.add(userAccessList);

						}
						LOGGER.info("childDataStrList " + childDataStrList);
						dataStrList.add(CtuUtil.joinTokens(childDataStrList, comma));
					}
				}
			}
		}

		// The header strings are always produced, and dataStr is empty when containsData is false.
		rowStr.put("styleStr", CtuUtil.joinTokens(columnTypeStrList, comma));
		rowStr.put("snStr", CtuUtil.joinTokens(columnRefNoStrList, comma));
		rowStr.put("nameStr", CtuUtil.joinTokens(columnTitleStrList, comma));
		rowStr.put("dataStr", CtuUtil.joinTokens(dataStrList, AppConstants.XLS_BR));
		return rowStr;
	}

	/**
	 * Builds the create template. It loads the basic sample workbook and writes into its first
	 * sheet one explanation row per key in WRITE_MASTERDATA_CSV_EXPLAIN_FOR_COMPLETE, then the
	 * type, column id and title rows. It saves the result to a new file and returns it.
	 */
	@Override
	public File downloadXlsForCreateBatchMasterData(
			int companyKey, int userKey, int workSheetObjKey)
			throws ServerException {
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		CtuResourceBundle rb = user.getResourceBundle();
		Workbook book = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(contentRootDir + "/common/sample_basic.xls");
			book = WorkbookFactory.create(fis);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ :" + e.fillInStackTrace());
			throw new ServerException("default basic excel file is not found!");
		} catch (IOException e) {
			LOGGER.warn("~accident~ :" + e.fillInStackTrace());

			throw new ServerException("IoException happen in reading  default basic excel file ");
		} finally {
			// The input stream is closed whether or not the workbook was read.
			IOUtils.closeQuietly(fis);
		}
		// All rows go into the template's first sheet, starting at row 0.
		Sheet sheet = book.getSheetAt(0);
		int rowIndex = 0;
		String[] writeTaskCsvExplain = AppConstants.WRITE_MASTERDATA_CSV_EXPLAIN_FOR_COMPLETE;

		for (int i = 0; i < writeTaskCsvExplain.length; ++i) {
			TMServerUtil.addRowDataToSheet(rb.getString(writeTaskCsvExplain[i] + AppConstants.XLS_MSG_DEFINITION),
					sheet, rowIndex);
			rowIndex++;
		}
		boolean containsData = false;
		// containsData false leaves out the id column and the data rows, since a create sheet
		// carries only new rows.
		HashMap<String, String> rowStr =
				composeColumnNameAndExplainToString(workSheetObjKey, company, user, containsData);
		TMServerUtil.addRowDataToSheet(rowStr.get("styleStr"), sheet, rowIndex);
		LOGGER.debug("style str = " + rowStr.get("styleStr"));
		rowIndex++;
		TMServerUtil.addRowDataToSheet(rowStr.get("snStr"), sheet, rowIndex);
		LOGGER.debug("sn str = " + rowStr.get("snStr"));
		rowIndex++;
		TMServerUtil.addRowDataToSheet(rowStr.get("nameStr"), sheet, rowIndex);
		LOGGER.debug("name str = " + rowStr.get("nameStr"));
		rowIndex++;
		TMServerUtil.addMultiRowDataToSheet(rowStr.get("dataStr"), sheet, rowIndex);
		LOGGER.debug("data str = " + rowStr.get("dataStr"));
		rowIndex++;
		// The path comes from companyIF.makeExcelFilePath. Appending the current milliseconds to
		// the user ID keeps repeated downloads by one user apart.
		String filePath = companyIF.makeExcelFilePath(company, workSheetObjKey, user
				.getUserID() + new Date().getTime());
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			book.write(fos);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ : file not found when output a excel file ", e);
			throw new ServerException(e);
		} catch (IOException e) {
			LOGGER.warn("~accident~ : Io Exception happen when output a excel file ", e);
			throw new ServerException(e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
		return new File(filePath);
	}

	
	
	/**
	 * Same layout as the create template, but with the id column and one data line per exportable
	 * row, so edited values can be uploaded back against existing ids.
	 */
	@Override
	public File downloadXlsForUpdateBatchMasterData(final int companyKey,
													final int userKey,
													final int workSheetObjKey) 
													throws ServerException 
	{
		
		Company company = companyIF.findCompany(companyKey);
		User user = userIF.getUserByUserKey(company, userKey);
		CtuResourceBundle rb = user.getResourceBundle();
		
		Workbook book = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(this.contentRootDir + "/common/sample_basic.xls");
			book = WorkbookFactory.create(fis);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ :" + e.fillInStackTrace());
			throw new ServerException("default basic excel file is not found!");
		} catch (IOException e) {
			LOGGER.warn("~accident~ :" + e.fillInStackTrace());
			throw new ServerException("IoException happen in reading  default basic excel file ");
		} finally {
			IOUtils.closeQuietly(fis);
		}
		 
		
		Sheet sheet = book.getSheetAt(0);
		int rowIndex = 0;
		
		
		String[] writeTaskCsvExplain = AppConstants.WRITE_MASTERDATA_CSV_EXPLAIN_FOR_COMPLETE;
		String curExplain = null;
		for (int i = 0; i < writeTaskCsvExplain.length; i++) 
		{
			curExplain = rb.getString(writeTaskCsvExplain[i] + AppConstants.XLS_MSG_DEFINITION);
			TMServerUtil.addRowDataToSheet(curExplain, sheet, rowIndex);
			rowIndex++;
		}
		
		// compose title with field desc
		boolean containsData = true;
		// containsData true adds the id column and a line per exportable row.
		HashMap<String, String> rowStr = composeColumnNameAndExplainToString(workSheetObjKey, company, user,containsData);
		
		// write style str
		TMServerUtil.addRowDataToSheet(rowStr.get("styleStr"), sheet, rowIndex);
		LOGGER.debug("style str = " + rowStr.get("styleStr"));
		rowIndex++;
		
		// write sn str
		TMServerUtil.addRowDataToSheet(rowStr.get("snStr"), sheet, rowIndex);
		LOGGER.debug("sn str = " + rowStr.get("snStr"));
		rowIndex++;
		
		// write name str
		TMServerUtil.addRowDataToSheet(rowStr.get("nameStr"), sheet, rowIndex);
		LOGGER.debug("name str = " + rowStr.get("nameStr"));
		rowIndex++;
		
		// write data rows
		TMServerUtil.addMultiRowDataToSheet(rowStr.get("dataStr"), sheet, rowIndex);
		LOGGER.debug("data str = " + rowStr.get("dataStr"));
		rowIndex++;	
		 
		String filePath = this.companyIF.makeExcelFilePath(company, workSheetObjKey, user.getUserID() + (new Date().getTime()) );
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			book.write(fos);
		} catch (FileNotFoundException e) {
			LOGGER.warn("~accident~ : file not found when output a excel file ", e);
			throw new ServerException(e);
		} catch (IOException e) {
			LOGGER.warn("~accident~ : Io Exception happen when output a excel file ", e);
			throw new ServerException(e);
		} finally {
			IOUtils.closeQuietly(fos);
		}
		
		return new File(filePath);
	}
	
	
	/**
	 * Super users, and team members whose role can work, may import; others get an
	 * AccessViolationServerException. For permitted users the uploaded file is deleted once the
	 * import ends, whether it succeeded or not, and failures other than ServerException are
	 * wrapped in one.
	 */
	@Override
	public void uploadXlsForCreateBatchMasterData(final int companyKey,
			                                      final int userKey,
			                                      final File file,
			                                      final int workSheetObjKey,
			                                      final ValidationException ve) 
			                                      throws ServerException 
	{
		Company company = companyIF.findCompany(companyKey);
		User user = this.userIF.getUserByUserKey(company, userKey);	
		CtuResourceBundle rb = user.getResourceBundle();
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
		workSheet.getWorkSheetBase();
		UserProjRole userRole = workSheet.getProjTeam().getUserProjRole(userKey);
		
		if(user.isSuperUser() || (userRole != null && userRole.canWork()))
		{
			try {
				final boolean isCreate = true;
				
				importMasterDataFromExcel(company, user, workSheet, file, rb, isCreate, ve);
				
			} catch (ServerException se) {
				throw se;			
			} catch (Exception e) {
				throw new ServerException(e);
			} finally {
				file.delete();
			}
		} 
		else 
		{
			throw new AccessViolationServerException("user " + userKey + " cannot create master data from csv on worksheet app " + workSheet.getWorkSheetObjKey());
		}
	}
	
	
	
	
	/**
	 * Same permission check and cleanup as the create upload, with isCreate false.
	 */
	@Override
	public void uploadXlsForUpdateBatchMasterData(final int companyKey,
			                                      final int userKey,
			                                      final File file,
			                                      final int workSheetObjKey,
			                                      final ValidationException ve) 
			                                      throws ServerException 
	{
		Company company = companyIF.findCompany(companyKey);
		User user = this.userIF.getUserByUserKey(company, userKey);	
		CtuResourceBundle rb = user.getResourceBundle();
		WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
		workSheet.getWorkSheetBase();
		UserProjRole userRole = workSheet.getProjTeam().getUserProjRole(userKey);
		
		if(user.isSuperUser() || (userRole != null && userRole.canWork()))
		{
			try {
				final boolean isCreate = false;
				
				importMasterDataFromExcel(company, user, workSheet, file, rb, isCreate, ve);
				
			} catch (ServerException se) {
				throw se;			
			} catch (Exception e) {
				throw new ServerException(e);
			} finally {
				file.delete();
			}
		} 
		else 
		{
			throw new AccessViolationServerException("user " + userKey + " cannot update master data from csv on worksheet " + workSheet.getWorkSheetObjKey());
		}
	}
	
	
	/**
	 * Parses the workbook into data rows, hands them to BatchCreateMasterData or
	 * BatchUpdateMasterData, and renumbers the worksheet. Problems are reported through ve: a null
	 * file adds a message and returns without throwing. Parse or processing failures throw ve,
	 * adding a generic server error only when no specific message was recorded.
	 */
	@Transactional
	public void importMasterDataFromExcel(Company company, User user, WorkSheet workSheet, File excelFile, CtuResourceBundle rb, boolean isCreate, ValidationException ve) throws ServerException, ValidationException {
        List dataList = new ArrayList<>();
        int workSheetObjKey = workSheet.getWorkSheetObjKey();
        ProjTeam projTeam = this.workSheetIF.getProjTeam(company, workSheetObjKey);
        WorkSheetAttribute workSheetAttribute = this.workSheetIF.getWorkSheetAttribute(company,
                workSheet.getWorkSheetBase(), projTeam);

        if (excelFile == null) {
            ve.addMessage(rb.getString("msg.validation.not_legal_org_excel_file"));
            return;
        }

        this.objIF.getObjType(company.getCompanyKey(), workSheetObjKey);

        ExcelParserForMasterData excelParserForMasterData = null;
        BatchProcessBaseWSA batchProcessBaseWSA;
        try {
            // The parser is given ve. A ValidationException it throws is replaced by the caller's
            // ve, and any other failure adds a server error before ve is thrown.
            excelParserForMasterData = new ExcelParserForMasterData(company.getCompanyKey(), workSheet, user,
                    isCreate, excelFile, ve);
            dataList = excelParserForMasterData.getDataList();
            batchProcessBaseWSA = null;
        } catch (ValidationException validationException) {
            throw ve;
        } catch (Exception e) {
            ve.addMessage(rb.getString("v9.error.server_error"));
            LOGGER.debug("Excel Parser for masterdata Failed " + e);
            throw ve;
        }

        try {
            // Both processors take the same inputs and run through createMasterData(ve); isCreate
            // picks the class.
            if (isCreate) {
                batchProcessBaseWSA = new BatchCreateMasterData(company, workSheet, user, workSheetAttribute,
                        projTeam, rb, dataList, excelParserForMasterData);
            } else {
                batchProcessBaseWSA = new BatchUpdateMasterData(company, workSheet, user, workSheetAttribute,
                        projTeam, rb, dataList, excelParserForMasterData);
            }
            batchProcessBaseWSA.createMasterData(ve);

            // Sorting
            WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
            // Only a positive sorting index takes this branch; zero or a negative value takes
            // the other one.
            if (workSheetBase.getMasterDataSortingIndex() > 0) {
                int companyKey = company.getCompanyKey();
                updateMasterDataForSorting(companyKey, workSheetObjKey);
            } else {
                int companyKey = company.getCompanyKey();
                rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
            }
            return;
        } catch (Exception exception) {
            LOGGER.error("batch masterdata failed ", exception);
            if (!ve.hasMessage()) {
                ve.addMessage(rb.getString("v9.error.server_error"));
            }
            throw ve;
        }
	}
	
	
	
	/**
	 * Sets or clears the archived flag on a set of rows. Unarchiving first rechecks each row
	 * against the unique constraints, so a restored row cannot duplicate another. After the flag
	 * is written, each row is reindexed and gets the same change-log entry, and the worksheet is
	 * renumbered.
	 */
	@Override
	@Transactional
	public void setMasterDataArchiveFlag(final Company company, final User user, final int workSheetObjKey, final Set<Integer> wsamObjKeys, final boolean isArchived, final ValidationException ve) 
										 throws ServerException, ValidationException {
        CtuResourceBundle rb = user.getResourceBundle();
        WorkSheet workSheet = this.workSheetIF.getWorkSheet(company, workSheetObjKey);
        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();

        // Unarchiving: the restored master data must still satisfy the unique constraints
        if (!isArchived) {
            HashMap udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
            String constraints = workSheetBase.getUdaSet0UniqueConstraint();
            // One map serves all rows; each row overwrites the same keys before its check, and
            // empty entries from the split are skipped.
            HashMap constraintMap = new HashMap<>();
            String[] constraintArray = constraints.split(",");
            try {
                for (int masterDataObjKey : (Set<Integer>) wsamObjKeys) {
                    MasterDataBase masterDataBase = this.loadWorkSheetMasterData(company.getCompanyKey(),
                            workSheetObjKey, masterDataObjKey);
                    for (String constraintRefNo : constraintArray) {
                        String constraintValue = "";
                        if (!constraintRefNo.isEmpty()) {
                            if (Integer.parseInt(constraintRefNo) == 40002) {
                                constraintValue = masterDataBase.getMasterDataName();
                            } else {
                                constraintValue = masterDataBase.getUdaValue(Integer.parseInt(constraintRefNo));
                            }
                            // A missing value becomes "", which makes validateMasterDataUnique
                            // skip that row.
                            constraintMap.put(constraintRefNo, constraintValue == null ? "" : constraintValue);
                        }
                    }
                    LOGGER.info("constraintMap: " + constraintMap);
                    // Passing the row's own key keeps it from matching itself.
                    this.validateMasterDataUnique(company.getCompanyKey(), user, workSheet,
                            masterDataObjKey,
                            udaDefHashMap,
                            constraintMap,
                            ve,
                            rb,
                            false);
                }
            } catch (Exception e) {
                // Any exception, such as a missing row or a non-numeric constraint entry, adds the
                // generic archive-failed message alongside any earlier ones.
                ve.addMessage(rb.getString("msg.validation.masterdata_archive_failed"));
            }

            if (ve.hasMessage()) {
                throw ve;
            }
        }

        // All rows change in one DAO call, and only after every check has passed.
        this.masterDataDaoIF.setMasterDataArchiveFlag(wsamObjKeys, isArchived);

        StringBuilder log = new StringBuilder();
        // One entry is shared by every row: archiving logs N to Y, and unarchiving logs Y to N.
        log = LogUtil.makeChangeLog(log,
                rb.getString("wm.label.is_archived"),
                (!isArchived ? "Y" : "N"),
                (isArchived ? "Y" : "N"),
                rb, true);

        CtuDate cDate = new CtuDate();
        cDate.setToToday();
        // Each row is reindexed and logged under the acting user's object key.
        for (int wsamKey : (Set<Integer>) wsamObjKeys) {
            MasterDataBase masterDataBase = this.loadWorkSheetMasterData(company.getCompanyKey(),
                    workSheetObjKey, wsamKey);
            // Update Search Index
            this.searchIF.createSearchIndex(company, AppConstants.SEARCH_TYPE_MASTERDATA, masterDataBase, cDate.getYYYYMMDD(),
                    cDate.getYYYYMMDD());
            // create log
            this.modLogDaoIF.createModLog(company.getCompanyKey(), wsamKey, user.getObjKey(), log.toString());
        }

        // Sorting
        if (workSheetBase.getMasterDataSortingIndex() > 0) {
            int companyKey = company.getCompanyKey();
            updateMasterDataForSorting(companyKey, workSheetObjKey);
        } else {
            int companyKey = company.getCompanyKey();
            rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
        }
	} 	
	
	@Override
	@Transactional
	public MasterDataBaseBean createMasterDataGroup(final int companyKey, final int userKey, final String masterDataGroup, final ValidationException ve)
			throws ServerException {
        // create the master data first
        MasterDataBaseBean masterDataBaseBean = this.createMasterData(companyKey, userKey, masterDataGroup, ve);
        int masterDataObjKey = masterDataBaseBean.getMasterDataObjKey(); // new master data object key
        int workSheetObjKey = masterDataBaseBean.getWorkSheetObjKey();
        // Group keys run from 1 to the group count, which is how rearrangeMasterDataSeqNo visits
        // them, so the new group takes count + 1; with three groups it gets key 4.
        int groupKey = this.masterDataDaoIF.getCountOfGroups(companyKey, workSheetObjKey) + 1; // next group key
        this.masterDataDaoIF.setMasterDataAsGroup(companyKey, masterDataObjKey, workSheetObjKey, groupKey);

        // Renumbers again after the group flag is set, because group rows sort after all items.
        WorkSheetBase workSheetBase = this.workSheetDaoIF.loadWorkSheetBase(companyKey, workSheetObjKey);
        if (workSheetBase.getMasterDataSortingIndex() > 0) {
            updateMasterDataForSorting(companyKey, workSheetObjKey);
        } else {
            rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
        }

        // Reloads the row so the returned bean carries the group flag and key.
        Company company = this.companyIF.findCompany(companyKey);
        User user = this.userIF.getUserByUserKey(company, userKey);
        MasterDataBase masterDataBase = this.loadWorkSheetMasterData(companyKey, workSheetObjKey,
                masterDataObjKey);
        WorkSheet workSheet = this.workSheetIF.getWorkSheet(company, workSheetObjKey);

        MasterDataBaseBean masterDataBaseBeanSetAsGroup = masterDataBase.getMasterDataBaseBean(company, user,
                workSheet);
        return masterDataBaseBeanSetAsGroup;
	}
	
	/**
	 * Builds two parallel group-key lists, hands them to batchUpdateOrderKeys, then renumbers.
	 * targetGroupKey 0 means the last key in the loaded list. When the original key is above the
	 * target, the list is reversed first. With keys [1, 2, 3, 4] and group 1 moving to 3, the
	 * update list becomes [1, 2, 3, MAX, 4] and the target list [MAX, 1, 2, 3, 4].
	 */
	@Override
	@Transactional
	public void moveMasterDataGroup(final int companyKey, final int wsaObjKey, final int masterDataObjKey, int targetGroupKey) {
        List<Integer> masterDataGroupKeyList = this.masterDataDaoIF.loadWorkSheetMasterGroupKeys(companyKey,wsaObjKey);
        int originalMasterGroupKey =  this.loadWorkSheetMasterData(companyKey,wsaObjKey,masterDataObjKey).getGroupKey();
        if(targetGroupKey == 0){
            targetGroupKey = masterDataGroupKeyList.get(masterDataGroupKeyList.size() -1);
        }
        if(originalMasterGroupKey > targetGroupKey){
            Collections.reverse(masterDataGroupKeyList);
        }
        // Integer.MAX_VALUE is inserted as a marker slot in both key lists
        int tempValue = Integer.MAX_VALUE;
        List<Integer> group_key_list_for_update = new ArrayList<>(masterDataGroupKeyList);
        int index_for_update = group_key_list_for_update.indexOf(targetGroupKey);
        group_key_list_for_update.add(index_for_update + 1,tempValue);
        List<Integer> target_list = new ArrayList<>(masterDataGroupKeyList);
        int index_for_target = target_list.indexOf(originalMasterGroupKey);
        target_list.add(index_for_target, tempValue);
        this.masterDataDaoIF.batchUpdateOrderKeys(group_key_list_for_update, target_list,companyKey,wsaObjKey);
        // Renumbers by category even when the worksheet has a sorting index, unlike the other
        // callers.
        rearrangeMasterDataSeqNo(companyKey, wsaObjKey);
	}
	
	/**
	 * Moves the selected rows into the group of row targetKey, or out of all groups when targetKey
	 * is 0. Each row's old and new group names are logged before one DAO update and a renumber.
	 * selectedIndexes holds master data object keys, read as ints.
	 */
	@Override
	@Transactional
	public void updateMasterDataGroup(final int companyKey, final int userKey, final int workSheetObjKey, final int targetKey, final JSONArray selectedIndexes)
			throws ServerException {
        Company company = this.companyIF.findCompany(companyKey);
        User user = this.userIF.getUserByUserKey(company,userKey);
        CtuResourceBundle rb = user.getResourceBundle();

        StringBuilder log = new StringBuilder();
        String originGroupName = "";
        String targetGroupName = "";
        int targetGroupValue;
        // Key 0 logs the localized none-group label and stores group key 0.
        if(targetKey == 0){
            targetGroupName = rb.getString("wm.label.masterdata_none_group");
            targetGroupValue = 0;
        }else {
            MasterDataBase targetMasterDataBase = this.loadWorkSheetMasterData(companyKey,workSheetObjKey,targetKey);
            targetGroupName = targetMasterDataBase.getMasterDataName();
            // The selected rows receive the target row's group key.
            targetGroupValue = targetMasterDataBase.getGroupKey();
        }

        List<Integer> updatedMasterDataObjKeys = new ArrayList<>();
        for(int i = 0 ; i < selectedIndexes.length() ; i++){
            int masterDataObjKey = (int) selectedIndexes.get(i);
            updatedMasterDataObjKeys.add(masterDataObjKey);

            MasterDataBase updatedMasterData = this.loadWorkSheetMasterData(companyKey,workSheetObjKey,masterDataObjKey);
            int originGroupKey = updatedMasterData.getGroupKey();
            if(originGroupKey == 0){
                originGroupName = rb.getString("wm.label.masterdata_none_group");
            }else {
                originGroupName = this.masterDataDaoIF.getMasterDataGroupName(companyKey,workSheetObjKey,originGroupKey);
            }
            // The buffer is cleared for each row, so each log entry holds only that row's change.
            log.setLength(0);
            log = LogUtil.makeChangeLog(log,rb.getString("wm.label.masterdata_group"),originGroupName,targetGroupName,rb,true);
            this.modLogDaoIF.createModLog(companyKey, masterDataObjKey, userKey, log.toString());

        }
        this.masterDataDaoIF.updateMasterDataGroup(companyKey, workSheetObjKey, updatedMasterDataObjKeys, targetGroupValue);

        WorkSheetBase workSheetBase = this.workSheetDaoIF.loadWorkSheetBase(companyKey, workSheetObjKey);
        if(workSheetBase.getMasterDataSortingIndex() > 0){ // if is sorted
            updateMasterDataForSorting(companyKey, workSheetObjKey);
        }else{
            rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
        }
	}
	
	
	/**
	 * Assigns sequence numbers in a fixed category order, keeping DAO load order within each
	 * category. The order is unarchived grouped items group by group, unarchived ungrouped items,
	 * archived grouped items, archived ungrouped items, then unarchived and archived group rows.
	 * Item a in group 1, ungrouped b, archived c in group 1, and group rows G1 and G2 give a, b,
	 * c, G1, G2.
	 */
	@Override
	@Transactional
	public void rearrangeMasterDataSeqNo(final int companyKey, final int workSheetObjKey) {
        long start = System.currentTimeMillis();
        // Groups are visited by key from 1 up to the count returned by getCountOfGroups.
        int groupCnt = this.masterDataDaoIF.getCountOfGroups(companyKey, workSheetObjKey);
        List<MasterDataBase> masterDataBases = this.masterDataDaoIF.loadWorkSheetMasterDatas(companyKey, workSheetObjKey);
        List<Integer> toBeUpdatedList = new ArrayList<>();
        //1. get all the non-group AND non-archived items, grouped by groupKey
        for(int i=1; i<=groupCnt; i++){
            int groupKey = i;
            List<Integer> groupedAndNotArchivedMasterDataObjKeys = masterDataBases.stream()
                    .filter(x -> x.getGroupKey() == groupKey)
                    .filter(x -> "N".equals(x.getIsGroupFlag()))
                    .filter(x -> "N".equals(x.getIsArchivedFlag()))
                    .map(MasterDataBase::getMasterDataObjKey)
                    .collect(Collectors.toList());
            toBeUpdatedList.addAll(groupedAndNotArchivedMasterDataObjKeys);
        }

        //2. get all the non-archived items with no groupKey (which pairs with groupKey = 0)
        List<Integer> ungroupedAndNotArchivedMasterDataObjKeys = masterDataBases.stream()
                .filter(x -> x.getGroupKey() == 0 )
                .filter(x -> "N".equals(x.getIsArchivedFlag()))
                .map(MasterDataBase::getMasterDataObjKey)
                .collect(Collectors.toList());
        toBeUpdatedList.addAll(ungroupedAndNotArchivedMasterDataObjKeys);

        //3. get all the non-group and archived items, with group key 1~n
        for(int i=1; i<=groupCnt; i++){
            int groupKey = i;
            List<Integer> groupedAndArchivedMasterDataObjKeys = masterDataBases.stream()
                    .filter(x -> x.getGroupKey() == groupKey)
                    .filter(x -> "N".equals(x.getIsGroupFlag()))
                    .filter(x -> "Y".equals(x.getIsArchivedFlag()))
                    .map(MasterDataBase::getMasterDataObjKey)
                    .collect(Collectors.toList());
            toBeUpdatedList.addAll(groupedAndArchivedMasterDataObjKeys);
        }

        //4. get all the archived items with no groupKey (which pairs with groupKey = 0)
        List<Integer> ungroupedAndArchivedMasterDataObjKeys = masterDataBases.stream()
                .filter(x -> x.getGroupKey() == 0 )
                .filter(x -> "Y".equals(x.getIsArchivedFlag()))
                .map(MasterDataBase::getMasterDataObjKey)
                .collect(Collectors.toList());
        toBeUpdatedList.addAll(ungroupedAndArchivedMasterDataObjKeys);
        //5. get all the groups itself with no archived flag
        for(int i=1; i<=groupCnt; i++){
            int groupKey = i;
            List<Integer> groupItselfObjKeys = masterDataBases.stream()
                    .filter(x -> x.getGroupKey() == groupKey)
                    .filter(x -> "Y".equals(x.getIsGroupFlag()))
                    .filter(x -> "N".equals(x.getIsArchivedFlag()))
                    .map(MasterDataBase::getMasterDataObjKey)
                    .collect(Collectors.toList());
            toBeUpdatedList.addAll(groupItselfObjKeys);
        }
        //6. get all the groups itself with archived flag
        for(int i=1; i<=groupCnt; i++){
            int groupKey = i;
            List<Integer> groupItselfObjKeys = masterDataBases.stream()
                    .filter(x -> x.getGroupKey() == groupKey)
                    .filter(x -> "Y".equals(x.getIsGroupFlag()))
                    .filter(x -> "Y".equals(x.getIsArchivedFlag()))
                    .map(MasterDataBase::getMasterDataObjKey)
                    .collect(Collectors.toList());
            toBeUpdatedList.addAll(groupItselfObjKeys);
        }
        try {
            // The DAO receives the keys in their final order.
            this.masterDataDaoIF.rearrangeMasterDataSeqNo(companyKey, workSheetObjKey, toBeUpdatedList);
            long end = System.currentTimeMillis();
            LOGGER.info("execute rearrangeMasterDataSeqNo for {} items", toBeUpdatedList.size());
            LOGGER.info("rearrangeMasterDataSeqNo takes {} ms", end - start);
        }catch (Exception e){
            LOGGER.error("failed to execute rearrangeMasterDataSeqNo for companyKey:{} workSheetObjKey:{} and toBeUpdatedList is {}", companyKey, workSheetObjKey, toBeUpdatedList);
            LOGGER.error("caused by ", e);
            // Rethrown as a RuntimeException so the surrounding @Transactional rolls back under
            // Spring's default rule for unchecked exceptions.
            throw new RuntimeException(e);
        }
	}
	
	/**
	 * Renumbers by the worksheet's sort field and direction. rearrangeMasterDataBaseForSorting
	 * returns the full order, sequence numbers 1..n are written in that order, and group keys are
	 * renumbered by each group's sorted position. If the worksheet cannot be loaded, a
	 * RuntimeException is thrown.
	 */
	@Override
	@Transactional
	public void updateMasterDataForSorting(final int companyKey, final int workSheetObjKey) {
        long start = System.currentTimeMillis();
        Company company = this.companyIF.findCompany(companyKey);
        WorkSheet workSheet = null;
        try {
            workSheet = this.workSheetIF.getWorkSheet(company, workSheetObjKey);
        } catch (ServerException e) {
            LOGGER.error("failed to execute workSheetIF.getWorkSheet(company, workSheetObjKey), companyKey:{} workSheetObjKey:{}", companyKey, workSheetObjKey);
            LOGGER.error("error happened when execute workSheetIF.getWorkSheet(company, workSheetObjKey)", e);
            throw new RuntimeException(e);
        }
        WorkSheetBase workSheetBase = this.workSheetDaoIF.loadWorkSheetBase(companyKey, workSheetObjKey);
        List<MasterDataBase> masterDataBaseList = this.loadWorkSheetMasterDatas(companyKey, workSheetObjKey);
        int masterDataSortingIndex = workSheetBase.getMasterDataSortingIndex();
        int masterDataSortingOrder = workSheetBase.getMasterDataSortingOrder();
        WorkSheetUda workSheetUda = workSheet.getWorkSheetUda();
        int countOfGroups = this.masterDataDaoIF.getCountOfGroups(companyKey, workSheetObjKey);
        Map<String,List<MasterDataBase>> rearrangedList = this.rearrangeMasterDataBaseForSorting(masterDataBaseList, workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder, workSheetUda, countOfGroups);
        long end = System.currentTimeMillis();
        LOGGER.info("execute rearrangeMasterDataBaseForSorting for {} items, takes {} ms", masterDataBaseList.size(), end - start);

        // The three lists hold the full order, the items only, and the group rows only, as built
        // by rearrangeMasterDataBaseForSorting.
        List<MasterDataBase> sortedList = rearrangedList.get("sortedList") ;
        List<MasterDataBase> sortedListOfItems = rearrangedList.get("sortedListOfItems") ;
        List<MasterDataBase> sortedListOfGroups = rearrangedList.get("sortedListOfGroups") ;
        // An empty worksheet writes nothing.
        if (sortedList != null && sortedList.size() > 0){
            Map<Integer,Integer> originalSeqNo = new HashMap<>();
            try{
                // A snapshot of the current sequence numbers, used to restore them if a
                // ServerException follows.
                sortedList.forEach(base -> originalSeqNo.put(base.getMasterDataObjKey(), base.getSeqNo()));
                List<List<Integer>> data = new ArrayList<>();
                for(int index=0; index<sortedList.size(); index++){
                    MasterDataBase base = sortedList.get(index);
                    // The first sorted row gets seqNo 1, and each inner list is companyKey,
                    // workSheetObjKey, masterDataObjKey, seqNo.
                    data.add(List.of(companyKey, workSheetObjKey, base.getMasterDataObjKey(), index+1));
                }
                this.batchUpdateMasterDataSeqNo(data);
                // update the groupKey of the item
                List<List<Integer>> updateGroupKeyList = new ArrayList<>();
                // The i-th sorted group, and each item holding its old key, get key i + 1. Items
                // are matched on in-memory keys, which the batch update does not change, so groups
                // sorted as [key 3, key 1] make group 3 and its items key 1 and group 1 and its
                // items key 2.
                for(int i=0; i<sortedListOfGroups.size(); i++){
                    MasterDataBase group = sortedListOfGroups.get(i);
                    int groupKey = group.getGroupKey();
                    List<MasterDataBase> items = sortedListOfItems.stream().filter(x -> x.getGroupKey() == groupKey).collect(Collectors.toList());
                    for(MasterDataBase item : items){
                        // Inner list order here is new group key, masterDataObjKey, companyKey,
                        // workSheetObjKey.
                        updateGroupKeyList.add(List.of(i+1, item.getMasterDataObjKey(), companyKey, workSheetObjKey));
                    }
                    updateGroupKeyList.add(List.of(i+1, group.getMasterDataObjKey(), companyKey, workSheetObjKey));
                }
                batchUpdateMasterDataGroupKey(updateGroupKeyList);
           }catch (ServerException se){
                // roll back the sorting order
                LOGGER.error("Cannot sort master data", se);
                // Only a ServerException triggers the restore. Other failures propagate
                // without it.
                originalSeqNo.forEach((key, value) -> masterDataDaoIF.updateMasterDataSeqNo(companyKey, workSheetObjKey, key, value));
           }
        }
	}

   /*
    * Sorted order: unarchived grouped items, unarchived ungrouped items, archived grouped items,
    * archived ungrouped items, then the unarchived and archived groups themselves.
    */
   private Map<String, List<MasterDataBase>> rearrangeMasterDataBaseForSorting( List<MasterDataBase> masterDataBaseList, int workSheetObjKey,
           int masterDataSortingIndex, int masterDataSortingOrder, WorkSheetUda workSheetUda, int countOfGroups )
   {
      Map<String, List<MasterDataBase>> resultMap = new HashMap<>();
      List<MasterDataBase> sortedList = new ArrayList<>();
      List<MasterDataBase> sortedListOfItems = new ArrayList<>();
      List<MasterDataBase> sortedListOfGroups = new ArrayList<>();

      List<MasterDataBase> groupedAndNotArchivedMasterDataObjects = new ArrayList<>();
      List<MasterDataBase> groupedAndArchivedMasterDataObjects = new ArrayList<>();
      List<MasterDataBase> ungroupedAndNotArchivedMasterDataObjects = new ArrayList<>();
      List<MasterDataBase> ungroupedAndArchivedMasterDataObjects = new ArrayList<>();

      List<MasterDataBase> unArchivedGroupItems = new ArrayList<>();
      List<MasterDataBase> archivedGroupItems = new ArrayList<>();

      // Group rows with a non-zero key are ordered by ListSortInfo with the worksheet's sorting
      // index and order. Archived groups are then split out, keeping that order.
      List<MasterDataBase> GroupItemList = masterDataBaseList.stream().filter( x -> x.getGroupKey() != 0 ).filter( MasterDataBase::isGroup )
              .collect( Collectors.toList() );

      ListSortInfo listSortInfoForGroupItems = new ListSortInfo( 18 );
      listSortInfoForGroupItems.setList( workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder, GroupItemList, workSheetUda );
      List<MasterDataBase> sortedListOfGroupItems = listSortInfoForGroupItems.getSortedList();

      unArchivedGroupItems.addAll( sortedListOfGroupItems.stream().filter( x -> !x.isArchived() ).collect( Collectors.toList() ) );
      archivedGroupItems.addAll( sortedListOfGroupItems.stream().filter( MasterDataBase::isArchived ).collect( Collectors.toList() ) );

      // Items of each unarchived group are sorted within the group and split into unarchived and
      // archived, so items follow their group's sorted position.
      for ( MasterDataBase sortedListOfGroupItem : unArchivedGroupItems )
      {
         int groupKey = sortedListOfGroupItem.getGroupKey();
         List<MasterDataBase> groupedAndNotArchivedMasterDataList = masterDataBaseList.stream().filter( x -> x.getGroupKey() == groupKey )
                 .filter( x -> "N".equals( x.getIsGroupFlag() ) ).collect( Collectors.toList() );

         ListSortInfo listSortInfoForGroupedMasterDataObjects = new ListSortInfo( 18 );
         listSortInfoForGroupedMasterDataObjects.setList( workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder,
                 groupedAndNotArchivedMasterDataList, workSheetUda );
         List<MasterDataBase> sortedListOfGroupedAndNotArchivedMasterDataObjects = listSortInfoForGroupedMasterDataObjects.getSortedList();

         groupedAndNotArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream().filter( x -> !x.isArchived() )
                 .collect( Collectors.toList() ) );
         groupedAndArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream()
                 .filter( MasterDataBase::isArchived ).collect( Collectors.toList() ) );
      }

      // An archived group may hold only archived items; an unarchived one aborts the sort with a
      // RuntimeException.
      for ( MasterDataBase sortedListOfGroupItem : archivedGroupItems )
      {
         int groupKey = sortedListOfGroupItem.getGroupKey();
         List<MasterDataBase> groupedAndNotArchivedMasterDataList = masterDataBaseList.stream().filter( x -> x.getGroupKey() == groupKey )
                 .filter( x -> "N".equals( x.getIsGroupFlag() ) ).collect( Collectors.toList() );

         ListSortInfo listSortInfoForGroupedMasterDataObjects = new ListSortInfo( 18 );
         listSortInfoForGroupedMasterDataObjects.setList( workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder,
                 groupedAndNotArchivedMasterDataList, workSheetUda );
         List<MasterDataBase> sortedListOfGroupedAndNotArchivedMasterDataObjects = listSortInfoForGroupedMasterDataObjects.getSortedList();

         List<MasterDataBase> unArchivedMasterDataInsideArchivedGroupList = sortedListOfGroupedAndNotArchivedMasterDataObjects.stream()
                 .filter( x -> !x.isArchived() ).collect( Collectors.toList() );

         groupedAndNotArchivedMasterDataObjects.addAll( unArchivedMasterDataInsideArchivedGroupList );
         if ( !unArchivedMasterDataInsideArchivedGroupList.isEmpty() )
         {
            LOGGER.error(
                    "ArchivedGroup should not have any unArchivedMasterData, error group name {}, wsam_obj_key {}, group_key {}, workSheetObjKey {}",
                    sortedListOfGroupItem.getMasterDataName(), sortedListOfGroupItem.getMasterDataObjKey(), sortedListOfGroupItem.getGroupKey(),
                    workSheetObjKey );
            throw new RuntimeException( "ArchivedGroup should not have any unArchivedMasterData" );

         }
         groupedAndArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream().filter( MasterDataBase::isArchived )
                 .collect( Collectors.toList() ) );
      }

      // All ungrouped rows, archived or not, are sorted together and then split, so each half
      // keeps sort order.
      List<MasterDataBase> ungroupedAndNotArchivedMasterDataList = masterDataBaseList.stream().filter( x -> x.getGroupKey() == 0 )
              .collect( Collectors.toList() );

      ListSortInfo listSortInfoForUngroupedMasterDataObjects = new ListSortInfo( 18 );
      listSortInfoForUngroupedMasterDataObjects.setList( workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder,
              ungroupedAndNotArchivedMasterDataList, workSheetUda );
      List<MasterDataBase> sortedListOfGroupedAndNotArchivedMasterDataObjects = listSortInfoForUngroupedMasterDataObjects.getSortedList();

      ungroupedAndNotArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream().filter( x -> !x.isArchived() )
              .collect( Collectors.toList() ) );
      ungroupedAndArchivedMasterDataObjects.addAll( sortedListOfGroupedAndNotArchivedMasterDataObjects.stream()
              .filter( MasterDataBase::isArchived ).collect( Collectors.toList() ) );
      sortedListOfItems.addAll( groupedAndNotArchivedMasterDataObjects );
      sortedListOfItems.addAll( ungroupedAndNotArchivedMasterDataObjects );
      sortedListOfItems.addAll( groupedAndArchivedMasterDataObjects );
      sortedListOfItems.addAll( ungroupedAndArchivedMasterDataObjects );
      sortedList.addAll( sortedListOfItems );
      sortedListOfGroups.addAll( unArchivedGroupItems );
      sortedListOfGroups.addAll( archivedGroupItems );
      sortedList.addAll( sortedListOfGroups );

      // Every row must land in exactly one list. A row whose group key matches no group row is
      // never placed above and trips this check.
      if ( sortedList.size() != masterDataBaseList.size() )
      {
         LOGGER.error( "sortedList.size() != masterDataBaseList.size()" );
         LOGGER.error( "sortedList.size() is {}", sortedList.size() );
         LOGGER.error( "masterDataBaseList.size() is {}", masterDataBaseList.size() );
         throw new RuntimeException( "sortedList.size() != masterDataBaseList.size()" );
      }

      // Callers read the lists by these three keys.
      resultMap.put( "sortedList", sortedList );
      resultMap.put( "sortedListOfItems", sortedListOfItems );
      resultMap.put( "sortedListOfGroups", sortedListOfGroups );

      if ( sortedList.size() != sortedListOfItems.size() + sortedListOfGroups.size() )
      {
         LOGGER.error( "sortedList.size() != (sortedListOfItems.size() + sortedListOfGroups.size())" );
         LOGGER.error( "sortedList.size() is {}", sortedList.size() );
         LOGGER.error( "sortedListOfItems.size() is {}", sortedListOfItems.size() );
         LOGGER.error( "sortedListOfGroups.size() is {}", sortedListOfGroups.size() );
         throw new RuntimeException( "sortedList.size() != (sortedListOfItems.size() + sortedListOfGroups.size())" );
      }
      return resultMap;
   }

   /**
    * Inner lists are [new group key, masterDataObjKey, companyKey, workSheetObjKey], as
    * updateMasterDataForSorting builds them.
    */
   @Transactional
   private void batchUpdateMasterDataGroupKey( List<List<Integer>> updateGroupKeyList )
   {
      masterDataDaoIF.batchUpdateMasterDataGroupKey( updateGroupKeyList );
   }

}
