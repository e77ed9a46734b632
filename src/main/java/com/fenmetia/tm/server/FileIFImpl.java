package com.fenmetia.tm.server;

import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.server.file.FileSizeLimitException;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import org.apache.commons.io.FileUtils;
import org.glassfish.jersey.media.multipart.FormDataBodyPart;
import org.glassfish.jersey.media.multipart.FormDataContentDisposition;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * See document for IF in FileIF
 */
@Service
public class FileIFImpl implements FileIF {

	private static final Logger LOG = LoggerFactory.getLogger(FileIFImpl.class);
	
	@Autowired
	private Application app;
	
	@Autowired
	private DataSource tmDB;
	
	@Autowired
	private CompanyIF companyIF;
	
	/**
	 * See document for IF in FileIF
	 */
	@Override
	public void deleteFiles(final List<File> fileList) {
		// Every entry is checked before any deletion, so one directory in the list leaves all
		// files in place.
		for (File file : fileList) {
			if (file.isDirectory()) {
				throw new IllegalArgumentException(String.format("Cannot delete %s because it is a directory", file));
			}
		}

		for (File file : fileList) {
			LOG.info("Deleting " + file);
			
			// deleteQuietly returns false instead of throwing. A failure is only logged, and the
			// remaining files are still processed.
			boolean success = FileUtils.deleteQuietly(file);
			
			if (!success) {
				LOG.warn(String.format("Fail to delete file %s, skip", file));
			}
		}
	}

	@Override
	public UploadedFile getUploadedFile(FormSetting<?> fs, String key, String extension) throws ValidationException, ServerException  {
		try {
			return fs.getUploadedFile(key, extension);
		} catch (FileSizeLimitException ex) {
			// Converted so callers report an oversized upload as an input error rather than a
			// server error.
			throw ex.toValidationException();
		}
	}
	
	@Override
	public Map<String, File> getUploadedFile(int companyKey, InputStream fileInputStream, String fileNameExtension) throws ServerException {
        // Check if the InputStream is not null
        if (fileInputStream != null) {
        	// Criteria 1: Read InputStream into a byte array
            byte[] byteArray = null;
            
            // There is a try block that closes the InputStream automatically after all the text has 
            // been copied (or an exception occurs).
            try (InputStream stream = fileInputStream) {
                // Create a BufferedInputStream for efficient reading
            	BufferedInputStream bufferedInput = new BufferedInputStream(fileInputStream);
                // Read the content of the InputStream into a byte array
            	byteArray = bufferedInput.readAllBytes();
            } catch (IOException e) {
            	String logMessage = "Unable to convert InputStream to byte array.";
            	LOG.error(logMessage, e);
                throw new ServerException(e);
            }
            
            // Criteria 2: Define the output file path
            // Set the output file path where we want to save the bytes.
            String dot = ".";
            // A random UUID name keeps uploads with the same original name from overwriting each
            // other in the shared tmp folder.
            String uuid = String.valueOf(UUID.randomUUID());
            // Strip path separators so the extension cannot leave the tmp folder
            String safeExtension = fileNameExtension.replaceAll("[/\\\\]", "");
            // The dot is not doubled, so "xlsx" and ".xlsx" both give "<uuid>.xlsx".
            String fileName = uuid + (safeExtension.startsWith(dot) ? safeExtension : dot + safeExtension);
            String outputPath = companyIF.getTmpDir(companyIF.findCompany(companyKey)) + File.separator + fileName;
        	Path path = Paths.get(outputPath);

            // Write the byte array to the file
        	try {
                // Check if the byte array is not null
                if (byteArray != null) {
                	// Files.write creates the file, or truncates it if it already exists.
                	Files.write(path, byteArray);
                } else {
                	throw new IOException("The byte array is null.");
                }
            } catch (IOException e) {
            	LOG.error("Cannot write file to tmp folder", e);
            	throw new ServerException(e);
            }
        	
        	// The file is saved. Return it keyed by its generated file name.
        	return Map.of(fileName, new File(outputPath));
        } else {
        	String logMessage = "The fileInputStream is null.";
        	LOG.error(logMessage);
        	throw new ServerException(logMessage);
        }
	}

	@Override
	public Map<String, UploadedFile> getUploadedFileWithFileSizeLimit(int companyKey, HttpServletRequest req, InputStream fileInputStream, FormDataBodyPart fileContent, FormDataContentDisposition fileMetaData) throws ServerException, FileSizeLimitException {
		// Criteria 1: fileSizeLimit
		if (req.getContentLength() > app.getMaxAttachmentSize()) {
            // This is the length of the whole request body, which includes the other form parts,
            // not just the file. An unknown length is -1 and passes this check.
            throw FileSizeLimitException.getInstance();
        }
		
		// The file stream itself is read only up to one byte past the limit, so an unknown
		// request length cannot bypass the limit.
		if (fileInputStream != null) {
			byte[] limitedBytes;
			try (InputStream stream = fileInputStream) {
				limitedBytes = stream.readNBytes((int) Math.min((long) app.getMaxAttachmentSize() + 1, Integer.MAX_VALUE));
			} catch (IOException e) {
				LOG.error("Unable to read uploaded file stream.", e);
				throw new ServerException(e);
			}
			if (limitedBytes.length > app.getMaxAttachmentSize()) {
				throw FileSizeLimitException.getInstance();
			}
			fileInputStream = new ByteArrayInputStream(limitedBytes);
		}
		
		// Criteria 2: Check if the InputStream is not null (use "getUploadedFile(fileInputStream, fileNameExtension)")
        String dot = ".";
        // Takes the text after the last dot. "report.final.pdf" gives "pdf". A name with no dot
        // gives the whole name, since lastIndexOf returns -1 and -1 + 1 = 0.
        String fileNameExtension = fileMetaData.getFileName().substring(fileMetaData.getFileName().lastIndexOf(dot) + dot.length());
        Map<String, File> uploadedfile = this.getUploadedFile(companyKey, fileInputStream, fileNameExtension);
        
        // Return the file with the requested format.
        if (uploadedfile.size() == 1) { // Everything is OK.
        	// getUploadedFile returns a one-entry map, so the else branch below is not reached
        	// from here.
        	String fileName = new ArrayList<>(uploadedfile.keySet()).get(0);
        	File file = uploadedfile.get(fileName);
        	// getName is the form field name from the content disposition. The stored file name is
        	// the generated one.
        	UploadedFile uFile = new UploadedFile(file, fileContent.getMediaType().toString(), fileMetaData.getName(), fileName);
        	return Map.of(fileName, uFile);
        } else { // Should have only one file (refer to "getUploadedFile(fileInputStream, fileNameExtension)" to see how is it working)
        	throw new ServerException();
        } 
	}

	@Override
	public Map<String, File> getUploadedXls(int companyKey, InputStream fileInputStream) throws ServerException {
		// The extension is passed without a dot; getUploadedFile adds it.
		return getUploadedFile(companyKey, fileInputStream, "xls");
	}

	@Override
	public Map<String, File> getUploadedXlsx(int companyKey, InputStream fileInputStream) throws ServerException {
		return getUploadedFile(companyKey, fileInputStream, "xlsx");
	}
}
