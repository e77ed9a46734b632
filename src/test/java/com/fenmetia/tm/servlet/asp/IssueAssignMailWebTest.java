/*
 * Adds an issue through the web pages and checks that its owner and manager are mailed. The test
 * sets up a new company, sets the admin's mail address, and logs in. It posts a "Bug" issue type,
 * finds the admin's user key in the owner picker's table, and submits the add form with that key
 * as owner. It then checks that the stored issue names the admin as owner and manager, and that
 * two mails reach the admin's address.
 */
package com.fenmetia.tm.servlet.asp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.UserIF;

import org.junit.jupiter.api.Test;

/** An issue added with an owner mails its owner and its manager (NotifierIF.emailMarsIssueAssignNotification). */
class IssueAssignMailWebTest {

    @Test
    void ownerAndManagerOfNewIssueAreMailed() throws Exception {
        // Mail capture is started first so that the mails sent when the issue is added are
        // counted.
        TestMail.start();
        Company c = TestWeb.newCompany("asg_mail");
        User admin = TestContext.bean(UserIF.class).getUserByUserID(c, "admin");
        TestContext.bean(UserDaoIF.class).changeEmail(c.getCompanyKey(), admin.getUserKey(), "owner@asg.example");
        // The address was changed in the store directly, so the user is dropped from the cache;
        // the later mail step then reads the new address.
        TestContext.bean(UserIF.class).removeCachedUser(c.getCompanyKey(), admin.getUserKey());
        TestWeb b = new TestWeb();
        b.login(c, "admin", "12345");
        // The type gets two statuses (Open, Done) and one priority (High); the issue form needs
        // its key in issue_type_key_0.
        b.post("/asg_mail/mars_add_issue_type", "typeName", "Bug", "typeDetail", "detail", "issueTypeCodingNo", "",
                "processing_mode", "S", "action_processing_mode", "S", "issueTypeRecordTimeSheetRadio", "Y", "addStatusRowNum", "1,2",
                "stateSelector", "0,2", "status_selection1", "Open", "status_description1", "", "status_selection2", "Done",
                "status_description2", "", "priorityRowNum", "1", "priority_name_selection_1", "High",
                "priority_description_selection_1", "", "priority_archived_flag_selection_1", "N");
        int type = TestContext.bean(MarsIF.class).getIssueTypeKeyByIssueName(c.getCompanyKey(), "Bug");

        // the add page as the issue list links it; its owner a choice by name from the table of add_users_with_filter
        assertTrue(b.get("/asg_mail/mars_search_issue").body.contains("<a href=\"mars_add_issue\">"));
        TestWeb.Page form = b.get("/asg_mail/mars_add_issue");
        assertTrue(form.body.contains("<select name=\"owner_key_0\" data-pick=\"add_users_with_filter\"></select>"), form.body);
        // Captures the digits in the users checkbox value on the row whose third cell is the
        // admin's name; that key is the owner the form expects.
        Matcher owner = Pattern.compile("name=\"users\" value=\"(\\d+)\"></td><td>[^<]*</td><td>" + admin.getUserName() + "</td>")
                .matcher(b.get("/asg_mail/add_users_with_filter").body);
        assertTrue(owner.find());
        // The form's own fields are copied into a mutable list, because List.of cannot be added
        // to.
        List<String> fields = new ArrayList<>(List.of(TestWeb.formFields(form.body, "mars_do_add_issue", "", "")));
        // The _0 suffix fills the form's first issue row.
        fields.addAll(List.of("issue_type_key_0", String.valueOf(type), "summary_0", "Gate jammed", "description_0", "desc", "owner_key_0", owner.group(1)));
        b.post("/asg_mail/mars_do_add_issue", fields.toArray(new String[0]));
        // The new company holds only this issue, so the first result is the one just added.
        Issue issue = TestContext.bean(MarsIF.class).queryMarsIssue(c, admin, new FormSetting<>()).get(0);
        assertEquals(admin.getUserKey(), issue.getOwnerKey());
        assertEquals(admin.getUserKey(), issue.getManagerKey());
        // the admin is the new issue's owner and its manager: a mail for each role
        assertEquals(2, TestMail.messagesTo("owner@asg.example", 2).size());
    }
}
