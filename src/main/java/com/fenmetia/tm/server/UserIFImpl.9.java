package com.fenmetia.tm.server;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.PushNotificationToken;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.UserGroup;
import com.fenmetia.tm.data.UserMiniBean;
import com.fenmetia.tm.data.dao.LogDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.file.UploadedFile;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.coobird.thumbnailator.Thumbnails;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class UserIFImpl extends TimestampedObjectCacheManager<String, User> implements UserIF {

	private static final Logger LOGGER;

	@Autowired
	private LogDaoIF logDao;

	@Autowired
	private UserDaoIF UserDao;

	@Autowired
	private CompanyIF companyIF;

	public static class LoginResult {
		public User user;
		public Company company;
	}

	@Transactional
	@Override
	public List<UserMiniBean> getUserNameAndUserIdByCompanyKey(int companyKey) {
		return UserDao.getUserNameAndUserIdByCompanyKey(companyKey);
	}

	@Override
	public List<UserMiniBean> getAdminUsers(int companyKey) {
		return UserDao.getAdminUsers(companyKey);
	}

	@Override
	public Comparator<UserBrief> getDefaultUserComparator() {
		// Order: org supervisors first, then users who are ext supervisors of their own org key,
		// then ascending seqNO, then userID. Mapping each flag to 0 or 1 puts the true case first,
		// so a supervisor with seqNO 9 sorts before a non-supervisor with seqNO 1.
		return (u1, u2) -> {
			int a, b;

			a = u1.isOrgSupervisor() ? 0 : 1;
			b = u2.isOrgSupervisor() ? 0 : 1;
			if (a != b)
				return Integer.compare(a, b);

			a = u1.isExtSupervisor(u1.getOrgKey()) ? 0 : 1;
			b = u2.isExtSupervisor(u2.getOrgKey()) ? 0 : 1;
			if (a != b)
				return Integer.compare(a, b);

			a = u1.getSeqNO();
			b = u2.getSeqNO();
			if (a != b)
				return Integer.compare(a, b);

			// userID is the final tie-breaker, so two distinct users never compare equal unless
			// their userIDs match.
			return u1.getUserID().compareTo(u2.getUserID());
		};
	}

	@Override
	public User getUserByUserIDInWSTeam(int companyKey, String userID, int worksheetObjKey) {
		return UserDao.getUserByUserIDInWSTeam(companyKey, userID, worksheetObjKey);
	}

	@Override
	public User getUserByUserKeyInWSTeam(int companyKey, int userKey, int worksheetObjKey) {
		return UserDao.getUserByUserKeyInWSTeam(companyKey, userKey, worksheetObjKey);
	}

	@Override
	public List<Map<String, String>> getUserGroupInWSTeam(int companyKey, int worksheetObjKey) {
		return UserDao.getUserGroupInWSTeam(companyKey, worksheetObjKey);
	}

	@Override
	public UserGroup getUserGroupByGroupNameInWSTeam(int companyKey, String groupID, int worksheetObjKey) {
		return UserDao.getUserGroupByGroupNameInWSTeam(companyKey, groupID, worksheetObjKey);
	}

	@Override
	public UserGroup getUserGroupByGroupKeyInWSTeam(int companyKey, int groupKey, int worksheetObjKey) {
		return UserDao.getUserGroupByGroupKeyInWSTeam(companyKey, groupKey, worksheetObjKey);
	}

	@Override
	public List<User> findCompanyInternalUsers(int companyKey, String designClause) {
		return UserDao.findCompanyInternalUsers(companyKey, designClause);
	}

	@Override
	public List<User> findCompanyExternalUsers(int companyKey, String designClause) {
		return UserDao.findCompanyExternalUsers(companyKey, designClause);
	}

	@Override
	public List<PushNotificationToken> findAllPushNotificationTokensForUser(int userKey, String packageName) {
		return UserDao.findAllPushNotificationTokensForUser(userKey, packageName);
	}

	@Override
	public void savePushNotificationToken(PushNotificationToken token) {
		UserDao.savePushNotificationToken(token);
	}

	@Override
	public void updateSendResponseCount(String token, boolean success) {
		UserDao.updateSendResponseCount(token, success);
	}

	@Override
	public void deletePushNotificationToken(PushNotificationToken token) {
		UserDao.deletePushNotificationToken(token);
	}

	@Override
	public List<String> findAllUserEmails(int companyKey, Set<Integer> notifList) {
		return UserDao.findAllUserEmails(companyKey, notifList);
	}

	// optional image extensions
	private static final List<String> knownImageExtensions;

	@Override
	public String getUmSignatureFile(Company company, int un, int ln) {
		String dot = ".";
		String sFile = companyIF.getCompanyImgDir(company) + "/" + un + "_" + ln;

		// Extensions are tried in list order and the first existing file wins. For un=7, ln=2 the
		// candidates are "<imgDir>/7_2.<ext>", then the bare "<imgDir>/7_2", and "" when neither
		// exists.
		Optional<String> firstMatchFile = knownImageExtensions.stream()
				.filter(ext -> new File(sFile + dot + ext).isFile()).findFirst();
		return firstMatchFile.map(ext -> sFile + dot + ext).orElseGet(() -> {
			File file = new File(sFile);
			return file.isFile() ? sFile : "";
		});
	}

	@Override
	public void deletePreviousUmSignatureFile(Company company, int un, int ln) {
		// An empty result means there is nothing to delete, so the method does nothing.
		String previousFileStr = getUmSignatureFile(company, un, ln);

		if (!previousFileStr.isBlank()) {
			File previousFile = new File(previousFileStr);
			if (previousFile.isFile()) {
				try {
					// Calculate the hash value for this file
					String previousFileNameHash = FileUtil.calculateSHA1(previousFile);
					// The log row is removed only when searchFiles finds no match for the hash
					// under the directory two levels above the file.
					boolean hashExit = FileUtil.searchFiles(previousFile.getParentFile().getParent(),
							previousFileNameHash);
					// Delete "signature_file_log" (only if the file is not used by others)
					if (!hashExit)
						deleteSignatureFileLog(company.getCompanyKey(), un, previousFileNameHash);
					// delete previous sign file
					if (previousFile.delete()) {
						LOGGER.debug("previous signature file deleted successfully");
					} else {
						LOGGER.error("unable to delete previous signature file");
					}
				} catch (IOException e) {
					// Handle any IO errors that may occur
					LOGGER.error("Failed to calculate SHA-1 hash", e);
					// The IOException is rethrown unchecked, so a caller such as
					// setUmSignatureFile stops before storing the new file.
					throw new RuntimeException(e);
				}
			}
		}
	}

	@Override
	public void setUmSignatureFile(Company company, int un, int ln, UploadedFile file) {

		// delete previous sign file
		deletePreviousUmSignatureFile(company, un, ln);

		// Nothing is stored unless there is a temp file, a non-blank original name and a positive
		// size.
		if ((file.getFile() != null) && !file.getOriginalFileName().isBlank() && (file.getFileSize() > 0)) {
			int dotIndex = file.getOriginalFileName().lastIndexOf(".");
			// The extension keeps its case: "sig.JPG" is stored as "<imgDir>/7_2.JPG". A name
			// without a dot is stored without an extension, which getUmSignatureFile finds through
			// its bare-path fallback.
			String extension = dotIndex >= 0 ? file.getOriginalFileName().substring(dotIndex + 1) : "";
			if (!extension.isEmpty() && knownImageExtensions.stream().noneMatch(extension::equalsIgnoreCase)) {
				LOGGER.error("Unsupported file extension: {}", extension);
			} else {
				String fileExtension = extension.isEmpty() ? "" : "." + extension;
				String sFile = companyIF.getCompanyImgDir(company) + "/" + un + "_" + ln + fileExtension;

				File newFile = new File(sFile);
				// renameTo moves the upload and does not copy it. A failed move is only logged and
				// does not reach the caller.
				if (file.getFile().renameTo(newFile)) {
					LOGGER.debug("move file to folder successfully");
				} else {
					LOGGER.error("unable to move file to folder");
				}
			}

		}
	}

	@Override
	public void setUmSignatureFile(Company company, int un, int ln, File file, String extension) {

		// delete previous sign file
		deletePreviousUmSignatureFile(company, un, ln);

		// The extension argument is only checked against the allowed set. The output is always
		// re-encoded as PNG, whatever the source format. A blank extension stores nothing.
		if ((file != null) && !file.getName().isBlank() && file.isFile()) {
			if (!extension.isBlank()) {
				// Create new filename (always use .png extension for conversion)
				String sFile = companyIF.getCompanyImgDir(company) + "/" + un + "_" + ln + ".png";
				File newFile = new File(sFile);

				// Define valid image extensions
				Set<String> validImageExtensions = Set.of("jpg", "jpeg", "png", "tif", "bmp", "gif", "webp");

				// Check if extension is valid image type
				if (validImageExtensions.contains(extension.trim().toLowerCase())) {
					try {
						// Use Thumbnailator to convert image to PNG format
						Thumbnails.of(file).scale(1.0) // Keep original size
								.outputFormat("png").toFile(newFile);

						// calc hash value
						String hash = FileUtil.calculateSHA1(newFile);
						createSignatureFileLog(company.getCompanyKey(), un, hash);
						LOGGER.debug("Image file converted and saved successfully to: {}", newFile.getAbsolutePath());

					} catch (IOException e) {
						LOGGER.error("Error occurred while converting image file: {}", file.getName(), e);
					}
				} else {
					LOGGER.error("Unsupported file extension: {}", extension);
				}
			}
		}
	}

	@Override
	public void deletePushNotificationByUserKey(int userKey) {
		UserDao.deletePushNotificationByUserKey(userKey);
	}

	@Override
	public void createSignatureFileLog(int companyKey, int userKey, String hash) {
		UserDao.createSignatureFileLog(companyKey, userKey, hash);
	}

	@Override
	public void deleteSignatureFileLog(int companyKey, int userKey, String hash) {
		UserDao.deleteSignatureFileLog(companyKey, userKey, hash);
	}

	@Override
	public JSONArray parseCounterSignUserJson(int companyKey, List<Integer> counterSignExecutorList) {
		return UserDao.parseCounterSignUserMap(companyKey, counterSignExecutorList);
	}

	@Override
	public void resetUserLicenseAndModule(int companyKey, int userKey) {
		// Type 5 never reads the company, so passing null is allowed here. The joined result is
		// fourteen comma-separated "N" values.
		String[] moduleSetting = genUserModuleSetting(5, null);

		// Set the default license type to "F"
		char license_type = 'F';

		UserDao.setUserLicenseAndModule(companyKey, userKey, String.valueOf(license_type),
				String.join(",", moduleSetting));
	}

	@Override
	public String[] genUserModuleSetting(int modelType, Company company) {
		boolean basedOnCompany = false;
		String moduleMode = "";
		String licenseType = "";

		// Even indexes hold the module flags, odd indexes the license flags
		String[] moduleSettings = new String[14];

		// Cases 3 and 4 fall through on purpose, into 1 and 2 respectively, after setting
		// basedOnCompany. Any other modelType leaves every slot as "".
		switch (modelType) {
		case 3:
			basedOnCompany = true;
		case 1: // Set all module flags to "Y" and license flags to "N"
			moduleMode = "Y";
			licenseType = "N";
			break;
		case 4:
			basedOnCompany = true;
		case 2: // Set all module flags to "N" and license flags to "Y"
			moduleMode = "N";
			licenseType = "Y";
			break;
		case 5: // Set all module flags to "N" and license flags to "N"
			moduleMode = "N";
			licenseType = "N";
			break;
		default:
			break;
		}
		// Cases 3 and 4 only enable the modules the company has
		moduleSettings[0] = basedOnCompany ? (company.hasPMModule() ? moduleMode : "N") : moduleMode; // pMode
		moduleSettings[2] = basedOnCompany ? (company.hasWMModule() ? moduleMode : "N") : moduleMode; // wMode
		moduleSettings[4] = basedOnCompany ? (company.hasDMModule() ? moduleMode : "N") : moduleMode; // rMode
		moduleSettings[6] = basedOnCompany ? (company.hasAMModule() ? moduleMode : "N") : moduleMode; // aMode
		moduleSettings[8] = basedOnCompany ? (company.hasDocExchangeModule() ? moduleMode : "N") : moduleMode; // exMode
		moduleSettings[10] = basedOnCompany ? (company.hasAttendanceModule() ? moduleMode : "N") : moduleMode; // dkMode
		moduleSettings[12] = basedOnCompany ? (company.hasMeetingModule() ? moduleMode : "N") : moduleMode; // mnMode

		moduleSettings[1] = basedOnCompany ? (company.hasPMModule() ? licenseType : "N") : licenseType; // pLc
		moduleSettings[3] = basedOnCompany ? (company.hasWMModule() ? licenseType : "N") : licenseType; // wLc
		moduleSettings[5] = basedOnCompany ? (company.hasDMModule() ? licenseType : "N") : licenseType; // rLc
		moduleSettings[7] = basedOnCompany ? (company.hasAMModule() ? licenseType : "N") : licenseType; // aLc
		moduleSettings[9] = basedOnCompany ? (company.hasDocExchangeModule() ? licenseType : "N") : licenseType; // exLc
		moduleSettings[11] = basedOnCompany ? (company.hasAttendanceModule() ? licenseType : "N") : licenseType; // dkLc
		moduleSettings[13] = basedOnCompany ? (company.hasMeetingModule() ? licenseType : "N") : licenseType; // mnLc

		return moduleSettings;
	}

	@Override
	public void initPasswordLastChangedForLegacyUsers(int companyKey) {
		UserDao.initPasswordLastChangedForLegacyUsers(companyKey);
	}
}
