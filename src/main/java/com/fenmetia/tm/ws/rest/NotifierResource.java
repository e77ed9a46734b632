/*
 * JSON endpoints that send notifications: a plain email, a worksheet issue notification, and a
 * project issue email and/or push notification, plus a lookup of the email selection list. Each
 * handler catches every exception, logs it and answers with a failure result instead of an error
 * status. That result is 404 for send-email, an "isOK":"N" body for the two notification
 * endpoints, and an empty JSON object for the selection list. notifierIF and pushNotificationIF
 * are injected here; the company, user, project, issue and worksheet services are inherited.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.AccessViolationServerException;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.NotificationInfo;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.PushNotificationIF;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.Iterables;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;

@Singleton
@Path("/")
@Produces("application/json")
public class NotifierResource extends ResourceBase {
    private static final Logger logger = LoggerFactory.getLogger(NotifierResource.class);

    @Autowired
    private NotifierIF notifierIF;
    @Autowired
    private PushNotificationIF pushNotificationIF;

    @POST
    @Path("/notifier/send-email")
    @Consumes(MediaType.APPLICATION_JSON)
    public Response sendEmail(String postContent) {
        // getString throws on any missing key, so a request lacking one of the five fields gets
        // the same 404 as a failed send.
        try {
            JSONObject joReq = new JSONObject(postContent);
            String fromEmail = joReq.getString("emailFrom");
            String fromEmailUserName = joReq.getString("emailFromUserName");
            String toEmail = joReq.getString("emailTo");
            String subject = joReq.getString("subject");
            String mailBody = joReq.getString("mailBody");
            notifierIF.sendEmail(fromEmail, fromEmailUserName, toEmail, subject, mailBody);
            return Response.ok().build();
        } catch (Exception se) {
            logger.error("fail to send email", se);
        }
        return Response.status(404).build();
    }

    @POST
    @Path("/worksheetapp/issue/notification")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String emailWorkSheetIssue(String para) {
        JSONObject joResponse = new JSONObject();
        // Starts as "N", so an exception, a false result or a late result leaves the failure flag
        // in place.
        joResponse.put("isOK", "N");
        try {
            Future<Boolean> completableFuture = workSheetIssueIF.sendWorkSheetIssueNotification(para, null);
            // Waits at most 10 seconds. A TimeoutException lands in the catch and the answer stays
            // "N", even though the future itself is not cancelled here.
            boolean success = completableFuture.get(10, TimeUnit.SECONDS);
            if (success) {
                joResponse.put("isOK", "Y");
            }
        } catch (Exception se) {
            logger.error("fail to send WorkSheet Issue Email Notifier", se);
        }
        return joResponse.toString();
    }

    @POST
    @Path("/project/issue/notification")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public String emailProjectIssue(String jsonRequest) {
        JSONObject response = new JSONObject();
        response.put("isOK", "N");
        try {
            TypeReference<HashMap<String, Object>> typeRef = new TypeReference<HashMap<String, Object>>() { };
            ObjectMapper objectMapper = new ObjectMapper();
            Map<String, Object> request = objectMapper.readValue(jsonRequest, typeRef);
            // Dropping null entries makes a key sent as null behave like a missing one:
            // request.get returns null, and the toString calls below throw, failing the whole
            // request.
            Iterables.removeIf(request.values(), Objects::isNull); // 將 null 值處理掉

            Company company = this.companyIF.findCompany(Integer.parseInt(request.get("companyKey").toString()));
            User user = this.userIF.getUserByUserKey(company, Integer.parseInt(request.get("userKey").toString()));
            Issue issue = this.marsIF.getIssue(Integer.parseInt(request.get("issueObjKey").toString()));
            int rootObjKey = issue.getRootObjKey();
            Project project = null;
            // When no project row exists for the issue's root object and the root key is 98 or 99,
            // the company's doc center project is used instead. For any other root key, project
            // stays null and processing continues.
            try {
                project = this.projectIF.getProject(company, rootObjKey);
            } catch (EmptyResultDataAccessException e) {
                if (rootObjKey == 98 || rootObjKey == 99) {
                    project = this.projectIF.getProject(company, company.getDocCenterObjKey()); // 文件中心
                    logger.info("This is doc delivery from doc center", e);
                }
            }
            CtuResourceBundle rb = user.getResourceBundle();
            String mailTypeText = rb.getString("wm.label.issue.notifier");

            NotificationInfo info = NotificationInfo.parseFromJson(request);

            // Email failures are caught and logged here, so the push step below still runs and the
            // response can still be "Y".
            if (info.sendEmail) {
                try {
                    this.notifierIF.emailMarsIssueNotifier(company, user, issue, project, info.memo, mailTypeText, info.emailTo, info.extraEmailTo,
                            info.emailSubject, info.emailContents, false, info.hiddenExtraEmailTo, info.attachWordFile);
                } catch (AccessViolationServerException avse) {
                    logger.error("emailProjectIssue error", avse);
                } catch (Exception ex) {
                    logger.error("emailProjectIssue error", ex);
                }
            }

            if (info.sendPushNotification) {
                // The bundle text serves as a format pattern with the issue type as its argument.
                // A push failure jumps to the outer catch and leaves "N".
                String title = String.format(rb.getString("wm.label.app_push_notification.title"), issue.getIssueType());
                this.pushNotificationIF.sendIssuePushNotification(company, issue, info.itemKeys, title, rb);
            }
            // Reached even when the email send failed inside its own try.
            response.put("isOK", "Y");
        } catch (Exception e) {
            logger.error("fail to send Project Issue Email Notifier", e);
        }
        return response.toString();
    }

    @GET
    @Path("/email/selection/{company_key: [0-9]+}/{user_key: [0-9]+}")
    @Produces(MediaType.APPLICATION_JSON)
    public String getEmailSelectionList(@PathParam("company_key") int companyKey,
                                        @PathParam("user_key") int userKey,
                                        @DefaultValue("N") @QueryParam("show_all") String showAll) {
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            // Only the exact value "Y" shows everything; the default "N" and any other value,
            // including "y", pass false.
            JSONObject output = this.notifierIF.getEmailSelectionList(company, user, "Y".equals(showAll));
            return output.toString();
        } catch (Exception e) {
            logger.error("fail to query email selection list", e);
        }
        // Any lookup failure yields "{}" with status 200.
        return new JSONObject().toString();
    }
}
