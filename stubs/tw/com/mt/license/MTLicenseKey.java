// Stand-in for the maker's licence library (tw.com.mt.license.MTLicenseKey), written from its callers; it decodes no key: every key string is refused.
package tw.com.mt.license;

import java.security.InvalidKeyException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The licence terms. A key string is never decoded: the constructor that takes one always throws,
 * so terms exist only on objects built empty and filled through the setters.
 */
public class MTLicenseKey {
	private static final int ENGLISH = 1;
	private static final int GB = 2;
	private static final int BIG5 = 4;

	private String companyName;
	private String compDomainId;
	private String compDomainName;
	private String compTimeZone;
	private String complanguage;
	private String admDomainName;
	private String hostname;
	private String serverIPAddr;
	private String mode;
	private int activeDomains;
	private int namedUserLimit;
	private int floatingUserLimit;
	private int borrowedUserAccounts;
	private Date borrowedUserAccountDueDate;
	private int diskQuota;
	private int distributedDocServerLimit;
	private int languageSupport;
	private String pmFeatureSupports;
	private String docReportSupports;
	private String docDeliverySupports;
	private boolean docDeliveryProcessSupported;
	private Date docXExpirationDate;
	private Date expirationDate;
	private String authorizedOrgIds;
	private int limitedNumberOfProject;
	private String apiKey;
	private String multiModuleSetting;
	private final Map<String, String> moduleFlags = new HashMap<String, String>();
	private final Set<String> modules = new HashSet<String>();

	public MTLicenseKey() {
	}

	/**
	 * Decoding a key string needs the maker's key material, which this stand-in does not have, so
	 * every key string is refused.
	 */
	public MTLicenseKey(String encodedLicenseKeyString) throws Exception {
		throw new InvalidKeyException(encodedLicenseKeyString == null || encodedLicenseKeyString.isEmpty()
				? "no license key" : "license key cannot be decoded");
	}

	/**
	 * Derives the enabled modules from the "Y"/"N" module flags; run again after the flags change.
	 */
	protected void init() {
		modules.clear();
		for (Map.Entry<String, String> e : moduleFlags.entrySet()) {
			if ("Y".equalsIgnoreCase(e.getValue())) {
				modules.add(e.getKey());
			}
		}
	}

	// terms -------------------------------------------------------------------
	public String getCompanyName() { return companyName; }
	public String getCompDomainId() { return compDomainId; }
	public String getCompDomainName() { return compDomainName; }
	public String getCompTimeZone() { return compTimeZone; }
	public String getComplanguage() { return complanguage; }
	public String getAdmDomainName() { return admDomainName; }
	public String getHostname() { return hostname; }
	public String getServerIPAddr() { return serverIPAddr; }
	public int getActiveDomains() { return activeDomains; }
	public void setActiveDomains(int activeDomains) { this.activeDomains = activeDomains; }
	public boolean isASPMode() { return "ASP".equalsIgnoreCase(mode); }
	public boolean isDirectMode() { return "DIRECT".equalsIgnoreCase(mode); }

	public int getNamedUserLimit() { return namedUserLimit; }
	public void setNamedUserLimit(int namedUserLimit) { this.namedUserLimit = namedUserLimit; }
	/** Integer.MAX_VALUE named users marks an unlimited licence. */
	public boolean isUnlimitedLicense() { return namedUserLimit == Integer.MAX_VALUE; }
	public int getFloatingUserLimit() { return floatingUserLimit; }
	public void setFloatingUserLimit(int floatingUserLimit) { this.floatingUserLimit = floatingUserLimit; }
	public int getBorrowedUserAccounts() { return borrowedUserAccounts; }
	public void setBorrowedUserAccounts(int borrowedUserAccounts) { this.borrowedUserAccounts = borrowedUserAccounts; }
	public Date getBorrowedUserAccountDueDate() { return borrowedUserAccountDueDate; }
	public void setBorrowedUserAccountDueDate(Date date) { this.borrowedUserAccountDueDate = date; }
	public int getDiskQuota() { return diskQuota; }
	public void setDiskQuota(int diskQuota) { this.diskQuota = diskQuota; }
	public int getDistributedDocServerLimit() { return distributedDocServerLimit; }
	public int getLimitedNumberOfProject() { return limitedNumberOfProject; }
	public void setLimitedNumberOfProject(int limit) { this.limitedNumberOfProject = limit; }
	public String getMultiModuleSetting() { return multiModuleSetting; }

	/** A bit set: 1 English, 2 GB, 4 Big5. */
	public int getLanguageSupport() { return languageSupport; }
	public void setLanguageSupport(int languageSupport) { this.languageSupport = languageSupport; }
	public boolean isEnglishSupported() { return (languageSupport & ENGLISH) != 0; }
	public boolean isGbSupported() { return (languageSupport & GB) != 0; }
	public boolean isBig5Supported() { return (languageSupport & BIG5) != 0; }
	/** Only the single indexes 1, 2 and 4 are accepted. */
	public boolean isLanguageSupport(int languageIndex) {
		return (languageIndex == ENGLISH || languageIndex == GB || languageIndex == BIG5)
				&& (languageSupport & languageIndex) != 0;
	}

	public String getPmFeatureSupports() { return pmFeatureSupports; }
	public void setPmFeatureSupports(String s) { this.pmFeatureSupports = s; }
	public String getDocReportSupports() { return docReportSupports; }
	public void setDocReportSupports(String s) { this.docReportSupports = s; }
	public String getDocDeliverySupports() { return docDeliverySupports; }
	public void setDocDeliverySupports(String s) { this.docDeliverySupports = s; }
	public void setDocDeliveryProcessSupported(boolean b) { this.docDeliveryProcessSupported = b; }
	public Date getDocXExpirationDate() { return docXExpirationDate; }
	public void setDocXExpirationDate(Date date) { this.docXExpirationDate = date; }
	public Date getExpirationDate() { return expirationDate; }
	public void setExpirationDate(Date date) { this.expirationDate = date; }
	/** A key without an expiration date never expires. */
	public boolean isPermanent() { return expirationDate == null; }
	public String getAuthorizedOrgIds() { return authorizedOrgIds; }
	public void setAuthorizedOrgIds(String ids) { this.authorizedOrgIds = ids; }
	public String getApiKey() { return apiKey; }
	public void setApiKey(String apiKey) { this.apiKey = apiKey; }

	// modules: flags are "Y" or "N"; has...Module() reads the state of the last init() ----------
	public void setDashboardModuleFlag(String f) { moduleFlags.put("Dashboard", f); }
	public void setKmModuleFlag(String f) { moduleFlags.put("KM", f); }
	public void setWmModuleFlag(String f) { moduleFlags.put("WM", f); }
	public void setTmModuleFlag(String f) { moduleFlags.put("TM", f); }
	public void setPmModuleFlag(String f) { moduleFlags.put("PM", f); }
	public void setAmModuleFlag(String f) { moduleFlags.put("AM", f); }
	public void setRmModuleFlag(String f) { moduleFlags.put("RM", f); }
	public void setDmModuleFlag(String f) { moduleFlags.put("DM", f); }
	public void setBulletinModuleFlag(String f) { moduleFlags.put("Bulletin", f); }
	public void setDocDeliveryModuleFlag(String f) { moduleFlags.put("DocDelivery", f); }
	public void setDocReportModuleFlag(String f) { moduleFlags.put("DocReport", f); }
	public void setWorkflowModuleFlag(String f) { moduleFlags.put("Workflow", f); }
	public void setDocSecurityModuleFlag(String f) { moduleFlags.put("DocSecurity", f); }
	public void setMarsModuleFlag(String f) { moduleFlags.put("Mars", f); }
	public void setMeetingModuleFlag(String f) { moduleFlags.put("Meeting", f); }
	public void setPipModuleFlag(String f) { moduleFlags.put("Pip", f); }
	public void setSciProjModuleFlag(String f) { moduleFlags.put("SciProj", f); }
	public void setDistributedDocServiceModuleFlag(String f) { moduleFlags.put("DistributedDocService", f); }
	public void setDocExchangeModuleFlag(String f) { moduleFlags.put("DocExchange", f); }
	public void setFinanceModuleFlag(String f) { moduleFlags.put("Finance", f); }
	public void setAttendanceModuleFlag(String f) { moduleFlags.put("Attendance", f); }
	public void setPdfReviewAnnotationModuleFlag(String f) { moduleFlags.put("PdfReviewAnnotation", f); }

	public boolean hasDashboardModule() { return modules.contains("Dashboard"); }
	public boolean hasKMModule() { return modules.contains("KM"); }
	public boolean hasWMModule() { return modules.contains("WM"); }
	public boolean hasTMModule() { return modules.contains("TM"); }
	public boolean hasPMModule() { return modules.contains("PM"); }
	public boolean hasAMModule() { return modules.contains("AM"); }
	public boolean hasRMModule() { return modules.contains("RM"); }
	public boolean hasDMModule() { return modules.contains("DM"); }
	public boolean hasBulletinModule() { return modules.contains("Bulletin"); }
	public boolean hasDocDeliveryModule() { return modules.contains("DocDelivery"); }
	public boolean hasDocReportModule() { return modules.contains("DocReport"); }
	public boolean hasWorkflowModule() { return modules.contains("Workflow"); }
	public boolean hasDocSecurityModule() { return modules.contains("DocSecurity"); }
	public boolean hasMarsModule() { return modules.contains("Mars"); }
	public boolean hasMeetingModule() { return modules.contains("Meeting"); }
	public boolean hasPipModule() { return modules.contains("Pip"); }
	public boolean hasSciProjModule() { return modules.contains("SciProj"); }
	public boolean hasDistributedDocServiceModule() { return modules.contains("DistributedDocService"); }
	public boolean hasDocExchangeModule() { return modules.contains("DocExchange"); }
	public boolean hasFinanceModule() { return modules.contains("Finance"); }
	public boolean hasAttendanceModule() { return modules.contains("Attendance"); }
	public boolean hasPdfReviewAnnotationModule() { return modules.contains("PdfReviewAnnotation"); }
}
