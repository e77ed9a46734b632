package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SPProjDaoIF;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpPhaseReport;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SPProjIFImpl implements SPProjIF 
{
  private static final Logger _cat = LoggerFactory.getLogger(SPProjIFImpl.class);
  
  @Autowired 
  private SPProjDaoIF spProjDao;
  
  @Autowired
  private ProjectDaoIF projectDao;
  
  @Autowired 
  private DataSource tmDB;
  
  @Autowired
  protected DBUtil dbUtil;
  
  @Autowired
  private ProjectIF projectIF;
  
  @Autowired
  private UserIF userIF = null;
  
  @Override
  public void updateSpProj(Company company, User user, FormSetting fs, SPProjectBase oldSpProjBase, int version, 
                           SPProjectBase latestFormalSpProjBase, List<String> extraDoneMessageList)  
                           throws ServerException, ValidationException
  {
    // With no stored project there is nothing to update, so this returns without validating.
    if(oldSpProjBase == null) return;
    
    CtuResourceBundle rb = user.getResourceBundle();
    ValidationException ve = new ValidationException();
    
    // A missing proj_owner_key falls back to the stored owner; an unknown key only records a
    // message here, and the throw further down stops the update.
    User projOwner = userIF.getUserByUserKey(company, fs.getInt("proj_owner_key", oldSpProjBase.getProjOwnerKey()));
    if(projOwner == null) {
      ve.addMessage("msg.validation.invalid_proj_owner_id");
      fs.markLabel("proj_owner_id");
    }
    
    int duringStartDate = fs.getCtuDateValue("during_start_date", oldSpProjBase.getDuringStartDate());  
    int duringEndDate = fs.getCtuDateValue("during_end_date", oldSpProjBase.getDuringEndDate());
    int projStartDate = fs.getCtuDateValue("proj_start_date", oldSpProjBase.getStartDate());
    int projEndDate = fs.getCtuDateValue("proj_end_date", oldSpProjBase.getEndDate());
    int contractDate = fs.getCtuDateValue("contract_date", oldSpProjBase.getContractDate());
    String reportPeriod = fs.getValue("rpt_period", oldSpProjBase.getReportPeriod());
    
    // Only formal, signed reports count here; the latest one supplies the end date used by the
    // lower-bound check on the project end date further down.
    SpPhaseReport latestSignedSpPhaseReport = this.getLatestSignedFormalSpPhaseReport(this.getAllSignedSpPhaseReport(latestFormalSpProjBase));
    // Once a signed phase report exists, the form's start date and report period are discarded and
    // the stored values are kept, so every later check and write uses the old ones.
    if(latestSignedSpPhaseReport != null) { //已有已签核的阶段报告，不允许修改项目起始日期和报告期间。
      projStartDate = oldSpProjBase.getStartDate();
      reportPeriod = oldSpProjBase.getReportPeriod();
    }
    
    BasicValidation.validateEmpty(fs, "proj_name", rb.getString("wm.label.sp_proj_name"), false, ve);
    
    //立项日期（开始）合法时，再检查立项日期（结束）不早于开始日期。
    if(BasicValidation.validateDate(fs, "proj_start_date", rb.getString("wm.label.sp_proj_start_date"), false, false, ve)) {
      BasicValidation.validateDateOrder(fs, "proj_end_date", rb.getString("wm.label.sp_proj_must_finish_date"), // 立项日期（结束）
                                        "proj_start_date", rb.getString("wm.label.sp_proj_start_date"),         // 立项日期（开始） 
                                        rb.getString("wm.label.sp_proj_this_year_date"), true, ve);
    } else {
      BasicValidation.validateDate(fs, "proj_end_date", rb.getString("wm.label.sp_proj_must_finish_date"), true, false, ve);
    }
    
    //注意: 专项执行期的结束日期必须比开始日期大或者相等。
    BasicValidation.validateDateOrder(fs, "during_end_date", rb.getString("wm.label.sp_proj_during_end_date"), // 专项执行期（结束）
                                      "during_start_date", rb.getString("wm.label.sp_proj_during_start_date"), // 专项执行期（开始）
                                      rb.getString("wm.label.sp_proj_during_date"), true, ve); 
    
    //注意: 立项日期应在专项执行期之内。
    if(duringStartDate > 0 && projStartDate > 0) {
      try {
        // The project start must not precede the execution-period start; an unparsable date is
        // swallowed and simply skips this check.
        if(!(new CtuDate(duringStartDate).isOlderOrEqual(new CtuDate(projStartDate)))) {
          fs.markLabel("proj_start_date");
          ve.addMessage(String.format("%s: %s %s", 
                                      rb.getString("wm.label.sp_proj_start_date"),         // 立项日期（开始） 
                                      rb.getString("msg.validation.can_not_earlier_than"), // 不能早于
                                      rb.getString("wm.label.sp_proj_during_start_date"))  // 专项执行期（开始）
                       );
        }
      } catch (Exception e) {}
    }
    try {
      // The project end must not fall after the execution-period end; either date being 0 (blank)
      // skips the check.
      if(duringEndDate > 0 && projEndDate > 0 && !(new CtuDate(projEndDate).isOlderOrEqual(new CtuDate(duringEndDate)))) {
        fs.markLabel("proj_end_date");
        ve.addMessage(String.format("%s: %s %s", 
                                    rb.getString("wm.label.sp_proj_must_finish_date"),   // 立项日期（结束）
                                    rb.getString("msg.validation.can_not_later_than"),   // 不能晚于
                                    rb.getString("wm.label.sp_proj_during_end_date"))    // 专项执行期（结束）
                     );
      }
    } catch(Exception ex) {}
    
    //注意: 立项日期（结束）不能早于最新已签核阶段报告的结束日期。
    if(projEndDate > 0 && latestSignedSpPhaseReport != null && latestSignedSpPhaseReport.getReportFinishAt() > 0) { 
      try {
        // The project end may not move before the finish day of the latest signed report, so
        // signed periods always stay inside the project range.
        if(new CtuDate(projEndDate).isOlder(latestSignedSpPhaseReport.getReportFinishAtDay())) {
          fs.markLabel("proj_end_date");
          ve.addMessage(String.format("%s: %s %s", 
                                      rb.getString("wm.label.sp_proj_must_finish_date"),   // 立项日期（结束）
                                      rb.getString("msg.validation.can_not_earlier_than"), // 不能早于
                                      latestSignedSpPhaseReport.getRangeTitle(rb)          // 阶段报告的报告期间
                                     )
                       );
        }
      } catch(Exception ex) {}
    }
    
    BasicValidation.validateEmpty(fs, "proj_owner_key", rb.getString("wm.label.sp_proj_owner_key"), false, ve);
    BasicValidation.validatePositiveDouble(fs, "participants_count", rb.getString("wm.label.sp_proj_participants_count"), false, true, ve, true,
                                           "msg.validation.no_value", "msg.validation.value_must_be_positive_float", "msg.validation.value_must_be_float");
    BasicValidation.validateDate(fs, "contract_date", rb.getString("wm.label.sp_proj_contract_date"), true, false, ve);
    BasicValidation.validateDouble(fs, "ordinary_expenditure", rb.getString("wm.label.sp_proj_ordinary_expenditure"), false, true, ve);
    BasicValidation.validateDouble(fs, "capital_expenditure", rb.getString("wm.label.sp_proj_capital_expenditure"), false, true, ve);
    BasicValidation.validateInteger(fs, "counseling_units_numbers", rb.getString("wm.label.sp_proj_counseling_units_numbers"), false, true, ve);
    BasicValidation.validateInteger(fs, "counseling_units_count", rb.getString("wm.label.sp_proj_counseling_units_count"), false, true, ve);
    BasicValidation.validateDouble(fs, "plan_cost_reduced", rb.getString("wm.label.sp_proj_plan_cost_reduced"), false, true, ve);
    BasicValidation.validateDouble(fs, "plan_output_added", rb.getString("wm.label.sp_proj_plan_output_added"), false, true, ve);
    BasicValidation.validateDouble(fs, "counseling_gov_fund", rb.getString("wm.label.sp_proj_counseling_gov_fund"), false, true, ve);
    BasicValidation.validateDouble(fs, "counseling_owned_fund", rb.getString("wm.label.sp_proj_counseling_owned_fund"), false, true, ve);
    BasicValidation.validateInteger(fs, "on_job_count", rb.getString("wm.label.sp_proj_on_job_count"), false, true, ve);
    BasicValidation.validateInteger(fs, "on_job_people", rb.getString("wm.label.sp_proj_on_job_people"), false, true, ve);
    BasicValidation.validateInteger(fs, "on_job_hours", rb.getString("wm.label.sp_proj_on_job_hours"), false, true, ve);
    BasicValidation.validateDoubleRange(fs, "on_job_material_update_rate", rb.getString("wm.label.sp_proj_on_job_material_update_rate"), false, "100", "0", true, ve);
    BasicValidation.validateInteger(fs, "training_count", rb.getString("wm.label.sp_proj_training_count"), false, true, ve);
    BasicValidation.validateInteger(fs, "training_people", rb.getString("wm.label.sp_proj_training_people"), false, true, ve);
    BasicValidation.validateInteger(fs, "training_hours", rb.getString("wm.label.sp_proj_training_hours"), false, true, ve);
    BasicValidation.validateDoubleRange(fs, "training_material_update_rate", rb.getString("wm.label.sp_proj_training_material_update_rate"), false, "100", "0", true, ve);
    BasicValidation.validateDouble(fs, "training_gov_fund", rb.getString("wm.label.sp_proj_training_gov_fund"), false, true, ve);
    BasicValidation.validateDouble(fs, "training_owned_fund", rb.getString("wm.label.sp_proj_training_owned_fund"), false, true, ve);
    BasicValidation.validateInteger(fs, "investment_count", rb.getString("wm.label.sp_proj_investment_count"), false, true, ve);
    BasicValidation.validateDouble(fs, "investment_money", rb.getString("wm.label.sp_proj_investment_money"), false, true, ve);
    // Every error is collected before this throw, so projOwner is non-null past this point and the
    // database is untouched when any field fails.
    if (ve.hasMessage()) throw ve;
    
    Connection conn = null;
    try {
      conn = tmDB.getConnection();
      // Auto-commit off so the additional-attribute and settings updates commit together.
      conn.setAutoCommit(false);
      
      // These two calls are not handed conn; only the spProjDao calls below run on the connection
      // that is committed or rolled back here.
      projectIF.updateProjOwner(company.getCompanyKey(), oldSpProjBase.getProjObjKey(), oldSpProjBase.getProjOwnerKey(), projOwner.getUserKey());
      
      //projects: 项目名称、代号、负责人及开始、结束日期
      projectDao.updateProjectBaseForSPProj(company.getCompanyKey(), oldSpProjBase.getProjObjKey(), 
                                            fs.getValue("proj_name", oldSpProjBase.getProjName()), 
                                            fs.getValue("proj_id", oldSpProjBase.getProjID()),
                                            projOwner.getUserKey(), projOwner.getUserID(), projStartDate, projEndDate, contractDate
                                            );
      //sp_proj_additional_attr: 专项项目的附加属性
      spProjDao.updateSpProjAdditionalAttr(conn, oldSpProjBase.getProjObjKey(), version, 
                                           projStartDate, projEndDate, 
                                           fs.getInt("valuate_type", 0, oldSpProjBase.getValuateType()),
                                           duringStartDate, duringEndDate,
                                           fs.getDouble("participants_count", -99999.0, oldSpProjBase.getParticipantsCount(), 2),
                                           fs.getValue("contact_title", oldSpProjBase.getContactTitle()),
                                           fs.getValue("contact_name", oldSpProjBase.getContactName()),
                                           fs.getValue("contact_phone", oldSpProjBase.getContactPhone()),
                                           fs.getValue("contact_phone_ext", oldSpProjBase.getContactPhoneExt()),
                                           fs.getValue("contact_fax", oldSpProjBase.getContactFax()),
                                           fs.getValue("contact_email", oldSpProjBase.getContactEmail()),
                                           fs.getValue("contact_address", oldSpProjBase.getContactAddress()),
                                           fs.getValue("common_bidder", oldSpProjBase.getCommonBidder()),
                                           fs.getInt("commissioned_unit", 0, oldSpProjBase.getCommissionedUnit()),
                                           fs.getValue("commissioned_unit_ext", oldSpProjBase.getCommissionedUnitExt()),
                                           fs.getValue("undertake_unit", oldSpProjBase.getUndertakeUnit()),
                                           fs.getValue("undertaker", oldSpProjBase.getUndertaker()),
                                           fs.getInt("plan_type", 0, oldSpProjBase.getPlanType()),
                                           contractDate,
                                           oldSpProjBase.getGovCommissionedFund(), 
                                           oldSpProjBase.getGovGrantsFund(),
                                           oldSpProjBase.getGovOthersFund(),
                                           oldSpProjBase.getGovOwnedFund(),
                                           fs.getDouble("ordinary_expenditure", -99999.0, oldSpProjBase.getOrdinaryExpenditure(), 3), 
                                           fs.getDouble("capital_expenditure", -99999.0, oldSpProjBase.getCapitalExpenditure(), 3),
                                           fs.getInt("counseling_units_numbers", -99999, oldSpProjBase.getCounselingUnitsNumbers()), 
                                           fs.getInt("counseling_units_count", -99999, oldSpProjBase.getCounselingUnitsCount()), 
                                           fs.getDouble("plan_cost_reduced", -99999.0, oldSpProjBase.getPlanCostReduced(), 3), 
                                           fs.getDouble("plan_output_added", -99999.0, oldSpProjBase.getPlanOutputAdded(), 3), 
                                           fs.getDouble("counseling_gov_fund", -99999.0, oldSpProjBase.getCounselingGovFund(), 3), 
                                           fs.getDouble("counseling_owned_fund", -99999.0, oldSpProjBase.getCounselingOwnedFund(), 3),
                                           fs.getInt("on_job_count", -99999, oldSpProjBase.getOnJobCount()), 
                                           fs.getInt("on_job_people", -99999, oldSpProjBase.getOnJobPeople()),
                                           fs.getInt("on_job_hours", -99999, oldSpProjBase.getOnJobHours()), 
                                           
                                           fs.getDouble("on_job_material_update_rate", -99999.0, oldSpProjBase.getOnJobMaterialUpdateRate(), 2), 
                                           fs.getInt("training_count", -99999, oldSpProjBase.getTrainingCount()), 
                                           fs.getInt("training_people", -99999, oldSpProjBase.getTrainingPeople()),
                                           fs.getInt("training_hours", -99999, oldSpProjBase.getTrainingHours()),
                                           fs.getDouble("training_material_update_rate", -99999.0, oldSpProjBase.getTrainingMaterialUpdateRate(), 2),
                                           fs.getDouble("training_gov_fund", -99999.0, oldSpProjBase.getTrainingGovFund(), 3), 
                                           fs.getDouble("training_owned_fund", -99999.0, oldSpProjBase.getTrainingOwnedFund(), 3), 
                                           fs.getInt("investment_count", -99999, oldSpProjBase.getInvestmentCount()),
                                           fs.getDouble("investment_money", -99999.0, oldSpProjBase.getInvestmentMoney(), 3), 
                                           fs.getValue("has_counseling_flag", oldSpProjBase.getHasCounselingFlag()),
                                           fs.getValue("has_training_flag", oldSpProjBase.getHasTrainingFlag()),
                                           fs.getValue("has_investment_flag", oldSpProjBase.getHasInvestmentFlag())
                                          );
      
      spProjDao.updateSpProjSettings(conn, company.getCompanyKey(), oldSpProjBase.getProjObjKey(), reportPeriod);
      conn.commit();
    } catch (Exception e) {
      // Roll back the partial writes on this connection, then rethrow wrapped so callers see a
      // ServerException.
      dbUtil.rollbackQuietly(conn);
      _cat.warn("update Sp Proj failed!", e);
      throw new ServerException(e);
    } finally {
      dbUtil.closeQuietly(conn);
    }
    
    // Re-read after commit so the archive check, subproject flags and change logs compare against
    // what was actually stored.
    SPProjectBase newSpProjBase = getSPProjBase(null, company.getCompanyKey(), oldSpProjBase.getProjObjKey(), version);
    
    //注意: 如果未签核的报告期和立项日期（开始，结束）冲突，则未签核的阶段报告需归档。
    if(isUnsignedSpPhaseReportShouldBeArchived(oldSpProjBase, newSpProjBase)) {
     // Archiving runs in its own transaction after the update has committed; if it fails, the
     // project changes stay saved.
     archiveAllConflictingSpPhaseReport(company, user, latestFormalSpProjBase, oldSpProjBase, newSpProjBase);
    }
    
    resetSpProjSubprojFlag(null, company, newSpProjBase);
    
    //产生修改日志
    makeSpProjBaseModLogs(company, user, oldSpProjBase, newSpProjBase);
    
    // This only adds an advisory message and never fails the update; with a null list nothing is
    // reported.
    if (extraDoneMessageList != null && newSpProjBase.getGovFundTotal(false) != newSpProjBase.getGovExpenditureTotal()) {
      extraDoneMessageList.add(rb.getString("msg.validation.sp_gov_fund_not_match"));
    }
  }
  
  
  @Override
  //注意: 立项日期（开始，结束）或报告期间有变化时，未签核的阶段报告可能需归档。
  public boolean isUnsignedSpPhaseReportShouldBeArchived(SPProjectBase oldSpProjBase, SPProjectBase newSpProjBase)
  {
    // A null old project never triggers archiving; otherwise any change to start, end or report
    // period does.
    if(oldSpProjBase == null) return false;
    else return oldSpProjBase.getStartDate() != newSpProjBase.getStartDate() 
             || oldSpProjBase.getEndDate() != newSpProjBase.getEndDate() 
             || !oldSpProjBase.getReportPeriod().equals(newSpProjBase.getReportPeriod());
  }
  
  
  @Override
  public void archiveAllConflictingSpPhaseReport(Company company, 
                                                 User user, 
                                                 SPProjectBase latestFormalSpProjBase, 
                                                 SPProjectBase oldSpProjBase, 
                                                 SPProjectBase newSpProjBase) throws ServerException
  {
    CtuResourceBundle rb = user.getResourceBundle();
    List<SpPhaseReport> allUnsignedSpPhaseReportList = getAllUnsignedSpPhaseReport(latestFormalSpProjBase);
    List<SpPhaseReport> allConflictingSpPhaseReportList = new ArrayList<SpPhaseReport>();
    
    // Only the end date changed, so reports are archived selectively; any change to start date or
    // period archives every unsigned report.
    if(oldSpProjBase.getStartDate() == newSpProjBase.getStartDate() 
       && oldSpProjBase.getReportPeriod().equals(newSpProjBase.getReportPeriod()) 
       && oldSpProjBase.getEndDate() != newSpProjBase.getEndDate()
         )
    { //注意: 只有结束日期变化时，仅归档与新结束日期冲突的阶段报告。
      
      // A blank end date means an open range, so no unsigned report can conflict with it.
      if(newSpProjBase.getEndDate() == 0) return; //注意: 项目结束时间为空白，没有冲突。
      
      for(SpPhaseReport spPhaseReport : allUnsignedSpPhaseReportList)
      {
        boolean isRemoved = false;
     
        if(spPhaseReport.getReportFinishAt() > 0) { //报告期有截止时间（正常形式）
          
          // Only reports finishing after the new end date can conflict; the ones that finish on or
          // before it are kept.
          if(newSpProjBase.getEndCtuDate().isOlder(spPhaseReport.getReportFinishAtDay())) {
            // User-defined periods and informal reports have no fixed calendar slot, so
            // overrunning the new end is enough to archive them.
            if(newSpProjBase.isUserDefinedPeriod() 
               || !spPhaseReport.isFormal()
                 ) {
              isRemoved = true;
            } else { //如果是正规的月度季度模式，再比较一下日期是否冲突。
              
              // A formal monthly report whose finish falls in the same month as the new end is
              // kept, e.g. an end on the 15th and a report finishing on the 31st of that month.
              if(newSpProjBase.isMonthPeriod()) { 
                if(newSpProjBase.getEndCtuDate().getMonth() != spPhaseReport.getReportFinishAtDay().getMonth()) {
                  isRemoved = true; //注意: 即使是正规“报告期”，若所在月份不同，也是冲突的。
                }
              } else if(newSpProjBase.isQuarterlyPeriod()) {
                if(newSpProjBase.getEndCtuDate().getQuarter() != spPhaseReport.getReportFinishAtDay().getQuarter()) {
                  isRemoved = true;
                }
              }
            }
          }
        } else if(spPhaseReport.getReportBeginAt() > 0) { //报告期只有起始时间（非正常形式）
          
          if(newSpProjBase.getEndCtuDate().isOlder(spPhaseReport.getReportBeginAtDay())) {
            isRemoved = true;
          }
        }
        
        if(isRemoved == true) {
          allConflictingSpPhaseReportList.add(spPhaseReport);
        }
      }
    } else {
      // This reuses the unsigned list itself rather than a copy.
      allConflictingSpPhaseReportList = allUnsignedSpPhaseReportList; //注意: 起始日期或报告期间有变化时，所有未签核的阶段报告都需归档。
    }
    
    // Nothing to archive, so no connection is opened.
    if(allConflictingSpPhaseReportList.size() <= 0) return;
    
    Connection conn = null;
    try
    {
      conn = tmDB.getConnection();
      conn.setAutoCommit(false);
      // Each archive and its log entry share one transaction, so either all conflicting reports
      // are archived and logged or none are.
      for(SpPhaseReport spPhaseReport : allConflictingSpPhaseReportList)
      {
        archiveSpPhaseReport(conn, spPhaseReport.getReportKey());
        createArchiveSpPhaseReportLog(conn, spPhaseReport, company.getCompanyKey(), user.getUserKey(), rb);
      }
      conn.commit();
    } catch (Exception e) {
      dbUtil.rollbackQuietly(conn);
      _cat.warn("Archive All Conflicting SpPhaseReport failed!", e);
      throw new ServerException(e);
    } finally {
      dbUtil.closeQuietly(conn);
    }
  }
  
  
  @Override
  public CtuDate getSpProjRangeStartDate(ProjectBase projBase) //专项项目的时间范围的起始日期
  {
    // Returns null for a null project or when the start date cannot be turned into a CtuDate.
    if(projBase != null) {
      try {
        return new CtuDate(projBase.getStartDate()); //注意: 立项日期(开始)
      } catch(Exception e) {}
    }
    return null;
  }
  
  
  @Override
  public CtuDate getSpProjRangeEndDate(ProjectBase projBase) //专项项目的时间范围的结束日期
  {
    CtuDate rangeSpProjEndDate = null;
    if(projBase != null) {
      try {
        // With both dates set, the range ends at the end date; with neither start date, the result
        // stays null.
        if(projBase.getStartDate() > 0 && projBase.getEndDate() > 0) {   //注意: “立项日期(开始)”和“结束”
          rangeSpProjEndDate = new CtuDate(projBase.getEndDate());
        } else if(projBase.getStartDate() > 0){
          rangeSpProjEndDate = new CtuDate(projBase.getStartDate());
          // With no end date, the range runs to the last day of the start date's year, e.g. a
          // start in any month of a year ends on the last day of that year.
          rangeSpProjEndDate.setToLastDayOfYearsLater(0); //注意: 未输入结束日期时，取立项日期(开始)所在年度的最后一天
        }
      } catch(Exception e) {}
    }
    return rangeSpProjEndDate;
  }
  
  
  @Override
  public List<CtuDate> genMonthRangeCtuDateList(CtuDate rangeBeginDate, CtuDate rangeFinishDate)
  {
    List<CtuDate> rangeCtuDateList = new ArrayList<CtuDate>();
    if(rangeBeginDate == null || rangeBeginDate.isEmpty()) return rangeCtuDateList;
    try {
      // Work on a copy because the loop mutates currentDate and must not change the caller's date.
      CtuDate currentDate = new CtuDate(rangeBeginDate.getYYYYMMDD());
      // Align to the first day of the month so each entry marks one month; a begin in mid-March
      // with a finish in mid-May yields the first days of March, April and May.
      currentDate.setToFirstDayOfMonthsLater(0);
      // A missing finish yields an empty list, not an open-ended one.
      if(rangeFinishDate == null || rangeFinishDate.isEmpty()) return rangeCtuDateList;
      while (currentDate.isOlderOrEqual(rangeFinishDate)) {
        // Clone before adding, since currentDate keeps being moved forward.
        rangeCtuDateList.add(currentDate.clone());
        currentDate.setToFirstDayOfMonthsLater(1);
      }
    } catch(Exception e) {}
    return rangeCtuDateList;
  }
  
  
  @Override
  public List<CtuDate> genQuarterRangeCtuDateList(CtuDate rangeBeginDate, CtuDate rangeFinishDate)
  {
    List<CtuDate> rangeCtuDateList = new ArrayList<CtuDate>();
    if(rangeBeginDate == null || rangeBeginDate.isEmpty()) return rangeCtuDateList;
    try {
      // Same pattern as the monthly list, stepping by quarter from the first day of the begin
      // date's quarter.
      CtuDate currentDate = new CtuDate(rangeBeginDate.getYYYYMMDD());
      // A begin in February starts the list at the first day of the quarter that contains
      // February.
      currentDate.setToFirstDayOfQuartersLater(0);
      // As in the monthly list, a missing finish yields an empty list.
      if(rangeFinishDate == null || rangeFinishDate.isEmpty()) return rangeCtuDateList;
      while (currentDate.isOlderOrEqual(rangeFinishDate)) {
        rangeCtuDateList.add(currentDate.clone());
        currentDate.setToFirstDayOfQuartersLater(1);
      }
    } catch(Exception e) {}
    return rangeCtuDateList;
  }
  
  
  @Override
  public List<CtuDate> genSpProjMonthRangeCtuDateList(ProjectBase projBase)
  {
    CtuDate projRangeBeginDate = getSpProjRangeStartDate(projBase);
    CtuDate projRangeEndDate = getSpProjRangeEndDate(projBase);
    return genMonthRangeCtuDateList(projRangeBeginDate, projRangeEndDate);
  }
  
  
  @Override
  public List<CtuDate> genSpPhaseReportMonthRangeCtuDateList(ProjectBase projBase, SpPhaseReport spPhaseReport)
  { //注意: 报告期间缺少起始或结束日期时，以专项项目的时间范围补足。
    // A missing begin or finish on the report falls back to the project range, so an open-ended
    // custom report still covers every month of the project.
    CtuDate spPhaseReportRangeBeginDate = spPhaseReport.getReportBeginAtDay();
    CtuDate spPhaseReportRangeFinishDate = spPhaseReport.getReportFinishAtDay();
    
    if(spPhaseReportRangeBeginDate == null || spPhaseReportRangeBeginDate.isEmpty()) { //非标准报告期时间范围中，起始时间缺失
      spPhaseReportRangeBeginDate = getSpProjRangeStartDate(projBase); 
    }
    
    if(spPhaseReportRangeFinishDate == null || spPhaseReportRangeFinishDate.isEmpty()) { //非标准（自定义，无截止时间）报告期时间范围中，结束时间缺失。
      spPhaseReportRangeFinishDate = getSpProjRangeEndDate(projBase);
    }
    
    return genMonthRangeCtuDateList(spPhaseReportRangeBeginDate, spPhaseReportRangeFinishDate);
  }
  
}
