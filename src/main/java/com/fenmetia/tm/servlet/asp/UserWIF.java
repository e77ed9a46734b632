/*
 * Registers named page commands for user administration with the ASP request dispatch manager and
 * implements each one as a handler over the request's WebContext. A handler typically reads form
 * fields, resolves the company and the calling user, calls the user, license, company, project or
 * notifier services, puts results into the context and then picks either a page or a done screen
 * with message and buttons. Multi-step flows keep their state in the VirtualSession under the
 * domain ID, such as the new-user wizard um_new_user, um_new_user_edit,
 * um_new_user_update_authorized_role and then um_do_new_user or um_do_new_guest. Cached
 * organization tree and selection attributes are cleared after edits so later pages rebuild them.
 * Some handlers re-enter others, either through rm.forwardRequest or by calling the view method
 * directly within the same request.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.ProcessRequest;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Contact;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.HandoverItem;
import com.fenmetia.tm.data.ListSortInfo;
import com.fenmetia.tm.data.LogUtil;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.SimpleUser;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserCount;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.server.BasicValidation;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.PersonalInfoIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fenmetia.tm.ws.rest.WebServiceFailException;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.annotation.PostConstruct;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * UserWIF collects  WIF classes for user management
 *
 */
@Controller
public class UserWIF {

    /**
     * Used for warnings in two places: a token-creation validation failure and a failed batch
     * handover.
     */
    private Logger LOG = LoggerFactory.getLogger(UserWIF.class);
    @Autowired
    private Application app;
    /**
     * Per-domain attribute store shared by all handlers; every read and write passes the context
     * plus the domain ID, and multi-step flows (new user, handover search, sort state) rely on
     * values left here by an earlier request.
     */
    @Autowired
    private VirtualSession session;
    /**
     * Dispatch manager that maps command names to handlers; registerRequests fills it, and some
     * handlers call forwardRequest on it to run another registered command within the same
     * request.
     */
    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;
    @Autowired
    private CompanyIF companyIF;
    @Autowired
    private LicenseIF licenseIF;
    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private ProjectIF projectIF;
    @Autowired
    private ResourceIF resourceIF;
    @Autowired
    private PersonalInfoIF personalInfoIF;

    /**
     * The null initializer has no effect once Spring injects the bean.
     */
    @Autowired
    private UserIF userIF = null;

    /**
     * Runs once after injection, so rm and the service fields are already set. Each command string
     * must match what pages and done buttons send; several of these names also appear below as
     * forwardRequest targets and done-button commands, so renaming one here breaks those links.
     */
    @PostConstruct
    private void registerRequests() {
        /* NEV user_info************************************************************/
        rm.registerProcessRequest("sm_user_security_token", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewSecrityToken(cont);
            }
        });

        rm.registerProcessRequest("um_snspend_security_token", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                suspendSecurityToken(cont);
            }
        });

        rm.registerProcessRequest("add_security_token", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                createSecrityToken(cont);
            }
        });

        rm.registerProcessRequest("um_account_type_mgt", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewUserAccountTypeMgt(cont);
            }
        });

        /* universal_user_management*************************************************/
        rm.registerProcessRequest("um_view_all_users", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewAllUsers(cont);
            }
        });

        // Method reference works because closeUserSession has the same parameter and exception
        // shape as ProcessRequest.toProcess.
        rm.registerProcessRequest("um_close_user_session", this::closeUserSession);

        rm.registerProcessRequest("um_view_user", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewUser(cont);
            }
        });

        rm.registerProcessRequest("um_update_user", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateUser(cont);
            }
        });

        rm.registerProcessRequest("um_update_user_edit", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateUserEdit(cont);
            }
        });

        rm.registerProcessRequest("um_do_edit_user", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditUser(cont);
            }
        });

        rm.registerProcessRequest("um_suspend_users_account", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doSuspendUserAccount(cont);
            }
        });

        rm.registerProcessRequest("um_do_update_user", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateUser(cont);
            }
        });

        rm.registerProcessRequest("um_do_chang_usertype", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doChangUserType(cont);
            }
        });

        rm.registerProcessRequest("um_passwd", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                changePasswd(cont);
            }
        });
        rm.registerProcessRequest("um_do_passwd", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doChangePasswd(cont);
            }
        });

        rm.registerProcessRequest("um_new_user", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                newUser(cont);
            }
        });

        rm.registerProcessRequest("um_new_user_edit", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                newUserEditLicenseType(cont);
            }
        });

        rm.registerProcessRequest("um_new_user_update_authorized_role", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                newUserEditAuthorizedRole(cont);
            }
        });

        rm.registerProcessRequest("um_do_new_user", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doNewUser(cont);
            }
        });

        rm.registerProcessRequest("um_new_guest", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                newGuest(cont);
            }
        });

        rm.registerProcessRequest("um_do_new_guest", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doNewGuest(cont);
            }
        });

        rm.registerProcessRequest("um_user_projects", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                userProjects(cont);
            }
        });
        /* user_group_management*/
        rm.registerProcessRequest("um_user_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewUserGroup(cont);
            }
        });
        rm.registerProcessRequest("um_add_user_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addUserGroup(cont);
            }
        });
        rm.registerProcessRequest("um_do_add_user_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddUserGroup(cont);
            }
        });
        rm.registerProcessRequest("um_update_user_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateUserGroup(cont);
            }
        });
        rm.registerProcessRequest("um_do_update_user_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateUserGroup(cont);
            }
        });
        /* contact groups management */
        rm.registerProcessRequest("my_email_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewMyEmailGroup(cont);
            }
        });

        rm.registerProcessRequest("my_add_email_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                addMyEmailGroup(cont);
            }
        });

        rm.registerProcessRequest("my_do_add_email_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doAddMyEmailGroup(cont);
            }
        });

        rm.registerProcessRequest("my_update_email_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                updateMyEmailGroup(cont);
            }
        });

        rm.registerProcessRequest("my_do_update_email_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateMyEmailGroup(cont);
            }
        });
        //管理者修改系統聯絡人群組
        rm.registerProcessRequest("um_view_contacts", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewSystemContacts(cont);
            }
        });
        rm.registerProcessRequest("my_delete_email_group", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                deleteMyEmailGroup(cont);
            }
        });

        rm.registerProcessRequest("do_update_load_welcome_flag", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doUpdateLoadWelcomeFlag(cont);
            }
        });

        rm.registerProcessRequest("sm_batch_change_owner", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                batchChangeOwner(cont);
            }
        });

        // Passing null makes viewEditBorrowedAssignment build the form from the company's stored
        // values instead of from a failed submission.
        rm.registerProcessRequest("um_edit_borrowed_assignment", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                viewEditBorrowedAssignment(cont, null);
            }
        });

        rm.registerProcessRequest("um_do_edit_borrowed_assignment", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditBorrowedAssignment(cont);
            }
        });

        // Null form means editUserAuthorizedRole reads a fresh form from the request.
        rm.registerProcessRequest("um_edit_user_authorized_role", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                editUserAuthorizedRole(cont, null);
            }
        });

        rm.registerProcessRequest("um_do_edit_user_authorized_role", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditUserAuthorizedRole(cont);
            }
        });

        //編輯簽章檔案
        rm.registerProcessRequest("um_signature_file", new ProcessRequest() {
            @Override
            public void toProcess(WebContext cont) throws SkipTemplateException, ServerException {
                doEditUserSignatureFile(cont);
            }
        });

        // Both password-policy commands are bound by method reference; doPasswordManagement ends
        // the request with a redirect instead of a template.
        rm.registerProcessRequest("sm_password_management", this::viewPasswordManagement);
        rm.registerProcessRequest("sm_do_password_management", this::doPasswordManagement);
    }

    /*
     * clear the cached OBS tree attributes of the given org type
     *
     * @param cont WebContext
     *
     */
    private void clearCacheOBSTree(WebContext cont, int orgType) throws ServerException {
        // Clears the organization tree state for one org type (0 or 1 as called here): five
        // session attributes whose names end in the org type, one prefixed root entry, the
        // company-level cache held by resourceIF, and the resource tree selection. For orgType 1
        // the keys become "orgTree_1", "checkList_1" and so on.
        Domain domain = TMWMUtil.getDomain(cont);
        Company company = TMWMUtil.getCompany(cont);
        String domainID = domain.getDomainID();
        session.setAttribute(cont, domainID, "orgTree_" + orgType, null);
        session.setAttribute(cont, domainID, "checkList_" + orgType, null);
        session.setAttribute(cont, domainID, "moveOrgs_" + orgType, null);
        session.setAttribute(cont, domainID, "sortedOrgs_" + orgType, null);
        session.setAttribute(cont, domainID, "rootOrg_" + orgType, null);
        // The prefix comes from the context, set earlier in the same request by handlers such as
        // newUser or doEditUser; with prefix "updateUser" and type 0 the removed key is
        // "updateUserrootOrg_0". When no prefix was put, the project-team tree's key
        // "addProjectTeamTreerootOrg_0" is removed instead.
        String prefix = (String) cont.get("prefix");
        if (prefix != null) {
            session.removeAttribute(cont, domainID, prefix + "rootOrg_" + orgType);
        } else {
            prefix = "addProjectTeamTree";
            session.removeAttribute(cont, domainID, prefix + "rootOrg_" + orgType);
        }

        resourceIF.removeCachedObsTree(company.getCompanyKey(), orgType);

        session.setAttribute(cont, domainID, "selectResourceTree_" + orgType, null);
    }

    /**
     * Resolves the group named by the userGroupKey form field. A missing field (read as -1) and a
     * key with no group both throw InvalidParameterServerException, so callers can use the result
     * without a null check.
     */
    private UserGroup computeUserGroup(WebContext cont, FormSetting fs) throws ServerException {
        TMWMUtil.getCompany(cont);
        int userGroupKey = fs.getInt("userGroupKey", -1);
        if (userGroupKey == -1) {
            throw new InvalidParameterServerException("invalid userGroup Key");
        }

        UserGroup userGroup = null;
        userGroup = userIF.getUserGroupByGroupKey(userGroupKey);

        if (userGroup == null) {
            throw new InvalidParameterServerException("invalid user Group Key");
        }
        return userGroup;
    }

    /**
     * Same contract as computeUserGroup, for the contactKey field: missing or unknown keys throw
     * rather than return null.
     */
    private Contact computeContact(WebContext cont, FormSetting fs) throws ServerException {
        TMWMUtil.getCompany(cont);
        int contactKey = fs.getInt("contactKey", -1);
        if (contactKey == -1) {
            throw new InvalidParameterServerException("invalid contact Key");
        }

        Contact contact = null;
        contact = userIF.getContactByContactKey(contactKey);

        if (contact == null) {
            throw new InvalidParameterServerException("invalid contact Key");
        }
        return contact;
    }

    /**
     * view the security Token
     *
     * @param cont WebContext。
     * @throws ServerException
     */
    private void viewSecrityToken(WebContext cont) throws ServerException {
        // make sure that correct project is selected
        ProjectPath.getCachedProjectPath(cont, session, false);

        // Lists the company's API security tokens. Resolving the project path first keeps the
        // selected project consistent before the page renders.
        Company company = TMWMUtil.getCompany(cont);
        String domainID = company.getDomainId();
        TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        // The showSuspended choice is kept in the session so it survives later visits: a stored
        // value wins, null becomes false, and a submitted value overrides it, "Y" meaning true and
        // any other value false.
        Boolean showSBoolean = (Boolean) session.getAttribute(cont, domainID, "showSuspended");
        int companyKey = company.getCompanyKey();
        if (showSBoolean == null) {
            showSBoolean = Boolean.FALSE;
        }
        //read the showSuspended flag from the form
        if (true == fs.containsKey("showSuspended")) {
            String showSuspende = fs.getValue("showSuspended");
            if (showSuspende.equals("Y")) {
                showSBoolean = true;
            } else {
                showSBoolean = Boolean.FALSE;
            }
        }
        cont.put("showSuspended", showSBoolean);
        session.setAttribute(cont, domainID, "showSuspended", showSBoolean);
        // The token list call does not take the showSuspended flag; the flag reaches the page only
        // through the context.
        List securityList = userIF.getSecurityToken(companyKey);
        cont.put("securityList", securityList);
        TMWMUtil.setDisplay(cont, null, "admin", "sm_user_security_token");
    }

    /**
     * suspend the security Token
     *
     * @param cont WebContext。
     * @throws ServerException
     */
    private void suspendSecurityToken(WebContext cont) throws ServerException {
        // make sure that correct project is selected
        ProjectPath.getCachedProjectPath(cont, session, false);
        // get domain & user
        Company company = TMWMUtil.getCompany(cont);
        // Only an admin may suspend a token. The token key leads to the API user info, whose user
        // ID leads to the User record passed to suspendApiUser.
        User adminUser = TMWMUtil.getUser(cont);

        // check administration right
        if (adminUser != null && adminUser.isAdmin()) {
            FormSetting fs = new FormSetting(cont.getRequest());
            // A missing secruity_key field reads as -1 and aborts with a ServerException; the
            // field name must match the form as spelled.
            int secruityKey = fs.getInt("secruity_key", -1);
            if (secruityKey == -1) {
                throw new ServerException("secruity key is failed");
            }
            APIUserInfo apiUserInfo = userIF.getUserInfoBySecurityToken(company.getCompanyKey(), secruityKey);
            if (apiUserInfo == null) {
                throw new ServerException("get apiUserInfo is failed");
            }
            String userID = apiUserInfo.getUserID();
            User suspendUser = userIF.getUserByUserID(company, userID);
            //suspend the secruityKey
            userIF.suspendApiUser(adminUser, company, suspendUser, secruityKey);
            // Re-renders the token list in the same request, so the page reflects the suspension
            // and rereads any showSuspended field sent with this form.
            viewSecrityToken(cont);
        } else
            throw new AccessViolationServerException(
                    "user  cannot suspend Security Token");
    }

    /**
     * create the secruityToken
     *
     * @param cont the WebContext obj
     * @throws ServerException
     */
    private void createSecrityToken(WebContext cont) throws ServerException {
        // First visit shows an empty add form; a token is created only when the create_secrity
        // field is submitted.
        ProjectPath.getCachedProjectPath(cont, session, false);
        //get domain & user
        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        boolean isCreate = false;
        // A ValidationException keeps isCreate false, so the add page is shown again with the
        // messages and the entered values.
        try {
            //add the SecruityToken
            if (true == fs.containsKey("create_secrity")) {
                userIF.createApiUser(adminUser, company, fs);
                cont.put("next", "next");
                isCreate = true;
            }
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            LOG.warn("ValidationException:" + ve);
        }
        String subPage = "add_security_token";
        if (isCreate) {
            TMWMUtil.setDoneMessage(cont, "wm.label_security_token_add_ok");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "add_security_token", "", "");
            TMWMUtil.setDoneButton(cont, 2, "button.done", "sm_user_security_token",
                    "", "");
            // A null sub-page makes setDisplay show the done screen with the message and the two
            // buttons set above.
            subPage = null;
        }
        TMWMUtil.setDisplay(cont, null, "admin", subPage);
    }

    /**
     * view the User account type mgt
     *
     * @param cont the WebContext object
     * @throws ServerException
     */
    private void viewUserAccountTypeMgt(WebContext cont) throws ServerException {
        // Builds the account-type management list: all user briefs with idle times, filtered,
        // ordered, sorted by the session's sort state, plus license and online counts.
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);

        // The license may be absent; MaxUserNum is then left out of the context and the page gets
        // a null licenseKey.
        LicenseKey licenseKey = licenseIF.getLicenseKey(company);
        if (licenseKey != null) {
            long maxUserNum = licenseKey.getNamedUserLimit();
            cont.put("MaxUserNum", maxUserNum);
        }
        HashMap<String, UserBrief> userIDM2UserBrief = userIF.getUserIDM2UserBriefByCompanyKey(company
                .getCompanyKey());
        // Idle times are computed into the briefs held by the map, so the list copied from its
        // values on the next line carries them.
        userIF.computeIdleTime(userIDM2UserBrief, company, session);

        List<UserBrief> allUsers = new ArrayList<>(userIDM2UserBrief.values());

        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        // The showArchived preference is overwritten from the form on every visit here, whereas
        // viewAllUsers only reads the stored preference.
        dp.setViewAllUserAccountShowArchived(fs.getBool("showArchived"));
        boolean isShowArchive = dp.getViewAllUserAccountShowArchived();

        allUsers = filterNotShowUser(allUsers, isShowArchive);

        // Orders by org type, then org, then user ID; for two users of the same type and org "A",
        // user ID decides. Comparator.comparing throws NullPointerException if any of these keys
        // is null.
        allUsers.sort(Comparator.comparing(UserBrief::getOrgType).thenComparing(UserBrief::getOrg).thenComparing(UserBrief::getUserID));

        // Online user IDs for the eztw module feed the three online counts below.
        Vector<String> onlineUserIDs = session.getOnlineUserIDs(company.getDomainId(), company.getCompanyKey(), VirtualSession.Module.eztw);

        // Base counts come from the service; the online figures are then computed on the object
        // and three counts are overwritten with values derived from the same online ID list and
        // brief map.
        UserCount uc = userIF.countUsers(company);
        uc.calculateOnline(session, company.getDomainId(), company.getCompanyKey());
        int count = userIF.getFloatingOnlineCount(company, onlineUserIDs, userIDM2UserBrief);
        uc.setFloatingOnlineCount(count);

        count = userIF.getFloatingOnlineSessionCount(company, onlineUserIDs, userIDM2UserBrief);
        uc.setFloatingOnlineSessionCount(count);

        count = userIF.getNamedOnlineCount(company, onlineUserIDs, userIDM2UserBrief);
        uc.setNamedOnlineCount(count);

        // A missing sort_key reads as -1.
        int sortKey = fs.getInt("sort_key", -1);

        ListSortInfo userListSortInfo = SortUtil.makeSessionUserListSortInfo(cont, session);

        // Zero or less stores the freshly built list in the session sort info; a positive key only
        // changes the sort column of the list stored by an earlier visit, so a column click sorts
        // that stored list rather than the one built in this request.
        if (sortKey <= 0) { // initial display without a sort key
            userListSortInfo.setList(0, allUsers);
        } else { // sort a list columns by clicking
            userListSortInfo.setAttrIndex(sortKey);
            cont.put("is_sort_up", userListSortInfo.isSortedUp());
            cont.put("attr_index", userListSortInfo.getAttrIndex());
        }

        // Always renders the list held by the sort info, whichever branch ran.
        allUsers = userListSortInfo.getList();


        cont.put("allUsers", allUsers);
        cont.put("userCount", uc);
        cont.put("licenseKey", licenseKey);
        TMWMUtil.setDisplay(cont, null, "admin", "um_account_type_mgt");

    }

    /**
     * View all users
     *
     * @param cont the WebContext object
     * @throws ServerException
     */
    private void viewAllUsers(WebContext cont) throws ServerException {
        // Builds the all-users page: briefs with idle times, filtered and ordered by user ID,
        // split into named and floating lists with separate session sort state, plus a JSON copy
        // with session IDs and the online IDs.
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        LicenseKey licenseKey = licenseIF.getLicenseKey(company);
        if (licenseKey != null) {
            long maxUserNum = licenseKey.getNamedUserLimit();
            cont.put("MaxUserNum", maxUserNum);
        }
        HashMap<String, UserBrief> userIDM2UserBrief = userIF.getUserIDM2UserBriefByCompanyKey(company
                .getCompanyKey());
        userIF.computeIdleTime(userIDM2UserBrief, company, session);
        List<UserBrief> allUsers = new ArrayList<>(userIDM2UserBrief.values());
        cont.put("userIDM2UserBrief", userIDM2UserBrief);
        //read current status of showArchived check box : viewAllUserShowArchived

        DisplayPreferences dp = TMWMUtil.getDisplayPreferences(cont);
        // Reads the archived-user preference without updating it from the form;
        // viewUserAccountTypeMgt is where the form value is stored.
        boolean isShowArchive = dp.getViewAllUserShowArchived();

        allUsers = filterNotShowUser(allUsers, isShowArchive);

        allUsers.sort(Comparator.comparing(UserBrief::getUserID));

        Vector<String> onlineUserIDs = session.getOnlineUserIDs(company.getDomainId(), company.getCompanyKey(), VirtualSession.Module.eztw);

        UserCount uc = userIF.countUsers(company);
        uc.calculateOnline(session, company.getDomainId(), company.getCompanyKey());
        int count = userIF.getFloatingOnlineCount(company, onlineUserIDs, userIDM2UserBrief);
        uc.setFloatingOnlineCount(count);

        count = userIF.getFloatingOnlineSessionCount(company, onlineUserIDs, userIDM2UserBrief);
        uc.setFloatingOnlineSessionCount(count);

        count = userIF.getNamedOnlineCount(company, onlineUserIDs, userIDM2UserBrief);
        uc.setNamedOnlineCount(count);

        List<UserBrief> namedResultList = new LinkedList<>();
        List<UserBrief> floatingResultList = new LinkedList<>();
        // Both lists keep the user-ID order from the sort above; group entries and users that are
        // neither floating nor named land in neither list.
        separateAllUsersByLicenseType(allUsers, namedResultList, floatingResultList);
        // allResult for json object
        JSONArray allResultArray = new JSONArray();
        separateAllUsersByLicenseTypeOfJson(company, session, allUsers, allResultArray);

        // sort_type "N" sends a column click to the named list; any other value sorts the floating
        // list.
        int sortKey = fs.getInt("sort_key", -1);
        String sortType = fs.getValue("sort_type");
        boolean isNamed = sortType.equals("N");

        ListSortInfo namedUserListSortInfo = SortUtil.makeSessionNamedUserListSortInfo(cont, session);
        ListSortInfo floatingUserListSortInfo = SortUtil.makeSessionFloatingUserListSortInfo(cont, session);

        // With no sort key both session sort infos are reset to the new lists; otherwise only the
        // clicked list's column changes and the other list keeps whatever its sort info already
        // holds.
        if (sortKey <= 0) { // initial display without a sort key
            namedUserListSortInfo.setList(0, namedResultList);
            floatingUserListSortInfo.setList(0, floatingResultList);
        } else { // sort a list columns by clicking
            if (isNamed) {
                namedUserListSortInfo.setAttrIndex(sortKey);
                cont.put("is_sort_up", namedUserListSortInfo.isSortedUp());
                cont.put("attr_index", namedUserListSortInfo.getAttrIndex());
            } else {
                floatingUserListSortInfo.setAttrIndex(sortKey);
                cont.put("is_sort_up", floatingUserListSortInfo.isSortedUp());
                cont.put("attr_index", floatingUserListSortInfo.getAttrIndex());
            }

            // Recorded so the page knows which of the two lists the sort arrow belongs to.
            cont.put("last_sort_type", sortType);
        }

        namedResultList = namedUserListSortInfo.getList();
        floatingResultList = floatingUserListSortInfo.getList();
        cont.put("namedResultList", namedResultList);
        cont.put("floatingResultList", floatingResultList);
        cont.put("allResultArray", allResultArray);
        cont.put("OnlineUserIDs", onlineUserIDs);

        // The same online IDs as a JSON array, for client-side use alongside the Vector put above.
        JSONArray onlineUserIDArray = new JSONArray();
        for (String onlineUserID : onlineUserIDs) {
            onlineUserIDArray.put(onlineUserID);
        }
        cont.put("onlineUserIDArray", onlineUserIDArray);
        cont.put("userCount", uc);
        TMWMUtil.setDisplay(cont, null, "admin", "um_view_all_users");
    }

    /**
     * Splits briefs by license type into the two caller-supplied lists. Any null argument makes it
     * a no-op; groups are skipped, floating is tested before named, and a brief that is neither is
     * dropped.
     */
    private void separateAllUsersByLicenseType(List<UserBrief> viewAllUsers, List<UserBrief> namedResultList,
            List<UserBrief> floatingResultList) {
        if (viewAllUsers == null || namedResultList == null || floatingResultList == null) {
            return;
        }
        for (UserBrief ub : viewAllUsers) {
            if (ub.isGroup()) {
                continue;
            } else if (ub.isFloatingUser()) {
                floatingResultList.add(ub);
            } else if (ub.isNamedUser()) {
                namedResultList.add(ub);
            }
        }
    }

    /**
     * Builds one JSON object per non-group user with its session IDs and both license flags set
     * explicitly. The session parameter shadows the field; the caller passes the field itself.
     */
    private void separateAllUsersByLicenseTypeOfJson(Company company, VirtualSession session, List<UserBrief> viewAllUsers,
            JSONArray allResultArray) {
        if (viewAllUsers == null || allResultArray == null) {
            return;
        }
        for (UserBrief ub : viewAllUsers) {
            JSONObject unJson = ub.toJson();
            // Session IDs are looked up before the group test, so the lookup also runs for group
            // entries that are then skipped.
            String[] sessionId = session.getSessionIDsByUser(company, unJson.getString("userID"), VirtualSession.Module.eztw);
            // With no sessions the value is an empty string instead of an array.
            unJson.put("sessId", sessionId == null ? "" : sessionId);
            if (ub.isGroup()) {
                continue;
            } else if (ub.isFloatingUser()) {
                unJson.put("isFloatingUser", true);
                unJson.put("isNamedUser", false);
                allResultArray.put(unJson);
            } else if (ub.isNamedUser()) {
                unJson.put("isFloatingUser", false);
                unJson.put("isNamedUser", true);
                allResultArray.put(unJson);
            }
        }
    }

    /**
     * Closes one session of a user, chosen by the user_id and sess_id fields, then rebuilds the
     * all-users page in the same request so the closed session drops out of the JSON list.
     */
    private void closeUserSession(WebContext cont) throws ServerException {
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        String userID = fs.getValue("user_id");
        String sessionID = fs.getValue("sess_id");
        userIF.closeUserSession(session, company, userID, sessionID);
        viewAllUsers(cont);
    }

    /**
      filter users to show

     User types filtered out
     - TYPE_STATISTIC = 7;
     - TYPE_SUPER = 8;
     - TYPE_USER_GROUP = 999;

     Suspended users are filtered out unless archived users are shown; groups are always filtered out.

     * @param users
     */
    private List<UserBrief> filterNotShowUser(List<UserBrief> users, boolean isShowArchive) {
        // Returns a new list and leaves the input untouched; null input gives an empty list. For
        // example, with isShowArchive false a suspended user of type 1 is dropped, and with true
        // it is kept; types 999, 7 and 8 and group entries are dropped either way.
        List<UserBrief> list = new LinkedList<>();
        if (users == null) {
            return list;
        }
        for (UserBrief ub : users) {
            if (ub.getUserType() == 999 || ub.getUserType() == 7
                    || ub.getUserType() == 8 || (!isShowArchive && ub.isSuspended())) {
                continue;
            } else if (ub.isGroup()) {
                continue;
            } else {
                list.add(ub);
            }
        }
        return list;
    }

    /*
     * viewUser
     *
     * @param cont
     */
    private void viewUser(WebContext cont) throws ServerException {
        // Shows one user; a missing user_key reads as -1 and the lookup result decides whether the
        // key was valid.
        ProjectPath.getCachedProjectPath(cont, session, false);
        Company company = TMWMUtil.getCompany(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        int userKey = fs.getInt("user_key", -1);
        User user = userIF.getUserByUserKey(company, userKey);

        if (user == null) {
            throw new InvalidParameterServerException("invalid user id");
        }
        cont.put("ViewUser", user);
        TMWMUtil.setDisplay(cont, null, "admin", "um_view_user");
    }

    /*
     * updateUser
     *
     * @param cont
     */
    private void updateUser(WebContext cont) throws ServerException {
        // Opens the single-user edit form. The caller passes if the admin check allows updating
        // this user or if the caller is editing their own record.
        ProjectPath.getCachedProjectPath(cont, session, false);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int userKey = fs.getInt("user_key", -1);
        // A missing key skips the lookup and falls into the invalid-user exception below.
        User user =

                (userKey == -1) ? null : userIF.getUserByUserKey(company, userKey);
        User adminUser = TMWMUtil.getUser(cont);
        if (user == null) {
            throw new InvalidParameterServerException("invalid user id");
        }
        // Obtained the same way as adminUser, so the second condition compares the caller's own
        // key with the target's.
        User nowUser = TMWMUtil.getUser(cont);
        if (userIF.adminCanUpdateUser(adminUser, user) != true
                && nowUser.getUserKey() != user.getUserKey()) {
            throw new AccessViolationServerException("user "
                    + adminUser.getUserKey() + " cannot manage " + user.getUserKey());
        }
        cont.put("EditUser", user);

        //set formsetting
        fs = new FormSetting();
        user.toFormSetting(fs);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "um_update_user");
    }

    /*
     * updateUserEdit
     *
     * @param cont
     */
    private void updateUserEdit(WebContext cont) throws SkipTemplateException, ServerException {
        // First step of the batch edit: the user_key field holds a comma-separated list of checked
        // users, and the shared um_new_user_edit page is shown in edit mode.
        ProjectPath.getCachedProjectPath(cont, session, false);
        TMWMUtil.getDomain(cont);
        Company company = TMWMUtil.getCompany(cont);
        String prefix = "updateUser";
        cont.put("prefix", prefix);

        FormSetting fs = new FormSetting(cont.getRequest());
        // isEdit tells the shared page and later steps that existing users are being changed
        // rather than new ones added.
        fs.put("isEdit", "Y");

        ValidationException ve = new ValidationException();
        // Nothing checked sends the caller back to the account-type list with a message; the
        // return stops this handler after the forward.
        if (!fs.containsKey("user_key") || fs.getValue("user_key").trim().isEmpty()) {
            ve.addMessage("msg.check_one_user_at_least");
        }

        if (ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "um_account_type_mgt");
            return;
        }
        List<User> checkPersons = getEditCheckUsers(cont);
        //detect whether the only checked user is an admin for JS caution
        for (User u : checkPersons) {
            // editAdmin is set only when exactly one user is checked and that user is an admin.
            if (checkPersons.size() == 1 && u.isAdmin()) {
                cont.put("editAdmin", true);
            }
        }
        UserCount uc = userIF.countUsers(company);
        cont.put("UserCount", uc);
        cont.put("checkPersons", checkPersons);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "um_new_user_edit");
    }

    /**
     * Rereads user_key from the request and splits it on commas, so "12,15" becomes the strings
     * "12" and "15", passed on to getUsersByCompany.
     */
    private List getEditCheckUsers(WebContext cont) throws ServerException {
        Domain domain = TMWMUtil.getDomain(cont);
        domain.getDomainID();
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        String keys = fs.getValue("user_key");
        String[] personKeys = keys.split(",");
        List userKeyList = Arrays.asList(personKeys);
        List checkPersons = new LinkedList();
        checkPersons = userIF.getUsersByCompany(company, userKeyList);
        return checkPersons;
    }

    /*
     * doEditUser
     *
     * @param cont
     */
    private void doEditUser(WebContext cont) throws SkipTemplateException, ServerException {
        // Applies the batch edit to the checked users. batchCheckUser runs before batchUpdateUser,
        // so a validation failure raised by the check stops before the update call.
        ProjectPath.getCachedProjectPath(cont, session, false);
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);
        String prefix = "updateUser";
        cont.put("prefix", prefix);
        fs.put("isEdit", "Y");
        List<User> checkUsers = getEditCheckUsers(cont);

        try {
            userIF.batchCheckUser(adminUser, company, checkUsers, fs, false);
            userIF.batchUpdateUser(adminUser, company, checkUsers, fs, false);
            // After a successful update the updateUser tree selection, both org-type caches and
            // the session's cached allUser list are cleared so later pages reload them.
            clearOBSTreeSelect(cont, prefix);
            session.setAttribute(cont, domainID, "allUser", null);
            TMWMUtil.setDoneMessage(cont, "msg.done.update_user");
            TMWMUtil.setDoneButton(cont, 1, "menu.um_account_type_mgt",
                    "um_account_type_mgt", null, null);
            TMWMUtil.setDisplay(cont, null, "admin", null);
        } catch (ValidationException ve) {
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("UserCount", userIF.countUsers(company));
            cont.put("checkPersons", checkUsers);
            cont.put("occurValidationException", "Y");
            cont.put("newEztwNuValue", fs.getInt("newEztwNuValue", 0));
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setDisplay(cont, null, "admin", "um_new_user_edit");
        } catch (WebServiceFailException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "um_account_type_mgt", "", "");
            TMWMUtil.setDisplay(cont, null, "um_account_type_mgt", null);
        }
    }

    /**
     * suspendUserAccount
     *
     * @param cont
     */
    private void doSuspendUserAccount(WebContext cont) throws ServerException, SkipTemplateException {
        // Suspends the checked accounts, writes one personal-info access log entry per suspended
        // user, and clears the cached allUser list.
        ProjectPath.getCachedProjectPath(cont, session, false);
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        int companyKey = company.getCompanyKey();
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        ValidationException ve = new ValidationException();
        try {
            String keys = fs.getValue("user_key");
            String[] personKeys = keys.split(",");
            // A blank key list throws ve into the catch below, which forwards back to the
            // account-type list.
            if (keys.trim().length() <= 0) {
                ve.addMessage("msg.check_one_user_at_least");
                throw ve;
            }
            // Arrays.asList gives a fixed-size view of the split keys; it is passed on as is.
            List<String> userList = Arrays.asList(personKeys);
            userIF.suspendUserAccount(companyKey, user, userList);


            // write a personal info access log for each suspended user
            StringBuilder log = new StringBuilder();
            // One change-log text is built once and shared by every user: the status label changed
            // from "N" to "Y".
            LogUtil.makeChangeLog(log, rb.getString("status.S"), "N", "Y", rb, true);
            Map<SimpleUser, String> userToChangeReason = new HashMap<SimpleUser, String>();
            for (String uKey : userList) {
                // Each key is parsed with Integer.parseInt; a non-numeric key throws
                // NumberFormatException, which none of the catches here handle.
                User u = userIF.getUserByUserKey(company, Integer.parseInt(uKey));
                userToChangeReason.put(u, log.toString());
            }
            personalInfoIF.batchCreatePersonalInfoAccessLog(companyKey, user.getUserKey(), userToChangeReason, 3, 5);
            //clear all users cache
            session.setAttribute(cont, domainID, "allUser", null);
            TMWMUtil.setDoneMessage(cont, "msg.done.update_user");
            TMWMUtil.setDoneButton(cont, 1, "button.view_all_users", "um_account_type_mgt", null, null);
            TMWMUtil.setDisplay(cont, null, "admin", null);
        } catch (ValidationException vee) {
            // Reports the messages collected in ve, the object thrown by the empty-selection
            // check, not those of the caught reference.
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "um_account_type_mgt");
        } catch (WebServiceFailException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "um_account_type_mgt", "", "");
            TMWMUtil.setDisplay(cont, null, "um_account_type_mgt", null);
        }
    }

    /**
     * Change user type
     *
     * @param cont
     */
    private void doChangUserType(WebContext cont) throws ServerException {
        // Changes one user's type after the same admin permission check as the other single-user
        // edits; the service receives the user's current type plus the fixed value 2.
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);
        int userKey = fs.getInt("user_key", -1);
        User user =
                (userKey == -1) ? null : userIF.getUserByUserKey(company, userKey);

        if (user == null) {
            throw new InvalidParameterServerException("invalid user id");
        }
        if (userIF.adminCanUpdateUser(adminUser, user) != true) {
            throw new AccessViolationServerException("user "
                    + adminUser.getUserKey() + " cannot manage " + user.getUserKey());
        }
        userIF.doChangUserType(company, user.getUserKey(), user.getUserType(), 2);

        TMWMUtil.setDoneMessage(cont, "msg.done.update_user");
        TMWMUtil.setDoneButton(cont, 1, "button.view_updated_user", "um_view_user", "user_key",
                Integer.toString(userKey));
        TMWMUtil.setDoneButton(cont, 2, "button.view_all_users", "um_view_all_users",
                null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /**
     * doUpdateUser
     *
     * @param cont
     */
    private void doUpdateUser(WebContext cont) throws ServerException {
        // Saves the single-user edit form; a missing or unknown user_key throws before any update.
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting(cont.getRequest());

        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);
        int userKey = fs.getInt("user_key", -1);
        User user =
                (userKey == -1) ? null : userIF.getUserByUserKey(company, userKey);
        if (user == null) {
            throw new InvalidParameterServerException("invalid user id");
        }
        try {
            userIF.updateUser(adminUser, company, user, fs, false);
            TMWMUtil.setDoneMessage(cont, "msg.done.update_user");
            TMWMUtil.setDoneButton(cont, 1, "button.view_updated_user", "um_view_user", "user_key",
                    Integer.toString(userKey));
            TMWMUtil.setDoneButton(cont, 2, "button.view_all_users", "um_view_all_users",
                    null, null);
            TMWMUtil.setDisplay(cont, null, "admin", null);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            fs.put("user_id", user.getUserID());
            cont.put("EditUser", user);
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "admin", "um_update_user");
        }
    }


    /**
     * Opens the password page for one user. isConvert is true only when the field equals "1"; it
     * marks the flow that converts an LDAP user into a local one.
     */
    private void changePasswd(WebContext cont) throws ServerException {
        ProjectPath.getCachedProjectPath(cont, session, false);
        Company company = TMWMUtil.getCompany(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        // OK to use ldap user, let them can changPassword, and convert to db user
        boolean isConvert = false;
        if (fs != null && fs.containsKey("isConvert") && fs.getValue("isConvert").equals("1")) {
            isConvert = true;
        }

        int userKey = fs.getInt("user_key", -1);
        User user =
                (userKey == -1) ? null : userIF.getUserByUserKey(company, userKey);
        User adminUser = TMWMUtil.getUser(cont);
        if (user == null) {
            throw new InvalidParameterServerException("invalid user id");
        }
        // The admin check runs before the page is shown, so unauthorized callers never see the
        // form.
        if (userIF.adminCanUpdateUser(adminUser, user) != true) {
            throw new AccessViolationServerException("admin "
                    + adminUser.getUserKey() + " has no auth to change passwd of "
                    + user.getUserKey());
        }

        // An empty form is displayed, so no request values are echoed into the password fields.
        fs = new FormSetting();
        TMWMUtil.setFormSetting(cont, fs);
        cont.put("EditUser", user);
        cont.put("isConvert", isConvert);
        TMWMUtil.setDisplay(cont, null, "admin", "um_passwd");
    }

    /*
     * doChangePasswd
     *
     * @param cont
     */
    private void doChangePasswd(WebContext cont) throws ServerException {
        // Submits the password page: with isConvert set the user is converted from LDAP to a local
        // account, otherwise only the password changes; each path has its own done message.
        ProjectPath.getCachedProjectPath(cont, session, false);
        FormSetting fs = new FormSetting(cont.getRequest());

        Company company = TMWMUtil.getCompany(cont);
        int userKey = fs.getInt("user_key", -1);
        User adminUser = TMWMUtil.getUser(cont);
        User user =
                (userKey == -1) ? null : userIF.getUserByUserKey(company, userKey);
        // OK to use ldap user, let them can changPassword, and convert to db user
        boolean isConvert = false;
        if (fs != null && fs.containsKey("isConvert") && fs.getValue("isConvert").equals("1")) {
            isConvert = true;
        }
        if (user == null) {
            throw new InvalidParameterServerException("invalid user id");
        }
        try {
            if (isConvert) {
                userIF.changeFromLdapToSystem(adminUser, company, user.getUserKey(), fs);
                TMWMUtil.setDoneMessage(cont, "msg.done.conver_ad_user");
            } else {
                userIF.changePassword(adminUser, company, user.getUserKey(), fs);
                TMWMUtil.setDoneMessage(cont, "msg.done.change_password");
            }
            TMWMUtil.setDoneButton(cont, 1, "button.view_the_same_user", "um_view_user", "user_key",
                    Integer.toString(userKey));
            TMWMUtil.setDoneButton(cont, 2, "button.view_all_users", "um_view_all_users", null,
                    null);
            TMWMUtil.setDisplay(cont, null, "admin", null);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("EditUser", user);
            TMWMUtil.setDisplay(cont, null, "admin", "um_passwd");
        }
    }

    /**
     * newUser
     *
     * @param cont
     */
    private void newUser(WebContext cont) throws SkipTemplateException, ServerException {
        // First step of the add-user wizard, shared with guests: shows the organization tree, the
        // selectable users and any preselected keys from the session.
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        fs.put("isAdd", "Y");
        String prefix = "newUser_";
        cont.put("prefix", prefix);
        // Tree interactions (check, expand, showAll) keep the current selection; any other entry
        // clears it for the "newUser_" prefix and both org types.
        if (fs.containsKey("check") || fs.containsKey("expand") || fs.containsKey("showAll")) {

        } else {
            clearOBSTreeSelect(cont, prefix);
        }
        // newGuest puts isGuest into the context before forwarding here; guests use org type "1"
        // and the other tree choice, everyone else type "0".
        if (cont.containsKey("isGuest")) {
            cont.put("orgType", "1");
            resourceIF.putAllOfOBS(cont, false, true);
        } else {
            cont.put("isGuest", "N");
            cont.put("orgType", "0");
            resourceIF.putAllOfOBS(cont, true, false);
        }
        List<UserBrief> allUser = userIF.getUserBriefsByCompanyKey(company
                .getCompanyKey());

        HashMap<String, UserBrief> userKeyToBriefMap = new HashMap<>();
        List<Integer> constrainList = new LinkedList<>();

        // constrainList holds keys of activated accounts; the brief map is keyed by the user key
        // as a string, such as "42".
        for (UserBrief ub : allUser) {
            int ubKey = ub.getUserKey();
            if (userIF.isActivetedAccount(ub)) {
                constrainList.add(ubKey);
            }

            userKeyToBriefMap.put("" + ubKey, ub);
        }

        // showAll is kept in the session under the prefix, defaulting to false; a submitted "Y"
        // turns it on and any other submitted value off.
        Boolean isShowAll = (Boolean) session.getAttribute(cont, domainID,
                prefix + "showAll");
        if (isShowAll == null) {
            isShowAll = Boolean.FALSE;
            session.setAttribute(cont, domainID, prefix + "showAll", isShowAll);
        }
        if (fs.containsKey("showAll")) {
            if (fs.getValue("showAll").equals("Y")) {
                isShowAll = true;
            } else {
                isShowAll = false;
            }
            session.setAttribute(cont, domainID, prefix + "showAll", isShowAll);
        }

        // These two attributes are read here and removed by later steps; this class never sets
        // them.
        String addUserFromCommand = (String) session.getAttribute(cont, domainID, "addUserFromCommand");
        List<String> addUserSelectedUserKeyList = (List<String>) session.getAttribute(cont, domainID,
                "addUserSelectedUserKeyList");
        cont.put("addUserFromCommand", addUserFromCommand);
        cont.put("addUserselectedUserKeyList", addUserSelectedUserKeyList);
        // Joins the preselected keys with commas: ["3", "8"] builds "3,8," and the trailing comma
        // is cut to "3,8". Persons is put only when at least one key exists.
        String persons = "";
        if (addUserSelectedUserKeyList != null) {
            for (String userKey : addUserSelectedUserKeyList) {
                persons += userKey + ",";
            }
        }
        if (persons.length() > 0) {
            persons = persons.substring(0, persons.length() - 1);
            cont.put("Persons", persons);
        }

        cont.put("constrainList", constrainList);
        cont.put("userKeyToBriefMap", userKeyToBriefMap);
        cont.put("isShowAll", isShowAll);
        TMWMUtil.setDisplay(cont, null, "admin", "um_new_user");
    }

    /*
     * clearOBSTreeSelect
     *
     * @param cont WebContext
     *
     */
    private void clearOBSTreeSelect(WebContext cont, String prefix)
            throws ServerException {
        // Nulls the selection, checked-person and root attributes for org types 0 and 1 under the
        // given prefix, such as "newUser_selectOBSTree_0", then clears both cached trees.
        // clearCacheOBSTree uses the context's prefix, not this parameter.
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        session.setAttribute(cont, domainID, prefix + "selectOBSTree_" + 0, null);
        session.setAttribute(cont, domainID, prefix + "checkedPersons_" + 0, null);
        session.setAttribute(cont, domainID, prefix + "rootOrg_" + 0, null);
        session.setAttribute(cont, domainID, prefix + "selectOBSTree_" + 1, null);
        session.setAttribute(cont, domainID, prefix + "checkedPersons_" + 1, null);
        session.setAttribute(cont, domainID, prefix + "rootOrg_" + 1, null);
        session.setAttribute(cont, domainID, prefix + "showAll", null);

        clearCacheOBSTree(cont, 0);
        clearCacheOBSTree(cont, 1);
    }

    /*
     * newUserEditLicenseType
     *
     * @param cont
     */
    private void newUserEditLicenseType(WebContext cont) throws SkipTemplateException, ServerException {
        // Second wizard step: maps the chosen Persons keys to briefs and stores them in the
        // session as "newUsercheckPersons" for the later steps.
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        ValidationException ve = new ValidationException();

        String prefix = "newUser";
        cont.put("prefix", prefix);
        fs.put("isAdd", "Y");

        List<UserBrief> allUser = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());

        HashMap<String, UserBrief> userKeyToUserBrief = new HashMap<>();

        for (UserBrief ub : allUser) {
            userKeyToUserBrief.put("" + ub.getUserKey(), ub);
        }

        UserCount uc = userIF.countUsers(company);
        cont.put("UserCount", uc);

        // No chosen persons forwards back to the guest or user first step, depending on the
        // isGuest form field, with the message and the typed Persons value.
        if (!fs.containsKey("Persons") || fs.getValue("Persons").trim().isEmpty()) {
            ve.addMessage("msg.validation.pteam_proj_team_please_check_personnels");
        }

        if (ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            if (fs.containsKey("isGuest") && fs.getValue("isGuest").equals("Y")) {
                rm.forwardRequest(cont, "um_new_guest");
            } else {
                rm.forwardRequest(cont, "um_new_user");
            }
            cont.put("Persons", fs.getValue("Persons"));

            return;
        }

        // Keys with no matching brief are skipped silently, so checkPersons can be shorter than
        // the submitted list.
        List<String> personKeys = fs.getStrings("Persons");
        List<UserBrief> checkPersons = new LinkedList<>();

        for (String key : personKeys) {
            UserBrief ub = userKeyToUserBrief.get(key);

            if (ub != null) {
                checkPersons.add(ub);
            }
        }

        cont.put("checkPersons", checkPersons);
        session.setAttribute(cont, domainID, prefix + "checkPersons", checkPersons);

        // Removing the preselection keeps a later return to step one from starting with these keys
        // again.
        session.removeAttribute(cont, domainID, "addUserSelectedUserKeyList");

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "um_new_user_edit");
    }

    /*
     * newUserEditAuthorizedRole
     *
     * @param cont
     */
    private void newUserEditAuthorizedRole(WebContext cont) throws SkipTemplateException, ServerException {
        // Third wizard step: validates the license-type form for the persons stored by step two;
        // the value 2 is passed to validateUserData as given.
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);
        String prefix = "newUser";
        cont.put("prefix", prefix);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        fs.put("isAdd", "Y");
        //validation user data
        List<UserBrief> checkPersons = (List<UserBrief>) session.getAttribute(
                cont, domainID, prefix + "checkPersons");
        try {
            userIF.validateUserData(adminUser, company, 2, fs, checkPersons);
        } catch (ValidationException e) {
            TMWMUtil.setFormSetting(cont, fs);
            cont.put("UserCount", userIF.countUsers(company));
            cont.put("checkPersons", checkPersons);
            cont.put("occurValidationException", "Y");
            cont.put("newEztwNuValue", fs.getInt("newEztwNuValue", 0));

            TMWMUtil.setValidationMessages(cont, e.getMessages());
            TMWMUtil.setDisplay(cont, null, "admin", "um_new_user_edit");
            return;
        }
        cont.put("checkPersons", checkPersons);

        // The validated form is kept in the session under "fs"; the final create step reads it
        // back and merges the role choices into it.
        session.setAttribute(cont, domainID, "fs", fs);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "um_new_user_update_authorized_role");
    }

    /**
     * Final add-user step: takes the form saved by step three, adds this request's role choices
     * and creates the users. checkPersons and beforeFs come from the session and are dereferenced
     * without null checks, so the earlier steps must have run.
     */
    private void doNewUser(WebContext cont) throws SkipTemplateException, ServerException {
        ProjectPath.getCachedProjectPath(cont, session, false);
        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        FormSetting beforeFs = (FormSetting) session.getAttribute(cont, domainID, "fs");
        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);
        String prefix = "newUser";
        cont.put("prefix", prefix);
        fs.put("isAdd", "Y");
        List<UserBrief> checkPersons = (List<UserBrief>) session.getAttribute(cont, domainID, prefix + "checkPersons");
        // Copies each person's role field into the saved form; for user key 42 that is
        // user_roles_42.
        for (UserBrief ub : checkPersons) {
            beforeFs.put("user_roles_" + ub.getUserKey(), fs.getValue("user_roles_" + ub.getUserKey()));
        }
        try {
            userIF.createUser(adminUser, company, 2, beforeFs, checkPersons);
        } catch (WebServiceFailException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "admin", "", "");
            TMWMUtil.setDisplay(cont, null, "admin", null);
            return;
        }

        // Clears the wizard's tree selection, the type-0 cache and the project-team tree selection
        // so they rebuild with the new users.
        clearOBSTreeSelect(cont, prefix);
        clearCacheOBSTree(cont, 0);

        String anotherPrefix = "addProjectTeamTree";
        clearOBSTreeSelect(cont, anotherPrefix);

        TMWMUtil.setDoneMessage(cont, "msg.done.create_user");
        // addUserFromCommand doubles as an org type here: null gives the standard buttons, "0"
        // returns to organization management, and any other value adds no button. isFromBatch is
        // unboxed when orgType is "0", so it must be set then.
        String orgType = (String) session.getAttribute(cont, domainID, "addUserFromCommand");
        String parentKey = (String) session.getAttribute(cont, domainID, "addUserParentKey");
        Boolean isFromBatch = (Boolean) session.getAttribute(cont, domainID, "isFromAddUserBatch");

        if (orgType == null) {

            TMWMUtil.setDoneButton(cont, 1, "button.create_another_user", "um_new_user", null, null);
            TMWMUtil.setDoneButton(cont, 2, "menu.um_view_all_users", "um_view_all_users",
                    null, null);
        } else {
            if (orgType.equals("0")) {
                if (isFromBatch) {
                    TMWMUtil.setDoneButton(cont, 1, "button.done", "organization_management",
                            null, null);
                } else {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue_add_personnel", "rm_obs_add_personnels",
                            "parentKey", "" + parentKey);
                    TMWMUtil.setDoneButton(cont, 2, "button.done", "organization_management",
                            null, null);
                }
            }
        }
        TMWMUtil.setDisplay(cont, null, "admin", null);
        // clear the add-user session attributes
        session.removeAttribute(cont, domainID, "fs");
        session.removeAttribute(cont, domainID, "addUserFromCommand");
        session.removeAttribute(cont, domainID, "addUserSelectedUserKeyList");
        session.removeAttribute(cont, domainID, "addUserParentKey");
        session.removeAttribute(cont, domainID, "isFromAddUserBatch");
    }

    /*
     * newGuest
     *
     * @param cont
     */
    private void newGuest(WebContext cont) throws SkipTemplateException, ServerException {
        // The isGuest context key is how newUser knows to show the guest tree and org type 1.
        cont.put("isGuest", "Y");
        rm.forwardRequest(cont, "um_new_user");// calling other process request

    }

    /*
     * create a new guest
     *
     * @param cont
     */
    private void doNewGuest(WebContext cont) throws ServerException {
        // Guest version of the final wizard step: same session inputs and role merge as doNewUser,
        // creating guests instead.
        ProjectPath.getCachedProjectPath(cont, session, false);

        String domainID = TMWMUtil.getDomain(cont).getDomainID();
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        FormSetting beforeFs = (FormSetting) session.getAttribute(cont, domainID, "fs");
        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);
        String prefix = "newUser";
        cont.put("prefix", prefix);
        List<UserBrief> checkPersons = (List<UserBrief>) session.getAttribute(cont, domainID, prefix + "checkPersons");
        for (UserBrief ub : checkPersons) {
            beforeFs.put("user_roles_" + ub.getUserKey(), fs.getValue("user_roles_" + ub.getUserKey()));
        }
        // The type-1 cache is cleared before createGuest is called, so it is cleared even when
        // creation fails.
        clearCacheOBSTree(cont, 1);
        try {
            userIF.createGuest(adminUser, company, beforeFs, checkPersons);
        } catch (WebServiceFailException e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "admin", "", "");
            TMWMUtil.setDisplay(cont, null, "admin", null);
            return;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.create_guest");

        String orgType = (String) session.getAttribute(cont, domainID, "addUserFromCommand");
        String parentKey = (String) session.getAttribute(cont, domainID, "addUserParentKey");
        Boolean isFromBatch = (Boolean) session.getAttribute(cont, domainID, "isFromAddUserBatch");

        if (orgType == null) {

            TMWMUtil.setDoneButton(cont, 1, "button.create_another_guest", "um_new_guest", null, null);
            TMWMUtil.setDoneButton(cont, 2, "menu.um_view_all_users", "um_view_all_users",
                    null, null);
        } else {
            // Only orgType "1" changes the buttons here, returning to the vendor organization
            // page; any other non-null value adds no button.
            if (orgType.equals("1")) {
                if (isFromBatch) {
                    TMWMUtil.setDoneButton(cont, 1, "button.done", "om_vendor_obs_show", null, null);
                } else {
                    TMWMUtil.setDoneButton(cont, 1, "button.continue_add_personnel", "rm_obs_add_personnels",
                            "parentKey", "" + parentKey);
                    TMWMUtil.setDoneButton(cont, 2, "button.done", "om_vendor_obs_show", null, null);
                }
            }
        }
        TMWMUtil.setDisplay(cont, null, "admin", null);
        // clear the add-user session attributes
        session.removeAttribute(cont, domainID, "fs");
        session.removeAttribute(cont, domainID, "addUserFromCommand");
        session.removeAttribute(cont, domainID, "addUserSelectedUserKeyList");
        session.removeAttribute(cont, domainID, "addUserParentKey");
        session.removeAttribute(cont, domainID, "isFromAddUserBatch");
    }

    /**
     * Show projects that this user switched on (with team member role)
     *
     * @param cont
     */
    private void userProjects(WebContext cont) throws ServerException {
        // Lists a user's projects with that user's role in each and whether the caller can open
        // them.
        ProjectIF localProjectIF = projectIF;
        Company company = TMWMUtil.getCompany(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        User currentUser = TMWMUtil.getUser(cont);

        FormSetting fs = new FormSetting(cont.getRequest());
        int userKey = fs.getInt("user_key", -1);
        User user = userKey == -1 ? null
                : userIF.getUserByUserKey(company, userKey);

        if (user == null) {
            throw new InvalidParameterServerException("invalid user id");
        }
        cont.put("ViewUser", user);

        List projects = null;
        List currentUserProjs = null;

        // Both lists come from the same service call, one for the viewed user and one for the
        // caller.
        projects = localProjectIF.getProjectsByUser(company.getCompanyKey(), user);
        currentUserProjs = localProjectIF.getProjectsByUser(company.getCompanyKey(), currentUser);
        HashMap isMember = new HashMap();
        HashMap projRole = new HashMap();
        if (projects != null) {
            Iterator it = null;
            ProjectBase pb = null;
            Integer objKey = null;
            // first get the projects selected
            it = projects.iterator();
            // Every project of the viewed user is first marked null in isMember. Role is "o" when
            // the user owns the project, else the membership role tag when it is non-empty, else
            // "p".
            while (it.hasNext()) {
                pb = (ProjectBase) it.next();
                objKey = pb.getProjObjKey();
                isMember.put(objKey, null);
                // check project owner key
                if (pb.getProjOwnerKey() == userKey) {
                    projRole.put(objKey, "o");
                    continue;
                }
                String roleTag = localProjectIF.getProjRoleInProjMember(company, pb, user);
                if (!roleTag.isEmpty()) {
                    projRole.put(objKey, roleTag);
                    continue;
                }
                projRole.put(objKey, "p");
            }

            // find out which project's also available to current user
            it = currentUserProjs.iterator();
            // Projects the caller also has become "Y"; for viewed projects 10 and 11 and a caller
            // with 11, isMember ends as {10: null, 11: "Y"}. currentUserProjs is used without a
            // null check.
            while (it.hasNext()) {
                pb = (ProjectBase) it.next();
                objKey = pb.getProjObjKey();
                if (isMember.containsKey(objKey)) {
                    isMember.put(objKey, "Y");
                }
            }

            cont.put("Projects", projects);
            cont.put("IsMember", isMember);
            cont.put("ProjRole", projRole);
        }
        TMWMUtil.setDisplay(cont, null, "admin", "um_user_projects");
    }

    /**
     * view user group
     *
     * @param cont
     */
    private void viewUserGroup(WebContext cont) throws ServerException {
        // Builds one two-element list per group, the localized group first and its users second,
        // for the group page.
        Company company = TMWMUtil.getCompany(cont);
        new FormSetting(cont.getRequest());

        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);

        CtuResourceBundle rb = user.getResourceBundle();

        List userGroups = new LinkedList();

        List groupBases = userIF.getUserGroups(company);
        Iterator it = groupBases.iterator();
        while (it.hasNext()) {
            List userGroup = new LinkedList();
            UserGroup group = (UserGroup) it.next();
            // setLocalizedGroupID sets the group's display ID from the caller's resource bundle
            // before it is put into the context.
            group.setLocalizedGroupID(rb);

            List groupUsers = userIF.getUsersByGroupKey(company, group.getGroupKey());
            userGroup.add(group);
            userGroup.add(groupUsers);
            userGroups.add(userGroup);
        }

        cont.put("userGroups", userGroups);
        TMWMUtil.setDisplay(cont, null, "admin", "um_user_group");
    }

    /*
     * addUserGroup
     *
     * @param cont
     */
    private void addUserGroup(WebContext cont) throws ServerException {
        // Shows the add-group form; only admins pass.
        TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);

        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        if (!user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot add user Group");
        }
        resourceIF.putAllOfOBS(cont, true, true);

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "um_add_user_group");

    }

    /*
     * doAddUserGroup
     *
     * @param cont
     */
    private void doAddUserGroup(WebContext cont) throws ServerException {
        // Creates a group for admins only. On validation failure the form is rebuilt: users whose
        // user ID appears in the comma-separated groupUsers field move from the full list into the
        // group list, and group entries are removed from the full list.
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        if (!user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot do add user Group");
        }
        try {
            userIF.createUserGroup(company, user, fs);
        } catch (ValidationException ve) {

            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);

            List ViewAllUsers = userIF.getUserBriefsByCompanyKey(company
                    .getCompanyKey());
            List userList = CtuUtil.makeTokens(fs.getValue("groupUsers"), ",");
            List groupUsers = new LinkedList();
            for (Iterator it = ViewAllUsers.iterator(); it.hasNext(); ) {
                UserBrief inUser = (UserBrief) it.next();
                // The group form submits user IDs here, while the contact forms below match on
                // user keys.
                if (userList.contains("" + inUser.getUserID())) {
                    groupUsers.add(inUser);
                    it.remove();
                }

                if (inUser.isGroup()) {
                    it.remove();
                }
            }
            resourceIF.putAllOfOBS(cont, true, true);

            cont.put("validationNg", "true");
            cont.put("ViewAllUsers", ViewAllUsers);
            cont.put("groupUsers", groupUsers);

            TMWMUtil.setDisplay(cont, null, "admin", "um_add_user_group");
            return;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.create_user_group");

        TMWMUtil.setDoneButton(cont, 2, "button.view_all_users_group", "um_user_group",
                null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);

    }

    /*
     * updateUserGroup
     *
     * @param cont
     */
    private void updateUserGroup(WebContext cont) throws ServerException {
        // Opens the group edit form. Candidates are non-archived briefs that are active and not
        // type 7, minus current members (matched by user key) and group entries.
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);

        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        if (!user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot update user Group");
        }
        UserGroup userGroup = computeUserGroup(cont, fs);
        List ViewAllUsers = null;
        ViewAllUsers = userIF.getUserBriefsByCompanyKey(company.getCompanyKey());
        List groupUsers = userIF.getUsersByGroupKey(company, userGroup.getGroupKey());
        ViewAllUsers = userIF.getNotArchivedUserBriefsByCompanyKey(company.getCompanyKey(), ViewAllUsers);
        List filteredUsers = new LinkedList();
        for (int i = 0; i < ViewAllUsers.size(); i++) {
            UserBrief userElement = (UserBrief) ViewAllUsers.get(i);
            if (userElement.getUserType() != 7 && userElement.isActive()) {
                filteredUsers.add(userElement);
            }
        }
        ViewAllUsers = filteredUsers;

        List groupUsersKeyList = new LinkedList();
        // Member keys are kept as strings so they compare with "" + getUserKey() in the loop
        // below.
        if (groupUsers != null && groupUsers.size() > 0) {
            for (int i = 0; i < groupUsers.size(); i++) {
                groupUsersKeyList.add("" + ((User) groupUsers.get(i)).getUserKey());
            }
        }
        for (Iterator it = ViewAllUsers.iterator(); it.hasNext(); ) {
            UserBrief inUser = (UserBrief) it.next();
            if (groupUsersKeyList.contains("" + inUser.getUserKey())) {
                it.remove();
            }
            if (inUser.isGroup()) {
                it.remove();
            }
        }
        resourceIF.putAllOfOBS(cont, true, true);

        cont.put("groupId", userGroup.getGroupID());
        cont.put("groupName", userGroup.getGroupName());
        cont.put("groupDesc", userGroup.getDescription());
        cont.put("userGroup", userGroup);
        cont.put("ViewAllUsers", ViewAllUsers);
        cont.put("groupUsers", groupUsers);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "um_update_user_group");
    }

    /*
     * doUpdateUserGroup
     *
     * @param cont
     */
    private void doUpdateUserGroup(WebContext cont) throws ServerException {
        // Saves the group edit for admins; a validation failure rebuilds the lists from the
        // submitted groupUsers IDs, as doAddUserGroup does, and puts back the typed group name.
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        User user = TMWMUtil.getUser(cont);
        user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        if (!user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot do update user Group");
        }
        UserGroup userGroup = computeUserGroup(cont, fs);
        try {
            userIF.updateUserGroup(company, user, fs, userGroup);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);

            List ViewAllUsers = userIF.getUserBriefsByCompanyKey(company
                    .getCompanyKey());

            List userList = CtuUtil.makeTokens(fs.getValue("groupUsers"), ",");
            List groupUsers = new LinkedList();
            for (Iterator it = ViewAllUsers.iterator(); it.hasNext(); ) {
                UserBrief inUser = (UserBrief) it.next();
                if (userList.contains("" + inUser.getUserID())) {
                    groupUsers.add(inUser);
                    it.remove();
                }
                if (inUser.isGroup()) {
                    it.remove();
                }
            }
            resourceIF.putAllOfOBS(cont, true, true);
            cont.put("validationNg", "true");
            cont.put("ViewAllUsers", ViewAllUsers);
            cont.put("groupUsers", groupUsers);
            cont.put("userGroup", userGroup);
            cont.put("groupName", fs.getValue("groupName"));
            TMWMUtil.setDisplay(cont, null, "admin", "um_update_user_group");
            return;
        }
        TMWMUtil.setDoneMessage(cont, "msg.done.update_user_group");

        // The continue button carries the group key to um_user_group.
        TMWMUtil.setDoneButton(cont, 2, "button.continue", "um_user_group",
                "userGroupKey", "" + userGroup.getGroupKey());
        TMWMUtil.setDisplay(cont, null, "admin", null);

    }

    /**
     * view my email group
     *
     * @param cont
     */
    private void viewMyEmailGroup(WebContext cont) throws ServerException {
        // Lists the caller's own contact groups, each paired with its expanded members; the
        // service call takes false and the caller.
        Company company = TMWMUtil.getCompany(cont);
        new FormSetting(cont.getRequest());

        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);

        List contectGroups = new LinkedList();

        List mailGroupList = userIF.getUserContactList(company, false, user);
        Iterator it = mailGroupList.iterator();
        while (it.hasNext()) {
            List contactGroup = new LinkedList();
            Contact contact = (Contact) it.next();
            List contactUsers = userIF.expandInfoFromContact(
                    contact, company, user.getResourceBundle(), 0);
            contactGroup.add(contact);
            contactGroup.add(contactUsers);
            contectGroups.add(contactGroup);
        }
        cont.put("usedInAnyList", new LinkedList());
        cont.put("contectGroups", contectGroups);
        TMWMUtil.setDisplay(cont, null, "admin", "my_email_group");
    }

    /**
     *
     * 管理者修改系統聯絡人群組
     */
    private void viewSystemContacts(WebContext cont) throws ServerException {
        // Same page as viewMyEmailGroup but for company-wide contacts: true and no user go to the
        // service, and isSystem makes the page act on system contacts.
        Company company = TMWMUtil.getCompany(cont);
        new FormSetting(cont.getRequest());

        User user = TMWMUtil.getUser(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);

        List contectGroups = new LinkedList();

        List mailGroupList = userIF.getUserContactList(company, true, null);
        Iterator it = mailGroupList.iterator();
        while (it.hasNext()) {
            List contactGroup = new LinkedList();
            Contact contact = (Contact) it.next();
            List contactUsers = userIF.expandInfoFromContact(
                    contact, company, user.getResourceBundle(), 0);
            contactGroup.add(contact);
            contactGroup.add(contactUsers);
            contectGroups.add(contactGroup);
        }
        cont.put("usedInAnyList", new LinkedList());
        cont.put("contectGroups", contectGroups);
        cont.put("isSystem", "true");
        TMWMUtil.setDisplay(cont, null, "admin", "my_email_group");
    }

    /*
     * addMyEmailGroup
     *
     * @param cont
     */
    private void addMyEmailGroup(WebContext cont) throws ServerException {
        // Opens the add-contact form with the organization tree and localized user groups; a
        // submitted isSystem field is carried to the page.
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);

        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());

        resourceIF.putAllOfOBS(cont, true, true);

        List userGroups = new LinkedList();

        List groupBases = userIF.getUserGroups(company);
        Iterator itUserGroup = groupBases.iterator();
        while (itUserGroup.hasNext()) {
            List userGroupItem = new LinkedList();
            UserGroup groupBase = (UserGroup) itUserGroup.next();
            groupBase.setLocalizedGroupID(rb);
            userGroupItem.add(groupBase);
            userGroups.add(userGroupItem);
        }
        cont.put("userGroups", userGroups);

        if (fs.containsKey("isSystem")) {
            cont.put("isSystem", "true");
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "my_add_email_group");
    }

    /*
     * doAddMyEmailGroup
     *
     * @param cont
     */
    private void doAddMyEmailGroup(WebContext cont) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        try {
            // System contacts get owner key 0 and personal ones the caller's key; the update and
            // delete handlers below detect system contacts by that 0.
            if (fs.containsKey("isSystem")) {
                userIF.createContact(company, user, fs, 0);
            } else {
                userIF.createContact(company, user, fs, user.getUserKey());
            }
        } catch (ValidationException ve) {

            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            List ViewAllUsers = userIF.getUserBriefsByCompanyKey(company
                    .getCompanyKey());

            List userList = CtuUtil.makeTokens(fs.getValue("contactUsers"), ",");
            List contactUsers = new LinkedList();

            for (Iterator it = ViewAllUsers.iterator(); it.hasNext(); ) {
                UserBrief inUser = (UserBrief) it.next();
                if (userList.contains("" + inUser.getUserKey())) {
                    contactUsers.add(inUser);
                    it.remove();
                }
            }

            cont.put("ViewAllUsers", ViewAllUsers);
            cont.put("contactUsers", contactUsers);

            resourceIF.putAllOfOBS(cont, true, true);

            List userGroups = new LinkedList();

            List groupBases = userIF.getUserGroups(company);
            Iterator itUserGroup = groupBases.iterator();
            while (itUserGroup.hasNext()) {
                List userGroupItem = new LinkedList();
                UserGroup groupBase = (UserGroup) itUserGroup.next();
                groupBase.setLocalizedGroupID(rb);
                userGroupItem.add(groupBase);
                userGroups.add(userGroupItem);
            }
            cont.put("userGroups", userGroups);

            cont.put("groupName", fs.getValue("groupName"));
            cont.put("validationNg", "true");
            if (fs.containsKey("isSystem")) {
                cont.put("isSystem", "true");
            }

            TMWMUtil.setDisplay(cont, null, "admin", "my_add_email_group");
            return;
        }

        TMWMUtil.setDisplay(cont, null, "admin", null);
        TMWMUtil.setDoneMessage(cont, "msg.done.create_contact");
        // The second button returns to the system or the personal contact list, according to the
        // isSystem field.
        String menuTag;

        if (fs.containsKey("isSystem")) {
            menuTag = "um_view_contacts";
        } else {
            menuTag = "my_email_group";
        }

        TMWMUtil.setDoneButton(cont, 2, "button.view_all_contact", menuTag,
                null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /*
     * updateMyEmailGroup
     *
     * @param cont
     */
    private void updateMyEmailGroup(WebContext cont) throws ServerException {
        // Opens the contact edit form. The contact's user keys and group keys are combined and
        // matched as strings against each brief's getUserKey(), so matched entries move from the
        // full list into the contact's member list.
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        Contact contact = computeContact(cont, fs);

        List contactUserStrs = new LinkedList();
        List contactUserObjS = new LinkedList();
        contactUserStrs.addAll(contact.getUserKeyList());
        contactUserStrs.addAll(contact.getGroupKeyList());
        List ViewAllUsers = null;
        ViewAllUsers = userIF.getUserBriefsByCompanyKey(company
                .getCompanyKey());

        for (Iterator it = ViewAllUsers.iterator(); it.hasNext(); ) {
            UserBrief inUser = (UserBrief) it.next();
            if (contactUserStrs.contains("" + inUser.getUserKey())) {
                contactUserObjS.add(inUser);
                it.remove();
            }
        }

        cont.put("ViewAllUsers", ViewAllUsers);
        resourceIF.putAllOfOBS(cont, true, true);
        List userGroups = new LinkedList();

        List groupBases = userIF.getUserGroups(company);
        Iterator itUserGroup = groupBases.iterator();
        while (itUserGroup.hasNext()) {
            List userGroupItem = new LinkedList();
            UserGroup groupBase = (UserGroup) itUserGroup.next();
            groupBase.setLocalizedGroupID(rb);
            userGroupItem.add(groupBase);
            userGroups.add(userGroupItem);
        }
        cont.put("userGroups", userGroups);

        cont.put("contactName", contact.getContactName());
        cont.put("contact", contact);
        cont.put("contactUsers", contactUserObjS);
        // The contact's extra e-mail addresses are put into the form so the page shows them.
        fs.put("extra_email_list", contact.getEmails());

        if (fs.containsKey("isSystem")) {
            cont.put("isSystem", "true");
        }
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "my_update_email_group");

    }

    /*
     * doUpdateMyEmailGroup
     *
     * @param cont
     */
    private void doUpdateMyEmailGroup(WebContext cont) throws ServerException {
        // Saves the contact edit; on validation failure the member and candidate lists are rebuilt
        // from the submitted contactUsers keys.
        Company company = TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        FormSetting fs = new FormSetting(cont.getRequest());
        Contact contact = computeContact(cont, fs);

        try {
            userIF.updateContact(company, user, fs, contact);
        } catch (ValidationException ve) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);

            List ViewAllUsers = userIF.getUserBriefsByCompanyKey(company
                    .getCompanyKey());

            List userList = CtuUtil.makeTokens(fs.getValue("contactUsers"), ",");
            List contactUsers = new LinkedList();

            for (Iterator it = ViewAllUsers.iterator(); it.hasNext(); ) {
                UserBrief inUser = (UserBrief) it.next();
                if (userList.contains("" + inUser.getUserKey())) {
                    contactUsers.add(inUser);
                    it.remove();
                }
            }

            cont.put("ViewAllUsers", ViewAllUsers);

            resourceIF.putAllOfOBS(cont, true, true);

            List userGroups = new LinkedList();

            List groupBases = userIF.getUserGroups(company);
            Iterator itUserGroup = groupBases.iterator();
            while (itUserGroup.hasNext()) {
                List userGroupItem = new LinkedList();
                UserGroup groupBase = (UserGroup) itUserGroup.next();
                groupBase.setLocalizedGroupID(rb);
                userGroupItem.add(groupBase);
                userGroups.add(userGroupItem);
            }
            cont.put("userGroups", userGroups);

            cont.put("contactUsers", contactUsers);
            cont.put("contact", contact);
            cont.put("contactName", contact.getContactName());
            cont.put("validationNg", "true");

            TMWMUtil.setDisplay(cont, null, "admin", "my_update_email_group");
            return;
        }
        String menuTag2;
        boolean isSystem = false;
        // Owner key 0 marks a system contact, which chooses the return list and adds
        // "?isSystem=true" to the view-contact command.
        if (contact.getUserKey() == 0) {
            isSystem = true;
            menuTag2 = "um_view_contacts";
        } else {
            menuTag2 = "my_email_group";
        }

        TMWMUtil.setDoneMessage(cont, "msg.done.update_contact");
        TMWMUtil.setDoneButton(cont, 1, "button.view_updated_contact", "my_update_email_group"
                + (isSystem == true ? "?isSystem=true" : ""), "contactKey", "" + contact.getContactKey());
        TMWMUtil.setDoneButton(cont, 2, "button.view_all_contact", menuTag2,
                null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /*
     * deleteMyEmailGroup
     *
     * @param cont
     */
    private void deleteMyEmailGroup(WebContext cont) throws ServerException, SkipTemplateException {
        // Deletes a contact owned by the caller or, for admins, any contact. A system contact has
        // owner key 0, so in practice only admins pass for it.
        TMWMUtil.getCompany(cont);
        TMWMUtil.getDomain(cont);
        ProjectPath.getCachedProjectPath(cont, session, false);

        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        int delContactKey = fs.getInt("delContactKey", -1);
        if (delContactKey == -1) {
            throw new InvalidParameterServerException("missing Contact Key !");
        }
        Contact contact = userIF.getContactByContactKey(delContactKey);

        if (contact.getUserKey() != user.getUserKey() && !user.isAdmin()) {
            throw new AccessViolationServerException("user " + user.getUserKey()
                    + " cannot del this contact , contact Key :" + delContactKey);
        }
        userIF.deleteContact(delContactKey);

        TMWMUtil.setDoneMessage(cont, "msg.done.del_contact");
        String menuTag;

        // The contact object read before deletion still decides which list the continue button
        // returns to.
        if (contact.getUserKey() == 0) {
            menuTag = "um_view_contacts";
        } else {
            menuTag = "my_email_group";
        }

        TMWMUtil.setDoneButton(cont, 1, "button.continue", menuTag,
                null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /**
     * Saves the show-welcome-page flag as a JSON response; the service is called only when the
     * submitted value differs from the stored one, and only "Y" counts as true.
     */
    private void doUpdateLoadWelcomeFlag(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());

        String loadWelcomePageFlag = fs.getValue("loadWelcomePageFlag");
        if (fs.containsKey("loadWelcomePageFlag")) {
            if (!user.getLoadWelcomePageFlag().equals(loadWelcomePageFlag)) {
                userIF.updateLoadWelcomePageFlag(company.getCompanyKey(), user.getUserKey(), "Y".equals(loadWelcomePageFlag));
                //refresh user
                user = userIF.getUserByUserKey(company, user.getUserKey());
            }
        }
        TMWMUtil.setResponseDataToJSONType(cont, null);
    }

    /**
     * Finds work items by owner and hands them over to other users. With do_query it validates,
     * searches and keeps the results in the session; with do_handover it reassigns the selected
     * items; otherwise it only shows the page.
     */
    private void batchChangeOwner(WebContext cont) throws ServerException, SkipTemplateException {
        boolean noFindData = false;
        Domain domain = TMWMUtil.getDomain(cont);
        Company company = TMWMUtil.getCompany(cont);
        String domainID = domain.getDomainID();
        User user = TMWMUtil.getUser(cont);
        FormSetting fs = new FormSetting(cont.getRequest());
        List<HandoverItem> resultList = new LinkedList<HandoverItem>();
        if (fs.containsKey("do_query")) {
            // On invalid dates the validator has already rendered the page, so this handler just
            // returns.
            if (!validateQueryParameterForSearch(cont)) {
                return;
            }

            String projObjKeys = fs.getValue("keyProjects", "").trim();
            int searchUserKey = fs.getInt("txtOwnerKey", -1);
            int type = fs.getInt("search_limit_option", -1);
            try {
                // Dates are parsed after validation; an IllegalArgumentException leaves the result
                // list empty and noFindData false.
                CtuDate createdAtFrom = new CtuDate(fs.getValue("created_at_from", "").trim());
                CtuDate createdAtTo = new CtuDate(fs.getValue("created_at_to", "").trim());
                CtuDate modifiedAtFrom = new CtuDate(fs.getValue("modified_at_from", "").trim());
                CtuDate modifiedAtTo = new CtuDate(fs.getValue("modified_at_to", "").trim());
                CtuDate deadlineFrom = new CtuDate(fs.getValue("deadline_from", "").trim());
                CtuDate deadlineTo = new CtuDate(fs.getValue("deadline_to", "").trim());
                resultList = userIF.findWorkItemByUser(company, searchUserKey, type, projObjKeys, createdAtFrom, createdAtTo, modifiedAtFrom, modifiedAtTo, deadlineFrom, deadlineTo);
                // The handover step reads the search result back from the session.
                session.setAttribute(cont, domainID, "searchResult", resultList);
                noFindData = resultList == null || resultList.size() == 0;
            } catch (IllegalArgumentException e) {
                //invalid search input: leave the result empty
            }
        } else if (fs.containsKey("do_handover")) {
            int fromUserKey = fs.getInt("searchResultOwner", -1);
            int type = fs.getInt("searchResultType", -1);
            if (fromUserKey > -1 && type > -1) {
                // Handover needs owner and type of at least 0 and the search result stored by an
                // earlier query; the session list is iterated without a null check.
                List<HandoverItem> tempDataList = (List<HandoverItem>) session.getAttribute(cont, domainID, "searchResult");
                List<String> changeItems = CtuUtil.makeTokens(fs.getValue("handoverItem"), ",");
                Set<Integer> projectObjKeys = new HashSet<>();
                Map<String, HandoverItem> temp = new HashMap<>();
                for (HandoverItem item : tempDataList) {
                    if (item.getOriginOwner() != null) {
                        // Items are indexed by "objKey_originOwnerKey", and only items with an
                        // origin owner are indexed; their project keys are gathered for cache
                        // clearing.
                        temp.put(item.getObjKey() + "_" + item.getOriginOwner().getUserKey(), item);
                        projectObjKeys.add(item.getProjObjKey());
                    }
                }
                Map<Integer, List<HandoverItem>> handoverData = new HashMap<>();
                for (String item : changeItems) {
                    // Each handoverItem token is "objKey-originOwnerKey-handoverTo"; "120-7-9"
                    // adds the item "120_7" to user 9's list. Tokens whose target equals the
                    // current owner are skipped, and a token with no indexed item adds null.
                    String[] data = item.split("-");
                    int objKey = Integer.parseInt(data[0]);
                    int originTodoOwnerKey = Integer.parseInt(data[1]);
                    int handoverTo = Integer.parseInt(data[2]);
                    if (fromUserKey == handoverTo) {
                        continue;
                    }
                    handoverData.computeIfAbsent(handoverTo, k -> new ArrayList<HandoverItem>()).add(temp.get(objKey + "_" + originTodoOwnerKey));
                }
                try {
                    userIF.handoverOwner(user, company, fromUserKey, type, handoverData);
                    notifierIF.handoverMsgMail(cont, fs, user, company, type, handoverData, fromUserKey);

                    // Types 2 and 3 also rebuild the project teams; caches are dropped for every
                    // project key above 0.
                    boolean needResetProjTeam = type == 2 || type == 3;
                    for (int projObjKey : projectObjKeys) {
                        if (projObjKey > 0) {
                            projectIF.removeCachedObjectsOfProject(company, projObjKey);
                            if (needResetProjTeam) {
                                projectIF.resetProjTeamByProjectKey(company, projObjKey);
                            }
                        }
                    }
                    session.removeAttribute(cont, domainID, "MyWorkListSortInfo");
                    TMWMUtil.setDoneMessage(cont, "msg.done.handover_ok");
                    TMWMUtil.setDoneButton(cont, 1, "button.continue", "sm_batch_change_owner", "",
                            "");
                    TMWMUtil.setDisplay(cont, null, "sm_batch_change_owner", null);
                    return;
                } catch (Exception e) {
                    ValidationException ve = new ValidationException();
                    ve.addMessage("msg.validation.handover_failed");
                    TMWMUtil.setValidationMessages(cont, ve.getMessages());
                    LOG.warn("batch change owner error: ", e);
                }
            }
        }
        cont.put("searchUser", fs.getInt("txtOwnerKey", -1));
        cont.put("searchResult", resultList);
        cont.put("noFindData", noFindData);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "sm_batch_change_owner", "sm_batch_change_owner");
    }

    /**
     * Validates the date ranges of a handover search. Types 2 and 3 check the created and modified
     * ranges, type 9 the deadline range; other types pass. For each range, ve1 collects format
     * errors; any error adds one bad-format message to the from field, otherwise the from/to order
     * is checked.
     */
    private boolean validateQueryParameterForSearch(WebContext cont) throws ServerException {

        FormSetting fs = new FormSetting(cont.getRequest());
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();

        ValidationException ve = new ValidationException();
        ValidationException ve1 = new ValidationException();
        try {
            int type = fs.getInt("search_limit_option", -1);
            if (type == 2 || type == 3) {
                BasicValidation.validateDate(fs, "created_at_from", "created_at",
                        true, true, ve1);
                BasicValidation.validateDate(fs, "created_at_to", "created_at",
                        true, true, ve1);
                if (ve1.hasMessage()) {
                    ve.addMessage("created_at_from", "created_at",
                            true, "msg.validation.bad_date_format");
                } else {
                    BasicValidation.validateDateOrder(fs, "created_at_to",
                            "created_at_to", "created_at_from",
                            "created_at_from", rb.getString("wm.label.created_at"), true, ve);
                }
                // A fresh ve1 keeps created-range format errors from being counted against the
                // modified range.
                ve1 = new ValidationException();
                BasicValidation.validateDate(fs, "modified_at_from", "modified_at",
                        true, true, ve1);
                BasicValidation.validateDate(fs, "modified_at_to", "modified_at",
                        true, true, ve1);
                if (ve1.hasMessage()) {
                    ve.addMessage("modified_at_from", "modified_at",
                            true, "msg.validation.bad_date_format");
                } else {
                    BasicValidation.validateDateOrder(fs, "modified_at_to",
                            "modified_at_to", "modified_at_from",
                            "modified_at_from", rb.getString("wm.label.modified_at"), true, ve);
                }
            } else if (type == 9) {

                ve1 = new ValidationException();
                BasicValidation.validateDate(fs, "deadline_from", "deadline",
                        true, true, ve1);
                BasicValidation.validateDate(fs, "deadline_to", "deadline",
                        true, true, ve1);
                if (ve1.hasMessage()) {
                    ve.addMessage("deadline_from", "deadline",
                            true, "msg.validation.bad_date_format");
                } else {
                    BasicValidation.validateDateOrder(fs, "deadline_to",
                            "deadline_to", "deadline_from",
                            "deadline_from", rb.getString("wm.label.deadline"), true, ve);
                }
            }
            if (ve.hasMessage()) {
                throw ve;
            }
        } catch (ValidationException ex) {
            // Renders the search page with the messages itself and returns false, so the caller
            // only needs to stop.
            TMWMUtil.setValidationMessages(cont, ex.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "sm_batch_change_owner", "sm_batch_change_owner");
            return false;
        }
        return true;
    }

    /**
     * Shows the borrowed-account form. With a null form the company's stored values fill a fresh
     * one; after a failed submit the submitted form is shown instead.
     */
    private void viewEditBorrowedAssignment(WebContext cont, FormSetting fs) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        if (fs == null) {
            fs = TMWMUtil.newFormSetting(cont);
            company.toFormSetting(fs);
        }
        LicenseKey licenseKey = licenseIF.getLicenseKey(company);
        cont.put("licenseKey", licenseKey);
        cont.put("maxBorrowedCounts", company.getBorrowedUserAccounts());
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "um_edit_borrowed_assignment");
    }

    /**
     * Saves the number of borrowed accounts assigned to eztw after validation; a failure
     * redisplays the form with the entered value.
     */
    private void doEditBorrowedAssignment(WebContext cont) throws ServerException, SkipTemplateException {
        Company company = TMWMUtil.getCompany(cont);
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        TMWMUtil.getUser(cont);
        licenseIF.getLicenseKey(company);
        try {
            validateMaxBorrowUserAccount(company, fs);
        } catch (ValidationException e) {
            TMWMUtil.setValidationMessages(cont, e.getMessages());
            viewEditBorrowedAssignment(cont, fs);
            return;
        }
        int borrowToEztw = fs.getInt("borrowed_to_eztw", 0);
        companyIF.updateBorrowedUserAccounts(company, borrowToEztw);

        TMWMUtil.setDoneMessage(cont, "msg.done.assigned_borrow_user_account_for_apps");
        TMWMUtil.setDoneButton(cont, 1, "button.continue", "um_account_type_mgt", null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);
    }

    /**
     * Requires an integer in borrowed_to_eztw that does not exceed the company's borrowed account
     * count; with a maximum of 5, a value of 6 fails and the field is marked.
     */
    private void validateMaxBorrowUserAccount(Company company, FormSetting fs) throws ValidationException {
        ValidationException ve = new ValidationException();
        int maxLicenseBorrowCounts = company.getBorrowedUserAccounts();
        BasicValidation.validateInteger(fs, "borrowed_to_eztw", true, ve);
        int borrowEztwInt = fs.getInt("borrowed_to_eztw", 0);
        if (borrowEztwInt > maxLicenseBorrowCounts) {
            ve.addMessage("wm.label.um.assigned_count_over_max_limit");
        }
        if (ve.hasMessage()) {
            fs.markLabel("borrowed_to_eztw");
            throw ve;
        }
    }

    /**
     * Opens the authorized-role page for the checked users; nothing checked forwards back to the
     * all-users page with a message.
     */
    private void editUserAuthorizedRole(WebContext cont, FormSetting fs) throws ServerException, SkipTemplateException {
        TMWMUtil.getUser(cont);
        Domain domain = TMWMUtil.getDomain(cont);
        domain.getDomainID();
        Company company = TMWMUtil.getCompany(cont);
        if (fs == null) {
            fs = TMWMUtil.newFormSetting(cont);
        }
        fs.put("isEdit", "Y");

        ValidationException ve = new ValidationException();
        if (fs.getValue("user_key").trim().equals("")) {
            ve.addMessage("msg.check_one_user_at_least");
        }

        if (ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            rm.forwardRequest(cont, "um_view_all_users");// calling other process request
            return;
        }
        List checkPersons = getEditCheckUsers(cont);
        //detect whether the only checked user is an admin for JS caution
        for (int i = 0; i < checkPersons.size(); i++) {
            User u = (User) checkPersons.get(i);
            // editAdmin is set only when a single admin is checked.
            if (checkPersons.size() == 1 && u.isAdmin()) {
                cont.put("editAdmin", true);
            }
        }
        UserCount uc = userIF.countUsers(company);
        cont.put("UserCount", uc);
        cont.put("checkPersons", checkPersons);
        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "admin", "um_new_user_update_authorized_role");
    }

    /**
     * Saves the role edit through the same batchUpdateUser call as doEditUser, with
     * editUserAuthorizedRole set to "Y" in the form; doEditUser never sets it. Any exception shows
     * the web service failure message.
     */
    private void doEditUserAuthorizedRole(WebContext cont) throws SkipTemplateException, ServerException {
        Domain domain = TMWMUtil.getDomain(cont);
        String domainID = domain.getDomainID();
        FormSetting fs = new FormSetting(cont.getRequest());
        Company company = TMWMUtil.getCompany(cont);
        User adminUser = TMWMUtil.getUser(cont);
        List checkUsers = getEditCheckUsers(cont);
        String prefix = "updateUser";
        cont.put("prefix", prefix);
        fs.put("editUserAuthorizedRole", "Y");
        try {
            userIF.batchUpdateUser(adminUser, company, checkUsers, fs, false);
        } catch (Exception e) {
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDoneMessage(cont, "msg.validation.epro_web_service_fail");
            TMWMUtil.setDoneButton(cont, 1, "button.continue", "um_account_type_mgt", "", "");
            TMWMUtil.setDisplay(cont, null, "um_account_type_mgt", null);
            return;
        }
        // On success the updateUser tree selection, both caches and the cached allUser list are
        // cleared.
        clearOBSTreeSelect(cont, prefix);
        session.setAttribute(cont, domainID, "allUser", null);// set session attribute
        TMWMUtil.setDoneMessage(cont, "msg.done.update_user");
        TMWMUtil.setDoneButton(cont, 1, "button.view_all_users", "um_view_all_users",
                null, null);
        TMWMUtil.setDisplay(cont, null, "admin", null);

    }

    /**
     * Only opens the signature file page.
     */
    private void doEditUserSignatureFile(WebContext cont) throws SkipTemplateException, ServerException {
        TMWMUtil.getCompany(cont);
        TMWMUtil.getUser(cont);
        new FormSetting(cont.getRequest());

        TMWMUtil.setDisplay(cont, null, "um_signature_file", "um_signature_file");
    }

    /**
     * View password management settings
     */
    private void viewPasswordManagement(WebContext cont) {
        // Fills the password-policy form from the company unless the fields were already
        // submitted. Expiration 90 gives LIMITED with "90", and 0 gives UNLIMITED with "0"; the
        // two-factor setting follows the same rule with Y or N.
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);

        int passwordExpireDays = company.getPasswordExpirationTime();
        int verifyCodeExpireMinutes = company.getTwoFaExpirationTime();

        if (!fs.containsKey("passwordPolicyType")) {
            if (passwordExpireDays > 0) {
                fs.put("passwordPolicyType", "LIMITED");
            } else {
                fs.put("passwordPolicyType", "UNLIMITED");
            }
            fs.put("passwordExpireDays", String.valueOf(passwordExpireDays));
        }

        if (!fs.containsKey("enable2FA")) {
            if (verifyCodeExpireMinutes > 0) {
                fs.put("enable2FA", "Y");
            } else {
                fs.put("enable2FA", "N");
            }

            fs.put("verifyCodeExpireMinutes", String.valueOf(verifyCodeExpireMinutes));
        }

        TMWMUtil.setFormSetting(cont, fs);
        TMWMUtil.setDisplay(cont, null, "sm_password_management", "sm_password_management");
    }

    /**
     * Process password management settings
     */
    private void doPasswordManagement(WebContext cont) throws SkipTemplateException {
        // Saves the password-policy settings. Missing fields default to UNLIMITED, 0 days, N and 0
        // minutes.
        FormSetting fs = TMWMUtil.newFormSetting(cont);
        Company company = TMWMUtil.getCompany(cont);

        ValidationException ve = new ValidationException();

        String passwordPolicyType = fs.getValue("passwordPolicyType", "UNLIMITED");
        int passwordExpireDays = fs.getInt("passwordExpireDays", 0);
        String enable2FA = fs.getValue("enable2FA", "N");
        int verifyCodeExpireMinutes = fs.getInt("verifyCodeExpireMinutes", 0);

        // A limited policy needs at least 1 day and enabled 2FA at least 1 minute; each failure
        // marks its own field.
        if ("LIMITED".equals(passwordPolicyType) && passwordExpireDays <= 0) {
            ve.addMessage("passwordExpireDays", "msg.validation.password_expire_days_positive");
        }

        if ("Y".equals(enable2FA) && verifyCodeExpireMinutes <= 0) {
            ve.addMessage("verifyCodeExpireMinutes", "msg.validation.verify_code_expire_minutes_positive");
        }

        if (ve.hasMessage()) {
            TMWMUtil.setValidationMessages(cont, ve.getMessages());
            TMWMUtil.setFormSetting(cont, fs);
            TMWMUtil.setDisplay(cont, null, "admin", "sm_password_management");
            return;
        }

        // Disabled settings are stored as 0, so UNLIMITED with 30 days saves 0 days.
        int passwordExpirationTime = "LIMITED".equals(passwordPolicyType) ? passwordExpireDays : 0;
        int twoFaExpirationTime = "Y".equals(enable2FA) ? verifyCodeExpireMinutes : 0;

        companyIF.updatePasswordAndTwoFactorSettings(
                company.getDomainId(),
                company.getCompanyId(),
                twoFaExpirationTime,
                passwordExpirationTime
        );

        // The company object still holds the old value, so legacy users get a password-change date
        // only when expiry goes from 0 to a positive number of days.
        if (passwordExpirationTime > 0 && company.getPasswordExpirationTime() == 0) {
            userIF.initPasswordLastChangedForLegacyUsers(company.getCompanyKey());
        }

        // The reloaded company replaces the one in the HTTP session so later requests see the new
        // settings.
        Company freshCompany = companyIF.findCompany(company.getCompanyKey());
        cont.getSession().setAttribute("company", freshCompany);

        CtuResourceBundle rb = TMWMUtil.getResourceBundle(cont);
        String msg = rb.getString("msg.done.update_success");
        // The done message travels URL-encoded in the redirect to the admin page.
        String url = TMWMUtil.getCHTTP(cont) + "/admin?message=" + URLEncoder.encode(msg, StandardCharsets.UTF_8);

        try {
            cont.getResponse().sendRedirect(url);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Thrown after the redirect so no template is rendered for this request.
        throw new SkipTemplateException();
    }

}
