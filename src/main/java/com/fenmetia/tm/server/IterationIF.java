/*
 * Declares the iteration service, which covers project iterations, the statuses of each iteration
 * with work-item counts and color tags, and work items with their mod logs and attachments. Most
 * methods are scoped by company key and project key and take the logged-in user's key. Most also
 * declare ValidationException and ServerException, so callers must handle both.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Iteration;
import com.fenmetia.tm.data.ModLog;
import com.fenmetia.tm.data.MyWorkItem;
import com.fenmetia.tm.data.Status;
import com.fenmetia.tm.data.StatusColorTag;
import com.fenmetia.tm.data.StatusWorkItemCount;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkItem;
import com.fenmetia.tm.ws.rest.data.IterationSummaryRequest;

import java.io.InputStream;
import java.util.List;
import java.util.Optional;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;

public interface IterationIF extends IFServer {
    /**
     * Unlike most methods here, this one and copyStatus take no user key and declare no checked
     * exceptions.
     */
    void createDefaultIterationStatus(int companyKey, int projectKey, int iterationKey);

    /**
     * Statuses go from originIterationKey to newIterationKey, so swapping the two arguments
     * reverses the copy.
     */
    void copyStatus(int companyKey, int projectKey, int originIterationKey, int newIterationKey);

    /**
     * The plain and Simple variants have identical signatures and both return Status lists for the
     * whole project, not for one iteration.
     */
    List<Status> getProjectStatusList(int companyKey, int projectKey, int loginUserKey) throws ValidationException, ServerException;

    List<Status> getProjectStatusListSimple(int companyKey, int projectKey, int loginUserKey) throws ValidationException, ServerException;

    /**
     * This overload returns Optional, so callers must handle an absent iteration instead of
     * checking for null; the overload below returns every iteration as a list.
     */
    Optional<Iteration> getIteration(int companyKey, int projectKey, int iterationKey, int loginUserKey) throws ValidationException, ServerException;

    List<Iteration> getIteration(int companyKey, int projectKey, int loginUserKey) throws ValidationException, ServerException;

    Iteration createIteration(int companyKey, int projectKey, Iteration iteration) throws ValidationException, ServerException;

    Iteration updateIteration(int companyKey, int projectKey, Iteration iteration) throws ValidationException, ServerException;

    /**
     * Deletion takes the whole Iteration object and no project key.
     */
    void deleteIteration(int companyKey, int loginUserKey, Iteration iteration) throws ValidationException, ServerException;

    List<Iteration> getHybridIteration(int companyKey, int projectKey, int loginUserKey) throws ValidationException, ServerException;

    /**
     * Counts and color tags are requested per iteration, keyed by company, project and iteration.
     */
    List<StatusWorkItemCount> getStatusWorkItemCount(int companyKey, int projectKey, int iterationKey) throws ValidationException, ServerException;

    List<StatusColorTag> getStatusColorTag(int companyKey, int projectKey, int iterationKey) throws ValidationException, ServerException;

    Status createIterationStatus(int companyKey, int projectKey, Status status) throws ValidationException, ServerException;

    Status updateIterationStatus(int companyKey, int projectKey, Status status) throws ValidationException, ServerException;

    void deleteIterationStatus(int companyKey, int projectKey, Status status) throws ValidationException, ServerException;

    /**
     * The int type argument also appears in the delete, mod-log and attachment methods, so the
     * same type code must be passed to each of them for one work item.
     */
    List<WorkItem> getIterationWorkItem(int companyKey, int projectKey, int iterationKey, int loginUserKey, int type) throws ValidationException, ServerException;
    /**
     * This lookup is by user alone across the company, with no project or iteration key, and
     * returns MyWorkItem rather than WorkItem.
     */
    List<MyWorkItem> getIterationWorkItemByUser(int companyKey, int loginUserKey) throws ValidationException, ServerException;

    /**
     * Indexing takes a User object rather than a key and declares no checked exceptions.
     */
    void createIndex(WorkItem workItem, int companyKey, User loginUser);

    WorkItem createWorkItem(int companyKey, int projectKey, int loginUserKey, WorkItem workItem) throws ValidationException, ServerException;

    WorkItem updateWorkItem(int companyKey, int projectKey, int loginUserKey, WorkItem workItem) throws ValidationException, ServerException;

    void deleteIterationWorkItem(int companyKey, int loginUserKey, int type, int workItemKey) throws ValidationException, ServerException;

    List<ModLog> getWorkItemModLog(int companyKey, int loginUserKey, int type, int workItemKey) throws ValidationException, ServerException;

    List<Attachment> getWorkItemAttachments(int companyKey, int loginUserKey, int type, int workItemKey) throws ValidationException, ServerException;

    /**
     * The stream, body part and content disposition come from a Jersey multipart form field and
     * are passed along together.
     */
    Attachment uploadWorkItemAttachment(int companyKey, int loginUserKey, int type, int workItemKey, final InputStream fileInputStream,
                                        final FormDataBodyPart bodyPart, final FormDataContentDisposition fileData) throws ValidationException, ServerException;

    /**
     * URL attachments take a project key but no type code, unlike file uploads.
     */
    Attachment createWorkItemURLAttachment(int companyKey, int projectKey, int loginUserKey, int workItemKey, Attachment attachment) throws ValidationException, ServerException;

    void deleteWorkItemAttachment(int companyKey, int loginUserKey, int type, int attachmentKey) throws ValidationException, ServerException;

    /**
     * Work items can also be fetched by task key within a project.
     */
    List<WorkItem> getWorkItemByTask(int companyKey, int projectKey, int loginUserKey, int taskKey) throws ValidationException, ServerException;

    /**
     * Takes only the company key and a key named userKey, returns Optional, and declares no
     * checked exceptions.
     */
    Optional<WorkItem> getWorkItem(int companyKey, int userKey);

    /**
     * The ObjKey variants identify a work item by task key plus workItemObjKey instead of by type
     * code and work-item key.
     */
    WorkItem getSingleWorkItemByWorkItemObjKey(int companyKey, int projectKey, int taskKey, int loginUserKey, int workItemObjKey) throws ValidationException, ServerException;

    List<Attachment> getWorkItemAttachmentsByWorkItemObjKey(int companyKey, int taskKey, int loginUserKey, int workItemObjKey) throws ValidationException, ServerException;

    /**
     * Filtering comes from the REST-layer IterationSummaryRequest.
     */
    List<WorkItem> getProjectWorkItemSummary(int companyKey, int projectKey, int loginUserKey, IterationSummaryRequest req) throws ValidationException, ServerException;
}
