/*
 * Declares the company data operations. These cover loading companies by integer key, by domain ID
 * plus company ID, or by company ID alone, and listing briefs and company IDs per domain. They
 * also cover creating a company and updating its admin data, branding images, timesheet, alarm,
 * grading and login settings. Most updates return nothing, so callers get no row count;
 * updateMeetingAlarmWhen is the only update that returns an int.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyBrief;
import com.fenmetia.tm.data.CustomizedI18n;

import java.util.List;
import java.util.Optional;

public interface CompanyDaoIF {

    List<Company> loadCompanies();

    /**
     * Needs both IDs, whereas loadCompanyByCompanyID below drops the domain.
     */
    Company loadCompanyByID(String domainID, String companyID);

    Company loadCompanyByKey(int companyKey);

    /**
     * By the company ID alone, in whichever domain the company is.
     */
    Company loadCompanyByCompanyID(String companyID);

    /**
     * Returns a String keyed by the same pair that loadCompanyByID takes.
     */
    String getCompanyID(String domainID, String companyID);

    List<CompanyBrief> loadCompanyBriefsByDomainID(String domainID); //load company briefs based on the domain id

    List<CompanyBrief> loadActiveCompanyBriefsByDomainID(String domainID); //load active company briefs based on the domain id

    CompanyBrief loadCompanyBrief(int companyKey);

    List<String> loadCompanyIDsByDomainID(String domainID);

    /**
     * Every argument is positional, and many adjacent ones share a type, such as the contact
     * strings and the key ints, so a swapped pair still compiles. Match the order carefully when
     * changing callers.
     */
    void createCompany(int domainKey, String domainName, String companyID, String companyName, String contactName, String contactEmail, String contactPhone, String contactFax,
                       String address1, String address2, String city, String state, int countryKey, int timezoneKey, int languageKey,
                       int mainTitleId, int mathTitleId, int frequencyId, String companyIcon, int planKey,
                       int equopAdminKey, String adminName, String adminEmail, int maxUserAccount, String serverName, String urllist,
                       int applicationKey, int userKey);

    /**
     * The same caution as for createCompany applies: about thirty positional arguments, including
     * floats for salary and price and ints for the fiscal year bounds.
     */
    void updateCompanyAdminData(int companyKey, String companyName, String contactName, String contactEmail,
                                String contactPhone, String contactFax, String address1, String address2,
                                String city, String state, String zipCode, int countryKey, int timezoneKey, int languageKey,
                                int mainTitleId, int mathTitleId, int frequencyId, String urllist,
                                int maxUserAccount, float basicSalary,
                                float priceForNormalTime, int fiscalYearFrom, int fiscalYearTo, String currencyCode, String kbPath,
                                int planKey, String adminName, String adminEmail, int userKey, int domainKey);

    void updateCompanyHeader(int companyKey, String ownheader, String ownheaderExt);

    void updateBottomClaim(int companyKey, String bottomClaim);

    void updateTopMenuLogo(int companyKey, String topMenuLogo);

    void updateCoverPic(int companyKey, String coverPic);

    void setBasicTimeCost(int companyKey, float standardPeriod, float extraPeriod);

    void updateTimesheetSettings(int companyKey, int timesheetTimeUnit, int dayStartValue, int lockDay,
                                 String approverDisplayName, String updatedCompanySettingType, String updatedApprovalAction);

    void updateBorrowedUserCounts(int domainKey, int execActionTaken);

    void updateMarsDueDayAlarmFlag(int companyKey, String dueDayAlarm);

    void updateMarsRemainingDaysSetting(int companyKey, int remainingDaysAlarm, int remainingDays);

    int updateMeetingAlarmWhen(int companyKey, String meetingAlarmWhen);

    /**
     * The icon getters take a company key, while the matching setters below take a Company and a
     * file name.
     */
    String getCompanyIcon1(int companyKey);

    String getCompanyIcon2(int companyKey);

    String getCompanyIcon3(int companyKey);

    void setCompanyIcon1(Company company, String fileName);

    void setCompanyIcon2(Company company, String fileName);

    void setCompanyIcon3(Company company, String fileName);

    List<CustomizedI18n> loadCustomizedI18n();

    /**
     * Identifies the company by the login_domain and login_company strings, whereas
     * loadDocDeliveryExchangeGradingMechanismByCompany takes a Company and returns an Optional
     * rather than a nullable String.
     */
    void updateDocDeliveryExchangeGradingMechanism(String login_domain, String login_company, String feedbackGrading);

    Optional<String> loadDocDeliveryExchangeGradingMechanismByCompany(Company company);

    /**
     * These two settings updates also address the company by domain and company ID rather than by
     * key.
     */
    void updateMultiModuleSetting(String domainID, String companyID, int overtimeOnly, int eventCalenderForAllUsers, String fontFace);

    void updatePasswordAndTwoFactorSettings(String domainID, String companyID, int passwordSchemeSelected, int authenticationMethodSelected);
}
