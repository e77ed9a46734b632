package com.fenmetia.tm.server;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.dao.ContactDaoIF;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.ProjMemberDaoIF;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;

import jakarta.mail.MessagingException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.aspectj.AbstractTransactionAspect;
import org.springframework.transaction.aspectj.AnnotationTransactionAspect;

@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF, ConfigurableObject {
    private static final Logger LOGGER;
    @Autowired
    private Application _app;
    @Autowired
    private ContactDaoIF ContactDao;
    @Autowired
    private LogDaoIF logDao;
    @Autowired
    private ProjectDaoIF ProjectDao;
    @Autowired
    private UserDaoIF UserDao;
    @Autowired
    private ProjMemberDaoIF ProjMemberDao;
    @Autowired
    private GenKey genKey;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private ProjectIF projectIF;
    private static JoinPoint.StaticPart ajc$tjp_18;
    private static JoinPoint.StaticPart ajc$tjp_19;
    private static JoinPoint.StaticPart ajc$tjp_20;
    private static JoinPoint.StaticPart ajc$tjp_21;
    private static JoinPoint.StaticPart ajc$tjp_22;
    private static JoinPoint.StaticPart ajc$tjp_23;
    private static JoinPoint.StaticPart ajc$tjp_24;
    private static JoinPoint.StaticPart ajc$tjp_25;
    private static JoinPoint.StaticPart ajc$tjp_26;

    static final void changePassword_aroundBody64(UserIFImpl self, User adminUser, Company company, int userKey,
            FormSetting fs, JoinPoint point) {
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            User user = self.getUserByUserKey(company, userKey);
            if (user == null) {
                throw new InvalidParameterServerException("invalid user key " + userKey);
            }

            // an admin may only change another user's password when allowed to update that user
            if (adminUser.getUserKey() != userKey && !self.adminCanUpdateUser(adminUser, user)) {
                throw new AccessViolationServerException("admin " + adminUser.getUserKey()
                        + " not auth to change passwd of " + user.getUserKey());
            }

            BasicValidation.validatePassword(fs, "password", "password1", ve);

            if (ve.hasMessage()) {
                throw ve;
            }

            // change password
            self.UserDao.changePassword(companyKey, userKey, CtuUtil.encryptName(fs.getValue("password")));

            // log it
            self.logDao.log(companyKey, adminUser.getUserKey(), "changed password: " + userKey);

            // clean up
            self.removeCachedUser(companyKey, userKey);
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs the body inside the annotation-driven transaction aspect
    static final void changePassword_aroundBody66(UserIFImpl impl, User user, Company company, int userKey,
            FormSetting fs, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = impl;
        args[1] = user;
        args[2] = company;
        args[3] = Conversions.intObject(userKey);
        args[4] = fs;
        args[5] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure65(args), ajc$tjp_18);
    }

    static final void troubleShooting4ForgettingPassword_aroundBody68(UserIFImpl self, Company company,
            User userForgotPassword, boolean isHttps, JoinPoint point) {
        try {
            if (userForgotPassword != null && !userForgotPassword.isUnprivileged()) {
                if (!userForgotPassword.isActive()) {
                    throw new ValidationException("user_id", "msg.validation.user_not_active");
                }

                // currently user from ldap can not change password
                if (self._app.isLdapSupport() && userForgotPassword.isFromLdap()) {
                    throw new ValidationException("msg.warning.login_forget_password.cannot_change_via_ldap");
                }

                boolean canSendMail = userForgotPassword.getEmail() != null
                        && userForgotPassword.getEmail().indexOf("@") > 0;
                if (!canSendMail) {
                    throw new ValidationException("wm.label.login_forget_password.why_we_cannot_help_you");
                }
                try {
                    if (userForgotPassword.getResetPasswd().equals("Y")) {
                        self.setResetPasswd(company, userForgotPassword, "N");
                    }

                    //Reset history passwords such as old passwords, new passwords
                    List<String> historyPasswords = self.getHistoryPasswords(company, userForgotPassword);
                    String oldPassword = historyPasswords.get(0);
                    String historyPasswd1 = historyPasswords.get(1);
                    self.resetHistoryPassword(company, userForgotPassword, oldPassword, historyPasswd1);

                    String newPassword = self.generateRulePassword(8);

                    // do reset
                    self.UserDao.changePassword(company.getCompanyKey(), userForgotPassword.getUserKey(),
                            CtuUtil.encryptName(newPassword));

                    // log it
                    self.logDao.log(company.getCompanyKey(), userForgotPassword.getUserKey(), "for_get_password");

                    // clean up
                    self.removeCachedUser(company.getCompanyKey(), userForgotPassword.getUserKey());

                    // email password
                    self.notifierIF.emailForgetPassword(company, userForgotPassword, newPassword, isHttps);
                    return;
                } catch (Throwable t) {
                    LOGGER.warn("troubleShooting4ForgettingPassword failed", t);
                    if (t instanceof MessagingException) {
                        throw (MessagingException) t;
                    }
                    if (t instanceof ServerException) {
                        throw (ServerException) t;
                    }
                    throw new ServerException(t);
                }
            }
            throw new ValidationException("user_id", "msg.validation.login_forget_password.user_not_found");
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs the body inside the annotation-driven transaction aspect
    static final void troubleShooting4ForgettingPassword_aroundBody70(UserIFImpl impl, Company company, User user,
            boolean isHttps, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = impl;
        args[1] = company;
        args[2] = user;
        args[3] = Conversions.booleanObject(isHttps);
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure69(args), ajc$tjp_19);
    }

    static final void saveBeforeLogout_aroundBody72(UserIFImpl self, User user, Company company, Project mostRecentProj,
            JoinPoint point) {
        //save recently access projects
        int companyKey = company.getCompanyKey();
        int newMostRecentProjObjKey = mostRecentProj == null ? -1 : mostRecentProj.getProjObjKey();
        int oldMostRecentProjObjKey = user.getMostRecentProjObjKey();
        if (newMostRecentProjObjKey >= 0 && newMostRecentProjObjKey != oldMostRecentProjObjKey) {
            user.setMostRecentProjObjKey(newMostRecentProjObjKey);
            self.UserDao.setRecentProjObjKeys(companyKey, user.getUserKey(), user.getRecentProjObjKeys());
        }
    }

    // runs the body inside the annotation-driven transaction aspect
    static final void saveBeforeLogout_aroundBody74(UserIFImpl impl, User user, Company company, Project project,
            JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = impl;
        args[1] = user;
        args[2] = company;
        args[3] = project;
        args[4] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure73(args), ajc$tjp_20);
    }

    static final void setQuickAccessProjects_aroundBody76(UserIFImpl self, Company company, User savedUser,
            int projObjKey, String action, JoinPoint point) {
        int companyKey = company.getCompanyKey();
        int userKey = savedUser.getUserKey();
        try {
            if (action.equals("add")) {
                self.ProjectDao.addQuickAccessProject(companyKey, userKey, projObjKey);
            } else if (action.equals("delete")) {
                self.ProjectDao.deleteQuickAccessProjects(companyKey, userKey, projObjKey);
            }
        } catch (Exception e) {
            LOGGER.error("fail to set quick access projects", e);
        }

        self.setUserQuickAccessProjects(company, savedUser);
    }

    // runs the body inside the annotation-driven transaction aspect
    static final void setQuickAccessProjects_aroundBody78(UserIFImpl impl, Company company, User user, int projObjKey,
            String action, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = impl;
        args[1] = company;
        args[2] = user;
        args[3] = Conversions.intObject(projObjKey);
        args[4] = action;
        args[5] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure77(args), ajc$tjp_21);
    }

    static final int createUserGroup_aroundBody80(UserIFImpl self, Company company, User admin, FormSetting fs,
            JoinPoint point) {
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = admin.getResourceBundle();
            ProjectBase vp = self.projectIF.getCompanyDocCenter(companyKey);
            BasicValidation.validateEmpty(fs, "groupName", rb.getString("wm.label.group_name"), false, ve);
            if (!self.userGroupIDIsUnique(company, fs.getValue("groupName"))) {
                ve.addMessage("msg.validation.userGroup_id_used_already");
            }
            User user = self.getUserByUserID(company, fs.getValue("groupName"));
            if (user != null) {
                ve.addMessage("msg.validation.userGroup_id_used_already");
            }

            /* validate user */
            List<String> userids = CtuUtil.makeTokens(fs.getValue("groupUsers"), ",");
            List<Integer> userKeys = new ArrayList<>();
            List<String> wrongIDs = new ArrayList<>();
            for (String userid : userids) {
                int userKey = self.transferIdToKey(company, userid);
                if (userKey <= 0) {
                    wrongIDs.add(userid);
                } else {
                    userKeys.add(userKey);
                }
            }
            if (wrongIDs.size() > 0) {
                ve.addMessageWithArgs("msg.validation.user_id_is_not_found", CtuUtil.joinTokens(wrongIDs, ", "));
            }

            if (ve.hasMessage()) {
                throw ve;
            }

            // create user group
            String groupId = fs.getValue("groupName");
            String groupName = groupId;
            String groupStatus = "A";
            String groupDesc = fs.getValue("groupDesc");
            int userKey = 0;
            userKey = self.genKey.genKey("user_key");
            self.UserDao.createUserGroup(userKey, companyKey, groupId, groupName, groupStatus, groupDesc);

            /* for every userKey, add into usergroup Table */
            for (Integer gUserkey : userKeys) {
                self.UserDao.addUserToUserGroup(userKey, companyKey, gUserkey);
            }

            /* auto share documentation with the group */
            if (vp != null) {
                self.ProjMemberDao.addProjMember(companyKey, vp.getProjObjKey(), userKey, "w", "G", "");
            }

            return userKey;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs the body inside the annotation-driven transaction aspect
    static final int createUserGroup_aroundBody82(UserIFImpl impl, Company company, User user, FormSetting fs,
            JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[5];
        args[0] = impl;
        args[1] = company;
        args[2] = user;
        args[3] = fs;
        args[4] = point;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure81(args), ajc$tjp_22));
    }

    static final int updateUserGroup_aroundBody84(UserIFImpl self, Company company, User admin, FormSetting fs,
            UserGroup group, JoinPoint point) {
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = admin.getResourceBundle();

            BasicValidation.validateEmpty(fs, "groupName", rb.getString("wm.label.group_name"), false, ve);
            if (!fs.getValue("groupName").equals(group.getGroupID())) {
                List<UserGroup> userGroups = self.getUserGroups(company);
                for (UserGroup userGroup : userGroups) {
                    if (fs.getValue("groupName").equals(userGroup.getGroupName())) {
                        if (group.getGroupKey() != userGroup.getGroupKey()) {
                            ve.addMessage("msg.validation.userGroup_id_used_already");
                            break;
                        }
                    }
                }
            }
            if (!fs.getValue("groupName").equals(group.getGroupID())) {
                User user = self.getUserByUserID(company, fs.getValue("groupName"));
                if (user != null) {
                    ve.addMessage("msg.validation.userGroup_id_used_already");
                }
            }

            List<String> userids = CtuUtil.makeTokens(fs.getValue("groupUsers"), ",");
            Set<Integer> userKeys = new LinkedHashSet<>();
            Set<String> wrongIDs = new LinkedHashSet<>();
            for (String userid : userids) {
                int userKey = self.transferIdToKey(company, userid);
                if (userKey <= 0) {
                    wrongIDs.add(userid);
                } else {
                    userKeys.add(userKey);
                }
            }
            if (wrongIDs.size() > 0) {
                ve.addMessageWithArgs("msg.validation.user_id_is_not_found", CtuUtil.joinTokens(wrongIDs, ", "));
            }

            if (ve.hasMessage()) {
                throw ve;
            }

            // update user group
            String groupId = fs.getValue("groupName");
            String groupName = groupId;
            String groupStatus = fs.getValue("status");
            String groupDesc = fs.getValue("groupDesc");
            self.UserDao.updateUserGroup(group.getGroupKey(), companyKey, groupId, groupName, groupStatus, groupDesc);

            self.UserDao.removeUsersFromUserGroup(group.getGroupKey(), companyKey);
            /* for every userKey, add into usergroup Table */
            for (Integer gUserkey : userKeys) {
                self.UserDao.addUserToUserGroup(group.getGroupKey(), companyKey, gUserkey);
            }

            self.projectIF.resetProjTeams(company);
            return group.getGroupKey();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs the body inside the annotation-driven transaction aspect
    static final int updateUserGroup_aroundBody86(UserIFImpl impl, Company company, User user, FormSetting fs,
            UserGroup group, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = impl;
        args[1] = company;
        args[2] = user;
        args[3] = fs;
        args[4] = group;
        args[5] = point;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure85(args), ajc$tjp_23));
    }

    static final int createContact_aroundBody88(UserIFImpl self, Company company, User admin, FormSetting fs,
            int userKey, JoinPoint point) {
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = admin.getResourceBundle();

            BasicValidation.validateEmpty(fs, "contactName", rb.getString("wm.label.group_name"), false, ve);

            if (ve.hasMessage()) {
                throw ve;
            }

            // create contact
            String contactName = fs.getValue("contactName");
            String groupKeyList = "";
            String userKeyList = "";
            String extraEmailList = fs.getValue("extra_email_list");

            List<String> contactUsers = CtuUtil.makeTokens(fs.getValue("contactUsers"), ",");
            for (String sContactKey : contactUsers) {
                int gUserkey = Integer.parseInt(sContactKey);
                User aUser = self.getUserByUserKey(company, gUserkey);
                if (aUser.isGroup()) {
                    groupKeyList = groupKeyList + "," + gUserkey;
                } else {
                    userKeyList = userKeyList + "," + gUserkey;
                }
            }
            if (groupKeyList.length() > 0) {
                groupKeyList = groupKeyList.substring(1);
            }
            if (userKeyList.length() > 0) {
                userKeyList = userKeyList.substring(1);
            }

            CtuUtil.makeTokens(extraEmailList, ",");

            int contactKey = 0;
            contactKey = self.genKey.genKey("obj_key");
            self.ContactDao.createContact(companyKey, userKey, contactKey, contactName, groupKeyList, userKeyList, extraEmailList);

            return contactKey;
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs the body inside the annotation-driven transaction aspect
    static final int createContact_aroundBody90(UserIFImpl impl, Company company, User user, FormSetting fs, int userKey,
            JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = impl;
        args[1] = company;
        args[2] = user;
        args[3] = fs;
        args[4] = Conversions.intObject(userKey);
        args[5] = point;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure89(args), ajc$tjp_24));
    }

    static final int updateContact_aroundBody92(UserIFImpl self, Company company, User admin, FormSetting fs,
            Contact contact, JoinPoint point) {
        try {
            int companyKey = company.getCompanyKey();
            ValidationException ve = new ValidationException();
            CtuResourceBundle rb = admin.getResourceBundle();

            BasicValidation.validateEmpty(fs, "contactName", rb.getString("wm.label.group_name"), false, ve);

            if (ve.hasMessage()) {
                throw ve;
            }

            // update contact
            String contactName = fs.getValue("contactName");
            String groupKeyList = "";
            String userKeyList = "";
            String extraEmailList = fs.getValue("extra_email_list");

            List<String> contactUsers = CtuUtil.makeTokens(fs.getValue("contactUsers"), ",");
            for (String sContactKey : contactUsers) {
                int gUserkey = Integer.parseInt(sContactKey);
                User aUser = self.getUserByUserKey(company, gUserkey);
                if (aUser.isGroup()) {
                    groupKeyList = groupKeyList + "," + gUserkey;
                } else {
                    userKeyList = userKeyList + "," + gUserkey;
                }
            }
            if (groupKeyList.length() > 0) {
                groupKeyList = groupKeyList.substring(1);
            }
            if (userKeyList.length() > 0) {
                userKeyList = userKeyList.substring(1);
            }

            self.ContactDao.deleteContact(contact.getContactKey());
            self.ContactDao.createContact(companyKey, contact.getUserKey(), contact.getContactKey(), contactName,
                    groupKeyList, userKeyList, extraEmailList);

            return contact.getContactKey();
        } catch (Throwable undeclared$) {
            throw rethrow$(undeclared$);
        }
    }

    // runs the body inside the annotation-driven transaction aspect
    static final int updateContact_aroundBody94(UserIFImpl impl, Company company, User user, FormSetting fs,
            Contact contact, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[6];
        args[0] = impl;
        args[1] = company;
        args[2] = user;
        args[3] = fs;
        args[4] = contact;
        args[5] = point;
        return Conversions.intValue(aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure93(args), ajc$tjp_25));
    }

    static final void deleteContact_aroundBody96(UserIFImpl self, int contactKey, JoinPoint point) {
        self.ContactDao.deleteContact(contactKey);
    }

    // runs the body inside the annotation-driven transaction aspect
    static final void deleteContact_aroundBody98(UserIFImpl impl, int contactKey, JoinPoint point) {
        AbstractTransactionAspect aspect = AnnotationTransactionAspect.aspectOf();
        Object[] args = new Object[3];
        args[0] = impl;
        args[1] = Conversions.intObject(contactKey);
        args[2] = point;
        aspect.ajc$around$org_springframework_transaction_aspectj_AbstractTransactionAspect$1$2a73e96c(impl,
                new UserIFImpl$AjcClosure97(args), ajc$tjp_26);
    }

}
