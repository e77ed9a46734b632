package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.SPProjectBase;
import com.fenmetia.tm.data.SpBudgetExpenditure;
import com.fenmetia.tm.data.SpManpowerRequirementChange;
import com.fenmetia.tm.data.SpWorkingProgress;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service that builds change-log text for SP records by comparing an old and a new copy
 * field by field, then stores it under the new record's key through createSpModLogs. The order of
 * the makeChangeLog calls in each method sets the order of the lines in the stored log.
 */
@Service
public class SPProjIFImpl implements SPProjIF {
	/**
	 * Spring injects this after construction, replacing the null initializer, so it must not be
	 * used from a constructor.
	 */
	@Autowired
	private UserIF userIF =null;
	
	@Autowired
	private TopicIF topicIF;
	
	@Override
	public void makeSpProjBaseModLogs(Company company, User user, SPProjectBase oldSpProjBase, SPProjectBase newSpProjBase) throws ServerException {
		// The bundle is read before the null check, so user must be non-null even when there is
		// nothing to compare.
		final CtuResourceBundle rb = user.getResourceBundle();
		// With either copy missing there is nothing to compare, so the method returns quietly and
		// writes no log.
		if(oldSpProjBase == null || newSpProjBase == null) return;
		StringBuilder logs = new StringBuilder();
		// Each label comes from the user's bundle, so the log is written in the language of the
		// user making the change.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_name"), oldSpProjBase.getProjName(), newSpProjBase.getProjName(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_id"), oldSpProjBase.getProjID(), newSpProjBase.getProjID(), rb, true);
		// Coded fields are converted with the same key prefix as their field label, so both sides
		// of the comparison are shown as text from the bundle.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_valuate_type"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_proj_valuate_type", oldSpProjBase.getValuateType()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_proj_valuate_type", newSpProjBase.getValuateType()), rb, true);
		// toString is called on every date getter of both copies, so these getters must not return
		// null or the whole log is lost to an exception.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_during_start_date"), oldSpProjBase.getDuringStartCtuDate().toString(), newSpProjBase.getDuringStartCtuDate().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_during_end_date"), oldSpProjBase.getDuringEndCtuDate().toString(), newSpProjBase.getDuringEndCtuDate().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_start_date"), oldSpProjBase.getStartCtuDate().toString(), newSpProjBase.getStartCtuDate().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_must_finish_date"), oldSpProjBase.getEndCtuDate().toString(), newSpProjBase.getEndCtuDate().toString(), rb, true);
		// The owner is compared by display name built from name and ID, so the log shows the
		// readable name on both sides.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_owner_id"), userIF.getUserDisplayName(oldSpProjBase.getProjOwnerName(), oldSpProjBase.getProjOwnerID()), userIF.getUserDisplayName(newSpProjBase.getProjOwnerName(), newSpProjBase.getProjOwnerID()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_title"), oldSpProjBase.getContactTitle(), newSpProjBase.getContactTitle(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_participants_count"), oldSpProjBase.getParticipantsCountStr(true), newSpProjBase.getParticipantsCountStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_name"), oldSpProjBase.getContactName(), newSpProjBase.getContactName(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_phone"), oldSpProjBase.getContactPhone(), newSpProjBase.getContactPhone(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_fax"), oldSpProjBase.getContactFax(), newSpProjBase.getContactFax(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_phone_ext"), oldSpProjBase.getContactPhoneExt(), newSpProjBase.getContactPhoneExt(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_email"), oldSpProjBase.getContactEmail(), newSpProjBase.getContactEmail(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contact_address"), oldSpProjBase.getContactAddress(), newSpProjBase.getContactAddress(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_common_bidder"), oldSpProjBase.getCommonBidder(), newSpProjBase.getCommonBidder(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_commissioned_unit"), oldSpProjBase.getCommissionedUnitName(rb), newSpProjBase.getCommissionedUnitName(rb), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_undertake_unit"), oldSpProjBase.getUndertakeUnit(), newSpProjBase.getUndertakeUnit(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_undertaker"), oldSpProjBase.getUndertaker(), newSpProjBase.getUndertaker(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_plan_type"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_proj_plan_type", oldSpProjBase.getPlanType()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_proj_plan_type", newSpProjBase.getPlanType()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_contract_date"), oldSpProjBase.getContractCtuDate().toString(), newSpProjBase.getContractCtuDate().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_ordinary_expenditure"), oldSpProjBase.getOrdinaryExpenditureStr(true), newSpProjBase.getOrdinaryExpenditureStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_capital_expenditure"), oldSpProjBase.getCapitalExpenditureStr(true), newSpProjBase.getCapitalExpenditureStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_has_counseling_flag"), oldSpProjBase.getHasCounselingFlag(), newSpProjBase.getHasCounselingFlag(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_counseling_units_numbers"), oldSpProjBase.getCounselingUnitsNumbersStr(), newSpProjBase.getCounselingUnitsNumbersStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_plan_output_added"), oldSpProjBase.getPlanOutputAddedStr(true), newSpProjBase.getPlanOutputAddedStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_counseling_units_count"), oldSpProjBase.getCounselingUnitsCountStr(), newSpProjBase.getCounselingUnitsCountStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_counseling_gov_fund"), oldSpProjBase.getCounselingGovFundStr(true), newSpProjBase.getCounselingGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_plan_cost_reduced"), oldSpProjBase.getPlanCostReducedStr(true), newSpProjBase.getPlanCostReducedStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_counseling_owned_fund"), oldSpProjBase.getCounselingOwnedFundStr(true), newSpProjBase.getCounselingOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_has_training_flag"), oldSpProjBase.getHasTrainingFlag(), newSpProjBase.getHasTrainingFlag(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_on_job_count"), oldSpProjBase.getOnJobCountStr(), newSpProjBase.getOnJobCountStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_on_job_people"), oldSpProjBase.getOnJobPeopleStr(), newSpProjBase.getOnJobPeopleStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_on_job_hours"), oldSpProjBase.getOnJobHoursStr(), newSpProjBase.getOnJobHoursStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_on_job_material_update_rate"), oldSpProjBase.getOnJobMaterialUpdateRateStr(true), newSpProjBase.getOnJobMaterialUpdateRateStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_count"), oldSpProjBase.getTrainingCountStr(), newSpProjBase.getTrainingCountStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_people"), oldSpProjBase.getTrainingPeopleStr(), newSpProjBase.getTrainingPeopleStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_hours"), oldSpProjBase.getTrainingHoursStr(), newSpProjBase.getTrainingHoursStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_material_update_rate"), oldSpProjBase.getTrainingMaterialUpdateRateStr(true), newSpProjBase.getTrainingMaterialUpdateRateStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_gov_fund"), oldSpProjBase.getTrainingGovFundStr(true), newSpProjBase.getTrainingGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_training_owned_fund"), oldSpProjBase.getTrainingOwnedFundStr(true), newSpProjBase.getTrainingOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_has_investment_flag"), oldSpProjBase.getHasInvestmentFlag(), newSpProjBase.getHasInvestmentFlag(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_investment_count"), oldSpProjBase.getInvestmentCountStr(), newSpProjBase.getInvestmentCountStr(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_proj_investment_money"), oldSpProjBase.getInvestmentMoneyStr(true), newSpProjBase.getInvestmentMoneyStr(true), rb, true);
		// A store call is made only when at least one entry was appended, so an unchanged record
		// leaves no empty log row.
		if(logs.length() > 0) {
			// The project's object key from the new copy identifies what the log belongs to.
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpProjBase.getProjObjKey(), logs);
		}
	}
	
	@Override
	public void makeSpBudgetExpenditureModLogs(Company company, User user, SpBudgetExpenditure oldSpBe, SpBudgetExpenditure newSpBe) throws ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		if(oldSpBe == null || newSpBe == null) return;
		StringBuilder logs = new StringBuilder();
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_plan_gov_fund"), oldSpBe.getPlanGovFundStr(true), newSpBe.getPlanGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_plan_owned_fund"), oldSpBe.getPlanOwnedFundStr(true), newSpBe.getPlanOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_plan_fund_sum"), oldSpBe.getPlanFundSumStr(true), newSpBe.getPlanFundSumStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_actual_gov_fund"), oldSpBe.getActualGovFundStr(true), newSpBe.getActualGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_actual_owned_fund"), oldSpBe.getActualOwnedFundStr(true), newSpBe.getActualOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_actual_fund_sum"), oldSpBe.getActualFundSumStr(true), newSpBe.getActualFundSumStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_difference_gov_fund"), oldSpBe.getDifferenceGovFundStr(true), newSpBe.getDifferenceGovFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_difference_owned_fund"), oldSpBe.getDifferenceOwnedFundStr(true), newSpBe.getDifferenceOwnedFundStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_difference_fund_sum"), oldSpBe.getDifferenceFundSumStr(true), newSpBe.getDifferenceFundSumStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_be_difference_description"), oldSpBe.getDifferenceDescription(), newSpBe.getDifferenceDescription(), rb, true);
		// The header line is built only when there are entries, so it never appears alone.
		if(logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			// The subject label is looked up from the old copy's budget subject by appending it to
			// the key prefix. If the subject has no key in the bundle, getString fails and nothing
			// is logged.
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_be_service"), rb.getString("wm.label.sp_budget.subject." + oldSpBe.getBudgetSubject())));
			// A newline separates the header from the entries that follow it.
			resultLogs.append("\n");
			resultLogs.append(logs);
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpBe.getExpenditureKey(), resultLogs);
		}
	}
	
	@Override	
	public void makeSpWorkingProgressModLogs(Company company, User user, WorkPackage wp, SpWorkingProgress oldSpWp, SpWorkingProgress newSpWp) throws ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		// Unlike the other methods, the old copy may be null here. wp is required because its
		// summary forms the header line.
		if(wp == null || newSpWp == null) return;
		StringBuilder logs = new StringBuilder();
		// When there is no old copy, each field is compared against an empty string. For example,
		// a new note "done" is compared with "" on the old side.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_executive_summary"), oldSpWp != null ? oldSpWp.getExecutiveSummary() : "", newSpWp.getExecutiveSummary(), rb, true);
		// Only the old side is guarded. The new copy's date getters must return non-null or
		// toString throws.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_actual_start"), oldSpWp != null ? oldSpWp.getActualStartDay().toString() : "", newSpWp.getActualStartDay().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_actual_finish"), oldSpWp != null ? oldSpWp.getActualFinishDay().toString() : "", newSpWp.getActualFinishDay().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_actual_progress"), oldSpWp != null ? oldSpWp.getActualProgressStr(true) : "", newSpWp.getActualProgressStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_wp_note"), oldSpWp != null ? oldSpWp.getNote() : "", newSpWp.getNote(), rb, true);
		if(logs.length() > 0) {
			StringBuilder resultLogs = new StringBuilder();
			// The work package summary from topicIF names which package changed, in the same
			// bundle as the labels.
			LogUtil.addLogMsg(resultLogs, String.format("%s %s: %s", rb.getString("log.changed"), rb.getString("wm.label.sp_wp"), topicIF.getWorkPackageSummary(rb, false, wp)));
			resultLogs.append("\n");
			resultLogs.append(logs);
			// The log is keyed by the new copy's progress key, which is present whether or not
			// there was an old copy.
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpWp.getProgressKey(), resultLogs);
		}
	}
	
	@Override
	public void makeSpManpowerRequirementChangeModLogs(Company company, User user, SpManpowerRequirementChange oldSpMrc, SpManpowerRequirementChange newSpMrc) throws ServerException {
		final CtuResourceBundle rb = user.getResourceBundle();
		if(oldSpMrc == null || newSpMrc == null) return;
		StringBuilder logs = new StringBuilder();
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_identification_numbers"), oldSpMrc.getIdentificationNumbers(), newSpMrc.getIdentificationNumbers(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_nationality"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_nationality", oldSpMrc.getNationality()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_nationality", newSpMrc.getNationality()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_gender"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_gender", oldSpMrc.getGender()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_gender", newSpMrc.getGender()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_name"), oldSpMrc.getName(), newSpMrc.getName(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_education_qualifications"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_education_qualifications", oldSpMrc.getEducationQualifications()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_education_qualifications", newSpMrc.getEducationQualifications()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_graduation_year"), oldSpMrc.getGraduationYearStr(), newSpMrc.getGraduationYearStr(), rb, true);
		// Graduation month is passed with no bundle and no key prefix, unlike the coded fields
		// around it.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_graduation_month"), makeStringByResourceBundleWithoutNull(null, null, oldSpMrc.getGraduationMonth()), makeStringByResourceBundleWithoutNull(null, null, newSpMrc.getGraduationMonth()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_experience"), oldSpMrc.getExperience(), newSpMrc.getExperience(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_working_seniority"), oldSpMrc.getWorkingSeniorityStr(true), newSpMrc.getWorkingSeniorityStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_official_rank"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_official_rank", oldSpMrc.getOfficialRank()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_official_rank", newSpMrc.getOfficialRank()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_post"), oldSpMrc.getPost(), newSpMrc.getPost(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_invested_month"), oldSpMrc.getInvestedMonthStr(true), newSpMrc.getInvestedMonthStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mr_employed_state"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_employed_state", oldSpMrc.getEmployedState()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mr_employed_state", newSpMrc.getEmployedState()), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_changed_month"), oldSpMrc.getChangedMonthStr(true), newSpMrc.getChangedMonthStr(true), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_changed_reason"), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mrc_changed_reason", oldSpMrc.getChangedReason()), makeStringByResourceBundleWithoutNull(rb, "wm.label.sp_mrc_changed_reason", newSpMrc.getChangedReason()), rb, true);
		// toString is called on both copies' dates, so neither getChangedAtDay may return null.
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_changed_at"), oldSpMrc.getChangedAtDay().toString(), newSpMrc.getChangedAtDay().toString(), rb, true);
		LogUtil.makeChangeLog(logs, rb.getString("wm.label.sp_mrc_changed_note"), oldSpMrc.getChangedNote(), newSpMrc.getChangedNote(), rb, true);
		if(logs.length() > 0) {
			// Unlike the budget and work-progress logs, this one has no header line, so the stored
			// text is the field entries alone, keyed by the new copy's manpower key.
			createSpModLogs(null, company.getCompanyKey(), user.getUserKey(), newSpMrc.getManpowerKey(), logs);
		}
	}
}
