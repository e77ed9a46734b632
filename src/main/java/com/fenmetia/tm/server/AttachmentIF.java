/*
 * Declares the attachment service. It covers listing attachments overall, per company or per
 * parent object (identified by a parent key and a parent type), and looking one up by key. It also
 * covers creating and deleting records that carry the stored file's name, type, size, stored name
 * and path, and turning a list into JSON for a parent. Finally, it declares reading an upload
 * stream into an UploadedFile under a size limit, plus form-level create and delete calls that
 * return their outcome instead of throwing.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Attachment;
import com.fenmetia.tm.data.AttachmentBaseBean;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.InputStream;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.json.JSONArray;
import org.json.JSONObject;

public interface AttachmentIF extends IFServer {
	List<Attachment> getAllAttachments();

	List<Attachment> getAllAttachmentsByCompany(int companyKey);

	List<Attachment> getAttachments(int parentObjKey, int parentObjType);

	/**
	 * Batch form of getAttachments: one call for many parent keys of a single type, grouped by
	 * parent key.
	 */
	Map<Integer, List<Attachment>> getAttachmentsByParentObjKeys(Set<Integer> parentObjKeys, int parentObjType);

	Attachment getAttachment(int attachmentKey);

	void createAttachment(int companyKey, int parentObjKey, int parentObjType, int fieldKey, int userKey,
			String fileName, String fileType, int fileSize, String storedName, String storedPath,
			String description, int sortOrder) throws ServerException;

	/**
	 * Same as the overload above, plus an explicit creation timestamp.
	 */
	void createAttachment(int companyKey, int parentObjKey, int parentObjType, int fieldKey, int userKey,
			String fileName, String fileType, int fileSize, String storedName, String storedPath,
			String description, int sortOrder, Timestamp createTime) throws ServerException;

	void deleteAttachment(int attachmentKey) throws ServerException;

	JSONArray parseToJSON(Company company, List<Attachment> attachments, int parentObjKey, int parentObjType)
			throws ServerException;

	List<AttachmentBaseBean> loadDiAttachment(int companyKey, int objKey, String fileName, String filePath,
			String fileType, String description) throws ServerException;

	/**
	 * Returns the JSON result paired with a ValidationException in one Map.Entry, rather than
	 * throwing it.
	 */
	Map.Entry<JSONObject, ValidationException> createAttachmentCommon(Company company, User user,
			FormSetting<FormBean> formSetting, UploadedFile uploadedFile);

	/**
	 * sizeLimit bounds the upload; exceeding it is declared as a FileSizeLimitException.
	 */
	UploadedFile getUploadedFile(Company company, InputStream inputStream,
			FormDataContentDisposition contentDisposition, FormDataBodyPart bodyPart,
			int sizeLimit) throws ServerException, FileSizeLimitException;

	Map.Entry<JSONObject, ValidationException> deleteAttachmentCommon(Company company, int attachmentKey,
			FormSetting<?> formSetting);
}
