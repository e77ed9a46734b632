/*
 * Exposes REST endpoints that list, upload, download, base64-encode and delete attachments
 * belonging to a parent object within a company, delegating storage and rules to attachmentIF,
 * companyIF, userIF and marsIF. Both upload handlers collect form fields into a FormSetting,
 * optionally add a stored file, and pass them to createAttachmentCommon. They then turn the
 * returned ValidationException into localized messages with an isOk flag of Y or N. Downloads
 * locate the stored file by appending the attachment key to the company attachment directory. Most
 * failures come back as an isOk N JSON body rather than an HTTP error, except in listing, the 404
 * and 500 download responses, and delete, which catches nothing around its lookups.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.MeetingMinutes;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.annotation.security.PermitAll;
import javax.inject.Singleton;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.glassfish.jersey.media.multipart.FormDataParam;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@Path("/")
@Produces(MediaType.APPLICATION_JSON)
@Singleton
public class AttachmentResource extends ResourceBase {

    private static final Logger _cat = LoggerFactory.getLogger(AttachmentResource.class);
    /**
     * Reason codes placed in the JSON body of the 404 and 500 responses from getAttachment.
     */
    public static final String ATTACHMENT_NOT_FOUND = "ATTACHMENT_NOT_FOUND";
    public static final String ATTACHMENT_READ_FAILED = "ATTACHMENT_READ_FAILED";
    /**
     * Supplies the number used as the stored file name in the app upload handler.
     */
    @Autowired
    private GenKey genKey;

    /**
     * Returns the parent's own attachments, plus those of related meeting objects for parent types
     * 18 and 17, merged into one list ordered by creation time, oldest first.
     */
    @GET
    @Path("/attachments/{parentObjKey: [0-9]*}/{parentType: [0-9]*}")
    public final List<Attachment> getAttachments(@PathParam("parentObjKey") final int parentObjKey,
            @PathParam("parentType") final int parentType) {

        List<Attachment> attachments = new ArrayList<Attachment>();
        try {

            // Negative keys are answered with 404 before any lookup.
            if (parentObjKey<0 || parentType <0) throw new WebApplicationException(Response.Status.NOT_FOUND);

            attachments = attachmentIF.getAttachments(parentObjKey,parentType);

            //add attachment for minute & general_discussion
            if (parentType==18) {
                //minute
                MeetingMinutes mm = marsIF.getMeetingMinutes(parentObjKey);
                // For example, parentObjKey 5 with type 18 gathers the attachments of (5, 18),
                // then those of (instanceID, 17) and (meetingObjKey, 16) taken from the minutes
                // record.
                attachments.addAll(attachmentIF.getAttachments(mm.getInstanceID(),17));
                //general discussion
                attachments.addAll(attachmentIF.getAttachments(mm.getMeetingObjKey(),16));
            } else if (parentType==17) {
                //general discussion
                MeetingInstanceBase mi = marsIF.getMeetingInstanceBase(parentObjKey);
                attachments.addAll(attachmentIF.getAttachments(mi.getMeetingObjKey(),16));
            }

            // Sorting runs after all sources are merged, so items from different parents
            // interleave by createdAt. A null createdAt would throw inside compare.
            Collections.sort(attachments, new Comparator<Attachment>() {
                @Override
                public int compare(final Attachment first, final Attachment second) {
                    return first.getCreatedAt().compareTo(second.getCreatedAt());
                }
            });

            _cat.info("getAttachments return " + attachments.size());
        } catch (NullPointerException ne){
            _cat.warn("attachments not found!", ne);
        } catch (ServerException se){
            _cat.warn(String.format("get attachments fail! parentObjKey:%d, parentType:%d" , parentObjKey, parentType), se);
            throw new WebApplicationException(Response.Status.INTERNAL_SERVER_ERROR);            
        }
        return attachments;
    }

    /**
     * Web upload: either records a link, when url is sent, or hands the raw stream to
     * attachmentIF.getUploadedFile, which reads and stores the file.
     */
    @POST
    @Path("/companies/{company_key: [0-9]*}/attachment/upload")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public final String uploadAttachment(
            @PathParam("company_key") final int companyKey,
            @FormDataParam("userKey") final int userKey,
            @FormDataParam("projObjKey") final int projObjKey,
            @FormDataParam("parentObjKey") final int parentObjKey,
            @FormDataParam("parentType") final int parentType,
            @FormDataParam("urlName") final String urlName,
            @FormDataParam("url") final String url,
            @FormDataParam("file") final InputStream uploadedInputStream,
            @FormDataParam("file") final FormDataContentDisposition fileDetail,
            @FormDataParam("file") final FormDataBodyPart fileBody,
            @Context final HttpServletRequest request) {

        // Stays empty unless a caught exception sets it, so a JSONException below yields an isOk N
        // reply with an empty exception.
        String exceptionMessage = "";
        try {

            FormSetting requestFS = new FormSetting();
            requestFS.put("projObjKey", Integer.toString(projObjKey));
            requestFS.put("parentObjKey", Integer.toString(parentObjKey));
            requestFS.put("parentType", Integer.toString(parentType));
            requestFS.put("parentType", Integer.toString(parentType));
            requestFS.put("urlName", urlName);
            // Adding url only when it is non-null is what lets containsKey("url") below choose
            // between a link and a file upload.
            if (url != null) {
                requestFS.put("url", url);
            }

            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            UploadedFile file = null;
            if (requestFS.containsKey("url") == false) {
                // The whole request's declared length, which can be -1 when unknown, is passed
                // along with the stream.
                int contentLength = request.getContentLength();
                file = attachmentIF.getUploadedFile(company, uploadedInputStream, fileDetail, fileBody, contentLength);
            }


            // The pair holds the JSON reply built so far and any validation errors collected while
            // creating the attachment.
            Map.Entry<JSONObject, ValidationException> entry = attachmentIF.createAttachmentCommon(company, user, requestFS, file);
            JSONObject jsonObject = entry.getKey();
            ValidationException ve = entry.getValue();

            try {
                CtuResourceBundle rb = user.getResourceBundle();

                // Messages are resolved with the uploading user's bundle. An empty list means the
                // attachment was created.
                JSONArray msgList = TMWMUtil.produceValidationExceptionMessages(rb, ve);
                if (msgList.length() == 0) {
                    jsonObject.put("isOk", "Y");
                } else {
                    jsonObject.put("msg", msgList);
                    jsonObject.put("isOk", "N");
                }
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (FileSizeLimitException e) {
            exceptionMessage = e.toString();
        } catch (ServerException e) {
            exceptionMessage = e.toString();
        }

        // Fallback reply for the caught exceptions, carrying the exception's toString text.
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("isOk", "N");
            String exceptionName = "exception";
            jsonObj.put(exceptionName, exceptionMessage);
        } catch (JSONException e) {
        }
        return jsonObj.toString();
    }

    // upload from ios/android app
    @POST
    @Path("/companies/{company_key: [0-9]*}/attachment/appupload")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_JSON)
    public final String uploadAttachment(
            @PathParam("company_key") final int companyKey,
            @FormDataParam("userKey") final int userKey,
            @FormDataParam("projObjKey") final int projObjKey,
            @FormDataParam("parentObjKey") final int parentObjKey,
            @FormDataParam("parentType") final int parentType,
            @FormDataParam("urlName") final String urlName,
            @FormDataParam("url") final String url,
            @FormDataParam("filename") String filename,
            @FormDataParam("compress") String compress,
        	@FormDataParam("file") final InputStream uploadedInputStream,
            @FormDataParam("file") final FormDataContentDisposition fileDetail,
            @FormDataParam("file") final FormDataBodyPart fileBody,
            @Context final HttpServletRequest request) {

        String exceptionMessage = "";
        try {

            FormSetting requestFS = new FormSetting();
            requestFS.put("projObjKey", Integer.toString(projObjKey));
            requestFS.put("parentObjKey", Integer.toString(parentObjKey));
            requestFS.put("parentType", Integer.toString(parentType));
            requestFS.put("parentType", Integer.toString(parentType));
            requestFS.put("urlName", urlName);
            requestFS.put("compress", compress);
            if (url != null) {
                requestFS.put("url", url);
            }

            Company company = companyIF.findCompany(companyKey);
            User user = userIF.getUserByUserKey(company, userKey);
            UploadedFile file = null;
            if (requestFS.containsKey("url") == false) {
                int contentLength = request.getContentLength();
                String saveInFolder = companyIF.getCompanyAttachmentDir(company);
                String saveAsFilename = String.valueOf(genKey.genKey("attachment_obj_key"));
                String fullFilePathName = saveInFolder + "/" + saveAsFilename;
                // Rejects before writing anything when the declared request length, which counts
                // the whole multipart body, exceeds the limit. An unknown length of -1 passes this
                // check.
                if (contentLength > app.getMaxAttachmentSize()) {
                    throw FileSizeLimitException.getInstance();
                }
                long written;
                try {
                    // The bounded stream lets at most max + 1 bytes through. With a limit of
                    // 10,000,000, any larger body copies exactly 10,000,001 bytes, which is enough
                    // to detect the overflow without writing the whole stream. Files.copy fails if
                    // the target already exists.
                    written = Files.copy(new BoundedInputStream(uploadedInputStream, app.getMaxAttachmentSize() + 1L), Paths.get(fullFilePathName));
                    _cat.info("save uploaded file as " + fullFilePathName);
                } catch (IOException e) {
                    throw new ServerException(e);
                }
                // Anything over the limit is deleted from disk before the rejection, so oversized
                // files are not left behind.
                if (written > app.getMaxAttachmentSize()) {
                    new File(fullFilePathName).delete();
                    throw FileSizeLimitException.getInstance();
                }
            	// A filename sent by the client wins. Otherwise the name comes from the content
            	// disposition, trimmed and then stripped of quotes, so ' "a.pdf"' becomes 'a.pdf'.
            	if (filename == null || filename.isEmpty()) {
            		filename = fileDetail.getFileName().trim().replace("\"", "");
            	}
                // The stored file is described by the part's media type and the chosen filename,
                // which is passed for both name arguments.
                file = new UploadedFile(new File(fullFilePathName),
                						fileBody.getMediaType().toString(),
                						filename,
                						filename);
            }

            Map.Entry<JSONObject, ValidationException> entry = attachmentIF.createAttachmentCommon(company, user, requestFS, file);
            JSONObject jsonObject = entry.getKey();
            ValidationException ve = entry.getValue();

            try {
                CtuResourceBundle rb = user.getResourceBundle();

                JSONArray msgList = TMWMUtil.produceValidationExceptionMessages(rb, ve);
                if (msgList.length() == 0) {
                    jsonObject.put("isOk", "Y");
                } else {
                    jsonObject.put("msg", msgList);
                    jsonObject.put("isOk", "N");
                }
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (FileSizeLimitException e) {
            exceptionMessage = e.toString();
        } catch (ServerException e) {
            exceptionMessage = e.toString();
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("isOk", "N");
            String exceptionName = "exception";
            jsonObj.put(exceptionName, exceptionMessage);
        } catch (JSONException e) {
        }
        return jsonObj.toString();
    }

    /**
     * Open to any caller, so a client can check the limit before uploading.
     */
    @GET
    @PermitAll
    @Path("/attachment/max_attachment_size")
    @Produces(MediaType.APPLICATION_JSON)
    public final String getAttachmentFileSizeLimit() {
        JSONObject output = new JSONObject();
        // Put first as a default, so the reply still carries -1 if reading the limit throws.
        output.put("maxAttachmentSize", -1);
        try {
            output.put("maxAttachmentSize", app.getMaxAttachmentSize());
        } catch (Exception e) {
        }

        return output.toString();
    }

    /**
     * Streams the stored file with its saved name and MIME type. A nonzero download value adds
     * "attachment; " to the Content-Disposition, and zero sends only the filename.
     */
    @GET
    @Path("/companies/{company_key: [0-9]*}/attachment/{attachment_obj_key: [0-9]*}/{download: [0-9]*}")
    @Consumes
    @Produces
    public final Response getAttachment(
            @PathParam("company_key") final int companyKey,
            @PathParam("attachment_obj_key") final int attachmentObjKey,
            @PathParam("download") final int download) {

        try {
            // Checking existence first gives a missing key a 404 JSON reply instead of the generic
            // 500.
            if (attachmentIF.getAttachment(attachmentObjKey) == null) {
                _cat.warn("getAttachment: attachment {} does not exist", attachmentObjKey);
                return Response.status(Response.Status.NOT_FOUND).
                        type(MediaType.APPLICATION_JSON).
                        entity(new JSONObject().put("isOk", "N").
                                put("reason", ATTACHMENT_NOT_FOUND).put("attachmentObjKey", attachmentObjKey).toString()).
                        build();
            }

            Company company = companyIF.findCompany(companyKey);
            Attachment attach = attachmentIF.getAttachment(attachmentObjKey);

            String fileName = attach.getFileName();
            String mimeType = attach.getMimeType();

            // Splits at the first slash only, so "image/svg+xml" gives "image" and "svg+xml". A
            // value without a slash has no second part, so index 1 throws, and the catch turns
            // that into the 500 reply.
            String[] mimeTypeParts = mimeType.split("/", 2);
            // The key is appended directly to the directory string, with no separator added here.
            String filePath = companyIF.getCompanyAttachmentDir(company) + attachmentObjKey;
            File file = new File(filePath);


            StringBuilder sb = new StringBuilder();
            MediaType mediaType = new MediaType(mimeTypeParts[0], mimeTypeParts[1]);
            if (download != 0) {
                sb.append("attachment; ");
            }
            // Backslashes are escaped before quotes, so the backslashes added for quotes are not
            // doubled. A name like a"b becomes filename="a\"b".
            sb.append("filename=\"").append(fileName.replace("\\", "\\\\").replace("\"", "\\\"")).append("\"");
            // The File is handed over as the entity and read when the response is written.
            Response.ResponseBuilder response = Response.ok(file);
            response.
                    header("Content-Disposition", sb.toString()).
                    type(mediaType);

            return response.build();
        } catch (final RuntimeException e) {
            _cat.error("Fail to do getAttachment.", e);
        }
        return Response.serverError().
                type(MediaType.APPLICATION_JSON).
                entity(new JSONObject().put("isOk", "N").
                        put("reason", ATTACHMENT_READ_FAILED).
                        put("attachmentObjKey", attachmentObjKey).toString()).build();
    }


    /**
     * Returns the attachment's metadata together with the whole file, base64-encoded in memory
     * under the key "64baseCode". Every failure, including a missing attachment, becomes an isOk N
     * reply with the exception text.
     */
    @GET
    @Path("/companies/{company_key: [0-9]*}/attachment/{attachment_obj_key: [0-9]*}/encode")
    @Consumes
    @Produces(MediaType.APPLICATION_JSON)
    public final String getEncodedAttachment(
            @PathParam("company_key") final int companyKey,
            @PathParam("attachment_obj_key") final int attachmentObjKey) {
        String exceptionMessage = "";
        try {
            if (attachmentIF.getAttachment(attachmentObjKey) == null) {
                throw new ServerException(MessageFormat.format("Attachment {0} does not exist.", attachmentObjKey));
            }

            Company company = companyIF.findCompany(companyKey);
            Attachment attachment = attachmentIF.getAttachment(attachmentObjKey);

            ObjectMapper oMapper = new ObjectMapper();
            // Jackson turns the attachment's bean properties into a map, which JSONObject can nest
            // as an object.
            Map<String, Object> attachmentMap = oMapper.convertValue(attachment, new TypeReference<Map<String, Object>>() {});

            String filePath = companyIF.getCompanyAttachmentDir(company) + attachmentObjKey;

            File file = new File(filePath);
            // The whole file is read into memory, and encoding grows it by a third: 3,000 bytes
            // become 4,000 characters.
            byte[] encoded = Base64.encodeBase64(FileUtils.readFileToByteArray(file));

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("isOk", "Y");

            jsonObj.put("attachment", attachmentMap);
            // Base64 output is plain ASCII, so decoding it with the default charset keeps the text
            // intact.
            jsonObj.put("64baseCode", new String(encoded));


            return jsonObj.toString();
        } catch (JSONException | IOException | ServerException e) {
            exceptionMessage = e.toString();
        } catch (RuntimeException e) {
            exceptionMessage = e.toString();
        }

        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("isOk", "N");
            jsonObj.put("exception", exceptionMessage);
        } catch (JSONException e) {
        }
        return jsonObj.toString();
    }

    /**
     * Deletion and its checks are done by deleteAttachmentCommon. Exceptions from the company
     * lookup or the delete call are not caught here and propagate to JAX-RS.
     */
    @DELETE
    @Path("/companies/{company_key: [0-9]*}/user/{userKey: [0-9]*}/attachment/{attachmentObjKey: [0-9]*}/delete")
    @Consumes
    @Produces(MediaType.APPLICATION_JSON)
    public final String deleteAttachment(
            @PathParam("company_key") final int companyKey,
            @PathParam("userKey") final int userKey,
            @PathParam("attachmentObjKey") final int attachmentObjKey) {

        FormSetting requestFS = new FormSetting();
        requestFS.put("attachmentObjKey", Integer.toString(attachmentObjKey));

        Company company = companyIF.findCompany(companyKey);
        Map.Entry<JSONObject, ValidationException> entry = attachmentIF.deleteAttachmentCommon(company, userKey, requestFS);

        JSONObject jsonObject = entry.getKey();
        ValidationException ve = entry.getValue();

        // Messages are always rendered in the US locale for this company, not in the user's own
        // language as the upload handlers do.
        CtuResourceBundle rbUS = CtuResourceBundle.getCtuResourceBundle("message", HttpLanguage.getUS().getLocale(), companyKey);

        try {
            JSONArray msgList;
            msgList = TMWMUtil.produceValidationExceptionMessages(rbUS, ve);
            if (msgList.length() == 0) {
                jsonObject.put("isOk", "Y");
            } else {
                jsonObject.put("msg", msgList);
                jsonObject.put("isOk", "N");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
