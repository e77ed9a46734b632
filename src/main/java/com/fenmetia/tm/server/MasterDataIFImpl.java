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
import org.springframework.beans.factory.annotation.Configurable;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Spring service that builds and creates worksheet master data. The lifecycle and user-listener
 * callbacks are all no-ops, so creating or updating a user triggers nothing here.
 */
@Service
@Configurable
public class MasterDataIFImpl extends TimestampedObjectCacheManager implements UserIFListener, MasterDataIF {

    private static final Logger LOGGER = LoggerFactory.getLogger(MasterDataIFImpl.class);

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
     * Returns one bean per attribute in the worksheet's master-data attribute order, with frozen
     * attributes moved ahead of the others.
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
        workSheetAttribute.setWorkSheetBiaRB(rb);
        List<ProjAttributeDef> attributeDefs = workSheetAttribute.getMasterDataAttrOrder();
        for (ProjAttributeDef attributeDef : attributeDefs) {
            MasterDataAttrBean masterDataAttrBean = new MasterDataAttrBean(workSheetAttribute, attributeDef, thisUser, workSheetSetting);
            // frozen attributes are placed at the front
            if (masterDataAttrBean.isFrozen()) {
                // Inserting at index 0 reverses the order of frozen attributes among themselves.
                // If A and B are frozen in that order, the list starts B, A, followed by the
                // non-frozen ones in their configured order.
                masterDataAttrBeanList.add(0, masterDataAttrBean);
            } else {
                masterDataAttrBeanList.add(masterDataAttrBean);
            }
        }
        return masterDataAttrBeanList;
    }

    /**
     * Parses the JSON input, collects validation messages in ve, writes one master-data row, and
     * returns its bean. Any exception caught below is logged and turned into a null return instead
     * of being propagated.
     */
    @Override
    @SneakyThrows
    public MasterDataBaseBean createMasterData(int companyKey, int userKey, String masterData, ValidationException ve) throws ServerException {

        JSONObject istr = new JSONObject(masterData);
        Company thisCompany = companyIF.findCompany(companyKey);
        User thisUser = userIF.getUserByUserKey(thisCompany, userKey);

        CtuResourceBundle rb = thisUser.getResourceBundle();
        int wsObjKey = 0;
        if (istr.has("workSheetObjKey")) {
            wsObjKey = istr.getInt("workSheetObjKey");
        }
        // A missing or zero worksheet key only records a message here. Processing continues, and
        // ve is thrown only after the uniqueness check.
        if(wsObjKey==0){
            ve.addMessage(rb.getString("v9.error.server_error"));
        }
        WorkSheet workSheet = workSheetIF.getWorkSheet(thisCompany, wsObjKey);
        WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();
        ProjTeam projTeam = workSheet.getProjTeam();
        UserProjRole userProjRole = projTeam.getUserProjRole(userKey);
        int parentObjKey = wsObjKey;
        JSONObject wsaSetting = istr.has("worksheetSetting") ? istr.getJSONObject("worksheetSetting") : new JSONObject();

        String uniqueCons = workSheetBase.getUdaSet0UniqueConstraint();
        HashMap<String, String> constraintMap = new HashMap<>();
        // Each comma-separated entry becomes a key with an empty value. For example, "40002,40010"
        // gives two keys. The key set is handed to the input processors and to the uniqueness
        // check.
        String[] uniqueConsArr = uniqueCons.split(",");
        for (String uCons : uniqueConsArr) {
            constraintMap.put(uCons, "");
        }
        LOGGER.info("constraintMap: " + constraintMap);
        HashMap<String, String> masterDataInfoMap = new HashMap<>();
        // These are defaults. "*" on every access list stands until accessListAll is "M" or an
        // input processor overwrites it.
        masterDataInfoMap.put("accessList", "*");
        masterDataInfoMap.put("userGroupAccessList", "*");
        masterDataInfoMap.put("subTeamAccessList", "*");
        masterDataInfoMap.put("orgAccessList", "*");
        masterDataInfoMap.put("appendDesc", "");
        masterDataInfoMap.put("isAppendDesc", "0");
        masterDataInfoMap.put("masterDataOwnerKey", "");

        // The counter read at the next lines and its write back before the insert must not
        // interleave between callers, or two records could get the same number. The lock covers
        // only this bean instance.
        synchronized (this) {
            try {
                int masterDataObjKey = genKey.genKey("obj_key");
                // The next number is the stored worksheet counter plus one. For example, a stored
                // 41 yields 42, which is formatted through genTaskID.
                int newWsMDID = workSheetDaoIF.getWorkSheetMasterDataNo(wsObjKey) + 1;
                String masterDataNo = TMServerUtil.genTaskID("", newWsMDID);


                int masterDataSeqNo = 999999;
                String masterDataName = istr.has("40002") ? istr.getString("40002") : "";
                masterDataSeqNo = masterDataDaoIF.getMasterDataMaxSeqNoByParentObjKey(wsObjKey, parentObjKey) + 1;
                int masterDataKeyIndex = workSheet.getWorkSheetAttribute().getMasterDataKeyIndex();

                HashMap<Integer, UdaDef> udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
                // There are 40 slots, one per UDA column argument of the DAO create call. Unfilled
                // slots are passed as empty strings.
                String[] udaStrValues = new String[40];
                Arrays.fill(udaStrValues, "");
                Set<String> keySet = istr.keySet();
                for (String key : keySet) {
                    int refNO = 0;
                    try {
                        // Non-numeric keys such as "workSheetObjKey", "worksheetSetting" and
                        // "accessListAll" are skipped by this loop.
                        refNO = Integer.parseInt(key);
                    } catch (NumberFormatException ne) {
                        continue;
                    }
                    // Numeric keys that are master-data-level UDA ref numbers fill udaStrValues.
                    // All other numeric keys, such as "40002", go to the built-in attribute
                    // handler.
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

                if (istr.has("accessListAll") && !istr.isNull("accessListAll")) {
                    String accessListAllTmp = istr.getString("accessListAll");
                    if (accessListAllTmp.equals("M")) {
                        masterDataInfoMap.put("accessList", "");
                        masterDataInfoMap.put("userGroupAccessList", "");
                        masterDataInfoMap.put("subTeamAccessList", "");
                        masterDataInfoMap.put("orgAccessList", "");
                    }
                }


                // Runs after every input has been processed, so all collected messages, including
                // ones from the loop above, stop the insert together.
                validateMasterDataUnique(companyKey, thisUser, workSheet, 0, udaDefHashMap, constraintMap, ve, rb, true);
                if (ve.hasMessage()) {
                    throw ve;
                }


                String appendDESC = masterDataInfoMap.get("appendDesc");
                // An empty owner key is stored as 0.
                int masterDataOwnerKey = masterDataInfoMap.get("masterDataOwnerKey").isEmpty() ? 0 : Integer.parseInt(masterDataInfoMap.get("masterDataOwnerKey"));

                LOGGER.info("uda values : " + Arrays.toString(udaStrValues));

                // The counter is written before the row is inserted, both inside the same lock.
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

                // both calls run under the transaction retry aspect
                if (workSheetBase.getMasterDataSortingIndex() > 0) {
                    this.updateProjectDBVersion(companyKey, wsObjKey);
                } else {
                    this.updateProjDbMdVersion(companyKey, wsObjKey);
                }
                MasterDataBase masterDataBase = this.loadWorkSheetMasterData(companyKey, wsObjKey, masterDataObjKey);
                MasterDataBaseBean masterDataBaseBean = masterDataBase.getMasterDataBaseBean(thisCompany, thisUser, workSheet);

                // Registers an object reference for the new key, alongside the master-data row
                // written above.
                objectDaoIF.createObjRef(companyKey, masterDataObjKey, 22);
                LOGGER.info("MasterDataRootObjKey: " + masterDataBase.getRootObjKey());

                CtuDate today = new CtuDate();
                today.setToToday();
                // The search index is created with today's date as both date arguments.
                searchIF.createSearchIndex(thisCompany, 25, masterDataBase, today.getYYYYMMDD(), today.getYYYYMMDD());
                return masterDataBaseBean;
            } catch (Exception e) {
                LOGGER.error("create masterdata failed " + e);
                return null;
            }
        }
    }

}
