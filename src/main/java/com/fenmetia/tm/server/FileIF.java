/*
 * Contract for deleting files and saving uploaded content as files on disk. Uploads come either
 * from a form setting or from raw streams written into a company's temp folder, with one variant
 * enforcing the attachment size limit and two fixing spreadsheet extensions.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;

/**
 * Interface for manipulating file.
 */
public interface FileIF {
	/**
	 * Delete files from list.
	 *
	 * @param files List of files
	 */
	void deleteFiles(List<File> files);
	
	/**
	 * In the implementation, a size-limit failure from the form setting is rethrown as a
	 * ValidationException.
	 */
	UploadedFile getUploadedFile(FormSetting<?> fs, String key, String extension) throws ValidationException, ServerException;
	
	/**
	 * Returns one entry, keyed by a generated UUID-plus-extension file name, mapped to the file
	 * written in the company temp folder.
	 */
	Map<String, File> getUploadedFile(int companyKey, InputStream fileInputStream, String fileNameExtension) throws ServerException;

	/**
	 * Rejects the upload when either the request length or the bytes actually read exceed the
	 * maximum attachment size.
	 */
	Map<String, UploadedFile> getUploadedFileWithFileSizeLimit(int companyKey, HttpServletRequest req, InputStream fileInputStream, FormDataBodyPart fileContent, FormDataContentDisposition fileMetaData) throws ServerException, FileSizeLimitException;
	
	/**
	 * Same as getUploadedFile with the extension fixed to "xls".
	 */
	Map<String, File> getUploadedXls(int companyKey, InputStream fileInputStream) throws ServerException;
	
	/**
	 * Same as getUploadedFile with the extension fixed to "xlsx".
	 */
	Map<String, File> getUploadedXlsx(int companyKey, InputStream fileInputStream) throws ServerException;
}
