/*
 * Stores and serves attachment records through the DAO, writes uploaded bytes into a per-company
 * directory, and keeps the search index and a parent modification log in step with each change.
 * The upload path runs in order. getUploadedFile saves the stream under a newly generated key and
 * caps its size. createAttachmentCommon then records either a URL link or that file, indexes its
 * text and can queue video compression. deleteAttachmentCommon removes the row, the stored file
 * and the index entry. Both Common methods do not throw; they return JSON paired with a
 * ValidationException that holds any failure message.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.Literal;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.AttachmentBaseBean;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.AttachmentDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.util.Pair;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.input.BoundedInputStream;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.stereotype.Service;

@Service
public class AttachmentIFImpl implements AttachmentIF {

    /**
     * The logger is registered under the interface class, so this implementation's output appears
     * under the AttachmentIF name.
     */
    private static final Logger log = LoggerFactory.getLogger(AttachmentIF.class);

    @Autowired
    private Application app;

    @Autowired
    private DataSource tmDB;

    @Autowired
    private AttachmentDaoIF attachmentDao;

    @Autowired
    private DBUtil dbUtil;

    @Autowired
    private SearchIF searchIF;

    @Autowired
    private DocIF docIF;

    @Autowired
    private GenKey genKey;

    @Autowired
    private CompanyIF companyIF;

    @Autowired
    private MarsIF marsIF;

    @Autowired
    private UserIF userIF;

    @Autowired
    private FFmpegHelperIF ffmpegHelperIF;

    /**
     * Lifecycle hooks do nothing; every collaborator is injected by Spring and owned elsewhere.
     */
    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public List<Attachment> getAllAttachments() {
        return attachmentDao.loadAllAttachments();
    }

    @Override
    public List<Attachment> getAllAttachmentsByCompany(int companyKey) {
        return attachmentDao.findAttachments(companyKey, null);
    }

    @Override
    public List<Attachment> getAttachments(int parentObjKey, int parentType) {
        return attachmentDao.loadAttachments(parentObjKey, parentType);
    }

    @Override
    public Map<Integer, List<Attachment>> getAttachmentsByParentObjKeys(Set<Integer> parentObjKeys, int parentType) {
        return attachmentDao.loadAttachmentsByParentObjKeys(parentObjKeys, parentType);
    }

    /**
     * loadAttachment signals a missing row with EmptyResultDataAccessException, and only that case
     * becomes null, so callers test for null while other data errors still propagate.
     */
    @Override
    public Attachment getAttachment(int attachmentObjKey) {
        try {
            return attachmentDao.loadAttachment(attachmentObjKey);
        } catch (EmptyResultDataAccessException e) {
            return null;
        }
    }

    /**
     * Inserts the row with whatever creation time the DAO assigns; the overload below that takes a
     * Timestamp then overwrites it.
     */
    @Override
    public void createAttachment(int companyKey,
                                 int attachmentObjKey, int parentObjKey, int parentType,
                                 int createdBy,
                                 String fileName, String attachmentName, int attachmentSize, String fileType, String mimeType, String contentUrl, int attachmentType) {
        attachmentDao.createAttachment(companyKey, attachmentObjKey, parentObjKey, parentType, createdBy, fileName, attachmentName, attachmentSize, fileType, mimeType, contentUrl, attachmentType);
    }

    @Override
    public void deleteAttachment(int attachmentObjKey) throws ServerException {
        // The connection is closed quietly in finally whether the delete succeeds or fails. A
        // SQLException from obtaining it is rethrown as ServerException naming the key.
        Connection conn = null;
        try {
            conn = tmDB.getConnection();
            attachmentDao.deleteAttachment(attachmentObjKey);
        } catch (SQLException e) {
            throw new ServerException(String.format("Fail to delete attachment %s ", attachmentObjKey), e);
        } finally {
            dbUtil.closeQuietly(conn);
        }
    }

    /**
     * Builds one JSON object per attachment, in list order. parentObjKey and parentType are used
     * only to decide canDelete for each entry.
     */
    @Override
    public JSONArray parseToJSON(Company company, List<Attachment> attachments, int parentObjKey, int parentType) throws ServerException {
        JSONArray jsonArray = new JSONArray();
        try {
            for (Attachment attachment : attachments) {
                JSONObject jsonObject = new JSONObject();

                jsonObject.put("attachmentObjKey", attachment.getAttachmentObjKey());
                jsonObject.put("parentObjKey", attachment.getParentObjKey());
                jsonObject.put("parentType", attachment.getParentType());
                jsonObject.put("createdBy", attachment.getCreatedByDisplayName());
                // DateFormatUtils formats in the JVM default time zone and drops seconds, so two
                // uploads within the same minute show identical times.
                jsonObject.put("createdAt", DateFormatUtils.format(attachment.getCreatedAt(), "yyyy-MM-dd HH:mm"));
                jsonObject.put("attachmentName", attachment.getAttachmentName());
                jsonObject.put("fileName", attachment.getFileName());
                jsonObject.put("fileType", attachment.getFileType());
                jsonObject.put("attachmentSize", attachment.getAttachmentSize());
                jsonObject.put("mimeType", attachment.getMimeType());
                jsonObject.put("contentUrl", attachment.getContentUrl());
                jsonObject.put("attachmentType", attachment.getAttachmentType());
                jsonObject.put("isUrl", attachment.isUrl());

                // only attachments belonging directly to the given parent object can be deleted
                boolean canDelete = (attachment.getParentObjKey() == parentObjKey && attachment.getParentType() == parentType);
                jsonObject.put("canDelete", canDelete);

                jsonArray.put(jsonObject);
            }
        } catch (JSONException e) {
            throw new ServerException("Fail to parse JSON ", e);
        }
        return jsonArray;
    }

    /**
     * The three extra-where strings are wrapped in Literal objects before reaching the DAO, and
     * any exception propagates to the caller unchanged.
     */
    @Override
    public List<AttachmentBaseBean> loadDiAttachment(int companyKey,
                                                     int projObjKey,
                                                     String udaSet,
                                                     String extraWhere,
                                                     String extraWhereField,
                                                     String extraWhereDefaultFiled) throws ServerException {
        List<AttachmentBaseBean> tmpAB = null;
        try {
            Literal extraWhereLiteral = new Literal(extraWhere);
            Literal extraWhereFieldLiteral = new Literal(extraWhereField);
            Literal extraWhereDefaultFiledLiteral = new Literal(extraWhereDefaultFiled);
            tmpAB = this.attachmentDao.loadAttachmentBaseBean(companyKey, projObjKey, udaSet, extraWhereLiteral, extraWhereFieldLiteral, extraWhereDefaultFiledLiteral);

        } catch (Exception e) {
            throw e;
        }
        return tmpAB;

    }

    /**
     * Order matters here: the row must exist before updateAttachmentCreatedAt can replace its
     * creation time with actualCreationTime.
     */
    @Override
    public void createAttachment(int companyKey,
                                 int attachmentObjKey, int parentObjKey, int parentType,
                                 int createdBy,
                                 String fileName, String attachmentName, int attachmentSize, String fileType, String mimeType, String contentUrl, int attachmentType, Timestamp actualCreationTime) throws ServerException {
        this.attachmentDao.createAttachment(companyKey, attachmentObjKey, parentObjKey, parentType, createdBy, fileName, attachmentName, attachmentSize, fileType, mimeType, contentUrl, attachmentType);
        this.attachmentDao.updateAttachmentCreatedAt(companyKey, parentObjKey, attachmentObjKey, actualCreationTime);

    }

    @Override
    public Map.Entry<JSONObject, ValidationException> createAttachmentCommon(Company company, User user, FormSetting<FormBean> requestFS, UploadedFile file) {
        ValidationException ve = new ValidationException();
        JSONObject jsonObject = new JSONObject();
        CtuResourceBundle rb = user.getResourceBundle();
        try {
            // Defaults stay in place for whichever branch does not set them, so a URL attachment
            // is stored with empty file name, type and MIME type and a size of 0.
            int attachmentKey = -1;
            String attachmentName = "";
            String fileName = "";
            String fileType = "";
            int attachmentSize = 0;
            String mimeType = "";
            String contentUrl = "";
            int attachmentType = -1;
            String searchContent = "";

            // The presence of a "url" form key alone selects the link branch. No file was saved
            // for a link, so a fresh key is generated here and file is not read.
            if (requestFS.containsKey("url")) {
                attachmentKey = this.genKey.genKey("attachment_obj_key");
                attachmentName = requestFS.getValue("urlName");
                contentUrl = requestFS.getValue("url");
                attachmentType = 1;
                searchContent = contentUrl;
            } else {
                // For an upload, the key comes from the UploadedFile. The name is split at its
                // last dot, so "report.final.pdf" gives attachmentName "report.final" and fileType
                // "PDF".
                attachmentKey = file.getFileKey();
                fileName = file.getOriginalFileName();
                attachmentName = FilenameUtils.removeExtension(fileName);
                fileType = FilenameUtils.getExtension(fileName).toUpperCase();
                mimeType = file.getFileType();
                // The long file size is narrowed to int.
                attachmentSize = (int) file.getFileSize();
                attachmentType = 2;
                // The extracted text of the file becomes the search content; for a link, the URL
                // itself is indexed instead.
                searchContent = this.docIF.getFileContent(mimeType.toLowerCase(), file.getFile(), "UTF-8");
            }

            int projObjKey = requestFS.getInt("projObjKey", -1);
            int parentObjKey = requestFS.getInt("parentObjKey", -1);
            int parentType = requestFS.getInt("parentType", -1);

            // A missing form value reads as -1, so any absent parent field fails here and is
            // turned by the outer catch into the generic create-failure message.
            if (projObjKey < 0 || parentObjKey < 0 || parentType < 0) {
                throw new Exception("Attachment parent object does not exist.");
            }

            try {
                this.createAttachment(company.getCompanyKey(), attachmentKey,
                        parentObjKey, parentType, user.getUserKey(),
                        fileName, attachmentName, attachmentSize, fileType, mimeType, contentUrl, attachmentType);

                // index the document found in attachment
                searchContent = searchContent + "\n";
                // The same current date is passed for both date arguments of the index entry.
                CtuDate createdAt = new CtuDate();
                this.searchIF.createSearchIndex(company,
                        projObjKey,
                        parentObjKey,
                        parentType,
                        attachmentKey,
                        -999,
                        17,
                        attachmentName,
                        searchContent,
                        false,
                        "",
                        user.getUserKey(),
                        createdAt.getYYYYMMDD(),
                        createdAt.getYYYYMMDD(),
                        "",
                        "N");

                // The freshly stored row is reloaded so the log text and compression step use the
                // persisted values.
                Attachment attachment = attachmentDao.loadAttachment(attachmentKey);

                // For parent type 10 a log line is written on the parent; it names the URL for
                // type-1 (link) attachments and the file name otherwise.
                if (parentType == 10) {
                    if (attachment.getAttachmentType() == 1) {
                        this.marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), attachment.getParentObjKey(),
                                String.format("* %s %s: %s", rb.getString("log.create"), rb.getString("wm.label.mars_issue_attachment"), attachment.getContentUrl()));
                    } else {
                        this.marsIF.createMarsModLogs(company.getCompanyKey(), user.getUserKey(), attachment.getParentObjKey(),
                                String.format("* %s %s: %s", rb.getString("log.create"), rb.getString("wm.label.mars_issue_attachment"), attachment.getFileName()));
                    }
                }
                // Only the exact value "Y" queues compression; a missing or lowercase value skips
                // it.
                if ("Y".equals(requestFS.getValue("compress"))) {
                    this.ffmpegHelperIF.compressVideoAttachmentAsync(company, attachment);
                }
            } catch (Exception e) {
                // On any failure after the file was saved, the file on disk is deleted before the
                // error is wrapped and passed to the outer catch.
                if (file != null) {
                    file.getFile().delete();
                }

                throw new Exception("Fail to create attachment.", e);
            }

            Attachment attachment = this.getAttachment(attachmentKey);

            // The result array is stored under "url" or "files" to match the request kind, and
            // always holds exactly one entry.
            if (requestFS.containsKey("url")) {
                jsonObject.put("url", this.parseToJSON(company, Lists.newArrayList(attachment), parentObjKey, parentType));
            } else {
                jsonObject.put("files", this.parseToJSON(company, Lists.newArrayList(attachment), parentObjKey, parentType));
            }
        } catch (Exception e) {
            // Every failure maps to the same resource key for the user; the cause is kept only in
            // the log, and jsonObject may be empty.
            ve.addMessage("msg.attachment.create_attachment_fail");
            log.error("Fail to create attachment.", e);
        }
        return Pair.of(jsonObject, ve);
    }

    @Override
    public UploadedFile getUploadedFile(Company company, InputStream uploadedInputStream, FormDataContentDisposition fileDetail, FormDataBodyPart fileBody, int contentLength)
            throws ServerException, FileSizeLimitException {
        // The key is generated before any check, so the stored file is named by that number inside
        // the company attachment directory.
        final String saveInFolder = this.companyIF.getCompanyAttachmentDir(company);
        final String saveAsFilename = String.valueOf(this.genKey.genKey("attachment_obj_key"));
        final String fullFilePathName = saveInFolder + "/" + saveAsFilename;

        // The declared content length is rejected up front, before any bytes are read.
        if (contentLength > this.app.getMaxAttachmentSize()) {
            throw FileSizeLimitException.getInstance();
        }

        long written;
        try {
            // The declared length may understate the body, so reading is capped at max + 1 bytes,
            // one byte more than allowed. With a maximum of 10, an 11-byte body copies 11 bytes
            // and is rejected below, while a 10-byte body is kept. Files.copy without options
            // fails if the target already exists, and that IOException becomes a ServerException.
            written = Files.copy(new BoundedInputStream(uploadedInputStream, this.app.getMaxAttachmentSize() + 1L), Paths.get(fullFilePathName));
            log.info("save uploaded file as " + fullFilePathName);
        } catch (IOException e) {
            throw new ServerException(e);
        }
        // An oversized copy is removed from disk before the exception, so no partial file remains.
        if (written > this.app.getMaxAttachmentSize()) {
            new File(fullFilePathName).delete();
            throw FileSizeLimitException.getInstance();
        }

        // The client file name is trimmed and then stripped of double quotes, so a value of '
        // "a.txt"' becomes 'a.txt'.
        String filename = fileDetail.getFileName().trim().replace("\"", "");
        return new UploadedFile(new File(fullFilePathName), fileBody.getMediaType().toString(), fileDetail.getName(), filename);
    }

    @Override
    public Map.Entry<JSONObject, ValidationException> deleteAttachmentCommon(Company company, int userKey, FormSetting<?> requestFS) {
        ValidationException ve = new ValidationException();
        JSONObject jsonObject = new JSONObject();

        try {
            // A missing attachmentObjKey form value reads as -1.
            int attachmentObjKey = requestFS.getInt("attachmentObjKey", -1);
            Attachment attachment = attachmentDao.loadAttachment(attachmentObjKey);
            User user = userIF.getUserByUserKey(company, userKey);
            CtuResourceBundle rb = user.getResourceBundle();
            Attachment attachmentObj = this.getAttachment(attachmentObjKey);

            if (attachmentObj == null) {
                throw new ServerException(MessageFormat.format("Attachment {0} does not exist.", attachmentObjKey));
            }

            String filePath = this.companyIF.getCompanyAttachmentDir(company) + attachmentObjKey;

            // Steps run in order: row, then file, then index entry. An exception at any step skips
            // the remaining ones and reaches the catch below.
            this.deleteAttachment(attachmentObjKey);
            FileUtil.getInstance().deleteFile(filePath);
            // Type code 17 matches the one passed to createSearchIndex at creation, so the same
            // index entry is targeted.
            this.searchIF.deleteSearchIndex(company, attachmentObjKey, 17);

            // The log uses the attachment loaded before deletion, so its URL or file name is still
            // available after the row is gone.
            if (attachment.getParentType() == 10) {
                if (attachment.getAttachmentType() == 1) {
                    this.marsIF.createMarsModLogs(company.getCompanyKey(), userKey, attachment.getParentObjKey(),
                            String.format("* %s %s: %s", rb.getString("log.delete"), rb.getString("wm.label.mars_issue_attachment"), attachment.getContentUrl()));
                } else {
                    this.marsIF.createMarsModLogs(company.getCompanyKey(), userKey, attachment.getParentObjKey(),
                            String.format("* %s %s: %s", rb.getString("log.delete"), rb.getString("wm.label.mars_issue_attachment"), attachment.getFileName()));
                }
            }
        } catch (Exception e) {
            // Unlike creation, the raw exception message is passed to the caller, prefixed with
            // "exception: ".
            ve.addMessage("exception: " + e.getMessage());
            log.error("Fail to delete attachment.", e);
        }

        // The JSON part carries no fields here; callers learn the outcome only from the
        // ValidationException.
        return Pair.of(jsonObject, ve);
    }
}
