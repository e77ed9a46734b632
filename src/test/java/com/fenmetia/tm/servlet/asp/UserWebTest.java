/*
 * Drives the user administration pages end to end through TestWeb browsers, with each test on its
 * own new company so their data stay apart. Tests seed data through Spring beans taken from
 * TestContext, then post the same form fields a browser would. They check the returned HTML by
 * substring or regex, and some results are confirmed by reading the server beans directly. Opening
 * an account needs its steps in order: pick the person, edit, roles, then um_do_new_user, because
 * the field names of each step carry the person's key. A second TestWeb acts as a separate browser
 * with its own session, used to log in as the new user or to hold a session that the admin then
 * closes.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.UserIF;
import com.fenmetia.tm.db.GenKey;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.velocity.exception.ResourceNotFoundException;
import org.junit.jupiter.api.Test;

/** User administration, user and contact groups, API tokens and password policy through TMServlet. */
class UserWebTest {

    /** A person of the company's root department without an account (user type 7, state S), as the OBS holds one once its cache is renewed. */
    static int newPersonnel(Company company, String name) {
        // The key comes from the "user_key" sequence, so each call gets a new one; it is also
        // passed as a string field of the row.
        int key = TestContext.bean(GenKey.class).genKey("user_key");
        // The row is written straight through the DAO, skipping the web forms, so the person
        // exists before any admin page is opened.
        TestContext.bean(UserDaoIF.class).createUser(key, company.getCompanyKey(), 0, 0, 0, "" + key, "", name, 0,
                "admin", "S", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "", "",
                "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
        // Dropping the company's cached OBS tree makes the next page load rebuild it from the
        // database, so um_new_user lists the new row; without this the cached tree would not hold
        // the person.
        TestContext.bean(ResourceIF.class).removeCachedObsTree(company.getCompanyKey(), 0);
        // Callers build field names from this key, e.g. key 1005 gives user_id_1005 and
        // user_roles_1005.
        return key;
    }

    /** An account for a person: pick, account data, roles; the new user is listed and logs in. */
    @Test
    void adminOpensAccountForPersonnel() throws Exception {
        Company c = TestWeb.newCompany("um_new");
        int key = newPersonnel(c, "Emp One");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");

        TestWeb.Page pick = admin.get("/um_new/um_new_user");
        // The pick page offers the person as a Persons value equal to the key, next to the name.
        assertTrue(pick.body.contains("name=\"Persons\" value=\"" + key + "\"") && pick.body.contains("Emp One"), pick.body);
        // Posting the picked key makes the edit form name its fields after it.
        TestWeb.Page edit = admin.post("/um_new/um_new_user_edit", "Persons", "" + key);
        assertTrue(edit.body.contains("name=\"user_id_" + key + "\""), edit.body);
        // Password and confirmation match; a mismatch would not lead on to the roles form that the
        // next assertion expects.
        TestWeb.Page roles = admin.post("/um_new/um_new_user_update_authorized_role", "user_id_" + key, "emp1",
                "password_" + key, "Emp1Pass!x", "password1_" + key, "Emp1Pass!x", "license_type_" + key, "N", "admin_by_" + key, "");
        assertTrue(roles.body.contains("name=\"user_roles_" + key + "\""), roles.body);
        TestWeb.Page done = admin.post("/um_new/um_do_new_user", "user_roles_" + key, "usr");
        // Either the raw message key or the rendered done block is accepted, so the check passes
        // whether or not the bundle text is resolved.
        assertTrue(done.body.contains("msg.done.create_user") || done.body.contains("class=\"done\""), done.body);

        assertTrue(admin.get("/um_new/um_view_all_users").body.contains(">emp1</a>"));
        TestWeb emp = new TestWeb();
        // A new TestWeb has no cookies from the admin's, so this login opens a separate session
        // for the new user.
        TestWeb.Page home = emp.login(c, "emp1", "Emp1Pass!x");
        assertTrue(home.body.contains("class=\"homepage\"") && home.body.contains("Emp One"), home.body);
        assertTrue(admin.get("/um_new/admin").body.contains("<a href=\"um_account_type_mgt\">"));
        TestWeb.Page menu = emp.get("/um_new/admin");
        // The ordinary user's menu keeps my_view but lacks the admin links that the admin's menu
        // shows.
        assertTrue(menu.body.contains("<a href=\"my_view\">") && !menu.body.contains("um_account_type_mgt") && !menu.body.contains("sm_sda_set"), menu.body);
    }

    /** A person added on the organisation page gets an account with the person's own ID and logs in with it. */
    @Test
    void accountWithThePersonsOwnID() throws Exception {
        Company c = TestWeb.newCompany("um_own");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");
        // The root department's key is read from the first add-personnel link on the organisation
        // page; its digits become parentKey.
        Matcher root = Pattern.compile("rm_obs_add_personnels\\?parentKey=(\\d+)").matcher(admin.get("/um_own/rm_obs_show").body);
        assertTrue(root.find());
        admin.post("/um_own/rm_obs_do_add_personnels", "parentKey", root.group(1), "orgType", "0", "user_id", "emp3",
                "user_name", "Emp Three");
        // The new person's key is looked up by the ID typed, since the add request's answer is not
        // read here.
        int key = TestContext.bean(UserIF.class).getUserBrief(c.getCompanyKey(), "emp3").getUserKey();
        admin.post("/um_own/um_new_user_edit", "Persons", "" + key);
        TestWeb.Page roles = admin.post("/um_own/um_new_user_update_authorized_role", "user_id_" + key, "emp3",
                "password_" + key, "Emp3Pass!x", "password1_" + key, "Emp3Pass!x", "license_type_" + key, "N", "admin_by_" + key, "");
        assertTrue(roles.body.contains("name=\"user_roles_" + key + "\""), roles.body);
        admin.post("/um_own/um_do_new_user", "user_roles_" + key, "usr");
        assertTrue(new TestWeb().login(c, "emp3", "Emp3Pass!x").body.contains("class=\"homepage\""));
    }

    /** um_do_update_user, um_do_passwd and um_suspend_users_account on an account; an empty selection gets the code's message. */
    @Test
    void adminUpdatesResetsAndSuspendsAccount() throws Exception {
        Company c = TestWeb.newCompany("um_upd");
        int key = newPersonnel(c, "Emp Two");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");
        admin.post("/um_upd/um_new_user_edit", "Persons", "" + key);
        // Unlike the first test, no admin_by field is sent, so the roles step is also run without
        // that field.
        admin.post("/um_upd/um_new_user_update_authorized_role", "user_id_" + key, "emp2", "password_" + key,
                "Emp2Pass!x", "password1_" + key, "Emp2Pass!x", "license_type_" + key, "N");
        admin.post("/um_upd/um_do_new_user", "user_roles_" + key, "usr");

        assertTrue(admin.get("/um_upd/um_update_user", "user_key", "" + key).body.contains("value=\"Emp Two\""));
        admin.post("/um_upd/um_do_update_user", "user_key", "" + key, "user_name", "Emp Renamed", "title", "Lead",
                "e-mail", "emp2@example.com");
        TestWeb.Page view = admin.get("/um_upd/um_view_user", "user_key", "" + key);
        // (?s) lets .* span line breaks; the user type must show as a capitalised word, such as
        // "Named user", not as a number.
        assertTrue(view.body.contains("Emp Renamed") && view.body.contains("emp2@example.com") && view.body.contains("<td>Status</td><td>Active</td>")
                && view.body.matches("(?s).*<td>User type</td><td>[A-Z][a-z ]+</td>.*"), view.body);

        admin.post("/um_upd/um_do_passwd", "user_key", "" + key, "password", "NewPass!22x", "password1", "NewPass!22x");
        assertTrue(new TestWeb().login(c, "emp2", "NewPass!22x").body.contains("class=\"homepage\""));

        // An empty user_key counts as no user picked and gets the page's message instead of
        // suspending anyone.
        TestWeb.Page none = admin.post("/um_upd/um_suspend_users_account", "user_key", "");
        assertTrue(none.body.contains("Please check at least one user."), none.body);
        admin.post("/um_upd/um_suspend_users_account", "user_key", "" + key);
        // The password was just changed, so the refusal comes from the suspension and not from a
        // wrong password.
        TestWeb.Page refused = new TestWeb().login(c, "emp2", "NewPass!22x");
        assertTrue(refused.body.contains("The user account is not active."), refused.body);
        TestWeb.Page log = admin.post("/um_upd/show_rm_pip_report", "report_date_at_2", "5");
        // The report row pairs the ID with the name set by um_do_update_user, so the rename shows
        // there too.
        assertTrue(log.body.contains("<td>emp2</td><td>Emp Renamed</td>"), log.body);
    }

    /** A user group and a contact group made through their forms are listed with their members; a group needs a name. */
    @Test
    void adminMakesUserGroupAndContactGroup() throws Exception {
        Company c = TestWeb.newCompany("um_grp");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");

        assertTrue(admin.get("/um_grp/um_add_user_group").body.contains("name=\"groupUsers\""));
        admin.post("/um_grp/um_do_add_user_group", "groupName", "builders", "groupDesc", "Build team", "groupUsers", "admin");
        TestWeb.Page groups = admin.get("/um_grp/um_user_group");
        assertTrue(groups.body.contains(">builders</a></td><td>Build team</td>") && groups.body.contains("admin "), groups.body);
        // The group key is taken from UserIF by name, because the update page is opened by key.
        int groupKey = TestContext.bean(UserIF.class).getUserGroups(c).stream()
                .filter(g -> g.getGroupName().equals("builders")).findFirst().get().getGroupKey();
        assertTrue(admin.get("/um_grp/um_update_user_group", "userGroupKey", "" + groupKey).body.contains("value=\"admin\""));
        // An empty groupUsers clears the members, which is why the list cell checked next is
        // empty.
        admin.post("/um_grp/um_do_update_user_group", "userGroupKey", "" + groupKey, "groupName", "builders",
                "groupDesc", "Release team", "status", "A", "groupUsers", "");
        assertTrue(admin.get("/um_grp/um_user_group").body.contains(">builders</a></td><td>Release team</td>\n<td></td>"));

        TestWeb.Page empty = admin.post("/um_grp/um_do_add_user_group", "groupName", "", "groupUsers", "");
        // With no name the validation block is shown and the add form is shown again, not the
        // list.
        assertTrue(empty.body.contains("class=\"validation\"") && empty.body.contains("action=\"um_do_add_user_group\""), empty.body);

        // contactUsers takes the user group's key, so the contact group is built from the group
        // made above.
        admin.post("/um_grp/my_do_add_email_group", "contactName", "friends", "contactUsers", "" + groupKey,
                "extra_email_list", "pal@example.com");
        TestWeb.Page contacts = admin.get("/um_grp/my_email_group");
        assertTrue(contacts.body.contains(">friends</a>") && contacts.body.contains("pal@example.com"), contacts.body);
    }

    /** The user list shows each user's licence kind and whether online under headings, and each browser's session of a user; closing one ends that session, the others stay. */
    @Test
    void adminClosesUsersSession() throws Exception {
        Company c = TestWeb.newCompany("um_sess");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");
        TestWeb other = new TestWeb();
        other.login(c, "admin", "12345");
        // The other browser's session ID is the one the user list must offer for closing.
        String sess = other.session().getId();
        TestWeb.Page users = admin.get("/um_sess/um_view_all_users");
        assertTrue(users.body.contains("name=\"sess_id\" value=\"" + sess + "\"") && users.body.contains("<th>Licence type</th><th>Online</th>")
                && users.body.matches("(?s).*>admin</a></td>.*<td>(Named|Floating) user</td><td>Online</td>.*"), users.body);
        admin.post("/um_sess/um_close_user_session", "user_id", "admin", "sess_id", sess);
        // Only the closed session loses its homepage; the admin's own session on the same account
        // stays live.
        assertTrue(!other.get("/um_sess/homepage").body.contains("class=\"homepage\""));
        assertTrue(admin.get("/um_sess/homepage").body.contains("class=\"homepage\""));
    }

    /** An API token for an address is listed and suspended; the password policy is stored, a limit of 0 days refused. */
    @Test
    void adminManagesTokensAndPasswordPolicy() throws Exception {
        Company c = TestWeb.newCompany("sm_tok");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");

        admin.post("/sm_tok/add_security_token", "create_secrity", "Y", "ip_address", "10.1.2.3", "exemprtion_date", "");
        TestWeb.Page tokens = admin.get("/sm_tok/sm_user_security_token");
        assertTrue(tokens.body.contains("10.1.2.3"), tokens.body);
        // The greedy (?s).* leaves the digits of the last secruity_key= in the page, e.g.
        // "...secruity_key=42..." gives "42"; with no match the whole body would come back
        // unchanged.
        String tokenKey = tokens.body.replaceAll("(?s).*secruity_key=(\\d+).*", "$1");
        admin.get("/sm_tok/um_snspend_security_token", "secruity_key", tokenKey);
        // A suspended token is no longer listed with its key.
        assertTrue(!admin.get("/sm_tok/sm_user_security_token").body.contains("secruity_key=" + tokenKey));
        // An address with a part of 255 is a valid one.
        admin.post("/sm_tok/add_security_token", "create_secrity", "Y", "ip_address", "10.1.255.3", "exemprtion_date", "");
        tokens = admin.get("/sm_tok/sm_user_security_token");
        assertTrue(tokens.body.contains("10.1.255.3"), tokens.body);

        TestWeb.Page zero = admin.post("/sm_tok/sm_do_password_management", "passwordPolicyType", "LIMITED",
                "passwordExpireDays", "0", "enable2FA", "N");
        // With LIMITED chosen, 0 expiry days fails validation and the policy is not stored.
        assertTrue(zero.body.contains("class=\"validation\""), zero.body);
        // The stored value is checked through CompanyIF afterwards, not through this response.
        try {
            admin.post("/sm_tok/sm_do_password_management", "passwordPolicyType", "LIMITED", "passwordExpireDays",
                    "30", "enable2FA", "N");
        } catch (ResourceNotFoundException e) {
            // the stored policy redirects to the admin menu page, a page in another part
        }
        // The company bean holds the 30 days posted, so the store happened before the redirect's
        // exception.
        assertEquals(30, TestContext.bean(CompanyIF.class).findCompany(c.getCompanyKey()).getPasswordExpirationTime());
        // The policy form shows the stored value again when it is reopened.
        assertTrue(admin.get("/sm_tok/sm_password_management").body.contains("name=\"passwordExpireDays\" value=\"30\""));
    }
}
