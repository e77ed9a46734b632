package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetSettlement;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {

    private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

    @Autowired private SPProjDaoIF spProjDao;
    @Autowired private DataSource tmDB;
    @Autowired protected DBUtil dbUtil;
    @Autowired private TopicIF topicIF;

    /**
     * Rolls child budget accumulation rows up into summary rows for one report. "O" writes a -13
     * row under each level-1 spec package. "I" writes one row per level-2 parent and a root row
     * with key 0. A null type returns at once, and any other type changes nothing.
     */
    @Override
    public void recalculateSpBudgetAccumulation(Connection conn, User user, Project proj,
    		int reportKey, String accumulationType /*O and I*/) throws ServerException {
    	// proj is dereferenced before the null check on accumulationType, so proj must be non-null
    	// even when nothing is recalculated.
    	int projObjKey = proj.getProjObjKey();

    	if(accumulationType == null) { return; }
    	// A non-null conn means the caller owns the transaction. This method then never commits,
    	// rolls back or closes it, so the caller must roll back if the ServerException below is
    	// thrown.
    	boolean isInBatchMode = conn != null;
    	try {
    		if(!isInBatchMode) {
    			conn = tmDB.getConnection();
    			conn.setAutoCommit(false);}

    		List<SpBudgetAccumulation> allSpBaList = getAllSpBudgetAccumulationByReportKey(conn, projObjKey, accumulationType, reportKey);

    		if(accumulationType.equals("O")) {
    			List<WorkPackage> limitedLevel1SpecWorkPackageList = topicIF.getSpecWorkPackageByLimitedTreeLevel(proj, user, false, false, false, true, 1);
    			Map<Integer, List<SpBudgetAccumulation>> spBaParentKeyMap = getSpBudgetAccumulationMapByParentKey(allSpBaList);
    			for(WorkPackage specWp:limitedLevel1SpecWorkPackageList) {
    				List<SpBudgetAccumulation> chlidSpBaList = spBaParentKeyMap.get(specWp.getWorkPackageKey());
    				// A level-1 package with no accumulation rows beneath it gets no -13 row at
    				// all.
    				if(chlidSpBaList == null) { continue; }
    				Long planGovFund = null;
    				Long planOwnedFund = null;
    				Long frozenPlanGovFund = null;
    				Long frozenPlanOwnedFund = null;
    				Long actualGovFund = null;
    				Long actualOwnedFund = null;
    				Long previousActualGovFund = null;
    				Long previousActualOwnedFund = null;

    				// obj key -13 holds the summed direct cost; 100000, 200000 and 300000 are the rows summed into it
    				SpBudgetAccumulation oldDirectCostSpBa = null;
    				for(SpBudgetAccumulation spBa:chlidSpBaList) {
    					// The -13 row is not one of the summed keys, so running this again
    					// replaces its totals instead of adding to them. If a parent has several
    					// -13 rows, only the last one found is updated.
    					if(spBa.getObjKey() == -13) {
    						oldDirectCostSpBa = spBa;}
    					if(spBa.getObjKey() == 100000 ||
    							spBa.getObjKey() == 200000 ||
    							spBa.getObjKey() == 300000) {
    						// Each field is summed only from non-null values. A field whose child
    						// values are all null stays null and is handed to getSpLongValue as
    						// null.
    						if(!isNullSpValue(spBa.getPlanGovFund())) {
    							planGovFund = CtuUtil.countLongAdd(planGovFund, spBa.getPlanGovFund()); }
    						if(!isNullSpValue(spBa.getPlanOwnedFund())) {
    							planOwnedFund = CtuUtil.countLongAdd(planOwnedFund, spBa.getPlanOwnedFund()); }

    						if(!isNullSpValue(spBa.getFrozenPlanGovFund())) {
    							frozenPlanGovFund = CtuUtil.countLongAdd(frozenPlanGovFund, spBa.getFrozenPlanGovFund()); }
    						if(!isNullSpValue(spBa.getFrozenPlanOwnedFund())) {
    							frozenPlanOwnedFund = CtuUtil.countLongAdd(frozenPlanOwnedFund, spBa.getFrozenPlanOwnedFund()); }

    						if(!isNullSpValue(spBa.getActualGovFund())) {
    							actualGovFund = CtuUtil.countLongAdd(actualGovFund, spBa.getActualGovFund()); }
    						if(!isNullSpValue(spBa.getActualOwnedFund())) {
    							actualOwnedFund = CtuUtil.countLongAdd(actualOwnedFund, spBa.getActualOwnedFund()); }

    						if(!isNullSpValue(spBa.getPreviousActualGovFund())) {
    							previousActualGovFund = CtuUtil.countLongAdd(previousActualGovFund, spBa.getPreviousActualGovFund()); }
    						if(!isNullSpValue(spBa.getPreviousActualOwnedFund())) {
    							previousActualOwnedFund = CtuUtil.countLongAdd(previousActualOwnedFund, spBa.getPreviousActualOwnedFund()); } } }

    				if(oldDirectCostSpBa == null) {
    					spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), accumulationType,
    							-13,
    							specWp.getWorkPackageKey(),
    							reportKey, user.getUserKey(),
    							getSpLongValue(planGovFund),
    							getSpLongValue(planOwnedFund),
    							getSpLongValue(frozenPlanGovFund),
    							getSpLongValue(frozenPlanOwnedFund),
    							getSpLongValue(actualGovFund),
    							getSpLongValue(actualOwnedFund),
    							getSpLongValue(previousActualGovFund),
    							getSpLongValue(previousActualOwnedFund),
    							""); }
    				else {
    					spProjDao.updateSpBudgetAccumulation(conn, oldDirectCostSpBa.getBudgetAccumulationKey(),
    							getSpLongValue(planGovFund),
    							getSpLongValue(planOwnedFund),
    							getSpLongValue(frozenPlanGovFund),
    							getSpLongValue(frozenPlanOwnedFund),
    							getSpLongValue(actualGovFund),
    							getSpLongValue(actualOwnedFund),
    							getSpLongValue(previousActualGovFund),
    							getSpLongValue(previousActualOwnedFund),
    							oldDirectCostSpBa.getNote()); } } }
    		else if(accumulationType.equals("I")) {
    			List<WorkPackage> limitedLevel2SpecWorkPackageList = topicIF.getSpecWorkPackageByLimitedTreeLevel(proj, user, false, false, false, true, 2);
    			Map<Integer, List<WorkPackage>> progressTaskBaseParentKeyMap = topicIF.getWorkPackageMapByParentObjKey(limitedLevel2SpecWorkPackageList);
    			Map<Integer, SpBudgetAccumulation> spBaObjKeyMap = getSingleSpBudgetAccumulationMapByObjKey(allSpBaList);

    			Long rootPlanGovFund = null;
    			Long rootPlanOwnedFund = null;
    			Long rootFrozenPlanGovFund = null;
    			Long rootFrozenPlanOwnedFund = null;
    			Long rootActualGovFund = null;
    			Long rootActualOwnedFund = null;
    			Long rootPreviousActualGovFund = null;
    			Long rootPreviousActualOwnedFund = null;

    			for(Integer parentKey:progressTaskBaseParentKeyMap.keySet()) {
    				List<WorkPackage> childSpecWpList = null;
    				// Parent keys of zero or below, and the project's own key, get no row of their
    				// own. Their children therefore reach neither a parent total nor the root
    				// total.
    				if(parentKey.intValue() > 0 && parentKey.intValue() != projObjKey && (childSpecWpList = progressTaskBaseParentKeyMap.get(parentKey)) != null) {
    					SpBudgetAccumulation parentSpBa = spBaObjKeyMap.get(parentKey);
    					Long parentPlanGovFund = null;
    					Long parentPlanOwnedFund = null;
    					Long parentFrozenPlanGovFund = null;
    					Long parentFrozenPlanOwnedFund = null;
    					Long parentActualGovFund = null;
    					Long parentActualOwnedFund = null;
    					Long parentPreviousActualGovFund = null;
    					Long parentPreviousActualOwnedFund = null;

    					for(WorkPackage childSpecWp:childSpecWpList) {
    						SpBudgetAccumulation spBa = spBaObjKeyMap.get(childSpecWp.getWorkPackageKey());
    						// A child package without a stored row adds nothing. A parent with no
    						// such rows is still written, with all-null totals.
    						if(spBa == null) { continue; }
    						if(!isNullSpValue(spBa.getPlanGovFund())) {
    							parentPlanGovFund = CtuUtil.countLongAdd(parentPlanGovFund, spBa.getPlanGovFund());}
    						if(!isNullSpValue(spBa.getPlanOwnedFund())) {
    							parentPlanOwnedFund = CtuUtil.countLongAdd(parentPlanOwnedFund, spBa.getPlanOwnedFund()); }

    						if(!isNullSpValue(spBa.getFrozenPlanGovFund())) {
    							parentFrozenPlanGovFund = CtuUtil.countLongAdd(parentFrozenPlanGovFund, spBa.getFrozenPlanGovFund()); }
    						if(!isNullSpValue(spBa.getFrozenPlanOwnedFund())) {
    							parentFrozenPlanOwnedFund = CtuUtil.countLongAdd(parentFrozenPlanOwnedFund, spBa.getFrozenPlanOwnedFund()); }

    						if(!isNullSpValue(spBa.getActualGovFund())) {
    							parentActualGovFund = CtuUtil.countLongAdd(parentActualGovFund, spBa.getActualGovFund()); }
    						if(!isNullSpValue(spBa.getActualOwnedFund())) {
    							parentActualOwnedFund = CtuUtil.countLongAdd(parentActualOwnedFund, spBa.getActualOwnedFund()); }

    						if(!isNullSpValue(spBa.getPreviousActualGovFund())) {
    							parentPreviousActualGovFund = CtuUtil.countLongAdd(parentPreviousActualGovFund, spBa.getPreviousActualGovFund()); }
    						if(!isNullSpValue(spBa.getPreviousActualOwnedFund())) {
    							parentPreviousActualOwnedFund = CtuUtil.countLongAdd(parentPreviousActualOwnedFund, spBa.getPreviousActualOwnedFund()); } }

    					if(parentSpBa == null) {
    						spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), accumulationType,
    								parentKey, 0,
    								reportKey, user.getUserKey(),
    								getSpLongValue(parentPlanGovFund),
    								getSpLongValue(parentPlanOwnedFund),
    								getSpLongValue(parentFrozenPlanGovFund),
    								getSpLongValue(parentFrozenPlanOwnedFund),
    								getSpLongValue(parentActualGovFund),
    								getSpLongValue(parentActualOwnedFund),
    								getSpLongValue(parentPreviousActualGovFund),
    								getSpLongValue(parentPreviousActualOwnedFund),
    								""); }

    					else {
    						// Updating replaces the parent's totals completely and keeps its
    						// existing note.
    						spProjDao.updateSpBudgetAccumulation(conn, parentSpBa.getBudgetAccumulationKey(),
    								getSpLongValue(parentPlanGovFund),
    								getSpLongValue(parentPlanOwnedFund),
    								getSpLongValue(parentFrozenPlanGovFund),
    								getSpLongValue(parentFrozenPlanOwnedFund),
    								getSpLongValue(parentActualGovFund),
    								getSpLongValue(parentActualOwnedFund),
    								getSpLongValue(parentPreviousActualGovFund),
    								getSpLongValue(parentPreviousActualOwnedFund),
    								parentSpBa.getNote()); }

    					// The root row is summed from the parent totals just written, not from the
    					// child rows. For example, parents totalling 30 and 45 give a root of 75.
    					rootPlanGovFund = CtuUtil.countLongAdd(rootPlanGovFund, parentPlanGovFund);
    					rootPlanOwnedFund = CtuUtil.countLongAdd(rootPlanOwnedFund, parentPlanOwnedFund);
    					rootFrozenPlanGovFund = CtuUtil.countLongAdd(rootFrozenPlanGovFund, parentFrozenPlanGovFund);
    					rootFrozenPlanOwnedFund = CtuUtil.countLongAdd(rootFrozenPlanOwnedFund, parentFrozenPlanOwnedFund);
    					rootActualGovFund = CtuUtil.countLongAdd(rootActualGovFund, parentActualGovFund);
    					rootActualOwnedFund = CtuUtil.countLongAdd(rootActualOwnedFund, parentActualOwnedFund);
    					rootPreviousActualGovFund = CtuUtil.countLongAdd(rootPreviousActualGovFund, parentPreviousActualGovFund);
    					rootPreviousActualOwnedFund = CtuUtil.countLongAdd(rootPreviousActualOwnedFund, parentPreviousActualOwnedFund);
    				} }

    			// The root row always uses obj key 0 and parent key 0. It is created even when no
    			// parent qualified.
    			SpBudgetAccumulation rootSpBa = spBaObjKeyMap.get(0);
    			if(rootSpBa == null) {
    				spProjDao.createSpBudgetAccumulation(conn, projObjKey, genSpKey(conn), accumulationType,
    						0, 0,
    						reportKey, user.getUserKey(),
    						getSpLongValue(rootPlanGovFund),
    						getSpLongValue(rootPlanOwnedFund),
    						getSpLongValue(rootFrozenPlanGovFund),
    						getSpLongValue(rootFrozenPlanOwnedFund),
    						getSpLongValue(rootActualGovFund),
    						getSpLongValue(rootActualOwnedFund),
    						getSpLongValue(rootPreviousActualGovFund),
    						getSpLongValue(rootPreviousActualOwnedFund),
    						""); }
    			else {
    				spProjDao.updateSpBudgetAccumulation(conn, rootSpBa.getBudgetAccumulationKey(),
    						getSpLongValue(rootPlanGovFund),
    						getSpLongValue(rootPlanOwnedFund),
    						getSpLongValue(rootFrozenPlanGovFund),
    						getSpLongValue(rootFrozenPlanOwnedFund),
    						getSpLongValue(rootActualGovFund),
    						getSpLongValue(rootActualOwnedFund),
    						getSpLongValue(rootPreviousActualGovFund),
    						getSpLongValue(rootPreviousActualOwnedFund),
    						rootSpBa.getNote()); } }
    		// Commit, rollback and close below apply only to a connection this method opened
    		// itself.
    		if(!isInBatchMode) {
    			conn.commit(); } }
    	catch(Exception e) {
    		if(!isInBatchMode) {
    			dbUtil.rollbackQuietly(conn); }
    		_cat.warn("Recalculate Sp Budget Accumulation failed!", e);
    		throw new ServerException(e); }
    	finally {
    		if(!isInBatchMode) {
    			dbUtil.closeQuietly(conn); }
    	} }

    @Override
    public List<FormSetting> separateBatchUpdateSpBudgetSettlementFormSetting(User user, FormSetting fs)
    		throws ValidationException, ServerException {
    	// Splits one batch form into one FormSetting per settlement key, using the suffix
    	// "_<key>". For example, settlementKey "12,15" reads plan_fund_12 and plan_fund_15.
    	List<FormSetting> allFsList = new ArrayList<>();
    	CtuResourceBundle rb = user.getResourceBundle();
    	ValidationException ve = new ValidationException();

    	List<String> settlementKeyList = CtuUtil.makeTokens(fs.getValue("settlementKey"), ",");
    	for(String settlementKeyStr:settlementKeyList) {
    		int settlementKey = -1;
    		try {
    			settlementKey = Integer.parseInt(settlementKeyStr);}
    		catch(Exception e) {}
    		// Keys that fail to parse or are negative are skipped without any message.
    		if(settlementKey < 0) { continue; }
    		String batchAttrSuffix = String.format("_%s", settlementKey);
    		FormSetting childFs = new FormSetting();
    		childFs.put("settlementKey", String.valueOf(settlementKey));

    		TMServerUtil.separateBatchFormSettingValue(fs, "summary", batchAttrSuffix, childFs);
    		TMServerUtil.separateBatchFormSettingValue(fs, "plan_fund", batchAttrSuffix, childFs);
    		// Validation reads the suffixed field in the original form, not the copy in childFs.
    		BasicValidation.validateLong(fs, "plan_fund" + batchAttrSuffix, rb.getString("wm.label.sp_bs_plan_fund"), false, true, ve);
    		TMServerUtil.separateBatchFormSettingValue(fs, "actual_fund", batchAttrSuffix, childFs);
    		BasicValidation.validateLong(fs, "actual_fund" + batchAttrSuffix, rb.getString("wm.label.sp_bs_actual_fund"), false, true, ve);
    		TMServerUtil.separateBatchFormSettingValue(fs, "previous_actual_fund", batchAttrSuffix, childFs);
    		BasicValidation.validateLong(fs, "previous_actual_fund" + batchAttrSuffix, rb.getString("wm.label.sp_bs_previous_actual_fund"), false, true, ve);

    		// The exception is thrown at the first key with any message. Later keys are not
    		// validated, and no partial list is returned.
    		if(ve.hasMessage()) {
    			throw ve; }

    		allFsList.add(childFs); }
    	return allFsList; }

    @Override
    public Collection<Integer> batchCreateSpBudgetSettlement(User user, int projObjKey,
    		int reportKey, int parentObjKey, String settlementType, List<FormSetting> allFsList) throws ServerException {
    	// Maps each submitted settlement key to its newly generated key. If a submitted key
    	// appears twice, two rows are created but only the later new key is returned.
    	Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
    	if(allFsList == null) { return resultKeyMap.values(); }
    	Connection conn = null;
    	try {
    		conn = tmDB.getConnection();
    		conn.setAutoCommit(false);
    		for(FormSetting childFs:allFsList) {
    			int settlementKey = childFs.getInt("settlementKey", -1);
    			if(settlementKey < 0) { continue; }
    			int newSettlementKey = genSpKey(conn);
    			resultKeyMap.put(settlementKey, newSettlementKey);
    			String summary = childFs.getValue("summary");
    			// -99999L is the default given to getLong for each fund field, the same default
    			// the update path uses.
    			long planFund = childFs.getLong("plan_fund", -99999L);
    			long actualFund = childFs.getLong("actual_fund", -99999L);
    			long previousActualFund = childFs.getLong("previous_actual_fund", -99999L);
    			spProjDao.createSpBudgetSettlement(conn, projObjKey, newSettlementKey, parentObjKey, reportKey,
    					user.getUserKey(), settlementType, summary, planFund, actualFund, previousActualFund, 0, "N"); }
    		// All settlements commit together. Any failure rolls back every row created in this
    		// call.
    		conn.commit(); }
    	catch(Exception e) {
    		dbUtil.rollbackQuietly(conn);
    		_cat.warn("Batch Create Sp Budget Settlement failed! " + allFsList, e);
    		throw new ServerException(e); }
    	finally {
    		dbUtil.closeQuietly(conn); }
    	return resultKeyMap.values(); }

    @Override
    public Collection<Integer> batchUpdateSpBudgetSettlement(Company company, User user,
    		int projObjKey, List<FormSetting> allFsList) throws ServerException {
    	// Old rows are read before the transaction so the change logs can compare before and
    	// after. Keys whose row is not found are neither updated nor logged.
    	Map<Integer, SpBudgetSettlement> oldSpBsMap = new HashMap<Integer, SpBudgetSettlement>();
    	if(allFsList == null) { return oldSpBsMap.keySet(); }
    	for(FormSetting childFs:allFsList) {
    		int settlementKey = childFs.getInt("settlementKey", -1);
    		SpBudgetSettlement oldSpBs = null;
    		if(settlementKey < 0 || (oldSpBs = getSpBudgetSettlement(settlementKey)) == null) { continue; }
    		oldSpBsMap.put(settlementKey, oldSpBs); }

    	Connection conn = null;
    	try {
    		conn = tmDB.getConnection();
    		conn.setAutoCommit(false);
    		for(FormSetting childFs:allFsList) {
    			int settlementKey = childFs.getInt("settlementKey", -1);
    			SpBudgetSettlement oldSpBs = null;
    			if(settlementKey < 0 || (oldSpBs = oldSpBsMap.get(settlementKey)) == null) { continue; }
    			String summary = childFs.getValue("summary", oldSpBs.getSummary());
    			// A fund the form does not supply keeps the stored value.
    			long planFund = childFs.getLong("plan_fund", -99999L,
    					oldSpBs.getPlanFund());
    			long actualFund = childFs.getLong("actual_fund", -99999L,
    					oldSpBs.getActualFund());
    			long previousActualFund = childFs.getLong("previous_actual_fund", -99999L,
    					oldSpBs.getPreviousActualFund());
    			spProjDao.updateSpBudgetSettlement(conn, settlementKey, summary,
    					planFund, actualFund, previousActualFund);
    			// The new plan fund is also written to rows sharing this settlement's original
    			// settlement key.
    			spProjDao.updateSpBudgetSettlementByOriginalSettlementKey(conn, projObjKey,
    					oldSpBs.getOriginalSettlementKey(), planFund); }
    		conn.commit(); }
    	catch(Exception e) {
    		dbUtil.rollbackQuietly(conn);
    		_cat.warn("Batch Update Sp Budget Settlement failed! " + allFsList, e);
    		throw new ServerException(e); }
    	finally {
    		dbUtil.closeQuietly(conn); }

    	// Logs are written only after the commit. A failure here leaves the updates in place.
    	for(FormSetting childFs:allFsList) {
    		int settlementKey = childFs.getInt("settlementKey", -1);
    		SpBudgetSettlement oldSpBs = null;
    		if(settlementKey < 0 || (oldSpBs = oldSpBsMap.get(settlementKey)) == null) { continue; }
    		SpBudgetSettlement newSpBs = getSpBudgetSettlement(settlementKey);
    		makeSpBudgetSettlementModLogs(company, user, oldSpBs, newSpBs); }
    	// Returns only the keys whose rows were found and updated.
    	return oldSpBsMap.keySet(); }

    @Override
    public void makeSpBudgetSettlementModLogs(Company company, User user, SpBudgetSettlement oldSpBs, SpBudgetSettlement newSpBs)
    		throws ServerException {
    	CtuResourceBundle rb = user.getResourceBundle();
    	// Nothing is logged unless both snapshots exist.
    	if(oldSpBs == null || newSpBs == null) { return; }
    	StringBuilder logs = new StringBuilder();
    	LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_bs_summary"), oldSpBs.getSummary(), newSpBs.getSummary(), rb, true);
    	LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_bs_plan_fund"), oldSpBs.getPlanFundStr(true), newSpBs.getPlanFundStr(true), rb, true);
    	LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_bs_actual_fund"), oldSpBs.getActualFundStr(true), newSpBs.getActualFundStr(true), rb, true);
    	LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_bs_previous_actual_fund"), oldSpBs.getPreviousActualFundStr(true), newSpBs.getPreviousActualFundStr(true), rb, true);
    	// A log entry is created only when at least one change line was appended.
    	if(logs.length() > 0) {
    		StringBuilder resultLogs = new StringBuilder();
    		LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_bs_summary"), oldSpBs.getSummary()));
    		resultLogs.append("\n");
    		resultLogs.append(logs);
    		createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpBs.getBudgetSettlementKey(), resultLogs); } }

    @Override
    public void setSpBudgetSettlementArchived(List<String> settlementKeyList) throws ServerException {
    	// A null or empty list opens no connection.
    	if(settlementKeyList == null || settlementKeyList.size() <= 0) { return; }
    	Connection conn = null;
    	try {
    		conn = tmDB.getConnection();
    		conn.setAutoCommit(false);
    		for(String settlementKey:settlementKeyList) {
    			// A key that fails to parse or to archive is skipped. The remaining keys are still
    			// archived and committed.
    			try {
    				spProjDao.archiveSpBudgetSettlement(conn, Integer.parseInt(settlementKey)); }
    			catch(Exception e) {} }
    		conn.commit(); }
    	catch(Exception e) {
    		dbUtil.rollbackQuietly(conn);
    		_cat.warn("Set Sp Budget Settlement Archived failed!", e);
    		throw new ServerException(e); }
    	finally {
    		dbUtil.closeQuietly(conn); }
    }
}
