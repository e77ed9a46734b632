package com.fenmetia.tm.server;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.Roles;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBia;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF {
    private static final Logger LOGGER = LoggerFactory.getLogger(UserIFImpl.class);

    @Autowired
    private Application _app;
    @Autowired
    private LogDaoIF logDao;
    @Autowired
    private UserDaoIF UserDao;
    @Autowired
    private PersonalInfoIF personalInfoIF;
    @Autowired
    private ResourceIF resourceIF;

    @Transactional
    @Override
    public void batchUpdateUser(User adminUser, Company company, List<User> users, FormSetting fs,
            boolean isMyProfile) {
        try {
            if (users == null) {
                return;
            }

            int companyKey = company.getCompanyKey();

            for (User user : users) {
                String userID = user.getUserID();
                int userKey = user.getUserKey();
                int adminUserKey = adminUser.getUserKey();

                String newAdminByID = fs.getValue("admin_by_" + userKey, user.getAdminByID());
                User newAdminByUser = getUserByUserID(company, newAdminByID);
                int newAdminByKey = 0;
                if (newAdminByID.equals("") || newAdminByUser == null) {
                    newAdminByID = "";
                }
                else {
                    newAdminByKey = newAdminByUser.getUserKey();
                }

                boolean isChangePwd = fs.getValue("password_" + userKey).length() > 0;
                String userRoles = user.getUserRoles();
                if (fs.containsKey("editUserAuthorizedRole")) {
                    if (adminUser.isAdmin()) {
                        userRoles = Roles.filterRoles(_app.getAppRoles().MANAGED_ROLES, _app.getAppRoles().MANAGED_ROLES,
                                null, fs.getValue("user_roles_" + userKey));
                    }
                    else {
                        userRoles = Roles.filterRoles(_app.getAppRoles().MANAGED_ROLES, adminUser.getComputedRoles(),
                                user.getComputedRoles(), fs.getValue("user_roles_" + userKey));
                    }
                }

                if (user.isGuest()) {
                    UserDao.updateGuest(companyKey, user.getOrgType(), userKey, user.getUserName(), newAdminByKey,
                            newAdminByID.toLowerCase(), fs.getValue("user_status_" + userKey, user.getUserStatus()),
                            userRoles, user.getAboutMe(), user.getEmail());
                }
                else {
                    UserDao.updateUser(companyKey, user.getOrgType(), user.getOrgKey(), userKey, user.getUserName(),
                            newAdminByKey, newAdminByID, user.getSeqNO(),
                            fs.getValue("user_status_" + userKey, user.getUserStatus()), userRoles, user.getPrefix(),
                            user.getTitle(), user.getWorkPhone(), user.getWorkPhoneExt(), user.getHomePhone(),
                            user.getMobilePhone(), user.getFax(), user.getEmail(), user.getDocServerId(),
                            user.getMobileEmail(), user.getAttr1(), user.getAttr2(), user.getAttr3(), user.getAttr4(),
                            user.getAboutMe(), fs.getValue("user_ldap_flag_" + userKey, user.getIsFromLdapFlag()),
                            user.getIsArchivedFlag(), user.getLdapCN(), user.getLdapOU(), user.getLdapID(),
                            user.getIsOrgSupervisorFlag(), user.getExtDirectedOrgList(), user.getClassLevel(),
                            user.getValidDuration(), user.getCostStdTime(), user.getCostOverTime(), user.getVintage(),
                            user.getCareer(), user.getExpertise(), user.getExDepartmentName(), user.getContactAddress(),
                            user.getResidenceAddress(), user.getSex(), user.getIdentityNumber());
                }

                if (isChangePwd) {
                    UserDao.changePassword(companyKey, userKey, CtuUtil.encryptName(fs.getValue("password_" + userKey)));
                    logDao.log(companyKey, adminUser.getUserKey(), "changed password: " + userKey);
                }

                if (fs.containsKey("editUserAuthorizedRole")) {
                    user.setUserRoles(userRoles);
                    user.setComputedRoles(_app.getAppRoles().computeUserRoles(user, company));

                    syncDashboardAdminAuth(company, user);
                }

                boolean chosenEtwLicenseType = fs.containsKey("license_type_" + userKey);
                if (chosenEtwLicenseType) {
                    String newEztwLicenseType = fs.getValue("license_type_" + userKey).equalsIgnoreCase("F")
                            ? "F"
                            : "N";
                    UserDao.changeLicenseType(companyKey, userKey, newEztwLicenseType);
                }

                if (fs.containsKey("updateModuleInfo") && fs.getValue("updateModuleInfo").equals("Y")) {
                    String newLicenseTypeOfEpm = fs.getValue("license_type_of_ePM_" + userKey);
                    String newLicenseTypeOfEWorksheet = fs.getValue("license_type_of_eWorksheet_" + userKey);
                    String newLicenseTypeOfEzDoc = fs.getValue("license_type_of_ezDoc_" + userKey);
                    String newLicenseTypeOfEKban = fs.getValue("license_type_of_eKban_" + userKey);
                    String newLicenseTypeOfDocEx = fs.getValue("license_type_of_DocEx_" + userKey);
                    String newLicenseTypeOfEzClock = fs.getValue("license_type_of_ezClock_" + userKey);
                    String newLicenseTypeOfMeeting = fs.getValue("license_type_of_meeting_" + userKey);

                    String[] userModuleInfo = new String[14];
                    UserBrief ub = user.toUserBrief();

                    updateModuleSetting(newLicenseTypeOfEpm, 0, 1, "EPM_N", "EPM_F", userModuleInfo, company.hasPMModule(),
                            ub);
                    updateModuleSetting(newLicenseTypeOfEWorksheet, 2, 3, "EWORKSHEET_N", "EWORKSHEET_F", userModuleInfo,
                            company.hasWMModule(), ub);
                    updateModuleSetting(newLicenseTypeOfEzDoc, 4, 5, "EZDOC_N", "EZDOC_F", userModuleInfo,
                            company.hasDMModule(), ub);
                    updateModuleSetting(newLicenseTypeOfEKban, 6, 7, "EKBAN_N", "EKBAN_F", userModuleInfo,
                            company.hasAMModule(), ub);
                    updateModuleSetting(newLicenseTypeOfDocEx, 8, 9, "DOCEX_N", "DOCEX_F", userModuleInfo,
                            company.hasDocDeliveryModule(), ub);
                    updateModuleSetting(newLicenseTypeOfEzClock, 10, 11, "EZCLOCK_N", "EZCLOCK_F", userModuleInfo,
                            company.hasAttendanceModule(), ub);
                    updateModuleSetting(newLicenseTypeOfMeeting, 12, 13, "MEETING_N", "MEETING_F", userModuleInfo,
                            company.hasMeetingModule(), ub);

                    String userModuleSetting = String.join(",", userModuleInfo);
                    UserDao.updateUserModuleInfo(companyKey, userID, userModuleSetting);

                    logDao.log(companyKey, adminUserKey, "update user: " + userID);
                }
            }

            UserBia userBia = new UserBia(resourceIF.getHumanResourceBia(company.getCompanyKey()),
                    adminUser.getResourceBundle());
            Map userToChangeReason = generateBatchUserChangeLog(company,
                    adminUser.getResourceBundle(), users, userBia);
            personalInfoIF.batchCreatePersonalInfoAccessLog(company.getCompanyKey(), adminUser.getUserKey(),
                    userToChangeReason, 3, 5);

            for (User user : users) {
                int userKey = user.getUserKey();
                removeCachedUser(companyKey, userKey);
                try {
                    createUserFulltextSearchIndex(company, userKey);
                } catch (Exception ex) {
                    LOGGER.warn("create lucence index fail", ex);
                }
                userUpdateNotification(companyKey, userKey);
            }
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Transactional
    @Override
    public void doChangUserType(Company company, int userKey, int oldUserTypeKey, int newUserTypeKey) {
        try {
            int companyKey = company.getCompanyKey();
            User user = getUserByUserKey(company, userKey);
            if (user == null) {
                throw new InvalidParameterServerException("invalid user key " + userKey);
            }

            UserDao.changeUserType(companyKey, userKey, oldUserTypeKey, newUserTypeKey);
            removeCachedUser(companyKey, userKey);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    @Transactional
    @Override
    public void changeFromLdapToSystem(User adminUser, Company company, int userKey, FormSetting fs) {
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();

            User user = getUserByUserKey(company, userKey);
            if (user == null) {
                throw new InvalidParameterServerException("invalid user key " + userKey);
            }

            if (adminUser.getUserKey() != userKey && !adminCanUpdateUser(adminUser, user)) {
                throw new AccessViolationServerException("admin " + adminUser.getUserKey()
                        + " not auth to change passwd of " + user.getUserKey());
            }

            BasicValidation.validatePassword(fs, "password", "password1", ve);
            if (ve.hasMessage()) {
                throw ve;
            }

            UserDao.changePassword(companyKey, userKey, CtuUtil.encryptName(fs.getValue("password")));
            User aduser = getUserByUserKey(company, userKey);
            UserDao.updateUser(company.getCompanyKey(), aduser.getOrgType(), 0, userKey, aduser.getUserName(),
                    adminUser.getAdminByKey(), adminUser.getAdminByID().toLowerCase(), aduser.getSeqNO(),
                    aduser.getUserStatus(), aduser.getUserRoles(), aduser.getPrefix(), aduser.getTitle(),
                    aduser.getWorkPhone(), aduser.getWorkPhoneExt(), aduser.getHomePhone(), aduser.getMobilePhone(),
                    aduser.getFax(), aduser.getEmail(), aduser.getDocServerId(), aduser.getMobileEmail(), aduser.getAttr1(),
                    aduser.getAttr2(), aduser.getAttr3(), aduser.getAttr4(), aduser.getAboutMe(), "N", "N",
                    aduser.getLdapCN(), aduser.getLdapOU(), aduser.getLdapID(), aduser.getIsOrgSupervisorFlag(),
                    aduser.getExtDirectedOrgList(), aduser.getClassLevel(), aduser.getValidDuration(),
                    aduser.getCostStdTime(), aduser.getCostOverTime(), aduser.getVintage(), aduser.getCareer(),
                    aduser.getExpertise(), aduser.getExDepartmentName(), aduser.getContactAddress(),
                    aduser.getResidenceAddress(), aduser.getSex(), aduser.getIdentityNumber());

            logDao.log(company.getCompanyKey(), adminUser.getAdminByKey(), "convert AD user: " + aduser.getUserID());

            removeCachedUser(company.getCompanyKey(), userKey);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }
}
