package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.StringUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataAccessMember;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.UdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserProjRole;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetUda;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MasterDataIFImpl extends TimestampedObjectCacheManager implements UserIFListener, MasterDataIF  {

    private static final Logger LOGGER;
  
    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private MasterDataDaoIF masterDataDaoIF;

    @Autowired
    private WorkSheetIF workSheetIF;

    private static JoinPoint.StaticPart ajc$tjp_2;

    /**
     * Handles one built-in master data field, picked by refNo, from the submitted JSON. Errors go
     * into ve, and derived values go into masterDataInfoMap. Ref nos outside the handled cases do
     * nothing.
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
                // JSONObject.getString throws if the key is absent or the value is not a string.
                inputValue = masterDataJSON.getString(refNo);
                    if (constraintMap.containsKey(refNo)) {
                        // Only keys already in constraintMap are updated. No key is ever added.
                        constraintMap.put(refNo, inputValue);
                    }
                // The name is required only when masterDataKeyIndex is -1.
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
                    String currentTime = CtuUtil.formatDateTime(new Date(), company.getHttpLanguage().getLocale(), company.getTimeZone());
                    inputValue = "[" + currentTime + "] " + user.getDisplayName() + ":\n" + inputValue;
                    // On create, or when the stored description is blank, only the new stamped
                    // entry is kept. Otherwise it is added after the old text with a blank line
                    // between them.
                    if (!isCreate && !StringUtil.isBlank(masterDataBase.getMasterDataDesc())) {
                        inputValue = masterDataBase.getMasterDataDesc() + "\n\n" + inputValue;
                    }
                    masterDataInfoMap.put("appendDesc", inputValue);
                    // This flag is only set when a non-empty description was sent.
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
                        // On a failed lookup the break leaves masterDataOwnerKey out of the map
                        // entirely.
                        break;
                    }
                }
                // No owner is stored as an empty string, not as a key.
                masterDataInfoMap.put("masterDataOwnerKey", owner != null ? "" + owner.getUserKey() : "");
                LOGGER.info("key: {}, value: {}", refNo, masterDataInfoMap.get("masterDataOwnerKey"));
                break;
            case 40006:
                String accessListAll = masterDataJSON.getString("accessListAll");
                // Only "N" builds the lists. Any other value leaves all four access keys out of
                // the map.
                if (accessListAll.equals("N")) {
                    JSONArray jsonArray = masterDataJSON.getJSONArray(refNo);
                    HashMap<String, ArrayList<String>> accessMap = new HashMap<String, ArrayList<String>>();

                    for( Object member: jsonArray) {
                        // Each entry is "type#id", so "user#15" files id 15 under "user". Types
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
     * Validates one UDA value from the submitted JSON and, when accepted, writes it into values[].
     * Validation errors are collected in ve rather than thrown.
     */
    public void processMasterDataUdaInputValues(User user, UserProjRole userRole, MasterDataBase masterDataBase, ProjTeam projTeam, 
                                                String[] values, int masterDataKeyIndex,
                                                UdaDef udaDef, JSONObject masterDataJSON, String refNo, ValidationException ve,
                                                CtuResourceBundle rb, HashMap<String, String> constraintMap) {
        if (udaDef == null) {
            return;
        }
        // Only the field whose ref no equals masterDataKeyIndex counts as the target. Other fields
        // are skipped unless they appear in the summary view.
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
            case 1:
            case 8: 
            case 11: {
                inputValue = masterDataJSON.getString(refNo);
                // An empty numeric value skips validation and is left to the required check.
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

            case 5: {
                StringBuilder sbr  = new StringBuilder();
                String value;

                // A selection that fails validation is only logged. The value is still kept.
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
                // A non-empty selection is wrapped in commas on both sides, so "3,7" is stored as
                // ",3,7,". An empty selection stays empty so the required check still sees it.
                if (!inputValue.isEmpty()) {
                    sbr.append(",").append(inputValue).append(",");
                    inputValue = sbr.toString();
                }
                break;
            }
            case 3: {                
                // Accepts an offset-bearing timestamp and keeps only the day as yyyyMMdd. The day
                // is taken in the JVM default time zone, because dateFormatter sets no zone. A
                // JSON null is treated as no date.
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
                    WorkSheetMasterDataValidationHelper.handleError(user, ve, udaDef, rb.getStringWithArgs("msg.validation.date_format_error"));
                    // A parse failure leaves the non-empty marker "NaN", so the required-value
                    // message is not added on top of the format error already reported.
                    inputValue = "NaN";
                    LOGGER.debug("Date parsing error");
                }
                break;

            }
            case 9: {
                StringBuilder sbrUrl = new StringBuilder(); 
                String protocol =  masterDataJSON.has(refNo+"-protocol") ? masterDataJSON.getString(refNo+"-protocol") : "";
                String alias =  masterDataJSON.has(refNo+"-alias") ? masterDataJSON.getString(refNo+"-alias"): "";
                String url = masterDataJSON.getString(refNo);

                boolean isEmptyUrl = WorkSheetMasterDataValidationHelper.isEmptyString(url);
                boolean isEmptyAlias = WorkSheetMasterDataValidationHelper.isEmptyString(alias);

                // Nothing is stored when both url and alias are empty, or when the field is
                // required and url is empty. The required check after the switch then reports the
                // empty value.
                if ((isEmptyUrl && alias.isEmpty()) || (isRequired && isEmptyUrl)) {
                    break;
                } else {
                    if (!isEmptyUrl || !isEmptyAlias) {
                        // Stored as protocol, url, ";" and alias, so "P", "U" and "A" become
                        // "PU;A".
                        sbrUrl.append(protocol).append(url).append(";").append(alias);
                    }
                    inputValue = sbrUrl.toString();
                }
                LOGGER.info("URL inputValue : "+inputValue);
                break;
            }
            default: {
                inputValue = masterDataJSON.getString(refNo);
                break;
            }
        }
        // --- Validate required UDA
        if (isRequired && (inputValue.isEmpty())) {
            ve.addMessage(udaDef.getUdaName(user.getLanguage()) + rb.getString("msg.validation.value_required"));
        } else {

            // UDA ref numbers start at 20; values[] is indexed from there
            int startRefNo = 20;
            // refNo must be a plain integer string here, or parseInt throws NumberFormatException.
            // A ref no of "23" gives index 3. A ref no below 20 would give a negative index, so
            // values[] is only written after the >= 20 checks below.
            int valuesIndex = Integer.parseInt(refNo) - startRefNo;
            String oldValue = "";
            // The worker restriction applies only to non-super users on fields that workers may
            // not edit.
            if (!user.isSuperUser() && !isAllowWorkerEdit) {
                if (userRole.canWorkOnly() && (!inputValue.isEmpty())) {

                    // For an existing record an unchanged value passes. For a new record any
                    // non-empty value from a worker is rejected.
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
                constraintMap.put(refNo, inputValue);
            }

            // Optional fields that are not the target may be stored empty. The target field must
            // have a value.
            if (!isRequired && !isTargetField) {
                if (Integer.parseInt(refNo) >= startRefNo) {
                    // The value is written only when the ref no belongs to the field's UDA set.
                    // values[] must be long enough for the index.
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
    public void generateLogMessage(Company company, WorkSheet workSheet, MasterDataBase oldMasterData, boolean byWorker, User owner,
            CtuResourceBundle rb,  String masterDataName, String desc, int masterDataOwnerKey, String[] udaValues,
            boolean  isAppendDesc, String isArchivedFlag, String isLockedFlag, StringBuilder log) throws ServerException {
        // the actual work runs inside TransRetryAspect's around advice
        try {
            JoinPoint joinPoint = Factory.makeJP(ajc$tjp_2, this, this, new Object[] { company, workSheet, oldMasterData,
                    Conversions.booleanObject(byWorker), owner, rb, masterDataName, desc,
                    Conversions.intObject(masterDataOwnerKey), udaValues, Conversions.booleanObject(isAppendDesc),
                    isArchivedFlag, isLockedFlag, log });
            TransRetryAspect aspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[] { this, company, workSheet, oldMasterData,
                    Conversions.booleanObject(byWorker), owner, rb, masterDataName, desc,
                    Conversions.intObject(masterDataOwnerKey), udaValues, Conversions.booleanObject(isAppendDesc),
                    isArchivedFlag, isLockedFlag, log, joinPoint };
            // The closure array must hold this first, then the same arguments in the same order as
            // the join point, then the join point last. Primitives are boxed through Conversions.
            aspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure7(closureArgs).linkClosureAndJoinPoint(69648));
        } catch (Throwable thrown) {
            // Every Throwable from the advice, checked or not, is passed to rethrow$ so nothing is
            // swallowed.
            throw rethrow$(thrown);
        }
    }

    /**
     * Gathers the worksheet's team members, grouped five ways, for the access picker.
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

    @Override
    public MasterDataBase loadWorkSheetMasterData(int companyKey, int workSheetObjKey, int masterDataObjKey){
        // A missing row is returned as null instead of an exception.
        try {
            return masterDataDaoIF.loadWorkSheetMasterData(companyKey, workSheetObjKey, masterDataObjKey);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Throws ValidationException when the worksheet is missing, or when a non-super user is not on
     * its team. Only visible records are returned.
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
            // Super users need no team role.
            if (!user.isSuperUser() && userProjRole == null) {
                ve.addMessage("User is not the team member");
                throw ve;
            }
            // Managers and super users see every record. Others see only records whose access list
            // includes them.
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
}
