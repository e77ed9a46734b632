package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.SpSubproject;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {
    private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);
    // dao
    @Autowired
    private SPProjDaoIF spProjDao;
    // data source
    @Autowired
    private DataSource tmDB;
    @Autowired
    protected DBUtil dbUtil;

    /** --------------------[ SpBudget ]-------------------- */
    
    protected SpBudget newSpBudgetInstance(User user, int projObjKey, int parentObjKey, int version) {
        // The budget key is assigned now, before any row exists, so createSpBudget inserts with
        // this key. Funds and percents start at 0, and subjects start at -1.
        SpBudget ret =
                new SpBudget(
                        projObjKey, parentObjKey, version, "", "", "",
                        genSpKey(null), // int budgetKey,
                        user.getUserKey(), // int createdByKey,
                        user.getUserID(), // String createdByCode,
                        user.getUserName(), // String createdByName,
                        null, // String createdDttm,
                        -1, // int order1Subject,
                        -1, // int order2Subject,
                        "", // String order2SubjectExt,
                        -1, // int order3Subject,
                        "", // String order3SubjectExt,
                        -1, // int order4Subject,
                        "", // String order4SubjectExt,
                        0d, // double idbFund,
                        0d, // double idbFundPercent,
                        0d, // double ownedFund,
                        0d, // double ownedFundPercent,
                        0d, // double fundSum,
                        0d, // double fundSumPercent,
                        "", // String valuateDesc,
                        Integer.MAX_VALUE - 100, // int seqNo,
                        "N" // String isArchivedFlag
        );
        return ret;
    }
    
    /**
     * Stores one budget row and inserts or updates it by isStoredInDb(). With a null conn this
     * method opens, commits, rolls back and closes its own connection. With a given conn the
     * caller owns commit, rollback and close.
     */
    protected void storeSpBudget(Connection conn, SpBudget budget) throws ServerException {
        boolean isLocalTrans = conn == null;
        try {
            if (isLocalTrans) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }
            // An update never rewrites the project, parent, version, budget key or creator. Only a
            // first insert sets them.
            if (budget.isStoredInDb()) {
                spProjDao.updateSpBudget(conn, budget.getBudgetKey(), budget.getOrder1Subject(), budget.getOrder2Subject(),
                        budget.getOrder2SubjectExt(), budget.getOrder3Subject(), budget.getOrder3SubjectExt(),
                        budget.getOrder4Subject(), budget.getOrder4SubjectExt(), budget.getIdbFund(), budget.getIdbFundPercent(),
                        budget.getOwnedFund(), budget.getOwnedFundPercent(), budget.getFundSum(), budget.getFundSumPercent(),
                        budget.getValuateDesc(), budget.getSeqNo(), budget.getIsArchivedFlag());
            }
            else {
                spProjDao.createSpBudget(conn, budget.getProjObjKey(), budget.getParentObjKey(), budget.getVersion(),
                        budget.getBudgetKey(), budget.getCreatedBy(), budget.getOrder1Subject(), budget.getOrder2Subject(),
                        budget.getOrder2SubjectExt(), budget.getOrder3Subject(), budget.getOrder3SubjectExt(),
                        budget.getOrder4Subject(), budget.getOrder4SubjectExt(), budget.getIdbFund(), budget.getIdbFundPercent(),
                        budget.getOwnedFund(), budget.getOwnedFundPercent(), budget.getFundSum(), budget.getFundSumPercent(),
                        budget.getValuateDesc(), budget.getSeqNo(), budget.getIsArchivedFlag());
            }
            if (isLocalTrans) {
                conn.commit();
            }
        }
        catch (Throwable t) {
            _cat.error("updateSpBudget()", t);
            if (isLocalTrans) {
                dbUtil.rollbackQuietly(conn);
            }
            // Every failure, including a non-Exception Throwable, reaches the caller as a
            // ServerException after the rollback.
            throw convertToSercverException(t);
        }
        finally {
            if (isLocalTrans) {
                dbUtil.closeQuietly(conn);
            }
        }
    }
    
    
    
    /**
     * Returns false if either fund field fails. With a caller-supplied ve, the messages are only
     * collected and the caller decides when to throw. With a null ve, this method throws as soon
     * as any message exists.
     */
    protected boolean validateSpBudgetFormSetting(ValidationException ve, FormSetting fs, String fsNameSuffix, String snFsName,
            String snDispName, CtuResourceBundle rb) throws ValidationException {
        boolean isLocalVe = ve == null;
        if (isLocalVe) {
            ve = new ValidationException();
        }
        
        // A non-blank name becomes a prefix such as "[Item A] " on each message label. A blank or
        // null name adds no prefix.
        snDispName = (snDispName != null && !snDispName.trim().equals("")) ? "[" + snDispName.trim() + "] " : "";
        
        // idb_fund
        boolean isValid =
                BasicValidation.validateDouble(fs, "idb_fund" + fsNameSuffix,
                        snDispName + rb.getString("wm.label.sp_budget.idb_fund"), false, true, ve);
        // owned_fund
        isValid &=
                BasicValidation.validateDouble(fs, "owned_fund" + fsNameSuffix,
                        snDispName + rb.getString("wm.label.sp_budget.owned_fund"), false, true, ve);
        // 驗證失敗時要設定 label 的錯誤標記
        if (!isValid && snFsName != null && !snFsName.trim().equals("")) {
            fs.markLabel(snFsName.trim());
        }
        if (isLocalVe && ve.hasMessage()) {
            throw ve;
        }
        return isValid;
    }

    /**
     * Applies only the form fields present under the given suffix and appends one change log per
     * field. Nothing on the budget changes when validation fails.
     */
    protected void setByFormSetting(ValidationException ve, StringBuilder modLogs, SpBudget budget, FormSetting fs,
            String fsNameSuffix, String snFsName, String snDispName, CtuResourceBundle rb) throws ValidationException {
        boolean isLocalVe = ve == null;
        if (isLocalVe) {
            ve = new ValidationException();
        }
        
        if (!validateSpBudgetFormSetting(ve, fs, fsNameSuffix, snFsName, snDispName, rb)) {
            if (isLocalVe && ve.hasMessage()) {
                throw ve;
            }
            return;
        }
        
        // A null modLogs gets a local builder, so the logs written here are then dropped.
        if (modLogs == null) {
            modLogs = new StringBuilder();
        }
        
        String fsName = "order_1_subject";
        String actFsName = fsName + fsNameSuffix;
        // order_1_subject
        String oldValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder1Subject());
        if (fs.containsKey(actFsName)) {
            budget.setOrder1Subject(fs.getInt(actFsName, -1));
            
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue,
                    rb.getString("wm.label.sp_budget.subject." + budget.getOrder1Subject()), rb, true);
        }
        
        fsName = "order_2_subject";
        actFsName = fsName + fsNameSuffix;
        String fsNameExt = "order_2_subject_ext";
        String actFsNameExt = fsNameExt + fsNameSuffix;
        // order_2_subject
        oldValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder2Subject());
        // Subject 0 means a free-text subject, so its log text is "label:ext" rather than the
        // label alone.
        if (budget.getOrder2Subject() == 0) {
            oldValue += ":" + budget.getOrder2SubjectExt();
        }
        if (fs.containsKey(actFsName)) {
            budget.setOrder2Subject(fs.getInt(actFsName, -1));
        }
        // The ext field is applied after the subject field. A non-empty ext forces subject 0 even
        // when the form also picked a subject. An empty ext is stored but leaves the subject as
        // is.
        if (fs.containsKey(actFsNameExt)) {
            budget.setOrder2SubjectExt(fs.getValue(actFsNameExt));
            if (!fs.getValue(actFsNameExt).equals("")) {
                budget.setOrder2Subject(0);
            }
        }
        String newValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder2Subject());
        if (budget.getOrder2Subject() == 0) {
            newValue += ":" + budget.getOrder2SubjectExt();
        }
        if (fs.containsKey(actFsName) || fs.containsKey(actFsNameExt)) {
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, newValue, rb, true);
        }
        
        fsName = "order_3_subject";
        actFsName = fsName + fsNameSuffix;
        fsNameExt = "order_3_subject_ext";
        actFsNameExt = fsNameExt + fsNameSuffix;
        // order_3_subject
        oldValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder3Subject());
        if (budget.getOrder3Subject() == 0) {
            oldValue += ":" + budget.getOrder3SubjectExt();
        }
        if (fs.containsKey(actFsName)) {
            budget.setOrder3Subject(fs.getInt(actFsName, -1));
        }
        if (fs.containsKey(actFsNameExt)) {
            budget.setOrder3SubjectExt(fs.getValue(actFsNameExt));
            if (!fs.getValue(actFsNameExt).equals("")) {
                budget.setOrder3Subject(0);
            }
        }
        newValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder3Subject());
        if (budget.getOrder3Subject() == 0) {
            newValue += ":" + budget.getOrder3SubjectExt();
        }
        if (fs.containsKey(actFsName) || fs.containsKey(actFsNameExt)) {
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, newValue, rb, true);
        }
        
        // Kept so the fund rule below can tell whether this call changed the fourth-level subject.
        // If it did, the form's fund values are applied even for a subcontract-summed item.
        int oldOrder4Subject = budget.getOrder4Subject();
        fsName = "order_4_subject";
        actFsName = fsName + fsNameSuffix;
        fsNameExt = "order_4_subject_ext";
        actFsNameExt = fsNameExt + fsNameSuffix;
        // order_4_subject
        oldValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder4Subject());
        if (budget.getOrder4Subject() == 0) {
            oldValue += ":" + budget.getOrder4SubjectExt();
        }
        if (fs.containsKey(actFsName)) {
            budget.setOrder4Subject(fs.getInt(actFsName, -1));
        }
        if (fs.containsKey(actFsNameExt)) {
            budget.setOrder4SubjectExt(fs.getValue(actFsNameExt));
            if (!fs.getValue(actFsNameExt).equals("")) {
                budget.setOrder4Subject(0);
            }
        }
        newValue = rb.getString("wm.label.sp_budget.subject." + budget.getOrder4Subject());
        if (budget.getOrder4Subject() == 0) {
            newValue += ":" + budget.getOrder4SubjectExt();
        }
        if (fs.containsKey(actFsName) || fs.containsKey(actFsNameExt)) {
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, newValue, rb, true);
        }
        
        // idb_fund, owned_fund
        // 專案本身的預算，或未變更科目的「委辦勞務含外包」項目（其經費由外包加總），勿在此覆寫
        boolean isKeepOldFundValue = false;
        if (budget.getParentObjKey() == budget.getProjObjKey()
                || (oldOrder4Subject == budget.getOrder4Subject() && this.isCommissionedLaborInclueSubcontractBudget(budget))) {
            isKeepOldFundValue = true;
        }
        fsName = "idb_fund";
        actFsName = fsName + fsNameSuffix;
        // idb_fund
        oldValue = "" + budget.getIdbFund();
        // When the old fund is kept, the form value is ignored and no change log is written for
        // it.
        if (fs.containsKey(actFsName) && !isKeepOldFundValue) {
            budget.setIdbFund(fs.getDouble(actFsName, 0d, budget.getIdbFund(), 3));
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, budget.getIdbFund() + "", rb,
                    true);
        }
        fsName = "owned_fund";
        actFsName = fsName + fsNameSuffix;
        // owned_fund
        oldValue = "" + budget.getOwnedFund();
        if (fs.containsKey(actFsName) && !isKeepOldFundValue) {
            budget.setOwnedFund(fs.getDouble(actFsName, 0d, budget.getOwnedFund(), 3));
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, budget.getOwnedFund() + "", rb,
                    true);
        }
        
        fsName = "valuate_description";
        actFsName = fsName + fsNameSuffix;
        // valuate_description
        oldValue = "" + budget.getValuateDesc();
        if (fs.containsKey(actFsName)) {
            budget.setValuateDesc(fs.getValue(actFsName));
            LogUtil.makeChangeLog(modLogs, rb.getString("wm.label.sp_budget." + fsName), oldValue, budget.getValuateDesc(), rb,
                    false);
        }
    }
    
    
    /**
     * A null becomes a bare ServerException. A ServerException is returned as is, so it is never
     * wrapped twice.
     */
    protected ServerException convertToSercverException(Throwable t) {
        if (t == null) {
            return new ServerException();
        }
        if (t instanceof ServerException) {
            return (ServerException) t;
        }
        
        return new ServerException(t);
    }

    /**
     * For callers that must not fail on recalculation. A ServerException is only logged, and any
     * rollback has already been done by reCalcBudgets.
     */
    @Override
    public void reCalcBudgetsButCoverException(int companyKey, int projObjKey, int parentObjKey, int version) {
        try {
            this.reCalcBudgets(null, companyKey, projObjKey, parentObjKey, version);
        }
        catch (ServerException e) {
            _cat.error("reCalcBudgetsButCoverException()", e);
        }
    }
    
    /**
     * Recomputes percents, subtotals and the project total (subject -10) for one parent and
     * version. Only rows whose values changed are written. All writes share one connection, so a
     * local transaction commits all of them or none.
     */
    @Override
    public void reCalcBudgets(Connection conn, int companyKey, int projObjKey, int parentObjKey, int version)
            throws ServerException {
        boolean isLocalTrans = conn == null;
        try {
            if (isLocalTrans) {
                conn = tmDB.getConnection();
                conn.setAutoCommit(false);
            }

            SPProjectBase spProjBase = this.getSPProjBase(conn, companyKey, projObjKey, version);
            double spProjFund = this.getSpProjFundSum4Budget(spProjBase);
            
            List<Integer> rootSubjects = getNonPseudoRootBudgetSubjectsByValuateType(spProjBase.getValuateType());
            List<Integer> taxRootSubjects = getTaxRootBudgetSubjectsByValuateType(spProjBase.getValuateType());
            Map<Integer, List<SpBudget>> rootSubjectM2Budgets = this.getRootSubjectM2SpBudget(conn, projObjKey, version, parentObjKey);
            
            // A set, so a budget reached twice through the subtotal and total passes is stored
            // once.
            Set<SpBudget> ret_modifiedBudgets = new HashSet<SpBudget>();
            List<SpBudget> subtotalBudgets = new ArrayList<SpBudget>();
            // 計算各科目小計及對應 subBudget 的 percent
            for (int rootSubject : rootSubjects) {
                if (!rootSubjectM2Budgets.containsKey(rootSubject)) {
                    continue;
                }
                List<SpBudget> subBudgets = rootSubjectM2Budgets.get(rootSubject);
                // A subtotal row is keyed by the negated root subject; for example, root 3 has its
                // subtotal under -3. A root with no subtotal row only gets its percents, and its
                // funds do not reach the project total.
                int subtotalRootSubject = -1 * rootSubject;
                if (rootSubjectM2Budgets.containsKey(subtotalRootSubject) &&
                        !rootSubjectM2Budgets.get(subtotalRootSubject).isEmpty()) {
                    SpBudget subtotalBudget = rootSubjectM2Budgets.get(subtotalRootSubject).get(0);
                    this.reCalcBudgets_calcSubtotal(subtotalBudget, subBudgets, spProjFund, ret_modifiedBudgets);
                    subtotalBudgets.add(subtotalBudget);
                }
                else {
                    for (SpBudget subBudget : subBudgets) {
                        this.reCalcBudgets_calcSubBudget(subBudget, spProjFund, ret_modifiedBudgets);
                    }
                }
            }
            // 計算稅金的 percent
            for (int rootSubject : taxRootSubjects) {
                if (rootSubjectM2Budgets.containsKey(rootSubject) &&
                        !rootSubjectM2Budgets.get(rootSubject).isEmpty()) {
                    SpBudget taxBudget = rootSubjectM2Budgets.get(rootSubject).get(0);
                    this.reCalcBudgets_calcSubBudget(taxBudget, spProjFund, ret_modifiedBudgets);
                    // Tax rows are added beside the subtotals, so the -10 total sums every
                    // subtotal plus tax.
                    subtotalBudgets.add(taxBudget);
                }
            }
            // 計算專案總計 (科目 -10) = 各小計及稅金的加總
            if (rootSubjectM2Budgets.containsKey(-10) &&
                    !rootSubjectM2Budgets.get(-10).isEmpty()) {
                SpBudget projBudget = rootSubjectM2Budgets.get(-10).get(0);
                this.reCalcBudgets_calcSubtotal(projBudget, subtotalBudgets, spProjFund, ret_modifiedBudgets);
            }
            
            for (SpBudget budget : ret_modifiedBudgets) {
                this.storeSpBudget(conn, budget);
            }
            if (isLocalTrans) {               
                conn.commit();
            }
        }
        catch (Throwable t) {
            _cat.error("reCalcBudgets()", t);
            if (isLocalTrans) {
                dbUtil.rollbackQuietly(conn);
            }
            throw convertToSercverException(t);
        }
        finally {
            if (isLocalTrans) {
                dbUtil.closeQuietly(conn);
            }
        }
    }
    
    /**
     * Sums unarchived children's funds, each step rounded to 3 places, into the subtotal, then
     * sets its percents of spProjFund.
     */
    @Override
    public void reCalcBudgets_calcSubtotal(SpBudget subtotalBudget, List<SpBudget> subBudgets,
            double spProjFund, Set<SpBudget> ret_modifiedBudgets) {
        double idbFund = 0;
        double ownedFund = 0;
        for (SpBudget subBudget : subBudgets) {
            this.reCalcBudgets_calcSubBudget(subBudget, spProjFund, ret_modifiedBudgets);
            // Archived children are still passed to calcSubBudget, which skips them, and they add
            // nothing to the sum.
            if (subBudget.isArchived()) {
                continue;
            }
            idbFund = CtuUtil.round(idbFund + subBudget.getIdbFund(), 3);
            ownedFund = CtuUtil.round(ownedFund + subBudget.getOwnedFund(), 3);
        }
        // An archived subtotal is left unchanged, but its children have already been recalculated
        // above.
        if (subtotalBudget.isArchived()) {
            return;
        }
        
        // A project fund of 0 gives 0% instead of dividing by zero. For example, idbFund 25 with
        // spProjFund 200 gives 12.5.
        double idbFundPercent = (spProjFund == 0) ? 0 : CtuUtil.round(100 * idbFund / spProjFund, 2);
        double ownedFundPercent = (spProjFund == 0) ? 0 : CtuUtil.round(100 * ownedFund / spProjFund, 2);
        double fundSum = CtuUtil.round(idbFund + ownedFund, 3);
        double fundSumPercent = (spProjFund == 0) ? 0 : CtuUtil.round(100 * fundSum / spProjFund, 2);
        // Exact comparison is used so that unchanged rows are not written.
        boolean beModified =
                (idbFund != subtotalBudget.getIdbFund()) || (ownedFund != subtotalBudget.getOwnedFund()) ||
                (idbFundPercent != subtotalBudget.getIdbFundPercent()) || (ownedFundPercent != subtotalBudget.getOwnedFundPercent()) ||
                (fundSum != subtotalBudget.getFundSum()) || (fundSumPercent != subtotalBudget.getFundSumPercent());
        if (beModified) {
            subtotalBudget.setIdbFund(idbFund);
            subtotalBudget.setIdbFundPercent(idbFundPercent);
            subtotalBudget.setOwnedFund(ownedFund);
            subtotalBudget.setOwnedFundPercent(ownedFundPercent);
            subtotalBudget.setFundSum(fundSum);
            subtotalBudget.setFundSumPercent(fundSumPercent);
            
            ret_modifiedBudgets.add(subtotalBudget);
        }
    }

    /**
     * Leaves the sub-budget's own funds as they are and derives fundSum and the three percents
     * from them. Archived rows are never touched.
     */
    @Override
    public void reCalcBudgets_calcSubBudget(SpBudget subBudget, double spProjFund, Set<SpBudget> ret_modifiedBudgets) {
        if (subBudget.isArchived()) {
            return;
        }
        
        double idbFundPercent =
                (spProjFund == 0) ? 0 : CtuUtil.round(100 * subBudget.getIdbFund() / spProjFund, 2);
        double ownedFundPercent =
                (spProjFund == 0) ? 0 : CtuUtil.round(100 * subBudget.getOwnedFund() / spProjFund, 2);
        double fundSum = CtuUtil.round(subBudget.getIdbFund() + subBudget.getOwnedFund(), 3);
        double fundSumPercent =
                (spProjFund == 0) ? 0 : CtuUtil.round(100 * fundSum / spProjFund, 2);
        boolean beModified =
                (idbFundPercent != subBudget.getIdbFundPercent()) || (ownedFundPercent != subBudget.getOwnedFundPercent()) ||
                (fundSum != subBudget.getFundSum()) || (fundSumPercent != subBudget.getFundSumPercent());
        if (beModified) {
            subBudget.setIdbFundPercent(idbFundPercent);
            subBudget.setOwnedFundPercent(ownedFundPercent);
            subBudget.setFundSum(fundSum);
            subBudget.setFundSumPercent(fundSumPercent);
            
            ret_modifiedBudgets.add(subBudget);
        }
    }
    
    @Override
    public void reCalcBudget_calcBudgetIncludeSubcontract(int companyKey, int projObjKey, int version, int parentObjKey,
            boolean includeTax) throws ServerException {
        // Returns quietly when this parent has no commissioned-labor-including-subcontract budget.
        SpBudget spBudgetIncludeSubcontract =
                this.getSpBudgetOfCommissionedLaborIncludeSubcontract(null, projObjKey, parentObjKey, version);
        if (spBudgetIncludeSubcontract == null) {
            return;
        }
        
        // 加總原勞務項目為 parentObjKey 的外包子計畫經費
        List<SpSubproject> allSpSubprojList = this.getAllSpSubprojByParentKey(projObjKey, projObjKey, version, false);
        double idbFund = 0;
        double ownedFund = 0;
        for (SpSubproject spSubproj : allSpSubprojList) {
            // Only subprojects split from the labor task parentObjKey count. A field for which
            // isNullSpValue holds adds nothing.
            if (spSubproj.getOriginalLaborTaskKey() != parentObjKey) {
                continue;
            }
            if (!this.isNullSpValue(spSubproj.getCommissionedFund())) {
                idbFund += spSubproj.getCommissionedFund();
            }
            if (!this.isNullSpValue(spSubproj.getOwnedFund())) {
                ownedFund += spSubproj.getOwnedFund();
            }
            // Without tax, each subproject's business tax is taken off its funds. For example,
            // commissioned 1000 with business tax 50 adds 950.
            if (!includeTax) {
                if (!this.isNullSpValue(spSubproj.getBusinessTaxCommissionedFund())) {
                    idbFund -= spSubproj.getBusinessTaxCommissionedFund();
                }
                if (!this.isNullSpValue(spSubproj.getBusinessTaxOwnedFund())) {
                    ownedFund -= spSubproj.getBusinessTaxOwnedFund();
                }
            }
        }
        spBudgetIncludeSubcontract.setIdbFund(idbFund);
        spBudgetIncludeSubcontract.setOwnedFund(ownedFund);
        
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            // Auto-commit is on and storeSpBudget does not commit a given connection, so the
            // single write is committed at once.
            conn.setAutoCommit(true);
            this.storeSpBudget(conn, spBudgetIncludeSubcontract);
        }
        catch (Exception e) {
            _cat.warn("reCalcBudget_calcBudgetIncludeSubcontract failed!", e);
            throw new ServerException(e);
        }
        finally {
            dbUtil.closeQuietly(conn);
        }
        
        // Runs after the connection above is closed, so it reads the new funds. Its failures are
        // only logged, and the stored funds remain.
        this.reCalcBudgetsButCoverException(companyKey, projObjKey, parentObjKey, version);
    }
    
    @Override
    public boolean isSpBudgetEnabled(SPProjectBase spProjBase) {
        switch (spProjBase.getValuateType()) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }
    
    @Override
    public boolean equalsGovFund(SPProjectBase spProjBase, SpBudget budget) {
        if (spProjBase == null || budget == null) {
            return false;
        }
        if ((spProjBase.getProjObjKey() == budget.getProjObjKey()) &&
                (budget.getOrder1Subject() == -10)) {
            return (this.getSpProjGovFund4Budget(spProjBase) == budget.getIdbFund());
        }
        return false;
    }

    @Override
    public boolean equalsOwnedFund(SPProjectBase spProjBase, SpBudget budget) {
        if (spProjBase == null || budget == null) {
            return false;
        }
        if ((spProjBase.getProjObjKey() == budget.getProjObjKey()) &&
                (budget.getOrder1Subject() == -10)) {
            return (this.getSpProjOwnedFund4Budget(spProjBase) == budget.getOwnedFund());
        }
        return false;
    }
    
    @Override
    public double getSpProjGovFund4Budget(SPProjectBase spProjBase) {
        double ret = 0;
        // Types 2 and 3 fall through to case 1. For example, with grants 100, commissioned 50 and
        // others 10, type 2 gives 160, type 1 gives 60 and other types give 0.
        switch (spProjBase.getValuateType()) {
            case 2:
            case 3:
                // 類型 2、3 另含補助款，再接續加上委辦與其他經費
                ret = CtuUtil.round(ret + spProjBase.getGovGrantsFund(), 3);
            case 1:
                ret = CtuUtil.round(ret + spProjBase.getGovCommissionedFund(), 3);
                ret = CtuUtil.round(ret + spProjBase.getGovOthersFund(), 3);
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public double getSpProjOwnedFund4Budget(SPProjectBase spProjBase) {
        double ret = 0;
        switch (spProjBase.getValuateType()) {
            case 1:
            case 2:
            case 3:
                ret = CtuUtil.round(spProjBase.getGovOwnedFund(), 3);
                break;
            default:
                break;
        }
        return ret;
    }
    
    /**
     * This total is the base that every budget percent is divided by.
     */
    @Override
    public double getSpProjFundSum4Budget(SPProjectBase spProjBase) {
        return CtuUtil.round(this.getSpProjGovFund4Budget(spProjBase) + this.getSpProjOwnedFund4Budget(spProjBase), 3);
    }

    
}
