package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudget;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF {

	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);

	@Autowired
	private SPProjDaoIF spProjDao;

	@Autowired
	private DataSource tmDB;

	@Autowired
	protected DBUtil dbUtil;

	@Override
	public boolean equalsFundSum(SPProjectBase spProjBase, SpBudget budget) {
		if (spProjBase == null || budget == null) {
			return false;
		}
		// Only a budget of the same project whose order1Subject is -10 is compared; any other
		// budget gives false. The sums are compared with exact double equality, so a difference in
		// the last digit counts as unequal.
		if (spProjBase.getProjObjKey() != budget.getProjObjKey() ||
				budget.getOrder1Subject() != -10) {
			return false;
		}
		return (this.getSpProjFundSum4Budget(spProjBase) == budget.getFundSum());
	}

	@Override
	public void createSpBudgets(Company company, User user, SPProjectBase spProjBase, FormSetting fs, boolean isSimulated)
			throws ServerException, ValidationException {
		final int howMany = fs.getInt("add_multi_count", 0);
		if (howMany <= 0) {
			return;
		}
		final List<SpBudget> budgets = new ArrayList<SpBudget>();
		final Map<Integer, StringBuilder> keyM2ModLogs = new HashMap<Integer, StringBuilder>();
		// An existing commissioned-labor budget counts as one, so a single new one in the form
		// already gives two and is rejected.
		int howManyNewCommissionedLaborBudget = this.hasSpBudgetOfCommissionedLaborIncludeSubcontract(null,
				spProjBase.getProjObjKey(), fs.getInt("objKey", spProjBase.getProjObjKey()), spProjBase.getVersion())
				? 1 : 0;
		/*
		 * parse form
		 */
		ValidationException ve = new ValidationException();
		for (int i = 1; i <= howMany; i++) {
			SpBudget budget = this.newSpBudgetInstance(user, spProjBase.getProjObjKey(),
					fs.getInt("objKey", spProjBase.getProjObjKey()), spProjBase.getVersion());
			final StringBuilder modLogs = new StringBuilder();
			String fsNameSuffix = "_" + i;
			String snFsName = "";
			String snDispName = "";
			this.setByFormSetting(ve, modLogs, budget, fs, fsNameSuffix, snFsName, snDispName, user.getResourceBundle());
			// The first row that fails stops parsing. Rows imported from a sheet get their row
			// number prefixed, shown one higher than stored, e.g. stored 4 is reported as row 5.
			if (ve.hasMessage()) {
				if (fs.containsKey("budgetExcelRowNum" + fsNameSuffix)) {
					final ValidationException tmpVe = ve;
					ve = new ValidationException();
					ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row",
							fs.getInt("budgetExcelRowNum" + fsNameSuffix, 0) + 1);
					ve.addMessages(tmpVe.getMessages());
				}
				throw ve;
			}
			/*
			 * budget collected
			 */
			budgets.add(budget);
			keyM2ModLogs.put(budget.getBudgetKey(), modLogs);
			if (this.isCommissionedLaborInclueSubcontractBudget(budget)) {
				howManyNewCommissionedLaborBudget++;
			}
		}
		/*
		 * done parsing form
		 */
		if (howManyNewCommissionedLaborBudget > 1) {
			ve.addMessage("wm.msg.sp_budget.commissioned_labor_subject_duplicated");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		/*
		 * form checked
		 */
		if (isSimulated) {
			return;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			// All new budgets are stored in one transaction. Any failure rolls back every row.
			conn.setAutoCommit(false);
			for (SpBudget budget : budgets) {
				this.storeSpBudget(conn, budget);
			}
			conn.commit();
		} catch (Throwable t) {
			_cat.error("createSpBudgets", t);
			dbUtil.rollbackQuietly(conn);
			throw this.convertToSercverException(t);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		/*
		 * recalculate all budget funds
		 * re-aggregate root budgets
		 * reset onSubproj
		 */
		this.reCalcBudgetsButCoverException(company.getCompanyKey(), spProjBase.getProjObjKey(),
				fs.getInt("objKey", spProjBase.getProjObjKey()), spProjBase.getVersion());
		this.aggregateRootSpBudgets(company, user, spProjBase);
		this.resetSpProjSubprojFlag(null, company, spProjBase);
	}

	/**
	 * 根據SpBudget的科目,生成唯一的識別字串, 用來辨別SpBudget
	 */
	@Override
	public String makeSpBudgetIdentifyString(SpBudget spBudget) {
		// A null budget gives a null ID.
		if (spBudget == null) {
			return null;
		} else {
			// The seven subject fields joined by "#", e.g. 5,12,0,3,0,0,0 gives "5#12#0#3#0#0#0".
			// Budgets with equal fields share an ID.
			StringBuilder spBudgetIdentifyString = new StringBuilder()
					.append(spBudget.getOrder1Subject()).append("#")
					.append(spBudget.getOrder2Subject()).append("#")
					.append(spBudget.getOrder2SubjectExt()).append("#")
					.append(spBudget.getOrder3Subject()).append("#")
					.append(spBudget.getOrder3SubjectExt()).append("#")
					.append(spBudget.getOrder4Subject()).append("#")
					.append(spBudget.getOrder4SubjectExt());
			return spBudgetIdentifyString.toString();
		}
	}

	/**
	 * 針對專案書, 以科目作為識別, 彙總產生根層的SpBudget
	 */
	@Override
	public void aggregateRootSpBudgets(Company company, User user, SPProjectBase spProjBase) throws ServerException {
		// 取出該專案書所有SpBudget的清單
		List<SpBudget> allSpBudgets = this.getSpBudgets(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		Map<String, SpBudget> rootSpBudgetMap = new HashMap<String, SpBudget>();
		for (SpBudget spBudget : allSpBudgets) {
			// 尚未被封存且非根層的SpBudget
			if (!spBudget.isArchived() && spBudget.getParentObjKey() != spProjBase.getProjObjKey()) {
				// 取出其科目的唯一識別字串
				String spBudgetID = this.makeSpBudgetIdentifyString(spBudget);
				// 若遇到新科目, 則新增SpBudget到rootBudget科目Map
				SpBudget rootSpBudget = rootSpBudgetMap.get(spBudgetID);
				if (rootSpBudget == null) {
					// The new root takes the project key as its parent, which puts it at root
					// level. Its funds start from the new instance, and the child funds are added
					// on top.
					rootSpBudget = this.createNewSpBudgetProj(user, spBudget.getProjObjKey(), spBudget);
					rootSpBudgetMap.put(spBudgetID, rootSpBudget);
				}
				// 合併其費用
				rootSpBudget.setIdbFund(rootSpBudget.getIdbFund() + spBudget.getIdbFund());
				rootSpBudget.setOwnedFund(rootSpBudget.getOwnedFund() + spBudget.getOwnedFund());
			}
		}

		double spProjFund = this.getSpProjFundSum4Budget(spProjBase);
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			List<String> spBudgetIDList = new ArrayList<String>();
			for (SpBudget oldSpBudget : allSpBudgets) {
				// 根層支出項目: 若有對應的彙總科目且尚未處理則更新並儲存, 否則刪除
				if (oldSpBudget.getParentObjKey() == spProjBase.getProjObjKey()) {
					// 取出該支出項目原本的唯一識別字串
					String spBudgetID = this.makeSpBudgetIdentifyString(oldSpBudget);
					// Only the first root budget with a given subject ID is refreshed. Later roots
					// with the same ID, and roots whose subject no longer has live child budgets,
					// are deleted.
					if (rootSpBudgetMap.containsKey(spBudgetID) && !spBudgetIDList.contains(spBudgetID)) {
						SpBudget rootSpBudget = rootSpBudgetMap.get(spBudgetID);
						// Percentages are taken against the project fund and rounded to 2 places,
						// e.g. idbFund 30 of 120 gives 25.0. A zero project fund gives 0 instead
						// of dividing by zero.
						double idbFundPercent = spProjFund == 0 ? 0 : CtuUtil.round(
								(100 * rootSpBudget.getIdbFund()) / spProjFund, 2);
						double ownedFundPercent = spProjFund == 0 ? 0 : CtuUtil.round(
								(100 * rootSpBudget.getOwnedFund()) / spProjFund, 2);
						double fundSum = CtuUtil.round(rootSpBudget.getIdbFund() + rootSpBudget.getOwnedFund(), 3);
						double fundSumPercent = spProjFund == 0 ? 0 : CtuUtil.round((100 * fundSum) / spProjFund, 2);
						rootSpBudget.setIdbFundPercent(idbFundPercent);
						rootSpBudget.setOwnedFundPercent(ownedFundPercent);
						rootSpBudget.setFundSum(fundSum);
						rootSpBudget.setFundSumPercent(fundSumPercent);
						// The reused root keeps its key, description and creation time. Only its
						// subject totals come from the fresh aggregate.
						rootSpBudget.setBudgetKey(oldSpBudget.getBudgetKey()); // 該SpBudget的BudgetKey不變
						rootSpBudget.setValuateDesc(oldSpBudget.getValuateDesc()); // 該SpBudget的ValuateDesc不變
						rootSpBudget.setCreatedAt(oldSpBudget.getCreatedAt());
						this.storeSpBudget(conn, rootSpBudget);
					} else {
						this.spProjDao.deleteSpBudget(conn, oldSpBudget.getBudgetKey());
					}
					// The ID is recorded even after a delete, so a later duplicate root is also
					// deleted and the second loop does not re-add that subject.
					spBudgetIDList.add(spBudgetID);
				}
			}
			// 新增尚未存在的根層支出項目
			for (SpBudget rootSpBudget : rootSpBudgetMap.values()) {
				String spBudgetID = this.makeSpBudgetIdentifyString(rootSpBudget);
				// Subjects with no existing root row are stored as new root budgets.
				if (!spBudgetIDList.contains(spBudgetID)) {
					double idbFundPercent = spProjFund==0?0:CtuUtil.round((100*rootSpBudget.getIdbFund())/spProjFund, 2);
					double ownedFundPercent = spProjFund==0?0:CtuUtil.round((100*rootSpBudget.getOwnedFund())/spProjFund, 2);
					double fundSum = CtuUtil.round(rootSpBudget.getIdbFund()+rootSpBudget.getOwnedFund(), 3);
					double fundSumPercent = spProjFund==0?0:CtuUtil.round((100*fundSum)/spProjFund, 2);
					rootSpBudget.setIdbFundPercent(idbFundPercent);
					rootSpBudget.setOwnedFundPercent(ownedFundPercent);
					rootSpBudget.setFundSum(fundSum);
					rootSpBudget.setFundSumPercent(fundSumPercent);
					this.storeSpBudget(conn, rootSpBudget);
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Aggregate Root Sp Budgets failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		/*
		 * create and update pseudo root budget if not existed
		 */
		this.createPseudoSpBudgetsIfNotExisted(null, user, spProjBase.getProjObjKey(), spProjBase.getProjObjKey(),
				spProjBase.getVersion());
		this.reCalcBudgetsButCoverException(company.getCompanyKey(), spProjBase.getProjObjKey(),
				spProjBase.getProjObjKey(), spProjBase.getVersion());
	}

	/**
	 * 判斷專案書內(排除order2Subject為-1者)的SpBudget是否皆已被封存
	 */
	@Override
	public boolean isAllBudgetArchived(SPProjectBase spProjBase) throws ServerException {
		List<SpBudget> listSpBudget = this.getSpBudgets(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		for (SpBudget spBudget : listSpBudget) {
			// Budgets whose order2Subject is -1 are ignored. An empty project counts as all
			// archived.
			if (!spBudget.isArchived() && spBudget.getOrder2Subject() != -1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 根據原本的SpBudget, 新增一個科目相同的SpBudget
	 */
	@Override
	public SpBudget createNewSpBudgetProj(User user, int parentObjKey, SpBudget spBudget) {
		// Only the subject fields are copied. Funds, percentages and keys are not taken from the
		// source.
		SpBudget newSpBudget = this.newSpBudgetInstance(user, spBudget.getProjObjKey(), parentObjKey, spBudget.getVersion());
		newSpBudget.setOrder1Subject(spBudget.getOrder1Subject());
		newSpBudget.setOrder2Subject(spBudget.getOrder2Subject());
		newSpBudget.setOrder2SubjectExt(spBudget.getOrder2SubjectExt());
		newSpBudget.setOrder3Subject(spBudget.getOrder3Subject());
		newSpBudget.setOrder3SubjectExt(spBudget.getOrder3SubjectExt());
		newSpBudget.setOrder4Subject(spBudget.getOrder4Subject());
		newSpBudget.setOrder4SubjectExt(spBudget.getOrder4SubjectExt());
		return newSpBudget;
	}

	@Override
	public void updateSpBudgets(Company company, User user, SPProjectBase spProjBase, FormSetting fs, boolean isSimulated)
			throws ServerException, ValidationException {
		final Map<Integer, SpBudget> keyM2Budget = this.getKeyM2SpBudget(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		SpBudget commissionedBudget = this.getSpBudgetOfCommissionedLaborIncludeSubcontract(null,
				spProjBase.getProjObjKey(), fs.getInt("parentObjKey", spProjBase.getProjObjKey()), spProjBase.getVersion());
		int commissionedBudgetKey = commissionedBudget == null ? 0 : commissionedBudget.getBudgetKey();
		int parentObjKey = fs.getInt("parentObjKey", spProjBase.getProjObjKey());
		final List<SpBudget> budgets = new ArrayList<SpBudget>();
		final Map<Integer, StringBuilder> keyM2ModLogs = new HashMap<Integer, StringBuilder>();
		int howManyNewCommissionedLaborBudget = commissionedBudget == null ? 0 : 1;
		/*
		 * parse form
		 */
		ValidationException ve = new ValidationException();
		// Keys from both lists are handled alike. Keys that are not numeric or not part of this
		// project version are skipped silently.
		List<String> budgetKeyStrs = CtuUtil.makeTokens(fs.getValue("budget_key"), ",");
		budgetKeyStrs.addAll(CtuUtil.makeTokens(fs.getValue("pseudo_budget_key"), ","));
		for (String keyStr : budgetKeyStrs) {
			try {
				int budgetKey = Integer.parseInt(keyStr);
				if (!keyM2Budget.containsKey(budgetKey)) {
					continue;
				}
				SpBudget budget = keyM2Budget.get(budgetKey);
				StringBuilder modLogs = new StringBuilder();
				String fsNameSuffix = "_" + budgetKey;
				String snFsName = "";
				String snDispName = "";
				// The form values are written into the loaded budget objects themselves.
				this.setByFormSetting(ve, modLogs, budget, fs, fsNameSuffix, snFsName, snDispName, user.getResourceBundle());
				if (ve.hasMessage()) {
					if (fs.containsKey("budgetExcelRowNum" + fsNameSuffix)) {
						final ValidationException tmpVe = ve;
						ve = new ValidationException();
						ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row",
								fs.getInt("budgetExcelRowNum" + fsNameSuffix, 0) + 1);
						ve.addMessages(tmpVe.getMessages());
					}
					throw ve;
				}
				/*
				 * budget collected
				 */
				budgets.add(budget);
				keyM2ModLogs.put(budget.getBudgetKey(), modLogs);
				if (this.isCommissionedLaborInclueSubcontractBudget(budget)) {
					// Resubmitting the existing commissioned-labor budget does not count again.
					// Only another budget that has become commissioned labor raises the count.
					if (budget.getBudgetKey() != commissionedBudgetKey) {
						howManyNewCommissionedLaborBudget++;
					}
				}
			} catch (NumberFormatException e) {
				continue;
			}
		}
		/*
		 * done parsing form
		 */
		if (howManyNewCommissionedLaborBudget > 1) {
			ve.addMessage("wm.msg.sp_budget.commissioned_labor_subject_duplicated");
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		/*
		 * form checked
		 */
		if (isSimulated) {
			return;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for (SpBudget budget : budgets) {
				this.storeSpBudget(conn, budget);
				StringBuilder modLogs = keyM2ModLogs.get(budget.getBudgetKey());
				// A change log is written only when some field changed, inside the same
				// transaction as the budget.
				if (modLogs.length() > 0) {
					this.createSpModLogs(conn, company.getCompanyKey(), user.getUserKey(), budget.getBudgetKey(), modLogs);
				}
			}
			conn.commit();
		} catch (Throwable t) {
			_cat.error("updateSpBudgets", t);
			dbUtil.rollbackQuietly(conn);
			throw this.convertToSercverException(t);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		/*
		 * recalculate all budget funds
		 * re-aggregate root budgets
		 * reset onSubproj
		 */
		this.reCalcBudgetsButCoverException(company.getCompanyKey(), spProjBase.getProjObjKey(), parentObjKey,
				spProjBase.getVersion());
		this.aggregateRootSpBudgets(company, user, spProjBase);
		this.resetSpProjSubprojFlag(null, company, spProjBase);
	}

	@Override
	public void defineSpBudgetsSeq(User user, SPProjectBase spProjBase, FormSetting fs) throws ServerException,
			ValidationException {
		final Map<Integer, SpBudget> keyM2Budget = this.getKeyM2SpBudget(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		CtuResourceBundle rb = user.getResourceBundle();
		// The TreeMap orders groups by submitted number, and budgets sharing a number keep their
		// form order.
		Map<Integer, List<SpBudget>> seqM2Budgets = new TreeMap<Integer, List<SpBudget>>();
		/*
		 * parse form
		 */
		ValidationException ve = new ValidationException();
		for (String keyStr : CtuUtil.makeTokens(fs.getValue("budget_key"), ",")) {
			try {
				int budgetKey = Integer.parseInt(keyStr);
				if (!keyM2Budget.containsKey(budgetKey)) {
					continue;
				}
				SpBudget budget = keyM2Budget.get(budgetKey);
				String fsNameSuffix = "_" + budgetKey;
				String fsName =  "seq_no";
				String actFsName = fsName + fsNameSuffix;
				// An invalid number adds a message and the loop moves on, so every bad field is
				// reported in one throw.
				if (!BasicValidation.validatePositiveInteger(fs, actFsName, rb.getString("wm.label.uda_seq_no"), false,
						false, ve, true, "msg.validation.no_value", "msg.validation.value_must_be_positive",
						"msg.validation.value_must_be_int")) {
					continue;
				}
				int seqNo = fs.getInt(actFsName, 0);
				if (!seqM2Budgets.containsKey(seqNo)) {
					seqM2Budgets.put(seqNo, new ArrayList<SpBudget>());
				}
				seqM2Budgets.get(seqNo).add(budget);
			} catch (NumberFormatException e) {
				continue;
			}
		}
		if (ve.hasMessage()) {
			throw ve;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			// Numbers are reassigned from 1 with no gaps, e.g. A=10, B=5, C=5 become B=1, C=2,
			// A=3. Budgets missing from the form keep their old number.
			int seqNo = 1;
			for (List<SpBudget> budgets : seqM2Budgets.values()) {
				for (SpBudget budget : budgets) {
					budget.setSeqNo(seqNo++);
					this.storeSpBudget(conn, budget);
				}
			}
			conn.commit();
		} catch (Throwable t) {
			_cat.error("defineSpBudgetsSeq", t);
			dbUtil.rollbackQuietly(conn);
			throw this.convertToSercverException(t);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public void archiveSpBudgets(Company company, User user, SPProjectBase spProjBase,
			Set<Integer> spBudgetKeys) throws ServerException {
		final Map<Integer, SpBudget> keyM2Budget = this.getKeyM2SpBudget(null, spProjBase.getProjObjKey(), spProjBase.getVersion());
		final List<SpBudget> budgets = new ArrayList<SpBudget>();
		int parentObjKey = spProjBase.getProjObjKey();
		for (Integer integer : spBudgetKeys) {
			int budgetKey = integer.intValue();
			if (!keyM2Budget.containsKey(budgetKey)) {
				continue;
			}
			SpBudget budget = keyM2Budget.get(budgetKey);
			// Only non-pseudo root budgets can be archived here. Already archived ones are
			// ignored.
			if (!this.isNonPseudoRootBudget(budget)) {
				continue;
			}
			if (!budget.isArchived()) {
				// Recalculation uses the parent of the last budget archived, or the project key if
				// none was.
				parentObjKey = budget.getParentObjKey();
				budget.setIsArchivedFlag("Y");
				// The sequence is set 50 below Integer.MAX_VALUE.
				budget.setSeqNo(2147483597);
				budgets.add(budget);
			}
		}
		// 封存SpBudget
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for (SpBudget budget : budgets) {
				this.storeSpBudget(conn, budget);
			}
			conn.commit();
		} catch (Throwable t) {
			_cat.error("archiveSpBudgets", t);
			dbUtil.rollbackQuietly(conn);
			throw this.convertToSercverException(t);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		this.reCalcBudgetsButCoverException(company.getCompanyKey(), spProjBase.getProjObjKey(), parentObjKey,
				spProjBase.getVersion());
		this.aggregateRootSpBudgets(company, user, spProjBase);
	}

	@Override
	public void archiveSpBudgetsByTasks(Company company, User user, int projObjKey, int version, List<String>  taskKeyList)
			throws ServerException {
		// A null or empty list returns without touching the database.
		if (taskKeyList == null || taskKeyList.size() <= 0) {
			return;
		}
		SPProjectBase spProjBase = this.getSPProjBase(null, company.getCompanyKey(), projObjKey, version);
		/*
		 * Map< originalTaskKey (in $spBudgets), List<$spBudgets> >
		 */
		Map<Integer, List<SpBudget>> spBudgetParentKeyMap = this.getSpBudgetMapByParentKey(projObjKey,
				version, taskKeyList);
		Set<Integer> pseudoRootSubjects = getPseudoRootBudgetSubjects();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for (String taskKeyStr : taskKeyList) {
				int taskKey = -1;
				try {
					taskKey = Integer.parseInt(taskKeyStr);
				} catch (Exception ignore) {
				}
				List<SpBudget> spBudgets = null;
				// Keys that are not numeric or are not positive are skipped, as are tasks with no
				// budgets.
				if (taskKey > 0 && (spBudgets = spBudgetParentKeyMap.get(taskKey)) != null) {
					for (SpBudget spBudget : spBudgets) {
						// Budgets with a pseudo root subject have their funds and percentages
						// zeroed instead of being archived.
						if (pseudoRootSubjects.contains(spBudget.getOrder1Subject())) {
							spBudget.setFundSum(0);
							spBudget.setFundSumPercent(0);
							spBudget.setIdbFund(0);
							spBudget.setIdbFundPercent(0);
							spBudget.setOwnedFund(0);
							spBudget.setOwnedFundPercent(0);
						} else {
							spBudget.setIsArchivedFlag("Y");
						}
						this.storeSpBudget(conn, spBudget);
					}
				}
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Archive SpBudgets By Tasks failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		// Root totals are rebuilt only after the archive has been committed.
		this.aggregateRootSpBudgets(company, user, spProjBase);
	}

	@Override
	public void archiveSpBudgetsByTask(Company company, User user, int projObjKey, int version, int taskObjKey)
			throws ServerException {
		List<String> taskKeyList = new ArrayList<String>();
		taskKeyList.add(String.valueOf(taskObjKey));
		this.archiveSpBudgetsByTasks(company, user, projObjKey, version, taskKeyList);
	}

	@Override
	public void archiveSpSubprojsByTasks(int projObjKey, int version, List<String> taskKeyList)
			throws ServerException {
		if (taskKeyList == null || taskKeyList.size() <= 0) {
			return;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(false);
			for (String taskKeyStr : taskKeyList) {
				int taskKey = -1;
				try {
					taskKey = Integer.parseInt(taskKeyStr);
				} catch (Exception ignore) {
				}
				// Keys that are not numeric or are not positive are skipped. Every task is
				// archived in one transaction.
				if (taskKey <= 0) {
					continue;
				}
				this.spProjDao.archiveSpSubprojectsByOriginalLaborTaskKey(conn, projObjKey, version, taskKey);
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Archive Sp Subprojs By Tasks failed!", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public void archiveSpSubprojsByTask(int projObjKey, int version, int taskObjKey) throws ServerException {
		List<String> taskKeyList = new ArrayList<String>();
		taskKeyList.add(String.valueOf(taskObjKey));
		this.archiveSpSubprojsByTasks(projObjKey, version, taskKeyList);
	}

}
