package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Customer;
import com.fenmetia.tm.data.Department;
import com.fenmetia.tm.data.OrganizationBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBaseBean;
import com.fenmetia.tm.data.Vendor;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 組織相關的web services, 包括建立／修改／封存／查詢組織資料
 *SOAP web services
 */
public class ObsWSIF extends WSIFBase {

    private Logger _cat = LoggerFactory.getLogger(this.getClass());

    public ObsWSIF() {
    }

    /**
     * Create a organization in OBS
     * a.	organization 的type 包含 department, vendor, customer
     * @param securityToken Security Token
     * @param createdByUserID 由誰建立 (預設是 admin)
     * @param parentObjKey 上層單位的 org obj key
     * @param orgType 單位類別（0:員工, 1:供應商, 2: 客戶) -- 注意, 如果ldap support開啟, 禁止建立類別0
     * @param orgID 單位編號
     * @param orgName 單位名稱
     * @param orgShortName 單位短名稱
     * @param phone 電話（非必填）
     * @param fax 傳真（非必填）
     * @param email 電子郵件（非必填）
     * @param address - （非必填）
     * @param docServerId - (非必填)
     * @param responsiblePerson (非必填)
     * @param note (非必填)
     * @param vatNumber 增值稅號（非必填）
     * @param departmentInCharge 負責部門（非必填）
     * @param businessAddress 營業地址 (非必填)
     * @param businessZipcode 營業地址郵遞區號（非必填）
     * @param invoiceAddress - 開單地址 (非必填)
     * @param invoiceZipcode 開單地址郵遞區號（非必填）
     * @return 組織代碼or錯誤代碼
     */
    public int createOrganization(String securityToken,
                                  String createdByUserID,
                                  int parentObjKey,
                                  int orgType,
                                  String orgID,
                                  String orgName,
                                  String orgShortName,
                                  String phone,
                                  String fax,
                                  String email,
                                  String address,
                                  String docServerId,
                                  String responsiblePerson,
                                  String note,
                                  String vatNumber,
                                  String departmentInCharge,
                                  String businessAddress,
                                  String businessZipcode,
                                  String invoiceAddress,
                                  String invoiceZipcode) {

        FormSetting fs = computeFormSetting();

        Company comp = null;

        try {
            //if ldap support is on, cant' create internals
            if (_app.isLdapSupport() && orgType == 0) {
                _cat.debug("is ldap support , cant' create internal organization !!");
                return -100;
            }

            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return exceptionCode;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());
            User createdByU = null;

            if (createdByUserID == null || createdByUserID.isEmpty()) {
                createdByU = userIF.getUserByUserID(comp, "admin");
            } else {
                createdByU = userIF.getUserByUserID(comp,
                        createdByUserID);
            }

            int seqNO = resourceIF.getOrganizationBaseByParentKey(comp.getCompanyKey(),
                    parentObjKey,
                    orgType).size() + 1;
            int orgObjKey = 0;
            // 0: department, 1: vendor, 2: customer
            if (orgType == 0) {
                orgObjKey = createDepartment(parentObjKey, orgType, orgID, orgName, orgShortName,
                        docServerId, note, comp, createdByU, seqNO);
            } else if (orgType == 1) {
                orgObjKey = createVendor(parentObjKey, orgType, orgID, orgName, orgShortName,
                        phone, fax, email, address, docServerId, responsiblePerson,
                        note, vatNumber, comp, createdByU, seqNO);
            } else if (orgType == 2) {
                orgObjKey = createCustomer(parentObjKey, orgType, orgID, orgName, orgShortName,
                        phone, fax, email, businessAddress, businessZipcode,
                        invoiceAddress, invoiceZipcode, docServerId, departmentInCharge, responsiblePerson, note,
                        vatNumber, comp, createdByU, seqNO);
            }
            //remove all cached obs data !
            resourceIF.removeCachedObsTree(comp.getCompanyKey(), orgType);
            resourceIF.setCachedOBSUpdateTime();
            return orgObjKey;

        } catch (Exception ex) {
            _cat.warn("load org failed! " + ex);
            return genExceptionCode("create org failed", ex, _cat);
        }

    }

    /**
     * Update an organization in OBS
     *
     * @param securityToken 憑證
     * @param orgObjKey 單位objkey
     * @param parentObjKey 上層單位objkey
     * @param orgID 單位ID
     * @param orgName 單位名稱
     * @param orgShortName 單位代號
     * @param phone 電話
     * @param fax 傳真
     * @param email 電子郵件
     * @param address 地址
     * @param docServerId 文件平台ID (非必填)
     * @param responsiblePerson 負責人 (非必填)
     * @param note 備註 (非必填)
     * @param vatNumber 統一編號 (非必填)
     * @param status 單位的狀態 (I:isactive, A:active)
     * @param departmentInCharge 所屬單位
     * @param businessAddress 營業地址
     * @param businessZipcode 營業地址郵遞區號
     * @param invoiceAddress 開單地址
     * @param invoiceZipcode 開單地址郵遞區號
     * @return 1: updated, -100: not allowed (ldap support) everything else, error
     */
    public int updateOrganization(String securityToken,
                                  int orgObjKey,
                                  int parentObjKey,
                                  String orgID,
                                  String orgName,
                                  String orgShortName,
                                  String phone,
                                  String fax,
                                  String email,
                                  String address,
                                  String docServerId,
                                  String responsiblePerson,
                                  String note,
                                  String vatNumber,
                                  String status,
                                  String departmentInCharge,
                                  String businessAddress,
                                  String businessZipcode,
                                  String invoiceAddress,
                                  String invoiceZipcode) {
        Company comp = null;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return exceptionCode;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());
            OrganizationBase ob = organizationIF.getOrganizationBase(comp.getCompanyKey(),
                    orgObjKey);
            if (_app.isLdapSupport() && ob.isInternal()) {
                _cat.debug("is ldap support , cant' update internal organization !!");
                return -100;
            }

            if (ob.isInternal()) {
                updateDepartment(orgObjKey, parentObjKey, orgID, orgName,
                        orgShortName, docServerId, note, status,
                        comp);
            } else if (ob.isVendor()) {
                updateVendor(orgObjKey, parentObjKey, orgID, orgName,
                        orgShortName, phone, fax, email, address,
                        docServerId, responsiblePerson, note,
                        vatNumber, status, comp);

            } else if (ob.isCustomer()) {
                updateCustomer(orgObjKey, parentObjKey, orgID, orgName,
                        orgShortName, phone, fax, email, businessAddress,
                        businessZipcode, invoiceAddress, invoiceZipcode, docServerId, departmentInCharge, responsiblePerson, note,
                        vatNumber, status, comp);
            }

            //remove all cached obs data !
            resourceIF.removeCachedObsTree(comp.getCompanyKey(), ob.getType());
            resourceIF.setCachedOBSUpdateTime();
            return 1;

        } catch (Exception ex) {
            _cat.warn("load org failed! " + ex);
            return genExceptionCode("create org failed", ex, _cat);
        }
    }

    /**
     * 透過單位代碼查詢 Organization
     * @param securityToken 憑證
     * @param orgObjKey 單位obj key
     *
     * @return OrganizationBase
     */
    public OrganizationBase getOrganization(String securityToken, int orgObjKey) {
        OrganizationBase org = null;
        Company comp = null;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return org;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());
            org = resourceIF.getOrganizationBaseByOrgObjKey(comp.getCompanyKey(),
                    orgObjKey);
        } catch (Exception ex) {
            _cat.warn("load org failed! " + ex);

        }

        return org;
    }

    /**
     * 取回所有單位 in an array of OrganizationBase objects
     *
     * @param securityToken 憑證
     * @return 單位列表
     */
    public OrganizationBase[] getAllOrganizations(String securityToken) {
        OrganizationBase[] array = null;
        Company comp = null;
        List orgs;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return array;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());

            orgs = resourceIF.getOrganizationBases(comp.getCompanyKey());
            if (orgs.size() > 0) {
                array = new OrganizationBase[orgs.size()];

                for (int i = 0; i < orgs.size(); i++) {
                    array[i] = (OrganizationBase) orgs.get(i);
                }
            }

        } catch (Exception ex) {
            _cat.warn("load org failed! " + ex);

        }

        return array;
    }

    /**
     * 封存單位
     *
     * @param securityToken 憑證
     * @param orgObjKey 單位objkey
     * @return 1: 成功 -100: 內部組織(ldap_support) 或是根組織, 不允許被封存, 其他則為錯誤資訊
     */
    public int suspendOrganization(String securityToken, int orgObjKey) {
        Company comp = null;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return exceptionCode;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());
            OrganizationBase orgBase = organizationIF.getOrganizationBase(comp.getCompanyKey(),
                    orgObjKey);

            //internal and ldap support is on, cant' suspend
            if (_app.isLdapSupport() && orgBase.isInternal()) {
                _cat.debug("is ldap support , cant' suspend internal organization !!");
                return -100;
            }

            //root organization cannot be suspended
            if (orgBase.isRoot()) {
                _cat.debug("root organization cannot be suspended !!");
                return -100;
            }
            List orgKeys = new ArrayList();
            orgKeys.add(orgObjKey);

            organizationIF.archiveOrganizations(orgKeys,
                    comp.getCompanyKey());

            //remove all cached obs data !
            resourceIF.removeCachedObsTree(comp.getCompanyKey(), orgBase.getType());
            resourceIF.setCachedOBSUpdateTime();
            return 1;
        } catch (Exception ex) {
            _cat.warn("load org failed! " + ex);
            return genExceptionCode("suspend organization failed", ex, _cat);

        }
    }

    /**
     * Create an employee account
     *
     * @param securityToken 憑證
     * @param createdByUserID the userID of the creator
     * @param orgObjKey the orgObjKey of which the created user belong to
     * @param orgType 單位類別 (員工 or 客戶)
     * @param userID 使用者帳號
     * @param userName 使用者姓名
     * @param passwd 密碼  (非必填)
     * @param setLogin 是否可登入,可登入(Y)/無密碼須第三方認證(N) (非必填)
     * @param hasManagerAuth codes:A (只允許顯示自己追蹤的專案), E
     *         (能夠檢視所有的專案), P (無權限) (非必填)
     * @param isExtDirector Set to T if it is an external director (非必填)
     * @param validDuration Valid duration for external directors in format
     *         begin_date:end_date (非必填)
     * @param prefix mr, miss, ms etc (非必填)
     * @param title 職稱 (非必填)
     * @param workPhone 商務電話 (非必填)
     * @param workPhoneExt 分機號碼 (非必填)
     * @param homePhone 住宅電話 (非必填)
     * @param mobilePhone 行動電話 (非必填)
     * @param fax 傳真 (非必填)
     * @param email 電子郵件 (非必填)
     * @param docServerID 文件伺服器ID (非必填)
     * @param mobileEmail 行動電話電子郵件 (非必填)
     * @param attr1 自訂屬性 (非必填)
     * @param attr2 自訂屬性 (非必填)
     * @param attr3 自訂屬性 (非必填)
     * @param attr4 自訂屬性 (非必填)
     * @param aboutMe 自傳 (非必填) (*只有員工可填)
     * @param classLevel 等級 (非必填) (*只有員工可填)
     * @param vintage 入社日期 (yyyy/MM/dd) (非必填) (*只有員工可填)
     * @param career 經歷 (非必填) (*只有員工可填)
     * @param expertise 專業技能 (非必填) (*只有員工可填)
     * @param costStdTime 內部成本費率-標準 (element of 內部成本費率)
     * @param costOverTime 內部成本費率-加班 (element of 內部成本費率)
     * @return 帳號代號或錯誤代碼
     */
    public int createEmployee(String securityToken,
                              String createdByUserID,
                              int orgObjKey,
                              int orgType,
                              String userID,
                              String userName,
                              String passwd,
                              String setLogin,
                              String hasManagerAuth,
                              String isExtDirector,
                              String validDuration,
                              String prefix,
                              String title,
                              String workPhone,
                              String workPhoneExt,
                              String homePhone,
                              String mobilePhone,
                              String fax,
                              String email,
                              String docServerID,
                              String mobileEmail,
                              String attr1,
                              String attr2,
                              String attr3,
                              String attr4,
                              String aboutMe,
                              String classLevel,
                              String vintage,
                              String career,
                              String expertise,
                              int costStdTime,
                              int costOverTime) {

        FormSetting fs = computeFormSetting();

        Company comp = null;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return exceptionCode;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());
            User createdByU = null;

            if (createdByUserID == null || createdByUserID.equals("")) {
                createdByU = userIF.getUserByUserID(comp,
                        "admin");
            } else {
                createdByU = userIF.getUserByUserID(comp,
                        createdByUserID);
            }
            //setting the formsetting
            putFormSettingString(fs, "user_id", userID);
            putFormSettingString(fs, "passwd", passwd);
            putFormSettingString(fs, "repasswd", passwd);
            putFormSettingString(fs, "user_name", userName);
            putFormSettingString(fs, "set_login", setLogin);
            putFormSettingString(fs, "user_has_manager_auth", hasManagerAuth);
            putFormSettingString(fs, "is_ext_director", isExtDirector);
            putFormSettingString(fs, "valid_duration", validDuration);
            putFormSettingString(fs, "prefix", prefix);
            putFormSettingString(fs, "title", title);
            putFormSettingString(fs, "work_phone", workPhone);
            putFormSettingString(fs, "work_phone_ext", workPhoneExt);
            putFormSettingString(fs, "home_phone", homePhone);
            putFormSettingString(fs, "mobile_phone", mobilePhone);
            putFormSettingString(fs, "fax", fax);
            putFormSettingString(fs, "email", email);
            putFormSettingString(fs, "doc_server_id", docServerID);
            putFormSettingString(fs, "mobile_email", mobileEmail);
            putFormSettingString(fs, "attr1", attr1);
            putFormSettingString(fs, "attr2", attr2);
            putFormSettingString(fs, "attr3", attr3);
            putFormSettingString(fs, "attr4", attr4);
            putFormSettingString(fs, "about_me", aboutMe);
            putFormSettingString(fs, "class_level", classLevel);
            putFormSettingString(fs, "vintage", vintage);
            putFormSettingString(fs, "career", career);
            putFormSettingString(fs, "expertise", expertise);
            putFormSettingInt(fs, "cost_std_time", costStdTime);
            putFormSettingInt(fs, "cost_over_time", costOverTime);

            OrganizationBase org = organizationIF.getOrganizationBase(comp.getCompanyKey(),
                    orgObjKey,
                    orgType);
            //create Validation Exception

            ValidationException ve = new ValidationException();
            resourceIF.checkPersonnelData(fs, ve, org, comp,
                    comp.getResourceBundle(),
                    orgType,
                    "");
            if (ve.hasMessage()) {
                List list = getValidationExceptionMessageList(ve);
                for (int i = 0; i < list.size(); i++) {
                    _cat.warn("create employee failed !!" + list.get(i));
                }

                return -100;
            }

            // check ldap support and user_type
            if (_app.isLdapSupport()) {
                if (orgType == 0 && _app.getLdapSyncMode() != 2) {
                    _cat.warn("ldap enabled, cant' create internal users !");
                    return -100;
                }
            }

            int userKey = resourceIF.createPersonnels(fs,
                    comp, createdByU,
                    org, orgType);

            //remove all cached obs data !
            resourceIF.removeCachedObsTree(comp.getCompanyKey(), orgType);
            resourceIF.setCachedOBSUpdateTime();
            return userKey;

        } catch (Exception ex) {
            return genExceptionCode("create user failed", ex, _cat);
        }

    }

    /**
     * Update an employee account.  Note that the userID is permenent, and cannot be changed once created.
     *
     * @param securityToken 憑證
     * @param createdByUserID 更新人員的userID
     * @param orgObjKey 員工所屬單位的objkey (非必填)
     * @param userID 使用者帳號
     * @param userName 使用者姓名 (非必填)
     * @param hasManagerAuth codes:A (只允許顯示自己追蹤的專案), E
     *         (能夠檢視所有的專案), P (無權限) (非必填)
     * @param isExtDirector Set to T if it is an external director (非必填)
     * @param validDuration Valid duration for external directors in format
     *         begin_date:end_date (非必填)
     * @param prefix mr, miss, ms etc (非必填)
     * @param title 職稱 (非必填)
     * @param workPhone 商務電話 (非必填)
     * @param workPhoneExt 分機號碼 (非必填)
     * @param homePhone 住宅電話 (非必填)
     * @param mobilePhone 行動電話 (非必填)
     * @param fax 傳真 (非必填)
     * @param email 電子郵件 (非必填)
     * @param docServerID 文件伺服器ID (非必填)
     * @param mobileEmail 行動電話電子郵件 (非必填)
     * @param attr1 自訂屬性 (非必填)
     * @param attr2 自訂屬性 (非必填)
     * @param attr3 自訂屬性 (非必填)
     * @param attr4 自訂屬性 (非必填)
     * @param aboutMe 自傳 (非必填) (*只有員工可填)
     * @param classLevel 等級 (非必填) (*只有員工可填)
     * @param vintage 入社日期 (yyyy/MM/dd) (非必填) (*只有員工可填)
     * @param career 經歷 (非必填) (*只有員工可填)
     * @param expertise 專業技能 (非必填) (*只有員工可填)
     * @param costStdTime 內部成本費率-標準 (element of 內部成本費率) (非必填)
     * @param costOverTime 內部成本費率-加班 (element of 內部成本費率) (非必填)
     * @return 1為更新成功或錯誤代碼
     */
    public int updateEmployee(String securityToken,
                              String createdByUserID,
                              int orgObjKey,
                              String userID,
                              String userName,
                              String hasManagerAuth,
                              String isExtDirector,
                              String validDuration,
                              String prefix,
                              String title,
                              String workPhone,
                              String workPhoneExt,
                              String homePhone,
                              String mobilePhone,
                              String fax,
                              String email,
                              String docServerID,
                              String mobileEmail,
                              String attr1,
                              String attr2,
                              String attr3,
                              String attr4,
                              String aboutMe,
                              String classLevel,
                              String vintage,
                              String career,
                              String expertise,
                              int costStdTime,
                              int costOverTime) {
        FormSetting fs = computeFormSetting();

        Company comp = null;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.error("check Security is failed");
                return exceptionCode;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);
            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());

            putFormSettingString(fs, "user_name", userName);
            putFormSettingString(fs, "user_has_manager_auth", hasManagerAuth);
            putFormSettingString(fs, "is_ext_director", isExtDirector);
            putFormSettingString(fs, "valid_duration", validDuration);
            putFormSettingString(fs, "prefix", prefix);
            putFormSettingString(fs, "title", title);
            putFormSettingString(fs, "work_phone", workPhone);
            putFormSettingString(fs, "work_phone_ext", workPhoneExt);
            putFormSettingString(fs, "home_phone", homePhone);
            putFormSettingString(fs, "mobile_phone", mobilePhone);
            putFormSettingString(fs, "fax", fax);
            putFormSettingString(fs, "email", email);
            putFormSettingString(fs, "doc_server_id", docServerID);
            putFormSettingString(fs, "mobile_email", mobileEmail);
            putFormSettingString(fs, "attr1", attr1);
            putFormSettingString(fs, "attr2", attr2);
            putFormSettingString(fs, "attr3", attr3);
            putFormSettingString(fs, "attr4", attr4);
            putFormSettingString(fs, "about_me", aboutMe);
            putFormSettingString(fs, "class_level", classLevel);
            putFormSettingString(fs, "vintage", vintage);
            putFormSettingString(fs, "career", career);
            putFormSettingString(fs, "expertise", expertise);
            putFormSettingInt(fs, "cost_std_time", costStdTime);
            putFormSettingInt(fs, "cost_over_time", costOverTime);

            User u = userIF.getUserByUserID(comp,
                    userID);

            User createdByU = null;

            if (createdByUserID == null || createdByUserID.equals("")) {
                createdByU = userIF.getUserByUserID(comp,
                        "admin");
            } else {
                createdByU = userIF.getUserByUserID(comp,
                        createdByUserID);
            }
            //fetch org by org obj key
            OrganizationBase org = organizationIF.getOrganizationBase(comp.getCompanyKey(),
                    orgObjKey,
                    u.getOrgType());
            //create Validation Exception
            ValidationException ve = new ValidationException();
            resourceIF.checkPersonnelData(fs, ve, org, comp,
                    comp.getResourceBundle(),
                    u.getOrgType(),
                    u.getUserStatus());
            if (ve.hasMessage()) {
                List list = getValidationExceptionMessageList(ve);
                for (int i = 0; i < list.size(); i++) {
                    _cat.debug("update user failed !!" + list.get(i));
                }

                return -100;
            }
            if (_app.isLdapSupport()) {
                if ((org.isInternal() && _app.getLdapSyncMode() != 2)) {
                    _cat.warn("ldap enabled, cant' update internal users !");
                    return -100;
                }
            }

            resourceIF.updatePersonnels(fs, comp,
                    createdByU, u, org, null);
            //remove all cached obs data !
            resourceIF.removeCachedObsTree(comp.getCompanyKey(), u.getOrgType());
            resourceIF.setCachedOBSUpdateTime();
            return 1;
        } catch (Exception ex) {
            return genExceptionCode("create User", ex, _cat);
        }

    }

    /**
     * 以使用者帳號取得資訊
     * @param securityToken 憑證
     * @param userID 使用者帳號
     * @return 使用者帳號資料
     */
    public UserBaseBean getEmployee(String securityToken, String userID) {
        UserBaseBean user = null;

        Company comp = null;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return user;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);
            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());
            User u = userIF.getUserByUserID(comp,
                    userID);
            user = u.getUserBaseBean();
        } catch (Exception ex) {
            _cat.warn("load user failed! " + ex);

        }

        return user;
    }

    /**
     * 依組織取回所有員工
     * @param securityToken 憑證
     * @param orgObjKey 組織OBJKEY
     * @return 員工列表
     */
    public UserBaseBean[] getEmployees(String securityToken, int orgObjKey) {
        UserBaseBean[] array = null;
        Company comp = null;
        List userList;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return array;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());

            userList = userIF.loadUsersByOrgObjKey(comp.getCompanyKey(),
                    orgObjKey);
            _cat.debug("user size = " + userList.size());
            if (userList.size() > 0) {
                array = new UserBaseBean[userList.size()];

                for (int i = 0; i < userList.size(); i++) {
                    User u = (User) userList.get(i);
                    array[i] = u.getUserBaseBean();
                }
            }

        } catch (Exception ex) {
            _cat.warn("load users failed! " + ex);

        }

        return array;
    }
    
    /**
     * 依使用者取回所有直屬主管
     * @param securityToken 憑證
     * @param userKey 使用者key
     * @return 直屬主管列表
     */
    public UserBaseBean[] findDirectManagers(String securityToken, int userKey) {
        UserBaseBean[] array = null;
        Company comp = null;
        List userList;
        Department dep;
        User u;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.warn("check Security is failed");
                return array;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(), aui.getCompanyID());

            // get user
            u = userIF.getUserByUserKey(comp, userKey);
            if (u == null) {
                throw new IllegalArgumentException(String.format("user(%d) not found", userKey));
            }

            // get his department
            dep = organizationIF.getDepartment(comp.getCompanyKey(), u.getInOrgObjKey());

            // get a list of direct managers
            userList = userIF.getClosestSupervisors(comp, dep, userKey);
            _cat.debug("how many direct managers: " + userList.size());
            if (userList.size() > 0) {
                array = new UserBaseBean[userList.size()];

                for (int i = 0; i < userList.size(); i++) {
                    u = (User) userList.get(i);
                    array[i] = u.getUserBaseBean();
                }
            }

        } catch (Exception ex) {
            _cat.warn("find direct managers failed! ", ex);
        }
        return array;
    }

    /**
     * 封存使用者帳號
     *
     * @param securityToken 憑證
     * @param userID 使用者帳號
     * @return 1:成功, -100:ldap enabled, cant' suspend internal users, 其他為錯誤代碼
     */
    public int suspendEmployee(String securityToken, String userID) {
        Company comp = null;

        try {
            int exceptionCode = checkSecurity(securityToken);
            //如果有錯誤就直接返回
            if (exceptionCode < 0) {
                _cat.error("check Security is failed");
                return exceptionCode;
            }

            APIUserInfo aui = getAPIUserInfo(securityToken);

            comp = companyIF.findCompany(aui.getDomainID(),
                    aui.getCompanyID());

            User u = userIF.getUserByUserID(comp,
                    aui.getUserID());

            User userToBeSuspended = userIF.getUserByUserID(comp,
                    userID);

            if (_app.isLdapSupport()) {
                if (userToBeSuspended.isInternal() && _app.getLdapSyncMode() != 2) {
                    _cat.warn("ldap enabled, cant' suspend internal users !");
                    return -100;
                }
            }

            List userList = new ArrayList();
            userList.add(String.valueOf(userToBeSuspended.getUserKey()));

            userIF.suspendUserAccount(comp.getCompanyKey(),
                    u,
                    userList);
            //remove all cached obs data !
            resourceIF.removeCachedObsTree(comp.getCompanyKey(), userToBeSuspended.getOrgType());
            resourceIF.setCachedOBSUpdateTime();
            return 1;

        } catch (Exception ex) {
            return genExceptionCode("suspend user failed !", ex, _cat);
        }

    }

    /**
     * Put integer to FormSetting given non-empty value.
     *
     * @param fs FormSetting
     * @param keyName keyname
     * @param value int value
     */
    private void putFormSettingInt(FormSetting fs,
                                   String keyName,
                                   int value) {
        if (value != -1) {
            fs.put(keyName, "" + value);
        }
    }

    /**
     * Put String value to FormSetting.
     *
     * @param fs FormSetting
     * @param keyName key name
     * @param value value to be put to fs.
     */
    private void putFormSettingString(FormSetting fs,
                                      String keyName,
                                      String value) {
        if (value != null && !value.equals("")) {
            fs.put(keyName, value.trim());
        }
    }


    /**
     * Create Form Setting variable.
     *
     * @return FormSetting fs
     */
    private static FormSetting computeFormSetting() {
        FormSetting fs = new FormSetting();
        return fs;
    }

    @SuppressWarnings("rawtypes")
	private void updateDepartment(int orgObjKey,
                                  int parentObjKey,
                                  String orgID,
                                  String orgName,
                                  String orgShortName,
                                  String docServerId,
                                  String note,
                                  String status,
                                  Company comp) throws ServerException {
        Department oldDep = organizationIF.getDepartment(comp.getCompanyKey(),
                orgObjKey);

        Department newDep = new Department(orgObjKey,
                comp.getCompanyKey(),
                parentObjKey,
                orgID,
                orgName,
                orgShortName,
                docServerId,
                oldDep.getDocServerName(),
                note,
                oldDep.getSeqNO(),
                oldDep.getDirectedBy(),
                oldDep.getDirectedByID(),
                oldDep.getDirectedByList(),
                oldDep.getExtDirectedByList(),
                status,
                oldDep.getLdapCN(),
                oldDep.getLdapOU(),
                oldDep.getLdapID(),
                oldDep.getType());

        organizationIF.updateDepartment(newDep);
    }

    private void updateVendor(int orgObjKey,
                              int parentObjKey,
                              String orgID,
                              String orgName,
                              String orgShortName,
                              String phone,
                              String fax,
                              String email,
                              String address,
                              String docServerId,
                              String responsiblePerson,
                              String note,
                              String vatNumber,
                              String status,
                              Company comp) throws ServerException {
        Vendor oldVendor = organizationIF.getVendor(comp.getCompanyKey(),
                orgObjKey);

        Vendor newVendor = new Vendor(orgObjKey,
                comp.getCompanyKey(),
                parentObjKey,
                orgID,
                orgName,
                orgShortName,
                oldVendor.getIndustry(),
                vatNumber,
                responsiblePerson,
                oldVendor.getContact(),
                "", // contact title
                oldVendor.getAgentKey(),
                "", // agent name
                "", //agent ID
                address,
                phone,
                fax,
                email,
                docServerId,
                oldVendor.getDocServerName(),
                note,
                oldVendor.getSeqNO(),
                status,
                oldVendor.getType());

        organizationIF.updateVendor(newVendor);

    }

    private void updateCustomer(int orgObjKey,
                                int parentObjKey,
                                String orgID,
                                String orgName,
                                String orgShortName,
                                String phone,
                                String fax,
                                String email,
                                String businessAddress,
                                String businessZipcode,
                                String invoiceAddress,
                                String invoiceZipcode,
                                String docServerId,
                                String departmentInCharge,
                                String responsiblePerson,
                                String note,
                                String vatNumber,
                                String status,
                                Company comp) throws ServerException {
        Customer oldCustomer = organizationIF.getCustomer(comp.getCompanyKey(),
                orgObjKey);
        Customer newCustomer = new Customer(orgObjKey,
                comp.getCompanyKey(),
                parentObjKey,
                orgID,
                orgName,
                orgShortName,
                oldCustomer.getIndustry(),
                vatNumber,
                departmentInCharge,
                responsiblePerson,
                oldCustomer.getContact(),
                "", // contact title
                oldCustomer.getAgentKey(),
                "", // agent name
                "", //agent ID
                businessAddress,
                businessZipcode,
                invoiceAddress,
                invoiceZipcode,
                phone,
                fax,
                email,
                docServerId,
                oldCustomer.getDocServerName(),
                note,
                oldCustomer.getSeqNO(),
                status,
                oldCustomer.getType());

        organizationIF.updateCustomer(newCustomer);
    }

    private int createDepartment(int parentObjKey,
                                 int orgType,
                                 String orgID,
                                 String orgName,
                                 String orgShortName,
                                 String docServerId,
                                 String note,
                                 Company comp,
                                 User u,
                                 int seqNO) throws ServerException {
        Department dep = new Department(0,
                comp.getCompanyKey(),
                parentObjKey,
                orgID,
                orgName,
                orgShortName,
                docServerId,
                "", // doc server name
                note,
                seqNO,
                0, // directed by
                "", // directed by ID
                "", //directedbyList,
                "", //externalDirected Key List
                "A", //status to "A"
                "", // ldap CN
                "", // ldap OU
                "", // ldap ID
                orgType);

        return organizationIF.createDepartment(dep,
                comp.getCompanyKey(),
                u.getUserKey());
    }

    private int createVendor(int parentObjKey,
                             int orgType,
                             String orgID,
                             String orgName,
                             String orgShortName,
                             String phone,
                             String fax,
                             String email,
                             String address,
                             String docServerId,
                             String responsiblePerson,
                             String note,
                             String vatNumber,
                             Company comp,
                             User u,
                             int seqNO) throws ServerException {

        Vendor vendor = new Vendor(0,
                comp.getCompanyKey(),
                parentObjKey,
                orgID,
                orgName,
                orgShortName,
                "", // industry
                vatNumber,
                responsiblePerson,
                "", // contact
                "",  // contact title
                0,  // agent obj key
                "", // agent name
                "", // agent ID
                address,
                phone,
                fax,
                email,
                docServerId,
                "", // docServerName
                note,
                seqNO,
                "A",
                orgType);

        return organizationIF.createVendor(vendor,
                comp.getCompanyKey(),
                u.getUserKey());
    }

    private int createCustomer(int parentObjKey,
                               int orgType,
                               String orgID,
                               String orgName,
                               String orgShortName,
                               String phone,
                               String fax,
                               String email,
                               String businessAddress,
                               String businessZipcode,
                               String invoiceAddress,
                               String invoiceZipcode,
                               String docServerId,
                               String departmentInCharge,
                               String responsiblePerson,
                               String note,
                               String vatNumber,
                               Company comp,
                               User u,
                               int seqNO) throws ServerException {

        Customer customer = new Customer(0,
                comp.getCompanyKey(),
                parentObjKey,
                orgID,
                orgName,
                orgShortName,
                "", // industry
                vatNumber,
                departmentInCharge, // department in charge
                responsiblePerson,
                "",  // contact
                "", //  contact title
                0,  // agent obj key
                "", // agent name
                "", // agent ID
                businessAddress,
                businessZipcode,
                invoiceAddress,
                invoiceZipcode,
                phone,
                fax,
                email,
                docServerId,
                "", // docServerName
                note,
                seqNO,
                "A",
                orgType);

        return organizationIF.createCustomer(customer,
                comp.getCompanyKey(),
                u.getUserKey());
    }


}
