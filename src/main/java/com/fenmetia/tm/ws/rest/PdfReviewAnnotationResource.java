/*
 * Exposes REST endpoints under /pdf-review/v1 for saving and reading PDF review annotation drafts
 * on an issue, and for streaming the PDF the issue came from. Every endpoint runs the same steps
 * in the same order: look up the company, answer 403 if its PDF review annotation module is off,
 * take the user from the session, run canAccessIssue, and only then delegate to the injected
 * PdfReviewAnnotationIF. The caller's own draft endpoints pass requireExecutor=true, so they need
 * an open workflow and an executor or superuser. The shared views (process drafts, annotations,
 * document) need only view rights. Any exception is logged and answered with 500, with a body
 * shaped like the endpoint's success body.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.PdfReviewAnnotationIF;

import java.io.File;
import java.util.List;

import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Configurable;

/**
 * WebService 레이어이지만 business logic 을 담당하는 클래스에 대한 Injection 은 A.O.P. 처리해야 함.
 */
@Singleton
@Path("/pdf-review/v1")
@Configurable
public class PdfReviewAnnotationResource extends ResourceBase {

    private final static Logger logger = LoggerFactory.getLogger(PdfReviewAnnotationResource.class);

    /**
     * Reads and stores annotation drafts; each endpoint calls it only after the module check and
     * the access check have passed.
     */
    @Autowired
    private PdfReviewAnnotationIF pdfReviewAnnotationIF;

    /**
     * Stores the raw request body as the caller's draft. JAX-RS gives 0 for an absent int query
     * parameter, so leaving out stateInstanceKey saves the issue-level draft. Answers
     * {"isOK":"Y"}, or 500 with {"isOK":"N"} when any step throws.
     */
    @Path("/draft")
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response saveDraft(@QueryParam("companyKey") int companyKey,
                              @QueryParam("issueObjKey") int issueObjKey,
                              @QueryParam("stateInstanceKey") int stateInstanceKey,
                              @Context HttpServletRequest req,
                              String annotationJson) {
        try {
            Company company = companyIF.findCompany(companyKey);
            // The module check comes before any session or issue lookup, so a company without the
            // module gets 403 no matter who calls.
            if (!company.hasPdfReviewAnnotationModule()) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            User loginUser = getLoginUser(req, company);
            // true means view rights are not enough: the draft can be written only while the
            // workflow is open, and only by its executor or a superuser.
            if (!canAccessIssue(company, loginUser, issueObjKey, true)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            // Only a value above zero selects the per-state save; zero and negative values both
            // fall to the issue-level save.
            if (stateInstanceKey > 0) {
                pdfReviewAnnotationIF.saveDraftForState(company, loginUser, issueObjKey, stateInstanceKey, annotationJson);
            }
            else {
                pdfReviewAnnotationIF.saveDraft(company, loginUser, issueObjKey, annotationJson);
            }
            return Response.ok(new JSONObject().put("isOK", "Y").toString()).build();
        }
        catch (Exception e) {
            // The trailing exception fills no placeholder, so SLF4J logs it with its stack trace
            // after company and issue.
            logger.error("fail to save pdf annotation draft, company={}, issue={}", companyKey, issueObjKey, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new JSONObject().put("isOK", "N").toString()).build();
        }
    }

    /**
     * Returns the caller's own draft as {"isOK":"Y","content":...}. It uses the same
     * executor-level check as saving, so a user who can only view gets 403 instead of an empty
     * draft.
     */
    @Path("/draft")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getDraft(@QueryParam("companyKey") int companyKey,
                             @QueryParam("issueObjKey") int issueObjKey,
                             @Context HttpServletRequest req) {
        try {
            Company company = companyIF.findCompany(companyKey);
            if (!company.hasPdfReviewAnnotationModule()) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            User loginUser = getLoginUser(req, company);
            if (!canAccessIssue(company, loginUser, issueObjKey, true)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            String annotationJson = pdfReviewAnnotationIF.getDraft(company, loginUser, issueObjKey);
            // If the service returns null, the content key is absent, because org.json's put with
            // a null value removes the key.
            return Response.ok(new JSONObject()
                    .put("isOK", "Y")
                    .put("content", annotationJson)
                    .toString()).build();
        }
        catch (Exception e) {
            logger.error("fail to get pdf annotation draft, company={}, issue={}", companyKey, issueObjKey, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity(new JSONObject().put("isOK", "N").toString()).build();
        }
    }

    /**
     * Returns what the service builds for this user and issue, written out through its toString().
     * Access needs the same executor-level rights as the caller's own draft.
     */
    @Path("/peer-drafts")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getPeerDrafts(@QueryParam("companyKey") int companyKey,
                                  @QueryParam("issueObjKey") int issueObjKey,
                                  @Context HttpServletRequest req) {
        try {
            Company company = companyIF.findCompany(companyKey);
            if (!company.hasPdfReviewAnnotationModule()) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            User loginUser = getLoginUser(req, company);
            if (!canAccessIssue(company, loginUser, issueObjKey, true)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            return Response.ok(pdfReviewAnnotationIF.getPeerDrafts(company, loginUser, issueObjKey).toString()).build();
        }
        catch (Exception e) {
            logger.error("fail to get peer pdf annotation drafts, company={}, issue={}", companyKey, issueObjKey, e);
            // The 500 body is an empty JSON array, which keeps the list shape of the success body.
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("[]").build();
        }
    }

    /**
     * The service call takes no user, and access needs only view rights (requireExecutor=false),
     * so every viewer of the issue gets the same result.
     */
    @Path("/process-drafts")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getProcessDrafts(@QueryParam("companyKey") int companyKey,
                                     @QueryParam("issueObjKey") int issueObjKey,
                                     @Context HttpServletRequest req) {
        try {
            Company company = companyIF.findCompany(companyKey);
            if (!company.hasPdfReviewAnnotationModule()) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            User loginUser = getLoginUser(req, company);
            if (!canAccessIssue(company, loginUser, issueObjKey, false)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            return Response.ok(pdfReviewAnnotationIF.getProcessDrafts(company, issueObjKey).toString()).build();
        }
        catch (Exception e) {
            logger.error("fail to get process pdf annotation drafts, company={}, issue={}", companyKey, issueObjKey, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("[]").build();
        }
    }

    /**
     * A view-only endpoint like getProcessDrafts: it returns the annotations prepared for display,
     * or [] with 500 on failure.
     */
    @Path("/annotations")
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAnnotations(@QueryParam("companyKey") int companyKey,
                                   @QueryParam("issueObjKey") int issueObjKey,
                                   @Context HttpServletRequest req) {
        try {
            Company company = companyIF.findCompany(companyKey);
            if (!company.hasPdfReviewAnnotationModule()) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            User loginUser = getLoginUser(req, company);
            if (!canAccessIssue(company, loginUser, issueObjKey, false)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            return Response.ok(pdfReviewAnnotationIF.getAnnotationsForView(company, issueObjKey).toString()).build();
        }
        catch (Exception e) {
            logger.error("fail to get pdf annotations, company={}, issue={}", companyKey, issueObjKey, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR)
                    .entity("[]").build();
        }
    }

    /**
     * Streams the PDF behind an issue. After the module and view checks, each failed step answers
     * 404 rather than 403: an issue of another origin, then a missing, deleted or non-PDF doc
     * record, then a missing file on disk.
     */
    @Path("/document")
    @GET
    @Produces("application/pdf")
    public Response getDocument(@QueryParam("companyKey") int companyKey,
                                @QueryParam("issueObjKey") int issueObjKey,
                                @Context HttpServletRequest req) {
        try {
            Company company = companyIF.findCompany(companyKey);
            if (!company.hasPdfReviewAnnotationModule()) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            User loginUser = getLoginUser(req, company);
            if (!canAccessIssue(company, loginUser, issueObjKey, false)) {
                return Response.status(Response.Status.FORBIDDEN).build();
            }

            // The issue is loaded again here because canAccessIssue returns only a boolean, not
            // the issue it read.
            Issue issue = marsIF.getIssue(issueObjKey);
            // 문서에서 생성된 이슈만 처리
            if (issue.getOriginatorType() != 6) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }

            // The originator key is used as the document key, which the originator-type check
            // above relies on.
            Doc doc = docIF.getDoc(company.getCompanyKey(), issue.getOriginatorKey());
            // The extension comparison ignores case, so "pdf" and "PDF" both pass; a null doc, a
            // deleted file or any other extension gives 404.
            if (doc == null || doc.isFileDeleted() || !"PDF".equalsIgnoreCase(doc.getFileExtension())) {
                return Response.status(Response.Status.NOT_FOUND).build();
            }

            // The path is built from the doc's project key and doc key. A doc record whose file is
            // not on disk is logged as a warning and answered with 404.
            File pdfFile = new File(companyIF.makeDocFilePath(company, doc.getProjObjKey(), doc.getDocObjKey()));
            if (!pdfFile.isFile()) {
                logger.warn("pdf review document file is missing, issue={}, doc={}, path={}", issueObjKey, doc.getDocObjKey(), pdfFile.getPath());
                return Response.status(Response.Status.NOT_FOUND).build();
            }

            // Passing the File lets the JAX-RS runtime stream it as the entity with the PDF
            // content type.
            return Response.ok(pdfFile, "application/pdf").build();
        }
        catch (Exception e) {
            logger.error("fail to get pdf review document, company={}, issue={}", companyKey, issueObjKey, e);
            return Response.status(Response.Status.INTERNAL_SERVER_ERROR).build();
        }
    }

    /**
     * A null result reaches canAccessIssue, which treats it as no access.
     */
    private User getLoginUser(HttpServletRequest req, Company company) {
        return (User) getSubSession(req, company).get("User");
    }

    private boolean canAccessIssue(Company company, User loginUser, int issueObjKey, boolean requireExecutor) throws Exception {
        if (loginUser == null) {
            return false;
        }

        Issue issue = marsIF.getIssue(issueObjKey);
        // The company comparison keeps one company's key from reaching another company's issue by
        // passing an issue key with a different companyKey.
        if (issue == null || issue.getCompanyKey() != company.getCompanyKey()) {
            return false;
        }

        OBSRoot obsRoot = resourceIF.getOBSTree(company.getCompanyKey(), loginUser.getOrgType(), app.isLdapSupport());
        List todoOwners = taskFlowIF.getTodoOwnersByObjKey(company.getCompanyKey(), issueObjKey, 10);
        MarsIssueAuthorizer authorizer;
        // Project issues use the authorizer that also takes the project; the project is looked up
        // by the issue's root key.
        if (issue.isProjIssue()) {
            Project project = projectIF.getProject(company, issue.getRootObjKey());
            authorizer = MarsIssueAuthorizer.getInstance(issue, loginUser, obsRoot, project, todoOwners, marsIF, companyIF);
        }
        else {
            authorizer = MarsIssueAuthorizer.getInstance(issue, loginUser, obsRoot, todoOwners, marsIF, companyIF);
        }
        if (!authorizer.canView()) {
            return false;
        }
        // 편집은 결재 진행 중이고 수퍼유저 또는 결재 실행자일 때만 허용
        if (requireExecutor && (!authorizer.isWorkFlowProcessingAndNotClose() || (!loginUser.isSuperUser() && !authorizer.isWorkFlowExecutor()))) {
            return false;
        }
        return true;
    }
}
