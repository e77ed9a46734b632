/*
 * Stateless helpers for the login flow. `prepareUserSession` accepts a login only when a license
 * key exists and has not expired. It registers the session for the main module, then stores the
 * company, user and language both in the virtual session and in the request context.
 * `displayLoginActivities` writes the online users of a domain and their session IDs to the log.
 */
package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.InvalidLicenseServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.util.Arrays;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.webmacro.servlet.WebContext;

public class LoginUtil {
    private static final Logger _cat = LoggerFactory.getLogger(LoginUtil.class);

    /**
     * Precondition: `lKey` must be non-null and not expired, or an InvalidLicenseServerException
     * is thrown and nothing is stored.
     */
    public static void prepareUserSession(WebContext cont, VirtualSession vSession, String domainID, Company company, User user, LicenseKey lKey) throws ServerException {
        if (lKey != null && !lKey.isExpired()) {
            // Session tracking comes first, so if it throws, no session attributes are written for
            // this login.
            vSession.maintainSessionTrackingTable(company, user, domainID, cont.getRequest().getSession(), VirtualSession.Module.eztw);

            vSession.setAttribute(cont, domainID, "Company", company);
            vSession.setAttribute(cont, domainID, "User", user);

            TMWMUtil.setCompany(cont, company);
            TMWMUtil.setUser(cont, user);
            TMWMUtil.setRoles(cont, user.getComputedRoles());
            // The language is read from the context only after the company, user and roles have
            // been placed in it, and it is then copied into the virtual session.
            vSession.setAttribute(cont, domainID, "Language", TMWMUtil.getLanguage(cont));

            return;

        } else {
            throw new InvalidLicenseServerException("license expired");
        }
    }

    /**
     * Builds one log message that starts with "Current online users : " and has one line per
     * online user, with that user's session IDs printed in array form.
     */
    private static void displayLoginActivities(Company company, VirtualSession session, String domainId) {
        StringBuilder log = new StringBuilder("Current online users : ");

        Vector<String> onlineUserIDs = session.getOnlineUserIDs(domainId, company.getCompanyKey(), VirtualSession.Module.eztw);

        for (String userId : onlineUserIDs) {
            String[] sessionIDsOfUser = session.getSessionIDsByUser(company, userId, VirtualSession.Module.eztw);
            log.append(userId);
            log.append(" Session IDs : ").append(Arrays.toString(sessionIDsOfUser)).append("\n");

        }

        _cat.info(log.toString());
    }
}
