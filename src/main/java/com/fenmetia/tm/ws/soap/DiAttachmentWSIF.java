/*
 * Creates an attachment record through a web-service call and returns a status string rather than
 * throwing on bad input. Once the token passes checkSecurity, the caller's company and user are
 * resolved from the token, the user may be replaced by the one named in userID, and the company's
 * attachment directory is looked up. A type 1 attachment needs only a non-blank content URL. A
 * type 2 attachment streams the DataHandler into a file named by the generated key inside that
 * directory, and only after that does attachmentIF store the metadata under the same key.
 */
package com.fenmetia.tm.ws.soap;

import com.fenmetia.framework.common.APIUserInfo;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.User;

import jakarta.activation.DataHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;



public class DiAttachmentWSIF extends WSIFBase {
	/**
	 * Class-wide logger, assigned in the static initializer at the end of the class.
	 */
	private static final Logger _cat;
	

	public DiAttachmentWSIF() {

	}

	public String createAttachment(String securityToken,
								   String userID, int parentObjKey, int parentType, 
					String fileName, String attachmentName,
					String fileType, String mimeType, int attachmentSize,
					String contentUrl, int attachmentType, DataHandler dh) throws ServerException
	{
		Company comp = null;
		int createBy, companyKey, attachmentKey = -1;
		String repository;
		// The key is drawn before the security check, so every call takes one, including calls
		// that are then rejected. It serves both as the stored file's name and as the record key.
		attachmentKey = this.genKey.genKey("attachment_obj_key");
		try{
			int rc = checkSecurity(securityToken);
			if (rc < 0) {
				_cat.warn("check Security is failed");			
				return "check Security is failed";
			}else{
				APIUserInfo api = getAPIUserInfo(securityToken);
				comp = companyIF.findCompany(api.getDomainID(), api.getCompanyID());
				User user;
				user = userIF.getUserByUserID(comp, api.getUserID());
				createBy = -1;
				companyKey = -1;
				repository = "";

				// A non-empty userID makes that user the creator instead of the token's user. An
				// unknown ID ends the call with a message before anything is written.
				if (userID!=null && !userID.isEmpty()){
					user = userIF.getUserByUserID(comp, userID);
					if(user == null)
						return "userID is not Existed";
					else
						createBy = user.getUserKey();
				}else{
					createBy = user.getUserKey();
				}
				companyKey = comp.getCompanyKey();
				repository = companyIF.getCompanyAttachmentDir(comp);
			}
			if(!String.valueOf(parentObjKey).trim().isEmpty())
			{
				if(!fileName.isEmpty()){
					// A blank display name falls back to the file name.
					if (attachmentName.isEmpty()) attachmentName = fileName;					
					if (String.valueOf(attachmentSize).isEmpty()) attachmentSize = 0;
					switch(attachmentType) {
					case 1: // url
						if (!contentUrl.trim().isEmpty()) {
							
						}else{
							return "Failure: URL is null!";
						}
						break;
					case 2:	// file
						File dir = new File(repository);
						if (!dir.exists()) {
							dir.mkdir();
						}
						// Both streams close when the block ends, even if a read or write throws.
						// An IOException then reaches the outer catch and becomes a failure
						// string.
						try (InputStream in = dh.getInputStream();
							 FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(attachmentKey)))) {
							int size = 0;
							long totalSize = 0L;
							byte[] buffer = new byte[4096];
							while ((size = in.read(buffer)) != -1) {
								out.write(buffer, 0, size);
								totalSize += size;
							}
							_cat.debug("wrote attachment file. attachmentKey={} bytes={}", attachmentKey, totalSize);
						}
						break;
					default:
						return "Failure: AttachmentType must be 1: url OR 2: file";
					}
					
					// A blank type and a blank MIME type each take the other's value, so fileType
					// "" with mimeType "image/png" stores "image/png" for both.
					if(fileType.trim().isEmpty() && !mimeType.trim().isEmpty()) fileType = mimeType;
					if(mimeType.trim().isEmpty() && !fileType.trim().isEmpty()) mimeType = fileType;
					if (!String.valueOf(parentType).trim().isEmpty()) {
						
						attachmentIF.createAttachment(companyKey, attachmentKey, parentObjKey, parentType, createBy, fileName, attachmentName, attachmentSize, fileType, mimeType, contentUrl, attachmentType);
						return ("Create Attachment Success!");						
					} else {
						return("Failure: parentType is null !");
					}
					
				} else {
					return("Failure: FileName is null!");
				}
			} else {
				return("Failure: parentObjKey Is Null!");
			}
		}catch(IOException e){
			_cat.error(e.getMessage(),e);
			return("Failure: Create Attachment failed!");		
		}
	}

	static {
		_cat = LoggerFactory.getLogger(DiAttachmentWSIF.class);
	}
}
