/*
 * Keeps one MarsModule record per company in the inherited timestamped cache, keyed by company
 * key. On a cache miss it loads the record from the DAO, or builds, stores and caches a default
 * record. It also handles meeting rooms and meeting classifications, and seeds a company's default
 * issue types, priority and process substitution UDA. It rebuilds the attribute layout strings of
 * the process substitution issue type and maps BIA field values onto issue form settings through
 * static handlers. Every read and write goes through the injected MarsDaoIF, and company data
 * comes from CompanyIF.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.IssuePriority;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingClassification;
import com.fenmetia.tm.data.MeetingRoom;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The generic parameters make the inherited cache map Integer company keys to MarsModule values,
 * and the private cache helpers below are thin wrappers over it.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {
	static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

	@Autowired
	private Application _app;

	@Autowired
	private CompanyIF companyIF;

	@Autowired
	private MarsDaoIF MarsDao;

	@Autowired
	private FileUtil fileUtil;

	// File extension to MIME type.
	private static final Map<String, String> KNOWN_MIME_TYPES = Map.of("png", "image/png", "jpeg", "image/jpeg",
			"jpg", "image/jpeg", "bmp", "image/bmp", "tif", "image/tiff", "tiff", "image/tiff", "gif", "image/gif",
			"webp", "image/webp");
	
	/**
	 * These concurrent maps are final and created empty in the constructor, so each instance keeps
	 * the same map objects for its whole life.
	 */
	private final ConcurrentHashMap<Integer, Integer> toDoIssueTypeKeyCache;
	private final ConcurrentHashMap<Integer, Set<Integer>> activeIssueTypesCache;
	private final ConcurrentHashMap<Integer, Set<Integer>> projMarsEnabledProjectsCache;

	// Handlers that fill issue form settings from a BIA field value, keyed by the BIA field id.
	public static final Map<Integer, FormSettingAutoFiller> ISSUE_BIA_AUTO_FILL_HANDLER = Map.of(
			6000, createTextFormSettingAutoFiller("summary"),
			6015, createTextFormSettingAutoFiller("description"),
			6013, createTextFormSettingAutoFiller("solution"),
			6005, (FormSettingAutoFiller) (impl, company, issueTypeKey, fs, value) -> {
				// A null BIA value sets nothing, so the form keeps any priority it already has.
				if (value == null) {
					return;
				}
				// Maps each priority summary to its key for the issue type. The merge function
				// keeps the first entry when two priorities share a summary, so a name that is
				// listed twice resolves to the earlier priority in list order.
				Map<String, Integer> priorities = impl.getIssuePriorities(company.getCompanyKey(), issueTypeKey).stream()
						.collect(Collectors.toMap(IssuePriority::getSummary, IssuePriority::getPriorityKey,
								(first, second) -> first));
				// The first listed priority name that exists for the issue type wins.
				for (String text : value.split(",")) {
					// The parts are not trimmed, so for "High, Normal" the second part is "
					// Normal" with a leading space and matches only a summary written exactly that
					// way. For "Urgent,Normal" where only Normal exists, the priority becomes
					// Normal's key.
					if (priorities.containsKey(text)) {
						// The "" + concatenation stores the integer key as its decimal text.
						fs.put("priority", "" + priorities.get(text));
						break;
					}
				}
			},
			6010, createDateFormSettingAutoFiller("plan_start", true),
			6011, createDateFormSettingAutoFiller("plan_finish", false),
			6012, createDateFormSettingAutoFiller("actual_finish", false),
			6003, createUserIDFormSettingAutoFiller("owner"),
			6004, createUserIDFormSettingAutoFiller("manager"));

	// BIA field ids that hold dates.
	public static final Set<Integer> ISSUE_BIA_DATES = Set.of(6010, 6011, 6012);

	/**
	 * The handler map is static, so each handler gets the service instance as an explicit argument
	 * and calls instance methods such as getIssuePriorities through it.
	 */
	private interface FormSettingAutoFiller {
		void autoFill(MarsIFImpl impl, Company company, int issueTypeKey, FormSetting<?> formSetting, String value);
	}

	public MarsIFImpl() {
		_app = null;
		toDoIssueTypeKeyCache = new ConcurrentHashMap<>();
		activeIssueTypesCache = new ConcurrentHashMap<>();
		projMarsEnabledProjectsCache = new ConcurrentHashMap<>();
	}

	/**
	 * Both lifecycle hooks do nothing. The caches need no warm-up or teardown.
	 */
	@Override
	public void start() {
	}

	@Override
	public void stop() {
	}

	private void cacheMarsModule(int companyKey, MarsModule marsModule) {
		put(companyKey, marsModule);
	}
	
	private MarsModule getCachedMarsModule(int companyKey) {
		return get(companyKey);
	}
	
	/**
	 * Evicting an entry makes the next getMarsModule call for that company load it again from the
	 * DAO.
	 */
	@Override
	public void removeCachedMarsModule(int companyKey) {
		remove(companyKey);
	}

	/**
	 * Builds the base directory plus the platform separator plus "issueTypeTag" and asks fileUtil
	 * to create it on every call, so callers always get a path that has been through makeDir.
	 */
	@Override
	public String getCompanyIssueTypeTagFileDir(Company company) {
		String companyBase = companyIF.getCompanyBaseDir(company);
		String dir = companyBase + File.separator + "issueTypeTag";
		fileUtil.makeDir(dir);
		return dir;
	}

	@Transactional
	@Override
	public synchronized MarsModule getMarsModule(Company company) throws ServerException {
			int companyKey = company.getCompanyKey();
	
			MarsModule marsModule = getCachedMarsModule(companyKey);
			if (marsModule != null) return marsModule;
	
			// A null result from the DAO means the company has no stored record yet, which
			// triggers creation of the default.
			marsModule = MarsDao.loadMarsModule(companyKey);
			if (marsModule == null) {
				marsModule = new MarsModule();
				marsModule.setCompanyKey(companyKey);
				marsModule.setRefreshIssueTypeUdas("N");
				// Staging companies get the issue key prefix "DI" and others get "I". Both key
				// counters start at 0.
				marsModule.setIssueKeyPrefix(company.getStagingMode() ? "DI" : "I");
				marsModule.setMaxIssueKey(0);
				marsModule.setMaxActionIssueKey(0);
				String path = company.getAttribute(CompanyAttributes.WM_PATH_ISSUE_ATTACHMENT_DIR);
				// The server-side directory is the attachment path with "-1" appended, so an
				// attribute value "/data/att" gives "/data/att-1".
				String path2 = path + "-1";
				marsModule.setIssueFileDir(path);
				marsModule.setIssueServerFileDir(path2);
				// The action-issue directory is read from a second company attribute whose name is
				// the first attribute name with "-2" appended. Its server directory again appends
				// "-1".
				String path3 = company.getAttribute(CompanyAttributes.WM_PATH_ISSUE_ATTACHMENT_DIR + "-2");
				String path4 = path3 + "-1";
				marsModule.setActionIssueFileDir(path3);
				marsModule.setActionIssueServerFileDir(path4);
				LOGGER.info("path=" + path + ", marsModule=" + marsModule.toString());
	
				// The row is written before the directories are made. If makeDir fails after this
				// point, the record already exists, but it is not cached yet.
				MarsDao.createMarsModule(marsModule);
	
				String marsDir = marsDir(company);
				fileUtil.makeDir(marsDir);
				fileUtil.makeDir(marsTmpDir(company));
			}
	
			// Loaded and newly created records are both cached, so later calls return this same
			// object until it is removed.
			cacheMarsModule(companyKey, marsModule);
	
			return marsModule;
	}


	@Override
	public List<MeetingRoom> getAllMeetingRooms(int companyKey) {

		List<MeetingRoom> listOfRooms = MarsDao.loadMeetingRooms(companyKey);
		return listOfRooms;
	}

	@Transactional
	@Override
	public int createMeetingRoom(int companyKey, String summary, String description) {

		MeetingRoom room = new MeetingRoom();
		room.setSummary(summary);
		room.setDescription(description);

		// The returned key is read from the room after the insert, so it depends on the insert
		// filling the key into the object.
		MarsDao.insertMeetingRoom(companyKey, room);

		return room.getMeetingRoomKey();
	}

	@Transactional
	@Override
	public void updateMeetingRoom(int meetingRoomKey, String summary, String description, String isArchivedFlag) {

		// The update is built from a fresh object that carries only the key, the text fields and
		// the archive flag. No other room field is taken from stored data.
		MeetingRoom room = new MeetingRoom();
		room.setMeetingRoomKey(meetingRoomKey);
		room.setSummary(summary);
		room.setDescription(description);
		room.setIsArchivedFlag(isArchivedFlag);

		MarsDao.updateMeetingRoom(room);
	}

	@Override
	public List<MeetingClassification> getMeetingClassifications(int companyKey) {
		Company company = companyIF.findCompany(companyKey);
		CtuResourceBundle rb = company.getResourceBundle();

		List<MeetingClassification> mcList = MarsDao.loadMeetingClassifications(companyKey);
		// An empty list means the company has no classifications yet. Defaults are created and the
		// list is read again, so the first caller for a company seeds the data.
		if (mcList.isEmpty()) {
			createDefaultCompanyMeetingClassifications(companyKey, rb);
			mcList = MarsDao.loadMeetingClassifications(companyKey);
		}

		return mcList;
	}

	@Transactional
	@Override
	public void updateMeetingClassification(int classificationKey, String summary, String description) {
		MeetingClassification mc = new MeetingClassification();
		mc.setMeetingClassificationKey(classificationKey);
		mc.setSummary(summary);
		mc.setDescription(description);
		MarsDao.updateMeetingClassification(mc);
	}

	/**
	 * The key doubles as the sequence number. Unlike the process substitution type, this type can
	 * be deleted and uses processing mode "S".
	 */
	public IssueType createDefaultCompanyIssueType(int companyKey, int issueTypeKey, CtuResourceBundle rb) {
		IssueType issueType = new IssueType();
		issueType.setCompanyKey(companyKey);
		issueType.setIssueTypeKey(issueTypeKey);
		issueType.setIssueTypeName(rb.getString("wm.label.default.issue_type_name_problem"));
		issueType.setDescription("");
		issueType.setIssueTypeSeqNo(issueTypeKey);
		issueType.setIsArchivedFlag("N");
		issueType.setCanBeDeletedFlag("Y");
		issueType.setProcessingMode("S");
		issueType.setActionProcessingMode("S");
		issueType.setIssueTypeCodingNo("");
		issueType.setRecordTimeSheet("N");
		issueType.setProcessSubstitution("N");
		issueType.setProperty("U");
		issueType.setFeatureType("");
		return issueType;
	}

	/**
	 * One priority with sequence 1 and a localized "normal" summary is written twice, once as an
	 * issue priority and once as an action priority, from the same object.
	 */
	@Transactional
	public void createDefaultIssueTypePriority(IssueType issueType, CtuResourceBundle rb) {
		IssuePriority priority = new IssuePriority();
		priority.setCompanyKey(issueType.getCompanyKey());
		priority.setIssueTypeKey(issueType.getIssueTypeKey());
		priority.setSeqNo(1);
		priority.setSummary(rb.getString("wm.label.default.issue_priority_normal"));
		priority.setDescription("");

		MarsDao.createIssuePriority(priority);
		MarsDao.createIssueActionPriority(priority);
	}

	@Transactional
	@Override
	public void createMarsDefaultSetting(int companyKey, CtuResourceBundle rb) {
		MeetingRoom meetingRoom = new MeetingRoom();
		meetingRoom.setSummary(rb.getString("wm.mars.default.meetingroom_name"));
		MarsDao.insertMeetingRoom(companyKey, meetingRoom);

		IssueType issueType = createDefaultCompanyIssueType(companyKey, 1, rb);
		IssueType issueType2 = createCompanyProcessSubstitutionIssueType(companyKey, 2, rb);
		MarsUdaDef processSubstitutionDescriptionUda = createProcessSubstitutionDescriptionUda(companyKey, issueType2.getIssueTypeKey(), rb);
		issueType2.getUdas().add(processSubstitutionDescriptionUda);

		MarsDao.createIssueType(issueType);
		MarsDao.createIssueType(issueType2);
		createDefaultIssueTypePriority(issueType, rb);
	}

	/**
	 * Gives a type that cannot be deleted and is flagged for process substitution. Its processing
	 * mode is "P", and its key is also its sequence number.
	 */
	public IssueType createCompanyProcessSubstitutionIssueType(int companyKey, int issueTypeKey, CtuResourceBundle rb) {
		IssueType issueType = new IssueType();
		issueType.setCompanyKey(companyKey);
		issueType.setIssueTypeKey(issueTypeKey);
		issueType.setIssueTypeName(rb.getString("wm.label.default.issue_type_name_process_substitution"));
		issueType.setDescription("");
		issueType.setIssueTypeSeqNo(issueTypeKey);
		issueType.setIsArchivedFlag("N");
		issueType.setCanBeDeletedFlag("N");
		issueType.setProcessingMode("P");
		issueType.setActionProcessingMode("P");
		issueType.setIssueTypeCodingNo("");
		issueType.setRecordTimeSheet("N");
		issueType.setProcessSubstitution("Y");
		issueType.setProperty("B");
		issueType.setFeatureType("P");
		return issueType;
	}

	/**
	 * The UDA's parent object key and its sequence number both take issueTypeKey, so for type 2
	 * both are 2. A default selection index of -1 means no default choice.
	 */
	public MarsUdaDef createProcessSubstitutionDescriptionUda(int companyKey, int issueTypeKey, CtuResourceBundle rb) {
		MarsUdaDef descriptionUda = new MarsUdaDef();
		descriptionUda.setUdaType(6);
		descriptionUda.setCompanyKey(companyKey);
		descriptionUda.setParentObjKey(issueTypeKey);
		descriptionUda.setUdaName(rb.getString("wm.label.default.process_substitution_description_uda"));
		descriptionUda.setSeqNo(issueTypeKey);
		descriptionUda.setUdaIsInDetailView("Y");
		descriptionUda.setUdaIsInDetailView("Y");
		descriptionUda.setUdaSelections(",");
		descriptionUda.setUdaDefaultSelectionIndex(-1);
		descriptionUda.setUdaAllowMultipleSelection("N");
		descriptionUda.setUdaAttr1("3");
		descriptionUda.setUdaAttr2("");
		descriptionUda.setUdaAttr3("N");
		descriptionUda.setUdaAttr4("");
		descriptionUda.setUdaAttr5("");
		descriptionUda.setUdaAttr6("N");
		descriptionUda.setUdaAttr7("");
		descriptionUda.setUdaAttr8("");
		descriptionUda.setAllowWorkerEdit("Y");
		descriptionUda.setUdaIsRequired("N");
		descriptionUda.setUdaSet(1);
		descriptionUda.setAggregationPattern("");
		descriptionUda.setAggregateFromFlag("");
		descriptionUda.setAllowViewUserGroups("");
		descriptionUda.setAllowEditUserGroups("");
		descriptionUda.setAllowLockUserGroups("");
		descriptionUda.setUdaSelectPrintType("1");
		descriptionUda.setUdaDescription("");
		return descriptionUda;
	}

	@Transactional
	protected void reorderProcessSubstitutionIssueTypeAttributes(int companyKey, int issueTypeKey) throws ServerException {
		Company company = companyIF.findCompany(companyKey);
		CtuResourceBundle rb = company.getResourceBundle();
		IssueType issueType = MarsDao.findIssueType(companyKey, issueTypeKey);

		int seqCount = 1;
		String properties = "NAC";
		String udaTreeSeqSummariesString = "Process Substitution*" +
										rb.getString("wm.label.default.process_substitution_description_uda");
		// With seqCount at 1, the key string starts as "1*1". It then moves to 2 for the next
		// group.
		String udaTreeSeqKeysString = "1*" + seqCount;
		int udaSelectTypeMask = 0;
		String isUdaSelectFieldHidden = "NNN";
		String isUdaSelectFieldReadOnly = "NNN";
		seqCount++;

		properties += "ABIOMJPXEUV";
		udaTreeSeqSummariesString += (CtuUtilities.isNullOrBlank(udaTreeSeqSummariesString) ? "" : "; ") +
										rb.getString("wm.label.default.issue_uda_title") +
										"*" +
										rb.getString("wm.label.default.process_substitution_period") +
										"*" +
										rb.getString("wm.label.default.subscription_duration") +
										"*" +
										rb.getString("wm.label.default.process_substitution_duration_extension") +
										"*" +
										rb.getString("wm.label.default.total_duration") +
										"*" +
										rb.getString("wm.label.default.process_substitution_expiration_date") +
										"*" +
										rb.getString("wm.label.current_products") +
										"*" +
										rb.getString("wm.label.default.m_other_one") +
										"*" +
										rb.getString("wm.label.default.process_substitution_auto_billable") +
										"*" +
										rb.getString("wm.label.default.requester_short_uda") +
										"*" +
										rb.getString("wm.label.default.problem_category_name") +
										"*" +
										rb.getString("wm.label.default.other_uda_category");
		// With seqCount 2, this appends ";2*2:3*3*4*5*6:4*7:4*8:5*9:6*10:3:7". The keys run 2 to
		// 10 for the twelve summaries added above.
		udaTreeSeqKeysString += ";2*" +
								seqCount +
								":3*" +
								(seqCount + 1) +
								"*" +
								(seqCount + 2) +
								"*" +
								(seqCount + 3) +
								"*" +
								(seqCount + 4) +
								":4*" +
								(seqCount + 5) +
								":4*" +
								(seqCount + 6) +
								":5*" +
								(seqCount + 7) +
								":6*" +
								(seqCount + 8) +
								":3:7";

		properties += "N";
		udaTreeSeqSummariesString += (CtuUtilities.isNullOrBlank(udaTreeSeqSummariesString) ? "" : "; ") +
										rb.getString("wm.label.default.issue_tab_sales_title");

		// The one-summary tab group gets key group ";8", and the billing terms group below gets
		// ";9:10".
		udaTreeSeqKeysString += ";8";			

		properties += "SP";
		udaTreeSeqSummariesString += (CtuUtilities.isNullOrBlank(udaTreeSeqSummariesString) ? "" : "; ") +
										rb.getString("wm.label.default.issue_billing_terms_uda");
		udaTreeSeqKeysString += ";9:10";

		// The final values are properties "NACABIOMJPXEUVNSP" and keys
		// "1*1;2*2:3*3*4*5*6:4*7:4*8:5*9:6*10:3:7;8;9:10", with type mask 0 and all select fields
		// visible and editable. They are saved in one update.
		issueType.setProperties(properties);
		issueType.setUdaTreeSeqSummariesString(udaTreeSeqSummariesString);
		issueType.setUdaTreeSeqKeysString(udaTreeSeqKeysString);
		issueType.setUdaSelectTypeMask(udaSelectTypeMask);
		issueType.setIsUdaSelectFieldHidden(isUdaSelectFieldHidden);
		issueType.setIsUdaSelectFieldReadOnly(isUdaSelectFieldReadOnly);
		MarsDao.updateIssueType(issueType);
	}

}
