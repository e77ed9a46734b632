/*
 * Declares the attachment data operations that AttachmentDao and its MQ and OQ subclasses
 * implement, so callers can depend on this contract rather than on one database variant.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.Literal;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.AttachmentBaseBean;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface AttachmentDaoIF {

    /**
     * criteria is appended to the SQL as raw text after the company filter.
     */
    List<Attachment> findAttachments(int companyKey, Literal criteria);

    List<Attachment> loadAllAttachments();

    List<Attachment> loadAttachments(int parentObjKey, int parentType);

    /**
     * Parents without attachments are missing from the returned map; they do not map to an empty
     * list.
     */
    Map<Integer, List<Attachment>> loadAttachmentsByParentObjKeys(Set<Integer> parentObjKeys, int parentType);

    List<Attachment> loadAttachments(int companyKey, int parentObjKey, int attachmentType);

    /**
     * Throws when there is not exactly one matching row; it does not return null.
     */
    Attachment loadAttachment(int attachmentObjKey);

    /**
     * attachmentObjKey is supplied by the caller, not generated.
     */
    void createAttachment(int companyKey, int attachmentObjKey, int parentObjKey, int parentType,
                          int createdBy, String fileName, String attachmentName, long attachmentSize, String fileType, String mimeType, String contentUrl, int attachmentType);

    void deleteAttachment(int attachmentObjKey);

    List<AttachmentBaseBean> loadAttachmentBaseBean(int companyKey, int projObjKey, String udaSet, Literal extraCondition, Literal extraField, Literal extraWhereDefaultFiled);

    void updateAttachmentName(String fileName, String name, int companyKey, int projObjKey, int udaSet);

    void updateAttachmentCreatedAt(int companyKey, int parentObjKey, int attachmentObjKey, Timestamp createdAt);

    void updateAttachment(int attachmentObjKey, String fileName, String fileType, String mimeType, long size);
}
