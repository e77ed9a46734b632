/*
 * Holds one company's settings row (licence limits, enabled modules, language and time zone,
 * timesheet, alarm and login settings) and answers questions about it. An instance comes from a
 * ResultSet, from the all-arguments constructor, or empty and filled by setters; only the
 * ResultSet path builds the CompanyModuleInfo that toFormSetting reads. Many checks decode compact
 * encodings: options holds numeric feature codes found by substring search, pmFeatureSupports,
 * docReportSupports and docDeliverySupports hold letter flags, and languageSupport and
 * docCenterAccessControl hold small sums of 1, 2 and 4. The time zone, language and resource
 * bundle are worked out on first use and cached, so later setter calls do not refresh them. As a
 * FormBean the object copies its values into a FormSetting under input names and marks the names
 * recorded by markLabel, adding the bean serial number as a suffix when one is set.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Company implements Serializable, FormBean {

    public void setIcon1(String icon1) {
        this.icon1 = icon1;
    }

    /**
     * The icon values come only from the ResultSet constructor (by column name) or from these
     * setters. Like most String getters here, these turn a null field into an empty string so
     * callers need no null check.
     */
    public String getIcon1() {
        return (icon1 == null) ? "" : icon1;
    }

    public void setIcon2(String icon2) {
        this.icon2 = icon2;
    }

    public String getIcon2() {
        return (icon2 == null) ? "" : icon2;
    }

    public void setIcon3(String icon3) {
        this.icon3 = icon3;
    }

    public String getIcon3() {
        return (icon3 == null) ? "" : icon3;
    }

    /**
     * Copies each argument into its field with no checks. It leaves icon1 to icon3,
     * docXExpirationDate, authorizedOrgIds, docDeliverySupports, limitedNumberOfProject,
     * enableExchangeGradingMechanism, apiKey, multiModuleSetting and the two expiration times at
     * their defaults. It does not build companyModuleInfo, so getCompanyModuleInfo returns null,
     * and toFormSetting needs that object to be present.
     */
    public Company(int companyKey, String domainId, String companyId, String companyLicense,
                      String companyStatus, String companyRoles, String companyName, String companyAddress,
                      String timezoneId,
                      String language, String languageSupport, String pmFeatureSupports, String docReportSupports,
                      String companyHeader, String companyLogo, String labelAttr1, String labelAttr2, String labelAttr3,
                      String labelAttr4, String pricePlan, int expiration,
                      int namedUserLimit, int floatingUserLimit, int borrowedUserAccounts, int borrowedUserAccountDueDate,
                      int diskQuota,
                      BigDecimal diskUsage, String options, int spiOption, float spiWarningFactor,
                      float spiRemindingFactor, float cpiWarningFactor, float cpiRemindingFactor,
                      int workhoursPerDay, int overtimeLimit, int timesheetDueDay, int distributedDocServerLimit,
                      float basicRegularTimeCost, float basicOverTimeCost,
                      int docCenterObjKey, int docCenterAccessControl, int eztwBorrowedCounts,
                      String timesheetApprovalNeededFlag, String timesheetOvertimeNeededFlag, String timesheetMonthlyApprovalFlag,
                      String marsDueDayAlarmFlag, int daysBeforeDueToAlert, int daysBeforeDueToWarn, String meetingAlarmWhen,
                      String baselineDateByActualDate, String bottomClaim,
                      String topMenuLogo, String coverPic, String captchaEnabled, int loginLockedTime) {
        this.companyKey = companyKey;
        this.domainId = domainId;
        this.companyId = companyId;
        this.companyLicense = companyLicense;
        this.companyStatus = companyStatus;
        this.companyRoles = companyRoles;
        this.companyName = companyName;
        this.companyAddress = companyAddress;
        this.timezoneId = timezoneId;
        this.language = language;
        this.languageSupport = languageSupport;
        this.pmFeatureSupports = pmFeatureSupports;
        this.docReportSupports = docReportSupports;
        this.companyHeader = companyHeader;
        this.companyLogo = companyLogo;
        this.labelAttr1 = labelAttr1;
        this.labelAttr2 = labelAttr2;
        this.labelAttr3 = labelAttr3;
        this.labelAttr4 = labelAttr4;
        this.pricePlan = pricePlan;
        this.expiration = expiration;
        this.namedUserLimit = namedUserLimit;
        this.floatingUserLimit = floatingUserLimit;
        this.borrowedUserAccounts = borrowedUserAccounts;
        this.borrowedUserAccountDueDate = borrowedUserAccountDueDate;
        this.diskQuota = diskQuota;
        this.diskUsage = diskUsage;
        this.options = options;
        this.spiOption = spiOption;
        this.spiWarningFactor = spiWarningFactor;
        this.spiRemindingFactor = spiRemindingFactor;
        this.cpiWarningFactor = cpiWarningFactor;
        this.cpiRemindingFactor = cpiRemindingFactor;
        this.workhoursPerDay = workhoursPerDay;
        this.overtimeLimit = overtimeLimit;
        this.timesheetDueDay = timesheetDueDay;
        this.distributedDocServerLimit = distributedDocServerLimit;
        this.basicRegularTimeCost = basicRegularTimeCost;
        this.basicOverTimeCost = basicOverTimeCost;
        this.docCenterObjKey = docCenterObjKey;
        this.docCenterAccessControl = docCenterAccessControl;
        this.eztwBorrowedCounts = eztwBorrowedCounts;
        this.timesheetApprovalNeededFlag = timesheetApprovalNeededFlag;
        this.timesheetOvertimeNeededFlag = timesheetOvertimeNeededFlag;
        this.timesheetMonthlyApprovalFlag = timesheetMonthlyApprovalFlag;
        this.marsDueDayAlarmFlag = marsDueDayAlarmFlag;
        this.daysBeforeDueToAlert = daysBeforeDueToAlert;
        this.daysBeforeDueToWarn = daysBeforeDueToWarn;
        this.meetingAlarmWhen = meetingAlarmWhen;
        this.baselineDateByActualDate = baselineDateByActualDate;
        this.bottomClaim = bottomClaim;
        this.topMenuLogo = topMenuLogo;
        this.coverPic = coverPic;
        this.captchaEnabled = captchaEnabled;
        this.loginLockedTime = loginLockedTime;
    }


    /**
     * Reads one row of rs; no next() call appears here, so the caller positions the cursor first.
     * Columns 1 to 55 are read by position, so the query must return them in exactly the order of
     * the assignments below. Most later values are read by column name, but docXExpirationDate is
     * read at position 59.
     */
    public Company(ResultSet rs) throws SQLException {
        // Most reads below go through this adapter; the block that reads from rs directly starts
        // at doc_delivery_supports.
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.companyKey = _rs.getInt(1);
        this.domainId = _rs.getString(2);
        this.companyId = _rs.getString(3);
        this.companyLicense = _rs.getString(4);
        this.companyStatus = _rs.getString(5);
        this.companyRoles = _rs.getString(6);
        this.companyName = _rs.getString(7);
        this.companyAddress = _rs.getString(8);
        this.timezoneId = _rs.getString(9);
        this.language = _rs.getString(10);
        this.languageSupport = _rs.getString(11);
        this.pmFeatureSupports = _rs.getString(12);
        this.docReportSupports = _rs.getString(13);
        this.companyHeader = _rs.getString(14);
        this.companyLogo = _rs.getString(15);
        this.labelAttr1 = _rs.getString(16);
        this.labelAttr2 = _rs.getString(17);
        this.labelAttr3 = _rs.getString(18);
        this.labelAttr4 = _rs.getString(19);
        this.pricePlan = _rs.getString(20);
        this.expiration = _rs.getInt(21);
        this.namedUserLimit = _rs.getInt(22);
        this.floatingUserLimit = _rs.getInt(23);
        this.borrowedUserAccounts = _rs.getInt(24);
        this.borrowedUserAccountDueDate = _rs.getInt(25);
        this.diskQuota = _rs.getInt(26);
        this.diskUsage = _rs.getBigDecimal(27);
        this.options = _rs.getString(28);
        this.spiOption = _rs.getInt(29);
        this.spiWarningFactor = _rs.getFloat(30);
        this.spiRemindingFactor = _rs.getFloat(31);
        this.cpiWarningFactor = _rs.getFloat(32);
        this.cpiRemindingFactor = _rs.getFloat(33);
        this.workhoursPerDay = _rs.getInt(34);
        this.overtimeLimit = _rs.getInt(35);
        this.timesheetDueDay = _rs.getInt(36);
        this.distributedDocServerLimit = _rs.getInt(37);
        this.basicRegularTimeCost = _rs.getFloat(38);
        this.basicOverTimeCost = _rs.getFloat(39);
        this.docCenterObjKey = _rs.getInt(40);
        this.docCenterAccessControl = _rs.getInt(41);
        this.eztwBorrowedCounts = _rs.getInt(42);
        this.timesheetApprovalNeededFlag = _rs.getString(43);
        this.timesheetOvertimeNeededFlag = _rs.getString(44);
        this.timesheetMonthlyApprovalFlag = _rs.getString(45);
        this.marsDueDayAlarmFlag = _rs.getString(46);
        this.daysBeforeDueToAlert = _rs.getInt(47);
        this.daysBeforeDueToWarn = _rs.getInt(48);
        this.meetingAlarmWhen = _rs.getString(49);
        this.baselineDateByActualDate = _rs.getString(50);
        this.bottomClaim = _rs.getString(51);
        this.topMenuLogo = _rs.getString(52);
        this.coverPic = _rs.getString(53);
        this.captchaEnabled = _rs.getString(54);
        this.loginLockedTime = _rs.getInt(55);

        // Read by name, so these columns may sit anywhere in the result, unlike the positional
        // block above.
        this.icon1 = _rs.getString("icon_1");
        this.icon2 = _rs.getString("icon_2");
        this.icon3 = _rs.getString("icon_3");

        // Read by position, unlike its named neighbours, so the query must keep this column at
        // index 59.
        this.docXExpirationDate = _rs.getInt(59);

        this.authorizedOrgIds = _rs.getString("authorized_org_ids");

        // These reads use the plain ResultSet rather than the adapter, so standard JDBC rules
        // apply: getString gives null and getInt gives 0 for SQL NULL.
        this.docDeliverySupports = rs.getString("doc_delivery_supports");

        this.limitedNumberOfProject = rs.getInt("limited_number_of_project");

        this.enableExchangeGradingMechanism = rs.getString("enable_exchange_grading_mechanism");

        this.apiKey = rs.getString("api_key");
        this.multiModuleSetting = _rs.getString("multi_module_setting");
        
        this.twoFaExpirationTime = _rs.getInt("two_fa_expiration_time");
        this.passwordExpirationTime = _rs.getInt("password_expiration_time");
        // Must stay the last step. CompanyModuleInfo receives this object together with the
        // multi-module string, so every field it may read has to be assigned before this call.
        this.processMultiModuleSetting();
    }// end of constructor(ResultSet)

    /**
     * Used only for debug messages when a stored date cannot be turned into a date.
     */
    private static final Logger LOG = LoggerFactory.getLogger(Company.class);
    /**
     * Cached numeric form of languageSupport. Zero means both "not parsed yet" and "no language".
     */
    private int _langSupport = 0;

    /**
     * Parses languageSupport on first use and caches it. Because 0 also marks "not parsed", a
     * null, non-numeric or "0" value is parsed again on every call and still yields 0, and each
     * language check returns false for 0. setLanguageSupport does not clear this cache.
     */
    private int getLangSupport() {
        if (this._langSupport == 0) {
            try {
                this._langSupport = Integer.parseInt(this.languageSupport);
            } catch (Exception e) {
                //do nothing, default value 0 means return false
            }
        }
        return this._langSupport;
    }

    private TimeZone _tz = null;

    /**
     * Built once from timezoneId and kept; setTimezoneId later has no effect on the cached value.
     * By the java.util.TimeZone contract an unrecognised id gives GMT rather than an error.
     */
    public TimeZone getTimeZone() {
        if (this._tz == null) {
            this._tz = TimeZone.getTimeZone(timezoneId);
        }
        return this._tz;
    }

    private HttpLanguage _httpLanguage = null;

    /**
     * Resolves the language code once. When toHttpLanguage does not recognise it, US is used, so
     * this method does not return null. The result is cached, so setLanguage afterwards does not
     * change it.
     */
    public HttpLanguage getHttpLanguage() {
        if (this._httpLanguage == null) {
            this._httpLanguage = HttpLanguage.toHttpLanguage(this.language);
            if (this._httpLanguage == null) {
                this._httpLanguage = HttpLanguage.getUS();
            }
        }
        return this._httpLanguage;
    }

    private CtuResourceBundle _rb = null;

    /**
     * Loads the "message" bundle for this company, keyed by the locale of getHttpLanguage (so the
     * US fallback applies here too) and by companyKey. The bundle is cached after the first call.
     */
    public CtuResourceBundle getResourceBundle() {
        if (this._rb == null) {
            this._rb = CtuResourceBundle.getCtuResourceBundle("message",
                    this.getHttpLanguage().getLocale(), this.getCompanyKey());
        }
        return this._rb;
    }


    /**
     * Set only by processMultiModuleSetting, which only the ResultSet constructor calls; it stays
     * null on objects built any other way.
     */
    private CompanyModuleInfo companyModuleInfo = null;

    private void processMultiModuleSetting() {
        this.companyModuleInfo = new CompanyModuleInfo(this, this.multiModuleSetting);
    }

    public CompanyModuleInfo getCompanyModuleInfo() {
        return this.companyModuleInfo;
    }

    /**
     * Only the exact value "A" counts as active. Any other status, including lowercase "a", makes
     * isSuspended return true.
     */
    public boolean isActive() {
        return (this.companyStatus.equals("A"));
    }

    public boolean isSuspended() {
        return (!this.isActive());
    }

    /**
     * Passes the stored int to CtuDate for display. Any exception, for example a value CtuDate
     * rejects, gives an empty string instead of failing; toFormSetting uses this for exp_date.
     */
    public String getExpDate() {
        try {
            return new CtuDate(this.expiration).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * With the overtime flag set to "Y" or "y" and workhoursPerDay = 8, a day allows 8 regular
     * hours; with any other flag value the cap is 24, so all hours of a day count as regular.
     */
    public int getMaxRegularTime() {
        if (this.timesheetOvertimeNeededFlag.equalsIgnoreCase("Y")) {
            return this.workhoursPerDay;
        } else {
            return 24;
        }
    }

    /**
     * Same conversion as getExpDate, but the failure is logged at debug level before returning an
     * empty string.
     */
    public String getBorrowedUserAccountExpDate() {
        try {
            return new CtuDate(this.borrowedUserAccountDueDate).toString();
        } catch (Exception e) {
            LOG.debug("Parse borrowedUserAccountDueDate fail!", e);
            return "";
        }
    }

    /**
     * A due date of 0 is the "not set" value.
     */
    public boolean isBorrowedUserAccountExpDateEmpty() {
        return (this.borrowedUserAccountDueDate == 0);
    }

    /**
     * The stored int is first checked as a strict eight-digit yyyyMMdd string; only a valid date
     * is compared with today. Any value that fails the check counts as expired, so 0 or a short
     * number such as 123 returns true and borrowed accounts then add nothing in
     * getTotalFloatingUserLimit.
     */
    public boolean isBorrowedUserAccountDueDateExpired() {
        if (isValidDateStr(this.borrowedUserAccountDueDate + "")) {
            CtuDate borrowedExpday = new CtuDate(this.borrowedUserAccountDueDate);
            CtuDate today = new CtuDate();
            today.setToToday();
            return borrowedExpday.isOlder(today);
        }
        return true;
    }

    /**
     * Returns true only when the text parses under the yyyyMMdd pattern with strict rules. A
     * ParseException is logged at debug level and turned into false.
     */
    public static boolean isValidDateStr(String date) {
        try {
            // A new formatter is made on each call because SimpleDateFormat keeps mutable state
            // and is not thread-safe, so a shared static instance could not be used by parallel
            // callers.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            // Strict parsing rejects a month of 13 or a day of 32 instead of rolling them into the
            // next month or year.
            sdf.setLenient(false);
            sdf.parse(date);
        } catch (ParseException e) {
            LOG.debug("Input date can't parse to Date!", e);
            return false;
        }
        return true;
    }

    /**
     * When the due date has not passed, borrowedUserAccounts is added once for each of seven
     * modules that is enabled. Example: floatingUserLimit = 10, borrowedUserAccounts = 3, with
     * only PM and WM enabled, gives 10 + 3 + 3 = 16. With an expired or invalid due date the
     * result is just 10.
     */
    public int getTotalFloatingUserLimit() {
        // Borrowed accounts only count while their due date has not passed
        if (this.isBorrowedUserAccountDueDateExpired()) {
            return this.getFloatingUserLimit();
        }
        return this.getFloatingUserLimit()
                + ((this.hasPMModule()) ? this.getBorrowedUserAccounts() : 0)
                + ((this.hasWMModule()) ? this.getBorrowedUserAccounts() : 0)
                + ((this.hasDMModule()) ? this.getBorrowedUserAccounts() : 0)
                + ((this.hasAMModule()) ? this.getBorrowedUserAccounts() : 0)
                + ((this.hasDocDeliveryModule()) ? this.getBorrowedUserAccounts() : 0)
                + ((this.hasAttendanceModule()) ? this.getBorrowedUserAccounts() : 0)
                + ((this.hasMeetingModule()) ? this.getBorrowedUserAccounts() : 0);
    }

    /**
     * A null options string means no feature is enabled. The test is a plain substring search over
     * the whole string, not a split on commas, so the result depends only on whether those digits
     * appear somewhere in it. Example: options "1005,1017" makes 1005 and 1017 true and 1006
     * false.
     */
    public boolean withOptionalFeature(int feature) {
        return (this.options != null && this.options.indexOf("" + feature) >= 0);
    }

    public boolean hasAttendanceModule() {
        return this.withOptionalFeature(1022);
    }

    public boolean hasFinanceModule() {
        return this.withOptionalFeature(1021);
    }

    public boolean hasPdfReviewAnnotationModule() {
        return this.withOptionalFeature(1023);
    }

    public boolean hasDocExchangeModule() {
        return this.withOptionalFeature(1020);
    }

    public boolean hasWMModule() {
        return this.withOptionalFeature(1019);
    }

    public boolean hasTMModule() {
        return this.withOptionalFeature(1005);
    }

    public boolean hasRMModule() {
        return this.withOptionalFeature(1012);
    }

    public boolean hasPMModule() {
        return this.withOptionalFeature(1006);
    }

    public boolean hasKMModule() {
        return this.withOptionalFeature(1000);
    }

    /**
     * The result depends only on feature 1005 being absent; feature 1017 is not checked here.
     */
    public boolean hasDMModuleOnly() {
        boolean result = !this.withOptionalFeature(1005);
        return result;
    }

    public boolean hasDMModule() {
        return this.withOptionalFeature(1017);
    }

    public boolean hasAMModule() {
        return this.withOptionalFeature(1016);
    }

    /**
     * True only when 1008 is present and neither 1005 nor 1006 is. Example: options "1008" gives
     * true, and "1008,1006" gives false.
     */
    public boolean isVeintracePlatform() {
        boolean result = this.withOptionalFeature(1008)
                && !this.withOptionalFeature(1005)
                && !this.withOptionalFeature(1006);
        return result;
    }

    public boolean hasBulletinModule() {
        return this.withOptionalFeature(1001);
    }

    public boolean hasDocDeliveryModule() {
        return this.withOptionalFeature(1002);
    }

    public boolean hasDocReportModule() {
        return this.withOptionalFeature(1007);
    }

    public boolean hasDocSecurityModule() {
        return this.withOptionalFeature(1004);
    }

    public boolean hasWorkflowModule() {
        return this.withOptionalFeature(1003);
    }

    public boolean hasMarsModule() {
        return this.withOptionalFeature(1008);
    }

    public boolean hasMeetingModule() {
        return this.withOptionalFeature(1018);
    }

    public boolean hasDashboardModule() {
        return this.withOptionalFeature(1011);
    }

    public boolean hasPipModule() {
        return this.withOptionalFeature(1015);
    }

    public boolean hasSciProjModule() {
        return this.withOptionalFeature(1009);
    }

    public boolean hasDistributedDocServiceModule() {
        return this.withOptionalFeature(1010);
    }

    /**
     * pmFeatureSupports holds single-letter flags tested by contains. toFormSetting splits the
     * same string on commas, so stored values are expected to be comma-separated letters such as
     * "T,C,H".
     */
    public boolean isTimeMgtSupported() {
        return this.pmFeatureSupports.contains("T");
    }

    public boolean isCostMgtSupported() {
        return this.pmFeatureSupports.contains("C");
    }

    public boolean isHumanResMgtSupported() {
        return this.pmFeatureSupports.contains("H");
    }

    public boolean isConstructionDailyReportSupported() {
        return this.pmFeatureSupports.contains("R");
    }

    public boolean isQualityIssueSupported() {
        return this.pmFeatureSupports.contains("Q");
    }

    /**
     * Derived from the AM, PM and WM modules being enabled. It is separate from hasWordFormModule,
     * which tests the "W" letter flag.
     */
    public boolean isWordFormSupported() {
        return this.hasAMModule() || this.hasPMModule() || this.hasWMModule();
    }

    /**
     * Tests the "W" flag in pmFeatureSupports, independent of which modules are enabled.
     */
    public boolean hasWordFormModule() {
        return this.pmFeatureSupports.contains("W");
    }

    public boolean isLimitedNumberOfProject() {
        return this.pmFeatureSupports.contains("L");
    }

    /**
     * Integer.MAX_VALUE in namedUserLimit acts as the "no limit" marker; any other value is a real
     * limit.
     */
    public boolean isUnlimitedLicense() {
        return (this.namedUserLimit == Integer.MAX_VALUE);
    }

    /**
     * The accepted values show languageSupport as a sum of 1 (English), 2 (GB) and 4 (Big5).
     * English is on for 1, 3, 5 and 7. Example: 5 = 1 + 4 turns on English and Big5 but not GB.
     */
    public boolean isEnglishSupported() {
        return (this.getLangSupport() == 1 || this.getLangSupport() == 3 || this.getLangSupport() == 5 || this.getLangSupport() == 7);
    }

    public boolean isBig5Supported() {
        return (this.getLangSupport() == 4 || this.getLangSupport() == 5 || this.getLangSupport() == 6 || this.getLangSupport() == 7);
    }

    public boolean isGbSupported() {
        return (this.getLangSupport() == 2 || this.getLangSupport() == 3 || this.getLangSupport() == 6 || this.getLangSupport() == 7);
    }

    /**
     * True only for the three single values 1, 2 and 4. Any combination, 0 or an unparsable value
     * gives false.
     */
    public boolean onlyOneLanguageSupported() {
        return (this.getLangSupport() == 1 || this.getLangSupport() == 4 || this.getLangSupport() == 2);
    }

    /**
     * docCenterAccessControl is read as a sum of 4 (basic), 2 (pro) and 1 (advanced). Basic uses
     * >= 4, so any value from 4 upward, including values above 7, allows basic. Example: 5 = 4 + 1
     * allows basic and advanced, but not pro.
     */
    public boolean allowBasicExternalUsersAccessDocCenter() {
        return (this.docCenterAccessControl >= 4);
    }

    public boolean allowProExternalUsersAccessDocCenter() {
        return (this.docCenterAccessControl == 7 || this.docCenterAccessControl == 3
                || this.docCenterAccessControl == 6 || this.docCenterAccessControl == 2);
    }

    public boolean allowAdvancedExternalUsersAccessDocCenter() {
        return (this.docCenterAccessControl == 7 || this.docCenterAccessControl == 3
                || this.docCenterAccessControl == 5 || this.docCenterAccessControl == 1);
    }

    /**
     * User class 1000 maps to basic, 2000 to pro and 3000 to advanced external access. Any other
     * class level passes without checking the access bits.
     */
    public boolean checkDocCenterAccessByUserClassLevel(int classLevel) {
        switch (classLevel) {
            case 1000:
                return this.allowBasicExternalUsersAccessDocCenter();
            case 2000:
                return this.allowProExternalUsersAccessDocCenter();
            case 3000:
                return this.allowAdvancedExternalUsersAccessDocCenter();
            default:
                return true;
        }
    }

    /**
     * The quota is scaled by 1024 twice before the comparison. Example: diskQuota = 2 gives a
     * limit of 2 × 1024 × 1024 = 2097152, so a diskUsage of exactly 2097152 already counts as
     * exceeding. diskUsage must be set before this is called.
     */
    public boolean exceedsDiskQuota() {
        BigDecimal kilo = new BigDecimal(1024.0);
        BigDecimal diskQuotaBD = new BigDecimal(String.valueOf(this.diskQuota));
        int compareResult = this.diskUsage.compareTo(diskQuotaBD.multiply(kilo).multiply(kilo));

        // BigDecimal.compareTo returns -1, 0 or 1, so usage equal to the limit counts as
        // exceeding, and only usage below it returns false.
        switch (compareResult) {
            case 1:
                return true;
            case 0:
                return true;
            case -1:
                return false;
            default:
                return false;
        }
    }

    /**
     * These three timesheet checks compare with "Y" case-sensitively, unlike getMaxRegularTime, so
     * a stored "y" reads as off here but as on there.
     */
    public boolean isTimesheetApprovalNeeded() {
        return (this.timesheetApprovalNeededFlag.equals("Y"));
    }

    public boolean isTimesheetOvertimeNeeded() {
        return (this.timesheetOvertimeNeededFlag.equals("Y"));
    }

    public boolean isTimesheetMonthlyApproval() {
        return (this.timesheetMonthlyApprovalFlag.equals("Y"));
    }

    /**
     * Case-insensitive: both "Y" and "y" enable the alarm.
     */
    public boolean enabledMarsDueDayAlarmFlag() {
        return (this.marsDueDayAlarmFlag.equalsIgnoreCase("Y"));
    }

    /**
     * An expiration that CtuDate reports as empty means the company never expires. Otherwise the
     * company is expired when the stored date is older than today by CtuDate's rules.
     */
    public boolean isExpired() {
        CtuDate expireDate = new CtuDate(this.expiration);
        if (expireDate.isEmpty()) {
            return false;
        }
        CtuDate today = new CtuDate();
        today.setToToday();
        return expireDate.isOlder(today);
    }

    /**
     * Writes the editable settings into the form under input names. It reads companyModuleInfo, so
     * it works only on objects built from a ResultSet. Some fields are written as derived Y/N
     * flags or formatted dates rather than raw values, and the labels recorded by markLabel are
     * applied at the end.
     */
    @Override
    public void toFormSetting(FormSetting fs) {
        fs.put("company_id", this.companyId);
        fs.put("timezone_id", this.timezoneId);
        fs.put("language", this.language);
        fs.put("language_support", this.languageSupport);
        // Comma-separated strings are split into several values, so checkboxes or multi-selects
        // with this name can show each stored code or letter.
        fs.putMultiValues("pm_feature_supports", this.pmFeatureSupports, ",");
        fs.put("company_status", this.companyStatus);
        fs.put("company_roles", this.companyRoles);
        fs.put("company_name", this.companyName);
        fs.put("company_address", this.companyAddress);
        fs.put("company_header", this.companyHeader);
        fs.put("company_logo", this.companyLogo);
        fs.put("label_attr1", this.labelAttr1);
        fs.put("label_attr2", this.labelAttr2);
        fs.put("label_attr3", this.labelAttr3);
        fs.put("label_attr4", this.labelAttr4);
        fs.put("price_plan", this.pricePlan);
        fs.put("exp_date", this.getExpDate());
        fs.put("named_user_limit", "" + this.namedUserLimit);
        fs.put("floating_user_limit", "" + this.floatingUserLimit);
        fs.put("borrowed_user_accounts", "" + this.borrowedUserAccounts);
        fs.put("borrowed_user_account_exp_date", this.getBorrowedUserAccountExpDate());
        fs.put("eztw_borrowed_counts", "" + this.eztwBorrowedCounts);
        fs.put("disk_quota", "" + this.diskQuota);
        fs.putMultiValues("options", this.options, ",");
        fs.put("spi_option", "" + this.spiOption);
        fs.put("spi_warning_factor", "" + this.spiWarningFactor);
        fs.put("spi_reminding_factor", "" + this.spiRemindingFactor);
        fs.put("cpi_warning_factor", "" + this.cpiWarningFactor);
        fs.put("cpi_reminding_factor", "" + this.cpiRemindingFactor);
        fs.put("work_hours_per_day", "" + this.workhoursPerDay);
        fs.put("timesheet_due_day", "" + this.timesheetDueDay);
        fs.put("dds_limit", "" + this.distributedDocServerLimit);
        // The letters D, T and O in docReportSupports each become their own flag. A flag is
        // written only when its letter is present, and no "N" is ever written for a missing
        // letter.
        if (this.docReportSupports.indexOf("D") >= 0) {
            fs.put("drawinglist_support", "Y");
        }
        if (this.docReportSupports.indexOf("T") >= 0) {
            fs.put("transmittal_support", "Y");
        }
        if (this.docReportSupports.indexOf("O") >= 0) {
            fs.put("other_doc_report_support", "Y");
        }
        fs.put("basic_regular_time_cost", "" + this.basicRegularTimeCost);
        fs.put("basic_over_time_cost", "" + this.basicOverTimeCost);
        // These three values come from the sums of 4, 2 and 1 in docCenterAccessControl, so the
        // form receives separate Y/N choices rather than the combined number.
        fs.put("allow_basic_external_users_acccess_doc_center", this.allowBasicExternalUsersAccessDocCenter() ? "Y" : "N");
        fs.put("allow_pro_external_users_acccess_doc_center", this.allowProExternalUsersAccessDocCenter() ? "Y" : "N");
        fs.put("allow_advanced_external_users_acccess_doc_center", this.allowAdvancedExternalUsersAccessDocCenter() ? "Y" : "N");
        fs.put("timesheet_approval_needed", this.timesheetApprovalNeededFlag);
        fs.put("timesheet_overtime_needed", this.timesheetOvertimeNeededFlag);
        fs.put("timesheet_monthly_approval", this.timesheetMonthlyApprovalFlag);
        fs.put("mars_due_day_alarm_flag", this.marsDueDayAlarmFlag);
        fs.put("days_before_due_to_alert", "" + this.daysBeforeDueToAlert);
        fs.put("days_before_due_to_warn", "" + this.daysBeforeDueToWarn);
        // When CtuDate rejects the stored value, the key is left out of the form and nothing is
        // reported.
        try {
            fs.put("docx_expiration_date", new CtuDate(this.docXExpirationDate).toString());
        } catch (Exception e) {
        }
        fs.put("authorized_org_ids", this.authorizedOrgIds);

        if(this.docDeliverySupports != null && this.docDeliverySupports.contains("P")){
            fs.put("doc_delivery_process_support", "Y");
        }
        fs.put("limited_number_of_project", this.limitedNumberOfProject + "");
        fs.put("api_key", this.apiKey);

        // The per-module user limits come from companyModuleInfo; the floating limits exclude
        // borrowed accounts, so the form edits only the base numbers.
        fs.put("epm_named_user_limit", "" + this.companyModuleInfo.getEpmNU());
        fs.put("epm_floating_user_limit", "" + this.companyModuleInfo.getEpmCUWithoutBorrowed());
        fs.put("eWorksheet_named_user_limit", "" + this.companyModuleInfo.getEWorksheetNU());
        fs.put("eWorksheet_floating_user_limit", "" + this.companyModuleInfo.getEWorksheetCUWithoutBorrowed());
        fs.put("ezDoc_named_user_limit", "" + this.companyModuleInfo.getEzDocNU());
        fs.put("ezDoc_floating_user_limit", "" + this.companyModuleInfo.getEzDocCUWithoutBorrowed());
        fs.put("eKban_named_user_limit", "" + this.companyModuleInfo.getEKbanNU());
        fs.put("eKban_floating_user_limit", "" + this.companyModuleInfo.getEKbanCUWithoutBorrowed());
        fs.put("DocEx_named_user_limit", "" + this.companyModuleInfo.getDocExNU());
        fs.put("DocEx_floating_user_limit", "" + this.companyModuleInfo.getDocExCUWithoutBorrowed());
        fs.put("ezClock_named_user_limit", "" + this.companyModuleInfo.getEzClockNU());
        fs.put("ezClock_floating_user_limit", "" + this.companyModuleInfo.getEzClockCUWithoutBorrowed());        
        fs.put("meeting_named_user_limit", "" + this.companyModuleInfo.getMeetingNU());
        fs.put("meeting_floating_user_limit", "" + this.companyModuleInfo.getMeetingCUWithoutBorrowed());        
        // Runs after all values are written, so each recorded invalid field is marked under the
        // same input name the value used.
        this.markFormSettingLabel(fs);
    }

    private int companyKey;
    private String domainId;
    private String companyId;
    private String companyLicense;
    private String companyStatus;
    private String companyRoles;
    private String companyName;
    private String companyAddress;
    private String timezoneId;
    private String language;
    private String languageSupport;
    private String pmFeatureSupports;
    private String docReportSupports;
    private String companyHeader;
    private String companyLogo;
    private String labelAttr1;
    private String labelAttr2;
    private String labelAttr3;
    private String labelAttr4;
    private String pricePlan;
    /**
     * Stored as an int date that CtuDate converts; getExpDate and isExpired read it.
     */
    private int expiration;
    private int namedUserLimit;
    private int floatingUserLimit;
    private int borrowedUserAccounts;
    /**
     * Expected as eight yyyyMMdd digits. Any value that fails the strict check, including 0,
     * counts as expired.
     */
    private int borrowedUserAccountDueDate;
    /**
     * Compared with diskUsage after being scaled by 1024 × 1024, so the two must be kept in units
     * that differ by that factor.
     */
    private int diskQuota;
    private BigDecimal diskUsage;
    /**
     * Comma-separated numeric feature codes, searched by substring in withOptionalFeature.
     */
    private String options;
    private int spiOption;
    private float spiWarningFactor;
    private float spiRemindingFactor;
    private float cpiWarningFactor;
    private float cpiRemindingFactor;
    private int workhoursPerDay;
    private int overtimeLimit;
    private int timesheetDueDay;
    private int distributedDocServerLimit;
    private float basicRegularTimeCost;
    private float basicOverTimeCost;
    private int docCenterObjKey;
    /**
     * Sum of 4, 2 and 1 selecting basic, pro and advanced external access to the document center.
     */
    private int docCenterAccessControl;
    private int eztwBorrowedCounts;
    private String timesheetApprovalNeededFlag;
    private String timesheetOvertimeNeededFlag;
    private String timesheetMonthlyApprovalFlag;
    private String marsDueDayAlarmFlag;
    private int daysBeforeDueToAlert;
    private int daysBeforeDueToWarn;
    private String meetingAlarmWhen;
    private String baselineDateByActualDate;
    private String bottomClaim;
    private String topMenuLogo;
    private String coverPic;
    private String captchaEnabled;
    private int loginLockedTime;
    private String icon1;
    private String icon2;
    private String icon3;
    private int docXExpirationDate;
    private String authorizedOrgIds;
    private String docDeliverySupports;
    private int limitedNumberOfProject;
    private String enableExchangeGradingMechanism;
    private String apiKey;
    private String multiModuleSetting;
    private int twoFaExpirationTime;
    private int passwordExpirationTime;
    private static final long serialVersionUID = 1L;

    public int getCompanyKey() {
        return this.companyKey;
    }// end of getCompanyKey()

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }// end of setCompanyKey(int)

    /**
     * The String getters turn null into an empty string; the int, float and BigDecimal getters
     * return the raw field.
     */
    public String getDomainId() {
        return (this.domainId == null) ? "" : this.domainId;
    }// end of getDomainId()

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }// end of setDomainId(String)

    public String getCompanyId() {
        return (this.companyId == null) ? "" : this.companyId;
    }// end of getCompanyId()

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }// end of setCompanyId(String)

    public String getCompanyLicense() {
        return (this.companyLicense == null) ? "" : this.companyLicense;
    }// end of getCompanyLicense()

    public void setCompanyLicense(String companyLicense) {
        this.companyLicense = companyLicense;
    }// end of setCompanyLicense(String)

    public String getCompanyStatus() {
        return (this.companyStatus == null) ? "" : this.companyStatus;
    }// end of getCompanyStatus()

    public void setCompanyStatus(String companyStatus) {
        this.companyStatus = companyStatus;
    }// end of setCompanyStatus(String)

    public String getCompanyRoles() {
        return (this.companyRoles == null) ? "" : this.companyRoles;
    }// end of getCompanyRoles()

    public void setCompanyRoles(String companyRoles) {
        this.companyRoles = companyRoles;
    }// end of setCompanyRoles(String)

    public String getCompanyName() {
        return (this.companyName == null) ? "" : this.companyName;
    }// end of getCompanyName()

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }// end of setCompanyName(String)

    public String getCompanyAddress() {
        return (this.companyAddress == null) ? "" : this.companyAddress;
    }// end of getCompanyAddress()

    public void setCompanyAddress(String companyAddress) {
        this.companyAddress = companyAddress;
    }// end of setCompanyAddress(String)

    public String getTimezoneId() {
        return (this.timezoneId == null) ? "" : this.timezoneId;
    }// end of getTimezoneId()

    public void setTimezoneId(String timezoneId) {
        this.timezoneId = timezoneId;
    }// end of setTimezoneId(String)

    public String getLanguage() {
        return (this.language == null) ? "" : this.language;
    }// end of getLanguage()

    public void setLanguage(String language) {
        this.language = language;
    }// end of setLanguage(String)

    public String getLanguageSupport() {
        return (this.languageSupport == null) ? "" : this.languageSupport;
    }// end of getLanguageSupport()

    public void setLanguageSupport(String languageSupport) {
        this.languageSupport = languageSupport;
    }// end of setLanguageSupport(String)

    public String getPmFeatureSupports() {
        return (this.pmFeatureSupports == null) ? "" : this.pmFeatureSupports;
    }// end of getPmFeatureSupports()

    public void setPmFeatureSupports(String pmFeatureSupports) {
        this.pmFeatureSupports = pmFeatureSupports;
    }// end of setPmFeatureSupports(String)

    public String getDocReportSupports() {
        return (this.docReportSupports == null) ? "" : this.docReportSupports;
    }// end of getDocReportSupports()

    public void setDocReportSupports(String docReportSupports) {
        this.docReportSupports = docReportSupports;
    }// end of setDocReportSupports(String)

    public String getCompanyHeader() {
        return (this.companyHeader == null) ? "" : this.companyHeader;
    }// end of getCompanyHeader()

    public void setCompanyHeader(String companyHeader) {
        this.companyHeader = companyHeader;
    }// end of setCompanyHeader(String)

    public String getCompanyLogo() {
        return (this.companyLogo == null) ? "" : this.companyLogo;
    }// end of getCompanyLogo()

    public void setCompanyLogo(String companyLogo) {
        this.companyLogo = companyLogo;
    }// end of setCompanyLogo(String)

    public String getLabelAttr1() {
        return (this.labelAttr1 == null) ? "" : this.labelAttr1;
    }// end of getLabelAttr1()

    public void setLabelAttr1(String labelAttr1) {
        this.labelAttr1 = labelAttr1;
    }// end of setLabelAttr1(String)

    public String getLabelAttr2() {
        return (this.labelAttr2 == null) ? "" : this.labelAttr2;
    }// end of getLabelAttr2()

    public void setLabelAttr2(String labelAttr2) {
        this.labelAttr2 = labelAttr2;
    }// end of setLabelAttr2(String)

    public String getLabelAttr3() {
        return (this.labelAttr3 == null) ? "" : this.labelAttr3;
    }// end of getLabelAttr3()

    public void setLabelAttr3(String labelAttr3) {
        this.labelAttr3 = labelAttr3;
    }// end of setLabelAttr3(String)

    public String getLabelAttr4() {
        return (this.labelAttr4 == null) ? "" : this.labelAttr4;
    }// end of getLabelAttr4()

    public void setLabelAttr4(String labelAttr4) {
        this.labelAttr4 = labelAttr4;
    }// end of setLabelAttr4(String)

    public String getPricePlan() {
        return (this.pricePlan == null) ? "" : this.pricePlan;
    }// end of getPricePlan()

    public void setPricePlan(String pricePlan) {
        this.pricePlan = pricePlan;
    }// end of setPricePlan(String)

    /**
     * Returns the raw int; getExpDate gives the display text.
     */
    public int getExpiration() {
        return this.expiration;
    }// end of getExpiration()

    public void setExpiration(int expiration) {
        this.expiration = expiration;
    }// end of setExpiration(int)

    public int getNamedUserLimit() {
        return this.namedUserLimit;
    }

    public void setNamedUserLimit(int namedUserLimit) {
        this.namedUserLimit = namedUserLimit;
    }

    public int getFloatingUserLimit() {
        return this.floatingUserLimit;
    }

    public void setFloatingUserLimit(int floatingUserLimit) {
        this.floatingUserLimit = floatingUserLimit;
    }

    public int getBorrowedUserAccounts() {
        return this.borrowedUserAccounts;
    }// end of getBorrowedUserAccounts()

    public void setBorrowedUserAccounts(int borrowedUserAccounts) {
        this.borrowedUserAccounts = borrowedUserAccounts;
    }// end of setBorrowedUserAccounts(int)

    public int getBorrowedUserAccountDueDate() {
        return this.borrowedUserAccountDueDate;
    }// end of getBorrowedUserAccountDueDate()

    /**
     * Set eight yyyyMMdd digits, or 0 for none; any other value makes the borrowed accounts count
     * as expired.
     */
    public void setBorrowedUserAccountDueDate(int borrowedUserAccountDueDate) {
        this.borrowedUserAccountDueDate = borrowedUserAccountDueDate;
    }// end of setBorrowedUserAccountDueDate(int)


    public int getDiskQuota() {
        return this.diskQuota;
    }// end of getDiskQuota()

    public void setDiskQuota(int diskQuota) {
        this.diskQuota = diskQuota;
    }// end of setDiskQuota(int)

    public BigDecimal getDiskUsage() {
        return this.diskUsage;
    }// end of getDiskUsage()

    public void setDiskUsage(BigDecimal diskUsage) {
        this.diskUsage = diskUsage;
    }// end of setDiskUsage(BigDecimal)

    /**
     * Returns "" for null, but withOptionalFeature reads the raw field and treats null as no
     * features.
     */
    public String getOptions() {
        return (this.options == null) ? "" : this.options;
    }// end of getOptions()

    public void setOptions(String options) {
        this.options = options;
    }// end of setOptions(String)

    public int getSpiOption() {
        return this.spiOption;
    }// end of getSpiOption()

    public void setSpiOption(int spiOption) {
        this.spiOption = spiOption;
    }// end of setSpiOption(int)

    public float getSpiWarningFactor() {
        return this.spiWarningFactor;
    }// end of getSpiWarningFactor()

    public void setSpiWarningFactor(float spiWarningFactor) {
        this.spiWarningFactor = spiWarningFactor;
    }// end of setSpiWarningFactor(float)

    public float getSpiRemindingFactor() {
        return this.spiRemindingFactor;
    }// end of getSpiRemindingFactor()

    public void setSpiRemindingFactor(float spiRemindingFactor) {
        this.spiRemindingFactor = spiRemindingFactor;
    }// end of setSpiRemindingFactor(float)

    public float getCpiWarningFactor() {
        return this.cpiWarningFactor;
    }// end of getCpiWarningFactor()

    public void setCpiWarningFactor(float cpiWarningFactor) {
        this.cpiWarningFactor = cpiWarningFactor;
    }// end of setCpiWarningFactor(float)

    public float getCpiRemindingFactor() {
        return this.cpiRemindingFactor;
    }// end of getCpiRemindingFactor()

    public void setCpiRemindingFactor(float cpiRemindingFactor) {
        this.cpiRemindingFactor = cpiRemindingFactor;
    }// end of setCpiRemindingFactor(float)

    public int getWorkhoursPerDay() {
        return this.workhoursPerDay;
    }// end of getWorkhoursPerDay()

    public void setWorkhoursPerDay(int workhoursPerDay) {
        this.workhoursPerDay = workhoursPerDay;
    }// end of setWorkhoursPerDay(int)

    public int getOvertimeLimit() {
        return this.overtimeLimit;
    }// end of getOvertimeLimit()

    public void setOvertimeLimit(int overtimeLimit) {
        this.overtimeLimit = overtimeLimit;
    }// end of setOvertimeLimit(int)

    public int getTimesheetDueDay() {
        return this.timesheetDueDay;
    }// end of getTimesheetDueDay()

    public void setTimesheetDueDay(int timesheetDueDay) {
        this.timesheetDueDay = timesheetDueDay;
    }// end of setTimesheetDueDay(int)

    public int getDistributedDocServerLimit() {
        return this.distributedDocServerLimit;
    }// end of getDistributedDocServerLimit()

    public void setDistributedDocServerLimit(int distributedDocServerLimit) {
        this.distributedDocServerLimit = distributedDocServerLimit;
    }// end of setDistributedDocServerLimit(int)

    public float getBasicRegularTimeCost() {
        return this.basicRegularTimeCost;
    }// end of getBasicRegularTimeCost()

    public void setBasicRegularTimeCost(float basicRegularTimeCost) {
        this.basicRegularTimeCost = basicRegularTimeCost;
    }// end of setBasicRegularTimeCost(float)

    public float getBasicOverTimeCost() {
        return this.basicOverTimeCost;
    }// end of getBasicOverTimeCost()

    public void setBasicOverTimeCost(float basicOverTimeCost) {
        this.basicOverTimeCost = basicOverTimeCost;
    }// end of setBasicOverTimeCost(float)

    public int getDocCenterObjKey() {
        return this.docCenterObjKey;
    }// end of getDocCenterObjKey()

    public void setDocCenterObjKey(int docCenterObjKey) {
        this.docCenterObjKey = docCenterObjKey;
    }// end of setDocCenterObjKey(int)

    public int getDocCenterAccessControl() {
        return this.docCenterAccessControl;
    }// end of getDocCenterAccessControl()

    public void setDocCenterAccessControl(int docCenterAccessControl) {
        this.docCenterAccessControl = docCenterAccessControl;
    }// end of setDocCenterAccessControl(int)

    public int getEztwBorrowedCounts() {
        return this.eztwBorrowedCounts;
    }// end of getEztwBorrowedCounts()

    public void setEztwBorrowedCounts(int eztwBorrowedCounts) {
        this.eztwBorrowedCounts = eztwBorrowedCounts;
    }// end of setEztwBorrowedCounts(int)

    /**
     * The "" fallback applies only to this getter. The isTimesheet checks read the raw field and
     * expect it to hold a value.
     */
    public String getTimesheetApprovalNeededFlag() {
        return (this.timesheetApprovalNeededFlag == null) ? "" : this.timesheetApprovalNeededFlag;
    }// end getTimesheetApprovalNeededFlag()

    public void setTimesheetApprovalNeededFlag(String timesheetApprovalNeededFlag) {
        this.timesheetApprovalNeededFlag = timesheetApprovalNeededFlag;
    }// end of setTimesheetApprovalNeededFlag(String)

    public String getTimesheetOvertimeNeededFlag() {
        return (this.timesheetOvertimeNeededFlag == null) ? "" : this.timesheetOvertimeNeededFlag;
    }// end getTimesheetOvertimeNeededFlag()

    public void setTimesheetOvertimeNeededFlag(String timesheetOvertimeNeededFlag) {
        this.timesheetOvertimeNeededFlag = timesheetOvertimeNeededFlag;
    }// end of setTimesheetOvertimeNeededFlag(String)

    public String getTimesheetMonthlyApprovalFlag() {
        return (this.timesheetMonthlyApprovalFlag == null) ? "" : this.timesheetMonthlyApprovalFlag;
    }// end getTimesheetMonthlyApprovalFlag()

    public void setTimesheetMonthlyApprovalFlag(String timesheetMonthlyApprovalFlag) {
        this.timesheetMonthlyApprovalFlag = timesheetMonthlyApprovalFlag;
    }// end of setTimesheetMonthlyApprovalFlag(String)

    public String getMarsDueDayAlarmFlag() {
        return (this.marsDueDayAlarmFlag == null) ? "" : this.marsDueDayAlarmFlag;
    }// end getMarsDueDayAlarmFlag()

    public void setMarsDueDayAlarmFlag(String marsDueDayAlarmFlag) {
        this.marsDueDayAlarmFlag = marsDueDayAlarmFlag;
    }// end of setMarsDueDayAlarmFlag(String)

    public int getDaysBeforeDueToAlert() {
        return this.daysBeforeDueToAlert;
    }// end of getDaysBeforeDueToAlert()

    public void setDaysBeforeDueToAlert(int daysBeforeDueToAlert) {
        this.daysBeforeDueToAlert = daysBeforeDueToAlert;
    }// end of setDaysBeforeDueToAlert(int)

    public int getDaysBeforeDueToWarn() {
        return daysBeforeDueToWarn;
    }// end getDaysBeforeDueToWarn()

    public void setDaysBeforeDueToWarn(int daysBeforeDueToWarn) {
        this.daysBeforeDueToWarn = daysBeforeDueToWarn;
    }// end of setDaysBeforeDueToWarn(int)

    public String getMeetingAlarmWhen() {
        return this.meetingAlarmWhen == null
                ? ""
                : this.meetingAlarmWhen;
    }// end of getMeetingAlarmWhen()

    public void setMeetingAlarmWhen(String meetingAlarmWhen) {
        this.meetingAlarmWhen = meetingAlarmWhen;
    }// end of setMeetingAlarmWhen(String)

    public String getBaselineDateByActualDate() {
        return this.baselineDateByActualDate == null
                ? ""
                : this.baselineDateByActualDate;
    }// end of getBaselineDateByActualDate()

    public void setBaselineDateByActualDate(String baselineDateByActualDate) {
        this.baselineDateByActualDate = baselineDateByActualDate;
    }// end of setBaselineDateByActualDate(String)

    public String getBottomClaim() {
        return this.bottomClaim == null
                ? ""
                : this.bottomClaim;
    }

    public void setBottomClaim(String bottomClaim) {
        this.bottomClaim = bottomClaim;
    }// end of setBottomClaim(String)

    public String getTopMenuLogo() {
        return this.topMenuLogo == null
                ? ""
                : this.topMenuLogo;
    }// end of getTopMenuLogo()

    public void setTopMenuLogo(String topMenuLogo) {
        this.topMenuLogo = topMenuLogo;
    }// end of setTopMenuLogo(String)


    public String getCoverPic() {
        return this.coverPic == null
                ? ""
                : this.coverPic;
    }// end of getCoverPic()

    public void setCoverPic(String coverPic) {
        this.coverPic = coverPic;
    }// end of setCoverPic(String)

    public String getCaptchaEnabled() {
        return this.captchaEnabled == null
                ? ""
                : this.captchaEnabled;
    }// end of getCaptchaEnabled()

    public void setCaptchaEnabled(String captchaEnabled) {
        this.captchaEnabled = captchaEnabled;
    }// end of setCaptchaEnabled(String)

    public int getLoginLockedTime() {
        return this.loginLockedTime;
    }

    public void setLoginLockedTime(int loginLockedTime) {
        this.loginLockedTime = loginLockedTime;
    }

    /* ###### For FormBean implementation begins */
    private int beanSerialNumber = -1;

    /**
     * Sets the suffix used by computeInputColumnName. The default of -1 means no suffix, and any
     * value from 0 upward is appended.
     */
    @Override
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }// end of setBeanSerialNumber(int)

    public int getBeanSerialNumber() {
        return this.beanSerialNumber;
    }// end of getBeanSerialNumber()

    /**
     * Names recorded by markLabel. Duplicates are kept, and the list is not cleared when
     * toFormSetting marks them.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    @Override
    public void markLabel(String name) {
        this.invalidFieldNames.add(name);

    }// end of markLabel(String)

    /**
     * Marks each recorded property in the form, after converting it to the same input name that
     * the values use.
     */
    private void markFormSettingLabel(FormSetting fs) {
        for (String name : this.invalidFieldNames) {
            fs.markLabel(this.computeInputColumnName(name));
        }
    }// end of markFormSettingLabel(FormSetting)

    /**
     * Transient, so it is null after deserialization; getValue recreates it in that case instead
     * of failing.
     */
    private transient PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads the named property through its bean getter and returns its text. An unknown property,
     * a failing getter or a null value (whose toString throws) all give an empty string.
     */
    @Override
    public String getValue(String name) {
        if (this.pUtil == null) {
            this.pUtil = new PropertyUtilsBean();
        }
        try {
            return this.pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }// end of getValue(String)

    /**
     * Converts the property name with CtuUtil and, when a serial number is set, appends an
     * underscore and that number. Example: serial 2 gives the converted name followed by "_2";
     * serial -1 gives the converted name alone.
     */
    private String computeInputColumnName(String propertyName) {
        if (this.beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + '_' + this.beanSerialNumber;
        }
    }// end of computeInputColumnName(String)

    /* ###### end of FormBean implementation */
    public Company() {
    }

    /**
     * Same conversion that toFormSetting uses for docx_expiration_date, but a failure returns an
     * empty string here instead of omitting the value.
     */
    public String formatDocXExpirationDate() {
        try {
            return new CtuDate(this.docXExpirationDate).toString();
        } catch (Exception e) {

        }
        return "";
    }

    public int getDocXExpirationDate() {
        return docXExpirationDate;
    }

    public void setDocXExpirationDate(int docXExpirationDate) {
        this.docXExpirationDate = docXExpirationDate;
    }

    /**
     * Unlike most String getters here, this and getDocDeliverySupports return the field as it is,
     * so either may be null.
     */
    public String getAuthorizedOrgIds() {
        return authorizedOrgIds;
    }

    public void setAuthorizedOrgIds(String authorizedOrgIds) {
        this.authorizedOrgIds = authorizedOrgIds;
    }

    public String getDocDeliverySupports() {
        return docDeliverySupports;
    }

    public void setDocDeliverySupports(String docDeliverySupports) {
        this.docDeliverySupports = docDeliverySupports;
    }

    /**
     * Same "P" test that toFormSetting uses for doc_delivery_process_support; a null field means
     * not supported.
     */
    public boolean isDocDeliveryProcessSupported() {
        return (this.docDeliverySupports != null && this.docDeliverySupports.contains("P"));
    }

    public int getLimitedNumberOfProject() {
        return limitedNumberOfProject;
    }

    public void setLimitedNumberOfProject(int limitedNumberOfProject) {
        this.limitedNumberOfProject = limitedNumberOfProject;
    }

    /**
     * A null field is reported as "N". isEnableExchangeGradingMechanism accepts "Y" in either
     * case.
     */
    public String getEnableExchangeGradingMechanism() {
        return enableExchangeGradingMechanism==null?"N":enableExchangeGradingMechanism;
    }

    public void setEnableExchangeGradingMechanism(String enableExchangeGradingMechanism) {
        this.enableExchangeGradingMechanism = enableExchangeGradingMechanism;
    }
    
    public boolean isEnableExchangeGradingMechanism() {
        return "Y".equalsIgnoreCase(this.enableExchangeGradingMechanism);
    }    

    public String getApiKey() {
        return this.apiKey == null?"":this.apiKey;
    }
    
    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }
    
    /**
     * The raw string handed to CompanyModuleInfo during ResultSet construction; it may be null for
     * objects built any other way.
     */
    public String getMultiModuleSetting() {
        return multiModuleSetting;
    }

    /**
     * Any positive expiration time turns two-factor login on; 0 or a negative value turns it off.
     */
    public boolean isTwoFactorEnabled() {
        return this.twoFaExpirationTime > 0;
    }

    public int getTwoFaExpirationTime() {
        return twoFaExpirationTime;
    }

    public void setTwoFaExpirationTime(int twoFaExpirationTime) {
        this.twoFaExpirationTime = twoFaExpirationTime;
    }

    /**
     * Any positive value turns password expiry on; 0, which is also the JDBC value for a NULL
     * column, leaves it off.
     */
    public boolean isPasswordExpireEnabled(){
    	return this.passwordExpirationTime > 0;
    }

    public int getPasswordExpirationTime() {
        return passwordExpirationTime;
    }

    public void setPasswordExpirationTime(int passwordExpirationTime) {
        this.passwordExpirationTime = passwordExpirationTime;
    }
        
}// end of Company
