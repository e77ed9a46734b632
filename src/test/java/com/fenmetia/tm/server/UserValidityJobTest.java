/*
 * Personnel are created through the REST personnel endpoint with a validity day, one day before or
 * a few days after today. The tests then run the daily ValidUserCheck and the notifier's expiry
 * mail. Archived state is read after evicting each user from the cache. The notice test uses
 * TestMail to find the message sent to the user's own address.
 */
package com.fenmetia.tm.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenmetia.tm.TestContext;
import com.fenmetia.tm.TestMail;
import com.fenmetia.tm.TestWeb;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.schedule.ValidUserCheck;
import com.fenmetia.tm.ws.rest.RestTestClient;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.List;

import jakarta.mail.internet.MimeMessage;
import javax.ws.rs.client.Entity;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** The daily check archives users past their valid duration; the expiry notice (user alarm) is mailed. */
class UserValidityJobTest {

    /** Makes a person with an account valid until the given day, as the personnel screen does. */
    private static User personValidUntil(Company c, String userID, LocalDate day) throws Exception {
        // The user's e-mail is built from the user ID, which is how the notice test later finds
        // the message.
        JSONObject per = new JSONObject().put("orgObjKey", 0).put("userID", userID).put("password", "Valid1Pass!x")
                .put("userName", userID).put("userStatus", "A").put("userType", 2).put("userLicenseType", "N")
                .put("isOrgSupervisorFlag", "N").put("isFromLdapFlag", "N").put("email", userID + "@example.com")
                .put("validDuration", Integer.parseInt(day.format(DateTimeFormatter.BASIC_ISO_DATE)));
        TestContext.handLicenceTerms(c);
        // The create call answers 204, with no body, so the user is read back by ID below.
        assertEquals(204, RestTestClient.basic("/companies/" + c.getCompanyKey() + "/0/personnel/create")
                .post(Entity.json(per.toString())).getStatus());
        return TestContext.bean(UserIF.class).getUserByUserID(c, userID);
    }

    @Test
    void dailyCheckArchivesExpiredUsers() throws Exception {
        Company c = TestWeb.newCompany("uv_valid");
        User past = personValidUntil(c, "past1", LocalDate.now().minusDays(1));
        User future = personValidUntil(c, "future1", LocalDate.now().plusDays(5));

        // The count is only checked as at least 1; each user's archived state is checked
        // separately below.
        assertTrue(new ValidUserCheck().doProcess() >= 1);
        UserIF userIF = TestContext.bean(UserIF.class);
        // Both users are evicted so the checks read the state the daily check stored.
        userIF.removeCachedUser(c.getCompanyKey(), past.getUserKey());
        userIF.removeCachedUser(c.getCompanyKey(), future.getUserKey());
        assertTrue(userIF.getUserByUserKey(c, past.getUserKey()).isArchived());
        assertFalse(userIF.getUserByUserKey(c, future.getUserKey()).isArchived());
    }

    /** The user alarm's mail (mail/user_expired_in_notify.wm) reaches the user; an expired user gets none. */
    @Test
    void expiryNoticeIsMailed() throws Exception {
        TestMail.start();
        Company c = TestWeb.newCompany("valid_notice");
        User soon = personValidUntil(c, "soon1", LocalDate.now().plusDays(3));
        NotifierIF notifierIF = TestContext.bean(NotifierIF.class);

        // true means the notice was sent to a user who expires in three days.
        assertTrue(notifierIF.emailUserExpiredInNotify(c, soon));
        List<MimeMessage> mails = TestMail.messagesTo("soon1@example.com");
        assertEquals(1, mails.size());
        // The body is the failure message, so a wording mismatch shows the actual text.
        assertTrue(mails.get(0).getContent().toString().contains("The account of soon1 (soon1) will expire on"), mails.get(0).getContent().toString());
        // A user whose validity ended yesterday gets no notice, and the call returns false.
        assertFalse(notifierIF.emailUserExpiredInNotify(c, personValidUntil(c, "gone1", LocalDate.now().minusDays(1))));
    }
}
