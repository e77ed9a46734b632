package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudgetAccumulation;
import com.fenmetia.tm.data.SpBudgetAccumulationPhaseReportBean;
import com.fenmetia.tm.data.SpOwnedCurriculumFund;
import com.fenmetia.tm.data.SpOwnedVendorFund;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.SpReportAdditionalAttr;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.collections.map.MultiValueMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service for SP project funds. Each call takes its own connection from tmDB, and any failure is
 * logged and rethrown wrapped in ServerException.
 */
@Service
public class SPProjIFImpl implements SPProjIF {
	private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);
	@Autowired private SPProjDaoIF spProjDao;
	@Autowired private DataSource tmDB;
	@Autowired protected DBUtil dbUtil;
	@Autowired private ProjectIF projectIF;
	@Autowired private TopicIF topicIF;
	
	@Override public SpBudgetAccumulationPhaseReportBean makeSpBudgetAccumulationPhaseReportBean(Company company, SpPhaseReport spPhaseReport, SPProjectBase latestFormalSpProjBase) throws ServerException {
		// The bean starts at all zeros and is returned that way when the report is not stored, no
		// formal base is given, the project is not found, or either range date is null.
		SpBudgetAccumulationPhaseReportBean spBaPhaseReportBean = new SpBudgetAccumulationPhaseReportBean(spPhaseReport, 0L, 0L, 0L, 0L, 0L, 0d); 
		Project spPhaseReportProj = null;
		if (spPhaseReport != null && spPhaseReport.isStoredInDb() && latestFormalSpProjBase != null && 
				(spPhaseReportProj = projectIF.getProject(company, spPhaseReport.getProjObjKey(), spPhaseReport.getCurrentVersion())) != null) {
			CtuDate projRangeBeginDate = getSpProjRangeStartDate(latestFormalSpProjBase);
			CtuDate projRangeEndDate = getSpProjRangeEndDate(latestFormalSpProjBase);
			if (projRangeBeginDate == null || projRangeEndDate == null)
				return spBaPhaseReportBean;
			int spValuateType = ((SPProjectBase) spPhaseReportProj.getProjBase()).getValuateType();
			int spReportCategory = getSpReportCategoryBySpValuateType(spValuateType);
			String accumulationType = getSpAccumulationTypeBySpReportCategory(spReportCategory);
			// The three derived values are checked together only after all are computed. A
			// non-positive type or category, or no accumulation type, is treated as bad input
			// rather than an empty result.
			if (spValuateType <= 0 || spReportCategory <= 0 || accumulationType == null) {
				throw new InvalidParameterServerException("spValuateType: " +  spValuateType + ", spReportCategory: " + spReportCategory + ", accumulationType: " + accumulationType);
			}
			List<SpBudgetAccumulation> spBaList = getAllSpBudgetAccumulationByReportKey(null, spPhaseReportProj.getProjObjKey(), accumulationType, spPhaseReport.getReportKey());
			SpBudgetAccumulation totalSpBa = null;
			// then process into different categories follow valuateType's spec
			if ("O".equals(accumulationType)) {
				List<SpBudgetAccumulation> groupedSpBaList = makeGroupedSpBudgetAccumulationSuborderAggregated(spBaList, 0);
				totalSpBa = makeSpBudgetAccumulationOrderListSubtotalSum(groupedSpBaList);
			} else if ("I".equals(accumulationType)){
				totalSpBa = getSpBudgetAccumulationByObjKey(spPhaseReportProj.getProjObjKey(), accumulationType, spPhaseReport.getReportKey(), 0);
				if (totalSpBa != null) {
					totalSpBa.setActualGovFundUntilTotal(totalSpBa.getActualGovFundUntil());
				}
			}
			SpReportAdditionalAttr spReportAdditionalAttr = getSpReportAdditionalAttrByReportKey(
					spPhaseReportProj.getProjObjKey(), spReportCategory, spPhaseReport.getReportKey());
			spBaPhaseReportBean.recalculate(totalSpBa, spReportAdditionalAttr); 
		}
		return spBaPhaseReportBean;
	}
	
	@Override public List<SpOwnedVendorFund> getAllSpOwnedVendorFundByReportKey(int projObjKey, int reportKey,
			boolean isShowArchived) throws ServerException {
		List<SpOwnedVendorFund> result = new ArrayList<SpOwnedVendorFund>();
		// Non-positive keys return an empty list without opening a connection.
		if (projObjKey <=0 || reportKey <=0) {
			return result;
		}
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			// Reads run in autocommit, so each DAO call commits by itself. The connection is
			// closed quietly whether or not the call succeeds.
			conn.setAutoCommit(true);
			if (!isShowArchived)
				result = spProjDao.loadSpOwnedVendorFundsByReportKey(conn, projObjKey, reportKey);
			else {
				// The extra WHERE clause is built only from int values with %d, so it holds
				// nothing but digits and fixed text.
				String extraWhere = String.format(" sovf.report_key = %d", reportKey);
				result = spProjDao.findSpOwnedVendorFundsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
        	_cat.warn("Get All Sp Owned Vendor Fund By ReportKey failed! ", e);
            throw new ServerException(e);
        } finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override public List<SpOwnedVendorFund> getAllSpOwnedVendorFundByParentKey(int projObjKey, int reportKey, int parentObjKey,
			boolean isShowArchived) throws ServerException {
		List<SpOwnedVendorFund> result = new ArrayList<SpOwnedVendorFund>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			if (!isShowArchived)
				result = spProjDao.loadSpOwnedVendorFundsByParentKey(conn, projObjKey, reportKey, parentObjKey);
			else {
				String extraWhere = String.format(" sovf.report_key = %d AND sovf.parent_obj_key = %d", reportKey, parentObjKey);
				result = spProjDao.findSpOwnedVendorFundsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
        	_cat.warn("Get All Sp Owned Vendor Fund By ParentKey failed! ", e);
            throw new ServerException(e);
        } finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override public SpOwnedVendorFund getSpOwnedVendorFund(int vendorFundKey) throws ServerException {
		Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadSpOwnedVendorFund(conn, vendorFundKey);
        } catch (Exception e) {
        	_cat.warn("Get Sp Owned Vendor Fund failed! ", e);
            throw new ServerException(e);
        } finally {
        	dbUtil.closeQuietly(conn);
        }
	}
	
	/**
	 * Any failure for a single key is swallowed and that key is skipped, whether it is a
	 * non-numeric string, a lookup error, or a fund that is missing when archived funds are
	 * filtered. The returned list keeps the input order.
	 */
	@Override public List<SpOwnedVendorFund> getSpOwnedVendorFundsByVendorFundKeyList(List<String> vendorFundKeyList, boolean isShowArchived) {
		List<SpOwnedVendorFund> result = new ArrayList<SpOwnedVendorFund>();
		if (vendorFundKeyList == null)
			return result;
		for (String vendorFundKey : vendorFundKeyList) {
			try {
				SpOwnedVendorFund spOvf = getSpOwnedVendorFund(Integer.parseInt(vendorFundKey));
				if (!isShowArchived && spOvf.isArchived())
					continue;
				result.add(spOvf);
			} catch (Exception e) {
				continue;
			}
		}
		return result;
	}
	
	/**
	 * Null entries are dropped. With isSorted, each objKey's list is sorted in place by seqNo. The
	 * sort is stable, so equal seqNos keep their input order.
	 */
	@Override public MultiValueMap getSpOwnedVendorFundMapByObjKey(Collection<SpOwnedVendorFund> spOvfList, boolean isSorted) {
		MultiValueMap spOvfObjKeyMap = new MultiValueMap();
		if (spOvfList != null) {
			for (SpOwnedVendorFund spOvf : spOvfList) {
				if (spOvf != null)
					spOvfObjKeyMap.put(spOvf.getObjKey(), spOvf);
			}
			if (isSorted) {
				Iterator<Object> it = spOvfObjKeyMap.keySet().iterator();
				while (it.hasNext()) {
					Object objKey = it.next();
					List<SpOwnedVendorFund> childSpOvfList = (List) spOvfObjKeyMap.get(objKey);
					Collections.sort(childSpOvfList, new Comparator<SpOwnedVendorFund>() {
						@Override public int compare(SpOwnedVendorFund arg0, SpOwnedVendorFund arg1) {
			                return Integer.valueOf(arg0.getSeqNo()).compareTo(Integer.valueOf(arg1.getSeqNo()));
			            }
					});
				}
			}
		}
		return spOvfObjKeyMap;
	}
	
	@Override public List<SpOwnedCurriculumFund> getAllSpOwnedCurriculumFundByReportKey(int projObjKey, int reportKey,
			boolean isShowArchived) throws ServerException {
		List<SpOwnedCurriculumFund> result = new ArrayList<SpOwnedCurriculumFund>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			if (!isShowArchived)
				result = spProjDao.loadSpOwnedCurriculumFundsByReportKey(conn, projObjKey, reportKey);
			else {
				String extraWhere = String.format(" socf.report_key = %d", reportKey);
				result = spProjDao.findSpOwnedCurriculumFundsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
        	_cat.warn("Get All Sp Owned Curriculum Fund By ReportKey failed! ", e);
            throw new ServerException(e);
        } finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override public List<SpOwnedCurriculumFund> getAllSpOwnedCurriculumFundByParentKey(int projObjKey, int reportKey, int parentObjKey,
			boolean isShowArchived) throws ServerException {
		List<SpOwnedCurriculumFund> result = new ArrayList<SpOwnedCurriculumFund>();
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			if (!isShowArchived)
				result = spProjDao.loadSpOwnedCurriculumFundsByParentKey(conn, projObjKey, reportKey, parentObjKey);
			else {
				String extraWhere = String.format(" socf.report_key = %d AND socf.parent_obj_key = %d", reportKey, parentObjKey);
				result = spProjDao.findSpOwnedCurriculumFundsByExtraWhere(conn, projObjKey, new Literal(extraWhere));
			}
		} catch (Exception e) {
        	_cat.warn("Get All Sp Owned Curriculum Fund By ParentKey failed! ", e);
            throw new ServerException(e);
        } finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override public SpOwnedCurriculumFund getSpOwnedCurriculumFund(int curriculumFundKey) throws ServerException {
		Connection conn = null;
        try {
            conn = tmDB.getConnection();
            conn.setAutoCommit(true);
            return spProjDao.loadSpOwnedCurriculumFund(conn, curriculumFundKey);
        } catch (Exception e) {
        	_cat.warn("Get Sp Owned Curriculum Fund failed! ", e);
            throw new ServerException(e);
        } finally {
        	dbUtil.closeQuietly(conn);
        }
	}
	
	@Override public List<SpOwnedCurriculumFund> getSpOwnedCurriculumFundsByCurriculumFundKeyList(List<String> curriculumFundKeyList, boolean isShowArchived) {
		List<SpOwnedCurriculumFund> result = new ArrayList<SpOwnedCurriculumFund>();
		if (curriculumFundKeyList == null)
			return result;
		for (String curriculumFundKey : curriculumFundKeyList) {
			try {
				SpOwnedCurriculumFund spOcf = getSpOwnedCurriculumFund(Integer.parseInt(curriculumFundKey));
				if (!isShowArchived && spOcf.isArchived())
					continue;
				result.add(spOcf);
			} catch (Exception e) {
				continue;
			}
		}
		return result;
	}
	
	@Override public MultiValueMap getSpOwnedCurriculumFundMapByObjKey(Collection<SpOwnedCurriculumFund> spOcfList, boolean isSorted) {
		MultiValueMap spOcfObjKeyMap = new MultiValueMap();
		if (spOcfList != null) {
			for (SpOwnedCurriculumFund spOcf : spOcfList) {
				if (spOcf != null)
					spOcfObjKeyMap.put(spOcf.getObjKey(), spOcf);
			}
			if (isSorted) {
				Iterator<Object> it = spOcfObjKeyMap.keySet().iterator();
				while (it.hasNext()) {
					Object objKey = it.next();
					List<SpOwnedCurriculumFund> childSpOcfList = (List) spOcfObjKeyMap.get(objKey);
					Collections.sort(childSpOcfList, new Comparator<SpOwnedCurriculumFund>() {
						@Override public int compare(SpOwnedCurriculumFund arg0, SpOwnedCurriculumFund arg1) {
			                return Integer.valueOf(arg0.getSeqNo()).compareTo(Integer.valueOf(arg1.getSeqNo()));
			            }
					});
				}
			}
		}
		return spOcfObjKeyMap;
	}
	
	/**
	 * Null-aware sum: values that isNullSpValue rejects are left out, so 100, a null marker and
	 * 250 give 350. The result is a synthetic total row whose keys are all -1.
	 */
	@Override public SpOwnedVendorFund makeSpOwnedVendorFundListSum(List<SpOwnedVendorFund> spOvfList) {
		Long contractFund = null, incomingFund = null;
		if (spOvfList != null) {
			for (SpOwnedVendorFund spOvf : spOvfList) {
				if (!isNullSpValue(spOvf.getContractFund()))
					contractFund = CtuUtil.countLongAdd(contractFund, spOvf.getContractFund());
				if (!isNullSpValue(spOvf.getIncomingFund()))
					incomingFund = CtuUtil.countLongAdd(incomingFund, spOvf.getIncomingFund());
			}
		}
		return new SpOwnedVendorFund(-1, -1, -1, -1, -1, -1, null, 
				null, null, null, getSpLongValue(contractFund), getSpLongValue(incomingFund), null,
				-1, null);
	}
	
	/**
	 * For each work package under startingPoint, sums the funds of every work package that
	 * getAllSpecWorkPackage returns beneath it. The map is keyed by the outer package key.
	 * spOvfParentKeyMap must not be null, and each package costs one more topicIF call.
	 */
	@Override public Map<Integer, SpOwnedVendorFund> makeSpOwnedVendorFundAggregatedMapByTaskKey(
			Project proj, User user, Map<Integer, List<SpOwnedVendorFund>> spOvfParentKeyMap, int startingPoint, boolean isShowArchived) 
					throws ServerException {
		Map<Integer, SpOwnedVendorFund> spOvfAggregatedTaskKeyMap = new HashMap<Integer, SpOwnedVendorFund>();
		if (proj == null || startingPoint < 0)
			return spOvfAggregatedTaskKeyMap;
		List<WorkPackage> progressTaskKeyDescendingChainList = topicIF.getAllSpecWorkPackage(
				proj, user, false, startingPoint, isShowArchived, isShowArchived, true, true);
		for (WorkPackage wp : progressTaskKeyDescendingChainList) {
			List<WorkPackage> childProgressTaskKeyDescendingChainList = topicIF.getAllSpecWorkPackage(
					proj, user, false, wp.getWorkPackageKey(), isShowArchived, isShowArchived, true, true);
			List<SpOwnedVendorFund> thisSpOvfList = new ArrayList<SpOwnedVendorFund>();
			for (WorkPackage childWp : childProgressTaskKeyDescendingChainList) {
				List<SpOwnedVendorFund> childSpOvfList = spOvfParentKeyMap.get(childWp.getWorkPackageKey());
				if (childSpOvfList != null)
					thisSpOvfList.addAll(childSpOvfList);
			}
			spOvfAggregatedTaskKeyMap.put(wp.getWorkPackageKey(), makeSpOwnedVendorFundListSum(thisSpOvfList));
		}
		return spOvfAggregatedTaskKeyMap;
	}

	/**
	 * Each comma-separated vendorFundKey becomes one child FormSetting built from fields suffixed
	 * "_<key>"; for key 12, "contract_fund_12" is copied into the child as "contract_fund". Tokens
	 * that do not parse or are negative are skipped.
	 */
	@Override public List<FormSetting> separateBatchUpdateSpOwnedVendorFundFormSetting(
			User user, FormSetting fs) throws ValidationException, ServerException {
		List<FormSetting> allFsList = new ArrayList<FormSetting>();
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();
		List<String> vendorFundKeyList = CtuUtil.makeTokens(fs.getValue("vendorFundKey"), ",");
		for (String vendorFundKeyStr : vendorFundKeyList) {
			int vendorFundKey = -1;
			try {vendorFundKey = Integer.parseInt(vendorFundKeyStr);} catch (Exception e) {}
			if (vendorFundKey < 0)
				continue;
			// prepare fs
			String batchAttrSuffix = String.format("_%s", vendorFundKey);
			FormSetting<String, String> childFs = new FormSetting();
			childFs.put("vendorFundKey", String.valueOf(vendorFundKey));
			TMServerUtil.separateBatchFormSettingValue(fs, "obj_key", batchAttrSuffix, childFs);
			if (childFs.containsKey("vendorFundKey"))
				BasicValidation.validateInteger(fs, "obj_key" + batchAttrSuffix, rb.getString("wm.label.sp_ovf_obj_key"), 
					false, false, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "vendor_name", batchAttrSuffix, childFs);
			if (childFs.containsKey("vendor_name"))
				BasicValidation.validateEmpty(fs, "vendor_name" + batchAttrSuffix, rb.getString("wm.label.sp_ovf_vendor_name"), false, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "contract_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "contract_fund" + batchAttrSuffix, rb.getString("wm.label.sp_ovf_contract_fund"), 
					false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "incoming_fund", batchAttrSuffix, childFs);
			BasicValidation.validateLong(fs, "incoming_fund" + batchAttrSuffix, rb.getString("wm.label.sp_ovf_incoming_fund"), 
					false, true, ve);
			TMServerUtil.separateBatchFormSettingValue(fs, "note", batchAttrSuffix, childFs);
			
			// The ValidationException collects messages across rows and is thrown at the end of
			// the first row that leaves any message, so later rows are not validated and no list
			// is returned.
			if (ve.hasMessage())
				throw ve;
			allFsList.add(childFs);
		}
		return allFsList;
	}	
	
	@Override public Collection<Integer> batchCreateSpOwnedVendorFund(User user, Project proj, int reportKey, 
			List<FormSetting> allFsList) throws ServerException {
		Map<Integer, Integer> resultKeyMap = new HashMap<Integer, Integer>();
		if (allFsList == null)
			return resultKeyMap.values();
		// to get and handle sp ovf seq no
		Map<Integer, List<SpOwnedVendorFund>> spOvfTaskKeyMap = getSpOwnedVendorFundMapByObjKey(
				getAllSpOwnedVendorFundByReportKey(proj.getProjObjKey(), reportKey, true), false);
		Map<Integer, Integer> spOvfSeqNoMap = new HashMap<Integer, Integer>();
		for (Integer objKey : spOvfTaskKeyMap.keySet()) {
			List<SpOwnedVendorFund> childSpOvfList = spOvfTaskKeyMap.get(objKey);
			int seqNo = 0;
			if (childSpOvfList != null) {
				seqNo = childSpOvfList.size();
				for (SpOwnedVendorFund spOvf : childSpOvfList)
					if (seqNo < spOvf.getSeqNo())
						seqNo = spOvf.getSeqNo();
			}
			spOvfSeqNoMap.put(objKey, Integer.valueOf(seqNo));
		}
		Connection conn = null;	
		try {
			conn = tmDB.getConnection();
			// All rows, including their generated keys, are written in one transaction. Any
			// failure rolls back the whole batch.
			conn.setAutoCommit(false);
			for (FormSetting childFs : allFsList) {
				int vendorFundKey = childFs.getInt("vendorFundKey", -1);
				if (vendorFundKey < 0)
					continue;
				// The key is generated on the batch connection, so a rolled-back batch also
				// discards its generated keys.
				int newVendorFundKey = genSpKey(conn);
				// The form key maps to the new key. A repeated form key creates two rows, but only
				// the later new key stays in the map and is returned.
				resultKeyMap.put(vendorFundKey, newVendorFundKey);
				int objKey = childFs.getInt("obj_key", 0);
				String vendorName = childFs.getValue("vendor_name");
				// A missing fund value is passed to the DAO as -99999, not as 0.
				long contractFund = childFs.getLong("contract_fund", -99999L);
				long incomingFund = childFs.getLong("incoming_fund", -99999L);
				String note = childFs.getValue("note");
				TaskBase childTaskBase = proj.getTaskByTaskObjKey(objKey);
				// The counter is written back after each row, so several rows for the same objKey
				// in one batch get consecutive seqNos.
				Integer seqNo = spOvfSeqNoMap.get(objKey);
				if (seqNo == null)
					seqNo = Integer.valueOf(0);
				seqNo += 1;
				spOvfSeqNoMap.put(objKey, seqNo);
				// The parent key comes from the project's task for objKey, or 0 when proj has no
				// such task.
				spProjDao.createSpOwnedVendorFund(conn, proj.getProjObjKey(), newVendorFundKey, objKey, 
						(childTaskBase != null ? childTaskBase.getParentObjKey() : 0), 
						reportKey, user.getUserKey(), vendorName, contractFund, incomingFund, note, seqNo, "N");
			}
			conn.commit();
		} catch (Exception e) {
			dbUtil.rollbackQuietly(conn);
			_cat.warn("Batch Create Sp Owned Vendor Fund failed! " + allFsList, e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		// Only the new keys are returned, in HashMap order, which need not match the form order.
		return resultKeyMap.values();
	}
	
}
