/*
 * Serves the JSON REST endpoints under /v9 for iterations, project statuses, work items, work-item
 * change logs and attachments, each scoped by a companyKey and userKey taken from the path. Each
 * handler forwards its parameters to the iterationIF delegate inherited from ResourceBase; a few
 * also use companyIF, userIF or attachmentIF. Exceptions from those calls are caught and logged.
 * Lookups then fall back to an empty list or a blank Iteration, deletes answer 500, attachment
 * creation throws a 500 WebApplicationException, and download answers 404. The batch POST handlers
 * walk the request list, update entries whose object key is positive, create the rest, and return
 * only the entries whose call did not throw.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.common.ValidationMessage;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Iteration;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.Status;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.ws.rest.data.IterationSummaryRequest;

import java.io.File;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.inject.Singleton;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;

/**
 * As a JAX-RS singleton, one instance serves every request concurrently, and this class adds no
 * per-request fields of its own beyond the static logger.
 */
@Path("/")
@Produces({MediaType.APPLICATION_JSON})
@Singleton
public class IterationResource extends ResourceBase {
    // Static logger shared by all requests; failure details are written here instead of being
    // returned to the caller.
    private static final org.slf4j.Logger _cat = org.slf4j.LoggerFactory.getLogger(TaskResource.class);

    public IterationResource() {

    }

    // Turns null into an empty string so later trim() and equals() calls cannot throw; for example
    // null becomes "", while " Done " is returned unchanged.
    private static String getSafeString(String input) {
        if (input == null) {
            input = "";
        }
        return input;
    }

    // Logs the whole exception at error level, then each ValidationMessage text at warn level. It
    // does not rethrow, so the calling handler falls through to its empty default result.
    private void handleValidationException(ValidationException ve) {
        _cat.error("validation exception occur: ", ve);
        // getMessages() yields an array; it is wrapped in a list only so it can be walked with an
        // iterator.
        Iterator messageIterator = java.util.Arrays.asList(ve.getMessages()).iterator();

        while (messageIterator.hasNext()) {
            ValidationMessage err = (ValidationMessage) messageIterator.next();
            _cat.warn(err.getMessage());
        }

    }

    // Any failure yields an empty list, so a client cannot tell "no iterations" apart from an
    // error.
    @Path("/v9/iteration/hybrid/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    @GET
    public List<Iteration> getHybridIteration(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @PathParam(value = "projObjKey") int projObjKey) {
        try {
            return this.iterationIF.getHybridIteration(companyKey, userKey, projObjKey);
        } catch (ValidationException ve) {
            handleValidationException(ve);
        } catch (Exception e) {
            _cat.error("Fail to get iteration: ", e);
        }
        return new ArrayList();
    }

    // Same contract as the hybrid lookup, but it calls getIteration on the delegate; an error
    // again becomes an empty list.
    @Path("/v9/iteration/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    @GET
    public List<Iteration> getIteration(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @PathParam(value = "projObjKey") int projObjKey) {
        try {
            return this.iterationIF.getIteration(companyKey, userKey, projObjKey);
        } catch (ValidationException ve) {
            handleValidationException(ve);
        } catch (Exception e) {
            _cat.error("Fail to get iteration: ", e);
        }
        return new ArrayList();
    }

    // Shares its path with the POST and DELETE below; JAX-RS picks the handler by HTTP method. The
    // int query parameters bind as 0 when they are absent.
    @Path("/v9/iteration/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @GET
    public Iteration getIteration(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @QueryParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "iterationObjKey") int iterationObjKey) {
        try {
            Optional<Iteration> result = this.iterationIF.getIteration(companyKey, userKey, projObjKey, iterationObjKey);
            // A missing result becomes a freshly constructed Iteration rather than null, so a miss
            // and a failure both return a default object.
            return result.isPresent() ? result.get() : new Iteration();
        } catch (ValidationException ve) {
            handleValidationException(ve);
        } catch (Exception e) {
            _cat.error("Fail to get iteration: ", e);
        }
        return new Iteration();
    }

    @Path("/v9/iteration/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    public List<Iteration> postIteration(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            List<Iteration> request) {
        // Collects only the iterations whose update or create call returned without throwing.
        List<Iteration> output = new ArrayList();
        Iterator iterationIterator = request.iterator();
        while (iterationIterator.hasNext()) {
            Iteration it = (Iteration) iterationIterator.next();
            // A positive key marks an existing iteration to update; 0 or a negative key means
            // create. For example, key 12 is updated and key 0 is created.
            if (it.getIterationObjKey() > 0) {
                try {
                    this.iterationIF.updateIteration(companyKey, userKey, it);
                } catch (Exception e) {
                    _cat.error("fail to update new iteration: ", e);
                    // The continue skips output.add, so the failed item is left out of the
                    // response while later items are still processed; earlier successes are not
                    // undone.
                    continue;
                }
            } else {
                try {
                    this.iterationIF.createIteration(companyKey, userKey, it);
                } catch (Exception e) {
                    _cat.error("fail to create new iteration: ", e);
                    continue;
                }
            }
            // The request object itself is added, so the response shows its state after the
            // delegate call.
            output.add(it);
        }
        _cat.info("num objects: : " + output.size());
        return output;
    }

    @Path("/v9/iteration/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @DELETE
    public Response deleteIteration(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @QueryParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "iterationObjKey") int iterationObjKey) {
        // Builds a stub Iteration carrying only the company, iteration and project keys for the
        // delete call; its other fields keep their constructor defaults.
        try {
            Iteration iteration = new Iteration();
            iteration.setCompanyKey(companyKey);
            iteration.setIterationObjKey(iterationObjKey);
            iteration.setProjObjKey(projObjKey);
            this.iterationIF.deleteIteration(companyKey, userKey, iteration);
            // Returns 200 with no body on success; any exception gives 500 with no body.
            return Response.ok().build();
        } catch (Exception e) {
            _cat.error("Fail to Delete Iteration: ", e);
            return Response.status(500).build();
        }
    }

    @Path("/v9/project/status/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    @GET
    public List<Status> getProjectStatus(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @PathParam(value = "projObjKey") int projObjKey) {
        try {
            return this.iterationIF.getProjectStatusList(companyKey, userKey, projObjKey);
        } catch (ValidationException ve) {
            handleValidationException(ve);
        } catch (Exception e) {
            _cat.error("Fail to get project status: ", e);
        }
        return new ArrayList();
    }

    @Path("/v9/project/status/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    public List<Status> postProjectStatus(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            List<Status> request) {
        // Stays empty if the company, user or resource-bundle lookup fails, because the outer
        // catch then returns it as is.
        List<Status> output = new ArrayList();
        try {
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();
            // The user's localized "completed" label, trimmed, is compared with each status name
            // to decide the completed flag.
            String completed = rb.getString("v9.label.status_name_completed").trim();
            Iterator statusIterator = request.iterator();
            while (statusIterator.hasNext()) {
                Status s = (Status) statusIterator.next();
                // Null names are compared as "" instead of throwing, and surrounding spaces are
                // dropped, so " Completed " matches a label of "Completed".
                String statusName = getSafeString(s.getStatusName()).trim();
                if (s.getStatusObjKey() > 0) {
                    try {
                        // The flag is only ever set to true here; a status whose name does not
                        // match keeps whatever completed value the request sent.
                        if (statusName.equals(completed)) {
                            s.setCompleted(true);
                        }
                        this.iterationIF.updateIterationStatus(companyKey, userKey, s);
                    } catch (Exception e) {
                        _cat.warn("Fail to update iteration status");
                        // The warning omits the exception; the item is skipped and the loop moves
                        // on to the next status.
                        continue;
                    }
                } else {
                    try {
                        if (statusName.equals(completed)) {
                            s.setCompleted(true);
                        }
                        this.iterationIF.createIterationStatus(companyKey, userKey, s);
                    } catch (Exception e) {
                        _cat.warn("Fail to create new status object");
                        continue;
                    }
                }
                output.add(s);
            }
        } catch (Exception e) {
            _cat.error("error:", e);
        }
        return output;
    }

    @Path("/v9/project/status/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @DELETE
    public Response deleteProjectStatus(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @QueryParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "statusObjKey") int statusObjKey) {
        try {
            // Stub Status holding only company, project and status keys for the delete call.
            // Failures return 500 without being logged.
            Status status = new Status();
            status.setCompanyKey(companyKey);
            status.setProjObjKey(projObjKey);
            status.setStatusObjKey(statusObjKey);
            this.iterationIF.deleteIterationStatus(companyKey, userKey, status);
            return Response.ok().build();
        } catch (Exception e) {
            return Response.status(500).build();
        }
    }

    @Path("/v9/project/status/default/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    @POST
    public List<Status> createDefaultProjectStatus(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @PathParam(value = "projObjKey") int projObjKey) {

        // Creates the defaults, then answers with the list as re-read from getProjectStatusList
        // rather than only the created entries. If either step throws, the result is an empty
        // list, even when creation has already succeeded.
        try {
            this.iterationIF.createDefaultIterationStatus(companyKey, userKey, projObjKey);
            return this.iterationIF.getProjectStatusList(companyKey, userKey, projObjKey);
        } catch (Exception e) {
            _cat.error("Fail to Create Default Status", e);
            return new ArrayList();
        }

    }

    @Path("/v9/iteration/status/workitem/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    @GET
    public List<WorkItem> getWorkItem(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @PathParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "iterationObjKey") int iterationObjKey,
            @QueryParam(value = "statusObjKey") int statusObjKey) {
        // iterationObjKey and statusObjKey come from the query string and bind as 0 when omitted.
        try {
            return this.iterationIF.getIterationWorkItem(companyKey, userKey, projObjKey, iterationObjKey, statusObjKey);
        } catch (ValidationException ve) {
            handleValidationException(ve);
        } catch (Exception e) {
            _cat.warn("fail to get workitem: ", e);
        }
        return new ArrayList();
    }

    // Same upsert-and-skip pattern as postIteration, passing the constant 25 as the third delegate
    // argument. postTaskWorkItem below is identical except that it passes 3.
    @Path("/v9/iteration/workitem/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    public List<WorkItem> postWorkItem(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            List<WorkItem> request) {
        List<WorkItem> output = new ArrayList();
        Iterator workItemIterator = request.iterator();
        while (workItemIterator.hasNext()) {
            WorkItem item = (WorkItem) workItemIterator.next();
            if (item.getWorkItemObjKey() > 0) {
                try {
                    this.iterationIF.updateWorkItem(companyKey, userKey, 25, item);
                } catch (Exception e) {
                    // The failure is printed to stderr and also logged before the item is skipped.
                    e.printStackTrace();
                    _cat.warn("Fail to update workitem: ", e);
                    continue;
                }
            } else {
                try {
                    this.iterationIF.createWorkItem(companyKey, userKey, 25, item);
                } catch (Exception e) {
                    e.printStackTrace();
                    _cat.warn("Fail to create new workitem object: ", e);
                    continue;
                }
            }
            output.add(item);
        }
        return output;
    }

    // Mirrors postWorkItem under /v9/task, with the constant 3 passed to updateWorkItem and
    // createWorkItem instead of 25.
    @Path("/v9/task/workitem/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    public List<WorkItem> postTaskWorkItem(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            List<WorkItem> request) {
        List<WorkItem> output = new ArrayList();
        Iterator workItemIterator = request.iterator();
        while (workItemIterator.hasNext()) {
            WorkItem item = (WorkItem) workItemIterator.next();
            if (item.getWorkItemObjKey() > 0) {
                try {
                    this.iterationIF.updateWorkItem(companyKey, userKey, 3, item);
                } catch (Exception e) {
                    e.printStackTrace();
                    _cat.warn("Fail to update workitem: ", e);
                    continue;
                }
            } else {
                try {
                    this.iterationIF.createWorkItem(companyKey, userKey, 3, item);
                } catch (Exception e) {
                    e.printStackTrace();
                    _cat.warn("Fail to create new workitem object: ", e);
                    continue;
                }
            }
            output.add(item);
        }
        return output;
    }

    @Path("/v9/iteration/workitem/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @DELETE
    public Response deleteWorkItem(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @QueryParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "workItemObjKey") int workItemObjKey) {
        try {
            // Deletes by project and work-item key. Any exception is logged and mapped to a bare
            // 500.
            this.iterationIF.deleteIterationWorkItem(companyKey, userKey, projObjKey, workItemObjKey);
            return Response.ok().build();
        } catch (Exception e) {
            _cat.error("Fail to Delete WorkItem: ", e);
            return Response.status(500).build();
        }
    }

    @Path("/v9/iteration/workitem/modlog/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @GET
    @Consumes({MediaType.APPLICATION_JSON})
    public List<ModLog> getWorkItemChangeLog(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @QueryParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "workItemObjKey") int workItemObjKey) {
        // Any failure is logged with the work-item key and yields an empty list.
        try {
            return this.iterationIF.getWorkItemModLog(companyKey, userKey, projObjKey, workItemObjKey);
        } catch (Exception e) {
            _cat.warn("Fail to get modlog for " + workItemObjKey, e);
        }
        return new ArrayList();
    }

    // Shares its Java name with the GET handler above, but JAX-RS routes this one by its distinct
    // path and by POST. The filter criteria arrive in the JSON request body.
    @Path("/v9/iteration/summary/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    public List<WorkItem> getWorkItem(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @PathParam(value = "projObjKey") int projObjKey,
            IterationSummaryRequest request) {
        try {
            return this.iterationIF.getProjectWorkItemSummary(companyKey, userKey, projObjKey, request);
        } catch (ValidationException ve) {
            handleValidationException(ve);
        } catch (Exception e) {
            _cat.warn("fail to get workitem: ", e);
        }
        return new ArrayList();
    }

    @Path("/v9/iteration/workitem/attachment/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}/{workItemObjKey: [0-9]+}")
    @GET
    public List<Attachment> getWorkItemAttachments(
            @PathParam("companyKey") int companyKey,
            @PathParam("userKey") int userKey,
            @PathParam("projObjKey") int projObjKey,
            @PathParam("workItemObjKey") int workItemObjKey
    ) {
        try {
            // Lists the attachments of one work item; an error yields an empty list.
            return this.iterationIF.getWorkItemAttachments(companyKey, userKey, projObjKey, workItemObjKey);
        } catch (Exception e) {
            _cat.error("Fail to get attachments for " + workItemObjKey, e);
        }
        return new ArrayList();
    }

    // The same multipart field "file" is bound three ways (raw stream, body part and
    // content-disposition metadata), and all three go to the delegate unchanged.
    @Path("/v9/iteration/workitem/attachment/upload/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}/{workItemObjKey: [0-9]+}")
    @POST
    public Attachment uploadWorkItemAttachment(
            @PathParam("companyKey") int companyKey,
            @PathParam("userKey") int userKey,
            @PathParam("projObjKey") int projObjKey,
            @PathParam("workItemObjKey") int workItemObjKey,
            @FormDataParam("file") InputStream fileInputStream,
            @FormDataParam("file") FormDataBodyPart fileContent,
            @FormDataParam("file") FormDataContentDisposition fileMetaData
    ) {
        try {
            return this.iterationIF.uploadWorkItemAttachment(companyKey, userKey, projObjKey, workItemObjKey, fileInputStream, fileContent, fileMetaData);
        } catch (Exception e) {
            _cat.warn("Fail to upload file for " + workItemObjKey, e);
        }
        // Reached only when the delegate throws, so the failure surfaces to the client as HTTP 500
        // instead of a null body.
        throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
    }

    @Path("/v9/iteration/workitem/attachment/url/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}/{workItemObjKey: [0-9]+}")
    @POST
    @Consumes({MediaType.APPLICATION_JSON})
    public Attachment createWorkItemUrlAttachment(
            @PathParam("companyKey") int companyKey,
            @PathParam("userKey") int userKey,
            @PathParam("projObjKey") int projObjKey,
            @PathParam("workItemObjKey") int workItemObjKey,
            Attachment attachment
    ) {
        try {
            // Stores an attachment described by the JSON body for the work item; the error
            // handling is the same as the file upload.
            return this.iterationIF.createWorkItemURLAttachment(companyKey, userKey, projObjKey, workItemObjKey, attachment);
        } catch (Exception e) {
            _cat.warn("Fail to upload file for " + workItemObjKey, e);
        }
        throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);
    }

    @Path("/v9/iteration/workitem/attachment/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @DELETE
    public Response deleteWorkItemAttachment(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @QueryParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "attachmentObjKey") int attachmentObjKey) {

        try {
            // Deletes by project and attachment key; failures return 500 without being logged.
            this.iterationIF.deleteWorkItemAttachment(companyKey, userKey, projObjKey, attachmentObjKey);
            return Response.ok().build();
        } catch (Exception e) {
            return Response.status(500).build();
        }
    }

    @Path("/v9/iteration/workitem/attachment/download/{companyKey: [0-9]+}/{userKey: [0-9]+}/{projObjKey: [0-9]+}/{workItemObjKey: [0-9]+}")
    @GET
    @Consumes({MediaType.MULTIPART_FORM_DATA})
    public Response downloadAttachment(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @PathParam(value = "projObjKey") int projObjKey,
            @PathParam(value = "workItemObjKey") int workItemObjKey,
            @QueryParam(value = "attachmentObjKey") int attachmentObjKey) {
        try {
            // The user is looked up only to log who downloaded the file; if any of these lookups
            // throws, the response is 404.
            Company company = this.companyIF.findCompany(companyKey);
            User user = this.userIF.getUserByUserKey(company, userKey);
            Attachment attachment = this.attachmentIF.getAttachment(attachmentObjKey);
            // The stored file is named by the attachment key inside the company's attachment
            // directory; for a directory "/data/att" and key 57, the path is "/data/att/57".
            String fsPath = Paths.get(this.companyIF.getCompanyAttachmentDir(company), String.valueOf(attachmentObjKey)).toString();
            File file = new File(fsPath);
            // Reads the whole file into memory and sends it as the response entity.
            byte[] fileContent = Files.readAllBytes(file.toPath());
            Response.ResponseBuilder builder = Response.ok(fileContent);
            // URLEncoder applies form encoding, which turns spaces into "+"; the replaceAll
            // rewrites them as %20, so "my report.pdf" becomes "my%20report.pdf".
            String fileName = URLEncoder.encode(attachment.getFileName(), StandardCharsets.UTF_8).replaceAll("\\+", "%20");
            _cat.info("user: " + user.getUserID() + " download file: " + fileName);
            // The stored MIME type is sent with a UTF-8 charset appended, e.g. "text/plain;
            // charset=UTF-8".
            builder.header("Content-Type", attachment.getMimeType() + "; charset=UTF-8");
            builder.header("Content-Disposition", "attachment; filename=" + fileName);
            return builder.build();
        } catch (Exception e) {
            // Any failure, including a missing file or a failed lookup, is logged and answered
            // with 404.
            _cat.warn("Fail to get preview image on file system: " + e.toString());
            _cat.error("error:", e);
            return Response.status(404).build();
        }
    }

    @Path("/v9/task/workitem/getdata/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @GET
    public List<WorkItem> getWorkItemByTask(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @QueryParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "taskObjKey") int taskObjKey,
            @QueryParam(value = "show_archived") String show_archived) {
        try {
            // An absent show_archived parameter becomes "", so archived items stay hidden unless
            // the caller sends "Y" or "y".
            show_archived = getSafeString(show_archived);
            boolean finalShowArchivedFlag = "Y".equalsIgnoreCase(show_archived);
            // Keeps every item when the flag is set, otherwise only non-archived items, and then
            // sorts them by ascending id. For example, ids 7, 3 and 5 are returned as 3, 5, 7.
            return this.iterationIF.getWorkItemByTask(companyKey, userKey, projObjKey, taskObjKey).stream()
                    .filter(workItem -> !workItem.isArchived() || finalShowArchivedFlag)
                    .sorted((workItem1, workItem2) -> workItem1.getId() - workItem2.getId())
                    .collect(Collectors.toList());
        } catch (ValidationException ve) {
            handleValidationException(ve);
        } catch (Exception e) {
            _cat.warn("fail to get workitem: ", e);
        }
        return new ArrayList<>();
    }

    @Path("/v9/workitem/attachment/getdata/{companyKey: [0-9]+}/{userKey: [0-9]+}")
    @GET
    public List<Attachment> getWorkItemAttachmentsByWorkItemObjKey(
            @PathParam(value = "companyKey") int companyKey,
            @PathParam(value = "userKey") int userKey,
            @QueryParam(value = "projObjKey") int projObjKey,
            @QueryParam(value = "taskObjKey") int taskObjKey,
            @QueryParam(value = "workItemObjKey") int workItemObjKey
    ) {
        // Starts as an empty list so that a caught exception still returns a non-null, empty
        // response.
        List<Attachment> attachmentsList = new ArrayList<>();
        try {
            // The delegate takes workItemObjKey first, followed by companyKey, userKey and
            // projObjKey.
            attachmentsList = this.iterationIF.getWorkItemAttachmentsByWorkItemObjKey(workItemObjKey, companyKey, userKey, projObjKey);
        } catch (ValidationException ve) {
            handleValidationException(ve);
        } catch (Exception e) {
            e.printStackTrace();
            _cat.warn("fail to get workitem: ", e);
        }
        return attachmentsList;
    }

}
