package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpAppropriatedProgressReport;
import com.fenmetia.tm.data.SpManpowerRequirement;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.DBUtil;

import java.awt.Point;
import java.io.File;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.sql.DataSource;
import org.apache.commons.lang3.Strings;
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

	@Autowired
	private ProjectIF projectIF;

	@Override
	public double getSpProjInvestedMonthTotal(final ProjectBase projBase) {
		// A project that is missing, or lacks a positive start or end date, counts as a full 12
		// months.
		double result = 12;
		if (projBase != null && projBase.getStartDate() > 0 && projBase.getEndDate() > 0) {
			result = projBase.getStartCtuDate().preciseMonthsBetween(projBase.getEndCtuDate());
		}
		return result;
	}

	@Override
	public boolean checkSpManpowerRequirementAvailableInvestedMonthTotal(final Company company,
			final ProjectBase projBase, final String identificationNumbers, final Integer ignoreManpowerKey, Double investedMonth,
			final Double changedMonth) throws ServerException {
		// With no identification number there is nothing to match other rows against, so the check
		// passes.
		if (identificationNumbers == null || identificationNumbers.length() == 0) {
			return true;
		}
		// A changed month count takes the place of the invested count. A null-like value on both
		// is treated as 0.
		if (!isNullSpValue(changedMonth)) {
			investedMonth = changedMonth;
		}
		if (isNullSpValue(investedMonth)) {
			investedMonth = 0d;
		}
		// Single quotes are doubled so the number stays inside its SQL literal. Only
		// latest-version, non-archived rows of official rank 1 or 2 are counted. The row being
		// edited is excluded; a null key excludes key 0.
		final List<SpManpowerRequirement> spMrList = findAllSpManpowerRequirementsByExtraWhere(company.getCompanyKey(),
				String.format(
						"smr.version = (SELECT latest_version FROM project WHERE proj_obj_key = smr.proj_obj_key) AND smr.identification_numbers LIKE '%s' AND smr.manpower_key <> %d AND smr.official_rank IN (1,2) AND smr.is_archived_flag = 'N'",
						Strings.CS.replace(identificationNumbers, "'", "''"),
						ignoreManpowerKey != null ? ignoreManpowerKey : 0));
		final List<SpManpowerRequirementChange> spMrcList = findAllSpManpowerRequirementChangesByExtraWhere(company.getCompanyKey(),
				String.format(
						"smrc.identification_numbers LIKE '%s' AND smrc.manpower_key <> %d AND smrc.official_rank IN (1,2) AND smrc.is_archived_flag = 'N'",
						Strings.CS.replace(identificationNumbers, "'", "''"),
						ignoreManpowerKey != null ? ignoreManpowerKey : 0));
		// Requirement rows that a change row replaces are skipped below, so the same person's
		// months are not counted twice.
		final List<Integer> ignoreManpowerList = new ArrayList<Integer>();
		for (final SpManpowerRequirementChange spMrc : spMrcList) {
			if (spMrc.getOriginalManpowerKey() > 0) {
				ignoreManpowerList.add(spMrc.getOriginalManpowerKey());
			}
		}

		// When no other rows match, the check passes without splitting the new value over years.
		if (spMrList.size() > 0 || spMrcList.size() > 0) {
			final Map<Integer, Double> investedMonthTotalMapByYear = new TreeMap<Integer, Double>();
			final Map<Integer, ProjectBase> allProjBaseMap = projectIF.getObjKeyM2Project(company.getCompanyKey());
			for (final SpManpowerRequirement spMr : spMrList) {
				ProjectBase childProjBase = null;
				// 加上判斷是否 invested_month [參與月數] 有值且不為 0 ，因為 0 不會在參與年度中起作用
				if (!isNullSpValue(spMr.getInvestedMonth()) && spMr.getInvestedMonth() != 0
						&& !ignoreManpowerList.contains(spMr.getManpowerKey())
						&& (childProjBase = allProjBaseMap.get(spMr.getProjObjKey())) != null) {
					final CtuDate childProjBaseStartDate = childProjBase.getStartCtuDate();
					// 計算子專案開始年的剩餘月份數字
					double remainingMonthOfStartYear = 0;
					// If the next-year date cannot be built, the remaining months stay 0. The
					// start year then takes nothing and all months fall into the following years.
					try {
						final CtuDate firstDateOfNextYear = new CtuDate(childProjBaseStartDate.getYYYYMMDD());
						firstDateOfNextYear.setToFirstDayOfYearsLater(1);
						remainingMonthOfStartYear = childProjBaseStartDate.preciseMonthsBetween(firstDateOfNextYear);
					} catch (final Exception e) {
					}
					// 在計算參與年度時，也要確認是否有跨年度
					Double subtractValue;
					double tempInvestedMonth = spMr.getInvestedMonth();
					int tempCurrentYear = childProjBaseStartDate.getYear();
					// Each step removes min(|left|, cap), so the last step removes exactly what is
					// left and the loop ends on 0. For example, a start leaving 6 months in its
					// year splits 10 months into 6 and then 4, and -10 months into -6 and -4.
					while (tempInvestedMonth != 0) {
						// 每年度的月數不一定都是 12 ，可能因為子專案的開始日不是 1 月 1 號，因此引入「剩餘月份」的概念
						subtractValue = Math.min(Math.abs(tempInvestedMonth),
								(tempCurrentYear == childProjBaseStartDate.getYear() ? remainingMonthOfStartYear : 12));
						// 配合 tempInvestedMonth 的正負數大小，將 subtractValue 也轉換成正負數
						if (spMr.getInvestedMonth() > 0) {
							tempInvestedMonth -= subtractValue;
						} else {
							tempInvestedMonth += subtractValue;
							subtractValue = subtractValue * -1;
						}
						investedMonthTotalMapByYear.put(tempCurrentYear, CtuUtil.countDoubleAdd(
								investedMonthTotalMapByYear.get(tempCurrentYear), subtractValue));
						tempCurrentYear++;
					}
				}
			}

			// 同樣繞一次變更人員名單的數量
			for (final SpManpowerRequirementChange spMrc : spMrcList) {
				ProjectBase childProjBase = null;
				// The changed month count is preferred, and the invested count is used only when
				// it is null-like.
				double childInvestedMonth = spMrc.getChangedMonth();
				if (isNullSpValue(childInvestedMonth)) {
					childInvestedMonth = spMrc.getInvestedMonth();
				}
				if (!isNullSpValue(childInvestedMonth) && childInvestedMonth != 0
						&& (childProjBase = allProjBaseMap.get(spMrc.getProjObjKey())) != null) {
					final CtuDate childProjBaseStartDate = childProjBase.getStartCtuDate();
					// 計算子專案開始年的剩餘月份數字
					double remainingMonthOfStartYear = 0;
					try {
						final CtuDate firstDateOfNextYear = new CtuDate(childProjBaseStartDate.getYYYYMMDD());
						firstDateOfNextYear.setToFirstDayOfYearsLater(1);
						remainingMonthOfStartYear = childProjBaseStartDate.preciseMonthsBetween(firstDateOfNextYear);
					} catch (final Exception e) {
					}
					// 在計算參與年度時，也要確認是否有跨年度
					Double subtractValue;
					double tempInvestedMonth = childInvestedMonth;
					int tempCurrentYear = childProjBaseStartDate.getYear();
					while (tempInvestedMonth != 0) {
						// 每年度的月數不一定都是 12 ，可能因為子專案的開始日不是 1 月 1 號，因此引入「剩餘月份」的概念
						subtractValue = Math.min(Math.abs(tempInvestedMonth),
								(tempCurrentYear == childProjBaseStartDate.getYear() ? remainingMonthOfStartYear : 12));
						// 配合 tempInvestedMonth 的正負數大小，將 subtractValue 也轉換成正負數
						if (childInvestedMonth > 0) {
							tempInvestedMonth -= subtractValue;
						} else {
							tempInvestedMonth += subtractValue;
							subtractValue = subtractValue * -1;
						}
						investedMonthTotalMapByYear.put(tempCurrentYear, CtuUtil.countDoubleAdd(
								investedMonthTotalMapByYear.get(tempCurrentYear), subtractValue));
						tempCurrentYear++;
					}
				}
			}

			// 計算本次準備調整的總數量
			final CtuDate projStartDate = projBase.getStartCtuDate();
			// 計算專案開始年的剩餘月份數字
			double remainingMonthOfStartYear = 0;
			try {
				final CtuDate firstDateOfNextYear = new CtuDate(projStartDate.getYYYYMMDD());
				firstDateOfNextYear.setToFirstDayOfYearsLater(1);
				remainingMonthOfStartYear = projStartDate.preciseMonthsBetween(firstDateOfNextYear);
			} catch (final Exception e) {
			}

			// 使用 tempCurrentYear 一年一年的往後算
			Double investedMonthTotal, subtractValue;
			double tempInvestedMonth = investedMonth;
			int tempCurrentYear = projStartDate.getYear();
			// This is do-while, so even 0 months runs once, and the start year's existing total is
			// still compared against the limit.
			do {
				// 每年度的月數不一定都是 12 ，可能因為專案的開始日不是 1 月 1 號，因此引入「剩餘月份」的概念
				subtractValue = Math.min(Math.abs(tempInvestedMonth),
						(tempCurrentYear == projStartDate.getYear() ? remainingMonthOfStartYear : 12));
				// 配合 tempInvestedMonth 的正負數大小，將 subtractValue 也轉換成正負數
				if (investedMonth > 0) {
					tempInvestedMonth -= subtractValue;
				} else {
					tempInvestedMonth += subtractValue;
					subtractValue = subtractValue * -1;
				}
				investedMonthTotal = CtuUtil.countDoubleAdd(investedMonthTotalMapByYear.get(tempCurrentYear),
						subtractValue);
				// The combined months of one person in any calendar year must not exceed 12.
				if (investedMonthTotal != null && investedMonthTotal > 12) {
					return false;
				}
				tempCurrentYear++;
			} while (tempInvestedMonth != 0);
		}
		return true;
	}

	@Override
	public List<SpAppropriatedProgressReport> getSpAppropriatedProgressReportByRange(final int projObjKey, final int version,
			final int rangeBeginAt, final int rangeFinishAt) throws ServerException {
		List<SpAppropriatedProgressReport> result = new ArrayList<SpAppropriatedProgressReport>();
		Connection conn = null;
		try {
			// Auto-commit is on, so the read needs no commit. The connection is always closed in
			// finally, and any failure surfaces as ServerException.
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			result = spProjDao.loadSpAppropriatedProgressReportByRange(conn, projObjKey, version, rangeBeginAt, rangeFinishAt);
		} catch (final Exception e) {
			_cat.warn("Get Sp Appropriated Progress Report By Range failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
		return result;
	}

	@Override
	public void clearAllSpAppropriatedProgressReport(final int projObjKey, final int version) throws ServerException {
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			spProjDao.deleteSpAppropriatedProgressReports(conn, projObjKey, version);
		} catch (final Exception e) {
			_cat.warn("Clear All Sp Appropriated Progress Report failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}
	}

	@Override
	public int createSpAppropriatedProgressReport(final int projObjKey, final User user, final int version,
			final int progressBeginAt, final double progressValue) throws ServerException {
		int progressKey = -1;

		// A non-positive start returns -1 and writes nothing.
		if (progressBeginAt <= 0) {
			return progressKey;
		}

		// The key is generated before the connection is opened, so a failed insert still consumes
		// a key.
		progressKey = genSpKey(null);
		Connection conn = null;
		try {
			conn = tmDB.getConnection();
			conn.setAutoCommit(true);
			spProjDao.createSpAppropriatedProgressReport(conn, projObjKey, version, progressKey, user.getUserKey(),
					progressBeginAt, progressValue);
		} catch (final Exception e) {
			_cat.warn("Create Sp Appropriated Progress Report failed! ", e);
			throw new ServerException(e);
		} finally {
			dbUtil.closeQuietly(conn);
		}

		return progressKey;
	}

	@Override
	public Map<Integer, Double> getSpAppropriatedProgressReportMapByDate(final int projObjKey, final int version,
			final List<CtuDate> spProjRangeDateList) {
		final Map<Integer, Double> spAppropriatedProgressMap = new HashMap<Integer, Double>();
		final int spProjRangeDateListSize = spProjRangeDateList != null ? spProjRangeDateList.size() : 0;
		if (spProjRangeDateListSize > 0) {
			try {
				final CtuDate spProjRangeStartDate = spProjRangeDateList.get(0);
				// The last date is copied, so the caller's list element is not moved. The copy is
				// set to the last day of its month so that the whole final month falls inside the
				// range.
				final CtuDate spProjRangeEndDate = new CtuDate(spProjRangeDateList.get(spProjRangeDateListSize - 1)
						.getYYYYMMDD());
				spProjRangeEndDate.setToLastDayOfMonthsLater(0);
				if (spProjRangeStartDate == null || spProjRangeStartDate.isEmpty() || spProjRangeEndDate.isEmpty()) {
					// This jumps to the catch below. Any failure here yields an empty map rather
					// than an exception.
					throw new Exception();
				}

				final List<SpAppropriatedProgressReport> spAppropriatedProgressReportList = getSpAppropriatedProgressReportByRange(
						projObjKey, version, spProjRangeStartDate.getYYYYMMDD(), spProjRangeEndDate.getYYYYMMDD());
				for (final SpAppropriatedProgressReport sapr : spAppropriatedProgressReportList) {
					// The map is keyed by start date, and a later report with the same start
					// replaces an earlier one.
					spAppropriatedProgressMap.put(sapr.getProgressBeginAt(), sapr.getProgressValue());
				}
			} catch (final Exception e) {
			}
		}
		return spAppropriatedProgressMap;
	}

	@Override
	public Map<Integer, Double> getCumulativeMapByDate(final List<CtuDate> rangeDateList,
			final Map<Integer, ? extends Number> valueByMonthMap, final Double paddingValue) {
		// The running total starts at paddingValue. Dates before the first value are left out
		// while the total is null, and dates without a value carry the previous total. For
		// example, with a null padding and values Feb=2, Apr=3 over Jan to Apr, the result is
		// Feb=2, Mar=2, Apr=5, with no entry for Jan.
		final Map<Integer, Double> cumulativeMonthMap = new HashMap<Integer, Double>();
		if (rangeDateList != null) {
			// 累積月份數
			Double cumulative = paddingValue;
			for (final CtuDate rangeDate : rangeDateList) {
				if (rangeDate != null && !rangeDate.isEmpty()) {
					Number value = null;
					if (valueByMonthMap != null && (value = valueByMonthMap.get(rangeDate.getYYYYMMDD())) != null) {
						if (cumulative == null) {
							cumulative = 0D;
						}
						cumulative += value.doubleValue();
					}
					if (cumulative != null) {
						cumulativeMonthMap.put(rangeDate.getYYYYMMDD(), cumulative);
					}
				}
			}
		}
		return cumulativeMonthMap;
	}

	@Override
	public void createOrUpdateSpManpowerRequirementByExcel(final Company company, final User user,
			final SPProjectBase spProjBase, final int parentObjKey, final File file,
			final List<String> extraDoneMessageList) throws ValidationException, ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		final ValidationException ve = new ValidationException();

		String[][] allRowDataArray = null;
		try {
			if (file != null) {
			    allRowDataArray =  TMServerUtil.processExcelToStringArray(file);
			}

			if (allRowDataArray == null) {
				throw new Exception("allRowDataArray is null");
			}
		} catch (final Exception e) {
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			_cat.warn("createOrUpdateSpManpowerRequirementByExcel failed!", e);
			throw ve;
		}

		// The sheet's data is located by finding this marker cell. Without it the file is
		// rejected.
		final Point startingPoint = TMServerUtil.getStartingPointOfExcel(allRowDataArray, String.valueOf(10101010));
		if (startingPoint == null) {
			ve.addMessage("msg.invalid_batch_task_file");
			_cat.warn("createOrUpdateSpManpowerRequirementByExcel failed! indexArray is null");
			throw ve;
		}

		// ======================= 預先定義必須用到的 Map 開始 ===========================

		final Map<Integer, SpManpowerRequirement> allSpMrMap = getSpManpowerRequirementMapByObjKey(getAllSpManpowerRequirementByProjKey(
				spProjBase.getProjObjKey(), spProjBase.getVersion(), false));

		// Index 0 is blank, so a blank cell gives 0 and an unknown label gives -1, and both are
		// stored as "". A matching label is stored as its 1-based code.
		final List<String> nationalityRefValueArray = new ArrayList<String>();
		nationalityRefValueArray.add("");
		for (int i = 1; i <= 2; i++) {
			nationalityRefValueArray.add(rb.getString("wm.label.sp_mr_nationality_" + i));
		}

		final List<String> genderRefValueArray = new ArrayList<String>();
		genderRefValueArray.add("");
		for (int i = 1; i <= 2; i++) {
			genderRefValueArray.add(rb.getString("wm.label.sp_mr_gender_" + i));
		}

		final List<String> educationQualificationsRefValueArray = new ArrayList<String>();
		educationQualificationsRefValueArray.add("");
		for (int i = 1; i <= 6; i++) {
			educationQualificationsRefValueArray.add(rb.getString("wm.label.sp_mr_education_qualifications_" + i));
		}

		final List<String> officialRankRefValueArray = new ArrayList<String>();
		officialRankRefValueArray.add("");
		for (int i = 1; i <= 6; i++) {
			officialRankRefValueArray.add(rb.getString("wm.label.sp_mr_official_rank_" + i));
		}

		final List<String> employedStateRefValueArray = new ArrayList<String>();
		employedStateRefValueArray.add("");
		for (int i = 1; i <= 2; i++) {
			employedStateRefValueArray.add(rb.getString("wm.label.sp_mr_employed_state_" + i));
		}

		// ======================= 預先定義必須用到的 Map 結束 ===========================

		// 準備整個 batch 的參數
		final FormSetting fakeCreateFs = new FormSetting(), fakeEditFs = new FormSetting();
		final List<Integer> createdCount = new ArrayList<Integer>(), editedCount = new ArrayList<Integer>();
		try {
			// The point's x is the row and its y the column. Data starts two rows below the
			// marker.
			final int startintPoingRow = (int) startingPoint.getX() + 2;
			final int startingPointColumn = (int) startingPoint.getY();
			String[] thisRowDataArray;
			for (int i = startintPoingRow; i < allRowDataArray.length; i++) {
				thisRowDataArray = allRowDataArray[i];
				if (TMServerUtil.isEmptyRowDataOfExcel(thisRowDataArray, startingPointColumn)) {
					continue;
				}
				// 開始取值的位置，因為第 0 欄必有資料，如果沒有則表示這一行是空的
				final int thisColumnSize = thisRowDataArray.length;

				// 建立或更新 SP
				SpManpowerRequirement spMr = null;
				try {
					// The first column holds the requirement key. A blank, non-numeric or unknown
					// key makes the row a new record.
					spMr = allSpMrMap.get(Integer.parseInt(thisRowDataArray[startingPointColumn]));
				} catch (final Exception e) {
					// 若不成功， spMr 必為空值
				}

				int batchSeqNo = -1;
				FormSetting batchFs = null;
				if (spMr == null) {
					// New rows are numbered 0, 1, 2 in sheet order, while edited rows use their
					// own key as the suffix. Each set goes into its own FormSetting, so the two
					// kinds of suffix cannot clash.
					batchSeqNo = createdCount.size();
					createdCount.add(batchSeqNo);
					batchFs = fakeCreateFs;
				} else {
					batchSeqNo = spMr.getManpowerKey();
					editedCount.add(batchSeqNo);
					batchFs = fakeEditFs;
				}

				if (batchSeqNo >= 0 || batchFs != null) {
					int currentColumn = startingPointColumn;
					int tempColumnValue = -1;
					final String batchAttrSuffix = String.format("_%s", batchSeqNo);
					// Every field is stored as name plus "_" plus the row's suffix. Missing
					// trailing cells become "".
					batchFs.put("manpowerExcelRowNum" + batchAttrSuffix, "" + i);

					// ======== 第一列：編號 =======
					currentColumn++;

					// ======== 第二列：身分證號碼 =======
					batchFs.put("identification_numbers" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第三列：國籍 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? nationalityRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("nationality" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + ""
							: "");

					// ======== 第四列：性別 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? genderRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("gender" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + "" : "");

					// ======== 第五列：姓名 =======
					currentColumn++;
					batchFs.put("name" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第六列：學歷 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? educationQualificationsRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("education_qualifications" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + ""
							: "");

					// ======== 第七列：畢業年份 =======
					currentColumn++;
					batchFs.put("graduation_year" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第八列：畢業月份 =======
					currentColumn++;
					batchFs.put("graduation_month" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第九列：經驗說明 =======
					currentColumn++;
					batchFs.put("experience" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第十列：年資 =======
					currentColumn++;
					batchFs.put("working_seniority" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第十一列：職等 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? officialRankRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("official_rank" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + ""
							: "");

					// ======== 第十二列：職務 =======
					currentColumn++;
					batchFs.put("post" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第十三列：參與月數 =======
					currentColumn++;
					batchFs.put("invested_month" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

					// ======== 第十四列：任職狀態 =======
					tempColumnValue = thisColumnSize > ++currentColumn ? employedStateRefValueArray
							.indexOf(thisRowDataArray[currentColumn]) : 0;
					batchFs.put("employed_state" + batchAttrSuffix, tempColumnValue > 0 ? tempColumnValue + ""
							: "");

					// ======== 第十五列：備註 =======
					currentColumn++;
					batchFs.put("note" + batchAttrSuffix,
							thisColumnSize > currentColumn ? thisRowDataArray[currentColumn] : "");

				}

			}
		} catch (final Exception e) {
			// Any failure while reading rows rejects the whole file before anything is written.
			ve.addMessage("msg.invalid_batch_task_file");
			_cat.warn("createOrUpdateSpManpowerRequirementByExcel failed!", e);
			throw ve;
		}

		List<FormSetting> allCreateFs = null;
		List<FormSetting> allEditFs = null;
		// 分別執行批次更新
		if (createdCount.size() > 0) {
			// The comma-joined suffix list tells the batch step which suffixed fields to read.
			fakeCreateFs.put("manpowerKey", CtuUtil.joinTokens(createdCount, ","));
			allCreateFs = separateBatchUpdateSpManpowerRequirementFormSetting(company, user, fakeCreateFs, spProjBase,
					spProjBase.getVersion(), extraDoneMessageList);
		}
		if (editedCount.size() > 0) {
			fakeEditFs.put("manpowerKey", CtuUtil.joinTokens(editedCount, ","));
			allEditFs = separateBatchUpdateSpManpowerRequirementFormSetting(company, user, fakeEditFs, spProjBase,
					spProjBase.getVersion(), extraDoneMessageList);
		}
		// New rows are created before existing ones are updated.
		batchCreateSpManpowerRequirement(user, spProjBase, allCreateFs, parentObjKey, spProjBase.getVersion());
		batchUpdateSpManpowerRequirement(company, user, allEditFs);
	}

}
