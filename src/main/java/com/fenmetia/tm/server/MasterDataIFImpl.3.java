package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetSetting;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MasterDataIFImpl extends TimestampedObjectCacheManager implements UserIFListener, MasterDataIF {
    private static final Logger LOGGER;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private MasterDataDaoIF masterDataDaoIF;

    @Autowired
    private WorkSheetDaoIF workSheetDaoIF;

    @Autowired
    private WorkSheetIF workSheetIF;

    @Autowired
    private ObjIF objIF;

    @Autowired
    private ModLogDaoIF modLogDaoIF;

    @Autowired
    private SearchIF searchIF;

    private static JoinPoint.StaticPart ajc$tjp_3;
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_8;

    @Override
    public MasterDataBaseBean updateMasterData(int companyKey, int userKey, String dataInfoObj, ValidationException ve)
            throws ServerException, ValidationException {
        try {
            JSONObject jAttribs = new JSONObject(dataInfoObj);
            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();
            StringBuilder log = new StringBuilder();
            String tmpKey;

            int workSheetObjKey = jAttribs.has("workSheetObjKey") ? jAttribs.getInt("workSheetObjKey") : 0;
            int masterDataObjKey = jAttribs.has("masterDataObjKey") ? jAttribs.getInt("masterDataObjKey") : 0;
            if (workSheetObjKey == 0) {
                LOGGER.debug("create MasterData failed, workSheetObjKey: {}", workSheetObjKey);
                throw ve;
            }
            WorkSheet workSheet = workSheetIF.getWorkSheet(company, workSheetObjKey);
            WorkSheetBase worksheetBase = workSheet.getWorkSheetBase();
            MasterDataBase oldMasterData = loadWorkSheetMasterData(companyKey, workSheetObjKey, masterDataObjKey);
            ProjTeam projTeam = workSheet.getProjTeam();
            UserProjRole userProjRole = projTeam.getUserProjRole(userKey);
            int masterDataId = oldMasterData.getMasterDataId();
            int oldSeqNo = oldMasterData.getSeqNo();

            String constraint = worksheetBase.getUdaSet0UniqueConstraint();
            HashMap<String, String> constraintMap = new HashMap<>();
            String[] constraints = constraint.split(",");
            for (String refNo : constraints) {
                constraintMap.put(refNo, "");
            }
            LOGGER.info("constraintMap: " + constraintMap);

            String masterDataName = jAttribs.has("40002") ? jAttribs.getString("40002") : "";
            String masterDataDESC = "";
            boolean isAccessAll = false;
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
                    String isArchivedFlag = jAttribs.getString("isArchivedFlag");
                    String locked = jAttribs.getString("locked");

                    // for MasterData level uda refNo
                    for (String key : jAttribs.keySet()) {
                        try {
                            Integer.parseInt(key);
                        } catch (NumberFormatException e) {
                            continue;
                        }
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

                    if (!oldMasterData.isArchived()) {
                        validateMasterDataUnique(companyKey, user, workSheet, masterDataObjKey, udaMap, constraintMap, ve, rb, false);
                    }
                    if (ve.hasMessage()) {
                        throw ve;
                    }

                    masterDataDESC = infoMap.get("appendDesc");
                    int masterDataOwnerKey = infoMap.get("masterDataOwnerKey").isEmpty() ? 0 : Integer.parseInt(infoMap.get("masterDataOwnerKey"));

                    masterDataDaoIF.updateMasterData(companyKey, userKey, masterDataObjKey, workSheetObjKey, masterDataName, masterDataDESC.isEmpty() ? oldMasterData.getMasterDataDesc() : masterDataDESC, masterDataOwnerKey, isArchivedFlag, locked, infoMap.get("accessList"), infoMap.get("userGroupAccessList"), infoMap.get("subTeamAccessList"), infoMap.get("orgAccessList"), udaSet0[0], udaSet0[1], udaSet0[2], udaSet0[3], udaSet0[4], udaSet0[5], udaSet0[6], udaSet0[7], udaSet0[8], udaSet0[9], udaSet0[10], udaSet0[11], udaSet0[12], udaSet0[13], udaSet0[14], udaSet0[15], udaSet0[16], udaSet0[17], udaSet0[18], udaSet0[19], udaSet0[20], udaSet0[21], udaSet0[22], udaSet0[23], udaSet0[24], udaSet0[25], udaSet0[26], udaSet0[27], udaSet0[28], udaSet0[29], udaSet0[30], udaSet0[31], udaSet0[32], udaSet0[33], udaSet0[34], udaSet0[35], udaSet0[36], udaSet0[37], udaSet0[38], udaSet0[39]);

                    boolean assocTD = user.isSuperUser() ? false : userProjRole.canWorkOnly();
                    boolean append = infoMap.get("isAppendDesc").equals("1");

                    // the relationship update runs through the TransRetry aspect
                    JoinPoint relationshipPoint = Factory.makeJP(ajc$tjp_3, this, this, new Object[] {company, workSheet, oldMasterData, Conversions.booleanObject(assocTD), user, rb, masterDataName, masterDataDESC, Conversions.intObject(masterDataOwnerKey), udaSet0, Conversions.booleanObject(append), isArchivedFlag, locked, log});
                    TransRetryAspect relationshipAspect = TransRetryAspect.aspectOf();
                    relationshipAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure9(new Object[] {this, this, company, workSheet, oldMasterData, Conversions.booleanObject(assocTD), user, rb, masterDataName, masterDataDESC, Conversions.intObject(masterDataOwnerKey), udaSet0, Conversions.booleanObject(append), isArchivedFlag, locked, log, relationshipPoint}).linkClosureAndJoinPoint(4112));

                    if (log.length() > 0) {
                        modLogDaoIF.createModLog(companyKey, masterDataObjKey, userKey, log.toString());
                    }
                    // the seqNo sorting also runs through the TransRetry aspect
                    if (worksheetBase.getMasterDataSortingIndex() > 0) {
                        JoinPoint sortPoint = Factory.makeJP(ajc$tjp_4, this, this, Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey));
                        TransRetryAspect sortAspect = TransRetryAspect.aspectOf();
                        sortAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure11(new Object[] {this, this, Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey), sortPoint}).linkClosureAndJoinPoint(4112));
                    } else {
                        JoinPoint sortPoint = Factory.makeJP(ajc$tjp_5, this, this, Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey));
                        TransRetryAspect sortAspect = TransRetryAspect.aspectOf();
                        sortAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure13(new Object[] {this, this, Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey), sortPoint}).linkClosureAndJoinPoint(4112));
                    }

                    MasterDataBase masterDataBase = loadWorkSheetMasterData(companyKey, workSheetObjKey, masterDataObjKey);
                    MasterDataBaseBean masterDataBaseBean = masterDataBase.getMasterDataBaseBean(company, user, workSheet);

                    CtuDate _cDate = new CtuDate();
                    _cDate.setToToday();
                    searchIF.createSearchIndex(company, 25, masterDataBase, _cDate.getYYYYMMDD(), _cDate.getYYYYMMDD());
                    objIF.removeCachedObject(company.getCompanyKey(), workSheetObjKey);
                    return masterDataBaseBean;
                } catch (Exception e) {
                    LOGGER.error("update masterdata failed ", e);
                    return null;
                }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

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

    @Override
    public void batchUpdateMasterDataSeqNo(List<List<Integer>> data) throws ServerException {
        try {
            masterDataDaoIF.batchUpdateMasterDataSeqNo(data);
        } catch (Exception e) {
            LOGGER.error("Here is something wrong.", e);
            throw new ServerException(e);
        }
    }

    @Override
    @Transactional
    public void exchangeMasterDataSeqNo(int companyKey, int worksheetObjKey, int masterDataObjKey1, int masterDataObjKey2) throws ServerException {
        try {
            // the exchange runs through the TransRetry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_6, this, this, new Object[] {Conversions.intObject(companyKey), Conversions.intObject(worksheetObjKey), Conversions.intObject(masterDataObjKey1), Conversions.intObject(masterDataObjKey2)});
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            aspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure17(new Object[] {this, Conversions.intObject(companyKey), Conversions.intObject(worksheetObjKey), Conversions.intObject(masterDataObjKey1), Conversions.intObject(masterDataObjKey2), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Override
    @Transactional
    public void moveMasterDataSeqNo(int companyKey, int worksheetObjKey, int masterDataObjKey, int seqNo) throws ServerException {
        try {
            // the move runs through the TransRetry aspect
            JoinPoint point = Factory.makeJP(ajc$tjp_8, this, this, new Object[] {Conversions.intObject(companyKey), Conversions.intObject(worksheetObjKey), Conversions.intObject(masterDataObjKey), Conversions.intObject(seqNo)});
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            aspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure23(new Object[] {this, Conversions.intObject(companyKey), Conversions.intObject(worksheetObjKey), Conversions.intObject(masterDataObjKey), Conversions.intObject(seqNo), point}).linkClosureAndJoinPoint(69648));
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    private void validateMasterDataUnique(int companyKey, User user, WorkSheet workSheet, int masterDataObjKey, HashMap<Integer, UdaDef> udaMap, HashMap<String, String> constraintMap, ValidationException ve, CtuResourceBundle rb, boolean isCreate) throws ServerException {
        LOGGER.info("start validatae master data");
        WorkSheetBase worksheetBase = workSheet.getWorkSheetBase();
        WorkSheetSetting wSheetSetting = workSheet.getWorkSheetSetting();
        String constraint = worksheetBase.getUdaSet0UniqueConstraint();

        StringBuilder errString = new StringBuilder();
        StringBuilder constraintStr = new StringBuilder();

        LOGGER.info("worksheet: {}, uniqueConstraint: {}", worksheetBase.getWorkSheetObjKey(), constraint);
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
}
