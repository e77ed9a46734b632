/*
 * Serves the daily report feature as a Spring service. It turns form and spreadsheet input into
 * daily report rows and their human resource, equipment, material, contract-work, attachment and
 * change-log rows, and builds lists and workbooks from them, with storage done through the
 * injected DAOs. Form data arrives in FormSetting objects whose field names end in "_" plus a row
 * number, and a comma-separated field such as dailyReportRowNo lists the rows to handle. The Excel
 * import parses a sheet into such a FormSetting, then runs it through validateBatchDailyReport and
 * batchUpdateDailyReport. Per-project settings for resources, equipment, questions, materials and
 * table attributes are kept in order by resequence methods, and contract data is versioned, with
 * worked records carried from one version to the next.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DailyReport;
import com.fenmetia.tm.data.DailyReportContractor;
import com.fenmetia.tm.data.DateConditionCalculator;
import com.fenmetia.tm.data.ProjTeam;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.SCurveDateAndValue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DailyReportDaoIF;
import com.fenmetia.tm.data.dao.DocDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.app.AppConstants;
import com.fenmetia.tm.data.DailyReportEquipmentCategory;
import com.fenmetia.tm.data.DailyReportEquipmentCategorySetting;
import com.fenmetia.tm.data.DailyReportHumanResource;
import com.fenmetia.tm.data.DailyReportHumanResourceSetting;
import com.fenmetia.tm.data.DailyReportMaterial;
import com.fenmetia.tm.data.DailyReportQuestionSetting;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.server.file.UploadedFile;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.stream.Collectors;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.stereotype.Service;
import java.awt.Point;
import java.io.File;
import org.apache.commons.lang3.Strings;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicInteger;
import com.fenmetia.tm.data.DailyReportAdditionalAttr;
import com.fenmetia.tm.data.DailyReportContractWorked;
import com.fenmetia.tm.data.DailyReportMaterialQuantity;
import com.fenmetia.tm.server.batchprocess.DailyReportExcelParser;
import com.fenmetia.tm.data.DailyReportAttachment;
import com.fenmetia.tm.data.DailyReportContract;
import com.fenmetia.tm.data.DailyReportContractBase;
import com.fenmetia.tm.data.DailyReportContractVersion;
import com.fenmetia.tm.data.DailyReportModLog;
import com.fenmetia.tm.data.DailyReportSpecificItem;
import com.fenmetia.tm.server.report.ProjDailyReportContractXls;
import com.fenmetia.tm.server.report.ProjSummaryDailyReportXls;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import java.util.Arrays;
import org.apache.commons.beanutils.BeanUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import com.fenmetia.tm.data.DailyReportContractModLog;
import com.fenmetia.tm.data.Doc;
import java.io.IOException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.data.EquipmentTreeRoot;
import com.fenmetia.tm.server.batchprocess.ContractBatchCreate;
import com.fenmetia.tm.server.batchprocess.ContractExcelParser;
import java.util.Date;
import java.util.Set;

/**
 * Spring singleton behind DailyReportIF; because there is one instance, every synchronized method
 * here shares the same monitor and blocks the others while it runs.
 */
@Service
public class DailyReportIFImpl implements DailyReportIF {

  private static final Logger log = LoggerFactory.getLogger(DailyReportIFImpl.class);

  @Autowired
  private Application _app = null;

  @Autowired
  private DataSource tmDB;

  /**
   * Source of the daily report loads and writes this class delegates to; most methods are thin
   * wrappers around one or more of its calls.
   */
  @Autowired
  private DailyReportDaoIF dailyReportDao;

  @Autowired
  private ProjectDaoIF projectDao;

  @Autowired
  protected DBUtil dbUtil;

  /**
   * Key generator: genDailyReportKey draws from the "daily_report_key" sequence for reports,
   * snapshot copies, attachments and mod logs alike, while material settings take keys from
   * "obj_key".
   */
  @Autowired
  private GenKey genKey;

  @Autowired
  private CompanyIF companyIF;

  @Autowired
  private EquipmentIF equipmentIF;

  @Autowired
  private GanttIF ganttIF;

  @Autowired
  private FileUtil fileUtil;

  /**
   * Used only after a batch update has been written, to send the per-report email; its
   * ServerException is caught so a failed mail does not undo the saved reports.
   */
  @Autowired
  private NotifierIF notifierIF;

  @Autowired
  private ProjectIF projectIF;

  @Autowired
  private DocIF docIF;

  @Autowired
  private DocDaoIF docDao;

  /**
   * Lifecycle hooks required by the interface; both bodies are empty, so the service keeps no
   * state to set up or release.
   */
  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }

  /**
   * Loads one report by key within a company and project. Key 0 is taken to mean "no report" and
   * returns empty without touching the DAO.
   */
  @Override
  public Optional<DailyReport> getDailyReport(int dailyReportKey, final int companyKey, final int projObjKey) {
    if (dailyReportKey == 0) {
      return Optional.empty();
    }
    // Any RuntimeException from the load is mapped to an empty Optional, so callers see absence
    // and other runtime failures the same way.
    try {
      return Optional.of(dailyReportDao.loadDailyReport(dailyReportKey, companyKey, projObjKey));
    } catch (RuntimeException e) {
      return Optional.empty();
    }
  }

  /**
   * Finds the main version of the report for one organisation and date. Zero company, project or
   * date, or a negative org key, returns empty at once; org key 0 is accepted as a real
   * organisation.
   */
  @Override
  public Optional<DailyReport> getMainVersionDailyReport(final int companyKey, final int projObjKey,
      int reportDate, int orgObjKey) {
    if (companyKey == 0 || projObjKey == 0 ||
        reportDate == 0 || orgObjKey < 0) {
      return Optional.empty();
    }
    try {
      return Optional
          .of(dailyReportDao.loadMainVersionDailyReport(companyKey, projObjKey, reportDate, orgObjKey));
    } catch (RuntimeException e) {
      return Optional.empty();
    }
  }

  /**
   * The extra condition is wrapped in a Literal and handed to the DAO as SQL text appended after
   * its own WHERE clause, so each caller builds it as a series of " AND ..." fragments.
   */
  @Override
  public List<DailyReport> findDailyReports(final int companyKey, final int projObjKey, String extraWhere) {
    return dailyReportDao.findDailyReports(companyKey, projObjKey, new Literal(extraWhere));
  }

  /**
   * Returns the children of one report, skipping archived rows; the parent key is numeric, so it
   * is appended to the SQL directly.
   */
  @Override
  public List<DailyReport> getDailyReportsByParentKey(final int companyKey, final int projObjKey, int parentDailyReportKey) {
    final StringBuilder extraWhere=new StringBuilder();//SQL WHERE句の続き
    extraWhere.append(" AND dr.parent_obj_key = ").append(parentDailyReportKey);
    extraWhere.append(" AND dr.is_archived_flag = 'N'");//履歴を抽出しない
    return findDailyReports(companyKey, projObjKey, extraWhere.toString());
  }

  /**
   * A main version is a row whose parent_obj_key equals its root_obj_key; this picks the unfrozen,
   * unarchived ones of one organisation and feeds the prefilled rows of the Excel sample.
   */
  @Override
  public List<DailyReport> getUncompletedMainVersionDailyReportsByOrgKey(final int companyKey, final int projObjKey, int orgKey) {
    final StringBuilder extraWhere=new StringBuilder();//SQL WHERE句の続き
    // Main versions only: snapshot copies point their parent at another report, so they fail this
    // equality and drop out.
    extraWhere.append(" AND dr.parent_obj_key = dr.root_obj_key");//親だけ抽出（履歴を抽出しない）
    extraWhere.append(" AND dr.org_obj_key = ").append(orgKey);
    extraWhere.append(" AND dr.is_frozen_flag = 'N'");//未確定のみ
    extraWhere.append(" AND dr.is_archived_flag = 'N'");//履歴を抽出しない
    return findDailyReports(companyKey, projObjKey, extraWhere.toString());
  }

  /**
   * Builds the list page: validates the form, works out the date range, queries stored main
   * versions, optionally adds placeholder reports for contractor-days with nothing stored, and
   * sorts the result newest first.
   */
  @Override
  public List<DailyReport> queryDailyReport(Company company, User user, final int projObjKey, FormSetting fs, int planStartDate, CtuResourceBundle rb)
      throws ValidationException, ServerException {
    final StringBuilder extraWhere=new StringBuilder();//SQL WHERE句の続き
    int contractorOrgKey=-1;
    extraWhere.append(" AND dr.is_archived_flag = 'N'");//履歴を抽出しない
    extraWhere.append(" AND dr.parent_obj_key = dr.root_obj_key");//親だけ抽出

    // 画面入力を取得
    String dayStr0=fs.getValue("report_date_at_0");
    String dayStr1=fs.getValue("report_date_at_1");
    String dayStr2=fs.getValue("report_date_at_2");
    // -1 means no organisation was chosen. This value only decides which contractors get
    // placeholder rows; the SQL below is never narrowed by organisation.
    int orgObjKey=fs.getInt("org_name", -1);
    // Status codes as this method treats them: 2 keeps frozen reports, 1 unfrozen ones, 0 returns
    // only placeholders, -1 returns stored reports plus placeholders, and any other value returns
    // stored reports without placeholders.
    int drStatus = fs.getInt("dr_status", -1);

    // 画面入力をチェック
    validateBeforeSearchDailyReport(fs, rb);

    //期間の計算
    DateConditionCalculator period=new DateConditionCalculator(dayStr0, dayStr1, dayStr2, "");
    // The form is validated before this point, so a parse failure here is unexpected and is
    // wrapped in a ServerException rather than reported as a validation message.
    try {
      CtuDate defaultToDate = new CtuDate();
      defaultToDate.setToToday();
      period.parse(planStartDate, defaultToDate.getYYYYMMDD());
      // Clamps the range so it never starts before the plan start; a from date three days earlier
      // than the plan start is moved up to the plan start, so no placeholder is made for days
      // before it.
      if (period.getFromDate().isOlder(new CtuDate(planStartDate))) {
        period.setFromDate(new CtuDate(planStartDate));
      }
    } catch (Exception e) {
      throw new ServerException("DateConditionCalculator parse failed!", e);
    }

    // 画面入力を元にSQL作成
    CtuDate fromDate=period.getFromDate();
    // fromDate is the same object later handed to createDummyDailyReportIfNotExisted, which
    // advances it day by day, so it no longer holds the start of the range after that call.
    CtuDate toDate=period.getToDate();
    extraWhere.append(dbUtil.genDateStartToEndCondition("dr.report_date", fromDate, toDate));
    // For external users the chosen organisation is dropped, so placeholders are generated for
    // every contractor instead of just the selected one.
    if (user.isExternal()) {
      // 外部ユーザーは組織で絞り込まない
      orgObjKey = -1;
    }
    // 画面入力を元にSQL作成
    if (drStatus == 2) {
      extraWhere.append(" AND dr.is_frozen_flag = 'Y'");//確定済みのみ
    } else if (drStatus == 1) {
      extraWhere.append(" AND dr.is_frozen_flag = 'N'");//未確定のみ
    } else {// "全て"。未選択でも良いです。
    }

    //今回取り扱うのはNo Archived
    List<DailyReport> result = findDailyReports(company.getCompanyKey(), projObjKey, extraWhere.toString());

    // ダミーの作業日報作成
    if (drStatus == 0 || drStatus == -1) {
      // Contractors to fill in: either the one selected (when it resolves) or every contractor of
      // the project, both including contractors synthesised from active team members.
      List<DailyReportContractor> contractors = new ArrayList<>();
      // When the chosen organisation resolves to no contractor, the list stays empty and no
      // placeholders are made.
      if (orgObjKey != -1) { // ダミーは画面入力の協力業者だけ生成
        Optional<DailyReportContractor> contractor = getDailyReportContractor(company, projObjKey, orgObjKey, true);
        if(contractor.isPresent()) {
          contractors.add(contractor.get());
        }
      } else { //all dummy
        // Includes synthetic contractors from the project team, so organisations without a stored
        // contractor row still get placeholders.
        contractors = getAllDailyReportContractors(company, projObjKey, true);
      }

      // Placeholders cover each day of the range for each contractor that has no stored report on
      // that day, compared against the stored reports already fetched.
      final List<DailyReport> dummyReport = createDummyDailyReportIfNotExisted(result, contractors, fromDate, toDate);
      // Status 0 means "missing reports only", so the stored reports are discarded and the
      // placeholder list becomes the result.
      if (drStatus == 0) {
        result.clear();
        result = dummyReport;
      } else {
        result.addAll(dummyReport);
      }
    }

    // ソート
    result.sort(new Comparator<DailyReport>() {
      // Newest date first; on equal dates the higher organisation key comes first, so reports for
      // org 7 and org 0 on one day list org 7 before org 0.
      @Override
      public int compare(DailyReport dr1, DailyReport dr2) {
        int result = Integer.compare(dr2.getReportDate(), dr1.getReportDate());
        if (result != 0) {
          return result;
        }
        return Integer.compare(dr2.getOrgObjKey(), dr1.getOrgObjKey());
      };
    });
    return result;
  }

  /**
   * Makes placeholder reports for each contractor-day in the inclusive range that has no stored
   * report. Existing reports are reduced to "date,org" strings and looked up with a linear
   * contains, so cost grows with days times contractors times stored reports.
   */
  private List<DailyReport> createDummyDailyReportIfNotExisted(List<DailyReport> existedDailyReports, List<DailyReportContractor> contractors, CtuDate fromDate,
      CtuDate toDate) {
    final List<String> existedData = new ArrayList<>();
    final List<DailyReport> dummyReport = new ArrayList<>();
    // The key combines the CtuDate text and the org key, e.g. the same day for org 5 gives one
    // key; the lookup below must format the date the same way to match.
    for (final DailyReport dailyReport : existedDailyReports) {
      existedData.add(String.format("%s,%s", dailyReport.getReportCtuDate(), dailyReport.getOrgObjKey()));
    }

    // Inclusive range: a from date equal to the to date yields one day; a from date after the to
    // date yields no placeholders.
    while (fromDate.isOlderOrEqual(toDate)) {
      for (final DailyReportContractor contractor : contractors) {
        // Example: a stored report for org 5 on day D, contractors 0 and 5, range D to D+1 gives
        // placeholders (D,0), (D+1,0) and (D+1,5).
        if (existedData.contains(String.format("%s,%s", fromDate, contractor.getOrgObjKey()))) {
          continue;
        }
        // The placeholder is built from the date and contractor only, with no report key.
        dummyReport.add(new DailyReport(fromDate.getYYYYMMDD(), contractor));
      }
      // Advances the caller's date object in place; this is what ends the loop and also what
      // changes the caller's fromDate.
      fromDate.addDays(1);
    }
    return dummyReport;
  }

  /**
   * Checks the search form before any query. Messages are collected in one ValidationException and
   * thrown together, with the date label group marked for the page.
   */
  public void validateBeforeSearchDailyReport(FormSetting fs, CtuResourceBundle rb) throws ValidationException {
    final ValidationException ve=new ValidationException();
    // Checks the order of the report_date_at_1 and report_date_at_0 date fields.
    BasicValidation.validateDateOrder(fs, "report_date_at_1",
        rb.getString("wm.label.daily_report_report_date"),
        "report_date_at_0",
        rb.getString("wm.label.daily_report_report_date"),
        rb.getString("wm.label.daily_report_report_date"),
        true, ve);
    // report_date_at_2 must be a non-negative integer, using the same non-negative message for
    // each failure case.
    BasicValidation.validatePositiveInteger(fs, "report_date_at_2",
        "daily_report_report_date", true, true, false, ve, false, rb.getString("msg.validation.non_negative_int"),
        rb.getString("msg.validation.non_negative_int"), rb.getString("msg.validation.non_negative_int"));
    if (ve.hasMessage()) {
      fs.markLabel("report_date_at");
      throw ve;
    }
  }

  /**
   * Returns true only for an external, non-super user who is not the team owner and is either
   * absent from the team or has a browse-only role there.
   */
  @Override
  public boolean isSpecifiedExternalPersonnelProhibited(User user, ProjTeam projTeam) {
    // 外部ユーザーで、オーナーでもチームの編集可能メンバーでもない場合は禁止
    final int userKey=user.getUserKey();
    // Example: an external non-super user on the team with an editing role gets false, so not
    // prohibited; the same user with a browse-only role gets true.
    return user.isExternal() && !user.isSuperUser()
        && (projTeam.getOwner() == null || projTeam.getOwner().getUserKey() != userKey)
        && (!projTeam.containsUser(userKey) || projTeam.getUserProjRole(userKey).canBrowseOnly());
  }

  /**
   * Fills the schedule and performance percentage fields for one form row with computed defaults;
   * the suffix selects the row, e.g. "_0".
   */
  @Override
  public void putDefaultScheduleDataIntoFormSetting(Company company, Project proj, FormSetting fs, String fsNameSuffix,
      int reportDate) throws ServerException {
    CtuDate reportCtuDate = new CtuDate(reportDate);
    // An empty report date leaves the form untouched, so neither field is written.
    if (reportCtuDate.isEmpty()) {
      return;
    }

    // 標準工程率
    String sCurveFinishedRate = "";
    // The nightly S-curve value is requested for the report day, but the result is checked below
    // before it is used.
    SCurveDateAndValue sCurveData = ganttIF.getNightlySCurveData(company.getCompanyKey(), proj.getProjObjKey(),
        reportCtuDate.getDay());
    // Only a point for exactly the report day is accepted; a point for another day leaves the
    // schedule field blank rather than showing a value for the wrong date.
    if (sCurveData.getDateValue() == reportCtuDate.getDay()) {
      sCurveFinishedRate = sCurveData.getValueStr() + "%";
    }
    fs.put("schedule_percentage" + fsNameSuffix, sCurveFinishedRate);

    // 実工程率（プロジェクト全体）
    float finishedRate = projectIF.getProjectFinishedRateOfCurrentProj(company.getCompanyKey(), proj.getProjObjKey(),
        reportCtuDate.getDay());
    // The project finished rate is a fraction, so it is multiplied by 100 before formatting: 0.45
    // becomes 45, formatted by FormSetting.formatFloat, followed by "%".
    fs.put("performance_percentage" + fsNameSuffix, FormSetting.formatFloat(finishedRate * 100, false, 2) + "%");
  }

	/**
	 * Validates every row of a batch update before anything is written, and stops at the first row
	 * with errors by throwing. It checks row identity, edit permission, dates, numeric fields and
	 * that chosen contract items belong to the contract version in force on the report date.
	 */
	@Override
	public void validateBatchDailyReport(Company company, int projObjKey, User user, FormSetting fs, CtuDate projStartDate) throws ValidationException, ServerException {
		CtuResourceBundle rb = user.getResourceBundle();
		ValidationException ve = new ValidationException();

		// Row numbers come from a comma-separated field; each row's fields carry the "_"+rowNo
		// suffix.
		List rowNoList = CtuUtil.makeTokens(fs.getValue("dailyReportRowNo"), ",");
		List allHrSettingList = getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
		List allEqSettingList = getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
		List projMaterialSettingList = getDailyReportMaterials(company.getCompanyKey(), projObjKey);

		// Permission inputs are computed once for the whole batch, not per row.
		boolean canManage = projectIF.canManageProject(company, user, projObjKey);
		boolean isSpecifiedExternalPersonnelProhibited = isSpecifiedExternalPersonnelProhibited(user, projectIF.getProjTeam(company, projObjKey));

		// Rows are checked in listed order, so a later row's errors are reported only once every
		// earlier row passes.
		for (Iterator iterator = rowNoList.iterator(); iterator.hasNext(); ) {
			String rowNo = (String)iterator.next();
			String fsNameSuffix = "_" + rowNo;

			// A missing or unparseable date reads as 0 and a missing organisation as -1; either
			// stops the batch with one message.
			int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
			int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
			if (reportDate <= 0 || orgObjKey <= -1) {
				ve.addMessage(rb.getString("msg.daily_report_excel_date_or_org_key_error"));
				throw ve;
			}

			// A row is refused only when all three hold: the user cannot manage the project, the
			// row is not for the user's own organisation, and the user is a prohibited external
			// user.
			if (!canManage && orgObjKey != DailyReportContractor.fetchOrgObjKey(user) && isSpecifiedExternalPersonnelProhibited) {
				throw new AccessViolationServerException("user " + user.getUserKey() + " can't edit this daily report of orgObjKey: " + orgObjKey);
			}

			// Required date check, then a separate rule that the date is not earlier than the
			// project start when one is given.
			BasicValidation.validateDate(fs, "report_date" + fsNameSuffix, rb.getString("wm.label.daily_report_report_date"), true, false, ve);
			// Dates are compared as yyyymmdd integers, so numeric order matches calendar order.
			if (
					projStartDate != null && !projStartDate.isEmpty() &&
							reportDate < projStartDate.getYYYYMMDD()
			) {
				String errorMsg = rb.getString("msg.validation.can_not_earlier_than") + " " + rb.getString("wm.label.daily_report_proj_start_date");
				ve.addMessage("report_date" + fsNameSuffix, rb.getString("wm.label.daily_report_report_date"), false, errorMsg);
				fs.markLabel("report_date" + fsNameSuffix);
			}
			// Both percentages are optional decimals; the field names match the ones
			// batchUpdateDailyReport reads.
			BasicValidation.validateDouble(fs, "schedule_percentage" + fsNameSuffix, rb.getString("wm.label.daily_report_schedule_percentage"), false, true, ve);
			BasicValidation.validateDouble(fs, "performance_percentage" + fsNameSuffix, rb.getString("wm.label.daily_report_performance_percentage"), false, true, ve);

			// Field names here must match batchUpdateDailyReport: human resource amounts use the
			// setting's map key, equipment uses the category key and materials use a "ma_" prefix.
			for (Iterator iterator2 = allHrSettingList.iterator(); iterator2.hasNext(); ) {
				DailyReportHumanResourceSetting hrSetting = (DailyReportHumanResourceSetting)iterator2.next();
				BasicValidation.validateDouble(fs, String.format("usage_amount_%s%s", DailyReportHumanResourceSetting.genHumanResourceSettingMapKey(hrSetting), fsNameSuffix), rb.getString("wm.label.daily_report_human_resource_usage_amount"), false, true, ve);
			}
			for (Iterator iterator3 = allEqSettingList.iterator(); iterator3.hasNext(); ) {
				DailyReportEquipmentCategorySetting eqSetting = (DailyReportEquipmentCategorySetting)iterator3.next();
				BasicValidation.validateDouble(fs, String.format("usage_amount_%s%s", Integer.valueOf(eqSetting.getCategoryObjKey()), fsNameSuffix), rb.getString("wm.label.daily_report_equipment_category_usage_amount"), false, true, ve);
			}
			for (Iterator iterator4 = projMaterialSettingList.iterator(); iterator4.hasNext(); ) {
				DailyReportMaterial mSetting = (DailyReportMaterial)iterator4.next();
				BasicValidation.validateDouble(fs, String.format("ma_usage_amount_%s%s", mSetting.getMaterialObjKey(), fsNameSuffix), rb.getString("wm.label.daily_report_material_daily_quantity"), false, true, ve);
			}


			//perform validation
			if (ve.hasMessage()) {
				// For Excel input the messages are prefixed with the row number, which for that
				// path is the sheet row index the import used as suffix.
				if (fs.containsKey("showExcelValidation")) {
					ValidationException tmpVe = ve;
					ve = new ValidationException();
					// The row message goes first, then the original messages are copied after it.
					ve.addMessageWithArgs("msg.validation.batch_process_excel_data_at_row", rowNo);
					ve.addMessages(tmpVe.getMessages());
				}
				// Throwing here ends the whole batch at the first failing row.
				throw ve;
			}

			// Contract item ids are "version-id" strings, e.g. "3-42" is item 42 of version 3.
			List<String> ids = fs.getStrings("contractWorkContractIds" + fsNameSuffix);
			Map<String, String> id2Item = new HashMap<>();
			List<String> error = new ArrayList<>();
			// When no contract version is in force on the report date, the contract check is
			// skipped for this row.
			dailyReportDao.loadDailyReportContractVersionByReportDate(company.getCompanyKey(), projObjKey, reportDate).ifPresent(version -> {
				for (String id: ids) {
					try {
						// The part before the dash is the version the item was picked from; an id
						// without a numeric prefix lands in the catch below and is only logged.
						int contractVersion = Integer.parseInt(id.split("-")[0]);
						// Example: version 3 in force, ids "2-15" and "3-7"; "2-15" is collected
						// as an error and "3-7" passes.
						if (version.getVersion() != contractVersion) {
							// Labels are loaded per contract version on demand and cached in
							// id2Item as "version-id" to "combination number item".
							if (!id2Item.containsKey(id)) {
								id2Item.putAll(dailyReportDao.loadDailyReportContract(company.getCompanyKey(), projObjKey, contractVersion).stream().collect(Collectors.toMap(c -> c.getVersion() + "-" + c.getId(), c -> c.getCombinationNumber() + " " + c.getItem())));
							}
							error.add(id2Item.get(id));
						}
					} catch (Exception ex) {
						// Malformed ids are logged and skipped; they do not fail validation.
						log.warn("input data error, companyKey = {}, projObjKey = {}, reportDate={}, id={}", company.getCompanyKey(), projObjKey, reportDate, id);
					}
				}
			});

			// A fresh exception replaces the one used above, so only the wrong-version message and
			// the offending item labels are reported.
			if (!error.isEmpty()) {
				ve = new ValidationException();
				ve.addMessage("msg.daily_report_contain_wrong_version_contract");
				for (String e: error) {
					ve.addMessage(e);
				}
				throw ve;
			}
		}

	}

    /**
     * Writes each listed form row as a daily report: updates the main version for that
     * organisation and date or creates one, rewrites its human resource, equipment and material
     * rows, replaces contract work for row "0", archives and adds attachments, then logs changes
     * and sends notices. Synchronized, transactional and retried; it returns the written report
     * keys.
     */
    @Override
    @TransRetry
    @Transactional
    public synchronized Collection<Integer> batchUpdateDailyReport(Company company, User user, int projObjKey, FormSetting fs, List<UploadedFile> uploadedFiles) {
        // Any Throwable, checked ones included, is rethrown unchanged through rethrow$ so the
        // transaction and retry wrappers see the original exception.
        try {
            Map<String, Integer> resultKeyMap = new HashMap<>();
            // An empty or absent row list returns an empty collection without touching storage.
            List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("dailyReportRowNo"), ",");
            if (rowNoList.isEmpty()) {
                return resultKeyMap.values();
            }
            //先將所有現在資料載入
            Map<String/*dailyReportRowNo*/, DailyReport> existedDailyReportMap = new HashMap<>();
            // Old child rows are keyed by report key and read before any write, so the old values
            // stay available both as fallbacks and for the change log after the rows are deleted.
            Map<Integer/*daily_report_key*/, List<DailyReportHumanResource>> existedHrMap = new HashMap<>();
            Map<Integer/*daily_report_key*/, List<DailyReportEquipmentCategory>> existedEqMap = new HashMap<>();
            Map<Integer/*daily_report_key*/, List<DailyReportMaterialQuantity>> existedMaterialMap = new HashMap<>();
            // Filled here but not read later in this method.
            Map<Integer/*daily_report_key*/, Object> existedSpItemMap = new HashMap<>();
            // First pass: snapshot the existing main version of every valid row before anything is
            // changed.
            for (String rowNo : rowNoList) {
                String fsNameSuffix = "_" + rowNo;
                int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
                int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
                // This pass only needs a positive date and a non-negative org key; the write pass
                // below applies the stricter team-membership test.
                if (reportDate > 0 && orgObjKey > -1) {
                    // Two rows for the same date and organisation both find the same stored report
                    // here.
                    Optional<DailyReport> dailyReport = this.getMainVersionDailyReport(company.getCompanyKey(), projObjKey, reportDate, orgObjKey);
                    if (dailyReport.isPresent()) {
                        int dailyReportKey = dailyReport.get().getDailyReportKey();
                        existedDailyReportMap.put(rowNo, dailyReport.get());
                        existedHrMap.put(dailyReportKey, this.getDailyReportHumanResources(dailyReportKey, false));
                        existedEqMap.put(dailyReportKey, this.getDailyReportEquipmentCategories(dailyReportKey, false));
                        existedMaterialMap.put(dailyReportKey, this.dailyReportDao.loadDailyReportMaterialQuantity(dailyReportKey, projObjKey));
                        existedSpItemMap.put(dailyReportKey, this.dailyReportDao.loadDailyReportSpecificItem(company.getCompanyKey(), projObjKey, dailyReportKey));
                    }
                }
            }
            // Settings are read once and drive the set of child rows written for each report.
            List<DailyReportHumanResourceSetting> allHrSettingList = this.getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
            List<DailyReportEquipmentCategorySetting> allEqSettingList = this.getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
            final List<DailyReportMaterial> projMaterialSettingList = getDailyReportMaterials(company.getCompanyKey(), projObjKey);
            //再跑迴圈依表單欄位資料更新
            for (String rowNo : rowNoList) {
                // Second pass: write each row.
                String fsNameSuffix = "_" + rowNo;
                int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
                int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
                // The organisation must belong to an active team member, so a row whose
                // organisation has no active member is skipped entirely and produces no key.
                if (reportDate > 0 && this.isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
                    DailyReport existedDailyReport = existedDailyReportMap.get(rowNo);
                    int dailyReportKey = 0;
                    String specificItemFirst = fs.getValue("first_specific_construction_item" + fsNameSuffix);
                    String specificItemSecond = fs.getValue("second_specific_construction_item" + fsNameSuffix);
                    String specificItemThird = fs.getValue("third_specific_construction_item" + fsNameSuffix);
                    // Compacts the three specific items so blanks move to the end: ("", "B", "C")
                    // becomes ("B", "C", ""), ("", "", "C") becomes ("C", "", "") and ("A", "",
                    // "C") becomes ("A", "C", "").
                    if (specificItemFirst.trim().isEmpty()) {
                        if (!specificItemSecond.trim().isEmpty()) {
                            specificItemFirst = specificItemSecond;
                            specificItemSecond = specificItemThird;
                        } else {
                            specificItemFirst = specificItemThird;
                        }
                        specificItemThird = "";
                    } else if (specificItemSecond.isEmpty()) {
                        specificItemSecond = specificItemThird;
                        specificItemThird = "";
                    }
                    // Existing report: each field is read with the stored value passed as the
                    // fallback argument, so fields absent from the form keep their stored values.
                    if (existedDailyReport != null) {
                        dailyReportKey = existedDailyReport.getDailyReportKey();
                        // The percentages use the same -99999 sentinel that the create path below
                        // passes.
                        this.dailyReportDao.updateDailyReport(dailyReportKey, fs.getInt("forenoon_weather" + fsNameSuffix, 0, existedDailyReport.getForenoonWeather()),
                                fs.getInt("afternoon_weather" + fsNameSuffix, 0, existedDailyReport.getAfternoonWeather()),
                                fs.getFloat("schedule_percentage" + fsNameSuffix, -99999f, existedDailyReport.getSchedulePercentage(), 2),
                                fs.getFloat("performance_percentage" + fsNameSuffix, -99999f, existedDailyReport.getPerformancePercentage(), 2),
                                fs.getValue("answer0" + fsNameSuffix, existedDailyReport.getAnswer0()), fs.getValue("answer1" + fsNameSuffix, existedDailyReport.getAnswer1()),
                                fs.getValue("answer2" + fsNameSuffix, existedDailyReport.getAnswer2()), fs.getValue("answer3" + fsNameSuffix, existedDailyReport.getAnswer3()),
                                fs.getValue("answer4" + fsNameSuffix, existedDailyReport.getAnswer4()), fs.getValue("answer5" + fsNameSuffix, existedDailyReport.getAnswer5()),
                                fs.getValue("answer6" + fsNameSuffix, existedDailyReport.getAnswer6()), fs.getValue("answer7" + fsNameSuffix, existedDailyReport.getAnswer7()),
                                fs.getValue("answer8" + fsNameSuffix, existedDailyReport.getAnswer8()), fs.getValue("answer9" + fsNameSuffix, existedDailyReport.getAnswer9()),
                                fs.getValue("answer10" + fsNameSuffix, existedDailyReport.getAnswer10()), fs.getValue("answer11" + fsNameSuffix, existedDailyReport.getAnswer11()),
                                fs.getValue("answer12" + fsNameSuffix, existedDailyReport.getAnswer12()), fs.getValue("answer13" + fsNameSuffix, existedDailyReport.getAnswer13()),
                                fs.getValue("answer14" + fsNameSuffix, existedDailyReport.getAnswer14()), fs.getValue("answer15" + fsNameSuffix, existedDailyReport.getAnswer15()),
                                fs.getValue("answer16" + fsNameSuffix, existedDailyReport.getAnswer16()), fs.getValue("answer17" + fsNameSuffix, existedDailyReport.getAnswer17()),
                                fs.getValue("answer18" + fsNameSuffix, existedDailyReport.getAnswer18()), fs.getValue("answer19" + fsNameSuffix, existedDailyReport.getAnswer19()),
                                specificItemFirst, specificItemSecond, specificItemThird);
                    } else {
                        // New report: fresh key, created unfrozen and unarchived, with projObjKey
                        // passed for both the root and parent positions.
                        dailyReportKey = this.genDailyReportKey();
                        this.dailyReportDao.createDailyReport(company.getCompanyKey(), projObjKey, projObjKey, dailyReportKey, user.getUserKey(),
                                reportDate, orgObjKey, fs.getInt("forenoon_weather" + fsNameSuffix, 0), fs.getInt("afternoon_weather" + fsNameSuffix, 0),
                                fs.getFloat("schedule_percentage" + fsNameSuffix, -99999f, -99999f, 2), fs.getFloat("performance_percentage" + fsNameSuffix, -99999f, -99999f, 2),
                                "N", "N", fs.getValue("answer0" + fsNameSuffix), fs.getValue("answer1" + fsNameSuffix), fs.getValue("answer2" + fsNameSuffix), fs.getValue("answer3" + fsNameSuffix),
                                fs.getValue("answer4" + fsNameSuffix), fs.getValue("answer5" + fsNameSuffix), fs.getValue("answer6" + fsNameSuffix), fs.getValue("answer7" + fsNameSuffix),
                                fs.getValue("answer8" + fsNameSuffix), fs.getValue("answer9" + fsNameSuffix), fs.getValue("answer10" + fsNameSuffix), fs.getValue("answer11" + fsNameSuffix),
                                fs.getValue("answer12" + fsNameSuffix), fs.getValue("answer13" + fsNameSuffix), fs.getValue("answer14" + fsNameSuffix), fs.getValue("answer15" + fsNameSuffix),
                                fs.getValue("answer16" + fsNameSuffix), fs.getValue("answer17" + fsNameSuffix), fs.getValue("answer18" + fsNameSuffix), fs.getValue("answer19" + fsNameSuffix),
                                specificItemFirst, specificItemSecond, specificItemThird);
                    }
                    // Only rows that reach this point appear in the result and in the notification
                    // pass.
                    resultKeyMap.put(rowNo, dailyReportKey);
                    // 更新人力資訊
                    if (existedDailyReport != null) {
                        // Existing child rows are deleted and fully re-created from the settings
                        // list; old amounts survive only through existedHrMap loaded earlier.
                        this.dailyReportDao.deleteDailyReportHumanResources(dailyReportKey);
                    }
                    // One row is written per setting, so settings added since the report was last
                    // saved gain a row here.
                    for (DailyReportHumanResourceSetting hrSetting : allHrSettingList) {
                        String fsName = String.format("usage_amount_%s%s", DailyReportHumanResourceSetting.genHumanResourceSettingMapKey(hrSetting), fsNameSuffix);
                        // A field that is present but empty is stored as 0 rather than skipped, so
                        // the row exists and marks the area as shown.
                        if (fs.containsKey(fsName) && fs.getValue(fsName).isEmpty()) {
                            //人力使用人數欄位值為空, 將資料存到DB使其能與隱藏人力區域做識別,並將用量設為0
                            this.dailyReportDao.createDailyReportHumanResource(dailyReportKey, hrSetting.getRcObjKey(), hrSetting.getSlObjKey(), 0.0);
                            continue;
                        }
                        // When the field is absent, the old amount is the fallback: an existing
                        // report with 3 for a setting missing from the form keeps 3; a new report
                        // gets 0.
                        DailyReportHumanResource existedHr = existedDailyReport != null
                                ? this.filterDailyReportHumanResource(existedHrMap.get(dailyReportKey), hrSetting.getRcObjKey(), hrSetting.getSlObjKey()) : null;
                        // Human resource amounts are read with precision argument 1; materials
                        // below use 2.
                        this.dailyReportDao.createDailyReportHumanResource(dailyReportKey, hrSetting.getRcObjKey(), hrSetting.getSlObjKey(),
                                fs.getDouble(fsName, 0.0, existedHr != null ? existedHr.getUsageAmount() : 0.0, 1));
                    }
                    //更新機具使用資訊
                    if (existedDailyReport != null) {
                        // Same delete-then-recreate pattern as human resources, matched by
                        // category key.
                        this.dailyReportDao.deleteDailyReportEquipmentCategories(dailyReportKey);
                    }
                    // Category keys are formatted as plain integers, matching the field names
                    // built in validateBatchDailyReport and the Excel import.
                    for (DailyReportEquipmentCategorySetting eqSetting : allEqSettingList) {
                        int categoryObjKey = eqSetting.getCategoryObjKey();
                        String fsName = String.format("usage_amount_%s%s", categoryObjKey, fsNameSuffix);
                        // Present-but-empty stores 0 so the row exists, as for human resources.
                        if (fs.containsKey(fsName) && fs.getValue(fsName).isEmpty()) {
                            //機具使用人數欄位值為空, 將資料存到DB使其能與隱藏機具區域做識別,並將用量設為0
                            this.dailyReportDao.createDailyReportEquipmentCategory(dailyReportKey, categoryObjKey, 0.0);
                            continue;
                        }
                        // The fallback is the old amount for the same category, or 0 when there
                        // was none.
                        DailyReportEquipmentCategory existedEq = existedDailyReport != null
                                ? this.filterDailyReportEquipmentCategory(existedEqMap.get(dailyReportKey), categoryObjKey) : null;
                        this.dailyReportDao.createDailyReportEquipmentCategory(dailyReportKey, categoryObjKey,
                                fs.getDouble(fsName, 0.0, existedEq != null ? existedEq.getUsageAmount() : 0.0, 1));
                    }
                    //更新材料使用量資訊
                    if (existedDailyReport != null) {
                        // Material rows are rewritten the same way, with a memo carried alongside
                        // the amount.
                        this.dailyReportDao.deleteDailyReportMaterialQuantity(dailyReportKey);
                    }
                    for (DailyReportMaterial mSetting : projMaterialSettingList) {
                        int materialObjKey = mSetting.getMaterialObjKey();
                        String fsName = String.format("ma_usage_amount_%s%s", materialObjKey, fsNameSuffix);
                        // Each material has a note field next to its amount field, sharing the
                        // material key and row suffix.
                        String fsNoteName = String.format("ma_note_%s%s", materialObjKey, fsNameSuffix);
                        // An empty amount field stores 0 and an empty memo, discarding any stored
                        // memo.
                        if (fs.containsKey(fsName) && fs.getValue(fsName).isEmpty()) {
                            //材料使用量欄位值為空, 將資料存到DB使其能與隱藏材料區域做識別,並將用量設為0
                            this.dailyReportDao.createDailyReportMaterialQuantity(dailyReportKey, materialObjKey, 0.0, "");
                            continue;
                        }
                        // Finds the old quantity for this material; the loop does not break, so if
                        // two old rows share a material key the last one wins.
                        DailyReportMaterialQuantity existedMaterial = null;
                        if (existedDailyReport != null) {
                            List<DailyReportMaterialQuantity> quantityList = existedMaterialMap.get(dailyReportKey);
                            if (quantityList != null) {
                                for (DailyReportMaterialQuantity drmq : quantityList) {
                                    if (drmq.getMaterialObjKey().intValue() == materialObjKey) {
                                        existedMaterial = drmq;
                                    }
                                }
                            }
                        }
                        // Both the amount and the memo fall back to the stored values when their
                        // fields are absent.
                        this.dailyReportDao.createDailyReportMaterialQuantity(dailyReportKey, materialObjKey,
                                fs.getDouble(fsName, 0.0, existedMaterial != null ? existedMaterial.getUsageAmount().doubleValue() : 0.0, 2),
                                fs.getValue(fsNoteName, existedMaterial != null ? existedMaterial.getMemo() : ""));
                    }
                    //只有主日報需要更新契約工項
                    if (rowNo.equals("0")) {
                        // A new report's parent is the project itself; an existing one keeps its
                        // stored parent.
                        int parentObjKey = projObjKey;
                        if (existedDailyReport != null) {
                            parentObjKey = existedDailyReport.getParentObjKey();
                            // Old contract work is deleted even if no version is in force below,
                            // so then none is re-created for the report.
                            this.dailyReportDao.deleteDailyReportContractWorked(dailyReportKey);
                        }
                        // Ids are "version-id" strings, the same ones validateBatchDailyReport
                        // checked.
                        List<String> ids = fs.getStrings("contractWorkContractIds" + fsNameSuffix);
                        int finalParentObjKey = parentObjKey;
                        int finalDailyReportKey = dailyReportKey;
                        // Worked records are created only when a contract version covers the
                        // report date; the lambda needs effectively final copies of the keys.
                        this.dailyReportDao.loadDailyReportContractVersionByReportDate(company.getCompanyKey(), projObjKey, reportDate)
                                .ifPresent(version -> this.createWorkedForEachContract(ids, fs, company,
                                        projObjKey, finalParentObjKey, finalDailyReportKey, reportDate, version));
                    }
                    // Resource bundle of the acting user, used for the attachment log text.
                    CtuResourceBundle rb = user.getResourceBundle();
                    //複數附件刪除
                    List<Integer> deletedAttachObjKeys = fs.getIntegers("deletedAttachObjKey" + fsNameSuffix);
                    // Non-positive keys are placeholders and are skipped.
                    for (int attachObjKey : deletedAttachObjKeys) {
                        if (attachObjKey <= 0) {
                            continue;
                        }
                        // The attachment is read before archiving so its original file name can go
                        // into the mod log.
                        DailyReportAttachment attachment = this.dailyReportDao.loadDailyReportAttachment(attachObjKey);
                        // Removal archives the attachment row rather than deleting it.
                        this.dailyReportDao.archiveDailyReportAttachement(attachObjKey);
                        String memo = rb.getString("log.delete") + rb.getString("wm.label.daily_report_attachment_file") + " : " + attachment.getOriginalFileName();
                        createDailyReportModLogs(company.getCompanyKey(), user.getUserKey(), dailyReportKey, memo);
                    }
                    //處理新上傳檔案
                    if (uploadedFiles != null) {
                        for (final UploadedFile uFile : uploadedFiles) {
                            // The trailing "_" stops row 1 from picking up row 10's uploads:
                            // "attachment_10_x" does not start with "attachment_1_".
                            if (uFile.getInputName().startsWith("attachment" + fsNameSuffix + "_")) {
                                createDailyReportAttachment(company.getCompanyKey(), user, uFile, dailyReportKey);
                            }
                        }
                    }
                }
            }
            //比對新舊日報並發送通知
            for (String rowNo : rowNoList) {
                // Third pass: runs after all rows are written, so each reload sees stored state.
                String fsNameSuffix = "_" + rowNo;
                int reportDate = fs.getCtuDateValue("report_date" + fsNameSuffix, 0);
                int orgObjKey = fs.getInt("org_obj_key" + fsNameSuffix, -1);
                // Rows skipped in the write pass have no entry in resultKeyMap and are passed over
                // here too.
                if (reportDate > 0 && orgObjKey > -1 && resultKeyMap.containsKey(rowNo)) {
                    // Null for rows that created a new report; makeDailyReportModLogs then writes
                    // no change log for them.
                    DailyReport oldDailyReport = existedDailyReportMap.get(rowNo);
                    // Reloaded from storage so the log and the email see the values as saved.
                    Optional<DailyReport> newDailyReport = this.getDailyReport(resultKeyMap.get(rowNo), company.getCompanyKey(), projObjKey);

                    // Old child lists were captured in the first pass, before the rows were
                    // deleted and re-created.
                    List<DailyReportHumanResource> oldHrList = oldDailyReport != null ? existedHrMap.get(oldDailyReport.getDailyReportKey()) : null;
                    List<DailyReportEquipmentCategory> oldEqList = oldDailyReport != null ? existedEqMap.get(oldDailyReport.getDailyReportKey()) : null;
                    makeDailyReportModLogs(company.getCompanyKey(), user, projObjKey, oldDailyReport, newDailyReport.get(), allHrSettingList, oldHrList, allEqSettingList, oldEqList);
                    // Each report's notification runs on its own, after its log entry.
                    try {
                        this.notifierIF.sendProjDailyReportEmailNotification(fs, company, user, newDailyReport.get());
                    } catch (ServerException e) {
                        // 通知失敗不影響日報更新結果
                    }
                }
            }
            // Values of a HashMap, so the order of keys does not follow the row order.
            return resultKeyMap.values();
        } catch (Throwable throwable) {
            // rethrow$ never returns normally; the throw makes that visible to the compiler.
            throw rethrow$(throwable);
        }
    }

	
	//方法
	@Transactional
	public void makeDailyReportModLogs(int companyKey, User user, int projObjKey, DailyReport oldDailyReport, DailyReport newDailyReport,
			List allHrSettingList, List oldHrList, List allEqSettingList, List oldEqList){
		// Without both an old and a new report there is nothing to compare; new reports get no
		// change log.
		if(oldDailyReport == null || newDailyReport == null)
			return;
		CtuResourceBundle rb = user.getResourceBundle();
		StringBuilder logs = new StringBuilder();
		// The new lists are read from storage, so this must run after the child rows are
		// rewritten.
		List newHrList = getDailyReportHumanResources(newDailyReport.getDailyReportKey(), false);
		List newEqList = getDailyReportEquipmentCategories(newDailyReport.getDailyReportKey(), false);
		// Fixed fields come first: two weather labels and the two percentages, each through
		// LogUtil.makeChangeLog.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_forenoon_weather"), oldDailyReport.getForenoonWeatherStr(rb), newDailyReport.getForenoonWeatherStr(rb), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_afternoon_weather"), oldDailyReport.getAfternoonWeatherStr(rb), newDailyReport.getAfternoonWeatherStr(rb), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_schedule_percentage"), oldDailyReport.getSchedulePercentageStr(true), newDailyReport.getSchedulePercentageStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.daily_report_performance_percentage"), oldDailyReport.getPerformancePercentageStr(true), newDailyReport.getPerformancePercentageStr(true), rb, true);

		//定義:questionList
		List<DailyReportQuestionSetting>allQuestionList = getAllDailyReportQuestionSettings(companyKey, projObjKey, false);
		// The unfiltered question list is used, so disabled questions are compared too.
		for(DailyReportQuestionSetting question: allQuestionList){
			
			// Each question flagged as the resource/equipment block appends the human resource and
			// equipment comparison at that point, instead of an answer comparison.
			if(question.isHumanResourceOrEquipmentCategory()){
				LogUtil.addLogMsg(logs, generateDailyReportHumanResourceChangeLogs(rb, allHrSettingList, oldHrList, newHrList), null);
				LogUtil.addLogMsg(logs, generateDailyReportEquipmentCategoryChangeLogs(rb, allEqSettingList, oldEqList, newEqList), null);				
				continue;
			}
			// Answers are looked up by the question's ref number, which indexes answer0 through
			// answer19.
			LogUtil.makeChangeLog(logs, question.formatQuestion(rb, true), oldDailyReport.getAnswer(question.getQuestionRefNo()), newDailyReport.getAnswer(question.getQuestionRefNo()), rb, true);
		}
		// A mod log row is written only when some text was produced.
		if(logs.length() > 0)
			createDailyReportModLogs(companyKey, user.getUserKey(), newDailyReport.getDailyReportKey(), logs);
	}

	/**
	 * The new human resource and equipment lists are read back from storage for the report's key,
	 * so this runs after they are saved. The old ones are passed in by the caller.
	 */
	private String genLogsBeforeUpdate(User user, DailyReport dailyReport, List<DailyReportHumanResourceSetting> allHrSettingList,
									   List<DailyReportHumanResource> oldHrList, List<DailyReportEquipmentCategorySetting> allEqSettingList,
									   List<DailyReportEquipmentCategory> oldEqList) {
		// Unlike makeDailyReportModLogs, it reads the new lists straight from the DAO and returns
		// the text instead of storing a mod log.
		CtuResourceBundle rb = user.getResourceBundle();
		List<DailyReportHumanResource> newHrList = dailyReportDao.loadDailyReportHumanResources(dailyReport.getDailyReportKey());
		List<DailyReportEquipmentCategory> newEqList = dailyReportDao.loadDailyReportEquipmentCategories(dailyReport.getDailyReportKey());
		StringBuilder logs = new StringBuilder();
		logs.append(generateDailyReportHumanResourceChangeLogs(rb, allHrSettingList, oldHrList, newHrList));
		logs.append(generateDailyReportEquipmentCategoryChangeLogs(rb, allEqSettingList, oldEqList, newEqList));
		return logs.toString();
	}

	/**
	 * Builds one comparison entry per human resource setting, matching old and new rows by the
	 * (rc, sl) key pair.
	 */
	private String generateDailyReportHumanResourceChangeLogs(CtuResourceBundle rb, List<DailyReportHumanResourceSetting> allHrSettingList, List<DailyReportHumanResource> oldHrList, List<DailyReportHumanResource> newHrList) {
		StringBuilder logs = new StringBuilder();

		for (Iterator iterator = allHrSettingList.iterator(); iterator.hasNext();) {
			DailyReportHumanResourceSetting hrSetting = (DailyReportHumanResourceSetting) iterator.next();
			DailyReportHumanResource oldHr = filterDailyReportHumanResource(oldHrList, hrSetting.getRcObjKey(), hrSetting.getSlObjKey());
			DailyReportHumanResource newHr = filterDailyReportHumanResource(newHrList, hrSetting.getRcObjKey(), hrSetting.getSlObjKey());

			// A missing row compares as "", so a setting with no old row and a new amount of 2 is
			// logged as going from "" to that amount's text.
			LogUtil.makeChangeLog(logs, hrSetting.getName(), oldHr != null ? oldHr.getUsageAmountStr() : "", newHr != null ? newHr.getUsageAmountStr() : "", rb, true);
		}
		return logs.toString();
	}

	/**
	 * Same comparison for equipment, matched by category key alone.
	 */
	private String generateDailyReportEquipmentCategoryChangeLogs(CtuResourceBundle rb, List<DailyReportEquipmentCategorySetting> allEqSettingList, List<DailyReportEquipmentCategory> oldEqList, List<DailyReportEquipmentCategory> newEqList) {
		StringBuilder logs = new StringBuilder();

		for (Iterator iterator = allEqSettingList.iterator(); iterator.hasNext();) {
			DailyReportEquipmentCategorySetting eqSetting = (DailyReportEquipmentCategorySetting) iterator.next();
			DailyReportEquipmentCategory oldEq = filterDailyReportEquipmentCategory(oldEqList, eqSetting.getCategoryObjKey());
			DailyReportEquipmentCategory newEq = filterDailyReportEquipmentCategory(newEqList, eqSetting.getCategoryObjKey());

			// Labelled by category name; a missing row compares as "".
			LogUtil.makeChangeLog(logs, eqSetting.getCategoryName(), oldEq != null ? oldEq.getUsageAmountStr() : "", newEq != null ? newEq.getUsageAmountStr() : "", rb, true);
		}
		return logs.toString();
	}

	
	//將日報複製為子版本快照，連同資源、附件及修改紀錄
	@Transactional
	public void saveDailyReportSnapshot(Company company, User user, DailyReport dailyReport){
		// A null report is ignored.
		if(dailyReport == null)
			return;
		CtuResourceBundle rb = user.getResourceBundle();
		// The source key is passed as the last clone argument, so the copy hangs under the report
		// it was taken from.
		int srcDailyReportKey = dailyReport.getDailyReportKey();
		// Attachment and log lists are read before any write, so the copies below do not include
		// the snapshot note added at the end.
		List<DailyReportAttachment>attachmentList = getDailyReportAttachmentsByParentKey(srcDailyReportKey);
		List<DailyReportModLog>modLogList = getDailyReportModLogs(srcDailyReportKey);
		String companyDailyReportFileDir = getCompanyDailyReportFileDir(company);
		// Key of the snapshot copy.
		int newDailyReportKey = genDailyReportKey();
		// Copies the report row and then its human resource, equipment and contract-work rows to
		// the new key.
		dailyReportDao.cloneDailyReportAsSubver(srcDailyReportKey, newDailyReportKey, user.getUserKey(), srcDailyReportKey);
		dailyReportDao.cloneDailyReportHumanResources(srcDailyReportKey, newDailyReportKey);
		dailyReportDao.cloneDailyReportEquipmentCategories(srcDailyReportKey, newDailyReportKey);
		dailyReportDao.cloneDailyReportContractWorked(srcDailyReportKey, newDailyReportKey);
		// Each attachment gets its own new key, its file is copied under that key, and a new
		// unarchived row keeps the original creation time, author, size and app data.
		for(DailyReportAttachment attachment: attachmentList){
			int newAttachObjKey = genDailyReportKey();
			TMServerUtil.copyFile(companyDailyReportFileDir, attachment.getAttachObjKey(), newAttachObjKey);
			dailyReportDao.createDailyReportAttachment(company.getCompanyKey(), newAttachObjKey, newDailyReportKey, attachment.getCreatedAt(), attachment.getCreatedBy(), attachment.getFileSize(), attachment.getAppLongData(), attachment.getAppShortData(), "N");
		}
		for(DailyReportModLog modLog: modLogList){
			// Logs are copied with their original time, author and text, each under a fresh key.
			dailyReportDao.createDailyReportModLog(company.getCompanyKey(), genDailyReportKey(), newDailyReportKey, modLog.getModifiedAt(), modLog.getModifiedBy(), modLog.getReason());
		}
		// The same snapshot note is added to both the source and the copy.
		StringBuilder logs = new StringBuilder();
		LogUtil.addLogMsg(logs, rb.getString("wm.label.save_proj_daily_report_snapshot"));
		createDailyReportModLogs(company.getCompanyKey(), user.getUserKey(), srcDailyReportKey, logs);
		createDailyReportModLogs(company.getCompanyKey(), user.getUserKey(), newDailyReportKey, logs);
	}

	/**
	 * Builds an .xls template whose rows are the explanation lines, a style row, a numbering row,
	 * a name row and, when asked, the user's organisation's unfinished reports. Column order must
	 * match what updateDailyReportByExcel reads back.
	 */
	@Override
	public Workbook generateDailyReportSampleExcel(int companyKey, User user, int projObjKey, boolean containsExistedData) {
		// HSSFWorkbook produces the older binary .xls format.
		Workbook book = new HSSFWorkbook();
		Sheet sheet = book.createSheet();
		List rowList = new ArrayList();
		// Every row is built as one separator-joined string and split into cells when added to the
		// sheet.
		String columnSeparator = AppConstants.XLS_INPUT_COMMA;

		CtuResourceBundle rb = user.getResourceBundle();
		List allHrSettingList = getAllDailyReportHumanResourceSettings(companyKey, projObjKey);
		List allEqSettingList = getAllDailyReportEquipmentCategorySettings(companyKey, projObjKey);
		// Only enabled questions in sequence order, the same list the import walks.
		List allQuestionList = getAllDailyReportQuestionSettings(companyKey, projObjKey, true);

		// Type labels for the style row, looked up by the codes projectIF uses.
		String dateStyle = projectIF.getUdaTypeName(rb, 3);
		String intStyle = projectIF.getUdaTypeName(rb, 1);
		String multiTextStyle = projectIF.getUdaTypeName(rb, 6);
		String selectionStyle = projectIF.getUdaTypeName(rb, 5);
		String floatStyle = projectIF.getUdaTypeName(rb, 8);
		// Each explanation key gets a suffix before the lookup and becomes a row of its own.
		String[] explainArray = AppConstants.DAILY_REPORT_EXCEL_EXPLAIN;
		for (String explain: explainArray) {
			rowList.add(rb.getString(explain + AppConstants.XLS_MSG_DEFINITION));
		}

		// the style row
		List styleColumnList = new ArrayList();
		// Style row: first a label cell, then the code column, date, two weather columns and two
		// percentages.
		styleColumnList.add(rb.getString("wm.label.csv_column_style"));
		styleColumnList.add(intStyle);
		styleColumnList.add(dateStyle);
		styleColumnList.add(selectionStyle);
		styleColumnList.add(selectionStyle);
		styleColumnList.add(floatStyle);
		styleColumnList.add(floatStyle);
		// Each question adds one text column, except the resource/equipment question, which adds
		// one column per human resource setting and then one per equipment setting.
		for(Iterator itr = allQuestionList.iterator(); itr.hasNext();) { // Loop from each Q&A, generate the styles from these Questions
			DailyReportQuestionSetting question = (DailyReportQuestionSetting)itr.next();
			if(question.isHumanResourceOrEquipmentCategory()) {
				for(int i = 0; i < allHrSettingList.size(); i++) {
					styleColumnList.add(floatStyle);
				}
				for(int i = 0; i < allEqSettingList.size(); i++) {
					styleColumnList.add(floatStyle);
				}
			} else {
				styleColumnList.add(multiTextStyle);
			}
		}

		rowList.add(CtuUtil.joinTokens(styleColumnList, columnSeparator));


		// The SN row
		List snColumnList = new ArrayList();
		// Data columns are numbered from 0, starting at the report date.
		int columnSn = -1;

		// The first cell carries the label plus the batch constant; the next holds the marker that
		// the import searches for to find this row.
		snColumnList.add(rb.getString("wm.label.csv_sn") + AppConstants.BATCH_EXCEL_CONST_SN);
		// The import looks for this same marker and treats its column as the code column, reading
		// data from the cells to its right.
		snColumnList.add(String.valueOf(10101010));
		// Columns 0 to 4 are date, forenoon weather, afternoon weather, schedule and performance
		// percentages.
		snColumnList.add(Integer.toString(++columnSn));
		snColumnList.add(Integer.toString(++columnSn));
		snColumnList.add(Integer.toString(++columnSn));
		snColumnList.add(Integer.toString(++columnSn));
		snColumnList.add(Integer.toString(++columnSn));
		// Example: questions [text, resource block, text] with 2 human resource and 1 equipment
		// settings number the next columns 5 to 9.
		for (Iterator iterator = allQuestionList.iterator(); iterator.hasNext();) {
			DailyReportQuestionSetting question = (DailyReportQuestionSetting) iterator.next();
			if(question.isHumanResourceOrEquipmentCategory()) {
				for (int i = 0; i < allHrSettingList.size(); i++) {
					snColumnList.add(Integer.toString(++columnSn));
				}
				for (int i = 0; i < allEqSettingList.size(); i++) {
					snColumnList.add(Integer.toString(++columnSn));
				}
			} else {
				snColumnList.add(Integer.toString(++columnSn));
			}
		}

		rowList.add(CtuUtil.joinTokens(snColumnList, columnSeparator));


		// The name row
		List nameColumnList = new ArrayList();
		// Name row: the import skips it by starting two rows below the marker row.
		nameColumnList.add(rb.getString("wm.label.csv_column_name"));
		nameColumnList.add(rb.getString("wm.label.csv_code"));
		nameColumnList.add(rb.getString("wm.label.daily_report_report_date"));
		nameColumnList.add(rb.getString("wm.label.daily_report_forenoon_weather"));
		nameColumnList.add(rb.getString("wm.label.daily_report_afternoon_weather"));
		nameColumnList.add(rb.getString("wm.label.daily_report_schedule_percentage"));
		nameColumnList.add(rb.getString("wm.label.daily_report_performance_percentage"));
		// Names follow the same walk as the style and numbering rows, so each header sits over its
		// column.
		for (Iterator iterator = allQuestionList.iterator(); iterator.hasNext();) {
			DailyReportQuestionSetting question = (DailyReportQuestionSetting) iterator.next();
			if(question.isHumanResourceOrEquipmentCategory()) {
				for (Iterator iterator2 = allHrSettingList.iterator(); iterator2.hasNext();) {
					DailyReportHumanResourceSetting hrSettin = (DailyReportHumanResourceSetting) iterator2.next();
					nameColumnList.add(hrSettin.getName());
				}
				for (Iterator iterator3 = allEqSettingList.iterator(); iterator3.hasNext();) {
					DailyReportEquipmentCategorySetting eq = (DailyReportEquipmentCategorySetting) iterator3.next();
					nameColumnList.add(eq.getCategoryName());
				}
			} else {
				nameColumnList.add(question.formatQuestion(rb, true));
			}
		}
		rowList.add(CtuUtil.joinTokens(nameColumnList, columnSeparator));

		//add exist data
		if (containsExistedData) {
			// Prefilled rows are the user's organisation's unfrozen, unarchived main versions.
			List dailyReportList = getUncompletedMainVersionDailyReportsByOrgKey(companyKey, projObjKey, DailyReportContractor.fetchOrgObjKey(user));
			for (Iterator iterator = dailyReportList.iterator(); iterator.hasNext();) {
				DailyReport dailyReport = (DailyReport) iterator.next();
				List existedDataColumnList = new ArrayList();

				// The first two cells stay blank, under the label and code columns.
				existedDataColumnList.add("");
				existedDataColumnList.add("");
				// Dates are written through CtuDate's text form and weather through its localised
				// label, the forms the import reads back.
				existedDataColumnList.add(dailyReport.getReportCtuDate().toString());
				existedDataColumnList.add(dailyReport.getForenoonWeatherStr(rb));
				existedDataColumnList.add(dailyReport.getAfternoonWeatherStr(rb));
				existedDataColumnList.add(dailyReport.getSchedulePercentageStr(false));
				existedDataColumnList.add(dailyReport.getPerformancePercentageStr(false));

				// Stored rows only, without dummy data.
				List hrList = getDailyReportHumanResources(dailyReport.getDailyReportKey(), false);
				List eqList = getDailyReportEquipmentCategories(dailyReport.getDailyReportKey(), false);
				for (Iterator iterator2 = allQuestionList.iterator(); iterator2.hasNext();) {
					DailyReportQuestionSetting question = (DailyReportQuestionSetting) iterator2.next();
					// Resource and equipment amounts follow the settings order; a setting without
					// a stored row leaves its cell blank.
					if(question.isHumanResourceOrEquipmentCategory()) {
						for (Iterator iterator3 = allHrSettingList.iterator(); iterator3.hasNext();) {
							DailyReportHumanResourceSetting hrSetting = (DailyReportHumanResourceSetting) iterator3.next();
							DailyReportHumanResource hr = filterDailyReportHumanResource(hrList, hrSetting.getRcObjKey(), hrSetting.getSlObjKey());
							existedDataColumnList.add(hr != null? hr.getUsageAmountStr() : "");
						}
						for (Iterator iterator3 = allEqSettingList.iterator(); iterator3.hasNext();) {
							DailyReportEquipmentCategorySetting eqSetting = (DailyReportEquipmentCategorySetting) iterator3.next();
							DailyReportEquipmentCategory eq = filterDailyReportEquipmentCategory(eqList, eqSetting.getCategoryObjKey());
							existedDataColumnList.add(eq != null? eq.getUsageAmountStr() : "");
						}
					} else {
						// Answer text goes in the question's column by ref number.
						existedDataColumnList.add(dailyReport.getAnswer(question.getQuestionRefNo()));
					}
				}
				rowList.add(CtuUtil.joinTokens(existedDataColumnList, columnSeparator));
			}
		}

		// The joined strings become sheet rows here.
		TMServerUtil.addMultiRowDataToSheet(rowList, sheet);
		return book;
	}

	
	/**
	 * Reads a sheet laid out like the sample, turns each non-empty data row into a FormSetting row
	 * keyed by its sheet row index, then runs the normal batch validation and update for the
	 * user's organisation with no uploads.
	 */
	@Override
	public void updateDailyReportByExcel(final Company company, final User user, final int projObjKey, final File file, final CtuDate projStartDate) throws ValidationException, ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		final ValidationException ve = new ValidationException();
		// Get all row data of Excel
		String[][] allRowDataArray = null;

		// Any failure, including a null file or a null parse result, becomes the same "not a legal
		// file" message.
		try {
			if(file != null) {
				allRowDataArray = TMServerUtil.processExcelToStringArray(file);
			}
			if(allRowDataArray == null) {throw new Exception("allRowDataArray is null");}
		} catch (Exception e) {
			ve.addMessage("msg.validation.not_legal_org_excel_file");
			log.warn("Update Daily Report By Excel failed!", e);
			throw ve;
		}
		
		// Get starting point of data inside Excel, startingPoint.getX() is row No.(start from ZERO); startingPoint.getY() is column No.(start from ZERO)
		Point startingPoint = TMServerUtil.getStartingPointOfExcel(allRowDataArray, String.valueOf(10101010));
		// Without the marker cell there is no way to place the columns, so the file is rejected.
		if(startingPoint == null) {
			ve.addMessage("msg.invalid_batch_task_file");
			log.warn("Update Daily Report By Excel failed! indexArray is null");
			throw ve;
		}
		
		// Build refValueArray of forenoon & afternoon weather to fit the drop list, validate via indexOf to check illegal data
		final List<String> forenoonWeatherRefValueArray = new ArrayList<>();
		forenoonWeatherRefValueArray.add("");
		for(int i = 1; i <= 3; i++) {
			forenoonWeatherRefValueArray.add(rb.getString("wm.label.daily_report_forenoon_weather_" + i));
		}
		final List<String> afternoonWeatherRefValueArray = new ArrayList<>();
		afternoonWeatherRefValueArray.add("");
		for(int i = 1; i <= 3; i++) {
			afternoonWeatherRefValueArray.add(rb.getString("wm.label.daily_report_afternoon_weather_" + i));
		}
		
		// Settings and enabled questions are read in the same order the sample wrote them, so
		// columns line up.
		final List<DailyReportHumanResourceSetting> allHrSettingList = getAllDailyReportHumanResourceSettings(company.getCompanyKey(), projObjKey);
		final List<DailyReportEquipmentCategorySetting> allEqSettingList = getAllDailyReportEquipmentCategorySettings(company.getCompanyKey(), projObjKey);
		final List<DailyReportQuestionSetting> allQuestionList = getAllDailyReportQuestionSettings(company.getCompanyKey(), projObjKey, true);
		// Every imported row is filed under the importing user's organisation; the sheet has no
		// organisation column.
		int orgObjKey = DailyReportContractor.fetchOrgObjKey(user);
		
		// Pack data outside Excel to FormSetting
		final FormSetting dummyFs = new FormSetting<>();
		// Any exception while mapping cells becomes the invalid-file message.
		try {
			// Skips the name row that sits between the numbering row and the data.
			final int startingPointRow = (int)startingPoint.getX() + 2; // Data rows start two rows below the starting point
			final int startingPointColumn = (int)startingPoint.getY();
			// Collects the sheet row indexes used as row numbers. Because they start at least two
			// rows below the marker, none is "0", so batchUpdateDailyReport's row-0 contract-work
			// step does not run for Excel rows.
			List<String> rowNo = new ArrayList<>();
			// Loop thru rows 
			for(int i = startingPointRow; i < allRowDataArray.length; i++) {
				String[] thisRowDataArray = allRowDataArray[i];
				// Blank rows are passed over and get no row number.
				if(TMServerUtil.isEmptyRowDataOfExcel(thisRowDataArray, startingPointColumn)) {continue;}
				
				// Load all columns in this row, thisColumnSize will tell us if columns with blank data (columns without any value) have been skipped or not.
				int thisColumnSize = thisRowDataArray.length;
				// The pre-increment before each read makes the first data cell the one just right
				// of the marker, the report date.
				int currentColumn = startingPointColumn;
				// Sheet row index as suffix, e.g. "_5", so validation messages name that index.
				String fsNameSuffix = "_" + i;
				int tempColumnValue = -1;
				rowNo.add(String.valueOf(i));
				dummyFs.put("org_obj_key" + fsNameSuffix, orgObjKey + ""); // Retrieved from user
				dummyFs.put("report_date" + fsNameSuffix, (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); 
				// Shorter rows fill missing trailing cells with "" through the length check.
				tempColumnValue = (thisColumnSize > ++currentColumn) ? forenoonWeatherRefValueArray.indexOf(thisRowDataArray[currentColumn]) : 0;
				// Unknown text gives index -1 and blank gives 0; both store "" so the weather is
				// treated as not set, while the second label stores "2".
				dummyFs.put("forenoon_weather" + fsNameSuffix, (tempColumnValue > 0) ? tempColumnValue + "" : "");
				tempColumnValue = (thisColumnSize > ++currentColumn) ? afternoonWeatherRefValueArray.indexOf(thisRowDataArray[currentColumn]) : 0;
				dummyFs.put("afternoon_weather" + fsNameSuffix, (tempColumnValue > 0) ? tempColumnValue + "" : "");
				dummyFs.put("schedule_percentage" + fsNameSuffix, (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
				dummyFs.put("performance_percentage" + fsNameSuffix, (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
				
				// Loop thru questions and human resources / equipment (since human resources / equipment are under certain column of questions)
				for (DailyReportQuestionSetting question : allQuestionList) {
					if(question.isHumanResourceOrEquipmentCategory()) {
						// Loop thru all human resources and equipment because we must look up these data via columns (just like questions)
						for (DailyReportHumanResourceSetting hrSetting : allHrSettingList) {
							// Field names mirror validateBatchDailyReport and
							// batchUpdateDailyReport, so cell values flow into the same checks and
							// writes.
							dummyFs.put(String.format("usage_amount_%s%s", DailyReportHumanResourceSetting.genHumanResourceSettingMapKey(hrSetting), fsNameSuffix), (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
						}
						for (DailyReportEquipmentCategorySetting eqSetting : allEqSettingList) {
							dummyFs.put(String.format("usage_amount_%s%s", eqSetting.getCategoryObjKey(), fsNameSuffix), (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
						}
					} else {
						// Use question ref No. as the key value
						dummyFs.put(String.format("answer%s%s", question.getQuestionRefNo(), fsNameSuffix), (thisColumnSize > ++currentColumn) ? thisRowDataArray[currentColumn] : ""); // Excel Data
					}
				}
			}
			// The rows to process, in sheet order.
			final String dailyReportRowNo = CtuUtil.joinTokens(rowNo, ",");
			dummyFs.put("dailyReportRowNo", dailyReportRowNo);
		} catch (Exception e) {
			ve.addMessage("msg.invalid_batch_task_file");
			log.warn("Update Daily Report By Excel failed!", e);
			throw ve;
		}
		
		// Only the key's presence matters; it makes validation prefix messages with the row
		// number.
		dummyFs.put("showExcelValidation", ""); // Show the Excel field names instead of the UI field names in the Excel validation message
		
		// Validation throws before anything is written; both calls run after the sheet is fully
		// read.
		validateBatchDailyReport(company, projObjKey, user, dummyFs, projStartDate);
		
		// No uploads: Excel rows never add attachments.
		batchUpdateDailyReport(company, user, projObjKey, dummyFs, null);
		return;
	}

	
	@Transactional
	public void updateDailyReportFrozenFlag(int companyKey, User user, DailyReport dailyReport, boolean isFrozen){
		// No-op when the report is null or already in the requested state, so no duplicate log
		// entry is made.
		if(dailyReport == null || dailyReport.isFrozen() == isFrozen)
			return;
		CtuResourceBundle rb = user.getResourceBundle();
		int dailyReportKey = dailyReport.getDailyReportKey();
		// Stored as "Y" or "N".
		dailyReportDao.updateDailyReportFrozenFlag(dailyReportKey, isFrozen ? "Y" : "N");
		StringBuilder logs = new StringBuilder();
		// The log text is a single localised word for freeze or unfreeze.
		LogUtil.addLogMsg(logs, rb.getString(isFrozen ? "log.freeze" : "log.unfreeze"));
		createDailyReportModLogs(companyKey, user.getUserKey(), dailyReportKey, logs);
	}

	
	@Transactional
	public void enableProjDailyReport(int companyKey, int projObjKey){
		// Sets the project flag, copies the company default settings into the project, then drops
		// the cached project.
		projectDao.updateConstructionDailyReportEnabledFlag(projObjKey, "Y");
		cloneCompanyDailyReportDefaultSettings(companyKey, projObjKey);
		// Evicting the cache makes later project reads see the new flag.
		projectIF.removeCachedProject(companyKey, projObjKey);
	}

	
	//建立公司層級(專案0)的預設日報問題設定
	@Transactional
	public void createCompanyDailyReportDefaultSettings(int companyKey){
		// Project key 0 holds the company-level defaults; this inserts the three default questions
		// with ref numbers 0, 1 and 2, all enabled.
		dailyReportDao.createDailyReportQuestionSetting(companyKey, 0, 0, 2, "", 1, "Y");
		dailyReportDao.createDailyReportQuestionSetting(companyKey, 0, 1, 3, "", 2, "Y");
		dailyReportDao.createDailyReportQuestionSetting(companyKey, 0, 2, 1, "", 3, "Y");
	}

	
	//刪除公司層級(專案0)的預設日報問題設定
	private void deleteCompanyDailyReportDefaultSettings(int companyKey){
		// Removes ref numbers 0 to 2 under project 0, the same three the create method inserts.
		for (int questionRefNo = 0; questionRefNo < 3; questionRefNo++) {
			dailyReportDao.deleteDailyReportQuestionSetting(companyKey, 0, questionRefNo);
		}
	}

	@Override
	@Transactional
	public void cloneCompanyDailyReportDefaultSettings(final int companyKey, final int targetProjObjKey) {
		// The defaults are rebuilt before each copy, so every target project receives the same
		// three default questions.
		deleteCompanyDailyReportDefaultSettings(companyKey);
		createCompanyDailyReportDefaultSettings(companyKey);
		// Project 0 is the source, so the target also gets whatever resource, equipment, attribute
		// and material settings exist under project 0.
		cloneDailyReportSettings(companyKey, 0, targetProjObjKey);
		return;
	}

	
	@Override
	@Transactional
	public void cloneDailyReportSettings(final int companyKey,
			final int srcProjObjKey, final int targetProjObjKey) {
		// Copies five kinds of setting from one project to another, in this order.
		dailyReportDao.cloneDailyReportHumanResourceSettings(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.cloneDailyReportEquipmentCategorySettings(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.cloneDailyReportQuestionSettings(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.cloneDailyReportAdditionalAttr(companyKey, srcProjObjKey, targetProjObjKey);
		dailyReportDao.cloneDailyReportMaterialSettings(companyKey, srcProjObjKey, targetProjObjKey);
	}

	
	@Override
	public Optional<DailyReportContractor> getDailyReportContractor(final Company company, final int projObjKey, final int orgObjKey, final boolean isIncludeDummyData) {
		// Returns the stored contractor for an organisation, or, when asked, one built from a team
		// member of that organisation.
		try {
			Optional<DailyReportContractor> contractor = Optional.ofNullable(dailyReportDao.loadDailyReportContractor(company.getCompanyKey(), projObjKey, orgObjKey));
			// Falls back to the project team only when nothing is stored and dummy data is
			// allowed.
			if(!contractor.isPresent() && isIncludeDummyData) {
				final ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);
				for (User u : projTeam.getAllUserFromProjectMembers()) {
					if(!u.isSuspended()) {
						// Suspended members are ignored; the loop does not break, so the last
						// matching member decides the dummy contractor.
						if(DailyReportContractor.fetchOrgObjKey(u) == orgObjKey) {
							contractor = Optional.of(new DailyReportContractor(company, projObjKey, u));
						}
					}
				}
			}
			return contractor;
		} catch(ServerException se) {
			// Both failure kinds come back as an empty result, the same as "not found".
			return Optional.empty();
		} catch(RuntimeException re) {
			return Optional.empty();
		}
	}

	
	@Override
	public List<DailyReportContractor> findDailyReportContractors(final int companyKey, final int projObjKey, final String extraWhere) {
		return dailyReportDao.findDailyReportContractors(companyKey, projObjKey, new Literal(extraWhere));
	}

	
	@Override
	public int countDailyReportContractors(final int companyKey, final int projObjKey, final String extraWhere) {
		return dailyReportDao.countDailyReportContractors(companyKey, projObjKey, new Literal(extraWhere));
	}

	
	@Override
	public List<DailyReportContractor> getAllDailyReportContractors(final Company company, final int projObjKey, final boolean isIncludeDummyData) {
		// Stored contractors come first; an empty condition means all of them.
		final List<DailyReportContractor> contractors = findDailyReportContractors(company.getCompanyKey(), projObjKey, "");
		if(isIncludeDummyData) {
			// Org keys already covered, so each organisation is added at most once.
			final List<Integer> orgKeys = new ArrayList<>();
			for (DailyReportContractor contractor : contractors) {
				orgKeys.add(contractor.getOrgObjKey());
			}
			
			try {
				final ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);
				// Adds one dummy contractor per organisation that has an active member but no
				// stored contractor.
				for (User user : projTeam.getAllUserFromProjectMembers()) {
					if(user.isSuspended()) {
						continue;
					}
					int orgObjKey = DailyReportContractor.fetchOrgObjKey(user);
					// Negative keys are left out; 0 is kept.
					if(orgObjKey >= 0 && !orgKeys.contains(orgObjKey)) {
						orgKeys.add(orgObjKey);
						// Put 'org_obj_key = 0' user to the first of list
						if(orgObjKey == 0) {
							// The internal organisation goes first and takes its organisation name
							// as firm name.
							contractors.add(0, new DailyReportContractor(company, projObjKey, user));
							contractors.get(0).setFirmName(contractors.get(0).getOrgName());
						} else {
							contractors.add(new DailyReportContractor(company, projObjKey, user));
						}
					}
				}
			} catch (ServerException e) {}
			
			// The final order is by ascending org key, so org 0, if present, comes first here too.
			contractors.sort(new Comparator<DailyReportContractor>() {
				@Override
				public int compare(DailyReportContractor o1, DailyReportContractor o2) {
					return Integer.compare(o1.getOrgObjKey(), o2.getOrgObjKey());
				}
			});
		}
		// Without dummy data the DAO's order is kept unchanged.
		return contractors;
	}

	
	@Override
	public boolean isDailyReportContractorOrgObjKeyValid(final Company company, final int projObjKey, final int contractorOrgObjKey) {
		// -1 and below are rejected without a team lookup.
		if(contractorOrgObjKey <= -1) { // -1 = error; 0 = internal organization
			return false;
		}
		try {
			final ProjTeam projTeam = projectIF.getProjTeam(company, projObjKey);
			// Valid only if some non-suspended team member belongs to that organisation; a stored
			// contractor alone does not count.
			for (User user : projTeam.getAllUserFromProjectMembers()) {
				if(user.isSuspended()) {
					continue;
				}
				int orgObjKey = DailyReportContractor.fetchOrgObjKey(user);
				if(orgObjKey == contractorOrgObjKey) {
					return true;
				}
			}
		} catch (ServerException e) {
			// A failed team lookup is treated as invalid.
			return false;
		}
		return false;
	}

		
	@Override
	public void validateBatchDailyReportContractor(final int companyKey, final int projObjKey, final CtuResourceBundle rb, final FormSetting fs) throws ValidationException {
		final ValidationException ve = new ValidationException();
		// Rows come from contractorRowNo and fields use the "_"+rowNo suffix.
		final List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("contractorRowNo"), ",");
		for (String rowNo : rowNoList) {
			final String fsNameSuffix = "_" + rowNo;
			// -1 when absent; the duplicate check below runs only for non-negative keys.
			final int orgObjKey = fs.getInt("orgObjKey" + fsNameSuffix, -1);
			BasicValidation.validateDate(fs, "commencement_date" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_name"), true, false, ve);
			BasicValidation.validateStringLength(fs, "form_no" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_form_no"), true, 255, ve, rb);
			final String formNo = fs.getValue("form_no" + fsNameSuffix);
			// formNo cannot be repeated for the same company & project
			if(!formNo.isEmpty() && orgObjKey >= 0 && isDailyReportContractorFormNoExisted(companyKey, projObjKey, formNo, orgObjKey)) {
				// Form numbers must be unique within the project, ignoring the row's own
				// organisation.
				ve.addMessage("form_no" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_form_no"), false, "msg.validation.data_is_repeat");
				fs.markLabel("form_no" + fsNameSuffix);
			}
			BasicValidation.validateDate(fs, "commencement_date" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_commencement_date"), true, false, ve);
			BasicValidation.validateDate(fs, "scheduled_completion_date" + fsNameSuffix, rb.getString("wm.label.daily_report_contractor_scheduled_completion_date"), true, false, ve);
		}
		// All rows are checked first; messages from every row are thrown together.
		if(ve.hasMessage()) {throw ve;}
	}

	
	@Override
	public boolean isDailyReportContractorFormNoExisted(final int companyKey, final int projObjKey, final String formNo, final int ignoreOrgObjKey) {
		final StringBuilder extraWhere = new StringBuilder();
		// Quotes are doubled to stay inside the SQL literal: "a'b" is written as 'a''b'.
		extraWhere.append(" AND drc.form_no = '").append(Strings.CS.replace(formNo, "'", "''")).append("'"); // Apostrophe problem
		// A non-negative key excludes that organisation's own row from the count.
		if(ignoreOrgObjKey >= 0) {
			extraWhere.append(" AND drc.org_obj_key != ").append(ignoreOrgObjKey);
		}
		return countDailyReportContractors(companyKey, projObjKey, extraWhere.toString()) > 0;
	}

	@Override
	@Transactional
	public List<Integer> batchUpdateDailyReportContractor(Company company,
			int projObjKey, FormSetting fs) {
		// Gets one entry per listed row, invalid ones included, so callers can match results to
		// rows.
		List<Integer> resultKeyList = new ArrayList<Integer>();
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("contractorRowNo"), ",");
		// An empty row list returns an empty result.
		if(rowNoList.isEmpty()) {
			return resultKeyList;
		}
		
		// 1. Update detail information
		Map<Integer, DailyReportContractor> existedContractorMap = new HashMap<Integer, DailyReportContractor>();
		// Stored contractors only; synthetic ones are not in this map.
		List<DailyReportContractor> allContractors = this.getAllDailyReportContractors(company, projObjKey, false);
		// Indexed by org key, to decide between update and create.
		for(DailyReportContractor contractor : allContractors) {
			existedContractorMap.put(contractor.getOrgObjKey(), contractor);
		}
		
		for (String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int orgObjKey = fs.getInt("orgObjKey" + fsNameSuffix, -1);
			// Added before the validity check, so invalid rows appear as their raw key, e.g. -1.
			resultKeyList.add(orgObjKey);
			// Rows whose organisation has no active team member are skipped without an error.
			if(orgObjKey > -1 && isDailyReportContractorOrgObjKeyValid(company, projObjKey, orgObjKey)) {
				DailyReportContractor contractor = existedContractorMap.get(orgObjKey);
				// Stored contractor: each field falls back to its stored value.
				if(contractor != null) {
					// Money uses -99999.0 as the sentinel and precision argument 3.
					dailyReportDao.updateDailyReportContractor(company.getCompanyKey(), projObjKey, orgObjKey,
							fs.getValue("form_no" + fsNameSuffix, contractor.getFormNo()),
           					fs.getCtuDateValue("commencement_date" + fsNameSuffix, 0, contractor.getCommencementDate()),
           					fs.getCtuDateValue("scheduled_completion_date" + fsNameSuffix, 0, contractor.getScheduledCompletionDate()), 
           					fs.getDouble("contract_money" + fsNameSuffix, -99999.0, contractor.getContractMoney(), 3),
           					fs.getDouble("changed_contract_money" + fsNameSuffix, -99999.0, contractor.getChangedContractMoney(), 3),
           					fs.getInt("changed_times" + fsNameSuffix, 0, contractor.getChangedTimes()),
           					fs.getValue("firm_name" + fsNameSuffix, contractor.getFirmName()));
				} else {
					// In case the contractor has not been created.
					dailyReportDao.createDailyReportContractor(company.getCompanyKey(), projObjKey, orgObjKey,
						fs.getValue("form_no" + fsNameSuffix),
           				fs.getCtuDateValue("commencement_date" + fsNameSuffix, 0), 
           				fs.getCtuDateValue("scheduled_completion_date" + fsNameSuffix, 0), 
           				fs.getDouble("contract_money" + fsNameSuffix, -99999.0, -99999.0, 3),
           				fs.getDouble("changed_contract_money" + fsNameSuffix, -99999.0, -99999.0, 3),
           				fs.getInt("changed_times" + fsNameSuffix, 0),
           				fs.getValue("firm_name" + fsNameSuffix, company.getCompanyName()));
				}
			}
		}
		
		// Keys in row order.
		return resultKeyList;
	}

	
	@Override
	@Transactional
	public void deleteDailyReportContractor(final int companyKey, final int projObjKey, final int orgObjKey) {
		dailyReportDao.deleteDailyReportContractor(companyKey, projObjKey, orgObjKey);
	}

	
	@Override
	public List<DailyReportHumanResource> getDailyReportHumanResources(final int dailyReportKey, final boolean isIncludeDummyData) {
		// The dummy variant comes from a separate DAO query; its rows are not defined by this
		// class.
		if(isIncludeDummyData) {
			return dailyReportDao.loadDailyReportHumanResourcesIncludeDummyData(dailyReportKey);
		} else {
			return dailyReportDao.loadDailyReportHumanResources(dailyReportKey);
		}
	}

	
	// --- Daily Report Human Resource ----------------------------------------------------------------------
	public DailyReportHumanResource filterDailyReportHumanResource(
			List<DailyReportHumanResource> hrList, int rcObjKey, int slObjKey) {
		
		// A null list is treated as empty.
		if(hrList != null) {
			for(DailyReportHumanResource hr : hrList) {
				// The first row matching both keys is returned; null when none matches.
				if(hr.getRcObjKey() == rcObjKey && hr.getSlObjKey() == slObjKey) {
					return hr;
				}
			}
		}
		
		return null;
	}

	
	/**
	 * The condition is appended to the DAO's SQL as a Literal.
	 */
	@Override
	public List<DailyReportHumanResourceSetting> findDailyReportHumanResourceSettings(
			int companyKey, int projObjKey, String extraWhere) {
		return dailyReportDao.findDailyReportHumanResourceSettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	
	@Override
	public int countDailyReportHumanResourceSettings(int companyKey, int projObjKey, String extraWhere) {
		return dailyReportDao.countDailyReportHumanResourceSettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	/**
	 * Empty condition: every setting of the project.
	 */
	@Override
	public List<DailyReportHumanResourceSetting> getAllDailyReportHumanResourceSettings(
			int companyKey, int projObjKey) {
		return findDailyReportHumanResourceSettings(companyKey, projObjKey, "");
	}

	@Override
	@Transactional
	public void joinDailyReportHumanResourceSettings(int companyKey,
			User user, int projObjKey, FormSetting fs) {
		// Chosen resource categories and skill levels come as two comma lists.
		List<String> rcObjKeyList = CtuUtil.makeTokens(fs.getValue("rcObjKeys"),","),
				slObjKeyList = CtuUtil.makeTokens(fs.getValue("slObjKeys"),",");
		// Nothing chosen means nothing to do.
		if(rcObjKeyList.isEmpty() && slObjKeyList.isEmpty()) {
			return ;
		}
		
		List<DailyReportHumanResourceSetting> allHrSettingList = getAllDailyReportHumanResourceSettings(companyKey, projObjKey);
		// Drops keys already set up, so existing settings are not added twice.
		for(DailyReportHumanResourceSetting hrSetting : allHrSettingList) {
			// A setting is either a resource category or a skill level; the matching list loses
			// the key.
			if(hrSetting.isResourceCategory()) {
				// Compares by decimal text, so a token is removed only if it equals the key's
				// string form.
				rcObjKeyList.remove(hrSetting.getRcObjKey()+"");
			} else if(hrSetting.isSkillLevel()) {
				slObjKeyList.remove(hrSetting.getSlObjKey()+"");
			}
		}
		// New settings are numbered after the current count, categories first, then skill levels.
		int seqNo = allHrSettingList.size();
		// Example: 3 existing settings, new category 7 and skill level 4 get sequence numbers 4
		// and 5.
		for(int rcObjKey : TMServerUtil.toIntegerList(rcObjKeyList)) {
			dailyReportDao.createDailyReportHumanResourceSetting(companyKey, projObjKey, rcObjKey, 0, "","", ++seqNo);
		}
		
		// Skill-level settings store 0 for the category key; category settings store 0 for the
		// skill level.
		for(int slObjKey : TMServerUtil.toIntegerList(slObjKeyList)) {
			dailyReportDao.createDailyReportHumanResourceSetting(companyKey, projObjKey, 0, slObjKey, "","", ++seqNo);
		}
		
	}

	@Override
	public void validateBatchDailyReportHumanResourceSetting(int companyKey, int projObjKey,
			CtuResourceBundle rb, FormSetting fs) throws ValidationException {
		
		ValidationException ve = new ValidationException();
		
		// Rows come from hrSettingRowNo with the usual suffix.
		String hrSettingRowNo = fs.getValue("hrSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(hrSettingRowNo, ",");
		
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			// 0 when absent.
			int rcObjKey = fs.getInt("rcObjKey" + fsNameSuffix, 0);
			int slObjKey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			
			// Validate seqNo
			BasicValidation.validateDouble(fs, "seq_no" + fsNameSuffix,
					rb.getString("wm.label.daily_report_human_resource_seq_no"),
					false, false, ve);
			
			// Validate hrCode
			BasicValidation.validateStringLength(fs, "hr_code" + fsNameSuffix, 
					rb.getString("wm.label.daily_report_human_resource_hr_code"), true, 255, ve, rb);
			
			// Codes up to 255 characters; duplicates are checked only for rows with a real key.
			String hrCode = fs.getValue("hr_code" + fsNameSuffix);
			// The row's own (rc, sl) pair is excluded from the duplicate count.
			if(!hrCode.isEmpty() && (rcObjKey > 0 || slObjKey > 0)) {
				if(isDailyReportHumanResourceSettingCodeExisted(companyKey, projObjKey,
						hrCode, rcObjKey, slObjKey)) {
					ve.addMessage("hr_code" + fsNameSuffix, rb.getString("wm.label.daily_report_human_resource_hr_code"),
							false, "msg.validation.data_is_repeat");
					fs.markLabel("hr_code" + fsNameSuffix);
				}
			}
		}
		
		// Every row is checked before throwing.
		if(ve.hasMessage()) {
			throw ve;
		}
	}

	@Override
	public boolean isDailyReportHumanResourceSettingCodeExisted(
			int companyKey, int projObjKey, String hrCode, int ignoreRcObjKey, int ignoreSlObjKey) {
		
		// Counts settings with the same code, other than the one identified by both ignore keys.
		StringBuilder extraWhere = new StringBuilder();
		
		// Quotes are doubled for the SQL literal.
		extraWhere.append(" AND drhs.hr_code = '").append(
				Strings.CS.replace(hrCode, "'", "''")).append("'");
		
		// The exclusion is added when either ignore key is non-negative.
		if(ignoreRcObjKey >= 0 || ignoreSlObjKey >= 0) {
			extraWhere.append(" AND ");
			// Excludes only the row where both keys match: ignoring (7, 0) still counts (7, 3) and
			// (0, 0).
			extraWhere.append(String.format("(drhs.rc_obj_key != %d OR drhs.sl_obj_key != %d)",
					ignoreRcObjKey, ignoreSlObjKey));
		}
		
		// Any matching row means the code is taken.
		int count = countDailyReportHumanResourceSettings(companyKey, projObjKey,
				extraWhere.toString());
		return (count > 0);
	}

	
	@Override
	@Transactional
	public void batchUpdateDailyReportHumanResourceSetting(int companyKey,
			int projObjKey, FormSetting fs) {
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("hrSettingRowNo"), ",");
		for (String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			// Rows with both keys 0 identify no setting and are skipped.
			int rcObjKey = fs.getInt("rcObjKey" + fsNameSuffix, 0),
			slObjKey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			if(rcObjKey == 0 && slObjKey == 0) {
				continue;
			}
			// Code and unit are replaced with the form values; no fallback to stored values.
			dailyReportDao.updateDailyReportHumanResourceSetting(companyKey, projObjKey, rcObjKey, slObjKey,
					fs.getValue("hr_code" + fsNameSuffix),
					fs.getValue("hr_unit" + fsNameSuffix));
		}
		
		// Resequence all day report human resource settings of this project
		resequenceDailyReportHumanResourceSetting(companyKey, projObjKey, fs);
	}

	
	@Override
	@Transactional
	public synchronized void resequenceDailyReportHumanResourceSetting(int companyKey, int projObjKey,
			FormSetting fs) {
		// With no form, the current stored order is renumbered 1..n to close gaps.
		if(fs == null) {
			int seqNo = 1;
			// Example: sequences 2, 5 and 9 become 1, 2 and 3 in the same order.
			for(DailyReportHumanResourceSetting hrSetting : getAllDailyReportHumanResourceSettings(companyKey, projObjKey)) {
				dailyReportDao.resequenceDailyReportHumanResourceSetting(
						companyKey, projObjKey, hrSetting.getRcObjKey(), hrSetting.getSlObjKey(), seqNo++);
			}
			return;
		}
		
		// With a form, the listed row order becomes the new order.
		String hrSettingRowNo = fs.getValue("hrSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(hrSettingRowNo, ",");
		
		int seqNo = 1;
		// Every listed row gets the next number, including rows whose keys read as 0.
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int rcObjkey = fs.getInt("rcObjKey" + fsNameSuffix, 0);
			int slObjkey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			
			// The nth listed row gets sequence n.
			dailyReportDao.resequenceDailyReportHumanResourceSetting(
					companyKey, projObjKey, rcObjkey, slObjkey, seqNo++);
		}
	}

	
	@Override
	@Transactional
	public void batchDeleteDailyReportHumanResourceSetting(int companyKey,
			int projObjKey, FormSetting fs) {
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("hrSettingRowNo"), ",");
		for (String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int rcObjKey = fs.getInt("rcObjKey" + fsNameSuffix, 0),
			slObjKey = fs.getInt("slObjKey" + fsNameSuffix, 0);
			// Rows without keys are skipped.
			if(rcObjKey == 0 && slObjKey == 0) {
				continue;
			}
			// Removes the setting and then every usage row for that pair in the project's reports.
			dailyReportDao.deleteDailyReportHumanResourceSetting(companyKey, projObjKey, rcObjKey, slObjKey);
			// Past reports lose their amounts for this resource as well.
			dailyReportDao.deleteAllDailyReportHumanResources(companyKey, projObjKey, rcObjKey, slObjKey);
		}
		
		// Resequence all day report human resource settings of this project
		resequenceDailyReportHumanResourceSetting(companyKey, projObjKey, null);
	}

	
	// --- Daily Report Equipment Category --------------------------------------------------------------------
	@Override
	public List<DailyReportEquipmentCategory> getDailyReportEquipmentCategories(
			int dailyReportKey, boolean isIncludeDummyData) {
		// As for human resources, the dummy variant is a separate DAO query.
		if(isIncludeDummyData) {
			return dailyReportDao.loadDailyReportEquipmentCategoriesIncludeDummyData(dailyReportKey);
		}
		else {
			return dailyReportDao.loadDailyReportEquipmentCategories(dailyReportKey);
		}
	}

	
	/**
	 * First equipment row with the category key; null for a null list or no match.
	 */
	public DailyReportEquipmentCategory filterDailyReportEquipmentCategory(
			List<DailyReportEquipmentCategory> eqList, int categoryObjKey) {
		
		if(eqList != null) {
			for(DailyReportEquipmentCategory eq : eqList) {
				if(eq.getCategoryObjKey() == categoryObjKey) {
					return eq;
				}
			}
		}
		
		return null;
	}

	
	@Override
	public List<DailyReportEquipmentCategorySetting> findDailyReportEquipmentCategorySettings(
			int companyKey, int projObjKey, String extraWhere) {
		return dailyReportDao.findDailyReportEquipmentCategorySettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	@Override
	public int countDailyReportEquipmentCategorySettings(int companyKey, int projObjKey,
			String extraWhere) {
		return dailyReportDao.countDailyReportEquipmentCategorySettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	@Override
	public List<DailyReportEquipmentCategorySetting> getAllDailyReportEquipmentCategorySettings(
			int companyKey, int projObjKey) {
		return findDailyReportEquipmentCategorySettings(companyKey, projObjKey, "");
	}

	
	@Override
	@Transactional
	public void joinDailyReportEquipmentCategorySettings(int companyKey,
			int projObjKey, FormSetting fs) {
		// Chosen category keys as a comma list.
		List<String> categoryObjKeyList = CtuUtil.makeTokens(fs.getValue("categoryObjKeys"),",");
		if(categoryObjKeyList.isEmpty()) {
			return ;
		}
		
		List<DailyReportEquipmentCategorySetting> allEqSettingList = getAllDailyReportEquipmentCategorySettings(companyKey, projObjKey);
		// Categories already set up are dropped from the list.
		for(DailyReportEquipmentCategorySetting eqSetting : allEqSettingList) {
			categoryObjKeyList.remove(eqSetting.getCategoryObjKey()+"");
		}
		
		// Code and default unit come from the company's equipment tree.
		EquipmentTreeRoot eqRoot = equipmentIF.loadEquipmentTreeRoot(companyKey);
		EquipmentCategory equipCategory = null;
		// New settings go after the current count.
		int seqNo = allEqSettingList.size();
		String categoryCode, categoryUnit;
		for(int categoryObjKey : TMServerUtil.toIntegerList(categoryObjKeyList)) {
			categoryCode = "";
			categoryUnit = "";
			// An unknown category still gets a setting, with blank code and unit.
			equipCategory = eqRoot.getCategory(categoryObjKey);
			if(equipCategory != null) {
				categoryCode = equipCategory.getEquipmentCategoryBase().getCode();
				categoryUnit = equipCategory.getDefaultUnit();
			}
			// Sequence numbers continue from the count, e.g. 3 existing give 4, 5 and so on.
			dailyReportDao.createDailyReportEquipmentCategorySetting(companyKey, projObjKey, categoryObjKey, categoryCode, categoryUnit, ++seqNo);
		}
	}

	@Override
	public void validateBatchDailyReportEquipmentCategorySetting(int companyKey, int projObjKey,
			CtuResourceBundle rb, FormSetting fs) throws ValidationException {
		
		ValidationException ve = new ValidationException();
		
		String eqSettingRowNo = fs.getValue("eqSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(eqSettingRowNo, ",");
		
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			// 0 when absent.
			int categoryObjKey = fs.getInt("categoryObjKey" + fsNameSuffix, 0);
			
			// Validate seqNo
			BasicValidation.validateDouble(fs, "seq_no" + fsNameSuffix,
					rb.getString("wm.label.daily_report_equipment_category_seq_no"),
					false, false, ve);
			
			// Validate categoryCode
			BasicValidation.validateStringLength(fs, "category_code" + fsNameSuffix, 
					rb.getString("wm.label.daily_report_equipment_category_category_code"),
					true, 255, ve, rb);
			
			// Codes up to 255 characters; duplicates are checked only when a category key is
			// present.
			String categoryCode = fs.getValue("category_code" + fsNameSuffix);
			// The row's own category is excluded from the count.
			if(!categoryCode.isEmpty() && categoryObjKey > 0) {
				if(isDailyReportEquipmentCategorySettingCodeExisted(companyKey, projObjKey,
						categoryCode, categoryObjKey)) {
					ve.addMessage("category_code" + fsNameSuffix,
							rb.getString("wm.label.daily_report_equipment_category_category_code"),
							false, "msg.validation.data_is_repeat");
					fs.markLabel("category_code" + fsNameSuffix);
				}
			}
		}
		
		if(ve.hasMessage()) {
			throw ve;
		}
	}

	
	@Override
	public boolean isDailyReportEquipmentCategorySettingCodeExisted(
			int companyKey, int projObjKey, String categoryCode, int ignoreCategoryObjKey) {
		
		StringBuilder extraWhere = new StringBuilder();
		
		// Quotes are doubled for the SQL literal.
		extraWhere.append(" AND dres.category_code = '").append(
				Strings.CS.replace(categoryCode, "'", "''")).append("'");
		
		// A non-negative key excludes that category's own row.
		if(ignoreCategoryObjKey >= 0) {
			extraWhere.append(" AND dres.category_obj_key != ").append(ignoreCategoryObjKey);
		}
		
		int count = countDailyReportEquipmentCategorySettings(companyKey, projObjKey,
				extraWhere.toString());
		return (count > 0);
	}

 
	
	// ------------------------------------------------------------------------
	// DailyReportEquipmentCategorySetting related methods
	// ------------------------------------------------------------------------
	/**
	 * Updates the daily report equipment category settings listed in the form for a given project,
	 * then resequences them.
	 * 
	 * @param companyKey
	 *            The company key for the company associated with the project.
	 * @param projObjKey
	 *            The project object key for the project to update the daily report equipment category settings for.
	 * @param fs
	 *            The form setting containing the new values for the daily report equipment category settings.
	 */
	@Transactional
	public void batchUpdateDailyReportEquipmentCategorySetting(int companyKey, int projObjKey, FormSetting fs) {
		// get row no from form
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("eqSettingRowNo"), ",");
		for (String rowNo : rowNoList) {
			String suffix = "_" + rowNo;
			int categoryObjKey = fs.getInt("categoryObjKey"+suffix, 0);
			// Rows without a category key are not updated, but the resequence below still gives
			// them a number.
			if(categoryObjKey == 0){
				continue;
			}
			// Code and unit are replaced with the form values.
			dailyReportDao.updateDailyReportEquipmentCategorySetting(companyKey, projObjKey, categoryObjKey,
								fs.getValue("category_code"+suffix), fs.getValue("category_unit"+suffix));
		}
		// apply the sequence numbers given in the form
		resequenceDailyReportEquipmentCategorySetting(companyKey, projObjKey, fs);
	}

	
	@Override
	@Transactional
	public synchronized void resequenceDailyReportEquipmentCategorySetting(int companyKey, int projObjKey,
			FormSetting fs) {
		// With no form, the current order is renumbered 1..n.
		if(fs == null) {
			int seqNo = 1;
			for(DailyReportEquipmentCategorySetting eqSetting : getAllDailyReportEquipmentCategorySettings(companyKey, projObjKey)) {
				dailyReportDao.resequenceDailyReportEquipmentCategorySetting(
						companyKey, projObjKey, eqSetting.getCategoryObjKey(), seqNo++);
			}
			return;
		}
		
		String eqSettingRowNo = fs.getValue("eqSettingRowNo");
		List<String> rowNoList = CtuUtil.makeTokens(eqSettingRowNo, ",");
		
		// With a form, the listed row order becomes the stored order.
		int seqNo = 1;
		for(String rowNo : rowNoList) {
			String fsNameSuffix = "_" + rowNo;
			int categoryObjKey = fs.getInt("categoryObjKey" + fsNameSuffix, 0);
			
			// The nth listed row gets sequence n, even when its key reads as 0.
			dailyReportDao.resequenceDailyReportEquipmentCategorySetting(
					companyKey, projObjKey, categoryObjKey, seqNo++);
		}
	}

	/**
	 * Deletes the daily report equipment category settings listed in the form for a given project,
	 * then resequences the remaining ones.
	 * 
	 * @param companyKey
	 *            The company key for the company associated with the project.
	 * @param projObjKey
	 *            The project object key for the project to delete the daily report equipment category settings for.
	 * @param fs
	 *            The form setting containing the daily report equipment category settings to delete.
	 */
	@Transactional
	public void batchDeleteDailyReportEquipmentCategorySetting(int companyKey, int projObjKey, FormSetting fs) {
		// get row no from form
		List<String> rowNoList = CtuUtil.makeTokens(fs.getValue("eqSettingRowNo"), ",");
		for (String rowNo : rowNoList) {
			String suffix = "_" + rowNo;
			int categoryObjKey = fs.getInt("categoryObjKey"+suffix, 0);
			// Rows without keys are skipped.
			if(categoryObjKey == 0) {
				continue;
			}
			//Delete equipment category setting
			dailyReportDao.deleteDailyReportEquipmentCategorySetting(companyKey, projObjKey, categoryObjKey);
			//Delete all equipment categories under equipment category setting
			dailyReportDao.deleteAllDailyReportEquipmentCategories(companyKey, projObjKey, categoryObjKey);
		}
		// close the gaps left in the sequence numbers
		resequenceDailyReportEquipmentCategorySetting(companyKey, projObjKey, null);
	}

	// --- Daily Report Question Setting ----------------------------------------------------------------------
	@Override
	public Optional<DailyReportQuestionSetting> getDailyReportQuestionSetting(int companyKey,
			int projObjKey, int questionRefNo) {
		// Any RuntimeException from the load gives an empty result.
		try {
			return Optional.of(
					dailyReportDao.loadDailyReportQuestionSetting(companyKey, projObjKey,
							questionRefNo));
		}
		catch(RuntimeException e) {
			// not found: fall through to an empty result
		}
		
		return Optional.empty();
	}

	@Override
	public List<DailyReportQuestionSetting> findDailyReportQuestionSettings(int companyKey,
			int projObjKey, String extraWhere) {
		return dailyReportDao.findDailyReportQuestionSettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	@Override
	public int countDailyReportQuestionSettings(int companyKey, int projObjKey,
			String extraWhere) {
		return dailyReportDao.countDailyReportQuestionSettings(companyKey, projObjKey,
				new Literal(extraWhere));
	}

	/**
	 * Returns the project's question settings; with doProcess it keeps only enabled ones, sorted
	 * and renumbered.
	 */
	@Override
	public List<DailyReportQuestionSetting> getAllDailyReportQuestionSettings(int companyKey,
			int projObjKey, boolean doProcess) {
		List<DailyReportQuestionSetting> list = findDailyReportQuestionSettings(companyKey, projObjKey,
				"");
		
		// Processing numbers the returned copies 1..n in memory only; nothing is stored.
		if(doProcess) {
			// Counter used by the forEach below to hand out 1, 2, 3 in list order.
			AtomicInteger counter = new AtomicInteger(1);
			
			// filter enabled, sorted by seqNo
			list = list.stream()
				.filter(DailyReportQuestionSetting::checkEnabled)
				.sorted(Comparator.comparing(DailyReportQuestionSetting::getSeqNo))
				.collect(Collectors.toList());
			
			// re-sequence
			list.forEach(x -> x.setSeqNo(counter.getAndIncrement()));
		}
		
		// Example: enabled questions with sequence 2, 5 and 9 come back numbered 1, 2 and 3.
		return list;
	}

	/**
	 * Synchronized with generateDailyReportQuestionRefNo, so on this instance two creates cannot
	 * pick the same free ref number.
	 */
	@Override
	@Transactional
	public synchronized int createDailyReportQuestionSetting(int companyKey, CtuResourceBundle rb,
			int projObjKey, FormSetting fs) throws ValidationException, ServerException {
		
		// the question of the form's row, as validateDailyReportQuestionSetting checks it before (DailyReportWIF)
		String title = fs.getValue("question_" + fs.getInt("questionRowNo", -1));
		// generate questionRefNo (max count: 0~19), also validates the question limit count
		int questionRefNo = generateDailyReportQuestionRefNo(companyKey, projObjKey, rb);
		
		// create: the question goes last (highest seq_no + 1)
		int seqNo = getAllDailyReportQuestionSettings(companyKey, projObjKey, false).stream()
				.mapToInt(DailyReportQuestionSetting::getSeqNo).max().orElse(0) + 1;
		// Insert first, then the attribute update for the same ref number; "Y"/"N" flags are
		// derived from the form's booleans.
		dailyReportDao.createDailyReportQuestionSetting(companyKey, projObjKey, questionRefNo,
				fs.getInt("type", 0), title, seqNo, fs.getBoolean("enabled") ? "Y" : "N");
		dailyReportDao.updateDailyReportQuestionSettingAttributes(companyKey, projObjKey, questionRefNo, fs.getValue("option_type"),
				fs.getValue("options"), fs.getBoolean("need_attachment") ? "Y" : "N", fs.getBoolean("is_default") ? "Y" : "N");
		// The ref number picks which answer field the question fills.
		return questionRefNo;
	}

	@Override
	public synchronized int generateDailyReportQuestionRefNo(int companyKey, int projObjKey,
			CtuResourceBundle rb) throws ServerException, ValidationException {
		
		// The count includes disabled questions.
		List<DailyReportQuestionSetting> allQuestionList = getAllDailyReportQuestionSettings(
				companyKey, projObjKey, false);
		
		// Ref numbers map to answer0 through answer19, so at most 20 questions fit.
		int limitCount = 20;
		// With 20 questions already set up, creating another is refused with the limit in the
		// message.
		if((allQuestionList.size() + 1) > limitCount) {
			ValidationException ve = new ValidationException();
			ve.addMessage(MessageFormat.format(
					rb.getString("msg.validation.daily_report_question_setting_count_out_of_range"),
					limitCount));
			throw ve;
		}
		
		// Ref numbers in use.
		List<Integer> existedQuestionRefNoList = new ArrayList<>();
		for(DailyReportQuestionSetting question : allQuestionList) {
			existedQuestionRefNoList.add(question.getQuestionRefNo());
		}
		
		// Lowest free number wins: refs {0, 1, 3} give 2.
		for(int i = 0; i < limitCount; i++) {
			if(!existedQuestionRefNoList.contains(i)) {
				return i;
			}
		}
		
		// Reached only if no number from 0 to 19 is free.
		throw new ServerException("generating questionRefNo failed!");
	}

    @Override
    @Transactional
    @TransRetry
    public int createDailyReportMaterialSetting(int companyKey, CtuResourceBundle rb, int projObjKey, FormSetting fs) throws ValidationException, ServerException {
		// A new material goes last, after the highest seq_no of the project's materials.
		validateDailyReportMaterialSetting(rb, fs);
		// Material keys come from the general "obj_key" sequence.
		int materialObjKey = genKey.genKey("obj_key");
		// A null sequence counts as 0: sequences 1, null and 4 give 5 for the new material; none
		// at all gives 1.
		int seqNo = getDailyReportMaterials(companyKey, projObjKey).stream()
				.mapToInt(m -> m.getSeqNo() == null ? 0 : m.getSeqNo()).max().orElse(0) + 1;
		dailyReportDao.createDailyReportMaterialSetting(companyKey, projObjKey, materialObjKey,
				fs.getValue("mName"), fs.getValue("mUnit"), fs.getDouble("mQuantity", 0D), seqNo);
		return materialObjKey;
	}

    @Override
    @Transactional
    @TransRetry
    public int updateDailyReportMaterialSetting(int companyKey, CtuResourceBundle rb, int projObjKey, FormSetting fs) throws ValidationException, ServerException {
		// The material keeps its place in the order.
		int materialObjKey = fs.getInt("materialObjKey", -1);
		// The stored material supplies the sequence number to keep.
		DailyReportMaterial material = getDailyReportMaterial(companyKey, projObjKey, materialObjKey);
		// An unknown key, including -1 for a missing form field, is reported as a ServerException.
		if (material == null)
			throw new ServerException("daily report material " + materialObjKey + " not found");
		// Name, unit and quantity come from the form; the quantity defaults to 0.
		dailyReportDao.updateDailyReportMaterialSetting(companyKey, projObjKey, materialObjKey,
				fs.getValue("mName"), fs.getValue("mUnit"), fs.getDouble("mQuantity", 0D), material.getSeqNo());
		return materialObjKey;
	}

    @Override
    public void validateDailyReportMaterialSetting(CtuResourceBundle rb, FormSetting fs) throws ValidationException {
        ValidationException ve = new ValidationException();
        // Name and unit are required; the quantity must be a number and is also required.
        BasicValidation.validateEmpty(fs, "mName", rb.getString("wm.label.daily_report_material_name"), false, ve);
        BasicValidation.validateEmpty(fs, "mUnit", rb.getString("wm.label.daily_report_material_unit"), false, ve);
        BasicValidation.validateDouble(fs, "mQuantity", rb.getString("wm.label.daily_report_material_quantity"), false, false, ve);
        if (ve.hasMessage())
            throw ve;
    }

	
	// ------------------------------------------------------------------------
	// DailyReportMaterialSetting Methods
	// ------------------------------------------------------------------------	
	
	/**
	 * Get daily report material by daily report material key
	 * @param companyKey 		the company key
	 * @param rootObjKey 		the root object key
	 * @param materialObjKey 	the material object key
	 * @return DailyReportMaterial A daily report material
	 */
	@Transactional
	@Override
	public DailyReportMaterial getDailyReportMaterial(int companyKey, int rootObjKey, int materialObjKey) {
		return dailyReportDao.loadDailyReportMaterial(companyKey, rootObjKey, materialObjKey);
	}

	
	/**
	 * Get all daily report materials that are related to root project/contract object
	 * @param companyKey 	the company key
	 * @param rootObjKey 	the root object key
	 * @return List of daily report materials
	 */
	@Transactional
	@Override
	@SuppressWarnings("unchecked")
	public List<DailyReportMaterial> getDailyReportMaterials(int companyKey, int rootObjKey) {
		return dailyReportDao.loadDailyReportMaterials(companyKey, rootObjKey);
	}

	
	/**
	 * Get all daily report material quantity including cumulative total that are related to daily report/root object
	 * @param dailyReportKey 	the daily report key
	 * @param rootObjKey 		the root object key
	 * @return List of daily report materials
	 */
	@Transactional
	@Override
	@SuppressWarnings("unchecked")
	public List<DailyReportMaterialQuantity> getDailyReportMaterialQuantity(int dailyReportKey, int rootObjKey) {
		return dailyReportDao.loadDailyReportMaterialQuantityWithCumulativeTotal(dailyReportKey, rootObjKey);
	}

    @Override
    @Transactional
    @TransRetry
    public void deleteDailyReportMaterialSetting(int companyKey, CtuResourceBundle rb, int projObjKey, FormSetting fs) throws ValidationException, ServerException {
		// -1 is passed through when the key is missing from the form.
		dailyReportDao.deleteDailyReportMaterialSetting(companyKey, projObjKey, fs.getInt("materialObjKey", -1));
	}

//=======[ DailyReportQuestionSetting ]====================================================================

    @Override
    public void validateDailyReportQuestionSetting(CtuResourceBundle rb, FormSetting fs) throws ValidationException {
        // questionRowNo picks which row's fields are checked.
        int rowNo = fs.getInt("questionRowNo", -1);
        String fsNameSuffix = "_" + rowNo;
        ValidationException ve = new ValidationException();
        // Sequence must be numeric and is required.
        BasicValidation.validateDouble(fs, "seq_no"+fsNameSuffix,
                rb.getString("wm.label.daily_report_question_setting_seq_no"), false,false, ve);
        BasicValidation.validateEmpty(fs, "question"+fsNameSuffix,
                rb.getString("wm.label.daily_report_question_setting_question"), false, ve);
        if (ve.hasMessage())
            throw ve;
    }

    /**
     * synchronized serializes this method with every other synchronized method on the same
     * instance, since they share one monitor.
     */
    @Override
    @Transactional
    @TransRetry
    public synchronized void updateDailyReportQuestionSetting(int companyKey, int projObjKey, FormSetting fs) throws ServerException {
		// The row number chooses the fields; the question ref number identifies the setting.
		String fsNameSuffix = "_" + fs.getInt("questionRowNo", -1);
		dailyReportDao.updateDailyReportQuestionSetting(companyKey, projObjKey,
				fs.getInt("questionRefNo" + fsNameSuffix, -1), fs.getValue("question" + fsNameSuffix));
		// The question's text is stored before the order is changed.
		resequenceDailyReportQuestionSetting(companyKey, projObjKey, fs);
	}

    @Override
    @Transactional
    @TransRetry
    public synchronized void resequenceDailyReportQuestionSetting(int companyKey, int projObjKey, FormSetting fs) {
		// Moves the form's question to its seq_no and numbers all questions 1..n in order; with no
		// form row the existing order is kept and only the gaps are closed.
		int questionRefNo = -1;
		// 0 when there is no form; with a moved question this places it first.
		int wantedSeqNo = 0;
		// Without a form no question is moved and the current order is only compacted.
		if (fs != null) {
			String fsNameSuffix = "_" + fs.getInt("questionRowNo", -1);
			questionRefNo = fs.getInt("questionRefNo" + fsNameSuffix, -1);
			// The wanted sequence is read as a double and truncated, so 2.7 acts as 2.
			wantedSeqNo = (int) fs.getDouble("seq_no" + fsNameSuffix, 0D);
		}
		// Copied into a new list so it can be sorted and edited here.
		List<DailyReportQuestionSetting> list = new ArrayList<>(getAllDailyReportQuestionSettings(companyKey, projObjKey, false));
		list.sort(Comparator.comparing(DailyReportQuestionSetting::getSeqNo));
		DailyReportQuestionSetting moved = null;
		// Finds the question being moved, if any.
		for (DailyReportQuestionSetting q : list) {
			if (q.getQuestionRefNo() == questionRefNo) moved = q;
		}
		// Example: A, B, C, D numbered 1 to 4, D moved to 2: after removal and insertion at index
		// 1 the order is A, D, B, C.
		if (moved != null) {
			list.remove(moved);
			// The index is clamped, so 0 or less goes first and a number past the end goes last.
			list.add(Math.max(0, Math.min(list.size(), wantedSeqNo - 1)), moved);
		}
		// Every question gets 1..n in the final order.
		int seqNo = 1;
		for (DailyReportQuestionSetting q : list) {
			dailyReportDao.resequenceDailyReportQuestionSetting(companyKey, projObjKey, q.getQuestionRefNo(), seqNo++);
		}
	}

    @Override
    @Transactional
    @TransRetry
    public void deleteDailyReportQuestionSetting(int companyKey, int projObjKey, int questionRefNo) throws ServerException {
		// Gaps left by the deletion are closed.
		dailyReportDao.deleteDailyReportQuestionSetting(companyKey, projObjKey, questionRefNo);
		resequenceDailyReportQuestionSetting(companyKey, projObjKey, null);
	}

//=======[ DailyReportAdditionalAttr ]====================================================================
    @Override
    public Optional<DailyReportAdditionalAttr> getDailyReportAdditionalAttr(int companyKey, int projObjKey) {
        // This method is neither transactional nor retried; it calls the DAO directly.
        try {
            // A RuntimeException from the load counts as "no row yet" for the upserts below.
            return Optional.of(dailyReportDao.loadDailyReportAdditionalAttr(companyKey, projObjKey));
        } catch (RuntimeException e) {
            return Optional.empty();
        }
    }

    /**
     * The AdditionalAttr updates are all synchronized on this instance, so no two of them run
     * their bodies at the same time on it.
     */
    @Override
    @Transactional
    @TransRetry
    public synchronized void updateDailyReportAdditionalAttr(int companyKey, int projObjKey, FormSetting fs) {
		// Same upsert as the table title, for the report note.
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		// A new, blank attribute object when none is stored.
		DailyReportAdditionalAttr attrs = additionalAttr.orElseGet(DailyReportAdditionalAttr::new);
		attrs.setReportNote(fs.getValue("report_note"));
		// Update if stored, otherwise create with only the note set.
		if (additionalAttr.isPresent()) {
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	@Transactional
	@Override
	public void updateDailyReportAdditionalAttrTableTitle(int companyKey, int projObjKey, FormSetting fs) {
		// Reads the stored row to decide between update and create.
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		final String tableTitle = fs.getValue("table_title");
		// Updating keeps the other stored attributes; creating sets only the title.
		if(additionalAttr.isPresent()) {
			// The Optional is known to hold a value here.
			DailyReportAdditionalAttr attrs = additionalAttr.orElse(null);
			attrs.setTableTitle(tableTitle);
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			DailyReportAdditionalAttr attrs = new DailyReportAdditionalAttr();
			attrs.setTableTitle(tableTitle);
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	/**
	 * Same upsert, for the table footer.
	 */
	@Transactional
	@Override
	public void updateDailyReportAdditionalAttrTableFooter(int companyKey, int projObjKey, FormSetting fs) {
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		final String tableFooter = fs.getValue("table_footer");
		if(additionalAttr.isPresent()) {
			DailyReportAdditionalAttr attrs = additionalAttr.orElse(null);
			attrs.setTableFooter(tableFooter);
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			DailyReportAdditionalAttr attrs = new DailyReportAdditionalAttr();
			attrs.setTableFooter(tableFooter);
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	/**
	 * Same upsert, for the subtitle.
	 */
	@Transactional
	@Override
	public void updateDailyReportAdditionalAttrTableSubtitle(int companyKey, int projObjKey, FormSetting fs) {
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		final String tableSubtitle = fs.getValue("table_subtitle");
		if(additionalAttr.isPresent()) {
			DailyReportAdditionalAttr attrs = additionalAttr.orElse(null);
			attrs.setTableSubtitle(tableSubtitle);
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			DailyReportAdditionalAttr attrs = new DailyReportAdditionalAttr();
			attrs.setTableSubtitle(tableSubtitle);
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	@Transactional
	@Override
	public void updateDailyReportAdditionalAttrTableHoliday(int companyKey, int projObjKey, FormSetting fs) {
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		// The flag text is stored as given by the form.
		final String isHolidayIncluded = fs.getValue("is_holiday_included");
		if(additionalAttr.isPresent()) {
			DailyReportAdditionalAttr attrs = additionalAttr.orElse(null);
			attrs.setIsHolidayIncluded(isHolidayIncluded);
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			DailyReportAdditionalAttr attrs = new DailyReportAdditionalAttr();
			attrs.setIsHolidayIncluded(isHolidayIncluded);
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

	// Stores the Excel auto-fill field and column settings, creating the attributes when none exist yet
	@Transactional
	@Override
	public void updateDailyReportAdditionalAttrAutoFillField(int companyKey, int projObjKey, DailyReportExcelParser.Parameters params) {
		// Same upsert pattern, with many fields set at once.
		Optional<DailyReportAdditionalAttr> additionalAttr = getDailyReportAdditionalAttr(companyKey, projObjKey);
		// Remembered before the fields are set, to pick update or create afterwards.
		boolean isPresent = additionalAttr.isPresent();
		DailyReportAdditionalAttr attrs = null;
		if(isPresent) {
			attrs = additionalAttr.orElse(null);
		} else {
			attrs = new DailyReportAdditionalAttr();
		}

		// Field names for the weather and date cells, then column choices for contract, material,
		// human resource and equipment data.
		attrs.setWeatherAmField(params.weatherAmField);
		attrs.setWeatherPmField(params.weatherPmField);
		attrs.setReportDateField(params.reportDateField);

		attrs.setContractItemCol(params.contractItemCol);
		attrs.setContractUsageAmountCol(params.contractUsageAmountCol);
		attrs.setContractNoteCol(params.contractNoteCol);

		attrs.setMtNameCol(params.mtNameCol);
		attrs.setMtUsageAmountCol(params.mtUsageAmountCol);
		attrs.setMtNoteCol(params.mtNoteCol);

		attrs.setHrNameCol(params.hrNameCol);
		attrs.setHrUsageAmountCol(params.hrUsageAmountCol);

		attrs.setEqNameCol(params.eqNameCol);
		attrs.setEqUsageAmountCol(params.eqUsageAmountCol);

		if(isPresent) {
			dailyReportDao.updateDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		} else {
			dailyReportDao.createDailyReportAdditionalAttr(companyKey, projObjKey, attrs);
		}
	}

    @Override
    @Transactional
    @SuppressWarnings("unchecked")
    @TransRetry
    public List<DailyReportContractWorked> getDailyReportContractWorked(DailyReport report) {
		// Worked records of one report, by its key.
		return dailyReportDao.getDailyReportContractWorked(report.getDailyReportKey());
	}

	@Override
	@Transactional
	public float getDailyReportActualFinishedRate(int companyKey, int projObjKey, int reportDate)
	{
		// Delegates to the DAO for one report date.
		return dailyReportDao.getDailyReportActualFinishedRate(companyKey, projObjKey, reportDate);
	}

	@Override
	public int genDailyReportKey()
	{
		// Drawn from the daily report sequence, shared with attachments and mod logs.
		return genKey.genKey("daily_report_key");
	}

	private String getCompanyDailyReportDir(Company company)
	{
		String dir = companyIF.getCompanyBaseDir(company) + File.separator + "dailyReport";
		// Each call creates the folder when needed, so callers get an existing directory.
		fileUtil.makeDir(dir);
		return dir;
	}

	/**
	 * Layout: the company base folder, then dailyReport, then file.
	 */
	@Override
	public String getCompanyDailyReportFileDir(Company company)
	{
		String dir = getCompanyDailyReportDir(company) + File.separator + "file";
		fileUtil.makeDir(dir);
		return dir;
	}

	/**
	 * Holds temporary Excel files under dailyReport.
	 */
	@Override
	public String getCompanyDailyReportTempExcelFileDir(Company company)
	{
		String dir = getCompanyDailyReportDir(company) + File.separator + "excel";
		fileUtil.makeDir(dir);
		return dir;
	}

	@Override
	public Optional<DailyReportAttachment> getDailyReportAttachment(int attachObjKey)
	{
		Optional<DailyReportAttachment> optDailyReportAttachment;
		// Any RuntimeException from the load means empty.
		try
		{
			optDailyReportAttachment = Optional.of(dailyReportDao.loadDailyReportAttachment(attachObjKey));
		}
		catch(RuntimeException e)
		{
			optDailyReportAttachment = Optional.empty();
		}
		return optDailyReportAttachment;
	}

	@Override
	public List<DailyReportAttachment> getDailyReportAttachmentsByParentKey(int parentObjKey)
	{
		return dailyReportDao.loadDailyReportAttachments(parentObjKey);
	}

	@Override
	@Transactional
	public void createDailyReportAttachment(int companyKey, User user, UploadedFile uFile, int parentObjKey)
	{
		// The file is stored as <daily report dir>/<attachObjKey>, as the snapshot copies expect.
		int attachObjKey = genDailyReportKey();
		// The row is written before the file is copied; the original file name and file type fill
		// the two app data positions that snapshots later copy.
		dailyReportDao.createDailyReportAttachment(companyKey, attachObjKey, parentObjKey,
				new Timestamp(System.currentTimeMillis()), user.getUserKey(), (int) uFile.getFileSize(),
				uFile.getOriginalFileName(), uFile.getFileType(), "N");

		try
		{
			// The destination file name is the attachment key.
			TMServerUtil.copyFile(uFile.getFile().getPath(),
					getCompanyDailyReportFileDir(companyIF.findCompany(companyKey)) + File.separator + attachObjKey);
		}
		catch (Exception e) 
		{
			// A failed copy becomes a RuntimeException, which under Spring's default rule rolls
			// back the transaction the call runs in, row included.
			log.warn("Copy daily report attachment failed!", e);
			throw new RuntimeException(e);
		} 
	}

	@Override
	public List<DailyReportModLog> getDailyReportModLogs(int dailyReportKey)
	{
		return dailyReportDao.loadDailyReportModLogs(dailyReportKey);
	}

    /**
     * 記錄日報修改原因，回傳修改紀錄鍵值；無原因時回傳 -1
     */
    @Transactional
    public int createDailyReportModLogs(int companyKey, int userKey, int dailyReportKey, CharSequence reason) {
        // Accepts a StringBuilder or String; null or empty writes nothing.
        if (reason != null && reason.length() > 0) {
            // Mod log keys come from the daily report sequence.
            int modLogKey = genDailyReportKey();
            dailyReportDao.createDailyReportModLog(companyKey, modLogKey, dailyReportKey, new Timestamp(System.currentTimeMillis()), userKey, reason.toString());
            return modLogKey;
        }
        return -1;
    }

	@Override
	public List<DailyReport> getAllMainVersionDailyReoprtByReportDate(int companyKey, int projObjKey, int reportDate)
	{
		StringBuilder extraWhere = new StringBuilder();
		// Main versions on one date; unlike getUncompletedMainVersionDailyReportsByOrgKey, no
		// frozen or archived condition is added.
		extraWhere.append(" AND dr.parent_obj_key = dr.root_obj_key");
		extraWhere.append(" AND dr.report_date = ").append(reportDate);
		return findDailyReports(companyKey, projObjKey, extraWhere.toString());
	}

	@Override
	public List<DailyReportHumanResource> getDailyReportHumanResources(List<Integer> dailyReportKeys)
	{
		List<DailyReportHumanResource> result = new ArrayList<DailyReportHumanResource>();
		// Null or empty gives an empty list without a DAO call.
		if (dailyReportKeys == null || dailyReportKeys.isEmpty()) return result;
		// Batches of at most 500 keys: 1200 keys become three loads of 500, 500 and 200.
		List<List<Integer>> partsDailyReportKeys = Lists.partition(dailyReportKeys, 500);
		for (List<Integer> subDailyReportKeys : partsDailyReportKeys) 
		{
			// Keys are joined into a comma list for the DAO's SQL.
			String keys = CtuUtil.joinTokens(subDailyReportKeys, ",");
			result.addAll(dailyReportDao.loadDailyReportHumanResources(new Literal(keys)));
		}
		return result;
	}

	// Aggregate
	@Override
	public List<DailyReportHumanResource> aggregateDailyReportHumanResources(List<DailyReportHumanResource> hrList)
	{
		// Null or empty gives a new empty list.
		if (hrList == null || hrList.isEmpty()) return new ArrayList<DailyReportHumanResource>();
		// Groups rows by genHumanResourceMapKey, so rows from different reports for the same
		// resource are summed together.
		ArrayListMultimap<String, DailyReportHumanResource> hrMap = ArrayListMultimap.create();
		for (DailyReportHumanResource hr : hrList) 
		{
			hrMap.put(DailyReportHumanResource.genHumanResourceMapKey(hr), hr);
		}

		List<DailyReportHumanResource> result = new ArrayList<DailyReportHumanResource>();
		for (String hrKey : hrMap.keySet()) 
		{
			List<DailyReportHumanResource> subHrList = hrMap.get(hrKey);
			if (subHrList.isEmpty()) continue;
			// Both the daily and the total amounts are summed, e.g. 2 and 3 give 5.
			double usageAmount = 0d, totalUsageAmount = 0d;
			for (DailyReportHumanResource subHr : subHrList) 
			{
				usageAmount += subHr.getUsageAmount();
				totalUsageAmount += subHr.getTotalUsageAmount();
			}
			// Names, code, unit and sequence are taken from the group's first row.
			DailyReportHumanResource subOneHr = subHrList.get(0);
			// The combined row has report key 0 and flag "Y".
			result.add(new DailyReportHumanResource(0, subOneHr.getRcObjKey(), subOneHr.getRcName(), subOneHr.getSlObjKey(), 
					subOneHr.getSlName(), subOneHr.getHrCode(), subOneHr.getHrUnit(), subOneHr.getSeqNo(), 
					usageAmount, totalUsageAmount, "Y"));
		}

		return result;
	}

	@Override
	public List<DailyReportEquipmentCategory> getDailyReportEquipmentCategories(List<Integer> dailyReportKeys)
	{
		List<DailyReportEquipmentCategory> result = new ArrayList<DailyReportEquipmentCategory>();
		if (dailyReportKeys == null || dailyReportKeys.isEmpty()) return result;
		// One load per report key, with no batching.
		for (int reportKey : dailyReportKeys) 
		{
			result.addAll(dailyReportDao.loadDailyReportEquipmentCategories(reportKey));
		}
		return result;
	}

	/**
	 * One load per report key, for the given root object.
	 */
	@Override
	public List<DailyReportMaterialQuantity> getDailyReportMaterialQuantityByReportKeys(List<Integer> dailyReportKeys, int rootObjKey)
	{
		List<DailyReportMaterialQuantity> result = new ArrayList<DailyReportMaterialQuantity>();
		if (dailyReportKeys == null || dailyReportKeys.isEmpty()) return result;

		for (int reportKey : dailyReportKeys) 
		{
			result.addAll(dailyReportDao.loadDailyReportMaterialQuantity(reportKey, rootObjKey));
		}
		return result;
	}

	// Aggregate
	@Override
	public List<DailyReportEquipmentCategory> aggregateDailyReportEquipmentCategories(List<DailyReportEquipmentCategory> eqList)
	{
		// Null or empty gives a new empty list.
		if (eqList == null || eqList.isEmpty()) return new ArrayList<DailyReportEquipmentCategory>();

		// Groups by category key.
		ArrayListMultimap<Integer, DailyReportEquipmentCategory> eqMap = ArrayListMultimap.create();
		for (DailyReportEquipmentCategory eq : eqList) 
		{
			eqMap.put(eq.getCategoryObjKey(), eq);
		}

		List<DailyReportEquipmentCategory> result = new ArrayList<DailyReportEquipmentCategory>();
		for (Integer key : eqMap.keySet()) 
		{
			List<DailyReportEquipmentCategory> subEqList = eqMap.get(key);
			if (subEqList.isEmpty()) continue;
			double usageAmount = 0d, totalUsageAmount = 0d;
			for (DailyReportEquipmentCategory subEq : subEqList) 
			{
				usageAmount += subEq.getUsageAmount();
				totalUsageAmount += subEq.getTotalUsageAmount();
			}
			DailyReportEquipmentCategory subOneEq = subEqList.get(0);
			// Report key 0, first row's descriptive fields, summed amounts and flag "Y".
			result.add(new DailyReportEquipmentCategory(0, subOneEq.getCategoryObjKey(), subOneEq.getCategoryName(), 
					subOneEq.getCategoryCode(), subOneEq.getCategoryUnit(), subOneEq.getSeqNo(), 
					usageAmount, totalUsageAmount, "Y"));
		}

		return result;
	}

	// Aggregate
	@Override
	public DailyReport aggregateDailyReports(Company company, int projObjKey, int reportDate, List<DailyReport> dailyReports)
	{
		// The combined report belongs to the internal organisation, key 0, which must resolve to a
		// contractor, stored or from an active team member, or get() throws.
		Optional<DailyReportContractor> optInternalContractor = this.getDailyReportContractor(company, projObjKey, 0, true);
		DailyReport result = new DailyReport(reportDate, optInternalContractor.get());
		// One buffer per answer field, answer0 to answer19.
		String[] answers = new String[20];
		Arrays.fill(answers, "");

		// Answers are joined in list order.
		for (DailyReport dailyReport : dailyReports) 
		{
			for (int i = 0; i < answers.length; i++) 
			{
				String answer = dailyReport.getAnswer(i);
				if (!answer.isEmpty())
				{
					// Non-empty answers are joined with newlines and blanks skipped: "a", "" and
					// "b" give "a\nb".
					if (!answers[i].isEmpty())
					{
						answers[i] += '\n';
					}
					answers[i] += answer;
				}
			}

		}

		// Answers are set by property name through reflection.
		try
		{
			for (int i = 0; i < 20; i++) 
			{
				// Failures of this reflective call are caught below and ignored, so the report may
				// lack some answers.
				BeanUtils.setProperty(result, "answer" + i, answers[i]); // IllegalAccessException, InvocationTargetException, NoSuchMethodException
			}
		}
		catch (Exception e) 
		{
		}
		
		return result;
	}

    /**
     * 從 Excel 匯入日報合約資料
     */
    @Transactional
    @Override
    public void importDailyReportContractDataFromExcel(CtuResourceBundle rb, Company company, User u, int projObjKey, UploadedFile file, String numberCol, String itemCol, String unitCol, String contractCol, String priceCol, int startNumber, int endNumber, CtuDate startDate) {
        // Imports contract items from a spreadsheet into a version: creates version 1 when none
        // exists, starts a new version after a frozen one, or replaces the rows of an open one;
        // any Throwable is rethrown unchanged.
        try {
            int companyKey = company.getCompanyKey();
            // The newest version decides which path runs.
            Optional<DailyReportContractVersion> op = dailyReportDao.loadNewestDailyReportContractVersion(companyKey, projObjKey);

            ValidationException ve = new ValidationException();
            Project proj;
            // The project is needed for its start date; failure becomes a validation message.
            try {
                proj = projectIF.getProject(company, projObjKey);
            } catch (ServerException e) {
                ve.addMessage("msg.fail_get_project");
                throw ve;
            }
            // Only the newest version's state is tested here.
            boolean isFrozen = op.isPresent() && op.get().isFrozen();
            log.debug("projObjKey: {}, isContractFrozen: {}", projObjKey, isFrozen
            );
            // The parser turns spreadsheet rows into FormSettings, keyed by integer.
            ContractExcelParser parser = new ContractExcelParser(company.getCompanyKey(), projObjKey, file.getFile(), numberCol, itemCol, unitCol, contractCol, priceCol, startNumber, endNumber);
            Map<Integer, FormSetting<?>> fsMap = parser.getFsMap();

            DailyReportContractVersion version;
            // The first version starts on the project start date.
            if (op.isEmpty()) {
                // Also writes an import mod log.
                version = createDailyReportContractVersion(companyKey, projObjKey, 1, proj.getProjBase().getStartCtuDate(), rb, u.getUserKey(), file);
            } else {
                version = op.get();
                // Row count of the newest version.
                int dailyReportContractCount = dailyReportDao.countDailyReportContract(company.getCompanyKey(), projObjKey, version.getVersion()
                );
                // A frozen version cannot be edited, so the import opens the next one.
                if (isFrozen) {
                    // A frozen version with no rows refuses the import.
                    if (dailyReportContractCount == 0) {
                        ve.addMessage("msg.done.contract_failed");
                        log.warn("Failed! {} ", Arrays.toString(ve.getMessages()));
                        throw ve;
                    }
                    // The new version starts today unless the frozen version starts today or
                    // later, in which case it starts the day after that start.
                    CtuDate date = new CtuDate(new Date());
                    if (version.getCtuStartDate().isYoungerOrEqual(date)) {
                        date = version.getCtuStartDate().clone().addDays(1);
                    }
                    // Version number is one above the newest.
                    version = createDailyReportContractVersion(companyKey, projObjKey, version.getVersion() + 1, date, rb, u.getUserKey(), file);
                } else if (dailyReportContractCount > 0) {
                    // An open version with rows: its rows will be replaced, so items missing from
                    // the new file must have no worked records.
                    Set<String> newCombSet = fsMap.values().stream()
                            .map(fs -> fs.getValue("combination_number"))
                            .collect(Collectors.toSet());
                    // Ids of items whose combination number is not in the file.
                    List<Integer> removedIds = dailyReportDao.loadDailyReportContract(companyKey, projObjKey, version.getVersion())
                            .stream()
                            .filter(contract -> !newCombSet.contains(contract.getCombinationNumber()))
                            .map(DailyReportContract::getId)
                            .collect(Collectors.toList());
                    // Worked records that point at those items.
                    List<DailyReportContractWorked> works = dailyReportDao.loadDailyReportContractWorkedByIds(companyKey, projObjKey, version.getVersion(), removedIds);
                    // Refused when any removed item has been used, naming the first such record's
                    // item and date.
                    if (!works.isEmpty()) {
                        ve.addMessageWithArgs("msg.warning.item_cannot_delete"
                                , works.get(0).getCombinationNumber(), works.get(0).getItem(), new CtuDate(works.get(0).getReportDate()).toString());
                        throw ve;
                    }
                    int userKey = u.getUserKey();
                    // The replacement is logged before the old rows are deleted.
                    dailyReportDao.insertDailyReportContractModLog(companyKey, projObjKey, userKey, rb.getStringWithArgs("template.import_version_mod_log", file.getOriginalFileName()));
                    // All rows of this version are removed and re-created below.
                    dailyReportDao.deleteDailyReportContract(company.getCompanyKey(), projObjKey, version.getVersion());
                }
            }

            // Once any version has been frozen, new rows must cover every combination number of
            // the newest frozen one.
            Optional<DailyReportContractVersion> newestFrozenOp = dailyReportDao.loadNewestFrozenDailyReportContractVersion(companyKey, projObjKey);

            if (newestFrozenOp.isPresent()) {
                // Rows are staged in temporary storage first, so they can be checked before being
                // kept.
                for (FormSetting fs : fsMap.values()) {
                    ContractBatchCreate create = new ContractBatchCreate(fs);
                    create.createTempData(companyKey, projObjKey, u, version);
                }
                DailyReportContractVersion nfVersion = newestFrozenOp.get();
                // Staged rows of the target version next to the frozen version's rows.
                List<DailyReportContract> tempContracts = dailyReportDao.loadTempDailyReportContract(company.getCompanyKey(), projObjKey, version.getVersion());
                List<DailyReportContract> frozenContracts = dailyReportDao.loadDailyReportContract(company.getCompanyKey(), projObjKey, nfVersion.getVersion());
                Set<String> frozenCombinationNumber = frozenContracts.stream()
                        .map(DailyReportContract::getCombinationNumber)
                        .collect(Collectors.toSet());
                Set<String> tempCombinationNumber = tempContracts.stream()
                        .map(DailyReportContract::getCombinationNumber)
                        .collect(Collectors.toSet());
                // Whatever is left is a frozen combination number missing from the import.
                frozenCombinationNumber.removeAll(tempCombinationNumber);
                if (!frozenCombinationNumber.isEmpty()) {
                    // The staged rows are discarded before rejecting.
                    dailyReportDao.deleteDailyReportContractTemp(company.getCompanyKey(), projObjKey, version.getVersion());
                    ve.addMessage("msg.done.contract_failed_no_match");
                    log.warn("no match with last frozen version {} ", Arrays.toString(ve.getMessages()));
                    throw ve;
                }
                // The staged rows become real ones, then the stage is cleared.
                createContracts(companyKey, projObjKey, tempContracts);
                dailyReportDao.deleteDailyReportContractTemp(company.getCompanyKey(), projObjKey, version.getVersion());
            } else {
                // No frozen version yet: rows go straight in without the coverage check.
                for (FormSetting fs : fsMap.values()) {
                    ContractBatchCreate create = new ContractBatchCreate(fs);
                    create.create(companyKey, projObjKey, u, version);
                }
            }
            // Effectively final copy for the lambda below.
            DailyReportContractVersion curr = version;
            // Worked records of the previous version up to the day before this version's start are
            // moved to the matching new items.
            dailyReportDao.loadDailyReportContractVersion(companyKey, projObjKey, version.getVersion() - 1)
                    .ifPresent(
                            preVersion -> {
                                // Cloned before shifting, so the version's own start date is not
                                // changed.
                                List<DailyReportContractWorked> list = dailyReportDao.loadDailyReportContractWorked(projObjKey, preVersion.getVersion(), curr.getCtuStartDate().clone().addDays(-1).getYYYYMMDD(), false);
                                if (!list.isEmpty()) {
                                    convertDailyReportContractWorked(preVersion, curr, list);
                                }
                            }
                    );
        } catch (Throwable thrown) {
            // Rethrown unchanged, checked exceptions included.
            throw rethrow$(thrown);
        }
    }

	public void createContracts(int companyKey,int projObjKey,List<DailyReportContract> addContracts)
	{
		for (DailyReportContract add : addContracts) 
		{
			// Quantities and prices are converted to double for the DAO.
			dailyReportDao.createDailyReportContract(companyKey, projObjKey, add.getIndependenceNumber(), add.getCombinationNumber(), 
					add.getItem(), add.getUnit(), (double)add.getContractQuantity(), 
					(double)add.getUnitPrice(), add.getId(), add.getParentId(), 
					add.getNumberRule(), add.getNumberLevel(), add.getSeqNo(), add.getVersion()
					);
		}
	}

	
	@Override
	public void importDailyReportDataFromExcelNew(Company company, User user, int projObjKey, File file, DailyReportExcelParser.Parameters params)
			throws ValidationException, ArrayIndexOutOfBoundsException
	{
		// Sets the caller's User object to org key 0 before parsing, so the parser sees the
		// internal organisation; the change stays on that object afterwards.
		user.setOrgKey(0);
		// The parser gets the DAO and this service and does the import itself.
		DailyReportExcelParser parser = new DailyReportExcelParser(company.getCompanyKey(), projObjKey, file, params, user, dailyReportDao, this);
		
		parser.doImport();
	}

	@Override
	public Workbook createDailyReportXls(CtuResourceBundle rb, Company company, Project proj, int reportDate, DailyReport dailyReport) throws ServerException {
		// HSSF workbook, so the output is .xls.
		Workbook book = new HSSFWorkbook();
		ProjSummaryDailyReportXls drx = new ProjSummaryDailyReportXls(rb, company, proj, reportDate, book, dailyReport);
		book = drx.createXls();
		return book;
	}

	@Override
	public Workbook createDailyReportContractXls(CtuResourceBundle rb, Company company, Project proj, int version)
	{
		Optional<DailyReportContractVersion> op = dailyReportDao.loadDailyReportContractVersion(company.getCompanyKey(), proj.getProjObjKey(),
				version);
		// Only an existing version produces a workbook.
		if(op.isPresent())
		{
			Workbook book = new XSSFWorkbook();
			return new ProjDailyReportContractXls(rb, company, proj, book, op.get()).createXls();
		}
		// Null when that version does not exist.
		return null;
	}

	@Override
	public List<DailyReportContract> getDailyReportContractData(int companyKey, int projObjKey, int version)
	{
		return dailyReportDao.loadDailyReportContract(companyKey,projObjKey,version);
	}

	@Override
	public List<DailyReportContractBase> findCompanyContract(int companyKey, int projObjKey, String extraWhere)
	{
		// Searches only the newest version's items.
		Optional<DailyReportContractVersion>  op = dailyReportDao.loadNewestDailyReportContractVersion(companyKey, projObjKey);
		if(op.isPresent())
		{
			return dailyReportDao.findDailyReportContract(companyKey, projObjKey, op.get().getVersion(), new Literal(extraWhere));	
		}
		return new ArrayList<>();
	}

	@Override
	public boolean freezeDailyReportContract(int companyKey, int projObjKey, int userKey, int version, CtuResourceBundle rb)
	{
		boolean success;
		// Counts the rows of the version being frozen.
		int isDataEmpty = dailyReportDao.countDailyReportContract(companyKey, projObjKey, version);
		log.debug("isDataEmpty: {}", isDataEmpty);
		// A version with no rows is not frozen and false is returned.
		if(isDataEmpty <= 0)
		{
			success = false;
		}
		else
		{
			success = true;
			// Freezes the version, then logs using the comment of the newest frozen version.
			dailyReportDao.freezeDailyReportContract(companyKey, projObjKey, version);
			// Read right after freezing, so this is the newest frozen version's comment.
			String versionComment = dailyReportDao.loadNewestFrozenDailyReportContractVersion(companyKey, projObjKey).get().getVersionComment();
			dailyReportDao.insertDailyReportContractModLog(companyKey, projObjKey, userKey, rb.getStringWithArgs("template.frozen_version_mod_log", versionComment));
		}

		return success;
	}

	@Override
	public boolean isDailyReportContractFrozen(int companyKey, int projObjKey)
	{
		return "Y".equals(dailyReportDao.loadDailyReportContractFrozen(companyKey, projObjKey));
	}

	@Override
	public List<DailyReportSpecificItem> getDailyReportSpecificItems(int companyKey, int rootObjKey, int dailyReportKey)
	{
		return dailyReportDao.loadDailyReportSpecificItems(companyKey, rootObjKey, dailyReportKey);
	}

	
	@Override
	public void updateDailyReportSpecificItem(int companyKey, int projObjKey, int dailyReportKey, FormSetting fs)
			throws ServerException
	{
		// Unsuffixed fields with "" defaults; unlike batch updates, the items are stored without
		// moving blanks to the end.
		String firstSpecificConstructionItem = fs.getValue("first_specific_construction_item", "");
		String secondSpecificConstructionItem = fs.getValue("second_specific_construction_item", "");
		String thirdSpecificConstructionItem = fs.getValue("third_specific_construction_item", "");
		
		if(log.isDebugEnabled()) log.debug("updateDailyReportSpecificItem: {}&{}&{}\ncompanyKey: {}, projObjKey: {}, dailyReportKey: {}", 
				firstSpecificConstructionItem, secondSpecificConstructionItem, thirdSpecificConstructionItem, companyKey, projObjKey, dailyReportKey);

		
		// All three items are written together.
		dailyReportDao.updateDailyReportSpecificItem(companyKey, projObjKey, dailyReportKey, firstSpecificConstructionItem, 
				secondSpecificConstructionItem, thirdSpecificConstructionItem);
	}

	@Override
	public DailyReportSpecificItem getDailyReportSpecificItem(int companyKey, int rootObjKey, int dailyReportKey)
	{
		return dailyReportDao.loadDailyReportSpecificItem(companyKey, rootObjKey, dailyReportKey);
	}

	
	/**
	 * Reads file names and fill dates from two columns of the first sheet, checks for blanks and
	 * duplicates, then moves each matching project document into the report filed for that date.
	 */
	@Override
	public void importDailyReportAttachmentFromExcel(Company company, User user, int projObjKey, File file, FormSetting fs) throws ValidationException
	{
		log.debug("importDailyReportAttachmentFromExcel");
		// Column letters from the form, e.g. "B".
		String drFileName = fs.getValue("drFileName").trim();
		String drFillDate = fs.getValue("drFillDate").trim();
		// Excel row number where reading starts; a non-numeric value throws NumberFormatException,
		// which is not caught here.
		String startNumber = fs.getValue("startNumber").trim(); //起始行號

		Workbook workbook=null;

		// Counts the rows collected.
		int valKey = 0;
		List<Map<String, String>> sqlData = new ArrayList<Map<String, String>>();
		int companyKey = company.getCompanyKey();
		try
		{
			// WorkbookFactory detects the format of the file.
			workbook = WorkbookFactory.create(file);
			Sheet sheet = workbook.getSheetAt(0); //找第1個工作表			
			// Reads down until a row where both cells are blank, with a cap of 100000.
			for(int i=Integer.parseInt(startNumber);i<100000;i++)
			{				
				Map<String, String> valMap = new HashMap<String, String>();
				// Each call stores its value in valMap and reports whether it was blank.
				boolean drFileName_blank = makeValMap("drFileName", drFileName, i, valMap, sheet);
				boolean drFillDate_blank = makeValMap("drFillDate", drFillDate, i, valMap, sheet);			
				//只要有一行同時為空 即break
				if(drFileName_blank == true && drFillDate_blank == true)
					break;
				//有一行有少任一欄 即驗證失敗
				if(drFileName_blank == true || drFillDate_blank == true)
				{
					// A row with one cell blank stops the import, naming the row.
					ValidationException ve = new ValidationException();
					if(drFileName_blank == true)
						ve.addMessageWithArgs("msg.validation.label.daily_report_import_attachment_filename_not_found", i);
					if(drFillDate_blank == true)
						ve.addMessageWithArgs("msg.validation.label.daily_report_import_attachment_filldate_not_found", i);
					throw ve;
				}
				// Only complete rows are kept.
				sqlData.add(valMap);
				valKey++;
			}
			
			//檔名重複驗證
			//取出所有的檔名
			String [] filenames = new String[valKey];
			// Copy of the names for the pair check.
			int i = 0;
			for (Map<String, String> data : sqlData)
			{
				filenames[i] = data.get("drFileName");
				i++;
			}
			// Every ordered pair is compared, so cost grows with the square of the row count.
			for(int j=0;j<filenames.length;j++)
			{
				for(int k=0;k<filenames.length;k++)
				{
					// A name is not compared with itself.
					if(j != k) //略過自己比較自己
					{
						if(filenames[j].equals(filenames[k]))
						{
							ValidationException ve = new ValidationException();
							// Example: names [x, y, x] starting at row 3 report rows 5 and 3 with
							// name x.
							ve.addMessageWithArgs("msg.validation.label.daily_report_import_attachment_filename_has_exist", Integer.parseInt(startNumber)+k, filenames[k],Integer.parseInt(startNumber)+j);
							throw ve;
						}

					}
				}

			}

		}
		catch (EncryptedDocumentException e) {
			// Encrypted files and IO errors are printed, and processing goes on with the rows read
			// so far.
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		finally
		{
			// The workbook is closed whatever happened above.
			if (workbook != null)
			{
				try {workbook.close();} catch (IOException e) { e.printStackTrace();}
			}
		}
		
		// One document search per collected row.
		for (Map<String, String> data : sqlData)
		{
			//找出相關檔名(這裡應該要用檔名'%;DR_Import_Test2.pdf;%' 去找)
			String newName = "'%;" + data.get("drFileName").replace("!", "!!").replace("%", "!%").replace("_", "!_").replace("'", "''") + ";%' ESCAPE '!'";
			// Names are matched in app_short_data between ";" separators, with "!" as the LIKE
			// escape; "!" is escaped first so later escapes are not doubled, e.g. "a_b" becomes
			// "%;a!_b;%".
			List<Integer> docKeys = docDao.loadDocsByFilenameV9(companyKey, projObjKey, "AND d.app_short_data like"+newName);

			// Each matching document is moved.
			for(Integer docKey : docKeys)
			{
				// Creation time, author, size and app data come from the document.
				Doc doc = docDao.loadDoc(docKey, companyKey);
				// The fill date text goes to the move method to find the report.
				this.moveFileToDailyReportAttachmentFromDoc(company, projObjKey, file, data.get("drFillDate"), docKey, doc.getCreatedAt(), doc.getCreatedBy(), doc.getSize(), doc.getAppLongData(), doc.getAppShortData());
			}
		}
	}

	/**
	 * 取得單元格的值（儲存格型別為數值型別時，返回doulbe型別的值，帶有小數點0）
	 */
	private String getCellValue(Cell cell)
	{
		// Blank for any unhandled type.
		String value = "";

		// Only string and numeric cells are read.
		switch (cell.getCellType()) {
		case STRING:
			value = cell.getRichStringCellValue().getString();
			break;
		case NUMERIC:
			// Numbers are printed as doubles, so 5 becomes "5.0".
			value = String.valueOf(cell.getNumericCellValue());
			break;
		// Formula, boolean, error and blank cells give "".
		default:
			break;
		}
		return value;
	}

	/**
	 * 將儲存格的值放入 valMap，值為空時傳回 true
	 * **/
	private boolean makeValMap(String key, String columnName, int rowNum, Map<String, String> valMap, Sheet sheet)
	{
		// Blank unless a cell is found.
		String val = "";
		// Column letter and Excel row number form a reference like "B5", which POI turns into
		// 0-based row and column indexes.
		CellReference cr = new CellReference(columnName+rowNum);
		// A missing row or cell counts as blank.
		Row row = sheet.getRow(cr.getRow());
		Cell cell = null;
		if(row != null)
			cell = row.getCell(cr.getCol());
		if(cell != null)
		{
			// Value trimmed first.
			val = getCellValue(cell).trim();
			try
			{
				// For the fill date, a date-valued cell is formatted as yyyy-MM-dd.
				if(key.equals("drFillDate"))//資料期別
				{
					// A cell that cannot be read as a date throws, and the trimmed text is kept.
					LocalDateTime time = cell.getLocalDateTimeCellValue();
					val = time.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
				}
			}
			catch (Exception e)
			{
				// 非日期格式時保留原值
			}
		}

		// The value is stored under the given key even when blank.
		valMap.put(key, val);
		// True means blank.
		return val.isEmpty();
	}

		
	//==============================匯入檔案=================================
	@Override
	public void moveFileToDailyReportAttachmentFromDoc(Company company, int projObjKey, File file, String fillDate, int docKey, Timestamp createdAt, int createdBy, int attachmentSize, String appLongData, String appShortData)
	{
		// -1 means no report was found.
		int dailyReportObjKey = -1;
		
		// Splits on "/" first, then "-", so "yyyy/MM/dd" and "yyyy-MM-dd" both reduce to the
		// digits yyyyMMdd.
		String[] tokens = fillDate.split("/");
		// A single token means no "/" was found.
		if(tokens.length <= 1)
			tokens = fillDate.split("-");
		// Tokens are trimmed and joined with no separator.
		StringBuilder sb = new StringBuilder();
		for(String i : tokens)
		{
			sb.append(i.trim());
		}

		try 
		{
			// Text that is not an integer is logged and leaves the key at -1.
			dailyReportObjKey = getDailyReportKeyByFillDate(company.getCompanyKey(), projObjKey, Integer.parseInt(sb.toString()));
		}
		catch (Exception e) 
		{
			log.error("Fail to getDailyReportKeyByFillDate", e);
		}

		// Nothing moves when no report was found.
		if(dailyReportObjKey != -1)
		{
			String dailyReportFileDir = getCompanyDailyReportFileDir(company);
			String docDir = this.companyIF.getProjectDocDir(company, projObjKey);
			// The document's folder is named after the document key.
			String directory = docDir + "/" + docKey;
			File dir = new File(directory);

			// The new key names both the moved folder and the attachment row.
			int newDailyReportKey = genDailyReportKey();

			// A rename, not a copy: on success the document folder becomes the attachment's file
			// location.
			if(dir.renameTo(new File(dailyReportFileDir + "/" + newDailyReportKey)))
			{
				// The row is stored as not archived.
				createDailyReportAttachmentFromDoc(company.getCompanyKey(), newDailyReportKey, dailyReportObjKey, createdAt, createdBy,
						attachmentSize, appLongData, appShortData, "N");
				// The document record is deleted only after the move succeeds.
				docIF.deleteDoc(company, projObjKey, docKey);
			}
			else
			{
				log.debug("move file failed! The file does not exist.");
			}
		}
		else
		{
			log.debug("dailyReportObjKey is not found!");
		}
	}

	@Override
	public void createDailyReportAttachmentFromDoc(int companyKey, int attachObjKey, int parentObjKey, Timestamp createdAt, int createdBy, int fileSize, String appLongData, String appShortData, String isArchivedFlag)
	{
		// Passes the values through to the attachment insert.
		dailyReportDao.createDailyReportAttachment(companyKey, attachObjKey, parentObjKey, createdAt, createdBy, fileSize,
				appLongData, appShortData, "N");
	}

	
	@Override
	public int getDailyReportKeyByFillDate(int companyKey, int projObjKey, int fillDate)
	{
		// -1 when nothing matches.
		int dailyReportObjKey = -1;
		try 
		{
			// Both flags are passed as "N".
			List<Integer> dailyReportObjKeys = dailyReportDao.loadDailyReportKeyByFillDate(companyKey, projObjKey, fillDate, "N", "N");
			
			// The first key wins; an empty list throws and is caught, giving -1.
			dailyReportObjKey = dailyReportObjKeys.get(0);
			return dailyReportObjKey;
		} 
		catch (Exception e) 
		{
			return -1;
		}
	}

	@Override
	public DailyReportContractVersion createDailyReportContractVersion(int companyKey, int projObjKey, int version, CtuDate date, CtuResourceBundle rb, int userKey, UploadedFile file)
	{
		// The description is left empty.
		String desc = "";
		// The comment names the version number in the bundle's official-number form.
		String versionComment = rb.getStringWithArgs("default.daily_report_contract_version_desc", rb.getOfficialNumber(version));
		// A new version starts in state 0.
		dailyReportDao.createDailyReportContractVersion(
			new DailyReportContractVersion(
				companyKey,
				projObjKey,
				desc,
				version,
				0,
				date.getYYYYMMDD(),
				versionComment
			)
		);
		// 建立 ModLog
		dailyReportDao.insertDailyReportContractModLog(companyKey, projObjKey, userKey, rb.getStringWithArgs("template.import_version_mod_log", file.getOriginalFileName()));
		// 載入剛建立的版本
		Optional<DailyReportContractVersion> op = dailyReportDao.loadDailyReportContractVersion(companyKey, projObjKey, version);
		// The version as stored, or null if it cannot be read back.
		return op.orElse(null);
	}

	@Override
	public List<DailyReportContractVersion> loadDailyReportContractVersions(int companyKey, int projObjKey)
	{
		return dailyReportDao.loadDailyReportContractVersions(companyKey, projObjKey);
	}

	@Override
	public DailyReportContractVersion loadDailyReportContractVersionByReportDate(int companyKey, int projObjKey, int reportDate)
	{
		Optional<DailyReportContractVersion> version = dailyReportDao.loadDailyReportContractVersionByReportDate(companyKey, projObjKey, reportDate);
		// Null when no version covers the date.
		return version.orElse(null);
	}

	@Override @Transactional
	@TransRetry
	public DailyReportContractVersion updateDailyReportContractVersion(DailyReportContractVersion newVersion, int userKey) throws ValidationException
	{
		// Stores the version's fields, logs the change and returns the stored version.
		int companyKey = newVersion.getCompanyKey();
		int projObjKey = newVersion.getProjObjKey();
		// The stored version supplies the state.
		Optional<DailyReportContractVersion> old = dailyReportDao.loadDailyReportContractVersion(companyKey, projObjKey, newVersion.getVersion());
		// An unknown version is a validation error.
		if (old.isEmpty()) {
			ValidationException ve = new ValidationException();
			ve.addMessage("msg.validation.daily_report_contract_version_not_found");
			throw ve;
		}
		// The state is copied from storage, so this method cannot change a version's freeze state.
		newVersion.setState(old.get().getState());
		// The caller's other fields are stored as given.
		dailyReportDao.updateDailyReportContractVersion(newVersion);
		dailyReportDao.insertDailyReportContractModLog(companyKey, projObjKey, userKey, newVersion.getVersionComment());
		// Returns the stored row, or null if it cannot be read.
		return dailyReportDao.loadDailyReportContractVersion(companyKey, projObjKey, newVersion.getVersion()).orElse(null);
	}

	// 將舊版本的實做紀錄依組合編號轉到新版本對應的工項
	private void convertDailyReportContractWorked(DailyReportContractVersion oldVersion, DailyReportContractVersion newVersion, List<DailyReportContractWorked> oldWorkeds)
	{
		// Combination numbers must be unique within the new version, since Collectors.toMap throws
		// on a duplicate key.
		Map<?, Integer> newCombMap2Id = dailyReportDao.loadDailyReportContract(newVersion.getCompanyKey(), newVersion.getProjObjKey(), newVersion.getVersion()).stream()
			.collect(Collectors.toMap(DailyReportContract::getCombinationNumber, DailyReportContract::getId));
		// Records are moved one by one.
		for (DailyReportContractWorked worked : oldWorkeds)
		{
			// Records whose combination number is not in the new version are left on the old
			// version.
			if (newCombMap2Id.containsKey(worked.getCombinationNumber()))
			{
				int oldId = worked.getContractId();
				int newId = newCombMap2Id.get(worked.getCombinationNumber());
				// Moves the record from its old contract id and version to the new ones.
				dailyReportDao.convertDailyReportContractWorked(worked.getDailyReportKey(), worked.getRootObjKey(), oldId, newId, oldVersion.getVersion(), newVersion.getVersion());
			}
		}
	}

    @Transactional
    public void tryMigrateDailyReportContractVersion() {
        // For each contract parent row, makes sure a version row exists.
        List<DailyReportContract> contracts = dailyReportDao.loadDailyReportContractParent();
        for (DailyReportContract contract : contracts) {
            int companyKey = contract.getCompanyKey();
            int projObjKey = contract.getProjObjKey();
            int version = contract.getVersion();
            // Existing versions are left untouched.
            Optional op = dailyReportDao.loadDailyReportContractVersion(companyKey, projObjKey, version);
            if (op.isEmpty()) {
                try {
                    Company company = companyIF.findCompany(companyKey);
                    Project project = projectIF.getProject(company, projObjKey);
                    CtuResourceBundle rb = company.getResourceBundle();
                    // A project-level flag decides frozen or open for the created version.
                    boolean isFrozen = isDailyReportContractFrozen(companyKey, projObjKey);
                    // Description and comment share the same text; the start date is the project
                    // start.
                    dailyReportDao.createDailyReportContractVersion(
                            new DailyReportContractVersion(
                                    companyKey,
                                    projObjKey,
                                    rb.getStringWithArgs("default.daily_report_contract_version_desc", rb.getOfficialNumber(version)),
                                    version,
                                    isFrozen ? 1 : 0,
                                    project.getProjBase().getStartDate(),
                                    rb.getStringWithArgs("default.daily_report_contract_version_desc", rb.getOfficialNumber(version))
                            ));
                    log.info("create contract version, companyKey = {}, projObjKey = {}, version = {}, isFrozen = {}, startDate = {}",
                            companyKey, projObjKey, version, isFrozen, project.getProjBase().getStartDate());
                } catch (ServerException e) {
                    log.warn("get project fail, projObjKey = {}, {} ", projObjKey, e);
                }
            }
        }
    }

	@Override
	public List<DailyReportContractModLog> loadDailyReportContractModLog(int companyKey, int projObjKey)
	{
		return dailyReportDao.loadDailyReportContractModLogs(companyKey, projObjKey);
	}

	@Override
	public List<DailyReportContract> loadDailyReportContract(int companyKey, int projObjKey, int version)
	{
		return dailyReportDao.loadDailyReportContract(companyKey, projObjKey, version);
	}

	@Override @Transactional
	@TransRetry
	public List<DailyReportContractWorked> getDailyReportContractWorkedForExport(DailyReport dailyReport)
	{
		// The contract version in force on the report date; none means nothing was worked.
		Optional<DailyReportContractVersion> version = dailyReportDao.loadDailyReportContractVersionByReportDate(
				dailyReport.getCompanyKey(), dailyReport.getRootObjKey(), dailyReport.getReportDate());
		if (version.isEmpty())
			return new ArrayList<>();
		// Worked records for export, limited to the version in force on the report date.
		return dailyReportDao.getDailyReportContractWorkedForExport(dailyReport.getCompanyKey(), dailyReport.getRootObjKey(),
				dailyReport.getDailyReportKey(), dailyReport.getReportDate(), version.get().getVersion());
	}

	@Override
	public Optional<DailyReportQuestionSetting> getDailyReportQuestionSettingByQuestionType(int companyKey, int projObjKey,int questionType)
	{
		try
		{
			return Optional.of(dailyReportDao.loadDailyReportQuestionSettingByQuestionType(companyKey, projObjKey, questionType));
		}
		catch (RuntimeException ex)
		{
			return Optional.empty();
		}
	}

	private void convertWorkedFromPreviousVersion(DailyReportContractVersion currentVersion, int projObjKey, DailyReportContractVersion preVersion)
	{
		// currentVersion = 現在編輯版本   preVersion = 上一期的合约版本
		CtuDate lastDate = currentVersion.getCtuStartDate().addDays(-1);
		// Previous version's worked records up to the day before the current version starts.
		List<DailyReportContractWorked> works = dailyReportDao.loadDailyReportContractWorked(projObjKey, preVersion.getVersion(), lastDate.getYYYYMMDD(), false);
		// Then remapped by combination number.
		convertDailyReportContractWorked(preVersion, currentVersion, works);
	}

	// 依表單內容為每個工項建立實做紀錄
	private void createWorkedForEachContract(List<String> ids, FormSetting fs, Company company, int projObjKey, int parentObjKey, int dailyReportKey, int reportDate, DailyReportContractVersion version)
	{
		// One worked record per id.
		for (String key : ids) {
			// Field names embed the full id and end in "_0", matching the main report row, e.g.
			// "contractWork3-42UsageAmount_0".
			String isSummary = fs.getValue("contractWork" + key + "IsSummary_0", "N");
			double usageAmount = fs.getDouble("contractWork" + key + "UsageAmount_0", 0);
			String note = fs.getValue("contractWork" + key + "Note_0", "");
			// The item id is the part after the dash: "3-42" gives 42.
			int contractId = Integer.parseInt(key.split("-")[1]);
			// The record is stored against the version in force on the report date.
			dailyReportDao.createDailyReportContractWorked(
				company.getCompanyKey(),
				projObjKey,
				parentObjKey,
				dailyReportKey,
				reportDate,
				contractId,
				isSummary,
				usageAmount,
				note,
				version.getVersion()
			);
		}
	}

    // Rethrows any Throwable, checked or not, without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T {
        // The cast to T is unchecked and erased, so the original Throwable is thrown as is.
        throw (T) t;
    }
}
