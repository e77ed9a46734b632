/*
 * Declares the database access contract for SP projects and their dependent records: tasks,
 * manpower requirements and their changes, budgets and their expenditures, accumulations and
 * settlements, subprojects and their infos, phase and progress reports, attachments, versions,
 * vendor and curriculum funds, and project settings. The methods fall into load and find readers,
 * create and update writers, seqNo setters, archive, enable and disable calls, deletes, and two
 * counters. Every method takes a caller-supplied java.sql.Connection and declares SQLException, so
 * the caller picks the connection, and with it the transaction that related writes share, and
 * handles failures. Readers return one object or a List, and find methods also take a caller-built
 * Literal filter. Writers return void and counters return int, so no generated key or affected-row
 * count comes back from a write.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.Literal;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

/**
 * Interface methods are implicitly public and abstract, and final on a parameter in an interface
 * declaration does not bind implementations. The public and final modifiers below therefore change
 * nothing about the contract. A changed parameter list breaks every implementation and call site
 * at compile time.
 */
public interface SPProjDaoIF {

    /**
     * Addresses one project row by three plain ints: projKey, objKey and objAttribute. Because all
     * three share a type, swapping two of them still compiles, and the mistake surfaces only at
     * run time.
     */
    SPProjectBase loadSPProjectBase(
            Connection con,
            int projKey,
            int objKey,
            int objAttribute)
            throws SQLException;

    /**
     * Uses the same three-int shape as loadSPProjectBase but yields a single SPTaskBase.
     * loadSPTasks below keeps projKey and objAttribute in the same places but puts parentTaskKey
     * second, so the two calls look alike at a call site.
     */
    SPTaskBase loadSPTask(
            Connection con,
            int projKey,
            int objKey,
            int objAttribute)
            throws SQLException;

    /**
     * Returns the tasks found under parentTaskKey within projKey for the given objAttribute. When
     * only the number of children is needed, countSPTaskByParent and countActiveSPTaskByParent
     * take projectKey and the parent key without the attribute.
     */
    List<SPTaskBase> loadSPTasks(
            Connection con,
            int projKey,
            int parentTaskKey,
            int objAttribute)
            throws SQLException;

    /**
     * The argument order differs from the other task loaders: modKey comes before projKey here.
     * isAll is an int rather than a boolean, so the accepted values are whatever the
     * implementation compares it against.
     */
    List<SPTaskBase> loadAllSPTasksByProject(
            Connection con,
            int modKey,
            int projKey,
            int isAll)
            throws SQLException;


    /**
     * Pairs projKey with a Literal that the caller builds. The interface does nothing to shape or
     * check that filter, so its content is entirely the caller's responsibility.
     */
    List<SPTaskBase> findSPTasks(
            Connection connection,
            int projKey,
            Literal whereClause)
            throws SQLException;

    /**
     * Loads one manpower requirement by objKey alone. The list loaders that follow also need the
     * project key and an attribute.
     */
    SpManpowerRequirement loadSpManpowerRequirement(
            Connection con,
            int objKey)
            throws SQLException;

    /**
     * Keeps the (projKey, parentTaskKey, objAttribute) order of loadSPTasks. A caller walking a
     * task can therefore fetch its manpower requirements with the same three values.
     */
    List<SpManpowerRequirement> loadSpManpowerRequirementsByParentKey(
            Connection con,
            int projKey,
            int parentTaskKey,
            int objAttribute)
            throws SQLException;

    /**
     * Project-level counterpart of the by-parent loader: it takes the same arguments minus
     * parentTaskKey.
     */
    List<SpManpowerRequirement> loadSpManpowerRequirementsByProjKey(
            Connection con,
            int projKey,
            int objAttribute)
            throws SQLException;

    /**
     * This method and findAllSpManpowerRequirementsByExtraWhere share the exact signature
     * (Connection, int, Literal). The compiler cannot catch a call to the wrong one, so choose by
     * name and check the implementation for how the findAll form differs.
     */
    List<SpManpowerRequirement> findSpManpowerRequirementsByExtraWhere(
            Connection con, int attrKey, Literal extraWhere)
            throws SQLException;

    List<SpManpowerRequirement> findAllSpManpowerRequirementsByExtraWhere(
            Connection con, int attrKey, Literal extraWhere)
            throws SQLException;


    SpBudget loadSpBudget(
            Connection con,
            int objKey)
            throws SQLException;

    /**
     * The first int is named objKey although the method name says ByProj, and objAttribute follows
     * it. Check which key the implementation binds before passing a project key here.
     */
    List<SpBudget> loadSpBudgetByProj(
            Connection con,
            int objKey,
            int objAttribute)
            throws SQLException;

    /**
     * Takes projKey, parentBudgetKey and objAttribute in the same order as the other by-parent
     * loaders in this interface. Reading deeper levels takes further calls, one per parent key.
     */
    List<SpBudget> loadSpBudgetsByParent(
            Connection con,
            int projKey,
            int parentBudgetKey,
            int objAttribute)
            throws SQLException;

    SpSubproject loadSpSubproject(
            Connection con, int objKey)
            throws SQLException;

    /**
     * Subprojects follow the same pattern as manpower requirements. The by-parent form takes
     * (projKey, parentTaskKey, objAttribute) and the by-project form below takes (projKey,
     * objAttribute).
     */
    List<SpSubproject> loadSpSubprojectsByParentKey(
            Connection con, int projKey, int parentTaskKey, int objAttribute)
            throws SQLException;

    List<SpSubproject> loadSpSubprojectsByProjKey(
            Connection con, int projKey, int objAttribute)
            throws SQLException;

    List<SpSubproject> findSpSubprojectsByExtraWhere(
            Connection con, int attrKey, Literal extraWhere)
            throws SQLException;

    /**
     * Reads the mod logs of a project with no attribute filter. findSpModLogs narrows them with a
     * Literal, and createSpModLog writes them with a Timestamp for the modification time.
     */
    List<SpModLog> loadSpModLogs(
            Connection con,
            int projKey)
            throws SQLException;

    List<SpModLog> findSpModLogs(
            Connection con, int objKey, Literal extraWhere)
            throws SQLException;

    /**
     * Takes five ints in a row with nothing but order to tell projKey, aspKey, objCat and
     * objAttribute apart. The same records are written by createSpAppropriatedProgressReport and
     * removed by the two deleteSpAppropriatedProgressReport methods further down.
     */
    List<SpAppropriatedProgressReport> loadSpAppropriatedProgressReportByRange(
            Connection con, int projKey, int aspKey, int objCat, int objAttribute)
            throws SQLException;

    SpPhaseReport loadSpPhaseReport(
            Connection con, int objKey)
            throws SQLException;

    List<SpPhaseReport> loadSpPhaseReportsByProjKey(
            Connection con, int projKey)
            throws SQLException;

    /**
     * Takes the same argument as loadSpPhaseReportsByProjKey, so only the method name selects the
     * archived set.
     */
    List<SpPhaseReport> loadArchivedSpPhaseReportsByProjKey(
            Connection connection, int projKey)
            throws SQLException;


    List<SpWorkingProgress> loadSpWorkingProgressesByProjKey(
            Connection con, int projKey)
            throws SQLException;

    /**
     * This method and loadSpWorkingProgressesByProjKey have identical parameters, so the name
     * alone decides which set comes back. The same plain, Formal and ByReportKey loader triple
     * repeats for manpower requirement changes and subproject infos.
     */
    List<SpWorkingProgress> loadFormalSpWorkingProgressesByProjKey(
            Connection con, int projKey)
            throws SQLException;


    /**
     * Takes projKey before objKey. loadSpManpowerRequirementChangesByReportKey and
     * loadSpSubprojectInfosByReportKey use the same two-int order.
     */
    List<SpWorkingProgress> loadSpWorkingProgressesByReportKey(
            Connection con, int projKey, int objKey)
            throws SQLException;

    /**
     * Takes objKey, categoryKey and projKey in that order, with the project key last, unlike most
     * loaders here, which lead with it.
     */
    SpWorkingProgress loadSpWorkingProgressByObjKey(
            Connection connection, int objKey, int categoryKey, int projKey)
            throws SQLException;


    SpAttachment loadSpAttachment(
            Connection con, int objKey)
            throws SQLException;

    /**
     * Four int criteria follow the connection in fixed order: projKey, categoryKey, reportKey,
     * versionKey. Transposing any two of them still compiles.
     */
    List<SpAttachment> loadSpAttachmentsByCriteria(
            Connection con,
            int projKey,
            int categoryKey,
            int reportKey,
            int versionKey)
            throws SQLException;

    List<SpAttachment> findSpAttachmentsByExtraWhere(
            Connection con, int projKey, Literal extraWhere)
            throws SQLException;

    /**
     * Takes objKey plus versionKey to pick one version. loadProjVersions takes objKey alone and
     * returns the whole list.
     */
    ProjVersion loadProjVersion(
    		Connection con, int objKey, int versionKey)
    		throws SQLException;

    List<ProjVersion> loadProjVersions(
    		Connection con, int objKey)
    		throws SQLException;
    SpManpowerRequirementChange loadSpManpowerRequirementChange(
            Connection con, final int objKey)
            throws SQLException;

    List<SpManpowerRequirementChange> loadSpManpowerRequirementChangesByProjKey(
            Connection con, final int projKey)
            throws SQLException;

    List<SpManpowerRequirementChange> loadFormalSpManpowerRequirementChangesByProjKey(
            Connection con, final int projKey)
            throws SQLException;

    List<SpManpowerRequirementChange> loadSpManpowerRequirementChangesByReportKey(
            Connection con, final int projectKey, final int objKey)
            throws SQLException;

    /**
     * The int is named objKey here but attrKey in the findAll form below. Both methods still take
     * (Connection, int, Literal), so the name of the method is what tells them apart.
     */
    List<SpManpowerRequirementChange> findSpManpowerRequirementChangesByExtraWhere(
            Connection con,
            int objKey,
            Literal extraWhere)
            throws SQLException;

    List<SpManpowerRequirementChange> findAllSpManpowerRequirementChangesByExtraWhere(
            Connection con, int attrKey, Literal extraWhere)
            throws SQLException;

    SpSubprojectInfo loadSpSubprojectInfo(
            Connection con, final int objKey)
            throws SQLException;

    List<SpSubprojectInfo> loadSpSubprojectInfosByProjKey(
            Connection con, final int projKey)
            throws SQLException;

    List<SpSubprojectInfo> loadFormalSpSubprojectInfosByProjKey(
            Connection con, final int projKey)
            throws SQLException;

    List<SpSubprojectInfo> loadSpSubprojectInfosByReportKey(
            Connection con, final int projectKey, final int objKey)
            throws SQLException;

    List<SpSubprojectInfo> findSpSubprojectInfosByExtraWhere(
            Connection con,
            int objKey,
            Literal extraWhere)
            throws SQLException;

    SpResearchAchievement loadSpResearchAchievement(
            Connection con, final int objKey)
            throws SQLException;

    /**
     * Shares its (Connection, int objKey, int variable) shape with
     * loadSpBudgetExpendituresByValuateType. Both are read by a key plus one extra int.
     */
    List<SpResearchAchievement> loadSpResearchAchievementsByAchievementType(
            Connection con,
            int objKey,
            int variable)
            throws SQLException;

    List<SpResearchAchievement> loadSpResearchAchievementsByProjKey(
            Connection con, int objKey)
            throws SQLException;

    List<SpResearchAchievement> findSpResearchAchievementsByExtraWhere(
            Connection con,
            int objKey,
            Literal extraWhere)
            throws SQLException;

    SpBudgetExpenditure loadSpBudgetExpenditure(
            Connection con, final int objKey)
            throws SQLException;

    List<SpBudgetExpenditure> loadSpBudgetExpendituresByValuateType(
            Connection con,
            int objKey,
            int variable)
            throws SQLException;

    List<SpBudgetExpenditure> loadSpBudgetExpendituresByProjKey(
            Connection con, int objKey)
            throws SQLException;

    /**
     * Follows the same (Connection, int, Literal) find shape as the other ExtraWhere finders, with
     * the whole signature on one line.
     */
    List<SpBudgetExpenditure> findSpBudgetExpendituresByExtraWhere(Connection con, int objKey, Literal extraWhere)
            throws SQLException;

    SpBudgetAccumulation loadSpBudgetAccumulation(
            Connection con,
            int objKey)
            throws SQLException;

    /**
     * Mixes int and String arguments: category is a String here, while most category keys
     * elsewhere in this interface are int. modifiedAt is an int, not a Timestamp.
     */
    SpBudgetAccumulation loadSpBudgetAccumulationByParentAndObjKey(
            Connection con,
            int objKey,
            String category,
            int reportKey,
            int parentKey,
            int modifiedAt)
            throws SQLException;

    /**
     * Matches the previous method without reportKey, and starts from projKey where that method
     * starts from objKey. Both return a single SpBudgetAccumulation.
     */
    SpBudgetAccumulation loadSpBudgetAccumulationByObjKey(
            Connection con,
            int projKey,
            String category,
            int parentKey,
            int modifiedAt)
            throws SQLException;

    /**
     * status comes before category here, whereas loadSpBudgetAccumulationsByParentKey puts
     * category before status. Both are adjacent arguments of different types, so a swap there
     * fails to compile rather than passing silently.
     */
    List<SpBudgetAccumulation> loadSpBudgetAccumulationsByProjKey(
            Connection con,
            int projKey,
            int status,
            String category)
            throws SQLException;

    /**
     * Overloaded with the next method, and Java picks the overload by argument types. A call of
     * (con, 5, "X", 7) resolves here, while (con, 5, 7) resolves to the form without category.
     */
    List<SpBudgetAccumulation> loadSpBudgetAccumulationsByReportKey(
            Connection con,
            int projKey,
            String category,
            int reportKey)
            throws SQLException;

    List<SpBudgetAccumulation> loadSpBudgetAccumulationsByReportKey(
            Connection con,
            int projKey,
            int reportKey)
            throws SQLException;

    /**
     * Takes projKey, category, status, parentKey. Compare the status-then-category order in
     * loadSpBudgetAccumulationsByProjKey before editing either call.
     */
    List<SpBudgetAccumulation> loadSpBudgetAccumulationsByParentKey(
            Connection con,
            int projKey,
            String category,
            int status,
            int parentKey)
            throws SQLException;

    SpBudgetSettlement loadSpBudgetSettlement(
            Connection con,
            int objKey)
            throws SQLException;

    /**
     * versionKey is the last filter after projKey and parentKey.
     * loadSpBudgetSettlementsByReportKey below instead takes objKey and reportKey.
     */
    List<SpBudgetSettlement> loadSpBudgetSettlementsByParentKey(
            Connection con,
            int projKey,
            int parentKey,
            int versionKey)
            throws SQLException;

    List<SpBudgetSettlement> loadSpBudgetSettlementsByReportKey(
            Connection con,
            int objKey,
            int reportKey)
            throws SQLException;

    List<SpBudgetSettlement> findSpBudgetSettlementsByExtraWhere(
            Connection con, int attrKey, Literal extraWhere)
            throws SQLException;

    SpReportAdditionalAttr loadSpReportAdditionalAttr(
            Connection con,
            int objKey)
            throws SQLException;

    /**
     * Loads one row by two ints. The next method adds versionKey as a third int, and the two are
     * distinguished by name and by argument count.
     */
    SpReportAdditionalAttr loadSpReportAdditionalAttrByReportCategory(
            Connection con,
            int objKey,
            int reportKey)
            throws SQLException;

    SpReportAdditionalAttr loadSpReportAdditionalAttrByReportKey(
            Connection con,
            int objKey,
            int reportKey,
            int versionKey)
            throws SQLException;

    /**
     * Takes reportCategoryKey, rather than an objKey, as its only key. loadSpOwnedCurriculumFund
     * below has the same shape.
     */
    SpOwnedVendorFund loadSpOwnedVendorFund(
            Connection con,
            int reportCategoryKey)
            throws SQLException;

    /**
     * Uses the order (projKey, parentKey, fundCategoryKey), which
     * loadSpOwnedCurriculumFundsByParentKey repeats.
     */
    List<SpOwnedVendorFund> loadSpOwnedVendorFundsByParentKey(
            Connection con,
            int projKey,
            int parentKey,
            int fundCategoryKey)
            throws SQLException;

    List<SpOwnedVendorFund> loadSpOwnedVendorFundsByReportKey(
            Connection con,
            int projKey,
            int reportKey)
            throws SQLException;

    List<SpOwnedVendorFund> findSpOwnedVendorFundsByExtraWhere(
            Connection con, int attrKey, Literal extraWhere)
            throws SQLException;


    SpOwnedCurriculumFund loadSpOwnedCurriculumFund(
            Connection con,
            int reportCategoryKey)
            throws SQLException;

    List<SpOwnedCurriculumFund> loadSpOwnedCurriculumFundsByParentKey(
            Connection con,
            int projKey,
            int parentKey,
            int fundCategoryKey)
            throws SQLException;

    List<SpOwnedCurriculumFund> loadSpOwnedCurriculumFundsByReportKey(
            Connection con,
            int projKey,
            int reportKey)
            throws SQLException;

    List<SpOwnedCurriculumFund> findSpOwnedCurriculumFundsByExtraWhere(
            Connection con, int attrKey, Literal extraWhere)
            throws SQLException;



    /**
     * Every parameter up to moduleAmount matches updateSpProjAdditionalAttr in name, type and
     * order, and only this create form adds miId at the end. Date-like values are split between
     * int (planStartAt, landedAt) and String (actualStartAt, draftingAt), so callers must supply
     * each in its declared type.
     */
    public void createSpProjAdditionalAttr(
            Connection con,
            final int projectKey,
            final int companyKey,
            final int parentKey,
            final int labelKey,
            final int versionKey,
            final int planStartAt,
            final int planFinishAt,
            final double planCost,
            final String planRemark,
            final String actualStartAt,
            final String actualFinishAt,
            final String actualDayCount,
            final String actualRemark,
            final String applicantIdno,
            final String applicantName,
            final String commissionedFundUnitCode,
            final int commissionedFundDisburserCode,
            final String commissionedFundPayerCode,
            final String commissionedFundRemark,
            final String draftingAt,
            final int landedAt,
            final int commissionedSignedAt,
            final double commissionedFund,
            final double internalFund,
            final double matchFund,
            final double externalFund,
            final double adjList,
            final double adjList2,
            final int partTimeMonthStartAt,
            final int partTimeMonthFinishAt,
            final double partTimeMonthSalary,
            final double partTimeLaborCost,
            final double partTimePrivateEquityFund,
            final double partTimePublicSector,
            final int uninspiredMonthStartAt,
            final int uninspiredMonthFinishAt,
            final int uninspiredMonthDayCount,
            final double uninspiredMonthCost,
            final int labRoomFinishAt,
            final int labRoomRecoveredAt,
            final int labRoomMonthCount,
            final double labRoomFund,
            final double labRoomDisposableFund,
            final double moduleFund,
            final int moduleTotalYear,
            final double moduleCost,
            final String moduleCategoryCode,
            final String moduleRemark,
            final String moduleAmount,
            final String miId
    )
            throws SQLException;

    /**
     * Part of a set of four project fund updaters — commissioned, grants, others, owned — that
     * share (Connection, int, int, double). Each writes one fund amount for a pair of project
     * keys.
     */
    void updateCommissionedFundOfSpProj(
            Connection con,
            final int commissionedProjKey,
            final int taskMgrCommissionedProjKey,
            final double commissionedFund
    )
            throws SQLException;

    void updateGrantsFundOfSpProj(
            Connection con,
            final int grantsProjKey,
            final int taskMgrGrantsProjKey,
            final double grantsFund
    )
            throws SQLException;

    void updateOthersFundOfSpProj(
            Connection con,
            final int othersProjKey,
            final int taskMgrOthersProjKey,
            final double othersFund
    )
            throws SQLException;

    void updateOwnedFundOfSpProj(
            Connection con,
            final int ownedProjKey,
            final int taskMgrOwnedProjKey,
            final double ownedFund
    )
            throws SQLException;


    /**
     * Task-level twin of the project fund updaters: (objKey, modKey, amount), repeated for grants,
     * others and owned funds below.
     */
    void updateCommissionedFundOfSpTask(
            Connection con,
            final int objKey,
            final int modKey,
            final double commissionedFund)
            throws SQLException;

    void updateGrantsFundOfSpTask(
            Connection con,
            final int objKey,
            final int modKey,
            final double grantsFund)
            throws SQLException;

    void updateOthersFundOfSpTask(
            Connection con,
            final int objKey,
            final int modKey,
            final double othersFund)
            throws SQLException;


    void updateOwnedFundOfSpTask(
            Connection con,
            final int objKey,
            final int modKey,
            final double ownedFund)
            throws SQLException;

    /**
     * Receives the new parentKey for the task objKey together with modKey. The method returns
     * nothing, so a caller that needs the moved task's new state must load it again.
     */
    void moveSPTask(
            Connection con,
            final int objKey,
            final int parentKey,
            final int modKey)
            throws SQLException;

    /**
     * Receives the tree fields — parentList, parentLabelKey, treeLabel, treeLevel, treeSeq,
     * treePath — as prepared Strings, with isArc as an int. The caller computes them before the
     * call.
     */
    void moveSpTaskAndUpdateParentArchived(
    		Connection con,
    		final int objKey,
    		final int modKey,
    		final int isArc,
    		final String parentList,
    		final String parentLabelKey,
            final String treeLabel,
            final String treeLevel,
            final String treeSeq,
            final String treePath)
    		 throws SQLException;

    /**
     * After its three leading ints, this takes the same date strings, remark, fileName and four
     * doubles, in the same order, as createSpTaskAdditionalAttr. The create form starts instead
     * with projectKey, labelKey and parentKey.
     */
    void updateSpTaskAdditionalAttr(
            Connection con,
            final int objKey,
            final int modKey,
            final int modifiedAt,
            final String commissionedAt,
            final String comparedAt,
            final String confirmedAt,
            final String reportAt,
            final String remark,
            final String fileName,
            final double pCost,
            final double ownedFund,
            final double grantsFund,
            final double othersFund)
            throws SQLException;

    /**
     * hasFileFlag and hasChildFlag are Strings, not booleans, so the caller passes whatever text
     * form the implementation stores.
     */
    void updateSpTaskHasTaskFlag(
            Connection con,
            final int projKey,
            final int taskKey,
            final String hasFileFlag,
            final String hasChildFlag)
            throws SQLException;

    void createSpTaskAdditionalAttr(
            Connection con,
            final int projectKey,
            final int labelKey,
            final int parentKey,
            final String commissionedAt,
            final String comparedAt,
            final String confirmedAt,
            final String reportAt,
            final String remark,
            final String fileName,
            final double pCost,
            final double ownedFund,
            final double grantsFund,
            final double othersFund)
            throws SQLException;

    /**
     * The name through remark arguments line up in type and order with
     * updateSpManpowerRequirement, where periodPay and totalPayedTimes are named period and total.
     * seqNo is changed afterwards through updateSpManpowerRequirementSeqNo.
     */
    void createSpManpowerRequirement(
            Connection con,
            final int projKey,
            final int subprojectKey,
            final int taskKey,
            final int modKey,
            final int modAttribute,
            final String name,
            final int isSigned,
            final int type,
            final String companyCode,
            final int mutedAt,
            final int finishedAt,
            final int periodCount,
            final String tPTCode,
            final double sallary,
            final int employNumber,
            final String bankAccount,
            final double periodPay,
            final int totalPayedTimes,
            final String remark,
            final int seqNo,
            final String miId)
            throws SQLException;

    /**
     * Puts name after ioAAttr, whereas updateSpBudget puts name right after parentKey. Copying an
     * argument list between the two calls therefore needs reordering, and the String positions
     * keep such a mistake from compiling cleanly only where the types differ.
     */
    void createSpBudget(Connection con,
                        final int projKey,
                        final int cKey,
                        final int cNo,
                        final int pKey,
                        final int mKey,
                        final int aAttr,
                        final int lvl,
                        final String IOAcctAId,
                        final int ioAAttr,
                        final String name,
                        final int fundAttr,
                        final String fundCode,
                        final double total,
                        final double director,
                        final double jfund,
                        final double genBud,
                        final double bureau,
                        final double others,
                        final String detail,
                        final int seqNo,
                        final String groupId
    )
            throws SQLException;

    /**
     * Here productKey is an int, while updateSpSubproject declares productKey as a String.
     * Fourteen doubles in a row follow the remark argument, so their order is the only guard
     * against misplaced amounts.
     */
    void createSpSubproject(
            Connection con, int projKey,
            int subprojKey,
            int productKey,
            int modKey,
            int conAttr,
            String projName,
            String projCode,
            String remark,
            double aCost,
            double eCost,
            double sInv,
            double dInv,
            double eInv,
            double pInv,
            double total,
            double aReviewedCost,
            double gBud,
            double siCharge,
            double sCharge,
            double oCharge,
            int seqNo,
            int rootKey,
            String miId)
            throws SQLException;

    /**
     * modifiedAt is a java.sql.Timestamp supplied by the caller, and detail is free text. Reading
     * these logs back goes through loadSpModLogs and findSpModLogs.
     */
    void createSpModLog(
            Connection con, int oKey,
            int aKey, int aAttr,
            Timestamp modifiedAt,
            int userKey, String detail)
            throws SQLException;

    void createSpAppropriatedProgressReport(
            Connection con, int pKey,
            int cKey, int rCat,
            int cNo, int aAttr, double aFund)
            throws SQLException;


    /**
     * transientAt is a String and modifiedAt is an int in this call. Later changes go through
     * updateSpPhaseReport and updateSpPhaseReportFinishAt.
     */
    void createSpPhaseReport(
            Connection con, int projectKey,
            int versionKey, int negotiatorKey,
            int categoryKey, int archive,
            int seqNo, String name,
            String link, String transientAt,
            int modifiedAt, String registerName
    )
            throws SQLException;

    /**
     * Takes seven ints in a row before fund. Keep the declared order exactly, because any
     * transposition among them compiles.
     */
    void createSpWorkingProgress(
            Connection conn, final int projKey,
            final int cKey, final int rKey,
            final int cNo, final int cCat,
            final int rCat, final int aAttr,
            final double fund, final String archiveName,
            final String edge)
            throws SQLException;

    /**
     * createdAt is a Timestamp, and archived and type are ints. Later edits go through
     * updateSpAttachment, and removal through deleteSpAttachment or
     * archiveSpAttachmentsByReportKey.
     */
    void createSpAttachment(Connection con, final int companyKey, final int categoryKey,
                            final int reportKey, final int attachmentKey, final int fileNo,
                            final int rootKey, final int reg, final Timestamp createdAt,
                            final int archived, final int type,
                            final String regName, final String maidenName,
                            final String fileName, final String remark)
            throws SQLException;

    /**
     * appTask is an int here but a String in updateProjVersion. Callers holding one form must
     * convert it for the other call.
     */
    void createProjVersion(
            Connection con, final int projKey, final int projLoginKey,
            final int projLoginTaskKey, final int modAttribute,
            final String aCode, final String userMobile, final int appTask,
            final String appUnit, final String remark,
            final String miId)
            throws SQLException;

    /**
     * Takes 24 arguments after the connection, mixing int, String and double, with long runs of
     * adjacent ints. A misplaced value among those runs compiles unnoticed.
     */
    void createSpManpowerRequirementChange(
            Connection con, int modProj, int modKey,
            int objKey, int modAttribute, String albumKey, int label,
            int version, String adj, int ppm, int vq, int fileObj,
            String miId, double theater, int dvp, String ppt, double cost,
            int lot, double amount, int pReportKey, int modTask,
            String retainDate, int ppg, int rkey, String cIdno)
            throws SQLException;

    void createSpSubprojectInfo(
            Connection con, int projKey,
            int pId, int projectId, int IOAcct,
            String taskId, String favList, int eq,
            int aAmount, String baseBudget, String endBudget,
            double tCap, double tLab, double mark,
            double probe, String reTest, int rid,
            int seqNo, int rootKey,
            String reUnit)
            throws SQLException;

    /**
     * Nearly every value after the five leading ints is a String, including the threshold and
     * count-like fields. Numbers must be formatted to text by the caller.
     */
    void createSpResearchAchievement(
            Connection con, final int projKey, final int productKey, final int achievementTypeKey,
            final int modKey, final int taskKey, final String achievementAttr, final String batchCode,
            final String fwResult, final String thresholdValPPM, final String GCopeVal,
            final String zeroFlag, final String metaId, final String editPostNumber,
            final String remark
    )
            throws SQLException;

    /**
     * The amounts here are double. createSpBudgetAccumulation takes long, so moving an amount from
     * one to the other needs an explicit cast: (long) 1250.75 becomes 1250, dropping the fraction.
     */
    void createSpBudgetExpenditure(
            Connection connection, final int projKey, final int companyKey,
            final int valuateTypeKey, final int taskKey, final int modKey,
            final int modAttribute, final int reportKey, final double worker, final double travel,
            final double perPerson, final double meeting, final double proc,
            final double procMeal, final double board, final double plugIn,
            final double equip, final String documentNumber, final int seqNo)
            throws SQLException;

    /**
     * The amount order is worker, travel, perPerson, meeting, board, load, proc, equip.
     * updateSpBudgetAccumulation instead places proc right after meeting, and since all are long,
     * a copied argument list compiles with values in the wrong slots.
     */
    void createSpBudgetAccumulation(
            Connection connection, final int projKey, final int valuateAccountKey,
            final String port, final int pKey, final int rKey,
            final int reportId, final int cNo, final long worker,
            final long travel, final long perPerson, final long meeting,
            final long board, final long load, final long proc,
            final long equip, final String recoduId)
            throws SQLException;

    /**
     * prep, directEq and total are long, passed in that order. updateSpBudgetSettlement later
     * takes labFund, fee and pCost, also as long.
     */
    void createSpBudgetSettlement(
            Connection con, final int projKey, final int prodKey,
            final int taskPMKey, final int lab, final int modKey,
            final String pName, final String pCode, final long prep,
            final long directEq, final long total, final int mdAttr,
            final String recordId)
            throws SQLException;

    void createSpReportAdditionalAttr(
            Connection con, final int company, final int conversation,
            final int parsekey, final int cXXid, final int idno,
            final int attilaKey, final int cNo, final long eData,
            final String code1, final String code)
            throws SQLException;

    /**
     * Shares its first six ints and vendorCode with createSpOwnedCurriculumFund. The two then
     * diverge, so the calls cannot be swapped.
     */
    void createSpOwnedVendorFund(
            Connection con, final int cKey, final int prKey,
            final int rKey, final int vendorNumber, final int cKeyV,
            final int cCat, final String vendorCode, final long vendEn,
            final long cd, final String recordNumber, final int attributeNo,
            final String recordId)
            throws SQLException;


    void createSpOwnedCurriculumFund(
            Connection con, final int cKey, final int prKey,
            final int rKey, final int vendorNumber, final int cKeyV,
            final int cCat, final String vendorCode, final int termKey,
            final int sPKey, final int modKey, final int eQam,
            final long eData, final String recordInfo, final int attributeNo,
            final String recordId)
            throws SQLException;


    /**
     * Takes (int, int, String), the same shape as updateSpProjSettings, whose first int is named
     * rootKey.
     */
    void createSpProjSettings(
            Connection connection,
            final int cKey,
            final int pKey,
            final String setting)
            throws SQLException;
    
    /**
     * Carries no seqNo or miId. Ordering is changed separately through
     * updateSpManpowerRequirementSeqNo.
     */
    void updateSpManpowerRequirement(
            Connection con,
            final int modKey,
            final String name,
            final int isSigned,
            final int type,
            final String companyCode,
            final int mutedAt,
            final int finishedAt,
            final int periodCount,
            final String tPTCode,
            final double sallary,
            final int employNumber,
            final String bankAccount,
            final double period,
            final int total,
            final String remark)
            throws SQLException;

    /**
     * Takes seqNo and level inside the update itself, unlike the entity types that have a separate
     * seqNo setter.
     */
    void updateSpBudget(
            Connection con, final int modKey,
            final int modAttribute,
            final int parentKey,
            final String name,
            final int seqNo,
            final String IOAcctAId,
            final int ioAAttr,
            final String fundCode,
            final double budget,
            final double director,
            final double debt,
            final double interest,
            final double bureau,
            final double others,
            final String detail,
            final int level,
            final String miId)
            throws SQLException;

    /**
     * SpBudget is removed with a delete here. There is no archive method for it in this interface,
     * unlike most other record types.
     */
    void deleteSpBudget(
            Connection con,
            final int objKey
    )
            throws SQLException;

    /**
     * Identical to createSpProjAdditionalAttr's list minus the trailing miId. Any field added to
     * one of the two must be added in the same position to the other.
     */
    void updateSpProjAdditionalAttr(
            Connection conn,
            final int projectKey,
            final int companyKey,
            final int parentKey,
            final int labelKey,
            final int versionKey,
            final int planStartAt,
            final int planFinishAt,
            final double planCost,
            final String planRemark,
            final String actualStartAt,
            final String actualFinishAt,
            final String actualDayCount,
            final String actualRemark,
            final String applicantIdno,
            final String applicantName,
            final String commissionedFundUnitCode,
            final int commissionedFundDisburserCode,
            final String commissionedFundPayerCode,
            final String commissionedFundRemark,
            final String draftingAt,
            final int landedAt,
            final int commissionedSignedAt,
            final double commissionedFund,
            final double internalFund,
            final double matchFund,
            final double externalFund,
            final double adjList,
            final double adjList2,
            final int partTimeMonthStartAt,
            final int partTimeMonthFinishAt,
            final double partTimeMonthSalary,
            final double partTimeLaborCost,
            final double partTimePrivateEquityFund,
            final double partTimePublicSector,
            final int uninspiredMonthStartAt,
            final int uninspiredMonthFinishAt,
            final int uninspiredMonthDayCount,
            final double uninspiredMonthCost,
            final int labRoomFinishAt,
            final int labRoomRecoveredAt,
            final int labRoomMonthCount,
            final double labRoomFund,
            final double labRoomDisposableFund,
            final double moduleFund,
            final int moduleTotalYear,
            final double moduleCost,
            final String moduleCategoryCode,
            final String moduleRemark,
            final String moduleAmount
    )
            throws SQLException;

    /**
     * productKey is a String here, though createSpSubproject takes it as an int, and modKey comes
     * last.
     */
    void updateSpSubproject(
            Connection con,
            final int objKey,
            final String productKey,
            final String projName,
            final String remark,
            final double cost,
            final double newInv,
            final double updateInv,
            final double expandInv,
            final double updateTaskInv,
            final double otherInv,
            final double total,
            final double aReviewedCost,
            final double grantsBudget,
            final double budgetJ,
            final double budgetP,
            final double budgetO,
            final int modKey)
            throws SQLException;

    /**
     * modifiedAt is declared double and userKey String here. Callers pass those types even though
     * the same names appear as int or Timestamp elsewhere.
     */
    void updateSpWorkingProgress(
            Connection conn,
            final int projectKey,
            final int processKey,
            final int recordId,
            final double modifiedAt,
            final String registerMobile,
            final String userKey)
            throws SQLException;

    /**
     * Points attachment attachObjKey at the new parent newParentKey and stores the given values;
     * modifiedAt is a Timestamp supplied by the caller.
     */
    void updateSpAttachment(
            Connection conn,
            final int attachObjKey,
            final int newParentKey,
            final Timestamp modifiedAt,
            final int fileSize,
            final String attachSummary,
            final String appLongData,
            final String appShortData)
            throws SQLException;

    /**
     * Keyed by manpowerKey, and its field list shares nothing with
     * createSpManpowerRequirementChange. The two calls therefore cannot be fed from the same
     * argument set.
     */
    void updateSpManpowerRequirementChange(
            Connection con, int manpowerKey,
            String identificationNumbers, int nationality, int gender, String name,
            int educationQualifications, int graduationYear, int graduationMonth,
            String experience, double workingSeniority, int officialRank, String post,
            double investedMonth, int employedState, double changedMonth,
            int changedReason, int changedAt, String changedNote)
            throws SQLException;

    /**
     * objKey is a String here, while the archive and seqNo methods for SpSubprojectInfo take it as
     * int.
     */
    void updateSpSubprojectInfo(
            Connection con, int projKey,
            String objKey, String elecTypeImg,
            int email, int rCompanyIdno,
            String residentialCompany, String residentialAddress,
            double electExpenseBudget,
            double ePS, double schedPerHour,
            double dSgPerHour, String rBudgetAt,
            int modAttribute)
            throws SQLException;

    /**
     * modifiedAt is a Timestamp, status a String and archived an int. appTask is a String, unlike
     * createProjVersion.
     */
    void updateProjVersion(
    		Connection con, final int projKey, final int modKey,
    		final Timestamp modifiedAt, final String archiveBid,
    		final String status, final int archived, final String appTask,
    		final String appUnit, final String miId)
    				throws SQLException;

    void updateSpPhaseReport(
    		Connection con, final int projKey,
    		final int objKey, final String registerMobile,
    		final String transientAt)
    				throws SQLException;

	/**
	 * Takes no time argument, so whatever finish value it writes is chosen inside the
	 * implementation, not by the caller.
	 */
	void updateSpPhaseReportFinishAt(Connection con, final int projKey, final int objKey) 
			throws SQLException;
	
    void updateSpResearchAchievement(
    		Connection conn,
    		final int objKey,
    		final String companyku,
    		final String personku,
    		final String statusku,
    		final String changeku,
    		final String accuracyku,
    		final String cNo,
    		final String serviceBhv,
    		final String serviceBhvld,
    		final String xda8)
    				throws SQLException;

    /**
     * Keeps the nine double amounts in the same order as createSpBudgetExpenditure, then adds
     * meId.
     */
    void updateSpBudgetExpenditure(
    		Connection conn, final int objKey, final double worker,
    		final double travel, final double perPerson,
    		final double meeting, final double proc,
    		final double procMeal, final double board,
    		final double plugIn, final double equip,
    		final String meId)
    				throws SQLException;

    /**
     * Amount order here is worker, travel, perPerson, meeting, proc, board, load, equip. It
     * differs from createSpBudgetAccumulation in where proc sits.
     */
    void updateSpBudgetAccumulation(
    		Connection conn, final int objKey, final long worker,
    		final long travel, final long perPerson,
    		final long meeting, final long proc,
    		final long board, final long load,
    		final long equip,
    		final String workflowId)
    				throws SQLException;

    /**
     * Carries only four amounts (worker, travel, perPerson, meeting) along with port, reportId and
     * cNo. It is keyed by modKey rather than objKey.
     */
    void updateAllSpBudgetAccumulationByObjKey(
    		Connection con, final int modKey, final String port,
    		final int reportId, final int cNo, final long worker,
    		final long travel, final long perPerson,
    		final long meeting)
    				throws SQLException;

    void updateSpBudgetSettlement(
    		Connection con, final int objKey, final String pName,
    		final long labFund,
    		final long fee, final long pCost)
    				throws SQLException;

    /**
     * Writes labFund by modKey and lab. The objKey-based updateSpBudgetSettlement above covers the
     * other settlement fields.
     */
    void updateSpBudgetSettlementByOriginalSettlementKey(
    		Connection con, final int modKey, final int lab,
    		final long labFund)
    				throws SQLException;

    void updateSpReportAdditionalAttr(
            Connection con, final int objKey, final int company,
            final int conversation, final int parsekey,
            final int cNo, final long eData,
            final String code1, final String code)
            throws SQLException;

    /**
     * Takes two long amounts, eData then cd, between two Strings. Both amounts share a type, so
     * their order is not checked by the compiler.
     */
    void updateSpOwnedVendorFund(
            Connection con, final int idPy1Id,
            final String codeNumber, final long eData, final long cd,
            final String codekey)
            throws SQLException;

    /**
     * The curriculum-fund update carries vendorCode, gradeKey, sPKey, modKey, eQam and eData. That
     * field set differs from updateSpOwnedVendorFund.
     */
    void updateSpOwnedCurriculumFund(
            Connection conn,
            final int objKey,
            final String vendorCode,
            final int gradeKey,
            final int sPKey,
            final int modKey,
            final int eQam,
            final long eData,
            final String connector
    )
            throws SQLException;

    /**
     * Returns the number of tasks under parentTaskKey as an int without loading them.
     * countActiveSPTaskByParent takes the same three arguments and differs only by name.
     */
    int countSPTaskByParent(Connection con, int projectKey, int parentTaskKey)
            throws SQLException;

    int countActiveSPTaskByParent(Connection connection, int projectKey, int parentKey) throws SQLException;



    /**
     * Sets one row's seqNo per call, and the same (Connection, int objKey, int seqNo) shape
     * repeats for the other orderable types. Reordering n rows takes n calls, ideally on one
     * connection so they share a transaction.
     */
    void updateSpManpowerRequirementSeqNo(
            Connection con,
            final int objKey,
            final int seqNo)
            throws SQLException;

    void updateSpSubprojectSeqNo(
            Connection con,
            final int objKey,
            final int seqNo)
            throws SQLException;

    void updateSpManpowerRequirementChangeSeqNo(
            Connection con,
            final int objKey,
            final int seqNo)
            throws SQLException;

    void updateSpSubprojectInfoSeqNo(
            Connection con,
            final int objKey,
            final int seqNo)
            throws SQLException;

    void updateSpResearchAchievementSeqNo(
            Connection con,
            final int objKey,
            final int seqNo)
            throws SQLException;

    /**
     * Takes projKey and aspKey, the same leading pair as loadSpAppropriatedProgressReportByRange.
     * The next method adds startYear and endYear.
     */
    void deleteSpAppropriatedProgressReports(
            Connection con,
            final int projKey,
            final int aspkey
    )
            throws SQLException;

    /**
     * startYear and endYear are plain ints in that order, so passing them reversed compiles. The
     * range semantics are set by the implementation.
     */
    void deleteSpAppropriatedProgressReportNotRangeAt(
            final Connection con,
            final int projKey,
            final int aspKey,
            final int startYear,
            final int endYear
    )
            throws SQLException;

    /**
     * Archive methods for single records take only objKey; archiveProjVersion is the exception and
     * also takes modKey.
     */
    void archiveSpManpowerRequirement(
            Connection con,
            final int objKey)
            throws SQLException;

    void archiveSpSubproject(
            Connection con,
            final int objKey)
            throws SQLException;

    /**
     * Archives subprojects matched by projectKey, modKey and laborTaskKey in one call, instead of
     * one objKey at a time.
     */
    void archiveSpSubprojectsByOriginalLaborTaskKey(
            Connection con,
            final int projectKey,
            final int modKey,
            final int laborTaskKey)
            throws SQLException;

    void archiveSpManpowerRequirementChange(Connection conn, final int objKey)
            throws SQLException;

    void archiveSpSubprojectInfo(Connection conn, final int objKey)
            throws SQLException;

    void archiveSpResearchAchievement(Connection conn, final int objKey)
            throws SQLException;

    void archiveSpBudgetExpenditure(Connection conn, final int objKey)
            throws SQLException;

    void archiveSpBudgetSettlement(Connection conn, final int objKey)
            throws SQLException;

    void archiveSpOwnedVendorFund(Connection conn, final int objKey)
            throws SQLException;

    void archiveProjVersion(Connection con, final int objKey, final int modKey)
            throws SQLException;

    void updateSpOwnedVendorFundSeqNo(Connection conn, final int objKey, final int seqNo)
            throws SQLException;

    void archiveSpOwnedCurriculumFund(Connection conn, final int objKey)
            throws SQLException;

    void updateSpOwnedCurriculumFundSeqNo(Connection conn, final int objKey, final int seqNo)
            throws SQLException;

    /**
     * Shares its exact signature with disableSpSubproject, so the method name is the only
     * difference between enabling and disabling.
     */
    void enableSpSubproject(Connection conn, final int objKey, final int modKey)
            throws SQLException;

    void disableSpSubproject(Connection conn, final int objKey, final int modKey)
            throws SQLException;

    /**
     * Takes a start and a finish Timestamp alongside objKey and cKey. Passing the two Timestamps
     * in reverse order still compiles.
     */
    void deleteSpAttachment(Connection conn,
                            final int objKey,
                            final int cKey,
                            final Timestamp start,
                            final Timestamp finish)
            throws SQLException;

    /**
     * Archives attachments by project, report key and modKey as a group. It complements
     * createSpAttachment's per-row reportKey.
     */
    void archiveSpAttachmentsByReportKey(Connection con, final int projKey, final int objKey, final int modKey)
            throws SQLException;

    /**
     * Mirrors createSpProjSettings' (int, int, String) shape with the first int named rootKey.
     */
    void updateSpProjSettings(
            Connection connection,
            final int rootKey,
            final int pKey,
            final String setting)
            throws SQLException;

    /**
     * Takes only objKey. The archived set is read back through
     * loadArchivedSpPhaseReportsByProjKey.
     */
    void archiveSpPhaseReport(Connection con, final int objKey)
            throws SQLException;

}
