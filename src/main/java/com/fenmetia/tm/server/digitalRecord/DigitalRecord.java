/*
 * Bundles a DocDelivery and its attachment list as one record with a random UUID id, a status map
 * keyed by process id, a zip file name fixed at construction, and the attachments' total byte size
 * computed once in the constructor. Document id, object key and type are read through from the
 * DocDelivery, so setDocumentId writes into that shared object. The 20 MB check compares against
 * the size stored at construction and logs it on every call.
 */
package com.fenmetia.tm.server.digitalRecord;

import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.DocDeliveryAttachment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.validation.constraints.NotNull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DigitalRecord {
    private final static Logger _cat = LoggerFactory.getLogger(DigitalRecord.class);
    private String id = UUID.randomUUID().toString();
    /**
     * Setting a status again for the same processId replaces the earlier one.
     */
    private final Map<String,String> processIdsStatus = new HashMap<>(); // key: processId ,value : status
    private final DocDelivery docDelivery;
    private final List<DocDeliveryAttachment> attachments;
    private int attachmentSize;
    private final String attachmentZipName;

    public DigitalRecord(
            @NotNull DocDelivery docDelivery,
            List<DocDeliveryAttachment>  attachments) {
        this.docDelivery = docDelivery;
        this.attachments = attachments;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
        // The name is org id, a hyphen, a timestamp formatted as yyyyMMdd-HHmmssSSS and ".zip",
        // taken once here, so every later call returns the same name.
        this.attachmentZipName = docDelivery.getOrgId() + "-" + sdf.format(new Date()) + ".zip";
        // Despite its name this returns nothing; it stores the sum in attachmentSize, must run
        // after attachments is assigned, and throws NullPointerException on a null list. Later
        // changes to the list are not counted unless it is called again.
        getAttachmentSize();
    }
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getDocumentId() {
        return docDelivery.getDocumentId();
    }
    public void setDocumentId(String documentId) {
        docDelivery.setDocumentId(documentId);
    }
    public void setProcessIdsStatus(String processId,String status) {
        processIdsStatus.put(processId,status);
    }
    public Map<String,String> getProcessIdsStatus() {
        return processIdsStatus;
    }
    public DocDelivery getDocDelivery() {
        return docDelivery;
    }

    public int getDigitalRecordObjKey() {
        return docDelivery.getObjKey();
    }
    public int getDigitalRecordType() {
        return docDelivery.getDocType();
    }
    public List<DocDeliveryAttachment>  getAttachments() {
        return attachments;
    }
    public void getAttachmentSize() {
        int size = 0;
        for (DocDeliveryAttachment attachment : attachments) {
            size += attachment.getFileSize();
        }
        // The running sum is an int, so totals beyond Integer.MAX_VALUE bytes wrap around.
        attachmentSize = size; // 以bytes為單位
    }

    public String getAttachmentZipName() {
        return attachmentZipName;
    }
    // 20 MB = 20971520 bytes
    public boolean isAttachmentSizeGreaterThan20MB() {
        // The comparison is strict, so exactly 20971520 bytes is not greater and is logged as less
        // than 20MB.
        boolean greaterThan20MB = attachmentSize > 20971520;
        _cat.info("Digital record attachment size: " + this.attachmentSize +
                (greaterThan20MB ? " is greater than 20MB " : " is less than 20MB"));
        return greaterThan20MB;
    }
}
