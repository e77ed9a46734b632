package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.WorkSheetUda;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class MasterDataIFImpl extends TimestampedObjectCacheManager implements UserIFListener,MasterDataIF {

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
    private ModLogDaoIF modLogDaoIF;

    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;

    /**
     * Moves one group row to the position of targetGroupKey by inserting a Integer.MAX_VALUE
     * marker at different places in two copies of the group key list. For keys [1,2,3,4], moving 1
     * to 3 gives the update list [1,2,3,MAX,4] and the target list [MAX,1,2,3,4], both of length
     * five.
     */
    static final void moveMasterDataGroup_aroundBody54(MasterDataIFImpl self, int companyKey, int wsaObjKey,
            int masterDataObjKey, int targetGroupKey, JoinPoint joinPoint) {
        try {
            List<Integer> masterDataGroupKeyList = self.masterDataDaoIF.loadWorkSheetMasterGroupKeys(companyKey,wsaObjKey);
            int originalMasterGroupKey =  self.loadWorkSheetMasterData(companyKey,wsaObjKey,masterDataObjKey).getGroupKey();
            // A target of 0 means move to the end of the current key order.
            if(targetGroupKey == 0){
                // Throws IndexOutOfBoundsException when the sheet has no group keys.
                targetGroupKey = masterDataGroupKeyList.get(masterDataGroupKeyList.size() -1);
            }
            // When moving upward the list is reversed, so "after the target" in the reversed order
            // means above it. For example, moving 4 to 2 works on [4,3,2,1] and gives
            // [4,3,2,MAX,1] and [MAX,4,3,2,1].
            if(originalMasterGroupKey > targetGroupKey){
                Collections.reverse(masterDataGroupKeyList);
            }
            // Integer.MAX_VALUE is inserted as a marker slot in both key lists
            int tempValue = Integer.MAX_VALUE;
            List<Integer> group_key_list_for_update = new ArrayList<>(masterDataGroupKeyList);
            // If the target key is not in the list, indexOf gives -1 and the marker lands at the
            // front.
            int index_for_update = group_key_list_for_update.indexOf(targetGroupKey);
            group_key_list_for_update.add(index_for_update + 1,tempValue);
            List<Integer> target_list = new ArrayList<>(masterDataGroupKeyList);
            // If the original key is missing, indexOf gives -1 and add(-1, ...) throws
            // IndexOutOfBoundsException.
            int index_for_target = target_list.indexOf(originalMasterGroupKey);
            target_list.add(index_for_target, tempValue);
            self.masterDataDaoIF.batchUpdateOrderKeys(group_key_list_for_update, target_list,companyKey,wsaObjKey);
            // follow-up call runs through TransRetryAspect
            JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_20, self, self, companyKey, wsaObjKey);
            TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
            Object[] closureArgs = new Object[5];
            closureArgs[0] = self;
            closureArgs[1] = self;
            closureArgs[2] = companyKey;
            closureArgs[3] = wsaObjKey;
            closureArgs[4] = callJoinPoint;
            retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure53(closureArgs).linkClosureAndJoinPoint(4112));
        } catch (Throwable undeclared$) {
            // Every Throwable, checked ones included, leaves through rethrow$.
            throw rethrow$(undeclared$);
        }
    }

    /**
     * Wraps the move in the transaction advice, so the order key update and the retried follow-up
     * run under that advice.
     */
    static final void moveMasterDataGroup_aroundBody56(MasterDataIFImpl self, int companyKey, int wsaObjKey,
            int masterDataObjKey, int targetGroupKey, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[6];
        closureArgs[0] = self;
        closureArgs[1] = companyKey;
        closureArgs[2] = wsaObjKey;
        closureArgs[3] = masterDataObjKey;
        closureArgs[4] = targetGroupKey;
        closureArgs[5] = joinPoint;
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MasterDataIFImpl$AjcClosure55(closureArgs), ajc$tjp_21);
    }

    static final void updateMasterDataForSorting_aroundBody58(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.updateMasterDataForSorting(companyKey, workSheetObjKey);
    }

    static final void rearrangeMasterDataSeqNo_aroundBody60(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
    }

    /**
     * A targetKey of 0 means "no group". Any other targetKey is the object key of the group row,
     * whose groupKey becomes the value written to the selected items.
     */
    static final void updateMasterDataGroup_aroundBody62(MasterDataIFImpl self, int companyKey, int userKey,
            int workSheetObjKey, int targetKey, JSONArray selectedIndexes, JoinPoint joinPoint) {
        try {
            Company company = self.companyIF.findCompany(companyKey);
            User user = self.userIF.getUserByUserKey(company,userKey);
            CtuResourceBundle rb = user.getResourceBundle();

            StringBuilder log = new StringBuilder();
            String originGroupName = "";
            String targetGroupName = "";
            int targetGroupValue;
            if(targetKey == 0){
                targetGroupName = rb.getString("wm.label.masterdata_none_group");
                targetGroupValue = 0;
            }else {
                MasterDataBase targetMasterDataBase = self.loadWorkSheetMasterData(companyKey,workSheetObjKey,targetKey);
                targetGroupName = targetMasterDataBase.getMasterDataName();
                targetGroupValue = targetMasterDataBase.getGroupKey();
            }

            List<Integer> updatedMasterDataObjKeys = new ArrayList<>();
            for(int i = 0 ; i < selectedIndexes.length() ; i++){
                // Each element must hold an Integer because of the cast. The values are used as
                // master data object keys, not as positions.
                int masterDataObjKey = (int) selectedIndexes.get(i);
                updatedMasterDataObjKeys.add(masterDataObjKey);

                MasterDataBase updatedMasterData = self.loadWorkSheetMasterData(companyKey,workSheetObjKey,masterDataObjKey);
                int originGroupKey = updatedMasterData.getGroupKey();
                // Group key 0 is shown with the localized "none" label instead of a name looked up
                // from the DAO.
                if(originGroupKey == 0){
                    originGroupName = rb.getString("wm.label.masterdata_none_group");
                }else {
                    originGroupName = self.masterDataDaoIF.getMasterDataGroupName(companyKey,workSheetObjKey,originGroupKey);
                }
                log = LogUtil.makeChangeLog(log,rb.getString("wm.label.masterdata_group"),originGroupName,targetGroupName,rb,true);
                // A change log entry is written per item before the bulk group update. If that
                // update fails, the logs are written under the same transaction advice as the
                // update.
                self.modLogDaoIF.createModLog(companyKey, masterDataObjKey, userKey, log.toString());

            }
            // A single bulk write moves all selected items. An empty selection passes an empty
            // list.
            self.masterDataDaoIF.updateMasterDataGroup(companyKey, workSheetObjKey, updatedMasterDataObjKeys, targetGroupValue);

            WorkSheetBase workSheetBase = self.workSheetDaoIF.loadWorkSheetBase(companyKey, workSheetObjKey);
            // A positive sorting index means the sheet has an active sort, so the sort order is
            // reapplied. Otherwise the seq numbers are rebuilt by group.
            if(workSheetBase.getMasterDataSortingIndex() > 0){ // if is sorted
                JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_22, self, self, companyKey, workSheetObjKey);
                TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                Object[] closureArgs = new Object[5];
                closureArgs[0] = self;
                closureArgs[1] = self;
                closureArgs[2] = companyKey;
                closureArgs[3] = workSheetObjKey;
                closureArgs[4] = callJoinPoint;
                retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure59(closureArgs).linkClosureAndJoinPoint(4112));
            }else{
                JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_23, self, self, companyKey, workSheetObjKey);
                TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                Object[] closureArgs = new Object[5];
                closureArgs[0] = self;
                closureArgs[1] = self;
                closureArgs[2] = companyKey;
                closureArgs[3] = workSheetObjKey;
                closureArgs[4] = callJoinPoint;
                retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure61(closureArgs).linkClosureAndJoinPoint(4112));
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    static final void updateMasterDataGroup_aroundBody64(MasterDataIFImpl self, int companyKey, int userKey,
            int workSheetObjKey, int targetKey, JSONArray selectedIndexes, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[7];
        closureArgs[0] = self;
        closureArgs[1] = companyKey;
        closureArgs[2] = userKey;
        closureArgs[3] = workSheetObjKey;
        closureArgs[4] = targetKey;
        closureArgs[5] = selectedIndexes;
        closureArgs[6] = joinPoint;
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MasterDataIFImpl$AjcClosure63(closureArgs), ajc$tjp_24);
    }

    /**
     * Rebuilds seq order in six bands: grouped active items, ungrouped active, grouped archived
     * items, ungrouped archived, active group rows, then archived group rows. Group keys are
     * assumed to run from 1 to groupCnt. Rows with any other nonzero group key, or with flags
     * other than "Y"/"N", are left out of the list.
     */
    static final void rearrangeMasterDataSeqNo_aroundBody66(MasterDataIFImpl self, int companyKey,
            int workSheetObjKey, JoinPoint joinPoint) {
        long start = System.currentTimeMillis();
        // The timing measured from start includes both loads.
        int groupCnt = self.masterDataDaoIF.getCountOfGroups(companyKey, workSheetObjKey);
        List<MasterDataBase> masterDataBases = self.masterDataDaoIF.loadWorkSheetMasterDatas(companyKey, workSheetObjKey);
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
            self.masterDataDaoIF.rearrangeMasterDataSeqNo(companyKey, workSheetObjKey, toBeUpdatedList);
            long end = System.currentTimeMillis();
            LOGGER.info("execute rearrangeMasterDataSeqNo for {} items", toBeUpdatedList.size());
            LOGGER.info("rearrangeMasterDataSeqNo takes {} ms", end - start);
        }catch (Exception e){
            LOGGER.error("failed to execute rearrangeMasterDataSeqNo for companyKey:{} workSheetObjKey:{} and toBeUpdatedList is {}", companyKey, workSheetObjKey, toBeUpdatedList);
            LOGGER.error("caused by ", e);
            throw new RuntimeException(e);
        }
    }

    static final void rearrangeMasterDataSeqNo_aroundBody68(MasterDataIFImpl self, int companyKey,
            int workSheetObjKey, JoinPoint joinPoint) {
        AbstractTransactionAspect transactionAspect = AnnotationTransactionAspect.aspectOf();
        Object[] closureArgs = new Object[4];
        closureArgs[0] = self;
        closureArgs[1] = companyKey;
        closureArgs[2] = workSheetObjKey;
        closureArgs[3] = joinPoint;
        transactionAspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MasterDataIFImpl$AjcClosure67(closureArgs), ajc$tjp_25);
    }

    static final void batchUpdateMasterDataGroupKey_aroundBody70(MasterDataIFImpl self, MasterDataIFImpl target,
            List<List<Integer>> updateGroupKeyList, JoinPoint joinPoint) {
        target.batchUpdateMasterDataGroupKey(updateGroupKeyList);
    }

    /**
     * Reapplies the sheet's sort: seq numbers become positions in sortedList, and groups are
     * renumbered 1..n in their sorted order.
     */
    static final void updateMasterDataForSorting_aroundBody72(MasterDataIFImpl self, int companyKey,
            int workSheetObjKey, JoinPoint joinPoint) {
        try {
            long start = System.currentTimeMillis();
            Company company = self.companyIF.findCompany(companyKey);
            WorkSheet workSheet = null;
            try {
                workSheet = self.workSheetIF.getWorkSheet(company, workSheetObjKey);
            } catch (ServerException e) {
                LOGGER.error("failed to execute workSheetIF.getWorkSheet(company, workSheetObjKey), companyKey:{} workSheetObjKey:{}", companyKey, workSheetObjKey);
                LOGGER.error("error happened when execute workSheetIF.getWorkSheet(company, workSheetObjKey)", e);
            }
            WorkSheetBase workSheetBase = self.workSheetDaoIF.loadWorkSheetBase(companyKey, workSheetObjKey);
            List<MasterDataBase> masterDataBaseList = self.loadWorkSheetMasterDatas(companyKey, workSheetObjKey);
            // A sorting index and order are read from the sheet base, while the UDA definitions
            // come from the full WorkSheet.
            int masterDataSortingIndex = workSheetBase.getMasterDataSortingIndex();
            int masterDataSortingOrder = workSheetBase.getMasterDataSortingOrder();
            WorkSheetUda workSheetUda = workSheet.getWorkSheetUda();
            int countOfGroups = self.masterDataDaoIF.getCountOfGroups(companyKey, workSheetObjKey);
            Map<String,List<MasterDataBase>> rearrangedList = self.rearrangeMasterDataBaseForSorting(masterDataBaseList, workSheetObjKey, masterDataSortingIndex, masterDataSortingOrder, workSheetUda, countOfGroups);
            long end = System.currentTimeMillis();
            LOGGER.info("execute rearrangeMasterDataBaseForSorting for {} items, takes {} ms", masterDataBaseList.size(), end - start);

            List<MasterDataBase> sortedList = rearrangedList.get("sortedList") ;
            List<MasterDataBase> sortedListOfItems = rearrangedList.get("sortedListOfItems") ;
            List<MasterDataBase> sortedListOfGroups = rearrangedList.get("sortedListOfGroups") ;
            // A null or empty sorted list writes nothing.
            if (sortedList != null && sortedList.size() > 0){
                Map<Integer,Integer> originalSeqNo = new HashMap<>();
                try{
                    // Seq numbers are captured before any write so they can be put back if the
                    // batch fails. Only seq numbers are captured, not group keys.
                    sortedList.forEach(base -> originalSeqNo.put(base.getMasterDataObjKey(), base.getSeqNo()));
                    List<List<Integer>> data = new ArrayList<>();
                    for(int index=0; index<sortedList.size(); index++){
                        MasterDataBase base = sortedList.get(index);
                        // The row layout is [companyKey, workSheetObjKey, objKey, seqNo], and
                        // seqNo is 1-based. For example, the third row of sortedList gets seq 3.
                        data.add(List.of(companyKey, workSheetObjKey, base.getMasterDataObjKey(), index+1));
                    }
                    self.batchUpdateMasterDataSeqNo(data);
                    // update the groupKey of the item
                    List<List<Integer>> updateGroupKeyList = new ArrayList<>();
                    for(int i=0; i<sortedListOfGroups.size(); i++){
                        MasterDataBase group = sortedListOfGroups.get(i);
                        int groupKey = group.getGroupKey();
                        // Items are matched by their old group key. Items with group 0, or with a
                        // key that matches no group row, get no group key update.
                        List<MasterDataBase> items = sortedListOfItems.stream().filter(x -> x.getGroupKey() == groupKey).collect(Collectors.toList());
                        for(MasterDataBase item : items){
                            // The row layout here differs from the seq rows: [newGroupKey, objKey,
                            // companyKey, workSheetObjKey]. For example, groups with old keys 3
                            // and 1 sorted in that order become 1 and 2, and so do their items.
                            updateGroupKeyList.add(List.of(i+1, item.getMasterDataObjKey(), companyKey, workSheetObjKey));
                        }
                        // The group row itself gets the same new key, after its items.
                        updateGroupKeyList.add(List.of(i+1, group.getMasterDataObjKey(), companyKey, workSheetObjKey));
                    }
                    JoinPoint callJoinPoint = Factory.makeJP(ajc$tjp_26, self, self, updateGroupKeyList);
                    TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                    Object[] closureArgs = new Object[4];
                    closureArgs[0] = self;
                    closureArgs[1] = self;
                    closureArgs[2] = updateGroupKeyList;
                    closureArgs[3] = callJoinPoint;
                    retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure71(closureArgs).linkClosureAndJoinPoint(4112));
               }catch (ServerException se){
                    // roll back the sorting order
                    LOGGER.error("Cannot sort master data", se);
                    // Only a ServerException triggers the restore. Other failures propagate
                    // through rethrow$ without it.
                    originalSeqNo.forEach((key, value) -> self._lambda$updateMasterDataForSorting$18(companyKey, workSheetObjKey, key, value));
               }
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
