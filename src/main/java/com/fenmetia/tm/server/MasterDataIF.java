/*
 * Declares the server operations for a worksheet's master data: listing, creating, updating,
 * reordering, archiving, grouping, and batch import and export through spreadsheet files. It
 * extends Spring's InitializingBean, so an implementing bean must provide afterPropertiesSet,
 * which the container calls once the bean's properties are set. Methods that return
 * MasterDataBaseBean hand back objects whose constructor has already checked the comma-separated
 * access lists against the worksheet's project team.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MasterDataAccessMember;
import com.fenmetia.tm.data.MasterDataAttrBean;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.springframework.beans.factory.InitializingBean;

/**
 * Interface for managing master data and master data base operations
 */
public interface MasterDataIF extends IFServer, CacheManager, InitializingBean
{
    List<MasterDataAttrBean> getMasterDataAttrBeanList(int p_userKey, int p_workSheetKey, int p_portfolioObjKey) throws ServerException;

    /**
     * Problems are collected in the ValidationException passed in, since only ServerException is
     * declared as thrown.
     */
    MasterDataBaseBean createMasterData(int p_workSheetKey, int p_seqNo, String p_targetWorkSheets
            , ValidationException p_validationException) throws ServerException;

    void generateLogMessage(Company company, WorkSheet workSheet, MasterDataBase masterDataBase, boolean createFlag, User userObj
            , CtuResourceBundle _resBundle, String newAttr, String oldAttr, int attrCount, String[] attrArray
            , boolean isSort, String userId, String pUserName, StringBuilder strbufLog) throws ServerException;

    MasterDataAccessMember getMasterDataCanAccessMember(int masterDataObjKey, int selectedID, int workSheetObjKey) throws ServerException;

    /**
     * 取得 WorkSheet 的 MasterData 清單。
     *
     * @param workSheetObjKey WorkSheet Key
     * @return List 型態 WorkSheetMasterData
     **/
    List<MasterDataBase> loadWorkSheetMasterDatas(int workSheetObjKey, int doType);

    MasterDataBase loadWorkSheetMasterData(int masterDataObjKey, int workSheetObjKey, int doType);

    /**
     * 取得 List<WorkSheetMasterData> 的 List
     *
     * @param workSheetObjKey WorkSheet ID
     * @return List<MasterDataBaseBean> 型態 List<WorkSheetMasterData>
     * @throws ServerException
     **/
    List<MasterDataBaseBean> findWorkSheetMasterDatas(Company company, User user, int workSheetObjKey) throws ServerException, ValidationException;

    /**
     * Declares ValidationException as thrown while also taking one as a parameter, so callers must
     * handle both paths.
     */
    MasterDataBaseBean updateMasterData(int masterDataObjKey, int sourceWorkSheetKey, String targetWorkSheets
            , ValidationException p_validationException) throws ServerException, ValidationException;

    void updateMasterDataSeqNo(int masterDataObjKey, int workSheetObjKey, int oldSeqNo, int newSeqNo) throws ServerException;

    /**
     * Takes a nested list of integers instead of one key and sequence pair, so several positions
     * can change in one call.
     */
    void batchUpdateMasterDataSeqNo(List<List<Integer>> seqNoList) throws ServerException;

    void exchangeMasterDataSeqNo(int masterDataObjKey, int workSheetObjKey, int oldSeqNo, int newSeqNo) throws ServerException;

    void moveMasterDataSeqNo(int masterDataObjKey, int workSheetObjKey, int oldSeqNo, int newSeqNo) throws ServerException;

    /**
     * Declares no checked exceptions, so any failure reaches the caller only as an unchecked
     * exception.
     */
    int getMasterDataObjKey(int loginUserKey, int workSheetObjKey, String masterDataId);

    String getUdaTypeName(CtuResourceBundle resBundle, int udaType);

    /*
     * 組合 WorkSheet 的欄位名稱與說明。
     * @param workSheetObjKey WorkSheet Key
     */
    HashMap<String, String> composeColumnNameAndExplainToString(int workSheetObjKey, Company company, User user
            , boolean forTemplate) throws ServerException;

    File downloadXlsForCreateBatchMasterData(int loginUserKey, int selectedID, int workSheetObjKey) throws ServerException;

    File downloadXlsForUpdateBatchMasterData(int loginUserKey, int selectedID, int workSheetObjKey) throws ServerException;

    /**
     * The uploaded File and the ValidationException that collects row problems are both supplied
     * by the caller.
     */
    void uploadXlsForCreateBatchMasterData(int loginUserKey, int selectedID, File file, int workSheetObjKey
            , ValidationException p_validationException) throws ServerException;

    void uploadXlsForUpdateBatchMasterData(int loginUserKey, int selectedID, File file, int workSheetObjKey
            , ValidationException p_validationException) throws ServerException;

    /**
     * The keys arrive as a Set, so duplicate keys collapse to one, and the single boolean both
     * archives and restores.
     */
    void setMasterDataArchiveFlag(Company p_company, User p_user, int workSheetObjKey, Set<Integer> masterDataObjKeys
            , boolean p_archiveFlag, ValidationException p_validationException) throws  ServerException, ValidationException;


    //masterDataGroup

    MasterDataBaseBean createMasterDataGroup(int workSheetObjKey, int masterDataObjKey, String masterDataGroupName, ValidationException validationException) throws ServerException;

    /**
     * Unlike the group create and update methods, this declares no ServerException, so failures
     * surface only unchecked.
     */
    void moveMasterDataGroup(int workSheetObjKey, int groupKey, int oldSeqNo, int newSeqNo);

    /**
     * The group contents arrive as a JSONArray, not as typed beans, alongside source and target
     * sequence numbers.
     */
    void updateMasterDataGroup(int workSheetObjKey, int groupKey, int sourceSeqNo, int targetSeqNo, JSONArray mdGroupArray) throws ServerException;

    /**
     * Returns nothing and declares no checked exceptions, so callers learn of nothing but
     * unchecked failures.
     */
    void rearrangeMasterDataSeqNo(int workSheetObjKey, int masterDataObjKey);

    void updateMasterDataForSorting(int workSheetObjKey, int masterDataObjKey);

}
