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
import org.springframework.stereotype.Service;

@Service
public class DailyReportIFImpl implements DailyReportIF {
  private static final Logger log = LoggerFactory.getLogger(DailyReportIFImpl.class);

  @Autowired
  private Application _app = null;

  @Autowired
  private DataSource tmDB;

  @Autowired
  private DailyReportDaoIF dailyReportDao;
  @Autowired
  private ProjectDaoIF projectDao;
  @Autowired
  protected DBUtil dbUtil;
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
  @Autowired
  private NotifierIF notifierIF;
  @Autowired
  private ProjectIF projectIF;
  @Autowired
  private DocIF docIF;
  @Autowired
  private DocDaoIF docDao;

  @Override
  public void start() {
  }

  @Override
  public void stop() {
  }

  @Override
  public Optional<DailyReport> getDailyReport(int dailyReportKey, final int companyKey, final int projObjKey) {
    // Key 0 returns empty without calling the DAO. Any RuntimeException from the load also becomes
    // empty instead of propagating.
    if (dailyReportKey == 0) {
      return Optional.empty();
    }
    try {
      return Optional.of(dailyReportDao.loadDailyReport(dailyReportKey, companyKey, projObjKey));
    } catch (RuntimeException e) {
      return Optional.empty();
    }
  }

  @Override
  public Optional<DailyReport> getMainVersionDailyReport(final int companyKey, final int projObjKey,
      int reportDate, int orgObjKey) {
    // Org key 0 is accepted here. Only negative org keys and zero company, project or date return
    // empty.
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

  @Override
  public List<DailyReport> findDailyReports(final int companyKey, final int projObjKey, String extraWhere) {
    return dailyReportDao.findDailyReports(companyKey, projObjKey, new Literal(extraWhere));
  }

  @Override
  public List<DailyReport> getDailyReportsByParentKey(final int companyKey, final int projObjKey, int parentDailyReportKey) {
    final StringBuilder extraWhere=new StringBuilder();//SQL WHERE句の続き
    extraWhere.append(" AND dr.parent_obj_key = ").append(parentDailyReportKey);
    extraWhere.append(" AND dr.is_archived_flag = 'N'");//履歴を抽出しない
    return findDailyReports(companyKey, projObjKey, extraWhere.toString());
  }

  @Override
  public List<DailyReport> getUncompletedMainVersionDailyReportsByOrgKey(final int companyKey, final int projObjKey, int orgKey) {
    final StringBuilder extraWhere=new StringBuilder();//SQL WHERE句の続き
    // A report whose parent is its root is the main version, so this keeps only main versions.
    extraWhere.append(" AND dr.parent_obj_key = dr.root_obj_key");//親だけ抽出（履歴を抽出しない）
    extraWhere.append(" AND dr.org_obj_key = ").append(orgKey);
    extraWhere.append(" AND dr.is_frozen_flag = 'N'");//未確定のみ
    extraWhere.append(" AND dr.is_archived_flag = 'N'");//履歴を抽出しない
    return findDailyReports(companyKey, projObjKey, extraWhere.toString());
  }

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
    int orgObjKey=fs.getInt("org_name", -1);
    int drStatus = fs.getInt("dr_status", -1);

    // 画面入力をチェック
    validateBeforeSearchDailyReport(fs, rb);

    //期間の計算
    DateConditionCalculator period=new DateConditionCalculator(dayStr0, dayStr1, dayStr2, "");
    try {
      CtuDate defaultToDate = new CtuDate();
      defaultToDate.setToToday();
      period.parse(planStartDate, defaultToDate.getYYYYMMDD());
      // The search never starts before the plan start date. The end date defaults to today when
      // left blank.
      if (period.getFromDate().isOlder(new CtuDate(planStartDate))) {
        period.setFromDate(new CtuDate(planStartDate));
      }
    } catch (Exception e) {
      // Any parse failure, checked or not, is rethrown as a ServerException.
      throw new ServerException("DateConditionCalculator parse failed!", e);
    }

    // 画面入力を元にSQL作成
    CtuDate fromDate=period.getFromDate();
    CtuDate toDate=period.getToDate();
    extraWhere.append(dbUtil.genDateStartToEndCondition("dr.report_date", fromDate, toDate));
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
      List<DailyReportContractor> contractors = new ArrayList<>();
      // orgObjKey never reaches the SQL. It only limits which contractor gets placeholders, so -1
      // means placeholders for every contractor.
      if (orgObjKey != -1) { // ダミーは画面入力の協力業者だけ生成
        Optional<DailyReportContractor> contractor = getDailyReportContractor(company, projObjKey, orgObjKey, true);
        if(contractor.isPresent()) {
          contractors.add(contractor.get());
        }
      } else { //all dummy
        contractors = getAllDailyReportContractors(company, projObjKey, true);
      }

      final List<DailyReport> dummyReport = createDummyDailyReportIfNotExisted(result, contractors, fromDate, toDate);
      if (drStatus == 0) {
        result.clear();
        result = dummyReport;
      } else {
        result.addAll(dummyReport);
      }
    }

    // ソート
    result.sort(new Comparator<DailyReport>() {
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
   * Builds placeholder reports for each day from fromDate to toDate inclusive, one per contractor,
   * skipping any date and org pair that already has a real report. The loop relies on addDays
   * advancing fromDate itself, so fromDate has moved past toDate on return.
   */
  private List<DailyReport> createDummyDailyReportIfNotExisted(List<DailyReport> existedDailyReports, List<DailyReportContractor> contractors, CtuDate fromDate,
      CtuDate toDate) {
    final List<String> existedData = new ArrayList<>();
    final List<DailyReport> dummyReport = new ArrayList<>();
    for (final DailyReport dailyReport : existedDailyReports) {
      // This key must be built the same way as the lookup below (date text, comma, org key), or
      // every pair looks missing and duplicates real reports.
      existedData.add(String.format("%s,%s", dailyReport.getReportCtuDate(), dailyReport.getOrgObjKey()));
    }

    while (fromDate.isOlderOrEqual(toDate)) {
      for (final DailyReportContractor contractor : contractors) {
        if (existedData.contains(String.format("%s,%s", fromDate, contractor.getOrgObjKey()))) {
          continue;
        }
        dummyReport.add(new DailyReport(fromDate.getYYYYMMDD(), contractor));
      }
      fromDate.addDays(1);
    }
    return dummyReport;
  }

  public void validateBeforeSearchDailyReport(FormSetting fs, CtuResourceBundle rb) throws ValidationException {
    final ValidationException ve=new ValidationException();
    BasicValidation.validateDateOrder(fs, "report_date_at_1",
        rb.getString("wm.label.daily_report_report_date"),
        "report_date_at_0",
        rb.getString("wm.label.daily_report_report_date"),
        rb.getString("wm.label.daily_report_report_date"),
        true, ve);
    BasicValidation.validatePositiveInteger(fs, "report_date_at_2",
        "daily_report_report_date", true, true, false, ve, false, rb.getString("msg.validation.non_negative_int"),
        rb.getString("msg.validation.non_negative_int"), rb.getString("msg.validation.non_negative_int"));
    // All date errors are collected first, then reported together with the label marked.
    if (ve.hasMessage()) {
      fs.markLabel("report_date_at");
      throw ve;
    }
  }

  @Override
  public boolean isSpecifiedExternalPersonnelProhibited(User user, ProjTeam projTeam) {
    // 外部ユーザーで、オーナーでもチームの編集可能メンバーでもない場合は禁止
    final int userKey=user.getUserKey();
    // Super users and the team owner are never prohibited. Other external users are prohibited
    // unless they are team members with more than browse-only rights.
    return user.isExternal() && !user.isSuperUser()
        && projTeam.getOwner().getUserKey() != userKey
        && (!projTeam.containsUser(userKey) || projTeam.getUserProjRole(userKey).canBrowseOnly());
  }

  @Override
  public void putDefaultScheduleDataIntoFormSetting(Company company, Project proj, FormSetting fs, String fsNameSuffix,
      int reportDate) throws ServerException {
    CtuDate reportCtuDate = new CtuDate(reportDate);
    // An empty date leaves the form untouched, so neither percentage field is set.
    if (reportCtuDate.isEmpty()) {
      return;
    }

    // 標準工程率
    String sCurveFinishedRate = "";
    SCurveDateAndValue sCurveData = ganttIF.getNightlySCurveData(company.getCompanyKey(), proj.getProjObjKey(),
        reportCtuDate.getDay());
    // The S-curve lookup may return a point for another day. Only an exact match fills the field;
    // otherwise it is set blank.
    if (sCurveData.getDateValue() == reportCtuDate.getDay()) {
      sCurveFinishedRate = sCurveData.getValueStr() + "%";
    }
    fs.put("schedule_percentage" + fsNameSuffix, sCurveFinishedRate);

    // 実工程率（プロジェクト全体）
    float finishedRate = projectIF.getProjectFinishedRateOfCurrentProj(company.getCompanyKey(), proj.getProjObjKey(),
        reportCtuDate.getDay());
    // The finished rate is a fraction, so 0.4567 is scaled to 45.67 before formatting and the
    // percent sign.
    fs.put("performance_percentage" + fsNameSuffix, FormSetting.formatFloat(finishedRate * 100, false, 2) + "%");
  }

}
