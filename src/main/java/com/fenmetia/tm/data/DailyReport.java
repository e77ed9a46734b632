/*
 * Holds one daily construction report: keys, creator details, date, contractor, weather codes, two
 * progress percentages, frozen and archived flags, twenty numbered answers and a firm name. An
 * instance comes from the full-argument constructor, from a ResultSet row read in a fixed column
 * order, or from the contractor constructor, which builds an unsaved placeholder for a date. Each
 * permission check first looks at the frozen, archived and root-versus-parent state, then defers
 * to the caller's UserProjRole and the contractor key from DailyReportContractor. Helpers turn
 * codes, sentinels and dates into display strings, and the FormBean members suffix form keys with
 * a serial number.
 */
package com.fenmetia.tm.data;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtilsBean;

/**
 * 施工日報表 Java Bean
 */
public class DailyReport implements FormBean {

    //主要屬性 starts
    //流水號屬性 starts
    private int companyKey;
    /**
     * Compared with parentObjKey in isSubver; when the two differ, canEdit, canSendEmail,
     * canFreezeOrUnfreeze and canSaveSnapshot all return false.
     */
    private int rootObjKey;
    /**
     * Set equal to rootObjKey by the contractor constructor, so a placeholder report never counts
     * as a lower-level record.
     */
    private int parentObjKey;
    private int dailyReportKey;
    //流水號屬性 ends

    //其他屬性 starts
    private Timestamp createdAt;
    /**
     * Numeric creator key; createdAt above is what isDummyData tests, so a row with a null
     * creation time counts as dummy even when this is non-zero.
     */
    private int createdBy;
    private String createdByID;
    private String createdByName;
    //其他屬性 ends

    //業務屬性 starts
    private int reportDate;//日期
    /**
     * Matched against DailyReportContractor.fetchOrgObjKey(user) when a working user without
     * manage rights asks to edit, email or snapshot this report.
     */
    private int orgObjKey;//廠商流水號
    private String orgName;//廠商名稱
    /**
     * Weather codes; 0 or below means unset, and getForenoonWeatherStr and getAfternoonWeatherStr
     * then return an empty string instead of looking up a label.
     */
    private int forenoonWeather;//上午天候
    private int afternoonWeather;//下午天候
    /**
     * -99999 is the "no value" sentinel: getSchedulePercentageStr and getPerformancePercentageStr
     * return "" for it, and the contractor constructor starts both fields at it.
     */
    private float schedulePercentage;//進度百分比(排程, 執行中)
    private float performancePercentage;//進度百分比(實作, 執行中)
    /**
     * Only the exact text "Y" counts as set in isFrozen and isArchived; "N", "", null or
     * lower-case "y" all read as not set.
     */
    private String isFrozenFlag;//凍結註記
    private String isArchivedFlag;//歸檔註記
    /**
     * answer0 to answer19 are reached by number through getAnswer, which builds the property name
     * "answer" + n, so renaming one of these breaks that lookup.
     */
    private String answer0;//施工情形及材料領用
    private String answer1;//監造作為
    private String answer2;//督察項目
    private String answer3;//督察意見
    private String answer4;//綜合討論
    private String answer5;//機具狀況
    private String answer6;//人員配置(前一日)
    private String answer7;//人員出工總數(修改),人員配置及管理(本日)
    private String answer8;//僱用外勞數(修改)
    private String answer9;//監造
    private String answer10;//職安
    private String answer11;//材料管理
    private String answer12;//施工管理
    private String answer13;//預付款扣回
    private String answer14;//預付款金額
    private String answer15;//品管管理(T1,T2,T3,T4,T5,T6)
    private String answer16;//跨股訊息傳遞
    private String answer17;//其他雜記
    private String answer18;//(本日)出工
    private String answer19;//(本日)工期扣款
    private String firmName;//廠商監造
    //業務屬性 ends

    //Transient屬性 starts
    private int lastReportDate;//上一筆資的日期
    /**
     * Neither constructor with arguments reads this from the database; only setAbnormal changes it
     * after construction.
     */
    private String abnormal;//異常項目選項
    /**
     * Left null until first needed; getAbnormalDetails creates the list lazily so callers never
     * see null.
     */
    private List<String> abnormalDetails;//異常項目細項清單
    //Transient屬性 ends
    //主要屬性 ends

    /**
     * Constructor, with parameters (無租戶)
     */
    public DailyReport (
            /*流水號屬性 starts*/
            int companyKey, int rootObjKey, int parentObjKey, int dailyReportKey, 
            /*流水號屬性 ends*/
            /*其他屬性 starts*/
            Timestamp createdAt, int createdBy, String createdByID, String createdByName, 
            /*其他屬性 ends*/
            /*業務屬性 starts*/
            int reportDate, int orgObjKey, String orgName, int forenoonWeather, int afternoonWeather, float schedulePercentage, float performancePercentage, String isFrozenFlag, String isArchivedFlag, String answer0, String answer1, String answer2, String answer3, String answer4, String answer5, String answer6, String answer7, String answer8, String answer9, String answer10, String answer11, String answer12, String answer13, String answer14, String answer15, String answer16, String answer17, String answer18, String answer19, String firmName, 
            /*業務屬性 ends*/
            /*Transient屬性 starts*/
            int lastReportDate
            /*Transient屬性 ends*/
            ) {
        /*流水號屬性 starts*/
        this.companyKey = companyKey;
        // Each argument is stored exactly as passed, so null strings stay null in the fields and
        // only the getters turn them into ""; abnormal and abnormalDetails are not parameters.
        this.rootObjKey = rootObjKey;
        this.parentObjKey = parentObjKey;
        this.dailyReportKey = dailyReportKey;
        /*流水號屬性 ends*/
        /*其他屬性 starts*/
        this.createdAt = createdAt;
        this.createdBy = createdBy;
        this.createdByID = createdByID;
        this.createdByName = createdByName;
        /*其他屬性 ends*/
        /*業務屬性 starts*/
        this.reportDate = reportDate;
        this.orgObjKey = orgObjKey;
        this.orgName = orgName;
        this.forenoonWeather = forenoonWeather;
        this.afternoonWeather = afternoonWeather;
        this.schedulePercentage = schedulePercentage;
        this.performancePercentage = performancePercentage;
        this.isFrozenFlag = isFrozenFlag;
        this.isArchivedFlag = isArchivedFlag;
        this.answer0 = answer0;
        this.answer1 = answer1;
        this.answer2 = answer2;
        this.answer3 = answer3;
        this.answer4 = answer4;
        this.answer5 = answer5;
        this.answer6 = answer6;
        this.answer7 = answer7;
        this.answer8 = answer8;
        this.answer9 = answer9;
        this.answer10 = answer10;
        this.answer11 = answer11;
        this.answer12 = answer12;
        this.answer13 = answer13;
        this.answer14 = answer14;
        this.answer15 = answer15;
        this.answer16 = answer16;
        this.answer17 = answer17;
        this.answer18 = answer18;
        this.answer19 = answer19;
        this.firmName = firmName;
        /*業務屬性 ends*/
        /*Transient屬性 starts*/
        this.lastReportDate = lastReportDate;
        /*Transient屬性 ends*/
    }

    /**
     * Constructor, with ResultSet (無租戶)
     */
    public DailyReport (ResultSet rs) throws SQLException {
        // The columns are read by position, not by name, so the query that feeds this constructor
        // must list them in exactly the order of the reads below.
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        /*流水號屬性 starts*/
        int index = 1;
        // JDBC column indexes start at 1; each read advances index, giving 39 columns, with
        // companyKey at 1, answer0 at 18, answer19 at 37, firmName at 38 and lastReportDate at 39.
        companyKey = _rs.getInt(index++);
        rootObjKey = _rs.getInt(index++);
        parentObjKey = _rs.getInt(index++);
        dailyReportKey = _rs.getInt(index++);
        /*流水號屬性 ends*/
        /*其他屬性 starts*/
        createdAt = _rs.getTimestamp(index++);
        createdBy = _rs.getInt(index++);
        createdByID = _rs.getString(index++);
        createdByName = _rs.getString(index++);
        /*其他屬性 ends*/
        /*業務屬性 starts*/
        reportDate = _rs.getInt(index++);
        orgObjKey = _rs.getInt(index++);
        orgName = _rs.getString(index++);
        forenoonWeather = _rs.getInt(index++);
        afternoonWeather = _rs.getInt(index++);
        schedulePercentage = _rs.getFloat(index++);
        performancePercentage = _rs.getFloat(index++);
        isFrozenFlag = _rs.getString(index++);
        isArchivedFlag = _rs.getString(index++);
        answer0 = _rs.getString(index++);
        answer1 = _rs.getString(index++);
        answer2 = _rs.getString(index++);
        answer3 = _rs.getString(index++);
        answer4 = _rs.getString(index++);
        answer5 = _rs.getString(index++);
        answer6 = _rs.getString(index++);
        answer7 = _rs.getString(index++);
        answer8 = _rs.getString(index++);
        answer9 = _rs.getString(index++);
        answer10 = _rs.getString(index++);
        answer11 = _rs.getString(index++);
        answer12 = _rs.getString(index++);
        answer13 = _rs.getString(index++);
        answer14 = _rs.getString(index++);
        answer15 = _rs.getString(index++);
        answer16 = _rs.getString(index++);
        answer17 = _rs.getString(index++);
        answer18 = _rs.getString(index++);
        answer19 = _rs.getString(index++);
        firmName = _rs.getString(index++);
        /*業務屬性 ends*/
        /*Transient屬性 starts*/
        lastReportDate = _rs.getInt(index++);
        /*Transient屬性 ends*/
    }

    /**
     * Constructor, for contractor setup
     */
    public DailyReport(int reportDate, DailyReportContractor contractor) {
        // Builds an unsaved report for one contractor and date, copying company, root and
        // contractor keys and name from the DailyReportContractor.
        this.companyKey = contractor.getCompanyKey();
        this.rootObjKey = contractor.getRootObjKey();
        // parentObjKey takes the root key, not a parent key, so isSubver is false and the
        // placeholder can pass the permission checks.
        this.parentObjKey = contractor.getRootObjKey();
        // Key 0 and a null createdAt mark the object as not yet stored; isDummyData returns true
        // for it.
        this.dailyReportKey = 0;
        this.createdAt = null;
        this.createdBy = 0;
        this.createdByID = "";
        this.createdByName = "";
        this.reportDate = reportDate;
        this.orgObjKey = contractor.getOrgObjKey();
        this.orgName = contractor.getOrgName();
        this.forenoonWeather = 0;
        this.afternoonWeather = 0;
        // Sentinel for "no percentage entered", so the form shows empty boxes instead of a number.
        this.schedulePercentage = -99999;
        this.performancePercentage = -99999;
        // Starts unfrozen; the archived flag is "" and also reads as not archived.
        this.isFrozenFlag = "N";
        this.isArchivedFlag = "";
        this.answer0 = "";
        this.answer1 = "";
        this.answer2 = "";
        this.answer3 = "";
        this.answer4 = "";
        this.answer5 = "";
        this.answer6 = "";
        this.answer7 = "";
        this.answer8 = "";
        this.answer9 = "";
        this.answer10 = "";
        this.answer11 = "";
        this.answer12 = "";
        this.answer13 = "";
        this.answer14 = "";
        this.answer15 = "";
        this.answer16 = "";
        this.answer17 = "";
        this.answer18 = "";
        // firmName is not assigned here and stays null, which getFirmName turns into "".
        this.answer19 = "";
        //Transient屬性 starts
        this.lastReportDate = 0;
        // abnormalDetails is left null and created on first access by getAbnormalDetails.
        this.abnormal = "";
        //Transient屬性 ends
    }

    //Business Methods starts

    public void toFormSetting(FormSetting fs, String suffix) {
        // The suffix keeps the keys of several reports apart in one FormSetting; an unset weather
        // code is written as "0".
        fs.put("forenoon_weather" + suffix, "" + forenoonWeather);
        fs.put("afternoon_weather" + suffix, "" + afternoonWeather);
        fs.put("schedule_percentage" + suffix, getSchedulePercentageStr(false));
        fs.put("performance_percentage" + suffix, getPerformancePercentageStr(false));
        //共 20 題回答 (answer0 ~ answer19)
        for (int i=0; i<20; i++) {
            // With suffix "_2", i = 3 gives the key "answer3_2"; the value comes through
            // getAnswer, so a null answer is written as "".
            fs.put(String.format("answer%s%s", i, suffix), getAnswer(i));
        }
    }

    /**
     * 是否為虛擬資料
     */
    public boolean isDummyData() {
        // Only createdAt decides this; the contractor constructor leaves it null, while a stored
        // row normally carries a timestamp.
        return (createdAt == null);//若無建檔日期, 則為虛擬資料
    }

    /**
     * 此日報表是否已完成填寫
     */
    public boolean isCompleted() {
        // Completion is defined purely by the frozen flag; no answer field is checked.
        return isFrozen();
    }

    /**
     * 此日報表是否為下層維護對象
     */
    public boolean isSubver() {
        // A report whose parent key differs from its root key is treated as read-only by every
        // permission method below.
        return (parentObjKey != rootObjKey);
    }

    /**
     * 此日報表是否已被凍結
     */
    public boolean isFrozen() {
        return "Y".equals(isFrozenFlag);
    }

    /**
     * 此日報表是否已被歸檔
     */
    public boolean isArchived() {
        return "Y".equals(isArchivedFlag);
    }

    /**
     * 登入者是否可以編輯或建立日報表
     */
    public boolean canEdit(User user, UserProjRole upr, ProjTeam projTeam) {
        //若已經被凍結/歸檔/下層, 則不允許編輯
        if (isFrozen() || isArchived() || isSubver()) { return false; }
        // The prohibition flag is worked out before the role check; it matters only when the user
        // can work but cannot manage.
        int userKey = user.getUserKey();
        //若為外圍人員, 且指定人員禁止修改時, 則不允許編輯本次記錄
        boolean isSpecifiedExternalPersonnelProhibited = (
            user.isExternal() && !user.isSuperUser() && 
            (projTeam.getOwner() == null || projTeam.getOwner().getUserKey() != userKey) && /*不為專案主管*/
            (!projTeam.containsUser(userKey) || projTeam.getUserProjRole(userKey).canBrowseOnly())/*非專案隊伍成員或為專案隊伍瀏灠者*/
        );
        //若非專案成員, 或為專案瀏灠者, 則不允許編輯
        if (!upr.canWork()) { return false; }
        //從這裡開始, 為工作者或更高位階者
        //若有管理權, 或是非指定人員, 則可編輯
        //若為外圍人員, 禁止編輯非屬廠商之日報表
        if (upr.canManage() || !isSpecifiedExternalPersonnelProhibited) { return true; }
        else {
            // Reached only for a restricted external user with a working role: edit is allowed
            // when the report's contractor key equals the user's, e.g. both 42 gives true, 42
            // against 7 gives false.
            return (orgObjKey == DailyReportContractor.fetchOrgObjKey(user));//屬於同一廠商, 則可編輯
        }

    }

    /**
     * 登入者是否可以發送郵件
     */
    public boolean canSendEmail(User user, UserProjRole upr) {
        //若已經被歸檔/下層, 則不允許執行動作
        if (isArchived() || isSubver()) { return false; }
        //若非專案成員, 或為專案瀏灠者, 則不允許執行動作
        if (!upr.canWork()) { return false; }
        //從這裡開始, 為工作者或更高位階者
        //若有管理權, 或屬於同一廠商, 則可執行動作
        if (upr.canManage()) { return true; }
        else {
            // Unlike canEdit, a frozen report can still be emailed, and there is no
            // external-personnel test: any working non-manager must belong to the report's
            // contractor.
            return (orgObjKey == DailyReportContractor.fetchOrgObjKey(user));
        }
    }

    /**
     * 登入者是否可以凍結/解開
     */
    public boolean canFreezeOrUnfreeze(UserProjRole upr) {
        //若已經被歸檔/下層, 則不允許執行動作
        if (isArchived() || isSubver()) { return false; }
        //若有管理權, 則可執行動作
        return upr.canManage();
    }

    /**
     * 登入者是否可以編輯或建立檔案快照
     */
    public boolean canSaveSnapshot(User user, UserProjRole upr) {
        //若已經被凍結/歸檔/下層, 則不允許執行動作
        if (isFrozen() || isArchived() || isSubver()) { return false; }
        //若非專案成員, 或為專案瀏灠者, 則不允許執行動作
        if (!upr.canWork()) { return false; }
        //從這裡開始, 為工作者或更高位階者
        //若有管理權, 或屬於同一廠商, 則可執行動作
        if (upr.canManage()) { return true; }
        else {
            // Same rules as canEdit without the external-personnel test, so every working
            // non-manager needs the matching contractor key.
            return (orgObjKey == DailyReportContractor.fetchOrgObjKey(user));
        }
    }

    /**
     * 取得 CtuDate 型別之日報表時間
     */
    public CtuDate getReportCtuDate() {
        // A non-positive date, or one the CtuDate constructor rejects, falls through to the
        // no-argument CtuDate instead of throwing.
        if (reportDate > 0) { try { return new CtuDate(reportDate); } catch (Exception ignored) {} }
        return new CtuDate();
    }

    /**
     * Formats the report date as a Republic of China calendar date with the weekday in brackets,
     * or returns "" when the date is unset or cannot be parsed.
     */
    public String getReportCtuDateToROCYearAndWeek() {
		String resultDate = "";

		if (reportDate > 0) {
			try {
				CtuDate ctuDate = new CtuDate(reportDate);
				java.util.Date utilDate = ctuDate.toDate();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(utilDate);
				String weekStr = "";
				// Calendar.DAY_OF_WEEK is taken in the default time zone of the JVM; each of the
				// seven values has a case, so weekStr is never left empty for a valid date.
				switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					weekStr = "(" + "星期日" + ")";
					break;
				case Calendar.MONDAY:
					weekStr = "(" + "星期一" + ")";
					break;
				case Calendar.TUESDAY:
					weekStr = "(" + "星期二" + ")";
					break;
				case Calendar.WEDNESDAY:
					weekStr = "(" + "星期三" + ")";
					break;
				case Calendar.THURSDAY:
					weekStr = "(" + "星期四" + ")";
					break;
				case Calendar.FRIDAY:
					weekStr = "(" + "星期五" + ")";
					break;
				case Calendar.SATURDAY:
					weekStr = "(" + "星期六" + ")";
					break;
				}
				// Relies on CtuDate.toString giving year, month and day separated by hyphens; any
				// other shape makes the parse throw, and the method returns "".
				String originalYearStr = ctuDate.toString();
				String[] yearStrArray = originalYearStr.split("-");
				int year = Integer.parseInt(yearStrArray[0]);
				// Converts the Gregorian year to the ROC year, e.g. 2024-03-05 becomes year 113,
				// month 3, day 5, giving "113年3月5日" followed by the weekday in brackets.
				year -= 1911;
				int month = Integer.parseInt(yearStrArray[1]);
				int day = Integer.parseInt(yearStrArray[2]);
				// %d drops leading zeros, so month 03 prints as 3.
				resultDate = String.format("%d" + "年" + "%d" + "月" + "%d" + "日"
						+ "%s", year, month, day, weekStr);

				return resultDate;

			} catch (Exception ignored) {
			}
		}
		// Reached when reportDate is 0 or below or when any step above threw; resultDate is still
		// "" in both cases.
		return resultDate;
	}
    
    /**
     * 取得 String 型別之上午天候
     */
    public String getForenoonWeatherStr(CtuResourceBundle rb) {
        // The code is appended to the key, e.g. code 2 looks up
        // "wm.label.daily_report_forenoon_weather_2"; codes of 0 or below skip the lookup.
        return (forenoonWeather > 0 ? rb.getString("wm.label.daily_report_forenoon_weather_" + forenoonWeather) : "");
    }

    /**
     * 取得 String 型別之下午天候
     */
    public String getAfternoonWeatherStr(CtuResourceBundle rb) {
        return (afternoonWeather > 0 ? rb.getString("wm.label.daily_report_afternoon_weather_" + afternoonWeather) : "");
    }

    /**
     * 取得 String 型別之進度百分比(排程)
     */
    public String getSchedulePercentageStr(boolean isShowPercentage) {
        // Formats to two decimals via FormSetting.formatFloat, adding "%" only when asked; the
        // sentinel gives "" whether or not "%" is requested.
        return (schedulePercentage != -99999 ? FormSetting.formatFloat(schedulePercentage, false, 2) + (isShowPercentage ? "%" : "") : "");
    }

    /**
     * 取得 String 型別之進度百分比(實作)
     */
    public String getPerformancePercentageStr(boolean isShowPercentage) {
        return (performancePercentage != -99999 ? FormSetting.formatFloat(performancePercentage, false, 2) + (isShowPercentage ? "%" : "") : "");
    }

    /**
     * 取得指定問題之回答
     */
    public String getAnswer(int questionRefNo) {
        // Starts as "" so that a failed lookup still returns an empty string.
        String property = "";
        try {
            // BeanUtils calls the matching getAnswerN getter, which already maps null to ""; a
            // number outside 0..19 has no getter, the call throws, and "" is returned.
            property = BeanUtils.getProperty(this, "answer" + questionRefNo);
        } catch (Exception ignored) {}
        return property;
    }

    /**
     * 取得 CtuDate 型別之上一筆資料的日報表時間
     */
    public CtuDate getLastReportCtuDate() {
        // Same fallback as getReportCtuDate: 0 or below, or a rejected value, yields the
        // no-argument CtuDate.
        if (lastReportDate > 0) { try { return new CtuDate(lastReportDate); } catch (Exception ignored) {} }
        return new CtuDate();
    }

    //Business Methods ends

    //Getters/Setters starts

    /* 異常項目選項 */
    public String getAbnormal() {
        // String getters in this class return "" for null, so callers and templates need no null
        // checks.
        return (abnormal == null ? "" : abnormal);
    }
    public void setAbnormal(String abnormal) {
        this.abnormal = abnormal;
    }

    /* 異常項目細項清單 */
    public List<String> getAbnormalDetails() {
        // Lazy creation means clearAbnormalDetails on a never-used report does nothing, while this
        // getter always hands back a live, mutable list.
        if (abnormalDetails == null) { abnormalDetails = new ArrayList<String>(); }
        return abnormalDetails;
    }
    public void addAbnormalDetail(String abnormalDetail) {
        // Null or blank entries are skipped, but a kept entry is added untrimmed, so " A " stays "
        // A ".
        if (abnormalDetail == null || abnormalDetail.trim().isEmpty()) { return; }
        getAbnormalDetails().add(abnormalDetail);
    }
    public void clearAbnormalDetails() {
        // Clears in place; a list obtained earlier from getAbnormalDetails is emptied too, because
        // it is the same object.
        if (abnormalDetails != null) { abnormalDetails.clear(); }
    }
    /* 流水號 */
    public int getCompanyKey() {
        return companyKey;
    }
    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }
    public int getRootObjKey() {
        return rootObjKey;
    }
    public void setRootObjKey(int rootObjKey) {
        this.rootObjKey = rootObjKey;
    }
    public int getParentObjKey() {
        return parentObjKey;
    }
    public void setParentObjKey(int parentObjKey) {
        this.parentObjKey = parentObjKey;
    }
    public int getDailyReportKey() {
        return dailyReportKey;
    }
    public void setDailyReportKey(int dailyReportKey) {
        this.dailyReportKey = dailyReportKey;
    }

    /* 建檔日期 */
    public Timestamp getCreatedAt() {
        return createdAt;
    }
    public void setCreatedAt(Timestamp createdAt) {
        this.createdAt = createdAt;
    }
    /* 建檔者 */
    public int getCreatedBy() {
        return createdBy;
    }
    public void setCreatedBy(int createdBy) {
        this.createdBy = createdBy;
    }

    public String getCreatedByID() {
        return (createdByID == null ? "" : createdByID);
    }
    public void setCreatedByID(String createdByID) {
        this.createdByID = createdByID;
    }
    public String getCreatedByName() {
        return (createdByName == null ? "" : createdByName);
    }
    public void setCreatedByName(String createdByName) {
        this.createdByName = createdByName;
    }

    /* 日報表 */
    public int getReportDate() {
        return reportDate;
    }
    public void setReportDate(int reportDate) {
        this.reportDate = reportDate;
    }

    /* 廠商 */
    public int getOrgObjKey() {
        return orgObjKey;
    }
    public void setOrgObjKey(int orgObjKey) {
        this.orgObjKey = orgObjKey;
    }

    /* 廠商 */
    public String getOrgName() {
        return (orgName == null ? "" : orgName);
    }
    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    /* 上午天候 */
    public int getForenoonWeather() {
        return forenoonWeather;
    }
    public void setForenoonWeather(int forenoonWeather) {
        this.forenoonWeather = forenoonWeather;
    }

    /* 下午天候 */
    public int getAfternoonWeather() {
        return afternoonWeather;
    }
    public void setAfternoonWeather(int afternoonWeather) {
        this.afternoonWeather = afternoonWeather;
    }

    /* 進度百分比(排程) */
    public float getSchedulePercentage() {
        return schedulePercentage;
    }
    public void setSchedulePercentage(float schedulePercentage) {
        this.schedulePercentage = schedulePercentage;
    }

    /* 進度百分比(實作) */
    public float getPerformancePercentage() {
        return performancePercentage;
    }
    public void setPerformancePercentage(float performancePercentage) {
        this.performancePercentage = performancePercentage;
    }

    /* 凍結註記 */
    public String getIsFrozenFlag() {
        return (isFrozenFlag == null ? "" : isFrozenFlag);
    }
    public void setIsFrozenFlag(String isFrozenFlag) {
        this.isFrozenFlag = isFrozenFlag;
    }

    /* 歸檔註記 */
    public String getIsArchivedFlag() {
        return (isArchivedFlag == null ? "" : isArchivedFlag);
    }
    public void setIsArchivedFlag(String isArchivedFlag) {
        this.isArchivedFlag = isArchivedFlag;
    }

    /* 問題0回答(施工情形及材料領用) */
    public String getAnswer0() {
        return (answer0 == null ? "" : answer0);
    }
    public void setAnswer0(String answer0) {
        this.answer0 = answer0;
    }

    /* 問題1回答(監造作為) */
    public String getAnswer1() {
        return (answer1 == null ? "" : answer1);
    }
    public void setAnswer1(String answer1) {
        this.answer1 = answer1;
    }

    /* 問題2回答(督察項目) */
    public String getAnswer2() {
        return (answer2 == null ? "" : answer2);
    }
    public void setAnswer2(String answer2) {
        this.answer2 = answer2;
    }

    /* 問題3回答(督察意見) */
    public String getAnswer3() {
        return (answer3 == null ? "" : answer3);
    }
    public void setAnswer3(String answer3) {
        this.answer3 = answer3;
    }

    /* 問題4回答(綜合討論) */
    public String getAnswer4() {
        return (answer4 == null ? "" : answer4);
    }
    public void setAnswer4(String answer4) {
        this.answer4 = answer4;
    }

    /* 問題5回答(機具狀況) */
    public String getAnswer5() {
        return (answer5 == null ? "" : answer5);
    }
    public void setAnswer5(String answer5) {
        this.answer5 = answer5;
    }

    /* 問題6回答(人員配置(前一日)) */
    public String getAnswer6() {
        return (answer6 == null ? "" : answer6);
    }
    public void setAnswer6(String answer6) {
        this.answer6 = answer6;
    }

    /* 問題7回答(人員出工總數(修改),人員配置及管理(本日)) */
    public String getAnswer7() {
        return (answer7 == null ? "" : answer7);
    }
    public void setAnswer7(String answer7) {
        this.answer7 = answer7;
    }

    /* 問題8回答(僱用外勞數(修改)) */
    public String getAnswer8() {
        return (answer8 == null ? "" : answer8);
    }
    public void setAnswer8(String answer8) {
        this.answer8 = answer8;
    }

    /* 問題9回答(監造) */
    public String getAnswer9() {
        return (answer9 == null ? "" : answer9);
    }
    public void setAnswer9(String answer9) {
        this.answer9 = answer9;
    }

    /* 問題10回答(職安) */
    public String getAnswer10() {
        return (answer10 == null ? "" : answer10);
    }
    public void setAnswer10(String answer10) {
        this.answer10 = answer10;
    }

    /* 問題11回答(材料管理) */
    public String getAnswer11() {
        return (answer11 == null ? "" : answer11);
    }
    public void setAnswer11(String answer11) {
        this.answer11 = answer11;
    }

    /* 問題12回答(施工管理) */
    public String getAnswer12() {
        return (answer12 == null ? "" : answer12);
    }
    public void setAnswer12(String answer12) {
        this.answer12 = answer12;
    }

    /* 問題13回答(預付款扣回) */
    public String getAnswer13() {
        return (answer13 == null ? "" : answer13);
    }
    public void setAnswer13(String answer13) {
        this.answer13 = answer13;
    }

    /* 問題14回答(預付款金額) */
    public String getAnswer14() {
        return (answer14 == null ? "" : answer14);
    }
    public void setAnswer14(String answer14) {
        this.answer14 = answer14;
    }

    /* 問題15回答(品管管理(T1,T2,T3,T4,T5,T6)) */
    public String getAnswer15() {
        return (answer15 == null ? "" : answer15);
    }
    public void setAnswer15(String answer15) {
        this.answer15 = answer15;
    }

    /* 問題16回答(跨股訊息傳遞) */
    public String getAnswer16() {
        return (answer16 == null ? "" : answer16);
    }
    public void setAnswer16(String answer16) {
        this.answer16 = answer16;
    }

    /* 問題17回答(其他雜記) */
    public String getAnswer17() {
        return (answer17 == null ? "" : answer17);
    }
    public void setAnswer17(String answer17) {
        this.answer17 = answer17;
    }

    /* 問題18回答((本日)出工) */
    public String getAnswer18() {
        return (answer18 == null ? "" : answer18);
    }
    public void setAnswer18(String answer18) {
        this.answer18 = answer18;
    }

    /* 問題19回答((本日)工期扣款) */
    public String getAnswer19() {
        return (answer19 == null ? "" : answer19);
    }
    public void setAnswer19(String answer19) {
        this.answer19 = answer19;
    }

    /* 廠商監造 */
    public String getFirmName() {
        return (firmName == null ? "" : firmName);
    }
    public void setFirmName(String firmName) {
        this.firmName = firmName;
    }

    /* 上一次某屬性資料日期 */
    public int getLastReportDate() {
        return lastReportDate;
    }
    public void setLastReportDate(int lastReportDate) {
        this.lastReportDate = lastReportDate;
    }
    //Getters/Setters ends

    /* Implements FormBean starts */

    /**
     * Distinguish DailyReport in a FormBeanContainer
     */
    private int beanSerialNumber = -1;//the number should >= 0

    /**
     * A value of 0 or above makes computeInputColumnName append "_" and this number to every input
     * name.
     */
    public void setBeanSerialNumber(int serialNumber) {
        this.beanSerialNumber = serialNumber;
    }

    public int getBeanSerialNumber() {
        return beanSerialNumber;
    }

    /**
     * To keep track the labels of invalid fields reported by Validation process
     */
    private List<String> invalidFieldNames = new ArrayList<String>();

    /**
     * Names accumulate with no duplicate check; adding the same property twice records it twice.
     */
    public void markLabel(String name) {
        invalidFieldNames.add(name);
    }

    /**
     * Required by the FormBean interface; this bean fills nothing here.
     */
    public void toFormSetting(FormSetting fs) {
    }

    /**
     * Used for FormSetting to mark invalid labels
     */
    private void markFormSettingLabel(FormSetting fs) {
        // Each recorded property name is turned into its input column name, with the serial suffix
        // when one is set, before being marked on the FormSetting.
        for (String label: invalidFieldNames) {
            fs.markLabel(computeInputColumnName(label));
        }
    }

    /**
     * Get a property value of this object
     * @param 物件屬性名稱
     */
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();
    /**
     * Uses a PropertyUtilsBean per instance; a null property value makes toString throw, so both
     * an unknown name and a null value return "".
     */
    public String getValue(String name) {
        try {
            return pUtil.getSimpleProperty(this, name).toString();
        } catch (Exception e) {
            return "";
        }
    }

    /* Implements FormBean ends */

    /**
     * Return a unique column name by its property name
     */
    private String computeInputColumnName(String propertyName) {
        // Serial -1, the default, means the bean is not in a container; for serial 3, the
        // converted name gets "_3" appended.
        if (beanSerialNumber < 0) {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        } else {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + "_" + beanSerialNumber;
        }
    }

 
    /**
     * Required Java bean constructor
     */
    public DailyReport() { }

}
