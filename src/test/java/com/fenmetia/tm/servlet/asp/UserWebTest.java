package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.db.GenKey;

import org.junit.jupiter.api.Test;

/** J14-J16: user administration, user and contact groups, API tokens and password policy through TMServlet. */
class UserWebTest {

    /** A person of the company's root department without an account (user type 7), as the OBS holds one. */
    static int newPersonnel(Company company, String name) {
        int key = TestContext.bean(GenKey.class).genKey("user_key");
        TestContext.bean(UserDaoIF.class).createUser(key, company.getCompanyKey(), 0, 0, 0, "" + key, "", name, 0,
                "admin", "A", 7, "N", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "N", "", "", "",
                "N", "", 0, 0, 0, 0, "", "", "", "", "", "", "", "", "");
        return key;
    }

    /** An account for a person: pick, account data, roles; the new user is listed and logs in. */
    @Test
    void adminOpensAccountForPersonnel() throws Exception {
        Company c = TestWeb.newCompany("p17_um_new");
        int key = newPersonnel(c, "Emp One");
        TestWeb admin = new TestWeb();
        admin.login(c, "admin", "12345");

        TestWeb.Page pick = admin.get("/p17_um_new/um_new_user");
        assertTrue(pick.body.contains("name=\"Persons\" value=\"" + key + "\"") && pick.body.contains("Emp One"), pick.body);
        TestWeb.Page edit = admin.post("/p17_um_new/um_new_user_edit", "Persons", "" + key);
        assertTrue(edit.body.contains("name=\"user_id_" + key + "\""), edit.body);
        TestWeb.Page roles = admin.post("/p17_um_new/um_new_user_update_authorized_role", "user_id_" + key, "emp1",
                "password_" + key, "Emp1Pass!x", "password1_" + key, "Emp1Pass!x", "license_type_" + key, "N", "admin_by_" + key, "");
        assertTrue(roles.body.contains("name=\"user_roles_" + key + "\""), roles.body);
        TestWeb.Page done = admin.post("/p17_um_new/um_do_new_user", "user_roles_" + key, "usr");
        assertTrue(done.body.contains("msg.done.create_user") || done.body.contains("class=\"done\""), done.body);

        assertTrue(admin.get("/p17_um_new/um_view_all_users").body.contains(">emp1</a>"));
        TestWeb.Page home = new TestWeb().login(c, "emp1", "Emp1Pass!x");
        assertTrue(home.body.contains("class=\"homepage\"") && home.body.contains("Emp One"), home.body);
    }
}
