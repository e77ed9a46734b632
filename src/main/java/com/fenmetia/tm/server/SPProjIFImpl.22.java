package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.app.AppUtil;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetSettlement;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Read-side service for SP budget accumulations, settlements and report attributes. Every DAO
 * failure is logged at warn and rethrown wrapped in ServerException, except in the two key-list
 * lookups, which drop failed keys.
 */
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
    public List<SpBudgetAccumulation> getAllSpBudgetAccumulationByReportKey(Connection conn, int projObjKey, int reportKey) throws ServerException {
		List<SpBudgetAccumulation> result = new ArrayList<>();

		// A caller-supplied connection belongs to the caller. Its auto-commit setting is left
		// alone and it is not closed here, so these reads join whatever transaction it has open.
		// With null, a private connection is opened and always closed in finally.
		boolean isInBatchMode = (conn != null);
		try {
			if (!isInBatchMode) {
				conn = tmDB.getConnection();
				// Private connections run in auto-commit, so each DAO statement stands alone and
				// nothing is left pending when the connection is closed.
				conn.setAutoCommit(true);
			}
			result = spProjDao.loadSpBudgetAccumulationsByReportKey(conn, projObjKey, reportKey);
		} catch (Exception e) {
			_cat.warn("Get All Sp SpBudget Accumulation By ReportKey failed! ", e);
			throw new ServerException(e);
		} finally {
			if (!isInBatchMode) {
				dbUtil.closeQuietly(conn);
			}
		}
		return result;
	}

	@Override
	public List<SpBudgetAccumulation> getAllSpBudgetAccumulationByParentKey(int projObjKey, String accumulationType, int reportKey, int parentObjKey) throws ServerException {
		List<SpBudgetAccumulation> result = new ArrayList<>();

		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

			result = spProjDao.loadSpBudgetAccumulationsByParentKey(conn, projObjKey, accumulationType, reportKey, parentObjKey);
		} catch (Exception e) {
			_cat.warn("Get All Sp SpBudget Accumulation By ParentKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override
	public SpBudgetAccumulation getSpBudgetAccumulation(int budgetAccumulationKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpBudgetAccumulation(conn, budgetAccumulationKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Budget Accumulation failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public SpBudgetAccumulation getSpBudgetAccumulationByObjKey(int projObjKey, String accumulationType, int reportKey, int objKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpBudgetAccumulationByObjKey(conn, projObjKey, accumulationType, reportKey, objKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Budget Accumulation By ObjKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public SpBudgetAccumulation getSpBudgetAccumulationByParentAndObjKey(int projObjKey, String accumulationType, int reportKey, int parentObjKey, int objKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpBudgetAccumulationByParentAndObjKey(conn, projObjKey, accumulationType, reportKey, parentObjKey, objKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Budget Accumulation By Parent And ObjKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public List<SpBudgetAccumulation> getSpBudgetAccumulationsByAccumulationKeyList(List<String> accumulationKeyList) {
		List<SpBudgetAccumulation> result = new ArrayList<>();

		// A null list yields an empty result. Keys that fail to parse, or whose lookup throws, are
		// skipped silently, so the result can be shorter than the input. Surviving entries keep
		// input order.
		if (accumulationKeyList != null) {
			for (String accumulationKey : accumulationKeyList) {
				try {
					SpBudgetAccumulation spBa = getSpBudgetAccumulation(Integer.parseInt(accumulationKey));
					result.add(spBa);
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

    @Override
	public Map<Integer, SpBudgetAccumulation> getSingleSpBudgetAccumulationMapByObjKey(Collection<SpBudgetAccumulation> spBaList) {
		// On a duplicate objKey the later element replaces the earlier one. Use the multi-value
		// variant when several rows share a key.
		Map<Integer, SpBudgetAccumulation> spBaObjKeyMap = new HashMap<>();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				if (spBa != null) {
					spBaObjKeyMap.put(spBa.getObjKey(), spBa);
				}
			}
		}

		return spBaObjKeyMap;
	}

    @Override
	public MultiValueMap getMultipleSpBudgetAccumulationMapByObjKey(Collection<SpBudgetAccumulation> spBaList) {
		// Every element is kept under its key, in iteration order. Null elements are skipped, and
		// a null collection gives an empty map.
		MultiValueMap spBaObjKeyMap = new MultiValueMap();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				if (spBa != null) {
					spBaObjKeyMap.put(spBa.getObjKey(), spBa);
				}
			}
		}

		return spBaObjKeyMap;
	}

	@Override
	public MultiValueMap getSpBudgetAccumulationMapByParentKey(Collection<SpBudgetAccumulation> spBaList) {
		MultiValueMap spBaParentKeyMap = new MultiValueMap();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				if (spBa != null) {
					spBaParentKeyMap.put(spBa.getParentObjKey(), spBa);
				}
			}
		}

		return spBaParentKeyMap;
	}

	@Override
	public List<SpBudgetSettlement> getAllSpBudgetSettlementByReportKey(Connection conn, int projObjKey, int reportKey, boolean isShowArchived) throws ServerException {
		List<SpBudgetSettlement> result = new ArrayList<>();
		// If either key is non-positive, an empty list is returned without opening a connection.
		if (projObjKey > 0 && reportKey > 0) {
			boolean isInBatchMode = (conn != null);
			try {
				if (!isInBatchMode) {
					conn = tmDB.getConnection();
					conn.setAutoCommit(true);
				}

				if (!isShowArchived) {
					result = spProjDao.loadSpBudgetSettlementsByReportKey(conn, projObjKey, reportKey);
				} else {
					// The archived path goes through the extra-where finder. Only integers are
					// formatted into the clause, via %d.
					String extraWhere = String.format(" sbs.report_key = %d", reportKey);
					result = spProjDao.findSpBudgetSettlementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
				}
			} catch (Exception e) {
				_cat.warn("Get All Sp SpBudget Settlement By ReportKey failed! ", e);
				throw new ServerException(e);
			} finally {
				if (!isInBatchMode) {
					dbUtil.closeQuietly(conn);
				}
			}
		}
		return result;
	}

	@Override
	public List<SpBudgetSettlement> getAllSpBudgetSettlementByParentKey(int projObjKey, int reportKey, int parentObjKey, boolean isShowArchived) throws ServerException {
		List<SpBudgetSettlement> result = new ArrayList<>();

		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);

			if (!isShowArchived) {
				result = spProjDao.loadSpBudgetSettlementsByParentKey(conn, projObjKey, reportKey, parentObjKey);
			} else {
				// As above, only the two integer keys are formatted into the clause.
				String extraWhere = String.format(" sbs.report_key = %d AND sbs.parent_obj_key = %d", reportKey, parentObjKey);
				result = spProjDao.findSpBudgetSettlementsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
			_cat.warn("Get All Sp SpBudget Settlement By ParentKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

    @Override
	public SpBudgetSettlement getSpBudgetSettlement(int budgetSettlementKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpBudgetSettlement(conn, budgetSettlementKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Budget Settlement failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

    @Override
	public List<SpBudgetSettlement> getSpBudgetSettlementsBySettlementKeyList(List<String> settlementKeyList, boolean isShowArchived) {
		List<SpBudgetSettlement> result = new ArrayList<>();

		if (settlementKeyList != null) {
			for (String settlementKey : settlementKeyList) {
				try {
					SpBudgetSettlement spBs = getSpBudgetSettlement(Integer.parseInt(settlementKey));
					// Archived settlements are dropped unless isShowArchived is set. With
					// isShowArchived false, a null lookup result throws here and the catch skips
					// it. With it true, the result is added as returned.
					if (!isShowArchived && spBs.isArchived()) {
					    continue;
                    }
					result.add(spBs);
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

    @Override
	public MultiValueMap getSpBudgetSettlementMapByType(Collection<SpBudgetSettlement> spBsList) {
		MultiValueMap spBsTypeMap = new MultiValueMap();

		if (spBsList != null) {
			for (SpBudgetSettlement spBs : spBsList) {
				if (spBs != null) {
					spBsTypeMap.put(spBs.getSettlementType(), spBs);
				}
			}
		}

		return spBsTypeMap;
	}

    @Override
	public SpReportAdditionalAttr getSpReportAdditionalAttr(int reportAttrKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpReportAdditionalAttr(conn, reportAttrKey);
		} catch (Exception e) {
			_cat.warn("Get Sp Report Additional Attr failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

    @Override
	public SpReportAdditionalAttr getSpReportAdditionalAttrBySpReportCategory(int projObjKey, int spReportCategory) throws ServerException {
		// If either key is non-positive, null is returned without a query.
		if (projObjKey > 0 && spReportCategory > 0) {
			Connection conn = null;
			try {
				conn = tmDB.getConnection();
				conn.setAutoCommit(true);

                return spProjDao.loadSpReportAdditionalAttrByReportCategory(conn, projObjKey, spReportCategory);
			} catch (Exception e) {
				_cat.warn("Get Sp Report Additional Attr By SpReportCategory failed! ", e);
				throw new ServerException(e);
			} finally {
				dbUtil.closeQuietly(conn);
			}
		}

		return null;
	}

    @Override
	public SpReportAdditionalAttr getSpReportAdditionalAttrByReportKey(int projObjKey, int spReportCategory, int reportKey) throws ServerException {
		Connection conn = null;
		try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);

            return spProjDao.loadSpReportAdditionalAttrByReportKey(conn, projObjKey, spReportCategory, reportKey);
        } catch (Exception e) {
			_cat.warn("Get Sp Report Additional Attr By ReportKey failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public int getSpReportCategoryBySpValuateType(int spValuateType) {
		// Valuate types 1, 2 and 3 map to report categories 2, 3 and 4. Any other type gives -1.
		switch (spValuateType) {
			case 1:
				return 2;
			case 2:
				return 3;
			case 3:
				return 4;
		}

		return -1;
	}

	@Override
	public String getSpAccumulationTypeBySpReportCategory(int spReportCategory) {
		// Category 2 is accumulation type "O", and categories 3, 4 and 5 are "I". Anything else
		// gives null.
		switch (spReportCategory) {
			case 2:
				return "O";
			case 3:
			case 4:
			case 5:
				return "I";
		}

		return null;
	}

	@Override
	public void validateSpValuateTypeAndSpReportCategory(int spValuateType, int spReportCategory) throws InvalidParameterServerException {
		boolean isMatch = false;
		// Valuate type 1 accepts category 5 as well as 2, although
		// getSpReportCategoryBySpValuateType only returns 2 for it. An unknown valuate type always
		// fails.
		if (spValuateType == 1) {
			if (spReportCategory == 2
					|| spReportCategory == 5) {
				isMatch = true;
			}
		} else if (spValuateType == 2) {
			if (spReportCategory == 3) {
				isMatch = true;
			}
		} else if (spValuateType == 3) {
			if (spReportCategory == 4) {
				isMatch = true;
			}
		}

		if (!isMatch) {
			throw new InvalidParameterServerException("spValuateType: " + spValuateType + ", spReportCategory: " + spReportCategory);
		}
	}

	@Override
	public SpBudgetAccumulation makeSpBudgetAccumulationListSum(List<SpBudgetAccumulation> spBaList) {
		// Each sum stays null until isNullSpValue first lets a value through. So a field that
		// never has a value reaches getSpLongValue as null rather than 0. Example: plan gov values
		// 5, an empty value and 7 sum to 12.
		Long planGovFund = null;
		Long planOwnedFund = null;
		Long frozenPlanGovFund = null;
		Long frozenPlanOwnedFund = null;
		Long actualGovFund = null;
		Long actualOwnedFund = null;
		Long previousActualGovFund = null;
		Long previousActualOwnedFund = null;
		long actualGovFundUntilTotal = 0L;

		if (spBaList != null) {
			// Elements must be non-null, because a null element throws here.
			for (SpBudgetAccumulation spBa : spBaList) {
				if (!isNullSpValue(spBa.getPlanGovFund())) {
					planGovFund = CtuUtil.countLongAdd(planGovFund, spBa.getPlanGovFund());
				}
				if (!isNullSpValue(spBa.getPlanOwnedFund())) {
					planOwnedFund = CtuUtil.countLongAdd(planOwnedFund, spBa.getPlanOwnedFund());
				}
				if (!isNullSpValue(spBa.getFrozenPlanGovFund())) {
					frozenPlanGovFund = CtuUtil.countLongAdd(frozenPlanGovFund, spBa.getFrozenPlanGovFund());
				}
				if (!isNullSpValue(spBa.getFrozenPlanOwnedFund())) {
					frozenPlanOwnedFund = CtuUtil.countLongAdd(frozenPlanOwnedFund, spBa.getFrozenPlanOwnedFund());
				}
				if (!isNullSpValue(spBa.getActualGovFund())) {
					actualGovFund = CtuUtil.countLongAdd(actualGovFund, spBa.getActualGovFund());
				}
				if (!isNullSpValue(spBa.getActualOwnedFund())) {
					actualOwnedFund = CtuUtil.countLongAdd(actualOwnedFund, spBa.getActualOwnedFund());
				}
				if (!isNullSpValue(spBa.getPreviousActualGovFund())) {
					previousActualGovFund = CtuUtil.countLongAdd(previousActualGovFund, spBa.getPreviousActualGovFund());
				}
				if (!isNullSpValue(spBa.getPreviousActualOwnedFund())) {
					previousActualOwnedFund = CtuUtil.countLongAdd(previousActualOwnedFund, spBa.getPreviousActualOwnedFund());
				}
                // Unlike the other fields, this total is not filtered by isNullSpValue and starts
                // at 0, so every element adds to it.
                actualGovFundUntilTotal = CtuUtil.countLongAdd(actualGovFundUntilTotal, spBa.getActualGovFundUntil());
            }
		}

		// The sum is a detached row: its keys are -1 and its names null. Callers that need an
		// objKey or type must set them, as the grouping method does.
		SpBudgetAccumulation result = new SpBudgetAccumulation(-1, -1, null, -1, -1, -1, -1, null, null, null,
				getSpLongValue(planGovFund), getSpLongValue(planOwnedFund),
				getSpLongValue(frozenPlanGovFund), getSpLongValue(frozenPlanOwnedFund),
				getSpLongValue(actualGovFund), getSpLongValue(actualOwnedFund),
                getSpLongValue(previousActualGovFund), getSpLongValue(previousActualOwnedFund),
				"", "N");
		result.setActualGovFundUntilTotal(actualGovFundUntilTotal);
		return result;
	}

	@Override
	public List<SpBudgetAccumulation> makeGroupedSpBudgetAccumulationSuborderAggregated(List<SpBudgetAccumulation> spBaList, int parentObjKey) throws ServerException {
		List<SpBudgetAccumulation> result = new ArrayList<>();

		// Rows are grouped by objKey across all parents. Each output row therefore sums that
		// objKey over every parent, not only parentObjKey.
		MultiValueMap allSpBaObjKeyMap = getMultipleSpBudgetAccumulationMapByObjKey(spBaList);

		// Output follows the order array. Order keys with no rows are left out, and rows whose
		// objKey is not in the array are dropped.
		for (int orderKey : AppConstants.SP_BUDGET_ACCUMULATION_ORDER_ARRAY) {
			// This cast relies on MultiValueMap's default ArrayList value collections.
			List<SpBudgetAccumulation> childSpBaList = (List<SpBudgetAccumulation>) allSpBaObjKeyMap.get(orderKey);
			if (childSpBaList != null) {
				SpBudgetAccumulation childAggregatedSpBa = makeSpBudgetAccumulationListSum(childSpBaList);
				childAggregatedSpBa.setObjKey(orderKey);
				childAggregatedSpBa.setAccumulationType("O");

				// 取第一个属于 parentObjKey 的子项的 note
				for (SpBudgetAccumulation childSpBa : childSpBaList) {
					if (childSpBa.getParentObjKey() == parentObjKey) {
						// If no row has this parent, the note keeps the value set by
						// makeSpBudgetAccumulationListSum.
						childAggregatedSpBa.setNote(childSpBa.getNote());
						break;
					}
				}

				result.add(childAggregatedSpBa);
			}
		}

		return result;
	}

	@Override
	public SpBudgetAccumulation makeSpBudgetAccumulationOrderListSuborderSum(List<SpBudgetAccumulation> spBaList) {
		List<SpBudgetAccumulation> subSpBaList = new ArrayList<>();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				// Only "O" rows whose objKey is in the order array are summed. -13 and the two
				// subtotal keys are excluded. Those two keys are exactly what
				// makeSpBudgetAccumulationOrderListSubtotalSum takes, so the two sums never share
				// a row.
				if (!"O".equals(spBa.getAccumulationType())
						|| spBa.getObjKey() == -13
                        || spBa.getObjKey() == 10000000
                        || spBa.getObjKey() == 20000000) {
					continue;
				}

				int orderIndex = AppUtil.indexOfArray(AppConstants.SP_BUDGET_ACCUMULATION_ORDER_ARRAY, spBa.getObjKey());
				if (orderIndex == -1) {
					continue;
				}

				subSpBaList.add(spBa);
			}
		}

		return makeSpBudgetAccumulationListSum(subSpBaList);
	}

	@Override
	public SpBudgetAccumulation makeSpBudgetAccumulationOrderListSubtotalSum(List<SpBudgetAccumulation> spBaList) {
		List<SpBudgetAccumulation> subSpBaList = new ArrayList<>();

		if (spBaList != null) {
			for (SpBudgetAccumulation spBa : spBaList) {
				if (!"O".equals(spBa.getAccumulationType())
                        || spBa.getObjKey() == -13) {
					continue;
				}
                // Only the two subtotal rows are summed, and every other "O" row is ignored.
                if (spBa.getObjKey() == 10000000
                        || spBa.getObjKey() == 20000000) {
					subSpBaList.add(spBa);
                }
			}
		}

		return makeSpBudgetAccumulationListSum(subSpBaList);
	}

	@Override
	public SpBudgetAccumulation makeRootSpBudgetAccumulationAggregated(int projObjKey, int reportKey, String accumulationType) throws ServerException {
		// For "O", the root is the sum of the subtotal rows across the whole report. For "I", it
		// is the stored row with objKey 0. Any other type gives null.
		if ("O".equals(accumulationType)) {
			List<SpBudgetAccumulation> allSpBa = getAllSpBudgetAccumulationByReportKey(null, projObjKey, accumulationType, reportKey);
			return makeSpBudgetAccumulationOrderListSubtotalSum(allSpBa);
		} else if ("I".equals(accumulationType)) {
			return getSpBudgetAccumulationByObjKey(projObjKey, accumulationType, reportKey, 0);
		}

		return null;
	}

	@Override
	public boolean isSpBudgetAccumulationEquals(SpBudgetAccumulation spBa1, SpBudgetAccumulation spBa2) {
		// Two nulls count as equal, and exactly one null as unequal. Only the eight fund fields
		// are compared; keys, type and note are ignored.
		if ((spBa1 != null) ^ (spBa2 != null)) {
			return false;
		}
		if (spBa1 != null && spBa2 != null) {
			if (spBa1.getPlanGovFund() != spBa2.getPlanGovFund() || spBa1.getPlanOwnedFund() != spBa2.getPlanOwnedFund()) {
				return false;
			}
			if (spBa1.getFrozenPlanGovFund() != spBa2.getFrozenPlanGovFund() || spBa1.getFrozenPlanOwnedFund() != spBa2.getFrozenPlanOwnedFund()) {
				return false;
			}
			if (spBa1.getActualGovFund() != spBa2.getActualGovFund() || spBa1.getActualOwnedFund() != spBa2.getActualOwnedFund()) {
				return false;
			}
			if (spBa1.getPreviousActualGovFund() != spBa2.getPreviousActualGovFund() || spBa1.getPreviousActualOwnedFund() != spBa2.getPreviousActualOwnedFund()) {
				return false;
			}
		}

		return true;
	}

	@Override
	public SpBudgetSettlement makeSpBudgetSettlementListSum(List<SpBudgetSettlement> spBsList) {
		// Sums use the same rule as the accumulation sum: each stays null until a value passes
		// isNullSpValue. The returned row has -1 keys.
		Long planFund = null;
		Long actualFund = null;
		Long previousActualFund = null;

		if (spBsList != null) {
			for (SpBudgetSettlement spBs : spBsList) {
				if (!isNullSpValue(spBs.getPlanFund())) {
					planFund = CtuUtil.countLongAdd(planFund, spBs.getPlanFund());
				}
				if (!isNullSpValue(spBs.getActualFund())) {
					actualFund = CtuUtil.countLongAdd(actualFund, spBs.getActualFund());
				}
				if (!isNullSpValue(spBs.getPreviousActualFund())) {
					previousActualFund = CtuUtil.countLongAdd(previousActualFund, spBs.getPreviousActualFund());
				}
			}
		}

		return new SpBudgetSettlement(-1, -1, -1, -1, -1, null, null, null, null, null,
				getSpLongValue(planFund), getSpLongValue(actualFund), getSpLongValue(previousActualFund), -1, null);
	}
}
