/*
 * Builds an in-memory record of one project version from the current row of a JDBC ResultSet,
 * adding contact, funding, counseling, training and investment columns to what ProjectBase reads.
 * The constructor reads each column once and turns SQL null text into empty strings. It then calls
 * init() to turn the three integer date columns into CtuDate objects. After construction the
 * private fields are only read: toFormSetting copies values as strings into a FormSetting, the
 * *Str getters format numbers for display, and the boolean helpers test one-letter flag columns.
 * Most amount and count fields equal to -99999 are shown as empty strings and left out of the
 * totals.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.servlet.FormSetting;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Read-only view of one version row, adding version-state rules and display helpers to
 * ProjectBase.
 */
public class SPProjectBase extends ProjectBase {
	/**
	 * Compared with ProjectBase.getLatestVersion() to tell whether this row is the newest version;
	 * 0 picks the plain signed title in getVersionTitle.
	 */
	private int version;
	private String versionType;
	private String versionBeingVerifiedFlag;
	private String isVersionArchivedFlag;
	/**
	 * Chooses the budget behaviour: 0 turns the budget off in isSpBudgetEnabled, and 1, 2 and 3
	 * map to a first subject order in getFirstNonPseudoBudgetSubjectOrderByValuateType.
	 */
	private int valuateType;
	/**
	 * The three integer dates are kept raw and also parsed into CtuDate fields by init().
	 */
	private int duringStartDate;
	private int duringEndDate;
	private double participantsCount;
	private String contactTitle;
	private String contactName;
	private String contactPhone;
	private String contactPhoneExt;
	private String contactFax;
	private String contactEmail;
	private String contactAddress;
	private String commonBidder;
	/**
	 * 2 means the unit name is the free text in commissionedUnitExt; other positive values select
	 * a resource-bundle label.
	 */
	private int commissionedUnit;
	private String commissionedUnitExt;
	private String undertakeUnit;
	private String undertaker;
	private int planType;
	private int contractDate;
	private double govCommissionedFund;
	private double govGrantsFund;
	private double govOthersFund;
	private double govOwnedFund;
	private double ordinaryExpenditure;
	private double capitalExpenditure;
	private int counselingUnitsNumbers;
	private int counselingUnitsCount;
	private double planCostReduced;
	private double planOutputAdded;
	private double counselingGovFund;
	private double counselingOwnedFund;
	private int onJobCount;
	private int onJobPeople;
	private int onJobHours;
	private double onJobMaterialUpdateRate;
	private int trainingCount;
	private int trainingPeople;
	private int trainingHours;
	private double trainingMaterialUpdateRate;
	private double trainingGovFund;
	private double trainingOwnedFund;
	private int investmentCount;
	private double investmentMoney;
	/**
	 * One-letter flags; only the exact value "Y" counts as set.
	 */
	private String hasCounselingFlag;
	private String hasTrainingFlag;
	private String hasInvestmentFlag;
	private String subcontractEnabledFlag;
	/**
	 * Compared with "M", "S" and "U" by the period helpers; any other value makes all three return
	 * false.
	 */
	private String reportPeriod;
	
	/**
	 * Must be given a ResultSet already positioned on a row. A missing column makes the getters
	 * throw SQLException, which is passed to the caller.
	 */
	public SPProjectBase(ResultSet _rs) throws SQLException {
		super(_rs);
		
		// JDBC getInt and getDouble return 0 for SQL NULL, so a null numeric column becomes 0, not
		// -99999, and will be formatted and summed as zero.
		version = _rs.getInt("version");
		// Every text field goes through toNotNullValue, so the flag and contact getters never
		// return null after construction.
		versionType = toNotNullValue(_rs.getString("version_type"));
		versionBeingVerifiedFlag = toNotNullValue(_rs.getString("versionBeingVerifiedFlag"));
		isVersionArchivedFlag = toNotNullValue(_rs.getString("isVersionArchivedFlag"));
		valuateType = _rs.getInt("valuate_type");
		duringStartDate = _rs.getInt("during_start_date");
		duringEndDate = _rs.getInt("during_end_date");
		participantsCount = _rs.getDouble("participants_count");
		contactTitle = toNotNullValue(_rs.getString("contact_title"));
		contactName = toNotNullValue(_rs.getString("contact_name"));		
		contactPhone = toNotNullValue(_rs.getString("contact_phone"));
		contactPhoneExt = toNotNullValue(_rs.getString("contact_phone_ext"));
		contactFax = toNotNullValue(_rs.getString("contact_fax"));
		contactEmail = toNotNullValue(_rs.getString("contact_email"));
		contactAddress = toNotNullValue(_rs.getString("contact_address"));
		commonBidder = toNotNullValue(_rs.getString("common_bidder"));
		commissionedUnit = _rs.getInt("commissioned_unit");
		commissionedUnitExt = toNotNullValue(_rs.getString("commissioned_unit_ext"));
		undertakeUnit = toNotNullValue(_rs.getString("undertake_unit"));
		undertaker = toNotNullValue(_rs.getString("undertaker"));
		planType = _rs.getInt("plan_type");
		contractDate = _rs.getInt("contract_date");
		govCommissionedFund = _rs.getDouble("gov_commissioned_fund");
		govGrantsFund = _rs.getDouble("gov_grants_fund");
		govOthersFund = _rs.getDouble("gov_others_fund");
		govOwnedFund = _rs.getDouble("gov_owned_fund");
		ordinaryExpenditure = _rs.getDouble("ordinary_expenditure");
		capitalExpenditure = _rs.getDouble("capital_expenditure");
		counselingUnitsNumbers = _rs.getInt("counseling_units_numbers");
		counselingUnitsCount = _rs.getInt("counseling_units_count");
		planCostReduced = _rs.getDouble("plan_cost_reduced");
		planOutputAdded = _rs.getDouble("plan_output_added");
		counselingGovFund = _rs.getDouble("counseling_gov_fund");
		counselingOwnedFund = _rs.getDouble("counseling_owned_fund");
		onJobCount = _rs.getInt("on_job_count");
		onJobPeople = _rs.getInt("on_job_people");
		onJobHours = _rs.getInt("on_job_hours");
		onJobMaterialUpdateRate = _rs.getDouble("on_job_material_update_rate");
		trainingCount = _rs.getInt("training_count");
		trainingPeople = _rs.getInt("training_people");
		trainingHours = _rs.getInt("training_hours");
		trainingMaterialUpdateRate = _rs.getDouble("training_material_update_rate");
		trainingGovFund = _rs.getDouble("training_gov_fund");
		trainingOwnedFund = _rs.getDouble("training_owned_fund");
		investmentCount = _rs.getInt("investment_count");
		investmentMoney = _rs.getDouble("investment_money");
		hasCounselingFlag = toNotNullValue(_rs.getString("has_counseling_flag"));
		hasTrainingFlag = toNotNullValue(_rs.getString("has_training_flag"));
		hasInvestmentFlag = toNotNullValue(_rs.getString("has_investment_flag"));
		subcontractEnabledFlag = toNotNullValue(_rs.getString("subcontract_enabled_flag"));
		reportPeriod = toNotNullValue(_rs.getString("rpt_period"));
		
		// Must run after the date ints are read. The CtuDate field initializers run before this
		// constructor body resumes after super(), so init() overwrites their defaults.
		init();
	}
	
	/**
	 * Maps SQL NULL to the empty string so that later equals checks and form values need no null
	 * handling.
	 */
	private String toNotNullValue(String value) {
		return (value != null) ? value : "";
	}
	
	/**
	 * Default CtuDate values stay in place whenever init() cannot parse the matching integer date.
	 */
	private CtuDate duringStartCtuDate = new CtuDate();
	private CtuDate duringEndCtuDate = new CtuDate();
	private CtuDate contractCtuDate = new CtuDate();
	
	/**
	 * Each date is parsed in its own try, so one bad value does not stop the other two; any
	 * exception is swallowed and the default CtuDate is kept.
	 */
	private void init() {
		try { duringStartCtuDate = new CtuDate(duringStartDate); } catch(Exception ex) {}
		try { duringEndCtuDate = new CtuDate(duringEndDate); } catch(Exception ex) {}
		try { contractCtuDate = new CtuDate(contractDate); } catch(Exception ex) {}
	}
	
	/**
	 * Calls the base class first, then adds this row's fields, so a key written here replaces any
	 * same-named key the base class wrote.
	 */
	@Override
	public void toFormSetting(FormSetting fs) {
		super.toFormSetting(fs);
		
		fs.put("valuate_type", "" + valuateType);
		// Dates go in as CtuDate.toString() of the parsed value, not the raw int, so an
		// unparseable date shows as the default CtuDate text.
		fs.put("during_start_date", duringStartCtuDate.toString());
		fs.put("during_end_date", duringEndCtuDate.toString());
		// Numbers are formatted with isShowThousand false, so form inputs carry no thousands
		// separators; -99999 fields become empty strings.
		fs.put("participants_count", getParticipantsCountStr(false));
		fs.put("contact_title", contactTitle);
		fs.put("contact_name", contactName);		
		fs.put("contact_phone", contactPhone);
		fs.put("contact_phone_ext", contactPhoneExt);
		fs.put("contact_fax", contactFax);
		fs.put("contact_email", contactEmail);
		fs.put("contact_address", contactAddress);
		fs.put("common_bidder", commonBidder);
		fs.put("commissioned_unit", "" + commissionedUnit);
		fs.put("commissioned_unit_ext", commissionedUnitExt);
		fs.put("undertake_unit", undertakeUnit);
		fs.put("undertaker", undertaker);
		fs.put("plan_type", "" + planType);
		fs.put("contract_date", contractCtuDate.toString());
		
		fs.put("ordinary_expenditure", getOrdinaryExpenditureStr(false));
		fs.put("capital_expenditure", getCapitalExpenditureStr(false));
		
		fs.put("counseling_units_numbers", getCounselingUnitsNumbersStr());
		fs.put("counseling_units_count", getCounselingUnitsCountStr());
		fs.put("plan_cost_reduced", getPlanCostReducedStr(false));
		fs.put("plan_output_added", getPlanOutputAddedStr(false));
		fs.put("counseling_gov_fund", getCounselingGovFundStr(false));
		fs.put("counseling_owned_fund", getCounselingOwnedFundStr(false));
		fs.put("on_job_count", getOnJobCountStr());
		fs.put("on_job_people", getOnJobPeopleStr());
		fs.put("on_job_hours", getOnJobHoursStr());
		fs.put("on_job_material_update_rate", getOnJobMaterialUpdateRateStr(false));
		fs.put("training_count", getTrainingCountStr());
		fs.put("training_people", getTrainingPeopleStr());
		fs.put("training_hours", getTrainingHoursStr());
		fs.put("training_material_update_rate", getTrainingMaterialUpdateRateStr(false));
		fs.put("training_gov_fund", getTrainingGovFundStr(false));
		fs.put("training_owned_fund", getTrainingOwnedFundStr(false));
		fs.put("investment_count", getInvestmentCountStr());
		fs.put("investment_money", getInvestmentMoneyStr(false));
		fs.put("has_counseling_flag", hasCounselingFlag);
		fs.put("has_training_flag", hasTrainingFlag);
		fs.put("has_investment_flag", hasInvestmentFlag);
		fs.put("rpt_period", reportPeriod);
	}
	
	/**
	 * Only an exact "Y" returns true; "y", "N" and "" all return false.
	 */
	public boolean hasCounseling() {
		return (hasCounselingFlag != null && hasCounselingFlag.equals("Y"));
	}
	
	public boolean hasTraining() {
		return (hasTrainingFlag != null && hasTrainingFlag.equals("Y"));
	}

	public boolean hasInvestment() {
		return (hasInvestmentFlag != null && hasInvestmentFlag.equals("Y"));
	}
	
	/**
	 * Monthly when the period is "M".
	 */
	public boolean isMonthPeriod() {
		return (reportPeriod != null && reportPeriod.equals("M"));
	}
	
	/**
	 * Quarterly when the period is "S".
	 */
	public boolean isQuarterlyPeriod() {
		return (reportPeriod != null && reportPeriod.equals("S"));
	}
	
	public boolean isUserDefinedPeriod() {
		return (reportPeriod != null && reportPeriod.equals("U"));
	}
	
	/**
	 * Relies on getLatestVersion() from the base class; matches only when this row's version
	 * number equals it.
	 */
	public boolean isVersionLatest() {
		return version == getLatestVersion();
	}
	
	/**
	 * isVersionSigned is checked first, so getLatestVersion is only consulted for signed rows.
	 */
	public boolean isVersionLatestAndSigned() {
		return isVersionSigned() && isVersionLatest();
	}
	
	public boolean isSubcontractEnabled() {
		return (subcontractEnabledFlag != null && subcontractEnabledFlag.equals("Y"));
	}
	
	/**
	 * Adds the commissioned, grants and others funds, plus the owned fund when asked, skipping any
	 * equal to -99999. Example: 100, -99999, 50 and owned 20 give 170 with isIncludeOwned true and
	 * 150 with false.
	 */
	public double getGovFundTotal(boolean isIncludeOwned) {
		double govFundTotal = 0.00D;
		
		// The test is exact equality, which holds for -99999 read back from the column.
		if(govCommissionedFund != -99999D) {
			govFundTotal += govCommissionedFund;
		}
		
		if(govGrantsFund != -99999D) {
			govFundTotal += govGrantsFund;
		}
		
		if(govOthersFund != -99999D) {
			govFundTotal += govOthersFund;
		}
		
		// isIncludeOwned is checked first, so the owned fund is ignored completely when it is
		// false.
		if(isIncludeOwned && govOwnedFund != -99999D) {
			govFundTotal += govOwnedFund;
		}
		
		return govFundTotal;
	}

	/**
	 * Sum of ordinary and capital expenditure, leaving out either one when it equals -99999; both
	 * -99999 gives 0.0.
	 */
	public double getGovExpenditureTotal() {
		double govExpenditureTotal = 0.00D;
		
		if(ordinaryExpenditure != -99999D) {
			govExpenditureTotal += ordinaryExpenditure;
		}
		
		if(capitalExpenditure != -99999D) {
			govExpenditureTotal += capitalExpenditure;
		}
		
		return govExpenditureTotal;
	}
	
	/**
	 * Returns the shared CtuDate instance built by init(), not a copy.
	 */
	public CtuDate getDuringStartCtuDate() {
		return duringStartCtuDate;
	}
	
	public CtuDate getDuringEndCtuDate() {
		return duringEndCtuDate;
	}

	public CtuDate getContractCtuDate() {
		return contractCtuDate;
	}
	
	/**
	 * Participant count and the two material update rates are formatted to 2 decimals; the fund
	 * and money amounts use 3.
	 */
	public String getParticipantsCountStr(boolean isShowThousand) {
		return (participantsCount != -99999D) ? FormSetting.formatDouble(participantsCount, isShowThousand, 2) : "";
	}

	public String getGovCommissionedFundStr(boolean isShowThousand) {
		return (govCommissionedFund != -99999D) ? FormSetting.formatDouble(govCommissionedFund, isShowThousand, 3) : "";
	}

	public String getGovGrantsFundStr(boolean isShowThousand) {
		return (govGrantsFund != -99999D) ? FormSetting.formatDouble(govGrantsFund, isShowThousand, 3) : "";
	}

	public String getGovOthersFundStr(boolean isShowThousand) {
		return (govOthersFund != -99999D) ? FormSetting.formatDouble(govOthersFund, isShowThousand, 3) : "";
	}

	public String getGovOwnedFundStr(boolean isShowThousand) {
		return (govOwnedFund != -99999D) ? FormSetting.formatDouble(govOwnedFund, isShowThousand, 3) : "";
	}
	
	public String getOrdinaryExpenditureStr(boolean isShowThousand) {
		return (ordinaryExpenditure != -99999D) ? FormSetting.formatDouble(ordinaryExpenditure, isShowThousand, 3) : "";
	}

	public String getCapitalExpenditureStr(boolean isShowThousand) {
		return (capitalExpenditure != -99999D) ? FormSetting.formatDouble(capitalExpenditure, isShowThousand, 3) : "";
	}

	/**
	 * Integer counts are turned into plain strings with no grouping, or into "" when -99999.
	 */
	public String getCounselingUnitsNumbersStr() {
		return (counselingUnitsNumbers != -99999) ? ("" + counselingUnitsNumbers) : "";
	}

	public String getCounselingUnitsCountStr() {
		return (counselingUnitsCount != -99999) ? ("" + counselingUnitsCount) : "";
	}

	public String getPlanCostReducedStr(boolean isShowThousand) {
		return (planCostReduced != -99999D) ? FormSetting.formatDouble(planCostReduced, isShowThousand, 3) : "";
	}

	public String getPlanOutputAddedStr(boolean isShowThousand) {
		return (planOutputAdded != -99999D) ? FormSetting.formatDouble(planOutputAdded, isShowThousand, 3) : "";
	}
	
	public String getCounselingGovFundStr(boolean isShowThousand) {
		return (counselingGovFund != -99999D) ? FormSetting.formatDouble(counselingGovFund, isShowThousand, 3) : "";
	}

	public String getCounselingOwnedFundStr(boolean isShowThousand) {
		return (counselingOwnedFund != -99999D) ? FormSetting.formatDouble(counselingOwnedFund, isShowThousand, 3) : "";
	}

	public String getOnJobCountStr() {
		return (onJobCount != -99999) ? ("" + onJobCount) : "";
	}

	public String getOnJobPeopleStr() {
		return (onJobPeople != -99999) ? ("" + onJobPeople) : "";
	}

	public String getOnJobHoursStr() {
		return (onJobHours != -99999) ? ("" + onJobHours) : "";
	}

	public String getOnJobMaterialUpdateRateStr(boolean isShowThousand) {
		return (onJobMaterialUpdateRate != -99999D) ? FormSetting.formatDouble(onJobMaterialUpdateRate, isShowThousand, 2) : "";
	}

	public String getTrainingCountStr() {
		return (trainingCount != -99999) ? ("" + trainingCount) : "";
	}

	public String getTrainingPeopleStr() {
		return (trainingPeople != -99999) ? ("" + trainingPeople) : "";
	}

	public String getTrainingHoursStr() {
		return (trainingHours != -99999) ? ("" + trainingHours) : "";
	}

	public String getTrainingMaterialUpdateRateStr(boolean isShowThousand) {
		return (trainingMaterialUpdateRate != -99999D) ? FormSetting.formatDouble(trainingMaterialUpdateRate, isShowThousand, 2) : "";
	}

	public String getTrainingGovFundStr(boolean isShowThousand) {
		return (trainingGovFund != -99999D) ? FormSetting.formatDouble(trainingGovFund, isShowThousand, 3) : "";
	}

	public String getTrainingOwnedFundStr(boolean isShowThousand) {
		return (trainingOwnedFund != -99999D) ? FormSetting.formatDouble(trainingOwnedFund, isShowThousand, 3) : "";
	}

	public String getInvestmentCountStr() {
		return (investmentCount != -99999) ? ("" + investmentCount) : "";
	}

	public String getInvestmentMoneyStr(boolean isShowThousand) {
		return (investmentMoney != -99999D) ? FormSetting.formatDouble(investmentMoney, isShowThousand, 3) : "";
	}
	
	/**
	 * Overrides the base versions with values read from this row's own version columns.
	 */
	@Override
	public int getVersion() {
		return version;
	}
	
	/**
	 * Signed when version_type is "S".
	 */
	@Override
	public boolean isVersionSigned() {
		return (versionType != null && versionType.equals("S"));
	}
	
	@Override
	public boolean isVersionArchived() {
		return (isVersionArchivedFlag != null && isVersionArchivedFlag.equals("Y"));
	}
	
	@Override
	public boolean isVersionBeingVerified() {
		return (versionBeingVerifiedFlag != null && versionBeingVerifiedFlag.equals("Y")); 
	}
	
	/**
	 * udaSet values -1, 0, 106, 107 and 108 need canManage and also an unsigned, unverified,
	 * unarchived version. Any other udaSet leaves the result true. Example: udaSet 107, canManage
	 * true and a signed version gives false; udaSet 5 gives true in every state.
	 */
	@Override
	public boolean isVersionEditable(int udaSet, boolean canManage) {
		boolean isVersionEditable = true;
		
		switch(udaSet) {
		case -1:
		case 0:
		case 106:
		case 107:
		case 108:
			if(!canManage) {
				isVersionEditable = false;
			} else {
				isVersionEditable = (!isVersionSigned() && !isVersionBeingVerified() && !isVersionArchived());
			}
			break;
		}
		
		return isVersionEditable;
	}
	
	@Override
	public String getReportPeriod() {
		return reportPeriod;
	}
	
	/**
	 * Picks a label by state: unsigned gives draft or verifying; signed version 0 gives the signed
	 * label; a signed later version puts rb.getOfficialNumber(version) into the changed-version
	 * format string.
	 */
	public String getVersionTitle(CtuResourceBundle rb) {
		String result = "";
		
		if(!isVersionSigned()) {
			if(!isVersionBeingVerified()) {
				// Draft
				result = rb.getString("wm.label.sp_version_draft");
			} else {
				// Verifying
				result = rb.getString("wm.label.sp_version_verifying");
			}
		} else { // Signed
			// The changed-version label string must hold one format placeholder for String.format
			// to fill.
			if(version == 0) {
				// Signed
				result = rb.getString("wm.label.sp_version_signed");
			} else {
				// Changed version, with its official number
				result = String.format(rb.getString("wm.label.sp_version_changed"), rb.getOfficialNumber(version));
			}
		}
		
		return result;
	}
	
	/**
	 * Returns "" for 0 or a negative unit. Unit 2 returns commissionedUnitExt as stored. Other
	 * units look up a key ending in the number, so unit 1 reads
	 * "wm.label.sp_proj_commissioned_unit_1".
	 */
	public String getCommissionedUnitName(CtuResourceBundle rb) {
		String result = "";
		
		if(commissionedUnit > 0) {
			if(commissionedUnit == 2) {
				result = commissionedUnitExt;
			} else {
				result = rb.getString("wm.label.sp_proj_commissioned_unit_" + commissionedUnit);
			}
		}
		
		return result;
	}
	
	/**
	 * The raw getters return the stored values unchanged, including -99999 and the raw yyyy-style
	 * integers before CtuDate parsing.
	 */
	public int getValuateType() {
		return valuateType;
	}

	public int getDuringStartDate() {
		return duringStartDate;
	}
	
	public int getDuringEndDate() {
		return duringEndDate;
	}
	
	/**
	 * Unlike getParticipantsCountStr, this may return -99999 as is.
	 */
	public double getParticipantsCount() {
		return participantsCount;
	}
	
	public String getContactTitle() {
		return contactTitle;
	}
	
	public String getContactName() {
		return contactName;
	}
	
	public String getContactPhone() {
		return contactPhone;
	}
	
	public String getContactPhoneExt() {
		return contactPhoneExt;
	}
	
	public String getContactFax() {
		return contactFax;
	}
	
	public String getContactEmail() {
		return contactEmail;
	}
	
	public String getContactAddress() {
		return contactAddress;
	}
	
	public String getCommonBidder() {
		return commonBidder;
	}
	
	public int getCommissionedUnit() {
		return commissionedUnit;
	}
	
	public String getCommissionedUnitExt() {
		return commissionedUnitExt;
	}
	
	public String getUndertakeUnit() {
		return undertakeUnit;
	}
	
	public String getUndertaker() {
		return undertaker;
	}
	
	public int getPlanType() {
		return planType;
	}
	
	public int getContractDate() {
		return contractDate;
	}
	
	public double getGovCommissionedFund() {
		return govCommissionedFund;
	}
	
	public double getGovGrantsFund() {
		return govGrantsFund;
	}
	
	public double getGovOthersFund() {
		return govOthersFund;
	}
	
	public double getGovOwnedFund() {
		return govOwnedFund;
	}
	
	public double getOrdinaryExpenditure() {
		return ordinaryExpenditure;
	}
	
	public double getCapitalExpenditure() {
		return capitalExpenditure;
	}
	
	public int getCounselingUnitsNumbers() {
		return counselingUnitsNumbers;
	}
	
	public int getCounselingUnitsCount() {
		return counselingUnitsCount;
	}

	public double getPlanCostReduced() {
		return planCostReduced;
	}

	public double getPlanOutputAdded() {
		return planOutputAdded;
	}
	
	public double getCounselingGovFund() {
		return counselingGovFund;
	}
	
	public double getCounselingOwnedFund() {
		return counselingOwnedFund;
	}
	
	public int getOnJobCount() {
		return onJobCount;
	}
	
	public int getOnJobPeople() {
		return onJobPeople;
	}
	
	public int getOnJobHours() {
		return onJobHours;
	}
	
	public double getOnJobMaterialUpdateRate() {
		return onJobMaterialUpdateRate;
	}
	
	public int getTrainingCount() {
		return trainingCount;
	}
	
	public int getTrainingPeople() {
		return trainingPeople;
	}
	
	public int getTrainingHours() {
		return trainingHours;
	}
	
	public double getTrainingMaterialUpdateRate() {
		return trainingMaterialUpdateRate;
	}
	
	public double getTrainingGovFund() {
		return trainingGovFund;
	}
	
	public double getTrainingOwnedFund() {
		return trainingOwnedFund;
	}
	
	public int getInvestmentCount() {
		return investmentCount;
	}
	
	public double getInvestmentMoney() {
		return investmentMoney;
	}
	
	public String getHasCounselingFlag() {
		return hasCounselingFlag;
	}
	
	public String getHasTrainingFlag() {
		return hasTrainingFlag;
	}
	
	public String getHasInvestmentFlag() {
		return hasInvestmentFlag;
	}
	
	public String getSubcontractEnabledFlag() {
		return subcontractEnabledFlag;
	}
	
	/**
	 * Budget is off only when valuateType is 0; every other value, including negatives, turns it
	 * on.
	 */
	public boolean isSpBudgetEnabled() {
		boolean result = true;
		
		switch(valuateType) {
		case 0:
			result = false;
			break;
		default:
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Maps valuateType 1 to 2, and 2 or 3 to 1; any other value, 0 included, returns 0.
	 */
	public int getFirstNonPseudoBudgetSubjectOrderByValuateType() {
		int result = 0;
		
		switch(valuateType) {
		case 1:
			result = 2;
			break;
		case 2:
			result = 1;
			break;
		case 3:
			result = 1;
			break;
		}
		
		return result;
	}
}
