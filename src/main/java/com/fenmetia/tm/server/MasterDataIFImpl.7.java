package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.MasterDataBase;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkSheet;
import com.fenmetia.tm.data.WorkSheetAttribute;
import com.fenmetia.tm.data.WorkSheetBase;
import com.fenmetia.tm.data.dao.MasterDataDaoIF;
import com.fenmetia.tm.data.dao.ModLogDaoIF;
import com.fenmetia.tm.data.dao.WorkSheetDaoIF;
import com.fenmetia.tm.server.batchprocess.BatchCreateMasterData;
import com.fenmetia.tm.server.batchprocess.BatchProcessBaseWSA;
import com.fenmetia.tm.server.batchprocess.BatchUpdateMasterData;
import com.fenmetia.tm.server.batchprocess.ExcelParserForMasterData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

/**
 * Master data service; it extends TimestampedObjectCacheManager and also implements
 * UserIFListener. The import, archive and group operations each run in a transaction, and each
 * ends with a sort step chosen by the worksheet's sorting index.
 */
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

    private static JoinPoint.StaticPart ajc$tjp_8;
    private static JoinPoint.StaticPart ajc$tjp_11;
    private static JoinPoint.StaticPart ajc$tjp_12;
    private static JoinPoint.StaticPart ajc$tjp_13;
    private static JoinPoint.StaticPart ajc$tjp_14;
    private static JoinPoint.StaticPart ajc$tjp_15;
    private static JoinPoint.StaticPart ajc$tjp_16;
    private static JoinPoint.StaticPart ajc$tjp_17;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;

    static final void moveMasterDataSeqNo_aroundBody22(MasterDataIFImpl self, int companyKey, int workSheetObjKey,
            int fromSeqNo, int toSeqNo, JoinPoint joinPoint) {
        // The body runs inside the Spring annotation transaction aspect. The closure reads the
        // slots by position, so the order self, arguments, join point must be kept.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[6];
        state[0] = self;
        state[1] = Conversions.intObject(companyKey);
        state[2] = Conversions.intObject(workSheetObjKey);
        state[3] = Conversions.intObject(fromSeqNo);
        state[4] = Conversions.intObject(toSeqNo);
        state[5] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MasterDataIFImpl$AjcClosure21(state), ajc$tjp_8);
    }

    /**
     * Any Throwable from the target call is passed to rethrow$ so checked exceptions can leave a
     * method that declares none.
     */
    static final void importMasterDataFromExcel_aroundBody24(MasterDataIFImpl self, MasterDataIFImpl target,
            Company company, User user, WorkSheet workSheet, File excelFile, CtuResourceBundle rb, boolean isCreate,
            ValidationException ve, JoinPoint joinPoint) {
        try {
            target.importMasterDataFromExcel(company, user, workSheet, excelFile, rb, isCreate, ve);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final void importMasterDataFromExcel_aroundBody26(MasterDataIFImpl self, MasterDataIFImpl target,
            Company company, User user, WorkSheet workSheet, File excelFile, CtuResourceBundle rb, boolean isCreate,
            ValidationException ve, JoinPoint joinPoint) {
        try {
            target.importMasterDataFromExcel(company, user, workSheet, excelFile, rb, isCreate, ve);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final void updateMasterDataForSorting_aroundBody28(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.updateMasterDataForSorting(companyKey, workSheetObjKey);
    }

    static final void rearrangeMasterDataSeqNo_aroundBody30(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
    }

    /**
     * Excel import: parse the file, create or update master data in a batch, then sort. Problems
     * go into ve; the caller sees them either as the thrown ve or, for a missing file, only as
     * messages left in ve after a normal return.
     */
    static final void importMasterDataFromExcel_aroundBody32(MasterDataIFImpl self, Company company, User user,
            WorkSheet workSheet, File excelFile, CtuResourceBundle rb, boolean isCreate, ValidationException ve,
            JoinPoint joinPoint) {
        try {
            List dataList = new ArrayList<>();
            int workSheetObjKey = workSheet.getWorkSheetObjKey();
            ProjTeam projTeam = self.workSheetIF.getProjTeam(company, workSheetObjKey);
            WorkSheetAttribute workSheetAttribute = self.workSheetIF.getWorkSheetAttribute(company,
                    workSheet.getWorkSheetBase(), projTeam);

            // A missing file is reported through ve and returns without throwing, so the caller
            // has to check ve for messages.
            if (excelFile == null) {
                ve.addMessage(rb.getString("msg.validation.not_legal_org_excel_file"));
                return;
            }

            self.objIF.getObjType(company.getCompanyKey(), workSheetObjKey);

            ExcelParserForMasterData excelParserForMasterData = null;
            BatchProcessBaseWSA batchProcessBaseWSA;
            try {
                excelParserForMasterData = new ExcelParserForMasterData(company.getCompanyKey(), workSheet, user,
                        isCreate, excelFile, ve);
                dataList = excelParserForMasterData.getDataList();
                batchProcessBaseWSA = null;
            } catch (ValidationException validationException) {
                throw ve;
            } catch (Exception e) {
                // Any non-validation parser failure reaches the user only as the generic
                // server-error message; the cause is logged at debug level alone.
                ve.addMessage(rb.getString("v9.error.server_error"));
                LOGGER.debug("Excel Parser for masterdata Failed " + e);
                throw ve;
            }

            try {
                // isCreate chooses between the create and update batch classes; both are driven
                // through createMasterData with the same parsed rows.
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
                // the other one, and the sort step runs through TransRetryAspect instead of being
                // called directly.
                if (workSheetBase.getMasterDataSortingIndex() > 0) {
                    int companyKey = company.getCompanyKey();
                    JoinPoint sortingJoinPoint = Factory.makeJP(ajc$tjp_11, self, self,
                            Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey));
                    TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                    Object[] state = new Object[5];
                    state[0] = self;
                    state[1] = self;
                    state[2] = Conversions.intObject(companyKey);
                    state[3] = Conversions.intObject(workSheetObjKey);
                    state[4] = sortingJoinPoint;
                    retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure29(state).linkClosureAndJoinPoint(4112));
                } else {
                    int companyKey = company.getCompanyKey();
                    JoinPoint sortingJoinPoint = Factory.makeJP(ajc$tjp_12, self, self,
                            Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey));
                    TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                    Object[] state = new Object[5];
                    state[0] = self;
                    state[1] = self;
                    state[2] = Conversions.intObject(companyKey);
                    state[3] = Conversions.intObject(workSheetObjKey);
                    state[4] = sortingJoinPoint;
                    retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure31(state).linkClosureAndJoinPoint(4112));
                }
                return;
            } catch (Exception exception) {
                LOGGER.debug("batch masterdata failed " + exception);
                throw ve;
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final void importMasterDataFromExcel_aroundBody34(MasterDataIFImpl self, Company company, User user,
            WorkSheet workSheet, File excelFile, CtuResourceBundle rb, boolean isCreate, ValidationException ve,
            JoinPoint joinPoint) {
        // The whole import, including the sort step, runs inside this transaction; the slot order
        // matches the parameter order of the body.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[9];
        state[0] = self;
        state[1] = company;
        state[2] = user;
        state[3] = workSheet;
        state[4] = excelFile;
        state[5] = rb;
        state[6] = Conversions.booleanObject(isCreate);
        state[7] = ve;
        state[8] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MasterDataIFImpl$AjcClosure33(state), ajc$tjp_13);
    }

    static final void updateMasterDataForSorting_aroundBody36(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.updateMasterDataForSorting(companyKey, workSheetObjKey);
    }

    static final void rearrangeMasterDataSeqNo_aroundBody38(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
    }

    /**
     * Sets or clears the archived flag on the given master data records. Only unarchiving is
     * validated, because restored rows must still satisfy the worksheet's unique constraints.
     */
    static final void setMasterDataArchiveFlag_aroundBody40(MasterDataIFImpl self, Company company, User user,
            int workSheetObjKey, Set wsamObjKeys, boolean isArchived, ValidationException ve, JoinPoint joinPoint) {
        try {
            CtuResourceBundle rb = user.getResourceBundle();
            WorkSheet workSheet = self.workSheetIF.getWorkSheet(company, workSheetObjKey);
            WorkSheetBase workSheetBase = workSheet.getWorkSheetBase();

            // Unarchiving: the restored master data must still satisfy the unique constraints
            if (!isArchived) {
                HashMap udaDefHashMap = workSheet.getWorkSheetUda().getMasterDataUdaMap();
                String constraints = workSheetBase.getUdaSet0UniqueConstraint();
                HashMap constraintMap = new HashMap<>();
                // An empty constraint string still splits into one empty entry, and "a,,b" gives
                // an empty middle entry; the empty-entry check skips these, so with no constraints
                // configured no values are collected.
                String[] constraintArray = constraints.split(",");
                try {
                    // Every selected record is checked before any flag is written, so one conflict
                    // leaves the whole selection archived.
                    for (int masterDataObjKey : (Set<Integer>) wsamObjKeys) {
                        MasterDataBase masterDataBase = self.loadWorkSheetMasterData(company.getCompanyKey(),
                                workSheetObjKey, masterDataObjKey);
                        for (String constraintRefNo : constraintArray) {
                            String constraintValue = "";
                            if (!constraintRefNo.isEmpty()) {
                                // Reference number 40002 takes the master data name; every other
                                // entry is parsed as a UDA reference number. A non-numeric entry
                                // throws NumberFormatException, which is caught below and reported
                                // as an archive failure.
                                if (Integer.parseInt(constraintRefNo) == 40002) {
                                    constraintValue = masterDataBase.getMasterDataName();
                                } else {
                                    constraintValue = masterDataBase.getUdaValue(Integer.parseInt(constraintRefNo));
                                }
                                // A missing value is stored as "" so the uniqueness check always
                                // receives a string.
                                constraintMap.put(constraintRefNo, constraintValue == null ? "" : constraintValue);
                            }
                        }
                        LOGGER.info("constraintMap: " + constraintMap);
                        self.validateMasterDataUnique(company.getCompanyKey(), user, workSheet,
                                masterDataObjKey,
                                udaDefHashMap,
                                constraintMap,
                                ve,
                                rb,
                                false);
                    }
                } catch (Exception e) {
                    ve.addMessage(rb.getString("msg.validation.masterdata_archive_failed"));
                }

                // Messages added here or by validateMasterDataUnique stop the update before the
                // flag is written.
                if (ve.hasMessage()) {
                    throw ve;
                }
            }

            // The flag is written for all keys in one call, before the search index and the change
            // log are updated.
            self.masterDataDaoIF.setMasterDataArchiveFlag(wsamObjKeys, isArchived);

            StringBuilder log = new StringBuilder();
            // Old and new values are opposite flags: archiving logs "N" to "Y" and unarchiving
            // logs "Y" to "N", and the same text is stored for every record.
            log = LogUtil.makeChangeLog(log,
                    rb.getString("wm.label.is_archived"),
                    (!isArchived ? "Y" : "N"),
                    (isArchived ? "Y" : "N"),
                    rb, true);

            // One date is taken for the whole batch and passed as both date arguments, so every
            // record is indexed with the same day.
            CtuDate cDate = new CtuDate();
            cDate.setToToday();
            // Each record is loaded after the flag is written, so its index entry and log follow
            // the update.
            for (int wsamKey : (Set<Integer>) wsamObjKeys) {
                MasterDataBase masterDataBase = self.loadWorkSheetMasterData(company.getCompanyKey(),
                        workSheetObjKey, wsamKey);
                // Update Search Index
                self.searchIF.createSearchIndex(company, 25, masterDataBase, cDate.getYYYYMMDD(),
                        cDate.getYYYYMMDD());
                // create log
                self.modLogDaoIF.createModLog(company.getCompanyKey(), wsamKey, user.getObjKey(), log.toString());
            }

            // Sorting
            if (workSheetBase.getMasterDataSortingIndex() > 0) {
                int companyKey = company.getCompanyKey();
                JoinPoint sortingJoinPoint = Factory.makeJP(ajc$tjp_14, self, self,
                        Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey));
                TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                Object[] state = new Object[5];
                state[0] = self;
                state[1] = self;
                state[2] = Conversions.intObject(companyKey);
                state[3] = Conversions.intObject(workSheetObjKey);
                state[4] = sortingJoinPoint;
                retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure37(state).linkClosureAndJoinPoint(4112));
            } else {
                int companyKey = company.getCompanyKey();
                JoinPoint sortingJoinPoint = Factory.makeJP(ajc$tjp_15, self, self,
                        Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey));
                TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                Object[] state = new Object[5];
                state[0] = self;
                state[1] = self;
                state[2] = Conversions.intObject(companyKey);
                state[3] = Conversions.intObject(workSheetObjKey);
                state[4] = sortingJoinPoint;
                retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure39(state).linkClosureAndJoinPoint(4112));
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    static final void setMasterDataArchiveFlag_aroundBody42(MasterDataIFImpl self, Company company, User user,
            int workSheetObjKey, Set wsamObjKeys, boolean isArchived, ValidationException ve, JoinPoint joinPoint) {
        // Archive flag changes, index updates, logs and sorting all run inside this transaction.
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[8];
        state[0] = self;
        state[1] = company;
        state[2] = user;
        state[3] = Conversions.intObject(workSheetObjKey);
        state[4] = wsamObjKeys;
        state[5] = Conversions.booleanObject(isArchived);
        state[6] = ve;
        state[7] = joinPoint;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MasterDataIFImpl$AjcClosure41(state), ajc$tjp_16);
    }

    static final void updateMasterDataForSorting_aroundBody44(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.updateMasterDataForSorting(companyKey, workSheetObjKey);
    }

    static final void rearrangeMasterDataSeqNo_aroundBody46(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
    }

    /**
     * Creates a master data record and marks it as a group, then sorts and returns the stored
     * state as a bean.
     */
    static final MasterDataBaseBean createMasterDataGroup_aroundBody48(MasterDataIFImpl self, int companyKey,
            int userKey, String masterDataGroup, ValidationException ve, JoinPoint joinPoint) {
        try {
            // create the master data first
            MasterDataBaseBean masterDataBaseBean = self.createMasterData(companyKey, userKey, masterDataGroup, ve);
            int masterDataObjKey = masterDataBaseBean.getMasterDataObjKey(); // new master data object key
            int workSheetObjKey = masterDataBaseBean.getWorkSheetObjKey();
            // The next group key is the current group count plus one; with three groups it is 4.
            int groupKey = self.masterDataDaoIF.getCountOfGroups(companyKey, workSheetObjKey) + 1; // next group key
            self.masterDataDaoIF.setMasterDataAsGroup(companyKey, masterDataObjKey, workSheetObjKey, groupKey);

            WorkSheetBase workSheetBase = self.workSheetDaoIF.loadWorkSheetBase(companyKey, workSheetObjKey);
            // Same sorting choice as the other operations, made after the group is marked so the
            // new group is placed.
            if (workSheetBase.getMasterDataSortingIndex() > 0) {
                JoinPoint sortingJoinPoint = Factory.makeJP(ajc$tjp_17, self, self,
                        Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey));
                TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                Object[] state = new Object[5];
                state[0] = self;
                state[1] = self;
                state[2] = Conversions.intObject(companyKey);
                state[3] = Conversions.intObject(workSheetObjKey);
                state[4] = sortingJoinPoint;
                retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure45(state).linkClosureAndJoinPoint(4112));
            } else {
                JoinPoint sortingJoinPoint = Factory.makeJP(ajc$tjp_18, self, self,
                        Conversions.intObject(companyKey), Conversions.intObject(workSheetObjKey));
                TransRetryAspect retryAspect = TransRetryAspect.aspectOf();
                Object[] state = new Object[5];
                state[0] = self;
                state[1] = self;
                state[2] = Conversions.intObject(companyKey);
                state[3] = Conversions.intObject(workSheetObjKey);
                state[4] = sortingJoinPoint;
                retryAspect.annoteAboveMethod(new MasterDataIFImpl$AjcClosure47(state).linkClosureAndJoinPoint(4112));
            }

            // The record is loaded again after the group flag and sorting, so the returned bean
            // carries the group key and the new position instead of the bean from
            // createMasterData.
            Company company = self.companyIF.findCompany(companyKey);
            User user = self.userIF.getUserByUserKey(company, userKey);
            MasterDataBase masterDataBase = self.loadWorkSheetMasterData(companyKey, workSheetObjKey,
                    masterDataObjKey);
            WorkSheet workSheet = self.workSheetIF.getWorkSheet(company, workSheetObjKey);

            MasterDataBaseBean masterDataBaseBeanSetAsGroup = masterDataBase.getMasterDataBaseBean(company, user,
                    workSheet);
            return masterDataBaseBeanSetAsGroup;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Runs the group creation in a transaction and returns the bean from the wrapped body.
     */
    static final MasterDataBaseBean createMasterDataGroup_aroundBody50(MasterDataIFImpl self, int companyKey,
            int userKey, String masterDataGroup, ValidationException ve, JoinPoint joinPoint) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] state = new Object[6];
        state[0] = self;
        state[1] = Conversions.intObject(companyKey);
        state[2] = Conversions.intObject(userKey);
        state[3] = masterDataGroup;
        state[4] = ve;
        state[5] = joinPoint;
        return (MasterDataBaseBean) aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(self,
                new MasterDataIFImpl$AjcClosure49(state), ajc$tjp_19);
    }

    static final void rearrangeMasterDataSeqNo_aroundBody52(MasterDataIFImpl self, MasterDataIFImpl target,
            int companyKey, int workSheetObjKey, JoinPoint joinPoint) {
        target.rearrangeMasterDataSeqNo(companyKey, workSheetObjKey);
    }
}
