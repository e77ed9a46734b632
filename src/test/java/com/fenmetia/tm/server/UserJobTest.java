/*
 * These tests cover login, account opening by an operator or administrator, account updates and
 * suspension, and self-service profile and password changes, all through UserIF. Each test makes
 * its own domain and company with newCompany, so their users never collide. login and loginError
 * send the same three-field form. loginError keeps hold of the form so it can read the errorCode
 * that loginUser writes back. person inserts a bare personnel row through the DAO; the account
 * calls then act on that row.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.DomainDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Login, own account and user administration through the UserIF calls of their screens. */
class UserJobTest {

    /**
     * The bean is fetched once per test instance, when JUnit constructs the class.
     */
    private final UserIF userIF = TestContext.bean(UserIF.class);

    /** A domain row, reloaded as creatDomain does, and a company made by CompanyIF in it. */
    private static Company newCompany(String domainID) throws Exception {
        // The domain row is written first, and setupDomains runs before getDomainByDomainID, so
        // the lookup can find the new domain.
        TestContext.bean(DomainDaoIF.class).createDomain(domainID, domainID, "TM_ASP", "us", "1", "GMT", "N", "");
        DomainIF domainIF = TestContext.bean(DomainIF.class);
        domainIF.setupDomains();
        FormSetting<?> fs = new FormSetting<>();
        fs.put("company_name", domainID + " Co");
        fs.put("language_support", "1");
        fs.put("named_user_limit", "10");
        CompanyIF companyIF = TestContext.bean(CompanyIF.class);
        // createCompany returns the new company key, and findCompany loads the full Company from
        // it.
        return companyIF.findCompany(companyIF.createCompany(domainIF.getDomainByDomainID(domainID), fs));
    }

    /**
     * Arguments alternate key and value, so form("a", "1", "b", "2") stores a as 1 and b as 2. An
     * odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static FormSetting<?> form(String... keyValues) {
        FormSetting<?> fs = new FormSetting<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            fs.put(keyValues[i], keyValues[i + 1]);
        }
        return fs;
    }

    private User login(Company company, String userID, String password) throws Exception {
        // Only the user field of the login result is used.
        return userIF.loginUser(company.getDomainId(),
                form("company_id", company.getCompanyId(), "user_id", userID, "password", password)).user;
    }

    /** Logs in expecting a refusal; gives the error code the form carries back, if any. */
    private String loginError(Company company, String userID, String password) {
        FormSetting<?> fs = form("company_id", company.getCompanyId(), "user_id", userID, "password", password);
        // The form is built outside the lambda so that, after the expected exception, its
        // errorCode is still readable.
        assertThrows(ValidationException.class, () -> userIF.loginUser(company.getDomainId(), fs));
        return fs.getValue("errorCode");
    }

    /** do_login: the right password logs in, a wrong one is refused and counted, an unknown company is refused. */
    @Test
    void userLogsInWithPassword() throws Exception {
        Company company = newCompany("ujt_login");
        User admin = userIF.getUserByUserID(company, "admin");

        assertEquals(admin.getUserKey(), login(company, "admin", "12345").getUserKey());
        loginError(company, "admin", "wrong");
        // The count is reloaded through UserDaoIF after one failed attempt and is expected to be
        // 1.
        assertEquals(1, TestContext.bean(UserDaoIF.class).loadUserByUserKey(company.getCompanyKey(),
                admin.getUserKey()).getCountLoginError());
        // The test pairs an unknown user ID with code 10003; the code is compared as returned.
        assertEquals("10003", loginError(company, "nobody", "12345"));
        FormSetting<?> fs = form("company_id", "no_such_company", "user_id", "admin", "password", "12345");
        // The domain ID is passed as the literal string used for this test's domain, but the
        // company ID names no company.
        assertThrows(ValidationException.class, () -> userIF.loginUser("ujt_login", fs));
        assertEquals("10001", fs.getValue("errorCode"));

        // With no requested page, login goes to the settings page; a requested page is returned
        // unchanged.
        assertEquals("./Setting01.jsp", userIF.determineLoginGoto(admin, "", true));
        assertEquals("./MyDoc.jsp", userIF.determineLoginGoto(admin, "./MyDoc.jsp", true));
    }

    /** A personnel row of the company, active, whose ID is still its key (no account yet). */
    private static User person(Company company, String userID, int userType) {
        // The key comes from the user_key sequence. When userID is null, the key's text becomes
        // the ID, so key 57 gives user ID "57".
        int key = TestContext.bean(GenKey.class).genKey("user_key");
        UserDaoIF userDao = TestContext.bean(UserDaoIF.class);
        // The row is created with status "A", the given user type and no password; the remaining
        // positional values are left empty or zero.
        userDao.createUser(key, company.getCompanyKey(), 0, 0, 0, userID == null ? String.valueOf(key) : userID, "",
                "Person " + key, 0, "admin", "A", userType, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "N", "", "", "", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
        return userDao.loadUserByUserKey(company.getCompanyKey(), key);
    }

    /** openAccountByRM: an operator opens a person's account; the system administrator sets only the e-mail. */
    @Test
    void operatorOpensAccountOfPerson() throws Exception {
        Company company = newCompany("ujt_rm");
        User admin = userIF.getUserByUserID(company, "admin");
        // The operator has its own ID rm1, which is reused below to test the taken-ID case.
        User operator = person(company, "rm1", 2);
        User person = person(company, null, 2);

        userIF.openAccountByRM(operator, company, person, 2,
                form("user_id", "emp2", "e-mail", "emp2@example.com", "password", "Emp2Pass!x"));
        // A successful login with the new ID and password proves the account was opened on the
        // same personnel row.
        User opened = login(company, "emp2", "Emp2Pass!x");
        assertEquals(person.getUserKey(), opened.getUserKey());
        assertEquals("emp2@example.com", opened.getEmail());

        // An ID of "Admin", differing only in case from the existing admin, is refused with an
        // access violation rather than a validation error.
        assertThrows(AccessViolationServerException.class, () -> userIF.openAccountByRM(operator, company,
                person(company, null, 2), 2, form("user_id", "Admin", "e-mail", "a@example.com", "password", "Emp2Pass!x")));
        // Reusing the operator's ID gives the id_exists message key.
        ValidationException taken = assertThrows(ValidationException.class, () -> userIF.openAccountByRM(operator,
                company, person(company, null, 2), 2, form("user_id", "rm1", "e-mail", "a@example.com", "password", "Emp2Pass!x")));
        assertEquals("msg.validation.id_exists", taken.getMessages()[0].getMessage());

        User suspended = person(company, null, 2);
        // The row is suspended through the DAO first, so opening its account reports
        // ERROR.USER_NOT_EXISTS.
        TestContext.bean(UserDaoIF.class).suspendUserAccount(company.getCompanyKey(), suspended.getUserKey());
        ValidationException gone = assertThrows(ValidationException.class, () -> userIF.openAccountByRM(operator,
                company, suspended, 2, form("user_id", "emp3", "e-mail", "a@example.com", "password", "Emp2Pass!x")));
        assertEquals("ERROR.USER_NOT_EXISTS", gone.getMessages()[0].getMessage());

        User byAdmin = person(company, null, 2);
        // With the administrator as caller, a form holding only e-mail is accepted, and only the
        // address is checked afterwards.
        userIF.openAccountByRM(admin, company, byAdmin, 2, form("e-mail", "sys@example.com"));
        assertEquals("sys@example.com", userIF.getUserByUserKey(company, byAdmin.getUserKey()).getEmail());
    }

    /** um_do_new_user, um_do_update_user, um_suspend_users_account on a personnel row of the OBS. */
    @Test
    void adminOpensUpdatesAndSuspendsAccount() throws Exception {
        Company company = newCompany("ujt_admin");
        User admin = userIF.getUserByUserID(company, "admin");
        int key = TestContext.bean(GenKey.class).genKey("user_key");
        // This row has ID emp1, user type 7 and no password. Logging in with an empty password
        // gets the same code as an unknown user.
        TestContext.bean(UserDaoIF.class).createUser(key, company.getCompanyKey(), 0, 0, 0, "emp1", "", "Emp One",
                0, "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "",
                "", "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
        assertEquals("10003", loginError(company, "emp1", ""));

        // Form keys carry the user key as a suffix, so key 57 gives user_id_57 and password_57;
        // the brief list names the user those keys belong to.
        String k = "_" + key;
        userIF.createUser(admin, company, 2, form("user_id" + k, "emp1", "password" + k, "Emp1Pass!x",
                "user_roles" + k, "usr"), List.of(userIF.getUserBrief(company.getCompanyKey(), key)));
        User user = login(company, "emp1", "Emp1Pass!x");
        assertEquals(key, user.getUserKey());
        // The type given to createUser, 2, replaces the 7 the row was created with.
        assertEquals(2, user.getUserType());

        userIF.updateUser(admin, company, user, form("user_name", "Emp Renamed", "title", "Engineer"), false);
        User updated = userIF.getUserByUserKey(company, key);
        assertEquals("Emp Renamed", updated.getUserName());
        assertEquals("Engineer", updated.getTitle());

        // Keys are passed as strings in a list, so several users could be suspended in one call.
        userIF.suspendUserAccount(company.getCompanyKey(), admin, List.of(String.valueOf(key)));
        assertTrue(userIF.getUserByUserKey(company, key).isSuspended());
        // A suspended account with the right password gets a different code from an unknown user.
        assertEquals("10004", loginError(company, "emp1", "Emp1Pass!x"));
    }

    /** my_do_update and my_do_passwd: the user changes own profile and password. */
    @Test
    void userUpdatesOwnAccountAndPassword() throws Exception {
        Company company = newCompany("ujt_my");
        User admin = userIF.getUserByUserID(company, "admin");

        userIF.updateMyAccount(company, admin, form("user_name", "Chief", "e-mail", "chief@example.com"));
        // password and password1 carry the same value, as a form confirming the new password
        // would.
        userIF.changePassword(admin, company, admin.getUserKey(), form("password", "MyNewPass!1", "password1", "MyNewPass!1"));

        // Logging in with the new password also shows the profile change, since the returned user
        // has the new name and e-mail.
        User me = login(company, "admin", "MyNewPass!1");
        assertEquals("Chief", me.getUserName());
        assertEquals("chief@example.com", me.getEmail());
        // The company's original admin password is now refused.
        loginError(company, "admin", "12345");
    }
}
