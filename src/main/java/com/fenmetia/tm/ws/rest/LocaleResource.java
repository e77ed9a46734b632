/*
 * Serves a JSON object of localized label texts for one user, keyed by the message keys that
 * CtuResourceBundle marks for replacement. The bundle starts as the "message" bundle for
 * Locale.TAIWAN and is swapped for the user's own bundle when the user lookup succeeds. When the
 * issue resolves to a project, three worksheet labels are then written with project wording.
 * Failures in either lookup are swallowed, so a JSON object is still returned.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;

import java.util.Locale;
import java.util.Set;

import javax.inject.Singleton;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.json.JSONObject;

@Singleton
@Path("/locale/v1")
@Produces(MediaType.APPLICATION_JSON)
public class LocaleResource extends ResourceBase {

    @GET
    @Path("/member_name/{companyKey: [0-9]+}")
    public String getMemberNameLocaleText(@PathParam("companyKey") int companyKey,
                                          @QueryParam("userKey") int userKey,
                                          @DefaultValue("-1") @QueryParam("issueObjKey") int issueObjKey) {
        JSONObject joResponse = new JSONObject();
        Company company = companyIF.findCompany(companyKey);
        Set<String> keysToBeReplacedSet = CtuResourceBundle.getKeysToBeReplaced().keySet();
        // Fallback bundle, kept when the user lookup throws or the user has no bundle of their
        // own.
        CtuResourceBundle rb = CtuResourceBundle.getCtuResourceBundle("message", Locale.TAIWAN, 0);
        try {
            User user = userIF.getUserByUserKey(company, userKey);
            if (user.getResourceBundle() != null) {
                rb = user.getResourceBundle();
            }
        } catch (Exception ignore) {
            // do nothing
        }
        // Every replaceable key gets its value from whichever bundle survived the step above.
        for (String key : keysToBeReplacedSet) {
            joResponse.put(key, rb.getString(key));
        }
        try {
            // With the default issueObjKey of -1, or any key that fails to resolve, an exception
            // here leaves the response with only the generic labels.
            Project project = projectIF.getProject(company, marsIF.getIssue(issueObjKey).getRootObjKey());
            if (project != null) {
                // These puts run after the loop, so they replace any value the loop wrote under
                // the same keys.
                joResponse.put("wm.label.worksheet.bia_30002", rb.getString("wm.label.proj_owner"));
                joResponse.put("wm.label.please_select_auth_ws_1", rb.getString("wm.label.proj_manager"));
                joResponse.put("wm.label.please_select_auth_ws_2", rb.getString("wm.label.please_select_auth_team_user"));
            }
        } catch (Exception ignore) {
            // do nothing
        }
        return joResponse.toString();
    }
}
