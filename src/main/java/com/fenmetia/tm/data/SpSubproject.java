/*
 * Holds one read-only row of subproject data with its version flags and twelve fund amounts, built
 * from a JDBC ResultSet whose columns must arrive in the fixed order the constructor reads. Fund
 * amounts use -99999 as a no-value marker. The *Str getters turn it into an empty string and the
 * two *Value getters into a caller's default, while the plain double getters return it unchanged.
 * toFormSetting copies the editable fields into a FormSetting under suffixed keys, and
 * getOriginalLaborTaskName resolves the stored task key against a Project. String getters return
 * an empty string instead of null, so callers need no null checks.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

/**
 * Every field is final, so an instance never changes after the constructor; reflecting a changed
 * row needs a new instance.
 */
public class SpSubproject {

	private final int projObjKey;
	private final int parentObjKey;
	private final int version;
	private final String versionType;
	private final String versionBeingVerifiedFlag;//Y is verified，N is not yet
	private final String isVersionArchivedFlag;

	private final int subprojectKey;
	private final int createdBy;
	private final String createdByID;
	private final String createdByName;
	private final Timestamp createdAt;
	private final String subprojectSummary;
	private final String subprojectUnit;
	private final String note;
	private final double commissionedFund;        // 委辦費(每年執行概要)
	private final double ownedFund;         // 自辦費(每年執行概要)
	private final double salaryCommissionedFund;  // 業務人事費(每年執行概要)
	private final double salaryOwnedFund;   // 業務人事費(每年執行概要)
	private final double managementCommissionedFund; // 行政管理費(每年執行概要)
	private final double managementOwnedFund; // 行政管理費(每年執行概要)
	private final double othersCommissionedFund;    // 其他(每年執行概要)
	private final double othersOwnedFund;   // 其他(每年執行概要)
	private final double businessTaxCommissionedFund;       // 營業稅(每年執行概要)
	private final double businessTaxOwnedFund;       // 營業稅(每年執行概要)
	private final double publicCommissionedFund;        // 公訂鐘點費(每年執行概要)
	private final double publicOwnedFund;   // 公訂鐘點費(每年執行概要)
	/**
	 * Zero or a negative value means no linked task, and getOriginalLaborTaskName then returns an
	 * empty string.
	 */
	private final int originalLaborTaskKey; // 每年執行概要的「子計畫」的登入者若是政府機關時，每年執行概要的「子計畫」要與人力表的子計畫名稱做 mapping
	private final int seqNo;
	private final String isArchivedFlag;

	/**
	 * Reads columns by position from 1 to 29, so the query's select list must keep exactly this
	 * order; adding or moving a column shifts every later field. Each value is read through
	 * CtuResultSetAdapter, and a SQLException from any read stops construction.
	 */
	public SpSubproject(ResultSet rs) throws SQLException {
		CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);

        this.projObjKey = _rs.getInt(1);
        this.parentObjKey = _rs.getInt(2);
        this.version = _rs.getInt(3);
        this.versionType = _rs.getString(4);
        this.versionBeingVerifiedFlag = _rs.getString(5);//Y is verified，N is not yet
        this.isVersionArchivedFlag = _rs.getString(6);
        this.subprojectKey = _rs.getInt(7);
        this.createdBy = _rs.getInt(8);
        this.createdByID = _rs.getString(9);
        this.createdByName = _rs.getString(10);
        this.createdAt = _rs.getTimestamp(11);
        this.subprojectSummary = _rs.getString(12);
        this.subprojectUnit = _rs.getString(13);
        this.note = _rs.getString(14);
        this.commissionedFund = _rs.getDouble(15); // 委辦費(每年執行概要)
        this.ownedFund = _rs.getDouble(16); // 自辦費(每年執行概要)
        this.salaryCommissionedFund = _rs.getDouble(17); // 業務人事費(每年執行概要)
        this.salaryOwnedFund = _rs.getDouble(18); // 業務人事費(每年執行概要)
        this.managementCommissionedFund = _rs.getDouble(19); // 行政管理費(每年執行概要)
        this.managementOwnedFund = _rs.getDouble(20); // 行政管理費(每年執行概要)
        this.othersCommissionedFund = _rs.getDouble(21); // 其他(每年執行概要)
        this.othersOwnedFund = _rs.getDouble(22); // 其他(每年執行概要)
        this.businessTaxCommissionedFund = _rs.getDouble(23); // 營業稅(每年執行概要)
        this.businessTaxOwnedFund = _rs.getDouble(24); // 營業稅(每年執行概要)
        this.publicCommissionedFund = _rs.getDouble(25); // 公訂鐘點費(每年執行概要)
        this.publicOwnedFund = _rs.getDouble(26); // 公訂鐘點費(每年執行概要)
        this.originalLaborTaskKey  = _rs.getInt(27); // 每年執行概要的「子計畫」的登入者若是政府機關時，每年執行概要的「子計畫」要與人力表的子計畫名稱做 mapping
        this.seqNo = _rs.getInt(28);
        this.isArchivedFlag = _rs.getString(29);
    }

	/**
	 * Each key is a base name plus the suffix, so several subprojects can share one FormSetting
	 * when each call uses a different suffix; for example, suffix "_2" gives "note_2". Fund values
	 * go in with isShowThousand false, and a fund holding -99999 becomes an empty string. Summary,
	 * unit and note are put as stored and may be null. Identity, version and creator fields are
	 * not written.
	 */
	public void toFormSetting(FormSetting fs, String suffix) {
		fs.put("subproject_summary" + suffix, this.subprojectSummary);
		fs.put("subproject_unit" + suffix, this.subprojectUnit);
		fs.put("note" + suffix, this.note);
		fs.put("commissioned_fund" + suffix, this.getCommissionedFundStr(false));
		fs.put("owned_fund" + suffix, this.getOwnedFundStr(false));
		fs.put("salary_commissioned_fund" + suffix, this.getSalaryCommissionedFundStr(false));
		fs.put("salary_owned_fund" + suffix, this.getSalaryOwnedFundStr(false));
		fs.put("management_commissioned_fund" + suffix, this.getManagementCommissionedFundStr(false));
		fs.put("management_owned_fund" + suffix, this.getManagementOwnedFundStr(false));
		fs.put("others_commissioned_fund" + suffix, this.getOthersCommissionedFundStr(false));
		fs.put("others_owned_fund" + suffix, this.getOthersOwnedFundStr(false));
		fs.put("business_tax_commissioned_fund" + suffix, this.getBusinessTaxCommissionedFundStr(false));
		fs.put("business_tax_owned_fund" + suffix, this.getBusinessTaxOwnedFundStr(false));
		fs.put("public_commissioned_fund" + suffix, this.getPublicCommissionedFundStr(false));
		fs.put("public_owned_fund" + suffix, this.getPublicOwnedFundStr(false));
		// Integer fields are concatenated into strings, so a zero key is written as "0", not as an
		// empty value.
		fs.put("original_labor_task_key" + suffix, "" + this.originalLaborTaskKey);
		fs.put("seq_no" + suffix, "" + this.seqNo);
	}

	/**
	 * True only for an exact "Y"; null, "N" or a lowercase "y" all give false. The two flag
	 * methods below follow the same rule.
	 */
	public boolean isArchived() {
		return isArchivedFlag != null && isArchivedFlag.equals("Y");
	}

	public boolean isVersionArchived() {
		return isVersionArchivedFlag != null && isVersionArchivedFlag.equals("Y");
	}

	public boolean isVersionBeingVerified() {
		return versionBeingVerifiedFlag != null && versionBeingVerifiedFlag.equals("Y");
	}

	/**
	 * Returns the name of the task that originalLaborTaskKey points to in the given project. It
	 * returns an empty string when the project is null, the key is zero or negative, or the
	 * project has no such task.
	 */
	public String getOriginalLaborTaskName(Project project) {
		TaskBase taskBase = null;
		// The assignment sits inside the condition, so short-circuiting skips the lookup when the
		// project is null or the key is not positive.
		if(project != null && this.originalLaborTaskKey > 0 && (taskBase = project.getTaskByTaskObjKey(this.originalLaborTaskKey)) != null) {
			return taskBase.getName();
		}
		return "";
	}

	/**
	 * -99999 marks an absent amount and becomes an empty string. Any other value, zero included,
	 * goes to FormSetting.formatDouble with isShowThousand passed through. Every *Str getter below
	 * follows the same pattern.
	 */
	public String getCommissionedFundStr(boolean isShowThousand) {
		return this.commissionedFund != -99999?FormSetting.formatDouble(this.commissionedFund, isShowThousand, 3):"";
	}

	public String getOwnedFundStr(boolean isShowThousand) {
		return this.ownedFund != -99999?FormSetting.formatDouble(this.ownedFund, isShowThousand, 3):"";
	}

	public String getSalaryCommissionedFundStr(boolean isShowThousand) {
		return this.salaryCommissionedFund != -99999?FormSetting.formatDouble(this.salaryCommissionedFund, isShowThousand, 3):"";
	}

	public String getSalaryOwnedFundStr(boolean isShowThousand) {
		return this.salaryOwnedFund != -99999?FormSetting.formatDouble(this.salaryOwnedFund, isShowThousand, 3):"";
	}

	public String getManagementCommissionedFundStr(boolean isShowThousand) {
		return this.managementCommissionedFund != -99999?FormSetting.formatDouble(this.managementCommissionedFund, isShowThousand, 3):"";
	}

	public String getManagementOwnedFundStr(boolean isShowThousand) {
		return this.managementOwnedFund != -99999?FormSetting.formatDouble(this.managementOwnedFund, isShowThousand, 3):"";
	}

	public String getOthersCommissionedFundStr(boolean isShowThousand) {
		return this.othersCommissionedFund != -99999?FormSetting.formatDouble(this.othersCommissionedFund, isShowThousand, 3):"";
	}

	public String getOthersOwnedFundStr(boolean isShowThousand) {
		return this.othersOwnedFund != -99999?FormSetting.formatDouble(this.othersOwnedFund, isShowThousand, 3):"";
	}

	public String getBusinessTaxCommissionedFundStr(boolean isShowThousand) {
		return this.businessTaxCommissionedFund != -99999?FormSetting.formatDouble(this.businessTaxCommissionedFund, isShowThousand, 3):"";
	}

	public String getBusinessTaxOwnedFundStr(boolean isShowThousand) {
		return this.businessTaxOwnedFund != -99999?FormSetting.formatDouble(this.businessTaxOwnedFund, isShowThousand, 3):"";
	}

	public String getPublicCommissionedFundStr(boolean isShowThousand) {
		return this.publicCommissionedFund != -99999?FormSetting.formatDouble(this.publicCommissionedFund, isShowThousand, 3):"";
	}

	public String getPublicOwnedFundStr(boolean isShowThousand) {
		return this.publicOwnedFund != -99999?FormSetting.formatDouble(this.publicOwnedFund, isShowThousand, 3):"";
	}

	/**
	 * Returns the amount boxed, or defaultValue when it holds -99999. Passing 0D lets a sum treat
	 * an absent amount as zero, while passing null lets the caller tell absence apart. Only the
	 * commissioned and owned funds have such a getter here.
	 */
	public Double getCommissionedFundValue(Double defaultValue) {
		return this.commissionedFund != -99999?Double.valueOf(this.commissionedFund):defaultValue;
	}

	public Double getOwnedFundValue(Double defaultValue) {
		return this.ownedFund != -99999?Double.valueOf(this.ownedFund):defaultValue;
	}

	public int getProjObjKey() {
		return this.projObjKey;
	}

	public int getParentObjKey() {
		return this.parentObjKey;
	}

	public int getVersion() {
		return this.version;
	}

	/**
	 * String getters in this class map a null column to an empty string, so their result is never
	 * null.
	 */
	public String getVersionType() {
		return this.versionType == null?"":this.versionType;
	}

	public String getVersionBeingVerifiedFlag() {
		return this.versionBeingVerifiedFlag == null?"":this.versionBeingVerifiedFlag;
	}

	public String getIsVersionArchivedFlag() {
		return this.isVersionArchivedFlag == null?"":this.isVersionArchivedFlag;
	}

	public int getSubprojectKey() {
		return this.subprojectKey;
	}

	public int getCreatedBy() {
		return this.createdBy;
	}

	public String getCreatedByID() {
		return this.createdByID == null?"":this.createdByID;
	}

	public String getCreatedByName() {
		return this.createdByName == null?"":this.createdByName;
	}

	/**
	 * Returned as stored, without the null-to-empty handling the string getters apply.
	 */
	public Timestamp getCreatedAt() {
		return this.createdAt;
	}

	public String getSubprojectSummary() {
		return this.subprojectSummary == null?"":this.subprojectSummary;
	}

	public String getSubprojectUnit() {
		return this.subprojectUnit == null?"":this.subprojectUnit;
	}

	public String getNote() {
		return this.note == null?"":this.note;
	}

	/**
	 * The plain double getters return -99999 unchanged for an absent amount. Code that adds or
	 * displays amounts needs the *Str or *Value getters to handle the marker.
	 */
	public double getCommissionedFund() {
		return this.commissionedFund;
	}

	public double getOwnedFund() {
		return this.ownedFund;
	}

	public double getSalaryCommissionedFund() {
		return this.salaryCommissionedFund;
	}

	public double getSalaryOwnedFund() {
		return this.salaryOwnedFund;
	}

	public double getManagementCommissionedFund() {
		return this.managementCommissionedFund;
	}

	public double getManagementOwnedFund() {
		return this.managementOwnedFund;
	}

	public double getOthersCommissionedFund() {
		return this.othersCommissionedFund;
	}

	public double getOthersOwnedFund() {
		return this.othersOwnedFund;
	}

	public double getBusinessTaxCommissionedFund() {
		return this.businessTaxCommissionedFund;
	}

	public double getBusinessTaxOwnedFund() {
		return this.businessTaxOwnedFund;
	}

	public double getPublicCommissionedFund() {
		return this.publicCommissionedFund;
	}

	public double getPublicOwnedFund() {
		return this.publicOwnedFund;
	}

	public int getOriginalLaborTaskKey() {
		return this.originalLaborTaskKey;
	}

	public int getSeqNo() {
		return this.seqNo;
	}

	/**
	 * Returns the raw flag, or an empty string for null; isArchived gives the boolean form.
	 */
	public String getIsArchivedFlag() {
		return isArchivedFlag == null?"":isArchivedFlag;
	}

}
