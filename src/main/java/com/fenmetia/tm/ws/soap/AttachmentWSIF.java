/*
 * Exposes attachment lookups as web-service operations that return strings: a JSON listing of one
 * parent entity's attachments, and the Base64 text of a single stored attachment file. Both
 * operations first pass the caller's token to checkSecurity and stop on a negative result. The
 * listing fetches attachments through attachmentIF and converts each one with serialize. Reading
 * content resolves the company's attachment directory through companyIF and reads the file named
 * by the attachment key. Failures are reported inside the returned string rather than thrown.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.Company;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentWSIF extends WSIFBase{
    private final Logger _cat = LoggerFactory.getLogger(getClass());

    /**
     * Copies each attachment property into a flat JSONObject, keyed after its getter. With
     * org.json, putting a null value removes the key, so absent properties are left out rather
     * than sent as null.
     */
    private JSONObject serialize(Attachment attachment) throws JSONException {

        JSONObject data = new JSONObject();

        data.put("companyKey", attachment.getCompanyKey());
        data.put("attachmentObjKey", attachment.getAttachmentObjKey());
        data.put("parentObjKey", attachment.getParentObjKey());
        data.put("parentType", attachment.getParentType());
        data.put("createdAt", attachment.getCreatedAt());
        data.put("createdBy", attachment.getCreatedBy());
        data.put("fileName", attachment.getFileName());
        data.put("attachmentName", attachment.getAttachmentName());
        data.put("attachmentSize", attachment.getAttachmentSize());
        data.put("fileType", attachment.getFileType());
        data.put("mimeType", attachment.getMimeType());
        data.put("contentUrl", attachment.getContentUrl());
        data.put("attachmentType", attachment.getAttachmentType());
        data.put("createdById", attachment.getCreatedById());
        data.put("createdByName", attachment.getCreatedByName());
        data.put("uniqueConstraintfirst", attachment.getUniqueConstraintfirst());
        data.put("uniqueConstraintSecond", attachment.getUniqueConstraintSecond());
        data.put("uniqueConstraintThird", attachment.getUniqueConstraintThird());

        return data;
    }


    /**
     * this method get all attachments for a given entity
     */
    public String getAttachments(String securityToken, int parentObjKey, int parentType) throws JSONException {

        // Status codes in the reply are 0 for success with a data array, 1 for a failed security
        // check, and 2 for a lookup or serialization failure; the last two carry a msg.
        JSONObject response = new JSONObject();
        
        //// Security Check ////
        if (checkSecurity(securityToken) < 0) {
            _cat.warn("check Security is failed");
            // security failed.
            response.put("status", 1);
            response.put("msg", "security check failed");
            return response.toString();
        }

        try {

            List attachmentList = attachmentIF.getAttachments(parentObjKey, parentType);

            // Array order follows the order of the returned list. An empty list still gives status
            // 0 with an empty data array.
            JSONArray data = new JSONArray();

            for (Attachment attachment : (List<Attachment>) attachmentList) {

                data.put(serialize(attachment));
            }

            response.put("status", 0);
            response.put("data", data);

        } catch (Exception e) {
            // Any failure part-way discards the partial array, and the reply then holds only
            // status 2 and msg.
            _cat.error("fail to get attachments", e);
            response.put("status", 2);
            response.put("msg", "fail to get attachments");
        }

        return response.toString();
    }


    /**
     * Returns the file as Base64 text, or one of several fixed plain strings for a bad token, a
     * non-file attachment or a read failure. Callers must compare against those strings, because
     * they arrive in the same return value as real content.
     */
    public String getAttachmentContentBase64(String securityToken, int attachmentObjKey) {
        String attachmentContent = "";

        if (checkSecurity(securityToken) < 0) {
            _cat.warn("check Security is failed");
            return "security token invalid";
        }

        try {
            Attachment attachment = attachmentIF.getAttachment(attachmentObjKey);

            // Any attachment type other than 2 is refused with a fixed message before any file
            // access.
            if (attachment.getAttachmentType() != 2) {
                return "not a file type attachment";
            }


            // "0" means its an empty attachment file, must have at least some greater than 0 file size.
            if(attachment.getAttachmentSize() == 0){
                // Returns an empty string without touching the disk. A genuinely empty file would
                // also encode to an empty string, so the two cases look the same to callers.
                return "";
            }

            Company company = companyIF.findCompany(attachment.getCompanyKey());
            String attachmentDir = companyIF.getCompanyAttachmentDir(company);
            // The file name on disk is just the decimal attachment key; for example, key 42 reads
            // the file 42 inside attachmentDir.
            Path attachmentFilePath = Paths.get(attachmentDir, String.valueOf(attachmentObjKey));
            // Reads the whole file into memory, so memory use grows with the attachment size. A
            // missing or unreadable file throws and is reported by the catch below.
            byte[] fileContent = Files.readAllBytes(attachmentFilePath);
            byte[] encoded = Base64.getEncoder().encode(fileContent);

            // Base64 output is pure ASCII, so building the string with the platform default
            // charset leaves the text unchanged.
            attachmentContent = new String(encoded);
        } catch (Exception e) {
            _cat.error("fail to get attachment content", e);
            return "fail to get attachment content";
        }

        return attachmentContent;
    }
}
