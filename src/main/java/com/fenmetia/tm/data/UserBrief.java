/*
 * Holds one user record, built from 44 positional columns of a SQL row, from a full argument list,
 * or empty through the no-argument constructor, and derives status, role, organisation, licence
 * and service-level checks from its raw codes. Every constructor ends with init, which parses
 * userModuleSetting into a UserModuleInfo. The module info, the validity date, the message bundle
 * and the in-org fallbacks are each computed once and cached, so later setter calls do not refresh
 * them. Instances sort by user name under zh_TW collation. toJson exports the fields, derived
 * flags and formatted idle times, while the FormBean methods copy every bean property into a
 * FormSetting under input column names and then mark recorded invalid labels.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.db.CtuResultSetAdapter;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.CollationKey;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtilsBean;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserBrief
    implements Comparable<UserBrief>, FormBean, SimpleUser
{
    /**
     * Orders users by user name alone, so two users with equal names compare as 0 even with
     * different keys. A null name compares as an empty string because getUserName substitutes "".
     * The receiver's collator builds both keys.
     */
    @Override
    public int compareTo(UserBrief obj)
    {
        CollationKey key1 = _collator.getCollationKey(getUserName());
        CollationKey key2 = _collator.getCollationKey(obj.getUserName());

        return key1.compareTo(key2);
    }

    private static final Logger     _cat      = LoggerFactory.getLogger(UserBrief.class);
    /**
     * Per-instance zh_TW collator used only by compareTo, so the sort order follows that locale's
     * rules and ignores the user's own companyLang.
     */
    private Collator                _collator = Collator.getInstance(new Locale("zh", "TW", ""));

    /**
     * Idle durations in milliseconds, keyed by strings that are never read here. setIdleTimes
     * replaces the map wholesale and toJson formats its values.
     */
    private Map<String, Long>       idleTimes        = new HashMap<String, Long>();
    /**
     * Largest value in idleTimes, recomputed only inside setIdleTimes. It is 0 before the first
     * call, and also when every value is 0 or negative.
     */
    private long                    maxIdleTime      = 0L;

    /**
     * Created by getResourceBundle on first use and reused for the rest of the object's life.
     */
    private CtuResourceBundle       _rb              = null;

    /**
     * On the first call, loads the "message" bundle for the locale derived from companyLang and
     * for companyKey, then returns that cached bundle. Changing companyLang or companyKey later
     * does not reload it. getDisplayName uses it for the two virtual group labels.
     */
    public CtuResourceBundle getResourceBundle()
    {
        if (_rb == null)
        {
            HttpLanguage _httpLanguage = HttpLanguage.toHttpLanguage(companyLang);

            _rb = CtuResourceBundle.getCtuResourceBundle("message", _httpLanguage.getLocale(), companyKey);
        }

        return _rb;
    }

    /**
     * -999 means "not set" and makes getInOrgObjKey fall back to orgKey.
     */
    private int inOrgObjKey = -999;

    public void setInOrgObjKey(int inOrgObjKey)
    {
        this.inOrgObjKey = inOrgObjKey;
    }

    /**
     * Returns the explicit key. While the field is still -999, the first read copies orgKey into
     * it, so later setOrgKey calls are not seen unless setInOrgObjKey(-999) restores the sentinel.
     * Example: orgKey 15 and no explicit key gives 15, which then stays stored.
     */
    public int getInOrgObjKey()
    {
        if (inOrgObjKey == -999)
        {
            inOrgObjKey = this.orgKey;
        }

        return inOrgObjKey;
    }

    private String inOrg = "";

    public void setInOrg(String inOrgName)
    {
        inOrg = inOrgName;
    }

    /**
     * Falls back to the org name when the stored value is null or empty, and keeps the result.
     * getOrg returns "" for a null org, so an empty fallback is tried again on every call until an
     * org name exists.
     */
    public String getInOrg()
    {
        if (inOrg == null || inOrg.isEmpty() == true)
        {
            inOrg = getOrg();
        }

        return inOrg;
    }


    /**
     * Keeps the given map by reference and scans its values for the maximum. The map must be
     * non-null and hold no null values, because each value is unboxed with longValue. Example:
     * {a=5000, b=120000} gives maxIdleTime 120000, and an empty map gives 0.
     */
    public void setIdleTimes(Map<String, Long> _idleTimes)
    {
        // Starting at 0 means a negative duration can never become the maximum.
        long _maxIdleTime = 0L;
        idleTimes = _idleTimes;

        Iterator<Long> _enum = _idleTimes.values().iterator();

        while (_enum.hasNext())
        {
            Long _timeValue = _enum.next();
            long _value     = _timeValue.longValue();
            
            if (_value > _maxIdleTime)
            {
                _maxIdleTime = _value;
            }
        }
        
        maxIdleTime = _maxIdleTime;
    }

    public long getMaxIdleTime()
    {
        return maxIdleTime;
    }

    /**
     * Returns the stored map itself. A caller that modifies it changes this object's idle times,
     * but maxIdleTime is not recomputed.
     */
    public Map<String, Long> getIdleTimes()
    {
        return idleTimes;
    }

    /**
     * 狀態為active and 沒有過期
     * 
     * @return
     */
    public boolean isActive()
    {
        // 狀態為active and 沒有過期
        return "A".equals(userStatus) && !isExpired();
    }

    /**
     * 狀態為S:suspend, or過期
     * 
     * @return
     */
    public boolean isSuspended()
    {
        // An expired user counts as suspended whatever userStatus says, so an expired "A" user is
        // not active but is suspended. A status other than "A" or "S" with a valid date makes both
        // isActive and isSuspended false.
        return "S".equals(userStatus) || isExpired(); // 或過期
    }

    /**
     * 來自目錄服務使用者
     * 
     * @return
     */
    public boolean isFromLdap()
    {
        // Reads the raw field rather than the null-safe getter, so it expects isFromLdapFlag to be
        // populated. Only exactly "Y" counts.
        return this.isFromLdapFlag.equals("Y");
    }

    /**
     * 使用者是否過期
     *
     * @return 是否過期
     */
    public boolean isExpired()
    {
        // Returns false when there is no validity date, when the date is not older than today, or
        // when any step throws. getValidDurationDay builds a date on demand, so the null test only
        // guards that call.
        try
        {
            // null代表可以永遠使用
            if (getValidDurationDay() == null || getValidDurationDay().isEmpty())
            {
                return false;
            }

            // 計算是否過期
            CtuDate today = new CtuDate();

            today.setToToday();

            // 等於操作不當成過期
            return getValidDurationDay().isOlder(today);
        }
        catch (Exception e)
        {
            // Any failure while building or comparing the dates is treated as not expired, which
            // leaves the account usable.
            return false;
        }
    }

    /**
     * 判斷使用者紀錄是否為已刪除
     * 
     * @return
     */
    public boolean isArchived()
    {
        // Uses the null-safe getter, so a missing flag reads as not archived. An expired account
        // is reported as archived even when its flag is "N".
        return getIsArchivedFlag().equals("Y") || isExpired(); // 已刪除 或過期
    }

    /**
     * 是否管理者
     * 
     * @return 是否管理者
     */
    public boolean isAdmin()
    {
        return this.userType == 1; // 1 管理員
    }

    /**
     * 使用者類型是否來賓
     * 
     * @return
     */
    public boolean isGuest()
    {
        return this.userType == 3; // 3 來賓
    }

    /**
     * 使用者類型是否群組
     * 
     * @return
     */
    public boolean isGroup()
    {
        return this.userType == 4; // 4 群組
    }

    /**
     * 使用者類型是否無權限
     * 
     * @return
     */
    public boolean isUnprivileged()
    {
        // Both 7 and 8 count as unprivileged, whereas isUnprivilegedEmployee accepts only 7.
        return this.userType == 7 || this.userType == 8;
    }

    /**
     * 是否為超級使用者
     * 
     * @return 是否為超級使用者
     */
    public boolean isSuperUser()
    {
        // Substring test on the raw roles text, so "super_user" matches anywhere in it, including
        // inside a longer role name. A null roles value gives false.
        boolean result = this.userRoles != null && this.userRoles.contains("super_user");
        return result;
    }

    /**
     * 屬於內部人員
     * 
     * @return
     */
    public boolean isInternal()
    {
        return this.orgType == 0; // 0內部人員
    }

    /**
     * 屬於外部人員
     * 
     * @return
     */
    public boolean isExternal()
    {
        // Depends only on orgType. 1 or 2 is external and 0 is internal; any other value is
        // neither internal nor external.
        return this.isVendor() || this.isCustomer(); // 供應商或顧客 都是外部人員
    }

    /**
     * 屬於供應商
     * 
     * @return
     */
    public boolean isVendor()
    {
        return this.orgType == 1; // 1 供應商
    }

    /**
     * 屬於客戶
     * 
     * @return
     */
    public boolean isCustomer()
    {
        return this.orgType == 2; // 2 客戶
    }

    /**
     * 是否擁有TM系統帳號
     * 
     * @return
     */
    public boolean hasTMAccount()
    {
        // A user whose login ID is just its key written in decimal is treated as having no account
        // of its own. Example: userKey 42 with userID "42" gives false, userID "k42" gives true,
        // and a null ID gives false.
        return this.userID != null && !this.userID.equals(Integer.toString(this.userKey));
    }

    /**
     * 有無擁有計名授權
     * 
     * @return
     */
    public boolean isNamedUser()
    {
        // Licence codes are exact and case-sensitive. A null or unknown licence type makes both
        // isNamedUser and isFloatingUser false.
        return "N".equals(this.userLicenseType);
    }

    /**
     * 有無擁有浮動授權
     * 
     * @return
     */
    public boolean isFloatingUser()
    {
        return "F".equals(this.userLicenseType);
    }

    /**
     * 是否為所屬部門主管
     * 
     * @return
     */
    public boolean isOrgSupervisor()
    {
        // Only exactly "Y" counts. Null, "N" or any other text means the user does not supervise
        // their own org.
        return "Y".equals(this.isOrgSupervisorFlag);
    }

    /**
     * 是否為指定部門主管
     * 
     * @param orgObjKey
     * @return
     */
    public boolean isExtSupervisor(int orgObjKey)
    {
        // Splits extDirectedOrgList on commas and compares whole tokens with the key in decimal.
        // Example: list "12,30" gives true for 30 and false for 3. Unlike canManageOrg,
        // supervising one's own org does not count here.
        List<String> extDKeys = CtuUtil.makeTokens(this.extDirectedOrgList, ",");
        return extDKeys.contains(String.valueOf(orgObjKey));
    }

    /**
     * 取得顯示使用者名稱
     * 
     * @return
     */
    public String getDisplayName()
    {
        // Groups show their plain name, except the two built-in virtual groups, whose labels come
        // from the company message bundle. Users with their own account get "name (id)", e.g.
        // userName Sales and userID s01 give "Sales (s01)". All others get the name alone.
        if (isGroup())
        {
            // Reads the raw userID field, so a group record is expected to carry a non-null ID.
            if (userID.equals("all_internal_user_virtual_group"))
            {
                return getResourceBundle().getString("all_internal_user_virtual_group");
            }
            else if (userID.equals("all_external_user_virtual_group"))
            {
                return getResourceBundle().getString("all_external_user_virtual_group");
            }

            return getUserName();
        }
        else if (hasTMAccount())
        {
            return String.format("%s (%s)", getUserName(), getUserID());
        }
        else
        {
            return getUserName();
        }
    }

    /**
     * 使用者類型是否未受授權
     * 
     * @return
     */
    public boolean isUnprivilegedEmployee()
    {
        return this.userType == 7;
    }

    /**
     * Cache for getValidDurationDay, built once from validDuration. setValidDuration afterwards
     * does not change expiry checks.
     */
    private CtuDate validDurationDay = null;

    /**
     * 回傳wmUser.validDuration轉換成CtuDate格式的日期
     *
     * @return 有效期限的日期
     */
    @JsonIgnore
    public CtuDate getValidDurationDay()
    {
        // On first use, converts the integer validDuration through CtuDate's int constructor. If
        // that throws, the current moment is cached instead, so isExpired then compares "now" with
        // today rather than treating the user as unlimited.
        if (validDurationDay == null)
        {
            try
            {
                validDurationDay = new CtuDate(validDuration);
            }
            catch (Exception e)
            {
                validDurationDay = new CtuDate(); // 現在時刻
            }
        }

        return validDurationDay;
    }

    /**
     * 判斷是否為合法的使用者等級
     *
     * @param classLevel
     * @return
     */
    public static boolean isValidClassLevel(int classLevel)
    {
        // Whitelist of the four accepted levels. Anything else, such as 500 or -1, is rejected.
        switch (classLevel)
        {
        case 0: // 無服務
        case 1000: // 專案
        case 2000: // 專業
        case 3000: // 資源
            return true;

        default:
            return false;
        }
    }

    /**
     * 是否無使用者等級
     * 
     * @return
     */
    public boolean isNoneClassLevel()
    {
        // True for 0 and also for any value outside 1000, 2000 and 3000, e.g. 500, so an invalid
        // level counts as no level.
        switch (classLevel)
        {
        case 1000: // 專案
        case 2000: // 專業
        case 3000: // 資源
            return false;
        default:
            return true;
        }
    }

    /**
     * 是否為基本版使用者
     * 
     * @return
     */
    public boolean isBasicClassLevel()
    {
        // Each level test is an exact match. Use isClassLevelHigherThan for at-least checks.
        return (classLevel == 1000); // 專案 P
    }

    /**
     * 是否為專業版使用者
     * 
     * @return
     */
    public boolean isProClassLevel()
    {
        return (classLevel == 2000); // 專業 P
    }

    /**
     * 是否為高級版使用者
     * 
     * @return
     */
    public boolean isAdvancedClassLevel()
    {
        return (classLevel == 3000); // 資源 P
    }

    /**
     * 使用者類型等于或高于參數指定的類型
     * 
     * @param classLevel
     * @return
     */
    public boolean isClassLevelHigherThan(int classLevel)
    {
        // Inclusive numeric comparison despite the name. 2000 against 2000 is true and 1000
        // against 2000 is false. It relies on the levels being ordered 0 < 1000 < 2000 < 3000.
        return (this.classLevel >= classLevel);
    }

    /**
     * 檢查本人是否可以管理指定部門
     *
     * @param orgObjKey 要檢查的部門
     * @return 是否可以管理
     */
    public boolean canManageOrg(int orgObjKey)
    {
        // Grants the user's own org only when isOrgSupervisor is true; otherwise the org must
        // appear as a whole token in extDirectedOrgList. Example: orgKey 7, flag "N" and list
        // "7,9" still returns true for 7, through the list.
        if (orgObjKey == this.orgKey && isOrgSupervisor())
        {
            return true;
        }

        // The key is compared as decimal text because the list holds string tokens.
        String orgObjKeyString = Integer.toString(orgObjKey);

        for (String _orgKey : CtuUtil.makeTokens(this.extDirectedOrgList, ","))
        {
            if (_orgKey.equals(orgObjKeyString))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Parses the key text. Blank, null or non-numeric input becomes -1 and is then checked like
     * any other key, so it succeeds only if -1 is the user's own supervised org or appears in the
     * list.
     */
    public boolean canManageOrg(String orgObjKeyStr)
    {
        int orgObjKeyKey = -1;

        try
        {
            orgObjKeyKey = Integer.parseInt(orgObjKeyStr);
        }
        catch (Exception e)
        {}

        return canManageOrg(orgObjKeyKey);
    }

    /**
     * Exports each stored field through its getter, so null strings appear as "". It adds derived
     * flags, the effective in-org key and idle times as hh:mm:ss strings. createdAt,
     * userModuleSetting and passwordLastChanged are not written. A null lastLogin or
     * lastLoginError leaves its key out, because org.json's put removes a key whose value is null.
     */
    public JSONObject toJson()
    {
        JSONObject result = new JSONObject();
        result.put("userKey", this.getUserKey());
        result.put("orgKey", this.getOrgKey());
        result.put("orgType", this.getOrgType());
        result.put("org", this.getOrg());
        result.put("userID", this.getUserID());
        result.put("userName", this.getUserName());
        result.put("title", this.getTitle());
        result.put("adminByKey", this.getAdminByKey());
        result.put("adminByID", this.getAdminByID());
        result.put("seqNO", this.getSeqNO());
        result.put("userStatus", this.getUserStatus());
        result.put("userType", this.getUserType());
        result.put("userLicenseType", this.getUserLicenseType());
        result.put("userRoles", this.getUserRoles());
        result.put("workPhone", this.getWorkPhone());
        result.put("workPhoneExt", this.getWorkPhoneExt());
        result.put("homePhone", this.getHomePhone());
        result.put("mobilePhone", this.getMobilePhone());
        result.put("fax", this.getFax());
        result.put("email", this.getEmail());
        result.put("docServerId", this.getDocServerId());
        result.put("mobileEmail", this.getMobileEmail());
        result.put("lastLogin", this.getLastLogin());
        result.put("isFromLdapFlag", this.getIsFromLdapFlag());
        result.put("isArchivedFlag", this.getIsArchivedFlag());
        result.put("ldapCN", this.getLdapCN());
        result.put("ldapOU", this.getLdapOU());
        result.put("ldapID", this.getLdapID());
        result.put("isOrgSupervisorFlag", this.getIsOrgSupervisorFlag());
        result.put("extDirectedOrgList", this.getExtDirectedOrgList());
        result.put("classLevel", this.getClassLevel());
        result.put("validDuration", this.getValidDuration());
        result.put("costStdTime", this.getCostStdTime());
        result.put("costOverTime", this.getCostOverTime());
        result.put("exDepartmentName", this.getExDepartmentName());
        result.put("captchaEnabled", this.getCaptchaEnabled());
        result.put("countLoginError", this.getCountLoginError());
        result.put("lastLoginError", this.getLastLoginError());
        result.put("companyName", this.getCompanyName());
        result.put("companyLang", this.getCompanyLang());
        result.put("companyKey", this.getCompanyKey());

        // 下列屬性可由已有屬性,計算所得:
        result.put("isInternal", this.isInternal());
        result.put("isExternal", this.isExternal());
        result.put("isGuest", this.isGuest());
        result.put("isVendor", this.isVendor());
        result.put("isCustomer", this.isCustomer());
        result.put("isSuperUser", this.isSuperUser());
        result.put("isAdmin", this.isAdmin());
        result.put("isUnprivilegedEmployee", this.isUnprivilegedEmployee());
        // Includes the expiry check, so it can be false even when userStatus is "A".
        result.put("isActive", this.isActive());

        // Calling this getter also stores orgKey into inOrgObjKey when no explicit key was set.
        result.put("inOrgObjKey", this.getInOrgObjKey());

        // 閒置時間(毫秒)轉換為hh:mm:ss
        Map<String, Long> idleTimes = this.getIdleTimes();
        JSONArray idleTimesJson = new JSONArray(); // idleTimes
        FormSetting<?> fs = new FormSetting<>();
        Long _timeValue = null;
        // Iterates values only, in the map's own iteration order, so keys are dropped and the
        // array order is whatever the map yields. Null durations are skipped.
        for (Iterator<Long> _enum = idleTimes.values().iterator(); _enum.hasNext();)
        {
            _timeValue = _enum.next();
            if (_timeValue != null)
            {
                // Splits the milliseconds with FormSetting's string arithmetic. Each piece is
                // later parsed with Integer.parseInt, so it must come back as whole-number text.
                // Example: 3723000 ms gives 3723 s (remainder 3), 62 min (remainder 2) and 1 h,
                // formatted as 01:02:03.
                String totalSec = fs.wmDivider(String.valueOf(_timeValue), "1000");
                String remainderSec = fs.wmRemainder(totalSec, "60");
                String totalMin = fs.wmDivider(totalSec, "60");
                String remainderMin = fs.wmRemainder(totalMin, "60");
                String totalHour = fs.wmDivider(totalMin, "60");

                // Pads only values below 10 to two digits. Hours are not wrapped at 24, so 123
                // hours and 5 seconds prints as 123:00:05.
                String sec = Integer.parseInt(remainderSec) < 10 ? "0" + remainderSec : remainderSec;
                String min = Integer.parseInt(remainderMin) < 10 ? "0" + remainderMin : remainderMin;
                String hour = Integer.parseInt(totalHour) < 10 ? "0" + totalHour : totalHour;
                String idleTime = hour + ":" + min + ":" + sec;
                idleTimesJson.put(idleTime);
            }
        }
        result.put("idleTimesJson", idleTimesJson); // idleTimes

        return result;
    }

    // 這是欄位的class變數:
    private int      userKey;         // 使用者識別碼
    private int      orgKey;          // 部門識別碼
    private int      orgType;         // 部門類型(0為內部,1為供應商,2為客戶)
    /**
     * Org name behind getOrg and setOrg and the constructors' org argument; toJson exports it
     * under the key "org".
     */
    private String   org_2;               // 直屬部門名稱
    /**
     * hasTMAccount compares this with userKey, and getDisplayName matches it against the two
     * virtual group IDs.
     */
    private String   userID;          // 使用者登入帳號
    private String   userName;        // 使用者名稱
    private String   title;           // 職稱
    private int      adminByKey;      // 管理者識別碼
    private String   adminByID;       // 管理者帳號
    private int      seqNO;           // 顯示順序
    /**
     * isActive and isSuspended test the single-letter codes "A" and "S".
     */
    private String   userStatus;      // 使用者狀態(active,suspend,remove)
    /**
     * Codes tested here: 1 admin, 3 guest, 4 group, 7 and 8 unprivileged.
     */
    private int      userType;        // 使用者型態
    private String   userLicenseType; // 使用者授權類型(N:計名,F:浮動)
    /**
     * Free text that isSuperUser searches by substring.
     */
    private String   userRoles;       // 使用者權限
    private String   workPhone;       // 使用者工作電話
    private String   workPhoneExt;    // 使用者工作電話分機
    private String   homePhone;       // 使用者家裡電話
    private String   mobilePhone;     // 使用者手機號碼
    private String   fax;             // 使用者傳真號碼
    private String   email;           // 使用者email信箱
    private String   docServerId;     // 文件伺服器ID
    private String   mobileEmail;     // 使用者手機mail
    private Timestamp createdAt;        // 帳號建立時間
    private Timestamp lastLogin;        // 最後一次登入時間
    private String   isFromLdapFlag;  // 是否為從ldap匯入
    private String   isArchivedFlag;  // 是否已刪除(Y是,N否)
    private String   ldapCN;               // Ldap所屬CN
    private String   ldapOU;          // Ldap所屬OU
    private String   ldapID;               // Ldap登入ID
    private String   isOrgSupervisorFlag;      // 是否為所屬部門主管(Y是,N否)
    /**
     * isExtSupervisor and canManageOrg compare the tokens as decimal org keys.
     */
    private String   extDirectedOrgList;       // 指定管理部門名單(以","為分隔符號)
    private int      classLevel;              // 使用同級別等級(0:無服務、1000:專案、2000:專業、3000:資源)
    /**
     * getValidDurationDay converts this integer to a CtuDate and caches the result.
     */
    private int      validDuration;    // 有效使用時間
    private int      costStdTime;      // 費用基本時段
    private int      costOverTime;     // 費用超時時段
    private String   exDepartmentName; // 舊版部門
    private String   captchaEnabled;        // captcha機制是否有開啟
    private int      countLoginError;		// 登入錯誤次數
    private Timestamp lastLoginError;		// 登入錯誤時間
    private String   companyName;      //任職公司名稱
    /**
     * Selects the locale of the message bundle when it first loads.
     */
    private String   companyLang;      //任職公司語系
    /**
     * Also passed to the message bundle lookup.
     */
    private int      companyKey;       //任職公司識別碼
    private String   userModuleSetting;//使用者模組設定
    private Timestamp passwordLastChanged;//使用者最後一次變更密碼的時間

    //Constructor
    public UserBrief(int userKey, int orgKey, int orgType, String org, String userID, 
                     String userName, String title, int adminByKey, String adminByID, int seqNO, 
                     String userStatus, int userType, String userLicenseType, String userRoles, String workPhone,
                     String workPhoneExt, String homePhone, String mobilePhone, String fax, String email, 
                     String docServerId, String mobileEmail, Timestamp createdAt, Timestamp lastLogin, String isFromLdapFlag, String isArchivedFlag, 
                     String ldapCN, String ldapOU, String ldapID, String isOrgSupervisorFlag, String extDirectedOrgList,
                     int classLevel, int validDuration, int costStdTime, int costOverTime
                     ,String exDepartmentName,String captchaEnabled,int countLoginError,Timestamp lastLoginError
                     ,String companyName, String companyLang,int companyKey,String userModuleSetting
                     ,Timestamp passwordLastChanged)
    {
        // Copies each argument into its field. init must stay last so it parses the
        // userModuleSetting just assigned.
        this.userKey            = userKey;
        this.orgKey             = orgKey;
        this.orgType            = orgType;
        this.org_2              = org;
        this.userID             = userID;
        this.userName           = userName;
        this.title              = title;
        this.adminByKey         = adminByKey;
        this.adminByID          = adminByID;
        this.seqNO              = seqNO;
        this.userStatus         = userStatus;
        this.userType           = userType;
        this.userLicenseType    = userLicenseType;
        this.userRoles          = userRoles;
        this.workPhone          = workPhone;
        this.workPhoneExt       = workPhoneExt;
        this.homePhone          = homePhone;
        this.mobilePhone        = mobilePhone;
        this.fax                = fax;
        this.email              = email;
        this.docServerId        = docServerId;
        this.mobileEmail        = mobileEmail;
        this.createdAt          = createdAt;
        this.lastLogin          = lastLogin;
        this.isFromLdapFlag     = isFromLdapFlag;
        this.isArchivedFlag     = isArchivedFlag;
        this.ldapCN             = ldapCN;
        this.ldapOU             = ldapOU;
        this.ldapID             = ldapID;
        this.isOrgSupervisorFlag = isOrgSupervisorFlag;
        this.extDirectedOrgList = extDirectedOrgList;
        this.classLevel         = classLevel;
        this.validDuration      = validDuration;
        this.costStdTime        = costStdTime;
        this.costOverTime       = costOverTime;
        this.exDepartmentName   = exDepartmentName;
        this.captchaEnabled     = captchaEnabled;
        this.countLoginError    = countLoginError;
        this.lastLoginError     = lastLoginError;
        this.companyName        = companyName;
        this.companyLang        = companyLang;
        this.companyKey         = companyKey;
        this.userModuleSetting  = userModuleSetting;
        this.passwordLastChanged =passwordLastChanged;
        this.init();
    }

    //使用SQL ResultSet建立物件
    public UserBrief(ResultSet rs)
      throws SQLException
    {
        // Columns are read by position, so the query must return these 44 columns in exactly this
        // order. Inserting or reordering one column shifts every later field.
        CtuResultSetAdapter _rs = new CtuResultSetAdapter(rs);
        this.userKey            = _rs.getInt(1);
        this.orgKey             = _rs.getInt(2);
        this.orgType            = _rs.getInt(3);
        this.org_2              = _rs.getString(4);
        this.userID             = _rs.getString(5);
        this.userName           = _rs.getString(6);
        this.title              = _rs.getString(7);
        this.adminByKey         = _rs.getInt(8);
        this.adminByID          = _rs.getString(9);
        this.seqNO              = _rs.getInt(10);
        this.userStatus         = _rs.getString(11);
        this.userType           = _rs.getInt(12);
        this.userLicenseType    = _rs.getString(13);
        this.userRoles          = _rs.getString(14); //此行為userRoles
        this.workPhone          = _rs.getString(15);
        this.workPhoneExt       = _rs.getString(16);
        this.homePhone          = _rs.getString(17);
        this.mobilePhone        = _rs.getString(18);
        this.fax                = _rs.getString(19);
        this.email              = _rs.getString(20);
        this.docServerId        = _rs.getString(21);
        this.mobileEmail        = _rs.getString(22);
        this.createdAt          = _rs.getTimestamp(23);
        this.lastLogin          = _rs.getTimestamp(24);
        this.isFromLdapFlag     = _rs.getString(25);
        this.isArchivedFlag     = _rs.getString(26);
        this.ldapCN             = _rs.getString(27);
        this.ldapOU             = _rs.getString(28);
        this.ldapID             = _rs.getString(29);
        this.isOrgSupervisorFlag = _rs.getString(30);
        this.extDirectedOrgList = _rs.getString(31);
        this.classLevel         = _rs.getInt(32); //(0:無服務、1000:專案、2000:專業、3000:資源)
        this.validDuration      = _rs.getInt(33);
        this.costStdTime        = _rs.getInt(34);
        this.costOverTime       = _rs.getInt(35);
        this.exDepartmentName   = _rs.getString(36);
        this.captchaEnabled     = _rs.getString(37);
        this.countLoginError    = _rs.getInt(38);
        this.lastLoginError     = _rs.getTimestamp(39);
        this.companyName        = _rs.getString(40);
        this.companyLang        = _rs.getString(41);
        this.companyKey         = _rs.getInt(42);
        this.userModuleSetting  = _rs.getString(43);
        this.passwordLastChanged = _rs.getTimestamp(44);
        // Runs after all columns are read, because userModuleSetting comes from column 43.
        this.init();
    }





    /**
     * Shared final step of every constructor.
     */
    private void init()
    {
        //處理使用者模組權限設定字串
        this.processUserModuleInfo();
    }

    /**
     * Field initialisers run before constructor bodies, so this null never overwrites the value
     * init sets.
     */
    private UserModuleInfo userModuleInfo          = null;

    private void processUserModuleInfo()
    {
        this.userModuleInfo = new UserModuleInfo(this.userModuleSetting);
    }

    /**
     * Returns the info parsed at construction; no setter rebuilds it.
     */
    public UserModuleInfo getUserModuleInfo()
    {
        return this.userModuleInfo;
    }





    public int getUserKey()
    {
        return this.userKey;
    }
    /**
     * Does not reset inOrgObjKey once getInOrgObjKey has already copied the old org key.
     */
    public void setUserKey(int userKey)
    {
        this.userKey = userKey;
    }

    public int getOrgKey()
    {
        return this.orgKey;
    }
    public void setOrgKey(int orgKey)
    {
        this.orgKey = orgKey;
    }

    public int getOrgType()
    {
        return this.orgType;
    }
    public void setOrgType(int orgType)
    {
        this.orgType = orgType;
    }

    public String getOrg()
    {
    	// Like the other String getters, a null field reads as "". getInOrg, getDisplayName,
    	// compareTo and toJson rely on this.
    	return (this.org_2==null ) ? "" : this.org_2;
    }
    public void setOrg(String org)
    {
        this.org_2 = org;
    }

    public String getUserID()
    {
    	return (this.userID==null ) ? "" : this.userID;
    }
    public void setUserID(String userID)
    {
        this.userID = userID;
    }

    public String getUserName()
    {
    	return (this.userName==null) ? "" : this.userName;
    }
    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getTitle()
    {
    	return (this.title==null) ? "" : this.title;
    }
    public void setTitle(String title)
    {
        this.title = title;
    }

    public int getAdminByKey()
    {
        return this.adminByKey;
    }
    public void setAdminByKey(int adminByKey)
    {
        this.adminByKey = adminByKey;
    }

    public String getAdminByID()
    {
        return (this.adminByID==null ) ? "" : this.adminByID;
    }
    public void setAdminByID(String adminByID)
    {
        this.adminByID = adminByID;
    }

    public int getSeqNO()
    {
        return this.seqNO;
    }
    public void setSeqNO(int seqNO)
    {
        this.seqNO = seqNO;
    }

    public String getUserStatus()
    {
    	return (this.userStatus==null) ? "" : this.userStatus;
    }
    public void setUserStatus(String userStatus)
    {
        this.userStatus = userStatus;
    }

    public int getUserType()
    {
        return this.userType;
    }
    public void setUserType(int userType)
    {
        this.userType = userType;
    }

    public String getUserLicenseType()
    {
    	return (this.userLicenseType==null) ? "" : this.userLicenseType;
    }
    public void setUserLicenseType(String userLicenseType)
    {
        this.userLicenseType = userLicenseType;
    }

    public String getUserRoles()
    {
    	return (this.userRoles==null) ? "" : this.userRoles;
    }
    public void setUserRoles(String userRoles)
    {
        this.userRoles = userRoles;
    }

    public String getWorkPhone()
    {
    	return (this.workPhone==null) ? "" : this.workPhone;
    }
    public void setWorkPhone(String workPhone)
    {
        this.workPhone = workPhone;
    }

    public String getWorkPhoneExt()
    {
    	return (this.workPhoneExt==null) ? "" : this.workPhoneExt;
    }
    public void setWorkPhoneExt(String workPhoneExt)
    {
        this.workPhoneExt = workPhoneExt;
    }

    public String getHomePhone()
    {
    	return (this.homePhone==null) ? "" : this.homePhone;
    }
    public void setHomePhone(String homePhone)
    {
        this.homePhone = homePhone;
    }
    
    public String getMobilePhone()
    {
    	return (this.mobilePhone==null)?"":this.mobilePhone;
    }
    public void setMobilePhone(String mobilePhone)
    {
        this.mobilePhone = mobilePhone;
    }

    public String getFax()
    {
    	return (this.fax==null)?"":this.fax;
    }
    public void setFax(String fax)
    {
        this.fax = fax;
    }

    public String getEmail()
    {
    	return (this.email==null) ? "" : this.email;
    }
    public void setEmail(String email)
    {
        this.email = email;
    }

    public String getDocServerId()
    {
    	return (this.docServerId==null) ? "" : this.docServerId;
    }
    public void setDocServerId(String docServerId)
    {
        this.docServerId = docServerId;
    }
    
    public String getMobileEmail()
    {
    	return (this.mobileEmail==null)?"":this.mobileEmail;
    }
    public void setMobileEmail(String mobileEmail)
    {
        this.mobileEmail = mobileEmail;
    }

    /**
     * Timestamp getters return the raw value, which may be null.
     */
    public Timestamp getCreatedAt()
    {
        return this.createdAt;
    }
    public void setCreatedAt(Timestamp createdAt)
    {
        this.createdAt = createdAt;
    }

    public Timestamp getLastLogin()
    {
        return this.lastLogin;
    }
    public void setLastLogin(Timestamp lastLogin)
    {
        this.lastLogin = lastLogin;
    }

    public String getIsFromLdapFlag()
    {
    	return (this.isFromLdapFlag==null) ? "" : this.isFromLdapFlag;
    }
    public void setIsFromLdapFlag(String isFromLdapFlag)
    {
        this.isFromLdapFlag = isFromLdapFlag;
    }

    public String getIsArchivedFlag()
    {
    	return (this.isArchivedFlag==null) ? "" : this.isArchivedFlag;
    }
    public void setIsArchivedFlag(String isArchivedFlag)
    {
        this.isArchivedFlag = isArchivedFlag;
    }

    public String getLdapCN()
    {
        return (this.ldapCN==null) ? "" : this.ldapCN;
    }
    public void setLdapCN(String ldapCN)
    {
        this.ldapCN = ldapCN;
    }
    
    public String getLdapOU()
    {
    	return (this.ldapOU==null) ? "" : this.ldapOU;
    }
    public void setLdapOU(String ldapOU)
    {
        this.ldapOU = ldapOU;
    }
    
    public String getLdapID()
    {
    	return (this.ldapID==null) ? "" : this.ldapID;
    }
    public void setLdapID(String ldapID)
    {
        this.ldapID = ldapID;
    }
    
    public String getIsOrgSupervisorFlag()
    {
    	return (this.isOrgSupervisorFlag==null) ? "" : this.isOrgSupervisorFlag;
    }
    public void setIsOrgSupervisorFlag(String isOrgSupervisorFlag)
    {
        this.isOrgSupervisorFlag = isOrgSupervisorFlag;
    }
    
    public String getExtDirectedOrgList() 
    {
    	return (this.extDirectedOrgList==null) ? "" : this.extDirectedOrgList;
    }
    public void setExtDirectedOrgList(String extDirectedOrgList) 
    {
        this.extDirectedOrgList = extDirectedOrgList;
    }
    
    public int getClassLevel() 
    {
        return this.classLevel;
    }
    public void setClassLevel(int classLevel)
    {
        this.classLevel=classLevel;
    }
    
    
    public int getValidDuration()
    {
        return this.validDuration;
    }
    /**
     * Does not clear validDurationDay, so expiry checks keep using the date cached on first use.
     */
    public void setValidDuration(int validDuration)
    {
        this.validDuration = validDuration;
    }
    
    public int getCostStdTime()
    {
        return this.costStdTime;
    }
    public void setCostStdTime(int costStdTime)
    {
        this.costStdTime = costStdTime;
    }
    
    public int getCostOverTime()
    {
        return this.costOverTime;
    }
    public void setCostOverTime(int costOverTime)
    {
        this.costOverTime = costOverTime;
    }

    public String getExDepartmentName()
    {
        return (this.exDepartmentName==null) ? "" : this.exDepartmentName;
    }
    public void setExDepartmentName(String exDepartmentName)
    {
        this.exDepartmentName = exDepartmentName;
    }

    public String getCaptchaEnabled()
    {
    	return (this.captchaEnabled==null) ? "" : this.captchaEnabled;
    }
    public void setCaptchaEnabled(String captchaEnabled)
    {
        this.captchaEnabled = captchaEnabled;
    }
    
    public int getCountLoginError()
    {
        return this.countLoginError;
    }
    public void setCountLoginError(int countLoginError)
    {
        this.countLoginError = countLoginError;
    }
    
    public Timestamp getLastLoginError()
    {
        return this.lastLoginError;
    }
    public void setLastLoginError(Timestamp lastLoginError)
    {
        this.lastLoginError = lastLoginError;
    }
    
    public String getCompanyName() 
    {
        return (this.companyName==null) ? "" : this.companyName;
    }
    public void setCompanyName(String companyName)
    {
        this.companyName=companyName;
    }

    public String getCompanyLang()
    {
    	return (this.companyLang==null) ? "" : this.companyLang;
    }
    /**
     * A bundle already loaded by getResourceBundle stays in use.
     */
    public void setCompanyLang(String companyLang)
    {
        this.companyLang = companyLang;
    }
    
    public int getCompanyKey()
    {
        return this.companyKey;
    }
    public void setCompanyKey(int companyKey)
    {
        this.companyKey = companyKey;
    }
    
    public String getUserModuleSetting()
    {
        return (this.userModuleSetting==null) ? "" : this.userModuleSetting;
    }
    /**
     * Stores the text only; userModuleInfo keeps the result parsed at construction.
     */
    public void setUserModuleSetting(String userModuleSetting)
    {
        this.userModuleSetting=userModuleSetting;
    }
    
    public Timestamp getPasswordLastChanged()
    {
        return this.passwordLastChanged;
    }
    public void setPasswordLastChanged(Timestamp passwordLastChanged)
    {
        this.passwordLastChanged = passwordLastChanged;
    }


    /************** FormBean members which implements **********************/

    private int beanSerialNumber = -1;
    /**
     * The default -1, or any negative number, leaves input column names unsuffixed. 0 or more adds
     * "_" and the number.
     */
    public void setBeanSerialNumber(int serialNumber)
    {
        this.beanSerialNumber = serialNumber;
    }
    
    public int getBeanSerialNumber()
    {
        return this.beanSerialNumber;
    }

    /**
     * Property names flagged through markLabel, kept in call order with duplicates. Each one is
     * forwarded at the end of toFormSetting.
     */
    private List<String> invalidFieldNames = new ArrayList<String>();
    
    public void markLabel(String name)
    {
        this.invalidFieldNames.add(name);
    }
    
    /**
     * Converts each recorded name with the same rule used for the values, so the marks match the
     * columns that toFormSetting writes.
     */
    private void markFormSettingLabel(FormSetting fs)
    {
        for (String label : this.invalidFieldNames)
        {
            fs.markLabel(computeInputColumnName(label));
        }
    }
    
    /**
     * Reflection helper shared by getValue and toFormSetting.
     */
    private PropertyUtilsBean pUtil = new PropertyUtilsBean();

    /**
     * Reads a simple bean property through its getter and returns its text. A missing property, a
     * getter that throws, or a null value all yield "", e.g. a null lastLogin reads as empty.
     */
    public String getValue(String name)
    {
        try
        {
            return pUtil.getSimpleProperty(this, name).toString();
        }
        catch(Exception e)
        {
            return "";
        }
    }
    
    /**
     * Example: serial 3 appends "_3" to the converted property name; serial -1 returns the
     * converted name alone.
     */
    private String computeInputColumnName(String propertyName)
    {
        if (this.beanSerialNumber < 0)
        {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName);
        }
        else
        {
            return CtuUtil.convertBeanPropertyNameToInputColumnName(propertyName) + 
                   "_"+this.beanSerialNumber;
        }
    }
    
    /**
     * Writes every readable bean property, including those from boolean is-methods such as
     * isActive. This runs getters with side effects: it loads the resource bundle and fills the
     * in-org and validity caches. Any exception keeps the values already written, and invalid
     * labels are still marked afterwards.
     */
    public void toFormSetting(FormSetting fs)
    {
        try
        {
            PropertyDescriptor[] descriptors = pUtil.getPropertyDescriptors(this);
    
            for (int i = 0; i < descriptors.length; i++)
            {
                String propertyName = descriptors[i].getName();
                String inputColumnName = computeInputColumnName(propertyName);
                fs.put(inputColumnName, this.getValue(propertyName));
            }
        }
        catch (Exception e) {}
        this.markFormSettingLabel(fs);
    }

    /**
     * Leaves every field at its default and still runs init, so userModuleInfo is built from a
     * null setting. Calling setUserModuleSetting later does not rebuild it.
     */
    public UserBrief()
    {
    	super();
    	this.init();
    }
}
