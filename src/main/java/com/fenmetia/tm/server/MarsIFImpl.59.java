/*
 * Stores issue signature images and activates project issue types on top of a timestamped module
 * cache. A signature update always deletes the stored file first. With an upload, it compresses
 * the image, names it by its SHA-1 hex digest, writes it to the company's signature directory and
 * records that name in the issue's uda column and object. It then logs a write or delete entry.
 * Activation rejects a conflicting menu group, clears the archived flag and evicts the project's
 * cached active types.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.MarsUdaDefDaoIF;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF
{
  static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

  @Autowired private UserIF userIF;

  @Autowired private CompanyIF companyIF;

  @Autowired private MarsDaoIF MarsDao;

  @Autowired private MarsUdaDefDaoIF MarsUdaDefDao;

  /**
   * Keyed by project key; activation removes that project's entry so the set is not reused after
   * the archived flag changes.
   */
  private final ConcurrentHashMap<Integer,Set<Integer>> activeIssueTypesCache = new ConcurrentHashMap<Integer,Set<Integer>>();

  @Transactional
  public String updateIssueSignature(Company _Company, User _User, Issue _Issue, int udaRefNo, InputStream uploadedInputStream)
  {
		// Any exception is logged and yields an empty string, the same value returned when no
		// upload stream is given.
		try {
			// remove old
			tryToDeleteSignatureFile(_Company, _Issue, udaRefNo);

			// Stays empty without an upload, so the uda value is cleared.
			String signatureFileName = "";
			if (null != uploadedInputStream) {
				// saving new signature
				String signatureDir = companyIF.getCompanyIssueSignatureDir(_Company, _Issue.getRootObjKey());
				MessageDigest md = MessageDigest.getInstance("SHA-1");
				byte[] data = compressPNGImageData(uploadedInputStream);
	
				byte[] hash = md.digest(data);
		        Formatter formatter = new Formatter();
		          // Each of the 20 digest bytes becomes two lowercase hex digits (0x0a gives
		          // "0a"), so identical compressed images get the same 40-character name.
		          for (byte b : hash) {
		              formatter.format("%02x", b);
		          }
		        signatureFileName = formatter.toString();
	
				Path p = Paths.get(signatureDir, String.format("%s.png", signatureFileName));
				LOGGER.info("saving issue signature {}: {}", _Issue.getIssueObjKey(), p);
	
		        try (FileOutputStream fos = new FileOutputStream(p.toString())) {
					fos.write(data);
		        }
	
				MarsDao.updateIssueUdaSign(_Company.getCompanyKey(), _Issue.getIssueObjKey(), "uda" + udaRefNo, signatureFileName);
				_Issue.setUdaValues(udaRefNo, signatureFileName);
			} else {
				_Issue.setUdaValues(udaRefNo, signatureFileName);
			}
			
			//LOG for insert+update Issue signature
			CtuResourceBundle rb = _User.getResourceBundle();
			MarsUdaDef _MarsUdaDef = MarsUdaDefDao.loadMarsUdaDef(_Company.getCompanyKey(), _Issue.getIssueTypeKey(), 1, udaRefNo);
			String _Content = "";
			if(uploadedInputStream != null) {
				_Content = String.format("* %s: %s", rb.getString("msg.write"), _MarsUdaDef.getUdaName());
			} else {
				_Content = String.format("* %s: %s", rb.getString("log.delete"), _MarsUdaDef.getUdaName());
			}
			
			createMarsModLogs(_Company.getCompanyKey(), _User.getUserKey(), _Issue.getIssueObjKey(), _Content);
			
			return signatureFileName;
		} catch (Exception ex) {
			LOGGER.error("fail to update issue signature", ex);
			return "";
		}
  }

  @Transactional
  public void activateProjIssueTypeInMenuGroup(int _CompanyKey, int _ProjObjKey, int _IssueTypeKey, int _MenuGroupKey)
    throws ServerException
  {
    Integer enabledInMenuGroupKey = MarsDao.getEnabledMenuGroupKeyOfIssueType(_CompanyKey, _ProjObjKey, _IssueTypeKey);
    // A null key means the type is enabled in no group; re-activating in the same group passes.
    if ((enabledInMenuGroupKey != null) && (enabledInMenuGroupKey != _MenuGroupKey)) {
      throw new ServerException("msg.warn.mars_issue_type_enabled_in_other_menu_group");
    }

    MarsDao.updateProjIssueTypeIsArchivedFlag(_ProjObjKey, _IssueTypeKey, "N", _MenuGroupKey);

    activeIssueTypesCache.remove(Integer.valueOf(_ProjObjKey));
  }
}
